package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.register.Access_code_two;
import com.lorbevel.srijanpublisher.register.Activation_success_two;
import com.lorbevel.srijanpublisher.register.FreeRegistration;
import com.lorbevel.srijanpublisher.register.Otp_Activation_two;
import com.lorbevel.srijanpublisher.register.Register;
import com.lorbevel.srijanpublisher.register.SignUp;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The older registration screens the code still holds (jobs.md L1, L2), opened from their Intents. */
public class OlderRegistrationTest extends AuthRun {

	/** Register's tiles open the free form, the access-code form, and (Buy online) the current registration form. */
	@Test
	public void registerHubOpensEachWayToRegister() {
		Activity hub = launch(new Intent(app(), Register.class));
		assertEquals("[Srijan Registration][Free registration][I have an access code][Buy online]", texts(hub));
		press(hub, "Free registration");
		Intent free = shadowOf(app()).getNextStartedActivity();
		assertEquals(FreeRegistration.class.getName(), free.getComponent().getClassName());
		assertEquals("NORMAL", free.getStringExtra("CALL_TYPE"));
		press(hub, "I have an access code");
		assertEquals(Access_code_two.class, next("the access code form").getClass());
		press(hub, "Buy online");
		assertEquals(SignUp.class, next("sign up").getClass());
		Activity reg = next("the registration form");
		assertEquals(NewRegisterActivity.class, reg.getClass());
		assertTrue(RegistrationTest.step(reg, "RegFrgOne"));
	}

	/** L1: the free trial form makes an inactive account; its code activates it and "Start learning" signs in. */
	@Test
	public void freeTrialFormRegistersAndTheCodeActivatesIt() throws Exception {
		Activity form = launch(new Intent(app(), FreeRegistration.class).putExtra("CALL_TYPE", "NORMAL"));
		assertTrue(texts(form), texts(form).startsWith("[Free Trial - 1 Day][Profile Information]"));
		form.findViewById(R.id.step_one_proceed_tv).performClick();
		toast("Please select your role - Student / Parent");
		pick(form, R.id.role_spinner, "Student");
		type(form, R.id.fname, "Deepa");
		type(form, R.id.lname, "R");
		type(form, R.id.email_id, "deepa@example.com");
		leave(form, R.id.email_id);
		type(form, R.id.password, "secret9");
		press(form, "Proceed");
		assertTrue(texts(form), texts(form).contains("Academic Information"));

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
		waitFor("the mobile check", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
		form.findViewById(R.id.register_btn).performClick();
		Activity otp = next("activation");
		assertEquals(Otp_Activation_two.class, otp.getClass());
		assertTrue(texts(otp), texts(otp).contains("Mobile No: 987****001"));
		JSONObject pendingUser = new JSONObject(post("user_verification", "email_id=deepa@example.com&password=secret9"));
		assertEquals("N", pendingUser.getString("active_status"));
		assertEquals("35", pendingUser.getString("category_id"));

		type(otp, R.id.activate_txt, server.lastOtp("9876550001"));
		Activity done = next("activation success");
		assertEquals(Activation_success_two.class, done.getClass());
		press(done, "Start learning");
		assertEquals(LaunchingActivity.class, next("home").getClass());
		assertEquals("deepa@example.com", ConfigApp.getKey(app(), ConfigApp.EMAILID));
		assertEquals("Y", new JSONObject(post("user_verification", "email_id=deepa@example.com&password=secret9")).getString("active_status"));
	}

	/** Moves the focus on from a field, as a person does by tapping the next one. */
	static void leave(Activity a, int id) {
		View v = a.findViewById(id);
		v.requestFocus();
		v.clearFocus();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
