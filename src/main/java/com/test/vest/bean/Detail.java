/*
 * Serializable holder for an item's detail content: two dimension strings, a description, a
 * prompt, instructions and a list of image strings. It has no logic or validation, so any field
 * may be null. The prompt field can be set here but has no getter.
 */
package com.test.vest.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The detail page of a points-exchange item. With an imageHeight, describe is a picture URL.
 */
public class Detail implements Serializable {
    private String imageHeight;
    private String imageWidth;
    private String describe;
    private String prompt;
    private String instructions;
    private List<String> imageArray;

    public String getImageHeight() { return imageHeight; }
    public void setImageHeight(String imageHeight) { this.imageHeight = imageHeight; }
    public String getImageWidth() { return imageWidth; }
    public void setImageWidth(String imageWidth) { this.imageWidth = imageWidth; }
    public String getDescribe() { return describe; }
    public void setDescribe(String describe) { this.describe = describe; }
    public void setPrompt(String prompt) { this.prompt = prompt; }
    public String getInstructions() { return instructions; }
    public void setInstructions(String instructions) { this.instructions = instructions; }
    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show up in this
     * object.
     */
    public List<String> getImageArray() { return imageArray; }
    public void setImageArray(List<String> imageArray) { this.imageArray = imageArray; }
}
