package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.lorbevel.srijanpublisher.newregistration.NewPaymentConfirmActivity;
import com.lorbevel.srijanpublisher.newregistration.NewRegPayment_confirmation;
import com.lorbevel.srijanpublisher.register.Activation_success_two;
import com.lorbevel.srijanpublisher.register.My_Account;
import com.lorbevel.srijanpublisher.register.Upgrade;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * What the payment tests share: the way to the plan screens, pressing list rows and drawer items, and reading what
 * the stand-in holds. The screen is a tall phone's, so the registration steps' lists have room.
 */
@Config(qualifiers = "w360dp-h880dp")
public abstract class PaymentRun extends AppRun {

	/** Nothing a test set for its own payment outlives it. */
	@After
	public void unpaidAgain() {
		PaytmPGService.setNextOutcome(null);
		PaytmPGService.setNextCancel(null);
		server.setPaymentsPaid(false);
	}

	/**
	 * Pays on the plans page with a paid outcome set for this payment (the @After sets unpaid again). The gateway's own
	 * status check is out of reach here, so the person confirms with "Try again"; "Start learning" then opens Home.
	 */
	static void payPaid(Activity plans) {
		PaytmPGService.setNextOutcome(paid());
		server.setPaymentsPaid(true);
		plans.findViewById(R.id.plan_paynow_lv).performClick();
		waitFor("the try-again button", 10000, () -> plans.findViewById(R.id.paytm_tryagaintv).isShown());
		plans.findViewById(R.id.paytm_tryagaintv).performClick();
		Activity done = next("activation");
		assertEquals(Activation_success_two.class, done.getClass());
		done.findViewById(R.id.start_learning).performClick();
		assertEquals(LaunchingActivity.class, next("home").getClass());
	}

