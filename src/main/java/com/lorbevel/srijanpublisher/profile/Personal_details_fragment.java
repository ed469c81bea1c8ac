/*
 * Shows a form with the signed-in user's name, gender, date of birth and parent names, and sends
 * edits back to the server. When the view is created, load_user_details fetches a JSON array from
 * the user_details endpoint, keyed by the stored registration id, and parks the values in the
 * string fields, and its onPostExecute copies them into the views on the UI thread. Tapping update
 * checks the fields in a fixed order and only then runs update_details, which posts the form as
 * URL-encoded data and shows profileSuccess when the reply is "true". Analytics tracking is wired
 * into onCreateView, onStart and onStop.
 */
package com.lorbevel.srijanpublisher.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of the profile pager, so it implements the adapter's visibility callback, which does
 * nothing here.
 */
public class Personal_details_fragment extends Fragment implements Profile_Page_Adapter.VisibleFragment {
    EditText fname, father, mother;
    TextView update, date_of_birth;
    InputStream is;
    JSONArray arr;
    JSONObject jsonProductObject;
    JSONParser jParser;
    load_user_details lud;
    JSONObject values;
    Spinner gender;
    View view;
    private int mYear, mMonth, mDay;
    ArrayAdapter<String> gender_adapter;
    ProgressDialog progressDialog;
    /**
     * Index 0 is a placeholder that the update check rejects, and indices 1 and 2 match the codes
     * "M" and "F" handled in load_user_details.onPostExecute.
     */
    String[] gender_arr = {"Select Gender", "Male", "Female"};
    int pos = 1;
    /**
     * Written by load_user_details on its background thread and read only in its onPostExecute,
     * which AsyncTask runs after doInBackground has returned, so the UI thread sees the finished
     * values.
     */
    String FIRST_NAME = "", MIDDLE_NAME = "", LAST_NAME = "", GENDER = "", DOB = "", FATHER = "", MOTHER = "";
    Tracker t;
    boolean first_time_state = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the default uncaught exception handler for every thread in the process,
        // not just for this fragment, so it stays in effect after the fragment is gone.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.personal_details_layout, container, false);
        //loading google analytics
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // The tracker is kept in t so that parseDateToddMMyyyy can report parse failures to it
        // later.
        t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Personal_details_fragment");

        fname = (EditText) view.findViewById(R.id.f_name);
        gender = (Spinner) view.findViewById(R.id.gender);
        update = (TextView) view.findViewById(R.id.update);
        date_of_birth = (TextView) view.findViewById(R.id.dateofbirth);
        father = (EditText) view.findViewById(R.id.father_name);
        mother = (EditText) view.findViewById(R.id.mother_name);
        // ALWAYS_VISIBLE opens the keyboard as soon as the page shows, and ADJUST_RESIZE shrinks
        // the layout so the fields and the update button stay above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        gender_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, gender_arr);
        gender.setAdapter(gender_adapter);

