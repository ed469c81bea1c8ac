/*
 * Robolectric tests of the test analysis screen, down to each attempt's report. analysisOfChild()
 * makes a head account and a child member, then records for the child two chapter tests scored 2
 * and 3, one mock scored 4 of 6 over two chapters, and a term test scored 7 of 10. It then signs
 * in as the child and opens the analysis from My Profile. Chapter attempts are reached through
 * course and chapter spinners, mocks through a course spinner and term tests through a term
 * spinner. Each attempt opens a report whose score, chart and answer views are checked. A member
 * added as "F" gets a toast instead of the screen.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_report_Intent;
import com.lorbevel.srijanpublisher.mock_analysis.Mock_analysis;
import com.lorbevel.srijanpublisher.sa_analysis.SA_analysis;
import com.lorbevel.srijanpublisher.sa_analysis.SA_report_Intent;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/** Test analysis (Analysis_report) for the accounts the code allows, down to each attempt's report pages. */
public class TestAnalysisTest extends ReportRun {

	/** A child account of a premium family (sibling_account Y), signed in, with the analysis screen open. */
	private Activity analysisOfChild(String n) throws Exception {
		account("head" + n + "@example.com", "secret9", "98765230" + n, "34");
		// familyMember returns the child's registration id, which the recorded attempts below
		// belong to.
		String child = familyMember("head" + n + "@example.com", "S", "Ravi", "kid" + n + "@example.com", "98765231" + n);
		tookTest(child, "124", "chap", "3009", 2);
		tookTest(child, "124", "chap", "3009", 3);
		// "3009,3010" gives the mock its two chapters, listed below as Numbers and Introduction to
		// Algebra.
		tookMock(child, "124", "3009,3010", 4, 6);
		tookTerm(child, "99", "801", 7, 10);
		Activity home = signedIn("kid" + n + "@example.com", "secret9");
		drawer("My Profile");
		home.findViewById(R.id.test_report_btn).performClick();
		return next("the test analysis");
	}

