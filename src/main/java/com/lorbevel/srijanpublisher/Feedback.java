/*
 * TabbedActivity supplies the screen: showScreen sets the title and showPages fills the tabs;
 * pageShown then lets whichever page it receives refresh itself.
 */
package com.lorbevel.srijanpublisher;

import android.os.Bundle;

import com.lorbevel.srijanpublisher.utility.TabbedActivity;

/**
 * Feedback screen: "Write to us" and "Speak to us" tabs from Feedback_PageAdapter.
 */
public class Feedback extends TabbedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen("Feedback");
        showPages(new Feedback_PageAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void pageShown(Object page) {
        // Pages that do not implement VisibleFragment are ignored, so a tab opts in to refreshing
        // by implementing it.
        if (page instanceof Feedback_PageAdapter.VisibleFragment) {
            ((Feedback_PageAdapter.VisibleFragment) page).fragmentBecameVisible();
        }
    }
}
