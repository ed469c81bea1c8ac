/*
 * Shows a finished test's course, chapter, score and time taken, using string extras from the
 * launching intent. Pressing the result button opens Exam_Answer_Report for the same result.
 * onCreate computes the time taken from the timing and time_remain extras the same way the demo
 * result screen does. It builds the score text once so the button's listener can forward it.
 * Calligraphy context wrapping and Google Analytics start and stop reporting run around the normal
 * lifecycle.
 */
package com.lorbevel.srijanpublisher.exam;

import android.content.Context;
import android.content.Intent;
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

public class Exam_Result_Page extends AppCompatActivity {
	
	TextView course, chap, time_taken, your_score;
	Button result;
	ProgressBar pbar;
    Tracker t;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Exam_Result_Page.this));
        this.setContentView(R.layout.exam_result_layout);
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Test_Result_Page");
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
        course = (TextView) findViewById(R.id.course_name);
		chap = (TextView) findViewById(R.id.chap_name);
		pbar = (ProgressBar) findViewById(R.id.progressBar1);
		your_score = (TextView) findViewById(R.id.your_score);
		time_taken = (TextView) findViewById(R.id.time_taken);
		result = (Button) findViewById(R.id.result);
        String m = getIntent().getExtras().getString("course_name");
        // n and ss are final so the anonymous click listener can capture them. ss is the
        // correct-answer count over the question count, such as 7/10.
        final String n = getIntent().getExtras().getString("title");
        final String ss = getIntent().getExtras().getString("cans") + "/"
                + getIntent().getExtras().getString("question_list_size");
        course.setText(m);
        chap.setText(n);
        your_score.setText(ss);
		// time_remain must be mm:ss, with minutes in the first two characters and seconds from
		// index 3 on. For example, 12:05 gives 725 seconds remaining, so a timing of 900 yields
		// 175 seconds taken, shown as 2 min 55 sec.
		String timeremain=getIntent().getExtras().getString("time_remain");
		long remainMinutes = Integer.parseInt(timeremain.substring(0, 2));
		long remainSeconds = Integer.parseInt(timeremain.substring(3));
		// time taken = total timing (seconds) minus the remaining "mm:ss"
		time_taken.setText(((Integer.parseInt(getIntent().getExtras().getString("timing").toString().trim()))-(TimeUnit.SECONDS.convert(remainMinutes, TimeUnit.MINUTES)+TimeUnit.SECONDS.convert(remainSeconds, TimeUnit.SECONDS)))
				/ 60
				+ " min "
				+((Integer.parseInt(getIntent().getExtras().getString("timing").toString().trim()))-(TimeUnit.SECONDS.convert(remainMinutes, TimeUnit.MINUTES)+TimeUnit.SECONDS.convert(remainSeconds, TimeUnit.SECONDS)))
				  % 60
				+ " sec");
         // Calling toString on the exam_result_id extra makes onCreate throw when that extra is
         // absent, since getString returns null for a missing key.
         System.out.println("Get Exam result page 1 : "+getIntent().getExtras().getString("exam_result_id").toString());
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener rereads course_id, exam_result_id and exam_type from this
                // activity's intent at click time. It passes the chapter title as NAME and the
                // score text as SCORE.
                Intent intent = new Intent(Exam_Result_Page.this, Exam_Answer_Report.class);
                intent.putExtra("course_id",""+getIntent().getExtras().getString("course_id").toString());
                intent.putExtra("exam_result_id",""+getIntent().getExtras().getString("exam_result_id").toString());
                intent.putExtra("NAME", n);
                intent.putExtra("SCORE", ss);
                intent.putExtra("exam_type", getIntent().getExtras().getString("exam_type"));
                startActivity(intent);
            }
        });


	} 
    @Override
    public void onBackPressed() {
        // Back and the toolbar arrow both end this screen with no further steps.
        finish();
    }
	@Override
	protected void attachBaseContext(Context newBase) {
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
