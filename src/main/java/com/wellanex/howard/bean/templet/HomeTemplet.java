package com.wellanex.howard.bean.templet;

/**
 * Sections of the home list, keyed by TempletEntity's indexType.
 */
public enum HomeTemplet {
    Ad(1), Menu(2), FlowList(3), HeadView(6), TextScroll(9), WillHead(10), WillOpen(12), AllHead(15), AllType(16);

    private final int type;

    HomeTemplet(int type) {
        this.type = type;
    }

    /** Returns null for an unknown indexType. */
    public static HomeTemplet getType(int type) {
        for (HomeTemplet t : values()) {
            if (t.type == type) return t;
        }
        return null;
    }
}
