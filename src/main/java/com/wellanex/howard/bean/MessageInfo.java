/*
 * Keeps one message record, filled by a single constructor call and read through getters only.
 * With no setters the object never changes, so a new read state means building a new instance.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;

/**
 * One user message; msgFlag "N" means unread.
 */
public class MessageInfo implements Serializable {
    private String userId;
    private String msgId;
    private String msgType;
    private String createDate;
    private String msgFlag;
    private String msgText;

    /**
     * Parameters run userId, msgId, msgType, createDate, msgFlag, msgText. All six are Strings, so
     * swapped arguments compile silently.
     */
    public MessageInfo(String userId, String msgId, String msgType, String createDate, String msgFlag, String msgText) {
        this.userId = userId;
        this.msgId = msgId;
        this.msgType = msgType;
        this.createDate = createDate;
        this.msgFlag = msgFlag;
        this.msgText = msgText;
    }

    public String getMsgId() { return msgId; }
    public String getMsgType() { return msgType; }
    public String getCreateDate() { return createDate; }
    public String getMsgFlag() { return msgFlag; }
    public String getMsgText() { return msgText; }
}
