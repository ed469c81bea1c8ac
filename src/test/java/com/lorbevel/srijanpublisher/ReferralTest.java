/*
 * Signs in as a referring owner and opens My Account → My Referral (MyReferralModule), then checks
 * what the wallet header, its tabs and their history dialogs show. The referral accounts are built
 * through the same server endpoints the app uses for registration and renewal payments. Each
 * screen step idles the main looper so its result can be read at once, and text is matched as
 * bracketed "[text]" runs of visible TextViews. Each test waits up to 10 s for server answers
 * before asserting.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.referrals.MyReferralModule;
import com.lorbevel.srijanpublisher.referrals.RefCBHistoryFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** My Account -> My Referral: wallet header and summary, referred users, cash-reward transactions. */
public class ReferralTest extends AppRun {

	@Test
	public void walletShowsTheCashbackEarnedFromReferredUsers() throws Exception {
		account("ref.owner@example.com", "secret9", "9876512001", "34");
		// The owner's REF code, which both referred users below register with; only the second one
		// pays.
		server.addAccessCode("REFOWN1", "REF", "ref.owner@example.com", 30);
		referred("ref.free@example.com", "9876512002", "REFOWN1", "Bala Free");
		String payer = referred("ref.prem@example.com", "9876512003", "REFOWN1", "Chitra Prem");
		// Payments count as paid only for the renewal post; the finally resets the flag even if
		// the post throws, so later calls in this test are unpaid.
		server.setPaymentsPaid(true);
		try {
			post("save_transaction_status_app_payment_renewal", "reg_id=" + payer + "&amt=2&months=3"
					+ "&TRANSACTION_DETAILS=Bundle[{STATUS=TXN_SUCCESS, TXNAMOUNT=449.00, ORDERID=ORD9001}]");
		} finally {
			server.setPaymentsPaid(false);
		}

		Activity wallet = myReferral(signedIn("ref.owner@example.com", "secret9"));
		// The header shows the balance with a space ("Rs. 44.90") and the summary without one
		// ("Rs.44.90"), so both forms are checked. 44.90 is one tenth of the 449.00 the referred
		// user paid.
		waitFor("the balance", 10000, () -> texts(wallet).contains("[Rs. 44.90]"));
		waitFor("the wallet summary", 10000, () -> texts(wallet).contains("[Chitra Prem]"));
		assertTrue(texts(wallet), texts(wallet).contains("[Rs.44.90]"));

		// Tab index 3 holds the free-access and referral-earning rows; each opens a history dialog
		// that must be closed before the next click.
		tab(wallet, 3);
		click(wallet, R.id.free_access_hlv);
		Dialog free = waitFor("the free users", 10000, () -> dialogTitled("Free Users History"));
		assertTrue(texts(free), texts(free).contains("[Bala Free]"));
		free.findViewById(R.id.alert_recyclose_img).performClick();
		click(wallet, R.id.referral_earning_hlv);
		Dialog paid = waitFor("the paid users", 10000, () -> dialogTitled("Paid Users History"));
		assertTrue(texts(paid), texts(paid).contains("[Chitra Prem]"));
		paid.findViewById(R.id.alert_recyclose_img).performClick();

		// Tab index 4 lists the transactions; the paid amount, Rs.449.00, must show next to the
		// owner's Rs.44.90 earning.
		tab(wallet, 4);
		waitFor("the earnings", 10000, () -> texts(wallet).contains("[Rs.449.00]"));
		assertTrue(texts(wallet), texts(wallet).contains("[Rs.44.90]"));
	}

