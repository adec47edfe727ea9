/*
 * Keeps one wallet bill entry, fixed at construction and read through getters. It has the same
 * shape as RedPacketBill except for walletId.
 */
package com.wellanex.howard.bean;

/**
 * 钱包账单; dealType "1" is income.
 */
public class WalletBill implements BillInterface {
    private String userId;
    private String walletId;
    /**
     * The amount is text, so sorting or adding amounts needs parsing: string order puts "10"
     * before "9".
     */
    private String dealSum;
    private String dealType;
    private String createDate;
    private String dealDesc;

    public WalletBill(String userId, String walletId, String dealSum, String dealType, String createDate, String dealDesc) {
        this.userId = userId;
        this.walletId = walletId;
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
