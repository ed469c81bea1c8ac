/*
 * Shows the chosen subscription plan, takes one payment through the Paytm SDK and reports the
 * result to the app's backend. Tapping confirm starts a chain of AsyncTasks: a pre-payment log, an
 * order-id request, a checksum request and a checksum verification. Each step starts the next from
 * its onPostExecute, and only when the value it needs is non-empty. The SDK callbacks on this
 * activity then fill the result rows and start either a status check followed by a success update,
 * or a failure report. All steps share the activity's fields, chiefly ORDERID, CheckSumHash,
 * txnAmount, renewalRegId, call_type and the donor answers.
 */
package com.lorbevel.srijanpublisher.register;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.online_payment.Paytm;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own PaytmPaymentTransactionCallback, so every SDK outcome arrives in the
 * overridden methods below on this same instance. The inner AsyncTask classes read and write its
 * fields directly. AsyncTask.execute uses one serial executor by default, so the background work
 * of these tasks runs one task at a time, in the order the tasks were started.
 */
public class Payment_confirmation  extends AppCompatActivity implements PaytmPaymentTransactionCallback {

    /**
     * Bundle from the latest onTransactionResponse; it stays null until then, and
     * ResponseStatusCheck and ResponseUpdateServer read it after the payment.
     */
    private Bundle afterPaymentDetail;
    private TextView plan,name,order_id,trans_id,trans_status,mobile_no,confirm,subcrip_plan,payment_retry,donor_tv,wallet_balance;
    private LinearLayout order_lv,txn_lv,txn_status_lv,subcrip_planlv,plan_rtnlv,donor_lv,wallet_lv;
    /**
     * Donor answers hold "Y", "N" or "" when not yet chosen; mismatch_checksum is a suffix added
     * to the app name in failure reports and cleared once that report finishes.
     */
    private String isDonorConfirm="",share_contact="",benefi_details="",mismatch_checksum="";
    private boolean isConfirmCall = false;
    /**
     * Kept as a field so onDestroy can dismiss it if it is still showing.
     */
    private SweetAlertDialog successDialog;

    /**
     * Filled by CheckSum from the server reply; CheckSumVerify, onStartTransaction and
     * ResponseStatusCheck all send this same value.
     */
    private String CheckSumHash = "";
    Tracker t;
    private ResponseUpdateServer responseUpdateServer;
    private CheckSum checkSum;
    private CheckSumVerify checkSumVerify;
    private Paytm paytm;

    /**
     * Either "Tablet" or "Mobile", chosen once in onCreate and sent as the device field in the
     * success update.
     */
    private String device = "";

    /**
     * Amount as a US currency string with no symbol, e.g. "1,499.00"; each place that sends or
     * parses it removes the commas first.
     */
    private String txnAmount = "0.00";

    /**
     * Order id from RegistrationAndGetOrderId; while it is empty the payment chain stops after the
     * order-id step.
     */
    private String ORDERID = "";


    /**
     * Registration identity from the extras; it goes into the order, checksum and payment requests
     * and into the hand-off to OTP activation.
     */
    private String nameReg = "", lnameReg = "", emailReg = "";
    private String mobile_noReg = "", passwordReg = "";
    /**
     * Filled from the success update's reply; registerID must be non-empty for the screen to move
     * on.
     */
    private String status = "", registerID = "";

    /**
     * The activity itself, used as the context by the inner tasks and dialogs.
     */
    private Activity activity;
    private RegistrationAndGetOrderId registrationAndGetOrderId;
    private RegistrationLog registrationLog;

    /**
     * Plan and profile values from the intent extras. months is a count such as "12" and is
     * compared as text; amtId is sent in the amt field; amtReg is the rupee amount shown in the
     * plan line.
     */
    private String months = "";
    private String amtId = "";
    private String amtReg = "";
    private String userRole = "";
    private String userBoard = "";
    private String userClass = "";
    private String discountCode = "";
    /**
     * Non-empty means a renewal of an existing registration. It selects the renewal endpoint, the
     * smaller renewal parameter set, the 250 donor add-on and the renewal success screen.
     */
    private String renewalRegId = "";

    /**
     * Code, license and access values come from the registration extras and are sent unchanged in
     * the new-registration update and the pre-payment log.
     */
    private String codeType = "";
    private String codeTypeSpecify = "";
    private String licenseCount = "";
    private String licenseDuration = "";
    private String accessCode = "";
    private String valid_from = "";
    private String valid_to = "";
    private String city = "";
    private String state = "";
    private String country = "";
    private String specialDiscount = "";
    /**
     * Balance string from WalletBalanceCheck; while it is empty, a tap on the wallet row only
     * shows a toast.
     */
    private String WalletBal = "";
    private CheckBox wallet_checkb;

    /**
     * Compared case-insensitively with "RTN" and "RTNPREM"; those values add the code and via
     * fields to the updates and the failure report.
     */
    private String call_type = "";

    private String codeSeltype = "";

    private APPpageVisitorLog APPpageVisitorLog;
    /**
     * Sent as RTN_CODE and REG_VIA in the success update, or as ACCESS_CODE and REG_VIA in the
     * failure report, only when call_type is RTN or RTNPREM.
     */
    private String rtn_code ="";
    private String reg_via = "";


    /**
     * Builds the screen from the intent extras and attaches the listeners. All of it runs inside
     * one try, so the first exception, such as a missing extras bundle, is logged and every later
     * setup step is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Installs a handler for uncaught exceptions on every thread of the process, not just
            // for this activity.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
            activity = this;

            Fabric.with(activity);

            setContentView(R.layout.payment_confirmation_redesign);

            // Sets the Google Analytics logger to verbose and sends one screen-view hit with this
            // screen's name each time the activity is created.
            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            GoogleAnalyticsApp application1 = (GoogleAnalyticsApp) getApplication();
            t = application1.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            t.setScreenName("Payment_confirmation");
            t.send(new HitBuilders.ScreenViewBuilder().build());

            Toolbar toolbar = (Toolbar) findViewById(R.id.include1);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("Payment Confirmation");
            // The toolbar's up arrow behaves exactly like the system back button.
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
            subcrip_plan = (TextView) findViewById(R.id.subcrip_plan);

            order_lv = (LinearLayout) findViewById(R.id.order_lv);
            txn_lv = (LinearLayout) findViewById(R.id.txn_lv);
            txn_status_lv = (LinearLayout) findViewById(R.id.txn_status_lv);
            subcrip_planlv = (LinearLayout) findViewById(R.id.subcrip_planlv);
            plan_rtnlv = (LinearLayout) findViewById(R.id.plan_rtnlv);
            payment_retry = (TextView) findViewById(R.id.payment_retry);

            ///***** Donor Update ****////
            donor_lv = (LinearLayout) findViewById(R.id.donor_lv);
            donor_tv = (TextView) findViewById(R.id.donor_tv);

            ///***** wallet Update ****////
            wallet_lv = (LinearLayout) findViewById(R.id.wallet_lv);
            wallet_balance = (TextView) findViewById(R.id.wallet_balance);
            wallet_checkb = (CheckBox) findViewById(R.id.wallet_checkb);

            ///***** Wallet Update End ****////

            //gained extra value from the reg page
            emailReg = getIntent().getExtras().getString("email");
            // Each extra is null when the caller leaves it out; the code below calls methods such
            // as equalsIgnoreCase on months and call_type, so those two must be supplied.
            months = getIntent().getExtras().getString("months");
            amtId = getIntent().getExtras().getString("amt_id");
            amtReg = getIntent().getExtras().getString("amt");
            specialDiscount = getIntent().getExtras().getString("special_discount");
            nameReg = getIntent().getExtras().getString("name");
            lnameReg = getIntent().getExtras().getString("lname");
            passwordReg = getIntent().getExtras().getString("password");
            mobile_noReg = getIntent().getExtras().getString("mobile_no");
            userRole = getIntent().getExtras().getString("user_role");
            userBoard = getIntent().getExtras().getString("user_board");
            userClass = getIntent().getExtras().getString("user_class");
            discountCode = getIntent().getExtras().getString("discount_code");
            city = getIntent().getExtras().getString("city");
            state = getIntent().getExtras().getString("state");
            country = getIntent().getExtras().getString("country");

