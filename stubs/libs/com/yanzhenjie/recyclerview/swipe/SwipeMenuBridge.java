package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

/** Stand-in for the swipe menu library's bridge: which row and menu item was tapped, and closing the menu. */
public class SwipeMenuBridge {
    private final int adapterPosition;
    private final int position;
    private final int direction;
    private final View row;

    SwipeMenuBridge(int adapterPosition, int position, int direction, View row) {
        this.adapterPosition = adapterPosition;
        this.position = position;
        this.direction = direction;
        this.row = row;
    }

    public void closeMenu() {
        row.scrollTo(0, 0);
    }

    public int getDirection() {
        return direction;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public int getPosition() {
        return position;
    }
}
