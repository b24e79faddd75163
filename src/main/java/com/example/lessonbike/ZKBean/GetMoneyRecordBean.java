/*
 * Carries a bill reply: a status code, a message and a data wrapper around one list of records.
 * Each record has an amount string num, a time string, a description and an int status. The
 * classes have getters only and are bound by field name.
 */
package com.example.lessonbike.ZKBean;

import java.util.List;

// Gson model of moneyRecord (wallet bill): data{list[{num,time,content,status}]}
public class GetMoneyRecordBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetMoneyRecordBean(int statusCode, String message, DataBean data) {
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
            /**
             * The amount is a string, so sums or comparisons need it parsed first.
             */
            private String num;
            private String time;
            private String content;
            private int status;

            public ListBean(String num, String time, String content, int status) {
                this.num = num;
                this.time = time;
                this.content = content;
                this.status = status;
            }

            public String getNum() { return num; }
            public String getTime() { return time; }
            public String getContent() { return content; }
            public int getStatus() { return status; }
        }
    }
}
