/*
 * Plays a lesson, kids, offline or direct-URI video full screen on a SurfaceView through one
 * MediaPlayer, and serves as the MediaPlayerControl behind a VideoControllerView. onCreate chooses
 * the source from the intent's "video_type" and "video_pgtype" extras and from LessonFragment's
 * static per-lesson lists indexed by lessonPos, then prepares the player asynchronously;
 * onPrepared starts playback. A background thread samples the play position into 20% milestone
 * flags, and onBackPressed turns them into a progress value for lesson tracking or an offline
 * report. Bookmark state for current_id is fetched and toggled through tagged Volley requests,
 * which onStop and stop() cancel. Next and previous relaunch this activity at a neighbouring
 * lesson position, and lessons flagged "Y" show a reminder dialog instead of playing.
 */
package com.lorbevel.srijanpublisher.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.pages.LessonFragment;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.Group;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.Offline_Report;
import com.lorbevel.srijanpublisher.utility.SystemProperties;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        VideoControllerView.MediaPlayerControl {

    /**
     * Log tag for the Volley bookmark callbacks; other logs use their own literal tags.
     */
    private String TAG = "VideoPlayerActivity"; // To identify this activity's log
    /**
     * Refers to this instance so the anonymous listeners and threads can use it as a Context and
     * call finish() on it.
     */
    private Activity activity = VideoPlayerActivity.this;
    SurfaceView videoSurface;
    MediaPlayer player;
    VideoControllerView controller;
    /**
     * Latches to true on the first touch while playing, so later touches still show the controls
     * after the user pauses.
     */
    boolean playing = false;
    /**
     * Lesson id used in the bookmark URLs, in tracking and in saved state. It is static, so every
     * instance of this activity shares it. onCreate sets it from lesson_id_list, the "current_id"
     * extra, or the saved "cur_id".
     */
    public static int current_id;
    JSONParser jParser;
    JSONObject jsonProductObject;
    RelativeLayout videocontainer;
    /**
     * Last percentage from onBufferingUpdate, handed to the controller by getBufferPercentage.
     */
    int buffer = 0;
    /**
     * Selects the source branch in onCreate: "lessons", "kids" or "offline", matched
     * case-insensitively. Any other value is parsed as the video URI itself.
     */
    public static String video_type;
    public static ArrayList<String> lesson_id;
    /**
     * Pieces of a lesson stream URL, joined as BASEURL_VIDEOSTREAM + dir + Android_high_path +
     * path. For offline videos path holds the local URI.
     */
    String dir, path;
    /**
     * Static title bar views. onCreate hides the bar, and onTouchEvent shows it with the
     * controller.
     */
    public static TextView title;
    public static RelativeLayout ll;
    /**
     * Milestone values and reached-flags written by the tracking thread and read once in
     * onBackPressed to pick the reported progress.
     */
    int piece1 = 0, piece2 = 0, piece3 = 0, piece4 = 0;
    boolean p1 = false, p2 = false, p3 = false, p4 = false;
    /**
     * Most recent playback percentage computed by the tracking thread.
     */
    int val;

    /**
     * Recreated empty at the start of each bookmark load.
     */
    ArrayList<HashMap<String, String>> bookmark_list;

    JSONArray arr;
    JSONObject values;

    private TextView video_pbartv;
    /**
     * Static buffering spinner. It is shown while a network source prepares and hidden by the
     * first buffering update or a finished seek.
     */
    static ProgressBar pbar;
    /**
     * Index into LessonFragment's parallel lists: lesson_name, interactive_list, lesson_id_list,
     * dir_list and android_path_list. It is parsed from the "lesson_pos" extra and moved by the
     * next and previous buttons.
     */
    int lessonPos = 0;
    /**
     * Volley request tags, so pending bookmark requests can be cancelled as a group in stop() and
     * onStop.
     */
    private String tag_loadbookmark = "load_bookmark";
    private String tag_applybookmark = "apply_bookmark";

    public static int current_hash_pos;

    Group g1, g2, g3;

    /**
     * Bookmark action sent to the server, always the opposite of the star's current tag: "off"
     * when the tag is "ON", "on" when it is "OFF".
     */
    String type = "";

    /**
     * Analytics tracker, used once per creation to send a screen view.
     */
    Tracker tracker;

    /**
     * Builds the screen, picks the video source, creates and prepares the player, sets up
     * navigation and bookmark loading, and starts the progress sampler. Lessons flagged
     * interactive stop early and show only the reminder dialog.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Uncaught exceptions on any thread without its own handler, including the sampler and
        // reminder threads started below, go to this handler.
        Thread.setDefaultUncaughtExceptionHandler(new com.lorbevel.srijanpublisher.utility.ExceptionHandler(VideoPlayerActivity.this));

        // The layout must be in place before the findViewById calls below.
        setContentView(R.layout.player_layout);

        /** Get tracker. */
        GoogleAnalytics.getInstance(VideoPlayerActivity.this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // The cast requires the application object to be a GoogleAnalyticsApp.
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        // Each creation sends its own screen view, so every next or previous relaunch is counted
        // again.
        tracker.setScreenName("VideoPlayerActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        //To keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //To control volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //To Disable notification bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clearing FORCE_NOT_FULLSCREEN lets the FLAG_FULLSCREEN added above take effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        videoSurface = (SurfaceView) findViewById(R.id.videoSurface1);
        pbar = (ProgressBar) findViewById(R.id.video_pbar1);
        video_pbartv = (TextView) findViewById(R.id.video_pbartv);
        // Every launch must carry extras with "video_type". This lookup sits outside any try
        // block.
        video_type = getIntent().getExtras().getString("video_type");

        ll = (RelativeLayout) findViewById(R.id.title_bar);
        title = (TextView) findViewById(R.id.title);

        // The controller is created and anchored before its previous and next image views are
        // touched below.
        controller = new VideoControllerView(this);
        controller.setMediaPlayer(this);
        videocontainer = (RelativeLayout) findViewById(R.id.videoSurfaceContainer1);
        controller.setAnchorView(videocontainer);

        // "lessonvideo" launches take the title and position from LessonFragment; any other page
        // type takes the title from the "title_name" extra. For example, lesson_pos "2" with five
        // lesson names shows lesson_name[2].
        if (getIntent().getExtras().getString("video_pgtype").equalsIgnoreCase("lessonvideo")) {
            try {
                // A missing or non-numeric extra throws here and is caught below, leaving
                // lessonPos at 0.
                lessonPos = Integer.parseInt(getIntent().getExtras().getString("lesson_pos"));
                // Checking boundary of others
                if (lessonPos < LessonFragment.lesson_name.size()) {
                    title.setText(LessonFragment.lesson_name.get(lessonPos));
                    controller.imageView_previous.setVisibility(View.VISIBLE);
                    controller.imageView_next.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
        } else {
            // These visibilities are provisional; the block further down sets both buttons again.
            title.setText(getIntent().getExtras().getString("title_name"));
            controller.imageView_previous.setVisibility(View.GONE);
            controller.imageView_next.setVisibility(View.VISIBLE);
        }

        try {
            // Checks whether the lesson at lessonPos is interactive. This applies whatever the
            // page type, because lessonPos is 0 unless it was parsed above.
            if (LessonFragment.interactive_list != null) {
                // Checking boundary of others
                if (lessonPos < LessonFragment.interactive_list.size()) {
                    System.out.println("Get interactive lession : " + LessonFragment.interactive_list.get(lessonPos));
                    // A lesson marked "Y" in interactive_list is not played; the reminder dialog
                    // is shown instead, and no player is made behind it.
                    if (LessonFragment.interactive_list.get(lessonPos).equalsIgnoreCase("Y")) {
                        try {
                            if (player != null) {
                                player.pause();
                                player.stop();
                            }
                            // Returning skips the surface callback, player creation, bookmark
                            // loading and the sampler thread. player stays null for this instance,
                            // which the null checks in onTouchEvent, onPause and onBackPressed
                            // handle.
                            interactiveLessionDialog(lessonPos);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
        }

        // The title bar stays hidden until the first touch during playback.
        ll.setVisibility(View.GONE);

        // surfaceCreated runs after onCreate has returned, so by then the player assigned below
        // exists and can take the display.
        SurfaceHolder videoHolder = videoSurface.getHolder();
        videoHolder.addCallback(this);

        // Surfaces before Honeycomb need PUSH_BUFFERS to show video; later versions set the type
        // themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        try {
            // A fresh launch takes the id from lesson_id_list[lessonPos] for lesson pages, or from
            // the "current_id" extra otherwise. A recreated instance reuses the id saved in
            // onSaveInstanceState. For example, lesson_id_list[2] = "57" gives current_id 57.
            if (savedInstanceState == null) {
                if (getIntent().getExtras().getString("video_pgtype").equalsIgnoreCase("lessonvideo")) {
                    // Checking boundary of others
                    if (lessonPos < LessonFragment.lesson_id_list.size()) {
                        current_id = Integer.parseInt(LessonFragment.lesson_id_list.get(lessonPos));
                    }
                } else {
                    current_id = Integer.parseInt(getIntent().getExtras().getString("current_id").toString());
                }
            }
            if (savedInstanceState != null) {
                current_id = savedInstanceState.getInt("cur_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In this class the player is created only here. After a release nothing rebuilds it until
        // the activity is created again.
        player = new MediaPlayer();

        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A lesson stream is built from dir and path. For example, dir "d" and path "p.mp4"
            // give BASEURL_VIDEOSTREAM + "d" + Android_high_path + "p.mp4".
            if (video_type.equalsIgnoreCase("lessons")) {
                if (getIntent().getExtras().getString("video_pgtype").equalsIgnoreCase("lessonvideo")) {
                    try {
                        // Checking boundary of others
                        if (lessonPos < LessonFragment.dir_list.size()) {
                            System.out.println("Get interactive lession A1 001 : " + lessonPos);
                            dir = LessonFragment.dir_list.get(lessonPos);
                            path = LessonFragment.android_path_list.get(lessonPos);
                        } else {
                            // finish() only schedules teardown. The code below still runs, with
                            // dir and path left null.
                            activity.finish();
                        }
                    } catch (Exception e) {
                        ConfigApp.FabriclogUser(activity, e);
                        e.printStackTrace();
                    }
                } else {
                    dir = getIntent().getExtras().getString("dir");
                    path = getIntent().getExtras().getString("path");
                }
                // Network sources show the spinner until the first buffering update arrives.
                pbar.setVisibility(View.VISIBLE);
                video_pbartv.setVisibility(View.VISIBLE);
                player.setDataSource(VideoPlayerActivity.this,
                        Uri.parse(ConfigApp.BASEURL_VIDEOSTREAM + dir + ConfigApp.Android_high_path + path));
                Log.e("PLAYER", ConfigApp.BASEURL_VIDEOSTREAM + dir + ConfigApp.Android_high_path + path);
            } else if (video_type.equalsIgnoreCase("kids")) {
                pbar.setVisibility(View.VISIBLE);
                video_pbartv.setVisibility(View.VISIBLE);

                // Kids videos stream from the full, trimmed URL in the "path" extra.
                player.setDataSource(VideoPlayerActivity.this,
                        Uri.parse(getIntent().getExtras().getString("path").toString().trim()));
                Log.e("PLAYER - K", getIntent().getExtras().getString("path").toString().trim());
            } else if (video_type.equalsIgnoreCase("offline")) {
                // Offline videos play from a local URI, so no buffering spinner is shown.
                path = getIntent().getExtras().getString("path");

                pbar.setVisibility(View.GONE);
                video_pbartv.setVisibility(View.GONE);

                player.setDataSource(VideoPlayerActivity.this,
                        Uri.parse(path));
                Log.e("PLAYER - O", Uri.parse(path).toString());
            } else {
                pbar.setVisibility(View.GONE);
                video_pbartv.setVisibility(View.GONE);
                // Any other video_type value is treated as the URI to play.
                player.setDataSource(VideoPlayerActivity.this,
                        Uri.parse(video_type));
            }
            // The prepared listener is registered before prepareAsync so the start in onPrepared
            // is not missed. Player events reach the main looper only after onCreate returns, so
            // the listeners set after prepareAsync still see every event.
            player.setOnPreparedListener(VideoPlayerActivity.this);
            player.setWakeMode(VideoPlayerActivity.this, PowerManager.PARTIAL_WAKE_LOCK);
            // Returns at once. Playback begins in onPrepared when the source is ready.
            player.prepareAsync();
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer arg0, int bufferpro) {
                    pbar.setVisibility(View.GONE);
                    video_pbartv.setVisibility(View.GONE);
                    buffer = bufferpro;
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                }
            });
            // Hides the spinner that bufferingbar may have shown during a seek.
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer arg0) {
                    pbar.setVisibility(View.GONE);
                    video_pbartv.setVisibility(View.GONE);
                }
            });
            // getInt returns 0 when the "current_position" key is absent, which seeks to the
            // start.
            if (savedInstanceState != null) {
                player.seekTo(savedInstanceState.getInt("current_position"));
            }
        } catch (IllegalArgumentException e) {
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
        } catch (SecurityException e) {
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
        } catch (IllegalStateException e) {
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
        } catch (IOException e) {
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
        }

        // Previous is shown only on lesson pages with lessonPos > 0, and next only on lesson pages
        // with lessonPos < size - 1. With five lessons, position 0 hides previous and shows next,
        // and position 4 shows previous and hides next.
        if (LessonFragment.lesson_name != null) {
            if (lessonPos < LessonFragment.lesson_name.size()) {
                if (lessonPos > 0) {
                    if (getIntent().getExtras().getString("video_pgtype").equalsIgnoreCase("lessonvideo")) {
                        controller.imageView_previous.setVisibility(View.VISIBLE);
                    } else {
                        controller.imageView_previous.setVisibility(View.GONE);
                    }
                } else {
                    controller.imageView_previous.setVisibility(View.GONE);
                }
                try {
                    System.out.println("Get video player MM1 : " + LessonFragment.lesson_name.size() + " >> " + lessonPos);
                    LessonFragment.lesson_name.size();
                    if (lessonPos < (LessonFragment.lesson_name.size() - 1)) {
                        if (getIntent().getExtras().getString("video_pgtype").equalsIgnoreCase("lessonvideo")) {
                            controller.imageView_next.setVisibility(View.VISIBLE);
                        } else {
                            controller.imageView_next.setVisibility(View.GONE);
                        }
                    } else {
                        controller.imageView_next.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ConfigApp.FabriclogUser(activity, e);
                }
            } else {
                controller.imageView_previous.setVisibility(View.GONE);
                controller.imageView_next.setVisibility(View.GONE);
            }
        } else {
            controller.imageView_previous.setVisibility(View.GONE);
            controller.imageView_next.setVisibility(View.GONE);
        }
        // Moves to the following lesson: either the reminder dialog for an interactive lesson or a
        // fresh instance of this activity at the new position.
        controller.imageView_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The next lesson streams, so nothing happens without a network beyond a
                    // toast.
                    if (ConfigApp.isInternetAvailable(activity)) {
                        System.out.println("Get interactive lession A1 : " + LessonFragment.interactive_list.size() + " _ " + lessonPos);
                        // Checking boundary of others
                        if (lessonPos < LessonFragment.lesson_name.size()) {
                            System.out.println("Get interactive lession A1 : " + LessonFragment.interactive_list.get(lessonPos) + " _ " + lessonPos);
                            // lessonPos itself is advanced, not only the local copy. For example,
                            // position 3 of 5 becomes 4 in both variables.
                            int lessonPos_ = lessonPos;
                            if ((LessonFragment.lesson_name.size()) > lessonPos) {
                                lessonPos_ = ++lessonPos;
                            }
                            System.out.println("Get interactive lession A2 : " + LessonFragment.interactive_list.get(lessonPos_) + " _ " + lessonPos);
                            // An interactive target lesson is not opened; playback stops and the
                            // reminder dialog takes over.
                            if (LessonFragment.interactive_list.get(lessonPos_).equalsIgnoreCase("Y")) {
                                // start interactive lession dialog
                                try {
                                    player.pause();
                                    player.stop();
                                    interactiveLessionDialog(lessonPos_);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ConfigApp.FabriclogUser(activity, e);
                                }
                            } else {
                                // The current instance stops and finishes before the replacement
                                // starts. Because the new intent is a "lessonvideo" page, its
                                // onCreate reads the title, dir, path and id from LessonFragment
                                // at the new position rather than from the copied extras.
                                player.pause();
                                player.stop();
                                activity.finish();

                                Intent pIntent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                                pIntent.putExtra("title_name", title.getText().toString());
                                pIntent.putExtra("dir", "" + getIntent().getExtras().getString("dir"));
                                pIntent.putExtra("path", getIntent().getExtras().getString("path"));
                                pIntent.putExtra("current_id", getIntent().getExtras().getString("current_id"));
                                pIntent.putExtra("video_type", "lessons");
                                pIntent.putExtra("video_pgtype", "lessonvideo");
                                // When the advanced position reaches lesson_name's size the extra
                                // is left out. The new instance's parseInt then fails inside its
                                // try, and lessonPos stays 0 there.
                                if ((LessonFragment.lesson_name.size()) > lessonPos)
                                    pIntent.putExtra("lesson_pos", "" + lessonPos);
                                System.out.println("Get interactive lession A3 : " + LessonFragment.interactive_list.get(lessonPos_) + " _ " + lessonPos);
                                startActivity(pIntent);
                            }
                        }
                    } else {
                        Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ConfigApp.FabriclogUser(activity, e);
                }
            }
        });
        // Mirrors the next handler but steps back one lesson.
        controller.imageView_previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (ConfigApp.isInternetAvailable(activity)) {
                        System.out.println("Get interactive lession A1 pre : " + LessonFragment.interactive_list.size() + " _ " + lessonPos);
                        if (lessonPos < LessonFragment.lesson_name.size()) {
                            System.out.println("Get interactive lession A1 : " + LessonFragment.interactive_list.get(lessonPos) + " _ " + lessonPos);
                            int lessonPos_ = lessonPos;
                            // Position 0 is never decremented, so pressing previous there reloads
                            // the same lesson. For example, position 2 becomes 1.
                            if (1 <= lessonPos) {
                                lessonPos_ = --lessonPos;
                            }
                            System.out.println("Get interactive lession A2 : " + LessonFragment.interactive_list.get(lessonPos_) + " _ " + lessonPos);
                            if (LessonFragment.interactive_list.get(lessonPos_).equalsIgnoreCase("Y")) {
                                // start interactive lession dialog
                                try {
                                    player.pause();
                                    player.stop();
                                    interactiveLessionDialog(lessonPos_);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (lessonPos >= 0) {
                                    player.pause();
                                    player.stop();
                                    activity.finish();
                                    Intent pIntent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                                    pIntent.putExtra("title_name", title.getText().toString());
                                    pIntent.putExtra("dir", "" + getIntent().getExtras().getString("dir"));
                                    pIntent.putExtra("path", getIntent().getExtras().getString("path"));
                                    pIntent.putExtra("current_id", getIntent().getExtras().getString("current_id"));
                                    pIntent.putExtra("video_type", "lessons");
                                    pIntent.putExtra("video_pgtype", "lessonvideo");
                                    pIntent.putExtra("lesson_pos", "" + lessonPos);

                                    System.out.println("Get interactive lession A3 : " + LessonFragment.interactive_list.get(lessonPos_) + " _ " + lessonPos);
                                    startActivity(pIntent);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
            }
        });

        // Only lesson videos fetch their bookmark state. In this class the star's click listener
        // is attached only by a bookmark-load response.
        if (video_type.equalsIgnoreCase("lessons")) {
            if (ConfigApp.isInternetAvailable(VideoPlayerActivity.this)) {
                if (ConfigApp.isInternetAvailable(activity)) {
                    loadBookmarkVolley();
                } else {
                    Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Tracks playback progress in 20% steps for lesson tracking
        new Thread() {
            // Polls with no pause between samples. A milestone is recorded only when the truncated
            // percentage lands exactly on 20, 40, 60 or 80, or anywhere from 90 to 100. For
            // example, 61,000 ms of 305,000 ms gives 20 and sets p1.
            public void run() {
                try {
                    while (true) {
                        // Once onPause or surfaceDestroyed has released the player, isPlaying
                        // throws IllegalStateException. The catch below then ends the loop and the
                        // thread.
                        if (player.isPlaying() && player != null) {
                            // If getDuration returns 0, the float division yields NaN or infinity.
                            // These cast to 0 or Integer.MAX_VALUE, and no branch matches.
                            val = (int) ((player.getCurrentPosition() / (float) player.getDuration()) * 100);
                            if (val == 20) {
                                piece1 = val;
                                p1 = true;
                            } else if (val == 40) {
                                piece2 = val;
                                p2 = true;
                            } else if (val == 60) {
                                piece3 = val;
                                p3 = true;
                            } else if (val == 80) {
                                piece4 = val;
                                p4 = true;
                                Log.i("V-Prog", "80***" + val);
                            } else if (val >= 90 && val <= 100) {
                                p4 = true;
                                piece4 = val;
                            }
                        }
                    }
                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Reads the "persist.sys.media.use-awesome" property through SystemProperties, defaulting to
     * false. On Lollipop and later, when it is not true, opens the system developer settings
     * screen from the given context.
     */
    public void openDeveloperSettingsIfAwesomePlayerNotActivated(Context context) {
        boolean aosp = SystemProperties.getBoolean("persist.sys.media.use-awesome", false /* default */);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !aosp) {
            // Go to Developer Settings
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * Only current_id is stored, under "cur_id", so a recreated instance replays the same lesson
     * without re-reading the intent or the lists.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("", current_id + "");
        outState.putInt("cur_id", current_id);
    }

    /**
     * Consumes every touch. If the player was released and playing is still false, isPlaying
     * throws, and the method logs the error and returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (player != null) {
                if (player.isPlaying() || playing) {
                    playing = true;
                    controller.show();
                    ll.setVisibility(View.VISIBLE);
                }
            }
            return true;
        } catch (Exception e) {
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Attaches the player to the new surface. If the player cannot take it, for example after a
     * release, the user is told and the activity finishes.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            player.setDisplay(holder);
        } catch (IllegalStateException e) {
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Abnormally exit from Video lesson", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * Releases the player when the surface goes away. Returning to the activity does not recreate
     * it, since that happens only in onCreate.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.release();
    }

    // Implement VideoControllerView.MediaPlayerControl
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        return buffer;
    }

    /**
     * Returns 0 instead of throwing when the player is in a state that rejects the query, such as
     * after release.
     */
    @Override
    public int getCurrentPosition() {
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            ConfigApp.FabriclogUser(activity, e);
            return 0;
        }
    }

    /**
     * These controls pass straight through to the player without a guard, so they throw if it was
     * released.
     */
    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public void start() {
        player.start();
    }

    /**
     * Stops playback and cancels any queued bookmark requests, so their responses no longer update
     * the controller.
     */
    @Override
    public void stop() {
        player.stop();
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_loadbookmark);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_applybookmark);
    }

    /**
     * Clears the app cache through ConfigApp each time the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConfigApp.trimCache(this);
    }

    /**
     * Reports VideoControllerView's static fullscreen flag, which is shared by every controller
     * instance.
     */
    @Override
    public boolean isFullScreen() {
        return VideoControllerView.fullscreen;
    }

    /**
     * The argument is ignored. When the shared flag is set, this pauses, leaves through
     * onBackPressed (which records progress) and clears the flag; otherwise it does nothing.
     */
    @Override
    @SuppressLint("NewApi")
    public void toggleFullScreen(int val) {
        if (VideoControllerView.fullscreen) {
            player.pause();
            onBackPressed();
            VideoControllerView.fullscreen = false;
        }

    }

    /**
     * Releases the player on every pause, so playback cannot resume in this instance after the
     * activity returns to the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        controller.hide();
        if (player != null)
            player.release();
        ConfigApp.trimCache(this);
    }

    /**
     * Required by MediaPlayerControl; it does nothing here.
     */
    @Override
    public void LoadVideo(String album, String videoUrl) {

    }

    /**
     * Leaves the activity, then reports progress from the milestone flags. All four flags give
     * 100, p1 to p3 give piece3 (60), p1 and p2 give 40, and p1 alone gives 20. Any other
     * combination, such as p4 alone, gives 0.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        int progress = 0;
        if (p1 && p2 && p3 && p4) {
            progress = 100;
        } else if (p1 && p2 && p3) {
            progress = piece3;
        } else if (p1 && p2) {
            progress = piece2;
        } else if (p1) {
            progress = piece1;
        }
        Log.e("Final Prog", ">>" + progress);

        try {
            // Lesson videos always report to lesson tracking under current_id. Kids and direct-URI
            // videos report nothing.
            if (video_type.equalsIgnoreCase("lessons")) {
                ConfigApp.Updatelessonstracking(getApplicationContext(), current_id + "", progress);
            } else if (video_type.equalsIgnoreCase("offline")) {
                // If user is offline
                if (!ConfigApp.isInternetAvailable(getApplicationContext())) {
                    try {
                        String state = Environment.getExternalStorageState();
                        if (state.equals(Environment.MEDIA_MOUNTED)) {
                            // Update report if availible
                            Offline_Report report = new Offline_Report(getApplicationContext());
                            report.addReport(
                                    Integer.parseInt(getIntent().getExtras().getString("current_id")), progress);
                        }
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                        ConfigApp.FabriclogUser(activity, ise);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ConfigApp.FabriclogUser(activity, e);
                    }
                } else {//When user is online
                    // With a network, offline videos are reported the same way as lessons.
                    ConfigApp.Updatelessonstracking(getApplicationContext(), current_id + "", progress);
                }
            }
        } catch (Exception e) {
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
        }
        // Pausing after a release throws IllegalStateException, which is only logged here.
        controller.hide();
        try {
            if (player != null)
                player.pause();
        } catch (IllegalStateException e) {
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
        } catch (Exception e) {
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
        }
        ConfigApp.trimCache(this);
    }

    /**
     * Shows the spinner only when the controller asks for it and the source is a lesson stream.
     * The offline test cannot change that outcome, since "lessons" already excludes it.
     */
    @Override
    public void bufferingbar(boolean val1) {
        if (val1 && !video_type.equalsIgnoreCase("offline") && video_type.equalsIgnoreCase("lessons")) {
            pbar.setVisibility(View.VISIBLE);
            video_pbartv.setVisibility(View.VISIBLE);
        } else {
            pbar.setVisibility(View.GONE);
            video_pbartv.setVisibility(View.GONE);
        }
    }

    /**
     * Starts playback as soon as the source is ready.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        player.start();
    }

    /**
     * Toggles the bookmark for current_id over a plain HttpURLConnection on a background thread.
     * The star's tag is read there, hence the WrongThread suppression. The response body decides
     * how the star changes afterwards.
     */
    class Apply_Bookmark extends AsyncTask<Void, Void, Void> {

        String val = "";
        InputStream is;
        String type = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(Void... arg0) {
            // Without a network, val stays "", and onPostExecute shows the network-error toast
            // with nothing appended.
            if (ConfigApp.isInternetAvailable(getApplicationContext())) {
                if (controller.bookmark_img.getTag().toString().equalsIgnoreCase("ON")) {
                    type = "off";
                } else if (controller.bookmark_img.getTag().toString().equalsIgnoreCase("OFF")) {
                    type = "on";
                }
                try {
                    // Request path is bookmark_entry/{on|off}/{REG_ID}/{current_id}. The action is
                    // the opposite of the star's tag, so a star tagged "ON" sends "off".
                    URL url = new URL(ConfigApp.BASEURL + "index.php/capp/bookmark_entry/" + type + "/" + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID) + "/" + current_id);
                    Log.d("Video player Bookmark", url + "");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    is = conn.getInputStream();

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    val = "wrong";
                } catch (IOException e1) {
                    e1.printStackTrace();
                    val = "wrong";

                }
                // If the connection failed, is is null here. Building the reader then throws, and
                // val becomes "wrong".
                try {
                    // The body is decoded as ISO-8859-1 through an 8-character buffer, and lines
                    // are joined without separators.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    val = sb.toString();
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                    val = "wrong";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stops before touching the views if no application context is available.
            if (getApplicationContext() == null) {

                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            // A body of "true" flips both the star image and its tag. "false" means the server
            // refused. Anything else, including "wrong", shows a network error with the body
            // appended.
            if (val.equalsIgnoreCase("true")) {
                if (controller.bookmark_img.getTag().toString().equalsIgnoreCase("ON")) {
                    controller.bookmark_img.setImageResource(android.R.drawable.btn_star_big_off);
                    controller.bookmark_img.setTag("OFF");
                    Toast.makeText(getApplicationContext(), "Bookmark removed successfully", Toast.LENGTH_SHORT).show();

                } else if (controller.bookmark_img.getTag().toString().equalsIgnoreCase("OFF")) {

                    controller.bookmark_img.setImageResource(android.R.drawable.btn_star_big_on);
                    controller.bookmark_img.setTag("ON");
                    Toast.makeText(getApplicationContext(), "Bookmark added successfully", Toast.LENGTH_SHORT).show();
                }
            } else if (val.equalsIgnoreCase("false")) {
                Toast.makeText(getApplicationContext(), "Bookmark can't added", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Network error, try again later!" + val, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches whether current_id is bookmarked, using the same connection and reading steps as
     * Apply_Bookmark, and then attaches the star's click handler.
     */
    class Load_Bookmark extends AsyncTask<Void, Void, Void> {

        String val = "";
        InputStream is = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bookmark_list = new ArrayList<HashMap<String, String>>();
            bookmark_list.clear();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (ConfigApp.isInternetAvailable(getApplicationContext())) {
                try {
                    URL url = new URL(ConfigApp.BASEURL + "index.php/capp/get_bookmark_status_lesson_id/" + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID) + "/" + current_id);
                    Log.d("videoPlayerURL : ", url + "");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    is = conn.getInputStream();

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    val = "wrong";
                } catch (IOException e1) {
                    e1.printStackTrace();
                    val = "wrong";

                }
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    val = sb.toString();
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                    val = "wrong";
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (getApplicationContext() == null) {

                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            // "true" and "false" set the star on or off. Any other body except "wrong" leaves the
            // star unchanged. The click listener is attached in every case, even after an error.
            if (!val.equalsIgnoreCase("wrong")) {
                if (val.equalsIgnoreCase("true")) {
                    controller.bookmark_img.setImageResource(android.R.drawable.btn_star_big_on);
                    controller.bookmark_img.setTag("ON");
                    Log.i("", "on");
                } else if (val.equalsIgnoreCase("false")) {
                    Log.i("", "off");
                    controller.bookmark_img.setImageResource(android.R.drawable.btn_star_big_off);
                    controller.bookmark_img.setTag("OFF");
                }
            } else {
                Toast.makeText(getApplicationContext(), "Network error, try again later!", Toast.LENGTH_SHORT).show();
            }
            controller.bookmark_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (ConfigApp.isInternetAvailable(activity)) {
                        applyBookmarkVolley();
                    } else {
                        Toast.makeText(activity, "Network not found!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Volley version of the bookmark-state fetch. It GETs
     * get_bookmark_status_lesson_id/{REG_ID}/{current_id}, and the request is tagged so onStop or
     * stop() can cancel it.
     */
    private void loadBookmarkVolley() {
        bookmark_list = new ArrayList<HashMap<String, String>>();
        bookmark_list.clear();

        String loadbookmarkurl = ConfigApp.BASEURL + "index.php/capp/get_bookmark_status_lesson_id/" + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID) + "/" + current_id;

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                loadbookmarkurl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "LBM response is Success");
                        try {
                            // The comparison ignores case, so "TRUE" also turns the star on. Any
                            // other body only shows a toast.
                            if (response.equalsIgnoreCase("true")) {
                                Log.i("", "on");
                                controller.bookmark_img.setImageResource(android.R.drawable.btn_star_big_on);
                                controller.bookmark_img.setTag("ON");
                            } else if (response.equalsIgnoreCase("false")) {
                                Log.i("", "off");
                                controller.bookmark_img.setImageResource(android.R.drawable.btn_star_big_off);
                                controller.bookmark_img.setTag("OFF");
                            } else {
                                Toast.makeText(getApplicationContext(), "Server response error, try again later!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ConfigApp.FabriclogUser(activity, e);
                        }
                        // The toggle handler is attached only after a successful response. After a
                        // Volley error the star gets no handler from this class.
                        controller.bookmark_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (ConfigApp.isInternetAvailable(activity)) {
                                    applyBookmarkVolley();
                                } else {
                                    Toast.makeText(activity, "Network not found!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "LBM Error: " + error.getMessage());
                // show Error message
                Toast.makeText(getApplicationContext(), "Server error, try again later!", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(jsonObjReq, tag_loadbookmark);
    }

    /**
     * Sends the opposite of the star's current state. For example, a star tagged "OFF" sends "on",
     * and a "true" reply sets it to "ON" with an "added" toast. If the tag is neither value, type
     * keeps its previous content, which is "" on first use.
     */
    private void applyBookmarkVolley() {
        if (controller.bookmark_img.getTag().toString().equalsIgnoreCase("ON")) {
            type = "off";
        } else if (controller.bookmark_img.getTag().toString().equalsIgnoreCase("OFF")) {
            type = "on";
        }
        String aplybookmrkurl = ConfigApp.BASEURL + "index.php/capp/bookmark_entry/" + type + "/" + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID) + "/" + current_id;

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                aplybookmrkurl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        System.out.println("In applyBookmarkVolley res : " + response);
                        Log.d(TAG, "ABM response is Success");
                        try {
                            if (response.equalsIgnoreCase("true")) {
                                // The tag is read again when the reply arrives, so the star flips
                                // relative to its state at that moment.
                                if (controller.bookmark_img.getTag().toString().equalsIgnoreCase("ON")) {
                                    controller.bookmark_img.setImageResource(android.R.drawable.btn_star_big_off);
                                    controller.bookmark_img.setTag("OFF");
                                    Toast.makeText(getApplicationContext(), "Bookmark removed successfully", Toast.LENGTH_SHORT).show();

                                } else if (controller.bookmark_img.getTag().toString().equalsIgnoreCase("OFF")) {

                                    controller.bookmark_img.setImageResource(android.R.drawable.btn_star_big_on);
                                    controller.bookmark_img.setTag("ON");
                                    Toast.makeText(getApplicationContext(), "Bookmark added successfully", Toast.LENGTH_SHORT).show();
                                }
                            } else if (response.equalsIgnoreCase("false")) {
                                Toast.makeText(getApplicationContext(), "Bookmark can't added", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Server response error, try again later!" + response, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ConfigApp.FabriclogUser(activity, e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In applyBookmarkVolley err : " + error);
                Log.d(TAG, "ABM Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Server error, try again later!", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(jsonObjReq, tag_applybookmark);
    }

    /**
     * Shows a reminder dialog for the interactive lesson at intrPos in LessonFragment's lists.
     * Touches outside the dialog do not close it. Both buttons dismiss the dialog and finish this
     * activity.
     */
    private void interactiveLessionDialog(final int intrPos) {

        final Dialog dlg = new Dialog(VideoPlayerActivity.this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set content view
        dlg.setContentView(R.layout.remind_me_layout);
        dlg.setCanceledOnTouchOutside(false);
        TextView userName = (TextView) dlg.findViewById(R.id.user_name);
        TextView remindMe = (TextView) dlg.findViewById(R.id.remind_me);
        TextView cancel = (TextView) dlg.findViewById(R.id.cancel);

        // Greets the user with the USERNAME value stored through ConfigApp.
        userName.setText("Dear " + ConfigApp.getKey(getApplicationContext(), ConfigApp.USERNAME) + ",");
        remindMe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new Thread() {
                    public void run() {
                        try {
                            if (ConfigApp.isInternetAvailable(getApplicationContext())) {
                                // Registers a reminder with
                                // insert_interactive_lesson/{REG_ID}/{lesson id at intrPos}.
                                String res = ConfigApp.BASEURL + "index.php/capp/insert_interactive_lesson/"
                                        + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID) + "/" + LessonFragment.lesson_id_list.get(intrPos);
                                URL url = new URL(res);
                                Log.e("INTERACT_URL", res);
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod("GET");
                                conn.connect();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                StringBuffer buffa = new StringBuffer("");
                                String line = "";
                                // Lines are joined with the platform separator, and the body is
                                // trimmed before every comparison.
                                String NL = System.getProperty("line.separator");
                                while ((line = reader.readLine()) != null) {
                                    buffa.append(line + NL);
                                }
                                reader.close();
                                Log.e("INTERACT_RESPONSE", buffa.toString().trim());
                                if (buffa.toString().trim().equalsIgnoreCase("true")) {
                                    Toast.makeText(getApplicationContext(), "We will be remind you", Toast.LENGTH_LONG).show();

                                } else if (buffa.toString().trim().equalsIgnoreCase("false")) {
                                    Toast.makeText(getApplicationContext(), "Sorry! Already added", Toast.LENGTH_LONG).show();
                                } else if (buffa.toString().trim().equalsIgnoreCase("3")) {
                                    Toast.makeText(getApplicationContext(), "Sorry! Please do it again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            ConfigApp.FabriclogUser(activity, e);
                            e.printStackTrace();
                        }
                    }
                }.start();
                // The dialog closes and the activity finishes right after the request thread
                // starts, without waiting for its reply.
                dlg.dismiss();
                activity.finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                activity.finish();
            }
        });
        dlg.show();
    }

    /**
     * Reports the start to Google Analytics for activity tracking.
     */
    @Override
    protected void onStart() {
        super.onStart();
        /* Help us in analytics. */
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Reports the stop to analytics and cancels queued bookmark requests, so their callbacks do
     * not run against a stopped screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_loadbookmark);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_applybookmark);
    }
}
