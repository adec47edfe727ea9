/*
 * Serializable holder for a user's wallet, red packet and points balances, bank card fields and
 * the mifiDeposit value, all as strings set once in the constructor.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;

/**
 * Account balances and bank card, built from the user reply and kept under ACCOUNT_KEY.
 */
public class AccountInfo implements Serializable {
    private String wallet;
    private String redPacket;
    private String integral;
    private String cardholder;
    private String depositBank;
    private String bankCard;
    private String mifiDeposit;

    /**
     * Arguments are stored positionally, so callers must pass the seven strings in exactly this
     * order; swapping two compiles but mixes up fields.
     */
    public AccountInfo(String wallet, String redPacket, String integral, String cardholder, String depositBank,
                       String bankCard, String mifiDeposit) {
        this.wallet = wallet;
        this.redPacket = redPacket;
        this.integral = integral;
        this.cardholder = cardholder;
        this.depositBank = depositBank;
        this.bankCard = bankCard;
        this.mifiDeposit = mifiDeposit;
    }

    public String getWallet() { return wallet; }
    public String getRedPacket() { return redPacket; }
    public String getIntegral() { return integral; }
    public String getMifiDeposit() { return mifiDeposit; }
}
