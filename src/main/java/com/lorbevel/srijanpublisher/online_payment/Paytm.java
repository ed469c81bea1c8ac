/*
 * Holds the six merchant strings for one Paytm order, set once through the constructor and kept in
 * final fields.
 */
package com.lorbevel.srijanpublisher.online_payment;

/**
 * The merchant parameters of one Paytm order (the values online_payment.Constants also names).
 */
public class Paytm {

    private final String mId;
    private final String channelId;
    private final String txnAmount;
    private final String website;
    private final String callBackUrl;
    private final String industryTypeId;

    /**
     * Each argument is stored as given, with no check, so a null argument stays null.
     */
    public Paytm(String mId, String channelId, String txnAmount, String website, String callBackUrl,
                 String industryTypeId) {
        this.mId = mId;
        this.channelId = channelId;
        this.txnAmount = txnAmount;
        this.website = website;
        this.callBackUrl = callBackUrl;
        this.industryTypeId = industryTypeId;
    }
}
