/*
 * Runs mock tests over two chapters from the Test tab. The path goes from the chapter-picking
 * dialog through the Guidelines page and the six-question OnlineExam to its submit dialog, the
 * result page and the answer report. Saved results are read back from the test server through
 * mock_get_chapter_exam_history, so each test checks what was stored as well as what is shown. The
 * helpers follow one order: mockTest or mockTestAgain ticks "Numbers" and "Introduction to
 * Algebra", and takeAndSubmit answers one question and submits. Picking the same chapters a second
 * time brings a retest offer instead of the guidelines, and the two retest tests differ in whether
 * the account is a child account.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lorbevel.srijanpublisher.exam.Exam_Answer_Report;
import com.lorbevel.srijanpublisher.exam.Exam_Result_Page;
import com.lorbevel.srijanpublisher.exam.Guidelines;
import com.lorbevel.srijanpublisher.exam.OnlineExam;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A mock test over chosen chapters, and its retest. */
public class MockTestTest extends ExamRun {

	@Test
	public void mockTestOfTwoChaptersToTheAnswerReport() throws Exception {
		Activity home = testTab("mt1@example.com", "9876530001");
		Activity exam = mockTest(home);
		assertTrue(texts(exam), texts(exam).contains("[Numbers,Introduction to Algebra]"));
		// Answers question 1 with "500", the option the answer report later marks with "+".
		click(exam, "500");
		// Next is pressed three times to reach question 4, and each step waits for its "Q.No"
		// label so the following click does not land on a question still loading.
		for (int q = 2; q <= 4; q++) {
			exam.findViewById(R.id.next).performClick();
			String no = "Q.No: " + q + "/6";
			waitFor("question " + q, 10000, () -> texts(exam).contains(no));
		}
		assertTrue(texts(exam), texts(exam).contains("[4) If x + 3 = 7, then x is]"));
		// Choosing "7" for question 4 gives a wrong answer, so the saved record shows 1 correct
		// and 1 incorrect out of 6 questions.
		click(exam, "7");
		exam.findViewById(R.id.submit).performClick();
		Dialog review = ShadowDialog.getLatestDialog();
		// These are the submit dialog's texts in layout order: four counts for this six-question
		// test with two answers given, then its two buttons.
		assertEquals("[: 6][: 2][: 4][: 0][Continue test][Submit test]", texts(review));
		review.findViewById(R.id.submit).performClick();
		Activity result = next(Exam_Result_Page.class);
		assertTrue(texts(result), texts(result).contains("[Numbers,Introduction to Algebra][1/6]"));
		JSONObject saved = mockHistory().getJSONObject(0);
		// Both ticked chapters are stored in one comma-separated field.
		assertEquals("3009,3010", saved.getString("EXAM_CHAPTER_ID"));
		assertEquals("1", saved.getString("CORRECT_ANSWERS"));
		assertEquals("1", saved.getString("INCORRECT_ANSWERS"));
		// ATTEMPT is 1 for the first sitting; the child-account test below sees it become 2 on the
		// same record.
		assertEquals("1", saved.getString("ATTEMPT"));

		result.findViewById(R.id.result).performClick();
		Activity report = next(Exam_Answer_Report.class);
		// waitFor keeps polling until the lambda yields a non-null value and then returns that
		// value, here the answers list once it is on screen.
		ListView rows = waitFor("the answers", 10000, () -> (ListView) shownList(report, R.id.answers_list));
		assertTrue(texts(report), texts(report).contains("[Mock Exam][Score : 1/6]"));
		assertEquals(6, rows.getAdapter().getCount());
		// Each row is the question, then its options joined by " | ". As rows 0 and 3 show, "+"
		// marks the right option and "x" marks a chosen wrong one.
		assertEquals("1) The place value of 5 in 3526 is: 5000 | +500 | 5 | 50", ChapterTestTest.row(rows, 0));
		assertEquals("4) If x + 3 = 7, then x is: 3 | x7 | +4 | 10", ChapterTestTest.row(rows, 3));
	}

	@Test
	public void fewerThanTwoChaptersAreRefused() throws Exception {
		Activity home = testTab("mt2@example.com", "9876530002");
		click(home, "Mock test");
		Dialog pick = ShadowDialog.getLatestDialog();
		idle();
		// A single tick leaves one chapter chosen, which gives the minimum-of-two toast.
		tick(pick, "Numbers");
		pick.findViewById(R.id.mockok_btn).performClick();
		assertEquals("Select Minimum 2 courses", ShadowToast.getTextOfLatestToast());
		// Clicking the same CheckBox again unticks it, so no chapter is left and the toast changes
		// to the choose-chapter one.
		tick(pick, "Numbers");
		pick.findViewById(R.id.mockok_btn).performClick();
		assertEquals("Please, Choose Chapter", ShadowToast.getTextOfLatestToast());
		assertTrue(pick.isShowing());
		// Neither refusal closes the picker or starts a screen.
		assertNoScreenStarted();
	}

