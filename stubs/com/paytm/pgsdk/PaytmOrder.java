/*
 * Stand-in for the Paytm PG SDK (com.paytm.pgsdk, not served here): an order is the map of request
 * parameters (MID, ORDER_ID, TXN_AMOUNT, CHECKSUMHASH, ...) the payment screen builds.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(HashMap<String, String> requestParamMap) {
        this.requestParamMap = requestParamMap;
    }

    Map<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
