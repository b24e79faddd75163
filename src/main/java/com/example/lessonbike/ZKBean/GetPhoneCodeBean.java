/*
 * Carries the reply to a phone code request: a status code, a message and a data object holding
 * one token string, which is returned as stored and is null when the reply had none.
 */
package com.example.lessonbike.ZKBean;

// Gson model of phonecode (SMS code request): data{token}
public class GetPhoneCodeBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetPhoneCodeBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String token;

        public String getToken() { return token; }
    }
}
