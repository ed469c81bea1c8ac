/*
 * Handles the step after a payment result reaches this screen: when the RESPCODE extra is "01", a
 * background task posts the transaction, account and device details from the launching intent to
 * the registration_entry_school_promotion endpoint. The server reply decides what happens next.
 * The text "false" shows the activation-completed messages, a number becomes a registration id
 * passed with the mobile, email and password to Otp_Activation_two, and anything else shows a
 * toast. When the CAPPING_SHOWN extra is "true", a second task posts that id with the
 * REFER_FRIENDS extra to the refer_friends endpoint and only logs the reply. The first_time flag,
 * shared by onCreate, onSaveInstanceState and the first task, keeps the registration post from
 * being sent twice.
 */
package com.lorbevel.srijanpublisher.register;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import org.json.JSONObject;

public class Promo_code_activation extends AppCompatActivity {
    TextView status,desc,activation_desc;
    Button back_to_registration;
    ProgressBar pbar;
    Tracker t;
    /**
     * Set from the numeric reply in register.onPostExecute; refer_friends reads it, and it is
     * assigned there before that task is started.
     */
    int register_id;
    JSONArray arr;
    JSONObject values,jsonProductObject;
    View view;
    String otp_code="";
    JSONParser jParser;
    /**
     * Stays true until a registration post has been started; onCreate restores it from the saved
     * state and onSaveInstanceState stores it again.
     */
    boolean first_time=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default handler for uncaught exceptions on every thread in the process, not
        // only for this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.success_layout);
        GoogleAnalytics.getInstance(Promo_code_activation.this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) this.getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Promo_code_activation");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // The view ids do not follow the field names: status is textView2, desc is textView1 and
        // activation_desc is textView3.
        status=(TextView)findViewById(R.id.textView2);
        desc=(TextView)findViewById(R.id.textView1);
        activation_desc=(TextView)findViewById(R.id.textView3);
        pbar=(ProgressBar) findViewById(R.id.progressBar1);
        back_to_registration=(Button)findViewById(R.id.back_to_registration);

        // first_time is kept in the saved instance state, so a recreated instance of this activity
        // does not send the request again.
        if(savedInstanceState!=null)
        {
            first_time=savedInstanceState.getBoolean("first_time",true);
        }
        // Requires the intent to carry extras with a RESPCODE string; any other value than "01"
        // (ignoring case) sends nothing and leaves the views as the layout defines them.
        if(getIntent().getExtras().getString("RESPCODE").equalsIgnoreCase("01") && first_time==true )
        {
            // Cleared before the task starts, so state saved while the post is still running
            // already marks it as sent.
            first_time=false;
            new register().execute();
        }

        back_to_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate of a recreated instance skip the post.
        outState.putBoolean("first_time",first_time);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(Promo_code_activation.this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(Promo_code_activation.this).reportActivityStop(this);
    }

    /**
     * Posts the registration and turns the reply into the next screen; it is started only from
     * onCreate when first_time is still true.
     */
    class register extends AsyncTask<Void,Void,String>
    {
        /**
         * Accumulates the response body; it stays empty if the input stream could not be opened,
         * and onPostExecute then treats "" as a non-number.
         */
        String val="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL + "index.php/capp/registration_entry_school_promotion");
            } catch (MalformedURLException e) {
            }

            HttpURLConnection client = null;

            try {
                client = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
            }

            try {
                client.setRequestMethod("POST");
            } catch (ProtocolException e) {
            }

            // Declares the body written below as form fields.
            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            client.setDoInput(true);
            client.setDoOutput(true);

            // Each value is prefixed with "", so a missing extra is sent as the text "null" rather
            // than failing.
            List<PostValuesPair> pairs = new ArrayList<>();

