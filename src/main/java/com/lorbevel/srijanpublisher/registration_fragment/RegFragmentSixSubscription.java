/*
 * Shows the registration step where the user picks a subscription plan, and sends the choice
 * before opening NewRegPayment_confirmation. SubScriptionList fetches plan rows into parallel
 * lists and a SubscriptionBean list, which the inner adapter shows in a two-column grid. Tapping a
 * card or its radio button makes itemCheckChanged store the chosen index, amounts and id in
 * fragment fields. The pay button calls userPayNowConform only once an index is set, and that
 * request reads those fields for its form body and its intent extras. onStop cancels both tagged
 * requests, and onStart fetches the plans again if none were loaded before the stop.
 */
package com.lorbevel.srijanpublisher.registration_fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.newregistration.NewRegPayment_confirmation;
import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a NewRegisterActivity, because onCreateView casts getActivity() to it to show
 * and title the action bar.
 */
public class RegFragmentSixSubscription extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private View view;
    private OnFragmentInteractionListener mListener;
    private RecyclerView subscription_rcycview;
    private ProgressDialog pDialog;
    /**
     * ret is set to "Something wrong" when the plan response is empty or not a JSON array, and the
     * plan grid is built only while ret holds any other value.
     */
    private String TAG = RegFragmentSixSubscription.class.getSimpleName(), ret = "";
    private LinearLayout plan_paynow_lv;
    private TextView plan_buyamttv;
    /**
     * payment_pos is the grid index of the chosen plan and stays -1 until the user taps one, which
     * is what the pay button checks; the amounts are whole numbers, with final_amt = total_amt -
     * discount_amt.
     */
    private int payment_pos = -1, total_amt = 0, discount_amt = 0, final_amt = 0;
    private GridLayoutManager gridLayoutManager;
    private JSONArray jsonArray;
    private JSONObject jsonObject;
    /**
     * These lists are filled together from each server row, so index i in every list refers to the
     * same plan; payment_pos indexes subscrn_id and subscrn_duration as well as the bean list.
     */
    private ArrayList<String> subscrn_id, subscrn_name, subscrn_amt, subscrn_duration, special_discount;
    /**
     * Four fixed labels and four colors, handed to plans by index in SubScriptionList.
     */
    private ArrayList<String> subscrp_listtitle, subscrp_colorlist;
    private ArrayList<SubscriptionBean> subscrBeanArrayList;
    private CustomSubscripAdapter customSubscripAdapter;
    /**
     * Server id of the chosen plan, sent as s_id in the update request; it stays empty until a
     * plan is tapped.
     */
    private String subscription_id = "";
    /**
     * Volley tags for the two requests, so onStop can cancel each of them by tag.
     */
    private String tag_subscriptionlist = "user_subscription";
    private String tag_userpaynowconfirm = "user_payconfirm";
    /**
     * Set in onStop when no plans had been loaded, so that onStart fetches them again.
     */
    private boolean reloadPlans = false;

    public RegFragmentSixSubscription() {
        // Required empty public constructor
    }

    /**
     * The strings go into the arguments bundle rather than into fields, because Android re-creates
     * fragments through the empty constructor but keeps their arguments; onCreate reads them back.
     */
    public static RegFragmentSixSubscription newInstance(String param1, String param2) {
        RegFragmentSixSubscription fragment = new RegFragmentSixSubscription();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Fabric.with(getActivity());
        // The dialog cannot be cancelled by the user, so it stays up while a request runs and is
        // closed only through hideProgressDialog.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        // These lists are created once per fragment instance and outlive re-creation of the view;
        // onCreateView and the response handler clear them before refilling.
        jsonArray = new JSONArray();
        jsonObject = new JSONObject();
        subscrBeanArrayList = new ArrayList<>();
        subscrn_id = new ArrayList<>();
        subscrn_name = new ArrayList<>();
        subscrn_amt = new ArrayList<>();
        subscrn_duration = new ArrayList<>();
        special_discount = new ArrayList<>();
        subscrp_listtitle = new ArrayList<>();
        subscrp_colorlist = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reg_six_subscription, container, false);
        ((NewRegisterActivity) getActivity()).onSectionActionbarShow(true);
        ((NewRegisterActivity) getActivity()).onSectionAttached("Subscription Plan");
        subscription_rcycview = (RecyclerView) view.findViewById(R.id.subscription_rcycview);
        plan_paynow_lv = (LinearLayout) view.findViewById(R.id.plan_paynow_lv);
        plan_buyamttv = (TextView) view.findViewById(R.id.plan_buyamttv);

        // The lists are created only in onCreate, so clearing them first keeps exactly four titles
        // and four colors when the view is rebuilt for the same fragment.
        subscrp_listtitle.clear();
        subscrp_colorlist.clear();
        subscrp_listtitle.add("MOST POPULAR");
        subscrp_listtitle.add("BEST BUY");
        subscrp_listtitle.add("FAIR CHOICE");
        subscrp_listtitle.add("BEST VALUE");

        subscrp_colorlist.add("#ad48e6");
        subscrp_colorlist.add("#2eade4");
        subscrp_colorlist.add("#e75f37");
        subscrp_colorlist.add("#89d147");

        // The fetch below already covers this view, so the flag is reset; otherwise onStart, which
        // runs after onCreateView, would send a second request.
        reloadPlans = false;
        SubScriptionList();
        // The total starts empty, and itemCheckChanged fills in the price once a plan is picked.
        plan_buyamttv.setText("");

        plan_paynow_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of -1 means nothing has been picked yet; any other value is the index
                // stored by itemCheckChanged.
                if (payment_pos != -1) {
                    userPayNowConform();
                } else {
                    Toast.makeText(getActivity(), "Please select subscription plan", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * The dialog is shown only when it is not already showing, so overlapping calls keep a single
     * dialog and do not change its message while it is up.
     */
    private void showProgressDialog(String msg) {
        if (!pDialog.isShowing()) {
            pDialog.setMessage(msg);
            pDialog.show();
        }
    }

    /**
     * The dialog is dismissed only when it is showing, so the response handlers, the error
     * handlers and onStop can all call this without checking first.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * To get subscription plan list
     */
    private void SubScriptionList() {
        showProgressDialog("Please wait...");
        System.out.println("In SubScriptionList");
        // This is a GET with no body, and the response is expected to be a JSON array with one
        // object per plan.
        StringRequest strReq = new StringRequest(Request.Method.GET, ConfigApp.BASEURL +
                "index.php/capp/get_list_of_subscription_amt_for_app",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In SubScriptionList res : " + response);
                        Log.d(TAG, "SubSL response is Success");
                        hideProgressDialog();
                        // The lists are cleared before parsing, so a reload replaces the previous
                        // plans instead of appending to them.
                        subscrn_id.clear();
                        subscrn_name.clear();
                        subscrn_amt.clear();
                        subscrn_duration.clear();
                        special_discount.clear();
                        try {
                            // A response that is not a JSON array throws here and reaches the
                            // outer catch, which sets ret.
                            jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                try {
                                    // getString throws JSONException when a key is missing, and
                                    // the inner catch logs it and keeps the rows added so far. The
                                    // five adds for a row come only after its five reads, so the
                                    // lists stay the same length.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonObject = jsonArray.getJSONObject(i);
                                        String rowId = jsonObject.getString("SUBSCRIPTION_ID").toString().trim();
                                        String rowName = jsonObject.getString("SUBSCRIPTION_DESC").toString().trim();
                                        String rowAmt = jsonObject.getString("SUBSCRIPTION_AMOUNT").toString().trim();
                                        String rowDuration = jsonObject.getString("SUBSCRIPTION_DURATION").toString().trim();
                                        String rowDiscount = jsonObject.getString("SPECIAL_DISCOUNT").toString().trim();
                                        subscrn_id.add(rowId);
                                        subscrn_name.add(rowName);
                                        subscrn_amt.add(rowAmt);
                                        subscrn_duration.add(rowDuration);
                                        special_discount.add(rowDiscount);
                                    }
                                } catch (JSONException e) {
                                    Log.e("Error Message", e.getMessage());
                                    ConfigApp.FabriclogUser(RegFragmentSixSubscription.this.getActivity(), e);
                                }
                            } else {
                                // An empty array counts as a failure, just like a response that
                                // cannot be parsed.
                                ret = "Something wrong";
                            }
                        } catch (Exception e) {
                            ret = "Something wrong";
                            ConfigApp.FabriclogUser(RegFragmentSixSubscription.this.getActivity(), e);
                        }

                        if (!ret.equalsIgnoreCase("Something wrong")) {
                            ArrayList<String> subscriptiondata = new ArrayList<String>();
                            subscrBeanArrayList.clear();
                            // Beans are built in list order, so bean index i matches subscrn_id
                            // index i, which userPayNowConform relies on when it reads
                            // payment_pos.
                            for (int i = 0; i < subscrn_id.size(); i++) {
                                String subScripstr_name = subscrn_name.get(i) + " - " + getActivity().getResources().getString(R.string.rs) + " " + subscrn_amt.get(i).toString();
                                System.out.println("Get subscription value : " + subScripstr_name);
                                subscriptiondata.add(subScripstr_name);

                                // Each plan takes the title and color at its own index, so the
                                // first server row gets "MOST POPULAR" and the first color, the
                                // second "BEST BUY", and so on; after the last entry of the lists
                                // from onCreateView the titles and colors repeat from the start.
                                subscrBeanArrayList.add(new SubscriptionBean(false, subscrn_id.get(i), subscrp_listtitle.get(i % subscrp_listtitle.size()), subscrn_amt.get(i), subscrn_name.get(i),
                                        special_discount.get(i), subscrp_colorlist.get(i % subscrp_colorlist.size())));

                            }

                            if (subscrBeanArrayList != null) {
                                try {
                                    // A new two-column vertical grid and a new adapter are made on
                                    // each load, and the adapter gets the same list object that
                                    // this handler clears and refills.
                                    gridLayoutManager = new GridLayoutManager(getActivity(),2,GridLayoutManager.VERTICAL,false);
                                    subscription_rcycview.setLayoutManager(gridLayoutManager);
                                    customSubscripAdapter = new CustomSubscripAdapter(getActivity(),subscrBeanArrayList);
                                    subscription_rcycview.setAdapter(customSubscripAdapter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "Subscription plan not received!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the plan lists keep what they held before, so
                // onStop sets reloadPlans only if they are still empty.
                System.out.println("In SubScriptionList err : " + error);
                Log.d(TAG, "LBD Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Server error, try again!", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_subscriptionlist);
    }

    /**
     * Runs only from the pay button once a plan is chosen. It posts the stored registration ids
     * together with the chosen plan id, and on success opens NewRegPayment_confirmation with the
     * registration details.
     */
    private void userPayNowConform() {
        showProgressDialog("Please wait...");
        System.out.println("In userPayNowConform");
        StringRequest strReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL +
                "index.php/capp/update_subscription",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In userPayNowConform res : " + response);
                        Log.d(TAG, "UPNC response is Success");
                        hideProgressDialog();
                        try {
                            jsonObject = new JSONObject(response);
                            // getString throws JSONException if subscription_status is absent; the
                            // catch below logs it without showing a toast.
                            if (jsonObject.getString("subscription_status").equalsIgnoreCase("true")) {
                                // The reg_id from the server overwrites the stored REG_USER_REGID
                                // before the next screen starts, so later reads of that key get
                                // the new id.
                                ConfigApp.putkey(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_USER_REGID,
                                        jsonObject.getString("reg_id"));
                                Intent loginIntent = new Intent(getActivity(), NewRegPayment_confirmation.class);
                                loginIntent.putExtra("email", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_EMAIL));
                                loginIntent.putExtra("name", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_NAME));
                                loginIntent.putExtra("password", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_PASSWORD));
                                loginIntent.putExtra("mobile_no", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_MOBILE_NO));
                                loginIntent.putExtra("user_board", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_MAINCATID));
                                loginIntent.putExtra("user_class", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_CATID));
                                loginIntent.putExtra("state", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_STATE));
                                loginIntent.putExtra("country", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_COUNTRY));
                                loginIntent.putExtra("code_type", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_CODETYPE));
                                // final_amt, and the id and duration at payment_pos, come from the
                                // last tap in itemCheckChanged rather than from this response; a
                                // plan with amount 999 and discount 200 sends amt "799".
                                loginIntent.putExtra("amt", "" + final_amt);
                                loginIntent.putExtra("subscrib_id", "" + subscrn_id.get(payment_pos));
                                loginIntent.putExtra("months", "" + subscrn_duration.get(payment_pos));
                                loginIntent.putExtra("user_classname", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_CATNAME));

                                System.out.println("Get Signup verify_mob 1 : " + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_EMAIL));
                                System.out.println("Get Signup verify_mob 2 : " + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_NAME));
                                System.out.println("Get Signup verify_mob 3 : " + "********");
                                System.out.println("Get Signup verify_mob 4 : " + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_MOBILE_NO));
                                System.out.println("Get Signup verify_mob 5 : " + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_MAINCATID));
                                System.out.println("Get Signup verify_mob 6 : " + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_CATID));
                                System.out.println("Get Signup verify_mob 7 : " + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_STATE));
                                System.out.println("Get Signup verify_mob 8 : " + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_COUNTRY));
                                System.out.println("Get Signup verify_mob 9 : " + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_CODETYPE));
                                System.out.println("Get Signup verify_mob 10 : " + final_amt);
                                System.out.println("Get Signup verify_mob 11 : " + subscrn_duration.get(payment_pos));
                                System.out.println("Get Signup verify_mob 12 : " + subscrn_id.get(payment_pos));
                                System.out.println("Get Signup verify_mob 13 : " + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_CATNAME));

                                startActivity(loginIntent);
                            } else {
                                // The server's response text is shown to the user; if that field
                                // is missing, getString throws and the catch logs the error
                                // instead.
                                Toast.makeText(RegFragmentSixSubscription.this.getContext(), "Register not success, try again! : " +
                                        jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ConfigApp.FabriclogUser(RegFragmentSixSubscription.this.getActivity(), e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "UPNC Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(RegFragmentSixSubscription.this.getContext(), "Server error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // The form body is built by hand from a map and passed to ConfigApp.encodeParameters,
            // and getHeaders labels the result as form-urlencoded.
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Form parameters for the subscription update
                Map<String, String> params = new HashMap<String, String>();
                // Prefixing "" turns each stored value into a String, so a null from getKeyValue
                // would be sent as the text "null".
                params.put("uid", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_UID));
                params.put("reg_id", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_USER_REGID));
                params.put("access_code", "" + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_ACCESSCODE));
                // Every request from this screen sends the same fixed validity type.
                params.put("validity_type", "PREM");
                params.put("s_id", "" + subscription_id);
                params.put("app_name", "" + getString(R.string.app_name));

                System.out.println("RegFormUp4 1 : " + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_UID));
                System.out.println("RegFormUp4 2 : " + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_USER_REGID));
                System.out.println("RegFormUp4 3 : " + ConfigApp.getKeyValue(RegFragmentSixSubscription.this.getContext(), ConfigApp.REG_ACCESSCODE));

                System.out.println("RegFormUp4 4 : " + subscription_id);

                if (params.size() > 0) {
                    return ConfigApp.encodeParameters(params);
                } else {
                    return null;
                }

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };
        // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum number of
        // retries and the backoff multiplier; here they are 0, 1 and 1.0.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_userpaynowconfirm);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before fetching, so each stop that found no plans leads to at most
        // one reload.
        if (reloadPlans) {
            reloadPlans = false;
            SubScriptionList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling volley request
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_subscriptionlist);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_userpaynowconfirm);
        // For example, if the fragment stops while the plans are still loading, the list is empty,
        // the flag becomes true, and the next onStart fetches again.
        reloadPlans = subscrBeanArrayList.isEmpty();
        hideProgressDialog();
    }

    /**
     * The adapter is an inner class so its click handler can write the fragment's payment fields
     * and price text directly. A single selectedPosition covers the whole list, so the radio
     * buttons act as one group.
     */
    public class CustomSubscripAdapter extends RecyclerView.Adapter<CustomSubscripAdapter.MyViewHolder> {
        private LayoutInflater inflater;
        public ArrayList<SubscriptionBean> subscriptionBeanArrayList;
        private Context context;
        /**
         * selectedPosition is -1 until a tap, and buyAmt is recomputed for each row as it is
         * bound.
         */
        private int selectedPosition = -1, buyAmt = 0;

        public CustomSubscripAdapter(Context context, ArrayList<SubscriptionBean> subscriptionBeanArrayList) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.subscriptionBeanArrayList = subscriptionBeanArrayList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.subscription_listitem_layout, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            holder.subscritem_titletv.setText(subscriptionBeanArrayList.get(position).getSubscrip_name());
            // Color.parseColor throws IllegalArgumentException for a malformed string; these
            // colors come from the fixed list in onCreateView.
            holder.subscritem_titletv.setTextColor(Color.parseColor(subscriptionBeanArrayList.get(position).getSubscrip_color()));
            // This row's price after discount. It reads the outer subscrBeanArrayList, which is
            // the same list object given to this adapter, and both strings must parse as int or
            // NumberFormatException escapes. With amount "999" and discount "200", the card shows
            // 799 next to a struck-through 999.
            buyAmt = Integer.parseInt(subscrBeanArrayList.get(position).getSubscrip_amt()) -
                    Integer.parseInt(subscrBeanArrayList.get(position).getSubscrip_discount());
            holder.subscritem_amttv.setText(getString(R.string.rs) + String.valueOf(buyAmt));
            holder.subscritem_amtstricktv.setText(getString(R.string.rs) + subscriptionBeanArrayList.get(position).getSubscrip_amt());
            holder.subscritem_monthtv.setText(subscriptionBeanArrayList.get(position).getSubscrip_month());
            // OR-ing keeps the view's existing paint flags and adds strike-through and
            // anti-aliasing, so the undiscounted price appears crossed out.
            holder.subscritem_amtstricktv.setPaintFlags(holder.subscritem_amtstricktv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG |
                    Paint.ANTI_ALIAS_FLAG);
            holder.subscritem_clrvw.setBackgroundColor(Color.parseColor(subscriptionBeanArrayList.get(position).getSubscrip_color()));

            // Recycled holders are checked again from selectedPosition on every bind, so only the
            // selected row shows a checked radio button.
            holder.subscritem_radiobtn.setChecked(position == selectedPosition);
            // The position tag on both the radio button and the row container is how
            // itemCheckChanged learns which plan was tapped.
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

        private void itemCheckChanged(View v) {
            System.out.println("Get update board data get 1");
            // The bound position is read from the view's tag, and notifyDataSetChanged then
            // rebinds every row so the previously checked radio button is cleared.
            selectedPosition = (Integer) v.getTag();

            notifyDataSetChanged();

            if (selectedPosition != -1) {

                // The choice is passed to the fragment: the index for the pay-button check, the
                // amounts for the shown total and the confirmation intent, and the id for the s_id
                // form field.
                payment_pos = selectedPosition;
                total_amt = Integer.parseInt(subscriptionBeanArrayList.get(selectedPosition).getSubscrip_amt());
                System.out.println("Get RegFragement sub1 : " + total_amt);
                discount_amt = Integer.parseInt(subscriptionBeanArrayList.get(selectedPosition).getSubscrip_discount());
                final_amt = total_amt - discount_amt;
                plan_buyamttv.setText(getString(R.string.rs) + " " + String.valueOf(final_amt));
                subscription_id = subscriptionBeanArrayList.get(selectedPosition).getSubscrip_id();
            } else {
                payment_pos = -1;
            }
        }

        /**
         * Returns the chosen plan's amount string, or "" when no plan is chosen; the toast shows
         * the bean's toString.
         */
        public String getSelectedItem() {
            if (selectedPosition != -1) {
                Toast.makeText(context, "Selected Item : " + String.valueOf(subscriptionBeanArrayList.get(selectedPosition)),
                        Toast.LENGTH_SHORT).show();
                return subscriptionBeanArrayList.get(selectedPosition).getSubscrip_amt();
            }
            return "";
        }

        @Override
        public int getItemCount() {
            return subscriptionBeanArrayList.size();
        }

        /**
         * Holds the views of one plan card, looked up once when the holder is created so that
         * binding does not repeat findViewById.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView subscritem_titletv, subscritem_amttv, subscritem_amtstricktv, subscritem_monthtv;
            private View subscritem_clrvw;
            private LinearLayout subscritem_rlv;
            private RadioButton subscritem_radiobtn;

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
