/*
 * Runs a paid subscription for adding a sibling account or renewing one, from plan confirmation
 * through the payment SDK to final registration on the app's server. A tap on confirm starts a
 * chain of AsyncTasks in which each onPostExecute starts the next step: RegistrationAndGetOrderId
 * fetches ORDERID, CheckSum fetches CheckSumHash for that order, and onStartTransaction hands both
 * to the payment SDK. The SDK reports back through the callback methods. On success,
 * ResponseStatusCheck asks the gateway status endpoint about the same order and starts
 * ResponseUpdateServer only when the order id, amount and status match the SDK's Bundle; the
 * failure dialog and the retry button start ResponseUpdateServer directly. The steps share state
 * through activity fields such as ORDERID, CheckSumHash, txnAmount, afterPaymentDetail and
 * renewalRegId, and renewalRegId decides between the renewal endpoint and the new-account
 * endpoint.
 */
package com.lorbevel.srijanpublisher.register;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.online_payment.Paytm;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the SDK's transaction callback, so every payment outcome arrives in one
 * of the overridden callback methods below and updates the transaction rows of this screen.
 */
public class PaymentSiblingConfrm extends AppCompatActivity implements PaytmPaymentTransactionCallback {

    /**
     * Analytics tracker obtained in onCreate; the catch blocks of onCreate and of every background
     * task send non-fatal exception hits through it.
     */
    Tracker t;
    private Activity activity;
    private String isDonorConfirm = "", share_contact = "", benefi_details = "";
    private Paytm paytm;
    private TextView plan, name, mobile_no, order_id, trans_id, trans_status, confirm, payment_retry, donor_tv;
    private LinearLayout txn_lv, order_lv, txn_status_lv, donor_lv, wallet_lv;
    /**
     * Assigned only after a non-empty ORDERID has arrived, so a checksum request always carries an
     * order id.
     */
    private CheckSum checkSum;
    /**
     * CheckSumHash is filled from the server reply in CheckSum.onPostExecute and then used by both
     * the SDK order and ResponseStatusCheck; device is set in onCreate to "Tablet" or "Mobile" and
     * is posted only in the renewal branch.
     */
    private String CheckSumHash = "", device = "";
    /**
     * Stays "0.00" until confirm is tapped; after that it holds the plan amount with US grouping,
     * e.g. "1,500.00", and every place that sends it strips the commas first.
     */
    private String txnAmount = "0.00";
    /**
     * Empty until RegistrationAndGetOrderId parses the server reply; CheckSum is started only when
     * this is non-empty.
     */
    private String ORDERID = "";
    /**
     * Filled from intent extras in onCreate and reused by the order id, checksum and account
     * posts; status receives the "status" field of the final server reply.
     */
    private String nameReg = "", lnameReg = "", emailReg = "", mobile_noReg = "", passwordReg = "", status = "", months = "", amtId = "",
            amtReg = "", userRole = "", userBoard = "", userClass = "";
    /**
     * A non-empty value means a renewal: ResponseUpdateServer then posts to the renewal endpoint
     * with reg_id instead of creating a sibling account.
     */
    private String renewalRegId = "";
    private String city = "", state = "", country = "";
    /**
     * The SDK's response Bundle, saved in onTransactionResponse; ResponseStatusCheck compares the
     * gateway's answer with it and ResponseUpdateServer posts its string form.
     */
    private Bundle afterPaymentDetail;

    private ResponseUpdateServer responseUpdateServer;
    /**
     * Success progress dialog kept in a field so that ResponseStatusCheck and onDestroy can
     * dismiss it.
     */
    private SweetAlertDialog progressDialog;

