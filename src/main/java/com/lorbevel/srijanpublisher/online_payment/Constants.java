/*
 * Holds fixed string settings for online payment requests: merchant and channel identifiers,
 * industry type, website name, and a callback address that ends with an empty ORDER_ID query
 * parameter.
 */
package com.lorbevel.srijanpublisher.online_payment;

public class Constants {

    public static final String M_ID = "YOUR_MERCHANT_ID";
    public static final String CHANNEL_ID = "WAP";
    public static final String INDUSTRY_TYPE_ID = "Retail";
    public static final String WEBSITE = "APPSTAGING";
    public static final String CALLBACK_URL = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=";

    Paytm paytm;
}
