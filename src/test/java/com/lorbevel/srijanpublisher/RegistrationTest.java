/*
 * Walks a person through registration from the landing screen to Home, with steps held in
 * fragments tagged RegFrgOne to RegFrgFive in one activity. stepOne to stepThree each end by
 * waiting for the next fragment to be resumed. stepFour only presses register, so callers wait for
 * the outcome: step five, a toast or a field error. Tests check the values stored in ConfigApp,
 * the account the server returns, and how access codes change the flow. A REF code brings in a
 * Free/Premium choice, while a RETAIL code goes straight on; a code must be applied before step
 * one accepts it.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** A new account through the registration steps, from the registration landing to Home. */
public class RegistrationTest extends AuthRun {

	@Test
	public void newAccountRegistersSignsInAndLandsOnHome() {
		Activity reg = registerFromLanding();
		stepOne(reg, "Asha K", "9876510001");
		stepTwo(reg, server.lastOtp("9876510001"));
		stepThree(reg, "Tamil Nadu", "Tamil Nadu State Board", "Class 6");
		stepFour(reg, "asha.k@example.com", "secret9", "secret9");
		// stepFour doesn't wait, so the test waits here for step five before pressing "Get
		// started".
		waitFor("step five", 10000, () -> step(reg, "RegFrgFive"));
		press(reg, "Get started");
		assertEquals(LaunchingActivity.class, next("home").getClass());
		// The stored status, email, class id and mobile show that sign-in happened as part of
		// registration.
		assertEquals("true", ConfigApp.getKey(app(), ConfigApp.STATUS));
		assertEquals("asha.k@example.com", ConfigApp.getKey(app(), ConfigApp.EMAILID));
		assertEquals("34", ConfigApp.getKey(app(), ConfigApp.K_12));
		assertEquals("9876510001", ConfigApp.getKey(app(), ConfigApp.MOBILE_NO));
	}

	@Test
	public void eachStepRefusesItsMistakeAndKeepsThePersonThere() throws Exception {
		Activity reg = registerFromLanding();
		type(reg, R.id.reg_nameet, "Ravi M");
		// Nine digits: refused with an error on the field, and step one stays resumed.
		type(reg, R.id.reg_mobileet, "987651000");
		reg.findViewById(R.id.proceed_btn).performClick();
		assertEquals("Please enter valid mobile number", error(reg, R.id.reg_mobileet));
		assertTrue(step(reg, "RegFrgOne"));
		type(reg, R.id.reg_nameet, "Al");
		type(reg, R.id.reg_mobileet, "9876510002");
		// A full mobile number triggers a check with a progress dialog; it must close before
		// proceed is pressed, or the next dialog check would see it.
		waitFor("the mobile check", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
		reg.findViewById(R.id.proceed_btn).performClick();
		assertEquals("Please enter correct name", error(reg, R.id.reg_nameet));
		// A refused name sends no request, so no dialog is showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		stepOne(reg, "Ravi M", "9876510002");
		String otp = server.lastOtp("9876510002");
		// Five of the six OTP digits are refused on the field before anything is sent.
		type(reg, R.id.otp_text, otp.substring(0, 5));
		reg.findViewById(R.id.otpverify_btn).performClick();
		assertEquals("Please enter correct OTP", error(reg, R.id.otp_text));
		// Adding one modulo 1000000 gives another six-digit OTP that never equals the real one,
		// for example "123456" becomes "123457" and "999999" becomes "000000". Typing six digits
		// submits on its own, which is why no button is pressed here or in stepTwo.
		type(reg, R.id.otp_text, String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000));
		toast("Invalid OTP, try again!");
		assertTrue(step(reg, "RegFrgTwo"));

		stepTwo(reg, otp);
		// Pressing register on step three with no state chosen is refused with a toast.
		reg.findViewById(R.id.boardclass_regbtn).performClick();
		toast("Please Select State");
		assertTrue(step(reg, "RegFrgThree"));

		stepThree(reg, "Delhi", "CBSE", "Class 7");
		// Mismatched passwords give a toast; idling lets the activity settle before the step
		// check.
		stepFour(reg, "ravi.m@example.com", "secret9", "secret8");
		toast("Password Mismatch");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(step(reg, "RegFrgFour"));
		// A confirmation that differs from the password only in case is still a mismatch, this
		// time shown as a field error.
		type(reg, R.id.reg_confrmpword_et, "Secret9");
		reg.findViewById(R.id.commonregister_btn).performClick();
		assertEquals("Password Mismatch", error(reg, R.id.reg_confrmpword_et));
		// None of the refused attempts left an account behind for this email.
		assertEquals("false", post("check_user", "email_id=ravi.m@example.com"));
	}

