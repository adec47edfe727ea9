/*
 * Holds one payment order, set in the constructor and exposed only through getters, so the values
 * cannot change after creation.
 */
package com.wellanex.howard.bean;

/**
 * A WeChat pay order as the server signed it, handed on to PayReq.
 */
public class WechatPayInfo {
    private int id;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    /**
     * Kept as a String exactly as received, because a reformatted value would no longer match what
     * was signed.
     */
    private String timestamp;
    private String signType;
    private String packageValue;
    private String sign;
    private String extData;

    /**
     * Every parameter but id is a String, in the order partnerId, prepayId, nonceStr, timestamp,
     * signType, packageValue, sign, extData. Swapping two compiles and only shows up when the
     * signed order is checked.
     */
    public WechatPayInfo(int id, String partnerId, String prepayId, String nonceStr, String timestamp, String signType,
                         String packageValue, String sign, String extData) {
        this.id = id;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.nonceStr = nonceStr;
        this.timestamp = timestamp;
        this.signType = signType;
        this.packageValue = packageValue;
        this.sign = sign;
        this.extData = extData;
    }

    public String getPartnerId() { return partnerId; }
    public String getPrepayId() { return prepayId; }
    public String getNonceStr() { return nonceStr; }
    public String getTimestamp() { return timestamp; }
    public String getPackageValue() { return packageValue; }
    public String getSign() { return sign; }
}
