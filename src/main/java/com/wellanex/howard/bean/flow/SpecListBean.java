/*
 * Describes one package through five getter/setter properties; specType is an int code while the
 * price is kept as the text discountPrice, so any arithmetic on it needs parsing first.
 */
package com.wellanex.howard.bean.flow;

/**
 * A flow package of the flow store; specType 1 month, 2 year, 3 add-on.
 */
public class SpecListBean {
    /**
     * Unset, specType reads 0, which matches none of the three codes named above.
     */
    private int specType;
    private String specName;
    private String listDesc;
    private String discountPrice;
    private String portraitUrl;

    public int getSpecType() { return specType; }
    public void setSpecType(int specType) { this.specType = specType; }
    public String getSpecName() { return specName; }
    public void setSpecName(String specName) { this.specName = specName; }
    public String getListDesc() { return listDesc; }
    public void setListDesc(String listDesc) { this.listDesc = listDesc; }
    public String getDiscountPrice() { return discountPrice; }
    public void setDiscountPrice(String discountPrice) { this.discountPrice = discountPrice; }
    public String getPortraitUrl() { return portraitUrl; }
    public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }
}
