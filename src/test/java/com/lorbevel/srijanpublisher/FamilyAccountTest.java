package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.profile.AddAccountUpgrade;
import com.lorbevel.srijanpublisher.register.PaymentSiblingConfrm;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** J32: renew a family member (My_Account chooser -> AddAccountUpgrade -> PaymentSiblingConfrm); J33: add a family account (Addaccount). */
public class FamilyAccountTest extends PaymentRun {

	@Test
	public void unpaidFamilyMemberRenewalChangesNothing() throws Exception {
		Activity confirm = toMemberRenewal("gita.r@example.com", "9876513001", "kiran.r@example.com", "9876513002");
		press(confirm, "Confirm and pay");
		Dialog failed = waitFor("the failure", 10000, () -> dialogWith("Payment was not completed."));
		press(failed, "OK");
		waitFor("the server's answer", 10000, () -> dialogWith("Account Failure! Contact  Administrator") != null);
		assertEquals(LocalDate.now().plusMonths(12).toString(), user("kiran.r@example.com", "child99").getString("valid_to"));
	}

	@Test
	public void paidFamilyMemberRenewalExtendsTheFamilyPeriod() throws Exception {
		Activity confirm = toMemberRenewal("hema.v@example.com", "9876513003", "arjun.v@example.com", "9876513004");
		PaytmPGService.setNextOutcome(paid());
		server.setPaymentsPaid(true);
		try {
			press(confirm, "Confirm and pay");
			waitFor("the retry button", 10000, () -> confirm.findViewById(R.id.payment_retry).isShown());
			press(confirm, "Retry payment");
			Dialog done = waitFor("the success", 10000, () -> dialogWith("Successfully Account Added! Check to Login"));
			press(done, "OK");
			assertEquals(LaunchingActivity.class, screen("home").getClass());
		} finally {
			server.setPaymentsPaid(false);
		}
		assertEquals(LocalDate.now().plusMonths(15).toString(), user("arjun.v@example.com", "child99").getString("valid_to"));
		assertEquals(LocalDate.now().plusMonths(15).toString(), user("hema.v@example.com").getString("valid_to"));
	}

	/**
	 * A premium parent (12 months) with a child account; from the start, My Account's renewal chooser picks the child,
	 * and AddAccountUpgrade is filled in after its own checks: the payment confirmation.
	 */
	static Activity toMemberRenewal(String parent, String parentMobile, String child, String childMobile) throws Exception {
		account(parent, "secret9", parentMobile, "34");
		premium(parent, "4");
		post("add_account", "reg_id=" + user(parent).getString("reg_id") + "&sibling=N&sibling_det=S&name=Kiran&email_id=" + child
				+ "&pwd=child99&mobile=" + childMobile + "&category_id=34&platform=Mobile");
		Activity account = RenewalTest.myAccount(signedIn(parent, "secret9"));
		click(account, "Renewal");
		Dialog chooser = waitFor("the account chooser", 10000, () -> dialogWith("Choose Renewal Account"));
		clickRow(chooser.findViewById(R.id.alert_recyclv), "Kiran");
		Activity upgrade = screen("the member's plans");
		assertEquals(AddAccountUpgrade.class, upgrade.getClass());
		press(upgrade, "RENEWAL");
		assertEquals("Please select a payment", ShadowToast.getTextOfLatestToast());
		pick(upgrade.findViewById(R.id.payment_layout), "3 Months - Rs.225");
		select(upgrade.findViewById(R.id.country_spinner), "India");
		select(upgrade.findViewById(R.id.state_spinner), "Tamil Nadu");
		waitFor("the cities and boards", 10000, () -> count(upgrade, R.id.city_spinner) > 1 && count(upgrade, R.id.board_spinner) > 1);
		select(upgrade.findViewById(R.id.city_spinner), "Chennai");
		select(upgrade.findViewById(R.id.board_spinner), "Tamil Nadu State Board");
		select(upgrade.findViewById(R.id.class_spinner), "Class 6");
		press(upgrade, "RENEWAL");
		CheckBox terms = upgrade.findViewById(R.id.ack);
		assertEquals("Please check Terms & Conditions", terms.getError().toString());
		terms.setChecked(true);
		press(upgrade, "RENEWAL");
		Activity confirm = screen("the payment confirmation");
		assertEquals(PaymentSiblingConfrm.class, confirm.getClass());
		return confirm;
	}
}
