/*
 * Runs a timed multiple-choice demo test. On start, load_question_count fetches the question list
 * for the "course_id" extra and chapter "5". It fills parallel per-question lists, builds a drawer
 * grid with one numbered tile per question, starts the MyCount countdown, and then runs
 * load_questions_answer for question 0. Next, previous and tile taps change question_no and start
 * a new load_questions_answer. Each load fetches that question's answers and restores the saved
 * choice and review flag. A chosen answer is stored as text in choice_selected_list, and review
 * flags go to mark_review_list. Analysis_runnable runs on its own thread and adds seconds to
 * ans_time_list for the current question. Submit shows a preview dialog; confirming it, or the
 * time running out, leads to result_calculator, which counts correct answers and opens
 * Demo_Result_Page.
 */
package com.lorbevel.srijanpublisher.exam;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Answer_analysis_custom_adapter;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DemoOnlineExam extends AppCompatActivity {
	TextView title, question, time_remain, question_nos;
	RadioButton ans1, ans2, ans3, ans4;
	RadioGroup ans_group;
	Button next, previous, submit, deselect,detail_view;
	CheckBox mark_for_review;
	ExNavigationDrawerFragment mNavigationDrawerFragment;
	ProgressBar pbar, pbar2;
	ImageButton done;
	DrawerLayout drawerlayout;
	TextView percentage;
	ImageView question_img, answer_img1, answer_img2, answer_img3, answer_img4, question_arrow;
	JSONObject jsonObject, values;
	String result = "";
	ProgressDialog pd, pd1;
	/**
	 * These lists are indexed by question position. An empty string in choice_selected_list means
	 * the question is unanswered. correct_answers_list holds each question's right answer as plain
	 * text once that question's answers have loaded. ans_time_list holds elapsed seconds as text.
	 */
	ArrayList<String> answers_list, correct_answers_list, question_list, chapter_question_id_list, choice_selected_list,
			exam_chapter_id_list, answer_id, chapter_question_id_answer_list,
			ans_time_list;

	/**
	 * cans, inans, unans and ans count correct, incorrect, unanswered and answered questions. The
	 * r_ counters count the same for questions marked for review. sc is a rounded-up percentage
	 * score. clearValues zeroes all of them before each calculation.
	 */
	int question_no = 0, sc = 0, count = 0, cans = 0, inans = 0, unans = 0, ans = 0,r_cans = 0, r_uans = 0,r_inans = 0,ans_time = 0;
	String exam_chapter_id, exam_result_id = "";
	Thread mythread;

	MyCount timerCount;
	ArrayList<String> total_answers_list;
	ArrayList<HashMap<String, String>> total_answers_list_report, answers_map_list, send_list;
	String[] question_str;
	JSONParser jParser;
	JSONArray arr;
	Answer_analysis_custom_adapter analysis_custom_adapter;
	Dialog result_dialog;
	/**
	 * finished makes back press leave directly and stops TimeFinished from showing. pause records
	 * that onPause ran. timer is set when the countdown ends. first_time_answer_blue highlights
	 * tile 1 once. load_url is false while an answer load is in flight, and navigation taps are
	 * ignored during that time.
	 */
	boolean select_anyone = false, finished = false, pause = false,timer = false,
			first_time_answer_blue = true,load_url = false;
	Analysis_runnable analysis_runnable;
	RelativeLayout exam_answer_layout;
	ListView answers_list_report;
	LinearLayout topLinearLayout;
	Tracker t;
	load_question_count lqc;
	CharSequence[] colors = null;
	String[] chart_colors = {"#1ABC9C", "#9365B8", "#FBA026", "#41A85F", "#2C82C9", "#D14841", "#475577", "#B8312F", "#00A885"};
	/**
	 * Holds one flag per question, written by the review checkbox as "true" or "false". It starts
	 * as empty strings and is sized in load_question_count.
	 */
	String[] mark_review_list;

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item != null) {
			if (item.getItemId() == android.R.id.home) {

				if (drawerlayout.isDrawerOpen(Gravity.RIGHT)) {
					drawerlayout.closeDrawer(Gravity.RIGHT);
				} else {
					drawerlayout.openDrawer(Gravity.RIGHT);
				}

			}

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Thread.setDefaultUncaughtExceptionHandler is process-wide, so it also covers the timing
		// thread and any thread without its own handler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(DemoOnlineExam.this));

		setContentView(R.layout.exactivity_main);
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("DemoTest");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// The fragment is wired to the drawer here. Its tl, que and txt members are filled later,
		// in load_question_count.onPostExecute.
		mNavigationDrawerFragment = (ExNavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);

		drawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerlayout);

		title = (TextView) findViewById(R.id.title);
		question = (TextView) findViewById(R.id.question);
		time_remain = (TextView) findViewById(R.id.time_remain);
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
		// question_img is reassigned to the question_arrow view. The drawer-toggle listener below
		// is therefore attached to the arrow, not to the view found at R.id.question_img.
		question_img = (ImageView) findViewById(R.id.question_arrow);
		// The launching intent must carry "title", "timing" and "course_id" extras. getExtras() is
		// read without a null check here and again in the loaders and in result_calculator.
		title.setText(getIntent().getExtras().getString("title") + "");
		exam_chapter_id = "5";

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
		analysis_runnable = new Analysis_runnable();
		// The thread is created here but not started; load_questions_answer.onPostExecute starts
		// it after the first question has loaded.
		mythread = new Thread(analysis_runnable);


		// The task is kept in lqc so that onStop can cancel it.
		lqc = new load_question_count();
		lqc.execute();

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

		// The test opens on question 0, so there is no previous question yet.
		previous.setEnabled(false);

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Navigation only acts once the current load has finished. Pausing the timing
				// runnable first stops seconds from being credited to the old question_no while
				// the next one loads; the load's onPostExecute resumes it.
				if(load_url)
				{
					analysis_runnable.onPause();
					Log.i("", question_list.size() + "Next:" + question_no + "," + (question_list.size() - 2));
					// size - 2 is the second-to-last index. For example, with 10 questions,
					// question_no 8 becomes 9, the last index, so next is disabled.
					if (question_no == question_list.size() - 2) {
						question_no++;
						next.setEnabled(false);
						previous.setEnabled(true);
						new load_questions_answer()
								.execute();
					} else {
						question_no++;
						next.setEnabled(true);
						previous.setEnabled(true);
						new load_questions_answer()
								.execute();
					}
					// This recolours the tiles at once for the new question_no, before its answers
					// arrive.
					updateGridView();
				}
				updatePercetage();
			}
		});

		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if(load_url)
				{
					analysis_runnable.onPause();
					Log.i("", "Previous:" + question_no);
					// Stepping back from index 1 lands on question 0, so previous is disabled.
					if (question_no == 1) {
						question_no--;
						previous.setEnabled(false);
						next.setEnabled(true);
						new load_questions_answer()
								.execute();
					} else {
						question_no--;
						previous.setEnabled(true);
						next.setEnabled(true);
						new load_questions_answer()
								.execute();
					}
					updateGridView();
				}
				updatePercetage();
			}
		});

		// Any check change in the group records the current selection through setPosition.
		ans_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setPosition();
			}
		});

		// Each answer handler leaves only its own button checked and then records the choice. The
		// setChecked calls can also fire the group listener, and that just calls setPosition
		// again.
		ans1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

		// Tapping an answer's image selects the matching radio button and records it, in the same
		// way as tapping the button.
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
				// Submit opens the preview report first; the test only ends when that dialog's
				// submit is pressed.
				calculatePreview();
			}
		});

		deselect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The stored choice is cleared before the buttons are unchecked. setPosition,
				// fired by the group listener, finds nothing checked and leaves the empty entry
				// alone.
				choice_selected_list.set(question_no, "");
				ans1.setChecked(false);
				ans2.setChecked(false);
				ans3.setChecked(false);
				ans4.setChecked(false);

				updateGridView();
				updatePercetage();
			}
		});

		mark_for_review.setOnCheckedChangeListener(new myCheckBoxChnageClicker());

		// This is assigned after lqc.execute() but still in time. The onPostExecute that attaches
		// text_click to every tile runs on the main thread only after onCreate returns.
		mNavigationDrawerFragment.text_click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (drawerlayout != null) {
					if (drawerlayout.isDrawerOpen(Gravity.RIGHT)) {
						drawerlayout.closeDrawer(Gravity.RIGHT);
					}
				}

				if(load_url)
				{
					try {
						// If the clicked view is not found among the tiles, position stays 0 and question
						// 1 is selected.
						int position = 0;

						// The tile is found by reference equality. If no tile matches, position
						// stays 0.
						for (int i = 0; i < mNavigationDrawerFragment.txt.length; i++) {
							if (v == mNavigationDrawerFragment.txt[i]) {
								position = i;
							}
						}

						if (question_no != position) {

							analysis_runnable.onPause();
							question_no = position;
							// This is the last question. previous stays enabled unless the test
							// has a single question.
							if (question_no == question_list.size() - 1) {
								next.setEnabled(false);
								previous.setEnabled(question_no > 0);
								new load_questions_answer().execute();
							} else if (question_no == 0) {
								previous.setEnabled(false);
								next.setEnabled(true);
								new load_questions_answer().execute();
							} else {
								next.setEnabled(true);
								previous.setEnabled(true);
								new load_questions_answer().execute();
							}

						}
						// Same colouring as updateGridView: a review mark overrides an answer, and
						// the lines after the loop paint the current tile over everything else.
						for (int i = 0; i < question_list.size(); i++) {
							if (!choice_selected_list.get(i).equalsIgnoreCase("")) {
								mNavigationDrawerFragment.txt[i].setBackgroundColor(Color.parseColor("#439230"));
								mNavigationDrawerFragment.txt[i].setTextColor(Color.parseColor("#ffffff"));
							} else if (mark_review_list[i].equalsIgnoreCase("true")) {
								mNavigationDrawerFragment.txt[i].setBackgroundColor(Color.parseColor("#FFB700"));
								mNavigationDrawerFragment.txt[i].setTextColor(Color.parseColor("#ffffff"));
							} else if (i == question_no) {
								mNavigationDrawerFragment.txt[i].setBackgroundColor(Color.parseColor("#3399FE"));
								mNavigationDrawerFragment.txt[i].setTextColor(Color.parseColor("#ffffff"));
							} else {
								mNavigationDrawerFragment.txt[i].setBackgroundColor(Color.parseColor("#D2D2D2"));
								mNavigationDrawerFragment.txt[i].setTextColor(Color.parseColor("#000000"));
							}

							if (mark_review_list[i].equalsIgnoreCase("true")) {
								mNavigationDrawerFragment.txt[i].setBackgroundColor(Color.parseColor("#FFB700"));
								mNavigationDrawerFragment.txt[i].setTextColor(Color.parseColor("#ffffff"));
							}
						}

						mNavigationDrawerFragment.txt[question_no].setBackgroundColor(Color.parseColor("#3399FE"));
						mNavigationDrawerFragment.txt[question_no].setTextColor(Color.parseColor("#ffffff"));
					} catch (final Exception e) {
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(DemoOnlineExam.this, null)
												.getDescription(Thread.currentThread().getName(), e))
								.setFatal(false)
								.build());
						Toast.makeText(getApplicationContext(), "UI Error Occured!Try again", Toast.LENGTH_SHORT).show();
						finished = true;
						onBackPressed();
					}

					updatePercetage();
				}

			}
		};
	}

	/**
	 * Zeroing every counter keeps repeated previews or submits from adding to the counts of a
	 * previous run.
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
	 * The first checked button's displayed text becomes the stored choice. If none is checked, the
	 * stored entry is left unchanged. The text is already rendered from HTML, so it matches
	 * correct_answers_list entries built with Html.fromHtml(...).toString().
	 */
	public void setPosition() {
		select_anyone = true;
		if (ans1.isChecked()) {
			choice_selected_list.set(question_no, ans1.getText().toString());
		} else if (ans2.isChecked()) {
			choice_selected_list.set(question_no, ans2.getText().toString());

		} else if (ans3.isChecked()) {
			choice_selected_list.set(question_no, ans3.getText().toString());

		} else if (ans4.isChecked()) {
			choice_selected_list.set(question_no, ans4.getText().toString());

		}
		updateGridView();
		updatePercetage();
	}

	/**
	 * Shown by MyCount.onTick when two minutes remain; its button only dismisses it.
	 */
	private void TimeUp() {
		final Dialog dialog = new Dialog(DemoOnlineExam.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.alert_image_single);

		Button submit = (Button) dialog.findViewById(R.id.submit);
		ImageView alert_image = (ImageView) dialog.findViewById(R.id.alert_image);
		alert_image.setImageResource(R.drawable.test_2mins_alert);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The button dismisses the dialog and submits through calculate. Because the dialog is
	 * cancelable, closing it with back dismisses it without calculating.
	 */
	private void TimeFinished() {
		final Dialog dialog = new Dialog(DemoOnlineExam.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.alert_image_single);

		final Button submit = (Button) dialog.findViewById(R.id.submit);
		ImageView alert_image = (ImageView) dialog.findViewById(R.id.alert_image);
		alert_image.setImageResource(R.drawable.test_time_end_alert);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				calculate();
			}
		});

		dialog.show();
	}

	/**
	 * Final submission: this clears the counters, pauses the timing runnable and hands off to
	 * result_calculator.
	 */
	public void calculate() {
		Log.e("TESTER", " >> Calculate ");
		clearValues();
		analysis_runnable.onPause();

		boolean temp = false;

		// Both branches below end in result_calculator; the scan only sets temp.
		for (int i = 0; i < mark_review_list.length; i++) {
			if (mark_review_list[i].equalsIgnoreCase("true")) {
				temp = true;
			}
		}

		if (temp == false) {
			result_calculator();
		} else {
			for (int i = 0; i < choice_selected_list.size(); i++) {
				if (choice_selected_list.get(i).equalsIgnoreCase("")) {
				}
			}
			result_calculator();
		}
	}

	/**
	 * Counts the review-marked questions and passes that count to the preview dialog.
	 */
	public void calculatePreview() {
		Log.e("TESTER P", " >> Calculate PREVIEW");
		clearValues();
		int markCount = 0;
		boolean temp = false;

		for (int i = 0; i < mark_review_list.length; i++) {
			if (mark_review_list[i].equalsIgnoreCase("true")) {
				// markCount counts every question marked for review, answered or not. It is shown as
				// the review total in the report dialog.
				markCount++;
				temp = true;
			}
		}

		if (temp == false) {
			result_calculatorPreview(markCount);
		} else {
			for (int i = 0; i < choice_selected_list.size(); i++) {
				if (choice_selected_list.get(i).equalsIgnoreCase("")) {
				}
			}
			result_calculatorPreview(markCount);
		}
	}

	/**
	 * Submit ends the test right away. Continue resumes timing, but if the countdown has already
	 * finished (timer), the test is submitted anyway and a toast is shown.
	 */
	private void reviewAlert(int markCount) {

		AlertDialog.Builder alert = new AlertDialog.Builder(DemoOnlineExam.this);
		alert.setTitle("Alert!");
		alert.setCancelable(false);
		alert.setMessage("You have marked for review " + markCount + " questions. Would you like to continue?");
		alert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				result_calculator();
			}
		});

		alert.setNegativeButton("Continue", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				analysis_runnable.onResume();
				dialog.dismiss();

				if (timer) {
					result_calculator();
					Toast.makeText(getApplicationContext(), "Sorry, Your exam time has been finished!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		final AlertDialog alert_d = alert.create();

		alert_d.setCanceledOnTouchOutside(false);
		alert_d.show();

	}

	/**
	 * Recomputes the same counts as result_calculator and shows them in the alert_exam_report
	 * dialog. It does not cancel the timer or leave the activity. The dialog's submit goes through
	 * calculate; continue_test only dismisses it.
	 */
	public void result_calculatorPreview(int markCount) {
		Log.e("TESTER P", " >> Result Calculate PREVIEW");
		int rr_cans;

		int temp1 = 0;
		for (int i = 0; i < choice_selected_list.size(); i++) {
			if (!choice_selected_list.get(i).equalsIgnoreCase("")) {
				temp1++;
			}
		}

		// temp1 counts the answered questions. With none answered, select_anyone is cleared and
		// the score path yields zero.
		if (temp1 == 0) {
			select_anyone = false;
		}

		if (select_anyone == true && temp1 != 0) {
			rr_cans = 0;
			for (int i = 0; i < choice_selected_list.size(); i++) {
				// The non-empty check stops an unanswered question whose correct answer has not
				// loaded from counting as correct, since both would be empty strings.
				if (correct_answers_list.get(i).equalsIgnoreCase(choice_selected_list.get(i).toString())
						&& !correct_answers_list.get(i).equalsIgnoreCase("")) {
					rr_cans++;
				}
			}

		} else {
			sc = 0;
			rr_cans = 0;
		}
		// For example, 7 correct of 20 gives 35, and 1 of 3 gives 33.33…, which rounds up to 34.
		// With no questions the division gives NaN, and casting that to int gives 0.
		sc = (int) Math.ceil(((float) rr_cans / question_list.size()) * 100);

		// Marked questions are split into unanswered, correct and incorrect. Unlike the cans
		// count, this comparison has no check that the correct answer is non-empty.
		for (int i = 0; i < mark_review_list.length; i++) {
			if (mark_review_list[i].equalsIgnoreCase("true")) {
				if (choice_selected_list.get(i).equalsIgnoreCase("")) {
					r_uans++;
				} else {
					if (correct_answers_list.get(i).equalsIgnoreCase(choice_selected_list.get(i).toString())) {
						r_cans++;
					} else {
						r_inans++;
					}
				}
			}
		}
		total_answers_list_report = new ArrayList<HashMap<String, String>>();
		answers_map_list = new ArrayList<HashMap<String, String>>();
		send_list = new ArrayList<HashMap<String, String>>();

		// Each question adds to exactly one of unans or ans, and each answered one to cans or
		// inans. With 10 questions and 6 answered, 4 of them right, this gives unans 4, ans 6,
		// cans 4 and inans 2.
		for (int i = 0; i < question_list.size(); i++) {

			if (choice_selected_list.get(i).equalsIgnoreCase("")) {
				unans++;
			} else {
				if (correct_answers_list.get(i).equalsIgnoreCase(choice_selected_list.get(i).toString())
						&& !correct_answers_list.get(i).equalsIgnoreCase("")) {
					cans++;
				} else {
					inans++;
				}
				ans++;
			}

		}
		final Dialog dialog = new Dialog(DemoOnlineExam.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.alert_exam_report);
		TextView total_questions = (TextView) dialog.findViewById(R.id.total_questions);
		TextView answered = (TextView) dialog.findViewById(R.id.answered);
		TextView unanswered = (TextView) dialog.findViewById(R.id.unanswered);
		TextView mark_for_review = (TextView) dialog.findViewById(R.id.mark_for_review);

		total_questions.setText(": " + question_list.size());
		answered.setText(": " + ans);
		unanswered.setText(": " + unans);
		// This shows markCount, the number of marked questions whether answered or not, rather
		// than the r_ counters.
		mark_for_review.setText(": " + markCount);
		final Button submit = (Button) dialog.findViewById(R.id.submit);
		Button continue_test = (Button) dialog.findViewById(R.id.continue_test);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				calculate();
			}
		});
		continue_test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Final scoring. It pauses the timing thread if it is alive, counts answers, cancels the
	 * countdown, and replaces this activity with Demo_Result_Page.
	 */
	public void result_calculator() {
		Log.e("TESTER", " >> Result Calculate ");

		if(mythread!=null && mythread.isAlive())
		{
			analysis_runnable.onPause();
		}

		int rr_cans;
		int temp1 = 0;

		for (int i = 0; i < choice_selected_list.size(); i++) {
			if (!choice_selected_list.get(i).equalsIgnoreCase("")) {
				temp1++;
			}
		}

		if (temp1 == 0) {
			select_anyone = false;
		}
		if (select_anyone == true && temp1 != 0) {
			rr_cans = 0;
			for (int i = 0; i < choice_selected_list.size(); i++) {
				if (correct_answers_list.get(i).equalsIgnoreCase(choice_selected_list.get(i).toString())
						&& !correct_answers_list.get(i).equalsIgnoreCase("")) {
					rr_cans++;
				}
			}

		} else {
			sc = 0;
			rr_cans = 0;
		}
		sc = (int) Math.ceil(((float) rr_cans / question_list.size()) * 100);

		// timerCount is created in load_question_count.onPostExecute, so this method needs that to
		// have run. Cancelling stops onFinish from showing TimeFinished after submission.
		timerCount.cancel();

		for (int i = 0; i < mark_review_list.length; i++) {
			if (mark_review_list[i].equalsIgnoreCase("true")) {
				if (choice_selected_list.get(i).equalsIgnoreCase("")) {
					r_uans++;
				} else {
					if (correct_answers_list.get(i).equalsIgnoreCase(choice_selected_list.get(i).toString())) {
						r_cans++;
					} else {
						r_inans++;
					}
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
				if (correct_answers_list.get(i).equalsIgnoreCase(choice_selected_list.get(i).toString())
						&& !correct_answers_list.get(i).equalsIgnoreCase("")) {
					cans++;
				} else {
					inans++;
				}
				ans++;
			}

		}

		// The result page gets the correct count, the number of questions, the remaining time as
		// currently shown and the original "timing" extra. The course and result ids are sent
		// empty.
		Intent i = new Intent(DemoOnlineExam.this, Demo_Result_Page.class);
		i.putExtra("course_name", "");
		i.putExtra("title", getIntent().getExtras().getString("title").toString() + "");
		i.putExtra("cans", cans + "");
		i.putExtra("question_list_size", question_list.size() + "");
		i.putExtra("time_remain", time_remain.getText().toString() + "");
		i.putExtra("course_id", "");
		i.putExtra("exam_result_id", "");
		i.putExtra("timing", getIntent().getExtras().getString("timing").toString() + "");
		startActivity(i);
		// finish() removes the test from the back stack, so back from the result page does not
		// return to it.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only records the pause; onResume decides what to do with it.
		pause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Any resume that follows a pause of this activity ends the test without a result. The
		// countdown is cancelled, the timing thread is paused and the activity finishes.
		if (pause) {

			if (timerCount != null)
				timerCount.cancel();
			Toast.makeText(getApplicationContext(), "Abnormally exit from exam", Toast.LENGTH_SHORT).show();
			finished = true;
			if (finished) {
				if(mythread!=null && mythread.isAlive())
				analysis_runnable.onPause();
			}

			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Once finished is set, back leaves normally after pausing the timing thread. Otherwise
		// the confirmation dialog is shown.
		if (finished) {
			if(mythread!=null && mythread.isAlive())
			analysis_runnable.onPause();
			super.onBackPressed();
		} else {
			ExamBackPressed();
		}

	}

	/**
	 * The reject button is relabelled to submit through the preview, and the submit button is
	 * relabelled to only dismiss and continue.
	 */
	private void ExamBackPressed() {
		final Dialog dialog = new Dialog(DemoOnlineExam.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.alert_image);

		ImageView alert_image = (ImageView) dialog.findViewById(R.id.alert_image);
		alert_image.setImageResource(R.drawable.test_not_completed_alert);

		Button reject = (Button) dialog.findViewById(R.id.reject);
		reject.setText("SUBMIT TEST");
		reject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				calculatePreview();
				dialog.dismiss();
			}
		});

		Button submit = (Button) dialog.findViewById(R.id.submit);
		submit.setText("CONTINUE TEST");
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Ticks every second while the test runs. It shows the remaining time, turns it red in the
	 * last minute, warns at two minutes, and on finishing offers submission unless the test is
	 * already finished.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			timer = true;
			if (!finished) {
				Log.e("EXAM", "Exam submitted automatically");
				TimeFinished();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// For example, 125000 ms gives minutes 2 and seconds 5, shown as "02:05". Since
			// seconds is always at most 59, the red check is true on every tick with under a
			// minute left.
			long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
			long seconds = (millisUntilFinished / 1000) % 60;
			time_remain.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
			if (minutes == 0 && seconds <= 59) {
				time_remain.setTextColor(Color.RED);
			}
			// The warning fires on the tick whose remaining time falls within the 2:00 second.
			if (minutes == 2 && seconds == 0) {
				TimeUp();
			}
		}

	}

	/**
	 * Stores the review flag for the current question and repaints the tiles. The setChecked calls
	 * keep the box's existing state, and CompoundButton only notifies listeners on a change, so
	 * they do not fire this listener again.
	 */
	class myCheckBoxChnageClicker implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			mark_review_list[question_no] = isChecked + "";
			if (isChecked) {
				mark_for_review.setChecked(true);
			} else {
				mark_for_review.setChecked(false);
			}
			updateGridView();
		}
	}

	/**
	 * Colour precedence per tile: a review mark wins, then an answer, then being the current
	 * question, then the default grey. An answered current question therefore shows as answered,
	 * not as current. txt must have at least question_list.size() tiles.
	 */
	public void updateGridView() {
		for (int i = 0; i < question_list.size(); i++) {
			if (!choice_selected_list.get(i).equalsIgnoreCase("")) {
				mNavigationDrawerFragment.txt[i].setBackgroundColor(Color.parseColor("#439230"));
				mNavigationDrawerFragment.txt[i].setTextColor(Color.parseColor("#ffffff"));
			} else if (mark_review_list[i].equalsIgnoreCase("true")) {
				mNavigationDrawerFragment.txt[i].setBackgroundColor(Color.parseColor("#FFB700"));
				mNavigationDrawerFragment.txt[i].setTextColor(Color.parseColor("#ffffff"));
			} else if (i == question_no) {
				mNavigationDrawerFragment.txt[i].setBackgroundColor(Color.parseColor("#3399FE"));
				mNavigationDrawerFragment.txt[i].setTextColor(Color.parseColor("#ffffff"));
			} else {
				mNavigationDrawerFragment.txt[i].setBackgroundColor(Color.parseColor("#D2D2D2"));

				mNavigationDrawerFragment.txt[i].setTextColor(Color.parseColor("#000000"));
			}

			if (mark_review_list[i].equalsIgnoreCase("true")) {
				mNavigationDrawerFragment.txt[i].setBackgroundColor(Color.parseColor("#FFB700"));
				mNavigationDrawerFragment.txt[i].setTextColor(Color.parseColor("#ffffff"));
			}

		}
	}

	/**
	 * Inflates a fresh view on every getView call without reusing convertView. tv keeps the
	 * TextView from the most recent call, and getItemId returns that view's id for any position.
	 */
	class gridview_adapter extends BaseAdapter {
		String[] labels_list;
		Context context;
		TextView tv;

		gridview_adapter(Context c, String[] response_list) {
			this.context = c;
			this.labels_list = response_list;
		}

		@Override
		public int getCount() {
			return labels_list.length;
		}

		@Override
		public Object getItem(int arg0) {
			return labels_list[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return tv.getId();
		}

		public TextView getTextView() {
			return tv;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridView = inflater.inflate(R.layout.exam_gridview_adapter_layout, null);
			tv = (TextView) gridView.findViewById(R.id.textView1);

			tv.setText(labels_list[position]);
			return gridView;

		}
	}

	/**
	 * Loads the answers for question_no. onPreExecute clears answers_list and blocks navigation.
	 * doInBackground fetches and filters the answers. onPostExecute fills the buttons, restores
	 * the saved choice and review flag, and resumes timing.
	 */
	class load_questions_answer extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			answers_list.clear();
			load_url = false;
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			jParser = new JSONParser();
			// question_no is read on the background thread. It is safe from change mid-load only
			// because navigation is blocked while load_url is false.
			arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/" + "get_chapter_answers/"
					+ exam_chapter_id_list.get(question_no) + "/" + chapter_question_id_list.get(question_no));

			if (arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					try {
						jsonObject = arr.getJSONObject(i);
					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(DemoOnlineExam.this, null)
												.getDescription(Thread.currentThread().getName(), e))
								.setFatal(false).build());
					}
					try {
						if (jsonObject.getString("DISPLAY_STATUS").equalsIgnoreCase("Y")) {
							if (jsonObject.isNull("IMAGE_NAME")
									|| jsonObject.getString("IMAGE_NAME").equalsIgnoreCase("")) {
								// Only displayed, image-free answers become buttons. The other
								// three lists are not cleared in onPreExecute, so they gain
								// entries on every load.
								answers_list.add(jsonObject.getString("ANSWER"));
								chapter_question_id_answer_list.add(jsonObject.getString("CHAPTER_QUESTION_ID"));
								answer_id.add(jsonObject.getString("CHAPTER_ANSWER_ID"));
								total_answers_list.add(jsonObject.getString("ANSWER"));
							}

						}
						// The right answer is recorded even when it is hidden or has an image. It
						// is stored as rendered text so it compares directly with the button text
						// saved by setPosition.
						if (jsonObject.getString("RIGHT_ANSWER").equalsIgnoreCase("Y")) {
							correct_answers_list.set(question_no,
									Html.fromHtml(jsonObject.getString("ANSWER").toString()).toString());
						}
					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(DemoOnlineExam.this, null)
												.getDescription(Thread.currentThread().getName(), e))
								.setFatal(false).build());
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Buttons beyond the answer count are hidden. Buttons for answers that are present are
			// made visible again in the loop below, so a 4-answer question after a 2-answer one
			// shows all four.
			if (answers_list.size() == 3) {
				ans4.setVisibility(View.INVISIBLE);
			} else if (answers_list.size() == 2) {
				ans3.setVisibility(View.INVISIBLE);
				ans4.setVisibility(View.INVISIBLE);
			}

			// Clearing the checks for an unanswered question fires setPosition, which finds
			// nothing checked and stores nothing.
			if (choice_selected_list.get(question_no).equalsIgnoreCase("")) {
				ans1.setChecked(false);
				ans2.setChecked(false);
				ans3.setChecked(false);
				ans4.setChecked(false);
			}

			for (int i = 0; i < answers_list.size(); i++) {

				if (i == 0) {
					ans1.setText(Html.fromHtml(answers_list.get(i)));
					ans1.setVisibility(View.VISIBLE);
				} else if (i == 1) {
					ans2.setText(Html.fromHtml(answers_list.get(i)));
					ans2.setVisibility(View.VISIBLE);
				} else if (i == 2) {
					ans3.setText(Html.fromHtml(answers_list.get(i)));
					ans3.setVisibility(View.VISIBLE);
				} else if (i == 3) {
					ans4.setText(Html.fromHtml(answers_list.get(i)));
					ans4.setVisibility(View.VISIBLE);
				}
				// A saved choice is restored by matching its text to the rendered answer. The
				// resulting check change re-saves the same text through setPosition.
				if(choice_selected_list.get(question_no).equalsIgnoreCase(Html.fromHtml(answers_list.get(i).toString())
						+ ""))
				{
					if(i==0){
						ans1.setChecked(true);
						ans2.setChecked(false);
						ans3.setChecked(false);
						ans4.setChecked(false);
					}
					if(i==1){
						ans2.setChecked(true);
						ans1.setChecked(false);
						ans3.setChecked(false);
						ans4.setChecked(false);
					}
					if(i==2){
						ans3.setChecked(true);
						ans1.setChecked(false);
						ans2.setChecked(false);
						ans4.setChecked(false);
					}
					if(i==3){
						ans4.setChecked(true);
						ans1.setChecked(false);
						ans2.setChecked(false);
						ans3.setChecked(false);
					}
				}
			}

			// Setting the checkbox fires myCheckBoxChnageClicker, which writes back the same flag.
			if (mark_review_list[question_no].equalsIgnoreCase("true")) {
				mark_for_review.setChecked(true);
			} else {
				mark_for_review.setChecked(false);
			}
			question.setText(question_no + 1 + ") " + Html.fromHtml(question_list.get(question_no)));
			question_nos.setText((question_no + 1) + "/" + question_list.size());

			// Only on the first load is tile 1 painted as current. Later highlighting comes from
			// updateGridView and the tile click handler.
			if(first_time_answer_blue) {
				mNavigationDrawerFragment.txt[0].setBackgroundColor(Color.parseColor("#3399FE"));
				mNavigationDrawerFragment.txt[0].setTextColor(Color.parseColor("#ffffff"));
				first_time_answer_blue = false;
			}
			// isRunning returns the paused flag. On the first load it is false, so the thread is
			// started. Each navigation pauses the runnable before loading, so later loads take the
			// onResume branch.
			if(!analysis_runnable.isRunning())
			{
				mythread.start();
			}else{
				analysis_runnable.onResume();
			}


			findViewById(R.id.relativeLayout2).setVisibility(View.VISIBLE);
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			// Setting load_url re-enables navigation now that the question is shown.
			load_url = true;
		}
	}

	/**
	 * Loads the test. It shows a blocking progress dialog, fetches all questions, fills the
	 * parallel lists and review flags, then starts the countdown, builds the tile grid and
	 * triggers the first answer load.
	 */
	class load_question_count extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(DemoOnlineExam.this);
			pd.setMessage("Loading Test...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			jParser = new JSONParser();
			arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/" + "fa_questions_by_course_id/"
					+ getIntent().getExtras().getString("course_id") + "/" + exam_chapter_id);
			question_str = new String[arr.length()];
			for (int i = 0; i < arr.length(); i++) {
				try {
					jsonObject = arr.getJSONObject(i);
				} catch (JSONException e) {
					t.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(DemoOnlineExam.this, null)
											.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());
				}
				try {

					if (jsonObject.getString("DISPLAY_STATUS").equalsIgnoreCase("Y")) {
						// A question is kept only when it is displayed and its IMAGE_NAME text is
						// exactly "null".
						if (jsonObject.getString("IMAGE_NAME").equalsIgnoreCase("null")) {
							question_list.add(jsonObject.getString("QUESTION"));
							chapter_question_id_list.add(jsonObject.getString("CHAPTER_QUESTION_ID"));
							exam_chapter_id_list.add(jsonObject.getString("EXAM_CHAPTER_ID"));
						}
					}
				} catch (JSONException e) {
					t.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(DemoOnlineExam.this, null)
											.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());
				}
				// These entries are added for every array element, whether or not the question was
				// kept.
				question_str[i] = (i + 1) + "";
				choice_selected_list.add("");
				correct_answers_list.add("");
				ans_time_list.add("0");
			}

			// mark_review_list matches choice_selected_list in length. Its entries start empty,
			// which every reader treats as not marked.
			mark_review_list = new String[choice_selected_list.size()];

			for (int i = 0; i < mark_review_list.length; i++) {
				mark_review_list[i] = "";
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd != null)
				pd.dismiss();
			// The "timing" extra is in seconds. For example, "600" gives 600000 ms, shown as
			// "10:00". Zero falls back to 1200000 ms, which is 20 minutes. parseInt throws on text
			// that is not a number.
			count = Integer.parseInt(getIntent().getExtras().getString("timing"));
			if(count != 0) {
				timerCount = new MyCount(Integer.parseInt(getIntent().getExtras()
						.getString("timing").toString().trim()) * 1000,
						1000);
			}else {
				timerCount = new MyCount(1200000, 1000);
			}
			timerCount.start();
			finished = false;


			// One table row per five tiles, and one tile per kept question.
			mNavigationDrawerFragment.que = new TableRow[question_list.size()];
			mNavigationDrawerFragment.txt = new TextView[question_list.size()];
			TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 5, 5, 5);
			// Five question numbers per row; a partial last row holds the remainder
			int rows = question_list.size() / 5;
			int count = 0;
			// For example, 12 questions give 2 full rows plus a remainder of 2, so rows is 3 and
			// the last row holds 2 tiles. The local count shadows the field of the same name.
			if (question_list.size() % 5 != 0) {
				rows = rows + 1;
				count = question_list.size() % 5;
			}
			int z = 0;
			for (int i = 0; i < rows; i++) {
				mNavigationDrawerFragment.que[i] = new TableRow(DemoOnlineExam.this);
				mNavigationDrawerFragment.que[i].setLayoutParams(lp);
				if (count == 0 || i != rows - 1) {
					for (int j = 0; j < 5; j++) {
						mNavigationDrawerFragment.txt[z] = new TextView(DemoOnlineExam.this);
						mNavigationDrawerFragment.txt[z].setText((z + 1) + "");
						mNavigationDrawerFragment.txt[z].setTextColor(Color.WHITE);
						mNavigationDrawerFragment.txt[z].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						mNavigationDrawerFragment.txt[z].setTextAppearance(getApplicationContext(),
								android.R.style.TextAppearance_DeviceDefault_Medium);
						mNavigationDrawerFragment.txt[z].setBackgroundColor(Color.parseColor("#D2D2D2"));
						mNavigationDrawerFragment.txt[z].setTextColor(Color.parseColor("#000000"));
						// One-digit numbers get equal padding, two-digit numbers get narrower side
						// padding, and longer numbers keep the default.
						if ((z + 1 + "").length() == 1) {
							mNavigationDrawerFragment.txt[z].setPadding(24, 24, 24, 24);
						} else if ((z + 1 + "").length() == 2) {
							mNavigationDrawerFragment.txt[z].setPadding(18, 24, 18, 24);
						}
						mNavigationDrawerFragment.txt[z].setLayoutParams(lp);
						// Every tile shares text_click, which finds the tapped tile's index by
						// comparing it against txt.
						mNavigationDrawerFragment.txt[z].setOnClickListener(mNavigationDrawerFragment.text_click);

						mNavigationDrawerFragment.que[i].addView(mNavigationDrawerFragment.txt[z]);

						z++;
					}
				} else {
					for (int j = 0; j < count; j++) {
						mNavigationDrawerFragment.txt[z] = new TextView(DemoOnlineExam.this);
						mNavigationDrawerFragment.txt[z].setText((z + 1) + "");
						mNavigationDrawerFragment.txt[z].setTextColor(Color.WHITE);
						if ((z + 1 + "").length() == 1) {
							mNavigationDrawerFragment.txt[z].setPadding(24, 24, 24, 24);

						} else if ((z + 1 + "").length() == 2) {
							mNavigationDrawerFragment.txt[z].setPadding(18, 24, 18, 24);

						}
						mNavigationDrawerFragment.txt[z].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						mNavigationDrawerFragment.txt[z].setTextAppearance(getApplicationContext(),
								android.R.style.TextAppearance_DeviceDefault_Medium);
						mNavigationDrawerFragment.txt[z].setBackgroundColor(Color.parseColor("#D2D2D2"));
						mNavigationDrawerFragment.txt[z].setTextColor(Color.parseColor("#000000"));
						mNavigationDrawerFragment.txt[z].setLayoutParams(lp);
						mNavigationDrawerFragment.txt[z].setOnClickListener(mNavigationDrawerFragment.text_click);

						mNavigationDrawerFragment.que[i].addView(mNavigationDrawerFragment.txt[z]);
						z++;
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

			// question_no is still 0 here, so the first load shows question 1.
			new load_questions_answer().execute();

		}
	}

	/**
	 * Shows the share of answered questions, rounded down. For example, 3 of 8 gives 37.5, shown
	 * as "37%". With no questions the NaN casts to 0, giving "0%".
	 */
	public void updatePercetage() {
		pbar2.setMax(question_list.size());
		int temp1 = 0;
		for (int i = 0; i < choice_selected_list.size(); i++) {
			if (!choice_selected_list.get(i).equalsIgnoreCase("")) {
				temp1++;
			}
		}
		pbar2.setProgress(temp1);
		percentage.setText((int) Math.floor(((float) temp1 / question_list.size()) * 100) + "%");
	}

	/**
	 * Times each question on a background thread. mPauseLock guards mPaused and mFinished. onPause
	 * and onResume hold and release the loop, and onFinish ends it.
	 */
	public class Analysis_runnable implements Runnable {

		private Object mPauseLock ;
		private boolean mPaused ;
		private boolean mFinished ;

		public Analysis_runnable() {
			mPauseLock = new Object();
			mPaused = false;
			mFinished = false;
		}

		@Override
		public void run() {

			// Counts seconds spent on the current question
			while (!mFinished) {
				// An empty entry counts as 0. For example, "4" becomes "5" after this pass.
				if(ans_time_list.get(question_no).equalsIgnoreCase("")) {
					ans_time = 0;
				}else{
					ans_time = Integer.parseInt(ans_time_list.get(question_no).toString());
				}
				ans_time++;
				ans_time_list.set(question_no, ans_time+"");
				// The second is added before sleeping, so a question gets credit as soon as timing
				// starts or resumes.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					t.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(DemoOnlineExam.this, null)
											.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());
				}

				// Pause support
				synchronized (mPauseLock) {
					// The while loop re-checks mPaused after each wake-up. Only onResume or
					// onFinish, which clear the flag and call notifyAll, release the thread.
					while (mPaused) {
						try {
							mPauseLock.wait();
						} catch (InterruptedException e) {
							t.send(new HitBuilders.ExceptionBuilder()
									.setDescription(
											new StandardExceptionParser(DemoOnlineExam.this, null)
													.getDescription(Thread.currentThread().getName(), e))
									.setFatal(false).build());
						}
					}
				}
			}
		}

		/**
		 * Call this on pause.
		 */
		public void onPause() {
			synchronized (mPauseLock) {
				mPaused = true;
			}
		}

		/**
		 * Call this on resume.
		 */
		public void onResume() {
			synchronized (mPauseLock) {
				mPaused = false;
				mPauseLock.notifyAll();
			}
		}

		public boolean isRunning()
		{
			// A true result means paused, not running.
			return	mPaused;
		}

		/**
		 * Clears mPaused as well, so a thread waiting in run() wakes up and leaves the loop at its
		 * next check of mFinished.
		 */
		private void onFinish() {
			synchronized (mPauseLock) {
				mFinished = true;
				mPaused = false;
				mPauseLock.notifyAll();
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {

		// Wrapping the base context lets Calligraphy apply its fonts to the views this activity
		// inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the timing loop so the background thread does not outlive the activity.
		if (analysis_runnable != null) analysis_runnable.onFinish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling the question loader stops it from building the grid and starting the
		// countdown after the screen is gone.
		if(lqc != null) lqc.cancel(true);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
