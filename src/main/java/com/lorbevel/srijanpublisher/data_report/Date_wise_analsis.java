/*
 * Fragment that lists a user's exam results between two picked dates and opens the detailed report
 * for a tapped result. Two DatePickerDialogs fill the text fields and the from_date_txt and
 * to_date_txt strings. Submit starts load_date_wise, which puts the registration id and both dates
 * into a URL, turns each JSON row into a string map in date_wise_list, and binds Date_chap_adapter
 * or shows the empty state. Tapping a row writes its ids into ConfigApp keys and opens
 * Chapter_report_Intent; tapping a mock row's chapter count runs mockChapterCountAsync, which
 * shows the chapter names in a dialog. Both tasks write the shared fields jParser, arr and values
 * on their background threads.
 */
package com.lorbevel.srijanpublisher.data_report;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_report_Intent;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VisibleFragment so that the pager can call fragmentBecameVisible, which blanks the
 * stored analysis keys each time this page is shown.
 */
public class Date_wise_analsis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {
    View view;
    EditText from_date_et, to_date_et;
    ImageButton from_img, to_img;
    Button submit;
    LinearLayout emptyState;
    ListView date_wise_listview;

    /**
     * Request-path dates in year-month-day order without zero padding, built by the date
     * listeners. For example, month index 2 and day 5 give "-3-5". They stay empty until a picker
     * sets them, and onResume does not reset them.
     */
    String from_date_txt = "", to_date_txt = "";


    private Date_chap_adapter date_chap_adapter;
    load_date_wise load_date;
    /**
     * One map per result row, keyed by exam_chapter_name, exam_date, user_score and so on.
     * onPreExecute replaces this list before every load.
     */
    ArrayList<HashMap<String, String>> date_wise_list;

    /**
     * Display format for the two text fields, such as "05-03-" followed by the year.
     */
    private SimpleDateFormat dateFormat;
    DatePickerDialog from_date, to_date;
    private Calendar calendar;
    /**
     * Today's date, captured once in onCreateView. It sets where each picker opens, and it is
     * reused when from_date_listener rebuilds to_date.
     */
    private int year, month, day;
    /**
     * Date last picked in either dialog. If parsing fails it keeps its previous value, and both
     * listeners then format that older date.
     */
    private Date date = null;
    Tracker t;
    /**
     * values, jParser and arr are written by both AsyncTasks, so a row load and a chapter-count
     * load running together share them.
     */
    JSONObject values;
    JSONParser jParser;
    JSONArray arr;
    JSONObject jsonProductObject;
    /**
     * POST parameters for mockChapterCountAsync. The same map is reused, and each call overwrites
     * reg_id and mock_id.
     */
    private HashMap<String, String> urlParams = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default uncaught-exception handler with an ExceptionHandler
        // bound to this activity each time the fragment is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.date_wise_report_layout, container, false);
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // Tracker from the application class. The JSON tasks use it to send non-fatal exception
        // hits.
        t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Date_wise_analysis");
        date_wise_listview = (ListView) view.findViewById(R.id.date_wise_listview);

        from_date_et = (EditText) view.findViewById(R.id.from_date_et);
        to_date_et = (EditText) view.findViewById(R.id.to_date_et);


