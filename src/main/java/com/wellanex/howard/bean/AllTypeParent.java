package com.wellanex.howard.bean;

/**
 * A row of the category list; showType 1 category item, 2 will-open item.
 */
public class AllTypeParent {
    private int showType;

    public int getShowType() { return showType; }
    public void setShowType(int showType) { this.showType = showType; }
}
