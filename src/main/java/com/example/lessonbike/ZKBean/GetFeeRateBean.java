/*
 * Wraps a fee-rate reply whose data holds one rate kept as a string, so callers must parse it
 * before doing arithmetic.
 */
package com.example.lessonbike.ZKBean;

// Gson model of feeRate (withdrawal fee): data{rate}
public class GetFeeRateBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetFeeRateBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * DataBean has no constructor or initializer, so this is null unless the reply fills it.
         */
        private String rate;

        public String getRate() { return rate; }
    }
}
