package com.wellanex.howard.bean.templet;

/**
 * Sections of the income list, keyed by TempletEntity's indexType.
 */
public enum IncomeTemplet {
    Head(9), Body(6);

    private final int type;

    IncomeTemplet(int type) {
        this.type = type;
    }

    /** Returns null for an unknown indexType. */
    public static IncomeTemplet getType(int type) {
        for (IncomeTemplet t : values()) {
            if (t.type == type) return t;
        }
        return null;
    }
}
