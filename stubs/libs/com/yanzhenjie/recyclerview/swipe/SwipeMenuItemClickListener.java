package com.yanzhenjie.recyclerview.swipe;

/** Stand-in for the swipe menu library's listener for a tap on a menu item. */
public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge);
}
