/*
 * Holds one detail reply whose data is a single object rather than a list. It has the item's id,
 * title, content, reward, time, date and pictures, the poster's id, nickname, avatar and
 * verification, and four int state fields. Values are read through getters only.
 */
package com.example.lessonbike.ZKBean;

import java.util.List;

// Gson model of getDetailsy (guidance request) and yuangetDetail (round table) detail: data{...}
public class GetDetailBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetDetailBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * Has no constructor or setters, so its private fields can only be set by reflection: an
     * absent int reads 0, and an absent string or list reads null.
     */
    public static class DataBean {
        private int id;
        private int userId;
        private String title;
        private String content;
        private String head;
        private String nickName;
        private int verifiedStatus;
        private String guideTypeName;
        private int date;
        private String reward;
        private String time;
        private List<String> pics;
        /**
         * These four codes are separate ints with no relation enforced here, and each reads 0 when
         * missing, the same as a sent 0.
         */
        private int status;
        private int receiverStatus;
        private int audit;
        private int auditStatus;

        public int getId() { return id; }
        public int getUserId() { return userId; }
        public String getTitle() { return title; }
        public String getContent() { return content; }
        public String getHead() { return head; }
        public String getNickName() { return nickName; }
        public int getVerifiedStatus() { return verifiedStatus; }
        public String getGuideTypeName() { return guideTypeName; }
        public int getDate() { return date; }
        public String getReward() { return reward; }
        public String getTime() { return time; }
        public List<String> getPics() { return pics; }
        public int getStatus() { return status; }
        public int getReceiverStatus() { return receiverStatus; }
        public int getAudit() { return audit; }
        public int getAuditStatus() { return auditStatus; }
    }
}
