/*
 * Shows a per-question review of a finished exam: each question with its options, the student's
 * pick marked red and the right option green, plus a popup of timing and class statistics for one
 * question. Loading runs in two chained background tasks. load_total_answers fetches the student's
 * answer rows into total_answers_list and, only when it succeeds, starts load_answers, which
 * fetches each question's options into answers_map_list. load_answers then merges both lists into
 * send_list, one map per question, for Answer_analysis_adapter. The intent extra exam_type picks
 * the endpoints throughout, with "3" using parameter-map requests through the shared
 * urlParams_map, while static ConfigApp fields carry course, result and chapter ids from the first
 * task to the adapter.
 */
package com.lorbevel.srijanpublisher.exam;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding a title, a score line and the answer ListView; all network work runs in its
 * inner AsyncTasks, which share the fields below.
 */
public class Exam_Answer_Report extends AppCompatActivity

{
    /**
     * Analytics tracker, also used by the background tasks to send non-fatal exception hits when
     * loading or parsing fails.
     */
    Tracker t;
    /**
     * Replaced with a new parser by each task before it makes a request.
     */
    JSONParser jParser;
    /**
     * Started in onCreate; its onPostExecute starts lans, and both tasks are cancelled in
     * onDestroy.
     */
    load_total_answers tot_ans;
    View view;
    /**
     * Created in onCreate but executed only from load_total_answers.onPostExecute after a
     * successful load; an AsyncTask can run only once, so it is never restarted.
     */
    load_answers lans;

    /**
     * total_answers_list gets one row per question with the student's answer id and timing,
     * answers_map_list one row per option of every question, and send_list one merged row per
     * question, in the same order as total_answers_list, which the adapter displays.
     */
    ArrayList<HashMap<String, String>> total_answers_list,answers_map_list,send_list;
    /**
     * Holds the last JSON array fetched; both loading tasks write it, which works because
     * load_answers starts only after load_total_answers has finished.
     */
    JSONArray arr;
    JSONObject values,jsonProductObject;
    TextView ex_name,mark;
    ListView answers_list;
    ProgressBar pbar;
    Answer_analysis_adapter analysis_custom_adapter;
    private Activity activity;
    private String TAG = "Exam_Answer_Report";
    /**
     * Shared by all three request kinds for mock exams; keys are added and overwritten but never
     * removed, so later requests also send keys put by earlier ones.
     */
    private HashMap<String, String> urlParams_map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first, so a crash in the rest of onCreate or any later code is passed to
        // ExceptionHandler instead of the platform default.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.exam_answer_anlaysis);
        // GA related things
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // Sends one screen-view hit each time the activity is created.
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName( "Test_Answer_Report");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        activity = Exam_Answer_Report.this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.include1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow behaves exactly like the Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("Answer Analysis");

        answers_list  = (ListView)findViewById(R.id.answers_list);
        pbar = (ProgressBar)findViewById(R.id.progressBar1);
        ex_name = (TextView)findViewById(R.id.exam_name);
        mark  = (TextView)findViewById(R.id.ex_marks);
        // Extras are read from getExtras() without checks, so the launching intent must carry
        // exam_type, NAME, SCORE, course_id and exam_result_id.
        Log.e("Exam Name :", ">>" + getIntent().getExtras().getString("NAME"));

        // exam_type "1", "2" and "3" get fixed titles; any other value shows the NAME extra, e.g.
        // exam_type "0" with NAME "Algebra" gives "Exam Name : Algebra".
        if(getIntent().getExtras().getString("exam_type").equalsIgnoreCase("1"))
            ex_name.setText("Cycle Exam");
        else if(getIntent().getExtras().getString("exam_type").equalsIgnoreCase("2"))
            ex_name.setText("Term Exam");
        else if(getIntent().getExtras().getString("exam_type").equalsIgnoreCase("3"))
            ex_name.setText("Mock Exam");
        else
            ex_name.setText("Exam Name : "+getIntent().getExtras().getString("NAME"));

        mark.setText("Score : "+getIntent().getExtras().getString("SCORE"));
        // Created fresh here and filled only by the tasks, so each launch starts with empty lists.
        total_answers_list = new ArrayList<HashMap<String, String>>();
        answers_map_list = new ArrayList<HashMap<String, String>>();
        send_list = new ArrayList<HashMap<String, String>>();

        System.out.println("Get Exam Answer Report 1 : "+getIntent().getExtras().getString("exam_result_id").toString()) ;
        tot_ans = new load_total_answers();

