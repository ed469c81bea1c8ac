/*
 * Drives the profile editor end to end through ProfileRun's helpers: an account is made on the
 * backend and signed in, My Profile is opened from the drawer and the edit button is clicked. A
 * free account gets only a disabled alert. Premium accounts reach the tabbed editor, where the
 * personal and communication pages are changed and saved, then read back in a new edit screen. One
 * test holds background tasks in a PausedExecutorService so it can switch tabs before a page's
 * details arrive, then checks that no progress dialog is left showing.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorbevel.srijanpublisher.profile.Communication_details_fragment;
import com.lorbevel.srijanpublisher.profile.Personal_details_fragment;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Edit profile. */
public class EditProfileTest extends ProfileRun {

	@Test
	public void freeUserGetsTheDisabledAlert() throws Exception {
		// account makes an ordinary account, unlike premium in the other tests, so the edit button
		// shows the alert instead of the editor.
		account("pf.ravi@example.com", "secret9", "9010000101", "34");
		Activity home = signedIn("pf.ravi@example.com", "secret9");
		drawer("My Profile");
		home.findViewById(R.id.edit_profile).performClick();
		// The dialog texts are also the assertion message, so a failure shows what was on screen.
		assertTrue(dialogTexts(), dialogTexts().contains("Edit Profile has been disabled for free users"));
	}

	@Test
	public void personalDetailsAreSavedAndShowAgain() throws Exception {
		premium("pf.meena@example.com", "secret9", "9010000102", "34");
		Activity home = signedIn("pf.meena@example.com", "secret9");
		drawer("My Profile");
		home.findViewById(R.id.edit_profile).performClick();
		View page = page(next("edit profile"), Personal_details_fragment.class);
		// The page fills in after it opens, so the test waits for the loaded first name before it
		// edits any field.
		waitFor("the loaded name", 5000, () -> text(page, R.id.f_name).startsWith("Asha"));
		((Spinner) page.findViewById(R.id.gender)).setSelection(2);
		page.findViewById(R.id.dateofbirth).performClick();
		// The date field opens a DatePickerDialog, reached as the latest dialog shown.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2014, Calendar.MAY, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the picker's positive button posted, so the field
		// shows the date before the update.
		shadowOf(Looper.getMainLooper()).idle();
		type(page, R.id.father_name, "Kumar");
		type(page, R.id.mother_name, "Lakshmi");
		page.findViewById(R.id.update).performClick();
		waitFor("the success dialog", 5000, ProfileRun::updated);

		// Clicking edit on the same home activity opens a new edit screen, so the values checked
		// below are ones it loads, not ones typed earlier.
		home.findViewById(R.id.edit_profile).performClick();
		View again = page(next("edit profile again"), Personal_details_fragment.class);
		waitFor("the saved details", 5000, () -> text(again, R.id.father_name).equals("Kumar"));
		assertEquals("Lakshmi", text(again, R.id.mother_name));
		// The 5 May 2014 picked above shows as 05-May-2014 (dd-MMM-yyyy).
		assertEquals("05-May-2014", text(again, R.id.dateofbirth));
		// Gender position 2, set before saving, reads back as Female.
		assertEquals("Female", ((Spinner) again.findViewById(R.id.gender)).getSelectedItem());
	}

