/*
 * Runs the sign-in screen. It checks the id and password fields and posts them to the
 * user_verification endpoint. If the reply has status "true", it fetches the category list to work
 * out a course id, then writes the whole profile through ConfigApp.putkey. The two Volley requests
 * are chained: the second is queued only from inside the first request's response handler. Both
 * handlers use the activity's string fields as shared scratch state. After storing, it starts FCM
 * registration in the background and sends the user to Otp_Login, a renewal or upgrade dialog, or
 * LaunchingActivity, depending on the activation and validity values.
 */
package com.lorbevel.srijanpublisher.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lorbevel.srijanpublisher.WakeLocker;
import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.register.My_Account;
import com.lorbevel.srijanpublisher.register.Otp_Login;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login values are held in mutable fields rather than locals because the anonymous Volley
 * listeners and dialog handlers below assign and read them across separate callbacks.
 */
public class SignIn extends AppCompatActivity {

    /**
     * Holds this activity as a Context for the anonymous listeners, where a bare this would refer
     * to the listener object instead.
     */
    private Activity activity;
    private EditText email_id, password;
    private LinearLayout login_lvbtn, ihaveacct_btn;
    TextView signup;
    TextView forgot_password;
    private ImageView pweye_img;
    private String TAG = "SignIn";
    private ProgressDialog pDialog;
    /**
     * Tracks the eye toggle. It starts false, and each tap on pweye_img flips it together with the
     * icon and the password field's transformation method.
     */
    private boolean isshowpw = false;
    /**
     * The same tag strings are used when queuing requests and when cancelling them in onStop, so
     * the two places must stay in step.
     */
    private String tag_userlogin = "user_login";
    private String tag_categorylist = "user_categorylist";

    /**
     * Set to "gohead" only when the category list parses without an exception. Any other value
     * sends the user to the invalid-login popup.
     */
    String res = "";
    /**
     * Filled from the user_verification response and later written under matching ConfigApp keys.
     * They keep their values from the previous attempt until a new response overwrites them.
     */
    String image_path = "", profile_completion_percent = "", active_status = "", active = "",
            sibling_account = "", add_account = "", reg_type = "", mobile_no = "";
    String user_reg_type;

