/*
 * Holds a status code plus an ad picture's address and size. Width and height are strings and must
 * be parsed before any scaling.
 */
package com.wellanex.howard.bean;

/**
 * The ad picture shown on the login screen.
 */
public class LoginAd {
    /**
     * code is an int, so a code the reply omits reads as 0.
     */
    private int code;
    private String pictureUrl;
    private String pictureWidth;
    private String pictureHeight;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getPictureUrl() { return pictureUrl; }
    public void setPictureUrl(String pictureUrl) { this.pictureUrl = pictureUrl; }
    public String getPictureWidth() { return pictureWidth; }
    public void setPictureWidth(String pictureWidth) { this.pictureWidth = pictureWidth; }
    public String getPictureHeight() { return pictureHeight; }
    public void setPictureHeight(String pictureHeight) { this.pictureHeight = pictureHeight; }
}
