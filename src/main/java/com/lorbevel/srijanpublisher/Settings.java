/*
 * Builds the settings screen. The activity installs a crash handler, reports the screen to Google
 * Analytics, sets up a toolbar whose back arrow acts like the back key, and puts the inner
 * preference fragment into the content frame. The fragment inflates the preference XML, finds each
 * preference by key, and attaches listeners. These open forms, dial a number, post a local test
 * notification, or upload offline lesson reports on a background thread. Flags read through
 * ConfigApp decide which entries are enabled and how the switch starts, and the switch writes its
 * flag back when it changes.
 */
package com.lorbevel.srijanpublisher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.Form;
import com.lorbevel.srijanpublisher.utility.NotificationUtils;
import com.lorbevel.srijanpublisher.utility.Offline_Report;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Settings extends AppCompatActivity {

    /**
     * Analytics tracker set in onCreate. The fragment's sync thread also uses it to report
     * failures, so it must be assigned before any sync can run.
     */
    Tracker t;
    FrameLayout content;
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Installed first so that a crash during the rest of setup reaches ExceptionHandler. It
        // replaces the process-wide default handler for every thread, not only this screen's.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.setting_activity_layout);

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        // The cast requires the manifest to declare GoogleAnalyticsApp as the application class.
        // Any other application class makes this line throw ClassCastException.
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        // The screen name must be set before the send below so that the screen-view hit carries
        // it.
        t.setScreenName("SettingsActivity");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.include1);
        // setSupportActionBar must run before getSupportActionBar, which returns null until a
        // toolbar has been installed as the action bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Settings");
        // Routing the arrow through onBackPressed makes it behave like the system back key, which
        // finishes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // replace removes any fragment already in content_frame before adding a fresh
        // SettingsFrag, so the frame holds a single preference list.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SettingsFrag())
                .commit();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so that Analytics sees when this screen becomes
        // visible and when it is hidden.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }


    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }



    /**
     * A non-static inner class so that listeners can reach the outer activity's tracker and
     * Settings.this. The annotation silences lint's check that fragments be static with a public
     * no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public class SettingsFrag extends PreferenceFragment {
        /**
         * Each field is looked up by key in onCreate. A key missing from settings_layout leaves
         * its field null, and the listener setup below then throws.
         */
        Preference report,feedback,about,speak,panic,sync,push;
        SwitchPreference genieStatus;
        Preference panicbutton;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before every findPreference call, which only finds preferences already
            // added to this screen.
            addPreferencesFromResource(R.xml.settings_layout);
            report = findPreference("report");
            feedback = findPreference("feedback");
            about = findPreference("about");
            speak = findPreference("speak");
            panic = findPreference("panic");
            sync = findPreference("sync");
            panicbutton=findPreference("panicbutton");
            genieStatus = (SwitchPreference)findPreference("genie");
            push = findPreference("push");

            // Posts a local sample notification through NotificationUtils. Tapping it opens
            // LaunchingActivity in a new, cleared task, and the message travels as an extra.
            push.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    NotificationUtils utils = new NotificationUtils(getActivity());
                    Intent intent = new Intent(getApplicationContext(),LaunchingActivity.class);
                    intent.putExtra("message","Hello from Jordan!");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    utils.showNotificationMessage("Hello from Jordan!","Triggered from APP","2017-01-06 19:30:13",intent,"http://i.imgur.com/s2MSoP1.jpg");

                    return true;
                }
            });

            // Report and feedback stay enabled only when STATUS reads "true", in any letter case.
            // Any other stored value disables both entries.
            if(!ConfigApp.getKey(getApplicationContext(),ConfigApp.STATUS).equalsIgnoreCase("true")) {
                report.setEnabled(false);
                feedback.setEnabled(false);
            }
            // The switch is checked only when MYGENIE reads "true", ignoring case. Any other
            // value, including "false", unchecks it.
            if(!ConfigApp.getKey(getApplicationContext(),ConfigApp.MYGENIE).equalsIgnoreCase("true")) {
                genieStatus.setChecked(false);

            }
            else{
                genieStatus.setChecked(true);
            }



            report.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // getSettingsActivity supplies the outer activity as the Context, because this
                    // inside the listener is the listener itself.
                    startActivity(new Intent(getSettingsActivity(), Form.class));
                    return true;
                }
            });

            sync.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // When the device is online but STATUS is not "true", the click does nothing.
                    // Only the offline case shows a toast.
                    if(ConfigApp.isInternetAvailable(getActivity())) {
                        if (ConfigApp.getKey(getActivity(), ConfigApp.STATUS).equalsIgnoreCase("true")) {
                            // The uploads run on a new thread because Android refuses network I/O
                            // on the main thread with NetworkOnMainThreadException.
                            Thread syncThread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        String status = Environment
                                                .getExternalStorageState();
                                        // Nothing is sent, and no toast appears, unless external
                                        // storage reports MEDIA_MOUNTED.
                                        if (status
                                                .equals(Environment.MEDIA_MOUNTED)) {
                                            // Each row of the offline store is a map from which
                                            // lesson_id and report_value are read to build one
                                            // request.
                                            Offline_Report report = new Offline_Report(
                                                    getActivity());
                                            ArrayList<HashMap<String, String>> fetched = report
                                                    .getArrayList();

                                            for (int i = 0; i < fetched.size(); i++) {

                                                Log.e("SYNC >>",ConfigApp.BASEURL + "index.php/capp/lesson_report_entry/"
                                                        + ConfigApp.getKey(getActivity(),
                                                        ConfigApp.REG_ID)
                                                        + "/"
                                                        + fetched.get(i).get(
                                                        "lesson_id") + "/"
                                                        + fetched.get(i).get(
                                                        "report_value"));
                                                // The URL path is BASEURL, then
                                                // "index.php/capp/lesson_report_entry/", then
                                                // REG_ID, lesson_id and report_value, each separated
                                                // by "/". For example, REG_ID "42", lesson_id "7"
                                                // and report_value "3" give
                                                // ".../lesson_report_entry/42/7/3".
                                                URL url = new URL(
                                                        ConfigApp.BASEURL + "index.php/capp/lesson_report_entry/"
                                                                + ConfigApp.getKey(getActivity(),
                                                                ConfigApp.REG_ID)
                                                                + "/"
                                                                + fetched.get(i).get(
                                                                "lesson_id") + "/"
                                                                + fetched.get(i).get(
                                                                "report_value"));

                                                // Opening the stream sends the GET request. The
                                                // response body is never read, and closing the
                                                // stream releases the connection. A failed request
                                                // throws out of the loop into the catch below.
                                                url.openStream().close();

                                            }
                                            // Reached only when every request succeeded. If one
                                            // request throws, no rows are deleted, so rows sent
                                            // before the failure are sent again on the next sync.
                                            report.deleteAll();
                                            // Toasts must be shown from the UI thread
                                            Settings.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(Settings.this, "Reports Synced", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // Failures are reported to Analytics as non-fatal
                                        // exceptions, and the user sees no toast in that case.
                                        t.send(new HitBuilders.ExceptionBuilder()
                                                .setDescription(
                                                        new StandardExceptionParser(getActivity(), null) // Context and optional collection of package names to be used in reporting the exception.
                                                                .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                                                .setFatal(false) // False indicates a non-fatal exception.
                                                .build());
                                    }
                                }
                            };
                            syncThread.start();
                        }
                    }
                    else{
                        // This runs on the main thread inside the click listener, so the toast can
                        // be shown directly.
                        Toast.makeText(Settings.this, "Network not Found", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });

            feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getSettingsActivity(), Form.class));
                    return true;
                }
            });

            about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getSettingsActivity(), AboutUs.class));
                    return true;
                }
            });
            panicbutton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning false leaves the click to the preference's default handling. This
                    // listener adds no action of its own.
                    return false;
                }
            });
            speak.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // ACTION_CALL places the call directly instead of opening the dialer, so the
                    // app needs the CALL_PHONE permission when this runs.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:5550100123"));
                    startActivity(callIntent);
                    return true;
                }
            });

            // The null check covers a layout without a "genie" key. If the key does exist, the
            // cast above still requires it to be a SwitchPreference.
            if (genieStatus != null){
                genieStatus.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // newValue is the switch's new Boolean state. It is stored as the string
                        // "true" or "false", which matches how onCreate reads the flag.
                        if((Boolean)newValue == true){
                            ConfigApp.putkey(Settings.this,ConfigApp.MYGENIE, "true");
                        }
                        else{
                            ConfigApp.putkey(Settings.this,ConfigApp.MYGENIE, "false");
                        }



                        // Returning true accepts the change, so the switch shows its new checked
                        // state.
                        return true;

                    }
                });
            }
            panic.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    return false;
                }
            });



        }

        /**
         * Builds a plain-text send intent with a fixed recipient, a fixed subject and an empty
         * body, then directs it to a preferred mail app by name if one is installed.
         */
        public void sendMail(){
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.setData(Uri.parse("mailto:"));

            emailIntent.setType("text/plain");

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"reports@mail.example"});

            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Report from user");

            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");



            ResolveInfo best = null;

            final PackageManager pm = getPackageManager();

            // Lists every installed activity that can handle the send intent. The loop then scans
            // these matches by package and activity name.
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent,0);

            // Prefer the Gmail app when it is installed
            for (final ResolveInfo info : matches)

                if (info.activityInfo.packageName.endsWith(".gm") ||

                        info.activityInfo.name.toLowerCase().contains("gmail")) best = info;

            // When several activities match, the last one in the list wins. When none match, the
            // intent stays implicit and the system picks a handler.
            if (best != null)

                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

            startActivity(emailIntent);
        }

        /**
         * Lets anonymous listeners reach the outer activity, since inside them this refers to the
         * listener.
         */
        final Settings getSettingsActivity() {
            return Settings.this;
        }
    }


}
