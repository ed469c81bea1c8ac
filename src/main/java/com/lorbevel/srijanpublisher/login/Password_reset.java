/*
 * Takes reg_id and otp from the launching intent, checks the two password fields on each tap, and
 * runs reset_pwd. That task blocks the screen with a progress dialog, posts reg_id, otp and the
 * trimmed new password as a form, and joins the reply into one string. onPostExecute picks the
 * outcome from that string: "true", "error" (set for any exception) or anything else.
 */
package com.lorbevel.srijanpublisher.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Last step of "forgot password": after verify_otp accepted the OTP, the new password is posted to
 * password_reset with the same reg_id and otp. A plain "true" reply returns to SignIn.
 */
public class Password_reset extends AppCompatActivity {

    EditText newpw, confirmpw;
    Button reset;
    /**
     * Both are replaced by the intent extras in onCreate; a missing extra gives null, which "" +
     * null later sends as the text "null".
     */
    String REGID = "", OTP = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler applies to every thread in the process, not only this screen.
        // Setting it before the layout means errors during the rest of setup reach it too.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Password_reset.this));
        setContentView(R.layout.activity_password_reset);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("Reset Password");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        REGID = getIntent().getStringExtra("reg_id");
        OTP = getIntent().getStringExtra("otp");

        newpw = (EditText) findViewById(R.id.reset_new_pwd);
        confirmpw = (EditText) findViewById(R.id.reset_confirm_pwd);
        reset = (Button) findViewById(R.id.reset_pwd_btn);

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newpw.setError(null);
                confirmpw.setError(null);
                // Same checks, in the same order, as Change_pwd_fragment.
                if (newpw.getText().toString().equalsIgnoreCase("")) {
                    newpw.setError("Please enter your new password");
                    newpw.requestFocus();
                } else if (confirmpw.getText().toString().equalsIgnoreCase("")) {
                    confirmpw.setError("Please confirm your password");
                    confirmpw.requestFocus();
                } else if (newpw.getText().length() < 6) {
                    newpw.setError("Please use atleast 6 characters");
                    newpw.requestFocus();
                } else if (confirmpw.getText().length() < 6) {
                    confirmpw.setError("Please use atleast 6 characters");
                    confirmpw.requestFocus();
                } else if (!(newpw.getText().toString().equals(confirmpw.getText().toString()))) {
                    newpw.setError("Passwords doesn't match");
                    newpw.requestFocus();
                } else {
                    // A new task is created on each valid tap, because an AsyncTask instance can
                    // execute only once.
                    new reset_pwd().execute();
                }
            }
        });
    }

    class reset_pwd extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;
        /**
         * val collects the reply lines; the catch block overwrites it with "error".
         */
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Password_reset.this);
            // Non-cancelable, so the dialog cannot be dismissed and the button tapped again while
            // a request is running.
            pd.setCancelable(false);
            pd.setMessage("Updating Password...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            OutputStream os = null;
            Scanner n = null;
            try {
                // Timeouts are in milliseconds: 15 s to connect, then 10 s for each read.
                conn = (HttpURLConnection) new URL(ConfigApp.BASEURL + "index.php/capp/password_reset").openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();
                params1.add(new PostValuesPair("reg_id", "" + REGID));
                params1.add(new PostValuesPair("otp", "" + OTP));
                // The password is trimmed before sending, so leading or trailing spaces typed in
                // the field are not part of it.
                params1.add(new PostValuesPair("new_pwd", newpw.getText().toString().trim()));

                os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // ConfigApp.getQuery turns the pairs into the form-encoded body expected by the
                // Content-Type set above.
                writer.write(ConfigApp.getQuery(params1));
                writer.flush();
                writer.close();
                os.close();

                n = new Scanner(conn.getInputStream());
                while (n.hasNextLine()) {
                    // Lines are joined with no separator, so a reply of "true" followed by a
                    // newline still compares equal to "true".
                    val += n.nextLine();
                }
                n.close();
            } catch (Exception e) {
                // HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, so server
                // errors land here along with timeouts and network failures.
                ConfigApp.FabriclogUser(Password_reset.this, e);
                val = "error";
            } finally {
                // The finally block repeats the closes so they also run when an exception skipped
                // the ones in the try.
                if (n != null) {
                    n.close();
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Only a body equal to "true", ignoring case, is success. An empty reply or any other
            // text, such as a rejected OTP, falls to the last branch.
            if (result.equalsIgnoreCase("true")) {
                Toast.makeText(Password_reset.this, "Password changed successfully. Please sign in", Toast.LENGTH_SHORT).show();
                // Goes back to the SignIn already below in the stack, or opens a new one.
                Intent i = new Intent(Password_reset.this, SignIn.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                finish();
            } else if (result.equalsIgnoreCase("error")) {
                Toast.makeText(Password_reset.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Password_reset.this, "Sorry, password not updated", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
