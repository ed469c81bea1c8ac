/*
 * Drives a three-question chapter test through the exam screen that the inherited numbersTest
 * helper opens, and checks what each way of ending it leaves behind: the review summary, the
 * result page, the saved chapter history and the answer report. Each test clicks views, lets
 * simulated time run with pass, and reads the newest dialog through Robolectric's ShadowDialog.
 * Time taken is worked out as 180 minus the seconds the exam still shows, so the result page and
 * the saved USER_EXAM_TIME can be checked against the same number. The static helpers image and
 * row turn drawables back into resource ids, so alerts and answer marks can be compared as plain
 * values.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.exam.Exam_Answer_Report;
import com.lorbevel.srijanpublisher.exam.Exam_Result_Page;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A chapter test from the course's Test tab to the result and the answer report. */
public class ChapterTestTest extends ExamRun {

	@Test
	public void chapterTestFromTheTestTabToTheAnswerReport() throws Exception {
		Activity exam = numbersTest("ct1@example.com", "9876510001");
		assertTrue(texts(exam), texts(exam).contains("[1) The place value of 5 in 3526 is][5000][500][5][50]"));

		// 500 is the right answer to question 1, and the report later marks it +, so this run ends
		// with exactly one correct answer.
		click(exam, "500");
		exam.findViewById(R.id.next).performClick();
		waitFor("the second question", 10000, () -> texts(exam).contains("Q.No: 2/3"));
		// Cannot say is wrong for question 2. It is the second option, which is why answer2 must
		// be checked when the test comes back to this question.
		click(exam, "Cannot say");
		exam.findViewById(R.id.mark_for_review).performClick();
		// Two of the three questions now have an answer, and for that the screen is expected to
		// show 66%.
		assertTrue(texts(exam), texts(exam).contains("[66%]"));
		// the question grid in the drawer: straight to question 3, then back to 2 with its answer kept
		exam.findViewById(R.id.question_arrow).performClick();
		settle(exam);
		click(exam, "3");
		waitFor("the third question", 10000, () -> texts(exam).contains("[3) One crore has how many zeros?]"));
		// Previous from question 3 must land on question 2, so the jump through the grid keeps the
		// order of the questions.
		exam.findViewById(R.id.previous).performClick();
		waitFor("the second question again", 10000, () -> texts(exam).contains("Q.No: 2/3"));
		assertTrue(((RadioButton) exam.findViewById(R.id.answer2)).isChecked());
		pass(Duration.ofSeconds(65));
		// Example: if the clock shows 115 seconds left, taken is 65 and the result reads 1 min 5
		// sec (65 / 60 = 1, 65 % 60 = 5).
		int taken = 180 - secondsLeft(exam);

		exam.findViewById(R.id.submit).performClick();
		Dialog review = ShadowDialog.getLatestDialog();
		// The counts are, in order: 3 questions, 2 answered, 1 unanswered and 1 marked for review.
		assertEquals("[: 3][: 2][: 1][: 1][Continue test][Submit test]", texts(review));
		review.findViewById(R.id.submit).performClick();
		Activity result = next(Exam_Result_Page.class);
		assertTrue(texts(result), texts(result).contains("[Numbers][1/3][" + taken / 60 + " min " + taken % 60 + " sec]"));
		JSONObject saved = chapterHistory("124", "3009").getJSONObject(0);
		assertEquals("1", saved.getString("CORRECT_ANSWERS"));
		// One correct answer out of three is expected to be saved as 34, not as the truncated 33.
		assertEquals("34", saved.getString("PERCENTAGE"));
		assertEquals(String.valueOf(taken), saved.getString("USER_EXAM_TIME"));

		result.findViewById(R.id.result).performClick();
		Activity report = next(Exam_Answer_Report.class);
		ListView rows = waitFor("the answers", 10000, () -> (ListView) shownList(report, R.id.answers_list));
		assertTrue(texts(report), texts(report).contains("[Exam Name : Numbers][Score : 1/3]"));
		// each question with the marks the report gives its options: x the user's wrong answer, + the right one
		assertEquals("1) The place value of 5 in 3526 is: 5000 | +500 | 5 | 50", row(rows, 0));
		assertEquals("2) Which is smaller: 3050 or 3005?: Both are equal | xCannot say | +3005 | 3050", row(rows, 1));
		// Question 3 was never answered, so none of its options carries a mark, not even the right
		// one.
		assertEquals("3) One crore has how many zeros?: 6 | 8 | 5 | 7", row(rows, 2));
	}