	/** A friend's referral code is applied; after the login details the Free/Premium choice follows, Free leads on. */
	@Test
	public void referralCodeIsAppliedAndOffersFreeOrPremium() throws Exception {
		account("meena@example.com", "secret9", "9876510010", "28");
		// The referral code belongs to an existing account and grants 30 days.
		server.addAccessCode("MEENA30", "REF", "meena@example.com", 30);
		Activity reg = registerFromLanding();
		applyCode(reg, "MEENA30");
		// The applied code reports its free days back on the landing step.
		assertEquals("Code applied: 30 days free access", ((TextView) reg.findViewById(R.id.accesscode_resulttv)).getText().toString());
		stepOne(reg, "Kiran P", "9876510011");
		stepTwo(reg, server.lastOtp("9876510011"));
		stepThree(reg, "Delhi", "CBSE", "Class 6");
		stepFour(reg, "kiran.p@example.com", "secret9", "secret9");
		// With a REF code, step four is followed by the Free/Premium choice before step five.
		waitFor("the Free/Premium choice", 10000, () -> reg.findViewById(R.id.free_promo_linearlv).isShown());
		assertTrue(texts(reg), texts(reg).contains("Asha,"));
		reg.findViewById(R.id.free_regbtn).performClick();
		waitFor("step five", 10000, () -> step(reg, "RegFrgFive"));
		press(reg, "Get started");
		assertEquals(LaunchingActivity.class, next("home").getClass());
		// Taking Free under the referral code stores a PROMO account valid until today plus the
		// code's 30 days.
		assertEquals("PROMO", ConfigApp.getKey(app(), ConfigApp.USER_REG_TYPE));
		assertEquals(LocalDate.now().plusDays(30).toString(), ConfigApp.getKey(app(), ConfigApp.VALID_TO));
	}

	/** A retail code decides the plan itself: no Free/Premium choice, straight on to "Get started". */
	@Test
	public void retailCodeGoesStraightOn() throws Exception {
		// A RETAIL code has no owner account; its 60 days set the validity directly.
		server.addAccessCode("SHOP2024", "RETAIL", null, 60);
		Activity reg = registerFromLanding();
		applyCode(reg, "SHOP2024");
		stepOne(reg, "Lata S", "9876510012");
		stepTwo(reg, server.lastOtp("9876510012"));
		// Tamil Nadu offers both boards, each with a "Class 6"
		stepThree(reg, "Tamil Nadu", "CBSE", "Class 6");
		stepFour(reg, "lata.s@example.com", "secret9", "secret9");
		waitFor("step five", 10000, () -> step(reg, "RegFrgFive"));
		// The result is read from the sign-in endpoint, since the test stops at step five without
		// signing in through the app.
		JSONObject user = new JSONObject(post("user_verification", "email_id=lata.s@example.com&password=secret9"));
		assertEquals("PROMO", user.getString("reg_type"));
		// Valid to today plus the code's 60 days; category_id is the value stored for the chosen
		// state, board and class.
		assertEquals(LocalDate.now().plusDays(60).toString(), user.getString("valid_to"));
		assertEquals("28", user.getString("category_id"));
	}

