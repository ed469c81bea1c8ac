/*
 * Opens the older registration screens directly from Intents and walks them as a user would:
 * typing into fields, picking spinner rows and pressing labelled views. Each test then checks the
 * next activity, any toasts and field errors, and the record that the server's user_verification
 * returns. Access codes are added to `server` before use, and activation codes are read back with
 * lastOtp. A PhoneBook provider registered for the contacts authority gives the contact picker
 * fixed rows. The dialog, list and focus helpers at the end idle the main looper after acting, so
 * a click's effects are done before the next assertion.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.register.Access_code_activation_two;
import com.lorbevel.srijanpublisher.register.Access_code_two;
import com.lorbevel.srijanpublisher.register.Activation_success_two;
import com.lorbevel.srijanpublisher.register.FreeRegistration;
import com.lorbevel.srijanpublisher.register.Get_user_contact;
import com.lorbevel.srijanpublisher.register.Otp_Activation_two;
import com.lorbevel.srijanpublisher.register.Register;
import com.lorbevel.srijanpublisher.register.SignUp;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** The older registration screens the code still holds, opened from their Intents. */
public class OlderRegistrationTest extends AuthRun {

	/** Register's tiles open the free form, the access-code form, and (Buy online) the current registration form. */
	@Test
	public void registerHubOpensEachWayToRegister() {
		Activity hub = launch(new Intent(app(), Register.class));
		// texts lists the shown texts in brackets and in order, so the hub must show exactly these
		// four.
		assertEquals("[Srijan Registration][Free registration][I have an access code][Buy online]", texts(hub));
		press(hub, "Free registration");
		// Free registration is checked through getNextStartedActivity, so only the Intent's target
		// and CALL_TYPE are seen.
		Intent free = shadowOf(app()).getNextStartedActivity();
		assertEquals(FreeRegistration.class.getName(), free.getComponent().getClassName());
		assertEquals("NORMAL", free.getStringExtra("CALL_TYPE"));
		press(hub, "I have an access code");
		assertEquals(Access_code_two.class, next("the access code form").getClass());
		// Buy online passes through SignUp and then lands on NewRegisterActivity at its first
		// step.
		press(hub, "Buy online");
		assertEquals(SignUp.class, next("sign up").getClass());
		Activity reg = next("the registration form");
		assertEquals(NewRegisterActivity.class, reg.getClass());
		assertTrue(RegistrationTest.step(reg, "RegFrgOne"));
	}

