package com.scwang.smartrefresh.layout.header;

import android.content.Context;

/** Stand-in for the refresh layout library's header: SwipeRefreshLayout's own spinner is shown instead. */
public class ClassicsHeader {
    public ClassicsHeader(Context context) {
    }
}
