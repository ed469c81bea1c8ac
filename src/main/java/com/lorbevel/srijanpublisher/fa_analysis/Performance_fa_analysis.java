/*
 * Shows a performance report for one FA exam attempt, either by fetching it over the network or
 * from values cached through ConfigApp. refresh runs when the view is created and whenever
 * fragmentBecameVisible is called. It checks the "analysis_update" key: when that key is "true" it
 * starts load_attempt, and otherwise it fills the views from cached keys. load_attempt fetches the
 * attempt rows and the reviewed-question list off the UI thread and counts reviewed answers; on
 * the UI thread it then fills the views, saves the shown values with ConfigApp.putkey and sets the
 * update flag to "false". onStop cancels the task and closes its progress dialog.
 */
package com.lorbevel.srijanpublisher.fa_analysis;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Performance_fa_analysis extends Fragment implements
		Chapter_Analysis_PageAdapter.VisibleFragment {

	View view;
	JSONParser jParser;
	JSONArray arr;
	/**
	 * values holds the JSON row being read; doInBackground reassigns it for each row in both fetch
	 * phases.
	 */
	JSONObject values, jsonProductObject;
	/**
	 * Created in load_attempt.onPreExecute and closed either by onPostExecute or by onStop, so
	 * both sides check it for null and isShowing first.
	 */
	ProgressDialog pd;
	/**
	 * Replaced with a new list before each task starts, so rows from an earlier load are not shown
	 * again.
	 */
	ArrayList<HashMap<String, String>> attempt_list;
	ArrayAdapter<String> attempt_list_adapter;
	TextView time_taken_min, total_time_given, average_time, best_time,
			your_score, total_score, average_score, best_score,
			correct_answer, incorrect_answer, unanswered, r_correct_answer,
			r_incorrect_answer, r_unanswered, total_questions,
			attended_questions, no_of_correct_answers, pass_percentage,
			reports;
	RelativeLayout layout1, layout2, layout3, layout4;
	/**
	 * The running or last task; refresh uses it to avoid starting a second load while one is
	 * pending or running.
	 */
	load_attempt lattempt;
	/**
	 * These fields carry results from doInBackground and the row loop into the caching step at the
	 * end of onPostExecute. best_time_val is only set by this initializer and is shown and cached
	 * as is.
	 */
	int best_time_val = 11, pass_percentage_val = 0, r_cans = 0, r_inans = 0,
			r_unans = 0, time_taken_val_min = 0, time_taken_val_sec = 0,
			total_time_given_val = 0, average_time_val = 0;
	/**
	 * Keeps its last value across rows and loads; a percentage outside 0 to 100 matches no band
	 * and leaves it unchanged.
	 */
	String report_value = "";
	/**
	 * Analytics tracker set in onCreateView; load_attempt uses it to send non-fatal exception
	 * hits.
	 */
	Tracker t;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default handler for every thread in the process, not just this fragment's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.performance_analysis_layout,
				container, false);
		GoogleAnalytics.getInstance(getActivity()).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);
		t = ((GoogleAnalyticsApp) getActivity().getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Performance_fa_analysis");
		layout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
		layout2 = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
		layout3 = (RelativeLayout) view.findViewById(R.id.relativeLayout3);
		layout4 = (RelativeLayout) view.findViewById(R.id.relativeLayout4);
		time_taken_min = (TextView) view.findViewById(R.id.time_taken);
		total_time_given = (TextView) view.findViewById(R.id.total_time_given);
		average_time = (TextView) view.findViewById(R.id.average_time);
		best_time = (TextView) view.findViewById(R.id.best_time);
		your_score = (TextView) view.findViewById(R.id.your_score);
		total_score = (TextView) view.findViewById(R.id.total_score);
		average_score = (TextView) view.findViewById(R.id.average_score);
		best_score = (TextView) view.findViewById(R.id.best_score);
		correct_answer = (TextView) view.findViewById(R.id.correct_answers);
		incorrect_answer = (TextView) view
				.findViewById(R.id.incorrect_answers);
		unanswered = (TextView) view.findViewById(R.id.unanswers);
		r_correct_answer = (TextView) view
				.findViewById(R.id.reviewed_correct_answer);
		r_incorrect_answer = (TextView) view
				.findViewById(R.id.reviewed_incorrect_answer);
		r_unanswered = (TextView) view.findViewById(R.id.reviewed_unanswered);
		total_questions = (TextView) view.findViewById(R.id.total_questions);
		attended_questions = (TextView) view
				.findViewById(R.id.attended_questions);
		no_of_correct_answers = (TextView) view
				.findViewById(R.id.no_of_correct_answers);
		pass_percentage = (TextView) view.findViewById(R.id.pass_percentage);
		reports = (TextView) view.findViewById(R.id.reports);

		// Loads or restores the data as soon as the views are bound; refresh needs all the view
		// fields assigned above.
		refresh();
		return view;
	}

	public void refresh() {

		Log.i("", "1>>>>>>>>>"
				+ ConfigApp.getKey(getActivity(), "analysis_course_id"));
		Log.i("", "1>>>>"
				+ ConfigApp.getKey(getActivity(), "analysis_fa_exam_id"));
		Log.i("", "1>"
				+ ConfigApp.getKey(getActivity(), "analysis_exam_result_id"));
		if (ConfigApp
				.getKey(getActivity(), "analysis_update")
				.equalsIgnoreCase("true")) {
			// A task that is still pending or running blocks a new load. A cancelled or finished
			// task lets a new one start.
			if (lattempt != null && !lattempt.isCancelled()
					&& lattempt.getStatus() != AsyncTask.Status.FINISHED)
				return;
			attempt_list = new ArrayList<HashMap<String, String>>();
			lattempt = new load_attempt();
			// The argument order (reg_id, course, FA exam, exam result) matches the params indexes
			// used in doInBackground.
			lattempt.execute(
					ConfigApp.getKey(getActivity(), "reg_id"),
					ConfigApp.getKey(getActivity(), "analysis_course_id"),
					ConfigApp
							.getKey(getActivity(), "analysis_fa_exam_id"),
					ConfigApp.getKey(getActivity(),
							"analysis_exam_result_id"));
		} else {
			// Cached path: the layouts are shown straight away, with no network call and no
			// progress dialog.
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.VISIBLE);
			
			// Cached minutes of "0" drop the minutes part, so only the seconds are shown, as in
			// onPostExecute.
			if(!ConfigApp.getKey(getActivity(), "time_taken_min").equalsIgnoreCase("0"))
				time_taken_min.setText(ConfigApp.getKey(getActivity(), "time_taken_min") + " Mintues " + ConfigApp.getKey(getActivity(), "time_taken_sec") + " Seconds");
			else
				time_taken_min.setText(ConfigApp.getKey(getActivity(), "time_taken_sec") + " Seconds");			
			total_time_given.setText(ConfigApp.getKey(getActivity(), "total_time") + " Mintues");
			average_time.setText(ConfigApp.getKey(getActivity(), "average_time") + " Mintues");
			best_time.setText(ConfigApp.getKey(getActivity(), "best_time") + " Mintues");
			your_score.setText(ConfigApp.getKey(getActivity(), "your_score"));
			total_score.setText(ConfigApp.getKey(getActivity(), "total_score"));
			average_score.setText(ConfigApp.getKey(getActivity(), "average_score"));
			best_score.setText(ConfigApp.getKey(getActivity(), "best_score"));
			correct_answer.setText(ConfigApp.getKey(getActivity(), "correct_answer"));
			incorrect_answer.setText(ConfigApp.getKey(getActivity(), "incorrect_answer"));
			unanswered.setText(ConfigApp.getKey(getActivity(), "unanswered"));
			r_correct_answer.setText(ConfigApp.getKey(getActivity(), "r_correct_answer"));
			r_incorrect_answer.setText(ConfigApp.getKey(getActivity(), "r_incorrect_answer"));
			r_unanswered.setText(ConfigApp.getKey(getActivity(), "r_unanswer"));
			total_questions.setText(ConfigApp.getKey(getActivity(), "total_questions"));
			attended_questions.setText(ConfigApp.getKey(getActivity(), "attended_questions"));
			no_of_correct_answers.setText(ConfigApp.getKey(getActivity(), "no_of_correct_answers"));
			pass_percentage.setText(ConfigApp.getKey(getActivity(), "pass_percentage"));
			reports.setText(ConfigApp.getKey(getActivity(), "reports"));
		}
	}

	@Override
	public void fragmentBecameVisible() {
		// The pager calls this when the page is shown, so a set update flag triggers a reload
		// without recreating the view.
		refresh();
	}

	@Override
	public void onStop() {
		super.onStop();
		// cancel(true) also interrupts the background thread; onPostExecute is then not called, so
		// the dialog is closed here instead.
		if (lattempt != null)
			lattempt.cancel(true);
		if (pd != null && pd.isShowing())
			pd.dismiss();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());

	}

	class load_attempt extends AsyncTask<String, Void, String> {
		/**
		 * The empty string means success; any other value is shown as a toast by onPostExecute.
		 */
		String ret = "";

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading Reports...");
			// The dialog cannot be dismissed by the user. It is closed at the end of
			// onPostExecute, or in onStop when the task is cancelled.
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		protected String doInBackground(String... params) {

			Log.i("", params[0] + "/" + params[1] + "/" + params[2] + "/"
					+ params[3]);

			// Without a connection no request is made and arr keeps whatever it already held; if
			// arr is still null, the length call below throws and the outer catch sets "Something
			// wrong".
			if (ConfigApp.isInternetAvailable(getActivity())) {

				jParser = new JSONParser();
				arr = jParser
						.getJSONArrayFromUrl_Using_brackets(ConfigApp.BASEURL
								+ "index.php/capp/analysis_data_fa/" + params[0]
								+ "/" + params[1] + "/" + params[2] + "/"
								+ params[3]);
			}
			try {
				if (arr.length() > 0) {

					// A JSONException stops the loop and sets ret to an error message, so rows
					// parsed before the failure are not shown as a successful result.
					try {
						for (int i = 0; i < arr.length(); i++) {
							values = arr.getJSONObject(i);

							HashMap<String, String> map = new HashMap<String, String>();
							// getString throws JSONException when a key is missing, which ends the
							// loop through the inner catch.
							map.put("course_id", values.getString("COURSE_ID")
									.toString());
							map.put("fa_exam_name",
									values.getString(	"FA_EXAM_NAME")
											.toString());
							map.put("exam_result_id",
									values.getString("EXAM_RESULT_ID")
											.toString());
							map.put("fa_exam_id", values.getString("FA_EXAM_ID")
									.toString());
							map.put("reg_id",values.getString("REG_ID").toString());
							map.put("exam_date", values.getString("EXAM_DATE")
									.toString());
							map.put("total_questions",
									values.getString( "TOTAL_QUESTIONS")
											.toString());
							map.put("correct_answers",
									values.getString("CORRECT_ANSWERS").toString());
							map.put("incorrect_answers",
									values.getString( "INCORRECT_ANSWERS")
											.toString());
							map.put("unanswered", values.getString("UNANSWERED")
									.toString());
							map.put("percentage", values.getString("PERCENTAGE")
									.toString());
							map.put("average_score",
									values.getString("AVERAGE_SCORE").toString());
							map.put("user_score", values.getString("USER_SCORE")
									.toString());
							map.put("top_score", values.getString("TOP_SCORE")
									.toString());
							// The FA-specific counts are kept apart from the overall ones above;
							// the summary views show them.
							map.put("total_fa_questions",
									values.getString("TOTAL_FA_QUESTIONS").toString());
							map.put("attended_questions", values.getString(
									"ATTENDED_FA_QUESTIONS").toString());
							map.put("correct_answers_fa", values.getString("CORRECT_ANSWERS_FA").toString());
							// A literal "null" time becomes "0" so that Integer.parseInt in
							// onPostExecute gets a number.
							if(!values.getString("EXAM_TIME").toString().equalsIgnoreCase("null"))
								map.put("exam_time", values.getString("EXAM_TIME").toString());
							else
								map.put("exam_time", "0");
							if(!values.getString("USER_EXAM_TIME").toString().equalsIgnoreCase("null"))
								map.put("user_exam_time", values.getString("USER_EXAM_TIME").toString());
							else
								map.put("user_exam_time", "0");
							attempt_list.add(map);
						}
					} catch (JSONException e) {
						// Reports the parse failure to Analytics as a non-fatal exception, with
						// the description built by StandardExceptionParser.
						t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(
										getActivity(), null)
										.getDescription(
												Thread.currentThread().getName(),
												e))
						.setFatal(false).build());
						Log.e("Error Message", e.getMessage());
						ret = "Something wrong";
					}
				} else {
					ret = "No records found!";
				}
			} catch (Exception e) {
				// Catches anything the inner block doesn't, such as a null arr, and marks the
				// whole load as failed.
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription(
						new StandardExceptionParser(
								getActivity(), null)
								.getDescription(
										Thread.currentThread().getName(),
										e))
				.setFatal(false).build());
				ret = "Something wrong";
			}

			// The second fetch runs whatever the first phase returned and passes params[0],
			// params[1] and params[3], skipping the FA exam id.
			if (ConfigApp.isInternetAvailable(getActivity())) {

				jParser = new JSONParser();
				arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL
						+ "index.php/capp/reviewed_questions/" + params[0]
						+ "/" + params[1] + "/" + params[3]);
			}
			// The counts are fields, so they are reset here or they would add up across repeated
			// loads.
			r_cans = 0;
			r_inans = 0;
			r_unans = 0;
			// arr stays null when no data could be fetched
			if (arr != null && arr.length() > 0) {

				for (int i = 0; i < arr.length(); i++) {

					try {
						values = arr.getJSONObject(i);
					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(
										getActivity(), null)
										.getDescription(
												Thread.currentThread().getName(),
												e))
						.setFatal(false).build());
						ret = "Something wrong";
					}
					// An error on one row sets ret but the loop goes on to the next row; a
					// non-empty ret still makes onPostExecute show a toast instead of the results.
					try {

						// Only rows marked REVIEWED "Y" are counted. RIGHT_ANSWER "Y" counts as
						// correct. An empty RIGHT_ANSWER with USER_ANSWER_ID "14" counts as
						// incorrect. An empty RIGHT_ANSWER with USER_ANSWER_ID "0" counts as
						// unanswered.
						if (values.getString("REVIEWED").toString()
								.equalsIgnoreCase("Y")) {

							if (values.getString("RIGHT_ANSWER").toString()
									.equalsIgnoreCase("Y")) {
								r_cans = r_cans + 1;
							} else if (values.getString("RIGHT_ANSWER")
									.toString().equalsIgnoreCase("")
									&& !values.getString("USER_ANSWER_ID")
											.toString().equalsIgnoreCase("0")) {
								r_inans = r_inans + 1;
							}

							if (values.getString("USER_ANSWER_ID").toString()
									.equalsIgnoreCase("0")
									&& values.getString("RIGHT_ANSWER")
											.toString().equalsIgnoreCase("")) {
								r_unans = r_unans + 1;
							}
						}
					} catch (NumberFormatException e) {
						t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(
										getActivity(), null)
										.getDescription(
												Thread.currentThread().getName(),
												e))
						.setFatal(false).build());
						ret = "Something wrong";
					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(
										getActivity(), null)
										.getDescription(
												Thread.currentThread().getName(),
												e))
						.setFatal(false).build());
						ret = "Something wrong";
					}
				}
			}

			return ret;
		}

		protected void onPostExecute(String result) {
			// After the fragment detaches, getActivity is null, so the method returns before
			// touching views or ConfigApp.
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			}

			// An empty result means neither fetch phase recorded an error.
			if (result.equalsIgnoreCase("")) {
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.VISIBLE);
				layout4.setVisibility(View.VISIBLE);

				// Each row writes the same views, so the last row's values are the ones left on
				// screen and cached below.
				for (int i = 0; i < attempt_list.size(); i++) {
					// Seconds are split into minutes and remainder: user_exam_time 125 gives 2
					// minutes 5 seconds, shown as "2 Minutes 5 Seconds".
					time_taken_val_min = Integer.parseInt(attempt_list.get(i)
							.get("user_exam_time").toString()) / 60;
					time_taken_val_sec = Integer.parseInt(attempt_list.get(i)
							.get("user_exam_time").toString()) % 60;
					// exam_time is in seconds; 1800 gives 30 minutes. The remainder is dropped.
					total_time_given_val = Integer.parseInt(attempt_list.get(i)
							.get("exam_time").toString()) / 60;
					// The average time label is filled from the row's top_score value.
					average_time_val = Integer.parseInt(attempt_list.get(i)
							.get("top_score").toString());
					
					if(time_taken_val_min != 0)
						time_taken_min.setText(time_taken_val_min
							+ " Minutes " + time_taken_val_sec + " Seconds");
					else
						time_taken_min.setText(time_taken_val_sec + " Seconds");
					
					total_time_given.setText(total_time_given_val + " Minutes");
					average_time.setText(average_time_val + " Minutes");
					best_time.setText(best_time_val + " Minutes");
					your_score.setText(attempt_list.get(i).get("user_score")
							.toString());
					total_score.setText(attempt_list.get(i).get("top_score")
							.toString());
					average_score.setText(attempt_list.get(i)
							.get("average_score").toString());
					best_score.setText(attempt_list.get(i).get("top_score")
							.toString());
					correct_answer.setText(attempt_list.get(i)
							.get("correct_answers").toString());
					incorrect_answer.setText(attempt_list.get(i)
							.get("incorrect_answers").toString());
					unanswered.setText(attempt_list.get(i).get("unanswered")
							.toString());
					r_correct_answer.setText("" + r_cans);
					r_incorrect_answer.setText("" + r_inans);
					r_unanswered.setText("" + r_unans);
					total_questions.setText(""
							+ attempt_list.get(i).get("total_fa_questions"));
					attended_questions.setText(""
							+ attempt_list.get(i).get("attended_questions"));
					no_of_correct_answers.setText(""
							+ attempt_list.get(i).get("correct_answers_fa"));
					// The division is done in float: 7 correct of 20 gives 0.35 * 100 = 35.0,
					// rounded to 35. A total of 0 gives Infinity or NaN, which Math.round turns
					// into Integer.MAX_VALUE or 0.
					pass_percentage_val = Math
							.round(Float.parseFloat(""
									+ Integer.parseInt(attempt_list.get(i).get(
											"correct_answers_fa")))
									/ Integer.parseInt(attempt_list.get(i).get(
											"total_fa_questions")) * 100.0F);
					pass_percentage.setText(pass_percentage_val + "%");

					// The bands are checked in order, so the shared edges go to the lower band: 25
					// is "Weak", 50 "Average" and 75 "Good".
					if (pass_percentage_val >= 0 && pass_percentage_val <= 25) {
						report_value = "Weak";
					} else if (pass_percentage_val >= 25
							&& pass_percentage_val <= 50) {
						report_value = "Average";
					} else if (pass_percentage_val >= 50
							&& pass_percentage_val <= 75) {
						report_value = "Good";
					} else if (pass_percentage_val >= 75
							&& pass_percentage_val <= 100) {
						report_value = "Excellent";
					}
					reports.setText(report_value);
				}
				
				// Saves the displayed values and sets ANALYSIS_UPDATE to "false", so the next
				// refresh fills the views from these keys instead of fetching again.
				ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_MIN, ""+time_taken_val_min);
				ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_SEC, ""+time_taken_val_sec);
				ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_TIME, ""+total_time_given_val);
				ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_TIME, ""+average_time_val);
				ConfigApp.putkey(getActivity(), ConfigApp.BEST_TIME, ""+best_time_val);
				ConfigApp.putkey(getActivity(), ConfigApp.YOUR_SCORE, ""+your_score.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_SCORE, ""+total_score.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_SCORE, ""+average_score.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.BEST_SCORE, ""+best_score.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.CORRECT_ANSWER, ""+correct_answer.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.INCORRECT_ANSWER, ""+incorrect_answer.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.UNANSWERED, ""+unanswered.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.R_CORRECT_ANSWER, ""+r_correct_answer.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.R_INCORRECT_ANSWER, ""+r_incorrect_answer.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.R_UNANSWER, ""+r_unanswered.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_QUESTIONS, ""+total_questions.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.ATTENDED_QUESTIONS, ""+attended_questions.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.NO_OF_CORRECT_ANSWERS, ""+no_of_correct_answers.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.PASS_PERCENTAGE, ""+pass_percentage.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.REPORTS, ""+reports.getText());
				ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_UPDATE, "false");
				
			} else {
				// Shows "No records found!" or "Something wrong"; the cache and the update flag
				// are left unchanged, so the next refresh tries the fetch again.
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
						.show();
			}

			// Runs on both the success and the error path, so the non-cancelable dialog always
			// closes once the task completes.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}
}
