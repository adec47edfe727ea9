/*
 * Holds a reply made of a status code, a message, and orders grouped as a list of lists, where
 * each inner list is one group of ReturnInfoBean rows. Every order field, including dates and
 * sums, is kept as the string received.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * The user's device and card orders.
 */
public class DeviceOrderInfo {
    private int code;
    private String msg;
    /**
     * A flat count must add up the inner sizes: groups of 2 and 3 rows give 5 orders. Either level
     * may be null or empty.
     */
    private List<List<ReturnInfoBean>> returnInfo;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<List<ReturnInfoBean>> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<List<ReturnInfoBean>> returnInfo) { this.returnInfo = returnInfo; }

    public static class ReturnInfoBean {
        private String createDate;
        private String waybillNo;
        private String specName;
        private String remark;
        /**
         * orderSum is text, so parse it before adding or comparing amounts.
         */
        private String orderSum;
        private String portraitUrl;

        public String getCreateDate() { return createDate; }
        public void setCreateDate(String createDate) { this.createDate = createDate; }
        public String getWaybillNo() { return waybillNo; }
        public void setWaybillNo(String waybillNo) { this.waybillNo = waybillNo; }
        public String getSpecName() { return specName; }
        public void setSpecName(String specName) { this.specName = specName; }
        public String getRemark() { return remark; }
        public void setRemark(String remark) { this.remark = remark; }
        public String getOrderSum() { return orderSum; }
        public void setOrderSum(String orderSum) { this.orderSum = orderSum; }
        public String getPortraitUrl() { return portraitUrl; }
        public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }
    }
}
