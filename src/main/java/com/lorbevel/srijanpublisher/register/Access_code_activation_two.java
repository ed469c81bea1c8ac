/*
 * Submits an access-code registration to the server and routes the user according to the reply.
 * onCreate builds the views and a non-cancelable progress dialog, then userAccessCodeRegistration
 * posts a form-encoded body built from the launching intent's extras plus device and app details,
 * through a Volley queue under the tag tag_accesscoderegister. The reply's reg_id decides the
 * outcome: the text false keeps the user here and shows status texts, while any other value is
 * read as a numeric id and handed, with mobile, email and password, to Otp_Activation_two before
 * this activity finishes. onStop cancels requests under that tag, and onRestart re-sends when the
 * dialog is still up, so the tag and the dialog state link those two callbacks. The inner register
 * task carries out the same exchange with HttpURLConnection and its own reply handler.
 */
package com.lorbevel.srijanpublisher.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Access_code_activation_two extends Activity {

    JSONObject values;
    /**
     * Set from the server's reg_id just before it is forwarded; for example, reg_id "42" becomes
     * 42 and is sent on as the extra "42".
     */
    int register_id = 0;
    JSONArray arr;
    JSONParser jParser;
    String otp_code = "";
    ProgressBar pbar;
    TextView status, desc, activation_desc;
    Button back_to_registration;
    JSONObject jsonProductObject;

    /**
     * Starts true for every new instance, so onCreate of a fresh instance sends the request. The
     * reply handlers set it false once reg_id has been read, and a network error leaves it true.
     */
    boolean first_time = true;
    private Activity activity;
    private String TAG = Access_code_activation_two.class.getSimpleName();
    private ProgressDialog pDialog;
    /**
     * Shared tag: the request is queued under it and onStop cancels by it, so both uses must keep
     * the same value.
     */
    private String tag_accesscoderegister = "access_coderegister";
    String valid_from, valid_to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed as the default for every thread without its own handler, so from here on any
        // uncaught exception goes to ExceptionHandler with this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Access_code_activation_two.this));
        setContentView(R.layout.success_layout);

        activity = this;
        Fabric.with(activity);
        status = (TextView) findViewById(R.id.textView2);
        desc = (TextView) findViewById(R.id.textView1);
        activation_desc = (TextView) findViewById(R.id.textView3);

        pbar = (ProgressBar) findViewById(R.id.progressBar1);

        back_to_registration = (Button) findViewById(R.id.back_to_registration);

        // Not cancelable, so Back cannot dismiss it while the request runs; only
        // hideProgressDialog closes it, from a reply or an error.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        // True here for a newly created instance, because the field initialiser runs before
        // onCreate.
        if (first_time) {

            userAccessCodeRegistration();
        }

        back_to_registration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
                activity.finish();
            }
        });
    }

    /**
     * Sets the message only when the dialog is closed. If it is already showing, its text stays,
     * so a repeat call from onRestart keeps the earlier message.
     */
    private void showProgressDialog(String message) {
        if (!pDialog.isShowing()) {
            pDialog.setMessage(message);
            pDialog.show();
        }
    }

    /**
     * Guarded so that both the reply path and the error path can call it without dismissing a
     * dialog that is not shown.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Builds and queues one POST whose listeners Volley runs on the main thread, so they touch
     * views directly. The body is assembled in getBody from the current intent when the request is
     * performed, so a re-send from onRestart reads the same extras again.
     */
    private void userAccessCodeRegistration() {
        showProgressDialog("Activating...");
        System.out.println("In userAccessCodeRegistration");
        StringRequest strReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/code_registration",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String res) {

                        System.out.println("In userAccessCodeRegistration res : " + res);
                        Log.d(TAG, "UACR response is Success");
                        // Closed before parsing, so the dialog goes away on both the success
                        // branch and the JSONException branch.
                        hideProgressDialog();
                        try {
                            JSONObject jobj = new JSONObject(res);
                            // getString throws JSONException when reg_id is missing, which lands
                            // in the catch below just like text that is not JSON.
                            System.out.println("Get AccessCode json obj : " + jobj.getString("reg_id"));

                            String regId = jobj.getString("reg_id");
                            first_time = false;
                            pbar.setVisibility(View.GONE);
                            // Compared ignoring case, so both "false" and "FALSE" stay on this
                            // screen. The three views are made visible here, and status and
                            // activation_desc get their text only on this branch.
                            if (regId.equalsIgnoreCase("false")) {
                                status.setVisibility(View.VISIBLE);
                                activation_desc.setVisibility(View.VISIBLE);
                                desc.setVisibility(View.VISIBLE);
                                status.setText(getString(R.string.activation_completed));
                                activation_desc.setText(R.string.activation_desc);
                            } else {

                                // Every other reg_id is read as a decimal int, for example "42"
                                // becomes 42. The value then goes out as a string extra, with
                                // mobile, email and password copied from this activity's own
                                // extras for the OTP step.
                                register_id = Integer.parseInt(regId);
                                Intent i = new Intent(activity, Otp_Activation_two.class);
                                i.putExtra("reg_id", "" + register_id);
                                i.putExtra("purpose", "registration");
                                i.putExtra("mobile", "" + getIntent().getExtras().getString("MOBILE_NO"));
                                i.putExtra("email", "" + getIntent().getExtras().getString("EMAIL_ID"));
                                i.putExtra("password", "" + getIntent().getExtras().getString("PASSWORD"));
                                startActivity(i);
                                // Finishing removes this screen from the back stack, so Back from
                                // the OTP screen does not return here.
                                activity.finish();
                            }
                        } catch (JSONException e) {
                            // Reached for text that is not a JSON object or that lacks reg_id. The
                            // exception is passed to ConfigApp.FabriclogUser, the spinner is
                            // hidden, a toast asks for a retry, and first_time stays true.
                            ConfigApp.FabriclogUser(activity, e);
                            e.printStackTrace();
                            pbar.setVisibility(View.GONE);
                            Toast.makeText(activity, "Invalid server response, try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A network or HTTP failure: the dialog closes and a toast shows, but the progress
                // bar stays visible and no view text changes. Nothing retries automatically.
                System.out.println("In userAccessCodeRegistration err : " + error);
                Log.d(TAG, "UACR Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(activity, "Network error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                // Declares the body as form-encoded; the key/value map built in getBody is turned
                // into bytes by ConfigApp.encodeParameters.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                // Every value is prefixed with "" so that it becomes a String. A missing extra
                // therefore travels as the text null rather than being left out; for example, with
                // no STATE extra, STATE is sent as null.
                Map<String, String> params = new HashMap<String, String>();
                params.put("ACCESS_CODE", "" + getIntent().getExtras().getString("ACCESS_CODE"));
                params.put("EMAIL_ID", "" + getIntent().getExtras().getString("EMAIL_ID"));
                params.put("PASSWORD", "" + getIntent().getExtras().getString("PASSWORD"));
                // The FIRST_NAME extra is sent under the key FULL_NAME, so the name differs
                // between the intent and the request.
                params.put("FULL_NAME", "" + getIntent().getExtras().getString("FIRST_NAME"));
                params.put("LAST_NAME", "" + getIntent().getExtras().getString("LAST_NAME"));
                params.put("MOBILE_NO", "" + getIntent().getExtras().getString("MOBILE_NO"));
                params.put("user_role", "" + getIntent().getExtras().getString("user_role"));
                // USER_SELECTION must be present, since equalsIgnoreCase is called on it. Only "Y"
                // or "y" adds the two category ids; any other value leaves them out.
                if (getIntent().getExtras().getString("USER_SELECTION").equalsIgnoreCase("Y")) {
                    params.put("MAIN_CATEGORY_ID", "" + getIntent().getExtras().getString("MAIN_CATEGORY_ID"));
                    params.put("CATEGORY_ID", "" + getIntent().getExtras().getString("CATEGORY_ID"));
                }
                // A fixed platform marker plus device and app details from ConfigApp, so these
                // fields do not depend on the intent.
                params.put("PLATFORM", "MOBILE");
                params.put("DEVICE_NAME", "" + ConfigApp.getDeviceName());
                params.put("DEVICE_VERSION", "" + ConfigApp.getDeviceVersion());
                params.put("APP_VERSION", "" + ConfigApp.getAppVersion(activity));
                params.put("STATE", "" + getIntent().getExtras().getString("STATE"));
                params.put("CITY", "" + getIntent().getExtras().getString("CITY"));
                params.put("COUNTRY", "" + getIntent().getExtras().getString("COUNTRY"));
                params.put("CODE_TYPE", "" + getIntent().getExtras().getString("CODE_TYPE"));
                params.put("CODE_TYPE_SPECIFY", "" + getIntent().getExtras().getString("CODE_TYPE_SPECIFY"));
                params.put("LICENSE_COUNT", "" + getIntent().getExtras().getString("LICENSE_COUNT"));
                params.put("LICENSE_DURATION", "" + getIntent().getExtras().getString("LICENSE_DURATION"));
                params.put("CODE_SELTYPE", "" + getIntent().getExtras().getString("CODE_SELTYPE"));

                System.out.println("Get AccessCode details 1 : " + getIntent().getExtras().getString("ACCESS_CODE"));
                System.out.println("Get AccessCode details 2 : " + getIntent().getExtras().getString("EMAIL_ID"));
                // The password line prints a fixed mask instead of the value; the other lines echo
                // each field to standard output.
                System.out.println("Get AccessCode details 3 : ****");
                System.out.println("Get AccessCode details 4 : " + getIntent().getExtras().getString("FIRST_NAME"));
                System.out.println("Get AccessCode details 5 : " + getIntent().getExtras().getString("MOBILE_NO"));
                System.out.println("Get AccessCode details 6 : " + getIntent().getExtras().getString("user_role"));

                // These two print whatever the extras hold, even when USER_SELECTION has left them
                // out of the body.
                System.out.println("Get AccessCode details 7 : " + getIntent().getExtras().getString("MAIN_CATEGORY_ID"));
                System.out.println("Get AccessCode details 8 : " + getIntent().getExtras().getString("CATEGORY_ID"));
                System.out.println("Get AccessCode details 9 : MOBILE");
                System.out.println("Get AccessCode details 10 : " + ConfigApp.getDeviceName());
                System.out.println("Get AccessCode details 11 : " + ConfigApp.getDeviceVersion());
                System.out.println("Get AccessCode details 12 : " + ConfigApp.getAppVersion(activity));

                System.out.println("Get AccessCode details 13 : " + getIntent().getExtras().getString("CODE_TYPE"));
                System.out.println("Get AccessCode details 14 : " + getIntent().getExtras().getString("CODE_TYPE_SPECIFY"));
                System.out.println("Get AccessCode details 15 : " + getIntent().getExtras().getString("LICENSE_COUNT"));
                System.out.println("Get AccessCode details 16 : " + getIntent().getExtras().getString("LICENSE_DURATION"));
                System.out.println("Get AccessCode details 17 : " + getIntent().getExtras().getString("CODE_SELTYPE"));
                System.out.println("Get AccessCode details 18 : " + getIntent().getExtras().getString("CITY"));
                System.out.println("Get AccessCode details 19 : " + getIntent().getExtras().getString("STATE"));
                System.out.println("Get AccessCode details 20 : " + getIntent().getExtras().getString("COUNTRY"));
                System.out.println("Get AccessCode details 21 : " + getIntent().getExtras().getString("LAST_NAME"));
                // By this point the map holds at least PLATFORM and the device fields, so the
                // encoded bytes are returned.
                if (params.size() > 0)
                    return ConfigApp.encodeParameters(params);
                else
                    return null;
            }
        };
        // Queued on the app-wide Volley queue under the shared tag; onStop may cancel it before a
        // reply arrives.
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_accesscoderegister);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels by tag. A cancelled Volley request delivers neither a reply nor an error, so
        // hideProgressDialog is not reached and the dialog stays showing for onRestart to detect.
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_accesscoderegister);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The dialog stays shown only while a request was pending when the screen stopped.
        if (pDialog.isShowing()) {
            // The new request rebuilds its body from the same intent, and showProgressDialog
            // leaves the dialog that is already shown as it is.
            userAccessCodeRegistration();
        }
    }

    /**
     * Runs the same registration on a background thread with HttpURLConnection instead of Volley.
     * doInBackground sends the same fields and returns the raw reply, and onPostExecute applies
     * the reg_id branching on the main thread with literal texts.
     */
    class register extends AsyncTask<Void, Void, String> {

        /**
         * Accumulates the reply text. onPostExecute parses this field rather than its argument,
         * which holds the same string because doInBackground returns it.
         */
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... arg0) {

            HttpURLConnection urlConnection = null;
            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL + "index.php/capp/code_registration");
                Log.d("Reg Accode > ", "" + url);
            } catch (MalformedURLException e2) {
                e2.printStackTrace();
            }
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // A read timeout of 10 000 ms and a connect timeout of 15 000 ms, both set before the
            // connection opens.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            try {
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Output must be enabled before getOutputStream is called, or HttpURLConnection
            // refuses to supply a stream for the POST body.
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);


            // A list rather than a map, so the fields go out in the order added. The keys, the
            // FULL_NAME mapping and the USER_SELECTION rule match getBody above.
            List<PostValuesPair> params = new ArrayList<PostValuesPair>();
            params.add(new PostValuesPair("ACCESS_CODE", "" + getIntent().getExtras().getString("ACCESS_CODE")));
            params.add(new PostValuesPair("EMAIL_ID", "" + getIntent().getExtras().getString("EMAIL_ID")));
            params.add(new PostValuesPair("PASSWORD", "" + getIntent().getExtras().getString("PASSWORD")));
            params.add(new PostValuesPair("FULL_NAME", "" + getIntent().getExtras().getString("FIRST_NAME")));
            params.add(new PostValuesPair("LAST_NAME", "" + getIntent().getExtras().getString("LAST_NAME")));
            params.add(new PostValuesPair("MOBILE_NO", "" + getIntent().getExtras().getString("MOBILE_NO")));
            params.add(new PostValuesPair("user_role", "" + getIntent().getExtras().getString("user_role")));
            if (getIntent().getExtras().getString("USER_SELECTION").equalsIgnoreCase("Y")) {
                params.add(new PostValuesPair("MAIN_CATEGORY_ID", "" + getIntent().getExtras().getString("MAIN_CATEGORY_ID")));
                params.add(new PostValuesPair("CATEGORY_ID", "" + getIntent().getExtras().getString("CATEGORY_ID")));
            }
            params.add(new PostValuesPair("PLATFORM", "MOBILE"));
            params.add(new PostValuesPair("DEVICE_NAME", "" + ConfigApp.getDeviceName()));
            params.add(new PostValuesPair("DEVICE_VERSION", "" + ConfigApp.getDeviceVersion()));
            params.add(new PostValuesPair("APP_VERSION", "" + ConfigApp.getAppVersion(activity)));
            params.add(new PostValuesPair("STATE", "" + getIntent().getExtras().getString("STATE")));
            params.add(new PostValuesPair("CITY", "" + getIntent().getExtras().getString("CITY")));
            params.add(new PostValuesPair("COUNTRY", "" + getIntent().getExtras().getString("COUNTRY")));
            params.add(new PostValuesPair("CODE_TYPE", "" + getIntent().getExtras().getString("CODE_TYPE")));
            params.add(new PostValuesPair("CODE_TYPE_SPECIFY", "" + getIntent().getExtras().getString("CODE_TYPE_SPECIFY")));
            params.add(new PostValuesPair("LICENSE_COUNT", "" + getIntent().getExtras().getString("LICENSE_COUNT")));
            params.add(new PostValuesPair("LICENSE_DURATION", "" + getIntent().getExtras().getString("LICENSE_DURATION")));
            params.add(new PostValuesPair("CODE_SELTYPE", "" + getIntent().getExtras().getString("CODE_SELTYPE")));


            System.out.println("Get AccessCode details 1 : " + getIntent().getExtras().getString("ACCESS_CODE"));
            System.out.println("Get AccessCode details 2 : " + getIntent().getExtras().getString("EMAIL_ID"));
            System.out.println("Get AccessCode details 3 : ****");
            System.out.println("Get AccessCode details 4 : " + getIntent().getExtras().getString("FIRST_NAME"));
            System.out.println("Get AccessCode details 5 : " + getIntent().getExtras().getString("MOBILE_NO"));
            System.out.println("Get AccessCode details 6 : " + getIntent().getExtras().getString("user_role"));

            System.out.println("Get AccessCode details 7 : " + getIntent().getExtras().getString("MAIN_CATEGORY_ID"));
            System.out.println("Get AccessCode details 8 : " + getIntent().getExtras().getString("CATEGORY_ID"));
            System.out.println("Get AccessCode details 9 : MOBILE");
            System.out.println("Get AccessCode details 10 : " + ConfigApp.getDeviceName());
            System.out.println("Get AccessCode details 11 : " + ConfigApp.getDeviceVersion());
            System.out.println("Get AccessCode details 12 : " + ConfigApp.getAppVersion(activity));

            System.out.println("Get AccessCode details 13 : " + getIntent().getExtras().getString("CODE_TYPE"));
            System.out.println("Get AccessCode details 14 : " + getIntent().getExtras().getString("CODE_TYPE_SPECIFY"));
            System.out.println("Get AccessCode details 15 : " + getIntent().getExtras().getString("LICENSE_COUNT"));
            System.out.println("Get AccessCode details 16 : " + getIntent().getExtras().getString("LICENSE_DURATION"));
            System.out.println("Get AccessCode details 17 : " + getIntent().getExtras().getString("CODE_SELTYPE"));
            System.out.println("Get AccessCode details 18 : " + getIntent().getExtras().getString("CITY"));
            System.out.println("Get AccessCode details 19 : " + getIntent().getExtras().getString("STATE"));
            System.out.println("Get AccessCode details 20 : " + getIntent().getExtras().getString("COUNTRY"));
            System.out.println("Get AccessCode details 21 : " + getIntent().getExtras().getString("LAST_NAME"));
            OutputStream os = null;
            try {
                os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // ConfigApp.getQuery turns the pair list into the body string, which is written as
                // UTF-8. Closing the writer flushes it before the reply is read.
                writer.write(ConfigApp.getQuery(params));
                writer.flush();
                writer.close();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                urlConnection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Scanner inStream = null;
            try {
                // getInputStream waits for the server's reply and throws IOException for an HTTP
                // error status.
                inStream = new Scanner(urlConnection.getInputStream());
            } catch (IOException e) {

                e.printStackTrace();
            }

            // Lines are joined with no separator, so a reply spread over several lines becomes one
            // string. A JSON reply stays parseable when its breaks fall between tokens.
            while (inStream.hasNextLine())
                val += (inStream.nextLine());

            inStream.close();

            return val;
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);
            try {
                System.out.println("Get AccesCode Activation aa222 :" + args);
                Log.i("", "<><><><><><><>" + args);
                JSONObject jobj = new JSONObject(val);
                System.out.println("Get AccessCode json obj : " + jobj.getString("reg_id"));

                String regId = jobj.getString("reg_id");
                first_time = false;
                pbar.setVisibility(View.GONE);
                // The same case-insensitive false check as the Volley path, but here the messages
                // are literal strings rather than resources. A JSONException only prints its
                // trace, with no toast and no change to the spinner.
                if (regId.equalsIgnoreCase("false")) {
                    status.setVisibility(View.VISIBLE);
                    activation_desc.setVisibility(View.VISIBLE);
                    desc.setVisibility(View.VISIBLE);
                    status.setText("Sorry! Your Bookhouse account has not been Completed");
                    activation_desc.setText("For any assistance mail to info@bookhouse.example");
                } else {

                    // The same hand-off as the Volley path: the parsed id, the purpose
                    // registration and the three credentials go to Otp_Activation_two, and this
                    // screen finishes.
                    register_id = Integer.parseInt(regId);
                    Intent i = new Intent(activity, Otp_Activation_two.class);
                    i.putExtra("reg_id", "" + register_id);
                    i.putExtra("purpose", "registration");
                    i.putExtra("mobile", "" + getIntent().getExtras().getString("MOBILE_NO"));
                    i.putExtra("email", "" + getIntent().getExtras().getString("EMAIL_ID"));
                    i.putExtra("password", "" + getIntent().getExtras().getString("PASSWORD"));
                    startActivity(i);
                    activity.finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
