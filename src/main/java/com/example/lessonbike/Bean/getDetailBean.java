/*
 * Holds a detail response: an int status code, a message and one DataBean made of text fields plus
 * the ints peopleNum, verifiedStatus and userId. Unlike the other detail models here, its DataBean
 * carries no id of its own and no picture list.
 */
package com.example.lessonbike.Bean;

// Gson model of getDetail (job posting detail): data{...}
public class getDetailBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public getDetailBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * DataBean has no constructor or setters; strings stay null and ints stay 0 unless filled by
     * reflection.
     */
    public static class DataBean {
        private String name;
        private String companyIntroduction;
        private String city;
        private String education;
        private String experience;
        private String projectName;
        /**
         * peopleNum is an int while salary is a String, so only peopleNum can be compared
         * numerically as stored.
         */
        private int peopleNum;
        private String salary;
        private String positionIntroduction;
        private String nickName;
        private String tel;
        private String email;
        private String address;
        private String endTime;
        private String head;
        private int verifiedStatus;
        /**
         * userId is the only id in this DataBean and reads 0 when unset.
         */
        private int userId;

        public String getName() { return name; }
        public String getCompanyIntroduction() { return companyIntroduction; }
        public String getCity() { return city; }
        public String getEducation() { return education; }
        public String getExperience() { return experience; }
        public String getProjectName() { return projectName; }
        public int getPeopleNum() { return peopleNum; }
        public String getSalary() { return salary; }
        public String getPositionIntroduction() { return positionIntroduction; }
        public String getNickName() { return nickName; }
        public String getTel() { return tel; }
        public String getEmail() { return email; }
        public String getAddress() { return address; }
        public String getEndTime() { return endTime; }
        public String getHead() { return head; }
        public int getVerifiedStatus() { return verifiedStatus; }
        public int getUserId() { return userId; }
    }
}
