/*
 * Lets the user pick a child and a from/to date range, then fetches that child's study rows for
 * the range from the server and lists them. onCreateView wires the views, the two date dialogs and
 * submit, then starts Load_child, which fills child_list and the spinner. Picking a real child
 * reveals the date rows and stores childid_val. The date listeners store unpadded year-month-day
 * strings for the URL. Submit starts load_date_wise, which fills date_wise_list for
 * date_wise_report_custom_adapter. Both tasks write the shared fields arr, values and jParser, and
 * both listeners write date.
 */
package com.lorbevel.srijanpublisher.child_manager;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.data_report.date_wise_report_custom_adapter;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildManagerDateWiseReport extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {

    /**
     * Display format dd-MM-yyyy used for the date fields and, in the from listener, to round-trip
     * the chosen date to midnight for the to dialog's minimum.
     */
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    /**
     * Today's date, captured once in onCreateView; both dialogs open on it, and the to dialog is
     * rebuilt with it after each from pick.
     */
    private int year,month,day;
    EditText from_date_et,to_date_et;
    DatePickerDialog from_date,to_date;
    View view;
    ListView date_wise_listview;
    JSONParser jParser;
    JSONArray arr;
    JSONObject jsonProductObject,values;
    /**
     * Report rows, one map per JSON element with keys coursename, lessonname, chapname, lcomplete
     * and studydate; replaced before each report load.
     */
    ArrayList<HashMap<String, String>> date_wise_list;
    load_date_wise load_date;
    date_wise_report_custom_adapter custom_adapter;
    LinearLayout emptyState;
    ImageButton to_img,from_img;
    Button submit;
    private Spinner child_spinner;
    private Load_child lchild;
    /**
     * Children fetched by Load_child in server order; spinner position p maps to index p-1 because
     * position 0 is the placeholder.
     */
    ArrayList<HashMap<String, String>> child_list;
    Tracker t;
    LinearLayout from_date_lv,to_date_lv;
    /**
     * Dates in year-month-day form without zero padding, as sent in the report URL; the edit texts
     * show the dd-MM-yyyy form instead.
     */
    String from_date_txt="",to_date_txt="";
    /**
     * Last date parsed by either date listener; it keeps its previous value if a parse fails.
     */
    private Date date = null;
    /**
     * Stays false until the spinner is touched, so selection events fired while adapters are being
     * set do not reveal the date rows.
     */
    private boolean load_child=false;
    /**
     * Child id sent in the report URL; it is "0" until a real child is picked and is reset to "0"
     * on every selection.
     */
    private String childid_val ="0";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions on every thread, not
        // only this fragment's.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Empty argument array for Load_child, whose doInBackground ignores its parameters.
        String a[] = {};
        view = inflater.inflate(
                R.layout.childmanager_datewise_reportlayout, container,
                false);
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getActivity().getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Childmanager_Date_wise_report");
        date_wise_listview = (ListView) view
                .findViewById(R.id.date_wise_listview);
        child_spinner = (Spinner) view.findViewById(R.id.child_date_spinner);
        from_date_et = (EditText) view.findViewById(R.id.from_date_et);
        to_date_et = (EditText) view.findViewById(R.id.to_date_et);
        from_img = (ImageButton) view.findViewById(R.id.from_btn);
        to_img = (ImageButton) view.findViewById(R.id.to_btn);
        submit = (Button) view.findViewById(R.id.submit);
        emptyState = (LinearLayout) view.findViewById(R.id.empty_state);
        from_date_lv= (LinearLayout) view.findViewById(R.id.from_date_lv);
        to_date_lv= (LinearLayout) view.findViewById(R.id.to_date_lv);
        child_list = new ArrayList<HashMap<String, String>>();
        date_wise_list = new ArrayList<HashMap<String, String>>();
        child_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection first hides the date rows and submit and clears the child id, so
                // picking the placeholder leaves only the spinner showing.
                childid_val="0";
                from_date_lv.setVisibility(View.GONE);
                to_date_lv.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                if (load_child &&!child_spinner.getSelectedItem().toString().equalsIgnoreCase("Select the Child")){
                    from_date_lv.setVisibility(View.VISIBLE);
                    to_date_lv.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.VISIBLE);
                    // Spinner entries are the placeholder followed by the child names, so position
                    // 2 reads child_list index 1.
                    int temp_pos = position-1;
                    childid_val =child_list.get(temp_pos).get("childid");
                    // A newly picked child hides any previous report and shows the empty state
                    // until submit loads new rows.
                    date_wise_listview.setVisibility(View.GONE);
                    emptyState.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        child_spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the spinner still handles the touch and opens its dropdown.
                load_child=true;
                return false;
            }
        });

        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        from_date = new DatePickerDialog(getActivity(),from_date_listener, year, month,day);
        // Latest selectable date is now plus one hour (3,600,000 ms), so today stays pickable.
        from_date.getDatePicker().setMaxDate(calendar.getTimeInMillis()+60*60*1000);
        from_date.setMessage("Select from date");
        from_date.setCanceledOnTouchOutside(false);
        // Returns true for every key, which swallows the back key; outside touches are ignored
        // too, so the dialog closes only through its own buttons.
        from_date.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("", "");
                }

                return true;
            }

        });
        to_date = new DatePickerDialog(getActivity(),to_date_listener, year, month,day);
        // Same bounds and key handling as the from dialog.
        to_date.getDatePicker().setMaxDate(calendar.getTimeInMillis()+60*60*1000);
        to_date.setMessage("Select to date");
        to_date.setCanceledOnTouchOutside(false);
        to_date.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("", "");
                }

                return true;
            }

        });
        from_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                from_date.show();
            }
        });
        to_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                to_date.show();
            }
        });
        from_date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                from_date.show();
            }
        });
        to_date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                to_date.show();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: child, then from date, then to date; a report task starts
                // only when all three pass.
                if(child_spinner.getSelectedItem().toString().equalsIgnoreCase("Select the Child")){
                    Toast.makeText(getActivity(),
                            "Please select to date", Toast.LENGTH_SHORT).show();
                }else
                if(from_date_et.getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(getActivity(),
                            "Please select from date", Toast.LENGTH_SHORT).show();
                }else if(to_date_et.getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(getActivity(),
                            "Please select to date", Toast.LENGTH_SHORT).show();
                }else if(!from_date_et.getText().toString().equalsIgnoreCase("")&&
                        !to_date_et.getText().toString().equalsIgnoreCase("")
                        &&!child_spinner.getSelectedItem().toString().equalsIgnoreCase("Select the Child")){
                    // A new task is made each time because an AsyncTask can be executed only once.
                    load_date = new load_date_wise();
                    load_date.execute();
                }
            }
        });

        // The child list loads on every view creation, before any report can be requested.
        lchild = new Load_child();
        lchild.execute(a);

        return view;
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops a running report load when the fragment leaves the screen.
        if (load_date != null) {
            load_date.cancel(true);
        }
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
    /**
     * Background fetch of the report rows for childid_val between from_date_txt and to_date_txt;
     * it returns "" on success, "No records found" for an empty array, or "Something wrong" on any
     * failure.
     */
    class load_date_wise extends AsyncTask<String, Void, String> {
        private ProgressDialog progress;
        String ret="";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading reports...");
            progress.show();
            // INVISIBLE rather than GONE keeps the list's space in the layout while loading.
            date_wise_listview.setVisibility(View.INVISIBLE);
            // Replaced on the UI thread before the background fill, because the adapter from the
            // last run still holds the old list.
            date_wise_list = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected void onCancelled() {
            // After cancel this runs instead of onPostExecute, so the progress dialog is closed
            // here.
            progress.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            // When offline, arr stays null, so arr.length() throws and the outer catch returns
            // "Something wrong".
            arr = null;
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                // Path segments are the registration key, the child id, then the from and to
                // dates; the dates keep single digits, so day 5 of March is sent with month 3 and
                // day 5, not 03 and 05.
                String db_url =ConfigApp.BASEURL+"index.php/capp/sibs_datewise/"+
                        ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)+"/"
                        +childid_val+"/"+from_date_txt+"/"+to_date_txt;
                Log.e("Date-wise URL", db_url);
                arr = jParser.getJSONArrayFromUrl(db_url);
            }

            try {
                // A null arr throws here, and that lands in the outer catch rather than the
                // JSONException one.
                if (arr.length() > 0) {

                    try {
                        // Each element must carry all five keys; a missing key throws and ends the
                        // loop. Rows added before it stay in the list, but the result becomes a
                        // failure, so they are not shown.
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("coursename", values.getString("coursename").toString());
                            map.put("lessonname", values.getString("lessonname").toString());
                            map.put("chapname", values.getString("chapname").toString());
                            map.put("lcomplete", values.getString("lcomplete").toString());
                            map.put("studydate", values.getString("studydate").toString());
                            date_wise_list.add(map);
                        }

                    } catch (JSONException e) {
                        Log.e("Error Message", e.getMessage());
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(
                                                                        ), null) // Context and optional collection of package names
                                                // to be used in reporting the
                                                // exception.
                                                .getDescription(
                                                        Thread.currentThread().getName(), // The name of the thread on
                                                        // which the exception occurred.
                                                        e)) // The exception.
                                .setFatal(false) // False indicates a caught exception.
                                .build());
                        ret = "Something wrong";
                    }
                } else {
                    ret = "No records found";
                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(),
                                        null) // Context and optional collection of package names
                                        // to be used in reporting the
                                        // exception.
                        .getDescription(
                                Thread.currentThread().getName(), // The name of the thread on
                                // which the exception occurred.
                                e)) // The exception.
                .setFatal(false) // False indicates a caught exception.
                .build());
                ret = "Something wrong";
            }

            return ret;

        }

        @Override
        protected void onPostExecute(String result) {

            // A null activity means the fragment has been detached; returning early skips every
            // view update, including dismissing the progress dialog.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(),  "Activity ended prematurely.");
                return;
            }
            progress.dismiss();
            // An empty result means success, so a new adapter is built over the freshly filled
            // list.
            if (result.equalsIgnoreCase("")) {
                emptyState.setVisibility(View.GONE);
                custom_adapter = new date_wise_report_custom_adapter(getActivity(),date_wise_list);
                date_wise_listview.setAdapter(custom_adapter);
                date_wise_listview.setVisibility(View.VISIBLE);
            } else {
                // Empty data shows the empty-state layout; any other message appears as a toast,
                // and the list stays hidden.
                if (result.equalsIgnoreCase("No records found")){
                    emptyState.setVisibility(View.VISIBLE);

                }else {
                    Toast.makeText(getActivity(), result,Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    private DatePickerDialog.OnDateSetListener from_date_listener = new DatePickerDialog.OnDateSetListener() {

        // when a date is set, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Picker months are zero-based, so the month is raised by one before the string is
            // built; day 5 of March arrives as month 2 and becomes year-3-5.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
           selectedMonth = selectedMonth+1;
            String dateInString = selectedYear+"-"+selectedMonth+"-"+selectedDay;

            try {
                date = formatter.parse(dateInString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The unpadded string is kept for the URL, while the field shows the padded dd-MM-yyyy
            // form.
            from_date_txt = selectedYear+"-"+selectedMonth+"-"+selectedDay;
            from_date_et.setText(dateFormat.format(date));
            // A new to dialog replaces the old one so that its minimum can be the chosen from
            // date.
            to_date = new DatePickerDialog(getActivity(),to_date_listener, year, month,day);
            try {
                // Formatting and reparsing with dd-MM-yyyy drops the time of day, giving midnight
                // of the from date as the minimum.
                to_date.getDatePicker().setMinDate(dateFormat.parse(dateFormat.format(date)).getTime());
                to_date.getDatePicker().setMaxDate(calendar.getTimeInMillis()+60*60*1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Clearing the to field forces a to date to be chosen again against the new minimum.
            to_date_et.setText("");

        }
    };
    private DatePickerDialog.OnDateSetListener to_date_listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Same month shift and formats as the from listener; picking a to date leaves the from
            // dialog unchanged.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            selectedMonth = selectedMonth+1;
            String dateInString = selectedYear+"-"+selectedMonth+"-"+selectedDay;

            try {
                date = formatter.parse(dateInString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            to_date_txt = selectedYear+"-"+selectedMonth+"-"+selectedDay;
            to_date_et.setText(dateFormat.format(date));

        }
    };




    @Override
    public void onResume() {
        super.onResume();
        // Both date fields are cleared on each resume, so submit asks for dates again even though
        // the unpadded strings are still set.
        from_date_et.setText("");
        to_date_et.setText("");

    }

    /**
     * Background fetch of the children for the registered key; it returns "" on success, "No" for
     * an empty array and "Something wrong" on failure.
     */
    class Load_child extends AsyncTask<String, Void, String> {
        private ProgressDialog progress;
        String ret = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading Reports...");
            progress.show();
            from_date_lv.setVisibility(View.GONE);
            to_date_lv.setVisibility(View.GONE);
            // Cleared on the UI thread before doInBackground appends to it.
            child_list.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (ConfigApp.isInternetAvailable(getActivity())) {
                    jParser = new JSONParser();
                    String db_url = ConfigApp.BASEURL+"index.php/capp/sibs_id/" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID);
                    // When offline, no request is made, and the check below reads whatever arr
                    // already holds.
                    arr =jParser.getJSONArrayFromUrl(db_url);
                }


                if (arr.length() > 0) {
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Ids and names are trimmed; every element needs both keys, or the
                            // loop stops with a failure result.
                            map.put("childid", values.getString("childid").toString().trim());
                            map.put("childname", values.getString("childname").toString().trim());
                            child_list.add(map);
                        }
                    } catch (JSONException e) {
                        Log.e("Error Message", e.getMessage());
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(),
                                                null) // Context and optional collection of package names
                                                // to be used in reporting the
                                                // exception.
                                                .getDescription(
                                                        Thread.currentThread().getName(), // The name of the thread on
                                                        // which the exception occurred.
                                                        e)) // The exception.
                                .setFatal(false) // False indicates a caught exception.
                                .build());
                        ret = "Something wrong";
                    }
                } else {
                    ret="No";
                }
            } catch (Exception e) {
                ret = "Something wrong";
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(),
                                        null) // Context and optional collection of package names
                                        // to be used in reporting the
                                        // exception.
                                        .getDescription(
                                                Thread.currentThread().getName(), // The name of the thread on
                                                // which the exception occurred.
                                                e)) // The exception.
                        .setFatal(false) // False indicates a caught exception.
                        .build());
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(),  "Activity ended prematurely.");
                return;
            }
            progress.dismiss();
            child_spinner.setVisibility(View.VISIBLE);
            // A placeholder-only adapter is set first, so on failure or with no children the
            // spinner shows just the prompt.
            child_spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select the Child"}));

            if (result.equalsIgnoreCase("")) {
                int temp_var=0;
                // One slot more than the child count: index 0 is the prompt and index i holds
                // child i-1, so two children give a three-entry array.
                String[] childname= new String[child_list.size() + 1];
                childname[0]="Select the Child";
                for (int i=1;i<childname.length;i++){
                    childname[i] =child_list.get(temp_var).get("childname");
                    temp_var=temp_var+1;
                }
                child_spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, childname));
            } else {
                // An empty child list ("No") shows no toast.
                if (!result.equalsIgnoreCase("No")){
                    Toast.makeText(getActivity(), result,Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    /**
     * Called when this page becomes visible in the pager; refresh has an empty body, so switching
     * pages reloads nothing.
     */
    @Override
    public void fragmentBecameVisible() {
        refresh();

    }

    public void refresh() {


    }
}
