/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics, not served here): only the
 * members the app calls. Nothing is sent anywhere; each Tracker keeps the hits it is given.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "GAv4";

    private static GoogleAnalytics instance;

    private final StandInLogger logger = new StandInLogger();

    private GoogleAnalytics() {
    }

    /** One instance per process, whatever context asks for it. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Trackers built from an XML configuration resource (R.xml.*); the file itself is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this);
    }

    public void reportActivityStart(Activity activity) {
        log("activity start: " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        log("activity stop: " + activity.getClass().getSimpleName());
    }

    void log(String message) {
        if (logger.verbose) {
            Log.v(TAG, message);
        }
    }

    private static class StandInLogger implements Logger {
        volatile boolean verbose;

        @Override
        public void setLogLevel(int level) {
            verbose = level == LogLevel.VERBOSE;
        }
    }
}
