/*
 * Builds a course report from four dependent spinners: child, skill, category and course. Each
 * spinner is filled by an AsyncTask that fetches JSON from the sibs_id endpoint, adding one path
 * segment per level, and a fifth task then loads the lesson plan report and completion figures for
 * the chosen course. Choosing an item in one spinner starts the task for the next level, and each
 * task's onPostExecute resets the spinners below it to one-entry placeholders. Fetched rows are
 * kept in per-level lists of string maps whose order matches the spinner entries shifted by one,
 * because every spinner starts with a prompt entry. Tasks report back through a string: empty
 * means success, "No" means an empty result, and any other text is shown as a toast.
 */
package com.lorbevel.srijanpublisher.child_manager;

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
import com.lorbevel.srijanpublisher.data_report.course_wise_report_custom_adapter;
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

public class ChildManagerCouseWiseReport extends Fragment {

	/**
	 * Shared working state for every task below: each task overwrites jParser, arr and values, and
	 * the course report task also reuses values for its completion rows.
	 */
	JSONParser jParser;
	JSONArray arr, jarr;
	JSONObject jobj, jsonProductObject, values;
	/**
	 * Each flag is set by its spinner's touch listener, and until it is set that spinner's
	 * selection callback does nothing. A selection the user did not make, such as the one a
	 * spinner reports after receiving a new adapter, therefore starts no request.
	 */
	boolean load_child = false, load_skills = false, load_category = false,
			load_courses = false;

	/**
	 * Latest instance of each loader, kept so onStop and onDestroy can cancel it or dismiss its
	 * dialog. Each is assigned just before execute, and onPreExecute runs inside execute, so the
	 * progress dialog exists by the time those callbacks read it.
	 */
	Load_child lchild;
	Load_skills lskills;
	Load_chapters lchapters;
	Load_courses lcourses;
	Load_courses_list lclist;
	View view;

	TextView lessons_done, completion_status;
	Spinner child_spinner, skills_spinner, category_spinner, course_spinner;
	ListView course_listview;
	LinearLayout emptyState;

	/**
	 * Parsed server rows, one map per row. The first four lists back the spinners, where spinner
	 * position pos matches list index pos - 1 because position 0 holds the prompt.
	 */
	ArrayList<HashMap<String, String>> child_list, skills_list, category_list,
			course_list, lesson_plan_title_list, lesson_plan_list,
			completion_list;

	course_wise_report_custom_adapter adapter;
	private TextView list_title;
	Tracker t;
	
