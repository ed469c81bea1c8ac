package com.lorbevel.srijanpublisher.utility;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

/**
 * A screen of tabbed pages under its own toolbar: the host of a pager adapter (the report, analysis,
 * profile, live dashboard and feedback screens). The page switched to is handed to pageShown.
 */
public abstract class TabbedActivity extends AppCompatActivity {

    protected ViewPager pager;
    protected PagerAdapter pageadapter;
    Tracker t;

    /**
     * Shows the toolbar with its title and reports the screen; the pager is set, still without
     * pages, when this returns.
     */
    protected void showScreen(String title) {
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_tabbed);

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pager = (ViewPager) findViewById(R.id.pager);
    }

    /** Shows the adapter's pages under the tabs. */
    protected void showPages(PagerAdapter adapter) {
        pageadapter = adapter;
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // instantiateItem returns the page the adapter already holds for that position.
                pageShown(pageadapter.instantiateItem(pager, position));
            }
        });
    }

    /**
     * The page now on screen is told so; hosts of another adapter than Chapter_Analysis_PageAdapter
     * tell it through their adapter's VisibleFragment.
     */
    protected void pageShown(Object page) {
        if (page instanceof Chapter_Analysis_PageAdapter.VisibleFragment) {
            ((Chapter_Analysis_PageAdapter.VisibleFragment) page).fragmentBecameVisible();
        }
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
