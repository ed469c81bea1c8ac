/*
 * Shows a student's study progress chapter by chapter for a course picked from a spinner. refresh
 * starts load_chapter_report, which fetches the student's courses into course_list and fills the
 * spinner with a prompt followed by the course names. After the user has touched the spinner,
 * picking a course maps its position to a course id and runs load_chapter_report_list. That task
 * fetches the chapter rows into report_list, and chapter_wise_report_custom_adapter shows them
 * with a donut percentage. Tapping a chapter opens lesson_report with the course and chapter ids.
 * Both tasks share arr, values and jParser, and onStop cancels whichever tasks exist.
 */
package com.lorbevel.srijanpublisher.data_report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing VisibleFragment means the pager can call fragmentBecameVisible, which reloads the
 * course list each time this page is shown.
 */
public class Chapter_wise_report extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {

    Spinner chapter_spinner;
    LinearLayout emptyState;
    ListView chapter_report_listview;
    TextView list_title;
    /**
     * Holds the most recent server response from either task; it is written in doInBackground and
     * read in the same method.
     */
    JSONArray arr;
    JSONObject values;
    JSONParser jParser;
    load_chapter_report lattempt;
    load_chapter_report_list lreport;
    ArrayList<HashMap<String, String>> report_list, lesson_plan_title_list, lesson_plan_list;
    chapter_wise_report_custom_adapter cs_adapter;
    ArrayList<HashMap<String, String>> course_list;
    View view;
    /**
     * COURSEID is set on the background thread of the chapter task and read later by the row click
     * handler, so it always names the course whose chapters were loaded last.
     */
    String COURSEID, CHAPID;
    JSONObject jsonProductObject;
    private JSONArray jarr;
    private JSONObject jobj;

    /**
     * Stays false until the spinner is touched, so selection callbacks fired by setting an adapter
     * do not start a chapter request.
     */
    boolean load_courses = false;
    Tracker t;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the default handler for every thread in the process that has no handler of
        // its own, not just for this fragment.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chapter_wise_report_layout, container, false);

        // Get tracker.
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Chapter_wise_report");
        chapter_report_listview = (ListView) view.findViewById(R.id.chapter_report_listview);
        chapter_spinner = (Spinner) view.findViewById(R.id.chapter_list_spinner);
        list_title = (TextView) view.findViewById(R.id.list_title);


        emptyState = (LinearLayout) view.findViewById(R.id.empty_state);

        course_list = new ArrayList<HashMap<String, String>>();
        report_list = new ArrayList<HashMap<String, String>>();
        lesson_plan_title_list = new ArrayList<HashMap<String, String>>();
        lesson_plan_list = new ArrayList<HashMap<String, String>>();

        emptyState.setVisibility(View.GONE);

        // A placeholder adapter holding only the prompt, shown until the course task replaces it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select the course"});
        chapter_spinner.setAdapter(adapter);


        refresh();

        chapter_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The prompt string must match the one placed at index 0 of the spinner arrays, or
                // choosing the prompt would be treated as a course.
                if (load_courses)
                    if (!chapter_spinner.getSelectedItem().toString().equalsIgnoreCase("Select the course")) {
                        int spinner_id = 0;
                        // Courses are matched by position and name. With no match,
                        // spinner_id stays 0 and the report is still requested for id 0.
                        for (int i = 0; i < course_list.size(); i++) {

                            // Spinner index 0 is the prompt, so spinner position p maps to
                            // course_list index p-1. For example, position 2 picks
                            // course_list.get(1), and only if its name also matches the selected
                            // text.
                            if (i == position - 1 && course_list.get(i).get("course_name").equalsIgnoreCase(chapter_spinner.getSelectedItem().toString())) {

                                spinner_id = Integer.parseInt(course_list.get(i).get("course_id"));
                            }
                        }
                        // A new task is made for each selection because an AsyncTask instance can
                        // be executed only once.
                        lreport = new load_chapter_report_list();
                        lreport.execute(spinner_id);
                    } else {
                        // Choosing the prompt again hides the chapter list that a previous
                        // selection showed.
                        chapter_report_listview.setVisibility(View.GONE);
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        chapter_spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                load_courses = true;
                // Returning false leaves the event unconsumed, so the spinner still opens its
                // dropdown.
                return false;
            }
        });

        return view;
    }