	/** As payPaid, on a family member's confirmation page, whose success dialog leads Home. */
	static void payPaidForFamily(Activity confirm) {
		PaytmPGService.setNextOutcome(paid());
		server.setPaymentsPaid(true);
		press(confirm, "Confirm and pay");
		waitFor("the retry button", 10000, () -> confirm.findViewById(R.id.payment_retry).isShown());
		press(confirm, "Retry payment");
		Dialog done = waitFor("the success", 10000, () -> dialogWith("Successfully Account Added! Check to Login"));
		press(done, "OK");
		assertEquals(LaunchingActivity.class, next("home").getClass());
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

	/** Makes the account premium for the plan's months, as a paid renewal would (a test's own paid outcome). */
	static void premium(String email, String planId) throws Exception {
		server.setPaymentsPaid(true);
		try {
			post("save_transaction_status_app_payment_renewal", "reg_id=" + user(email).getString("reg_id") + "&amt=" + planId
					+ "&TRANSACTION_DETAILS=" + java.net.URLEncoder.encode("Bundle[{STATUS=TXN_SUCCESS, ORDERID=SETUP}]", "UTF-8"));
		} finally {
			server.setPaymentsPaid(false);
		}
	}

	/** The account's row as the stand-in's sign-in gives it. */
	static JSONObject user(String email) throws Exception {
		return user(email, "secret9");
	}

	static JSONObject user(String email, String password) throws Exception {
		return new JSONObject(post("user_verification", "email_id=" + email + "&password=" + password + "&device=Mobile"));
	}

	/** The last payment failure the stand-in recorded for this e-mail, or null. */
	static JSONObject failureOf(String email) {
		JSONObject found = null;
		for (JSONObject o : server.logged("app_payment_failure_dets"))
			if (email.equals(o.optString("email_id")))
				found = o;
		return found;
	}

	/** The running screen of this kind (after a recreate, the new one). */
	static Activity resumed(Class<? extends Activity> kind) {
		for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
			if (kind.isInstance(a))
				return a;
		return null;
	}

	/** The showing dialog that has a view with this text (or text starting with it). */
	static Dialog dialogWith(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			return null;
		for (View v : views(d.getWindow().getDecorView()))
			if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text))
				return d;
		return null;
	}

	/** Presses what shows this text: the text's own view, or the row or button around it that takes the press. */
	static void press(Activity a, String text) {
		for (View v : views(a.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				clickable(v, a.getWindow().getDecorView()).performClick();
				idle();
				return;
			}
		throw new AssertionError("no \"" + text + "\" on " + texts(a));
	}

	/** Presses what shows this text in a dialog. */
	static void press(Dialog d, String text) {
		for (View v : views(d.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				clickable(v, d.getWindow().getDecorView()).performClick();
				idle();
				return;
			}
		throw new AssertionError("no \"" + text + "\" in the dialog");
	}

	/** Taps the list entry with this text. */
	static void pick(View list, String text) {
		ListView l = (ListView) list;
		waitFor("the list", 10000, () -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i).toString().equals(text)) {
				l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
				idle();
				return;
			}
		throw new AssertionError("no \"" + text + "\" in the list");
	}

	/** How many entries the spinner offers. */
	static int count(Activity a, int spinnerId) {
		return ((Spinner) a.findViewById(spinnerId)).getCount();
	}

	/** Picks the spinner entry with this text; the screen hears of it once, on the next layout, as on a device. */
	static void select(View spinner, String text) {
		Spinner s = (Spinner) spinner;
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).toString().equals(text)) {
				String was = System.getProperty("robolectric.useRealSpinnerSelection");
				System.setProperty("robolectric.useRealSpinnerSelection", "true");
				try {
					s.setSelection(i);
				} finally {
					if (was == null)
						System.clearProperty("robolectric.useRealSpinnerSelection");
					else
						System.setProperty("robolectric.useRealSpinnerSelection", was);
				}
				idle();
				return;
			}
		throw new AssertionError("no \"" + text + "\" to pick");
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
		select(three.findViewById(R.id.state_spinner), "Tamil Nadu");
		RecyclerView boards = waitFor("boards", 10000, () -> {
			idle();
			RecyclerView r = three.findViewById(R.id.board_recyclerview);
			return r.getChildCount() > 0 ? r : null;
		});
		clickRow(boards, "Tamil Nadu State Board");
		select(three.findViewById(R.id.class_spinner), "Class 6");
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

	/** A free account registered with a school (RTN) code on the older form, activated by its OTP. */
	static void rtnAccount(String email, String mobile) throws Exception {
		String code = "RTN" + mobile;
		server.addAccessCode(code, "RTN", null, 10);
		String regId = post("free_registration_entry", "FULL_NAME=Lakshmi&EMAIL_ID=" + email + "&MOBILE_NO=" + mobile
				+ "&PASSWORD=secret9&MAIN_CATEGORY_ID=6&CATEGORY_ID=34&RTN_CODE=" + code + "&user_role=Student");
		post("check_otp", "reg_id=" + regId + "&otp=" + server.lastOtp(mobile) + "&purpose=registration");
	}

	/** My Account's upgrade, the RTN plan dialog's 6-month choice: the Upgrade screen. */
	static Activity toRtnUpgrade(String email) {
		Activity account = myAccount(signedIn(email, "secret9"));
		click(account, "Upgrade to Premium");
		Dialog plans = waitFor("the RTN plans", 10000, () -> dialogWith("6-month plan"));
		plans.findViewById(R.id.sixmonth_tv).performClick();
		Activity upgrade = next("upgrade");
		assertEquals(Upgrade.class, upgrade.getClass());
		return upgrade;
	}

	/** With a plan and state chosen: the board and class, then Upgrade. */
	static Activity toRtnConfirmation(Activity upgrade) {
		waitFor("the boards", 10000, () -> ((Spinner) upgrade.findViewById(R.id.board_spinner)).getCount() > 1);
		select(upgrade.findViewById(R.id.board_spinner), "Tamil Nadu State Board");
		select(upgrade.findViewById(R.id.class_spinner), "Class 6");
		upgrade.findViewById(R.id.upgrade_btnlv).performClick();
		Activity confirm = next("the payment confirmation");
		assertEquals(NewRegPayment_confirmation.class, confirm.getClass());
		return confirm;
	}

	/** My Account, from the home screen's drawer. */
	static Activity myAccount(Activity home) {
		drawer("My Account");
		Activity account = next("my account");
		assertEquals(My_Account.class, account.getClass());
		return account;
	}

	/** Scrolls the list to the row that shows text, and clicks that row. */
	static void clickRow(View list, String text) {
		RecyclerView r = (RecyclerView) list;
		waitFor("the list", 10000, () -> r.getAdapter() != null && r.getAdapter().getItemCount() > 0);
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
