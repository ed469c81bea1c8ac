/*
 * Drives the older access-code, promo, premium and renewal screens by building the Intent extras
 * each one reads and launching it directly. Each test then checks what the screen shows, what it
 * starts next, and the user record that user() returns. Codes must be added to `server` with
 * addAccessCode before a screen looks them up. The helpers at the end build those Intents: a
 * filled Access_code form, the extras an activation screen expects, a payment gateway's reply, and
 * a signed-in renewal for Payment_confirmation. Payment switches such as setPaymentsPaid are
 * turned back off in a finally block, so the flag is cleared even when an assertion fails.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.register.Access_code;
import com.lorbevel.srijanpublisher.register.Access_code_activation;
import com.lorbevel.srijanpublisher.register.Access_code_activation_two;
import com.lorbevel.srijanpublisher.register.Activation_success_two;
import com.lorbevel.srijanpublisher.register.Otp_Activation_two;
import com.lorbevel.srijanpublisher.register.PayUMoneyActivity;
import com.lorbevel.srijanpublisher.register.Payment_confirmation;
import com.lorbevel.srijanpublisher.register.Premium_Success;
import com.lorbevel.srijanpublisher.register.Promo_code_activation;
import com.lorbevel.srijanpublisher.register.RegisterFailurePayActivity;
import com.lorbevel.srijanpublisher.register.Renewal_Access_code_activation;
import com.lorbevel.srijanpublisher.register.Renewal_Promo_code_activation;
import com.lorbevel.srijanpublisher.register.Renewal_code;
import com.lorbevel.srijanpublisher.register.Renewal_success;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The older code and renewal screens, which nothing in the current app opens: each is opened with the
 * Intent its old caller built and runs against the stand-in as far as its code goes.
 */
public class OlderCodeScreensTest extends PaymentRun {

	/** Register with an access code (a test's own code; none is seeded). */
	@Test
	public void accessCodeScreensRegisterWithATestAddedCode() throws Exception {
		// The 15 given here returns below as valid_to: the date the test runs plus 15 days.
		server.addAccessCode("SCHOOL15", "PROMO", null, 15);
		Activity form = launch(new Intent(app(), Access_code.class));
		// An unadded code is checked first so the refusal text can be read; the wait polls the
		// status label, waiting up to 10000, because the answer does not arrive in the same step
		// as the click.
		type(form, R.id.code_txt, "NOCODE9");
		form.findViewById(R.id.verify_btn).performClick();
		TextView verdict = form.findViewById(R.id.code_status);
		waitFor("the code refused", 10000, () -> verdict.getText().toString().equals("Sorry, 'NOCODE9' is not a valid code"));

		// Both activation screens get the extras from codeRegistration and skip the form; each
		// must open Otp_Activation_two and leave the account registered as PROMO.
		launch(codeRegistration(Access_code_activation_two.class, "SCHOOL15", "leela.c@example.com", "9876514001"));
		assertEquals(Otp_Activation_two.class, next("the activation code screen").getClass());
		JSONObject u = user("leela.c@example.com");
		assertEquals("PROMO", u.getString("reg_type"));
		// LocalDate.toString gives ISO form, so the expected value is today plus 15 days written
		// as yyyy-mm-dd, the form the server record is compared in.
		assertEquals(LocalDate.now().plusDays(15).toString(), u.getString("valid_to"));

		launch(codeRegistration(Access_code_activation.class, "SCHOOL15", "mani.c@example.com", "9876514002"));
		assertEquals(Otp_Activation_two.class, next("the activation code screen").getClass());
		assertEquals("PROMO", user("mani.c@example.com").getString("reg_type"));
	}

