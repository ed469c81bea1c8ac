/*
 * Builds the course-library landing screen from values that ConfigApp keeps in storage. The
 * ADMIN_PAGE key sets admin mode, and the MC_ID key picks the rows: a fixed set for "5", "6" or
 * "guest", and otherwise a set built from comma-separated tokens. Three parallel lists (lists,
 * image_list, colors) are filled in step, and landingPGAdapter draws one row per label. Tapping a
 * row looks up its label, fills the shared args Bundle, and swaps a CategoryFragment or
 * CoursesFragment into R.id.container on the back stack. When the device is online, a Timer
 * rotates the banner ViewPager, and a background thread sends stored offline lesson reports and
 * then clears them.
 */
package com.lorbevel.srijanpublisher;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.pages.CategoryFragment;
import com.lorbevel.srijanpublisher.pages.CoursesFragment;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.Offline_Report;
import com.lorbevel.srijanpublisher.utility.RecyclerItemClickListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that must be hosted by LaunchingActivity, because onCreateView casts getActivity() to
 * that class to set the section title. Its view-related state (lists, adapters, timer,
 * transaction) is rebuilt on every onCreateView.
 */
public class LandingPage_after extends Fragment {

    /**
     * Stored under the "TAGSCREEN" key at the start of onCreateView, so the simple class name
     * records which screen is current.
     */
    private String TAG = LandingPage_after.class.getSimpleName();

    /**
     * Created once per onCreateView and filled again by each row tap, so keys put by an earlier
     * tap stay in the bundle unless a later branch overwrites them.
     */
    private Bundle args;

    private RecyclerView landingpg_recylview;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holds the same lists and image_list objects that onCreateView fills, not separate copies
     * made by this class.
     */
    private landingPGAdapter landingPGAdapter_2;

    private ViewPager slidebanner_viewpg;
    /**
     * Adapter fed with drawable resource ids from slideBannerListInt.
     */
    private HomeSliderViewPagerAdapter homeSliderViewPagerAdapter;

    /**
     * lists, image_list and colors are index-aligned: entry i of each describes the same row, so
     * every add to one is paired with an add to the other two.
     */
    ArrayList<String> lists;
    ArrayList<String> image_list;
    ArrayList<String> colors;
    private ArrayList<String> slideBannerList = new ArrayList<>();
    /**
     * Drawable resource ids for the banner pager; cleared at the start of onCreateView so that
     * recreating the view does not append the same banner again.
     */
    private ArrayList<Integer> slideBannerListInt = new ArrayList<>();

    Fragment fragment;
    FragmentManager fragmentManager;
    /**
     * One transaction is begun per created view and shared by the EXPIRINGALERT auto-open and the
     * row-tap handler.
     */
    FragmentTransaction ftr;
    View view;

    /**
     * Set to true only when the ADMIN_PAGE key equals "Y", ignoring case. It sends board taps to
     * the admin CoursesFragment route and stops the EXPIRINGALERT auto-open.
     */
    Boolean USER_ADMIN = false;

    /**
     * Non-null only while banner rotation is scheduled. It is created in the online branch of
     * onCreateView and cancelled in onDestroyView.
     */
    private Timer timer;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared here and
        // the next onCreateView creates a new Timer. Cancelling also stops MyTimerTask from
        // touching the pager after the view is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default uncaught-exception handler with an ExceptionHandler
        // bound to the current activity, each time this fragment is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.landingpage_after_layout, container, false);
        ConfigApp.putkey(getActivity(), "TAGSCREEN", TAG);

        // equalsIgnoreCase is called on the value getKey returns, so that value must be non-null
        // here and at every later getKey comparison in this method.
        if (ConfigApp.getKey(getActivity(), ConfigApp.ADMIN_PAGE).equalsIgnoreCase("Y")) {
            USER_ADMIN = true;
        }

        landingpg_recylview = (RecyclerView) view.findViewById(R.id.landingpg_recylview);
        slidebanner_viewpg = (ViewPager) view.findViewById(R.id.slidebanner_viewpg);

