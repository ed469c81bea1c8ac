/*
 * Collects an email address, checks it on the device, and posts it as the email_id form field to
 * the forget_password endpoint on a background task. The send handler validates the input and
 * starts password_reset. Its onPreExecute shows a blocking progress dialog. Its doInBackground
 * performs the POST, reads the whole body, and copies REG_ID and mobile_no into the activity's
 * REGID and MOBILE fields when the body parses as JSON. Its onPostExecute dismisses the dialog and
 * picks the next step from the body. Connectivity is checked when the screen opens and again on
 * every send tap.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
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

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Screen that takes an email address and posts it to the forget_password endpoint. On any response
 * body other than "false" or empty it opens Forgot_Password_Activation with the EMAIL, REGID and MOBILE
 * extras.
 */
public class Forgot_Password extends AppCompatActivity {
    EditText email;
    TextView send;
    /**
     * Set on the UI thread from the trimmed input before the task starts, rewritten with the same
     * value in doInBackground, and read in onPostExecute as the EMAIL extra.
     */
    String EmailString;
    /**
     * Created anew for each request in onPreExecute and left non-cancelable, so it covers the
     * screen until onPostExecute dismisses it.
     */
    ProgressDialog pdialog;
    /**
     * Filled by doInBackground only when the response holds a non-null, non-empty REG_ID or
     * mobile_no; otherwise they keep their earlier value, null until some request supplies one,
     * and are passed on as extras either way.
     */
    String MOBILE, REGID;
    private Activity activity;

    /**
     * Analytics tracker taken from the application, used for the screen view and for the non-fatal
     * exception reports sent from the background task.
     */
    Tracker t;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler each time this screen is created, so an
        // uncaught exception on any thread goes to ExceptionHandler with this activity as its
        // context.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Forgot_Password.this));
        setContentView(R.layout.forgot_password_layout);

        activity=this;
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();

        t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        // The screen name is set on the tracker before the hit is built, so this view and later
        // hits from it are recorded under Forgot_Password.
        t.setScreenName("Forgot_Password");

        t.send(new HitBuilders.ScreenViewBuilder().build());

        email = (EditText) findViewById(R.id.txt);
        send = (TextView) findViewById(R.id.send);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Forgot Password");

        // The up arrow acts as back rather than navigating to a declared parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Opens the keyboard with the screen and resizes the window to fit above it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Only warns when offline on open; the screen stays usable, and each tap on send checks
        // connectivity again.
        if(!ConfigApp.isInternetAvailable(this))
        {
            ConfigApp.networkAlerter(Forgot_Password.this);
        }

