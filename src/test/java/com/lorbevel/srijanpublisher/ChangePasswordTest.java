/*
 * Checks the Password tab of edit profile. passwordPage goes from My Profile through the edit
 * button to tab index 3 and keeps the edit screen in edit for leave. change fills the old, new and
 * confirm fields and presses update. A changed password is used at the next sign-in. A short or
 * mismatched new password is refused with a field error before any request, and a wrong old
 * password is refused with a toast, leaving the password unchanged. A failed request shows a
 * network toast, and an answer that arrives after the page is left still changes the password on
 * the server.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import com.lorbevel.srijanpublisher.profile.Change_pwd_fragment;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Change password. */
public class ChangePasswordTest extends ProfileRun {
	/** The edit-profile screen passwordPage opened. */
	private static Activity edit;

	@Test
	public void theNewPasswordWorksAtTheNextSignIn() throws Exception {
		premium("pf.arun@example.com", "secret9", "9010000201", "34");
		Activity home = signedIn("pf.arun@example.com", "secret9");
		change(passwordPage(home), "secret9", "newpass7", "newpass7");
		// ProfileRun::updated is the condition the wait polls for the success dialog.
		waitFor("the success dialog", 5000, ProfileRun::updated);

		drawer("Logout");
		// Logout first asks for confirmation, and the yes button leads to the registration
		// landing.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_logoutyes).performClick();
		Activity landing = next("the registration landing");
		landing.findViewById(R.id.newlogin_imagev).performClick();
		Activity signIn = next("sign in");
		type(signIn, R.id.email_id, "pf.arun@example.com");
		type(signIn, R.id.password, "newpass7");
		signIn.findViewById(R.id.login_lvbtn).performClick();
		// Sign-in with the new password must reach the home screen.
		assertEquals(LaunchingActivity.class, next("home").getClass());
	}

	@Test
	public void shortMismatchedAndWrongOldPasswordsAreRefused() throws Exception {
		premium("pf.bala@example.com", "secret9", "9010000202", "34");
		View page = passwordPage(signedIn("pf.bala@example.com", "secret9"));
		// "abc12" has 5 characters, below the 6 the check asks for, so the error appears on the
		// new-password field.
		change(page, "secret9", "abc12", "abc12");
		assertEquals("Please use atleast 6 characters", error(page, R.id.new_pwd));
		change(page, "secret9", "newpass7", "newpass8");
		// A mismatch is also reported on the new-password field, not on the confirm field.
		assertEquals("Passwords doesn't match", error(page, R.id.new_pwd));
		change(page, "wrong99", "newpass7", "newpass7");
		waitFor("the refusal", 5000, () -> "Please enter correct old password".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the new password must still fail to verify on the server.
		assertFalse(post("user_verification", "email_id=pf.bala@example.com&password=newpass7").contains("\"status\":\"true\""));
	}

	@Test
	public void aFailedRequestSaysSoAndAnAnswerAfterLeavingIsQuiet() throws Exception {
		premium("pf.chitra@example.com", "secret9", "9010000203", "34");
		View page = passwordPage(signedIn("pf.chitra@example.com", "secret9"));
		backendReachable(false);
		change(page, "secret9", "newpass7", "newpass7");
		waitFor("the network error", 5000, () -> "Network error, try again!".equals(ShadowToast.getTextOfLatestToast()));

		backendReachable(true);
		// With the background tasks held, the request runs only at runAll, and the page is left
		// before the main looper handles its answer.
		PausedExecutorService held = heldTasks();
		change(page, "secret9", "newpass7", "newpass7");
		held.runAll();
		leave(edit, Change_pwd_fragment.class);
		// Only here is the answer delivered, after the fragment has been left; the test passes if
		// that causes no failure.
		shadowOf(Looper.getMainLooper()).idle();
		// The request still went through, so the new password verifies.
		assertTrue(post("user_verification", "email_id=pf.chitra@example.com&password=newpass7").contains("\"status\":\"true\""));
	}

	/** My Profile's edit button, then the Password tab. */
	static View passwordPage(Activity home) {
		drawer("My Profile");
		home.findViewById(R.id.edit_profile).performClick();
		edit = next("edit profile");
		((TabLayout) edit.findViewById(R.id.tabs)).getTabAt(3).select();
		// Idling lets the selected tab's fragment attach before its view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return page(edit, Change_pwd_fragment.class);
	}

	static void change(View page, String old, String pw, String confirm) {
		type(page, R.id.old_pw, old);
		type(page, R.id.new_pwd, pw);
		type(page, R.id.confirm_pwd, confirm);
		page.findViewById(R.id.update).performClick();
	}

	static String error(View page, int id) {
		CharSequence e = ((EditText) page.findViewById(id)).getError();
		// Gives null when the field shows no error, so comparing to an expected message fails
		// clearly.
		return e == null ? null : e.toString();
	}
}
