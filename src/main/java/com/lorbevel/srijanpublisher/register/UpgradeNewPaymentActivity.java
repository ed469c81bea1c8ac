/*
 * Lets a signed-in user pick a subscription plan and pay for it either through RazorpayActivity or
 * through the Paytm SDK, then reports the Paytm outcome to the app's server. On create it fetches
 * the plan list and the user's stored state with Volley, shows the plans in a two-column grid, and
 * the adapter writes the chosen plan's index and final price into activity fields that the pay
 * button reads. The Paytm path is a strict chain in which each step starts from the previous
 * step's success callback: order id, checksum, checksum verify, SDK transaction, gateway status
 * check, and finally the renewal update POST. Cancel and checksum-mismatch paths post a failure
 * report instead. onStop and onStart re-send a renewal update that was still in flight when the
 * screen stopped.
 */
package com.lorbevel.srijanpublisher.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.lorbevel.srijanpublisher.newregistration.RazorpayActivity;
import com.lorbevel.srijanpublisher.online_payment.Paytm;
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
 * Passes itself to the Paytm SDK in startPaymentTransaction, so the
 * PaytmPaymentTransactionCallback methods below receive the gateway's outcome on this activity.
 */
public class UpgradeNewPaymentActivity extends AppCompatActivity implements PaytmPaymentTransactionCallback{

    String TAG = UpgradeNewPaymentActivity.class.getSimpleName();
    /**
     * Shared by both startup GET responses, which set it to "Something wrong" when a body is empty
     * or cannot be parsed; SubScriptionList builds the grid only while it does not equal that
     * text, compared case-insensitively.
     */
    String ret = "";

    private Activity activity;
    private Toolbar toolbar;
    private ProgressDialog pDialog;
    private RecyclerView subscription_rcycview;
    private GridLayoutManager gridLayoutManager;
    private CustomSubscripAdapter customSubscripAdapter;
    /**
     * Scratch holders that each JSON response overwrites; no value in them outlives the callback
     * that parsed it.
     */
    private JSONArray jsonArray;
    private JSONObject jsonObject;

    private TextView plan_buyamttv,paytm_tryagaintv,plan_paynowtv,referral_distv;
    private LinearLayout paytm_lv,razorpay_lv,plan_paynow_lv,paytm_tryagainlv;
    private RadioButton paytm_radiobtn,razorpay_radiobtn;

    /**
     * Tags for the shared Volley queue; onStop cancels requests by tag, so only requests queued
     * under the four tags listed there are dropped when the screen stops.
     */
    private String tag_subscriptionlist = "user_subscription";
    private String tag_userpaynowconfirm = "user_payconfirm";
    private String tag_getorderidserver = "paytm_orderidserver";
    private String tag_checksumpaytm = "paytm_checksumserver";
    private String tag_rechecksumpaytm = "paytm_rechecksumserver";
    private String tag_paytmresponseupdate = "paytm_responseupdateserver";
    private String tag_userhistorydetails = "user_historydetails";

    private ArrayList<SubscriptionBean> subscrBeanArrayList;
    /**
     * Parallel lists filled from the plan-list response in server order, so index j in every list
     * refers to the same plan; payment_pos indexes subscrn_id and subscrn_duration at pay time.
     */
    private ArrayList<String> subscrn_id,subscrn_name,subscrn_amt,subscrn_duration,special_discount,referral_discount;
    /**
     * Four display titles and four colours, read by plan index when the grid is built, so plan j
     * takes title j and colour j.
     */
    private ArrayList<String> subscrp_listtitle,subscrp_colorlist;

    /**
     * Stays -1 until the adapter records a tap; the pay button shows a toast instead of paying
     * while it is -1.
     */
    private int payment_pos = -1;
    /**
     * Whole-number amounts worked out in itemCheckChanged; final_amt is total_amt minus
     * discount_amt minus referral_discountamt and is the amount both payment paths charge.
     */
    private int total_amt = 0,discount_amt=0,referral_discountamt=0,final_amt=0;

    /**
     * ORDERID and CheckSumHash are filled by the first two steps of the Paytm chain and reused by
     * every later step; txnAmount is final_amt as text, taken when Paytm is chosen.
     */
    private String plan_paynowStr="Upgrade",ORDERID="",CheckSumHash="",txnAmount="0.00";
    /**
     * Copied from stored settings when the Paytm button is pressed, so the failure report and the
     * renewal update send the values current at payment time.
     */
    private String email="",name="",mobile_no="",user_board="",user_class="",state="",country="";
    private String subscrib_id = "";
    private String months = "";
    private String status = "";
    private String registerID = "";
    /**
     * Suffix appended to app_name in the failure report; set only on a checksum mismatch and
     * cleared once that report finishes.
     */
    private String mismatch_checksum = "";
    private String valid_from="", valid_to="";

    /**
     * The user's state from the user-details response; it stays empty if that response has not
     * arrived or failed when Paytm is chosen.
     */
    private String STATE_HISTORY="";

    private Tracker t;

    private Paytm paytm;
    private CheckSum checkSum;
    private CheckSumVerify checkSumVerify;

    /**
     * The SDK's result bundle; null until the first onTransactionResponse, after which
     * ResponseStatusCheck compares against it and the renewal update sends its text.
     */
    private Bundle afterPaymentDetail;
    /**
     * isUpdateRunning is true while the renewal update is in flight; onStop copies it into
     * isUpdatePending so onStart can send the update again.
     */
    private boolean isUpdateRunning = false;
    private boolean isUpdatePending = false;
    /**
     * Kept as a field so onDestroy can dismiss it if it is still showing.
     */
    private SweetAlertDialog successDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed first so a crash anywhere later in onCreate reaches ExceptionHandler; this
        // replaces the process-wide default handler each time the activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(UpgradeNewPaymentActivity.this));
        activity = UpgradeNewPaymentActivity.this;

        Fabric.with(activity);
        setContentView(R.layout.fragment_reg_six_subscription);

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        final GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        // Records one screen view each time the activity is created.
        t.setScreenName("New_Payment_confirmation");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Subscription Plan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // One non-cancelable dialog shared by both startup requests and the renewal update.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        jsonArray = new JSONArray();
        jsonObject = new JSONObject();

        subscrBeanArrayList = new ArrayList<SubscriptionBean>();
        subscrn_id = new ArrayList<>();
        subscrn_name = new ArrayList<>();
        subscrn_amt =new ArrayList<>();
        subscrn_duration = new ArrayList<>();
        special_discount = new ArrayList<>();
        referral_discount = new ArrayList<>();
        subscrp_listtitle = new ArrayList<>();
        subscrp_colorlist = new ArrayList<>();

        subscription_rcycview = (RecyclerView) findViewById(R.id.subscription_rcycview);

        plan_paynow_lv = (LinearLayout) findViewById(R.id.plan_paynow_lv);
        plan_paynowtv = (TextView) findViewById(R.id.plan_paynowtv);
        plan_buyamttv = (TextView) findViewById(R.id.plan_buyamttv);
        referral_distv = (TextView) findViewById(R.id.referral_distv);