/*
load course name
 */


    public void refresh() {
        // When offline no task starts, so the spinner keeps whatever adapter it already has.
        if (ConfigApp.isInternetAvailable(getActivity())) {
            lattempt = new load_chapter_report();
            lattempt.execute();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // A cancelled task runs onCancelled instead of onPostExecute, and that hides its progress
        // indicator.
        if (lattempt != null)
            lattempt.cancel(true);
        if (lreport != null)
            lreport.cancel(true);
        // Paired with reportActivityStart in onStart.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());

    }

    /**
     * Loads the course list. doInBackground reports its outcome as a string: "" means success,
     * "No" means an empty array and "Something wrong" means a parse or other failure.
     */
    class load_chapter_report extends AsyncTask<String, Void, String> {
        String ret;
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ret = "";
            // The list is cleared before each load so that repeated refreshes do not pile up
            // duplicate courses.
            course_list.clear();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading Reports...");
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // arr is not reset in this task, so when offline it keeps whatever the last request
            // left there. A null arr throws at length() and falls to the outer catch, which
            // returns "Something wrong".
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                String url = ConfigApp.BASEURL + "index.php/capp/k12_course_studied/" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID);
                arr = jParser.getJSONArrayFromUrl(url);
                Log.e("Chap-wise report", " > " + url);
            }
            try {
                if (arr.length() > 0) {
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            // If a COURSE_ID or COURSE_NAME key is missing, getString throws and
                            // the inner catch runs, but any rows already added stay in
                            // course_list.
                            map.put("course_id", values.getString("COURSE_ID").toString());
                            map.put("course_name", values.getString("COURSE_NAME").toString());
                            course_list.add(map);

                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(), null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                        Log.e("Error Message", e.getMessage());
                        ret = "Something wrong";

                    }
                } else {
                    ret = "No";
                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                ret = "Something wrong";
            }

            return ret;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            progress.dismiss();
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("Get Chapterwisereport : " + result);
            progress.dismiss();
            // The dialog is dismissed before this check so that it never outlives a detached
            // fragment.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            chapter_spinner.setVisibility(View.VISIBLE);

            if (result.equalsIgnoreCase("")) {

                String course_list_array[] = new String[course_list.size() + 1];

                // First entry is the prompt; courses follow from index 1
                course_list_array[0] = "Select the course";
                // The loop runs i over the array and j over course_list. For example, 3 courses
                // give an array of length 4: the prompt, then names 0 to 2 at indexes 1 to 3.
                for (int i = 1, j = 0; i < course_list_array.length; i++, j++) {

                    course_list_array[i] = course_list.get(j).get("course_name");
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, course_list_array);
                // Setting a new adapter selects position 0, the prompt, so no chapter request
                // starts; if load_courses is already true, the list is simply hidden.
                chapter_spinner.setAdapter(adapter);

            } else if (result.equalsIgnoreCase("No")) {
                // An empty result and a failed result show the same empty-state view.
                emptyState.setVisibility(View.VISIBLE);
            } else if (result.equalsIgnoreCase("Something wrong")) {
                emptyState.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Loads the chapter rows for the course id passed to execute, using the same result-string
     * codes as the course task.
     */
    class load_chapter_report_list extends AsyncTask<Integer, Void, String> {
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This task uses ConfigApp's shared progress indicator instead of its own dialog;
            // onPostExecute and onCancelled hide it.
            ConfigApp.showProgress(getActivity(),"Loading Reports...");
            chapter_report_listview.setVisibility(View.GONE);
            // The list is hidden and report_list cleared before the fetch, so the old course's
            // chapters are not shown while the new ones load.
            report_list.clear();
        }

        @Override
        protected String doInBackground(Integer... integer) {

            arr = null;
            if (ConfigApp.isInternetAvailable(getActivity())) {

                jParser = new JSONParser();
                COURSEID = String.valueOf(integer[0]);
                String url = ConfigApp.BASEURL + "index.php/capp/k12_chapter_report/" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID) + "/" + COURSEID;
                // This shares arr with the course task; it is cleared first, so an offline run
                // finds no array.
                arr = jParser.getJSONArrayFromUrl(url);

                Log.e("Chapter - wise", "" + url);

            }try {
                if (arr.length() > 0) {
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            // The percentage is kept as a string here and parsed to an int by the
                            // adapter, both for display and on click.
                            map.put("chapter_name", values.getString("CHAPTER_NAME").toString());
                            map.put("chapter_id", values.getString("CHAPTER_ID").toString());
                            map.put("course_name", values.getString("COURSE_NAME").toString());
                            map.put("percentage", values.getString("CHAPTER_STUDY_PERCENTAGE").toString());

                            report_list.add(map);

                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(), null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                        Log.e("Error Message", e.getMessage());
                        ret = "Something wrong";
                    }
                } else {
                    ret = "No";
                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                ret = "Something wrong";
            }

            return ret;
        }


        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            ConfigApp.hideProgress();
        }

        @Override
        protected void onPostExecute(String result) {
            // This check happens before hideProgress, so a detached fragment returns early.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            ConfigApp.hideProgress();

            if (result.equalsIgnoreCase("")) {
                // A new adapter over report_list is built for each load; the list title and the
                // list become visible and the empty state is hidden.
                cs_adapter = new chapter_wise_report_custom_adapter(getActivity(), report_list);
                chapter_report_listview.setAdapter(cs_adapter);
                chapter_report_listview.setVisibility(View.VISIBLE);
                list_title.setVisibility(View.VISIBLE);
                emptyState.setVisibility(View.GONE);
            } else if (result.equalsIgnoreCase("No")) {
                emptyState.setVisibility(View.VISIBLE);
            } else if (result.equalsIgnoreCase("Something wrong")) {
                // Unlike the course task, a failure here shows a toast and leaves the empty-state
                // view untouched.
                Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Binds report_list rows to cards. getItem and getItemId return null and 0, so the rows are
     * read directly from map_list by position.
     */
    public class chapter_wise_report_custom_adapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> map_list;
        Context con;
        LayoutInflater inflater;
        /**
         * These view fields are overwritten on every getView call and are used only within that
         * call.
         */
        TextView chapter_name;
        DonutProgress percentProgress;
        TextView percentage;
        CardView bg;
        private int pos;

        public chapter_wise_report_custom_adapter(Context context, ArrayList<HashMap<String, String>> arrayList) {

            this.map_list = arrayList;
            this.con = context;
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {

            return map_list.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered; otherwise the recycled
            // view is rebound below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chapter_wise_report_custom_layout, parent, false);

            }
            chapter_name = (TextView) convertView.findViewById(R.id.chapter_name);
            bg = (CardView) convertView.findViewById(R.id.bgcard);
            percentProgress = (DonutProgress) convertView.findViewById(R.id.percentage);


            chapter_name.setText(map_list.get(position).get("chapter_name"));
            // The percentage string must parse as an integer; for example, "45" makes the donut
            // show 45.
            percentProgress.setProgress(Integer.parseInt(map_list.get(position).get("percentage")));

            // Each bind sets a new listener, so a recycled card always carries the position of its
            // current row.
            bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos = position;
                    // A chapter at 0 percent only shows a toast. Any other value opens
                    // lesson_report with the course id as COID and the chapter id as CHAID.
                    if (Integer.parseInt(map_list.get(pos).get("percentage")) == 0) {
                        Toast.makeText(con, "No records found!", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), lesson_report.class);
                        intent.putExtra("COID", COURSEID);
                        intent.putExtra("CHAID", map_list.get(position).get("chapter_id"));
                        startActivity(intent);
                    }


                }
            });

            return convertView;
        }
    }


    @Override
    public void fragmentBecameVisible() {
        // Each time the page becomes visible, the course list is reloaded and the spinner adapter
        // replaced.
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }
}
