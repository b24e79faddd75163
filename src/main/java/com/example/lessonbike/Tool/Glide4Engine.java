/*
 * Loads each URI the picker asks for into its ImageView, scoping the Glide request to the context
 * passed in.
 */
package com.example.lessonbike.Tool;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

/** The image picker's loading engine, backed by Glide 4. */
public class Glide4Engine implements ImageEngine {
    @Override
    public void loadImage(Context context, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).into(imageView);
    }
}
