/*
 * Shows one exam result as four hellocharts charts: a score column chart, an accuracy pie, a
 * coverage pie and a time line, each filled from integer strings read through ConfigApp.getKey.
 * refresh drives everything. It reads the course, exam and result ids and starts the fetch_rank
 * task. Only while the ANALYSIS_UPDATE key reads "false" (any case) does it then find each chart
 * view, attach a listener that toasts the tapped value, build the chart data and show the charts
 * container; otherwise it hides the container. The builders share style flags and the time_val and
 * randomNumbersTab arrays through fields, so they rely on refresh's call order. fetch_rank asks
 * the server for the rank and attempt count on a background thread behind a progress dialog and
 * logs what it gets.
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
 * Implements VisibleFragment, so any holder of that interface can call fragmentBecameVisible to
 * rebuild the charts through refresh.
 */
public class Graphical_sa_analysis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {

    /**
     * Assigned in onCreateView; in this class the tracker only gets its screen name.
     */
    Tracker t;
    private ColumnChartView column_chart;
    private ColumnChartData column_data;
    private PieChartView coverage_chart;
    private PieChartData coverage_data;
    private LineChartView time_chart;
    private LineChartData time_data;
    private PieChartView accuracy_chart;
    private PieChartData accuracy_data;
    private static final int DEFAULT_DATA = 0;
    /**
     * Style flags read by the chart builders at call time. hasLabels and hasCenterText2 are
     * flipped rather than assigned, so their value depends on how many toggles have already run.
     */
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;
    private boolean pointsHaveDifferentColor;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = false;
    private boolean hasCenterText2 = false;
    private boolean hasCenterText1 = false;
    private boolean isExploded = false;
    /**
     * With numberOfLines at 1, only row 0 of randomNumbersTab is drawn; numberOfPoints at 4
     * matches the four time values and the x positions 0 to 3.
     */
    private int numberOfLines = 1;
    private int maxNumberOfLines = 4;
    private int numberOfPoints = 4;
    /**
     * A 4 by 4 table, filled by generateTimeValues and read row by row by generateTimeData.
     */
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private boolean isFilled = false;
    private boolean isCubic = false;
    View view;
    /**
     * Set in refresh and read by fetch_rank to build the request path, so refresh must assign them
     * before it starts the task.
     */
    String exam_chap_id,course_id,result_id;
    private JSONParser jParser;
    /**
     * Holds time taken, total time, average time and best time in that order; the index is both
     * the x position on the time line and the pointIndex that TimeValueTouchListener switches on.
     */
    int[] time_val;
    /**
     * Container whose visibility shows or hides all four charts together.
     */
    LinearLayout charts;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler is process-wide and covers every thread with no handler of its own.
        // It is replaced each time an instance of this fragment is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.graphical_analysis_layout, container, false);
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Graphical_chatper_analysis");
        charts = (LinearLayout) view.findViewById(R.id.charts);
        // Charts are built only when ANALYSIS_UPDATE reads "false", ignoring case. Any other value
        // leaves the container invisible, and no chart data or rank request is made from this
        // path.
        if(ConfigApp.getKey(getActivity(),ConfigApp.ANALYSIS_UPDATE).equalsIgnoreCase("false")){
            refresh();
        }
        else{
            charts.setVisibility(View.INVISIBLE);
        }

