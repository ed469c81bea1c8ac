/*
 * Runs the mobile-number verification step of registration: it shows the country code and number
 * stored by an earlier step and checks a 6-digit SMS code against the server. It also lets the
 * user edit the number or ask for the code again. onCreateView wires all listeners and starts a
 * countdown that keeps the resend button hidden. Editing the number posts a duplicate check that
 * sets duplicateMobile, and the continue button only requests a new code when that flag is "no".
 * Entering six digits, or pressing verify, posts the code and moves on to regThreeFragment when
 * the server agrees. The progress dialog, the timer, the flag and the last parsed JSON are shared
 * fields used by every request callback.
 */
package com.lorbevel.srijanpublisher.registration_fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.otp_customview.OnOtpCompletionListener;
import com.lorbevel.srijanpublisher.otp_customview.OtpView;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one of two layouts at a time: show_mobileno_lv for the stored number, or edit_mobileno_lv
 * for typing a new one. Resend visibility is driven by the MyCount timer; timer callbacks are what
 * turn the real resend button back on.
 */
public class RegFragmentTwo extends Fragment {
    /**
     * Bundle keys used by newInstance to store its two strings and by onCreate to read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String TAG = RegFragmentTwo.class.getSimpleName();;

    private String mParam1;
    private String mParam2;
    private View view;
    private LinearLayout edit_mob_lvbtn, show_mobileno_lv,edit_mobileno_lv;
    private TextView mobile_code_tv, edit_mobileno_tv, otpverify_btn, otpresend_btn,otpresend_dummybtn,otpresend_timertv;
    private OtpView otp_text;
    private TextView mobile_codeedit;
    private EditText reg_reeditmob_et;
    private LinearLayout continue_btn;
    private JSONObject jsonObject;
    private ProgressDialog pDialog;
    /**
     * Volley request tags, one per endpoint. They let onStop and onDetach cancel pending requests
     * by group: onStop cancels the OTP and mobile-check requests, and onDetach cancels the
     * code-generation request.
     */
    private String tag_verifyotp = "user_verifyotp";
    private String tag_userregisterlog = "user_reglog";
    private String tag_verifymobileno = "verify_mobileno";
    /**
     * Only one countdown is kept. Every place that starts a new one first cancels the old one, so
     * two timers never race to toggle the resend views.
     */
    private RegFragmentTwo.MyCount timerCount;
    /**
     * Empty until a duplicate check answers. It becomes "no" only on a plain "true" response and
     * "yes" on any other. The continue button requests a code only when it is "no", so pressing
     * continue before any check has answered shows the already-registered message.
     */
    private String duplicateMobile="";
    private int otpResendcount=0;

    private OnFragmentInteractionListener mListener;

