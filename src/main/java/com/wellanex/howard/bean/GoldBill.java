/*
 * Stores one gold transaction row as strings fixed at construction. Implementing BillInterface
 * lets it share one list with the other bill rows. userId and goldId are stored but have no
 * getters.
 */
package com.wellanex.howard.bean;

/**
 * 金币账单; dealType "1" is income.
 */
public class GoldBill implements BillInterface {
    private String userId;
    private String goldId;
    private String dealSum;
    private String dealType;
    private String createDate;
    private String dealDesc;

    public GoldBill(String userId, String goldId, String dealSum, String dealType, String createDate, String dealDesc) {
        this.userId = userId;
        this.goldId = goldId;
        this.dealSum = dealSum;
        this.dealType = dealType;
        this.createDate = createDate;
        this.dealDesc = dealDesc;
    }

    public String getDealSum() { return dealSum; }
    /**
     * dealType is a string, so test it with "1".equals(dealType), which also copes with a null
     * value.
     */
    public String getDealType() { return dealType; }
    public String getCreateDate() { return createDate; }
    public String getDealDesc() { return dealDesc; }
}
