/*
 * Shows a referral user's cash-reward history in two tabs, earnings and settlements, fetched from
 * the server and listed in a RecyclerView. Building the view, or tapping a tab, calls
 * userTransactionHistory with "Earn" or "Settle". That method empties the shared row list, shows a
 * blocking progress dialog and posts a form request tagged so onDestroyView can cancel it. The
 * response callback reads the array named for that tab, turns each JSON object into a string map
 * tagged with VIEWTYPE, and hands the list to the inner adapter. The adapter keeps a reference to
 * that same list and chooses labels, icon and fields for each row from VIEWTYPE, masking
 * settlement account numbers.
 */
package com.lorbevel.srijanpublisher.referrals;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * Implements ReferralPageAdapter.VisibleFragment, whose visibility callback here ends in the empty
 * refresh, and OnBackPressedListener. The row list outlives the view, while the view fields are
 * bound again in each onCreateView.
 */
public class RefTransactionHistoryFragment extends Fragment implements ReferralPageAdapter.VisibleFragment, OnBackPressedListener{

    private String TAG = RefTransactionHistoryFragment.class.getSimpleName();
    private View view;
    private ProgressDialog pDialog;
    private TextView ref_transhisttv,ref_earningtv,ref_settletv;
    private RecyclerView tran_recyclerview;
    private RefTransHistoryAdapter refTransHistoryAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Rows for whichever tab was last loaded. The adapter holds this same list object, so clearing
     * or filling it here changes what the adapter shows once it is notified.
     */
    private ArrayList<HashMap<String, String>> refTransactionHistyMaplist;
    /**
     * Last parsed response body and tab array. Both are overwritten on each response and read only
     * inside the callback that set them.
     */
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    /**
     * Raw text of the tab's array as returned by getString. A JSON null comes back as the text
     * "null", which is why that text is tested along with emptiness.
     */
    private String arraytoGetString="";
    /**
     * Tag put on every request from this screen, used both to enqueue and to cancel them.
     */
    private String tag_reftransaction_histy = "ref_transaction_history";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it survives view recreation; onCreateView then
        // refills it through a fresh request.
        refTransactionHistyMaplist  = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.ref_transaction_history, container, false);

        Fabric.with(getActivity());

        // Built against the activity and reused for every request. The show and hide helpers check
        // isShowing, so repeated calls never open a second dialog.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it while a request runs. Only the response
        // and error callbacks, or onDestroyView, hide it.
        pDialog.setCancelable(false);

        tran_recyclerview = (RecyclerView) view.findViewById(R.id.tran_recyclerview);
        ref_transhisttv = (TextView) view.findViewById(R.id.ref_transhisttv);
        ref_earningtv = (TextView) view.findViewById(R.id.ref_earningtv);
        ref_settletv = (TextView) view.findViewById(R.id.ref_settletv);

        // The initial state matches the Earn tab, with Earn highlighted orange with white text and
        // Settle grey, before the first load below.
        ref_transhisttv.setText("Earning Details");
        ref_transhisttv.setTextColor(getResources().getColor(R.color.green));
        ref_earningtv.setBackgroundColor(getResources().getColor(R.color.orange4));
        ref_earningtv.setTextColor(getResources().getColor(R.color.colorWhite));
        ref_settletv.setBackgroundColor(getResources().getColor(R.color.light_grey));
        ref_settletv.setTextColor(getResources().getColor(R.color.primarytextcolor));

        // Loads earnings as the default tab each time the view is built.
        userTransactionHistory("Earn");

        // Restyles the tabs to mark Earn active and reloads. Tapping the active tab again repeats
        // the request.
        ref_earningtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ref_transhisttv.setText("Earning Details");
                ref_transhisttv.setTextColor(getResources().getColor(R.color.green2));
                ref_earningtv.setBackgroundColor(getResources().getColor(R.color.orange4));
                ref_earningtv.setTextColor(getResources().getColor(R.color.colorWhite));
                ref_settletv.setBackgroundColor(getResources().getColor(R.color.light_grey));
                ref_settletv.setTextColor(getResources().getColor(R.color.primarytextcolor));
                userTransactionHistory("Earn");
            }
        });

        ref_settletv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests settlements first and then restyles. The styling runs synchronously
                // before any response can arrive, so this order has no visible effect.
                userTransactionHistory("Settle");
                ref_transhisttv.setText("Settlement Details");
                ref_transhisttv.setTextColor(getResources().getColor(R.color.blue2));
                ref_settletv.setBackgroundColor(getResources().getColor(R.color.orange4));
                ref_settletv.setTextColor(getResources().getColor(R.color.colorWhite));
                ref_earningtv.setBackgroundColor(getResources().getColor(R.color.light_grey));
                ref_earningtv.setTextColor(getResources().getColor(R.color.primarytextcolor));

            }
        });

        return view;
    }

    /**
     * Has no body, so becoming visible does not reload. Data changes only on view creation or a
     * tab tap.
     */
    public void refresh(){}

    @Override
    public void fragmentBecameVisible() {
        // Called through ReferralPageAdapter.VisibleFragment; with refresh empty it does nothing.
        refresh();
    }

    // Showing progress dialog box
    private void showProgressDialog(String msg) {
        // Sets the message only when the dialog is hidden, so a second call while it is showing
        // keeps the earlier message.
        if (!pDialog.isShowing()) {
            pDialog.setMessage(msg);
            pDialog.show();
        }
    }

    // Hiding progress dialog box
    private void hideProgressDialog() {
        // Guarded, so calling it twice, for example from a callback and then from onDestroyView,
        // has no further effect.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * calltype selects both the request's type parameter and the response key to read. Callers
     * here pass only "Earn" or "Settle", and it is compared case-insensitively.
     */
    private void userTransactionHistory( final String calltype) {
        // Emptied before the request so the old tab's rows disappear at once. Because the adapter
        // shares this list, the notify keeps RecyclerView's item count in step with it.
        refTransactionHistyMaplist.clear();
        if (refTransHistoryAdapter != null) {
            refTransHistoryAdapter.notifyDataSetChanged();
        }
        // Both tabs use the same endpoint; only the type parameter differs.
        final String reqURL = ConfigApp.BASEURL + "index.php/capp/cash_reward_transactions";
        // Shown before queuing. Each callback path below, and onDestroyView, hides it.
        showProgressDialog("Please wait...");
        System.out.println("In userRegisterEditOTP");

        // POST whose body is the form fields from getParams. Volley runs both listeners on the
        // main thread, so they touch views directly.
        StringRequest strRequest = new StringRequest(Request.Method.POST, reqURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        System.out.println("In userRegisterStepOne res : " + res);

                        Log.d(TAG, "UREOTP response is Success");
                        // Hidden before parsing so that a parse failure cannot leave the dialog
                        // up.
                        hideProgressDialog();
                        try {
                            // A body that is not a JSON object, or that lacks the tab's key,
                            // throws JSONException and goes to the catch below.
                            jsonObject = new JSONObject(res);

                            // The branch is chosen by the calltype captured when this request was
                            // made, not by anything in the response.
                            if(calltype.equalsIgnoreCase("Earn")){
                                arraytoGetString = jsonObject.getString("earnings");
                                System.out.println("Ref Well Transhisty 2 : " + arraytoGetString);
                                // Skips parsing when the value is empty or the text "null". Both
                                // cases hide the list and show No Records Found, as an empty array
                                // does.
                                if (!TextUtils.isEmpty(arraytoGetString) && !arraytoGetString.equalsIgnoreCase("null")) {
                                    jsonArray = new JSONArray(arraytoGetString);
                                    System.out.println("Ref Well Transhisty 2 : " + jsonArray.toString());
                                    System.out.println("Ref Well Transhisty 3 : " + jsonArray.length());
                                    if (jsonArray.length() > 0) {
                                        // Each element must be an object holding all six keys read
                                        // below. getString throws on a missing key, which ends the
                                        // loop and keeps the rows added so far in the list.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            HashMap<String, String> hMap1 = new HashMap<>();

                                            JSONObject jobj = jsonArray.getJSONObject(i);
                                            System.out.println("Ref Well jobj 4 : " + jobj.toString());

                                            String referralName = jobj.getString("referral_name");
                                            String paymentDate = jobj.getString("payment_date");
                                            String plan = jobj.getString("plan");
                                            String cashReward = jobj.getString("cash_reward");
                                            String amountPaid = jobj.getString("amount_paid");
                                            String status = jobj.getString("status");

                                            // VIEWTYPE records the tab so onBindViewHolder can
                                            // pick the row form. The other keys are the names the
                                            // adapter reads back for Earn rows.
                                            hMap1.put("VIEWTYPE", calltype);
                                            hMap1.put("referralName", referralName);
                                            hMap1.put("paymentDate", paymentDate);
                                            hMap1.put("Plan", plan);
                                            hMap1.put("amountPaid", amountPaid);
                                            hMap1.put("cashReward", cashReward);
                                            hMap1.put("status", status);

                                            refTransactionHistyMaplist.add(hMap1);

                                            // Runs after every add, so the view gets a new layout
                                            // manager and a new adapter over the same list on each
                                            // pass. For three items this happens three times, and
                                            // the adapter left attached is the one made last.
                                            if (!refTransactionHistyMaplist.isEmpty()) {
                                                tran_recyclerview.setVisibility(View.VISIBLE);
                                                linearLayoutManager = new LinearLayoutManager(getActivity());
                                                tran_recyclerview.setLayoutManager(linearLayoutManager);
                                                refTransHistoryAdapter = new RefTransHistoryAdapter(getActivity(), refTransactionHistyMaplist);
                                                tran_recyclerview.setAdapter(refTransHistoryAdapter);
                                            }
                                        }
                                    }else {
                                        // An array with no elements takes this path and hides the
                                        // list.
                                        tran_recyclerview.setVisibility(View.GONE);
                                        Toast.makeText(getContext(), "No Records Found", Toast.LENGTH_SHORT).show();
                                        System.out.println("Ref Well jobj 4.010 else ");
                                    }
                                } else {
                                    tran_recyclerview.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), "No Records Found", Toast.LENGTH_SHORT).show();
                                    System.out.println("Ref Well jobj 4.0 else ");
                                }
                            }else if(calltype.equalsIgnoreCase("Settle")){
                                // Mirrors the earnings branch, but reads the settlements key and
                                // seven fields per element.
                                arraytoGetString = jsonObject.getString("settlements");
                                System.out.println("Ref Well Transhisty 2 : " + arraytoGetString);
                                if (!TextUtils.isEmpty(arraytoGetString) && !arraytoGetString.equalsIgnoreCase("null")) {
                                    jsonArray = new JSONArray(arraytoGetString);
                                    System.out.println("Ref Well Transhisty 2 : " + jsonArray.toString());
                                    System.out.println("Ref Well Transhisty 3 : " + jsonArray.length());
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            HashMap<String, String> hMap1 = new HashMap<>();

                                            JSONObject jobj = jsonArray.getJSONObject(i);
                                            System.out.println("Ref Well jobj 4 : " + jobj.toString());

                                            String userName = jobj.getString("user_name");
                                            String paymentDate = jobj.getString("payment_date");
                                            // Kept as the full string here; masking happens only
                                            // when the row is bound.
                                            String accountNo = jobj.getString("account_no");
                                            String paymentMode = jobj.getString("payment_mode");
                                            String transactionNo = jobj.getString("transaction_no");
                                            String cashPaid = jobj.getString("cash_paid");
                                            String status = jobj.getString("status");

                                            // These keys must match the ones onBindViewHolder
                                            // reads for Settle rows, such as accountNo, cashPaid
                                            // and transactionNo.
                                            hMap1.put("VIEWTYPE", calltype);
                                            hMap1.put("userName", userName);
                                            hMap1.put("paymentDate", paymentDate);
                                            hMap1.put("accountNo", accountNo);
                                            hMap1.put("paymentMode", paymentMode);
                                            hMap1.put("transactionNo", transactionNo);
                                            hMap1.put("cashPaid", cashPaid);
                                            hMap1.put("status", status);

                                            refTransactionHistyMaplist.add(hMap1);

                                            // As in the earnings branch, each add installs a fresh
                                            // layout manager and adapter over the shared list.
                                            if (!refTransactionHistyMaplist.isEmpty()) {
                                                tran_recyclerview.setVisibility(View.VISIBLE);
                                                linearLayoutManager = new LinearLayoutManager(getActivity());
                                                tran_recyclerview.setLayoutManager(linearLayoutManager);
                                                refTransHistoryAdapter = new RefTransHistoryAdapter(getActivity(), refTransactionHistyMaplist);
                                                tran_recyclerview.setAdapter(refTransHistoryAdapter);
                                            }
                                        }
                                    }else {
                                        tran_recyclerview.setVisibility(View.GONE);
                                        Toast.makeText(getContext(), "No Records Found", Toast.LENGTH_SHORT).show();
                                        System.out.println("Ref Well jobj 4.010 else ");
                                    }
                                } else {
                                    tran_recyclerview.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), "No Records Found", Toast.LENGTH_SHORT).show();
                                    System.out.println("Ref Well jobj 4.0 else ");
                                }
                            }

                        } catch (final JSONException e) {
                            e.printStackTrace();
                            // Passes the exception and the activity to ConfigApp.FabriclogUser
                            // after printing the stack trace locally.
                            ConfigApp.FabriclogUser(getActivity(),e);
                            // Refreshes the adapter, if one exists, so any rows added before the
                            // failure are shown. Otherwise the list stays as left by the clear at
                            // the start.
                            if (refTransHistoryAdapter != null) {
                                refTransHistoryAdapter.notifyDataSetChanged();
                            }
                            Toast.makeText(getContext(), "Server error, try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures land here. The message may be null and is then logged
                // as "null".
                Log.d(TAG, "URSOne Error: " + error.getMessage());
                // The row list was already cleared, so the tab stays empty after a failed request.
                hideProgressDialog();
                Toast.makeText(getContext(), "Server error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The stored key from ConfigApp is turned into a String by the concatenation. A
                // null value would be sent as the text "null".
                params.put("reg_id", ConfigApp.getKey(getContext(), ConfigApp.REG_ID) + "");
                // Any calltype other than Earn, ignoring case, asks for settlements.
                if (calltype.equalsIgnoreCase("Earn")) {
                    params.put("type", "EARNINGS");
                }else {
                    params.put("type", "SETTLEMENTS");
                }
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Matches the form encoding that Volley uses for bodies built from getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // The tag lets onDestroyView cancel this request along with any others sent from this screen.
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strRequest, tag_reftransaction_histy);
    }

    @Override
    public void onDestroyView() {
        // Cancels this screen's requests when the fragment's view goes. A cancelled request runs
        // neither callback, so the progress dialog is closed here.
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_reftransaction_histy);
        hideProgressDialog();
        super.onDestroyView();
    }

    /**
     * Has no body, so a call through OnBackPressedListener takes no action here.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Inner class, so binding calls the enclosing fragment's getActivity for the icon drawables.
     * getActivity returns null once the fragment is detached.
     */
    public class RefTransHistoryAdapter extends RecyclerView.Adapter<RefTransHistoryAdapter.ViewHolder> {

        private Context context;
        /**
         * Replaced in the constructor by the caller's list, so the adapter and the fragment see
         * the same rows. The initial empty list is then discarded.
         */
        ArrayList<HashMap<String, String>> transHistrysummary_list = new ArrayList<>();

        public RefTransHistoryAdapter(Context context, ArrayList<HashMap<String, String>> transHistrysummary_list) {
            this.context = context;
            this.transHistrysummary_list = transHistrysummary_list;
        }

        /**
         * Every row uses the same layout whatever its VIEWTYPE; the differences are set in
         * onBindViewHolder.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.referral_transhistory_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The row form is chosen per position from VIEWTYPE. A map without that key would
            // throw here, but every row built in this file sets it.
            if (transHistrysummary_list.get(position).get("VIEWTYPE").equalsIgnoreCase("Earn")) {
                holder.transhistyitem_nametv.setText(transHistrysummary_list.get(position).get("referralName"));
                // The amount is prefixed with the R.string.rs text with no number formatting, so
                // the server's text appears as sent.
                holder.transhistyitem_amttv.setText(context.getResources().getString(R.string.rs) + transHistrysummary_list.get(position).get("amountPaid"));
                holder.transhistysubscribed_datetv.setText(transHistrysummary_list.get(position).get("paymentDate"));
                // The status colour is set in both branches, so a recycled holder never keeps the
                // previous row's colour. Only "Paid", in any letter case, gets green2.
                if (transHistrysummary_list.get(position).get("status").equalsIgnoreCase("Paid")) {
                    holder.transhistyitem_statustv.setTextColor(context.getResources().getColor(R.color.green2));
                } else {
                    holder.transhistyitem_statustv.setTextColor(context.getResources().getColor(R.color.primarytextcolor));
                }
                holder.transhistyitem_statustv.setText(transHistrysummary_list.get(position).get("status"));
                holder.transhistySubscribed_plantv.setText(transHistrysummary_list.get(position).get("Plan"));
                holder.transhisty_cashrewdstv.setText(context.getResources().getString(R.string.rs) + transHistrysummary_list.get(position).get("cashReward"));

                // Label texts are rewritten on every bind because Earn and Settle rows share
                // holders.
                holder.ref_histylabel1tv.setText("Subscribed plan : ");
                holder.ref_histylabel2tv.setText("Cash Rewards : ");

                holder.ref_histry_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.earning_icon));

            } else if (transHistrysummary_list.get(position).get("VIEWTYPE").equalsIgnoreCase("Settle")) {
                // Mask the account number except for its last four characters
                char[] temp = transHistrysummary_list.get(position).get("accountNo").toCharArray();
                int strleng = transHistrysummary_list.get(position).get("accountNo").length();
                String maskedcardno = "";
                // Keeps positions strleng-4 to strleng-1 and stars the rest. For "1234567890"
                // (length 10), indices 6 to 9 stay, giving "******7890". A string of four or fewer
                // characters is shown whole, since every index matches one of the four checks.
                for (int i = 0; i < temp.length; i++) {
                    if (i == strleng - 4 || i == strleng - 3 || i == strleng-2 || i == strleng-1) {
                        maskedcardno = maskedcardno + temp[i];
                    } else {
                        maskedcardno = maskedcardno + "*";
                    }
                }

                // On settlement rows the name slot holds the masked account number.
                holder.transhistyitem_nametv.setText(maskedcardno);
                holder.transhistyitem_amttv.setText(context.getResources().getString(R.string.rs) + transHistrysummary_list.get(position).get("cashPaid"));
                holder.transhistysubscribed_datetv.setText(transHistrysummary_list.get(position).get("paymentDate"));
                if (transHistrysummary_list.get(position).get("status").equalsIgnoreCase("Paid")) {
                    holder.transhistyitem_statustv.setTextColor(context.getResources().getColor(R.color.green2));
                } else {
                    holder.transhistyitem_statustv.setTextColor(context.getResources().getColor(R.color.primarytextcolor));
                }
                holder.transhistyitem_statustv.setText(transHistrysummary_list.get(position).get("status"));
                // The plan and cash-reward slots are reused for payment mode and transaction
                // number, with the labels below renamed to match.
                holder.transhistySubscribed_plantv.setText(transHistrysummary_list.get(position).get("paymentMode"));
                holder.transhisty_cashrewdstv.setText(transHistrysummary_list.get(position).get("transactionNo"));


                holder.ref_histylabel1tv.setText("Payment Method : ");
                holder.ref_histylabel2tv.setText("Transaction ID : ");

                // The drawable is loaded through the fragment's activity, which must still be
                // attached when the row binds.
                holder.ref_histry_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.settlement_icon));

            }
        }

        @Override
        public int getItemCount() {
            // Size of the shared list, so it changes as soon as the fragment clears or fills it.
            // notifyDataSetChanged tells RecyclerView to read it again.
            return transHistrysummary_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView transhistyitem_nametv, transhistysubscribed_datetv, transhistyitem_amttv,
                    transhistyitem_statustv, transhistySubscribed_plantv, transhisty_cashrewdstv,ref_histylabel1tv,ref_histylabel2tv;
            private ImageView ref_histry_img;

            /**
             * Looks up each child view once per inflated row, so binding does not search the
             * layout again.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                ref_histylabel1tv = (TextView) itemView.findViewById(R.id.ref_histylabel1tv);
                ref_histylabel2tv = (TextView) itemView.findViewById(R.id.ref_histylabel2tv);

                transhistyitem_nametv = (TextView) itemView.findViewById(R.id.transhistyitem_nametv);
                transhistysubscribed_datetv = (TextView) itemView.findViewById(R.id.transhistysubscribed_datetv);
                transhistyitem_amttv = (TextView) itemView.findViewById(R.id.transhistyitem_amttv);
                transhistyitem_statustv = (TextView) itemView.findViewById(R.id.transhistyitem_statustv);
                transhistySubscribed_plantv = (TextView) itemView.findViewById(R.id.transhistySubscribed_plantv);
                transhisty_cashrewdstv = (TextView) itemView.findViewById(R.id.transhisty_cashrewdstv);

                ref_histry_img = (ImageView) itemView.findViewById(R.id.ref_histry_img);
            }
        }
    }

}
