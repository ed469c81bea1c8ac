/*
 * Shows one period's live dashboard inside the dashboard activity's pager: it posts the period and
 * stored user keys to a server, parses the JSON reply, and fills four card lists and several
 * counter views. Loading starts from onCreateView when the pager is on its first page, or from
 * refresh when the pager adapter reports the fragment visible. Both paths go through the inner
 * AsyncTask, and the isApiCall flag stops a second load while one is running. Within a task the
 * order is fixed: onPreExecute resets the shared fields and lists, doInBackground fills them, and
 * onPostExecute binds them to the views.
 */
package com.lorbevel.srijanpublisher.profile;

import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.OnBackPressedListener;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveDashBoardGridFragment extends Fragment implements LiveDashBoardPageAdapter.VisibleFragment,
        OnBackPressedListener, View.OnClickListener {

    /**
     * Root view inflated in onCreateView; every view lookup below searches inside it.
     */
    private View view;
    private LinearLayout lv_first;

    //recycler
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    /**
     * A single adapter field is reassigned for each recycler in onPostExecute, so after binding it
     * holds whichever list was bound last.
     */
    private LiveDashBoardRecyclerAdapter liveDashBoardRecyclerAdapter;
    private LinearLayoutManager horizontalLayout;

    /**
     * Text views for the three summary cards, with suffixes a, b and c: web login, app login and
     * average spent time.
     */
    private TextView livedb_tsname_atv, livedb_tcount_atv, livedb_tpercent_atv;
    private TextView livedb_tsname_btv, livedb_tcount_btv, livedb_tpercent_btv;
    private TextView livedb_tsname_ctv, livedb_ttime_twlb_ctv, livedb_ttime_lwlb_ctv, livedb_tpercent_ctv;
    private TextView livedb_cursact_fourtv, livedb_lesscomplt_fourtv;
    /**
     * Up or down arrows for cards a, b and c, chosen in onPostExecute from the sign of a compare
     * value.
     */
    private ImageView livedb_tarrow_aimg, livedb_tarrow_bimg, livedb_tarrow_cimg;

    //typed array
    private TypedArray lessonStudyImg, testAttendedImg;

    //api call
    private String liveType = "";
    private boolean isApiCall = false;
    /**
     * The four recyclers show, in order, lessons studied, tests attended, lesson status and test
     * status.
     */
    private RecyclerView recyclerview_one, recyclerview_two, recyclerview_three, recyclerview_four;

    /**
     * Server values kept as text. Each starts at "0" and onPreExecute resets it to "0" before a
     * load, so any key the parse never reaches still shows "0". webCompare, appCompare and sign
     * are later read with Integer.parseInt to pick the arrows.
     */
    private String todayLessCount = "0", yestLessCount = "0", totCompare = "0",
            eATodayLessCount = "0", eAYestLessCount = "0", eATotCompare = "0",
            appLog = "0", webLog = "0", appCompare = "0", webCompare = "0",
            currAvg = "0", wkDiff = "0", lastWeek = "0", sign = "0",
            active = "0", courseCount = "0";

    /**
     * Rows for recycler one. The first entry is a summary card and the rest are per-course maps
     * keyed course_id, course_name, course_disname, todaycount, yestcount, comparison and image.
     */
    private ArrayList<HashMap<String, String>> lessonStudyList = new ArrayList<>();
    /**
     * Rows for recycler two, built in the same shape as lessonStudyList but from the exam
     * attendance keys.
     */
    private ArrayList<HashMap<String, String>> examAttendList = new ArrayList<>();
    /**
     * Rows for recycler three, keyed subName, course_id, totOver, totLess and studyAvg.
     */
    private ArrayList<HashMap<String, String>> lessonStatusList = new ArrayList<>();
    /**
     * Rows for recycler four, in the same shape as lessonStatusList but from the test status
     * array.
     */
    private ArrayList<HashMap<String, String>> testStatusList = new ArrayList<>();

    public LiveDashBoardGridFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain every id looked up below, because all of these views are used in
        // onPostExecute without null checks.
        view = inflater.inflate(R.layout.livedboard_recyclefrg_layout, container, false);

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle. A missing or empty LiveID falls back to the DAILY period.
        if (!TextUtils.isEmpty(getArguments().getString("LiveID"))) {
            liveType = getArguments().getString("LiveID");
        } else {
            liveType = "DAILY";
        }
        //xml id's
        lv_first = view.findViewById(R.id.lv_first);
        recyclerview_one = view.findViewById(R.id.recyclerview_one);
        recyclerview_two = view.findViewById(R.id.recyclerview_two);
        recyclerview_three = view.findViewById(R.id.recyclerview_three);
        recyclerview_four = view.findViewById(R.id.recyclerview_four);

        livedb_tsname_atv = view.findViewById(R.id.livedb_tsname_atv);
        livedb_tcount_atv = view.findViewById(R.id.livedb_tcount_atv);
        livedb_tpercent_atv = view.findViewById(R.id.livedb_tpercent_atv);

        livedb_tsname_btv = view.findViewById(R.id.livedb_tsname_btv);
        livedb_tcount_btv = view.findViewById(R.id.livedb_tcount_btv);
        livedb_tpercent_btv = view.findViewById(R.id.livedb_tpercent_btv);

        livedb_tsname_ctv = view.findViewById(R.id.livedb_tsname_ctv);
        livedb_ttime_twlb_ctv = view.findViewById(R.id.livedb_ttime_twlb_ctv);
        livedb_ttime_lwlb_ctv = view.findViewById(R.id.livedb_ttime_lwlb_ctv);
        livedb_tpercent_ctv = view.findViewById(R.id.livedb_tpercent_ctv);

        livedb_cursact_fourtv = view.findViewById(R.id.livedb_cursact_fourtv);
        livedb_lesscomplt_fourtv = view.findViewById(R.id.livedb_lesscomplt_fourtv);

        livedb_tarrow_aimg = view.findViewById(R.id.livedb_tarrow_aimg);
        livedb_tarrow_bimg = view.findViewById(R.id.livedb_tarrow_bimg);
        livedb_tarrow_cimg = view.findViewById(R.id.livedb_tarrow_cimg);

        //typed array
        lessonStudyImg = getResources().obtainTypedArray(R.array.lesson_studied);
        // In both arrays, index 0 is the summary card's image and index i+1 is the image for the
        // i-th course row, as read in doInBackground.
        testAttendedImg = getResources().obtainTypedArray(R.array.test_attended);

        //live data list
        if (!isApiCall && LiveDashBoardActivity.viewPager.getCurrentItem() == 0) {
            lessonStudyList.clear();
            examAttendList.clear();
            lessonStatusList.clear();
            testStatusList.clear();
            LiveDashBoardData liveDashboardData = new LiveDashBoardData(liveType);
            liveDashboardData.execute();
        }
        System.out.println("Get live ******** 1 : " + ConfigApp.getKey(getContext(), ConfigApp.REG_ID));
        System.out.println("Get live ******** 1 : " + ConfigApp.getKey(getContext(), "FCMRegID"));

        return view;
    }

    static {
        // Runs once when the class is loaded, before any instance inflates its layout, so
        // AppCompat can load vector drawables from resources for the arrow images.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Reloads for the current LiveID only when the network check passes and no task is running. A
     * LiveID other than DAILY, WEEKLY or MONTHLY (case ignored) clears the lists but starts no
     * task.
     */
    private void refresh() {

        if (ConfigApp.isInternetAvailable(getActivity())) {
            if (!isApiCall) {

                if (!TextUtils.isEmpty(getArguments().getString("LiveID"))) {
                    liveType = getArguments().getString("LiveID");
                } else {
                    liveType = "DAILY";
                }
                System.out.println("Get refresh ******** 1 : " + liveType);
                lessonStudyList.clear();
                examAttendList.clear();
                lessonStatusList.clear();
                testStatusList.clear();
                if (liveType.equalsIgnoreCase("DAILY")) {
                    LiveDashBoardData dashBoardData = new LiveDashBoardData(liveType);
                    dashBoardData.execute();
                } else if (liveType.equalsIgnoreCase("WEEKLY")) {
                    LiveDashBoardData dashBoardData = new LiveDashBoardData(liveType);
                    dashBoardData.execute();
                } else if (liveType.equalsIgnoreCase("MONTHLY")) {
                    LiveDashBoardData dashBoardData = new LiveDashBoardData(liveType);
                    dashBoardData.execute();
                }
            }
        } else {
            Toast.makeText(getContext(), "Network not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An inner, non-static class, so it reads and writes the fragment's fields and lists directly;
     * it holds a reference to the fragment until it finishes.
     */
    class LiveDashBoardData extends AsyncTask<Void, Void, String> {
        ProgressDialog pdialog;
        /**
         * val collects the raw response body and is finally returned as the result; type is the
         * period sent as daytype.
         */
        String val = "", type = "", postURL = "";

        public LiveDashBoardData(String type) {
            this.type = type;
            // Creating a task sets the flag that both onCreateView and refresh test before
            // starting a load. onPostExecute clears it, so a later visit loads again.
            isApiCall = true;
        }

        /**
         * Runs on the UI thread before doInBackground. It shows the progress dialog and resets
         * every counter and list, so an earlier load's data cannot mix with this one.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Get livedashboard con 2 : " + getActivity());
            System.out.println("Get livedashboard con 3 : " + getContext());
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Loading...");
            pdialog.show();
            todayLessCount = "0";
            yestLessCount = "0";
            totCompare = "0";
            eATodayLessCount = "0";
            eAYestLessCount = "0";
            eATotCompare = "0";
            appLog = "0";
            webLog = "0";
            appCompare = "0";
            webCompare = "0";
            currAvg = "0";
            wkDiff = "0";
            lastWeek = "0";
            sign = "0";
            active = "0";
            courseCount = "0";

            lessonStudyList.clear();
            examAttendList.clear();
            lessonStatusList.clear();
            testStatusList.clear();
        }

        /**
         * Repeats the network check on the worker thread. Without a connection, val becomes
         * "NoNetwork", which onPostExecute turns into a toast.
         */
        protected String doInBackground(Void... urls) {
            if (ConfigApp.isInternetAvailable(getActivity())) {
                try {
                    postURL = ConfigApp.BASEURL + "index.php/capp/livedashboardapp";
                    Log.e("POST EXAM : ", "RefWal : " + postURL);
                    URL url = new URL(postURL);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // Timeouts are in milliseconds: 10 seconds to read and 15 seconds to connect.
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    // Form fields for the POST body are daytype, REG_ID, MAIN_CATEGORY_ID and
                    // CATEGORY_ID, joined into a query string by ConfigApp.getQuery.
                    List<PostValuesPair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new PostValuesPair("daytype", "" + type));
                    nameValuePairs.add(new PostValuesPair("REG_ID", "" + ConfigApp.getKey(getActivity(),
                            ConfigApp.REG_ID)));
                    nameValuePairs.add(new PostValuesPair("MAIN_CATEGORY_ID", "" + ConfigApp.getKey(getActivity(),
                            ConfigApp.MC_ID)));
                    // When the stored K_12 value is "guest" (case ignored), the category is sent
                    // as an empty string; otherwise the stored value is sent.
                    if (ConfigApp.getKey(getActivity(), ConfigApp.K_12).equalsIgnoreCase("guest")) {
                        nameValuePairs.add(new PostValuesPair("CATEGORY_ID", ""));
                    } else {
                        nameValuePairs.add(new PostValuesPair("CATEGORY_ID", "" + ConfigApp.getKey(getActivity(),
                                ConfigApp.K_12)));
                    }
                    System.out.println("Get LiveDashBoard 1 : " + type);
                    System.out.println("Get LiveDashBoard 2 : " + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                    System.out.println("Get LiveDashBoard 3 : " + ConfigApp.getKey(getActivity(), ConfigApp.MC_ID));
                    System.out.println("Get LiveDashBoard 4 : " + ConfigApp.getKey(getActivity(), ConfigApp.K_12));
                    try {
                        // Write failures are only printed, and execution still goes on to connect
                        // and read the response.
                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(ConfigApp.getQuery(nameValuePairs));
                        writer.flush();
                        writer.close();
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        urlConnection.connect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // getInputStream throws on a failed request. The outer catch then sets val to
                    // the error text, which the parse below also rejects.
                    Scanner inStream = new Scanner(urlConnection.getInputStream());
                    // Read and store the result line by line then return the data
                    while (inStream.hasNextLine())
                        val += (inStream.nextLine());
                    inStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    val = "Something went wrong!";
                }

                try {
                    System.out.println("LiveDashboard Fragment : " + val);
                    // A body that is exactly the quoted text "false" skips all parsing: the lists
                    // stay empty and the counters stay "0". The error text "Something went wrong!"
                    // is not equal to it, so that text reaches new JSONObject, throws, and is
                    // caught below.
                    if (!val.equalsIgnoreCase("\"false\"")) {
                        System.out.println("LiveDashboard Fragment 0 : " + val);
                        HashMap<String, String> map;
                        JSONArray jsonArray;

                        //lessStud
                        map = new HashMap<String, String>();
                        // The body is parsed again for each section. Each count section is read as
                        // a string and parsed a second time into its own object.
                        JSONObject jsonObject1 = new JSONObject(val.toString());
                        JSONObject lessStud = new JSONObject(jsonObject1.getString("lessstudcount"));

                        todayLessCount = lessStud.getString("todaylesscount");
                        yestLessCount = lessStud.getString("yestlesscount");
                        totCompare = lessStud.getString("totcompare");

                        // The first row is a summary card with placeholder id and name values, the
                        // period totals and image index 0.
                        map.put("course_id", "No id");
                        map.put("course_name", "Course name");
                        map.put("course_disname", "Lesson Studied");
                        map.put("todaycount", todayLessCount);
                        map.put("yestcount", yestLessCount);
                        map.put("comparison", totCompare);
                        map.put("image", String.valueOf(lessonStudyImg.getResourceId(0, -1)));
                        lessonStudyList.add(map);

                        JSONObject jsonObject2 = new JSONObject(val.toString());
                        JSONArray jsonArray2 = new JSONArray();
                        jsonArray2 = jsonObject2.getJSONArray("lessstud");
                        System.out.println("LiveDashboard Fragment 0.1 : " + jsonArray2.toString());
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            map = new HashMap<String, String>();
                            JSONObject json_data2 = jsonArray2.getJSONObject(i);
                            System.out.println("LiveDashboard Fragment 1 : " + json_data2.toString());
                            map.put("course_id", json_data2.getString("COURSE_ID"));
                            map.put("course_name", json_data2.getString("COURSE_NAME"));
                            map.put("course_disname", json_data2.getString("COURSE_DISPLAY_NAME"));
                            map.put("todaycount", json_data2.getString("todaycount"));
                            map.put("yestcount", json_data2.getString("yestcount"));
                            map.put("comparison", json_data2.getString("comparison"));
                            // Example: if lesson_studied holds 4 images, then length-1 is 3, so
                            // courses i=0..2 use images 1..3 and course i=3 onward uses
                            // ic_maths_materials.
                            if (lessonStudyImg.length() - 1 > i) {
                                map.put("image", String.valueOf(lessonStudyImg.getResourceId(i + 1, -1)));
                            } else {
                                map.put("image", String.valueOf(R.drawable.ic_maths_materials));
                            }
                            // These checks run after the plain puts above and replace todaycount
                            // and comparison with "0" when the server sends null for them.
                            if (!json_data2.isNull("todaycount")) {
                                map.put("todaycount", json_data2.getString("todaycount"));
                            } else {
                                map.put("todaycount", "0");
                            }
                            if (!json_data2.isNull("comparison")) {
                                map.put("comparison", json_data2.getString("comparison"));
                            } else {
                                map.put("comparison", "0");
                            }
                            lessonStudyList.add(map);
                        }

                        //examAttend
                        map = new HashMap<String, String>();
                        JSONObject jsonObject3 = new JSONObject(val.toString());
                        JSONObject examAttend = new JSONObject(jsonObject3.getString("examattendcount"));

                        eATodayLessCount = examAttend.getString("todaylesscount");
                        eAYestLessCount = examAttend.getString("yestlesscount");
                        eATotCompare = examAttend.getString("totcompare");

                        map.put("course_id", "No id");
                        map.put("course_name", "Course name");
                        map.put("course_disname", "Test Attended");
                        map.put("todaycount", eATodayLessCount);
                        map.put("yestcount", eAYestLessCount);
                        map.put("comparison", eATotCompare);
                        map.put("image", String.valueOf(testAttendedImg.getResourceId(0, -1)));
                        examAttendList.add(map);

                        jsonArray = new JSONArray();
                        jsonArray = jsonObject2.getJSONArray("examattend");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            map = new HashMap<String, String>();
                            JSONObject json_data2 = jsonArray.getJSONObject(i);
                            System.out.println("LiveDashboard Fragment 2 : " + json_data2.toString());
                            map.put("course_id", json_data2.getString("COURSE_ID"));
                            map.put("course_name", json_data2.getString("COURSE_NAME"));
                            map.put("course_disname", json_data2.getString("COURSE_DISPLAY_NAME"));
                            map.put("todaycount", json_data2.getString("todaycount"));
                            map.put("yestcount", json_data2.getString("yestcount"));
                            map.put("comparison", json_data2.getString("comparison"));
                            // Uses the same image indexing as the lesson loop: row i takes entry
                            // i+1 while it exists, then the fallback drawable.
                            if (testAttendedImg.length() - 1 > i) {
                                map.put("image", String.valueOf(testAttendedImg.getResourceId(i + 1, -1)));
                            } else {
                                map.put("image", String.valueOf(R.drawable.ic_maths_materials));
                            }
                            if (!json_data2.isNull("todaycount")) {
                                map.put("todaycount", json_data2.getString("todaycount"));
                            } else {
                                map.put("todaycount", "0");
                            }
                            if (!json_data2.isNull("comparison")) {
                                map.put("comparison", json_data2.getString("comparison"));
                            } else {
                                map.put("comparison", "0");
                            }
                            examAttendList.add(map);
                        }
                        //lessonStatus
                        if (!jsonObject2.isNull("lessstatus")) {
                            jsonArray = new JSONArray();
                            jsonArray = jsonObject2.getJSONArray("lessstatus");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                map = new HashMap<String, String>();
                                JSONObject json_data2 = jsonArray.getJSONObject(i);
                                System.out.println("LiveDashboard Fragment 3 : " + json_data2.toString());
                                map.put("subName", json_data2.getString("subname"));
                                map.put("course_id", json_data2.getString("COURSE_ID"));
                                map.put("totOver", json_data2.getString("totover"));
                                map.put("totLess", json_data2.getString("totless"));
                                map.put("studyAvg", json_data2.getString("studyavg"));
                                lessonStatusList.add(map);
                            }
                        }
                        //testStatus
                        jsonArray = new JSONArray();
                        // teststatus is optional in the same way; the JSONArray created just above
                        // is replaced only when the key holds a value.
                        if (!jsonObject2.isNull("teststatus")) {
                            jsonArray = jsonObject2.getJSONArray("teststatus");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                map = new HashMap<String, String>();
                                JSONObject json_data2 = jsonArray.getJSONObject(i);
                                System.out.println("LiveDashboard Fragment 4 : " + json_data2.toString());
                                map.put("subName", json_data2.getString("subname"));
                                map.put("course_id", json_data2.getString("COURSE_ID"));
                                map.put("totOver", json_data2.getString("totover"));
                                map.put("totLess", json_data2.getString("totless"));
                                map.put("studyAvg", json_data2.getString("studyavg"));
                                testStatusList.add(map);
                            }
                        }
                        //weeklyLogin
                        JSONObject jsonObject4 = new JSONObject(val.toString());
                        // weeklylogin, avgspent and nonacademic are required. A missing key throws
                        // JSONException, which replaces val with the error text, but rows and
                        // counters already set before the failure keep their values and are still
                        // shown.
                        JSONObject weeklyLogin = new JSONObject(jsonObject4.getString("weeklylogin"));

                        appLog = weeklyLogin.getString("applog");
                        webLog = weeklyLogin.getString("weblog");
                        appCompare = weeklyLogin.getString("appcompare");
                        webCompare = weeklyLogin.getString("webcompare");
                        //avgspent
                        JSONObject jsonObject5 = new JSONObject(val.toString());
                        JSONObject avgspent = new JSONObject(jsonObject5.getString("avgspent"));

                        currAvg = avgspent.getString("curravg");
                        wkDiff = avgspent.getString("wkdiff");
                        lastWeek = avgspent.getString("lastweek");
                        sign = avgspent.getString("sign");
                        //nonacademic
                        JSONObject jsonObject6 = new JSONObject(val.toString());
                        JSONObject nonacademic = new JSONObject(jsonObject6.getString("nonacademic"));

                        // The key read here is spelled activ.
                        active = nonacademic.getString("activ");
                        courseCount = nonacademic.getString("coursecount");
                    } else {
                        System.out.println("LiveDashboard Fragment else : " + val.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    val = "Something went wrong!";
                } catch (Exception e) {
                    e.printStackTrace();
                    val = "Something went wrong!";
                }
            } else {
                val = "NoNetwork";
            }
            return val;
        }

        /**
         * Runs on the UI thread. isApiCall is cleared before the activity check, so a load can
         * start again even when this result is dropped.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isApiCall = false;
            // The task can finish after the fragment has left its activity; the views below
            // need one.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            // The toast is shown only for the no-network result; the error text produces no
            // message, and the views below show whatever the lists and counters hold.
            if (result.equalsIgnoreCase("NoNetwork")) {
                Toast.makeText(getActivity(), "Network not found", Toast.LENGTH_SHORT).show();
            }
            if (pdialog != null && pdialog.isShowing())
                pdialog.dismiss();
            System.out.println("LiveDashboard Fragment 10 : " + result);
            Log.i("", ">>>>>" + result);

            // Each recycler is bound only when its list has rows; an empty list leaves any earlier
            // adapter in place. The vertical manager set first is replaced straight away by a
            // horizontal one, so recyclers one and two scroll sideways.
            if (lessonStudyList.size() != 0) {
                System.out.println("Get data lesson grid 1 : " + lessonStudyList.size());
                recyclerViewLayoutManager = new LinearLayoutManager(getContext());
                recyclerview_one.setLayoutManager(recyclerViewLayoutManager);
                liveDashBoardRecyclerAdapter = new LiveDashBoardRecyclerAdapter(getActivity(),
                        "STUDYTEST", lessonStudyList);
                horizontalLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                        false);
                recyclerview_one.setLayoutManager(horizontalLayout);
                recyclerview_one.setAdapter(liveDashBoardRecyclerAdapter);
                liveDashBoardRecyclerAdapter.notifyDataSetChanged();
            }

            if (examAttendList.size() != 0) {
                System.out.println("Get data lesson grid 1 : " + examAttendList.size());
                recyclerViewLayoutManager = new LinearLayoutManager(getContext());
                recyclerview_two.setLayoutManager(recyclerViewLayoutManager);
                liveDashBoardRecyclerAdapter = new LiveDashBoardRecyclerAdapter(getActivity(),
                        "STUDYTEST", examAttendList);
                horizontalLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                        false);
                recyclerview_two.setLayoutManager(horizontalLayout);
                recyclerview_two.setAdapter(liveDashBoardRecyclerAdapter);
                liveDashBoardRecyclerAdapter.notifyDataSetChanged();
            }

            // The status lists use the adapter's "STATUS" mode and keep a vertical layout, unlike
            // the "STUDYTEST" cards above.
            if (lessonStatusList.size() != 0) {
                System.out.println("Get data lesson grid 1 : " + lessonStatusList.size());
                recyclerViewLayoutManager = new LinearLayoutManager(getContext());
                recyclerview_three.setLayoutManager(recyclerViewLayoutManager);
                liveDashBoardRecyclerAdapter = new LiveDashBoardRecyclerAdapter(getActivity(),
                        "STATUS", lessonStatusList);
                horizontalLayout = new LinearLayoutManager(getContext());
                recyclerview_three.setLayoutManager(horizontalLayout);
                recyclerview_three.setItemAnimator(new DefaultItemAnimator());
                recyclerview_three.setAdapter(liveDashBoardRecyclerAdapter);
                liveDashBoardRecyclerAdapter.notifyDataSetChanged();
            }

            if (testStatusList.size() != 0) {
                System.out.println("Get data lesson grid 1 : " + testStatusList.size());
                recyclerViewLayoutManager = new LinearLayoutManager(getContext());
                recyclerview_four.setLayoutManager(recyclerViewLayoutManager);
                liveDashBoardRecyclerAdapter = new LiveDashBoardRecyclerAdapter(getActivity(),
                        "STATUS", testStatusList);
                horizontalLayout = new LinearLayoutManager(getContext());
                recyclerview_four.setLayoutManager(horizontalLayout);
                recyclerview_four.setItemAnimator(new DefaultItemAnimator());
                recyclerview_four.setAdapter(liveDashBoardRecyclerAdapter);
                liveDashBoardRecyclerAdapter.notifyDataSetChanged();
            }

            livedb_tsname_atv.setText("Web Login");
            livedb_tcount_atv.setText(webLog);
            livedb_tpercent_atv.setText(webCompare + " %");
            // The arrow is chosen from the integer value, for example "0" or "-3" shows the down
            // arrow and "5" shows the up arrow. The count and percent texts come straight from the
            // server strings.
            if (Integer.parseInt(webCompare) <= 0) {
                livedb_tarrow_aimg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_down_negative));
            } else {
                livedb_tarrow_aimg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_up_positive));
            }

            livedb_tsname_btv.setText("App Login");
            livedb_tcount_btv.setText(appLog);
            livedb_tpercent_btv.setText(appCompare + " %");
            if (Integer.parseInt(appCompare) <= 0) {
                livedb_tarrow_bimg.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_negative));
            } else {
                livedb_tarrow_bimg.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_positive));
            }

            // Card c shows this period's and last week's averages with the difference. Its arrow
            // follows the separate sign value rather than wkDiff.
            livedb_tsname_ctv.setText("Avg. Spent Time");
            livedb_ttime_twlb_ctv.setText(currAvg);
            livedb_ttime_lwlb_ctv.setText(lastWeek);
            livedb_tpercent_ctv.setText(wkDiff);
            if (Integer.parseInt(sign) <= 0) {
                livedb_tarrow_cimg.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_negative));
            } else {
                livedb_tarrow_cimg.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_positive));
            }

            // Shows the nonacademic values; active comes from the activ key and courseCount from
            // coursecount.
            livedb_cursact_fourtv.setText(active);
            livedb_lesscomplt_fourtv.setText(courseCount);
        }
    }

    /**
     * Implemented with an empty body, so back presses routed to this fragment through the listener
     * do nothing here.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Called through the pager adapter's VisibleFragment interface; it starts a reload under
     * refresh's network and isApiCall checks.
     */
    @Override
    public void fragmentBecameVisible() {
        refresh();
    }

    /**
     * Toggles fake dragging on the activity's static pager according to the clicked view: the
     * first two recyclers begin a fake drag, while lv_first and the last two recyclers end it.
     */
    @Override
    public void onClick(View view) {
        view.getId();
        switch (view.getId()) {
            case R.id.lv_first:
                LiveDashBoardActivity.viewPager.endFakeDrag();
                break;
            case R.id.recyclerview_one:
                LiveDashBoardActivity.viewPager.beginFakeDrag();
                break;
            case R.id.recyclerview_two:
                LiveDashBoardActivity.viewPager.beginFakeDrag();
                break;
            case R.id.recyclerview_three:
                LiveDashBoardActivity.viewPager.endFakeDrag();
                break;
            case R.id.recyclerview_four:
                LiveDashBoardActivity.viewPager.endFakeDrag();
                break;
        }
    }
}
