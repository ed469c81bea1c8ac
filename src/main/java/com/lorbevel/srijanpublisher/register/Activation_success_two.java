/*
 * Drives the screen shown after an account has been activated or renewed: it reads validity dates
 * and login details from the starting intent, shows the validity range, and on a tap logs the user
 * in without asking for credentials. Login is two chained Volley requests on the main thread: a
 * POST that fills the many String fields of the activity, then a category_list GET whose callback
 * reads those fields to build c_id and writes everything to ConfigApp storage. The category
 * request is queued only from inside the first callback, so the fields are always set before the
 * second callback reads them. After storing, the flow registers the push id in the background and
 * routes to Otp_Login, a renew/upgrade dialog or LaunchingActivity. The inner AsyncTask repeats
 * the renewal login with HttpURLConnection on a worker thread and keeps its own copies of the
 * fields. onStop cancels the queued requests by tag.
 */
package com.lorbevel.srijanpublisher.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.ServerUtilities;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that turns a fresh activation into a signed-in session; most fields are scratch state
 * written by one network callback and read by the next, so they are only meaningful after the
 * login response has arrived.
 */
public class Activation_success_two extends AppCompatActivity {
    /**
     * Log tag shared by every callback in this class, including the anonymous listeners.
     */
    private String TAG = Activation_success_two.class.getSimpleName();
    private Activity activity;
    /**
     * Holds the push registration task while it runs; GCMRegister sets it and the task clears it
     * in onPostExecute.
     */
    private AsyncTask<Void, Void, Void> mRegisterTask;
    private TextView start_learning;
    /**
     * Month and day split of the validity span worked out in onCreate; they only choose which
     * branch sets the subscription text.
     */
    long months = 0, days = 0;
    /**
     * Validity dates from the starting intent, expected in yyyy-MM-dd form because
     * simpleDateFormat parses them with that pattern.
     */
    String valid_from = "", valid_to = "";
    TextView subscription;
    SimpleDateFormat simpleDateFormat;
    /**
     * One progress dialog reused by both login flows; showProgressDialog and hideProgressDialog
     * check isShowing so repeated calls neither stack nor fail.
     */
    private ProgressDialog pDialog;
    /**
     * Credentials and purpose from the intent; the click handler uses email/password login only
     * when both credentials are non-empty, otherwise it looks at loginType.
     */
    String emailReg = "", passwordReg = "", loginType = "";
    /**
     * Volley tags, one per request kind; each request is queued under its tag so onStop can cancel
     * exactly these four.
     */
    private String tag_loginaccount = "login_account", tag_categorylist = "user_categorylist", tag_loginaccount_renewal = "login_account_renewal", tag_categorylist_renewal = "user_categorylist_renewal";
    /**
     * Profile fields filled by the login response and read later by the category callback and the
     * storage step; the family and sibling ids start at "0", and successful parsing overwrites
     * every one of them.
     */
    String res = "", image_path = "", profile_completion_percent = "", active_status = "", active = "", sibling_account = "", add_account = "", reg_type = "", mobile_no = "",
            valid_status = "", status = "", k12 = "", mc_id = "", c_id = "", fname = "", reg_id = "",
            valid_from_volley = "", valid_to_volley = "", username = "", reg_created_date = "",
            user_reg_type = "", donor_id = "", benefy_id = "", father_id = "0", mother_id = "0", stud_id = "0", sibiling_id = "0", family_id = "0", family_acc = "0", admin_page = "", user_role = "", reg_via = "";

    /**
     * Running welcome-notification task, cleared by the task itself when it finishes.
     */
    private AsyncTask<Void, Void, Void> reqWelcomeNotify;

    /**
     * Device kind sent to the server; each login method recomputes it from ConfigApp.isTablet just
     * before building its request.
     */
    String device = "Mobile";

    /**
     * Category list from the most recent category_list response, shared by the Volley callbacks
     * and the inner AsyncTask.
     */
    private JSONArray arr;

