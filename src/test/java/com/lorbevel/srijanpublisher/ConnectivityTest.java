/*
 * Checks three things: that ConnectionReceiver is registered for connectivity changes, that its
 * static listener follows the screen in front, and that the lesson list's chapters page shows a No
 * internet connection warning. The warning must appear both when the page is told the network is
 * gone and when it is opened without one. Network state is switched with the inherited online
 * helper and announced with a CONNECTIVITY_ACTION broadcast. The main looper is then run so the
 * receiver's callback is delivered. The helpers page, warning and tapRow read the home screen's
 * current fragment, find the newest warning dialog and tap a list row by its text.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.pages.CategoryFragment;
import com.lorbevel.srijanpublisher.pages.LessonFragment;
import com.lorbevel.srijanpublisher.pages.LessonListFragment;
import com.lorbevel.srijanpublisher.services.ConnectionReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** ConnectionReceiver: connectivity changes reach the screen listening; the lesson list warns when the network is gone. */
public class ConnectivityTest extends AppRun {

	@Test
	public void networkLossReachesTheScreensAndTheLessonListWarns() throws Exception {
		account("net.user@example.com", "secret9", "9876517001", "34");
		Activity home = signedIn("net.user@example.com", "secret9");
		boolean registered = false;
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers())
			registered |= w.broadcastReceiver instanceof ConnectionReceiver && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(registered);
		assertSame(home, ConnectionReceiver.connectionReceiverListener);

		tapRow(home.findViewById(R.id.landingpg_recylview), "Tamil Nadu");
		ListView courses = waitFor("the subjects", 10000, () -> {
			// The lambda yields null until the category page is shown and its list has rows, so
			// the wait ends only then.
			ListView l = page(home) instanceof CategoryFragment ? page(home).getView().findViewById(R.id.ListView1) : null;
			return l != null && l.getCount() > 0 ? l : null;
		});

		courses.performItemClick(courses.getChildAt(0), 0, courses.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(String.valueOf(page(home)), page(home) instanceof LessonListFragment);
		assertNull("online: no warning", warning());
		// the list's chapters page listens now, and warns when told the network is gone
		assertTrue(String.valueOf(ConnectionReceiver.connectionReceiverListener), ConnectionReceiver.connectionReceiverListener instanceof LessonFragment);
		online(false);
		// The extra says the device has no connectivity, which matches the state online(false)
		// just set.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ConnectionReceiver.isConnected());
		Dialog told = warning();
		assertTrue(told != null);
		told.findViewById(R.id.submit).performClick();
		assertTrue("closes only once the network is back", told.isShowing());
		for (Dialog d : ShadowDialog.getShownDialogs())
			d.cancel(); // the person closes the warnings with Back

		// back to the subjects, and the lesson list opened again without a network
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		courses.performItemClick(courses.getChildAt(0), 0, courses.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(String.valueOf(page(home)), page(home) instanceof LessonListFragment);
		Dialog warned = warning();
		// Reopening the list offline must raise a new warning, not bring back the one cancelled
		// before.
		assertTrue(warned != null && warned != told);
		online(true);
		warned.findViewById(R.id.submit).performClick();
		// With the network back, Retry closes the warning.
		assertFalse(warned.isShowing());
	}

	/** The page shown in the home screen's container. */
	private static Fragment page(Activity home) {
		return ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The network warning showing, the latest first, or null. */
	private static Dialog warning() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walking from the end returns the newest matching dialog and skips older ones that are
		// closed or show other text.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && ReferralTest.texts(shown.get(i)).contains("[No internet connection][Retry]"))
				return shown.get(i);
		return null;
	}

	/** A tap (down, then up) on the list row showing this text. */
	static void tapRow(RecyclerView list, String text) {
		// Only rows the list has laid out are its children here, so the text must be on a row that
		// is currently laid out.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			for (View v : views(row)) {
				// contentEquals compares the whole text, so a row whose text only contains the
				// wanted words does not match.
				if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
					float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
					long t = SystemClock.uptimeMillis();
					list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		throw new AssertionError("no row " + text);
	}
}