            codeType = getIntent().getExtras().getString("code_type");
            codeTypeSpecify = getIntent().getExtras().getString("code_type_specify");
            licenseCount = getIntent().getExtras().getString("license_count");
            licenseDuration = getIntent().getExtras().getString("license_duration");
            accessCode = getIntent().getExtras().getString("access_code");
            codeSeltype = getIntent().getExtras().getString("CODE_SELTYPE");

            // CALL_TYPE is dereferenced a few lines below. If it is missing, the
            // NullPointerException lands in the outer catch and the confirm, donor and wallet
            // listeners are never attached.
            call_type = getIntent().getExtras().getString("CALL_TYPE");
            rtn_code = getIntent().getExtras().getString("RTN_CODE");
            reg_via = getIntent().getExtras().getString("REG_VIA");

            // Prints the collected extras to standard output in a fixed order; renewalRegId and
            // the donor fields still hold their initial "" values at this point.
            System.out.println("Payment confirmation : "+emailReg+" >>  "+months+" >> "+amtId+" >> "+ nameReg
                    +" >> "+userRole+" >> "+userBoard+" >> "+userClass+" >> "+state+" >> "+city+" >> "+country+" >> "+
                    lnameReg+" >> "+mobile_noReg+" >> "+call_type+" >> "+rtn_code+" >> "+reg_via+" >> "+amtReg+" >> "+renewalRegId+
                    " >> "+isDonorConfirm+" >> "+ share_contact+" >> "+ benefi_details+" >> "+
                    codeType+" >> "+codeTypeSpecify+" >> "+licenseCount+" >> "+licenseDuration+" >> "
                    +accessCode+" >> "+codeSeltype+".");

