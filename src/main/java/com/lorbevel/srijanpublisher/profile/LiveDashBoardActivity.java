package com.lorbevel.srijanpublisher.profile;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lorbevel.srijanpublisher.utility.OnBackPressedListener;
import com.lorbevel.srijanpublisher.utility.TabbedActivity;

/**
 * Live dashboard: DAILY, WEEKLY and MONTHLY tabs of LiveDashBoardGridFragment. The pages read
 * viewPager directly, so it is assigned before the adapter builds them.
 */
public class LiveDashBoardActivity extends TabbedActivity {

    static ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen("Live Dashboard");
        viewPager = pager;
        showPages(new LiveDashBoardPageAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void pageShown(Object page) {
        ((LiveDashBoardPageAdapter.VisibleFragment) page).fragmentBecameVisible();
    }

    /**
     * The shown page hears the back press first if it is an OnBackPressedListener; the screen
     * then closes as usual.
     */
    @Override
    public void onBackPressed() {
        Object fragment = pageadapter.instantiateItem(pager, pager.getCurrentItem());
        if (fragment instanceof OnBackPressedListener) {
            ((OnBackPressedListener) fragment).onBackPressed();
        }
        super.onBackPressed();
    }
}
