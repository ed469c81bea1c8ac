/*
 * Shows the referral wallet screen: a toolbar, a tab strip bound to a pager of referral pages, and
 * a balance header. onCreate builds the views and ends by posting the user's reg_id through a
 * tagged Volley request, whose reply fills the header or opens a donor dialog. onDestroy cancels
 * requests with that tag. A nested AsyncTask posts form data over HttpURLConnection to an endpoint
 * picked by a type code and parses the reply off the UI thread. For donation inserts it reports
 * the outcome in dialogs, showing the grandtotal field that calcShow computes beforehand.
 */
package com.lorbevel.srijanpublisher.referrals;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.OnBackPressedListener;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The fields hold view references and reply state that the Volley callback, calcShow and
 * RefWalletBalance share. That state includes grandtotal, message, share_contact and
 * benefi_details.
 */
@SuppressWarnings("deprecation")
public class MyReferralModule extends AppCompatActivity {

    private String TAG = "MyReferralModule";
    private TabLayout referral_tabLayout;
    private ViewPager pager;
    private ReferralPageAdapter pageadapter;
    /**
     * Set to this instance in onCreate and used as the Context for dialogs, toasts and ConfigApp
     * lookups, so anything using it must run after onCreate has assigned it.
     */
    private Activity activity;
    private Tracker t;
    /**
     * A non-cancelable dialog created in onCreate and shared by showProgressDialog and
     * hideProgressDialog. Both helpers dereference it, so they must not be called before onCreate
     * has built it.
     */
    private ProgressDialog pDialog;
    private Dialog leavePageDialog = null;
    private Boolean dialogShowing = false;
    private TextView wallet_bal_tv, walletbal_uptodatetv, wallet_nextdatetv, wallet_nextmoneytv;
    /**
     * Replaced with a fresh parse on every wallet_details reply, so it only ever holds the latest
     * response.
     */
    private JSONObject jsonObject;
    /**
     * These stay empty until a reply with a non-zero wallet_amount arrives; only that branch
     * assigns them.
     */
    private String walletBalStr = "", uptoDateStr = "", settlementDateStr = "";
    private RadioButton bene_dtls_yesrb, bene_dtls_norb, shr_cnt_yesrb, shr_cnt_norb;
    private EditText donation_stud_ed, donation_amt_ed;
    private TextView donation_errortv;
    private Button donation_btn;
    private String isbankDetails = "";
    /**
     * The balance left after a planned donation. calcShow writes it, and
     * RefWalletBalance.onPostExecute displays it for DINSERT. If calcShow never ran it is still 0,
     * and the header shows 0.0.
     */
    private double grandtotal = 0;
    /**
     * share_contact and benefi_details are sent as form fields in a DINSERT post. message receives
     * the reply's "message" field in doInBackground and is read back in onPostExecute.
     */
    private String share_contact = "", benefi_details = "", message = "";
    /**
     * Receives the raw, unparsed reply text of an RFEARN post.
     */
    private String refLearnSummary  = "";
    private int code_send = 0;
    private boolean isReferralBack = false;
    /**
     * The Volley tag links the queued balance request to its cancellation in onDestroy, so both
     * calls must use this same string.
     */
    private String tag_referralwalletbal = "referral_walletbal";

    /**
     * Drawable ids listed in tab order.
     */
    private int[] tabIcons = {
            R.drawable.ic_referral_mywallet,
            R.drawable.ic_referral_share,
            R.drawable.ic_referral_bank,
            R.drawable.ic_referral_history
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.myreferral_module_redesign_layout);

        activity = MyReferralModule.this;

