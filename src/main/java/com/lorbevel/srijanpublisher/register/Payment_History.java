/*
 * Shows the user's past payments and the invoice for any one of them. When the screen is created,
 * an AsyncTask posts the stored registration id to the server and parses the returned JSON array
 * into payhistory_arrayList, which an inner BaseAdapter then binds to the ListView. Tapping a row
 * sends a Volley POST with that row's payment history id, hides the list and fills a detail panel
 * with the invoice fields. The isphback flag records that the panel is showing, so that back
 * returns to the list instead of closing the screen.
 */
package com.lorbevel.srijanpublisher.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment_History extends AppCompatActivity{

    /**
     * JSON array parsed from the list response in doInBackground; the row loop reads it there.
     */
    JSONArray arr;
    /**
     * The row object being read during the current iteration of the loop in doInBackground.
     */
    JSONObject values;
    /**
     * Holds one map per payment, keyed PAYMENT_HISTORY_ID, ORDERID, TXNAMOUNT, SUBSCRIPTION_DESC
     * and TXNDATE. load_payment fills it, payment_adapter displays it, and the click listener
     * looks up rows in it by position.
     */
    ArrayList<HashMap<String, String>> payhistory_arrayList;
    payment_adapter adapter;
    load_payment lp;
    Tracker t;
    private Activity activity;
    /**
     * Serves as the Analytics screen name and as the log tag for the Volley callbacks.
     */
    private String TAG = Payment_History.class.getSimpleName();
    JSONParser jParser;
    ListView payment_listview;
    JSONObject jsonProductObject, c1;
    /**
     * Holds the most recent invoice response parsed in getPaymentInfoVolley.
     */
    private JSONObject jsonObject;
    /**
     * Tags the invoice request in the Volley queue so that onStop can cancel it by this tag.
     */
    private String tag_paymentinfo = "mypayment_info";
    /**
     * Non-cancelable dialog used only by the invoice request, through showProgressDialog and
     * hideProgressDialog.
     */
    private ProgressDialog pDialog;
    private LinearLayout paymenthistory_infolv;
    private TextView payhistory_planamttv, payhistory_paiddatetv, payhistory_nametv, payhistory_mobtv, payhistory_emailtv, payhistory_subamttv, payhistory_mrpamttv, payhistory_referralamttv, payhistory_discountamttv, payhistory_gstamttv, payhistory_paymenthodtv, payhistory_paidamttv, payhistory_receipttv, payhistory_amttv;
    /**
     * True while the invoice panel is showing. It is set when a response carries count, and
     * cleared by a JSON error or by onBackPressed.
     */
    private boolean isphback = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the app's handler for uncaught exceptions on all threads, before any layout or
        // network work starts.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Payment_History.this));
        setContentView(R.layout.payment_history_layout);
        activity = this;
        //Google Analytics
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Payment History");
        // The toolbar arrow goes through onBackPressed, so it closes an open invoice panel before
        // it leaves the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Fabric.with(activity);

        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Loading wait...");
        pDialog.setCancelable(false);
        payment_listview = (ListView) findViewById(R.id.payment_history_list);
        paymenthistory_infolv = (LinearLayout) findViewById(R.id.paymenthistory_infolv);
        payhistory_nametv = (TextView) findViewById(R.id.payhistory_nametv);
        payhistory_mobtv = (TextView) findViewById(R.id.payhistory_mobtv);
        payhistory_emailtv = (TextView) findViewById(R.id.payhistory_emailtv);
        payhistory_amttv = (TextView) findViewById(R.id.payhistory_amttv);
        payhistory_paiddatetv = (TextView) findViewById(R.id.payhistory_paiddatetv);
        payhistory_mrpamttv = (TextView) findViewById(R.id.payhistory_mrpamttv);
        payhistory_discountamttv = (TextView) findViewById(R.id.payhistory_discountamttv);
        payhistory_referralamttv = (TextView) findViewById(R.id.payhistory_referralamttv);
        payhistory_subamttv = (TextView) findViewById(R.id.payhistory_subamttv);
        payhistory_gstamttv = (TextView) findViewById(R.id.payhistory_gstamttv);
        payhistory_paidamttv = (TextView) findViewById(R.id.payhistory_paidamttv);
        payhistory_planamttv = (TextView) findViewById(R.id.payhistory_planamttv);
        payhistory_paymenthodtv = (TextView) findViewById(R.id.payhistory_paymenthodtv);
        payhistory_receipttv = (TextView) findViewById(R.id.payhistory_receipttv);
        payhistory_arrayList = new ArrayList<HashMap<String, String>>();

        // Both views start hidden. Only a successful load in onPostExecute reveals the list.
        payment_listview.setVisibility(View.GONE);
        paymenthistory_infolv.setVisibility(View.GONE);

        // The task runs once per onCreate and appends to the list created just above, so a
        // recreated activity starts from an empty list.
        lp = new load_payment();
        lp.execute();
        // The position indexes payhistory_arrayList directly, matching getItem in the adapter. The
        // stored id string becomes the p_id field of the invoice request.
        payment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getPaymentInfoVolley(payhistory_arrayList.get(position).get("PAYMENT_HISTORY_ID"));
            }
        });
    }

    //Progress Bar
    private void showProgressDialog(String message) {
        // If the dialog is already visible, the call neither shows it again nor changes its
        // message.
        if (!pDialog.isShowing()) {
            pDialog.setMessage(message);
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Does nothing when the dialog is already hidden, so both Volley callbacks and onStop can
        // call it in any order.
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    private void getPaymentInfoVolley(final String paymthistoryid){
        showProgressDialog("Loading...");
        System.out.println("In getPaymentInfoVolley");
        String url = ConfigApp.BASEURL + "index.php/capp/myaccount_invoice_info";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("In getPaymentInfoVolley res : " + response);
                    Log.d(TAG, "VAC response is Success");
                    hideProgressDialog();
                    try {
                        jsonObject = new JSONObject(response);
                        // isNull is true both when count is absent and when it is JSON null. In
                        // either case the views stay as they were and no toast appears.
                        if (!(jsonObject.isNull(("count")))) {
                            isphback = true;
                            payment_listview.setVisibility(View.GONE);
                            paymenthistory_infolv.setVisibility(View.VISIBLE);
                            payhistory_nametv.setText(jsonObject.getString("name"));
                            payhistory_mobtv.setText(jsonObject.getString("mobile"));
                            payhistory_emailtv.setText(jsonObject.getString("email"));
                            // Money fields are prefixed with the R.string.rs text. amount_paid
                            // appears twice, in the header and in the totals block.
                            payhistory_amttv.setText(getResources().getString(R.string.rs) + jsonObject.getString("amount_paid"));
                            payhistory_paiddatetv.setText("Paid on " + jsonObject.getString("payment_date"));
                            payhistory_mrpamttv.setText(getResources().getString(R.string.rs) + jsonObject.getString("mrp"));
                            payhistory_discountamttv.setText(getResources().getString(R.string.rs) + jsonObject.getString("discount"));
                            payhistory_referralamttv.setText(getResources().getString(R.string.rs) + jsonObject.getString("referral_discount"));
                            payhistory_subamttv.setText(getResources().getString(R.string.rs) + jsonObject.getString("subtotal"));
                            payhistory_gstamttv.setText(getResources().getString(R.string.rs) + jsonObject.getString("gst"));
                            payhistory_paidamttv.setText(getResources().getString(R.string.rs) + jsonObject.getString("amount_paid"));
                            // A plan value of "1" shows "1 Month". Any other value, for example
                            // "3", shows "3 Month(s)".
                            if(jsonObject.getString("subscription_plan").equalsIgnoreCase("1")) {
                                payhistory_planamttv.setText(jsonObject.getString("subscription_plan") + " Month");
                            }else {
                                payhistory_planamttv.setText(jsonObject.getString("subscription_plan") + " Month(s)");
                            }
                            payhistory_paymenthodtv.setText(jsonObject.getString("payment_method"));
                            payhistory_receipttv.setText(jsonObject.getString("receipt_number"));
                        }
                    } catch (JSONException e) {
                        ConfigApp.FabriclogUser(activity, e);
                        e.printStackTrace();
                        isphback = false;
                        payment_listview.setVisibility(View.VISIBLE);
                        paymenthistory_infolv.setVisibility(View.GONE);
                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network failure only dismisses the dialog and shows a toast. The views and
                    // isphback keep their current state.
                    Log.d(TAG, "VAC Error: " + volleyError.getMessage());
                    hideProgressDialog();
                    Toast.makeText(activity, "Network error, try again!", Toast.LENGTH_SHORT).show();

                }
            })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Concatenating with an empty string turns a null id into the text "null" instead
                // of leaving the map value null.
                params.put("p_id", ""+paymthistoryid);
                return params;

            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the form encoding that StringRequest uses for the body it builds from
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Sets an initial timeout of 0 ms and allows at most one retry. A backoff multiplier of 1
        // keeps the timeout from growing between attempts.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        // The request goes into the app-wide queue under tag_paymentinfo.
        GoogleAnalyticsApp.getInstance().addToRequestQueue(postRequest, tag_paymentinfo);
    }
    @Override
    public void onBackPressed()
    {
        // While the invoice panel is showing, back builds a fresh adapter over the same list and
        // shows the list again. Otherwise the default back handling runs.
        if (isphback) {
            isphback = false;
            adapter = new payment_adapter(getApplicationContext(), payhistory_arrayList);
            payment_listview.setAdapter(adapter);
            payment_listview.setVisibility(View.VISIBLE);
            paymenthistory_infolv.setVisibility(View.GONE);
        }
        else super.onBackPressed();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop reports are paired across onStart and onStop for Analytics activity
        // tracking.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // A cancelled Volley request does not deliver to its listeners, so no invoice callback
        // touches the views after the activity stops.
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_paymentinfo);
        hideProgressDialog();
    }

    /**
     * Adapts the list of payment maps to row views. It keeps a reference to the caller's list
     * instead of a copy, so row count and contents follow that list.
     */
    public class payment_adapter extends BaseAdapter {

        Context con;
        ArrayList<HashMap<String, String>> list;
        LayoutInflater inflater;
        TextView order_id, amount, months, transcation_date;


        payment_adapter(Context con, ArrayList<HashMap<String, String>> list) {
            this.con = con;
            this.list = list;
            // The inflater comes from whatever context is passed in. Both call sites pass the
            // application context.
            inflater = (LayoutInflater) this.con
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused as is. A new one is inflated only when none is offered, and
            // without a parent.
            if (view == null)
                view = inflater.inflate(R.layout.payment_custom_adapter_layout, null);

            // The four TextView fields are reassigned on each call, so they refer only to the row
            // bound most recently.
            order_id = (TextView) view.findViewById(R.id.order_id);
            amount = (TextView) view.findViewById(R.id.amount);
            transcation_date = (TextView) view.findViewById(R.id.date);
            months = (TextView) view.findViewById(R.id.months);

            order_id.setText(": " + list.get(position).get("ORDERID"));
            amount.setText(con.getResources().getString(R.string.rs) + list.get(position).get("TXNAMOUNT"));
            // TXNDATE goes through parseDateToddMMyyyy. Text in the form yyyy-MM-dd HH:mm:ss
            // becomes day, short month name and year, then three spaces, then hours and minutes,
            // with the seconds dropped.
            transcation_date.setText("Paid on " + parseDateToddMMyyyy(list.get(position).get("TXNDATE")));
            months.setText(": " + list.get(position).get("SUBSCRIPTION_DESC"));

            return view;
        }
        // Returns the input unchanged when it cannot be parsed
        @SuppressLint("SimpleDateFormat")
        public String parseDateToddMMyyyy(String time) {
            // Both formatters use the device's default locale and time zone, so the month
            // abbreviation follows the device language. DateFormat.parse needs only the start of
            // the text to match.
            String inputPattern = "yyyy-MM-dd HH:mm:ss";
            String outputPattern = "dd-MMM-yyyy   HH:mm";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            try {
                try {
                    time = outputFormat.format(inputFormat.parse(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } catch (android.net.ParseException e) {
                e.printStackTrace();
                time = null;
            }
            return time;
        }
    }

    /**
     * Loads the payment list on a background thread and returns a status string to onPostExecute.
     * That string is either the raw response, when rows were read, or one of two fixed messages
     * that onPostExecute compares against.
     */
    class load_payment extends AsyncTask<Void, Void, String> {
        /**
         * Response lines are appended to this value, and each failing step overwrites it with
         * "Something went wrong".
         */
        String val = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The task owns this dialog. Touches outside the dialog don't dismiss it, but the
            // dialog's default cancelable setting still lets back dismiss it.
            pd = new ProgressDialog(Payment_History.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait a few moments...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL + "index.php/capp/get_payment_info");
                System.out.println("Payment history: "+url +" >> "+ ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID));
            } catch (MalformedURLException e) {
                val = "Something went wrong";
                Log.d("Payment history - ",url +" >> "+ ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID));
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                val = "Something went wrong";
                e.printStackTrace();
            }
            // The read timeout is 10 seconds and the connect timeout is 15 seconds.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            try {
                conn.setRequestMethod("POST");
            } catch (ProtocolException x) {
                // A ProtocolException is sent to Analytics as a non-fatal exception with a
                // description built from the thread name.
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Payment_History.this, null) // Context and optional collection of package names to be used to determine if a StackTraceElement is "in-app".
                                .getDescription(Thread.currentThread().getName(), x)) // The name of the thread on which the exception occurred.
                        .setFatal(false) // False indicates a caught exception.
                        .build()
                );
                val = "Something went wrong";

            }

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setDoInput(true);
            // setDoOutput must be true before getOutputStream can be used to write the POST body.
            conn.setDoOutput(true);
            List<PostValuesPair> postParams = new ArrayList<PostValuesPair>();

            // The body carries one field, reg_id, read through ConfigApp.getKey. A null key
            // becomes the text "null".
            postParams.add(new PostValuesPair("reg_id", "" + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID)));
            OutputStream os = null;
            try {
                os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // ConfigApp.getQuery turns the pair list into the body text, which is written as
                // UTF-8. Closing the writer flushes it and closes the stream beneath it.
                writer.write(ConfigApp.getQuery(postParams));
                writer.flush();
                writer.close();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
                val = "Something went wrong";
            }
            try {
                // getOutputStream has already opened the connection when it succeeded, and
                // HttpURLConnection ignores connect on an open connection.
                conn.connect();
            } catch (IOException e) {
                e.printStackTrace();
                val = "Something went wrong";
            }
            Scanner inStream = null;

        try {
            // Lines are joined with no separator, which JSON allows between tokens.
            inStream = new Scanner(conn.getInputStream());

            while (inStream.hasNextLine())
                val += (inStream.nextLine());
            inStream.close();

        } catch (IOException e) {
            val = "Something went wrong";
            e.printStackTrace();
        }
        try {
            // If parsing fails, arr keeps its earlier value, which is null on the first run. In
            // that case the length call below throws, and the outer catch turns the exception into
            // the same error message.
            arr = new JSONArray(val);
        } catch (JSONException e) {
            e.printStackTrace();
            val = "Something went wrong";
        }
            try {
                // An empty array yields "No records found". A missing key in any object stops the
                // loop, keeps the rows already added and sets the error message, so onPostExecute
                // hides the list.
                if (arr.length() > 0) {
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("PAYMENT_HISTORY_ID", "" + values.getString("PAYMENT_HISTORY_ID"));
                            map.put("ORDERID", "" + values.getString("ORDERID"));
                            map.put("TXNAMOUNT", "" + values.getString("TXNAMOUNT"));
                            map.put("SUBSCRIPTION_DESC", "" + values.getString("SUBSCRIPTION_DESC"));
                            map.put("TXNDATE", "" + values.getString("TXNDATE"));
                            payhistory_arrayList.add(map);
                        }

                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(new StandardExceptionParser(Payment_History.this, null) // Context and optional collection of package names to be used to determine if a StackTraceElement is "in-app".
                                        .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                                .setFatal(false) // False indicates a caught exception.
                                .build()
                        );
                        Log.e("Error Message", e.getMessage());
                        val = "Something went wrong";
                    }
                } else {
                    val = "No records found";
                }
            }catch (Exception x){
                x.printStackTrace();
                val = "Something went wrong";
            }
            // On success this returns the raw JSON text. Because it matches neither fixed message,
            // onPostExecute treats it as success.
            return val;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The null check covers the case where onPreExecute did not create the dialog.
            if (pd != null && pd.isShowing())
                pd.dismiss();
            // The comparison ignores case and checks only the two fixed messages. Any other string
            // counts as a loaded list.
            if (!s.equalsIgnoreCase("Something went wrong") && !s.equalsIgnoreCase("No records found")) {
                adapter = new payment_adapter(getApplicationContext(), payhistory_arrayList);
                payment_listview.setAdapter(adapter);
                payment_listview.setVisibility(View.VISIBLE);
                paymenthistory_infolv.setVisibility(View.GONE);

            } else  {
                payment_listview.setVisibility(View.GONE);
                paymenthistory_infolv.setVisibility(View.GONE);
                // On failure both views stay hidden, and the toast shows the status message
                // itself, for example "No records found".
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
