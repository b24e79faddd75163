package com.previewlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

/** Part of the picture preview library stand-in: shows one picture through the registered loader; a tap closes it. */
public class PreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> finish());
        setContentView(image);
        if (ZoomMediaLoader.getInstance().loader != null) {
            ZoomMediaLoader.getInstance().loader.displayImage(this, getIntent().getStringExtra("url"), image);
        }
    }
}
