/*
 * Keeps one points transaction as strings fixed at construction. It implements BillInterface so it
 * can share a list with the other bill rows. userId and integralId are stored but have no getters.
 */
package com.wellanex.howard.bean;

/**
 * 积分账单; integralType "1" is income.
 */
public class IntegralBill implements BillInterface {
    private String userId;
    private String integralId;
    private String integralSum;
    private String integralType;
    private String createDate;
    private String integralDesc;

    /**
     * The six string arguments follow field order, so swapped positions still compile.
     */
    public IntegralBill(String userId, String integralId, String integralSum, String integralType, String createDate,
                        String integralDesc) {
        this.userId = userId;
        this.integralId = integralId;
        this.integralSum = integralSum;
        this.integralType = integralType;
        this.createDate = createDate;
        this.integralDesc = integralDesc;
    }

    public String getIntegralSum() { return integralSum; }
    public String getIntegralType() { return integralType; }
    public String getCreateDate() { return createDate; }
    public String getIntegralDesc() { return integralDesc; }
}
