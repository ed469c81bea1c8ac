/*
 * Robolectric tests of signing in with email and password, checking where each outcome leads. A
 * right password opens the home screen, and a lapsed subscription gets an upgrade prompt. Empty
 * fields get field errors and a wrong password gets an invalid-login popup, while a request
 * interrupted by leaving the screen can be sent again. signIn() is the shared path: it sets
 * WHICH_USER so start() goes past the intro to the registration landing, opens SignIn, types both
 * fields and presses the button. Each test then reads STATUS, VALID_STATUS or C_ID back from
 * ConfigApp to check what the sign-in stored.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.login.SignIn;
import com.lorbevel.srijanpublisher.register.My_Account;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign in with email and password. */
public class SignInTest extends AuthRun {

	@Test
	public void rightPasswordOpensHome() throws Exception {
		account("asha@example.com", "secret9", "9876500001", "34");
		assertEquals(LaunchingActivity.class, signedIn("asha@example.com", "secret9").getClass());
		// A successful sign-in stores STATUS as the string "true".
		assertEquals("true", ConfigApp.getKey(app(), ConfigApp.STATUS));
	}

	/**
	 * The server marks the account expired, so sign-in shows an upgrade prompt and stores
	 * VALID_STATUS "0". Cancelling and signing in again keeps C_ID, and the positive button opens
	 * My_Account with type "Upgrade".
	 */
	@Test
	public void lapsedSubscriptionAsksToUpgrade() throws Exception {
		account("lapsed@example.com", "secret9", "9876500002", "28");
		server.expireSubscription("lapsed@example.com");
		Activity signIn = signIn("lapsed@example.com", "secret9");
		// The sign-in answer comes back later, so the latest dialog is polled for up to 10000 ms
		// until it is an AlertDialog.
		AlertDialog prompt = waitFor("the prompt", 10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				? (AlertDialog) ShadowDialog.getLatestDialog() : null);
		assertTrue(prompt.isShowing());
		assertEquals("Upgrade now", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Later", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(signIn.getString(R.string.upgrade_msg), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
		assertEquals("0", ConfigApp.getKey(app(), ConfigApp.VALID_STATUS));
		// a tap beside the prompt closes it; signing in again keeps the course the same
		String course = ConfigApp.getKey(app(), ConfigApp.C_ID);
		// The course id must not be empty, or the check that it stays the same after the second
		// sign-in would pass with nothing stored.
		assertFalse(course.isEmpty());
		prompt.cancel();
		signIn.findViewById(R.id.login_lvbtn).performClick();
		// This wait also needs isShowing(), because the cancelled first prompt can still be the
		// latest dialog until the new one appears.
		prompt = waitFor("the second prompt", 10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
		assertEquals(course, ConfigApp.getKey(app(), ConfigApp.C_ID));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls until an activity start is queued, which the positive button makes happen.
		Intent account = waitFor("My Account", 5000, () -> shadowOf(app()).getNextStartedActivity());
		assertEquals(My_Account.class.getName(), account.getComponent().getClassName());
		assertEquals("Upgrade", account.getStringExtra("type"));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		account("ravi@example.com", "secret9", "9876500003", "34");
		Activity signIn = signIn("", "");
		// signIn("", "") presses the button with both fields empty, so both errors are set at
		// once.
		assertEquals("Please enter id", error(signIn, R.id.email_id));
		assertEquals("Please enter password", error(signIn, R.id.password));
		type(signIn, R.id.email_id, "ravi@example.com");
		signIn.findViewById(R.id.login_lvbtn).performClick();
		assertEquals("Please enter password", error(signIn, R.id.password));
		// Once the email is typed, its error is cleared while the missing password still gets one.
		assertNull(error(signIn, R.id.email_id));

		type(signIn, R.id.password, "secret8");
		signIn.findViewById(R.id.login_lvbtn).performClick();
		// The invalid-login popup is recognised by its alert_loginmsgtv view, since a progress
		// dialog can be the latest dialog while the request is running.
		Dialog popup = waitFor("the invalid-login popup", 10000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.findViewById(R.id.alert_loginmsgtv) != null ? d : null;
		});
		assertEquals("Please enter a valid User Name & Password",
				((TextView) popup.findViewById(R.id.alert_loginmsgtv)).getText().toString());
		popup.findViewById(R.id.alert_loginsubmit).performClick();
		// Dismissing the popup leaves the SignIn screen open and STATUS "false".
		assertTrue(!popup.isShowing() && !signIn.isFinishing());
		assertEquals("false", ConfigApp.getKey(app(), ConfigApp.STATUS));
	}

	@Test
	public void leavingWhileSigningInLetsTheFormBeSentAgain() throws Exception {
		account("meena@example.com", "secret9", "9876500004", "34");
		ConfigApp.putkey(app(), ConfigApp.WHICH_USER, "true");
		start();
		next("the registration landing").findViewById(R.id.newlogin_imagev).performClick();
		// The sign-in screen is reached through an ActivityController, so the test can drive its
		// lifecycle by hand.
		ActivityController<Activity> screen = CatalogueRun.opened("sign in");
		Activity signIn = screen.get();
		type(signIn, R.id.email_id, "meena@example.com");
		type(signIn, R.id.password, "secret9");
		signIn.findViewById(R.id.login_lvbtn).performClick();
		// The dialog shown straight after the press is the progress dialog of the running request.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// the person switches to another app before the answer comes, then returns
		screen.pause().stop().restart().start().resume();
		assertFalse(progress.isShowing());
		signIn.findViewById(R.id.login_lvbtn).performClick();
		assertEquals(LaunchingActivity.class, next("home").getClass());
	}

	/** From the start through the registration landing to SignIn, with these typed and "Sign in" pressed. */
	static Activity signIn(String email, String password) {
		// With WHICH_USER "true", start() skips the intro and opens the registration landing, as
		// StartTest shows after the intro's finish.
		ConfigApp.putkey(app(), ConfigApp.WHICH_USER, "true");
		start();
		Activity landing = next("the registration landing");
		landing.findViewById(R.id.newlogin_imagev).performClick();
		Activity signIn = next("sign in");
		assertEquals(SignIn.class, signIn.getClass());
		type(signIn, R.id.email_id, email);
		type(signIn, R.id.password, password);
		signIn.findViewById(R.id.login_lvbtn).performClick();
		return signIn;
	}
}
