/*
 * Wraps a membership-state reply whose data holds two ints, vipStatus and days; DataBean has no
 * constructor, so only reflection sets them.
 */
package com.example.lessonbike.ZKBean;

// Gson model of getInfo (membership state): data{vipStatus,days}
public class GetInfoBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetInfoBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * Both read 0 when absent, so a missing value cannot be told apart from a sent 0.
         */
        private int vipStatus;
        private int days;

        public int getVipStatus() { return vipStatus; }
        public int getDays() { return days; }
    }
}