	/** Once a code is taken, the form's board list holds the boards (not their classes). */
	@Test
	public void accessCodeFormListsTheBoards() {
		server.addAccessCode("SCHOOL20", "RETAIL", null, 20);
		Activity form = codeForm("SCHOOL20", "leela.b@example.com", "9876514006");
		Spinner boards = form.findViewById(R.id.board_spinner);
		// The board spinner starts with only its prompt row, so a count above 1 means the boards
		// have arrived.
		waitFor("the boards", 10000, () -> boards.getCount() > 1);
		assertEquals("[Select your School Board][CBSE]", ReportRun.items(boards));
	}

	/** A code bought through the gateway lists its plans; the chosen one goes to the payment confirmation. */
	@Test
	public void aPaidAccessCodeListsItsPlansForThePayment() {
		server.addAccessCode("PAID30", "PAID", null, 30);
		Activity form = codeForm("PAID30", "leela.d@example.com", "9876514008");
		// The plan row holds period and price on two lines; this row's "3 Months" and "449" return
		// below as the months and amt extras.
		pick(form.findViewById(R.id.promo_subs), "3 Months\nRs.449");
		Spinner boards = form.findViewById(R.id.board_spinner);
		waitFor("the boards", 10000, () -> boards.getCount() > 1);
		idle();
		select(boards, "CBSE");
		select(form.findViewById(R.id.class_spinner), "Class 6");
		((CheckBox) form.findViewById(R.id.ack)).setChecked(true);
		form.findViewById(R.id.register).performClick();
		// started returns the Intent that was launched, not a running screen, so only its target
		// class and extras are checked.
		Intent confirm = started("the payment confirmation");
		assertEquals(Payment_confirmation.class.getName(), confirm.getComponent().getClassName());
		assertEquals("3 Months", confirm.getStringExtra("months"));
		assertEquals("449", confirm.getStringExtra("amt"));
	}

	/** The older paid pages: nothing is bought unless a test pays. */
	@Test
	public void olderPaidPagesBuyNothingUnpaid() throws Exception {
		// RESPCODE "-1" makes paidPage mark the transaction failed, so the page shows the failure
		// text and a failure mail must be logged for this e-mail.
		Activity failed = launch(paidPage(Premium_Success.class, "-1", "kala.p@example.com", "9876514003"));
		assertTrue(texts(failed), texts(failed).contains("[Subscription process failed!]") && texts(failed).contains("[Payment was not completed.]"));
		waitFor("the failure mail", 10000, () -> server.logged("send_transaction_failure_mail").stream()
				.anyMatch(m -> m.optString("email_id").equals("kala.p@example.com")));

		// the gateway's answer says paid, but the billing stand-in was not told so by this test
		Activity premium = launch(paidPage(Premium_Success.class, "01", "kala.p@example.com", "9876514003"));
		// The page shows "Activation completed" even though the server's payments are not marked
		// paid.
		waitFor("the server's answer", 10000, () -> texts(premium).contains("Activation completed"));
		Intent promo = paidPage(Promo_code_activation.class, "01", "kala.p@example.com", "9876514003");
		server.addAccessCode("PROMO777", "PROMO", null, 30);
		promo.putExtra("ACCESS_CODE", "PROMO777");
		promo.putExtra("CAPPING_SHOWN", "false");
		Activity promoPage = launch(promo);
		waitFor("the server's answer", 10000, () -> texts(promoPage).contains("Activation completed"));
		// Neither the premium page nor the promo page sets the account's status to "true".
		assertEquals("false", user("kala.p@example.com").getString("status"));

		// Given only an order id and an amount, the PayU page ends with RESULT_CANCELED, as the
		// shadow reports.
		Activity payU = launch(new Intent(app(), PayUMoneyActivity.class).putExtra("ORDER_ID", "W2S1").putExtra("amount", "499"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payU).getResultCode());

		// this older page reads the checksum check's reply as a bare "TRUE"; the current backend answers {"status":"TRUE"}
		Activity confirm = launch(paymentPage("kala.p@example.com", "9876514003"));
		// Pressing pay leads to the "could not be verified" dialog, and dismissing it records a
		// failure for this e-mail.
		press(confirm, "Confirm and pay");
		Dialog unverified = waitFor("the checksum dialog", 10000, () -> dialogWith("The payment could not be verified."));
		press(unverified, "OK, understood");
		JSONObject failure = waitFor("the failure record", 10000, () -> failureOf("kala.p@example.com"));
		// The failure's app_name must end with the checksum-mismatch suffix, and the account must
		// stay FREE.
		assertTrue(failure.toString(), failure.getString("app_name").endsWith(" - Paytm checksum mismatch."));
		assertEquals("FREE", user("kala.p@example.com").getString("reg_type"));
	}

