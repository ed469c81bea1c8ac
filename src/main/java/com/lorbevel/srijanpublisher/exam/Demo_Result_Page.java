/*
 * Displays the score and time spent for a demo test, using string values passed in the launching
 * intent's extras. onCreate reads course_name, title, cans, question_list_size, timing and
 * time_remain and writes the results into the result layout. The answer-report button in that
 * layout is hidden here. The activity also wraps its context for Calligraphy fonts and reports
 * start and stop to Google Analytics.
 */
package com.lorbevel.srijanpublisher.exam;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Demo_Result_Page extends AppCompatActivity {

	TextView result_text, time_taken, your_score;
	Button result;
    Tracker t;
	ProgressBar pbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Demo_Result_Page.this));
        this.setContentView(R.layout.exam_result_layout);
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Demo_Test_ResultPage");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        Toolbar toolbar=(Toolbar)findViewById(R.id.include1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


		getSupportActionBar().setTitle("Test Result");
		result_text = (TextView) findViewById(R.id.title);
		pbar = (ProgressBar) findViewById(R.id.progressBar1);
		your_score = (TextView) findViewById(R.id.your_score);
		time_taken = (TextView) findViewById(R.id.time_taken);
		result = (Button) findViewById(R.id.result);
        // exam_result_layout is also used by Exam_Result_Page, where this button opens the answer
        // report. Here it stays hidden.
        result.setVisibility(View.GONE);

		result_text.setText(getIntent().getExtras().getString("course_name")
				+ " - " + getIntent().getExtras().getString("title"));
		your_score.setText(getIntent().getExtras().getString("cans") + "/"
				+ getIntent().getExtras().getString("question_list_size"));
		// time_remain must be mm:ss with two-digit minutes. Characters 0 and 1 are the minutes and
		// everything from index 3 on is the seconds. A shorter string throws
		// StringIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
		String timeremain=getIntent().getExtras().getString("time_remain");
		long remainMinutes = Integer.parseInt(timeremain.substring(0, 2));
		// For timing 600 and time_remain 03:25, the remaining time is 3*60+25 = 205 seconds, so
		// 395 seconds were used. Integer division and remainder by 60 then give the text 6 min 35
		// sec.
		long remainSeconds = Integer.parseInt(timeremain.substring(3));

		// time taken = total timing (seconds) minus the remaining "mm:ss"
		time_taken.setText(((Integer.parseInt(getIntent().getExtras().getString("timing").toString().trim()))-(TimeUnit.SECONDS.convert(remainMinutes, TimeUnit.MINUTES)+TimeUnit.SECONDS.convert(remainSeconds, TimeUnit.SECONDS)))
				/ 60
				+ " min "
				+((Integer.parseInt(getIntent().getExtras().getString("timing").toString().trim()))-(TimeUnit.SECONDS.convert(remainMinutes, TimeUnit.MINUTES)+TimeUnit.SECONDS.convert(remainSeconds, TimeUnit.SECONDS)))
				  % 60
				+ " sec");
		result.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	} 
    /**
     * Back and the toolbar arrow both just finish this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its configured fonts to views inflated
		// by this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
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
}
