/*
 * Runs a three-stage sign-up screen that starts from an access code. Verifying the code fills
 * shared string fields from the server: status, payment flag, school flags, plan lists and roles.
 * Those fields decide which inputs appear later and which checks run, and reg_layout1, reg_layout2
 * and reg_layout3 are swapped in turn as each stage succeeds. The second stage checks the email
 * and then the mobile number through chained AsyncTasks, and the third loads boards, grades or
 * paid plans. Register then either passes the details to an activation screen for free codes, or,
 * for paid codes, steps through a confirmation activity, a gateway activity and a post-payment
 * screen via onActivityResult.
 */
package com.lorbevel.srijanpublisher.register;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are shared state between the click listeners and the inner AsyncTasks. Background
 * methods write arr, values, CODE_STATUS and the category lists, and the matching onPostExecute
 * reads them on the UI thread.
 */
public class Access_code extends AppCompatActivity {
    JSONParser jParser;
    /**
     * Holds the last JSON array fetched by any task. Every task reuses it, so a task that skips
     * its fetch because the device is offline sees whatever array an earlier task left.
     */
    JSONArray arr;
    JSONObject jsonProductObject,values;
    ProgressDialog pd;
    ArrayList<String> section_name;
    EditText code_txt,f_name,mob_no,email_id,password,reg_no;
    EditText school_name;
    TextView code_status,ack_2;
    Button verify,register,one_more_step;
    Calendar c;
    SimpleDateFormat df;
    Spinner class_spinner,board_spinner;
    ArrayAdapter<String> class_adapter,board_adapter;
    /**
     * Filled by load_code_details. USER_SELECTION and PAYMENT fall back to "N" when the server
     * omits them. SUBS and AMT hold comma-separated plan labels and prices and are read only for
     * paid codes.
     */
    String CODE_STATUS="",CODE="",USER_SELECTION ="",PAYMENT="",SUBS="",AMT="",capping_count="",registered_count="";
    /**
     * SCHOOL_CODE_REG is "Y" for school-registered codes and "N" otherwise. NAME and REG_NO become
     * hints for the name and number fields. s_mc_id and s_c_id are the main category and category
     * ids resolved when Register is tapped.
     */
    String SCHOOL_CODE_REG = "",SCHOOL_NAME="",MAIN_CATEGORY_ID="",NAME="",REG_NO="",s_mc_id ="",s_c_id = "";
    /**
     * Labels offered in the role dialog. An empty array means no dialog is shown and ROLES is sent
     * as "n" on hand-off.
     */
    String[] roles;
    CheckBox ack;
    int pos = 1;
    /**
     * Index of the tapped plan row in promo_list, and also the index into subs_arr and amt_arr. It
     * stays -1 until a row is tapped, which Register reads as no plan chosen.
     */
    int payment_pos = -1;
    /**
     * Index picked in the role dialog, and 0 when no dialog was shown. showfinalfields treats 2
     * specially; in the default non-school list, index 2 is "Parent".
     */
    int role_selection = 0;
    load_board_details lbd;
    /**
     * False until the board spinner reports its first selection. That first callback is swallowed
     * and only flips the flag, so the selection reported when the spinner first gets items does
     * not start a grade load. The flag is never reset afterwards.
     */
    boolean first_time_board = false;
    /**
     * Set when a request-55 result returns a referral list. It is forwarded as CAPPING_SHOWN and
     * decides whether REFER_FRIENDS goes into the post-payment bundle.
     */
    boolean capping_shown = false;
    ArrayList<String> city_id;
    ArrayList<String> city_name;
    ArrayList<String> mc_id;
    ArrayList<String> mc_name;
    ArrayList<String> c_id;
    ArrayList<String> c_name;
    /**
     * Parallel arrays made by splitting SUBS and AMT on commas. Index i of each describes the same
     * plan, and promo rows are built from subs_arr's length, so amt_arr must have at least as many
     * entries.
     */
    String[] subs_arr;
    String[] amt_arr;
    /**
     * Rows from board_details whose main category matches MAIN_CATEGORY_ID, each a map keyed
     * mc_id, mc_name, c_id and c_name. Unlike c_name and mc_name, it has no placeholder at index
     * 0.
     */
    ArrayList<HashMap<String, String>> board_list;
    InputStream is ;
    verify_mob v_mob;
    verify_id v_id;
    Tracker t;
    ListView promo_list;
    View.OnClickListener activation_listener;
    private LinearLayout reg_access_main;
    /**
     * Generated in verify() for paid codes and reused by Payment_gateway and the success bundle,
     * so all three carry the same order id.
     */
    private String order_no = "";
    String refer_friend_list = "";
    /**
     * reg_layout1 holds code entry, reg_layout2 the personal details and reg_layout3 the final
     * choices. Only one is visible at a time as the stages progress.
     */
    RelativeLayout reg_layout1,reg_layout2,reg_layout3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the default for uncaught exceptions on every thread that
        // has no handler of its own. It is set before the layout is inflated, so failures in any
        // later step reach it.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.access_code_layout);

