package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;

/** J2: a new account through the registration steps, from the registration landing to Home. */
public class RegistrationTest extends AuthRun {

	@Test
	public void newAccountRegistersSignsInAndLandsOnHome() {
		Activity reg = registerFromLanding();
		stepOne(reg, "Asha K", "9876510001");
		stepTwo(reg, server.lastOtp("9876510001"));
		stepThree(reg, "Tamil Nadu", "Tamil Nadu State Board", "Class 6");
		stepFour(reg, "asha.k@example.com", "secret9", "secret9");
		waitFor("step five", 10000, () -> step(reg, "RegFrgFive"));
		press(reg, "Get started");
		assertEquals(LaunchingActivity.class, next("home").getClass());
		assertEquals("true", ConfigApp.getKey(app(), ConfigApp.STATUS));
		assertEquals("asha.k@example.com", ConfigApp.getKey(app(), ConfigApp.EMAILID));
		assertEquals("34", ConfigApp.getKey(app(), ConfigApp.K_12));
		assertEquals("9876510001", ConfigApp.getKey(app(), ConfigApp.MOBILE_NO));
	}

	@Test
	public void eachStepRefusesItsMistakeAndKeepsThePersonThere() throws Exception {
		Activity reg = registerFromLanding();
		type(reg, R.id.reg_nameet, "Ravi M");
		type(reg, R.id.reg_mobileet, "987651000");
		reg.findViewById(R.id.proceed_btn).performClick();
		assertEquals("Please enter valid mobile number", error(reg, R.id.reg_mobileet));
		assertTrue(step(reg, "RegFrgOne"));

		stepOne(reg, "Ravi M", "9876510002");
		String otp = server.lastOtp("9876510002");
		type(reg, R.id.otp_text, otp.substring(0, 5));
		reg.findViewById(R.id.otpverify_btn).performClick();
		assertEquals("Please enter correct OTP", error(reg, R.id.otp_text));
		type(reg, R.id.otp_text, String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000));
		toast("Invalid OTP, try again!");
		assertTrue(step(reg, "RegFrgTwo"));

		stepTwo(reg, otp);
		reg.findViewById(R.id.boardclass_regbtn).performClick();
		toast("Please Select State");
		assertTrue(step(reg, "RegFrgThree"));

		stepThree(reg, "Delhi", "CBSE", "Class 7");
		stepFour(reg, "ravi.m@example.com", "secret9", "secret8");
		toast("Password Mismatch");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(step(reg, "RegFrgFour"));
		assertEquals("false", post("check_user", "email_id=ravi.m@example.com"));
	}

	/** From the start to the registration landing, then "Register". */
	static Activity registerFromLanding() {
		ConfigApp.putkey(app(), ConfigApp.WHICH_USER, "true");
		start();
		Activity reg = next("the registration landing");
		reg.findViewById(R.id.newreg_imagev).performClick();
		waitFor("step one", 5000, () -> step(reg, "RegFrgOne"));
		return reg;
	}

	static boolean step(Activity reg, String tag) {
		Fragment f = ((AppCompatActivity) reg).getSupportFragmentManager().findFragmentByTag(tag);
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
		reg.findViewById(R.id.reg_ack).performClick();
		reg.findViewById(R.id.commonregister_btn).performClick();
	}
}
