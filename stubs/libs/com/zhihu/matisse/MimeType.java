package com.zhihu.matisse;

/** Stand-in for the image picker library's media types: the type the system's picker is asked for. */
public final class MimeType {
    private MimeType() {
    }

    public static String ofImage() {
        return "image/*";
    }
}
