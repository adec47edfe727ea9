/*
 * Carries a reply code, a message and a list of ReturnInfoBean entries describing a release:
 * homeFlag, version code, name, size, description, versionForce and download URL. Both levels
 * implement Serializable so the reply can be stored or passed whole, and each entry prints itself
 * as JSON.
 */
package com.wellanex.howard.update.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

/**
 * The version reply; kept under UPDATE_KEY. homeFlag "Y" opens the full app.
 */
public class UpdateInfo implements Serializable {
    private int code;
    private String msg;
    private List<ReturnInfoBean> returnInfo;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<ReturnInfoBean> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<ReturnInfoBean> returnInfo) { this.returnInfo = returnInfo; }

    public static class ReturnInfoBean implements Serializable {
        private String homeFlag;
        /**
         * versionCode, versionName and versionSize are text as supplied; comparing versionCode
         * with Android's int version code needs it parsed first, for example "12" to 12.
         */
        private String versionCode;
        private String versionName;
        private String versionSize;
        private String versionDesc;
        private int versionForce;
        private String versionUrl;

        public String getHomeFlag() { return homeFlag; }
        public void setHomeFlag(String homeFlag) { this.homeFlag = homeFlag; }
        public String getVersionCode() { return versionCode; }
        public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
        public String getVersionName() { return versionName; }
        public void setVersionName(String versionName) { this.versionName = versionName; }
        public String getVersionSize() { return versionSize; }
        public void setVersionSize(String versionSize) { this.versionSize = versionSize; }
        public String getVersionDesc() { return versionDesc; }
        public void setVersionDesc(String versionDesc) { this.versionDesc = versionDesc; }
        public int getVersionForce() { return versionForce; }
        public void setVersionForce(int versionForce) { this.versionForce = versionForce; }
        public String getVersionUrl() { return versionUrl; }
        public void setVersionUrl(String versionUrl) { this.versionUrl = versionUrl; }

        /**
         * Serializes through fastjson's getters, so every property appears in the output,
         * versionUrl and versionForce included; null fields are left out under fastjson's
         * defaults.
         */
        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }
}
