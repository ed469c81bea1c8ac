/*
 * Shows a referral user's saved bank account and lets them add one or, after an OTP step, change
 * it, with every server call going through the RefBankDetails task to one endpoint. A SHOW request
 * fills the cached detail fields and decides which panel is visible; the add/edit dialog is
 * prefilled from that cache, and an IFSC lookup sent through Volley must succeed before Submit
 * goes any further. Adding posts ENTER straight away. Editing first posts EDITOTP, then opens an
 * OTP dialog with a countdown and a capped resend link, and only that dialog's button posts EDIT.
 * A successful ENTER or EDIT starts a fresh SHOW.
 */
package com.lorbevel.srijanpublisher.referrals;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.OnBackPressedListener;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reloads its data through the visibility callback. Network results reach the views on the main
 * thread through AsyncTask's onPostExecute or Volley's listeners.
 */
public class RefBankDetailFragment extends Fragment implements ReferralPageAdapter.VisibleFragment, OnBackPressedListener {
    /**
     * Shared progress dialog built in onCreate and used only by showProgressDialog and
     * hideProgressDialog; each RefBankDetails task builds its own loading dialog instead.
     */
    private ProgressDialog pDialog;
    private View view;
    private String TAG =  RefBankDetailFragment.class.getSimpleName();
    /**
     * Set to "false" when a SHOW reply is the quoted JSON string false, and to "true" once a SHOW
     * reply starts parsing as an object; onPostExecute shows the saved-details card for any value
     * except "false".
     */
    private String isBankDetail ="";
    private TextView acc_holdrname_lvtv, bank_name_lvtv, accountno_lvtv, branch_lvtv, ifsc_code_lvtv;
    private LinearLayout  fresh_bank_details,bank_details_show;
    private Button fresh_bank_add, bank_dtl_edit;

    /**
     * Kept as fields so later steps can reach them: the form dialog is shown again when an ENTER
     * post fails, and the OTP dialog is dismissed when an EDIT post succeeds.
     */
    private AlertDialog alertDialogAddBankDetail,alertDialogOTP;
    private EditText bank_otp_ed;
    /**
     * Inputs of the most recently built add/edit dialog. They can still be read after that dialog
     * is dismissed, which is how the later EDIT request still posts the holder name, account
     * number and IFSC code.
     */
    private EditText acc_holdrname_ed, accountno_ed, confirm_accountno_ed, ifsc_code_ed;
    private TextView bankotp_mobiletv, bank_otp_resendbtn_tv,bank_otp_timer,resend_txt,ifscode_errortv;

    /**
     * Static, so the value is shared by every instance of this fragment. The Edit button sets it,
     * and only an EDIT request clears it; Submit reads it to choose between the OTP path and a
     * direct ENTER post.
     */
    private static boolean isEdit;
    private MyCount timerCount;
    /**
     * Cache of the last successful SHOW reply, used to fill the display card and to prefill the
     * add/edit form; each stays empty until a SHOW reply parses.
     */
    private String accHolderName="", bankName="", accountNo="",branchName="", ifscCode="";
    /**
     * code_send counts taps on the resend link for the life of this fragment instance and picks
     * which resend alert appears. ifscBankName and ifscBranch come from the last successful IFSC
     * lookup and are what ENTER and EDIT post as bank_name and branch. A successful lookup sets
     * validIFSCcode to "yes", a rejected one sets it to "no", and every edit of the code clears
     * it.
     */
    private int  code_send =0;private String ifscBankName="", ifscBranch="", validIFSCcode="";
    /**
     * Volley tag put on each IFSC lookup, so onStop can cancel the lookups still pending.
     */
    private String tag_verifyifsccode = "verify_ifsccode";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(getActivity());

        // Built once per fragment and not shown here; showProgressDialog can change its message
        // later.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.ref_bankdetails_frglayout, container, false);

        acc_holdrname_lvtv = (TextView) view.findViewById(R.id.acc_holdrname_lvtv);
        bank_name_lvtv = (TextView) view.findViewById(R.id.bank_name_lvtv);
        accountno_lvtv = (TextView) view.findViewById(R.id.accountno_lvtv);
        branch_lvtv = (TextView) view.findViewById(R.id.branch_lvtv);
        ifsc_code_lvtv = (TextView) view.findViewById(R.id.ifsc_code_lvtv);
        fresh_bank_details = (LinearLayout) view.findViewById(R.id.fresh_bank_details);
        bank_details_show = (LinearLayout) view.findViewById(R.id.bank_details_show);
        fresh_bank_add = (Button) view.findViewById(R.id.fresh_bank_add);
        bank_dtl_edit = (Button) view.findViewById(R.id.bank_dtl_edit);
        // Adjust-resize shrinks the window when the keyboard opens, so the keyboard does not cover
        // the inputs; state-visible asks for the keyboard to be shown.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Starts in the no-details state: the add panel shows, and the card and Edit button stay
        // hidden until a SHOW reply reports saved details.
        fresh_bank_details.setVisibility(View.VISIBLE);
        bank_details_show.setVisibility(View.GONE);
        bank_dtl_edit.setVisibility(View.GONE);

