/*
 * Shows the outcome of a premium subscription payment and reports it to the server, using a
 * payment result that arrives entirely as Intent extras. When RESPCODE is "01", onCreate runs the
 * register AsyncTask, which posts the transaction and account extras to the registration endpoint.
 * Its onPostExecute then either shows an activation-completed message (reply "false") or parses
 * the reply as a registration id and opens Otp_Activation_two. For any other code, the failure
 * text is shown at once and a plain background thread posts the email and failure message to a
 * failure-mail endpoint. The first_time flag, kept across saved state, gates the registration
 * request, and network and I/O exceptions are reported as non-fatal Google Analytics exception
 * hits.
 */
package com.lorbevel.srijanpublisher.register;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedWriter;
import java.io.IOException;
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

/**
 * Reads the payment result from getIntent() in several places, so every branch depends on the
 * extras of the launching Intent.
 */
public class Premium_Success extends AppCompatActivity {

    JSONParser jParser;
    JSONArray arr;
    JSONObject jsonProductObject;
    JSONObject values;

    Toolbar toolbar;
    TextView status, desc,activation_desc;
    ProgressBar pbar;
    Button back_to_registration;

    String otp_code = "", valid_from, valid_to;
    /**
     * Registration id parsed from the server reply in onPostExecute and forwarded as a string
     * extra to the OTP screen.
     */
    int register_id;
    /**
     * True until the registration request has been started; onCreate restores it from saved state
     * and onSaveInstanceState writes it back.
     */
    boolean first_time = true;

    /**
     * Tracker shared by the UI thread, the failure-mail thread and the register task, all of which
     * send exception hits through it.
     */
    Tracker t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the default handler for uncaught exceptions on threads that
        // set none of their own, which includes the worker threads started here.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Premium_Success.this));
        setContentView(R.layout.success_layout);

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // The cast requires the application object to be a GoogleAnalyticsApp; the tracker is
        // fetched once and reused for the screen view and every exception hit.
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Premium_Success");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        status = (TextView) findViewById(R.id.textView2);
        desc = (TextView) findViewById(R.id.textView1);
        activation_desc = (TextView) findViewById(R.id.textView3);
        pbar = (ProgressBar) findViewById(R.id.progressBar1);
        back_to_registration = (Button) findViewById(R.id.back_to_registration);

        // Precondition: the launching Intent must carry a RESPCODE extra. Only "01", compared
        // ignoring case, leads to registration; any other value takes the failure branch.
        String status_check = getIntent().getExtras().getString("RESPCODE");

        // first_time is kept in the saved instance state, so a recreated instance of this activity
        // does not send the request again.
        if (savedInstanceState != null) {
            first_time = savedInstanceState.getBoolean("first_time", true);
        }
        if (status_check.equalsIgnoreCase("01")) {

            if (first_time) {
                // The flag is cleared before the task starts, so state saved while the request is
                // still in flight already records it as sent.
                first_time = false;
                new register().execute();
            }


        } else {


            // The failure branch has no network step before showing its result, so the progress
            // bar is hidden at once and the status, description and back button are shown.
            pbar.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);

            desc.setVisibility(View.VISIBLE);
            back_to_registration.setVisibility(View.VISIBLE);
            status.setText("Subscription process failed!");
            // Concatenating with "" turns a missing RESPMSG extra into the text "null" rather than
            // throwing.
            desc.setText("" + getIntent().getExtras().getString("RESPMSG"));

