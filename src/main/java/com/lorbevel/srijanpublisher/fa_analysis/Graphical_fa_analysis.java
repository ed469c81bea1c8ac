/*
 * Shows one exam result as four hellocharts charts: score columns, an accuracy pie, a coverage pie
 * and a filled time line, all parsed from integer strings stored under ConfigApp keys. refresh is
 * the entry point, run from onCreateView and again from fragmentBecameVisible. It draws only when
 * ANALYSIS_UPDATE reads "false" (ignoring case) and otherwise hides the chart container. The
 * generate and toggle methods share the view fields and the label and circle flags, so refresh
 * binds each chart view before building its data. Touch listeners toast the tapped value by index,
 * and fetch_rank requests rank data using ids that refresh stores.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Chapter_Analysis_PageAdapter.VisibleFragment adds fragmentBecameVisible, which
 * re-reads the stored values and redraws everything through refresh.
 */
public class Graphical_fa_analysis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {

    View view;
    /**
     * Filled by refresh on every call; fetch_rank puts them into its request URL, so if refresh
     * has not run they appear there as the text null.
     */
    String course_id, exam_chap_id, result_id;

    private ColumnChartView column_chart;
    private ColumnChartData column_data;

    private PieChartView accuracy_chart;
    private PieChartData accuracy_data;

    private PieChartView coverage_chart;
    private PieChartData coverage_data;

    private LineChartView time_chart;
    private LineChartData time_data;

    private static final int DEFAULT_DATA = 0;
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    /**
     * Flipped twice per refresh, false to true for the accuracy pie and back to false in
     * toggleCoverageLabels, so it is false again whenever the next refresh builds the time line.
     */
    private boolean hasLabels = false;
    /**
     * Stays false: it starts false and both toggles only assign false, so labels never switch to
     * selected-only mode.
     */
    private boolean hasLabelForSelected = false;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = false;
    private boolean hasCenterText2 = false;
    private boolean hasCenterText1 = false;
    private boolean isExploded = false;

    private int numberOfLines = 1;
    private int maxNumberOfLines = 4;
    private int numberOfPoints = 4;

    /**
     * Four rows of four values; generateTimeValues writes the same four time values into every
     * row, and generateTimeData reads only row 0 because numberOfLines is 1.
     */
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean isCubic = false;
    private boolean pointsHaveDifferentColor;

    private JSONParser jParser;
    Tracker t;

    /**
     * Chart values to be displayed.
     */
    int[] time_val;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for every thread, not just this fragment's,
        // each time an instance is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.graphical_analysis_layout, container, false);

        //F.A ANALYSIS
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        // Casts the application to GoogleAnalyticsApp, so running under any other Application
        // class throws ClassCastException here.
        t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Graphical_chatper_analysis");
        // Assigned before refresh runs because both branches of refresh change this container's
        // visibility.
        charts = (LinearLayout) view.findViewById(R.id.charts);