        send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ConfigApp.isInternetAvailable(Forgot_Password.this)) {
                    // The empty check uses the untrimmed text, so input made only of spaces passes
                    // here and is then rejected by the pattern below once trimmed.
                    if (email.getText().toString().equalsIgnoreCase(""))
                    {
                        showToast("Please enter your mail id");
                        email.requestFocus();
                    }
                    else if (!(email.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
                            "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))) {
                        // The pattern allows letters, digits, _, - and + before the first dot of
                        // the local part, and requires the domain to end in a dot and at least two
                        // letters; a domain of just host fails, while mail.co.in passes.
                        showToast("Please enter valid email id");
                        email.requestFocus();
                    }
                    else
                    {
                        // The trimmed value is what gets posted, so surrounding spaces never reach
                        // the server.
                        EmailString = email.getText().toString().trim();
                        // A new task instance is created for each valid tap, since an AsyncTask
                        // can be executed only once.
                        new password_reset().execute(EmailString);
                    }
                }
                else
                {
                    ConfigApp.networkAlerter(Forgot_Password.this);
                }
            }
        });
    }

    public void showToast(String toast)
    {
        Toast.makeText(Forgot_Password.this,toast,Toast.LENGTH_SHORT).show();
    }

    private void oldLogic() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any layout is inflated, lets Calligraphy apply its fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees the span during which this
        // screen is started.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    protected void onStop()
    {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * all sharing the activity's fields; res collects the response body and is what onPostExecute
     * inspects.
     */
    class password_reset extends AsyncTask<String, Void, String> {
        String res="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pdialog = new ProgressDialog(Forgot_Password.this);
            pdialog.setMessage("Sending...");
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.setCancelable(false);
            pdialog.show();
        }
        @Override
        protected String doInBackground(String... strings)
        {
            // Takes the address from the execute argument, which is the same trimmed value the
            // click handler stored.
            EmailString=strings[0];
            URL url = null;
            HttpURLConnection urlConnection = null;
            try
            {
                // The endpoint path is concatenated directly onto ConfigApp.BASEURL with no
                // separator added.
                url = new URL( ConfigApp.BASEURL + "index.php/capp/forget_password");
                Log.e("Fgt pw > ",""+url);

            }
            catch (MalformedURLException e)
            {

                // Non-fatal report whose description StandardExceptionParser builds from the
                // thread name and the exception; the same pattern repeats for each caught error
                // below.
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Forgot_Password.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());

                res="something";
            }
            try
            {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            catch (IOException e)
            {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Forgot_Password.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());

                res="something";
            }
            try
            {
                urlConnection.setRequestMethod("POST");
            }
            catch (ProtocolException e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Forgot_Password.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());

                res="something";
            }
            // The form content type matches the body that ConfigApp.getQuery writes below;
            // doOutput must be enabled before the output stream is requested.
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoInput (true);
            urlConnection.setDoOutput (true);

            List<PostValuesPair> p = new ArrayList<>();
            // The single email_id field; concatenating with an empty string turns a null argument
            // into the text null.
            p.add( new PostValuesPair("email_id", ""+strings[0]));
            OutputStream os = null;
            try
            {
                Log.e("Fgt parms > ",""+p.toString());
                // Requesting the output stream connects and sends the headers, so every request
                // property must already be set by this point.
                os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(ConfigApp.getQuery(p));
                writer.flush();
                writer.close();
                os.close();
            }
            catch (Exception e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Forgot_Password.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());

                res="something";
            }
            finally
            {
                // Closes the stream again for the path where the write threw before os.close was
                // reached.
                if (os != null)
                {
                    try { os.close(); } catch (IOException ignored) { }
                }
            }
            try
            {
                // HttpURLConnection ignores connect when it is already connected, which it is once
                // the body has been written.
                urlConnection.connect();
            }
            catch (IOException e)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Forgot_Password.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());

                res="something";
            }
            Scanner inStream = null;
            try
            {
                // getInputStream throws IOException for an HTTP error status, which sends control
                // to the outer catch, where res is cleared.
                inStream = new Scanner(urlConnection.getInputStream());
                // nextLine drops line terminators, so a multi-line body is joined into a single
                // string before JSON parsing.
                while (inStream.hasNextLine())
                {
                    res+= (inStream.nextLine());
                }
                Log.i("","RESP"+res);

                inStream.close();


                try
                {
                    // A body that is not a JSON object, such as the plain text false, throws here;
                    // the exception is reported and res keeps the text read, so onPostExecute
                    // still judges it.
                    JSONObject obj = new JSONObject(res);

                    // A key that is present, not JSON null and not empty overwrites the field; a
                    // missing key leaves the earlier value in place.
                    if (!obj.isNull("REG_ID")&&!obj.getString("REG_ID").equalsIgnoreCase(""))
                        REGID =obj.getString("REG_ID");
                    if (!obj.isNull("mobile_no")&&!obj.getString("mobile_no").equalsIgnoreCase(""))
                        MOBILE =obj.getString("mobile_no");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(Forgot_Password.this, null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
            }
            catch (IOException ex)
            {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Forgot_Password.this, null)
                                        .getDescription(Thread.currentThread().getName(), ex))
                        .setFatal(false)
                        .build());
                ex.printStackTrace();
                Log.e("",ex.getMessage()+",\n"+ex.getCause()+"\n"+ex.getLocalizedMessage());
                // Clearing res marks the request as failed, which onPostExecute turns into the
                // Something went wrong toast.
                res="";
            }
            finally
            {
                if (inStream != null)
                    inStream.close();
                // Runs on every outcome, releasing the connection after the body has been read or
                // the read has failed.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return res;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before any navigation or toast, so it is gone before this
            // activity finishes.
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }

            // Only a body equal to "false", ignoring case, counts as an unregistered address. Any
            // other non-empty content opens the OTP screen; an empty string, left by a failed
            // request, shows an error.
            if (!res.isEmpty() && !res.equalsIgnoreCase("false")) {
                // Finishing before startActivity takes this screen off the back stack, so back
                // from the OTP screen does not return here.
                finish();
                Intent i = new Intent(Forgot_Password.this, Forgot_Password_Activation.class);
                i.putExtra("EMAIL", EmailString);
                i.putExtra("REGID", REGID);
                i.putExtra("MOBILE", MOBILE);
                Log.e("Response MOB", ">>" + MOBILE);
                Log.e("Response REGID", ">>" + REGID);
                Log.e("Response RES", ">>" + res);
                startActivity(i);

            }
            else if(res.equalsIgnoreCase("false"))
            {
                Toast.makeText(Forgot_Password.this,"Sorry! Your Email ID is not registered with us",Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(Forgot_Password.this,"Something went wrong",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
