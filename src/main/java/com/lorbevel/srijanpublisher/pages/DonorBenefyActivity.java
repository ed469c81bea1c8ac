/*
 * Shows either the user's donor details or the beneficiaries linked to them, fetched by POSTing
 * the stored reg_id to a server endpoint. onCreate sends an analytics screen view, wires the
 * toolbar and views, then picks a mode. A stored DONOR_ID that is non-empty and not the text
 * "null" starts DonorBenefyTask in DONOR mode; anything else starts BENEFY mode. The task fills
 * activity fields (name, mobile, email, isDetail, beneMsg, benefy_list) in doInBackground and
 * reads them in onPostExecute to choose between donor_lv, beneficiary_lv and empty_state. A BENEFY
 * result with no rows and no error opens a non-cancelable dialog that finishes the activity.
 * RefShare POSTs the same reg_id to fetch a referral code.
 */
package com.lorbevel.srijanpublisher.pages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonorBenefyActivity extends AppCompatActivity {


    private TextView bene_refercode_tv;
    private Button bene_referearn_btn, bene_refershare_btn;
    private TextView donor_name_tv, donor_mobile_tv, donor_email_tv, benefy_msgtv;
    private Activity activity;
    private LinearLayout donor_lv, beneficiary_lv, empty_state;

    /**
     * Holds one map per beneficiary JSON object, keyed by lower-case names such as beni_ID and
     * full_name. The task clears and refills it, and it is handed as a whole to
     * BenefyRecyclerAdapter.
     */
    private ArrayList<HashMap<String, String>> benefy_list = new ArrayList<HashMap<String, String>>();
    private RecyclerView recycler_view;
    private BenefyRecyclerAdapter benefyRecyclerAdapter;
    private LinearLayoutManager linearLayoutManager;
    private Tracker t;
    private String email, mobile, name;
    /**
     * Set from the response's data field: true unless data is the text "false". onPostExecute uses
     * it in DONOR mode to pick the donor card or the empty state.
     */
    private boolean isDetail = false;
    /**
     * Holds the server's message in BENEFY mode; it is shown in benefy_msgtv whether or not any
     * rows arrived.
     */
    private String beneMsg = "";
    private String shareReferralId = "";
    /**
     * Kept so onDestroy can cancel the task and close its progress dialog.
     */
    private DonorBenefyTask donorBenefyTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donor_fragment_layout);
        activity = this;

        //enable logging

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        //send hits to tracker id & screen name
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // The screen name is set on the tracker before the hit is built, so this screen view is
        // reported as MyReferral.
        t.setScreenName("MyReferral");
        t.send(new HitBuilders.ScreenViewBuilder().build());


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(getIntent().getStringExtra("REF_NAME"));
        getSupportActionBar().setTitle("My Beneficiary");

        donor_name_tv = (TextView) findViewById(R.id.donor_name_tv);
        donor_mobile_tv = (TextView) findViewById(R.id.donor_mobile_tv);
        donor_email_tv = (TextView) findViewById(R.id.donor_email_tv);
        benefy_msgtv = (TextView) findViewById(R.id.benefy_msgtv);


        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        donor_lv = (LinearLayout) findViewById(R.id.donor_lv);
        beneficiary_lv = (LinearLayout) findViewById(R.id.beneficiary_lv);
        empty_state = (LinearLayout) findViewById(R.id.empty_state);


        System.out.println("Get Donor benefy fragment 1 : " + ConfigApp.getKey(activity, ConfigApp.DONOR_ID));
        // An empty value and the text "null" in any case both count as no donor id. So "", "NULL"
        // and a null value (TextUtils.isEmpty treats null as empty) start BENEFY mode, while an id
        // like "42" starts DONOR mode.
        if ((!TextUtils.isEmpty(ConfigApp.getKey(activity, ConfigApp.DONOR_ID)))
                && (!ConfigApp.getKey(activity, ConfigApp.DONOR_ID).equalsIgnoreCase("null"))) {
            donorBenefyTask = new DonorBenefyTask("DONOR");
            donorBenefyTask.execute();
        } else {
            donorBenefyTask = new DonorBenefyTask("BENEFY");
            donorBenefyTask.execute();
        }


    }


    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy means onPostExecute, which touches this activity's
        // views, is not called afterwards. Dismissing the ProgressDialog keeps it from outliving
        // the window it is attached to.
        if (donorBenefyTask != null) {
            donorBenefyTask.cancel(true);
            if (donorBenefyTask.pdialog != null && donorBenefyTask.pdialog.isShowing()) {
                donorBenefyTask.pdialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * Builds a non-cancelable dialog from alert_beneficiary_refer_layout. Its text depends on the
     * stored USER_REG_TYPE: "PREM" in any case shows benefry_prem_msg, and any other value shows
     * benefry_free_msg. Back presses and outside taps are ignored, so tapping bene_refscrn_img is
     * the only exit, and it closes both the dialog and this activity.
     */
    private void showDonorDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_beneficiary_refer_layout, null);
        dialog.setView(dialogView);
        final ImageView refscrn_img = (ImageView) dialogView.findViewById(R.id.bene_refscrn_img);
        final TextView refr_msg = (TextView) dialogView.findViewById(R.id.bene_refr_msg);

        // The dialog is created before the listener is attached, so the listener can capture and
        // dismiss this exact instance.
        final AlertDialog alertDialog = dialog.create();
        if (ConfigApp.getKey(activity, ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PREM")) {
            refr_msg.setText(getResources().getString(R.string.benefry_prem_msg));

        } else {
            refr_msg.setText(getResources().getString(R.string.benefry_free_msg));
        }
        refscrn_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                activity.finish();
            }
        });

        alertDialog.show();
    }


    /**
     * A one-shot fetch whose type, "DONOR" or "BENEFY" compared ignoring case, selects the
     * endpoint, the JSON parsing and the layout shown. It returns one of three strings: the raw
     * response, "false" when the beneficiary array text is empty or "null", or "Something went
     * wrong!" on any failure. onPostExecute tests for that exact error text.
     */
    class DonorBenefyTask extends AsyncTask<Void, Void, String> {

        ProgressDialog pdialog;
        String val = "";
        String postURL = "";
        String type = "";


        public DonorBenefyTask(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before doInBackground starts; both
            // onPostExecute and onDestroy dismiss it.
            pdialog = new ProgressDialog(activity);
            pdialog.setMessage("Loading...");
            pdialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (type.equalsIgnoreCase("DONOR")) {
                    // DONOR mode clears the list here and BENEFY mode clears it just before
                    // parsing, so rows from an earlier response never mix with a new one.
                    benefy_list.clear();
                    postURL = ConfigApp.BASEURL + "index.php/capp/donor_details";
                } else if (type.equalsIgnoreCase("BENEFY")) {
                    postURL = ConfigApp.BASEURL + "index.php/capp/beneficiary_details";
                }

                Log.e("POST EXAM : ", "Donor : " + postURL);

                URL url = new URL(postURL);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // reg_id is the only form field. Prefixing "" turns a null stored value into the
                // text "null" instead of passing null.
                List<PostValuesPair> param = new ArrayList<>();
                param.add(new PostValuesPair("reg_id", "" + ConfigApp.getKey(activity, ConfigApp.REG_ID)));
                OutputStream os = null;
                // Failures while writing the body are only logged, and execution goes on to read
                // the response. Closing the BufferedWriter also closes the stream beneath it.
                try {
                    os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(param));
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                try {
                    conn.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // getInputStream throws for HTTP statuses of 400 and up, which the outer catch
                // turns into the error text. Lines are joined without separators: the two lines
                // {"message":"ok", and "data":"false"} become {"message":"ok","data":"false"}
                // before parsing.
                Scanner inStream = new Scanner(conn.getInputStream());
                while (inStream.hasNextLine())
                    val += (inStream.nextLine());

                inStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                val = "Something went wrong!";

            }


            // Parsing runs even after a network failure. In that case val holds "Something went
            // wrong!", which is not JSON, so the JSONObject constructor throws and val is set to
            // the same text again.
            try {
                System.out.println("Donor value 1 : " + val.length());
                if (type.equalsIgnoreCase("DONOR")) {
                    System.out.println("Donor value 2 : " + val);
                    JSONObject jobj = new JSONObject(val.toString());
                    // data holds either the text "false" or the donor record. The record is read
                    // as a string and parsed again as a JSONObject. A missing FIRST_NAME,
                    // MOBILE_NO or EMAIL_ID throws and turns the result into the error text.
                    if (!jobj.getString("data").equalsIgnoreCase("false")) {
                        isDetail = true;
                        JSONObject jobjchild = new JSONObject(jobj.getString("data"));
                        System.out.println("Donor value 2.1 : " + jobjchild.toString());
                        name = jobjchild.getString("FIRST_NAME");
                        mobile = jobjchild.getString("MOBILE_NO");
                        email = jobjchild.getString("EMAIL_ID");
                        System.out.println("Donor value 3 : " + jobjchild.getString("FIRST_NAME"));

                    } else {
                        isDetail = false;
                        System.out.println("Donor value 3.0 else");
                    }
                } else if (type.equalsIgnoreCase("BENEFY")) {
                    benefy_list.clear();
                    JSONObject jobj = new JSONObject(val.toString());
                    System.out.println("Donor value 4 : " + jobj.getString("message"));

                    beneMsg = jobj.getString("message");
                    // Any data other than "false" counts as detail. getJSONArray below then
                    // requires an array, so an object or any other value throws and the result
                    // becomes the error text.
                    if (!jobj.getString("data").equalsIgnoreCase("false"))
                        isDetail = true;
                    else isDetail = false;

                    System.out.println("Donor value 6 : " + isDetail);
                    if (isDetail) {
                        String jarr = jobj.getJSONArray("data").toString();
                        // An empty array serialises to "[]", passes this check and adds no rows.
                        // Only empty or "null" text reaches the else branch, which returns
                        // "false".
                        if (!TextUtils.isEmpty(jarr) && !jarr.equalsIgnoreCase("null")) {
                            JSONArray jslislis = new JSONArray(jarr);
                            System.out.println("Donor value 9 : " + jslislis.length());
                            for (int k = 0; k < jslislis.length(); k++) {
                                HashMap<String, String> map = new HashMap<>();
                                JSONObject jsobj = jslislis.getJSONObject(k);

                                // Each object must carry all eleven keys; the server's DONAR_FLAG
                                // and DONAR_ID are stored as donor_flag and donor_id. A missing
                                // key throws, and rows already added stay in benefy_list, where
                                // onPostExecute still shows them because it checks the list rather
                                // than the result text.
                                map.put("beni_ID", jsobj.getString("BENI_ID"));
                                map.put("full_name", jsobj.getString("FULL_NAME"));
                                map.put("email_id", jsobj.getString("EMAIL_ID"));
                                map.put("password", jsobj.getString("PASSWORD"));
                                map.put("mobile_no", jsobj.getString("MOBILE_NO"));
                                map.put("board", jsobj.getString("BOARD"));
                                map.put("class_name", jsobj.getString("CLASS_NAME"));
                                map.put("school_name", jsobj.getString("SCHOOL_NAME"));
                                map.put("donor_flag", jsobj.getString("DONAR_FLAG"));
                                map.put("donor_id", jsobj.getString("DONAR_ID"));
                                map.put("donor_details", jsobj.getString("DONOR_DETAILS"));
                                benefy_list.add(map);
                            }
                        } else {
                            val = "false";
                            System.out.println("Ref Well jobj 4 else ");
                        }
                    }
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed first, so it is gone whichever layout is shown next.
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }
            System.out.println("Get RefFrg result : " + s.length());
            System.out.println("Get RefFrg result 2 : " + benefy_list.size());
            // Each branch below leaves exactly one of donor_lv, beneficiary_lv and empty_state
            // visible. In DONOR mode, isDetail alone picks the donor card or the empty state.
            if (type.equalsIgnoreCase("DONOR")) {
                if (isDetail) {
                    donor_lv.setVisibility(View.VISIBLE);
                    beneficiary_lv.setVisibility(View.GONE);
                    empty_state.setVisibility(View.GONE);
                    donor_name_tv.setText(name);
                    donor_mobile_tv.setText(mobile);
                    donor_email_tv.setText(email);

                } else {
                    donor_lv.setVisibility(View.GONE);
                    beneficiary_lv.setVisibility(View.GONE);
                    empty_state.setVisibility(View.VISIBLE);
                }
            } else if (type.equalsIgnoreCase("BENEFY")) {
                benefy_msgtv.setText(beneMsg);
                // A non-empty list is always displayed, with a fresh LinearLayoutManager and
                // adapter attached on each call.
                if (!benefy_list.isEmpty()) {
                    donor_lv.setVisibility(View.GONE);
                    beneficiary_lv.setVisibility(View.VISIBLE);
                    empty_state.setVisibility(View.GONE);
                    linearLayoutManager = new LinearLayoutManager(activity);
                    recycler_view.setLayoutManager(linearLayoutManager);
                    benefyRecyclerAdapter = new BenefyRecyclerAdapter(activity, benefy_list);
                    recycler_view.setAdapter(benefyRecyclerAdapter);
                } else {
                    donor_lv.setVisibility(View.GONE);
                    beneficiary_lv.setVisibility(View.GONE);
                    empty_state.setVisibility(View.VISIBLE);
                    // With no rows, a network or parse failure only shows a toast. A valid but
                    // empty answer opens the dialog that closes this activity: data "false", an
                    // empty array, or the "false" set above.
                    if (s.equalsIgnoreCase("Something went wrong!")) {
                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    } else {
                        showDonorDialog();
                    }
                }
            }
        }
    }

    /**
     * Fetches a referral code by POSTing reg_id to share_referral, using the same request and read
     * steps as DonorBenefyTask. It returns the joined response body, or "Something went wrong!" on
     * any failure.
     */
    class RefShare extends AsyncTask<Void, Void, String> {

        ProgressDialog pdialog;
        String val = "";
        String postURL = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(activity);
            pdialog.setMessage("Loading...");
            pdialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                postURL = ConfigApp.BASEURL + "index.php/capp/share_referral";

                Log.e("POST EXAM : ", "RefWal Share : " + postURL);

                URL url = new URL(postURL);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                List<PostValuesPair> param = new ArrayList<>();
                param.add(new PostValuesPair("reg_id", "" + ConfigApp.getKey(activity, ConfigApp.REG_ID)));

                OutputStream os = null;
                try {
                    os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(param));
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                try {
                    conn.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                Scanner inStream = new Scanner(conn.getInputStream());
                while (inStream.hasNextLine())
                    val += (inStream.nextLine());
                inStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                val = "Something went wrong!";

            }


            return val;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }
            System.out.println("Get RefFrg result : " + s);
            Log.i("", ">>>>>" + s);
            // There are three outcomes. The error text hides the share button and shows N/A. A
            // body of exactly "false" with its JSON quotes, seven characters in all, hides the
            // button and shows a placeholder. Any other body is kept in shareReferralId and shown
            // exactly as received, quotes included.
            if (s.equalsIgnoreCase("Something went wrong!")) {
                bene_refershare_btn.setVisibility(View.GONE);
                bene_refercode_tv.setText(" Referral code - N/A ");
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            } else if (s.equalsIgnoreCase("\"false\"")) {

                bene_refershare_btn.setVisibility(View.GONE);
                bene_refercode_tv.setText("Referral code - 'X  X  X  X  X'");
            } else {
                bene_refershare_btn.setVisibility(View.VISIBLE);
                shareReferralId = s;
                bene_refercode_tv.setText(shareReferralId);
            }
        }
    }


}
