/*
 * Drives the forgot-password flow across its screens: the e-mail entry, the code screen, the
 * new-password screen, then sign-in. Each test creates an account on the server and reaches
 * Forgot_Password through forgotPassword(). It types the code the server last issued for that
 * e-mail, either unchanged or deliberately altered. The server is then asked directly which
 * password it accepts, which confirms the change, or its absence, beyond what the screens show.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lorbevel.srijanpublisher.login.Forgot_Password;
import com.lorbevel.srijanpublisher.login.Forgot_Password_Activation;
import com.lorbevel.srijanpublisher.login.Password_reset;
import com.lorbevel.srijanpublisher.login.SignIn;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.json.JSONObject;
import org.junit.Test;

/** A forgotten password is replaced through a code sent to the account, then used to sign in. */
public class PasswordTest extends AuthRun {

	@Test
	public void codeSentToTheAccountLetsANewPasswordBeSetAndUsed() throws Exception {
		account("priya@example.com", "secret9", "9876530001", "34");
		Activity forgot = forgotPassword();
		type(forgot, R.id.txt, "priya@example.com");
		press(forgot, "Send code");
		Activity code = next("the code screen");
		assertEquals(Forgot_Password_Activation.class, code.getClass());
		// The mobile 9876530001 must appear as XXXXXX0001: six masked characters, then its last
		// four digits.
		assertTrue(texts(code), texts(code).contains("XXXXXX0001") && texts(code).contains("priya@example.com"));
		type(code, R.id.code_txt, server.lastOtp("priya@example.com"));
		Activity reset = next("the new password screen");
		assertEquals(Password_reset.class, reset.getClass());
		type(reset, R.id.reset_new_pwd, "newpass7");
		type(reset, R.id.reset_confirm_pwd, "newpass7");
		reset.findViewById(R.id.reset_pwd_btn).performClick();
		toast("Password changed successfully. Please sign in");

		Activity signIn = next("sign in");
		assertEquals(SignIn.class, signIn.getClass());
		type(signIn, R.id.email_id, "priya@example.com");
		type(signIn, R.id.password, "newpass7");
		signIn.findViewById(R.id.login_lvbtn).performClick();
		assertEquals(LaunchingActivity.class, next("home").getClass());
		assertEquals("priya@example.com", ConfigApp.getKey(app(), ConfigApp.EMAILID));
		// The server must now refuse the old password, so verifying with it reports status false.
		assertEquals("false", new JSONObject(post("user_verification", "email_id=priya@example.com&password=secret9")).getString("status"));
	}

	@Test
	public void unknownEmailAndWrongCodeAreRefused() throws Exception {
		account("gita@example.com", "secret9", "9876530002", "34");
		Activity forgot = forgotPassword();
		type(forgot, R.id.txt, "nobody@example.com");
		press(forgot, "Send code");
		toast("Sorry! Your Email ID is not registered with us");
		// A refused e-mail leaves the person on the same screen, with no activity started.
		assertNull(shadowOf(app()).getNextStartedActivity());

		type(forgot, R.id.txt, "gita@example.com");
		press(forgot, "Send code");
		Activity code = next("the code screen");
		String otp = server.lastOtp("gita@example.com");
		// Adds one to the real code, wraps at a million and zero-pads to six digits, so the typed
		// code always differs: 004512 becomes 004513, and 999999 becomes 000000.
		type(code, R.id.code_txt, String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000));
		toast("Please enter valid otp");
		assertNull(shadowOf(app()).getNextStartedActivity());
		// A wrong code changes nothing: the original password still verifies.
		assertEquals("true", new JSONObject(post("user_verification", "email_id=gita@example.com&password=secret9")).getString("status"));
	}

	/** From the start through the registration landing and SignIn's "Forgot password?". */
	static Activity forgotPassword() {
		// Set before start(), as the next step expects the registration landing to open first.
		ConfigApp.putkey(app(), ConfigApp.WHICH_USER, "true");
		start();
		next("the registration landing").findViewById(R.id.newlogin_imagev).performClick();
		press(next("sign in"), "Forgot password?");
		Activity forgot = next("forgot password");
		assertEquals(Forgot_Password.class, forgot.getClass());
		return forgot;
	}
}
