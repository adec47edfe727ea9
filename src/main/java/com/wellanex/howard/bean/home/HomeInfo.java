/*
 * Gathers a reply code and message, the buyCardType text, two carousel lists of AdCarouselBean and
 * a list of AdActivityListBean entries. The class holds both carousels and does no selection, so a
 * caller picks notLoginTurnList or loginTurnList itself from the login state.
 */
package com.wellanex.howard.bean.home;

import java.util.List;

/**
 * The shell home: carousels for logged-out and logged-in users and the activity list.
 */
public class HomeInfo {
    private int code;
    private String msg;
    private String buyCardType;
    /**
     * Each list is null until its setter runs; the getters return the stored list itself, so
     * changes made through them show in this object.
     */
    private List<AdCarouselBean> notLoginTurnList;
    private List<AdCarouselBean> loginTurnList;
    private List<AdActivityListBean> adActivityList;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getBuyCardType() { return buyCardType; }
    public void setBuyCardType(String buyCardType) { this.buyCardType = buyCardType; }
    public List<AdCarouselBean> getNotLoginTurnList() { return notLoginTurnList; }
    public void setNotLoginTurnList(List<AdCarouselBean> notLoginTurnList) { this.notLoginTurnList = notLoginTurnList; }
    public List<AdCarouselBean> getLoginTurnList() { return loginTurnList; }
    public void setLoginTurnList(List<AdCarouselBean> loginTurnList) { this.loginTurnList = loginTurnList; }
    public List<AdActivityListBean> getAdActivityList() { return adActivityList; }
    public void setAdActivityList(List<AdActivityListBean> adActivityList) { this.adActivityList = adActivityList; }

    /**
     * One activity entry with a title, description, image address and link, all held as text.
     */
    public static class AdActivityListBean {
        private String adTitle;
        private String adDesc;
        private String adUrl;
        private String adHref;

        public String getAdTitle() { return adTitle; }
        public void setAdTitle(String adTitle) { this.adTitle = adTitle; }
        public String getAdDesc() { return adDesc; }
        public void setAdDesc(String adDesc) { this.adDesc = adDesc; }
        public String getAdUrl() { return adUrl; }
        public void setAdUrl(String adUrl) { this.adUrl = adUrl; }
        public String getAdHref() { return adHref; }
        public void setAdHref(String adHref) { this.adHref = adHref; }
    }
}