	@Test
	public void unansweredQuestionsAndBackAskBeforeTheTestEnds() throws Exception {
		Activity exam = numbersTest("ct2@example.com", "9876510002");
		exam.findViewById(R.id.submit).performClick();
		Dialog review = ShadowDialog.getLatestDialog();
		// Nothing is answered yet: 3 questions, 0 answered, 3 unanswered and none marked.
		assertEquals("[: 3][: 0][: 3][: 0][Continue test][Submit test]", texts(review));
		review.findViewById(R.id.continue_test).performClick();
		assertFalse(review.isShowing());
		int left = secondsLeft(exam);
		pass(Duration.ofSeconds(10));
		// Continue test must leave the clock running, so ten simulated seconds take exactly ten
		// off the count.
		assertEquals(left - 10, secondsLeft(exam));

		exam.onBackPressed();
		Dialog back = ShadowDialog.getLatestDialog();
		assertEquals("[SUBMIT TEST][CONTINUE TEST]", texts(back));
		// In the Back dialog, the view with id submit only closes the dialog and keeps the exam
		// open. The view with id reject opens the same review summary that the Submit button
		// shows.
		back.findViewById(R.id.submit).performClick();
		assertFalse(back.isShowing());
		assertFalse(exam.isFinishing());
		exam.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.reject).performClick();
		assertEquals("[: 3][: 0][: 3][: 0][Continue test][Submit test]", texts(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void theTimeRunningOutEndsTheTest() throws Exception {
		Activity exam = numbersTest("ct3@example.com", "9876510003");
		click(exam, "500");
		pass(Duration.ofSeconds(60));
		// After 60 of the 180 seconds, 120 remain, and that is when the two-minute alert is
		// expected.
		Dialog twoMinutes = ShadowDialog.getLatestDialog();
		assertEquals(R.drawable.test_2mins_alert, image(twoMinutes));
		twoMinutes.findViewById(R.id.submit).performClick();
		// 121 more seconds take the clock one second past zero, so the time-up alert must be
		// showing.
		pass(Duration.ofSeconds(121));
		Dialog timeUp = ShadowDialog.getLatestDialog();
		assertEquals(R.drawable.test_time_end_alert, image(timeUp));
		int taken = 180 - secondsLeft(exam);
		View submit = timeUp.findViewById(R.id.submit);
		submit.performClick();
		// a second tap, should the dialog still be up, must not save a second result
		if (submit.isShown())
			submit.performClick();
		Activity result = next(Exam_Result_Page.class);
		assertTrue(texts(result), texts(result).contains("[Numbers][1/3][" + taken / 60 + " min " + taken % 60 + " sec]"));
		assertEquals(String.valueOf(taken), chapterHistory("124", "3009").getJSONObject(0).getString("USER_EXAM_TIME"));
		// Exactly one saved row shows that a possible second tap did not record the test twice.
		assertEquals(1, chapterHistory("124", "3009").length());
		assertFalse(timeUp.isShowing());
	}

	static int image(Dialog d) {
		// Robolectric's drawable shadow gives the resource id the alert image was created from, so
		// two alerts can be told apart by that id.
		return shadowOf(((ImageView) d.findViewById(R.id.alert_image)).getDrawable()).getCreatedFromResId();
	}

	/** A row of the answer report, as a person scrolling to it sees it: the question and each option's mark. */
	static String row(ListView rows, int i) {
		// Passing no recycled view makes the adapter build the row fresh, so any position can be
		// read without scrolling the list.
		View row = rows.getAdapter().getView(i, null, rows);
		StringBuilder sb = new StringBuilder(((TextView) row.findViewById(R.id.question_txt)).getText() + ": ");
		int[] badges = {R.id.answer1_img, R.id.answer2_img, R.id.answer3_img, R.id.answer4_img};
		int[] options = {R.id.answer1_txt, R.id.answer2_txt, R.id.answer3_txt, R.id.answer4_txt};
		for (int k = 0; k < 4; k++) {
			int res = shadowOf(row.findViewById(badges[k]).getBackground()).getCreatedFromResId();
			// A green badge background puts + before the option text, a red one puts x, and any
			// other background puts nothing. For example, red on option 2 and green on option 3
			// give "x" before the second text and "+" before the third.
			sb.append(res == R.drawable.bg_gradient_green ? "+" : res == R.drawable.bg_gradient_red ? "x" : "")
					.append(((TextView) row.findViewById(options[k])).getText()).append(k < 3 ? " | " : "");
		}
		return sb.toString();
	}
}
