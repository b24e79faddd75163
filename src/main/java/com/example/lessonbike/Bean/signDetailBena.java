/*
 * Describes a sign-in reply: a status code, a message and a data wrapper around a list of per-day
 * entries. Each entry has a day label and int flags for status, weekend and today.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of signDetail (member daily sign-in strip): data{signStatus[{day,status,weekend,today}]}
public class signDetailBena {
    private int statusCode;
    private String message;
    private DataBean data;

    public signDetailBena(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<SignStatusBean> signStatus;

        public List<SignStatusBean> getSignStatus() { return signStatus; }

        /**
         * Declares no constructor or setter, so its private fields can only be set by reflection;
         * built any other way, day is null and each flag is 0.
         */
        public static class SignStatusBean {
            private String day;
            private int status;
            private int weekend;
            private int today;

            public String getDay() { return day; }
            public int getStatus() { return status; }
            public int getWeekend() { return weekend; }
            public int getToday() { return today; }
        }
    }
}