    private JSONArray arr;
    /**
     * k12 and mc_id fall back to "guest" when the response lacks them or gives an empty string.
     * c_id is not read from the response; it is derived later from the category list.
     */
    String valid_status = "", status = "", k12 = "", mc_id = "", c_id = "", fname = "", reg_id = "", valid_from = "", valid_to = "",
            username = "", reg_created_date = "", donor_id = "", benefy_id = "";
    /**
     * The "0" defaults hold only until the first response that carries status and valid_status,
     * since that parse overwrites every one of these with getString.
     */
    String father_id = "0", mother_id = "0", stud_id = "0", sibiling_id = "0", family_id = "0", family_acc = "0", admin_page = "", user_role = "", reg_via = "";
    /**
     * Rewritten at the start of each userLogin call. getBody reads it when Volley builds the
     * request.
     */
    String device = "Mobile" ;
    String class_name = "";
    String ref_accesscode =  "";
    String myreferralcode =  "";
    /**
     * Non-null only while an FCM registration task is running. onPostExecute clears it and
     * onDestroy cancels it.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the process-wide default handler, so an uncaught exception on any thread without
        // its own handler goes to ExceptionHandler built with this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.signin_layout);
        activity = this;
        Fabric.with(activity);

        email_id = (EditText) findViewById(R.id.email_id);
        password = (EditText) findViewById(R.id.password);
        login_lvbtn = (LinearLayout) findViewById(R.id.login_lvbtn);
        signup = (TextView) findViewById(R.id.signup);
        ihaveacct_btn = (LinearLayout) findViewById(R.id.ihaveacct_btn);
        forgot_password = (TextView) findViewById(R.id.forgot_password);
        pweye_img = (ImageView) findViewById(R.id.pweye_img);
        email_id.requestFocus();

        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");
        // Back cannot dismiss this dialog while a request is in flight. It closes only through
        // hideProgressDialog() in the response and error callbacks, or in onStop().
        pDialog.setCancelable(false);

        login_lvbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field counts as missing only when its text is exactly empty. If both are
                // empty, both get an error; otherwise only the first empty field does, and no
                // request is sent.
                if (email_id.getText().toString().equalsIgnoreCase("")
                        && password.getText().toString().equalsIgnoreCase("")) {
                    email_id.setError("Please enter id");
                    password.setError("Please enter password");
                } else if (email_id.getText().toString().equalsIgnoreCase("")) {
                    email_id.setError("Please enter id");
                } else if (password.getText().toString().equalsIgnoreCase("")) {
                    password.setError("Please enter password");
                } else {
                    // The keyboard is hidden before userLogin shows the progress dialog. With no
                    // network only a toast appears and nothing is queued.
                    if (ConfigApp.isInternetAvailable(SignIn.this)) {
                        hideKeyBoard();
                        userLogin();
                    } else {
                        Toast.makeText(SignIn.this, "Network not found!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Passes "logintoreg" = "REG" to NewRegisterActivity and finishes this activity, so Back
        // from registration does not return to sign-in.
        ihaveacct_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                Bundle b = new Bundle();
                b.putString("logintoreg", "REG");
                Intent i = new Intent(activity, NewRegisterActivity.class);
                i.putExtras(b);
                startActivity(i);
                activity.finish();
            }
        });

        email_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error only once the field has non-blank text, so typing only spaces
                // leaves the error shown.
                if (s.toString().trim().length() > 0) {
                    email_id.setError(null);
                }
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    password.setError(null);
                }
            }
        });

        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot_Password opens on top without finishing this screen, so Back returns to
                // the filled form.
                startActivity(new Intent(SignIn.this, Forgot_Password.class));
            }
        });

        pweye_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isshowpw is true, a tap switches to HideReturnsTransformationMethod and
                // clears the flag. Otherwise it applies PasswordTransformationMethod and sets the
                // flag.
                if (isshowpw) {
                    pweye_img.setImageResource(R.drawable.ic_eyehide_shape);
                    isshowpw = false;
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pweye_img.setImageResource(R.drawable.ic_eye_shape);
                    isshowpw = true;
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * Shows the dialog only if it is hidden, so a second call while it is showing neither stacks a
     * dialog nor changes its message.
     */
    private void showProgressDialog(String msg) {
        if (!pDialog.isShowing()) {
            pDialog.setMessage(msg);
            pDialog.show();
        }
    }

