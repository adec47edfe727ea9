/*
 * Holds the signed-in user's account fields, all set together by the constructor. Afterwards only
 * portraitUrl, userName and cardId can change. Being Serializable lets the whole object be written
 * and read back with Java serialization, and any field added later must also be serializable.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;

/**
 * The logged-in user, built from the login reply and kept under LOGIN_KEY.
 */
public class LoginInfo implements Serializable {
    private String userId;
    private String userPhone;
    private String userPwd;
    private String userName;
    private String compellation;
    private String specType;
    private String createDate;
    private String shareCode;
    private String portraitUrl;
    private String token;
    private String hydbUserId;
    /**
     * cardId is not a constructor argument, so it stays null until setCardId is called.
     */
    private String cardId;

    /**
     * The eleven string arguments follow field order, so swapped positions still compile.
     */
    public LoginInfo(String userId, String userPhone, String userPwd, String userName, String compellation,
                     String specType, String createDate, String shareCode, String portraitUrl, String token,
                     String hydbUserId) {
        this.userId = userId;
        this.userPhone = userPhone;
        this.userPwd = userPwd;
        this.userName = userName;
        this.compellation = compellation;
        this.specType = specType;
        this.createDate = createDate;
        this.shareCode = shareCode;
        this.portraitUrl = portraitUrl;
        this.token = token;
        this.hydbUserId = hydbUserId;
    }

    public String getUserId() { return userId; }
    public String getUserPhone() { return userPhone; }
    public String getToken() { return token; }
    public String getHydbUserId() { return hydbUserId; }
    public String getPortraitUrl() { return portraitUrl; }
    public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }
    /**
     * userName has a setter but no getter here, so a changed name is only visible through
     * serialization or other access to the field.
     */
    public void setUserName(String userName) { this.userName = userName; }
    public String getCardId() { return cardId; }
    public void setCardId(String cardId) { this.cardId = cardId; }
}
