/*
 * Mirrors a reply that lists draws: the root holds a list of DataBean entries, and each entry
 * pairs image fields with a nested ActivityBean of ids, names and counts. Every class has an
 * implicit no-argument constructor and getter/setter pairs, the shape bean-style JSON mappers fill
 * by property name.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * All running draws on the home page.
 */
public class AllShopInfo {
    /**
     * data stays null until it is set, so check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private String urlPrefix;
        private String introduceImg1;
        private ActivityBean activity;

        public String getUrlPrefix() { return urlPrefix; }
        public void setUrlPrefix(String urlPrefix) { this.urlPrefix = urlPrefix; }
        public String getIntroduceImg1() { return introduceImg1; }
        public void setIntroduceImg1(String introduceImg1) { this.introduceImg1 = introduceImg1; }
        public ActivityBean getActivity() { return activity; }
        public void setActivity(ActivityBean activity) { this.activity = activity; }

        public static class ActivityBean {
            private int id;
            private int commodityId;
            private String commodityName;
            /**
             * maxJoinPeople and remaineWishingNo are ints, so a value the reply leaves out stays
             * at 0, never null. A draw with no counts looks the same as one with zero.
             */
            private int maxJoinPeople;
            private int remaineWishingNo;

            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public int getCommodityId() { return commodityId; }
            public void setCommodityId(int commodityId) { this.commodityId = commodityId; }
            public String getCommodityName() { return commodityName; }
            public void setCommodityName(String commodityName) { this.commodityName = commodityName; }
            public int getMaxJoinPeople() { return maxJoinPeople; }
            public void setMaxJoinPeople(int maxJoinPeople) { this.maxJoinPeople = maxJoinPeople; }
            public int getRemaineWishingNo() { return remaineWishingNo; }
            public void setRemaineWishingNo(int remaineWishingNo) { this.remaineWishingNo = remaineWishingNo; }
        }
    }
}
