package com.example.lessonbike.ZKBean;

// Gson model of getCode (withdrawal SMS code); data is never read.
public class GetCodeBean {
    private int statusCode;
    private String message;
    private Object data;

    public GetCodeBean(int statusCode, String message, Object data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public Object getData() { return data; }
}
