package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the swipe menu library's menu: the items of one side of a row. */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
