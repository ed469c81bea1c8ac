/*
 * Drives subscription renewal and upgrade through the screens, then reads the account back from
 * the server to check its plan type and end date. Two paths are covered: My Account →
 * UpgradeNewPaymentActivity, and the RTN path from an upgrade screen to a confirmation screen. The
 * payment's outcome is set ahead of time, either through PaytmPGService.setNextOutcome or by
 * marking server payments as paid. Unpaid runs check the validation messages and that the account
 * stays FREE.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import com.lorbevel.srijanpublisher.register.Activation_success_two;
import com.lorbevel.srijanpublisher.register.UpgradeNewPaymentActivity;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Renew or upgrade the own subscription (My_Account -> UpgradeNewPaymentActivity); RTN renewal (Upgrade -> NewRegPayment_confirmation). */
public class RenewalTest extends PaymentRun {

	@Test
	public void unpaidUpgradeLeavesTheTrial() throws Exception {
		account("kavya.s@example.com", "secret9", "9876512001", "34");
		Activity account = myAccount(signedIn("kavya.s@example.com", "secret9"));
		// A new account starts on a free trial, which My Account announces.
		assertTrue(texts(account), texts(account).contains("[Free Trial will Expire on "));
		click(account, "Upgrade to Premium");
		Activity plans = next("the plans");
		assertEquals(UpgradeNewPaymentActivity.class, plans.getClass());
		// Paying with no plan selected is refused with a toast.
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		assertEquals("Please select subscription plan", ShadowToast.getTextOfLatestToast());

		clickRow(plans.findViewById(R.id.subscription_rcycview), "6 Months");
		plans.findViewById(R.id.paytm_lv).performClick();
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		// Payments aren't marked paid here, so the payment ends in the failure dialog; trying
		// again reports the server's refusal.
		Dialog failed = waitFor("the payment failure dialog", 10000, () -> dialogWith("Try again"));
		failed.findViewById(R.id.paytm_tryagainbtn).performClick();
		waitFor("the server's answer", 10000, () -> "Renewal payment is failure, try again!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject u = user("kavya.s@example.com");
		assertEquals("FREE", u.getString("reg_type"));
		// The account keeps its FREE type and trial end date, today plus one day.
		assertEquals(LocalDate.now().plusDays(1).toString(), u.getString("valid_to"));
	}

	@Test
	public void paidRenewalExtendsThePremiumPeriod() throws Exception {
		account("vikram.n@example.com", "secret9", "9876512002", "34");
		// The account is made premium first, so the Renewal entry appears in My Account.
		premium("vikram.n@example.com", "1");
		Activity account = myAccount(signedIn("vikram.n@example.com", "secret9"));
		click(account, "Renewal");
		Activity plans = next("the plans");
		clickRow(plans.findViewById(R.id.subscription_rcycview), "3 Months");
		plans.findViewById(R.id.paytm_lv).performClick();
		payPaid(plans);
		// Expected end is four months from today: the chosen 3-month plan added to the premium
		// period set up above.
		assertEquals(LocalDate.now().plusMonths(4).toString(), user("vikram.n@example.com").getString("valid_to"));
	}

	@Test
	public void unpaidRtnRenewalChecksItsFieldsAndTheDiscountCode() throws Exception {
		rtnAccount("lakshmi.p@example.com", "9876512003");
		server.addAccessCode("SAVE50", "DISCOUNT", null, 50);
		Activity upgrade = toRtnUpgrade("lakshmi.p@example.com");
		// The RTN screen checks plan, then state, then board, one toast at a time in that order.
		upgrade.findViewById(R.id.upgrade_btnlv).performClick();
		assertEquals("Please select a payment", ShadowToast.getTextOfLatestToast());
		clickRow(upgrade.findViewById(R.id.subscrip_upgradercycview), "3 Months");
		upgrade.findViewById(R.id.upgrade_btnlv).performClick();
		assertEquals("Please select state", ShadowToast.getTextOfLatestToast());
		select(upgrade.findViewById(R.id.state_spinner), "Tamil Nadu");
		// Boards load for the chosen state; more than one item means entries beyond the first have
		// arrived.
		waitFor("the boards", 10000, () -> ((Spinner) upgrade.findViewById(R.id.board_spinner)).getCount() > 1);
		upgrade.findViewById(R.id.upgrade_btnlv).performClick();
		assertEquals("Please select your school board", ShadowToast.getTextOfLatestToast());

		((CheckBox) upgrade.findViewById(R.id.discount_checkbox)).setChecked(true);
		// Verifying with the discount box ticked but the field empty sets an error on the field.
		upgrade.findViewById(R.id.verify_btn).performClick();
		assertEquals("Please enter your code", ((EditText) upgrade.findViewById(R.id.discount_txt)).getError().toString());
		type(upgrade, R.id.discount_txt, "NOSUCH1");
		upgrade.findViewById(R.id.verify_btn).performClick();
		TextView verdict = upgrade.findViewById(R.id.valid_code_txt);
		waitFor("the code refused", 10000, () -> verdict.isShown() && verdict.getText().toString().equals("Sorry, this code is not valid"));
		type(upgrade, R.id.discount_txt, "SAVE50");
		upgrade.findViewById(R.id.verify_btn).performClick();
		// A known DISCOUNT code shows its amount off.
		waitFor("the code applied", 10000, () -> verdict.isShown() && verdict.getText().toString().equals("Code applied: Rs. 50 off"));

		Activity confirm = toRtnConfirmation(upgrade);
		// The wallet option is refused when there is no balance.
		confirm.findViewById(R.id.wallet_lv).performClick();
		assertEquals("No Wallet Balance", ShadowToast.getTextOfLatestToast());
		press(confirm, "Confirm and pay");
		// With no paid outcome set, paying ends in the failure message; retrying reports the
		// server's error, and the account stays FREE.
		waitFor("the failure", 10000, () -> dialogWith("Payment was not completed.") != null);
		press(confirm, "Retry payment");
		waitFor("the server's answer", 10000, () -> "Response error, payment update try again!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("FREE", user("lakshmi.p@example.com").getString("reg_type"));
	}

	@Test
	public void paidRtnRenewalMakesTheAccountPremium() throws Exception {
		rtnAccount("suresh.m@example.com", "9876512004");
		Activity upgrade = toRtnUpgrade("suresh.m@example.com");
		clickRow(upgrade.findViewById(R.id.subscrip_upgradercycview), "6 Months");
		select(upgrade.findViewById(R.id.state_spinner), "Tamil Nadu");
		Activity confirm = toRtnConfirmation(upgrade);
		// Both the payment gateway's outcome and the server's payment state are set to paid; the
		// finally resets the server flag.
		PaytmPGService.setNextOutcome(paid());
		server.setPaymentsPaid(true);
		try {
			press(confirm, "Confirm and pay");
			// Even a paid run goes through the retry button, and pressing it opens the success
			// screen.
			waitFor("the retry button", 10000, () -> confirm.findViewById(R.id.payment_retry).isShown());
			press(confirm, "Retry payment");
			Activity done = next("renewed");
			assertEquals(Activation_success_two.class, done.getClass());
		} finally {
			server.setPaymentsPaid(false);
		}
		JSONObject u = user("suresh.m@example.com");
		assertEquals("PREM", u.getString("reg_type"));
		// The RTN renewal makes the account PREM until today plus the 6-month plan.
		assertEquals(LocalDate.now().plusMonths(6).toString(), u.getString("valid_to"));
	}
}