        // Turns on verbose analytics logging, then takes the app tracker and records one screen
        // view under the name "MyReferral".
        GoogleAnalytics.getInstance(MyReferralModule.this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("MyReferral");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The toolbar arrow goes through onBackPressed, so it obeys the same fragment check as the
        // hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyReferralModule.this.onBackPressed();
            }
        });
        String courseName = getIntent().getStringExtra("REF_NAME");
        getSupportActionBar().setTitle(courseName);
        getSupportActionBar().setTitle("My Wallet");

        Fabric.with(activity);

        // Created before any request is queued, because the balance fetch at the end of onCreate
        // shows it at once.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        referral_tabLayout = (TabLayout) findViewById(R.id.referral_tabLayout);
        pager = (ViewPager) findViewById(R.id.pager);
        wallet_bal_tv = (TextView) findViewById(R.id.wallet_bal_tv);
        walletbal_uptodatetv = (TextView) findViewById(R.id.walletbal_uptodatetv);
        wallet_nextdatetv = (TextView) findViewById(R.id.wallet_nextdatetv);
        wallet_nextmoneytv = (TextView) findViewById(R.id.wallet_nextmoneytv);

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // setupWithViewPager creates one tab per adapter page. It must run before getTabAt below,
        // which returns null for a position with no tab.
        pageadapter = new ReferralPageAdapter(getSupportFragmentManager());
        pager.setAdapter(pageadapter);
        referral_tabLayout.setupWithViewPager(pager);
        pageadapter.notifyDataSetChanged();

        final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One inflated layout supplies a LinearLayout for each tab. Positions 0 to 4 are used, so
        // the adapter has to provide at least five pages.
        View view = li.inflate(R.layout.custom_tabtextview_layout, null, false);
        LinearLayout tabOne = (LinearLayout) view.findViewById(R.id.tab_lv1);
        LinearLayout tabTwo = (LinearLayout) view.findViewById(R.id.tab_lv2);
        LinearLayout tabThree = (LinearLayout) view.findViewById(R.id.tab_lv3);
        LinearLayout tabfour = (LinearLayout) view.findViewById(R.id.tab_lv4);
        LinearLayout tabfive = (LinearLayout) view.findViewById(R.id.tab_lv5);
        referral_tabLayout.getTabAt(0).setCustomView(tabOne);
        referral_tabLayout.getTabAt(1).setCustomView(tabTwo);
        referral_tabLayout.getTabAt(2).setCustomView(tabThree);
        referral_tabLayout.getTabAt(3).setCustomView(tabfour);
        referral_tabLayout.getTabAt(4).setCustomView(tabfive);

        // Moves the pager to the chosen tab. It then tells the page it has become visible, if that
        // page implements ReferralPageAdapter.VisibleFragment.
        referral_tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tabPosition) {
                        pager.setCurrentItem(tabPosition.getPosition());
                        try {
                            // Asks the adapter for the page object at the selected position. A
                            // page that does not implement VisibleFragment throws
                            // ClassCastException, which is caught and printed. The pager has
                            // already switched by then, so only the notification is skipped.
                            ReferralPageAdapter.VisibleFragment visibleFragment =
                                    (ReferralPageAdapter.VisibleFragment) pageadapter
                                            .instantiateItem(referral_tabLayout, tabPosition
                                                    .getPosition());

                            if (visibleFragment != null)
                                visibleFragment.fragmentBecameVisible();

                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                }
        );

        // Starts on the first tab, then fires the balance request; its callback writes into the
        // header views found above.
        pager.setCurrentItem(0);
        getReferralWalletBalance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop reports are paired with the activity's visible lifetime.
        GoogleAnalytics.getInstance(MyReferralModule.this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(MyReferralModule.this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Drops any queued balance request tagged with tag_referralwalletbal. Volley delivers no
        // response to a cancelled request, so the progress dialog is closed here.
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_referralwalletbal);
        hideProgressDialog();
        super.onDestroy();
    }

    private void showProgressDialog(String msg) {
        // The message is only changed when the dialog is hidden. A second call while it is showing
        // keeps the first text on screen.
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
     * Posts reg_id to wallet_details and fills the header from the reply's wallet_amount. Example:
     * "120.50" shows the amount, "upto" plus upto_date, and the settlement lines with
     * next_transfer. "0.00" shows 0 and opens showDonorDialog. A null or missing field shows 0
     * without the dialog. An empty string matches neither branch, so the views keep their layout
     * text.
     */
    private void getReferralWalletBalance() {
        showProgressDialog("Please wait...");
        System.out.println("In referralWalletBalance");
        String url = ConfigApp.BASEURL + "index.php/capp/wallet_details";
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In referralWalletBalance res : " + response);
                        Log.d(TAG, "RWBAL response is Success");
                        // The dialog is hidden before parsing, so it closes even when the reply is
                        // not valid JSON.
                        hideProgressDialog();
                        try {
                            jsonObject = new JSONObject(response);
                            System.out.println("In referralWalletBalance res 1 : " + jsonObject.toString());
                            if (!jsonObject.isNull("wallet_amount")){
                                System.out.println("In referralWalletBalance res 1 : " + jsonObject.toString());
                                // The zero check compares text, not numbers. A reply of "0" or
                                // "0.0" is not equal to "0.00", so it takes the first branch and
                                // is displayed as a balance.
                                if (!TextUtils.isEmpty(jsonObject.getString("wallet_amount")) && !jsonObject.getString("wallet_amount").equalsIgnoreCase("0.00")){
                                    walletBalStr = jsonObject.getString("wallet_amount");
                                    // upto_date and next_transfer must both be present, because
                                    // getString throws JSONException when a key is missing. Then
                                    // walletBalStr is set but no view has changed yet, and the
                                    // catch sends the error to Fabric.
                                    uptoDateStr = jsonObject.getString("upto_date");
                                    settlementDateStr = jsonObject.getString("next_transfer");
                                    wallet_bal_tv.setText(getResources().getString(R.string.rs) + " " + walletBalStr);
                                    walletbal_uptodatetv.setText("upto "+uptoDateStr);
                                    wallet_nextmoneytv.setText("Your next money settlement");
                                    wallet_nextdatetv.setText("date is on " + settlementDateStr);
                                }else if (jsonObject.getString("wallet_amount").equalsIgnoreCase("0.00")){
                                    wallet_bal_tv.setText(getResources().getString(R.string.rs) + " " + "0");
                                    wallet_nextmoneytv.setText("Refer and Earn money");
                                    showDonorDialog();
                                }
                            }else {
                                wallet_bal_tv.setText(getResources().getString(R.string.rs) + " " + "0");
                                wallet_nextmoneytv.setText("Refer and Earn money");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply is printed and passed to ConfigApp.FabriclogUser;
                            // the header keeps whatever it showed before.
                            ConfigApp.FabriclogUser(activity, e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "RWBAL Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(activity, "Server error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends reg_id as the only form field. Concatenating with "" turns a null key into
                // the text "null" instead of failing.
                Map<String, String> params = new HashMap<String, String>();
                params.put("reg_id", ConfigApp.getKey(activity, ConfigApp.REG_ID) + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sets the form-encoded content type to match the parameters that getParams
                // returns.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type",
                        "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Queued under tag_referralwalletbal so that onDestroy can cancel it while it is pending.
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_referralwalletbal);
    }

    /**
     * Opens a non-cancelable earn dialog with the referral code and share button hidden. Only a
     * tap on its image closes it. Its underlined text opens the refer-and-earn layout in a second,
     * cancelable dialog stacked on top.
     */
    private void showDonorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.alert_myreferral_earn_layout, null);
        builder.setView(layout);
        ImageView beneRefShareImg = (ImageView) layout.findViewById(R.id.bene_refscrn_img);
        TextView beneRefCodeTxt = (TextView) layout.findViewById(R.id.bene_refercode_tv);
        Button beneerearendBtn = (Button) layout.findViewById(R.id.bene_refershare_btn);
        TextView beneerearnTxt = (TextView) layout.findViewById(R.id.bene_referearn_tv);
        // Held in a final local so the image's click listener can dismiss this exact dialog.
        final AlertDialog alertDialog = builder.create();

        beneRefCodeTxt.setVisibility(View.GONE);
        beneerearendBtn.setVisibility(View.GONE);
        beneerearnTxt.setPaintFlags(beneerearnTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        beneerearnTxt.setClickable(true);
        beneerearnTxt.setMovementMethod(LinkMovementMethod.getInstance());
        beneerearnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.alert_refer_earn_layout, null);
                builder.setView(layout);
                builder.create().show();
            }
        });

        beneRefShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Opens the same refer-and-earn layout that the underlined text in showDonorDialog shows, as a
     * dialog that back or an outside tap can close.
     */
    private void referAndLearnAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.alert_refer_earn_layout, null);
        builder.setView(layout);
        builder.create().show();
    }

    /**
     * Works out what is left after donating for noStud students at amtPerStud each, with one
     * student allowed per 250 of amt. Example: amt 1100, noStud 3, amtPerStud 250 gives
     * totstud_allow 4.0, tot_rs_reqd 750.0 and grandtotal 350.0. Since 4.0 >= 3, the header shows
     * 350.0 and the amount field 750.0.
     */
    private void calcShow(long noStud, long amt, long amtPerStud) {
        double tot_amt_rs = 0;
        // amt / 250 is long division, so the remainder is dropped before the result widens to
        // double; 1100 gives 4.0, not 4.4.
        double totstud_allow = (amt / 250);
        System.out.println("Calc Show 1 : " + tot_amt_rs);
        double tot_rs_reqd = (amtPerStud * noStud);
        System.out.println("Calc Show 2 : " + tot_rs_reqd);
        tot_amt_rs = amt - tot_rs_reqd;
        // grandtotal is written before the limit check, so it changes even when the request is
        // refused. With amt 1100, noStud 5 and amtPerStud 250 it becomes -150.0.
        grandtotal = tot_amt_rs;
        System.out.println("Calc Show 3 : " + grandtotal);

        if (totstud_allow >= noStud) {
            System.out.println("Calc Show 4 : " + totstud_allow + "  >> " + noStud);
            wallet_bal_tv.setText(getResources().getString(R.string.rs) + " " + Double.toString(grandtotal));
            donation_amt_ed.setText(Double.toString(tot_rs_reqd));
            System.out.println("Calc Show 5 : " + grandtotal + "  >> " + tot_rs_reqd);
        }else {
            // Over the limit, the student field is reset to "0" and a toast shows the allowed
            // count as a double, such as 4.0.
            donation_stud_ed.setText("0");
            Toast.makeText(activity, "You Donote only " + totstud_allow + " Student", Toast.LENGTH_SHORT).show();
        }
    }

    // region Async Methods
    class RefWalletBalance extends AsyncTask<Void, Void, String> {
        /**
         * A dialog owned by this task, separate from the activity's pDialog. It is shown in
         * onPreExecute on the UI thread and dismissed in onPostExecute.
         */
        ProgressDialog pdialog;
        /**
         * The reply text is built up here, starting empty, since an AsyncTask instance runs only
         * once.
         */
        String val = "";
        String postURL = "";
        String type = "";

        public RefWalletBalance(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(activity);
            pdialog.setMessage("Loading...");
            pdialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                System.out.println("Get my Referral balance : " + type);
                if (type.equalsIgnoreCase("WALTSUMRY") || type.equalsIgnoreCase("WALTBAL")) {
                    postURL = ConfigApp.BASEURL + "index.php/capp/walletbal_isbank_walletsummary";
                } else if (type.equalsIgnoreCase("DINSERT")) {
                    postURL = ConfigApp.BASEURL + "index.php/capp/donation_insert";
                } else if (type.equalsIgnoreCase("FTPOTP")) {
                    postURL = ConfigApp.BASEURL + "index.php/capp/fnd_trnsfer_otp";
                } else if (type.equalsIgnoreCase("RFEARN")) {
                    postURL = ConfigApp.BASEURL + "index.php/capp/referral_earnings_submit";
                }
                Log.e("POST EXAM : ", "MyRefeeralModule : " + postURL + " - " + ConfigApp.getKey(activity, ConfigApp.REG_ID));
                URL url = new URL(postURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Waits up to 15 seconds to connect and 10 seconds between reads; a timeout lands
                // in the outer catch.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                List<PostValuesPair> paramList = new ArrayList<>();
                // DINSERT posts five fields: reg_id, the student count and amount taken from the
                // two edit texts, share_contact and benefi_details. Every other type posts reg_id
                // alone.
                if (type.equalsIgnoreCase("DINSERT")) {
                    paramList.add(new PostValuesPair("reg_id", ConfigApp.getKey(activity, ConfigApp.REG_ID) + ""));
                    paramList.add(new PostValuesPair("no_students", donation_stud_ed.getText().toString() + ""));
                    paramList.add(new PostValuesPair("amount", donation_amt_ed.getText().toString() + ""));
                    paramList.add(new PostValuesPair("share_contact", share_contact + ""));
                    paramList.add(new PostValuesPair("benefi_details", benefi_details + ""));
                    System.out.println("Get Referral wallet bal 1 : " + ConfigApp.getKey(activity, ConfigApp.REG_ID));
                    System.out.println("Get Referral wallet bal 2 : " + donation_stud_ed.getText().toString());
                    System.out.println("Get Referral wallet bal 3 : " + donation_amt_ed.getText().toString());
                    System.out.println("Get Referral wallet bal 4 : " + share_contact);
                    System.out.println("Get Referral wallet bal 5 : " + benefi_details);
                } else {
                    paramList.add(new PostValuesPair("reg_id", ConfigApp.getKey(activity, ConfigApp.REG_ID) + ""));
                }

                // A failure while writing the body is only printed. The code then goes on to read
                // a response anyway.
                try {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(paramList));
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    conn.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Lines are joined with no separator, so a multi-line reply becomes one string.
                // getInputStream throws for an HTTP error status, which sends control to the outer
                // catch.
                Scanner scanner = new Scanner(conn.getInputStream());
                while (scanner.hasNextLine()) {
                    val += scanner.nextLine();
                }
                scanner.close();
            } catch (Exception e) {
                e.printStackTrace();
                val = "Something went wrong!";
            }

            // The second phase interprets val per type. WALTBAL returns "false" when walletbalance
            // or wallet_summary is null or missing, and the raw reply otherwise. FTPOTP and
            // WALTSUMRY pass the text through unchanged. DINSERT stores the "message" field.
            // RFEARN copies the text into refLearnSummary.
            try {
                JSONObject jObj;
                System.out.println("Ref Well jobj 002 : " + val);
                if (type.equalsIgnoreCase("WALTBAL")) {
                    // When the first phase has already failed, val holds the error text. Parsing
                    // it throws JSONException, and the catch sets the same error text again.
                    jObj = new JSONObject(val.toString());
                    if (!jObj.isNull("walletbalance")) {
                        if (!jObj.isNull("wallet_summary")) {
                            JSONArray jsummaryArray = jObj.getJSONArray("wallet_summary");
                            System.out.println("Ref Well jobj 2 : " + jsummaryArray.toString());
                            JSONArray jsonSummery = new JSONArray(jsummaryArray.toString());
                            System.out.println("Ref Well jobj 3 : " + jsonSummery.toString());
                            System.out.println("Ref Well jobj 3.0 : " + jsonSummery.length());

                        } else {
                            val = "false";
                            System.out.println("Ref Well jobj 4 else ");
                        }
                    } else {
                        val = "false";
                        System.out.println("Ref Well jobj 4 last else  ");
                    }
                } else if (type.equalsIgnoreCase("FTPOTP")) {
                    System.out.println("Ref Well jobj 5 : FTPOTP -- : " + val);
                    if (val.equalsIgnoreCase("")) {

                    }
                } else if (type.equalsIgnoreCase("DINSERT")) {
                    System.out.println("Ref Well jobj 7 : DINSERT -- : " + val);
                    jObj = new JSONObject(val.toString());
                    // A reply without "message" throws JSONException. message keeps its previous
                    // value, which is empty unless an earlier DINSERT set it.
                    message = jObj.getString("message");
                } else if (type.equalsIgnoreCase("RFEARN")) {
                    System.out.println("Ref Well jobj 6 : RFEARN -- : " + val);
                    refLearnSummary = val;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                val = "Something went wrong!";
            } catch (Exception e) {
                e.printStackTrace();
                val = "Something went wrong!";
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pdialog != null) {
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }
            }
            System.out.println("Get RefFrg result : " + result);
            Log.i("", ">>>>>" + result);
            if (type.equalsIgnoreCase("DINSERT")) {
                System.out.println("Ref Well jobj 7 : DINSERT -- : " + val);
                if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("success")) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    wallet_bal_tv.setText(getResources().getString(R.string.rs) + " " + String.valueOf(grandtotal));
                    new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Success !")
                            .setContentText("Your Beneficiary Successfully Added")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    new SweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                            .setCustomImage(getResources().getDrawable(R.drawable.whats_new))
                            .setTitleText("Processing !")
                            .setContentText("Your Beneficiary Status will be update in 7 working days.")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                    wallet_bal_tv.setText(getResources().getString(R.string.rs) + " " + String.valueOf(grandtotal));
                }
            }
        }
    }
    //endregion


    @Override
    public void onBackPressed() {
        // Does not call super, so back never takes the default path. The activity finishes only
        // when some attached fragment implements OnBackPressedListener. If getFragments returns
        // null or nothing matches, the press is consumed and the screen stays.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof OnBackPressedListener) {
                    finish();
                    Log.e("Main Bool", " >> " + dialogShowing);
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