        // Google Analytics
        GoogleAnalytics.getInstance(Access_code.this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // Sets Analytics logging to verbose, then fetches the app tracker from the Application and
        // sends one screen view named Access_code. The same tracker t later reports non-fatal
        // exceptions from every task.
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Retrieve screen value
        t.setScreenName("Access_code");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Binds the inputs and containers that the stages later show and hide. Visibility starts
        // as the layout defines it, apart from the three stage containers set below.
        code_txt = (EditText) findViewById(R.id.code_txt);
        code_status = (TextView) findViewById(R.id.code_status);
        verify = (Button) findViewById(R.id.verify_btn);
        promo_list = (ListView) findViewById(R.id.promo_subs);
        board_spinner = (Spinner) findViewById(R.id.board_spinner);
        class_spinner = (Spinner) findViewById(R.id.class_spinner);
        email_id = (EditText) findViewById(R.id.email_id);
        password = (EditText) findViewById(R.id.password);
        f_name = (EditText) findViewById(R.id.f_name);
        mob_no = (EditText) findViewById(R.id.mob_no);
        register = (Button) findViewById(R.id.register);
        ack = (CheckBox) findViewById(R.id.ack);
        ack_2 = (TextView) findViewById(R.id.ack_2);
        school_name = (EditText) findViewById(R.id.school_name);
        reg_no = (EditText) findViewById(R.id.number);
        reg_access_main = (LinearLayout) findViewById(R.id.reg_access_main);
        reg_layout1 = (RelativeLayout) findViewById(R.id.reg1_layout);
        reg_layout2 = (RelativeLayout) findViewById(R.id.reg2_layout);
        reg_layout3 = (RelativeLayout) findViewById(R.id.reg3_layout);
        one_more_step = (Button) findViewById(R.id.one_more_step);

        // LinkMovementMethod lets links inside the terms text respond to taps.
        ack_2.setClickable(true);
        ack_2.setMovementMethod(LinkMovementMethod.getInstance());
        // Single-choice mode is what lets setItemChecked in the item listener mark one plan row.
        promo_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(reg_access_main, "www.journaldev.com4", Snackbar.LENGTH_LONG).show();
                // A lookup starts only when a network is available and the code box is not empty.
                // load_code_details reads and trims the code text itself when it builds the
                // request URL.
                if(ConfigApp.isInternetAvailable(getApplicationContext())){
                    // Only a truly empty string fails this test. Spaces-only input still starts
                    // the lookup, where trimming leaves an empty code segment in the URL.
                    if(!code_txt.getText().toString().equalsIgnoreCase("")) {
                        hideKeyBoard();
                        new load_code_details().execute();
                    }else{
                        Toast.makeText(getApplicationContext(), "Please enter your access code", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "Network not found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Created once per activity. load_board_details and update_board later append to them.
        city_id = new ArrayList<>();
        city_name = new ArrayList<>();
        mc_id = new ArrayList<>();
        mc_name = new ArrayList<>();
        c_id = new ArrayList<>();
        c_name = new ArrayList<>();
        section_name = new ArrayList<>();
        board_list = new ArrayList<>();
        // Only the code-entry stage is visible at start. load_code_details shows the second stage
        // and verify_mob the third.
        reg_layout1.setVisibility(View.VISIBLE);
        reg_layout2.setVisibility(View.GONE);
        reg_layout3.setVisibility(View.GONE);

        promo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped index is kept for verify(), Payment_gateway and the success bundle,
                // so it must stay valid for subs_arr and amt_arr.
                payment_pos = position;
                // The second plan row (position 1) also shows a note asking the parent to enter
                // student details first. The selection still counts either way.
                if(position == 1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(Access_code.this);
                    builder.setTitle("Info!");
                    builder.setMessage("Dear Parent/Gaurdian,\n\nKindly enter the student details" +
                                    " to buy your subscription. You can add the family member details" +
                                    " later in Add Account"
                            )
                            .setCancelable(false)
                            .setPositiveButton("Ok. I Understand!", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                }
                // Unchecks every row before checking the tapped one, so exactly one plan appears
                // marked.
                for (int pos_init = 0; pos_init < promo_list.getCount(); pos_init++) {
                    promo_list.setItemChecked(pos_init, false);
                }
                promo_list.setItemChecked(position, true);
            }
        });

        board_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback after creation is skipped. Later callbacks either reset
                // grades for the placeholder or reload grades for a real board.
                if(first_time_board) {
                    // Picking the board placeholder replaces the grade spinner with a single
                    // placeholder entry, so a grade list for another board cannot stay selectable.
                    if(board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)){
                        String[] class_list = {ConfigApp.SELECT_YOUR_GRADE};
                        class_adapter = new ArrayAdapter<String>(Access_code.this, android.R.layout.simple_spinner_dropdown_item, class_list) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView view = (TextView) super.getView(position, convertView, parent);
                                view.setTextSize(15.0F);
                                view.setTextColor(Color.WHITE);
                                return view;
                            }
                        };
                        class_spinner.setAdapter(class_adapter);
                    }else{
                        // A real board reloads grades: section names fetched from the server for
                        // school codes, or categories filtered from board_list otherwise.
                        update_board();
                    }
                }else{
                    first_time_board = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        one_more_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears earlier error markers so that only the first failing field below is
                // flagged.
                email_id.setError(null);
                f_name.setError(null);
                mob_no.setError(null);
                password.setError(null);
                // Checks run in a fixed order and stop at the first failure, which gets the error
                // text and focus. The network request starts only when every check passes.
                if(f_name.getText().toString().equalsIgnoreCase("")){
                    f_name.setError("Please enter your name");
                    f_name.requestFocus();
                }else if(SCHOOL_CODE_REG.endsWith("Y") && reg_no.getText().toString().equalsIgnoreCase("")){
                    reg_no.setError("Please enter your number");
                    reg_no.requestFocus();
                }else if(email_id.getText().toString().equalsIgnoreCase("")){
                    email_id.setError("Please enter your email id");
                    email_id.requestFocus();
                }else if(password.getText().toString().equalsIgnoreCase("")){
                    password.setError("Please enter password");
                    password.requestFocus();
                }else if(mob_no.getText().toString().equalsIgnoreCase("")){
                    mob_no.setError("Please enter your mobile number");
                    mob_no.requestFocus();
                }else if (!email_id.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                    email_id.setError("Please enter valid email id");
                    email_id.requestFocus();
                }else if(password.getText().length()<=5){
                    password.setError("Please enter minimum 6 letters");
                    password.requestFocus();
                }else if(TextUtils.isDigitsOnly(f_name.getText())){
                    f_name.setError("Please enter alphabet only");
                    f_name.requestFocus();
                }else if(mob_no.getText().length()!=10){
                    mob_no.setError("Please enter 10 digit mobile number");
                    mob_no.requestFocus();
                }else if(!TextUtils.isDigitsOnly(mob_no.getText())){
                    mob_no.setError("Please enter numeric values");
                    mob_no.requestFocus();
                }else if(ConfigApp.isInternetAvailable(getApplicationContext())) {
                    // Starts the chain: verify_id checks the email, and only its success starts
                    // verify_mob for the mobile number.
                    new verify_id().execute();
                }else{
                    Toast.makeText(getApplicationContext(), "Network not found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the terms error, then resolves the selected ids before any validation, so
                // verify() finds them ready.
                ack.setError(null);
                // Get Details of user selection
                if(USER_SELECTION.equalsIgnoreCase("Y")){
                    if(!SCHOOL_CODE_REG.equalsIgnoreCase("Y")) {
                        // College
                        for (int z = 0; z < board_list.size(); z++) {
                            if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(z).get("mc_name"))) {
                                s_mc_id = "" + board_list.get(z).get("mc_id");
                            }
                        }
                        for(int z=0;z<board_list.size();z++){
                            if(class_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(z).get("c_name"))
                                    && s_mc_id.equalsIgnoreCase(board_list.get(z).get("mc_id"))){
                                s_c_id = board_list.get(z).get("c_id");
                            }
                        }
                    }else if(SCHOOL_CODE_REG.equalsIgnoreCase("Y")){
                        // School
                        for(int z=0;z<board_list.size();z++){
                            // For school codes the board spinner lists category names, so one name
                            // match yields both ids. The class spinner then carries a section
                            // name, not a category.
                            if(board_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(z).get("c_name"))){
                                s_mc_id = "" + board_list.get(z).get("mc_id");
                                s_c_id = board_list.get(z).get("c_id");
                            }
                        }
                    }
                }
                // Terms must be accepted first. Paid codes then need a board, a grade and a plan.
                // Free codes need board and grade only when USER_SELECTION is "Y", and otherwise
                // go straight on.
                if (!ack.isChecked()) {
                    ack.setError("Please check Terms & Conditions");
                    ack.requestFocus();
                } else if(PAYMENT.equalsIgnoreCase("Y")) {
                    if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                        Toast.makeText(Access_code.this,"Please "+ConfigApp.SELECT_YOUR_BOARD,Toast.LENGTH_SHORT).show();
                        board_spinner.requestFocus();
                    }else if(class_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_GRADE)){
                        Toast.makeText(Access_code.this,"Please "+ConfigApp.SELECT_YOUR_GRADE,Toast.LENGTH_SHORT).show();
                        class_spinner.requestFocus();
                    }else if(payment_pos!=-1){
                        hideKeyBoard();
                        verify();
                    }else{
                        Toast.makeText(Access_code.this,"Please select Promotion plan",Toast.LENGTH_SHORT).show();
                    }
                }else{
                   if(USER_SELECTION.equalsIgnoreCase("Y")){
                        if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                            Toast.makeText(Access_code.this,"Please "+ConfigApp.SELECT_YOUR_BOARD,Toast.LENGTH_SHORT).show();
                            board_spinner.requestFocus();
                        }else if(class_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_GRADE)) {
                            Toast.makeText(Access_code.this, "Please " + ConfigApp.SELECT_YOUR_GRADE, Toast.LENGTH_SHORT).show();
                            class_spinner.requestFocus();
                        }else{
                            hideKeyBoard();
                            verify();
                        }
                   }else {
                       hideKeyBoard();
                       verify();
                   }
                }
            }
        });

        ack_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the terms and conditions page
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigApp.BASEURL+"m/termcondition.htm"));
                startActivity(i);
            }
        });
    }

    public void verify(){
        // Routes by PAYMENT. With "N", the collected details go to Access_code_activation and this
        // screen closes. With "Y", an order id is made and Payment_confirmation starts for result
        // 565. Any other PAYMENT value does nothing.
        if(PAYMENT.equalsIgnoreCase("N")){
            Intent next = new Intent(Access_code.this,Access_code_activation.class);
            next.putExtra("EMAIL_ID",""+email_id.getText().toString().trim());
            next.putExtra("PASSWORD",""+password.getText().toString().trim());
            next.putExtra("FIRST_NAME",""+f_name.getText().toString().trim());
            next.putExtra("MOBILE_NO",""+mob_no.getText().toString().trim());
            next.putExtra("USER_SELECTION",""+USER_SELECTION);
            next.putExtra("ACCESS_CODE",code_txt.getText().toString().trim());
            // Category ids go along only when the user picked them. School codes also send the
            // chosen section from the class spinner.
            if(USER_SELECTION.equalsIgnoreCase("Y")){
                if(!SCHOOL_CODE_REG.equalsIgnoreCase("Y")) {
                    // For college
                    next.putExtra("MAIN_CATEGORY_ID",s_mc_id);
                    next.putExtra("CATEGORY_ID",s_c_id);
                 }else if(SCHOOL_CODE_REG.equalsIgnoreCase("Y")){
                    // For School
                    next.putExtra("MAIN_CATEGORY_ID",s_mc_id);
                    next.putExtra("CATEGORY_ID",s_c_id);
                    next.putExtra("SECTION",class_spinner.getSelectedItem().toString().trim());
                }
            }
            // School codes also pass the school name, the typed number and the role data that the
            // activation screen needs.
            if(SCHOOL_CODE_REG.equalsIgnoreCase("Y")){
                next.putExtra("SCHOOL_CODE_REG",SCHOOL_CODE_REG);
                next.putExtra("SCHOOL_NAME",school_name.getText().toString().trim());
                next.putExtra("REG_NO",reg_no.getText().toString().trim());
                // check Roles
                if(roles.length>0){
                    next.putExtra("ROLES","Y");
                    next.putExtra("ROLE",roles[role_selection]);
                }else{
                    next.putExtra("ROLES","n");
                }
            }
            startActivity(next);
            // Finishing here removes this screen from the back stack, so Back from the activation
            // screen does not return to it.
            finish();
        }else if(PAYMENT.equalsIgnoreCase("Y")){
            c = Calendar.getInstance();
            // The order id is "W2S", then ten digits of day, month, year and hour from ddMMyyyyHH,
            // then "A", then a random number from 0 to 9999 without padding. For example, a draw
            // of 42 ends the id in A42.
            df = new SimpleDateFormat("ddMMyyyyHH");
            // Created order_id using current time
            order_no = "W2S" +df.format(c.getTime())+"A"+ new Random().nextInt(10000);
            // Go to new Activity for Capping and Payment gateway
            Intent BillingIntent = new Intent(Access_code.this,Payment_confirmation.class);
            // Label and amount come from the same index of the parallel arrays, matching the row
            // the user tapped.
            BillingIntent.putExtra("months",""+subs_arr[payment_pos]);
            BillingIntent.putExtra("amt",""+amt_arr[payment_pos]);
            BillingIntent.putExtra("name",""+f_name.getText().toString());
            BillingIntent.putExtra("order_id",""+order_no);
            BillingIntent.putExtra("mobile_no",""+mob_no.getText().toString());
            // The result comes back under 565 in onActivityResult, which moves on to
            // Payment_gateway.
            startActivityForResult(BillingIntent,565);
        }
    }

    public void Payment_gateway(){
        // Reached only from onActivityResult after the confirmation screen returns data. It passes
        // the order id made in verify() and the chosen plan's amount, and its result returns under
        // ConfigApp.PG_ID.
        Intent i = new Intent(Access_code.this,PayUMoneyActivity.class);
        i.putExtra("ORDER_ID", "" + order_no);
        i.putExtra("email", email_id.getText().toString());
        i.putExtra("mob_no",mob_no.getText().toString());
        i.putExtra("name",f_name.getText().toString());
        i.putExtra("amount", ""+amt_arr[payment_pos]);
        startActivityForResult(i,ConfigApp.PG_ID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 55 carries a referral list in the "list" extra. It is acted on only for paid
        // codes, and a null Intent is skipped before any extra is read.
        if (requestCode == 55) {
            if(data != null) {
                if (PAYMENT.equalsIgnoreCase("Y")) {
                    // A non-empty list is stored, marks the referral step as shown, reveals the
                    // detail fields and hides the status line.
                    if(!data.getStringExtra("list").isEmpty()){
                        refer_friend_list = data.getStringExtra("list");
                        capping_shown = true;
                        showFields();
                        code_status.setVisibility(View.GONE);
                    }
                }
            }
        }else if(requestCode == 565) {
            // Any returned Intent counts as confirmation and leads to the gateway. A null Intent
            // stops the flow here.
            if(data != null) {
                Payment_gateway();
            }
        }else if(requestCode == ConfigApp.PG_ID){
            if (data != null) {
                // STATUS is compared without regard to case. Values other than success and failure
                // do nothing.
                if (data.getExtras().getString("STATUS").equalsIgnoreCase("success")) {
                    // Builds the post-payment bundle from the gateway's extras, the typed user
                    // details and the chosen plan. Each value goes through "" + so a missing extra
                    // becomes the text "null" rather than a null entry.
                    Bundle params = new Bundle();
                    params.putString("MID", "" + data.getExtras().getString("MID"));
                    params.putString("ORDERID", "" + order_no);
                    params.putString("TXNAMOUNT", "" + data.getExtras().getString("TXNAMOUNT"));
                    params.putString("CURRENCY", "" + data.getExtras().getString("CURRENCY"));
                    params.putString("TXNID", "" + data.getExtras().getString("TXNID"));
                    params.putString("BANKTXNID", "" + data.getExtras().getString("BANKTXNID"));
                    params.putString("STATUS", "" + data.getExtras().getString("STATUS"));
                    // RESPCODE is fixed at "01" on this success path, not taken from the gateway.
                    params.putString("RESPCODE", "01");
                    params.putString("RESPMSG", "" + data.getExtras().getString("RESPMSG"));
                    //  TXNDATE= dd-MMM-yyyy
                    params.putString("TXNDATE", "" + android.text.format.DateFormat.format("dd-MMM-yyyy", new Date().getTime()));
                    params.putString("GATEWAYNAME", "" + data.getExtras().getString("GATEWAYNAME"));
                    params.putString("BANKNAME", "" + data.getExtras().getString("BANKNAME"));
                    params.putString("PAYMENTMODE", "" + data.getExtras().getString("PAYMENTMODE"));
                    params.putString("TXNTYPE", "");
                    params.putString("REFUNDAMT", "");
                    // user details
                    params.putString("EMAIL_ID", "" + email_id.getText().toString().trim());
                    params.putString("PASSWORD", "" + password.getText().toString().trim());
                    params.putString("FIRST_NAME", "" + f_name.getText().toString().trim());
                    params.putString("MOBILE_NO", "" + mob_no.getText().toString().trim());
                    params.putString("MAIN_CATEGORY_ID",s_mc_id);
                    params.putString("CATEGORY_ID",s_c_id);
                    // SUBSCRIPTION_TYPE is the plan's row index, not its label. The amount comes
                    // from amt_arr at that index.
                    params.putString("SUBSCRIPTION_TYPE",""+payment_pos);
                    params.putString("SUBSCRIPTION_AMOUNT",""+amt_arr[payment_pos]);
                    params.putString("ACCESS_CODE", "" + code_txt.getText().toString().trim());
                    params.putString("USER_SELECTION",""+USER_SELECTION);
                    params.putString("CAPPING_SHOWN",""+capping_shown);
                    // The referral list is added only when the request-55 step set capping_shown.
                    if(capping_shown) {
                        params.putString("REFER_FRIENDS", refer_friend_list);
                    }
                    if(USER_SELECTION.equalsIgnoreCase("Y")){
                        params.putString("MAIN_CATEGORY_ID",s_mc_id);
                        params.putString("CATEGORY_ID",s_c_id);
                    }
                    // Pass all values to display after payment
                    Intent i = new Intent(Access_code.this,Promo_code_activation.class);
                    i.putExtras(params);
                    startActivity(i);
                    // Finishing after a successful payment keeps Back from returning to this form.
                    finish();
                } else if (data.getExtras().getString("STATUS").equalsIgnoreCase("failure")) {
                    // On failure, Premium_Success gets RESPCODE -1 and the gateway message. This
                    // screen is not finished, so its form state remains behind it.
                    Intent i = new Intent(Access_code.this,Premium_Success.class);
                    i.putExtra("RESPCODE","-1");
                    i.putExtra("RESPMSG",data.getExtras().getString("RESPMSG"));
                    i.putExtra("EMAIL_ID",email_id.getText().toString());
                    startActivity(i);
                }
            }
        }
    }

    public void showFields(){
        // Reveals the four basic inputs and the next-step button, then applies school-specific
        // hints only for free codes. Paid codes show just the basic fields.
        email_id.setVisibility(View.VISIBLE);
        password.setVisibility(View.VISIBLE);
        f_name.setVisibility(View.VISIBLE);
        mob_no.setVisibility(View.VISIBLE);
        one_more_step.setVisibility(View.VISIBLE);
        if(PAYMENT.equalsIgnoreCase("N")) {
            // Free school codes show the number field with hints from the server, or the fallback
            // texts set in load_code_details. Free non-school codes hide school and number fields.
            if (SCHOOL_CODE_REG.equalsIgnoreCase("Y")) {
                reg_no.setVisibility(View.VISIBLE);
                reg_no.setHint(REG_NO);
                f_name.setHint(NAME);
            } else if (SCHOOL_CODE_REG.equalsIgnoreCase("N")) {
                school_name.setVisibility(View.GONE);
                reg_no.setVisibility(View.GONE);
            }
        }
    }

    public void showfinalfields(){
        // Builds the last stage. Free codes show board and grade choices depending on role and
        // USER_SELECTION, plus the school name for school codes. Paid codes load boards and list
        // plans. The terms box appears in both cases.
        if(PAYMENT.equalsIgnoreCase("N")) {
            // Role index 2 hides the board and grade containers entirely and loads nothing. With
            // the default non-school roles, index 2 is "Parent".
            if(role_selection!=2) {
                if(USER_SELECTION.equalsIgnoreCase("Y")){
                    board_spinner.setVisibility(View.VISIBLE);
                    class_spinner.setVisibility(View.VISIBLE);
                    lbd = new load_board_details();
                    lbd.execute();
                }else if(USER_SELECTION.equalsIgnoreCase("N")){
                    board_spinner.setVisibility(View.GONE);
                    class_spinner.setVisibility(View.GONE);
                }
            }else {
                // Hides the surrounding containers, not just the spinners, so their labels
                // disappear too.
                LinearLayout class_layout = (LinearLayout)findViewById(R.id.class_layout);
                class_layout.setVisibility(View.GONE);
                LinearLayout board_layout = (LinearLayout)findViewById(R.id.board_layout);
                board_layout.setVisibility(View.GONE);
            }
            if(SCHOOL_CODE_REG.equalsIgnoreCase("Y")) {
                school_name.setText(SCHOOL_NAME);
                school_name.setVisibility(View.VISIBLE);
            }else if(SCHOOL_CODE_REG.equalsIgnoreCase("N")) {
                school_name.setVisibility(View.GONE);
                reg_no.setVisibility(View.GONE);
            }
        }else if(PAYMENT.equalsIgnoreCase("Y")) {
            // A paid code lists its plans: "subscription" and "amount" hold them in the same order.
            board_spinner.setVisibility(View.VISIBLE);
            class_spinner.setVisibility(View.VISIBLE);
            lbd = new load_board_details();
            lbd.execute();
            // For example, SUBS "3 Months,6 Months" and AMT "99,179" produce the rows "3
            // Months\nRs.99" and "6 Months\nRs.179". Row i maps back to index i of both arrays.
            subs_arr = SUBS.split(",");
            amt_arr = AMT.split(",");
            ArrayList<String> amt_array = new ArrayList<String>();
            for (int i = 0; i < subs_arr.length; i++) {
                amt_array.add(subs_arr[i] + "\nRs." + amt_arr[i]);
            }
            promo_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, amt_array));
            promo_list.setVisibility(View.VISIBLE);
        }
        // The terms checkbox and link are shown for both free and paid codes.
        ack.setVisibility(View.VISIBLE);
        ack_2.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the typed email to check_user and reads the reply as one string. "true" means the
     * email is already taken, an empty reply counts as an error, and anything else lets the check
     * go on to verify_mob.
     */
    class verify_id extends AsyncTask<Void, Void, String> {
        /**
         * Accumulates the reply. The task is created anew for each tap, so it starts empty each
         * time.
         */
        String val = "";
        /**
         * This dialog belongs to the task and hides the activity's pd field of the same name.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Access_code.this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait a few moments...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // connect to URL
            URL url = null;
            // Each step sends its exception to Analytics as non-fatal and carries on to the next.
            // When the final read fails, val stays empty and onPostExecute reports an error.
            try {
                url = new URL(ConfigApp.BASEURL+"index.php/capp/check_user");
            } catch (MalformedURLException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            try {
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            // The body is form-encoded, so the server reads email_id as an ordinary POST field.
            urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();
            params1.add(new PostValuesPair("email_id", "" + email_id.getText().toString().trim()));

            try {
                //get output string stream and write the parameters
                OutputStream os1 = urlConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os1, "UTF-8"));

                // ConfigApp.getQuery turns the pair list into the request body, written as UTF-8.
                writer.write(ConfigApp.getQuery(params1));

                writer.flush();
                writer.close();
                os1.close();
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            //Connect to the server
            try {
                // connect() after the body is written has no further effect on an open connection.
                // The exchange completes when the input stream is read below.
                urlConnection.connect();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            try {
                //get data send by server
                Scanner inStream = new Scanner(urlConnection.getInputStream());

                //process received data
                while (inStream.hasNextLine()) {
                    val += inStream.nextLine();
                }
                inStream.close();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            return val;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the task's dialog first so that either outcome leaves the screen usable.
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            // The reply is compared to "true" without regard to case. Any non-empty reply other
            // than "true" counts as a free email.
            if(result.isEmpty()) {
                Toast.makeText(Access_code.this, "Something wrong", Toast.LENGTH_SHORT).show();
            }else if(!result.equalsIgnoreCase("true")) {
                v_mob = new verify_mob();
                v_mob.execute();
            }else{
                Toast.makeText(Access_code.this, "Sorry, this email-id already registered!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same request steps as verify_id, but posts mobile_no to check_user_mobile. Here the meaning
     * is reversed: "true" lets registration continue.
     */
    class verify_mob extends AsyncTask<Void, Void, String> {
        String val = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Access_code.this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Finishing...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // connect to URL
            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL+"index.php/capp/check_user_mobile");
            } catch (MalformedURLException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            try {
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();
            params1.add(new PostValuesPair("mobile_no", "" + mob_no.getText().toString().trim()));

            try {
                //get output string stream and write the parameters
                OutputStream os1 = urlConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os1, "UTF-8"));

                writer.write(ConfigApp.getQuery(params1));

                writer.flush();
                writer.close();
                os1.close();
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            //Connect to the server
            try {
                urlConnection.connect();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            try {
                //get data send by server
                Scanner inStream = new Scanner(urlConnection.getInputStream());

                //process received data
                while (inStream.hasNextLine()) {
                    val += inStream.nextLine();
                }
                inStream.close();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Logs the raw reply with a trailing comma, so trailing spaces or an empty reply are
            // visible in the log.
            Log.i("","mob result:"+result+",");
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            // On success the details stage gives way to the final stage, and showfinalfields
            // decides what it contains.
            if(result.equalsIgnoreCase("true")) {
                reg_layout2.setVisibility(View.GONE);reg_layout3.setVisibility(View.VISIBLE);
                showfinalfields();
            }else{
                Toast.makeText(Access_code.this, "Sorry, this mobile number already registered!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches board_details and keeps rows whose main category equals MAIN_CATEGORY_ID. It fills
     * board_list, the deduplicated main-category lists and the category lists, then puts them into
     * the board spinner and resets the grade spinner.
     */
    class load_board_details extends AsyncTask<Void, Void, String> {
        ProgressDialog pd1;
        /**
         * Stays empty on success and becomes "Something wrong" on failure, which onPostExecute
         * uses to choose between filling spinners and showing a toast.
         */
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd1 = new ProgressDialog(Access_code.this);
            pd1.setMessage("Please wait...");
            pd1.setCancelable(false);
            pd1.setCanceledOnTouchOutside(false);
            pd1.show();
        }

        @Override
        protected String doInBackground(Void... params){
            // Offline, arr keeps an earlier task's array. If there is none, the length call below
            // throws and the outer catch reports "Something wrong".
            if (ConfigApp.isInternetAvailable(Access_code.this)) {
                jParser = new JSONParser();
                // Get board details from URL
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL+"index.php/capp/board_details");
            }
            try {
                // Getting JSON from URL
                if (arr.length() > 0) {
                    try {
                        // looping through All Data
                        mc_name.add(ConfigApp.SELECT_YOUR_BOARD);
                        mc_id.add("-1");
                        c_name.add(ConfigApp.SELECT_YOUR_BOARD);
                        c_id.add("-1");
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            // Rows for other main categories are dropped, so board_list and the
                            // lists below hold only the code's main category.
                            if(values.getString("MAIN_CATEGORY_ID").equalsIgnoreCase(MAIN_CATEGORY_ID)){
                                // Storing each json item in variable
                                // creating new HashMap
                                HashMap<String, String> map = new HashMap<String, String>();
                                // adding each child node to HashMap key => value
                                map.put("mc_id", values.getString("MAIN_CATEGORY_ID").toString());
                                map.put("mc_name", values.getString("MAIN_CATEGORY_NAME").toString());
                                map.put("c_id", values.getString("CATEGORY_ID").toString());
                                map.put("c_name", values.getString("CATEGORY_NAME").toString());
                                //  adding HashList to ArrayList
                                board_list.add(map);
                                // Main categories are added once per id. Categories are not
                                // deduplicated, so each matching row adds a category entry.
                                if(!mc_id.contains(values.getString("MAIN_CATEGORY_ID").toString().trim())){
                                    mc_id.add(values.getString("MAIN_CATEGORY_ID").toString().trim());
                                    mc_name.add(values.getString("MAIN_CATEGORY_NAME").toString().trim());
                                }
                                c_id.add(values.getString("CATEGORY_ID").toString().trim());
                                c_name.add(values.getString("CATEGORY_NAME").toString().trim());
                            }
                        }
                    } catch (final JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(Access_code.this, null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                        Log.e("Error Message", e.getMessage());
                    }
                }else{
                    // An empty array counts as a failure and no spinner is changed.
                    ret = "Something wrong";
                }
            }catch (Exception e){
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this,null)
                                        .getDescription(Thread.currentThread().getName(),e))
                        .setFatal(false)
                        .build());
                ret = "Something wrong";
            }
            // Pass data to next method if Task run successfully
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            if(pd1!=null){
                if(pd1.isShowing()){
                    pd1.dismiss();
                }
            }
            if(!result.equalsIgnoreCase("Something wrong")) {
                // Set Category spinner adapter
                board_adapter = new ArrayAdapter<String>(Access_code.this,android.R.layout.simple_spinner_dropdown_item, SCHOOL_CODE_REG.equalsIgnoreCase("Y") ? c_name : mc_name){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView view = (TextView) super.getView(position, convertView, parent);
                        view.setTextSize(15.0F);
                        view.setTextColor(Color.WHITE);
                        return view;
                    }
                };
                board_spinner.setAdapter(board_adapter);

                // set default adapter
                String[] class_list = {ConfigApp.SELECT_YOUR_GRADE};
                class_adapter = new ArrayAdapter<String>(Access_code.this, android.R.layout.simple_spinner_dropdown_item, class_list) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView view = (TextView) super.getView(position, convertView, parent);
                        view.setTextSize(15.0F);
                        view.setTextColor(Color.WHITE);
                        return view;
                    }
                };
                class_spinner.setAdapter(class_adapter);
            }else{
                Toast.makeText(Access_code.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up the typed code, copies the server's fields into the activity's state, and then
     * shows the second stage or an alert depending on CODE_STATUS.
     */
    class load_code_details extends AsyncTask<Void,Void,String>{
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Access_code.this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Verifying...");
            pd.show();
            // Clearing the status first keeps a status from an earlier lookup from steering this
            // result.
            CODE_STATUS = "";
        }

        @Override
        protected String doInBackground(Void... params) {
            if (ConfigApp.isInternetAvailable(Access_code.this)) {
                jParser = new JSONParser();
                // Get Access code details from API
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL+"index.php/capp/get_code_details/"+code_txt.getText().toString().trim());
            }
            try {
                // Getting JSON from URL
                if (arr.length() > 0) {
                    try {
                        // looping through All Data
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            CODE_STATUS = values.getString("CODE_STATUS").toString();
                            // Only status "1" fills the code's settings. Other statuses leave the
                            // earlier values in place.
                            if(CODE_STATUS.equalsIgnoreCase("1")){
                               // Get code value
                                if(!values.isNull("USER_SELECTION")) {
                                    USER_SELECTION = values.getString("USER_SELECTION").toString();
                                }else{
                                    USER_SELECTION = "N";
                                }
                                if(!values.isNull("payment_gateway")) {
                                    PAYMENT = values.getString("payment_gateway").toString();
                                }else{
                                    PAYMENT = "N";
                                }
                                // Plan, capping and registration counts are read only for paid
                                // codes. A missing key throws and ends the parse with an error.
                                if(PAYMENT.equalsIgnoreCase("Y")) {
                                    SUBS = values.getString("subscription").toString();
                                    AMT = values.getString("amount").toString();
                                    capping_count = values.getString("capping_count").toString();
                                    registered_count = values.getString("registered_count").toString();
                                }

                                // Check if schools are registered with Service
                                if(!values.isNull("school_code_registration")) {
                                    SCHOOL_CODE_REG = values.getString("school_code_registration");
                                    if(!values.isNull("school_name")) {
                                        SCHOOL_NAME = values.getString("school_name");
                                    }else{
                                        SCHOOL_NAME = "";
                                    }
                                    if (!values.isNull("main_category_id")) {
                                        MAIN_CATEGORY_ID = values.getString("main_category_id");
                                    }else {
                                        // Without a server value, boards are filtered by the fixed
                                        // main category id 5.
                                        MAIN_CATEGORY_ID = "5";
                                    }
                                    if(!values.isNull("name")) {
                                        NAME = values.getString("name");
                                    }else{
                                        NAME = "Student Name";
                                    }
                                    if(!values.isNull("id")) {
                                        REG_NO = values.getString("id");
                                    }else{
                                        REG_NO = "Admission No/School Registration No/Student No";
                                    }
                                    // Add Role values
                                    if(!values.isNull("user_role")) {
                                        // Roles come from the user_role array in order. A missing
                                        // or empty array gives no roles and no dialog.
                                        if (values.getJSONArray("user_role").length() > 0) {
                                            roles = new String[values.getJSONArray("user_role").length()];
                                            JSONArray data = values.getJSONArray("user_role");
                                            for (int z = 0; z < roles.length; z++) {
                                                roles[z] = data.getString(z);
                                            }
                                        }else{
                                            roles = new String[0];
                                        }
                                    }else{
                                        roles = new String[0];
                                    }
                                }else{
                                    SCHOOL_CODE_REG = "N";
                                    // Non-school codes get this fixed four-entry list. Its first
                                    // entry, "Select Your Role", can itself be picked.
                                    roles = new String[]{"Select Your Role","Student", "Parent", "Teacher/Admin"};
                                }
                            }
                            // CODE is read for every row whatever the status. onPostExecute shows
                            // it as the status text and as the alert message.
                            CODE = values.getString("CODE").toString();
                            Log.i("",""+CODE_STATUS+","+CODE);
                        }
                    } catch (final JSONException e) {
                        ret = "Something wrong";
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(Access_code.this, null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                        Log.e("Error Message", e.getMessage());
                    }
                } else {
                    ret = "Something wrong";
                }
            }catch (Exception e){
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(Access_code.this,null)
                                        .getDescription(Thread.currentThread().getName(),e))
                        .setFatal(false)
                        .build());
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            if(pd!=null){
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }
            if(!result.equalsIgnoreCase("Something wrong")) {
                // The status text is set before the branches. For statuses other than "0" and "1"
                // nothing else changes.
                code_status.setText("" + CODE);
                // Status "0" hides every input, the terms box and the plan list, then shows CODE
                // in an alert.
                if(CODE_STATUS.equalsIgnoreCase("0")) {
                    code_status.setTextColor(Color.RED);
                    code_status.setVisibility(View.GONE);
                    code_status.setText(CODE);
                    email_id.setVisibility(View.GONE);
                    password.setVisibility(View.GONE);
                    f_name.setVisibility(View.GONE);
                    mob_no.setVisibility(View.GONE);
                    register.setVisibility(View.GONE);
                    school_name.setVisibility(View.GONE);
                    reg_no.setVisibility(View.GONE);
                    // USER_SELECTION is not refreshed for status "0", so this test uses the value
                    // left by an earlier lookup, which is empty at first.
                    if(USER_SELECTION.equalsIgnoreCase("Y")){
                        board_spinner.setVisibility(View.GONE);
                        class_spinner.setVisibility(View.GONE);
                        lbd = new load_board_details();
                        lbd.execute();
                    }else if(USER_SELECTION.equalsIgnoreCase("N")){
                        board_spinner.setVisibility(View.GONE);
                        class_spinner.setVisibility(View.GONE);
                    }
                    ack.setVisibility(View.GONE);
                    ack_2.setVisibility(View.GONE);
                    promo_list.setVisibility(View.GONE);
                    // Alert Dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(Access_code.this);
                    builder.setTitle("Alert!");
                    builder.setMessage(""+CODE)
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                }else if(CODE_STATUS.equalsIgnoreCase("1")) {
                    // Status "1" asks for a role when roles exist, then reveals the fields.
                    // Without roles, the fields appear at once.
                    if(roles.length>0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(Access_code.this);
                        builder.setTitle("Select your Role");
                        // The dialog cannot be dismissed without a choice. The chosen index is
                        // stored before the hints are changed.
                        builder.setItems(roles, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                role_selection = which;
                                showFields();
                                String role = roles[which].toLowerCase();
                                // Hints are picked by substring of the lowercased label. A label
                                // containing both "teacher" and "admin", such as Teacher/Admin,
                                // takes the teacher branch.
                                if(role.contains("student")){
                                    // Student
                                    f_name.setHint("Student Name");
                                    reg_no.setHint("Admission No/Registration No/Roll No");
                                }else if(role.contains("teacher")){
                                    // Teacher
                                    f_name.setHint("Teacher Name");
                                    reg_no.setHint("Emp./Staff Id no");
                                }else if(role.contains("admin")){
                                    // Admin
                                    f_name.setHint("Admin Name");
                                    reg_no.setHint("Emp./Staff Id no");
                                }
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.setCancelable(false);
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();
                    }else{
                        showFields();
                    }
                    // The stage switch runs right away, so the second stage is already visible
                    // under the role dialog.
                    reg_layout1.setVisibility(View.GONE);
                    reg_layout2.setVisibility(View.VISIBLE);
                }
            }else{
                Toast.makeText(Access_code.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reloads the grade spinner for the selected board. School codes fetch section names for the
     * code and category from the server. Other codes filter board_list by the selected main
     * category on the UI thread.
     */
    public void update_board(){
        if(SCHOOL_CODE_REG.equalsIgnoreCase("Y")){
            new AsyncTask<Void, Void, String>() {
                ProgressDialog pdd;
                ArrayList<String> sections = new ArrayList<>();
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pdd = new ProgressDialog(Access_code.this);
                    pdd.setMessage("Please wait...");
                    pdd.setCanceledOnTouchOutside(false);
                    // Unlike the other dialogs, this one can be dismissed with Back, which does
                    // not stop the task.
                    pdd.setCancelable(true);pdd.show();
                }

                @Override
                protected String doInBackground(Void... params) {
                    // The list belongs to this task instance, so clearing it only matters if
                    // doInBackground runs again on the same instance.
                    sections.clear();
                    jParser = new JSONParser();
                    // Making a request to url and getting response
                    arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/get_section/"+code_txt.getText().toString().trim()+"/"+board_list.get(board_spinner.getSelectedItemPosition()-1).get("c_id"));
                    if(arr.length()>0) {
                        for (int i = 0; i < arr.length(); i++) {
                            // The grade placeholder is added once, just before the first section.
                            if(i == 0){
                                // for first value
                                sections.add(ConfigApp.SELECT_YOUR_GRADE);
                            }
                            try {
                                // looping through All Data
                                jsonProductObject = arr.getJSONObject(i);
                                sections.add(jsonProductObject.getString("SECTION_NAME"));
                            } catch (final JSONException e) {
                                t.send(new HitBuilders.ExceptionBuilder()
                                        .setDescription(
                                                new StandardExceptionParser(Access_code.this, null)
                                                        .getDescription(Thread.currentThread().getName(), e))
                                        .setFatal(false)
                                        .build());
                            }
                        }
                    }else{
                        // for no sections added
                        sections.add(ConfigApp.SELECT_YOUR_GRADE);
                    }
                    // The result travels in sections, not in the return value.
                    return null;
                }
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (pdd != null) {
                        if (pdd.isShowing()) {
                            pdd.dismiss();
                        }
                    }
                    // Sections are copied into the activity's list on the UI thread before the
                    // adapter is built on it.
                    section_name.clear();
                    section_name.addAll(sections);
                    class_adapter = new ArrayAdapter<String>(Access_code.this,android.R.layout.simple_spinner_dropdown_item, section_name){
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            TextView view = (TextView) super.getView(position, convertView, parent);
                            view.setTextSize(15.0F);
                            view.setTextColor(Color.WHITE);
                            return view;
                        }
                    };class_spinner.setAdapter(class_adapter);
                }
            }.execute();
        }else{
            // selected_mc_id stays 0 when no main-category name matches. If names repeat, the last
            // match wins.
            int selected_mc_id = 0;
            for(int i=0;i<mc_id.size();i++){
                if(board_spinner.getSelectedItem().toString().equalsIgnoreCase(mc_name.get(i))){
                    selected_mc_id = Integer.parseInt(mc_id.get(i).toString());
                }
            }
            // Counts the matching rows first, so the arrays below can be sized exactly.
            int count = 0;
            // get category_id size
            for(int i=0;i<board_list.size();i++) {
                if(board_list.get(i).get("mc_id").equalsIgnoreCase(""+ selected_mc_id)){
                    count++;
                }
            }
            // Dynamic array according to category id size
            String[] category_id = new String[count+1];
            String[] category_name = new String[count+1];
            category_id[0] = "-1";
            category_name[0] = ConfigApp.SELECT_YOUR_GRADE;
            // Set category id & category based on Main category id
            int category_id_pos = 1;
            for (int i = 0; i < board_list.size(); i++) {
                if(board_list.get(i).get("mc_id").equalsIgnoreCase(""+selected_mc_id)) {
                    category_name[category_id_pos] = board_list.get(i).get("c_name");
                    category_id[category_id_pos] = board_list.get(i).get("c_id");
                    category_id_pos++;
                }
            }
            class_adapter = new ArrayAdapter<String>(Access_code.this,android.R.layout.simple_spinner_dropdown_item, category_name){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTextSize(15.0F);
                    view.setTextColor(Color.WHITE);
                    return view;
                }
            };class_spinner.setAdapter(class_adapter);
        }
    }

    public void hideKeyBoard(){
        // Hides the soft keyboard using the focused view's window token. Without focus there is no
        // token, so nothing is done.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // only when a view has focus
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // Calling finish after super makes sure this screen is closed by Back.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStart() {
        // Reports the start to Analytics so the session covers the time this screen is visible.
        super.onStart();
        // GA code
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        // Reports the stop to Analytics, pairing with onStart.
        super.onStop();
        // GA code
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
