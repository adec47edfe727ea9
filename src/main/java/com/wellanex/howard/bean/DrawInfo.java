/*
 * Holds a reply whose data list has one DataBean per winner, each pairing a winner's display name
 * with a commodity name. The list stays null until set, and entries may carry null names.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * The latest winners for the home notice.
 */
public class DrawInfo {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private String winUserName;
        private String commodityName;

        public String getWinUserName() { return winUserName; }
        public void setWinUserName(String winUserName) { this.winUserName = winUserName; }
        public String getCommodityName() { return commodityName; }
        public void setCommodityName(String commodityName) { this.commodityName = commodityName; }
    }
}
