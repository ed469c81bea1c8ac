package com.lorbevel.srijanpublisher;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Feedback screen: "Write to us" and "Speak to us" tabs from Feedback_PageAdapter.
 */
public class Feedback extends AppCompatActivity {

    private ViewPager pager;
    private Feedback_PageAdapter pageadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("Feedback");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        pageadapter = new Feedback_PageAdapter(getSupportFragmentManager());
        pager.setAdapter(pageadapter);
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Object fragment = pageadapter.instantiateItem(pager, position);
                if (fragment instanceof Feedback_PageAdapter.VisibleFragment) {
                    ((Feedback_PageAdapter.VisibleFragment) fragment).fragmentBecameVisible();
                }
            }
        });
    }
}