	@Test
	public void chapterTestAttemptOpensPerformanceChartsAndAnswers() throws Exception {
		Activity analysis = analysisOfChild("01");
		Spinner course = analysis.findViewById(R.id.class_spinner);
		waitFor("the courses tested", 10000, () -> items(course).equals("[Select the Course][Tamil Nadu - Class 06 Mathematics]"));
		choose(course, "Tamil Nadu - Class 06 Mathematics");
		Spinner chapter = analysis.findViewById(R.id.chapter_spinner);
		waitFor("the chapters tested", 10000, () -> items(chapter).equals("[Select the Chapter][Numbers]"));
		choose(chapter, "Numbers");
		ListView attempts = analysis.findViewById(R.id.attended_list);
		waitFor("the attempts", 10000, () -> attempts.isShown());
		String today = ConfigApp.getCurrentDate();
		// The rows follow the recorded order: score 2 as 2/3 at 67%, then score 3 as 3/3 at 100%.
		assertEquals(Arrays.asList("[Numbers][" + today + "][2/3][1m 30s][67%]", "[Numbers][" + today + "][3/3][1m 30s][100%]"), rows(attempts));
		assertFalse(texts(analysis).contains("[No records found]"));

		attempts.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
		Activity report = next("the attempt's report");
		assertEquals(Chapter_report_Intent.class, report.getClass());
		TextView score = report.findViewById(R.id.your_score);
		waitFor("the performance", 10000, () -> score.getText().toString().equals("2"));
		// The best score, 3, is the higher of the two attempts; the report itself is for the
		// attempt that scored 2.
		assertEquals("3", ((TextView) report.findViewById(R.id.best_score)).getText().toString());

		tab(report, "Graphical");
		ColumnChartView scores = report.findViewById(R.id.score_chart);
		waitFor("the charts", 10000, () -> report.findViewById(R.id.charts).isShown());
		// Column 0 is the total (3 here; the term test's total, 10, toasts as "Total Score") and
		// column 3 is the user's own score; column 2 is not checked.
		List<Column> columns = scores.getColumnChartData().getColumns();
		assertEquals(3f, columns.get(0).getValues().get(0).getValue(), 0);
		assertEquals(3f, columns.get(1).getValues().get(0).getValue(), 0);
		assertEquals(2f, columns.get(3).getValues().get(0).getValue(), 0);
		// selectValue calls the chart's listener just as a tap would, and that listener shows the
		// toast.
		scores.selectValue(new SelectedValue(3, 0, SelectedValue.SelectedValueType.COLUMN)); // a tap on the user's own score
		assertEquals("Your Score: 2", ShadowToast.getTextOfLatestToast());
		PieChartView accuracy = report.findViewById(R.id.accuracy_chart);
		// The accuracy slices 2 and 1 split the 3 answers into the 2 scored and the 1 missed.
		assertEquals(2f, accuracy.getPieChartData().getValues().get(0).getValue(), 0);
		assertEquals(1f, accuracy.getPieChartData().getValues().get(1).getValue(), 0);
		// coverage: attempted, then unattempted (all 3 were answered)
		PieChartView coverage = report.findViewById(R.id.coverage_chart);
		assertEquals(3f, coverage.getPieChartData().getValues().get(0).getValue(), 0);
		assertEquals(0f, coverage.getPieChartData().getValues().get(1).getValue(), 0);

		tab(report, "Answers");
		ListView answers = report.findViewById(R.id.answers_list);
		waitFor("the answers", 10000, () -> answers.isShown());
		List<String> sheet = rows(answers);
		assertEquals(3, sheet.size());
		assertEquals("[1. The place value of 5 in 3526 is][A][5000][B][500][C][5][D][50][Explanation]", sheet.get(0));
		// the third was answered wrongly: its pick (C) and the right answer (D) are marked, the others not
		android.view.View third = answers.getAdapter().getView(2, null, answers);
		assertEquals(Color.BLACK, ((TextView) third.findViewById(R.id.answer2_img)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) third.findViewById(R.id.answer3_img)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) third.findViewById(R.id.answer4_img)).getCurrentTextColor());

		// back to the charts and again to the answers: the same three rows, not appended once more
		tab(report, "Graphical");
		tab(report, "Answers");
		waitFor("the answers again", 10000, () -> answers.isShown());
		assertEquals(sheet, rows(answers));
	}

	@Test
	public void mockAndTermTestAttemptsOpenTheirReports() throws Exception {
		Activity analysis = analysisOfChild("02");
		tab(analysis, "Mock Test");
		// The mock tab is a fragment, so its views come from page().
		View mockPage = page(analysis, Mock_analysis.class);
		Spinner course = mockPage.findViewById(R.id.class_spinner);
		waitFor("the courses with mock tests", 10000, () -> items(course).equals("[Select the Course][Tamil Nadu - Class 06 Mathematics]"));
		choose(course, "Tamil Nadu - Class 06 Mathematics");
		ListView mocks = mockPage.findViewById(R.id.attended_list);
		waitFor("the mock tests", 10000, () -> mocks.isShown());
		String today = ConfigApp.getCurrentDate();
		// name, date, score, time, per cent, chapters in the mock, attempts
		assertEquals(Arrays.asList("[Mock Test 1][" + today + "][4/6][3m 20s][66%][2][1]"), rows(mocks));
		// The chapter count opens a dialog that lists the mock's chapters.
		mocks.getChildAt(0).findViewById(R.id.chapter_count_lv).performClick();
		AlertDialog chapters = (AlertDialog) waitFor("the mock's chapters", 10000,
				() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
		assertEquals(Arrays.asList("[1. Numbers]", "[2. Introduction to Algebra]"), rows(chapters.findViewById(R.id.mylistview)));
		chapters.dismiss();
		mocks.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
		Activity mockReport = next("the mock test's report");
		assertEquals(Chapter_report_Intent.class, mockReport.getClass());
		// The same Chapter_report_Intent serves mocks, with the "Mock Test Analysis" heading.
		assertTrue(texts(mockReport).contains("[Mock Test Analysis]"));
		TextView mockScore = mockReport.findViewById(R.id.your_score);
		waitFor("the mock performance", 10000, () -> mockScore.getText().toString().equals("4"));
		assertEquals("6", ((TextView) mockReport.findViewById(R.id.total_score)).getText().toString());

		tab(analysis, "Term Test");
		View termPage = page(analysis, SA_analysis.class);
		Spinner term = termPage.findViewById(R.id.chapter_spinner);
		// The term test recorded as 801 is listed as "SA 801".
		waitFor("the term tests", 10000, () -> items(term).equals("[Select Term][SA 801]"));
		choose(term, "SA 801");
		ListView terms = termPage.findViewById(R.id.attended_list);
		waitFor("the term test attempts", 10000, () -> terms.isShown());
		assertEquals(Arrays.asList("[SA 801]"), rows(terms));
		// Term rows are opened with an item click on the list, while chapter and mock rows are
		// opened by clicking the relativeLayout inside the row.
		terms.performItemClick(terms.getChildAt(0), 0, 0);
		Activity termReport = next("the term test's report");
		assertEquals(SA_report_Intent.class, termReport.getClass());
		TextView termScore = termReport.findViewById(R.id.your_score);
		waitFor("the term performance", 10000, () -> termScore.getText().toString().equals("7"));
		assertEquals("10", ((TextView) termReport.findViewById(R.id.total_questions)).getText().toString());
		tab(termReport, "Graphical");
		waitFor("the term charts", 10000, () -> termReport.findViewById(R.id.charts).isShown());
		ColumnChartView termScores = termReport.findViewById(R.id.score_chart);
		List<Column> termColumns = termScores.getColumnChartData().getColumns();
		// Total 10 is in column 0 and score 7 in column 3; selecting column 0 shows the total's
		// toast.
		assertEquals(10f, termColumns.get(0).getValues().get(0).getValue(), 0);
		assertEquals(7f, termColumns.get(3).getValues().get(0).getValue(), 0);
		termScores.selectValue(new SelectedValue(0, 0, SelectedValue.SelectedValueType.COLUMN));
		assertEquals("Total Score: 10", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parentAccountIsRefused() throws Exception {
		account("head03@example.com", "secret9", "9876523003", "34");
		familyMember("head03@example.com", "F", "Mohan", "dad03@example.com", "9876523103");
		Activity home = signedIn("dad03@example.com", "secret9");
		drawer("My Profile");
		while (shadowOf(app()).getNextStartedActivity() != null) ;
		home.findViewById(R.id.test_report_btn).performClick();
		assertEquals("Sorry! Parents/Guardian can't access this feature", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/**
	 * Returns the view of the first support fragment that is an instance of the given class,
	 * failing if there is none; the host must be a support FragmentActivity.
	 */
	private static View page(Activity host, Class<?> page) {
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager().getFragments())
			if (page.isInstance(f))
				return f.getView();
		throw new AssertionError("no " + page.getSimpleName());
	}
}
