/*
 * Validates an old, new and confirmed password, then posts the old and new values with a stored
 * registration id to the server and reports the reply. A click on the update button runs the
 * checks in order and, if all pass, hides the keyboard and starts an update_pwd task. That task
 * shows a blocking progress dialog, sends a form-encoded POST off the UI thread and collects the
 * reply body as text. Back on the UI thread it chooses among a success dialog, a network-error
 * toast and a wrong-password toast. The analytics tracker set up in onCreateView is shared with
 * the task, which reports each caught exception through it, so the task relies on onCreateView
 * having run first.
 */
package com.lorbevel.srijanpublisher.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Change_pwd_fragment extends Fragment implements Profile_Page_Adapter.VisibleFragment {

    View view;
    EditText oldpw, newpw, confirmpw;
    Button update;
    InputStream is;
    JSONParser jParser;
    LinearLayout layouts;
    ProgressDialog pd;
    JSONArray arr;
    JSONObject jsonProductObject;

    int pos = 1;
    String FLAT_NO = "", ADDRESS = "", CITY = "", STATE = "", POSTAL_CODE = "", MOBILE_NO = "";
    EditText address;
    JSONObject values;

    /**
     * Set in onCreateView and used by update_pwd to send a non-fatal exception hit for each
     * failure it catches; it is null until the view has been created.
     */
    Tracker t;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default handler for the whole process, not just this fragment, and does so
        // again each time a new instance is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The click listener below is attached to the update button from this layout, so the
        // layout must contain that id or setOnClickListener fails on a null button.
        view = inflater.inflate(R.layout.communication_details_layout, container, false);

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
        // Sets the log level on the shared analytics logger, which affects every caller of the
        // same instance.
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Hits sent later through this tracker, including the task's exception reports, carry this
        // screen name.
        t.setScreenName("Change Password");

        oldpw = (EditText) view.findViewById(R.id.old_pw);
        newpw = (EditText) view.findViewById(R.id.new_pwd);
        confirmpw = (EditText) view.findViewById(R.id.confirm_pwd);
        layouts = (LinearLayout) view.findViewById(R.id.layouts);

        update = (Button) view.findViewById(R.id.update);


        // Each field's error is cleared first, and the first failing check wins, so at most one
        // field shows an error per click. All emptiness checks come before any length check: with
        // old "abc" and new empty, the new-password error shows first, not the old-password length
        // error.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset errors.
                oldpw.setError(null);
                newpw.setError(null);
                confirmpw.setError(null);

                // Only a truly empty field fails here. Lengths below are counted on the raw text,
                // spaces included, while the request trims each value, so "      " passes
                // validation but is sent as "".
                if (oldpw.getText().toString().equalsIgnoreCase("")) {
                    oldpw.setError("Please enter your old password");
                    oldpw.requestFocus();
                } else if (newpw.getText().toString().equalsIgnoreCase("")) {
                    newpw.setError("Please enter your new password");
                    newpw.requestFocus();
                }else if (confirmpw.getText().toString().equalsIgnoreCase("")) {
                    confirmpw.setError("Please confirm your password");
                    confirmpw.requestFocus();
               }else if(oldpw.getText().length()<6) {
                    oldpw.setError("Please use atleast 6 characters");
                    oldpw.requestFocus();
                }else if(newpw.getText().length()<6) {
                    newpw.setError("Please use atleast 6 characters");
                    newpw.requestFocus();
               } else if(confirmpw.getText().length()<6){
                    confirmpw.setError("Please use atleast 6 characters");
                    confirmpw.requestFocus();
                }else if(!(newpw.getText().toString().equals(confirmpw.getText().toString()))){
                    newpw.setError("Passwords doesn't match");
                    newpw.requestFocus();
                } else {

                    hideKeyBoard();

                    // A fresh task is created per valid click; the task's non-cancelable progress
                    // dialog covers the screen until it finishes, which keeps the button from
                    // being pressed again meanwhile.
                    new update_pwd().execute();
                }

            }
        });


        return view;
    }

    /**
     * Shows a title-less dialog with a transparent window background and the success image; its
     * submit button only dismisses it. It is only called after onPostExecute has confirmed the
     * activity is still present.
     */
    private void profileSuccess() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_image_single);
        Button cancel_button = (Button) dialog.findViewById(R.id.submit);

        ImageView alert_image = (ImageView) dialog.findViewById(R.id.alert_image);
        alert_image.setImageResource(R.drawable.update_profile_success);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * The keyboard is closed through the focused view's window token, so if nothing has focus the
     * call does nothing.
     */
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Reports start and stop of the host activity to analytics, using this fragment's lifecycle as
     * the signal.
     */
    public void onStart() {
        super.onStart();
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

    /******************************************************

                       UPDATING CHANGE PASSWORD

    ********************************************************/
    class update_pwd extends AsyncTask<Void, Void, String> {

        /**
         * This task's own dialog, separate from the fragment's pd field of the same name; it is
         * created in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog pd;
        /**
         * Collects the response body; it stays "" if reading fails, and onPostExecute shows that
         * as a network error.
         */
        String val="";

        /**
         * Runs on the UI thread before doInBackground; the dialog ignores back presses and outside
         * touches, so it stays until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Updating Password...");
            pd.show();

        }

        /**
         * Each step catches its checked exception, reports it to the tracker as non-fatal and
         * carries on to the next step, so a failure while reading leaves val empty and the method
         * still returns normally.
         */
        protected String doInBackground(Void... params) {

            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL+"index.php/capp/change_password");
            } catch (MalformedURLException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getActivity(), null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());

            }
            HttpURLConnection httpConn = null;
            try {
                httpConn = (HttpURLConnection) url.openConnection();

            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getActivity(), null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());

            }
            // Both timeouts are in milliseconds: 10 seconds to read, 15 seconds to connect.
            httpConn.setReadTimeout(10000);
            httpConn.setConnectTimeout(15000);
            try {
                httpConn.setRequestMethod("POST");

            } catch (ProtocolException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getActivity(), null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());

            }
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConn.setDoInput(true);
            // doOutput must be true before getOutputStream is called, or HttpURLConnection refuses
            // to give an output stream for the body.
            httpConn.setDoOutput(true);

            // The body carries three fields: the registration id kept in app storage and the
            // trimmed old and new passwords, turned into one request string by ConfigApp.getQuery.
            List<PostValuesPair> nameValuePairs1 = new ArrayList<PostValuesPair>();
            nameValuePairs1.add(new PostValuesPair("reg_id", ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)));
            nameValuePairs1.add(new PostValuesPair("old_pwd",""+  oldpw.getText().toString().trim()));
            nameValuePairs1.add(new PostValuesPair("new_pwd", ""+  newpw.getText().toString().trim()));

            try {
                // Getting the output stream opens the connection, and the whole body has to be
                // written and closed before the reply is read below.
                OutputStream os = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(ConfigApp.getQuery(nameValuePairs1));
                writer.flush();
                writer.close();
                os.close();

            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getActivity(), null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());

            }


            try {
                // The connection is already open after the body was written, and URLConnection
                // ignores connect on an open connection.
                httpConn.connect();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getActivity(), null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            try {

                // Lines are joined with no separator, so a body of "true" followed by a newline
                // becomes "true". For HTTP error statuses getInputStream throws an IOException,
                // which is caught below and leaves val as "".
                Scanner n = new Scanner(httpConn.getInputStream());

                while (n.hasNextLine()) {
                    val += n.nextLine();
                }
                n.close();


            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(getActivity(), null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());

            }

            return val;
        }

        /**
         * Runs on the UI thread with the string returned by doInBackground.
         */
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // The task can finish after the fragment has left its activity; the dialog and
            // views below need one.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }

            // The dialog is dismissed before the result is shown, so the success dialog or toast
            // appears on a clear screen.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // The raw reply is logged under an empty tag.
            Log.i("", "res>>>>" + res);
            // An empty reply means the request failed; any other reply than "true" shows the
            // wrong-password toast.
            if(res.equalsIgnoreCase("true")) {
                // Any casing of "true" counts as success, for example "TRUE".
                profileSuccess();

            }else if(res.equalsIgnoreCase("")) {
                Toast.makeText(getActivity(), "Network error, try again!", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getActivity(), "Please enter correct old password", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
