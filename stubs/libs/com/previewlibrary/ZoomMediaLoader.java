package com.previewlibrary;

import com.previewlibrary.loader.IZoomMediaLoader;

/** Stand-in for the picture preview library's loader registry. */
public class ZoomMediaLoader {
    private static final ZoomMediaLoader INSTANCE = new ZoomMediaLoader();
    IZoomMediaLoader loader;

    public static ZoomMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IZoomMediaLoader loader) {
        this.loader = loader;
    }
}
