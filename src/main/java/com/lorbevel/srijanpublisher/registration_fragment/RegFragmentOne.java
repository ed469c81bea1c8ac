/*
 * Runs the first step of a sign-up form: it collects a country, a name, a mobile number, an email
 * (only for countries other than India) and an optional access code, then posts them to an
 * endpoint that starts OTP registration. onCreateView wires the views and listeners. Typing a
 * plausible mobile number or email starts a server duplicate check. An access code that has been
 * typed must go through verifyAccessCode before validationForm lets the proceed button submit.
 * After a successful submit, the returned uid and the form values are stored through ConfigApp
 * keys for the later steps. All three network calls share one ProgressDialog and are queued under
 * tags so that onStop can cancel them.
 */
package com.lorbevel.srijanpublisher.registration_fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.login.SignIn;
import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.register.Country;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must implement OnFragmentInteractionListener, because onAttach throws otherwise.
 * onCreateView also casts the host to NewRegisterActivity, so the fragment only works inside that
 * activity or a subclass of it.
 */
public class RegFragmentOne extends Fragment {

    /**
     * Bundle keys used by newInstance to write the two arguments and by onCreate to read them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    /**
     * Copied from the arguments bundle in onCreate. They stay null when the fragment was built
     * without arguments.
     */
    private String mParam1;
    private String mParam2;

    private View view;

    private TextView regone_titletv, regone_2titletv;
    private Spinner country_spinner;
    private ArrayAdapter<Country> country_adapter;
    private ImageView country_flag;
    private TextView mobile_code, hint_verifycode_tv;
    private EditText reg_nameet, reg_mobileet, reg_emailet, reg_accesscode;
    private RelativeLayout accesscode_rlv;
    private ImageView accesscode_close;
    private TextView accesscode_apply, accesscode_resulttv;
    private TextView havecode_tvbtn;
    private TextInputLayout reg_email_tv;
    private LinearLayout reg_emailet_lv, proceed_btn, haveaccount_lvbtn;

    /**
     * Each request is queued under one of these tags, and onStop cancels by the same tags. A tag
     * renamed here changes both places together because both read these fields.
     */
    private String TAG = "RegFragmentOne";
    private String tag_userregisterlog = "user_reglog";
    private String tag_verifyemailidmobileno = "regverify_emailidmobileno";
    private String tag_verifyaccesscode = "verify_accesscode";

    /**
     * Created in onCreate, so it exists before any listener or request can call showProgressDialog
     * or hideProgressDialog.
     */
    private ProgressDialog pDialog;

    /**
     * Replaced by each JSON response that is parsed, so it only holds the most recent response
     * body.
     */
    private JSONObject jsonObject;

    /**
     * Set to "yes" or "no" by the responses in verifyEmailIDandMobileNO. Each stays empty until
     * its first check returns.
     */
    private String duplicateEmail = "", duplicateMobile = "";

    /**
     * True while the access-code field holds text that has not yet been sent with the apply
     * button. validationForm refuses to submit while it is true. Pressing apply, closing the panel
     * or emptying the field sets it back to false.
     */
    private boolean isCheckAccessCode = false;

    public RegFragmentOne() {

    }