        paytm_tryagainlv = (LinearLayout) findViewById(R.id.paytm_tryagainlv);
        paytm_tryagaintv = (TextView) findViewById(R.id.paytm_tryagaintv);

        razorpay_lv = (LinearLayout) findViewById(R.id.razorpay_lv);
        paytm_lv = (LinearLayout) findViewById(R.id.paytm_lv);
        razorpay_radiobtn = (RadioButton)findViewById(R.id.razorpay_radiobtn);
        paytm_radiobtn = (RadioButton)findViewById(R.id.paytm_radiobtn);

        plan_paynow_lv.setVisibility(View.VISIBLE);
        paytm_tryagainlv.setVisibility(View.GONE);
        referral_distv.setVisibility(View.GONE);

        // Order matters: the plan at index j takes the title and colour at index j, and the plan
        // loop reads these lists by index.
        subscrp_listtitle.add("MOST POPULAR");
        subscrp_listtitle.add("BEST BUY");
        subscrp_listtitle.add("FAIR CHOICE");
        subscrp_listtitle.add("BEST VALUE");

        subscrp_colorlist.add("#ad48e6");
        subscrp_colorlist.add("#2eade4");
        subscrp_colorlist.add("#e75f37");
        subscrp_colorlist.add("#89d147");

        System.out.println("Get upgrage payment : "+ConfigApp.getKey(activity,ConfigApp.REG_TYPE)+" - "+
                ConfigApp.getKey(activity,ConfigApp.USER_REG_TYPE));

