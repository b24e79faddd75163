package com.zhihu.matisse.internal.entity;

/** Stand-in for the image picker library's camera settings; the system's picker takes no photos here. */
public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
