package com.lorbevel.srijanpublisher.profile;

import android.os.Bundle;

import com.lorbevel.srijanpublisher.utility.TabbedActivity;

/**
 * Edit-profile screen: tabs over the four Profile_Page_Adapter pages (personal, communication,
 * school and password). The page the user switches to is told through fragmentBecameVisible.
 */
public class EditProfile extends TabbedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen("Edit Profile");
        showPages(new Profile_Page_Adapter(getSupportFragmentManager()));
    }

    @Override
    protected void pageShown(Object page) {
        ((Profile_Page_Adapter.VisibleFragment) page).fragmentBecameVisible();
    }
}
