/*
 * Wraps a login reply whose data holds only an int id; DataBean has no constructor, so only
 * reflection sets it.
 */
package com.example.lessonbike.ZKBean;

// Gson model of login (phone login): data{id}
public class GetLoginBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetLoginBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * This reads 0 when the key is absent, which looks the same as a real id of 0.
         */
        private int id;

        public int getId() { return id; }
    }
}