        /*load data into the views*/
        lud = new load_user_details();
        // Runs asynchronously, so the listeners below are attached before any data arrives and the
        // fields start empty or at their layout defaults.
        lud.execute();

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any error left from an earlier tap so that only the first failing check
                // below shows a message.
                fname.setError(null);
                // The empty check has to come before isDigitsOnly, because TextUtils.isDigitsOnly
                // returns true for an empty string and would show the wrong message. For example,
                // "" gets "Please enter your first name", "123" gets "alphabet only", and "Ann2"
                // passes.
                if (fname.getText().toString().equalsIgnoreCase("")) {
                    fname.setError("Please enter your first name");
                    fname.requestFocus();
                } else if (TextUtils.isDigitsOnly(fname.getText())) {
                    fname.setError("Please enter alphabet only");
                    fname.requestFocus();
                } else if (gender.getSelectedItem().toString().equalsIgnoreCase("Select Gender")) {
                    Toast.makeText(getActivity(), "Please select gender", Toast.LENGTH_SHORT).show();
                    gender.requestFocus();
                } else if (date_of_birth.getText().toString().equalsIgnoreCase("Date of Birth")) {
                    Toast.makeText(getActivity(), "Please select Date of Birth", Toast.LENGTH_SHORT).show();
                    date_of_birth.requestFocus();
                } else if (father.getText().toString().equalsIgnoreCase("")) {
                    father.setError("Please enter your father name");
                    father.requestFocus();
                } else if (TextUtils.isDigitsOnly(father.getText())) {
                    father.setError("Please enter alphabet only");
                    father.requestFocus();
                } else if (mother.getText().toString().equalsIgnoreCase("")) {
                    mother.setError("Please enter your mother name");
                    mother.requestFocus();
                } else if (TextUtils.isDigitsOnly(mother.getText())) {
                    mother.setError("Please enter alphabet only");
                    mother.requestFocus();
                } else {
                    // Hiding the keyboard before the task starts keeps it from covering the
                    // progress dialog.
                    hideKeyBoard();
                    new update_details().execute();
                }
            }
        });

        //on click of date picker dialog
        date_of_birth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on today's date, and the same Calendar supplies the upper limit
                // set below.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dp = new DatePickerDialog(Personal_details_fragment.this.getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, hence the +1. Picking 5 March
                                // 2000 arrives as (2000, 2, 5) and is shown as "5-3-2000", with no
                                // zero padding.
                                date_of_birth.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            }
                        }, mYear, mMonth, mDay);
                // The limit is now, so today can be picked but no later day.
                long now = c.getTimeInMillis();
                dp.getDatePicker().setMaxDate(now);
                dp.show();
            }
        });
        return view;
    }

    /**
     * Shows a titleless dialog with a transparent background whose only content is the success
     * image. The button dismisses it, and setCancelable(true) also lets the back key close it.
     */
    private void profileSuccess() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        //for tranparent background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_image_single);
        Button submit = (Button) dialog.findViewById(R.id.submit);
        ImageView img = (ImageView) dialog.findViewById(R.id.alert_image);
        img.setImageResource(R.drawable.update_profile_success);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //hiding the virtual keyboard
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from whichever view in the activity currently has focus, which need not
        // be one of this fragment's fields.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    //to return dataformat to dd-MMM-yyyy from yyyy-MM-dd
    public String parseDateToddMMyyyy(String time) {
        // The loader builds DOB as year-month-day, which is the pattern this input expects.
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "dd-MMM-yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        // MMM gives an abbreviated month name in the default locale, so "1990-07-15" becomes
        // "15-Jul-1990" on an English device.
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;

        try {
            // java.text.ParseException is swallowed here and str stays null, so the caller
            // receives null for text that does not parse.
            try {
                date = inputFormat.parse(time);
                str = outputFormat.format(date);
            } catch (ParseException e) {
            }
        } catch (android.net.ParseException e) {
            // Only an android.net.ParseException reaches this handler, and it is sent to analytics
            // as a non-fatal exception.
            t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getActivity(), null)
                                            .getDescription(Thread.currentThread().getName(), e)
                            )
                            .setFatal(false)
                            .build()
            );
        }
        return str;
    }

    /*loading user details*/
    class load_user_details extends AsyncTask<Void, Void, String> {
        /**
         * Stays "" on success. The literal "Something wrong" acts as the failure marker that
         * onPostExecute checks for and shows to the user.
         */
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This assigns the fragment-level progressDialog, and onPostExecute dismisses it on
            // both branches.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading details...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Without a connection no request is made, and arr keeps whatever it already held.
            if (ConfigApp.isInternetAvailable(getActivity()) == true) {
                jParser = new JSONParser();
                //executing the url
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/user_details/" + ConfigApp.getKey(Personal_details_fragment.this.getActivity(), ConfigApp.REG_ID));
            }
            try {
                // When arr is still null, calling length throws, and the outer catch turns that
                // into "Something wrong", the same result as an empty array.
                if (arr.length() > 0) {
                    try {
                        // Every row overwrites the same fields, so when the server returns several
                        // objects, the last one's values are what get shown.
                        for (int ind = 0; ind < arr.length(); ind++) {
                            // isNull is true for both a missing key and a JSON null, so either
                            // case becomes "" instead of the text "null".
                            values = arr.getJSONObject(ind);
                            //replacing null with empty string
                            if (!values.isNull("FIRST_NAME"))
                                FIRST_NAME = values.getString("FIRST_NAME").toString();
                            else
                                FIRST_NAME = "";
                            if (!values.isNull("LAST_NAME"))
                                LAST_NAME = values.getString("LAST_NAME").toString();
                            else
                                LAST_NAME = "";
                            if (!values.isNull("MIDDLE_NAME"))
                                MIDDLE_NAME = values.getString("MIDDLE_NAME").toString();
                            else
                                MIDDLE_NAME = "";
                            if (!values.isNull("GENDER"))
                                GENDER = values.getString("GENDER").toString();
                            else
                                GENDER = "";
                            // The date is put together from three keys. Year "1990", month "07"
                            // and day "15" give "1990-07-15". A null part resets DOB to empty at
                            // that step.
                            if (!values.isNull("DOB_YEAR"))
                                DOB = values.getString("DOB_YEAR").toString();
                            else
                                DOB = "";
                            if (!values.isNull("DOB_MONTH"))
                                DOB = DOB + "-" + values.getString("DOB_MONTH").toString();
                            else
                                DOB = "";
                            if (!values.isNull("DOB_DAY"))
                                DOB = DOB + "-" + values.getString("DOB_DAY").toString();
                            else
                                DOB = "";
                            if (!values.isNull("FATHER_NAME"))
                                FATHER = values.getString("FATHER_NAME").toString();
                            else
                                FATHER = "";
                            if (!values.isNull("MOTHER_NAME"))
                                MOTHER = values.getString("MOTHER_NAME").toString();
                            else
                                MOTHER = "";
                        }
                    } catch (JSONException e) {
                        // A malformed row is only logged. ret stays "", so onPostExecute still
                        // fills the views with whatever was read before the error.
                        Log.e("Error Message", e.getMessage());
                    }
                } else ret = "Something wrong";
            } catch (Exception e) {
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String r) {
            // On success the views are filled one by one. An empty value leaves its view as it is
            // and moves focus there instead, so focus ends on the last empty field in this order.
            if (!r.equalsIgnoreCase("Something wrong")) {
                progressDialog.dismiss();
                if (FIRST_NAME.equalsIgnoreCase(""))
                    fname.requestFocus();
                else
                    fname.setText(FIRST_NAME + " " + MIDDLE_NAME + " " + LAST_NAME);
                if (DOB.equalsIgnoreCase(""))
                    date_of_birth.requestFocus();
                else
                    date_of_birth.setText(parseDateToddMMyyyy(DOB));
                if (FATHER.equalsIgnoreCase(""))
                    father.requestFocus();
                else
                    father.setText(FATHER);
                if (MOTHER.equalsIgnoreCase(""))
                    mother.requestFocus();
                else
                    mother.setText(MOTHER);

                if (GENDER.equalsIgnoreCase("")) {
                    gender.requestFocus();
                } else if (GENDER.equalsIgnoreCase("M")) {
                    gender.setSelection(1);
                } else if (GENDER.equalsIgnoreCase("F")) {
                    gender.setSelection(2);
                } else
                    gender.setSelection(0);
            } else {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), r, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //update data
    class update_details extends AsyncTask<Void, Void, String> {
        /**
         * This field hides the fragment's progressDialog, so this task shows and dismisses its own
         * dialog and leaves the loader's alone.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            // Not cancelable by back or by an outside touch, so the user cannot leave the dialog
            // while the post is running.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Updating...");
            progressDialog.show();
        }

        String val = "";

        @Override
        protected String doInBackground(Void... value) {
            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL + "index.php/capp/update_student_info");
            } catch (MalformedURLException e) {

            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {

            }
            // The connection waits up to 15 seconds to connect and then up to 10 seconds between
            // reads of the reply.
            conn.setReadTimeout(10000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /* milliseconds */);
            try {
                conn.setRequestMethod("POST");
            } catch (ProtocolException e) {

            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The fields are read from the views here on the background thread, after the click
            // handler has already checked them.
            List params = new ArrayList<PostValuesPair>();
            params.add(new PostValuesPair("reg_id", ConfigApp.getKey(Personal_details_fragment.this.getActivity(), ConfigApp.REG_ID)));
            params.add(new PostValuesPair("user_full_name", "" + fname.getText().toString().trim()));

            // The click handler has already rejected the placeholder, so one of these two branches
            // adds the gender code.
            if (gender.getSelectedItem().toString().equalsIgnoreCase("Male")) {
                params.add(new PostValuesPair("user_gender", "M"));
            } else if (gender.getSelectedItem().toString().equalsIgnoreCase("Female")) {
                params.add(new PostValuesPair("user_gender", "F"));
            }
            // The date is sent exactly as displayed. That is "d-M-yyyy" after a pick from the
            // dialog, or "dd-MMM-yyyy" when it is still the loaded value.
            params.add(new PostValuesPair("dob", "" + date_of_birth.getText().toString().trim()));
            params.add(new PostValuesPair("user_father_name", "" + father.getText().toString().trim()));
            params.add(new PostValuesPair("user_mother_name", "" + mother.getText().toString().trim()));

            try {
                OutputStream os = conn.getOutputStream();

                // The body is written as UTF-8. Getting the output stream already starts the
                // request, so the connect call below has nothing left to do.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(ConfigApp.getQuery(params));
                writer.flush();
                writer.close();
                os.close();
            } catch (Exception e) {

            }

            try {
                conn.connect();
            } catch (IOException e) {

            }
            Scanner scanner = null;
            try {
                scanner = new Scanner(conn.getInputStream());
            } catch (IOException e) {
            }
            // no response stream when the request failed
            if (scanner != null) {
                while (scanner.hasNextLine()) {
                    // Lines are joined with no separator, so a reply of "true" followed by a
                    // newline still compares equal to "true".
                    val += scanner.nextLine();
                }
                scanner.close();
            }
            return val;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.i("", "res>>>>" + res);
            // Only a body equal to "true", ignoring case, counts as success. Anything else,
            // including an empty reply after a failed request, shows the failure toast.
            if (res.equalsIgnoreCase("true"))
                profileSuccess();
            else
                Toast.makeText(getActivity(), "Sorry, Details not updated", Toast.LENGTH_SHORT).show();
        }
    }

    //overriding the onstart and onstop functions to give the track
    @Override
    public void onStart() {
        super.onStart();
        // Reports the host activity, not this fragment, so analytics sessions follow the
        // fragment's own start and stop calls on that activity.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void fragmentBecameVisible() {

    }
}
