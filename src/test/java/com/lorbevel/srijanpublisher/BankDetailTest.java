package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.referrals.RefBankDetailFragment;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My Referral -> Bank: the payout bank account, added with an IFSC the server knows, edited with the OTP it sends. */
public class BankDetailTest extends AppRun {

	@Test
	public void addThenEditWithTheOtpShowsTheAccount() throws Exception {
		account("bank.add@example.com", "secret9", "9876513001", "34");
		Activity wallet = bankTab("bank.add@example.com");
		Dialog add = addForm(wallet);
		fill(add, "Asha Kumar", "01234567890", "01234567890", "TEST0000001");
		// The IFSC lookup answers in the background, so the branch line filling in shows the code
		// was accepted, and submit is pressed only after that.
		waitFor("the branch", 10000, () -> text(add, R.id.ifscode_errortv).equals("Test Bank,  Chennai Main"));
		add.findViewById(R.id.bank_dtl_submit).performClick();
		waitFor("the saved account", 10000, () -> wallet.findViewById(R.id.bank_details_show).isShown());
		assertEquals("Your Bank Details Successfully updated!", text(ShadowDialog.getLatestDialog(), R.id.alert_disable_txt));
		// The 11-digit account number is shown with its first seven digits masked, leaving 7890.
		assertTrue(texts(wallet), texts(wallet).contains("[Asha Kumar][Test Bank][*******7890][Chennai Main][TEST0000001]"));

		ReferralTest.click(wallet, R.id.bank_dtl_edit);
		Dialog edit = form("Edit Bank Details");
		assertEquals("01234567890", text(edit, R.id.confirm_accountno_ed));
		// Opening the edit form looks up the saved code again, and its branch appears before any
		// new values are typed.
		waitFor("the saved code's branch", 10000, () -> text(edit, R.id.ifscode_errortv).equals("Test Bank,  Chennai Main"));
		fill(edit, "Asha K", "09876543210", "09876543210", "TEST0000002");
		waitFor("the branch", 10000, () -> text(edit, R.id.ifscode_errortv).equals("Test Bank,  Bengaluru Central"));
		edit.findViewById(R.id.bank_dtl_submit).performClick();
		// An edit is not saved at once: submit has the server send an OTP to the account's mobile,
		// and a further dialog takes that code.
		waitFor("the OTP sent", 10000, () -> "OTP sent your mobile number".equals(ShadowToast.getTextOfLatestToast()));
		Dialog otp = ShadowDialog.getLatestDialog();
		// The mobile 9876513001 keeps its first three and last three digits: 987****001.
		assertTrue(ReferralTest.texts(otp), ReferralTest.texts(otp).contains("[Mobile No: 987****001]"));

		String sent = server.lastOtp("9876513001");
		// Any code but the one sent: 111111, or 222222 when 111111 is the one sent, so the refusal
		// is certain.
		type(otp, R.id.bank_otp_ed, sent.equals("111111") ? "222222" : "111111");
		otp.findViewById(R.id.bank_otp_btn).performClick();
		waitFor("the refusal", 10000, () -> "Enter valid OTP \nor\n Server Error, Try Again!".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code leaves the OTP dialog open for another try; the right code then saves the
		// edit and closes it.
		assertTrue(otp.isShowing());

		type(otp, R.id.bank_otp_ed, sent);
		otp.findViewById(R.id.bank_otp_btn).performClick();
		waitFor("the edited account", 10000, () -> texts(wallet).contains("[Asha K][Test Bank][*******3210][Bengaluru Central][TEST0000002]"));
		assertFalse(otp.isShowing());
	}

	@Test
	public void mismatchEmptyHolderAndUnknownIfscAreRefused() throws Exception {
		account("bank.bad@example.com", "secret9", "9876513011", "34");
		Activity wallet = bankTab("bank.bad@example.com");
		Dialog add = addForm(wallet);

		// A blank holder name and account numbers that differ in the last digit are both refused
		// on submit: the toast names the mismatch, and each field carries its own error.
		fill(add, " ", "01234567890", "01234567891", "TEST0000001");
		waitFor("the branch", 10000, () -> text(add, R.id.ifscode_errortv).equals("Test Bank,  Chennai Main"));
		add.findViewById(R.id.bank_dtl_submit).performClick();
		assertEquals("Account Number Mismatch", ShadowToast.getTextOfLatestToast());
		assertEquals("Account Number Mismatch", ((EditText) add.findViewById(R.id.confirm_accountno_ed)).getError().toString());
		assertEquals("Enter Account Holder Name", ((EditText) add.findViewById(R.id.acc_holdrname_ed)).getError().toString());
		assertTrue(add.isShowing());

		fill(add, "Asha Kumar", "01234567890", "01234567890", "ZZZZ0000009");
		waitFor("the lookup", 10000, () -> text(add, R.id.ifscode_errortv).equals("Invalid IFSC code"));
		add.findViewById(R.id.bank_dtl_submit).performClick();
		assertEquals("Invalid IFSC code", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
		assertEquals("\"false\"", post("referral_bankdetails", "reg_id=" + ConfigApp.getKey(app(), ConfigApp.REG_ID) + "&action=SHOW"));

		// a known code, then another typed while its lookup can't get through: the earlier answer doesn't count for it
		type(add, R.id.ifsc_code_ed, "TEST0000001");
		waitFor("the branch", 10000, () -> text(add, R.id.ifscode_errortv).equals("Test Bank,  Chennai Main"));
		backendReachable(false);
		type(add, R.id.ifsc_code_ed, "TEST0000009");
		waitFor("the failed lookup", 10000, () -> "Network error, try again!".equals(ShadowToast.getTextOfLatestToast()));
		add.findViewById(R.id.bank_dtl_submit).performClick();
		// A lookup that failed leaves the form treating the code as invalid, though an earlier
		// code had passed.
		assertEquals("Invalid IFSC code", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
	}

	@Test
	public void aSaveThatFailsKeepsTheFormAndOneEndingAfterLeavingIsQuiet() throws Exception {
		account("bank.fail@example.com", "secret9", "9876513021", "34");
		Activity wallet = bankTab("bank.fail@example.com");
		Dialog add = addForm(wallet);
		fill(add, "Asha Kumar", "01234567890", "01234567890", "TEST0000001");
		waitFor("the branch", 10000, () -> text(add, R.id.ifscode_errortv).equals("Test Bank,  Chennai Main"));
		backendReachable(false);
		add.findViewById(R.id.bank_dtl_submit).performClick();
		waitFor("the failure", 10000, () -> "Error, Try Again!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.isShowing());
		// A failed save keeps the dialog open with what was typed, so the person can send it
		// again.
		assertEquals("Asha Kumar", text(add, R.id.acc_holdrname_ed));

		// sent again, and the person leaves the page before the answer
		backendReachable(true);
		// From here background work waits until runAll, and what it then hands back to the screen
		// waits for the main looper.
		PausedExecutorService held = heldTasks();
		add.findViewById(R.id.bank_dtl_submit).performClick();
		held.runAll();
		// The fragment is removed before the looper idles, so the server's answer reaches a page
		// that is already gone; the test only needs that delivery not to fail.
		AppRun.leave(wallet, RefBankDetailFragment.class);
		shadowOf(Looper.getMainLooper()).idle();
		// saved, and no dialog for the page that is gone
		assertEquals("Asha Kumar", new JSONObject(post("referral_bankdetails", "reg_id=" + ConfigApp.getKey(app(), ConfigApp.REG_ID)
				+ "&action=SHOW")).getString("ACCOUNT_HOLDER_NAME"));
	}

	/** A signed-in user's My Referral, on the Bank tab. */
	private static Activity bankTab(String email) {
		Activity wallet = ReferralTest.myReferral(signedIn(email, "secret9"));
		// Tab index 2 is the Bank tab.
		ReferralTest.tab(wallet, 2);
		return wallet;
	}

	/** The bank tab's add form, opened once the tab shows that no account is on record. */
	private static Dialog addForm(Activity wallet) {
		waitFor("the add form", 10000, () -> wallet.findViewById(R.id.fresh_bank_add).isShown());
		ReferralTest.click(wallet, R.id.fresh_bank_add);
		return form("Add Bank Details");
	}

	private static Dialog form(String title) {
		// The 5000 ms is raised to waitFor's 30 s floor; the lookup is retried until it returns a
		// non-null dialog.
		return waitFor(title, 5000, () -> ReferralTest.dialogTitled(title));
	}

	private static void fill(Dialog d, String holder, String account, String confirm, String ifsc) {
		type(d, R.id.acc_holdrname_ed, holder);
		type(d, R.id.accountno_ed, account);
		type(d, R.id.confirm_accountno_ed, confirm);
		type(d, R.id.ifsc_code_ed, ifsc);
		// Idling runs the work queued on the main looper by the typing before the caller checks
		// the form.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Finds the field in the dialog's own views, which the activity's findViewById in AppRun.type
	 * would not reach.
	 */
	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
