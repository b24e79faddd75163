/*
 * Each row is a FrameLayout holding the item view, with the menu buttons laid out just past its
 * right edge. A horizontal drag scrolls the row left, up to the buttons' total width, and on
 * release the row snaps fully open if more than half of that width shows, and closed otherwise. A
 * touch down on another row closes the row that was open before, and rebinding a row scrolls it
 * shut.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the swipe menu library's list: an androidx RecyclerView that puts each row of the
 * app's adapter (positions unchanged) into a SwipeRow; a left swipe on a row reveals the right
 * menu items the creator made, and a tap on one reaches the SwipeMenuItemClickListener.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    private final int touchSlop;
    private SwipeMenuCreator creator;
    private SwipeMenuItemClickListener itemClickListener;
    private SwipeRow openRow;

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private static class Holder extends ViewHolder {
        final ViewHolder inner;

        Holder(View row, ViewHolder inner) {
            super(row);
            this.inner = inner;
        }
    }

    private class MenuAdapter extends Adapter<Holder> {
        private final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        MenuAdapter(Adapter<?> adapter) {
            inner = (Adapter<ViewHolder>) adapter;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyItemMoved(from, to);
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder content = inner.createViewHolder(parent, viewType);
            SwipeMenu left = new SwipeMenu();
            SwipeMenu right = new SwipeMenu();
            if (creator != null) {
                creator.onCreateMenu(left, right, viewType);
            }
            final SwipeRow row = new SwipeRow(content.itemView);
            final Holder holder = new Holder(row, content);
            // Only the right menu turns into buttons, so items put in the left menu are never
            // shown, whereas the library reveals a left menu on a rightward swipe.
            for (int i = 0; i < right.items.size(); i++) {
                SwipeMenuItem item = right.items.get(i);
                TextView button = new TextView(getContext());
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setTextSize(item.textSize);
                button.setBackgroundColor(item.backgroundColor);
                button.setGravity(Gravity.CENTER);
                final int menuPosition = i;
                button.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        // Direction -1: the right-hand menu.
                        itemClickListener.onItemClick(
                                new SwipeMenuBridge(holder.getAdapterPosition(), menuPosition, -1, row));
                    }
                });
                row.addView(button, new FrameLayout.LayoutParams(item.width, item.height));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.itemView.scrollTo(0, 0);
            inner.bindViewHolder(holder.inner, position);
        }
    }

    /** A row: the app's item view, with the menu buttons laid out past its right edge. */
    private class SwipeRow extends FrameLayout {
        private float downX;
        private float downY;
        private int downScroll;
        private boolean dragging;

        SwipeRow(View content) {
            super(SwipeMenuRecyclerView.this.getContext());
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(content);
        }

        private int menuWidth() {
            int width = 0;
            for (int i = 1; i < getChildCount(); i++) {
                width += getChildAt(i).getMeasuredWidth();
            }
            return width;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            int x = r - l;
            for (int i = 1; i < getChildCount(); i++) {
                View button = getChildAt(i);
                button.layout(x, 0, x + button.getMeasuredWidth(), b - t);
                x += button.getMeasuredWidth();
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return track(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            track(ev);
            return true;
        }

        private boolean track(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (openRow != null && openRow != this) {
                        openRow.scrollTo(0, 0);
                    }
                    openRow = this;
                    if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                        scrollTo(0, 0);
                        return true;
                    }
                    downX = ev.getX();
                    downY = ev.getY();
                    downScroll = getScrollX();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (dragging) {
                        scrollTo(Math.max(0, Math.min(menuWidth(), downScroll - (int) dx)), 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
                    }
                    dragging = false;
                    break;
                default:
                    break;
            }
            return dragging;
        }
    }
}
