/*
 * Models a profile response: code and msg beside a list of ReturnInfoBean entries, each holding
 * identity, balances, counters and bank card details. The outer and nested classes both implement
 * Serializable, so the whole object graph can go through Java serialization. All members are plain
 * getter and setter pairs, filled by whatever maps the response.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's profile, balances and bank card; kept under PERSONAL_KEY.
 */
public class PersonalInfo implements Serializable {
    private int code;
    private String msg;
    /**
     * Java serialization walks into this list, which is why ReturnInfoBean must also be
     * Serializable; a non-serializable element would raise NotSerializableException when the outer
     * object is written. Null if never set.
     */
    private List<ReturnInfoBean> returnInfo;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<ReturnInfoBean> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<ReturnInfoBean> returnInfo) { this.returnInfo = returnInfo; }

    /**
     * Neither class declares a serialVersionUID, so the runtime computes one from the class shape.
     * Adding or renaming a field changes it and makes copies written before fail to read with
     * InvalidClassException.
     */
    public static class ReturnInfoBean implements Serializable {
        private String userPhone;
        private String userName;
        private String portraitUrl;
        /**
         * wallet and redPacket are doubles that default to 0.0 when never set, while gold is a
         * String and stays null when absent, so the three need different handling when shown.
         */
        private double wallet;
        private double redPacket;
        private String gold;
        private int integral;
        private String agent;
        /**
         * An int, so an absent value reads as 0, the same as having no unread messages.
         */
        private int unMsgCount;
        private String lotteryFlag;
        /**
         * cardId through idNumber stay null until set; none of them is checked here.
         */
        private String cardId;
        private String cardholder;
        private String depositBank;
        private String bankCard;
        private String compellation;
        private String idNumber;

        public String getUserPhone() { return userPhone; }
        public void setUserPhone(String userPhone) { this.userPhone = userPhone; }
        public String getUserName() { return userName; }
        public void setUserName(String userName) { this.userName = userName; }
        public String getPortraitUrl() { return portraitUrl; }
        public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }
        public double getWallet() { return wallet; }
        public void setWallet(double wallet) { this.wallet = wallet; }
        public double getRedPacket() { return redPacket; }
        public void setRedPacket(double redPacket) { this.redPacket = redPacket; }
        public String getGold() { return gold; }
        public void setGold(String gold) { this.gold = gold; }
        public int getIntegral() { return integral; }
        public void setIntegral(int integral) { this.integral = integral; }
        public String getAgent() { return agent; }
        public void setAgent(String agent) { this.agent = agent; }
        public int getUnMsgCount() { return unMsgCount; }
        public void setUnMsgCount(int unMsgCount) { this.unMsgCount = unMsgCount; }
        public String getLotteryFlag() { return lotteryFlag; }
        public void setLotteryFlag(String lotteryFlag) { this.lotteryFlag = lotteryFlag; }
        public String getCardId() { return cardId; }
        public void setCardId(String cardId) { this.cardId = cardId; }
        public String getCardholder() { return cardholder; }
        public void setCardholder(String cardholder) { this.cardholder = cardholder; }
        public String getDepositBank() { return depositBank; }
        public void setDepositBank(String depositBank) { this.depositBank = depositBank; }
        public String getBankCard() { return bankCard; }
        public void setBankCard(String bankCard) { this.bankCard = bankCard; }
        public String getCompellation() { return compellation; }
        public void setCompellation(String compellation) { this.compellation = compellation; }
        public String getIdNumber() { return idNumber; }
        public void setIdNumber(String idNumber) { this.idNumber = idNumber; }
    }
}
