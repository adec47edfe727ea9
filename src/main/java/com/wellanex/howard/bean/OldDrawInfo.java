/*
 * Carries a parsed list of past draws, each a DataBean with its winning user nested as a UserBean.
 * DataBean extends ParentBean, so past draws can share one list with the other row kinds of the
 * draw detail screen and be told apart by their type.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * Past draws of a commodity with their winners.
 */
public class OldDrawInfo {
    /**
     * Stays null until setData runs, so iterate only after a null check.
     */
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    /**
     * Inherits type from ParentBean but never sets it; whoever puts these rows into a mixed list
     * must call setType, or the row keeps the int default 0.
     */
    public static class DataBean extends ParentBean {
        /**
         * Null when the winner's data is absent, so getUser().getImg() needs a guard.
         */
        private UserBean user;
        private String showName;
        private String winBuyNumber;
        private String wishingNo;
        private String updateTime;

        public UserBean getUser() { return user; }
        public void setUser(UserBean user) { this.user = user; }
        public String getShowName() { return showName; }
        public void setShowName(String showName) { this.showName = showName; }
        public String getWinBuyNumber() { return winBuyNumber; }
        public void setWinBuyNumber(String winBuyNumber) { this.winBuyNumber = winBuyNumber; }
        public String getWishingNo() { return wishingNo; }
        public void setWishingNo(String wishingNo) { this.wishingNo = wishingNo; }
        public String getUpdateTime() { return updateTime; }
        public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }

        public static class UserBean {
            private String img;
            private String niceName;

            public String getImg() { return img; }
            public void setImg(String img) { this.img = img; }
            public String getNiceName() { return niceName; }
            public void setNiceName(String niceName) { this.niceName = niceName; }
        }
    }
}
