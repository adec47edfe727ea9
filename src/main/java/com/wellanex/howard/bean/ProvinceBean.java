package com.wellanex.howard.bean;

/**
 * A province in the address picker; the picker shows its name.
 */
public class ProvinceBean {
    private String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getPickerViewText() { return name; }

    @Override
    public String toString() {
        return name;
    }
}
