/*
 * Maps FAQ data as a list of lists: each inner list is a group of ReturnInfoBean entries, each
 * with a title and a text.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * Common questions; open is the row's expanded state on screen.
 */
public class TroubleInfo {
    private int code;
    private String msg;
    /**
     * Two levels deep: getReturnInfo().get(0).get(1) is the second question of the first group,
     * and either level can be null or empty.
     */
    private List<List<ReturnInfoBean>> returnInfo;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<List<ReturnInfoBean>> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<List<ReturnInfoBean>> returnInfo) { this.returnInfo = returnInfo; }

    public static class ReturnInfoBean {
        private String faqTitle;
        private String faqText;
        /**
         * Lives on the data object, so it resets to false whenever new beans are built from a
         * fresh response.
         */
        private boolean open;

        public String getFaqTitle() { return faqTitle; }
        public void setFaqTitle(String faqTitle) { this.faqTitle = faqTitle; }
        public String getFaqText() { return faqText; }
        public void setFaqText(String faqText) { this.faqText = faqText; }
        public boolean isOpen() { return open; }
        public void setOpen(boolean open) { this.open = open; }
    }
}