        // Picks the wording for the pay action from the stored registration types, e.g. REG_TYPE
        // "G" gives "Renewal", REG_TYPE "F" gives "Upgrade"; when neither rule matches, the
        // default "Upgrade" stays.
        if(ConfigApp.getKey(activity,ConfigApp.REG_TYPE).equalsIgnoreCase("C") ||
                ConfigApp.getKey(activity,ConfigApp.REG_TYPE).equalsIgnoreCase("G") ||
                ConfigApp.getKey(activity,ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PREM")){

            plan_paynowStr = "Renewal";

        }else if(ConfigApp.getKey(activity,ConfigApp.REG_TYPE).equalsIgnoreCase("F") ||
                ConfigApp.getKey(activity,ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PROMO")){

            plan_paynowStr = "Upgrade";

        }

        // "Pay only" is the idle label; it becomes "Processing..." during the Paytm chain and is
        // reset on failure or cancel.
        plan_paynowtv.setText("Pay only");

        // Both GETs run at once; whichever answers first hides the shared dialog, because
        // showProgressDialog does nothing while the dialog is already showing.
        SubScriptionList();

        loadUserHistoryDetails();

        // The price line stays empty until a plan is tapped and itemCheckChanged writes final_amt.
        plan_buyamttv.setText("");

        plan_paynow_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Get newpay upgrade radio btn chk : "+razorpay_radiobtn.isChecked()+" - "+paytm_radiobtn.isChecked());

                // payment_pos is only set by the adapter, so this check guarantees a valid index
                // into subscrn_id and subscrn_duration.
                if(payment_pos!=-1){
                    if(razorpay_radiobtn.isChecked()){
                        // Hands payment to RazorpayActivity with the plan id and final_amt as
                        // text; this activity stays on the back stack.
                        Intent upgrade_call = new Intent(activity, RazorpayActivity.class);
                        upgrade_call.putExtra("REGID",""+ConfigApp.getKey(activity,ConfigApp.REG_ID));
                        upgrade_call.putExtra("SUBSCRID",""+subscrn_id.get(payment_pos));
                        upgrade_call.putExtra("AMOUNT",""+String.valueOf(final_amt));
                        upgrade_call.putExtra("EMAIL",""+ConfigApp.getKey(activity,ConfigApp.EMAILID));
                        upgrade_call.putExtra("MOBILE",""+ConfigApp.getKey(activity,ConfigApp.MOBILE_NO));
                        upgrade_call.putExtra("CALLTYPE","RENEWAL");
                        startActivity(upgrade_call);
                    }else if(paytm_radiobtn.isChecked()){

                        // Snapshot of the user's details for the Paytm chain, the failure report
                        // and the renewal update, which all read these fields later from other
                        // callbacks.
                        email = ConfigApp.getKey(activity,ConfigApp.EMAILID);
                        name  = ConfigApp.getKey(activity,ConfigApp.USERNAME);
                        mobile_no = ConfigApp.getKey(activity,ConfigApp.MOBILE_NO);
                        user_board = ConfigApp.getKey(activity,ConfigApp.MC_ID);
                        user_class = ConfigApp.getKey(activity,ConfigApp.K_12);
                        state = STATE_HISTORY;
                        country = "India";

                        // e.g. final_amt 799 gives "799"; this string is signed in CheckSum and
                        // sent as TXN_AMOUNT, so it must not change before the transaction starts.
                        txnAmount = String.valueOf(final_amt);
                        subscrib_id = subscrn_id.get(payment_pos);
                        months      = subscrn_duration.get(payment_pos);

                        plan_paynowtv.setText("Processing...");

                        // First step of the Paytm chain; everything after it runs from callbacks.
                        getServerOrderIDForPaytm();
                    }
                }else{
                    Toast.makeText(activity, "Please select subscription plan", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Razorpay is the default choice; it is set before the listeners below are attached, so no
        // callback fires for it.
        razorpay_radiobtn.setChecked(true);
        paytm_radiobtn.setChecked(false);

        // Tapping a whole row selects its gateway, just as tapping its radio button does.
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

        // Checking one button unchecks the other, and unchecking one checks the other, so exactly
        // one gateway stays selected; the re-entrant calls stop because setChecked notifies only
        // on a real state change.
        razorpay_radiobtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    razorpay_radiobtn.setChecked(true);
                    paytm_radiobtn.setChecked(false);
                }else {
                    razorpay_radiobtn.setChecked(false);
                    paytm_radiobtn.setChecked(true);
                }
            }
        });
        paytm_radiobtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    razorpay_radiobtn.setChecked(false);
                    paytm_radiobtn.setChecked(true);
                }else {
                    razorpay_radiobtn.setChecked(true);
                    paytm_radiobtn.setChecked(false);
                }
            }
        });

    }

    /**
     * When the dialog is already showing, a second call leaves the first message in place.
     */
    private void showProgressDialog(String msg) {
        if (!pDialog.isShowing()){
            pDialog.setMessage(msg);
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Fetches the plan list as a JSON array of objects, each with SUBSCRIPTION_ID,
     * SUBSCRIPTION_DESC, SUBSCRIPTION_AMOUNT, SUBSCRIPTION_DURATION and SPECIAL_DISCOUNT, and
     * builds the grid from it. The amount and discount must be plain integer text, because the
     * adapter parses them with Integer.parseInt.
     */
    private void SubScriptionList(){

        showProgressDialog("Please wait...");

        System.out.println("In SubScriptionList");

        StringRequest sub_request = new StringRequest(Request.Method.GET, ConfigApp.BASEURL+"index.php/capp/get_list_of_subscription_amt_for_app", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("In SubScriptionList res : "+response);

                Log.d(TAG, "SubSL response is Success");

                hideProgressDialog();

                try {

                    // A body that is not a JSON array throws here, and the outer catch sets ret so
                    // no grid is built.
                    jsonArray = new JSONArray(response);

                    if(jsonArray.length() > 0) {

                            try {

                                // A missing key throws part-way through; plans already read stay
                                // in the lists, later ones are dropped, and ret is not set, so the
                                // grid shows the plans read so far.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    subscrn_id.add(jsonObject.getString("SUBSCRIPTION_ID").toString().trim());
                                    subscrn_name.add(jsonObject.getString("SUBSCRIPTION_DESC").toString().trim());
                                    subscrn_amt.add(jsonObject.getString("SUBSCRIPTION_AMOUNT").toString().trim());
                                    subscrn_duration.add(jsonObject.getString("SUBSCRIPTION_DURATION").toString().trim());

                                    special_discount.add(jsonObject.getString("SPECIAL_DISCOUNT").toString().trim());

                                    // Each plan starts with a referral discount of "0", which
                                    // keeps the parallel lists the same length.
                                    referral_discount.add("0");

                                }

                            } catch (JSONException e) {
                                Log.e("Error Message",e.getMessage());

                                ConfigApp.FabriclogUser(activity,e);
                            }

                    } else {
                        ret = "Something wrong";
                    }

                }catch (Exception e){
                    ret = "Something wrong";

                    ConfigApp.FabriclogUser(activity,e);
                }

                if(!ret.equalsIgnoreCase("Something wrong")){

                    ArrayList<String> subscrip_spinlist = new ArrayList<String>();

                    // Reads the title and colour lists by j, so each plan index must have an entry
                    // in those four-entry lists.
                    for (int j=0;j<subscrn_id.size();j++){

                        // Label of the form name, " - ", the rs string resource and the amount,
                        // which is logged and collected per plan.
                        String sp_itemlist = subscrn_name.get(j)+" - "+activity.getResources().getString(R.string.rs)+" "+subscrn_amt.get(j).toString();
                        System.out.println("Get subscription value : "+sp_itemlist);

                        subscrip_spinlist.add(sp_itemlist);

                        subscrBeanArrayList.add(new SubscriptionBean(

                                false,subscrn_id.get(j), subscrp_listtitle.get(j), subscrn_amt.get(j), subscrn_name.get(j), special_discount.get(j), referral_discount.get(j), subscrp_colorlist.get(j)

                        ));

                    }
                    if(subscrBeanArrayList!=null) {

                        try {
                            // Two columns, vertical scroll, not reversed; the adapter holds the
                            // same list object this loop filled.
                            gridLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
                            subscription_rcycview.setLayoutManager(gridLayoutManager);
                            customSubscripAdapter = new CustomSubscripAdapter(activity, subscrBeanArrayList);
                            subscription_rcycview.setAdapter(customSubscripAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }else {
                    Toast.makeText(activity, "Subscription plan not received!", Toast.LENGTH_SHORT).show();
                }
                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In SubScriptionList err : "+error);
                Log.d(TAG, "LBD Error: " + error.getMessage());
                Toast.makeText(activity, "Server error, try again!", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });

        GoogleAnalyticsApp.getInstance().addToRequestQueue(sub_request, tag_subscriptionlist);
    }

    /**
     * Fetches the signed-in user's details by REG_ID, only to learn STATE; a null STATE becomes an
     * empty string.
     */
    private void loadUserHistoryDetails() {

        showProgressDialog("Please wait...");

        System.out.println("In loadUserHistoryDetails");

        String jsonUrl = ConfigApp.BASEURL+"index.php/capp/user_details/"+ConfigApp.getKey(activity,ConfigApp.REG_ID);

        StringRequest getvalues = new StringRequest(Request.Method.GET, jsonUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("In loadUserHistoryDetails res : "+response);

                Log.d(TAG, "SubSL response is Success");

                hideProgressDialog();

                try {

                    jsonArray = new JSONArray(response);

                    if(jsonArray.length() > 0) {

                        try {
                            // Every element overwrites STATE_HISTORY, so with several elements the
                            // last one wins.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);

                                if (!jsonObject.isNull("STATE")) {
                                    STATE_HISTORY = jsonObject.getString("STATE").toString();
                                } else {
                                    STATE_HISTORY = "";
                                }
                            }

                        } catch (JSONException e) {
                            ConfigApp.FabriclogUser(activity,e);
                            e.printStackTrace();
                        }

                    } else {
                        ret = "Something wrong";
                    }

                }catch (Exception e){
                    ret = "Something wrong";

                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In loadUserHistoryDetails err : "+error);
                Log.d(TAG, "LBD Error: " + error.getMessage());
                Toast.makeText(activity, "Server error, try again!", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });

        GoogleAnalyticsApp.getInstance().addToRequestQueue(getvalues, tag_userhistorydetails);

    }

    /**
     * Step one of the Paytm chain: asks the server for an order id and, when one arrives, starts
     * CheckSum. Until that callback runs, the pay label stays "Processing...".
     */
    private void getServerOrderIDForPaytm() {

        System.out.println("In getServerOrderIDForPaytm");

        StringRequest request = new StringRequest(Request.Method.GET, ConfigApp.BASEURL+"index.php/capp/get_order_id_for_app_paymet", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("In getServerOrderIDForPaytm res : "+response);

                Log.d(TAG, "SOIDFP response is Success");

                try {

                    JSONObject estimatedBarcode_Obj = new JSONObject(response);

                    // The cast needs ORDERID to be a JSON string; a JSONException leaves ORDERID
                    // at its earlier value.
                    ORDERID = (String) estimatedBarcode_Obj.get("ORDERID");
                    System.out.println("Get getServerOrderIDForPaytm res 1 : "+ORDERID);

                } catch (JSONException e) {
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }

                // The chain goes on only when ORDERID is non-empty; an empty id ends the flow here
                // without a message.
                if(!TextUtils.isEmpty(ORDERID)){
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

        // Zero initial timeout, one retry and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));
        GoogleAnalyticsApp.getInstance().addToRequestQueue(request, tag_getorderidserver);

    }

//  ##### PAYTM IMPLEMENTATION STARTS #####

    public void onStartTransaction() {
        // Starts the Paytm payment using the order id and checksum from the earlier steps; the SDK
        // reports back through this activity's callback methods.
        System.out.println("Get onStartTransaction con 1 : "+ORDERID);
        System.out.println("Get onStartTransaction con 2 : "+email);
        System.out.println("Get onStartTransaction con 3 : "+months);
        System.out.println("Get onStartTransaction con 4 : "+txnAmount);
        System.out.println("Get onStartTransaction con 5 : "+mobile_no);
        System.out.println("Get onStartTransaction con 6 : "+CheckSumHash);

        // Uses the SDK's production service, so ORDERID and CheckSumHash must have come from the
        // production checksum flow.
        PaytmPGService Service = PaytmPGService.getProductionService();

        // These keys and values must match the ones signed in CheckSum and checked in
        // CheckSumVerify field for field, or the hash will not fit the order.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put( "MID" , "YOUR_PAYTM_MID");
        paramMap.put( "ORDER_ID" , ORDERID);
        paramMap.put( "CUST_ID" , email);
        paramMap.put( "INDUSTRY_TYPE_ID" , "Retail109");
        paramMap.put( "CHANNEL_ID" , "WAP");
        System.out.println("Get paymentt confirmation month : "+months);

        // Both branches strip commas in the same way, e.g. "1,499" becomes "1499".
        if(months.equalsIgnoreCase("12")){
            paramMap.put( "TXN_AMOUNT" , txnAmount.replaceAll(",", ""));
    }else {
        paramMap.put("TXN_AMOUNT" , txnAmount.replaceAll(",", ""));
    }

        paramMap.put( "WEBSITE" , "GenieE");
        // The callback address carries the same ORDERID that was signed in CheckSum.
        paramMap.put( "CALLBACK_URL" , "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+ORDERID);
        paramMap.put( "EMAIL" , email );
        paramMap.put("MOBILE_NO" , mobile_no);
        paramMap.put( "CHECKSUMHASH" , CheckSumHash);

        PaytmOrder Order = new PaytmOrder(paramMap);

        Service.initialize(Order,null);
        Service.startPaymentTransaction(UpgradeNewPaymentActivity.this, true, true,
                UpgradeNewPaymentActivity.this);
    }

    @Override
    public void onTransactionResponse(Bundle bundle) {
        Log.d("Payment", "Payment onTransactionResponse : "+bundle);

        // Stored first because ResponseStatusCheck and every later renewal update read this
        // bundle.
        afterPaymentDetail = bundle;
        // Persists the raw bundle text and STATUS through ConfigApp so the outcome is kept after
        // the screen goes away.
        ConfigApp.putpaymtkey(activity,"pTransResBundle",bundle.toString());
        ConfigApp.putpaymtkey(activity,"pTxnStatus",bundle.getString("STATUS"));

        // From now on, Try Again re-sends the renewal update with the stored bundle and does not
        // start a new payment.
        paytm_tryagaintv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRenewalPaytmResponseUpdateServer();
            }
        });

        plan_paynowtv.setText("Processing...");
        plan_paynow_lv.setVisibility(View.VISIBLE);
        paytm_tryagainlv.setVisibility(View.VISIBLE);

        // TXN_SUCCESS checks the status with the gateway before updating the server; TXN_FAILURE
        // resets the pay controls and shows the failure dialog; any other status shows the same
        // dialog and keeps the Try Again row.
        if(bundle.getString("STATUS").toString().equalsIgnoreCase("TXN_SUCCESS")){

            ConfigApp.putpaymtkey(activity,"pOrderID",bundle.getString("ORDERID"));
            ConfigApp.putpaymtkey(activity,"pTxnID",bundle.getString("TXNID"));

            successDialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Success!").setContentText("Transaction Success");
            successDialog.show();

            // Argument 0 is the bundle text, 1 the MID, 2 ORDERID and 3 CheckSumHash;
            // doInBackground reads only indexes 1 to 3.
            ResponseStatusCheck responseStatusCheck = new ResponseStatusCheck();
            responseStatusCheck.execute(bundle.toString(),"YOUR_PAYTM_MID",ORDERID,CheckSumHash);

        }else if(bundle.getString("STATUS").toString().equalsIgnoreCase("TXN_FAILURE")){

            plan_paynowtv.setText("Pay only");
            plan_paynow_lv.setVisibility(View.VISIBLE);
            paytm_tryagainlv.setVisibility(View.GONE);

            // isCall is true, so the dialog's button sends the renewal update with this failed
            // bundle as TRANSACTION_DETAILS.
            paytmReturneGuruPage(true,bundle.getString("RESPMSG"),"OK");

        }else {

            paytmReturneGuruPage(true,bundle.getString("RESPMSG"),"");
        }
    }

    /**
     * This and the next three SDK callbacks only log; they change neither the label nor the
     * layouts.
     */
    @Override
    public void networkNotAvailable() {
        Log.d("Payment", "Payment networkNotAvailable");
    }

    @Override
    public void clientAuthenticationFailed(String s) {
        Log.d("Payment", "Payment clientAuthenticationFailed : "+s);
    }

    @Override
    public void someUIErrorOccurred(String s) {
        Log.d("Payment", "Payment someUIErrorOccurred : "+s);
    }

    @Override
    public void onErrorLoadingWebPage(int i, String s, String s1) {
        Log.d("Payment", "Payment someUIErrorOccurred : "+i+" >> "+s+" >> "+s1);
    }

    /**
     * A cancel by the back key resets the label, records the reason through ConfigApp and posts a
     * failure report built from the fields captured at pay time.
     */
    @Override
    public void onBackPressedCancelTransaction() {
        plan_paynowtv.setText("Pay only");
        Log.d("Payment", "Payment onBackPressedCancelTransaction");
        ConfigApp.putpaymtkey(activity,"pTxnStatus","User Cancel Transaction");

        FailurePaymentUpdateServer failurePaymentUpdateServer = new FailurePaymentUpdateServer();
        failurePaymentUpdateServer.execute();
    }

    /**
     * Same as the back-key cancel, with a toast and the SDK's message appended to the stored
     * status text.
     */
    @Override
    public void onTransactionCancel(String s, Bundle bundle) {
        plan_paynowtv.setText("Pay only");
        Log.d("Payment", "Payment onTransactionCancel "+s);
        Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
        ConfigApp.putpaymtkey(activity,"pTxnStatus","auto Cancel Transaction"+s);

        FailurePaymentUpdateServer failurePaymentUpdateServer = new FailurePaymentUpdateServer();
        failurePaymentUpdateServer.execute();

    }

    /**
     * Posts a form-encoded failure report made from the activity's payment fields. The fields are
     * set on the UI thread before execute, and AsyncTask makes them visible to doInBackground.
     */
    class FailurePaymentUpdateServer extends AsyncTask<String,String,String> {

        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                String eguru_url = ConfigApp.BASEURL+"index.php/capp/app_payment_failure_dets";

                Log.e("POST EXAM : ", "> Post pf url : "+eguru_url);

                URL obj = new URL(eguru_url);

                HttpURLConnection conn =(HttpURLConnection) obj.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);

//Parameters adding starts

                List<PostValuesPair> paramsPost = new ArrayList<>();

                paramsPost.add(new PostValuesPair("order_id",""+ORDERID));
                // The amt field carries the plan id; an empty value or the literal text "null"
                // sends "0" instead.
                if(!TextUtils.isEmpty(subscrib_id)&&!subscrib_id.equalsIgnoreCase("null")){
                    paramsPost.add(new PostValuesPair("amt",""+subscrib_id));
                }else {
                    paramsPost.add(new PostValuesPair("amt","0"));
                }
                paramsPost.add(new PostValuesPair("full_name",""+name));
                paramsPost.add(new PostValuesPair("email_id",""+email));
                paramsPost.add(new PostValuesPair("mobile_no",""+mobile_no));
                paramsPost.add(new PostValuesPair("user_board",""+user_board));
                paramsPost.add(new PostValuesPair("user_class",""+user_class));
                paramsPost.add(new PostValuesPair("STATE",""+state));
                // app_name plus an optional suffix, e.g. " - Paytm checksum mismatch." after a
                // failed verification.
                paramsPost.add(new PostValuesPair("app_name",activity.getString(R.string.app_name)+mismatch_checksum));
                paramsPost.add(new PostValuesPair("ACCESS_CODE",""));
                paramsPost.add(new PostValuesPair("REG_VIA", "0"));

                // A failed write is only logged; connect and the read still run, and the outer
                // catch returns whatever text was read before an error.
                try {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(paramsPost));
                    writer.flush();
                    writer.close();
                    os.close();
                }catch (Exception e){
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }
                try {
                    conn.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }

                // Lines are joined with no separator, so a two-line body "{" and "}" comes back as
                // "{}".
                Scanner inStream = new Scanner(conn.getInputStream());

                while (inStream.hasNextLine()){
                    val+=(inStream.nextLine());
                }

                inStream.close();

            }catch (Exception e){
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }

            return val;

        }

        @Override
        protected void onPostExecute(String v) {
            super.onPostExecute(v);

            Log.i("",">>>>>"+v);

            System.out.println("Get pmt flr onPostExecute : "+v);

            // Clears the suffix so a later failure report does not carry the mismatch note.
            mismatch_checksum = "";

        }

    }

    /**
     * Asks the Paytm status service to confirm the transaction and sends the renewal update only
     * if the confirmed fields match the SDK's bundle.
     */
    class ResponseStatusCheck extends AsyncTask<String,String,String> {

        String val = "";

        String resOrderId = "", resAmount = "", resStatus ="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            HttpURLConnection conn = null;
            try {

                String status_url = "https://securegw.paytm.in/merchant-status/getTxnStatus";

                Log.e("POST EXAM STATUS : ", "> Post Status url : "+status_url);

                URL obj = new URL(status_url);

                conn =(HttpURLConnection) obj.openConnection();

                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                conn.setDoInput(true);
                conn.setDoOutput(true);

//Parameters adding starts

                JSONObject paramsObject = new JSONObject();

                // MID, ORDERID and CHECKSUMHASH are written as one JSON text body.
                paramsObject.put("MID",strings[1]);
                paramsObject.put("ORDERID", strings[2]);
                paramsObject.put("CHECKSUMHASH", strings[3]);

                try {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(paramsObject.toString());
                    writer.flush();
                    writer.close();
                    os.close();
                }catch (Exception e){
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }
                try {
                    conn.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }

                Scanner inStream = new Scanner(conn.getInputStream());

                while (inStream.hasNextLine()){
                    val+=(inStream.nextLine());
                }

                inStream.close();
                }catch (Exception e){
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            return val;
        }

        @Override
        protected void onPostExecute(String v) {
            super.onPostExecute(v);

            System.out.println("Get ResponseStatusCheck onPostExe 01 : "+v);
            System.out.println("Get ResponseStatusCheck onPostExe 01.2 : "+String.valueOf(afterPaymentDetail));

            // afterPaymentDetail was set by onTransactionResponse before this task was started, so
            // it is not null here.
            if(!afterPaymentDetail.isEmpty()){
                resOrderId = afterPaymentDetail.getString("ORDERID").toString();
                resAmount = afterPaymentDetail.getString("TXNAMOUNT").toString();
                resStatus = afterPaymentDetail.getString("STATUS").toString();

                try {

                    JSONObject jsonObject = new JSONObject(v.toString());

                    System.out.println("Get ResponseStatusCheck onPostExe 02 : "+status);
                    System.out.println("Get ResponseStatusCheck onPostExe 02.1 : "+afterPaymentDetail.isEmpty());
                    System.out.println("Get ResponseStatusCheck onPostExe 02.2 : "+jsonObject.getString("ORDERID"));
                    System.out.println("Get ResponseStatusCheck onPostExe 02.3 : "+jsonObject.getString("TXNAMOUNT"));
                    System.out.println("Get ResponseStatusCheck onPostExe 02.4 : "+jsonObject.getString("STATUS"));
                    System.out.println("Get ResponseStatusCheck onPostExe 02.5 : "+resOrderId+" >> "+resAmount+" >> "+resStatus);

                    // All three fields must match, ignoring case; e.g. "799.00" against "799.00"
                    // passes. A mismatch, a missing key or an empty body sends no update.
                    if(jsonObject.getString("ORDERID").equalsIgnoreCase(resOrderId)&&jsonObject.getString("TXNAMOUNT").equalsIgnoreCase(resAmount)&&jsonObject.getString("STATUS").equalsIgnoreCase(resStatus)){

                        getRenewalPaytmResponseUpdateServer();
                    }

                } catch (JSONException e) {
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Step three: posts the order fields plus CheckSumHash to the server for verification and
     * starts the SDK transaction only when the server answers status TRUE.
     */
    class CheckSumVerify extends AsyncTask<Void,Void,String> {

        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            paytm = new Paytm("YOUR_PAYTM_STAGING_MID","WAP",txnAmount,"APPSTAGING","https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=","Retail");
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {

                String eguru_url = ConfigApp.BASEURL+"index.php/capp/get_verify_checksumhash_app";

                Log.e("POST EXAM : ", ConfigApp.BASEURL+"index.php/capp/get_verify_checksumhash_app");

                URL obj = new URL(eguru_url);

                HttpURLConnection conn =(HttpURLConnection) obj.openConnection();

                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                conn.setDoInput(true);
                conn.setDoOutput(true);

//Parameters adding starts

                List<PostValuesPair> paramsPost = new ArrayList<>();

                // The same fields and values as CheckSum, with CHECKSUMHASH added at the end.
                paramsPost.add(new PostValuesPair("MID","YOUR_PAYTM_MID"));
                paramsPost.add(new PostValuesPair("ORDER_ID",ORDERID));
                paramsPost.add(new PostValuesPair("CUST_ID", email));
                paramsPost.add(new PostValuesPair("INDUSTRY_TYPE_ID","Retail109"));
                paramsPost.add(new PostValuesPair("CHANNEL_ID","WAP"));

                if(months.equalsIgnoreCase("12")){

                    String remove_commavalue = txnAmount.replaceAll(",", "");

                    paramsPost.add(new PostValuesPair("TXN_AMOUNT",remove_commavalue));
                }else {

                    String remove_commavalue = txnAmount.replaceAll(",", "");

                    paramsPost.add(new PostValuesPair("TXN_AMOUNT",remove_commavalue));
                }

                paramsPost.add(new PostValuesPair("WEBSITE", "GenieE"));
                paramsPost.add(new PostValuesPair("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+ORDERID));
                paramsPost.add(new PostValuesPair("EMAIL", email));
                paramsPost.add(new PostValuesPair("MOBILE_NO", mobile_no));

                paramsPost.add(new PostValuesPair("CHECKSUMHASH", CheckSumHash));

                try {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(paramsPost));
                    writer.flush();
                    writer.close();
                    os.close();
                }catch (Exception e){
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }
                try {
                    conn.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }

                Scanner inStream = new Scanner(conn.getInputStream());

                while (inStream.hasNextLine()){
                    val+=(inStream.nextLine());

                }

                inStream.close();

            }catch (Exception e){
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }

            System.out.println("Get CheckSum verify con 17 : "+val);

            return val;

        }

        @Override
        protected void onPostExecute(String v) {
            super.onPostExecute(v);

            Log.i("",">>>>>"+v);

            System.out.println("Get CheckSumVerify con 2 : "+v);

            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(v);

                String value_check = jsonObject.getString("status");

                // Case-insensitive, so "true" also starts the payment; any other value shows the
                // mismatch dialog.
                if(value_check.equalsIgnoreCase("TRUE")){

                    onStartTransaction();

                }else {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity,R.style.MyAlertDialogTheme);

                    LayoutInflater paytm_inflater = activity.getLayoutInflater();

                    final View dialogView = paytm_inflater.inflate(R.layout.paytm_checksum_dialog, null);
                    builder.setView(dialogView);

                    Button paytm_okunderstood_btn = (Button) dialogView.findViewById(R.id.paytm_okunderstood_btn);

                    final android.support.v7.app.AlertDialog b = builder.create();

                    b.setCancelable(false);
                    b.setCanceledOnTouchOutside(false);

                    paytm_okunderstood_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            b.dismiss();

                            // Set before execute so this report carries the suffix; onBackPressed
                            // then leaves the screen.
                            mismatch_checksum = " - Paytm checksum mismatch.";
                            FailurePaymentUpdateServer failurePaymentUpdateServer = new FailurePaymentUpdateServer();
                            failurePaymentUpdateServer.execute();

                            onBackPressed();
                        }
                    });
                    b.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Step two: posts the order fields to the server to get CHECKSUMHASH and, on success, starts
     * CheckSumVerify.
     */
    class CheckSum extends AsyncTask<Void,Void,String> {

        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            paytm = new Paytm("YOUR_PAYTM_STAGING_MID","WAP",txnAmount,"APPSTAGING","https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=","Retail");
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {

                String eguru_url = ConfigApp.BASEURL+"index.php/capp/get_paytm_checksumhash_app";

                Log.e("POST EXAM : ", ConfigApp.BASEURL+"index.php/capp/get_paytm_checksumhash_app");

                URL obj = new URL(eguru_url);

                HttpURLConnection conn =(HttpURLConnection) obj.openConnection();

                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                conn.setDoInput(true);
                conn.setDoOutput(true);

//Parameters adding starts

                List<PostValuesPair> paramsPost = new ArrayList<>();

                // Order and values must match onStartTransaction's paramMap, because the returned
                // hash is reused for that exact order.
                paramsPost.add(new PostValuesPair("MID","YOUR_PAYTM_MID"));
                paramsPost.add(new PostValuesPair("ORDER_ID",ORDERID));
                paramsPost.add(new PostValuesPair("CUST_ID", email));
                paramsPost.add(new PostValuesPair("INDUSTRY_TYPE_ID","Retail109"));
                paramsPost.add(new PostValuesPair("CHANNEL_ID","WAP"));

                if(months.equalsIgnoreCase("12")){

                    String remove_commavalue = txnAmount.replaceAll(",", "");

                    paramsPost.add(new PostValuesPair("TXN_AMOUNT",remove_commavalue));
                }else {

                    String remove_commavalue = txnAmount.replaceAll(",", "");

                    paramsPost.add(new PostValuesPair("TXN_AMOUNT",remove_commavalue));
                }

                paramsPost.add(new PostValuesPair("WEBSITE", "GenieE"));
                paramsPost.add(new PostValuesPair("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+ORDERID));
                paramsPost.add(new PostValuesPair("EMAIL", email));
                paramsPost.add(new PostValuesPair("MOBILE_NO", mobile_no));

                try {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(paramsPost));
                    writer.flush();
                    writer.close();
                    os.close();
                }catch (Exception e){
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }
                try {
                    conn.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }

                Scanner inStream = new Scanner(conn.getInputStream());

                while (inStream.hasNextLine()){
                    val+=(inStream.nextLine());

                }

                inStream.close();

            }catch (Exception e){
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }

            return val;

        }

        @Override
        protected void onPostExecute(String v) {
            super.onPostExecute(v);

            Log.i("",">>>>>"+v);

            System.out.println("Get CheckSum con 1 : "+v);

            try {

                JSONObject CheckSumObj = new JSONObject(v.toString());

                // On a parse error CheckSumHash keeps its earlier value, and the check below
                // decides whether verification runs.
                CheckSumHash = (String) CheckSumObj.get("CHECKSUMHASH");
                System.out.println("Get CheckSum con 19 : "+CheckSumHash);

            } catch (JSONException e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }

            // An empty hash ends the chain here without a message.
            if(!TextUtils.isEmpty(CheckSumHash)){

                checkSumVerify = new CheckSumVerify();
                checkSumVerify.execute();

            }

        }

    }

    /**
     * Shows a non-cancelable gateway-failure dialog whose only way out is its Try Again row; when
     * isCall is true, that row also sends the renewal update.
     */
    private void paytmReturneGuruPage(final boolean isCall, String BankMsg, String btnStr) {

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity,R.style.MyAlertDialogTheme);

        LayoutInflater inflater = activity.getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.paytmfailure_status_dialog, null);
        builder.setView(dialogView);

        LinearLayout paytm_trybtn = (LinearLayout) dialogView.findViewById(R.id.paytm_tryagainbtn);
        TextView paytm_failurebtn = (TextView) dialogView.findViewById(R.id.paytm_failurebtn_tv);
        TextView paytm_failuretitle = (TextView) dialogView.findViewById(R.id.paytm_failuretitle_tv);
        TextView paytm_failuremsg = (TextView) dialogView.findViewById(R.id.paytm_failuremsg_tv);

        final android.support.v7.app.AlertDialog b = builder.create();

        b.setCancelable(false);
        b.setCanceledOnTouchOutside(false);

        paytm_trybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                b.dismiss();

                if(isCall){
                    getRenewalPaytmResponseUpdateServer();
                }
            }
        });

        b.show();
    }

    /**
     * Final step: posts the stored transaction bundle and user fields to the renewal endpoint. On
     * SUCCESS with validity dates it opens Activation_success_two and finishes this screen.
     */
    private void getRenewalPaytmResponseUpdateServer() {

        showProgressDialog("Please wait...");
        // Raised before the request is queued so onStop can see that an update is in flight.
        isUpdateRunning = true;

        String jsonUrl = ConfigApp.BASEURL+"index.php/capp/save_transaction_status_app_payment_renewal";

        StringRequest getvalues = new StringRequest(Request.Method.POST, jsonUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("In getRenewalPaytmResponseUpdateServer res : "+response);

                Log.d(TAG, "gPRUS response is Success");

                hideProgressDialog();
                // Cleared in both listeners; a request cancelled in onStop reaches neither, so the
                // flag stays true for onStart.
                isUpdateRunning = false;

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    status = jsonObject.getString("status");

                    // Moving on needs a non-null VALID_FROM and a non-empty REG_ID; a SUCCESS
                    // without them leaves the user on this screen with no message.
                    if(status.equalsIgnoreCase("SUCCESS")){

                        if (!jsonObject.isNull("VALID_FROM")) {
                            valid_from = jsonObject.getString("VALID_FROM");
                            valid_to = jsonObject.getString("VALID_TO");

                            if(!TextUtils.isEmpty(ConfigApp.getKey(activity,ConfigApp.REG_ID))){
                                // Finishing afterwards keeps the back key from returning to the
                                // payment screen.
                                Intent successact = new Intent(activity, Activation_success_two.class);
                                successact.putExtra("valid_from"    , ""+valid_from);
                                successact.putExtra("valid_to"      , ""+valid_to);
                                successact.putExtra("reg_purpose"   , "RENEWAL");

                                startActivity(successact);
                                activity.finish();
                            }
                        }
                    }else {
                        Toast.makeText(activity, "Renewal payment is failure, try again!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In getRenewalPaytmResponseUpdateServer err : "+error);

                Log.d(TAG, "gPRUS Error: " + error.getMessage());

                hideProgressDialog();
                isUpdateRunning = false;

                Toast.makeText(activity, "Network error, renewal payment update try again!", Toast.LENGTH_SHORT).show();

            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // The bundle's toString text; String.valueOf turns a null bundle into "null".
                params.put("TRANSACTION_DETAILS",""+String.valueOf(afterPaymentDetail));
                params.put("reg_id",""+ConfigApp.getKey(activity,ConfigApp.REG_ID));
                params.put("months",""+months);
                // amt carries the plan id, the same as in the failure report.
                params.put("amt",""+subscrib_id);
                params.put("user_board",""+user_board);
                params.put("user_class",""+user_class);
                params.put("STATE",""+state);
                params.put("COUNTRY",""+country);
                params.put("full_name",""+name);
                params.put("email_id",""+email);
                params.put("mobile_no",""+mobile_no);
                params.put("device","Mobile");
                params.put("RENEW_VIA","NORMAL");
                params.put("app_name",""+getString(R.string.app_name));

                System.out.println("UpgradePaytm 1 : "+ConfigApp.getKey(activity,ConfigApp.REG_ID));
                System.out.println("UpgradePaytm 2 : "+subscrib_id);
                System.out.println("UpgradePaytm 3 : "+user_board);
                System.out.println("UpgradePaytm 4 : "+user_class);
                System.out.println("UpgradePaytm 5 : "+email);
                System.out.println("UpgradePaytm 6 : "+mobile_no);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError{

                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

        };
        // Same policy as the order-id request: zero initial timeout and one retry.
        getvalues.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));
        GoogleAnalyticsApp.getInstance().addToRequestQueue(getvalues, tag_paytmresponseupdate);

    }

    /**
     * Sends the same renewal update with a fixed TRANSACTION_DETAILS text in place of the SDK
     * bundle, shows a warning dialog and a toast on a non-success status, and leaves
     * isUpdateRunning untouched.
     */
    private void getRenewalPaytmResponseUpdateServer_TestingProcess() {

        showProgressDialog("Please wait...");

        String jsonUrl = ConfigApp.BASEURL+"index.php/capp/save_transaction_status_app_payment_renewal";

        StringRequest getvalues = new StringRequest(Request.Method.POST, jsonUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("In getRenewalPaytmResponseUpdateServer res : "+response);

                Log.d(TAG, "gPRUS response is Success");

                hideProgressDialog();

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    status = jsonObject.getString("status");

                    if(status.equalsIgnoreCase("SUCCESS")){

                        if (!jsonObject.isNull("VALID_FROM")) {
                            valid_from = jsonObject.getString("VALID_FROM");
                            valid_to = jsonObject.getString("VALID_TO");

                            if(!TextUtils.isEmpty(ConfigApp.getKey(activity,ConfigApp.REG_ID))){
                                Intent successact = new Intent(activity, Activation_success_two.class);
                                successact.putExtra("valid_from"    , ""+valid_from);
                                successact.putExtra("valid_to"      , ""+valid_to);
                                successact.putExtra("reg_purpose"   , "RENEWAL");

                                startActivity(successact);
                                activity.finish();
                            }
                        }
                    }else {
                        // The user can dismiss this warning only by confirming it.
                        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Payment transaction failure!")
                                .setContentText("please try again.")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();

                        Toast.makeText(activity, "Response error, renewal payment update try again!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In getRenewalPaytmResponseUpdateServer err : "+error);

                Log.d(TAG, "gPRUS Error: " + error.getMessage());

                hideProgressDialog();

                Toast.makeText(activity, "Network error, renewal payment update try again!", Toast.LENGTH_SHORT).show();

            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                // Fixed sample transaction for testing the renewal update
                params.put("TRANSACTION_DETAILS","Bundle[{STATUS=TXN_SUCCESS, CHECKSUMHASH=MflcW9qeFY5/wdIW5iCi40iO90UPs3TKhFu3oDml6NNFrvSpM0UT6znMGYuwPRcGMKG48A91gAqxlqxztyOsl8wQGUiATyAznRrNL5ACPfY=, ORDERID=WINEGL900, TXNAMOUNT=1.00, TXNDATE=2019-08-07 15:09:25.0, MID=YOUR_PAYTM_MID, TXNID=20190807111212800110168650282216133, RESPCODE=01, PAYMENTMODE=UPI, BANKTXNID=921915464685, CURRENCY=INR, GATEWAYNAME=ICICI, RESPMSG=Txn Success}]");
                params.put("reg_id",""+ConfigApp.getKey(activity,ConfigApp.REG_ID));
                params.put("months",""+months);
                params.put("amt",""+subscrib_id);
                params.put("user_board",""+user_board);
                params.put("user_class",""+user_class);
                params.put("STATE",""+state);
                params.put("COUNTRY",""+country);
                params.put("full_name",""+name);
                params.put("email_id",""+email);
                params.put("mobile_no",""+mobile_no);
                params.put("device","Mobile");
                params.put("RENEW_VIA","NORMAL");
                params.put("app_name",""+getString(R.string.app_name));

                System.out.println("UpgradePaytm 1 : "+ConfigApp.getKey(activity,ConfigApp.REG_ID));
                System.out.println("UpgradePaytm 2 : "+subscrib_id);
                System.out.println("UpgradePaytm 3 : "+user_board);
                System.out.println("UpgradePaytm 4 : "+user_class);
                System.out.println("UpgradePaytm 5 : "+email);
                System.out.println("UpgradePaytm 6 : "+mobile_no);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError{

                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

        };
        getvalues.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));
        GoogleAnalyticsApp.getInstance().addToRequestQueue(getvalues, tag_paytmresponseupdate);

    }