            // A plain Thread rather than an AsyncTask, because nothing on screen waits for this
            // request; it keeps running even if the activity finishes.
            Thread thread = new Thread() {
                @Override
                public void run() {


                    // The failure mail is sent only when ConfigApp reports connectivity; otherwise
                    // nothing is posted and there is no retry.
                    if (ConfigApp.isInternetAvailable(Premium_Success.this)) {
                        URL url = null;
                        try {
                            url = new URL(ConfigApp.BASEURL + "index.php/capp/send_transaction_failure_mail");
                        } catch (MalformedURLException e) {

                            t.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(new StandardExceptionParser(Premium_Success.this, null)
                                            .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());

                        }
                        HttpURLConnection connection = null;
                        try {
                            connection = (HttpURLConnection) url.openConnection();
                        } catch (IOException e) {

                            t.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(new StandardExceptionParser(Premium_Success.this, null)
                                            .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());

                        }
                        // Timeouts are in milliseconds: 10 seconds to read and 15 seconds to
                        // connect.
                        connection.setReadTimeout(10000);
                        connection.setConnectTimeout(15000);
                        try {
                            connection.setRequestMethod("POST");
                        } catch (ProtocolException e) {

                            t.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(new StandardExceptionParser(Premium_Success.this, null)
                                            .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());

                        }
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        connection.setDoInput(true);
                        // setDoOutput(true) is what allows the form body to be written through
                        // getOutputStream below.
                        connection.setDoOutput(true);
                        List<PostValuesPair> postdata = new ArrayList<PostValuesPair>();

                        // The server receives the user's email and the gateway's failure message;
                        // a missing extra is sent as the text "null".
                        postdata.add(new PostValuesPair("email_id", "" + getIntent().getExtras().getString("EMAIL_ID")));
                        postdata.add(new PostValuesPair("failure_msg", "" + getIntent().getExtras().getString("RESPMSG")));

                        try {
                            OutputStream os = connection.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                            // ConfigApp.getQuery turns the name/value pairs into the form body,
                            // written as UTF-8 to match the form-urlencoded content type.
                            writer.write(ConfigApp.getQuery(postdata));
                            writer.flush();
                            writer.close();
                            os.close();

                        } catch (Exception ex) {

                            t.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(new StandardExceptionParser(Premium_Success.this, null)
                                            .getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());

                        }

                        try {
                            // getOutputStream above already opens the connection, and
                            // HttpURLConnection ignores connect() on an open connection, so this
                            // call does nothing when the write succeeded.
                            connection.connect();
                        } catch (IOException e) {

                            t.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(new StandardExceptionParser(Premium_Success.this, null)
                                            .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());

                        }

                        String returnString = "";

                        try {
                            // getInputStream throws an IOException for an HTTP error status, in
                            // which case returnString stays empty.
                            Scanner inStream = new Scanner(connection.getInputStream());

                            while (inStream.hasNextLine())
                                returnString += (inStream.nextLine());

                            inStream.close();

                        } catch (IOException e) {

                            t.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(new StandardExceptionParser(Premium_Success.this, null)
                                            .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());

                        }

                    }

                }
            };