	@Test
	public void aRetestIsRefusedToAnAccountThatIsNoChildAccount() throws Exception {
		Activity home = testTab("mt3@example.com", "9876530003");
		takeAndSubmit(mockTest(home));
		mockTestAgain(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive answer to the retest offer is refused for an account that is not a child
		// account.
		assertEquals("Sorry! Parents/Guardian can't access this feature", ShadowToast.getTextOfLatestToast());
		assertNoScreenStarted();
		// The refused retest leaves the saved attempt count at 1.
		assertEquals("1", mockHistory().getJSONObject(0).getString("ATTEMPT"));
		// a fresh pick of the same chapters: the retest offer again (mockTestAgain checks it), not the refused retest
		mockTestAgain(home).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining the offer starts nothing and leaves the attempt count alone.
		assertNoScreenStarted();
		assertEquals("1", mockHistory().getJSONObject(0).getString("ATTEMPT"));
	}

	@Test
	public void aChildAccountRetakesTheSameMockTest() throws Exception {
		// a child account (sibling_account Y) joined to a parent's account, bought with the test's own paid billing
		account("mt4parent@example.com", "secret9", "9876530004", "34");
		// Paid billing is switched on only around the sibling-account post and switched off in
		// finally, so a failing post cannot leave it on for later tests.
		server.setPaymentsPaid(true);
		try {
			// family_id ties the new account to the parent, using the parent's reg_id that regId
			// looks up.
			post("add_sibaccount", "family_id=" + regId("mt4parent@example.com") + "&amt=1&full_name=Ravi&email_id=mt4@example.com"
					+ "&mobile_no=9876530005&password=secret9&user_class=34");
		} finally {
			server.setPaymentsPaid(false);
		}
		Activity home = testTab(signedIn("mt4@example.com", "secret9"));
		// The "Y" stored at sign-in is what separates this account from the one refused in the
		// test above.
		assertEquals("Y", ConfigApp.getKey(app(), ConfigApp.SIBLING_ACCOUNT));
		takeAndSubmit(mockTest(home));
		mockTestAgain(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity guide = next(Guidelines.class);
		assertTrue(texts(guide), texts(guide).contains("You have 6 minutes"));
		guide.findViewById(R.id.start).performClick();
		Activity exam = next(OnlineExam.class);
		waitFor("the first question", 10000, () -> texts(exam).contains("Q.No: 1/6"));
		takeAndSubmit(exam);
		JSONArray history = mockHistory();
		// The retest updates the existing history record instead of adding a new one: there is one
		// entry, and its ATTEMPT is 2.
		assertEquals(1, history.length());
		assertEquals("2", history.getJSONObject(0).getString("ATTEMPT"));
	}

	/** Opens the mock dialog, ticks both chapter tests, and starts the test from its guidelines. */
	static Activity mockTest(Activity home) {
		click(home, "Mock test");
		Dialog pick = ShadowDialog.getLatestDialog();
		// Idling lets the dialog's chapter list fill in before tick searches it for check boxes.
		idle();
		tick(pick, "Numbers");
		tick(pick, "Introduction to Algebra");
		pick.findViewById(R.id.mockok_btn).performClick();
		Activity guide = next(Guidelines.class);
		assertTrue(texts(guide), texts(guide).contains("You have 6 minutes"));
		guide.findViewById(R.id.start).performClick();
		Activity exam = next(OnlineExam.class);
		// The exam is returned only once question 1 of 6 is on screen.
		waitFor("the first question", 10000, () -> texts(exam).contains("Q.No: 1/6"));
		return exam;
	}

	/** The same two chapters again: the app offers a retest. */
	static AlertDialog mockTestAgain(Activity home) {
		click(home, "Mock test");
		Dialog pick = ShadowDialog.getLatestDialog();
		idle();
		tick(pick, "Numbers");
		tick(pick, "Introduction to Algebra");
		pick.findViewById(R.id.mockok_btn).performClick();
		// The lambda yields null while the chapter picker is still the latest dialog, so waitFor
		// keeps polling until the AlertDialog offer appears.
		AlertDialog retest = waitFor("the retest offer", 10000,
				() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
		assertEquals("Yor already this chapter written exam. \nNow, write Retest.",
				String.valueOf(((android.widget.TextView) retest.findViewById(android.R.id.message)).getText()));
		return retest;
	}

	/**
	 * Answers the first question with "500" and confirms through the submit dialog's own submit
	 * button. It returns once the result page has started, which leaves the Test tab ready for
	 * another pick.
	 */
	static void takeAndSubmit(Activity exam) {
		click(exam, "500");
		exam.findViewById(R.id.submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		next(Exam_Result_Page.class);
	}

	/** The signed-in user's mock tests of the course as the stand-in gives them to the analysis pages. */
	static JSONArray mockHistory() throws Exception {
		// The history is fetched for the signed-in reg_id and course 124, the course whose
		// chapters these tests pick.
		return new JSONArray(post("mock_get_chapter_exam_history", "reg_id=" + ConfigApp.getKey(app(), ConfigApp.REG_ID) + "&course_id=124"));
	}

	static String regId(String email) throws Exception {
		// The user_verification reply is a single JSON object; wrapping it in brackets lets it be
		// parsed as a one-element array. The password is fixed to secret9, so this works only for
		// accounts created with it.
		return new JSONArray("[" + post("user_verification", "email_id=" + email + "&password=secret9") + "]").getJSONObject(0).getString("reg_id");
	}

	static void tick(Dialog d, String chapter) {
		for (View v : views(d.getWindow().getDecorView()))
			if (v instanceof CheckBox && chapter.contentEquals(((CheckBox) v).getText())) {
				v.performClick();
				return;
			}
		// The failure message lists the dialog's texts, showing which chapters were actually
		// offered.
		throw new AssertionError("no chapter \"" + chapter + "\" on " + texts(d));
	}
}
