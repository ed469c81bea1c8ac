package com.lorbevel.srijanpublisher.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

/**
 * Stands in for the embedded YouTube player of lessons that have a YOUTUBE_FILE_PATH: no YouTube
 * player API is part of this build, so nothing is played here. It shows the lesson title
 * ("title_name") and an "Open in YouTube" button for https://www.youtube.com/watch?v=
 * plus "lessonVideoId". The other extras (current_id, video_type, video_pgtype, lesson_pos) are
 * not used, and no watch progress is reported.
 */
public class YouTubeDemoPlayer extends Activity {

    Tracker t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_demo_player);

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("YouTubeDemoPlayer");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        final String videoId = getIntent().getStringExtra("lessonVideoId");
        ((TextView) findViewById(R.id.youtube_title)).setText(getIntent().getStringExtra("title_name"));

        Button open = (Button) findViewById(R.id.youtube_open_btn);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
