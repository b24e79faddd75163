package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** Stand-in for the refresh layout library's footer: accepted by SmartRefreshLayout, draws nothing. */
public class ClassicsFooter {
    public ClassicsFooter(Context context) {
    }

    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        return this;
    }
}
