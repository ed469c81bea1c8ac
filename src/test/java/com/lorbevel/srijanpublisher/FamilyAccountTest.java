/*
 * Tests renewing a family member and adding family accounts, using PaymentRun's payment helpers.
 * The two payment paths set up the backend directly with account, premium and an add_account post,
 * sign the parent in, and fill the form through its refusals until PaymentSiblingConfrm opens.
 * Each of those tests then either lets the payment fail and checks that the member's record is
 * unchanged, or pays and checks the new dates, class and family link. The father test adds an
 * account through the form without payment and finds it listed on a rebuilt home screen.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lorbevel.srijanpublisher.profile.AddAccountUpgrade;
import com.lorbevel.srijanpublisher.register.PaymentSiblingConfrm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Renew a family member (My_Account chooser -> AddAccountUpgrade -> PaymentSiblingConfrm); add a family account (Addaccount). */
public class FamilyAccountTest extends PaymentRun {

	@Test
	public void unpaidFamilyMemberRenewalChangesNothing() throws Exception {
		// Nothing is paid: the payment ends in a not-completed dialog, and then the server's
		// failure message appears.
		Activity confirm = toMemberRenewal("gita.r@example.com", "9876513001", "kiran.r@example.com", "9876513002");
		press(confirm, "Confirm and pay");
		Dialog failed = waitFor("the failure", 10000, () -> dialogWith("Payment was not completed."));
		press(failed, "OK");
		waitFor("the server's answer", 10000, () -> dialogWith("Account Failure! Contact  Administrator") != null);
		// The child's valid_to is still twelve months from today, so the failed renewal changed
		// nothing.
		assertEquals(LocalDate.now().plusMonths(12).toString(), user("kiran.r@example.com", "child99").getString("valid_to"));
	}

	@Test
	public void paidFamilyMemberRenewalExtendsTheFamilyPeriod() throws Exception {
		Activity confirm = toMemberRenewal("hema.v@example.com", "9876513003", "arjun.v@example.com", "9876513004");
		payPaidForFamily(confirm);
		// Paying for the 3-month plan chosen in toMemberRenewal moves the child's valid_to from 12
		// to 15 months ahead.
		assertEquals(LocalDate.now().plusMonths(15).toString(), user("arjun.v@example.com", "child99").getString("valid_to"));
		// CBSE's Class 6, not the other board's class of that name
		assertEquals("28", user("arjun.v@example.com", "child99").getString("category_id"));
		// The parent's valid_to moves to the same date, which is how the family period is
		// extended.
		assertEquals(LocalDate.now().plusMonths(15).toString(), user("hema.v@example.com").getString("valid_to"));
	}

