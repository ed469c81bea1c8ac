/*
 * Supplies the two pages of the feedback screen's view pager, a Form page and a Speak page, with
 * their tab titles. getItem builds a new fragment for each index it is asked for and records that
 * index in pos, which getCurrentPosition returns. getCount, getItem and getPageTitle all cover the
 * same indexes, 0 and 1.
 */
package com.lorbevel.srijanpublisher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorbevel.srijanpublisher.utility.Form;
import com.lorbevel.srijanpublisher.utility.Speak;

public class Feedback_PageAdapter extends FragmentStatePagerAdapter {

    Fragment fragment;
    /**
     * Holds the index most recently passed to getItem, which can be a page the pager is building
     * off screen rather than the page shown.
     */
    int pos = 0;
    public Feedback_PageAdapter(FragmentManager fm) {
        super(fm);
    }

    public int getCurrentPosition(){
        return pos;
    }

    public interface VisibleFragment{
        void fragmentBecameVisible();
    }
    @Override
    public Fragment getItem(int i) {
        switch(i){

            case 0:
                pos = 0;
                return new Form();

            case 1:
                pos = 1;
                return new Speak();

        }

        return fragment;
    }
    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle, since the pager only asks for indexes
        // below this count.
        return 2;
    }
    @Override
    public CharSequence getPageTitle(int position) {

        switch(position){
            case 0:
                return "Write to us";

            case 1:
                return "Speak to us";

        }
        return null;
    }
}
