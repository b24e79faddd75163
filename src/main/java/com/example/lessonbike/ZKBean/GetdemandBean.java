/*
 * Carries the list of guidance requests a user has posted: a status code, a message and a data
 * object whose list holds one ListBean per request. Each entry keeps the content, title, reward,
 * type id and type name, id, a time string and a separate int date. reward stays a string, so any
 * sum or comparison on it must parse it first.
 */
package com.example.lessonbike.ZKBean;

import java.util.List;

// Gson model of demandList (my guidance requests): data{list[...]}
public class GetdemandBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetdemandBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * No constructor or setters: the list is set only by reflective parsing and is null when the
     * reply omits it.
     */
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String content;
            private int date;
            private int guideTypeId;
            private String guideTypeName;
            private int id;
            private String time;
            private String title;
            private String reward;

            /**
             * Takes all eight fields positionally in declared order, content first and reward
             * last, so mixing up the int arguments date, guideTypeId and id still compiles.
             */
            public ListBean(String content, int date, int guideTypeId, String guideTypeName, int id, String time, String title, String reward) {
                this.content = content;
                this.date = date;
                this.guideTypeId = guideTypeId;
                this.guideTypeName = guideTypeName;
                this.id = id;
                this.time = time;
                this.title = title;
                this.reward = reward;
            }

            public String getContent() { return content; }
            public int getDate() { return date; }
            public int getGuideTypeId() { return guideTypeId; }
            public String getGuideTypeName() { return guideTypeName; }
            public int getId() { return id; }
            public String getTime() { return time; }
            public String getTitle() { return title; }
            public String getReward() { return reward; }
        }
    }
}
