/*
 * Displays the picture at the given path in the preview's ImageView with Glide, scoping the
 * request to the given activity.
 */
package com.example.lessonbike.Tool;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.previewlibrary.loader.IZoomMediaLoader;

/** The picture preview's loader, backed by Glide. */
public class TestImageLoader implements IZoomMediaLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView) {
        Glide.with(activity).load(path).into(imageView);
    }
}
