/*
 * Holds a reply code, a message and a list of ReturnInfoBean records, each with a status code,
 * affirmFlag and affirmDate, express firm and number, creation date and an issue description. The
 * outer and inner classes both implement Serializable, so the whole reply can go into an Intent or
 * Bundle as one extra.
 */
package com.wellanex.howard.bean.templet;

import java.io.Serializable;
import java.util.List;

/**
 * The state of a device return or exchange request.
 */
public class DeviceReturnInfo implements Serializable {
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
        /**
         * status is an int code while affirmFlag is text, so they are compared differently: == for
         * status and equals for affirmFlag.
         */
        private int status;
        private String affirmFlag;
        private String expressFirm;
        /**
         * Dates are held as the supplied text; no parsing or time zone is applied here.
         */
        private String createDate;
        private String expressNo;
        private String affirmDate;
        private String issueDesc;

        public int getStatus() { return status; }
        public void setStatus(int status) { this.status = status; }
        public String getAffirmFlag() { return affirmFlag; }
        public void setAffirmFlag(String affirmFlag) { this.affirmFlag = affirmFlag; }
        public String getExpressFirm() { return expressFirm; }
        public void setExpressFirm(String expressFirm) { this.expressFirm = expressFirm; }
        public String getCreateDate() { return createDate; }
        public void setCreateDate(String createDate) { this.createDate = createDate; }
        public String getExpressNo() { return expressNo; }
        public void setExpressNo(String expressNo) { this.expressNo = expressNo; }
        public String getAffirmDate() { return affirmDate; }
        public void setAffirmDate(String affirmDate) { this.affirmDate = affirmDate; }
        public String getIssueDesc() { return issueDesc; }
        public void setIssueDesc(String issueDesc) { this.issueDesc = issueDesc; }
    }
}
