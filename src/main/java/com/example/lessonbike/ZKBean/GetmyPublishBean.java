/*
 * Carries the list of items a user has published, in the same shape as the joined-items reply. It
 * holds a status code, a message and a data object whose list has entries with type and subtype
 * ids, type name, id, time text and title. Fields are returned exactly as stored, with no
 * defaults, so a missing list is null.
 */
package com.example.lessonbike.ZKBean;

import java.util.List;

// Gson model of myPublish (what a user published): data{list[{typeId,subTypeId,typeName,id,time,title}]}
public class GetmyPublishBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetmyPublishBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private int typeId;
            private int subTypeId;
            private String typeName;
            private int id;
            private String time;
            private String title;

            /**
             * The three ints come positionally as typeId, subTypeId and then id after typeName, so
             * a mix-up among them still compiles.
             */
            public ListBean(int typeId, int subTypeId, String typeName, int id, String time, String title) {
                this.typeId = typeId;
                this.subTypeId = subTypeId;
                this.typeName = typeName;
                this.id = id;
                this.time = time;
                this.title = title;
            }

            public int getTypeId() { return typeId; }
            public int getSubTypeId() { return subTypeId; }
            public String getTypeName() { return typeName; }
            public int getId() { return id; }
            public String getTime() { return time; }
            public String getTitle() { return title; }
        }
    }
}
