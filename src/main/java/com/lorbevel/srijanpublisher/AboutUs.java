/*
 * Shows a static screen with the app name from string resources and "Version " followed by
 * ConfigApp.versionName, under a toolbar whose arrow closes the screen.
 */
package com.lorbevel.srijanpublisher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

/**
 * Static "About us" page: app name and version. Needs no network.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is shown but does not go to a parent screen: the listener below routes it
        // to onBackPressed, so it behaves exactly like the Back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("About us");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.about_app_name)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.about_version)).setText("Version " + ConfigApp.versionName);
    }
}
