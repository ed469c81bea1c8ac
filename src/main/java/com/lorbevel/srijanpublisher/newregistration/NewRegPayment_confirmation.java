/*
 * Drives the last step of a paid signup or renewal. It shows the chosen plan, then on a confirm
 * tap runs a Paytm payment through a strict chain of calls: fetch an order ID, ask the app server
 * for a checksum over the payment fields, have the server verify that checksum, and only then open
 * the Paytm SDK with the same fields. The SDK reports back through the
 * PaytmPaymentTransactionCallback methods. A success is checked again against Paytm's status
 * endpoint before the stored response is posted to the app server, while cancels post a failure
 * record. ORDERID, CheckSumHash, txnAmount and afterPaymentDetail carry state between these
 * asynchronous steps, and a non-empty renewalRegId switches endpoints and payloads between renewal
 * and new registration.
 */
package com.lorbevel.srijanpublisher.newregistration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.online_payment.Paytm;
import com.lorbevel.srijanpublisher.register.Activation_success_two;
import com.lorbevel.srijanpublisher.register.Otp_Activation_two;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import io.fabric.sdk.android.Fabric;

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
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Paytm callback, so the SDK's result methods update these views directly.
 * Volley listeners and AsyncTask onPostExecute methods also run on the main thread, so most field
 * reads and writes happen on one thread. The doInBackground bodies of the inner tasks are the
 * exception: they read the registration fields from a worker thread.
 */
public class NewRegPayment_confirmation extends AppCompatActivity implements PaytmPaymentTransactionCallback {

    private String TAG = "NewRegPayment_confirmation";
    private Paytm paytm;

    private Toolbar toolbar;
    private TextView plan, name, order_id, trans_id, trans_status, mobile_no, course_tv, payment_retry;
    /**
     * Layout sections that are switched as the flow advances. confirm_btnlv holds the confirm
     * action. The order, transaction and status rows stay hidden until the SDK reports a result.
     */
    private LinearLayout confirm_btnlv, order_lv, txn_lv, txn_status_lv, course_lv, plan_rtnlv;

    private Activity activity;
    private RegistrationLog registrationLog;
    private APPpageVisitorLog APPpageVisitorLog;
    private ProgressDialog pDialog;

    /**
     * Donor answer: "Y", "N", or empty while nothing has been chosen. The donor dialog writes it;
     * the confirm click and saveDataShardPrefer read it. share_contact and benefi_details below
     * use the same "Y"/"N"/empty scheme for the two follow-up questions.
     */
    private String isDonorConfirm = "";
    private String share_contact = "";
    private String benefi_details = "";
    /**
     * Text appended to app_name in the failure report. It is set when the server rejects the
     * checksum and reset to empty after each failure post completes.
     */
    private String mismatch_checksum = "";
    private TextView donor_tv;

    /**
     * Starts true in onCreate and is recomputed on every confirm tap from the donor answers.
     */
    private boolean isConfirmCall = false;
    /**
     * Set by onStop when a payment-update request was in flight and had to be cancelled. onStart
     * reads it, clears it and sends the update again.
     */
    private boolean isUpdatePending = false;
    /**
     * Kept in a field so onDestroy can dismiss it if it is still showing when the activity goes
     * away.
     */
    private SweetAlertDialog successDialog;
    //Paytm
    private String CheckSumHash = "";
    /**
     * Either "Tablet" or "Mobile", chosen in onCreate from ConfigApp.isTablet.
     */
    private String device = "";
    private Bundle bundle;
    /**
     * Amount text in US grouping with an empty currency symbol, for example 1234.5 becomes
     * "1,234.50". It stays "0.00" until the confirm tap or the donor dialog formats the amt extra.
     * The copies sent to the checksum endpoints and the SDK have their commas stripped, giving
     * "1234.50".
     */
    private String txnAmount = "0.00";
    /**
     * Volley request tags. onStop cancels every request queued under these five tags.
     */
    private String tag_getorderidserver = "paytm_orderidserver";
    private String tag_checksumpaytm = "paytm_checksumserver";
    private String tag_rechecksumpaytm = "paytm_rechecksumserver";
    private String tag_txnStatusrecheck_paytm = "paytm_txnStatusrecheck";
    private String tag_paytmresponseupdate = "paytm_responseupdateserver";

    /**
     * Order ID issued by the app server. It stays "" until the first order-ID reply, then feeds
     * the checksum request, the SDK order, the status check and the failure report.
     */
    private String ORDERID = "";
    private String nameReg = "", emailReg = "", mobile_noReg = "", passwordReg = "";
    private String status = "", registerID = "", months = "", amtId = "", amtReg = "";
    private String userRole = "", userBoard = "", userClass = "", userClassName = "";
    /**
     * All these fields are filled from intent extras in onCreate. A missing extra leaves the field
     * null, which the TextUtils.isEmpty checks treat as empty and which "" + concatenation sends
     * as the text "null".
     */
    private String discountCode = "", renewalRegId = "", codeType = "", codeTypeSpecify = "",
            licenseCount = "", licenseDuration = "", accessCode = "", valid_from = "", valid_to = "",
            state = "", country = "", specialDiscount = "";
    /**
     * Wallet balance as text, parsed as a double by the wallet row click. While it is empty, that
     * click shows a toast and does nothing else.
     */
    private String WalletBal = "";
    /**
     * Bundle from the latest onTransactionResponse. Its string form is posted to the app server,
     * and its ORDERID, TXNAMOUNT and STATUS are compared with Paytm's status reply.
     */
    private Bundle afterPaymentDetail;
    private String rtn_code = "", reg_via = "";
    private TextView wallet_balance;
    private LinearLayout wallet_lv;
    private CheckBox wallet_checkb;

    private String codeSeltype;
    Tracker t;

