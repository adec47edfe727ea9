/*
 * Wraps a list of DataBean records, each naming a commodity and the user who won it, with image
 * addresses and display names. The outer object prints itself as JSON, so a whole reply can be
 * logged in one call.
 */
package com.wellanex.howard.bean.flow;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * The latest drawn results.
 */
public class WinnerInfo {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    public static class DataBean {
        private int id;
        private int commodityId;
        private String img;
        private String commodityName;
        private String showName;
        /**
         * commodityPrice and wishingNo are kept as the supplied text, not as numbers, so any
         * formatting or arithmetic is left to whoever reads them.
         */
        private String commodityPrice;
        private String wishingNo;
        private String winUserImg;
        private String winUserName;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public int getCommodityId() { return commodityId; }
        public void setCommodityId(int commodityId) { this.commodityId = commodityId; }
        public String getImg() { return img; }
        public void setImg(String img) { this.img = img; }
        public String getCommodityName() { return commodityName; }
        public void setCommodityName(String commodityName) { this.commodityName = commodityName; }
        public String getShowName() { return showName; }
        public void setShowName(String showName) { this.showName = showName; }
        public String getCommodityPrice() { return commodityPrice; }
        public void setCommodityPrice(String commodityPrice) { this.commodityPrice = commodityPrice; }
        public String getWishingNo() { return wishingNo; }
        public void setWishingNo(String wishingNo) { this.wishingNo = wishingNo; }
        public String getWinUserImg() { return winUserImg; }
        public void setWinUserImg(String winUserImg) { this.winUserImg = winUserImg; }
        public String getWinUserName() { return winUserName; }
        public void setWinUserName(String winUserName) { this.winUserName = winUserName; }
    }
}
