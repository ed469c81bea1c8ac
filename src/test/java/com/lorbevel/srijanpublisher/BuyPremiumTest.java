package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.newregistration.NewPaymentConfirmActivity;
import com.lorbevel.srijanpublisher.register.Activation_success_two;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;

/** J4: buy premium while registering (NewPaymentConfirmActivity). */
@Config(qualifiers = "w360dp-h880dp")
public class BuyPremiumTest extends AppRun {

	@Test
	public void unpaidPaytmEndsInTheFailurePathAndACancelIsRecorded() throws Exception {
		Activity plans = toPlans("Ravi Kumar", "9876511001", "ravi.k@example.com", "REFRAVI1");
		assertTrue(texts(plans), texts(plans).contains("[3 Months][Rs.499][Rs.449]"));
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		assertEquals("Please select subscription plan", ShadowToast.getTextOfLatestToast());

		clickRow(plans.findViewById(R.id.subscription_rcycview), "3 Months");
		assertEquals("Rs. 449", ((TextView) plans.findViewById(R.id.plan_buyamttv)).getText().toString());
		plans.findViewById(R.id.paytm_lv).performClick();
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		Dialog failed = waitFor("the payment failure dialog", 10000, () -> dialogWith("Try again"));
		failed.findViewById(R.id.paytm_tryagainbtn).performClick();
		waitFor("the server's answer", 10000, () -> "Payment not received".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("FREE", user("ravi.k@example.com").getString("reg_type"));

		PaytmPGService.setNextCancel("Cancelled by the user");
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		waitFor("the cancel toast", 10000, () -> "Payment Transaction Failed ".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject failure = waitFor("the failure record", 10000, () -> failureOf("ravi.k@example.com"));
		assertEquals("2", failure.getString("amt"));
		assertEquals("FREE", user("ravi.k@example.com").getString("reg_type"));
	}

	@Test
	public void paidPaytmMakesTheAccountPremiumAndSignsIn() throws Exception {
		Activity plans = toPlans("Meena Das", "9876511002", "meena.d@example.com", "REFMEENA1");
		clickRow(plans.findViewById(R.id.subscription_rcycview), "3 Months");
		plans.findViewById(R.id.paytm_lv).performClick();
		PaytmPGService.setNextOutcome(paid());
		server.setPaymentsPaid(true);
		try {
			plans.findViewById(R.id.plan_paynow_lv).performClick();
			waitFor("the try-again button", 10000, () -> plans.findViewById(R.id.paytm_tryagaintv).isShown());
			// the gateway's own status check is out of reach here, so the person confirms with "Try again"
			plans.findViewById(R.id.paytm_tryagaintv).performClick();
			Activity done = next("activation");
			assertEquals(Activation_success_two.class, done.getClass());
			done.findViewById(R.id.start_learning).performClick();
			assertEquals(LaunchingActivity.class, next("home").getClass());
		} finally {
			server.setPaymentsPaid(false);
		}
		JSONObject u = user("meena.d@example.com");
		assertEquals("PREM", u.getString("reg_type"));
		assertEquals(LocalDate.now().plusMonths(3).toString(), u.getString("valid_to"));
		assertEquals("PREM", ConfigApp.getKey(app(), ConfigApp.USER_REG_TYPE));
	}

	@Test
	public void razorpayEndsUnpaidAndIsRecorded() throws Exception {
		Activity plans = toPlans("Arun Raj", "9876511003", "arun.r@example.com", "REFARUN1");
		clickRow(plans.findViewById(R.id.subscription_rcycview), "1 Month");
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		Activity razorpay = next("razorpay");
		assertTrue(texts(razorpay), texts(razorpay).contains("[Rs. 199][E-mail][arun.r@example.com]"));
		click(razorpay, "Back to plans");
		assertTrue(razorpay.isFinishing());
		assertEquals("Payment Transaction Failed ", ShadowToast.getTextOfLatestToast());
		JSONObject failure = waitFor("the failure record", 10000, () -> failureOf("arun.r@example.com"));
		assertEquals("1", failure.getString("amt"));
		assertEquals("FREE", user("arun.r@example.com").getString("reg_type"));
	}

	/** A paid gateway answer, as a test sets it: the order's id and amount are filled in by the stand-in. */
	static Bundle paid() {
		Bundle b = new Bundle();
		b.putString("STATUS", "TXN_SUCCESS");
		b.putString("TXNID", "T" + System.nanoTime());
		b.putString("RESPCODE", "01");
		b.putString("RESPMSG", "Txn Success");
		b.putString("PAYMENTMODE", "UPI");
		return b;
	}

	/** The account's row as the stand-in's sign-in gives it. */
	static JSONObject user(String email) throws Exception {
		return new JSONObject(post("user_verification", "email_id=" + email + "&password=secret9&device=Mobile"));
	}

	/** The last payment failure the stand-in recorded for this e-mail, or null. */
	static JSONObject failureOf(String email) {
		JSONObject found = null;
		for (JSONObject o : server.logged("app_payment_failure_dets"))
			if (email.equals(o.optString("email_id")))
				found = o;
		return found;
	}

	/** The showing dialog that has a view with this text. */
	static Dialog dialogWith(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			return null;
		for (View v : views(d.getWindow().getDecorView()))
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
				return d;
		return null;
	}

	/** From the start through registration with a referral code to the Premium choice, then the plan screen. */
	static Activity toPlans(String name, String mobile, String email, String code) throws Exception {
		server.addAccessCode(code, "REF", null, 30);
		ConfigApp.putkey(app(), ConfigApp.WHICH_USER, "true");
		start();
		Activity reg = next("the registration landing");
		reg.findViewById(R.id.newreg_imagev).performClick();
		idle();
		View one = fragment(reg, "RegFrgOne");
		type(reg, R.id.reg_nameet, name);
		type(reg, R.id.reg_mobileet, mobile);
		one.findViewById(R.id.havecode_tvbtn).performClick();
		type(reg, R.id.reg_accesscode, code);
		one.findViewById(R.id.accesscode_apply).performClick();
		waitFor("code applied", 10000, () -> one.findViewById(R.id.proceed_btn).isShown());
		one.findViewById(R.id.proceed_btn).performClick();
		View two = waitFor("the OTP step", 10000, () -> fragment(reg, "RegFrgTwo"));
		type(reg, R.id.otp_text, server.lastOtp(mobile));
		two.findViewById(R.id.otpverify_btn).performClick();
		View three = waitFor("the board step", 10000, () -> fragment(reg, "RegFrgThree"));
		Spinner state = three.findViewById(R.id.state_spinner);
		for (int i = 0; i < state.getCount(); i++)
			if (state.getItemAtPosition(i).toString().equals("Tamil Nadu"))
				state.setSelection(i);
		idle();
		RecyclerView boards = waitFor("boards", 10000, () -> {
			idle();
			RecyclerView r = three.findViewById(R.id.board_recyclerview);
			return r.getChildCount() > 0 ? r : null;
		});
		clickRow(boards, "Tamil Nadu State Board");
		Spinner cls = three.findViewById(R.id.class_spinner);
		for (int i = 0; i < cls.getCount(); i++)
			if (cls.getItemAtPosition(i).toString().equals("Class 6"))
				cls.setSelection(i);
		idle();
		three.findViewById(R.id.boardclass_regbtn).performClick();
		View four = waitFor("the login step", 10000, () -> fragment(reg, "RegFrgFour"));
		type(reg, R.id.reg_confrmemailet, email);
		type(reg, R.id.reg_pword_et, "secret9");
		type(reg, R.id.reg_confrmpword_et, "secret9");
		((CheckBox) four.findViewById(R.id.reg_ack)).setChecked(true);
		four.findViewById(R.id.commonregister_btn).performClick();
		waitFor("the Free/Premium choice", 10000, () -> four.findViewById(R.id.premium_regbtn).isShown());
		four.findViewById(R.id.premium_regbtn).performClick();
		Activity pay = next("the plans");
		assertEquals(NewPaymentConfirmActivity.class, pay.getClass());
		return pay;
	}

	/** Scrolls the list to the row that shows text, and clicks that row. */
	static void clickRow(View list, String text) {
		RecyclerView r = (RecyclerView) list;
		for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
			r.scrollToPosition(i);
			idle();
			RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(i);
			for (View v : h == null ? new ArrayList<View>() : views(h.itemView))
				if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
					clickable(v, h.itemView).performClick();
					idle();
					return;
				}
		}
		throw new AssertionError("no row \"" + text + "\"");
	}

	/** The view that takes a press on v: v or its nearest clickable parent within the row. */
	static View clickable(View v, View row) {
		while (v != row && !v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	static View fragment(Activity a, String tag) {
		Fragment f = ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && f.getView() != null && f.isResumed() ? f.getView() : null;
	}

	/** Idles the main looper, letting a few frames pass (layout of lists happens on a frame). */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}
}
