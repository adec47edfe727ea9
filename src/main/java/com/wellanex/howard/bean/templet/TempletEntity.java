package com.wellanex.howard.bean.templet;

/**
 * One section of a multi-type list: indexType picks the template, templetData is its payload.
 */
public class TempletEntity {
    private int templetType;
    private int indexType;
    private Object templetData;

    public TempletEntity(int templetType, int indexType, Object templetData) {
        this.templetType = templetType;
        this.indexType = indexType;
        this.templetData = templetData;
    }

    public int getIndexType() { return indexType; }
    public Object getTempletData() { return templetData; }
    public void setTempletData(Object templetData) { this.templetData = templetData; }
}
