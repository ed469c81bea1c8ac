/*
 * Shows a student's FA exam history as a three-step drill-down: a course spinner, a cycle spinner
 * and a list of attempts, each filled by its own AsyncTask that fetches a JSON array from
 * ConfigApp.BASEURL. refresh() starts load_classes, whose success fills the course spinner and
 * immediately runs load_courses for the first course; picking a course by touch reruns
 * load_courses, and picking a cycle by touch runs load_attempt. All three tasks share the
 * fragment's arr, values and jParser fields, and each returns an empty string on success or a
 * message on failure, which onPostExecute turns into either the filled widget or the empty state.
 * Tapping an attempt copies its ids into ConfigApp keys, blanks the cached report figures and
 * opens FA_report_Intent.
 */
package com.lorbevel.srijanpublisher.fa_analysis;

import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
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
 * Implementing Chapter_Analysis_PageAdapter.VisibleFragment supplies fragmentBecameVisible(),
 * which wipes the stored report selection and reloads from the first step.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class FA_analysis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {

    // Shared by all three tasks; each doInBackground replaces it with a fresh parser before
    // fetching.
    JSONParser jParser;
    JSONObject jsonProductObject;
    // Holds the JSON row currently being copied into a map; it is a field rather than a local, so
    // every task writes to the same slot.
    JSONObject values;
    // Response array of the most recent fetch, reset to null at the start of each doInBackground
    // so a skipped fetch never reuses an older response.
    JSONArray arr;
    View view;
    // Most recent instance of each task, kept so onDestroy can reach the progress dialog it
    // opened; every run creates a new instance because an AsyncTask can execute only once.
    load_classes lclasses;
    load_courses lcourses;
    load_attempt lattempt;
    Spinner class_spinner, chapter_spinner;
    ArrayAdapter<String> class_spinner_adapter, chapter_spinner_adapter;
    fa_sa_adapter attempt_list_adapter;
    ListView attempt_list_view;
    // Rows behind the course spinner, without the placeholder, so spinner position p maps to index
    // p - 1. Each map holds course_id, course_name and reg_id.
    ArrayList<HashMap<String, String>> class_spinner_list;
    // Rows behind the cycle spinner, with the same offset of one for the placeholder; each map
    // carries the ids that load_attempt needs.
    ArrayList<HashMap<String, String>> chapter_spinner_list;
    // Rows shown by attempt_list_view; it has no placeholder, so a list click position indexes it
    // directly.
    ArrayList<HashMap<String, String>> attempt_list;
    // Reset by refresh() and set once the course spinner has been filled.
    boolean load_finished = false;
    // Layout shown in place of the data whenever a task finishes with a non-empty result.
    private LinearLayout emptyState;
    // Analytics tracker set in onCreateView; the background catch blocks send non-fatal exception
    // hits through it, so it must be set before any task runs.
    Tracker t;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the handler as the default for every thread in the process, not just this
        // fragment, and each onCreate replaces it with one bound to the current activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fa_analysis_layout, container, false);
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // The tracker comes from the application object, so the activity's Application must be a
        // GoogleAnalyticsApp or this cast throws ClassCastException.
        t = ((GoogleAnalyticsApp) getActivity().getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("FA_analysis");
        class_spinner = (Spinner) view.findViewById(R.id.class_spinner);
        chapter_spinner = (Spinner) view.findViewById(R.id.chapter_spinner);
        attempt_list_view = (ListView) view.findViewById(R.id.attended_list);
        emptyState = (LinearLayout) view.findViewById(R.id.empty_state);
        class_spinner_list = new ArrayList<HashMap<String, String>>();
        chapter_spinner_list = new ArrayList<HashMap<String, String>>();
        attempt_list = new ArrayList<HashMap<String, String>>();
        // Each spinner starts with a one-entry adapter holding only its prompt, so it shows text
        // until a task replaces the adapter with real rows.
        class_spinner_adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select the Course"});
        class_spinner.setAdapter(class_spinner_adapter);
        chapter_spinner_adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select the Chapter"});
        chapter_spinner.setAdapter(chapter_spinner_adapter);
        // refresh() runs before the listeners below are attached. The touch flags it clears stay
        // false until the user touches a spinner.
        refresh();

        class_spinner.setOnItemSelectedListener(itemSelectedListener);
        // Returning false lets the spinner still handle the touch and open; the listener only
        // records that the next course selection comes from the user.
        class_spinner.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                load_course = true;
                return false;
            }
        });
        chapter_spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Loads attempts only after the user has touched this spinner and picked a row
                    // past the placeholder. Row index is position - 1, so choosing the cycle at
                    // position 2 reads chapter_spinner_list.get(1). The text check compares
                    // against the prompt set in onCreateView.
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {

                        // position 0 is the placeholder entry
                        if (load_chapter && position > 0
                                && !chapter_spinner.getSelectedItem().toString()
                                .equalsIgnoreCase("Select the Chapter")) {
                            // The list is hidden at once while the new attempts load; onPreExecute
                            // then sets it to GONE.
                            attempt_list_view.setVisibility(View.INVISIBLE);
                            // A new task per selection, given the row's reg_id, course_id,
                            // fa_exam_id and exam_result_id in that order; doInBackground builds
                            // its URL from params[0] to params[2].
                            lattempt = new load_attempt();
                            lattempt.execute(chapter_spinner_list.get(
                                            position - 1).get("reg_id"),
                                    chapter_spinner_list.get(position - 1)
                                            .get("course_id"),
                                    chapter_spinner_list.get(position - 1).get("fa_exam_id"),
                                    chapter_spinner_list.get(position - 1).get(
                                            "exam_result_id"));
                        }
                    }

                    public void onNothingSelected(AdapterView<?> arg) {

                    }
                });
        // Same pattern as the course spinner: a touch arms load_chapter, and a later course
        // selection disarms it again.
        chapter_spinner.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                load_chapter = true;
                return false;
            }
        });

        attempt_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // attempt_list shares its indexes with the list view, so position reads the tapped
            // attempt's ids. The "" + concatenation stores the text "null" if a key is missing,
            // rather than passing null.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID,
                        "" + attempt_list.get(position).get("course_id"));
                ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_FA_EXAM_ID,
                        "" + attempt_list.get(position).get("fa_exam_id"));
                ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID,
                        "" + attempt_list.get(position).get("exam_result_id"));
                // ANALYSIS_UPDATE becomes "true" while every cached figure below is set to empty,
                // so no figure from a previously opened attempt remains stored when
                // FA_report_Intent starts.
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
                startActivity(new Intent(getActivity(), FA_report_Intent.class));
            }
        });

        return view;

    }

    // Set true by the touch listeners and read by the selection listeners. Selection events that
    // arrive while these are false, such as any after a task installs a new adapter, start no
    // load.
    boolean load_course = false;
    boolean load_chapter = false;

    // Clears the flags first, then fetches only when a connection is reported and
    // Analysis_report.pager's current item is 1. Otherwise nothing loads and the widgets keep
    // their current state.
    public void refresh() {
        Log.e("REF", "REFRESH CALLED");
        load_finished = false;
        load_course = false;
        load_chapter = false;
        if (ConfigApp.isInternetAvailable(getActivity())) {
            if (Analysis_report.pager.getCurrentItem() == 1) {
                lclasses = new load_classes();
                lclasses.execute();
            }
        }
    }

    @Override
    public void fragmentBecameVisible() {
        // Clearing first wipes the stored selection ids and figures, so a report opened later
        // cannot reuse values from the previous visit; refresh() then reloads from the course
        // list.
        clear();
        refresh();
    }

    // Writes an empty string to every analysis key, including ANALYSIS_UPDATE, which onItemClick
    // sets to "true".
    public void clear() {
        ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_FA_EXAM_ID, "");
        ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID, "");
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

    @Override
    public void onStart() {
        super.onStart();
        // Reports the host activity's start and stop rather than the fragment's, paired across
        // onStart and onStop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onDestroy() {
        // A task's onPostExecute returns before dismissing its dialog once the fragment is
        // detached, so the dialog of each latest task is dismissed here as well.
        if (lclasses != null && lclasses.progress != null) lclasses.progress.dismiss();
        if (lcourses != null && lcourses.progress != null) lcourses.progress.dismiss();
        if (lattempt != null && lattempt.progress != null) lattempt.progress.dismiss();
        super.onDestroy();
    }

    // Course selection handler. It starts load_courses only for user-driven picks past the
    // placeholder, and disarms load_chapter first so the cycle spinner's next adapter swap cannot
    // start load_attempt until that spinner is touched again.
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {

            // position 0 is the placeholder entry
            if (load_course && position > 0) {
                load_chapter = false;
                lcourses = new load_courses();
                Log.e("FA-DATA",
                        "> > "
                                + class_spinner_list.get(position - 1).get("reg_id")
                                .toString().trim() + "> > "
                                + class_spinner_list.get(position - 1)
                                .get("course_id").toString().trim());
                // Position 3 reads class_spinner_list.get(2); both values are trimmed before
                // becoming URL path segments.
                lcourses.execute(
                        class_spinner_list.get(position - 1).get("reg_id")
                                .toString().trim(),
                        class_spinner_list.get(position - 1).get("course_id")
                                .toString().trim());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    // First step: fetches the course list for the reg_id stored in ConfigApp and, on success,
    // chains straight into load_courses for the first course.
    class load_classes extends AsyncTask<Void, Void, String> {
        /**
         * Empty means success and any text means failure; each task instance starts with it empty.
         */
        String ret = "";
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading reports...");
            progress.show();
            attempt_list_view.setVisibility(View.GONE);
            class_spinner.setVisibility(View.GONE);
            chapter_spinner.setVisibility(View.GONE);
            // doInBackground only appends, so clearing here keeps rows from an earlier load from
            // showing twice.
            class_spinner_list.clear();
        }

        @Override
        protected String doInBackground(Void... params) {
            arr = null;
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL
                        + "index.php/capp/attented_fa_exam_course/"
                        + ConfigApp.getKey(getActivity(), "reg_id"));
                Log.e("ANALYSIS", ">>" + ConfigApp.BASEURL
                        + "index.php/capp/attented_fa_exam_course/"
                        + ConfigApp.getKey(getActivity(), "reg_id"));
            }

            try {
                // An empty array gives "No records found". With no connection arr is still null,
                // so length() throws and the outer catch gives "Something wrong".
                if (arr.length() > 0) {
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            // A missing key throws JSONException and ends the loop; rows already
                            // added stay in the list, but the result becomes "Something wrong", so
                            // they are not shown.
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
                        // The parse failure goes to Analytics as a non-fatal exception with the
                        // current thread's name.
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
                    ret = "No records found";
                }

            } catch (Exception e) {
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // When the fragment is no longer attached, the views are left alone and the dialog
            // stays open until onDestroy dismisses it.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            progress.dismiss();
            if (result.equalsIgnoreCase("")) {
                attempt_list_view.setVisibility(View.GONE);
                class_spinner.setVisibility(View.VISIBLE);
                chapter_spinner.setVisibility(View.GONE);
                emptyState.setVisibility(View.GONE);
                // One prompt plus one entry per course: with 3 courses series has 4 slots,
                // series[0] is the prompt, and series[i] takes the course_name of row i - 1
                // through j.
                String series[] = new String[class_spinner_list.size() + 1];
                series[0] = "Select the Course";
                int j = 0;
                for (int i = 1; i < series.length; i++) {
                    series[i] = class_spinner_list.get(j).get("course_name")
                            .toString().trim();
                    j++;
                }
                // Replacing the adapter can trigger a selection event; the course listener acts on
                // it only if a touch has armed load_course.
                class_spinner_adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, series);
                class_spinner.setAdapter(class_spinner_adapter);
                load_finished = true;
                // Chains the second step for row 0 without a user choice, so the cycle spinner
                // fills while the course spinner still shows its prompt. Reaching here needs at
                // least one row, because an empty array returns "No records found" instead.
                lcourses = new load_courses();
                lcourses.execute(
                        class_spinner_list.get(0).get("reg_id").toString()
                                .trim(),
                        class_spinner_list.get(0).get("course_id").toString()
                                .trim());
            } else {
                // On failure both spinners and the list stay hidden, as onPreExecute left them.
                emptyState.setVisibility(View.VISIBLE);
            }
        }
    }

    // Second step: for a given reg_id and course_id, fetches the course's exam cycles into
    // chapter_spinner_list and rebuilds the cycle spinner.
    class load_courses extends AsyncTask<String, Void, String> {
        String ret = "";
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading reports...");
            progress.show();
            attempt_list_view.setVisibility(View.GONE);
            class_spinner.setVisibility(View.VISIBLE);
            chapter_spinner.setVisibility(View.GONE);
            // Cleared for the same reason as in load_classes: the background loop only appends.
            chapter_spinner_list.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            arr = null;
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                // params[0] is the reg_id and params[1] the course_id, appended as URL path
                // segments.
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL
                        + "index.php/capp/exam_fa_dropdown_by_course_id/" + params[0] + "/" + params[1]);

            }

            try {
                // Unlike load_classes, an empty array here also counts as "Something wrong".
                if (arr.length() > 0) {
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            // Each cycle row copies six fields; the ids among them become
                            // load_attempt's arguments.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("course_id", values.getString("COURSE_ID")
                                    .toString());
                            map.put("fa_exam_name", values.getString("FA_EXAM_NAME").toString());
                            map.put("exam_result_id", values.getString("EXAM_RESULT_ID").toString());
                            map.put("fa_exam_id", values.getString("FA_EXAM_ID").toString());
                            map.put("reg_id", values.getString("REG_ID")
                                    .toString());
                            map.put("exam_date", values.getString("EXAM_DATE").toString());
                            chapter_spinner_list.add(map);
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
                    ret = "Something wrong";
                }

            } catch (Exception e) {
                // The outer catch also reports to Analytics, including the case where there was no
                // connection and arr stayed null.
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

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            progress.dismiss();
            if (result.equalsIgnoreCase("")) {
                emptyState.setVisibility(View.GONE);
                attempt_list_view.setVisibility(View.GONE);
                class_spinner.setVisibility(View.VISIBLE);
                chapter_spinner.setVisibility(View.VISIBLE);
                // Built like the course list, but the prompt is "Select Cycle"; the chapter
                // listener maps position p to row p - 1.
                String series[] = new String[chapter_spinner_list.size() + 1];
                series[0] = "Select Cycle";
                int j = 0;
                for (int i = 1; i < series.length; i++) {
                    series[i] = chapter_spinner_list.get(j).get("fa_exam_name")
                            .toString().trim();
                    j++;
                }
                chapter_spinner_adapter = new ArrayAdapter<String>(
                        getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, series);
                chapter_spinner.setAdapter(chapter_spinner_adapter);
            } else {
                // A failure here shows the empty state while leaving the course spinner visible,
                // so another course can still be picked.
                emptyState.setVisibility(View.VISIBLE);
            }
        }
    }

    // Third step: loads every recorded attempt for the chosen cycle and shows them in
    // attempt_list_view.
    class load_attempt extends AsyncTask<String, Void, String> {
        String ret = "";
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading reports...");
            progress.show();
            attempt_list_view.setVisibility(View.GONE);
            class_spinner.setVisibility(View.VISIBLE);
            chapter_spinner.setVisibility(View.VISIBLE);
            // Cleared before each load so that list positions match only the new attempts.
            attempt_list.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            arr = null;
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                // The URL path is reg_id, course_id and fa_exam_id, taken from params[0] to
                // params[2].
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL
                        + "index.php/capp/get_fa_exam_history/" + params[0] + "/" + params[1] + "/" + params[2]);
            }

            try {
                if (arr.length() > 0) {
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            // Each row copies sixteen fields; FA_EXAM_NAME is stored under
                            // exam_name here, not under fa_exam_name as in load_courses.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("course_id", values.getString("COURSE_ID").toString());
                            map.put("exam_name", values.getString("FA_EXAM_NAME").toString());
                            map.put("exam_result_id", values.getString("EXAM_RESULT_ID").toString());
                            map.put("fa_exam_id", values.getString("FA_EXAM_ID").toString());
                            map.put("reg_id", values.getString("REG_ID").toString());
                            map.put("exam_date", values.getString("EXAM_DATE").toString());
                            map.put("total_questions", values.getString("TOTAL_QUESTIONS").toString());
                            map.put("correct_answers", values.getString("CORRECT_ANSWERS").toString());
                            map.put("incorrect_answers", values.getString("INCORRECT_ANSWERS").toString());
                            map.put("unanswered", values.getString("UNANSWERED").toString());
                            map.put("percentage", values.getString("PERCENTAGE").toString());
                            map.put("average_score", values.getString("AVERAGE_SCORE").toString());
                            map.put("user_score", values.getString("USER_SCORE").toString());
                            map.put("top_score", values.getString("TOP_SCORE").toString());
                            map.put("exam_time", values.getString("EXAM_TIME").toString());
                            map.put("user_exam_time", values.getString("USER_EXAM_TIME").toString());
                            attempt_list.add(map);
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
                    // An empty history returns "No records found!", which onPostExecute handles
                    // like any other failure.
                    ret = "No records found!";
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

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            progress.dismiss();

            if (result.equalsIgnoreCase("")) {
                class_spinner.setVisibility(View.VISIBLE);
                chapter_spinner.setVisibility(View.VISIBLE);
                attempt_list_view.setVisibility(View.VISIBLE);
                emptyState.setVisibility(View.GONE);
                // The adapter is given attempt_list, the same list that onItemClick indexes by
                // list position.
                attempt_list_adapter = new fa_sa_adapter(getActivity(),
                        attempt_list);
                attempt_list_view.setAdapter(attempt_list_adapter);
            } else {
                // Any non-empty result shows the empty state and leaves the list hidden. A later
                // successful load hides the empty state again.
                emptyState.setVisibility(View.VISIBLE);
            }

        }
    }

}
