/*
 * Verifies the six-digit code that completes account registration. On creation the screen asks
 * ConfigApp to send a code, shows a masked mobile number and e-mail address, and focuses the
 * OtpView. Completing the OTP entry or tapping the activate image starts a check_otp task. That
 * task posts the code with the stored registration id and FCM id and reads the validity dates from
 * the JSON reply. On success the account is marked active and control passes to LaunchingActivity
 * with an auto-login flag; going back or choosing a different account logs out and returns to
 * NewRegisterActivity.
 */
package com.lorbevel.srijanpublisher.register;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.otp_customview.OnOtpCompletionListener;
import com.lorbevel.srijanpublisher.otp_customview.OtpView;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.Notify;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Otp_Login extends AppCompatActivity {
    JSONArray arr;
    JSONObject jsonProductObject, values;
    JSONParser jParser;
    private Activity activity;
    /**
     * A new task is created for every valid submission, because an AsyncTask instance can be
     * executed only once.
     */
    check_otp cotp;
    private ImageView activate_img;
    /**
     * Its current text, not the value passed to the completion callback, is what check_otp posts
     * as the code.
     */
    private OtpView activate_txt;
    TextView text1, text2, txt, different_acc, tx1;
    /**
     * Filled from VALID_FROM and VALID_TO by the background task and shown in onPostExecute; they
     * stay empty unless a reply parses successfully.
     */
    String valid_from = "", valid_to ="";
    Toolbar toolbar;
    Tracker t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes ExceptionHandler the process-wide default, so an uncaught exception on any thread
        // without its own handler goes to it.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.otp_layout);
        activity = this;

        // Obtain the shared Tracker instance.
        com.lorbevel.srijanpublisher.GoogleAnalyticsApp application = (GoogleAnalyticsApp) activity.getApplication();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = application.getTracker(com.lorbevel.srijanpublisher.GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // One screen-view hit named Otp_Login is sent each time the activity is created.
        t.setScreenName("Otp_Login");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Activate Your Account");

        activate_img = (ImageView) findViewById(R.id.activate_btn);
        activate_txt = (OtpView) findViewById(R.id.activate_txt);
        txt = (TextView) findViewById(R.id.txt);

        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);

        different_acc = (TextView) findViewById(R.id.different_acc);

        // Focusing the OtpView and forcing the soft keyboard lets the user type the code straight
        // away.
        activate_txt.requestFocus();
        activate_txt.setFocusableInTouchMode(true);
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(activate_txt, InputMethodManager.SHOW_FORCED);

        // The purpose "registration" passed here is the same purpose that check_otp later posts
        // with the entered code.
        ConfigApp.send_code(getApplicationContext(),ConfigApp.getKey(getApplicationContext(),ConfigApp.REG_ID),"registration");

        System.out.println("Get OTP loginfirst 1 :"+ConfigApp.getKey(getApplicationContext(),ConfigApp.REG_ID));
        System.out.println("Get OTP loginfirst 2 : registration");

        // Mask the mobile number, keeping only the first three and the digits at positions 7-9
        String mob_no=ConfigApp.getKey(getApplicationContext(), ConfigApp.MOBILE_NO);
        // Keeps indexes 0-2 and 7-9 and stars the rest, so "9876543210" becomes "987****210"; any
        // characters beyond index 9 are starred as well.
        char[] mob=mob_no.toCharArray();
        mob_no="";
        for(int i=0; i<mob.length; i++) {
            if(i==0 || i==1 || i==2 || i== 7 || i==8 || i==9) {
                mob_no = mob_no + mob[i];
            } else {
                mob_no = mob_no + "*";
            }
        }
        // Mask the local part of the e-mail address after its first four characters
        String mail_id=ConfigApp.getKey(getApplicationContext(), ConfigApp.EMAILID);
        String[] main_str = mail_id.split("@");
        String mail_masked = "";
        char[] mail = main_str[0].toCharArray();
        for(int i=0; i<mail.length; i++) {
            if(i==0 || i==1 || i==2 || i== 3) {
                mail_masked = mail_masked + mail[i];
            } else {
                mail_masked = mail_masked + "*";
            }
        }

        // The last split piece is used as the domain; with no "@" the whole address is both
        // pieces, so "abcdefg" shows as "abcd***@abcdefg".
        String mail_line = "Email ID: " + mail_masked + "@" + main_str[main_str.length-1];

        txt.setText("Check Verification code on your registered\n"+"Mobile No: " + mob_no + " OR \n" + mail_line);

        // Tapping the OtpView brings the keyboard back if the user dismissed it.
        activate_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate_txt.requestFocus();
                activate_txt.setFocusableInTouchMode(true);
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(activate_txt, InputMethodManager.SHOW_FORCED);
            }
        });

        // An empty code and any code whose length is not exactly six are rejected with an error on
        // the view before any network call is made.
        activate_txt.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                try{
                    if (!otp.equalsIgnoreCase("")) {
                        if(!(otp.length()==6)){
                            activate_txt.setError("Please enter correct OTP");
                        } else {
                            cotp = new check_otp();
                            cotp.execute();
                        }
                    } else {
                        activate_txt.setError("Please enter OTP");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Applies the same empty and length checks to the view's text, for users who tap the
        // button instead of finishing the entry.
        activate_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (!activate_txt.getText().toString().equalsIgnoreCase("")) {
                        if(!(activate_txt.getText().toString().length()==6)){
                            activate_txt.setError("Please enter correct OTP");
                        } else {
                            cotp = new check_otp();
                            cotp.execute();
                        }
                    } else {
                        activate_txt.setError("Please enter OTP");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Clears the stored login through ConfigApp.Logout, opens registration again, closes this
        // screen and stops the Notify service.
        different_acc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigApp.Logout(activity);
                startActivity(new Intent(activity, NewRegisterActivity.class));
                finish();
                stopService(new Intent(activity, Notify.class));
            }
        });
    }

    /**
     * Backing out is handled like choosing a different account: logout, back to registration, and
     * the Notify service stopped.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ConfigApp.Logout(activity);
        startActivity(new Intent(activity, NewRegisterActivity.class));
        activity.finish();
        stopService(new Intent(activity, Notify.class));
    }

    /**
     * Runs the verification request off the main thread and returns either the raw reply text or
     * "Error", which onPostExecute uses to choose between a toast and the activated state.
     */
    class check_otp extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Because the dialog cannot be cancelled, the screen stays blocked until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(Otp_Login.this);
            pd.setMessage("Verifying");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL + "index.php/capp/check_otp");
                System.out.println("Get OTP login 2 :"+ConfigApp.getKey(getApplicationContext(),ConfigApp.REG_ID));
                System.out.println("Get OTP login 3 : registration");
            } catch(MalformedURLException e) {
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch(IOException e) {
            }
            // Timeouts are in milliseconds: 15 seconds to connect and 10 seconds for each read.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            try {
                conn.setRequestMethod("POST");
            } catch(ProtocolException e) {
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Four form fields are sent: otp, reg_id, purpose and fcm_reg_id, encoded by
            // ConfigApp.getQuery.
            List<PostValuesPair> params1 = new ArrayList<>();
            params1.add(new PostValuesPair("otp", ""+activate_txt.getText().toString().trim()));
            params1.add(new PostValuesPair("reg_id", ""+ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID)));
            params1.add(new PostValuesPair("purpose", ""+"registration"));

            // Prefixing with "" turns a missing (null) FCM id into the text "null" in the request.
            String fcm_reg_id = ConfigApp.getKey(getApplicationContext(), "FCMRegID");
            params1.add(new PostValuesPair("fcm_reg_id", ""+fcm_reg_id));

            // If the request body cannot be written, the task disconnects and returns "Error",
            // which is reported as an invalid code.
            try {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(ConfigApp.getQuery(params1));
                writer.flush();
                writer.close();
                os.close();
            } catch(Exception e){
                e.printStackTrace();
                conn.disconnect();
                return "Error";
            }
            try{
                conn.connect();
            }catch(IOException e){
            }
            try {
                // Reply lines are joined with no separator, so a multi-line JSON reply still
                // parses as one string.
                Scanner inStream = new Scanner(conn.getInputStream());
                while (inStream.hasNextLine()) {
                    val+=(inStream.nextLine());
                }
                inStream.close();

            } catch(IOException e) {
                e.printStackTrace();
            }
            try{
                // Only the first five characters are compared with "false"; a reply shorter than
                // five characters throws, and the catch below turns it into "Error".
                String cc = val.substring(0, 5);
                System.out.println("Get AccesCode Activation cc :"+cc+" -- "+val);
                if (cc.equalsIgnoreCase("false") || val == null || val.equalsIgnoreCase("")) {
                    val="Error";
                } else {
                    try {
                        // Success needs a JSON object containing both VALID_FROM and VALID_TO; if
                        // either is missing, getString throws JSONException and the result becomes
                        // "Error".
                        JSONObject obj = new JSONObject(val);
                        valid_from = obj.getString("VALID_FROM");
                        valid_to = obj.getString("VALID_TO");
                    }catch (JSONException e) {
                        Log.e("Error Message",e.getMessage());
                        val="Error";
                    }

                }
            }catch(StringIndexOutOfBoundsException e){
                e.printStackTrace();
                val="Error";
            }catch (Exception e){
                e.printStackTrace();
                val="Error";
            }
            return val;

        }

        @Override
        protected void onPostExecute (String result) {
            super.onPostExecute(result);
            Log.i("","mob act>>>>>>>>>"+result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Any result other than "false" or "Error", compared ignoring case, is treated as a
            // successful activation.
            if (result.equalsIgnoreCase("false") || result.equalsIgnoreCase("Error")) {
                Toast.makeText(getApplicationContext(), "Please enter valid code", Toast.LENGTH_SHORT).show();
            } else {
                text1.setText("Account has been activated successfully\n\n" + "Please wait...");
                text2.setText("Valid from "+valid_from+" to "+valid_to);
                // The active flag is stored before the next activity starts, so that activity can
                // read it.
                ConfigApp.putkey(getApplicationContext(), ConfigApp.ACTIVE_STATUS, "Y");
                activate_img.setVisibility(View.GONE);
                activate_txt.setVisibility(View.GONE);
                txt.setVisibility(View.GONE);

                text1.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);

                System.out.println("Activation_success_two *** AUTOLOGINYES ");
                // The status and automsg extras tell LaunchingActivity that activation succeeded
                // and that it should log in automatically.
                Intent main = new Intent(activity, LaunchingActivity.class);
                main.putExtra("status", "true");
                main.putExtra("automsg", "AUTOLOGINYES");
                startActivity(main);
                activity.finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Report the activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
