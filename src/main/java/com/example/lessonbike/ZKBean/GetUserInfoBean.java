/*
 * Carries another user's public page: a status code, a message and a data object with name,
 * avatar, introduction and education text, fan and following counts, and two int flags,
 * educationStatus and attentionStatus, that are stored but not mapped to meanings here. Unlike the
 * own-profile reply, it has no coin, school, company or money fields.
 */
package com.example.lessonbike.ZKBean;

// Gson model of getUserInfo (another user's page): data{...}
public class GetUserInfoBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetUserInfoBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String nickName;
        private String head;
        private String introduction;
        private String education;
        private int educationStatus;
        private int attentionStatus;
        private int fansNum;
        private int attentionNum;

        public String getNickName() { return nickName; }
        public String getHead() { return head; }
        public String getIntroduction() { return introduction; }
        public String getEducation() { return education; }
        public int getEducationStatus() { return educationStatus; }
        public int getAttentionStatus() { return attentionStatus; }
        public int getFansNum() { return fansNum; }
        public int getAttentionNum() { return attentionNum; }
    }
}
