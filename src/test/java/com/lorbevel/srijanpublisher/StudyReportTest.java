/*
 * Robolectric tests of the study report's four pages for a learner whose progress is stored on the
 * test server. studyReport() signs a new account in, records two watched lessons and one chapter
 * test, and opens the report from My Profile. Course wise fills three spinners in turn (board,
 * class, course), each only after the one before is chosen. Chapter wise lists chapters with
 * percentages and opens the lesson report. Date wise and test wise need both dates and list the
 * rows in that range. Answers arrive after each choice, so every spinner and list is polled with
 * waitFor before its rows are read; page() finds a tab's fragment view by the fragment's class.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_report_Intent;
import com.lorbevel.srijanpublisher.data_report.Date_wise_analsis;
import com.lorbevel.srijanpublisher.data_report.Date_wise_report;
import com.lorbevel.srijanpublisher.data_report.lesson_report;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

/** The study report (Data_report) with its course-wise, chapter-wise, date-wise and test-wise pages. */
public class StudyReportTest extends ReportRun {

	/** A signed-in class 6 (Tamil Nadu) learner who watched two Mathematics lessons; the study report open. */
	private Activity studyReport(String email, String mobile) throws Exception {
		account(email, "secret9", mobile, "34");
		Activity home = signedIn(email, "secret9");
		// The REG_ID stored by the sign-in identifies the learner when the lessons and test are
		// recorded.
		String reg = ConfigApp.getKey(app(), ConfigApp.REG_ID);
		// Lessons 5017 and 5018 show up below as Place Value at 100% and Comparison of Numbers at
		// 40%.
		watched(reg, "5017", 100);
		watched(reg, "5018", 40);
		// One chapter test scored 2; the test-wise page shows it as 2/3 and 67%.
		tookTest(reg, "124", "chap", "3009", 2);
		drawer("My Profile");
		home.findViewById(R.id.study_report_btn).performClick();
		return next("the study report");
	}

	@Test
	public void courseWiseShowsCompletionOfTheChosenCourse() throws Exception {
		Activity report = studyReport("study1@example.com", "9876522001");
		Spinner board = report.findViewById(R.id.skills_spinner);
		// Each spinner's first item is its prompt, so a single studied board gives two items.
		waitFor("the boards studied", 10000, () -> items(board).equals("[Select the Topic][Tamil Nadu State Board]"));
		choose(board, "Tamil Nadu State Board");
		Spinner category = report.findViewById(R.id.category_spinner);
		waitFor("the classes studied", 10000, () -> items(category).equals("[Select the Category][Class 6]"));
		choose(category, "Class 6");
		Spinner course = report.findViewById(R.id.course_spinner);
		waitFor("the courses studied", 10000, () -> items(course).equals("[Select the Course][Tamil Nadu - Class 06 Mathematics]"));
		choose(course, "Tamil Nadu - Class 06 Mathematics");

		TextView completion = report.findViewById(R.id.completion_percentage);
		waitFor("the completion", 10000, () -> completion.isShown());
		// Only the lesson at 100% counts as completed: 1 of the course's 4 lessons gives 25 %,
		// which is not the 35 that an average of 100 and 40 over 4 would give.
		assertEquals("Course Completion : 25 %", completion.getText().toString());
		assertEquals("Lessons Completion : 1/4", ((TextView) report.findViewById(R.id.lessons_done)).getText().toString());
		// LocalDate.toString() gives yyyy-MM-dd, the form these rows show; the date-wise pages use
		// ConfigApp.getCurrentDate() instead.
		String today = LocalDate.now().toString();
		assertEquals(Arrays.asList("[Place Value][Numbers][" + today + "][100%]", "[Comparison of Numbers][Numbers][" + today + "][40%]"),
				rows(report.findViewById(R.id.course_wise_list)));
	}

	@Test
	public void chapterWiseOpensTheLessonReportOfAStudiedChapter() throws Exception {
		Activity report = studyReport("study2@example.com", "9876522002");
		tab(report, "Chapter wise");
		Spinner course = report.findViewById(R.id.chapter_list_spinner);
		waitFor("the courses studied", 10000, () -> items(course).equals("[Select the course][Tamil Nadu - Class 06 Mathematics]"));
		choose(course, "Tamil Nadu - Class 06 Mathematics");
		ListView chapters = report.findViewById(R.id.chapter_report_listview);
		waitFor("the chapters", 10000, () -> chapters.isShown());
		// Numbers at 70% equals (100 + 40) / 2 over its two studied lessons; Introduction to
		// Algebra has none studied, so it shows 0%.
		assertEquals(Arrays.asList("[Numbers][70%]", "[Introduction to Algebra][0%]"), rows(chapters));

		// Tapping the chapter with no studied lessons only shows a toast; the studied chapter
		// opens lesson_report.
		chapters.getChildAt(1).findViewById(R.id.bgcard).performClick();
		assertEquals("No records found!", ShadowToast.getTextOfLatestToast());
		chapters.getChildAt(0).findViewById(R.id.bgcard).performClick();
		Activity lessons = next("the lesson report");
		assertEquals(lesson_report.class, lessons.getClass());
		ListView list = lessons.findViewById(R.id.date_wise_listview);
		waitFor("the lessons", 10000, () -> list.isShown());
		String today = LocalDate.now().toString();
		assertEquals(Arrays.asList("[Place Value][Numbers][" + today + "][100%]", "[Comparison of Numbers][Numbers][" + today + "][40%]"),
				rows(list));
	}

