/*
 * Starts the Numbers chapter test through ExamRun and reports an error in a question from the test
 * screen's report dialog. It first checks that an empty description is refused, then sends a real
 * report. Finally it reads the backend's kept reports through reflection and checks the fields of
 * the last one.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;

/** Reporting an error in a test question from the test screen. */
public class ExamErrorReportTest extends ExamRun {

	@Test
	public void anErrorInAQuestionIsReportedWithItsDescription() throws Exception {
		Activity exam = numbersTest("qa1@example.com", "9876520001");
		exam.findViewById(R.id.test_qa).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		// Choosing the question option is what gives error_type QUESTION in the stored report.
		report.findViewById(R.id.question).performClick();
		// Submitting with an empty description sets an error on the field and keeps the dialog
		// open.
		report.findViewById(R.id.submit).performClick();
		assertEquals("Please describe the error", String.valueOf(((EditText) report.findViewById(R.id.err_desc)).getError()));
		assertTrue(report.isShowing());

		((EditText) report.findViewById(R.id.err_desc)).setText("3526 has no 5 in the tens place");
		report.findViewById(R.id.submit).performClick();
		waitFor("the acknowledgement", 10000, () -> "Report Sent Successfully!".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> sent = errorReports();
		JSONObject last = sent.get(sent.size() - 1);
		assertEquals("qa1@example.com", last.getString("email_id"));
		assertEquals("QUESTION", last.getString("error_type"));
		assertEquals("3526 has no 5 in the tens place", last.getString("error_des"));
		assertEquals("4025", last.getString("exam_chapter_question_id"));
		assertEquals("Numbers", last.getString("exam_name"));
		// This user has exactly one stored report, so the refused empty submit sent nothing.
		assertEquals(1, sent.stream().filter(r -> r.optString("email_id").equals("qa1@example.com")).count());
	}

	/** The question error reports the stand-in has received (it keeps them and has no page that lists them). */
	@SuppressWarnings("unchecked")
	static List<JSONObject> errorReports() throws Exception {
		// Reads BackendServer's private store field, then that object's errorReports field, by
		// reflection; if either field is renamed, getDeclaredField throws NoSuchFieldException.
		Field store = BackendServer.class.getDeclaredField("store");
		store.setAccessible(true);
		Object s = store.get(server);
		Field reports = s.getClass().getDeclaredField("errorReports");
		reports.setAccessible(true);
		return (List<JSONObject>) reports.get(s);
	}
}
