/*
 * Loads the signed-in user's referral wallet entries from the server and lists them, or shows a
 * text view when there are none. onCreateView sends a Volley POST carrying the stored registration
 * id. The response listener turns each "my_wallet" entry into a map of display strings in the
 * shared walletsummary_list, and walletSummary then attaches a RefWalletAdapter that reads that
 * same list. A progress dialog covers the request. onStop cancels queued requests under
 * tag_referralSummary, and if the dialog was still up it marks the load as pending so onStart
 * sends it again.
 */
package com.lorbevel.srijanpublisher.referrals;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.OnBackPressedListener;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefWalletFragment extends Fragment implements ReferralPageAdapter.VisibleFragment, OnBackPressedListener {

    private RecyclerView refsummary_recycleview;
    private TextView ref_walletsummarytv;
    private LinearLayoutManager linearLayoutManager;
    private View view;
    private ProgressDialog pDialog;
    /**
     * Set by onStop only when a request was still running, then read and cleared by onStart to
     * resend it once.
     */
    private boolean walletRequestPending;
    private String TAG = "RefWalletFragment";
    private JSONObject jsonObject;

    public RefWalletFragment() {
    }


    /**
     * Shared with RefWalletAdapter by reference. Each row's keys ("Plan", "paymentDate", "Status",
     * "referralName", "cashReward") must match what onBindViewHolder reads. The list is cleared
     * before each request and on a parse failure.
     */
    private ArrayList<HashMap<String, String>> walletsummary_list = new ArrayList<>();
    /**
     * Requests are queued and cancelled under this one tag, so addToRequestQueue and the cancel in
     * onStop must keep using the same value.
     */
    private String tag_referralSummary = "referral_summarydetail";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(getActivity());

        // One dialog per fragment instance, shared by showProgressDialog, hideProgressDialog and
        // onStop; it cannot be cancelled, so it stays up until the response or error listener
        // hides it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ref_wallet_frglayout, container, false);
        /**** find views by id ****/
        refsummary_recycleview = (RecyclerView) view.findViewById(R.id.refsummary_recycleview);
        ref_walletsummarytv = (TextView) view.findViewById(R.id.ref_walletsummarytv);
        /***  set view visibility ***/
        refsummary_recycleview.setVisibility(View.VISIBLE);
        ref_walletsummarytv.setVisibility(View.GONE);

      /**** get referral wallet summary details ****/
        getWalletSummary();
        return view;
    }

    @Override
    public void onBackPressed() {

    }

    public void refresh() {

    }

    @Override
    public void fragmentBecameVisible() {
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before the resend, so a later start without an interrupted request
        // does not load again.
        if (walletRequestPending) {
            walletRequestPending = false;
            getWalletSummary();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by tag stops Volley from delivering a reply to the listeners after the
        // fragment has stopped.
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_referralSummary);
        // Both listeners hide the dialog, so a dialog still showing means no reply has arrived.
        // The load is treated as unfinished and left for onStart.
        if (pDialog.isShowing()) {
            hideProgressDialog();
            walletRequestPending = true;
        }
    }

    private void showProgressDialog(String msg) {
        // If the dialog is already showing, the call does nothing and the message is not changed.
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

    private void getWalletSummary() {

        // Clearing first keeps rows from an earlier load out of the new result, since rows are
        // only ever appended below.
        walletsummary_list.clear();
        showProgressDialog("Please wait...");
        //Creating a string request
        System.out.println("In getWalletSummary");
        // Form POST to my_wallet_summary. Volley calls both listeners on the main thread, so they
        // can touch the views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ConfigApp.BASEURL + "index.php/capp/my_wallet_summary",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In getWalletSummary res : " + response);
                        Log.d(TAG, "RWSumry response is Success");
                        hideProgressDialog();
                        try {
                            // A body that is not a JSON object lands in the catch, which clears
                            // the list and shows the empty text.
                            jsonObject = new JSONObject(response);
                            // A missing or JSON-null "my_wallet" adds no rows, which leads to the
                            // empty-state branch below.
                            if (!jsonObject.isNull("my_wallet")) {
                                String jsonResponse = jsonObject.getJSONArray("my_wallet").toString();
                                System.out.println("Ref Well jobj 2 : " + jsonResponse);
                                JSONArray jsonArray = new JSONArray(jsonResponse);
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        HashMap<String, String> wallet_map = new HashMap<>();
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        System.out.println("Ref Well jobj 3.1 : " + obj.toString());
                                        // These four fields are required. If one is absent,
                                        // getString throws and ends the loop, and the catch
                                        // drops the rows added so far.
                                        String payment_date = obj.getString("payment_date");
                                        String amt_paid = obj.getString("amount_paid");
                                        String plan = obj.getString("plan");
                                        String status = obj.getString("status");
                                        wallet_map.put("Plan", plan);
                                        wallet_map.put("paymentDate", payment_date);
                                        wallet_map.put("Status", status);
                                        // Optional fields get defaults. For example, an entry with
                                        // "cash_reward": null and no "referral_name" is stored as
                                        // cashReward "0.00" and referralName "NoName".
                                        if (!obj.isNull("referral_name")) {
                                            wallet_map.put("referralName", obj.getString("referral_name"));
                                        } else {
                                            wallet_map.put("referralName", "NoName");
                                        }
                                        if (!obj.isNull("cash_reward")) {
                                            wallet_map.put("cashReward", obj.getString("cash_reward"));
                                        } else {
                                            wallet_map.put("cashReward", "0.00");
                                        }
                                        walletsummary_list.add(wallet_map);
                                    }
                                }
                            }
                            // At least one row builds the adapter. Otherwise, as with an empty
                            // "my_wallet" array, the list is hidden and ref_walletsummarytv shown.
                            if (walletsummary_list.size() != 0) {
                                walletSummary();
                            }else{
                                refsummary_recycleview.setVisibility(View.GONE);
                                ref_walletsummarytv.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ConfigApp.FabriclogUser(getActivity(),e);
                            walletsummary_list.clear();
                            refsummary_recycleview.setVisibility(View.GONE);
                            ref_walletsummarytv.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "RWSumry Error: " + volleyError.getMessage());
                        // Only the dialog and a toast change here; the views keep their current
                        // visibility and the list stays as cleared before the request.
                        hideProgressDialog();
                        Toast.makeText(getContext(), "Server error, try again!", Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The "" + prefix turns a null key into the text "null" rather than leaving the
                // value null.
                params.put("reg_id", "" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Declares the same form encoding as the body that getParams builds.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;

            }
        };

        //Adding request to the queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(stringRequest, tag_referralSummary);

    }

    private void walletSummary() {
        // A new layout manager and adapter are made on each successful load, replacing any from an
        // earlier load.
        if (!walletsummary_list.isEmpty()) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            refsummary_recycleview.setLayoutManager(linearLayoutManager);
            //Initializing Adapter
            refWalletAdapter = new RefWalletAdapter(getActivity(), walletsummary_list);
            //Adding adapter
            refsummary_recycleview.setAdapter(refWalletAdapter);
        }
    }

    private RefWalletAdapter refWalletAdapter;

    /**
     * Binds one wallet map to one row layout; it reads the fragment's list and does not copy it.
     */
    public class RefWalletAdapter extends RecyclerView.Adapter<RefWalletAdapter.ViewHolder> {
        ArrayList<HashMap<String, String>> walletsummary_list = new ArrayList<>();
        private Context context;

        public RefWalletAdapter(Context context, ArrayList<HashMap<String, String>> walletsummary_list) {
            this.context = context;
            // Replaces the field's own empty list with the caller's list, so later changes to that
            // list show up here.
            this.walletsummary_list = walletsummary_list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.referral_walletitem_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RefWalletAdapter.ViewHolder holder, int position) {
            holder.walletitem_nametv.setText(walletsummary_list.get(position).get("referralName"));
            holder.walletitem_amttv.setText(context.getResources().getString(R.string.rs) + walletsummary_list.get(position).get("cashReward"));
            holder.subscribed_datetv.setText(walletsummary_list.get(position).get("paymentDate"));
            holder.Subscribed_plantv.setText(walletsummary_list.get(position).get("Plan"));
            // "Paid" in any letter case shows in green2, and anything else in primarytextcolor.
            // Both branches set the colour, so a recycled row never keeps the colour from its last
            // item.
            if (walletsummary_list.get(position).get("Status").equalsIgnoreCase("Paid")) {
                holder.walletitem_statustv.setTextColor(context.getResources().getColor(R.color.green2));
            } else {
                holder.walletitem_statustv.setTextColor(context.getResources().getColor(R.color.primarytextcolor));
            }
            holder.walletitem_statustv.setText(walletsummary_list.get(position).get("Status"));

        }

        @Override
        public int getItemCount() {
            // Matches the shared list's size. After a new load, walletSummary sets a fresh adapter
            // rather than notifying this one.
            return walletsummary_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView walletitem_nametv, walletitem_amttv, subscribed_datetv, Subscribed_plantv, walletitem_statustv;

            public ViewHolder(View itemView) {
                super(itemView);
                walletitem_nametv = (TextView) itemView.findViewById(R.id.walletitem_nametv);
                walletitem_amttv = (TextView) itemView.findViewById(R.id.walletitem_amttv);
                subscribed_datetv = (TextView) itemView.findViewById(R.id.subscribed_datetv);
                Subscribed_plantv = (TextView) itemView.findViewById(R.id.Subscribed_plantv);
                walletitem_statustv = (TextView) itemView.findViewById(R.id.walletitem_statustv);
            }
        }
    }
}
