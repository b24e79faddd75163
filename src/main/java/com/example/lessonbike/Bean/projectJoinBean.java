/*
 * Models a reply whose data wraps one list of user records: id, nickname, avatar (head),
 * introduction, verification status and contact details (tel, qq, email). The classes have getters
 * and no setters. Gson binds each JSON key to the field of the same name, so renaming a field
 * drops that value.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of projectJoin, auditList1 and lectureJoin (people signed up): data{list[...]}
public class projectJoinBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public projectJoinBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * Nothing initializes this, so it is null unless the reply fills it.
         */
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private int userId;
            private String nickName;
            private String head;
            private String introduction;
            private int verifiedStatus;
            /**
             * Contact fields are plain strings stored exactly as received with no checks, and any
             * of them may be null.
             */
            private String tel;
            private String qq;
            private String email;

            public ListBean(int userId, String nickName, String head, String introduction, int verifiedStatus, String tel, String qq, String email) {
                this.userId = userId;
                this.nickName = nickName;
                this.head = head;
                this.introduction = introduction;
                this.verifiedStatus = verifiedStatus;
                this.tel = tel;
                this.qq = qq;
                this.email = email;
            }

            public int getUserId() { return userId; }
            public String getNickName() { return nickName; }
            public String getHead() { return head; }
            public String getIntroduction() { return introduction; }
            public int getVerifiedStatus() { return verifiedStatus; }
            public String getTel() { return tel; }
            public String getQq() { return qq; }
            public String getEmail() { return email; }
        }
    }
}
