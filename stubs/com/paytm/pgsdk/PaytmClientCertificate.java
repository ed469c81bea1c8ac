/*
 * Stand-in for the Paytm PG SDK (com.paytm.pgsdk, not served here): the client certificate type
 * in PaytmPGService.initialize. The app always passes null.
 */
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
