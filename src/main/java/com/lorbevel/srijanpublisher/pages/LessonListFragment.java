/*
 * Shows the lesson screen for one course: a banner header chosen from the course id, and a tabbed
 * ViewPager whose pages come from one of three FragmentStatePagerAdapter types. onCreateView reads
 * course_id, course_name and exams from the arguments, or from the state written by
 * onSaveInstanceState, and stores them in static fields. It then installs the century adapter for
 * a fixed list of ids, the exam adapter when exams is Y, or the plain adapter when it is N. Each
 * adapter adds a Bookmarks page only when the STATUS key is true and the device is online; the
 * static adapters read the static context set in onCreateView, so that assignment must come before
 * any adapter is built. Selecting a page invalidates the options menu, and onCreateOptionsMenu
 * adds a search box only on page 0, whose queries filter LessonFragment through its static
 * methods.
 */
package com.lorbevel.srijanpublisher.pages;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.exam.Exam_Category;
import com.lorbevel.srijanpublisher.services.ConnectionReceiver;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.SlidingTabLayout;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connection listener so the app object can deliver connectivity changes to this
 * fragment once onResume registers it.
 */
public class LessonListFragment extends Fragment implements ConnectionReceiver.ConnectionReceiverListener {

    /**
     * Static so the nested adapters and other classes can reach it; it holds the pager from the
     * most recently created view, and onCreateOptionsMenu reads its current page to decide whether
     * to show search.
     */
    public static ViewPager pager;
    /**
     * Course values shared statically across the class; onCreateView fills them from the arguments
     * or the saved state, and onSaveInstanceState writes them back under the save_ keys.
     * save_course_id starts as an empty string but is replaced before use, so the arguments must
     * carry course_id.
     */
    public static String save_course_id = "", save_course_name, save_description, save_exams;
    private SearchView search;
    private Lesson_Exam_Century pagecentury;
    Fragment fragment;
    FragmentManager fragmentManager;
    SlidingTabLayout tabLayout;
    FragmentTransaction ftr;
    View view;
    JSONParser jParser;
    private String TAG = LessonListFragment.class.getSimpleName();
    JSONObject values, jsonProductObject;
    Bundle args;
    Lesson_Exam_PageAdapter pageadapter;
    Lesson_Exam_PageAdapter1 pageadapter1;
    /**
     * Set to the host activity in onCreateView; the static adapter classes cannot call
     * getActivity, so they read this field for the STATUS key and connectivity checks.
     */
    private static Context context;
    Tracker t;
    boolean option_menu = true;
    TextView top_title;
    ImageView top_img, info;
    Dialog dialog;
    LinearLayout layout;
    RelativeLayout top_layout;
    /**
     * Twenty banners alternating maths and science; the course id checks in onCreateView pick one
     * by index, with even indexes paired with maths_box and odd ones with science_box.
     */
    int top_imgs[] = {R.drawable.maths_banner, R.drawable.sci_banner, R.drawable.maths_banner,
            R.drawable.sci_banner, R.drawable.maths_banner, R.drawable.sci_banner,
            R.drawable.maths_banner, R.drawable.sci_banner, R.drawable.maths_banner,
            R.drawable.sci_banner, R.drawable.maths_banner, R.drawable.sci_banner,
            R.drawable.maths_banner, R.drawable.sci_banner, R.drawable.maths_banner,
            R.drawable.sci_banner, R.drawable.maths_banner, R.drawable.sci_banner,
            R.drawable.maths_banner, R.drawable.sci_banner,};
    JSONArray arr;
    JSONObject c1;
    String ret = "";
    String[] board_colors = {"#FF8D22", "#FF5136", "#FD305B", "#A83266", "#4D2F39"};

    /**
     * Volley tag attached to the course description request, so onStop can cancel whatever is
     * still queued under it.
     */
    private String tag_lessoncourses = "lesson_courses";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide default handler for uncaught exceptions each time the fragment
        // is created, replacing whichever handler was set before.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.lesson_practical_layout, container, false);
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        //Google Analytics Tracking
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
        // The screen name is set on the shared app tracker, so later hits sent through that
        // tracker carry this screen name.
        t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("LessonListFragment");

        Fabric.with(getActivity());

