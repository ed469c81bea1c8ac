/*
 * Handles the result of a renewal payment. When the payment response code is "01", the register
 * task posts the transaction, customer and device details as a form to the renewal endpoint on a
 * background thread and reads the reply as text. A reply of "false" shows the completion texts on
 * this screen. Any other reply is parsed as a registration id, which may trigger a referral post
 * through refer_friends and then opens Otp_Activation_two. The two tasks share the activity's
 * intent extras, the analytics tracker t and register_id, which must be set before refer_friends
 * runs.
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

public class Renewal_Promo_code_activation extends AppCompatActivity {

    /**
     * Made visible and filled only in the "false" branch of register.onPostExecute.
     */
    TextView status,desc,activation_desc;
    /**
     * Hidden as soon as the register task delivers any reply.
     */
    ProgressBar pbar;
    View view;
    String otp_code="";
    /**
     * Parsed from the server reply in register.onPostExecute, then read by refer_friends and
     * passed to the OTP screen as "reg_id".
     */
    int register_id;
    /**
     * Guards the renewal request so it is sent at most once per activity, including after the
     * activity is recreated.
     */
    boolean first_time =true;
    JSONParser jParser;
    JSONObject jsonProductObject,values;
    JSONArray arr;
    Button back_to_registration;
    /**
     * Analytics tracker used for the screen view and for every non-fatal exception report in both
     * tasks.
     */
    Tracker t;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets the default handler for every thread in the process that has no handler of its
        // own, so uncaught errors in the background tasks also reach ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.success_layout);

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Renewal_Promo_code_activation");
        // A screen view hit is sent on each onCreate, so a recreated activity counts as a new
        // view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        status=(TextView)findViewById(R.id.textView2);
        desc=(TextView)findViewById(R.id.textView1);
        activation_desc=(TextView)findViewById(R.id.textView3);
        pbar=(ProgressBar)findViewById(R.id.progressBar1);
        back_to_registration=(Button)findViewById(R.id.back_to_registration);

        // The launching intent must carry extras with RESPCODE, because equalsIgnoreCase is called
        // on the result directly.
        String respcode=getIntent().getExtras().getString("RESPCODE");

        // Only RESPCODE "01" starts the renewal request. For any other code no request is sent,
        // and the screen stays as the layout defines it. first_time is kept in the saved instance
        // state, so a recreated instance of this activity does not send the request again.
        if (savedInstanceState != null)
        {
            // Defaults to true when the key is absent, so a bundle saved without it still allows
            // the request.
            first_time = savedInstanceState.getBoolean("first_time", true);
        }
        if (respcode.equalsIgnoreCase("01") && first_time)
        {
            // Cleared before the task starts, so a save that happens while the request is running
            // already stores false.
            first_time=false;
            new register().execute();
        }

        back_to_registration.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
                // Finishes the activity in addition to the normal back handling.
                finish();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to decide whether the renewal request was already sent.
        outState.putBoolean("first_time", first_time);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics can track when this activity is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Posts the renewal form and returns the whole response body as one string, which
     * onPostExecute interprets on the main thread.
     */
    class register extends AsyncTask<Void, Void,String>{
        /**
         * Starts empty, so if no line is read the result is "" and onPostExecute treats it as a
         * network error.
         */
        String val="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params)
        {
            URL url = null;
            try
            {
                url = new URL(ConfigApp.BASEURL+"index.php/capp/school_promotion_renewal");
            }
            catch (MalformedURLException e)
            {
                // Each failing step is reported as a non-fatal exception hit, and the method then
                // goes on to the next step.
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            HttpURLConnection conn = null;
            try
            {
                conn = (HttpURLConnection) url.openConnection();
            }
            catch (IOException e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            try
            {
                conn.setRequestMethod("POST");
            }
            catch (ProtocolException e)
            {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            // The body is form-encoded, and setDoOutput(true) is required before a request body
            // can be written.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Each value is built as "" plus the extra, so a missing extra is sent as the text
            // "null" rather than being left out.
            List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();
            params1.add(new PostValuesPair("MID",""+getIntent().getExtras().getString("MID")));
            params1.add(new PostValuesPair("ORDERID",""+getIntent().getExtras().getString("ORDERID")));
            params1.add(new PostValuesPair("TXNAMOUNT",""+getIntent().getExtras().getString("TXNAMOUNT")));
            params1.add(new PostValuesPair("CURRENCY",""+getIntent().getExtras().getString("CURRENCY")));
            params1.add(new PostValuesPair("TXNID",""+getIntent().getExtras().getString("TXNID")));
            params1.add(new PostValuesPair("BANKTXNID",""+getIntent().getExtras().getString("BANKTXNID")));
            params1.add(new PostValuesPair("STATUS",""+getIntent().getExtras().getString("STATUS")));
            params1.add(new PostValuesPair("RESPCODE",""+getIntent().getExtras().getString("RESPCODE")));
            params1.add(new PostValuesPair("RESPMSG",""+getIntent().getExtras().getString("RESPMSG")));
            params1.add(new PostValuesPair("TXNDATE",""+getIntent().getExtras().getString("TXNDATE")));
            params1.add(new PostValuesPair("GATEWAYNAME",""+getIntent().getExtras().getString("GATEWAYNAME")));
            params1.add(new PostValuesPair("BANKNAME",""+getIntent().getExtras().getString("BANKNAME")));
            params1.add(new PostValuesPair("PAYMENTMODE",""+getIntent().getExtras().getString("PAYMENTMODE")));
            params1.add(new PostValuesPair("TXNTYPE",""+getIntent().getExtras().getString("TXNTYPE")));
            params1.add(new PostValuesPair("REFUNDAMT",""+getIntent().getExtras().getString("REFUNDAMT")));
            params1.add(new PostValuesPair("SUBSCRIPTION_AMOUNT",""+getIntent().getExtras().getString("SUBSCRIPTION_AMOUNT")));
            params1.add(new PostValuesPair("SUBSCRIPTION_TYPE",""+getIntent().getExtras().getString("SUBSCRIPTION_TYPE")));
            params1.add(new PostValuesPair("ACCESS_CODE",""+getIntent().getExtras().getString("ACCESS_CODE")));
            // The registration id comes from the value stored through ConfigApp, not from the
            // intent extras.
            params1.add(new PostValuesPair("REG_ID",""+ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID)));
            params1.add(new PostValuesPair("EMAIL_ID",""+getIntent().getExtras().getString("EMAIL_ID")));
            params1.add(new PostValuesPair("FIRST_NAME",""+getIntent().getExtras().getString("FIRST_NAME")));
            params1.add(new PostValuesPair("LAST_NAME",""+getIntent().getExtras().getString("LAST_NAME")));
            params1.add(new PostValuesPair("ADDRESS",""+getIntent().getExtras().getString("ADDRESS")));
            params1.add(new PostValuesPair("STATE",""+getIntent().getExtras().getString("STATE")));
            params1.add(new PostValuesPair("CITY",""+getIntent().getExtras().getString("CITY")));
            params1.add(new PostValuesPair("POSTAL",""+getIntent().getExtras().getString("POSTAL")));
            params1.add(new PostValuesPair("MOBILE_NO",""+getIntent().getExtras().getString("MOBILE_NO")));

                // USER_SELECTION must be present in the extras; only "Y" in any case adds the two
                // category fields.
                if(getIntent().getExtras().getString("USER_SELECTION").equalsIgnoreCase("Y")){
                    params1.add(new PostValuesPair("MAIN_CATEGORY_ID",""+getIntent().getExtras().getString("MAIN_CATEGORY_ID")));
                    params1.add(new PostValuesPair("CATEGORY_ID",""+getIntent().getExtras().getString("CATEGORY_ID")));
                }

            // PLATFORM is always sent as "MOBILE", followed by device and app version details from
            // ConfigApp.
            params1.add(new PostValuesPair("PLATFORM","MOBILE"));
            params1.add(new PostValuesPair("DEVICE_NAME",""+ConfigApp.getDeviceName()));
            params1.add(new PostValuesPair("DEVICE_VERSION",""+ConfigApp.getDeviceVersion()));
            params1.add(new PostValuesPair("APP_VERSION",""+ConfigApp.getAppVersion(Renewal_Promo_code_activation.this)));
            try {
                // getOutputStream opens the connection itself, and the body is written before any
                // response is read.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                try {
                    // ConfigApp.getQuery turns the pairs into the body string, which is written as
                    // UTF-8 bytes.
                    writer.write(ConfigApp.getQuery(params1));
                    writer.flush();
                } finally {
                    // The writer is closed in finally, so the stream is closed even when writing
                    // throws.
                    writer.close();
                    os.close();
                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            try
            {
                // The connection was already opened by getOutputStream, so this call has no
                // further effect on HttpURLConnection.
                conn.connect();
            }
            catch (IOException e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            try {
                // Lines are joined with no separator, so a reply of "12" and "34" on two lines
                // becomes "1234".
                Scanner inStream = new Scanner(conn.getInputStream());
                while(inStream.hasNextLine())
                    val+=(inStream.nextLine());
                inStream.close();

            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            // Releases the connection whether or not the earlier steps succeeded.
            conn.disconnect();
            return val;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i("", "<><><><><><><>" + result);
            // Already cleared when the request was sent.
            first_time=false;
            // Hidden for every reply, including an error reply.
            pbar.setVisibility(View.GONE);
            // The server signals a finished activation with the literal reply "false" (any case),
            // and this screen stays open to show the completion texts. Any other reply is taken as
            // the registration id and must be a plain decimal integer such as "1234"; one that is
            // not, such as the empty reply of a failed request, shows a network error.
            if(result.equalsIgnoreCase("false"))
            {
                status.setVisibility(View.VISIBLE);
                activation_desc.setVisibility(View.VISIBLE);
                desc.setVisibility(View.VISIBLE);
                status.setText(""+Renewal_Promo_code_activation.this.getResources().getString(R.string.activation_completed));
                activation_desc.setText(""+Renewal_Promo_code_activation.this.getResources().getString(R.string.activation_desc));
            }
            else
            {
                // the referral request sends register_id, so it is set first
                try {
                    // Fails on anything other than an optional sign and digits, for example "1234
                    // " or "12.5", and on values above 2147483647, so these all show the network
                    // error toast.
                    register_id=Integer.parseInt(result.toString());
                } catch (NumberFormatException e) {
                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                    .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                    Toast.makeText(Renewal_Promo_code_activation.this, "Network error, try again!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // CAPPING_SHOWN must be present in the extras; only "true" in any case sends the
                // referral details.
                String cap=getIntent().getExtras().getString("CAPPING_SHOWN");
                if (cap.equalsIgnoreCase("true"))
                {
                    // The referral task runs on its own, and this activity finishes right after it
                    // starts without waiting for its reply.
                    new refer_friends().execute();
                }
                // Opens the OTP screen with the parsed id and purpose "renewal", and finish
                // removes this screen from the back stack.
                Intent intent=new Intent(Renewal_Promo_code_activation.this,Otp_Activation_two.class);
                intent.putExtra("reg_id",""+register_id);
                intent.putExtra("purpose","renewal");
                intent.putExtra("mobile",""+getIntent().getExtras().getString("MOBILE_NO"));
                intent.putExtra("email",""+getIntent().getExtras().getString("EMAIL_ID"));
                startActivity(intent);
                finish();
            }
        }
    }
    /**
     * Posts the registration id and the referral details to the referral endpoint; the reply is
     * only logged.
     */
    class refer_friends extends AsyncTask<Void, Void,Void>{
        /**
         * ret collects the response lines joined with no separator, as val does in register.
         */
        String ret="",postURL = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            URL url = null;
            try
            {
                url = new URL(ConfigApp.BASEURL+"index.php/capp/refer_friends");
            }
            catch (MalformedURLException e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            HttpURLConnection conn = null;
            try
            {
                conn = (HttpURLConnection) url.openConnection();
            }
            catch (IOException e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            // Waits at most 10 seconds for data and 15 seconds to connect before the stream calls
            // throw.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            try
            {
                conn.setRequestMethod("POST");
            }
            catch (ProtocolException e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();
            // register_id is assigned in register.onPostExecute before this task is started, so
            // the parsed id is sent here.
            params1.add(new PostValuesPair("reg_id", "" + register_id));
            // REFER_FRIENDS is sent as it is in the extras, or as the text "null" when it is
            // missing.
            params1.add(new PostValuesPair("referal_details", ""+getIntent().getExtras().getString("REFER_FRIENDS")));
            try {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                try {
                    writer.write(ConfigApp.getQuery(params1));
                    writer.flush();
                } finally {
                    writer.close();
                    os.close();
                }
            }
            catch (Exception e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            try
            {
                conn.connect();
            }
            catch (IOException e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            try {
                Scanner inStream = new Scanner(conn.getInputStream());
                while(inStream.hasNextLine())
                    ret+=(inStream.nextLine());
                inStream.close();

            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_Promo_code_activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            conn.disconnect();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The reply is only written to the log and is not checked or shown to the user.
            Log.i("",">>>>>" + ret);
        }
    }
}
