/*
 * Shows one course's chapters and lessons in an expandable list. It also downloads a lesson for
 * offline use, starts online or offline playback and filters lessons by a search text. On view
 * creation, load_chapter reads chapter rows from the server when online or from the bundled
 * chapters.json asset otherwise, then starts load_lesson. load_lesson fills one Group per chapter
 * and six static parallel lesson lists that share one flat index: the children of all earlier
 * groups plus the child position. The adapter, both verify_user tasks and filterData all derive a
 * lesson's data by that index, and copyList keeps a full snapshot for searches. After the server
 * checks in the adapter's verify_user pass, Downloader stores the video as encrypted chunks and
 * writes an encrypted log file whose presence marks the lesson as downloaded.
 */
package com.lorbevel.srijanpublisher.pages;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LandingPage_after;
import com.lorbevel.srijanpublisher.LandingPage_before;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.login.SignIn;
import com.lorbevel.srijanpublisher.player.VideoPlayerActivity;
import com.lorbevel.srijanpublisher.register.My_Account;
import com.lorbevel.srijanpublisher.register.Register;
import com.lorbevel.srijanpublisher.register.SignUp;
import com.lorbevel.srijanpublisher.utility.AESencrp;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.Group;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation silences the deprecation warnings from ProgressDialog and the StatFs block
 * methods used below. Most list state is static, so filterData and expandAll reach the lists,
 * groups, adapter and list view of whichever instance loaded last, without a fragment reference.
 * Each onCreateView replaces all of them.
 */
@SuppressWarnings("deprecation")
public class CenturyLessonFragment extends Fragment {

    /**
     * Course id put into every server URL and passed to ConfigApp.check. It is static, so it is
     * shared by all instances and by the static filterData, and the last fragment to set it wins.
     */
    public static String c_id;
    Group[] g;
    /**
     * Handle to the adapter currently attached to expandlist. It is set after load_lesson succeeds
     * and replaced by Downloader after a finished download. filterData, expandAll and the
     * fragment's verify_user all go through it, so none of them may run before the first load
     * completes.
     */
    static LessonPlanExpandable ladapter;
    load_chapter lch;
    load_lesson ll;
    Dialog dialog;
    static ExpandableListView expandlist;
    ProgressBar pbar;
    ArrayAdapter<String> adapter;
    JSONObject values;
    JSONArray arr;
    /**
     * Two sets of parallel lists. chapt and chapt_id share chapter order. The six lesson lists
     * share the flat lesson index, so element i of each describes the same lesson, and every add
     * must touch all six to keep them aligned.
     */
    public static ArrayList<String> chapt, chapt_id, lesson_name, lesson_id_list, interactive_list, lesson_chapter_id, android_path_list, dir_list;
    /**
     * Working copy that filterData scans on each search while it refills the main lists.
     */
    public static ArrayList<String> lesson_name_fd, lesson_id_list_fd, interactive_list_fd, lesson_chapter_id_fd, android_path_list_fd, dir_list_fd;
    /**
     * Full lesson set as first loaded, taken by copyList. filterData starts from these on every
     * search, so a new query sees all lessons and not only the ones the last query kept.
     */
    public static ArrayList<String> lesson_name_fd1, lesson_id_list_fd1, interactive_list_fd1, lesson_chapter_id_fd1, android_path_list_fd1, dir_list_fd1;
    TextView lesson_txt;
    int pos = 0;
    boolean first_launch = false;
    JSONParser jParser;
    View view;
    verify_user vuser;
    JSONObject lessonJson;
    String file = "";
    /**
     * Chapter text that Downloader writes as the second comma-separated field of the log file.
     */
    String selected_chap;
    ListView list;
    Tracker t;
    static ArrayList<Group> groups;
    /**
     * Group opened by the last click, or -1 when the last click closed a group. onGroupClick
     * compares it with the tapped position to decide between opening and closing.
     */
    int previousItem = -1;
    /**
     * The fragment's verify_user reads g_pos and c_pos to rebuild a flat lesson index. largeVideos
     * reads less to pick the lesson id, and verify_online_play copies the adapter's index into
     * less before calling it.
     */
    int g_pos = 0, c_pos = 0, less = 0;
    JSONObject jsonProductObject;
    List<File> filelist;
    /**
     * Group tapped last. Downloader reopens it after swapping in a new adapter, so the user stays
     * in the chapter they were in.
     */
    int last_expand = 0;
    GridView grid;
    /**
     * Set in onCreate when the stored MYGENIE key equals "true" in any case. getChildView then
     * shows the share button on every lesson row.
     */
    Boolean myGenie = false;