//  ##### PAYTM IMPLEMENTATION ENDS #####

    @Override
    protected void onStart() {
        // Re-sends an update that onStop cancelled, once the screen is visible again.
        super.onStart();
        if (isUpdatePending) {
            isUpdatePending = false;
            getRenewalPaytmResponseUpdateServer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Captured before the cancels below, which stop the update's listener from ever running;
        // e.g. stopping mid-update gives isUpdatePending true, and the next onStart sends it
        // again.
        isUpdatePending = isUpdateRunning;
        if (isUpdatePending) {
            hideProgressDialog();
        }
        // Queued or running requests under these four tags get no callbacks after this point.
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_subscriptionlist);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_getorderidserver);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_paytmresponseupdate);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_userhistorydetails);

    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is torn down so its window does not outlive the activity.
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows one card per plan with its colour, struck-through list price and discounted price, and
     * records a tap as the activity's chosen plan and final amount.
     */
    class CustomSubscripAdapter extends RecyclerView.Adapter<CustomSubscripAdapter.MyViewHolder>{

        private Context context;
        private LayoutInflater inflater;

        public ArrayList<SubscriptionBean> subscriptionBeanArrayList;
        /**
         * selectedPosition stays -1 until a row is tapped; buyAmt is scratch space for the row
         * being bound.
         */
        private int selectedPosition = -1;
        private int buyAmt = 0;

        public CustomSubscripAdapter(Context ctx, ArrayList<SubscriptionBean> subscriptionBeanArrayList) {

            inflater = LayoutInflater.from(ctx);
            this.context = ctx;
            this.subscriptionBeanArrayList = subscriptionBeanArrayList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.subscription_listitem_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

            holder.subscritem_titletv.setText(subscriptionBeanArrayList.get(position).getSubscrip_name());
            holder.subscritem_titletv.setTextColor(Color.parseColor(subscriptionBeanArrayList.get(position).getSubscrip_color()));

            // Reads the outer list, which is the same object the adapter was given; e.g. amount
            // "999" and discount "200" show 799, with 999 struck through next to it.
            buyAmt = (Integer.parseInt(subscrBeanArrayList.get(position).getSubscrip_amt()) - Integer.parseInt(subscrBeanArrayList.get(position).getSubscrip_discount()));
            holder.subscritem_amttv.setText(getString(R.string.rs)+String.valueOf(buyAmt));

            holder.subscritem_amtstricktv.setText(getString(R.string.rs) +subscriptionBeanArrayList.get(position).getSubscrip_amt());
            holder.subscritem_monthtv.setText(subscriptionBeanArrayList.get(position).getSubscrip_month());
            // Adds strike-through and anti-aliasing to the flags the view already has.
            holder.subscritem_amtstricktv.setPaintFlags(holder. subscritem_amtstricktv.getPaintFlags() |
                    Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);

            holder.subscritem_clrvw.setBackgroundColor(Color.parseColor(subscriptionBeanArrayList.get(position).getSubscrip_color()));

            // Set on every bind so a recycled row does not keep another row's check.
            holder.subscritem_radiobtn.setChecked(position == selectedPosition);
            // Both tags hold the row position, which itemCheckChanged reads back from whichever
            // view was tapped.
            holder.subscritem_radiobtn.setTag(position);

            holder.subscritem_rlv.setTag(position);

            holder.subscritem_radiobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemCheckChanged(view);
                }
            });

            holder.subscritem_rlv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemCheckChanged(view);
                }
            });
        }

        /**
         * Turns a tap into the selected plan: it stores the position in payment_pos, works out
         * final_amt with any referral discount, and shows the price on the pay row.
         */
        private void itemCheckChanged(View v) {
            System.out.println("Get update board data get 1");
            selectedPosition = (Integer) v.getTag();
            // Rebinds every row so the radio of the plan chosen before is cleared.
            notifyDataSetChanged();

            if (selectedPosition != -1) {

                payment_pos = selectedPosition;

                total_amt = Integer.parseInt(String.valueOf(subscriptionBeanArrayList.get(selectedPosition).getSubscrip_amt()));

                System.out.println("Get RegFragement sub1 : "+total_amt);

                discount_amt = Integer.parseInt(String.valueOf(subscriptionBeanArrayList.get(selectedPosition).getSubscrip_discount()));

                System.out.println("Get Referral code : "+ConfigApp.getKey(activity,ConfigApp.REF_ACCESSCODE));
                // The referral discount applies only when REF_ACCESSCODE is non-empty, is not
                // "false" and has at least six characters; e.g. "AB12" gives no discount.
                if(!TextUtils.isEmpty(ConfigApp.getKey(activity,ConfigApp.REF_ACCESSCODE))&&
                        !ConfigApp.getKey(activity,ConfigApp.REF_ACCESSCODE).equalsIgnoreCase("false")){

                    if(ConfigApp.getKey(activity,ConfigApp.REF_ACCESSCODE).length()>=6){

                        referral_distv.setVisibility(View.VISIBLE);

                        referral_discountamt = Integer.parseInt(String.valueOf(subscriptionBeanArrayList.get(selectedPosition).getReferral_discount()));
                        referral_distv.setText("EXTRAA! Referral Discount - "+UpgradeNewPaymentActivity.this.getResources().getString(R.string.rs)+" "+String.valueOf(referral_discountamt));
                    }else {
                        referral_discountamt = 0;
                        referral_distv.setVisibility(View.GONE);
                    }
                }else {
                    referral_discountamt = 0;
                    referral_distv.setVisibility(View.GONE);
                }

                // e.g. 999 - 200 - 0 = 799; this is the amount both gateways charge.
                final_amt = total_amt - discount_amt - referral_discountamt;

                plan_buyamttv.setText(getString(R.string.rs)+" " +String.valueOf(final_amt));

                plan_paynow_lv.setVisibility(View.VISIBLE);
            }else {
                payment_pos = -1;
            }
        }

        /**
         * Shows a toast with the chosen bean and returns its amount text, or an empty string when
         * nothing is chosen.
         */
        public String getSelectedItem() {
            if (selectedPosition != -1) {
                Toast.makeText(context, "Selected Item : " +String.valueOf(subscriptionBeanArrayList.get(selectedPosition)), Toast.LENGTH_SHORT).show();
                return subscriptionBeanArrayList.get(selectedPosition).getSubscrip_amt();
            }
            return "";
        }

        @Override
        public int getItemCount() {
            return subscriptionBeanArrayList.size();
        }

        /**
         * Holds each card's view lookups so binding does not call findViewById again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout subscritem_rlv;
            private TextView subscritem_titletv, subscritem_amttv,  subscritem_amtstricktv, subscritem_monthtv;
            private RadioButton subscritem_radiobtn;

            private View subscritem_clrvw;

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

}