	@Test
	public void dateWiseNeedsBothDatesAndListsTheLessonsOfTheRange() throws Exception {
		Activity report = studyReport("study3@example.com", "9876522003");
		tab(report, "Date wise");
		// The date-wise tab is a fragment, so its fields are looked up from that fragment's view.
		View page = page(report, Date_wise_report.class);
		// The dates are checked in order: with neither set, the toast asks for the from date; with
		// only that set, it asks for the to date.
		page.findViewById(R.id.submit).performClick();
		assertEquals("Please select from date", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.from_date_et).performClick();
		pickDate(LocalDate.now().minusDays(3));
		page.findViewById(R.id.submit).performClick();
		assertEquals("Please select to date", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.to_date_et).performClick();
		pickDate(LocalDate.now());
		page.findViewById(R.id.submit).performClick();
		ListView list = page.findViewById(R.id.date_wise_listview);
		waitFor("the lessons of the range", 10000, () -> list.isShown());
		// Rows here carry the date in the form ConfigApp.getCurrentDate() gives.
		String today = ConfigApp.getCurrentDate();
		assertEquals(Arrays.asList("[Place Value][Numbers][Tamil Nadu - Class 06 Mathematics][Studied on][" + today + "][100%]",
				"[Comparison of Numbers][Numbers][Tamil Nadu - Class 06 Mathematics][Studied on][" + today + "][40%]"), rows(list));

		// A range from 30 to 10 days ago leaves out today's studies, so the empty state shows and
		// the list is hidden.
		page.findViewById(R.id.from_date_et).performClick();
		pickDate(LocalDate.now().minusDays(30));
		page.findViewById(R.id.to_date_et).performClick();
		pickDate(LocalDate.now().minusDays(10));
		page.findViewById(R.id.submit).performClick();
		View empty = page.findViewById(R.id.empty_state);
		waitFor("the empty state", 10000, () -> empty.isShown());
		assertTrue(texts(report).contains("[No records found]"));
		assertFalse(list.isShown());
	}

	@Test
	public void testWiseListsTheTestsOfTheRangeAndOpensTheirReport() throws Exception {
		Activity report = studyReport("study4@example.com", "9876522004");
		tab(report, "Test wise");
		// The test-wise tab is the Date_wise_analsis fragment.
		View page = page(report, Date_wise_analsis.class);
		page.findViewById(R.id.from_date_et).performClick();
		pickDate(LocalDate.now());
		page.findViewById(R.id.to_date_et).performClick();
		pickDate(LocalDate.now());
		page.findViewById(R.id.submit).performClick();
		ListView list = page.findViewById(R.id.date_wise_listview);
		waitFor("the tests of the range", 10000, () -> list.isShown());
		String today = ConfigApp.getCurrentDate();
		// Score 2 from the recorded test over 3 questions, shown as 2/3 and 67%.
		assertEquals(Arrays.asList("[Tamil Nadu - Class 06 Mathematics - Numbers][" + today + "][2/3][1m 30s][67%]"), rows(list));

		// Tapping the row opens Chapter_report_Intent with the same score 2 out of 3.
		list.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
		Activity chapterReport = next("the test's report");
		assertEquals(Chapter_report_Intent.class, chapterReport.getClass());
		TextView score = chapterReport.findViewById(R.id.your_score);
		waitFor("the performance figures", 10000, () -> score.getText().toString().equals("2"));
		assertEquals("3", ((TextView) chapterReport.findViewById(R.id.total_score)).getText().toString());
		assertEquals("67", ((TextView) chapterReport.findViewById(R.id.pass_percentage)).getText().toString());
	}

	/**
	 * Scans the support fragment manager's fragments and returns the view of the first one that is
	 * an instance of the given class, failing if none is; the activity must be a support
	 * FragmentActivity.
	 */
	private static View page(Activity report, Class<?> page) {
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) report).getSupportFragmentManager().getFragments())
			if (page.isInstance(f))
				return f.getView();
		throw new AssertionError("no " + page.getSimpleName());
	}
}