        return view;
    }
    public void refresh(){
        // These fields must be set before fetch_rank runs, because doInBackground builds its URL
        // from them.
        course_id = ConfigApp.getKey(getActivity(),ConfigApp.ANALYSIS_COURSE_ID);
        exam_chap_id = ConfigApp.getKey(getActivity(),ConfigApp.ANALYSIS_SA_EXAM_ID);
        result_id = ConfigApp.getKey(getActivity(),ConfigApp.ANALYSIS_EXAM_RESULT_ID);
            // The task starts on every refresh, whatever ANALYSIS_UPDATE holds, so the progress
            // dialog appears even when the charts stay hidden.
            new  fetch_rank().execute();
        // The check is repeated here because fragmentBecameVisible calls refresh directly, without
        // the test in onCreateView.
        if(ConfigApp.getKey(getActivity(),ConfigApp.ANALYSIS_UPDATE).equalsIgnoreCase("false")){
            column_chart = (ColumnChartView) view.findViewById(R.id.score_chart);
            column_chart.setOnValueTouchListener(new ColumnValueTouchListener());
            generateColumnDefaultData();
            accuracy_chart = (PieChartView) view.findViewById(R.id.accuracy_chart);
            accuracy_chart.setOnValueTouchListener(new AccuracyValueTouchListener());
            // hasCenterText2 flips on every call. The first call makes it true, which sets
            // hasCenterCircle; nothing here sets it back, so the accuracy pie keeps a center
            // circle on later refreshes.
            hasCenterText2 = !hasCenterText2;
            if (hasCenterText2) {
                hasCenterCircle = true;
            }
            coverage_chart = (PieChartView) view.findViewById(R.id.coverage_chart);
            coverage_chart.setOnValueTouchListener(new CoverageValueTouchListener());
            time_chart = (LineChartView) view.findViewById(R.id.time_chart);
            time_chart.setOnValueTouchListener(new TimeValueTouchListener());
            // Integer.parseInt throws NumberFormatException if any of these keys is not a plain
            // integer string. The order here fixes the meaning of each index in time_val.
            time_val = new int[]{Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.TIME_TAKEN_MIN)),Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.TOTAL_TIME)),Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.AVERAGE_TIME)),Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.BEST_TIME))};

            // Must run before TimetoggleFilled, since generateTimeData draws from the table this
            // fills.
            generateTimeValues();
            // isFilled is set on every call, so the line is filled each time refresh runs.
            TimetoggleFilled();
            // Turns off automatic viewport calculation so the chart keeps the viewport that
            // resetTimeViewport sets instead of recomputing it from the data.
            time_chart.setViewportCalculationEnabled(false);
            resetTimeViewport();
            // The fourth slice sums the three R_ counts; for example 3 + 2 + 1 gives a slice of 6,
            // which AccuracyValueTouchListener labels "Reviewed".
            int[] ans = new int[]{Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.CORRECT_ANSWER)), Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.INCORRECT_ANSWER)), Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.UNANSWERED)), Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.R_CORRECT_ANSWER)) + Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.R_INCORRECT_ANSWER)) + Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.R_UNANSWER))};
            // hasLabels enters here as false, because each refresh flips it twice. This call turns
            // it true, so the accuracy pie shows value labels at fill ratio 1.0, since
            // hasLabelsOutside is false.
            toggleLabelsInaccuracyData(ans);
            // Slice 0 takes ATTENDED_QUESTIONS and slice 1 the rest of TOTAL_QUESTIONS. The
            // coverage toasts label each slice by this index.
            int attempted = Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.ATTENDED_QUESTIONS));
            // For example, TOTAL_QUESTIONS 20 and ATTENDED_QUESTIONS 14 give the slices {14, 6}.
            int[] coverage = new int[]{attempted, Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.TOTAL_QUESTIONS)) - attempted};
            // This second flip sets hasLabels back to false, so the next refresh starts from the
            // same state. Coverage labels are switched on unconditionally in generateCoverageData,
            // so the flag does not change them.
            toggleCoverageLabels(coverage);
            charts.setVisibility(View.VISIBLE);
        }
        else{
            charts.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Builds four single-value columns. The column index picks both the ConfigApp key and the
     * color, and ColumnValueTouchListener relies on the same index order.
     */
    private void generateColumnDefaultData() {
        int numSubcolumns = 1;
        int numColumns = 4;
        // Column can have many subcolumns, here by default I use 1 subcolumn in each of 4 columns.
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;
        for (int i = 0; i < numColumns; ++i) {

            values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numSubcolumns; ++j) {
                // The inner loop runs once per column, so exactly one branch adds a value: 0 is
                // TOTAL_SCORE, 1 BEST_SCORE, 2 AVERAGE_SCORE and 3 YOUR_SCORE.
                if(i==0){
                    values.add(new SubcolumnValue(Integer.parseInt(ConfigApp.getKey(getActivity(),ConfigApp.TOTAL_SCORE)), ChartUtils.COLOR_VIOLET));
                }
                if(i==1) {
                    values.add(new SubcolumnValue(Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.BEST_SCORE)), ChartUtils.COLOR_GREEN));
                }
                if(i==2) {
                    values.add(new SubcolumnValue(Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.AVERAGE_SCORE)), ChartUtils.COLOR_RED));
                }
                if(i==3) {
                    values.add(new SubcolumnValue(Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.YOUR_SCORE)), ChartUtils.COLOR_ORANGE));
                }
            }

            Column column = new Column(values);
            // Value labels are off and hasLabelForSelected is false, so a tapped value is reported
            // only through the toast.
            column.setHasLabels(false);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }

        column_data = new ColumnChartData(columns);

        // hasAxes and hasAxesNames keep their initial true values in this class, so both axes are
        // attached and the x axis name spells out the column order.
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
     * Builds one slice per entry of ans, in order, colored COLORS[0] to COLORS[3]. The label and
     * circle settings come from the shared flags as they stand at call time.
     */
    private void generateAccuracyData(int[] ans) {
        int numValues = 4;

        List<SliceValue> values = new ArrayList<SliceValue>();
        for (int i = 0; i < numValues; ++i) {
                    // ans needs 4 entries, and COLORS needs at least 4 colors, or this
                    // index fails.
                    SliceValue sliceValue = new SliceValue(ans[i], ChartUtils
                        .COLORS[i]);
            values.add(sliceValue);
        }

        accuracy_data = new PieChartData(values);
        accuracy_data.setHasLabels(hasLabels);
        accuracy_data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        accuracy_data.setHasLabelsOutside(hasLabelsOutside);
        accuracy_data.setHasCenterCircle(hasCenterCircle);

        // isExploded stays false in this class, so the slices are drawn without spacing.
        if (isExploded) {
            accuracy_data.setSlicesSpacing(24);
        }

        accuracy_chart.setPieChartData(accuracy_data);
    }

    /**
     * Flips hasLabels and then rebuilds the accuracy pie. When labels turn on, value selection is
     * disabled and the fill ratio shrinks to 0.7 only if labels sit outside.
     */
    private void toggleLabelsInaccuracyData(int[] ans) {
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

        generateAccuracyData(ans);
    }

    /**
     * Builds the two-slice coverage pie. Labels are forced on and the center circle off, so only
     * isExploded is read from the shared flags.
     */
    private void generateCoverageData( int[] coverage) {
        int numValues = 2;

        List<SliceValue> values = new ArrayList<SliceValue>();
        for (int i = 0; i < numValues; ++i) {
            // coverage needs 2 entries and COLORS at least 2 colors.
            SliceValue sliceValue = new SliceValue(coverage[i], ChartUtils
                    .COLORS[i]);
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
     * Follows the accuracy toggle pattern on coverage_chart. During refresh it runs right after
     * that toggle, sees hasLabels true and flips it to false, so the if block is skipped there.
     */
    private void toggleCoverageLabels(int[] coverage) {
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
        generateCoverageData(coverage);
    }


    /**
     * columnIndex follows the column order from generateColumnDefaultData. The values came from
     * integers, so the int cast gives back the stored score.
     */
    private class ColumnValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex,int subcolumnIndex,SubcolumnValue value) {
            if(columnIndex==0){
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Total Score: " + (int) value.getValue(),
                        Toast.LENGTH_SHORT).show();
            }
            else if(columnIndex==1){
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Best Score: " +(int)value.getValue(),
                        Toast.LENGTH_SHORT).show();
            }
            else if(columnIndex==2){
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Average Score: " +(int)value.getValue(),
                        Toast.LENGTH_SHORT).show();
            }
            else if(columnIndex==3){
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Your Score: " +(int)value.getValue(),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onValueDeselected() {
        }
    }

    /**
     * arcIndex follows the order of the ans array built in refresh; arc 3 is the summed R_ counts.
     */
    private class AccuracyValueTouchListener implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
            if(arcIndex==0){
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Correct Answers: " + (int) value.getValue(),
                        Toast.LENGTH_SHORT).show();
            }
            else if(arcIndex==1){
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Incorrect Answers: " +(int)value.getValue(),
                        Toast.LENGTH_SHORT).show();
            }
            else if(arcIndex==2){
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Unanswered: " +(int)value.getValue(),
                        Toast.LENGTH_SHORT).show();
            }
            else if(arcIndex==3){
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Reviewed: " +(int)value.getValue(),
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onValueDeselected() {
        }
    }
    /**
     * Arc 0 is the attempted count and arc 1 is the remainder of the total, matching the coverage
     * array built in refresh.
     */
    private class CoverageValueTouchListener implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
            if(arcIndex==0){
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Total Attempted: " + (int) value.getValue(),
                        Toast.LENGTH_SHORT).show();
            }
            else if(arcIndex==1){
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Total Unseen/Unattempted: " +(int)value.getValue(),
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onValueDeselected() {
        }
    }
    /**
     * Only one line is drawn, so lineIndex is ignored. pointIndex follows the time_val order, and
     * getY returns that time value.
     */
    private class TimeValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {

            if (pointIndex == 0) {
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Time Taken: " + (int) value.getY(),
                        Toast.LENGTH_SHORT).show();
            } else if (pointIndex == 1) {
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Total Time: " + (int) value.getY(),
                        Toast.LENGTH_SHORT).show();
            } else if (pointIndex == 2) {
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Average Time: " + (int) value.getY(),
                        Toast.LENGTH_SHORT).show();
            } else if (pointIndex == 3) {
                Toast.makeText(Graphical_sa_analysis.this.getActivity(),
                        "Best Time: " + (int) value.getY(),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onValueDeselected() {
        }

    }

    /**
     * time_val must be set first and hold at least numberOfPoints entries; otherwise the index
     * throws.
     */
    private void generateTimeValues() {
        // Every line gets the same four time values
        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < numberOfPoints; ++j) {
                randomNumbersTab[i][j] = (float) time_val[j];
            }
        }
    }
    private void resetTimeViewport() {
        // Viewport height range from 0 to the largest time value plus 10
        final Viewport v = new Viewport(time_chart.getMaximumViewport());
        v.bottom = 0;
        v.left = (float) 0;
        v.top = (float) 0;
        // The loop finds the largest time value, starting from 0. For {25, 60, 40, 20}, top
        // becomes 60 and then 70; if every value is 0 or below, top ends at 10.
        for(int i=0;i<time_val.length;i++){
            if (time_val[i] > (int)v.top) {
                v.top = time_val[i];
            }
        }
        v.top = v.top+10;

        // right is 3, so the x range 0 to 3 spans exactly the four points.
        v.right = numberOfPoints - 1;
        // Setting both the maximum and the current viewport to the same range shows the whole line
        // with no zoom applied.
        time_chart.setMaximumViewport(v);
        time_chart.setCurrentViewport(v);

    }
    /**
     * Always sets isFilled to true, then rebuilds the time line with that setting.
     */
    private void TimetoggleFilled() {
        isFilled = true;
        generateTimeData();
    }
    /**
     * Builds numberOfLines lines from the rows of randomNumbersTab, using the point index as x.
     * hasLabels is false when refresh reaches this method, so the time line shows no value labels.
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
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            // pointsHaveDifferentColor is never assigned here, so it stays false and the points
            // keep the line color.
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

        // A filled line is drawn toward the base value; negative infinity puts that base below
        // every point.
        time_data.setBaseValue(Float.NEGATIVE_INFINITY);
        time_chart.setLineChartData(time_data);

    }

    @Override
    public void fragmentBecameVisible() {
        refresh();
    }
    /**
     * Fetches the student's rank and the number of students who took the exam, and logs both. The
     * result passed to onPostExecute is the res field.
     */
    class fetch_rank extends AsyncTask<String, Void, String> {
        String res,rank_val,total_stud_val;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading report...");
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }
        @Override
        protected String doInBackground(String... arg0) {
            // With no connection, no request is sent; onPostExecute still runs, dismisses the
            // dialog and logs null values.
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                // Path segments in order: REG_ID, course_id, exam_chap_id, result_id.
                String url  = ConfigApp.BASEURL+ "index.php/capp/rank_and_total_students_taken/"+ConfigApp.getKey(getActivity(),ConfigApp.REG_ID)+"/"+course_id +"/" +exam_chap_id + "/"+result_id;
                Log.e("Answer Report URL", url);
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                try {
                    // execute blocks until the response arrives, which is acceptable here because
                    // doInBackground runs off the UI thread.
                    Response server_response = client.newCall(request).execute();
                    String response = server_response.body().string();
                    JSONObject jObj;
                    // A malformed body or a network error is caught and printed. rank_val and
                    // total_stud_val then keep whatever they held, null on the first run.
                    try {
                        jObj = new JSONObject(response);
                         // getString throws JSONException on a missing key, so if "rank" is
                         // absent, total_stud_val is never read.
                         rank_val = jObj.getString("rank");
                         total_stud_val = jObj.getString("total_students_attempt");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return res;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground returns, whether or not the request
            // succeeded.
            pd.dismiss();
            Log.e("RANK", ">> " + rank_val + ">> " + total_stud_val);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so that analytics sees the host activity's
        // start and stop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
