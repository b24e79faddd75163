/*
 * Wraps a comment-list reply: a status code, a message and a data object around one list of
 * comments. Each comment has its text, an evaluateId, a time, and the commenter's userId, avatar
 * and nickname. The classes have getters only, and Gson binds by field name, so a renamed field is
 * silently dropped.
 */
package com.example.lessonbike.ZKBean;

import java.util.List;

// Gson model of getEvaluates and yuanggetEvaluates (comments): data{list[...]}
public class GetEvaluatesBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetEvaluatesBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * This is null unless the reply fills it.
         */
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String content;
            /**
             * Named evaluateId rather than id, so it binds only to a JSON key of exactly that
             * name.
             */
            private int evaluateId;
            private String time;
            private int userId;
            private String head;
            private String nickName;

            public ListBean(String content, int evaluateId, String time, int userId, String head, String nickName) {
                this.content = content;
                this.evaluateId = evaluateId;
                this.time = time;
                this.userId = userId;
                this.head = head;
                this.nickName = nickName;
            }

            public String getContent() { return content; }
            public int getEvaluateId() { return evaluateId; }
            public String getTime() { return time; }
            public int getUserId() { return userId; }
            public String getHead() { return head; }
            public String getNickName() { return nickName; }
        }
    }
}
