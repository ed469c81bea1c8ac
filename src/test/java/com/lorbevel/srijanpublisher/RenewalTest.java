package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.lorbevel.srijanpublisher.register.Activation_success_two;
import com.lorbevel.srijanpublisher.register.My_Account;
import com.lorbevel.srijanpublisher.register.UpgradeNewPaymentActivity;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** J30: renew or upgrade the own subscription (My_Account -> UpgradeNewPaymentActivity). */
public class RenewalTest extends PaymentRun {

	@Test
	public void unpaidUpgradeLeavesTheTrial() throws Exception {
		account("kavya.s@example.com", "secret9", "9876512001", "34");
		Activity account = myAccount(signedIn("kavya.s@example.com", "secret9"));
		assertTrue(texts(account), texts(account).contains("[Free Trial will Expire on "));
		click(account, "Upgrade to Premium");
		Activity plans = screen("the plans");
		assertEquals(UpgradeNewPaymentActivity.class, plans.getClass());
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		assertEquals("Please select subscription plan", ShadowToast.getTextOfLatestToast());

		clickRow(plans.findViewById(R.id.subscription_rcycview), "6 Months");
		plans.findViewById(R.id.paytm_lv).performClick();
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		Dialog failed = waitFor("the payment failure dialog", 10000, () -> dialogWith("Try again"));
		failed.findViewById(R.id.paytm_tryagainbtn).performClick();
		waitFor("the server's answer", 10000, () -> "Renewal payment is failure, try again!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject u = user("kavya.s@example.com");
		assertEquals("FREE", u.getString("reg_type"));
		assertEquals(LocalDate.now().plusDays(1).toString(), u.getString("valid_to"));
	}

	@Test
	public void paidRenewalExtendsThePremiumPeriod() throws Exception {
		account("vikram.n@example.com", "secret9", "9876512002", "34");
		premium("vikram.n@example.com", "1");
		Activity account = myAccount(signedIn("vikram.n@example.com", "secret9"));
		click(account, "Renewal");
		Activity plans = screen("the plans");
		clickRow(plans.findViewById(R.id.subscription_rcycview), "3 Months");
		plans.findViewById(R.id.paytm_lv).performClick();
		PaytmPGService.setNextOutcome(paid());
		server.setPaymentsPaid(true);
		try {
			plans.findViewById(R.id.plan_paynow_lv).performClick();
			waitFor("the try-again button", 10000, () -> plans.findViewById(R.id.paytm_tryagaintv).isShown());
			plans.findViewById(R.id.paytm_tryagaintv).performClick();
			Activity done = screen("renewed");
			assertEquals(Activation_success_two.class, done.getClass());
			done.findViewById(R.id.start_learning).performClick();
			assertEquals(LaunchingActivity.class, screen("home").getClass());
		} finally {
			server.setPaymentsPaid(false);
		}
		assertEquals(LocalDate.now().plusMonths(4).toString(), user("vikram.n@example.com").getString("valid_to"));
	}

	/** My Account, from the home screen's drawer. */
	static Activity myAccount(Activity home) {
		drawer(home, "My Account");
		Activity account = screen("my account");
		assertEquals(My_Account.class, account.getClass());
		return account;
	}
}