        // Repeats the check refresh makes; any other stored value leaves the charts hidden until a
        // later refresh sees "false".
        if (ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_UPDATE).equalsIgnoreCase("false")) {
            refresh();
        }

        else {
            charts.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    LinearLayout charts;

    public void refresh() {

        // Read even when the charts stay hidden, so fetch_rank always uses the latest ids.
        course_id = ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID);
        exam_chap_id = ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_FA_EXAM_ID);
        result_id = ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID);

        // Every chart value goes through Integer.parseInt, so one stored value that is not a whole
        // number throws NumberFormatException and stops refresh partway, with later charts unbuilt
        // and the container left in its earlier visibility.
        if (ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_UPDATE).equalsIgnoreCase("false")) {
            column_chart = (ColumnChartView) view.findViewById(R.id.score_chart);
            // Each refresh installs a new listener, replacing the previous one.
            column_chart.setOnValueTouchListener(new Graphical_fa_analysis.ColumnValueTouchListener());
            generateColumnDefaultData();


            accuracy_chart = (PieChartView) view.findViewById(R.id.accuracy_chart);
            accuracy_chart.setOnValueTouchListener(new Graphical_fa_analysis.AccuracyValueTouchListener());

            // Flips on every refresh; the first refresh turns it true and sets hasCenterCircle,
            // which nothing resets, so the accuracy pie keeps a center circle from then on.
            hasCenterText2 = !hasCenterText2;
            if (hasCenterText2) {
                hasCenterCircle = true;
            }
            
            coverage_chart = (PieChartView) view.findViewById(R.id.coverage_chart);
            coverage_chart.setOnValueTouchListener(new Graphical_fa_analysis.CoverageValueTouchListener());

            time_chart = (LineChartView) view.findViewById(R.id.time_chart);
            time_chart.setOnValueTouchListener(new Graphical_fa_analysis.TimeValueTouchListener());
            // This order fixes what each point index means: 0 time taken, 1 total, 2 average, 3
            // best, matching TimeValueTouchListener and the X axis name.
            time_val = new int[]{Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.TIME_TAKEN_MIN)), Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.TOTAL_TIME)), Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.AVERAGE_TIME)),Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.BEST_TIME))};
            // Must run before the line data is built, since generateTimeData reads
            // randomNumbersTab rather than time_val.
            generateTimeValues();
            // TimetoggleFilled sets isFilled, so the time line is filled after every refresh. It
            // also builds and sets the line data, which must happen before resetTimeViewport reads
            // the chart's maximum viewport.
            TimetoggleFilled();
            // Turned off so later setLineChartData calls keep the viewport resetTimeViewport sets
            // instead of refitting it to the data.
            time_chart.setViewportCalculationEnabled(false);
            resetTimeViewport();


            // Slices in order: correct, incorrect, unanswered, and the sum of the three R_ keys;
            // for example 3 + 2 + 1 gives a fourth slice of 6, which AccuracyValueTouchListener
            // captions Reviewed.
            int[] accuracyData = {Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.CORRECT_ANSWER)), Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.INCORRECT_ANSWER)), Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.UNANSWERED)), Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.R_CORRECT_ANSWER)) + Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.R_INCORRECT_ANSWER)) + Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.R_UNANSWER))};
            toggleLabelsInaccuracyData(accuracyData);
            int attempted = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.ATTENDED_QUESTIONS));
            // The second slice is the remainder: 50 total and 38 attempted give slices 38 and 12,
            // while attempted above total yields a negative slice value.
            int[] coverageData = {attempted, Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.TOTAL_QUESTIONS)) - attempted};
            toggleCoverageLabels(coverageData);
            // Made visible only after all four charts have been built.
            charts.setVisibility(View.VISIBLE);
        }

        else {
            charts.setVisibility(View.INVISIBLE);
        }
    }




    /**
     * Column indexes follow generateColumnDefaultData: 0 total, 1 best, 2 average, 3 your score;
     * subcolumnIndex is not checked because each column holds a single value.
     */
    private class ColumnValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {

            if (columnIndex == 0) {
                // The cast truncates the value toward zero, so 7.9 shows as 7.
                Toast.makeText(getActivity(), "Total Score: " + (int) (value.getValue()), Toast.LENGTH_SHORT).show();
            } else if (columnIndex == 1) {
                Toast.makeText(getActivity(), "Best Score: " + (int) value.getValue(), Toast.LENGTH_SHORT).show();
            } else if (columnIndex == 2) {
                Toast.makeText(getActivity(), "Average Score: " + (int) value.getValue(), Toast.LENGTH_SHORT).show();
            } else if (columnIndex == 3) {
                Toast.makeText(getActivity(), "Your Score: " + (int) value.getValue(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onValueDeselected() {
        }

    }


    private class AccuracyValueTouchListener implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
            // arcIndex follows the slice order built in refresh, so index 3 is the summed R_
            // values.
            if (arcIndex == 0) {
                Toast.makeText(getActivity(), "Correct Answers: " + (int) value.getValue(), Toast.LENGTH_SHORT).show();
            } else if (arcIndex == 1) {
                Toast.makeText(getActivity(), "Incorrect Answers: " + (int) value.getValue(), Toast.LENGTH_SHORT).show();
            }

            else if (arcIndex == 2) {
                Toast.makeText(getActivity(), "Unanswered: " + (int) value.getValue(), Toast.LENGTH_SHORT).show();
            }

            else if (arcIndex == 3) {
                Toast.makeText(getActivity(), "Reviewed: " + (int) value.getValue(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onValueDeselected() {

        }

    }

    /**
     * Arc 0 is the attempted count and arc 1 is total minus attempted, as built in refresh.
     */
    private class CoverageValueTouchListener implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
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
            // Only pointIndex is checked because a single line is drawn; the toast shows Y, the
            // time value, while X is only the position 0 to 3.
            if (pointIndex == 0) {
                Toast.makeText(getActivity(), "Time Taken: " + (int) value.getY(), Toast.LENGTH_SHORT).show();
            }

            else if(pointIndex == 1){
                Toast.makeText(getActivity(), "Total Time: " + (int) value.getY(), Toast.LENGTH_SHORT).show();
            }

            else if(pointIndex == 2){
                Toast.makeText(getActivity(), "Average Time: " + (int) value.getY(), Toast.LENGTH_SHORT).show();
            }

            else if(pointIndex == 3){
                Toast.makeText(getActivity(), "Best Time: " + (int) value.getY(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onValueDeselected() {

        }

    }

    /**
     * Needs column_chart bound first; the four columns read TOTAL_SCORE, BEST_SCORE, AVERAGE_SCORE
     * and YOUR_SCORE in that order, each in its own color.
     */
    private void generateColumnDefaultData() {

        int numSubcolumns = 1;
        int numColumns = 4;
        // One subcolumn in each of the 4 columns: total, best, average and own score.
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;
        for (int i = 0; i < numColumns; ++i) {

            values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numSubcolumns; ++j) {
                if (i == 0) {
                    // The i checks pick one key per column, so a numColumns above 4 would add
                    // columns with no values.
                    values.add(new SubcolumnValue(Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.TOTAL_SCORE)), ChartUtils.COLOR_VIOLET));
                }

                if (i == 1) {
                    values.add(new SubcolumnValue(Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.BEST_SCORE)), ChartUtils.COLOR_GREEN));
                }

                if (i == 2) {
                    values.add(new SubcolumnValue(Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.AVERAGE_SCORE)), ChartUtils.COLOR_RED));
                }

                if (i == 3) {
                    values.add(new SubcolumnValue(Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.YOUR_SCORE)), ChartUtils.COLOR_ORANGE));
                }
            }

            Column column = new Column(values);
            column.setHasLabels(false);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }
        column_data = new ColumnChartData(columns);
        // hasAxes and hasAxesNames stay true, so the axes are drawn, the X name lists the columns
        // in index order and the Y axis is left unnamed.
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

    /**
     * accuracyData needs at least four entries; slice i takes ChartUtils.COLORS[i], so the colors
     * follow the index order set in refresh.
     */
    private void generateAccuracyData(int[] accuracyData) {
        // *** PIE CHART DATA ***
        int numValues = 4;
        List<SliceValue> values = new ArrayList<SliceValue>();
        for (int i = 0; i < numValues; ++i) {
            SliceValue sliceValue = new SliceValue(accuracyData[i], ChartUtils.COLORS[i]);
            values.add(sliceValue);
        }

        accuracy_data = new PieChartData(values);
        accuracy_data.setHasLabels(hasLabels);
        accuracy_data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        accuracy_data.setHasLabelsOutside(hasLabelsOutside);
        // By the time refresh calls this, hasCenterCircle is already true, so the pie is drawn
        // with a center circle.
        accuracy_data.setHasCenterCircle(hasCenterCircle);


        if (isExploded) {
            accuracy_data.setSlicesSpacing(24);
        }


        accuracy_chart.setPieChartData(accuracy_data);
    }

    /**
     * In refresh this flip turns hasLabels from false to true, so the branch runs: value selection
     * is switched off, and because hasLabelsOutside is false the pie fills its circle at ratio
     * 1.0.
     */
    private void toggleLabelsInaccuracyData(int[] accuracyData) {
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
        generateAccuracyData(accuracyData);
    }


    /**
     * Labels, their placement and the center circle are fixed here instead of read from the shared
     * flags, so both coverage slices are always labelled inside.
     */
    private void generateCoverageData(int[] coverageData) {
        // *** PIE CHART DATA ***
        int numValues = 2;
        List<SliceValue> values = new ArrayList<SliceValue>();
        for (int i = 0; i < numValues; ++i) {
            SliceValue sliceValue = new SliceValue(coverageData[i], ChartUtils.COLORS[i]);
            values.add(sliceValue);
        }

        coverage_data = new PieChartData(values);
        coverage_data.setHasLabels(true);
        coverage_data.setHasLabelsOnlyForSelected(false);
        coverage_data.setHasLabelsOutside(false);
        coverage_data.setHasCenterCircle(false);


        if (isExploded) {
            coverage_data.setSlicesSpacing(35);
        }


        coverage_chart.setPieChartData(coverage_data);
    }

    /**
     * Runs right after toggleLabelsInaccuracyData set hasLabels to true, so this flip sets it back
     * to false and the branch is skipped; only generateCoverageData does work here.
     */
    private void toggleCoverageLabels(int[] coverageData) {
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
        generateCoverageData(coverageData);
    }

    /**
     * time_val needs at least numberOfPoints entries, or reading time_val[j] throws
     * ArrayIndexOutOfBoundsException.
     */
    private void generateTimeValues() {
        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < numberOfPoints; ++j) {
                randomNumbersTab[i][j] = time_val[j];
            }
        }
    }

    /**
     * Reads the chart's maximum viewport, so line data must already be set.
     */
    private void resetTimeViewport() {
        // Height range runs from 0 to the largest time value plus 10
        final Viewport v = new Viewport(time_chart.getMaximumViewport());
        v.bottom = 0;
        v.left = 0;
        v.top = 0;


        // Starting from top 0, values 30, 60, 45 and 25 lift top to 60 and the step below makes it
        // 70; all-negative values leave top at 0, and the int cast drops any fraction before
        // comparing.
        for(int i = 0; i < time_val.length; i++){
            if(time_val[i] > (int)v.top){
                v.top = time_val[i];
            }
        }

        v.top = v.top+10;
        // X spans exactly the point indexes 0 to 3, with no margin past the first or last point.
        v.right = numberOfPoints - 1;
        // Using one viewport for both maximum and current shows the whole range with no room to
        // zoom out or scroll.
        time_chart.setMaximumViewport(v);
        time_chart.setCurrentViewport(v);
    }

    private void TimetoggleFilled() {
        isFilled = true;
        generateTimeData();
    }

    /**
     * Each point sits at x = its index and y = the stored time from row i; with numberOfLines at 1
     * only row 0 and the first color are used.
     */
    private void generateTimeData() {

        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberOfPoints; ++j) {
                values.add(new PointValue(j, randomNumbersTab[i][j]));
            }


            Line line = new Line(values);
            line.setColor(ChartUtils.COLORS[i]);
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            // hasLabels is false whenever refresh reaches this point, so the time line shows no
            // value labels.
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);

            if (pointsHaveDifferentColor) {
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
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

        time_data.setBaseValue(Float.NEGATIVE_INFINITY);
        time_chart.setLineChartData(time_data);

    }


    /**
     * Redraws from the current stored values; it relies on onCreateView having already set view
     * and charts.
     */
    @Override
    public void fragmentBecameVisible() {
        refresh();
    }

    /**
     * Paired with onStop, reporting the host activity's start and stop to Google Analytics.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Called when the fragment starts
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * Shows a progress dialog that cannot be cancelled, requests the rank on a background thread,
     * then logs rank_val and total_stud_val; results are held only in these fields.
     */
    class fetch_rank extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        String res;
        String rank_val;
        String total_stud_val;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading report...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // With no connection no request is made, both fields stay null, and onPostExecute
            // closes the dialog at once.
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                // Path segments in order: REG_ID, course id, exam chapter id, result id, joined
                // without any encoding.
                String url = ConfigApp.BASEURL + "index.php/capp/rank_and_total_students_taken/" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID) + "/" + course_id +
                        "/" + exam_chap_id + "/" + result_id;
                Log.e("Answer Report URL", url);

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                try {
                    // execute blocks until the response arrives, which is allowed here because
                    // doInBackground runs off the main thread.
                    Response response = client.newCall(request).execute();
                    String resp = response.body().string();
                    JSONObject js = null;
                    // JSON and IO failures are only printed, so after either one the fields keep
                    // whatever they held before.
                    try {
                        js = new JSONObject(resp);
                        rank_val = js.getString("rank");
                        total_stud_val = js.getString("total_students_attempt");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // res is never assigned in the class, so the task's result is null; the values travel
            // through the fields instead.
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closed on every outcome, success or failure, since this always runs after
            // doInBackground returns.
            pd.dismiss();
            Log.e("RANK", ">> " + rank_val +">> " + total_stud_val);
        }
    }
}
