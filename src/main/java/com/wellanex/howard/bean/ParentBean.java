package com.wellanex.howard.bean;

/**
 * A row of the draw detail list; type 1 participant, 2 image, 3 past draw, 4 share order.
 */
public class ParentBean {
    private int type;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
