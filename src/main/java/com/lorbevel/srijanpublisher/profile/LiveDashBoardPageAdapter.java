/*
 * Supplies three pager pages, daily, weekly and monthly, each a new LiveDashBoardGridFragment
 * whose "LiveID" argument names the period. getItem builds a fresh fragment every time it is
 * called and records the position it was asked for in pos, which getCurrentPosition returns.
 * Because a pager also builds neighbouring pages in advance, pos reflects the last page built, not
 * necessarily the one on screen.
 */
package com.lorbevel.srijanpublisher.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class LiveDashBoardPageAdapter extends FragmentStatePagerAdapter {


    private LiveDashBoardGridFragment liveFragment;
    int pos = 0;
    private Bundle bundle;
    public LiveDashBoardPageAdapter(FragmentManager fm) {
        super(fm);

    }

    /**
     * The page count comes from this array; its third title has surrounding spaces, while the
     * matching argument is plain "MONTHLY".
     */
    String tabTitles[] = new String[] { "DAILY", "WEEKLY", " MONTHLY "};

    public int getCurrentPosition() {
        return pos;
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {


            case 0:
                pos = 0;
                liveFragment = new LiveDashBoardGridFragment();
                bundle = new Bundle();
                bundle.putString("LiveID", "DAILY");
                liveFragment.setArguments(bundle);
                return liveFragment;
            case 1:
                pos = 1;
                liveFragment = new LiveDashBoardGridFragment();
                bundle = new Bundle();
                bundle.putString("LiveID", "WEEKLY");
                liveFragment.setArguments(bundle);
                return liveFragment;
            case 2:
                pos = 2;
                liveFragment = new LiveDashBoardGridFragment();
                bundle = new Bundle();
                bundle.putString("LiveID", "MONTHLY");
                liveFragment.setArguments(bundle);
                return liveFragment;

            default:
                // Out-of-range positions return the last fragment built, or null if none has been
                // built yet.
                return liveFragment;
        }
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }


    @Override
    public CharSequence getPageTitle(int position) {

        return tabTitles[position];
    }

    /**
     * Pages can implement this to be told they became visible; this adapter itself never calls it.
     */
    public interface VisibleFragment {
        void fragmentBecameVisible();

    }
}
