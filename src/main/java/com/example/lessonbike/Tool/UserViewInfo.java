package com.example.lessonbike.Tool;

import com.previewlibrary.enitity.IThumbViewInfo;

/** One picture for the picture preview, by its url. */
public class UserViewInfo implements IThumbViewInfo {
    private final String url;

    public UserViewInfo(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
