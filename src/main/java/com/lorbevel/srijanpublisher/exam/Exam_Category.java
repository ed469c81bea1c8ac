/*
 * Lists the chapter tests and offers a mock test picker for the course in
 * LessonListFragment.save_course_id, then opens Guidelines to start the chosen test. onCreateView
 * starts load_chapter_list, which reads chapter rows and mock rows from the server when a
 * connection exists, or from the bundled chapter_exam.json asset otherwise. It fills the "Chapter
 * Test" group and the id, count and timing lists in step, then shows the list and the mock link. A
 * chapter tap runs verify_user, which checks access and builds the Guidelines intent from the
 * tapped position; the mock dialog joins two or more picked chapters into comma strings for
 * verify_user_mockTest and then mockTestAsync, which may ask for a retest. A user whose ConfigApp
 * STATUS is not "true" gets a Register/Login dialog instead, and the login result comes back
 * through onActivityResult.
 */
package com.lorbevel.srijanpublisher.exam;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LandingPage_after;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.login.SignIn;
import com.lorbevel.srijanpublisher.pages.LessonListFragment;
import com.lorbevel.srijanpublisher.register.My_Account;
import com.lorbevel.srijanpublisher.register.Register;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.Group;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared by the click listeners and the inner AsyncTask classes: the tasks'
 * background steps fill the lists, arr and values, and the listeners and post-execute steps read
 * them later on the main thread.
 */
public class Exam_Category extends Fragment {

    /**
     * Replaced with a new parser for each request, so it holds no state between loads.
     */
    JSONParser jParser;
    JSONObject jsonProductObject, values;

