package com.lorbevel.srijanpublisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.utility.Group;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URLEncoder;
import java.time.Duration;

/**
 * What the profile, account and settings jobs share: the drawer, a premium account, dialogs, going offline,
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

	/** Taps the drawer entry with this label and lets the drawer's delayed page change run. */
	protected static void drawer(Activity home, String label) {
		ExpandableListView list = NavigationDrawerFragment.mexpandListView;
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			if (label.equals(((Group) list.getExpandableListAdapter().getGroup(g)).mName)) {
				int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
				list.performItemClick(null, flat, 0);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
				return;
			}
		}
		throw new AssertionError("no drawer entry " + label);
	}

	/** Like next(what), passing over the system's permission prompts the screens ask for. */
	protected static Activity screen(String what) {
		return launch(started(what));
	}

	/** The next intent the app starts, passing over the system's permission prompts. */
	protected static Intent started(String what) {
		return waitFor(what, 10000, ProfileRun::startedNow);
	}

	/** The next intent the app has started, passing over the system's permission prompts; null if none. */
	protected static Intent startedNow() {
		Intent i = shadowOf(app()).getNextStartedActivity();
		while (i != null && i.getComponent() == null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()))
			i = shadowOf(app()).getNextStartedActivity();
		return i;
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

	/** Mobile data off (Wi-Fi is off already): the app's isInternetAvailable answers false. */
	protected static void offline() {
		mobileData(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
	}

	protected static void online() {
		mobileData(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
	}

	private static void mobileData(NetworkInfo.DetailedState detail, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, true, state));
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
