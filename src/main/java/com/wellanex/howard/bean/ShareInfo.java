/*
 * Maps the invite response: code and msg beside a list of ReturnInfoBean. Each entry holds a share
 * title and text, a QR code address, two share links, the share code and a reward sum. Unlike
 * PersonalInfo, neither class is Serializable, so they cannot go through Java serialization as
 * they are.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * The user's invite: share texts, QR code, links, share code and reward.
 */
public class ShareInfo {
    private int code;
    private String msg;
    /**
     * Null if the response has no list, and it can also be empty, so get(0) needs both checks
     * first.
     */
    private List<ReturnInfoBean> returnInfo;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<ReturnInfoBean> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<ReturnInfoBean> returnInfo) { this.returnInfo = returnInfo; }

    public static class ReturnInfoBean {
        private String shareTitle;
        private String shareDesc;
        private String qrCodeUrl;
        /**
         * shareHref and shareWxHref are separate values; one being set says nothing about the
         * other.
         */
        private String shareHref;
        private String shareWxHref;
        private String shareCode;
        /**
         * A String, not a number. Any arithmetic on it needs parsing, which fails on null or
         * non-numeric text.
         */
        private String redPacketSum;

        public String getShareTitle() { return shareTitle; }
        public void setShareTitle(String shareTitle) { this.shareTitle = shareTitle; }
        public String getShareDesc() { return shareDesc; }
        public void setShareDesc(String shareDesc) { this.shareDesc = shareDesc; }
        public String getQrCodeUrl() { return qrCodeUrl; }
        public void setQrCodeUrl(String qrCodeUrl) { this.qrCodeUrl = qrCodeUrl; }
        public String getShareHref() { return shareHref; }
        public void setShareHref(String shareHref) { this.shareHref = shareHref; }
        public String getShareWxHref() { return shareWxHref; }
        public void setShareWxHref(String shareWxHref) { this.shareWxHref = shareWxHref; }
        public String getShareCode() { return shareCode; }
        public void setShareCode(String shareCode) { this.shareCode = shareCode; }
        public String getRedPacketSum() { return redPacketSum; }
        public void setRedPacketSum(String redPacketSum) { this.redPacketSum = redPacketSum; }
    }
}
