/*
 * Runs the last step of registration: a tap on the start button logs in with the email and
 * password saved during registration, then fetches the category list to work out the course id,
 * saves the session into ConfigApp storage and sends the user to the OTP screen, a renew or
 * upgrade prompt, or LaunchingActivity. The login response fills the many String fields. The
 * nested category-list callback reads those fields after the first callback returns, so both
 * callbacks share them. The category request is queued only when the login status is "true". The
 * REG_ keys are cleared as soon as the login response is handled, whatever its outcome. onStop
 * cancels both queued requests by tag.
 */
package com.lorbevel.srijanpublisher.registration_fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.ServerUtilities;
import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.register.My_Account;
import com.lorbevel.srijanpublisher.register.Otp_Login;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by NewRegisterActivity, because onCreateView casts getActivity() to it without a
 * check and would throw ClassCastException in any other host.
 */
public class RegFragmentFive extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back
     * into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Log tag for every Log call here. The System.out lines print without it.
     */
    private String TAG = "RegFragmentFive";

    private View view;
    private String mParam1;
    private String mParam2;
    /**
     * Created once in onCreate and shared by showProgressDialog and hideProgressDialog, so both
     * requests work with the same dialog.
     */
    private ProgressDialog pDialog;
    /**
     * Volley tag for the login POST. onStop cancels pending requests with this tag.
     */
    private String tag_newloginaccount = "loginnew_account";
    /**
     * Volley tag for the category-list GET, cancelled in onStop like the login tag.
     */
    private String tag_newcategorylist = "user_newcategorylist";

    /**
     * Session values filled from the login response and written to storage by the category
     * callback. The family-related ids start as "0". The login branch overwrites them with
     * getString, so those defaults only survive if parsing stops early. k12 and mc_id fall back to
     * "guest" when the server sends null or an empty string.
     */
    String res = "", image_path = "", profile_completion_percent = "", active_status = "", active = "",
            sibling_account = "", add_account = "", reg_type = "", mobile_no = "", valid_status = "",
            status = "",
            k12 = "", mc_id = "", c_id = "", fname = "", reg_id = "",
            valid_from_volley = "", valid_to_volley = "", username = "",
            reg_created_date = "", user_reg_type = "", donor_id = "", benefy_id = "",
            father_id = "0", mother_id = "0", stud_id = "0", sibiling_id = "0",
            family_id = "0", family_acc = "0", admin_page = "", user_role = "",
            reg_via = "",device="Mobile",class_name="",ref_accesscode="",myreferralcode="";

    /**
     * Handles to the background push-registration and welcome-notification tasks. Each is set to
     * null in its own onPostExecute once the task ends.
     */
    private AsyncTask<Void, Void, Void> mRegisterTask,reqWelcomeNotify;
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    private TextView getstart_name, getstart_btn;
    /**
     * Only read in onButtonPressed and only cleared in onDetach. Nothing here assigns it a value.
     */
    private OnFragmentInteractionListener mListener;

    public RegFragmentFive() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegFragmentFive.
     */
    public static RegFragmentFive newInstance(String param1, String param2) {
        // Standard fragment factory: the two strings travel in the arguments Bundle, so the
        // framework can recreate the fragment with the empty constructor and still restore them.
        RegFragmentFive fragment = new RegFragmentFive();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the optional arguments and builds the progress dialog before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing when the fragment is built with the plain constructor. mParam1 and
        // mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Not cancelable, so Back cannot dismiss it while a request is in flight. Only
        // hideProgressDialog closes it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    /**
     * Inflates the layout, tells the host activity to set an empty section title, and wires the
     * start button to the login flow.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_reg_fivetwo, container, false);

        // Assumes the layout contains a TextView with this id. If it doesn't, findViewById returns
        // null and setOnClickListener below throws.
        getstart_btn = (TextView) view.findViewById(R.id.getstart_btn);

        ((NewRegisterActivity) getActivity()).onSectionAttached("");

        getstart_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The HOWITWORKS flag is stored before the login starts, so it stays "true" even
                // if the login or the category request fails.
                ConfigApp.putkey(getActivity(),ConfigApp.HOWITWORKS,"true");
                loginToActivatedAccount();
            }
        });

        return view;
    }

    /**
     * Does nothing when the dialog is already showing, so a second tap during a request neither
     * re-shows it nor changes its message.
     */
    private void showProgressDialog(String message) {
        if (!pDialog.isShowing()) {
            pDialog.setMessage(message);
            pDialog.show();
        }
    }

    /**
     * Safe to call more than once: it dismisses only a dialog that is showing, which both error
     * listeners rely on.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * Posts the saved registration credentials to user_verification. A response with status "true"
     * chains a GET to category_list, whose callback saves the session and picks the next screen.
     * Any other status shows the invalid-login popup. Network errors on either request only show a
     * toast, so the user can tap again.
     */
    private void loginToActivatedAccount() {
        showProgressDialog("Please wait...");
        System.out.println("In loginToActivatedAccount dialog");

        // device is computed on each call and read later, when Volley calls getParams to build the
        // POST body.
        if (ConfigApp.isTablet(getContext())) {
            device = "Tablet";
        } else {
            device = "Mobile";
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ConfigApp.BASEURL + "index.php/capp/user_verification",
                new Response.Listener<String>() {

                    // Runs on the main thread once the login POST answers with any body, including
                    // a rejection.
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In loginToActivatedAccount res : " + response);
                        Log.d(TAG, "LTAA response is Success");
                        // The dialog is hidden here, before the category request starts, so that
                        // second request runs with no progress dialog on screen.
                        hideProgressDialog();
                        try {
                            jsonObject = new JSONObject(response);
                            // Both status and valid_status must be present and non-null. Otherwise
                            // status becomes "false" and the popup branch below is taken.
                            if (!jsonObject.isNull("status") && !jsonObject.isNull("valid_status")) {
                                // A null or empty category_id becomes "guest". For example,
                                // category_id "" gives k12 "guest". The category loop then finds
                                // no CATEGORY_ID equal to "guest" unless the list holds one, and
                                // c_id keeps its previous value.
                                if (!jsonObject.isNull("category_id") && !jsonObject.getString("category_id").equalsIgnoreCase("")) {
                                    k12 = jsonObject.getString("category_id");
                                } else {
                                    k12 = "guest";
                                }
                                if (!jsonObject.isNull("main_category_id") && !jsonObject.getString("main_category_id").equalsIgnoreCase("")) {
                                    mc_id = jsonObject.getString("main_category_id");
                                } else {
                                    mc_id = "guest";
                                }

                                // Every later getString throws JSONException if its key is absent.
                                // The catch then sets status to "false", but the fields assigned
                                // before the missing key keep their new values.
                                status = jsonObject.getString("status");
                                reg_id = jsonObject.getString("reg_id");

                                valid_status = jsonObject.getString("valid_status");
                                ref_accesscode = jsonObject.getString("access_code");
                                // Always reset to empty, so MY_REFERRALCODE is saved as "" on each
                                // successful login.
                                myreferralcode="";

                                fname = jsonObject.getString("first_name");

                                valid_from_volley = jsonObject.getString("valid_from");
                                valid_to_volley = jsonObject.getString("valid_to");
                                username = jsonObject.getString("user_name");
                                reg_type = jsonObject.getString("user_type");
                                mobile_no = jsonObject.getString("mobile_no");
                                class_name = jsonObject.getString("class_name");
                                add_account = jsonObject.getString("add_account");
                                sibling_account = jsonObject.getString("sibling_account");
                                profile_completion_percent = jsonObject.getString("profile_completion_percent");
                                active_status = jsonObject.getString("active_status");
                                active = jsonObject.getString("active");
                                image_path = jsonObject.getString("image_path");
                                user_reg_type = jsonObject.getString("reg_type");
                                reg_created_date = jsonObject.getString("reg_created_date");
                                donor_id = jsonObject.getString("donor_id");
                                benefy_id = jsonObject.getString("bene_id");
                                father_id = jsonObject.getString("FATHER_ID");
                                mother_id = jsonObject.getString("MOTHER_ID");
                                stud_id = jsonObject.getString("STUD_ID");
                                sibiling_id = jsonObject.getString("SIBILING_ID");
                                family_id = jsonObject.getString("FAMILY_ID");
                                family_acc = jsonObject.getString("FAMILY_ACCOUNT");
                                admin_page = jsonObject.getString("admin_page");
                                user_role = jsonObject.getString("role");
                                reg_via = jsonObject.getString("REG_VIA");

                            } else {
                                // Treated the same as a failed login: no category request, and the
                                // invalid-login popup.
                                status = "false";
                            }

                        } catch (JSONException e) {
                            // A body that isn't JSON, or that lacks a required key, lands here and
                            // takes the failed-login path.
                            status = "false";
                            e.printStackTrace();

                        }

                        // Compared case-insensitively, so "True" and "TRUE" also pass. Any other
                        // value, including the "false" set above, goes to the popup branch.
                        if (status.equalsIgnoreCase("true")) {
                            StringRequest strReq = new StringRequest(Request.Method.GET,
                                    ConfigApp.BASEURL + "index.php/capp/category_list",
                                    new Response.Listener<String>() {

                                        // Runs after the first callback has returned, so it reads
                                        // the field values that callback left behind.
                                        @Override
                                        public void onResponse(String response) {
                                            Log.d(TAG, "LTAA 2nd response is Success");
                                            try {
                                                // Expects a JSON array of objects that each carry
                                                // CATEGORY_ID and COURSE_ID. A body that isn't an
                                                // array sets res to the error text.
                                                jsonArray = new JSONArray(response);

                                                // With sibling_account "Y", k12 is compared whole
                                                // against each CATEGORY_ID, and the last matching
                                                // entry's COURSE_ID replaces c_id. With entries (5,
                                                // "A") and (5, "B") and k12 "5", c_id ends as "B".
                                                if (sibling_account.equalsIgnoreCase("Y")) {
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                                        if (k12.equalsIgnoreCase(jsonObject1.getString("CATEGORY_ID"))) {
                                                            c_id = jsonObject1.getString("COURSE_ID");
                                                        }
                                                    }
                                                } else if (sibling_account.equalsIgnoreCase("N")) {
                                                    // With sibling_account "N", k12 is split on commas
                                                    // and every match is appended with no separator. For
                                                    // k12 "3,7", with category 3 mapped to course "10"
                                                    // and category 7 to course "12", and c_id starting
                                                    // as "", c_id becomes "1012". For any other
                                                    // sibling_account value, c_id is left as it was.
                                                    String[] k12_array = k12.split(",");
                                                    for (int i = 0;i<k12_array.length;i++){

                                                        for (int j = 0; j < jsonArray.length(); j++) {
                                                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                                            if (k12_array[i].equalsIgnoreCase(jsonObject1.getString("CATEGORY_ID"))) {
                                                                c_id = c_id + jsonObject1.getString("COURSE_ID");
                                                            }
                                                        }
                                                    }
                                                }

                                                // Marker string that the check below tests for. It
                                                // is set only when the whole loop finishes without
                                                // throwing.
                                                res = "gohead";

                                            } catch (JSONException e) {
                                                res = "Something went wrong";
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                res = "Something went wrong";
                                                e.printStackTrace();
                                            }

                                            System.out.println("In loginToActivatedAccount 2nd res 1 : "
                                                    + res);

                                            // Only the "gohead" case saves the session. Every
                                            // other res value logs it and shows the invalid-login
                                            // popup.
                                            if (!res.equalsIgnoreCase(null) && res.equalsIgnoreCase("gohead")) {
                                                    // Writes the login fields into ConfigApp storage.
                                                    // This must happen before FCMRegister and before the
                                                    // REG_TYPE read below, because both read these
                                                    // values back from storage instead of from the
                                                    // fields.
                                                    ConfigApp.putkey(getActivity(), ConfigApp.REG_ID, reg_id);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.STATUS, ""
                                                            + status);
                                                    ConfigApp.putkey(getActivity(),
                                                            ConfigApp.VALID_STATUS, "" + valid_status);

                                                    // mc_id already holds either a non-empty server
                                                    // value or "guest" from the first callback, so the
                                                    // else branch is the one that stores it here.
                                                    if (mc_id.equalsIgnoreCase("")) {
                                                        ConfigApp.putkey(getActivity(), ConfigApp.MC_ID, "guest");
                                                    } else {
                                                        ConfigApp.putkey(getActivity(), ConfigApp.MC_ID, ""
                                                                + mc_id);
                                                    }
                                                    ConfigApp.putkey(getActivity(), ConfigApp.K_12, ""
                                                            + k12);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.C_ID, c_id);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.REF_ACCESSCODE, ref_accesscode);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.MY_REFERRALCODE, myreferralcode);
                                                    // USERNAME receives first_name, and EMAILID receives
                                                    // the server's user_name value. FCMRegister and
                                                    // ReqWelcomeNotify later read these two keys.
                                                    ConfigApp.putkey(getActivity(), ConfigApp.USERNAME, fname);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.EMAILID, username);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.VALID_FROM,
                                                            valid_from_volley);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.VALID_TO,
                                                            valid_to_volley);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.REG_TYPE,
                                                            reg_type);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.MOBILE_NO,
                                                            mobile_no);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.BOARDCLASSNAME,
                                                            class_name);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.ADD_ACCOUNT,
                                                            add_account);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.SIBLING_ACCOUNT,
                                                            sibling_account);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.IMAGE_PATH,
                                                            image_path);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.USER_REG_TYPE,
                                                            user_reg_type);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.REG_CREATED_DATE,
                                                            reg_created_date);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.DONOR_ID,
                                                            donor_id);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.BENEFY_ID,
                                                            benefy_id);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.FATHER_ID,
                                                            father_id);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.MOTHER_ID,
                                                            mother_id);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.STUD_ID,
                                                            stud_id);
                                                    // An empty SIBILING_ID from the server is stored as
                                                    // "0", matching the field's default.
                                                    if (!TextUtils.isEmpty(sibiling_id)) {
                                                        ConfigApp.putkey(getActivity(), ConfigApp.SIBILING_ID, sibiling_id);
                                                    } else {
                                                        ConfigApp.putkey(getActivity(), ConfigApp.SIBILING_ID, "0");
                                                    }

                                                    ConfigApp.putkey(getActivity(), ConfigApp.FAMILY_ID,
                                                            family_id);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.FAMILY_ACCOUNT,
                                                            family_acc);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.ADMIN_PAGE,
                                                            admin_page);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.USER_ROLE,
                                                            user_role);
                                                    ConfigApp.putkey(getActivity(), ConfigApp.REG_VIA,
                                                            reg_via);

                                                    // Called after REG_ID, EMAILID and USERNAME are
                                                    // saved, because the background task reads them from
                                                    // storage. If FCMRegID is empty, nothing is sent.
                                                    FCMRegister();

                                                    // Needs both conditions. For example, active_status
                                                    // "N" with active "PEN" goes to Otp_Login, while
                                                    // active_status "N" with active "ACT" falls through
                                                    // to the welcome notification. Storing ACTIVE_STATUS
                                                    // "N" and returning skips the renewal check and the
                                                    // final finish.
                                                    if (active_status.equalsIgnoreCase("N") && !active.equalsIgnoreCase("ACT")) {
                                                        ConfigApp.putkey(getActivity(),
                                                                ConfigApp.ACTIVE_STATUS, "N");
                                                        startActivity(new Intent(getActivity(), Otp_Login.class));
                                                        getActivity().finish();
                                                        return;
                                                    } else {
                                                        // The welcome push is requested only for accounts
                                                        // that did not take the OTP route.
                                                        ReqWelcomeNotify();
                                                    }

                                                    // valid_status "0" shows a renew or upgrade prompt
                                                    // instead of opening LaunchingActivity. Any other
                                                    // value goes straight to LaunchingActivity.
                                                    if (valid_status.equalsIgnoreCase("0")) {
                                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                                        alertDialog.setCancelable(false);
                                                        // REG_TYPE is read back from storage, where it was
                                                        // just saved from user_type. Types E, C and G get
                                                        // the renew button, and F gets the upgrade button.
                                                        // Any other type gets a dialog with only the "Later"
                                                        // button.
                                                        if (ConfigApp.getKey(getActivity(),ConfigApp.REG_TYPE).equalsIgnoreCase("E") || ConfigApp.getKey(getActivity(),ConfigApp.REG_TYPE).equalsIgnoreCase("C") || ConfigApp.getKey(getActivity(),ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
                                                            alertDialog.setTitle(getString(R.string.renew_msgtitle));
                                                            alertDialog.setMessage(getString(R.string.renew_msg));
                                                            // Renew opens My_Account with type "Renewal" but
                                                            // does not finish the hosting activity, so it stays
                                                            // under My_Account.
                                                            alertDialog.setPositiveButton("Renew now", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("type", "Renewal");
                                                                    Intent i = new Intent(getActivity(),My_Account.class);
                                                                    i.putExtras(bundle);
                                                                    startActivity(i);

                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                        } else if (ConfigApp.getKey(getActivity(),ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
                                                            alertDialog.setTitle(getString(R.string.renew_msgtitle));
                                                            alertDialog.setMessage(getString(R.string.upgrade_msg));
                                                            // Upgrade opens My_Account with type "Upgrade" and
                                                            // finishes the host with result code 2 and a status
                                                            // extra of "true".
                                                            alertDialog.setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("type", "Upgrade");
                                                                    Intent i = new Intent(getActivity(),My_Account.class);
                                                                    i.putExtras(bundle);
                                                                    startActivity(i);

                                                                    Intent intent = new Intent();
                                                                    intent.putExtra("status", "true");
                                                                    getActivity().setResult(2, intent);
                                                                    getActivity().finish();

                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                        }
                                                        // Later finishes the host with the same result code
                                                        // 2 and status extra that Upgrade uses, without
                                                        // opening My_Account.
                                                        alertDialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Intent intent = new Intent();
                                                                intent.putExtra("status", "true");
                                                                getActivity().setResult(2, intent);
                                                                getActivity().finish();

                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        AlertDialog dialog = alertDialog.create();
                                                        // In the Android framework,
                                                        // setCanceledOnTouchOutside(true) also makes the
                                                        // dialog cancelable again. A touch outside or Back
                                                        // then closes it without running either button, and
                                                        // the host stays open.
                                                        dialog.setCanceledOnTouchOutside(true);
                                                        dialog.show();
                                                        // Returns so the finish after this if/else does not
                                                        // close the activity under the prompt.
                                                        return;
                                                    } else {
                                                        // Valid account: LaunchingActivity opens, and the
                                                        // host is finished here and again by the finish
                                                        // after this block.
                                                        startActivity(new Intent(getActivity(), LaunchingActivity.class));
                                                        getActivity().finish();
                                                    }
                                            } else {
                                                // Reached when the category parse failed. The
                                                // session was not saved.
                                                Log.e(TAG, "LTAA 3rd : " + res);
                                                // The popup is shown only while the host activity is
                                                // not finishing, so a dialog is not attached to a
                                                // closing window.
                                                if (!getActivity().isFinishing()) {
                                                    inValidLoginPopup();
                                                    return;
                                                }
                                            }

                                            // This finish runs only after the branch that has just
                                            // started LaunchingActivity. The branches that open the
                                            // OTP screen, show the renew prompt or show the
                                            // invalid-login popup return before it.
                                            getActivity().finish();
                                        }
                                    }, new Response.ErrorListener() {
                                // Network failure on the category request. Nothing has been saved
                                // to storage yet, so tapping the button again repeats the whole
                                // flow.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d(TAG, "LTAA 2nd Error: " + error.getMessage());
                                    // The dialog was already hidden by the login callback, so this
                                    // call does nothing unless something re-showed it.
                                    hideProgressDialog();
                                    Toast.makeText(getActivity(), "Network error, try again!", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Adding request to request queue
                            GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_newcategorylist);
                        } else {
                            Log.e(TAG, "LTAA 4th : " + status);
                            // Same guard as in the category branch: no popup while the host
                            // activity is finishing.
                            if (!getActivity().isFinishing()) {
                                inValidLoginPopup();
                            }
                        }

                        // Runs right after the category request is queued, or after the popup is
                        // shown, so these registration keys are already empty when the category
                        // response arrives. REG_EMAIL and REG_PASSWORD are not in this list, so a
                        // later tap posts them again.
                        ConfigApp.putkey(getContext(),ConfigApp.REG_UID,"");
                        ConfigApp.putkey(getContext(),ConfigApp.REG_NAME,"");
                        ConfigApp.putkey(getContext(),ConfigApp.REG_MOBILE_NO,"");
                        ConfigApp.putkey(getContext(),ConfigApp.REG_MAINCATID,"");
                        ConfigApp.putkey(getContext(),ConfigApp.REG_CATID,"");
                        ConfigApp.putkey(getContext(),ConfigApp.REG_MAINCAT_NAME,"");
                        ConfigApp.putkey(getContext(),ConfigApp.REG_CATNAME,"");
                        ConfigApp.putkey(getContext(),ConfigApp.REG_ACCESSCODE,"");
                        ConfigApp.putkey(getContext(),ConfigApp.REG_STATE,"");
                        ConfigApp.putkey(getContext(),ConfigApp.REG_COUNTRY,"");
                        ConfigApp.putkey(getContext(),ConfigApp.REG_COUNTRYCODE,"");
                        ConfigApp.putkey(getContext(),ConfigApp.REG_CODETYPE,"");
                        ConfigApp.putkey(getContext(),ConfigApp.REG_CODENAME,"");
                    }
                }, new Response.ErrorListener() {

            // Network failure on the login POST. No field or stored key changes, and the button
            // stays usable for a retry.
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In loginToActivatedAccount err : " + error);
                Log.d(TAG, "LTAA Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(getActivity(), "Network error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email_id", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_EMAIL));
                params.put("password", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_PASSWORD));
                params.put("device", "" + device);
                System.out.println("Activation_success_two 1 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_EMAIL));
                System.out.println("Activation_success_two 3 : " + device);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_newloginaccount);
    }


    /**
     * Registers the stored push token with the server on a background thread. It reads REG_ID,
     * EMAILID and USERNAME from storage, so it must run after they are saved.
     */
    private void FCMRegister() {

        // An empty FCMRegID skips the task, so mRegisterTask stays untouched.
        final String FCMID = ConfigApp.getKey(getContext(), "FCMRegID");
        if (!FCMID.equals("")) {
            // The Context is captured on the main thread, because getActivity() may no longer
            // return the activity by the time doInBackground runs.
            final Context context = getActivity();
            mRegisterTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    // Runs off the main thread because ServerUtilities.register is handed the
                    // context and stored ids to send to the server. Its outcome is not checked
                    // here.
                    ServerUtilities.register(context, ConfigApp.getKey(context, ConfigApp.REG_ID), ConfigApp.getKey(context, ConfigApp.EMAILID), ConfigApp.getKey(context, ConfigApp.USERNAME), FCMID, true);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mRegisterTask = null;
                }

            };
            mRegisterTask.execute();
        }
    }

    /**
     * Shows a non-cancelable, untitled dialog on a transparent background. Only its submit button
     * closes it, and the user then stays on this screen to try again.
     */
    private void inValidLoginPopup() {
        final Dialog alertdialog = new Dialog(getActivity());
        alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertdialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        alertdialog.setCancelable(false);
        alertdialog.setCanceledOnTouchOutside(false);
        alertdialog.setContentView(R.layout.alert_logininvalid_layout);

        final TextView alert_loginsubmit = (TextView) alertdialog.findViewById(R.id.alert_loginsubmit);
        TextView alert_loginmsgtv = (TextView) alertdialog.findViewById(R.id.alert_loginmsgtv);
        // Below Android M the message text is set in code. On M and later the text comes from the
        // alert_logininvalid_layout layout as it stands.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alert_loginmsgtv.setText("Please enter a valid User Name & Password");
        }

        alert_loginsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();

            }
        });

        alertdialog.show();
    }

    /**
     * Requests the server's welcome push for this user on a background thread. Like FCMRegister,
     * it skips the request when FCMRegID is empty and reads REG_ID and USERNAME from storage.
     */
    @SuppressLint("StaticFieldLeak")
    private void ReqWelcomeNotify(){

        final String FCMID = ConfigApp.getKey(getContext(), "FCMRegID");
        if (!FCMID.equals("")) {
            final Context context = getActivity();
            reqWelcomeNotify = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Sends the stored registration id, the push token and the saved first name.
                    // The call's result is ignored.
                    ServerUtilities.welcomPushNotification(ConfigApp.getKey(context, ConfigApp.REG_ID),FCMID, ConfigApp.getKey(context, ConfigApp.USERNAME));
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Clearing the handle marks the task as done.
                    reqWelcomeNotify = null;
                }

            };
            reqWelcomeNotify.execute();
        }
    }

    /**
     * Forwards the uri to the host only when a listener is set. Nothing here sets one, so the call
     * does nothing unless mListener is assigned.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment doesn't keep calling it.
        mListener = null;
    }

    @Override
    public void onStop() {
        // Cancelling both tags stops Volley from delivering pending responses after the fragment
        // stops, so neither callback calls getActivity() on a stopped screen. If the login request
        // is cancelled, the category request is never queued.
        super.onStop();
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_newloginaccount);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_newcategorylist);
    }

    /**
     * Callback for interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host to receive the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
