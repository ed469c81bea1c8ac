/*
 * Reads the one-time code typed into an OtpView and posts it to the verify_otp endpoint with the
 * registration id and the purpose forgot_pwd, then opens Password_reset when the server replies
 * true. onCreate reads REGID, EMAIL and MOBILE from the launching intent, fills in the instruction
 * text, and focuses the code field with the keyboard shown. A verify_code task starts either when
 * the OTP view reports a complete six-character entry or when the verify button is tapped with any
 * non-empty code. Both paths store the code in OTP before executing, and doInBackground reads OTP
 * and REGID from the activity. onPostExecute maps a reply of true, false or anything else to
 * navigation, an invalid-code toast or a generic error.
 */
package com.lorbevel.srijanpublisher.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.otp_customview.OnOtpCompletionListener;
import com.lorbevel.srijanpublisher.otp_customview.OtpView;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import hugo.weaving.DebugLog;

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

public class Forgot_Password_Activation extends AppCompatActivity {
    ProgressDialog pdialog;
    /**
     * Registration id handed over by the previous screen; sent as reg_id and forwarded to
     * Password_reset.
     */
    String REGID;
    TextView verify;
    String EMAIL, MOBILE;
    /**
     * Written on the UI thread before each task starts and read by doInBackground and
     * onPostExecute; starts empty.
     */
    String OTP = "";
    private TextView forgotpwd_actmsgtv;
    private Activity activity;
    private OtpView code_txt;

    Tracker t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As on the previous screen, installs ExceptionHandler as the default for all threads,
        // with this activity as its context.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Forgot_Password_Activation.this));
        setContentView(R.layout.forgot_password_activation_layout);

        activity = this;
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();

        t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        t.setScreenName("Forgot_Password_Activation");

        t.send(new HitBuilders.ScreenViewBuilder().build());

        code_txt = (OtpView) findViewById(R.id.code_txt);
        verify = (TextView) findViewById(R.id.verify_btn);

