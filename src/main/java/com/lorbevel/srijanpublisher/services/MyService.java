/*
 * Runs a Timer whose task fires at once and then every ten minutes, hopping to the main thread
 * through a Handler to count ticks. On the second tick, about ten minutes after creation, it calls
 * stoptimertask. That method clears ConfigApp.spentreport, broadcasts to MyReceiver with callpath
 * "MyService" and cancels the timer. MyReceiver then reports the spent time and stops this
 * service.
 */
package com.lorbevel.srijanpublisher.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service {
    private String TAG = "MyService";
    /**
     * Created when the service is built on the main thread, so the posted tick code runs there
     * rather than on the Timer's thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    /**
     * Ticks seen so far, read and written only inside the Runnable posted to mHandler.
     */
    private int counter = 0;
    /*** Notification for every 10 minutes. */
    public static final int notify = 10 * 60 * 1000;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // If mTimer is not null, cancel the current timer.
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // recreate new
            mTimer = new Timer();
        }
        // A zero delay makes the first tick run immediately; after that, ticks come every 600,000
        // ms.
        mTimer.scheduleAtFixedRate(new TimeDisplay(), 0, notify);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If there's a timer, cancel it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Resets spentreport before broadcasting so that MyReceiver's guard lets the report through.
     */
    public void stoptimertask() {

        ConfigApp.spentreport = false;
        final Intent deactivatebroadcast = new Intent(this, MyReceiver.class);
        deactivatebroadcast.putExtra("callpath", "MyService");
        sendBroadcast(deactivatebroadcast);

        Log.i("in timer - stop : ", "inside stop timer");

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * TimeTask to run the timer operation.
     */
    class TimeDisplay extends TimerTask {
        @Override
        public void run() {
            // The counting and the stop are posted to mHandler so they run on the main thread
            // rather than on the Timer's own thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Log something here showing the timer is working, and is looping.
                    Log.i("in timer", "in timer ++++  " + counter);
                    counter++;
                    // The first tick leaves counter at 1 and does nothing; the second makes it 2
                    // and stops the timer.
                    if (1 < counter) {
                        stoptimertask();
                    }
                }
            });
        }
    }
}
