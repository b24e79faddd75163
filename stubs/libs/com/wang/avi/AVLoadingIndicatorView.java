/*
 * Draws three still grey dots, unlike the library's view, which animates its indicator.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the loading indicator library: a view drawing three dots; show() and hide() toggle it. */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / 6f;
        float radius = Math.min(step, getHeight() / 2f) * 0.6f;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(step * (2 * i + 1), getHeight() / 2f, radius, paint);
        }
    }
}
