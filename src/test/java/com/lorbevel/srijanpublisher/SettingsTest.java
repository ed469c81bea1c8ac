/*
 * Robolectric tests drive the Settings grid of the signed-in home screen and check what each tile
 * opens: a sync dialog, mail, call and store intents, or an error dialog while offline. Each test
 * creates an account, signs in and picks "Settings" from the drawer. It then taps tiles through
 * tile(), which finds a grid item by its label and idles the main looper so the click's results
 * can be read at once. The sync test stores one offline report first, then polls the server count
 * and the local log. shown() finds the first visible view of a given type, for pages whose fields
 * have no known id.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.lorbevel.srijanpublisher.pages.HowItWorksActivity;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.Offline_Report;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings and help (with Sync Reports). */
public class SettingsTest extends ProfileRun {

	/**
	 * One offline entry is stored before the tap, so the sync has exactly one report to send; the
	 * server's total_studied_lessons count for this registration id must then reach 1, and the
	 * local log must end up empty.
	 */
	@Test
	public void syncReportsSendsTheProgressKeptOffline() throws Exception {
		account("pf.devi@example.com", "secret9", "9010000701", "34");
		Activity home = signedIn("pf.devi@example.com", "secret9");
		// Storage is marked mounted before the offline report is written, so any mounted-state
		// check on the write or sync path passes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a lesson watched while offline, as the player keeps it
		new Offline_Report(app()).addReport(5001, 80);
		drawer("Settings");
		tile(home, "Sync Reports");
		// The dialog must show the "Reports synced" title and the message stored under the SYNC
		// key; dialogTexts() is the failure message, so a mismatch shows what the dialog actually
		// held.
		assertTrue(dialogTexts(), dialogTexts().contains("[Reports synced][" + ConfigApp.getKey(app(), "SYNC") + "]"));
		String reg = ConfigApp.getKey(app(), ConfigApp.REG_ID);
		// The upload finishes after the tap, so the count is polled for up to 5000 ms; a failing
		// call or JSON parse is wrapped in an AssertionError.
		waitFor("the synced report", 5000, () -> {
			try {
				return new JSONObject(post("total_studied_lessons/" + reg, "")).getInt("total") == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Each poll reads the log through a new Offline_Report, so it checks what is stored rather
		// than an object held from before the sync.
		waitFor("the emptied log", 5000, () -> new Offline_Report(app()).getArrayList().isEmpty());
	}

	@Test
	public void theTilesOpenTheirPages() throws Exception {
		account("pf.ezhil@example.com", "secret9", "9010000702", "34");
		Activity home = signedIn("pf.ezhil@example.com", "secret9");
		drawer("Settings");

		tile(home, "Report a Bug");
		Activity bug = next("report a bug");
		// Sending with an empty description must set an error on the field rather than start the
		// mail app.
		bug.findViewById(R.id.bug_send_btn).performClick();
		assertEquals("Please describe the problem", String.valueOf(((EditText) bug.findViewById(R.id.bug_desc)).getError()));
		type(bug, R.id.bug_desc, "The video stops at 2:10");
		bug.findViewById(R.id.bug_send_btn).performClick();
		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so the
		// address and body are read from that inner intent.
		Intent mail = started("the mail app").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("reports@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The body only has to start with the description, so the page may add more text after it.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The video stops at 2:10"));

		tile(home, "Feedback");
		Activity feedback = next("feedback");
		// The feedback box is found as the first visible EditText on the page.
		EditText message = (EditText) shown(feedback, EditText.class);
		click(feedback, "Submit");
		assertEquals("Please write your message", String.valueOf(message.getError()));
		message.setText("More maths lessons, please");
		click(feedback, "Submit");
		mail = started("the mail app").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Feedback from user", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("More maths lessons, please", mail.getStringExtra(Intent.EXTRA_TEXT));
		// CALL_PHONE is granted before the call tab is used, so "Call now" can start ACTION_CALL
		// without first asking for the permission.
		shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
		((TabLayout) feedback.findViewById(R.id.tabs)).getTabAt(1).select();
		// Idling lets the tab change switch the page before "Call now" is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		click(feedback, "Call now");
		Intent call = started("the call");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100123", call.getDataString());

		tile(home, "About us");
		assertTrue(texts(next("about us")).contains("[Srijan Publisher][Version " + ConfigApp.versionName + "]"));

		tile(home, "RateUs");
		// RateUs opens the store's details link for this app's own package name.
		assertEquals("http://play.google.com/store/apps/details?id=" + app().getPackageName(), started("the store").getDataString());
	}

	@Test
	public void offlineTilesShowTheNetworkDialogButAboutUsOpens() throws Exception {
		account("pf.fathima@example.com", "secret9", "9010000703", "34");
		Activity home = signedIn("pf.fathima@example.com", "secret9");
		drawer("Settings");
		online(false);
		// The network is off, so each of these four tiles must show the "No internet connection"
		// dialog.
		for (String label : new String[]{"Sync Reports", "Report a Bug", "Feedback", "RateUs"}) {
			tile(home, label);
			assertTrue(label + ": " + dialogTexts(), dialogTexts().contains("No internet connection"));
			// Dismissing each dialog makes sure the next tile's dialog is the one that
			// dialogTexts() reads.
			ShadowDialog.getLatestDialog().dismiss();
		}
		// None of the four offline taps may have started an activity.
		assertEquals(null, startedNow());
		tile(home, "About us");
		assertEquals(AboutUs.class.getName(), started("about us").getComponent().getClassName());
	}

	@Test
	public void howItWorksPlaysItsVideosInYouTube() throws Exception {
		account("pf.gita@example.com", "secret9", "9010000704", "34");
		signedIn("pf.gita@example.com", "secret9");
		drawer("How Brightleaf Works");
		Activity how = next("how it works");
		assertEquals(HowItWorksActivity.class, how.getClass());
		how.findViewById(R.id.howk_onelv).performClick();
		// The first item on How It Works opens its video as a vnd.youtube URI.
		assertEquals("vnd.youtube:k4JUhkhAeiE", started("the video").getDataString());
	}

	/** The first view of this type shown on the screen. */
	static View shown(Activity a, Class<? extends View> type) {
		// Walks every view under the decor view and returns the first one of the type whose
		// isShown() is true, meaning it and all its parents are visible; if there is none, it
		// fails and lists the screen's texts.
		for (View v : views(a.getWindow().getDecorView()))
			if (type.isInstance(v) && v.isShown())
				return v;
		throw new AssertionError("no " + type.getSimpleName() + " on " + texts(a));
	}

	/** Taps a tile of the Settings grid. */
	static void tile(Activity home, String label) {
		// Each adapter item is compared with the label, so the grid's items must be the label
		// strings themselves; getChildAt(i) matches adapter position i only while the grid is
		// scrolled to its top.
		GridView grid = home.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getCount(); i++)
			if (label.equals(grid.getItemAtPosition(i))) {
				grid.performItemClick(grid.getChildAt(i), i, 0);
				// Idling runs the work the click posted, such as dialogs and started activities,
				// before the caller checks for them.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// Reached only when no item equals the label.
		throw new AssertionError("no tile " + label);
	}
}
