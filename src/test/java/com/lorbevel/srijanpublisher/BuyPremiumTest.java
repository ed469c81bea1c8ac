/*
 * Checks buying premium on the plans screen that registration reaches. A plan is chosen, and Paytm
 * is picked or not, before Pay now. An unpaid Paytm run goes to the failure dialog, and Try again
 * ends in "Payment not received". A cancelled Paytm run then records a failure. A paid Paytm run
 * makes the account PREM for three months and stores PREM on the device. Without Paytm, Pay now
 * opens the Razorpay screen, and backing out of it records a failure. In every unpaid path the
 * account stays FREE.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Buy premium while registering (NewPaymentConfirmActivity). */
public class BuyPremiumTest extends PaymentRun {

	@Test
	public void unpaidPaytmEndsInTheFailurePathAndACancelIsRecorded() throws Exception {
		Activity plans = toPlans("Ravi Kumar", "9876511001", "ravi.k@example.com", "REFRAVI1");
		// A plan row shows its name, a price and a second, lower price.
		waitFor("the plans", 10000, () -> texts(plans).contains("[3 Months][Rs.499][Rs.449]"));
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		// Without a selected plan, Pay now only shows this toast.
		assertEquals("Please select subscription plan", ShadowToast.getTextOfLatestToast());

		clickRow(plans.findViewById(R.id.subscription_rcycview), "3 Months");
		// Selecting "3 Months" puts its lower price, 449, in the amount label.
		assertEquals("Rs. 449", ((TextView) plans.findViewById(R.id.plan_buyamttv)).getText().toString());
		// Picking Paytm decides the path: the Razorpay test presses Pay now without it and gets
		// the Razorpay screen.
		plans.findViewById(R.id.paytm_lv).performClick();
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		Dialog failed = waitFor("the payment failure dialog", 10000, () -> dialogWith("Try again"));
		failed.findViewById(R.id.paytm_tryagainbtn).performClick();
		// Try again asks the server, and an unpaid order leaves the account FREE.
		waitFor("the server's answer", 10000, () -> "Payment not received".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("FREE", user("ravi.k@example.com").getString("reg_type"));

		// Makes the next Paytm transaction end cancelled with this message instead of unpaid.
		PaytmPGService.setNextCancel("Cancelled by the user");
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		waitFor("the cancel toast", 10000, () -> "Payment Transaction Failed ".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject failure = waitFor("the failure record", 10000, () -> failureOf("ravi.k@example.com"));
		assertEquals("2", failure.getString("amt"));
		assertEquals("FREE", user("ravi.k@example.com").getString("reg_type"));
	}

	@Test
	public void paidPaytmMakesTheAccountPremiumAndSignsIn() throws Exception {
		Activity plans = toPlans("Meena Das", "9876511002", "meena.d@example.com", "REFMEENA1");
		clickRow(plans.findViewById(R.id.subscription_rcycview), "3 Months");
		plans.findViewById(R.id.paytm_lv).performClick();
		payPaid(plans);
		JSONObject u = user("meena.d@example.com");
		assertEquals("PREM", u.getString("reg_type"));
		// The expiry is today plus three months in LocalDate's ISO form, for the "3 Months" plan.
		assertEquals(LocalDate.now().plusMonths(3).toString(), u.getString("valid_to"));
		// The registration type stored in the app's ConfigApp keys must also be PREM, not only the
		// one on the server.
		assertEquals("PREM", ConfigApp.getKey(app(), ConfigApp.USER_REG_TYPE));
	}

	@Test
	public void razorpayEndsUnpaidAndIsRecorded() throws Exception {
		Activity plans = toPlans("Arun Raj", "9876511003", "arun.r@example.com", "REFARUN1");
		clickRow(plans.findViewById(R.id.subscription_rcycview), "1 Month");
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		Activity razorpay = next("razorpay");
		// The Razorpay screen shows the "1 Month" price and the user's e-mail filled in.
		assertTrue(texts(razorpay), texts(razorpay).contains("[Rs. 199][E-mail][arun.r@example.com]"));
		click(razorpay, "Back to plans");
		assertTrue(razorpay.isFinishing());
		// Leaving the screen shows the failure toast at once, so there is no wait here; the record
		// itself is waited for below.
		assertEquals("Payment Transaction Failed ", ShadowToast.getTextOfLatestToast());
		JSONObject failure = waitFor("the failure record", 10000, () -> failureOf("arun.r@example.com"));
		assertEquals("1", failure.getString("amt"));
		assertEquals("FREE", user("arun.r@example.com").getString("reg_type"));
	}

}
