package com.lorbevel.srijanpublisher.fa_analysis;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

/**
 * Report for one exam attempt, chosen beforehand and passed in the ANALYSIS_* keys. Tabs:
 * performance, graphical and answer analysis. Each page loads its own data; the page switched to
 * is told through fragmentBecameVisible.
 */
public class FA_report_Intent extends AppCompatActivity {

    private ViewPager pager;
    private Chapter_Analysis_PageAdapter pageadapter;
    Tracker t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_fa_report_intent);

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("FA_report_Intent");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("Cycle Test Analysis");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        pageadapter = new Chapter_Analysis_PageAdapter(getSupportFragmentManager(),
                new Fragment[]{new Performance_fa_analysis(), new Graphical_fa_analysis(), new Answer_fa_analysis()},
                new String[]{"Performance", "Graphical", "Answers"});
        pager.setAdapter(pageadapter);
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Chapter_Analysis_PageAdapter.VisibleFragment fragment = (Chapter_Analysis_PageAdapter.VisibleFragment) pageadapter
                        .instantiateItem(pager, position);
                fragment.fragmentBecameVisible();
            }
        });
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