	@Test
	public void noReferralsShowsReferAndEarnAndNoRecords() throws Exception {
		account("ref.none@example.com", "secret9", "9876512011", "34");
		Activity wallet = myReferral(signedIn("ref.none@example.com", "secret9"));
		// With no referrals, a refer-and-earn dialog opens over the wallet by itself; it is
		// recognised by its bene_referearn_tv view rather than by a title.
		Dialog earn = waitFor("the refer-and-earn dialog", 10000,
				() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& ShadowDialog.getLatestDialog().findViewById(R.id.bene_referearn_tv) != null ? ShadowDialog.getLatestDialog() : null);
		assertTrue(texts(wallet), texts(wallet).contains("[Rs. 0]") && texts(wallet).contains("[Refer and Earn money]"));
		// The wallet summary is checked only after this dialog is closed.
		earn.findViewById(R.id.bene_refscrn_img).performClick();
		waitFor("the empty summary", 10000, () -> wallet.findViewById(R.id.ref_walletsummarytv).isShown());

		tab(wallet, 4);
		// An empty transaction list is reported by a toast rather than an empty view.
		waitFor("no records", 10000, () -> "No Records Found".equals(ShadowToast.getTextOfLatestToast()));

		tab(wallet, 3);
		click(wallet, R.id.referral_earning_hlv);
		// With no history, the earning row opens a dialog holding alert_disable_txt instead of the
		// titled history dialog.
		Dialog none = waitFor("no history", 10000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.alert_disable_txt) != null ? d : null;
		});
		assertEquals("No History!", ((TextView) none.findViewById(R.id.alert_disable_txt)).getText().toString());
	}

	@Test
	public void leavingBeforeTheHistoryArrivesIsQuiet() throws Exception {
		account("ref.gone@example.com", "secret9", "9876512021", "34");
		Activity wallet = myReferral(signedIn("ref.gone@example.com", "secret9"));
		tab(wallet, 3);
		// Background tasks started after this point are held until runAll, so the history request
		// can be finished at a chosen moment.
		PausedExecutorService held = heldTasks();
		click(wallet, R.id.referral_earning_hlv);
		// the answer comes after the person has dismissed the progress and left the page
		held.runAll();
		leave(wallet, RefCBHistoryFragment.class);
		shadowOf(Looper.getMainLooper()).idle();
		// the page that asked is gone: no "No History!" dialog over the wallet
		assertNull(dialogWith(R.id.alert_disable_txt));
	}

	/** A user registered with the referral code, as register_user makes one; returns the reg_id. */
	static String referred(String email, String mobile, String code, String name) throws Exception {
		// Same order as the registration screens: request an OTP, verify it with the last OTP sent
		// to that mobile, then register with the access code. A space in the name is sent as '+'
		// for the form body.
		String uid = new JSONObject(post("reg_genotp", "mobile_no=" + mobile + "&email_id=" + email)).getString("uid");
		post("verify_mob_otp", "uid=" + uid + "&mob=" + mobile + "&otp=" + server.lastOtp(mobile));
		return new JSONObject(post("register_user", "uid=" + uid + "&user_name=" + name.replace(' ', '+') + "&email_id=" + email
				+ "&password=secret9&user_class=34&access_code=" + code)).getString("reg_id");
	}

	/** From home: answers the phone-state permission request the home screen makes, then taps the drawer's My Account. */
	static Activity myAccount(Activity home) {
		// The home screen asks for phone state before anything else; the request must be answered
		// before the drawer is used.
		declinePermission(home);
		drawer("My Account");
		return next("my account");
	}

	/** Declines the permission request the activity made, as the person does in the system dialog. */
	static void declinePermission(Activity a) {
		// Waits until the activity has recorded a permission request, then answers exactly what it
		// asked for.
		org.robolectric.shadows.ShadowActivity.PermissionsRequest r = waitFor("the permission request", 5000,
				() -> shadowOf(a).getLastRequestedPermission());
		// Starting the system permission dialog is recorded as a started activity; taking it off
		// the queue keeps the next screen lookup on the app's own screens.
		shadowOf(app()).getNextStartedActivity(); // the system permission dialog
		// One result per requested permission, all of them denied, with the request's own code so
		// the activity matches it.
		int[] results = new int[r.requestedPermissions.length];
		java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity myReferral(Activity home) {
		Activity account = myAccount(home);
		// Goes from My Account to My Referral and fails unless that screen is MyReferralModule.
		account.findViewById(R.id.act_myreferral).performClick();
		Activity wallet = next("my referral");
		assertEquals(MyReferralModule.class, wallet.getClass());
		return wallet;
	}

	/** Taps the tab strip's tab. */
	static void tab(Activity a, int position) {
		TabLayout tabs = a.findViewById(R.id.referral_tabLayout);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick also works on hidden views, so a view sitting on a tab that isn't selected
		// would be clicked silently; the assertion stops that and names the view.
		assertTrue("not shown: " + a.getResources().getResourceEntryName(id), v.isShown());
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The showing dialog that holds this view, or null. */
	static Dialog dialogWith(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}

	static Dialog dialogTitled(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The brackets make the title match a whole text, not part of a longer one.
		return d != null && d.isShowing() && texts(d).contains("[" + title + "]") ? d : null;
	}

	static String texts(Dialog d) {
		StringBuilder sb = new StringBuilder();
		// Only shown, non-empty TextViews count, in layout order, so hidden placeholders and blank
		// labels never enter the match.
		for (View v : views(d.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
				sb.append('[').append(((TextView) v).getText()).append(']');
		return sb.toString();
	}
}
