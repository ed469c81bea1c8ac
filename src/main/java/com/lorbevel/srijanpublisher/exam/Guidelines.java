/*
 * Shows the instruction screen that comes before an online exam. It puts the title and time limit
 * from the launching intent's extras on screen and reports a screen view to the analytics tracker.
 * When Start is tapped it copies those extras into a new intent for OnlineExam, starts it and
 * closes itself. If there is no network it shows a toast and stays on this screen. Every value it
 * reads or forwards comes from the incoming extras, which are read again at each use rather than
 * cached.
 */
package com.lorbevel.srijanpublisher.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Guidelines extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous click listener below can pass it as a Context without a
     * qualified this.
     */
    private Activity activity;
    Button start;
    TextView timing;

    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so from here on an uncaught exception on any
        // thread goes to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Guidelines.this));
        setContentView(R.layout.guidelines_layout);
        activity = this;

        // Sets the analytics library's own logger to its most detailed level. The tracker then
        // sends one screen-view hit under the name Guidelines each time onCreate runs.
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("Guidelines");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.include1);
        setSupportActionBar(toolbar);
        // The toolbar shows the up arrow but hides the home icon; the listener below makes that
        // arrow act like the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Concatenating with an empty string turns the extra into text, so an absent title appears
        // as the word null.
        getSupportActionBar().setTitle("" + getIntent().getExtras().getString("title"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        start = (Button) findViewById(R.id.start);
        timing = (TextView) findViewById(R.id.textView5);
        // Only show_time is displayed here; the separate timing extra is passed through to
        // OnlineExam untouched.
        timing.setText("You have " + getIntent().getExtras().getString("show_time") + " minutes to complete the test. After this time, the test will be automatically submitted.");
        System.out.println("Get guildline data : " + getIntent().getExtras().getString("exam_chapter_id"));
        System.out.println("Get guildline data 1 : " + getIntent().getExtras().getString("mock_id"));

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked at tap time, not at creation, so the user can reconnect
                // and press Start again.
                if (ConfigApp.isInternetAvailable(activity)) {
                    Intent i = new Intent(Guidelines.this, OnlineExam.class);

                    i.putExtra("exam_chapter_id", getIntent().getExtras().getString("exam_chapter_id"));
                    // count is forwarded only when exam_type is "0" or "3", compared without
                    // regard to case; any other type starts the exam with no count extra.
                    if (getIntent().getExtras().getString("exam_type").equalsIgnoreCase("0")) {
                        i.putExtra("count", getIntent().getExtras().getString("count"));
                    } else if (getIntent().getExtras().getString("exam_type").equalsIgnoreCase("3")) {
                        i.putExtra("count", getIntent().getExtras().getString("count"));
                    }
                    i.putExtra("title", "" + getIntent().getExtras().getString("title"));
                    i.putExtra("timing", getIntent().getExtras().getString("timing"));
                    i.putExtra("course_name", getIntent().getExtras().getString("course_name"));
                    i.putExtra("course_id", getIntent().getExtras().getString("course_id"));
                    i.putExtra("exam_type", "" + getIntent().getExtras().getString("exam_type"));

                    // Both a null and an empty mock_id become "", so OnlineExam always receives a
                    // non-null mock_id string.
                    if (!TextUtils.isEmpty(getIntent().getExtras().getString("mock_id"))) {
                        i.putExtra("mock_id", "" + getIntent().getExtras().getString("mock_id"));
                        System.out.println("Get guildline data 2.0 : " + getIntent().getExtras().getString("mock_id"));
                    } else {
                        i.putExtra("mock_id", "");
                        System.out.println("Get guildline data 2.1 : " + getIntent().getExtras().getString("mock_id"));
                    }
                    startActivity(i);
                    // Finishing removes this screen from the back stack, so leaving the exam does
                    // not come back to the guidelines.
                    finish();
                } else {
                    Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // reportActivityStart here and reportActivityStop in onStop form the pair the analytics
        // library uses to track this activity's visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