        // Must run before any adapter is constructed below, because the static adapters read this
        // context in their constructors.
        context = getActivity();
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        top_title = (TextView) view.findViewById(R.id.top_title);
        top_img = (ImageView) view.findViewById(R.id.top_image);
        info = (ImageView) view.findViewById(R.id.info);
        top_layout = (RelativeLayout) view.findViewById(R.id.top_layout);

        // The empty listener still makes the view clickable, so taps on it are consumed here
        // instead of reaching views behind it. This matters when fragments are added over one
        // another, as the info button does.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Only shows an alert; setup continues either way.
        if (!ConfigApp.isInternetAvailable(getActivity())) {
            ConfigApp.networkAlerter(getActivity());
        }

        // getArguments() must be non-null here even when the fragment is being restored, because
        // these log lines read it before the savedInstanceState branch.
        System.out.println("Get LessonListFrg 3 : " + getArguments().getString("exams"));
        System.out.println("Get LessonListFrg 4 : " + getArguments().getString("save_exams"));
        System.out.println("Get LessonListFrg 4.1 : " + savedInstanceState);

        // A fresh creation takes its values from the arguments, and a recreation takes the ones
        // onSaveInstanceState wrote, so the two sets of keys must stay in step.
        if (savedInstanceState == null) {
            save_course_name = getArguments().getString("course_name");
            save_course_id = getArguments().getString("course_id");
            save_exams = getArguments().getString("exams");
        } else {
            save_course_name = savedInstanceState.getString("save_course_name");
            save_course_id = savedInstanceState.getString("save_course_id");
            save_exams = savedInstanceState.getString("save_exams");
        }

        System.out.println("Get LessonListFrg 5 : " + save_course_name);
        System.out.println("Get LessonListFrg 6 : " + save_course_id);
        System.out.println("Get LessonListFrg 7 : " + save_exams);

        ((LaunchingActivity) getActivity()).onSectionAttached(save_course_name);

        top_title.setText(save_course_name);

        // Any title containing CBSE loses its first 15 characters, so a 20-character title keeps
        // its last 5; such titles must be at least 15 characters long, or substring throws.
        if (top_title.getText().toString().contains("CBSE"))
            top_title.setText(top_title.getText().toString().substring(15));

        // Here the length check guards the cut: a title containing Tamil Nadu must exceed 21
        // characters before its first 21 are dropped, so a 30-character title keeps its last 9.
        if (top_title.getText().toString().contains("Tamil Nadu") && top_title.getText().toString().length() > 21)
            top_title.setText(top_title.getText().toString().substring(21));

        Log.e("TOP Title >", top_title.getText().toString());