        // Clearing first keeps the banner list at one entry across view recreations, since the
        // field outlives the view.
        slideBannerListInt.clear();
        // Both branches show the same single banner. Only the online branch also adds the page
        // listener and starts the rotation timer.
        if (ConfigApp.isInternetAvailable(getActivity())){
            slideBannerListInt.add(R.drawable.banner_1);

            homeSliderViewPagerAdapter = new HomeSliderViewPagerAdapter(getContext(), slideBannerListInt,true);
            slidebanner_viewpg.setAdapter(homeSliderViewPagerAdapter);

            try{
                // All three callbacks are empty, so page changes trigger no extra work.
                slidebanner_viewpg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }

            try{
                timer = new Timer();
                // The first run is 2000 ms after scheduling and then every 2000 ms. MyTimerTask
                // runs on the Timer's own thread and posts the page change to the UI thread.
                timer.scheduleAtFixedRate(new MyTimerTask(), 2000, 2000);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            slideBannerListInt.add(R.drawable.banner_1);
            homeSliderViewPagerAdapter = new HomeSliderViewPagerAdapter(getContext(), slideBannerListInt,true);
            slidebanner_viewpg.setAdapter(homeSliderViewPagerAdapter);
        }

        // New list objects are made on each view creation, so rows from a previous view are never
        // carried over.
        lists = new ArrayList<>();
        image_list = new ArrayList<>();
        colors = new ArrayList<>();

        setHasOptionsMenu(false);

        Log.e("CATEGORY", ">>" + ConfigApp.getKey(getActivity(), ConfigApp.MC_ID));

        System.out.println("LandingPage After 00 : " + ConfigApp.getKey(getActivity(), ConfigApp.MC_ID).toString());

        // MC_ID "5" gives a fixed six-row list that starts with CBSE Board. The order of adds here
        // is the order of rows on screen.
        if (ConfigApp.getKey(getActivity(), ConfigApp.MC_ID).equalsIgnoreCase("5")) {
            System.out.println("LandingPage After ->1 : " + ConfigApp.getKey(getActivity(), ConfigApp.MC_ID));
            lists.add("CBSE Board");
            lists.add("Life Skills");
            lists.add("Soft Skills");
            lists.add("Spoken English");
            lists.add("Software Skills");
            lists.add("21st Century skills");
            image_list.add("ic_cbse_board");
            image_list.add("ic_life_skills");
            image_list.add("ic_soft_skills");
            image_list.add("ic_english_skills");
            image_list.add("ic_software_skills");
            image_list.add("ic_century_skills");

            colors.add(ConfigApp.CBSE_BOARD_COLOR);
            colors.add(ConfigApp.LIFE_SKILLS_COLOR);
            colors.add(ConfigApp.SOFT_SKILLS_COLOR);
            colors.add(ConfigApp.SPOKEN_ENG_COLOR);
            colors.add(ConfigApp.SOFTWARE_SKILLS_COLOR);
            colors.add(ConfigApp.CENTURY_SKILLS_COLOR);
        } else if (ConfigApp.getKey(getActivity(), ConfigApp.MC_ID).equalsIgnoreCase("6")) {
            System.out.println("LandingPage After ->2 : " + ConfigApp.getKey(getActivity(), ConfigApp.MC_ID));
            lists.add("Tamil Nadu Board");
            lists.add("Life Skills");
            lists.add("Soft Skills");
            lists.add("Spoken English");
            lists.add("Software Skills");
            lists.add("21st Century skills");

            image_list.add("ic_tamilnadu_board");
            image_list.add("ic_life_skills");
            image_list.add("ic_soft_skills");
            image_list.add("ic_english_skills");
            image_list.add("ic_software_skills");
            image_list.add("ic_century_skills");

            colors.add(ConfigApp.TN_BOARD_COLOR);
            colors.add(ConfigApp.LIFE_SKILLS_COLOR);
            colors.add(ConfigApp.SOFT_SKILLS_COLOR);
            colors.add(ConfigApp.SPOKEN_ENG_COLOR);
            colors.add(ConfigApp.SOFTWARE_SKILLS_COLOR);
            colors.add(ConfigApp.CENTURY_SKILLS_COLOR);

        } else if (ConfigApp.getKey(getActivity(), ConfigApp.MC_ID).equalsIgnoreCase("guest")) {
            System.out.println("LandingPage After ->3 : " + ConfigApp.getKey(getActivity(), ConfigApp.MC_ID));
            lists.add("CBSE Board");
            lists.add("Tamil Nadu Board");
            lists.add("Life Skills");
            lists.add("Soft Skills");
            lists.add("Spoken English");
            lists.add("Software Skills");
            lists.add("21st Century skills");
            image_list.add("ic_cbse_board");
            image_list.add("ic_tamilnadu_board");
            image_list.add("ic_life_skills");
            image_list.add("ic_soft_skills");
            image_list.add("ic_english_skills");
            image_list.add("ic_software_skills");
            image_list.add("ic_century_skills");

            colors.add(ConfigApp.CBSE_BOARD_COLOR);
            colors.add(ConfigApp.TN_BOARD_COLOR);
            colors.add(ConfigApp.LIFE_SKILLS_COLOR);
            colors.add(ConfigApp.SOFT_SKILLS_COLOR);
            colors.add(ConfigApp.SPOKEN_ENG_COLOR);
            colors.add(ConfigApp.SOFTWARE_SKILLS_COLOR);
            colors.add(ConfigApp.CENTURY_SKILLS_COLOR);
        } else {
            // Any other MC_ID value is treated as a list of tokens. Rows appear in token order,
            // not in the fixed order of the branches above.
            String mc_keyName = ConfigApp.getKey(getActivity(), ConfigApp.MC_ID).toString();

            // comma separated category ids
            String[] component_1 = mc_keyName.split(",");

            System.out.println("LandingPage After 1 : " + ConfigApp.getKey(getActivity(), ConfigApp.MC_ID).toString());

            System.out.println("LandingPage After ->4 : " + ConfigApp.getKey(getActivity(), ConfigApp.MC_ID));
            System.out.println("LandingPage After ->LISTsize : " + lists.size());
            for (String k: lists) {
                System.out.println("LandingPage After ->LISTs : " + k);

            }

            // Example: MC_ID "8,5,5,10" adds Life Skills, then CBSE Board, skips the second "5"
            // because of the contains check, then adds Software Skills. The closing append then
            // adds 21st Century skills, for four rows. Tokens other than 4, 5, 6, 7, 8 and 10 add
            // nothing.
            for (int i = 0; i < component_1.length; i++) {
                System.out.println("LandingPage After 2 : " + component_1[i]);

                // Tokens come from split(",") without trimming, so the stored value must separate
                // ids with bare commas; for example, " 6" matches none of these comparisons.
                if (component_1[i].equalsIgnoreCase("5")) {

                    // The contains check on the label keeps duplicate tokens from adding a second
                    // row and keeps the three parallel lists the same length.
                    if (!lists.contains("CBSE Board")) {
                        System.out.println("LandingPage After IF-5 : " + component_1[i]);
                        lists.add("CBSE Board");
                        image_list.add("ic_cbse_board");
                        colors.add(ConfigApp.CBSE_BOARD_COLOR);
                    }

                } else if (component_1[i].equalsIgnoreCase("6")) {

                    if (!lists.contains("Tamil Nadu Board")) {
                        lists.add("Tamil Nadu Board");
                        image_list.add("ic_tamilnadu_board");
                        colors.add(ConfigApp.TN_BOARD_COLOR);
                    }

                }

                // This is a separate if rather than an else-if. A token equals at most one of
                // these strings, so each token still adds at most one row.
                if (component_1[i].equalsIgnoreCase("4")) {
                    if (!lists.contains("Soft Skills")) {
                        System.out.println("LandingPage After IF-4 : " + component_1[i]);

                        lists.add("Soft Skills");
                        image_list.add("ic_soft_skills");
                        colors.add(ConfigApp.SOFT_SKILLS_COLOR);
                    }

                }
                if (component_1[i].equalsIgnoreCase("7")) {
                    if (!lists.contains("Spoken English")) {
                        System.out.println("LandingPage After IF-7 : " + component_1[i]);

                        lists.add("Spoken English");
                        image_list.add("ic_english_skills");
                        colors.add(ConfigApp.SPOKEN_ENG_COLOR);
                    }

                }
                if (component_1[i].equalsIgnoreCase("8")) {
                    if (!lists.contains("Life Skills")) {
                        System.out.println("LandingPage After IF-8 : " + component_1[i]);

                        lists.add("Life Skills");
                        image_list.add("ic_life_skills");
                        colors.add(ConfigApp.LIFE_SKILLS_COLOR);
                    }

                }
                if (component_1[i].equalsIgnoreCase("10")) {
                    if (!lists.contains("Software Skills")) {
                        System.out.println("LandingPage After IF-10 : " + component_1[i]);

                        lists.add("Software Skills");
                        image_list.add("ic_software_skills");
                        colors.add(ConfigApp.SOFTWARE_SKILLS_COLOR);
                    }

                }
            }
            // This is appended after the loop whatever the tokens were, so even an MC_ID with no
            // matching token yields one row.
            lists.add("21st Century skills");
            image_list.add("ic_century_skills");
            colors.add(ConfigApp.CENTURY_SKILLS_COLOR);
        }

        try {
            // Rows are stacked vertically. Any exception while attaching the layout manager or
            // adapter is printed and passed to ConfigApp.FabriclogUser instead of ending
            // onCreateView.
            linearLayoutManager = new LinearLayoutManager(getActivity());
            landingpg_recylview.setLayoutManager(linearLayoutManager);

            // Only lists and image_list reach the adapter, which looks up each row's text and
            // colours from the label.
            landingPGAdapter_2 = new landingPGAdapter(getActivity(), lists, image_list);
            landingpg_recylview.setAdapter(landingPGAdapter_2);
        } catch (NullPointerException e) {
            e.printStackTrace();

            ConfigApp.FabriclogUser(getActivity(), e);

        } catch (Exception e){
            e.printStackTrace();

            ConfigApp.FabriclogUser(getActivity(), e);
        }

        ((LaunchingActivity) getActivity()).onSectionAttached(getResources().getString(R.string.course_library));
        // The manager and transaction are fetched after the title is set; the transaction is only
        // committed when a route is chosen below.
        fragmentManager = getFragmentManager();
        ftr = fragmentManager.beginTransaction();

        // upload lesson reports stored while offline
        if (ConfigApp.isInternetAvailable(getActivity())
                && ConfigApp.getKey(getActivity(), ConfigApp.STATUS).equalsIgnoreCase("true")) {
            // The activity is captured in a final local so the background thread can read
            // ConfigApp keys without calling getActivity() later.
            final Context context = getActivity();
            new Thread() {
                public void run() {
                    try {
                        // Stored reports are read only when external storage reports
                        // MEDIA_MOUNTED; otherwise nothing is sent and nothing is deleted.
                        String state = Environment.getExternalStorageState();
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            Offline_Report report = new Offline_Report(context);
                            ArrayList<HashMap<String, String>> map_list = report.getArrayList();
                            // Each map supplies lesson_id and report_value. For example, a REG_ID
                            // of "12" with lesson "34" and value "80" gives BASEURL +
                            // "index.php/capp/lesson_report_entry/12/34/80".
                            for (int i = 0; i < map_list.size(); i++) {
                                Log.e("Offline- Report", map_list.get(i).get("lesson_id") + ">>" + map_list.get(i).get("report_value"));

                                URL oracle = new URL(ConfigApp.BASEURL + "index.php/capp/lesson_report_entry/"
                                        + ConfigApp.getKey(context, ConfigApp.REG_ID) + "/"
                                        + map_list.get(i).get("lesson_id") + "/"
                                        + map_list.get(i).get("report_value"));
                                // Opening the stream issues the request, and the stream is closed
                                // at once without reading the response body.
                                oracle.openStream().close();
                            }

                            // Reached only when every request in the loop finished without an
                            // exception. Any failure jumps to the catch, so the stored reports are
                            // kept for a later attempt.
                            report.deleteAll();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        }

        args = new Bundle();
        // "EXPIRINGALERT" acts as a one-shot flag. It is cleared before routing, so recreating the
        // view does not open the category page again.
        if (ConfigApp.getKey(getActivity(), "NotifyAct").equalsIgnoreCase("EXPIRINGALERT")) {
            ConfigApp.putkey(getActivity(), "NotifyAct", "");

            // Only non-guest, non-admin users are routed automatically, and always to the CBSE
            // Board category page built from the K_12 and C_ID keys.
            if (!ConfigApp.getKey(getActivity(), ConfigApp.K_12).equalsIgnoreCase("guest") && !USER_ADMIN) {
                Log.w("FLOW TESTER", ">>NORMAL FLOW");
                fragment = new CategoryFragment();
                args.putString("type", "5");
                args.putString("course_id", "y");
                args.putString("title", "CBSE Board");
                args.putString("exams", "y");
                args.putString("category_id", ConfigApp.getKey(getActivity(), ConfigApp.K_12));

                args.putString("list_id", ConfigApp.getKey(getActivity(), ConfigApp.C_ID));

                args.putString("page_call", "LandingPG");

                Log.e("category_id", ConfigApp.getKey(getActivity(), ConfigApp.K_12));
                Log.e("list_id", ConfigApp.getKey(getActivity(), ConfigApp.C_ID));
                ftr.replace(R.id.container, fragment);
                // Arguments are attached before commit, while the fragment is not yet added, which
                // the fragment API requires.
                fragment.setArguments(args);
                // The back-stack entry lets the back button return to this landing page.
                ftr.addToBackStack("Category");
                ftr.commit();
            }
        }

        // The tapped row is resolved by its label text at that position, not by its index, so
        // routing works whatever order the rows were built in.
        landingpg_recylview.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {

                    // A "Cyber Olympiad" label shows an "Ok" dialog that cannot be dismissed by
                    // back or by touching outside, and it opens no fragment.
                    if (lists.get(position).toString().equalsIgnoreCase("Cyber Olympiad")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle("Launching Soon!");
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } else if (lists.get(position).toString().equalsIgnoreCase("Primary Education")) {
                        Toast.makeText(getActivity(), "Coming Soon", Toast.LENGTH_SHORT).show();
                    } else {
                        // Used below only in the non-guest, non-admin board routes, where it is
                        // split into separate ids.
                        String getK_12_Value = ConfigApp.getKey(getActivity(), ConfigApp.K_12);

                        System.out.println("LandingPage After 5000 : " + lists.get(position).toString());

                        // There are three CBSE routes. Admin (non-guest K_12 and USER_ADMIN) goes
                        // to CoursesFragment with admin "USER". Normal users go to a page that
                        // depends on how many K_12 ids are stored. A K_12 of "guest" goes to
                        // CoursesFragment with admin "GUEST".
                        if (lists.get(position).toString().equalsIgnoreCase("CBSE Board")) {
                            System.out.println("LandingPage After 5010 : " + ConfigApp.getKey(getActivity(), ConfigApp.K_12));
                            System.out.println("LandingPage After 5011 : " + USER_ADMIN);
                            System.out.println("LandingPage After 5011.1 : " + ConfigApp.getKey(getActivity(), ConfigApp.K_12));
                            if (!ConfigApp.getKey(getActivity(), ConfigApp.K_12).equalsIgnoreCase("guest") && USER_ADMIN) {
                                Log.w("FLOW TESTER", ">>ADMIN PAGE FLOW");
                                fragment = new CoursesFragment();
                                args.putString("type", "5");
                                args.putString("admin", "USER");
                                args.putString("category_id", ConfigApp.getKey(getActivity(), ConfigApp.K_12));
                            } else if (!ConfigApp.getKey(getActivity(), ConfigApp.K_12).equalsIgnoreCase("guest") && !USER_ADMIN) {
                                Log.w("FLOW TESTER", ">>NORMAL FLOW");

                                // split the comma separated values
                                List<String> arrlist = Arrays.asList(getK_12_Value.split("\\s*,\\s*"));

                                System.out.println("LandingPage After 5012 : " + arrlist.toString());
                                System.out.println("LandingPage After 5013 : " + arrlist.size());
                                System.out.println("LandingPage After 5014 : " + ConfigApp.getKey(getActivity(), ConfigApp.K_12));
                                // A single id opens its CategoryFragment directly with page_call
                                // "LandingPG". Two or more ids open a CoursesFragment with admin
                                // "USER", so the user picks first.
                                if (arrlist.size() <= 1) {
                                    fragment = new CategoryFragment();
                                    args.putString("type", "5");
                                    args.putString("course_id", "y");
                                    args.putString("title", "CBSE Board");
                                    args.putString("exams", "y");
                                    args.putString("category_id", ConfigApp.getKey(getActivity(), ConfigApp.K_12));

                                    args.putString("list_id", ConfigApp.getKey(getActivity(), ConfigApp.C_ID));

                                    args.putString("page_call", "LandingPG");

                                    Log.e("category_id", ConfigApp.getKey(getActivity(), ConfigApp.K_12));
                                    Log.e("list_id", ConfigApp.getKey(getActivity(), ConfigApp.C_ID));
                                } else {
                                    fragment = new CoursesFragment();
                                    args.putString("type", "5");
                                    args.putString("course_id", "y");
                                    args.putString("title", "CBSE Board");
                                    args.putString("exams", "y");
                                    args.putString("admin", "USER");
                                    args.putString("category_id", ConfigApp.getKey(getActivity(), ConfigApp.K_12));

                                    args.putString("list_id", ConfigApp.getKey(getActivity(), ConfigApp.C_ID));

                                    Log.e("category_id", ConfigApp.getKey(getActivity(), ConfigApp.K_12));
                                    Log.e("list_id", ConfigApp.getKey(getActivity(), ConfigApp.C_ID));
                                }
                            } else {
                                Log.w("FLOW TESTER", ">>GUEST FLOW");
                                fragment = new CoursesFragment();
                                args.putString("type", "5");
                                args.putString("admin", "GUEST");
                            }
                        } else if (lists.get(position).toString().equalsIgnoreCase("Tamil Nadu Board")) {
                            System.out.println("LandingPage After 5001 : " + lists.get(position).toString());
                            if (!ConfigApp.getKey(getActivity(), ConfigApp.K_12).equalsIgnoreCase("guest") && USER_ADMIN) {
                                Log.w("FLOW TESTER", ">>ADMIN PAGE FLOW");
                                fragment = new CoursesFragment();
                                args.putString("type", "6");
                                args.putString("admin", "USER");
                                args.putString("category_id", ConfigApp.getKey(getActivity(), ConfigApp.K_12));
                            } else if (!ConfigApp.getKey(getActivity(), ConfigApp.K_12).equalsIgnoreCase("guest") && !USER_ADMIN){

                                // split the comma separated values
                                List<String> arrlist = Arrays.asList(getK_12_Value.split("\\s*,\\s*"));

                                System.out.println("LandingPage After 5012 : " + arrlist.toString());
                                System.out.println("LandingPage After 5013 : " + arrlist.size());
                                if (arrlist.size() <= 1) {
                                    fragment = new CategoryFragment();
                                    args.putString("type", "6");
                                    args.putString("course_id", "y");
                                    args.putString("title", "Tamil Nadu Board");
                                    args.putString("exams", "y");
                                    args.putString("category_id", ConfigApp.getKey(getActivity(), ConfigApp.K_12));

                                    args.putString("list_id", ConfigApp.getKey(getActivity(), ConfigApp.C_ID));

                                    args.putString("page_call", "LandingPG");

                                    Log.e("category_id", ConfigApp.getKey(getActivity(), ConfigApp.K_12));
                                    Log.e("list_id", ConfigApp.getKey(getActivity(), ConfigApp.C_ID));
                                } else {
                                    fragment = new CoursesFragment();
                                    args.putString("type", "6");
                                    args.putString("course_id", "y");
                                    args.putString("title", "Tamil Nadu Board");
                                    args.putString("exams", "y");
                                    args.putString("admin", "USER");
                                    args.putString("category_id", ConfigApp.getKey(getActivity(), ConfigApp.K_12));

                                    args.putString("list_id", ConfigApp.getKey(getActivity(), ConfigApp.C_ID));

                                    Log.e("category_id", ConfigApp.getKey(getActivity(), ConfigApp.K_12));
                                    Log.e("list_id", ConfigApp.getKey(getActivity(), ConfigApp.C_ID));
                                }
                            } else {
                                fragment = new CoursesFragment();
                                args.putString("type", "6");
                                args.putString("admin", "GUEST");
                            }
                        } else

                        if (lists.get(position).toString().equalsIgnoreCase("Software Skills")) {
                            // Software Skills always opens CoursesFragment with admin "GUEST",
                            // whatever the K_12 value or admin flag.
                            fragment = new CoursesFragment();
                            args.putString("type", "10");
                            args.putString("admin", "GUEST");

                        }

                        else if (lists.get(position).toString().equalsIgnoreCase("Soft Skills")) {
                            // Soft Skills, Spoken English, Life Skills and 21st Century skills
                            // each open a CategoryFragment with course_id "n", a fixed category_id
                            // and a title.
                            fragment = new CategoryFragment();
                            args.putString("type", "4");
                            args.putString("course_id", "n");
                            args.putString("category_id", "50");
                            args.putString("title", "Soft Skills");
                        } else if (lists.get(position).toString().equalsIgnoreCase("Spoken English")) {
                            fragment = new CategoryFragment();
                            args.putString("type", "7");
                            args.putString("course_id", "n");
                            args.putString("category_id", "31");
                            args.putString("title", "Spoken English");

                        } else if (lists.get(position).toString().equalsIgnoreCase("Life Skills")) {
                            fragment = new CategoryFragment();
                            args.putString("type", "8");
                            args.putString("course_id", "n");
                            args.putString("category_id", "39");
                            args.putString("title", "Life Skills");

                        } else if (lists.get(position).toString().equalsIgnoreCase("21st Century skills")) {
                            fragment = new CategoryFragment();
                            args.putString("type", "13");
                            args.putString("course_id", "n");
                            args.putString("category_id", "55");
                            args.putString("title", "21st Century skills");

                            // The dialog is shown over the activity, and the CategoryFragment
                            // transaction below still runs.
                            coursesComingSoon();

                        }

                        // Shared by every route in the else branch. If the label matched no
                        // branch, fragment keeps whatever it held before, and if that is null the
                        // calls throw into the catch below.
                        ftr.replace(R.id.container, fragment);
                        fragment.setArguments(args);
                        ftr.addToBackStack("Category");
                        ftr.commit();
                    }
                } catch (Exception e) {
                    // Any exception from a tap is printed, and the landing page stays as it is.
                    e.printStackTrace();
                }
            }
        }));

