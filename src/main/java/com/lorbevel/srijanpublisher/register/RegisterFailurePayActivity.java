/*
 * Shows the details of a registration or renewal whose payment did not complete, and lets the user
 * resend them to the server with one tap. onCreate reads each saved payment value through
 * ConfigApp.getpaymtKey, shows or hides the matching row, and copies the value into a field.
 * Tapping the re-register text starts ResponseUpdateServer, which picks an endpoint from the
 * renewal id and call type and posts the fields as a form on a worker thread. Back on the UI
 * thread the JSON reply is parsed; on success the saved payment values are cleared and the next
 * screen opens, and otherwise a toast asks the user to retry.
 */
package com.lorbevel.srijanpublisher.register;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFailurePayActivity extends AppCompatActivity {
    private Activity  activity;
    /**
     * These hold the values posted to the server. Each one set in onCreate goes through
     * setAllValues, so it is never null and never the text "false".
     */
    private String nameReg = "", lnameReg = "", emailReg = "", mobile_noReg = "", passwordReg = "", status = "";
    /**
     * Each LinearLayout is one label-and-value row. A row is hidden when its saved value is
     * missing. pword_lv and the other rows are found in onCreate; lname_lv is found too.
     */
    private LinearLayout order_lv, txn_lv, amt_lv, month_lv, fname_lv, email_lv, pword_lv, board_lv, class_lv, role_lv, state_lv, city_lv, country_lv, mob_lv, lname_lv;
    /**
     * The value TextViews sit inside the rows above. reregister_tv is used only as the tap target
     * that starts the upload.
     */
    private TextView order_tv, txn_tv, amt_tv, month_tv, fname_tv, email_tv, pword_tv, board_tv, class_tv, role_tv, state_tv, city_tv, country_tv, mob_tv, lname_tv,reregister_tv;
    /**
     * A new task is created on every tap, so a second tap while a request is running sends a
     * second request.
     */
    private ResponseUpdateServer responseUpdateServer;
    /**
     * registerID is filled from the server reply in onPostExecute. The other fields are filled in
     * onCreate.
     */
    private String registerID = "", months = "", amtId = "", userRole = "", userBoard = "", userClass = "", discountCode = "";
    private String renewal_reg_id = "", code_type = "", code_type_specify = "", license_count = "", license_duration = "", access_code = "", code_sel_type = "";
    private String valid_from = "", valid_to = "", city = "", state = "", country = "", call_type = "", rtn_code = "", reg_via = "", device = "", isDonorConfirm = "";
    private String share_contact = "", benefi_details = "", afterPaymentDetail = "", specialDiscount = "";
    /**
     * This tracker is used for the screen view and for non-fatal exception reports sent from
     * doInBackground.
     */
    private Tracker t;
    private String amtReg="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_failurepaymt);
        activity = this;
        // The default handler applies to every thread in the process, and it is replaced each time
        // this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(activity));
        // Obtain the shared Tracker instance.
        GoogleAnalyticsApp analyticsApp = (GoogleAnalyticsApp) getApplication();
        // Verbose logging is a global setting on the analytics instance, so it affects every
        // tracker in the app.
        GoogleAnalytics.getInstance(activity).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = analyticsApp.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Re_Register");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.include1);
        setSupportActionBar(toolbar);

        // The up arrow shows only because of this call. Its tap is routed to onBackPressed by the
        // listener below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Re-Register");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        order_lv = (LinearLayout) findViewById(R.id.order_lv);
        txn_lv = (LinearLayout) findViewById(R.id.txn_lv);
        amt_lv = (LinearLayout) findViewById(R.id.amt_lv);
        month_lv = (LinearLayout) findViewById(R.id.month_lv);
        role_lv = (LinearLayout) findViewById(R.id.role_lv);
        fname_lv = (LinearLayout) findViewById(R.id.fname_lv);
        lname_lv = (LinearLayout) findViewById(R.id.lname_lv);
        email_lv = (LinearLayout) findViewById(R.id.email_lv);
        pword_lv = (LinearLayout) findViewById(R.id.pword_lv);
        country_lv = (LinearLayout) findViewById(R.id.country_lv);
        state_lv = (LinearLayout) findViewById(R.id.state_lv);
        city_lv = (LinearLayout) findViewById(R.id.city_lv);
        board_lv = (LinearLayout) findViewById(R.id.board_lv);
        class_lv = (LinearLayout) findViewById(R.id.class_lv);
        mob_lv = (LinearLayout) findViewById(R.id.mob_lv);

        order_tv = (TextView) findViewById(R.id.order_tv);
        txn_tv = (TextView) findViewById(R.id.txn_tv);
        amt_tv = (TextView) findViewById(R.id.amt_tv);
        month_tv = (TextView) findViewById(R.id.month_tv);
        role_tv = (TextView) findViewById(R.id.role_tv);
        fname_tv = (TextView) findViewById(R.id.fname_tv);
        lname_tv = (TextView) findViewById(R.id.lname_tv);
        email_tv = (TextView) findViewById(R.id.email_tv);
        pword_tv = (TextView) findViewById(R.id.pword_tv);
        country_tv = (TextView) findViewById(R.id.country_tv);
        state_tv = (TextView) findViewById(R.id.state_tv);
        city_tv = (TextView) findViewById(R.id.city_tv);
        board_tv = (TextView) findViewById(R.id.board_tv);
        class_tv = (TextView) findViewById(R.id.class_tv);
        mob_tv = (TextView) findViewById(R.id.mob_tv);
        reregister_tv = (TextView) findViewById(R.id.reregister_tv);


        // The upload is started only by this tap, never automatically, so the user can check the
        // shown details first.
        reregister_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                responseUpdateServer = new ResponseUpdateServer();
                responseUpdateServer.execute();
            }
        });

        // Every row follows the same rule: an empty value, null, or "false" in any letter case
        // hides the row, and anything else is shown. For example, pOrderID "FALSE" hides order_lv.
        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pOrderID")) || ConfigApp.getpaymtKey(activity, "pOrderID").equalsIgnoreCase("false")) {
            order_lv.setVisibility(View.GONE);
        } else {
            order_tv.setText(ConfigApp.getpaymtKey(activity, "pOrderID"));
            order_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pTxnID")) || ConfigApp.getpaymtKey(activity, "pTxnID").equalsIgnoreCase("false")) {
            txn_lv.setVisibility(View.GONE);
        } else {
            txn_tv.setText(ConfigApp.getpaymtKey(activity, "pTxnID"));
            txn_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pAmt")) || ConfigApp.getpaymtKey(activity, "pAmt").equalsIgnoreCase("false")) {
            amt_lv.setVisibility(View.GONE);
        } else {
            // The amount is shown after the rs string resource and a space. For example, pAmt
            // "250" becomes that prefix followed by " 250".
            amt_tv.setText(activity.getResources().getString(R.string.rs)+" "+ConfigApp.getpaymtKey(activity, "pAmt"));
            amt_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pMonth")) || ConfigApp.getpaymtKey(activity, "pMonth").equalsIgnoreCase("false")) {
            month_lv.setVisibility(View.GONE);
        } else {
            // A month count of "6" is shown as "6 Month". The word stays singular whatever the
            // count.
            month_tv.setText(ConfigApp.getpaymtKey(activity, "pMonth") + " Month");
            month_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pRole")) || ConfigApp.getpaymtKey(activity, "pRole").equalsIgnoreCase("false")) {
            role_lv.setVisibility(View.GONE);
        } else {
            role_tv.setText(ConfigApp.getpaymtKey(activity, "pRole"));
            role_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pEmail")) || ConfigApp.getpaymtKey(activity, "pEmail").equalsIgnoreCase("false")) {
            email_lv.setVisibility(View.GONE);
        } else {
            email_tv.setText(ConfigApp.getpaymtKey(activity, "pEmail"));
            email_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pName")) || ConfigApp.getpaymtKey(activity, "pName").equalsIgnoreCase("false")) {
            fname_lv.setVisibility(View.GONE);
        } else {
            fname_tv.setText(ConfigApp.getpaymtKey(activity, "pName"));
            fname_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pLsName")) || ConfigApp.getpaymtKey(activity, "pLsName").equalsIgnoreCase("false")) {
            lname_lv.setVisibility(View.GONE);
        } else {
            lname_tv.setText(ConfigApp.getpaymtKey(activity, "pLsName"));
            lname_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pPword")) || ConfigApp.getpaymtKey(activity, "pPword").equalsIgnoreCase("false")) {
            pword_lv.setVisibility(View.GONE);
        } else {
            pword_tv.setText(ConfigApp.getpaymtKey(activity, "pPword"));
            pword_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pUBoard")) || ConfigApp.getpaymtKey(activity, "pUBoard").equalsIgnoreCase("false")) {
            board_lv.setVisibility(View.GONE);
        } else {
            board_tv.setText(ConfigApp.getpaymtKey(activity, "pUBoard"));
            board_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pUClass")) || ConfigApp.getpaymtKey(activity, "pUClass").equalsIgnoreCase("false")) {
            class_lv.setVisibility(View.GONE);
        } else {
            class_tv.setText(ConfigApp.getpaymtKey(activity, "pUClass"));
            class_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pState")) || ConfigApp.getpaymtKey(activity, "pState").equalsIgnoreCase("false")) {
            state_lv.setVisibility(View.GONE);
        } else {
            state_tv.setText(ConfigApp.getpaymtKey(activity, "pState"));
            state_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pCity")) || ConfigApp.getpaymtKey(activity, "pCity").equalsIgnoreCase("false")) {
            city_lv.setVisibility(View.GONE);
        } else {
            city_tv.setText(ConfigApp.getpaymtKey(activity, "pCity"));
            city_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pCountry")) || ConfigApp.getpaymtKey(activity, "pCountry").equalsIgnoreCase("false")) {
            country_lv.setVisibility(View.GONE);
        } else {
            country_tv.setText(ConfigApp.getpaymtKey(activity, "pCountry"));
            country_lv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(ConfigApp.getpaymtKey(activity, "pMobile")) || ConfigApp.getpaymtKey(activity, "pMobile").equalsIgnoreCase("false")) {
            mob_lv.setVisibility(View.GONE);
        } else {
            mob_tv.setText(ConfigApp.getpaymtKey(activity, "pMobile"));
            mob_lv.setVisibility(View.VISIBLE);
        }


        // The values are copied through setAllValues so the request carries empty strings instead
        // of "false". This matters because "" + null in the form building would send the text
        // "null".
        renewal_reg_id=setAllValues(ConfigApp.getpaymtKey(activity, "pRegID"));
        emailReg=setAllValues(ConfigApp.getpaymtKey(activity, "pEmail"));
        months=setAllValues(ConfigApp.getpaymtKey(activity, "pMonth"));
        amtId=setAllValues(ConfigApp.getpaymtKey(activity, "pAmtID"));
        amtReg=setAllValues(ConfigApp.getpaymtKey(activity, "pAmt"));
        specialDiscount=setAllValues(ConfigApp.getpaymtKey(activity, "psplDisct"));
        nameReg=setAllValues(ConfigApp.getpaymtKey(activity, "pName"));
        lnameReg=setAllValues(ConfigApp.getpaymtKey(activity,"pLsName"));
        passwordReg=setAllValues(ConfigApp.getpaymtKey(activity, "pPword"));
        mobile_noReg=setAllValues(ConfigApp.getpaymtKey(activity, "pMobile"));
        userRole=setAllValues(ConfigApp.getpaymtKey(activity, "pRole"));
        userBoard=setAllValues(ConfigApp.getpaymtKey(activity, "pUBoard"));
        userClass=setAllValues(ConfigApp.getpaymtKey(activity, "pUClass"));
        // discountCode only appears in a debug print in doInBackground and is not added to the
        // form.
        discountCode=setAllValues(ConfigApp.getpaymtKey(activity, "pDisCode"));
        city=setAllValues(ConfigApp.getpaymtKey(activity, "pCity"));
        state=setAllValues(ConfigApp.getpaymtKey(activity, "pState"));
        country=setAllValues(ConfigApp.getpaymtKey(activity, "pCountry"));
        code_type=setAllValues(ConfigApp.getpaymtKey(activity, "pCdType"));
        // code_type_specify and code_sel_type both read the key pCdSeType, so they always hold the
        // same value.
        code_type_specify=setAllValues(ConfigApp.getpaymtKey(activity, "pCdSeType"));
        license_count=setAllValues(ConfigApp.getpaymtKey(activity, "pLenCount"));
        license_duration=setAllValues(ConfigApp.getpaymtKey(activity, "pLenDur"));
        access_code=setAllValues(ConfigApp.getpaymtKey(activity, "pACode"));
        code_sel_type=setAllValues(ConfigApp.getpaymtKey(activity, "pCdSeType"));
        // call_type chooses the endpoint and the extra form fields in doInBackground. The values
        // "RTN" and "RTNPREM" are compared ignoring case.
        call_type=setAllValues(ConfigApp.getpaymtKey(activity,"pCallType"));
        rtn_code=setAllValues(ConfigApp.getpaymtKey(activity, "pRtnCode"));
        reg_via=setAllValues(ConfigApp.getpaymtKey(activity, "pRegVia"));
        isDonorConfirm=setAllValues(ConfigApp.getpaymtKey(activity, "pIsDnrconfirm"));
        share_contact=setAllValues(ConfigApp.getpaymtKey(activity, "pShrContact"));
        benefi_details=setAllValues(ConfigApp.getpaymtKey(activity, "pBeniDetails"));
        // The pTransResBundle value is posted as TRANSACTION_DETAILS in every request, whichever
        // branch is taken.
        afterPaymentDetail=setAllValues(ConfigApp.getpaymtKey(activity, "pTransResBundle"));

        // device is sent only in the renewal request.
        if (ConfigApp.isTablet(getApplicationContext())) {
            device = "Tablet";
        } else {
            device = "Mobile";
        }
    }

    // Stored payment values that are empty or "false" count as missing.
    private String setAllValues(String val){
        String mgs="";
        // TextUtils.isEmpty also accepts null. So null, "" and "False" all give "", while "Delhi"
        // comes back as "Delhi".
        if(TextUtils.isEmpty(val) || val.equalsIgnoreCase("false")){
            mgs="";
        }else{
            mgs=val;
        }
        return mgs;
    }

    /**
     * doInBackground runs on a worker thread and returns the raw response body. onPostExecute then
     * receives that string on the UI thread, where starting activities and showing toasts is
     * allowed.
     */
    class ResponseUpdateServer extends AsyncTask<String, String, String> {
        /**
         * Response lines are appended here. Because each tap creates a new task, the text starts
         * empty for every request.
         */
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            System.out.println("Get doing in background : " + emailReg + " >>  " + months+" >> "+amtId+" >> "+nameReg+" >> "+userRole+" >> "+userBoard+" >> "+userClass+" >> "+state+" >> "+city+" >> "+country+" >> "+lnameReg+" >> "+afterPaymentDetail);
            String url;
            HttpURLConnection conn = null;
            try {

                // The endpoint is chosen in this order: a non-empty renewal_reg_id always selects
                // the renewal endpoint. Otherwise call_type "RTN" selects rtn_spc_registration,
                // and anything else, including "RTNPREM", selects the standard payment endpoint.
                if (!TextUtils.isEmpty(renewal_reg_id)) {
                    url = ConfigApp.BASEURL + "index.php/capp/save_transaction_status_app_payment_renewal";
                } else {
                    if (call_type.equalsIgnoreCase("RTN")) {
                        url = ConfigApp.BASEURL + "index.php/capp/rtn_spc_registration";
                    } else {
                        url = ConfigApp.BASEURL + "index.php/capp/save_transaction_status_app_payment";
                    }
                }
                Log.e("POST EXAM : ", "> Post url : " + url + " >> " + call_type);
                URL urlToRequest = new URL(url);
                conn = (HttpURLConnection) urlToRequest.openConnection();
                // The read timeout is 10 seconds and the connect timeout is 15 seconds. When
                // either expires, an exception is thrown to the outer catch, and the task returns
                // an empty body.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                // The form content type must match the body, which is built by ConfigApp.getQuery
                // from the name/value pairs.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                System.out.println("Get doing in background params : "+afterPaymentDetail);
                List<PostValuesPair> valueMap = new ArrayList<PostValuesPair>();
                // TRANSACTION_DETAILS is added before the branch, so it is the first pair in both
                // request shapes.
                valueMap.add(new PostValuesPair("TRANSACTION_DETAILS", "" + afterPaymentDetail));
                // A renewal sends the registration id plus board, class, device, the donor and
                // beneficiary flags, the FCM id and location. It sends no name, email or password.
                if (!TextUtils.isEmpty(renewal_reg_id)) {
                    valueMap.add(new PostValuesPair("reg_id", "" + renewal_reg_id));
                    valueMap.add(new PostValuesPair("months", "" + months));
                    valueMap.add(new PostValuesPair("amt", "" + amtId));
                    valueMap.add(new PostValuesPair("user_board", "" + userBoard));
                    valueMap.add(new PostValuesPair("user_class", "" + userClass));
                    valueMap.add(new PostValuesPair("device", "" + device));
                    valueMap.add(new PostValuesPair("DONOR_CHECK", "" + isDonorConfirm));
                    valueMap.add(new PostValuesPair("DONOR_DETAILS_CHECK", "" + share_contact));
                    valueMap.add(new PostValuesPair("BENE_DETAILS_CHECK", "" + benefi_details));
                    // A null from getKey would be posted as the text "null", because it is
                    // concatenated with "".
                    String deviceId = ConfigApp.getKey(getApplicationContext(), "FCMRegID");
                    valueMap.add(new PostValuesPair("fcm_reg_id", "" + deviceId));
                    valueMap.add(new PostValuesPair("STATE", "" + state));
                    valueMap.add(new PostValuesPair("CITY", "" + city));
                    valueMap.add(new PostValuesPair("COUNTRY", "" + country));
                    // Only "RTN" yields RENEW_VIA=RTN. "RTNPREM" and every other call type are
                    // sent as NORMAL.
                    if (call_type.equalsIgnoreCase("RTN")) {
                        valueMap.add(new PostValuesPair("RENEW_VIA", "RTN"));
                    } else {
                        valueMap.add(new PostValuesPair("RENEW_VIA", "NORMAL"));
                    }
                } else {
                    System.out.println("Get doing in bk else :" + renewal_reg_id + " >> " + discountCode);
                    // A new registration sends the full account details instead of a registration
                    // id.
                    valueMap.add(new PostValuesPair("email_id", "" + emailReg));
                    valueMap.add(new PostValuesPair("months", "" + months));
                    valueMap.add(new PostValuesPair("amt", "" + amtId));
                    valueMap.add(new PostValuesPair("full_name", "" + nameReg));
                    valueMap.add(new PostValuesPair("LAST_NAME", "" + lnameReg));
                    valueMap.add(new PostValuesPair("password", "" + passwordReg));
                    valueMap.add(new PostValuesPair("mobile_no", "" + mobile_noReg));
                    valueMap.add(new PostValuesPair("user_role", "" + userRole));
                    valueMap.add(new PostValuesPair("user_board", "" + userBoard));
                    valueMap.add(new PostValuesPair("user_class", "" + userClass));
                    valueMap.add(new PostValuesPair("STATE", "" + state));
                    valueMap.add(new PostValuesPair("CITY", "" + city));
                    valueMap.add(new PostValuesPair("COUNTRY", "" + country));


                    // "RTN" and "RTNPREM" add the same two fields, RTN_CODE and REG_VIA. Any other
                    // call type adds neither.
                    if (call_type.equalsIgnoreCase("RTN")) {
                        System.out.println("Get doing in background rtn * : " + rtn_code + " >>> " + reg_via);
                        valueMap.add(new PostValuesPair("RTN_CODE", "" + rtn_code));
                        valueMap.add(new PostValuesPair("REG_VIA", "" + reg_via));
                    } else if (call_type.equalsIgnoreCase("RTNPREM")) {
                        System.out.println("Get doing in background rtn1 * : " + rtn_code + " >>> " + reg_via);
                        valueMap.add(new PostValuesPair("RTN_CODE", "" + rtn_code));
                        valueMap.add(new PostValuesPair("REG_VIA", "" + reg_via));
                    }
                }
                try {
                    // Asking for the output stream opens the connection. A failure here is printed
                    // and rethrown, so it reaches the outer catch and the request is abandoned.
                    OutputStream wr = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(wr, "UTF-8"));
                    try {
                        // The body is written as UTF-8 and flushed before closing, so all of it is
                        // sent before the response is read.
                        writer.write(ConfigApp.getQuery(valueMap));
                        writer.flush();
                    } finally {
                        writer.close();
                    }
                    wr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                try {
                    // The connection is already open after the body was written, so this call has
                    // no further effect. An IOException from it is only printed.
                    conn.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An HTTP error status makes getInputStream throw, so error responses end in the
                // outer catch with an empty body, never with their error text.
                Scanner inStream = new Scanner(conn.getInputStream());
                try {
                    // Lines are joined without separators. For example, the lines {"status": and
                    // "SUCCESS"} become one JSON string, which still parses.
                    while (inStream.hasNextLine())
                        val += (inStream.nextLine());
                } finally {
                    inStream.close();
                }
            } catch (Exception ex) {
                // Any failure in building, sending or reading is reported as a non-fatal
                // exception. The method then returns whatever was read so far, usually "".
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(activity, null)
                                .getDescription(Thread.currentThread().getName(), ex))
                        .setFatal(false)
                        .build());
                ex.printStackTrace();
            } finally {
                // The connection is released in every case, including when an exception was thrown
                // after it was opened.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("", ">>>>>" + result);
            System.out.println("Get onPostExecute : " + result);
            try {
                // An empty or non-JSON body throws JSONException here, which leads to the same
                // retry toast as a failed status.
                JSONObject json = new JSONObject(result.toString());
                // The status is compared ignoring case, so "success" and "SUCCESS" are both
                // accepted.
                status = json.getString("status");
                if (status.equalsIgnoreCase("SUCCESS")) {
                    // getString throws JSONException if reg_id, VALID_FROM or VALID_TO is missing,
                    // so a success reply without all three shows the failure toast.
                    registerID = json.getString("reg_id");
                    valid_from = json.getString("VALID_FROM");
                    valid_to = json.getString("VALID_TO");
                    // If the reply says SUCCESS but reg_id is empty, nothing happens: no toast, no
                    // navigation, and the saved values stay.
                    if (status.equalsIgnoreCase("SUCCESS") && !TextUtils.isEmpty(registerID)) {
                        // The saved payment values are cleared only after a confirmed success. On
                        // every other outcome they are kept, so another tap resends the same data.
                        ConfigApp.clearpaymt(activity);
                        // renewal_reg_id decides the next screen, just as it decided the endpoint.
                        // A renewal goes to the activation screen with its validity dates, and a
                        // new registration goes to OTP activation with its credentials.
                        if (!TextUtils.isEmpty(renewal_reg_id)) {
                            Intent i = new Intent(activity, Activation_success_two.class);
                            i.putExtra("valid_from", "" + valid_from);
                            i.putExtra("valid_to", "" + valid_to);
                            i.putExtra("reg_purpose", "RENEWAL");
                            startActivity(i);
                            // Finishing this screen keeps the back button from returning to a
                            // payment-failure page that has already been resolved.
                            activity.finish();
                        } else {
                            Intent userObj = new Intent(activity, Otp_Activation_two.class);
                            userObj.putExtra("reg_id", "" + registerID);
                            userObj.putExtra("purpose", "registration");
                            userObj.putExtra("mobile", "" + mobile_noReg);
                            userObj.putExtra("email", "" + emailReg);
                            userObj.putExtra("password", "" + passwordReg);
                            startActivity(userObj);
                            activity.finish();
                        }
                    }
                } else {
                    // Any status other than SUCCESS only shows this toast. All fields stay as they
                    // are, so the user can tap again.
                    Toast.makeText(activity, "Re-register failed. Please try again.", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException jExc) {
                jExc.printStackTrace();
                Toast.makeText(activity, "Re-register failed. Please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
