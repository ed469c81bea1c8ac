package com.lorbevel.srijanpublisher.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The Edit Profile pages: personal details, school details, communication details and the
 * password change. Each getItem call builds a new fragment.
 */
public class Profile_Page_Adapter extends FragmentStatePagerAdapter {

    Fragment fragment;
    int pos = 0;

    String tabTitles[] = new String[]{"Personal", "School", "Communication", "Password"};

    public interface VisibleFragment {
        void fragmentBecameVisible();
    }

    public Profile_Page_Adapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The position most recently built by getItem; the pager also builds neighbouring pages ahead
     * of display, so this can differ from the visible page.
     */
    public int getCurrentPosition() {
        return pos;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                pos = 0;
                return new Personal_details_fragment();
            case 1:
                pos = 1;
                return new School_details_fragment();
            case 2:
                pos = 2;
                return new Communication_details_fragment();
            case 3:
                pos = 3;
                return new Change_pwd_fragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