        return view;
    }

    // coming soon alert dialog
    private void coursesComingSoon() {

        // Custom dialog built on the current activity, so getActivity() must be non-null when this
        // runs.
        final Dialog dialog = new Dialog(getActivity());

        // remove the title bar of the dialog and then set the layout
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back press and an outside touch can dismiss it, as well as the alert_submit view.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_messageicon_layout);

        TextView title_tv = (TextView) dialog.findViewById(R.id.alert_titletv);
        TextView msg_tv = (TextView) dialog.findViewById(R.id.alert_msgtv);
        TextView submitAlertTv = (TextView) dialog.findViewById(R.id.alert_submit);
        ImageView alertIcon = (ImageView) dialog.findViewById(R.id.alert_img);

        alertIcon.setImageResource(R.drawable.ic_coming_soon);
        title_tv.setText("Coming Soon");
        title_tv.setTextColor(getResources().getColor(R.color.absent));
        // Only the icon and the "Coming Soon" title are shown, because the message view is hidden.
        msg_tv.setVisibility(View.GONE);

        submitAlertTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        dialog.show();
    }

    // Class to be called when the timer fires
    public class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            // Skips the tick when the fragment is no longer attached, where getActivity() returns
            // null.
            if (getActivity() != null) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Alternates between page 0 and page 1, and any other current page
                                // goes back to 0.
                                if (slidebanner_viewpg.getCurrentItem() == 0) {
                                    slidebanner_viewpg.setCurrentItem(1);
                                } else if (slidebanner_viewpg.getCurrentItem() == 1) {
                                    slidebanner_viewpg.setCurrentItem(0);
                                } else {
                                    slidebanner_viewpg.setCurrentItem(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * BaseAdapter that shows one image per cell, taking the drawable name from image_list at the
     * same position as the label in list.
     */
    class grid_adapter extends BaseAdapter {
        Context con;
        ArrayList<String> list;
        ArrayList<String> image_list;
        LayoutInflater inflater;

        public grid_adapter(Context con, ArrayList<String> list, ArrayList<String> image_list) {
            this.con = con;
            this.list = list;
            this.image_list = image_list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell items apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is fetched on every call but is only needed when there is no view to
            // reuse.
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A non-null convertView is reused as is, and only its image is replaced below.
            if (convertView == null) {
                View v = new View(con);
                convertView = inflater.inflate(R.layout.landingpage_gridview_layout, null);

            }

            ImageView image = (ImageView) convertView.findViewById(R.id.image);

            // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) throws
            // Resources.NotFoundException, so every name must match a drawable resource.
            int imageResource = con.getResources().getIdentifier(image_list.get(position), "drawable", con.getPackageName());

            Drawable drawable = con.getResources().getDrawable(imageResource);
            image.setImageDrawable(drawable);

            return convertView;
        }

    }

    /**
     * RecyclerView adapter for the landing rows. It takes the image from image_list and picks the
     * texts and colours from the label in list at the same position.
     */
    public class landingPGAdapter extends RecyclerView.Adapter<landingPGAdapter.MyViewHolder> {

        private LayoutInflater inflater;
        private Context context;
        ArrayList<String> list;
        ArrayList<String> image_list;

        public landingPGAdapter(Context context, ArrayList<String> list, ArrayList<String> image_list) {
            // The inflater is created once from the given context and reused for every row.
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.list = list;
            this.image_list = image_list;
        }


        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds and recycles the row views itself.
            View itemView = inflater.inflate(R.layout.landingpg_itemlayout, parent, false);
            MyViewHolder holder = new MyViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            // Resolves the drawable by name. A name with no matching drawable resource gives 0,
            // and getDrawable then throws Resources.NotFoundException.
            int imageResource = context.getResources().getIdentifier(image_list.get(position), "drawable", context.getPackageName());
            System.out.println("Get landingpageafter 1 : " + image_list.get(position) + " : " + imageResource);
            Drawable drawable = context.getResources().getDrawable(imageResource);
            holder.landpgitem_img.setImageDrawable(drawable);

            // The shown text can differ from the label; for example, "CBSE Board" displays as
            // "CBSE". The tap handler compares labels from lists, not the displayed text.
            if (list.get(position).equalsIgnoreCase("CBSE Board")) {
                holder.landpgitem_catgrytv.setText("CBSE");
                holder.landpgitem_catgrytv.setTextColor(Color.parseColor("#0096fd"));
                holder.landpgitem_coursetv.setTextColor(Color.parseColor("#f10b77"));
                holder.landpgitem_coursetv.setText("Science / Maths");

            } else if (list.get(position).equalsIgnoreCase("Tamil Nadu Board")) {
                holder.landpgitem_catgrytv.setText("Tamil Nadu");
                holder.landpgitem_catgrytv.setTextColor(Color.parseColor("#a604c9"));
                holder.landpgitem_coursetv.setTextColor(Color.parseColor("#606060"));
                holder.landpgitem_coursetv.setText("Science / Maths");

            } else if (list.get(position).equalsIgnoreCase("Life Skills")) {
                holder.landpgitem_catgrytv.setText("Life Skills");
                holder.landpgitem_catgrytv.setTextColor(Color.parseColor("#f07406"));
                holder.landpgitem_coursetv.setTextColor(Color.parseColor("#058de3"));
                holder.landpgitem_coursetv.setText("10 Topic");

            } else if (list.get(position).equalsIgnoreCase("Soft Skills")) {
                holder.landpgitem_catgrytv.setText("Soft Skills");
                holder.landpgitem_catgrytv.setTextColor(Color.parseColor("#05a64d"));
                holder.landpgitem_coursetv.setTextColor(Color.parseColor("#ff00ae"));
                holder.landpgitem_coursetv.setText("7 Topic");

            } else if (list.get(position).equalsIgnoreCase("Spoken English")) {
                holder.landpgitem_catgrytv.setText("Spoken English");
                holder.landpgitem_catgrytv.setTextColor(Color.parseColor("#b7086f"));
                holder.landpgitem_coursetv.setTextColor(Color.parseColor("#106df8"));
                holder.landpgitem_coursetv.setText("9 Levels");

            } else if (list.get(position).equalsIgnoreCase("Software Skills")) {
                holder.landpgitem_catgrytv.setText("Software Skills");
                holder.landpgitem_catgrytv.setTextColor(Color.parseColor("#03b4a1"));
                holder.landpgitem_coursetv.setTextColor(Color.parseColor("#6e6e6f"));
                holder.landpgitem_coursetv.setText("100+ Courses");

            } else if (list.get(position).equalsIgnoreCase("21st Century skills")) {
                holder.landpgitem_catgrytv.setText("21st Century Skills");
                holder.landpgitem_catgrytv.setTextColor(Color.parseColor("#b608b0"));
                holder.landpgitem_coursetv.setTextColor(Color.parseColor("#6e6e6f"));
                holder.landpgitem_coursetv.setText("5+ Courses");
            }

        }

        @Override
        public int getItemCount() {
            // The row count follows lists, so image_list must hold at least as many entries for
            // onBindViewHolder to find each image.
            return list.size();
        }

        /**
         * Holds the row's views, looked up once per created row so binding does not search the
         * layout again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView landpgitem_img;
            private LinearLayout landpg_subrlv;
            private LinearLayout landpg_twosubrlv;
            private LinearLayout landpgitem_lv;
            private TextView landpgitem_catgrytv;
            private TextView landpgitem_coursetv;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                // The three LinearLayouts are looked up and stored, but onBindViewHolder only sets
                // the image and the two text views.
                landpg_subrlv = itemView.findViewById(R.id.landpg_subrlv);
                landpg_twosubrlv = itemView.findViewById(R.id.landpg_twosubrlv);
                landpgitem_lv = itemView.findViewById(R.id.landpgitem_lv);
                landpgitem_img = itemView.findViewById(R.id.landpgitem_img);
                landpgitem_catgrytv = itemView.findViewById(R.id.landpgitem_catgrytv);
                landpgitem_coursetv = itemView.findViewById(R.id.landpgitem_coursetv);
            }
        }
    }

}
