/*
 * Shows a screen of the user's recent activity days, loaded once when it opens. onCreate installs
 * the crash handler, sends an analytics screen view and sets up the toolbar, then starts
 * load_activities. That task shows a progress dialog, fetches and parses the reply on a background
 * thread into activity_list, and then binds the list and shows or hides the empty text on the UI
 * thread. activity_list is shared between the two threads, but AsyncTask runs onPostExecute only
 * after doInBackground has returned, so the list is never read while it is still being filled.
 */
package com.lorbevel.srijanpublisher.profile;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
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
 * Lists the user's last activity days, newest first, from the same dashboard_last_activities
 * request the profile chart uses: per day the date and the numbers of lessons studied and tests
 * attended.
 */
public class last_activities extends AppCompatActivity {

    ListView activity_list_view;
    TextView empty_txt;
    /**
     * One map per row, each with the keys "date" and "counts"; these must match the from-keys
     * given to the SimpleAdapter in onPostExecute.
     */
    ArrayList<HashMap<String, String>> activity_list;
    Tracker t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before setContentView, so a crash while inflating the layout is also reported.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_last_activities);

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("last_activities");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow and hides the home icon; the navigation listener below makes the
        // arrow act as the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("Last Activities");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        activity_list_view = (ListView) findViewById(R.id.last_activities_list);
        empty_txt = (TextView) findViewById(R.id.last_activities_empty);
        // Created before the task starts, because doInBackground adds rows to it.
        activity_list = new ArrayList<HashMap<String, String>>();
        new load_activities().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // reportActivityStart here and reportActivityStop in onStop must stay paired for Google
        // Analytics to measure the screen's visible time.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * An empty or "null" reply, or one that cannot be read, leaves the list empty and shows the
     * empty text.
     */
    class load_activities extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built in onPreExecute, which runs on the UI thread; onPostExecute dismisses it
            // whatever the outcome.
            pd = new ProgressDialog(last_activities.this);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The stored REG_ID goes into the URL as a path segment, followed by "/chart/5".
            String url = ConfigApp.BASEURL + "index.php/capp/dashboard_last_activities/"
                    + ConfigApp.getKey(last_activities.this, ConfigApp.REG_ID) + "/chart/5";
            try {
                Request request = new Request.Builder().url(url).build();
                Response response = new OkHttpClient().newCall(request).execute();
                String responseData = response.body().string();
                // TextUtils.isEmpty is true for null and for "", and the literal reply "null" is
                // matched in any letter case; any of these skips parsing and adds no rows.
                if (!TextUtils.isEmpty(responseData) && !responseData.equalsIgnoreCase("null")) {
                    // The reply must be a JSON array of objects with studydate, num_of_lessons and
                    // num_of_exam, and rows keep the reply's order. For example,
                    // {"num_of_lessons":"3","num_of_exam":"1"} gives the second line "Lessons
                    // studied : 3    Tests attended : 1". A missing key throws a JSONException,
                    // which keeps the rows already added.
                    JSONArray jArray = new JSONArray(responseData);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("date", ConfigApp.convertDate(json_data.getString("studydate")));
                        map.put("counts", "Lessons studied : " + json_data.getString("num_of_lessons")
                                + "    Tests attended : " + json_data.getString("num_of_exam"));
                        activity_list.add(map);
                    }
                }
            } catch (IOException e) {
                // Errors are only printed: the task still returns, so onPostExecute runs and shows
                // whatever rows were added before the failure.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // onPostExecute does not use this value; the result is passed through activity_list.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Maps "date" to text1 and "counts" to text2 of the platform's two-line list item.
            activity_list_view.setAdapter(new SimpleAdapter(last_activities.this, activity_list,
                    android.R.layout.simple_list_item_2, new String[]{"date", "counts"},
                    new int[]{android.R.id.text1, android.R.id.text2}));
            // The empty text is shown only when no row was added, whether because of an empty
            // reply or a failure.
            empty_txt.setVisibility(activity_list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
