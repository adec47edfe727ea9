package com.wellanex.howard.bean;

import java.util.List;

/**
 * The days (yyyyMMdd) the user has signed in.
 */
public class SignInfo {
    private List<String> returnInfo;

    public List<String> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<String> returnInfo) { this.returnInfo = returnInfo; }
}
