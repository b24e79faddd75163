/*
 * Models a reply whose data holds a userStatus int next to one list of answers. Each answer has
 * content, an id, a time, a type code, the answering user's nickname, id and avatar, and a list of
 * picture strings. The classes have getters only and are bound by field name.
 */
package com.example.lessonbike.ZKBean;

import java.util.List;

// Gson model of getDemandInfoList (answers to a guidance request): data{userStatus,list[...]}
public class GetDemandInfoBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetDemandInfoBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * This sits beside the list in data, so it is read once per reply rather than once per
         * entry, and it reads 0 when absent.
         */
        private int userStatus;
        /**
         * This is null unless the reply fills it.
         */
        private List<ListBean> list;

        public int getUserStatus() { return userStatus; }
        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String content;
            private int id;
            private String time;
            private int type;
            private String nickName;
            private int userId;
            private String head;
            /**
             * This can be null when the entry has no pics key, so check it before iterating.
             */
            private List<String> pics;

            public ListBean(String content, int id, String time, int type, String nickName, int userId, String head, List<String> pics) {
                this.content = content;
                this.id = id;
                this.time = time;
                this.type = type;
                this.nickName = nickName;
                this.userId = userId;
                this.head = head;
                this.pics = pics;
            }

            public String getContent() { return content; }
            public int getId() { return id; }
            public String getTime() { return time; }
            public int getType() { return type; }
            public String getNickName() { return nickName; }
            public int getUserId() { return userId; }
            public String getHead() { return head; }
            public List<String> getPics() { return pics; }
        }
    }
}