	/**
	 * Ids resolved from spinner text and carried down the chain. childid_val is set when a skill
	 * is chosen, skillid_val when a category is chosen, and categoryid_val when a course is
	 * chosen; 0 means no name matched.
	 */
	private int childid_val = 0, skillid_val = 0, categoryid_val = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler for uncaught exceptions on every thread, not
		// just this fragment, and does so each time the fragment is created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.childmanager_course_wise_reportlayout,
				container, false);

		// The verbose logging and the screen name apply to every hit later sent through tracker t,
		// including the non-fatal exception hits that the tasks send.
		GoogleAnalytics.getInstance(getActivity()).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);

		// Get tracker.
		t = ((GoogleAnalyticsApp) getActivity().getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("ChildManager_Course_wise_report");

		child_spinner = (Spinner) view.findViewById(R.id.child_spinner);
		skills_spinner = (Spinner) view.findViewById(R.id.skills_spinner);
		category_spinner = (Spinner) view.findViewById(R.id.category_spinner);
		course_spinner = (Spinner) view.findViewById(R.id.course_spinner);
		course_listview = (ListView) view.findViewById(R.id.course_wise_list);
		completion_status = (TextView) view
				.findViewById(R.id.completion_percentage);
		lessons_done = (TextView) view.findViewById(R.id.lessons_done);
		emptyState = (LinearLayout) view.findViewById(R.id.empty_state);
		list_title = (TextView) view.findViewById(R.id.list_title);

		// The lists must exist before the first task runs, because each task's onPreExecute clears
		// its list.
		child_list = new ArrayList<HashMap<String, String>>();
		skills_list = new ArrayList<HashMap<String, String>>();
		category_list = new ArrayList<HashMap<String, String>>();
		course_list = new ArrayList<HashMap<String, String>>();
		lesson_plan_title_list = new ArrayList<HashMap<String, String>>();;
		lesson_plan_list = new ArrayList<HashMap<String, String>>();
		completion_list = new ArrayList<HashMap<String, String>>();

		child_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// pos > 0 skips the prompt entry, and the child id is read at pos - 1. For
						// example, picking the second name (pos 2) sends child_list.get(1)'s
						// childid to Load_skills.
						if (load_child && pos > 0) {
							if (!child_spinner.getSelectedItem().toString()
									.equalsIgnoreCase("Select the Child")) {
								lskills = new Load_skills();
								lskills.execute(new String[] { child_list
										.get(pos - 1).get("childid") });
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Returning false leaves the touch to the spinner so it still opens its dropdown. The flag
		// is never reset, so after the first touch any later selection with pos > 0 acts.
		child_spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				load_child = true;
				return false;
			}
		});

		skills_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						if (load_skills && pos > 0) {
							if (!skills_spinner.getSelectedItem().toString()
									.equalsIgnoreCase("Select the Skill")) {
								
								// The child id is re-derived from the child spinner's current text
								// rather than its position. If two children share a name the last
								// match wins; if nothing matches the id stays 0 and is still sent.
								childid_val = 0;
								for (int i = 0; i < child_list.size(); i++) {
									if (child_list.get(i).get("childname")
											.equalsIgnoreCase(
													child_spinner
															.getSelectedItem()
															.toString().trim())) {
										childid_val = Integer
												.parseInt(child_list.get(i)
														.get("childid"));
									}
								}
								
								// Load_chapters is given the child id and the mc_id at pos - 1,
								// and it fills category_list for that pair.
								lchapters = new Load_chapters();
								lchapters.execute(new String[] {
										String.valueOf(childid_val),
										skills_list.get(pos - 1).get("mc_id") });
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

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
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						if (load_category && pos > 0) {
							if (!category_spinner.getSelectedItem().toString()
									.equalsIgnoreCase("Select the Category")) {
								
								// Both ids are found by name: skillid_val from the skill spinner's
								// text and categoryid from the category spinner's text. categoryid
								// is local here; categoryid_val is recomputed later by the course
								// listener.
								skillid_val = 0;
								for (int i = 0; i < skills_list.size(); i++) {
									if (skills_list.get(i).get("mc_name")
											.equalsIgnoreCase(
													skills_spinner
															.getSelectedItem()
															.toString().trim())) {
										skillid_val = Integer
												.parseInt(skills_list.get(i)
														.get("mc_id"));
									}
								}
								
								int categoryid = 0;
								for (int i = 0; i < category_list.size(); i++) {
									if (category_list.get(i).get("category_name").equalsIgnoreCase(
											category_spinner.getSelectedItem().toString().trim())) {
										categoryid = Integer.parseInt(category_list.get(i).get("category_id"));
									}
								}
								
								// A skill id of 0 means the skill text matched no row, so the
								// empty state is shown instead of requesting courses.
								if(skillid_val != 0){
									emptyState.setVisibility(View.GONE);
									lcourses = new Load_courses();
									lcourses.execute(new String[] {
											String.valueOf(childid_val),
											String.valueOf(skillid_val),
											String.valueOf(categoryid)
											 });
								}else{
									emptyState.setVisibility(View.VISIBLE);	
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		category_spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				load_category = true;
				return false;
			}
		});

		course_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						if (load_courses && pos > 0) {
							if (!course_spinner.getSelectedItem().toString()
									.equalsIgnoreCase("Select the Course")) {
								
								categoryid_val = 0;
								for (int i = 0; i < category_list.size(); i++) {
									if (category_list.get(i).get("category_name")
											.equalsIgnoreCase(
													category_spinner
															.getSelectedItem()
															.toString().trim())) {
										categoryid_val = Integer
												.parseInt(category_list.get(i)
														.get("category_id"));
									}
								}
								
								// The course row must both sit at index pos - 1 and carry the
								// selected name, so duplicate names resolve by position. For
								// example, with rows (Math, 7) and (Math, 9), choosing pos 2 gives
								// 9. If either check fails, courseid stays 0 and is still sent.
								int courseid = 0;
								for (int i = 0; i < course_list.size(); i++) {
									if (i == pos - 1 && course_list.get(i).get("course_name").equalsIgnoreCase(
											course_spinner.getSelectedItem().toString().trim())) {
										courseid = Integer.parseInt(course_list.get(i).get("course_id"));
									}
								}
								
								// Only the category id gates the report request. childid_val and
								// skillid_val are passed as the earlier listeners left them.
								if(categoryid_val != 0){
									emptyState.setVisibility(View.GONE);
									lclist = new Load_courses_list();
									lclist.execute(new String[] {
											String.valueOf(childid_val),
											String.valueOf(skillid_val),
											String.valueOf(categoryid_val),
											String.valueOf(courseid)
											 });
								}else{
									emptyState.setVisibility(View.VISIBLE);	
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		course_spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				load_courses = true;
				return false;
			}
		});

		// Only the child list loads automatically; every later level waits for a user selection.
		lchild = new Load_child();
		lchild.execute();

		return view;
	}

	/**
	 * Fetches the children for the registered key into child_list. ret stays empty on success,
	 * becomes "No" for an empty array, and becomes "Something wrong" on any exception.
	 */
	class Load_child extends AsyncTask<String, Void, String> {
		ProgressDialog progress;
		String ret = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading Reports...");
			progress.show();
			// Hiding the report views and clearing the list before the request means a failed load
			// shows no rows left from a previous call.
			course_listview.setVisibility(View.GONE);
			completion_status.setVisibility(View.GONE);
			lessons_done.setVisibility(View.GONE);
			child_list.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				// Without a connection no request is made, and arr keeps whatever an earlier task
				// stored. If arr is still null, arr.length() throws and the outer catch reports
				// "Something wrong".
				if (ConfigApp.isInternetAvailable(getActivity())) {

					jParser = new JSONParser();
					arr = jParser
							.getJSONArrayFromUrl(ConfigApp.BASEURL
									+ "index.php/capp/sibs_id/"
									+ ConfigApp.getKey(getActivity(),
											ConfigApp.REG_ID));
				}
				if (arr.length() > 0) {
					try {

						for (int i = 0; i < arr.length(); i++) {
							values = arr.getJSONObject(i);

							HashMap<String, String> hmap = new HashMap<String, String>();

							// getString throws JSONException for a missing key, which stops the
							// loop part way. Rows already added stay in child_list, but ret marks
							// the load as failed, so the spinner is not rebuilt from them.
							hmap.put("childid", values.getString("childid")
									.toString().trim());
							hmap.put("childname", values.getString("childname")
									.toString().trim());

							child_list.add(hmap);
						}
					} catch (JSONException e) {
						Log.e("Error Message", e.getMessage());
						
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(
												getActivity(), null) // Context
												.getDescription(
														Thread.currentThread()
																.getName(), e))
								.setFatal(false).build());
						ret = "Something wrong";
					}
				} else {
					ret = "No";
				}
			} catch (Exception e) {
				ret = "Something wrong";
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getActivity(), null) // Context
										.getDescription(Thread.currentThread()
												.getName(), e))
						.setFatal(false).build());
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			// getActivity() is null once the fragment is detached; returning here avoids building
			// adapters or toasts without a context.
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			} else {
				progress.dismiss();

				// All four spinners are made visible and reset to one-entry placeholders before
				// any result is shown, so the lower levels cannot keep entries from an earlier
				// child.
				child_spinner.setVisibility(View.VISIBLE);
				skills_spinner.setVisibility(View.VISIBLE);
				category_spinner.setVisibility(View.VISIBLE);
				course_spinner.setVisibility(View.VISIBLE);

				child_spinner.setAdapter(new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[] {"select a child"}));				
				skills_spinner.setAdapter(new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[] {"select a skill"}));
				category_spinner.setAdapter(new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[] {"select a category"}));
				course_spinner.setAdapter(new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[] {"select a course"}));
				
				
				if (result.equalsIgnoreCase("")) {

					// The spinner array holds the prompt plus one name per row. For example, two
					// children give {"Select the Child", name0, name1}, so index j in the array is
					// row j - 1.
					String arr[] = new String[child_list.size() + 1];
					arr[0] = "Select the Child";

					for (int i = 0, j = 1; j < arr.length; j++, i++) {
						arr[j] = child_list.get(i).get("childname");
					}

					child_spinner.setAdapter(new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_spinner_dropdown_item, arr));

				} else if (!result.equalsIgnoreCase("No")) {
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Follows the same flow as Load_child, one level down. The child id in params[0] is appended
	 * to the URL, and each row's MAIN_CATEGORY_ID and MAIN_CATEGORY_NAME become mc_id and mc_name
	 * in skills_list.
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
			course_listview.setVisibility(View.GONE);
			completion_status.setVisibility(View.GONE);
			lessons_done.setVisibility(View.GONE);
			skills_list.clear();

		}

		@Override
		protected String doInBackground(String... params) {
			try {

				if (ConfigApp.isInternetAvailable(getActivity())) {

					jParser = new JSONParser();
					arr = jParser
							.getJSONArrayFromUrl(ConfigApp.BASEURL
									+ "index.php/capp/sibs_id/"
									+ ConfigApp.getKey(getActivity(),
											ConfigApp.REG_ID) + "/" + params[0]);

				}
				if (arr.length() > 0) {
					try {

						for (int i = 0; i < arr.length(); i++) {
							values = arr.getJSONObject(i);

							HashMap<String, String> hmap = new HashMap<String, String>();

							hmap.put("mc_id",
									values.getString("MAIN_CATEGORY_ID")
											.toString().trim());
							hmap.put("mc_name",
									values.getString("MAIN_CATEGORY_NAME")
											.toString().trim());

							skills_list.add(hmap);
						}
					} catch (JSONException e) {
						Log.e("Error Message", e.getMessage());
						
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(
												getActivity(), null) // Context
												.getDescription(
														Thread.currentThread()
																.getName(), e))
								.setFatal(false).build());
						ret = "Something wrong";
					}
				} else {
					ret = "No";
				}
			} catch (Exception e) {
				ret = "Something wrong";
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getActivity(), null) // Context
										.getDescription(Thread.currentThread()
												.getName(), e))
						.setFatal(false).build());
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			} else {
				progress.dismiss();
				
				// Resets the skill, category and course spinners and leaves the child spinner as
				// the user set it.
				skills_spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_dropdown_item, new String[] {"select a skill"}));
				category_spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_dropdown_item, new String[] {"select a category"}));
				course_spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_dropdown_item, new String[] {"select a course"}));
				
				if (result.equalsIgnoreCase("")) {

					String arr[] = new String[skills_list.size() + 1];
					arr[0] = "Select the Skill";

					for (int i = 0, j = 1; j < arr.length; j++, i++) {
						arr[j] = skills_list.get(i).get("mc_name");
					}

					skills_spinner.setAdapter(new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_spinner_dropdown_item, arr));

				} else if (!result.equalsIgnoreCase("No")) {
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Loads the categories for a child and a skill. params[0] and params[1] are appended to the
	 * URL in that order, and each row's CATEGORY_ID and CATEGORY_NAME fill category_list.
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
			category_list.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			if (ConfigApp.isInternetAvailable(getActivity())) {

				jParser = new JSONParser();

				String url = ConfigApp.BASEURL
						+ "index.php/capp/sibs_id/"
						+ ConfigApp.getKey(getActivity(),
								ConfigApp.REG_ID) + "/" + params[0] + "/"
						+ params[1];

				Log.e("CAT", url);
				
				arr = jParser.getJSONArrayFromUrl(url);

			}
			try {

				if (arr.length() > 0) {
					try {

						for (int i = 0; i < arr.length(); i++) {
							values = arr.getJSONObject(i);

							HashMap<String, String> hmap = new HashMap<String, String>();

							hmap.put("category_id",
									values.getString("CATEGORY_ID").toString()
											.trim());
							hmap.put("category_name",
									values.getString("CATEGORY_NAME")
											.toString().trim());

							category_list.add(hmap);
						}
					} catch (JSONException e) {
						Log.e("Error Message", e.getMessage());
						
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(
												getActivity(), null) // Context
												.getDescription(
														Thread.currentThread()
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
												.getName(), e))
						.setFatal(false).build());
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
			} else {
				progress.dismiss();
				
				// The category spinner is reset on every outcome; the course spinner is reset only
				// on success, in the branch below. Unlike the two tasks above, a "No" result here
				// shows a "No results found" toast.
				category_spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_dropdown_item, new String[] {"select a category"}));
				if (result.equalsIgnoreCase("")) {

					String arr[] = new String[category_list.size() + 1];
					arr[0] = "Select the Category";

					for (int i = 0, j = 1; j < arr.length; j++, i++) {
						arr[j] = category_list.get(i).get("category_name");
					}

					category_spinner.setAdapter(new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_spinner_dropdown_item, arr));
					
					course_spinner.setAdapter(new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_spinner_dropdown_item, new String[] {"select a course"}));

				} else if (result.equalsIgnoreCase("No")) {

					Toast.makeText(getActivity(), "No results found",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
	
	/**
	 * Loads the courses for a child, skill and category. The three params are appended to the URL
	 * in that order, and each row's COURSE_ID and COURSE_NAME fill course_list.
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
			course_list.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			if (ConfigApp.isInternetAvailable(getActivity())) {

				jParser = new JSONParser();

				String url = ConfigApp.BASEURL
						+ "index.php/capp/sibs_id/"
						+ ConfigApp.getKey(getActivity(),
								ConfigApp.REG_ID) + "/" + params[0] + "/"
						+ params[1]+ "/"  + params[2];

				arr = jParser.getJSONArrayFromUrl(url);
				
				System.out.println("Get category wise report : " + url);

			}
			try {
				if (arr.length() > 0) {
					try {

						for (int i = 0; i < arr.length(); i++) {
							values = arr.getJSONObject(i);

							HashMap<String, String> hmap = new HashMap<String, String>();

							hmap.put("course_id",
									values.getString("COURSE_ID").toString()
											.trim());
							hmap.put("course_name",
									values.getString("COURSE_NAME").toString()
											.trim());

							course_list.add(hmap);
						}
					} catch (JSONException e) {
						Log.e("Error Message", e.getMessage());
						
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(
												getActivity(), null) // Context
												.getDescription(
														Thread.currentThread()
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
								new StandardExceptionParser(getActivity(), null) // Context
										.getDescription(Thread.currentThread()
												.getName(), e))
						.setFatal(false).build());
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
			} else {
				progress.dismiss();
				// Clears any earlier course entries before the new list or a toast is shown.
				course_spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_dropdown_item, new String[] {"select a course"}));
				
				if (result.equalsIgnoreCase("")) {

					String arr[] = new String[course_list.size() + 1];
					arr[0] = "Select the Course";

					for (int i = 0, j = 1; j < arr.length; j++, i++) {
						arr[j] = course_list.get(i).get("course_name");
					}

					course_spinner.setAdapter(new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_spinner_dropdown_item, arr));
				} else if (result.equalsIgnoreCase("No")) {

					Toast.makeText(getActivity(), "No results found",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Builds the report for one course in two requests: first the lesson plans for the child,
	 * skill, category and course, then the completion figures for the child alone. ret stays empty
	 * only if every parsing step succeeds.
	 */
	class Load_courses_list extends AsyncTask<String, Void, String> {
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
			lesson_plan_list.clear();
			lesson_plan_title_list.clear();
			completion_list.clear();
		}

		@SuppressWarnings("unused")
		@Override
		protected String doInBackground(String... params) {
			if (ConfigApp.isInternetAvailable(getActivity())) {

				jParser = new JSONParser();
				String url = ConfigApp.BASEURL + "index.php/capp/sibs_id/" +  ConfigApp.getKey(getActivity(),
						ConfigApp.REG_ID) + "/" + params[0] + "/"
						+ params[1]+ "/"  + params[2]+ "/"  + params[3];

				// This endpoint returns an object rather than an array. "lessonplans_title" holds
				// one row per lesson, and "lessonplans" maps each lessonid to the array of that
				// lesson's sessions.
				values = jParser.getJSONObjectFromUrl(url);
				
				Log.e("Course Wise ", ">> " + url);

			}
			try {
				if (values.length() > 0) {
					try {
						
						// A missing key throws JSONException and sets "Something wrong". That
						// still lets the lessonplans step below run, because only "No" skips it.
						arr = values.getJSONArray("lessonplans_title");
						if (arr.length() > 0) {
							
							for (int i = 0; i < arr.length(); i++) {
								jsonProductObject = arr.getJSONObject(i);

								HashMap<String, String> hmap = new HashMap<String, String>();

								hmap.put("lessonid", jsonProductObject.getString("lessonid").toString().trim());
								hmap.put("lcomplete", jsonProductObject.getString("lcomplete").toString().trim());
								hmap.put("chaptername", jsonProductObject.getString("chaptername").toString().trim());
								hmap.put("lessonname", jsonProductObject.getString("lessonname").toString().trim());		
								hmap.put("studydate", jsonProductObject.getString("studydate").toString().trim());	

								lesson_plan_title_list.add(hmap);
							}
							
						}else{
							ret = "No";
						}
					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getActivity(), null) // Context
										.getDescription(Thread.currentThread()
												.getName(), e))
						.setFatal(false).build());
						Log.e("Error Message", e.getMessage());
						ret = "Something wrong";
					}
					
					// An empty title array sets "No", which skips the session parsing, and the
					// else branch sets "No" again.
					if(!ret.equalsIgnoreCase("No")){
						try {
							jsonProductObject = values
							  .getJSONObject("lessonplans");
							
							// Each title row's lessonid is the key into lessonplans, so a title
							// without a matching key throws and marks the whole load failed. A key
							// with an empty array sets "No". Sessions from all lessons are
							// appended to one flat lesson_plan_list in title order.
							for(int i = 0; i < lesson_plan_title_list.size(); i++){
								jarr = jsonProductObject.getJSONArray(lesson_plan_title_list.get(i).get("lessonid").toString().trim());
								
								if (jarr.length() > 0) {
									for (int j = 0; j < jarr.length(); j++) {
										jobj = jarr.getJSONObject(j);

										HashMap<String, String> hmap = new HashMap<String, String>();

										hmap.put("lessonid", jobj.getString("lessonid").toString().trim());
										hmap.put("chaptername", jobj.getString("chaptername").toString().trim());
										hmap.put("lessonname", jobj.getString("lessonname").toString().trim());		
										hmap.put("studydate", jobj.getString("studydate").toString().trim());					
										hmap.put("starttime", jobj.getString("starttime").toString().trim());							
										hmap.put("endtime", jobj.getString("endtime").toString().trim());

										lesson_plan_list.add(hmap);
									}
								} else {
									ret = "No";
								}
							}
						}catch (JSONException e) {
							t.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getActivity(), null) // Context
											.getDescription(Thread.currentThread()
													.getName(), e))
							.setFatal(false).build());
							Log.e("Error Message", e.getMessage());
							ret = "Something wrong";
						}
					}else{
						ret = "No";
					}
				} else {
					ret = "No";
				}
				
				// The completion request runs whatever happened above, so a failure here can
				// replace an earlier "No" with "Something wrong". The values field is overwritten
				// by its rows.
				if (ConfigApp.isInternetAvailable(getActivity())) {

					jParser = new JSONParser();

					String url = ConfigApp.BASEURL
							+ "index.php/capp/get_completion_percentage/"
							+ ConfigApp.getKey(getActivity(),
									ConfigApp.REG_ID) + "/" + params[0];

					// Fetched with getJSONArrayFromUrl_Using_brackets rather than
					// getJSONArrayFromUrl, and only the child id follows the key in this URL.
					arr = jParser.getJSONArrayFromUrl_Using_brackets(url);
					
					Log.e("Completion URL", url);

				}
				try {
					if (arr.length() > 0) {
						try {

							for (int i = 0; i < arr.length(); i++) {
								values = arr.getJSONObject(i);

								HashMap<String, String> hmap = new HashMap<String, String>();

								hmap.put("lessonplantotal",
										values.getString("lessonplantotal").toString()
												.trim());
								
								// lessonplan_user may arrive as the text "null", which is stored
								// as "0" so the lessons line shows a number, for example "0/10".
								if(!values.getString("lessonplan_user").toString()
										.trim().equalsIgnoreCase("null") && 
										!values.getString("lessonplan_user").toString()
										.trim().equalsIgnoreCase(null)){
									hmap.put("lessonplan_user",
											values.getString("lessonplan_user").toString()
													.trim());
								}else{
									hmap.put("lessonplan_user","0");
								}

								hmap.put("percentage",
										values.getString("percentage").toString()
												.trim());

								completion_list.add(hmap);
							}
						} catch (JSONException e) {
							t.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getActivity(), null) // Context
											.getDescription(Thread.currentThread()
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
							new StandardExceptionParser(getActivity(), null) // Context
									.getDescription(Thread.currentThread()
											.getName(), e))
					.setFatal(false).build());
					ret = "Something wrong";
				}
			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription(
						new StandardExceptionParser(getActivity(), null) // Context
								.getDescription(Thread.currentThread()
										.getName(), e))
				.setFatal(false).build());
				ret = "Something wrong";
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			// Here the dialog is dismissed even when the fragment has already been detached.
			progress.dismiss();
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			} else {
				if (result.equalsIgnoreCase("")) {
					emptyState.setVisibility(View.GONE);
					
					// Only the first completion row is shown. With percentage "40",
					// lessonplan_user "4" and lessonplantotal "10", the views read "Course
					// Completion : 40 %" and "Lessons Completion : 4/10". Success implies at least
					// one row, because an empty completion array sets "No".
					completion_status.setText("Course Completion : "
							+ completion_list.get(0).get("percentage")
							+ " %");
					lessons_done.setText("Lessons Completion : "
							+ completion_list.get(0).get("lessonplan_user")
							+ "/"
							+ completion_list.get(0).get("lessonplantotal"));
					lessons_done.setVisibility(View.VISIBLE);
					completion_status.setVisibility(View.VISIBLE);
					
					// The adapter gets the title rows and the flat session list built in
					// doInBackground.
					adapter = new course_wise_report_custom_adapter(
							getActivity(), lesson_plan_title_list, lesson_plan_list);
					course_listview.setAdapter(adapter);
					course_listview.setVisibility(View.VISIBLE);
					list_title.setVisibility(View.VISIBLE);

				} else if (result.equalsIgnoreCase("No")) {
					// An empty report shows the empty-state layout instead of a toast.
					emptyState.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * cancel(true) interrupts the running request, and a cancelled AsyncTask skips onPostExecute,
	 * so the dialog is dismissed here instead. lchild and lclist are handled in onDestroy.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (lskills != null) {
			lskills.cancel(true);
			lskills.progress.dismiss();
		}
		
		if(lchapters != null) {
			lchapters.cancel(true);
			lchapters.progress.dismiss();
		}
		
		if(lcourses != null) {
			lcourses.cancel(true);
			lcourses.progress.dismiss();
		}
		
		// Paired with reportActivityStart in onStart, so analytics records the span while the host
		// activity is visible.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());
	}

	@Override
	public void onDestroy() {
		// These two tasks only have their dialogs dismissed here and are not cancelled. When their
		// onPostExecute runs after detachment, it relies on the getActivity() null check.
		if (lchild != null)
			lchild.progress.dismiss();
		if (lclist != null)
			lclist.progress.dismiss();
		super.onDestroy();
	}
}
