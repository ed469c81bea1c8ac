package com.lorbevel.srijanpublisher.chapter_analysis;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.TabbedActivity;

/**
 * Report for one exam attempt, chosen beforehand and passed in the ANALYSIS_* keys. Tabs:
 * performance, graphical and answer analysis. Each page loads its own data; the page switched to
 * is told through fragmentBecameVisible. The pages tell mock from chapter attempts by the
 * TEST_ANALYSIS_* keys; the "pageType" extra ("MOCK" or "CHAPTER", absent from the chapter list's
 * item click) only sets the title here.
 */
public class Chapter_report_Intent extends TabbedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean mock = "MOCK".equalsIgnoreCase(getIntent().getStringExtra("pageType"))
                || ConfigApp.getKey(this, ConfigApp.TEST_ANALYSIS_ANSWER_PAGE).equalsIgnoreCase("MOCKEXAM");
        showScreen(mock ? "Mock Test Analysis" : "Chapter Test Analysis");
        showPages(new Chapter_Analysis_PageAdapter(getSupportFragmentManager(),
                new Fragment[]{new Performance_chapter_analysis(), new Graphical_chatper_analysis(), new Answer_chapater_analysis()},
                new String[]{"Performance", "Graphical", "Answers"}));
    }
}
