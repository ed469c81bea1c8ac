package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_report_Intent;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/** J23: test analysis (Analysis_report) for the accounts the code allows, down to each attempt's report pages. */
public class TestAnalysisTest extends ReportRun {

	/** A child account of a premium family (sibling_account Y), signed in, with the analysis screen open. */
	private Activity analysisOfChild(String n, String... setup) throws Exception {
		account("head" + n + "@example.com", "secret9", "98765230" + n, "34");
		String child = familyMember("head" + n + "@example.com", "S", "Ravi", "kid" + n + "@example.com", "98765231" + n);
		tookTest(child, "124", "chap", "3009", 2);
		tookTest(child, "124", "chap", "3009", 3);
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
		String today = com.lorbevel.srijanpublisher.utility.ConfigApp.getCurrentDate();
		assertEquals(Arrays.asList("[Numbers][" + today + "][2/3][1m 30s][67%]", "[Numbers][" + today + "][3/3][1m 30s][100%]"), rows(attempts));

		attempts.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
		Activity report = next("the attempt's report");
		assertEquals(Chapter_report_Intent.class, report.getClass());
		TextView score = report.findViewById(R.id.your_score);
		waitFor("the performance", 10000, () -> score.getText().toString().equals("2"));
		assertEquals("3", ((TextView) report.findViewById(R.id.best_score)).getText().toString());

		tab(report, "Graphical");
		ColumnChartView scores = report.findViewById(R.id.score_chart);
		waitFor("the charts", 10000, () -> report.findViewById(R.id.charts).isShown());
		List<Column> columns = scores.getColumnChartData().getColumns();
		assertEquals(3f, columns.get(0).getValues().get(0).getValue(), 0);
		assertEquals(3f, columns.get(1).getValues().get(0).getValue(), 0);
		assertEquals(2f, columns.get(3).getValues().get(0).getValue(), 0);
		PieChartView accuracy = report.findViewById(R.id.accuracy_chart);
		assertEquals(2f, accuracy.getPieChartData().getValues().get(0).getValue(), 0);
		assertEquals(1f, accuracy.getPieChartData().getValues().get(1).getValue(), 0);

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
	}
}
