/*
 * Shows a quiz result analysis as four hellocharts views: a column chart of scores, pie charts of
 * answer accuracy and question coverage, and a line chart of times. refresh reads each number from
 * ConfigApp as text, parses it, builds each chart's data model and attaches it to its view, but
 * only while ConfigApp.ANALYSIS_UPDATE reads "false". It runs from onCreateView and again each
 * time the pager reports the fragment visible. The chart builders share the style flags held in
 * fields, and the two pie toggles each flip hasLabels in turn. Four touch listeners map the
 * selected index back to a label and show the value in a toast.
 */
package com.lorbevel.srijanpublisher.fa_analysis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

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

/**
 * Implementing VisibleFragment lets the page adapter call fragmentBecameVisible, which rebuilds
 * the charts with current stored values.
 */
public class Graphical_fa_analysisorig extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {

    /**
     * Analytics tracker taken from the application in onCreateView and given this screen's name
     * there.
     */
    Tracker t;
    private ColumnChartData column_data;
    //Accuracy Data Initialization
    private PieChartView accuracy_chart;
    private PieChartData accuracy_data;
    //Coverage Data Initialization
    private PieChartView coverage_chart;
    private PieChartData coverage_data;
    /**
     * hasCenterText2 flips on every refresh, and the first flip to true sets hasCenterCircle,
     * which nothing sets back, so the accuracy pie keeps its center circle after that.
     */
    private boolean hasCenterText2 = false;
    private boolean hasCenterText1 = false;
    //Column Data Initialization
    private ColumnChartView column_chart;
    /*Accuracy Data Template*/
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = false;
    private boolean isExploded = false;
    View view;
    //Time Data Initialization
    private LineChartData time_data;
    int[] time_val;

