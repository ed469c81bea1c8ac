/*
 * Runs a timed multiple-choice exam screen. One background task fetches the question list and
 * builds a numbered grid in a right-hand drawer. A second task then fetches the options of the
 * current question each time the user moves to it. Choices, review marks and per-question seconds
 * live in parallel lists indexed by question_no, which the navigation buttons, the drawer grid and
 * the option buttons all read and write. A countdown drives the clock text, and a pausable thread
 * adds one second at a time to the current question. Submitting tallies the choices against the
 * loaded correct answers, then chains a time check, a result insert whose reply becomes the result
 * id, and a per-question report before opening the result page.
 */
package com.lorbevel.srijanpublisher.exam;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Answer_analysis_custom_adapter;
import com.lorbevel.srijanpublisher.pages.LessonListFragment;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.CountDownTimer;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import hugo.weaving.DebugLog;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OnlineExam extends AppCompatActivity {
	/**
	 * Set by the error-report dialog: ERROR_TYPE from its radio group and ERROR_DESC from its text
	 * box; reportBUG reads both when it builds its form.
	 */
	private String ERROR_DESC, ERROR_TYPE;
	private RadioGroup mQAGroup;
	EditText errordesc;
	ProgressDialog pd;
	private Activity activity;
	ListView answers_list_report;
	TextView question;
	TextView time_remain;
	RadioButton ans1, ans2, ans3, ans4;
	TextView percentage;
	/**
	 * Created only in load_question_count.onPostExecute, so the pause, resume and cancel calls
	 * elsewhere assume the question list has finished loading.
	 */
	MyCount timerCount;
	String result = "";
	/**
	 * Tally counters filled by result_calculator and result_calculatorPreview and reset by
	 * clearValues. sc is the percentage score; cans, inans and unans are the correct, incorrect
	 * and unanswered counts; ans is the answered count. The r_ counters hold the same split for
	 * questions marked for review. count holds the timing extra in onPostExecute, and ans_time is
	 * the working value of the timing thread.
	 */
	int question_no = 0, sc = 0, count = 0, cans = 0, inans = 0, unans = 0,
			ans = 0, r_cans = 0, r_uans = 0, r_inans = 0, ans_time = 0;
	/**
	 * answers_list holds the option texts of the question on screen only. correct_answers_list
	 * holds one plain-text correct answer per question slot and stays empty until that question's
	 * answers load. question_list holds the question HTML of displayed rows.
	 */
	ArrayList<String> answers_list, correct_answers_list, question_list;
	/**
	 * select_anyone turns true once a choice is stored. finished lets the back key leave without
	 * the submit prompt. pause records that the activity went through onPause. timer turns true
	 * when the countdown ends.
	 */
	boolean select_anyone = false, finished = false, pause = false,
			timer = false;
	ArrayList<HashMap<String, String>> total_answers_list_report;
	ArrayList<HashMap<String, String>> answers_map_list;
	ArrayList<HashMap<String, String>> send_list;
	/**
	 * choice_selected_list, ans_time_list and correct_answers_list gain one entry per fetched
	 * question row and are indexed by question_no; an empty string means no choice. answer_id,
	 * chapter_question_id_answer_list and total_answers_list grow together with every answer row
	 * loaded, across all visits, and report_answer_analysis matches them by position.
	 */
	ArrayList<String> choice_selected_list, exam_chapter_id_list, answer_id,
			chapter_question_id_list, chapter_question_id_answer_list,
			total_answers_list, ans_time_list;
	JSONParser jParser;
	JSONArray arr;
	JSONObject jsonObject;
	RadioGroup ans_group;
	Button next, previous, submit, deselect;
	Thread mythread;
	Analysis_runnable analysis_runnable;
	Button detail_view;
	CheckBox mark_for_review;
	TextView title, question_nos;
	ImageButton done;
	/**
	 * mark_review_list holds one string per question slot. It starts empty, then holds "true" or
	 * "false" from the review checkbox, and only "true" counts as marked.
	 */
	String[] mark_review_list, question_str;
	String exam_chapter_id;
	/**
	 * load_url is false while an answer load is in flight and true once it finishes, so taps on
	 * next, previous and the drawer grid do nothing in between.
	 */
	boolean first_time_answer_blue = true, load_url = false;
	LinearLayout topLinearLayout;
	RelativeLayout exam_answer_layout;
	ProgressBar pbar, pbar2;
	ImageView test_qa_bug, question_img, question_arrow, answer_img1, answer_img2,
			answer_img3, answer_img4;
	CharSequence[] colors = null;
	String[] chart_colors = new String[] { "#1ABC9C", "#9365B8", "#FBA026",
			"#41A85F", "#2C82C9", "#D14841", "#475577", "#B8312F", "#00A885" };

	report_answer_analysis ranswer;
	Tracker t;

	/**
	 * Shared form parameters for the mock exam requests. load_questions_answer adds question_id to
	 * the same map, so its requests also carry the parameters put in during the question load.
	 */
	private HashMap<String, String> urlParams_map = new HashMap<String, String>();
	JSONObject values;
	Answer_analysis_custom_adapter analysis_custom_adapter;
	String exam_result_id = "";
	/**
	 * Number of questions marked for review at the last preview; register sends it as mark_review.
	 */
	private String markReview = "0";
	DrawerLayout drawerlayout;
	ExNavigationDrawerFragment mNavigationDrawerFragment;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null) {
			switch (item.getItemId()) {
			case android.R.id.home:
				// The home button toggles the right-hand drawer that holds the question grid; the
				// event still goes to the superclass afterwards.
				if (drawerlayout.isDrawerOpen(Gravity.RIGHT)) {
					drawerlayout.closeDrawer(Gravity.RIGHT);
				} else {
					drawerlayout.openDrawer(Gravity.RIGHT);
				}
				break;

			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the app's handler for uncaught exceptions on every thread before any other
		// setup runs.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.exactivity_main);
		// GoogleAnalytics
		GoogleAnalytics.getInstance(OnlineExam.this).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);
		t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Test");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		activity = this;
		Fabric.with(activity);
		// Keeps the screen on for the whole exam. A screen timeout would pause the activity, and
		// onResume ends the exam after any pause.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mNavigationDrawerFragment = (ExNavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		drawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		title = (TextView) findViewById(R.id.title);
		question = (TextView) findViewById(R.id.question);
		time_remain = (TextView) findViewById(R.id.time_remain);
		test_qa_bug = (ImageView) findViewById(R.id.test_qa);
		ans1 = (RadioButton) findViewById(R.id.answer1);
		ans2 = (RadioButton) findViewById(R.id.answer2);
		ans3 = (RadioButton) findViewById(R.id.answer3);
		ans4 = (RadioButton) findViewById(R.id.answer4);
		ans_group = (RadioGroup) findViewById(R.id.ans_group);
		next = (Button) findViewById(R.id.next);
		previous = (Button) findViewById(R.id.previous);
		submit = (Button) findViewById(R.id.submit);
		question_img = (ImageView) findViewById(R.id.question_img);
		answer_img1 = (ImageView) findViewById(R.id.ans1_img);
		answer_img2 = (ImageView) findViewById(R.id.ans2_img);
		answer_img3 = (ImageView) findViewById(R.id.ans3_img);
		answer_img4 = (ImageView) findViewById(R.id.ans4_img);
		deselect = (Button) findViewById(R.id.deselect_btn);
		mark_for_review = (CheckBox) findViewById(R.id.mark_for_review);
		question_nos = (TextView) findViewById(R.id.question_nos);
		pbar2 = (ProgressBar) findViewById(R.id.progressBar2);
		percentage = (TextView) findViewById(R.id.percentage);
		// question_img is reassigned here to the arrow view, so the listener set on question_img
		// below toggles the drawer instead of acting on the question picture.
		question_img = (ImageView) findViewById(R.id.question_arrow);
		// exam_type picks the endpoints used throughout: 0 is a chapter test, 1 and 2 use the fa
		// and sa endpoints, and 3 is the mock test. Only type 0 prefixes the title.
		if (getIntent().getExtras().getString("exam_type")
				.equalsIgnoreCase("0")) {
			title.setText("Chapter Name: "
					+ getIntent().getExtras().getString("title"));
		} else {
			title.setText(getIntent().getExtras().getString("title"));
		}
		exam_chapter_id = getIntent().getExtras().getString("exam_chapter_id");
		System.out
				.println("Get onlineExam chapter_id 1 : " + exam_chapter_id);
		answers_list = new ArrayList<String>();
		correct_answers_list = new ArrayList<String>();
		question_list = new ArrayList<String>();
		chapter_question_id_list = new ArrayList<String>();
		choice_selected_list = new ArrayList<String>();
		exam_chapter_id_list = new ArrayList<String>();
		answer_id = new ArrayList<String>();
		chapter_question_id_answer_list = new ArrayList<String>();
		total_answers_list = new ArrayList<String>();
		ans_time_list = new ArrayList<String>();
		// The timing thread is created once and started by the first finished answer load. A
		// Thread can be started only once, so later loads resume it instead.
		analysis_runnable = new Analysis_runnable();
		mythread = new Thread(analysis_runnable);
		// Fetching the questions starts here. Everything that needs the list happens in its
		// onPostExecute: the timer, the grid and the first answer load.
		lqc = new load_question_count();
		lqc.execute();

		test_qa_bug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clock is paused while the report dialog is open, and either dialog button
				// resumes it.
				timerCount.pauseTimer();
				reportQADialog = new Dialog(OnlineExam.this);
				reportQADialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				reportQADialog.setCancelable(false);
				reportQADialog.setContentView(R.layout.alert_exam_qa);
				mQAGroup = (RadioGroup) reportQADialog
						.findViewById(R.id.qa_group);
				errordesc = (EditText) reportQADialog
						.findViewById(R.id.err_desc);
				Button btnSubmit = (Button) reportQADialog
						.findViewById(R.id.submit);
				Button btnCancel = (Button) reportQADialog
						.findViewById(R.id.cancel);
				mQAGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.answer:
							ERROR_TYPE = "ANSWER";
							break;
						case R.id.question:
							ERROR_TYPE = "QUESTION";
							break;
						case R.id.both:
							ERROR_TYPE = "BOTH";
							break;
						default:
							break;
						}

					}
				});
				btnSubmit.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						timerCount.resumeTimer();
						ERROR_DESC = errordesc.getText().toString();
						// An empty description keeps the dialog open and puts an error on the
						// field. Otherwise the report is sent in the background and the dialog
						// closes at once, before the reply arrives.
						if (!ERROR_DESC.isEmpty()) {
							new reportBUG().execute();
							reportQADialog.dismiss();
						} else {
							errordesc.setError("Please describe the error");
						}

					}

				});
				btnCancel.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						timerCount.resumeTimer();
						reportQADialog.dismiss();
					}

				});
				reportQADialog.show();
			}
		});
		question_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerlayout.isDrawerOpen(Gravity.RIGHT)) {
					drawerlayout.closeDrawer(Gravity.RIGHT);
				} else {
					drawerlayout.openDrawer(Gravity.RIGHT);
				}
			}
		});
		previous.setEnabled(false);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While answers are loading, the tap only refreshes the percentage.
				if (load_url) {

					// Pausing the timing thread before a load means the finished load resumes it
					// instead of calling start a second time.
					analysis_runnable.onPause();
					System.out.println("Get Online Next 1 : "
							+ question_list.size());
					System.out.println("Get Online Next 2 : " + question_no);
					System.out.println("Get Online Next 3 : "
							+ question_list.size() + "Next:" + question_no
							+ "," + (question_list.size() - 2));
					Log.i("", question_list.size() + "Next:" + question_no + ","
							+ (question_list.size() - 2));
					// There are three cases by position. On the second-to-last question the step
					// lands on the last one and hides next. Past that point nothing moves.
					// Otherwise the step is taken and both buttons show. For 10 questions, index 8
					// goes to 9 with next hidden, and index 9 stays put.
					if (question_no == question_list.size() - 2) {
						System.out
								.println("Get Online Next if 4 : " + question_no);
						question_no++;
						next.setEnabled(false);
						previous.setEnabled(true);
						next.setVisibility(View.INVISIBLE);
						previous.setVisibility(View.VISIBLE);
						if (ConfigApp.isInternetAvailable(activity)) {
							new load_questions_answer().execute();
						} else {
							Toast.makeText(activity, "Network not found",
									Toast.LENGTH_SHORT).show();
						}
					} else if (question_no > question_list.size() - 2) {
						System.out.println("Get Online Next if 4.1 : "
								+ question_no);
						next.setEnabled(false);
						previous.setEnabled(true);
						next.setVisibility(View.INVISIBLE);
						previous.setVisibility(View.VISIBLE);
					} else {
						System.out.println("Get Online Next else 4 : "
								+ question_no);
						question_no++;
						next.setEnabled(true);
						previous.setEnabled(true);
						next.setVisibility(View.VISIBLE);
						previous.setVisibility(View.VISIBLE);
						if (ConfigApp.isInternetAvailable(activity)) {
							new load_questions_answer().execute();
						} else {
							Toast.makeText(activity, "Network not found",
									Toast.LENGTH_SHORT).show();
						}
					}

					// Repaints the drawer grid so it follows the new question_no before the
					// answers arrive.
					updateGridView();
				}
				updatePercetage();
			}
		});
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (load_url) {
					analysis_runnable.onPause();
					Log.i("", "Previous:" + question_no);
					System.out
							.println("Get Online Exam wtprevious : " + question_no);
					// Mirror of the next button. From index 1 the step lands on the first question
					// and hides previous. At 0 nothing moves. Otherwise it steps back with both
					// buttons shown.
					if (question_no == 1) {
						question_no--;
						previous.setEnabled(false);
						next.setEnabled(true);
						previous.setVisibility(View.INVISIBLE);
						next.setVisibility(View.VISIBLE);
						if (ConfigApp.isInternetAvailable(activity)) {
							new load_questions_answer().execute();
						} else {
							Toast.makeText(activity, "Network not found",
									Toast.LENGTH_SHORT).show();
						}
					} else if (question_no < 1) {
						previous.setEnabled(false);
						next.setEnabled(true);
						previous.setVisibility(View.INVISIBLE);
						next.setVisibility(View.VISIBLE);

					} else {
						question_no--;
						previous.setEnabled(true);
						next.setEnabled(true);
						previous.setVisibility(View.VISIBLE);
						next.setVisibility(View.VISIBLE);
						if (ConfigApp.isInternetAvailable(activity)) {
							new load_questions_answer().execute();
						} else {
							Toast.makeText(activity, "Network not found",
									Toast.LENGTH_SHORT).show();
						}

					}
					updateGridView();
				}
				updatePercetage();
			}
		});
		// Any change in the group records the checked option through setPosition.
		ans_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setPosition();

			}
		});
		ans1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The net effect of these calls is that ans1 alone is checked before setPosition
				// stores its text; the other three buttons follow the same pattern for their own
				// option.
				ans2.setChecked(true);
				ans1.setChecked(true);
				ans2.setChecked(false);
				ans3.setChecked(false);
				ans4.setChecked(false);
				setPosition();

			}
		});
		ans2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ans3.setChecked(true);
				ans2.setChecked(true);
				ans3.setChecked(false);
				ans1.setChecked(false);
				ans4.setChecked(false);
				setPosition();

			}
		});
		ans3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ans1.setChecked(true);
				ans3.setChecked(true);
				ans1.setChecked(false);
				ans2.setChecked(false);
				ans4.setChecked(false);
				setPosition();

			}
		});
		ans4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ans1.setChecked(true);
				ans4.setChecked(true);
				ans1.setChecked(false);
				ans2.setChecked(false);
				ans3.setChecked(false);
				setPosition();

			}
		});

		// Tapping an option's picture checks that option alone and stores it, the same as tapping
		// its button.
		answer_img1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ans1.setChecked(true);
				ans2.setChecked(false);
				ans3.setChecked(false);
				ans4.setChecked(false);
				setPosition();

			}
		});
		answer_img2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ans2.setChecked(true);
				ans1.setChecked(false);
				ans3.setChecked(false);
				ans4.setChecked(false);
				setPosition();

			}
		});
		answer_img3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ans3.setChecked(true);
				ans1.setChecked(false);
				ans2.setChecked(false);
				ans4.setChecked(false);
				setPosition();

			}
		});
		answer_img4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ans4.setChecked(true);
				ans3.setChecked(false);
				ans1.setChecked(false);
				ans2.setChecked(false);
				setPosition();

			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit opens the preview summary only once the review list exists, which is
				// after the questions have loaded with at least one row.
				if (mark_review_list != null && mark_review_list.length > 0) {
					calculatePreview();
				}
			}
		});
		deselect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored choice for the current question and unchecks every option. The
				// review mark is left as it is.
				if (choice_selected_list != null && choice_selected_list.size() > 0) {
					choice_selected_list.set(question_no, "");
					ans1.setChecked(false);
					ans2.setChecked(false);
					ans3.setChecked(false);
					ans4.setChecked(false);
					updateGridView();
					updatePercetage();
				}
			}
		});
		// The review checkbox listener writes into mark_review_list at question_no.
		mark_for_review
				.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
		// Click handler shared by every number cell of the drawer grid; load_question_count
		// attaches it to each cell it creates.
		mNavigationDrawerFragment.text_click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (drawerlayout != null
						&& drawerlayout.isDrawerOpen(Gravity.RIGHT)) {
					drawerlayout.closeDrawer(Gravity.RIGHT);
				}

				if (load_url) {
					try {
						// Finds the tapped cell by identity in the cell array, so the cell index
						// is the question index. A view not found leaves position at 0.
						int position = 0;
						for (int j = 0; j < mNavigationDrawerFragment.txt.length; j++) {
							if (v == mNavigationDrawerFragment.txt[j]) {
								position = j;
							}
						}

						System.out.println("Get Online mNav 0 : "
								+ mNavigationDrawerFragment.txt.length);
						System.out
								.println("Get Online mNav 1 : " + question_no);
						System.out.println("Get Online mNav 2 : " + position);
						// Tapping the current question's own cell skips the reload and only
						// repaints.
						if (question_no != position) {
							analysis_runnable.onPause();
							question_no = position;
							System.out.println("Get Online mNav 3.1 : "
									+ question_no);
							System.out.println("Get Online mNav 3.2 : "
									+ question_list.size());
							if (question_no == question_list.size()) {
								next.setEnabled(false);
								next.setVisibility(View.INVISIBLE);
							} else if (question_no == -1) {
								previous.setEnabled(false);
								previous.setVisibility(View.INVISIBLE);
							} else {
								next.setEnabled(true);
								previous.setEnabled(true);
								next.setVisibility(View.VISIBLE);
								previous.setVisibility(View.VISIBLE);
								if (ConfigApp.isInternetAvailable(activity)) {
									new load_questions_answer().execute();
								} else {
									Toast.makeText(activity,
											"Network not found",
											Toast.LENGTH_SHORT).show();
								}
							}

						}
						// Same colouring rules as updateGridView: answered is green, otherwise
						// marked is orange, otherwise current is blue, otherwise gray. A review
						// mark then turns any cell orange.
						for (int i = 0; i < question_list.size(); i++) {
							if (!choice_selected_list.get(i).equalsIgnoreCase(
									"")) {
								mNavigationDrawerFragment.txt[i]
										.setBackgroundResource(R.drawable.green_exam);
								mNavigationDrawerFragment.txt[i]
										.setTextColor(Color.parseColor("#ffffff"));
							} else if (mark_review_list[i]
									.equalsIgnoreCase("true")) {
								mNavigationDrawerFragment.txt[i]
										.setBackgroundResource(R.drawable.orange_exam);
								mNavigationDrawerFragment.txt[i]
										.setTextColor(Color.parseColor("#ffffff"));
							} else if (i == question_no) {
								mNavigationDrawerFragment.txt[i]
										.setBackgroundResource(R.drawable.blue_exam);
								mNavigationDrawerFragment.txt[i]
										.setTextColor(Color.parseColor("#ffffff"));
							} else {
								mNavigationDrawerFragment.txt[i]
										.setBackgroundResource(R.drawable.gray_exam);
								mNavigationDrawerFragment.txt[i]
										.setTextColor(Color.parseColor("#000000"));
							}
							// incase if mark review
							if (mark_review_list[i].equalsIgnoreCase("true")) {
								mNavigationDrawerFragment.txt[i]
										.setBackgroundResource(R.drawable.orange_exam);
								mNavigationDrawerFragment.txt[i]
										.setTextColor(Color.parseColor("#ffffff"));
							}
						}
						// After the loop the current question's cell is forced blue, so here it
						// wins over green and orange, unlike in updateGridView.
						mNavigationDrawerFragment.txt[question_no]
								.setBackgroundResource(R.drawable.blue_exam);
						mNavigationDrawerFragment.txt[question_no]
								.setTextColor(Color.parseColor("#ffffff"));
					} catch (Exception  e) {
						com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"UI Error Occured!Try again", Toast.LENGTH_SHORT)
								.show();
						// Setting finished before onBackPressed makes the back press leave the
						// activity directly instead of showing the submit prompt.
						finished = true;
						onBackPressed();
					}
					updatePercetage();

				}

			}
		};
	}

	/**
	 * Stores the text of the first checked option as the current question's choice, then refreshes
	 * the grid and percentage. The text comes from the button, which load_questions_answer filled
	 * through Html.fromHtml, so it is plain text and compares directly with correct_answers_list.
	 * With nothing checked, the earlier choice stays.
	 */
	public void setPosition() {
		// Before the question list loads the list is empty, so calls from the check listeners are
		// ignored.
		if (choice_selected_list != null && choice_selected_list.size() > 0) {
			select_anyone = true;
			if (ans1.isChecked()) {
				choice_selected_list.set(question_no, ans1.getText()
						.toString());
			} else if (ans2.isChecked()) {
				choice_selected_list.set(question_no, ans2.getText()
						.toString());
			} else if (ans3.isChecked()) {
				choice_selected_list.set(question_no, ans3.getText()
						.toString());
			} else if (ans4.isChecked()) {
				choice_selected_list.set(question_no, ans4.getText()
						.toString());
			}
			updateGridView();
			updatePercetage();
		}
	}

	/**
	 * Resets every tally counter and the timing scratch values so a repeated preview or submit
	 * does not add to earlier totals.
	 */
	private void clearValues() {
		sc = 0;
		count = 0;
		cans = 0;
		inans = 0;
		unans = 0;
		ans = 0;
		r_cans = 0;
		r_uans = 0;
		r_inans = 0;
		ans_time = 0;
	}

	/**
	 * Shown by the countdown's onFinish: a single-button image dialog whose button submits through
	 * calculate. It is cancelable, so the back key closes it without submitting.
	 */
	private void TimeFinished() {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.alert_image_single);
			Button btnSubmit = (Button) dialog.findViewById(R.id.submit);
			ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
			img.setImageResource(R.drawable.test_time_end_alert);
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					calculate();
				}
			});
			dialog.show();
		} catch (Exception  e) {
			e.printStackTrace();

		}
	}

	/**
	 * Counts the questions marked "true" for review and passes that count to
	 * result_calculatorPreview, which shows the summary dialog.
	 */
	public void calculatePreview() {
		clearValues();
		int mark_flag_true = 0;
		int markCount = 0;
		for (int i = 0; i < mark_review_list.length; i++) {
			if (mark_review_list[i].equalsIgnoreCase("true")) {
				markCount = markCount + 1;
				mark_flag_true = 1;
			}
		}
		if (mark_flag_true == 0) {
			result_calculatorPreview(markCount);
		} else {
			for (int i = 0; i < mark_review_list.length; i++) {
				if (choice_selected_list.get(i).equalsIgnoreCase("")) {
				} else {
				}
			}
			result_calculatorPreview(markCount);
		}
	}

	/**
	 * Confirmation for submitting with marked questions. Submit goes straight to
	 * result_calculator. Continue resumes the timing thread, but if the countdown has already
	 * ended (timer true) it submits anyway and reports that time is over.
	 */
	private void reviewAlert(final int markCount) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// setting dialog title
		alertDialogBuilder.setTitle("Alert!");
		// setting dialog cancelable false
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage(
				"You have marked for review " + markCount
						+ " questions. Would you like to continue?").setPositiveButton(
						"Submit", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								result_calculator();
							}
						}).setNegativeButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								analysis_runnable.onResume();
								dialog.dismiss();
								if (timer) {
									result_calculator();
									Toast.makeText(getApplicationContext(),
											"Sorry, Your exam time has been finished!",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
		AlertDialog exam_result = alertDialogBuilder.create();
		exam_result.setCanceledOnTouchOutside(false);
		exam_result.show();
	}

	/**
	 * Tallies the current choices without ending the exam and shows the summary dialog. A question
	 * counts as correct only when its choice equals its loaded correct answer, ignoring case, and
	 * that answer is not empty.
	 */
	public void result_calculatorPreview(int markCount) {
		int temp = 0;
		for (int i = 0; i < choice_selected_list.size(); i++) {
			if (choice_selected_list.get(i).equalsIgnoreCase("")) {

			} else {
				temp++;
			}
		}
		// With no stored choice, select_anyone is cleared and ca stays 0, so the formula below
		// gives 0.
		if (temp == 0) {
			select_anyone = false;
		}
		int ca = 0;
		if (select_anyone) {
			if (temp != 0) {
				for (int i = 0; i < choice_selected_list.size(); i++) {
					if (correct_answers_list.get(i).equalsIgnoreCase(
							choice_selected_list.get(i).toString())) {
						if (!correct_answers_list.get(i).equalsIgnoreCase("")) {
							ca++;
						}
					}
				}

			} else {
				sc = 0;
			}
		} else {
			sc = 0;
		}
		// The share of correct answers is computed as a float and rounded up: 7 correct of 9 gives
		// 77.8, then 78, and 3 of 8 gives 37.5, then 38. With an empty question list the float
		// division gives NaN, and the int cast turns that into 0.
		sc = (int) (Math.ceil(((float) ca / question_list.size()) * 100));
		// reviews
		for (int i = 0; i < mark_review_list.length; i++) {
			// Review split: for each marked question, an empty choice counts as unanswered, a
			// choice equal to the correct answer as correct, and anything else as incorrect.
			if (mark_review_list[i].equalsIgnoreCase("true")) {
				if (choice_selected_list.get(i).equalsIgnoreCase("")) {
					r_uans++;
				} else if (correct_answers_list.get(i).equalsIgnoreCase(
						choice_selected_list.get(i).toString())) {
					r_cans++;
				} else {
					r_inans++;
				}
			}
		}

		total_answers_list_report = new ArrayList<HashMap<String, String>>();
		answers_map_list = new ArrayList<HashMap<String, String>>();
		send_list = new ArrayList<HashMap<String, String>>();
		// Main split over displayed questions: an empty choice is unanswered, and a non-empty
		// choice adds to ans and to either cans or inans. An answered question whose correct
		// answer never loaded matches nothing and counts as incorrect.
		for (int i = 0; i < question_list.size(); i++) {
			if (choice_selected_list.get(i).equalsIgnoreCase("")) {
				unans++;
			} else {
				if (correct_answers_list.get(i).equalsIgnoreCase(
						choice_selected_list.get(i).toString())) {
					if (!correct_answers_list.get(i).equalsIgnoreCase("")) {
						cans++;
					}
				} else {
					inans++;
				}
				ans++;
			}
		}
		// The clock stops while the summary is open. Both buttons restart it, and Submit then runs
		// calculate, which tallies again from scratch.
		timerCount.pauseTimer();

		final Dialog dialog = new Dialog(OnlineExam.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.alert_exam_report);

		TextView tv_total_questions = (TextView) dialog
				.findViewById(R.id.total_questions);
		TextView tv_answered = (TextView) dialog.findViewById(R.id.answered);
		TextView tv_unanswered = (TextView) dialog
				.findViewById(R.id.unanswered);
		TextView tv_mark_for_review = (TextView) dialog
				.findViewById(R.id.mark_for_review);

		tv_total_questions.setText(": " + question_list.size());
		tv_answered.setText(": " + ans);
		tv_unanswered.setText(": " + unans);
		tv_mark_for_review.setText(": " + markCount);
		// Kept for register, which sends it as mark_review for exam types 0 and 3.
		markReview = String.valueOf(markCount);
		Button btnSubmit = (Button) dialog.findViewById(R.id.submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timerCount.resumeTimer();
				dialog.dismiss();
				calculate();
			}
		});

		Button btnContinue = (Button) dialog.findViewById(R.id.continue_test);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timerCount.resumeTimer();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Two-minute warning from onTick. The image dialog's second button is hidden and the first,
	 * relabelled OK, only closes it, so the exam keeps running.
	 */
	private void TimeUp() {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.alert_image);
			TextView btnSubmit = (TextView) dialog.findViewById(R.id.submit);
			btnSubmit.setText("OK");
			TextView btnConti = (TextView) dialog.findViewById(R.id.reject);
			btnConti.setVisibility(View.GONE);
			ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
			img.setImageResource(R.drawable.test_2mins_alert);
			btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (Exception  e) {
			e.printStackTrace();

		}
	}

	/**
	 * Final submit path, used by the summary dialog and the time-out dialog. It resets the
	 * tallies, pauses the timing thread so per-question seconds stop growing, and runs
	 * result_calculator. Exceptions are printed and swallowed, so a failure leaves the exam on
	 * screen.
	 */
	public void calculate() {
		try {
			clearValues();
			analysis_runnable.onPause();
			int mark_flag_true = 0;
			for (int i = 0; i < mark_review_list.length; i++) {
				if (mark_review_list[i].equalsIgnoreCase("true")) {
					mark_flag_true = 1;
				}
			}
			if (mark_flag_true == 0) {
				result_calculator();
			} else {
				for (int i = 0; i < mark_review_list.length; i++) {
					if (choice_selected_list.get(i).equalsIgnoreCase("")) {
					} else {
					}
				}
				result_calculator();
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs the same tally as result_calculatorPreview, but it cancels the countdown instead of
	 * pausing it and then starts PreCheckRegisterAsync instead of showing a dialog. register posts
	 * the values this leaves in cans, inans, unans, ans and sc, so they must not be reset between
	 * here and that task.
	 */
	public void result_calculator() {
		// The thread is only paused here; onDestroy is what ends it.
		if (mythread != null) {
			if (mythread.isAlive()) {
				analysis_runnable.onPause();
			}
		}

		int temp = 0;
		for (int i = 0; i < choice_selected_list.size(); i++) {
			if (choice_selected_list.get(i).equalsIgnoreCase("")) {

			} else {
				temp++;
			}
		}
		if (temp == 0) {
			select_anyone = false;
		}
		int ca = 0;
		if (select_anyone) {
			if (temp != 0) {
				for (int i = 0; i < choice_selected_list.size(); i++) {
					if (correct_answers_list.get(i).equalsIgnoreCase(
							choice_selected_list.get(i).toString())) {
						if (!correct_answers_list.get(i).equalsIgnoreCase("")) {
							ca++;
						}
					}
				}

			} else {
				sc = 0;
			}
		} else {
			sc = 0;
		}
		sc = (int) (Math.ceil(((float) ca / question_list.size()) * 100));
		// Cancelling here freezes the clock text, which PreCheckRegisterAsync and register read to
		// work out the time used.
		timerCount.cancel();
		// reviews
		for (int i = 0; i < mark_review_list.length; i++) {
			if (mark_review_list[i].equalsIgnoreCase("true")) {
				if (choice_selected_list.get(i).equalsIgnoreCase("")) {
					r_uans++;
				} else if (correct_answers_list.get(i).equalsIgnoreCase(
						choice_selected_list.get(i).toString())) {
					r_cans++;
				} else {
					r_inans++;
				}
			}
		}

		total_answers_list_report = new ArrayList<HashMap<String, String>>();
		answers_map_list = new ArrayList<HashMap<String, String>>();
		send_list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < question_list.size(); i++) {
			if (choice_selected_list.get(i).equalsIgnoreCase("")) {
				unans++;
			} else {
				if (correct_answers_list.get(i).equalsIgnoreCase(
						choice_selected_list.get(i).toString())) {
					if (!correct_answers_list.get(i).equalsIgnoreCase("")) {
						cans++;
					}
				} else {
					inans++;
				}
				ans++;
			}
		}
		// recheck time and calculate
		new PreCheckRegisterAsync().execute();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, such as leaving the app or another activity coming on top, is recorded here,
		// and onResume then ends the exam.
		pause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back after a pause abandons the exam: the countdown is cancelled, the timing
		// thread paused and the activity finished without submitting anything. The first onResume
		// after onCreate sees pause false and does nothing.
		if (pause) {
			if (timerCount != null) {
				timerCount.cancel();
			}
			Toast.makeText(getApplicationContext(),
					"Abnormally exit from exam", Toast.LENGTH_SHORT).show();
			finished = true;
			if (finished) {
				if (mythread != null) {
					if (mythread.isAlive()) {
						analysis_runnable.onPause();
					}
				}
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Once finished is set, the back key leaves normally; before that it opens the
		// submit-or-continue dialog instead.
		if (finished) {
			if (mythread != null) {
				if (mythread.isAlive()) {
					analysis_runnable.onPause();
				}
			}
			super.onBackPressed();
		} else {
			ExamBackPressed();
		}
	}

	/**
	 * Pauses the clock and asks whether to submit. The layout's reject button is relabelled SUBMIT
	 * TEST and its submit button CONTINUE TEST. Both resume the clock, and SUBMIT TEST then opens
	 * the preview summary, which pauses it again.
	 */
	private void ExamBackPressed() {
		timerCount.pauseTimer();
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.alert_image);
		ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
		img.setImageResource(R.drawable.test_not_completed_alert);
		Button btnSubmitTest = (Button) dialog.findViewById(R.id.reject);
		btnSubmitTest.setText("SUBMIT TEST");
		btnSubmitTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timerCount.resumeTimer();
				if (mark_review_list != null && mark_review_list.length > 0) {
					calculatePreview();
				}
				dialog.dismiss();
			}
		});
		Button btnContinueTest = (Button) dialog.findViewById(R.id.submit);
		btnContinueTest.setText("CONTINUE TEST");
		btnContinueTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timerCount.resumeTimer();
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Exam clock built on the project's CountDownTimer, whose pauseTimer and resumeTimer are used
	 * around every dialog in this screen.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// timer is set even when the exam already finished, so reviewAlert's Continue button
			// can tell that time is over.
			timer = true;
			if (!finished) {
				Log.e("EXAM", "Exam submitted automatically");
				TimeFinished();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// minute is the whole minutes left and second the remainder, so 125,400 ms shows
			// 02:05. At 100 minutes or more the minute field just grows to three digits, and the
			// parsers split on the colon, not on a fixed position.
			long minute = (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
			long second = (millisUntilFinished / 1000) % 60;
			time_remain.setText(String.format("%02d", minute) + ":"
					+ String.format("%02d", second));
			// The clock turns red for the last 20 seconds and is never set back, since the time
			// only falls.
			if (minute == 0 && second <= 20) {
				time_remain.setTextColor(Color.RED);
			}
			// Fires the two-minute warning on the tick whose remaining time rounds down to 02:00.
			if (minute == 2 && second == 0) {
				try {
					TimeUp();
				} catch (Exception  e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Per-question timer thread. Each pass adds one second to ans_time_list at the current
	 * question_no, sleeps a second, then blocks while paused. Navigation pauses it before a load
	 * and the load resumes it, so seconds are charged to the question on screen. The strings it
	 * writes are later sent as USER_TIMING.
	 */
	public class Analysis_runnable implements Runnable {

		private Object mPauseLock = new Object();
		private boolean mPaused = false;
		private boolean mFinished = false;

		public void run() {
			// question_no is read fresh on each pass because it can change between passes; an
			// empty entry counts as 0 seconds.
			while (!mFinished) {
				// count the seconds spent on the current question
				if (ans_time_list.get(question_no).equalsIgnoreCase("")) {
					ans_time = 0;
				} else {
					ans_time = Integer.parseInt(ans_time_list.get(question_no)
							.toString());
				}
				ans_time++;
				ans_time_list.set(question_no, "" + ans_time);
				// An interrupt during the sleep is reported to analytics, and the loop carries on.
				try {
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					t.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(OnlineExam.this,
											null) // Context
											.getDescription(Thread
													.currentThread().getName(),
															e)) // Thread and Throwable
							.setFatal(false).build());
				}

				// A pause takes effect only here, after the current second has already been
				// counted and slept.
				synchronized (mPauseLock) {
					while (mPaused) {
						try {
							mPauseLock.wait();
						} catch (InterruptedException e) {
							com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
						}
					}
				}
			}
		}

		/**
		 * Only sets the flag; the thread stops at its next check, within about a second.
		 */
		public void onPause() {
			synchronized (mPauseLock) {
				mPaused = true;
			}
		}

		/**
		 * Clears the flag and wakes the waiting thread. onDestroy also calls this after setting
		 * mFinished, so a paused thread can leave its loop.
		 */
		public void onResume() {
			synchronized (mPauseLock) {
				mPaused = false;
				mPauseLock.notifyAll();
			}
		}

		// reports the paused state; callers start the thread while it is not paused
		public boolean isRunning() {
			return mPaused;
		}

	}

	/**
	 * First step of submission: posts the time used to a check endpoint and starts register if the
	 * reply JSON says success. A failure message is shown in an error dialog whose OK closes the
	 * exam, and an empty or "false" reply shows the try-again alert.
	 */
	class PreCheckRegisterAsync extends AsyncTask<Void, Void, String> {
		String val = "";
		/**
		 * The clock text is captured when the task object is built on the UI thread, right after
		 * result_calculator cancelled the countdown.
		 */
		String time = time_remain.getText().toString();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(Void... params) {
			try {
				// Splits the mm:ss text on the colon. Time used is the timing extra in seconds
				// minus the seconds left: with timing 1200 and 12:30 showing, 1200 - (720 + 30) =
				// 450 seconds.
				long minute = Integer.parseInt(time.substring(0, time.indexOf(':')));
				long second = Integer.parseInt(time.substring(time.indexOf(':') + 1));
				String url_select = "";
				// Only exam types 0 and 3 have a check endpoint here.
				if (getIntent().getExtras().getString("exam_type")
						.equalsIgnoreCase("0")) {
					url_select = ConfigApp.BASEURL
							+ "index.php/capp/chapter_fake_test_check";
				} else if (getIntent().getExtras().getString("exam_type")
						.equalsIgnoreCase("3")) {
					url_select = ConfigApp.BASEURL
							+ "index.php/capp/mock_fake_test_check";
				}
				Log.e("POST RECHECK EXAM", url_select);
				System.out
						.println("OnlineExam Fack timing : "
								+ (Integer.parseInt(getIntent().getExtras()
										.getString("timing").toString().trim()) - (TimeUnit.SECONDS
										.convert(minute, TimeUnit.MINUTES) + TimeUnit.SECONDS
										.convert(second, TimeUnit.SECONDS))));

				// start http connection
				HttpURLConnection conn = (HttpURLConnection) new URL(url_select).openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// pass values to post method.
				List<PostValuesPair> mPData = new ArrayList<PostValuesPair>();
				// Type 0 sends reg_id and user_exam_time; type 3 also sends chapter_count from the
				// count extra.
				if (getIntent().getExtras().getString("exam_type")
						.equalsIgnoreCase("0")) {

					String reg_id = ConfigApp
							.getKey(getApplicationContext(), ConfigApp.REG_ID)
							.toString().trim();
					mPData.add(new PostValuesPair("reg_id", reg_id));
					

					String user_exam_time = ""
							+ (Integer.parseInt(getIntent().getExtras()
									.getString("timing").toString().trim()) - (TimeUnit.SECONDS
									.convert(minute, TimeUnit.MINUTES) + TimeUnit.SECONDS
									.convert(second, TimeUnit.SECONDS)));
					mPData.add(new PostValuesPair("user_exam_time", user_exam_time));
				} else if (getIntent().getExtras().getString("exam_type")
						.equalsIgnoreCase("3")) {

					String reg_id = ConfigApp
							.getKey(getApplicationContext(), ConfigApp.REG_ID)
							.toString().trim();
					mPData.add(new PostValuesPair("reg_id", reg_id));

					String chapter_count = "" + getIntent().getExtras().getString("count");
					mPData.add(new PostValuesPair("chapter_count", chapter_count));

					String user_exam_time = ""
							+ (Integer.parseInt(getIntent().getExtras()
									.getString("timing").toString().trim()) - (TimeUnit.SECONDS
									.convert(minute, TimeUnit.MINUTES) + TimeUnit.SECONDS
									.convert(second, TimeUnit.SECONDS)));
					mPData.add(new PostValuesPair("user_exam_time", user_exam_time));
					System.out.println("OnlineExam Fack chp count : "
							+ getIntent().getExtras().getString("count"));
				}
				// write data
				try {
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					// ConfigApp.getQuery turns the pairs into the form-encoded body declared in
					// the Content-Type header.
					writer.write(ConfigApp.getQuery(mPData));
					writer.flush();
					writer.close();
					os.close();
				} catch (Exception  e) {
					com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
					e.printStackTrace();
				}
				try {
					// connect is ignored when the connection is already open, as it is after
					// getOutputStream; a failure here is only logged.
					conn.connect();
				} catch (IOException  e) {
					com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
					e.printStackTrace();
				}

				InputStream is = null;
				// input stream read
				is = conn.getInputStream();
				// The whole reply is joined line by line with the line breaks dropped. Any
				// exception leaves val as whatever was read so far, often empty.
				Scanner s = new Scanner(is);
				while (s.hasNextLine()) {
					val += s.nextLine();
				}
				s.close();

			} catch (Exception  e) {
				com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
				e.printStackTrace();
			}
			return val;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("", ">>>>>" + result);
			System.out.println("Get online exam register : " + result);
			try {
				// An empty or "false" reply goes to the retry alert. Any other reply must parse as
				// JSON, and a JSONException is only logged.
				if (!result.equalsIgnoreCase("false") && !TextUtils.isEmpty(result)) {
					JSONObject obj = new JSONObject(result.toString());
					// success must be present and equal "success", ignoring case, to go on to
					// register.
					if (!obj.isNull("success")
							&& obj.getString("success").equalsIgnoreCase("success")) {
						new register().execute();
					} else if (!obj.isNull("failure")) {
						new SweetAlertDialog(activity,
								SweetAlertDialog.ERROR_TYPE).setTitleText(
										"Failure!")
										.setContentText(
												obj.getString("failure").toString())
												.setConfirmText("OK")
												.setConfirmClickListener(
														new SweetAlertDialog.OnSweetClickListener() {
															@Override
															public void onClick(
																	SweetAlertDialog sDialog) {
																sDialog.dismiss();
																finish();

															}
														}).show();
					}
				} else {
					tryAgainAlert();
				}
			} catch (JSONException  e) {
				com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
				e.printStackTrace();
			}
		}
	}

	/** The OOPS alert of a failed exam request; its OK closes the exam. */
	private void tryAgainAlert() {
		// PreCheckRegisterAsync and register both use this. Finishing here ends the exam with no
		// result page.
		new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
		.setTitleText("OOPS!")
		.setContentText("Something went worng! Try Again...")
		.setConfirmText("OK")
		.setConfirmClickListener(
				new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						finish();
					}
				}).show();
	}

	/**
	 * Second step of submission: posts the tallies to the insert endpoint for the exam type and
	 * treats the whole reply body as the new exam result id, which it hands to
	 * report_answer_analysis. The progress dialog it opens stays up until report_answer_analysis
	 * closes it.
	 */
	class register extends AsyncTask<Void, Void, String> {
		String val = "";
		/**
		 * Captured when PreCheckRegisterAsync.onPostExecute builds this task; the countdown is
		 * already cancelled, so this is the same text the check used.
		 */
		String time = time_remain.getText().toString();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(OnlineExam.this);
			pd.setMessage("Please wait");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(Void... params) {
			try {
				long minute = Integer.parseInt(time.substring(0, time.indexOf(':')));
				long second = Integer.parseInt(time.substring(time.indexOf(':') + 1));
				// column_name is the key under which exam_chapter_id is sent, one per exam type.
				String url_select = "", column_name = "";
				if (getIntent().getExtras().getString("exam_type")
						.equalsIgnoreCase("0")) {
					url_select = ConfigApp.BASEURL
							+ "index.php/capp/insert_chapter_exam_result";
					column_name = "exam_chapter_id";
				} else if (getIntent().getExtras().getString("exam_type")
						.equalsIgnoreCase("1")) {
					url_select = ConfigApp.BASEURL
							+ "index.php/capp/insert_fa_exam_result";
					column_name = "fa_exam_id";
				} else if (getIntent().getExtras().getString("exam_type")
						.equalsIgnoreCase("2")) {
					url_select = ConfigApp.BASEURL
							+ "index.php/capp/insert_sa_exam_result";
					column_name = "sa_exam_id";
				} else if (getIntent().getExtras().getString("exam_type")
						.equalsIgnoreCase("3")) {
					url_select = ConfigApp.BASEURL
							+ "index.php/capp/mock_insert_chapter_exam_result";
					column_name = "chapter_id";
				}
				Log.e("POST EXAM", url_select);
				// start http connection
				HttpURLConnection conn = (HttpURLConnection) new URL(url_select).openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// pass values to post method.
				List<PostValuesPair> mPData = new ArrayList<PostValuesPair>();
				String key1 = "reg_id";
				String value1 = ConfigApp
						.getKey(getApplicationContext(), ConfigApp.REG_ID)
						.toString().trim();
				mPData.add(new PostValuesPair(key1, value1));

				String key2 = "course_id";
				String value2 = getIntent().getExtras().getString("course_id")
						.toString().trim();
				mPData.add(new PostValuesPair(key2, value2));

				key2 = column_name;
				value2 = exam_chapter_id;
				mPData.add(new PostValuesPair(key2, value2));

				key2 = "total_questions";
				value2 = "" + question_list.size();
				mPData.add(new PostValuesPair(key2, value2));

				key2 = "correct_answer";
				value2 = "" + cans;
				mPData.add(new PostValuesPair(key2, value2));

				key2 = "incorrect_answer";
				value2 = "" + inans;
				mPData.add(new PostValuesPair(key2, value2));

				key2 = "unanswered";
				value2 = "" + unans;
				mPData.add(new PostValuesPair(key2, value2));

				key2 = "percentage";
				value2 = "" + sc;
				mPData.add(new PostValuesPair(key2, value2));

				// Values derived from the question count: average_score is three quarters rounded
				// down, so 10 questions give 7, and top_score is the count itself. your_score
				// repeats cans.
				key2 = "average_score";
				value2 = ""
						+ (int) Math.floor(question_list.size() * 0.75);
				mPData.add(new PostValuesPair(key2, value2));

				key2 = "your_score";
				value2 = "" + cans;
				mPData.add(new PostValuesPair(key2, value2));

				key2 = "top_score";
				value2 = "" + question_list.size();
				mPData.add(new PostValuesPair(key2, value2));

				key2 = "exam_time";
				value2 = getIntent().getExtras().getString("timing").toString()
						.trim();
				mPData.add(new PostValuesPair(key2, value2));

				// Time used in seconds, worked out the same way as in PreCheckRegisterAsync from
				// the clock text captured when this task was built.
				key2 = "user_exam_time";
				value2 = ""
						+ (Integer.parseInt(getIntent().getExtras()
								.getString("timing").toString().trim()) - (TimeUnit.SECONDS
								.convert(minute, TimeUnit.MINUTES) + TimeUnit.SECONDS
								.convert(second, TimeUnit.SECONDS)));
				mPData.add(new PostValuesPair(key2, value2));

				// Types 3 and 0 also send the answered and marked counts. Type 3 adds
				// chapter_count and, when a mock_id extra is present, mock_id.
				if (getIntent().getExtras().getString("exam_type")
						.equalsIgnoreCase("3")) {
					key2 = "answered";
					value2 = "" + ans;
					mPData.add(new PostValuesPair(key2, value2));
					key2 = "mark_review";
					value2 = "" + markReview;
					mPData.add(new PostValuesPair(key2, value2));
					key2 = "chapter_count";
					value2 = "" + getIntent().getExtras().getString("count");
					mPData.add(new PostValuesPair(key2, value2));
					if (!TextUtils.isEmpty(getIntent().getExtras().getString("mock_id"))) {
						key2 = "mock_id";
						value2 = "" + getIntent().getExtras().getString("mock_id");
						mPData.add(new PostValuesPair(key2, value2));
						System.out.println("Get Online Exam 17 : " + getIntent().getExtras().getString("mock_id"));
					}
				} else if (getIntent().getExtras().getString("exam_type")
						.equalsIgnoreCase("0")) {
					key2 = "answered";
					value2 = "" + ans;
					mPData.add(new PostValuesPair(key2, value2));
					key2 = "mark_review";
					value2 = "" + markReview;
					mPData.add(new PostValuesPair(key2, value2));
				}


				System.out
						.println("Get Online Exam 1 : "
								+ ConfigApp.getKey(getApplicationContext(),
										ConfigApp.REG_ID).toString());
				System.out
						.println("Get Online Exam 2 : "
								+ getIntent().getExtras()
										.getString("course_id").toString());
				System.out.println("Get Online Exam 3 : " + exam_chapter_id);
				System.out.println("Get Online Exam 4 : "
						+ question_list.size());
				System.out.println("Get Online Exam 5 : " + cans);
				System.out.println("Get Online Exam 6 : " + inans);
				System.out.println("Get Online Exam 7 : " + unans);
				System.out.println("Get Online Exam 8 : " + sc);
				System.out.println("Get Online Exam 9 : "
						+ (int) Math.floor(question_list.size() * 0.75));
				System.out.println("Get Online Exam 10 : " + cans);
				System.out.println("Get Online Exam 11 : "
						+ question_list.size());
				System.out.println("Get Online Exam 12 : "
						+ getIntent().getExtras().getString("timing")
								.toString().trim());
				System.out.println("Get Online Exam 13 : "
						+ (Integer.parseInt(getIntent().getExtras()
								.getString("timing").toString().trim()) - (TimeUnit.SECONDS
								.convert(minute, TimeUnit.MINUTES) + TimeUnit.SECONDS
								.convert(second, TimeUnit.SECONDS))));
				System.out.println("Get Online Exam 14 : " + ans);
				System.out.println("Get Online Exam 15 : " + markReview);
				System.out.println("Get Online Exam 16 : "
						+ getIntent().getExtras().getString("count"));

				// write data
				try {
					OutputStream os = conn.getOutputStream();
					OutputStreamWriter osr = new OutputStreamWriter(os, "UTF-8");
					BufferedWriter writer = new BufferedWriter(osr);
					writer.write(ConfigApp.getQuery(mPData));
					writer.flush();
					writer.close();
					os.close();
				} catch (Exception  e) {
					com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
					e.printStackTrace();
				}
				try {
					conn.connect();
				} catch (IOException  e) {
					com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
					e.printStackTrace();
				}

				InputStream is = null;
				// input stream read
				is = conn.getInputStream();
				Scanner s = new Scanner(is);
				while (s.hasNextLine()) {
					val += s.nextLine();
				}
				s.close();

			} catch (Exception  e) {
				com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
				e.printStackTrace();
			}
			return val;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("", ">>>>>" + result);
			System.out.println("Get online exam register : " + result);
			// An empty reply, as after a request that failed before any text was read, closes the
			// progress dialog and offers the retry alert. Any other text is taken as the result
			// id.
			if (TextUtils.isEmpty(result)) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				tryAgainAlert();
				return;
			}
			exam_result_id = result;
			ranswer = new report_answer_analysis();
			ranswer.execute(result);
		}
	}

	/**
	 * Last step of submission: sends one JSON record per displayed question with its ids, seconds
	 * spent, review flag and, where it can be matched, the chosen answer id. It then opens the
	 * result page whatever the upload outcome.
	 */
	class report_answer_analysis extends AsyncTask<String, Void, String> {
		String ret = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// One JSONObject is reused for every question and serialised at the end of each
				// pass, so each array element holds the keys as they stand then. The array text is
				// built by hand, with commas between elements.
				JSONObject jsonResult = new JSONObject();
				String reportAmns = "[";
				for (int i = 0; i < question_list.size(); i++) {
					jsonResult.put("REG_ID",
							ConfigApp.getKey(getApplicationContext(),
									ConfigApp.REG_ID));
					jsonResult.put("COURSE_ID", getIntent().getExtras()
							.getString("course_id").toString());
					jsonResult.put("QUESTION_ID",
							chapter_question_id_list.get(i));
					jsonResult.put("EXAM_CHAPTER_ID",
							exam_chapter_id_list.get(i));
					jsonResult.put("USER_TIMING", ans_time_list.get(i));
					jsonResult.put("EXAM_RESULT_ID", params[0]);
					// REVIEWED is Y only for a marked question that also has a choice.
					if (mark_review_list[i].equalsIgnoreCase("true")) {
						if (choice_selected_list.get(i)
								.equalsIgnoreCase("")) {
							jsonResult.put("REVIEWED", "");
						} else {
							jsonResult.put("REVIEWED", "Y");
						}
					} else {
						jsonResult.put("REVIEWED", "");
					}

					if (getIntent().getExtras().getString("exam_type")
							.equalsIgnoreCase("1")) {
						jsonResult.put("FA_EXAM_ID", exam_chapter_id + "");
					} else if (getIntent().getExtras().getString("exam_type")
							.equalsIgnoreCase("2")) {
						jsonResult.put("SA_EXAM_ID", exam_chapter_id + "");
					}

					// Looks up the chosen option among every answer row loaded so far. A row
					// qualifies when its question id matches and its plain text equals the choice;
					// its CHAPTER_ANSWER_ID becomes USER_ANSWER, with RIGHT_ANSWER Y when the
					// choice is also the correct answer.
					for (int j = 0; j < chapter_question_id_answer_list.size(); j++) {
						if (choice_selected_list.get(i).equalsIgnoreCase("")) {
							jsonResult.put("USER_ANSWER", "");
							jsonResult.put("RIGHT_ANSWER", "");
						} else {
							if (chapter_question_id_list.get(i).toString()
									.equalsIgnoreCase(
											chapter_question_id_answer_list.get(j))) {
								if (correct_answers_list.get(i).equalsIgnoreCase(
										choice_selected_list.get(i).toString())) {
									if (!correct_answers_list.get(i)
											.equalsIgnoreCase("")) {
										if (Html.fromHtml(total_answers_list.get(j))
												.toString()
												.equalsIgnoreCase(
														choice_selected_list
																.get(i)
																.toString())) {
											jsonResult
													.put("RIGHT_ANSWER", "Y");
											jsonResult.put("USER_ANSWER",
													"" + answer_id.get(j));
										}
									}
								} else {
									if (!correct_answers_list.get(i).equalsIgnoreCase("")) {
										if (Html.fromHtml(total_answers_list
												.get(j))
												.toString()
												.equalsIgnoreCase(
														choice_selected_list
																.get(i)
																.toString())) {
											jsonResult
													.put("USER_ANSWER", ""
															+ answer_id
																	.get(j));
											jsonResult.put("RIGHT_ANSWER", "");
										}
									}
								}
							}
						}

					}
					if (i != question_list.size() - 1) {
						reportAmns += jsonResult.toString() + ",";
					} else {
						reportAmns += jsonResult.toString();
					}
				}
				reportAmns += "]";
				Log.i("OnlineExam", "reportAmns : " + reportAmns);
				String url_select = "";
				// Mock exams post to their own analysis endpoint; every other type shares
				// each_question.
				if (getIntent().getExtras().getString("exam_type")
						.equalsIgnoreCase("3")) {
					url_select = ConfigApp.BASEURL
							+ "index.php/capp/mock_insert_each_question_for_analysis";
				} else {
					url_select = ConfigApp.BASEURL
							+ "index.php/capp/each_question";
				}

				URL url = null;
				try {
					url = new URL(url_select);
				} catch (MalformedURLException  e) {
					com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
					e.printStackTrace();
				}
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) url.openConnection();
				} catch (IOException  e) {
					com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
					e.printStackTrace();
				}
				try {
					conn.setRequestMethod("POST");
				} catch (ProtocolException  e) {
					com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
					e.printStackTrace();
				}
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				List<PostValuesPair> mPData = new ArrayList<PostValuesPair>();
				// The whole array goes in a single form field, qus_chapter.
				PostValuesPair post = new PostValuesPair("qus_chapter",
						reportAmns);
				mPData.add(post);
				if (!TextUtils.isEmpty(getIntent().getExtras().getString("mock_id"))) {
					String value2 = "" + getIntent().getExtras().getString("mock_id");
					PostValuesPair post1 = new PostValuesPair("mock_id", value2);
					mPData.add(post1);
					System.out.println("Online exam to dummy 12 : " + getIntent().getExtras().getString("mock_id"));
				}

				System.out.println("Online exam to dummy : "
						+ reportAmns.toString());

				try {
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(ConfigApp.getQuery(mPData));
					writer.flush();
					writer.close();
					os.close();
				} catch (Exception  e) {
					com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
					e.printStackTrace();
				}
				try {
					conn.connect();
				} catch (IOException  e) {
					com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
					e.printStackTrace();
				}
				try {
					Scanner scanner = new Scanner(conn.getInputStream());
					while (scanner.hasNextLine()) {
						ret += scanner.nextLine();
					}
					scanner.close();
				} catch (IOException  e) {
					com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
					e.printStackTrace();
				}

			} catch (Exception  e) {
				// Any failure while building or sending the report sets this marker text, which
				// onPostExecute turns into a toast.
				ret = "Something wrong";
				com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("", ">>" + result);
			System.out.println("Get online Exam 22 1 : " + result);
			// Closes the progress dialog that register opened.
			if (pd != null)
				if (pd.isShowing()) {
					pd.cancel();
				}
			if (result.equalsIgnoreCase("Something wrong")) {
				Toast.makeText(getApplicationContext(),
						"Report can't be uploaded", Toast.LENGTH_SHORT).show();
			}

			System.out.println("Get online exam 1 : " + exam_result_id);
			// The result page gets the tallies and the clock text, and this activity finishes so
			// the back key does not return to the exam.
			Intent result_page = new Intent(OnlineExam.this,
					Exam_Result_Page.class);
			result_page.putExtra("course_name", getIntent().getExtras()
					.getString("course_name").toString());

			result_page.putExtra("title", getIntent().getExtras()
					.getString("title").toString());
			result_page.putExtra("cans", "" + cans);
			result_page.putExtra("question_list_size",
					"" + question_list.size());
			result_page.putExtra("time_remain",
					"" + time_remain.getText().toString());
			result_page.putExtra("course_id", getIntent().getExtras()
					.getString("course_id").toString());
			result_page.putExtra("exam_result_id", "" + exam_result_id);
			result_page.putExtra("timing", getIntent().getExtras()
					.getString("timing").toString());
			result_page.putExtra("exam_type",
					getIntent().getExtras().getString("exam_type"));
			startActivity(result_page);
			finish();
		}
	}

	/**
	 * Repaints each drawer cell by priority: answered is green, otherwise marked is orange,
	 * otherwise the current question is blue, otherwise gray. The second check then paints every
	 * marked cell orange, even an answered one, so the current question shows blue only when it is
	 * neither answered nor marked.
	 */
	public void updateGridView() {
		for (int i = 0; i < question_list.size(); i++) {
			if (!choice_selected_list.get(i).equalsIgnoreCase("")) {
				mNavigationDrawerFragment.txt[i]
						.setBackgroundResource(R.drawable.green_exam);
				mNavigationDrawerFragment.txt[i].setTextColor(Color
						.parseColor("#ffffff"));
			} else if (mark_review_list[i].equalsIgnoreCase("true")) {
				mNavigationDrawerFragment.txt[i]
						.setBackgroundResource(R.drawable.orange_exam);
				mNavigationDrawerFragment.txt[i].setTextColor(Color
						.parseColor("#ffffff"));
			} else if (i == question_no) {
				mNavigationDrawerFragment.txt[i]
						.setBackgroundResource(R.drawable.blue_exam);
				mNavigationDrawerFragment.txt[i].setTextColor(Color
						.parseColor("#ffffff"));
			} else {
				mNavigationDrawerFragment.txt[i]
						.setBackgroundResource(R.drawable.gray_exam);
				mNavigationDrawerFragment.txt[i].setTextColor(Color
						.parseColor("#000000"));
			}
			// incase if mark review
			if (mark_review_list[i].equalsIgnoreCase("true")) {
				mNavigationDrawerFragment.txt[i]
						.setBackgroundResource(R.drawable.orange_exam);
				mNavigationDrawerFragment.txt[i].setTextColor(Color
						.parseColor("#ffffff"));
			}
		}
	}

	/**
	 * Shows how many questions have a choice. The bar counts them against the question total, and
	 * the label shows the share rounded down, so 3 of 8 gives 37%.
	 */
	public void updatePercetage() {
		pbar2.setMax(question_list.size());
		int temp = 0;
		for (int i = 0; i < choice_selected_list.size(); i++) {
			if (choice_selected_list.get(i).equalsIgnoreCase("")) {

			} else {
				temp++;
			}
		}
		pbar2.setProgress(temp);
		percentage.setText((int) Math.floor((float) temp
				/ question_list.size() * 100)
				+ "%");
	}

	/**
	 * Fetches the question list for the exam type and fills the per-question lists. Its
	 * onPostExecute then starts the countdown, builds the drawer grid and loads the first
	 * question's answers.
	 */
	class load_question_count extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pd is shared with register; each assigns a new dialog to it.
			pd = new ProgressDialog(OnlineExam.this);
			pd.setMessage("Fetching...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			jParser = new JSONParser();
			String url_select = "";
			// Types 0, 1 and 2 fetch by GET with the ids in the path. Type 3 posts reg_id, chapter
			// id, count and course id, and takes the array from sliced_array_questions in the
			// reply.
			if (getIntent().getExtras().getString("exam_type")
					.equalsIgnoreCase("0")) {
				url_select = ConfigApp.BASEURL
						+ "index.php/capp/chapter_questions_details/"
						+ getIntent().getExtras().getString("course_id") + "/"
						+ exam_chapter_id + "/"
						+ getIntent().getExtras().getString("count");
				arr = jParser.getJSONArrayFromUrl(url_select);
				Log.e("EXAM ARUL>>", url_select);
			} else if (getIntent().getExtras().getString("exam_type")
					.equalsIgnoreCase("1")) {
				url_select = ConfigApp.BASEURL
						+ "index.php/capp/fa_questions_by_course_id/"
						+ getIntent().getExtras().getString("course_id") + "/"
						+ exam_chapter_id;
				arr = jParser.getJSONArrayFromUrl(url_select);
				Log.e("EXAM Q COUNT", url_select);
			} else if (getIntent().getExtras().getString("exam_type")
					.equalsIgnoreCase("2")) {
				url_select = ConfigApp.BASEURL
						+ "index.php/capp/sa_questions_by_course_id/"
						+ getIntent().getExtras().getString("course_id") + "/"
						+ exam_chapter_id;
				arr = jParser.getJSONArrayFromUrl(url_select);
				Log.e("EXAM Q COUNT", url_select);
			} else if (getIntent().getExtras().getString("exam_type")
					.equalsIgnoreCase("3")) {
				System.out.println("Online exam *** 1 : " + getIntent().getExtras().getString("count"));

				if (ConfigApp.isInternetAvailable(getApplicationContext())) {
 
					jParser = new JSONParser();
					url_select = ConfigApp.BASEURL
							+ "index.php/capp/mock_chapter_questions_details";
					urlParams_map.put("reg_id",
							ConfigApp.getKey(activity, ConfigApp.REG_ID));
					urlParams_map.put("chapter_id", getIntent().getExtras()
							.getString("exam_chapter_id"));
					urlParams_map.put("chapter_count", getIntent().getExtras()
							.getString("count"));
					// With a mock_id the course id comes from the extras, otherwise from
					// LessonListFragment.save_course_id.
					if(!TextUtils.isEmpty(getIntent().getExtras().getString("mock_id"))){
						   urlParams_map.put("course_id", getIntent().getExtras().getString("course_id").toString());
						   urlParams_map.put("mock_id", getIntent().getExtras().getString("mock_id"));
						System.out.println("Get OnlineExam q 2 : " + getIntent().getExtras().getString("course_id"));
						System.out.println("Get Online Exam q 5 : " + getIntent().getExtras().getString("mock_id"));
						} else {
						urlParams_map.put("course_id", LessonListFragment.save_course_id);
						System.out.println("Get OnlineExam q 2 : " + LessonListFragment.save_course_id);
						}

					System.out.println("Get OnlineExam q 1 : "
							+ ConfigApp.getKey(activity, ConfigApp.REG_ID));
					System.out.println("Get OnlineExam q 3 : "
							+ getIntent().getExtras().getString(
									"exam_chapter_id"));
					System.out.println("Get OnlineExam q 4 : "
							+ getIntent().getExtras().getString("count"));

					values = jParser
							.getJSONObjectFromUrlPost(url_select,
									urlParams_map);
					Log.e("Course Wise ", ">> " + url_select);
					System.out.println("Get OnlineExam val 4 : " + values);
				}
				try {
					if (values != null && values.length() > 0) {
						System.out.println("Get Exam category 2 : " + values.getString("exam_time"));
						arr = values.getJSONArray("sliced_array_questions");
					}
				} catch ( JSONException  e) {
	                com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
					e.printStackTrace();
				}

			}

			// With no rows, none of the lists grow and mark_review_list stays null, which the
			// submit and review handlers check for.
			if (arr != null && arr.length() > 0) {
				question_str = new String[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					try {
						jsonObject = arr.getJSONObject(i);
						
					} catch ( JSONException  e1) {
						t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(OnlineExam.this,
										null) // Context
										.getDescription(Thread
												.currentThread().getName(),
												e1)) // Thread and Throwable
						.setFatal(false).build());
					}
					try {
						// Only rows with DISPLAY_STATUS Y whose IMAGE_NAME is the text "null" join
						// question_list and the two id lists. The four lists filled after this try
						// grow for every row.
						if (jsonObject.getString("DISPLAY_STATUS")
								.equalsIgnoreCase("Y")) {
							if (jsonObject.getString("IMAGE_NAME")
									.equalsIgnoreCase("null")) {
								question_list.add(jsonObject
										.getString("QUESTION"));
								chapter_question_id_list.add(jsonObject
										.getString("CHAPTER_QUESTION_ID"));
								exam_chapter_id_list.add(jsonObject
										.getString("EXAM_CHAPTER_ID"));
							}
						}
					} catch ( JSONException  e) {
	                    com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
						e.printStackTrace();
					}

					choice_selected_list.add("");
					question_str[i] = "" + (i + 1);
					correct_answers_list.add("");
					ans_time_list.add("0");

				}
				// mark review creation
				mark_review_list = new String[choice_selected_list.size()];
				for (int j = 0; j < mark_review_list.length; j++) {
					mark_review_list[j] = "";
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			// timing is the exam length in seconds, and 0 falls back to a 20-minute clock. The
			// same extra is parsed again when the time used is worked out.
			count = Integer.parseInt(getIntent().getExtras().getString(
					"timing"));
			Log.e("TIMER", String.valueOf(count));
			if (count != 0) {
				timerCount = new MyCount(
						Integer.parseInt(getIntent().getExtras()
								.getString("timing").toString().trim()) * 1000,
						1000);
			} else {
				timerCount = new MyCount(20 * 60 * 1000, 1000);
			}
			timerCount.start();
			finished = false;
			// The grid arrays are sized by displayed questions, with four cells to a row.
			mNavigationDrawerFragment.que = new TableRow[question_list.size()];
			mNavigationDrawerFragment.txt = new TextView[question_list.size()];
			TableRow.LayoutParams lp = new TableRow.LayoutParams(
					TableRow.LayoutParams.FILL_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 5, 5, 5);
			int val = 0;
			// Row layout for 10 questions: 10 / 4 = 2 full rows plus a remainder of 2, so rows = 3
			// and the third row is the partial one with 2 cells. For 8 questions last_row is 0, so
			// i never equals last_row - 1 and both rows get four cells.
			int last_row = question_list.size() / 4;
			int rows = last_row;
			if (question_list.size() % 4 != 0) {
				val = question_list.size() % 4;
				last_row++;
				rows = last_row;
			} else {
				// every row is full, so no row is treated as the last partial one
				last_row = 0;
			}
			int l = 0;
			for (int i = 0; i < rows; i++) {
				mNavigationDrawerFragment.que[i] = new TableRow(
						OnlineExam.this);
				mNavigationDrawerFragment.que[i].setLayoutParams(lp);
				if (i != last_row - 1) {
					// other rows
					for (int j = 0; j < 4; j++) {
						mNavigationDrawerFragment.txt[l] = new TextView(
								OnlineExam.this);
						mNavigationDrawerFragment.txt[l]
								.setText("" + (l + 1));
						mNavigationDrawerFragment.txt[l]
								.setTextColor(Color.WHITE);
						mNavigationDrawerFragment.txt[l]
								.setGravity(Gravity.CENTER_HORIZONTAL
										| Gravity.CENTER_VERTICAL);
						mNavigationDrawerFragment.txt[l]
								.setTextAppearance(
										getApplicationContext(),
										android.R.style.TextAppearance_DeviceDefault_Medium);
						mNavigationDrawerFragment.txt[l]
								.setBackgroundResource(R.drawable.gray_exam);
						mNavigationDrawerFragment.txt[l].setTextColor(Color
								.parseColor("#000000"));
						// Padding by digit count: one digit gets 27 on every side, two digits get
						// narrower sides of 22, and three-digit numbers keep the default padding.
						int qst_length = ("" + (l + 1)).length();
						if (qst_length == 1) {
							mNavigationDrawerFragment.txt[l]
									.setPadding(27, 27, 27, 27);
						} else if (qst_length == 2) {
							mNavigationDrawerFragment.txt[l]
									.setPadding(22, 27, 22, 27);
						}

						mNavigationDrawerFragment.txt[l]
								.setLayoutParams(lp);
						mNavigationDrawerFragment.txt[l]
								.setOnClickListener(mNavigationDrawerFragment.text_click);
						mNavigationDrawerFragment.que[i].addView(mNavigationDrawerFragment.txt[l]);
						l++;
					}
				} else if (val != 0) {
					// last row
					for (int j = 0; j < val; j++) {
						mNavigationDrawerFragment.txt[l] = new TextView(
								OnlineExam.this);
						mNavigationDrawerFragment.txt[l]
								.setText("" + (l + 1));
						mNavigationDrawerFragment.txt[l]
								.setTextColor(Color.WHITE);
						int qst_length = ("" + (l + 1)).length();
						if (qst_length == 1) {
							mNavigationDrawerFragment.txt[l]
									.setPadding(27, 27, 27, 27);
						} else if (qst_length == 2) {
							mNavigationDrawerFragment.txt[l]
									.setPadding(22, 27, 22, 27);
						}
						mNavigationDrawerFragment.txt[l]
								.setGravity(Gravity.CENTER_HORIZONTAL
										| Gravity.CENTER_VERTICAL);
						mNavigationDrawerFragment.txt[l]
								.setTextAppearance(
										getApplicationContext(),
										android.R.style.TextAppearance_DeviceDefault_Medium);
						mNavigationDrawerFragment.txt[l]
								.setBackgroundResource(R.drawable.gray_exam);
						mNavigationDrawerFragment.txt[l].setTextColor(Color
								.parseColor("#000000"));

						mNavigationDrawerFragment.txt[l]
								.setLayoutParams(lp);
						mNavigationDrawerFragment.txt[l]
								.setOnClickListener(mNavigationDrawerFragment.text_click);
						mNavigationDrawerFragment.que[i].addView(mNavigationDrawerFragment.txt[l]);
						l++;
					}
				}
				mNavigationDrawerFragment.tl.addView(mNavigationDrawerFragment.que[i], lp);
			}
			title.setVisibility(View.VISIBLE);
			time_remain.setVisibility(View.VISIBLE);
			submit.setVisibility(View.VISIBLE);
			question.setVisibility(View.VISIBLE);
			findViewById(R.id.relativeLayout2).setVisibility(View.VISIBLE);
			mark_for_review.setVisibility(View.VISIBLE);
			deselect.setVisibility(View.VISIBLE);
			// The first answer load starts here, and its onPostExecute also starts the timing
			// thread.
			if (ConfigApp.isInternetAvailable(activity)) {
				new load_questions_answer().execute();
			} else {
				Toast.makeText(activity, "Network not found",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	load_question_count lqc;

	/**
	 * Loads the options of question question_no and restores that question's choice and review
	 * mark on screen. On finishing it starts or resumes the timing thread and re-enables
	 * navigation through load_url.
	 */
	class load_questions_answer extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the on-screen options are cleared; the id and text lists used by the report
			// keep growing with every load, repeat visits included.
			answers_list.clear();
			load_url = false;
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			jParser = new JSONParser();
			String url_select = "";
			// Type 3 posts question_id through the shared parameter map; other types GET with the
			// exam chapter id and question id in the path.
			if (getIntent().getExtras().getString("exam_type")
					.equalsIgnoreCase("3")) {
				jParser = new JSONParser();
				url_select = ConfigApp.BASEURL
						+ "index.php/capp/mock_get_chapter_answers";
				System.out.println("Get online Exam First 1 : " + question_no);
				urlParams_map.put("question_id",
						chapter_question_id_list.get(question_no));

				arr = jParser.getJSONArrayFromUrlParams(url_select, urlParams_map);
				Log.e("Course Wise ", ">> " + url_select);
				System.out.println("Get Exam category 1 : " + arr.toString());
			} else {
				System.out.println("Get online Exam Second 1 : " + question_no);
				System.out.println("Get online Exam Second 2 : " + chapter_question_id_list.size());
				if (ConfigApp.isInternetAvailable(activity)) {
					url_select = ConfigApp.BASEURL
							+ "index.php/capp/get_chapter_answers/"
							+ exam_chapter_id_list.get(question_no) + "/"
							+ chapter_question_id_list.get(question_no);
					arr = jParser.getJSONArrayFromUrl(url_select);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			Log.e("EXAM Q ANS", url_select);
			if (arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					try {
						jsonObject = arr.getJSONObject(i);
					} catch ( JSONException  e1) {
						com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e1 );
						e1.printStackTrace();
					}

					try {
						if (jsonObject.getString("DISPLAY_STATUS")
								.equalsIgnoreCase("Y")) {
							// An option is shown only if it is displayed and has no image. The
							// correct answer comes from any row flagged RIGHT_ANSWER Y and is
							// stored as plain text for comparison with the button text.
							if (jsonObject.isNull("IMAGE_NAME")
									|| jsonObject.getString("IMAGE_NAME")
											.equalsIgnoreCase("")) {
								answers_list.add(jsonObject
										.getString("ANSWER"));
								chapter_question_id_answer_list
										.add(jsonObject
												.getString("CHAPTER_QUESTION_ID"));
								answer_id.add(jsonObject
										.getString("CHAPTER_ANSWER_ID"));
								total_answers_list.add(jsonObject
										.getString("ANSWER"));
							}
						}
						if (jsonObject.getString("RIGHT_ANSWER")
								.equalsIgnoreCase("Y")) {
							correct_answers_list.set(question_no, Html
									.fromHtml(
											jsonObject.getString("ANSWER")
													.toString()).toString());
						}
					} catch ( JSONException  e) {
						com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
						e.printStackTrace();
					}

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Hides the unused fourth or third button for two or three options; the loop below
			// makes each filled button visible again.
			if (answers_list.size() == 3) {
				ans4.setVisibility(View.INVISIBLE);
			} else if (answers_list.size() == 2) {
				ans3.setVisibility(View.INVISIBLE);
				ans4.setVisibility(View.INVISIBLE);
			}

			// Clears the buttons when the question has no choice; otherwise the loop checks the
			// option whose plain text equals the stored choice.
			if (choice_selected_list.get(question_no).equalsIgnoreCase("")) {
				ans1.setChecked(false);
				ans2.setChecked(false);
				ans3.setChecked(false);
				ans4.setChecked(false);
			}
			for (int m = 0; m < answers_list.size(); m++) {
				if (m == 0) {
					ans1.setText(Html.fromHtml(answers_list.get(m)));
					ans1.setVisibility(View.VISIBLE);
				} else if (m == 1) {
					ans2.setText(Html.fromHtml(answers_list.get(m)));
					ans2.setVisibility(View.VISIBLE);
				} else if (m == 2) {
					ans3.setText(Html.fromHtml(answers_list.get(m)));
					ans3.setVisibility(View.VISIBLE);
				} else if (m == 3) {
					ans4.setText(Html.fromHtml(answers_list.get(m)));
					ans4.setVisibility(View.VISIBLE);
				}

				if (choice_selected_list
						.get(question_no)
						.equalsIgnoreCase(
								""
										+ Html.fromHtml(answers_list.get(m)
												.toString()))) {
					// select ans_group
					if (m == 0) {
						ans1.setChecked(true);
						ans2.setChecked(false);
						ans3.setChecked(false);
						ans4.setChecked(false);
					}
					if (m == 1) {
						ans2.setChecked(true);
						ans1.setChecked(false);
						ans3.setChecked(false);
						ans4.setChecked(false);
					}
					if (m == 2) {
						ans3.setChecked(true);
						ans1.setChecked(false);
						ans2.setChecked(false);
						ans4.setChecked(false);
					}
					if (m == 3) {
						ans4.setChecked(true);
						ans1.setChecked(false);
						ans2.setChecked(false);
						ans3.setChecked(false);
					}
				}
			}
			// If this changes the checkbox, myCheckBoxChnageClicker fires and writes an equivalent
			// "true" or "false" back for this question, then repaints the grid.
			if (mark_review_list[question_no].equalsIgnoreCase("true")) {
				mark_for_review.setChecked(true);
			} else {
				mark_for_review.setChecked(false);
			}

			question.setText(question_no + 1 + ") "
					+ Html.fromHtml(question_list.get(question_no)));
			question_nos.setText("Q.No: " + (question_no + 1) + "/"
					+ question_list.size());
			// On the first load only, cell 0 is painted blue, because no grid repaint has run yet.
			if (first_time_answer_blue) {
				mNavigationDrawerFragment.txt[0]
						.setBackgroundResource(R.drawable.blue_exam);
				mNavigationDrawerFragment.txt[0].setTextColor(Color
						.parseColor("#ffffff"));
				first_time_answer_blue = false;
			}
			// isRunning reports the paused flag. Not paused means the thread has not started yet,
			// so it is started; paused means a navigation paused it, so it is resumed.
			if (!analysis_runnable.isRunning()) {
				mythread.start();
			} else {
				analysis_runnable.onResume();
			}

			findViewById(R.id.relativeLayout2).setVisibility(View.VISIBLE);
			findViewById(R.id.progressBar1).setVisibility(View.GONE);

			load_url = true;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the question fetch if the screen stops before it ends; the next onResume
		// finishes the activity anyway.
		if (lqc != null) {
			lqc.cancel(true);
		}
		GoogleAnalytics.getInstance(OnlineExam.this).reportActivityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(OnlineExam.this).reportActivityStart(this);
	}

	@Override
	protected void onDestroy() {
		// Ends the timing thread: mFinished stops its loop, and onResume wakes it if it is waiting
		// on the pause lock.
		analysis_runnable.mFinished = true;
		analysis_runnable.onResume();
		super.onDestroy();
	}

	/**
	 * Adapter that shows one string per cell using the exam grid layout. getView inflates a new
	 * view on every call and keeps the latest one in textView.
	 */
	class gridview_adapter extends BaseAdapter {
		TextView textView;
		Context con;
		String[] str;

		gridview_adapter(Context con, String[] str) {
			this.con = con;
			this.str = str;
		}

		public int getCount() {
			return str.length;
		}

		public Object getItem(int position) {

			return str[position];
		}

		public long getItemId(int position) {

			return textView.getId();
		}

		public TextView getTextView() {

			return textView;
		}

		public View getView(int position, View v, ViewGroup parent) {

			LayoutInflater layout_in = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layout_in.inflate(
					R.layout.exam_gridview_adapter_layout, null);
			textView = (TextView) view.findViewById(R.id.textView1);
			textView.setText(str[position]);

			return view;
		}
	}

	Dialog reportQADialog = null;

	/**
	 * Sends the question error report as a multipart form through OkHttp. The form carries the
	 * user's email and name from ConfigApp, the chosen type and description, the current question
	 * id, the course and exam names, app and device details, and whether the device is a tablet. A
	 * reply equal to "true", ignoring case, counts as sent; no network, an IO failure or any other
	 * reply shows the failure toast.
	 */
	@DebugLog
	class reportBUG extends AsyncTask<Void, Void, String> {
		String ret = "", platform = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd1 = new ProgressDialog(OnlineExam.this);
			pd1.setMessage("Sending Report...");
			pd1.show();

			if (ConfigApp.isTablet(OnlineExam.this)) {
				platform = "Tablet";
			} else {
				platform = "Mobile";
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String Url_rating = ConfigApp.BASEURL
					+ "index.php/capp/qa_error_report_app";
			Log.e("Q err Rpt > ", Url_rating);
			if (ConfigApp.isInternetAvailable(OnlineExam.this)) {
				try {
					Log.e("Report QA", "> > reportBUG < <");
					OkHttpClient client = new OkHttpClient();
					RequestBody requestBody = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart(
									"email_id",
									""
											+ ConfigApp.getKey(
													OnlineExam.this,
													ConfigApp.EMAILID))
							.addFormDataPart(
									"name",
									""
											+ ConfigApp.getKey(
													OnlineExam.this,
													ConfigApp.USERNAME))
							.addFormDataPart("error_type", "" + ERROR_TYPE)
							.addFormDataPart("error_des", "" + ERROR_DESC)
							.addFormDataPart(
									"exam_chapter_question_id",
									""
											+ chapter_question_id_list
													.get(question_no))
							.addFormDataPart(
									"course_name",
									""
											+ getIntent().getExtras().getString(
													"course_name"))
							.addFormDataPart(
									"exam_name",
									""
											+ getIntent().getExtras().getString(
													"title"))
							.addFormDataPart("app_version",
									"" + ConfigApp.getAppVersion(OnlineExam.this))
							.addFormDataPart("device_version",
									"" + ConfigApp.getDeviceVersion())
							.addFormDataPart("device_name",
									"" + ConfigApp.getDeviceName())
							.addFormDataPart("platform", "" + platform).build();

					// The later post call replaces the empty-body method set just before it, so
					// the form is what is sent.
					Request request = new Request.Builder().url(Url_rating)
							.method("POST", RequestBody.create(null, new byte[0]))
							.post(requestBody).build();
					Response response;
					response = client.newCall(request).execute();
					ret = response.body().string();
					Log.d("Report QA RESP - >> ", ret);
				} catch (IOException  e) {
					com.lorbevel.srijanpublisher.utility.ConfigApp.FabriclogUser(activity, e );
					e.printStackTrace();
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd1.dismiss();
			Log.e("Report Q-A >>> ", result);
			if (result.equalsIgnoreCase("true")) {
				Toast.makeText(OnlineExam.this,
						"Report Sent Successfully!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(OnlineExam.this,
						"Report Failed! Try Again later", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Progress dialog for the error report, kept apart from pd so it does not replace the exam's
	 * own loading dialog.
	 */
	ProgressDialog pd1;

	/**
	 * Stores the checkbox state as the text "true" or "false" for the current question and
	 * repaints the grid. Calling setChecked with the state the box already has does not fire the
	 * listener again, so there is no loop.
	 */
	class myCheckBoxChnageClicker implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (mark_review_list != null && mark_review_list.length > 0) {
				mark_review_list[question_no] = isChecked + "";
				if (isChecked) {
					mark_for_review.setChecked(true);
				} else {
					mark_for_review.setChecked(false);
				}
				updateGridView();
			}
		}
	}

	/**
	 * Wraps the base context with Calligraphy so its font settings apply to this activity's views.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
