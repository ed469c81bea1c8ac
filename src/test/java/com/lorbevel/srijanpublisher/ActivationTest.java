package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.register.Activation_success_two;
import com.lorbevel.srijanpublisher.register.Otp_Activation_two;
import com.lorbevel.srijanpublisher.register.Otp_Login;
import com.lorbevel.srijanpublisher.services.SmsOtpService;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;

/** An account not yet active is activated with the code the stand-in sent, or with the code read from the SMS. */
public class ActivationTest extends AuthRun {

	@Test
	public void signingInToAnInactiveAccountAsksForTheCodeWhichActivatesIt() throws Exception {
		inactiveAccount("nila@example.com", "secret9", "9876520001");
		String first = server.lastOtp("9876520001");
		SignInTest.signIn("nila@example.com", "secret9");
		// SignIn opens the activation screen, and not Home as well
		Activity otp = next("the activation screen");
		assertEquals(Otp_Login.class, otp.getClass());
		assertNull(startedNow());
		assertEquals("N", ConfigApp.getKey(app(), ConfigApp.ACTIVE_STATUS));
		shadowOf(app()).clearNextStartedActivities();
		String code = newOtp("9876520001", first);

		type(otp, R.id.activate_txt, code);
		Intent home = waitFor("home", 10000, () -> shadowOf(app()).getNextStartedActivity());
		assertEquals(LaunchingActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("AUTOLOGINYES", home.getStringExtra("automsg"));
		assertEquals("Y", ConfigApp.getKey(app(), ConfigApp.ACTIVE_STATUS));
		JSONObject user = new JSONObject(post("user_verification", "email_id=nila@example.com&password=secret9"));
		assertEquals("Y", user.getString("active_status"));
		assertEquals("Valid from " + user.getString("valid_from") + " to " + user.getString("valid_to"),
				((TextView) otp.findViewById(R.id.text2)).getText().toString());
		assertEquals(LaunchingActivity.class, launch(home).getClass());
	}

	@Test
	public void shortOrWrongCodeIsRefused() throws Exception {
		inactiveAccount("vel@example.com", "secret9", "9876520002");
		String first = server.lastOtp("9876520002");
		SignInTest.signIn("vel@example.com", "secret9");
		Activity otp = next(Otp_Login.class);
		shadowOf(app()).clearNextStartedActivities();
		String code = newOtp("9876520002", first);

		type(otp, R.id.activate_txt, code.substring(0, 5));
		otp.findViewById(R.id.activate_btn).performClick();
		assertEquals("Please enter correct OTP", error(otp, R.id.activate_txt));
		type(otp, R.id.activate_txt, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		toast("Please enter valid code");
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("N", new JSONObject(post("user_verification", "email_id=vel@example.com&password=secret9")).getString("active_status"));
	}

	/** The code typed while the server can't be reached is refused with a message; once it can, the code activates. */
	@Test
	public void codeTypedWhileTheServerIsUnreachableIsRefused() throws Exception {
		String regId = inactiveAccount("ravi@example.com", "secret9", "9876520004");
		Activity otp = codePage(regId, "ravi@example.com", "9876520004");
		String code = server.lastOtp("9876520004");

		backendReachable(false);
		type(otp, R.id.activate_txt, code);
		toast("Please enter valid OTP");
		assertNull(shadowOf(app()).getNextStartedActivity());
		backendReachable(true);
		type(otp, R.id.activate_txt, code);
		assertEquals(Activation_success_two.class, next("activation success").getClass());
		assertEquals("Y", new JSONObject(post("user_verification", "email_id=ravi@example.com&password=secret9")).getString("active_status"));
	}

	/** The activation code in an SMS from the expected sender completes activation without typing. */
	@Test
	public void smsFromTheSenderActivatesAndOtherSendersAreIgnored() throws Exception {
		String regId = inactiveAccount("arun@example.com", "secret9", "9876520003");
		Activity otp = codePage(regId, "arun@example.com", "9876520003");
		String code = server.lastOtp("9876520003");

		sms("VM-SHOPPY", "Your code is: 123456");
		assertNull(shadowOf(app()).getNextStartedService());
		sms("VM-EGURUS", "Your Srijan verification code is: " + code);
		Intent service = waitFor("the OTP service", 5000, () -> shadowOf(app()).getNextStartedService());
		assertEquals(SmsOtpService.class.getName(), service.getComponent().getClassName());
		assertEquals(code, service.getStringExtra("otp"));
		// with the server out of reach the code is not taken as checked
		backendReachable(false);
		Robolectric.buildService(SmsOtpService.class, service).create().startCommand(0, 1);
		toast("Please enter valid OTP");
		assertNull(startedNow());
		backendReachable(true);
		Robolectric.buildService(SmsOtpService.class, service).create().startCommand(0, 1);
		Intent success = waitFor("activation success", 10000, () -> shadowOf(app()).getNextStartedActivity());
		assertEquals(Activation_success_two.class.getName(), success.getComponent().getClassName());
		assertEquals("arun@example.com", success.getStringExtra("email"));
		assertEquals("Y", new JSONObject(post("user_verification", "email_id=arun@example.com&password=secret9")).getString("active_status"));
		Activity done = launch(success);
		press(done, "Start learning");
		assertEquals(LaunchingActivity.class, next("home").getClass());
		otp.finish();
	}

	/** An account as the older registration form makes it: not active until its code is entered. Returns its reg_id. */
	static String inactiveAccount(String email, String password, String mobile) throws Exception {
		return post("free_registration_entry", "EMAIL_ID=" + email + "&FULL_NAME=Nila&MOBILE_NO=" + mobile + "&PASSWORD=" + password
				+ "&MAIN_CATEGORY_ID=5&CATEGORY_ID=28&user_role=Student&STATE=Delhi&COUNTRY=India");
	}

	/** The code sent after the one given (the screen asks for a fresh one as it opens). */
	static String newOtp(String mobile, String old) {
		long end = System.currentTimeMillis() + 10000;
		while (old.equals(server.lastOtp(mobile)) && System.currentTimeMillis() < end)
			shadowOf(Looper.getMainLooper()).idle();
		return server.lastOtp(mobile);
	}

	/** An SMS as the phone delivers it (SMS_RECEIVED with a GSM deliver PDU), from an alphanumeric sender. */
	static void sms(String sender, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		byte[] from = septets(sender);
		pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
		pdu.write(0xD0); // alphanumeric
		pdu.write(from, 0, from.length);
		pdu.write(0x00); // protocol
		pdu.write(0x00); // 7-bit default alphabet
		pdu.write(new byte[]{0x52, 0x10, 0x61, 0x21, 0x43, 0x05, 0x00}, 0, 7); // time stamp
		pdu.write(body.length());
		byte[] text = septets(body);
		pdu.write(text, 0, text.length);
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		i.putExtra("pdus", new Object[]{pdu.toByteArray()});
		i.putExtra("format", "3gpp");
		app().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activation code page the registration opens for a new account. */
	private static Activity codePage(String regId, String email, String mobile) {
		return launch(new Intent(app(), Otp_Activation_two.class).putExtra("reg_id", regId)
				.putExtra("purpose", "registration").putExtra("mobile", mobile)
				.putExtra("email", email).putExtra("password", "secret9"));
	}

	/** Letters, digits, space, ':' and '-' have the same codes in the GSM default alphabet as in ASCII. */
	private static byte[] septets(String s) {
		byte[] out = new byte[(s.length() * 7 + 7) / 8];
		for (int i = 0; i < s.length(); i++) {
			int bit = i * 7;
			int c = s.charAt(i) & 0x7F;
			out[bit / 8] |= (byte) (c << (bit % 8));
			if (bit % 8 > 1)
				out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
		}
		return out;
	}
}