            pairs.add(new PostValuesPair("MID",""+getIntent().getExtras().getString("MID")));
            pairs.add(new PostValuesPair("ORDERID",""+getIntent().getExtras().getString("ORDERID")));
            pairs.add(new PostValuesPair("TXNAMOUNT",""+getIntent().getExtras().getString("TXNAMOUNT")));
            pairs.add(new PostValuesPair("CURRENCY",""+getIntent().getExtras().getString("CURRENCY")));
            pairs.add(new PostValuesPair("TXNID",""+getIntent().getExtras().getString("TXNID")));
            pairs.add(new PostValuesPair("BANKTXNID",""+getIntent().getExtras().getString("BANKTXNID")));
            pairs.add(new PostValuesPair("STATUS",""+getIntent().getExtras().getString("STATUS")));
            pairs.add(new PostValuesPair("RESPCODE",""+getIntent().getExtras().getString("RESPCODE")));
            pairs.add(new PostValuesPair("RESPMSG",""+getIntent().getExtras().getString("RESPMSG")));
            pairs.add(new PostValuesPair("TXNDATE",""+getIntent().getExtras().getString("TXNDATE")));
            pairs.add(new PostValuesPair("GATEWAYNAME",""+getIntent().getExtras().getString("GATEWAYNAME")));
            pairs.add(new PostValuesPair("BANKNAME",""+getIntent().getExtras().getString("BANKNAME")));
            pairs.add(new PostValuesPair("PAYMENTMODE",""+getIntent().getExtras().getString("PAYMENTMODE")));
            pairs.add(new PostValuesPair("TXNTYPE",""+getIntent().getExtras().getString("TXNTYPE")));
            pairs.add(new PostValuesPair("REFUNDAMT",""+getIntent().getExtras().getString("REFUNDAMT")));
            pairs.add(new PostValuesPair("SUBSCRIPTION_AMOUNT",""+getIntent().getExtras().getString("SUBSCRIPTION_AMOUNT")));
            pairs.add(new PostValuesPair("SUBSCRIPTION_TYPE",""+getIntent().getExtras().getString("SUBSCRIPTION_TYPE")));
            pairs.add(new PostValuesPair("ACCESS_CODE",""+getIntent().getExtras().getString("ACCESS_CODE")));
            pairs.add(new PostValuesPair("EMAIL_ID",""+getIntent().getExtras().getString("EMAIL_ID")));
            pairs.add(new PostValuesPair("PASSWORD",""+getIntent().getExtras().getString("PASSWORD")));
            pairs.add(new PostValuesPair("FIRST_NAME",""+getIntent().getExtras().getString("FIRST_NAME")));
            pairs.add(new PostValuesPair("MOBILE_NO",""+getIntent().getExtras().getString("MOBILE_NO")));

            // USER_SELECTION must be present; only "Y" (any case) adds the two category fields.
            if(getIntent().getExtras().getString("USER_SELECTION").equalsIgnoreCase("Y")) {
                pairs.add(new PostValuesPair("MAIN_CATEGORY_ID", "" + getIntent().getExtras().getString("MAIN_CATEGORY_ID")));
                pairs.add(new PostValuesPair("CATEGORY_ID", "" + getIntent().getExtras().getString("CATEGORY_ID")));
            }

            // Platform, device and app details are appended after the form fields on every
            // request.
            pairs.add(new PostValuesPair("PLATFORM","MOBILE"));
            pairs.add(new PostValuesPair("DEVICE_NAME",""+ ConfigApp.getDeviceName()));
            pairs.add(new PostValuesPair("DEVICE_VERSION",""+ ConfigApp.getDeviceVersion()));
            pairs.add(new PostValuesPair("APP_VERSION",""+ ConfigApp.getAppVersion(Promo_code_activation.this)));



            try {
                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // ConfigApp.getQuery builds the body from the pairs; it is written as UTF-8, and
                // the streams are closed before the response is read.
                writer.write(ConfigApp.getQuery(pairs));

                writer.flush();
                writer.close();
                os.close();
            } catch (Exception e) {
            }

            // After creating a client, we call connect and start communication.
            try {
                // Writing the body above already opens the connection, and connect is ignored on
                // an open connection.
                client.connect();
            } catch (IOException e) {

            }

            // Initializing a scanner will help us to read received data.
            Scanner in = null;

