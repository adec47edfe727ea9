/*
 * Holds an image address, the link to open and an int adType; HomeInfo keeps two lists of these
 * for its logged-out and logged-in carousels.
 */
package com.wellanex.howard.bean.home;

/**
 * One carousel picture with its link.
 */
public class AdCarouselBean {
    private String adUrl;
    private String adHref;
    private int adType;

    public String getAdUrl() { return adUrl; }
    public void setAdUrl(String adUrl) { this.adUrl = adUrl; }
    public String getAdHref() { return adHref; }
    public void setAdHref(String adHref) { this.adHref = adHref; }
    public int getAdType() { return adType; }
    public void setAdType(int adType) { this.adType = adType; }
}
