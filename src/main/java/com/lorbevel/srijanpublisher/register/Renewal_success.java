/*
 * Shows the result of a subscription renewal payment and, when the payment succeeded, posts the
 * payment and user details to the server. onCreate reads RESPCODE from the launching intent's
 * extras. For "01" it shows the activation text and starts the register task. For any other code
 * it shows the failure message and the go-back button. The task sends a form POST built from
 * intent extras, the stored REG_ID and device data, then hands the response body to onPostExecute.
 * onPostExecute either shows completion text or opens Otp_Activation_two, and the tracker t,
 * shared with the task, records each caught exception as a non-fatal analytics event.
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

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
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

public class Renewal_success extends AppCompatActivity
{
    Button goback;
    TextView congratz,sub;
    ProgressBar pbar;
    Tracker t;
    /**
     * Starts true and is cleared only in onPostExecute after a response is handled; onCreate
     * starts the register task only while it is still true.
     */
    boolean first_time=true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the process-wide default before anything else runs, so
        // uncaught exceptions on threads without their own handler go to it, including the task's
        // worker thread.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Renewal_success.this));
        setContentView(R.layout.renewal_success_layout);

        //-------------------------------Google Analytics Code Start ------------------------------------
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(Renewal_success.this);
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) Renewal_success.this.getApplication();
        // t must be assigned before the register task starts, because doInBackground uses it in
        // every catch block; this order in onCreate guarantees that.
        t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Renewal_success");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        //-------------------------------Google Analytics Code End --------------------------------------

        goback=(Button)findViewById(R.id.goback);
        congratz=(TextView)findViewById(R.id.congratz);
        sub=(TextView)findViewById(R.id.sub);
        pbar=(ProgressBar)findViewById(R.id.progressBar1);

        // Precondition: the intent must carry extras holding RESPCODE, because the value is
        // dereferenced at once.
        String r_code=getIntent().getExtras().getString("RESPCODE");
        // "01" is the only code treated as success, compared ignoring case. The progress bar is
        // not changed here, so it keeps its layout visibility while the request runs, and goback
        // is shown only once onPostExecute runs.
        if(r_code.equalsIgnoreCase("01"))
        {
            congratz.setVisibility(View.VISIBLE);
            sub.setVisibility(View.VISIBLE);
            congratz.setText(getResources().getString(R.string.activated_account));
            sub.setText(getResources().getString(R.string.activation_desc));
            if(first_time)
                new register().execute();
        }
        else
        {
            // Failure path: no request is sent, so the spinner is hidden and go-back is shown
            // right away.
            pbar.setVisibility(View.INVISIBLE);
            congratz.setVisibility(View.VISIBLE);
            sub.setVisibility(View.VISIBLE);
            goback.setVisibility(View.VISIBLE);
            congratz.setText("Sorry! Subscription Process failed!");
            // Prefixing "" turns a missing RESPMSG into the visible text "null" instead of passing
            // null to setText.
            sub.setText(""+getIntent().getExtras().getString("RESPMSG"));
        }

        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Returns to LaunchingActivity and finishes this screen so Back does not return to
                // the payment result.
                startActivity(new Intent(Renewal_success.this, LaunchingActivity.class));
                finish();
            }
        });
    }

    //-------------------------------Google Analytics Code for Session Start and End------------------------------------
    @Override
    protected void onStart()
    {
        super.onStart();
        // reportActivityStart here and reportActivityStop in onStop must stay paired so analytics
        // can measure the screen session.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    //-------------------------------Google Analytics Code for Session Start and End------------------------------------

    class register extends AsyncTask<Void, Void, String>
    {
        /**
         * Collects the response body; lines are joined with no separator, so a body of "245" plus
         * a trailing newline becomes "245".
         */
        String val="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            URL murl = null;
            try
            {
                // Each network step has its own try block: a failure is reported to t as non-fatal
                // and the method moves on to the next step, not stopping.
                murl = new URL(ConfigApp.BASEURL + "index.php/capp/renewal_user_entry");
            }
            catch (MalformedURLException e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_success.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            HttpURLConnection conn = null;
            try
            {
                conn = (HttpURLConnection) murl.openConnection();
            }
            catch (IOException e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_success.this, null)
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
                        .setDescription(new StandardExceptionParser(Renewal_success.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            // Declares a form-encoded body, which ConfigApp.getQuery produces below;
            // setDoOutput(true) is required before getOutputStream can be used to write that body.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Parameters go in three groups: payment-gateway fields copied from extras, then user
            // profile fields, then platform and device data. Each value is prefixed with "", so a
            // missing extra is sent as the literal string "null".
            List<PostValuesPair> params = new ArrayList<PostValuesPair>();

            params.add(new PostValuesPair("MID", "" + getIntent().getExtras().getString("MID")));
            params.add(new PostValuesPair("ORDERID", "" + getIntent().getExtras().getString("ORDERID")));
            params.add(new PostValuesPair("TXNAMOUNT", "" + getIntent().getExtras().getString("TXNAMOUNT")));
            params.add(new PostValuesPair("CURRENCY", "" + getIntent().getExtras().getString("CURRENCY")));
            params.add(new PostValuesPair("TXNID", "" + getIntent().getExtras().getString("TXNID")));
            params.add(new PostValuesPair("BANKTXNID", "" + getIntent().getExtras().getString("BANKTXNID")));
            params.add(new PostValuesPair("STATUS", "" + getIntent().getExtras().getString("STATUS")));
            params.add(new PostValuesPair("RESPCODE", "" + getIntent().getExtras().getString("RESPCODE")));
            params.add(new PostValuesPair("RESPMSG", "" + getIntent().getExtras().getString("RESPMSG")));
            params.add(new PostValuesPair("TXNDATE", "" + getIntent().getExtras().getString("TXNDATE")));
            params.add(new PostValuesPair("GATEWAYNAME", "" + getIntent().getExtras().getString("GATEWAYNAME")));
            params.add(new PostValuesPair("BANKNAME", "" + getIntent().getExtras().getString("BANKNAME")));
            params.add(new PostValuesPair("PAYMENTMODE", "" + getIntent().getExtras().getString("PAYMENTMODE")));
            params.add(new PostValuesPair("TXNTYPE", "" + getIntent().getExtras().getString("TXNTYPE")));
            params.add(new PostValuesPair("REFUNDAMT", "" + getIntent().getExtras().getString("REFUNDAMT")));
            params.add(new PostValuesPair("SUBSCRIPTION_ID", "" + getIntent().getExtras().getString("SUBSCRIPTION_ID")));
            // REG_ID comes from the value ConfigApp stores for the app, not from the intent.
            params.add(new PostValuesPair("REG_ID", "" + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID)));
            params.add(new PostValuesPair("DISCOUNT_CODE", "" + getIntent().getExtras().getString("DISCOUNT_CODE")));
            // The extra key here is lowercase "access_code", unlike the uppercase keys used for
            // the other fields.
            params.add(new PostValuesPair("ACCESS_CODE", "" + getIntent().getExtras().getString("access_code")));

            params.add(new PostValuesPair("EMAIL_ID", "" + getIntent().getExtras().getString("EMAIL_ID")));
            params.add(new PostValuesPair("FIRST_NAME", "" + getIntent().getExtras().getString("FIRST_NAME")));
            params.add(new PostValuesPair("LAST_NAME", "" + getIntent().getExtras().getString("LAST_NAME")));
            params.add(new PostValuesPair("ADDRESS", "" + getIntent().getExtras().getString("ADDRESS")));
            params.add(new PostValuesPair("STATE", "" + getIntent().getExtras().getString("STATE")));
            params.add(new PostValuesPair("CITY", "" + getIntent().getExtras().getString("CITY")));
            params.add(new PostValuesPair("POSTAL", "" + getIntent().getExtras().getString("POSTAL")));
            params.add(new PostValuesPair("MOBILE_NO", "" + getIntent().getExtras().getString("MOBILE_NO")));
            params.add(new PostValuesPair("MAIN_CATEGORY_ID", "" + getIntent().getExtras().getString("MAIN_CATEGORY_ID")));
            params.add(new PostValuesPair("CATEGORY_ID", "" + getIntent().getExtras().getString("CATEGORY_ID")));

            params.add(new PostValuesPair("PLATFORM", "MOBILE"));
            params.add(new PostValuesPair("DEVICE_NAME", "" + ConfigApp.getDeviceName()));
            params.add(new PostValuesPair("DEVICE_VERSION", "" + ConfigApp.getDeviceVersion()));
            params.add(new PostValuesPair("APP_VERSION", "" + ConfigApp.getAppVersion(Renewal_success.this)));

            OutputStream os = null;
            try
            {
                // getOutputStream opens the connection itself, so the body goes out as UTF-8 here.
                // The writer and stream are closed before the response is read.
                os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(ConfigApp.getQuery(params));
                writer.flush();
                writer.close();
                os.close();
            }
            catch (Exception e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_success.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            try {
                // Once getOutputStream has opened the connection, connect() has no further effect.
                conn.connect();
            } catch (IOException e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_success.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            try
            {
                // getInputStream throws IOException for an HTTP error status such as 500. val then
                // stays "", which onPostExecute treats as a completed activation.
                Scanner inStream = new Scanner(conn.getInputStream());
                while (inStream.hasNextLine())
                {
                    val += inStream.nextLine();
                }
                inStream.close();
            }
            catch (IOException e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_success.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            // Returns the collected body, or "" (or a partial body) if reading failed.
            return val;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Logs the raw server response with an empty tag.
            Log.i("","<><><><><><><>"+result);
            first_time=false;

            // All four views are settled before branching, so the screen is in a final state
            // whichever result arrives.
            pbar.setVisibility(View.INVISIBLE);
            congratz.setVisibility(View.VISIBLE);
            sub.setVisibility(View.VISIBLE);
            goback.setVisibility(View.VISIBLE);
            // A response of "false" or an empty response, ignoring case, leaves the user on this
            // screen with completion text and the go-back button.
            if(result.equalsIgnoreCase("false") || result.equalsIgnoreCase(""))
            {
                congratz.setText(getResources().getString(R.string.activation_completed));
                sub.setText(getResources().getString(R.string.activation_desc));
            }
            else
            {
                // Any other response must be a decimal integer, the registration id. For example,
                // "245" parses to 245 and is passed on as the string "245".
                int reg_id=Integer.parseInt(result.toString());
                // Hands the id, purpose "renewal", and the mobile number and email from the
                // original extras to the OTP screen, then finishes so Back skips this screen.
                Intent intent=new Intent(Renewal_success.this, Otp_Activation_two.class);
                intent.putExtra("reg_id",""+reg_id);
                intent.putExtra("purpose","renewal");
                intent.putExtra("mobile",""+getIntent().getExtras().getString("MOBILE_NO"));
                intent.putExtra("email",""+getIntent().getExtras().getString("EMAIL_ID"));
                startActivity(intent);
                finish();
            }
        }
    }
}