            try {
                in = new Scanner(client.getInputStream());
            } catch (IOException e) {
            }

            // A null scanner means getInputStream failed, for example on an HTTP error status, so
            // the empty string is returned.
            if (in == null)
                return val;

            // Scanner.hasNextLine() ensures that there is data to read
            while (in.hasNextLine())
                val += in.nextLine();

            // Close the scanner
            in.close();
            // Lines are joined without separators, so a reply of "12" followed by a newline
            // becomes "12".
            return val;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("","<><><><><><><>"+s);
            first_time=false;
            pbar.setVisibility(View.GONE);
            // Only the exact text "false" (any case) shows the completed messages; the activity
            // then stays open with no navigation.
            if(s.equalsIgnoreCase("false"))
            {
                status.setVisibility(View.VISIBLE);
                activation_desc.setVisibility(View.VISIBLE);
                desc.setVisibility(View.VISIBLE);
                status.setText(getResources().getString(R.string.activation_completed));
                activation_desc.setText(getResources().getString(R.string.activation_desc));
            }
            else
            {

                try {
                    // A reply such as "345" gives register_id 345; "", "error" or "12.5" throw
                    // here and show the toast, leaving the activity open with nothing else sent.
                    register_id=Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(Promo_code_activation.this, "Network error, try again!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // CAPPING_SHOWN must be present; the referral post starts before this activity
                // finishes and uses the register_id set just above.
                if(getIntent().getExtras().getString("CAPPING_SHOWN").equalsIgnoreCase("true"))
                {
                    new refer_friends().execute();
                }
                // The id is passed as a string with purpose "registration", together with the
                // credentials taken from this intent.
                Intent intent=new Intent(Promo_code_activation.this,Otp_Activation_two.class);
                intent.putExtra("reg_id",""+register_id);
                intent.putExtra("purpose","registration");
                intent.putExtra("mobile",""+getIntent().getExtras().getString("MOBILE_NO"));
                intent.putExtra("email",""+getIntent().getExtras().getString("EMAIL_ID"));
                intent.putExtra("password",""+getIntent().getExtras().getString("PASSWORD"));
                startActivity(intent);
                // Closes this screen, so going back from the OTP screen does not return here.
                finish();
            }
        }
    }


    /**
     * Posts the registration id and referral details; the reply is only logged and does not affect
     * navigation.
     */
    class refer_friends extends AsyncTask<Void,Void,Void>
    {
        /**
         * Filled in doInBackground and read in onPostExecute, which runs after it on the main
         * thread.
         */
        String ret="";
        String postURL = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL+"index.php/capp/refer_friends");
            } catch (MalformedURLException e) {
            }

            HttpURLConnection client = null;

            try {
                client = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
            }

            // 10s 'read timeout', 15s 'connect timeout'
            client.setReadTimeout(10000);
            client.setConnectTimeout(15000);

            try {
                client.setRequestMethod("POST");
            } catch (ProtocolException e) {
            }

            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Indicates that we want to write and read from client.
            client.setDoInput(true);
            client.setDoOutput(true);

            // Fields to post
            List<PostValuesPair> pairs = new ArrayList<>();

            pairs.add(new PostValuesPair("reg_id",""+register_id));
            // A missing REFER_FRIENDS extra is sent as the text "null".
            pairs.add(new PostValuesPair("referal_details",""+getIntent().getExtras().getString("REFER_FRIENDS")));

            try {
                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(ConfigApp.getQuery(pairs));

                writer.flush();
                writer.close();
                os.close();
            } catch (Exception e) {
            }

            // After creating a client, we call connect and start communication.
            try {
                client.connect();
            } catch (IOException e) {

            }

            // Initializing a scanner will help us to read received data.
            Scanner in = null;

            try {
                in = new Scanner(client.getInputStream());
            } catch (IOException e) {
            }

            // Scanner.hasNextLine() ensures that there is data to read
            while (in.hasNextLine())
                ret += in.nextLine();

            // Close the scanner
            in.close();


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.i("",">>>>>"+ret);
        }
    }


}
