/*
 * Drives logging out from the drawer. Each test creates an account, signs in, and opens the
 * confirmation dialog through logoutFromDrawer, then presses either yes or no. On yes, the session
 * keys ConfigApp holds must read "false", and both the screen that follows and a fresh start must
 * be NewRegisterActivity. On no, the dialog must close, the keys must stay as they were, and no
 * activity may start. Clearing Robolectric's queue of started activities right after sign-in lets
 * next and getNextStartedActivity see only what the logout button itself starts.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Logging out from the drawer. */
public class LogoutTest extends AuthRun {

	@Test
	public void confirmedLogoutClearsTheSessionAndReturnsToTheLanding() throws Exception {
		account("hari@example.com", "secret9", "9876540001", "34");
		Activity home = signedIn("hari@example.com", "secret9");
		// Without this, the queue still holds the screens sign-in started, and the next check
		// would pick one of them up instead of the landing page.
		shadowOf(app()).clearNextStartedActivities();
		Dialog confirm = logoutFromDrawer(home);
		confirm.findViewById(R.id.alert_logoutyes).performClick();
		Activity landing = next(NewRegisterActivity.class);
		assertTrue(home.isFinishing());
		assertEquals("false", ConfigApp.getKey(app(), ConfigApp.STATUS));
		// REG_ID and EMAILID read back as the same string "false" that STATUS gets, so all three
		// session keys are checked.
		assertEquals("false", ConfigApp.getKey(app(), ConfigApp.REG_ID));
		assertEquals("false", ConfigApp.getKey(app(), ConfigApp.EMAILID));
		assertTrue(texts(landing), texts(landing).contains("Sign in") && texts(landing).contains("Register"));
		// the next start opens the landing, not Home
		start();
		assertEquals(NewRegisterActivity.class, next("the registration landing").getClass());
	}

	@Test
	public void answeringNoKeepsThePersonSignedIn() throws Exception {
		account("uma@example.com", "secret9", "9876540002", "34");
		Activity home = signedIn("uma@example.com", "secret9");
		shadowOf(app()).clearNextStartedActivities();
		Dialog confirm = logoutFromDrawer(home);
		confirm.findViewById(R.id.alert_logoutno).performClick();
		// The dismissal runs on the main looper, so idling it first makes isShowing report the
		// closed state.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertFalse(home.isFinishing());
		// A null here means pressing no queued no new screen at all.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("true", ConfigApp.getKey(app(), ConfigApp.STATUS));
		assertEquals("uma@example.com", ConfigApp.getKey(app(), ConfigApp.EMAILID));
	}

	/** Opens the drawer, presses its "Logout" row and returns the confirmation it shows. */
	static Dialog logoutFromDrawer(Activity home) {
		((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(home.findViewById(R.id.navigation_drawer));
		// Opening the drawer is posted to the main looper; idling lets it finish before the
		// expandable list's rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = home.findViewById(R.id.navi_expandlist);
		ExpandableListAdapter rows = list.getExpandableListAdapter();
		for (int g = 0; g < rows.getGroupCount(); g++) {
			// Each group row is built fresh from the adapter, with no view to reuse, only so its
			// texts can be searched for "Logout".
			View row = rows.getGroupView(g, false, null, list);
			if (views(row).stream().anyMatch(v -> v instanceof TextView && "Logout".contentEquals(((TextView) v).getText()))) {
				// getFlatListPosition turns the group index into the list position
				// performItemClick expects, since that position shifts when earlier groups are
				// expanded.
				list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), rows.getGroupId(g));
				// the drawer closes first; the row's page follows a moment later
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
				// This takes the most recently shown dialog, so the confirmation must be the last
				// dialog created by the click.
				Dialog d = ShadowDialog.getLatestDialog();
				assertTrue(d != null && d.isShowing());
				assertTrue(views(d.getWindow().getDecorView()).stream()
						.anyMatch(v -> v instanceof TextView && "Do you want to log out?".contentEquals(((TextView) v).getText())));
				return d;
			}
		}
		// Reached only when no group row holds a TextView reading exactly "Logout".
		throw new AssertionError("no Logout in the drawer");
	}
}
