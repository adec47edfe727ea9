/*
 * Describes a reply made of a status code, a message, and a list of ReturnMsgBean entries. Each
 * entry holds an image, a title, a description, a login requirement, a log title, a type and a
 * target address. findFlag and findType are ints, so a value the reply omits stays at 0.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * The discover list; findFlag 1 needs login, findType 0 web, 1 sign-in, 2 FAQ.
 */
public class FindInfo {
    private int code;
    private String msg;
    private List<ReturnMsgBean> returnMsg;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<ReturnMsgBean> getReturnMsg() { return returnMsg; }
    public void setReturnMsg(List<ReturnMsgBean> returnMsg) { this.returnMsg = returnMsg; }

    public static class ReturnMsgBean {
        private String findImg;
        private String findTitle;
        private String findDesc;
        /**
         * Since the default is 0, an entry missing findFlag reads as 0 rather than 1.
         */
        private int findFlag;
        private String logTitle;
        /**
         * A missing findType also reads as 0, which is the same value as a web entry.
         */
        private int findType;
        private String findUrl;

        public String getFindImg() { return findImg; }
        public void setFindImg(String findImg) { this.findImg = findImg; }
        public String getFindTitle() { return findTitle; }
        public void setFindTitle(String findTitle) { this.findTitle = findTitle; }
        public String getFindDesc() { return findDesc; }
        public void setFindDesc(String findDesc) { this.findDesc = findDesc; }
        public int getFindFlag() { return findFlag; }
        public void setFindFlag(int findFlag) { this.findFlag = findFlag; }
        public String getLogTitle() { return logTitle; }
        public void setLogTitle(String logTitle) { this.logTitle = logTitle; }
        public int getFindType() { return findType; }
        public void setFindType(int findType) { this.findType = findType; }
        public String getFindUrl() { return findUrl; }
        public void setFindUrl(String findUrl) { this.findUrl = findUrl; }
    }
}