        lans = new load_answers();
        // Only the first task starts here; the second is started from the first one's
        // onPostExecute once it returns an empty result.
        tot_ans.execute();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) interrupts a running doInBackground, and a cancelled AsyncTask skips
        // onPostExecute, so neither task touches the views after destruction and lans is never
        // started.
        if(tot_ans != null)
        {
            tot_ans.cancel(true);
        }

        if(lans != null)
        {
            lans.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds each merged question map to a row: question text, up to four options and option badges
     * coloured by the student's and the right answer; tapping the row's info view loads
     * per-question statistics with fetch_report.
     */
    public class Answer_analysis_adapter extends BaseAdapter {

        /**
         * Each map holds question, question_id, user_timing, answer1 to answerN, no_of_answers
         * and, when set, correct_answer and user_answer.
         */
        ArrayList<HashMap<String,String>> map_list;
        Context con;
        LayoutInflater inflater;
        /**
         * Adapter-wide view fields, reassigned on every getView call, so they point to the views
         * of the row bound last; the click listener does not use them.
         */
        TextView question,ans1,ans2,ans3,ans4,info,img1,img2,img3,img4;
        private JSONParser jParser;
        /**
         * Set when info is tapped and passed to fetch_report; mock_chr_id keeps its last value
         * when mockChapterList is empty.
         */
        String question_id = "0",mock_chr_id = "0";
        /**
         * Filled on tap and read by fetch_report.onPostExecute for the dialog.
         */
        private String time_taken_value;
        String course_id,exam_chap_id, result_id;
        /**
         * The static ConfigApp.ANS_EXAM_CHAPID_LIST, filled only for mock exams, with one chapter
         * id per question in list order.
         */
        private ArrayList<String> mockChapterList;

        public Answer_analysis_adapter(Context con,ArrayList<HashMap<String,String>> map_list, String course_id,String exam_chap_id, String result_id,ArrayList<String> mockChapterList ) {
            this.map_list = map_list;
            this.con = con;
            this.inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.course_id = course_id;
            this.result_id = result_id;
            this.exam_chap_id = exam_chap_id;
            this.mockChapterList = mockChapterList;
        }

        @Override
        public int getCount() {
            return map_list.size();
        }

        /**
         * Returns no item and id 0; rows are read straight from map_list in getView.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled row is reused as it is, which is why texts, visibility and badge colours
            // are set again below for every position.
            if(view == null)
                view = inflater.inflate(R.layout.answer_analysis_custom_layout,parent,false);
            question  = (TextView) view.findViewById(R.id.question_txt);
            ans1 = (TextView) view.findViewById(R.id.answer1_txt);
            ans2 = (TextView) view.findViewById(R.id.answer2_txt);
            ans3 = (TextView) view.findViewById(R.id.answer3_txt);
            ans4 = (TextView) view.findViewById(R.id.answer4_txt);
            img1 = (TextView) view.findViewById(R.id.answer1_img);
            img2 = (TextView) view.findViewById(R.id.answer2_img);
            img3 = (TextView) view.findViewById(R.id.answer3_img);
            img4 = (TextView) view.findViewById(R.id.answer4_img);
            info = (TextView) view.findViewById(R.id.info);

            question.setText(Html.fromHtml(map_list.get(position).get("question")));

            // no_of_answers is one more than the option count: "5" shows four options, "4" three
            // with the fourth slot hidden, "3" two with the last two hidden. Any other value
            // leaves the recycled row's option texts and visibility unchanged.
            if (map_list.get(position).get("no_of_answers").equalsIgnoreCase("5")) {
                // Html.fromHtml renders markup in the server text; concatenating with "" turns a
                // missing option into the text "null" rather than null.
                ans1.setText(Html.fromHtml(""+map_list.get(position).get("answer1")));
                ans2.setText(Html.fromHtml(""+map_list.get(position).get("answer2")));
                ans3.setText(Html.fromHtml(""+map_list.get(position).get("answer3")));
                ans4.setText(Html.fromHtml(""+map_list.get(position).get("answer4")));
                ans1.setVisibility(View.VISIBLE); ans2.setVisibility(View.VISIBLE);ans3.setVisibility(View.VISIBLE); ans4.setVisibility(View.VISIBLE);
                img1.setVisibility(View.VISIBLE); img2.setVisibility(View.VISIBLE);img3.setVisibility(View.VISIBLE); img4.setVisibility(View.VISIBLE);
            }
            else if(map_list.get(position).get("no_of_answers").equalsIgnoreCase("4"))
            {
                ans1.setText(Html.fromHtml(""+map_list.get(position).get("answer1")));
                ans2.setText(Html.fromHtml(""+map_list.get(position).get("answer2")));
                ans3.setText(Html.fromHtml(""+map_list.get(position).get("answer3")));
                ans1.setVisibility(View.VISIBLE); ans2.setVisibility(View.VISIBLE);ans3.setVisibility(View.VISIBLE); ans4.setVisibility(View.INVISIBLE);
                img1.setVisibility(View.VISIBLE); img2.setVisibility(View.VISIBLE);img3.setVisibility(View.VISIBLE); img4.setVisibility(View.INVISIBLE);
            }
            else if(map_list.get(position).get("no_of_answers").equalsIgnoreCase("3"))
            {
                ans1.setText(Html.fromHtml(""+map_list.get(position).get("answer1")));
                ans2.setText(Html.fromHtml(""+map_list.get(position).get("answer2")));
                ans1.setVisibility(View.VISIBLE); ans2.setVisibility(View.VISIBLE);ans3.setVisibility(View.INVISIBLE); ans4.setVisibility(View.INVISIBLE);
                img1.setVisibility(View.VISIBLE); img2.setVisibility(View.VISIBLE);img3.setVisibility(View.INVISIBLE); img4.setVisibility(View.INVISIBLE);

            }



           // A new listener is set on every bind and captures position, so a tap always reports
           // the row currently shown.
           info.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                   // user_timing is shown as seconds, e.g. "42" becomes "42 Secs".
                   time_taken_value = map_list.get(position).get("user_timing")+" Secs";
                   question_id = map_list.get(position).get("question_id").toString();
                   System.out.println("Get exam view report info : "+mockChapterList.size());
                   // For mock exams the chapter id at the row's index is used, since send_list and
                   // mockChapterList both follow the question order of the first load; an index
                   // past the list end falls back to "0".
                   try
                   {
                       if(!mockChapterList.isEmpty())
                         mock_chr_id = mockChapterList.get(position).toString();

                   }catch (IndexOutOfBoundsException e){
                       e.printStackTrace();
                       mock_chr_id = "0";
                   }

                   Log.e("TESTER ","question_id > "+question_id);
                   // A new task per tap, because an AsyncTask can be executed only once; the
                   // arguments are the question id, then the chapter id.
                   fetch_report report = new fetch_report();
                   report.execute(question_id,mock_chr_id);
               }
           });

            // All badges are first reset to the neutral look so a recycled row does not keep
            // another question's colours.
            img1.setBackgroundResource(R.drawable.bg_gradient_violet);
            img1.setTextColor(Color.BLACK);

            img2.setBackgroundResource(R.drawable.bg_gradient_violet);
            img2.setTextColor(Color.BLACK);

            img3.setBackgroundResource(R.drawable.bg_gradient_violet);
            img3.setTextColor(Color.BLACK);

            img4.setBackgroundResource(R.drawable.bg_gradient_violet);
            img4.setTextColor(Color.BLACK);

            // Red marks the option whose text equals the student's answer, ignoring case, and the
            // first matching option wins. Green for the right option is applied afterwards, so if
            // user_answer and correct_answer are both answer2's text, img2 is set red and then
            // green.
            if (map_list.get(position).get("no_of_answers").equalsIgnoreCase("5"))
            {
                if(map_list.get(position).get("user_answer") != null)
                {
                    if(map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer1")))
                    {
                        img1.setBackgroundResource(R.drawable.bg_gradient_red);
                        img1.setVisibility(View.VISIBLE);
                        img1.setTextColor(Color.WHITE);
                    }
                    else if(map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer2")))
                    {
                        img2.setBackgroundResource(R.drawable.bg_gradient_red);
                        img2.setVisibility(View.VISIBLE);
                        img2.setTextColor(Color.WHITE);
                    }
                    else if(map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer3")))
                    {
                        img3.setBackgroundResource(R.drawable.bg_gradient_red);
                        img3.setVisibility(View.VISIBLE);
                        img3.setTextColor(Color.WHITE);
                    }
                    else if(map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer4")))
                    {
                        img4.setBackgroundResource(R.drawable.bg_gradient_red);
                        img4.setVisibility(View.VISIBLE);
                        img4.setTextColor(Color.WHITE);
                    }
                }
                // correct_answer holds the sentinel "!=!not answered!=!" when the student's answer
                // id was "0", so no option is marked green then.
                if(!map_list.get(position).get("correct_answer").equalsIgnoreCase("!=!not answered!=!"))
                {
                    if(map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer1")))
                    {
                        img1.setBackgroundResource(R.drawable.bg_gradient_green);
                        img1.setVisibility(View.VISIBLE);
                        img1.setTextColor(Color.WHITE);
                    }
                    else if(map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer2")))
                    {
                        img2.setBackgroundResource(R.drawable.bg_gradient_green);
                        img2.setVisibility(View.VISIBLE);
                        img2.setTextColor(Color.WHITE);
                    }
                    else if(map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer3")))
                    {
                        img3.setBackgroundResource(R.drawable.bg_gradient_green);
                        img3.setVisibility(View.VISIBLE);
                        img3.setTextColor(Color.WHITE);
                    }
                    else if(map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer4")))
                    {
                        img4.setBackgroundResource(R.drawable.bg_gradient_green);
                        img4.setVisibility(View.VISIBLE);
                        img4.setTextColor(Color.WHITE);
                    }
                }
            }
            else  if (map_list.get(position).get("no_of_answers").equalsIgnoreCase("4"))
            {
                // Three options: only img1 to img3 can be coloured, and img4 stays hidden.
                if(map_list.get(position).get("user_answer") != null)
                {
                    if(map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer1")))
                    {
                        img1.setBackgroundResource(R.drawable.bg_gradient_red);
                        img1.setVisibility(View.VISIBLE);
                        img1.setTextColor(Color.WHITE);
                    }
                    else if(map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer2")))
                    {
                        img2.setBackgroundResource(R.drawable.bg_gradient_red);
                        img2.setVisibility(View.VISIBLE);
                        img2.setTextColor(Color.WHITE);
                    }
                    else if(map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer3")))
                    {
                        img3.setBackgroundResource(R.drawable.bg_gradient_red);
                        img3.setVisibility(View.VISIBLE);
                        img3.setTextColor(Color.WHITE);
                    }
                }
                if(!map_list.get(position).get("correct_answer").equalsIgnoreCase("!=!not answered!=!"))
                {
                    if(map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer1")))
                    {
                        img1.setBackgroundResource(R.drawable.bg_gradient_green);
                        img1.setVisibility(View.VISIBLE);
                        img1.setTextColor(Color.WHITE);
                    }
                    else if(map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer2")))
                    {
                        img2.setBackgroundResource(R.drawable.bg_gradient_green);
                        img2.setVisibility(View.VISIBLE);
                        img2.setTextColor(Color.WHITE);
                    }
                    else if(map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer3")))
                    {
                        img3.setBackgroundResource(R.drawable.bg_gradient_green);
                        img3.setVisibility(View.VISIBLE);
                        img3.setTextColor(Color.WHITE);
                    }

                }
            }
            else if (map_list.get(position).get("no_of_answers").equalsIgnoreCase("3"))
            {
                // Two options: only img1 and img2 can be coloured.
                if(map_list.get(position).get("user_answer") != null)
                {
                    if(map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer1")))
                    {
                        img1.setBackgroundResource(R.drawable.bg_gradient_red);
                        img1.setVisibility(View.VISIBLE);
                        img1.setTextColor(Color.WHITE);
                    }
                    else if(map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer2")))
                    {
                        img2.setBackgroundResource(R.drawable.bg_gradient_red);
                        img2.setVisibility(View.VISIBLE);
                        img2.setTextColor(Color.WHITE);
                    }
                }
                if(!map_list.get(position).get("correct_answer").equalsIgnoreCase("!=!not answered!=!"))
                {
                    if(map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer1")))
                    {
                        img1.setBackgroundResource(R.drawable.bg_gradient_green);
                        img1.setVisibility(View.VISIBLE);
                        img1.setTextColor(Color.WHITE);
                    }

                    // Not an else-if, so if both option texts match correct_answer, both badges
                    // turn green.
                    if(map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer2")))
                    {
                        img2.setBackgroundResource(R.drawable.bg_gradient_green);
                        img2.setVisibility(View.VISIBLE);
                        img2.setTextColor(Color.WHITE);

                    }
                }
            }


            return view;
        }

        /**
         * Loads the class average time and the share of correct answers for one question, then
         * shows them with the student's own time in a dialog. As an inner class of the adapter, it
         * reads the adapter's ids and time_taken_value and the activity's intent.
         */
        class fetch_report extends AsyncTask<String,Void,String>{

            /**
             * res is never assigned, so doInBackground returns null; the results travel in
             * percent_val and avg_val instead.
             */
            ProgressDialog pd;
            String res,percent_val,avg_val;
            private JSONObject values;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Back and outside taps do not close this dialog; only onPostExecute dismisses it.
                pd = new ProgressDialog(con);

                pd.setMessage("Loading report...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();

            }

            @Override
            protected String doInBackground(String... f_url) {


                // Without a connection nothing is fetched, and the dialog later shows 0% and 0
                // Mins.
                if (ConfigApp.isInternetAvailable(con)) {

                    jParser = new JSONParser();
                    String url ;
                    // Every type but "3" uses a GET URL with reg id, course, chapter and result
                    // ids as path segments; the question id is not in that URL, so the question is
                    // picked from the response below.
                    if(getIntent().getExtras().getString("exam_type").equalsIgnoreCase("1"))
                        url = ConfigApp.BASEURL + "index.php/capp/answer_analysis_data_fa/"+ ConfigApp.getKey(con, ConfigApp.REG_ID)+ "/"+course_id+"/"+exam_chap_id+"/"+result_id;
                    else if(getIntent().getExtras().getString("exam_type").equalsIgnoreCase("2"))
                        url = ConfigApp.BASEURL + "index.php/capp/answer_analysis_data_sa/"+ ConfigApp.getKey(con, ConfigApp.REG_ID)+ "/"+course_id+"/"+exam_chap_id+"/"+result_id;
                    else if (getIntent().getExtras().getString("exam_type").equalsIgnoreCase("3"))
                    {
                        url = ConfigApp.BASEURL + "index.php/capp/mock_answer_analysis_data";
                        // Mock exams post the row's chapter id (f_url[1]) and question id
                        // (f_url[0]); the shared map may still carry chapter_question_id from
                        // load_answers, which is then sent along.
                        urlParams_map.put("reg_id",ConfigApp.getKey(activity,ConfigApp.REG_ID));
                        urlParams_map.put("course_id",course_id);
                        urlParams_map.put("exam_chapter_id",f_url[1]);
                        urlParams_map.put("exam_result_id",result_id);
                        urlParams_map.put("question_id",f_url[0]);


                        System.out.println("Exam answer report ana data1 : "+f_url[0]+" >> "+f_url[1]);

                        System.out.println("Exam answer report adata1 : "+ConfigApp.getKey(activity,ConfigApp.REG_ID));
                        System.out.println("Exam answer report adata2 : "+course_id);
                        System.out.println("Exam answer report adata3 : "+f_url[1]);
                        System.out.println("Exam answer report adata4 : "+result_id);
                        System.out.println("Exam answer report adata5 : "+f_url[0]);

                        values = jParser.getJSONObjectFromUrlPost(url,urlParams_map);
                        Log.e("Exam Answer Wise ", ">> " + url);

                        System.out.println("Get Exam Answer Report avalue1 : "+values);

                    }
                    else
                        url = ConfigApp.BASEURL + "index.php/capp/answer_analysis_data/"+ ConfigApp.getKey(con, ConfigApp.REG_ID)+ "/"+course_id+"/"+exam_chap_id+"/"+result_id;

                    Log.e("Answer Report URL",url);
                    // For mock exams the response was already fetched above; other types fetch it
                    // now with OkHttp.
                    if (getIntent().getExtras().getString("exam_type").equalsIgnoreCase("3"))
                    {
                        try {
                            // average_time is shown as given. The percentage is taken from the
                            // entry whose QUS_ID equals the requested question id, read under the
                            // key CORRECT_PRECENTAGE; if several entries match the last one wins,
                            // and if none does percent_val stays null.
                            avg_val = values.getString("average_time");
                            JSONArray arr = values.getJSONArray("correct_ans_percent");
                            if (arr.length() > 0)
                            {
                                for (int i = 0; i < arr.length(); i++) {
                                    // values is reused as the loop cursor, replacing the response
                                    // object it held.
                                    values = arr.getJSONObject(i);
                                    Log.e("QUES ID", values.getString("QUS_ID") + "NEED >>" + f_url[0]);
                                    if (values.getString("QUS_ID").toString().equalsIgnoreCase(f_url[0]))
                                        percent_val = values.getString("CORRECT_PRECENTAGE").toString();
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // execute() blocks until the response arrives, which is allowed here
                        // because doInBackground runs off the main thread.
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(url)
                                .build();

                        try {

                            Response response = client.newCall(request).execute();
                            String str = response.body().string();
                            System.out.println("Get ExamAnswerReport ** 1 : "+str.toString());
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                avg_val = jsonObject.getString("average_time");
                                JSONArray arr = jsonObject.getJSONArray("correct_ans_percent");
                                System.out.println("Get ExamAnswerReport ** 2 : "+arr.toString());
                                if (arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        values = arr.getJSONObject(i);
                                        Log.e("QUES ID", values.getString("QUS_ID") + "NEED >>" + f_url[0]);
                                        if (values.getString("QUS_ID").toString().equalsIgnoreCase(f_url[0]))
                                            percent_val = values.getString("CORRECT_PRECENTAGE").toString();
                                    }

                                }

                            } catch (JSONException e) {
                                // A parse failure leaves avg_val or percent_val null if it came
                                // before they were set, and the dialog shows zero for them.
                                e.printStackTrace();
                            }

                        } catch (IOException e) {
                            // Network failures are only logged; the dialog still appears with the
                            // default values.
                            e.printStackTrace();
                        }
                    }
                }
                return res;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                pd.dismiss();
                // A titleless dialog with a transparent window background, so only the
                // alert_answer layout's own drawing shows.
                final Dialog builder = new Dialog(con);
                builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                builder.setCancelable(true);
                builder.setContentView(R.layout.alert_answer);

                TextView time_taken,avera,per;

                time_taken = (TextView)builder.findViewById(R.id.time_taken);
                avera = (TextView)builder.findViewById(R.id.avera);
                per = (TextView)builder.findViewById(R.id.percent);
                // time_taken_value was set by the tap that started this task.
                time_taken.setText(time_taken_value);
                // A missing value and the literal JSON text "null" are both shown as zero, "0%"
                // and "0 Mins"; e.g. percent_val "62" shows "62%".
                if(percent_val == null || percent_val.equalsIgnoreCase("null"))
                    per.setText("0%");
                else
                    per.setText(percent_val + "%");

                if(avg_val == null || avg_val.equalsIgnoreCase("null"))
                    avera.setText("0 Mins");
                else
                    avera.setText(avg_val);

                builder.show();

            }
        }

    }

    /**
     * First load: fetches the student's answer rows for the exam result into total_answers_list,
     * one row per question. Returns "" on success, "No records found" on an empty array and
     * "Something wrong" on any failure; only "" lets onPostExecute start load_answers.
     */
    class load_total_answers extends AsyncTask<String, Void, String> {

        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbar.setVisibility(View.VISIBLE);
            // The static chapter-id list is cleared before it is refilled, so ids from an earlier
            // report do not shift the indices the adapter uses.
            ConfigApp.ANS_EXAM_CHAPID_LIST.clear();
            answers_list.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            if (ConfigApp.isInternetAvailable(Exam_Answer_Report.this)) {

                jParser = new JSONParser();
                String url;
                if (getIntent().getExtras().getString("exam_type").equalsIgnoreCase("3"))
                {
                    // Mock exams use a parameter request; reg_id, course_id and exam_result_id
                    // stay in the shared map and are sent again by the later requests.
                    url = ConfigApp.BASEURL + "index.php/capp/mock_exam_qa";
                    urlParams_map.put("reg_id",ConfigApp.getKey(activity,ConfigApp.REG_ID));
                    urlParams_map.put("course_id",getIntent().getExtras().getString("course_id").toString());
                    urlParams_map.put("exam_result_id",getIntent().getExtras().getString("exam_result_id").toString());
                    System.out.println(TAG+" mockchp rept 1 : "+ConfigApp.getKey(activity,ConfigApp.REG_ID));
                    System.out.println(TAG+" mockchp rept 2 : "+getIntent().getExtras().getString("course_id").toString());
                    System.out.println(TAG+" mockchp rept 3 : "+getIntent().getExtras().getString("exam_result_id").toString());
                    arr = jParser.getJSONArrayFromUrlParams(url, urlParams_map);
                    Log.e("EXAM REPORT if", url);
                } else
                {
                    System.out.println(TAG+" chp rept 1 : "+ConfigApp.getKey(activity,ConfigApp.REG_ID));
                    System.out.println(TAG+" chp rept 2 : "+getIntent().getExtras().getString("course_id").toString());
                    System.out.println(TAG+" chp rept 3 : "+getIntent().getExtras().getString("exam_result_id").toString());
                    // Other types put the ids in the URL path: reg id, course id, then result id.
                    url = ConfigApp.BASEURL + "index.php/capp/exam_qa/"+ConfigApp.getKey(Exam_Answer_Report.this,ConfigApp.REG_ID)+"/"+getIntent().getExtras().getString("course_id").toString()+"/"+getIntent().getExtras().getString("exam_result_id").toString();
                    Log.e("EXAM REPORT", url);
                    arr = jParser.getJSONArrayFromUrl(url);
                }
            }
            // arr is set only when a connection exists; while it is null, arr.toString() throws
            // and the outer catch returns "Something wrong".
            try {
                System.out.println("Get Exam Answer Report mockexamqa : "+arr.toString());

                if (arr.length() > 0) {

                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);

                            HashMap<String,String> map = new HashMap<String, String>();

                            map.put("course_id",values.getString("COURSE_ID").toString());
                            // The ConfigApp.ANALYSIS_* fields are overwritten on every row, so
                            // after the loop they hold the last row's values, which the adapter
                            // then uses for every question.
                            ConfigApp.ANALYSIS_COURSE_ID =  values.getString("COURSE_ID").toString();
                            map.put("exam_result_id",values.getString("EXAM_RESULT_ID").toString());
                            ConfigApp.ANALYSIS_EXAM_RESULT_ID =  values.getString("EXAM_RESULT_ID").toString();

                            // EXAM_CHAPTER_ID is read here for every exam type, so a row without
                            // it throws JSONException and ends the load with "Something wrong".
                            System.out.println("Get Exam Answer Report mockexamqa 1 : "+values.getString("EXAM_CHAPTER_ID").toString());

                            // The exam id key depends on exam_type: FA_EXAM_ID for "1", SA_EXAM_ID
                            // for "2", EXAM_CHAPTER_ID otherwise. Mock exams store it as
                            // mock_exam_id and append it to ANS_EXAM_CHAPID_LIST, keeping that
                            // list aligned with the question order.
                            if(getIntent().getExtras().getString("exam_type").equalsIgnoreCase("1"))
                            {
                                map.put("fa_exam_id", values.getString("FA_EXAM_ID").toString());
                                ConfigApp.ANALYSIS_EXAM_CHAPTER_ID = values.getString("FA_EXAM_ID").toString();
                            }
                            else if(getIntent().getExtras().getString("exam_type").equalsIgnoreCase("2"))
                            {
                                map.put("fa_exam_id",values.getString("SA_EXAM_ID").toString());
                                ConfigApp.ANALYSIS_EXAM_CHAPTER_ID = values.getString("SA_EXAM_ID").toString();
                            }
                            else if(getIntent().getExtras().getString("exam_type").equalsIgnoreCase("3"))
                            {
                                map.put("mock_exam_id",values.getString("EXAM_CHAPTER_ID").toString());
                                ConfigApp.ANALYSIS_EXAM_CHAPTER_ID = values.getString("EXAM_CHAPTER_ID").toString();
                                ConfigApp.ANS_EXAM_CHAPID_LIST.add(values.getString("EXAM_CHAPTER_ID").toString());
                            }
                            else
                            {
                                map.put("fa_exam_id",values.getString("EXAM_CHAPTER_ID").toString());
                                ConfigApp.ANALYSIS_EXAM_CHAPTER_ID = values.getString("EXAM_CHAPTER_ID").toString();
                            }

                            map.put("reg_id",values.getString("REG_ID").toString());

                            map.put("question_id",values.getString("QUESTION_ID").toString());
                            map.put("user_timing",values.getString("USER_TIMING").toString());
                            // load_answers.onPostExecute treats a user_answer_id of "0" as not
                            // answered and otherwise matches it against each option's
                            // CHAPTER_ANSWER_ID.
                            map.put("user_answer_id",values.getString("USER_ANSWER_ID").toString());
                            map.put("right_answer",values.getString("RIGHT_ANSWER").toString());

                            total_answers_list.add(map);

                        }
                    } catch (JSONException e) {
                        // Rows parsed before the failing one stay in total_answers_list, but the
                        // non-empty ret keeps the second load from starting.
                        Log.e("Error Message",e.getMessage());
                        ret = "Something wrong";
                    }
                } else
                    ret = "No records found";
            } catch (Exception e) {
                // Any other exception, such as from a null arr, is sent to analytics as a
                // non-fatal hit.
                t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(Exam_Answer_Report.this, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            if (Exam_Answer_Report.this == null) {
                Log.e(getClass().getSimpleName(),
                        "Activity ended prematurely.");
                return;
            }

            pbar.setVisibility(View.GONE);

            // Only an empty result starts the second load; otherwise the message is shown as a
            // toast and the list stays hidden.
            if (result.equalsIgnoreCase(""))
                lans.execute();
            else
                Toast.makeText(Exam_Answer_Report.this, result,
                        Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Second load: fetches the options of each question, then merges them with total_answers_list
     * into send_list and shows the list.
     */
    class load_answers extends AsyncTask<String, Void, String> {

        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown again because load_total_answers.onPostExecute hid it just before starting
            // this task.
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            // One request is made per question, in list order, and all options are appended to
            // answers_map_list. Without a connection, no request is made, arr stays null and the
            // loop stops with an error.
            for(int i =0;i<total_answers_list.size();i++){

                // Reset each pass so a failed connection check cannot reuse the previous
                // question's array.
                arr = null;

                if (ConfigApp.isInternetAvailable(Exam_Answer_Report.this)) {

                    jParser = new JSONParser();
                    String url;
                    if (getIntent().getExtras().getString("exam_type").equalsIgnoreCase("3"))
                    {
                        url = ConfigApp.BASEURL + "index.php/capp/mock_exam_ans_details";
                        // Overwrites chapter_question_id each pass; the map also still sends
                        // reg_id, course_id and exam_result_id from the first load.
                        urlParams_map.put("chapter_question_id",total_answers_list.get(i).get("question_id"));
                        arr = jParser.getJSONArrayFromUrlParams(url, urlParams_map);
                        Log.e("LOAD ANSWERS IF : " , url+" >> " +total_answers_list.get(i).get("question_id"));

                    } else
                    {
                        arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/exam_ans_details/" +total_answers_list.get(i).get("question_id"));
                        Log.e("LOAD ANSWERS : " , ConfigApp.BASEURL + "index.php/capp/exam_ans_details/" +total_answers_list.get(i).get("question_id"));
                    }

                }
                try {
                    System.out.println("Get Exam ans details : "+arr.toString());

                    if (arr.length() > 0) {
                        try {
                            for (int j = 0; j < arr.length(); j++) {
                                values = arr.getJSONObject(j);

                                HashMap<String,String> map = new HashMap<String, String>();

                                // question_id comes from the student's row and chapter_question_id
                                // from the server; the merge in onPostExecute matches on the
                                // latter.
                                map.put("question_id",total_answers_list.get(i).get("question_id"));
                                map.put("question",values.getString("QUESTION").toString());
                                map.put("chapter_answer_id",values.getString("CHAPTER_ANSWER_ID").toString());
                                map.put("answer",values.getString("ANSWER").toString());
                                map.put("right_answer",values.getString("RIGHT_ANSWER").toString());
                                map.put("display_status",values.getString("DISPLAY_STATUS").toString());
                                map.put("right_answer",values.getString("RIGHT_ANSWER").toString());
                                map.put("chapter_question_id",values.getString("CHAPTER_QUESTION_ID").toString());

                                answers_map_list.add(map);

                            }
                            // this question loaded fine: go on with the next one; any failure stops the loop
                            continue;
                        } catch (JSONException e) {
                            t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(Exam_Answer_Report.this, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                            Log.e("Error Message", e.getMessage());
                            ret = "Something wrong";
                        }
                    } else
                        ret = "No records found";
                } catch (Exception e) {
                    t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(Exam_Answer_Report.this, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                    ret = "Something wrong";
                }
                // Reached after an empty array or an error, with ret already non-empty, so
                // onPostExecute only shows a toast; e.g. with three questions where the second
                // returns an empty array, the third is never requested.
                break;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            if (Exam_Answer_Report.this == null) {
                Log.e(getClass().getSimpleName(),
                        "Activity ended prematurely.");
                return;
            }

            pbar.setVisibility(View.GONE);

            // Merge: for each question k, every option is scanned and kept when its
            // chapter_question_id equals the question's id as integers, so a non-numeric id throws
            // NumberFormatException here.
            if (result.equalsIgnoreCase("")) {

                HashMap<String,String> send_map;
                String questions_prev_string = "",correct_answ_id="";
                int question_count;
                for(int k =0;k<total_answers_list.size();k++){

                    send_map = new HashMap<String, String>();

                    // question_count starts at 1 and rises after each option, so it ends one above
                    // the option count: four options fill answer1 to answer4 and store
                    // no_of_answers "5".
                    question_count = 1;
                    questions_prev_string = "";

                    for(int l = 0;l<answers_map_list.size();l++){

                        if(Integer.parseInt(total_answers_list.get(k).get("question_id")) == Integer.parseInt(answers_map_list.get(l).get("chapter_question_id"))){

                            // Question text, id and timing are written only when the text differs
                            // from the last question seen. The tracker is reset for each
                            // question, so it does not carry over from the previous row.
                            if (!questions_prev_string.equalsIgnoreCase(answers_map_list.get(l).get("question")))
                            {
                                questions_prev_string = answers_map_list.get(l).get("question");
                                send_map.put("question_id", answers_map_list.get(l).get("question_id"));
                                // Questions are numbered by their position in total_answers_list,
                                // so the first one's text is shown after "1) ".
                                send_map.put("question", (k+1)+") "+answers_map_list.get(l).get("question"));
                                send_map.put("user_timing", total_answers_list.get(k).get("user_timing"));
                            }
                            send_map.put("answer"+question_count, answers_map_list.get(l).get("answer"));
                            question_count ++;

                            // The option flagged "Y" is the right one; its text becomes
                            // correct_answer unless the student's answer id is "0", in which case
                            // the sentinel is stored and the adapter marks nothing green.
                            if (answers_map_list.get(l).get("right_answer").equalsIgnoreCase("Y"))

                            {
                                if(!total_answers_list.get(k).get("user_answer_id").equalsIgnoreCase("0")){
                                    correct_answ_id = answers_map_list.get(l).get("answer");
                                    send_map.put("correct_answer", correct_answ_id);
                                }else {
                                    send_map.put("correct_answer", "!=!not answered!=!");
                                }
                            }
                            // The chosen option is found by answer id but stored as text, and the
                            // adapter matches it back to an option slot by that text.
                            if(total_answers_list.get(k).get("user_answer_id").equalsIgnoreCase(answers_map_list.get(l).get("chapter_answer_id"))){
                                send_map.put("user_answer",answers_map_list.get(l).get("answer"));
                            }

                        }

                    }
                    // A question with no matching options gets no_of_answers "1", which none of
                    // the adapter's branches covers.
                    send_map.put("no_of_answers",""+question_count);

                    send_list.add(send_map);


                }

                // The adapter gets the ids that load_total_answers left in ConfigApp, taken from
                // the last question row, and the static chapter-id list itself.
                analysis_custom_adapter = new Answer_analysis_adapter(Exam_Answer_Report.this,send_list,ConfigApp.ANALYSIS_COURSE_ID,ConfigApp.ANALYSIS_EXAM_CHAPTER_ID,ConfigApp.ANALYSIS_EXAM_RESULT_ID,ConfigApp.ANS_EXAM_CHAPID_LIST);

                answers_list.setAdapter(analysis_custom_adapter);

                answers_list.setVisibility(View.VISIBLE);
                answers_list.setVisibility(View.VISIBLE);


            } else
                Toast.makeText(Exam_Answer_Report.this, result,
                        Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Paired with reportActivityStop in onStop so analytics sees when the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
