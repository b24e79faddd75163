/*
 * Holds a single-value response: an int status code, a message and a DataBean with one money
 * field.
 */
package com.example.lessonbike.Bean;

// Gson model of getAuditReward (audit income shown in the publish form): data{money}
public class getAuditRewardBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public getAuditRewardBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * money is a String, so it can be shown as given but needs parsing before any arithmetic.
         */
        private String money;

        public String getMoney() { return money; }
    }
}
