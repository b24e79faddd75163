/*
 * Holds a list response: an int status code, a message and a DataBean whose list carries one
 * ListBean per item. Each item is built through a thirteen-argument constructor and read back
 * through getters, and none of its values can change after construction.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of getvipList typeId 3 (knowledge lectures): data{list[...]}
public class KnowledgeBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public KnowledgeBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * There is no constructor or setter here, so list is null unless set by reflection. Check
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
             * fee is a String but vipFee is an int, so the two fee values need different handling
             * when shown or compared.
             */
            private String fee;
            private int vipFee;
            /**
             * startTime, time and endTime are plain strings; no date parsing or ordering is done
             * here.
             */
            private String startTime;
            private String time;
            private String endTime;
            private String nickName;
            private int userId;
            private String head;
            private int verifiedStatus;
            private int typeId;

            /**
             * Arguments follow field order. Several neighbours share a type, such as the three
             * time strings or userId and verifiedStatus, so a swapped pair still compiles and
             * silently stores wrong values.
             */
            public ListBean(int id, String title, String content, String fee, int vipFee, String startTime, String time, String endTime, String nickName, int userId, String head, int verifiedStatus, int typeId) {
                this.id = id;
                this.title = title;
                this.content = content;
                this.fee = fee;
                this.vipFee = vipFee;
                this.startTime = startTime;
                this.time = time;
                this.endTime = endTime;
                this.nickName = nickName;
                this.userId = userId;
                this.head = head;
                this.verifiedStatus = verifiedStatus;
                this.typeId = typeId;
            }

            public int getId() { return id; }
            public String getTitle() { return title; }
            public String getContent() { return content; }
            public String getFee() { return fee; }
            public int getVipFee() { return vipFee; }
            public String getStartTime() { return startTime; }
            public String getTime() { return time; }
            public String getEndTime() { return endTime; }
            public String getNickName() { return nickName; }
            public int getUserId() { return userId; }
            public String getHead() { return head; }
            public int getVerifiedStatus() { return verifiedStatus; }
            public int getTypeId() { return typeId; }
        }
    }
}
