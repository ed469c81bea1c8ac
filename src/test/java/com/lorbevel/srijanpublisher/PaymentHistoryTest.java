/*
 * Checks the payment history reached from My Account. One bought month shows as a single row, and
 * that row opens an invoice inside the same screen. An account with no payments gets a toast. The
 * invoice is first requested with the backend unreachable, so the error toast and the later
 * success both come from the same row.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** Payment history and an invoice, from the stand-in's records. */
public class PaymentHistoryTest extends ProfileRun {

	@Test
	public void aPaymentOpensItsInvoice() throws Exception {
		// premium() records one month at 199.00 paid by CC, which the row and invoice assertions
		// below expect.
		premium("pf.gopi@example.com", "secret9", "9010000501", "34");
		Activity history = history(signedIn("pf.gopi@example.com", "secret9"));
		ListView list = waitFor("the payments", 5000, () -> {
			ListView l = history.findViewById(R.id.payment_history_list);
			// Null means the list is not shown yet.
			return l.isShown() ? l : null;
		});
		String row = texts(history);
		assertEquals(1, list.getCount());
		assertTrue(row, row.contains("[: 1 Month]"));
		assertTrue(row, row.contains(history.getString(R.string.rs) + "199.00]"));

		// the connection drops: the invoice cannot be had
		backendReachable(false);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("the error", 5000, () -> "Network error, try again!".equals(ShadowToast.getTextOfLatestToast()));
		backendReachable(true);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("the invoice", 5000, () -> history.findViewById(R.id.paymenthistory_infolv).isShown());
		String invoice = texts(history);
		assertTrue(invoice, invoice.contains("[Asha][9010000501][pf.gopi@example.com]"));
		assertTrue(invoice, invoice.contains("[1 Month]"));
		assertTrue(invoice, invoice.contains("[CC]"));
		// Back closes the invoice and shows the list again without leaving the activity.
		history.onBackPressed();
		assertTrue(list.isShown());
	}

	@Test
	public void noPaymentsIsSaid() throws Exception {
		// A plain account, with no payment recorded.
		account("pf.hema@example.com", "secret9", "9010000502", "34");
		history(signedIn("pf.hema@example.com", "secret9"));
		waitFor("the empty history", 5000, () -> "No records found".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** My Account's history icon. */
	static Activity history(Activity home) {
		drawer("My Account");
		next("my account").findViewById(R.id.myaccount_historyimg).performClick();
		return next("payment history");
	}
}
