/*
 * Represents a reply whose data wraps one list of request entries. Each entry combines the request
 * (id, title, content, guide type id and name, reward, date, time) with its poster (userId,
 * nickName, head, verifiedStatus). Everything is read through getters and there are no setters.
 * Gson binds fields by exact name, so a renamed field silently stays at its default.
 */
package com.example.lessonbike.ZKBean;

import java.util.List;

// Gson model of auditList (guidance requests I audit): data{list[...]}
public class GetAuditListBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetAuditListBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * This is null unless the reply fills it, so check it before iterating.
         */
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String content;
            /**
             * date is an int and time is a string; they are separate fields and nothing here
             * derives one from the other.
             */
            private int date;
            private int guideTypeId;
            private String guideTypeName;
            private int id;
            private String time;
            private String title;
            private int userId;
            private String nickName;
            private String head;
            /**
             * reward is kept as a string, so any numeric use must parse it first.
             */
            private String reward;
            private int verifiedStatus;

            /**
             * Parameters follow field declaration order, and several are same-typed strings or
             * ints, so a swapped argument still compiles.
             */
            public ListBean(String content, int date, int guideTypeId, String guideTypeName, int id, String time, String title, int userId, String nickName, String head, String reward, int verifiedStatus) {
                this.content = content;
                this.date = date;
                this.guideTypeId = guideTypeId;
                this.guideTypeName = guideTypeName;
                this.id = id;
                this.time = time;
                this.title = title;
                this.userId = userId;
                this.nickName = nickName;
                this.head = head;
                this.reward = reward;
                this.verifiedStatus = verifiedStatus;
            }

            public String getContent() { return content; }
            public int getDate() { return date; }
            public int getGuideTypeId() { return guideTypeId; }
            public String getGuideTypeName() { return guideTypeName; }
            public int getId() { return id; }
            public String getTime() { return time; }
            public String getTitle() { return title; }
            public int getUserId() { return userId; }
            public String getNickName() { return nickName; }
            public String getHead() { return head; }
            public String getReward() { return reward; }
            public int getVerifiedStatus() { return verifiedStatus; }
        }
    }
}
