package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/** Stand-in for the image picker library's image loading engine. */
public interface ImageEngine {
    void loadImage(Context context, ImageView imageView, Uri uri);
}
