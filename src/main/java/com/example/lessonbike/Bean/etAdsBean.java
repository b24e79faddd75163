/*
 * Holds an ads response: an int status code, a message and a DataBean whose adList gives each
 * entry two strings, path and url.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of getAds (home banner): data{adList[{path,url}]}
public class etAdsBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public etAdsBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * adList is null unless filled by reflection, since DataBean has no constructor or setter;
         * check it before reading.
         */
        private List<AdListBean> adList;

        public List<AdListBean> getAdList() { return adList; }

        public static class AdListBean {
            private String path;
            private String url;

            public String getPath() { return path; }
            public String getUrl() { return url; }
        }
    }
}
