/*
 * Hosts the child study report screen: a ViewPager filled by Child_manager_report_PageAdapter,
 * with a SlidingTabLayout as its tab strip. onCreateView inflates the layout, names the screen for
 * analytics and sets the activity's section title. It then links the pager, adapter and tabs
 * before styling the strip. onStart and onStop report activity start and stop to Google Analytics.
 */
package com.lorbevel.srijanpublisher.child_manager;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.SlidingTabLayout;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class ChildManagerFragment extends Fragment {

    private View view;
    private ViewPager pager =null;
    private Child_manager_report_PageAdapter pageadapter;
    private SlidingTabLayout slidingtabs;
    private Tracker t;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default uncaught-exception handler for every thread in the process.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.childmanager_adapter,container, false);
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("ChildStudyReports");
        pager = (ViewPager) view.findViewById(R.id.pager);
        //Sliding tabs
        slidingtabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        ((LaunchingActivity) getActivity()).onSectionAttached("Child Study Reports");
        // Pages are added to this fragment's child FragmentManager, not to the one that
        // holds this fragment.
        pageadapter = new Child_manager_report_PageAdapter(getChildFragmentManager());
        pager.setAdapter(pageadapter);
        slidingtabs.setViewPager(pager);
        slidingtabs.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
        slidingtabs.setIndicatorHeight(8);
        slidingtabs.setBackgroundResource(R.color.tab_bg_color);
        slidingtabs.setTextColor(Color.WHITE);
        // Divider color 0 is fully transparent in ARGB, so no dividers show between tabs.
        slidingtabs.setDividerColor(0);

        // Opens on the first tab.
        pager.setCurrentItem(0);
        slidingtabs.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);

        return view;

    }
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