	@Test
	public void fatherAccountIsAddedAfterTheFieldChecks() throws Exception {
		account("nila.k@example.com", "secret9", "9876513005", "34");
		premium("nila.k@example.com", "4");
		Activity home = addAccount(signedIn("nila.k@example.com", "secret9"));
		press(home, "Add a sibling");
		// Add a sibling first shows a note that parents must be added first, and the note must be
		// dismissed before the form is used.
		Dialog first = waitFor("the parents-first note", 10000, () -> dialogWith("1. Add Father/Mother Account First."));
		press(first, "OK");

		// a child account is asked for its board and class
		select(home.findViewById(R.id.type_spinner), "Child");
		assertTrue(home.findViewById(R.id.board_spinner).isShown());
		assertTrue(home.findViewById(R.id.class_spinner).isShown());
		// With Father chosen, the e-mail field already holds the signed-in parent's address, as
		// checked next.
		select(home.findViewById(R.id.type_spinner), "Father");
		EditText name = home.findViewById(R.id.name), password = home.findViewById(R.id.password);
		assertEquals("nila.k@example.com", ((EditText) home.findViewById(R.id.email)).getText().toString());
		// A name made of digits is refused with an error on the name field.
		type(home, R.id.name, "12345");
		type(home, R.id.password, "father9");
		press(home, "Add account");
		assertEquals("Please enter alphabet only", name.getError().toString());
		type(home, R.id.name, "Ramesh");
		type(home, R.id.email, "ramesh.k@example.com");
		// A three-letter password fails the six-letter minimum.
		type(home, R.id.password, "abc");
		press(home, "Add account");
		assertEquals("Please enter minimum 6 letters", password.getError().toString());
		type(home, R.id.password, "father9");
		type(home, R.id.mobile, "9876513006");
		press(home, "Add account");
		Dialog added = waitFor("the account added", 10000,
				() -> dialogWith("Account has been added successfully. You will login check your account."));
		press(added, "OK");

		// the home screen is made anew (it opens on Home); the list is on Add Account
		Activity again = addAccount(waitFor("the home screen again", 10000, () -> resumed(LaunchingActivity.class) != home ? resumed(LaunchingActivity.class) : null));
		ListView list = again.findViewById(R.id.list);
		// The list is ready once its adapter holds a single entry, the new father, whose item text
		// is his name and e-mail on two lines.
		waitFor("the account list", 10000, () -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Ramesh\nramesh.k@example.com", list.getAdapter().getItem(0).toString());
		// The server stores the account with role F.
		assertEquals("F", user("ramesh.k@example.com", "father9").getString("role"));
	}

	@Test
	public void unpaidSiblingAccountIsNotMadeAndATakenEmailIsRefused() throws Exception {
		Activity confirm = toSiblingPayment("uma.s@example.com", "9876513007", "anu.s@example.com", "9876513008");
		press(confirm, "Confirm and pay");
		Dialog failed = waitFor("the failure", 10000, () -> dialogWith("Payment was not completed."));
		press(failed, "OK");
		waitFor("the server's answer", 10000, () -> dialogWith("Account Failure! Contact  Administrator") != null);
		// After the unpaid attempt, the sibling's record has status false.
		assertEquals("false", user("anu.s@example.com", "sister9").getString("status"));
	}

	@Test
	public void paidSiblingAccountIsMadeThroughPaymentSiblingConfrm() throws Exception {
		Activity confirm = toSiblingPayment("devi.t@example.com", "9876513009", "ravi.t@example.com", "9876513010");
		payPaidForFamily(confirm);
		JSONObject sibling = user("ravi.t@example.com", "sister9");
		// The paid sibling is premium for the 1-month plan picked in toSiblingPayment and is
		// linked to the parent through FAMILY_ID, which equals the parent's reg_id.
		assertEquals("PREM", sibling.getString("reg_type"));
		assertEquals(LocalDate.now().plusMonths(1).toString(), sibling.getString("valid_to"));
		assertEquals(user("devi.t@example.com").getString("reg_id"), sibling.getString("FAMILY_ID"));
		// CBSE's Class 6, not the other board's class of that name
		assertEquals("28", sibling.getString("category_id"));
	}

	/** The drawer's Add Account page on the home screen, once it has loaded. */
	static Activity addAccount(Activity home) {
		// The spinner count check waits until the account types have loaded past the first entry.
		drawer("Add Account");
		waitFor("the account types", 10000, () -> count(home, R.id.type_spinner) > 1);
		return home;
	}

	/**
	 * A premium parent with a father account; from the start, Add Account's sibling form, refused first for want of a
	 * plan and then for the parent's own (taken) e-mail and mobile, then filled in (CBSE, Class 6): the payment confirmation.
	 */
	static Activity toSiblingPayment(String parent, String parentMobile, String sibling, String siblingMobile) throws Exception {
		account(parent, "secret9", parentMobile, "34");
		premium(parent, "4");
		// The father account is added directly through add_account, with the sibling's e-mail
		// prefixed by "father." and the sibling's mobile with its first digit changed to 8. For
		// example, 9876513008 becomes 8876513008, so neither clashes with the sibling's own
		// details.
		post("add_account", "reg_id=" + user(parent).getString("reg_id") + "&sibling=N&sibling_det=F&name=Mohan&email_id=father."
				+ sibling + "&pwd=father9&mobile=8" + siblingMobile.substring(1) + "&platform=Mobile");
		Activity home = addAccount(signedIn(parent, "secret9"));
		press(home, "Add a sibling");
		press(home, "Add account");
		// Pressing Add account with no plan chosen gives only the payment toast.
		assertEquals("Please select a payment", ShadowToast.getTextOfLatestToast());
		pick(home.findViewById(R.id.payment_layout), "1 Month - Rs.100");
		type(home, R.id.name, "Anu");
		type(home, R.id.password, "sister9");
		select(home.findViewById(R.id.country_spinner), "India");
		// States load after India is chosen, and idle drains the main looper before a state is
		// selected.
		waitFor("the states", 10000, () -> count(home, R.id.state_spinner) > 1);
		idle();
		select(home.findViewById(R.id.state_spinner), "Tamil Nadu");
		waitFor("the cities and boards", 10000, () -> count(home, R.id.city_spinner) > 1 && count(home, R.id.board_spinner) > 1);
		select(home.findViewById(R.id.city_spinner), "Chennai");
		select(home.findViewById(R.id.board_spinner), "CBSE");
		select(home.findViewById(R.id.class_spinner), "Class 6");
		press(home, "Add account");
		// The e-mail and mobile fields still hold the parent's own details, so the server refuses
		// the e-mail as taken; both are then replaced with the sibling's.
		waitFor("the taken e-mail", 10000, () -> "Sorry, this email-id already registered!".equals(ShadowToast.getTextOfLatestToast()));
		type(home, R.id.email, sibling);
		type(home, R.id.mobile, siblingMobile);
		press(home, "Add account");
		Activity confirm = next("the payment confirmation");
		assertEquals(PaymentSiblingConfrm.class, confirm.getClass());
		return confirm;
	}

	/**
	 * A premium parent (12 months) with a child account; from the start, My Account's renewal chooser picks the child,
	 * and AddAccountUpgrade is filled in (CBSE, Class 6) after its own checks: the payment confirmation.
	 */
	static Activity toMemberRenewal(String parent, String parentMobile, String child, String childMobile) throws Exception {
		account(parent, "secret9", parentMobile, "34");
		premium(parent, "4");
		// The child is added with sibling_det=S and password child99, and the renewal tests look
		// it up by these details.
		post("add_account", "reg_id=" + user(parent).getString("reg_id") + "&sibling=N&sibling_det=S&name=Kiran&email_id=" + child
				+ "&pwd=child99&mobile=" + childMobile + "&category_id=34&platform=Mobile");
		Activity account = myAccount(signedIn(parent, "secret9"));
		click(account, "Renewal");
		Dialog chooser = waitFor("the account chooser", 10000, () -> dialogWith("Choose Renewal Account"));
		// The chooser's row for the child added above opens AddAccountUpgrade.
		clickRow(chooser.findViewById(R.id.alert_recyclv), "Kiran");
		Activity upgrade = next("the member's plans");
		assertEquals(AddAccountUpgrade.class, upgrade.getClass());
		press(upgrade, "RENEWAL");
		assertEquals("Please select a payment", ShadowToast.getTextOfLatestToast());
		pick(upgrade.findViewById(R.id.payment_layout), "3 Months - Rs.225");
		select(upgrade.findViewById(R.id.country_spinner), "India");
		waitFor("the states", 10000, () -> count(upgrade, R.id.state_spinner) > 1);
		idle();
		select(upgrade.findViewById(R.id.state_spinner), "Tamil Nadu");
		waitFor("the cities and boards", 10000, () -> count(upgrade, R.id.city_spinner) > 1 && count(upgrade, R.id.board_spinner) > 1);
		select(upgrade.findViewById(R.id.city_spinner), "Chennai");
		select(upgrade.findViewById(R.id.board_spinner), "CBSE");
		select(upgrade.findViewById(R.id.class_spinner), "Class 6");
		// Each RENEWAL press stops at the next unmet check: first the plan, then the terms box,
		// and once both are met it opens the confirmation.
		press(upgrade, "RENEWAL");
		CheckBox terms = upgrade.findViewById(R.id.ack);
		assertEquals("Please check Terms & Conditions", terms.getError().toString());
		terms.setChecked(true);
		press(upgrade, "RENEWAL");
		Activity confirm = next("the payment confirmation");
		assertEquals(PaymentSiblingConfrm.class, confirm.getClass());
		return confirm;
	}
}
