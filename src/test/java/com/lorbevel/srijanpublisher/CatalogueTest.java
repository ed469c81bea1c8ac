/*
 * Checks browsing the catalogue for accounts made by home in class "34". Home's first board row
 * opens the class's subjects in CategoryFragment. A subject opens LessonListFragment with its tabs
 * and chapters. The drawer's Courses lists every class of a user with two classes, and a course of
 * an unavailable programme is refused with a dialog. Offline, the bundled subject and lesson lists
 * are shown without the Bookmarks tab, and the toolbar search filters the lessons.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lorbevel.srijanpublisher.pages.CategoryFragment;
import com.lorbevel.srijanpublisher.pages.CoursesFragment;
import com.lorbevel.srijanpublisher.pages.LessonListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Browsing the catalogue from Home and from the drawer, online and offline. */
public class CatalogueTest extends CatalogueRun {

	@Test
	public void homeBoardOpensTheClassSubjectsAndACoursesTabs() throws Exception {
		LaunchingActivity home = home("arul@example.com", "9876520001", "34");
		tapRow(page(home).getView().findViewById(R.id.landingpg_recylview), 0);
		ListView subjects = subjects(home);
		// A row gives the subject name, with its leading space, then the counts of chapters,
		// lessons and MCQs; the second row also carries a syllabus note.
		assertEquals("[ Mathematics][Chapters][2][Lessons][4][MCQs][6]", row(subjects, 0));
		assertEquals("[ Science][Old Syllabus 2017 - 18][Chapters][2][Lessons][4][MCQs][6]", row(subjects, 1));
		tapItem(subjects, 1);
		Fragment course = page(home);
		assertEquals(LessonListFragment.class, course.getClass());
		// Only the start is compared: the title, then the Chapters, Test and Bookmarks tabs.
		assertTrue(texts(course.getView()), texts(course.getView()).startsWith("[ Science][Chapters][Test][Bookmarks]"));
		// lessons waits for the newest LessonFragment, so this reads the Science course just
		// opened.
		assertEquals("Measurements|Forces and Motion", chapters(lessons(home)));
	}

	@Test
	public void drawerCoursesListsTheClassesOfAUserWithSeveral() throws Exception {
		account("bala@example.com", "secret9", "9876520002", "34");
		// Two class ids, comma-separated, are set before sign-in, so the app reads both when it
		// starts.
		server.setUserClass("bala@example.com", "34,35");
		// fromDrawer closes the drawer that opens by itself on a first start.
		LaunchingActivity home = fromDrawer((LaunchingActivity) signedIn("bala@example.com", "secret9"));
		drawer(home, "Courses");
		// Tamil Nadu Board is a child of Courses, and drawer matches a child only while its group
		// is expanded, so the call above must come first.
		drawer(home, "Tamil Nadu Board");
		Fragment classes = page(home);
		assertEquals(CoursesFragment.class, classes.getClass());
		ListView list = classes.getView().findViewById(R.id.ListView1);
		// Exactly two rows are awaited, one for each class id.
		waitFor("the classes", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(row(list, 1), row(list, 1).startsWith("[TN Board07]"));
		tapItem(list, 1);
		ListView subjects = subjects(home);
		assertTrue(row(subjects, 0), row(subjects, 0).contains("[ Mathematics][Chapters][2][Lessons][4]"));
		tapItem(subjects, 0);
		assertEquals(LessonListFragment.class, page(home).getClass());
		// Class 35's first subject has other chapters than class 34's Science.
		assertEquals("Number System|Area", chapters(lessons(home)));
	}

	@Test
	public void aCourseOfAProgrammeTheUserLacksIsNotEnabled() throws Exception {
		LaunchingActivity home = home("chitra@example.com", "9876520003", "34");
		drawer(home, "Courses");
		// subjects also checks that the page is a CategoryFragment.
		drawer(home, "Life Skills");
		ListView courses = subjects(home);
		assertTrue(row(courses, 0), row(courses, 0).contains("Health and Hygiene"));
		tapItem(courses, 0);
		assertNotNull(dialogWith("This course is not enabled for you! Please contact us"));
		// The dialog does not navigate: the page stays on the subjects list.
		assertEquals(CategoryFragment.class, page(home).getClass());
	}

	@Test
	public void offlineTheBundledListsAreShown() throws Exception {
		LaunchingActivity home = home("deepa@example.com", "9876520004", "34");
		// Offline is set before the board is tapped, so the lists load from what the app bundles.
		online(false);
		tapRow(page(home).getView().findViewById(R.id.landingpg_recylview), 0);
		// The dialog shows, but the subjects list still fills from the bundled data.
		assertNotNull(dialogWith("No internet connection"));
		ListView subjects = subjects(home);
		assertTrue(row(subjects, 1), row(subjects, 1).startsWith("[ Science]"));
		tapItem(subjects, 1);
		Fragment course = page(home);
		assertTrue(texts(course.getView()), texts(course.getView()).startsWith("[ Science][Chapters][Test]"));
		// The Bookmarks tab is left out while offline.
		assertFalse(texts(course.getView()), texts(course.getView()).contains("[Bookmarks]"));
		ExpandableListView lessons = lessons(home);
		assertEquals("Measurements|Forces and Motion", chapters(lessons));
		// the toolbar's search finds the bundled lessons by name
		SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
		search.setIconified(false);
		// The query is not submitted; typing alone filters the lessons and toasts the count.
		search.setQuery("mass", false);
		assertEquals("1 results found.", ShadowToast.getTextOfLatestToast());
		// Only Measuring Mass matches "mass", so Forces and Motion is left with no lessons and
		// ends in a bare colon.
		assertEquals("Measurements: Measuring Mass | Forces and Motion:", shown(lessons));
	}

}
