/*
 * Holds one saved address whose fields are all set once by the constructor and then only read
 * through getters, since there are no setters. A changed address therefore means building a new
 * object. Implementing Serializable lets the whole record be written and read back with Java
 * serialization.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;

/**
 * One shipping address; defaultFlag "Y" marks the default one.
 */
public class AddressInfo implements Serializable {
    private String addressId;
    private String userId;
    private String recipient;
    private String recipientPhone;
    private String province;
    private String city;
    private String region;
    private String detailsAddress;
    private String defaultFlag;

    /**
     * The nine arguments follow field order and are all strings, so swapped positions still
     * compile. Match each argument to its position when calling.
     */
    public AddressInfo(String addressId, String userId, String recipient, String recipientPhone, String province,
                       String city, String region, String detailsAddress, String defaultFlag) {
        this.addressId = addressId;
        this.userId = userId;
        this.recipient = recipient;
        this.recipientPhone = recipientPhone;
        this.province = province;
        this.city = city;
        this.region = region;
        this.detailsAddress = detailsAddress;
        this.defaultFlag = defaultFlag;
    }

    public String getAddressId() { return addressId; }
    public String getRecipient() { return recipient; }
    public String getRecipientPhone() { return recipientPhone; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getRegion() { return region; }
    public String getDetailsAddress() { return detailsAddress; }
    public String getDefaultFlag() { return defaultFlag; }
}
