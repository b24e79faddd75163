/*
 * Reads the body on OkHttp's thread, then posts one result to the main thread; non-2xx answers
 * reach onError as an IOException.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** Stand-in for the OkHttp helper's built request: execute() sends it and answers on the main thread. */
public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpUtils.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    final String body = response.body().string();
                    if (response.isSuccessful()) {
                        main.post(() -> callback.onResponse(body, 0));
                    } else {
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
