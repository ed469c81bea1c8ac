package com.lorbevel.srijanpublisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;


import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;

/** The report tests' setup: progress recorded on the stand-in through the endpoints the lesson and test screens use. */
public abstract class ReportRun extends AppRun {

	/** A lesson watched to pct per cent, as the player reports it on exit. */
	static void watched(String reg, String lesson, int pct) throws Exception {
		post("lesson_report_entry/" + reg + "/" + lesson + "/" + pct, "");
	}

	/**
	 * A test taken as OnlineExam saves one (kind "chap", "fa" or "sa"): the result, then one row per question, the first
	 * right ones answered correctly and the rest wrongly. Returns the result id.
	 */
	static String tookTest(String reg, String course, String kind, String exam, int right) throws Exception {
		String column = kind.equals("chap") ? "exam_chapter_id" : kind + "_exam_id";
		String endpoint = kind.equals("chap") ? "insert_chapter_exam_result" : "insert_" + kind + "_exam_result";
		JSONArray questions = new JSONArray(get("chapter_questions_details/" + course + "/" + exam + "/10"));
		int total = Math.max(questions.length(), right);
		String id = post(endpoint, "reg_id=" + reg + "&course_id=" + course + "&" + column + "=" + exam + "&total_questions=" + total
				+ "&correct_answer=" + right + "&incorrect_answer=" + (total - right) + "&unanswered=0&percentage=" + right * 100 / total
				+ scores(right, total) + "&exam_time=180&user_exam_time=90&answered=" + total + "&mark_review=0").trim();
		JSONArray rows = new JSONArray();
		for (int i = 0; i < questions.length(); i++) {
			String q = questions.getJSONObject(i).getString("CHAPTER_QUESTION_ID");
			JSONArray answers = new JSONArray(get("get_chapter_answers/" + exam + "/" + q));
			String chosen = "";
			for (int k = 0; k < answers.length(); k++)
				if (answers.getJSONObject(k).getString("RIGHT_ANSWER").equals(i < right ? "Y" : "N"))
					chosen = answers.getJSONObject(k).getString("CHAPTER_ANSWER_ID");
			rows.put(new JSONObject().put("REG_ID", reg).put("COURSE_ID", course).put("QUESTION_ID", q).put("EXAM_CHAPTER_ID", exam)
					.put("USER_TIMING", "30").put("EXAM_RESULT_ID", id).put("REVIEWED", "").put("USER_ANSWER", chosen));
		}
		post("each_question", "qus_chapter=" + java.net.URLEncoder.encode(rows.toString(), "UTF-8"));
		return id;
	}

	static String get(String endpoint) throws Exception {
		return new String(new URL(server.baseUrl() + "index.php/capp/" + endpoint).openStream().readAllBytes(), "UTF-8");
	}

	/** The fragment shown in the home screen's container. */
	static android.support.v4.app.Fragment page(Activity home) {
		return ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Touches a spinner (the report pages load only after a touch) and picks the item with this text. */
	static void choose(android.widget.Spinner spinner, String text) {
		waitFor("the page to finish loading", 10000, ReportRun::loaded);
		long now = android.os.SystemClock.uptimeMillis();
		spinner.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		spinner.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(text)) {
				spinner.setSelection(i, false); // as the drop-down's item does (Robolectric's setSelection(int) would report it twice)
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + text + " in the spinner");
	}

	/** The spinner's items, as a person sees them in its drop-down. */
	static String items(android.widget.Spinner spinner) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++) sb.append('[').append(spinner.getItemAtPosition(i)).append(']');
		return sb.toString();
	}

	/** Presses the tab with this title. */
	static void tab(Activity a, String title) {
		android.support.design.widget.TabLayout tabs = a.findViewById(R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (title.contentEquals(tabs.getTabAt(i).getText())) {
				((android.view.View) tabs.getTabAt(i).view).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** The rows a list shows: each row's visible texts. */
	static java.util.List<String> rows(android.widget.ListView list) {
		java.util.List<String> out = new java.util.ArrayList<>();
		if (list.getAdapter() == null) return out;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			for (android.view.View v : views(list.getAdapter().getView(i, null, list)))
				if (v instanceof android.widget.TextView && v.getVisibility() == android.view.View.VISIBLE && ((android.widget.TextView) v).length() > 0)
					sb.append('[').append(((android.widget.TextView) v).getText()).append(']');
				else if (v instanceof com.github.lzyzsd.circleprogress.DonutProgress)
					sb.append('[').append(((com.github.lzyzsd.circleprogress.DonutProgress) v).getProgress()).append("%]");
			out.add(sb.toString());
		}
		return out;
	}

	/** Picks a day in the date dialog the app shows and presses OK. */
	static void pickDate(java.time.LocalDate day) {
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The reg id of an account, as the sign-in endpoint gives it. */
	static String regId(String email, String password) throws Exception {
		return new JSONObject(post("user_verification", "email_id=" + email + "&password=" + password)).getString("reg_id");
	}

	/**
	 * A family member added to a premium account the way Addaccount adds one (add_account; kind S = child, F = father).
	 * The head's premium plan is bought first, with the billing stand-in set to paid for that one call only.
	 */
	static String familyMember(String headEmail, String kind, String name, String email, String mobile) throws Exception {
		String head = regId(headEmail, "secret9");
		server.setPaymentsPaid(true);
		try {
			post("save_transaction_status_app_payment_renewal", "reg_id=" + head + "&amt=1");
		} finally {
			server.setPaymentsPaid(false);
		}
		return post("add_account", "reg_id=" + head + "&sibling_det=" + kind + "&name=" + name + "&email_id=" + email + "&mobile=" + mobile
				+ "&pwd=secret9").trim();
	}

	/** A mock test over several chapter tests, saved as OnlineExam saves one (exam type 3). Returns the mock id. */
	static String tookMock(String reg, String course, String chapters, int right, int total) throws Exception {
		return post("mock_insert_chapter_exam_result", "reg_id=" + reg + "&course_id=" + course + "&chapter_id=" + chapters
				+ "&total_questions=" + total + "&correct_answer=" + right + "&incorrect_answer=" + (total - right) + "&unanswered=0&percentage="
				+ right * 100 / total + scores(right, total) + "&exam_time=360&user_exam_time=200&answered=" + total + "&mark_review=0&chapter_count="
				+ chapters.split(",").length).trim();
	}

	/** A term (SA) test result, saved as OnlineExam saves one (exam type 2). */
	static String tookTerm(String reg, String course, String exam, int right, int total) throws Exception {
		return post("insert_sa_exam_result", "reg_id=" + reg + "&course_id=" + course + "&sa_exam_id=" + exam + "&total_questions=" + total
				+ "&correct_answer=" + right + "&incorrect_answer=" + (total - right) + "&unanswered=0&percentage=" + right * 100 / total
				+ scores(right, total) + "&exam_time=600&user_exam_time=420").trim();
	}

	/** The score fields OnlineExam sends with a result. */
	private static String scores(int right, int total) {
		return "&average_score=" + (int) Math.floor(total * 0.75) + "&your_score=" + right + "&top_score=" + total;
	}

	/** No "Loading..." dialog is up: what a person waits for before picking from a list. */
	static boolean loaded() {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d instanceof android.app.ProgressDialog && d.isShowing())
				return false;
		return true;
	}
}
