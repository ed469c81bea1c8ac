/*
 * Lists a student's mock exam attempts course by course on page 1 of the analysis report pager,
 * and routes each attempt to its report, its retest history, its chapter list or a new retest.
 * load_classes fills a spinner whose first entry is a placeholder. Picking a course runs
 * load_attempt in CLASSTEST mode, which fills attempt_list, and chap_adapter shows those rows. Row
 * actions write analysis keys through ConfigApp and start Chapter_report_Intent, or run
 * mockChapterCountAsync, load_attempt in CLASSRETEST mode, or mockTestAsync. Every task shares the
 * urlParams, arr, values and jParser fields, so only the latest request's data is held there.
 */
package com.lorbevel.srijanpublisher.mock_analysis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_report_Intent;
import com.lorbevel.srijanpublisher.exam.Guidelines;
import com.lorbevel.srijanpublisher.profile.Analysis_report;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fragmentBecameVisible, required by VisibleFragment, clears the stored analysis keys and then
 * reloads the course list through refresh.
 */
public class Mock_analysis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {
    private View view;
    private Spinner class_spinner;
    ArrayAdapter<String> class_spinner_adapter;
    private ListView attempt_list_view;
    private chap_adapter attempt_list_adapter;
    private Retest_chapter_adapter retest_chapter_adapter;
    /**
     * load_started is set in load_classes.onPreExecute and cleared in its onPostExecute and in
     * onStop, and refresh will not start a second course load while it is true. load_course stays
     * false until the spinner is first touched, so selection events fired while adapters are being
     * set start no history load before the user has touched the spinner.
     */
    boolean load_finished=false,load_started=false,load_course=false;
    /**
     * class_spinner_list holds one map per course (course_id, course_name, reg_id) in spinner
     * order without the placeholder, so spinner position p maps to index p - 1.
     * retest_attempt_list holds the rows shown in the retest dialog.
     */
    ArrayList<HashMap<String, String>> class_spinner_list,retest_attempt_list;
    /**
     * Holds the mock history rows of the selected course, one map of string fields per attempt.
     * chap_adapter gets this same list object, so clearing it in load_attempt.onPreExecute also
     * empties the adapter's data.
     */
    ArrayList<HashMap<String, String>> attempt_list;
    /**
     * Request parameters shared by every task. load_attempt clears the map before each request,
     * while the other tasks put their keys into it.
     */
    private HashMap<String, String> urlParams = new HashMap<>();
    /**
     * lclasses and lattempt are kept so onStop can cancel them. lattempt is replaced by each
     * history or retest load, so onStop can only cancel the most recent one.
     */
    private load_classes lclasses;
    private load_attempt lattempt;
    /**
     * Records the mode of the last load_attempt that started.
     */
    private String urlType = "";
    Tracker t;
    /**
     * values, arr and jParser are written by whichever task runs, from its background thread, and
     * are read back within the same doInBackground.
     */
    JSONObject values;
    JSONArray arr;
    JSONParser jParser;
    /**
     * Shown when the course load or the course history load fails, and hidden again when one of
     * them succeeds.
     */
    private LinearLayout emptyState;

    @Override
    public void onStart() {
        super.onStart();
        // Reports the host activity, not the fragment, to Google Analytics. onStop pairs this with
        // reportActivityStop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler each time the fragment is created, so it
        // applies to uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mock_analysis_layout, container, false);
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
        // The tracker t is also used by the tasks to send non-fatal exception hits, so it must be
        // set before any task runs, which refresh below ensures.
        t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Mock_analysis");
        class_spinner=view.findViewById(R.id.class_spinner);
        attempt_list_view=view.findViewById(R.id.attended_list);
        emptyState= view.findViewById(R.id.empty_state);

        class_spinner_list=new ArrayList<>();
        attempt_list=new ArrayList<>();
        retest_attempt_list=new ArrayList<>();
        // A one-entry placeholder adapter is shown until the courses arrive. The same text is
        // tested in onItemSelected to tell the placeholder apart from a real course.
        class_spinner_adapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,new String[]{"Select the Course"});
        class_spinner.setAdapter(class_spinner_adapter);

        // Runs here so the courses load at once when this page is already the current pager page
        // as the view is created.
        refresh();

