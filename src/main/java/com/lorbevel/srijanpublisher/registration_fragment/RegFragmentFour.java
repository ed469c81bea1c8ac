/*
 * Collects the email and password for the login-details step of a multi-step registration, checks
 * the email against the server, and posts the full registration built from values that earlier
 * steps stored through ConfigApp. Focus changes and the register button both call
 * verifyEmailIDandRegister, which posts to check_user; only the button path (isReg true) goes on
 * to userRegisteration when the email is free. A successful registration stores the returned
 * reg_id, email and password, then either moves to the next step or, for codes that are not RETAIL
 * or PROMO, swaps the form for a free-or-premium panel. The free button posts update_subscription
 * with the stored reg_id, while the premium button opens NewPaymentConfirmActivity. Requests go
 * through a shared Volley queue under tags that onStop and onDetach cancel.
 */
package com.lorbevel.srijanpublisher.registration_fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lorbevel.srijanpublisher.newregistration.NewPaymentConfirmActivity;
import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment meant to be hosted by NewRegisterActivity; the casts in onCreateView and in the
 * registration success handler assume that host, so attaching it to any other activity throws
 * ClassCastException.
 */
public class RegFragmentFour extends Fragment
{
    private String TAG = "RegFragmentFour";
    private ProgressDialog pDialog;
    private View view;
    /**
     * Two panels share one screen: regemail_pwd_linearlv holds the form and free_promo_linearlv
     * the free/premium choice; onCreateView shows the first, and a successful registration with a
     * non-RETAIL, non-PROMO code swaps them.
     */
    private LinearLayout regemail_pwd_linearlv, free_promo_linearlv, commonregister_btn, free_regbtn, premium_regbtn;
    private EditText reg_confrmemailet, reg_pword_et, reg_confrmpword_et;
    private ImageView reg_pweye_img, reg_confrmpweye_img;
    private TextView reg_termstv, reg_referrednametv;
    private CheckBox reg_ack;
    /**
     * Record the mode last applied by each eye icon; both start false, so the first tap on either
     * icon masks its field and sets the flag true.
     */
    private boolean isshowpw = false, isshowcfmpw = false;
    /**
     * Holds the most recently parsed server reply; both the registration and the promo-update
     * handlers overwrite it, so it only means something inside the handler that just parsed it.
     */
    private JSONObject jsonObject;
    /**
     * Set to yes when check_user answers true (email taken) and to no for any other reply; it
     * stays empty until the first check returns.
     */
    private  String duplicateEmail = "";
    /**
     * Each tag is passed both to addToRequestQueue and to cancelPendingRequests, so a request is
     * only cancelled by the lifecycle method that uses the same tag string.
     */
    private String tag_userregistration = "user_registration";
    private String tag_userupdationfree = "user_updationfree";
    private String tag_verifyemailid = "regverify_emailid";
    private Dialog dialogWebview;
    private WebView refearn_webview;
    /**
     * Static, so the value is shared by every instance: set true when the free/premium panel is
     * shown and false when the user picks either option.
     */
    public static boolean isHomeScr;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Read only by onButtonPressed and set back to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Fragments need a public no-argument constructor because the framework recreates them by
     * reflection, for example after a configuration change; values travel in the arguments Bundle
     * instead.
     */
    public RegFragmentFour()
    {
        // : Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegFragmentFour.
     */
    public static RegFragmentFour newInstance(String param1, String param2)
    {
        // Putting the values in the arguments Bundle rather than in fields lets them survive the
        // system destroying and rebuilding the fragment.
        RegFragmentFour fragment = new RegFragmentFour();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the bare constructor, so both
        // params stay null in that case.
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Fabric.with(getActivity());
        // : Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        // Not cancelable, so the back key cannot dismiss it while a request runs; only
        // hideProgressDialog in a response or error handler closes it. The one dialog created here
        // is reused by every request.
        pDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // : Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_reg_four, container, false);

        // : get Widgets addressing
        regemail_pwd_linearlv = (LinearLayout) view.findViewById(R.id.regemail_pwd_linearlv);
        free_promo_linearlv = (LinearLayout) view.findViewById(R.id.free_promo_linearlv);
        reg_confrmemailet = (EditText) view.findViewById(R.id.reg_confrmemailet);
        reg_pword_et = (EditText) view.findViewById(R.id.reg_pword_et);
        reg_confrmpword_et = (EditText) view.findViewById(R.id.reg_confrmpword_et);
        reg_pweye_img = (ImageView) view.findViewById(R.id.reg_pweye_img);
        reg_confrmpweye_img = (ImageView) view.findViewById(R.id.reg_confrmpweye_img);
        commonregister_btn = (LinearLayout) view.findViewById(R.id.commonregister_btn);
        reg_termstv = (TextView) view.findViewById(R.id.reg_termstv);
        reg_ack = (CheckBox) view.findViewById(R.id.reg_ack);
        free_regbtn = (LinearLayout) view.findViewById(R.id.free_regbtn);
        premium_regbtn = (LinearLayout) view.findViewById(R.id.premium_regbtn);
        reg_referrednametv = (TextView) view.findViewById(R.id.reg_referrednametv);

        // : set Action-Bar
        ((NewRegisterActivity) getActivity()).onSectionActionbarShow(true);
        ((NewRegisterActivity) getActivity()).onSectionAttached("Lumora Login Details");

        // : set xml
        regemail_pwd_linearlv.setVisibility(View.VISIBLE);
        // Start on the email/password form; the free/premium panel is revealed only by the
        // registration success handler.
        free_promo_linearlv.setVisibility(View.GONE);

        // : load text
        if(!TextUtils.isEmpty(ConfigApp.getKeyValue(getContext(), ConfigApp.REG_EMAIL)))
        {
            // Prefills any email already stored under REG_EMAIL; a successful registration in this
            // fragment writes that key.
            reg_confrmemailet.setText(ConfigApp.getKeyValue(getContext(), ConfigApp.REG_EMAIL));
        }

        // : Load EditText focus listener
        reg_confrmemailet.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            // The listener ignores hasFocus, so it fires both when the field gains and when it
            // loses focus; each time Utils.isEmailAddress returns true a check_user request goes
            // out with isReg false, which only updates duplicateEmail and may show the
            // already-registered toast.
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // : call method
                boolean iscorrectemail = true;
                iscorrectemail = Utils.isEmailAddress(reg_confrmemailet, iscorrectemail);
                if (iscorrectemail)
                {
                    verifyEmailIDandRegister(false);
                }
            }
        });
        // Focus changes on the password field repeat the same email check, so moving from the
        // email field to the password field can send two check_user requests, one per field.
        reg_pword_et.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // : call method
                boolean iscorrectemail = true;
                iscorrectemail = Utils.isEmailAddress(reg_confrmemailet, iscorrectemail);
                if (iscorrectemail)
                {
                    verifyEmailIDandRegister(false);
                }
            }
        });

        // : resize for keyBoard and show it
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // : show Hide password
        reg_pweye_img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // When the flag is false the field is masked and the flag set true; when true,
                // HideReturnsTransformationMethod shows plain text and the flag returns to false.
                // Example: first tap masks, second tap reveals, third masks again.
                if (isshowpw)
                {
                    reg_pweye_img.setImageResource(R.drawable.ic_eyehide_shape);
                    isshowpw = false;
                    reg_pword_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else
                {
                    reg_pweye_img.setImageResource(R.drawable.ic_eye_shape);
                    isshowpw = true;
                    reg_pword_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        reg_confrmpweye_img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same toggle as the password field, tracked separately by isshowcfmpw so the two
                // fields switch independently.
                if (isshowcfmpw)
                {
                    reg_confrmpweye_img.setImageResource(R.drawable.ic_eyehide_shape);
                    isshowcfmpw = false;
                    reg_confrmpword_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else
                {
                    reg_confrmpweye_img.setImageResource(R.drawable.ic_eye_shape);
                    isshowcfmpw = true;
                    reg_confrmpword_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // : Register Button Click Event
        commonregister_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // validationForm runs every check and sets field errors before returning, so all
                // problems show at once; only a fully valid form triggers the server email check
                // with isReg true, which registers when the email is free.
                if (validationForm())
                {
                    // : verify email id, then register
                    verifyEmailIDandRegister(true);
                    duplicateEmail.equalsIgnoreCase("no");
                }
            }
        });

        // : FREE FREEBIES IS AVAILABLE userPROMORegister form button
        free_regbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cleared before leaving the panel through either the free or the premium path.
                isHomeScr = false;
                // :  call promo Reg Updation Api
                userRegPROMOFreeUpdation();
            }
        });

        // : PAYMENT BUTTON Click userPROMORegister form button
        premium_regbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isHomeScr = false;
                // : load pyment activity
                Intent intent = new Intent(getActivity(), NewPaymentConfirmActivity.class);
                // The payment screen opens on top of this one; this fragment's onStop then cancels
                // any pending registration or promo-update request.
                startActivity(intent);
            }
        });

        // : terms Link
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) // : below version 23
        {
            // Below API 23 the text is replaced and underlined through a paint flag; on 23 and
            // above the text from the layout is kept as is.
            reg_termstv.setText("By registering with Lumora Digital App, you Accept and Agree to our Terms & Conditions and Privacy Policy.");
            reg_termstv.setPaintFlags(reg_termstv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        // The whole TextView acts as the link; a tap opens the terms page in a full-screen dialog.
        reg_termstv.setClickable(true);
        reg_termstv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                registerAppTermsConditionsWebview();
            }
        });

        return view;
    }

    // : Progress Dialog open
    private void showProgressDialog(String msg)
    {
        // When the dialog is already up, the new message is dropped rather than swapped in;
        // callers hide it first to change the message, as the email-check handler does before
        // userRegisteration shows Please wait...
        if (!pDialog.isShowing())
        {
            pDialog.setMessage(msg);
            pDialog.show();
        }
    }

    // : Progress Dialog close
    private void hideProgressDialog()
    {
        // Guarded so handlers can call it whether or not the dialog is currently showing.
        if (pDialog.isShowing())
        {
            pDialog.dismiss();
        }
    }

    // : EMAIL ID verify and userRegisteration form Api
    private void verifyEmailIDandRegister(final boolean isReg)
    {
        // The dialog stays up until the response or error handler hides it, so the form is blocked
        // while check_user is pending.
        showProgressDialog("Please wait a few moments...");
        System.out.println("In verifyEmailIDandRegister dialog");
        // check_user answers with a plain-text body rather than JSON; the response handler
        // compares the whole body with true.
        String url = ConfigApp.BASEURL + "index.php/capp/check_user";
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        System.out.println("In verifyEmailIDandRegister res : " + response);
                        Log.d(TAG, "VEID response is Success");
                        hideProgressDialog();
                        // A body of true in any letter case means the email is already taken; any
                        // other body, including an empty one or an error text, counts as free and,
                        // when isReg is set, starts registration.
                        if (response.equalsIgnoreCase("true"))
                        {
                            // Any exception from the toast is logged through
                            // ConfigApp.FabriclogUser; duplicateEmail then stays unchanged because
                            // the assignment comes after the toast.
                            try
                            {
                                Toast.makeText(getActivity(), "Sorry, this email-id already registered!", Toast.LENGTH_SHORT).show();
                                duplicateEmail = "yes";
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                ConfigApp.FabriclogUser(getActivity(), e);
                            }

                        }
                        else
                        {
                            duplicateEmail = "no";
                            System.out.println("In verifyEmailIDandRegister dialog 1 : " + isReg);
                            // : userRegisteration Api
                            if (isReg)
                            {
                                System.out.println("In verifyEmailIDandRegister dialog 2 : " + isReg);
                                // Registration is reached only through this branch, after the
                                // server has not reported the email as taken.
                                userRegisteration();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A network failure leaves duplicateEmail unchanged and does not register;
                        // the user has to tap the button again.
                        Log.d(TAG, "VEID Error: " + error.getMessage());
                        hideProgressDialog();
                        Toast.makeText(getContext(), "Network error, try again!", Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley form-encodes this map into the POST body because getBody is not
                // overridden in this request; the email is trimmed here, unlike the value
                // userRegisteration later sends.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email_id", "" + reg_confrmemailet.getText().toString().trim());
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // The Content-Type header matches the form-encoded body that Volley builds from
                // getParams.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // : Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(jsonObjReq, tag_verifyemailid);
    }

    // : Reg Form one userRegisterStepOne Form Api
    private void userRegisteration()
    {
        // Reached only from the email check's success path, which has already hidden its own
        // dialog, so this message is shown fresh.
        showProgressDialog("Please wait...");
        System.out.println("In userRegisterStepOne 1");
        // register_user replies with JSON holding status and, on success, reg_id; on failure the
        // response field carries the server's message.
        StringRequest jsonReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/register_user",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String stringRes)
                    {
                        System.out.println("In userRegisterStepOne res : " + stringRes);
                        Log.d(TAG, "URSOne response is Success");
                        hideProgressDialog();
                        try
                        {
                            // : parse JSon Object data
                            jsonObject = new JSONObject(stringRes);
                            // getString throws JSONException when a key is missing, so a reply
                            // without status or reg_id jumps to the catch and nothing is stored.
                            if (jsonObject.getString("status").equalsIgnoreCase("true"))
                            {
                                // reg_id is kept so userRegPROMOFreeUpdation can send it later;
                                // email and password are stored untrimmed, exactly as typed.
                                ConfigApp.putkey(getContext(), ConfigApp.REG_USER_REGID, jsonObject.getString("reg_id"));
                                ConfigApp.putkey(getContext(), ConfigApp.REG_EMAIL, reg_confrmemailet.getText().toString());
                                ConfigApp.putkey(getContext(), ConfigApp.REG_PASSWORD, reg_pword_et.getText().toString());
                                // Access codes longer than four characters take the code-type
                                // branch; empty or shorter codes go straight to the next step.
                                // Example: a five-character code with type RETAIL moves on, the
                                // same code with another type shows the free/premium panel, and a
                                // four-character code moves on whatever its type.
                                if(!TextUtils.isEmpty(ConfigApp.getKeyValue(getContext(), ConfigApp.REG_ACCESSCODE)) && ConfigApp.getKeyValue(getContext(), ConfigApp.REG_ACCESSCODE).length() > 4)
                                {
                                    // Since && binds tighter than ||, the test groups as (type
                                    // non-empty and RETAIL) or type PROMO; either match moves to
                                    // the next step.
                                    if(!TextUtils.isEmpty(ConfigApp.getKeyValue(getContext(), ConfigApp.REG_CODETYPE)) &&
                                            ConfigApp.getKeyValue(getContext(), ConfigApp.REG_CODETYPE).equalsIgnoreCase("RETAIL") ||
                                            ConfigApp.getKeyValue(getContext(), ConfigApp.REG_CODETYPE).equalsIgnoreCase("PROMO"))
                                    {
                                        // : go to next registration step
                                        new NewRegisterActivity().regFiveFragment();
                                    }
                                    else
                                    {
                                        // Keyboard and action bar are hidden before the panels are
                                        // swapped, and isHomeScr marks that the free/premium
                                        // choice is on screen.
                                        hideKeyBoard();
                                        isHomeScr = true;
                                        ((NewRegisterActivity) getActivity()).onSectionActionbarShow(false);
                                        // The form is hidden and the free/premium panel shown
                                        // inside this same fragment, followed by the referrer name
                                        // read from REG_CODENAME.
                                        regemail_pwd_linearlv.setVisibility(View.GONE);
                                        free_promo_linearlv.setVisibility(View.VISIBLE);

                                        // : refer msg
                                        reg_referrednametv.setText(ConfigApp.getKey(getContext(), ConfigApp.REG_CODENAME) + ",");
                                    }
                                }
                                else
                                {
                                    // : go to next registration step
                                    new NewRegisterActivity().regFiveFragment();
                                }
                                // : clear state and category keys
                                ConfigApp.putkey(getContext(), ConfigApp.REG_STATE, "");
                                // State and category names are emptied after any successful
                                // registration, whichever branch ran; the category ID keys sent in
                                // the request are not touched.
                                ConfigApp.putkey(getContext(), ConfigApp.REG_MAINCAT_NAME, "");
                                ConfigApp.putkey(getContext(), ConfigApp.REG_CATNAME, "");
                            }
                            else
                            {
                                // A status other than true shows the server's response text; a
                                // reply missing that field throws into the catch instead.
                                Toast.makeText(getContext(), "Server error, try again! : " + jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            // Malformed JSON or a missing key ends here: the error is logged, the
                            // dialog is already hidden, and the user stays on the form.
                            e.printStackTrace();
                            ConfigApp.FabriclogUser(getActivity(), e);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Errors only hide the dialog and show a toast; no keys are written, so
                        // the user can resubmit.
                        Log.d(TAG, "URSOne Error: " + error.getMessage());
                        hideProgressDialog();
                        Toast.makeText(getContext(), "Server error, try again!", Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                // The body is built by hand and encoded with ConfigApp.encodeParameters, combining
                // this screen's email and password with values earlier steps stored in ConfigApp.
                // The "" + prefix turns a null stored value into the text null instead of
                // throwing.
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("uid", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_UID));
                requestParams.put("user_name", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_NAME));
                requestParams.put("email_id", "" + reg_confrmemailet.getText().toString());
                requestParams.put("password", "" +  reg_pword_et.getText().toString());
                requestParams.put("mobile_no", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_MOBILE_NO));
                requestParams.put("user_board", ""  + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_MAINCATID));
                requestParams.put("user_class", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_CATID));
                requestParams.put("access_code", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_ACCESSCODE));
                requestParams.put("user_state", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_STATE));
                requestParams.put("country_name", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_COUNTRY));
                requestParams.put("code_type", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_CODETYPE));
                // : for Notification Id and Package Id
                requestParams.put("fcm_id", "" + ConfigApp.getKey(getContext(), "FCMRegID"));
                // The app name string resource is sent alongside the FCM id stored under FCMRegID.
                requestParams.put("app_name", "" + getString(R.string.app_name));
                // Prints the values being sent to standard output for tracing; they do not affect
                // the request.
                System.out.println("RegForm4 1 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_UID));
                System.out.println("RegForm4 2 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_NAME));
                System.out.println("RegForm4 3 : " + reg_confrmemailet.getText().toString());
                System.out.println("RegForm4 5 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_MOBILE_NO));
                System.out.println("RegForm4 6 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_MAINCATID));
                System.out.println("RegForm4 7 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_CATID));
                System.out.println("RegForm4 8 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_ACCESSCODE));
                System.out.println("RegForm4 9 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_STATE));
                System.out.println("RegForm4 10 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_COUNTRY));
                System.out.println("RegForm4 11 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_CODETYPE));
                System.out.println("RegForm4 12 : " + ConfigApp.getKey(getContext(), "FCMRegID"));
                if (requestParams.size() > 0)
                {
                    return ConfigApp.encodeParameters(requestParams);
                }
                return null;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // Same form-encoded Content-Type as the email check, matching the bytes from
                // encodeParameters.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // : Adding request to request queue
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy just set replaces Volley's default 2500 ms initial timeout with 0;
        // retry count and backoff multiplier keep their defaults.
        GoogleAnalyticsApp.getInstance().addToRequestQueue(jsonReq, tag_userregistration);
    }

    // : User Register one Form Validation
    private boolean validationForm()
    {
        // Every check runs even after one fails, so later checks on the same field overwrite
        // earlier messages and the last failing check's message is the one shown.
        boolean isvalidForm = true;
        // equalsIgnoreCase("") is only an empty test; whitespace-only input passes here but fails
        // the pattern below.
        if (reg_confrmemailet.getText().toString().equalsIgnoreCase(""))
        {
            reg_confrmemailet.setError("Please enter your email id");
            isvalidForm = false;
        }
        else
        {
            reg_confrmemailet.setError(null);
        }
        if (!reg_confrmemailet.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
        {
            reg_confrmemailet.setError("Please enter valid email id");
            isvalidForm = false;
        }
        else
        {
            reg_confrmemailet.setError(null);
        }

        // As with the email, an empty password is first flagged here and then overwritten by the
        // length check below.
        if (reg_pword_et.getText().toString().equalsIgnoreCase(""))
        {
            reg_pword_et.setError("Please enter your password");
            isvalidForm = false;
        }
        else
        {
            reg_pword_et.setError(null);
        }
        // Length is counted on the raw text, spaces included: five characters fail, six pass. An
        // empty password fails both checks and shows this message, since it is set last.
        if (reg_pword_et.getText().length() <= 5)
        {
            reg_pword_et.setError("Please enter minimum 6 letters");
            isvalidForm = false;
        }
        else
        {
            reg_pword_et.setError(null);
        }
        // Computed once so the later empty and length checks clear the confirm field's error only
        // when the passwords match; otherwise the mismatch message stays unless one of them sets
        // its own. Example: abcdef against abc shows Please enter minimum 6 letters; abcdef
        // against abcdeg keeps Password Mismatch.
        boolean passwordsMatch = reg_pword_et.getText().toString().equals(reg_confrmpword_et.getText().toString());
        if (!passwordsMatch)
        {
            reg_confrmpword_et.setError("Password Mismatch");
            Toast.makeText(getContext(), "Password Mismatch", Toast.LENGTH_SHORT).show();
            isvalidForm = false;
        }
        else
        {
            reg_confrmpword_et.setError(null);
        }
        if (reg_confrmpword_et.getText().toString().equalsIgnoreCase(""))
        {
            reg_confrmpword_et.setError("Please enter your password");
            isvalidForm = false;
        }
        else if (passwordsMatch)
        {
            reg_confrmpword_et.setError(null);
        }
        if (reg_confrmpword_et.getText().length() <= 5)
        {
            reg_confrmpword_et.setError("Please enter minimum 6 letters");
            isvalidForm = false;
        }
        else if (passwordsMatch)
        {
            reg_confrmpword_et.setError(null);
        }
        // An unticked acknowledgement fails the form with both a toast and an error on the
        // CheckBox.
        if (!reg_ack.isChecked())
        {
            Toast.makeText(getContext(), "Please complete the form", Toast.LENGTH_SHORT).show();
            reg_ack.setError("Please make sure acknowledgement");
            isvalidForm = false;
        }
        else
        {
            reg_ack.setError(null);
        }
        return isvalidForm;
    }

    // : FREE userPROMORegister Api
    private void userRegPROMOFreeUpdation()
    {
        // Reached from free_regbtn on the free/premium panel, which is shown only after a
        // successful registration has stored REG_USER_REGID; that id is sent back here.
        showProgressDialog("Please wait...");
        System.out.println("In userRegPROMOFreeUpdation");
        // update_subscription replies with JSON whose subscription_status decides success; on
        // success the returned reg_id is stored again, replacing the one saved at registration.
        StringRequest jsonReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/update_subscription",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String stringRes)
                    {
                        System.out.println("In userRegPROMOFreeUpdation res : " + stringRes);
                        Log.d(TAG, "URPFU response is Success");
                        hideProgressDialog();
                        try
                        {
                            // : parse JSon Object data
                            jsonObject = new JSONObject(stringRes);
                            // A missing subscription_status or reg_id throws JSONException and
                            // lands in the catch, storing nothing.
                            if (jsonObject.getString("subscription_status").equalsIgnoreCase("true"))
                            {
                                ConfigApp.putkey(getContext(), ConfigApp.REG_USER_REGID, jsonObject.getString("reg_id"));
                                ConfigApp.putkey(getContext(), ConfigApp.REG_EMAIL, reg_confrmemailet.getText().toString());
                                ConfigApp.putkey(getContext(), ConfigApp.REG_PASSWORD, reg_pword_et.getText().toString());

                                // : call for next page
                                new NewRegisterActivity().regFiveFragment();
                            }
                            else
                            {
                                // Any status other than true shows the server's response text and
                                // leaves the panel in place for another try.
                                Toast.makeText(getContext(), "Register not success, try again! : " + jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            ConfigApp.FabriclogUser(getActivity(), e);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.d(TAG, "URPFU Error: " + error.getMessage());
                        hideProgressDialog();
                        // Errors hide the dialog and toast; isHomeScr stays false, as set by the
                        // button.
                        Toast.makeText(getContext(), "Server error, try again!", Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("uid", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_UID));
                requestParams.put("reg_id", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_USER_REGID));
                requestParams.put("access_code", "" + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_ACCESSCODE));
                // Fixed values for this free path: validity_type is always PROMO and s_id always
                // 0.
                requestParams.put("validity_type", "" + "PROMO");
                requestParams.put("s_id", "0");
                // : for Notification Id and Package Id
                requestParams.put("fcm_id", "" + ConfigApp.getKey(getContext(), "FCMRegID"));
                requestParams.put("app_name", "" + getString(R.string.app_name));
                // Prints go to standard output only; several printed values, such as the name and
                // mobile number, are not part of this request body.
                System.out.println("RegFormUp4 1 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_UID));
                System.out.println("RegFormUp4 2 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_NAME));
                System.out.println("RegFormUp4 3 : " + reg_confrmemailet.getText().toString());
                System.out.println("RegFormIP4 5 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_MOBILE_NO));
                System.out.println("RegFormIP4 6 : " + ConfigApp.getKeyValue(getContext(), ConfigApp.REG_USER_REGID));
                if (requestParams.size() > 0)
                {
                    return ConfigApp.encodeParameters(requestParams);
                }
                return null;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // : Adding request to request queue
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // As with registration, the retry policy sets a 0 initial timeout in place of Volley's
        // default, keeping the default retry count and backoff.
        GoogleAnalyticsApp.getInstance().addToRequestQueue(jsonReq, tag_userupdationfree);
    }

    // : terms & condition webview in app
    private void registerAppTermsConditionsWebview()
    {
        // : initialize
        dialogWebview = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // : hide title
        dialogWebview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A new Dialog and WebView are built on every tap, replacing the previous ones held in the
        // fields; the transparent background and no title keep the full-screen layout edge to
        // edge.
        dialogWebview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWebview.setContentView(R.layout.referearn_termsconds_webviewlayout);

        // : get widgets from xml
        ImageView backImage = (ImageView) dialogWebview.findViewById(R.id.refearn_backimg);
        // Both views come from the dialog's own layout, so they exist only after setContentView
        // above.
        refearn_webview = (WebView) dialogWebview.findViewById(R.id.refearn_webview);

        // : back button click listener
        backImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back image closes the dialog; the system back key also cancels it, as Dialog
                // is cancelable by default.
                dialogWebview.dismiss();
            }
        });

        // : change from default navigation webview
        refearn_webview.setScrollbarFadingEnabled(false);
        refearn_webview.setHorizontalScrollBarEnabled(false);
        // JavaScript is enabled for the terms page, a fixed user agent string is sent, and the
        // cache is cleared so each opening fetches the page anew.
        refearn_webview.getSettings().setJavaScriptEnabled(true);
        refearn_webview.getSettings().setUserAgentString("AndroidWebView");
        refearn_webview.clearCache(true);

        // : Launch terms page Url
        refearn_webview.loadUrl(ConfigApp.BASEURL + "m/termcondition.htm");

        // The dialog is shown only after the URL is loading, so the page appears as soon as it
        // renders.
        dialogWebview.show();
    }

    /**
     * Forwards the URI to mListener; does nothing while it is null, which is the case after
     * onDetach.
     */
    public void onButtonPressed(Uri uri)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    // : hide KeyBoard
    public void hideKeyBoard()
    {
        // hideSoftInputFromWindow needs a window token, taken from the currently focused view;
        // with no focused view the keyboard is left as it is.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (getActivity().getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onDetach()
    {
        // Only the email-check requests are cancelled here; registration and promo requests are
        // already cancelled in onStop, which runs before detach.
        super.onDetach();
        mListener = null;
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_verifyemailid);
    }

    @Override
    public void onStop()
    {
        // onStop runs whenever the fragment leaves the screen, including when the payment activity
        // opens, so Volley drops registration and promo-update responses that arrive afterwards.
        super.onStop();
        // : Cancelling request
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_userregistration);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_userupdationfree);
    }

    /**
     * Callback for hosts that want URIs passed from onButtonPressed.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }

}
