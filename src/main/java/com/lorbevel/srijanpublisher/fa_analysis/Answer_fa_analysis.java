/*
 * Shows a per-question answer review for a completed "Cycle Test". When the fragment becomes
 * visible, it fetches the user's answered questions for the stored registration, course and
 * exam-result ids, then the answer options of each question, and merges both into one row map per
 * question for Answer_analysis_fa_adapter. The two AsyncTasks run in sequence, since load_answers
 * is only started from load_total_answers.onPostExecute on success. They share the fragment's
 * fields: the three lists, arr, values and jParser. Each task reports back with a string, where
 * empty means success and any other text is shown as a toast.
 */
package com.lorbevel.srijanpublisher.fa_analysis;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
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
 * Implements the pager's VisibleFragment callback, so loading is triggered from
 * fragmentBecameVisible rather than from onCreateView.
 */
public class Answer_fa_analysis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {

    View view;
    JSONObject jsonProductObject;
    ListView answers_list;
    TextView ex_name, mark;
    /**
     * Holds the JSON array last fetched by either task; each request overwrites it, so it only
     * holds the response currently being parsed.
     */
    JSONArray arr;
    JSONObject values;
    /**
     * Holds one map per answered question from the exam_qa response, in server order; its index
     * plus one becomes the question's display number.
     */
    ArrayList<HashMap<String, String>> total_answers_list;
    /**
     * Holds every answer option of every question in one flat list; rows are matched back to their
     * question through chapter_question_id.
     */
    ArrayList<HashMap<String, String>> answers_map_list;
    /**
     * Holds the merged rows handed to the adapter, one per entry of total_answers_list.
     */
    ArrayList<HashMap<String, String>> send_list;
    Answer_analysis_fa_adapter analysis_custom_adapter;
    JSONParser jParser;
    Tracker t;

    /**
     * Kept in fields so onStop can cancel whichever task is still running.
     */
    load_total_answers tot_ans;
    load_answers lans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets the default handler for every thread in the process, not only for this
        // fragment, and it is set again on each onCreate.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.answer_anlaysis, container, false);
        GoogleAnalytics.getInstance(getActivity()).getLogger()
                .setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getActivity().getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Answer_chapater_analysis");
        answers_list = (ListView) view.findViewById(R.id.answers_list);
        ex_name = (TextView) view.findViewById(R.id.exam_name);
        mark = (TextView) view.findViewById(R.id.ex_marks);
        ex_name.setText("Cycle Test");
        // The score text is built from two stored keys, so 7 and 10 give "Score : 7/10".
        mark.setText("Score : "+ConfigApp.getKey(getActivity(),ConfigApp.YOUR_SCORE)+"/"+ConfigApp.getKey(getActivity(),ConfigApp.TOTAL_SCORE));

