/*
 * Carries a message-list reply as a status code, a message and a data wrapper around one list of
 * entries. Each entry has an id, its text, a messageId, int status and type codes, and a time kept
 * as the server's string. Fields are private with getters only, so values are fixed once built,
 * and Gson binds each field by its exact name.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of mesgetList (message list): data{list[{id,content,messageId,status,type,time}]}
public class mesgetListBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public mesgetListBean(int statusCode, String message, DataBean data) {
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
            private int id;
            private String content;
            private int messageId;
            private int status;
            private int type;
            /**
             * The time stays the raw string sent by the server, because nothing here parses it.
             */
            private String time;

            public ListBean(int id, String content, int messageId, int status, int type, String time) {
                this.id = id;
                this.content = content;
                this.messageId = messageId;
                this.status = status;
                this.type = type;
                this.time = time;
            }

            public int getId() { return id; }
            public String getContent() { return content; }
            public int getMessageId() { return messageId; }
            public int getStatus() { return status; }
            public int getType() { return type; }
            public String getTime() { return time; }
        }
    }
}
