package com.example.lessonbike.Tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager whose finger dragging can be switched off. While dragOff is true, touches are ignored and
 * pages change only from code.
 */
public class XViewPager extends ViewPager {
    private boolean dragOff = true;

    public XViewPager(@NonNull Context context) {
        super(context);
    }

    public XViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true turns dragging off and false turns it on. The default is off.
     */
    public void setDragOff(boolean dragOff) {
        this.dragOff = dragOff;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false from both touch methods means the pager neither intercepts nor consumes
        // touches, so child views still receive them.
        if (dragOff) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragOff) {
            return  false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