	/** The free trial form makes an inactive account; its code activates it and "Start learning" signs in. */
	@Test
	public void freeTrialFormRegistersAndTheCodeActivatesIt() throws Exception {
		Activity form = launch(new Intent(app(), FreeRegistration.class).putExtra("CALL_TYPE", "NORMAL"));
		assertTrue(texts(form), texts(form).startsWith("[Free Trial - 1 Day][Profile Information]"));
		form.findViewById(R.id.step_one_proceed_tv).performClick();
		// Proceeding with no role chosen brings up the role toast.
		toast("Please select your role - Student / Parent");
		pick(form, R.id.role_spinner, "Student");
		type(form, R.id.fname, "Deepa");
		type(form, R.id.lname, "R");
		type(form, R.id.email_id, "deepa@example.com");
		// Focus is moved off the e-mail field so its check on leaving the field runs.
		leave(form, R.id.email_id);
		type(form, R.id.password, "secret9");
		press(form, "Proceed");
		assertTrue(texts(form), texts(form).contains("Academic Information"));

		// Nine digits are typed so Register is refused with the 10-digit error; the valid
		// ten-digit number comes next.
		type(form, R.id.mobile_no, "987655000");
		pick(form, R.id.state_spinner, "Tamil Nadu");
		waitFor("the cities", 10000, () -> ((Spinner) form.findViewById(R.id.city_spinner)).getCount() > 1);
		pick(form, R.id.city_spinner, "Chennai");
		waitFor("the boards", 10000, () -> ((Spinner) form.findViewById(R.id.board)).getCount() > 1);
		pick(form, R.id.board, "Tamil Nadu State Board");
		pick(form, R.id.grade, "Class 7");
		form.findViewById(R.id.ack).performClick();
		form.findViewById(R.id.register_btn).performClick();
		assertEquals("Please enter 10 digit mobile number", error(form, R.id.mobile_no));

		type(form, R.id.mobile_no, "9876550001");
		// Register is pressed again only after the mobile check's dialog has closed.
		waitFor("the mobile check", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
		form.findViewById(R.id.register_btn).performClick();
		Activity otp = next("activation");
		assertEquals(Otp_Activation_two.class, otp.getClass());
		// The activation screen hides the middle of the number: 9876550001 is shown as 987****001.
		assertTrue(texts(otp), texts(otp).contains("Mobile No: 987****001"));
		JSONObject pendingUser = new JSONObject(post("user_verification", "email_id=deepa@example.com&password=secret9"));
		assertEquals("N", pendingUser.getString("active_status"));
		// Class 7 on the state board is stored as category 35, and the account stays inactive
		// until activated.
		assertEquals("35", pendingUser.getString("category_id"));

		String code = server.lastOtp("9876550001");
		// A wrong code is made from the real one by adding one and wrapping to six digits. For
		// example, 123456 gives 123457 and 999999 gives 000000, so the typed code always differs
		// and stays six digits long.
		type(otp, R.id.activate_txt, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		toast("Please enter valid OTP");
		type(otp, R.id.activate_txt, code);
		Activity done = next("activation success");
		assertEquals(Activation_success_two.class, done.getClass());
		// Start learning signs the user in: the e-mail is saved in ConfigApp, and the account
		// reads as active.
		press(done, "Start learning");
		assertEquals(LaunchingActivity.class, next("home").getClass());
		assertEquals("deepa@example.com", ConfigApp.getKey(app(), ConfigApp.EMAILID));
		assertEquals("Y", new JSONObject(post("user_verification", "email_id=deepa@example.com&password=secret9")).getString("active_status"));
	}

	/** A code the stand-in holds opens the form; the account it makes carries the code's free days once activated. */
	@Test
	public void accessCodeFormRegistersWithTheCode() throws Exception {
		server.addAccessCode("SCHOOL45", "RETAIL", null, 45);
		Activity form = launch(new Intent(app(), Access_code_two.class));
		type(form, R.id.code_txt, "SCHOOL45");
		press(form, "Verify");
		// The wait returns the latest dialog only once it is a SweetAlertDialog, so an earlier
		// dialog is not taken as the answer.
		Dialog ok = waitFor("the code's answer", 10000, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
				? ShadowDialog.getLatestDialog() : null);
		assertTrue(texts(ok), texts(ok).contains("Your code is valid: 45 days free access"));
		// Pressing OK opens the profile step of the form.
		pressIn(ok, "OK");
		assertTrue(texts(form), texts(form).contains("Profile Information"));

		pick(form, R.id.role_spinner, "Student");
		type(form, R.id.f_name, "Suresh");
		type(form, R.id.l_name, "K");
		type(form, R.id.email_id, "suresh@example.com");
		leave(form, R.id.email_id);
		// the next step's boards were asked for once: each is listed once
		waitFor("the e-mail check", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
		// items lists each spinner row in brackets, prompt first.
		assertEquals("[Select your School Board][CBSE]", ReportRun.items(form.findViewById(R.id.board_spinner)));
		type(form, R.id.password, "secret9");
		press(form, "Proceed");
		type(form, R.id.mob_no, "9876550002");
		pick(form, R.id.state_spinner, "Tamil Nadu");
		waitFor("the cities", 10000, () -> ((Spinner) form.findViewById(R.id.city_spinner)).getCount() > 1);
		pick(form, R.id.city_spinner, "Madurai");
		waitFor("the boards", 10000, () -> ((Spinner) form.findViewById(R.id.board_spinner)).getCount() > 1);
		pick(form, R.id.board_spinner, "CBSE");
		pick(form, R.id.class_spinner, "Class 6");
		form.findViewById(R.id.ack).performClick();
		// Register is pressed only once the dialog for the checks has closed.
		waitFor("the checks", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
		press(form, "Register");

		// Register opens Access_code_activation_two first, and that screen opens the
		// activation-code screen.
		Activity activating = next("the activation of the code");
		assertEquals(Access_code_activation_two.class, activating.getClass());
		Activity otp = next("the code sent");
		assertEquals(Otp_Activation_two.class, otp.getClass());
		type(otp, R.id.activate_txt, server.lastOtp("9876550002"));
		Activity done = next("activation success");
		assertEquals(Activation_success_two.class, done.getClass());
		JSONObject user = new JSONObject(post("user_verification", "email_id=suresh@example.com&password=secret9"));
		assertEquals("Y", user.getString("active_status"));
		// CBSE Class 6 is stored as category 28, and valid_to is today plus the code's 45 days.
		// The success screen shows that date as ConfigApp.convertDate formats it.
		assertEquals("PROMO", user.getString("reg_type"));
		assertEquals("28", user.getString("category_id"));
		assertEquals(LocalDate.now().plusDays(45).toString(), user.getString("valid_to"));
		assertTrue(texts(done), texts(done).contains(ConfigApp.convertDate(user.getString("valid_to"))));
	}

	/** A code the stand-in does not hold is refused with its message and the form stays closed. */
	@Test
	public void unknownAccessCodeIsRefused() {
		Activity form = launch(new Intent(app(), Access_code_two.class));
		type(form, R.id.code_txt, "NOPE12");
		press(form, "Verify");
		Dialog failure = waitFor("the code's answer", 10000, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
				? ShadowDialog.getLatestDialog() : null);
		assertTrue(texts(failure), texts(failure).contains("Failure!") && texts(failure).contains("Sorry, 'NOPE12' is not a valid code"));
		// After a refusal, the register button and the e-mail field stay hidden.
		assertFalse(form.findViewById(R.id.register).isShown());
		assertFalse(form.findViewById(R.id.email_id).isShown());
	}

	/** The contact picker the access-code form opens to refer friends: three numbers at least. */
	@Test
	public void contactPickerWantsThreeNumbers() throws Exception {
		// PhoneBook answers for the contacts authority, so the picker's query gets its three rows.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		Activity picker = launch(new Intent(app(), Get_user_contact.class));
		ListView list = picker.findViewById(R.id.listView1);
		// Row 0 is Anu rather than Bala, the first row added, so the picker does not keep the
		// provider's order; each row is name and number on two lines.
		assertEquals("Anu\n9876543002", list.getItemAtPosition(0));
		tick(list, 0);
		tick(list, 1);
		press(picker, "Done");
		// With two contacts ticked, Done is refused with the minimum toast and the picker stays
		// open.
		toast("Select minimum 3 contacts");
		assertFalse(picker.isFinishing());
		tick(list, 2);
		press(picker, "Done");
		assertTrue(picker.isFinishing());
		// With three ticked, the picker finishes with result code 2 and a JSON array under "list".
		assertEquals(2, shadowOf(picker).getResultCode());
		JSONArray picked = new JSONArray(shadowOf(picker).getResultIntent().getStringExtra("list"));
		Set<String> numbers = new HashSet<>();
		for (int i = 0; i < picked.length(); i++)
			numbers.add(picked.getJSONObject(i).getString("PHONE"));
		// Bala's "98765 43001" comes back as 9876543001, so the space is removed from the number.
		assertEquals(new HashSet<>(Arrays.asList("9876543001", "9876543002", "9876543003")), numbers);
	}

	/** The phone's contacts: three people, one number written with a space. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER});
			phones.addRow(new Object[]{"Bala", "98765 43001"});
			phones.addRow(new Object[]{"Anu", "9876543002"});
			phones.addRow(new Object[]{"Chitra", "9876543003"});
			return phones;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Type lookups, inserts, deletes and updates do nothing and return null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps a row of a multiple-choice list. */
	static void tick(ListView list, int position) {
		// getChildAt counts only the rows on screen, so the list position is shifted by the first
		// visible one; for example, position 2 with first visible 0 is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gathers each shown, non-empty TextView in the dialog's window as "[text]", in the order
	 * views yields them.
	 */
	static String texts(Dialog d) {
		StringBuilder sb = new StringBuilder();
		for (View v : views(d.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
				sb.append('[').append(((TextView) v).getText()).append(']');
		return sb.toString();
	}

	/**
	 * Clicks the first shown TextView whose text matches exactly; if none matches, the error lists
	 * the dialog's texts.
	 */
	static void pressIn(Dialog d, String text) {
		for (View v : views(d.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no \"" + text + "\" on " + texts(d));
	}

	/** Moves the focus on from a field, as a person does by tapping the next one. */
	static void leave(Activity a, int id) {
		View v = a.findViewById(id);
		// Taking focus and then clearing it fires the focus-loss callbacks that the field acts on.
		v.requestFocus();
		v.clearFocus();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
