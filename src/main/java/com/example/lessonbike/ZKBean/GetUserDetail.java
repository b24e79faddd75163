/*
 * Carries the signed-in user's own profile reply. Beside the status code and message, its data
 * object has text fields for name, avatar, introduction, education, school and company, and counts
 * for coins, followed users and fans. money is kept as a string, so any arithmetic on it needs
 * parsing first, and verifiedStatus is an int whose values this class does not interpret.
 */
package com.example.lessonbike.ZKBean;

// Gson model of UserDetail (own profile, coins, wallet): data{...}
public class GetUserDetail {
    private int statusCode;
    private String message;
    private DataBean data;

    public GetUserDetail(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * Filled only reflectively, since it has no constructor or setters; absent numbers stay zero.
     */
    public static class DataBean {
        private String nickName;
        private String head;
        private String introduction;
        private String education;
        private String school;
        private String company;
        private int verifiedStatus;
        private int coinNum;
        private int attentionNum;
        private int fansNum;
        private String money;

        public String getNickName() { return nickName; }
        public String getHead() { return head; }
        public String getIntroduction() { return introduction; }
        public String getEducation() { return education; }
        public String getSchool() { return school; }
        public String getCompany() { return company; }
        public int getVerifiedStatus() { return verifiedStatus; }
        public int getCoinNum() { return coinNum; }
        public int getAttentionNum() { return attentionNum; }
        public int getFansNum() { return fansNum; }
        public String getMoney() { return money; }
    }
}
