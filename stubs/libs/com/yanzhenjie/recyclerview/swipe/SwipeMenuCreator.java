package com.yanzhenjie.recyclerview.swipe;

/** Stand-in for the swipe menu library's creator: fills a row's menus for its view type. */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
