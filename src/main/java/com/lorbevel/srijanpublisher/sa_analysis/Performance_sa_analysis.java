/*
 * Shows a learner's result analysis for one SA exam: time taken, scores, answer counts, counts
 * from reviewed questions, a pass percentage and a one-word rating. refresh chooses between
 * fetching fresh data, when the stored "analysis_update" key is "true", and redrawing from values
 * cached in ConfigApp keys. The fetch runs in load_attempt: doInBackground fills attempt_list and
 * the reviewed counters from two server endpoints. onPostExecute then writes them into the views,
 * caches every displayed text and clears the update flag so later refreshes use the cache. Fields
 * such as arr, values, attempt_list and the counters carry data from the background step to the
 * UI-thread step.
 */
package com.lorbevel.srijanpublisher.sa_analysis;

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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VisibleFragment so the page adapter can call fragmentBecameVisible when this page is
 * shown.
 */
public class Performance_sa_analysis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {

	View view;

	TextView time_taken_min, total_time_given, average_time, best_time, your_score, total_score,average_score, best_score, correct_answer,incorrect_answer, unanswered, 
	r_correct_answer, r_incorrect_answer, r_unanswered,total_questions, attended_questions,no_of_correct_answers, pass_percentage, reports;

	/**
	 * Hold the numbers computed in onPostExecute until they are cached. The r_ counters are set in
	 * doInBackground and read in onPostExecute, which runs only after doInBackground returns.
	 * best_time_val is never reassigned here, so 11 is what gets shown and cached.
	 */
	int best_time_val = 11, pass_percentage_val = 0, r_cans = 0, r_inans = 0,r_unans = 0, time_taken_val_min = 0,time_taken_val_sec = 0, total_time_given_val = 0,average_time_val = 0;

	/**
	 * Sections that are made visible only once there is data to show, on either the fetch path or
	 * the cache path.
	 */
	RelativeLayout layout1, layout2, layout3, layout4;
	String report_value = "";

	ProgressDialog pd;
	JSONParser jParser;

	JSONObject values, jsonProductObject;
	JSONArray arr;

	ArrayAdapter<String> attempt_list_adapter;

	/**
	 * One map per element of the analysis array. refresh creates a new list before each task, so
	 * results do not pile up across fetches.
	 */
	ArrayList<HashMap<String, String>> attempt_list;
	
	Tracker t;
	
	/**
	 * The pending, running or last task. refresh checks it so that a second task is not started,
	 * and onStop cancels it.
	 */
	load_attempt lattempt;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the process-wide default handler, so it covers every thread that has no handler of
		// its own, not just this fragment's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.performance_analysis_layout, container,false);

		GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
		t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

		t.setScreenName("Performance_sa_analysis");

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
		incorrect_answer = (TextView) view.findViewById(R.id.incorrect_answers);
		unanswered = (TextView) view.findViewById(R.id.unanswers);

		r_correct_answer = (TextView) view.findViewById(R.id.reviewed_correct_answer);
		r_incorrect_answer = (TextView) view.findViewById(R.id.reviewed_incorrect_answer);
		r_unanswered = (TextView) view.findViewById(R.id.reviewed_unanswered);

		total_questions = (TextView) view.findViewById(R.id.total_questions);
		attended_questions = (TextView) view.findViewById(R.id.attended_questions);
		no_of_correct_answers = (TextView) view.findViewById(R.id.no_of_correct_answers);
		pass_percentage = (TextView) view.findViewById(R.id.pass_percentage);
		reports = (TextView) view.findViewById(R.id.reports);

		// Must come after every view lookup, because both branches of refresh write to these
		// views.
		refresh();
		
