/*
 * A fragment that shows a four-chart breakdown of one exam or chapter test result: a score column
 * chart, accuracy and coverage pie charts and a time line chart. onCreateView calls refresh only
 * when the ANALYSIS_UPDATE key is "false"; otherwise it hides the chart container. refresh reads
 * the course, chapter and result ids from ConfigApp and starts fetch_rank. fetch_rank posts them
 * to the server and saves each response field back into ConfigApp. Its onPostExecute then reads
 * those keys, parses them to numbers and builds each chart. The label and fill flags held in
 * fields are shared by all chart builders and change as the builders run.
 */
package com.lorbevel.srijanpublisher.chapter_analysis;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the page adapter's VisibleFragment callback, so every time the page becomes visible
 * the data is fetched again and the charts are rebuilt from the fresh response.
 */
public class Graphical_chatper_analysis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {

	private ColumnChartView column_chart;
	private ColumnChartData column_data;
	private PieChartView accuracy_chart;
	private PieChartData accuracy_data;
	private PieChartView coverage_chart;
	private PieChartData coverage_data;

	private LineChartView time_chart;
	private LineChartData time_data;

	private static final int DEFAULT_DATA = 0;

	/**
	 * These display flags are read by every chart builder. Some of them are flipped in place each
	 * time the charts are rebuilt, so their values depend on how many refreshes have already run.
	 */
	private boolean hasAxes = true;
	private boolean hasAxesNames = true;
	private boolean hasLabels = false;
	private boolean hasLabelForSelected = false;
	private boolean hasLabelsOutside = false;
	private boolean hasCenterCircle = false;
	private boolean hasCenterText2 = false;
	private boolean hasCenterText1 = false;
	private boolean isExploded = false;

	// Chart 04
	private int numberOfLines = 1;
	/**
	 * randomNumbersTab is sized from these values (4 rows by 4 points). Only numberOfLines rows
	 * are ever drawn, and numberOfPoints must match the four entries of time_val.
	 */
	private int maxNumberOfLines = 4;
	private int numberOfPoints = 4;

	LinearLayout charts;

	/**
	 * Field initialisers run in declaration order, so this array is built from the
	 * maxNumberOfLines and numberOfPoints values declared above it.
	 */
	float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

	private boolean hasLines = true;
	private boolean hasPoints = true;
	private ValueShape shape = ValueShape.CIRCLE;
	private boolean isFilled = false;
	private boolean isCubic = false;
	private boolean pointsHaveDifferentColor;

	View view;

	/**
	 * Holds, in order, the time taken, total time, average time and best time. The time chart
	 * points and the viewport height both come from these four values.
	 */
	float[] time_val;
	private JSONParser jParser;
	/**
	 * Filled by refresh from ConfigApp before each fetch and then sent as POST parameters by
	 * fetch_rank.
	 */
	private String course_id, exam_chap_id, result_id;
	private HashMap<String, String> urlParams = new HashMap<String, String>();
	/**
	 * jsonObject is the whole server reply and values is its "data" object. Both are reassigned on
	 * every fetch.
	 */
	private JSONObject jsonObject, values;