    public CenturyLessonFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ConfigApp.getKey(getActivity(), ConfigApp.MYGENIE).equalsIgnoreCase("true") ) {
            myGenie = true;
        }
        // setDefaultUncaughtExceptionHandler is process-wide. From here on, an uncaught exception
        // on any thread goes to ExceptionHandler, not only one from this fragment, and each new
        // fragment instance installs a new handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater
                .inflate(R.layout.lesson_layout, container, false);
        // The logger belongs to the analytics library's shared instance, so verbose logging
        // applies to the whole app, not only to this screen.
        GoogleAnalytics
                .getInstance(getActivity())
                .getLogger()
                .setLogLevel(Logger.LogLevel.VERBOSE);
        // Get tracker
        t = ((GoogleAnalyticsApp) getActivity().getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        // Set screen name
        t.setScreenName("LessonFragment");

        expandlist = (ExpandableListView) view.findViewById(R.id.lesson_list);

        pbar = (ProgressBar) view.findViewById(R.id.lesson_pbar);
        lesson_txt = (TextView) view.findViewById(R.id.lesson_text);
        // Every list is created fresh on each view creation. Because most of them are static, this
        // also drops data that an earlier instance loaded and that filterData or expandAll would
        // otherwise see.
        chapt = new ArrayList<>();
        filelist = new ArrayList<>();
        chapt_id = new ArrayList<>();


        lesson_name = new ArrayList<String>();
        dir_list = new ArrayList<String>();
        android_path_list = new ArrayList<String>();
        lesson_id_list = new ArrayList<String>();
        interactive_list = new ArrayList<String>();
        lesson_chapter_id = new ArrayList<String>();
        groups = new ArrayList<Group>();

        lesson_name_fd = new ArrayList<String>();
        dir_list_fd = new ArrayList<String>();
        android_path_list_fd = new ArrayList<String>();
        lesson_id_list_fd = new ArrayList<String>();
        interactive_list_fd = new ArrayList<String>();
        lesson_chapter_id_fd = new ArrayList<String>();

        lesson_name_fd1 = new ArrayList<String>();
        dir_list_fd1 = new ArrayList<String>();
        android_path_list_fd1 = new ArrayList<String>();
        lesson_id_list_fd1 = new ArrayList<String>();
        interactive_list_fd1 = new ArrayList<String>();
        lesson_chapter_id_fd1 = new ArrayList<String>();

        // On a fresh start the course comes from LessonListFragment's static field. After
        // recreation, the id saved in onSaveInstanceState is used, so the screen keeps showing the
        // same course.
        if (savedInstanceState == null) {
            c_id = LessonListFragment.save_course_id;
        } else if (savedInstanceState != null) {
            c_id = savedInstanceState.getString("c_id");
        }

        // Only the chapter task starts here. load_chapter.onPostExecute starts load_lesson once
        // chapters exist, because lessons are matched against chapt_id and filed by chapter index.
        // An AsyncTask can run once only, so ll cannot be started a second time.
        lch = new load_chapter();
        ll = new load_lesson();
        lch.execute();
        // The built-in indicator is removed because getGroupView draws its own up or down arrow
        // for each group.
        expandlist.setGroupIndicator(null);
        expandlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // A tap on a different group collapses all groups, opens the tapped one and
                // scrolls it to the top. For example, with group 2 open (previousItem 2), tapping
                // group 5 opens 5 and sets previousItem to 5. Tapping 5 again takes the next
                // branch, which closes it and resets previousItem to -1, so a third tap opens it
                // again.
                if (groupPosition != previousItem) {
                    // collapse the old expanded group, if not the same
                    // as new group to expand
                    for (int i = 0; i < chapt.size(); i++) {
                        expandlist.collapseGroup(i);
                    }

                    expandlist.expandGroup(groupPosition);
                    expandlist.setSelectedChild(groupPosition, 0, true);
                    expandlist.setSelection(groupPosition);

                    previousItem = groupPosition;
                } else if (previousItem == groupPosition) {
                    expandlist.collapseGroup(groupPosition);
                    previousItem = -1;
                } else {
                    expandlist.expandGroup(groupPosition);
                    previousItem = groupPosition;
                }

                last_expand = groupPosition;
                // Returning true marks the click as handled, so the list does not run its own
                // expand or collapse on top of the toggle done above.
                return true;
            }
        });

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreateView can restore the same course after the fragment is recreated.
        outState.putString("c_id", c_id);

    }

    /**
     * Loads the course's chapters into chapt and chapt_id on a background thread. doInBackground
     * returns an empty string when rows were read, and "Something went wrong" when the array was
     * empty or reading it threw.
     */
    class load_chapter extends AsyncTask<Void, Void, String> {

        InputStream is;
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lesson_txt.setText("Loading Content...");
        }

        @Override
        protected String doInBackground(Void... params) {
            // The asset stream is opened whether or not the device is online, but it is only read
            // in the offline branch below. If opening fails, the failure is reported to analytics
            // and the task carries on.
            try {
                is = getActivity().getAssets().open("chapters.json");
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null) // Context
                                        .getDescription(Thread.currentThread().getName(), // Current thread
                                                e)) // The exception.
                        .setFatal(false) // False indicates a handled exception
                        .build());
            }
            // Online, the server URL already selects chapters for c_id, so only the display flag
            // is checked later. Offline, the asset holds rows for all courses, so each row is also
            // matched on COURSE_ID.
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                // getting JSON string from URL
                arr = jParser
                        .getJSONArrayFromUrl(ConfigApp.BASEURL
                                + "index.php/capp/get_chapter_by_course_id/" + c_id);
            } else {
                jParser = new JSONParser(is);
                arr = jParser.getJSONArraydata();
            }
            // The length check sits inside this try, so any exception while reading arr ends in
            // the outer catch. That includes a null arr from a failed network or parse, which ends
            // there as a NullPointerException. The outer catch reports it and sets the failure
            // text.
            try {
                if (arr.length() > 0) {
                    try {
                        // Rows are kept in array order and only when CHAPTER_DISPLAY_STATUS is Y
                        // in any case. The same index in chapt and chapt_id therefore always names
                        // the same chapter. Connectivity is queried again for each row to choose
                        // which filter applies.
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            if (ConfigApp.isInternetAvailable(getActivity())) {
                                if (values.getString("CHAPTER_DISPLAY_STATUS")
                                        .equalsIgnoreCase("Y")) {
                                    chapt.add("" + values.getString("CHAPTER_NAME"));
                                    chapt_id.add("" + values.getString("CHAPTER_ID"));
                                }

                            } else {
                                if (values.getString("COURSE_ID")
                                        .equalsIgnoreCase(c_id)) {
                                    if (values
                                            .getString("CHAPTER_DISPLAY_STATUS")
                                            .equalsIgnoreCase("Y")) {
                                        chapt.add(""
                                                + values.getString("CHAPTER_NAME"));
                                        chapt_id.add(""
                                                + values.getString("CHAPTER_ID"));

                                    }
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        // A JSON error ends the loop but keeps the chapters added before it and
                        // leaves ret empty, so the chapters read so far are still shown.
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(),
                                                null) // Context
                                                .getDescription(
                                                        Thread.currentThread()
                                                                .getName(), // Current
                                                        // thread
                                                        e1)) // The exception.
                                .setFatal(false) // False indicates a handled
                                // exception
                                .build());

                        Log.e("Error Message", e1.getMessage());
                    }
                } else {
                    // An empty array counts as failure, the same as an exception.
                    ret = "Something went wrong";
                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null) // Context
                                        .getDescription(Thread.currentThread().getName(), // Current thread
                                                e)) // The exception.
                        .setFatal(false) // False indicates a handled exception
                        .build());
                ret = "Something went wrong";
            }


            return ret;
        }

        @Override
        protected void onPostExecute(String result) {

            // The fragment may have been detached while the task ran. Without an activity the
            // views cannot be used, so the result is dropped and nothing else starts.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }

            if (!result.equalsIgnoreCase("Something went wrong!")) {

                // With at least one chapter, one Group per chapter is appended to groups in chapt
                // order, so group index j matches chapt_id index j. Then the lesson load starts.
                // With none, the spinner is hidden and the loading text becomes a retry message.
                if (chapt.size() > 0) {
                    g = new Group[chapt.size()];

                    for (int i = 0; i < chapt.size(); i++) {
                        g[i] = new Group(chapt.get(i));
                        groups.add(g[i]);
                    }

                    ll.execute();
                } else {
                    pbar.setVisibility(View.INVISIBLE);
                    lesson_txt
                            .setText("Sorry! Lessons not found\nPlease try again!");
                }

            } else {
                networkSlow();
            }
        }
    }

    /**
     * Fills each chapter's Group with lesson names and appends the matching entries to the six
     * parallel lesson lists. It returns lesson_name, whose size tells onPostExecute whether
     * anything was found.
     */
    public class load_lesson extends AsyncTask<Void, Void, ArrayList<String>> {

        InputStream is;
        String le_ch_id = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lesson_txt.setText("Loading Content...");
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            try {
                is = getActivity().getAssets().open("lessons.json");
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null) // Context
                                        .getDescription(Thread.currentThread().getName(), // Current thread
                                                e)) // The exception.
                        .setFatal(false) // False indicates a handled exception
                        .build());

            }
            // The source is chosen as in load_chapter: server rows for c_id when online, the
            // bundled lessons.json otherwise. A null or empty array skips the loops, and the empty
            // result then leads to the toast in onPostExecute.
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                // getting JSON string from URL
                arr = jParser
                        .getJSONArrayFromUrl(ConfigApp.BASEURL
                                + "index.php/capp/get_lesson_by_course_id/" + c_id);
            } else {
                jParser = new JSONParser(is);
                arr = jParser.getJSONArraydata();
            }
            if (arr != null && arr.length() > 0) {
                try {
                    // Chapters form the outer loop and lesson rows the inner one. Lessons are
                    // therefore appended chapter by chapter in chapt order, which is what makes
                    // the flat index rule hold. For example, if chapter 0 gets 3 lessons and
                    // chapter 1 gets 2, the second lesson of chapter 1 is at index 3 + 1 = 4 in
                    // every list. The cost is chapters times rows.
                    for (int j = 0; j < chapt.size(); j++) {
                        for (int i = 0; i < arr.length(); i++) {
                            lessonJson = arr.getJSONObject(i);
                            le_ch_id = lessonJson.getString("CHAPTER_ID");

                            // Offline rows must match both the chapter and c_id, and
                            // LESSON_DISPLAY_STATUS is not read for them. Online rows need the
                            // chapter and a Y display status. Both paths append the same seven
                            // values in the same order.
                            if (le_ch_id.equalsIgnoreCase(chapt_id.get(j)) && !ConfigApp.isInternetAvailable(getActivity())) {
                                if (lessonJson.getString("COURSE_ID").equalsIgnoreCase(c_id)) {
                                    g[j].children.add(lessonJson.getString("LESSON_NAME"));
                                    lesson_name.add(lessonJson.getString("LESSON_NAME"));
                                    dir_list.add(lessonJson.getString("DIRECTORY_NAME"));
                                    android_path_list.add(lessonJson
                                            .getString("ANDROID_FILE_PATH"));
                                    lesson_id_list.add(lessonJson.getString("LESSON_ID"));
                                    interactive_list.add("" + lessonJson.getString("INTERACTIVE"));
                                    lesson_chapter_id.add(lessonJson.getString("CHAPTER_ID"));
                                }
                            } else if (le_ch_id.equalsIgnoreCase(chapt_id.get(j))) {
                                // Adding content in g[j] where j is the chapter index
                                try {
                                    // An exception in one online row is printed and the loop moves
                                    // on to the next row. Rows appended before it stay.
                                    if (lessonJson.getString("LESSON_DISPLAY_STATUS")
                                            .equalsIgnoreCase("Y")) {

                                        g[j].children.add(lessonJson.getString("LESSON_NAME"));
                                        lesson_name.add(lessonJson.getString("LESSON_NAME"));
                                        dir_list.add(lessonJson.getString("DIRECTORY_NAME"));
                                        android_path_list.add(lessonJson
                                                .getString("ANDROID_FILE_PATH"));
                                        lesson_id_list.add(lessonJson.getString("LESSON_ID"));
                                        interactive_list.add("" + lessonJson.getString("INTERACTIVE"));
                                        lesson_chapter_id.add(lessonJson.getString("CHAPTER_ID"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // In the offline path, a JSON error from any row leaves both loops. Lessons
                    // added so far are kept and still shown.
                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity(), null) // Context
                                            .getDescription(Thread.currentThread().getName(), // Current thread
                                                    e)) // The exception.
                            .setFatal(false) // False indicates a handled
                            // exception
                            .build());

                    Log.e("Error Message", e.getMessage());
                }
            }


            // The static list itself is returned, not a copy, so the result and lesson_name are
            // the same object.
            return lesson_name;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(ArrayList<String> result) {

            // Same detach guard as in load_chapter. Without it, the adapter would be built with a
            // null context.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }

            if (result.size() > 0) {

                // The adapter wraps the shared groups list, not a copy. filterData later changes
                // that list in place and reuses this adapter.
                LessonPlanExpandable adapter = new LessonPlanExpandable(
                        getActivity(), groups);

                ladapter = adapter;

                expandlist.setAdapter(adapter);
                // The snapshot is taken once, right after the full load. filterData always
                // rebuilds from it, so it must hold every lesson before any search runs.
                copyList();
                pbar.setVisibility(View.GONE);
                lesson_txt.setVisibility(View.GONE);
                expandlist.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getActivity(),
                        "Something went wrong!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    public class LessonPlanExpandable extends BaseExpandableListAdapter {

        public SharedPreferences settings;
        String[] list, icon;
        Context con;
        AppCompatActivity activity;
        LayoutInflater mInflater;
        JSONArray user;
        JSONArray arr;
        JSONParser jParser;
        JSONObject json1, c;
        ArrayList<Group> lists;
        Group group;
        ImageView arrow;
        public SharedPreferences.Editor editor;
        TextView category_txt;
        TextView child_arrow;
        File convertedFile;
        FileOutputStream filePart;
        FileInputStream inputStream;
        int fileSize;
        byte[] byteChunkPart;
        String newFileName;
        private verify_online_play vuser;
        RelativeLayout layout;
        ArrayList<String> offline_list;
        List<File> filelist;
        private static final int PART_SIZE = 500000;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;
        /**
         * Notification id. verify_user sets it to a random value below 1000 before each download.
         * Downloader posts progress and the final state under it, and it replaces the notification
         * each time.
         */
        int id = 1;
        PendingIntent intent;
        ArrayList<String> downloaded_list;
        /**
         * These shadow the fragment fields of the same names inside the adapter. getChildView
         * leaves less at the flat index of the last row it bound, and verify_user,
         * verify_online_play and MergeFileExample read that value to pick a lesson.
         */
        int less = 0, g_pos = 0, c_pos = 0;
        ViewHolder viewHolder;

        /**
         * Adapter over the chapter Groups. Group rows show the chapter name, while child rows read
         * lesson data from the fragment's static lists by flat index. The constructor lists the
         * log folder once into downloaded_list, which getChildView uses to choose between the
         * share and download buttons.
         */
        public LessonPlanExpandable(Context context, ArrayList<Group> lists) {
            this.con = context;
            activity = (AppCompatActivity) this.con;
            this.lists = lists;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            offline_list = new ArrayList<>();
            filelist = new ArrayList<>();
            downloaded_list = new ArrayList<>();
            // The log folder is read only when external storage is mounted. Otherwise downloaded_list
            // stays empty and no lesson shows as downloaded.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // With a parent given, java.io.File resolves the child against it even though the
                // child starts with a slash. The folder is therefore <getPath>/Wings/logs, the
                // same one Downloader writes to.
                File basePath = new File(ConfigApp.getPath(getActivity()), "/Wings/logs/");
                if (basePath.exists()) {
                    File[] load_folder = basePath
                            .listFiles();
                    // Only plain files are counted and subfolders are skipped. Each file name is
                    // the lesson id of a finished download.
                    for (File file : load_folder) {
                        if (file.isFile()) {
                            try {
                                downloaded_list.add(file.getName());
                            } catch (Exception e) {
                                t.send(new HitBuilders.ExceptionBuilder()
                                        .setDescription(
                                                new StandardExceptionParser(getActivity(),
                                                        null) // Context
                                                        .getDescription(Thread.currentThread().getName(), // Current thread
                                                                e)) // The exception.
                                        .setFatal(false) // False indicates a handled exception
                                        .build());
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getGroupCount() {
            return lists.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return lists.get(groupPosition).children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return lists.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return lists.get(groupPosition).children.get(childPosition);
        }

        /**
         * Every id is 0 and hasStableIds is false, so the list view cannot track rows by id and
         * relies on positions alone.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * A recycled convertView may carry the other arrow, so the arrow is set on every bind from
         * isExpanded, not only when the view is inflated.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            group = (Group) getGroup(groupPosition);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.lessonplan_expandable_group_layout, null);
            }
            category_txt = (TextView) convertView
                    .findViewById(R.id.category_text);
            arrow = (ImageView) convertView
                    .findViewById(R.id.category_sub_arrow);

            category_txt.setText(group.mName);

            if (isExpanded) {
                arrow.setImageResource(R.drawable.black_up);
            } else {
                arrow.setImageResource(R.drawable.black_down);
            }

            return convertView;
        }

        /**
         * Binds one lesson row. It sets the number and name, the striped background and which of
         * the two action buttons is visible, and it leaves the adapter's less at this row's flat
         * index.
         */
        @Override
        public View getChildView(final int groupPosition,
                                 final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            group = (Group) getGroup(groupPosition);

            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.lessonplan_expandable_sub_items_layout, null);
            }

            // A new ViewHolder is created on each bind and not stored on the view, so the lookups
            // below run on every call.
            viewHolder = new ViewHolder();

            viewHolder.child_txt = (TextView) convertView
                    .findViewById(R.id.child_names);

            viewHolder.download = (ImageButton) convertView.findViewById(R.id.download_btn);
            viewHolder.moredownld_vbtn = (ImageButton) convertView.findViewById(R.id.moredownld_vbtn);
            viewHolder.moreshare_vbtn = (ImageButton) convertView.findViewById(R.id.moreshare_vbtn);


            layout = (RelativeLayout) convertView.findViewById(R.id.lesson_plan_layout);
            // childPosition + 1 is added as integers before the string joins, so child 0 shows "1.
            // " and numbering restarts at 1 in each chapter. Html.fromHtml turns markup or
            // entities in the lesson name into styled text.
            viewHolder.child_txt.setText(childPosition + 1 + ".  " + Html.fromHtml(group.getChildName(childPosition).toString().trim()));

            // Colours alternate by position inside the chapter: children 0, 2, 4 use the darker
            // grey and 1, 3, 5 the lighter one.
            if (childPosition % 2 == 0)
                layout.setBackgroundColor(Color.parseColor("#e2e2e2"));
            else
                layout.setBackgroundColor(Color.parseColor("#F5F5F5"));

            // less restarts from zero for each row: it is the children of all earlier groups plus
            // childPosition. For example, with groups of 4 and 3 lessons, group 1 child 2 gives 4
            // + 2 = 6, which is the index into lesson_id_list and interactive_list.
            less = 0;

            for (int i = 0; i < groupPosition; i++) {
                less += getChildrenCount(i);
            }

            less += childPosition;

            // A lesson counts as downloaded when /Wings/logs holds a file named by its lesson id,
            // which is the file Downloader writes last. downloaded_list is read once, in the
            // constructor, so a new adapter is needed to pick up new downloads.
            if (downloaded_list.contains(lesson_id_list.get(less))) {
                viewHolder.moreshare_vbtn.setVisibility(View.VISIBLE);
                viewHolder.moredownld_vbtn.setVisibility(View.GONE);
            } else {
                viewHolder.moreshare_vbtn.setVisibility(View.GONE);
                viewHolder.moredownld_vbtn.setVisibility(View.VISIBLE);
            }


            // This block runs after the one above and sets both buttons again, so it decides the
            // state. A lesson whose INTERACTIVE value is Y always shows share. Any other lesson
            // shows share when it is downloaded and download when it is not.
            if( interactive_list.get(less).equalsIgnoreCase("Y")){
                viewHolder.moreshare_vbtn.setVisibility(View.VISIBLE);
                viewHolder.moredownld_vbtn.setVisibility(View.GONE);
            }else{
                if( downloaded_list.contains(lesson_id_list.get(less))){
                    viewHolder.moreshare_vbtn.setVisibility(View.VISIBLE);
                    viewHolder.moredownld_vbtn.setVisibility(View.GONE);
                }else {
                    viewHolder.moreshare_vbtn.setVisibility(View.GONE);
                    viewHolder.moredownld_vbtn.setVisibility(View.VISIBLE);
                }
            }

            // Applied last, so in myGenie mode every row shows share whatever the two checks above
            // chose.
            if( myGenie){
                viewHolder.moreshare_vbtn.setVisibility(View.VISIBLE);
                viewHolder.moredownld_vbtn.setVisibility(View.GONE);
            }

            return convertView;

        }

        /**
         * Downloads one lesson video, stores it as encrypted chunks, writes the encrypted log
         * marker and reports the download to the server. f_url holds directory, file path, lesson
         * id and lesson name, in the order verify_user passes them. The task returns 0 on success,
         * -1 or -2 from the early exits, and -3 from any exception.
         */
        private class Downloader extends AsyncTask<String, Integer, Integer> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // mBuilder and mNotifyManager are set by verify_user.onPostExecute just before it
                // calls execute. This method uses them at once, so the task can only start after
                // that setup.
                mBuilder.setProgress(100, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
            }

            @Override
            protected Integer doInBackground(String... f_url) {

                try {
                    // The URL is the stream base, the directory, Android_high_path and the file
                    // path joined as given, with no separators added here.
                    URL url = new URL(ConfigApp.BASEURL_VIDEOSTREAM
                            + f_url[0]
                            + ConfigApp.Android_high_path
                            + f_url[1]);

                    HttpURLConnection ucon = (HttpURLConnection) url
                            .openConnection();
                    ucon.setRequestMethod("GET");
                    ucon.setRequestProperty("connection", "Keep-Alive");
                    ucon.connect();

                    // getContentLength is -1 when the server sends no length header. The value is
                    // replaced further down by the real file length before splitting.
                    fileSize = ucon.getContentLength();
                    // Without mounted external storage the connection is closed and -2 is
                    // returned, which onPostExecute shows as the SD card message.
                    if (!android.os.Environment.getExternalStorageState()
                            .equals(android.os.Environment.MEDIA_MOUNTED)) {
                        ucon.disconnect();
                        return -2;
                    }
                    // Free space in megabytes is available blocks times block size, divided by
                    // 1048576. The long cast keeps the product from overflowing int. For example,
                    // 2,000,000 blocks of 4096 bytes give 8,192,000,000 bytes, which is 7812 MB.
                    StatFs stat = new StatFs(Environment
                            .getExternalStorageDirectory().getPath());
                    // available space in megabytes
                    long megaAvailable = (long) stat.getAvailableBlocks()
                            * stat.getBlockSize() / 1048576L;
                    if (megaAvailable >= fileSize) {
                        ucon.disconnect();
                        return -1;
                    }

                    // The plain download goes first to a temp file in the app cache, with the
                    // lesson id in its name. It is deleted after splitting, or by the catch below
                    // on failure.
                    convertedFile = File
                            .createTempFile("config" + f_url[2], ".lua", con.getCacheDir());

                    FileOutputStream ostream = new FileOutputStream(
                            convertedFile);

                    InputStream input_url = null;
                    try {
                        input_url = ucon.getInputStream();
                        int total_bytes = ucon.getContentLength();
                        int bytes_read = 0;
                        byte[] buff = new byte[1024];
                        int len = 0;

                        // Data is copied 1 KB at a time until read returns 0 or -1.
                        while ((len = input_url.read(buff)) > 0) {
                            ostream.write(buff, 0, len);
                            bytes_read += len;

                            // The percent uses long arithmetic because bytes_read times 100 passes
                            // the int range once about 21 MB have been read. It is published only
                            // when it is a multiple of 15 (0, 15, 30, up to 90), so several reads
                            // at the same percent can each post it.
                            int percent = (int) (((long) bytes_read * 100) / total_bytes);
                            if (percent % 15 == 0) {
                                publishProgress(Math.min(percent, 100));
                            }
                        }
                    } finally {
                        // Both streams are closed even if reading throws. The exception then
                        // reaches the outer catch, which removes the partial temp file.
                        ostream.close();
                        if (input_url != null) {
                            input_url.close();
                        }
                    }
                    ucon.disconnect();

                    FileInputStream originalFile = new FileInputStream(
                            convertedFile);
                    // fileSize now counts the bytes still to split. It starts from the file
                    // actually written, not from the header length.
                    fileSize = (int) convertedFile.length();
                    int fileIndex = 0;
                    int chunkBreaker = 500000;

                    // Splits the downloaded temp file into numbered chunks. Each chunk is
                    // encrypted and stored under <path>/Wings/<lessonId>_files/. Its file name is
                    // the encrypted form of chunk index plus file path, so chunk 0 of a file uses
                    // the encryption of "0" followed by the path. The last chunk shrinks to the
                    // remaining size when fewer than 500000 bytes are left.
                    while (fileSize > 0) {

                        // For example, a 1,200,000-byte file gives chunks of 500000, 500000 and
                        // 200000 bytes with indexes 0, 1 and 2. chunkBreaker stays shrunk once
                        // set, since the last chunk ends the loop.
                        if (fileSize < 500000) {
                            chunkBreaker = fileSize;
                        }
                        byteChunkPart = new byte[chunkBreaker];
                        int len1 = 0;
                        len1 = originalFile
                                .read(byteChunkPart, 0, chunkBreaker);

                        // The remaining count drops by the number of bytes read returned for this
                        // chunk.
                        fileSize -= len1;

                        String encrypt_name = AESencrp.encrypt("" + fileIndex + f_url[1]);
                        // Chunk names are kept in offline_list in index order. The log file lists
                        // them in that order, which is the order in which they must be joined
                        // again.
                        offline_list.add(encrypt_name);

                        newFileName = "" + ConfigApp.getPath(getActivity()) + "/Wings"
                                + "/" + f_url[2]
                                + "_" + "files" + "/";
                        File fileSubPath = new File(newFileName);
                        // The chunk folder is created on the first pass, and later chunks find it
                        // already there.
                        if (!fileSubPath.exists()) {
                            fileSubPath.mkdirs();
                        }

                        File newFile = new File(newFileName, ""
                                + encrypt_name);

                        if (!newFile.exists()) {
                            newFile.createNewFile();
                        }

                        // FileOutputStream truncates an existing file of the same name, so
                        // downloading the same lesson again overwrites its earlier chunks.
                        filePart = new FileOutputStream(newFile);

                        filePart.write(AESencrp.encrypt(byteChunkPart));
                        filePart.flush();
                        filePart.close();
                        // Dropping the buffer reference lets each chunk's array be collected
                        // before the next 500000-byte array is allocated.
                        byteChunkPart = null;
                        filePart = null;
                        fileIndex++;
                    }
                    originalFile.close();

                    // The plain temp copy is removed once every chunk is stored.
                    convertedFile.delete();

                    // The log file is named by the lesson id (f_url[2]). Its presence is the
                    // downloaded marker that the adapter constructor reads into downloaded_list, so it
                    // is written only after all chunks are stored.
                    newFileName = "" + ConfigApp.getPath(getActivity()) + "/Wings"
                            + "/logs/";

                    File fileSubPath = new File(newFileName);
                    // mkdirs creates any missing parent folders and does nothing if the log folder
                    // already exists.
                    fileSubPath.mkdirs();

                    File newFile = new File(newFileName, "" + f_url[2]);

                    newFile.createNewFile();
                    FileOutputStream writer = new FileOutputStream(newFile);
                    // Before encryption the log text is the lesson name, selected_chap, then the
                    // chunk names, all separated by commas with none after the last. Two chunks
                    // give name,chapter,n0,n1.
                    String data = "";
                    data = data + f_url[3] + ",";
                    data = data + selected_chap + ",";
                    Log.e("DUM CHAP > ", selected_chap);

                    for (int i = 0; i < offline_list.size(); i++) {
                        if (offline_list.size() - 1 == i) {
                            data = data + offline_list.get(i);
                        } else {
                            data = data + offline_list.get(i) + ",";
                        }
                        Log.i("", "" + offline_list.get(i));
                    }
                    writer.write(AESencrp.encryptString(data));
                    writer.close();
                    writer.flush();

                    // The report to the server is best effort. Its failures go to analytics and do
                    // not change the 0 result, so the lesson still counts as downloaded on the
                    // device.
                    try {
                        if (ConfigApp.isInternetAvailable(con)) {
                            URL myFileUrl = new URL(ConfigApp.BASEURL
                                    + "index.php/capp/insert_user_download_lesson/"
                                    + ConfigApp.getKey(con, ConfigApp.REG_ID)
                                    + "/" + f_url[2]);
                            // Opening and closing the stream is enough to send the GET request,
                            // and the reply is not read.
                            myFileUrl.openStream().close();
                        }
                    } catch (MalformedURLException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(),
                                                null) // Context
                                                .getDescription(Thread.currentThread().getName(), // Current thread
                                                        e)) // The exception.
                                .setFatal(false) // False indicates a handled exception
                                .build());
                    } catch (IOException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(),
                                                null) // Context
                                                .getDescription(Thread.currentThread().getName(), // Current thread
                                                        e)) // The exception.
                                .setFatal(false) // False indicates a handled exception
                                .build());
                    }
                } catch (Exception e) {
                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity(), null) // Context
                                            .getDescription(Thread.currentThread().getName(), // Current thread
                                                    e)) // The exception.
                            .setFatal(false) // False indicates a handled exception
                            .build());

                    // On any failure the partial plain temp file is deleted and the cache is
                    // trimmed, so no plain copy is left behind, and -3 is returned.
                    if (convertedFile != null && convertedFile.exists()) {
                        convertedFile.delete();
                    }
                    ConfigApp.trimCache(con);
                    return -3;
                }
                return 0;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                // The bar receives the raw value. The text shows it as a percent only while the
                // value is at most 100.
                mBuilder.setProgress(100, progress[0], false);
                if (progress[0] <= 100) {
                    mBuilder.setContentText("Download in progress:" + progress[0] + "%");
                } else {
                    mBuilder.setContentText("Please wait a few moment");
                }
                mNotifyManager.notify(id, mBuilder.build());
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // -1 and -2 come from the early returns in doInBackground and -3 from a failure;
                // only 0 reaches the last branch.
                if (result == -1) {
                    mBuilder.setContentText("Not enough space!");
                    Toast.makeText(con,
                            "Not enough space!", Toast.LENGTH_SHORT)
                            .show();
                } else if (result == -2) {
                    mBuilder.setContentText("SDcard not available!");
                    Toast.makeText(con,
                            "SDcard not available!", Toast.LENGTH_SHORT)
                            .show();
                } else if (result == -3) {
                    mBuilder.setContentText("Download failed");
                    Toast.makeText(con,
                            "Download failed", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    mBuilder.setContentText("Download completed");
                    // The new adapter's constructor reads the log folder again, so the lesson just
                    // finished shows as downloaded. It replaces ladapter, and the group tapped
                    // last is opened again.
                    ladapter = new LessonPlanExpandable(getActivity(), groups);
                    ladapter.notifyDataSetChanged();
                    expandlist.setAdapter(ladapter);

                    expandlist.expandGroup(last_expand);
                    // COUNTER_STATUS becomes "true" and COUNTER_VALUE grows by one. If the stored
                    // value is missing or not a number, parseInt throws, and the catch stores 0
                    // and then 1. For example, a stored "4" becomes "5", and a stored "abc"
                    // becomes "1".
                    ConfigApp.putkey(getActivity(), ConfigApp.COUNTER_STATUS,
                            "true");
                    int counter = 0;
                    try {
                        counter = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.COUNTER_VALUE));
                        counter++;
                        ConfigApp.putkey(getActivity(), ConfigApp.COUNTER_VALUE, "" + counter);
                    } catch (Exception e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(),
                                                null) // Context
                                                .getDescription(Thread.currentThread().getName(), // Current thread
                                                        e)) // The exception.
                                .setFatal(false) // False indicates a handled exception
                                .build());
                        ConfigApp.putkey(getActivity(), ConfigApp.COUNTER_VALUE, "" + 0);
                        counter = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.COUNTER_VALUE));
                        counter++;
                        ConfigApp.putkey(getActivity(), ConfigApp.COUNTER_VALUE, "" + counter);
                    }
                    ConfigApp.updateNavig(getActivity());
                    // This dialog cannot be cancelled, so only Skip or Play now closes it. Play
                    // now adds OfflineFragment over R.id.container with back stack entry
                    // "offline", so Back returns to this list.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.alert_image);
                    ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
                    img.setImageResource(R.drawable.offline_info);

                    Button reject = (Button) dialog.findViewById(R.id.reject);
                    reject.setText("Skip");
                    reject.setBackgroundResource(R.drawable.alert_grey_btn);
                    reject.setTextColor(Color.BLACK);
                    reject.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    Button submit = (Button) dialog.findViewById(R.id.submit);
                    submit.setText("Play now");
                    submit.setBackgroundResource(R.drawable.alert_green_btn);
                    submit.setTextColor(Color.WHITE);
                    submit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentTransaction ft = getFragmentManager()
                                    .beginTransaction();
                            ft.add(R.id.container, new OfflineFragment());
                            ft.addToBackStack("offline");
                            ft.commit();
                            dialog.dismiss();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
                // Runs for every result: it clears the progress bar, lets the user dismiss the
                // notification, and posts under the same id so it replaces the progress
                // notification.
                mBuilder.setProgress(0, 0, false);
                mBuilder.setOngoing(false);
                mNotifyManager.notify(id, mBuilder.build());

            }
        }
        /**
         * Access-denied dialog with two ways forward. REGISTER opens the Register activity. LOGIN
         * calls the fragment's own startActivity(), which opens SignIn with request code 55 for
         * onActivityResult.
         */
        public void showSigninDialog() {

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.alert_dialog_delete);

            TextView title = (TextView) dialog.findViewById(R.id.title);
            TextView msg = (TextView) dialog.findViewById(R.id.message);
            ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
            img.setImageResource(R.drawable.access_denied);
            title.setText("Access Denied!");
            msg.setText("To gain access please Register or Login?");

            Button reject = (Button) dialog.findViewById(R.id.reject);
            reject.setText("REGISTER");
            reject.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent reg = new Intent(getActivity(),
                            Register.class);
                    startActivity(reg);
                    dialog.dismiss();
                }
            });
            Button submit = (Button) dialog.findViewById(R.id.submit);
            submit.setText("LOGIN");
            submit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This no-argument startActivity is the fragment method defined below, not the
                    // framework call.
                    startActivity();
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        }

        /**
         * Rebuilds a playable video from stored chunks. Each File in filelist is decrypted in list
         * order and appended to one cache temp file, which is then handed to VideoPlayerActivity.
         * params[0] is the title shown by the player.
         */
        public class MergeFileExample extends AsyncTask<String, String, String> {

            ProgressDialog pdialog;
            File convertedFile;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pdialog = new ProgressDialog(con);
                pdialog.setCancelable(false);
                pdialog.setCanceledOnTouchOutside(false);
                pdialog.setMessage("Initializing...");
                pdialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                FileOutputStream ostream = null;
                FileInputStream fis = null;
                try {
                    // The cache is trimmed before the new temp file is created in it.
                    ConfigApp.trimCache(con);
                    convertedFile = File.createTempFile("cachefiles",
                            ".cf",
                            con.getCacheDir());

                    ostream = new FileOutputStream(
                            convertedFile);
                    // List order is the join order. The output is just the decrypted bytes of each
                    // chunk back to back, so filelist must be sorted by chunk index before this
                    // runs.
                    for (File srFile : filelist) {

                        fis = new FileInputStream(srFile);
                        // Each chunk is read with one read call into a buffer sized to its file
                        // length, and its whole decrypted content is written out.
                        byte[] fileBytes = new byte[(int) srFile.length()];

                        fis.read(fileBytes, 0, (int) srFile.length());

                        byte[] decbytes = AESencrp.decrypt(fileBytes);

                        ostream.write(decbytes);
                        ostream.flush();

                        fis.close();

                    }

                    // deleteOnExit only marks the file for removal when the VM exits, so the
                    // player can still read it after this task ends.
                    convertedFile.deleteOnExit();
                    ostream.close();
                } catch (Exception ioe) {
                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity(),
                                            null) // Context
                                            .getDescription(Thread.currentThread().getName(), // Current thread
                                                    ioe)) // The exception.
                            .setFatal(false) // False indicates a handled exception
                            .build());
                    ioe.printStackTrace();
                    // A partial copy is not played.
                    if (convertedFile != null) {
                        convertedFile.delete();
                        convertedFile = null;
                    }
                } finally {
                    try {
                        if (fis != null) fis.close();
                        if (ostream != null) ostream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("M-1", params[0]);
                // The title is returned whether or not merging worked. onPostExecute tells the two
                // apart by checking whether convertedFile is null.
                return params[0];
            }

            @Override
            protected void onPostExecute(String result_title) {
                super.onPostExecute(result_title);

                if (pdialog != null) {
                    pdialog.dismiss();
                }
                // A null convertedFile means the catch removed a partial copy. filelist is still
                // cleared, so the next attempt starts empty.
                if (convertedFile == null) {
                    filelist.clear();
                    Toast.makeText(con, "Unable to play video", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent startvideo = new Intent(con,
                        VideoPlayerActivity.class);
                startvideo.putExtra("title_name", result_title);
                startvideo.putExtra("dir", "null");
                startvideo.putExtra("path",
                        "" + convertedFile.getAbsolutePath());
                startvideo.putExtra("current_id",
                                                        "" + lesson_id_list.get(less));
                startvideo.putExtra("video_type", "offline");
                startvideo.putExtra("video_pgtype", "offlinevideo");
                Log.e("M-2", result_title);
                Log.e("M-3", convertedFile.getAbsolutePath());
                Log.e("M-4", "" + lesson_id_list.get(less));
                con.startActivity(startvideo);
                // filelist is cleared after each play so the next merge does not append this
                // lesson's chunks again.
                filelist.clear();
            }

        }

        /**
         * Reads a whole file into one array. The loop is needed because a single read may return
         * fewer bytes than asked. The loop ends when the array is full or read returns -1, and a
         * shorter stream then raises the IOException below. An empty file returns an empty array
         * without reading.
         */
        public byte[] getBytesFromFile(File file) throws IOException {
            // Get the size of the file
            long length = file.length();

            // You cannot create an array using a long type.
            // It needs to be an int type.
            // Before converting to an int type, check
            // to ensure that file is not larger than Integer.MAX_VALUE.
            if (length > Integer.MAX_VALUE) {
                throw new IOException("File is too large!");
            }

            // Create the byte array to hold the data
            byte[] bytes = new byte[(int) length];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;
            InputStream is = new FileInputStream(file);
            try {
                while (offset < bytes.length
                        && (numRead = is.read(bytes, offset, bytes.length
                        - offset)) >= 0) {
                    offset += numRead;
                }
            } finally {
                // Close the input stream
                is.close();
            }

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file "
                        + file.getName());
            }

            return bytes;
        }


        /**
         * Checks online play for the lesson at the adapter's less. When online, it sends a HEAD
         * request to the low-quality stream URL. Status 200 leads to ConfigApp.check for the
         * course, and any other status to "Coming Soon". Offline or after an exception, the result
         * is an empty string.
         */
        private class verify_online_play extends
                AsyncTask<Void, Void, String> {
            ProgressDialog pdialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pdialog = new ProgressDialog(con);
                pdialog.setCancelable(false);
                pdialog.setCanceledOnTouchOutside(false);
                pdialog.setMessage("Initializing...");
                pdialog.show();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                Log.i("", "11>>>" + result);
                if (pdialog != null) {
                    if (pdialog.isShowing()) {
                        pdialog.dismiss();
                    }
                }

                // Here a local less is built from the adapter's g_pos and c_pos and shadows the
                // field less read in doInBackground. The player gets title, directory, path and id
                // from the same flat index.
                if (result.equalsIgnoreCase("gohead")) {

                    int less = 0;

                    for (int i = 0; i < g_pos; i++) {
                        less = less + getChildrenCount(i);
                    }
                    less = less + c_pos;



                    Intent startvideo = new Intent(LessonPlanExpandable.this.con,
                            VideoPlayerActivity.class);
                    startvideo.putExtra("title_name",
                            lesson_name.get(less));
                    startvideo.putExtra("dir", ""
                            + dir_list.get(less));
                    startvideo.putExtra("path",
                            android_path_list.get(less));
                    startvideo.putExtra("current_id",
                            lesson_id_list.get(less));
                    startvideo.putExtra("video_type", "lessons");
                    startvideo.putExtra("video_pgtype", "lessonvideo");


                    con.startActivity(startvideo);
                } else if (result.equalsIgnoreCase("restrict")) {
                    // "restrict" shows an OK-only alert. It cannot be cancelled by Back, but a
                    // touch outside closes it.
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            getActivity());
                    alert.setTitle("Alert!");
                    alert.setMessage(
                            "Sorry! This course has been restricted by your admin/teacher.")
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }
                            );

                    AlertDialog alertDialog = alert.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                } else if (result.equalsIgnoreCase("renewal")) {
                    // For "renewal", REG_TYPE E, C or G gets "Renew now" and F gets "Upgrade now".
                    // Both open My_Account with a type extra of Renewal or Upgrade. Any other type
                    // gets only the Later button.
                    AlertDialog.Builder alertbox;

                    alertbox = new AlertDialog.Builder(con);
                    alertbox.setCancelable(false);


                    if (ConfigApp.getKey(con, ConfigApp.REG_TYPE)
                            .equalsIgnoreCase("E")
                            || ConfigApp.getKey(con, ConfigApp.REG_TYPE)
                            .equalsIgnoreCase("C")
                            || ConfigApp.getKey(getActivity(),
                            ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
                        alertbox.setTitle(getString(R.string.renew_msgtitle));
                        alertbox.setMessage(getString(R.string.renew_msg));
                        alertbox.setPositiveButton("Renew now",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        Bundle extras = new Bundle();
                                        extras.putString("type", "Renewal");
                                        Intent account = new Intent(activity, My_Account.class);
                                        account.putExtras(extras);
                                        activity.startActivity(account);
                                        dialog.dismiss();
                                    }
                                });
                    } else if (ConfigApp.getKey(con, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
                        alertbox.setTitle(getString(R.string.renew_msgtitle));
                        alertbox.setMessage(getString(R.string.upgrade_msg));
                        alertbox.setPositiveButton("Upgrade now",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        Bundle extras = new Bundle();
                                        extras.putString("type", "Upgrade");
                                        Intent account = new Intent(activity, My_Account.class);
                                        account.putExtras(extras);
                                        activity.startActivity(account);
                                        dialog.dismiss();
                                    }
                                });
                    }
                    alertbox.setNegativeButton("Later",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = alertbox.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                } else if (result.equalsIgnoreCase("Coming Soon")) {
                    // largeVideos files the reminder under the fragment's index; it takes the
                    // adapter's, which the check used.
                    CenturyLessonFragment.this.less = less;
                    largeVideos();
                } else {
                    // Any other result, including the empty string from offline or failed checks,
                    // is shown as a toast.
                    Toast.makeText(con,
                            result, Toast.LENGTH_SHORT)
                            .show();
                }

            }

            @Override
            protected String doInBackground(Void... params) {
                String pass = "";

                if (ConfigApp.isInternetAvailable(LessonPlanExpandable.this.con)) {
                    try {

                        // setFollowRedirects is static. It turns off redirects for every
                        // HttpURLConnection created afterwards in the process, not only this one,
                        // so a redirect reply counts as a non-200 status here.
                        HttpURLConnection.setFollowRedirects(false);
                        URL url = new URL(ConfigApp.BASEURL_VIDEOSTREAM
                                + dir_list.get(less) + ConfigApp.Android_low_path
                                + android_path_list.get(less));
                        HttpURLConnection urlConnection = (HttpURLConnection) url
                                .openConnection();
                        // HEAD asks only for the status line and headers, so the video body is not
                        // transferred just to test that it exists.
                        urlConnection.setRequestMethod("HEAD");

                        if (urlConnection.getResponseCode() == 200) {
                            pass = ConfigApp.check(LessonPlanExpandable.this.con,
                                    c_id);
                            Log.e("TESTER", "verify_online_play > C_ID" + c_id);
                        } else {
                            pass = "Coming Soon";
                        }
                    } catch (Exception e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(),
                                                null) // Context
                                                .getDescription(Thread.currentThread().getName(), // Current thread
                                                        e)) // The exception.
                                .setFatal(false) // False indicates a handled exception
                                .build());
                    }
                }
                return pass;
            }

        }


        /**
         * Runs the checks before a download. doInBackground returns ConfigApp.check's result. Only
         * when that is "gohead" does it also call check_user_download_limit and store the reply
         * text in res. A download starts only when the result is "gohead" and res is "true".
         */
        class verify_user extends AsyncTask<Void, Void, String> {
            ProgressDialog pdialog;
            InputStream is;
            String res = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pdialog = new ProgressDialog(con);
                pdialog.setCancelable(false);
                pdialog.setCanceledOnTouchOutside(false);
                pdialog.setMessage("Initializing...");
                pdialog.show();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                Log.i("", ">>>>>" + result + "," + res);

                if (pdialog != null) {
                    if (pdialog.isShowing()) {
                        pdialog.dismiss();
                    }
                }

                if (result.equalsIgnoreCase("gohead") && res.equalsIgnoreCase("true")) {

                    // The notification is built before Downloader is created, because
                    // Downloader.onPreExecute posts to mNotifyManager with mBuilder at once.
                    mNotifyManager =
                            (NotificationManager) con.
                                    getSystemService(Context.NOTIFICATION_SERVICE);
                    mBuilder = new NotificationCompat.Builder(con);
                    mBuilder.setContentTitle("" + lesson_name.get(less)).setContentText("Download in progress").setSmallIcon(R.drawable.donwload_notification);
                    mBuilder.setOngoing(true);

                    Intent notificationIntent = new Intent(con, OfflineFragment.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // nextInt(1000) gives 0 to 999, so parallel downloads usually get separate
                    // notifications, though two can draw the same id and share one.
                    id = new Random().nextInt(1000);

                    // The id is also the PendingIntent request code, so intents made with
                    // different ids are kept apart rather than merged.
                    intent = PendingIntent.getActivity(con, id,
                            notificationIntent, 0);
                    mBuilder.setContentIntent(intent);
                    mBuilder.setAutoCancel(true);
                    // The argument order must match Downloader's f_url[0] to f_url[3]: directory,
                    // file path, lesson id and lesson name. All four are read at the adapter's
                    // less.
                    new Downloader().execute(dir_list.get(less), android_path_list.get(less), lesson_id_list.get(less), lesson_name.get(less));
                } else if (result.equalsIgnoreCase("restrict")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            getActivity());
                    alert.setTitle("Alert!");
                    alert.setMessage(
                            "Sorry! This course has been restricted by your admin/teacher.")
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }
                            );

                    AlertDialog alertDialog = alert.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                } else if (result.equalsIgnoreCase("renewal")) {

                    AlertDialog.Builder alertbox;

                    alertbox = new AlertDialog.Builder(con);
                    alertbox.setCancelable(false);
                    if (ConfigApp.getKey(con, ConfigApp.REG_TYPE)
                            .equalsIgnoreCase("E")
                            || ConfigApp.getKey(con, ConfigApp.REG_TYPE)
                            .equalsIgnoreCase("C")
                            || ConfigApp.getKey(getActivity(),
                            ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
                        alertbox.setTitle(getString(R.string.renew_msgtitle));
                        alertbox.setMessage(getString(R.string.renew_msg));
                        alertbox.setPositiveButton("Renew now",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        Bundle extras = new Bundle();
                                        extras.putString("type", "Renewal");
                                        Intent account = new Intent(activity, My_Account.class);
                                        account.putExtras(extras);
                                        activity.startActivity(account);
                                        dialog.dismiss();
                                    }
                                });

                    } else if (ConfigApp.getKey(con, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {

                        alertbox.setTitle(getString(R.string.renew_msgtitle));
                        alertbox.setMessage(getString(R.string.upgrade_msg));
                        alertbox.setPositiveButton("Upgrade now",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        Bundle extras = new Bundle();
                                        extras.putString("type", "Upgrade");
                                        Intent account = new Intent(activity, My_Account.class);
                                        account.putExtras(extras);
                                        activity.startActivity(account);
                                        dialog.dismiss();
                                    }
                                });

                    }
                    alertbox.setNegativeButton("Later",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = alertbox.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                } else if (res.equalsIgnoreCase("false")) {
                    // res is only filled when the result is "gohead", so this branch means the
                    // course check passed but the limit reply was "false".
                    Toast.makeText(con,
                            "Your download limit exceeds. Please delete some files", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Everything else ends here, including a limit request that failed and left
                    // res empty.
                    Toast.makeText(con,
                            "Something went wrong", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                String ret = ConfigApp.check(LessonPlanExpandable.this.con, c_id);
                if (ret.equalsIgnoreCase("gohead")) {

                    try {
                        URL url = new URL(
                                ConfigApp.BASEURL
                                        + "index.php/capp/check_user_download_limit/"
                                        + ConfigApp.getKey(con,
                                        ConfigApp.REG_ID));
                        HttpURLConnection urlConnection = (HttpURLConnection) url
                                .openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection
                                .setRequestProperty("Content-Type",
                                        "application/x-www-form-urlencoded");
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        is = urlConnection.getInputStream();

                    } catch (UnsupportedEncodingException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(),
                                                null) // Context
                                                .getDescription(Thread.currentThread().getName(), // Current thread
                                                        e)) // The exception.
                                .setFatal(false) // False indicates a handled exception
                                .build());
                    } catch (IOException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(),
                                                null) // Context
                                                .getDescription(Thread.currentThread().getName(), // Current thread
                                                        e)) // The exception.
                                .setFatal(false) // False indicates a handled exception
                                .build());
                    }
                    // convert response to string
                    try {
                        // The reply is read as ISO-8859-1 through a buffer of 8 characters, with
                        // lines joined without separators. If the connection failed, is is null
                        // and this throws, the catch reports it, and res stays empty.
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(is, "iso-8859-1"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        is.close();
                        res = sb.toString();
                    } catch (Exception e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(),
                                                null) // Context
                                                .getDescription(Thread.currentThread().getName(), // Current thread
                                                        e)) // The exception.
                                .setFatal(false) // False indicates a handled exception
                                .build());
                        Log.e("Buffer Error",
                                "Error converting result " + e.toString());
                    }

                }
                return ret;
            }

        }

        /**
         * Holds the row's views for one bind. download is looked up but not shown or hidden by
         * getChildView.
         */
        private class ViewHolder {
            TextView child_txt;
            ImageButton download, moredownld_vbtn, moreshare_vbtn;
        }


    }

    /**
     * Fragment-level check before online play of the lesson at g_pos and c_pos. It runs
     * ConfigApp.check for c_id and, on "gohead", starts VideoPlayerActivity for that lesson. The
     * progress dialog stays up until the check returns.
     */
    class verify_user extends AsyncTask<Void, Void, String> {
        ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setCancelable(false);
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.setMessage("Initializing...");
            pdialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String ret = ConfigApp.check(getActivity(), c_id);
            Log.e("TESTER", "C_ID" + c_id);
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i("", "22>>>" + result);
            if (pdialog != null) {
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }
            }

            if (result.equalsIgnoreCase("gohead")) {

                // The flat index is computed through ladapter: children of the groups before g_pos
                // plus c_pos. For example, with g_pos 2, groups 0 and 1 holding 5 and 4 lessons
                // and c_pos 1, the index is 10.
                int position = 0;
                for (int i = 0; i < g_pos; i++) {
                    position = position + ladapter.getChildrenCount(i);
                }
                position = position + c_pos;

                Intent startvideo = new Intent(getActivity(),
                        VideoPlayerActivity.class);
                // The title comes from the group's child name. load_lesson and filterData add it
                // alongside lesson_name, so both hold the same text for the same lesson.
                startvideo.putExtra("title_name",
                        ladapter.getChild(g_pos, c_pos).toString());
                startvideo.putExtra("dir", ""
                        + dir_list.get(position));
                startvideo.putExtra("path",
                        android_path_list.get(position));
                startvideo.putExtra("current_id",
                        lesson_id_list.get(position));
                startvideo.putExtra("video_type", "lessons");
                startvideo.putExtra("video_pgtype", "lessonvideo");

                startActivity(startvideo);
            } else if (result.equalsIgnoreCase("restrict")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        getActivity());
                alert.setTitle("Alert!");
                alert.setMessage(
                        "Sorry! This course has been restricted by your admin/teacher.")
                        .setCancelable(false)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }
                        );

                AlertDialog alertDialog = alert.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            } else if (result.equalsIgnoreCase("renewal")) {
                // Unlike the adapter's checks, this renewal dialog does not look at REG_TYPE:
                // "Renew now" always opens SignUp.
                AlertDialog.Builder alertbox = new AlertDialog.Builder(
                        getActivity());
                alertbox.setTitle(getString(R.string.renew_msgtitle));
                alertbox.setMessage(getString(R.string.renew_msg))
                        .setCancelable(false)
                        .setPositiveButton("Renew now",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        Intent signup = new Intent(getActivity(), SignUp.class);
                                        startActivity(signup);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("Later",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert = alertbox.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            } else {
                // Other results, including an empty one, are shown as a toast.
                Toast.makeText(getActivity(),
                        result, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Opens every group of the current adapter. ladapter must already be set, which happens only
     * after load_lesson succeeds.
     */
    public static void expandAll() {
        int count = ladapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandlist.expandGroup(i);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts SignIn with request code 55, which is the code onActivityResult watches for.
     */
    public void startActivity() {
        Intent signin = new Intent((AppCompatActivity) getActivity(), SignIn.class);
        startActivityForResult(signin, 55);
    }

    /**
     * ArrayList.clone is a shallow copy: new lists holding the same String objects. Later clears
     * and adds on the working lists therefore leave this snapshot unchanged.
     */
    public void copyList() {
        lesson_name_fd1 =(ArrayList) lesson_name.clone();
        dir_list_fd1 = ( ArrayList) dir_list.clone();
        android_path_list_fd1 = ( ArrayList) android_path_list.clone();
        lesson_id_list_fd1 = ( ArrayList) lesson_id_list.clone();
        interactive_list_fd1 = ( ArrayList) interactive_list.clone();
        lesson_chapter_id_fd1 = ( ArrayList) lesson_chapter_id.clone();
    }

    /**
     * Slow-connection dialog. Its button adds LandingPage_before over R.id.container with back
     * stack entry "Main". Back closes the dialog, but a touch outside does not.
     */
    private void networkSlow() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_image_single);

        ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
        img.setImageResource(R.drawable.slow_connection);

        Button submit = (Button) dialog.findViewById(R.id.submit);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();

                fragmentTransaction.add(R.id.container, new LandingPage_before());
                fragmentTransaction.addToBackStack("Main");
                fragmentTransaction.commit();
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void noDataDialog() {

        // Hands the network alert to ConfigApp.networkAlerter with the current activity.
        ConfigApp.networkAlerter(getActivity());

    }

    /**
     * Cancels the chapter and lesson loads if they are pending or running. A cancelled AsyncTask
     * gets onCancelled instead of onPostExecute, so a chapter load stopped here never starts
     * load_lesson, and the list stays empty until the view is created again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (lch != null) {
            if (lch.getStatus() == AsyncTask.Status.RUNNING
                    || lch.getStatus() == AsyncTask.Status.PENDING) {
                lch.cancel(true);
            }
        }
        if (ll != null) {
            if (ll.getStatus() == AsyncTask.Status.RUNNING
                    || ll.getStatus() == AsyncTask.Status.PENDING) {
                ll.cancel(true);
            }
        }

        if (vuser != null) {
            vuser.cancel(true);
        }

        // The options menu is rebuilt and the activity stop is reported to analytics on every
        // stop.
        getActivity().invalidateOptionsMenu();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
                getActivity());
    }

    /**
     * Static search over lesson names. It keeps lessons whose lower-cased name contains the
     * lower-cased query, and an empty query keeps all of them. It acts on the lists and adapter of
     * the instance that last loaded, so copyList must have run and ladapter must be set.
     */
    public static void filterData(String query){
        query = query.toLowerCase();
        lesson_name_fd.clear();
        dir_list_fd.clear();
        android_path_list_fd.clear();
        lesson_id_list_fd.clear();
        interactive_list_fd.clear();
        lesson_chapter_id_fd.clear();
        // groups is cleared and refilled with new empty Groups, one per chapter in chapt order, so
        // group j still matches chapt_id j. The adapter holds this same list object.
        groups.clear();

        if (chapt.size() > 0) {

            Group[] g1 = new Group[chapt.size()];

            for (int i = 0; i < chapt.size(); i++) {
                g1[i] = new Group(chapt.get(i));
                groups.add(g1[i]);
            }

        }

        // The working lists are reset from the full snapshot and copied into the _fd lists. The
        // loop scans the _fd lists while the working lists are cleared and refilled, so reading
        // and writing never touch the same list.
        lesson_name =(ArrayList) lesson_name_fd1.clone();
        dir_list = ( ArrayList) dir_list_fd1.clone();
        android_path_list = ( ArrayList) android_path_list_fd1.clone();
        lesson_id_list = ( ArrayList) lesson_id_list_fd1.clone();
        interactive_list = ( ArrayList) interactive_list_fd1.clone();
        lesson_chapter_id = ( ArrayList) lesson_chapter_id_fd1.clone();

        lesson_name_fd =(ArrayList) lesson_name.clone();
        dir_list_fd = ( ArrayList) dir_list.clone();
        android_path_list_fd = ( ArrayList) android_path_list.clone();
        lesson_id_list_fd = ( ArrayList) lesson_id_list.clone();
        interactive_list_fd = ( ArrayList) interactive_list.clone();
        lesson_chapter_id_fd = ( ArrayList) lesson_chapter_id.clone();

// clearing data
        lesson_name.clear();
        dir_list.clear();
        android_path_list.clear();
        lesson_id_list.clear();
        interactive_list.clear();
        lesson_chapter_id.clear();

        // Chapter-major order, as in load_lesson, keeps the flat index rule for the filtered set.
        // For example, query "ang" with "Angles" and "Triangles" in chapter 0 and "Lines" in
        // chapter 1 keeps indexes 0 and 1 and leaves chapter 1 empty.
        for (int j = 0; j < chapt.size(); j++) {
            for (int i = 0; i < lesson_name_fd.size(); i++) {
                if(lesson_chapter_id_fd.get(i).toString().equalsIgnoreCase(chapt_id.get(j))){
                    // query was lower-cased above, so this only tests for the empty string. An
                    // empty query adds every lesson of the chapter unchanged.
                    if(!query.equalsIgnoreCase("")){
                        if (lesson_name_fd.get(i).toLowerCase()
                                .contains(query)) {
                            groups.get(j).children.add(lesson_name_fd.get(i));
                            lesson_name.add(lesson_name_fd.get(i));
                            dir_list.add(dir_list_fd.get(i));
                            android_path_list.add(android_path_list_fd.get(i));
                            lesson_id_list.add(lesson_id_list_fd.get(i));
                            interactive_list.add(interactive_list_fd.get(i));
                            lesson_chapter_id.add(lesson_chapter_id_fd.get(i));
                        }
                    }else{
                        groups.get(j).children.add(lesson_name_fd.get(i));
                        lesson_name.add(lesson_name_fd.get(i));
                        dir_list.add(dir_list_fd.get(i));
                        android_path_list.add(android_path_list_fd.get(i));
                        lesson_id_list.add(lesson_id_list_fd.get(i));
                        interactive_list.add(interactive_list_fd.get(i));
                        lesson_chapter_id.add(lesson_chapter_id_fd.get(i));
                    }
                }
            }
        }
        // The same adapter object is set on the list again. It reads the groups list that was just
        // changed in place.
        ladapter.notifyDataSetChanged();
        expandlist.setAdapter(ladapter);
        // The count is the number of lessons kept. The app-wide context is used because a static
        // method has no fragment to take one from.
        Toast.makeText(GoogleAnalyticsApp.getContext(), lesson_name.size()+" results found.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the SignIn result for request code 55. When status is "true", navigation is
     * refreshed and c_id is looked up in the comma-separated C_ID key. If c_id is not found,
     * LandingPage_after is added over this screen. For example, C_ID "12,15" with c_id 15 keeps
     * this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 55) {
            if (data != null) {
                if (!data.getStringExtra("status").isEmpty()) {
                    if (data.getStringExtra("status").equalsIgnoreCase("true")) {
                        ConfigApp.updateNavig(getActivity());
                        String[] ss = ConfigApp.getKey(getActivity(),
                                ConfigApp.C_ID).toString().split(",");
                        boolean temp = false;
                        for (int i = 0; i < ss.length; i++) {
                            if (ss[i].equalsIgnoreCase("" + c_id)) {
                                temp = true;
                            }
                        }
                        if (!temp) {
                            FragmentTransaction fragmentTransaction = getFragmentManager()
                                    .beginTransaction();
                            fragmentTransaction.add(R.id.container,
                                    new LandingPage_after());
                            fragmentTransaction.addToBackStack("Main");
                            fragmentTransaction.commit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Dialog shown when the stream check returned "Coming Soon". "Remind me" sends the lesson id
     * at the fragment's less to the server on a background thread, and "Cancel" only closes the
     * dialog.
     */
    private void largeVideos() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remind_me_layout);
        dialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView user_name = (TextView) dialog.findViewById(R.id.user_name);
        TextView remind_me = (TextView) dialog.findViewById(R.id.remind_me);
        ImageView msg = (ImageView) dialog.findViewById(R.id.msg);
        msg.setImageResource(R.drawable.higher_file_lesson);
        title.setTextColor(Color.parseColor("#EE3737"));
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        user_name.setText("Dear "
                + ConfigApp.getKey(getActivity(), ConfigApp.USERNAME)
                + ",");

        remind_me.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain Thread is used because Android rejects network calls on the main thread.
                // The dialog closes at once without waiting for the reply.
                Thread register_for_update = new Thread() {
                    public void run() {
                        try {
                            if (ConfigApp.isInternetAvailable(getActivity())) {

                                URL updateURL = new URL(ConfigApp.BASEURL
                                        + "index.php/capp/insert_interactive_lesson/"
                                        + ConfigApp.getKey(getActivity(),
                                        ConfigApp.REG_ID) + "/"
                                        + lesson_id_list.get(less));
                                Log.e("INTERACT_URL", updateURL.toString());
                                HttpURLConnection urlConnection = (HttpURLConnection) updateURL
                                        .openConnection();
                                urlConnection.setRequestMethod("GET");
                                urlConnection.connect();

                                BufferedReader streamReader = new BufferedReader(
                                        new InputStreamReader(urlConnection
                                                .getInputStream()));
                                StringBuilder responseStrBuilder = new StringBuilder();

                                String inputStr;
                                String newLine = System
                                        .getProperty("line.separator");
                                // Lines are joined with the system line separator, and the result
                                // is trimmed before it is compared. Only "true", "false" and "3"
                                // lead to a Toast call, and any other reply is only logged.
                                while ((inputStr = streamReader.readLine()) != null) {
                                    responseStrBuilder.append(inputStr
                                            + newLine);
                                }
                                streamReader.close();

                                Log.e("INTERACT_RESPONSE",
                                        responseStrBuilder.toString().trim());

                                if (responseStrBuilder.toString().trim()
                                        .equalsIgnoreCase("true")) {

                                    Toast.makeText(getActivity(),
                                            "We will be remind you",
                                            Toast.LENGTH_LONG).show();
                                } else if (responseStrBuilder.toString().trim()
                                        .equalsIgnoreCase("false")) {

                                    Toast.makeText(getActivity(),
                                            "Sorry! Already added",
                                            Toast.LENGTH_LONG).show();

                                } else if (responseStrBuilder.toString().trim()
                                        .equalsIgnoreCase("3")) {

                                    Toast.makeText(getActivity(),
                                            "Sorry! Please do it again",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in the request, including one raised when no activity
                            // is attached, goes to analytics, and the thread then ends.
                            t.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(
                                            new StandardExceptionParser(getActivity(),
                                                    null) // Context
                                                    .getDescription(Thread.currentThread().getName(), // Current thread
                                                            e)) // The exception.
                                    .setFatal(false) // False indicates a handled exception
                                    .build());
                        }
                    }
                };
                register_for_update.start();

                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

}
