/*
 * Runs the account activation screen. It shows the masked mobile number and email passed in the
 * launching intent, lets the user submit a verification code, and gives them five minutes to do
 * so. Tapping the activate image starts a check_otp task. That task posts the code with the
 * intent's reg_id, purpose and access_code, parses the validity dates from the JSON reply into
 * activity fields, and on success opens Activation_success_two. A MyCount timer drives the
 * countdown label and returns to LaunchingActivity when it runs out. Each resend restarts the
 * timer, and the resend link hides itself after the third request.
 */
package com.lorbevel.srijanpublisher.register;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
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
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Otp_Activation extends AppCompatActivity {

    Tracker t;
    TextView mobile, email;
    private ImageView activate_img;
    private TextView resend;
    TextView resend_txt;
    Toolbar toolbar;
    JSONObject jsonProductObject;
    EditText activate_txt;
    /**
     * Filled by check_otp on the background thread from the server's JSON and read back in
     * onPostExecute; they start empty, and any not yet assigned keep their earlier values if
     * parsing fails.
     */
    String valid_from = "";
    String valid_to = "";
    String duration = "", type = "";
    /**
     * Kept as a field so that onPostExecute, which runs after onPreExecute created it, can dismiss
     * it.
     */
    ProgressDialog pd;
    TextView timer;
    /**
     * The single running countdown; the resend handlers cancel and replace it, and onDestroy
     * cancels it.
     */
    MyCount timerCount;
    check_otp cotp;
    /**
     * Number of taps on the resend link; values 1 to 3 pick which dialog appears, and any higher
     * value matches no branch and shows nothing.
     */
    int code_send = 0;
    int back=0;
    JSONObject values;
    JSONParser jParser;
    JSONArray arr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default uncaught-exception handler is process-wide, so this applies to every thread
        // of the app, not only this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.otp_activation_layout);


        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // The cast requires the app's Application class to be GoogleAnalyticsApp; the same tracker
        // t is used by check_otp to report its non-fatal exceptions.
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Otp_Activation");
        t.send(new HitBuilders.ScreenViewBuilder().build());


        toolbar = (Toolbar) findViewById(R.id.include1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Activation");

        mobile = (TextView) findViewById(R.id.mobile_no);
        email = (TextView) findViewById(R.id.email_id);
        activate_img = (ImageView) findViewById(R.id.activate_btn);
        resend = (TextView) findViewById(R.id.resend);
        activate_txt = (EditText) findViewById(R.id.activate_txt);
        resend_txt = (TextView) findViewById(R.id.resend_txt);
        timer = (TextView) findViewById(R.id.timer);

        // Mask the mobile number except its first three and positions 7-9
        String mblastntwo_char = "";
        // Concatenating with an empty string turns a missing extra into the text "null" rather
        // than a null reference, but getExtras() itself must be non-null, so the activity has to
        // be started with a bundle.
        String number = "" + getIntent().getExtras().getString("mobile");
        char[] mobile_no = number.toCharArray();
        // Example: 9876543210 keeps indices 0 to 2 and 7 to 9 and becomes 987****210; any
        // character past index 9 is starred, and a shorter number keeps only those indices that
        // exist.
        for(int k = 0; k<mobile_no.length; k++){
            if(k == 0 || k == 1 || k ==2 || k == 7 || k == 8 || k ==9)
                mblastntwo_char += mobile_no[k];
            else
                mblastntwo_char = mblastntwo_char + "*";

        }
        // Mask the email's local part except its first four characters
        String email_first_four_char = "";
        String email = "" + getIntent().getExtras().getString("email");
        // Only the text before the first @ is masked and the text after the last @ is shown as the
        // domain; with no @ the array has one element, so the whole string also appears unmasked
        // after the @.
        String[] split_email = email.split("@");
        char[] email_id = split_email[0].toCharArray();
        // Example: a local part abcdefg keeps abcd and becomes abcd***; a local part of four or
        // fewer characters is shown in full.
        for(int k = 0; k<email_id.length; k++){
            if(k == 0 || k == 1 || k ==2 || k == 3)
                email_first_four_char += email_id[k];
            else
                email_first_four_char = email_first_four_char + "*";

        }

        mobile.setText("Mobile No: "+mblastntwo_char);
        this.email.setText("Email ID: " + email_first_four_char +"@"+ split_email[split_email.length-1]);

        activate_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only sets an inline error; whitespace-only input passes this
                // check and is trimmed to empty before it is posted.
                if (!activate_txt.getText().toString().equalsIgnoreCase("")) {
                    // A new task is created on each tap, since an AsyncTask instance can be
                    // executed only once.
                    cotp = new check_otp();
                    cotp.execute();
                } else {
                    activate_txt.setError("Please enter code");
                }
            }
        });

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count rises on the tap itself; a code is only requested from the dialog's
                // button handler.
                code_send++;
                if (code_send == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Otp_Activation.this);
                    builder.setTitle("Activation Alert!");
                    builder.setMessage("We have resent the verification code again. Please check your Mobile/Email " +
                            "\nYour Verification Code is valid for only 10mins " +
                            "\nPlease use the latest Verification Code")
                            .setCancelable(false)
                            .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Requests a new code using the same reg_id and purpose extras
                                    // that check_otp later posts with the entered code.
                                    ConfigApp.send_code(getApplicationContext(), getIntent().getExtras().getString("reg_id"), getIntent().getExtras().getString("purpose"));
                                    if (timerCount != null) {
                                        // Cancelling and replacing the timer restarts the full
                                        // 300000 ms window; left running, the old timer would keep
                                        // updating the label and its onFinish would still close
                                        // the screen.
                                        timerCount.cancel();
                                        timerCount = new MyCount(300000, 1000);
                                        timerCount.start();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();

                } else if (code_send == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Otp_Activation.this);
                    builder.setTitle("Activation Alert!");
                    builder.setMessage("You have 1 more attempt to get the verification code " +
                            " \nYour Verification Code is valid for only 10mins " +
                            "\nPlease use the latest Verification Code")
                            .setCancelable(false)
                            .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ConfigApp.send_code(getApplicationContext(), getIntent().getExtras().getString("reg_id"), getIntent().getExtras().getString("purpose"));
                                    if (timerCount != null) {
                                        timerCount.cancel();
                                        timerCount = new MyCount(300000, 1000);
                                        timerCount.start();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();

                } else if (code_send == 3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Otp_Activation.this);
                    builder.setTitle("Activation Alert!");
                    builder.setMessage(getResources().getString(R.string.activation_message))
                            .setCancelable(false)
                            .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ConfigApp.send_code(getApplicationContext(), getIntent().getExtras().getString("reg_id"), getIntent().getExtras().getString("purpose"));
                                    // Third and last resend: the link and its label are hidden, so
                                    // no more codes can be requested from this screen.
                                    resend.setVisibility(View.GONE);
                                    resend_txt.setVisibility(View.GONE);
                                    if (timerCount != null) {
                                        timerCount.cancel();
                                        timerCount = new MyCount(300000, 1000);
                                        timerCount.start();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();

                }
            }
        });

        // Initial window of 300000 ms, five minutes, ticking every 1000 ms, so the label updates
        // once a second.
        timerCount = new MyCount(300000, 1000);
        timerCount.start();
    }


    /**
     * Runs the verification request off the main thread. doInBackground fills the activity's
     * valid_from, valid_to, duration and type fields and returns the raw reply or the marker
     * Error. onPostExecute then decides on the main thread whether to stay or move on.
     */
    class check_otp extends AsyncTask<Void, Void, String> {

        String val = "";
        /**
         * Set only when reading the response throws; onPostExecute then shows a connection message
         * and leaves the user on this screen.
         */
        boolean failed = false;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Otp_Activation.this);
            pd.setMessage("Verifying...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            URL url = null;
            try {
                // Each connection step below reports its exception to the tracker as non-fatal and
                // then carries on with the next step.
                url = new URL(ConfigApp.BASEURL + "index.php/capp/check_otp");
            } catch (MalformedURLException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Otp_Activation.this, null)
                                .getDescription(Thread.currentThread().getName(),e))
                        .setFatal(false)
                        .build());
            }
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Otp_Activation.this, null)
                                .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            try {
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Otp_Activation.this, null)
                                .getDescription(Thread.currentThread().getName(),e))
                        .setFatal(false)
                        .build());
            }
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // Posted form fields are the trimmed code, then reg_id, purpose and access_code from
            // the launching intent, then the stored FCM id; the empty-string prefix sends a
            // missing value as the text null.
            List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();

            params1.add(new PostValuesPair("otp", "" + activate_txt.getText().toString().trim()));
            params1.add(new PostValuesPair("reg_id", "" + getIntent().getExtras().getString("reg_id")));
            params1.add(new PostValuesPair("purpose", "" + getIntent().getExtras().getString("purpose")));
            params1.add(new PostValuesPair("access_code", "" + getIntent().getExtras().getString("access_code")));

            String fcm_reg_id = ConfigApp.getKey(getApplicationContext(), "FCMRegID");
            params1.add(new PostValuesPair("fcm_reg_id", "" + fcm_reg_id));

            OutputStream os = null;
            BufferedWriter writer = null;
            try {
                os = urlConnection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // ConfigApp.getQuery turns the pairs into the body matching the form-encoded
                // Content-Type set above; setDoOutput(true) is what allows getOutputStream to be
                // used.
                writer.write(ConfigApp.getQuery(params1));
                writer.flush();
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Otp_Activation.this, null)
                                .getDescription(Thread.currentThread().getName(),e))
                        .setFatal(false)
                        .build());
            } finally {
                // Errors on close are ignored here, since the body was already flushed or its
                // failure already reported.
                try {
                    if (writer != null)
                        writer.close();
                    if (os != null)
                        os.close();
                } catch (IOException e) {
                }
            }
            try {
                urlConnection.connect();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Otp_Activation.this, null)
                                .getDescription(Thread.currentThread().getName(),e))
                        .setFatal(false)
                        .build());
            }
            Scanner inStream = null;
            try {
                inStream = new Scanner(urlConnection.getInputStream());
                // Lines are joined with no separator, so a multi-line reply becomes one string
                // before JSON parsing.
                while (inStream.hasNextLine())
                    val += (inStream.nextLine());
                inStream.close();
                Log.i("", "otp_returns::::" + val);
            } catch (IOException e) {
                failed = true;
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Otp_Activation.this, null)
                                .getDescription(Thread.currentThread().getName(),e))
                        .setFatal(false)
                        .build());
            } finally {
                // Runs whether or not reading succeeded, releasing the connection in both cases.
                urlConnection.disconnect();
            }
            // A reply of false, or an empty body, becomes the marker Error; any other text is
            // treated as a JSON object.
            if (val.equalsIgnoreCase("false") || val == null || val.equalsIgnoreCase("")) {
                val = "Error";
            } else {
                try {
                    // All four keys must be present. A missing key or non-JSON text throws, which
                    // is reported and logged. The raw reply is still returned, and the fields not
                    // yet assigned keep their earlier values.
                    JSONObject jsonObject = new JSONObject(val);
                    valid_from = jsonObject.getString("VALID_FROM");
                    valid_to = jsonObject.getString("VALID_TO");
                    duration = jsonObject.getString("duration");
                    type = jsonObject.getString("type");

                } catch (JSONException e) {
                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(Otp_Activation.this, null)
                                    .getDescription(Thread.currentThread().getName(),e))
                            .setFatal(false)
                            .build());
                    Log.e("Error Message", e.getMessage());
                }
            }
            return val;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("", "mob act>>>>>>>>>" + s + "," + valid_from + "," + valid_to);
            if (pd != null && pd.isShowing())
                pd.dismiss();
            // The connection failure is checked first, so its message takes priority over the
            // reply text.
            if (failed) {
                Toast.makeText(Otp_Activation.this, "Unable to verify. Please check your connection and try again", Toast.LENGTH_SHORT).show();
                return;
            }
            if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("Error")) {

                if (!s.equalsIgnoreCase("Error")) {

                    Toast.makeText(Otp_Activation.this, "Sorry! Otp entering is failed. Please activate in web", Toast.LENGTH_SHORT).show();
                } else {
                    // Shown for the Error marker, which stands for a reply of false or an empty
                    // body.
                    Toast.makeText(Otp_Activation.this, "Please enter valid OTP", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The validity dates and a readable duration are passed as extras to the success
                // screen.
                Intent intent = new Intent(Otp_Activation.this, Activation_success_two.class);
                intent.putExtra("valid_from", "" + valid_from);
                intent.putExtra("valid_to", "" + valid_to);
                String diff = "";
                try {
                    // Example: duration 1 with type MONTH gives 1 MONTH, while duration 6 gives 6
                    // MONTHS; a non-numeric duration throws, the exception is swallowed, and diff
                    // is passed empty.
                    int duration_no = Integer.parseInt(duration);
                    if(duration_no==1)
                        diff = duration + " " +type;
                    else
                        diff = duration + " " +type+"S";
                } catch (Exception e) {}
                intent.putExtra("diff",diff);
                startActivity(intent);
                // Closing this screen triggers onDestroy, which cancels the countdown so it cannot
                // send the user to LaunchingActivity afterwards.
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: Skip finishes the activity without activating, and Cancel
        // keeps the user on the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(Otp_Activation.this);
        builder.setCancelable(false);
        builder.setTitle("Alert!");
        builder.setMessage("You have to activate your account. Please enter Verification code");
        builder.setPositiveButton("Skip", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the window runs out the user is sent to LaunchingActivity and this screen
            // closes, so a code can no longer be entered here.
            startActivity(new Intent(Otp_Activation.this, LaunchingActivity.class));
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            long millis = millisUntilFinished;
            // Example: 299000 ms gives 4 whole minutes and 299 % 60 = 59 seconds, shown as 04:59;
            // the modulo keeps the seconds in the range 0 to 59.
            String minutesstr = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millis));
            String secondsstr = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
            timer.setText("Activate within " + minutesstr + ":" + secondsstr + " mintues!");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from starting LaunchingActivity after this activity is
        // gone, for example after Skip or a successful activation.
        if (timerCount != null)
            timerCount.cancel();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees the period when this screen
        // is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
