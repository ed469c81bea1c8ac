/*
 * Lets the user pick a from date and a to date in two picker dialogs, then fetches the study
 * records between them from the server and lists them. Picking a from date rebuilds the to-date
 * dialog with that day as its minimum and clears the to-date field, so the dates must be chosen in
 * that order. Submit starts a background task that builds the request from from_date_txt and
 * to_date_txt and turns the returned JSON array into rows of string maps. Back on the UI thread,
 * the task then shows those rows through date_wise_report_custom_adapter, shows the empty-state
 * layout, or shows a toast. onStop cancels the latest task, and onResume clears both fields.
 */
package com.lorbevel.srijanpublisher.data_report;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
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

public class Date_wise_report extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment {
    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    /**
     * Today's date when the view is created; both dialogs open on it, and so does the to-date
     * dialog rebuilt after a from-date pick.
     */
    private int year, month, day;
    View view;
    ArrayList<HashMap<String,String>> date_wise_list;
    ListView date_wise_listview;
    JSONParser jParser;
    /**
     * arr and values are written only by the background task and are read nowhere else.
     */
    JSONArray arr;
    JSONObject values,jsonProductObject;
    /**
     * Dates in year-month-day order without zero padding, as sent in the request path; they keep
     * their last values after onResume clears the visible fields.
     */
    String from_date_txt = "", to_date_txt = "";
    /**
     * Scratch value shared by both picker listeners and overwritten on each pick.
     */
    private Date date = null;
    EditText from_date_et, to_date_et;
    ImageButton from_img, to_img;
    Button submit;
    DatePickerDialog from_date, to_date;
    Tracker t;
    /**
     * Holds only the most recently started task, so onStop cancels that one alone.
     */
    load_date_wise load_date;
    LinearLayout emptyState;
    public Date_wise_report() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions on every thread, each
        // time this fragment is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view =  inflater.inflate(R.layout.date_wise_report_layout, container,false);

        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Date_wise_report");

        date_wise_listview = (ListView) view.findViewById(R.id.date_wise_listview);
        from_date_et = (EditText) view.findViewById(R.id.from_date_et);
        to_date_et = (EditText) view.findViewById(R.id.to_date_et);
        from_img = (ImageButton) view.findViewById(R.id.from_btn);
        to_img = (ImageButton) view.findViewById(R.id.to_btn);
        submit = (Button) view.findViewById(R.id.submit);
        emptyState = (LinearLayout) view.findViewById(R.id.empty_state);
        date_wise_list = new ArrayList<HashMap<String,String>>();

        // Display format for both fields; for example, month index 2 and day 5 show as 05-03
        // followed by the year.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        from_date = new DatePickerDialog(getActivity(),from_date_listener,year,month,day);
        // The latest selectable day is now plus 3,600,000 ms (one hour), so today stays
        // selectable.
        from_date.getDatePicker().setMaxDate(calendar.getTimeInMillis() + (1000*60*60)); //+1hour
        from_date.setMessage("Select from date");

        /*
        * Setting dialog properties
        * */

