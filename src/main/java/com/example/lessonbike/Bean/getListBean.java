/*
 * Holds a list response: an int status code, a message and a DataBean whose list has one ListBean
 * per entry. Each entry is set once through a twelve-argument constructor and exposes getters
 * only. It mixes int ids, an int date, string time, title, reward and content, and an int status.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of getList (home guidance request list): data{list[...]}
public class getListBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public getListBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ListBean> list;

        /**
         * Returns null when list was never filled, since DataBean has no constructor or setter.
         */
        public List<ListBean> getList() { return list; }

        public static class ListBean {
            /**
             * date is an int while time is a String; the two are separate values with no
             * conversion between them here.
             */
            private int date;
            private int guideTypeId;
            private String guideTypeName;
            private int id;
            private String time;
            private String title;
            private int userId;
            private String nickName;
            private String head;
            /**
             * reward is a String, so it needs parsing before any numeric use.
             */
            private String reward;
            /**
             * status is a plain int with no named values in this class.
             */
            private int status;
            private String content;

            /**
             * Twelve arguments in field order, starting with date. Because ints and strings sit
             * next to each other repeatedly, a swapped pair of the same type still compiles.
             */
            public ListBean(int date, int guideTypeId, String guideTypeName, int id, String time, String title, int userId, String nickName, String head, String reward, int status, String content) {
                this.date = date;
                this.guideTypeId = guideTypeId;
                this.guideTypeName = guideTypeName;
                this.id = id;
                this.time = time;
                this.title = title;
                this.userId = userId;
                this.nickName = nickName;
                this.head = head;
                this.reward = reward;
                this.status = status;
                this.content = content;
            }

            public int getDate() { return date; }
            public int getGuideTypeId() { return guideTypeId; }
            public String getGuideTypeName() { return guideTypeName; }
            public int getId() { return id; }
            public String getTime() { return time; }
            public String getTitle() { return title; }
            public int getUserId() { return userId; }
            public String getNickName() { return nickName; }
            public String getHead() { return head; }
            public String getReward() { return reward; }
            public int getStatus() { return status; }
            public String getContent() { return content; }
        }
    }
}