    /**
     * The values go into the arguments bundle rather than into fields, so the framework restores
     * them when it recreates the fragment.
     */
    public static RegFragmentOne newInstance(String param1, String param2) {
        RegFragmentOne fragment = new RegFragmentOne();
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

        // The dialog is not cancelable, so the user cannot dismiss it while a request runs. It
        // closes only through hideProgressDialog, which the response handlers and onStop call.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        jsonObject = new JSONObject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_reg_one, container, false);

        regone_titletv = (TextView) view.findViewById(R.id.regone_titletv);
        regone_2titletv = (TextView) view.findViewById(R.id.regone_2titletv);

        country_spinner = (Spinner) view.findViewById(R.id.country_spinner);
        country_flag = (ImageView) view.findViewById(R.id.country_flag);

        mobile_code = (TextView) view.findViewById(R.id.mobile_code);
        hint_verifycode_tv = (TextView) view.findViewById(R.id.hint_verifycode_tv);

        havecode_tvbtn = (TextView) view.findViewById(R.id.havecode_tvbtn);
        accesscode_resulttv = (TextView) view.findViewById(R.id.accesscode_resulttv);

        reg_email_tv = (TextInputLayout) view.findViewById(R.id.reg_email_tv);
        reg_emailet_lv = (LinearLayout) view.findViewById(R.id.reg_emailet_lv);
        reg_nameet = (EditText) view.findViewById(R.id.reg_nameet);
        reg_mobileet = (EditText) view.findViewById(R.id.reg_mobileet);
        reg_emailet = (EditText) view.findViewById(R.id.reg_emailet);
        reg_accesscode = (EditText) view.findViewById(R.id.reg_accesscode);

        accesscode_rlv = (RelativeLayout) view.findViewById(R.id.accesscode_rlv);
        accesscode_close = (ImageView) view.findViewById(R.id.accesscode_close);
        accesscode_apply = (TextView) view.findViewById(R.id.accesscode_apply);

        proceed_btn = (LinearLayout) view.findViewById(R.id.proceed_btn);
        haveaccount_lvbtn = (LinearLayout) view.findViewById(R.id.haveaccount_lvbtn);

        // The access-code panel and the mobile hint start hidden. havecode_tvbtn reveals the
        // panel, and the first edit of the mobile field shows the hint.
        hint_verifycode_tv.setVisibility(View.GONE);
        accesscode_rlv.setVisibility(View.GONE);
        reg_accesscode.setVisibility(View.GONE);
        accesscode_resulttv.setVisibility(View.GONE);
        accesscode_apply.setVisibility(View.GONE);

        accesscode_close.setVisibility(View.VISIBLE);

        ((NewRegisterActivity) getActivity()).onSectionAttached("");
        ((NewRegisterActivity) getActivity()).onSectionActionbarShow(false);

        // Below API 23 the two titles are replaced with fixed text. On M and later the layout's
        // own text is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            regone_titletv.setText("Very Glad to see YOU!");
            regone_2titletv.setText("Register for Free & Get Unlimited Access");
        }

        // ADJUST_RESIZE shrinks the window above the soft keyboard so the lower fields stay
        // reachable. STATE_VISIBLE asks for the keyboard to open when the screen appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The adapter is set and India is preselected before the selection listener below is
        // attached.
        setupCountryCodes();

        country_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                mobile_code.setText("");