	Tracker t;
	private LinearLayout anals_chart1;
	private LinearLayout anals_chart2;
	private LinearLayout anals_chart3;
	private LinearLayout anals_chart4;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Installs the app's handler for uncaught exceptions on every thread, not only for this
		// fragment.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.graphical_analysis_layout, container,
				false);
		GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
				GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Graphical_chatper_analysis");

		charts = (LinearLayout) view.findViewById(R.id.charts);
		Fabric.with(getActivity());

		anals_chart1 = (LinearLayout) view.findViewById(R.id.anals_chart1);
		anals_chart2 = (LinearLayout) view.findViewById(R.id.anals_chart2);
		anals_chart3 = (LinearLayout) view.findViewById(R.id.anals_chart3);
		anals_chart4 = (LinearLayout) view.findViewById(R.id.anals_chart4);

		// Charts are only requested when the stored update flag is exactly "false" (case ignored).
		// Any other value leaves the container invisible until a later refresh happens.
		if (ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_UPDATE)
				.equalsIgnoreCase("false")) {

			refresh();

		} else {
			charts.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * Can run again on every visibility change, and each run starts a new background task. The ids
	 * are read fresh each time, so the request always uses the latest stored selection.
	 */
	public void refresh() {

		course_id = ConfigApp.getKey(getActivity(),
				ConfigApp.ANALYSIS_COURSE_ID);
		exam_chap_id = ConfigApp.getKey(getActivity(),
				ConfigApp.ANALYSIS_EXAM_CHAPTER_ID);
		result_id = ConfigApp.getKey(getActivity(),
				ConfigApp.ANALYSIS_EXAM_RESULT_ID);
		System.out.println("Graphical analysis result : "
				+ ConfigApp.getKey(getActivity(),
				ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE));

		// In "MOCKEXAM" mode the third chart, coverage, is removed from the layout. In every other
		// mode all four chart panels are shown.
		if (ConfigApp
				.getKey(getActivity(), ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE)
				.equalsIgnoreCase("MOCKEXAM")) {
			anals_chart1.setVisibility(View.VISIBLE);
			anals_chart2.setVisibility(View.VISIBLE);
			anals_chart3.setVisibility(View.GONE);
			anals_chart4.setVisibility(View.VISIBLE);
		} else {
			anals_chart1.setVisibility(View.VISIBLE);
			anals_chart2.setVisibility(View.VISIBLE);
			anals_chart3.setVisibility(View.VISIBLE);
			anals_chart4.setVisibility(View.VISIBLE);
		}

		// The network call must not run on the UI thread. The task does the POST in the background
		// and builds the charts back on the main thread.
		new fetch_rank().execute();
	}

	/**
	 * Its result string is "true" after a parsed reply. It is "nodata" when the "data" object is
	 * missing or a field can't be read, and stays empty when there is no internet. onPostExecute
	 * shows the charts only for "true".
	 */
	class fetch_rank extends AsyncTask<String, Void, String> {

		ProgressDialog pd;
		/**
		 * Defaults to an empty string, so with no connection doInBackground returns "" and the
		 * charts are hidden.
		 */
		String res = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can't be cancelled by the user. It stays up until onPostExecute dismisses
			// it.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading report...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// With no connection the whole fetch is skipped and the values stored by an earlier
			// fetch are left as they were.
			if (ConfigApp.isInternetAvailable(getActivity())) {

				jParser = new JSONParser();
				String url = "";

				System.out.println("Get Graphical chapter analysis 1 : "
						+ ConfigApp.getKey(getActivity(), ConfigApp.TEST_ANALYSIS_PAGE));
				// This branch checks TEST_ANALYSIS_PAGE, while refresh checks
				// TEST_ANALYSIS_GRAPHICS_PAGE. Both branches post to the same endpoint with the
				// same parameters and differ only in exam_type: "mock" here, "chap" below.
				if (ConfigApp
						.getKey(getActivity(), ConfigApp.TEST_ANALYSIS_PAGE)
						.equalsIgnoreCase("MOCKEXAM")) {

					jParser = new JSONParser();
					// urlParams is a field reused across fetches, so it is cleared before new
					// parameters are put in.
					urlParams.clear();
					url = ConfigApp.BASEURL
							+ "index.php/capp/get_both_graphical_analysis";

					urlParams.put("reg_id",
							ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
					urlParams.put("course_id", course_id);
					urlParams.put("exam_chapter_id", exam_chap_id);
					urlParams.put("exam_result_id", result_id);
					urlParams.put("exam_type", "mock");
					jsonObject = jParser.getJSONObjectFromUrlPost(url,
							urlParams);
					System.out.println("Get Graphical data 021 : "
							+ ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)
							+ "  >>  " + course_id + " -- " + exam_chap_id
							+ " -- " + result_id);

					Log.e("Graphical anal : ", ConfigApp.BASEURL
							+ "index.php/capp/get_both_graphical_analysis");

				} else {

					jParser = new JSONParser();
					urlParams.clear();
					url = ConfigApp.BASEURL
							+ "index.php/capp/get_both_graphical_analysis";

					urlParams.put("reg_id",
							ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
					urlParams.put("course_id", course_id);
					urlParams.put("exam_chapter_id", exam_chap_id);
					urlParams.put("exam_result_id", result_id);
					urlParams.put("exam_type", "chap");
					jsonObject = jParser.getJSONObjectFromUrlPost(url,
							urlParams);
					System.out.println("Get Graphical data 021 : "
							+ ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)
							+ "  >>  " + course_id + " -- " + exam_chap_id
							+ " -- " + result_id);

					Log.e("Graphical anal : ", ConfigApp.BASEURL
							+ "index.php/capp/get_both_graphical_analysis");
				}

				try {

					System.out
							.println("Get Graphical User 0.0* : " + jsonObject.toString());
					// A reply with a null or absent "data" entry counts as "no data" and no keys
					// are written.
					if (!jsonObject.isNull("data")) {

						values = jsonObject.getJSONObject("data");
						System.out.println("Get Graphical User 0* : " + values.toString());
						// Each field is copied as a string into ConfigApp. onPostExecute later
						// parses these keys as numbers: scores and counts with Integer.parseInt,
						// times with Float.parseFloat. A missing field makes getString throw,
						// which falls through to the catch below with some keys already
						// overwritten.
						ConfigApp
								.putkey(getActivity(), ConfigApp.YOUR_SCORE,
										values.getString("user_score"));
						ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_SCORE,
								values.getString("tot_score"));
						ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_SCORE,
								values.getString("avg_score"));
						ConfigApp.putkey(getActivity(), ConfigApp.BEST_SCORE,
								values.getString("best_score"));

						ConfigApp
								.putkey(getActivity(), ConfigApp.CORRECT_ANSWER,
										values.getString("correct_ans"));
						ConfigApp.putkey(getActivity(),
								ConfigApp.INCORRECT_ANSWER,
								values.getString("incorrect_ans"));
						ConfigApp.putkey(getActivity(), ConfigApp.UNANSWERED,
								values.getString("unanswered"));

						ConfigApp.putkey(getActivity(),
								ConfigApp.R_CORRECT_ANSWER,
								values.getString("mark_review_correct"));
						ConfigApp.putkey(getActivity(),
								ConfigApp.R_INCORRECT_ANSWER,
								values.getString("mark_review_incorrect"));
						ConfigApp.putkey(getActivity(), ConfigApp.R_UNANSWER,
								values.getString("mark_review_unans"));

						ConfigApp.putkey(getActivity(),
								ConfigApp.TOTAL_QUESTIONS,
								values.getString("tot_ques"));
						ConfigApp.putkey(getActivity(),
								ConfigApp.ATTENDED_QUESTIONS,
								values.getString("atten_ques"));

						ConfigApp.putkey(getActivity(),
								ConfigApp.TIME_TAKEN_MIN,
								values.getString("time_taken"));
						ConfigApp
								.putkey(getActivity(), ConfigApp.TOTAL_TIME,
										values.getString("total_time_given"));
						ConfigApp
								.putkey(getActivity(), ConfigApp.AVERAGE_TIME,
										values.getString("avg_time"));
						ConfigApp.putkey(getActivity(), ConfigApp.BEST_TIME,
								values.getString("best_time"));

						// Set only after all fourteen fields have been stored.
						res = "true";
					} else {

						res = "nodata";
					}

				} catch (JSONException e) {

					 e.printStackTrace();
					// Any JSON failure is reported through the app's Fabric logging and treated
					// the same as an empty reply.
					res = "nodata";
					ConfigApp.FabriclogUser(getActivity(), e);
				}
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Dismissed before anything else is done, so the dialog closes whether the charts are
			// drawn or hidden.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			System.out.println("Get Graphical result : " + result);
			if (result.equalsIgnoreCase("true")) {

				System.out.println("Graphical_chapter 3 : "
						+ ConfigApp.getKey(getActivity(),
						ConfigApp.ANALYSIS_UPDATE));

				// The update flag is checked again here because it may have changed while the
				// request was running. The charts are drawn only if it is still "false".
				if (ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_UPDATE)
						.equalsIgnoreCase("false")) {

					// Chart 1
					column_chart = (ColumnChartView) view
							.findViewById(R.id.score_chart);
					// The column chart is built from the ConfigApp score keys, not from the JSON
					// object, so it shows whatever the last successful fetch stored.
					column_chart
							.setOnValueTouchListener(new ColumnValueTouchListener());
					generateColumnDefaultData();

					// Chart 02
					accuracy_chart = (PieChartView) view
							.findViewById(R.id.accuracy_chart);
					accuracy_chart
							.setOnValueTouchListener(new AccuracyValueTouchListener());
					// Flipped on every rebuild. On the first run it becomes true and turns on the
					// center circle. Later runs flip it back and forth, but hasCenterCircle is
					// never reset to false here.
					hasCenterText2 = !hasCenterText2;
					if (hasCenterText2) {
						hasCenterCircle = true;
					}

					// Chart 03
					coverage_chart = (PieChartView) view
							.findViewById(R.id.coverage_chart);
					coverage_chart
							.setOnValueTouchListener(new CoverageValueTouchListener());

					// Chart 04
					time_chart = (LineChartView) view
							.findViewById(R.id.time_chart);
					time_chart.setOnValueTouchListener(new TimeValueTouchListener());

					// Get time values
					float time_taken = Float.parseFloat(ConfigApp.getKey(
							getActivity(), ConfigApp.TIME_TAKEN_MIN));
					float total_time = Float.parseFloat(ConfigApp.getKey(
							getActivity(), ConfigApp.TOTAL_TIME));
					float average_time = Float.parseFloat(ConfigApp.getKey(
							getActivity(), ConfigApp.AVERAGE_TIME));
					float best_time = Float.parseFloat(ConfigApp.getKey(
							getActivity(), ConfigApp.BEST_TIME));
					time_val = new float[] { time_taken, total_time,
							average_time, best_time };
					// The order matters. generateTimeValues fills the point table from time_val,
					// TimetoggleFilled then builds the line data from that table, and automatic
					// viewport calculation is turned off before resetTimeViewport so the manual
					// viewport set there is kept.
					generateTimeValues();
					TimetoggleFilled();
					time_chart.setViewportCalculationEnabled(false);
					resetTimeViewport();

					// Get values
					int correct_ans = Integer.parseInt(ConfigApp.getKey(
							getActivity(), ConfigApp.CORRECT_ANSWER));
					int incorrect_ans = Integer.parseInt(ConfigApp.getKey(
							getActivity(), ConfigApp.INCORRECT_ANSWER));
					int unanswered = Integer.parseInt(ConfigApp.getKey(
							getActivity(), ConfigApp.UNANSWERED));
					// The three review counts are added into one slice. For example, 2
					// reviewed-correct, 1 reviewed-incorrect and 3 reviewed-unanswered give a
					// review slice of 6.
					int review_ans = Integer.parseInt(ConfigApp.getKey(
							getActivity(), ConfigApp.R_CORRECT_ANSWER))
							+ Integer.parseInt(ConfigApp.getKey(getActivity(),
							ConfigApp.R_INCORRECT_ANSWER))
							+ Integer.parseInt(ConfigApp.getKey(getActivity(),
							ConfigApp.R_UNANSWER));
					// The order of this array sets the slice order, and AccuracyValueTouchListener
					// relies on it: 0 correct, 1 incorrect, 2 unanswered, 3 reviewed.
					toggleLabelsInaccuracyData(new int[] { correct_ans,
							incorrect_ans, unanswered, review_ans });

					int total_questions = Integer.parseInt(ConfigApp.getKey(
							getActivity(), ConfigApp.TOTAL_QUESTIONS));
					int attempted_questions = Integer.parseInt(ConfigApp.getKey(
							getActivity(), ConfigApp.ATTENDED_QUESTIONS));
					// The second slice is the remainder. For example, 30 total and 18 attempted
					// give slices {18, 12}. If attempted is larger than total, the remainder is
					// negative.
					toggleCoverageLabels(new int[] { attempted_questions,
							total_questions - attempted_questions });

					charts.setVisibility(View.VISIBLE);
				} else {
					charts.setVisibility(View.INVISIBLE);
				}

			} else {
				charts.setVisibility(View.INVISIBLE);
			}

		}
	}

	// Chart response
	private class ColumnValueTouchListener implements
			ColumnChartOnValueSelectListener {

		@Override
		public void onValueSelected(int columnIndex, int subcolumnIndex,
				SubcolumnValue value) {

			// Column indexes follow the order in which generateColumnDefaultData adds them: total,
			// best, average, your score. The value is cast to int for display.
			if (columnIndex == 0) {
				Toast.makeText(getActivity(),
						"Total Score: " + (int) value.getValue(),
						Toast.LENGTH_SHORT).show();
			} else if (columnIndex == 1) {
				Toast.makeText(getActivity(),
						"Best Score: " + (int) value.getValue(),
						Toast.LENGTH_SHORT).show();
			} else if (columnIndex == 2) {
				Toast.makeText(getActivity(),
						"Average Score: " + (int) value.getValue(),
						Toast.LENGTH_SHORT).show();
			} else if (columnIndex == 3) {
				Toast.makeText(getActivity(),
						"Your Score: " + (int) value.getValue(),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onValueDeselected() {

		}

	}

	private class AccuracyValueTouchListener implements
			PieChartOnValueSelectListener {

		@Override
		public void onValueSelected(int arcIndex, SliceValue value) {

			// Arc indexes follow the array order passed to toggleLabelsInaccuracyData.
			if (arcIndex == 0) {
				Toast.makeText(getActivity(),
						"Correct Answers: " + (int) value.getValue(),
						Toast.LENGTH_SHORT).show();
			} else if (arcIndex == 1) {
				Toast.makeText(getActivity(), "Incorrect Answers: " + (int) value.getValue(), Toast.LENGTH_SHORT).show();
			} else if (arcIndex == 2) {
				Toast.makeText(getActivity(), "Unanswered: " + (int) value.getValue(), Toast.LENGTH_SHORT).show();
			} else if (arcIndex == 3) {
				Toast.makeText(getActivity(), "Reviewed: " + (int) value.getValue(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onValueDeselected() {

		}
	}

	private class CoverageValueTouchListener implements
			PieChartOnValueSelectListener {

		@Override
		public void onValueSelected(int arcIndex, SliceValue value) {

			// Arc 0 is attempted and arc 1 is total minus attempted, matching the array built in
			// onPostExecute.
			if (arcIndex == 0) {
				Toast.makeText(getActivity(), "Total Attempted: " + (int) value.getValue(), Toast.LENGTH_SHORT).show();
			} else if (arcIndex == 1) {
				Toast.makeText(getActivity(), "Total Unseen/Unattempted: " + (int) value.getValue(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onValueDeselected() {

		}
		
		
	}

	private class TimeValueTouchListener implements LineChartOnValueSelectListener {

		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
			// Point indexes 0 to 3 follow the order of time_val. Only the Y value is shown, cut to
			// an int, so 12.9 is shown as 12.
			if (pointIndex == 0) {
				Toast.makeText(getActivity(),"Time Taken: " + (int) value.getY(),Toast.LENGTH_SHORT).show();
			} else if (pointIndex == 1) {
				Toast.makeText(getActivity(),"Total Time: " + (int) value.getY(),Toast.LENGTH_SHORT).show();
			} else if (pointIndex == 2) {
				Toast.makeText(getActivity(),"Average Time: "+ (int)value.getY(),Toast.LENGTH_SHORT).show();
			} else if (pointIndex == 3) {
				Toast.makeText(getActivity(),"Best Time: " + (int) value.getY(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onValueDeselected() {

		}
	}

	// ***************************************************//
	// Generate data
	private void generateColumnDefaultData() {
		// Four columns with one subcolumn each. Column i takes its value from a different
		// ConfigApp key, chosen by the i checks below.
		int numSubcolumns = 1;
		int numColumns = 4;

		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		for (int i = 0; i < numColumns; ++i) {

			values = new ArrayList<SubcolumnValue>();
			// If any one of the four score keys is empty, every column gets an empty value list,
			// so the chart draws no bars at all instead of only some of them.
			if (TextUtils.isEmpty(ConfigApp.getKey(getActivity(),
					ConfigApp.TOTAL_SCORE))
					|| TextUtils.isEmpty(ConfigApp.getKey(getActivity(),
					ConfigApp.BEST_SCORE))
					|| TextUtils.isEmpty(ConfigApp.getKey(getActivity(),
					ConfigApp.AVERAGE_SCORE))
					|| TextUtils.isEmpty(ConfigApp.getKey(getActivity(),
					ConfigApp.YOUR_SCORE))) {

			} else {
				for (int j = 0; j < numSubcolumns; ++j) {

					if (i == 0) {
						// Scores are parsed as integers, so a stored decimal score such as "7.5"
						// throws NumberFormatException here.
						values.add(new SubcolumnValue(
								Integer.parseInt(ConfigApp.getKey(
										getActivity(), ConfigApp.TOTAL_SCORE)),
								ChartUtils.COLOR_VIOLET));
					}
					if (i == 1) {
						values.add(new SubcolumnValue(
								Integer.parseInt(ConfigApp.getKey(
										getActivity(), ConfigApp.BEST_SCORE)),
								ChartUtils.COLOR_GREEN));
					}
					if (i == 2) {
						values.add(new SubcolumnValue(
								Integer.parseInt(ConfigApp.getKey(
										getActivity(), ConfigApp.AVERAGE_SCORE)),
								ChartUtils.COLOR_RED));
					}
					if (i == 3) {
						values.add(new SubcolumnValue(
								Integer.parseInt(ConfigApp.getKey(
										getActivity(), ConfigApp.YOUR_SCORE)),
								ChartUtils.COLOR_ORANGE));
					}

				}
			}

			Column column = new Column(values);
			// Labels are switched off for every column whatever hasLabels holds. Values are shown
			// only through the touch toasts.
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(hasLabelForSelected);
			columns.add(column);
		}

		column_data = new ColumnChartData(columns);

		if (hasAxes) {
			Axis axisX = new Axis();
			Axis axisY = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX.setName("(Total Score, Best Score, Average Score, Your Score)");
				axisY.setName("");
			}
			column_data.setAxisXBottom(axisX);
			column_data.setAxisYLeft(axisY);
		} else {
			column_data.setAxisXBottom(null);
			column_data.setAxisYLeft(null);
		}

		column_chart.setColumnChartData(column_data);

	}

	// Chart 02
	private void generateAccuracyData(int[] values) {
		// values needs at least four entries, and COLORS needs at least four colors.
		int numValues = 4;

		// Reads values[0] to values[3] and ChartUtils.COLORS[0] to COLORS[3], so each slice's
		// color is fixed by its position.
		List<SliceValue> sliceValues = new ArrayList<SliceValue>();
		for (int i = 0; i < numValues; ++i) {
			SliceValue sliceValue = new SliceValue(values[i],
					ChartUtils.COLORS[i]);
			sliceValues.add(sliceValue);
		}

		accuracy_data = new PieChartData(sliceValues);
		accuracy_data.setHasLabels(hasLabels);
		accuracy_data.setHasLabelsOnlyForSelected(hasLabelForSelected);
		accuracy_data.setHasLabelsOutside(hasLabelsOutside);
		accuracy_data.setHasCenterCircle(hasCenterCircle);

		if (isExploded) {
			// isExploded is never set to true in this class, so the slice spacing stays at the
			// library default.
			accuracy_data.setSlicesSpacing(24);
		}

		accuracy_chart.setPieChartData(accuracy_data);
	}

	/**
	 * Flips the shared hasLabels flag before building the data. On the first rebuild it goes from
	 * false to true, so the accuracy slices get labels and a fill ratio of 1.0, because
	 * hasLabelsOutside is false.
	 */
	private void toggleLabelsInaccuracyData(int[] values) {
		hasLabels = !hasLabels;
		if (hasLabels) {
			hasLabelForSelected = false;
			accuracy_chart.setValueSelectionEnabled(hasLabelForSelected);
			if (hasLabelsOutside) {
				accuracy_chart.setCircleFillRatio(0.7f);
			} else {
				accuracy_chart.setCircleFillRatio(1.0f);
			}
		}
		generateAccuracyData(values);
	}

	// Chart 03
	private void generateCoverageData(int[] values) {
		// values needs at least two entries, and COLORS needs at least two colors.
		int numValues = 2;

		// Uses only values[0] and values[1] and the first two library colors, so the coverage
		// slices have the same colors as the first two accuracy slices.
		List<SliceValue> sliceValues = new ArrayList<SliceValue>();
		for (int i = 0; i < numValues; ++i) {
			SliceValue sliceValue = new SliceValue(values[i],
					ChartUtils.COLORS[i]);
			sliceValues.add(sliceValue);
		}

		coverage_data = new PieChartData(sliceValues);
		// Labels are set directly here rather than from hasLabels, so the coverage chart shows
		// labels whatever the flag holds after toggleCoverageLabels.
		coverage_data.setHasLabels(true);
		coverage_data.setHasLabelsOnlyForSelected(false);
		coverage_data.setHasLabelsOutside(false);
		coverage_data.setHasCenterCircle(false);

		if (isExploded) {
			coverage_data.setSlicesSpacing(35);
		}

		coverage_chart.setPieChartData(coverage_data);
	}

	private void toggleCoverageLabels(int[] values) {
		// This is the same hasLabels field that toggleLabelsInaccuracyData flipped just before.
		// During one rebuild it goes true there and back to false here, so the fill-ratio branch
		// below is skipped in that case.
		hasLabels = !hasLabels;
		if (hasLabels) {
			hasLabelForSelected = false;
			coverage_chart.setValueSelectionEnabled(hasLabelForSelected);
			if (hasLabelsOutside) {
				coverage_chart.setCircleFillRatio(0.7f);
			} else {
				coverage_chart.setCircleFillRatio(1.0f);
			}
		}
		generateCoverageData(values);
	}

	// Chart 04
	// Fills every line with the same four time values.
	private void generateTimeValues() {
		// Every row gets the same values, so row i column j is time_val[j]. For time_val {12.5,
		// 60, 30, 20}, each of the four rows becomes {12.5, 60, 30, 20}. time_val must hold at
		// least numberOfPoints entries.
		for (int i = 0; i < maxNumberOfLines; ++i) {
			for (int j = 0; j < numberOfPoints; ++j) {
				randomNumbersTab[i][j] = time_val[j];
			}
		}
	}

	// < --Additional options-->
	// Viewport resets
	private void resetTimeViewport() {
		// Fit the viewport to the largest time value plus a margin.
		Viewport v = new Viewport(time_chart.getMaximumViewport());
		// Starts the top at zero and raises it to the largest time value, so the Y range always
		// begins at 0.
		v.bottom = 0;
		v.left = 0;
		v.top = 0;
		for (int i = 0; i < time_val.length; i++) {
			// The comparison is against the truncated current top. For {12.5, 60, 30, 20}, top
			// goes 0 to 12.5 and then to 60; 30 and 20 are not greater than 60, so top stays 60.
			if (time_val[i] > (int) v.top) {
				v.top = time_val[i];
			}
		}
		// Adds a fixed margin of 10 above the highest point, so 60 becomes 70 and the top point is
		// not drawn on the chart edge.
		v.top = v.top + 10;
		// With four points at x = 0 to 3, right is set to 3 so the first and last points sit on
		// the chart's edges.
		v.right = numberOfPoints - 1;
		// Both the maximum and current viewports are set, so the chart opens already fitted and
		// can't be scrolled past this range.
		time_chart.setMaximumViewport(v);
		time_chart.setCurrentViewport(v);
	}

	// Toggle options
	// Chart 04 - Toggle filled option
	private void TimetoggleFilled() {
		// Always sets the fill flag to true instead of flipping it, so the time line is drawn
		// filled on every rebuild.
		isFilled = true;

		generateTimeData();
	}

	// <--Generate data-->
	// Chart 04
	private void generateTimeData() {
		List<Line> lines = new ArrayList<Line>();
		// Only numberOfLines rows (1) of the 4-row table are drawn. The other rows are filled but
		// not read here.
		for (int i = 0; i < numberOfLines; ++i) {

			List<PointValue> values = new ArrayList<PointValue>();
			for (int j = 0; j < numberOfPoints; ++j) {
				values.add(new PointValue(j, randomNumbersTab[i][j]));
			}

			Line line = new Line(values);
			// Line i takes COLORS[i]. With one line this is always the first library color.
			line.setColor(ChartUtils.COLORS[i]);
			line.setShape(shape);
			line.setCubic(isCubic);
			line.setFilled(isFilled);
			// hasLabels is read here before the pie toggles run later in onPostExecute. On the
			// first rebuild it is still false, so the time points have no labels.
			line.setHasLabels(hasLabels);
			line.setHasLabelsOnlyForSelected(hasLabelForSelected);
			line.setHasLines(hasLines);
			line.setHasPoints(hasPoints);
			// pointsHaveDifferentColor is never set in this class, so it stays false and points
			// use the line color.
			if (pointsHaveDifferentColor) {
				line.setPointColor(ChartUtils.COLORS[(i + 1)
						% ChartUtils.COLORS.length]);
			}

			lines.add(line);
		}

		time_data = new LineChartData(lines);

		if (hasAxes) {
			Axis axisX = new Axis();
			Axis axisY = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX.setName("Time Taken, Total Time, Average Time, Best Time");
				axisY.setName("");
			}
			time_data.setAxisXBottom(axisX);
			time_data.setAxisYLeft(axisY);
		} else {
			time_data.setAxisXBottom(null);
			time_data.setAxisYLeft(null);
		}

		// A negative infinite base value makes the filled area reach down to the bottom of the
		// viewport instead of stopping at y = 0.
		time_data.setBaseValue(Float.NEGATIVE_INFINITY);
		time_chart.setLineChartData(time_data);

	}

	@Override
	public void fragmentBecameVisible() {
		// Each time this page becomes visible, refresh runs again and so does a new network fetch.
		refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Screen start and stop are reported to Google Analytics with the hosting activity, in
		// step with this fragment's onStart and onStop.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
	}

}
