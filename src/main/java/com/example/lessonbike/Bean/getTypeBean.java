/*
 * Holds a type-list response together with per-entry selection state. Each TypeListBean takes an
 * id and a name from its constructor and carries a mutable chose flag, which the code can flip on
 * a single entry without touching the others.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of getType (home guidance type labels): data{typeList[{guideTypeId,guideTypeName}]}
public class getTypeBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public getTypeBean(int statusCode, String message, DataBean data) {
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
         * Returns null when typeList was never filled, since DataBean has no constructor or
         * setter.
         */
        public List<TypeListBean> getTypeList() { return typeList; }

        public static class TypeListBean {
            private int guideTypeId;
            private String guideTypeName;
            /**
             * chose is not set by the constructor, so new entries start as false. setChose is the
             * only setter in this model, which makes chose the one field that changes after
             * construction.
             */
            private boolean chose;

            public TypeListBean(int guideTypeId, String guideTypeName) {
                this.guideTypeId = guideTypeId;
                this.guideTypeName = guideTypeName;
            }

            public int getGuideTypeId() { return guideTypeId; }
            public String getGuideTypeName() { return guideTypeName; }
            public boolean isChose() { return chose; }
            public void setChose(boolean chose) { this.chose = chose; }
        }
    }
}
