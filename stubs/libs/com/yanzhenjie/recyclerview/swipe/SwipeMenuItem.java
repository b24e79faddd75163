/*
 * A plain holder of one button's text, colours and size, read when the list builds its rows.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;

/** Stand-in for the swipe menu library's menu item: text, colours and size of one button. */
public class SwipeMenuItem {
    int backgroundColor;
    String text;
    int textColor;
    int textSize;
    int width;
    int height;

    public SwipeMenuItem(Context context) {
    }

    public SwipeMenuItem setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        textColor = color;
        return this;
    }

    public SwipeMenuItem setTextSize(int size) {
        textSize = size;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }
}
