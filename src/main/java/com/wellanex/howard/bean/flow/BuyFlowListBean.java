/*
 * Describes one bought add-on by name and by start and end dates. The dates are Strings, so
 * comparing them needs parsing, since text order only works for fixed-width formats.
 */
package com.wellanex.howard.bean.flow;

/**
 * A flow add-on the user has bought.
 */
public class BuyFlowListBean {
    private String specName;
    private String startDate;
    private String endDate;

    public String getSpecName() { return specName; }
    public void setSpecName(String specName) { this.specName = specName; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
}