    private LineChartView time_chart;
    private int numberOfLines = 1;
    private int maxNumberOfLines = 4;
    /**
     * The value 4 here sizes the table width, the number of plotted points and the viewport's
     * right edge, and it matches the four entries of time_val and the four pointIndex cases in
     * TimeValueTouchListener.
     */
    private int numberOfPoints = 4;
    /**
     * Rows are lines and columns are points; generateTimeValues fills every row with the same time
     * values, but generateTimeData draws only the first numberOfLines rows.
     */
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean isCubic = false;
    private boolean pointsHaveDifferentColor;
    private static final int DEFAULT_DATA = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This replaces the process-wide default handler, so an uncaught exception on any thread,
        // such as a NumberFormatException from the parsing in refresh, goes to an ExceptionHandler
        // built with this activity; each onCreate installs a new one.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept in a field because refresh finds every chart through it, so
        // refresh needs onCreateView to have run first.
        view = inflater.inflate(R.layout.graphical_analysis_layout, container, false);
        GoogleAnalytics.getInstance(getActivity()).getLogger()
                .setLogLevel(Logger.LogLevel.VERBOSE);
        // Get tracker.
        t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                    GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Graphical_fa_analysis");
        // Charts are built only when the stored flag reads "false" in any letter case; refresh
        // repeats the same check, so a direct call from fragmentBecameVisible is gated the same
        // way.
        if (ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_UPDATE).equalsIgnoreCase("false")) {
            refresh();
        }
        return view;
    }

    public void refresh() {
        if (ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_UPDATE).equalsIgnoreCase("false")) {
            // Attach a column to view
            column_chart = (ColumnChartView) view.findViewById(R.id.score_chart);
            column_chart.setOnValueTouchListener(new ColumnValueTouchListener());
            generateColumnDefaultData();
            // Initialization of Accuracy Chart

            accuracy_chart = (PieChartView) view.findViewById(R.id.accuracy_chart);
            accuracy_chart.setOnValueTouchListener(new AccuracyValueTouchListener());
            // Each refresh flips this flag; on the first refresh it goes from false to true, which
            // turns on the center circle used by generateAccuracyData below.
            hasCenterText2 = !hasCenterText2;
            if (hasCenterText2) {
                hasCenterCircle = true;
            }
            //Initialization of Coverage Chart
            coverage_chart = (PieChartView) view.findViewById(R.id.coverage_chart);
            coverage_chart.setOnValueTouchListener(new CoverageValueTouchListener());
            //Initialization of Time Chart
            time_chart = (LineChartView) view.findViewById(R.id.time_chart);
            time_chart.setOnValueTouchListener(new TimeValueTouchListener());

            // Get data
            time_val = new int[4];
            // Indexes 0 to 3 become the x positions of the four points and match the cases in
            // TimeValueTouchListener; a stored value that isn't an integer makes parseInt throw
            // NumberFormatException, which nothing here catches.
            time_val[0] = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.TIME_TAKEN_MIN));
            time_val[1] = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.TOTAL_TIME));
            time_val[2] = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.AVERAGE_TIME));
            time_val[3] = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.BEST_TIME));

            // Copy the time values into the line chart table.
            generateTimeValues();
            // This sets isFilled, so the time line is filled on each refresh.
            TimetoggleFilled();
            // Automatic viewport calculation is switched off so that the window set next by
            // resetTimeViewport is kept instead of being recomputed from the line data.
            time_chart.setViewportCalculationEnabled(false);
            resetTimeViewport();

            // Generate Accuracy Data.
            int p1 = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.CORRECT_ANSWER)+"0");
            // As with p1, each count's stored text gets "0" appended before parsing, so a stored 7
            // becomes 70; all four slices are scaled by ten, which leaves the pie's proportions
            // unchanged.
            int p2 = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.INCORRECT_ANSWER)+"0");
            int p3 = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.UNANSWERED)+"0");
            // The three R_ counts, each scaled the same way, are summed into one fourth slice.
            int p4 = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.R_CORRECT_ANSWER)+"0")+
                    Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.R_INCORRECT_ANSWER)+"0")
                    +Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.R_UNANSWER)+"0");
            // The array order fixes the slice index: 0 correct, 1 incorrect, 2 unanswered, 3 the
            // R_ sum, as AccuracyValueTouchListener expects.
            int accuracyData[] = {p1, p2, p3, p4};
            // hasLabels is flipped here and flipped back in toggleCoverageLabels, so a full
            // refresh leaves it as it found it; starting from false, the accuracy pie is always
            // built with labels on.
            toggleLabelsInaccuracyData(accuracyData);
            //Generate Coverage Data
            int total = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.TOTAL_QUESTIONS));
            int attempted = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.ATTENDED_QUESTIONS));
            // The second slice is the unattempted remainder: total 50 and attempted 35 give slices
            // 35 and 15.
            int coverageData[] = {attempted, total - attempted};
            toggleCoverageLabels(coverageData);
        }
    }
    /*Begin Column data*/
    private void generateColumnDefaultData() {

        // Column i reads one score key and one color, and this index order matches
        // ColumnValueTouchListener and the order named in the X axis title.
        int numColumns = 4;
        int numSubColumns = 1;
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;
        for (int i = 0; i < numColumns; ++i) {

            values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numSubColumns; ++j) {
                if (i == 0) {
                    // These score keys are parsed without an appended "0", so each column keeps
                    // its stored value.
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
            // Labels stay off on the bars; a value is shown in a toast when its bar is touched.
            column.setHasLabels(false);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }
        column_data = new ColumnChartData(columns);
        // With hasAxes and hasAxesNames at their true defaults, the X axis title lists the four
        // columns in order and the Y axis has lines but an empty name.
        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            if (Graphical_fa_analysisorig.this.hasAxesNames) {
                axisX.setName("(Total Score, Best Score, Average Score, Your Score)");
                axisY.setName("");
            }
            column_data.setAxisXBottom(axisX);
            column_data.setAxisYLeft(axisY);
        } else {
            column_data.setAxisXBottom(null);
            column_data.setAxisYLeft(null);
        }
        // column_chart must already be found; refresh looks it up just before calling this.
        column_chart.setColumnChartData(column_data);
    }

    /*End ColumnData*/
    /*Begin accuracy data*/
    private void generateAccuracyData(int array[]) {

        int numValues = 4;
        List<SliceValue> values = new ArrayList<SliceValue>();
        for (int i = 0; i < numValues; ++i) {

            // array needs at least four entries and COLORS at least four colors. Slice i
            // lines up with the arcIndex labels in AccuracyValueTouchListener.
            SliceValue sliceValue = new SliceValue(array[i], ChartUtils.COLORS[i]);
            values.add(sliceValue);
        }
        // Label and circle options come from the shared fields, so the result depends on the flag
        // values toggleLabelsInaccuracyData sets just before calling this.
        accuracy_data = new PieChartData(values);
        accuracy_data.setHasLabels(hasLabels);
        accuracy_data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        accuracy_data.setHasLabelsOutside(hasLabelsOutside);
        accuracy_data.setHasCenterCircle(hasCenterCircle);
        if (isExploded) {
            accuracy_data.setSlicesSpacing(24);
        }
        accuracy_chart.setPieChartData(accuracy_data);
    }

    private void toggleLabelsInaccuracyData(int array[]) {

        // With labels shown on every slice, hasLabelForSelected is cleared and value selection is
        // turned off to match.
        hasLabels = !hasLabels;
        if (hasLabels) {
            hasLabelForSelected = false;
            accuracy_chart.setValueSelectionEnabled(hasLabelForSelected);
            // A 0.7 fill ratio shrinks the pie to leave room for labels drawn outside it; with
            // labels inside, the pie fills the view.
            if (hasLabelsOutside) {
                accuracy_chart.setCircleFillRatio(0.7f);
            } else {
                accuracy_chart.setCircleFillRatio(1.0f);
            }
        }
        generateAccuracyData(array);
    }
    /*End accuracy data*/
    /*Begin coverage data*/
    private void generateCoverageData(int array[]) {

        // Exactly two slices are built, so the array must hold at least two entries.
        int numValues = 2;
        List<SliceValue> values = new ArrayList<SliceValue>();
        for (int i = 0; i < numValues; ++i) {

            // Slice 0 and slice 1 match the arcIndex labels in CoverageValueTouchListener. The
            // colors here and in the labels come from COLORS.
            SliceValue sliceValue = new SliceValue(array[i], ChartUtils.COLORS[i]);
            values.add(sliceValue);
        }
        coverage_data = new PieChartData(values);
        // Coverage labels are fixed on here regardless of the shared hasLabels flag, unlike the
        // accuracy pie.
        coverage_data.setHasLabels(true);
        coverage_data.setHasLabelsOnlyForSelected(false);
        coverage_data.setHasLabelsOutside(false);
        coverage_data.setHasCenterCircle(false);
        if (isExploded) {
            coverage_data.setSlicesSpacing(35);
        }
        coverage_chart.setPieChartData(coverage_data);
    }

    private void toggleCoverageLabels(int array[]) {

        // This second flip restores hasLabels after toggleLabelsInaccuracyData; starting from
        // false it ends false, so the branch below is skipped and coverage_chart's selection and
        // fill ratio are left as they were.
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
        generateCoverageData(array);
    }
    /*End coverage data*/
    /*Begin time data*/

    private void generateTimeValues() {
        // Every row gets the same four values: with time_val {5, 30, 12, 4}, each of the four rows
        // becomes {5, 30, 12, 4}.
        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < numberOfPoints; ++j) {
                randomNumbersTab[i][j] = time_val[j];
            }
        }
    }

    private void resetTimeViewport() {
        // Viewport height runs from 0 to the largest time value plus 10
        final Viewport viewport = new Viewport(time_chart.getMaximumViewport());
        // The copy of the chart's maximum viewport is the starting object, but all four edges are
        // then overwritten.
        viewport.bottom = 0;
        viewport.left = 0;
        viewport.top = 0;
        for (int i = 0; i < time_val.length; i++) {
            // top starts at 0, so negative times leave it at 0; with {5, 30, 12, 4}, top becomes
            // 30 here and 40 after the margin below.
            if (time_val[i] > (int) (viewport.top)) {
                viewport.top = time_val[i];
            }
        }
        viewport.top = viewport.top + 10;
        // The right edge is 3, the x of the last point, since points sit at x = 0 to 3.
        viewport.right = numberOfPoints - 1;
        time_chart.setMaximumViewport(viewport);
        // Setting both the maximum and the current viewport to the same window shows the whole
        // range at once.
        time_chart.setCurrentViewport(viewport);
    }

    private void TimetoggleFilled() {

        // isFilled is set before generateTimeData because the builder reads it when styling the
        // line.
        isFilled = true;
        generateTimeData();
    }

    private void generateTimeData() {

        List<Line> lines = new ArrayList<Line>();
        // numberOfLines is 1, so only row 0 of randomNumbersTab is drawn, each point at x = j with
        // the time value as y.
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
            // hasLabels here is whatever value the pie toggles left; in refresh this runs before
            // them, so it sees the value from the end of the last refresh.
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);

            // pointsHaveDifferentColor is false unless set; when set, the modulo wraps the index
            // back to the first color after the last one.
            if (pointsHaveDifferentColor) {
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }

            lines.add(line);
        }

        time_data = new LineChartData(lines);
        if (hasAxes) {
            final Axis axisX = new Axis();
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

    /*End time data*/
    @Override
    public void fragmentBecameVisible() {
        // Each time the fragment becomes visible, every chart is rebuilt and the center-text
        // toggle flips again.
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics gets start and stop for the host
        // activity.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    private class AccuracyValueTouchListener implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
            // arcIndex follows the slice order of accuracyData in refresh; the (int) cast drops
            // any fraction of the float value.
            if (arcIndex == 0) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Correct Answers: " +(int)(value.getValue()), Toast.LENGTH_SHORT).show();
            } else if (arcIndex == 1) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Incorrect Answers: " +(int)(value.getValue()), Toast.LENGTH_SHORT).show();
            } else if (arcIndex == 2) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "UnAnswered: " +(int)(value.getValue()), Toast.LENGTH_SHORT).show();
            } else if (arcIndex == 3) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Reviewed: " +(int)(value.getValue()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onValueDeselected() {

        }
    }

    private class CoverageValueTouchListener implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
            // The indexes follow the order of array b in refresh: index 0 is ATTENDED_QUESTIONS
            // and index 1 is TOTAL_QUESTIONS minus ATTENDED_QUESTIONS.
            if (arcIndex == 0) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Total Attempted: " +(int)(value.getValue()), Toast.LENGTH_SHORT).show();
            } else if (arcIndex == 1) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Total Unseen/Unattempted: " +(int)(value.getValue()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onValueDeselected() {

        }
    }

    private class TimeValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {

            // pointIndex follows the order of time_val; lineIndex isn't consulted because a single
            // line is drawn.
            if (pointIndex == 0) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Time Taken: " + (int) (value.getY()), Toast.LENGTH_SHORT).show();
            } else if (pointIndex == 1) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Total Time: " + (int) (value.getY()), Toast.LENGTH_SHORT).show();
            } else if (pointIndex == 2) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Average Time: " + (int) (value.getY()), Toast.LENGTH_SHORT).show();
            } else if (pointIndex == 3) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Best Time: " + (int) (value.getY()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onValueDeselected() {
        }

    }

    private class ColumnValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {

            // columnIndex matches the order in which generateColumnDefaultData reads the score
            // keys.
            if (columnIndex == 0) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Total Score: " + (int) (value.getValue()), Toast.LENGTH_SHORT).show();
            } else if (columnIndex == 1) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Best Score: " + (int) (value.getValue()), Toast.LENGTH_SHORT).show();
            } else if (columnIndex == 2) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Average Score: " + (int) (value.getValue()), Toast.LENGTH_SHORT).show();
            } else if (columnIndex == 3) {
                Toast.makeText(Graphical_fa_analysisorig.this.getActivity(), "Your Score: " + (int) (value.getValue()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onValueDeselected() {
        }

    }
}