    private RegistrationAndGetOrderId registrationAndGetOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Replaces the process-wide default handler, so uncaught exceptions on threads without
            // their own handler go to ExceptionHandler.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
            activity = this;
            setContentView(R.layout.payment_confirmation_redesign);
            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
            // The tracker must exist before anything below fails, because the catch block at the
            // end of this method sends its hit through it.
            t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            t.setScreenName("PaymentSiblingConfrm");
            t.send(new HitBuilders.ScreenViewBuilder().build());
            Toolbar toolbar = (Toolbar) findViewById(R.id.include1);
            setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The toolbar's up arrow behaves exactly like the back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            plan = (TextView) findViewById(R.id.plan);
            name = (TextView) findViewById(R.id.name);
            order_id = (TextView) findViewById(R.id.order_id);
            trans_id = (TextView) findViewById(R.id.trans_id);
            trans_status = (TextView) findViewById(R.id.trans_status);
            mobile_no = (TextView) findViewById(R.id.moblie_no);
            confirm = (TextView) findViewById(R.id.confirm);
            order_lv = (LinearLayout) findViewById(R.id.order_lv);
            txn_lv = (LinearLayout) findViewById(R.id.txn_lv);
            txn_status_lv = (LinearLayout) findViewById(R.id.txn_status_lv);
            payment_retry = (TextView) findViewById(R.id.payment_retry);
            donor_lv = (LinearLayout) findViewById(R.id.donor_lv);
            donor_tv = (TextView) findViewById(R.id.donor_tv);
            wallet_lv = (LinearLayout) findViewById(R.id.wallet_lv);
            // The wallet row is never shown on this screen.
            wallet_lv.setVisibility(View.GONE);

            // These extras feed the plan text, the order id request and the final account post;
            // any extra the intent lacks is null here.
            emailReg = getIntent().getExtras().getString("email");
            months = getIntent().getExtras().getString("months");
            amtId = getIntent().getExtras().getString("amt_id");
            amtReg = getIntent().getExtras().getString("amt");

            nameReg = getIntent().getExtras().getString("name");
            lnameReg = getIntent().getExtras().getString("l_name");
            passwordReg = getIntent().getExtras().getString("password");
            mobile_noReg = getIntent().getExtras().getString("mobile_no");
            userRole = getIntent().getExtras().getString("user_role");
            userBoard = getIntent().getExtras().getString("user_board");
            userClass = getIntent().getExtras().getString("user_class");

            city = getIntent().getExtras().getString("city");
            state = getIntent().getExtras().getString("state");
            country = getIntent().getExtras().getString("country");