        from_date.setCanceledOnTouchOutside(false);
        // Returns true for every key, so every key event is consumed and the back key cannot close
        // the dialog; since outside touches are also ignored, only the dialog's own buttons close
        // it.
        from_date.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                    Log.i("From date",keyCode+" >> "+4);
                return true;
            }
        });

        // This first to-date dialog has no minimum date; a minimum is set only when the dialog is
        // rebuilt after a from-date pick.
        to_date = new DatePickerDialog(getActivity(),to_date_listener,year,month,day);
        to_date.getDatePicker().setMaxDate(calendar.getTimeInMillis() + (1000*60*60)); //+1hour
        to_date.setMessage("Select to date");

        to_date.setCanceledOnTouchOutside(false);
        to_date.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                    Log.i("To date",keyCode+" >> "+4);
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
                // The check reads the visible field text rather than from_date_txt, so dates
                // cleared by onResume must be picked again before any request is sent.
                if(from_date_et.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Please select from date", Toast.LENGTH_SHORT).show();
                } else if (to_date_et.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Please select to date", Toast.LENGTH_SHORT).show();
                }  else if (!from_date_et.getText().toString().equalsIgnoreCase("") && !to_date_et.getText().toString().equalsIgnoreCase("")) {
                    // Each tap starts a new task, even while an earlier one is still loading.
                    load_date = new load_date_wise();
                    load_date.execute();
                }
            }
        });
        return  view;
    }

    /**
     * Has an empty body, so becoming visible in the pager triggers no reload.
     */
    public void refresh(){
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, and onCancelled
        // dismisses the progress dialog.
        if(load_date != null)
            load_date.cancel(true);
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void fragmentBecameVisible() {
        refresh();
    }

    /*From Date date picker listener*/
    private DatePickerDialog.OnDateSetListener from_date_listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            DateFormat format2=new SimpleDateFormat("yyyy-MM-dd");
            // The picker's month is zero-based, hence the +1; nothing is zero-padded, so month
            // index 2 and day 5 give year-3-5, which the yyyy-MM-dd parser still accepts.
            String dateInString = year + "-" + (month+1) + "-" + day;
            try {
                date = format2.parse(dateInString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            from_date_txt = year + "-" + (month + 1) + "-" + day;
            from_date_et.setText(dateFormat.format(date));
            // The to-date dialog is replaced rather than updated, so its minimum becomes the
            // chosen from day while it still opens on today.
            to_date = new DatePickerDialog(getActivity(),to_date_listener,Date_wise_report.this.year,Date_wise_report.this.month,Date_wise_report.this.day);
            try {
                // Formatting and then reparsing with dd-MM-yyyy gives midnight of the chosen day,
                // so that day itself stays selectable.
                to_date.getDatePicker().setMinDate(dateFormat.parse(dateFormat.format(date)).getTime());
                to_date.getDatePicker().setMaxDate(calendar.getTimeInMillis() + (1000*60*60)); //+1hour
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Clears any earlier to date, since it could now fall before the new minimum.
            to_date_et.setText("");
        }
    };

    /*To Date date picker listener*/
    private DatePickerDialog.OnDateSetListener to_date_listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            DateFormat format2=new SimpleDateFormat("yyyy-MM-dd");
            String dateInString = year + "-" + (month+1) + "-" + day;
            try {
                date = format2.parse(dateInString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            to_date_txt = year + "-" + (month + 1) + "-" + day;
            to_date_et.setText(dateFormat.format(date));
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Both fields are emptied on every resume, so submit refuses to run until both dates are
        // picked again.
        from_date_et.setText("");
        to_date_et.setText("");
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    /*Description : Call web service in order to load date-wise reports*/

    class load_date_wise extends AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute and dismissed in either onCancelled or onPostExecute.
         */
        ProgressDialog progress;
        /**
         * Stays empty on success; onPostExecute treats the empty string as success and any other
         * value as a message to act on.
         */
        String ret ="";
        ArrayList<HashMap<String,String>> rows = new ArrayList<HashMap<String,String>>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading reports...");
            progress.show();
            // Hides the previous result while loading; only a successful result makes the list
            // visible again.
            date_wise_listview.setVisibility(View.INVISIBLE);
            // Each task fills its own list, so an attached adapter's list is never changed; the
            // list stays hidden until a successful result attaches the adapter again.
            date_wise_list = rows;
        }

        @Override
        protected String doInBackground(String... params) {
            // When offline, no request is made and the task returns a message that onPostExecute
            // shows as a toast.
            if(ConfigApp.isInternetAvailable(getActivity()))
            {
                jParser = new JSONParser();
                // The request path is the base URL, a fixed route, the registration key read
                // through ConfigApp.getKey, and then the from and to dates in year-month-day form.
                String lessons_url = ConfigApp.BASEURL+"index.php/capp/datewise_report/"+ConfigApp.getKey(getActivity(),ConfigApp.REG_ID)+"/"+ from_date_txt+"/"+to_date_txt;
                Log.e("Date-wise URL", lessons_url);
                arr = jParser.getJSONArrayFromUrl(lessons_url);
            } else {
                return "No internet connection";
            }
            try {
                // A null array from the parser would throw here and reach the outer catch, which
                // gives Something wrong; an empty array gives No records found.
                if (arr.length() > 0 ) {
                    try {
                        for(int i=0; i<arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Each record must hold all five keys; a missing key throws
                            // JSONException, which stops the loop with rows partly filled, and
                            // those rows are never shown because ret is no longer empty.
                            map.put("coursename",values.getString("coursename").toString());
                            map.put("lessonname",values.getString("lessonname").toString());
                            map.put("chapname",values.getString("chapname").toString());
                            map.put("lcomplete",values.getString("lcomplete").toString());
                            map.put("studydate",values.getString("studydate").toString());
                            rows.add(map);
                        }
                    } catch (JSONException e) {
                        Log.e("Error Message", e.getMessage());
                        // Reported to Analytics as a non-fatal exception.
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(), null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                        ret = "Something wrong";
                    }
                } else {
                    ret = "No records found";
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
        protected void onCancelled() {
            super.onCancelled();
            progress.dismiss();
        }
        @Override
        protected void onPostExecute(String result) {

            //The fragment may already be detached from its activity
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            progress.dismiss();

            // These strings must match the ones set in doInBackground, ignoring case.
            if (result.equalsIgnoreCase("")) {
                emptyState.setVisibility(View.GONE);
                // A new adapter is built on each success over this task's own list.
                custom_adapter = new date_wise_report_custom_adapter(getActivity(),rows);
                date_wise_listview.setAdapter(custom_adapter);
                date_wise_listview.setVisibility(View.VISIBLE);
            } else if (result.equalsIgnoreCase("No records found")) {
                // The list is still hidden from onPreExecute, so only the empty-state layout
                // shows.
                emptyState.setVisibility(View.VISIBLE);
            } else if(result.equalsIgnoreCase("Something wrong")) {
                // Parse failures and other failures all reach the user as No Records Found.
                Toast.makeText(getActivity(),"No Records Found",Toast.LENGTH_SHORT).show();
            } else {
                // The remaining case is the offline message from doInBackground.
                Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();
            }
        }
    }
    date_wise_report_custom_adapter custom_adapter;
}
