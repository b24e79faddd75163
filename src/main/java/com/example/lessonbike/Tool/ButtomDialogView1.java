package com.example.lessonbike.Tool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The app's bottom dialog: shows the given view full-width at the bottom
 * of the window. The flags say whether a touch outside, and the back key, close it.
 */
public class ButtomDialogView1 extends Dialog {

    private final boolean backCancelable;

    public ButtomDialogView1(Context context, View contentView, boolean isCancelable, boolean isBackCancelable) {
        super(context);
        backCancelable = isBackCancelable;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCanceledOnTouchOutside(isCancelable);
    }

    @Override
    public void onBackPressed() {
        if (backCancelable) {
            super.onBackPressed();
        }
    }

    public void show1() {
        show();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
