/*
 * Both bodies grow together, and build() sends the multipart one once any file exists.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Stand-in for the OkHttp helper's POST builder: a form body, or multipart once a file is added. */
public class PostFormBuilder {
    private final Request.Builder request = new Request.Builder();
    private final FormBody.Builder form = new FormBody.Builder();
    private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean hasFile;

    public PostFormBuilder url(String url) {
        request.url(url);
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        if (value != null) {
            form.add(key, value);
            multipart.addFormDataPart(key, value);
        }
        return this;
    }

    public PostFormBuilder addHeader(String key, String value) {
        if (value != null) {
            request.addHeader(key, value);
        }
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        // Every file part is sent as octet-stream, while the library guesses its type from the
        // file name.
        multipart.addFormDataPart(name, filename,
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        hasFile = true;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(request.post(hasFile ? multipart.build() : form.build()).build());
    }
}
