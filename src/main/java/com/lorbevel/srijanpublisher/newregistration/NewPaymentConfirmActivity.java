/*
 * Lets a new user pick a subscription plan from a server-supplied list and pay for it either on a
 * separate Razorpay screen or through the Paytm SDK. The plan grid's adapter stores the chosen
 * position and the payable amount in activity fields, and the pay button reads them. The Paytm
 * path is a chain in which each step starts the next only on success: fetch an order ID, get a
 * checksum hash from the server, have the server verify it, run the SDK transaction, cross-check
 * the result with Paytm's status endpoint, then post it to the server for activation. Failed or
 * cancelled payments go to a failure endpoint.
 */
package com.lorbevel.srijanpublisher.newregistration;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.online_payment.Paytm;
import com.lorbevel.srijanpublisher.register.Activation_success_two;
import com.lorbevel.srijanpublisher.registration_fragment.SubscriptionBean;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Paytm SDK callback interface, so the SDK reports the transaction outcome,
 * cancellations and errors back to this activity's methods. Most state lives in fields because the
 * Volley listeners and AsyncTasks below read and write it across separate asynchronous steps.
 */
public class NewPaymentConfirmActivity extends AppCompatActivity implements PaytmPaymentTransactionCallback {
    private String TAG = "NewPaymentConfirmActivity";
    private Activity activity;
    private Tracker tracker;
    private Toolbar toolbar;
    private ProgressDialog pDialog;
    /**
     * Scratch JSON holders that several response listeners overwrite in turn. They hold no meaning
     * between requests.
     */
    private JSONArray jsonArray;
    private JSONObject jsonObject;
    private GridLayoutManager gridLayoutManager;
    private CustomSubscripAdapter customSubscripAdapter;
    private ArrayList<SubscriptionBean> subscrBeanArrayList;
    /**
     * Parallel lists filled by SubScriptionList: index i in each list describes the same plan, and
     * that index is also the adapter position and payment_pos. subscrp_listtitle and
     * subscrp_colorlist are filled in onCreate with four fixed entries and are read by plan
     * position.
     */
    private ArrayList<String> subscrn_id, subscrn_name, subscrn_amt, subscrn_duration, special_discount, referral_discount, subscrp_listtitle, subscrp_colorlist;
    private RecyclerView subscription_rcycview;
    /**
     * Position of the plan chosen in the grid. -1 means nothing is selected, and in that state the
     * pay button only shows a toast. The adapter's itemCheckChanged sets it.
     */
    private int payment_pos = -1;
    private Paytm paytm;
    private CheckSum checkSum;
    private CheckSumVerify checkSumVerify;
    /**
     * Whole-number amounts for the selected plan, set in itemCheckChanged. final_amt = total_amt -
     * discount_amt - referral_discountamt is the amount passed to either gateway.
     */
    private int total_amt = 0, discount_amt = 0, referral_discountamt = 0, final_amt = 0;
    /**
     * Values captured when the Paytm path starts and then read by CheckSum, CheckSumVerify,
     * onStartTransaction and FailurePaymentUpdateServer. ORDERID comes from the server and
     * CheckSumHash from the checksum request. Each later step runs only if the value it needs is
     * non-empty.
     */
    private String subscription_id = "", ORDERID = "", CheckSumHash = "", txnAmount = "0.00", email = "", name = "", password = "", mobile_no = "";
    private String user_board = "", user_class = "", state = "", country = "", code_type = "", subscrib_id = "", months = "", user_classname = "";
    private String registerID = "", mismatch_checksum = "", valid_from = "", valid_to = "", acctStatus = "";
    /**
     * Volley request tags. onStop cancels requests by these tags so that responses are not
     * delivered after the screen stops.
     */
    private String tag_subscriptionlist = "user_subscription", tag_userpaynowconfirm = "user_payconfirm", tag_getorderidserver = "paytm_orderidserver", tag_checksumpaytm = "paytm_checksumserver", tag_rechecksumpaytm = "paytm_rechecksumserver", tag_paytmresponseupdate = "paytm_responseupdateserver", tag_userupdationfree = "user_updationfree";
    /**
     * Set to "Something wrong" by SubScriptionList when the plan list is empty or cannot be
     * parsed. The listener then shows a toast instead of building the grid.
     */
    String ret = "";
    /**
     * The Paytm SDK result bundle kept from onTransactionResponse. ResponseStatusCheck compares
     * against it, and getPaytmResponseUpdateServer sends its string form to the server.
     */
    private Bundle afterPaymentDetail;
    /**
     * isUpdateRunning is true while the activation request from getPaytmResponseUpdateServer is in
     * flight. onStop copies it into isUpdatePending because it cancels that request, and onStart
     * then sends the request again.
     */
    private boolean isUpdateRunning = false, isUpdatePending = false;
    /**
     * Kept in a field so onDestroy can dismiss it if it is still showing.
     */
    private SweetAlertDialog successDialog;
    private LinearLayout plan_paynow_lv, paytm_tryagainlv, razorpay_lv, paytm_lv;
    private TextView plan_paynowtv, plan_buyamttv, referral_distv, paytm_tryagaintv;
    private RadioButton razorpay_radiobtn, paytm_radiobtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes uncaught exceptions from every thread that has no handler of its own to
        // ExceptionHandler, which is given this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(NewPaymentConfirmActivity.this));
        activity = NewPaymentConfirmActivity.this;
        Fabric.with(activity);
        setContentView(R.layout.fragment_reg_six_subscription);
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // Reports one screen view to the app's Analytics tracker each time the activity is
        // created.
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("New_Payment_confirmation");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Subscription Plan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow goes through onBackPressed. It therefore also shows the
        // free/premium dialog while no activation reply has arrived.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // One shared progress dialog that the user cannot cancel. showProgressDialog and
        // hideProgressDialog guard against showing it twice or dismissing it when it is hidden.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        jsonArray = new JSONArray();
        jsonObject = new JSONObject();
        subscrBeanArrayList = new ArrayList<SubscriptionBean>();
        subscrn_id = new ArrayList<String>();
        subscrn_name = new ArrayList<String>();
        subscrn_amt = new ArrayList<String>();
        subscrn_duration = new ArrayList<String>();
        special_discount = new ArrayList<String>();
        referral_discount = new ArrayList<String>();
        subscrp_listtitle = new ArrayList<String>();
        subscrp_colorlist = new ArrayList<String>();
        subscription_rcycview = (RecyclerView) findViewById(R.id.subscription_rcycview);
        plan_paynow_lv = (LinearLayout) findViewById(R.id.plan_paynow_lv);
        plan_paynowtv = (TextView) findViewById(R.id.plan_paynowtv);
        plan_buyamttv = (TextView) findViewById(R.id.plan_buyamttv);
        referral_distv = (TextView) findViewById(R.id.referral_distv);
        paytm_tryagainlv = (LinearLayout) findViewById(R.id.paytm_tryagainlv);
        paytm_tryagaintv = (TextView) findViewById(R.id.paytm_tryagaintv);
        razorpay_lv = (LinearLayout) findViewById(R.id.razorpay_lv);
        paytm_lv = (LinearLayout) findViewById(R.id.paytm_lv);
        razorpay_radiobtn = (RadioButton) findViewById(R.id.razorpay_radiobtn);
        paytm_radiobtn = (RadioButton) findViewById(R.id.paytm_radiobtn);

