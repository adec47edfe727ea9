package com.wellanex.howard.bean;

/**
 * One menu entry: an icon resource and its title.
 */
public class MenuInfo {
    private int iconResId;
    private String title;
    private boolean selected;

    public MenuInfo(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getIconResId() { return iconResId; }
    public String getTitle() { return title; }
    public boolean isSelected() { return selected; }
}