                // The placeholder entry is recognised by its toString text. Choosing it only
                // blanks the dial code and leaves the flag and the email field as they were.
                if (!country_spinner.getSelectedItem().toString().equalsIgnoreCase("-- Select Country --")) {

                    String dailcode = ((Country) country_spinner.getSelectedItem()).getDialCode();
                    String countryname = ((Country) country_spinner.getSelectedItem()).getName();
                    // The dial code is padded with three spaces. That padded text is what
                    // userRegisterStepOne later stores as REG_COUNTRYCODE.
                    mobile_code.setText(dailcode + "   ");
                    // India hides the email field, and validationForm skips the email checks
                    // whenever the field is hidden. Every other country shows the field and opens
                    // the warning dialog again on each such selection.
                    if (countryname.equalsIgnoreCase("India")) {
                        country_flag.setImageDrawable(getResources().getDrawable(R.drawable.ic_india));
                        reg_email_tv.setVisibility(View.GONE);
                        reg_emailet_lv.setVisibility(View.GONE);
                        reg_emailet_lv.setVisibility(View.GONE);
                        reg_emailet.setVisibility(View.GONE);

                    } else {
                        country_flag.setImageDrawable(getResources().getDrawable(R.drawable.ic_worldwide));
                        reg_email_tv.setVisibility(View.VISIBLE);
                        reg_emailet_lv.setVisibility(View.VISIBLE);
                        reg_emailet_lv.setVisibility(View.VISIBLE);
                        reg_emailet.setVisibility(View.VISIBLE);
                        hint_verifycode_tv.setVisibility(View.GONE);
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Note !")
                                .setContentText(getString(R.string.othercntryotp))
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } else {
                    mobile_code.setText("");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // beforeTextChanged shows the hint on any edit. afterTextChanged runs on every change, so
        // once the text reaches 10 characters each further keystroke that passes
        // Utils.isPhoneNumber sends another check. For example, typing an 11th digit after
        // "9876543210" sends a second request.
        reg_mobileet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hint_verifycode_tv.setVisibility(View.VISIBLE);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The length counts every character in the field, not only digits.
                if (reg_mobileet.getText().length() >= 10) {

                    System.out.println("Get mobile Ads 1 : " + Utils.isPhoneNumber(reg_mobileet));

                    if (Utils.isPhoneNumber(reg_mobileet)) {
                        verifyEmailIDandMobileNO("MOBILE");
                    }
                }
            }
        });

        reg_emailet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("Get Reg frgvalidation");
                if (!reg_emailet.getText().toString().equalsIgnoreCase("")) {
                    System.out.println("Get Reg frgvalidation 1");
                    // The same pattern appears in validationForm. If one copy is changed, the
                    // other must match, or the live check and the submit check will disagree.
                    if (reg_emailet.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                        System.out.println("Get Reg frgvalidation 2");
                        if (Utils.isEmailAddress(reg_emailet, true)) {
                            System.out.println("Get Reg frgvalidation 3");
                            verifyEmailIDandMobileNO("EMAIL");
                        }
                    }
                }
            }
        });

        reg_accesscode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit clears the stored REG_CODETYPE and REG_CODENAME, so an earlier successful
            // verification stops counting. This also re-shows the apply and close controls that a
            // successful verify had hidden. Non-empty text raises isCheckAccessCode, which blocks
            // submitting until apply is pressed again.
            @Override
            public void afterTextChanged(Editable s) {
                ConfigApp.putkey(getContext(), ConfigApp.REG_CODETYPE, "");
                ConfigApp.putkey(getContext(), ConfigApp.REG_CODENAME, "");

                accesscode_resulttv.setVisibility(View.GONE);
                accesscode_close.setVisibility(View.VISIBLE);
                accesscode_apply.setVisibility(View.VISIBLE);

                if (reg_accesscode.getText().toString().length() >= 1) {
                    accesscode_apply.setVisibility(View.VISIBLE);
                    isCheckAccessCode = true;
                } else {
                    accesscode_apply.setVisibility(View.GONE);
                    isCheckAccessCode = false;
                }
            }
        });

        // Abandons the access code and restores the proceed button. The setText("") call fires the
        // watcher above, which clears the stored keys, hides apply and lowers the flag as well.
        accesscode_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Get Regfrg data : " + isCheckAccessCode);
                isCheckAccessCode = false;
                reg_accesscode.setVisibility(View.GONE);
                accesscode_rlv.setVisibility(View.GONE);
                havecode_tvbtn.setVisibility(View.VISIBLE);
                accesscode_resulttv.setVisibility(View.GONE);
                proceed_btn.setVisibility(View.VISIBLE);
                accesscode_apply.setVisibility(View.GONE);
                reg_accesscode.setText("");
                ConfigApp.putkey(getContext(), ConfigApp.REG_CODETYPE, "");
                ConfigApp.putkey(getContext(), ConfigApp.REG_CODENAME, "");
                System.out.println("Get Regfrg data : " + isCheckAccessCode);
            }
        });

        // Hides proceed while the panel is open. The user has to verify a code, which re-shows
        // proceed in verifyAccessCode, or close the panel before submitting.
        havecode_tvbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                havecode_tvbtn.setVisibility(View.GONE);
                proceed_btn.setVisibility(View.GONE);
                accesscode_apply.setVisibility(View.VISIBLE);
                accesscode_rlv.setVisibility(View.VISIBLE);
                reg_accesscode.setVisibility(View.VISIBLE);
            }
        });

        accesscode_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only acts while the code field is shown. A single character such as "A" gets an
                // error, while "AB" or anything longer is sent to verifyAccessCode.
                if (reg_accesscode.getVisibility() == View.VISIBLE) {
                    isCheckAccessCode = false;
                    if (!reg_accesscode.getText().toString().equalsIgnoreCase("")) {

                        reg_accesscode.setError(null);

                        if (reg_accesscode.getText().length() >= 2) {
                            reg_accesscode.setError(null);
                            System.out.println("Get RegFragment to data : " + reg_accesscode.getText().toString());
                            verifyAccessCode();
                        } else {
                            reg_accesscode.setError("Please enter valid access code");
                            reg_accesscode.requestFocus();
                        }
                    } else {
                        reg_accesscode.setError("Please enter your access code");
                    }
                }
            }
        });

        // Nothing is sent unless validationForm returns true.
        proceed_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validationForm()) {
                    userRegisterStepOne();
                }
            }
        });

        haveaccount_lvbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sign-in screen without finishing this activity, so pressing back
                // returns to the form.
                startActivity(new Intent(getActivity(), SignIn.class));
            }
        });

        return view;
    }

    /**
     * When Utils.getCountries returns null, no adapter is set and the spinner stays empty.
     */
    private void setupCountryCodes() {
        ArrayList<Country> countries = Utils.getCountries(getActivity());
        if (countries != null) {
            country_adapter = new ArrayAdapter<Country>(getContext(), android.R.layout.simple_spinner_dropdown_item, countries) {
                // Only the closed spinner view is restyled to 15sp gray text. The dropdown rows
                // keep the default look because getDropDownView is not overridden. The cast works
                // because this built-in item layout is a single text view.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView country = (TextView) view;
                    country.setTextSize(15);
                    country.setTextColor(Color.GRAY);
                    return view;
                }
            };
            country_spinner.setAdapter(country_adapter);
            selectFilterValue(country_spinner, "India");
        }
    }

    /**
     * Selects the first item whose toString starts with value, compared case-sensitively. With
     * "India", an item shorter than five characters such as "Iran" becomes "" and never matches.
     * If no item matches, the current selection is kept.
     */
    private void selectFilterValue(Spinner searchCategory, String value) {
        for (int i = 0; i < searchCategory.getCount(); i++) {
            String s = searchCategory.getItemAtPosition(i).toString().length() >= value.length() ? searchCategory.getItemAtPosition(i).toString().substring(0, value.length()) : "";
            if (s.equals(value)) {
                searchCategory.setSelection(i);
                break;
            }
        }
    }

    /**
     * The dialog is shared by all three requests. If a second request starts while it is showing,
     * the message is not replaced, and whichever response arrives first dismisses it.
     */
    private void showProgressDialog(String msg) {
        if (!pDialog.isShowing()) {
            pDialog.setMessage(msg);
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Every field is checked, not just the first bad one, so all errors appear at once. Each check
     * on a field either sets or clears that field's error, so the last check decides the text
     * shown, while valid keeps any earlier false.
     */
    private boolean validationForm() {
        boolean valid = true;

        if (country_spinner.getSelectedItem().toString().equalsIgnoreCase("-- Select Country --")) {
            Toast.makeText(getContext(), "Please Select Country", Toast.LENGTH_SHORT).show();
            country_spinner.requestFocus();
            valid = false;
        }

        if (reg_nameet.getText().toString().equalsIgnoreCase("")) {
            reg_nameet.setError("Please enter your full name");
            valid = false;
        } else {
            reg_nameet.setError(null);
        }

        // The length includes spaces. "Al" is rejected and "Ali" passes.
        if (reg_nameet.getText().length() <= 2) {
            reg_nameet.setError("Please enter correct name");
            reg_nameet.requestFocus();
            valid = false;
        } else {
            reg_nameet.setError(null);
        }

        // Only checked when the field is shown, which is for countries other than India.
        if (reg_emailet.getVisibility() == View.VISIBLE) {
            if (reg_emailet.getText().toString().equalsIgnoreCase("")) {
                reg_emailet.setError("Please enter your email id");
                valid = false;
            } else {
                reg_emailet.setError(null);
            }

            if (!reg_emailet.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                reg_emailet.setError("Please enter valid email id");
                valid = false;
            } else {
                reg_emailet.setError(null);
            }

        }

        // An empty field counts as digits-only here, and it is then caught by the minimum-length
        // check below. Taken together, the number must be 10 to 15 digits: 9 or 16 characters are
        // rejected.
        if (!TextUtils.isDigitsOnly(reg_mobileet.getText())) {
            reg_mobileet.setError("Please enter valid mobile number");
            valid = false;
        } else {
            reg_mobileet.setError(null);
        }

        if (reg_mobileet.getText().length() >= 16) {
            reg_mobileet.setError("Please enter valid mobile number");
            reg_mobileet.requestFocus();
            valid = false;
        } else {
            reg_mobileet.setError(null);
        }


        if (reg_mobileet.getText().length() < 10) {
            reg_mobileet.setError("Please enter valid mobile number");
            reg_mobileet.requestFocus();
            valid = false;
        } else {
            reg_mobileet.setError(null);
        }

        // Only checked while the access-code panel is open.
        if (reg_accesscode.getVisibility() == View.VISIBLE) {
            if (reg_accesscode.getText().toString().equalsIgnoreCase("")) {
                reg_accesscode.setError("Please enter your access code");
                valid = false;
            } else {
                reg_accesscode.setError(null);
            }

            if (reg_accesscode.getText().length() <= 2) {
                reg_accesscode.setError("Please enter valid access code");
                reg_accesscode.requestFocus();
            } else {
                reg_accesscode.setError(null);
            }
        }

        System.out.println("Get Regfrg data : " + isCheckAccessCode);
        // A code typed but never sent with apply blocks submission and shows a prompt in the
        // pending color, even when every other field passed.
        if (isCheckAccessCode) {
            accesscode_resulttv.setVisibility(View.VISIBLE);
            accesscode_resulttv.setText("Please, First verify 'ACCESS CODE' validity, then continue");
            accesscode_resulttv.setTextColor(getResources().getColor(R.color.pending));
            valid = false;
        }

        return valid;
    }

    /**
     * calltype chooses the endpoint and the single field posted: "EMAIL" sends email_id and
     * "MOBILE" sends mobile_no, compared case-insensitively. Any other value posts to the email
     * endpoint with no parameters. The reply is compared as plain text with "true", not parsed as
     * JSON.
     */
    private void verifyEmailIDandMobileNO(final String calltype) {

        showProgressDialog("Please wait a few moments...");

        String apiURL = ConfigApp.BASEURL + "index.php/capp/check_user";

        if (calltype.equalsIgnoreCase("EMAIL")) {
            apiURL = ConfigApp.BASEURL + "index.php/capp/check_user";
        } else if (calltype.equalsIgnoreCase("MOBILE")) {
            apiURL = ConfigApp.BASEURL + "index.php/capp/check_user_mobile";
        }

        StringRequest strReq = new StringRequest(Request.Method.POST, apiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "VEIDMNO response is Success : " + calltype);
                        // The dialog is hidden before the reply is examined, so it closes whatever
                        // the reply contains.
                        hideProgressDialog();

                        if (calltype.equalsIgnoreCase("EMAIL")) {
                            // For EMAIL, a reply of "true" marks the address as already registered
                            // and shows a toast.
                            if (response.equalsIgnoreCase("true")) {
                                Toast.makeText(getContext(), "Sorry, this email-id already registered!", Toast.LENGTH_SHORT).show();
                                duplicateEmail = "yes";
                            } else {
                                duplicateEmail = "no";
                            }
                        } else if (calltype.equalsIgnoreCase("MOBILE")) {
                            if (!response.equalsIgnoreCase("true")) {
                                Toast.makeText(getContext(), "Sorry, this mobile number already registered!", Toast.LENGTH_SHORT).show();
                                duplicateMobile = "yes";
                            } else {
                                duplicateMobile = "no";
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, the duplicate flags keep their previous values.
                Log.d(TAG, "VEIDMNO Error: " + error.getMessage() + " : " + calltype);
                hideProgressDialog();
                Toast.makeText(getContext(), "Network error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley's default getBody form-encodes this map into the POST body. Both values are
            // trimmed before sending.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (calltype.equalsIgnoreCase("EMAIL")) {
                    params.put("email_id", "" + reg_emailet.getText().toString().trim());
                } else if (calltype.equalsIgnoreCase("MOBILE")) {
                    params.put("mobile_no", "" + reg_mobileet.getText().toString().trim());
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_verifyemailidmobileno);
    }

    /**
     * Posts the trimmed code to the verify endpoint and expects a JSON reply. On success, its
     * stored CODE_TYPE is what userRegisterStepOne checks later to decide whether the code is
     * kept.
     */
    private void verifyAccessCode() {

        showProgressDialog("Verifying");
        System.out.println("In verifyAccessCode dialog");

        String apiURL = ConfigApp.BASEURL + "index.php/capp/code_verify";

        StringRequest strReq = new StringRequest(Request.Method.POST, apiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In verifyAccessCode res : " + response);
                        Log.d(TAG, "VAC response is Success");
                        hideProgressDialog();

                        try {
                            // If a key is missing, getString throws and the catch branch shows a
                            // toast. By then the result line may already be visible with its
                            // previous text, and the panel's buttons are left unchanged.
                            jsonObject = new JSONObject(response);
                            accesscode_resulttv.setVisibility(View.VISIBLE);
                            // CODE_STATUS "1" locks the code in by hiding apply and close, and
                            // re-shows proceed. After that, only editing the field brings the
                            // controls back.
                            if (jsonObject.getString("CODE_STATUS").equalsIgnoreCase("1")) {
                                accesscode_apply.setVisibility(View.GONE);
                                accesscode_close.setVisibility(View.GONE);
                                proceed_btn.setVisibility(View.VISIBLE);
                                ConfigApp.putkey(getContext(), ConfigApp.REG_CODETYPE, jsonObject.getString("CODE_TYPE"));
                                ConfigApp.putkey(getContext(), ConfigApp.REG_CODENAME, jsonObject.getString("CODE_NAME"));
                                accesscode_resulttv.setText(jsonObject.getString("CODE_MSG"));
                                accesscode_resulttv.setTextColor(getResources().getColor(R.color.approved));
                            } else {
                                accesscode_apply.setVisibility(View.VISIBLE);
                                accesscode_close.setVisibility(View.VISIBLE);
                                proceed_btn.setVisibility(View.GONE);
                                ConfigApp.putkey(getContext(), ConfigApp.REG_CODETYPE, "");
                                ConfigApp.putkey(getContext(), ConfigApp.REG_CODENAME, "");
                                accesscode_resulttv.setText("Your '" + reg_accesscode.getText().toString().trim() + "' code is invalid.\nPlease verify your code and enter again.");
                                accesscode_resulttv.setTextColor(getResources().getColor(R.color.absent));
                            }

                        } catch (JSONException e) {
                            ConfigApp.FabriclogUser(getActivity(), e);
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Server error, try again!", Toast.LENGTH_SHORT).show();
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
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_code", "" + reg_accesscode.getText().toString().trim());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Default initial timeout, at most one retry, default backoff multiplier. The other two
        // requests in this class keep the queue's default policy.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_verifyaccesscode);
    }

    /**
     * Sends the whole form. Its success branch writes everything the later steps read from
     * ConfigApp.
     */
    private void userRegisterStepOne() {

        showProgressDialog("Please wait...");
        System.out.println("In userRegisterStepOne");

        // An empty REG_CODETYPE means no code has been verified since the last edit, so the field
        // is cleared and no code is sent. The cleared text also fires the access-code watcher,
        // which lowers isCheckAccessCode.
        if (TextUtils.isEmpty(ConfigApp.getKeyValue(getContext(), ConfigApp.REG_CODETYPE))) {
            reg_accesscode.setText("");
        }

        String apiURL = ConfigApp.BASEURL + "index.php/capp/reg_genotp";

        StringRequest strReq = new StringRequest(Request.Method.POST, apiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In userRegisterStepOne res : " + response);
                        Log.d(TAG, "URSOne response is Success");
                        hideProgressDialog();

                        try {
                            jsonObject = new JSONObject(response);
                            // The reply must be JSON with a "response" field equal to "Success",
                            // ignoring case. Any other value is shown inside the toast.
                            if (jsonObject.getString("response").equalsIgnoreCase("Success")) {

                                ConfigApp.putkey(getContext(), ConfigApp.REG_UID, jsonObject.getString("uid"));
                                // The country is stored as the item's toString, and the dial code
                                // is stored with the padding spaces added by the spinner listener.
                                ConfigApp.putkey(getContext(), ConfigApp.REG_COUNTRY, country_spinner.getSelectedItem().toString());
                                ConfigApp.putkey(getContext(), ConfigApp.REG_COUNTRYCODE, mobile_code.getText().toString());
                                ConfigApp.putkey(getContext(), ConfigApp.REG_NAME, reg_nameet.getText().toString());
                                ConfigApp.putkey(getContext(), ConfigApp.REG_MOBILE_NO, reg_mobileet.getText().toString());
                                ConfigApp.putkey(getContext(), ConfigApp.REG_EMAIL, reg_emailet.getText().toString());
                                ConfigApp.putkey(getContext(), ConfigApp.REG_ACCESSCODE, reg_accesscode.getText().toString());
                                NewRegisterActivity newRegisterActivity = new NewRegisterActivity();
                                newRegisterActivity.regTwoFragment();
                            } else {
                                Toast.makeText(getContext(), "Server error, try again! : "+jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ConfigApp.FabriclogUser(getActivity(), e);
                            Toast.makeText(getContext(), "Server error, try again!", Toast.LENGTH_SHORT).show();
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

            // The body is built when Volley sends the request, so it reads the views as they are
            // at that moment. Unlike the live checks, the values are not trimmed. The "" + prefix
            // turns a null FCM key into the text "null" rather than failing.
            @Override
            public byte[] getBody() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("country_name", "" + country_spinner.getSelectedItem().toString());
                params.put("user_name", "" + reg_nameet.getText().toString());
                params.put("mobile_no", "" + reg_mobileet.getText().toString());
                params.put("email_id", "" + reg_emailet.getText().toString());
                params.put("access_code", "" + reg_accesscode.getText().toString());
                params.put("fcm_id", "" + ConfigApp.getKey(getContext(), "FCMRegID"));
                params.put("device_name", ConfigApp.getDeviceName() + " - " + ConfigApp.getDeviceVersion());

                System.out.println("RegForm 1 : " + country_spinner.getSelectedItem().toString());
                System.out.println("RegForm 2 : " + reg_nameet.getText().toString());
                System.out.println("RegForm 3 : " + reg_mobileet.getText().toString());
                System.out.println("RegForm 4 : " + reg_emailet.getText().toString());
                System.out.println("RegForm 5 : " + reg_accesscode.getText().toString());
                System.out.println("RegForm 6 : " + ConfigApp.getKey(getContext(), "FCMRegID"));
                System.out.println("RegForm 7 : " + ConfigApp.getDeviceName() + " - " + ConfigApp.getDeviceVersion());

                // The map always holds seven distinct keys at this point, so the encoded form is
                // returned.
                if (params.size() > 0) {
                    return ConfigApp.encodeParameters(params);
                }

                return null;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_userregisterlog);
    }

    /**
     * Builds a dialog that cannot be cancelled and whose LOGIN button opens SignIn. The field text
     * is placed into the message, so "email id" gives "Your email id already registered! Please
     * goto login".
     */
    private void AlreadyRegGotoLogin(String field) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("Already Registered..!");
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_error_outline);
        builder.setMessage("Your " + field + " already registered! Please goto login");
        String positiveText = "LOGIN";
        final AlertDialog alertDialog = builder.create();

        // The button is attached after create() instead of through the builder, which still works
        // because it happens before show().
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), SignIn.class));
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Does nothing while no listener is attached, that is, before onAttach or after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
        System.out.println("GetRegFragment : " + uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the callback interface, so mListener is
        // non-null for the whole time the fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Cancelled Volley requests deliver no callback, so their listeners never touch the views
     * after the fragment stops. A registration still in flight is dropped without any message, and
     * the user has to press proceed again.
     */
    @Override
    public void onStop() {
        super.onStop();
        hideProgressDialog();
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_userregisterlog);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_verifyemailidmobileno);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_verifyaccesscode);
    }

    /**
     * Implemented by the host activity and called through onButtonPressed with a Uri.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

}
