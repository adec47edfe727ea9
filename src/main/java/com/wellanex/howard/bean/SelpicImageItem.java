package com.wellanex.howard.bean;

import java.io.Serializable;

/**
 * One image of an album, with its thumbnail and its picked state.
 */
public class SelpicImageItem implements Serializable {
    public String imagePath;
    public String thumbnailPath;
    public boolean isSelected;

    public String getImagePath() { return imagePath; }
    public String getThumbnailPath() { return thumbnailPath; }
}