        // Initial state: the pay button is visible with its idle label, the Paytm try-again row is
        // hidden, and the referral text stays hidden until a plan is picked.
        plan_paynowtv.setText("Pay only");
        plan_paynow_lv.setVisibility(View.VISIBLE);
        paytm_tryagainlv.setVisibility(View.GONE);
        referral_distv.setVisibility(View.GONE);
        // Titles and colors are assigned to plans by position, so the first plan the server
        // returns gets the first title and the first color. They are filled before
        // SubScriptionList runs because its response listener reads them.
        subscrp_listtitle.add("MOST POPULAR");
        subscrp_listtitle.add("BEST BUY");
        subscrp_listtitle.add("FAIR CHOICE");
        subscrp_listtitle.add("BEST VALUE");
        subscrp_colorlist.add("#ad48e6");
        subscrp_colorlist.add("#2eade4");
        subscrp_colorlist.add("#e75f37");
        subscrp_colorlist.add("#89d147");
        SubScriptionList();
        plan_buyamttv.setText("");

        // Pay button handler. With a plan chosen, it either hands off to RazorpayActivity or
        // starts the Paytm chain, depending on which gateway radio button is checked.
        plan_paynow_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Get newpay radio btn chk : "+razorpay_radiobtn.isChecked()+" - "+paytm_radiobtn.isChecked());
                if(payment_pos != -1){
                    if(razorpay_radiobtn.isChecked()){
                        // The Razorpay path passes the registration values stored in ConfigApp,
                        // the plan ID and final_amt as string extras. This activity stays on the
                        // back stack and takes no further part in that payment. String
                        // concatenation turns a null stored value into the text null.
                        Intent intent = new Intent(activity, RazorpayActivity.class);
                        intent.putExtra("REGID", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                        intent.putExtra("SUBSCRID", ""+subscrn_id.get(payment_pos));
                        intent.putExtra("AMOUNT", ""+String.valueOf(final_amt));
                        intent.putExtra("EMAIL", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_EMAIL));
                        intent.putExtra("MOBILE", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_MOBILE_NO));
                        intent.putExtra("PASSWORD", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_PASSWORD));
                        intent.putExtra("CALLTYPE", "NEWUSER");
                        startActivity(intent);
                    }
                    else if(paytm_radiobtn.isChecked()){
                        // Copies the registration data into fields, because the Paytm steps run
                        // later, in callbacks and on background threads, and read these fields
                        // rather than ConfigApp. For example, a plan of 500 with a special
                        // discount of 100 gives txnAmount "400".
                        email = ConfigApp.getKeyValue(activity, ConfigApp.REG_EMAIL);
                        name = ConfigApp.getKeyValue(activity, ConfigApp.REG_NAME);
                        password = ConfigApp.getKeyValue(activity, ConfigApp.REG_PASSWORD);
                        mobile_no = ConfigApp.getKeyValue(activity, ConfigApp.REG_MOBILE_NO);
                        user_board = ConfigApp.getKeyValue(activity, ConfigApp.REG_MAINCATID);
                        user_class = ConfigApp.getKeyValue(activity, ConfigApp.REG_CATID);
                        state = ConfigApp.getKeyValue(activity, ConfigApp.REG_STATE);
                        country = ConfigApp.getKeyValue(activity, ConfigApp.REG_COUNTRY);
                        code_type = ConfigApp.getKeyValue(activity, ConfigApp.REG_CODETYPE);
                        txnAmount = String.valueOf(final_amt);
                        subscrib_id = subscrn_id.get(payment_pos);
                        months = subscrn_duration.get(payment_pos);
                        user_classname = ConfigApp.getKeyValue(activity, ConfigApp.REG_CATNAME);
                        // Shows progress on the button itself. onBackPressedCancelTransaction,
                        // onTransactionCancel and a TXN_FAILURE result set it back to the idle
                        // label.
                        plan_paynowtv.setText("Processing...");
                        getServerOrderIDForPaytm();
                    }
                }
                else{
                    Toast.makeText(activity, "Please select subscription plan", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Razorpay is the gateway selected by default.
        razorpay_radiobtn.setChecked(true);
        paytm_radiobtn.setChecked(false);

        // Tapping anywhere on a gateway row selects that gateway, not only tapping its radio
        // button.
        razorpay_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                razorpay_radiobtn.setChecked(true);
                paytm_radiobtn.setChecked(false);
            }
        });

        paytm_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                razorpay_radiobtn.setChecked(false);
                paytm_radiobtn.setChecked(true);
            }
        });

        // Keeps the two gateway buttons exclusive in both directions: checking one unchecks the
        // other, and unchecking one checks the other, so exactly one stays checked. CompoundButton
        // calls the listener only when the state actually changes, so the nested setChecked calls
        // stop after one round.
        razorpay_radiobtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    razorpay_radiobtn.setChecked(true);
                    paytm_radiobtn.setChecked(false);
                }
                else{
                    razorpay_radiobtn.setChecked(false);
                    paytm_radiobtn.setChecked(true);
                }
            }
        });

        paytm_radiobtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Mirror of the Razorpay listener, so the rule holds whichever button the user
                // touches.
                if(b){
                    razorpay_radiobtn.setChecked(false);
                    paytm_radiobtn.setChecked(true);
                }
                else{
                    razorpay_radiobtn.setChecked(true);
                    paytm_radiobtn.setChecked(false);
                }
            }
        });
    }

    /**
     * Changes the message only when the dialog is not already showing, so a second caller leaves
     * the first message in place.
     */
    private void showProgressDialog(String msg) {
        if (!pDialog.isShowing()) {
            pDialog.setMessage(msg);
            pDialog.show();
        }
    }
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Fetches all plans with a GET and builds the two-column plan grid. Each JSON object supplies
     * the id, description, amount, duration and special discount. The referral discount is always
     * recorded as "0". Called once, from onCreate.
     */
    private void SubScriptionList() {
        showProgressDialog("Please wait...");
        System.out.println("In SubScriptionList");
        StringRequest strReq = new StringRequest(Request.Method.GET, ConfigApp.BASEURL +"index.php/capp/get_list_of_subscription_amt_for_app",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In SubScriptionList res : "+response);
                        Log.d(TAG, "SubSL response is Success");
                        hideProgressDialog();
                        try {
                            // An empty array, or a body that is not a JSON array, sets ret, and
                            // the grid is replaced by a toast. A JSONException while reading one
                            // object is only logged and passed to ConfigApp.FabriclogUser, without
                            // setting ret.
                            jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                try {
                                    for(int i=0; i<jsonArray.length(); i++){
                                        jsonObject = jsonArray.getJSONObject(i);
                                        // Values are trimmed before storing, so the integer
                                        // parsing in the adapter and in itemCheckChanged sees no
                                        // surrounding spaces.
                                        subscrn_id.add(jsonObject.getString("SUBSCRIPTION_ID").toString().trim());
                                        subscrn_name.add(jsonObject.getString("SUBSCRIPTION_DESC").toString().trim());
                                        subscrn_amt.add(jsonObject.getString("SUBSCRIPTION_AMOUNT").toString().trim());
                                        subscrn_duration.add(jsonObject.getString("SUBSCRIPTION_DURATION").toString().trim());
                                        special_discount.add(jsonObject.getString("SPECIAL_DISCOUNT").toString().trim());
                                        referral_discount.add("0");
                                    }
                                } catch (JSONException e) {
                                    Log.e("Error Message",e.getMessage());
                                    ConfigApp.FabriclogUser(activity, e);
                                }
                            }
                            else {
                                ret="Something wrong";
                            }
                        }
                        catch (Exception e){
                            ret="Something wrong";
                            ConfigApp.FabriclogUser(activity, e);
                        }
                        if (!ret.equalsIgnoreCase("Something wrong")){
                            ArrayList<String> subscription_valuelist = new ArrayList<String>();
                            for(int i=0; i<subscrn_id.size(); i++){
                                String gsubscrip_value = subscrn_name.get(i)+" - "+activity.getResources().getString(R.string.rs)+" "+subscrn_amt.get(i).toString();
                                System.out.println("Get subscription value : "+gsubscrip_value);
                                subscription_valuelist.add(gsubscrip_value);
                                // Bean i combines the parallel lists at index i with the i-th
                                // title and the i-th color.
                                subscrBeanArrayList.add(new SubscriptionBean(false, subscrn_id.get(i),subscrp_listtitle.get(i), subscrn_amt.get(i),subscrn_name.get(i), special_discount.get(i), referral_discount.get(i), subscrp_colorlist.get(i)));
                            }
                            if(subscrBeanArrayList != null){
                                try {
                                    // Two columns with vertical scrolling. The adapter shares the
                                    // same bean list, so its positions match the parallel lists
                                    // the pay button reads through payment_pos.
                                    gridLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
                                    subscription_rcycview.setLayoutManager(gridLayoutManager);
                                    customSubscripAdapter = new CustomSubscripAdapter(activity, subscrBeanArrayList);
                                    subscription_rcycview.setAdapter(customSubscripAdapter);
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            Toast.makeText(activity, "Subscription plan not received!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, only a toast appears and the grid stays empty. The
                // pay button then keeps reporting that no plan is selected.
                System.out.println("In SubScriptionList err : "+error);
                Log.d(TAG, "LBD Error: " + error.getMessage());
                Toast.makeText(activity, "Server error, try again!", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });
        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_subscriptionlist);
    }

    private void userPayNowConform() {
        showProgressDialog("Please wait...");
        System.out.println("In userPayNowConform");
        StringRequest strReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL +"index.php/capp/update_subscription",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In userPayNowConform res : "+response);
                        Log.d(TAG, "UPNC response is Success");
                        hideProgressDialog();
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equalsIgnoreCase("subscription_status")) {
                                ConfigApp.putkey(activity, ConfigApp.REG_USER_REGID, jsonObject.getString("reg_id"));
                                Intent intent = new Intent(activity, NewRegPayment_confirmation.class);
                                intent.putExtra("email", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_EMAIL));
                                intent.putExtra("name", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_NAME));
                                intent.putExtra("password", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_PASSWORD));
                                intent.putExtra("mobile_no", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_MOBILE_NO));
                                intent.putExtra("user_board", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_MAINCATID));
                                intent.putExtra("user_class", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_CATID));
                                intent.putExtra("state", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_STATE));
                                intent.putExtra("country", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_COUNTRY));
                                intent.putExtra("code_type", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_CODETYPE));
                                intent.putExtra("amt", ""+final_amt);
                                intent.putExtra("subscrib_id", ""+subscrn_id.get(payment_pos));
                                intent.putExtra("months", ""+subscrn_duration.get(payment_pos));
                                intent.putExtra("user_classname", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_CATNAME));
                                System.out.println("Get Signup verify_mob 1 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_EMAIL));
                                System.out.println("Get Signup verify_mob 2 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_NAME));
                                System.out.println("Get Signup verify_mob 4 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_MOBILE_NO));
                                System.out.println("Get Signup verify_mob 5 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_MAINCATID));
                                System.out.println("Get Signup verify_mob 6 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_CATID));
                                System.out.println("Get Signup verify_mob 7 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_STATE));
                                System.out.println("Get Signup verify_mob 8 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_COUNTRY));
                                System.out.println("Get Signup verify_mob 9 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_CODETYPE));
                                System.out.println("Get Signup verify_mob 10 : "+final_amt);
                                System.out.println("Get Signup verify_mob 11 : "+subscrn_duration.get(payment_pos));
                                System.out.println("Get Signup verify_mob 12 : "+subscrn_id.get(payment_pos));
                                System.out.println("Get Signup verify_mob 13 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_CATNAME));
                                startActivity(intent);
                            }
                            else{
                                Toast.makeText(activity, "Register not success, try again! : "+jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            ConfigApp.FabriclogUser(activity, e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "UPNC Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(activity, "Server error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_UID));
                params.put("reg_id", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                params.put("access_code", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_ACCESSCODE));
                params.put("validity_type", "PREM");
                params.put("s_id", ""+subscription_id);
                params.put("app_name", ""+getString(R.string.app_name));
                System.out.println("RegFormUp4 1 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_UID));
                System.out.println("RegFormUp4 2 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                System.out.println("RegFormUp4 3 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_ACCESSCODE));
                System.out.println("RegFormUp4 4 : "+subscription_id);
                if (params.size() > 0) {
                    return ConfigApp.encodeParameters(params);
                }
                return null;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_userpaynowconfirm);
    }

    /**
     * First Paytm step: GET a fresh order ID from the server. CheckSum starts only when ORDERID is
     * non-empty; otherwise nothing further happens on this attempt.
     */
    private void getServerOrderIDForPaytm() {
        System.out.println("In getServerOrderIDForPaytm");
        StringRequest strReq = new StringRequest(Request.Method.GET, ConfigApp.BASEURL +"index.php/capp/get_order_id_for_app_paymet",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In getServerOrderIDForPaytm res : "+response);
                        Log.d(TAG, "SOIDFP response is Success");
                        try {
                            JSONObject loginResObj = new JSONObject(response);
                            // A parse failure leaves ORDERID with its previous value, which is
                            // empty on the first attempt.
                            ORDERID = (String) loginResObj.get("ORDERID");
                            System.out.println("Get getServerOrderIDForPaytm res 1 : "+ORDERID);
                        } catch (JSONException e) {
                            ConfigApp.FabriclogUser(activity, e);
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(ORDERID)) {
                            System.out.println("Get getServerOrderIDForPaytm res 2 : "+ORDERID);
                            checkSum = new CheckSum();
                            checkSum.execute();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In SubScriptionList err : "+error);
                Log.d(TAG, "SOIDFP Error: " + error.getMessage());
                Toast.makeText(activity, "Server error, try again!", Toast.LENGTH_SHORT).show();
            }
        });
        // Zero initial timeout and at most one retry for this GET.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_getorderidserver);
    }

    /**
     * Second Paytm step, run off the UI thread. It POSTs the order parameters as a form to the
     * server, which replies with JSON containing CHECKSUMHASH. It reads ORDERID, email, mobile_no
     * and txnAmount from the activity, so these must be set before execute().
     */
    class CheckSum extends AsyncTask<Void, Void, String> {
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            paytm = new Paytm("YOUR_PAYTM_STAGING_MID",
                    "WAP",
                    txnAmount,
                    "APPSTAGING",
                    "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=",
                    "Retail");
        }

        /**
         * Builds the same parameter set that CheckSumVerify and onStartTransaction use later:
         * merchant, order, customer, industry, channel, amount, website, callback URL, email and
         * mobile. CUST_ID is the user's email, and the callback URL ends with ORDERID.
         */
        protected String doInBackground(Void... params) {
            try {
                String urllink = ConfigApp.BASEURL +"index.php/capp/get_paytm_checksumhash_app";
                Log.e("POST EXAM : ", ConfigApp.BASEURL +"index.php/capp/get_paytm_checksumhash_app");
                URL url = new URL(urllink);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Read timeout of 10 seconds and connect timeout of 15 seconds.
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoInput(true);
                con.setDoOutput(true);
                List<PostValuesPair> paramters = new ArrayList<>();
                paramters.add(new PostValuesPair("MID", "YOUR_PAYTM_MID"));
                paramters.add(new PostValuesPair("ORDER_ID", ORDERID));
                paramters.add(new PostValuesPair("CUST_ID", email));
                paramters.add(new PostValuesPair("INDUSTRY_TYPE_ID", "Retail109"));
                paramters.add(new PostValuesPair("CHANNEL_ID", "WAP"));
                if (months.equalsIgnoreCase("12")){
                    // Commas are removed from the amount text before sending, so "1,200" would go
                    // out as "1200".
                    String txtamtnew = txnAmount.replaceAll(",", "");
                    paramters.add(new PostValuesPair("TXN_AMOUNT", txtamtnew));
                }
                else {
                    String txtamtnew = txnAmount.replaceAll(",", "");
                    paramters.add(new PostValuesPair("TXN_AMOUNT", txtamtnew));
                }
                paramters.add(new PostValuesPair("WEBSITE", "YOUR_PAYTM_WEBSITE"));
                paramters.add(new PostValuesPair("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+
                        ORDERID));
                paramters.add(new PostValuesPair("EMAIL", email));
                paramters.add(new PostValuesPair("MOBILE_NO", mobile_no));

                // Write and connect failures are only logged. Reading getInputStream then throws
                // into the outer catch, and the method returns whatever was read, which may be
                // empty. getOutputStream already opens the connection, so the separate connect()
                // call adds nothing.
                try {
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(paramters));
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    con.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                // Lines are joined without separators, so a multi-line JSON reply is still parsed
                // as one document in onPostExecute.
                Scanner inStream = new Scanner(con.getInputStream());
                while (inStream.hasNextLine())
                    val += (inStream.nextLine());
                inStream.close();
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
            return val;
        }

        /**
         * Runs on the UI thread. CheckSumVerify starts only if a non-empty CHECKSUMHASH was read.
         * On a parse error the exception is logged and CheckSumHash keeps whatever it held before.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("", ">>>>>" + result);
            System.out.println("Get CheckSum con 1 : "+result);
            try {
                JSONObject loginResObj = new JSONObject(result.toString());
                CheckSumHash = (String) loginResObj.get("CHECKSUMHASH");
                System.out.println("Get CheckSum con 19 : "+CheckSumHash);
            } catch (JSONException e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(CheckSumHash)) {
                checkSumVerify = new CheckSumVerify();
                checkSumVerify.execute();
            }
        }
    }

    /**
     * Third Paytm step. It sends the same parameters as CheckSum, plus the hash CheckSum returned,
     * to the server's verify endpoint, which answers with a JSON status. The SDK transaction
     * starts only if that status passes.
     */
    class CheckSumVerify extends AsyncTask<Void, Void, String> {
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            paytm = new Paytm("YOUR_PAYTM_STAGING_MID",
                    "WAP",
                    txnAmount,
                    "APPSTAGING",
                    "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=",
                    "Retail");
        }

        protected String doInBackground(Void... params) {
            try {
                String urllink = ConfigApp.BASEURL +"index.php/capp/get_verify_checksumhash_app";
                Log.e("POST EXAM : ", ConfigApp.BASEURL +"index.php/capp/get_verify_checksumhash_app");
                URL url = new URL(urllink);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoInput(true);
                con.setDoOutput(true);
                List<PostValuesPair> paramters = new ArrayList<>();
                paramters.add(new PostValuesPair("MID", "YOUR_PAYTM_MID"));
                paramters.add(new PostValuesPair("ORDER_ID", ORDERID));
                paramters.add(new PostValuesPair("CUST_ID", email));
                paramters.add(new PostValuesPair("INDUSTRY_TYPE_ID", "Retail109"));
                paramters.add(new PostValuesPair("CHANNEL_ID", "WAP"));
                if (months.equalsIgnoreCase("12")){
                    String txtamtnew = txnAmount.replaceAll(",", "");
                    paramters.add(new PostValuesPair("TXN_AMOUNT", txtamtnew));
                }
                else {
                    String txtamtnew = txnAmount.replaceAll(",", "");
                    paramters.add(new PostValuesPair("TXN_AMOUNT", txtamtnew));
                }
                paramters.add(new PostValuesPair("WEBSITE", "YOUR_PAYTM_WEBSITE"));
                paramters.add(new PostValuesPair("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+
                        ORDERID));
                paramters.add(new PostValuesPair("EMAIL", email));
                paramters.add(new PostValuesPair("MOBILE_NO", mobile_no));
                // The only parameter that CheckSum does not send.
                paramters.add(new PostValuesPair("CHECKSUMHASH", CheckSumHash));

                try {
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(paramters));
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    con.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                Scanner inStream = new Scanner(con.getInputStream());
                while (inStream.hasNextLine())
                    val += (inStream.nextLine());
                inStream.close();
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
            System.out.println("Get CheckSum verify con 17 : "+val);
            return val;
        }

        /**
         * The status is compared with TRUE ignoring case, so "true" also passes. Any other value
         * shows a blocking dialog whose single button reports the failure and leaves through
         * onBackPressed. A body that is not JSON, or lacks a status key, is only printed, and the
         * chain stops.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("", ">>>>>" + result);
            System.out.println("Get CheckSumVerify con 2 : "+result);
            try {
                JSONObject loginResObj = new JSONObject(result);
                if (loginResObj.getString("status").equalsIgnoreCase("TRUE")) {
                    onStartTransaction();
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
                    View layout = activity.getLayoutInflater().inflate(R.layout.paytm_checksum_dialog, null);
                    builder.setView(layout);
                    Button okunderstood_btn = (Button) layout.findViewById(R.id.paytm_okunderstood_btn);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    okunderstood_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            // Appends a checksum-mismatch marker to the app_name field of the
                            // failure report. It is set before execute() because doInBackground
                            // reads it, and FailurePaymentUpdateServer clears it when it finishes.
                            mismatch_checksum = " - Paytm checksum mismatch.";
                            new FailurePaymentUpdateServer().execute();
                            // While acctStatus is empty, which holds until an activation reply
                            // arrives, this shows the free/premium dialog instead of closing the
                            // screen.
                            onBackPressed();
                        }
                    });
                    alertDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fourth step. It builds the order parameters, matching CheckSumVerify's list key for key, and
     * passes them with the verified hash to the Paytm SDK production service, which runs the
     * payment. The result returns through onTransactionResponse or one of the cancel and error
     * callbacks below, all on this activity.
     */
    public void onStartTransaction() {
        System.out.println("Get onStartTransaction con 1 : "+ORDERID);
        System.out.println("Get onStartTransaction con 2 : "+email);
        System.out.println("Get onStartTransaction con 3 : "+months);
        System.out.println("Get onStartTransaction con 4 : "+txnAmount);
        System.out.println("Get onStartTransaction con 5 : "+mobile_no);
        System.out.println("Get onStartTransaction con 6 : "+CheckSumHash);

        // The service is created fresh for each transaction attempt, with the order built just
        // below.
        PaytmPGService Service = PaytmPGService.getProductionService();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("MID", "YOUR_PAYTM_MID");
        paramMap.put("ORDER_ID", ORDERID);
        paramMap.put("CUST_ID", email);
        paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
        paramMap.put("CHANNEL_ID", "WAP");
        System.out.println("Get paymentt confirmation month : "+months);
        if (months.equalsIgnoreCase("12")){
            String txtamtnew = txnAmount.replaceAll(",", "");
            paramMap.put("TXN_AMOUNT", txtamtnew);
        }
        else {
            String txtamtnew = txnAmount.replaceAll(",", "");
            paramMap.put("TXN_AMOUNT", txtamtnew);
        }
        paramMap.put("WEBSITE", "YOUR_PAYTM_WEBSITE");
        paramMap.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+
                ORDERID);
        paramMap.put("EMAIL", email);
        paramMap.put("MOBILE_NO", mobile_no);
        paramMap.put("CHECKSUMHASH", CheckSumHash);
        PaytmOrder Order = new PaytmOrder(paramMap);
        Service.initialize(Order, null);
        Service.startPaymentTransaction(this, true, true, this);
    }

    /**
     * Handles the SDK's final result. The whole bundle and its STATUS are saved through ConfigApp,
     * and the try-again row is shown and wired to resend the server update. TXN_SUCCESS starts
     * verification, TXN_FAILURE resets the button and shows the failure dialog, and any other
     * status shows the same dialog but leaves the try-again row visible.
     */
    @Override
    public void onTransactionResponse(Bundle inResponse) {
        Log.d("Payment", "Payment onTransactionResponse : " + inResponse);
        afterPaymentDetail = inResponse;
        ConfigApp.putpaymtkey(activity, "pTransResBundle", inResponse.toString());
        ConfigApp.putpaymtkey(activity, "pTxnStatus", inResponse.getString("STATUS"));

        // Lets the user resend the activation request by hand, for example when
        // ResponseStatusCheck finds a mismatch or the update request fails.
        paytm_tryagaintv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPaytmResponseUpdateServer();
            }
        });

        plan_paynowtv.setText("Processing...");
        plan_paynow_lv.setVisibility(View.VISIBLE);
        paytm_tryagainlv.setVisibility(View.VISIBLE);

        if(inResponse.getString("STATUS").toString().equalsIgnoreCase("TXN_SUCCESS")){
            // The order and transaction IDs are saved only for a successful result.
            ConfigApp.putpaymtkey(activity, "pOrderID", inResponse.getString("ORDERID"));
            ConfigApp.putpaymtkey(activity, "pTxnID", inResponse.getString("TXNID"));
            successDialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Success!")
                    .setContentText("Transaction Success");
            successDialog.show();

            // ResponseStatusCheck reads its arguments by index: 1 is the merchant ID, 2 the order
            // ID and 3 the checksum hash. Index 0 holds the bundle text.
            new ResponseStatusCheck().execute(inResponse.toString(), "YOUR_PAYTM_MID", ORDERID, CheckSumHash);
        }
        else {
            if(inResponse.getString("STATUS").toString().equalsIgnoreCase("TXN_FAILURE")){
                plan_paynowtv.setText("Pay only");
                plan_paynow_lv.setVisibility(View.VISIBLE);
                paytm_tryagainlv.setVisibility(View.GONE);
                String errmsg = inResponse.getString("RESPMSG");
                // Both callers pass true, so the dialog's button always resends the activation
                // request.
                paytmReturneGuruPage(true, errmsg, "OK");
            }else{
                String errmsg = inResponse.getString("RESPMSG");
                paytmReturneGuruPage(true, errmsg, "");
            }
        }
    }

    /**
     * These SDK error callbacks only write to the log.
     */
    @Override
    public void networkNotAvailable() {
        Log.d("Payment", "Payment networkNotAvailable");
    }

    @Override
    public void clientAuthenticationFailed(String inErrorMessage) {
        Log.d("Payment", "Payment clientAuthenticationFailed : " + inErrorMessage);
    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        Log.d("Payment", "Payment someUIErrorOccurred : " + inErrorMessage);
    }

    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage,
                                      String inFailingUrl) {
        Log.d("Payment", "Payment someUIErrorOccurred : " + iniErrorCode+" >> "+inErrorMessage+" >> "+inFailingUrl);
    }

    /**
     * The user backed out of the Paytm screen: restore the idle label, record the status and
     * report the failure to the server.
     */
    @Override
    public void onBackPressedCancelTransaction() {
        plan_paynowtv.setText("Pay only");
        Log.d("Payment", "Payment onBackPressedCancelTransaction");
        ConfigApp.putpaymtkey(activity, "pTxnStatus", "User Cancel Transaction");
        new FailurePaymentUpdateServer().execute();
    }

    /**
     * The SDK cancelled the transaction itself. The recorded status includes its error message,
     * and the failure is reported the same way.
     */
    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        plan_paynowtv.setText("Pay only");
        Log.d("Payment", "Payment onTransactionCancel "+inErrorMessage);
        Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
        ConfigApp.putpaymtkey(activity, "pTxnStatus", "auto Cancel Transaction" + inErrorMessage);
        new FailurePaymentUpdateServer().execute();
    }

    /**
     * Fifth step, run after TXN_SUCCESS. It asks Paytm's transaction status endpoint about the
     * order and posts the activation to the server only when ORDERID, TXNAMOUNT and STATUS in the
     * reply equal, ignoring case, the same values in the SDK bundle. Any mismatch or error ends
     * the task, and the try-again row is then the way forward.
     */
    class ResponseStatusCheck extends AsyncTask<String, String, String> {
        String val = "";
        String resOrderId = "", resAmount = "", resStatus = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            HttpURLConnection con = null;
            try {
                String posturl = "https://securegw.paytm.in/merchant-status/getTxnStatus";
                Log.e("POST EXAM STATUS : ", "> Post Status url : " + posturl);
                URL url = new URL(posturl);
                con = (HttpURLConnection) url.openConnection();
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoInput(true);
                con.setDoOutput(true);

                // Body parameters
                JSONObject values = new JSONObject();
                values.put("MID", params[1]);
                values.put("ORDERID", params[2]);
                values.put("CHECKSUMHASH", params[3]);

                try {
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(values.toString());
                    writer.flush();
                    writer.close();
                    os.close();

                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    con.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }

                Scanner inStream = new Scanner(con.getInputStream());
                while (inStream.hasNextLine())
                    val += (inStream.nextLine());

                inStream.close();

            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            } finally {
                // Disconnects in finally, whether or not reading succeeded.
                if (con != null) {
                    con.disconnect();
                }
            }
            return val;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("Get ResponseStatusCheck onPostExe 01 : "+result);
            System.out.println("Get ResponseStatusCheck onPostExe 01.2 : "+afterPaymentDetail);
            // afterPaymentDetail was set by onTransactionResponse before this task started, so it
            // is non-null here. Example: a bundle with ORDERID "A1", TXNAMOUNT "400.00" and STATUS
            // "TXN_SUCCESS", and a reply with the same three values, leads to
            // getPaytmResponseUpdateServer. A reply with TXNAMOUNT "399.00" stops here.
            if(!afterPaymentDetail.isEmpty()){
                resOrderId = afterPaymentDetail.getString("ORDERID").toString();
                resAmount = afterPaymentDetail.getString("TXNAMOUNT").toString();
                resStatus = afterPaymentDetail.getString("STATUS").toString();

                try {
                    JSONObject loginResObj = new JSONObject(result.toString());
                    System.out.println("Get ResponseStatusCheck onPostExe 02 : "+loginResObj.toString());
                    System.out.println("Get ResponseStatusCheck onPostExe 02.1 : "+afterPaymentDetail.isEmpty());
                    System.out.println("Get ResponseStatusCheck onPostExe 02.2 : "+loginResObj.getString("ORDERID"));
                    System.out.println("Get ResponseStatusCheck onPostExe 02.3 : "+loginResObj.getString("TXNAMOUNT"));
                    System.out.println("Get ResponseStatusCheck onPostExe 02.4 : "+loginResObj.getString("STATUS"));
                    System.out.println("Get ResponseStatusCheck onPostExe 02.5 : "+resOrderId+" >> "+resAmount+" >> "+resStatus);
                    // The checks are nested, so all three fields must match. An absent key in the
                    // reply throws JSONException, which is logged.
                    if(loginResObj.getString("ORDERID").equalsIgnoreCase(resOrderId)){
                        if(loginResObj.getString("TXNAMOUNT").equalsIgnoreCase(resAmount)){
                            if(loginResObj.getString("STATUS").equalsIgnoreCase(resStatus)){
                                getPaytmResponseUpdateServer();
                            }
                        }
                    }
                } catch (JSONException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports a failed or cancelled Paytm attempt to the server as a form POST. It carries the
     * order ID and the user details captured when the pay button was pressed. It is started from
     * the checksum-mismatch dialog and from both SDK cancel callbacks, and its reply is only
     * logged.
     */
    class FailurePaymentUpdateServer extends AsyncTask<String, String, String> {
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            try {
                String posturl = ConfigApp.BASEURL + "index.php/capp/app_payment_failure_dets";
                Log.e("POST EXAM : ", "> Post pf url : " + posturl);
                URL url = new URL(posturl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoInput(true);
                con.setDoOutput(true);

                // Body parameters
                List<PostValuesPair> paramters = new ArrayList<>();
                paramters.add(new PostValuesPair("order_id", "" + ORDERID));
                if (!TextUtils.isEmpty(subscrib_id) && !subscrib_id.equalsIgnoreCase("null"))
                    paramters.add(new PostValuesPair("amt", "" + subscrib_id));
                else
                    paramters.add(new PostValuesPair("amt", "0"));
                paramters.add(new PostValuesPair("full_name", "" + name));
                paramters.add(new PostValuesPair("email_id", "" + email));
                paramters.add(new PostValuesPair("mobile_no", "" + mobile_no));
                paramters.add(new PostValuesPair("user_board", "" + user_board));
                paramters.add(new PostValuesPair("user_class", "" + user_class));
                paramters.add(new PostValuesPair("STATE", "" + state));
                // app_name carries mismatch_checksum, which is empty unless the verify step
                // rejected the hash.
                paramters.add(new PostValuesPair("app_name", getString(R.string.app_name) + mismatch_checksum));
                paramters.add(new PostValuesPair("ACCESS_CODE", ""));
                paramters.add(new PostValuesPair("REG_VIA", "0"));

                try {
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    String q = ConfigApp.getQuery(paramters);
                    writer.write(q);
                    writer.flush();
                    writer.close();
                    os.close();

                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }
                try {
                    con.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }

                // Reads the whole reply only for logging; nothing in it changes the screen.
                Scanner inStream = new Scanner(con.getInputStream());
                while (inStream.hasNextLine())
                    val += (inStream.nextLine());

                inStream.close();

            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
            return val;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("", ">>>>>" + result);
            System.out.println("Get pmt flr onPostExecute : "+result);
            // Clears the mismatch marker so later failure reports do not carry it.
            mismatch_checksum = "";
        }
    }

    /**
     * Shows a failure dialog built from paytmfailure_status_dialog that cannot be cancelled or
     * dismissed by tapping outside. Its only wired control is the try-again button, which
     * dismisses the dialog and, when isCall is true, resends the activation request.
     */
    private void paytmReturneGuruPage(final boolean isCall, String msg, String btntext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.paytmfailure_status_dialog, null);
        builder.setView(dialogView);
        LinearLayout paytm_tryagainbtn = (LinearLayout) dialogView.findViewById(R.id.paytm_tryagainbtn);
        TextView paytm_failurebtn_tv = (TextView) dialogView.findViewById(R.id.paytm_failurebtn_tv);
        TextView paytm_failuretitle_tv = (TextView) dialogView.findViewById(R.id.paytm_failuretitle_tv);
        TextView paytm_failuremsg_tv = (TextView) dialogView.findViewById(R.id.paytm_failuremsg_tv);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        paytm_tryagainbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (isCall) {
                    getPaytmResponseUpdateServer();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Final step. It posts the SDK bundle's string form, the stored reg ID and the plan ID to the
     * server's payment_transaction endpoint. If activate is "true" and valid_from is present, the
     * success screen opens with the validity dates and this activity finishes. Other replies show
     * the server's response text or a default message.
     */
    private void getPaytmResponseUpdateServer() {
        showProgressDialog("Please wait...");
        // Set before queueing so that onStop notices a stop during the request. Both listeners
        // clear it.
        isUpdateRunning = true;
        String posturl = ConfigApp.BASEURL + "index.php/capp/payment_transaction";
        StringRequest strReq = new StringRequest(Request.Method.POST, posturl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In getPaytmResponseUpdateServer res : " + response);
                        Log.d(TAG, "gPRUS response is Success");
                        hideProgressDialog();
                        isUpdateRunning = false;
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A missing or null activate counts as "false". Any reply that parses
                            // as JSON sets acctStatus, which changes what the back button does.
                            if (!jObj.isNull("activate")) {
                                acctStatus = jObj.getString("activate");
                            } else
                                acctStatus = "false";
                            if (acctStatus.equalsIgnoreCase("true")) {
                                // An activation without valid_from changes nothing on screen.
                                if (!jObj.isNull("valid_from")) {
                                    valid_from = jObj.getString("valid_from");
                                    valid_to = jObj.getString("valid_to");

                                    // The success screen receives the login details so the user
                                    // can continue from there, and finish() removes this screen
                                    // from the back stack.
                                    Intent intent = new Intent(activity, Activation_success_two.class);
                                    intent.putExtra("valid_from", ""+valid_from);
                                    intent.putExtra("valid_to", ""+valid_to);
                                    intent.putExtra("reg_purpose", "Activation");
                                    intent.putExtra("mobile", ""+mobile_no);
                                    intent.putExtra("email", ""+email);
                                    intent.putExtra("password", ""+password);
                                    startActivity(intent);
                                    activity.finish();
                                }
                            } else {
                                String msg = "Registration failure, please try again!";
                                // The server's own response text replaces the default message when
                                // present.
                                if (!jObj.isNull("response")) {
                                    msg = jObj.getString("response");
                                }
                                Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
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
                isUpdateRunning = false;
                Toast.makeText(activity, "Network error, payment update try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley form-encodes these pairs as the request body. afterPaymentDetail is sent as
            // Bundle.toString(), so the try-again path resends the same text.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("transaction_bundle", "" + afterPaymentDetail);
                params.put("reg_id", "" + ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                params.put("s_id", "" + subscrib_id);
                params.put("validity_type", "PREM");
                params.put("app_name", "" + getString(R.string.app_name));
                System.out.println("checkSumVerifyPaytm2 1 : " + ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                System.out.println("checkSumVerifyPaytm2 2 : " + afterPaymentDetail);
                System.out.println("checkSumVerifyPaytm2 2 : " + subscrib_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Zero initial timeout with at most one retry, as for the other POSTs here.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_paytmresponseupdate);
    }

    private void getPaytmResponseUpdateServer_TestingProcess() {
        showProgressDialog("Please wait...");
        String posturl = ConfigApp.BASEURL + "index.php/capp/payment_transaction";
        StringRequest strReq = new StringRequest(Request.Method.POST, posturl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In getPaytmResponseUpdateServer res : " + response);
                        Log.d(TAG, "gPRUS response is Success");
                        hideProgressDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (!jObj.isNull("activate")) {
                                acctStatus = jObj.getString("activate");
                            } else
                                acctStatus = "false";
                            if (acctStatus.equalsIgnoreCase("true")) {
                                if (!jObj.isNull("valid_from")) {
                                    valid_from = jObj.getString("valid_from");
                                    valid_to = jObj.getString("valid_to");

                                    Intent intent = new Intent(activity, Activation_success_two.class);
                                    intent.putExtra("valid_from", ""+valid_from);
                                    intent.putExtra("valid_to", ""+valid_to);
                                    intent.putExtra("reg_purpose", "Activation");
                                    intent.putExtra("mobile", ""+mobile_no);
                                    intent.putExtra("email", ""+email);
                                    intent.putExtra("password", ""+password);
                                    startActivity(intent);
                                    activity.finish();
                                }
                            } else {
                                String msg = "Registration failure, please try again!";
                                if (!jObj.isNull("response")) {
                                    msg = jObj.getString("response");
                                }
                                new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Payment transaction failure!")
                                        .setContentText(msg)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                            }
                                        })
                                        .show();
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
                params.put("transaction_bundle", "Bundle[{STATUS=TXN_SUCCESS, CHECKSUMHASH=MflcW9qeFY5/wdIW5iCi40iO90UPs3TKhFu3oDml6NNFrvSpM0UT6znMGYuwPRcGMKG48A91gAqxlqxztyOsl8wQGUiATyAznRrNL5ACPfY=, ORDERID=WINEGL900, TXNAMOUNT=1.00, TXNDATE=2019-08-07 15:09:25.0, MID=YOUR_PAYTM_MID, TXNID=20190807111212800110168650282216133, RESPCODE=01, PAYMENTMODE=UPI, BANKTXNID=921915464685, CURRENCY=INR, GATEWAYNAME=ICICI, RESPMSG=Txn Success}]");
                params.put("reg_id", "" + ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                params.put("s_id", "" + subscrib_id);
                params.put("validity_type", "PREM");
                params.put("app_name", "" + getString(R.string.app_name));
                System.out.println("checkSumVerifyPaytm2 1 : " + ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                System.out.println("checkSumVerifyPaytm2 2 : " + afterPaymentDetail);
                System.out.println("checkSumVerifyPaytm2 2 : " + subscrib_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_paytmresponseupdate);
    }

    /**
     * Shown by onBackPressed while no activation reply has arrived. free_regbtn starts
     * userRegPROMOFreeUpdation. The premium and close controls only dismiss the dialog, which
     * keeps the user on this plan screen.
     */
    private void freePremiumDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.alert_freepremium_layout);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ImageView freeprem_closeimg = (ImageView) dialog.findViewById(R.id.freeprem_closeimg);
        LinearLayout free_regbtn = (LinearLayout) dialog.findViewById(R.id.free_regbtn);
        LinearLayout premium_regbtn = (LinearLayout) dialog.findViewById(R.id.premium_regbtn);
        TextView reg_referrednametv = (TextView) dialog.findViewById(R.id.reg_referrednametv);
        // Greets the user with the REG_CODENAME value followed by a comma.
        reg_referrednametv.setText(ConfigApp.getKey(activity, ConfigApp.REG_CODENAME)+",");

        free_regbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                userRegPROMOFreeUpdation();
            }
        });

        premium_regbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        freeprem_closeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Registers the user without payment by posting validity_type PROMO and plan ID 0 to
     * update_subscription. A subscription_status of "true" stores the returned reg_id and reopens
     * NewRegisterActivity with logintoreg set to FIVEFRAGMNT, finishing this screen. Otherwise the
     * server's response text appears in a toast.
     */
    private void userRegPROMOFreeUpdation() {
        showProgressDialog("Please wait...");
        System.out.println("In userRegPROMOFreeUpdation");
        StringRequest strReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/update_subscription",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In userRegPROMOFreeUpdation res : " + response);
                        Log.d(TAG, "URPFU response is Success");
                        hideProgressDialog();
                        try {
                            jsonObject = new JSONObject(response);
                            // A reply without subscription_status or reg_id throws JSONException,
                            // which is logged, and the user stays on this screen.
                            if (jsonObject.getString("subscription_status").equalsIgnoreCase("true")) {
                                ConfigApp.putkey(activity, ConfigApp.REG_USER_REGID, jsonObject.getString("reg_id"));
                                Bundle bundleToRegActivity = new Bundle();
                                bundleToRegActivity.putString("logintoreg", "FIVEFRAGMNT");
                                Intent intent = new Intent(activity, NewRegisterActivity.class);
                                intent.putExtras(bundleToRegActivity);
                                startActivity(intent);
                                activity.finish();
                            } else {
                                Toast.makeText(activity, "Register not success, try again! : " + jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ConfigApp.FabriclogUser(activity, e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "URPFU Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(activity, "Server error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Builds the form body with ConfigApp.encodeParameters. The map always holds six
            // entries, so the null return is never reached.
            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", "" + ConfigApp.getKeyValue(activity, ConfigApp.REG_UID));
                params.put("reg_id", "" + ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                params.put("access_code", "" + ConfigApp.getKeyValue(activity, ConfigApp.REG_ACCESSCODE));
                params.put("validity_type", "PROMO");
                params.put("s_id", "0");
                params.put("app_name", "" + getString(R.string.app_name));
                System.out.println("RegFormUp4 1 : " + ConfigApp.getKeyValue(activity, ConfigApp.REG_UID));
                System.out.println("RegFormUp4 2 : " + ConfigApp.getKeyValue(activity, ConfigApp.REG_NAME));
                System.out.println("RegFormIP4 3 : " + ConfigApp.getKeyValue(activity, ConfigApp.REG_MOBILE_NO));
                System.out.println("RegFormIP4 4 : " + ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                if (params.size() > 0) {
                    return ConfigApp.encodeParameters(params);
                }
                return null;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_userupdationfree);
    }

    //Custom adapter class for recycleview
    class CustomSubscripAdapter extends RecyclerView.Adapter<CustomSubscripAdapter.MyViewHolder>{
        // create a variable to track selected radio button position.
        private int selectedPosition = -1;
        private LayoutInflater inflater;
        public ArrayList<SubscriptionBean> subscriptionBeanArrayList;
        private Context context;
        /**
         * Scratch value recomputed on every bind. It holds the last bound row's price, not the
         * selected plan's.
         */
        private int buyAmt = 0;

        //Constructor for adapter class.
        public CustomSubscripAdapter(Context context, ArrayList<SubscriptionBean> subscriptionBeanArrayList) {
            // The inflater is created once from the activity context and reused for every row.
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.subscriptionBeanArrayList = subscriptionBeanArrayList;
        }
        /*
         * This method is invoked when our recycler view needs new ViewHolder to represent
         * an item. This method inflates the respective layout (list_item) and returns
         * MyViewHolder.
         */
        @NonNull
        @Override
        public CustomSubscripAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.subscription_listitem_layout, parent, false);
            return new CustomSubscripAdapter.MyViewHolder(view);
        }
        /*
         * This method is invoked by the Layout manager on the respective position of the
         * recycler view to bind the data with layout views.
         */
        @Override
        public void onBindViewHolder(@NonNull CustomSubscripAdapter.MyViewHolder holder, final int position) {
            holder.subscritem_titletv.setText(subscriptionBeanArrayList.get(position).getSubscrip_name());
            holder.subscritem_titletv.setTextColor(Color.parseColor(subscriptionBeanArrayList.get(position).getSubscrip_color()));
            // The shown price is the amount minus the special discount, parsed as integers. For
            // example, 500 and 100 show 400 next to a struck-through 500. Both fields must be
            // plain integer strings.
            buyAmt = Integer.parseInt(subscrBeanArrayList.get(position).getSubscrip_amt()) - Integer.parseInt(subscrBeanArrayList.get(position).getSubscrip_discount());
            holder.subscritem_amttv.setText(getString(R.string.rs)+String.valueOf(buyAmt));
            holder.subscritem_amtstricktv.setText(getString(R.string.rs)+subscriptionBeanArrayList.get(position).getSubscrip_amt());
            holder.subscritem_monthtv.setText(subscriptionBeanArrayList.get(position).getSubscrip_month());
            // OR-ing keeps the existing paint flags and adds strike-through and anti-aliasing.
            // Because views are recycled, adding the flags again on each bind has no extra effect.
            holder.subscritem_amtstricktv.setPaintFlags(holder.subscritem_amtstricktv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.subscritem_clrvw.setBackgroundColor(Color.parseColor(subscriptionBeanArrayList.get(position).getSubscrip_color()));

            //Check only the radio button of the selected plan.
            holder.subscritem_radiobtn.setChecked(position == selectedPosition);
            // The position is stored as a tag on both the radio button and the card, so the shared
            // click handler can recover which plan was tapped.
            holder.subscritem_radiobtn.setTag(position);
            holder.subscritem_rlv.setTag(position);
            holder.subscritem_radiobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemCheckChanged(view);
                }
            });
            //To select the plan on card click.
            holder.subscritem_rlv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemCheckChanged(view);
                }
            });
        }

        //Marks the clicked plan as selected and updates the payable amount.
        private void itemCheckChanged(View v) {
            System.out.println("Get update board data get 1");
            // notifyDataSetChanged rebinds every row, so only the newly selected position's radio
            // button stays checked.
            selectedPosition = (Integer) v.getTag();
            notifyDataSetChanged();
            if(selectedPosition != -1){
                payment_pos = selectedPosition;
                total_amt = Integer.parseInt(subscriptionBeanArrayList.get(selectedPosition).getSubscrip_amt());
                System.out.println("Get RegFragement sub1 : "+total_amt);
                discount_amt = Integer.parseInt(subscriptionBeanArrayList.get(selectedPosition).getSubscrip_discount());
                referral_discountamt = Integer.parseInt(subscriptionBeanArrayList.get(selectedPosition).getReferral_discount());
                // Example: an amount of 500, a special discount of 100 and a referral discount of
                // 0 give final_amt 400. This value is shown in plan_buyamttv and later charged.
                // The referral label is shown with that referral amount, which is 0 for plans from
                // SubScriptionList.
                final_amt = total_amt - discount_amt - referral_discountamt;
                referral_distv.setText("EXTRAA! Referral Discount - "+getResources().getString(R.string.rs)+" "+String.valueOf(referral_discountamt));
                plan_buyamttv.setText(getResources().getString(R.string.rs)+" "+String.valueOf(final_amt));
                subscription_id = subscriptionBeanArrayList.get(selectedPosition).getSubscrip_id();
                referral_distv.setVisibility(View.VISIBLE);
            }
            else{
                payment_pos = -1;
            }
        }
        //Returns the amount of the selected plan.
        public String getSelectedItem() {
            if (selectedPosition != -1) {
                Toast.makeText(context, "Selected Item : " + String.valueOf(subscriptionBeanArrayList.get(selectedPosition)), Toast.LENGTH_SHORT).show();
                return subscriptionBeanArrayList.get(selectedPosition).getSubscrip_amt();
            }
            return "";
        }

        @Override
        public int getItemCount() {
            // The count follows the shared bean list, which SubScriptionList fills before it
            // creates the adapter.
            return subscriptionBeanArrayList.size();
        }

        // create a class and provide a reference to every view in every card of the list_item.
        class MyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout subscritem_rlv;
            private TextView subscritem_titletv, subscritem_amttv, subscritem_amtstricktv, subscritem_monthtv;
            private RadioButton subscritem_radiobtn;
            private View subscritem_clrvw;
            // create constructor to get widget reference.
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                subscritem_rlv = (LinearLayout) itemView.findViewById(R.id.subscritem_rlv);
                subscritem_titletv = (TextView) itemView.findViewById(R.id.subscritem_titletv);
                subscritem_amttv = (TextView) itemView.findViewById(R.id.subscritem_amttv);
                subscritem_amtstricktv = (TextView) itemView.findViewById(R.id.subscritem_amtstricktv);
                subscritem_monthtv = (TextView) itemView.findViewById(R.id.subscritem_monthtv);
                subscritem_radiobtn = (RadioButton) itemView.findViewById(R.id.subscritem_radiobtn);
                subscritem_clrvw = itemView.findViewById(R.id.subscritem_clrvw);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resends the activation request that onStop cancelled. On the first start the flag is
        // false, so nothing happens.
        if (isUpdatePending) {
            isUpdatePending = false;
            getPaytmResponseUpdateServer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled Volley requests deliver no response, so this flag is the only record that an
        // activation request was lost. The progress dialog is hidden here because its listener
        // will no longer run to hide it.
        isUpdatePending = isUpdateRunning;
        if (isUpdatePending) {
            hideProgressDialog();
        }
        // cancel the request
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_subscriptionlist);
        // cancel the request
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_userpaynowconfirm);
        // cancel the request
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_getorderidserver);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_paytmresponseupdate);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_userupdationfree);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Until an activation reply has set acctStatus, back shows the free/premium dialog instead
        // of leaving. After that it behaves normally.
        if(TextUtils.isEmpty(acctStatus))
            freePremiumDialog();
        else
            super.onBackPressed();
    }
}
