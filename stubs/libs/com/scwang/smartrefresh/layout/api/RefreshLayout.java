package com.scwang.smartrefresh.layout.api;

/** Stand-in for the refresh layout library's layout type, handed to its listeners. */
public interface RefreshLayout {
}