            // A missing extra and an empty one both give "", and every later check treats "" as a
            // new sibling account rather than a renewal.
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("renewal_reg_id"))) {
                renewalRegId = getIntent().getExtras().getString("renewal_reg_id");
            } else {
                renewalRegId = "";
            }


            System.out.println("Get Payment Sibling onc 201 : " + nameReg);
            System.out.println("Get Payment Sibling onc 201 : " + months);
            System.out.println("Get Payment Sibling onc 201 : " + amtId);
            System.out.println("Get Payment Sibling onc 201 : " + amtReg);
            System.out.println("Get Payment Sibling onc 201 : " + mobile_noReg);
            System.out.println("Get Payment Sibling onc 201 : " + userRole);
            System.out.println("Get Payment Sibling onc 201 : " + emailReg);
            System.out.println("Get Payment Sibling onc 201 : " + userBoard);
            System.out.println("Get Payment Sibling onc 201 : " + userClass);
            System.out.println("Get Payment Sibling onc 201 : " + renewalRegId);
            System.out.println("Get Payment Sibling onc 201 : " + city);
            System.out.println("Get Payment Sibling onc 202 : " + state);
            System.out.println("Get Payment Sibling onc 203 : " + country);
            System.out.println("Get Payment Sibling onc 204 : " + lnameReg);
            System.out.println("Get Payment Sibling onc 2 : " + ConfigApp.getKey(activity, ConfigApp.FATHER_ID));
            System.out.println("Get Payment Sibling onc 3 : " + ConfigApp.getKey(activity, ConfigApp.MOTHER_ID));
            System.out.println("Get Payment Sibling onc 4 : " + ConfigApp.getKey(activity, ConfigApp.STUD_ID));
            System.out.println("Get Payment Sibling onc 5 : " + ConfigApp.getKey(activity, ConfigApp.SIBILING_ID));
            System.out.println("Get Payment Sibling onc 6 : " + ConfigApp.getKey(activity, ConfigApp.FAMILY_ID));
            System.out.println("Get Payment Sibling onc 7 : " + ConfigApp.getKey(activity, ConfigApp.FAMILY_ACCOUNT));

            // The order, transaction and retry rows stay hidden until onTransactionResponse gets a
            // response from the SDK.
            order_lv.setVisibility(View.GONE);
            txn_lv.setVisibility(View.GONE);
            txn_status_lv.setVisibility(View.GONE);
            payment_retry.setVisibility(View.GONE);
            // Html.fromHtml renders the numeric character entity as a symbol; with months "12" and
            // amt "1500" the text reads "You have selected 12 Months  Subscription plan for"
            // followed by that symbol and 1500.
            plan.setText(Html.fromHtml("You have selected " + months + " Months  Subscription plan for &#8377; " + amtReg));
            name.setText(" : " + nameReg);
            mobile_no.setText(" : " + mobile_noReg);

            // Before payment only the confirm button is visible; the donor row is hidden in every
            // state this class sets.
            confirm.setVisibility(View.VISIBLE);
            donor_lv.setVisibility(View.GONE);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Payment Process here
                    registrationAndGetOrderId = new RegistrationAndGetOrderId();
                    // execute returns at once and the order id arrives later in onPostExecute on
                    // the main thread, so the lines below have already set txnAmount by the time
                    // CheckSum and onStartTransaction read it.
                    registrationAndGetOrderId.execute();

                    // A US currency format with an empty symbol gives two decimals and grouping,
                    // e.g. "1500" becomes "1,500.00"; the amt extra has to parse as a double for
                    // this to work.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
                    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
                    symbols.setCurrencySymbol("");
                    formatter.setDecimalFormatSymbols(symbols);
                    String newValue_monthly = formatter.format(Double.parseDouble(getIntent().getExtras().getString("amt")));
                    txnAmount = newValue_monthly;
                }
            });
            // ConfigApp.isTablet decides the device label that the renewal post sends.
            if (ConfigApp.isTablet(getApplicationContext())) {
                device = "Tablet";
            } else {
                device = "Mobile";
            }

        } catch (Exception e) {
            // Failures during setup are reported as non-fatal analytics exceptions and printed;
            // the activity keeps running with whatever was set up before the failure.
            t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(activity, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
            e.printStackTrace();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are reported to GoogleAnalytics so that it can track this activity's
        // visible time.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // A dialog that is still showing is dismissed before destruction so that its window is not
        // left attached to a finished activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Called only from CheckSum.onPostExecute, after CheckSumHash is set; it builds the order from
     * the same fields and constants that CheckSum posted, adds the hash, and starts the production
     * gateway with this activity as the callback.
     */
    public void onStartTransaction() {
        PaytmPGService Service = PaytmPGService.getProductionService();
        HashMap<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("MID", "YOUR_PAYTM_MID");
        paramMap.put("ORDER_ID", ORDERID);
        paramMap.put("CUST_ID", emailReg);
        paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
        paramMap.put("CHANNEL_ID", "WAP");
        System.out.println("Get paymentt confirmation month : " + months);
        // Both branches put the same comma-free amount, e.g. "1,500.00" becomes "1500.00".
        if (months.equalsIgnoreCase("12")) {
            paramMap.put("TXN_AMOUNT", txnAmount.replaceAll(",", ""));
        } else {
            paramMap.put("TXN_AMOUNT", txnAmount.replaceAll(",", ""));
        }
        paramMap.put("WEBSITE", "YOUR_PAYTM_WEBSITE");
        // The callback URL ends with the current ORDERID, which matches the CALLBACK_URL that
        // CheckSum posted for the hash.
        paramMap.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + ORDERID);
        paramMap.put("EMAIL", emailReg);
        paramMap.put("MOBILE_NO", mobile_noReg);
        paramMap.put("CHECKSUMHASH", CheckSumHash);
        PaytmOrder Order = new PaytmOrder(paramMap);
        // The order is initialized with null as the second argument and then started; the results
        // arrive through the callback methods below, not as a return value.
        Service.initialize(Order, null);
        Service.startPaymentTransaction(this, true, true, this);
    }

    /**
     * Saves the response Bundle for the later tasks, replaces the confirm button with the order,
     * transaction and retry rows, and branches on the STATUS value.
     */
    @Override
    public void onTransactionResponse(final Bundle inResponse) {
        Log.d("Payment", "Payment onTransactionResponse : "+inResponse);
        afterPaymentDetail = inResponse;
        //set Transaction Details
        confirm.setVisibility(View.GONE);
        donor_lv.setVisibility(View.GONE);
        order_lv.setVisibility(View.VISIBLE);
        txn_lv.setVisibility(View.VISIBLE);
        txn_status_lv.setVisibility(View.VISIBLE);
        payment_retry.setVisibility(View.VISIBLE);
        // Each tap on retry starts a new ResponseUpdateServer, which posts the saved response and
        // the registration fields again without the status check.
        payment_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                responseUpdateServer = new ResponseUpdateServer();
                responseUpdateServer.execute(inResponse.toString());
            }
        });
        // STATUS is compared without regard to case; any value other than success or failure makes
        // the rows visible but leaves them unfilled and shows no dialog.
        if (inResponse.getString("STATUS").toString().equalsIgnoreCase("TXN_SUCCESS")) {
            order_id.setText(" : " + inResponse.getString("ORDERID").toString());
            trans_id.setText(" : " + inResponse.getString("TXNID").toString());
            trans_status.setText(" : " + inResponse.getString("STATUS").toString());
            // The progress dialog stays open until ResponseStatusCheck.onPostExecute dismisses it.
            progressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText("Success!")
                    .setContentText("Transaction Success");
            progressDialog.show();
            // The argument order (response text, MID, ORDERID, CheckSumHash) must match strings[0]
            // to strings[3] in ResponseStatusCheck.doInBackground.
            new ResponseStatusCheck().execute(inResponse.toString(), "YOUR_PAYTM_MID", ORDERID, CheckSumHash);
        } else if (inResponse.getString("STATUS").toString().equalsIgnoreCase("TXN_FAILURE")) {
            order_id.setText(" : " + inResponse.getString("ORDERID").toString());
            trans_status.setText(" : " + inResponse.getString("STATUS").toString());
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Failure!")
                    .setContentText(inResponse.getString("RESPMSG").toString())
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();

                            //on Payment Failure
                            responseUpdateServer = new ResponseUpdateServer();
                            responseUpdateServer.execute(inResponse.toString());
                        }
                    })
                    .show();
        }
    }

    @Override
    public void networkNotAvailable() {
        // Only logged: the screen shows no status text when the network is unavailable.
        Log.d("Payment", "Payment networkNotAvailable");

    }

    @Override
    public void clientAuthenticationFailed(String inErrorMessage) {
        Log.d("Payment", "Payment clientAuthenticationFailed : "+inErrorMessage);
        // This and the following error callbacks make the status row visible and show the SDK's
        // message in it, so the user sees why no transaction result followed.
        txn_status_lv.setVisibility(View.VISIBLE);
        trans_status.setText(" : " + inErrorMessage);
    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        Log.d("Payment", "Payment someUIErrorOccurred : "+inErrorMessage);
        txn_status_lv.setVisibility(View.VISIBLE);
        trans_status.setText(" : " + inErrorMessage);
    }

    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        Log.d("Payment", "Payment someUIErrorOccurred : "+iniErrorCode+" >> "+inErrorMessage+" >> "+inFailingUrl);
        txn_status_lv.setVisibility(View.VISIBLE);
        // Unlike the other callbacks, this shows the message and the failing URL on two lines
        // without the " : " prefix.
        trans_status.setText( inErrorMessage + "\n" + inFailingUrl);
    }

    @Override
    public void onBackPressedCancelTransaction() {
        Log.d("Payment", "Payment onBackPressedCancelTransaction");
        txn_status_lv.setVisibility(View.VISIBLE);
        // A back press during payment leaves the confirm button hidden only if a response already
        // hid it; this callback changes nothing except the status row.
        trans_status.setText(" : Cancel Transaction");
    }

    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        Log.d("Payment", "Payment onTransactionCancel "+inErrorMessage);
        // Cancellation gives a toast in addition to the status row text.
        Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
        txn_status_lv.setVisibility(View.VISIBLE);
        trans_status.setText(" : " + inErrorMessage);
    }

    /**
     * Verifies a successful SDK response against the gateway's status endpoint before the account
     * is registered; it is started only from the success branch of onTransactionResponse.
     */
    class ResponseStatusCheck extends AsyncTask<String, String, String> {
        /**
         * Collects the response body line by line; it stays "" if the request fails before
         * anything is read.
         */
        String val = "";
        String resOrderId = "";
        String resAmount = "";
        String resStatus = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Declared outside the try so that the finally block can disconnect even when an
            // exception interrupts the request.
            HttpURLConnection conn = null;
            try {
                URL url;
                if (!TextUtils.isEmpty(renewalRegId)) {
                    url = new URL("https://securegw.paytm.in/merchant-status/getTxnStatus");
                    Log.e("POST EXAM STATUS : ", "> Post Status url : " + url.toString());
                } else {
                    url = new URL("https://securegw.paytm.in/merchant-status/getTxnStatus");
                    Log.e("POST EXAM STATUS : ", "> Post Status url : " + url.toString());
                }
                conn = (HttpURLConnection) url.openConnection();
                // Reads time out after 10 seconds and connects after 15; a timeout throws into the
                // outer catch and the task returns what val holds.
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // strings[0] is only printed; the request body uses strings[1] to strings[3].
                System.out.println("Get Response Status Check : " + strings[0] + " >>  " + strings[1] + " >> " + strings[2]);

                // The body is the JSON text of MID, ORDERID and CHECKSUMHASH, written as UTF-8.
                JSONObject post_dict = new JSONObject();
                post_dict.put("MID", strings[1]);
                post_dict.put("ORDERID", strings[2]);
                post_dict.put("CHECKSUMHASH", strings[3]);
                // A failure while writing is only printed; the read below still runs and either
                // throws into the outer catch or returns whatever the server sent.
                try {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(post_dict.toString());
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    conn.connect();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // Lines are joined without separators, which leaves a single-line JSON reply
                // unchanged.
                Scanner inStream = new Scanner(conn.getInputStream());

                // read the whole response into val
                while (inStream.hasNextLine())
                    val += (inStream.nextLine());
                inStream.close();

            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(activity, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                e.printStackTrace();
            } finally {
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
            System.out.println("Get ResponseStatusCheck onPostExe 01 : " + result);
            System.out.println("Get ResponseStatusCheck onPostExe 01.2 : " + afterPaymentDetail);
            // The progress dialog is dismissed whatever the outcome, before the comparison below.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // With an empty Bundle no dialog appears and nothing is posted.
            if (!afterPaymentDetail.isEmpty()) {
                resOrderId = afterPaymentDetail.getString("ORDERID").toString();
                resAmount = afterPaymentDetail.getString("TXNAMOUNT").toString();
                resStatus = afterPaymentDetail.getString("STATUS").toString();
                boolean verified = false;
                try {
                    // The comparison is of strings, not numbers: if the SDK reported "1500.00" and
                    // the status reply held "1500.0", the amounts would not match and the failure
                    // dialog would show. An empty or unparsable reply, or a missing key, also ends
                    // in the catch with verified still false.
                    JSONObject resultRes = new JSONObject(result.toString());
                    if (resultRes.getString("ORDERID").equalsIgnoreCase(resOrderId)) {
                        if (resultRes.getString("TXNAMOUNT").equalsIgnoreCase(resAmount)) {
                            if (resultRes.getString("STATUS").equalsIgnoreCase(resStatus)) {
                                verified = true;
                                // Started without arguments; the task reads the activity fields,
                                // including afterPaymentDetail, to build its post.
                                responseUpdateServer = new ResponseUpdateServer();
                                responseUpdateServer.execute();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any mismatch or parse failure shows the same failure dialog, and no account is
                // posted.
                if (!verified) {
                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Failure")
                            .setContentText("Account Failure! Contact  Administrator")
                            .setConfirmText("OK")
                            .show();
                }
            }
        }
    }

    /**
     * Posts the payment result with either the renewal fields or the new sibling account fields,
     * then shows the server's verdict and, on success, returns to LaunchingActivity.
     */
    class ResponseUpdateServer extends AsyncTask<String, String, String> {
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url;
                System.out.println("Get Payment Sibling 1 : " + renewalRegId);
                // renewalRegId chooses the endpoint and, further down, which set of parameters is
                // sent.
                if (!TextUtils.isEmpty(renewalRegId)) {
                    url = new URL(ConfigApp.BASEURL + "index.php/capp/save_transaction_status_app_payment_renewal");
                    Log.e("POST EXAM : ", "> Post url : " + url.toString());
                } else {
                    url = new URL(ConfigApp.BASEURL + "index.php/capp/add_sibaccount");
                    Log.e("POST EXAM : ", "> Post url : " + url.toString());
                }
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                System.out.println("Get doing in background : " + emailReg + " >>  " + months + " >> " + amtId + " >> " + nameReg + " >> " + userRole + " >> " + userBoard + " >> " + userClass);
                System.out.println("Get doing in background params : " + afterPaymentDetail);
                List<PostValuesPair> params = new ArrayList<>();
                // TRANSACTION_DETAILS is sent in both branches as the string form of the saved SDK
                // Bundle.
                params.add(new PostValuesPair("TRANSACTION_DETAILS", "" + afterPaymentDetail));
                if (!TextUtils.isEmpty(renewalRegId)) {
                    // The renewal branch sends the registration id, plan, location and device
                    // label plus the stored FCM id, but no name, email or password.
                    params.add(new PostValuesPair("reg_id", "" + renewalRegId));
                    params.add(new PostValuesPair("months", "" + months));
                    params.add(new PostValuesPair("amt", "" + amtId));
                    params.add(new PostValuesPair("user_board", "" + userBoard));
                    params.add(new PostValuesPair("user_class", "" + userClass));
                    params.add(new PostValuesPair("device", "" + device));
                    params.add(new PostValuesPair("state", "" + state));
                    params.add(new PostValuesPair("city", "" + city));
                    params.add(new PostValuesPair("COUNTRY", "" + country));
                    // The FCM id is read from the stored key "FCMRegID" at the moment of posting.
                    String registationID = ConfigApp.getKey(getApplicationContext(), "FCMRegID");
                    params.add(new PostValuesPair("fcm_reg_id", "" + registationID));
                } else {
                    // The new-account branch sends the user's details together with the family ids
                    // that ConfigApp has stored on the device.
                    params.add(new PostValuesPair("email_id", "" + emailReg));
                    params.add(new PostValuesPair("months", "" + months));
                    params.add(new PostValuesPair("amt", "" + amtId));
                    params.add(new PostValuesPair("full_name", "" + nameReg));
                    params.add(new PostValuesPair("LAST_NAME", "" + lnameReg));
                    params.add(new PostValuesPair("password", "" + passwordReg));
                    params.add(new PostValuesPair("mobile_no", "" + mobile_noReg));
                    params.add(new PostValuesPair("user_role", "" + userRole));
                    params.add(new PostValuesPair("user_board", "" + userBoard));
                    params.add(new PostValuesPair("user_class", "" + userClass));
                    params.add(new PostValuesPair("father_id", "" + ConfigApp.getKey(activity, ConfigApp.FATHER_ID)));
                    params.add(new PostValuesPair("mother_id", "" + ConfigApp.getKey(activity, ConfigApp.MOTHER_ID)));
                    params.add(new PostValuesPair("stud_id", "" + ConfigApp.getKey(activity, ConfigApp.STUD_ID)));

                    // An empty stored sibling id is sent as "0" rather than as an empty value.
                    if (!TextUtils.isEmpty(ConfigApp.getKey(activity, ConfigApp.SIBILING_ID))) {
                        params.add(new PostValuesPair("sibiling_id", "" + ConfigApp.getKey(activity, ConfigApp.SIBILING_ID)));
                    } else {
                        params.add(new PostValuesPair("sibiling_id", "" + 0));
                    }
                    params.add(new PostValuesPair("family_id", "" + ConfigApp.getKey(activity, ConfigApp.FAMILY_ID)));
                    params.add(new PostValuesPair("state", "" + state));
                    params.add(new PostValuesPair("city", "" + city));
                    params.add(new PostValuesPair("COUNTRY", "" + country));
                }
                try {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    // ConfigApp.getQuery turns the pairs into the form body that is written as
                    // UTF-8.
                    writer.write(ConfigApp.getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    conn.connect();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // Lines are joined without separators into val; a read failure goes to the catch
                // below and returns what has been collected, possibly "".
                Scanner inStream = new Scanner(conn.getInputStream());

                // read the whole response into val
                while (inStream.hasNextLine())
                    val += (inStream.nextLine());
                inStream.close();

            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(activity, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                e.printStackTrace();
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("", ">>>>>" + result);
            System.out.println("Get onPostExecute : " + result);

            try {
                // An empty reply cannot be parsed, so a failed request lands in the catch and
                // shows the failure dialog without a click listener.
                JSONObject resultObj = new JSONObject(result.toString());
                status = resultObj.getString("status");
                // The renewal and new-account branches show the same success dialog, and
                // confirming it does the same thing in both.
                if (status.equalsIgnoreCase("SUCCESS")) {
                    if (!TextUtils.isEmpty(renewalRegId)) {
                        new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText("Successfully Account Added! Check to Login")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        // Closes this screen and then opens LaunchingActivity, so
                                        // pressing back afterwards does not return to the payment
                                        // screen.
                                        activity.finish();
                                        startActivity(new Intent(PaymentSiblingConfrm.this, LaunchingActivity.class));
                                    }
                                })
                                .show();
                    } else {
                        new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText("Successfully Account Added! Check to Login")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        activity.finish();
                                        startActivity(new Intent(PaymentSiblingConfrm.this, LaunchingActivity.class));
                                    }
                                })
                                .show();
                    }
                } else if (status.equalsIgnoreCase("FAILURE")) {
                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Failure")
                            .setContentText("Account Failure! Contact  Administrator")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Failure")
                            .setContentText("Account Failure! Contact  Administrator")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Failure")
                        .setContentText("Account Failure! Contact  Administrator")
                        .setConfirmText("OK")
                        .show();
            }
        }
    }

    /**
     * Gets the checksum hash for the current order from the app's server and then starts the SDK
     * transaction; it is started only once ORDERID is non-empty.
     */
    class CheckSum extends AsyncTask<Void, Void, String> {
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request and stores a Paytm object built from the
            // current txnAmount in the paytm field.
            paytm = new Paytm("YOUR_PAYTM_STAGING_MID", "WAP", txnAmount, "APPSTAGING",
                    "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=", "Retail");
        }

        @Override
        protected String doInBackground(Void... strings) {
            try {
                // Requests the hash from the app's server, so the hash is produced there and never
                // computed on the device.
                URL url = new URL(ConfigApp.BASEURL + "index.php/capp/get_paytm_checksumhash_app");
                Log.e("POST EXAM : ", ConfigApp.BASEURL + "index.php/capp/get_paytm_checksumhash_app");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // These keys and values are the same ones onStartTransaction puts into the SDK
                // order (which adds CHECKSUMHASH), so changing one side alone makes the order
                // differ from the one the hash was requested for.
                List<PostValuesPair> params = new ArrayList<>();
                params.add(new PostValuesPair("MID", "YOUR_PAYTM_MID"));
                params.add(new PostValuesPair("ORDER_ID", ORDERID));
                params.add(new PostValuesPair("CUST_ID", emailReg));
                params.add(new PostValuesPair("INDUSTRY_TYPE_ID", "Retail109"));
                params.add(new PostValuesPair("CHANNEL_ID", "WAP"));
                // Both branches send the comma-free amount, e.g. "1,500.00" becomes "1500.00".
                if (months.equalsIgnoreCase("12")) {
                    String newValue_yearly = txnAmount.replaceAll(",", "");
                    params.add(new PostValuesPair("TXN_AMOUNT", newValue_yearly));
                } else {
                    String newValue_monthly = txnAmount.replaceAll(",", "");
                    params.add(new PostValuesPair("TXN_AMOUNT", newValue_monthly));
                }
                params.add(new PostValuesPair("WEBSITE", "YOUR_PAYTM_WEBSITE"));
                params.add(new PostValuesPair("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + ORDERID));
                params.add(new PostValuesPair("EMAIL", emailReg));
                params.add(new PostValuesPair("MOBILE_NO", mobile_noReg));
                try {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    conn.connect();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // The whole reply is joined into val; a failure here leaves val "" and is handled
                // in onPostExecute.
                Scanner inStream = new Scanner(conn.getInputStream());

                // read the whole response into val
                while (inStream.hasNextLine())
                    val += (inStream.nextLine());
                inStream.close();

            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(activity, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                e.printStackTrace();
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("", ">>>>>" + result);

            try {
                // An empty reply, unparsable JSON or a missing CHECKSUMHASH key ends in the catch
                // with a toast, and no transaction is started.
                JSONObject resultObj = new JSONObject(result.toString());
                CheckSumHash = (String) resultObj.get("CHECKSUMHASH");
                // The transaction starts only after CheckSumHash holds the new value, because
                // onStartTransaction puts it into the order.
                onStartTransaction();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * First step after confirm: posts the selected plan to the app's server and takes the ORDERID
     * from the reply, which every later request and the SDK order use.
     */
    class RegistrationAndGetOrderId extends AsyncTask<Void, Void, String> {
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {
            try {
                URL url = new URL(ConfigApp.BASEURL + "index.php/capp/get_order_id_for_app_paymet");
                Log.e("POST EXAM : ", ConfigApp.BASEURL + "index.php/capp/get_order_id_for_app_paymet");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                List<PostValuesPair> params = new ArrayList<>();
                // Only the plan and the user's role, board and class are sent; the server returns
                // the order id for them.
                params.add(new PostValuesPair("months", "" + months));
                params.add(new PostValuesPair("amt", "" + amtId));
                params.add(new PostValuesPair("user_role", "" + userRole));
                params.add(new PostValuesPair("user_board", "" + userBoard));
                params.add(new PostValuesPair("user_class", "" + userClass));
                try {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    conn.connect();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // The reply is read whole into val; on failure val stays "" and the parse below
                // fails.
                Scanner inStream = new Scanner(conn.getInputStream());

                // read the whole response into val
                while (inStream.hasNextLine())
                    val += (inStream.nextLine());
                inStream.close();
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(activity, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                e.printStackTrace();
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("", ">>>>>" + result);
            System.out.println("Get paymentt confirmation get order id 2 : " + result);
            try {
                JSONObject resultObj = new JSONObject(result.toString());
                // If parsing fails, ORDERID keeps its previous value, which is "" on the first
                // tap, so the check below then stops the chain.
                ORDERID = (String) resultObj.get("ORDERID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The chain continues to the checksum request only with a non-empty order id;
            // otherwise nothing more happens and no message is shown.
            if (!TextUtils.isEmpty(ORDERID)) {
                checkSum = new CheckSum();
                checkSum.execute();
            }
        }
    }

}