        fresh_bank_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the form with the Submit label and the title for adding.
                referralBankDetailsEdit("Submit");
            }
        });
        bank_dtl_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the card and Edit button while the form is open; a later SHOW reply that
                // reports details brings them back, and closing either dialog or a successful EDIT
                // starts one.
                bank_details_show.setVisibility(View.GONE);
                bank_dtl_edit.setVisibility(View.GONE);
                // Must be set before the form opens, because Submit reads it to choose the OTP
                // path.
                isEdit = true;
                referralBankDetailsEdit("Update");
            }
        });

        return  view;
    }

    /**
     * Builds and shows the add/edit form as a non-cancelable dialog; otype is both the button
     * label and the mode switch, with "Submit" for adding and any other value for editing. Each
     * call inflates new views and overwrites the form field references, so validation and the
     * RefBankDetails posts always read the newest dialog's inputs.
     */
    private void referralBankDetailsEdit(String otype) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_referral_bankdet_edit, null);
        dialogBuilder.setView(dialogView);

        acc_holdrname_ed = (EditText) dialogView.findViewById(R.id.acc_holdrname_ed);
        accountno_ed = (EditText) dialogView.findViewById(R.id.accountno_ed);
        confirm_accountno_ed = (EditText) dialogView.findViewById(R.id.confirm_accountno_ed);
        ifsc_code_ed = (EditText) dialogView.findViewById(R.id.ifsc_code_ed);
        Button bank_det_submit = (Button) dialogView.findViewById(R.id.bank_dtl_submit);
        TextView bnkedit_title = (TextView) dialogView.findViewById(R.id.bnkedit_title);
        ImageView bnkdet_close = (ImageView) dialogView.findViewById(R.id.bnkdet_close);
        ifscode_errortv = (TextView) dialogView.findViewById(R.id.ifscode_errortv);

        // Prefills from the SHOW cache. These setText calls run before the watchers below are
        // attached, so they start no mismatch check and no IFSC lookup.
        acc_holdrname_ed.setText(accHolderName);
        accountno_ed.setText(accountNo);
        confirm_accountno_ed.setText(accountNo);
        ifsc_code_ed.setText(ifscCode);
        ifscode_errortv.setText("");
        bank_det_submit.setText(otype);

        alertDialogAddBankDetail = dialogBuilder.create();

        // Gives the confirm field a live check: an empty field gets one error, and a
        // case-insensitive difference from the account number gets another. Only edits to the
        // confirm field run it, so changing just the account field leaves the old error state
        // until Submit validates again.
        confirm_accountno_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (confirm_accountno_ed.getText().toString().equalsIgnoreCase("")) {
                    confirm_accountno_ed.setError("Enter Confirm Account No");
                } else {
                    confirm_accountno_ed.setError(null);
                    if (accountno_ed.getText().toString().equalsIgnoreCase(confirm_accountno_ed.getText().toString())) {
                        confirm_accountno_ed.setError(null);
                    } else {
                        confirm_accountno_ed.setError("Account Number Mismatch");
                    }
                }
            }
        });

        ifsc_code_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // A lookup runs only once the code is longer than four characters, and a new one
                // runs on every edit after that. Every edit clears the flag, so Submit is refused
                // until a lookup of the code as it now stands succeeds.
                if (!TextUtils.isEmpty(ifsc_code_ed.getText().toString()) && ifsc_code_ed.getText().toString().length() >4) {
                    validIFSCcode = "";
                    verifyIFSCcode(false);
                } else{
                    validIFSCcode = "";
                }
            }
        });

        // Update mode looks up the prefilled code at once, because the prefill ran before the IFSC
        // watcher existed; without this, validIFSCcode would keep whatever an earlier lookup left.
        if(otype.equalsIgnoreCase("Submit")){
            bnkedit_title.setText("Add Bank Details");
        }else {
            bnkedit_title.setText("Edit Bank Details");
            verifyIFSCcode(false);
        }

        // Closing throws away the form and starts SHOW, which restores the card and Edit button
        // that were hidden when editing began.
        bnkdet_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAddBankDetail.dismiss();
                refresh();
            }
        });

        // Checks run in this order: network, then a verified IFSC code, then the field rules. On
        // the edit path the EDITOTP request starts before the OTP dialog opens. referralBankOTP
        // must run before reSendOTP, because reSendOTP writes to the OTP dialog's views and starts
        // the countdown that updates them.
        bank_det_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigApp.isInternetAvailable(getActivity())) {
                    // A rejected lookup, or one still pending after an edit, ends in the else
                    // branch with the invalid-code message.
                    if(validIFSCcode.equalsIgnoreCase("yes")){
                        if (isEdit){
                            if(checkBankInsertValidation()) {
                                //OTP
                                new RefBankDetails("EDITOTP").execute();
                                alertDialogAddBankDetail.dismiss();
                                referralBankOTP();
                                reSendOTP();
                            }
                        } else{
                            // The add path dismisses the form before posting ENTER; if the post
                            // fails, onPostExecute shows the same dialog again with the user's
                            // entries still in it.
                            if(!isEdit){
                                if(checkBankInsertValidation()) {
                                    //Directly Success
                                    alertDialogAddBankDetail.dismiss();
                                    new RefBankDetails("ENTER").execute();
                                }
                            }
                        }
                    }else{
                        Toast.makeText(getContext(), "Invalid IFSC code", Toast.LENGTH_SHORT).show();
                        ifscode_errortv.setTextColor(getResources().getColor(R.color.absent));
                        ifscode_errortv.setText("Invalid IFSC code");
                    }
                } else {
                    Toast.makeText(getActivity(), "Network not found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alertDialogAddBankDetail.setCanceledOnTouchOutside(false);
        alertDialogAddBankDetail.show();
    }

    /**
     * Builds the OTP dialog and stores its views in the fields that reSendOTP, MyCount and the
     * EDIT request use. The dialog's button posts EDIT only when the earlier form's fields and the
     * OTP all pass checkBankEditValidation; otherwise the dialog stays open with the field errors
     * shown.
     */
    private void referralBankOTP() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_referralbankdet_otp, null);
        dialogBuilder.setView(dialogView);
        ImageView bank_otp_btn = (ImageView) dialogView.findViewById(R.id.bank_otp_btn);
        ImageView bnkotp_close = (ImageView) dialogView.findViewById(R.id.bnkotp_close);

        bank_otp_ed = (EditText) dialogView.findViewById(R.id.bank_otp_ed);
        bankotp_mobiletv = (TextView) dialogView.findViewById(R.id.bankotp_mobiletv);
        bank_otp_resendbtn_tv = (TextView) dialogView.findViewById(R.id.bank_otp_resendbtn_tv);
        bank_otp_timer = (TextView) dialogView.findViewById(R.id.bank_otp_timer);
        resend_txt = (TextView) dialogView.findViewById(R.id.resend_txt);

        alertDialogOTP = dialogBuilder.create();

        // Closing gives up the edit and starts SHOW to restore the card.
        bnkotp_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogOTP.dismiss();
                refresh();
            }
        });

        bank_otp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBankEditValidation()){
                    new RefBankDetails("EDIT").execute();
                }
            }
        });

        alertDialogOTP.setCanceledOnTouchOutside(false);
        alertDialogOTP.show();
    }

    @Override
    public void fragmentBecameVisible() {
        // Reloads from the server each time this callback fires, so the card shows the latest
        // saved details.
        refresh();
    }
    /**
     * Each call starts a new task with its own loading dialog.
     */
    private void refresh() {
        new RefBankDetails("SHOW").execute();
    }

    //Server Response
    class RefBankDetails extends AsyncTask<Void, Void, String> {
        /**
         * pdialog is this task's own loading dialog. val collects the reply body and becomes the
         * "Something went wrong!" marker on any failure. type is the action name the caller
         * passed.
         */
        ProgressDialog pdialog;
        String val = "", type = "", postURL = "";

        /**
         * The calls in this file pass SHOW, ENTER, EDIT or EDITOTP; any other value posts no
         * parameters and matches no branch in onPostExecute.
         */
        public RefBankDetails(String otype) {
            type = otype;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Loading...");
            pdialog.show();
        }

        /**
         * Runs off the main thread. It posts a form-encoded body built from type, reads the whole
         * reply into val, and for SHOW parses the reply into the cache fields here, so
         * onPostExecute only has to update views. The form text is read from the EditText fields
         * at this point, so the posted values are the ones present when the task runs.
         */
        @Override
        protected String doInBackground(Void... arg0) {
            try {
                postURL = ConfigApp.BASEURL + "index.php/capp/referral_bankdetails";
                Log.e("POST EXAM : ", "RefWal Share : " + postURL);
                URL url = new URL(postURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A connect timeout of 15 s and a read timeout of 10 s; a timeout throws and ends
                // in the marker result.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                List<PostValuesPair> params = new ArrayList<>();

                // Every action sends reg_id; SHOW sends only that and the action name.
                if (type.equalsIgnoreCase("SHOW")){
                    String rg_id = "" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID);
                    params.add(new PostValuesPair("reg_id", rg_id));
                    String action = "" + type;
                    params.add(new PostValuesPair("action", action));
                }else
                {
                    if (type.equalsIgnoreCase("ENTER")){
                        String rg_id = "" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID);
                        params.add(new PostValuesPair("reg_id", rg_id));
                        String action = "" + type;
                        params.add(new PostValuesPair("action", action));

                        // The form fields are null if no form has been opened in this fragment; in
                        // that case only reg_id and action are sent.
                        if (acc_holdrname_ed != null) {
                            String acc_holder_name = "" + acc_holdrname_ed.getText().toString();
                            params.add(new PostValuesPair("acc_holder_name", acc_holder_name));
                            String acc_no = "" + accountno_ed.getText().toString();
                            params.add(new PostValuesPair("acc_no", acc_no));
                            // bank_name and branch come from the IFSC lookup, not from user input,
                            // so they belong to whichever code the last successful lookup
                            // accepted.
                            String bank_name = "" + ifscBankName;
                            params.add(new PostValuesPair("bank_name", bank_name));
                            String branch = "" + ifscBranch;
                            params.add(new PostValuesPair("branch", branch));
                            String ifsc_code = "" + ifsc_code_ed.getText().toString();
                            params.add(new PostValuesPair("ifsc_code", ifsc_code));
                        }
                    }
                    else if (type.equalsIgnoreCase("EDIT")){
                        // Cleared before the post is sent, whatever the reply, so the next Submit
                        // takes the add path unless Edit is tapped again.
                        isEdit = false;
                        String rg_id = "" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID);
                        params.add(new PostValuesPair("reg_id", rg_id));
                        // bank_otp_ed exists once the OTP dialog has been built; without it the
                        // request carries no otp field.
                        if(bank_otp_ed != null){
                            String otp = "" + bank_otp_ed.getText().toString();
                            params.add(new PostValuesPair("otp", otp));
                        }
                        String action = "" + type;
                        params.add(new PostValuesPair("action", action));

                        if (acc_holdrname_ed != null) {
                            String acc_holder_name = "" + acc_holdrname_ed.getText().toString();
                            params.add(new PostValuesPair("acc_holder_name", acc_holder_name));
                            String acc_no = "" + accountno_ed.getText().toString();
                            params.add(new PostValuesPair("acc_no", acc_no));
                            String bank_name = "" + ifscBankName;
                            params.add(new PostValuesPair("bank_name", bank_name));
                            String branch = "" + ifscBranch;
                            params.add(new PostValuesPair("branch", branch));
                            String ifsc_code = "" + ifsc_code_ed.getText().toString();
                            params.add(new PostValuesPair("ifsc_code", ifsc_code));
                        }
                        System.out.println("RefEDIT 1*** : " + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                        // Only the OTP length is logged, never the OTP itself
                        System.out.println("RefEDIT 2*** : " + bank_otp_ed.getText().length());
                        System.out.println("RefEDIT 3*** : " + type);
                    }
                    else if (type.equalsIgnoreCase("EDITOTP")){
                        String rg_id = "" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID);
                        params.add(new PostValuesPair("reg_id", rg_id));
                        String action = "EDIT";
                        params.add(new PostValuesPair("action", action));

                        System.out.println("RefBank *** : "+ ConfigApp.getKey(getActivity(), ConfigApp.REG_ID) + " >> " + type);
                    }
                }
                // Write and connect failures are only printed here, and the code still goes on to
                // read the reply.
                try {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params));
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
                // Lines are joined with no separator, so a multi-line reply becomes one string;
                // the replies compared later are single tokens that keep their JSON quotes.
                InputStream responseInput = conn.getInputStream();
                Scanner s = new Scanner(responseInput);
                while (s.hasNextLine()) {
                    val += s.nextLine();
                }
                s.close();

            } catch (Exception e) {
                e.printStackTrace();
                val = "Something went wrong!";
            }
            try{
                System.out.println("Ref Well Bank 1 : "+val);

                if (type.equalsIgnoreCase("SHOW")){
                    System.out.println("Ref Well Bank 2 : "+val);

                    // A reply of the JSON string false, quotes included, means no details are
                    // saved. Any other text is parsed as an object with the five upper-case keys;
                    // a parse error or a missing key throws and returns the marker, which leaves
                    // the panels as they were.
                    if(val.equalsIgnoreCase("\"false\"")) {
                        isBankDetail = "false";
                        System.out.println("Ref Well Bank if 3 : "+val);
                    }else {
                        String jsonText = val.toString();
                        JSONObject json = new JSONObject(jsonText);
                        System.out.println("Ref Well jobj : " + json.toString());

                        isBankDetail = "true";
                        accHolderName = json.getString("ACCOUNT_HOLDER_NAME");
                        bankName = json.getString("BANK_NAME");
                        accountNo = json.getString("ACCOUNT_NUMBER");
                        branchName = json.getString("BRANCH");
                        ifscCode = json.getString("IFSC_CODE");
                    }
                }
                else if (type.equalsIgnoreCase("ENTER")){
                    System.out.println("Ref Well jobj 5 : Enter : " + val);

                }
                else if(type.equalsIgnoreCase("EDIT")){
                    System.out.println("Ref Well jobj 6 : EDIT : "+val);
                }

            }catch(Exception e) {
                e.printStackTrace();
                val = "Something went wrong!";
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The task can finish after the fragment has left its activity; the dialogs and
            // views below need one.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            if ((pdialog != null) && pdialog.isShowing())
                pdialog.dismiss();
            System.out.println("Get RefFrg result : " + result);
            Log.i("", ">>>>>" + result);

            // Only SHOW checks for the marker; for ENTER, EDIT and EDITOTP the marker fails the
            // success comparison and goes to the error branch.
            if (type.equalsIgnoreCase("SHOW")){

                System.out.println("Ref Well Bank 5 : "+result);

                if (!result.equalsIgnoreCase("Something went wrong!")) {
                    System.out.println("Ref Well Bank if 6 : "+result);

                    // This is reached only after a SHOW reply parsed as an object, which set the
                    // flag to "true", so the card is shown.
                    if (!isBankDetail.equalsIgnoreCase("false")) {
                        fresh_bank_details.setVisibility(View.GONE);
                        bank_details_show.setVisibility(View.VISIBLE);
                        bank_dtl_edit.setVisibility(View.VISIBLE);

                        acc_holdrname_lvtv.setText(accHolderName);
                        bank_name_lvtv.setText(bankName);

                        //Get Account No in * masking
                        String sourceString = accountNo, displayString = "";
                        // Keeps the last four characters and replaces the rest with stars: the
                        // 14-digit 12345678901234 becomes **********1234. With fewer than four
                        // characters every index matches one of the tests, so 123 is shown as 123.
                        char[] chars = sourceString.toCharArray();
                        int accNumStrLen = accountNo.length();
                        for ( int i = 0; i < chars.length; i ++ ) {
                            if (i == accNumStrLen - 4 || i == accNumStrLen - 3 || i == accNumStrLen - 2 || i == accNumStrLen - 1) {
                                displayString += chars[i];
                            } else {
                                displayString += "*";
                            }
                        }
                        accountno_lvtv.setText(displayString);

                        branch_lvtv.setText(branchName);
                        ifsc_code_lvtv.setText(ifscCode);
                    }
                    else {
                        fresh_bank_details.setVisibility(View.VISIBLE);
                        bank_details_show.setVisibility(View.GONE);
                        bank_dtl_edit.setVisibility(View.GONE);
                    }
                }
            }
            else if (type.equalsIgnoreCase("ENTER")){
                System.out.println("Ref Well jobj 5 : Enter ");
                // Success is the exact quoted JSON string success. It starts a new SHOW to refresh
                // the card, then shows a success dialog built on the same layout the EDIT branch
                // uses.
                if(result.equalsIgnoreCase("\"success\"")){
                    new RefBankDetails("SHOW").execute();
                    Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.alert_disabled);
                    LinearLayout alertBgLinerLayout = (LinearLayout) dialog.findViewById(R.id.disable_lv);
                    TextView text = (TextView) dialog.findViewById(R.id.alert_disable_txt);
                    ImageView image = (ImageView) dialog.findViewById(R.id.alert_disable_img);
                    image.setImageResource(R.drawable.bank_details_success);
                    text.setText("Your Bank Details Successfully updated!");
                    text.setTextColor(getResources().getColor(R.color.absent));
                    // setMinimumHeight takes a value in raw pixels, so 800 is pixels, not dp.
                    alertBgLinerLayout.setMinimumHeight(800);
                    dialog.show();
                }
                else{System.out.println("Ref Well jobj 5.1 : Enter else ");
                    Toast.makeText(getContext(), "Error, Try Again!", Toast.LENGTH_SHORT).show();
                    // Shows again the form that was dismissed before the post, with the user's
                    // entries still in it.
                    alertDialogAddBankDetail.show();
                }
            }
            else if(type.equalsIgnoreCase("EDIT")){
                if(result.equalsIgnoreCase("\"success\"")){

                    // On EDIT success the card is refreshed, the OTP dialog is closed if it is
                    // showing, and the success dialog appears; on failure the OTP dialog stays
                    // open for another try.
                    new RefBankDetails("SHOW").execute();

                    if(alertDialogOTP !=  null && alertDialogOTP.isShowing()){
                        alertDialogOTP.dismiss();
                    }
                    Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.alert_disabled);
                    LinearLayout alertBgLinerLayout = (LinearLayout) dialog.findViewById(R.id.disable_lv);
                    TextView text = (TextView) dialog.findViewById(R.id.alert_disable_txt);
                    ImageView image = (ImageView) dialog.findViewById(R.id.alert_disable_img);
                    image.setImageResource(R.drawable.bank_details_success);
                    text.setText("Your Bank Details Successfully updated!");
                    text.setTextColor(getResources().getColor(R.color.absent));
                    alertBgLinerLayout.setMinimumHeight(800);
                    dialog.show();
                }
                else{
                    Toast.makeText(getContext(), "Enter valid OTP \nor\n Server Error, Try Again!", Toast.LENGTH_SHORT).show();
                    System.out.println("Ref Well jobj 6.1 : Enter else 11");
                }
                System.out.println("Ref Well jobj 6 : EDIT");
            }
            else if(type.equalsIgnoreCase("EDITOTP")){
                System.out.println("Ref Well jobj 7 : EDITOTP : "+result);
                // The OTP dialog is already open by now, so this reply only decides which toast
                // appears.
                if(result.equalsIgnoreCase("\"otp_sent\"")){
                    Toast.makeText(getContext(), "OTP sent your mobile number", Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(getContext(), "Error, Try Again!", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Fills the OTP dialog's masked mobile line, wires the resend link and starts the first
     * countdown. It reads views that referralBankOTP creates, so it must run after that method.
     */
    private void reSendOTP() {
        //mobile number with * masking
        String sourceString = "" + ConfigApp.getKey(getContext(), ConfigApp.MOBILE_NO), displayString = "";
        // Keeps characters 0 to 2 and 7 to 9 and replaces the rest with stars: 0123456789 becomes
        // 012****789, and any characters after the tenth are starred.
        char[] chars = sourceString.toCharArray();
        for ( int i = 0; i < chars.length; i ++ ) {
            if(i ==0 || i ==1 || i ==2 || i ==7 || i ==8 || i ==9) {
                displayString += chars[i];
            }else {
                displayString += "*";
            }
        }
        if (bankotp_mobiletv != null) {
            bankotp_mobiletv.setText("Mobile No: " + displayString);
        }

        if (bank_otp_resendbtn_tv != null) {
            bank_otp_resendbtn_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The count only goes up. The first two taps get the retry alerts, the third
                    // gets the limit alert and hides the link, and any later tap that reaches here
                    // matches no branch.
                    code_send = code_send + 1;
                    if (code_send == 1) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Activation Alert!");
                        builder.setMessage("We have resent the Verification code again. Please check your Mobile/Email \nYour Activation Code is valid for only 2mins \nPlease use the latest Activation Code")
                                .setCancelable(false)
                                .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // A code is requested only when the user confirms the
                                        // alert, and the countdown then restarts from 150 s.
                                        ConfigApp.send_code(getActivity(),ConfigApp.getKey(getActivity(), ConfigApp.REG_ID),"bank_edit_otp");

                                        // reSendOTP sets timerCount before any resend can be
                                        // confirmed, so the old timer is cancelled and only one
                                        // timer writes to the countdown view.
                                        if(timerCount != null) {
                                            timerCount.cancel();
                                            timerCount = new MyCount(150000,1000);
                                            timerCount.start();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setCanceledOnTouchOutside(true);
                        alert.show();

                    } else if (code_send == 2) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Activation Alert!");
                        builder.setMessage("You have 1 more attempt to get the Verification code  \nYour Verification Code is valid for only 2mins \nPlease use the latest Activation Code")
                                .setCancelable(false)
                                .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ConfigApp.send_code(getActivity(),ConfigApp.getKey(getActivity(), ConfigApp.REG_ID),"bank_edit_otp");
                                        if(timerCount != null) {
                                            timerCount.cancel();
                                            timerCount = new MyCount(150000,1000);
                                            timerCount.start();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setCanceledOnTouchOutside(true);
                        alert.show();
                    }
                    else if (code_send == 3) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle("Activation Alert!");
                        builder.setMessage("You have reached the maximum limit of resending Verification code.\n\n" +
                                "Please Contact ExampleApp Admin: +91-000-00000000 or Mail us: info@exampleapp.example")
                                .setCancelable(false)
                                .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ConfigApp.send_code(getActivity(),ConfigApp.getKey(getActivity(), ConfigApp.REG_ID),"bank_edit_otp");

                                        // The third resend still sends a code, then hides the link
                                        // and resend_txt.
                                        bank_otp_resendbtn_tv.setVisibility(View.GONE);
                                        resend_txt.setVisibility(View.GONE);
                                        if(timerCount != null) {
                                            timerCount.cancel();
                                            timerCount = new MyCount(150000,1000);
                                            timerCount.start();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setCanceledOnTouchOutside(true);
                        alert.show();
                    }
                }
            });
        }

        // Start the count down
        timerCount = new MyCount(150000,1000);
        timerCount.start();
    }

    /**
     * Countdown for the OTP dialog. It writes to bank_otp_timer and resend_txt, so those fields
     * must point at the live OTP dialog before it starts, as the Submit path's call order ensures.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When it reaches zero it shows resend_txt; the resend link is not touched here.
            resend_txt.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // minutes is the number of whole minutes left and seconds is the remainder: 149000 ms
            // gives 2 minutes and 149 % 60 = 29 seconds, shown as 02:29.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
            long seconds = (millisUntilFinished / 1000) % 60;
            bank_otp_timer.setText("Activate within " + String.format("%02d", minutes)
                   + ":" + String.format("%02d", seconds)+" mintues!");
        }
    }


    /**
     * Runs every rule instead of stopping at the first failure, so each field shows its own error
     * at once. The account number must be longer than ten characters (10 fails, 11 passes), the
     * confirm copy must match it case-insensitively, and the trimmed IFSC code needs at least five
     * characters; for an empty code the second IFSC check replaces the first message. It returns
     * true when no form has been built.
     */
    private boolean checkBankInsertValidation() {
        boolean isValid = true;
        if(acc_holdrname_ed !=  null) {
            if (TextUtils.isEmpty(acc_holdrname_ed.getText().toString()) || acc_holdrname_ed.getText().toString().trim().length() == 0) {
                acc_holdrname_ed.setError("Enter Account Holder Name");
                isValid = false;
            } else {
                acc_holdrname_ed.setError(null);
            }
            if (TextUtils.isEmpty(accountno_ed.getText().toString())) {
                accountno_ed.setError("Enter Account No");
                isValid = false;
            } else {
                accountno_ed.setError(null);
                if (TextUtils.isEmpty(accountno_ed.getText().toString()) || accountno_ed.getText().length() <= 10) {
                    accountno_ed.setError("Please Enter Valid Account No");
                    isValid = false;
                } else {
                    accountno_ed.setError(null);
                }
            }
            if (confirm_accountno_ed.getText().toString().equalsIgnoreCase("")) {
                confirm_accountno_ed.setError("Enter Confirm Account No");
                isValid = false;
            } else {
                confirm_accountno_ed.setError(null);
                if (accountno_ed.getText().toString().equalsIgnoreCase(confirm_accountno_ed.getText().toString())) {
                    confirm_accountno_ed.setError(null);
                } else {
                    confirm_accountno_ed.setError("Account Number Mismatch");
                    Toast.makeText(getContext(), "Account Number Mismatch", Toast.LENGTH_SHORT).show();
                    isValid = false;
                }
            }
            if (TextUtils.isEmpty(ifsc_code_ed.getText().toString())) {
                ifsc_code_ed.setError("Enter IFSC Code");
                isValid = false;
            } else {
                ifsc_code_ed.setError(null);
            }
            if (ifsc_code_ed.getText().toString().trim().length() < 5) {
                ifsc_code_ed.setError("Enter valid IFSC Code");
                isValid = false;
            } else {
                ifsc_code_ed.setError(null);
            }
        }
        return isValid;
    }

    /**
     * The same rules as checkBankInsertValidation plus an OTP of at least six trimmed characters;
     * it reads the dismissed form's fields, which still hold what the user typed.
     */
    private boolean checkBankEditValidation() {
        boolean isValid = true;

        if(acc_holdrname_ed !=  null) {
            if (TextUtils.isEmpty(acc_holdrname_ed.getText().toString()) || acc_holdrname_ed.getText().toString().trim().length() == 0) {
                acc_holdrname_ed.setError("Enter Account Holder Name");
                isValid = false;
            } else {
                acc_holdrname_ed.setError(null);
            }
            if (TextUtils.isEmpty(accountno_ed.getText().toString())) {
                accountno_ed.setError("Enter Account No");
                isValid = false;
            } else {
                accountno_ed.setError(null);
                if (TextUtils.isEmpty(accountno_ed.getText().toString()) || accountno_ed.getText().length() <= 10) {
                    accountno_ed.setError("Please Enter Valid Account No");
                    isValid = false;
                } else {
                    accountno_ed.setError(null);
                }
            }
            if (confirm_accountno_ed.getText().toString().equalsIgnoreCase("")) {
                confirm_accountno_ed.setError("Enter Confirm Account No");
                isValid = false;
            } else {
                confirm_accountno_ed.setError(null);
                if (accountno_ed.getText().toString().equalsIgnoreCase(confirm_accountno_ed.getText().toString())) {
                    confirm_accountno_ed.setError(null);
                } else {
                    confirm_accountno_ed.setError("Account Number Mismatch");
                    Toast.makeText(getContext(), "Account Number Mismatch", Toast.LENGTH_SHORT).show();
                    isValid = false;
                }
            }
            if (TextUtils.isEmpty(ifsc_code_ed.getText().toString())) {
                ifsc_code_ed.setError("Enter IFSC Code");
                isValid = false;
            } else {
                ifsc_code_ed.setError(null);
            }
            if (ifsc_code_ed.getText().toString().trim().length() < 5) {
                ifsc_code_ed.setError("Enter valid IFSC Code");
                isValid = false;
            } else {
                ifsc_code_ed.setError(null);
            }
            if(bank_otp_ed !=  null) {
                if (TextUtils.isEmpty(bank_otp_ed.getText().toString()) || bank_otp_ed.getText().toString().trim().length() < 6) {
                    bank_otp_ed.setError("Enter your correct OTP");
                    isValid = false;
                } else {
                    bank_otp_ed.setError(null);
                }
            }else {
                bank_otp_ed.setError(null);
            }
        }
        return isValid;
    }

    /**
     * Changes the message and shows the shared dialog only when it is not already showing.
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

    @Override
    public void onBackPressed() {}

    /**
     * Posts the trimmed IFSC code to the verify endpoint through the application's shared Volley
     * queue, under tag_verifyifsccode. A reply with status "true" stores the bank and branch
     * names, shows them under the field and sets the flag to "yes"; any other status sets it to
     * "no". isAddDetail changes only what is printed, and when several lookups overlap, the reply
     * that arrives last sets the flag.
     */
    private void verifyIFSCcode(boolean isAddDetail) {

        System.out.println("In verifyIFSCcode");
        String url = ConfigApp.BASEURL + "index.php/capp/ifsc_verify";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("In verifyIFSCcode res : " + response);
                Log.d(TAG, "VIFSC response is Success");
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getString("status").equalsIgnoreCase("true")) {
                        ifscBankName = jsonObj.getString("BANK");
                        ifscBranch = jsonObj.getString("BRANCH");
                        ifscode_errortv.setText(ifscBankName + ",  " + ifscBranch);
                        ifscode_errortv.setTextColor(getResources().getColor(R.color.approved));
                        validIFSCcode = "yes";

                        System.out.println("In verifyIFSCcode dialog 1 : "+isAddDetail);

                        if(isAddDetail){
                            System.out.println("In verifyIFSCcode dialog 2 : "+isAddDetail);
                        }
                    } else {
                        validIFSCcode = "no";
                        ifscode_errortv.setTextColor(getResources().getColor(R.color.absent));
                        ifscode_errortv.setText("Invalid IFSC code");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves validIFSCcode as the edit left it, so Submit stays
                // refused.
                Log.d(TAG, "VIFSC Error: " + error.getMessage());
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(), "Network error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to the IFSC verify url
                Map<String, String> params = new HashMap<String, String>();

                // Volley calls getParams when it builds the request body, so the code sent is the
                // field's text at that moment.
                params.put("ifsc_code", "" + ifsc_code_ed.getText().toString().trim());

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
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_verifyifsccode);

    }

    /**
     * Stops the countdown and drops IFSC lookups still queued under the tag; RefBankDetails tasks
     * are not cancelled and instead check for the activity in onPostExecute.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (timerCount!=null) {
            timerCount.cancel();
        }
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_verifyifsccode);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown again; calling cancel on a timer that has already stopped has no
        // effect.
        if (timerCount!=null) {
            timerCount.cancel();
        }
    }
}
