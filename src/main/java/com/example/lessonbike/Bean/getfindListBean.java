/*
 * Holds a list response: an int status code, a message and a DataBean whose list has one ListBean
 * per entry. Each entry is built once through a nine-argument constructor and read through
 * getters. The entries mix strings (name, projectName, education, experience, city, salary) with
 * the ints employTypeId, id and peopleNum.
 */
package com.example.lessonbike.Bean;

import java.util.List;

// Gson model of getfindList (jobs and internships list): data{list[...]}
public class getfindListBean {
    private int statusCode;
    private String message;
    private DataBean data;

    public getfindListBean(int statusCode, String message, DataBean data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * DataBean has no constructor or setter, so list is null unless filled by reflection; check
     * getList before iterating.
     */
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String name;
            private int employTypeId;
            private String projectName;
            private int id;
            private String education;
            private String experience;
            private String city;
            /**
             * salary is a String, so it needs parsing before any numeric use; peopleNum is the
             * only count stored as an int.
             */
            private String salary;
            private int peopleNum;

            /**
             * Nine arguments in field order, with name first and id fourth. Six of them are
             * Strings, so swapped arguments still compile and store the wrong values.
             */
            public ListBean(String name, int employTypeId, String projectName, int id, String education, String experience, String city, String salary, int peopleNum) {
                this.name = name;
                this.employTypeId = employTypeId;
                this.projectName = projectName;
                this.id = id;
                this.education = education;
                this.experience = experience;
                this.city = city;
                this.salary = salary;
                this.peopleNum = peopleNum;
            }

            public String getName() { return name; }
            public int getEmployTypeId() { return employTypeId; }
            public String getProjectName() { return projectName; }
            public int getId() { return id; }
            public String getEducation() { return education; }
            public String getExperience() { return experience; }
            public String getCity() { return city; }
            public String getSalary() { return salary; }
            public int getPeopleNum() { return peopleNum; }
        }
    }
}
