/*
 * Carries the data of one recharge screen. It holds a list of ReturnMsgBean price options and a
 * list of LotteryListBean entries. It also holds strings for a red packet amount and for an ad
 * picture with its size and button label. Both nested beans keep a mutable selected flag beside
 * their data, so a screen can record the current choice on the same objects it shows.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * Recharge amounts, coupons, usable red packet and the ad of the recharge screen.
 */
public class DepositInfo {
    private List<ReturnMsgBean> returnMsg;
    private List<LotteryListBean> lotteryList;
    /**
     * usableRedPacket is text, so any arithmetic needs parsing first, and parsing fails on null or
     * non-numeric text.
     */
    private String usableRedPacket;
    private String pictureUrl;
    /**
     * Width and height are strings too. Scaling the picture means parsing both: "750" and "300"
     * give a width-to-height ratio of 2.5.
     */
    private String pictureWidth;
    private String pictureHeight;
    private String buttonName;

    public List<ReturnMsgBean> getReturnMsg() { return returnMsg; }
    public void setReturnMsg(List<ReturnMsgBean> returnMsg) { this.returnMsg = returnMsg; }
    public List<LotteryListBean> getLotteryList() { return lotteryList; }
    public void setLotteryList(List<LotteryListBean> lotteryList) { this.lotteryList = lotteryList; }
    public String getUsableRedPacket() { return usableRedPacket; }
    public void setUsableRedPacket(String usableRedPacket) { this.usableRedPacket = usableRedPacket; }
    public String getPictureUrl() { return pictureUrl; }
    public void setPictureUrl(String pictureUrl) { this.pictureUrl = pictureUrl; }
    public String getPictureWidth() { return pictureWidth; }
    public void setPictureWidth(String pictureWidth) { this.pictureWidth = pictureWidth; }
    public String getPictureHeight() { return pictureHeight; }
    public void setPictureHeight(String pictureHeight) { this.pictureHeight = pictureHeight; }
    public String getButtonName() { return buttonName; }
    public void setButtonName(String buttonName) { this.buttonName = buttonName; }

    public static class ReturnMsgBean {
        private String priceId;
        private String specName;
        private String specDesc;
        /**
         * specPrice is an int while discountPrice is a string, so the two cannot be compared until
         * discountPrice is converted.
         */
        private int specPrice;
        private String discountPrice;
        /**
         * selected starts false. Nothing here keeps just one option selected, so a single-choice
         * list must clear the other entries itself.
         */
        private boolean selected;

        public String getPriceId() { return priceId; }
        public void setPriceId(String priceId) { this.priceId = priceId; }
        public String getSpecName() { return specName; }
        public void setSpecName(String specName) { this.specName = specName; }
        public String getSpecDesc() { return specDesc; }
        public void setSpecDesc(String specDesc) { this.specDesc = specDesc; }
        public int getSpecPrice() { return specPrice; }
        public void setSpecPrice(int specPrice) { this.specPrice = specPrice; }
        public String getDiscountPrice() { return discountPrice; }
        public void setDiscountPrice(String discountPrice) { this.discountPrice = discountPrice; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }

    public static class LotteryListBean {
        private int lotteryId;
        private String productName;
        /**
         * As with price options, selected defaults to false and stays independent across entries
         * until a caller clears the others.
         */
        private boolean selected;

        public int getLotteryId() { return lotteryId; }
        public void setLotteryId(int lotteryId) { this.lotteryId = lotteryId; }
        public String getProductName() { return productName; }
        public void setProductName(String productName) { this.productName = productName; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }
}
