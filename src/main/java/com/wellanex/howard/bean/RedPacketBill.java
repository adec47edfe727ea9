/*
 * Stores one red-packet bill entry, set once in the constructor and exposed through getters only.
 * Every value, including the amount, is a String.
 */
package com.wellanex.howard.bean;

/**
 * 红包账单; dealType "1" is income.
 */
public class RedPacketBill implements BillInterface {
    private String userId;
    private String redPacketId;
    private String dealSum;
    /**
     * Compare this with equals, since == checks references and can miss an equal value built
     * elsewhere.
     */
    private String dealType;
    private String createDate;
    private String dealDesc;

    public RedPacketBill(String userId, String redPacketId, String dealSum, String dealType, String createDate, String dealDesc) {
        this.userId = userId;
        this.redPacketId = redPacketId;
        this.dealSum = dealSum;
        this.dealType = dealType;
        this.createDate = createDate;
        this.dealDesc = dealDesc;
    }

    public String getDealSum() { return dealSum; }
    public String getDealType() { return dealType; }
    public String getCreateDate() { return createDate; }
    public String getDealDesc() { return dealDesc; }
}
