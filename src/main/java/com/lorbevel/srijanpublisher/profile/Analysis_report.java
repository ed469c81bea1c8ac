package com.lorbevel.srijanpublisher.profile;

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
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_analysis;
import com.lorbevel.srijanpublisher.mock_analysis.Mock_analysis;
import com.lorbevel.srijanpublisher.sa_analysis.SA_analysis;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

/**
 * Test analysis screen with three tabs: chapter tests (0), mock tests (1) and term tests (2).
 * Each page's refresh() loads only while pager shows that page's index, so pager is assigned
 * before the adapter builds any page.
 */
public class Analysis_report extends AppCompatActivity {

    public static ViewPager pager;
    private Chapter_Analysis_PageAdapter pageadapter;
    Tracker t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_analysis_report);

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Analysis_report");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("Test Analysis");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // Mock_analysis and FA_analysis both load only on page 1. The mock page is used there:
        // the exam list offers chapter and mock tests only (Exam_Category), and mock results open
        // the same report screen as chapter results.
        pageadapter = new Chapter_Analysis_PageAdapter(getSupportFragmentManager(),
                new Fragment[]{new Chapter_analysis(), new Mock_analysis(), new SA_analysis()},
                new String[]{"Chapter Test", "Mock Test", "Term Test"});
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
