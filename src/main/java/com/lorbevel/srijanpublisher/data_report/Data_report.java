package com.lorbevel.srijanpublisher.data_report;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.utility.TabbedActivity;

/**
 * Study report screen: course-wise, chapter-wise, date-wise and date-wise test tabs. Pages that
 * are Chapter_Analysis_PageAdapter.VisibleFragment reload when they are switched to;
 * Course_wise_report is not one.
 */
public class Data_report extends TabbedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen("Study Report");
        showPages(new Chapter_Analysis_PageAdapter(getSupportFragmentManager(),
                new Fragment[]{new Course_wise_report(), new Chapter_wise_report(), new Date_wise_report(), new Date_wise_analsis()},
                new String[]{"Course wise", "Chapter wise", "Date wise", "Test wise"}));
    }
}
