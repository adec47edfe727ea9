package com.wellanex.howard.bean;

/**
 * A detail image row of the draw detail list.
 */
public class ImgBean extends ParentBean {
    private String imgUrl;

    public ImgBean(String imgUrl, int type) {
        this.imgUrl = imgUrl;
        setType(type);
    }

    public String getImgUrl() { return imgUrl; }
}
