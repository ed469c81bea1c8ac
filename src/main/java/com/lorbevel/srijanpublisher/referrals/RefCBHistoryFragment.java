/*
 * Shows a referred user's history in a pop-up list fetched from the server on demand. Once the
 * pager reports the page visible, two header views get click listeners, and each starts an
 * AsyncTask. Both tasks POST the stored registration id to the same endpoint and differ only in
 * the JSON key they parse, free_promo_users or premium_users. The background step turns each array
 * entry into a string map kept in a fragment-level list. onPostExecute then either opens
 * loadAlertRecycler with that list or shows a "No History!" dialog. The lists and the two parsed
 * strings are fields written on the background thread and read on the UI thread.
 */
package com.lorbevel.srijanpublisher.referrals;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.OnBackPressedListener;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;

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

public class RefCBHistoryFragment extends Fragment implements ReferralPageAdapter.VisibleFragment ,
        OnBackPressedListener{
    private View view;
    private LinearLayout free_access_hlv,referral_earning_hlv;
    /**
     * Raw free_promo_users text from the last free-promo response. doInBackground writes it and
     * onPostExecute reads it again to choose which dialog to show.
     */
    private String freePromoString="";
    /**
     * Raw premium_users text from the last premium response, handled the same way by the premium
     * task.
     */
    private String premiumString="";

    /**
     * One list of row maps per history kind. Each task clears both lists before fetching, so after
     * a run only the list belonging to that task holds rows.
     */
    ArrayList<HashMap<String, String>> freepromo_list = new ArrayList<>();
    ArrayList<HashMap<String, String>> premium_list = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        freepromo_list.clear();
        premium_list.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The header views are kept in fields because click listeners are attached to them later,
        // in fragmentBecameVisible.
        view = inflater.inflate(R.layout.ref_cbhistory_frglayout, container, false);
        free_access_hlv = (LinearLayout)view.findViewById(R.id.free_access_hlv);
        referral_earning_hlv = (LinearLayout)view.findViewById(R.id.referral_earning_hlv);
        return view;
    }

    @Override
    public void fragmentBecameVisible() {

        // Listeners are attached here rather than in onCreateView, so taps do nothing until the
        // pager calls fragmentBecameVisible. This needs onCreateView to have run first, or the
        // header fields are still null. Each call replaces the earlier listener, and each tap
        // builds a new task instance because an AsyncTask can execute only once.
        free_access_hlv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ReferLearningHistoryFreePromo().execute();
            }
        });

        referral_earning_hlv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ReferLearningHistoryPremium().execute();
            }
        });
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Fetches the free-promo referrals. It shows a progress dialog and clears the shared lists,
     * downloads and parses on a background thread, then presents either the list dialog or the "No
     * History!" dialog.
     */
    class ReferLearningHistoryFreePromo extends AsyncTask<Void,Void,String> {
        ProgressDialog pdialog;
        /**
         * Accumulates the response body. doInBackground returns it unchanged on success, or
         * "false" on any failure, and onPostExecute treats "false" as no data.
         */
        String val ="";
        String postURL = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Loading...");
            pdialog.show();
            // Clears both lists, not only this task's, before the new fetch fills one of them.
            freepromo_list.clear();
            premium_list.clear();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                postURL = ConfigApp.BASEURL + "index.php/capp/ref_free_prem_tabs";
                Log.e("POST EXAM : ", "RefWal : " + postURL+" - "+ConfigApp.getKey( getActivity(), ConfigApp.REG_ID));
                URL url = new URL(postURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Waits at most 15 s to connect and 10 s between reads. A timeout throws inside
                // the outer try, which turns the result into "false".
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                List<PostValuesPair> pvlist = new ArrayList<>();
                // The only form field is reg_id, read from the app's stored config. The
                // empty-string prefix forces string concatenation, so a null key value would be
                // sent as the text "null".
                pvlist.add(new PostValuesPair("reg_id", "" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)));

                // Write the POST DATA
                try {
                    // Errors while writing the body are only logged. The request still goes on to
                    // connect and read, where a failure is caught by the outer handler.
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(pvlist));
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
                // Lines are joined with no separator, so the whole body reaches the JSON parser as
                // one string.
                Scanner inStream = new Scanner(conn.getInputStream());
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // After a network failure the parser below receives "false". That text is not a
                // JSON object, so it throws a JSONException and the result stays "false".
                val = "false";
            }


            try {
                JSONObject jobj = new JSONObject(val.toString());
                System.out.println("Ref Well History : " + jobj.toString());
                // getString throws if the key is absent, which sends control to the catch and
                // makes the result "false". A JSON null arrives here as the text "null", hence the
                // check that follows.
                freePromoString = jobj.getString("free_promo_users");
                System.out.println("Ref Well History 1 : " + freePromoString);

// Free Promo User History
                if (!TextUtils.isEmpty(freePromoString) && !freePromoString.equalsIgnoreCase("null")) {
                    // freePromoString holds the array as text, so it is parsed a second time into
                    // a JSONArray.
                    JSONArray jarr = new JSONArray(freePromoString);
                    System.out.println("Ref Well History 2 : " + jarr.toString());
                    System.out.println("Ref Well History 3 : " + jarr.length());

                    if (jarr.length() > 0){
                        // Each array entry becomes one map. Every field read below must be
                        // present; one missing field throws out of the loop, keeps the maps
                        // already added, and makes the result "false".
                        for (int i = 0; i < jarr.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject jobj1 = jarr.getJSONObject(i);
                            System.out.println("Ref Well jobj 4 : " + jobj1.toString());

                            String f_name = jobj1.getString("name");
                            String f_regdate = jobj1.getString("registered_date");
                            String f_statu = jobj1.getString("acc_stat");
                            String f_promotype = jobj1.getString("promo_type");
                            String f_lessongcount = jobj1.getString("lesson_count");
                            String f_testattend = jobj1.getString("test_attended");
                            String f_nologin = jobj1.getString("tot_no_of_logins");
                            String f_lastlogin = jobj1.getString("last_login");
                            String f_validity = jobj1.getString("validity_till");

                            // VIEWTYPE FREE tells RefCBHistoryAdapter which field set to bind.
                            // TATTENDED, NOLOGIN and LASTLOGIN are stored but the adapter does not
                            // display them.
                            map.put("VIEWTYPE","FREE");
                            map.put("NAME",f_name);
                            map.put("REGDATE",f_regdate);
                            map.put("ACCSTAT",f_statu);
                            map.put("PTYPE",f_promotype);
                            map.put("LESSONCOUNT",f_lessongcount);
                            map.put("TATTENDED",f_testattend);
                            map.put("NOLOGIN",f_nologin);
                            map.put("LASTLOGIN",f_lastlogin);
                            map.put("VALIDITYTILL",f_validity);
                            freepromo_list.add(map);
                        }
                    }else {
                        // An empty array counts as failure, so the user sees "No History!" rather
                        // than an empty list dialog.
                        val ="false";
                        System.out.println("Ref Well jobj 8 else "  );
                    }
                }else {
                    val ="false";
                    System.out.println("Ref Well jobj 4.0 else "  );
                }

                 } catch (JSONException e) {
                e.printStackTrace();
                     val ="false";
            } catch (Exception e) {
                e.printStackTrace();
                val ="false";
            }
            // On success this is the raw response body, which onPostExecute only compares with
            // "false".
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The task can finish after the fragment has left its activity; the dialog and
            // views below need one.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            if (pdialog != null) {/* Disable the progressbar */
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }
            }

            System.out.println("Get RefFrg result : " + result);
            Log.i("", ">>>>>" + result);
            // Every "false" result, whether from the network, from parsing or from an empty or
            // null array, reaches the else branch and its "No History!" dialog.
            if (!result.equalsIgnoreCase("false")) {

                if (!TextUtils.isEmpty(freePromoString) && !freePromoString.equalsIgnoreCase("null")) {
                    if (!freepromo_list.isEmpty()){
                        // The FREEACCESSHIS token makes loadAlertRecycler use the free-user title
                        // and the pink header colour.
                        loadAlertRecycler("FREEACCESSHIS",freepromo_list);
                    }
                } else {
                    // Builds an untitled, transparent, cancelable no-records dialog, the same one
                    // the failure branch below builds.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.alert_disabled);
                    LinearLayout disable_lv = (LinearLayout) dialog.findViewById(R.id.disable_lv);
                    TextView alert_disable_txt = (TextView) dialog.findViewById(R.id.alert_disable_txt);
                    ImageView alert_disable_img = (ImageView) dialog.findViewById(R.id.alert_disable_img);
                    alert_disable_img.setImageResource(R.drawable.no_records);
                    alert_disable_txt.setText("No History!");
                    alert_disable_txt.setTextColor(getResources().getColor(R.color.absent));
                    // These minimums are in pixels, so the dialog's on-screen size varies with
                    // screen density.
                    disable_lv.setMinimumWidth(800);
                    disable_lv.setMinimumHeight(800);

                    // Show Alert
                    dialog.show();
                }

            } else {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.alert_disabled);
                LinearLayout disable_lv = (LinearLayout) dialog.findViewById(R.id.disable_lv);
                TextView alert_disable_txt = (TextView) dialog.findViewById(R.id.alert_disable_txt);
                ImageView alert_disable_img = (ImageView) dialog.findViewById(R.id.alert_disable_img);
                alert_disable_img.setImageResource(R.drawable.no_records);
                alert_disable_txt.setText("No History!");
                alert_disable_txt.setTextColor(getResources().getColor(R.color.absent));
                disable_lv.setMinimumWidth(800);
                disable_lv.setMinimumHeight(800);

                // Show Alert
                dialog.show();
            }
        }
    }

    /**
     * Uses the same request, threading and dialogs as the free-promo task, but reads premium_users
     * and fills premium_list with PREM rows.
     */
    class ReferLearningHistoryPremium extends AsyncTask<Void,Void,String> {
        ProgressDialog pdialog;
        String val ="";
        String postURL = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Loading...");
            pdialog.show();
            freepromo_list.clear();
            premium_list.clear();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                postURL = ConfigApp.BASEURL + "index.php/capp/ref_free_prem_tabs";
                Log.e("POST EXAM : ", "RefWal : " + postURL+" - "+ConfigApp.getKey( getActivity(), ConfigApp.REG_ID));
                URL url = new URL(postURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                List<PostValuesPair> pvlist = new ArrayList<>();
                pvlist.add(new PostValuesPair("reg_id", "" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)));

                // Write the POST DATA
                try {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(pvlist));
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
                Scanner inStream = new Scanner(conn.getInputStream());
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                val = "false";
            }


            try {
                JSONObject jobj = new JSONObject(val.toString());
                System.out.println("Ref Well History : " + jobj.toString());
                // Missing-key and null-text cases are handled as in the free-promo task: both end
                // with the result "false".
                premiumString = jobj.getString("premium_users");
                System.out.println("Ref Well History 1.0 : " + premiumString);
                System.out.println("Ref Well History 4 : " + premiumString);

                // Premium User
                if (!TextUtils.isEmpty(premiumString) && !premiumString.equalsIgnoreCase("null")) {
                    JSONArray jarr1 = new JSONArray(premiumString);
                    System.out.println("Ref Well History 5 : " + jarr1.toString());
                    System.out.println("Ref Well History 6 : " + jarr1.length());

                    if (jarr1.length() > 0) {
                        for (int i = 0; i < jarr1.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject jobj2 = jarr1.getJSONObject(i);
                            System.out.println("Ref Well jobj 7 : " + jobj2.toString());

                            // Every one of these eight fields must exist in each entry. One
                            // missing field stops the loop and makes the result "false".
                            String reg_id = jobj2.getString("reg_id");
                            String p_lisensename = jobj2.getString("lisence_name");
                            String p_lisensetype = jobj2.getString("liscence_type");
                            String pa_method = jobj2.getString("payment_method");
                            String subs = jobj2.getString("subscription");
                            String cashamt = jobj2.getString("cashback_amt");
                            String subsamt = jobj2.getString("sub_amount");
                            String p_status = jobj2.getString("status");


                            // RECEIVEDON holds the subscription value and SUBSCRIPTIONON holds
                            // sub_amount. The adapter shows SUBSCRIPTIONON and never reads
                            // RECEIVEDON or REGID.
                            map.put("VIEWTYPE","PREM");
                            map.put("REGID",reg_id);
                            map.put("LISENCENAME",p_lisensename);
                            map.put("LISENCETYPE",p_lisensetype);
                            map.put("PAYMENTMETHOD",pa_method);
                            map.put("RECEIVEDON",subs);
                            map.put("SUBSCRIPTIONON",subsamt);
                            map.put("CASHBACKAMT",cashamt);
                            map.put("STATUS",p_status);
                            premium_list.add(map);
                        }
                    }else {
                        // An empty premium array is treated as failure and leads to the "No
                        // History!" dialog.
                        val ="false";
                        System.out.println("Ref Well jobj 8 else "  );
                    }
                }else {
                    val ="false";
                    System.out.println("Ref Well jobj 8 else "  );
                }

            } catch (JSONException e) {
                e.printStackTrace();
                val ="false";
            } catch (Exception e) {
                e.printStackTrace();
                val ="false";
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The task can finish after the fragment has left its activity; the dialog and
            // views below need one.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            if (pdialog != null) {/* Disable the progressbar */
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }
            }

            System.out.println("Get RefFrg result : " + result);
            Log.i("", ">>>>>" + result);
            if (!result.equalsIgnoreCase("false")) {

                if (!TextUtils.isEmpty(premiumString) && !premiumString.equalsIgnoreCase("null")) {
                    if (!premium_list.isEmpty()){
                        // The RFELEARNHIS token selects the paid-user title and header colour in
                        // loadAlertRecycler.
                        loadAlertRecycler("RFELEARNHIS",premium_list);
                    }
                } else {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.alert_disabled);
                    LinearLayout disable_lv = (LinearLayout) dialog.findViewById(R.id.disable_lv);
                    TextView alert_disable_txt = (TextView) dialog.findViewById(R.id.alert_disable_txt);
                    ImageView alert_disable_img = (ImageView) dialog.findViewById(R.id.alert_disable_img);
                    alert_disable_img.setImageResource(R.drawable.no_records);
                    alert_disable_txt.setText("No History!");
                    alert_disable_txt.setTextColor(getResources().getColor(R.color.absent));
                    disable_lv.setMinimumWidth(800);
                    disable_lv.setMinimumHeight(800);

                    // Show Alert
                    dialog.show();
                }

            } else {
                // Failure dialog, shown for network errors, unparsable bodies, a missing key and
                // null or empty arrays alike.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.alert_disabled);
                LinearLayout disable_lv = (LinearLayout) dialog.findViewById(R.id.disable_lv);
                TextView alert_disable_txt = (TextView) dialog.findViewById(R.id.alert_disable_txt);
                ImageView alert_disable_img = (ImageView) dialog.findViewById(R.id.alert_disable_img);
                alert_disable_img.setImageResource(R.drawable.no_records);
                alert_disable_txt.setText("No History!");
                alert_disable_txt.setTextColor(getResources().getColor(R.color.absent));
                disable_lv.setMinimumWidth(800);
                disable_lv.setMinimumHeight(800);

                // Show Alert
                dialog.show();
            }
        }
    }

    /**
     * Shows a non-cancelable dialog that lists the given rows through RefCBHistoryAdapter. The
     * title token, FREEACCESSHIS or RFELEARNHIS, selects the header text and background colour;
     * any other token leaves the layout's own defaults. Only the close image dismisses the dialog.
     */
    private void loadAlertRecycler(String title, ArrayList<HashMap<String, String>> ref_hislist){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent because the dialog supplies the window. As a result, layout
        // params set on the layout's root tag are not applied.
        View dialogLayout = inflater.inflate(R.layout.alert_ref_cbhistory_recycrview, null);
        builder.setView(dialogLayout);
        LinearLayout alert_recyc_lv = (LinearLayout) dialogLayout.findViewById(R.id.alert_recyc_lv);
        RecyclerView alert_recyclv = (RecyclerView) dialogLayout.findViewById(R.id.alert_recyclv);
        TextView alert_recyc_titletv = (TextView) dialogLayout.findViewById(R.id.alert_recyc_titletv);
        ImageView alert_recyclose_img = (ImageView)dialogLayout.findViewById(R.id.alert_recyclose_img);

        // Tells RecyclerView that changes to the items do not resize the list view itself.
        alert_recyclv.setHasFixedSize(true);
        alert_recyclv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter keeps this very list instance, so the dialog reads the fragment's own list
        // rather than a snapshot.
        RefCBHistoryAdapter adapter = new RefCBHistoryAdapter(getActivity(), ref_hislist);
        alert_recyclv.setAdapter(adapter);

        if (title.equalsIgnoreCase("FREEACCESSHIS")){
            alert_recyc_titletv.setText("Free Users History");
            alert_recyc_lv.setBackgroundColor(getResources().getColor(R.color.pink));
        }else if (title.equalsIgnoreCase("RFELEARNHIS")){
            alert_recyc_titletv.setText("Paid Users History");
            alert_recyc_lv.setBackgroundColor(getResources().getColor(R.color.absent));
        }

        // The dialog is created before the close listener is set because the listener captures it
        // in order to dismiss it.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        alert_recyclose_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