    public RegFragmentTwo() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments Bundle, so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    public static RegFragmentTwo newInstance(String param1, String param2) {
        RegFragmentTwo fragment = new RegFragmentTwo();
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
        // Fabric is initialised here so that the later ConfigApp.FabriclogUser calls in the JSON
        // error handlers have a running instance.
        Fabric.with(getActivity());
        // The dialog is built once, before any view exists, because every request method calls
        // showProgressDialog. It is not cancelable, so the user waits until the success or error
        // listener hides it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_reg_two, container, false);
        edit_mob_lvbtn = (LinearLayout) view.findViewById(R.id.edit_mob_lvbtn);
        show_mobileno_lv = (LinearLayout) view.findViewById(R.id.show_mobileno_lv);
        mobile_code_tv = (TextView) view.findViewById(R.id.mobile_code_tv);
        edit_mobileno_tv = (TextView) view.findViewById(R.id.edit_mobileno_tv);
        otp_text = (OtpView) view.findViewById(R.id.otp_text);
        otpverify_btn = (TextView) view.findViewById(R.id.otpverify_btn);
        otpresend_btn = (TextView) view.findViewById(R.id.otpresend_btn);
        otpresend_dummybtn = (TextView) view.findViewById(R.id.otpresend_dummybtn);
        otpresend_timertv = (TextView) view.findViewById(R.id.otpresend_timertv);
        edit_mobileno_lv = (LinearLayout) view.findViewById(R.id.edit_mobileno_lv);
        mobile_codeedit = (TextView) view.findViewById(R.id.mobile_codeedit);
        reg_reeditmob_et = (EditText) view.findViewById(R.id.reg_reeditmob_et);
        continue_btn = (LinearLayout) view.findViewById(R.id.continue_btn);

        // Forces the keyboard visible and resizes the window, so the OTP boxes and buttons stay
        // above the keyboard when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ((NewRegisterActivity) getActivity()).onSectionAttached("Verify your Mobile Number");
        ((NewRegisterActivity) getActivity()).onSectionActionbarShow(true);

        // The screen always starts in display mode, filled from the country code and number that
        // earlier steps saved in ConfigApp.
        show_mobileno_lv.setVisibility(View.VISIBLE);
        edit_mobileno_lv.setVisibility(View.GONE);
        mobile_code_tv.setText(ConfigApp.getKeyValue(getContext(), ConfigApp.REG_COUNTRYCODE));
        edit_mobileno_tv.setText(ConfigApp.getKeyValue(getContext(), ConfigApp.REG_MOBILE_NO));

        // Switches to edit mode and prefills the edit fields with the stored values. The stored
        // number itself is changed only after reg_genotp succeeds with EDITOTP.
        edit_mob_lvbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NewRegisterActivity) getActivity()).onSectionAttached("Edit Mobile Number");
                mobile_codeedit.setText(ConfigApp.getKeyValue(getContext(), ConfigApp.REG_COUNTRYCODE));
                reg_reeditmob_et.setText(ConfigApp.getKeyValue(getContext(), ConfigApp.REG_MOBILE_NO));
                show_mobileno_lv.setVisibility(View.GONE);
                edit_mobileno_lv.setVisibility(View.VISIBLE);
            }
        });

        reg_reeditmob_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The duplicate check is skipped below 10 characters. Every further change while
                // the field holds 10 or more characters that pass Utils.isPhoneNumber posts
                // another check_user_mobile request.
                if(reg_reeditmob_et.getText().length() >= 10) {
                    System.out.println("Get mobile Ads 1 : " + Utils.isPhoneNumber(reg_reeditmob_et));
                    if (Utils.isPhoneNumber(reg_reeditmob_et)) {
                        verifyMobileNO();
                    }
                }
            }
        });

        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Restarts a 90-second countdown and hides the real resend button before looking
                // at duplicateMobile. The timer therefore restarts even when the request is
                // refused with the already-registered message.
                if(Utils.isPhoneNumber(reg_reeditmob_et)) {

                    if (timerCount != null) {
                        timerCount.cancel();
                    }
                    timerCount = new RegFragmentTwo.MyCount(1000 * 90, 1000);
                    timerCount.start();
                    otpresend_btn.setVisibility(View.GONE);
                    otpresend_dummybtn.setVisibility(View.VISIBLE);
                    otpresend_timertv.setVisibility(View.VISIBLE);

                    ((NewRegisterActivity) getActivity()).onSectionAttached("Verify your Mobile Number");

                    // The comparison ignores case and only "no" lets the request go. The value
                    // "yes" and the initial empty string both end in the toast.
                    if (duplicateMobile.equalsIgnoreCase("no")) {
                        ((NewRegisterActivity) getActivity()).onSectionAttached("Verify your Mobile Number");
                        userRegisterEditOTP("EDITOTP");
                    } else {
                        Toast.makeText(getContext(), "Sorry, this mobile number already registered!", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });


        // The first countdown is 110 seconds, longer than the 90 seconds used after continue or
        // resend. Example: at start onTick receives about 110000 ms and shows "01:50".
        if (timerCount != null) {
            timerCount.cancel();
        }
        timerCount = new RegFragmentTwo.MyCount(1000 * 110, 1000);
        timerCount.start();
        otpresend_btn.setVisibility(View.GONE);
        otpresend_dummybtn.setVisibility(View.VISIBLE);
        otpresend_timertv.setVisibility(View.VISIBLE);

        // Cancels the running timer, starts a fresh 90-second one and asks for a code for the
        // number on display. It passes RESENDOTP, so the stored number is kept rather than read
        // from the edit field.
        otpresend_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timerCount != null) {
                    timerCount.cancel();
                }
                timerCount = new RegFragmentTwo.MyCount(1000*90, 1000);
                timerCount.start();
                userRegisterEditOTP("RESENDOTP");
                otpresend_btn.setVisibility(View.GONE);
                otpresend_dummybtn.setVisibility(View.VISIBLE);
                otpresend_timertv.setVisibility(View.VISIBLE);
            }
        });

        otpresend_dummybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(getContext(), SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setCustomImage(getResources().getDrawable(R.drawable.time_management))
                        .setTitleText("Verification Code Sent!")
                        .setContentText("We will send you a 6 digit verification code SMS on this mobile number.\nNot get OTP, wait 2 minutes enabled RESEND button")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).show();
            }
        });

        // Focus and a forced keyboard are requested as soon as the view is built, so the user can
        // type the code without tapping first. The click listener below repeats the same steps if
        // focus is lost.
        otp_text.requestFocus();
        otp_text.setFocusableInTouchMode(true);
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(otp_text,InputMethodManager.SHOW_FORCED);


        otp_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otp_text.requestFocus();
                otp_text.setFocusableInTouchMode(true);
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(otp_text,InputMethodManager.SHOW_FORCED);

            }
        });

        // The OTP view reports the typed string once input completes. Only exactly six characters
        // trigger verification; an empty string or any other length puts an error on the view
        // instead.
        otp_text.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                try {
                    Log.d("onOtpCompleted=>", otp);
                    if (!otp.equalsIgnoreCase("")) {
                        if (otp.length() == 6) {
                            verifyOTPCode();
                        } else {
                            otp_text.setError("Please enter correct OTP");
                        }
                    } else {
                        otp_text.setError("Please enter OTP");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Applies the same empty and six-character checks as the completion listener, so
        // verification has a manual path through the button.
        otpverify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!otp_text.getText().toString().equalsIgnoreCase("")) {
                        if (otp_text.getText().toString().length() == 6) {
                            verifyOTPCode();
                        } else {
                            otp_text.setError("Please enter correct OTP");
                        }
                    } else {
                        otp_text.setError("Please enter OTP");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * When the dialog is already showing, the new message is ignored and the old one stays.
     * Overlapping requests therefore share one dialog, and the first response to arrive hides it.
     */
    private void showProgressDialog(String msg) {
        if (!pDialog.isShowing()) {
            pDialog.setMessage(msg);
            pDialog.show();
        }
    }

    /**
     * Dismisses only when showing, so both success and error listeners can call this without
     * checking first.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Posts the edited number to check_user_mobile and records in duplicateMobile whether it is
     * free. A network error leaves duplicateMobile at its previous value.
     */
    private void verifyMobileNO() {

        showProgressDialog("Please wait a few moments...");
        String baseURL = ConfigApp.BASEURL + "index.php/capp/check_user_mobile";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                baseURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "VEIDMNO response is Success");
                        hideProgressDialog();
                        // The body is compared as plain text rather than parsed as JSON. Only
                        // "true" in any letter case marks the number as free.
                        if (response.equalsIgnoreCase("true")) {
                            duplicateMobile="no";
                        }
                        else {
                            Toast.makeText(getContext(), "Sorry, this mobile number already registered!", Toast.LENGTH_SHORT).show();
                            duplicateMobile="yes";
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "VEIDMNO Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(getContext(), "Network error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The empty-string prefix turns the trimmed text into a plain String value for the
                // form map.
                params.put("mobile_no", ""+reg_reeditmob_et.getText().toString().trim());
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
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_verifymobileno);
    }

    /**
     * Posts the stored uid and stored mobile number with the typed code. The number comes from
     * ConfigApp, not from the edit field, so it matches whatever reg_genotp last accepted.
     */
    private void verifyOTPCode() {
        showProgressDialog("Verifying");
        System.out.println("In verifyAccessCode dialog");
        String baseURL = ConfigApp.BASEURL + "index.php/capp/verify_mob_otp";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                baseURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        System.out.println("In verifyAccessCode res : " + response);
                        Log.d(TAG, "VAC response is Success");
                        hideProgressDialog();
                        try {
                            jsonObject = new JSONObject(response);
                            // A missing "status" key or a body that is not JSON throws
                            // JSONException. That case is logged, and the user is asked to try
                            // again.
                            if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                // The keyboard is hidden before moving to the next registration
                                // screen, so it does not stay open over it.
                                hideKeyBoard();
                                new NewRegisterActivity().regThreeFragment();
                            } else {
                                // A well-formed reply whose status is anything but "true" counts
                                // as a wrong code; the user can retype without a new SMS.
                                Toast.makeText(getContext(), "Invalid OTP, try again!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            ConfigApp.FabriclogUser(getActivity(), e);
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Verification failed, try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "VAC Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(getContext(), "Network error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Each value is concatenated onto an empty string, so a missing stored value is
                // sent as the text that concatenation produces instead of being left out.
                params.put("uid", ""+ConfigApp.getKeyValue(getContext(), ConfigApp.REG_UID));
                params.put("mob", ""+ConfigApp.getKeyValue(getContext(), ConfigApp.REG_MOBILE_NO));
                params.put("otp", ""+otp_text.getText().toString().trim());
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
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_verifyotp);
    }

    /**
     * Asks reg_genotp to generate and send a code. The calltype selects the source of the number:
     * EDITOTP uses the edit field, and any other value uses the number on display. On a "Success"
     * response the returned uid replaces REG_UID and the screen returns to display mode.
     */
    private void userRegisterEditOTP(final String calltype) {

        showProgressDialog("Please wait...");
        System.out.println("In userRegisterEditOTP");

        String baseURL = ConfigApp.BASEURL + "index.php/capp/reg_genotp";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                baseURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        System.out.println("In userRegisterStepOne res : " + response);
                        Log.d(TAG, "UREOTP response is Success");
                        hideProgressDialog();

                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getString("response").equalsIgnoreCase("Success")) {

                                // The server-issued uid is saved first, because verifyOTPCode
                                // later sends REG_UID with the code.
                                ConfigApp.putkey(getContext(), ConfigApp.REG_UID, jsonObject.getString("uid"));
                                if(calltype.equalsIgnoreCase("EDITOTP"))
                                {
                                    // In edit mode the new number is saved and shown only now,
                                    // after the server accepts it. A refused or failed request
                                    // leaves the old stored number untouched.
                                    ConfigApp.putkey(getContext(), ConfigApp.REG_MOBILE_NO, reg_reeditmob_et.getText().toString());
                                    edit_mobileno_tv.setText(reg_reeditmob_et.getText().toString());
                                }
                                else
                                {
                                    // On resend, the number on display is written back unchanged,
                                    // so REG_MOBILE_NO keeps matching the number the code was sent
                                    // to.
                                    ConfigApp.putkey(getContext(), ConfigApp.REG_MOBILE_NO,edit_mobileno_tv.getText().toString());
                                }
                                show_mobileno_lv.setVisibility(View.VISIBLE);
                                edit_mobileno_lv.setVisibility(View.GONE);

                            } else {
                                // The server's own response text is appended to the toast, so the
                                // reason for refusal is visible to the user.
                                Toast.makeText(getContext(), "Your request not success, try again! : " + jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks "response" or "uid", is
                            // logged only. No toast is shown, and the layout stays as it was.
                            e.printStackTrace();
                            ConfigApp.FabriclogUser(getActivity(), e);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "URSOne Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(getContext(), "Server error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {

            /*
                    * Passing some request headers
                    * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }


            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("country_name", ""+ConfigApp.getKeyValue(getContext(), ConfigApp.REG_COUNTRY));
                params.put("user_name", ""+ConfigApp.getKeyValue(getContext(), ConfigApp.REG_NAME));
                if(calltype.equalsIgnoreCase("EDITOTP")) {
                    params.put("mobile_no", "" + reg_reeditmob_et.getText().toString());
                }else{
                    params.put("mobile_no", "" +edit_mobileno_tv.getText().toString());
                }
                params.put("email_id", ""+ConfigApp.getKeyValue(getContext(), ConfigApp.REG_EMAIL));
                params.put("access_code", ""+ConfigApp.getKeyValue(getContext(), ConfigApp.REG_ACCESSCODE));
                // The FCM registration id is read from ConfigApp under the literal key "FCMRegID"
                // rather than a ConfigApp constant.
                params.put("fcm_id", ""+ConfigApp.getKeyValue(getContext(), "FCMRegID"));
                // The device field joins ConfigApp.getDeviceName and getDeviceVersion with " - "
                // into one string.
                params.put("device_name", ""+ConfigApp.getDeviceName() +" - "+ ConfigApp.getDeviceVersion());

                System.out.println("RegForm2 1 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_COUNTRY));
                System.out.println("RegForm2 2 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_NAME));
                if(calltype.equalsIgnoreCase("EDITOTP")) {
                    System.out.println("RegForm2 3 : " + reg_reeditmob_et.getText().toString());
                }else{
                    System.out.println("RegForm2 3 : " + edit_mobileno_tv.getText().toString());
                }
                System.out.println("RegForm2 4 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_EMAIL));
                System.out.println("RegForm2 7 : " + ConfigApp.getDeviceName() +" - "+ ConfigApp.getDeviceVersion());;

                if (params.size() > 0) {
                    return ConfigApp.encodeParameters(params);
                }
                return null;
            }


        };

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_userregisterlog);
    }

    /**
     * Hides the keyboard using the window token of whichever view currently has focus. Nothing
     * happens when no view has focus, because no token is available then.
     */
    public void hideKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Cancels pending OTP and duplicate-check requests when the screen stops, so their callbacks
     * do not run after it. A code-generation request is left running until onDetach.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_verifyotp);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_verifymobileno);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stops the countdown so it makes no more onTick or onFinish calls on this fragment's views
     * once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerCount != null) {
            timerCount.cancel();
        }
    }

    /**
     * Forwards the uri to mListener when one is set; with no listener the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        // Clears the listener and cancels any code-generation request still queued when the
        // fragment leaves its activity.
        super.onDetach();
        mListener = null;
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_userregisterlog);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Inner, non-static countdown that updates the fragment's resend views, so it reaches them
     * through the enclosing instance. The interval passed in the shown code is always 1000 ms,
     * giving one display update per second.
     */
    public class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            otpresend_dummybtn.setVisibility(View.GONE);
            otpresend_timertv.setVisibility(View.GONE);
            otpresend_btn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Minutes come from TimeUnit and seconds from the remainder of whole seconds divided
            // by 60. Example: 95000 ms gives minutes 1 and seconds 95 % 60 = 35, shown as "01:35".
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
            long second = (millisUntilFinished / 1000) % 60;
            otpresend_timertv.setText(String.format("%02d",minutes) + ":" +
                    String.format("%02d",second));
        }
    }
}
