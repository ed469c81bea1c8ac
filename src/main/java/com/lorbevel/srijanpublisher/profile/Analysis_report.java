package com.lorbevel.srijanpublisher.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_analysis;
import com.lorbevel.srijanpublisher.mock_analysis.Mock_analysis;
import com.lorbevel.srijanpublisher.sa_analysis.SA_analysis;
import com.lorbevel.srijanpublisher.utility.TabbedActivity;

/**
 * Test analysis screen with three tabs: chapter tests (0), mock tests (1) and term tests (2).
 * Each page's refresh() loads only while pager shows that page's index, so pager is assigned
 * before the adapter builds any page.
 */
public class Analysis_report extends TabbedActivity {

    public static ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen("Test Analysis");
        pager = super.pager;
        // Mock_analysis and FA_analysis both load only on page 1. The mock page is used there:
        // the exam list offers chapter and mock tests only (Exam_Category), and mock results open
        // the same report screen as chapter results.
        showPages(new Chapter_Analysis_PageAdapter(getSupportFragmentManager(),
                new Fragment[]{new Chapter_analysis(), new Mock_analysis(), new SA_analysis()},
                new String[]{"Chapter Test", "Mock Test", "Term Test"}));
    }
}
