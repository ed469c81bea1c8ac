package com.lorbevel.srijanpublisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.exam.Guidelines;
import com.lorbevel.srijanpublisher.exam.OnlineExam;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.json.JSONArray;

import java.time.Duration;

/** What the exam tests share: the way to a course's Test tab, and the taps and waits its screens need. */
public abstract class ExamRun extends AppRun {

	/** A new user of Tamil Nadu class 6, signed in, on the Test tab of its Mathematics course (chapter tests 3009 Numbers, 3010 Introduction to Algebra). */
	protected static Activity testTab(String email, String mobile) throws Exception {
		account(email, "secret9", mobile, "34");
		return testTab(signedIn(email, "secret9"));
	}

	/** From home to the Test tab of the Mathematics course (the user's class is Tamil Nadu class 6). */
	protected static Activity testTab(Activity home) {
		tap(waitFor("the boards", 5000, () -> (RecyclerView) home.findViewById(R.id.landingpg_recylview)), 0);
		tapRow(waitFor("the courses", 10000, () -> shownList(home, R.id.ListView1)), "Mathematics");
		click(home, "Test");
		waitFor("the chapter tests", 10000, () -> shownList(home, R.id.exam_expandlist));
		return home;
	}

	/** A new user's chapter test "Numbers" (3009: three questions, three minutes), started from the Test tab through its guidelines. */
	protected static Activity numbersTest(String email, String mobile) throws Exception {
		Activity home = testTab(email, mobile);
		tapRow(shownList(home, R.id.exam_expandlist), "Chapter Test");
		tapRow(shownList(home, R.id.exam_expandlist), "1.  Numbers");
		Activity guide = next(Guidelines.class);
		if (!texts(guide).contains("You have 3 minutes to complete the test."))
			throw new AssertionError(texts(guide));
		guide.findViewById(R.id.start).performClick();
		Activity exam = next(OnlineExam.class);
		waitFor("the first question", 10000, () -> texts(exam).contains("Q.No: 1/3"));
		return exam;
	}

	protected static AbsListView shownList(Activity a, int id) {
		AbsListView l = a.findViewById(id);
		return l != null && l.isShown() && l.getChildCount() > 0 ? l : null;
	}

	/** Taps a row of a RecyclerView as a finger would: down and up on its middle. */
	protected static void tap(RecyclerView list, int position) {
		View row = waitFor("row " + position, 5000, () -> list.getLayoutManager().findViewByPosition(position));
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Taps the row of a list (or a group or child of an expandable list) that shows this text. */
	protected static void tapRow(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			for (View v : views(row))
				if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
					int pos = list.getPositionForView(row);
					list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
					idle();
					return;
				}
		}
		throw new AssertionError("no row \"" + text + "\"");
	}

	/** Fails if the app has started a screen of its own (requests to the system, such as for a permission, are let through). */
	protected static void assertNoScreenStarted() {
		idle();
		Intent n;
		while ((n = shadowOf(app()).getNextStartedActivity()) != null)
			if (n.getComponent() != null && n.getComponent().getPackageName().equals(app().getPackageName()))
				throw new AssertionError("started " + n);
	}

	/** Lets time pass on the app's clock (the test's countdown runs on it). */
	protected static void pass(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a sliding view (the test's question drawer) finish its move: time passes and the window draws a frame. */
	protected static void settle(Activity a) {
		pass(Duration.ofSeconds(1));
		View decor = a.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}

	/** The texts a person sees on a dialog. */
	protected static String texts(Dialog d) {
		StringBuilder sb = new StringBuilder();
		for (View v : views(d.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
				sb.append('[').append(((TextView) v).getText()).append(']');
		return sb.toString();
	}

	/** What the stand-in answers the analysis pages about this user's attempts at a chapter test. */
	protected static JSONArray chapterHistory(String courseId, String examId) throws Exception {
		return new JSONArray(post("get_chapter_exam_history/" + ConfigApp.getKey(app(), ConfigApp.REG_ID) + "/" + courseId + "/" + examId, ""));
	}

	/** The "mm:ss" left on a running test, in seconds. */
	protected static int secondsLeft(Activity exam) {
		String t = ((TextView) exam.findViewById(R.id.time_remain)).getText().toString();
		return Integer.parseInt(t.substring(0, 2)) * 60 + Integer.parseInt(t.substring(3));
	}
}
