/*
 * Holds app-wide static lists of picked image paths; every caller shares and changes the same list
 * instances.
 */
package com.wellanex.howard.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图的共享状态
 */
public class Bimp {
    /** 已选图片原图路径 */
    public static List<String> selpic = new ArrayList<String>();
    /** 已选图片缩略图路径, 与 selpic 一一对应 */
    public static List<String> selthbpic = new ArrayList<String>();
    public static List<String> drr = new ArrayList<String>();
}
