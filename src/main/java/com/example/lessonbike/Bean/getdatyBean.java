/*
 * Holds a list of int daty values inside a DataBean, wrapped with an int status code and a
 * message.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of the fixed day list in ReleaseRequirementsActivity: data{typeList[{daty}]}
public class getdatyBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public getdatyBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<TypeListBean> typeList;

        /**
         * Returns null when typeList was never filled; check it before iterating.
         */
        public List<TypeListBean> getTypeList() { return typeList; }

        public static class TypeListBean {
            /**
             * TypeListBean has no constructor or setter, so daty stays 0 unless filled by
             * reflection.
             */
            private int daty;

            public int getDaty() { return daty; }
        }
    }
}
