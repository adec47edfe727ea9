/*
 * Maps store packages as groups: returnInfo is a list of lists of SpecListBean, so get(i).get(j)
 * is package j of group i.
 */
package com.wellanex.howard.bean.flow;

import java.util.List;

/**
 * The flow store packages.
 */
public class FlowStoreInfo {
    private int code;
    private String msg;
    private List<List<SpecListBean>> returnInfo;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<List<SpecListBean>> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<List<SpecListBean>> returnInfo) { this.returnInfo = returnInfo; }
}
