/*
 * Shows a per-lesson progress report for one course chapter. onCreate reads the course and chapter
 * ids from the launching intent, prepares the toolbar and list, and starts load_lesson. That task
 * fetches a JSON array on a background thread, turns each element into a string map appended to
 * the shared activity_list field, and returns a status string. onPostExecute then either binds
 * activity_list to the list through custom_adapter or shows the empty-state layout. Screen views
 * and non-fatal errors are reported through the Google Analytics tracker held in t.
 */
package com.lorbevel.srijanpublisher.data_report;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.github.lzyzsd.circleprogress.DonutProgress;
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

public class lesson_report extends AppCompatActivity {

    ListView date_wise_listview;
    /**
     * Filled only by load_lesson.doInBackground and read by custom_adapter. Each map holds the
     * keys lessonid, lcomplete, chaptername, lessonname and studydate as trimmed strings.
     */
    ArrayList<HashMap<String, String>> activity_list;
    JSONParser jParser;
    JSONArray arr;
    custom_adapter lessonadapter;
    JSONObject jsonProductObject;
    /**
     * Set from the COID and CHAID intent extras in onCreate before the task starts, and used as
     * the last two path segments of the report URL.
     */
    String COURSEID="",CHAPID="";
    Tracker t;
    LinearLayout emptyState;
    JSONArray values;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed as the default handler for every thread, so after this point an uncaught
        // exception anywhere in the process is passed to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(lesson_report.this));
        setContentView(R.layout.last_activity_myprofile);
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Data_report");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        Toolbar toolbar = (Toolbar) findViewById(R.id.include1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Lesson Report");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 onBackPressed();
            }
        });
        date_wise_listview=(ListView) findViewById(R.id.date_wise_listview);
        activity_list=new ArrayList<HashMap<String, String>>();
        emptyState = (LinearLayout) findViewById(R.id.empty_state);
        // These must be read before load_lesson is started, because the task builds its URL from
        // them. A missing extra leaves the field null, and string concatenation then puts the text
        // null into the URL.
        COURSEID=getIntent().getStringExtra("COID");
        CHAPID=getIntent().getStringExtra("CHAID");
        new load_lesson().execute();


    }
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

    // custom_adapter for the lesson report rows
    public class custom_adapter extends BaseAdapter {
        Context con;
        ArrayList<HashMap<String, String>> lesson_plan_title_list = new ArrayList<HashMap<String, String>>();
        LayoutInflater inflater;
        TextView lesson_name;
        TextView course_name;
        TextView chapter_name;
        DonutProgress percentage;
        TextView studiedat;
        /**
         * Keeps the list object passed in rather than building its own, so the adapter reads
         * activity_list itself.
         */
        public custom_adapter(Context con2, ArrayList<HashMap<String, String>> list) {
            lesson_plan_title_list = list;
            con=con2;
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return lesson_plan_title_list.size();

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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the list passes one in and inflates a new one only
            // otherwise. The child views are looked up again on every call because they are kept
            // in adapter-wide fields, not per row.
            View vi = convertView;
            if (vi == null)
                vi = inflater.inflate(R.layout.course_wise_report_custom_layout, parent, false);

            lesson_name = (TextView) vi.findViewById(R.id.lesson_name);
            chapter_name = (TextView) vi.findViewById(R.id.chapter_name);
            percentage= (DonutProgress) vi.findViewById(R.id.percentage);
            studiedat= (TextView) vi.findViewById(R.id.studiedat);

            lesson_name.setText(lesson_plan_title_list.get(position).get("lessonname").toString());
            chapter_name.setText(lesson_plan_title_list.get(position).get("chaptername").toString());
            // lcomplete must be an integer string such as 75. A decimal or empty value throws
            // NumberFormatException here on the UI thread.
            percentage.setProgress(Integer.parseInt(lesson_plan_title_list.get(position).get("lcomplete")));
            studiedat.setText(lesson_plan_title_list.get(position).get("studydate").toString());

            return vi;
        }

    }

    /**
     * Loads the report off the UI thread and returns a status code held in ret. Empty means every
     * row parsed, No means the server returned an empty array, and Something wrong means the fetch
     * or parsing failed.
     */
    class load_lesson extends AsyncTask<Integer, Void, String> {

        ProgressDialog progress;
        String ret="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(lesson_report.this);
            progress.setMessage("Loading Reports...");
            progress.show();

        }

        @Override
        protected String doInBackground(Integer... params) {
            // With no connection the request is skipped and arr stays null, so the length call
            // below throws. The outer catch then reports that and returns Something wrong.
            if(ConfigApp.isInternetAvailable(lesson_report.this)) {

                jParser = new JSONParser();

                // The URL path ends with the key stored under ConfigApp.REG_ID, then the course id
                // and the chapter id, separated by slashes.
                String URL = ConfigApp.BASEURL+ "index.php/capp/get_chapter_lesson_report/"
                        + ConfigApp.getKey(lesson_report.this, ConfigApp.REG_ID)
                        +"/"+COURSEID+"/"+CHAPID;
                arr = jParser.getJSONArrayFromUrl(URL);

                Log.e("Lesson Wise ", ">> "+URL);
            }
            try {

                if (arr.length() > 0) {
                    // A JSONException from any element, for example one with no studydate key,
                    // stops the loop. Rows already added stay in activity_list, but the status
                    // becomes Something wrong, so onPostExecute shows the empty state instead of
                    // those rows.
                    try {

                        for (int i = 0; i < arr.length(); i++) {

                            jsonProductObject = arr.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("lessonid", jsonProductObject.getString("lessonid").toString().trim());
                            map.put("lcomplete", jsonProductObject.getString("lcomplete").toString().trim());
                            map.put("chaptername", jsonProductObject.getString("chaptername").toString().trim());
                            map.put("lessonname", jsonProductObject.getString("lessonname").toString().trim());
                            map.put("studydate", jsonProductObject.getString("studydate").toString().trim());

                            Log.e("lessonname",">>"+jsonProductObject.getString("lessonname").toString().trim());

                            activity_list.add(map);

                        }

                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(lesson_report.this, null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                        Log.e("Error Message", e.getMessage());
                        ret="Something wrong";
                    }
                }else {
                    ret="No";
                }
            }catch (Exception e){
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(lesson_report.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                ret="Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String e) {
            // The dialog is dismissed first so it does not stay on screen whichever branch
            // follows.
            progress.dismiss();
            if (lesson_report.this == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            // Only the empty status shows the list. Both No and Something wrong fall through to
            // the empty-state layout.
            if (e.equalsIgnoreCase("")) {
                emptyState.setVisibility(View.GONE);
                lessonadapter = new custom_adapter(lesson_report.this,activity_list);
                date_wise_listview.setAdapter(lessonadapter);
                date_wise_listview.setVisibility(View.VISIBLE);
                date_wise_listview.setVisibility(View.VISIBLE);
            } else {
                emptyState.setVisibility(View.VISIBLE);
            }

        }
    }
}