    /**
     * Guarded by isShowing, so the response handlers, error handlers and onStop can each call it
     * in any order.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Sends the credentials and, on success, chains the category-list request. All results are
     * delivered through the nested listeners; nothing is returned.
     */
    private void userLogin() {
        showProgressDialog("Please wait...");
        // device must be set before queuing because getBody reads the field only when Volley sends
        // the request.
        if (ConfigApp.isTablet(getApplicationContext())) {
            device = "Tablet";
        } else {
            device = "Mobile";
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/user_verification", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("In userLogin res : " + response);
                Log.d(TAG, "UL response is Success");
                // The dialog is hidden as soon as the first reply arrives, so the category-list
                // request that may follow runs with no progress dialog.
                hideProgressDialog();

                try {
                    JSONObject jo = new JSONObject(response.toString());
                    // Both status and valid_status must be present and non-null for the reply to
                    // be read. Otherwise status becomes "false" and the user gets the
                    // invalid-login popup.
                    if (!jo.isNull("status") && !jo.isNull("valid_status")) {

                        // For example, category_id "" or null gives k12 "guest", and that later
                        // matches no CATEGORY_ID in the category list.
                        if (!jo.isNull("category_id") && !jo.getString("category_id").equalsIgnoreCase("")) {

                            k12 = jo.getString("category_id");
                        } else {
                            k12 = "guest";
                        }

                        if (!jo.isNull("main_category_id") && !jo.getString("main_category_id").equalsIgnoreCase("")) {
                            mc_id = jo.getString("main_category_id");
                        } else {
                            mc_id = "guest";
                        }

                        // getString throws JSONException for a missing key, so every key below
                        // must be present or the catch sets status "false". Fields assigned before
                        // the failing key keep their new values.
                        status = jo.getString("status");
                        reg_id = jo.getString("reg_id");
                        valid_status = jo.getString("valid_status");
                        ref_accesscode =  jo.getString("access_code");
                        // Not read from the reply: it is reset to empty on every login, so
                        // MY_REFERRALCODE is always stored empty here.
                        myreferralcode =  "";
                        fname = jo.getString("first_name");
                        valid_from = jo.getString("valid_from");
                        valid_to = jo.getString("valid_to");

                        username = jo.getString("user_name");
                        // The names cross over: reg_type comes from "user_type" and user_reg_type
                        // from "reg_type". The REG_TYPE key later holds the user_type value, and
                        // the renewal dialog reads it back.
                        reg_type = jo.getString("user_type");
                        user_reg_type = jo.getString("reg_type");
                        mobile_no = jo.getString("mobile_no");
                        class_name = jo.getString("class_name");
                        add_account = jo.getString("add_account");
                        sibling_account = jo.getString("sibling_account");
                        profile_completion_percent = jo.getString("profile_completion_percent");
                        active_status = jo.getString("active_status");
                        active = jo.getString("active");
                        image_path = jo.getString("image_path");
                        reg_created_date = jo.getString("reg_created_date");
                        donor_id = jo.getString("donor_id");
                        benefy_id = jo.getString("bene_id");
                        father_id = jo.getString("FATHER_ID");
                        mother_id = jo.getString("MOTHER_ID");
                        stud_id = jo.getString("STUD_ID");
                        sibiling_id = jo.getString("SIBILING_ID");
                        family_id = jo.getString("FAMILY_ID");
                        family_acc = jo.getString("FAMILY_ACCOUNT");
                        admin_page = jo.getString("admin_page");
                        user_role = jo.getString("role");
                        reg_via = jo.getString("REG_VIA");
                    } else {
                        status = "false";
                    }

                } catch (JSONException err) {
                    // A parse failure is logged through FabriclogUser and handled the same as a
                    // rejected login.
                    status = "false";
                    ConfigApp.FabriclogUser(activity,err);
                    err.printStackTrace();
                } catch (Exception e) {
                    status = "false";
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }

                // Only a status equal to "true", ignoring case, continues to the category list.
                // Any other value, including a parse failure, shows the invalid-login popup.
                if (status.equalsIgnoreCase("true")) {
                    // A GET with no body or custom headers, queued under tag_categorylist so
                    // onStop can cancel it.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, ConfigApp.BASEURL + "index.php/capp/category_list", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "UL 2nd response is Success");
                            try {
                                // Expects a top-level JSON array of objects that each have
                                // CATEGORY_ID and COURSE_ID. A missing key or non-array reply sets
                                // res to "Something went wrong".
                                arr = new JSONArray(response.toString());

                                // Each sign-in starts from an empty c_id. With sibling_account
                                // "Y", c_id is replaced by each matching row, so the last matching
                                // CATEGORY_ID wins. Any value other than "Y" or "N" leaves c_id
                                // empty.
                                c_id = "";
                                if (sibling_account.equalsIgnoreCase("Y")) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject jo = arr.getJSONObject(i);
                                        if (k12.equalsIgnoreCase(jo.getString("CATEGORY_ID"))) {
                                            c_id = jo.getString("COURSE_ID");
                                        }
                                    }
                                } else if (sibling_account.equalsIgnoreCase("N")) {
                                    // k12 is a comma-separated list here. Matching COURSE_IDs are
                                    // appended to c_id with no separator, in k12 order. For
                                    // example, k12 "3,7" with category 3 giving "12" and
                                    // category 7 giving "5" yields "125". If k12 fell back to
                                    // "guest", nothing matches.
                                    String[] cateid = k12.split(",");
                                    for (int i = 0; i < cateid.length; i++) {
                                        for (int j = 0; j < arr.length(); j++) {
                                            JSONObject jo = arr.getJSONObject(j);
                                            if (cateid[i].equalsIgnoreCase(jo.getString("CATEGORY_ID"))) {
                                                c_id = c_id + jo.getString("COURSE_ID");
                                            }
                                        }
                                    }
                                }
                                // Reached only when every row read in the loops above parsed
                                // without an exception.
                                res = "gohead";
                            } catch (JSONException err) {
                                res = "Something went wrong";
                                ConfigApp.FabriclogUser(activity,err);
                                err.printStackTrace();
                            } catch (Exception e) {
                                res = "Something went wrong";
                                ConfigApp.FabriclogUser(activity,e);
                                e.printStackTrace();
                            }

                            // equalsIgnoreCase(null) returns false for any String, so only the
                            // "gohead" comparison decides this branch.
                            if (!res.equalsIgnoreCase(null) && res.equalsIgnoreCase("gohead")) {
                                // All keys are written before GCMRegister, because that task reads
                                // REG_ID, EMAILID and USERNAME back through getKey.
                                ConfigApp.putkey(activity, ConfigApp.REG_ID, reg_id);
                                ConfigApp.putkey(activity, ConfigApp.STATUS, "" + status);
                                ConfigApp.putkey(activity, ConfigApp.VALID_STATUS, "" + valid_status);

                                if (mc_id.equalsIgnoreCase(""))
                                    ConfigApp.putkey(activity, ConfigApp.MC_ID, "guest");
                                else
                                    ConfigApp.putkey(activity, ConfigApp.MC_ID, "" + mc_id);

                                ConfigApp.putkey(activity, ConfigApp.K_12, "" + k12);
                                ConfigApp.putkey(activity, ConfigApp.C_ID, c_id);

                                ConfigApp.putkey(activity, ConfigApp.REF_ACCESSCODE, ref_accesscode);
                                ConfigApp.putkey(activity, ConfigApp.MY_REFERRALCODE, myreferralcode);

                                // The names cross over here too: USERNAME stores first_name and
                                // EMAILID stores user_name.
                                ConfigApp.putkey(activity, ConfigApp.USERNAME, fname);
                                ConfigApp.putkey(activity, ConfigApp.EMAILID, username);
                                ConfigApp.putkey(activity, ConfigApp.VALID_FROM, valid_from);
                                ConfigApp.putkey(activity, ConfigApp.VALID_TO, valid_to);

                                ConfigApp.putkey(activity, ConfigApp.REG_TYPE, reg_type);
                                ConfigApp.putkey(activity, ConfigApp.USER_REG_TYPE, user_reg_type);
                                ConfigApp.putkey(activity, ConfigApp.MOBILE_NO, mobile_no);
                                ConfigApp.putkey(activity, ConfigApp.BOARDCLASSNAME, class_name);

                                ConfigApp.putkey(activity, ConfigApp.ADD_ACCOUNT, add_account);
                                ConfigApp.putkey(activity, ConfigApp.SIBLING_ACCOUNT, sibling_account);
                                ConfigApp.putkey(activity, ConfigApp.IMAGE_PATH, image_path);
                                ConfigApp.putkey(activity, ConfigApp.REG_CREATED_DATE, reg_created_date);
                                ConfigApp.putkey(activity, ConfigApp.DONOR_ID, donor_id);
                                ConfigApp.putkey(activity, ConfigApp.BENEFY_ID, benefy_id);


                                ConfigApp.putkey(activity, ConfigApp.FATHER_ID, father_id);
                                ConfigApp.putkey(activity, ConfigApp.MOTHER_ID, mother_id);
                                ConfigApp.putkey(activity, ConfigApp.STUD_ID, stud_id);
                                // An empty SIBILING_ID from the server is stored as "0", so later
                                // reads see "0" instead of an empty value.
                                if (!TextUtils.isEmpty(sibiling_id))
                                    ConfigApp.putkey(activity, ConfigApp.SIBILING_ID, sibiling_id);
                                else
                                    ConfigApp.putkey(activity, ConfigApp.SIBILING_ID, "0");
                                ConfigApp.putkey(activity, ConfigApp.FAMILY_ID, family_id);
                                ConfigApp.putkey(activity, ConfigApp.FAMILY_ACCOUNT, family_acc);
                                ConfigApp.putkey(activity, ConfigApp.ADMIN_PAGE, admin_page);
                                ConfigApp.putkey(activity, ConfigApp.USER_ROLE, user_role);

                                ConfigApp.putkey(activity, ConfigApp.REG_VIA, reg_via);
                                GCMRegister();

                                // This starts Otp_Login and finishes; the valid_status check
                                // below is for active accounts only.
                                if (active_status.equalsIgnoreCase("N") && !active.equalsIgnoreCase("ACT")) {
                                    ConfigApp.putkey(SignIn.this, ConfigApp.ACTIVE_STATUS, "N");
                                    startActivity(new Intent(activity, Otp_Login.class));
                                    activity.finish();
                                    return;
                                }
                                /*validating the subscriber
                                 * when subscriber validity expired
                                 * redirect to My Account paid category
                                 */
                                if (valid_status.equalsIgnoreCase("0")) {

                                    // Touching outside the dialog dismisses it without either
                                    // button, which leaves the user on the sign-in screen.
                                    final AlertDialog.Builder builde = new AlertDialog.Builder(SignIn.this);
                                    builde.setCancelable(false);

                                    // REG_TYPE is read back from storage, where it holds the
                                    // user_type value just written. E, C and G get the renewal
                                    // text, F gets the upgrade text, and any other type gets a
                                    // dialog with only the "Later" button and no title or message.
                                    if (ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("E")
                                            || ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("C")
                                            || ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
                                        builde.setTitle(getString(R.string.renew_msgtitle));
                                        builde.setMessage(getString(R.string.renew_msg));
                                        // Opens My_Account with type "Renewal". Unlike "Upgrade
                                        // now", it does not finish this activity, so Back from
                                        // My_Account returns here.
                                        builde.setPositiveButton("Renew now", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {

                                                hideKeyBoard();
                                                Bundle b = new Bundle();
                                                b.putString("type", "Renewal");
                                                Intent in = new Intent(activity, My_Account.class);
                                                in.putExtras(b);
                                                startActivity(in);
                                                di.dismiss();
                                            }
                                        });

                                    } else if (ConfigApp.getKey(SignIn.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
                                        builde.setTitle(getString(R.string.renew_msgtitle));
                                        builde.setMessage(getString(R.string.upgrade_msg));
                                        builde.setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                hideKeyBoard();
                                                Bundle b = new Bundle();
                                                b.putString("type", "Upgrade");
                                                Intent in = new Intent(activity, My_Account.class);
                                                in.putExtras(b);
                                                startActivity(in);
                                                activity.finish();
                                                di.dismiss();
                                            }
                                        });
                                    }

