/*
 * Holds one server reply as an int status code, a text message and a data object that wraps a
 * single list of entries. Each entry carries both job-style fields (city, experience, education,
 * salary, quota) and project-style fields (projectName, peopleNum, coinNum), plus type and typeId
 * codes. The classes have getters and no setters, so values are fixed once built, and Gson binds
 * each JSON key to the field of the same name.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of getvipList typeId 1/2 (enterprise and research projects): data{list[...]}
public class getvipListBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public getvipListBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * No initializer or constructor sets this, so it stays null unless the reply fills it;
         * check it before iterating.
         */
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String name;
            /**
             * quota, coinNum, type, peopleNum and typeId are ints that read 0 when their key is
             * missing, the same as a real 0 from the server.
             */
            private int quota;
            private int id;
            private String city;
            private String experience;
            private String education;
            private int coinNum;
            private String salary;
            private int type;
            private String projectName;
            private int peopleNum;
            private int typeId;

            /**
             * Parameters follow the field declaration order, all twelve of them, so a call that
             * swaps two same-typed arguments compiles but stores the wrong values.
             */
            public ListBean(String name, int quota, int id, String city, String experience, String education, int coinNum, String salary, int type, String projectName, int peopleNum, int typeId) {
                this.name = name;
                this.quota = quota;
                this.id = id;
                this.city = city;
                this.experience = experience;
                this.education = education;
                this.coinNum = coinNum;
                this.salary = salary;
                this.type = type;
                this.projectName = projectName;
                this.peopleNum = peopleNum;
                this.typeId = typeId;
            }

            public String getName() { return name; }
            public int getQuota() { return quota; }
            public int getId() { return id; }
            public String getCity() { return city; }
            public String getExperience() { return experience; }
            public String getEducation() { return education; }
            public int getCoinNum() { return coinNum; }
            public String getSalary() { return salary; }
            public int getType() { return type; }
            public String getProjectName() { return projectName; }
            public int getPeopleNum() { return peopleNum; }
            public int getTypeId() { return typeId; }
        }
    }
}
