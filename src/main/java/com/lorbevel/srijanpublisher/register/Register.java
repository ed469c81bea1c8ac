/*
 * Shows the registration choices and sends each one to its own screen: free registration, access
 * code, online sign-up, and an entry opening RegisterFailurePayActivity. That last entry's
 * container is shown only when the stored payment key pTxnStatus equals TXN_SUCCESS. Each choice
 * first checks ConfigApp.isInternetAvailable and shows a "Network not found" toast instead of
 * opening a screen when it returns false. The toolbar's up arrow and the back key both end in
 * onBackPressed.
 */
package com.lorbevel.srijanpublisher.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class Register extends AppCompatActivity {

    LinearLayout free,access_btn,online_btn,auto_register_lv,auto_regview_lv;
    private ImageView auto_register_img;
    private Activity activity;
    Tracker t;

    static {
        // Runs once when the class loads, before any onCreate, and turns on the support library's
        // loading of vector drawables from resources for the whole app.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.register_redesign_layout);

        // Kept as the context for the click listeners and the payment-key lookups below.
        activity=this;

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // Get tracker.
        t = ((GoogleAnalyticsApp) this.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("RegisterActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        free = (LinearLayout) findViewById(R.id.free);
        access_btn = (LinearLayout) findViewById(R.id.access_btn);
        online_btn = (LinearLayout) findViewById(R.id.online_btn);
        auto_register_lv = (LinearLayout) findViewById(R.id.auto_register_lv);
        auto_regview_lv = (LinearLayout) findViewById(R.id.auto_regview_lv);
        auto_register_img = (ImageView) findViewById(R.id.auto_register_img);

        // Only on API 24 and above is the image set from code; on lower versions the layout's own
        // image stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            auto_register_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_online_payment));
        }


        // A missing or empty value, or any value other than TXN_SUCCESS (ignoring case), hides the
        // container.
        if(!TextUtils.isEmpty(ConfigApp.getpaymtKey(activity,"pTxnStatus")) && ConfigApp.getpaymtKey(activity,"pTxnStatus").equalsIgnoreCase("TXN_SUCCESS")){

            auto_regview_lv.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                auto_register_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_online_payment));
            }


        }
        else {
            auto_regview_lv.setVisibility(View.GONE);
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the up arrow and the title show; the home icon is hidden.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Srijan Registration");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });


        BitmapFactory.decodeResource(getResources(),R.drawable.logo);


        free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FreeRegistration is opened with CALL_TYPE set to NORMAL, and only when a network
                // is available.
                if (ConfigApp.isInternetAvailable(activity)) {
                    Intent i=new Intent(activity,FreeRegistration.class);
                    i.putExtra("CALL_TYPE","NORMAL");
                    startActivity(i);
                }
                else
                    Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
            }
        });

        access_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConfigApp.isInternetAvailable(activity))
                    startActivity(new Intent(activity, Access_code_two.class));
                else
                    Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
            }
        });


        online_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigApp.isInternetAvailable(activity))
                    startActivity(new Intent(Register.this, SignUp.class));
                else
                    Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
            }
        });

        auto_register_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigApp.isInternetAvailable(activity))
                    startActivity(new Intent(activity, RegisterFailurePayActivity.class));
                else
                    Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // activity is this same instance, so this repeats the finish that super may already have
        // started.
        activity.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees this screen's start and
        // stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
