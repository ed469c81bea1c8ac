package com.lorbevel.srijanpublisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/**
 * What the profile, account and settings tests share: the drawer, a premium account, dialogs, going offline,
 * and the pages of a pager screen.
 */
public abstract class ProfileRun extends AppRun {

	/**
	 * A spinner tells of a new selection once, after layout, as on a device; Robolectric's own spinner calls the
	 * listener again at once, which starts the profile pages' city loads twice over the same list.
	 */
	@Before
	public void spinnersAsOnADevice() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void robolectricSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** A premium account: one month bought on the stand-in, the billing stand-in saying paid for this call only. */
	protected static void premium(String email, String password, String mobile, String classId) throws Exception {
		account(email, password, mobile, classId);
		String regId = new JSONObject(post("user_verification", "email_id=" + email + "&password=" + password)).getString("reg_id");
		server.setPaymentsPaid(true);
		try {
			post("save_transaction_status_app_payment_renewal", "reg_id=" + regId + "&amt=1&TRANSACTION_DETAILS=" + URLEncoder.encode(
					"Bundle[{STATUS=TXN_SUCCESS, ORDERID=ORD" + regId + ", TXNAMOUNT=199.00, PAYMENTMODE=CC}]", "UTF-8"));
		} finally {
			server.setPaymentsPaid(false);
		}
	}

	/** The texts a person sees in the dialog shown last. */
	protected static String dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		StringBuilder sb = new StringBuilder();
		if (d != null && d.isShowing())
			for (View v : views(d.getWindow().getDecorView()))
				if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
					sb.append('[').append(((TextView) v).getText()).append(']');
		return sb.toString();
	}

	/** The profile pages' "updated" picture dialog is showing. */
	protected static boolean updated() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.alert_image) != null;
	}

	/** The view of the pager page of this type on the screen. */
	protected static View page(Activity host, Class<? extends Fragment> type) {
		for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f.getView();
		throw new AssertionError("no " + type.getSimpleName() + " on " + texts(host));
	}

	/** Types into a field as a person does: tap it, then type. */
	protected static void type(View root, int id, String text) {
		EditText field = root.findViewById(id);
		field.requestFocus();
		// Robolectric's activity reports the focus it is told of
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		field.setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
