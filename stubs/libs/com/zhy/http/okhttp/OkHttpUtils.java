package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/** Stand-in for the OkHttp helper library: post() starts a form request sent over OkHttp 3. */
public class OkHttpUtils {
    public static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
