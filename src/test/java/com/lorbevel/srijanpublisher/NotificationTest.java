/*
 * Tests the notifications inbox, which loads notices page by page as its list is scrolled to the
 * bottom. inboxOf30 sends thirty notices through the test server before sign-in. The first page
 * then holds 25 rows, newest first, a second scroll to the bottom adds the last 5, and a further
 * scroll brings the "Notification Finished" toast. Tapping a notice shows its title and body, and
 * seen reads the list back through notification_cas until that notice is marked seen.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The notifications inbox. */
public class NotificationTest extends ProfileRun {

	@Test
	public void theInboxPagesOnAndATappedNoticeOpensAndIsSeen() throws Exception {
		Activity inbox = inboxOf30("pf.uma@example.com", "9010000601");
		ListView list = firstPage(inbox);
		assertEquals(25, list.getCount());
		// Notice 30 was sent last and sits at row 0, so the list runs newest first.
		assertEquals("Notice 30", title(list, 0));

		bottom(list);
		// The second page brings 25 + 5 = 30 rows, ending with Notice 1 at row 29.
		waitFor("the next page", 5000, () -> list.getCount() == 30);
		assertEquals("Notice 1", title(list, 29));
		bottom(list);
		waitFor("the end", 5000, () -> "Notification Finished".equals(ShadowToast.getTextOfLatestToast()));

		// Scrolling back to the top makes getChildAt(0) row 0's view, because getChildAt counts
		// visible child views, not adapter positions.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.notify_adapter_lv).performClick();
		String detail = texts(inbox);
		assertTrue(detail, detail.contains("[Notice 30][Body of notice 30]"));
		// The seen mark is polled for up to 5 seconds instead of checked at once.
		waitFor("the seen mark", 5000, () -> seen("Notice 30"));
	}

	/** Offline, scrolling to the bottom of the inbox adds no rows: the page shown is not added again. */
	@Test
	public void offlineTheBottomOfTheInboxAddsNothing() throws Exception {
		ListView list = firstPage(inboxOf30("pf.wafa@example.com", "9010000603"));
		assertEquals(25, list.getCount());

		online(false);
		bottom(list);
		// The wait ends on either outcome, a change in row count or the end toast; the asserts
		// after it decide which one happened.
		waitFor("the offline load", 5000, () -> list.getCount() != 25 || "Notification Finished".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(25, list.getCount());
		// Row 24 is still Notice 6, the last of the first page (notices 30 down to 6), so nothing
		// was appended.
		assertEquals("Notice 6", title(list, 24));
	}

	@Test
	public void anEmptyInboxSaysSo() throws Exception {
		account("pf.veena@example.com", "secret9", "9010000602", "34");
		signedIn("pf.veena@example.com", "secret9");
		drawer("Notifications");
		Activity inbox = next("notifications");
		// An empty inbox gives both a toast and the same text on the page.
		waitFor("the empty inbox", 5000, () -> "No alerts found".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(inbox), texts(inbox).contains("[No alerts found]"));
	}

	/** A signed-in user with 30 notices opens the inbox from the drawer. */
	static Activity inboxOf30(String email, String mobile) throws Exception {
		account(email, "secret9", mobile, "34");
		for (int n = 1; n <= 30; n++)
			server.sendNotice(email, "Notice " + n, "Body of notice " + n);
		signedIn(email, "secret9");
		drawer("Notifications");
		return next("notifications");
	}

	/** The inbox's list once its first page is in. */
	static ListView firstPage(Activity inbox) {
		return waitFor("the first page", 5000, () -> {
			ListView l = inbox.findViewById(R.id.notification_list);
			// Returning null keeps waitFor polling until the list has rows.
			return l.getCount() > 0 ? l : null;
		});
	}

	static String title(ListView list, int position) {
		// Each row item is a Map, and the title is read from its "alert_title" key; String.valueOf
		// turns a missing key into "null" instead of throwing.
		return String.valueOf(((java.util.Map<?, ?>) list.getItemAtPosition(position)).get("alert_title"));
	}

	/** Scrolls the list to its last row. */
	static void bottom(ListView list) {
		list.setSelection(list.getCount() - 1);
		// Idling the main looper lets the selection take effect, and any work it posts run, before
		// the caller checks the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in holds the signed-in user's notice with this title as seen. */
	static boolean seen(String title) {
		try {
			JSONArray inbox = new JSONArray(post("notification_cas", "reg_id=" + ConfigApp.getKey(app(), ConfigApp.REG_ID)));
			for (int i = 0; i < inbox.length(); i++) {
				JSONObject n = inbox.getJSONObject(i);
				// The first notice with this title decides the result: it counts as seen only when
				// is_seen is "1". A title that is not found gives false.
				if (title.equals(n.getString("Notif_title")))
					return "1".equals(n.getString("is_seen"));
			}
			return false;
		} catch (Exception e) {
			// Checked exceptions are wrapped so seen can be called where they are not allowed,
			// such as inside a lambda.
			throw new AssertionError(e);
		}
	}
}