                                    builde.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            // Sets result code 2 with status "true" for any caller
                                            // waiting on a result, and also starts
                                            // LaunchingActivity directly before finishing.
                                            Intent res_intent = new Intent(activity, LaunchingActivity.class);
                                            res_intent.putExtra("status", "true");
                                            setResult(2, res_intent);
                                            startActivity(res_intent);
                                            activity.finish();

                                            di.dismiss();
                                        }
                                    });

                                    // If creating or showing the dialog throws, the exception is
                                    // logged and the user stays on the sign-in screen with the
                                    // profile already stored.
                                    try {
                                        final AlertDialog dialog = builde.create();
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.show();
                                    } catch (Exception e) {
                                        ConfigApp.FabriclogUser(activity,e);
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Any valid_status other than "0" counts as valid and goes
                                    // straight to LaunchingActivity.
                                    startActivity(new Intent(SignIn.this, LaunchingActivity.class));
                                    finish();
                                }
                            } else {
                                // Reached when the category list failed to parse, even though the
                                // credentials were accepted and nothing has been stored.
                                Log.e(TAG, "UL 3rd : " + res);
                                inValidLoginPopup();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "UL 2nd Error: " + error.getMessage());
                            // The dialog is usually already hidden by the first response; the
                            // isShowing guard makes this call harmless.
                            hideProgressDialog();
                            Toast.makeText(activity, "2nd Server error, try again!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    GoogleAnalyticsApp.getInstance().addToRequestQueue(stringRequest, tag_categorylist);
                } else {
                    Log.e(TAG, "UL 4th : " + status);
                    inValidLoginPopup();

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "UL Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(activity, "Server error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Declares a form-encoded body, which matches what ConfigApp.encodeParameters is given
            // in getBody.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email_id", "" + email_id.getText().toString().trim());
                params.put("password", "" + password.getText().toString());
                params.put("device", "" + device);
                params.put("app_name", "" + getString(R.string.app_name));
                // The map always holds the four entries put above, so the encoded body is returned
                // and the null branch is not taken.
                if (params.size() > 0) {
                    return ConfigApp.encodeParameters(params);
                }
                return null;
            }
        };
        GoogleAnalyticsApp.getInstance().addToRequestQueue(stringRequest, tag_userlogin);
    }

    /**
     * Reads the stored FCMRegID. When it is empty, no registration happens; otherwise
     * ServerUtilities.register runs off the main thread with the just-stored user keys.
     */
    private void GCMRegister() {

        final String FCMID = ConfigApp.getKey(getApplicationContext(), "FCMRegID");
        if (!FCMID.equals("")) {
            final Context context = this;
            mRegisterTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Register the FCM id for this user on the server
                    ServerUtilities.register(context, ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID),
                            ConfigApp.getKey(getApplicationContext(), ConfigApp.EMAILID),
                            ConfigApp.getKey(getApplicationContext(), ConfigApp.USERNAME), FCMID, true);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Cleared when the task finishes, so onDestroy cancels only a task that is
                    // still running.
                    mRegisterTask = null;
                }

            };
            mRegisterTask.execute();
        }
    }

    /**
     * Shows the invalid-login message in a custom layout with no title bar and a transparent
     * background. Only its submit button can close it.
     */
    private void inValidLoginPopup() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false); // Back key does not close the dialog
        dialog.setCanceledOnTouchOutside(false); // Touching outside does not close the dialog
        dialog.setContentView(R.layout.alert_logininvalid_layout);

        TextView alert_loginsubmit = (TextView) dialog.findViewById(R.id.alert_loginsubmit);
        TextView alert_loginmsgtv = (TextView) dialog.findViewById(R.id.alert_loginmsgtv);
        // Below Android M the message text is set from code; from M upward the layout's own text
        // stays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            alert_loginmsgtv.setText("Please enter a valid User Name &amp; Password");

        alert_loginsubmit.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {
//    Close the Dialog
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Cancels any running FCM registration with interruption before teardown.
     */
    @Override
    protected void onDestroy() {
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The exception is logged and destruction continues.
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            ConfigApp.FabriclogUser(activity,e);
            Log.e("UnRegister Receiver Err", "> " + e.getMessage());
        }
        super.onDestroy();

    }


    /**
     * Defers entirely to the default Back handling, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hides the soft keyboard using the focused view's window token. If no view has focus, it does
     * nothing.
     */
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }

    /**
     * On each broadcast it acquires the wake lock through WakeLocker and releases it straight
     * away; the intent's contents are not read.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Waking up device if it is sleeping
                    WakeLocker.acquire(getApplicationContext());

                    // Releasing wake lock
                    WakeLocker.release();
                }
            };

    @Override
    protected void onStop() {
        super.onStop();
        // Volley does not deliver callbacks for cancelled requests. Leaving the screen mid-login
        // means neither response nor error handler runs, and nothing is stored, so the progress
        // dialog is hidden here and the form can be sent again on return.
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_userlogin);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_categorylist);
        hideProgressDialog();
    }
}