            // TextUtils.isEmpty treats null and "" the same way, so a missing renewal_reg_id
            // becomes "" and the flow is handled as a new registration rather than a renewal.
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("renewal_reg_id"))) {
                renewalRegId = getIntent().getExtras().getString("renewal_reg_id");
            }else {
                renewalRegId = "";

            }


            // The result rows and the retry link stay hidden until the SDK returns a response.
            order_lv.setVisibility(View.GONE);
            txn_lv.setVisibility(View.GONE);
            txn_status_lv.setVisibility(View.GONE);
            payment_retry.setVisibility(View.GONE);

            // Only RTN calls log a page visit; RTNPREM does not.
            if(call_type.equalsIgnoreCase("RTN")){
                APPpageVisitorLog = new APPpageVisitorLog();
                APPpageVisitorLog.execute();
            }

            // With months "12" and amt "1499", the line reads "You have selected 12 Months
            // Subscription plan for ₹ 1499" and the months row shows. With empty months, the
            // months row is hidden and the alternate plan row shows instead.
            if (!TextUtils.isEmpty(months)) {
                subcrip_planlv.setVisibility(View.VISIBLE);
                plan_rtnlv.setVisibility(View.GONE);
                plan.setText(Html.fromHtml("You have selected " +months+ " Months " + " Subscription plan for &#8377; "+amtReg));
                subcrip_plan.setText(" : "+months+" months");
            }else {
                plan.setText(Html.fromHtml("You have selected "+" Subscription plan for &#8377; "+amtReg));
                subcrip_planlv.setVisibility(View.GONE);
                plan_rtnlv.setVisibility(View.VISIBLE);
            }
            name.setText(" : "+nameReg);
            mobile_no.setText(" : "+mobile_noReg);
            confirm.setVisibility(View.VISIBLE);
            donor_lv.setVisibility(View.VISIBLE);

            // Each tap starts the whole payment chain again and asks for a new order id; the donor
            // checks only set isConfirmCall and do not stop the chain.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A "Y" answer counts as complete only when both follow-up answers are set;
                    // "N" always counts; an empty answer leaves isConfirmCall as it was.
                    if(isDonorConfirm.equalsIgnoreCase("Y")){
                        if(!TextUtils.isEmpty(share_contact) && !TextUtils.isEmpty(benefi_details)){
                            isConfirmCall = true;
                        }else {
                            isConfirmCall = false;
                        }
                    }else if(isDonorConfirm.equalsIgnoreCase("N")){
                        isConfirmCall = true;
                    }
                    try {
                        // The pre-payment log is queued first; on the default serial executor the
                        // order-id request waits until the log request has finished.
                        registrationLog = new RegistrationLog();
                        registrationLog.execute();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    registrationAndGetOrderId = new RegistrationAndGetOrderId();
                    registrationAndGetOrderId.execute();

                    // This runs before the order-id task's onPostExecute can run, because that
                    // callback is posted to this same UI thread, so CheckSum always sees this
                    // value. A US currency format with an empty symbol turns an amt extra of
                    // "1499" into "1,499.00".
                    DecimalFormat df = (DecimalFormat)DecimalFormat.getCurrencyInstance(Locale.US);
                    DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
                    dfs.setCurrencySymbol("");
                    df.setDecimalFormatSymbols(dfs);
                    txnAmount = df.format(Double.parseDouble(getIntent().getExtras().getString("amt")));
                }
            });

            // Net effect of these lines: the donor row shown earlier ends up hidden, confirm
            // shrinks to fit its text, and isConfirmCall starts true, so confirm goes ahead
            // without any donor answer.
            donor_lv.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            confirm.setLayoutParams(layoutParams);
            isConfirmCall = true;
            donor_lv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDonorDialog();
                }
            });

            // The device type is decided once here and later sent as the device field in the
            // success update.
            if (ConfigApp.isTablet(getApplicationContext())) {
                device = "Tablet";
            } else {
                device = "Mobile";
            }
            // Fetched on every creation; on the default serial executor this request runs ahead of
            // any payment tasks started later.
            new WalletBalanceCheck().execute();

            // Flips the checkbox and, when it ends up checked, computes the absolute gap between
            // the wallet balance and the order amount. Example: txnAmount "1,499.00" and WalletBal
            // "500" give 999.0, a balance of "2000" gives 501.0, and equal values give 0.
            wallet_lv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // WalletBal stays empty until WalletBalanceCheck parses a reply, so taps
                    // before then show the toast.
                    if(!TextUtils.isEmpty(WalletBal)){
                        if(wallet_checkb.isChecked()){
                            wallet_checkb.setChecked(false);
                        }else {
                            wallet_checkb.setChecked(true);
                        }
                        System.out.println("Get double amount txn : "+txnAmount);
                        Double txtAmount = 0.0;
                        // The commas from the currency format must be removed before parsing,
                        // because Double.valueOf rejects "1,499.00".
                        txtAmount = Double.valueOf(txnAmount.replaceAll(",", ""));
                        Double walletBalance = Double.valueOf(WalletBal);
                        if(wallet_checkb.isChecked()){
                            System.out.println("Get TxtAmount : "+txnAmount);
                            System.out.println("Get WalBalance : "+WalletBal);

                            Double calcTaxm = 0.0;
                            if(walletBalance<txtAmount){
                                calcTaxm = txtAmount - walletBalance;
                            }else if(walletBalance>txtAmount){
                                calcTaxm = walletBalance - txtAmount;
                            }else {
                                calcTaxm = walletBalance - txtAmount;
                            }

                            System.out.println("Get TxtAmount calc : "+calcTaxm);
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "No Wallet Balance", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } catch (Exception e) {
            // Setup exceptions go to the crash reporter through ConfigApp.FabriclogUser and are
            // also printed; the activity stays open in whatever state setup had reached.
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
        }
    }

    /**
     * Paired with onStop, so Google Analytics tracks the period while this activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Dismissing here keeps the success dialog's window from staying attached to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Called only from CheckSumVerify after the server accepts the checksum. It saves the order
     * inputs, then hands the SDK a production order built from ORDERID, the email as customer id,
     * txnAmount without commas and CheckSumHash. The SDK reports the outcome through this
     * activity's callbacks.
     */
    public void onStartTransaction() {

        // The inputs are saved before the SDK takes over, so they are stored even when no callback
        // comes back afterwards.
        saveDataShardPrefer();
        PaytmPGService Service = null;
        // The map repeats the fields that CheckSum posted, plus the hash the server returned for
        // them.
        Service = PaytmPGService.getProductionService();

        HashMap<String,String> paramMap = new HashMap<String,String>();
//these are mandatory parameters

        paramMap.put("MID" , "YOUR_PAYTM_MID"); /////paytm
        paramMap.put("ORDER_ID" , ORDERID);
        paramMap.put("CUST_ID" , emailReg);
        paramMap.put("INDUSTRY_TYPE_ID" , "Retail109"); /////paytm
        paramMap.put("CHANNEL_ID" , "WAP");

        System.out.println("Get paymentt confirmation month : "+months);

        if(months.equalsIgnoreCase("12")) {
            paramMap.put( "TXN_AMOUNT" , txnAmount.replaceAll(",", ""));
        }else {
            paramMap.put( "TXN_AMOUNT" , txnAmount.replaceAll(",", ""));
        }
        paramMap.put( "WEBSITE" , "GenieE");   /////paytm

        // The callback URL carries the order id as its query parameter, built the same way as in
        // CheckSum and CheckSumVerify.
        paramMap.put( "CALLBACK_URL" , "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+ORDERID);
        paramMap.put( "EMAIL" , emailReg);
        paramMap.put( "MOBILE_NO" , mobile_noReg);
        paramMap.put( "CHECKSUMHASH" , CheckSumHash);

        PaytmOrder Order = new PaytmOrder(paramMap);

        Service.initialize(Order, null);

// start payment service call here
        Service.startPaymentTransaction(this, true, true, Payment_confirmation.this);

    }

    /**
     * Handles a final SDK response. It stores the raw bundle text and status, swaps the confirm
     * button for the result rows, connects the retry link to this bundle, then branches on STATUS.
     * TXN_SUCCESS runs ResponseStatusCheck before any server update; TXN_FAILURE waits for the
     * user to close the error dialog; any other status only reveals the rows with their texts
     * unset.
     */
    @Override
    public void onTransactionResponse(Bundle inResponse) {
        Log.d("Payment", "Payment onTransactionResponse : " + inResponse);
        // Kept for ResponseStatusCheck and the update task, which run after this callback has
        // returned.
        afterPaymentDetail = inResponse;

        /* storing payment details for updating in server */
        ConfigApp.putpaymtkey(activity, "pTransResBundle", inResponse.toString());
        ConfigApp.putpaymtkey(activity, "pTxnStatus", inResponse.getString("STATUS"));

        // The confirm and donor rows are hidden once any response arrives.
        confirm.setVisibility(View.GONE);
        donor_lv.setVisibility(View.GONE);

        order_lv.setVisibility(View.VISIBLE);
        txn_lv.setVisibility(View.VISIBLE);
        txn_status_lv.setVisibility(View.VISIBLE);
        payment_retry.setVisibility(View.VISIBLE);

        // Retry sends this exact response to the update endpoint again, so the server can be told
        // without a new payment.
        payment_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                responseUpdateServer = new ResponseUpdateServer();
                responseUpdateServer.execute(inResponse.toString());
            }
        });

        // Bundle.getString returns null for a missing key, so STATUS must be present or the
        // toString call throws here.
        if (inResponse.getString("STATUS").toString().equalsIgnoreCase("TXN_SUCCESS")) {
            order_id.setText(" : "+inResponse.getString("ORDERID").toString());
            trans_id.setText(" : "+inResponse.getString("TXNID").toString());
            trans_status.setText(" : "+inResponse.getString("STATUS").toString());

            ConfigApp.putpaymtkey(activity, "pOrderID", inResponse.getString("ORDERID"));
            ConfigApp.putpaymtkey(activity, "pTxnID", inResponse.getString("TXNID"));

            successDialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Success!")
                    .setContentText("Transaction Success");
            successDialog.show();

            // Arguments are read by position: index 1 is the merchant id, 2 the order id and 3 the
            // checksum; index 0 is the response text.
            new ResponseStatusCheck().execute(inResponse.toString(),"YOUR_PAYTM_MID",ORDERID,CheckSumHash);

        } else if (inResponse.getString("STATUS").toString().equalsIgnoreCase("TXN_FAILURE")) {
            order_id.setText(" : "+inResponse.getString("ORDERID").toString());
            trans_status.setText(" : "+inResponse.getString("STATUS").toString());
            // The failure is sent to the server only after the user taps the dialog's confirm
            // button.
            SweetAlertDialog sd = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Failure!")
                    .setContentText(inResponse.getString("RESPMSG").toString())
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override public void onClick(SweetAlertDialog sd) {
                            sd.dismiss();
                            responseUpdateServer = new ResponseUpdateServer();
                            responseUpdateServer.execute(inResponse.toString());
                        }
                    });
            sd.show();

        }
    }

    /**
     * Only logged; the screen shows nothing when the SDK reports that there is no network.
     */
    @Override
    public void networkNotAvailable() {
        Log.d("Payment", "Payment networkNotAvailable");
    }

    /**
     * Shows the SDK's message in the status row; nothing is reported to the server.
     */
    @Override
    public void clientAuthenticationFailed(String inErrorMessage) {
        Log.d("Payment", "Payment clientAuthenticationFailed : " + inErrorMessage);
        txn_status_lv.setVisibility(View.VISIBLE);
        trans_status.setText(" : "+inErrorMessage);

    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        Log.d("Payment", "Payment someUIErrorOccurred : " + inErrorMessage);
        txn_status_lv.setVisibility(View.VISIBLE);
        trans_status.setText(" : "+inErrorMessage);
    }

    /**
     * Unlike the two callbacks above, this writes the message and the failing URL without the ": "
     * prefix.
     */
    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        Log.d("Payment", "Payment someUIErrorOccurred : " + iniErrorCode + " >> " + inErrorMessage +" >> " + inFailingUrl);
        txn_status_lv.setVisibility(View.VISIBLE);
        trans_status.setText(inErrorMessage+"\n"+inFailingUrl);

    }

    /**
     * Back was pressed inside the payment flow: the status row shows a cancel, the stored status
     * becomes the fixed user-cancel text, and a failure report is posted with the current ORDERID.
     */
    @Override
    public void onBackPressedCancelTransaction() {
        Log.d("Payment", "Payment onBackPressedCancelTransaction" );
        txn_status_lv.setVisibility(View.VISIBLE);
        trans_status.setText(" : Cancel Transaction");
        ConfigApp.putpaymtkey(activity, "pTxnStatus", "User Cancel Transaction");
        new FailurePaymentUpdateServer().execute();

    }

    /**
     * The stored status is the fixed prefix followed directly by the SDK message, so a message
     * "timeout" is stored as "auto Cancel Transactiontimeout"; the bundle passed here is not
     * stored.
     */
    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        Log.d("Payment", "Payment onTransactionCancel " + inErrorMessage);
        Toast.makeText(getBaseContext(),"Payment Transaction Failed ", Toast.LENGTH_LONG).show();
        txn_status_lv.setVisibility(View.VISIBLE);
        trans_status.setText(" : "+inErrorMessage);

        /* storing payment details for updating in server when transaction cancelled */
        ConfigApp.putpaymtkey(activity, "pTxnStatus", "auto Cancel Transaction"+inErrorMessage);
        new FailurePaymentUpdateServer().execute();
    }


    /**
     * Stores this order's inputs through ConfigApp.putpaymtkey under p-prefixed keys. A renewal
     * saves the registration id, plan, class, donor, location, call type and amount fields. A new
     * registration also saves identity, password, role, code and license fields, the discount
     * code, RTN code and via.
     */
    private void saveDataShardPrefer() {

        if (!TextUtils.isEmpty(renewalRegId)) {
            ConfigApp.putpaymtkey(activity, "pRegID", renewalRegId);
            ConfigApp.putpaymtkey(activity, "pMonth", months);
            ConfigApp.putpaymtkey(activity, "pAmtID", amtId);

            ConfigApp.putpaymtkey(activity, "pUBoard", userBoard);
            ConfigApp.putpaymtkey(activity, "pUClass", userClass);

            ConfigApp.putpaymtkey(activity, "pIsDnrconfirm", isDonorConfirm);
            ConfigApp.putpaymtkey(activity, "pShrContact", share_contact);
            ConfigApp.putpaymtkey(activity, "pBeniDetails", benefi_details);

            ConfigApp.putpaymtkey(activity, "pState", state);
            ConfigApp.putpaymtkey(activity, "pCity", city);
            ConfigApp.putpaymtkey(activity, "pCountry", country);

            ConfigApp.putpaymtkey(activity, "pCallType", call_type);

            ConfigApp.putpaymtkey(activity, "pAmt", amtReg);
            ConfigApp.putpaymtkey(activity, "psplDisct", specialDiscount);


        } else {
            ConfigApp.putpaymtkey(activity, "pEmail", emailReg);
            ConfigApp.putpaymtkey(activity, "pMonth", months);
            ConfigApp.putpaymtkey(activity, "pAmtID", amtId);
            ConfigApp.putpaymtkey(activity, "pName", nameReg);
            ConfigApp.putpaymtkey(activity, "pLsName", lnameReg);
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

            ConfigApp.putpaymtkey(activity, "pLenDur", licenseDuration );

            ConfigApp.putpaymtkey(activity, "pDisCode", discountCode);

            ConfigApp.putpaymtkey(activity, "pIsDnrconfirm", isDonorConfirm);
            ConfigApp.putpaymtkey(activity, "pShrContact", share_contact);
            ConfigApp.putpaymtkey(activity, "pBeniDetails", benefi_details);

            ConfigApp.putpaymtkey(activity, "pState", state);
            ConfigApp.putpaymtkey(activity, "pCity", city);
            ConfigApp.putpaymtkey(activity, "pCountry", country);

            ConfigApp.putpaymtkey(activity, "pCallType", call_type);

            ConfigApp.putpaymtkey(activity, "pRtnCode", rtn_code);
            ConfigApp.putpaymtkey(activity, "pRegVia", reg_via);


            ConfigApp.putpaymtkey(activity, "pAmt", amtReg);
            ConfigApp.putpaymtkey(activity, "psplDisct", specialDiscount);


        }
    }

    /**
     * First networked step after confirm. It posts the plan id, months, role, board, class and any
     * discount code, and expects a JSON object whose ORDERID string starts CheckSum. It uses the
     * pattern shared by the tasks here: a form-encoded POST with a 15 s connect and 10 s read
     * timeout, a body from ConfigApp.getQuery, and the reply read line by line into val.
     */
    class RegistrationAndGetOrderId extends AsyncTask<Void, Void, String> {

        /**
         * Collects the reply; lines are joined with no separator, and val stays "" when the
         * request fails.
         */
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... args) {
            try {
                String getquiryurl = "";
                getquiryurl = ConfigApp.BASEURL + "index.php/capp/get_order_id_for_app_paymet";

                Log.e("POST EXAM : ", "" + ConfigApp.BASEURL + "index.php/capp/get_order_id_for_app_paymet");
                URL url = new URL(getquiryurl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<PostValuesPair> params = new ArrayList<>();

                System.out.println("Get paymentt confirmation get order id month : "+months);
                params.add(new PostValuesPair("months", "" + months));
                // The amt field carries the amt_id extra, not the amt extra.
                params.add(new PostValuesPair("amt", "" + amtId));
                params.add(new PostValuesPair("user_role", "" + userRole));
                params.add(new PostValuesPair("user_board", "" + userBoard));
                params.add(new PostValuesPair("user_class", "" + userClass));

                if (!TextUtils.isEmpty(discountCode)) {
                    params.add(new PostValuesPair("discount_code", "" + discountCode));
                }

                // Write failures are only logged; the code still goes on to read a reply.
                try {
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();

                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    // connect() after getOutputStream has no further effect, because getting the
                    // stream already opened the connection.
                    urlConnection.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                // getInputStream throws for HTTP error statuses; the outer catch logs this and the
                // method returns whatever val holds, normally "".
                Scanner inStream = new Scanner(urlConnection.getInputStream());
                //read the input stream and store it as string
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();

            }

            return val;
        }

        /**
         * Runs on the UI thread, so ORDERID is written on the same thread that reads it, and this
         * is the only place where CheckSum starts.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("", ">>>>>" + result);
            System.out.println("Get RegistrationAndGetOrderId con 7 : " +result);

            try {
                // An empty or non-JSON reply throws JSONException here; ORDERID then keeps its
                // previous value, which is "" on the first attempt and stops the chain.
                JSONObject jsonRootObject = new JSONObject(result.toString());

                ORDERID = (String) jsonRootObject.get("ORDERID");
                System.out.println("Get RegistrationAndGetOrderId con 8 : " +ORDERID);

            } catch (JSONException e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }

            // A non-empty ORDERID is the only condition for moving on to the checksum step.
            if (!TextUtils.isEmpty(ORDERID)) {

                System.out.println("Get RegistrationAndGetOrderId con 9 : " +ORDERID);
                checkSum = new CheckSum();
                checkSum.execute();
            }
        }
    }

    /**
     * Asks the server for a checksum over the same order fields the SDK later receives: merchant
     * id, ORDERID, email as customer id, industry, channel, txnAmount without commas, website,
     * callback URL with the order id, email and mobile. A non-empty CHECKSUMHASH in the JSON reply
     * starts CheckSumVerify.
     */
    class CheckSum extends AsyncTask<Void, Void, String> {

        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread each time with the current txnAmount and stored in the shared
            // paytm field.
            paytm = new Paytm("YOUR_PAYTM_STAGING_MID","WAP",
                    txnAmount,"APPSTAGING","https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=","Retail");

        }

        @Override
        protected String doInBackground(Void... args) {
            try {
                String getquiryurl = "";
                getquiryurl = ConfigApp.BASEURL + "index.php/capp/get_paytm_checksumhash_app";

                Log.e("POST EXAM : ", "" + ConfigApp.BASEURL + "index.php/capp/get_paytm_checksumhash_app");
                URL url = new URL(getquiryurl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<PostValuesPair> params = new ArrayList<>();

                params.add(new PostValuesPair("MID", "" + "YOUR_PAYTM_MID"));
                params.add(new PostValuesPair("ORDER_ID", ORDERID));
                params.add(new PostValuesPair("CUST_ID", emailReg));
                params.add(new PostValuesPair("INDUSTRY_TYPE_ID", "" + "Retail109"));
                params.add(new PostValuesPair("CHANNEL_ID", "" + "WAP"));

                if(months.equalsIgnoreCase("12")) {
                    // Sends the amount without commas, e.g. "1,499.00" becomes "1499.00".
                    String amount = txnAmount.replaceAll(",", "");

                    params.add(new PostValuesPair("TXN_AMOUNT", amount));
                }else {
                    String amount = txnAmount.replaceAll(",", "");
                    params.add(new PostValuesPair("TXN_AMOUNT", amount));
                }
                params.add(new PostValuesPair("WEBSITE", "" + "GenieE"));
                params.add(new PostValuesPair("CALLBACK_URL", "" + "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+ORDERID));
                params.add(new PostValuesPair("EMAIL", emailReg));
                params.add(new PostValuesPair("MOBILE_NO", mobile_noReg));

                try {
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();

                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    urlConnection.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                Scanner inStream = new Scanner(urlConnection.getInputStream());
                //read the input stream and store it as string
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
            return val ;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // verify checksum hash

            try {
                JSONObject jsonRootObject = new JSONObject(result.toString());

                // A missing CHECKSUMHASH key throws JSONException; CheckSumHash then keeps its
                // earlier value, which is "" on the first attempt.
                CheckSumHash = (String) jsonRootObject.get("CHECKSUMHASH");

            } catch (JSONException e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(CheckSumHash)) {
                checkSumVerify = new CheckSumVerify();
                checkSumVerify.execute();
            }

        }
    }

    /**
     * Sends the same fields as CheckSum plus the returned CHECKSUMHASH, so the server can check
     * the hash. The reply is compared as raw text: the payment starts only when the body is TRUE
     * wrapped in double quotes, in any letter case. Any other body, including an empty reply after
     * a network failure, shows the mismatch dialog.
     */
    class CheckSumVerify extends AsyncTask<Void, Void, String> {

        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            paytm = new Paytm("YOUR_PAYTM_STAGING_MID","WAP",
                    txnAmount,"APPSTAGING","https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=","Retail");

        }

        @Override
        protected String doInBackground(Void... args) {
            try {
                String getquiryurl = "";
                getquiryurl = ConfigApp.BASEURL + "index.php/capp/get_verify_checksumhash_app";

                Log.e("POST EXAM : ", "" + ConfigApp.BASEURL + "index.php/capp/get_verify_checksumhash_app");
                URL url = new URL(getquiryurl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<PostValuesPair> params = new ArrayList<>();

                params.add(new PostValuesPair("MID", "" + "YOUR_PAYTM_MID"));
                params.add(new PostValuesPair("ORDER_ID", ORDERID));
                params.add(new PostValuesPair("CUST_ID", emailReg));
                params.add(new PostValuesPair("INDUSTRY_TYPE_ID", "" + "Retail109"));
                params.add(new PostValuesPair("CHANNEL_ID", "" + "WAP"));

                if(months.equalsIgnoreCase("12")) {
                    String amount = txnAmount.replaceAll(",", "");

                    params.add(new PostValuesPair("TXN_AMOUNT", amount));
                }else {
                    String amount = txnAmount.replaceAll(",", "");
                    params.add(new PostValuesPair("TXN_AMOUNT", amount));
                }
                params.add(new PostValuesPair("WEBSITE", "" + "GenieE"));
                params.add(new PostValuesPair("CALLBACK_URL", "" + "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+ORDERID));
                params.add(new PostValuesPair("EMAIL", emailReg));
                params.add(new PostValuesPair("MOBILE_NO", mobile_noReg));
                params.add(new PostValuesPair("CHECKSUMHASH", CheckSumHash));
                try {
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();

                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    urlConnection.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                Scanner inStream = new Scanner(urlConnection.getInputStream());
                //read the input stream and store it as string

                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
            System.out.println("Get CheckSum verify con 17 : "+val);

            return val ;
        }

        /**
         * Runs on the UI thread, which lets it start the SDK or open the dialog directly.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A body of TRUE wrapped in quotes, like a JSON string, matches; a bare TRUE without
            // quotes does not.
            if(result.equalsIgnoreCase("\"TRUE\"")){
                onStartTransaction();
            }else {
                // Mismatch path: touching outside does not close the dialog, and its button
                // reports the failure and leaves the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.paytm_checksum_dialog, null);
                builder.setView(dialogView);

                Button ok_btn = (Button) dialogView.findViewById(R.id.paytm_okunderstood_btn);

                final AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);

                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        /* storing payment details for updating in server when checksum failed */
                        mismatch_checksum = " - Paytm checksum mismatch.";
                        // The suffix is set before the report task reads it in doInBackground, and
                        // that task clears it again in onPostExecute.
                        new FailurePaymentUpdateServer().execute();

                        // The report is queued before the screen is left, so it is still sent
                        // after the activity finishes.
                        onBackPressed();

                    }
                });
                alertDialog.show();
            }
        }
    }


    /**
     * Checks a successful SDK response against the gateway's status service before the backend is
     * told. The request body is a JSON object of MID, ORDERID and CHECKSUMHASH. The reply must
     * match the SDK bundle on ORDERID, TXNAMOUNT and STATUS, ignoring case, before
     * ResponseUpdateServer runs.
     */
    class ResponseStatusCheck extends AsyncTask<String, String, String> {

        String val = "";
        String resOrderId="",resAmount="",resStatus="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... value) {
            // Declared outside the try so the finally block can disconnect whether or not the
            // request succeeded.
            HttpURLConnection urlConnection = null;
            try {
                String getquiryurl = "";

                // This request goes directly to the gateway's status service rather than to
                // ConfigApp.BASEURL like the other tasks.
                getquiryurl ="https://securegw.paytm.in/merchant-status/getTxnStatus" ;
                Log.e("POST EXAM STATUS : ", "> Post Status url : " + getquiryurl);
                URL url = new URL(getquiryurl);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Unlike every other task here, the body is JSON text instead of
                // ConfigApp.getQuery output.
                JSONObject params = new JSONObject();
                params.put("MID", value[1]);
                params.put("ORDERID", value[2]);
                params.put("CHECKSUMHASH", value[3]);

                try {
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(params.toString());
                    writer.flush();
                    writer.close();
                    os.close();

                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    urlConnection.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                Scanner inStream = new Scanner(urlConnection.getInputStream());
                //read the input stream and store it as string
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // afterPaymentDetail was set by onTransactionResponse before this task started, so it
            // is not null here.
            if(!afterPaymentDetail.isEmpty()) {
                resOrderId = afterPaymentDetail.getString("ORDERID").toString();
                resAmount = afterPaymentDetail.getString("TXNAMOUNT").toString();
                resStatus = afterPaymentDetail.getString("STATUS").toString();
                try {
                    JSONObject jsonRootObject = new JSONObject(result.toString());
                    // Example: a bundle with ORDERID A1, TXNAMOUNT 1499.00 and STATUS TXN_SUCCESS
                    // needs the same three strings in the reply; a reply amount of 1499.0 does not
                    // match, nothing is sent, and only the retry link remains.
                    if( jsonRootObject.getString("ORDERID").equalsIgnoreCase(resOrderId)
                            && jsonRootObject.getString("TXNAMOUNT").equalsIgnoreCase(resAmount)
                            && jsonRootObject.getString("STATUS").equalsIgnoreCase(resStatus)){
                        responseUpdateServer = new ResponseUpdateServer();
                        responseUpdateServer.execute(afterPaymentDetail.toString());
                    }


                } catch (JSONException e) {
                    // A reply that lacks any of the three keys throws here, and the update is
                    // skipped.
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports the payment response to the backend and, when the reply is SUCCESS with a reg_id,
     * moves on to the next screen. It is started from three places: the status check after a
     * verified success, the failure dialog's button, and the retry link. Each of them passes the
     * response text as the first argument.
     */
    class ResponseUpdateServer extends AsyncTask<String, String, String> {

        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... value) {
            try {
                String getquiryurl = "";

                // The order of the checks matters: a renewal id wins over call_type, so a renewal
                // started from an RTN flow still posts to the renewal endpoint and sends RENEW_VIA
                // as RTN.
                if (!TextUtils.isEmpty(renewalRegId)) {
                    getquiryurl = ConfigApp.BASEURL + "index.php/capp/save_transaction_status_app_payment_renewal";
                } else if (call_type.equalsIgnoreCase("RTN")) {
                    getquiryurl = ConfigApp.BASEURL + "index.php/capp/rtn_spc_registration";
                } else {
                    getquiryurl = ConfigApp.BASEURL + "index.php/capp/save_transaction_status_app_payment";
                }
                Log.e("POST EXAM : ", "> Post url : " + getquiryurl+" >> "+call_type );
                URL url = new URL(getquiryurl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                System.out.println("Get doing in background : "+emailReg+" >>  "+months+" >> "+amtId+" >> "+ nameReg
                        +" >> "+userRole+" >> "+userBoard+" >> "+userClass+" >> "+state+" >> "+city+" >> "+country+" >> "+
                        lnameReg+" >> "+renewalRegId+" >> "+isDonorConfirm+" >> "+ share_contact+" >> "+ benefi_details+" >> "+
                        codeType+" >> "+codeTypeSpecify+" >> "+licenseCount+" >> "+licenseDuration+" >> "+
                        accessCode+" >> "+codeSeltype+".");

                System.out.println("Get doing in background rtn * : "+rtn_code+" >>> "+reg_via);
                List<PostValuesPair> params = new ArrayList<>();
                String transactionDetails = "";
                // Uses the stored bundle when no text is passed; if neither exists, an empty
                // string is sent.
                if (value != null && value.length > 0 && value[0] != null) {
                    transactionDetails = value[0];
                } else if (afterPaymentDetail != null) {
                    transactionDetails = afterPaymentDetail.toString();
                }
                params.add(new PostValuesPair("TRANSACTION_DETAILS", "" + transactionDetails));

                // A renewal sends only the registration id, plan, class, device, location and app
                // name; a new registration adds identity, password, role, code, license, discount
                // and donor fields.
                if (!TextUtils.isEmpty(renewalRegId)) {
                    params.add(new PostValuesPair("reg_id", "" + renewalRegId));
                    params.add(new PostValuesPair("months", "" + months));
                    params.add(new PostValuesPair("amt", "" + amtId));
                    params.add(new PostValuesPair("user_board", "" + userBoard));
                    params.add(new PostValuesPair("user_class", "" + userClass));
                    params.add(new PostValuesPair("device", "" + device));

                    params.add(new PostValuesPair("STATE", "" + state));
                    params.add(new PostValuesPair("CITY", "" + city));
                    params.add(new PostValuesPair("COUNTRY", "" + country));

                    params.add(new PostValuesPair("app_name", "" + getString(R.string.app_name)));

                    if(call_type.equalsIgnoreCase("RTN")){
                        params.add(new PostValuesPair("RENEW_VIA", "RTN"));
                    }else {
                        params.add(new PostValuesPair("RENEW_VIA", "NORMAL"));
                    }
                }else {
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

                    params.add(new PostValuesPair("device", "" + device));

                    params.add(new PostValuesPair("CODE_TYPE", "" + codeType));
                    params.add(new PostValuesPair("CODE_TYPE_SPECIFY", "" + codeTypeSpecify));
                    params.add(new PostValuesPair("LICENSE_COUNT", "" + licenseCount));
                    params.add(new PostValuesPair("LICENSE_DURATION", "" + licenseDuration));
                    params.add(new PostValuesPair("ACCESS_CODE", "" + accessCode));
                    params.add(new PostValuesPair("CODE_SELTYPE", "" + codeSeltype));

                    if (!TextUtils.isEmpty(discountCode)) {
                        params.add(new PostValuesPair("discount_code", "" + discountCode));
                    }

                    params.add(new PostValuesPair("DONOR_CHECK", "" + isDonorConfirm)); // Y/N
                    params.add(new PostValuesPair("DONOR_DETAILS_CHECK", "" + share_contact));
                    params.add(new PostValuesPair("BENE_DETAILS_CHECK", "" + benefi_details));

                    params.add(new PostValuesPair("STATE", "" + state));
                    params.add(new PostValuesPair("CITY", "" + city));
                    params.add(new PostValuesPair("COUNTRY", "" + country));

                    params.add(new PostValuesPair("app_name", "" + getString(R.string.app_name)));

                    // RTN and RTNPREM add the same two fields; any other call_type adds neither.
                    if(call_type.equalsIgnoreCase("RTN")){
                        System.out.println("Get doing in background rtn * : "+rtn_code+" >>> "+reg_via);
                        params.add(new PostValuesPair("RTN_CODE", "" + rtn_code));
                        params.add(new PostValuesPair("REG_VIA", "" + reg_via));
                    }else if(call_type.equalsIgnoreCase("RTNPREM")){
                        System.out.println("Get doing in background rtn1 * : "+rtn_code+" >>> "+reg_via);
                        params.add(new PostValuesPair("RTN_CODE", "" + rtn_code));
                        params.add(new PostValuesPair("REG_VIA", "" + reg_via));
                    }
                }

                try {
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();

                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    urlConnection.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                Scanner inStream = new Scanner(urlConnection.getInputStream());
                //read the input stream and store it as string
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }

            return val;
        }

        /**
         * Any reply that is not a SUCCESS status leaves the screen as it is, with the retry link
         * still available.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonRootObject = new JSONObject(result.toString());
                // getString throws when a key is missing, so a SUCCESS reply must also contain
                // reg_id, VALID_FROM and VALID_TO, or the catch ends the handling and the screen
                // stays unchanged.
                status = jsonRootObject.getString("status");
                if (status.equalsIgnoreCase("SUCCESS")) {
                    registerID = jsonRootObject.getString("reg_id");
                    valid_from = jsonRootObject.getString("VALID_FROM");
                    valid_to = jsonRootObject.getString("VALID_TO");
                    if (status.equalsIgnoreCase("SUCCESS") && !TextUtils.isEmpty(registerID)) {  //success

                        // Renewals go to the renewal success screen with the validity dates; new
                        // registrations go to OTP activation with the new reg id and credentials.
                        // Both finish this activity so back does not return to the payment.
                        if (!TextUtils.isEmpty(renewalRegId)) {
                            Intent go_active_renew = new Intent(activity, Activation_success_two.class);
                            go_active_renew.putExtra("valid_from", "" + valid_from);
                            go_active_renew.putExtra("valid_to", "" + valid_to);
                            go_active_renew.putExtra("reg_purpose", "RENEWAL");
                            startActivity(go_active_renew);
                            activity.finish();
                        }else {
                            Intent go_succ = new Intent(activity, Otp_Activation_two.class);
                            go_succ.putExtra("reg_id", "" + registerID);
                            go_succ.putExtra("purpose", "registration");
                            go_succ.putExtra("mobile", "" + mobile_noReg);
                            go_succ.putExtra("email", "" + emailReg);
                            go_succ.putExtra("password", "" + passwordReg);
                            startActivity(go_succ);
                            activity.finish();

                        }
                    }
                }

            } catch (JSONException e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the entered registration details, plan, access code, location and any discount code to
     * the pre-payment endpoint. The reply is read and then dropped, and on the serial executor
     * this request runs before the order-id request.
     */
    class RegistrationLog extends AsyncTask<Void, Void, Void> {

        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                String getquiryurl = "";
                getquiryurl = ConfigApp.BASEURL + "index.php/capp/beforepay";

                Log.e("POST EXAM : ", "" + ConfigApp.BASEURL + "index.php/capp/beforepay");
                URL url = new URL(getquiryurl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<PostValuesPair> params = new ArrayList<>();

                params.add(new PostValuesPair("months", "" + months));
                params.add(new PostValuesPair("amt", "" + amtId));
                params.add(new PostValuesPair("full_name", "" + nameReg));
                params.add(new PostValuesPair("LAST_NAME", "" + lnameReg));
                params.add(new PostValuesPair("email_id", "" + emailReg));
                params.add(new PostValuesPair("password", "" + passwordReg));
                params.add(new PostValuesPair("mobile_no", "" + mobile_noReg));
                params.add(new PostValuesPair("user_role", "" + userRole));
                params.add(new PostValuesPair("user_board", "" + userBoard));
                params.add(new PostValuesPair("user_class", "" + userClass));
                params.add(new PostValuesPair("ACCESS_CODE", "" + accessCode));

                params.add(new PostValuesPair("COUNTRY", "" + country));
                params.add(new PostValuesPair("STATE", "" + state));
                params.add(new PostValuesPair("CITY", "" + city));
                if (!TextUtils.isEmpty(discountCode)) {
                    params.add(new PostValuesPair("discount_code", "" + discountCode));
                }


                try {
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();

                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    urlConnection.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                Scanner inStream = new Scanner(urlConnection.getInputStream());
                //read the input stream and store it as string
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();

            }

            // Returns null, so onPostExecute always logs "null".
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.i("", ">>>>>" + result);
            System.out.println("Get RegistrationAndGetOrderId con 7 : " +result);
        }
    }

    /**
     * Reports a cancelled, timed-out or checksum-rejected payment with the current ORDERID,
     * contact and class details. It is started from the two cancel callbacks and from the checksum
     * mismatch dialog, with no argument, and the reply is only logged.
     */
    class FailurePaymentUpdateServer extends AsyncTask<String, String, String> {

        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... value) {
            try {
                String getquiryurl = "";

                getquiryurl = ConfigApp.BASEURL + "index.php/capp/app_payment_failure_dets";
                Log.e("POST EXAM : ", "> Post pf url : " + getquiryurl);
                URL url = new URL(getquiryurl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<PostValuesPair> params = new ArrayList<>();

                params.add(new PostValuesPair("order_id", "" + ORDERID));
                // amtId can be the literal text "null" or empty, and both cases send "0". Example:
                // when amt_id is absent, amtId is null, isEmpty is true, and "0" is sent.
                if (!TextUtils.isEmpty(amtId) && !amtId.equalsIgnoreCase("null")) {
                    params.add(new PostValuesPair("amt", "" + amtId));
                }else {
                    params.add(new PostValuesPair("amt", "0"));
                }

                params.add(new PostValuesPair("full_name", "" + nameReg));
                params.add(new PostValuesPair("email_id", ""+ emailReg));
                params.add(new PostValuesPair("mobile_no", "" + mobile_noReg));
                params.add(new PostValuesPair("user_board", "" + userBoard));
                params.add(new PostValuesPair("user_class", "" + userClass));

                params.add(new PostValuesPair("STATE", "" + state));
                // After a failed verification the app name is followed by " - Paytm checksum
                // mismatch."; otherwise only the plain name is sent.
                params.add(new PostValuesPair("app_name", "" + getString(R.string.app_name)+ mismatch_checksum));

                // For RTN and RTNPREM the access code field carries rtn_code; for any other
                // call_type it carries accessCode and REG_VIA is the text "0".
                if(call_type.equalsIgnoreCase("RTN")){
                    System.out.println("Get doing in background rtnF * "+reg_via);
                    params.add(new PostValuesPair("ACCESS_CODE", "" + rtn_code));
                    params.add(new PostValuesPair("REG_VIA", "" + reg_via));
                }else if(call_type.equalsIgnoreCase("RTNPREM")){
                    System.out.println("Get doing in background rtnF1 * "+reg_via);
                    params.add(new PostValuesPair("ACCESS_CODE", "" + rtn_code));
                    params.add(new PostValuesPair("REG_VIA", "" + reg_via));
                }else {
                    System.out.println("Get doing in background rtnF2 * "+reg_via);
                    params.add(new PostValuesPair("ACCESS_CODE", "" + accessCode));
                    params.add(new PostValuesPair("REG_VIA", "" + 0));
                }

                try {
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();

                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    urlConnection.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                Scanner inStream = new Scanner(urlConnection.getInputStream());
                //read the input stream and store it as string
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }

            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("", ">>>>>" + result);
            System.out.println("Get pmt flr onPostExecute : " +result);
            // Clearing the suffix here keeps it out of later failure reports.
            mismatch_checksum ="";
        }
    }

    /**
     * Logs a page visit for RTN calls with platform APP, the page name from ConfigApp.rtnPremCfmPG
     * and the user's name, mobile and email; the reply is not used.
     */
    class APPpageVisitorLog extends AsyncTask<Void, Void, Void> {

        String val = "";
        String type = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                String getquiryurl = "";
                getquiryurl = ConfigApp.BASEURL + "index.php/capp/visitor_log";

                Log.e("POST EXAM : ", ConfigApp.BASEURL + "index.php/capp/visitor_log");
                URL url = new URL(getquiryurl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<PostValuesPair> params = new ArrayList<>();

                params.add(new PostValuesPair("platform", "APP"));
                params.add(new PostValuesPair("page_name", "" + ConfigApp.rtnPremCfmPG));
                params.add(new PostValuesPair("name", "" + nameReg));
                params.add(new PostValuesPair("mobile", "" + mobile_noReg));
                params.add(new PostValuesPair("email", "" + emailReg));

                try {
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();

                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    urlConnection.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                Scanner inStream = new Scanner(urlConnection.getInputStream());
                //read the input stream and store it as string
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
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
            System.out.println("Get RegistrationAndGetOrderId con 7 : "+result);

        }
    }

   /**
    * Builds a dialog that collects the donor answer and two follow-up answers. When its button is
    * tapped, it writes them into isDonorConfirm, share_contact and benefi_details and recalculates
    * txnAmount and the plan text. Earlier answers are restored into the radio buttons before the
    * dialog shows.
    */
   private void showDonorDialog(){
       AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
       // Back cannot close it; only the button dismisses it, and only after validation passes.
       alertDialogBuilder.setCancelable(false);
       LayoutInflater inflater = activity.getLayoutInflater();
       final View dialogView = inflater.inflate(R.layout.alert_register_redesign_donor, null);
       alertDialogBuilder.setView(dialogView);

       final RadioButton donor_yes = (RadioButton) dialogView.findViewById(R.id.donor_yes);
       final RadioButton donor_no = (RadioButton) dialogView.findViewById(R.id.donor_no);
       final RadioButton shr_cnt_yesrb = (RadioButton) dialogView.findViewById(R.id.shr_cnt_yesrb);
       final RadioButton shr_cnt_norb = (RadioButton) dialogView.findViewById(R.id.shr_cnt_norb);
       final RadioButton bene_dtls_yesrb = (RadioButton) dialogView.findViewById(R.id.bene_dtls_yesrb);
       final RadioButton bene_dtls_norb = (RadioButton) dialogView.findViewById(R.id.bene_dtls_norb);

       RadioGroup donor_radio_group = (RadioGroup) dialogView.findViewById(R.id.donor_radio_group);
       final TextView reg_donor_errtv = (TextView) dialogView.findViewById(R.id.reg_donor_errtv);
       Button reg_donor_btn = (Button) dialogView.findViewById(R.id.reg_donor_btn);
       final LinearLayout donot_main_lv = (LinearLayout) dialogView.findViewById(R.id.donot_main_lv);
       final LinearLayout donot_bene_lv = (LinearLayout) dialogView.findViewById(R.id.donot_bene_lv);
       final ImageView donot_showhide_img = (ImageView) dialogView.findViewById(R.id.donot_showhide_img);

       final AlertDialog alertDialog = alertDialogBuilder.create();

       // Starts on the main question with the follow-up section hidden; the restore block below
       // may switch to the follow-ups.
       donot_main_lv.setVisibility(View.VISIBLE);
       donot_bene_lv.setVisibility(View.GONE);
       donot_showhide_img.setVisibility(View.GONE);

               // The image works as a reset: once any answer exists, it returns to the main
               // question and sets all three answers to "N".
               donot_showhide_img.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {

                       System.out.println("Get intem doneo : "+isDonorConfirm);
                       if(!TextUtils.isEmpty(isDonorConfirm)){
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

       // Choosing yes shows the follow-ups; choosing no hides them and sets both follow-ups to
       // "N", so a no answer never keeps earlier yes follow-ups.
       donor_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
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

       // Reads the radio states into the fields, validates them, and recalculates the amount on
       // every tap, even when validation fails and the dialog stays open.
       reg_donor_btn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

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

               // Validation order is the main answer first, then share contact, then beneficiary
               // details; only one message shows at a time.
               if (TextUtils.isEmpty(isDonorConfirm)) {
                   reg_donor_errtv.setVisibility(View.VISIBLE);
                   reg_donor_errtv.setText("Select Donote Yes/No");
               } else if (isDonorConfirm.equalsIgnoreCase("Y")) {
                   if(TextUtils.isEmpty(share_contact)){
                       reg_donor_errtv.setVisibility(View.VISIBLE);
                       reg_donor_errtv.setText("Select Share contact YES/NO");
                   }else if(TextUtils.isEmpty(benefi_details)){
                       reg_donor_errtv.setVisibility(View.VISIBLE);
                       reg_donor_errtv.setText("Beneficiary details YES/NO");
                   }else if(!TextUtils.isEmpty(share_contact) && !TextUtils.isEmpty(benefi_details)){
                       reg_donor_errtv.setVisibility(View.GONE);
                       alertDialog.dismiss();
                   }
               } else if (isDonorConfirm.equalsIgnoreCase("N")) {
                   reg_donor_errtv.setVisibility(View.GONE);
                   alertDialog.dismiss();
               }

               /********* update rate **********/
               DecimalFormat df = (DecimalFormat)DecimalFormat.getCurrencyInstance(Locale.US);
               DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
               dfs.setCurrencySymbol("");
               df.setDecimalFormatSymbols(dfs);

               // Only 12-month plans with a yes answer change the price: a renewal adds a fixed
               // 250, and a new registration adds specialDiscount, which must parse as a number.
               // Example: amt 1499 on a renewal gives 1749.0, formatted as "1,749.00"; every other
               // case formats the plain amt.
               if(months.equalsIgnoreCase("12")){
                   if(isDonorConfirm.equalsIgnoreCase("Y")) {
                       Double finalAmt = 0.0;
                       System.out.println("Get Payment confirmation 1.3 : "+renewalRegId);
                       System.out.println("Get Payment confirmation 1.4 : "+getIntent().getExtras().getString("amt"));

                       if(!TextUtils.isEmpty(renewalRegId)){
                           finalAmt = Double.valueOf(getIntent().getExtras().getString("amt")) + Double.valueOf("250");
                       }else {
                           finalAmt = Double.valueOf(getIntent().getExtras().getString("amt")) + Double.valueOf(specialDiscount);
                       }
                       txnAmount = df.format(finalAmt);
                       System.out.println("Get Payment confirmation 1.0 : "+finalAmt);
                   }else if(isDonorConfirm.equalsIgnoreCase("N")){
                       if(!TextUtils.isEmpty(renewalRegId)){
                           txnAmount = df.format(Double.parseDouble(getIntent().getExtras().getString("amt")));
                       }else {
                           txnAmount = df.format(Double.parseDouble(getIntent().getExtras().getString("amt")));
                       }
                   }
                   }else {
                   txnAmount = df.format(Double.parseDouble(getIntent().getExtras().getString("amt")));
               }

               // The plan line is then rebuilt from the new txnAmount, e.g. "… for ₹ 1,749.00",
               // always in the months form even when months is empty.
               System.out.println("Get Payment confirmation 1.1 : "+txnAmount);
               /********* update rate end **********/

               plan.setText(Html.fromHtml("You have selected " +months + " Months " + " Subscription plan for &#8377; "+ String.valueOf(txnAmount)));

           }
       });

               // restore earlier selections; the listeners above react to these changes
               if(!TextUtils.isEmpty(isDonorConfirm)){
                   // Restoring no fires the group listener, so share_contact and benefi_details
                   // are already "N" when they are restored below.
                   if(isDonorConfirm.equalsIgnoreCase("Y")){
                       donor_yes.setChecked(true);
                       donor_no.setChecked(false);
                       donot_main_lv.setVisibility(View.GONE);
                       donot_bene_lv.setVisibility(View.VISIBLE);
                       donot_showhide_img.setVisibility(View.VISIBLE);
                   }else if(isDonorConfirm.equalsIgnoreCase("N")){
                       donor_yes.setChecked(false);
                       donor_no.setChecked(true);

                       donot_bene_lv.setVisibility(View.GONE);
                       donot_showhide_img.setVisibility(View.GONE);
                       donot_main_lv.setVisibility(View.VISIBLE);
                   }
               }
               if(!TextUtils.isEmpty(share_contact)){
                   if(share_contact.equalsIgnoreCase("Y")){
                       shr_cnt_yesrb.setChecked(true);
                       shr_cnt_norb.setChecked(false);
                   }else if(share_contact.equalsIgnoreCase("N")){
                       shr_cnt_yesrb.setChecked(false);
                       shr_cnt_norb.setChecked(true);
                   }
               }
               if(!TextUtils.isEmpty(benefi_details)){
                   if(benefi_details.equalsIgnoreCase("Y")){
                       bene_dtls_yesrb.setChecked(true);
                       bene_dtls_norb.setChecked(false);
                   }else if(benefi_details.equalsIgnoreCase("N")){
                       bene_dtls_yesrb.setChecked(false);
                       bene_dtls_norb.setChecked(true);
                   }
               }
       alertDialog.show();
   }


    /**
     * Fetches the wallet balance for the registration id stored under ConfigApp.REG_ID, plus any
     * discount code, when the screen opens. A reply of "0" or an empty WALLET_BAL shows 0 and
     * hides the checkbox; otherwise the balance string is shown and the checkbox is visible.
     */
    class WalletBalanceCheck extends AsyncTask<Void, Void, String> {

        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... args) {
            try {
                String getquiryurl = "";
                getquiryurl = ConfigApp.BASEURL + "index.php/capp/wallet_amount_check";

                Log.e("POST EXAM : ", "" + ConfigApp.BASEURL + "index.php/capp/wallet_amount_check");
                URL url = new URL(getquiryurl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<PostValuesPair> params = new ArrayList<>();

                System.out.println("Get paymentt confirmation get order id month : "+months);
                // The registration id comes from stored app settings, not from this screen's
                // extras.
                params.add(new PostValuesPair("reg_id", "" + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID)));
                if (!TextUtils.isEmpty(discountCode)) {
                    params.add(new PostValuesPair("discount_code", "" + discountCode));
                }

                try {
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();

                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    urlConnection.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                Scanner inStream = new Scanner(urlConnection.getInputStream());
                //read the input stream and store it as string
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();

            }

            return val;
        }

        /**
         * Runs on the UI thread, so it can update the wallet views directly.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                 Log.i("", ">>>>>" + result);
                System.out.println("Get paytm confirmation 0001 : "+result);

                // An empty reply after a network failure is not "0", so JSON parsing fails and the
                // catch leaves the wallet row as the layout set it.
                if(!result.equalsIgnoreCase("0")) {
                    JSONObject jsonRootObject = new JSONObject(result);
                    // WALLET_BAL must be a JSON string for this cast to succeed.
                    WalletBal = (String) jsonRootObject.get("WALLET_BAL");
                    if(!TextUtils.isEmpty(WalletBal)){
                        wallet_balance.setText(WalletBal);
                        wallet_checkb.setVisibility(View.VISIBLE);
                    }else {
                        wallet_balance.setText("0");
                        wallet_checkb.setVisibility(View.INVISIBLE);
                    }
                }else {
                    wallet_balance.setText("0");
                    wallet_checkb.setVisibility(View.INVISIBLE);
                }

            } catch (JSONException e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
        }
    }
}