        from_img = (ImageButton) view.findViewById(R.id.from_btn);
        to_img = (ImageButton) view.findViewById(R.id.to_btn);
        submit = (Button) view.findViewById(R.id.submit);
        emptyState = (LinearLayout) view.findViewById(R.id.empty_state);
        date_wise_list = new ArrayList<HashMap<String, String>>();
        // Dates are shown as day-month-year, while the request strings use year-month-day.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        from_date = new DatePickerDialog(getActivity(), from_date_listener, year, month, day);
        // The upper limit is now plus 3,600,000 ms (60 * 60 * 1000, one hour), so today can be
        // picked but later days cannot.
        from_date.getDatePicker().setMaxDate(calendar.getTimeInMillis() + 60 * 60 * 1000);
        from_date.setMessage("Select from date");
        from_date.setCanceledOnTouchOutside(false);
        // Consume all key events, so the back key does not close the picker
        from_date.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("", "");

                }
                return true;
            }
        });
        // First "to" picker, with no minimum date. from_date_listener replaces it with a bounded
        // instance once a from date is chosen.
        to_date = new DatePickerDialog(getActivity(), to_date_listener, year, month, day);
        to_date.getDatePicker().setMaxDate(calendar.getTimeInMillis() + 60 * 60 * 1000);
        to_date.setMessage("Select to date");
        to_date.setCanceledOnTouchOutside(false);
        // Same key handling as the from picker: every key is consumed, so the back key does not
        // close it.
        to_date.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("", "");

                }
                return true;
            }
        });


        // The icon buttons and the text fields open the same two dialogs.
        from_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                from_date.show();
            }
        });

        to_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                to_date.show();
            }
        });


        from_date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                from_date.show();

            }
        });

        to_date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                to_date.show();
            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The from field is checked before the to field, so with both empty only the
                // from-date toast appears.
                if (from_date_et.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Please select from date", Toast.LENGTH_SHORT).show();
                } else if (to_date_et.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Please select to date", Toast.LENGTH_SHORT).show();
                } else if (!from_date_et.getText().toString().equalsIgnoreCase("") && !to_date_et.getText().toString().equalsIgnoreCase("")) {
                    // A new task is made for each submit, and the field keeps only the latest,
                    // which is the one onStop cancels.
                    load_date = new load_date_wise();
                    load_date.execute();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the visible fields are cleared here. Because submit checks these fields, the user
        // must pick both dates again after returning.
        from_date_et.setText("");
        to_date_et.setText("");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (load_date != null) {
            // Cancelling with interrupt routes completion to onCancelled, which dismisses the
            // progress dialog, so onPostExecute does not touch the views.
            load_date.cancel(true);
        }
        GoogleAnalytics.getInstance(this.getActivity()).reportActivityStop(this.getActivity());

    }

    @Override
    public void fragmentBecameVisible() {
        // The stored analysis keys are blanked first; refresh has an empty body, so becoming
        // visible does not reload the list.
        clear();
        refresh();

    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this.getActivity()).reportActivityStart(this.getActivity());
    }

    /**
     * Loads the rows for the chosen range. The result is "" on success, "No records found" when
     * arr is null (no connection or no array parsed), and "Something wrong" for an empty array or
     * an exception outside the row loop.
     */
    class load_date_wise extends AsyncTask<String, Void, String> {
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading reports...");
            progress.show();
            // The list stays hidden while loading and is shown again only on the success branch of
            // onPostExecute.
            date_wise_listview.setVisibility(View.INVISIBLE);
            // Runs on the UI thread before doInBackground appends rows. A new list is made here,
            // so an adapter still bound to the previous list keeps its rows. This list instance
            // is the one later handed to the adapter.
            date_wise_list = new ArrayList<HashMap<String, String>>();
        }

        /**
         * Starts empty, so a load that reaches the row loop returns "" and is treated as success.
         */
        String ret = "";

        protected String doInBackground(String... arg0) {
            // arr is a fragment field shared with mockChapterCountAsync. When there is no
            // connection it is set to null here.
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                // Path made of BASEURL, the fixed endpoint, the stored REG_ID, then the from and
                // to strings, joined by slashes.
                String URL = ConfigApp.BASEURL + "index.php/capp/datewise_analysis/" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID) + "/" + from_date_txt + "/" + to_date_txt;
                Log.e("Date-wise URL", URL);
                arr = jParser.getJSONArrayFromUrl(URL);
            } else {
                arr = null;
            }

            try {

                if (arr != null) {
                    System.out.println("Get Date-wise data : " + arr.toString());
                    // An empty array is reported as "Something wrong", not as "No records found".
                    if (arr.length() > 0) {
                        try {
                            for (int i = 0; i < arr.length(); i++) {
                                values = arr.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Name choice: when echapname is present and not the literal text
                                // "null", the name is coursename + " - " + echapname. When
                                // echapname is JSON null, MOCK_EXAM_NAME is used. A row whose
                                // echapname is the text "null" gets no exam_chapter_name key.
                                if (!values.isNull("echapname")) {
                                    if (!values.getString("echapname").toString().equalsIgnoreCase("null")) {
                                        map.put("exam_chapter_name", values.getString("coursename").toString() + " - " + values.getString("echapname").toString());
                                    }
                                } else {
                                    if (!values.getString("MOCK_EXAM_NAME").toString().equalsIgnoreCase("null")) {
                                        map.put("exam_chapter_name", values.getString("MOCK_EXAM_NAME").toString());
                                    }
                                }

                                // A non-null MOCK_EXAM_NAME marks a mock row. It reads MOCK_ID as
                                // exam_result_id, upper-case PERCENTAGE, and CHAPTER_COUNT.
                                // Chapter rows read EXAM_RESULT_ID and lower-case percentage and
                                // have no chapter_count key, which the adapter uses to tell the
                                // two kinds apart.
                                if (!values.isNull("MOCK_EXAM_NAME")) {
                                    map.put("course_id", values.getString("COURSE_ID").toString());
                                    map.put("chapter_count", values.getString("CHAPTER_COUNT").toString());
                                    map.put("exam_result_id", values.getString("MOCK_ID").toString());
                                    map.put("exam_chapter_id", values.getString("EXAM_CHAPTER_ID").toString());
                                    map.put("reg_id", values.getString("REG_ID").toString());
                                    map.put("exam_date", values.getString("EXAM_DATE").toString());
                                    map.put("total_questions", values.getString("TOTAL_QUESTIONS").toString());
                                    map.put("correct_answers", values.getString("CORRECT_ANSWERS").toString());
                                    map.put("incorrect_answers", values.getString("INCORRECT_ANSWERS").toString());
                                    map.put("unanswered", values.getString("UNANSWERED").toString());
                                    map.put("percentage", values.getString("PERCENTAGE").toString());
                                    map.put("average_score", values.getString("AVERAGE_SCORE").toString());
                                    map.put("user_score", values.getString("USER_SCORE").toString());
                                    map.put("top_score", values.getString("TOP_SCORE").toString());
                                    map.put("exam_time", values.getString("EXAM_TIME").toString());
                                    map.put("user_exam_time", values.getString("USER_EXAM_TIME").toString());
                                } else {
                                    map.put("course_id", values.getString("COURSE_ID").toString());
                                    map.put("exam_result_id", values.getString("EXAM_RESULT_ID").toString());
                                    map.put("exam_chapter_id", values.getString("EXAM_CHAPTER_ID").toString());
                                    map.put("reg_id", values.getString("REG_ID").toString());
                                    map.put("exam_date", values.getString("EXAM_DATE").toString());
                                    map.put("total_questions", values.getString("TOTAL_QUESTIONS").toString());
                                    map.put("correct_answers", values.getString("CORRECT_ANSWERS").toString());
                                    map.put("incorrect_answers", values.getString("INCORRECT_ANSWERS").toString());
                                    map.put("unanswered", values.getString("UNANSWERED").toString());
                                    map.put("percentage", values.getString("percentage").toString());
                                    map.put("average_score", values.getString("AVERAGE_SCORE").toString());
                                    map.put("user_score", values.getString("USER_SCORE").toString());
                                    map.put("top_score", values.getString("TOP_SCORE").toString());
                                    map.put("exam_time", values.getString("EXAM_TIME").toString());
                                    map.put("user_exam_time", values.getString("USER_EXAM_TIME").toString());

                                }
                                // A map is added only after all its fields are read. A
                                // JSONException ends the loop but keeps earlier rows, and ret
                                // stays "", so those rows are still shown.
                                date_wise_list.add(map);
                            }
                        } catch (JSONException e) {
                            // JSON errors are sent to analytics as non-fatal exception hits, with
                            // the current thread's name in the description.
                            t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                            Log.e("Error Message", e.getMessage());
                        }
                    } else {
                        ret = "Something wrong";
                    }
                } else {
                    ret = "No records found";
                }
            } catch (Exception e) {
                // Any other exception, such as an unexpected runtime error while reading a row,
                // makes the load report "Something wrong".
                t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The progress dialog was created in onPreExecute, which runs before any cancel can
            // arrive.
            progress.dismiss();
        }

        protected void onPostExecute(String result) {

            // The progress dialog is dismissed first. Once the fragment is detached, no views are
            // touched.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            // Success: the empty state is hidden, and the adapter and list are rebuilt from the
            // fresh list.
            if (result.equalsIgnoreCase("")) {
                emptyState.setVisibility(View.GONE);
                // A new adapter is built on every successful load, over the date_wise_list
                // instance made in onPreExecute.
                date_chap_adapter = new Date_chap_adapter(getActivity(), date_wise_list);
                date_wise_listview.setAdapter(date_chap_adapter);
                date_wise_listview.setVisibility(View.VISIBLE);
            } else if (result.equalsIgnoreCase("No records found")) {
                // With no records, the empty state is shown and the list stays invisible from
                // onPreExecute.
                emptyState.setVisibility(View.VISIBLE);
            } else {
                // Every other message is shown both as the empty state and as a toast.
                emptyState.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Binds each result map to an item_chapter_test row. The view fields are reassigned on every
     * getView call, so they refer only to the row being bound. The click listeners capture the
     * final pos so that they read the right map.
     */
    public class Date_chap_adapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> class_list;
        LayoutInflater inflater;
        Context con;
        int time_min, time_sec;
        TextView chapter, date, marks, time, percent;
        RelativeLayout bm;
        ImageButton delete;
        private TextView chapt_count;
        private LinearLayout button_lv, chapt_lv;

        public Date_chap_adapter(Context c, ArrayList<HashMap<String, String>> list) {
            class_list = list;
            con = c;
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // One row per map in the list given to the constructor, which is the load's
            // date_wise_list.
            return class_list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            // A recycled row view is reused; otherwise a new one is inflated into the list without
            // being attached.
            if (view == null) {
                view = inflater.inflate(R.layout.item_chapter_test, viewGroup, false);
            }
            bm = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            chapter = (TextView) view.findViewById(R.id.ex_chap_name);
            date = (TextView) view.findViewById(R.id.ex_date);
            marks = (TextView) view.findViewById(R.id.ex_marks);
            time = (TextView) view.findViewById(R.id.ex_time);
            percent = (TextView) view.findViewById(R.id.ex_percent);
            button_lv = (LinearLayout) view.findViewById(R.id.button_lv);
            chapt_lv = (LinearLayout) view.findViewById(R.id.chapt_lv);
            chapt_count = (TextView) view.findViewById(R.id.chapt_count);

            // Only mock rows carry chapter_count, so only they show the chapter-count panel.
            // button_lv is hidden in both branches.
            if (!TextUtils.isEmpty(class_list.get(pos).get("chapter_count"))) {
                button_lv.setVisibility(View.GONE);
                chapt_lv.setVisibility(View.VISIBLE);
                chapt_count.setText(class_list.get(pos).get("chapter_count"));
            } else {
                button_lv.setVisibility(View.GONE);
                chapt_lv.setVisibility(View.GONE);
            }
            chapter.setText(class_list.get(pos).get("exam_chapter_name"));
            // The raw exam_date is passed through ConfigApp.convertDate before display.
            date.setText(ConfigApp.convertDate(class_list.get(pos).get("exam_date")));
            // Marks are shown as score over questions, e.g. user_score 7 and total_questions 10
            // give "7/10".
            marks.setText(class_list.get(pos).get("user_score") + "/" + class_list.get(pos).get("total_questions"));
            percent.setText(class_list.get(pos).get("percentage") + "%");
            // user_exam_time is in seconds and must be a numeric string. For example, 135 gives 2
            // min and 15 s, shown as "2m 15s"; 45 gives 0 min and 45 s, shown as just "45s".
            time_min = Integer.parseInt(class_list.get(pos).get("user_exam_time").toString()) / 60;
            time_sec = Integer.parseInt(class_list.get(pos).get("user_exam_time").toString()) % 60;
            if (time_min != 0) {
                time.setText(time_min + "m " + time_sec + "s");
            } else {
                time.setText(time_sec + "s");
            }

            // Tapping a row stores its course, chapter and result ids and sets ANALYSIS_UPDATE to
            // "true". It then blanks the cached analysis values and opens the report screen.
            bm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID, "" + class_list.get(pos).get("course_id"));
                    ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_CHAPTER_ID, "" + class_list.get(pos).get("exam_chapter_id"));
                    ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID, "" + class_list.get(pos).get("exam_result_id"));
                    ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_UPDATE, "true");

                    // These are the same keys that clear() blanks, so the report screen starts
                    // without figures from an earlier result.
                    ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_MIN, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_SEC, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_TIME, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_TIME, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.BEST_TIME, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.YOUR_SCORE, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_SCORE, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_SCORE, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.BEST_SCORE, "");

                    ConfigApp.putkey(getActivity(), ConfigApp.CORRECT_ANSWER, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.INCORRECT_ANSWER, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.UNANSWERED, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.R_CORRECT_ANSWER, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.R_INCORRECT_ANSWER, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.R_UNANSWER, "");

                    ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_QUESTIONS, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.ATTENDED_QUESTIONS, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.NO_OF_CORRECT_ANSWERS, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.PASS_PERCENTAGE, "");
                    ConfigApp.putkey(getActivity(), ConfigApp.REPORTS, "");
                    // The row's display name is stored for the report screen; it may be null when
                    // the row had no exam_chapter_name.
                    ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_NAME, class_list.get(pos).get("exam_chapter_name"));
                    // Mock rows set the three page keys to "MOCKEXAM" and send pageType "MOCK".
                    // Chapter rows blank those keys and send "CHAPTER".
                    if (!TextUtils.isEmpty(class_list.get(pos).get("chapter_count"))) {
                        ConfigApp.putkey(getActivity(), ConfigApp.TEST_ANALYSIS_PAGE, "MOCKEXAM");
                        ConfigApp.putkey(getActivity(), ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE, "MOCKEXAM");
                        ConfigApp.putkey(getActivity(), ConfigApp.TEST_ANALYSIS_ANSWER_PAGE, "MOCKEXAM");
                        Intent i = new Intent(getActivity(), Chapter_report_Intent.class);
                        i.putExtra("pageType", "MOCK");
                        startActivity(i);
                    } else {
                        ConfigApp.putkey(getActivity(), ConfigApp.TEST_ANALYSIS_PAGE, "");
                        ConfigApp.putkey(getActivity(), ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE, "");
                        ConfigApp.putkey(getActivity(), ConfigApp.TEST_ANALYSIS_ANSWER_PAGE, "");
                        Intent i = new Intent(getActivity(), Chapter_report_Intent.class);
                        i.putExtra("pageType", "CHAPTER");
                        startActivity(i);
                    }
                }
            });

            // The chapter-count panel is visible only on mock rows. Its exam_result_id holds the
            // MOCK_ID sent as mock_id.
            chapt_lv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new mockChapterCountAsync().execute(class_list.get(pos).get("exam_result_id").toString());

                }
            });
            return view;
        }

    }


    /**
     * Fetches the chapter names of one mock exam and lists them in a dialog. It returns "" when
     * the loop ran, leaving chapterList filled, and "Something wrong" otherwise.
     */
    class mockChapterCountAsync extends AsyncTask<String, Void, String> {
        InputStream is;
        String val = "";
        ProgressDialog pdialog;
        ArrayList<String> chapterList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            // The progress dialog cannot be cancelled by back or by an outside touch, so it stays
            // up until onPostExecute.
            pdialog.setCancelable(false);
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.setMessage("Loading Exams...");
            pdialog.show();
            chapterList.clear();

        }

        @Override
        protected String doInBackground(String... params) {
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                String URL = ConfigApp.BASEURL + "index.php/capp/mock_show_chapter_names";

                // Parameters are passed through getJSONArrayFromUrlParams: the stored REG_ID, and
                // the exam result id given to execute.
                urlParams.put("reg_id", ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                urlParams.put("mock_id", params[0] + "");
                System.out.println("Chapter count 001 : " + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                System.out.println("Chapter count  002 : " + params[0]);
                arr = jParser.getJSONArrayFromUrlParams(URL, urlParams);
                Log.e("Chapter count ", ">> " + URL);
                System.out.println("Get Chapter count 1 : " + arr);
            } else {
                arr = null;
            }

            try {
                // When arr is null, as on the no-connection branch, this length call throws, and
                // the outer catch sets "Something wrong". An empty array gives the same message.
                if (arr.length() > 0) {
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            chapterList.add(values.getString("EXAM_CHAPTER_NAME").toString());
                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                        Log.e("Error Message a1", e.getMessage());

                    }
                } else {
                    val = "Something wrong";

                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getActivity(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                val = "Something wrong";
            }

            System.out.println("Get chapter count 2***  : " + val);
            return val;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }
            // Success builds a dialog from alert_listview_layout, with a title, the chapter list
            // and a closing text view.
            if (result.equalsIgnoreCase("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.alert_listview_layout, null);
                builder.setView(dialogView);
                TextView title = (TextView) dialogView.findViewById(R.id.title);
                TextView submit = (TextView) dialogView.findViewById(R.id.submit);
                ListView mylist = (ListView) dialogView.findViewById(R.id.mylistview);
                final AlertDialog alert = builder.create();
                title.setText(" Selected Chapter's");
                // The adapter shows chapterList, which this task filled in doInBackground.
                MyAdapter mySimpleArrayAdapter = new MyAdapter(getContext(),
                        R.layout.alert_mocktest_layout, chapterList);
                mylist.setAdapter(mySimpleArrayAdapter);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The submit view only closes the dialog.
                        alert.dismiss();
                    }
                });
                alert.show();

            } else {
                // Any non-empty result, whether from no connection, an empty array or an
                // exception, shows this same toast.
                Toast.makeText(getActivity(), "No Chapter Available.!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Shows one chapter name per row from alert_mocktest_layout, numbered from 1. Rows reuse their
     * TextView through a ViewHolder kept in the view tag.
     */
    class MyAdapter extends ArrayAdapter<String> {
        Context myContext;
        LayoutInflater inflater;
        List<String> newList;

        public MyAdapter(Context context, int textViewResourceId,
                         List<String> objects) {
            super(context, textViewResourceId, objects);
            myContext = context;
            newList = objects;
            inflater = LayoutInflater.from(context);
        }


        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated and tagged with its holder; a recycled row gives back the
            // holder stored earlier.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.alert_mocktest_layout, null);
                holder.mock_chaptername = (TextView) convertView.findViewById(R.id.mock_chaptername);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Position is zero-based, so the first name is shown as "1. " followed by the name.
            holder.mock_chaptername.setText((position + 1) + ". " + newList.get(position).toString());

            return convertView;
        }
    }

    /**
     * Holds the chapter-name TextView so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView mock_chaptername;
    }

    /**
     * Blanks every analysis key, including the three ids and ANALYSIS_UPDATE that a row tap sets,
     * so no earlier selection remains when the page is shown again.
     */
    public void clear() {
        ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID, "");
        ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_CHAPTER_ID, "");
        ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID, "");
        ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_UPDATE, "");

        ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_MIN, "");
        ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_SEC, "");
        ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_TIME, "");
        ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_TIME, "");
        ConfigApp.putkey(getActivity(), ConfigApp.BEST_TIME, "");
        ConfigApp.putkey(getActivity(), ConfigApp.YOUR_SCORE, "");
        ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_SCORE, "");
        ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_SCORE, "");
        ConfigApp.putkey(getActivity(), ConfigApp.BEST_SCORE, "");

        ConfigApp.putkey(getActivity(), ConfigApp.CORRECT_ANSWER, "");
        ConfigApp.putkey(getActivity(), ConfigApp.INCORRECT_ANSWER, "");
        ConfigApp.putkey(getActivity(), ConfigApp.UNANSWERED, "");
        ConfigApp.putkey(getActivity(), ConfigApp.R_CORRECT_ANSWER, "");
        ConfigApp.putkey(getActivity(), ConfigApp.R_INCORRECT_ANSWER, "");
        ConfigApp.putkey(getActivity(), ConfigApp.R_UNANSWER, "");

        ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_QUESTIONS, "");
        ConfigApp.putkey(getActivity(), ConfigApp.ATTENDED_QUESTIONS, "");
        ConfigApp.putkey(getActivity(), ConfigApp.NO_OF_CORRECT_ANSWERS, "");
        ConfigApp.putkey(getActivity(), ConfigApp.PASS_PERCENTAGE, "");
        ConfigApp.putkey(getActivity(), ConfigApp.REPORTS, "");

    }

    /**
     * Called right after clear() in fragmentBecameVisible.
     */
    public void refresh() {
    }

    /**
     * Handles the from date: it stores the request string and the display text, then rebuilds the
     * "to" picker so it cannot go before this date.
     */
    private DatePickerDialog.OnDateSetListener from_date_listener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // The picker's month is zero-based, hence month + 1. The unpadded string still parses
            // with yyyy-MM-dd, e.g. month index 2 and day 5 end in "-3-5" and display as "05-03-"
            // plus the year.
            String date = year + "-" + (month + 1) + "-" + day;
            try {
                Date_wise_analsis.this.date = formatter.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            from_date_txt = year + "-" + (month + 1) + "-" + day;
            from_date_et.setText(dateFormat.format(Date_wise_analsis.this.date));
            // The "to" picker starts at today and may not go before the chosen "from" date
            to_date = new DatePickerDialog(getActivity(), to_date_listener, Date_wise_analsis.this.year,
                    Date_wise_analsis.this.month, Date_wise_analsis.this.day);
            try {
                // Formatting and then parsing through dd-MM-yyyy gives midnight of the chosen day,
                // which becomes the lower bound of the "to" picker.
                to_date.getDatePicker().setMinDate(dateFormat.parse(dateFormat.format(Date_wise_analsis.this.date)).getTime());
                // The upper bound is again now plus one hour, measured from the calendar taken in
                // onCreateView.
                to_date.getDatePicker().setMaxDate(calendar.getTimeInMillis() + 60 * 60 * 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The to field is cleared, so the user must pick a "to" date again after changing the
            // "from" date, and submit blocks until they do.
            to_date_et.setText("");
        }
    };
    /**
     * Handles the to date: it stores the request string and shows the day-month-year text. The
     * lower bound comes only from the rebuilt picker's minimum date.
     */
    private DatePickerDialog.OnDateSetListener to_date_listener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String date = year + "-" + (month + 1) + "-" + day;
            try {
                Date_wise_analsis.this.date = formatter.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            to_date_txt = year + "-" + (month + 1) + "-" + day;
            to_date_et.setText(dateFormat.format(Date_wise_analsis.this.date));

        }
    };
}
