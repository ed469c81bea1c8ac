/*
 * Shows a chapter or mock exam performance summary in a set of text views inside four layouts.
 * When the stored ANALYSIS_UPDATE key is "true", refresh starts load_attempt. That task posts the
 * ids to get_both_performance_analysis, copies the response's "data" fields into one map in
 * attempt_list, and onPostExecute writes them into the views, saves the two scores and sets the
 * flag to "false". Otherwise refresh fills the views from stored ConfigApp keys. refresh runs from
 * onCreateView and each time the pager reports the fragment visible, and the progress dialog pd is
 * shared by the task and onStop.
 */
package com.lorbevel.srijanpublisher.chapter_analysis;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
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
import org.json.JSONObject;

/**
 * Implements the pager adapter's VisibleFragment callback so that switching to this page calls
 * refresh again, not only the first view creation.
 */
public class Performance_chapter_analysis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {

    /**
     * Created anew in each task's onPreExecute and dismissed either in onPostExecute or in onStop,
     * whichever comes first.
     */
    ProgressDialog pd;

    TextView time_taken_min, total_time_given, average_time, best_time, your_score,
            total_score, average_score, best_score, correct_answer, incorrect_answer,
            unanswered, r_correct_answer, r_incorrect_answer, r_unanswered,
            total_questions, attended_questions, no_of_correct_answers, pass_percentage, reports;

    int total_attended_question_val = 0, total_correct_answer_val = 0,
            best_time_val = 11, total_question_val = 0, pass_percentage_val = 0, r_cans = 0, r_inans = 0, r_unans = 0,
            time_taken_val_min = 0, time_taken_val_sec = 0, total_time_given_val = 0, average_time_val = 0;

    String report_value = "";

    ArrayAdapter<String> attempt_list_adapter;
    /**
     * layout4 is hidden whenever TEST_ANALYSIS_PAGE is "MOCKEXAM" (any case) and shown for every
     * other page type, on both the network and stored-key paths.
     */
    RelativeLayout layout1, layout2, layout3, layout4;
    View view;

    JSONParser jParser;
    JSONArray arr;
    /**
     * jsonObject holds the whole server response and values its "data" object; both are fields
     * written from the background thread.
     */
    JSONObject jsonObject, values;
    /**
     * Recreated in refresh before each task starts; doInBackground adds at most one map, so
     * onPostExecute normally sees zero or one entry.
     */
    ArrayList<HashMap<String, String>> attempt_list;
    /**
     * Reused for every request and cleared before it is filled, so keys from an earlier request
     * never leak into the next one.
     */
    private HashMap<String, String> urlParms = new HashMap<String, String>();

    /**
     * The most recently started task, kept so onStop can cancel it; a second refresh replaces the
     * reference without cancelling the earlier task.
     */
    load_attempt lattempt;
    /**
     * Assigned in onCreateView and used by the background task to report caught exceptions, so the
     * task must not start before the view is created.
     */
    Tracker t;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions on every thread
        // without its own handler, each time this fragment is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.performance_analysis_layout, container, false);
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // The cast requires the hosting application class to be GoogleAnalyticsApp, otherwise this
        // throws ClassCastException.
        t =
                ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Performance_chapter_analysis");
        layout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
        layout2 = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
        layout3 = (RelativeLayout) view.findViewById(R.id.relativeLayout3);
        layout4 = (RelativeLayout) view.findViewById(R.id.relativeLayout4);
        time_taken_min = (TextView) view.findViewById(R.id.time_taken);
        total_time_given = (TextView) view.findViewById(R.id.total_time_given);
        average_time = (TextView) view.findViewById(R.id.average_time);
        best_time = (TextView) view.findViewById(R.id.best_time);
        your_score = (TextView) view.findViewById(R.id.your_score);
        total_score = (TextView) view.findViewById(R.id.total_score);
        average_score = (TextView) view.findViewById(R.id.average_score);
        best_score = (TextView) view.findViewById(R.id.best_score);
        correct_answer = (TextView) view.findViewById(R.id.correct_answers);
        incorrect_answer = (TextView) view.findViewById(R.id.incorrect_answers);
        unanswered = (TextView) view.findViewById(R.id.unanswers);
        r_correct_answer = (TextView) view.findViewById(R.id.reviewed_correct_answer);
        r_incorrect_answer = (TextView) view.findViewById(R.id.reviewed_incorrect_answer);
        r_unanswered = (TextView) view.findViewById(R.id.reviewed_unanswered);
        total_questions = (TextView) view.findViewById(R.id.total_questions);
        attended_questions = (TextView) view.findViewById(R.id.attended_questions);
        no_of_correct_answers = (TextView) view.findViewById(R.id.no_of_correct_answers);
        pass_percentage = (TextView) view.findViewById(R.id.pass_percentage);
        reports = (TextView) view.findViewById(R.id.reports);
        // Must come after every findViewById above, since both branches of refresh write into
        // these views and layouts.
        refresh();