    /**
     * Extra profile values stored after a successful login; myreferralcode is reset to an empty
     * string by each Volley login response.
     */
    String class_name = "", ref_accesscode = "", myreferralcode = "";

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installs the default uncaught exception handler for every thread that has none of its
        // own, so crashes from the callbacks below also reach ExceptionHandler bound to this
        // activity.
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Activation_success_two.this));
        setContentView(R.layout.activation_success_redesign_layout);

        activity = Activation_success_two.this;

        Fabric.with(activity);

        subscription = (TextView) findViewById(R.id.subscription);
        start_learning = (TextView) findViewById(R.id.start_learning);

        // Parses the date-only validity strings; time of day is absent, so each parsed Date is
        // local midnight of that day.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // The progress dialog is built once and made non-cancelable so the user cannot dismiss it
        // while a login request is pending.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        // The activity must be started with an extras bundle: getExtras() returns null when there
        // is none, and each of these calls would then throw.
        valid_from = getIntent().getExtras().getString("valid_from");
        valid_to = getIntent().getExtras().getString("valid_to");
        emailReg = getIntent().getExtras().getString("email");
        passwordReg = getIntent().getExtras().getString("password");
        loginType = getIntent().getExtras().getString("reg_purpose");

        // The span is only computed when a start date was passed; otherwise months and days stay 0
        // and the else branches below pick the text.
        if (!TextUtils.isEmpty(valid_from)) {

            Date sdate = null, edate = null;

            try {
                try {
                    // Both dates must parse for the difference below; printDifference needs two
                    // non-null dates.
                    sdate = simpleDateFormat.parse(valid_from);
                    edate = simpleDateFormat.parse(valid_to);
                } catch (ParseException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }

                // Whole days between start and end, truncated toward zero by printDifference.
                long difference = printDifference(sdate, edate);

                int difInt = (int) difference;

                // Spans over 7 days are split into 30-day months plus leftover days; for example
                // 45 days gives month 1 and day 15, so months becomes 1 and days 15, while 60 days
                // gives months 2 and days left at 0.
                if (difInt > 7) {
                    int month = (int) difference / 30;
                    int day = (int) difference % 30;

                    if (day != 0) {
                        months = month;
                        days = day;
                    } else {
                        months = month;
                    }
                } else {
                    // Spans of 7 days or fewer keep the day count as it is, for example 5 days
                    // leaves months 0 and days 5.
                    days = difference;
                }

            } catch (android.net.ParseException e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }

            // Parses the same dates again and stores the full span in days, so after this block
            // days holds the total day count (45 in the earlier example) while months keeps the
            // value from the split.
            try {
                try {
                    sdate = simpleDateFormat.parse(valid_from);
                    edate = simpleDateFormat.parse(valid_to);
                } catch (ParseException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }

                days = printDifference(sdate, edate);
            } catch (android.net.ParseException e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
        }

        // Each of the four branches sets the same message, so the visible text depends only on
        // valid_from and valid_to as formatted by ConfigApp.convertDate; months and days only
        // decide which branch runs.
        if (months != 0) {
            if (days != 0) {
                subscription.setText("Your account validity starts from " + "\n" + ConfigApp.convertDate(valid_from) + "" + "  to  " + ConfigApp.convertDate(valid_to));
            } else {
                subscription.setText("Your account validity starts from " + "\n" + ConfigApp.convertDate(valid_from) + "" + "  to  " + ConfigApp.convertDate(valid_to));
            }
        } else {
            if (days == 1) {
                subscription.setText("Your account validity starts from " + "\n" + ConfigApp.convertDate(valid_from) + "" + "  to  " + ConfigApp.convertDate(valid_to));
            } else {
                subscription.setText("Your account validity starts from " + "\n" + ConfigApp.convertDate(valid_from) + "" + "  to  " + ConfigApp.convertDate(valid_to));
            }
        }

        // The tap starts one of two login flows, or only a toast when neither applies.
        start_learning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With both credentials from the intent, log in by email and password; the
                // keyboard is hidden after the request is queued.
                if (!TextUtils.isEmpty(emailReg) && !TextUtils.isEmpty(passwordReg)) {

                    loginToActivatedAccount();
                    hideKeyBoard();

                } else {

                    // Without credentials, a renewal purpose logs in by the registration id
                    // already held in ConfigApp storage.
                    if (loginType.equalsIgnoreCase("RENEWAL")) {

                        hideKeyBoard();

                        loginToActivatedAccountRenewal();

                    } else {

                        // Neither credentials nor a renewal purpose: no request is made and the
                        // user is told to log in manually.
                        Toast.makeText(activity, "Go Back! Login to Manual", Toast.LENGTH_SHORT).show();
                    }

                }


                // The success dialog is shown on every tap, whichever branch ran above and before
                // any server response arrives.
                new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Success!")
                        .show();
            }
        });


    }

    @Override
    protected void onStop() {
        // Cancelling by tag after the superclass call means Volley delivers no response to the
        // listeners of any request still pending once the activity is no longer visible.
        super.onStop();

        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_loginaccount);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_categorylist);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_loginaccount_renewal);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_categorylist_renewal);
    }


    /**
     * Returns the whole number of days from startDate to endDate; both must be non-null. A 36-hour
     * span gives 1, and an end before the start gives a negative count, for example -36 hours
     * gives -1.
     */
    public static long printDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        // 1000 × 60 × 60 × 24 = 86,400,000 milliseconds in a day.
        long daysInMilli = hoursInMilli * 24;

        // Integer division drops any partial day, so 47 hours yields 1, not 2.
        long elapsedDays = different / daysInMilli;
        return elapsedDays;
    }

    @Override
    public void onBackPressed() {

        // Back only finishes this activity; the superclass handler is not called.
        finish();
    }

    public void hideKeyBoard() {

        // The keyboard is hidden through the window token of the focused view; with no focused
        // view there is nothing to hide and the call is skipped.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

    }

    private void showProgressDialog(String message) {
        // The message is only replaced when the dialog is hidden, so a second call while it is
        // showing keeps the first message.
        if (!pDialog.isShowing()) {
            pDialog.setMessage(message);
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Email/password login: POSTs the intent credentials to user_verification, and on a true
     * status fetches category_list, stores the profile and moves on to the next screen.
     */
    private void loginToActivatedAccount() {

        // The dialog stays up only until the first response or error; the category request that
        // follows runs without it.
        showProgressDialog("Please wait...");

        if (ConfigApp.isTablet(getApplicationContext())) {
            device = "Tablet";
        } else {
            device = "Mobile";
        }

        // Volley sends the form fields from getParams below as the POST body; the two listeners
        // run on the main thread.
        StringRequest loginStrReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/user_verification",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "LTAA response is Success");
                        // The dialog is hidden before parsing, so it is gone on every path out of
                        // this callback.
                        hideProgressDialog();
                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // Both status and valid_status must be present and non-null; otherwise
                            // status is forced to "false" and the invalid-login popup follows.
                            if (!jsonObject.isNull("status") && !jsonObject.isNull("valid_status")) {

                                // A missing, null or empty category_id is replaced by "guest", so
                                // k12 is never empty when the category matching runs.
                                if (!jsonObject.isNull("category_id") && !jsonObject.getString("category_id").equalsIgnoreCase("")) {
                                    k12 = jsonObject.getString("category_id");
                                } else {
                                    k12 = "guest";
                                }

                                // Same fallback to "guest" for the main category id.
                                if (!jsonObject.isNull("main_category_id") && !jsonObject.getString("main_category_id").equalsIgnoreCase("")) {
                                    mc_id = jsonObject.getString("main_category_id");
                                } else {
                                    mc_id = "guest";
                                }

                                // getString throws JSONException when a key is absent, which lands
                                // in the catch below and sets status to "false"; fields read
                                // before the missing key keep their new values.
                                status = jsonObject.getString("status");
                                reg_id = jsonObject.getString("reg_id");
                                valid_status = jsonObject.getString("valid_status");
                                ref_accesscode = jsonObject.getString("access_code");
                                myreferralcode = "";
                                fname = jsonObject.getString("first_name");
                                valid_from_volley = jsonObject.getString("valid_from");
                                valid_to_volley = jsonObject.getString("valid_to");
                                username = jsonObject.getString("user_name");
                                reg_type = jsonObject.getString("user_type");
                                mobile_no = jsonObject.getString("mobile_no");
                                class_name = jsonObject.getString("class_name");
                                add_account = jsonObject.getString("add_account");
                                sibling_account = jsonObject.getString("sibling_account");
                                profile_completion_percent = jsonObject.getString("profile_completion_percent");
                                active_status = jsonObject.getString("active_status");
                                active = jsonObject.getString("active");

                                image_path = jsonObject.getString("image_path");
                                user_reg_type = jsonObject.getString("reg_type");
                                reg_created_date = jsonObject.getString("reg_created_date");
                                donor_id = jsonObject.getString("donor_id");
                                benefy_id = jsonObject.getString("bene_id");

                                father_id = jsonObject.getString("FATHER_ID");
                                mother_id = jsonObject.getString("MOTHER_ID");
                                stud_id = jsonObject.getString("STUD_ID");
                                sibiling_id = jsonObject.getString("SIBILING_ID");
                                family_id = jsonObject.getString("FAMILY_ID");
                                family_acc = jsonObject.getString("FAMILY_ACCOUNT");

                                admin_page = jsonObject.getString("admin_page");
                                user_role = jsonObject.getString("role");
                                reg_via = jsonObject.getString("REG_VIA");

                            } else {

                                // Forcing "false" sends the flow to the invalid-login branch
                                // further down.
                                status = "false";
                            }

                        } catch (JSONException e) {
                            // A malformed body or a missing key is treated the same as a refused
                            // login.
                            status = "false";
                            e.printStackTrace();
                        }


                        // Only a status equal to "true", in any letter case, continues; every
                        // other value, including a server "false", shows the invalid-login popup.
                        if (status.equalsIgnoreCase("true")) {

                            // Second request: the full category list, fetched only after a
                            // successful login because its matching needs k12 and sibling_account
                            // from the first response.
                            StringRequest strReqCat = new StringRequest(Request.Method.GET, ConfigApp.BASEURL + "index.php/capp/category_list",
                                    new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String response) {
                                            Log.d(TAG, "LTAA 2nd response is Success");

                                            try {
                                                // Expected to be an array of objects each carrying
                                                // CATEGORY_ID and COURSE_ID; any other shape throws
                                                // and is caught below.
                                                arr = new JSONArray(response);

                                                // For a "Y" sibling account, k12 is compared as one
                                                // whole value and the COURSE_ID of the last matching
                                                // entry wins; with k12 "5" and two entries for
                                                // category 5 with courses "12" then "14", c_id
                                                // becomes "14".
                                                if (sibling_account.equalsIgnoreCase("Y")) {

                                                    for (int i = 0; i < arr.length(); i++) {

                                                        JSONObject jsonObj = arr.getJSONObject(i);

                                                        if (k12.equalsIgnoreCase(jsonObj.getString("CATEGORY_ID"))) {
                                                            c_id = jsonObj.getString("COURSE_ID");
                                                        }
                                                    }

                                                } else if (sibling_account.equalsIgnoreCase("N")) {

                                                    // For an "N" sibling account, k12 may hold several
                                                    // ids separated by commas; each is matched against
                                                    // every entry and the COURSE_IDs are appended with
                                                    // no separator, so k12 "3,7" with courses "A" for 3
                                                    // and "B" for 7 adds "AB" to c_id.
                                                    String[] kit_Array = k12.split(",");

                                                    for (int i = 0; i < kit_Array.length; i++) {

                                                        for (int j = 0; j < arr.length(); j++) {

                                                            JSONObject jsonObj = arr.getJSONObject(j);

                                                            if (kit_Array[i].equalsIgnoreCase(jsonObj.getString("CATEGORY_ID"))) {
                                                                // c_id is appended to here, not reset, so the result
                                                                // builds on whatever the field held before this
                                                                // callback; a sibling_account other than Y or N
                                                                // leaves c_id untouched.
                                                                c_id = c_id + jsonObj.getString("COURSE_ID");
                                                            }
                                                        }

                                                    }
                                                }

                                                // Marker checked below; it is set only when the
                                                // whole array was read without an exception.
                                                res = "gohead";

                                            } catch (JSONException e) {
                                                res = "Something went wrong";
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                res = "Something went wrong";
                                                e.printStackTrace();
                                            }

                                            // Storing happens only when matching succeeded, that
                                            // is when res is "gohead".
                                            if (!res.equalsIgnoreCase(null) && res.equalsIgnoreCase("gohead")) {

                                                // Persists the login response through ConfigApp so
                                                // other screens can read the session; these writes
                                                // must come before GCMRegister and the REG_TYPE
                                                // checks, which read the values back from storage.
                                                ConfigApp.putkey(activity, ConfigApp.REG_ID, reg_id);
                                                ConfigApp.putkey(activity, ConfigApp.STATUS, "" + status);
                                                ConfigApp.putkey(activity, ConfigApp.VALID_STATUS, "" + valid_status);

                                                // An empty main category is stored as "guest",
                                                // matching the fallback applied when the response
                                                // was parsed.
                                                if (mc_id.equalsIgnoreCase("")) {

                                                    ConfigApp.putkey(activity, ConfigApp.MC_ID, "guest");

                                                } else {

                                                    ConfigApp.putkey(activity, ConfigApp.MC_ID, "" + mc_id);
                                                }

                                                ConfigApp.putkey(activity, ConfigApp.K_12, "" + k12);
                                                ConfigApp.putkey(activity, ConfigApp.C_ID, c_id);
                                                ConfigApp.putkey(activity, ConfigApp.USERNAME, fname);
                                                ConfigApp.putkey(activity, ConfigApp.REF_ACCESSCODE, ref_accesscode);
                                                ConfigApp.putkey(activity, ConfigApp.MY_REFERRALCODE, myreferralcode);
                                                // The user_name from the response is stored under
                                                // EMAILID, while first_name went under USERNAME
                                                // above.
                                                ConfigApp.putkey(activity, ConfigApp.EMAILID, username);
                                                ConfigApp.putkey(activity, ConfigApp.VALID_FROM, valid_from_volley);
                                                ConfigApp.putkey(activity, ConfigApp.VALID_TO, valid_to_volley);
                                                ConfigApp.putkey(activity, ConfigApp.REG_TYPE, reg_type);
                                                ConfigApp.putkey(activity, ConfigApp.MOBILE_NO, mobile_no);
                                                ConfigApp.putkey(activity, ConfigApp.BOARDCLASSNAME, class_name);
                                                ConfigApp.putkey(activity, ConfigApp.ADD_ACCOUNT, add_account);
                                                ConfigApp.putkey(activity, ConfigApp.SIBLING_ACCOUNT, sibling_account);
                                                ConfigApp.putkey(activity, ConfigApp.IMAGE_PATH, image_path);
                                                ConfigApp.putkey(activity, ConfigApp.USER_REG_TYPE, user_reg_type);
                                                ConfigApp.putkey(activity, ConfigApp.REG_CREATED_DATE, reg_created_date);
                                                ConfigApp.putkey(activity, ConfigApp.DONOR_ID, donor_id);
                                                ConfigApp.putkey(activity, ConfigApp.BENEFY_ID, benefy_id);

                                                ConfigApp.putkey(activity, ConfigApp.FATHER_ID, father_id);
                                                ConfigApp.putkey(activity, ConfigApp.MOTHER_ID, mother_id);
                                                ConfigApp.putkey(activity, ConfigApp.STUD_ID, stud_id);
                                                // An empty sibling id is stored as "0", the same
                                                // value the field starts with.
                                                if (!TextUtils.isEmpty(sibiling_id)) {
                                                    ConfigApp.putkey(activity, ConfigApp.SIBILING_ID, sibiling_id);
                                                } else {
                                                    ConfigApp.putkey(activity, ConfigApp.SIBILING_ID, "0");
                                                }

                                                ConfigApp.putkey(activity, ConfigApp.FAMILY_ID, family_id);
                                                ConfigApp.putkey(activity, ConfigApp.FAMILY_ACCOUNT, family_acc);

                                                ConfigApp.putkey(activity, ConfigApp.ADMIN_PAGE, admin_page);
                                                ConfigApp.putkey(activity, ConfigApp.USER_ROLE, user_role);
                                                ConfigApp.putkey(activity, ConfigApp.REG_VIA, reg_via);

                                                // Push registration reads REG_ID, EMAILID and
                                                // USERNAME back from storage, so it has to run after
                                                // the writes above.
                                                GCMRegister();

                                                // An account whose active_status is "N" and whose
                                                // active value is anything but "ACT" is sent to
                                                // Otp_Login; this activity finishes and no welcome
                                                // notification is sent.
                                                if (active_status.equalsIgnoreCase("N") && !active.equalsIgnoreCase("ACT")) {

                                                    ConfigApp.putkey(activity, ConfigApp.ACTIVE_STATUS, "N");

                                                    Intent intent = new Intent(activity, Otp_Login.class);
                                                    startActivity(intent);

                                                    activity.finish();
                                                    return;
                                                } else {

                                                    // Only accounts that pass the activity check above
                                                    // ask for the welcome push notification.
                                                    ReqWelcomeNotify();

                                                }

                                                // A valid_status of "0" shows a renew or upgrade
                                                // prompt instead of opening the app; the return at
                                                // the end of this branch keeps the activity alive
                                                // behind the dialog.
                                                if (valid_status.equalsIgnoreCase("0")) {

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                    builder.setCancelable(false);

                                                    // The user type is read back from storage, where
                                                    // user_type from the response was just written;
                                                    // types E, C and G get a renew button, F gets an
                                                    // upgrade button, and any other type gets only the
                                                    // Later button.
                                                    if (ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("E") || ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("C") ||
                                                            ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {

                                                        builder.setTitle(getString(R.string.renew_msgtitle));
                                                        builder.setMessage(getString(R.string.renew_msg));
                                                        // Renew opens My_Account with type "Renewal" and
                                                        // leaves this activity open underneath it.
                                                        builder.setPositiveButton("Renew now", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("type", "Renewal");
                                                                Intent intentMy = new Intent(activity, My_Account.class);
                                                                intentMy.putExtras(bundle);
                                                                startActivity(intentMy);

                                                                hideKeyBoard();

                                                                dialog.dismiss();

                                                            }
                                                        });
                                                    } else if (ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {

                                                        builder.setTitle(getString(R.string.renew_msgtitle));
                                                        builder.setMessage(getString(R.string.upgrade_msg));
                                                        // Upgrade opens My_Account with type "Upgrade", then
                                                        // hands result code 2 with status "true" back to the
                                                        // caller and finishes this activity.
                                                        builder.setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("type", "Upgrade");
                                                                Intent intentMy = new Intent(activity, My_Account.class);
                                                                intentMy.putExtras(bundle);
                                                                startActivity(intentMy);

                                                                Intent intent = new Intent();
                                                                intent.putExtra("status", "true");
                                                                setResult(2, intent);
                                                                finish();

                                                                hideKeyBoard();

                                                                dialog.dismiss();

                                                            }
                                                        });
                                                    }

                                                    // Later returns the same result code 2 with status
                                                    // "true" and finishes without opening My_Account.
                                                    builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            Intent intent = new Intent();
                                                            intent.putExtra("status", "true");
                                                            setResult(2, intent);
                                                            finish();

                                                            dialog.dismiss();

                                                        }
                                                    });

                                                    AlertDialog alert = builder.create();
                                                    // setCanceledOnTouchOutside(true) also makes the
                                                    // dialog cancelable, so an outside tap or Back
                                                    // closes it without either button, leaving this
                                                    // activity open.
                                                    alert.setCanceledOnTouchOutside(true);
                                                    alert.show();
                                                    // Returning here skips the finish call at the end of
                                                    // the callback, so the activity stays until a dialog
                                                    // button finishes it.
                                                    return;

                                                } else {

                                                    // A valid account goes straight to LaunchingActivity
                                                    // with the auto-login extras; the activity is then
                                                    // finished at the end of this callback.
                                                    Intent loginIntent = new Intent(activity, LaunchingActivity.class);
                                                    loginIntent.putExtra("status", "true");
                                                    loginIntent.putExtra("automsg", "AUTOLOGINYES");
                                                    startActivity(loginIntent);
                                                }
                                            } else {
                                                // Invalid Credential
                                                Log.e(TAG, "LTAA 3rd : " + res);
                                                // The popup is shown only while the activity is
                                                // still alive; the return keeps it open so the user
                                                // can tap again, and if it is already finishing the
                                                // code falls through to finish.
                                                if (!activity.isFinishing()) {
                                                    inValidLoginPopup();
                                                    return;
                                                }
                                            }

                                            // Reached after the LaunchingActivity hand-off, or
                                            // when the activity was already finishing on the
                                            // failure path.
                                            activity.finish();

                                        }

                                    }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d(TAG, "LTAA 2nd Error: " + error.getMessage());
                                    // The dialog was already hidden by the first callback; hiding
                                    // again is harmless because hideProgressDialog checks
                                    // isShowing.
                                    hideProgressDialog();
                                    Toast.makeText(activity, "Network error, try again!", Toast.LENGTH_SHORT).show();
                                }

                            });

                            // Adding request to volley request queue
                            GoogleAnalyticsApp.getInstance().addToRequestQueue(strReqCat, tag_categorylist);
                        } else {
                            // Invalid Credential
                            Log.e(TAG, "LTAA 4th : " + status);
                            // Refused, malformed or incomplete login response: show the popup
                            // while the activity is alive and stay on this screen.
                            if (!activity.isFinishing()) {
                                inValidLoginPopup();
                            }

                        }


                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failure on the login request: hide the dialog and ask the user to
                // retry; no fields are changed.
                Log.d(TAG, "LTAA Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(activity, "Network error, try again!", Toast.LENGTH_SHORT).show();
            }

        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Form body of the login POST; prefixing "" turns a null value into the text
                // "null" instead of throwing.
                Map<String, String> params = new HashMap<String, String>();

                params.put("email_id", "" + emailReg);
                params.put("password", "" + passwordReg);
                params.put("device", "" + device);

                System.out.println("Activation_success_two 1 : " + emailReg);
                System.out.println("Activation_success_two 3 : " + device);

                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the body as URL-encoded form data, the same encoding Volley uses for
                // getParams.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };

        // Adding request to volley request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(loginStrReq, tag_loginaccount);
    }


    /**
     * Renewal login: the same two-step flow as loginToActivatedAccount, but the POST goes to
     * after_renewal_login and sends only the stored registration id and device, so a previous
     * session must already have stored REG_ID.
     */
    private void loginToActivatedAccountRenewal() {

        showProgressDialog("Please wait...");

        System.out.println("In loginToActivatedAccountReneal");

        if (ConfigApp.isTablet(getApplicationContext())) {
            device = "Tablet";
        } else {
            device = "Mobile";
        }

        // The response has the same shape as the user_verification response and is parsed the same
        // way below.
        StringRequest loginStrReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/after_renewal_login",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        System.out.println("In loginToActivatedAccountRenewal res : " + response);

                        Log.d(TAG, "LTAARenew response is Success");
                        hideProgressDialog();
                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // Same presence check on status and valid_status; a missing one forces
                            // status to "false".
                            if (!jsonObject.isNull("status") && !jsonObject.isNull("valid_status")) {

                                if (!jsonObject.isNull("category_id") && !jsonObject.getString("category_id").equalsIgnoreCase("")) {
                                    k12 = jsonObject.getString("category_id");
                                } else {
                                    k12 = "guest";
                                }

                                if (!jsonObject.isNull("main_category_id") && !jsonObject.getString("main_category_id").equalsIgnoreCase("")) {
                                    mc_id = jsonObject.getString("main_category_id");
                                } else {
                                    mc_id = "guest";
                                }

                                // Any absent key throws JSONException, caught below, which sets
                                // status to "false".
                                status = jsonObject.getString("status");
                                reg_id = jsonObject.getString("reg_id");
                                valid_status = jsonObject.getString("valid_status");
                                fname = jsonObject.getString("first_name");
                                valid_from_volley = jsonObject.getString("valid_from");
                                valid_to_volley = jsonObject.getString("valid_to");
                                username = jsonObject.getString("user_name");
                                reg_type = jsonObject.getString("user_type");
                                mobile_no = jsonObject.getString("mobile_no");

                                ref_accesscode = jsonObject.getString("access_code");
                                // As in the email flow, the referral code is cleared rather than
                                // read from the response.
                                myreferralcode = "";

                                class_name = jsonObject.getString("class_name");
                                add_account = jsonObject.getString("add_account");
                                sibling_account = jsonObject.getString("sibling_account");
                                profile_completion_percent = jsonObject.getString("profile_completion_percent");
                                active_status = jsonObject.getString("active_status");
                                active = jsonObject.getString("active");

                                image_path = jsonObject.getString("image_path");
                                user_reg_type = jsonObject.getString("reg_type");
                                reg_created_date = jsonObject.getString("reg_created_date");
                                donor_id = jsonObject.getString("donor_id");
                                benefy_id = jsonObject.getString("bene_id");

                                father_id = jsonObject.getString("FATHER_ID");
                                mother_id = jsonObject.getString("MOTHER_ID");
                                stud_id = jsonObject.getString("STUD_ID");
                                sibiling_id = jsonObject.getString("SIBILING_ID");
                                family_id = jsonObject.getString("FAMILY_ID");
                                family_acc = jsonObject.getString("FAMILY_ACCOUNT");

                                admin_page = jsonObject.getString("admin_page");
                                user_role = jsonObject.getString("role");
                                reg_via = jsonObject.getString("REG_VIA");


                            } else {

                                status = "false";
                            }

                        } catch (JSONException e) {
                            // Bad JSON or a missing key counts as a refused renewal login.
                            status = "false";
                            e.printStackTrace();
                        }


                        // Only a "true" status fetches categories; any other value shows the
                        // invalid-login popup.
                        if (status.equalsIgnoreCase("true")) {

                            StringRequest strReqCat = new StringRequest(Request.Method.GET, ConfigApp.BASEURL + "index.php/capp/category_list",
                                    new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String response) {

                                            System.out.println("In loginToActivatedAccountRenewal 2nd res : " + response);


                                            Log.d(TAG, "LTAARenew 2nd response is Success");

                                            try {
                                                // Category matching below follows the same Y/N rules
                                                // as the email flow and appends to the same shared
                                                // c_id field.
                                                arr = new JSONArray(response);

                                                if (sibling_account.equalsIgnoreCase("Y")) {

                                                    for (int i = 0; i < arr.length(); i++) {

                                                        JSONObject jsonObj = arr.getJSONObject(i);

                                                        if (k12.equalsIgnoreCase(jsonObj.getString("CATEGORY_ID"))) {
                                                            c_id = jsonObj.getString("COURSE_ID");
                                                        }
                                                    }

                                                } else if (sibling_account.equalsIgnoreCase("N")) {

                                                    String[] kit_Array = k12.split(",");

                                                    for (int i = 0; i < kit_Array.length; i++) {

                                                        for (int j = 0; j < arr.length(); j++) {

                                                            JSONObject jsonObj = arr.getJSONObject(j);

                                                            if (kit_Array[i].equalsIgnoreCase(jsonObj.getString("CATEGORY_ID"))) {
                                                                c_id = c_id + jsonObj.getString("COURSE_ID");
                                                            }
                                                        }

                                                    }
                                                }

                                                // Set only when the category array was read and
                                                // matched without an exception.
                                                res = "gohead";

                                            } catch (JSONException e) {
                                                res = "Something went wrong";
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                res = "Something went wrong";
                                                e.printStackTrace();
                                            }

                                            // Stores the renewal response with the same keys and
                                            // fallbacks as the email flow.
                                            if (!res.equalsIgnoreCase(null) && res.equalsIgnoreCase("gohead")) {

                                                ConfigApp.putkey(activity, ConfigApp.REG_ID, reg_id);
                                                ConfigApp.putkey(activity, ConfigApp.STATUS, "" + status);
                                                ConfigApp.putkey(activity, ConfigApp.VALID_STATUS, "" + valid_status);

                                                if (mc_id.equalsIgnoreCase("")) {

                                                    ConfigApp.putkey(activity, ConfigApp.MC_ID, "guest");

                                                } else {

                                                    ConfigApp.putkey(activity, ConfigApp.MC_ID, "" + mc_id);
                                                }

                                                ConfigApp.putkey(activity, ConfigApp.K_12, "" + k12);
                                                ConfigApp.putkey(activity, ConfigApp.C_ID, c_id);
                                                ConfigApp.putkey(activity, ConfigApp.REF_ACCESSCODE, ref_accesscode);
                                                ConfigApp.putkey(activity, ConfigApp.MY_REFERRALCODE, myreferralcode);
                                                ConfigApp.putkey(activity, ConfigApp.USERNAME, fname);
                                                ConfigApp.putkey(activity, ConfigApp.EMAILID, username);
                                                ConfigApp.putkey(activity, ConfigApp.VALID_FROM, valid_from_volley);
                                                ConfigApp.putkey(activity, ConfigApp.VALID_TO, valid_to_volley);
                                                ConfigApp.putkey(activity, ConfigApp.REG_TYPE, reg_type);
                                                ConfigApp.putkey(activity, ConfigApp.MOBILE_NO, mobile_no);
                                                ConfigApp.putkey(activity, ConfigApp.BOARDCLASSNAME, class_name);
                                                ConfigApp.putkey(activity, ConfigApp.ADD_ACCOUNT, add_account);
                                                ConfigApp.putkey(activity, ConfigApp.SIBLING_ACCOUNT, sibling_account);
                                                ConfigApp.putkey(activity, ConfigApp.IMAGE_PATH, image_path);
                                                ConfigApp.putkey(activity, ConfigApp.USER_REG_TYPE, user_reg_type);
                                                ConfigApp.putkey(activity, ConfigApp.REG_CREATED_DATE, reg_created_date);
                                                ConfigApp.putkey(activity, ConfigApp.DONOR_ID, donor_id);
                                                ConfigApp.putkey(activity, ConfigApp.BENEFY_ID, benefy_id);

                                                ConfigApp.putkey(activity, ConfigApp.FATHER_ID, father_id);
                                                ConfigApp.putkey(activity, ConfigApp.MOTHER_ID, mother_id);
                                                ConfigApp.putkey(activity, ConfigApp.STUD_ID, stud_id);
                                                if (!TextUtils.isEmpty(sibiling_id)) {
                                                    ConfigApp.putkey(activity, ConfigApp.SIBILING_ID, sibiling_id);
                                                } else {
                                                    ConfigApp.putkey(activity, ConfigApp.SIBILING_ID, "0");
                                                }
                                                ConfigApp.putkey(activity, ConfigApp.FAMILY_ID, family_id);
                                                ConfigApp.putkey(activity, ConfigApp.FAMILY_ACCOUNT, family_acc);

                                                ConfigApp.putkey(activity, ConfigApp.ADMIN_PAGE, admin_page);
                                                ConfigApp.putkey(activity, ConfigApp.USER_ROLE, user_role);
                                                ConfigApp.putkey(activity, ConfigApp.REG_VIA, reg_via);

                                                // Push registration runs after the stored identity
                                                // fields it reads are written.
                                                GCMRegister();

                                                // The inactive-account check matches the email flow,
                                                // but this flow has no else branch and sends no
                                                // welcome notification.
                                                if (active_status.equalsIgnoreCase("N") && !active.equalsIgnoreCase("ACT")) {

                                                    ConfigApp.putkey(activity, ConfigApp.ACTIVE_STATUS, "N");

                                                    Intent intent = new Intent(activity, Otp_Login.class);
                                                    startActivity(intent);

                                                    activity.finish();
                                                    return;
                                                }

                                                // A valid_status of "0" shows the same renew or
                                                // upgrade prompt, chosen by the stored user type.
                                                if (valid_status.equalsIgnoreCase("0")) {

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                    builder.setCancelable(false);

                                                    if (ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("E") || ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("C") ||
                                                            ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
                                                        builder.setTitle(getString(R.string.renew_msgtitle));
                                                        builder.setMessage(getString(R.string.renew_msg));
                                                        builder.setPositiveButton("Renew now", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("type", "Renewal");
                                                                Intent intentMy = new Intent(activity, My_Account.class);
                                                                intentMy.putExtras(bundle);
                                                                startActivity(intentMy);

                                                                hideKeyBoard();

                                                                dialog.dismiss();

                                                            }
                                                        });
                                                    } else if (ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {

                                                        builder.setTitle(getString(R.string.renew_msgtitle));
                                                        builder.setMessage(getString(R.string.upgrade_msg));
                                                        builder.setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("type", "Upgrade");
                                                                Intent intentMy = new Intent(activity, My_Account.class);
                                                                intentMy.putExtras(bundle);
                                                                startActivity(intentMy);

                                                                Intent intent = new Intent();
                                                                intent.putExtra("status", "true");
                                                                setResult(2, intent);
                                                                finish();

                                                                hideKeyBoard();

                                                                dialog.dismiss();

                                                            }
                                                        });
                                                    }

                                                    builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            Intent intent = new Intent();
                                                            intent.putExtra("status", "true");
                                                            setResult(2, intent);
                                                            finish();

                                                            dialog.dismiss();

                                                        }
                                                    });

                                                    AlertDialog alert = builder.create();
                                                    alert.setCanceledOnTouchOutside(true);
                                                    alert.show();
                                                    // Keeps this activity alive behind the dialog
                                                    // instead of reaching the finish call below.
                                                    return;

                                                } else {

                                                    // A valid renewed account opens LaunchingActivity
                                                    // with the auto-login extras, then this activity
                                                    // finishes.
                                                    Intent loginIntent = new Intent(activity, LaunchingActivity.class);
                                                    loginIntent.putExtra("status", "true");
                                                    loginIntent.putExtra("automsg", "AUTOLOGINYES");
                                                    startActivity(loginIntent);
                                                }
                                            } else {
                                                // Invalid Credential
                                                Log.e(TAG, "LTAARenew 3rd : " + res);
                                                // Shown only while the activity is alive; the return
                                                // keeps the screen open for another tap.
                                                if (!activity.isFinishing()) {
                                                    inValidLoginPopup();
                                                    return;
                                                }
                                            }

                                            activity.finish();

                                        }

                                    }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {


                                    System.out.println("In LTAARenew err : " + error);

                                    Log.d(TAG, "LTAARenew 2nd Error: " + error.getMessage());
                                    // Error on the category request: the dialog is already hidden,
                                    // so only the toast matters.
                                    hideProgressDialog();
                                    Toast.makeText(activity, "Network error, try again!", Toast.LENGTH_SHORT).show();
                                }

                            });

                            // Adding request to volley request queue
                            GoogleAnalyticsApp.getInstance().addToRequestQueue(strReqCat, tag_categorylist_renewal);
                        } else {
                            // Invalid Credential
                            Log.e(TAG, "LTAA 4th : " + status);
                            // Refused or malformed renewal response: popup and stay on this
                            // screen.
                            if (!activity.isFinishing()) {
                                inValidLoginPopup();
                            }

                        }


                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "LTAA Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(activity, "Network error, try again!", Toast.LENGTH_SHORT).show();
            }

        }) {


            // The registration id comes from ConfigApp storage, not from the intent, and "" +
            // turns a null into the text "null".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("reg_id", "" + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID));
                params.put("device", "" + device);

                System.out.println("Activation_success_twoRenewal 1 : " + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID));
                System.out.println("Activation_success_twoRenewal 2 : " + device);

                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };

        // Adding request to volley request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(loginStrReq, tag_loginaccount_renewal);
    }


    /**
     * Shows a title-less, transparent-backed popup that neither Back nor an outside tap can close;
     * only its submit view dismisses it, and the activity stays open underneath.
     */
    private void inValidLoginPopup() {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.alert_logininvalid_layout);

        final TextView submit = (TextView) dialog.findViewById(R.id.alert_loginsubmit);
        final TextView loginmsgtv = (TextView) dialog.findViewById(R.id.alert_loginmsgtv);
        // Below Android 6.0 (API 23) the layout's message is replaced with a fixed string; from
        // API 23 on the text from the layout is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loginmsgtv.setText("Please enter a valid User Name &amp; Password");

        }

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Dismissing only closes the popup; no request is retried until the user taps
                // again.
                dialog.dismiss();

            }
        });

        dialog.show();
    }


    /**
     * Registers the stored push token with the backend together with the stored REG_ID, EMAILID
     * and USERNAME; an empty token skips registration entirely.
     */
    private void GCMRegister() {

        final String FCMID = ConfigApp.getKey(getApplicationContext(), "FCMRegID");

        if (!FCMID.equals("")) {

            final Context context = Activation_success_two.this;

            // The network call runs in doInBackground off the main thread; the identity values are
            // read from storage at that moment, so they must already be written.
            mRegisterTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    ServerUtilities.register(context, ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID),
                            ConfigApp.getKey(getApplicationContext(), ConfigApp.EMAILID), ConfigApp.getKey(getApplicationContext(), ConfigApp.USERNAME), FCMID, true);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Clears the field once registration finishes so it only refers to a running
                    // task.
                    mRegisterTask = null;
                }

            };

            // execute AsyncTask
            mRegisterTask.execute();
        }

    }


    /**
     * Sends the welcome push request in the background when a push token is stored; an empty token
     * sends nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private void ReqWelcomeNotify() {

        final String FCMID = ConfigApp.getKey(getApplicationContext(), "FCMRegID");

        if (!FCMID.equals("")) {

            reqWelcomeNotify = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {


                    // The request carries the stored REG_ID, the token and the stored USERNAME,
                    // which holds first_name from the login response.
                    ServerUtilities.welcomPushNotification(ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID), FCMID,
                            ConfigApp.getKey(getApplicationContext(), ConfigApp.USERNAME));
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    reqWelcomeNotify = null;
                }

            };

            // execute AsyncTask
            reqWelcomeNotify.execute();
        }

    }

    /**
     * AsyncTask form of the renewal login: doInBackground makes the POST and category GET with
     * HttpURLConnection and returns "gohead" or a message, and onPostExecute stores the profile
     * and routes as the Volley flow does.
     */
    private class login_process_renewal extends AsyncTask<Void, Void, String> {

        /**
         * These fields shadow the activity fields of the same names, so the task parses into and
         * stores its own copies; arr and activity are still the outer ones.
         */
        String res = "", image_path = "", profile_completion_percent = "", active_status = "", active = "", sibling_account = "", add_account = "", reg_type = "", mobile_no = "",
                valid_status = "", status = "", k12 = "", mc_id = "", c_id = "", fname = "", reg_id = "",
                valid_from = "", valid_to = "", username = "", reg_created_date = "",
                user_reg_type = "", donor_id = "", benefy_id = "", father_id = "0", mother_id = "0", stud_id = "0", sibiling_id = "0", family_id = "0", family_acc = "0", admin_page = "", user_role = "", reg_via = "";

        /**
         * Raw category_list body, kept for the JSON parse below.
         */
        String page;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {


                StringBuffer buffer = new StringBuffer("");

                String device = "";

                // Local device value, separate from the activity's device field.
                if (ConfigApp.isTablet(getApplicationContext())) {
                    device = "Tablet";
                } else {
                    device = "Mobile";
                }

                // Same renewal endpoint the Volley flow uses.
                String link = ConfigApp.BASEURL + "index.php/capp/after_renewal_login";
                URL url = null;
                try {
                    url = new URL(link);

                    Log.d("Login URL > ", "" + url);
                } catch (MalformedURLException e1) {

                    e1.printStackTrace();

                }
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Gives up after 15 seconds without a connection or 10 seconds without data on a
                // read.
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                try {
                    con.setRequestMethod("POST");
                } catch (ProtocolException e) {

                    e.printStackTrace();
                }
                // The body is form-encoded and the connection both writes a body and reads a
                // reply.
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoInput(true);
                con.setDoOutput(true);

                // add the required post parameters here
                List<PostValuesPair> given_auth_params = new ArrayList<>();

                // Sends the stored REG_ID and device as the only two form fields.
                String ameneity_created_by = "" + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID);
                given_auth_params.add(new PostValuesPair("reg_id", ameneity_created_by));
                String eventid = "" + device;
                given_auth_params.add(new PostValuesPair("device", eventid));

                System.out.println("Activation_success_renew two 1 : " + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID));
                System.out.println("Activation_success_renew two 2 : " + device);

                try {
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    // ConfigApp.getQuery turns the pairs into the form body written as UTF-8.
                    writer.write(ConfigApp.getQuery(given_auth_params));

                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // getOutputStream has already opened the connection, so this call has no
                    // further effect.
                    con.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Scanner inStream = null;
                try {
                    InputStream is = con.getInputStream();
                    inStream = new Scanner(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The body is joined line by line with the line breaks dropped, appended to res,
                // which starts empty for a new task.
                while (inStream.hasNextLine()) {
                    res += (inStream.nextLine());
                }
                inStream.close();

                JSONObject jsonObject = new JSONObject(res);

                // Same presence check as the Volley flows: both status and valid_status must be
                // there, otherwise status becomes "false".
                if (!jsonObject.isNull("status") && !jsonObject.isNull("valid_status")) {

                    // Missing, null or empty category ids fall back to "guest" here too.
                    if (!jsonObject.isNull("category_id") && !jsonObject.getString("category_id").equalsIgnoreCase("")) {
                        k12 = jsonObject.getString("category_id");
                    } else {
                        k12 = "guest";
                    }

                    if (!jsonObject.isNull("main_category_id") && !jsonObject.getString("main_category_id").equalsIgnoreCase("")) {
                        mc_id = jsonObject.getString("main_category_id");
                    } else {
                        mc_id = "guest";
                    }

                    status = jsonObject.getString("status");
                    reg_id = jsonObject.getString("reg_id");
                    valid_status = jsonObject.getString("valid_status");
                    fname = jsonObject.getString("first_name");
                    valid_from = jsonObject.getString("valid_from");
                    valid_to = jsonObject.getString("valid_to");
                    username = jsonObject.getString("user_name");
                    reg_type = jsonObject.getString("user_type");
                    mobile_no = jsonObject.getString("mobile_no");

                    add_account = jsonObject.getString("add_account");
                    sibling_account = jsonObject.getString("sibling_account");
                    profile_completion_percent = jsonObject.getString("profile_completion_percent");
                    active_status = jsonObject.getString("active_status");
                    active = jsonObject.getString("active");
                    image_path = jsonObject.getString("image_path");
                    user_reg_type = jsonObject.getString("reg_type");
                    reg_created_date = jsonObject.getString("reg_created_date");
                    donor_id = jsonObject.getString("donor_id");
                    benefy_id = jsonObject.getString("bene_id");

                    father_id = jsonObject.getString("FATHER_ID");
                    mother_id = jsonObject.getString("MOTHER_ID");
                    stud_id = jsonObject.getString("STUD_ID");
                    sibiling_id = jsonObject.getString("SIBILING_ID");
                    family_id = jsonObject.getString("FAMILY_ID");
                    family_acc = jsonObject.getString("FAMILY_ACCOUNT");

                    admin_page = jsonObject.getString("admin_page");
                    user_role = jsonObject.getString("role");
                    reg_via = jsonObject.getString("REG_VIA");

                    System.out.println("Get Sign id Donor 1 : " + jsonObject.getString("donor_id"));
                    System.out.println("Get Sign id Donor 2 : " + jsonObject.getString("bene_id"));


                } else {

                    status = "false";
                }

                // A "true" status fetches and matches the category list on this worker thread
                // before returning.
                if (status.equalsIgnoreCase("true")) {

                    // Category list
                    url = new URL(ConfigApp.BASEURL + "index.php/capp/category_list");

                    HttpURLConnection h = (HttpURLConnection) url.openConnection();
                    h.setRequestMethod("GET");
                    h.connect();

                    // Reading from input stream
                    InputStream is1 = h.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is1);
                    BufferedReader reader = new BufferedReader(isr);
                    buffer = new StringBuffer("");
                    String line;
                    // Reading from buffer until it reaches the end
                    while ((line = reader.readLine()) != null) {

                        buffer.append(line);
                    }

                    reader.close();

                    page = buffer.toString();

                    //GET LIST OF ALL COURSE
                    arr = new JSONArray(page);

                    // Same matching rules as the Volley flows: one whole k12 value for "Y",
                    // comma-separated ids with concatenated course ids for "N".
                    if (sibling_account.equalsIgnoreCase("Y")) {

                        for (int i = 0; i < arr.length(); i++) {

                            JSONObject jsonObj = arr.getJSONObject(i);

                            if (k12.equalsIgnoreCase(jsonObj.getString("CATEGORY_ID"))) {
                                c_id = jsonObj.getString("COURSE_ID");
                            }
                        }

                    } else if (sibling_account.equalsIgnoreCase("N")) {

                        String[] kit_Array = k12.split(",");

                        for (int i = 0; i < kit_Array.length; i++) {

                            for (int j = 0; j < arr.length(); j++) {

                                JSONObject jsonObj = arr.getJSONObject(j);

                                if (kit_Array[i].equalsIgnoreCase(jsonObj.getString("CATEGORY_ID"))) {
                                    // Appends to the task's own c_id, which starts empty for each
                                    // new task.
                                    c_id = c_id + jsonObj.getString("COURSE_ID");
                                }
                            }

                        }
                    }


                    // Refreshes the stored profile picture while still on the worker thread.
                    ConfigApp.updateProfilePic(getApplicationContext());

                    // The only value onPostExecute treats as success; every other result string
                    // leads to the invalid-login popup.
                    res = "gohead";
                } else if (status.equalsIgnoreCase("false")) {

                    res = "You entered an incorrect Password";
                } else {

                    res = "This is Guest account. Please login in our website";
                }

            } catch (JSONException e) {
                // JSON and I/O failures are reported as a generic message, also ending in the
                // popup.
                res = "Something went wrong";
                e.printStackTrace();
            } catch (IOException e) {
                res = "Something went wrong";
                e.printStackTrace();
            }

            return res;
        }

        /**
         * Runs on the main thread with the string from doInBackground, so the dialogs and activity
         * starts below are allowed here.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (!s.equalsIgnoreCase(null) && s.equalsIgnoreCase("gohead")) {
                // Clears stored payment values before the renewal profile is written.
                ConfigApp.clearpaymt(activity);
                // Writes the task's parsed copies, not the activity fields, under the same keys as
                // the Volley flows; class name and referral codes are not written here.
                ConfigApp.putkey(activity, ConfigApp.REG_ID, reg_id);
                ConfigApp.putkey(activity, ConfigApp.STATUS, "" + status);
                ConfigApp.putkey(activity, ConfigApp.VALID_STATUS, "" + valid_status);

                if (mc_id.equalsIgnoreCase("")) {

                    ConfigApp.putkey(activity, ConfigApp.MC_ID, "guest");

                } else {

                    ConfigApp.putkey(activity, ConfigApp.MC_ID, "" + mc_id);
                }

                ConfigApp.putkey(activity, ConfigApp.K_12, "" + k12);
                ConfigApp.putkey(activity, ConfigApp.C_ID, c_id);
                ConfigApp.putkey(activity, ConfigApp.USERNAME, fname);
                ConfigApp.putkey(activity, ConfigApp.EMAILID, username);
                ConfigApp.putkey(activity, ConfigApp.VALID_FROM, valid_from);
                ConfigApp.putkey(activity, ConfigApp.VALID_TO, valid_to);
                ConfigApp.putkey(activity, ConfigApp.REG_TYPE, reg_type);
                ConfigApp.putkey(activity, ConfigApp.USER_REG_TYPE, user_reg_type);
                ConfigApp.putkey(activity, ConfigApp.MOBILE_NO, mobile_no);
                ConfigApp.putkey(activity, ConfigApp.ADD_ACCOUNT, add_account);
                ConfigApp.putkey(activity, ConfigApp.SIBLING_ACCOUNT, sibling_account);
                ConfigApp.putkey(activity, ConfigApp.IMAGE_PATH, image_path);
                ConfigApp.putkey(activity, ConfigApp.REG_CREATED_DATE, reg_created_date);
                ConfigApp.putkey(activity, ConfigApp.DONOR_ID, donor_id);
                ConfigApp.putkey(activity, ConfigApp.BENEFY_ID, benefy_id);

                ConfigApp.putkey(activity, ConfigApp.FATHER_ID, father_id);
                ConfigApp.putkey(activity, ConfigApp.MOTHER_ID, mother_id);
                ConfigApp.putkey(activity, ConfigApp.STUD_ID, stud_id);
                if (!TextUtils.isEmpty(sibiling_id)) {
                    ConfigApp.putkey(activity, ConfigApp.SIBILING_ID, sibiling_id);
                } else {
                    ConfigApp.putkey(activity, ConfigApp.SIBILING_ID, "0");
                }

                ConfigApp.putkey(activity, ConfigApp.FAMILY_ID, family_id);
                ConfigApp.putkey(activity, ConfigApp.FAMILY_ACCOUNT, family_acc);

                ConfigApp.putkey(activity, ConfigApp.ADMIN_PAGE, admin_page);
                ConfigApp.putkey(activity, ConfigApp.USER_ROLE, user_role);
                ConfigApp.putkey(activity, ConfigApp.REG_VIA, reg_via);

                // Push registration reads back the REG_ID, EMAILID and USERNAME written just
                // above.
                GCMRegister();

                // Inactive accounts go to Otp_Login and the activity finishes, as in the other
                // flows.
                if (active_status.equalsIgnoreCase("N") && !active.equalsIgnoreCase("ACT")) {

                    ConfigApp.putkey(activity, ConfigApp.ACTIVE_STATUS, "N");

                    Intent intent = new Intent(activity, Otp_Login.class);
                    startActivity(intent);

                    activity.finish();
                    return;
                }

                // A valid_status of "0" shows the renew or upgrade prompt and returns, keeping the
                // activity until a button finishes it.
                if (valid_status.equalsIgnoreCase("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(false);

                    if (ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("E") || ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("C") ||
                            ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
                        builder.setTitle(getString(R.string.renew_msgtitle));
                        builder.setMessage(getString(R.string.renew_msg));
                        builder.setPositiveButton("Renew now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Bundle bundle = new Bundle();
                                bundle.putString("type", "Renewal");
                                Intent intentMy = new Intent(activity, My_Account.class);
                                intentMy.putExtras(bundle);
                                startActivity(intentMy);

                                hideKeyBoard();

                                dialog.dismiss();

                            }
                        });
                    } else if (ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {

                        builder.setTitle(getString(R.string.renew_msgtitle));
                        builder.setMessage(getString(R.string.upgrade_msg));
                        builder.setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Bundle bundle = new Bundle();
                                bundle.putString("type", "Upgrade");
                                Intent intentMy = new Intent(activity, My_Account.class);
                                intentMy.putExtras(bundle);
                                startActivity(intentMy);

                                Intent intent = new Intent();
                                intent.putExtra("status", "true");
                                setResult(2, intent);
                                finish();

                                hideKeyBoard();

                                dialog.dismiss();

                            }
                        });
                    }

                    builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent();
                            intent.putExtra("status", "true");
                            setResult(2, intent);
                            finish();

                            dialog.dismiss();
                        }
                    });


                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                    return;

                } else {
                    System.out.println("Activation_success_two *** AUTOLOGINYES ");
                    // Valid account: open LaunchingActivity with the auto-login extras, then
                    // finish below.
                    Intent loginIntent = new Intent(activity, LaunchingActivity.class);
                    loginIntent.putExtra("status", "true");
                    loginIntent.putExtra("automsg", "AUTOLOGINYES");
                    startActivity(loginIntent);

                }
            } else {
                // Error in login
                Log.e("TESTER", "HIT 7");
                // Any non-success result shows the popup while the activity is alive and keeps it
                // open; otherwise it falls through to finish.
                if (!activity.isFinishing()) {
                    inValidLoginPopup();
                    return;
                }
            }

            // Reached after a successful hand-off to LaunchingActivity, or when the activity was
            // already finishing.
            activity.finish();

        }
    }
}
