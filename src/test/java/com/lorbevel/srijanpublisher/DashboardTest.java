/*
 * Checks the My Profile page and its last-activities screen against progress recorded just before
 * each check: lessons watched, tests taken and, through backdate, activity moved into the past.
 * The first test reads the lesson and test counts and the activity chart. The second checks that
 * each network-dependent action on the page stops with a notice while offline. The third reads the
 * per-day list before and after any activity. The helper ys lists a chart line's y values in
 * order, so a whole line can be compared at once.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.profile.DashboardFragment;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.LineChartView;

/** My Profile - the counts and the activity chart the stand-in computes from recorded progress. */
public class DashboardTest extends ReportRun {

	@Test
	public void myProfileShowsStudiedLessonsTestsAndChart() throws Exception {
		account("dash1@example.com", "secret9", "9876521001", "34");
		Activity home = signedIn("dash1@example.com", "secret9");
		String reg = ConfigApp.getKey(app(), ConfigApp.REG_ID);
		watched(reg, "5017", 100);
		watched(reg, "5018", 40);
		// Backdating here moves the two lessons recorded so far two days back, which leaves the
		// next lesson and the test on today.
		server.backdate("dash1@example.com", 2);
		watched(reg, "5021", 70);
		tookTest(reg, "124", "chap", "3009", 2);

		drawer("My Profile");
		DashboardFragment profile = (DashboardFragment) page(home);
		TextView lessons = home.findViewById(R.id.lesson_studied);
		// Three lessons in all across both days, plus one test.
		waitFor("the counts", 10000, () -> lessons.getText().toString().equals("3"));
		assertEquals("1", ((TextView) home.findViewById(R.id.exam_attended)).getText().toString());
		assertEquals("Asha", ((TextView) home.findViewById(R.id.name)).getText().toString());
		// the chart: one point per day, oldest first; line 0 lessons studied, line 1 tests attended
		LineChartView chart = home.findViewById(R.id.profile_chart);
		// The chart counts as drawn only once its bottom axis exists. Until then the lambda yields
		// null.
		LineChartData drawn = waitFor("the chart", 10000, () -> chart.getLineChartData().getAxisXBottom() == null ? null : chart.getLineChartData());
		// There are two points, not three, because the day in between has no activity and gets no
		// point. Lessons read 2 then 1, and tests read 0 then 1.
		assertEquals(Arrays.asList(2f, 1f), ys(drawn.getLines().get(0)));
		assertEquals(Arrays.asList(0f, 1f), ys(drawn.getLines().get(1)));
		java.time.format.DateTimeFormatter shown = java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy");
		assertEquals(java.time.LocalDate.now().minusDays(2).format(shown), new String(drawn.getAxisXBottom().getValues().get(0).getLabelAsChars()));
		assertEquals(java.time.LocalDate.now().format(shown), new String(drawn.getAxisXBottom().getValues().get(1).getLabelAsChars()));
		assertEquals("Learning Activity Graph", drawn.getAxisXBottom().getName());
		chart.selectValue(new SelectedValue(0, 0, SelectedValue.SelectedValueType.NONE)); // a tap on the first day's lessons
		assertEquals("Lesson Studied : 2", ShadowToast.getTextOfLatestToast());
		assertTrue(profile.isVisible());
	}

	@Test
	public void offlineProfileGivesTheNetworkNotices() throws Exception {
		account("dash2@example.com", "secret9", "9876521002", "34");
		Activity home = signedIn("dash2@example.com", "secret9");
		online(false);
		drawer("My Profile");
		assertEquals("Network not found", ShadowToast.getTextOfLatestToast());
		// Offline, the drawer entry only toasts, and the profile page does not open.
		assertFalse(page(home) instanceof DashboardFragment);

		online(true);
		drawer("My Profile");
		online(false);
		while (shadowOf(app()).getNextStartedActivity() != null) ;
		home.findViewById(R.id.study_report_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.submit));
		dialog.findViewById(R.id.submit).performClick();
		// While still offline, the dialog's submit view keeps the dialog up and starts nothing.
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(app()).getNextStartedActivity());
		home.findViewById(R.id.live_dashboard).performClick();
		assertEquals("Network not found", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		online(true);
		dialog.findViewById(R.id.submit).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void lastActivitiesListTheDaysStudied() throws Exception {
		account("dash3@example.com", "secret9", "9876521003", "34");
		Activity home = signedIn("dash3@example.com", "secret9");
		String reg = ConfigApp.getKey(app(), ConfigApp.REG_ID);
		drawer("My Profile");
		home.findViewById(R.id.last_activity_btn).performClick();
		Activity none = next("last activities");
		// A profile with no recorded activity lists nothing but No data.
		waitFor("the empty list", 10000, () -> texts(none).contains("[No data]"));

		watched(reg, "5017", 100);
		watched(reg, "5019", 30);
		tookTest(reg, "124", "chap", "3010", 3);
		home.findViewById(R.id.last_activity_btn).performClick();
		Activity list = next("last activities");
		// The row's date is today in the same dd-MM-yyyy form the screen shows.
		String today = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
		// Two lessons and one test on the same day appear as a single row for that day.
		waitFor("the day's row", 10000, () -> texts(list).contains("[" + today + "][Lessons studied : 2    Tests attended : 1]"));
		assertFalse(texts(list).contains("[No data]"));
	}

	private static java.util.List<Float> ys(lecho.lib.hellocharts.model.Line line) {
		java.util.List<Float> out = new java.util.ArrayList<>();
		for (lecho.lib.hellocharts.model.PointValue p : line.getValues()) out.add(p.getY());
		return out;
	}
}