    /**
     * exams sets how many Group objects load_chapter_list creates, so g gets exactly one slot per
     * entry here.
     */
    String[] exams = { "Chapter Test" },
            fa_str = { "Cycle Test - 1", "Cycle Test - 2", "Cycle Test - 3",
                    "Cycle Test - 4" }, sa_str = { "Term Test - 2",
            "Term Test - 2" };
    /**
     * Holds the row being read by whichever loop in load_chapter_list is running; both loops reuse
     * it.
     */
    JSONObject jsonObject;
    /**
     * Set in verify_user.onPostExecute from the list that matches the tapped group, then sent to
     * Guidelines as exam_chapter_id.
     */
    String exam_id = "";
    /**
     * Receives the chapter rows first and is then overwritten by the mock rows in the same
     * doInBackground.
     */
    JSONArray arr;
    /**
     * Backing list of the expandable list adapters; load_chapter_list.onPreExecute appends one
     * Group per exams entry.
     */
    ArrayList<Group> groups;
    Group[] g;
    /**
     * exam_chapter_id_list lines up with g[0]'s children by index. count_list and timing_list get
     * the chapter rows first and the mock rows after them, so chapter positions index them
     * directly.
     */
    ArrayList<String> chapter_alist, exam_chapter_id_list,
            fa_exam_chapter_id_list, sa_exam_chapter_id_list, count_list,
            timing_list;
    /**
     * Used only by verify_user to count children per group; it wraps the same groups list as the
     * adapter set on expand.
     */
    ExamExpandableListAdapter ladapter;
    ExpandableListView expand;
    TextView load_txt, mock_tv;
    View view;
    ListView chapter_list, fa_list, sa_list;
    /**
     * Kept in a field so onDestroyView can cancel the load.
     */
    load_chapter_list lcl;
    ProgressBar pbar;
    /**
     * Kept in a field so onStop can cancel a running check before it starts an activity.
     */
    verify_user vuser;
    /**
     * g_pos and c_pos are stored at tap time because verify_user reads them only after its
     * background check finishes; less is computed from them there.
     */
    int less = 0, g_pos = 0, c_pos = 0;
    Tracker t;
    /**
     * Shared request parameters: load_chapter_list puts course_id for the mock list, and
     * mockTestAsync clears the map in onPreExecute before adding its own keys.
     */
    private HashMap<String, String> urlParams_map = new HashMap<String, String>();
    /**
     * mockqus_ids and mockqus_name hold comma-joined ids and names of the picked mock chapters,
     * mockqus_count their number as a decimal string. retestMockID holds the mock_id from a retest
     * reply and is sent back on the next mockTestAsync run.
     */
    private String mockqus_ids = "", mockqus_count = "", mockqus_name = "",
            retestMockID = "";
    /**
     * Mock chapter beans from the second load; the dialog's adapter is given this list and
     * selection flags are stored on the beans, so they outlive the dialog.
     */
    private ArrayList<MockExamBean> mockExamBeanArrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the default handler for threads without their own, each
        // time the fragment is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                getActivity()));

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.exam_category_layout, container, false);

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
        // VERBOSE makes the analytics logger print all of its messages.
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getActivity().getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Later hits sent through this tracker carry this screen name.
        t.setScreenName("Test_Category");
        Fabric.with(getActivity());
        expand = (ExpandableListView) view.findViewById(R.id.exam_expandlist);
        load_txt = (TextView) view.findViewById(R.id.exam_load_txt);
        pbar = (ProgressBar) view.findViewById(R.id.pbar);
        mock_tv = (TextView)view.findViewById(R.id.mock_tv);
        // Hidden until load_chapter_list.onPostExecute shows it, so the mock dialog cannot open
        // before the mock beans are loaded.
        mock_tv.setVisibility(View.GONE);
        // The lists are created fresh on each view creation, so a reload after the view is rebuilt
        // starts from empty rather than appending to old rows.
        groups = new ArrayList<Group>();
        exam_chapter_id_list = new ArrayList<String>();
        fa_exam_chapter_id_list = new ArrayList<String>();
        sa_exam_chapter_id_list = new ArrayList<String>();
        count_list = new ArrayList<String>();
        timing_list = new ArrayList<String>();
        mockExamBeanArrayList = new ArrayList<MockExamBean>();
        // execute runs onPreExecute right away on the main thread, which builds the groups before
        // doInBackground fills them.
        lcl = new load_chapter_list();
        lcl.execute();

        // null removes the default expand arrow from group rows.
        expand.setGroupIndicator(null);

        mock_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Get group postion onGroupCollapse child 1.000 : "+mockExamBeanArrayList.size());
                // Only a STATUS value equal to "true" in any case opens the picker; any other
                // value shows the Access Denied dialog with Register and Login buttons.
                if (ConfigApp.getKey(getActivity(), ConfigApp.STATUS)
                        .equalsIgnoreCase("true")) {
                    if (ConfigApp.isInternetAvailable(getActivity())) {
                        // A new dialog and adapter are built on every tap; only the bean list and
                        // the mock strings carry over between openings.
                        final Dialog dialog = new Dialog(getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.mock_listview_examcategory_layout);
                        final RecyclerView mock_rv = (RecyclerView) dialog
                                .findViewById(R.id.mock_rv);
                        Button selectAllBtn = (Button) dialog
                                .findViewById(R.id.mockselectall_btn);
                        Button resetBtn = (Button) dialog
                                .findViewById(R.id.mockreset_btn);
                        Button cancelBtn = (Button) dialog
                                .findViewById(R.id.mockcancel_btn);
                        Button okBtn = (Button) dialog
                                .findViewById(R.id.mockok_btn);
                        final CheckBox mockselectall_chk = (CheckBox) dialog
                                .findViewById(R.id.mockselectall_chk);
                        ImageView cancelImg = (ImageView) dialog
                                .findViewById(R.id.mockcancel_img);



                        mock_rv.setHasFixedSize(true);
                        // The third argument turns on reverse layout, so the last bean is drawn at
                        // the top; scrolling to size - 1 (4 for five beans) brings that top end
                        // into view first.
                        LinearLayoutManager llm = new LinearLayoutManager(getContext(),
                                LinearLayoutManager.VERTICAL, true);
                        llm.scrollToPosition(mockExamBeanArrayList.size()-1);
                        mock_rv.setLayoutManager(llm);
                        // A one-slot array lets the anonymous listeners below swap in a new
                        // adapter, since Java only lets inner classes capture effectively final
                        // locals.
                        final MockExamRecyclerAdapter []adapter = {new MockExamRecyclerAdapter(
                                getActivity(), mockExamBeanArrayList)};
                        mock_rv.setAdapter(adapter[0]);
                        dialog.show();

                        // Select-all sets every bean's flag to the box state and rebuilds the
                        // adapter on the same list; the mock strings are cleared in both branches
                        // because OK rebuilds them from the flags.
                        mockselectall_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    for (int i = 0,size = mockExamBeanArrayList.size(); i < size; i++) {
                                        mockExamBeanArrayList.get(i).setSelected(true);
                                    }
                                    adapter[0] = new MockExamRecyclerAdapter(
                                            getActivity(), mockExamBeanArrayList);
                                    mock_rv.setAdapter(adapter[0]);
                                    adapter[0].notifyDataSetChanged();
                                    mockqus_ids = "";
                                    mockqus_count = "";
                                    mockqus_name = "";
                                } else {
                                    for (int i = 0,
                                         size = mockExamBeanArrayList.size();i < size; i++) {
                                        mockExamBeanArrayList.get(i).setSelected(false);
                                    }
                                    adapter[0] = new MockExamRecyclerAdapter(
                                            getActivity(), mockExamBeanArrayList);
                                    mock_rv.setAdapter(adapter[0]);
                                    adapter[0].notifyDataSetChanged();
                                    mockqus_count = ""; mockqus_ids = ""; mockqus_name = "";
                                }
                            }
                        });

                        // setChecked(false) fires the select-all listener only when the box was
                        // checked, which already clears the flags and replaces adapter[0]; the
                        // loop below clears them again for the case where the box was unchecked.
                        resetBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mockselectall_chk.setChecked(false);
                                for (int i = 0,size = mockExamBeanArrayList.size(); i < size; i++) {
                                    mockExamBeanArrayList.get(i).setSelected(false);
                                }
                                adapter[0].notifyDataSetChanged();
                                mockqus_ids = "";
                                mockqus_count = "";
                                mockqus_name = "";
                            }
                        });

                        // Closing by this image clears every flag; since the beans outlive the
                        // dialog, closing it by the back key keeps the ticks and they show again
                        // on the next opening.
                        cancelImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (int i = 0, size = mockExamBeanArrayList.size(); i < size; i++) {
                                    mockExamBeanArrayList.get(i).setSelected(false);
                                }
                                adapter[0].notifyDataSetChanged();
                                mockqus_ids = mockqus_count = mockqus_name = "";
                                dialog.dismiss();
                            }
                        });

                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reads the beans, with their current flags, back from the adapter
                                // now in adapter[0].
                                ArrayList<MockExamBean> data = adapter[0].getMockList();
                                String name = "";
                                int count = 0;
                                mockqus_ids = mockqus_name = retestMockID = "";
                                // Names and ids are appended to mockqus_ids and mockqus_name,
                                // which are emptied just above so only this pick is kept; a new
                                // pick also drops any earlier retest id. The count > 0 check puts
                                // a comma only between items, never before the first.
                                for (int i = 0; i < data.size(); i++) {
                                    MockExamBean singleBook = data.get(i);
                                    if (singleBook.isSelected()) {
                                        name = name + "\n" + singleBook.getExamName().toString();
                                        if (count > 0) {
                                            mockqus_ids = mockqus_ids + "," + singleBook.getExamId();
                                            mockqus_name = mockqus_name + "," + singleBook.getExamName();
                                        } else {
                                            mockqus_ids = mockqus_ids + singleBook.getExamId();
                                            mockqus_name = mockqus_name + singleBook.getExamName();
                                        }
                                        count++;
                                    }
                                }
                                // Example: ticking chapters with ids 7 and 9 gives mockqus_ids
                                // "7,9", mockqus_name with both names joined by a comma, and
                                // mockqus_count "2".
                                mockqus_count = String.valueOf(count);
                                if (!TextUtils.isEmpty(mockqus_ids)) {
                                    System.out.println("Get Exam category one 12 : " + mockqus_count);
                                    // Two or more picks go ahead; the flags are cleared before the
                                    // network check so the next opening starts unticked whether or
                                    // not the request is sent.
                                    if (Integer.parseInt(mockqus_count) >= 2) {
                                        for (int i = 0,
                                             size = mockExamBeanArrayList.size();i < size; i++) {
                                            mockExamBeanArrayList.get(i).setSelected(false);
                                        }
                                        if (ConfigApp.isInternetAvailable(getActivity())) {
                                            // verify_user_mockTest checks access and then starts
                                            // mockTestAsync, which reads mockqus_ids,
                                            // mockqus_count and retestMockID from the fields.
                                            new verify_user_mockTest().execute();
                                        } else {
                                            ConfigApp.networkAlerter(getActivity());
                                        }
                                    } else if (Integer.parseInt(mockqus_count) < 2) {
                                        // Reached with exactly one pick, which shows the minimum
                                        // message; the strings are then cleared so nothing from
                                        // this pick is sent later.
                                        if (!mockqus_count.equalsIgnoreCase("0")) {
                                            Toast.makeText(getActivity(),
                                                    "Select Minimum 2 courses",
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getContext(),
                                                    "Please, Choose Chapter",
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                        mockqus_ids = "";
                                        mockqus_count = "";
                                        mockqus_name = "";
                                    }
                                } else {
                                    Toast.makeText(getContext(),
                                            "Please, Choose Chapter",
                                            Toast.LENGTH_SHORT).show();
                                }
                                System.out.println("Get Exam category 1 : " + mockqus_ids +
                                            " >> " + mockqus_count);
                                // The dialog closes only after a valid pick: one pick leaves
                                // mockqus_count as "" and no pick leaves it "0", so in both cases
                                // the dialog stays open for another try.
                                if (!TextUtils.isEmpty(mockqus_count) && !mockqus_count.equalsIgnoreCase("0")) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    } else {
                        // Shown when there is no connection; the dialog is not built.
                        Toast.makeText(getActivity(), "Network not found!",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // setCancelable(false) comes first, but the later
                    // setCanceledOnTouchOutside(true) still lets an outside touch close this
                    // dialog.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.alert_dialog_delete);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    TextView message = (TextView) dialog
                            .findViewById(R.id.message);
                    ImageView image = (ImageView) dialog
                            .findViewById(R.id.alert_image);
                    image.setImageResource(R.drawable.access_denied);
                    title.setText("Access Denied!");
                    message.setText("To gain access please Register or Login?");
                    Button reject = (Button) dialog.findViewById(R.id.reject);
                    reject.setText("REGISTER");
                    reject.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Register is started without a result, so returning from it does not
                            // run onActivityResult.
                            Intent intent = new Intent(getActivity(),
                                    Register.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    Button submit = (Button) dialog.findViewById(R.id.submit);
                    submit.setText("LOGIN");
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Started through the fragment so that the result with request code 55
                            // reaches this fragment's onActivityResult.
                            Intent intent = new Intent(getActivity(),
                                    SignIn.class);
                            startActivityForResult(intent, 55);
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });

        expand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                System.out.println("Get group postion child 3 : " + groupPosition +
                                " >> " + childPosition);
                if (ConfigApp.getKey(getActivity(), ConfigApp.STATUS)
                        .equalsIgnoreCase("true")) {
                    if (ConfigApp.isInternetAvailable(getActivity())) {
                        // Saved for verify_user.onPostExecute, which runs after the background
                        // check.
                        g_pos = groupPosition;
                        c_pos = childPosition;
                        // A new task per tap, since an AsyncTask instance can be executed only
                        // once.
                        vuser = new verify_user();
                        vuser.execute();
                    } else {
                        Toast.makeText(getActivity(), "Network not found!",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Same Access Denied dialog as the mock link: REGISTER opens Register, LOGIN
                    // opens SignIn for request code 55.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.alert_dialog_delete);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    TextView message = (TextView) dialog
                            .findViewById(R.id.message);
                    ImageView image = (ImageView) dialog
                            .findViewById(R.id.alert_image);
                    image.setImageResource(R.drawable.access_denied);
                    title.setText("Access Denied!");
                    message.setText("To gain access please Register or Login?");
                    Button reject = (Button) dialog.findViewById(R.id.reject);
                    reject.setText("REGISTER");
                    reject.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    Register.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    Button submit = (Button) dialog.findViewById(R.id.submit);
                    submit.setText("LOGIN");
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    SignIn.class);
                            startActivityForResult(intent, 55);
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                // Returning true marks the tap as handled, whichever branch ran.
                return true;
            }
        });

        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 55 with a returned Intent and a non-empty "status" extra; a
        // "true" status refreshes the navigation through ConfigApp.updateNavig.
        if (requestCode == 55 && data != null && !data.getStringExtra("status").isEmpty()) {
            if (data.getStringExtra("status").equalsIgnoreCase("true")) {
                ConfigApp.updateNavig(getActivity());
            }
            // C_ID holds comma-separated course ids; example: "12,15" with save_course_id "15"
            // sets b to true and nothing else happens.
            String s[] = ConfigApp.getKey(getActivity(), ConfigApp.C_ID).toString().split(",");
            boolean b = false;
            for (int i = 0; i < s.length; i++) {
                // Compared as strings, case-insensitively; "" + turns the course id into a string
                // first.
                if (s[i].equalsIgnoreCase("" + LessonListFragment.save_course_id)) {
                    b = true;
                }
            }
            if (!b) {
                // When the current course is not among the user's ids, LandingPage_after is added
                // on top of this fragment in R.id.container and put on the back stack as "Main",
                // so Back returns here.
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.add(R.id.container, new LandingPage_after());
                ft.addToBackStack("Main");
                ft.commit();
            }
        }
    }

    @Override
    public void onStop() {
        // Cancelling on stop means vuser will not reach onPostExecute, which starts activities.
        // AsyncTask calls onCancelled instead of onPostExecute after cancel. The chapter list
        // load is cancelled in onDestroyView, so it can still finish while stopped.
        if (vuser != null)
            vuser.cancel(true);
        // Pairs with reportActivityStart in onStart.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
                getActivity());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // cancel(true) interrupts the background load if it is running, and onPostExecute is then
        // skipped, so the views from this destroyed layout are not touched.
        if (lcl != null)
            lcl.cancel(true);
        super.onDestroyView();
    }

    /**
     * Shows the course restriction image with a single button that closes it; unlike the Access
     * Denied dialog, this one can also be closed with Back.
     */
    private void courseRestricted() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_image_single);
        Button submit = (Button) dialog.findViewById(R.id.submit);
        ImageView image = (ImageView) dialog.findViewById(R.id.alert_image);
        image.setImageResource(R.drawable.course_restriction_alert);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(getActivity())
                .reportActivityStart(getActivity());
    }

    /**
     * Loads both lists once per view: onPreExecute builds the groups on the main thread,
     * doInBackground reads the chapter rows and then the mock rows into the fields, and
     * onPostExecute attaches the adapter and shows the list.
     */
    class load_chapter_list extends AsyncTask<Void, Void, Void> {

        InputStream is;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // g has one slot per exams entry, and each Group is added to groups so the adapter
            // sees the children filled in later.
            g = new Group[exams.length];
            for (int i = 0; i < exams.length; i++) {
                g[i] = new Group(exams[i]);
                groups.add(g[i]);
            }

            load_txt.setText("Loading Exams...");

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The asset is opened before the connection check and closed after either branch, so
            // the stream is released even when the online branch does not read it.
            try {
                is = getActivity().getAssets().open("chapter_exam.json");
            } catch (IOException e) {
                // A failed open is sent to analytics as a non-fatal exception and is stays null.
                t.send(new HitBuilders.ExceptionBuilder().setDescription(
                        new StandardExceptionParser(getActivity(), null)
                                .getDescription(Thread.currentThread()
                                        .getName(), e)).setFatal(false).build());
            }

            // The connection check picks the source: server when online, bundled asset when
            // offline.
            if (ConfigApp.isInternetAvailable(getActivity())) {

                jParser = new JSONParser();
                // The course id is appended to the URL path for the chapter list.
                String ques_url = ConfigApp.BASEURL
                        + "index.php/capp/chapter_exam_by_course_id/"
                        + LessonListFragment.save_course_id;
                // The returned array can be null, which the check below treats as no rows.
                arr = jParser.getJSONArrayFromUrl(ques_url);

                Log.e("chapter_exam", ques_url);
            } else {
                jParser = new JSONParser(is);
                arr = jParser.getJSONArraydata();
            }
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            /** Reading chapter exams */
            try {
                // A null arr skips reading, leaving the chapter group empty.
                if (arr!= null) {
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            jsonObject = arr.getJSONObject(i);
                        } catch (JSONException e) {
                            t.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(
                                            new StandardExceptionParser(
                                                    getActivity(), null)
                                                    .getDescription(
                                                            Thread.currentThread()
                                                                    .getName(),
                                                            e))
                                    .setFatal(false).build());
                        }

                        try {
                            // Rows whose COURSE_ID differs from the current course, ignoring case,
                            // are skipped in either source.
                            if (jsonObject.getString("COURSE_ID").toString()
                                    .equalsIgnoreCase(LessonListFragment.save_course_id)) {
                                // The four adds run in the same order for each row, so index i of
                                // g[0]'s children, exam_chapter_id_list, count_list and
                                // timing_list describe the same chapter.
                                g[0].children.add(jsonObject
                                        .getString("EXAM_CHAPTER_NAME")
                                        .toString().trim());
                                exam_chapter_id_list.add(jsonObject
                                        .getString("EXAM_CHAPTER_ID")
                                        .toString().trim());
                                count_list.add(jsonObject.getString(
                                        "CHAPTER_QUESTIONS_COUNT")
                                        .toString().trim());
                                timing_list.add(jsonObject.getString(
                                        "CHAPTER_EXAM_TIMING").toString()
                                        .trim());
                            }
                        } catch (JSONException e) {
                            // A JSONException for a row is logged through ConfigApp.FabriclogUser
                            // and the loop moves on to the next row.
                            ConfigApp.FabriclogUser(getActivity(), e);
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The asset is reopened because the first stream was closed; offline, the mock list is
            // read from the same chapter_exam.json.
            try {
                is = getActivity().getAssets().open("chapter_exam.json");
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder().setDescription(
                        new StandardExceptionParser(getActivity(), null)
                                .getDescription(Thread.currentThread()
                                        .getName(), e)).setFatal(false).build());
            }

            if (ConfigApp.isInternetAvailable(getActivity())) {

                jParser = new JSONParser();
                // The mock list takes the course id as a request parameter rather than in the
                // path.
                String ques_url = ConfigApp.BASEURL
                        + "index.php/capp/mock_chapter_exam_by_course_id";
                // This course_id entry stays in the map until mockTestAsync.onPreExecute clears
                // it.
                urlParams_map.put("course_id", LessonListFragment.save_course_id);
                arr = jParser.getJSONArrayFromUrlParams(ques_url, urlParams_map);
                Log.e("mock_exam", ques_url);

            } else {
                jParser = new JSONParser(is);
                arr = jParser.getJSONArraydata();
            }
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // arr now holds the mock rows, filtered by COURSE_ID the same way as the chapter rows.
            if (arr!= null) {
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        jsonObject = arr.getJSONObject(i);
                        System.out
                                .println("Get exam category : " + jsonObject.toString());
                    } catch (JSONException e) {
                        ConfigApp.FabriclogUser(getActivity(), e);
                        e.printStackTrace();
                    }
                    try {
                        if (jsonObject.getString("COURSE_ID").toString()
                                .equalsIgnoreCase(LessonListFragment.save_course_id)) {
                            // Each bean starts unselected, with its exam id and name trimmed.
                            mockExamBeanArrayList.add(new MockExamBean(jsonObject.getString("EXAM_CHAPTER_ID").toString().trim(),
                                                    jsonObject.getString("EXAM_CHAPTER_NAME").toString().trim()
                                                    , false));
                            // Mock counts and timings are appended after the chapter entries;
                            // example: with 3 chapter rows, the first mock row's count and timing
                            // sit at index 3.
                            count_list.add(jsonObject.getString("CHAPTER_QUESTIONS_COUNT").toString().trim());
                            timing_list.add(jsonObject.getString("CHAPTER_EXAM_TIMING").toString().trim());
                        }
                    } catch (JSONException e) {
                        ConfigApp.FabriclogUser(getActivity(), e);
                        e.printStackTrace();
                    }
                }
            }

            // The results live in the fields, so the task returns nothing.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // ladapter is kept for counting children in verify_user, while expand gets its own
                // adapter over the same groups list.
                ladapter = new ExamExpandableListAdapter(getActivity(), groups);
                expand.setAdapter(new ExamExpandableListAdapter(getContext(), groups));
                // Hides the loading text and bar and shows both the list and the mock link in one
                // step.
                load_txt.setVisibility(View.GONE);
                pbar.setVisibility(View.GONE);
                expand.setVisibility(View.VISIBLE);
                mock_tv.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks access to the course for a tapped chapter and, on success, opens Guidelines with that
     * chapter's id, timing and count.
     */
    class verify_user extends AsyncTask<Void, Void, String> {
        ProgressDialog pdialog;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (pdialog != null && pdialog.isShowing())
                pdialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be dismissed by Back or an outside touch, so the user
            // waits for the check.
            pdialog = new ProgressDialog(getActivity());
            pdialog.setCancelable(false);
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.setMessage("Loading Exams...");
            pdialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // ConfigApp.check runs off the main thread; its result string picks the branch in
            // onPostExecute.
            return ConfigApp.check(getActivity(),
                    LessonListFragment.save_course_id);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (pdialog != null && pdialog.isShowing())
                pdialog.dismiss();
            // "gohead" opens the test; "restrict" and "renewal" show their dialogs; any other text
            // is shown as a toast.
            if (res.equalsIgnoreCase("gohead")) {
                // Flat index of the selected child across all groups
                less = 0;
                // Example: g_pos 0 and c_pos 2 give less 2; with g_pos 1, five children in group 0
                // and c_pos 1, less is 6.
                for (int i = 0; i < g_pos; i++) {
                    less += ladapter.getChildrenCount(i);
                }
                less += c_pos;
                Intent intent = new Intent(getActivity(), Guidelines.class);
                String grouptitle = "";
                // The title and exam id come from the group that was tapped, using c_pos within
                // that group.
                if (g_pos == 0) {
                    grouptitle = g[0].getChildName(c_pos);
                    exam_id = exam_chapter_id_list.get(c_pos);
                } else if (g_pos == 1) {
                    grouptitle = g[1].getChildName(c_pos);
                    exam_id = fa_exam_chapter_id_list.get(c_pos);
                } else if (g_pos == 2) {
                    grouptitle = g[2].getChildName(c_pos);
                    exam_id = sa_exam_chapter_id_list.get(c_pos);
                }
                intent.putExtra("title", grouptitle);
                intent.putExtra("exam_chapter_id", exam_id);
                // Integer division drops the remainder: a timing of "1800" gives 30 and "90" gives
                // 1.
                int a = Integer.parseInt(timing_list.get(less).toString()
                        .trim());
                a = a / 60;
                intent.putExtra("show_time", "" + a);
                // The raw timing string is passed as well, untouched.
                String b = timing_list.get(less);
                intent.putExtra("timing", "" + b);
                // Only chapter tests get a count; c_pos indexes count_list directly because
                // chapter rows come first in it.
                if (g_pos == 0)
                    intent.putExtra("count", count_list.get(c_pos));
                intent.putExtra("course_name",
                        LessonListFragment.save_course_name);
                intent.putExtra("course_id", LessonListFragment.save_course_id);
                // exam_type carries the group position as a string, while mock tests use "3".
                intent.putExtra("exam_type", ""+g_pos);
                // Chapter tests send an empty mock_id.
                intent.putExtra("mock_id", "");
                startActivity(intent);
            } else if (res.equalsIgnoreCase("restrict")) {
                // Shows the restriction image dialog and starts nothing.
                courseRestricted();
            } else if (res.equalsIgnoreCase("renewal")) {
                // The dialog depends on REG_TYPE: E, C or G get the renew message, F gets the
                // upgrade message, and any other type gets a dialog with only the Later button.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setCancelable(false);
                if (ConfigApp
                        .getKey(getActivity(), ConfigApp.REG_TYPE)
                        .equalsIgnoreCase("E")
                        || ConfigApp
                        .getKey(getActivity(), ConfigApp.REG_TYPE)
                        .equalsIgnoreCase("C")
                        || ConfigApp.getKey(getActivity(),
                        ConfigApp.REG_TYPE)
                        .equalsIgnoreCase("G")) {
                    builder.setTitle(getString(R.string.renew_msgtitle));
                    builder.setMessage(getString(R.string.renew_msg));
                    builder.setPositiveButton("Renew now",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface d,
                                        int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type",
                                            "Renewal");
                                    // Both renew and upgrade open My_Account.
                                    startActivity(new Intent(
                                            getActivity(),
                                            My_Account.class));
                                    d.dismiss();
                                }
                            });
                } else if (ConfigApp.getKey(getActivity(),
                        ConfigApp.REG_TYPE).equalsIgnoreCase(
                        "F")) {
                    builder.setTitle(getString(R.string.renew_msgtitle));
                    builder.setMessage(getString(R.string.upgrade_msg));
                    builder.setPositiveButton("Upgrade now",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface d,
                                        int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type",
                                            "Upgrade");
                                    startActivity(new Intent(
                                            getActivity(),
                                            My_Account.class));
                                    d.dismiss();
                                }
                            });
                }
                builder.setNegativeButton("Later",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d,
                                                int which) {
                                d.dismiss();
                            }
                        });
                AlertDialog ad = builder.create();
                ad.setCanceledOnTouchOutside(true);
                ad.show();
            } else {
                // Any other result from ConfigApp.check is shown to the user as it came back.
                Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same access check as verify_user, but for the mock picks; on "gohead" it hands over to
     * mockTestAsync, which uses the mock strings set by the OK button.
     */
    class verify_user_mockTest extends AsyncTask<Void, Void, String> {
        ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same non-dismissable progress dialog as verify_user.
            pdialog = new ProgressDialog(getActivity());
            pdialog.setCancelable(false);
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.setMessage("Loading Exams...");
            pdialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return ConfigApp.check(getActivity(),
                    LessonListFragment.save_course_id);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (pdialog != null && pdialog.isShowing())
                pdialog.dismiss();
            if (res.equalsIgnoreCase("gohead")) {
                // A new task each time, as an AsyncTask can run only once.
                new mockTestAsync().execute();
            } else if (res.equalsIgnoreCase("restrict")) {
                // Same restriction and renewal handling as verify_user, with no test started.
                courseRestricted();
            } else if (res.equalsIgnoreCase("renewal")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setCancelable(false);
                if (ConfigApp
                        .getKey(getActivity(), ConfigApp.REG_TYPE)
                        .equalsIgnoreCase("E")
                        || ConfigApp
                        .getKey(getActivity(), ConfigApp.REG_TYPE)
                        .equalsIgnoreCase("C")
                        || ConfigApp.getKey(getActivity(),
                        ConfigApp.REG_TYPE)
                        .equalsIgnoreCase("G")) {
                    builder.setTitle(getString(R.string.renew_msgtitle));
                    builder.setMessage(getString(R.string.renew_msg));
                    builder.setPositiveButton("Renew now",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface d,
                                        int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type",
                                            "Renewal");
                                    startActivity(new Intent(
                                            getActivity(),
                                            My_Account.class));
                                    d.dismiss();
                                }
                            });
                } else if (ConfigApp.getKey(getActivity(),
                        ConfigApp.REG_TYPE).equalsIgnoreCase(
                        "F")) {
                    builder.setTitle(getString(R.string.renew_msgtitle));
                    builder.setMessage(getString(R.string.upgrade_msg));
                    builder.setPositiveButton("Upgrade now",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface d,
                                        int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type",
                                            "Upgrade");
                                    startActivity(new Intent(
                                            getActivity(),
                                            My_Account.class));
                                    d.dismiss();
                                }
                            });
                }
                builder.setNegativeButton("Later",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d,
                                                int which) {
                                d.dismiss();
                            }
                        });
                AlertDialog ad = builder.create();
                ad.setCanceledOnTouchOutside(true);
                ad.show();
            } else {
                // Unexpected results are shown as a toast, and the mock strings stay as they are.
                Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the picked chapters to the server, reads whether questions are ready, a retest is
     * needed or the pick is rejected, and acts on that in onPostExecute.
     */
    class mockTestAsync extends AsyncTask<Void, Void, String> {
        ProgressDialog pdialog;
        InputStream is;
        String val = "", mockTotalTime = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setCancelable(false);
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.setMessage("Loading Exams...");
            pdialog.show();
            // Clearing first removes the course_id from the list load and any mock_id from an
            // earlier run, so only the keys put below are sent.
            urlParams_map.clear();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The request is made only with a connection.
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                // Parameters: the user's REG_ID, the course id, the comma-joined chapter ids and
                // the chapter count.
                String ques_url = ConfigApp.BASEURL + "index.php/capp/mock_chapter_questions_details";
                urlParams_map.put("reg_id", ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                urlParams_map.put("course_id", LessonListFragment.save_course_id);
                urlParams_map.put("chapter_id", mockqus_ids);
                urlParams_map.put("chapter_count", mockqus_count);
                System.out.println("Get Exam category params 6 : " + retestMockID);
                // mock_id is added only when an earlier reply asked for a retest, so a normal pick
                // sends none.
                if (!TextUtils.isEmpty(retestMockID)) {
                    urlParams_map.put("mock_id", retestMockID);
                    System.out.println("Get Exam category params 5 : " + retestMockID);
                }
                System.out.println("Get Exam category params 1 : " + LessonListFragment.save_course_id);
                System.out.println("Get Exam category params 2 : " + mockqus_ids);
                System.out.println("Get Exam category params 3 : " + mockqus_count);
                System.out.println("Get Exam category params 4 : " + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                // The reply object is kept in values and read below.
                values = jParser.getJSONObjectFromUrlPost(ques_url, urlParams_map);
                Log.e("Course Wise ", ">> " + ques_url);
                System.out.println("Get Exam category 1 : " + values);
            }

            try {
                // Checked in this order: sliced_array_questions present means questions are ready;
                // otherwise status present means retest; otherwise the pick is rejected. isNull is
                // true both for a missing key and for a JSON null.
                if (values.length()>0) {
                    System.out.println("Exam Category 1***  : " + values.length());
                    if (!values.isNull("sliced_array_questions")) {
                        // exam_time is kept as a string and parsed in onPostExecute.
                        mockTotalTime = values.getString("exam_time");
                        val = "true";
                    } else if (!values.isNull("status")) {
                        // The reply's mock_id is stored so the Retest button's rerun sends it
                        // back; a reply without one clears it.
                        val = "retest";
                        if (!values.isNull("mock_id")) {
                            retestMockID = values.getString("mock_id");
                        } else {
                            retestMockID = "";
                        }
                        System.out.println("Exam Category 12***  : " + retestMockID);
                    } else {
                        // A rejected pick clears the mock strings so they cannot be sent again.
                        val = "false";
                        mockqus_ids = mockqus_count = mockqus_name = "";
                    }
                    System.out.println("Exam Category 13***  : " + retestMockID);
                }
            } catch (JSONException e) {
                ConfigApp.FabriclogUser(getActivity(), e);
                e.printStackTrace();
            }
            System.out.println("Exam Category 2***  : " + val);
            // val stays "" when values is empty, which matches neither "true" nor "retest" and
            // falls through to the last branch in onPostExecute.
            return val;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (pdialog != null && pdialog.isShowing())
                pdialog.dismiss();
            // "true" opens Guidelines with the joined names as the title and the joined ids as
            // exam_chapter_id.
            if (res.equalsIgnoreCase("true")) {
                Intent intent = new Intent(getActivity(), Guidelines.class);
                intent.putExtra("title", mockqus_name);
                intent.putExtra("exam_chapter_id", mockqus_ids);
                // Example: an exam_time of "2700" gives a show_time of 45; the raw string goes in
                // as timing.
                int a = Integer.parseInt(mockTotalTime.toString().trim());
                a = a / 60;
                intent.putExtra("show_time", "" + a);
                String b = mockTotalTime;
                intent.putExtra("timing", "" + b);
                intent.putExtra("count", mockqus_count);
                System.out.println("Exam Category 21***  : " + retestMockID);
                // mock_id is sent only when this run was a retest.
                if (!TextUtils.isEmpty(retestMockID)) {
                    System.out.println("Exam Category 20***  : " +
                            retestMockID);
                    intent.putExtra("mock_id", retestMockID);
                }
                intent.putExtra("course_name",
                        LessonListFragment.save_course_name);
                intent.putExtra("course_id", LessonListFragment.save_course_id);
                // "3" marks a mock test, apart from chapter tests whose exam_type is the group
                // position.
                intent.putExtra("exam_type", "3");
                startActivity(intent);
                // The pick and the retest id are cleared after starting, so the next pick starts
                // fresh.
                retestMockID = "";
                mockqus_ids = mockqus_count = mockqus_name = "";
            } else if (res.equalsIgnoreCase("retest")) {
                // Retest reruns mockTestAsync with the same picks plus the stored retestMockID.
                Toast.makeText(getActivity(), "Retest",
                        Toast.LENGTH_SHORT).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle("Retest!");
                builder.setMessage("Yor already this chapter written exam. \nNow, write Retest.");
                builder.setPositiveButton("Retest", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The rerun is allowed only when SIBLING_ACCOUNT is "Y"; otherwise a toast
                        // is shown and the picks and retest id are kept.
                        if (ConfigApp.getKey(getActivity(), ConfigApp.SIBLING_ACCOUNT)
                                .equalsIgnoreCase("Y")) {
                            new mockTestAsync().execute();
                        } else {
                            Toast.makeText(getActivity(),
                                    "Sorry! Parents/Guardian can't access this feature",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Declining the retest discards the chosen chapters and the retest id.
                        mockqus_ids = mockqus_count = mockqus_name = "";
                        retestMockID = "";
                    }
                });
                builder.show();
            } else {
                // Shown for a rejected pick and for an empty reply.
                Toast.makeText(getActivity(), "Please, select valid Chapter",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
