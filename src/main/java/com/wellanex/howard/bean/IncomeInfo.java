/*
 * Wraps a reply made of a status code, a message and a list of ReturnInfoBean. Each ReturnInfoBean
 * carries red packet and gold balances with their totals, plus a redpacketList of IncomeBean rows
 * holding date, phone, description and amount. Every amount is a string, so sums and comparisons
 * need parsing first.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * The user's earnings: red packet and gold totals plus one page of income rows.
 */
public class IncomeInfo {
    private int code;
    private String msg;
    /**
     * returnInfo is null until set. Reading an element with get(0) on an empty list throws
     * IndexOutOfBoundsException, so check the size first.
     */
    private List<ReturnInfoBean> returnInfo;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<ReturnInfoBean> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<ReturnInfoBean> returnInfo) { this.returnInfo = returnInfo; }

    public static class ReturnInfoBean {
        private String redPacket;
        /**
         * dealSumS and dealSumDay sit beside redPacket, and goldSum and goldSumDay mirror them on
         * the gold side.
         */
        private String dealSumS;
        private String dealSumDay;
        private String gold;
        private String goldSum;
        private String goldSumDay;
        /**
         * Each reply brings its own list, and setRedpacketList replaces the reference. Showing
         * several pages means appending the rows into a list the caller keeps.
         */
        private List<IncomeBean> redpacketList;

        public String getRedPacket() { return redPacket; }
        public void setRedPacket(String redPacket) { this.redPacket = redPacket; }
        public String getDealSumS() { return dealSumS; }
        public void setDealSumS(String dealSumS) { this.dealSumS = dealSumS; }
        public String getDealSumDay() { return dealSumDay; }
        public void setDealSumDay(String dealSumDay) { this.dealSumDay = dealSumDay; }
        public String getGold() { return gold; }
        public void setGold(String gold) { this.gold = gold; }
        public String getGoldSum() { return goldSum; }
        public void setGoldSum(String goldSum) { this.goldSum = goldSum; }
        public String getGoldSumDay() { return goldSumDay; }
        public void setGoldSumDay(String goldSumDay) { this.goldSumDay = goldSumDay; }
        public List<IncomeBean> getRedpacketList() { return redpacketList; }
        public void setRedpacketList(List<IncomeBean> redpacketList) { this.redpacketList = redpacketList; }

        public static class IncomeBean {
            private String createDate;
            private String userPhones;
            private String dealDesc;
            /**
             * dealSum is text, so parse it before totalling rows.
             */
            private String dealSum;

            public String getCreateDate() { return createDate; }
            public void setCreateDate(String createDate) { this.createDate = createDate; }
            public String getUserPhones() { return userPhones; }
            public void setUserPhones(String userPhones) { this.userPhones = userPhones; }
            public String getDealDesc() { return dealDesc; }
            public void setDealDesc(String dealDesc) { this.dealDesc = dealDesc; }
            public String getDealSum() { return dealSum; }
            public void setDealSum(String dealSum) { this.dealSum = dealSum; }
        }
    }
}
