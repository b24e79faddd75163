package com.previewlibrary.enitity;

/** Stand-in for the picture preview library's entry: one picture by its url. */
public interface IThumbViewInfo {
    String getUrl();
}
