/*
 * Models one draw's detail reply as a tree. The root's DataBean groups a CommodityBean (image
 * fields plus a nested ActivityBean of counters and state), a WinOrdBean for the winning entry,
 * and a list of ListBean participation rows. UserBean serves both the winner and each participant
 * for avatar and display name. CommodityBean and its ActivityBean implement Serializable; the
 * root, DataBean, WinOrdBean and UserBean do not.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One draw: its commodity and activity, the winner once drawn, and its participants.
 */
public class DrawDetailInfo {
    /**
     * data is null until set, so every read through getData needs a null check first.
     */
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private CommodityBean commodity;
        /**
         * Callers must null-check winOrd, and then its user, before reading the winner's name or
         * image.
         */
        private WinOrdBean winOrd;
        /**
         * list may be null or empty when a reply carries no participants.
         */
        private List<ListBean> list;

        public CommodityBean getCommodity() { return commodity; }
        public void setCommodity(CommodityBean commodity) { this.commodity = commodity; }
        public WinOrdBean getWinOrd() { return winOrd; }
        public void setWinOrd(WinOrdBean winOrd) { this.winOrd = winOrd; }
        public List<ListBean> getList() { return list; }
        public void setList(List<ListBean> list) { this.list = list; }

        /**
         * Because this class and its ActivityBean both implement Serializable, a commodity
         * serializes together with its activity. Adding a field of a type that isn't Serializable
         * would make Java serialization throw NotSerializableException.
         */
        public static class CommodityBean implements Serializable {
            /**
             * The eight image fields are separate strings rather than a list, and any of them is
             * null when the reply omits it.
             */
            private String urlPrefix;
            private String introduceImg1;
            private String introduceImg2;
            private String introduceImg3;
            private String detailImg1;
            private String detailImg2;
            private String detailImg3;
            private String detailImg4;
            private String detailImg5;
            private ActivityBean activity;

            public String getUrlPrefix() { return urlPrefix; }
            public void setUrlPrefix(String urlPrefix) { this.urlPrefix = urlPrefix; }
            public String getIntroduceImg1() { return introduceImg1; }
            public void setIntroduceImg1(String introduceImg1) { this.introduceImg1 = introduceImg1; }
            public String getIntroduceImg2() { return introduceImg2; }
            public void setIntroduceImg2(String introduceImg2) { this.introduceImg2 = introduceImg2; }
            public String getIntroduceImg3() { return introduceImg3; }
            public void setIntroduceImg3(String introduceImg3) { this.introduceImg3 = introduceImg3; }
            public String getDetailImg1() { return detailImg1; }
            public void setDetailImg1(String detailImg1) { this.detailImg1 = detailImg1; }
            public String getDetailImg2() { return detailImg2; }
            public void setDetailImg2(String detailImg2) { this.detailImg2 = detailImg2; }
            public String getDetailImg3() { return detailImg3; }
            public void setDetailImg3(String detailImg3) { this.detailImg3 = detailImg3; }
            public String getDetailImg4() { return detailImg4; }
            public void setDetailImg4(String detailImg4) { this.detailImg4 = detailImg4; }
            public String getDetailImg5() { return detailImg5; }
            public void setDetailImg5(String detailImg5) { this.detailImg5 = detailImg5; }
            public ActivityBean getActivity() { return activity; }
            public void setActivity(ActivityBean activity) { this.activity = activity; }

            /**
             * This ActivityBean is a different type from the one nested in AllShopInfo. Changing
             * fields in one does not affect the other, and the two cannot be assigned to each
             * other.
             */
            public static class ActivityBean implements Serializable {
                private int id;
                private int commodityId;
                private String commodityName;
                private String showName;
                private String finishTime;
                /**
                 * maxJoinPeople and remaineWishingNo are ints and read as 0 when absent.
                 */
                private int maxJoinPeople;
                private int remaineWishingNo;
                /**
                 * wishingNo is a string even though remaineWishingNo is an int, so convert before
                 * combining the two.
                 */
                private String wishingNo;
                private String updateTime;
                /**
                 * targetState is a string, so compare it with equals, not ==.
                 */
                private String targetState;

                public int getId() { return id; }
                public void setId(int id) { this.id = id; }
                public int getCommodityId() { return commodityId; }
                public void setCommodityId(int commodityId) { this.commodityId = commodityId; }
                public String getCommodityName() { return commodityName; }
                public void setCommodityName(String commodityName) { this.commodityName = commodityName; }
                public String getShowName() { return showName; }
                public void setShowName(String showName) { this.showName = showName; }
                public String getFinishTime() { return finishTime; }
                public void setFinishTime(String finishTime) { this.finishTime = finishTime; }
                public int getMaxJoinPeople() { return maxJoinPeople; }
                public void setMaxJoinPeople(int maxJoinPeople) { this.maxJoinPeople = maxJoinPeople; }
                public int getRemaineWishingNo() { return remaineWishingNo; }
                public void setRemaineWishingNo(int remaineWishingNo) { this.remaineWishingNo = remaineWishingNo; }
                public String getWishingNo() { return wishingNo; }
                public void setWishingNo(String wishingNo) { this.wishingNo = wishingNo; }
                public String getUpdateTime() { return updateTime; }
                public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
                public String getTargetState() { return targetState; }
                public void setTargetState(String targetState) { this.targetState = targetState; }
            }
        }

        public static class WinOrdBean {
            private UserBean user;
            /**
             * buyNumber is kept as received text, not a number.
             */
            private String buyNumber;

            public UserBean getUser() { return user; }
            public void setUser(UserBean user) { this.user = user; }
            public String getBuyNumber() { return buyNumber; }
            public void setBuyNumber(String buyNumber) { this.buyNumber = buyNumber; }
        }

        /**
         * Extending ParentBean lets participant rows share one list with other ParentBean
         * subtypes, such as ImgBean in this package.
         */
        public static class ListBean extends ParentBean {
            private UserBean user;
            private String payTime;
            private String buyNumber;

            public UserBean getUser() { return user; }
            public void setUser(UserBean user) { this.user = user; }
            public String getPayTime() { return payTime; }
            public void setPayTime(String payTime) { this.payTime = payTime; }
            public String getBuyNumber() { return buyNumber; }
            public void setBuyNumber(String buyNumber) { this.buyNumber = buyNumber; }
        }

        /**
         * One UserBean type is used by both WinOrdBean and ListBean, so a field added here shows
         * up for winners and participants alike.
         */
        public static class UserBean {
            private String img;
            private String niceName;

            public String getImg() { return img; }
            public void setImg(String img) { this.img = img; }
            public String getNiceName() { return niceName; }
            public void setNiceName(String niceName) { this.niceName = niceName; }
        }
    }
}
