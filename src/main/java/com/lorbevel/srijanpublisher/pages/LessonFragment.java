/*
 * Shows one course's chapters as groups in an expandable list, with each chapter's lessons as its
 * children. The data comes from the server through Volley when a connection exists, or from the
 * bundled chapters.json and lessons.json assets when it does not. Chapters load first, and only
 * once they have produced Group objects are lessons matched to them by CHAPTER_ID. Each matched
 * lesson fills a set of parallel static lists whose flat index follows the list's group-then-child
 * order. The inner adapter draws the rows and handles taps. A lesson with an encrypted manifest
 * under Wings/logs is rebuilt from its encrypted parts and played locally; otherwise access is
 * checked and the video is streamed, or downloaded into encrypted parts plus a manifest.
 * filterData rebuilds groups and lists from the snapshot copyList takes, and onStop cancels the
 * running tasks and queued requests.
 */
package com.lorbevel.srijanpublisher.pages;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fastaccess.permission.base.PermissionFragmentHelper;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LandingPage_after;
import com.lorbevel.srijanpublisher.LandingPage_before;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.login.SignIn;
import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.player.VideoPlayerActivity;
import com.lorbevel.srijanpublisher.player.YouTubeDemoPlayer;
import com.lorbevel.srijanpublisher.register.My_Account;
import com.lorbevel.srijanpublisher.register.Register;
import com.lorbevel.srijanpublisher.register.SignUp;
import com.lorbevel.srijanpublisher.services.ConnectionReceiver;
import com.lorbevel.srijanpublisher.utility.AESencrp;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.Group;
import com.lorbevel.srijanpublisher.utility.ImageLoader;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonFragment extends Fragment implements ConnectionReceiver.ConnectionReceiverListener, OnPermissionCallback
{
    /**
     * Parser the offline tasks use to turn an asset stream into a JSONArray.
     */
    JSONParser jParser;
    /**
     * Shared by both loading paths. It holds the chapter array during the chapter step and is
     * replaced by the lesson array in the lesson step. The offline tasks only reassign it when no
     * connection is present; otherwise they read whatever the previous step left here.
     */
    JSONArray arr;
    /**
     * values is the chapter object being examined, and c1 is the lesson object being examined
     * inside the nested lesson loops.
     */
    JSONObject values, c1;
    private loadChapterOfflineAsync chapterOfflineAsync;
    private loadLessonOfflineAsync lessonOfflineAsync;
    private ImageLoader imageLoader;
    /**
     * One Group per chapter, in the same order as chapt. The lesson loops append to g[i].children,
     * videopath and videofilename. groups holds the same objects, so the adapter sees those
     * additions without being rebuilt.
     */
    Group[] g;
    /**
     * Static so the static expandAll and filterData can reach the list without a fragment
     * instance. It is reassigned each time the view is created.
     */
    static ExpandableListView expandlist;
    TextView lesson_txt;
    LinearLayout emptyState;
    ProgressBar pbar;
    View view;
    ArrayAdapter<String> adapter;
    ListView list;
    Dialog dialog;
    GridView grid;
    private String TAG = "LessonFragment";
    int pos = 0;
    boolean first_launch = false;
    String file = "";
    /**
     * Index of the group opened by the last tap, or -1 when none is open. onGroupClick and the
     * restore step in loadLessonsVolley compare against it to decide between expanding and
     * collapsing.
     */
    int previousItem = -1;

    /**
     * Fragment-level group and child position read by the outer verify_user. The adapter declares
     * fields with the same names, which shadow these inside adapter code and its tasks.
     */
    int g_pos = 0, c_pos = 0;
    /**
     * less is a flat lesson index read by fragment-level code such as largeVideos. last_expand is
     * the group index that a completed download expands again after the adapter is replaced.
     */
    int less = 0, last_expand = 0;
    /**
     * Set to true by the adapter's verify_user just before a Downloader starts. While it is true,
     * the download entry points skip saveToOfflineDialog, so only one save runs at a time.
     */
    Boolean Downloading = false;
    /**
     * Chapter name of the row whose save dialog was opened. Downloader writes it into the manifest
     * as the second field.
     */
    String selected_chap;
    Tracker t;
    /**
     * Captured once in onCreateView. Downloader formats this value, so the save date recorded in a
     * manifest is the moment the view was created, not the moment the download ran.
     */
    private Date date;
    private DateFormat dateFormat;
    /**
     * Results of checkSelfPermission taken in onCreate, where 0 means granted. getChildView picks
     * the thumbnail loader only when both are 0. Nothing in the shown code reads them again after
     * a grant.
     */
    int writeStorage;
    int readStorage;
    /**
     * Both storage permissions are requested together from getChildView, and
     * onPermissionNeedExplanation checks which of them were declined.
     */
    private static final String[] MULTI_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Enabled when the MYGENIE key reads "true" in any letter case. With it set, every row shows
     * the share menu, and taps can only play lessons already saved on the device.
     */
    Boolean myGenie = false;
    /**
     * Keeps getChildView from requesting permissions more than once per fragment instance, even
     * though it is called for every drawn row.
     */
    private boolean isPermisnChk = false;

    /**
     * Permission-explanation dialog. It is created once by getAlertDialog and reused with a new
     * message and button on each later call.
     */
    private AlertDialog builder;
    private String[] neededPermission;
    private PermissionFragmentHelper permissionFragmentHelper;
    /**
     * Static adapter, replaced after each successful load and after each completed download.
     * expandAll, filterData and the outer verify_user reach the current lesson rows through it.
     */
    static LessonPlanExpandableListAdapter1 ladapter;
    /**
     * Chapter name placed in share text. getGroupView sets it while drawing groups, and each share
     * menu action overwrites it with the tapped row's chapter just before building the share body.
     */
    private String shareChapterName = "";
    /**
     * Three families of parallel lists, all indexed alike. The plain lists hold the rows currently
     * shown, with flat index = children of earlier groups + child position. The _fd lists are
     * filterData's working copy, and the _fd1 lists are the full snapshot copyList takes after
     * loading.
     */
    public static ArrayList<String> chapt, chapt_id, lesson_name, dir_list, android_path_list, lesson_id_list, interactive_list, youtubeid_path_list, lesson_chapter_id, lesson_name_fd, dir_list_fd, android_path_list_fd, lesson_id_list_fd, interactive_list_fd, youtubeid_path_list_fd, lesson_chapter_id_fd,
            lesson_id_list_fd1, interactive_list_fd1,youtubeid_path_list_fd1,
            lesson_name_fd1, dir_list_fd1, android_path_list_fd1, lesson_chapter_id_fd1;
    /**
     * The list handed to the adapter. filterData clears and refills it in place, so the existing
     * adapter sees the new groups.
     */
    static ArrayList<Group> groups;
    /**
     * Course whose chapters are loaded. It is placed in both request URLs and in the asset
     * filters, and is checked against the user's course list after sign-in.
     */
    public static String c_id;
    List<File> filelist;
    /**
     * Formatted save date Downloader puts in the manifest as its fourth field.
     */
    private String offlineCurrentdate = "";
    /**
     * Task references kept so onStop can cancel any task that has not finished.
     */
    verify_user vuser;
    LessonPlanExpandableListAdapter1.verify_online_play verify_onplay;
    LessonPlanExpandableListAdapter1.MergeFileExample mergeFileExample;

    /**
     * Reads the MYGENIE flag, installs the uncaught-exception handler and records the storage
     * permission state before any view exists, because getChildView later reads both permission
     * fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ConfigApp.getKey(getActivity(), ConfigApp.MYGENIE).equalsIgnoreCase("true")) {
            myGenie = true;
        }

        // Replaces the default uncaught-exception handler for the whole process, not only for this
        // fragment.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
        // The helper routes permission results back to this fragment's OnPermissionCallback
        // methods.
        permissionFragmentHelper = PermissionFragmentHelper.getInstance(this);
        readStorage = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        writeStorage = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Registers this fragment as the connectivity listener each time it resumes, so
     * onNetworkConnectionChanged reaches the fragment that is currently visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsApp.getInstance().setConnectionListener(this);
    }

    /**
     * Builds the view, sets up analytics, re-creates every static list, picks the course id and
     * starts the load chain. A connection leads to loadChapterVolley, and its absence leads to
     * loadChapterOfflineAsync; either one then hands over to the matching lesson loader.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.lesson_layout, container, false);
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getActivity().getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        Fabric.with(getActivity());
        expandlist = (ExpandableListView) view.findViewById(R.id.lesson_list);
        pbar = (ProgressBar) view.findViewById(R.id.lesson_pbar);
        lesson_txt = (TextView) view.findViewById(R.id.lesson_text);
        emptyState = (LinearLayout) view.findViewById(R.id.empty_state);

        // The static lists are replaced with new empty lists each time the view is created. Data
        // from an earlier view is dropped, and code still holding an old list reference keeps the
        // old list.
        chapt = new ArrayList<String>();
        filelist = new ArrayList<File>();
        chapt_id = new ArrayList<String>();
        lesson_name = new ArrayList<String>();
        dir_list = new ArrayList<String>();
        android_path_list = new ArrayList<String>();
        lesson_id_list = new ArrayList<String>();
        interactive_list = new ArrayList<String>();
        lesson_chapter_id = new ArrayList<String>();
        youtubeid_path_list = new ArrayList<String>();
        groups = new ArrayList<Group>();

        lesson_name_fd = new ArrayList<String>();
        dir_list_fd = new ArrayList<String>();
        android_path_list_fd = new ArrayList<String>();
        lesson_id_list_fd = new ArrayList<String>();
        interactive_list_fd = new ArrayList<String>();
        lesson_chapter_id_fd = new ArrayList<String>();
        youtubeid_path_list_fd = new ArrayList<String>();

        lesson_name_fd1 = new ArrayList<String>();
        dir_list_fd1 = new ArrayList<String>();
        android_path_list_fd1 = new ArrayList<String>();
        lesson_id_list_fd1 = new ArrayList<String>();
        interactive_list_fd1 = new ArrayList<String>();
        lesson_chapter_id_fd1 = new ArrayList<String>();
        youtubeid_path_list_fd1 = new ArrayList<String>();

        // Pattern for the manifest's save date. It contains no comma, so it cannot shift the
        // comma-separated manifest entries.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        date = new Date();

        // On a fresh start the course id comes from LessonListFragment. After recreation it comes
        // from the value onSaveInstanceState stored.
        if (savedInstanceState == null) {
            c_id = LessonListFragment.save_course_id;
        } else {
            c_id = savedInstanceState.getString("c_id");
        }

        // Any exception thrown while starting the load is logged, and the loading text stays on
        // screen.
        try {
            if (ConfigApp.isInternetAvailable(getActivity())) {
                loadChapterVolley();
            } else {
                chapterOfflineAsync = new loadChapterOfflineAsync();
                chapterOfflineAsync.execute();
            }
        } catch (Exception e){
            ConfigApp.FabriclogUser(getActivity(), e);
            Log.e(TAG, e.toString());
        }
        // Removes the built-in group indicator, because getGroupView draws its own up or down
        // arrow.
        expandlist.setGroupIndicator(null);
        /*
        * Expanding single indicator
        * */
        expandlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Stores the tapped group index in LASTVIEW_GUPOSITION, which loadLessonsVolley reads
            // to reopen that group. Tapping a new group collapses all groups, then expands and
            // selects the new one. Tapping the open group collapses it and resets previousItem to
            // -1. Example: tapping group 2 twice opens it (previousItem 2), then closes it
            // (previousItem -1).
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                ConfigApp.putkey(getContext(), ConfigApp.LASTVIEW_GUPOSITION, String.valueOf(i));
                if (i != previousItem) {
                    for (int j = 0; j < chapt.size(); j++) {
                        expandlist.collapseGroup(j);
                    }
                    expandlist.expandGroup(i);
                    expandlist.setSelectedChild(i, 0, true);
                    expandlist.setSelection(i);
                    previousItem = i;
                } else {
                    if (previousItem == i) {
                        expandlist.collapseGroup(i);
                        previousItem = -1;
                    } else {
                        expandlist.expandGroup(i);
                        previousItem = i;
                    }
                }
                last_expand = i;
                // Returning true consumes the click, so the list's own expand or collapse does not
                // run on top of the steps above.
                return true;
            }
        });

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Saves c_id so a recreated fragment loads the same course again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("c_id", c_id);
    }

    /**
     * Expands every group of the current adapter. It does nothing until ladapter exists and the
     * list has an adapter set, and it reads the group count from ladapter rather than from chapt.
     */
    public static void expandAll() {
        if (ladapter != null) {
            int count = ladapter.getGroupCount();
            System.out.println("Get LessonFrg * 033 " + count);
            if (expandlist.getExpandableListAdapter() != null) {
                for (int i = 0; i < count; i++) {
                    expandlist.expandGroup(i);

                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens SignIn with request code 55. onActivityResult checks that code to handle the sign-in
     * result.
     */
    public void startActivity() {
        Intent intent = new Intent((AppCompatActivity) getActivity(), SignIn.class);
        startActivityForResult(intent, 55);
    }

    /**
     * Takes the _fd1 snapshot that filterData restores from. It must run after the lesson lists
     * are filled, which is why both loaders call it right after setting the adapter. Each clone is
     * a separate list of the same strings, so later clear and add calls on the plain lists leave
     * the snapshot intact.
     */
    public void copyList() {
        lesson_name_fd1 = (ArrayList<String>) lesson_name.clone();
        dir_list_fd1 = (ArrayList<String>) dir_list.clone();
        android_path_list_fd1 = (ArrayList<String>) android_path_list.clone();
        lesson_id_list_fd1 = (ArrayList<String>) lesson_id_list.clone();
        interactive_list_fd1 = (ArrayList<String>) interactive_list.clone();
        lesson_chapter_id_fd1 = (ArrayList<String>) lesson_chapter_id.clone();
        // With a connection the snapshot keeps the video ids. Without one, the YouTube snapshot
        // copies the Android file paths instead, matching what the offline lesson branch stores in
        // youtubeid_path_list.
        if(ConfigApp.isInternetAvailable(getActivity())){
            youtubeid_path_list_fd1 = (ArrayList<String>) youtubeid_path_list.clone();
        }else{
            youtubeid_path_list_fd1 = (ArrayList<String>) android_path_list.clone();
        }
    }

    /*
    * Network checking State
    * */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called from the connectivity listener registered in onResume. A lost connection shows
        // ConfigApp's network alert and the networkUpdate dialog. A restored connection is only
        // logged.
        try {
            if (!isConnected) {
                System.out.println("Get LessonFragment Network if : " + isConnected);
                ConfigApp.networkAlerter(getActivity());
                networkUpdate();
            } else {
                System.out.println("Get LessonFragment Network else : " + isConnected);
            }
        } catch (Exception e) {
            ConfigApp.FabriclogUser(getActivity(), e);
            e.printStackTrace();
        }
    }

    /*
    * Volley Request process
    * */
    private void loadChapterVolley() {
        lesson_txt.setText("Loading Content \nPlease Wait...");
        String urline = ConfigApp.BASEURL + "index.php/capp/get_chapter_by_course_id/" + c_id;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                urline, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                System.out.println("loadChapter Response 1 : "+urline+" - "+response);
                Log.d(TAG, "ldchapter Response is Success");
                // Cleared first so a marker left by an earlier run does not block this response.
                ret = "";
                try {
                    arr = new JSONArray(response);

                    if (arr.length() > 0) {
                        try {
                            for (int i = 0; i < arr.length(); i++) {
                                values = arr.getJSONObject(i);
                                // Connectivity is tested again for each element when the response
                                // is handled. Without a connection at that moment, a chapter must
                                // also carry this course's COURSE_ID to be kept.
                                if(ConfigApp.isInternetAvailable(getActivity())){
                                    if (values.getString("CHAPTER_DISPLAY_STATUS").equalsIgnoreCase("Y")) {
                                        chapt.add("" + values.getString("CHAPTER_NAME"));
                                        chapt_id.add("" + values.getString("CHAPTER_ID"));
                                    }
                                }else{
                                    if (values.getString("COURSE_ID").equalsIgnoreCase(c_id) && values.getString("CHAPTER_DISPLAY_STATUS").equalsIgnoreCase("Y")) {
                                        chapt.add("" + values.getString("CHAPTER_NAME"));
                                        chapt_id.add("" + values.getString("CHAPTER_ID"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            ret = "Something went wrong";
                            e.printStackTrace();
                        }
                    }else{
                        ret = "Something went wrong";
                    }

                } catch (Exception e) {
                    ret = "Something went wrong";
                    ConfigApp.FabriclogUser(getActivity(), e);
                    e.printStackTrace();
                }
                // Separates three outcomes: a parse failure (serverError), a valid list with no
                // displayable chapters (empty state), and chapters found (build groups and load
                // lessons).
                if(!ret.equalsIgnoreCase("Something went wrong")){
                    if (chapt.size() > 0) {
                        // One Group per kept chapter, added to groups in chapter order. The lesson
                        // loops index g with the same i as chapt_id, so the two arrays must stay
                        // the same length and order.
                        g=new Group[chapt.size()];
                        for( int i=0; i<chapt.size(); i++){
                            g[i] = new Group(chapt.get(i));
                            groups.add(g[i]);
                        }
                        if (ConfigApp.isInternetAvailable(getActivity())) {
                            loadLessonsVolley();
                        } else {
                            lessonOfflineAsync = new loadLessonOfflineAsync();
                            lessonOfflineAsync.execute();
                        }
                    }else{
                        // No displayable chapters is shown as an empty state rather than as an
                        // error.
                        pbar.setVisibility(View.INVISIBLE);
                        lesson_txt.setVisibility(View.GONE);
                        emptyState.setVisibility(View.VISIBLE);
                    }
                }else{
                    serverError();
                }

            }
        }, new Response.ErrorListener() {

            // A network or server error only shows a toast. No retry is queued from here.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "ldchapter Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Server error, try again", Toast.LENGTH_SHORT).show();

            }
        });
        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_loadchapter);
    }

    /**
     * Volley tags. onStop cancels the chapter and lesson tags; the interactive-reminder tag is not
     * cancelled there.
     */
    private String tag_loadchapter = "load_chapter";
    private String tag_loadlesson = "load_lessons";
    private String tag_insertinteractivelesson = "insert_intactivelesson";
    /**
     * Result marker of loadChapterVolley. serverError also prints it as the "server response"
     * text.
     */
    String ret = "";

    /**
     * Requests every lesson of the course, then groups them by chapter. For each chapter in chapt
     * order, it scans the whole array and appends the matching lessons. The result is a flat list
     * ordered by chapter. Example: if chapter A gets 2 lessons and chapter B gets 3, B's second
     * lesson lands at flat index 2 + 1 = 3, which is the index the adapter computes for that row.
     */
    private void loadLessonsVolley() {
        lesson_txt.setText("Loading Content \nPlease Wait...");
        String urline = ConfigApp.BASEURL + "index.php/capp/get_lesson_by_course_id/" + c_id;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                urline, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("loadLessons Response 1 : "+urline+" - "+response);
                Log.d(TAG, "ldlessons Response is Success");
                try {
                    arr = new JSONArray(response);
                    if (arr.length() > 0) {
                        try {
                            for (int i = 0; i < chapt.size(); i++) {
                                for (int p = 0; p < arr.length(); p++) {
                                    c1 = arr.getJSONObject(p);
                                    // Stored in a field, so the value of the last examined lesson
                                    // stays there after the loop.
                                    le_ch_id = c1.getString("CHAPTER_ID");

                                    // Without a connection at response time, a lesson is kept when
                                    // its COURSE_ID matches, and its Android file path is reused
                                    // as its YouTube entry. With a connection, the else-if branch
                                    // keeps only lessons whose LESSON_DISPLAY_STATUS is "Y".
                                    if (le_ch_id.equalsIgnoreCase(chapt_id.get(i)) && !ConfigApp.isInternetAvailable(getActivity())) {
                                        if (c1.getString("COURSE_ID").equalsIgnoreCase(c_id)) {
                                            g[i].children.add(c1.getString("LESSON_NAME"));
                                            lesson_name.add(c1.getString("LESSON_NAME"));
                                            dir_list.add(c1.getString("DIRECTORY_NAME"));
                                            android_path_list.add(c1.getString("ANDROID_FILE_PATH"));
                                            lesson_id_list.add(c1.getString("LESSON_ID"));
                                            interactive_list.add(""+c1.getString("INTERACTIVE"));
                                            lesson_chapter_id.add(c1.getString("CHAPTER_ID"));
                                            youtubeid_path_list.add(c1.getString("ANDROID_FILE_PATH"));
                                            // Stream URL for the low-quality file:
                                            // BASEURL_VIDEOSTREAM + directory + Android_low_path +
                                            // file path. Save and stream checks send a HEAD
                                            // request to the same form of URL.
                                            g[i].videopath.add(ConfigApp.BASEURL_VIDEOSTREAM + c1.getString("DIRECTORY_NAME") + ConfigApp.Android_low_path + c1.getString("ANDROID_FILE_PATH"));
                                            g[i].videofilename.add(c1.getString("ANDROID_FILE_PATH"));
                                        }
                                    } else if (le_ch_id.equalsIgnoreCase(chapt_id.get(i)) && c1.getString("LESSON_DISPLAY_STATUS").equalsIgnoreCase("Y")) {
                                        g[i].children.add(c1.getString("LESSON_NAME"));
                                        lesson_name.add(c1.getString("LESSON_NAME"));
                                        dir_list.add(c1.getString("DIRECTORY_NAME"));
                                        android_path_list.add(c1.getString("ANDROID_FILE_PATH"));
                                        lesson_id_list.add(c1.getString("LESSON_ID"));
                                        interactive_list.add(""+c1.getString("INTERACTIVE"));
                                        lesson_chapter_id.add(c1.getString("CHAPTER_ID"));
                                        // A JSON null YouTube path is stored as an empty string,
                                        // so the player choice in verify_online_play falls back to
                                        // the stored video.
                                        if (!c1.isNull("YOUTUBE_FILE_PATH")){
                                            youtubeid_path_list.add(c1.getString("YOUTUBE_FILE_PATH"));
                                        } else {
                                            youtubeid_path_list.add("");
                                        }
                                        g[i].videopath.add(ConfigApp.BASEURL_VIDEOSTREAM + c1.getString("DIRECTORY_NAME") + ConfigApp.Android_low_path + c1.getString("ANDROID_FILE_PATH"));
                                        // Online rows record THUMBNAIL_IMAGE here, while offline
                                        // rows record the video file name. getChildView turns
                                        // either value into a thumbnail URL by replacing ".mp4"
                                        // with ".jpg".
                                        g[i].videofilename.add(c1.getString("THUMBNAIL_IMAGE"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            ConfigApp.FabriclogUser(getActivity(), e);
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    ConfigApp.FabriclogUser(getActivity(), e);
                    e.printStackTrace();
                }
                // An adapter is created only when at least one lesson matched. Otherwise
                // serverError is shown, even when the request itself succeeded.
                if (lesson_name.size() > 0){
                    ladapter = new LessonPlanExpandableListAdapter1(getActivity(), groups);
                    expandlist.setAdapter(ladapter);
                    copyList();

                    pbar.setVisibility(View.GONE);
                    lesson_txt.setVisibility(View.GONE);
                    expandlist.setVisibility(View.VISIBLE);

                    System.out.println("Get LessonFrg 001 : "+ConfigApp.getKey(getActivity(), ConfigApp.LASTVIEW_GUPOSITION));
                    // Reopens the group the user last tapped, once. An empty or "false" key skips
                    // this step. After use, the key is cleared to "" so the next load does not
                    // reopen the group again.
                    if (!TextUtils.isEmpty(ConfigApp.getKey(getActivity(), ConfigApp.LASTVIEW_GUPOSITION)) && !ConfigApp.getKey(getActivity(), ConfigApp.LASTVIEW_GUPOSITION).equalsIgnoreCase("false")){
                        int pos = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.LASTVIEW_GUPOSITION));
                        // Same toggle as onGroupClick, applied to the stored index.
                        if (pos != previousItem) {
                            for (int j = 0; j < chapt.size(); j++) {
                                expandlist.collapseGroup(j);
                            }
                            expandlist.expandGroup(pos);
                            expandlist.setSelectedChild(pos, 0, true);
                            expandlist.setSelection(pos);
                            previousItem = pos;
                        } else {
                            if (previousItem == pos) {
                                expandlist.collapseGroup(pos);
                                previousItem = -1;
                            } else {
                                expandlist.expandGroup(pos);
                                previousItem = pos;
                            }
                        }
                        last_expand = pos;
                        ConfigApp.putkey(getActivity(), ConfigApp.LASTVIEW_GUPOSITION, "");
                    }
                }else{
                    serverError();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "ldlessons Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Server error, try again", Toast.LENGTH_SHORT).show();
            }
        });

        // Initial timeout of 0 ms, at most one retry and the default backoff multiplier, as passed
        // to DefaultRetryPolicy.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_loadlesson);
    }

    /**
     * Last CHAPTER_ID read by loadLessonsVolley. The offline lesson task declares its own field
     * with the same name.
     */
    private String le_ch_id = "";
    /**
     * Offline counterpart of loadLessonsVolley. It reads lessons.json from the assets on a
     * background thread and applies the same chapter-by-chapter matching, writing into the shared
     * static lists and g. It returns lesson_name so onPostExecute can check whether anything
     * matched.
     */
    public class loadLessonOfflineAsync extends AsyncTask<Void, Void, ArrayList<String>>{

        InputStream is;
        String le_ch_id = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lesson_txt.setText("Loading Content \nPlease Wait...");
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {

            // If the asset cannot be opened, is stays null and the error is logged.
            try {
                is = getActivity().getAssets().open("lessons.json");
            } catch (IOException e) {
                ConfigApp.FabriclogUser(getActivity(), e);
                e.printStackTrace();
            }
            // The asset array replaces arr only when no connection is present at this moment.
            // Otherwise the loop below reads the array left by the chapter step.
            if (!(ConfigApp.isInternetAvailable(getActivity()))) {
                jParser = new JSONParser(is);
                arr = jParser.getJSONArraydata();
            }
            try {
                if (arr.length() > 0) {
                    try {
                        for (int i = 0; i < chapt.size(); i++) {
                            for (int p = 0; p < arr.length(); p++) {
                                c1 = arr.getJSONObject(p);
                                le_ch_id = c1.getString("CHAPTER_ID");
                                if (le_ch_id.equalsIgnoreCase(chapt_id.get(i)) && !ConfigApp.isInternetAvailable(getActivity())) {
                                    if (c1.getString("COURSE_ID").equalsIgnoreCase(c_id)) {
                                        g[i].children.add(c1.getString("LESSON_NAME"));
                                        lesson_name.add(c1.getString("LESSON_NAME"));
                                        dir_list.add(c1.getString("DIRECTORY_NAME"));
                                        android_path_list.add(c1.getString("ANDROID_FILE_PATH"));
                                        lesson_id_list.add(c1.getString("LESSON_ID"));
                                        interactive_list.add(""+c1.getString("INTERACTIVE"));
                                        lesson_chapter_id.add(c1.getString("CHAPTER_ID"));
                                        youtubeid_path_list.add(c1.getString("ANDROID_FILE_PATH"));
                                        g[i].videopath.add(ConfigApp.BASEURL_VIDEOSTREAM + c1.getString("DIRECTORY_NAME") + ConfigApp.Android_low_path + c1.getString("ANDROID_FILE_PATH"));
                                        g[i].videofilename.add(c1.getString("ANDROID_FILE_PATH"));
                                    }
                                } else if (le_ch_id.equalsIgnoreCase(chapt_id.get(i)) && c1.getString("LESSON_DISPLAY_STATUS").equalsIgnoreCase("Y")) {
                                    g[i].children.add(c1.getString("LESSON_NAME"));
                                    lesson_name.add(c1.getString("LESSON_NAME"));
                                    dir_list.add(c1.getString("DIRECTORY_NAME"));
                                    android_path_list.add(c1.getString("ANDROID_FILE_PATH"));
                                    lesson_id_list.add(c1.getString("LESSON_ID"));
                                    interactive_list.add(""+c1.getString("INTERACTIVE"));
                                    lesson_chapter_id.add(c1.getString("CHAPTER_ID"));
                                    // Unlike the Volley path, this branch reads YOUTUBE_FILE_PATH
                                    // with getString and has no JSON null check.
                                    youtubeid_path_list.add(c1.getString("YOUTUBE_FILE_PATH"));
                                    g[i].videopath.add(ConfigApp.BASEURL_VIDEOSTREAM + c1.getString("DIRECTORY_NAME") + ConfigApp.Android_low_path + c1.getString("ANDROID_FILE_PATH"));
                                    g[i].videofilename.add(c1.getString("THUMBNAIL_IMAGE"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        ConfigApp.FabriclogUser(getActivity(), e);
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                ConfigApp.FabriclogUser(getActivity(), e);
                e.printStackTrace();
            }
            return lesson_name;
        }

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(ArrayList<String> strings) {
            // Once the fragment has left its activity, the filled lists are kept but no views are
            // touched.
            if (getActivity() == null) {
                Log.e(this.getClass().getSimpleName(), "Activity ended prematurely.");
            }else{
                // Same completion as loadLessonsVolley without the reopen step. It sets the
                // adapter, takes the snapshot and shows the list, or shows serverError when
                // nothing matched.
                if (strings.size() > 0){
                    ladapter = new LessonPlanExpandableListAdapter1(getActivity(), groups);
                    expandlist.setAdapter(ladapter);
                    copyList();

                    pbar.setVisibility(View.GONE);
                    lesson_txt.setVisibility(View.GONE);
                    expandlist.setVisibility(View.VISIBLE);
                }else{
                    serverError();
                }
            }
        }

    }

    /**
     * Offline counterpart of loadChapterVolley. It reads chapters.json on a background thread,
     * keeps displayable chapters of this course and returns a marker string. onPostExecute builds
     * the groups and starts the lesson step, choosing Volley again if a connection has appeared in
     * the meantime.
     */
    class loadChapterOfflineAsync extends AsyncTask<Void, Void, String>{

        /**
         * This task's own marker. serverError prints the fragment's ret field, not this one.
         */
        String ret = "";
        InputStream is;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lesson_txt.setText("Loading Content \nPlease Wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The asset is opened even when a connection is present. It is only parsed in the
            // branch below.
            try {
                is = getActivity().getAssets().open("chapters.json");
            } catch (IOException e) {
                e.printStackTrace();
                ConfigApp.FabriclogUser(getActivity(), e);
            }

            if (!(ConfigApp.isInternetAvailable(getActivity()))) {
                jParser = new JSONParser(is);
                arr = jParser.getJSONArraydata();
            }

            try {
                // An empty or unreadable array is reported through the marker and leads to
                // serverError in onPostExecute.
                if (arr.length() > 0) {
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            if(ConfigApp.isInternetAvailable(getActivity())){
                                if (values.getString("CHAPTER_DISPLAY_STATUS").equalsIgnoreCase("Y")) {
                                    chapt.add("" + values.getString("CHAPTER_NAME"));
                                    chapt_id.add("" + values.getString("CHAPTER_ID"));
                                }
                            }else{
                                if (values.getString("COURSE_ID").equalsIgnoreCase(c_id) && values.getString("CHAPTER_DISPLAY_STATUS").equalsIgnoreCase("Y")) {
                                    chapt.add("" + values.getString("CHAPTER_NAME"));
                                    chapt_id.add("" + values.getString("CHAPTER_ID"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        ret = "Something went wrong";
                        ConfigApp.FabriclogUser(getActivity(), e);
                        e.printStackTrace();
                    }
                }else{
                    ret = "Something went wrong";
                }
            } catch (Exception e) {
                ret = "Something went wrong";
                ConfigApp.FabriclogUser(getActivity(), e);
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String s) {
            // Nothing is shown once the fragment has left its activity.
            if (getActivity() == null) {
                Log.e(this.getClass().getSimpleName(), "Activity ended prematurely.");
            }else{
                if(!s.equalsIgnoreCase("Something went wrong")) {
                    if (chapt.size() > 0) {
                        g=new Group[chapt.size()];
                        for( int i=0; i<chapt.size(); i++){
                            g[i] = new Group(chapt.get(i));
                            groups.add(g[i]);
                        }
                        if (ConfigApp.isInternetAvailable(getActivity())) {
                            loadLessonsVolley();
                        } else {
                            lessonOfflineAsync = new loadLessonOfflineAsync();
                            lessonOfflineAsync.execute();
                        }
                    } else {
                        pbar.setVisibility(View.INVISIBLE);
                        lesson_txt.setVisibility(View.GONE);
                        emptyState.setVisibility(View.VISIBLE);
                    }
                }else{
                    serverError();
                }
            }
        }

    }

    /**
     * Non-cancellable alert for a failed load. Try Again does not reload this fragment. It adds a
     * landing page on top of the container, choosing the signed-in or signed-out page from the
     * STATUS key, and puts it on the back stack as "Main".
     */
    private void serverError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("Alert..!");
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_error_outline);
        builder.setMessage("We had some problems with your last request. server resopnse is : "+ret);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                Fragment landingfrg;
                if (!ConfigApp.getKey(getActivity(), ConfigApp.STATUS).equalsIgnoreCase("true")) {

                    landingfrg = new LandingPage_before();
                } else {

                    landingfrg = new LandingPage_after();
                }

                fragmentTransaction.add(R.id.container, landingfrg);
                fragmentTransaction.addToBackStack("Main");
                fragmentTransaction.commit();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Slow-connection dialog whose button opens NewRegisterActivity and finishes the host
     * activity.
     */
    private void network_Slow() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_image_single);
        ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
        img.setImageResource(R.drawable.slow_connection);

        Button submit = (Button) dialog.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                startActivity(new Intent(getActivity(), NewRegisterActivity.class));
                getActivity().finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Slow-connection dialog shown when the connection drops. Its button adds the signed-in
     * landing page to the container and back stack. Any exception while building the dialog is
     * logged rather than thrown back into the connectivity callback.
     */
    private void networkUpdate() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.alert_image_single);
            ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
            img.setImageResource(R.drawable.slow_connection);

            Button submit = (Button) dialog.findViewById(R.id.submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    Fragment landingfrg;
                    landingfrg = new LandingPage_after();
                    fragmentTransaction.add(R.id.container, landingfrg);
                    fragmentTransaction.addToBackStack("Main");
                    fragmentTransaction.commit();
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e){
            ConfigApp.FabriclogUser(getActivity(), e);
            e.printStackTrace();
        }
    }

    /**
     * Stops background work when the fragment is no longer visible. The two offline loaders are
     * cancelled if pending or running. The play, merge, verify and download tasks are cancelled if
     * they have not finished, and the chapter and lesson requests are removed from the Volley
     * queue.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (chapterOfflineAsync != null && (chapterOfflineAsync.getStatus() == AsyncTask.Status.RUNNING || chapterOfflineAsync.getStatus() == AsyncTask.Status.PENDING)) {
            chapterOfflineAsync.cancel(true);
        }
        if (lessonOfflineAsync != null && (lessonOfflineAsync.getStatus() == AsyncTask.Status.RUNNING || lessonOfflineAsync.getStatus() == AsyncTask.Status.PENDING)) {
            lessonOfflineAsync.cancel(true);
        }
        if (vuser != null && vuser.getStatus() != AsyncTask.Status.FINISHED) {
            vuser.cancel(true);
        }else if(vuser != null && (vuser.getStatus() == AsyncTask.Status.RUNNING || vuser.getStatus() == AsyncTask.Status.PENDING)){
            vuser.cancel(true);
        }
        if (verify_onplay != null && verify_onplay.getStatus() != AsyncTask.Status.FINISHED) {
            verify_onplay.cancel(true);
        }else if(verify_onplay != null && (verify_onplay.getStatus() == AsyncTask.Status.RUNNING || verify_onplay.getStatus() == AsyncTask.Status.PENDING)){
            verify_onplay.cancel(true);
        }
        if (mergeFileExample != null && mergeFileExample.getStatus() != AsyncTask.Status.FINISHED) {
            mergeFileExample.cancel(true);
        }else if(mergeFileExample != null && (mergeFileExample.getStatus() == AsyncTask.Status.RUNNING || mergeFileExample.getStatus() == AsyncTask.Status.PENDING)){
            mergeFileExample.cancel(true);
        }
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so Downloading is
        // cleared here. Otherwise it would stay true and block every later save.
        if (downloader != null && downloader.getStatus() != AsyncTask.Status.FINISHED) {
            downloader.cancel(true);
            Downloading = false;
        }else if(downloader != null && (downloader.getStatus() == AsyncTask.Status.RUNNING || downloader.getStatus() == AsyncTask.Status.PENDING)){
            downloader.cancel(true);
        }
        getActivity().invalidateOptionsMenu();

        // Stop the analytics tracking
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());

        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_loadchapter);

        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_loadlesson);
    }

    /**
     * Static search over lesson names that rebuilds the groups and the plain lists from the _fd1
     * snapshot. It restores the plain lists from the snapshot, copies them into _fd, clears them,
     * and then refills them chapter by chapter with the lessons whose lower-cased name contains
     * the query. An empty query restores every lesson. Chapter order is kept, so flat indexes
     * still match the new groups. Example: with "Addition" and "Shapes" in chapter A, the query
     * "add" keeps only "Addition" and the toast reads "1 results found.".
     */
    public static void filterData(String query) {
        query = query.toLowerCase();
        Group[] g = null;
        lesson_name_fd.clear();
        dir_list_fd.clear();
        android_path_list_fd.clear();
        lesson_id_list_fd.clear();
        interactive_list_fd.clear();
        lesson_chapter_id_fd.clear();
        youtubeid_path_list_fd.clear();

        // New Group objects are built from chapt, so rows filtered out earlier come back when the
        // query widens.
        groups.clear();
        if( chapt.size()>0){
            g=new Group[chapt.size()];
            for( int i=0; i<chapt.size(); i++){
                g[i] = new Group(chapt.get(i));
                groups.add(g[i]);
            }
        }
        // The snapshot must already exist. Before copyList has run, the _fd1 lists are empty and
        // the search yields no rows.
        lesson_name = (ArrayList) lesson_name_fd1.clone();
        dir_list = (ArrayList) dir_list_fd1.clone();
        android_path_list = (ArrayList) android_path_list_fd1.clone();
        lesson_id_list = (ArrayList) lesson_id_list_fd1.clone();
        interactive_list = (ArrayList) interactive_list_fd1.clone();
        lesson_chapter_id = (ArrayList) lesson_chapter_id_fd1.clone();
        youtubeid_path_list = (ArrayList) youtubeid_path_list_fd1.clone();

        lesson_name_fd = (ArrayList) lesson_name.clone();
        dir_list_fd = (ArrayList) dir_list.clone();
        android_path_list_fd = (ArrayList) android_path_list.clone();
        lesson_id_list_fd = (ArrayList) lesson_id_list.clone();
        interactive_list_fd = (ArrayList) interactive_list.clone();
        lesson_chapter_id_fd = (ArrayList) lesson_chapter_id.clone();
        youtubeid_path_list_fd = (ArrayList) youtubeid_path_list.clone();

        lesson_name.clear();
        dir_list.clear();
        android_path_list.clear();
        lesson_id_list.clear();
        interactive_list.clear();
        lesson_chapter_id.clear();
        youtubeid_path_list.clear();

        // With no chapters or no lessons, groups stays empty and the adapter is neither notified
        // nor set again.
        if (chapt != null && chapt.size() > 0 && lesson_name_fd != null && lesson_name_fd.size() > 0 && lesson_chapter_id_fd != null && lesson_chapter_id_fd.size() > 0){
            for (int i = 0; i < chapt.size(); i++) {

                for (int j = 0; j < lesson_name_fd.size(); j++) {

                    if(lesson_chapter_id_fd.get(j).toString().equalsIgnoreCase(chapt_id.get(i))) {

                        if(!query.equalsIgnoreCase("")) {

                            if (lesson_name_fd.get(j).toLowerCase().contains(query)) {

                                g[i].children.add(lesson_name_fd.get(j));
                                lesson_name.add(lesson_name_fd.get(j));
                                dir_list.add(dir_list_fd.get(j));
                                android_path_list.add(android_path_list_fd.get(j));
                                lesson_id_list.add(lesson_id_list_fd.get(j));
                                interactive_list.add(interactive_list_fd.get(j));
                                lesson_chapter_id.add(lesson_chapter_id_fd.get(j));
                                youtubeid_path_list.add(youtubeid_path_list_fd.get(j));
                                // Filtered rows store the video file name as videofilename, not
                                // the thumbnail name the online loader stored.
                                g[i].videopath.add(ConfigApp.BASEURL_VIDEOSTREAM + dir_list_fd.get(j) + ConfigApp.Android_low_path + android_path_list_fd.get(j));
                                g[i].videofilename.add(android_path_list_fd.get(j));
                            }
                        } else {

                            g[i].children.add(lesson_name_fd.get(j));
                            lesson_name.add(lesson_name_fd.get(j));
                            dir_list.add(dir_list_fd.get(j));
                            android_path_list.add(android_path_list_fd.get(j));
                            lesson_id_list.add(lesson_id_list_fd.get(j));
                            interactive_list.add(interactive_list_fd.get(j));
                            lesson_chapter_id.add(lesson_chapter_id_fd.get(j));
                            youtubeid_path_list.add(youtubeid_path_list_fd.get(j));
                            g[i].videopath.add(ConfigApp.BASEURL_VIDEOSTREAM + dir_list_fd.get(j) + ConfigApp.Android_low_path + android_path_list_fd.get(j));
                            g[i].videofilename.add(android_path_list_fd.get(j));
                        }
                    }

                }
            }
            // The adapter still holds the same groups list, now refilled, so notifying it and
            // setting it again redraws the filtered rows.
            ladapter.notifyDataSetChanged();
            expandlist.setAdapter(ladapter);
        }

        // Uses the application context because this method is static and has no fragment context.
        Toast.makeText(GoogleAnalyticsApp.getContext(), ""+lesson_name.size()+" results found.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the SignIn result started with request code 55. When status is "true", the
     * navigation is updated and the user's comma-separated course ids are searched for the current
     * course. Example: C_ID "3,7" with c_id "5" finds no match, so the signed-in landing page is
     * added over this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 55) {
            if (data != null && !data.getStringExtra("status").isEmpty() && data.getStringExtra("status").equalsIgnoreCase("true")) {
                boolean flag = false;
                ConfigApp.updateNavig(getActivity());
                String cid = ConfigApp.getKey(getActivity(), ConfigApp.C_ID).toString();
                String[] courseId = cid.split(",");
                for (int j = 0; j < courseId.length; j++) {
                    if (courseId[j].equalsIgnoreCase("" + c_id)) {
                        flag = true;
                    }
                }
                if (!flag) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    Fragment landingfrg;
                    landingfrg = new LandingPage_after();
                    fragmentTransaction.add(R.id.container, landingfrg);
                    fragmentTransaction.addToBackStack("Main");
                    fragmentTransaction.commit();
                }
            }
        }
    }


    /**
     * Adapter over the shared groups list. Chapters are drawn as groups and lessons as rows, and
     * each row is mapped to its flat index in the parallel lists. It also owns the play, save and
     * share flows and the tasks behind them. Row taps set the adapter's less, g_pos and c_pos
     * fields, which those tasks read later, so a task uses the row touched last before it ran.
     */
    public class LessonPlanExpandableListAdapter1 extends BaseExpandableListAdapter{

        /**
         * Shadow the fragment fields of the same names. Row taps set these, and verify_online_play
         * reads them to rebuild the flat index.
         */
        int g_pos = 0, c_pos = 0;
        String[] list, icon;
        ArrayList<Group> lists;
        LayoutInflater mInflater;
        Context con;
        AppCompatActivity activity;
        Group group;
        /**
         * Bytes per encrypted part written by Downloader. Example: a 1,200,000-byte download
         * becomes parts of 500,000, 500,000 and 200,000 bytes.
         */
        private static final int PART_SIZE = 500000;
        FileOutputStream filePart;
        /**
         * id is the notification id that verify_user draws and Downloader uses. less is this
         * adapter's flat row index; it shadows the fragment's less, so fragment-level methods such
         * as largeVideos read a different field.
         */
        int id = 1, less = 0;
        TextView category_txt, child_arrow;
        ImageView arrow;
        RelativeLayout layout;
        /**
         * Buffer for one part and the byte count still to split. Both are fields, so only one
         * Downloader at a time can use them without overlap.
         */
        byte[] byteChunkPart;
        int fileSize;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;
        private PendingIntent intent;
        File convertedFile;
        String newFileName;
        /**
         * Encrypted part names collected by Downloader in part order and written into the manifest
         * in that order. A new adapter is built after each completed download, so the next save
         * starts with an empty list.
         */
        ArrayList<String> offline_list;
        /**
         * Part files gathered from a manifest when a saved lesson is tapped. MergeFileExample
         * reads them in list order, and its onPostExecute clears the list.
         */
        List<File> filelist;
        public SharedPreferences settings;
        public SharedPreferences.Editor editor;
        ViewHolder viewHolder;
        JSONParser jParser;
        JSONObject json1;
        JSONArray user;
        /**
         * File names found in Wings/logs when this adapter was built. Manifests are named by
         * lesson id, so getChildView matches lesson ids against this list to pick the share or
         * download button.
         */
        ArrayList<String> downloaded_list;

        /**
         * The context must be an activity, because it is cast to AppCompatActivity for starting
         * screens and running work on the UI thread. The storage scan runs only here, so a
         * finished download rebuilds the adapter to refresh the list.
         */
        public LessonPlanExpandableListAdapter1(Context con, ArrayList<Group> lists) {
            this.con = con;
            activity = (AppCompatActivity)con;
            this.lists = lists;
            mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            offline_list = new ArrayList<String>();
            filelist = new ArrayList<File>();
            downloaded_list = new ArrayList<String>();

            // The logs folder is read only when external storage is mounted. Otherwise downloaded_list
            // stays empty and every row offers download.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                final File folder = new File(ConfigApp.getPath(getActivity()), "/Wings/logs/");
                if (folder.exists()) {
                    for (final File fileEntry : folder.listFiles()) {
                        if (fileEntry.isFile()) {
                            try {
                                downloaded_list.add(fileEntry.getName());
                            } catch (Exception e) {
                                ConfigApp.FabriclogUser(getActivity(), e);
                                e.printStackTrace();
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
         * Every group and child reports id 0, and hasStableIds returns false, so the list does not
         * rely on these ids.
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

        /**
         * Draws a chapter title with an up arrow when expanded and a down arrow when collapsed. As
         * a side effect, it sets shareChapterName to the expanded group's name or clears it, so
         * the last group drawn decides that value.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            group = (Group) getGroup(groupPosition);
            if (convertView == null) convertView = mInflater.inflate(R.layout.lessonplan_expandable_group_layout, null);

            category_txt = (TextView)convertView.findViewById(R.id.category_text);
            arrow = (ImageView)convertView.findViewById(R.id.category_sub_arrow);

            category_txt.setText(group.mName);

            if (isExpanded) {
                arrow.setImageResource(R.drawable.black_up);
                shareChapterName = group.mName;
            }else{
                arrow.setImageResource(R.drawable.black_down);
                shareChapterName = "";
            }
            return convertView;
        }

        /**
         * Draws one lesson row: its number and title, a thumbnail, the share or download button,
         * and click handlers for title, thumbnail, menus and download. The handlers capture the
         * final group and child positions and recompute the flat index when clicked, because less
         * is shared by every row.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            group = (Group)getGroup(groupPosition);

            if(convertView == null)convertView = mInflater.inflate(R.layout.lessonplan_expandable_sub_items_layout,null);

            // A new holder is created on every call and not stored on the view, so each call looks
            // up all child views again.
            viewHolder = new ViewHolder();

            viewHolder.child_txt = (TextView)convertView.findViewById(R.id.child_names);
            viewHolder.download = (ImageButton) convertView.findViewById(R.id.download_btn);
            viewHolder.moredownld_vbtn = (ImageButton) convertView.findViewById(R.id.moredownld_vbtn);
            viewHolder.moreshare_vbtn = (ImageButton) convertView.findViewById(R.id.moreshare_vbtn);
            layout = (RelativeLayout)convertView.findViewById(R.id.lesson_plan_layout);

            // Rows are numbered from 1 within each chapter. Html.fromHtml turns markup in the
            // lesson name into styled text.
            viewHolder.child_txt.setText((childPosition +1)+".  "+Html.fromHtml(group.getChildName(childPosition).toString().trim()));

            viewHolder.child_tmnail_rl = (RelativeLayout) convertView.findViewById(R.id.child_tmnail_rl);
            viewHolder.child_thnail_img = (ImageView) convertView.findViewById(R.id.child_thnail_img);

            // Both storage permissions granted. The thumbnail URL is BASEURL_THUMBNAIL plus the
            // stored file name with ".mp4" replaced by ".jpg", and both branches build it the same
            // way. Example: "lesson1.mp4" loads BASEURL_THUMBNAIL + "lesson1.jpg".
            if (writeStorage == 0 && readStorage == 0)
            {
                String tmnail_url ="";
                
                if (ConfigApp.isInternetAvailable(activity)) {
                    String demo = group.getVideofilename(childPosition).replaceAll(".mp4",".jpg");
                    System.out.println("Get Offline video name 1 : "+ group.getVideofilename(childPosition)+ " - "+demo);
                    tmnail_url = ConfigApp.BASEURL_THUMBNAIL + demo;
                } else {
                    String demo = group.getVideofilename(childPosition).replaceAll(".mp4",".jpg");
                    System.out.println("Get Offline video name 2 : "+ group.getVideofilename(childPosition));
                    System.out.println("Get Offline video name 3 : "+ demo);
                    tmnail_url = ConfigApp.BASEURL_THUMBNAIL +demo;
                }

                System.out.println("Get LessonFragment url : "+tmnail_url);
                // A new ImageLoader is created for every row drawn.
                imageLoader = new ImageLoader(getActivity());
                imageLoader.DisplayImage(tmnail_url, viewHolder.child_thnail_img, R.drawable.placeholder, false);

            } else {
                // Permissions missing. They are requested once per fragment instance, and without
                // a connection no thumbnail is loaded.
                if (!isPermisnChk) {
                    isPermisnChk = true;
                    permissionFragmentHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);

                }
                if (ConfigApp.isInternetAvailable(activity)) {
                    String url = group.getVideofilename(childPosition).replaceAll(".mp4",".jpg");
                    System.out.println("get android path child pos 2 : " +group.getVideofilename(childPosition)+" - "+url);
                    Picasso.with(activity)
                            .load(ConfigApp.BASEURL_THUMBNAIL + url)
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.no_image)
                            .into(viewHolder.child_thnail_img);
                }
            }

            // Rows alternate between two grey shades by child position within the chapter.
            if (childPosition%2 == 0) {
                layout.setBackgroundColor(Color.parseColor("#e2e2e2"));
            }else{
                layout.setBackgroundColor(Color.parseColor("#F5F5F5"));
            }
            // Flat index of this row: the children of all earlier groups plus the child position.
            // Example: with groups of 3 and 2 children, group 2 child 1 gives 3 + 2 + 1 = 6.
            less = 0;
            for(int i = 0; i < groupPosition; i++){
                less = less + getChildrenCount(i);
            }
            less = less + childPosition;
            try{
                // downloaded_list holds the file names found in Wings/logs, one per lesson id with a
                // saved manifest. A match means the lesson is on the device, so the row offers
                // share instead of download.
                if(downloaded_list.contains(lesson_id_list.get(less))){
                    viewHolder.moreshare_vbtn.setVisibility(View.VISIBLE);
                    viewHolder.moredownld_vbtn.setVisibility(View.GONE);
                } else {
                    viewHolder.moreshare_vbtn.setVisibility(View.GONE);
                    viewHolder.moredownld_vbtn.setVisibility(View.VISIBLE);
                }
            }catch(IndexOutOfBoundsException ie){
                ConfigApp.FabriclogUser(getActivity(), ie);
                ie.printStackTrace();
            }catch (Exception e){
                ConfigApp.FabriclogUser(getActivity(), e);
                e.printStackTrace();
            }
            // This check decides the buttons after the one above. Interactive lessons ("Y") always
            // show share, other lessons show share only when saved, and myGenie then forces share
            // for every row.
            if(!interactive_list.get(less).equalsIgnoreCase("Y")) {

                if (downloaded_list.contains(lesson_id_list.get(less))) {
                    viewHolder.moreshare_vbtn.setVisibility(View.VISIBLE);
                    viewHolder.moredownld_vbtn.setVisibility(View.GONE);
                } else {
                    viewHolder.moreshare_vbtn.setVisibility(View.GONE);
                    viewHolder.moredownld_vbtn.setVisibility(View.VISIBLE);
                }
            }else{
                viewHolder.moreshare_vbtn.setVisibility(View.VISIBLE);
                viewHolder.moredownld_vbtn.setVisibility(View.GONE);
            }
            if (myGenie) {
                viewHolder.moreshare_vbtn.setVisibility(View.VISIBLE);
                viewHolder.moredownld_vbtn.setVisibility(View.GONE);
            }

            // Title tap. With myGenie on, only a saved lesson plays, and anything else shows the
            // missing-storage dialog. Otherwise a saved lesson plays, a regular lesson is verified
            // and streamed when online, and an interactive lesson offers a reminder. Users who are
            // not signed in (STATUS not "true") get nothing in myGenie mode and the sign-in dialog
            // otherwise.
            viewHolder.child_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                if (myGenie) {
                    less = 0;
                    for (int i = 0; i < groupPosition; i++) {
                        less = less + getChildrenCount(i);
                    }
                    less = less + childPosition;
                    Log.e("MY GENIE", "EXECUTED");
                    if (ConfigApp.getKey(con, ConfigApp.STATUS).equalsIgnoreCase("true")) {
                        boolean isOfflineAlready = false;
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // The myGenie path looks for the manifest under ConfigApp.getSDPath,
                            // while the part files are always built from ConfigApp.getPath.
                            String PATH = ConfigApp.getSDPath(getActivity());
                            String demoname = "/Wings/logs/" + lesson_id_list.get(less).toString();
                            final File folder = new File(PATH, demoname);
                            Log.e("L-ID", lesson_id_list.get(less).toString());
                            if (folder.exists()) {
                                if (folder.isFile()) {
                                    try {
                                        // The manifest is decrypted and split on commas. After the
                                        // lesson, chapter, subject and save date that Downloader
                                        // writes first, entries from index 4 onward are part file
                                        // names under Wings/<lesson id>_files/, and each one is
                                        // appended to filelist.
                                        String[] manifestName = AESencrp.decryptString(getBytesFromFile(folder)).toString().split(",");
                                        Log.e("ManiFest", AESencrp.decryptString(getBytesFromFile(folder)).toString());
                                        for (int i = 4; i < manifestName.length; i++) {
                                            filelist.add(new File(ConfigApp.getPath(getActivity()) + "/Wings/" + lesson_id_list.get(less).toString() + "_files/" + manifestName[i]));
                                        }
                                    } catch (Exception e) {
                                        ConfigApp.FabriclogUser(getActivity(), e);
                                        e.printStackTrace();
                                    }
                                    // Set once the manifest file exists, so MergeFileExample runs
                                    // with whatever parts were added to filelist.
                                    isOfflineAlready = true;
                                }
                            } else {
                                isOfflineAlready = false;
                            }
                        } else {
                            isOfflineAlready = false;
                        }
                        if (isOfflineAlready) {
                            mergeFileExample = new MergeFileExample();
                            // The lesson name becomes the player title in MergeFileExample.
                            mergeFileExample.execute(lesson_name.get(less).toString());
                        } else {
                            noVideoSDCard();
                        }
                    }
                } else {
                    less = 0;
                    for (int i = 0; i < groupPosition; i++) {
                        less = less + getChildrenCount(i);
                    }
                    less = less + childPosition;

                    if (ConfigApp.getKey(con, ConfigApp.STATUS).equalsIgnoreCase("true")) {

                        boolean isOfflineAlready = false;
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            String PATH = ConfigApp.getPath(getActivity());
                            String demoname = "/Wings/logs/" + lesson_id_list.get(less).toString();
                            final File folder = new File(PATH, demoname);
                            Log.e("L-ID", lesson_id_list.get(less).toString());
                            if (folder.exists()) {
                                if (folder.isFile()) {
                                    try {
                                        String[] manifestName = AESencrp.decryptString(getBytesFromFile(folder)).toString().split(",");
                                        for (int i = 4; i < manifestName.length; i++) {
                                            filelist.add(new File(ConfigApp.getPath(getActivity()) + "/Wings/" + lesson_id_list.get(less).toString() + "_files/" + manifestName[i]));
                                        }
                                    } catch (Exception e) {
                                        ConfigApp.FabriclogUser(getActivity(), e);
                                        e.printStackTrace();
                                    }
                                    isOfflineAlready = true;
                                }
                            } else {
                                isOfflineAlready = false;
                            }
                        } else {
                            isOfflineAlready = false;
                        }
                        if (isOfflineAlready) {
                            mergeFileExample = new MergeFileExample();
                            mergeFileExample.execute(lesson_name.get(less).toString());
                        } else {
                            if (!interactive_list.get(less).equalsIgnoreCase("Y")) {
                                if (ConfigApp.isInternetAvailable(con)) {
                                    // Stored before the task starts, because verify_online_play
                                    // finds the row again from these two values only after its
                                    // check finishes.
                                    g_pos = groupPosition;
                                    c_pos = childPosition;
                                    verify_onplay = new verify_online_play();
                                    verify_onplay.execute();
                                } else {
                                    noDataDialog();
                                }
                            } else {
                                // Interactive lessons are not played here; a "Remind me" option is offered instead.
                                final Dialog dialog1 = new Dialog(con);
                                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog1.setContentView(R.layout.remind_me_layout);
                                dialog1.setCanceledOnTouchOutside(false);
                                TextView name_txt = (TextView) dialog1.findViewById(R.id.user_name);
                                TextView remind_txt = (TextView) dialog1.findViewById(R.id.remind_me);
                                TextView cancel_txt = (TextView) dialog1.findViewById(R.id.cancel);
                                name_txt.setText("Dear " + ConfigApp.getKey(con, ConfigApp.USERNAME) + ",");
                                remind_txt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The reminder request is blocking network I/O, so it runs
                                        // on its own thread rather than the UI thread.
                                        Thread thread = new Thread() {
                                            @Override
                                            public void run() {
                                                String Strurl = "";
                                                try {
                                                    if (ConfigApp.isInternetAvailable(con)) {
                                                        // Reminder endpoint:
                                                        // insert_interactive_lesson/<REG_ID>/<lesson id>.
                                                        // The reply "true" means added, "false" means
                                                        // already added and "3" means retry; any other reply
                                                        // shows nothing.
                                                        Strurl = ConfigApp.BASEURL + "index.php/capp/insert_interactive_lesson/" + ConfigApp.getKey(con, ConfigApp.REG_ID) + "/" + lesson_id_list.get(less);
                                                        URL url = new URL(Strurl);
                                                        Log.e("INTERACT_URL", Strurl);
                                                        HttpURLConnection urlConnection = null;
                                                        urlConnection = (HttpURLConnection) url.openConnection();
                                                        urlConnection.setRequestMethod("GET");
                                                        urlConnection.connect();
                                                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                                        StringBuffer buffer = new StringBuffer("");
                                                        String line, line_end = System.getProperty("line.separator");
                                                        while ((line = reader.readLine()) != null) {
                                                            buffer.append(line + line_end);
                                                        }
                                                        reader.close();
                                                        Log.e("INTERACT_RESPONSE", buffer.toString().trim());
                                                        // A toast can only be shown from the main thread.
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (buffer.toString().trim().equalsIgnoreCase("true")) {
                                                                    Toast.makeText(con, "We will be remind you", Toast.LENGTH_LONG).show();
                                                                } else if (buffer.toString().trim().equalsIgnoreCase("false")) {
                                                                    Toast.makeText(con, "Sorry! Already added", Toast.LENGTH_LONG).show();
                                                                } else if (buffer.toString().trim().equalsIgnoreCase("3")) {
                                                                    Toast.makeText(con, "Sorry! Please do it again", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    ConfigApp.FabriclogUser(getActivity(), e);
                                                    e.printStackTrace();
                                                }
                                            }
                                        };
                                        thread.start();
                                        dialog1.dismiss();
                                    }
                                });
                                cancel_txt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog1.dismiss();
                                    }
                                });
                                dialog1.show();
                            }
                        }
                    } else {
                        showSigninDialog();
                    }
                }
                }
            });

            // Thumbnail tap, following the same decisions as the title tap. Its reminder is sent
            // through Volley, whose callbacks arrive on the main thread, so the toasts need no
            // runOnUiThread.
            viewHolder.child_tmnail_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myGenie) {

                        less = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            less = less + getChildrenCount(i);
                        }
                        less = less + childPosition;

                        Log.e("MY GENIE", "EXECUTED");
                        if (ConfigApp.getKey(con, ConfigApp.STATUS).equalsIgnoreCase("true")) {
                            boolean isOfflineAlready = false;
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                                String PATH = ConfigApp.getSDPath(getActivity());
                                String demoname = "/Wings/logs/" + lesson_id_list.get(less).toString();
                                final File folder = new File(PATH, demoname);
                                Log.e("L-ID", lesson_id_list.get(less).toString());
                                if (folder.exists()) {
                                    if (folder.isFile()) {
                                        try {
                                            String[] manifestName = AESencrp.decryptString(getBytesFromFile(folder)).toString().split(",");
                                            Log.e("ManiFest", AESencrp.decryptString(getBytesFromFile(folder)).toString());
                                            for (int i = 4; i < manifestName.length; i++) {
                                                filelist.add(new File(ConfigApp.getPath(getActivity()) + "/Wings/" + lesson_id_list.get(less).toString() + "_files/" + manifestName[i]));
                                            }
                                        } catch (Exception e) {
                                            ConfigApp.FabriclogUser(getActivity(), e);
                                            e.printStackTrace();
                                        }
                                        isOfflineAlready = true;
                                    }
                                } else {
                                    isOfflineAlready = false;
                                }
                            } else {
                                isOfflineAlready = false;
                            }
                            if (isOfflineAlready) {
                                mergeFileExample = new MergeFileExample();
                                mergeFileExample.execute(lesson_name.get(less).toString());
                            } else {
                                noVideoSDCard();
                            }
                        }
                    } else {
                        less = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            less = less + getChildrenCount(i);
                        }
                        less = less + childPosition;

                        if (ConfigApp.getKey(con, ConfigApp.STATUS).equalsIgnoreCase("true")) {
                            boolean isOfflineAlready = false;
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                                String PATH = ConfigApp.getPath(getActivity());
                                String demoname = "/Wings/logs/" + lesson_id_list.get(less).toString();
                                final File folder = new File(PATH, demoname);
                                Log.e("L-ID", lesson_id_list.get(less).toString());
                                if (folder.exists()) {
                                    if (folder.isFile()) {
                                        try {
                                            String[] manifestName = AESencrp.decryptString(getBytesFromFile(folder)).toString().split(",");
                                            for (int i = 4; i < manifestName.length; i++) {
                                                filelist.add(new File(ConfigApp.getPath(getActivity()) + "/Wings/" + lesson_id_list.get(less).toString() + "_files/" + manifestName[i]));

                                            }
                                        } catch (Exception e) {
                                            ConfigApp.FabriclogUser(getActivity(), e);
                                            e.printStackTrace();
                                        }
                                        isOfflineAlready = true;
                                    }
                                } else {
                                    isOfflineAlready = false;
                                }
                            } else {
                                isOfflineAlready = false;
                            }
                            if (isOfflineAlready) {
                                mergeFileExample = new MergeFileExample();
                                mergeFileExample.execute(lesson_name.get(less).toString());

                            } else {
                                System.out.println("Get interactive lesson Frg1 : "+interactive_list.get(less)+" _ "+less);
                                if (!interactive_list.get(less).equalsIgnoreCase("Y")) {
                                    if (ConfigApp.isInternetAvailable(con)) {
                                        g_pos = groupPosition;
                                        c_pos = childPosition;
                                        verify_onplay = new verify_online_play();
                                        verify_onplay.execute();
                                    } else {
                                        noDataDialog();
                                    }
                                } else {
                                    // Interactive lessons are not played here; a "Remind me" option is offered instead.
                                    final Dialog dialog1 = new Dialog(con);
                                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog1.setContentView(R.layout.remind_me_layout);
                                    dialog1.setCanceledOnTouchOutside(false);
                                    TextView name_txt = (TextView) dialog1.findViewById(R.id.user_name);
                                    TextView remind_txt = (TextView) dialog1.findViewById(R.id.remind_me);
                                    TextView cancel_txt = (TextView) dialog1.findViewById(R.id.cancel);
                                    name_txt.setText("Dear " + ConfigApp.getKey(con, ConfigApp.USERNAME) + ",");
                                    remind_txt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Thread thread = new Thread() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (ConfigApp.isInternetAvailable(con)) {
                                                            String remindURL = ConfigApp.BASEURL + "index.php/capp/insert_interactive_lesson/" + ConfigApp.getKey(con, ConfigApp.REG_ID) + "/" + lesson_id_list.get(less);
                                                            StringRequest strReq = new StringRequest(Request.Method.GET,
                                                                    remindURL, new Response.Listener<String>() {

                                                                @Override
                                                                public void onResponse(String response) {
                                                                    Log.d(TAG, "IIL 1 Response is Success");
                                                                    try {
                                                                        if (response.toString().trim().equalsIgnoreCase("true")) {
                                                                            Toast.makeText(con, "We will be remind you", Toast.LENGTH_LONG).show();
                                                                        } else if (response.toString().trim().equalsIgnoreCase("false")) {
                                                                            Toast.makeText(con, "Sorry! Already added", Toast.LENGTH_LONG).show();
                                                                        } else if (response.toString().trim().equalsIgnoreCase("3")) {
                                                                            Toast.makeText(con, "Sorry! Please do it again", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } catch (Exception e){
                                                                        ConfigApp.FabriclogUser(getActivity(), e);
                                                                        Toast.makeText(con, "Sorry! Please do it again", Toast.LENGTH_SHORT).show();
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }, new Response.ErrorListener() {

                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {
                                                                    Log.d(TAG, "IIL 1 Error: " + error.getMessage());
                                                                    Toast.makeText(con, "Server error, try again", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                            // Adding request to request queue
                                                            GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_insertinteractivelesson);
                                                        }
                                                    } catch (Exception e){
                                                        ConfigApp.FabriclogUser(getActivity(), e);
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            thread.start();
                                            dialog1.dismiss();
                                        }
                                    });
                                    cancel_txt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog1.dismiss();
                                        }
                                    });
                                    dialog1.show();
                                }
                            }
                        } else {
                            showSigninDialog();
                        }
                    }
                }
            });

            // Menu for rows that are not saved. Share sends the chapter and lesson names as text.
            // Download plays the lesson if a manifest has appeared since the row was drawn,
            // otherwise it opens the save dialog unless a download is already running, and it asks
            // users who are not signed in to sign in.
            viewHolder.moredownld_vbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(con, v);
                    popup.inflate(R.menu.video_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            boolean isOfflineAlready;
                            switch (item.getItemId()) {
                                case R.id.v_share:
                                    less = 0;
                                    for (int i = 0; i < groupPosition; i++) {
                                        less = less + getChildrenCount(i);
                                    }
                                    less = less + childPosition;
                                    // Taken from the tapped row's group, overriding the value
                                    // getGroupView left.
                                    shareChapterName = lists.get(groupPosition).mName;
                                    System.out.println("Get Lesson share -> "+ConfigApp.shareClass+ " > "+shareChapterName+" > "+lesson_name.get(less));
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("text/plain");
                                    // less and the chapter name are taken from this row's
                                    // positions.
                                    String shareBody = "Click to download the app: https://download.example/app"+"\n"+ConfigApp.shareClass +"\nChapter name:"+shareChapterName+"\nLesson name:"+lesson_name.get(less);
                                    share.putExtra(Intent.EXTRA_SUBJECT, "Acme Animated lesson shared");
                                    share.putExtra(Intent.EXTRA_TEXT, shareBody);
                                    // Wrapping the intent in a chooser lets the user pick the app
                                    // that receives the text.
                                    startActivity(Intent.createChooser(share, "Acme Animated lesson Share via"));
                                    break;
                                case R.id.v_download:
                                    less = 0;
                                    for (int i = 0; i < groupPosition; i++) {
                                        less = less + getChildrenCount(i);
                                    }
                                    less = less + childPosition;
                                    less = 0;
                                    for (int i = 0; i < groupPosition; i++) {
                                        less = less + getChildrenCount(i);
                                    }
                                    less = less + childPosition;

                                    if (ConfigApp.getKey(con, ConfigApp.STATUS).equalsIgnoreCase("true")) {
                                        Log.e("1", "TRUE");
                                        isOfflineAlready = false;
                                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                            final File folder = new File(ConfigApp.getPath(getActivity()), "/Wings/logs/" + lesson_id_list.get(less).toString());
                                            Log.e("L-ID", lesson_id_list.get(less).toString());
                                            if (folder.exists()) {
                                                if (folder.isFile()) {
                                                    try {
                                                        String[] manifestName = AESencrp.decryptString(getBytesFromFile(folder)).toString().split(",");
                                                        for (int i = 4; i < manifestName.length; i++) {
                                                            filelist.add(new File(ConfigApp.getPath(getActivity()) + "/Wings/" + lesson_id_list.get(less).toString() + "_files/" + manifestName[i]));
                                                        }
                                                    } catch (Exception e) {
                                                        ConfigApp.FabriclogUser(getActivity(), e);
                                                        e.printStackTrace();
                                                    }
                                                    isOfflineAlready = true;
                                                }
                                            } else {
                                                isOfflineAlready = false;
                                            }
                                        } else {
                                            isOfflineAlready = false;
                                        }

                                        if (isOfflineAlready) {

                                            mergeFileExample = new MergeFileExample();
                                            mergeFileExample.execute(lesson_name.get(less).toString());
                                            Log.e("6", String.valueOf(lesson_name.get(less).toString()));
                                        } else {
                                            if (!Downloading) {
                                                // Passes the group position, which
                                                // saveToOfflineDialog uses only to look up the
                                                // chapter name.
                                                saveToOfflineDialog(groupPosition);
                                            }
                                        }
                                    } else {
                                        showSigninDialog();
                                    }
                                    break;
                            }
                            // Returning false leaves the menu's default handling of the click in
                            // place.
                            return false;
                        }
                    });
                    popup.show();
                }
            });

            // Menu for saved, interactive or myGenie rows, which offers sharing only.
            viewHolder.moreshare_vbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(con, v);
                    popup.inflate(R.menu.video_menu_two);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.v_share:
                                    less = 0;
                                    for (int i = 0; i < groupPosition; i++) {
                                        less = less + getChildrenCount(i);
                                    }
                                    less = less + childPosition;
                                    shareChapterName = lists.get(groupPosition).mName;
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("text/plain");
                                    // As in the other share entry, less and the chapter name are
                                    // taken from this row's positions.
                                    String shareBody = "Click to download the app: https://download.example/app"+"\n"+ConfigApp.shareClass +"\nChapter name:"+shareChapterName+"\nLesson name:"+lesson_name.get(less);
                                    share.putExtra(Intent.EXTRA_SUBJECT, "Acme Animated lesson shared");
                                    share.putExtra(Intent.EXTRA_TEXT, shareBody);
                                    startActivity(Intent.createChooser(share, "Acme Animated lesson Share via"));
                                    break;
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });

            // Download button. It follows the same steps as the Download menu entry.
            viewHolder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    less = 0;
                    for (int i = 0; i < groupPosition; i++) {
                        less = less + getChildrenCount(i);
                    }
                    less = less + childPosition;

                    less = 0;
                    for (int i = 0; i < groupPosition; i++) {
                        less = less + getChildrenCount(i);
                    }
                    less = less + childPosition;

                    if (ConfigApp.getKey(con, ConfigApp.STATUS).equalsIgnoreCase("true")) {
                        Log.e("1", "TRUE");
                        boolean isOfflineAlready = false;
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            final File folder = new File(ConfigApp.getPath(getActivity()), "/Wings/logs/" + lesson_id_list.get(less).toString());
                            Log.e("L-ID", lesson_id_list.get(less).toString());
                            if (folder.exists()) {
                                if (folder.isFile()) {
                                    try {
                                        String[] manifestName = AESencrp.decryptString(getBytesFromFile(folder)).toString().split(",");
                                        for (int i = 4; i < manifestName.length; i++) {
                                            filelist.add(new File(ConfigApp.getPath(getActivity()) + "/Wings/" + lesson_id_list.get(less).toString() + "_files/" + manifestName[i]));
                                        }
                                    } catch (Exception e) {
                                        ConfigApp.FabriclogUser(getActivity(), e);
                                        e.printStackTrace();
                                    }
                                    isOfflineAlready = true;
                                }
                            } else {
                                isOfflineAlready = false;
                            }
                        } else {
                            isOfflineAlready = false;
                        }
                        if (isOfflineAlready) {
                            mergeFileExample = new MergeFileExample();
                            mergeFileExample.execute(lesson_name.get(less).toString());
                            Log.e("6", String.valueOf(lesson_name.get(less).toString()));
                        } else {
                            if (!Downloading) {
                                saveToOfflineDialog(groupPosition);
                            }
                        }
                    } else {
                        showSigninDialog();
                    }
                }
            });
            return convertView;
        }

        /**
         * Confirms a save for the row at the adapter's less. Interactive lessons get an alert with
         * a reminder option. A regular lesson needs a connection, sign-in and mounted storage, and
         * must not already be in Wings/logs. Its size is then found with a HEAD request, and the
         * user confirms before verify_user checks the download limit and starts Downloader.
         */
        private void saveToOfflineDialog(final int position) {

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.alert_offline_video);
            TextView title_txt = (TextView)dialog.findViewById(R.id.alert_titletv);
            TextView msg_txt = (TextView)dialog.findViewById(R.id.alert_msgtv);
            ImageView img_ic = (ImageView)dialog.findViewById(R.id.alert_img);
            img_ic.setImageResource(R.drawable.ic_download_video);
            title_txt.setText("Save to Offline");
            msg_txt.setText(getResources().getString(R.string.offline_save));
            // The chapter name is kept for the manifest that Downloader writes later.
            selected_chap = chapt.get(position);
            Button cancel = (Button) dialog.findViewById(R.id.reject);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button ok = (Button) dialog.findViewById(R.id.submit);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // less is the value set by the click that opened this dialog.
                    if(!interactive_list.get(less).equalsIgnoreCase("Y")){
                        if(ConfigApp.isInternetAvailable(con)){
                            if (ConfigApp.getKey(con, ConfigApp.STATUS).equalsIgnoreCase("true")) {
                                boolean isOfflineAlready = false;
                                File folder;
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    folder = new File(ConfigApp.getPath(getActivity()), "/Wings/logs/");
                                    if(folder.exists()){
                                        // The saved check scans the folder again rather than using
                                        // downloaded_list, so it also finds files saved since the
                                        // adapter was built.
                                        for (final File fileEntry : folder.listFiles()) {
                                            if (fileEntry.isFile()) {
                                                try {
                                                    if (lesson_id_list.get(less).toString().equalsIgnoreCase(fileEntry.getName())){
                                                        isOfflineAlready = true;
                                                    }
                                                }catch (Exception e){
                                                    ConfigApp.FabriclogUser(getActivity(), e);
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }else{
                                        // A missing logs folder is created here, so no lesson
                                        // counts as saved.
                                        folder.mkdir();
                                        isOfflineAlready = false;
                                    }

                                    if (ConfigApp.isInternetAvailable(con)) {
                                        if (!isOfflineAlready) {
                                            new AsyncTask<Void, Void, Void>(){
                                                ProgressDialog pd;
                                                String rr = "";
                                                @Override
                                                protected void onPreExecute() {
                                                    super.onPreExecute();
                                                    pd = new ProgressDialog(getActivity());
                                                    pd.setMessage("Please Wait");
                                                    pd.setCancelable(true);
                                                    pd.setCanceledOnTouchOutside(false);
                                                    pd.show();
                                                }

                                                @Override
                                                protected Void doInBackground(Void... voids) {
                                                    try {
                                                        // A process-wide HttpURLConnection setting.
                                                        // Redirects are not followed, so a redirecting URL
                                                        // gives a non-200 code and is treated as "Coming
                                                        // Soon".
                                                        HttpURLConnection.setFollowRedirects(false);
                                                        URL url = new URL(ConfigApp.BASEURL_VIDEOSTREAM + dir_list.get(less) + ConfigApp.Android_low_path + android_path_list.get(less));
                                                        // This local variable shadows the adapter's con
                                                        // field inside this method.
                                                        HttpURLConnection con =  (HttpURLConnection) url.openConnection();
                                                        con.setRequestMethod("HEAD");
                                                        if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
                                                        {
                                                            // A 200 reply gives the size text shown in the
                                                            // confirm dialog, built by ConfigApp.getFileSize
                                                            // from the content length. Any other code marks the
                                                            // lesson as "Coming Soon", which opens largeVideos
                                                            // instead.
                                                            rr =  ConfigApp.getFileSize(con.getContentLength());
                                                        } else {
                                                            rr = "Coming Soon";
                                                        }
                                                    } catch (Exception e) {
                                                        ConfigApp.FabriclogUser(getActivity(), e);
                                                        e.printStackTrace();
                                                    }
                                                    return null;
                                                }

                                                @Override
                                                protected void onPostExecute(Void aVoid) {
                                                    super.onPostExecute(aVoid);
                                                    if (pd != null && pd.isShowing()) {
                                                        pd.dismiss();
                                                    }
                                                    if (!rr.equalsIgnoreCase("Coming Soon")) {
                                                        final Dialog dialog = new Dialog(getActivity());
                                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                                        dialog.setCancelable(false);
                                                        dialog.setContentView(R.layout.alert_download_video);
                                                        TextView txt = (TextView) dialog.findViewById(R.id.message);
                                                        txt.setText(lesson_name.get(less) + " is " + rr);
                                                        Button cancel = (Button) dialog.findViewById(R.id.reject);
                                                        cancel.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        Button download = (Button) dialog.findViewById(R.id.submit);
                                                        download.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                // Inside the adapter this name refers to the
                                                                // adapter's own verify_user, which checks the
                                                                // download limit before starting Downloader.
                                                                new verify_user().execute();
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        dialog.show();
                                                    } else {
                                                        largeVideos();
                                                    }
                                                }
                                            }.execute();
                                        } else {
                                            Toast.makeText(con, "Already Downloaded!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(con, "SDCard not available!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                showSigninDialog();
                            }
                        } else {
                            noDataDialog();
                        }
                    } else {
                        // Interactive lessons are not saved. The alert offers a reminder through
                        // the same insert_interactive_lesson endpoint.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.alert_black_dialog_layout);
                        TextView title_txt = (TextView)dialog.findViewById(R.id.title);
                        TextView msg_txt = (TextView)dialog.findViewById(R.id.message);
                        title_txt.setText("Alert");
                        msg_txt.setText("The following lesson is highly interactive. we advice you to watch this lesson via Website/School LAN.");
                        Button cancel = (Button) dialog.findViewById(R.id.reject);
                        cancel.setText("Cancel");
                        cancel.setBackgroundResource(R.drawable.alert_grey_btn);
                        cancel.setTextColor(Color.BLACK);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        Button remind = (Button) dialog.findViewById(R.id.submit);
                        remind.setText("Remind me Later");
                        remind.setBackgroundResource(R.drawable.alert_green_btn);
                        remind.setTextColor(Color.WHITE);
                        remind.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (ConfigApp.isInternetAvailable(con)) {
                                                String remindURL = ConfigApp.BASEURL + "index.php/capp/insert_interactive_lesson/" + ConfigApp.getKey(con, ConfigApp.REG_ID) + "/" + lesson_id_list.get(less);
                                                StringRequest strReq = new StringRequest(Request.Method.GET,
                                                        remindURL, new Response.Listener<String>() {

                                                    @Override
                                                    public void onResponse(String response) {
                                                        Log.d(TAG, "IIL 2 Response is Success");
                                                        try {
                                                            if (response.toString().trim().equalsIgnoreCase("true")) {
                                                                Toast.makeText(con, "We will be remind you", Toast.LENGTH_LONG).show();
                                                            } else if (response.toString().trim().equalsIgnoreCase("false")) {
                                                                Toast.makeText(con, "Sorry! Already added", Toast.LENGTH_LONG).show();
                                                            } else if (response.toString().trim().equalsIgnoreCase("3")) {
                                                                Toast.makeText(con, "Sorry! Please do it again", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (Exception e){
                                                            ConfigApp.FabriclogUser(getActivity(), e);
                                                            Toast.makeText(con, "Sorry! Please do it again", Toast.LENGTH_SHORT).show();
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        Log.d(TAG, "IIL 2 Error: " + error.getMessage());
                                                        Toast.makeText(con, "Server error, try again", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                // Adding request to request queue
                                                GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_insertinteractivelesson);
                                            }
                                        } catch (Exception e){
                                            ConfigApp.FabriclogUser(getActivity(), e);
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                    // Closes the save dialog whichever branch ran. Any dialog opened above stays
                    // on screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Shown to users who are not signed in. Register opens the Register activity, and Login
         * calls the fragment's startActivity, which opens SignIn for result 55.
         */
        public void showSigninDialog(){
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.alert_dialog_delete);
            TextView txt_title = (TextView)dialog.findViewById(R.id.title);
            TextView txt_message = (TextView)dialog.findViewById(R.id.message);
            ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
            img.setImageResource(R.drawable.access_denied);
            txt_title.setText("Access Denied!");
            txt_message.setText("To gain access please Register or Login?");
            Button register = (Button) dialog.findViewById(R.id.reject);
            register.setText("REGISTER");
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), Register.class));
                    dialog.dismiss();
                }
            });
            Button login = (Button) dialog.findViewById(R.id.submit);
            login.setText("LOGIN");
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity();
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Reads a whole file into one array. read may return fewer bytes than asked, so the loop
         * continues from offset until the array is full or the stream ends. Example: a 1,000-byte
         * file read as 600 and then 400 bytes ends with offset 1,000. A file longer than
         * Integer.MAX_VALUE, or a stream that ends early, raises IOException.
         */
        public byte[] getBytesFromFile(File file) throws IOException {
            InputStream is = new FileInputStream(file);

            // Get the size of the file
            long length = file.length();

            if (length > Integer.MAX_VALUE) {
                throw new IOException("File is too large!");
            }

            // Create the byte array to hold the data
            byte[] bytes = new byte[(int)length];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;
            try {
                while (offset < bytes.length
                        && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                    offset += numRead;
                }
            } finally {
                is.close();
            }

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file "+file.getName());
            }

            return bytes;
        }

        private class ViewHolder{
            TextView child_txt;
            ImageView child_thnail_img;
            ImageButton download;
            ImageButton moredownld_vbtn;
            ImageButton moreshare_vbtn;
            private RelativeLayout child_tmnail_rl;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Downloads the high-quality file, splits it into encrypted parts under Wings/<lesson
         * id>_files and writes an encrypted manifest to Wings/logs/<lesson id>. Results: -1 not
         * enough space, -2 storage not mounted, -3 failure, 0 otherwise.
         */
        private class Downloader extends AsyncTask<String, Integer, Integer>{

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Formats the date captured in onCreateView, not the current time.
                offlineCurrentdate = (dateFormat.format(date));
                // mBuilder and mNotifyManager must already be set. The adapter's verify_user
                // assigns both before it calls execute.
                mBuilder.setProgress(100, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

                mBuilder.setProgress(100, values[0], false);
                // A value above 100 switches the text to a waiting message.
                if(values[0] <= 100){
                    mBuilder.setContentText("Download in progress:" + values[0]+"%");
                } else {
                    mBuilder.setContentText("Please wait a few moment");
                }
                mNotifyManager.notify(id, mBuilder.build());
                super.onProgressUpdate(values);
            }

            @Override
            protected Integer doInBackground(String... strings) {

                try {
                    // Arguments from verify_user: [0] directory, [1] Android file path, [2] lesson
                    // id, [3] lesson name. The high-quality path is downloaded here, while the
                    // size shown to the user came from the low-quality URL.
                    URL urls = new URL(ConfigApp.BASEURL_VIDEOSTREAM + strings[0] + ConfigApp.Android_high_path + strings[1]);
                    HttpURLConnection connection =  (HttpURLConnection) urls.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("connection", "Keep-Alive");
                    connection.connect();
                    // The content length is -1 when the server does not send one, and a value that
                    // low passes the space check below.
                    fileSize = connection.getContentLength();
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        // Multiplied in long arithmetic because the product can exceed the int
                        // range. Example: 1,000,000 blocks × 4,096 bytes = 4,096,000,000.
                        long bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
                        if (bytesAvailable < fileSize) {
                            connection.disconnect();
                            return -1;
                        }else{
                            // The plain download is written to a temporary file in the app cache
                            // and deleted once it has been split.
                            convertedFile = File.createTempFile("config"+strings[2], ".lua", con.getCacheDir());
                            FileOutputStream stream = new FileOutputStream(convertedFile);
                            InputStream is = null;
                            try {
                                is = connection.getInputStream();
                                int lenghtOfFile = connection.getContentLength();
                                byte data[] = new byte[1024];
                                int count, total = 0;
                                while((count =is.read(data)) > 0) {
                                    stream.write(data, 0, count);
                                    total += count;
                                    // The percent is total * 100 / length in long arithmetic. With a
                                    // 2,000,000-byte file and 300,000 bytes read, 30,000,000 /
                                    // 2,000,000 = 15. 15 % 15 == 0, so progress is published for every
                                    // chunk whose percent is a multiple of 15: 0, 15, 30 and so on up
                                    // to 90.
                                    long i = ((long) total * 100);
                                    // A content length of 0 makes this division throw, and the
                                    // outer catch turns that into -3.
                                    if (((i/lenghtOfFile) % 15) == 0) {
                                        publishProgress((int) Math.min(i/lenghtOfFile, 100));
                                    }
                                }
                            } finally {
                                stream.close();
                                if (is != null) {
                                    is.close();
                                }
                            }
                            connection.disconnect();

                            // Split the download into encrypted parts
                            FileInputStream fileInputStream = new FileInputStream(convertedFile);
                            // Splitting is sized by the bytes actually written, not by the
                            // reported content length.
                            fileSize = (int) convertedFile.length();

                            int copyLimit = PART_SIZE;
                            int partCounter = 0;
                            while (fileSize > 0) {
                                // copyLimit shrinks to the remaining size only when fewer than
                                // PART_SIZE bytes are left.
                                if(fileSize < PART_SIZE){
                                    copyLimit = fileSize;
                                }

                                byteChunkPart = new byte[copyLimit];
                                // fileSize drops by the bytes actually read, so a short read
                                // leaves the rest for the next pass.
                                int read = fileInputStream.read(byteChunkPart, 0, copyLimit);
                                fileSize = fileSize - read;

                                // Each part is named by encrypting the counter followed by the
                                // file path, so names differ only through the counter.
                                // offline_list keeps them in part order for the manifest.
                                String bnm = AESencrp.encrypt(partCounter+strings[1]);
                                offline_list.add(bnm);
                                newFileName = ConfigApp.getPath(getActivity()) + "/Wings/" + strings[2] + "_files/";
                                File theDir = new File(newFileName);
                                // All parts of one lesson go in Wings/<lesson id>_files/, the
                                // folder the tap handlers rebuild paths from.
                                if (!theDir.exists()) {
                                    theDir.mkdirs();
                                }
                                File partFile = new File(newFileName, ""+bnm);
                                Log.i("", newFileName+","+bnm);
                                System.out.println("LessonFrg Offline downloader 01:"+newFileName+" - "+bnm);
                                if (!partFile.exists()) {
                                    partFile.createNewFile();
                                }

                                filePart = new FileOutputStream(partFile);
                                // Each part is encrypted on its own, so MergeFileExample can
                                // decrypt the parts one by one and join them in order.
                                filePart.write(AESencrp.encrypt(byteChunkPart));
                                filePart.flush();
                                filePart.close();

                                byteChunkPart = null;
                                filePart = null;

                                partCounter = partCounter + 1;
                            }
                            fileInputStream.close();
                            convertedFile.delete();

                            String PATH = ConfigApp.getPath(getActivity()) + "/Wings/logs/";
                            java.io.File mediaFolder = new java.io.File(PATH);
                            mediaFolder.mkdirs();
                            // The manifest file is named after the lesson id. getChildView and the
                            // tap handlers use that name to recognise a saved lesson.
                            File theFile = new File(PATH, "" + strings[2]);
                            theFile.createNewFile();
                            FileOutputStream leFileFos = new FileOutputStream(theFile);
                            System.out.println("LessonFrg Offline downloader 1:"+offlineCurrentdate);
                            System.out.println("LessonFrg Offline downloader 2:"+ConfigApp.shareClass);
                            // Manifest text: lesson name, chapter, class, save date, then the part
                            // names, separated by commas with none after the last. Example:
                            // "<name>,<chapter>,<class>,<date>,p0,p1". The tap handlers read part
                            // names from index 4, so a comma inside one of the first four fields
                            // would shift them.
                            String mainfest_name = strings[3] + "," + selected_chap + "," +ConfigApp.shareClass+","+offlineCurrentdate+",";
                            Log.e("DUM CHAP > ", selected_chap);
                            for (int i = 0; i < offline_list.size(); i++) {
                                if(offline_list.size() - 1 == i){
                                    mainfest_name = mainfest_name + offline_list.get(i);
                                }else{
                                    mainfest_name = mainfest_name + offline_list.get(i) + ",";
                                }
                                Log.i("", "" + offline_list.get(i));
                            }
                            leFileFos.write((AESencrp.encryptString(mainfest_name)));
                            leFileFos.close();
                            leFileFos.flush();
                            try {
                                if (ConfigApp.isInternetAvailable(con)) {
                                    // Reports the saved lesson to the server as
                                    // insert_user_download_lesson/<REG_ID>/<lesson id> by opening
                                    // and closing the URL. A failure is logged and does not change
                                    // the result.
                                    InputStream reportStream = new URL(ConfigApp.BASEURL + "index.php/capp/insert_user_download_lesson/" + ConfigApp.getKey(con, ConfigApp.REG_ID) + "/" + strings[2]).openStream();
                                    reportStream.close();
                                }
                            } catch (MalformedURLException me) {
                                ConfigApp.FabriclogUser(getActivity(), me);
                                me.printStackTrace();
                            } catch (IOException ie) {
                                ConfigApp.FabriclogUser(getActivity(), ie);
                                ie.printStackTrace();
                            }
                        }
                    } else {
                        connection.disconnect();
                        return -2;
                    }
                } catch (Exception e) {
                    // On any failure the partial temp file is removed and the cache trimmed, and
                    // the method returns -3.
                    if(convertedFile != null && convertedFile.exists())
                        convertedFile.delete();

                    ConfigApp.trimCache(con);
                    ConfigApp.FabriclogUser(getActivity(), e);
                    return -3;
                }
                // 0 is the only result besides -1 (not enough space), -2 (storage not mounted)
                // and -3 (failure), and onPostExecute treats it as a completed download.
                return 0;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // Each error code sets matching notification text and shows a toast. Any other
                // value is a completed save.
                if (integer == -1) {
                    mBuilder.setContentText("Not enough space!");
                    Toast.makeText(con, "Not enough space!", Toast.LENGTH_SHORT).show();
                } else if (integer == -2) {
                    mBuilder.setContentText("SDcard not available!");
                    Toast.makeText(con, "SDcard not available!", Toast.LENGTH_SHORT).show();
                } else if (integer == -3) {
                    mBuilder.setContentText("Download failed");
                    Toast.makeText(con, "Download failed", Toast.LENGTH_SHORT).show();
                } else {
                    mBuilder.setContentText("Download completed");

                    // A new adapter rescans Wings/logs, so the saved row now offers share. The
                    // group in last_expand is then expanded again.
                    ladapter = new LessonPlanExpandableListAdapter1(getActivity(), groups);
                    ladapter.notifyDataSetChanged();
                    expandlist.setAdapter(ladapter);

                    expandlist.expandGroup(last_expand);

                    // COUNTER_VALUE goes up by one. A value that is not a number is first reset to
                    // "0", so it becomes 1.
                    ConfigApp.putkey(getActivity(), ConfigApp.COUNTER_STATUS, "true");
                    try {
                        int lesson_count = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.COUNTER_VALUE)) + 1;
                        ConfigApp.putkey(getActivity(), ConfigApp.COUNTER_VALUE, "" + lesson_count);
                    } catch (Exception e) {
                        ConfigApp.putkey(getActivity(), ConfigApp.COUNTER_VALUE, "0");
                        int lesson_count = Integer.parseInt(ConfigApp.getKey(getActivity(), ConfigApp.COUNTER_VALUE)) + 1;
                        ConfigApp.putkey(getActivity(), ConfigApp.COUNTER_VALUE, "" + lesson_count);
                        ConfigApp.FabriclogUser(getActivity(), e);
                        e.printStackTrace();
                    }
                    ConfigApp.updateNavig(getActivity());
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.alert_offline_video);
                    TextView title_txt = (TextView) dialog.findViewById(R.id.alert_titletv);
                    TextView msg_txt = (TextView) dialog.findViewById(R.id.alert_msgtv);
                    ImageView img_ic = (ImageView) dialog.findViewById(R.id.alert_img);
                    img_ic.setImageResource(R.drawable.ic_downsuccess);
                    title_txt.setText("Success");
                    msg_txt.setText(getResources().getString(R.string.offline_success));
                    Button cancel= (Button)dialog.findViewById(R.id.reject);
                    cancel.setText("Skip");
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                        }
                    });
                    Button ok = (Button) dialog.findViewById(R.id.submit);
                    ok.setText("Play now");
                    // Play now adds OfflineFragment over the container on the "offline" back
                    // stack.
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            Fragment offline_fragment;
                            offline_fragment = new OfflineFragment();
                            fragmentTransaction.add(R.id.container, offline_fragment);
                            fragmentTransaction.addToBackStack("offline");
                            fragmentTransaction.commit();
                            dialog.dismiss();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                // Removes the progress bar and ongoing flag, so the final notification can be
                // dismissed.
                mBuilder.setProgress(0, 0, false);
                mBuilder.setOngoing(false);
                mNotifyManager.notify(id, mBuilder.build());
                // Downloading blocks a second saveToOfflineDialog while this task runs. This method
                // clears it, and onStop clears it when it cancels the task.
                Downloading = false;
            }
        }

        /**
         * Checks access and the download limit before a save. ConfigApp.check(con, c_id) returns a
         * status word. Only for "gohead" is check_user_download_limit/<REG_ID> fetched and its
         * body stored in res. onPostExecute starts Downloader only for "gohead" with res "true".
         * Otherwise it shows the restriction, renewal or upgrade, limit-reached or generic
         * message.
         */
        class verify_user extends AsyncTask<Void, Void, String> {
            InputStream is;
            ProgressDialog pdialog;
            String res = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pdialog = new ProgressDialog(con);
                pdialog.setCancelable(false);
                pdialog.setCanceledOnTouchOutside(false);
                pdialog.setMessage("Please wait...");
                pdialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {

                String qwe = ConfigApp.check(con, c_id);
                if (qwe.equalsIgnoreCase("gohead")) {
                    try {
                        URL url = new URL(ConfigApp.BASEURL + "index.php/capp/check_user_download_limit/" + ConfigApp.getKey(con, ConfigApp.REG_ID));
                        HttpURLConnection connection = null;
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        is = connection.getInputStream();
                    } catch (UnsupportedEncodingException exce) {
                        ConfigApp.FabriclogUser(getActivity(), exce);
                        exce.printStackTrace();
                    } catch (IOException ie) {
                        ConfigApp.FabriclogUser(getActivity(), ie);
                        ie.printStackTrace();
                    }
                    try {

                        // If the request failed, is is null, so this read throws and is logged.
                        // res then stays empty, and onPostExecute ends in the generic toast.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        is.close();
                        res = sb.toString();
                        return qwe;

                    } catch (Exception e) {
                        ConfigApp.FabriclogUser(getActivity(), e);
                        Log.e("Buffer Error", "Error converting result " + e.toString());
                        e.printStackTrace();
                    }
                }else{
                    return qwe;
                }

                return qwe;
            }

            @Override
            protected void onPostExecute(String nn) {
                super.onPostExecute(nn);

                Log.i("", ">>>>>" + nn + "," + res);

                if (pdialog != null && pdialog.isShowing()) {
                    pdialog.dismiss();
                }

                if (nn.equalsIgnoreCase("gohead") && res.equalsIgnoreCase("true")) {

                    // Set before the notification is built and Downloader starts, so a second save
                    // dialog cannot open meanwhile. Downloader's onPostExecute or onStop clears
                    // it.
                    Downloading = true;
                    // From Android O, a notification needs a channel, so the builder names
                    // "lesson_download" and the channel is created before Downloader's first
                    // notify.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A random id from 0 to 999 is drawn here. The reassignment below then
                        // gives the PendingIntent request code and the notification id that
                        // Downloader uses. The channel is created before the first notification.
                        id = new Random().nextInt(1000);
                        mBuilder = new NotificationCompat.Builder(getContext())
                                .setContentTitle(lesson_name.get(less) + "")
                                .setContentText("Download in progress")
                                .setChannelId("lesson_download")
                                .setSmallIcon(R.drawable.donwload_notification);
                        mNotifyManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyManager.createNotificationChannel(new NotificationChannel("lesson_download", "Lesson downloads", NotificationManager.IMPORTANCE_LOW));
                        Intent notificationIntent = new Intent(con, OfflineFragment.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        id = new Random().nextInt(1000);
                        intent = PendingIntent.getActivity(con, id, notificationIntent, 0);
                        mBuilder.setContentIntent(intent);
                        mBuilder.setAutoCancel(true);
                    } else {
                        mNotifyManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                        mBuilder = new NotificationCompat.Builder(con);
                        mBuilder.setContentTitle(lesson_name.get(less) + "")
                                .setContentText("Download in progress")
                                .setSmallIcon(R.drawable.donwload_notification);
                        // Before O, the notification is marked ongoing while the download runs.
                        // Downloader's onPostExecute removes that flag.
                        mBuilder.setOngoing(true);

                        Intent notificationIntent = new Intent(con, OfflineFragment.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        id = new Random().nextInt(1000);
                        intent = PendingIntent.getActivity(con, id, notificationIntent, 0);
                        mBuilder.setContentIntent(intent);
                        mBuilder.setAutoCancel(true);
                    }

                    downloader = new Downloader();
                    // The argument order must match what Downloader.doInBackground reads:
                    // directory, file path, lesson id, lesson name.
                    downloader.execute(dir_list.get(less), android_path_list.get(less), lesson_id_list.get(less), lesson_name.get(less));
                } else if (nn.equalsIgnoreCase("restrict")) {
                    courseRestricted();
                } else if (nn.equalsIgnoreCase("renewal")) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(con);
                    builder.setCancelable(false);
                    // Registration types E, C and G are offered a renewal and F an upgrade, each
                    // opening My_Account with the matching "type" extra. Any other type gets the
                    // dialog with only the Later button.
                    if (ConfigApp.getKey(con, ConfigApp.REG_TYPE).equalsIgnoreCase("E") || ConfigApp.getKey(con, ConfigApp.REG_TYPE).equalsIgnoreCase("C") || ConfigApp.getKey(getActivity(), ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
                        builder.setTitle(getString(R.string.renew_msgtitle));
                        builder.setMessage(getString(R.string.renew_msg));
                        builder.setPositiveButton("Renew now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "Renewal");
                                Intent i = new Intent(activity, My_Account.class);
                                i.putExtras(bundle);
                                activity.startActivity(i);
                                dialog.dismiss();
                            }
                        });
                    } else if (ConfigApp.getKey(con, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
                        builder.setTitle(getString(R.string.renew_msgtitle));
                        builder.setMessage(getString(R.string.upgrade_msg));
                        builder.setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "Upgrade");
                                Intent i = new Intent(activity, My_Account.class);
                                i.putExtras(bundle);
                                activity.startActivity(i);
                                dialog.dismiss();
                            }
                        });
                    }
                    builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                } else if (res.equalsIgnoreCase("false")) {
                    Context contex = getActivity();
                    final Dialog dialog = new Dialog(contex);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.alert_image_single);
                    Button btn = (Button) dialog.findViewById(R.id.submit);
                    ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
                    img.setImageResource(R.drawable.offline_download_exceed_alert);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else {
                    Toast.makeText(con, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Rebuilds a saved lesson for playback. After clearing the cache, it decrypts each file in
         * filelist in order into a temporary .cf file in the cache, then opens VideoPlayerActivity
         * on that file as an offline video. The lesson name passed in becomes the player title.
         * filelist is cleared in both outcomes, so the next tap starts from an empty list.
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
                pdialog.setMessage("Loading Video...");
                pdialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                FileOutputStream stream = null;
                FileInputStream iss = null;
                try {
                    // Earlier rebuilt files live in the same cache, so they are removed before a
                    // new one is written.
                    ConfigApp.trimCache(con);
                    convertedFile = File.createTempFile("cachefiles", ".cf", con.getCacheDir());
                    stream = new FileOutputStream(convertedFile);

                    for (File partFile : filelist) {
                        byte[] fl = null;
                        iss = new FileInputStream(partFile);
                        // Each part is read with one read call into an array sized to the part,
                        // and then decrypted as a whole.
                        fl = new byte[(int) partFile.length()];
                        iss.read(fl, 0, (int) partFile.length());
                        stream.write((AESencrp.decrypt(fl)));
                        stream.flush();
                        iss.close();
                    }
                    // The rebuilt file is marked for deletion when the process exits, in case it
                    // is still in the cache then.
                    convertedFile.deleteOnExit();
                    stream.close();

                } catch (Exception e) {
                    ConfigApp.FabriclogUser(getActivity(), e);
                    e.printStackTrace();
                    // A partial copy is not played.
                    if (convertedFile != null) {
                        convertedFile.delete();
                        convertedFile = null;
                    }
                } finally {
                    try {
                        if (iss != null) iss.close();
                        if (stream != null) stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("M-1", params[0]);
                return params[0];
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (pdialog != null) {
                    pdialog.dismiss();
                }
                // A null file means the rebuild failed and was deleted in the catch, so a toast is
                // shown instead of opening the player.
                if (convertedFile == null) {
                    filelist.clear();
                    Toast.makeText(con, "Unable to play video", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent;
                intent = new Intent(con, VideoPlayerActivity.class);
                intent.putExtra("title_name", s);
                intent.putExtra("dir", "null");
                intent.putExtra("path", ""+convertedFile.getAbsolutePath());
                // The adapter's less identifies the lesson, so it must still point at the tapped
                // row when this runs.
                intent.putExtra("current_id", ""+lesson_id_list.get(less));
                intent.putExtra("video_type", "offline");
                intent.putExtra("video_pgtype", "offlinevideo");

                Log.e("M-2", s);
                Log.e("M-3", convertedFile.getAbsolutePath());
                Log.e("M-4", ""+lesson_id_list.get(less));
                (con).startActivity(intent);
                filelist.clear();
            }
        }

        /**
         * Checks that a lesson can be streamed. A HEAD request to the low-quality URL must return
         * 200 before ConfigApp.check runs; any other code gives "Coming Soon". With no connection
         * or an exception, the result is empty and ends in the final toast. For "gohead", the row
         * is found again from g_pos and c_pos, and a YouTube id opens YouTubeDemoPlayer, while
         * anything else opens VideoPlayerActivity with the directory and path.
         */
        private class verify_online_play extends AsyncTask<Void, Void, String> {
            ProgressDialog pdialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pdialog = new ProgressDialog(con);
                pdialog.setCancelable(false);
                pdialog.setCanceledOnTouchOutside(false);
                pdialog.setMessage("Streaming Video Please wait...");
                pdialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                String st = "";
                if (ConfigApp.isInternetAvailable(con)){
                    try {
                        HttpURLConnection.setFollowRedirects(false);
                        URL url =   new URL(ConfigApp.BASEURL_VIDEOSTREAM + dir_list.get(less) + ConfigApp.Android_low_path + android_path_list.get(less));
                        HttpURLConnection con =  (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("HEAD");
                        if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
                        {
                            // Qualified with the adapter's name because the local connection
                            // variable called con shadows the adapter's context here.
                            st = ConfigApp.check(LessonPlanExpandableListAdapter1.this.con, c_id);
                            Log.e("TESTER", "verify_online_play > C_ID" + c_id);
                        }else{
                            st = "Coming Soon";
                        }
                    } catch (Exception e) {
                        ConfigApp.FabriclogUser(getActivity(), e);
                        e.printStackTrace();
                    }
                }
                return st;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                System.out.println("Get LessonFrg Alex 1 : "+s);
                Log.i("", "11>>>" + s);
                if (pdialog != null && pdialog.isShowing()) {
                    pdialog.dismiss();
                }

                if (s.equalsIgnoreCase("gohead")) {

                    Intent intent;
                    int pos = 0;
                    for (int i = 0; i < g_pos; i++) {
                        pos = pos + getChildrenCount(i);
                    }
                    // Flat index rebuilt from the stored positions. Example: with groups of 4 and
                    // 3 children, g_pos 1 and c_pos 2 give 4 + 2 = 6.
                    int current_pos = pos + c_pos;
                    System.out.println("Get LessonFrg Alex 2 : "+current_pos+" >> "+c_pos);
                    System.out.println("Get LessonFrg Alex 3 : "+lesson_name.size());
                    System.out.println("Get LessonFrg Alex 4 : "+dir_list.size());
                    System.out.println("Get LessonFrg Alex 5 : "+android_path_list.size());
                    System.out.println("Get LessonFrg Alex 6 : "+lesson_id_list.size());
                    System.out.println("Get LessonFrg Alex 7 : "+youtubeid_path_list.size());

                    // Only a non-empty id other than the text "null" counts as a YouTube video.
                    if (!youtubeid_path_list.isEmpty() && !TextUtils.isEmpty(youtubeid_path_list.get(current_pos)) && !youtubeid_path_list.get(current_pos).equalsIgnoreCase(null) && !youtubeid_path_list.get(current_pos).equalsIgnoreCase("null")){
                        intent = new Intent(getActivity(), YouTubeDemoPlayer.class);
                        intent.putExtra("lessonVideoId", youtubeid_path_list.get(current_pos));
                        intent.putExtra("title_name", ""+lesson_name.get(current_pos));
                        intent.putExtra("current_id", ""+lesson_id_list.get(current_pos));
                        intent.putExtra("lesson_pos", ""+current_pos);
                        intent.putExtra("video_type", ""+"lessons");
                        intent.putExtra("video_pgtype", ""+"lessonvideo");
                        startActivity(intent);
                    } else {
                        intent = new Intent(con, VideoPlayerActivity.class);
                        intent.putExtra("title_name", ""+lesson_name.get(current_pos));
                        intent.putExtra("dir", "" + dir_list.get(current_pos));
                        intent.putExtra("path", android_path_list.get(current_pos));
                        intent.putExtra("current_id", ""+lesson_id_list.get(current_pos));
                        intent.putExtra("video_type", "lessons");
                        intent.putExtra("lesson_pos", ""+current_pos);
                        intent.putExtra("video_pgtype", "lessonvideo");
                        (con).startActivity(intent);
                    }

                    System.out.println("GET LessonFrg 1 tit : "+lesson_name.get(current_pos));
                    System.out.println("GET LessonFrg 2 dir : "+dir_list.get(current_pos));
                    System.out.println("GET LessonFrg 3 pth : "+android_path_list.get(current_pos));
                    System.out.println("GET LessonFrg 4 cid : "+lesson_id_list.get(current_pos));
                    System.out.println("GET LessonFrg 5 vtp : "+"lessons");

                } else if (s.equalsIgnoreCase("restrict")) {
                    courseRestricted();
                } else if (s.equalsIgnoreCase("renewal")) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(con);
                    builder.setCancelable(false);
                    if (ConfigApp.getKey(con, ConfigApp.REG_TYPE).equalsIgnoreCase("E") || ConfigApp.getKey(con, ConfigApp.REG_TYPE).equalsIgnoreCase("C") || ConfigApp.getKey(getActivity(), ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
                        builder.setTitle(getString(R.string.renew_msgtitle));
                        builder.setMessage(getString(R.string.renew_msg));
                        builder.setPositiveButton("Renew now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "Renewal");
                                Intent i = new Intent(activity, My_Account.class);
                                i.putExtras(bundle);
                                activity.startActivity(i);
                                dialog.dismiss();
                            }
                        });
                    } else if (ConfigApp.getKey(con, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
                        builder.setTitle(getString(R.string.renew_msgtitle));
                        builder.setMessage(getString(R.string.upgrade_msg));
                        builder.setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "Upgrade");
                                Intent i = new Intent(activity, My_Account.class);
                                i.putExtras(bundle);
                                activity.startActivity(i);
                                dialog.dismiss();
                            }
                        });
                    }
                    builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                } else if (s.equalsIgnoreCase("Coming Soon")) {
                    // Lessons whose stream URL did not answer 200 show the large-file dialog,
                    // which offers a reminder.
                    largeVideos();
                } else {
                    Toast.makeText(con, "verify online play: " + s, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Fragment-level playback check. It calls ConfigApp.check for the course, then opens
     * YouTubeDemoPlayer or VideoPlayerActivity for the row at the fragment's g_pos and c_pos. It
     * reads row counts and the title from ladapter. For "renewal" it offers SignUp, and any other
     * status is shown as a raw toast.
     */
    class verify_user extends AsyncTask<Void, Void, String> {
        ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setCancelable(false);
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.setMessage("Please wait...");
            pdialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String qwe = ConfigApp.check(getActivity(), c_id);
            Log.e("TESTER", "C_ID" + c_id);
            return qwe;
        }

        @Override
        protected void onPostExecute(String nn) {
            super.onPostExecute(nn);
            Log.i("", "22>>>" + nn);
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }

            if (nn.equalsIgnoreCase("gohead")) {
                Intent intent;
                int pos = 0;
                for (int i = 0; i < g_pos; i++) {
                    pos = pos + ladapter.getChildrenCount(i);
                }
                int current_pos = pos + c_pos;
                if (!TextUtils.isEmpty(youtubeid_path_list.get(current_pos)) && !youtubeid_path_list.get(current_pos).equalsIgnoreCase(null) && !youtubeid_path_list.get(current_pos).equalsIgnoreCase("null")){
                    intent = new Intent(getActivity(), YouTubeDemoPlayer.class);
                    intent.putExtra("lessonVideoId", youtubeid_path_list.get(current_pos));
                    intent.putExtra("title_name", lesson_name.get(current_pos));
                    intent.putExtra("current_id", lesson_id_list.get(current_pos));
                    intent.putExtra("video_type", "lessons");
                    intent.putExtra("video_pgtype", "lessonvideo");
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    intent.putExtra("title_name", ladapter.getChild(g_pos, c_pos).toString());
                    intent.putExtra("dir", "" + dir_list.get(current_pos));
                    intent.putExtra("path", android_path_list.get(current_pos));
                    intent.putExtra("current_id", lesson_id_list.get(current_pos));
                    intent.putExtra("video_type", "lessons");
                    intent.putExtra("video_pgtype", "lessonvideo");
                    startActivity(intent);
                }
            } else if (nn.equalsIgnoreCase("restrict")) {
                courseRestricted();
            } else if (nn.equalsIgnoreCase("renewal")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.renew_msgtitle));
                builder.setMessage(getString(R.string.renew_msg)).setCancelable(false)
                        .setPositiveButton("Renew now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(getActivity(), SignUp.class);
                                startActivity(i);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            } else {
                Toast.makeText(getActivity(), nn, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Set by the adapter's verify_user when a download starts, and read by onStop to cancel it.
     */
    LessonPlanExpandableListAdapter1.Downloader downloader;

    /**
     * Image dialog shown when ConfigApp.check answers "restrict".
     */
    private void courseRestricted() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_image_single);
        Button btn = (Button) dialog.findViewById(R.id.submit);
        ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
        img.setImageResource(R.drawable.course_restriction_alert);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Image dialog for myGenie taps on lessons that have no manifest.
     */
    private void noVideoSDCard() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_image_single);
        Button btn = (Button) dialog.findViewById(R.id.submit);
        ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
        img.setImageResource(R.drawable.sdcard_not_found);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }


     /**
      * Dialog for lessons whose stream URL did not answer 200. Remind me queues an
      * insert_interactive_lesson request for the lesson at the fragment's less, not the adapter's.
      */
     private void largeVideos() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remind_me_layout);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView name_txt = (TextView) dialog.findViewById(R.id.user_name);
        TextView remind_txt = (TextView) dialog.findViewById(R.id.remind_me);
        ImageView image_view = (ImageView) dialog.findViewById(R.id.msg);
        image_view.setImageResource(R.drawable.higher_file_lesson);
        title.setTextColor(Color.parseColor("#EE3737"));
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        name_txt.setText("Dear " + ConfigApp.getKey(getActivity(), ConfigApp.USERNAME) + ",");
        remind_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (ConfigApp.isInternetAvailable(getActivity())) {
                                String remindURL = ConfigApp.BASEURL + "index.php/capp/insert_interactive_lesson/" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID) + "/" + lesson_id_list.get(less);
                                StringRequest strReq = new StringRequest(Request.Method.GET,
                                        remindURL, new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {
                                        Log.d(TAG, "IIL 3 Response is Success");
                                        try {
                                            if (response.toString().trim().equalsIgnoreCase("true")) {
                                                Toast.makeText(getActivity(), "We will be remind you", Toast.LENGTH_LONG).show();
                                            } else if (response.toString().trim().equalsIgnoreCase("false")) {
                                                Toast.makeText(getActivity(), "Sorry! Already added", Toast.LENGTH_LONG).show();
                                            } else if (response.toString().trim().equalsIgnoreCase("3")) {
                                                Toast.makeText(getActivity(), "Sorry! Please do it again", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e){
                                            Toast.makeText(getActivity(), "Sorry! Please do it again", Toast.LENGTH_SHORT).show();
                                            ConfigApp.FabriclogUser(getActivity(), e);
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d(TAG, "IIL 3 Error: " + error.getMessage());
                                        Toast.makeText(getActivity(), "Server error, try again", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // Adding request to request queue
                                GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_insertinteractivelesson);
                            }
                        } catch (Exception e){
                            ConfigApp.FabriclogUser(getActivity(), e);
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses ConfigApp's network alert for actions that need a connection.
     */
    private void noDataDialog() {
        ConfigApp.networkAlerter(getActivity());
    }


    /**
     * Returns the frame nearest to 100 microseconds into the video at videoPath. On API 14 and
     * above, the overload taking a header map is used, which accepts network URLs. Any failure is
     * rethrown as a Throwable carrying the original message, and the retriever is released in
     * every case.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath)
            throws Throwable
    {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try
        {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime(100, MediaMetadataRetriever.OPTION_CLOSEST);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"
                    + e.getMessage());

        }
        finally
        {
            if (mediaMetadataRetriever != null)
            {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    /**
     * Starts analytics reporting. onStop reports the matching stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    /************************************************************************************************************
     *                                                                                                          *
     *                                       Run time Permission Handler;                                       *
     *                                                                                                          *
     ************************************************************************************************************/

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results must be passed to the helper, which then calls back the onPermission
        // methods below.
        Log.e("Runtime Permission", "onRequestPermissionsResult() "
                + Arrays.toString(permissions) + "\nRequest Code: " + requestCode
                + "\nGrand Results: " + grantResults);
        permissionFragmentHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        callAction();
        Log.e("Runtime Permission", "onPermissionGranted() " + Arrays.toString(permissionName));

    }


    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        Log.e("Runtime Permission", "onPermissionDeclined() " + Arrays.toString(permissionName));

    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        callAction();
        Log.e("Runtime Permission", "onPermissionPreGranted() " + permissionsName);

    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        Log.e("Runtime Permission", "onPermissionNeedExplanation() " + permissionName);
        // Collects the storage permissions still declined, one per line, and shows them in the
        // explanation dialog.
        neededPermission = PermissionHelper.declinedPermissions(getActivity(), MULTI_PERMISSIONS);
        StringBuilder permissions = new StringBuilder(neededPermission.length);
        if (neededPermission.length > 0) {
            for (String permission : neededPermission) {
                permissions.append(permission);
                permissions.append("\n");
            }
        }
        Log.e("Runtime Permission", "Permission( " + permissions.toString() + " ) needs Explanation");
        AlertDialog alert = getAlertDialog(neededPermission, permissions.toString());
        if (!alert.isShowing()) alert.show();

    }


    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        Log.e("Runtime Permission", "onPermissionReallyDeclined() " + permissionName + "\nCan only be granted from settingsScreen");
    }


    @Override
    public void onNoPermissionNeeded() {
        callAction();
        Log.e("Runtime Permission", "onNoPermissionNeeded() fallback for pre Marshmallow ");
    }


    private void callAction() {
    }

    /**
     * Builds the explanation dialog once and reuses it, replacing its button and message on every
     * call. Request asks for the listed permissions again through the helper.
     */
    public AlertDialog getAlertDialog(final String[] permissions, String permissionType) {
        if (builder == null) builder = new AlertDialog.Builder(getActivity())
                .setTitle("Permission Needs Explanation")
                .create();

        builder.setButton(AlertDialog.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                permissionFragmentHelper.requestAfterExplanation(permissions);
            }
        });
        builder.setMessage("Permissions need explanation (" + permissionType + ")");
        return builder;
    }

}
