/*
 * Sets up app-wide services when the process starts: crash reporting, default fonts and an
 * observer of the whole app's foreground and background changes. It keeps one analytics tracker
 * per TrackerName, created on first request, plus a Volley request queue and image loader that are
 * created lazily and reached through the static instance. When the app goes to the background it
 * sets a spent-time flag and starts MyService. When the app returns to the foreground it reads the
 * spent time, stores it unless that flag is set, and stops the service.
 */
package com.lorbevel.srijanpublisher;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.lorbevel.srijanpublisher.Utils.LruBitmapCache;
import com.lorbevel.srijanpublisher.services.ConnectionReceiver;
import com.lorbevel.srijanpublisher.services.MyService;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class GoogleAnalyticsApp extends Application implements LifecycleObserver {

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private static GoogleAnalyticsApp mInstance;
    private static Application mApplication;

    private static final String PROPERTY_ID = "UA-00000000-0";
    public static int GENERAL_TRACKER = 0;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    private static Context context;
    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Builds a tracker only the first time each key is asked for: APP_TRACKER from PROPERTY_ID,
     * GLOBAL_TRACKER from the global XML config, and any other key from the ecommerce XML config.
     * Later calls return the cached tracker, and synchronized keeps two threads from both creating
     * one for the same key.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t=null;
            if(trackerId == TrackerName.APP_TRACKER){
                t = analytics.newTracker(PROPERTY_ID);
            }
            else if(trackerId == TrackerName.GLOBAL_TRACKER){
                t =  analytics.newTracker(R.xml.global_tracker);
            }
            else{
                t =  analytics.newTracker(R.xml.ecommerce_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
        // files can load before any application code uses them.
        super.attachBaseContext(base);
        //Android multidexing
        MultiDex.install(this);
    }

    public GoogleAnalyticsApp(){
        super();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // getInstance() and getApplication() return these static references, so they are null
        // until onCreate has run.
        mInstance = this;
        mApplication = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // Registering with the process lifecycle means the ON_START and ON_STOP methods below fire
        // for the app as a whole, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    public static synchronized GoogleAnalyticsApp getInstance() {
        return mInstance;
    }

    /**
     * Uses the Context constructor only when onCreate has not already set mInstance; otherwise it
     * returns the running application.
     */
    public static synchronized GoogleAnalyticsApp getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GoogleAnalyticsApp(context);
        }
        return mInstance;
    }


    public GoogleAnalyticsApp(Context context) {
        GoogleAnalyticsApp.context = context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * addToRequestQueue and getImageLoader both go through this method, so the queue exists before
     * anything is added to it.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? VolleyLog.TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(VolleyLog.TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request has been queued yet, the queue was never created and there is nothing to
        // cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }


    public ImageLoader getImageLoader() {
        // Called for its side effect: it makes sure mRequestQueue is set before the loader below
        // reads the field directly.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    public static Application getApplication() {
        return mApplication;
    }

    public static Context getContext() {
        return getApplication().getApplicationContext();
    }

    public void setConnectionListener(ConnectionReceiver.ConnectionReceiverListener listener) {
        // The listener goes into a static field, so only one listener is held at a time and each
        // call replaces the previous one.
        ConnectionReceiver.connectionReceiverListener = listener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {

        // onAppForegrounded checks this flag and skips saving the spent time while it is true.
        ConfigApp.isSpentTimeupdate = true;
        Intent service = new Intent(this, MyService.class);
        startService(service);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        Log.d("MyApp", "HH App in foreground");

       // The spent time is read on every return to the foreground, but it is written under
       // SPENTTIME only if no background spent-time update has been flagged. The service started
       // on going to the background is then stopped.
       ConfigApp.fgrdtime = ConfigApp.getSpentTime();
        if(!ConfigApp.isSpentTimeupdate) {
            ConfigApp.putkey(this, ConfigApp.SPENTTIME, ConfigApp.fgrdtime);
        }
        ConfigApp.spentreport = false;
        Intent serviceState = new Intent(this, MyService.class);
        stopService(serviceState);
    }
}
