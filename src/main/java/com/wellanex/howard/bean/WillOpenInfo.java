/*
 * Holds the upcoming draws, each a DataBean that extends AllTypeParent and carries an image
 * prefix, an introduction image and a nested ActivityBean. toString serializes the whole object
 * with fastjson, so logging one prints the full list with its nested activities.
 */
package com.wellanex.howard.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Draws about to be drawn.
 */
public class WillOpenInfo {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    /**
     * JSON.toJSONString reads public getters, so every getter added here or inherited shows up in
     * the output. fastjson leaves out null properties by default, so a null data list prints as
     * {}.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    /**
     * Shares AllTypeParent with AllTypeInfo.DataBean, so code written against the parent accepts
     * both. The fields declared here are reached only through this type.
     */
    public static class DataBean extends AllTypeParent {
        private String urlPrefix;
        private String introduceImg1;
        private ActivityBean activity;

        public String getUrlPrefix() { return urlPrefix; }
        public void setUrlPrefix(String urlPrefix) { this.urlPrefix = urlPrefix; }
        public String getIntroduceImg1() { return introduceImg1; }
        public void setIntroduceImg1(String introduceImg1) { this.introduceImg1 = introduceImg1; }
        public ActivityBean getActivity() { return activity; }
        public void setActivity(ActivityBean activity) { this.activity = activity; }

        /**
         * A distinct type from AllTypeInfo's ActivityBean despite the same name and most of the
         * same fields. This one also has commodityName, and neither can be assigned to the other.
         */
        public static class ActivityBean {
            private int id;
            private int commodityId;
            private String commodityName;
            private String showName;
            private int maxJoinPeople;
            /**
             * The setter name decides which parsed key fills this field, so renaming
             * setRemaineWishingNo changes what gets read.
             */
            private int remaineWishingNo;

            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public int getCommodityId() { return commodityId; }
            public void setCommodityId(int commodityId) { this.commodityId = commodityId; }
            public String getCommodityName() { return commodityName; }
            public void setCommodityName(String commodityName) { this.commodityName = commodityName; }
            public String getShowName() { return showName; }
            public void setShowName(String showName) { this.showName = showName; }
            public int getMaxJoinPeople() { return maxJoinPeople; }
            public void setMaxJoinPeople(int maxJoinPeople) { this.maxJoinPeople = maxJoinPeople; }
            public int getRemaineWishingNo() { return remaineWishingNo; }
            public void setRemaineWishingNo(int remaineWishingNo) { this.remaineWishingNo = remaineWishingNo; }
        }
    }
}