        return view;
    }

    /**
     * Picks the data source from the ANALYSIS_UPDATE key: "true" (case ignored, e.g. "TRUE")
     * starts a network load, and any other value fills the views at once from stored keys. The
     * three ids and the page type are all read from ConfigApp, so they must be stored before this
     * runs.
     */
    public void refresh() {
        Log.i("", ">>>>>>>>>" + ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID));
        Log.i("", ">>>>" + ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_CHAPTER_ID));
        Log.i("", ">" + ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID));
        System.out.println("Performance chapter analysis result 001 : " + ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID));
        System.out.println("Performance chapter analysis result 002 : " + ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_CHAPTER_ID));
        System.out.println("Performance chapter analysis result 003 : " + ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID));

        System.out.println("Performance chapter analysis result : " + ConfigApp.getKey(getActivity(), ConfigApp.TEST_ANALYSIS_PAGE));
        if (ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_UPDATE).equalsIgnoreCase("true")) {
            // A fresh list is needed before execute because doInBackground appends to it; reusing
            // the old list would leave the previous load's map ahead of the new one.
            attempt_list = new ArrayList<HashMap<String, String>>();
            if (ConfigApp.getKey(getActivity(), ConfigApp.TEST_ANALYSIS_PAGE).equalsIgnoreCase("MOCKEXAM")) {
                lattempt = new load_attempt();
                // Argument order is reg id, course id, chapter id, result id, matching params[0]
                // to params[3] in doInBackground.
                lattempt.execute(ConfigApp.getKey(getActivity(), ConfigApp.REG_ID),
                        ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID),
                        ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_CHAPTER_ID),
                        ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID));

                // Set right away, while the task is still loading; onPostExecute sets it again on
                // success.
                layout4.setVisibility(View.GONE);
            } else {
                lattempt = new load_attempt();
                lattempt.execute(ConfigApp.getKey(getActivity(), ConfigApp.REG_ID),
                        ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID),
                        ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_CHAPTER_ID),
                        ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID));

                layout4.setVisibility(View.VISIBLE);
            }

        } else {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);

            if (ConfigApp.getKey(getActivity(), ConfigApp.TEST_ANALYSIS_PAGE).equalsIgnoreCase("MOCKEXAM")) {
                layout4.setVisibility(View.GONE);
            } else {
                layout4.setVisibility(View.VISIBLE);
            }

            // The test is a string comparison against "0": minutes "2" and seconds "15" give "2
            // Mintues 15 Seconds", while minutes "0" and seconds "40" give only "40 Seconds". A
            // stored "00" does not match and still shows the minutes part.
            if (!ConfigApp.getKey(getActivity(), ConfigApp.TIME_TAKEN_MIN).equalsIgnoreCase("0")) {
                time_taken_min.setText(ConfigApp.getKey(getActivity(), ConfigApp.TIME_TAKEN_MIN) + " Mintues "
                        + ConfigApp.getKey(getActivity(), ConfigApp.TIME_TAKEN_SEC) + " Seconds");
            } else {
                time_taken_min.setText(ConfigApp.getKey(getActivity(), ConfigApp.TIME_TAKEN_SEC) + " Seconds");
            }

            // The unit suffixes are added only on this stored-key path; the network path shows the
            // server strings exactly as received.
            total_time_given.setText(ConfigApp.getKey(getActivity(), ConfigApp.TOTAL_TIME) + " Mintues");
            average_time.setText(ConfigApp.getKey(getActivity(), ConfigApp.AVERAGE_TIME) + " Mintues");
            best_time.setText(ConfigApp.getKey(getActivity(), ConfigApp.BEST_TIME) + " Mintues");
            // Of the keys read below, this fragment itself stores only YOUR_SCORE and TOTAL_SCORE,
            // after a successful network load.
            your_score.setText(ConfigApp.getKey(getActivity(), ConfigApp.YOUR_SCORE));
            total_score.setText(ConfigApp.getKey(getActivity(), ConfigApp.TOTAL_SCORE));
            average_score.setText(ConfigApp.getKey(getActivity(), ConfigApp.AVERAGE_SCORE));
            best_score.setText(ConfigApp.getKey(getActivity(), ConfigApp.BEST_SCORE));
            correct_answer.setText(ConfigApp.getKey(getActivity(), ConfigApp.CORRECT_ANSWER));
            incorrect_answer.setText(ConfigApp.getKey(getActivity(), ConfigApp.INCORRECT_ANSWER));
            unanswered.setText(ConfigApp.getKey(getActivity(), ConfigApp.UNANSWERED));
            r_correct_answer.setText(ConfigApp.getKey(getActivity(), ConfigApp.R_CORRECT_ANSWER));
            r_incorrect_answer.setText(ConfigApp.getKey(getActivity(), ConfigApp.R_INCORRECT_ANSWER));
            r_unanswered.setText(ConfigApp.getKey(getActivity(), ConfigApp.R_UNANSWER));
            total_questions.setText(ConfigApp.getKey(getActivity(), ConfigApp.TOTAL_QUESTIONS));
            attended_questions.setText(ConfigApp.getKey(getActivity(), ConfigApp.ATTENDED_QUESTIONS));
            no_of_correct_answers.setText(ConfigApp.getKey(getActivity(), ConfigApp.NO_OF_CORRECT_ANSWERS));
            pass_percentage.setText(ConfigApp.getKey(getActivity(), ConfigApp.PASS_PERCENTAGE));
            reports.setText(ConfigApp.getKey(getActivity(), ConfigApp.REPORTS));
        }
    }

    /**
     * cancel(true) may interrupt the running background thread. A cancelled task gets onCancelled
     * instead of onPostExecute, so the dialog has to be dismissed here or it would stay on screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Paired with reportActivityStart in onStart so analytics sees the host activity's visible
        // period.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
        if (lattempt != null) {
            lattempt.cancel(true);
        }
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }

    @Override
    public void fragmentBecameVisible() {
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    /**
     * The String result is an error message: "" means success and any other text means failure;
     * ret starts as "" and is changed only in the catch block.
     */
    class load_attempt extends AsyncTask<String, Void, String> {
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Needs getActivity to be non-null, so the task must be started while the fragment is
            // attached.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            // Neither the back key nor touches outside close the dialog, so only the code paths in
            // onPostExecute and onStop remove it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // Without a connection no request is sent and jsonObject stays null, so the
            // dereference below throws inside the try, and the task returns the error text
            // instead of crashing.
            jsonObject = null;
            if (ConfigApp.isInternetAvailable(getActivity())) {
                System.out.println("Performance chapter analysis result 003 : " + ConfigApp.getKey(getActivity(), ConfigApp.TEST_ANALYSIS_PAGE));

                arr = new JSONArray();
                // Both branches post the same URL and the same four ids; they differ only in
                // exam_type, "mock" for MOCKEXAM and "chap" for everything else.
                if (ConfigApp.getKey(getActivity(), ConfigApp.TEST_ANALYSIS_PAGE).equalsIgnoreCase("MOCKEXAM")) {
                    jParser = new JSONParser();
                    urlParms.clear();
                    String url = ConfigApp.BASEURL + "index.php/capp/get_both_performance_analysis";
                    urlParms.put("reg_id", params[0]);
                    urlParms.put("course_id", params[1]);
                    urlParms.put("exam_chapter_id", params[2]);
                    urlParms.put("exam_result_id", params[3]);
                    urlParms.put("exam_type", "mock");
                    jsonObject = jParser.getJSONObjectFromUrlPost(url, urlParms);
                    System.out.println("Get performance data 021 : " + params[0] + "  >>  " + params[1] + " -- " + params[2] + " -- " + params[3]);
                    Log.e("Performance_mock : ", ConfigApp.BASEURL + "index.php/capp/get_both_performance_analysis");
                } else {
                    jParser = new JSONParser();
                    urlParms.clear();
                    String url = ConfigApp.BASEURL + "index.php/capp/get_both_performance_analysis";
                    urlParms.put("reg_id", params[0]);
                    urlParms.put("course_id", params[1]);
                    urlParms.put("exam_chapter_id", params[2]);
                    urlParms.put("exam_result_id", params[3]);
                    urlParms.put("exam_type", "chap");
                    jsonObject = jParser.getJSONObjectFromUrlPost(url, urlParms);
                    Log.e("Performance_chap_ana : ", ConfigApp.BASEURL + "index.php/capp/get_both_performance_analysis"
                            + " >>> " + params[0] + "/" + params[1] + "/" + params[2] + "/" + params[3]);
                }
            }

            // Every field is read with JSONObject.getString, which throws JSONException when a key
            // is missing, so one absent field abandons the whole map and the task reports failure.
            try {
                System.out.println("Get performance chapter 1 : " + jsonObject.toString());
                values = jsonObject.getJSONObject("data");
                System.out.println("Get performance chapter 2 : " + values.toString());
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("time_taken", values.getString("time_taken").toString());
                map.put("total_time_given", values.getString("total_time_given").toString());
                map.put("avg_time", values.getString("avg_time").toString());
                map.put("best_time", values.getString("best_time").toString());
                map.put("correct_ans", values.getString("correct_ans").toString());
                map.put("incorrect_ans", values.getString("incorrect_ans").toString());
                map.put("unanswered", values.getString("unanswered").toString());
                map.put("mark_review", values.getString("mark_review").toString());
                map.put("mark_review_correct", values.getString("mark_review_correct").toString());
                map.put("mark_review_incorrect", values.getString("mark_review_incorrect").toString());
                map.put("mark_review_unans", values.getString("mark_review_unans").toString());

                // org.json's getString turns a JSON null into the text "null", which is why the
                // value is compared to that string; here it is replaced with "0". Other fields
                // keep "null" as text if the server sends null.
                if (!values.getString("acc_percent").toString().equalsIgnoreCase("null")) {
                    map.put("acc_percent", values.getString("acc_percent").toString());
                } else {
                    map.put("acc_percent", "0");
                }

                map.put("user_score", values.getString("user_score").toString());
                map.put("tot_score", values.getString("tot_score").toString());
                map.put("avg_score", values.getString("avg_score").toString());
                map.put("best_score", values.getString("best_score").toString());
                map.put("tot_ques", values.getString("tot_ques").toString());
                map.put("atten_ques", values.getString("atten_ques").toString());
                map.put("num_corr_ques", values.getString("num_corr_ques").toString());
                map.put("pass_percent", values.getString("pass_percent").toString());

                // A null report becomes an empty string so the reports view is blank rather than
                // showing "null".
                if (!values.getString("report").toString().equalsIgnoreCase("null")) {
                    map.put("report", values.getString("report").toString());
                } else {
                    map.put("report", "");
                }

                // Reached only when every read above succeeded, so the list never holds a partly
                // filled map.
                attempt_list.add(map);

            } catch (Exception enText) {
                enText.printStackTrace();
                // Sends a non-fatal exception hit whose description is built from the thread name
                // and exception by StandardExceptionParser.
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getActivity(), null)
                                .getDescription(Thread.currentThread().getName(), enText))
                        .setFatal(false)
                        .build()
                );
                // Any non-empty text marks failure; this exact string is what the user sees in the
                // toast.
                ret = "Something wrong 3";
            }
            return ret;
        }


        @Override
        protected void onPostExecute(String err) {
            super.onPostExecute(err);
            System.out.println("Performance chapter analysis result load attmt 001 : " + err);
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }

            // The dialog is created in onPreExecute and cannot be cancelled by the user, so it is
            // dismissed here, or in onStop when the task is cancelled.
            if (pd != null && pd.isShowing())
                pd.dismiss();

            // Only the empty string counts as success, matching the initial value of ret.
            if (err.equalsIgnoreCase("")) {
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.VISIBLE);
                layout3.setVisibility(View.VISIBLE);
                if (ConfigApp.getKey(getActivity(), ConfigApp.TEST_ANALYSIS_PAGE).equalsIgnoreCase("MOCKEXAM")) {
                    layout4.setVisibility(View.GONE);
                } else {
                    layout4.setVisibility(View.VISIBLE);
                }
                // Each map overwrites the same views, so with several entries the last one wins;
                // with an empty list the views keep their earlier text.
                for (int i = 0; i < attempt_list.size(); i++) {
                    time_taken_min.setText(attempt_list.get(i).get("time_taken").toString());
                    total_time_given.setText(attempt_list.get(i).get("total_time_given").toString());
                    average_time.setText(attempt_list.get(i).get("avg_time").toString());
                    best_time.setText(attempt_list.get(i).get("best_time").toString());
                    your_score.setText(attempt_list.get(i).get("user_score").toString());
                    total_score.setText(attempt_list.get(i).get("tot_score").toString());
                    average_score.setText(attempt_list.get(i).get("avg_score").toString());
                    best_score.setText(attempt_list.get(i).get("best_score").toString());
                    correct_answer.setText(attempt_list.get(i).get("correct_ans").toString());
                    incorrect_answer.setText(attempt_list.get(i).get("incorrect_ans").toString());
                    unanswered.setText(attempt_list.get(i).get("unanswered").toString());
                    r_correct_answer.setText(attempt_list.get(i).get("mark_review_correct").toString());
                    r_incorrect_answer.setText(attempt_list.get(i).get("mark_review_incorrect").toString());
                    r_unanswered.setText(attempt_list.get(i).get("mark_review_unans").toString());
                    total_questions.setText(attempt_list.get(i).get("tot_ques").toString());
                    attended_questions.setText(attempt_list.get(i).get("atten_ques").toString());
                    no_of_correct_answers.setText(attempt_list.get(i).get("num_corr_ques").toString());
                    pass_percentage.setText(attempt_list.get(i).get("pass_percent").toString());
                    reports.setText(attempt_list.get(i).get("report").toString());
                }
                // Saves the shown scores so the stored-key path in refresh can show them later
                // without a request.
                ConfigApp.putkey(getActivity(), ConfigApp.YOUR_SCORE, "" + your_score.getText());
                ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_SCORE, "" + total_score.getText());

                // Stops the next refresh from calling the server again; on failure the flag stays
                // as it was, so the next visit retries.
                ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_UPDATE, "false");
            } else {
                // Shows the error text from doInBackground, for example "Something wrong 3", and
                // leaves the views and stored keys unchanged.
                Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
