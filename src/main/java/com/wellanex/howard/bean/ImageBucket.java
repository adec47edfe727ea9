package com.wellanex.howard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One album of the photo picker with its images.
 */
public class ImageBucket implements Serializable {
    public int count;
    public String bucketName;
    public List<SelpicImageItem> imageList;
}
