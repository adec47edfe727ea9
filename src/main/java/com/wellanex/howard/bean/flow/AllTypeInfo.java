/*
 * Holds the draws of one category as DataBean entries that extend AllTypeParent, each with an
 * image prefix, a share image, a description and a nested ActivityBean. The layout is close to
 * WillOpenInfo, but the classes are separate, so data parsed into one cannot be passed where the
 * other is expected except through AllTypeParent.
 */
package com.wellanex.howard.bean.flow;

import com.wellanex.howard.bean.AllTypeParent;

import java.util.List;

/**
 * The draws of one category.
 */
public class AllTypeInfo {
    /**
     * Null until setData runs, so check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean extends AllTypeParent {
        private String urlPrefix;
        private String shareImg;
        private String describes;
        /**
         * Null when the activity is absent, so getActivity().getId() needs a guard.
         */
        private ActivityBean activity;

        public String getUrlPrefix() { return urlPrefix; }
        public void setUrlPrefix(String urlPrefix) { this.urlPrefix = urlPrefix; }
        public String getShareImg() { return shareImg; }
        public void setShareImg(String shareImg) { this.shareImg = shareImg; }
        public String getDescribes() { return describes; }
        public void setDescribes(String describes) { this.describes = describes; }
        public ActivityBean getActivity() { return activity; }
        public void setActivity(ActivityBean activity) { this.activity = activity; }

        /**
         * Has no commodityName, unlike WillOpenInfo's ActivityBean. Its ids and counts are ints,
         * so missing values read as 0 and cannot be told apart from a real zero.
         */
        public static class ActivityBean {
            private int id;
            private int commodityId;
            private String showName;
            private int maxJoinPeople;
            private int remaineWishingNo;

            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public int getCommodityId() { return commodityId; }
            public void setCommodityId(int commodityId) { this.commodityId = commodityId; }
            public String getShowName() { return showName; }
            public void setShowName(String showName) { this.showName = showName; }
            public int getMaxJoinPeople() { return maxJoinPeople; }
            public void setMaxJoinPeople(int maxJoinPeople) { this.maxJoinPeople = maxJoinPeople; }
            public int getRemaineWishingNo() { return remaineWishingNo; }
            public void setRemaineWishingNo(int remaineWishingNo) { this.remaineWishingNo = remaineWishingNo; }
        }
    }
}