        // Compares the title after the cuts above, so only a title that is exactly Science,
        // ignoring case, at that point turns teal.
        if (top_title.getText().toString().equalsIgnoreCase("Science")) {
            top_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.teal));
        }

        // Each id appears in only one of the checks below, so at most one banner and info icon are
        // set, and an unlisted id keeps the images from the layout. The id must be non-null, or
        // equalsIgnoreCase throws. For example, id 94 matches the second check and takes index 1,
        // the science banner and science box.
        if (save_course_id.equalsIgnoreCase("93") || save_course_id.equalsIgnoreCase("124")) {
            top_img.setImageResource(top_imgs[0]);
            info.setImageResource(R.drawable.maths_box);
        }
        if (save_course_id.equalsIgnoreCase("94") || save_course_id.equalsIgnoreCase("99")) {
            top_img.setImageResource(top_imgs[1]);
            info.setImageResource(R.drawable.science_box);
        }
        if (save_course_id.equalsIgnoreCase("110") || save_course_id.equalsIgnoreCase("125")) {
            top_img.setImageResource(top_imgs[2]);
            info.setImageResource(R.drawable.maths_box);
        }
        if (save_course_id.equalsIgnoreCase("111") || save_course_id.equalsIgnoreCase("115")) {
            top_img.setImageResource(top_imgs[3]);
            info.setImageResource(R.drawable.science_box);
        }
        if (save_course_id.equalsIgnoreCase("95") || save_course_id.equalsIgnoreCase("121")) {
            top_img.setImageResource(top_imgs[4]);
            info.setImageResource(R.drawable.maths_box);
        }
        if (save_course_id.equalsIgnoreCase("96") || save_course_id.equalsIgnoreCase("100")) {
            top_img.setImageResource(top_imgs[5]);
            info.setImageResource(R.drawable.science_box);
        }
        if (save_course_id.equalsIgnoreCase("122") || save_course_id.equalsIgnoreCase("114")) {
            top_img.setImageResource(top_imgs[6]);
            info.setImageResource(R.drawable.maths_box);
        }
        if (save_course_id.equalsIgnoreCase("116") || save_course_id.equalsIgnoreCase("117") || save_course_id.equalsIgnoreCase("118") || save_course_id.equalsIgnoreCase("134") || save_course_id.equalsIgnoreCase("112") || save_course_id.equalsIgnoreCase("113")) {
            top_img.setImageResource(top_imgs[7]);
            info.setImageResource(R.drawable.science_box);
        }
        if (save_course_id.equalsIgnoreCase("123") || save_course_id.equalsIgnoreCase("101")) {
            top_img.setImageResource(top_imgs[8]);
            info.setImageResource(R.drawable.maths_box);
        }
        if (save_course_id.equalsIgnoreCase("109") || save_course_id.equalsIgnoreCase("97") || save_course_id.equalsIgnoreCase("98") || save_course_id.equalsIgnoreCase("102") || save_course_id.equalsIgnoreCase("103") || save_course_id.equalsIgnoreCase("104")) {
            top_img.setImageResource(top_imgs[9]);
            info.setImageResource(R.drawable.science_box);
        }
        if (save_course_id.equalsIgnoreCase("204") || save_course_id.equalsIgnoreCase("186")) {
            top_img.setImageResource(top_imgs[10]);
            info.setImageResource(R.drawable.maths_box);
        }
        if (save_course_id.equalsIgnoreCase("203") || save_course_id.equalsIgnoreCase("185")) {
            top_img.setImageResource(top_imgs[11]);
            info.setImageResource(R.drawable.science_box);
        }
        if (save_course_id.equalsIgnoreCase("202") || save_course_id.equalsIgnoreCase("188")) {
            top_img.setImageResource(top_imgs[12]);
            info.setImageResource(R.drawable.maths_box);
        }
        if (save_course_id.equalsIgnoreCase("201") || save_course_id.equalsIgnoreCase("187")) {
            top_img.setImageResource(top_imgs[13]);
            info.setImageResource(R.drawable.science_box);
        }
        if (save_course_id.equalsIgnoreCase("200") || save_course_id.equalsIgnoreCase("190")) {
            top_img.setImageResource(top_imgs[14]);
            info.setImageResource(R.drawable.maths_box);
        }
        if (save_course_id.equalsIgnoreCase("199") || save_course_id.equalsIgnoreCase("189")) {
            top_img.setImageResource(top_imgs[15]);
            info.setImageResource(R.drawable.science_box);
        }
        if (save_course_id.equalsIgnoreCase("198") || save_course_id.equalsIgnoreCase("192")) {
            top_img.setImageResource(top_imgs[16]);
            info.setImageResource(R.drawable.maths_box);
        }
        if (save_course_id.equalsIgnoreCase("197") || save_course_id.equalsIgnoreCase("191")) {
            top_img.setImageResource(top_imgs[17]);
            info.setImageResource(R.drawable.science_box);
        }
        if (save_course_id.equalsIgnoreCase("196") || save_course_id.equalsIgnoreCase("194")) {
            top_img.setImageResource(top_imgs[18]);
            info.setImageResource(R.drawable.maths_box);
        }
        if (save_course_id.equalsIgnoreCase("195") || save_course_id.equalsIgnoreCase("193")) {
            top_img.setImageResource(top_imgs[19]);
            info.setImageResource(R.drawable.science_box);
        }

        // Course ids that use the century lesson pages
        final String[] century = {"170", "171", "173", "182", "183"};

        // Only IllegalStateException is caught here; each setAdapter method catches its own
        // exceptions, and a null exams value would throw past this block.
        try {
            args = new Bundle();
            System.out.println("Get LessonListFrg 8 : " + String.valueOf(Arrays.asList(century)));
            System.out.println("Get LessonListFrg 8.1 : " + save_course_id);
            System.out.println("Get LessonListFrg 8.2 : " + save_exams);

            // The century list is checked first, so an id in it gets the century pages whatever
            // the exams flag says; matching uses exact string equality.
            if (Arrays.asList(century).contains(save_course_id)) {
                try {
                    setAdapter_Century();
                } catch (Exception e) {
                    ConfigApp.FabriclogUser(getActivity(), e);
                    e.printStackTrace();
                }
            } else if (save_exams.equalsIgnoreCase("Y")) {
                System.out.println("Get LessonListFrg 9 : " + ConfigApp.getKey(getActivity(), ConfigApp.STATUS));
                System.out.println("Get LessonListFrg 10 : " + ConfigApp.getKey(getActivity(), ConfigApp.SIBLING_ACCOUNT));

                // Both outcomes of the STATUS check call setAdapter_Exam; inside the adapter, the
                // same key decides whether a third page exists.
                if (ConfigApp.getKey(getActivity(), ConfigApp.STATUS).equalsIgnoreCase("true"))
                    setAdapter_Exam();
                else
                    setAdapter_Exam();
            } else if (save_exams.equalsIgnoreCase("N")) {
                setAdapter_No_Exam();
            }
        } catch (IllegalStateException exception) {
            ConfigApp.FabriclogUser(getActivity(), exception);
            System.out.println("Get Lesson_Exam_PageAdapter 11 : " + exception.toString());
            exception.printStackTrace();
        }

        // Opens another instance of this fragment over the current one, with fixed arguments: id
        // 94 gives the science banner, and exams y gives the exam adapter. add keeps the current
        // fragment underneath, and the back stack entry lets Back remove the new one.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment fragment = new LessonListFragment();

                b.putString("course_id", "94");
                b.putString("course_name", "Hello Alex");
                b.putString("exams", "y");
                ft.add(R.id.container, fragment);
                // Setting the arguments after add is still in time, because the transaction only
                // runs after commit.
                fragment.setArguments(b);
                ft.addToBackStack("Lessons");
                ft.commit();
            }
        });

        // Checks the state kept by ConnectionReceiver and shows the alert when it reports no
        // connection.
        checkConnection();
        // Without this call, onCreateOptionsMenu would never run for this fragment, and the search
        // box would not appear.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Reads the connectivity flag held statically by ConnectionReceiver and shows the shared
     * network alert when it is false.
     */
    private void checkConnection() {
        boolean isConnected = ConnectionReceiver.isConnected();
        if (!isConnected)
            ConfigApp.networkAlerter(getActivity());
    }

    //volley lessonCourses
    private void lessonCoursesVolley() {
        // The endpoint is the base URL plus the description path, with the course id appended; id
        // 94 requests .../course_desc_by_course_id/94.
        final String urline = ConfigApp.BASEURL + "index.php/capp/course_desc_by_course_id/"
                + save_course_id;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                urline, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("lessonCourses Response 1 : " + urline + " - " + response);
                Log.d(TAG, "lessoncourses Response is Success");

                try {
                    // Parses the text held in ret and copies its COURSE_DESC value into the static
                    // save_description, which onSaveInstanceState then stores; a JSON error leaves
                    // the previous description in place.
                    jsonProductObject = new JSONObject(ret);
                    save_description = jsonProductObject.getString("COURSE_DESC");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "lessoncourses Error: " + error.getMessage());
                // getActivity() is evaluated when the callback runs, so the toast needs the
                // fragment to still be attached; onStop cancels tagged requests so that late
                // callbacks are not delivered.
                Toast.makeText(getActivity(), "Server error, try again", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_lessoncourses);
    } /*end volley lessonCourses*/

    /**
     * Installs the exam adapter, with Chapters and Test pages plus Bookmarks when STATUS is true
     * and the device is online, then binds the tab strip to the pager. Exceptions are logged
     * rather than thrown, which can leave the pager without pages.
     */
    public void setAdapter_Exam() {
        try {
            pageadapter = new Lesson_Exam_PageAdapter(getFragmentManager());
            pager.setAdapter(pageadapter);
            // Converts 4dp to pixels using the display density and truncates the result: density
            // 2.0 gives 8 px, and density 1.5 gives 6 px.
            final int pageMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                            .getDisplayMetrics());
            pager.setPageMargin(pageMargin);
            // Done after setAdapter, so the tab strip is bound to a pager that already has its
            // pages.
            tabLayout.setViewPager(pager);

            tabLayout.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
            tabLayout.setIndicatorHeight(8);
            tabLayout.setBackgroundResource(R.color.tab_bg_color);
            tabLayout.setTextColor(Color.WHITE);
            tabLayout.setDividerColor(Color.TRANSPARENT);

            // The page listener is given to the tab strip rather than the pager. Each selection
            // invalidates the options menu, so onCreateOptionsMenu runs again and shows search
            // only on page 0.
            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    System.out.println("Get on lesson list fragment : setAdapter_Exam");
                    getActivity().supportInvalidateOptionsMenu();
                    getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            ConfigApp.FabriclogUser(getActivity(), e);
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Same setup as setAdapter_Exam, but with the adapter that has no Test page: Chapters alone,
     * or Chapters and Bookmarks when STATUS is true and the device is online.
     */
    public void setAdapter_No_Exam() {
        try {
            pageadapter1 = new Lesson_Exam_PageAdapter1(getFragmentManager());
            pager.setAdapter(pageadapter1);
            final int pageMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                            .getDisplayMetrics());
            pager.setPageMargin(pageMargin);
            tabLayout.setViewPager(pager);
            tabLayout.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
            tabLayout.setIndicatorHeight(8);
            tabLayout.setBackgroundResource(R.color.tab_bg_color);
            tabLayout.setTextColor(Color.WHITE);
            tabLayout.setDividerColor(Color.TRANSPARENT);

            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    System.out.println("Get Lesson_Exam_PageAdapter1 11 : setAdapter_No_Exam");
                    getActivity().supportInvalidateOptionsMenu();
                    getActivity().invalidateOptionsMenu();

                    // On reaching page 1, the adapter is asked for that page's fragment, which is
                    // then told it is visible. That fragment must implement
                    // Lesson_Exam_PageAdapter1.VisibleFragment, or the cast throws, and this code
                    // runs outside the try block above.
                    if (position == 1) {
                        Lesson_Exam_PageAdapter1.VisibleFragment fragment = (Lesson_Exam_PageAdapter1.VisibleFragment) pageadapter1
                                .instantiateItem(tabLayout, position);
                        if (fragment != null) {
                            fragment.fragmentBecameVisible();
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            ConfigApp.FabriclogUser(getActivity(), e);
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Used for ids in the century list; the pages are CenturyLessonFragment and, when STATUS is
     * true and the device is online, Bookmarks.
     */
    public void setAdapter_Century() {
        try {
            // Lesson_Exam_Century is an inner class, so it is created through this fragment
            // instance and can call getActivity itself.
            pagecentury = new Lesson_Exam_Century(getFragmentManager());
            pager.setAdapter(pagecentury);
            final int pageMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                            .getDisplayMetrics());
            pager.setPageMargin(pageMargin);
            tabLayout.setViewPager(pager);

            tabLayout.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
            tabLayout.setIndicatorHeight(8);
            tabLayout.setBackgroundResource(R.color.tab_bg_color);
            tabLayout.setTextColor(Color.WHITE);
            tabLayout.setDividerColor(Color.TRANSPARENT);

            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    System.out.println("Get on lesson list fragment : setAdapter_Century");
                    getActivity().supportInvalidateOptionsMenu();
                    getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } catch (Exception e) {
            ConfigApp.FabriclogUser(getActivity(), e);
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Requests a rebuild of the activity's options menu as the fragment stops; the analytics
        // stop report pairs with the start report in onStart.
        getActivity().invalidateOptionsMenu();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
        // Cancels any description request still queued under this tag, so its callbacks do not run
        // after the fragment stops.
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_lessoncourses);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Search is offered only on the first page; because page selection invalidates the menu,
        // moving to another page rebuilds it without the global menu.
        if (pager.getCurrentItem() == 0) {
            getActivity().getMenuInflater().inflate(R.menu.global, menu);

            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            // Ties the search view to the host activity's searchable configuration through
            // SearchManager.
            search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            search.setQueryHint("Search Lessons");
            // Filtering goes through LessonFragment's static methods, so it acts on whatever state
            // those statics hold rather than on a page reference kept here.
            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    LessonFragment.filterData(query);
                    LessonFragment.expandAll();
                    // Returning false lets the SearchView also carry out its default submit
                    // action.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters on every change of the text, and failures are logged to Fabric
                    // instead of ending the app while the user types.
                    try {
                        LessonFragment.filterData(newText);
                        LessonFragment.expandAll();
                    } catch (Exception e) {
                        ConfigApp.FabriclogUser(getActivity(), e);
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            search.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing the box clears the filter with an empty query and expands all groups
                    // again.
                    LessonFragment.filterData("");
                    LessonFragment.expandAll();
                    return false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for connectivity callbacks each time the fragment resumes.
        GoogleAnalyticsApp.getInstance().setConnectionListener(this);
        Log.e("LessonListFragment > ", "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreateView's restore branch.
        outState.putString("save_course_id", save_course_id);
        outState.putString("save_course_name", save_course_name);
        outState.putString("save_description", save_description);
        outState.putString("save_exams", save_exams);
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    /**
     * Receives connectivity changes after onResume registers the fragment; no action is taken.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
    }

    /**
     * Static nested adapter for courses with exams; it reads the outer class's static context, so
     * that field must be set before construction.
     */
    public static class Lesson_Exam_PageAdapter extends
            FragmentStatePagerAdapter {

        Fragment fragment;
        int pos = 0;
        /**
         * Page count fixed at construction: 3 when STATUS is true and the device is online,
         * otherwise 2.
         */
        private int getcount = 2;
        Bundle args = new Bundle();

        /**
         * Returns the index last passed to getItem; the pager builds neighbouring pages in
         * advance, so this can be the next page rather than the one on screen.
         */
        public int getCurrentPosition() {
            return pos;
        }

        public Lesson_Exam_PageAdapter(FragmentManager fm) {
            super(fm);
            // With STATUS true and a connection, the pager gets three pages titled Chapters, Test
            // and Bookmarks; otherwise it gets the first two.
            if (ConfigApp.getKey(context, ConfigApp.STATUS).equalsIgnoreCase("true") &&
                    ConfigApp.isInternetAvailable(context)) {
                getcount = 3;
            } else {
                getcount = 2;
            }
            System.out.println("Get LessonListFrg1M inside0 : " + getcount);
        }

        /**
         * Callback for pages that need to know when they are shown; the listener in
         * setAdapter_No_Exam uses the copy declared in Lesson_Exam_PageAdapter1.
         */
        public interface VisibleFragment {
            void fragmentBecameVisible();
        }

        @Override
        public Fragment getItem(int i) {
            // Builds a new page fragment on each call, and the fragment field keeps the last one
            // built. An index that matches no branch returns that stored fragment, or null if none
            // has been built yet.
            try {
                if (i == 0) {
                    pos = 0;
                    fragment = new LessonFragment();
                } else if (i == 1) {
                    pos = 1;
                    fragment = new Exam_Category();
                } else if (i == 2 && ConfigApp.getKey(context, ConfigApp.STATUS).equalsIgnoreCase("true") &&
                        ConfigApp.isInternetAvailable(context)) {
                    pos = 2;
                    fragment = new Bookmarks();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            System.out.println("Get LessonListFragment 1111**** : " + position);
            // Titles follow the same conditions as getItem, so page 2 has no title when STATUS is
            // not true or the device is offline.
            if (position == 0)
                return "Chapters";
            else if (position == 1)
                return "Test";
            else if (position == 2 && ConfigApp.getKey(context, ConfigApp.STATUS).equalsIgnoreCase("true") &&
                    ConfigApp.isInternetAvailable(context)) {
                return "Bookmarks";
            }
            return null;
        }

        @Override
        public int getCount() {
            try {
                // Both branches return the count fixed in the constructor, so a change in
                // connectivity after construction does not change the page count; the check only
                // chooses the log line.
                if (ConfigApp.getKey(context, ConfigApp.STATUS).equalsIgnoreCase("true") &&
                        ConfigApp.isInternetAvailable(context)) {
                    System.out.println("Get LessonListFrg1M inside1 : " + getcount);
                    return getcount;
                } else {
                    System.out.println("Get LessonListFrg1M inside2 : " + getcount);
                    return getcount;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

    }

    /**
     * Adapter for courses without exams, built the same way but without the Test page, so its
     * count is 2 or 1.
     */
    public static class Lesson_Exam_PageAdapter1 extends
            FragmentStatePagerAdapter {

        Fragment fragment;
        int pos = 0;
        private int getcount = 1;
        Bundle args = new Bundle();

        public int getCurrentPosition() {
            return pos;
        }

        public Lesson_Exam_PageAdapter1(FragmentManager fm) {
            super(fm);
            // A count of 2 adds Bookmarks after Chapters; otherwise the pager shows Chapters
            // alone.
            if (ConfigApp.getKey(context, ConfigApp.STATUS).equalsIgnoreCase("true") &&
                    ConfigApp.isInternetAvailable(context)) {
                getcount = 2;
            } else {
                getcount = 1;
            }
            System.out.println("Get LessonListFrgPGAdaOne inside0 : " + getcount);
        }

        public interface VisibleFragment {
            void fragmentBecameVisible();
        }

        @Override
        public Fragment getItem(int i) {
            // Index 1 is built as Bookmarks only while STATUS is true and the device is online;
            // otherwise the stored fragment field is returned.
            if (i == 0) {
                pos = 0;
                fragment = new LessonFragment();
            } else if (i == 1 && ConfigApp.getKey(context, ConfigApp.STATUS).equalsIgnoreCase("true") &&
                    ConfigApp.isInternetAvailable(context)) {
                pos = 1;
                fragment = new Bookmarks();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return "Chapters";
            else if (position == 1 && ConfigApp.getKey(context, ConfigApp.STATUS).equalsIgnoreCase("true") &&
                    ConfigApp.isInternetAvailable(context))
                return "Bookmarks";

            return null;
        }

        @Override
        public int getCount() {
            // Returns the constructor's count in both branches; the live check only chooses which
            // log line is written.
            if (ConfigApp.getKey(context, ConfigApp.STATUS).equalsIgnoreCase("true") &&
                    ConfigApp.isInternetAvailable(context)) {
                System.out.println("Get LessonListFrgPGAdaOne inside1 : " + getcount);
                return getcount;
            } else {
                System.out.println("Get LessonListFrgPGAdaOne inside2 : " + getcount);
                return getcount;
            }
        }
    }

    /**
     * Inner rather than static, so it uses the enclosing fragment's getActivity(); the
     * constructor's connectivity check still reads the static context.
     */
    public class Lesson_Exam_Century extends
            FragmentStatePagerAdapter {

        Fragment fragment;
        int pos = 0;
        private int getcount = 1;
        Bundle args = new Bundle();

        public int getCurrentPosition() {
            return pos;
        }

        public Lesson_Exam_Century(FragmentManager fm) {
            super(fm);
            // A count of 2 adds Bookmarks after the CenturyLessonFragment page; otherwise the
            // pager shows only that page.
            if (ConfigApp.getKey(getActivity(), ConfigApp.STATUS).equalsIgnoreCase("true") &&
                    ConfigApp.isInternetAvailable(context)) {
                getcount = 2;
            } else {
                getcount = 1;
            }
            System.out.println("Get LessonListFrgPGAda21st inside0 : " + getcount);
        }

        @Override
        public Fragment getItem(int i) {
            // Creates a fresh page on each call; index 1 becomes Bookmarks only under the live
            // STATUS and connectivity check, otherwise the last stored fragment is returned.
            if (i == 0) {
                pos = 0;
                fragment = new CenturyLessonFragment();
            } else if (i == 1 && ConfigApp.getKey(getActivity(), ConfigApp.STATUS).equalsIgnoreCase("true") &&
                    ConfigApp.isInternetAvailable(getActivity())) {
                pos = 1;
                fragment = new Bookmarks();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return "Chapters";
            else if (position == 1 && ConfigApp.getKey(getActivity(), ConfigApp.STATUS).equalsIgnoreCase("true") &&
                    ConfigApp.isInternetAvailable(getActivity()))
                return "Bookmarks";

            return null;
        }

        @Override
        public int getCount() {
            // Returns the count fixed in the constructor whatever the live check finds; the check
            // only chooses the log line.
            if (ConfigApp.getKey(getActivity(), ConfigApp.STATUS).equalsIgnoreCase("true") &&
                    ConfigApp.isInternetAvailable(getActivity())) {
                System.out.println("Get LessonListFrgPGAdaOne inside21st1 : " + getcount);
                return getcount;
            } else {
                System.out.println("Get LessonListFrgPGAdaOne inside21st2 : " + getcount);
                return getcount;
            }
        }
    }
}
