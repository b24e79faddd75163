package com.scwang.smartrefresh.layout.constant;

/** Stand-in for the refresh layout library's footer style; the served spinner ignores it. */
public enum SpinnerStyle {
    Scale
}
