package com.lorbevel.srijanpublisher.chapter_analysis;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pager adapter of the analysis and report screens. Each host hands it the pages it shows, as
 * fragments with their tab titles in the same order; the analysis fragments implement
 * VisibleFragment so the host can tell the one that came on screen to refresh.
 */
public class Chapter_Analysis_PageAdapter extends FragmentStatePagerAdapter {

    private final Fragment[] fragments;
    private final String[] titles;
    int pos = 0;

    public interface VisibleFragment {
        void fragmentBecameVisible();
    }

    /**
     * @param fragments the pages, in tab order
     * @param titles    one tab title per page
     */
    public Chapter_Analysis_PageAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * The position most recently built by getItem. The pager also builds the neighbouring pages
     * ahead of display, so this can differ from the visible page.
     */
    public int getCurrentPosition() {
        return pos;
    }

    @Override
    public Fragment getItem(int position) {
        pos = position;
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
