package com.wellanex.howard.bean.templet;

/**
 * Sections of the message list, keyed by TempletEntity's indexType.
 */
public enum MessageTemplet {
    Head(9), Body(6);

    private final int type;

    MessageTemplet(int type) {
        this.type = type;
    }

    /** Returns null for an unknown indexType. */
    public static MessageTemplet getType(int type) {
        for (MessageTemplet t : values()) {
            if (t.type == type) return t;
        }
        return null;
    }
}
