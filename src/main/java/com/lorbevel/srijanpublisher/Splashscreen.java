/*
 * Plays an intro sound, sends a screen-view hit, and after a one-shot 4000 ms timer picks the next
 * screen from two stored flags. WHICH_USER and STATUS both "true" lead to LaunchingActivity,
 * WHICH_USER alone "true" leads to NewRegisterActivity, and anything else leads to IntroActivity.
 * onStop cancels the pending task, onPause sets a flag, and onResume then makes the same choice at
 * once when the activity comes back. onDestroy stops the timer thread and releases the player, and
 * back presses are ignored so the user cannot leave before routing.
 */
package com.lorbevel.srijanpublisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Splashscreen extends Activity {

    /**
     * Kept as fields so onStop and onDestroy can cancel the pending routing task and its timer
     * thread.
     */
    Timer timer;
    TimerTask timetask;

    private Activity activity;
    private MediaPlayer splashSound;
    Tracker t;
    /**
     * Stays false until the first onPause, which lets onResume tell a return to the screen from
     * the initial start.
     */
    boolean pause=false;
    private String TAG="Splashscreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the process-wide default handler, so uncaught exceptions on any thread without its
        // own handler, including the Timer thread, reach ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.splash_layout);
        activity = this;

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // The cast requires the application object to be a GoogleAnalyticsApp; otherwise it throws
        // ClassCastException here.
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("SplashScreen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        splashSound = MediaPlayer.create(this, R.raw.intro);
        splashSound.start();
        timer = new Timer();
        // After the intro, route to the launcher, registration or intro screen
        timetask = new TimerTask() {
            @Override
            public void run() {
                Log.e("FLOW Tester", "HOMEPAGE");

                // This runs on the Timer's background thread. Matching is case-insensitive, so
                // "TRUE" also counts, while any other value, including an empty one, falls through
                // to IntroActivity.
                if (ConfigApp.getKey(getApplicationContext(), ConfigApp.WHICH_USER).equalsIgnoreCase("true")) {

                    if (ConfigApp.getKey(getApplicationContext(), ConfigApp.STATUS).equalsIgnoreCase( "true")) {
                        startActivity(new Intent(Splashscreen.this, LaunchingActivity.class));
                        finish();
                    }
                    else
                    {
                        startActivity(new Intent(Splashscreen.this, NewRegisterActivity.class));
                        finish();
                    }


                } else {
                    startActivity(new Intent(Splashscreen.this, IntroActivity.class));
                    finish();
                }

            }
        };
        // Runs once after 4000 ms; nothing repeats it.
        timer.schedule(timetask, 4000);

        System.out.println("Get Splash Screen 111 : "+ ConfigApp.getKey(Splashscreen.this,ConfigApp.STATUS));
        System.out.println("Get Splash Screen 122 : "+ ConfigApp.getKey(getApplicationContext(),"FCMRegID"));

    }

    /**
     * Fades main_layout with R.anim.alpha and moves the logo with R.anim.translate. clearAnimation
     * first drops any running animation so each one restarts from its beginning.
     */
    private void StartAnimations() {

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        RelativeLayout l = (RelativeLayout) findViewById(R.id.main_layout);
        l.clearAnimation();
        l.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        ImageView iv = (ImageView) findViewById(R.id.logo);

        iv.clearAnimation();
        iv.startAnimation(anim);

    }

    /**
     * Same sound and 4000 ms delay as onCreate, but it always goes to LaunchingActivity without
     * reading WHICH_USER or STATUS.
     */
    private void callAction() {

        splashSound = MediaPlayer.create(this, R.raw.intro);
        splashSound.start();

        timer = new Timer();
        timetask = new TimerTask() {
            @Override
            public void run() {
                Log.e("FLOW Tester", "HOMEPAGE");
                startActivity(new Intent(Splashscreen.this, LaunchingActivity.class));
                finish();
            }
        };
        timer.schedule(timetask, 4000);

    }





    /**
     * The empty body swallows the back press, so the splash screen cannot be dismissed before it
     * routes.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before onCreate inflates the layout, lets Calligraphy
        // apply its fonts to the inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));


    }

    @Override
    protected void onStop() {
        // Cancelling keeps the timer from opening the next screen while this one is hidden;
        // routing on return is left to onResume.
        if (timetask!=null)
            timetask.cancel();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timetask!=null)
            timetask.cancel();
        // Timer.cancel ends the timer's thread. The player is released to free its native
        // resources and set to null so a second release cannot happen.
        if (timer!=null)
            timer.cancel();
        if (splashSound!=null) {
            splashSound.release();
            splashSound = null;
        }

    }


    @Override
    protected void onPause() {
        pause = true;
        Log.i("","Pause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (pause) {
            // The first onResume after onCreate sees pause false and skips this. WHICH_USER
            // and STATUS choose the screen as in the timed route.
            if (ConfigApp.getKey(getApplicationContext(), ConfigApp.WHICH_USER).equalsIgnoreCase("true")) {
                if (ConfigApp.getKey(getApplicationContext(), ConfigApp.STATUS).equalsIgnoreCase("true"))
                    startActivity(new Intent(this, LaunchingActivity.class));
                else
                    startActivity(new Intent(this, NewRegisterActivity.class));
                finish();
            } else {
                startActivity(new Intent(Splashscreen.this, IntroActivity.class));
                finish();
            }
       }
        Log.i("","Resume");
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so the analytics library can track when this
        // activity is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
}
