package com.lorbevel.srijanpublisher.sa_analysis;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.utility.TabbedActivity;

/**
 * Report for one exam attempt, chosen beforehand and passed in the ANALYSIS_* keys. Tabs:
 * performance, graphical and answer analysis. Each page loads its own data; the page switched to
 * is told through fragmentBecameVisible.
 */
public class SA_report_Intent extends TabbedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen("Term Test Analysis");
        showPages(new Chapter_Analysis_PageAdapter(getSupportFragmentManager(),
                new Fragment[]{new Performance_sa_analysis(), new Graphical_sa_analysis(), new Answer_sa_analysis()},
                new String[]{"Performance", "Graphical", "Answers"}));
    }
}