    /**
     * Reads every registration extra, fills the summary views and wires the confirm and wallet
     * handlers. All of it sits in one try, so an exception is reported through
     * ConfigApp.FabriclogUser and the remaining setup steps after the throw are skipped rather
     * than crashing the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Installed before anything else so an uncaught exception on any thread, including
            // later click handlers outside this try, goes to ExceptionHandler.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

            activity = NewRegPayment_confirmation.this;
            Fabric.with(activity);

            setContentView(R.layout.newpayment_confirmation_layout);

            //-------------Google analytics page tracker start-----------//
            GoogleAnalytics.getInstance(NewRegPayment_confirmation.this).getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);
            // One screen-view hit is sent per onCreate under the app tracker, so a recreated
            // activity (after rotation, for example) sends another.
            t = ((GoogleAnalyticsApp) getApplication()).getTracker(
                    GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            t.setScreenName("New_Payment_confirmation");
            t.send(new HitBuilders.ScreenViewBuilder().build());
            //-------------Google analytics page tracker end-----------//

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Details Confirmation");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // The toolbar's up arrow behaves exactly like the system back key.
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
            confirm_btnlv = (LinearLayout) findViewById(R.id.confirm_btnlv);

            course_tv = (TextView) findViewById(R.id.course_tv);
            order_lv = (LinearLayout) findViewById(R.id.order_lv);
            txn_lv = (LinearLayout) findViewById(R.id.txn_lv);
            txn_status_lv = (LinearLayout) findViewById(R.id.txn_status_lv);
            course_lv = (LinearLayout) findViewById(R.id.course_lv);
            plan_rtnlv = (LinearLayout) findViewById(R.id.plan_rtnlv);
            payment_retry = (TextView) findViewById(R.id.payment_retry);
            donor_tv = (TextView) findViewById(R.id.donor_tv);

            wallet_lv = (LinearLayout) findViewById(R.id.wallet_lv);
            wallet_balance = (TextView) findViewById(R.id.wallet_balance);
            wallet_checkb = (CheckBox) findViewById(R.id.wallet_checkb);

            // Not cancelable, so the user cannot dismiss it while the payment update runs. Only
            // the two update methods show it, which is why onStop can treat "showing" as "update
            // in flight".
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);

            // getExtras() must not be null. An intent without extras throws here, and the catch
            // then skips all remaining setup, leaving views without text or listeners.
            emailReg = getIntent().getExtras().getString("email");
            months = getIntent().getExtras().getString("months");
            amtId = getIntent().getExtras().getString("subscrib_id");
            amtReg = getIntent().getExtras().getString("amt");
            specialDiscount = getIntent().getExtras().getString("special_discount");

            nameReg = getIntent().getExtras().getString("name");
            passwordReg = getIntent().getExtras().getString("password");
            mobile_noReg = getIntent().getExtras().getString("mobile_no");
            userRole = getIntent().getExtras().getString("user_role");
            userBoard = getIntent().getExtras().getString("user_board");
            userClass = getIntent().getExtras().getString("user_class");
            userClassName = getIntent().getExtras().getString("user_classname");
            discountCode = getIntent().getExtras().getString("discount_code");
            state = getIntent().getExtras().getString("state");
            country = getIntent().getExtras().getString("country");
            codeType = getIntent().getExtras().getString("code_type");
            codeTypeSpecify = getIntent().getExtras().getString("code_type_specify");
            licenseCount = getIntent().getExtras().getString("license_count");
            licenseDuration = getIntent().getExtras().getString("license_duration");
            accessCode = getIntent().getExtras().getString("access_code");
            codeSeltype = getIntent().getExtras().getString("CODE_SELTYPE");
            rtn_code = getIntent().getExtras().getString("RTN_CODE");
            reg_via = getIntent().getExtras().getString("REG_VIA");

            // Normalised to "" rather than null, so every later isEmpty test gives a stable
            // switch. Non-empty means renewal, empty means new registration.
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("renewal_reg_id"))) {
                renewalRegId = getIntent().getExtras().getString("renewal_reg_id");
            } else {
                renewalRegId = "";
            }

            System.out.println("New Payment confirmation : " + emailReg + " >>  " + months + " >> " + amtId
                    + " >> " + nameReg + " >> " + userRole + " >> " + userBoard
                    + " >> " + userClass + ">> " + userClassName + " >> " + state + " >> " + country
                    + " >> " + mobile_noReg + " >> " + rtn_code + " >> " + reg_via + " >> " + amtReg
                    + " >> " + renewalRegId + " >> " + isDonorConfirm + " >> "
                    + share_contact + " >> " + benefi_details + " >> " + codeType + " >> " + codeTypeSpecify
                    + " >> " + licenseCount + " >> " + licenseDuration + " >> " + accessCode + " >> " + codeSeltype + ".");

            // The result rows start hidden; onTransactionResponse makes them visible.
            order_lv.setVisibility(View.GONE);
            txn_lv.setVisibility(View.GONE);
            txn_status_lv.setVisibility(View.GONE);
            payment_retry.setVisibility(View.GONE);

            // The course row is shown only when a class name arrived, prefixed with " : " like the
            // other detail rows.
            if (!TextUtils.isEmpty(userClassName)) {
                course_lv.setVisibility(View.VISIBLE);
                course_tv.setText(" : " + userClassName);
            } else {
                course_lv.setVisibility(View.GONE);
            }

            // With months set, for example months "12" and amt "999", the line reads "You have
            // selected 12 Months Subscription plan for ₹ 999" and the renewal plan row is hidden.
            // Without months, a generic line is shown and plan_rtnlv becomes visible.
            if (!TextUtils.isEmpty(months)) {
                plan_rtnlv.setVisibility(View.GONE);
                plan.setText(Html.fromHtml("You have selected " + months + " Months  Subscription plan for &#8377; " + amtReg));
            } else {
                plan.setText(Html.fromHtml("You have selected  Subscription plan for &#8377; " + amtReg));
                plan_rtnlv.setVisibility(View.VISIBLE);
            }
            name.setText(" : " + nameReg);
            mobile_no.setText(" : " + mobile_noReg);

            confirm_btnlv.setVisibility(View.VISIBLE);
            confirm_btnlv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A donor "Y" counts as confirmed only when both follow-up answers exist. "N"
                    // confirms at once. An empty answer leaves isConfirmCall at its previous
                    // value.
                    if (isDonorConfirm.equalsIgnoreCase("Y")) {

                        if (!TextUtils.isEmpty(share_contact) && !TextUtils.isEmpty(benefi_details)) {
                            isConfirmCall = true;
                        } else {
                            isConfirmCall = false;
                        }

                    } else if (isDonorConfirm.equalsIgnoreCase("N")) {
                        isConfirmCall = true;
                    }

                    // Starts the asynchronous chain, and it does so on every tap. The order-ID
                    // reply is delivered on a later main-thread turn, so the txnAmount assigned
                    // below is already in place when checkSumPaytm builds its parameters.
                    getServerOrderIDForPaytm();

                    //Calculate amount format start
                    DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
                    // A US currency format with the symbol blanked gives two decimals and comma
                    // grouping, for example "1500" becomes "1,500.00".
                    DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
                    symbols.setCurrencySymbol("");
                    format.setDecimalFormatSymbols(symbols);

                    // Recomputed from the raw amt extra on each tap, so it replaces any amount the
                    // donor dialog set. A non-numeric amt throws NumberFormatException here,
                    // inside the click listener and outside the onCreate try.
                    txnAmount = format.format(Double.parseDouble(getIntent().getExtras().getString("amt")));
                    //Calculate amount format end

                }
            });
            // Stretches the confirm area to fill its parent in both directions.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            confirm_btnlv.setLayoutParams(params);

            // Default before any tap. The confirm click recomputes it.
            isConfirmCall = true;

            // Records the device class once at creation time.
            if (ConfigApp.isTablet(getApplicationContext())) {
                device = "Tablet";
            } else {
                device = "Mobile";
            }

            // wallet enable
            wallet_lv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The row toggles its checkbox itself, so a tap anywhere on the row flips it.
                    // When the box ends up checked, Amt becomes the gap between wallet and amount.
                    // For example, wallet 500 against "1,200.00" gives 700.0, wallet 1500 gives
                    // 300.0, and equal values give 0.0.
                    Double Amt = 0.0;
                    if (!TextUtils.isEmpty(WalletBal)) {

                        if (wallet_checkb.isChecked()) {
                            wallet_checkb.setChecked(false);
                        } else {
                            wallet_checkb.setChecked(true);
                        }

                        System.out.println("Get double amount txn : " + txnAmount);
                        Double txAmt = 0.0;
                        // Commas must be removed before parsing, because
                        // Double.valueOf("1,200.00") throws NumberFormatException. Before the
                        // first confirm tap this parses "0.00".
                        txAmt = Double.valueOf(txnAmount.replaceAll(",", ""));
                        Double wl = 0.0;
                        wl = Double.valueOf(WalletBal);

                        if (wallet_checkb.isChecked()) {

                            System.out.println("Get TxtAmount : " + txnAmount);
                            System.out.println("Get WalBalance : " + WalletBal);
                            if (wl < txAmt) {
                                Amt = txAmt - wl;

                            } else if (wl > txAmt) {
                                Amt = wl - txAmt;
                            } else {
                                Amt = wl - txAmt;
                            }
                            System.out.println("Get TxtAmount calc : " + Amt);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No Wallet Balance", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            // Any setup failure ends up here. The screen stays open with whichever views were
            // wired before the throw.
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Resends a payment update that onStop cancelled, so a result the user has already paid
        // for still reaches the server after they return to the screen.
        if (isUpdatePending) {
            isUpdatePending = false;
            getPaytmResponseUpdateServer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // A visible pDialog means an update request is in flight. That request is cancelled just
        // below, and a cancelled Volley request delivers no callback, so the flag is the only
        // record that it needs to be sent again.
        isUpdatePending = pDialog != null && pDialog.isShowing();
        if (isUpdatePending) {
            hideProgressDialog();
        }
        // Cancelling the order-ID and checksum tags ends that chain with no resume. Only the
        // payment update is re-sent in onStart; the user must tap confirm again for the rest.
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_getorderidserver);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_checksumpaytm);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_rechecksumpaytm);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_paytmresponseupdate);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_txnStatusrecheck_paytm);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is torn down so the dialog window is not left attached to
        // a destroyed activity.
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        super.onDestroy();
    }

    public void onStartTransaction() {

        // The form fields are handed to ConfigApp before the Paytm screen takes over.
        saveDataShardPrefer();

        // Targets Paytm's production gateway.
        PaytmPGService Service = PaytmPGService.getProductionService(); //Production Environment

        // These keys and values repeat the ones posted in checkSumPaytm, with CHECKSUMHASH added.
        // The hash was produced for exactly that set, so any field changed here must also be
        // changed there, or the gateway will see a mismatch.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("MID", "PAYTM_MERCHANT_ID");//MID provided by paytm
        paramMap.put("ORDER_ID", ORDERID);
        paramMap.put("CUST_ID", emailReg);
        paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
        paramMap.put("CHANNEL_ID", "WAP");
        System.out.println("Get paymentt confirmation month : " + months);
        if (months.equalsIgnoreCase("12")) {
            paramMap.put("TXN_AMOUNT", txnAmount.replaceAll(",", ""));
        } else {
            paramMap.put("TXN_AMOUNT", txnAmount.replaceAll(",", ""));
        }
        paramMap.put("WEBSITE", "GenieE");// key provided by paytm
        paramMap.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + ORDERID);
        paramMap.put("EMAIL", emailReg);
        paramMap.put("MOBILE_NO", mobile_noReg);
        paramMap.put("CHECKSUMHASH", CheckSumHash);

        PaytmOrder Order = new PaytmOrder(paramMap);

        Service.initialize(Order, null);
        // Opens the Paytm payment screen. Results come back through the callback methods below, on
        // this activity.
        Service.startPaymentTransaction(this, true, true, this);

    }

    @Override
    public void onTransactionResponse(Bundle inResponse) {
        Log.d("Payment", "Payment onTransactionResponse : " + inResponse);
        // Kept in a field because the status check and the server update both read it after this
        // method has returned.
        afterPaymentDetail = inResponse;

        //save contect variable
        ConfigApp.putpaymtkey(activity, "pTransResBundle", inResponse.toString());
        ConfigApp.putpaymtkey(activity, "pTxnStatus", inResponse.getString("STATUS"));

        // The confirm area is replaced by the result rows, so a second payment cannot be started
        // from this screen.
        confirm_btnlv.setVisibility(View.GONE);
        order_lv.setVisibility(View.VISIBLE);
        txn_lv.setVisibility(View.VISIBLE);
        txn_status_lv.setVisibility(View.VISIBLE);

        // Retry posts the stored response straight to the app server, without repeating the Paytm
        // status check.
        payment_retry.setVisibility(View.VISIBLE);
        payment_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPaytmResponseUpdateServer();
            }
        });

        // Only TXN_SUCCESS and TXN_FAILURE are handled. Any other STATUS leaves just the result
        // rows and the retry link visible.
        if (inResponse.getString("STATUS").toString().equalsIgnoreCase("TXN_SUCCESS")) {

            order_id.setText(" : " + inResponse.getString("ORDERID").toString());
            trans_id.setText(" : " + inResponse.getString("TXNID").toString());
            trans_status.setText(" : " + inResponse.getString("STATUS").toString());

            //save contect variable
            ConfigApp.putpaymtkey(activity, "pOrderID", inResponse.getString("ORDERID"));
            ConfigApp.putpaymtkey(activity, "pTxnID", inResponse.getString("TXNID"));

            // Stored in successDialog so onDestroy can close it if the screen finishes while it is
            // still showing.
            successDialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Success!")
                    .setContentText("Transaction Success");
            successDialog.show();
            // Verify the transaction status with Paytm, then update the server
            new ResponseStatusCheck().execute(inResponse.toString(), "PAYTM_MERCHANT_ID", ORDERID, CheckSumHash);

        } else if (inResponse.getString("STATUS").toString().equalsIgnoreCase("TXN_FAILURE")) {
            // A failure shows Paytm's RESPMSG text in an error dialog. Nothing is posted to the
            // app server on this path.
            order_id.setText(" : " + inResponse.getString("ORDERID").toString());
            trans_status.setText(" : " + inResponse.getString("STATUS").toString());

            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Failure!")
                    .setContentText(inResponse.getString("RESPMSG").toString())
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
        }

    }

    /**
     * Only logged. No view changes and nothing is reported.
     */
    @Override
    public void networkNotAvailable() {
        Log.d("Payment", "Payment networkNotAvailable");

    }

