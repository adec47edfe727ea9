/*
 * Carries a reply code, a message and a list of ReturnMsgBean banners. Each banner has an image, a
 * title, a link and the adFlag and adType codes, plus activityId and commodityId for the item it
 * points to.
 */
package com.wellanex.howard.bean.home;

import java.util.List;

/**
 * Home banners; adFlag 1 needs login, adType picks the target.
 */
public class HomeAdInfo {
    private int code;
    private String msg;
    /**
     * Stays null until setReturnMsg is called, so a reply built without banners gives null rather
     * than an empty list.
     */
    private List<ReturnMsgBean> returnMsg;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<ReturnMsgBean> getReturnMsg() { return returnMsg; }
    public void setReturnMsg(List<ReturnMsgBean> returnMsg) { this.returnMsg = returnMsg; }

    public static class ReturnMsgBean {
        private String adUrl;
        private String adTitle;
        private int adFlag;
        private int adType;
        private String adHref;
        /**
         * Both ids are plain ints, so a banner that never had one set reads 0 rather than null,
         * and a caller can't tell a missing id from an id of 0.
         */
        private int activityId;
        private int commodityId;

        public String getAdUrl() { return adUrl; }
        public void setAdUrl(String adUrl) { this.adUrl = adUrl; }
        public String getAdTitle() { return adTitle; }
        public void setAdTitle(String adTitle) { this.adTitle = adTitle; }
        public int getAdFlag() { return adFlag; }
        public void setAdFlag(int adFlag) { this.adFlag = adFlag; }
        public int getAdType() { return adType; }
        public void setAdType(int adType) { this.adType = adType; }
        public String getAdHref() { return adHref; }
        public void setAdHref(String adHref) { this.adHref = adHref; }
        public int getActivityId() { return activityId; }
        public void setActivityId(int activityId) { this.activityId = activityId; }
        public int getCommodityId() { return commodityId; }
        public void setCommodityId(int commodityId) { this.commodityId = commodityId; }
    }
}
