/*
 * Maps the user's flow status: code and msg beside a list of ReturnInfoBean. Each entry holds
 * remaining and total flow, a plan name and dates, bought add-ons as BuyFlowListBean, and one
 * SpecListBean.
 */
package com.wellanex.howard.bean.flow;

import java.util.List;

/**
 * The user's flow: plan, left and total MB, bought add-ons and the add-on on offer.
 */
public class FlowInfo {
    private int code;
    private String msg;
    private List<ReturnInfoBean> returnInfo;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<ReturnInfoBean> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<ReturnInfoBean> returnInfo) { this.returnInfo = returnInfo; }

    public static class ReturnInfoBean {
        /**
         * Both flowLeft and flowTotal are ints, so a ratio in int arithmetic truncates: 300 / 1024
         * gives 0, while 300 * 100 / 1024 gives a percent of 29.
         */
        private int flowLeft;
        private int flowTotal;
        /**
         * Text, unlike flowLeft and flowTotal, so it cannot be used in arithmetic without parsing.
         */
        private String flowAlready;
        private String specName;
        private String startDate;
        private String endDate;
        /**
         * Null when absent, so size checks need a null guard first.
         */
        private List<BuyFlowListBean> buyFlowList;
        /**
         * Despite the name this is one object, not a list, and it is null when absent.
         */
        private SpecListBean specList;

        public int getFlowLeft() { return flowLeft; }
        public void setFlowLeft(int flowLeft) { this.flowLeft = flowLeft; }
        public int getFlowTotal() { return flowTotal; }
        public void setFlowTotal(int flowTotal) { this.flowTotal = flowTotal; }
        public String getFlowAlready() { return flowAlready; }
        public void setFlowAlready(String flowAlready) { this.flowAlready = flowAlready; }
        public String getSpecName() { return specName; }
        public void setSpecName(String specName) { this.specName = specName; }
        public String getStartDate() { return startDate; }
        public void setStartDate(String startDate) { this.startDate = startDate; }
        public String getEndDate() { return endDate; }
        public void setEndDate(String endDate) { this.endDate = endDate; }
        public List<BuyFlowListBean> getBuyFlowList() { return buyFlowList; }
        public void setBuyFlowList(List<BuyFlowListBean> buyFlowList) { this.buyFlowList = buyFlowList; }
        public SpecListBean getSpecList() { return specList; }
        public void setSpecList(SpecListBean specList) { this.specList = specList; }
    }
}
