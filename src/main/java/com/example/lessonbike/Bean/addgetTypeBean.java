/*
 * Holds a type-list response: an int status code, a message and a DataBean whose typeList pairs an
 * int guideTypeId with its guideTypeName. Its shape matches getTypeBean without the chose flag.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of addgetType (guidance types in the publish form): data{typeList[{guideTypeId,guideTypeName}]}
public class addgetTypeBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public addgetTypeBean(int statusCode, String message, DataBean data) {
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
         * Returns null when typeList was never filled, because DataBean has no constructor or
         * setter.
         */
        public List<TypeListBean> getTypeList() { return typeList; }

        /**
         * No constructor or setters, so both values stay at 0 and null unless filled by
         * reflection.
         */
        public static class TypeListBean {
            private int guideTypeId;
            private String guideTypeName;

            public int getGuideTypeId() { return guideTypeId; }
            public String getGuideTypeName() { return guideTypeName; }
        }
    }
}
