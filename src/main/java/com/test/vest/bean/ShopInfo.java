/*
 * Serializable holder for one item: its type, title, subtitle, image URL and a nested Detail for
 * the detail page. Serializing a ShopInfo carries its Detail along, which works because Detail is
 * Serializable too. The class has no logic, and every field may be null.
 */
package com.test.vest.bean;

import java.io.Serializable;

/**
 * A points-exchange item read from newshop.plist; subtitle holds the point cost ("500积分").
 */
public class ShopInfo implements Serializable {
    private String type;
    private String title;
    private String subtitle;
    private String imageUrl;
    private Detail content;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public Detail getContent() { return content; }
    public void setContent(Detail content) { this.content = content; }
}
