/*
 * Shows a per-question review of one exam result: the header labels come from saved ConfigApp
 * keys, and two chained background tasks fetch the data and fill the list. Each time the page
 * becomes visible, refresh cancels any running tasks, clears the lists and starts
 * load_total_answers, which fetches one row per question with the user's chosen answer. Only when
 * that task reports an empty status does its onPostExecute start load_answers, which fetches each
 * question's answer options in turn, merges both lists into one map per question and hands them to
 * Answer_analysis_custom_adapter. The two tasks share the urlParams, arr, values and jParser
 * fields, which works because the second starts only after the first has finished.
 */
package com.lorbevel.srijanpublisher.chapter_analysis;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Answer_chapater_analysis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment{
    private String TAG = Answer_chapater_analysis.class.getSimpleName();
    /**
     * Never cleared, so the reg_id, course_id and exam_result_id keys put by load_total_answers
     * stay here and are sent again with every chapter_question_id request in the MOCKEXAM branch
     * of load_answers.
     */
    private HashMap<String,String> urlParams = new HashMap<>();
    /**
     * Scratch JSON shared by both tasks: arr holds the latest response array and values holds the
     * row being parsed.
     */
    JSONObject values;
    JSONArray arr;
    /**
     * One entry per answer option of every question, filled by load_answers and grouped by
     * question in its onPostExecute.
     */
    ArrayList<HashMap<String,String>> answers_map_list;
    /**
     * One merged map per question, in the order of total_answers_list; this is what the list
     * adapter shows.
     */
    ArrayList<HashMap<String,String>> send_list;
    Tracker t;
    /**
     * Replaced on every refresh because an AsyncTask instance can execute only once; lans is
     * started from tot_ans.onPostExecute, so it must exist before tot_ans runs.
     */
    load_total_answers tot_ans;
    load_answers lans;
    Answer_analysis_custom_adapter analysis_custom_adapter;
    JSONObject jsonProductObject;
    View view;
    JSONParser jParser;
    private ProgressBar progressBar1;
    private  TextView mark,ex_name,answ_prgbartv;
    /**
     * One map per question from the first request, holding the ids, the user's timing and the id
     * of the answer the user chose.
     */
    ArrayList<HashMap<String,String>> total_answers_list;
    ListView answers_list;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Sets the default handler for uncaught exceptions on every thread of the process, not
        // just for this fragment.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.answer_anlaysis, container, false);
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(Answer_chapater_analysis.this.getClass().getSimpleName());
        Fabric.with(getActivity());

        answers_list= (ListView)view.findViewById(R.id.answers_list);
        ex_name=(TextView)view.findViewById(R.id.exam_name);
        mark=(TextView)view.findViewById(R.id.ex_marks);
        answ_prgbartv=(TextView)view.findViewById(R.id.answ_prgbartv);
        progressBar1 = (ProgressBar)view. findViewById(R.id.progressBar1);
        ex_name.setText("Exam Name : "+ ConfigApp.getKey(getActivity(),ConfigApp.ANALYSIS_NAME));
        // Shows the score as your score over total score, for example 7/10 when the saved values
        // are 7 and 10.
        mark.setText("Score : "+ ConfigApp.getKey(getActivity(),ConfigApp.YOUR_SCORE)+"/"+ ConfigApp.getKey(getActivity(),ConfigApp.TOTAL_SCORE));
        total_answers_list = new ArrayList<>();
        this.answers_map_list = new ArrayList<HashMap<String,String>>();
        this.send_list = new ArrayList<HashMap<String, String>>();
        // Nothing is loaded here; data is fetched only when fragmentBecameVisible calls refresh.
        answ_prgbartv.setVisibility(View.GONE);
        progressBar1.setVisibility(View.GONE);
        return view;
    }
    public void refresh(){
        // Cancelling before replacing matters: a cancelled AsyncTask skips onPostExecute, so an
        // old load_total_answers cannot go on to start its load_answers.
        if (tot_ans != null)
            tot_ans.cancel(true);
        if (lans != null)
            lans.cancel(true);
        // The lists are replaced so rows from an earlier visit are not shown twice.
        total_answers_list = new ArrayList<>();
        this.answers_map_list = new ArrayList<HashMap<String,String>>();
        this.send_list = new ArrayList<HashMap<String, String>>();
        this.tot_ans = new load_total_answers();
        this.lans = new load_answers();
        tot_ans.execute();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops both loads when the fragment stops; because cancelled tasks skip onPostExecute, no
        // toast or adapter update follows.
        if (tot_ans != null)
            tot_ans.cancel(true);
        if(lans !=null)
            lans.cancel(true);
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void fragmentBecameVisible() {
        refresh();
    }

    /**
     * Fetches the questions answered in this exam result; doInBackground returns an empty string
     * on success and a message otherwise, and onPostExecute uses that to decide whether to chain
     * load_answers.
     */
    class load_total_answers extends AsyncTask<String,Void,String> {
        String ret ="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            answ_prgbartv.setVisibility(View.VISIBLE);
            progressBar1.setVisibility(View.VISIBLE);
            // The list stays invisible until load_answers sets an adapter; after any failure it
            // remains hidden.
            answers_list.setVisibility(View.INVISIBLE);
        }
        @Override
        protected String doInBackground(String... param) {
            String urlString=""; // URL to call
            // Without a connection arr is not fetched and keeps its earlier value; if that is
            // null, arr.length() throws and the outer catch reports "Something wrong".
            if(ConfigApp.isInternetAvailable(getActivity())) {
                System.out.println("Answer analysis result : "+ ConfigApp.getKey(getActivity(),ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE));
                // The saved page type selects the endpoint: MOCKEXAM sends the three ids as
                // request parameters, and any other value builds them into the path as
                // exam_qa/reg/course/result.
                if(ConfigApp.getKey(getActivity(),ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE).equalsIgnoreCase("MOCKEXAM")){
                    jParser = new JSONParser();
                    urlString = ConfigApp.BASEURL + "index.php/capp/mock_exam_qa";
                    urlParams.put("reg_id", ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                    urlParams.put("course_id", ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID));
                    urlParams.put("exam_result_id", ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID));
                    System.out.println("Get Answer Analysis report 1 : "+ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                    System.out.println("Get Answer Analysis report 2 : "+ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID));
                    System.out.println("Get Answer Analysis report 3 : "+ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_CHAPTER_ID));
                    System.out.println("Get Answer Analysis report 4 : "+ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID));
                    arr = jParser.getJSONArrayFromUrlParams(urlString, urlParams);
                    Log.e("EXAM REPORT if",urlString);
                }else {
                    jParser = new JSONParser();
                    urlString = ConfigApp.BASEURL + "index.php/capp/exam_qa/" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID) + "/" +
                            ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID) + "/" + ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID);
                    arr = jParser.getJSONArrayFromUrl(urlString);
                    Log.e("TOTAL-ANS", urlString);
                    System.out.println(TAG+" reportq 1 : "+ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                    System.out.println(TAG+" reportq 2 : "+ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID));
                    System.out.println(TAG+" reportq 3 : "+ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_CHAPTER_ID));
                    System.out.println(TAG+" reportq 4 : "+ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID));
                }
            }
            try {
                // An empty array yields "No records found", so load_answers is never started.
                if (arr.length() > 0) {
                    try {
                        for (int j = 0; j < arr.length(); j++) {
                            values = arr.getJSONObject(j);
                            System.out.println("Get Answer chap 1 : "+values.toString());
                            HashMap<String, String> map = new HashMap<String, String>();
                            // getString throws JSONException for a missing key, ending the loop;
                            // rows already added stay in total_answers_list, but the status
                            // becomes "Something wrong".
                            map.put("course_id", values.getString("COURSE_ID").toString());
                            map.put("exam_result_id", values.getString("EXAM_RESULT_ID").toString());
                            map.put("exam_chapter_id", values.getString("EXAM_CHAPTER_ID").toString());
                            // This static field is overwritten on every row, so after the loop it
                            // holds the last row's chapter id, which load_answers later passes to
                            // the adapter.
                            ConfigApp.EXAM_CHAPTER_ID = values.getString("EXAM_CHAPTER_ID").toString();
                            map.put("reg_id", values.getString("REG_ID").toString());
                            map.put("question_id", values.getString("QUESTION_ID").toString());
                            map.put("user_timing", values.getString("USER_TIMING").toString());
                            map.put("user_answer_id", values.getString("USER_ANSWER_ID").toString());
                            map.put("right_answer", values.getString("RIGHT_ANSWER").toString());
                            total_answers_list.add(map);
                        }
                    } catch (JSONException e) {
                        ret = "Something wrong";
                        ConfigApp.FabriclogUser(getActivity(),e);
                        e.printStackTrace();
                    }
                } else {
                    ret = "No records found";
                }
            }catch (Exception e){

                ret = "Something wrong";
                ConfigApp.FabriclogUser(getActivity(),e);
                e.printStackTrace();
            }
            return ret;
        }
        @Override
        protected void onPostExecute(String ret) {
            // The fragment may be detached by the time the task ends; getActivity() is then null,
            // so the UI is left untouched.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            if(ret.equalsIgnoreCase("")) {
                // The second task starts only on success; it was created in refresh together with
                // this one.
                lans.execute();
            }else{
                answ_prgbartv.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
                Toast.makeText(getActivity(), ret, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Fetches the answer options one question at a time, stopping at the first question that
     * fails, then merges them with total_answers_list into one row per question.
     */
    class load_answers extends AsyncTask<String,Void,String>{
        String ret ="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            answ_prgbartv.setVisibility(View.VISIBLE);
            progressBar1.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... arg0) {
            String urlString=""; // URL to call
            for (int i=0;i<total_answers_list.size();i++) {
                // Reset for each question so that, without a connection, arr.length() throws and
                // the question counts as failed rather than reusing the previous question's
                // options.
                arr = null;
                if(ConfigApp.isInternetAvailable(getActivity())) {
                    if (ConfigApp.getKey(getActivity(), ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE).equalsIgnoreCase("MOCKEXAM")) {
                        // This branch reuses the jParser built by load_total_answers and the
                        // shared urlParams, overwriting chapter_question_id for each question.
                        urlString = ConfigApp.BASEURL + "index.php/capp/mock_exam_ans_details";
                        urlParams.put("chapter_question_id", total_answers_list.get(i).get("question_id"));
                        arr = jParser.getJSONArrayFromUrlParams(urlString, urlParams);
                        Log.e("LOAD ANSWR IF : ", urlString + " >> " + total_answers_list.get(i).get("question_id"));
                    } else {
                        jParser = new JSONParser();
                        urlString = ConfigApp.BASEURL + "index.php/capp/exam_ans_details/" + total_answers_list.get(i).get("question_id");
                        arr = jParser.getJSONArrayFromUrl(urlString);
                        Log.e("ANS-ANAL", urlString);
                    }
                }
                try {
                    if (arr.length() > 0) {
                        try {
                            for (int t = 0; t < arr.length(); t++) {
                                values = arr.getJSONObject(t);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // question_id is copied from the question that was requested,
                                // while the grouping in onPostExecute matches on
                                // chapter_question_id from the response.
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
                            // A fully parsed question skips the break below and moves on to the
                            // next one.
                            continue;
                        } catch (JSONException e) {
                            Log.e("Error Message", e.getMessage());
                            ret = "Something wrong";
                            ConfigApp.FabriclogUser(getActivity(), e);
                        }
                    } else {
                        // A question with no options also ends the loop, with "No records found".
                        ret = "No records found";
                    }
                } catch (Exception e) {
                    ret = "Something wrong";
                    ConfigApp.FabriclogUser(getActivity(),e);
                    e.printStackTrace();
                }
                // stop loading at the first question that failed
                break;
            }
            // ret stays empty only when every question parsed; with an empty total_answers_list
            // the loop never runs, so the result is empty and the list shows no rows.
            return ret;
        }

        @Override
        protected void onPostExecute(String ret) {
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            answ_prgbartv.setVisibility(View.GONE);
            progressBar1.setVisibility(View.GONE);
            if (ret.equalsIgnoreCase("")) {
                // For each question j, every option is scanned, and those whose
                // chapter_question_id equals the question's id as an integer are kept, so "07" and
                // "7" match.
                String prev_q ="";
                for (int j = 0; j < total_answers_list.size(); j++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // t counts options from 1 and ends one past the last, so a question with four
                    // options gets answer1 to answer4 and no_of_answers "5".
                    int t = 1;
                    prev_q = "";
                    for (int i = 0; i < answers_map_list.size(); i++) {
                        if (Integer.parseInt(total_answers_list.get(j).get("question_id")) == Integer.parseInt(answers_map_list.get(i).get("chapter_question_id"))) {
                            // The question header fields are written only when the question text
                            // differs from the previous header. prev_q is reset for each j.
                            if(!(prev_q).equalsIgnoreCase(answers_map_list.get(i).get("question"))) {
                                prev_q=answers_map_list.get(i).get("question");
                                Log.e("TESTER ", "question_id > " + answers_map_list.get(i).get("question_id"));
                                map.put("question_id", answers_map_list.get(i).get("question_id"));
                                // The displayed number is the position j+1, not the id, so the
                                // third question reads "3. " followed by its text.
                                map.put("question", (j + 1) + ". " + answers_map_list.get(i).get("question"));
                                map.put("user_timing", total_answers_list.get(j).get("user_timing"));
                            }
                            map.put("answer" + t, answers_map_list.get(i).get("answer"));
                            t++;
                            // The option flagged Y supplies correct_answer, but when the user's
                            // answer id is "0" the marker "!=!not answered!=!" is stored instead.
                            if ((answers_map_list.get(i).get("right_answer")).equalsIgnoreCase("Y")) {
                                if (total_answers_list.get(j).get("user_answer_id").equalsIgnoreCase("0")){
                                    map.put("correct_answer", "!=!not answered!=!");
                                }else {
                                    map.put("correct_answer", answers_map_list.get(i).get("answer"));
                                }
                            }
                            // user_answer is the text of the option whose chapter_answer_id equals
                            // the user's answer id; with an id of "0", no key is set unless some
                            // option has that id.
                            if (total_answers_list.get(j).get("user_answer_id").equalsIgnoreCase(answers_map_list.get(i).get("chapter_answer_id"))) {
                                Log.i("","User Answered:" + answers_map_list.get(i).get("answer"));
                                Log.i("","user_answer_id:" + answers_map_list.get(i).get("user_answer_id"));
                                map.put("user_answer", (answers_map_list.get(i).get("answer")));
                            }
                        }
                    }
                    map.put("no_of_answers", t + "");
                    // Every question gets a row even when no option matched; that row holds only
                    // no_of_answers "1".
                    send_list.add(map);

                }
                // Besides the rows, the adapter gets the course id, the static EXAM_CHAPTER_ID
                // taken from the last row of load_total_answers, and the exam result id.
                analysis_custom_adapter = new Answer_analysis_custom_adapter(getActivity(),send_list, ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID), ConfigApp.EXAM_CHAPTER_ID, ConfigApp.getKey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID));
                answers_list.setAdapter(analysis_custom_adapter);
                answers_list.setVisibility(View.VISIBLE);
                answers_list.setVisibility(View.VISIBLE);
            }else{
                // On failure, the options collected so far are not shown; only the message
                // appears, and the list stays invisible.
                Toast.makeText(getActivity(), ret, Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop; both report the hosting activity, not this
        // fragment.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

    }
}
