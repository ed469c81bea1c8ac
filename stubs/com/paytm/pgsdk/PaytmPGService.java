/*
 * Stand-in for the Paytm PG SDK (com.paytm.pgsdk, not served here). No payment can be made: every
 * transaction ends unpaid, reported through onTransactionResponse with STATUS "TXN_FAILURE", a
 * RESPMSG and the order's ORDERID. The response is posted to the main looper, so it arrives after
 * startPaymentTransaction returns, as the real payment page's would. Only a test's own call to
 * setNextOutcome gives the next transaction another response bundle (once; ORDERID, MID and
 * TXNAMOUNT are the order's unless the bundle gives them), and only setNextCancel ends the next one
 * as cancelled on the payment page (onTransactionCancel).
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class PaytmPGService {

    private static Bundle nextOutcome;

    private static String nextCancel;

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** For tests only: the response bundle of the next transaction started (used once). */
    public static synchronized void setNextOutcome(Bundle outcome) {
        nextOutcome = outcome;
    }

    /** For tests only: the next transaction started is cancelled with this message (used once). */
    public static synchronized void setNextCancel(String message) {
        nextCancel = message;
    }

    private static synchronized String takeNextCancel() {
        String message = nextCancel;
        nextCancel = null;
        return message;
    }

    private static synchronized Bundle takeNextOutcome() {
        Bundle outcome = nextOutcome;
        nextOutcome = null;
        return outcome;
    }

    public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader,
            boolean sendAllChecksumResponseParamsToPG, final PaytmPaymentTransactionCallback callback) {
        Bundle outcome = takeNextOutcome();
        final String cancel = takeNextCancel();
        final Bundle response = orderResponse();
        if (outcome != null) {
            response.putAll(outcome);
        } else {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", "Payment was not completed.");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel != null) {
                    callback.onTransactionCancel(cancel, response);
                } else {
                    callback.onTransactionResponse(response);
                }
            }
        });
    }

    private Bundle orderResponse() {
        Map<String, String> params = order.getRequestParamMap();
        Bundle response = new Bundle();
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("MID", params.get("MID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        return response;
    }
}
