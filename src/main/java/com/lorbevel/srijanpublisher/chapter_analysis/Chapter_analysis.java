/*
 * Shows a three-step drill-down of a student's chapter exam results: courses, then chapters in the
 * chosen course, then every recorded attempt at the chosen chapter. refresh starts load_classes,
 * which fills the course spinner. A user-touched course selection runs load_courses to fill the
 * chapter spinner, and a user-touched chapter selection runs load_attempt to fill the list through
 * chap_adapter. All three tasks share the parser, array and row fields and the load_started flag.
 * Tapping an attempt stores its ids in ConfigApp keys, empties the cached report keys and opens
 * Chapter_report_Intent.
 */
package com.lorbevel.srijanpublisher.chapter_analysis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.profile.Analysis_report;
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
 * Implementing VisibleFragment lets the owning pager adapter call fragmentBecameVisible, which
 * resets the stored report keys and reloads courses when this page is shown.
 */
public class Chapter_analysis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {

	/**
	 * Made visible whenever a task finishes with a non-empty result string, i.e. on an empty
	 * response or an exception; hidden again on every successful load.
	 */
	private LinearLayout emptyState;
	ArrayAdapter<String> class_spinner_adapter,chapter_spinner_adapter;
	/**
	 * Each list holds one map per server row in response order, so spinner position p maps to list
	 * index p - 1 because of the placeholder at position 0.
	 */
	ArrayList<HashMap<String, String>> class_spinner_list, chapter_spinner_list;

	chap_adapter attempt_list_adapter;
	/**
	 * The same list object is handed to chap_adapter, so clearing it in load_attempt.onPreExecute
	 * also empties the adapter's data.
	 */
	ArrayList<HashMap<String, String>> attempt_list;

	/**
	 * These scratch fields are reassigned by whichever task's doInBackground runs, so all three
	 * tasks read and write the same arr and values.
	 */
	JSONParser jParser;
	JSONArray arr;
	JSONObject jsonProductObject, values;

	View view;

	Spinner class_spinner,chapter_spinner;
	ListView attempt_list_view;

	/**
	 * load_started blocks refresh from starting another course load; load_course and load_chapter
	 * turn true on touch so that only user-made spinner selections start a load.
	 */
	boolean load_finished = false, load_started = false, load_course = false, load_chapter = false;