	/** A code the stand-in does not hold is refused; a changed code must be applied again before going on. */
	@Test
	public void unknownOrUnappliedCodeStopsStepOne() {
		server.addAccessCode("SHOP7", "RETAIL", null, 60);
		Activity reg = registerFromLanding();
		type(reg, R.id.reg_nameet, "Mohan R");
		type(reg, R.id.reg_mobileet, "9876510013");
		applyCode(reg, "NOSUCH1");
		assertEquals("Your 'NOSUCH1' code is invalid.\nPlease verify your code and enter again.",
				((TextView) reg.findViewById(R.id.accesscode_resulttv)).getText().toString());
		// After a refused code, the proceed button stays hidden.
		assertFalse(reg.findViewById(R.id.proceed_btn).isShown());

		type(reg, R.id.reg_accesscode, "SHOP7");
		press(reg, "Apply");
		waitFor("the code applied", 10000, () -> reg.findViewById(R.id.proceed_btn).isShown());
		// The field is changed after a successful apply; the new text is not applied.
		type(reg, R.id.reg_accesscode, "SHOP8");
		reg.findViewById(R.id.proceed_btn).performClick();
		// Proceeding with an unapplied code is refused on the result text, and step one remains.
		assertEquals("Please, First verify 'ACCESS CODE' validity, then continue",
				((TextView) reg.findViewById(R.id.accesscode_resulttv)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(step(reg, "RegFrgOne"));
		// No OTP was requested for this mobile, so step one never reached the server.
		assertEquals(null, server.lastOtp("9876510013"));
	}

	static void applyCode(Activity reg, String code) {
		press(reg, "I have an access code");
		type(reg, R.id.reg_accesscode, code);
		press(reg, "Apply");
		// Returns once the result text shows, whether the code was accepted or refused.
		waitFor("the code's answer", 10000, () -> reg.findViewById(R.id.accesscode_resulttv).isShown());
	}

	/** From the start to the registration landing, then "Register". */
	static Activity registerFromLanding() {
		// Set before start() so the launch leads to the registration landing that the next() below
		// expects.
		ConfigApp.putkey(app(), ConfigApp.WHICH_USER, "true");
		start();
		Activity reg = next("the registration landing");
		reg.findViewById(R.id.newreg_imagev).performClick();
		waitFor("step one", 5000, () -> step(reg, "RegFrgOne"));
		return reg;
	}

	static boolean step(Activity reg, String tag) {
		Fragment f = ((AppCompatActivity) reg).getSupportFragmentManager().findFragmentByTag(tag);
		// A fragment that exists but isn't resumed, such as one left on the back stack, doesn't
		// count as the current step.
		return f != null && f.isResumed();
	}

	static void stepOne(Activity reg, String name, String mobile) {
		type(reg, R.id.reg_nameet, name);
		type(reg, R.id.reg_mobileet, mobile);
		reg.findViewById(R.id.proceed_btn).performClick();
		waitFor("step two", 10000, () -> step(reg, "RegFrgTwo"));
	}

	static void stepTwo(Activity reg, String otp) {
		type(reg, R.id.otp_text, otp);
		waitFor("step three", 10000, () -> step(reg, "RegFrgThree"));
	}

	static void stepThree(Activity reg, String state, String board, String grade) {
		pick(reg, R.id.state_spinner, state);
		android.support.v7.widget.RecyclerView boards = reg.findViewById(R.id.board_recyclerview);
		// Boards arrive from the server after a state is picked, so the list is empty at first.
		waitFor("the boards", 10000, () -> boards.getChildCount() > 0);
		// the cards are scrolled through until the board shows
		waitFor(board, 5000, () -> {
			boards.scrollBy(0, 50);
			return texts(reg).contains(board);
		});
		press(reg, board);
		pick(reg, R.id.class_spinner, grade);
		reg.findViewById(R.id.boardclass_regbtn).performClick();
		waitFor("step four", 10000, () -> step(reg, "RegFrgFour"));
	}

	static void stepFour(Activity reg, String email, String password, String again) {
		type(reg, R.id.reg_confrmemailet, email);
		type(reg, R.id.reg_pword_et, password);
		type(reg, R.id.reg_confrmpword_et, again);
		// The acknowledgement box is ticked before register is pressed on every call, so the tests
		// never exercise it left unticked.
		reg.findViewById(R.id.reg_ack).performClick();
		reg.findViewById(R.id.commonregister_btn).performClick();
	}
}