        class_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both checks guard the position - 1 lookup. With courses [A, B] the spinner holds
                // [placeholder, A, B], so choosing B at position 2 reads
                // class_spinner_list.get(1), and position 0 never reaches get(-1).
                if (load_course && !class_spinner.getSelectedItem().toString().equalsIgnoreCase("Select the Course")){
                    // The old history stays hidden while the new one loads. load_attempt shows the
                    // list again only on success.
                    attempt_list_view.setVisibility(View.INVISIBLE);
                    Log.i("",">>>>"+class_spinner_list.size());
                    lattempt =new load_attempt("CLASSTEST");
                    // The argument order reg_id, course_id must match params[0] and params[1] in
                    // the CLASSTEST branch of load_attempt.doInBackground.
                    lattempt.execute(class_spinner_list.get(position-1).get("reg_id"),class_spinner_list.get(position-1).get("course_id").toString().trim());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        class_spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false leaves the spinner's own touch handling intact. The flag only
                // records that the user has touched it, and it is never reset.
                load_course=true;
                return false;
            }
        });

        attempt_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These are the same ConfigApp writes as the chap_adapter row click, except that
                // ANALYSIS_NAME is not set. The ids come from the clicked row, the score and time
                // keys are set to empty strings, and the three page keys are set to MOCKEXAM
                // before Chapter_report_Intent starts with pageType MOCK.
                ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_COURSE_ID,""+attempt_list.get(position).get("course_id"));
                ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_EXAM_CHAPTER_ID,""+attempt_list.get(position).get("exam_chapter_id"));
                ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_EXAM_RESULT_ID,""+attempt_list.get(position).get("exam_result_id"));
                ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_UPDATE,"true");
                ConfigApp.putkey(getActivity(),ConfigApp.TIME_TAKEN_MIN,"");
                ConfigApp.putkey(getActivity(),ConfigApp.TIME_TAKEN_SEC,"");
                ConfigApp.putkey(getActivity(),ConfigApp.TOTAL_TIME,"");
                ConfigApp.putkey(getActivity(),ConfigApp.AVERAGE_TIME,"");
                ConfigApp.putkey(getActivity(),ConfigApp.BEST_TIME,"");
                ConfigApp.putkey(getActivity(),ConfigApp.YOUR_SCORE,"");
                ConfigApp.putkey(getActivity(),ConfigApp.TOTAL_SCORE,"");
                ConfigApp.putkey(getActivity(),ConfigApp.AVERAGE_SCORE,"");
                ConfigApp.putkey(getActivity(),ConfigApp.BEST_SCORE,"");
                ConfigApp.putkey(getActivity(),ConfigApp.CORRECT_ANSWER,"");
                ConfigApp.putkey(getActivity(),ConfigApp.INCORRECT_ANSWER,"");
                ConfigApp.putkey(getActivity(),ConfigApp.UNANSWERED,"");
                ConfigApp.putkey(getActivity(),ConfigApp.R_CORRECT_ANSWER,"");
                ConfigApp.putkey(getActivity(),ConfigApp.R_INCORRECT_ANSWER,"");
                ConfigApp.putkey(getActivity(),ConfigApp.R_UNANSWER,"");
                ConfigApp.putkey(getActivity(),ConfigApp.TOTAL_QUESTIONS,"");
                ConfigApp.putkey(getActivity(),ConfigApp.ATTENDED_QUESTIONS,"");
                ConfigApp.putkey(getActivity(),ConfigApp.NO_OF_CORRECT_ANSWERS,"");
                ConfigApp.putkey(getActivity(),ConfigApp.PASS_PERCENTAGE,"");
                ConfigApp.putkey(getActivity(),ConfigApp.REPORTS,"");
                ConfigApp.putkey(getActivity(),ConfigApp.TEST_ANALYSIS_PAGE, "MOCKEXAM");
                ConfigApp.putkey(getActivity(),ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE, "MOCKEXAM");
                ConfigApp.putkey(getActivity(),ConfigApp.TEST_ANALYSIS_ANSWER_PAGE, "MOCKEXAM");
                // The pageType extra together with the MOCKEXAM page keys tells the report
                // activity which kind of exam these ids belong to.
                Intent intent = new Intent(getActivity(), Chapter_report_Intent.class);
                intent.putExtra("pageType", "MOCK");
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Starts load_classes only when a connection exists, no course load is running and the static
     * Analysis_report.pager is on page 1. Otherwise nothing loads until a later call, such as
     * fragmentBecameVisible.
     */
    public void refresh(){
        System.out.println("Get Mock Analsis 1 : "+Analysis_report.pager.getCurrentItem());
        if (ConfigApp.isInternetAvailable(getActivity()) && !load_started && (Analysis_report.pager.getCurrentItem() == 1)) {
            lclasses =new load_classes();
            lclasses.execute();
        }
    }

    /**
     * Both tracked tasks are cancelled, and their dialogs dismissed, when the fragment stops, and
     * load_started is reset so a later refresh can load again. mockTestAsync and
     * mockChapterCountAsync are not stored, so they keep running.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
        // progress is created in onPreExecute, which execute runs before returning, so a stored
        // task has its dialog here.
        if (!(lclasses ==null)) {
            lclasses.cancel(true);
            lclasses.progress.dismiss();
        }
        if (!(lattempt ==null)) {
            lattempt.cancel(true);
            lattempt.progress.dismiss();
        }
        load_started=false;
    }

    @Override
    public void fragmentBecameVisible() {
        // clear runs before refresh so that no exam from the previous visit stays selected in
        // ConfigApp while the courses reload.
        clear();
        refresh();
    }

    /**
     * Sets to empty strings the three analysis ids, the update flag and every score, time and
     * count key the row clicks blank. The MOCKEXAM page keys and ANALYSIS_NAME are left unchanged.
     */
    public void clear(){
        ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_COURSE_ID,"");
        ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_EXAM_CHAPTER_ID,"");
        ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_EXAM_RESULT_ID,"");
        ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_UPDATE,"");
        ConfigApp.putkey(getActivity(),ConfigApp.TIME_TAKEN_MIN,"");
        ConfigApp.putkey(getActivity(),ConfigApp.TIME_TAKEN_SEC,"");
        ConfigApp.putkey(getActivity(),ConfigApp.TOTAL_TIME,"");
        ConfigApp.putkey(getActivity(),ConfigApp.AVERAGE_TIME,"");
        ConfigApp.putkey(getActivity(),ConfigApp.BEST_TIME,"");
        ConfigApp.putkey(getActivity(),ConfigApp.YOUR_SCORE,"");
        ConfigApp.putkey(getActivity(),ConfigApp.TOTAL_SCORE,"");
        ConfigApp.putkey(getActivity(),ConfigApp.AVERAGE_SCORE,"");
        ConfigApp.putkey(getActivity(),ConfigApp.BEST_SCORE,"");
        ConfigApp.putkey(getActivity(),ConfigApp.CORRECT_ANSWER,"");
        ConfigApp.putkey(getActivity(),ConfigApp.INCORRECT_ANSWER,"");
        ConfigApp.putkey(getActivity(),ConfigApp.UNANSWERED,"");
        ConfigApp.putkey(getActivity(),ConfigApp.R_CORRECT_ANSWER,"");
        ConfigApp.putkey(getActivity(),ConfigApp.R_INCORRECT_ANSWER,"");
        ConfigApp.putkey(getActivity(),ConfigApp.R_UNANSWER,"");
        ConfigApp.putkey(getActivity(),ConfigApp.TOTAL_QUESTIONS,"");
        ConfigApp.putkey(getActivity(),ConfigApp.ATTENDED_QUESTIONS,"");
        ConfigApp.putkey(getActivity(),ConfigApp.NO_OF_CORRECT_ANSWERS,"");
        ConfigApp.putkey(getActivity(),ConfigApp.PASS_PERCENTAGE,"");
        ConfigApp.putkey(getActivity(),ConfigApp.REPORTS,"");
    }

    /**
     * Fetches the courses in which the student has mock exam attempts. It returns "" on success,
     * "No records found" for an empty array and "Something wrong" for any other exception, and
     * onPostExecute builds the spinner from that result.
     */
    class load_classes extends AsyncTask<Void, Void, String> {
        ProgressDialog progress;
        String ret = "";
        String url="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner and the list are hidden, and the old courses are cleared, so
            // onPostExecute rebuilds the spinner from this response only.
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading reports...");
            progress.show();
            attempt_list_view.setVisibility(View.GONE);
            class_spinner.setVisibility(View.GONE);
            // Set on the UI thread before the background work, so a refresh call made during the
            // load sees it and starts no second task.
            load_started=true;
            class_spinner_list.clear();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Without a connection no request is sent. If arr is then null, length() throws below
            // and the outer catch returns Something wrong.
            if(ConfigApp.isInternetAvailable(getActivity()))  {
                jParser = new JSONParser();
                url = ConfigApp.BASEURL + "index.php/capp/mock_attented_chapter_exam_course";
                jParser = new JSONParser();
                // reg_id is read from the value stored by ConfigApp, not passed in as a task
                // argument.
                urlParams.put("reg_id",ConfigApp.getKey(getActivity(),ConfigApp.REG_ID));
                Log.e("ANALYSIS - Attempt", " >> "+url + " : " + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                arr=jParser.getJSONArrayFromUrlParams(url, urlParams);
            }
            try {
                // A JSONException in the inner loop leaves ret empty, so courses parsed before the
                // bad entry are still shown as a successful result.
                if(arr.length()>0) {
                    try {
                        for (int i = 0; i<arr.length(); i++) {
                            values=arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("course_id",values.getString("COURSE_ID").toString());
                            map.put("course_name",values.getString("COURSE_NAME").toString());
                            map.put("reg_id",values.getString("REG_ID").toString());
                            class_spinner_list.add(map);
                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(), null) // Context and optional collection of package names to filter for uncaught exceptions.
                                                .getDescription(Thread.currentThread().getName(), e))  // The name of the thread on which the exception occurred.
                                .setFatal(false)  // false indicates non-fatal exception.
                                .build());
                        Log.e("Error Message", e.getMessage());
                    }
                }else{
                    // Any non-empty result makes onPostExecute show the empty state instead of the
                    // spinner.
                    ret = "No records found";
                }
            } catch (Exception e) {
                // Catches any other failure, including a null arr, reports it as non-fatal and
                // turns it into an error result.
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null) // Context and optional collection of package names to filter for uncaught exceptions.
                                        .getDescription(Thread.currentThread().getName(), e))  // The name of the thread on which the exception occurred.
                        .setFatal(false)  // false indicates non-fatal exception.
                        .build());
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared before the activity check, so a later refresh can start a new load even when
            // this one ends after the fragment is detached.
            load_started=false;
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            // Once the fragment has lost its activity the views must not be touched, so the result
            // is dropped.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }

            if(result.equalsIgnoreCase("")){
                emptyState.setVisibility(View.GONE);
                attempt_list_view.setVisibility(View.GONE);
                class_spinner.setVisibility(View.VISIBLE);
                // The array holds one more entry than there are courses: index 0 is the
                // placeholder and index i takes course i - 1. For example, 3 courses give 4 names.
                String[] class_spinner_names=new String[class_spinner_list.size()+1];
                int j=0;
                class_spinner_names[0]="Select the Course";
                for(int i=1;i<class_spinner_names.length;i++){
                    class_spinner_names[i]=class_spinner_list.get(j).get("course_name").toString().trim();
                    j++;
                }
                // Replacing the adapter resets the selection to position 0, which onItemSelected
                // skips as the placeholder.
                class_spinner_adapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,class_spinner_names);
                class_spinner.setAdapter(class_spinner_adapter);
                load_finished=true;
            }else{
                // The spinner and the list stay hidden as onPreExecute left them, so only the
                // empty state is visible.
                emptyState.setVisibility(View.VISIBLE);
            }
        }
        }

    /**
     * Runs in one of two modes. CLASSTEST loads a course's mock history into attempt_list and
     * shows it in the page list. CLASSRETEST loads one mock exam's retest history into
     * retest_attempt_list and shows it in a dialog. The result is "" on success and "Something
     * wrong" otherwise, including when the array is empty.
     */
    class load_attempt extends AsyncTask<String, Void, String> {
        ProgressDialog progress;
        String ret = "";
        String type="";

        /**
         * The mode is compared case-insensitively with CLASSTEST and CLASSRETEST wherever it is
         * used.
         */
        public load_attempt(String type){
            this.type=type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading reports...");
            progress.show();
            // Clearing the map removes keys left by earlier requests, so only this mode's
            // parameters are sent.
            urlParams.clear();
            if(type.equalsIgnoreCase("CLASSTEST")) {
                // Only the list for this mode is cleared. A retest load leaves the course history
                // and the page list as they are.
                attempt_list.clear();
                attempt_list_view.setVisibility(View.GONE);
                class_spinner.setVisibility(View.VISIBLE);
            }else if(type.equalsIgnoreCase("CLASSRETEST")) {
                retest_attempt_list.clear();
            }
            urlType=type;
        }

        @Override
        protected String doInBackground(String... params) {
            String url="";
            // arr is reset so that, without a connection, length() throws and the result becomes
            // Something wrong instead of reparsing an earlier response.
            arr=null;
            if(ConfigApp.isInternetAvailable(getActivity()))  {
                System.out.println("Get mock analysis 01 : "+type);

                if(type.equalsIgnoreCase("CLASSTEST")) {
                    url=ConfigApp.BASEURL + "index.php/capp/mock_get_chapter_exam_history";
                    jParser = new JSONParser();
                    // params[0] and params[1] are the reg_id and course_id passed in by the
                    // spinner listener.
                    urlParams.put("reg_id",params[0]);
                    urlParams.put("course_id", params[1]);
                    Log.e("ANAL - Attempt", " >> "+url + " -- " + params[0] + " -- " + params[1]);
                }else if(type.equalsIgnoreCase("CLASSRETEST")) {
                    url=ConfigApp.BASEURL + "index.php/capp/view_mock_retest_history";
                    jParser = new JSONParser();
                    // Retest mode reads reg_id from ConfigApp. Its single argument is the mock id,
                    // which the row supplies from its exam_result_id.
                    urlParams.put("reg_id",ConfigApp.getKey(getActivity(),ConfigApp.REG_ID));
                    urlParams.put("mock_id", params[0]);
                    Log.e("ANAL - Attempt", " >> "+url +" -- " + params[0]);
                }
                arr=jParser.getJSONArrayFromUrlParams(url, urlParams);
            }
            try {
                if(arr.length()>0) {
                    try {
                        System.out.println("Get mock analysis one 01 : "+arr.toString());
                        // A bad field stops parsing and sets an error result, so the rows already
                        // added are not displayed as a complete history.
                        for (int i = 0; i<arr.length(); i++) {
                            values=arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // Server fields are renamed: exam_result_id holds MOCK_ID and
                            // exam_chapter_name holds MOCK_EXAM_NAME. This is why later code sends
                            // exam_result_id as mock_id.
                            map.put("course_id", values.getString("COURSE_ID").toString());
                            map.put("chapter_count", values.getString("CHAPTER_COUNT").toString());
                            map.put("exam_chapter_name", values.getString("MOCK_EXAM_NAME").toString());
                            map.put("exam_result_id", values.getString("MOCK_ID").toString());
                            map.put("exam_chapter_id", values.getString("EXAM_CHAPTER_ID").toString());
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
                            System.out.println("Get mock analysis one 02 : "+type);
                            // Only course history rows carry the server's ATTEMPT count. Retest
                            // rows get "0", which Retest_chapter_adapter shows as their count.
                            if (type.equalsIgnoreCase("CLASSTEST")) {
                                map.put("attempt",values.getString("ATTEMPT").toString());
                                attempt_list.add(map);
                            }else{
                                map.put("attempt","0");
                                retest_attempt_list.add(map);
                            }

                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(), null) // Context and optional collection of package names to filter for uncaught exceptions.
                                                .getDescription(Thread.currentThread().getName(), e))  // The name of the thread on which the exception occurred.
                                .setFatal(false)  // false indicates non-fatal exception.
                                .build());
                        Log.e("Error Message", e.getMessage());
                        ret = "Something wrong";
                    }
                }else{
                    // Unlike load_classes, an empty array counts as a failure here, so an empty
                    // history shows the empty state or the toast.
                    ret = "Something wrong";
                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null) // Context and optional collection of package names to filter for uncaught exceptions.
                                        .getDescription(Thread.currentThread().getName(), e))  // The name of the thread on which the exception occurred.
                        .setFatal(false)  // false indicates non-fatal exception.
                        .build());
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Returns without touching any view once the fragment has lost its activity.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }

            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if(result.equalsIgnoreCase("")){
                if(type.equalsIgnoreCase("CLASSTEST")) {
                    emptyState.setVisibility(View.GONE);
                    class_spinner.setVisibility(View.VISIBLE);
                    attempt_list_view.setVisibility(View.VISIBLE);
                    // The adapter wraps attempt_list itself, so it shows the rows parsed by this
                    // task.
                    attempt_list_adapter  = new chap_adapter(getActivity(), attempt_list );
                    attempt_list_view.setAdapter(attempt_list_adapter);

                    LayoutInflater inflater=getLayoutInflater();
                    View alertLayout=null;

                    // A dialog builder and its layout are prepared in this branch too, but only
                    // the page list is shown.
                    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());

                    alertLayout= inflater.inflate(R.layout.alert_listview_layout, null);

                    builder.setView(alertLayout);
                    TextView title=alertLayout.findViewById(R.id.title);
                    TextView submit=alertLayout.findViewById(R.id.submit);
                    ListView test_list=alertLayout.findViewById(R.id.mylistview);

                }
                else if(type.equalsIgnoreCase("CLASSRETEST")) {

                    // The retest history is shown in a dialog built from alert_listview_layout,
                    // with its own adapter over retest_attempt_list.
                    LayoutInflater inflater = getLayoutInflater();
                    View alertLayout =null;

                    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());

                    alertLayout= inflater.inflate(R.layout.alert_listview_layout, null);

                    builder.setView(alertLayout);
                    TextView title=alertLayout.findViewById(R.id.title);
                    TextView submit=alertLayout.findViewById(R.id.submit);
                    ListView test_list=alertLayout.findViewById(R.id.mylistview);
                    // The dialog is created first so the submit listener can capture it and
                    // dismiss it.
                    final AlertDialog alert =  builder.create();
                    title.setText(" Retest Analysis ");

                    retest_chapter_adapter  = new Retest_chapter_adapter(getActivity(), retest_attempt_list );
                    test_list.setAdapter(retest_chapter_adapter);

                    // The submit view is hidden, so this dialog has no close button and closes
                    // through AlertDialog's default cancel on back or an outside touch.
                    submit.setVisibility(View.GONE);
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }

            }else if(type.equalsIgnoreCase("CLASSRETEST")){
                // A failed retest load only shows a toast and leaves the course history on screen.
                Toast.makeText(getActivity(), "No records found", Toast.LENGTH_SHORT).show();
            }else{
                // A failure in the course history shows the empty state.
                emptyState.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds mock history rows to item_chapter_test with their score, percentage, time and counts,
     * plus four tap targets. getItem and getItemId return fixed values (null and 0), so callers
     * must read rows from class_list by position. The view fields are overwritten on every getView
     * call and refer only to the last bound row.
     */
    public class chap_adapter extends BaseAdapter {

        private LayoutInflater inflater;
        Context con;
        ArrayList<HashMap<String, String>> class_list;
        RelativeLayout bm;
        TextView chapter,date,marks,time,percent,chp_count,retest_count;
        ImageButton delete;
        int time_min,time_sec;
        private LinearLayout button_lv,chapter_count_lv,retest_count_lv,retest_lv;

        public chap_adapter(Context con, ArrayList<HashMap<String, String>> class_list_list) {
            this.class_list = class_list_list;
            this.con = con;
            inflater = (LayoutInflater) this.con
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return class_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int pos, View vi, ViewGroup parent) {
            // A recycled row is reused, so every field and listener below is set again on each
            // bind to match the current position.
            if (vi == null) {
                vi = inflater.inflate(R.layout.item_chapter_test, parent, false);
            }
            bm=vi.findViewById(R.id.relativeLayout);
            chapter=vi.findViewById(R.id.ex_chap_name);
            date=vi.findViewById(R.id.ex_date);
            time=vi.findViewById(R.id.ex_time);
            percent=vi.findViewById(R.id.ex_percent);
            marks=vi.findViewById(R.id.ex_marks);
            chp_count = vi.findViewById(R.id.chp_count);
            retest_count = vi.findViewById(R.id.retest_count);
            button_lv = vi.findViewById(R.id.button_lv);
            chapter_count_lv = vi.findViewById(R.id.chapter_count_lv);
            retest_count_lv = vi.findViewById(R.id.retest_count_lv);
            retest_lv = vi.findViewById(R.id.retest_lv);

            // The action bar is shown here because Retest_chapter_adapter hides it in the same
            // shared layout.
            button_lv.setVisibility(View.VISIBLE);
            chapter.setText(class_list.get(pos).get("exam_chapter_name"));
            date.setText(ConfigApp.convertDate(class_list.get(pos).get("exam_date")));
            // Shows user_score over total_questions, for example "7/10", then the percentage with
            // a "%" suffix.
            marks.setText(class_list.get(pos).get("user_score")+"/"+class_list.get(pos).get("total_questions"));
            percent.setText(class_list.get(pos).get("percentage")+"%");
            chp_count.setText(class_list.get(pos).get("chapter_count").toString());
            retest_count.setText(class_list.get(pos).get("attempt").toString());
            // user_exam_time is split by 60 into minutes and remainder seconds. For example, 125
            // gives "2m 5s" and 45 gives "45s". A value that is not an integer makes
            // Integer.parseInt throw out of getView.
            time_min = Integer.parseInt(class_list.get(pos).get("user_exam_time").toString())/60;
            time_sec = Integer.parseInt(class_list.get(pos).get("user_exam_time").toString())%60;
            if(time_min !=0) {
                time.setText(time_min + "m " + time_sec + "s");
            }else{
                time.setText(time_sec + "s");
            }

            // The listener captures the final pos of this bind, so a recycled row acts on the row
            // it now shows.
            bm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_COURSE_ID,""+class_list.get(pos).get("course_id"));
                    ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_EXAM_CHAPTER_ID,""+class_list.get(pos).get("exam_chapter_id"));
                    ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_EXAM_RESULT_ID,""+class_list.get(pos).get("exam_result_id"));
                    ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_UPDATE,"true");
                    ConfigApp.putkey(getActivity(),ConfigApp.TIME_TAKEN_MIN,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.TIME_TAKEN_SEC,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.TOTAL_TIME,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.AVERAGE_TIME,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.BEST_TIME,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.YOUR_SCORE,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.TOTAL_SCORE,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.AVERAGE_SCORE,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.BEST_SCORE,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.CORRECT_ANSWER,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.INCORRECT_ANSWER,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.UNANSWERED,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.R_CORRECT_ANSWER,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.R_INCORRECT_ANSWER,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.R_UNANSWER,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.TOTAL_QUESTIONS,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.ATTENDED_QUESTIONS,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.NO_OF_CORRECT_ANSWERS,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.PASS_PERCENTAGE,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.REPORTS,"");
                    // Unlike the ListView item click, this also stores the exam name as
                    // ANALYSIS_NAME for the report screen.
                    ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_NAME,class_list.get(pos).get("exam_chapter_name"));
                    ConfigApp.putkey(getActivity(),ConfigApp.TEST_ANALYSIS_PAGE, "MOCKEXAM");
                    ConfigApp.putkey(getActivity(),ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE, "MOCKEXAM");
                    ConfigApp.putkey(getActivity(),ConfigApp.TEST_ANALYSIS_ANSWER_PAGE, "MOCKEXAM");
                    Intent intent = new Intent(getActivity(), Chapter_report_Intent.class);
                    intent.putExtra("pageType", "MOCK");
                    startActivity(intent);
                }
            });

            chapter_count_lv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // exam_result_id holds the server's MOCK_ID, so the chapter names are fetched
                    // by mock id.
                    new mockChapterCountAsync().execute(class_list.get(pos).get("exam_result_id").toString());
                }
            });

            retest_count_lv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assigned to lattempt so onStop can cancel it. This replaces the reference to
                    // the course history task.
                    lattempt =new load_attempt("CLASSRETEST");
                    lattempt.execute(class_list.get(pos).get("exam_result_id").toString());
                }
            });

            retest_lv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The argument order course_id, exam_chapter_id, chapter_count, exam_result_id
                    // (the mock id), exam name matches indexes 0 to 4 in
                    // mockTestAsync.doInBackground.
                    new mockTestAsync().execute(class_list.get(pos).get("course_id").toString(),class_list.get(pos).get("exam_chapter_id").toString(),class_list.get(pos).get("chapter_count").toString(),class_list.get(pos).get("exam_result_id").toString(),class_list.get(pos).get("exam_chapter_name").toString());
                }
            });

            return vi;
        }
    }

    /**
     * Asks the server whether a retest of one mock exam can start. The result is "true" when the
     * response has sliced_array_questions, "retest" when it has status instead, "false" when it
     * has neither, and "" when the response object is empty or a JSONException occurs.
     */
    class mockTestAsync extends AsyncTask<String, Void, String> {
        InputStream is;
        ProgressDialog pdialog;
        String val = "";
        String chap_count = "0";
        String mockID = "0";
        String coursid = "";
        String coursname = "";
        String chaptr_id="";
        String mockTotalTime="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pdialog = new ProgressDialog(getActivity());
            // The dialog cannot be cancelled by the user, so it stays up until onPostExecute
            // dismisses it.
            pdialog.setCancelable(false);
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.setMessage("Loading Exams...");
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... chapter_count) {

            if(ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                String url =ConfigApp.BASEURL + "index.php/capp/mock_chapter_questions_details";
                urlParams.put("reg_id", ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                urlParams.put("course_id", "" + chapter_count[0]);
                urlParams.put("chapter_id", "" + chapter_count[1]);
                urlParams.put("chapter_count", "" + chapter_count[2]);
                urlParams.put("mock_id", "" + chapter_count[3]);
                // The arguments are copied into fields because onPostExecute receives only the
                // result string.
                chaptr_id=chapter_count[1];
                this.chap_count = chapter_count[2];
                this.mockID = chapter_count[3];
                this.coursid = chapter_count[0];
                this.coursname = chapter_count[4];
                System.out.println("Mock Ananlys 001 : "+ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                System.out.println("Mock Ananlys 002 : "+chapter_count[0]);
                System.out.println("Mock Ananlys 003 : "+chapter_count[1]);
                System.out.println("Mock Ananlys 004 : "+chapter_count[2]);
                System.out.println("Mock Ananlys 005 : "+chapter_count[3]);
                System.out.println("Mock Ananlys 006 : "+chapter_count[4]);
                // This is the only task here that sends a POST and reads a single JSON object
                // rather than an array.
                values = jParser.getJSONObjectFromUrlPost(url, urlParams);
                Log.e("Course Wise ", ">> " + url);
                System.out.println("Get Exam category 1 : " + values);
            }
            try {
                if (values.length() > 0) {
                    System.out.println("Exam Category 1***  : " + values.length());
                    if (!values.isNull("sliced_array_questions")) {
                        // exam_time is kept as a string. onPostExecute parses it and divides it by
                        // 60 for show_time.
                        mockTotalTime=values.getString("exam_time");
                        val = "true";
                    } else if(!values.isNull("status")){
                        val = "retest";
                    } else {
                        val = "false";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("Exam Category 2***  : " + val);
            return val;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }
            if (result.equalsIgnoreCase("true")) {
                Intent intent = new Intent(getActivity(), Guidelines.class);
                System.out.println("Get Mock Analysis Guidelines 01 : "+ConfigApp.ANALYSIS_NAME);
                // Two title extras are put. The later one at the end replaces this one, so
                // Guidelines receives coursname, which holds the exam name passed as argument 4.
                intent.putExtra("title",ConfigApp.ANALYSIS_NAME);
                intent.putExtra("exam_chapter_id",chaptr_id);
                // Integer division drops the remainder: "3600" gives show_time "60" and "90" gives
                // "1". A value that is not an integer makes parseInt throw.
                intent.putExtra("show_time", "" + (Integer.parseInt(mockTotalTime.toString().trim()) / 60));
                intent.putExtra("timing", "" + mockTotalTime);
                intent.putExtra("count", chap_count);
                intent.putExtra("mock_id", mockID);
                intent.putExtra("course_name", coursname);
                intent.putExtra("course_id", coursid);
                intent.putExtra("exam_type", "3");
                intent.putExtra("title",coursname);
                startActivity(intent);
                // Finishes the host activity after Guidelines starts, so going back does not
                // return to this report screen.
                getActivity().finish();
            } else if(result.equalsIgnoreCase("retest")){
                Toast.makeText(getActivity(), "Retest", Toast.LENGTH_SHORT).show();
            }else {
                // Covers both "false" and the empty result from an empty or unparsable response.
                Toast.makeText(getActivity(), "Please, select valid Chapter", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the chapter names of one mock exam by its mock id and lists them in a numbered
     * dialog. The result is "" on success and "Something wrong" for an empty array or any non-JSON
     * failure.
     */
    class mockChapterCountAsync extends AsyncTask<String, Void, String> {
        InputStream is;
        ProgressDialog pdialog;
        String val = "";
        ArrayList<String> chapterList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setCancelable(false);
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.setMessage("Loading Exams...");
            pdialog.show();
            // chapterList belongs to this task instance, so each run starts with an empty list.
            chapterList.clear();
        }

        @Override
        protected String doInBackground(String... arg1) {
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                String url = ConfigApp.BASEURL + "index.php/capp/mock_show_chapter_names";
                urlParams.put("reg_id", ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                urlParams.put("mock_id", "" + arg1[0]);
                System.out.println("Chapter count 001 : " + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                System.out.println("Chapter count  002 : " + arg1[0]);
                arr = jParser.getJSONArrayFromUrlParams(url, urlParams);
                Log.e("Chapter count ", ">> " + url);
                System.out.println("Get Chapter count 1 : " + arr.toString());
            }
            try {
                // A JSONException leaves val empty, so the names parsed before the bad entry are
                // still shown in the dialog.
                if (arr.length() > 0) {
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            values=arr.getJSONObject(i);
                            chapterList.add(values.getString("EXAM_CHAPTER_NAME").toString());
                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(), null) // Context and optional collection of package names to filter for uncaught exceptions.
                                                .getDescription(Thread.currentThread().getName(), e))  // The name of the thread on which the exception occurred.
                                .setFatal(false)  // false indicates non-fatal exception.
                                .build());
                        Log.e("Error Message a1", e.getMessage());
                    }
                } else {
                    val = "Something wrong";
                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null) // Context and optional collection of package names to filter for uncaught exceptions.
                                        .getDescription(Thread.currentThread().getName(), e))  // The name of the thread on which the exception occurred.
                        .setFatal(false)  // false indicates non-fatal exception.
                        .build());
                val = "Something wrong";
            }
            System.out.println("Get chapter count 2***  : " + val);
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }
            // On success, the dialog's title view gets the heading text, the list gets the names,
            // and submit closes the dialog.
            if (result.equalsIgnoreCase("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View ViewR = getLayoutInflater().inflate(R.layout.alert_listview_layout,
                        null);
                builder.setView(ViewR);
                TextView close = ViewR.findViewById(R.id.title);
                TextView submit = ViewR.findViewById(R.id.submit);
                ListView chap_list = ViewR.findViewById(R.id.mylistview);
                final AlertDialog alert = builder.create();
                close.setText(" Selected Chapter's");
                // MyAdapter is given the alert_mocktest_layout resource, but its getView inflates
                // that layout itself.
                chap_list.setAdapter(new MyAdapter(getContext(),R.layout.alert_mocktest_layout,chapterList));
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                alert.show();
            } else {
                Toast.makeText(getActivity(), "No Chapter Available.!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders each chapter name as a numbered line in alert_mocktest_layout, and caches the row's
     * TextView in a ViewHolder.
     */
    class MyAdapter extends ArrayAdapter<String> {

        Context myContext;
        List<String> newList;
        LayoutInflater inflater;

        public MyAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            myContext = context;
            newList = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated and tagged with its holder once. Recycled rows reuse the
            // holder from their tag, which skips findViewById.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.alert_mocktest_layout, null);
                holder.mock_chaptername = (TextView) convertView.findViewById(R.id.mock_chaptername);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The addition position + 1 is evaluated left to right before any string joins it, so
            // position 2 shows as "3. " followed by the name.
            holder.mock_chaptername.setText(position + 1+ ". " + newList.get(position).toString());
            return convertView;
        }

    }


    /**
     * Holds the one TextView of a chapter row, and is stored as the row's tag by MyAdapter.
     */
    private class ViewHolder {
        TextView mock_chaptername;
    }

    /**
     * Shows retest rows in the same item_chapter_test layout as chap_adapter, with the action bar
     * hidden, so a tap on the row only opens that retest's report. getItem and getItemId return
     * fixed values (null and 0), as in chap_adapter.
     */
    public class Retest_chapter_adapter extends BaseAdapter {

        private LayoutInflater inflater;
        Context con;
        ArrayList<HashMap<String, String>> retest_class_list;
        RelativeLayout bm;
        TextView chapter,date,marks,time,percent,chp_count,retest_count;
        ImageButton delete;
        int time_min,time_sec;
        private LinearLayout button_lv,chapter_count_lv,retest_count_lv,retest_lv;

        public Retest_chapter_adapter(Context con, ArrayList<HashMap<String, String>> class_list) {
            this.retest_class_list = class_list;
            this.con = con;
            inflater = (LayoutInflater) this.con
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return retest_class_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int pos, View vi, ViewGroup parent) {
            if (vi == null) {
                vi = inflater.inflate(R.layout.item_chapter_test, parent, false);
            }
            bm=vi.findViewById(R.id.relativeLayout);
            chapter=vi.findViewById(R.id.ex_chap_name);
            date=vi.findViewById(R.id.ex_date);
            marks=vi.findViewById(R.id.ex_marks);
            time=vi.findViewById(R.id.ex_time);
            percent=vi.findViewById(R.id.ex_percent);
            button_lv = vi.findViewById(R.id.button_lv);
            chp_count = vi.findViewById(R.id.chp_count);
            retest_count = vi.findViewById(R.id.retest_count);
            chapter_count_lv = vi.findViewById(R.id.chapter_count_lv);
            retest_count_lv = vi.findViewById(R.id.retest_count_lv);
            retest_lv = vi.findViewById(R.id.retest_lv);

            // Hiding button_lv removes the chapter count, retest count and retest targets, so no
            // listeners are set for them here.
            button_lv.setVisibility(View.GONE);
            chapter.setText(retest_class_list.get(pos).get("exam_chapter_name"));
            date.setText(ConfigApp.convertDate(retest_class_list.get(pos).get("exam_date")));
            marks.setText(retest_class_list.get(pos).get("user_score")+"/"+retest_class_list.get(pos).get("total_questions"));
            percent.setText(retest_class_list.get(pos).get("percentage")+"%");
            chp_count.setText(retest_class_list.get(pos).get("chapter_count").toString());
            // For retest rows attempt is always "0", because load_attempt sets it that way in
            // CLASSRETEST mode.
            retest_count.setText(retest_class_list.get(pos).get("attempt").toString());
            // Uses the same minute and second split as chap_adapter: 125 seconds gives "2m 5s". A
            // value that is not an integer makes parseInt throw.
            time_min = Integer.parseInt(retest_class_list.get(pos).get("user_exam_time").toString())/60;
            time_sec = Integer.parseInt(retest_class_list.get(pos).get("user_exam_time").toString())%60;
            if(time_min !=0) {
                time.setText(time_min + "m " + time_sec + "s");
            }else{
                time.setText(time_sec + "s");
            }

            // Writes the same keys as the chap_adapter row click, using this retest row's ids and
            // name, so the report opens for that retest attempt.
            bm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Get mock analysis bm click 1 : "+retest_class_list.get(pos).get("exam_chapter_name"));
                    ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_COURSE_ID,""+retest_class_list.get(pos).get("course_id"));
                    ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_EXAM_CHAPTER_ID,""+retest_class_list.get(pos).get("exam_chapter_id"));
                    ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_EXAM_RESULT_ID,""+retest_class_list.get(pos).get("exam_result_id"));
                    ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_UPDATE,"true");
                    ConfigApp.putkey(getActivity(),ConfigApp.TIME_TAKEN_MIN,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.TIME_TAKEN_SEC,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.TOTAL_TIME,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.AVERAGE_TIME,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.BEST_TIME,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.YOUR_SCORE,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.TOTAL_SCORE,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.AVERAGE_SCORE,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.BEST_SCORE,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.CORRECT_ANSWER,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.INCORRECT_ANSWER,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.UNANSWERED,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.R_CORRECT_ANSWER,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.R_INCORRECT_ANSWER,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.R_UNANSWER,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.TOTAL_QUESTIONS,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.ATTENDED_QUESTIONS,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.NO_OF_CORRECT_ANSWERS,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.PASS_PERCENTAGE,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.REPORTS,"");
                    ConfigApp.putkey(getActivity(),ConfigApp.ANALYSIS_NAME,retest_class_list.get(pos).get("exam_chapter_name"));
                    ConfigApp.putkey(getActivity(),ConfigApp.TEST_ANALYSIS_PAGE, "MOCKEXAM");
                    ConfigApp.putkey(getActivity(),ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE, "MOCKEXAM");
                    ConfigApp.putkey(getActivity(),ConfigApp.TEST_ANALYSIS_ANSWER_PAGE, "MOCKEXAM");
                    Intent intent = new Intent(getActivity(), Chapter_report_Intent.class);
                    intent.putExtra("pageType", "MOCK");
                    startActivity(intent);
                }
            });
            return vi;
        }
    }
}