        forgotpwd_actmsgtv = (TextView) findViewById(R.id.forgotpwd_actmsgtv);
        // getStringExtra returns null for any extra the launching intent did not supply.
        REGID = getIntent().getStringExtra("REGID");
        EMAIL = getIntent().getStringExtra("EMAIL");
        MOBILE = getIntent().getStringExtra("MOBILE");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Forgot Password OTP");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The string resource receives MOBILE as its first argument and EMAIL as its second;
        // String.format renders a missing extra as the text null.
        String mailtext = String.format(getResources().getString(R.string.forgot_pwd_mail), MOBILE, EMAIL);
        forgotpwd_actmsgtv.setText(mailtext);

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Focusing the view and forcing the keyboard lets the user type right away; SHOW_FORCED
        // keeps the keyboard up until it is hidden explicitly.
        code_txt.requestFocus();
        code_txt.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code_txt, InputMethodManager.SHOW_FORCED);

        // Tapping the code field repeats the focus and keyboard steps, bringing the keyboard back
        // if it was dismissed.
        code_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Get ote Activity ******");
                code_txt.requestFocus();
                code_txt.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(code_txt, InputMethodManager.SHOW_FORCED);
            }
        });
        code_txt.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                // Cleared first so that a rejected entry never leaves an earlier code in OTP.
                OTP = "";
                if (!otp.equalsIgnoreCase("")) {
                    // Only a six-character code submits itself; a five-character entry, for
                    // example, shows the error and waits.
                    if (otp.length() == 6) {
                        // The code is read from the view's text rather than from the callback
                        // argument.
                        OTP = code_txt.getText().toString();
                        new verify_code().execute();
                    } else {
                        code_txt.setError("Please enter correct OTP");
                    }
                } else {
                    code_txt.setError("Please enter OTP");
                }
            }
        });

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the completion path, the button submits any non-empty code, whatever its
                // length.
                OTP = code_txt.getText().toString();
                if (OTP.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), "Please enter verification code", Toast.LENGTH_SHORT).show();
                } else {
                    new verify_code().execute();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Ignores its execute arguments and takes REGID and OTP from the activity, collecting the
     * reply in res. Hugo's DebugLog annotation logs calls to this class's methods in debug builds.
     */
    @DebugLog
    class verify_code extends AsyncTask<String, Void, String> {
        String res = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pdialog = new ProgressDialog(Forgot_Password_Activation.this);
            pdialog.setMessage("Sending...");
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            URL url = null;
            HttpURLConnection urlConnection = null;
            try {
                // The endpoint path is appended directly to ConfigApp.BASEURL, as on the previous
                // screen.
                url = new URL(ConfigApp.BASEURL + "index.php/capp/verify_otp");
            } catch (MalformedURLException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Forgot_Password_Activation.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                res = "something";
            }
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Forgot_Password_Activation.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                res = "something";
            }
            try {
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Forgot_Password_Activation.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                res = "something";
            }
            // The form content type matches the encoded body from ConfigApp.getQuery; doOutput
            // must be set before the output stream is requested.
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            List<PostValuesPair> p = new ArrayList<>();
            // Three form fields: reg_id as received from the intent, the entered otp, and the
            // fixed purpose value forgot_pwd.
            p.add(new PostValuesPair("reg_id", REGID));
            p.add(new PostValuesPair("otp", "" + OTP));
            p.add(new PostValuesPair("purpose", "forgot_pwd"));

            Log.e("reg_id", "" + REGID);
            Log.e("purpose", "forgot_pwd");

            OutputStream os = null;
            BufferedWriter writer = null;
            try {
                os = urlConnection.getOutputStream();
                writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(ConfigApp.getQuery(p));
                writer.flush();
                writer.close();
                os.close();
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Forgot_Password_Activation.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                res = "something";
            } finally {
                try {
                    if (writer != null) writer.close();
                } catch (IOException ignored) {
                }
                try {
                    if (os != null) os.close();
                } catch (IOException ignored) {
                }
            }
            try {
                urlConnection.connect();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Forgot_Password_Activation.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                res = "something";
            }
            Scanner inStream = null;
            try {
                inStream = new Scanner(urlConnection.getInputStream());
                // Line terminators are dropped, so a reply of true followed by a newline becomes
                // exactly true.
                while (inStream.hasNextLine()) {
                    res += (inStream.nextLine());
                }
                Log.e("Response", ">>" + res);

                inStream.close();
            } catch (IOException ex) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Forgot_Password_Activation.this, null)
                                        .getDescription(Thread.currentThread().getName(), ex))
                        .setFatal(false)
                        .build());
                // Overwrites any partial body with a marker that is neither true nor false, so
                // onPostExecute shows Something went wrong.
                res = "something";

            } finally {
                if (inStream != null)
                    inStream.close();
                // Disconnects after every outcome so the connection is released once reading
                // finishes or fails.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before navigating or showing a toast, so the dialog is gone before the
            // activity finishes.
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }
            Log.e("TESTING", ">>" + res);
            // The comparison is exact apart from case, so a reply with surrounding spaces, or a
            // JSON object, is neither true nor false and falls through to the generic error.
            if (res.equalsIgnoreCase("true")) {
                Intent i = new Intent(Forgot_Password_Activation.this, Password_reset.class);
                // The empty-string prefix passes a null REGID on as the text null; the verified
                // OTP is forwarded as well, so Password_reset receives both values.
                i.putExtra("reg_id", "" + REGID);
                i.putExtra("otp", OTP);
                startActivity(i);
                // Finishing after the next screen starts keeps back from Password_reset from
                // returning to code entry.
                finish();
            } else if (res.equalsIgnoreCase("false")) {
                Toast.makeText(Forgot_Password_Activation.this, "Please enter valid otp", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Forgot_Password_Activation.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
