/*
 * Shows a student's answer analysis for one exam, fetched from the server as two chained
 * background loads whenever the page becomes visible. refresh() cancels any running loads, clears
 * the three lists and starts load_total_answers. That task fetches the user's question list into
 * total_answers_list and, on success, starts load_answers. load_answers fetches each question's
 * answer options into answers_map_list, then merges both lists into send_list, one row per
 * question, for the list adapter. Both tasks share the parser fields, which is why they run
 * strictly one after the other.
 */
package com.lorbevel.srijanpublisher.sa_analysis;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

public class Answer_sa_analysis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {
	
	View view;
	ListView answers_list;
	
	Answer_analysis_sa_adapter analysis_custom_adapter;

	/**
	 * Shared by both tasks; this holds because load_answers is started only from
	 * load_total_answers' onPostExecute, never alongside it.
	 */
	JSONParser jParser;
	JSONArray arr;
	JSONObject values;
	JSONObject jsonProductObject;

	/**
	 * One map per exam question from exam_qa, holding the user's chosen answer id, timing and ids;
	 * its order sets the question numbering.
	 */
	ArrayList<HashMap<String, String>> total_answers_list;	
	
	/**
	 * Flat list of every answer option of every question; rows are tied back to a question by
	 * chapter_question_id.
	 */
	ArrayList<HashMap<String, String>> answers_map_list;
	/**
	 * Adapter data: one merged row per question, built only after both loads succeed.
	 */
	ArrayList<HashMap<String, String>> send_list;
	TextView ex_name,mark;

