package com.previewlibrary.loader;

import android.app.Activity;
import android.widget.ImageView;

/** Stand-in for the picture preview library's loader, which the app registers and the preview screen uses. */
public interface IZoomMediaLoader {
    void displayImage(Activity activity, String path, ImageView imageView);
}