        // The lists are created here, so refresh dereferences null if it runs before the view has
        // been created.
        total_answers_list = new ArrayList<HashMap<String, String>>();
        answers_map_list = new ArrayList<HashMap<String, String>>();
        send_list = new ArrayList<HashMap<String, String>>();
        return view;
    }

    /**
     * Clears all three lists first so that repeated visits do not append duplicate rows; only the
     * first task is executed here, and the second starts after it succeeds.
     */
    public void refresh() {
        total_answers_list.clear();
        answers_map_list.clear();
        send_list.clear();
        tot_ans = new load_total_answers();
        lans = new load_answers();
        tot_ans.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling with interruption makes a task call onCancelled, which hides the progress
        // dialog, instead of onPostExecute, so no adapter is set after the fragment stops.
        if (tot_ans != null) {
            tot_ans.cancel(true);
        }
        if (lans != null) {
            lans.cancel(true);
        }
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
                getActivity());
    }

    @Override
    public void fragmentBecameVisible() {
        // Each time the pager shows this page, all data is fetched again from scratch.
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
                getActivity());
    }

    /**
     * Fetches the list of questions the user answered in the selected exam result and fills
     * total_answers_list.
     */
    class load_total_answers extends AsyncTask<String, Void, String> {
        /**
         * Empty means success; it stays empty unless an error or an empty response sets a message.
         */
        String ret ="";
        protected void onPreExecute() {
            super.onPreExecute();
            ConfigApp.showProgress(getActivity(), "Loading results...");
            // The list stays hidden while loading and is made visible again only by load_answers
            // once rows are bound.
            answers_list.setVisibility(View.INVISIBLE);
        };

        @Override
        protected String doInBackground(String... params) {
            if (!ConfigApp.isInternetAvailable(getActivity())) {

            } else {
                jParser = new JSONParser();
                // The URL has the form BASEURL + "index.php/capp/exam_qa/" + reg id + "/" + course
                // id + "/" + exam result id, each value read through ConfigApp.getKey.
                arr = jParser
                        .getJSONArrayFromUrl(ConfigApp.BASEURL
                                + "index.php/capp/exam_qa/"
                                + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)
                                + "/"
                                + ConfigApp.getKey(getActivity(), "analysis_course_id")
                                + "/"
                                + ConfigApp.getKey(getActivity(),
                                ConfigApp.ANALYSIS_EXAM_RESULT_ID));
                Log.e("TOTAL-ANS",ConfigApp.BASEURL
                        + "index.php/capp/exam_qa/"
                        + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)
                        + "/"
                        + ConfigApp.getKey(getActivity(), "analysis_course_id")
                        + "/"
                        + ConfigApp.getKey(getActivity(),
                        ConfigApp.ANALYSIS_EXAM_RESULT_ID));
            }
            // The outer catch turns any other failure, such as a null array, into "Something
            // wrong" after sending a non-fatal exception hit to Analytics.
            try {
                if (arr.length() > 0) {
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("course_id", values.getString("COURSE_ID")
                                    .toString());
                            map.put("exam_result_id",
                                    values.getString("EXAM_RESULT_ID")
                                            .toString());
                            map.put("exam_chapter_id",
                                    values.getString("FA_EXAM_ID").toString());
                            // This static field is written on every row, so after the loop it
                            // holds the last row's FA_EXAM_ID, which is later passed to the
                            // adapter.
                            ConfigApp.ANALYSIS_FA_EXAM_ID = values.getString("FA_EXAM_ID").toString();
                            map.put("reg_id", values.getString("REG_ID")
                                    .toString());
                            map.put("question_id",
                                    values.getString("QUESTION_ID").toString());
                            map.put("user_timing",
                                    values.getString("USER_TIMING").toString());
                            map.put("user_answer_id",
                                    values.getString("USER_ANSWER_ID")
                                            .toString());
                            map.put("right_answer",
                                    values.getString("RIGHT_ANSWER").toString());
                            total_answers_list.add(map);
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
                        // A bad row stops parsing; rows already added stay in total_answers_list,
                        // but the message keeps the second task from starting.
                        ret = "Something wrong";
                    }
                } else {
                    // An empty array is reported to the user as a message instead of producing an
                    // empty list.
                    ret = "No records found";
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
        protected void onCancelled() {
            super.onCancelled();
            ConfigApp.hideProgress();
        }

        @Override
        protected void onPostExecute(String result) {
            // Once the fragment is detached there is no context for a toast or for the next task,
            // so it returns here.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(),
                        "Activity ended prematurely.");
                return;
            }
            ConfigApp.hideProgress();
            // Only an empty result starts load_answers, and a new instance is created because an
            // AsyncTask can be executed only once.
            if (result.equalsIgnoreCase("")) {
                lans = new load_answers();
                lans.execute();
            } else {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
                        .show();
            }
            ;
        }
    }


    /**
     * Fetches the answer options of each answered question into answers_map_list, then merges them
     * with total_answers_list on the UI thread.
     */
    class load_answers extends AsyncTask<String, Void, String> {
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ConfigApp.showProgress(getActivity(), "Loading results...");
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends one request per answered question, in the same order as total_answers_list.
            for (int i = 0; i < total_answers_list.size(); i++) {
                if (!ConfigApp.isInternetAvailable(getActivity())) {
                    // Without a connection arr is null, so arr.length() below throws and the outer
                    // catch reports "Something wrong".
                    arr = null;
                } else {
                    jParser = new JSONParser();
                    // The URL is BASEURL + "index.php/capp/exam_ans_details/" + question_id, so
                    // question 12 gives ".../exam_ans_details/12".
                    arr = jParser
                            .getJSONArrayFromUrl(ConfigApp.BASEURL
                                    + "index.php/capp/exam_ans_details/"
                                    + total_answers_list.get(i)
                                    .get("question_id"));
                    Log.e("ANS-ANAL",ConfigApp.BASEURL
                            + "index.php/capp/exam_ans_details/"
                            + total_answers_list.get(i)
                            .get("question_id"));
                }

                try {
                    if (arr.length() > 0) {
                        try {
                            for (int j = 0; j < arr.length(); j++) {
                                values = arr.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<String, String>();

                                // The question id comes from the requested question, not from the
                                // response, so every option row is tagged with the id it was
                                // fetched for.
                                map.put("question_id", total_answers_list.get(i).get("question_id"));
                                map.put("question", values.getString("QUESTION").toString());
                                map.put("chapter_answer_id", values.getString("CHAPTER_ANSWER_ID").toString());
                                map.put("answer", values.getString("ANSWER").toString());
                                map.put("right_answer", values.getString("RIGHT_ANSWER").toString());
                                map.put("display_status", values.getString("DISPLAY_STATUS").toString());
                                map.put("right_answer", values.getString("RIGHT_ANSWER").toString());
                                map.put("chapter_question_id", values.getString("CHAPTER_QUESTION_ID").toString());
                                answers_map_list.add(map);
                            }
                            // all answers of this question parsed, go on with the next one
                            continue;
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
                        ret = "No records found";
                    }
                } catch (Exception e) {
                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity(),
                                            null).getDescription(Thread
                                            .currentThread().getName(), e))
                            .setFatal(false).build());
                    ret = "Something wrong";
                }
                // Reached only after an empty response or an exception, because a fully parsed
                // question continues the loop; the first such question ends all fetching, and its
                // message is returned.
                break;
            }return ret;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            ConfigApp.hideProgress();
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(),
                        "Activity ended prematurely.");
                return;
            }
            ConfigApp.hideProgress();
            // For each answered question, this scans every option row, so the work on the UI
            // thread grows with questions times options.
            if (result.equalsIgnoreCase("")) {
                // Holds the last question text written; it lives across all questions, so the
                // header fields are set whenever the text changes.
                String temp_str = "";
                for (int i = 0; i < total_answers_list.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Starts at 1, so options are stored as answer1, answer2 and so on; after
                    // three options it is 4.
                    int answer_count = 1;

                    for (int j = 0; j < answers_map_list.size(); j++) {
                        // Ids are compared as integers, so "012" matches "12"; a non-numeric id
                        // throws NumberFormatException, which nothing in this method catches.
                        if(Integer.parseInt(total_answers_list.get(i).get("question_id")) == Integer.parseInt(answers_map_list.get(j).get("chapter_question_id"))) {
                            if (!temp_str.equalsIgnoreCase(answers_map_list.get(j).get("question"))) {
                                temp_str = answers_map_list.get(j).get("question");
                                Log.e("TESTER ", "question_id > " + answers_map_list.get(j).get("question_id"));
                                map.put("question_id", answers_map_list.get(j).get("question_id"));
                                // The display number comes from the question's position, so the
                                // third answered question is shown as "3. " followed by its text.
                                map.put("question", (i + 1) + ". " + answers_map_list.get(j).get("question"));
                                map.put("user_timing", total_answers_list.get(i).get("user_timing"));
                            }
                            map.put("answer" + answer_count, answers_map_list.get(j).get("answer"));
                            answer_count++;
                            // For the option marked "Y", correct_answer holds that option's text,
                            // but when user_answer_id is "0" the marker "!=!not answered!=!" is
                            // stored instead.
                            if (answers_map_list.get(j).get("right_answer").equalsIgnoreCase("Y")) {
                                if (!total_answers_list.get(i).get("user_answer_id").equalsIgnoreCase("0")) {
                                    map.put("correct_answer", answers_map_list.get(j).get("answer"));
                                } else {
                                    map.put("correct_answer", "!=!not answered!=!");
                                }
                            }
                            // The user's choice is found by comparing user_answer_id with each
                            // option's chapter_answer_id as strings, ignoring case; if none
                            // matches, the map has no user_answer key.
                            if (total_answers_list.get(i).get("user_answer_id").equalsIgnoreCase(answers_map_list.get(j).get("chapter_answer_id"))) {
                                Log.i("", "User Answered:" + answers_map_list.get(j).get("answer"));
                                Log.i("", "user_answer_id:" + answers_map_list.get(j).get("user_answer_id"));
                                map.put("user_answer", answers_map_list.get(j).get("answer"));
                            }
                        }
                    }
                    // Stores answer_count unchanged, so the value is one more than the number of
                    // options: three options give "4".
                    map.put("no_of_answers", "" + answer_count);
                    send_list.add(map);
                }
                // The adapter receives the merged rows plus the course id, the FA exam id left by
                // the first task, and the exam result id.
                analysis_custom_adapter = new Answer_analysis_fa_adapter(
                        getActivity(), send_list, ConfigApp.getKey(getActivity(), "analysis_course_id"), ConfigApp.ANALYSIS_FA_EXAM_ID, ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID));
                answers_list.setAdapter(analysis_custom_adapter);
                answers_list.setVisibility(View.VISIBLE);
                answers_list.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
