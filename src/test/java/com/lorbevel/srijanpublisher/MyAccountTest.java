/*
 * Checks what My Account shows for a free-trial account and for a premium one, and what an
 * expiring alert does to the stored validity. Expected dates are built from today's date with day:
 * one day ahead for the trial and one month ahead for premium. The trial test also turns the
 * network off through online to check that Upgrade refuses with a toast before it opens the
 * payment page. The alert test finds the request's "Processing..." progress dialog, waits for it
 * to close, and then compares VALID_TO with the value read before.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lorbevel.srijanpublisher.register.My_Account;
import com.lorbevel.srijanpublisher.register.UpgradeNewPaymentActivity;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Account and subscription status on My Account. */
public class MyAccountTest extends ProfileRun {

	@Test
	public void freeTrialShowsItsExpiryAndOffersTheUpgrade() throws Exception {
		account("pf.hari@example.com", "secret9", "9010000401", "34");
		signedIn("pf.hari@example.com", "secret9");
		drawer("My Account");
		Activity account = next("my account");
		String shown = texts(account);
		assertTrue(shown, shown.contains("[Asha][pf.hari@example.com][Tamil Nadu State Board - Class 6]"));
		// The trial's expiry shown is tomorrow's date, formatted by day.
		assertTrue(shown, shown.contains("[Free Trial will Expire on " + day(LocalDate.now().plusDays(1)) + "]"));

		// While offline, Upgrade shows only the "Network not found" toast; back online, the same
		// click starts UpgradeNewPaymentActivity.
		online(false);
		click(account, "Upgrade to Premium");
		assertEquals("Network not found", ShadowToast.getTextOfLatestToast());
		online(true);
		click(account, "Upgrade to Premium");
		assertEquals(UpgradeNewPaymentActivity.class.getName(), started("the payment page").getComponent().getClassName());
	}

	@Test
	public void premiumShowsItsValidityAndOffersRenewal() throws Exception {
		premium("pf.indu@example.com", "secret9", "9010000402", "28");
		signedIn("pf.indu@example.com", "secret9");
		drawer("My Account");
		String shown = texts(next("my account"));
		assertTrue(shown, shown.contains("[CBSE - Class 6][Subscription valid until " + day(LocalDate.now().plusMonths(1)) + "][PREM][Renewal]"));
	}

	@Test
	public void anExpiringAlertAsksForAnExtensionThatTheStandInRefuses() throws Exception {
		account("pf.jaya@example.com", "secret9", "9010000403", "34");
		signedIn("pf.jaya@example.com", "secret9");
		// VALID_TO is read before the alert, so the end of the test can show that the refused
		// extension left it unchanged.
		String validTo = ConfigApp.getKey(app(), ConfigApp.VALID_TO);
		Activity account = launch(new Intent(app(), My_Account.class).putExtra("automsg", "EXPIRINGALERT"));
		ProgressDialog asking = null;
		// Every dialog shown so far is scanned; if several match, the last one wins, and if none
		// do, request stays null and waitFor times out.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && "Processing...".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage())))
				asking = (ProgressDialog) d;
		// asking is reassigned inside the loop, so it cannot be captured by the lambda; this
		// single-assignment copy can.
		ProgressDialog request = asking;
		waitFor("the extension's reply", 5000, () -> request != null && !request.isShowing());
		assertEquals(validTo, ConfigApp.getKey(app(), ConfigApp.VALID_TO));
		assertTrue(texts(account), texts(account).contains("[Free Trial will Expire on " + day(LocalDate.now().plusDays(1)) + "]"));
	}

	static String day(LocalDate d) {
		// MMM gives the month abbreviation in the default locale's language, so the expected text
		// follows the same locale as the app's formatting.
		return d.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.getDefault()));
	}
}
