/*
 * Carries a reply code, a message and a list of ReturnInfoBean entries with the wallet, remaining
 * and total flow, unread message count and mifiId. Only unMsgCount is numeric; the rest are text.
 */
package com.wellanex.howard.bean.home;

import java.util.List;

/**
 * The home header of a logged-in user: wallet, flow and unread messages.
 */
public class UserBean {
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
        private String wallet;
        /**
         * flowLeft and flowTotal are text, so a share such as 300 of 1000 needs both parsed before
         * dividing to give 30 percent.
         */
        private String flowLeft;
        private String flowTotal;
        /**
         * Reads 0 when unset, the same as having no unread messages.
         */
        private int unMsgCount;
        private String mifiId;

        public String getWallet() { return wallet; }
        public void setWallet(String wallet) { this.wallet = wallet; }
        public String getFlowLeft() { return flowLeft; }
        public void setFlowLeft(String flowLeft) { this.flowLeft = flowLeft; }
        public String getFlowTotal() { return flowTotal; }
        public void setFlowTotal(String flowTotal) { this.flowTotal = flowTotal; }
        public int getUnMsgCount() { return unMsgCount; }
        public void setUnMsgCount(int unMsgCount) { this.unMsgCount = unMsgCount; }
        public String getMifiId() { return mifiId; }
        public void setMifiId(String mifiId) { this.mifiId = mifiId; }
    }
}