	@Test
	public void comingBackToAPageBeforeItLoadsLeavesNoProgressOpen() throws Exception {
		premium("pf.gita@example.com", "secret9", "9010000104", "34");
		Activity home = signedIn("pf.gita@example.com", "secret9");
		drawer("My Profile");
		home.findViewById(R.id.edit_profile).performClick();
		Activity edit = next("edit profile");
		View personal = page(edit, Personal_details_fragment.class);
		waitFor("the loaded name", 5000, () -> text(personal, R.id.f_name).startsWith("Asha"));
		// From here, background tasks wait in this executor until runAll, so the tabs can be
		// switched before any page's details arrive.
		PausedExecutorService held = heldTasks();
		TabLayout tabs = edit.findViewById(R.id.tabs);
		// the school page, then the contact page, each left and shown again before its details come
		for (int[] steps : new int[][]{{1, 0, 1}, {2, 3, 2}}) {
			// Each step list selects tabs in order: {1, 0, 1} opens tab 1, leaves for tab 0 and
			// returns to 1, and {2, 3, 2} does the same for tab 2 by way of tab 3.
			for (int tab : steps)
				tabs.getTabAt(tab).select();
			// The held loads are released only after the switching, and the looper is then
			// drained, so each response reaches a page that was left and shown again.
			held.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			// getShownDialogs also lists dialogs already dismissed, so each progress dialog is
			// also checked with isShowing.
			for (Dialog d : ShadowDialog.getShownDialogs())
				assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
	}

	@Test
	public void aNewMobileNumberIsSavedAfterItsOtp() throws Exception {
		premium("pf.kavya@example.com", "secret9", "9010000103", "34");
		Activity home = signedIn("pf.kavya@example.com", "secret9");
		drawer("My Profile");
		home.findViewById(R.id.edit_profile).performClick();
		Activity edit = next("edit profile");
		((TabLayout) edit.findViewById(R.id.tabs)).getTabAt(2).select();
		View page = page(edit, Communication_details_fragment.class);
		// Tab 2 holds the communication page, and the test waits for the account's own mobile
		// before it changes the number.
		waitFor("the loaded mobile", 5000, () -> text(page, R.id.mobile_no).equals("9010000103"));

		type(page, R.id.mobile_no, "9010000113");
		page.findViewById(R.id.sent_otp).performClick();
		waitFor("the OTP", 5000, () -> "OTP sent your mobile".equals(ShadowToast.getTextOfLatestToast()));
		// Whichever of 000000 and 111111 differs from the last OTP sent to the new number is
		// typed, so this code is always a wrong one.
		type(page, R.id.otp_no, "000000".equals(server.lastOtp("9010000113")) ? "111111" : "000000");
		page.findViewById(R.id.mob_verify).performClick();
		waitFor("the refusal", 5000, () -> "Enter valid OTP".equals(ShadowToast.getTextOfLatestToast()));
		type(page, R.id.otp_no, server.lastOtp("9010000113"));
		page.findViewById(R.id.mob_verify).performClick();
		waitFor("the verification", 5000, () -> "OTP verified".equals(ShadowToast.getTextOfLatestToast()));

		type(page, R.id.address, "12 Lake Road");
		((Spinner) page.findViewById(R.id.state_spinner)).setSelection(26);
		// After state position 26 is chosen, its cities load later; the lambda returns the spinner
		// once it has more than one entry, and returns null to keep waiting.
		Spinner city = waitFor("the cities", 5000, () -> {
			Spinner c = page.findViewById(R.id.city_spinner);
			return c.getCount() > 1 ? c : null;
		});
		city.setSelection(1);
		// A five-digit pin makes update set an error on the field instead of saving.
		type(page, R.id.pin_code, "60001");
		page.findViewById(R.id.update).performClick();
		assertEquals("Please enter 6 digit pin code", ((EditText) page.findViewById(R.id.pin_code)).getError().toString());
		type(page, R.id.pin_code, "600001");
		page.findViewById(R.id.update).performClick();
		waitFor("the success dialog", 5000, ProfileRun::updated);

		home.findViewById(R.id.edit_profile).performClick();
		Activity again = next("edit profile again");
		((TabLayout) again.findViewById(R.id.tabs)).getTabAt(2).select();
		View reopened = page(again, Communication_details_fragment.class);
		// The reopened page shows the new mobile only if the verified number was saved along with
		// the rest of the update.
		waitFor("the saved mobile", 5000, () -> text(reopened, R.id.mobile_no).equals("9010000113"));
		assertEquals("12 Lake Road", text(reopened, R.id.address));
		assertEquals("600001", text(reopened, R.id.pin_code));
	}
}