    @Override
    public void clientAuthenticationFailed(String inErrorMessage) {
        Log.d("Payment", "Payment clientAuthenticationFailed : " + inErrorMessage);
        // SDK error text appears only in the status row; nothing is sent to the app server for
        // this error or for someUIErrorOccurred.
        txn_status_lv.setVisibility(View.VISIBLE);
        trans_status.setText(" : " + inErrorMessage);
    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        Log.d("Payment", "Payment someUIErrorOccurred : " + inErrorMessage);
        txn_status_lv.setVisibility(View.VISIBLE);
        trans_status.setText(" : " + inErrorMessage);
    }

    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        Log.d("Payment", "Payment someUIErrorOccurred : " + iniErrorCode + " >> " + inErrorMessage + " >> " + inFailingUrl);
        txn_status_lv.setVisibility(View.VISIBLE);
        // Shows the message and the failing URL on two lines, without the " : " prefix the other
        // status texts use.
        trans_status.setText(inErrorMessage + "\n" + inFailingUrl);
    }
    @Override
    public void onBackPressedCancelTransaction() {
        Log.d("Payment", "Payment onBackPressedCancelTransaction");
        txn_status_lv.setVisibility(View.VISIBLE);
        trans_status.setText(" : Cancel Transaction");

        //save contect variable
        ConfigApp.putpaymtkey(activity, "pTxnStatus", "User Cancel Transaction");

        // A back-press inside the Paytm screen is recorded on the app server as a failed payment
        // for the current ORDERID. The post runs on a background thread and its reply is only
        // logged.
        new FailurePaymentUpdateServer().execute();
    }

    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        Log.d("Payment", "Payment onTransactionCancel "+inErrorMessage);
        // Handled like a back-press: the same failure post is sent, and the saved status text is
        // "auto Cancel Transaction" followed directly by the SDK's message, with no separator.
        Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
        txn_status_lv.setVisibility(View.VISIBLE);
        trans_status.setText(" : "+inErrorMessage);

        //save contect variable
        ConfigApp.putpaymtkey(activity, "pTxnStatus", "auto Cancel Transaction"+ inErrorMessage);

        new FailurePaymentUpdateServer().execute();
    }

    /**
     * Shows the dialog only when it is not already showing, so a second call neither stacks a new
     * dialog nor changes the message of the visible one.
     */
    private void showProgressDialog(String message) {
        if (!pDialog.isShowing()) {
            pDialog.setMessage(message);
            pDialog.show();
        }
    }

    /**
     * Safe to call when the dialog is hidden; it then does nothing.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * First step of the payment chain. It sends a GET whose JSON reply must carry ORDERID. A
     * non-empty ID moves on to checkSumPaytm. A Volley error shows a toast and stops the chain.
     */
    private void getServerOrderIDForPaytm() {

        System.out.println("In getServerOrderIDForPaytm");

        StringRequest strReq = new StringRequest(Request.Method.GET, ConfigApp.BASEURL + "index.php/capp/get_order_id_for_app_paymet",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responce) {

                        System.out.println("In getServerOrderIDForPaytm res : " + responce);
                        Log.d(TAG, "SOIDFP response is Success");

                        try {
                            JSONObject jobj = new JSONObject(responce);
                            // Each successful reply overwrites the ID from any earlier tap, so
                            // each confirm tap pays against the order just issued.
                            ORDERID = (String) jobj.get("ORDERID");
                            System.out.println("Get getServerOrderIDForPaytm res 1 : " + ORDERID);

                        } catch (JSONException e) {
                            ConfigApp.FabriclogUser(activity, e);
                            e.printStackTrace();
                        }

                        // This check sits outside the try. If parsing fails, an ORDERID left over
                        // from an earlier tap still passes and the chain continues with it.
                        if (!TextUtils.isEmpty(ORDERID)) {
                            System.out.println("Get getServerOrderIDForPaytm res 2 : " + ORDERID);
                            checkSumPaytm();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In SubScriptionList err : " + error);
                Log.d(TAG, "SOIDFP Error: " + error.getMessage());
                Toast.makeText(activity, "Server error, try again!", Toast.LENGTH_SHORT).show();
            }
        });

        // Retry policy with a 0 ms initial timeout, one retry and a backoff multiplier of 1. The
        // other Volley requests in this class use the same three values.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        strReq.setRetryPolicy(policy);
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_getorderidserver);

    }

    /**
     * Second step. It posts the payment fields as a form and expects CHECKSUMHASH in the JSON
     * reply. Only a non-empty hash continues to checkSumVerifyPaytm; errors show a toast.
     */
    private void checkSumPaytm() {

        System.out.println("In checkSumPaytm dialog");

        paytm = new Paytm("PAYTM_MERCHANT_ID_2", "WAP", txnAmount, "APPSTAGING", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=", "Retail");
        StringRequest strReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/get_paytm_checksumhash_app",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responce) {

                        System.out.println("In checkSumPaytm res : " + responce);
                        Log.d(TAG, "CSumP response is Success");

                        try {
                            JSONObject jobj = new JSONObject(responce);
                            // Replaces the hash from any earlier tap when the reply parses.
                            CheckSumHash = (String) jobj.get("CHECKSUMHASH");

                        } catch (JSONException e) {
                            ConfigApp.FabriclogUser(activity, e);
                            e.printStackTrace();
                        }

                        // As with ORDERID, a hash left over from an earlier tap passes this check
                        // if the new reply fails to parse.
                        if (!TextUtils.isEmpty(CheckSumHash)) {
                            checkSumVerifyPaytm();

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In checkSumPaytm err : " + error);
                Log.d(TAG, "CSumP Error: " + error.getMessage());
                Toast.makeText(activity, "Network error, checksum try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls this when it sends the request, so ORDERID and txnAmount are read as
            // they stand at that moment. The "" + prefix turns a null field into the text "null"
            // instead of throwing.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("MID", "PAYTM_MERCHANT_ID");
                params.put("ORDER_ID", "" + ORDERID);
                params.put("CUST_ID", "" + emailReg);
                params.put("INDUSTRY_TYPE_ID", "Retail109");
                params.put("CHANNEL_ID", "WAP");
                if (months.equalsIgnoreCase("12")) {
                    params.put("TXN_AMOUNT", "" + txnAmount.replaceAll(",", ""));
                } else {
                    params.put("TXN_AMOUNT", "" + txnAmount.replaceAll(",", ""));
                }

                params.put("WEBSITE", "GenieE");
                params.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + ORDERID);
                params.put("EMAIL", "" + emailReg);
                params.put("MOBILE_NO", "" + mobile_noReg);
                System.out.println("checkSumPaytm 1 : " + ORDERID);
                System.out.println("checkSumPaytm 2 : " + emailReg);
                System.out.println("checkSumPaytm 3 : " + months);
                System.out.println("checkSumPaytm 4 : " + mobile_noReg);
                return params;
            }

            // Declares form encoding, matching the body Volley builds from getParams.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Same retry policy as the order-ID request.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        strReq.setRetryPolicy(policy);
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_checksumpaytm);

    }

    /**
     * Third step. It posts the same fields plus the hash for the server to verify. A status of
     * "TRUE", in any letter case, launches the Paytm screen. Any other value shows a dialog whose
     * single button leaves the screen.
     */
    private void checkSumVerifyPaytm() {
        System.out.println("In checkSumVerifyPaytm dialog");

        paytm = new Paytm("PAYTM_MERCHANT_ID_2", "WAP", txnAmount, "APPSTAGING", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=", "Retail");
        StringRequest strReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/get_verify_checksumhash_app",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responce) {

                        System.out.println("In checkSumVerifyPaytm res : " + responce);
                        Log.d(TAG, "CSumP response is Success");

                        try {
                            JSONObject jobj = new JSONObject(responce);

                            // A reply without status throws JSONException here. The catch only
                            // logs it, so no payment screen and no dialog appear.
                            if (jobj.getString("status").equalsIgnoreCase("TRUE")) {
                                onStartTransaction();
                            } else {

                                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
                                LayoutInflater inflater = activity.getLayoutInflater();
                                View dialogview = inflater.inflate(R.layout.paytm_checksum_dialog, null);
                                alert.setView(dialogview);

                                Button paytm_okunderstood_btn = (Button) dialogview.findViewById(R.id.paytm_okunderstood_btn);

                                final android.support.v7.app.AlertDialog alertDialog = alert.create();
                                // Touches outside the dialog do not close it, leaving its button
                                // as the on-screen way out.
                                alertDialog.setCanceledOnTouchOutside(false);

                                paytm_okunderstood_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        // Recorded for FailurePaymentUpdateServer, which appends
                                        // it to app_name in its report, before the screen is left
                                        // through onBackPressed.
                                        mismatch_checksum = " - Paytm checksum mismatch.";
                                        onBackPressed();
                                    }
                                });

                                // Showing Alert Message
                                alertDialog.show();
                            }

                        } catch (JSONException e) {
                            ConfigApp.FabriclogUser(activity, e);
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In checkSumVerifyPaytm err : " + error);
                Log.d(TAG, "CSumP Error: " + error.getMessage());
                Toast.makeText(activity, "Network error, checksum try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("MID", "PAYTM_MERCHANT_ID");
                params.put("ORDER_ID", "" + ORDERID);
                params.put("CUST_ID", "" + emailReg);
                params.put("INDUSTRY_TYPE_ID", "Retail109");
                params.put("CHANNEL_ID", "WAP");
                if (months.equalsIgnoreCase("12")) {
                    params.put("TXN_AMOUNT", "" + txnAmount.replaceAll(",", ""));
                } else {
                    params.put("TXN_AMOUNT", "" + txnAmount.replaceAll(",", ""));
                }

                params.put("WEBSITE", "GenieE");
                params.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + ORDERID);
                params.put("EMAIL", "" + emailReg);
                params.put("MOBILE_NO", "" + mobile_noReg);
                // The one field this request adds to the checksum set: the hash to be verified.
                params.put("CHECKSUMHASH", "" + CheckSumHash);
                System.out.println("checkSumVerifyPaytm 1 : " + ORDERID);
                System.out.println("checkSumVerifyPaytm 2 : " + emailReg);
                System.out.println("checkSumVerifyPaytm 3 : " + months);
                System.out.println("checkSumVerifyPaytm 4 : " + mobile_noReg);
                System.out.println("checkSumVerifyPaytm 5 : " + CheckSumHash);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        strReq.setRetryPolicy(policy);
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_rechecksumpaytm);

    }

    /**
     * Final step. It posts the payment result to the app server and picks the endpoint from
     * renewalRegId. A reply status of "true" with a stored registration ID opens OTP activation.
     * "SUCCESS" with VALID_FROM on a renewal opens the success screen. Any other status shows a
     * retry toast.
     */
    private void getPaytmResponseUpdateServer() {
        // Shown before queuing. Its visibility is what onStop uses to decide whether this call has
        // to be re-sent.
        showProgressDialog("Please wait...");


        System.out.println("In getPaytmResponseUpdateServer dialog : " + renewalRegId);

        String url = "";

        // Renewal and new registration post to different endpoints with different parameter sets,
        // as built in getParams below.
        if (!TextUtils.isEmpty(renewalRegId)) {
            url = ConfigApp.BASEURL + "index.php/capp/save_transaction_status_app_payment_renewal";
        } else {
            url = ConfigApp.BASEURL + "index.php/capp/payment_transaction";
        }

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responce) {

                        System.out.println("In getPaytmResponseUpdateServer res : " + responce);
                        Log.d(TAG, "gPRUS response is Success");
                        // Hidden before parsing so every reply closes it, including ones that fail
                        // to parse.
                        hideProgressDialog();

                        try {
                            JSONObject jobj = new JSONObject(responce);
                            status = jobj.getString("status");

                            // Compared ignoring case, so "TRUE" and "True" match as well.
                            if (status.equalsIgnoreCase("true")) {

                                //save contect variable
                                registerID = ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID);

                                // An empty stored registration ID leaves the user on this screen
                                // with no message, even though the status is "true".
                                if (status.equalsIgnoreCase("true") && !TextUtils.isEmpty(registerID)) {

                                    Intent intent = new Intent(activity, Otp_Activation_two.class);
                                    intent.putExtra("reg_id", "" + registerID);
                                    intent.putExtra("purpose", "Activation");
                                    intent.putExtra("mobile", "" + mobile_noReg);
                                    intent.putExtra("email", "" + emailReg);
                                    intent.putExtra("password", "" + passwordReg);
                                    startActivity(intent);
                                    // finish() removes this screen, so back from the next screen
                                    // does not return to a payment that has already been
                                    // confirmed.
                                    activity.finish();
                                }

                            } else if (status.equalsIgnoreCase("SUCCESS")) {

                                // isNull is true both for a missing key and for a JSON null, so
                                // either one skips navigation. A SUCCESS reply outside renewal
                                // also stays on this screen.
                                if (!jobj.isNull("VALID_FROM")) {
                                    valid_from = jobj.getString("VALID_FROM");
                                    // VALID_TO is read without a guard. If it is absent, getString
                                    // throws and the catch ends the handling.
                                    valid_to = jobj.getString("VALID_TO");

                                    if (!TextUtils.isEmpty(renewalRegId)) {
                                        Intent intent = new Intent(activity, Activation_success_two.class);
                                        intent.putExtra("valid_from", "" + valid_from);
                                        intent.putExtra("valid_to", "" + valid_to);
                                        intent.putExtra("reg_purpose", "RENEWAL");
                                        startActivity(intent);
                                        activity.finish();
                                    }

                                }

                            } else {
                                // Covers any status other than "true" and "SUCCESS"; the user can
                                // tap retry to resend.
                                Toast.makeText(activity, "Response error, payment update try again!", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            ConfigApp.FabriclogUser(activity, e);
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In getPaytmResponseUpdateServer err : " + error);
                Log.d(TAG, "gPRUS Error: " + error.getMessage());
                // Closes the dialog on network errors as well, so the retry link can be used.
                hideProgressDialog();
                Toast.makeText(activity, "Network error, payment update try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                // A renewal posts the full profile with TRANSACTION_DETAILS. A new registration
                // posts only transaction_bundle, the stored registration ID, s_id and the fixed
                // PREM validity. Both add app_name below.
                if (!TextUtils.isEmpty(renewalRegId)) {

                    // What is sent is the Bundle's own string form, not JSON, so the server
                    // receives whatever Bundle.toString prints.
                    params.put("TRANSACTION_DETAILS", "" + afterPaymentDetail);
                    params.put("reg_id", "" + renewalRegId);
                    params.put("months", "" + months);
                    params.put("amt", "" + amtId);
                    params.put("user_board", "" + userBoard);
                    params.put("user_class", "" + userClass);
                    params.put("STATE", "" + state);
                    params.put("COUNTRY", "" + country);
                    params.put("full_name", "" + nameReg);
                    params.put("email_id", "" + emailReg);
                    params.put("mobile_no", "" + mobile_noReg);
                    params.put("device", "Mobile");
                    params.put("RENEW_VIA", "NORMAL");

                } else {
                    params.put("transaction_bundle", "" + afterPaymentDetail);
                    // Read from ConfigApp at send time, the same key the success handler checks
                    // before opening OTP activation.
                    params.put("reg_id", "" + ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                    params.put("s_id", "" + amtId);
                    params.put("validity_type", "PREM");
                }

                params.put("app_name", "" + getString(R.string.app_name));

                System.out.println("checkSumVerifyPaytm2 1 : " + ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                System.out.println("checkSumVerifyPaytm2 2 : " + afterPaymentDetail);
                System.out.println("checkSumVerifyPaytm2 2 : " + amtId);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Same retry policy as the other Volley requests.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        strReq.setRetryPolicy(policy);
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_paytmresponseupdate);

    }

    /**
     * Builds the same request as getPaytmResponseUpdateServer, with the same endpoints,
     * parameters, tag and navigation, so onStop cancels it under the same tag.
     */
    private void getPaytmResponseUpdateServer_TestingPurpose() {
        showProgressDialog("Please wait...");


        System.out.println("In getPaytmResponseUpdateServer dialog : " + renewalRegId);

        String url = "";

        if (!TextUtils.isEmpty(renewalRegId)) {
            url = ConfigApp.BASEURL + "index.php/capp/save_transaction_status_app_payment_renewal";
        } else {
            url = ConfigApp.BASEURL + "index.php/capp/payment_transaction";
        }

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responce) {

                        System.out.println("In getPaytmResponseUpdateServer res : " + responce);
                        Log.d(TAG, "gPRUS response is Success");
                        hideProgressDialog();

                        try {
                            JSONObject jobj = new JSONObject(responce);
                            status = jobj.getString("status");

                            if (status.equalsIgnoreCase("true")) {

                                //save contect variable
                                registerID = ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID);

                                if (status.equalsIgnoreCase("true") && !TextUtils.isEmpty(registerID)) {

                                    Intent intent = new Intent(activity, Otp_Activation_two.class);
                                    intent.putExtra("reg_id", "" + registerID);
                                    intent.putExtra("purpose", "Activation");
                                    intent.putExtra("mobile", "" + mobile_noReg);
                                    intent.putExtra("email", "" + emailReg);
                                    intent.putExtra("password", "" + passwordReg);
                                    startActivity(intent);
                                    activity.finish();
                                }

                            } else if (status.equalsIgnoreCase("SUCCESS")) {

                                if (!jobj.isNull("VALID_FROM")) {
                                    valid_from = jobj.getString("VALID_FROM");
                                    valid_to = jobj.getString("VALID_TO");

                                    if (!TextUtils.isEmpty(renewalRegId)) {
                                        Intent intent = new Intent(activity, Activation_success_two.class);
                                        intent.putExtra("valid_from", "" + valid_from);
                                        intent.putExtra("valid_to", "" + valid_to);
                                        intent.putExtra("reg_purpose", "RENEWAL");
                                        startActivity(intent);
                                        activity.finish();
                                    }

                                }

                            } else {
                                Toast.makeText(activity, "Response error, payment update try again!", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            ConfigApp.FabriclogUser(activity, e);
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In getPaytmResponseUpdateServer err : " + error);
                Log.d(TAG, "gPRUS Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(activity, "Network error, payment update try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                if (!TextUtils.isEmpty(renewalRegId)) {

                    params.put("TRANSACTION_DETAILS", "" + afterPaymentDetail);
                    params.put("reg_id", "" + renewalRegId);
                    params.put("months", "" + months);
                    params.put("amt", "" + amtId);
                    params.put("user_board", "" + userBoard);
                    params.put("user_class", "" + userClass);
                    params.put("STATE", "" + state);
                    params.put("COUNTRY", "" + country);
                    params.put("full_name", "" + nameReg);
                    params.put("email_id", "" + emailReg);
                    params.put("mobile_no", "" + mobile_noReg);
                    params.put("device", "Mobile");
                    params.put("RENEW_VIA", "NORMAL");

                } else {
                    params.put("transaction_bundle", "" + afterPaymentDetail);
                    params.put("reg_id", "" + ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                    params.put("s_id", "" + amtId);
                    params.put("validity_type", "PREM");
                }

                params.put("app_name", "" + getString(R.string.app_name));

                System.out.println("checkSumVerifyPaytm2 1 : " + ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                System.out.println("checkSumVerifyPaytm2 2 : " + afterPaymentDetail);
                System.out.println("checkSumVerifyPaytm2 2 : " + amtId);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        strReq.setRetryPolicy(policy);
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_paytmresponseupdate);

    }

    /**
     * Hands the form fields to ConfigApp.putpaymtkey under keys that start with "p". Renewals
     * store the renewal ID and plan data. New registrations also store credentials, role and
     * access-code details.
     */
    private void saveDataShardPrefer() {

        //save contect variable
        if (!TextUtils.isEmpty(renewalRegId)) {
            // pRegID holds the renewal ID; the new-registration branch writes no pRegID.
            ConfigApp.putpaymtkey(activity, "pRegID", renewalRegId);
            ConfigApp.putpaymtkey(activity, "pMonth", months);
            ConfigApp.putpaymtkey(activity, "pAmtID", amtId);
            ConfigApp.putpaymtkey(activity, "pUBoard", userBoard);
            ConfigApp.putpaymtkey(activity, "pUClass", userClass);
            ConfigApp.putpaymtkey(activity, "pIsDnrconfirm", isDonorConfirm);
            ConfigApp.putpaymtkey(activity, "pShrContact", share_contact);
            ConfigApp.putpaymtkey(activity, "pBeniDetails", benefi_details);
            ConfigApp.putpaymtkey(activity, "pState", state);
            ConfigApp.putpaymtkey(activity, "pCountry", country);
            ConfigApp.putpaymtkey(activity, "pAmt", amtReg);
            ConfigApp.putpaymtkey(activity, "psplDisct", specialDiscount);
        } else {
            // New registrations have no server ID yet, so the full identity (email, name, password
            // and mobile) is stored instead.
            ConfigApp.putpaymtkey(activity, "pEmail", emailReg);
            ConfigApp.putpaymtkey(activity, "pMonth", months);
            ConfigApp.putpaymtkey(activity, "pAmtID", amtId);
            ConfigApp.putpaymtkey(activity, "pName", nameReg);
            ConfigApp.putpaymtkey(activity, "pPword", passwordReg);
            ConfigApp.putpaymtkey(activity, "pMobile", mobile_noReg);
            ConfigApp.putpaymtkey(activity, "pRole", userRole);
            ConfigApp.putpaymtkey(activity, "pUBoard", userBoard);
            ConfigApp.putpaymtkey(activity, "pUClass", userClass);
            ConfigApp.putpaymtkey(activity, "pCdType", codeType);
            ConfigApp.putpaymtkey(activity, "pCdTyspe", codeTypeSpecify);
            ConfigApp.putpaymtkey(activity, "pLenCount", licenseCount);

            ConfigApp.putpaymtkey(activity, "pLenDur", licenseDuration);
            ConfigApp.putpaymtkey(activity, "pACode", accessCode);
            ConfigApp.putpaymtkey(activity, "pCdSeType", codeSeltype);

            ConfigApp.putpaymtkey(activity, "pLenDur", licenseDuration);
            ConfigApp.putpaymtkey(activity, "pDisCode", discountCode);
            ConfigApp.putpaymtkey(activity, "pIsDnrconfirm", isDonorConfirm);
            ConfigApp.putpaymtkey(activity, "pShrContact", share_contact);
            ConfigApp.putpaymtkey(activity, "pBeniDetails", benefi_details);
            ConfigApp.putpaymtkey(activity, "pState", state);
            ConfigApp.putpaymtkey(activity, "pCountry", country);
            ConfigApp.putpaymtkey(activity, "pRtnCode", rtn_code);
            ConfigApp.putpaymtkey(activity, "pRegVia", reg_via);
            ConfigApp.putpaymtkey(activity, "pAmt", amtReg);
            ConfigApp.putpaymtkey(activity, "psplDisct", specialDiscount);

        }

    }

    /**
     * Builds a non-cancelable dialog asking whether the user donates and, if so, whether to share
     * contact and beneficiary details. The answers go into isDonorConfirm, share_contact and
     * benefi_details. The dialog's button reprices txnAmount and rewrites the plan line.
     */
    private void showDonorDialog() {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        // Not cancelable, so back and outside touches do not close it. Only reg_donor_btn calls
        // dismiss, once the answers are complete.
        builder.setCancelable(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogview = inflater.inflate(R.layout.alert_register_redesign_donor, null);
        builder.setView(dialogview);

        RadioButton donor_yes = (RadioButton) dialogview.findViewById(R.id.donor_yes);
        RadioButton donor_no = (RadioButton) dialogview.findViewById(R.id.donor_no);
        RadioButton shr_cnt_yesrb = (RadioButton) dialogview.findViewById(R.id.shr_cnt_yesrb);
        RadioButton shr_cnt_norb = (RadioButton) dialogview.findViewById(R.id.shr_cnt_norb);
        RadioButton bene_dtls_yesrb = (RadioButton) dialogview.findViewById(R.id.bene_dtls_yesrb);
        RadioButton bene_dtls_norb = (RadioButton) dialogview.findViewById(R.id.bene_dtls_norb);

        RadioGroup donor_radio_group = (RadioGroup) dialogview.findViewById(R.id.donor_radio_group);

        TextView reg_donor_errtv = (TextView) dialogview.findViewById(R.id.reg_donor_errtv);
        Button reg_donor_btn = (Button) dialogview.findViewById(R.id.reg_donor_btn);

        final LinearLayout donot_main_lv = (LinearLayout) dialogview.findViewById(R.id.donot_main_lv);
        final LinearLayout donot_bene_lv = (LinearLayout) dialogview.findViewById(R.id.donot_bene_lv);
        final ImageView donot_showhide_img = (ImageView) dialogview.findViewById(R.id.donot_showhide_img);

        final android.support.v7.app.AlertDialog alertDialog = builder.create();

        // Opens on the first panel with the reset image hidden, before any earlier answers are
        // restored further down.
        donot_main_lv.setVisibility(View.VISIBLE);
        donot_bene_lv.setVisibility(View.GONE);
        donot_showhide_img.setVisibility(View.GONE);

        // The image works as a reset. Once any donor answer exists, it sets all three answers to
        // "N", checks the matching No buttons and returns to the first panel.
        donot_showhide_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("Get intem doneo : " + isDonorConfirm);
                if (!TextUtils.isEmpty(isDonorConfirm)) {
                    donot_showhide_img.setVisibility(View.GONE);

                    donot_main_lv.setVisibility(View.VISIBLE);
                    donot_bene_lv.setVisibility(View.GONE);

                    donor_yes.setChecked(false);
                    donor_no.setChecked(true);

                    isDonorConfirm = "N";

                    share_contact = "N";
                    benefi_details = "N";

                    shr_cnt_yesrb.setChecked(false);
                    shr_cnt_norb.setChecked(true);

                    bene_dtls_yesrb.setChecked(false);
                    bene_dtls_norb.setChecked(true);

                }
            }
        });

        // Choosing Yes switches to the beneficiary panel. Choosing No sets both follow-up answers
        // to "N" right away, so the button can close the dialog without further input.
        donor_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedId is the RadioButton selected
                if (checkedId == R.id.donor_yes) {

                    isDonorConfirm = "Y";
                    donot_main_lv.setVisibility(View.GONE);
                    donot_bene_lv.setVisibility(View.VISIBLE);
                    donot_showhide_img.setVisibility(View.VISIBLE);

                    reg_donor_errtv.setVisibility(View.GONE);

                } else if (checkedId == R.id.donor_no) {

                    isDonorConfirm = "N";
                    donot_main_lv.setVisibility(View.VISIBLE);
                    donot_bene_lv.setVisibility(View.GONE);
                    donot_showhide_img.setVisibility(View.GONE);

                    reg_donor_errtv.setVisibility(View.GONE);

                    share_contact = "N";
                    benefi_details = "N";

                }

            }
        });

        /**
         * Button Click event
         * */
        reg_donor_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A checked button overrides the stored answer. When neither button of a pair is
                // checked, the earlier field value is kept.
                if (donor_yes.isChecked()) {
                    isDonorConfirm = "Y";
                    donor_tv.setText(donor_yes.getText().toString());
                } else if (donor_no.isChecked()) {
                    isDonorConfirm = "N";
                    donor_tv.setText(donor_no.getText().toString());
                }

                if (shr_cnt_yesrb.isChecked()) {
                    share_contact = "Y";
                } else if (shr_cnt_norb.isChecked()) {
                    share_contact = "N";
                }

                if (bene_dtls_yesrb.isChecked()) {
                    benefi_details = "Y";
                } else if (bene_dtls_norb.isChecked()) {
                    benefi_details = "N";
                }

                // The dialog is dismissed only when the answers are complete; otherwise the error
                // text names the first missing answer.
                if (TextUtils.isEmpty(isDonorConfirm)) {
                    reg_donor_errtv.setVisibility(View.VISIBLE);
                    reg_donor_errtv.setText("Select Donote Yes/No");

                } else if (isDonorConfirm.equalsIgnoreCase("Y")) {

                    if (TextUtils.isEmpty(share_contact)) {
                        reg_donor_errtv.setVisibility(View.VISIBLE);
                        reg_donor_errtv.setText("Select Share contact YES/NO");

                    } else if (TextUtils.isEmpty(benefi_details)) {
                        reg_donor_errtv.setVisibility(View.VISIBLE);
                        reg_donor_errtv.setText("Beneficiary details YES/NO");

                    } else if (!TextUtils.isEmpty(share_contact) && !TextUtils.isEmpty(benefi_details)) {

                        reg_donor_errtv.setVisibility(View.GONE);
                        alertDialog.dismiss();

                    }

                } else if (isDonorConfirm.equalsIgnoreCase("N")) {

                    reg_donor_errtv.setVisibility(View.GONE);
                    alertDialog.dismiss();
                }

                //Calculate amount format start
                DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
                // Repricing runs on every button tap, including taps that left the dialog open
                // because an answer was missing.
                DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
                symbols.setCurrencySymbol("");
                format.setDecimalFormatSymbols(symbols);
                //Calculate amount format end
                if (months.equalsIgnoreCase("12")) {

                    // For a 12-month plan with donor "Y", renewals add 250 to amt and new
                    // registrations add specialDiscount. For example, amt 1000 with
                    // specialDiscount 200 gives 1200.0, shown as "1,200.00". Every other case
                    // formats amt unchanged.
                    if (isDonorConfirm.equalsIgnoreCase("Y")) {

                        Double amount = 0.0;
                        System.out.println("Get Payment confirmation 1.3 : " + renewalRegId);
                        System.out.println("Get Payment confirmation 1.4 : " + getIntent().getExtras().getString("amt"));

                        if (!TextUtils.isEmpty(renewalRegId)) {
                            amount = Double.valueOf(getIntent().getExtras().getString("amt")) + Double.valueOf("250");
                        } else {
                            amount = Double.valueOf(getIntent().getExtras().getString("amt")) + Double.valueOf(specialDiscount);
                        }

                        txnAmount = format.format(amount);
                        System.out.println("Get Payment confirmation 1.0 : " + amount);

                    } else if (isDonorConfirm.equalsIgnoreCase("N")) {
                        if (!TextUtils.isEmpty(renewalRegId)) {
                            txnAmount = format.format(Double.parseDouble(getIntent().getExtras().getString("amt")));
                        } else {
                            txnAmount = format.format(Double.parseDouble(getIntent().getExtras().getString("amt")));
                        }
                    }

                } else {
                    txnAmount = format.format(Double.parseDouble(getIntent().getExtras().getString("amt")));
                }

                System.out.println("Get Payment confirmation 1.1 : " + txnAmount);
                // Shows the repriced amount with its comma grouping, for example "1,200.00".
                plan.setText(Html.fromHtml("You have selected " + months + " Months  Subscription plan for &#8377; " + String.valueOf(txnAmount)));
            }
        });



        // Restores earlier answers before showing, so reopening the dialog shows the choices made
        // last time.
        if (!TextUtils.isEmpty(isDonorConfirm)) {

            if (isDonorConfirm.equalsIgnoreCase("Y")) {

                donor_yes.setChecked(true);
                donor_no.setChecked(false);

                donot_main_lv.setVisibility(View.GONE);
                donot_bene_lv.setVisibility(View.VISIBLE);
                donot_showhide_img.setVisibility(View.VISIBLE);

            } else if (isDonorConfirm.equalsIgnoreCase("N")) {

                donor_yes.setChecked(false);
                donor_no.setChecked(true);

                donot_bene_lv.setVisibility(View.GONE);
                donot_showhide_img.setVisibility(View.GONE);
                donot_main_lv.setVisibility(View.VISIBLE);
            }
        }


        // Restores the share-contact pair. An empty answer leaves both buttons as the layout set
        // them.
        if (!TextUtils.isEmpty(share_contact)) {
            if (share_contact.equalsIgnoreCase("Y")) {
                shr_cnt_yesrb.setChecked(true);
                shr_cnt_norb.setChecked(false);
            } else if (share_contact.equalsIgnoreCase("N")) {
                shr_cnt_yesrb.setChecked(false);
                shr_cnt_norb.setChecked(true);
            }
        }

        if (!TextUtils.isEmpty(benefi_details)) {
            if (benefi_details.equalsIgnoreCase("Y")) {
                bene_dtls_yesrb.setChecked(true);
                bene_dtls_norb.setChecked(false);
            } else if (benefi_details.equalsIgnoreCase("N")) {

                bene_dtls_yesrb.setChecked(false);
                bene_dtls_norb.setChecked(true);
            }
        }

        alertDialog.show();

    }


    /**
     * Posts the registration form fields to the beforepay endpoint on a background thread and
     * collects the reply text into val. doInBackground returns null in every case, so
     * onPostExecute logs null.
     */
    class RegistrationLog extends AsyncTask<Void, Void, Void> {

        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Built on BASEURL like the Volley endpoints, but sent with a plain
                // HttpURLConnection.
                String link = ConfigApp.BASEURL + "index.php/capp/beforepay";
                Log.e("POST EXAM : ", ConfigApp.BASEURL + "index.php/capp/beforepay");

                URL url = new URL(link);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // 10 s read timeout and 15 s connect timeout. When either runs out, the
                // IOException goes to the outer catch.
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoInput(true);
                con.setDoOutput(true);

                // PostValuesPair entries are turned into the form body by ConfigApp.getQuery.
                List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();
                params1.add(new PostValuesPair("months", "" + months));
                params1.add(new PostValuesPair("amt", "" + amtId));
                params1.add(new PostValuesPair("full_name", "" + nameReg));
                params1.add(new PostValuesPair("LAST_NAME", "" + userClass));//this last used for class
                params1.add(new PostValuesPair("email_id", "" + emailReg));
                params1.add(new PostValuesPair("password", "" + passwordReg));
                params1.add(new PostValuesPair("mobile_no", "" + mobile_noReg));
                params1.add(new PostValuesPair("user_role", "" + userRole));
                params1.add(new PostValuesPair("user_board", "" + userBoard));
                params1.add(new PostValuesPair("user_class", "" + userClass));

                params1.add(new PostValuesPair("ACCESS_CODE", "" + accessCode));
                params1.add(new PostValuesPair("COUNTRY", "" + country));
                params1.add(new PostValuesPair("STATE", "" + state));
                params1.add(new PostValuesPair("CITY", ""));

                // discount_code is sent only when a code was entered; otherwise the key is left
                // out entirely.
                if (!TextUtils.isEmpty(discountCode)) {
                    params1.add(new PostValuesPair("discount_code", "" + discountCode));
                }

                // Write errors are only logged; the code still goes on to connect and read a
                // reply.
                try {
                    OutputStream os = null;
                    os = con.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params1));

                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e1) {
                    ConfigApp.FabriclogUser(activity, e1);
                    e1.printStackTrace();
                }

                try {
                    con.connect();
                } catch (IOException e1) {
                    ConfigApp.FabriclogUser(activity, e1);
                    e1.printStackTrace();
                }

                // Reply lines are joined with no separator. An HTTP error status makes
                // getInputStream throw, which sends control to the outer catch with val still
                // empty.
                Scanner inStream = new Scanner(con.getInputStream());

                while (inStream.hasNextLine())
                    val += inStream.nextLine();
                inStream.close();

            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
            // null is returned even when the request succeeds.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.i("", ">>>>>" + result);

            System.out.println("Get RegistrationAndGetOrderId con 7 : " + result);

        }
    }

    /**
     * Posts a page-visit record (platform APP, page name from ConfigApp.rtnPremCfmPG, name, mobile
     * and email) to visitor_log. It uses the same write-then-read steps and null result as
     * RegistrationLog.
     */
    class APPpageVisitorLog extends AsyncTask<Void, Void, Void> {

        String val = "", type = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                String link = ConfigApp.BASEURL + "index.php/capp/visitor_log";
                Log.e("POST EXAM : ", ConfigApp.BASEURL + "index.php/capp/visitor_log");
                URL url = new URL(link);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoInput(true);
                con.setDoOutput(true);

                List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();
                params1.add(new PostValuesPair("platform", "APP"));
                // The page name comes from ConfigApp, not from this screen's tracker name.
                params1.add(new PostValuesPair("page_name", "" + ConfigApp.rtnPremCfmPG));
                params1.add(new PostValuesPair("name", "" + nameReg));
                params1.add(new PostValuesPair("mobile", "" + mobile_noReg));
                params1.add(new PostValuesPair("email", "" + emailReg));

                try {
                    OutputStream os = null;
                    os = con.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params1));

                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e1) {
                    ConfigApp.FabriclogUser(activity, e1);
                    e1.printStackTrace();
                }

                try {
                    con.connect();
                } catch (IOException e1) {
                    ConfigApp.FabriclogUser(activity, e1);
                    e1.printStackTrace();
                }

                Scanner inStream = new Scanner(con.getInputStream());

                while (inStream.hasNextLine())
                    val += inStream.nextLine();
                inStream.close();


            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.i("", ">>>>>" + result);

            System.out.println("Get RegistrationAndGetOrderId con 7 : " + result);

        }
    }

    /**
     * Reports a cancelled or failed payment to app_payment_failure_dets with the order ID and user
     * details. It returns the reply text, which onPostExecute logs.
     */
    class FailurePaymentUpdateServer extends AsyncTask<String, String, String> {

        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                String link = ConfigApp.BASEURL + "index.php/capp/app_payment_failure_dets";

                Log.e("POST EXAM : ", "> Post pf url : " + link);

                URL url = new URL(link);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoInput(true);
                con.setDoOutput(true);

                // Same timeouts and form encoding as the other background posts.
                List<PostValuesPair> params2 = new ArrayList<PostValuesPair>();
                params2.add(new PostValuesPair("order_id", "" + ORDERID));
                // amtId may arrive either empty or as the literal text "null"; both cases send amt
                // "0".
                if (!TextUtils.isEmpty(amtId) && !amtId.equalsIgnoreCase("null")) {
                    params2.add(new PostValuesPair("amt", "" + amtId));
                } else {
                    params2.add(new PostValuesPair("amt", "0"));
                }

                params2.add(new PostValuesPair("full_name", "" + nameReg));
                params2.add(new PostValuesPair("email_id", "" + emailReg));
                params2.add(new PostValuesPair("mobile_no", "" + mobile_noReg));
                params2.add(new PostValuesPair("user_board", "" + userBoard));
                params2.add(new PostValuesPair("user_class", "" + userClass));
                params2.add(new PostValuesPair("STATE", "" + state));
                // Carries the checksum note when one was recorded, for example the app name
                // followed by " - Paytm checksum mismatch.".
                params2.add(new PostValuesPair("app_name", getString(R.string.app_name) + mismatch_checksum));
                System.out.println("Get doing in background rtnF2 * " + reg_via);
                params2.add(new PostValuesPair("ACCESS_CODE", "" + accessCode));
                // REG_VIA is sent as the fixed "0"; the reg_via field appears only in the log line
                // above.
                params2.add(new PostValuesPair("REG_VIA", "0"));

                try {
                    OutputStream os = null;
                    os = con.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params2));

                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e1) {
                    ConfigApp.FabriclogUser(activity, e1);
                    e1.printStackTrace();
                }

                try {
                    con.connect();
                } catch (IOException e1) {
                    ConfigApp.FabriclogUser(activity, e1);
                    e1.printStackTrace();
                }

                Scanner inStream = new Scanner(con.getInputStream());

                while (inStream.hasNextLine())
                    val += inStream.nextLine();
                inStream.close();


            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
            // Returns whatever was read before any failure, "" if the read never started.
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i("", ">>>>>" + result);

            System.out.println("Get pmt flr onPostExecute : " + result);
            // Reset so the mismatch note goes out with one failure report only.
            mismatch_checksum = "";

        }
    }

    /**
     * Asks Paytm's transaction-status endpoint about the order. Then, on the main thread, it
     * compares the reply's ORDERID, TXNAMOUNT and STATUS with the SDK's Bundle. The server update
     * runs only when all three match, ignoring case.
     */
    class ResponseStatusCheck extends AsyncTask<String, String, String> {

        String val = "";

        /**
         * Copies of the SDK Bundle values that the reply is checked against.
         */
        String resOrderId = "", resAmount = "", resStatus = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params1) {

            // Declared outside the try so the finally block can disconnect it on every path.
            HttpURLConnection con = null;
            try {

                String url = "";

                // Both branches pick the same status URL.
                if (!TextUtils.isEmpty(renewalRegId)) {
                    url = "https://securegw.paytm.in/merchant-status/getTxnStatus";
                } else {
                    url = "https://securegw.paytm.in/merchant-status/getTxnStatus";
                }

                Log.e("POST EXAM STATUS : ", "> Post Status url : " + url);

                con = (HttpURLConnection) new URL(url).openConnection();
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoInput(true);
                con.setDoOutput(true);

                // Only params1[1] to params1[3] (MID, ORDERID and CHECKSUMHASH) go into the body.
                // It is sent as JSON text under a form content type.
                JSONObject json = new JSONObject();
                json.put("MID", params1[1]);
                json.put("ORDERID", params1[2]);
                json.put("CHECKSUMHASH", params1[3]);

                try {
                    OutputStream os = null;
                    os = con.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(json.toString());

                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e1) {
                    ConfigApp.FabriclogUser(activity, e1);
                    e1.printStackTrace();
                }

                try {
                    con.connect();
                } catch (IOException e1) {
                    ConfigApp.FabriclogUser(activity, e1);
                    e1.printStackTrace();
                }

                Scanner inStream = new Scanner(con.getInputStream());

                while (inStream.hasNextLine()) {
                    val += inStream.nextLine();
                }
                inStream.close();

            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            } finally {
                // Releases the connection whether the read succeeded or threw.
                if (con != null) {
                    con.disconnect();
                }
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            System.out.println("Get ResponseStatusCheck onPostExe 01 : " + result);
            System.out.println("Get ResponseStatusCheck onPostExe 01.2 : " + afterPaymentDetail);

            // afterPaymentDetail was set before this task started, so it is not null here. An
            // empty Bundle skips verification without any message.
            if (!afterPaymentDetail.isEmpty()) {
                resOrderId = afterPaymentDetail.getString("ORDERID").toString();
                resAmount = afterPaymentDetail.getString("TXNAMOUNT").toString();
                resStatus = afterPaymentDetail.getString("STATUS").toString();

                try {
                    // An empty or non-JSON result, as after a network failure, throws
                    // JSONException and shows the retry toast.
                    JSONObject jsonObject = new JSONObject(result.toString());

                    System.out.println("Get ResponseStatusCheck onPostExe 02 : " + status);
                    System.out.println("Get ResponseStatusCheck onPostExe 02.1 : " + afterPaymentDetail.isEmpty());
                    System.out.println("Get ResponseStatusCheck onPostExe 02.2 : " + jsonObject.getString("ORDERID"));
                    System.out.println("Get ResponseStatusCheck onPostExe 02.3 : " + jsonObject.getString("TXNAMOUNT"));
                    System.out.println("Get ResponseStatusCheck onPostExe 02.4 : " + jsonObject.getString("STATUS"));
                    System.out.println("Get ResponseStatusCheck onPostExe 02.5 : " + resOrderId + " >> " + resAmount + " >> " + resStatus);


                    // The values are compared as text, so amounts must match character for
                    // character. "100.00" against "100.0" counts as a mismatch and shows the retry
                    // toast.
                    if (jsonObject.getString("ORDERID").equalsIgnoreCase(resOrderId)
                            && jsonObject.getString("TXNAMOUNT").equalsIgnoreCase(resAmount)
                            && jsonObject.getString("STATUS").equalsIgnoreCase(resStatus)) {
                        getPaytmResponseUpdateServer();
                    } else {
                        // The user can still send the update manually through the retry link set
                        // up in onTransactionResponse.
                        Toast.makeText(activity, "Payment verification failed, tap retry to update payment!", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                    Toast.makeText(activity, "Payment verification failed, tap retry to update payment!", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

}
