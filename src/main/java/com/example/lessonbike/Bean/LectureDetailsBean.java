/*
 * Holds a detail response: an int status code, a message and one DataBean. The DataBean describes
 * a single record with text fields, int values and a list of picture strings. The outer object is
 * built through its constructor, while DataBean exposes getters only.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of jiaggetDetail (lecture detail): data{...}
public class LectureDetailsBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public LectureDetailsBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * DataBean has no constructor or setters, so every field keeps its default unless it is set by
     * reflection: 0 for ints, null for strings and for pics.
     */
    public static class DataBean {
        private int id;
        private int userId;
        private String title;
        private int type;
        /**
         * nowNum, joinStatus and vipFee are plain ints that default to 0, so a missing value
         * cannot be told apart from a real zero.
         */
        private int nowNum;
        private int joinStatus;
        private int vipFee;
        private String content;
        private String startTime;
        private String endTime;
        private String nickName;
        private String tel;
        private String email;
        private String head;
        private int verifiedStatus;
        /**
         * pics can be null when not filled, so check it before iterating.
         */
        private List<String> pics;

        public int getId() { return id; }
        public int getUserId() { return userId; }
        public String getTitle() { return title; }
        public int getType() { return type; }
        public int getNowNum() { return nowNum; }
        public int getJoinStatus() { return joinStatus; }
        public int getVipFee() { return vipFee; }
        public String getContent() { return content; }
        public String getStartTime() { return startTime; }
        public String getEndTime() { return endTime; }
        public String getNickName() { return nickName; }
        public String getTel() { return tel; }
        public String getEmail() { return email; }
        public String getHead() { return head; }
        public int getVerifiedStatus() { return verifiedStatus; }
        public List<String> getPics() { return pics; }
    }
}