		return view;
	}

	public void refresh() {

		Log.i("",">>>>>>>>>" +ConfigApp.getKey(getActivity(), "analysis_course_id"));
		Log.i("",">>>>" +ConfigApp.getKey(getActivity(), "analysis_sa_exam_id"));
		Log.i("",">" +ConfigApp.getKey(getActivity(), "analysis_exam_result_id"));
		
		// "true" means fetch. Any other value means reuse the cache that a successful fetch wrote
		// at the end of onPostExecute.
		if(ConfigApp.getKey(getActivity(), "analysis_update").equalsIgnoreCase("true"))
		{
			// Returns while a task is pending or running and not cancelled; a finished or
			// cancelled task lets a new one start. Without this guard, each visibility change
			// could start another task, with both tasks adding to attempt_list and opening
			// dialogs.
			if(lattempt != null && !lattempt.isCancelled() && lattempt.getStatus() != AsyncTask.Status.FINISHED)
				return;
			attempt_list = new ArrayList<>();
			lattempt = new load_attempt();
			// Parameter order matters. The first URL uses params[0] to params[3] as reg id, course
			// id, exam id and result id; the second URL uses only 0, 1 and 3.
			lattempt.execute(ConfigApp.getKey(getActivity(), "reg_id"),ConfigApp.getKey(getActivity(), "analysis_course_id"),ConfigApp.getKey(getActivity(), "analysis_sa_exam_id"),ConfigApp.getKey(getActivity(), "analysis_exam_result_id"));
		}
		else
		{
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.VISIBLE);
			
			// Mirrors onPostExecute: a cached minute count of "0" shows seconds only.
			if(!ConfigApp.getKey(getActivity(), "time_taken_min").equalsIgnoreCase("0"))
			{
				time_taken_min.setText(ConfigApp.getKey(getActivity(), "time_taken_min")+ " Mintues " +ConfigApp.getKey(getActivity(), "time_taken_sec")+ " Seconds");
			}
			else
			{
				time_taken_min.setText(ConfigApp.getKey(getActivity(), "time_taken_sec")+ " Seconds");
			}
			
			total_time_given.setText(ConfigApp.getKey(getActivity(), "total_time")+" Mintues");
			average_time.setText(ConfigApp.getKey(getActivity(), "average_time")+" Mintues");
			best_time.setText(ConfigApp.getKey(getActivity(), "best_time")+" Mintues");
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

	/**
	 * Returns "" on success or a message on failure. onPostExecute treats the empty string as the
	 * success test.
	 */
	class load_attempt extends AsyncTask<String, Void, String>{
		/**
		 * Stays "" unless a step fails or the first array is empty. When several steps fail, the
		 * last message set wins.
		 */
		String ret = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be dismissed by the user, so the views stay hidden behind it until
			// onPostExecute runs, or until onStop cancels the task and dismisses it.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Please wait");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// When offline, no request is made and arr keeps whatever it held before, which is
			// null on a first run. Dereferencing it below throws, the outer catch handles that,
			// and the task returns "Something wrong".
			if (ConfigApp.isInternetAvailable(getActivity())) {
				jParser = new JSONParser();
				arr = jParser.getJSONArrayFromUrl_Using_brackets(ConfigApp.BASEURL + "index.php/capp/analysis_data_sa/" + params[0] + "/"+params[1]+"/"+params[2]+"/"+params[3]);
			}
			try
			{
				// An empty array gives "No records found!".
				if (arr.length() > 0) {
					try {
						// A JSONException on any element ends the loop. Maps added before it stay
						// in attempt_list, but the result becomes "Something wrong", so
						// onPostExecute does not display them.
						for (int i = 0; i < arr.length(); i++) {

							values = arr.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("course_id",values.getString("COURSE_ID").toString());
							map.put("sa_exam_name",values.getString("SA_EXAM_NAME").toString());
							map.put("exam_result_id",values.getString("EXAM_RESULT_ID").toString());
							map.put("sa_exam_id",values.getString("SA_EXAM_ID").toString());
							map.put("reg_id",values.getString("REG_ID").toString());
							map.put("exam_date",values.getString("EXAM_DATE").toString());
							map.put("total_questions",values.getString("TOTAL_QUESTIONS").toString());
							map.put("correct_answers",values.getString("CORRECT_ANSWERS").toString());
							map.put("incorrect_answers",values.getString("INCORRECT_ANSWERS").toString());
							map.put("unanswered",values.getString("UNANSWERED").toString());
							map.put("percentage",values.getString("PERCENTAGE").toString());
							map.put("average_score",values.getString("AVERAGE_SCORE").toString());
							map.put("user_score",values.getString("USER_SCORE").toString());
							map.put("top_score", values.getString("TOP_SCORE").toString());
							map.put("total_sa_questions",values.getString("TOTAL_SA_QUESTIONS").toString());
							map.put("attended_questions",values.getString("ATTENDED_SA_QUESTIONS").toString());
							map.put("correct_answers_sa",values.getString("CORRECT_ANSWERS_SA").toString());
							// Missing times arrive as the text "null" and are stored as "0", so
							// Integer.parseInt in onPostExecute gets a number.
							if(!values.getString("EXAM_TIME").toString().equalsIgnoreCase("null"))
							{
								map.put("exam_time",values.getString("EXAM_TIME").toString());
							}
							else
							{
								map.put("exam_time","0");
							}
							if(!values.getString("USER_EXAM_TIME").toString().equalsIgnoreCase("null"))
							{
								map.put("user_exam_time", values.getString("USER_EXAM_TIME").toString());	
							}
							else
							{
								map.put("user_exam_time", "0");
							}
							attempt_list.add(map);
						}
					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity(), null)
						.getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
						Log.e("Error Message", e.getMessage());
						ret = "Something wrong";
					}
				} else {
					ret = "No records found!";
				}
			}
			catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity(), null)
				.getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
				ret = "Something wrong";
			}
			if (ConfigApp.isInternetAvailable(getActivity())) {
				jParser = new JSONParser();
				// This call still runs when the first step failed, and its own errors also set
				// ret.
				arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/reviewed_questions/" + params[0] + "/"+params[1]+"/"+params[3]);
			}
			// Reset on each run so that a new fetch does not add to the counts from an earlier
			// one.
			r_cans = 0;
			r_inans = 0;
			r_unans = 0;
			// arr stays null when nothing could be loaded
			if (arr != null && arr.length() > 0) 
			{
				for (int i = 0; i < arr.length(); i++) 
				{
					try {
						
						values = arr.getJSONObject(i);
						
					} catch (JSONException e) {
							t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity(), null)
							.getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
						ret = "Something wrong";
					} 
					try 
					{
						// Only rows with REVIEWED "Y" are counted. For example, RIGHT_ANSWER "Y"
						// is correct; RIGHT_ANSWER "" with USER_ANSWER_ID "5" is incorrect;
						// RIGHT_ANSWER "" with "0" is unanswered. A row whose RIGHT_ANSWER is any
						// other value is counted in none of the three.
						if (values.getString("REVIEWED").toString().equalsIgnoreCase("Y")) 
						{
							if (values.getString("RIGHT_ANSWER").toString().equalsIgnoreCase("Y")) 
							{
								r_cans++;	// Correct Answers +1
							}
							else if (values.getString("RIGHT_ANSWER").toString().equalsIgnoreCase("")&& !values.getString("USER_ANSWER_ID").toString().equalsIgnoreCase("0")) 
							{
								r_inans++;	// Incorrect Answers +1
							}
							if (values.getString("USER_ANSWER_ID").toString().equalsIgnoreCase("0") && values.getString("RIGHT_ANSWER").toString().equalsIgnoreCase(""))
							{
								r_unans++;	// Un-answered Answers +1
							}
						}
					} catch (NumberFormatException e) {
						t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity(), null)
						.getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
						ret = "Something wrong";
					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity(), null)
						.getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
						ret = "Something wrong";
					}
				}
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(String result) {

			// When the fragment is detached, this returns before touching views or ConfigApp. The
			// flag stays "true", and the dialog is left for onStop to dismiss.
			if(getActivity()==null)
			{ 
				Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
				return;
			}
			
			if (pd != null && pd.isShowing()) {
					pd.dismiss();
			}
			
			if (result.equalsIgnoreCase("")) 
			{
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.VISIBLE);
				layout4.setVisibility(View.VISIBLE);
				
				// Each pass overwrites the same views, so the last element's values stay on screen
				// and are the ones cached below.
				for (int i = 0; i < attempt_list.size(); i++) {
					
					// user_exam_time is in seconds. For example, 125 gives 2 minutes and 5
					// seconds, shown as "2 Minutes 5 Seconds". For 45, the minute part is 0, so
					// only "45 Seconds" is shown.
					time_taken_val_min = (Integer.parseInt(attempt_list.get(i).get("user_exam_time").toString())) / 60;
					time_taken_val_sec = (Integer.parseInt(attempt_list.get(i).get("user_exam_time").toString())) % 60;
					// Converts seconds to whole minutes, truncating: 1830 gives 30.
					total_time_given_val = (Integer.parseInt(attempt_list.get(i).get("exam_time").toString())) / 60;
					average_time_val = (Integer.parseInt(attempt_list.get(i).get("top_score").toString()));

					if (time_taken_val_min != 0) 
					{
						time_taken_min.setText(time_taken_val_min+ " Minutes " + time_taken_val_sec + " Seconds");
					}
					else 
					{
						time_taken_min.setText(time_taken_val_sec + " Seconds");
					}

					total_time_given.setText(total_time_given_val + " Minutes");
					average_time.setText(average_time_val + " Minutes");
					best_time.setText(best_time_val + " Minutes");
					your_score.setText(attempt_list.get(i).get("user_score").toString());
					total_score.setText(attempt_list.get(i).get("top_score").toString());
					average_score.setText(attempt_list.get(i).get("average_score").toString());
					best_score.setText(attempt_list.get(i).get("top_score").toString());
					correct_answer.setText(attempt_list.get(i).get("correct_answers").toString());
					incorrect_answer.setText(attempt_list.get(i).get("incorrect_answers").toString());
					unanswered.setText(attempt_list.get(i).get("unanswered").toString());
					r_correct_answer.setText("" + r_cans);
					r_incorrect_answer.setText("" + r_inans);
					r_unanswered.setText("" + r_unans);

					total_questions.setText("" + attempt_list.get(i).get("total_sa_questions"));
					attended_questions.setText("" + attempt_list.get(i).get("attended_questions"));
					no_of_correct_answers.setText("" + attempt_list.get(i).get("correct_answers_sa"));

					// Parsing through Float avoids integer division. For example, 7 correct of 20
					// gives 0.35, times 100 is 35.0, which rounds to 35 and shows "35%". If both
					// counts are 0, the NaN result rounds to 0.
					pass_percentage_val = Math
							.round(((Float.parseFloat(""
									+ (Integer.parseInt(attempt_list.get(i)
											.get("correct_answers_sa")))) / (Integer.parseInt(attempt_list
											.get(i).get("total_sa_questions")))) * 100));
					pass_percentage.setText(pass_percentage_val + "%");
					// The bands overlap at their edges and the first match wins, so 25 is Weak, 50
					// is Average and 75 is Good. A value outside 0 to 100 matches no band, and
					// report_value keeps its earlier text, which is "" at first.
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
				// These keys are the same ones read in refresh's else branch. Times are stored as
				// bare numbers, and refresh appends the unit when it reads them.
				ConfigApp.putkey(getActivity(), "time_taken_min", ""+ time_taken_val_min);
				ConfigApp.putkey(getActivity(), "time_taken_sec", ""+ time_taken_val_sec);
				ConfigApp.putkey(getActivity(), "total_time", total_time_given_val+ "");
				ConfigApp.putkey(getActivity(), "average_time", average_time_val+ "");
				ConfigApp.putkey(getActivity(), "best_time", best_time_val + "");
				ConfigApp.putkey(getActivity(), "your_score", your_score.getText()+ "");
				ConfigApp.putkey(getActivity(), "total_score", total_score.getText()+ "");
				ConfigApp.putkey(getActivity(), "average_score", average_score.getText()+ "");
				ConfigApp.putkey(getActivity(), "best_score", best_score.getText()+ "");
				ConfigApp.putkey(getActivity(), "correct_answer", correct_answer.getText()+ "");
				ConfigApp.putkey(getActivity(), "incorrect_answer", incorrect_answer.getText()+ "");
				ConfigApp.putkey(getActivity(), "unanswered", unanswered.getText()+ "");
				ConfigApp.putkey(getActivity(), "r_correct_answer", r_correct_answer.getText()+ "");
				ConfigApp.putkey(getActivity(), "r_incorrect_answer", r_incorrect_answer.getText()+ "");
				ConfigApp.putkey(getActivity(), "r_unanswer", r_unanswered.getText()+ "");
				ConfigApp.putkey(getActivity(), "total_questions", total_questions.getText()+ "");
				ConfigApp.putkey(getActivity(), "attended_questions", attended_questions.getText()+ "");
				ConfigApp.putkey(getActivity(), "no_of_correct_answers",no_of_correct_answers.getText()+ "");
				ConfigApp.putkey(getActivity(), "pass_percentage", pass_percentage.getText()+ "");
				ConfigApp.putkey(getActivity(), "reports", reports.getText()+ "");
				// Set only after every value is cached. After a failure or cancellation the flag
				// stays "true", so the next refresh fetches again.
				ConfigApp.putkey(getActivity(), "analysis_update", "false");
			} 
			else {
				// Shows the failure message. The views keep whatever they showed before.
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void fragmentBecameVisible() {
		// Each time the page is shown, this either reuses the cache or fetches again, depending on
		// the flag.
		refresh();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(lattempt!=null)
		{
			// A cancelled AsyncTask does not call onPostExecute. The flag therefore stays "true",
			// and the dialog has to be dismissed here.
			lattempt.cancel(true);
		}
		if(pd != null && pd.isShowing())
			pd.dismiss();
		// Paired with reportActivityStart in onStart so analytics sees matching start and stop
		// events.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}
	
}
