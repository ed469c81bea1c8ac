/*
 * Checks lesson bookmarks. bookmark stars a lesson in the player, and bookmarks opens the course's
 * Bookmarks tab and waits for its filled list. The first test plays the bookmark from that list
 * and checks the player's title and video source. It then deletes the bookmark: offline the
 * deletion fails and the row stays, online it succeeds. The second test moves the user to another
 * class after bookmarking, and tapping the bookmark then shows the restriction dialog.
 * lessonPlayer is the player shadow CatalogueRun records when the player screen creates its
 * MediaPlayer.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.pages.Bookmarks;
import com.lorbevel.srijanpublisher.player.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Bookmarking from the player's star, then the course's Bookmarks tab. */
public class BookmarkTest extends CatalogueRun {

	@Test
	public void aBookmarkedLessonIsListedPlayedAndRemoved() throws Exception {
		LaunchingActivity home = home("sathya@example.com", "9876550001", "34");
		// Subject 1 of class "34", chapter 0, lesson 1: the row below shows it as Measuring Mass
		// in Measurements.
		bookmark(course(home, 1), 0, 1);

		ListView marked = bookmarks(home);
		assertEquals("[: Measuring Mass][: Measurements]", row(marked, 0));
		tap(marked, 0, R.id.relativeLayout);
		ActivityController<Activity> player = opened("the player");
		assertEquals(VideoPlayerActivity.class, player.get().getClass());
		assertEquals("Measuring Mass", ((TextView) player.get().findViewById(R.id.title)).getText().toString());
		// Compares against the video URL the server gives, with the course, quality and lesson
		// path expected for this lesson.
		assertEquals(DataSource.toDataSource(server.videoUrl() + "course99/android/high/lesson5022.mp4"), lessonPlayer.getDataSource());
		player.get().onBackPressed();
		// closed runs pause, stop and destroy only once the back press has finished the player, so
		// its MediaPlayer is released before the next steps.
		closed(player);

		// offline the removal fails and the bookmark stays
		online(false);
		// The delete icon asks for confirmation; only OK sends the removal.
		tap(marked, 0, R.id.delete);
		clickIn(dialogWith("OK"), "OK");
		waitFor("the failure", 5000, () -> "Bookmark failed".equals(ShadowToast.getTextOfLatestToast()));
		// The same adapter still holds the row after the failure.
		assertEquals(1, marked.getAdapter().getCount());
		online(true);

		tap(marked, 0, R.id.delete);
		clickIn(dialogWith("OK"), "OK");
		waitFor("the removal", 5000, () -> "Bookmark removed successfully".equals(ShadowToast.getTextOfLatestToast()));
		// After the online removal the same adapter is empty.
		assertEquals(0, marked.getAdapter().getCount());
	}

	@Test
	public void aBookmarkOfACourseNoLongerInTheUsersClassesIsRestricted() throws Exception {
		LaunchingActivity home = home("tamil@example.com", "9876550002", "34");
		bookmark(course(home, 1), 0, 0);
		// The class is changed after the bookmark exists, so the bookmarked course is no longer
		// among the user's classes.
		server.setUserClass("tamil@example.com", "28");
		tap(bookmarks(home), 0, R.id.relativeLayout);
		assertNotNull(waitFor("the restriction", 5000, () -> dialogWith("Sorry! This course has been restricted by your admin/teacher.")));
	}

	/** Plays lesson (g, c) of a lessons list, stars it in the player and goes back. */
	private static void bookmark(ExpandableListView lessons, int g, int c) throws Exception {
		// lesson expands chapter g if it is closed; clicking the lesson name starts the player.
		lesson(lessons, g, c).findViewById(R.id.child_names).performClick();
		ActivityController<Activity> player = opened("the player");
		// The star gets its click listener only once the player has its state. control touches the
		// screen each time so the controls show.
		waitFor("the star's state", 5000, () -> control(player.get(), android.R.drawable.btn_star_big_off).hasOnClickListeners());
		control(player.get(), android.R.drawable.btn_star_big_off).performClick();
		waitFor("the bookmark", 5000, () -> "Bookmark added successfully".equals(ShadowToast.getTextOfLatestToast()));
		// control throws if no shown button has the "on" star, so this line checks that the star
		// flipped.
		control(player.get(), android.R.drawable.btn_star_big_on);
		player.get().onBackPressed();
		closed(player);
	}

	/** The course's Bookmarks tab, chosen, once its list is in. */
	private static ListView bookmarks(LaunchingActivity home) {
		// Clicks every shown TextView labelled Bookmarks on the course page, which selects that
		// tab.
		for (android.view.View v : views(page(home).getView()))
			if (v instanceof TextView && "Bookmarks".contentEquals(((TextView) v).getText()))
				v.performClick();
		return waitFor("the bookmarks", 5000, () -> {
			for (Fragment f : home.getSupportFragmentManager().getFragments())
				if (f instanceof Bookmarks && f.getView() != null) {
					ListView list = f.getView().findViewById(R.id.bookmark_list);
					// A list is returned only once it has rows, so the wait fails if the tab stays
					// empty for 5 seconds.
					if (list.getAdapter() != null && list.getAdapter().getCount() > 0)
						return list;
				}
			return null;
		});
	}
}
