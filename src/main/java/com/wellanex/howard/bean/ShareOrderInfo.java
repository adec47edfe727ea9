/*
 * Maps a list of winners' share orders. Each ReturnInfoBean carries the poster's name and avatar,
 * a date, the draw and commodity names, a text and a sorList of images. ReturnInfoBean extends
 * ParentBean, so a share order can also be a row in the mixed draw detail list.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * Share orders posted by winners.
 */
public class ShareOrderInfo {
    private int code;
    private String msg;
    private List<ReturnInfoBean> returnInfo;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<ReturnInfoBean> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<ReturnInfoBean> returnInfo) { this.returnInfo = returnInfo; }

    /**
     * The inherited type is filled only if the parsed data carries it. Rows placed in the mixed
     * list need setType, or they read 0.
     */
    public static class ReturnInfoBean extends ParentBean {
        private String userImg;
        private String niceName;
        private String createDate;
        private String showName;
        private String commodityName;
        private String shareDesc;
        /**
         * One SorListBean per picture. It is null when absent, so the image count is sorList ==
         * null ? 0 : sorList.size().
         */
        private List<SorListBean> sorList;

        public String getUserImg() { return userImg; }
        public void setUserImg(String userImg) { this.userImg = userImg; }
        public String getNiceName() { return niceName; }
        public void setNiceName(String niceName) { this.niceName = niceName; }
        public String getCreateDate() { return createDate; }
        public void setCreateDate(String createDate) { this.createDate = createDate; }
        public String getShowName() { return showName; }
        public void setShowName(String showName) { this.showName = showName; }
        public String getCommodityName() { return commodityName; }
        public void setCommodityName(String commodityName) { this.commodityName = commodityName; }
        public String getShareDesc() { return shareDesc; }
        public void setShareDesc(String shareDesc) { this.shareDesc = shareDesc; }
        public List<SorListBean> getSorList() { return sorList; }
        public void setSorList(List<SorListBean> sorList) { this.sorList = sorList; }

        /**
         * Wraps a single image address, so each picture is its own object rather than a plain
         * String.
         */
        public static class SorListBean {
            private String shareImg;

            public String getShareImg() { return shareImg; }
            public void setShareImg(String shareImg) { this.shareImg = shareImg; }
        }
    }
}
