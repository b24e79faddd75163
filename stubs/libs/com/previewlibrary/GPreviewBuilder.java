package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the picture preview library's builder: start() opens PreviewActivity on the chosen picture. */
public class GPreviewBuilder {
    public enum IndicatorType {
        Number
    }

    private final Activity activity;
    private final ArrayList<String> urls = new ArrayList<>();
    private int index;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> data) {
        for (T info : data) {
            urls.add(info.getUrl());
        }
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        this.index = index;
        return this;
    }

    public GPreviewBuilder setSingleFling(boolean singleFling) {
        return this;
    }

    public GPreviewBuilder setDrag(boolean drag) {
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        return this;
    }

    /**
     * Only the picture at index is sent, so unlike the library the preview can't swipe to the
     * others.
     */
    public void start() {
        activity.startActivity(new Intent(activity, PreviewActivity.class)
                .putExtra("url", urls.get(index)));
    }
}
