package com.example.lessonbike.Bean;

// A picture picked on the phone (local file path), not a server model.
public class NewImageChoseBean {
    private String url;

    public NewImageChoseBean(String url) {
        this.url = url;
    }

    public String getUrl() { return url; }
}
