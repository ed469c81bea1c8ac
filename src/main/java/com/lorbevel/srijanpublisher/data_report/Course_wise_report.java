/*
 * Shows a student's course report as a drill-down: topics, then the categories under a topic, then
 * the courses under a category, and finally the chosen course's lesson list with completion
 * figures. Each level is fetched by its own AsyncTask inner class from a server endpoint keyed by
 * the stored registration id. The response is parsed into lists of string maps and shown in a
 * spinner whose first entry is a prompt. A spinner selection starts the next level's task only
 * after that spinner has been touched. Each task hands onPostExecute a string: empty for success,
 * "No" for an empty response, "Something wrong" for a failure. The tasks share the fragment's JSON
 * fields and lists, so the selection-driven tasks clear the lists they fill before loading.
 */
package com.lorbevel.srijanpublisher.data_report;

import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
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

/**
 * Spinner entry 0 is always a prompt, so a spinner position minus one is the index into the
 * matching list of maps.
 */
public class Course_wise_report extends Fragment {

	private TextView list_title;
	View view;
	Spinner skills_spinner, category_spinner, course_spinner;
	/**
	 * skills_list, category_list and course_list line up with their spinners after the prompt
	 * entry. lesson_plan_title_list, lesson_plan_list and completion_list hold the report for the
	 * selected course and are cleared at the start of each report load.
	 */
	ArrayList<HashMap<String, String>> skills_list, category_list,
			course_list, lesson_plan_title_list, lesson_plan_list,
			completion_list;
	ListView course_listview;
	course_wise_report_custom_adapter adapter;
	TextView completion_status, lessons_done;
	LinearLayout emptyState;
	Tracker t;
	JSONParser jParser;
	/**
	 * These JSON fields are scratch space shared by every task, so their contents are whatever the
	 * last task wrote into them.
	 */
	JSONArray arr, jarr;
	JSONObject values, jobj, jsonProductObject;
	/**
	 * Each flag starts false and is set true on the first touch of its spinner. No shown code sets
	 * it back to false, so after one touch every later selection of a real entry loads data.
	 */
	boolean load_skills = false, load_category = false, load_courses = false;
	/**
	 * The task references are kept so that onStop can cancel the loaders and close their dialogs.
	 */
	Load_skills lskills;
	Load_chapters lchapters;
	Load_courses lcourses;
	Load_courses_list lclist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// just this fragment's, each time the fragment is created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
	}

	/**
	 * Finds the views, creates the empty lists and wires each spinner's selection and touch
	 * listeners, then starts the first load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		view = inflater
				.inflate(R.layout.course_wise_report_layout, container, false);

		GoogleAnalytics.getInstance(getActivity()).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);
		// Obtain the shared Tracker instance.
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity()
				.getApplication();
		// Every task uses t to send non-fatal exception hits, so it must be set before the first
		// task starts below.
		t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

		t.setScreenName("Course_wise_report");
		skills_spinner = (Spinner) view.findViewById(R.id.skills_spinner);
		category_spinner = (Spinner) view.findViewById(R.id.category_spinner);
		course_spinner = (Spinner) view.findViewById(R.id.course_spinner);
		course_listview = (ListView) view.findViewById(R.id.course_wise_list);
		completion_status = (TextView) view
				.findViewById(R.id.completion_percentage);
		lessons_done = (TextView) view.findViewById(R.id.lessons_done);
		emptyState = (LinearLayout) view.findViewById(R.id.empty_state);
		list_title = (TextView) view.findViewById(R.id.list_title);

		course_list = new ArrayList<HashMap<String, String>>();
		skills_list = new ArrayList<HashMap<String, String>>();
		category_list = new ArrayList<HashMap<String, String>>();
		lesson_plan_title_list = new ArrayList<HashMap<String, String>>();
		lesson_plan_list = new ArrayList<HashMap<String, String>>();
		completion_list = new ArrayList<HashMap<String, String>>();

		skills_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						if (load_skills) {
							// Setting a new adapter also reports a selection of position 0. This
							// text check keeps the prompt entry from starting a load.
							if (!skills_spinner.getSelectedItem().toString()
									.equalsIgnoreCase("Select the Topic")) {
								lchapters = new Load_chapters();
								// Example: picking the third entry (pos 2) sends the mc_id stored
								// at skills_list index 1.
								lchapters.execute(skills_list.get(pos - 1).get(
										"mc_id"));
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// Selections only trigger loading after the user has touched the spinner
		skills_spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				load_skills = true;
				return false;
			}
		});

		category_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						if (load_category) {
							if (!category_spinner.getSelectedItem().toString()
									.equalsIgnoreCase("Select the Category")) {
								lcourses = new Load_courses();
								// pos 1 is the first real category and maps to category_list index
								// 0, whose category_id goes to Load_courses.
								lcourses.execute(category_list.get(pos - 1).get(
										"category_id"));
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		category_spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				load_category = true;
				return false;
			}
		});

		course_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				if (load_courses) {
					if (!course_spinner.getSelectedItem().toString()
							.equalsIgnoreCase("Select the Course")) {
						// The course id is found by position and name. When none matches the
						// report is requested for id 0.
						int cid = 0;
						for (int i = 0; i < course_list.size(); i++) {
							// Example: for pos 2 only i = 1 is checked, and that row's course_name
							// must equal the trimmed spinner text for its course_id to be used.
							if (i == pos - 1 && course_list.get(i).get("course_name")
									.equalsIgnoreCase(
											course_spinner.getSelectedItem()
													.toString().trim())) {
								cid = Integer.parseInt(course_list.get(i).get(
										"course_id"));
							}
						}
						lclist = new Load_courses_list();
						lclist.execute(cid);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		course_spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				load_courses = true;
				return false;
			}
		});

		// Only the topic list is loaded here; every later load is started by a spinner selection.
		lskills = new Load_skills();
		lskills.execute();
		return view;
	}

	/**
	 * Fetches the topics the student has studied into skills_list and fills the topic spinner from
	 * it.
	 */
	class Load_skills extends AsyncTask<String, Void, String> {
		ProgressDialog progress;
		String ret = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading Reports...");
			progress.show();
			// Hides the report widgets while a level loads, so an old report is not left on screen
			// beside new choices.
			course_listview.setVisibility(View.GONE);
			completion_status.setVisibility(View.GONE);
			lessons_done.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Without a connection no request is made and arr keeps its earlier value. A null
				// arr makes the length call below throw into the outer catch, which returns
				// "Something wrong".
				if (ConfigApp.isInternetAvailable(getActivity())) {
					jParser = new JSONParser();
					arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL
							+ "index.php/capp/studied_main_category/"
							+ ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
				}

				// Rows are parsed in order. A missing key stops the remaining rows and sets
				// "Something wrong", although rows already added stay in skills_list.
				if (arr.length() > 0) {
					try {
						HashMap<String, String> map;
						for (int i = 0; i < arr.length(); i++) {
							values = arr.getJSONObject(i);
							map = new HashMap<String, String>();
							map.put("mc_id",
									values.getString("MAIN_CATEGORY_ID")
											.toString().trim());
							map.put("mc_name",
									values.getString("MAIN_CATEGORY_NAME")
											.toString().trim());
							skills_list.add(map);
						}
					} catch (JSONException e) {
						Log.e("Error Message", e.getMessage());
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(
												getActivity(), null)
												.getDescription(Thread
														.currentThread()
														.getName(), e))
								.setFatal(false).build());
						ret = "Something wrong";
					}
				} else {
					// "No" marks an empty topic list. onPostExecute shows nothing for it here,
					// unlike the other loaders, which toast.
					ret = "No";
				}
			} catch (Exception e) {
				ret = "Something wrong";
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getActivity(), null)
										.getDescription(Thread.currentThread()
												.getName(), e)).setFatal(false)
						.build());
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			// The fragment may have been detached while the request ran. Without an activity the
			// adapters and toasts below cannot be built, so the task stops.
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			}
			progress.dismiss();
			// All three spinners are reset to prompt-only adapters whatever the result, so choices
			// from an earlier load disappear.
			skills_spinner.setVisibility(View.VISIBLE);
			category_spinner.setVisibility(View.VISIBLE);
			course_spinner.setVisibility(View.VISIBLE);
			skills_spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_dropdown_item,
					new String[] { "Select the Topic" }));
			category_spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_dropdown_item,
					new String[] { "Select the Category" }));
			course_spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_dropdown_item,
					new String[] { "Select the Course" }));

			if (result.equalsIgnoreCase("")) {
				int k = 0;
				// Example: three topics give a four-entry array, with "Select the Topic" at 0 and
				// skills_list rows 0 to 2 at positions 1 to 3 through k.
				String spinnerArray[] = new String[skills_list.size() + 1];
				spinnerArray[0] = "Select the Topic";
				for (int i = 1; i < spinnerArray.length; i++) {
					spinnerArray[i] = skills_list.get(k).get("mc_name");
					k++;
				}
				skills_spinner.setAdapter(new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_spinner_dropdown_item,
						spinnerArray));
			} else if (result.equalsIgnoreCase("No")) {
			} else if(result.equalsIgnoreCase("Something wrong")){
				// A failure is shown with the same "No Records Found" text used for missing data.
				Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Loads the categories under the chosen topic (params[0] is its mc_id) into category_list and
	 * the category spinner.
	 */
	class Load_chapters extends AsyncTask<String, Void, String> {
		ProgressDialog progress;
		String ret = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading Reports...");
			progress.show();
			course_listview.setVisibility(View.GONE);
			completion_status.setVisibility(View.GONE);
			lessons_done.setVisibility(View.GONE);
			// Clearing before the fetch keeps category_list in step with the spinner rebuilt from
			// it. Otherwise pos - 1 would index rows left over from an earlier topic.
			category_list.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			if (ConfigApp.isInternetAvailable(getActivity())) {
				jParser = new JSONParser();
				String url =	ConfigApp.BASEURL
						+ "index.php/capp/studied_category/"
						+ ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)
						+ "/" + params[0];
				
				// The request URL is written to the log at error level under the tag CAT.
				Log.e("CAT", url);
				arr = jParser.getJSONArrayFromUrl(url);
			}

			try {
				if (arr.length() > 0) {
					try {
						HashMap<String, String> map;
						for (int i = 0; i < arr.length(); i++) {
							values = arr.getJSONObject(i);
							map = new HashMap<String, String>();
							map.put("category_id",
									values.getString("CATEGORY_ID").toString()
											.trim());
							map.put("category_name",
									values.getString("CATEGORY_NAME")
											.toString().trim());
							category_list.add(map);
						}
					} catch (JSONException e) {
						Log.e("Error Message", e.getMessage());
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(
												getActivity(), null)
												.getDescription(Thread
														.currentThread()
														.getName(), e))
								.setFatal(false).build());
						ret = "Something wrong";
					}
				} else {
					ret = "No";
				}
			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getActivity(), null)
										.getDescription(Thread.currentThread()
												.getName(), e)).setFatal(false)
						.build());
				ret = "Something wrong";
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			}
			progress.dismiss();
			// The category spinner is reset before the result is checked, so a failed load leaves
			// only the prompt.
			category_spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_dropdown_item,
					new String[] { "Select the Category" }));
			if (result.equalsIgnoreCase("")) {
				int k = 0;
				String spinnerArray[] = new String[category_list.size() + 1];
				spinnerArray[0] = "Select the Category";
				for (int i = 1; i < spinnerArray.length; i++) {
					spinnerArray[i] = category_list.get(k).get("category_name");
					k++;
				}
				category_spinner.setAdapter(new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_spinner_dropdown_item,
						spinnerArray));
				// On success the course spinner is also emptied, because courses of the previously
				// chosen category no longer apply.
				course_spinner.setAdapter(new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_spinner_dropdown_item,
						new String[] { "Select the Course" }));
			} else if (result.equalsIgnoreCase("No")) {
				Toast.makeText(getActivity(), "No results found",
						Toast.LENGTH_SHORT).show();
			} else if(result.equalsIgnoreCase("Something wrong")){
				Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Loads the courses under the chosen category (params[0] is its category_id) into course_list
	 * and the course spinner, with the same result codes as the other loaders.
	 */
	class Load_courses extends AsyncTask<String, Void, String> {
		ProgressDialog progress;
		String ret = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading Reports...");
			progress.show();
			course_listview.setVisibility(View.GONE);
			completion_status.setVisibility(View.GONE);
			lessons_done.setVisibility(View.GONE);
			// Cleared for the same reason as category_list: positions in the rebuilt course
			// spinner must match this list.
			course_list.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			if (ConfigApp.isInternetAvailable(getActivity())) {
				jParser = new JSONParser();
				arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL
						+ "index.php/capp/studied_courses/"
						+ ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)
						+ "/" + params[0]);
				// The same URL is rebuilt and printed to standard output after the request.
				System.out.println("Get category wise report : "+ConfigApp.BASEURL
						+ "index.php/capp/studied_courses/"
						+ ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)
						+ "/" + params[0]);
			}

			try {
				if (arr.length() > 0) {
					try {
						HashMap<String, String> map;
						for (int i = 0; i < arr.length(); i++) {
							values = arr.getJSONObject(i);
							map = new HashMap<String, String>();
							map.put("course_id", values.getString("COURSE_ID")
									.toString().trim());
							map.put("course_name",
									values.getString("COURSE_NAME").toString()
											.trim());
							course_list.add(map);
						}
					} catch (JSONException e) {
						Log.e("Error Message", e.getMessage());
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(
												getActivity(), null)
												.getDescription(Thread
														.currentThread()
														.getName(), e))
								.setFatal(false).build());
						ret = "Something wrong";
					}
				} else {
					ret = "No";
				}
			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getActivity(), null)
										.getDescription(Thread.currentThread()
												.getName(), e)).setFatal(false)
						.build());
				ret = "Something wrong";
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			}
			progress.dismiss();
			course_spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_dropdown_item,
					new String[] { "Select the Course" }));
			if (result.equalsIgnoreCase("")) {
				int k = 0;
				String spinnerArray[] = new String[course_list.size() + 1];
				spinnerArray[0] = "Select the Course";
				for (int i = 1; i < spinnerArray.length; i++) {
					spinnerArray[i] = course_list.get(k).get("course_name");
					k++;
				}
				course_spinner.setAdapter(new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_spinner_dropdown_item,
						spinnerArray));
			} else if (result.equalsIgnoreCase("No")) {
				Toast.makeText(getActivity(), "No results found",
						Toast.LENGTH_SHORT).show();
			} else if(result.equalsIgnoreCase("Something wrong")){
				Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Loads one course's report in two requests. The first returns lesson titles and their lesson
	 * plans grouped by lesson id; the second returns completion figures. ret stays empty only if
	 * every stage parses and returns data.
	 */
	class Load_courses_list extends AsyncTask<Integer, Void, String> {
		ProgressDialog progress;
		String ret = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading Reports...");
			progress.show();
			course_listview.setVisibility(View.GONE);
			completion_status.setVisibility(View.GONE);
			lessons_done.setVisibility(View.GONE);
			// All three report lists are cleared so that the adapter built on success holds only
			// this course's rows.
			lesson_plan_list.clear();
			lesson_plan_title_list.clear();
			completion_list.clear();
		}

		@Override
		protected String doInBackground(Integer... params) {
			if (ConfigApp.isInternetAvailable(getActivity())) {
				jParser = new JSONParser();
				String url = ConfigApp.BASEURL
						+ "index.php/capp/get_course_studied_report/"
						+ ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)
						+ "/" + params[0];
				// values holds the whole report object here. It is reused below for completion
				// rows, so all lesson parsing must finish before that reassignment.
				values = jParser.getJSONObjectFromUrl(url);
				Log.e("Course Wise ", ">> " + url);
			}
			try {
				if (values.length() > 0) {
					try {
						// A missing lessonplans_title key or row field throws JSONException and
						// gives "Something wrong". An empty title array gives "No" and skips the
						// grouped plans.
						arr = values.getJSONArray("lessonplans_title");
						if (arr.length() > 0) {
							HashMap<String, String> map;
							for (int i = 0; i < arr.length(); i++) {
								jsonProductObject = arr.getJSONObject(i);
								map = new HashMap<String, String>();
								map.put("lessonid",
										jsonProductObject
												.getString("lessonid")
												.toString().trim());
								map.put("lcomplete",
										jsonProductObject
												.getString("lcomplete")
												.toString().trim());
								map.put("chaptername",
										jsonProductObject
												.getString("chaptername")
												.toString().trim());
								map.put("lessonname", jsonProductObject
										.getString("lessonname").toString()
										.trim());
								map.put("studydate", jsonProductObject
										.getString("studydate").toString()
										.trim());
								lesson_plan_title_list.add(map);
							}
						} else {
							ret = "No";
						}
					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(
												getActivity(), null)
												.getDescription(Thread
														.currentThread()
														.getName(), e))
								.setFatal(false).build());
						Log.e("Error Message", e.getMessage());
						ret = "Something wrong";
					}
					// The grouped plans are still parsed after a title parse error, but ret
					// already holds "Something wrong" and keeps it.
					if (!ret.equalsIgnoreCase("No")) {
						try {
							// Lesson plans are grouped by the lesson id of each title
							jsonProductObject = values
									.getJSONObject("lessonplans");
							for (int i = 0; i < lesson_plan_title_list.size(); i++) {
								// lessonplans is an object keyed by lesson id, so a title whose
								// lessonid is "12" reads the array under key "12". A missing key
								// throws and ends the loop. An empty array sets "No", but the
								// remaining titles are still read into the one flat list.
								jarr = jsonProductObject
										.getJSONArray(lesson_plan_title_list
												.get(i).get("lessonid")
												.toString().trim());
								if (jarr.length() > 0) {
									HashMap<String, String> map;
									for (int j = 0; j < jarr.length(); j++) {
										jobj = jarr.getJSONObject(j);
										map = new HashMap<String, String>();
										map.put("lessonid",
												jobj.getString("lessonid")
														.toString().trim());
										map.put("chaptername",
												jobj.getString("chaptername")
														.toString().trim());
										map.put("lessonname",
												jobj.getString("lessonname")
														.toString().trim());
										map.put("studydate", jobj
												.getString("studydate")
												.toString().trim());
										lesson_plan_list.add(map);
									}
								} else {
									ret = "No";
								}
							}
						} catch (JSONException e) {
							t.send(new HitBuilders.ExceptionBuilder()
									.setDescription(
											new StandardExceptionParser(
													getActivity(), null)
													.getDescription(Thread
															.currentThread()
															.getName(), e))
									.setFatal(false).build());
							Log.e("Error Message", e.getMessage());
							ret = "Something wrong";
						}
					}
				} else {
					ret = "No";
				}
				// The completion request runs whatever ret holds by now. Later stages can only
				// replace ret with another failure code and never reset it to empty.
				if (ConfigApp.isInternetAvailable(getActivity())) {
					jParser = new JSONParser();
					String url = ConfigApp.BASEURL
							+ "index.php/capp/get_completion_percentage/"
							+ ConfigApp.getKey(getActivity(),
									ConfigApp.REG_ID) + "/" + params[0];
					arr = jParser
							.getJSONArrayFromUrl_Using_brackets(url);
					Log.e("Completion URL", url);
				}

				try {
					// An empty completion array sets "No". So an empty result guarantees that
					// completion_list got at least one row, which onPostExecute reads at index 0.
					if (arr.length() > 0) {
						try {
							HashMap<String, String> map;
							for (int i = 0; i < arr.length(); i++) {
								values = arr.getJSONObject(i);
								map = new HashMap<String, String>();
								map.put("lessonplantotal", values
										.getString("lessonplantotal")
										.toString().trim());
								// A literal "null" from the server is stored as "0", so the
								// lessons line reads, for example, "0/10" instead of "null/10".
								if (values.getString("lessonplan_user")
										.toString().trim()
										.equalsIgnoreCase("null")
										|| values.getString("lessonplan_user")
												.toString().trim()
												.equalsIgnoreCase(null)) {
									map.put("lessonplan_user", "0");
								} else {
									map.put(
											"lessonplan_user",
											values.getString("lessonplan_user")
													.toString().trim());
								}
								map.put("percentage",
										values.getString("percentage")
												.toString().trim());
								completion_list.add(map);
							}
						} catch (JSONException e) {
							t.send(new HitBuilders.ExceptionBuilder()
									.setDescription(
											new StandardExceptionParser(
													getActivity(), null)
													.getDescription(Thread
															.currentThread()
															.getName(), e))
									.setFatal(false).build());
							Log.e("Error Message", e.getMessage());
							ret = "Something wrong";
						}
					} else {
						ret = "No";
					}
				} catch (Exception e) {
					t.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getActivity(),
											null).getDescription(
											Thread.currentThread().getName(),
											e)).setFatal(false).build());
					ret = "Something wrong";
				}
			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getActivity(), null)
										.getDescription(Thread.currentThread()
												.getName(), e)).setFatal(false)
						.build());
				ret = "Something wrong";
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the activity check, so it is dismissed even when the
			// fragment is no longer attached.
			progress.dismiss();
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			}
			// An empty result means both requests parsed with data. Only the first completion row
			// is shown, for example "Course Completion : 40 %" and "Lessons Completion : 4/10".
			if (result.equalsIgnoreCase("")) {
				emptyState.setVisibility(View.GONE);
				completion_status.setText("Course Completion : " +  completion_list.get(0).get("percentage")
				+ " %");
				lessons_done.setText("Lessons Completion : "
						+ completion_list.get(0).get("lessonplan_user") + "/"
						+ completion_list.get(0).get("lessonplantotal"));
				lessons_done.setVisibility(View.VISIBLE);
				completion_status.setVisibility(View.VISIBLE);
				// The adapter receives the titles together with the flat list of all lesson plans
				// parsed above.
				adapter = new course_wise_report_custom_adapter(getActivity(),
						lesson_plan_title_list, lesson_plan_list);
				course_listview.setAdapter(adapter);
				course_listview.setVisibility(View.VISIBLE);
				list_title.setVisibility(View.VISIBLE);
			} else if (result.equalsIgnoreCase("No")) {
				// Any empty stage shows the empty-state layout instead of a toast. The report
				// widgets stay hidden from onPreExecute.
				emptyState.setVisibility(View.VISIBLE);
			}else if (result.equalsIgnoreCase("Something wrong")) {
				Toast.makeText(getActivity(), "No Records Found",Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Cancels the topic, category and course loaders that have been started and closes their
	 * dialogs. A cancelled AsyncTask skips onPostExecute, which would otherwise dismiss the
	 * dialog, so it would stay open without this call.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (lskills != null) {
			lskills.cancel(true);
			lskills.progress.dismiss();
		}
		if (lchapters != null) {
			lchapters.cancel(true);
			lchapters.progress.dismiss();
		}
		if (lcourses != null) {
			lcourses.cancel(true);
			lcourses.progress.dismiss();
		}

		// Paired with reportActivityStart in onStart, so Analytics records when this screen starts
		// and stops.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Report the start of this screen to Analytics.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart( 
		getActivity());
	}
}