	/** Re-register after a payment the gateway took but the server did not record (the RTN renewal page's cache). */
	@Test
	public void reRegistrationAfterAPaidButUnrecordedPayment() throws Exception {
		// The RTN path needs a plan row and a state chosen before the confirmation page can be
		// reached.
		rtnAccount("jaya.r@example.com", "9876514004");
		Activity upgrade = toRtnUpgrade("jaya.r@example.com");
		clickRow(upgrade.findViewById(R.id.subscrip_upgradercycview), "3 Months");
		select(upgrade.findViewById(R.id.state_spinner), "Tamil Nadu");
		Activity confirm = toRtnConfirmation(upgrade);
		// The next gateway call reports success, so the page goes on to check the payment status,
		// which fails here.
		PaytmPGService.setNextOutcome(paid());
		press(confirm, "Confirm and pay");
		waitFor("the retry button", 10000, () -> confirm.findViewById(R.id.payment_retry).isShown());
		// the gateway's status check can't be reached here, and the page says so
		waitFor("the failed check", 10000, () -> "Payment verification failed, tap retry to update payment!".equals(ShadowToast.getTextOfLatestToast()));
		// Retry sends the payment update again; because payments are not marked paid, the server
		// refuses it and the account stays FREE.
		press(confirm, "Retry payment");
		waitFor("the server's refusal", 10000, () -> "Response error, payment update try again!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("FREE", user("jaya.r@example.com").getString("reg_type"));

		Activity again = launch(new Intent(app(), RegisterFailurePayActivity.class));
		// The retry page shows the cached order: amount 499.0 and an order id beginning with ORD.
		assertTrue(texts(again), texts(again).contains("[Amount][Rs. 499.0]") && texts(again).contains("[Order ID][ORD"));
		// Payments count as paid only around this one press.
		server.setPaymentsPaid(true);
		try {
			press(again, "Register again");
			assertEquals(Activation_success_two.class, next("renewed").getClass());
		} finally {
			server.setPaymentsPaid(false);
		}
		// The recorded payment turns the account into PREM with valid_to three calendar months
		// ahead, using plusMonths(3), not 90 days.
		assertEquals("PREM", user("jaya.r@example.com").getString("reg_type"));
		assertEquals(LocalDate.now().plusMonths(3).toString(), user("jaya.r@example.com").getString("valid_to"));
	}

	/** Renew with an access or promo code, or a paid plan, on the older renewal screens. */
	@Test
	public void renewalScreensRenewByATestAddedCodeOnly() throws Exception {
		account("gopi.n@example.com", "secret9", "9876514005", "34");
		signedIn("gopi.n@example.com", "secret9");
		server.addAccessCode("RENEW30", "RETAIL", null, 30);
		Activity form = launch(new Intent(app(), Renewal_code.class));
		// Renewal_code only has to open as itself; the renewal is driven through the activation
		// Intent below.
		assertEquals(Renewal_code.class, form.getClass());

		Intent byCode = new Intent(app(), Renewal_Access_code_activation.class).putExtra("ACCESS_CODE", "RENEW30")
				.putExtra("EMAIL_ID", "gopi.n@example.com").putExtra("MOBILE_NO", "9876514005").putExtra("USER_SELECTION", "N");
		launch(byCode);
		assertEquals(Otp_Activation_two.class, next("the activation code screen").getClass());
		// The 30-day RENEW30 code is expected to give valid_to of today plus 31 days.
		assertEquals(LocalDate.now().plusDays(31).toString(), user("gopi.n@example.com").getString("valid_to"));

		Intent promo = paidPage(Renewal_Promo_code_activation.class, "01", "gopi.n@example.com", "9876514005");
		promo.putExtra("ACCESS_CODE", "RENEW30").putExtra("CAPPING_SHOWN", "false");
		Activity promoPage = launch(promo);
		// The promo page and both paid-plan pages report their outcome, but the account stays as
		// the code renewal left it: still PROMO with today plus 31 days.
		waitFor("the server's answer", 10000, () -> texts(promoPage).contains("Activation completed"));
		Activity paidPlan = launch(paidPage(Renewal_success.class, "01", "gopi.n@example.com", "9876514005"));
		waitFor("the server's answer", 10000, () -> texts(paidPlan).contains("Activation completed"));
		Activity failedPlan = launch(paidPage(Renewal_success.class, "-1", "gopi.n@example.com", "9876514005"));
		assertTrue(texts(failedPlan), texts(failedPlan).contains("[Sorry! Subscription Process failed!]") && texts(failedPlan).contains("[Payment was not completed.]"));
		JSONObject u = user("gopi.n@example.com");
		assertEquals("PROMO", u.getString("reg_type"));
		assertEquals(LocalDate.now().plusDays(31).toString(), u.getString("valid_to"));
	}

	/** The code and paid pages whose request can't reach the server say so, and stay. */
	@Test
	public void codeAndPaidPagesShowANetworkErrorWhenTheServerCantBeReached() throws Exception {
		// With the backend unreachable, every page in the list must toast the network error and
		// must not finish.
		backendReachable(false);
		for (Intent page : new Intent[]{
				codeRegistration(Access_code_activation.class, "SCHOOL15", "nila.c@example.com", "9876514007"),
				new Intent(app(), Renewal_Access_code_activation.class).putExtra("ACCESS_CODE", "RENEW30").putExtra("EMAIL_ID", "nila.c@example.com")
						.putExtra("MOBILE_NO", "9876514007").putExtra("USER_SELECTION", "N"),
				paidPage(Renewal_Promo_code_activation.class, "01", "nila.c@example.com", "9876514007").putExtra("CAPPING_SHOWN", "false"),
				paidPage(Promo_code_activation.class, "01", "nila.c@example.com", "9876514007").putExtra("CAPPING_SHOWN", "false"),
				paidPage(Premium_Success.class, "01", "nila.c@example.com", "9876514007")}) {
			// The toast record is cleared for each page so a toast from the previous page cannot
			// satisfy the wait.
			ShadowToast.reset();
			Activity shown = launch(page);
			waitFor(shown.getClass().getSimpleName() + "'s network error", 10000, () -> "Network error, try again!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(shown.isFinishing());
		}
	}

	/** Access_code with this code taken, a student's details typed and "One more step" pressed. */
	static Activity codeForm(String code, String email, String mobile) {
		// Verifying the code opens a role dialog that must be answered before the detail fields
		// can be filled. The form is returned straight after "One more step", with no wait for
		// what that click starts.
		Activity form = launch(new Intent(app(), Access_code.class));
		type(form, R.id.code_txt, code);
		form.findViewById(R.id.verify_btn).performClick();
		waitFor("the role question", 10000, () -> dialogWith("Select your Role"));
		ProfilePictureTest.choose("Student");
		type(form, R.id.f_name, "Leela");
		type(form, R.id.email_id, email);
		type(form, R.id.password, "secret9");
		type(form, R.id.mob_no, mobile);
		form.findViewById(R.id.one_more_step).performClick();
		return form;
	}

	/** What the older code forms handed to their activation screens. */
	static Intent codeRegistration(Class<? extends Activity> screen, String code, String email, String mobile) {
		// Only the screen, code, e-mail and mobile vary; the rest is fixed: password secret9,
		// Leela C, Student, board 6, class 34, and a 15-day PROMO licence for one.
		return new Intent(app(), screen).putExtra("ACCESS_CODE", code).putExtra("EMAIL_ID", email).putExtra("PASSWORD", "secret9")
				.putExtra("FIRST_NAME", "Leela").putExtra("LAST_NAME", "C").putExtra("MOBILE_NO", mobile).putExtra("user_role", "Student")
				.putExtra("USER_SELECTION", "Y").putExtra("MAIN_CATEGORY_ID", "6").putExtra("CATEGORY_ID", "34")
				.putExtra("SCHOOL_CODE_REG", "N").putExtra("STATE", "Tamil Nadu").putExtra("CITY", "Chennai").putExtra("COUNTRY", "India")
				.putExtra("CODE_TYPE", "PROMO").putExtra("CODE_TYPE_SPECIFY", "PROMO").putExtra("LICENSE_COUNT", "1")
				.putExtra("LICENSE_DURATION", "15");
	}

	/** What the older payment pages handed on after the gateway answered with this RESPCODE ("01": paid). */
	static Intent paidPage(Class<? extends Activity> screen, String respCode, String email, String mobile) {
		// Every gateway key is first set to an empty string so none reads as absent; keys that
		// need real values are overwritten below.
		Bundle b = new Bundle();
		for (String k : new String[]{"MID", "CURRENCY", "TXNID", "BANKTXNID", "TXNDATE", "GATEWAYNAME", "BANKNAME", "PAYMENTMODE", "TXNTYPE",
				"REFUNDAMT", "FIRST_NAME", "LAST_NAME", "ADDRESS", "STATE", "CITY", "POSTAL", "COUNTRY", "MAIN_CATEGORY_ID", "CATEGORY_ID",
				"DISCOUNT_CODE", "access_code", "ACCESS_CODE"})
			b.putString(k, "");
		// The order id is W2S followed by the mobile, for example W2S9876514003.
		b.putString("ORDERID", "W2S" + mobile);
		b.putString("TXNAMOUNT", "449.00");
		// Only "01" counts as paid; any other code gives TXN_FAILURE and "Payment was not
		// completed.", the text the failure pages show.
		b.putString("STATUS", respCode.equals("01") ? "TXN_SUCCESS" : "TXN_FAILURE");
		b.putString("RESPCODE", respCode);
		b.putString("RESPMSG", respCode.equals("01") ? "Txn Success" : "Payment was not completed.");
		// Plan 2 at 449 for 3 Months, which agrees with TXNAMOUNT 449.00.
		b.putString("SUBSCRIPTION_ID", "2");
		b.putString("SUBSCRIPTION_AMOUNT", "449");
		b.putString("SUBSCRIPTION_TYPE", "3 Months");
		b.putString("EMAIL_ID", email);
		b.putString("PASSWORD", "secret9");
		b.putString("MOBILE_NO", mobile);
		b.putString("USER_SELECTION", "N");
		return new Intent(app(), screen).putExtras(b);
	}

	/** A signed-in account, and what Upgrade's older gateway call handed to Payment_confirmation for its renewal. */
	static Intent paymentPage(String email, String mobile) throws Exception {
		// The account is created and signed in first because renewal_reg_id is read from the
		// stored user's reg_id.
		account(email, "secret9", mobile, "34");
		signedIn(email, "secret9");
		return new Intent(app(), Payment_confirmation.class).putExtra("renewal_reg_id", user(email).getString("reg_id"))
				.putExtra("email", email).putExtra("name", "Jaya").putExtra("mobile_no", mobile).putExtra("state", "Tamil Nadu")
				.putExtra("country", "India").putExtra("user_board", "6").putExtra("user_class", "34").putExtra("months", "3")
				.putExtra("amt_id", "2").putExtra("CALL_TYPE", "NORMAL").putExtra("discount_code", "").putExtra("amt", "449");
	}
}
