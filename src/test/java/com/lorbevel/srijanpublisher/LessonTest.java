/*
 * Tests a course's Chapters tab from home: playing and stepping between lessons, the restriction
 * and expiry dialogs, the YouTube path, 21st century courses, search, reminders and sharing.
 * Lesson rows come from CatalogueRun's course and lesson helpers, and each player is tracked with
 * opened and closed. lessonPlayer gives the media source, the server gives the reported watch
 * time, and shared text is read from the intents the app started.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.pages.CenturyLessonFragment;
import com.lorbevel.srijanpublisher.player.YouTubeDemoPlayer;
import com.lorbevel.srijanpublisher.register.My_Account;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Watching, searching, reminders and sharing on a course's Chapters tab. */
public class LessonTest extends CatalogueRun {

	@Test
	public void aLessonStreamsStepsToTheNextAndBackAndTheWatchedPartIsReported() throws Exception {
		LaunchingActivity home = home("farah@example.com", "9876530001", "34");
		ExpandableListView lessons = course(home, 1);
		// Clicking the lesson name opens the player, whose data source is the server's video URL
		// followed by course99 and the lesson's file.
		lesson(lessons, 0, 0).findViewById(R.id.child_names).performClick();
		ActivityController<Activity> player = opened("the player");
		assertEquals("Units of Length", title(player.get()));
		assertEquals(DataSource.toDataSource(server.videoUrl() + "course99/android/high/lesson5021.mp4"), lessonPlayer.getDataSource());

		// The next control closes this player and opens a new one for the following lesson, so
		// each move is checked with closed and then opened.
		control(player.get(), android.R.drawable.ic_media_next).performClick();
		closed(player);
		player = opened("the next lesson");
		assertEquals("Measuring Mass", title(player.get()));
		assertEquals(DataSource.toDataSource(server.videoUrl() + "course99/android/high/lesson5022.mp4"), lessonPlayer.getDataSource());
		control(player.get(), android.R.drawable.ic_media_previous).performClick();
		closed(player);
		player = opened("the previous lesson");
		assertEquals("Units of Length", title(player.get()));

		watch(45);
		player.get().onBackPressed();
		closed(player);
		assertEquals("40", waitFor("the report", 5000, () -> watched("99/1011", 0)));
	}

	@Test
	public void aRestrictedCourseAndALapsedSubscriptionShowTheirDialogs() throws Exception {
		LaunchingActivity home = home("gopi@example.com", "9876530002", "34");
		ExpandableListView lessons = course(home, 1);
		// the course page's info icon opens the demo course (CBSE Science), which is not in the user's classes
		page(home).getView().findViewById(R.id.info).performClick();
		// The list is looked up again because the demo course has replaced the page; the old list
		// is used once more after Back.
		lesson(lessons(home), 0, 0).findViewById(R.id.child_names).performClick();
		Dialog restricted = waitFor("the restriction", 5000, () -> dialogWith("OK"));
		ImageView image = restricted.findViewById(R.id.alert_image);
		assertEquals(R.drawable.course_restriction_alert, shadowOf(image.getDrawable()).getCreatedFromResId());
		clickIn(restricted, "OK");

		home.onBackPressed();
		// The subscription expires after the course page has opened, so the check happens when the
		// lesson is clicked.
		server.expireSubscription("gopi@example.com");
		lesson(lessons, 0, 0).findViewById(R.id.child_names).performClick();
		clickIn(waitFor("the upgrade prompt", 5000, () -> dialogWith("Upgrade now")), "Upgrade now");
		Activity account = next("my account");
		assertEquals(My_Account.class, account.getClass());
		assertEquals("Upgrade", account.getIntent().getStringExtra("type"));
	}

	@Test
	public void aLessonWithAYouTubePathOpensTheYouTubePlayer() throws Exception {
		LaunchingActivity home = home("hema@example.com", "9876530003", "35");
		ExpandableListView lessons = course(home, 1);
		// Lesson 3 of chapter 1 is the one with a YouTube path, so it opens YouTubeDemoPlayer
		// instead of the stream player.
		assertEquals("Matter Around Us: States of Matter, Mixtures | Atomic Structure: Atoms, Molecules, Build a Molecule, Atoms Around Us", shown(lessons));
		lesson(lessons, 1, 3).findViewById(R.id.child_names).performClick();
		Activity youtube = next("the YouTube player");
		assertEquals(YouTubeDemoPlayer.class, youtube.getClass());
		assertEquals("Atoms Around Us", ((TextView) youtube.findViewById(R.id.youtube_title)).getText().toString());
		youtube.findViewById(R.id.youtube_open_btn).performClick();
		// The open button starts an intent with the watch URL, which is read as the next started
		// activity.
		Intent watch = shadowOf(app()).getNextStartedActivity();
		assertEquals("https://www.youtube.com/watch?v=atomsAround", watch.getDataString());
	}

