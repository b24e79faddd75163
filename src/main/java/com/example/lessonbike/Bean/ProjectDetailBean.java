/*
 * Holds a detail response: an int status code, a message and one DataBean. The DataBean mixes many
 * text fields, a few int values and a list of picture strings. The outer object is built through
 * its constructor, while DataBean has getters only, so its fields keep their defaults unless set
 * by reflection.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of xiangmDetail (project detail): data{...}
public class ProjectDetailBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public ProjectDetailBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private int id;
        /**
         * Spelled userid, with getUserid to match, unlike userId in the other models here.
         */
        private int userid;
        /**
         * Like the other ints here, nowNum defaults to 0 when unset, so an absent value reads the
         * same as zero.
         */
        private int nowNum;
        private int joinStatus;
        private int vipFee;
        private String name;
        private String projectIntroduction;
        private String city;
        private String education;
        private String experience;
        private String projectName;
        /**
         * salary is a String, so it is shown as given and must be parsed before any numeric use.
         */
        private String salary;
        private String positionIntroduction;
        private String nickName;
        private String tel;
        private String email;
        private String address;
        /**
         * endTime is a plain string; no date parsing happens here.
         */
        private String endTime;
        private String head;
        private int verifiedStatus;
        /**
         * pics can be null when not filled, so callers should check it before iterating.
         */
        private List<String> pics;

        public int getId() { return id; }
        public int getUserid() { return userid; }
        public int getNowNum() { return nowNum; }
        public int getJoinStatus() { return joinStatus; }
        public int getVipFee() { return vipFee; }
        public String getName() { return name; }
        public String getProjectIntroduction() { return projectIntroduction; }
        public String getCity() { return city; }
        public String getEducation() { return education; }
        public String getExperience() { return experience; }
        public String getProjectName() { return projectName; }
        public String getSalary() { return salary; }
        public String getPositionIntroduction() { return positionIntroduction; }
        public String getNickName() { return nickName; }
        public String getTel() { return tel; }
        public String getEmail() { return email; }
        public String getAddress() { return address; }
        public String getEndTime() { return endTime; }
        public String getHead() { return head; }
        public int getVerifiedStatus() { return verifiedStatus; }
        public List<String> getPics() { return pics; }
    }
}