            thread.start();

        }

        // Closes this screen; onBackPressed is overridden below to call finish() as well.
        back_to_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
    }

    /**
     * Posts the registration in doInBackground on a worker thread, then in onPostExecute on the UI
     * thread updates the views or moves on to OTP activation.
     */
    class register extends AsyncTask<Void, Void, String> {

        /**
         * Starts empty, so when no reply can be read doInBackground returns "" and onPostExecute
         * treats it as a network error.
         */
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(Void... params) {

            URL url = null;
            try {
                // Each step below catches and reports its own exception and then carries on with
                // the next step.
                url = new URL(ConfigApp.BASEURL + "index.php/capp/registration_entry");
            } catch (MalformedURLException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Premium_Success.this, null)
                                .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());

            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Premium_Success.this, null)
                                .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());

            }
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            try {
                connection.setRequestMethod("POST");
            } catch (ProtocolException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Premium_Success.this, null)
                                .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());

            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            List<PostValuesPair> postdata = new ArrayList<PostValuesPair>();

            // Each value is read from the Intent extra of the same name and prefixed with "", so a
            // missing extra is posted as the text "null".
            postdata.add(new PostValuesPair("MID", "" + getIntent().getExtras().getString("MID")));
            postdata.add(new PostValuesPair("ORDERID", "" + getIntent().getExtras().getString("ORDERID")));
            postdata.add(new PostValuesPair("TXNAMOUNT", "" + getIntent().getExtras().getString("TXNAMOUNT")));
            postdata.add(new PostValuesPair("CURRENCY", "" + getIntent().getExtras().getString("CURRENCY")));
            postdata.add(new PostValuesPair("TXNID", "" + getIntent().getExtras().getString("TXNID")));
            postdata.add(new PostValuesPair("BANKTXNID", "" + getIntent().getExtras().getString("BANKTXNID")));
            postdata.add(new PostValuesPair("STATUS", "" + getIntent().getExtras().getString("STATUS")));
            postdata.add(new PostValuesPair("RESPCODE", "" + getIntent().getExtras().getString("RESPCODE")));
            postdata.add(new PostValuesPair("RESPMSG", "" + getIntent().getExtras().getString("RESPMSG")));
            postdata.add(new PostValuesPair("TXNDATE", "" + getIntent().getExtras().getString("TXNDATE")));
            postdata.add(new PostValuesPair("GATEWAYNAME", "" + getIntent().getExtras().getString("GATEWAYNAME")));
            postdata.add(new PostValuesPair("BANKNAME", "" + getIntent().getExtras().getString("BANKNAME")));
            postdata.add(new PostValuesPair("PAYMENTMODE", "" + getIntent().getExtras().getString("PAYMENTMODE")));
            postdata.add(new PostValuesPair("TXNTYPE", "" + getIntent().getExtras().getString("TXNTYPE")));
            postdata.add(new PostValuesPair("REFUNDAMT", "" + getIntent().getExtras().getString("REFUNDAMT")));
            postdata.add(new PostValuesPair("SUBSCRIPTION_ID", "" + getIntent().getExtras().getString("SUBSCRIPTION_ID")));
            postdata.add(new PostValuesPair("EMAIL_ID", "" + getIntent().getExtras().getString("EMAIL_ID")));
            postdata.add(new PostValuesPair("PASSWORD", "" + getIntent().getExtras().getString("PASSWORD")));
            // The server's FULL_NAME field is filled from the FIRST_NAME extra, and ACCESS_CODE
            // below from the lowercase access_code extra, so those extra keys must match what the
            // launching screen put.
            postdata.add(new PostValuesPair("FULL_NAME", "" + getIntent().getExtras().getString("FIRST_NAME")));
            postdata.add(new PostValuesPair("MOBILE_NO", "" + getIntent().getExtras().getString("MOBILE_NO")));
            postdata.add(new PostValuesPair("MAIN_CATEGORY_ID", "" + getIntent().getExtras().getString("MAIN_CATEGORY_ID")));
            postdata.add(new PostValuesPair("CATEGORY_ID", "" + getIntent().getExtras().getString("CATEGORY_ID")));
            postdata.add(new PostValuesPair("DISCOUNT_CODE", "" + getIntent().getExtras().getString("DISCOUNT_CODE")));
            postdata.add(new PostValuesPair("ACCESS_CODE", "" + getIntent().getExtras().getString("access_code")));
            // PLATFORM is fixed to MOBILE; the device and app fields come from ConfigApp rather
            // than from the Intent.
            postdata.add(new PostValuesPair("PLATFORM", "MOBILE"));
            postdata.add(new PostValuesPair("DEVICE_NAME", "" + ConfigApp.getDeviceName()));
            postdata.add(new PostValuesPair("DEVICE_VERSION", "" + ConfigApp.getDeviceVersion()));
            postdata.add(new PostValuesPair("APP_VERSION", "" + ConfigApp.getAppVersion(Premium_Success.this)));


            try {
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(ConfigApp.getQuery(postdata));
                writer.flush();
                writer.close();
                os.close();

            } catch (Exception ex) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Premium_Success.this, null)
                                .getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());

            }

            try {
                // As in the failure thread, this connect() has no effect once getOutputStream has
                // opened the connection.
                connection.connect();
            } catch (IOException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Premium_Success.this, null)
                                .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());

            }

            try {
                Scanner inStream = new Scanner(connection.getInputStream());

                // Lines are concatenated without separators, so a multi-line reply reaches
                // onPostExecute as one string.
                while (inStream.hasNextLine())
                    val += (inStream.nextLine());

                inStream.close();

            } catch (IOException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Premium_Success.this, null)
                                .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());

            }

            // Returns the whole reply body, or "" if the request or the read failed.
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Logs the raw server reply under an empty tag.
            Log.i("", "<><><><><><><>" + result);

            // Repeats the clear so that any state saved after the reply still marks the request as
            // done.
            first_time = false;
            pbar.setVisibility(View.GONE);

            // A reply of "false", compared ignoring case so "FALSE" also matches, shows the
            // activation-completed texts and leaves this screen open.
            if (result.equalsIgnoreCase("false")) {

                status.setVisibility(View.VISIBLE);
                activation_desc.setVisibility(View.VISIBLE);
                desc.setVisibility(View.VISIBLE);
                status.setText(Premium_Success.this.getResources().getString(R.string.activation_completed));
                activation_desc.setText(Premium_Success.this.getResources().getString(R.string.activation_desc));

            } else {
                // A reply that is not a number, such as the empty one of a failed request, shows
                // a network error and keeps this screen open.
                try {
                    // A reply such as "123" gives register_id 123; surrounding spaces, as in "
                    // 123", make parseInt throw and take the network-error path.
                    register_id = Integer.parseInt(result.toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(Premium_Success.this, "Network error, try again!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The OTP screen receives the registration id as a string, the purpose
                // "registration", and the mobile, email and password taken from this activity's
                // extras.
                startActivity(new Intent(Premium_Success.this, Otp_Activation_two.class)
                                .putExtra("reg_id", "" + register_id)
                                .putExtra("purpose", "registration")
                                .putExtra("mobile", "" + getIntent().getExtras().getString("MOBILE_NO"))
                                .putExtra("email", "" + getIntent().getExtras().getString("EMAIL_ID"))
                                .putExtra("password", "" + getIntent().getExtras().getString("PASSWORD"))
                );

                // Finishing here keeps the back key on the OTP screen from returning to this
                // result screen.
                finish();
            }

        }

    }

    @Override
    public void onBackPressed() {
        // The back key only closes this screen, and the back_to_registration button relies on the
        // same behaviour.
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the flag under the same "first_time" key that onCreate reads back.
        outState.putBoolean("first_time", first_time);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so Google Analytics can track when this
        // activity is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
