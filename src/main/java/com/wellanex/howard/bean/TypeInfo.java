/*
 * Holds a list of categories, each a DataBean with a picture, id, name, and recommend and sort
 * values.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * The draw categories of the category screen.
 */
public class TypeInfo {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private String img;
        private int id;
        private String name;
        private int recommend;
        private int sort;

        /**
         * Needed because declaring the five-argument constructor removes Java's implicit
         * no-argument one. Code that creates the bean empty and fills it through setters depends
         * on it.
         */
        public DataBean() {
        }

        /**
         * The order is img, id, name, recommend, sort. id, recommend and sort are all ints, so
         * swapping them compiles silently.
         */
        public DataBean(String img, int id, String name, int recommend, int sort) {
            this.img = img;
            this.id = id;
            this.name = name;
            this.recommend = recommend;
            this.sort = sort;
        }

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }
}