	/**
	 * Kept so refresh() and onStop() can cancel whichever load is running.
	 */
	load_total_answers tot_ans;
	load_answers lans;
	Tracker t;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.answer_anlaysis, container, false);

		//GOOGLE TRACKER
		GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
		t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Answer_chapater_analysis");
		
		answers_list = (ListView)view.findViewById(R.id.answers_list);		
		ex_name = (TextView)view.findViewById(R.id.exam_name);	
		mark = (TextView)view.findViewById(R.id.ex_marks);	

		ex_name.setText("Term Test");
		// Score text is read from stored keys, not from the fetched data, so it is set once per
		// view creation.
		mark.setText("Score : "+ConfigApp.getKey(getActivity(), ConfigApp.YOUR_SCORE)+"/"+ConfigApp.getKey(getActivity(), ConfigApp.TOTAL_SCORE));
		
		// Created here as well as in refresh() so the fields are non-null before the first
		// refresh.
		total_answers_list = new ArrayList<HashMap<String, String>>();
		answers_map_list = new ArrayList<HashMap<String,String>>();
		send_list  = new ArrayList<HashMap<String,String>>();

		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets the process-wide default handler, so it affects every thread without its own
		// handler, and is replaced each time onCreate runs.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));


	}

	/**
	 * Needs the views from onCreateView, because load_total_answers' onPreExecute hides
	 * answers_list.
	 */
	public void refresh() {
		if(tot_ans != null)
			tot_ans.cancel(true);
		if(lans != null)
			lans.cancel(true);
		total_answers_list = new ArrayList<HashMap<String, String>>();
		answers_map_list = new ArrayList<HashMap<String,String>>();
		send_list  = new ArrayList<HashMap<String,String>>();
		tot_ans = new load_total_answers();
		// This instance is only held for cancel(); load_total_answers' onPostExecute replaces it
		// with a fresh task and runs that one.
		lans = new load_answers();

		tot_ans.execute();
	}
	
	/**
	 * ret stays the empty string on success; any other value is a message shown as a toast and
	 * ends the chain.
	 */
	class load_total_answers extends AsyncTask<String, Void, String> {
		String ret = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ConfigApp.showProgress(getActivity(), "Loading results...");
			answers_list.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0) {
			// When offline no request is made, so arr keeps whatever the field last held; if that
			// is null, arr.length() throws and the outer catch returns "Something wrong".
			if(
					ConfigApp.isInternetAvailable(getActivity())
					)
			{
				jParser = new JSONParser();
				arr = jParser.getJSONArrayFromUrl(
						ConfigApp.BASEURL +
						"index.php/capp/exam_qa/"+
								ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)+
								"/"+ConfigApp.getKey(getActivity(),"analysis_course_id")+
								"/"+ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID));

				Log.e("TOTAL-ANS",
						ConfigApp.BASEURL +
						"index.php/capp/exam_qa/"+
								ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)+
								"/"+ConfigApp.getKey(getActivity(),"analysis_course_id")+
								"/"+ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID));
				
			}
			
			try {

				// An empty array gives "No records found" and load_answers is never started.
				if (arr.length()>0) {

					try {
						for (int k = 0; k < arr.length(); k++) {
							values = arr.getJSONObject(k);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("course_id", values.getString("COURSE_ID")
									.toString());
							map.put("exam_result_id",
									values.getString("EXAM_RESULT_ID")
											.toString());
							map.put("exam_chapter_id",
									values.getString("SA_EXAM_ID")
											.toString());

							// Static field overwritten on every row, so the last row's SA_EXAM_ID
							// is what the adapter later receives.
							ConfigApp.ANALYSIS_EXAM_CHAPTER_ID = values.getString("SA_EXAM_ID").toString();
							
							map.put("reg_id",
									values.getString("REG_ID").toString());
							map.put("question_id",
									values.getString("QUESTION_ID").toString());
							map.put("user_timing",
									values.getString("USER_TIMING").toString());
							map.put("user_answer_id",
									values.getString("USER_ANSWER_ID")
											.toString());
							map.put("right_answer",
									values.getString("RIGHT_ANSWER")
									.toString());
							total_answers_list.add(map);


						}
					}catch (JSONException e)
					{
						// Rows parsed before the bad one stay in total_answers_list, but the
						// non-empty ret stops the chain, so they are never shown.
						t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getActivity(), null)
								.getDescription(Thread.currentThread().getName(), e))
								.setFatal(false)
								.build());
						Log.e("Error Message", e.getMessage());
						ret = "Something wrong";
					}
				}
				else
				{
					ret = "No records found";
				}

			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription(
						new StandardExceptionParser(getActivity(), null)
						.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
				ret = "Something wrong";
			}


			return ret;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			ConfigApp.hideProgress();
		}

		@Override
		protected void onPostExecute(String ret) {

			// A null activity means the fragment was detached; returning here also skips hiding
			// the progress dialog.
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
				return;
			}

			ConfigApp.hideProgress();


			// Only an empty ret starts the second load; it then shows its own progress dialog.
			if(ret.equalsIgnoreCase(""))
			{	
				
				lans = new load_answers();
				lans.execute();
			}
			else
			{
				Toast.makeText(getActivity(), ret, Toast.LENGTH_SHORT).show();
			}


		}
	}

	
	
	/**
	 * Makes one request per question, in total_answers_list order, and stops at the first question
	 * that fails.
	 */
	class load_answers extends AsyncTask<String, Void, String> {
		String ret = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ConfigApp.showProgress(getActivity(), "Loading results...");
			
		}

		@Override
		protected String doInBackground(String... arg0) {
			for (int i = 0; i < total_answers_list.size(); i++) 
			{
				// Reset each iteration so an offline pass throws on arr.length() instead of
				// reusing the previous question's answers.
				arr = null;
				if(
						ConfigApp.isInternetAvailable(getActivity())
						)
				{
					jParser = new JSONParser();
					arr = jParser.getJSONArrayFromUrl(
							ConfigApp.BASEURL +
							"index.php/capp/exam_ans_details/"+
									total_answers_list.get(i).get("question_id"));

					Log.e("ANS-ANAL",ConfigApp.BASEURL +
							"index.php/capp/exam_ans_details/"+
									total_answers_list.get(i).get("question_id"));
				}
				try {

					if (arr.length()>0) {

						try {

							for (int k = 0; k < arr.length(); k++) {

								values = arr.getJSONObject(k);
								HashMap<String, String> map = new HashMap<String, String>();
								// Copied from the request list because the answer rows identify
								// their question only as CHAPTER_QUESTION_ID.
								map.put("question_id", total_answers_list.get(i).get("question_id"));
								map.put("question", values.getString("QUESTION").toString());
								map.put("chapter_answer_id", values.getString("CHAPTER_ANSWER_ID").toString());

								map.put("answer", values.getString("ANSWER").toString());
								map.put("right_answer", values.getString("RIGHT_ANSWER").toString());
								map.put("display_status", values.getString("DISPLAY_STATUS").toString());
								map.put("right_answer", values.getString("RIGHT_ANSWER").toString());
								map.put("chapter_question_id",values.getString("CHAPTER_QUESTION_ID").toString());

								answers_map_list.add(map);

							}
							// all answers of this question parsed, go on with the next one
							continue;
						}catch (JSONException e)
						{
							t.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getActivity(), null)
									.getDescription(Thread.currentThread().getName(), e))
									.setFatal(false)
									.build());
							Log.e("Error Message", e.getMessage());
							ret = "Something wrong";
						}	

					}
					else
					{
						ret = "No records found";
					}

				} catch (Exception e) {
					t.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(getActivity(), null)
							.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false)
							.build());
					ret = "Something wrong";
				}
				// Reached only when the iteration did not continue: an empty array, a JSON error
				// or another exception. Example: with 10 questions and question 3 returning an
				// empty array, questions 1 and 2 are parsed, ret is "No records found" and
				// questions 4 to 10 are not requested.
				break;
			}
			return ret;
			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			ConfigApp.hideProgress();
		}

		@Override
		protected void onPostExecute(String ret) {

			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
				return;
			}
			
			ConfigApp.hideProgress();

			if(ret.equalsIgnoreCase(""))
			{	
				
				//LOAD MAP FOR QUESTION AND ANSWER
				String tmp_q = "";
				// Nested scan over all answer rows for each question; the question text, number
				// and timing are taken from the first matching row.
				for(int i = 0; i < total_answers_list.size() ; i++ )
				{	
					HashMap<String,String> map = new HashMap<String,String>();
					// Starts at 1 and is the suffix of the next answer key, so answers are stored
					// as answer1, answer2 and so on.
					int ans = 1;
					tmp_q = "";
					for(int j = 0 ; j < answers_map_list.size() ; j++)
					{
						// Compared as integers, so "07" and "7" match; a non-numeric id throws
						// NumberFormatException here on the UI thread.
						if(Integer.parseInt(total_answers_list.get(i).get("question_id")) == Integer.parseInt(answers_map_list.get(j).get("chapter_question_id")))
						{
							// tmp_q holds the last question text seen for this question (reset for
							// each i). The header fields are filled only on the first answer row
							// whose text differs from it.
							if(!(tmp_q.equalsIgnoreCase(answers_map_list.get(j).get("question"))))
							{
								tmp_q = answers_map_list.get(j).get("question");
								Log.e("TESTER ","question_id > "+ answers_map_list.get(j).get("question_id"));								
								map.put("question_id", answers_map_list.get(j).get("question_id"));
								map.put("question", (i+1)+". "+answers_map_list.get(j).get("question"));
								map.put("user_timing", total_answers_list.get(i).get("user_timing"));
							}

							map.put("answer"+ans, answers_map_list.get(j).get("answer"));
							ans++;

							if(answers_map_list.get(j).get("right_answer").equalsIgnoreCase("Y"))
							{	
								// A user_answer_id of "0" means the question was not answered, so
								// the marker string is stored instead of the right answer's text.
								if(!(total_answers_list.get(i).get("user_answer_id").equalsIgnoreCase("0")))
									map.put("correct_answer", answers_map_list.get(j).get("answer"));
								else
									map.put("correct_answer", "!=!not answered!=!");
							}


							// Matches the user's chosen id against each option's id; if none
							// matches, the row has no user_answer key.
							if(total_answers_list.get(i).get("user_answer_id").equalsIgnoreCase(answers_map_list.get(j).get("chapter_answer_id")))
							{
								Log.i("","User Answered:"+answers_map_list.get(j).get("answer"));
								Log.i("","user_answer_id:"+answers_map_list.get(j).get("user_answer_id"));								
								map.put("user_answer",answers_map_list.get(j).get("answer"));
							}


						}
					}
					// One more than the number of options because ans starts at 1. Example: a
					// question with 4 matching rows stores answer1 to answer4 and no_of_answers
					// "5".
					map.put("no_of_answers", ""+ans);
					send_list.add(map);

				}

				// Course and result ids come from stored keys; the chapter id is the static value
				// set by the last row of load_total_answers.
				analysis_custom_adapter = new Answer_analysis_sa_adapter(getActivity(), send_list,
						ConfigApp.getKey(getActivity(), "analysis_course_id"), 
						ConfigApp.ANALYSIS_EXAM_CHAPTER_ID, 
						ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID));

				answers_list.setAdapter(analysis_custom_adapter);
				answers_list.setVisibility(View.VISIBLE);
				answers_list.setVisibility(View.VISIBLE);
			}
			else
			{
				Toast.makeText(getActivity(), ret, Toast.LENGTH_SHORT).show();
			}


		}
	}



	@Override
	public void onStop()
	{
		super.onStop();

		// Cancelling skips onPostExecute; onCancelled then hides the progress dialog instead.
		if(tot_ans != null)
			tot_ans.cancel(true);

		if(lans != null)
			lans.cancel(true);

		// Paired with reportActivityStart in onStart.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
	@Override
	public void fragmentBecameVisible() {
		refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

	}
}