	/**
	 * References to the last started tasks, kept so onStop can cancel them and close their
	 * progress dialogs.
	 */
	load_classes lclasses;
	load_courses lcourses;
	load_attempt lattempt;
	/**
	 * Analytics tracker, also used from background threads to report caught exceptions as
	 * non-fatal hits.
	 */
	Tracker t;

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This replaces the default uncaught-exception handler for every thread in the process,
		// not only for this fragment.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.chapter_analysis_layout, container,
				false);

		GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		t = ((GoogleAnalyticsApp) getActivity().getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Chapter_analysis");

		class_spinner = (Spinner) view.findViewById(R.id.class_spinner);
		chapter_spinner = (Spinner) view.findViewById(R.id.chapter_spinner);
		attempt_list_view = (ListView) view.findViewById(R.id.attended_list);
		emptyState = (LinearLayout) view.findViewById(R.id.empty_state);

		class_spinner_list = new ArrayList<HashMap<String, String>>();
		chapter_spinner_list = new ArrayList<HashMap<String, String>>();
		attempt_list = new ArrayList<HashMap<String, String>>();

		// A single-entry adapter shows the placeholder until load_classes replaces it with the
		// real course list.
		class_spinner_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select the Course"});
		class_spinner.setAdapter(class_spinner_adapter);

		chapter_spinner_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select the Chapter"});
		chapter_spinner.setAdapter(chapter_spinner_adapter);

		// Loads courses once the view exists; refresh itself skips the load when offline, already
		// loading or not on the first pager page.
		refresh();

		class_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				// Position 0 is the "Select the Course" placeholder
				if (load_course && !class_spinner.getSelectedItem().toString()
						.equalsIgnoreCase("Select the Course")) 
				{
					// Clearing the flag stops the chapter spinner's selection event, fired when
					// its new adapter is set, from loading attempts until the user touches that
					// spinner again.
					load_chapter = false;
					lcourses = new load_courses();
					// For example, selecting position 2 reads class_spinner_list index 1 and
					// passes its reg_id and course_id as strVal[0] and strVal[1] to load_courses.
					lcourses.execute(class_spinner_list.get(position - 1).get("reg_id").toString().trim(), class_spinner_list.get(position - 1).get("course_id").toString().trim());
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}
		});

		// Only react to selections after the user has touched the spinner
		class_spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the spinner still opens its
				// dropdown normally.
				load_course = true;
				return false;
			}
		});

		chapter_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View arg1,
									   int position, long arg3) {

				// The placeholder is detected by its text, so this check depends on matching the
				// string placed at list[0] in load_courses.onPostExecute.
				if (load_chapter && !chapter_spinner.getSelectedItem().toString()
						.equalsIgnoreCase("Select the Chapter")) {
					// The old attempts stay hidden while the new chapter's attempts load.
					attempt_list_view.setVisibility(ListView.INVISIBLE);
					Log.i("", ">>>>" + chapter_spinner_list.size());
					lattempt = new load_attempt();
					// The three values become strVal[0..2] in load_attempt and form the path of
					// the exam-history request.
					lattempt.execute(chapter_spinner_list.get(position - 1).get("reg_id"), chapter_spinner_list.get(position - 1).get("course_id"), chapter_spinner_list.get(position - 1).get("exam_chapter_id"));
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}
		});

		chapter_spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				load_chapter = true;
				return false;
			}
		});

		attempt_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				// Stores the tapped attempt's ids as strings; the "" + concatenation turns a
				// missing key into the text "null" instead of passing null.
				ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID, "" + attempt_list.get(position).get("course_id"));
				ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_CHAPTER_ID, "" + attempt_list.get(position).get("exam_chapter_id"));
				ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID, "" + attempt_list.get(position).get("exam_result_id"));
				// The selection is marked as new and every cached report value below is set to an
				// empty string, so the report screen started next finds none of an earlier
				// attempt's figures.
				ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_UPDATE, "true");
				ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_MIN, "");
				ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_SEC, "");
				ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_TIME, "");
				ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_TIME, "");
				ConfigApp.putkey(getActivity(), ConfigApp.BEST_TIME, "");
				ConfigApp.putkey(getActivity(), ConfigApp.YOUR_SCORE, "");
				ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_SCORE, "");
				ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_SCORE, "");
				ConfigApp.putkey(getActivity(), ConfigApp.BEST_SCORE, "");
				ConfigApp.putkey(getActivity(), ConfigApp.CORRECT_ANSWER, "");
				ConfigApp.putkey(getActivity(), ConfigApp.INCORRECT_ANSWER, "");
				ConfigApp.putkey(getActivity(), ConfigApp.UNANSWERED, "");
				ConfigApp.putkey(getActivity(), ConfigApp.R_CORRECT_ANSWER, "");
				ConfigApp.putkey(getActivity(), ConfigApp.R_INCORRECT_ANSWER, "");
				ConfigApp.putkey(getActivity(), ConfigApp.R_UNANSWER, "");
				ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_QUESTIONS, "");
				ConfigApp.putkey(getActivity(), ConfigApp.ATTENDED_QUESTIONS, "");
				ConfigApp.putkey(getActivity(), ConfigApp.NO_OF_CORRECT_ANSWERS, "");
				ConfigApp.putkey(getActivity(), ConfigApp.PASS_PERCENTAGE, "");
				ConfigApp.putkey(getActivity(), ConfigApp.REPORTS, "");
				ConfigApp.putkey(getActivity(), ConfigApp.TEST_ANALYSIS_PAGE, "");
				ConfigApp.putkey(getActivity(), ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE, "");
				ConfigApp.putkey(getActivity(), ConfigApp.TEST_ANALYSIS_ANSWER_PAGE, "");
				// This path starts the report without the pageType extra that the row click in
				// chap_adapter adds.
				startActivity(new Intent(getActivity(), Chapter_report_Intent.class));
			}
		});

		return view;
	}


	/**
	 * Starts a course load only when the network check passes, no load is marked as running and
	 * the shared Analysis_report pager shows page 0.
	 */
	public void refresh() {
		System.out.println("Get Chapter Analsis 1 : " + Analysis_report.pager.getCurrentItem());
		if (ConfigApp.isInternetAvailable(getActivity())) {
			if (!load_started)
				if (Analysis_report.pager.getCurrentItem() == 0) {
					lclasses = new load_classes();
					lclasses.execute();
				}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());

		if (lclasses != null) {
			lclasses.cancel(true);
			// A task cancelled with cancel(true) gets onCancelled instead of onPostExecute, so its
			// dialog has to be closed here or it would stay on screen.
			lclasses.progress.dismiss();
		}
		if (lcourses != null) {
			lcourses.cancel(true);
			lcourses.progress.dismiss();
		}
		if (lattempt != null) {
			lattempt.cancel(true);
			lattempt.progress.dismiss();
		}
		// Resetting the flag lets the next refresh start a fresh course load after the fragment
		// returns.
		load_started = false;
	}

	@Override
	public void fragmentBecameVisible() {
		// Stored report keys are emptied before the reload so no earlier selection carries over
		// into this visit.
		clear();
		refresh();
	}

	/**
	 * Empties the same analysis keys as the click handlers, plus ANALYSIS_UPDATE, but leaves
	 * ANALYSIS_NAME and the three TEST_ANALYSIS page keys unchanged.
	 */
	public void clear(){
		ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID, "");
		ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_CHAPTER_ID, "");
		ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID, "");
		ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_UPDATE, "");
		ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_MIN, "");
		ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_SEC, "");
		ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_TIME, "");
		ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_TIME, "");
		ConfigApp.putkey(getActivity(), ConfigApp.BEST_TIME, "");
		ConfigApp.putkey(getActivity(), ConfigApp.YOUR_SCORE, "");
		ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_SCORE, "");
		ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_SCORE, "");
		ConfigApp.putkey(getActivity(), ConfigApp.BEST_SCORE, "");
		ConfigApp.putkey(getActivity(), ConfigApp.CORRECT_ANSWER, "");
		ConfigApp.putkey(getActivity(), ConfigApp.INCORRECT_ANSWER, "");
		ConfigApp.putkey(getActivity(), ConfigApp.UNANSWERED, "");
		ConfigApp.putkey(getActivity(), ConfigApp.R_CORRECT_ANSWER, "");
		ConfigApp.putkey(getActivity(), ConfigApp.R_INCORRECT_ANSWER, "");
		ConfigApp.putkey(getActivity(), ConfigApp.R_UNANSWER, "");
		ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_QUESTIONS, "");
		ConfigApp.putkey(getActivity(), ConfigApp.ATTENDED_QUESTIONS, "");
		ConfigApp.putkey(getActivity(), ConfigApp.NO_OF_CORRECT_ANSWERS, "");
		ConfigApp.putkey(getActivity(), ConfigApp.PASS_PERCENTAGE, "");
		ConfigApp.putkey(getActivity(), ConfigApp.REPORTS, "");
	}

	/**
	 * Fetches the courses in which the stored registration id has chapter exam attempts, then
	 * fills the course spinner with a placeholder followed by their names.
	 */
	class load_classes extends AsyncTask<Void, Void, String> {

		ProgressDialog progress;
		String ret = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading reports...");
			progress.show();

			// Both spinners and the list are hidden while loading, so only the dialog shows until
			// onPostExecute decides what to display.
			attempt_list_view.setVisibility(ListView.GONE);
			class_spinner.setVisibility(Spinner.GONE);
			chapter_spinner.setVisibility(Spinner.GONE);

			// load_started stays true until onPostExecute runs or the fragment stops, which stops refresh from queuing a
			// second class load.
			load_started = true;
			class_spinner_list.clear();

		}

		protected String doInBackground(Void... v) {

			// arr is reassigned only when the network check passes; any exception from reading arr
			// below falls to the outer catch.
			if (ConfigApp.isInternetAvailable(getActivity())) {

				jParser = new JSONParser();

				// The request path ends with the REG_ID stored in ConfigApp, e.g. BASEURL +
				// "index.php/capp/attented_chapter_exam_course/" + that id.
				arr = jParser
						.getJSONArrayFromUrl(ConfigApp.BASEURL
								+ "index.php/capp/attented_chapter_exam_course/"
								+ ConfigApp.getKey(getActivity(),
								ConfigApp.REG_ID));

				Log.e("ANALYSIS", ">>" + ConfigApp.BASEURL
						+ "index.php/capp/attented_chapter_exam_course/"
						+ ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
			}

			try {

				// An empty array is reported as "No records found", which onPostExecute treats as
				// failure and answers by showing the empty state.
				if (arr.length() > 0) {

					// A JSONException stops the loop but leaves ret empty, so rows parsed before
					// the bad one are still shown as a successful load.
					try {

						for (int i = 0; i < arr.length(); i++) {

							values = arr.getJSONObject(i);

							HashMap<String, String> map = new HashMap<String, String>();

							map.put("course_id", values.getString("COURSE_ID")
									.toString());

							map.put("course_name",
									values.getString("COURSE_NAME").toString());

							map.put("reg_id", values.getString("REG_ID")
									.toString());

							class_spinner_list.add(map);
						}

					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(getActivity(), null)
												.getDescription(Thread
														.currentThread().getName(), e))
								.setFatal(false).build());

						Log.e("Error Message", e.getMessage());
					}

				} else {
					ret = "No records found";
				}

			} catch (Exception e) {
				// Any other exception is sent to analytics as non-fatal and turned into a
				// non-empty result, which shows the empty state.
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getActivity(), null)
										.getDescription(Thread
												.currentThread().getName(), e))
						.setFatal(false).build());

				ret = "Something wrong";
			}

			// An empty string means success; any other text means the empty state is shown.
			return ret;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The flag is cleared before the activity check so that a detached fragment can still
			// load again later.
			load_started = false;

			// Without an activity nothing can be drawn, so the method returns before touching the
			// views.
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			}

			progress.dismiss();

			// Only the course spinner is shown; the chapter spinner stays hidden until a course is
			// chosen.
			if (result.equalsIgnoreCase("")) {

				emptyState.setVisibility(LinearLayout.GONE);
				attempt_list_view.setVisibility(ListView.GONE);
				class_spinner.setVisibility(Spinner.VISIBLE);
				chapter_spinner.setVisibility(Spinner.GONE);

				// With three courses, list becomes {"Select the Course", name0, name1, name2}, so
				// list[i] holds class_spinner_list index i - 1.
				String list[] = new String[class_spinner_list.size() + 1];
				list[0] = "Select the Course";
				int index = 0;
				for (int i = 1; i < list.length; i++) {
					list[i] = class_spinner_list.get(index).get("course_name")
							.toString().trim();
					index++;
				}
				class_spinner_adapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_dropdown_item, list);
				class_spinner.setAdapter(class_spinner_adapter);

				load_finished = true;
			} else {
				emptyState.setVisibility(LinearLayout.VISIBLE);
			}
		}

	}

	/**
	 * Fetches the attempted chapters for a registration id and course id and fills the chapter
	 * spinner, with each chapter's ids kept in chapter_spinner_list.
	 */
	class load_courses extends AsyncTask<String, Void, String> {

		ProgressDialog progress;
		String ret = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading reports...");
			progress.show();

			attempt_list_view.setVisibility(ListView.GONE);
			class_spinner.setVisibility(Spinner.VISIBLE);
			chapter_spinner.setVisibility(Spinner.GONE);

			// Emptied first so the chapter list holds only rows for the newly chosen course.
			chapter_spinner_list.clear();

			// Setting load_started here also stops refresh from starting a course load while
			// chapters are loading.
			load_started = true;
		}

		protected String doInBackground(String... strVal) {

			if (ConfigApp.isInternetAvailable(getActivity())) {

				jParser = new JSONParser();

				// The path takes reg_id and course_id as two segments: BASEURL +
				// "index.php/capp/attented_chapter_exam_name/" + strVal[0] + "/" + strVal[1].
				arr = jParser
						.getJSONArrayFromUrl(ConfigApp.BASEURL
								+ "index.php/capp/attented_chapter_exam_name/"
								+ strVal[0] + "/" + strVal[1]);

				Log.e("ANAL-Courses", ">" + ConfigApp.BASEURL
						+ "index.php/capp/attented_chapter_exam_name/"
						+ strVal[0] + "/" + strVal[1]);
			}

			try {

				if (arr.length() > 0) {

					try {

						for (int i = 0; i < arr.length(); i++) {

							values = arr.getJSONObject(i);

							HashMap<String, String> map = new HashMap<String, String>();

							map.put("course_id", values.getString("COURSE_ID")
									.toString());

							map.put("exam_chapter_name",
									values.getString("EXAM_CHAPTER_NAME")
											.toString());

							map.put("exam_result_id",
									values.getString("EXAM_RESULT_ID")
											.toString());

							map.put("exam_chapter_id",
									values.getString("EXAM_CHAPTER_ID")
											.toString());

							map.put("reg_id", values.getString("REG_ID")
									.toString());

							map.put("exam_date", values.getString("EXAM_DATE")
									.toString());

							chapter_spinner_list.add(map);
						}

					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(getActivity(), null)
												.getDescription(Thread
														.currentThread().getName(), e))
								.setFatal(false).build());

						Log.e("Error Message", e.getMessage());
					}

				} else {
					// Unlike load_classes, an empty array gives the same "Something wrong" result
					// as an exception.
					ret = "Something wrong";
				}

			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getActivity(), null)
										.getDescription(Thread
												.currentThread().getName(), e))
						.setFatal(false).build());

				ret = "Something wrong";
			}

			return ret;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Cleared before the activity check so a later refresh is never left blocked.
			load_started = false;

			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			}

			progress.dismiss();

			if (result.equalsIgnoreCase("")) {

				emptyState.setVisibility(LinearLayout.GONE);
				attempt_list_view.setVisibility(ListView.GONE);
				class_spinner.setVisibility(Spinner.VISIBLE);
				chapter_spinner.setVisibility(Spinner.VISIBLE);

				// With two chapters, list becomes {"Select the Chapter", chapter0, chapter1}; a
				// user selection at position p then reads chapter_spinner_list index p - 1.
				String list[] = new String[chapter_spinner_list.size() + 1];
				list[0] = "Select the Chapter";
				int index = 0;
				for (int i = 1; i < list.length; i++) {
					list[i] = chapter_spinner_list.get(index)
							.get("exam_chapter_name").toString().trim();
					index++;
				}
				chapter_spinner_adapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_spinner_dropdown_item, list);
				chapter_spinner.setAdapter(chapter_spinner_adapter);

			} else
				emptyState.setVisibility(LinearLayout.VISIBLE);

		}

	}

	/**
	 * Loads the attempt history for one registration, course and chapter, then shows each attempt
	 * in the list via a new chap_adapter; unlike the other two tasks it never changes
	 * load_started.
	 */
	class load_attempt extends AsyncTask<String, Void, String> {

		ProgressDialog progress;
		String ret = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading reports...");
			progress.show();

			attempt_list_view.setVisibility(ListView.GONE);
			class_spinner.setVisibility(Spinner.VISIBLE);
			chapter_spinner.setVisibility(Spinner.VISIBLE);

			// Clearing before the fetch means a failed load leaves the list empty, not showing a
			// previous chapter's attempts.
			attempt_list.clear();

		}

		@SuppressWarnings("deprecation")
		protected String doInBackground(String... strVal) {

			if (ConfigApp.isInternetAvailable(getActivity())) {

				jParser = new JSONParser();

				// The path joins reg_id, course_id and exam_chapter_id as three segments after
				// get_chapter_exam_history.
				arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL
						+ "index.php/capp/get_chapter_exam_history/" + strVal[0]
						+ "/" + strVal[1] + "/" + strVal[2]);

				Log.e("ANAL - Attempt", ">>" + ConfigApp.BASEURL
						+ "index.php/capp/get_chapter_exam_history/" + strVal[0]
						+ "/" + strVal[1] + "/" + strVal[2]);
			}

			try {

				// Every row must contain all fourteen keys read below; the first missing key
				// raises a JSONException that ends parsing at that row.
				if (arr.length() > 0) {

					try {

						for (int i = 0; i < arr.length(); i++) {

							values = arr.getJSONObject(i);

							HashMap<String, String> map = new HashMap<String, String>();

							map.put("course_id", values.getString("COURSE_ID")
									.toString());

							map.put("exam_chapter_name",
									values.getString("EXAM_CHAPTER_NAME")
											.toString());

							map.put("exam_result_id",
									values.getString("EXAM_RESULT_ID")
											.toString());

							map.put("exam_chapter_id",
									values.getString("EXAM_CHAPTER_ID")
											.toString());

							map.put("reg_id", values.getString("REG_ID")
									.toString());

							map.put("exam_date", values.getString("EXAM_DATE")
									.toString());

							map.put("total_questions",
									values.getString("TOTAL_QUESTIONS")
											.toString());

							map.put("correct_answers",
									values.getString("CORRECT_ANSWERS")
											.toString());

							map.put("incorrect_answers",
									values.getString("INCORRECT_ANSWERS")
											.toString());

							map.put("unanswered", values.getString("UNANSWERED")
									.toString());

							map.put("percentage", values.getString("PERCENTAGE")
									.toString());

							map.put("average_score",
									values.getString("AVERAGE_SCORE")
											.toString());

							map.put("user_score", values.getString("USER_SCORE")
									.toString());

							map.put("top_score", values.getString("TOP_SCORE")
									.toString());

							map.put("exam_time", values.getString("EXAM_TIME")
									.toString());

							map.put("user_exam_time",
									values.getString("USER_EXAM_TIME")
											.toString());

							attempt_list.add(map);
						}

					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(getActivity(), null)
												.getDescription(Thread
														.currentThread().getName(), e))
								.setFatal(false).build());

						Log.e("Error Message", e.getMessage());
					}

				} else {
					ret = "Something wrong";
				}

			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getActivity(), null)
										.getDescription(Thread
												.currentThread().getName(), e))
						.setFatal(false).build());

				ret = "Something wrong";
			}

			return ret;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			}

			progress.dismiss();

			if (result.equalsIgnoreCase("")) {

				emptyState.setVisibility(LinearLayout.GONE);
				class_spinner.setVisibility(Spinner.VISIBLE);
				chapter_spinner.setVisibility(Spinner.VISIBLE);
				attempt_list_view.setVisibility(ListView.VISIBLE);
				// A new adapter is made on each success, holding the same attempt_list reference.
				attempt_list_adapter = new chap_adapter(getActivity(),
						attempt_list);
				attempt_list_view.setAdapter(attempt_list_adapter);

			} else {
				emptyState.setVisibility(LinearLayout.VISIBLE);
			}

		}

	}

	/**
	 * Binds each attempt map to an item_chapter_test row showing chapter name, formatted date,
	 * score over total questions, percentage and time taken; tapping the row opens its report.
	 */
	public class chap_adapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> class_list;
		Context con;
		LayoutInflater inflater;

		RelativeLayout bm;

		ImageButton delete;

		TextView marks, chapter, date, percent, time;

		int time_min, time_sec;

		@SuppressWarnings("deprecation")
		public chap_adapter(Context context,
							ArrayList<HashMap<String, String>> class1) {

			class_list = class1;
			con = context;

			inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		public int getCount() {
			// The count follows the shared list, so it matches whatever load_attempt last filled.
			return class_list.size();
		}


		/**
		 * Callers get no row data from here; both click handlers read the maps straight from their
		 * lists by position.
		 */
		public Object getItem(int position) {
			return null;
		}


		public long getItemId(int position) {
			return 0;
		}


		/**
		 * Recycled rows are reused, but their child views are looked up again on every call and
		 * left in shared fields, so those fields point to the last row bound.
		 */
		public View getView(final int pos, View convertView, ViewGroup arg2) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.item_chapter_test,
						arg2, false);

			bm = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout);
			chapter = (TextView) convertView.findViewById(R.id.ex_chap_name);
			date = (TextView) convertView.findViewById(R.id.ex_date);
			marks = (TextView) convertView.findViewById(R.id.ex_marks);
			time = (TextView) convertView.findViewById(R.id.ex_time);
			percent = (TextView) convertView.findViewById(R.id.ex_percent);

			chapter.setText(class_list.get(pos).get("exam_chapter_name"));

			date.setText(ConfigApp.convertDate(class_list.get(pos).get(
					"exam_date")));

			// For a user_score of 7 and total_questions of 10 the row shows "7/10".
			marks.setText(class_list.get(pos).get("user_score") + "/"
					+ class_list.get(pos).get("total_questions"));

			percent.setText(class_list.get(pos).get("percentage") + "%");

			// user_exam_time is in seconds
			time_min = (Integer.parseInt(class_list.get(pos).get("user_exam_time").toString())) / 60;
			time_sec = (Integer.parseInt(class_list.get(pos).get("user_exam_time").toString())) % 60;

			// 125 seconds shows "2m 5s"; 45 seconds gives time_min 0 and shows only "45s".
			if (time_min != 0)
				time.setText(time_min + "m " + time_sec + "s");
			else
				time.setText(time_sec + "s");

			// pos is final so each row's listener keeps its own position, e.g. the third row
			// always opens the map at index 2.
			bm.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID, ""+ class_list.get(pos).get("course_id"));
					ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_CHAPTER_ID, ""+ class_list.get(pos).get("exam_chapter_id"));
					ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID, ""+ class_list.get(pos).get("exam_result_id"));
					ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_UPDATE, "true");
					ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_MIN, "");
					ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_SEC, "");
					ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_TIME, "");
					ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_TIME, "");
					ConfigApp.putkey(getActivity(), ConfigApp.BEST_TIME, "");
					ConfigApp.putkey(getActivity(), ConfigApp.YOUR_SCORE, "");
					ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_SCORE, "");
					ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_SCORE, "");
					ConfigApp.putkey(getActivity(), ConfigApp.BEST_SCORE, "");
					ConfigApp.putkey(getActivity(), ConfigApp.CORRECT_ANSWER, "");
					ConfigApp.putkey(getActivity(), ConfigApp.INCORRECT_ANSWER, "");
					ConfigApp.putkey(getActivity(), ConfigApp.UNANSWERED, "");
					ConfigApp.putkey(getActivity(), ConfigApp.R_CORRECT_ANSWER, "");
					ConfigApp.putkey(getActivity(), ConfigApp.R_INCORRECT_ANSWER, "");
					ConfigApp.putkey(getActivity(), ConfigApp.R_UNANSWER, "");
					ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_QUESTIONS, "");
					ConfigApp.putkey(getActivity(), ConfigApp.ATTENDED_QUESTIONS, "");
					ConfigApp.putkey(getActivity(), ConfigApp.NO_OF_CORRECT_ANSWERS, "");
					ConfigApp.putkey(getActivity(), ConfigApp.PASS_PERCENTAGE, "");
					ConfigApp.putkey(getActivity(), ConfigApp.REPORTS, "");
					// Unlike the list item listener, this path also stores the chapter name for
					// the report screen.
					ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_NAME, class_list.get(pos).get("exam_chapter_name"));
					ConfigApp.putkey(getActivity(), ConfigApp.TEST_ANALYSIS_PAGE, "");
					ConfigApp.putkey(getActivity(), ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE, "");
					ConfigApp.putkey(getActivity(), ConfigApp.TEST_ANALYSIS_ANSWER_PAGE, "");

					Intent intent = new Intent(getActivity(),Chapter_report_Intent.class);
					// The extra tells the report screen that a chapter attempt, not another report
					// type, is being opened.
					intent.putExtra("pageType","CHAPTER");
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

}
