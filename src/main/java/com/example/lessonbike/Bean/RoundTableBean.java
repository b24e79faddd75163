/*
 * Holds a list response: an int status code, a message and a DataBean whose list has one ListBean
 * per item. Each item is set once through its constructor and read through getters, with no
 * setters to change it later.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of getvipList typeId 4 (round-table discussions): data{list[...]}
public class RoundTableBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public RoundTableBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * DataBean has no constructor or setter, so list is null unless filled by reflection. Check
     * getList before iterating.
     */
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private int id;
            private String title;
            private String content;
            /**
             * num is an int, while time stays a String with no date parsing.
             */
            private int num;
            private String time;
            private String nickName;
            private int userId;
            private int verifiedStatus;
            private int typeId;
            private String head;

            /**
             * Ten arguments in field order, with head last after typeId. KnowledgeBean's
             * constructor takes head before verifiedStatus, so code that builds one from the other
             * must follow each class's own order.
             */
            public ListBean(int id, String title, String content, int num, String time, String nickName, int userId, int verifiedStatus, int typeId, String head) {
                this.id = id;
                this.title = title;
                this.content = content;
                this.num = num;
                this.time = time;
                this.nickName = nickName;
                this.userId = userId;
                this.verifiedStatus = verifiedStatus;
                this.typeId = typeId;
                this.head = head;
            }

            public int getId() { return id; }
            public String getTitle() { return title; }
            public String getContent() { return content; }
            public int getNum() { return num; }
            public String getTime() { return time; }
            public String getNickName() { return nickName; }
            public int getUserId() { return userId; }
            public int getVerifiedStatus() { return verifiedStatus; }
            public int getTypeId() { return typeId; }
            public String getHead() { return head; }
        }
    }
}