	@Test
	public void aTwentyFirstCenturyCourseListsItsLessonsInItsOwnChaptersPage() throws Exception {
		LaunchingActivity home = home("indu@example.com", "9876530004", "55");
		// The first landing row shows a Coming Soon dialog, which must be closed before the
		// subjects list is used.
		tapRow(page(home).getView().findViewById(R.id.landingpg_recylview), 0);
		clickIn(dialogWith("Coming Soon"), "OK");
		tapItem(subjects(home), 0);
		// Polls the fragment manager for a CenturyLessonFragment whose lesson list already has an
		// adapter, and returns null until one exists.
		CenturyLessonFragment chapters = waitFor("the chapters page", 10000, () -> {
			for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
				if (f instanceof CenturyLessonFragment && f.getView() != null
						&& ((ExpandableListView) f.getView().findViewById(R.id.lesson_list)).getExpandableListAdapter() != null)
					return (CenturyLessonFragment) f;
			return null;
		});
		assertEquals("Thinking Skills: Asking Good Questions, Solving Problems",
				shown(chapters.getView().findViewById(R.id.lesson_list)));
	}

	@Test
	public void aTwentyFirstCenturyCourseWhoseLessonsCantBeFetchedSaysSo() throws Exception {
		LaunchingActivity home = home("indu.b@example.com", "9876530014", "55");
		tapRow(page(home).getView().findViewById(R.id.landingpg_recylview), 0);
		clickIn(dialogWith("Coming Soon"), "OK");
		// The tasks are held so the chapter request can run first and the connection can be cut
		// before the lesson request is released.
		PausedExecutorService held = heldTasks();
		tapItem(subjects(home), 0);
		held.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// the chapters came; the connection drops before the lessons do
		backendReachable(false);
		// The second release runs the lesson fetch while the backend is unreachable, which ends in
		// the error toast.
		held.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFindsTheCoursesLessonsByNameAndClearingItBringsAllBack() throws Exception {
		LaunchingActivity home = home("jaya@example.com", "9876530005", "34");
		ExpandableListView lessons = course(home, 1);
		Toolbar bar = home.findViewById(R.id.toolbar);
		MenuItem item = bar.getMenu().findItem(R.id.action_search);
		SearchView search = (SearchView) item.getActionView();
		search.setIconified(false);
		// setQuery with submit false filters as typed; the toast gives the count (1 for "mass"),
		// and chapters stay listed even when nothing in them matches.
		search.setQuery("mass", false);
		assertEquals("1 results found.", ShadowToast.getTextOfLatestToast());
		assertEquals("Measurements: Measuring Mass | Forces and Motion:", shown(lessons));
		// An empty query brings back all four lessons.
		search.setQuery("", false);
		assertEquals("4 results found.", ShadowToast.getTextOfLatestToast());
		assertEquals("Measurements: Units of Length, Measuring Mass | Forces and Motion: Types of Motion, Speed", shown(lessons));
	}

	@Test
	public void remindMeOnAnInteractiveLessonIsStoredOnce() throws Exception {
		LaunchingActivity home = home("kala@example.com", "9876530006", "35");
		ExpandableListView lessons = course(home, 1);
		lesson(lessons, 1, 2).findViewById(R.id.child_names).performClick();
		clickIn(dialogWith("Remind me later"), "Remind me later");
		waitFor("the reminder stored", 5000, () -> "We will be remind you".equals(ShadowToast.getTextOfLatestToast()));
		// The thumbnail opens the same dialog as the name, and a second reminder for that lesson
		// is refused.
		lesson(lessons, 1, 2).findViewById(R.id.child_tmnail_rl).performClick();
		clickIn(dialogWith("Remind me later"), "Remind me later");
		waitFor("the second reminder refused", 5000, () -> "Sorry! Already added".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareOffersTheLessonToOtherApps() throws Exception {
		LaunchingActivity home = home("lalli@example.com", "9876530007", "34");
		ExpandableListView lessons = course(home, 1);
		// This row is kept before row 1,1 is fetched, so it can be used after the other row has
		// been shared.
		View mass = lesson(lessons, 0, 1);
		lesson(lessons, 1, 1).findViewById(R.id.moredownld_vbtn).performClick();
		assertEquals("Click to download the app: https://download.example/app\nTamil Nadu - Class 06 Science\nChapter name:Forces and Motion\nLesson name:Speed",
				shared());
		// a row drawn before the last one shares its own lesson and chapter
		mass.findViewById(R.id.moredownld_vbtn).performClick();
		assertEquals("Click to download the app: https://download.example/app\nTamil Nadu - Class 06 Science\nChapter name:Measurements\nLesson name:Measuring Mass",
				shared());
	}

	/** Chooses "Share" on the row's menu: the text offered to the app the person picks. */
	private static String shared() {
		// Started activities before the chooser intent are skipped until one with ACTION_CHOOSER
		// is found.
		choose("Share");
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction()))
			chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals("Acme Animated lesson Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser carries the share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is
		// what the picked app receives.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return share.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The lesson title the player shows. */
	private static String title(Activity player) {
		return ((TextView) player.findViewById(R.id.title)).getText().toString();
	}

}
