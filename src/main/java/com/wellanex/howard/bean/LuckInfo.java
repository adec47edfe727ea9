/*
 * Wraps a reply with a status code, a message and a list of LuckBean rows. Each row describes one
 * draw entry: the commodity, the user's buy numbers, its state and counts, the winner, and
 * exchange or share-order data. LuckBean is Serializable, so a single row can be passed on by Java
 * serialization, but LuckInfo itself is not. toString renders the whole object as JSON text.
 */
package com.wellanex.howard.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

/**
 * The user's draws or wins; status 0 running, 1-2 drawn, 3 refunding, 4 refunded.
 */
public class LuckInfo {
    private int code;
    private String msg;
    /**
     * returnInfo is null until set, and an empty list means the reply held no rows.
     */
    private List<LuckBean> returnInfo;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<LuckBean> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<LuckBean> returnInfo) { this.returnInfo = returnInfo; }

    @Override
    public String toString() {
        // fastjson builds the text from the getters, so every property that has a getter,
        // including each nested row's fields, appears in the output.
        return JSON.toJSONString(this);
    }

    /**
     * Every field type here is a String or an int, so serializing a row cannot fail on a field
     * type as things stand.
     */
    public static class LuckBean implements Serializable {
        private int activityId;
        private int commodityId;
        private String img;
        private String commodityName;
        private String showName;
        private String buyNumber;
        /**
         * status is an int, so a row missing it reads as 0, the value the class comment gives for
         * running.
         */
        private int status;
        /**
         * commodityPrice is an int while redPacket is text. Parse redPacket before combining the
         * two amounts.
         */
        private int commodityPrice;
        /**
         * remaineWishingNo defaults to 0 when absent, the same as a draw with none left.
         */
        private int remaineWishingNo;
        private String finishTime;
        private String winUserImg;
        private String winUserName;
        private String redPacket;
        private String exchangeDesc;
        /**
         * exchangeId and shareOrderId are ints, so an absent id reads as 0 and cannot be told
         * apart from a real id of 0.
         */
        private int exchangeId;
        private String shareOrderDesc;
        private int shareOrderId;

        public int getActivityId() { return activityId; }
        public void setActivityId(int activityId) { this.activityId = activityId; }
        public int getCommodityId() { return commodityId; }
        public void setCommodityId(int commodityId) { this.commodityId = commodityId; }
        public String getImg() { return img; }
        public void setImg(String img) { this.img = img; }
        public String getCommodityName() { return commodityName; }
        public void setCommodityName(String commodityName) { this.commodityName = commodityName; }
        public String getShowName() { return showName; }
        public void setShowName(String showName) { this.showName = showName; }
        public String getBuyNumber() { return buyNumber; }
        public void setBuyNumber(String buyNumber) { this.buyNumber = buyNumber; }
        public int getStatus() { return status; }
        public void setStatus(int status) { this.status = status; }
        public int getCommodityPrice() { return commodityPrice; }
        public void setCommodityPrice(int commodityPrice) { this.commodityPrice = commodityPrice; }
        public int getRemaineWishingNo() { return remaineWishingNo; }
        public void setRemaineWishingNo(int remaineWishingNo) { this.remaineWishingNo = remaineWishingNo; }
        public String getFinishTime() { return finishTime; }
        public void setFinishTime(String finishTime) { this.finishTime = finishTime; }
        public String getWinUserImg() { return winUserImg; }
        public void setWinUserImg(String winUserImg) { this.winUserImg = winUserImg; }
        public String getWinUserName() { return winUserName; }
        public void setWinUserName(String winUserName) { this.winUserName = winUserName; }
        public String getRedPacket() { return redPacket; }
        public void setRedPacket(String redPacket) { this.redPacket = redPacket; }
        public String getExchangeDesc() { return exchangeDesc; }
        public void setExchangeDesc(String exchangeDesc) { this.exchangeDesc = exchangeDesc; }
        public int getExchangeId() { return exchangeId; }
        public void setExchangeId(int exchangeId) { this.exchangeId = exchangeId; }
        public String getShareOrderDesc() { return shareOrderDesc; }
        public void setShareOrderDesc(String shareOrderDesc) { this.shareOrderDesc = shareOrderDesc; }
        public int getShareOrderId() { return shareOrderId; }
        public void setShareOrderId(int shareOrderId) { this.shareOrderId = shareOrderId; }
    }
}
