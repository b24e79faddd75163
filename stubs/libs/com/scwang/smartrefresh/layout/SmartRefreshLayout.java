package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Stand-in for the refresh layout library: SwipeRefreshLayout's pull gesture refreshes; its one
 * child reaching its end (by a scroll or an upward drag) loads more, once until finishLoadMore().
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private final int touchSlop;
    // Named in full: SwipeRefreshLayout has a nested OnRefreshListener of its own.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loading;
    private float downY;
    private View content;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Both this and setRefreshFooter ignore their argument, unlike the library, which shows the
     * given header or footer while pulling.
     */
    public void setRefreshHeader(ClassicsHeader header) {
    }

    public void setRefreshFooter(ClassicsFooter footer) {
    }

    public void setEnableRefresh(boolean enabled) {
        setEnabled(enabled);
    }

    public void setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishLoadMore() {
        loading = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The spinner is moved in front of the child while pulling, so the child is kept here.
        content = getChildAt(getChildCount() - 1);
        if (content instanceof NestedScrollView) {
            ((NestedScrollView) content).setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                    (v, x, y, oldX, oldY) -> {
                        if (y > oldY) {
                            loadMoreAtEnd();
                        }
                    });
        } else if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        loadMoreAtEnd();
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop) {
            loadMoreAtEnd();
        }
        return super.dispatchTouchEvent(ev);
    }

    // SwipeRefreshLayout starts refreshing when a pull is released, either here or in onStopNestedScroll.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean was = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        refreshStarted(was);
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        boolean was = isRefreshing();
        super.onStopNestedScroll(target);
        refreshStarted(was);
    }

    private void refreshStarted(boolean was) {
        if (!was && isRefreshing() && refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * No footer appears while loading, unlike the library; a load begins only once the child can't
     * scroll further down and the loading flag stays set until finishLoadMore clears it.
     */
    private void loadMoreAtEnd() {
        if (loadMoreEnabled && !loading && !isRefreshing() && loadMoreListener != null
                && content != null && !content.canScrollVertically(1)) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }
}
