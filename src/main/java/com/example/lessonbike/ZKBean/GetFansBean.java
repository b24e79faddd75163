/*
 * Carries a follower-list reply: a status code, a message and a data wrapper around one list of
 * user summaries with id, nickname, avatar, introduction and verification status. The entries have
 * the same shape as GetAttentionBean's but are a separate type, so the two cannot be swapped
 * without conversion.
 */
package com.example.lessonbike.ZKBean;

import java.util.List;

// Gson model of fans (my followers): data{list[...]}
public class GetFansBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetFansBean(int statusCode, String message, DataBean data) {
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
            /**
             * This reads 0 both when the server sends 0 and when the key is missing.
             */
            private int verifiedStatus;

            public ListBean(int userId, String nickName, String head, String introduction, int verifiedStatus) {
                this.userId = userId;
                this.nickName = nickName;
                this.head = head;
                this.introduction = introduction;
                this.verifiedStatus = verifiedStatus;
            }

            public int getUserId() { return userId; }
            public String getNickName() { return nickName; }
            public String getHead() { return head; }
            public String getIntroduction() { return introduction; }
            public int getVerifiedStatus() { return verifiedStatus; }
        }
    }
}
