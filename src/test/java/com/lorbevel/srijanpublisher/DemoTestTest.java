package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorbevel.srijanpublisher.exam.DemoOnlineExam;
import com.lorbevel.srijanpublisher.exam.Demo_Result_Page;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The demo test: DemoOnlineExam (no screen of the app opens it) asks the demo FA test's questions and shows its own result. */
public class DemoTestTest extends ExamRun {

	@Test
	public void demoTestToItsResult() throws Exception {
		account("dt1@example.com", "secret9", "9876540001", "28");
		signedIn("dt1@example.com", "secret9");
		Activity demo = launch(new Intent(app(), DemoOnlineExam.class).putExtra("title", "Demo Test").putExtra("course_id", "94").putExtra("timing", "300"));
		waitFor("the first question", 10000, () -> texts(demo).contains("[1/6]"));
		assertTrue(texts(demo), texts(demo).contains("[1) Honey is made by][Ants][Cows][Spiders][Bees]"));
		click(demo, "Bees");
		demo.findViewById(R.id.next).performClick();
		waitFor("the second question", 10000, () -> texts(demo).contains("[2/6]"));
		click(demo, "Roots");
		// the question grid: straight to the last question, where Next is off, and back to the first, where Previous is
		demo.findViewById(R.id.question_arrow).performClick();
		settle(demo);
		click(demo, "6");
		waitFor("the last question", 10000, () -> texts(demo).contains("[6/6]"));
		assertFalse(demo.findViewById(R.id.next).isEnabled());
		touch(demo.findViewById(R.id.next));
		assertTrue(texts(demo), texts(demo).contains("[6/6]"));
		settle(demo);
		demo.findViewById(R.id.question_arrow).performClick();
		settle(demo);
		click(demo, "1");
		waitFor("the first question again", 10000, () -> texts(demo).contains("[1/6]"));
		assertFalse(demo.findViewById(R.id.previous).isEnabled());
		assertTrue(demo.findViewById(R.id.next).isEnabled());
		pass(Duration.ofSeconds(30));
		int taken = 300 - secondsLeft(demo);

		demo.findViewById(R.id.submit).performClick();
		Dialog review = ShadowDialog.getLatestDialog();
		assertEquals("[: 6][: 2][: 4][: 0][Continue test][Submit test]", texts(review));
		review.findViewById(R.id.submit).performClick();
		Activity result = next(Demo_Result_Page.class);
		assertTrue(texts(result), texts(result).contains("[ - Demo Test][1/6][" + taken / 60 + " min " + taken % 60 + " sec]"));
	}

	/** Touches a button as a finger does: down and up on it (a disabled button ignores it). */
	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		idle();
	}
}
