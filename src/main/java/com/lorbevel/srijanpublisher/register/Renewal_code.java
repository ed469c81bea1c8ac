/*
 * Runs a renewal screen. The user enters an access code, and the server's reply decides which
 * registration fields, board and class pickers and paid plans appear. A valid form is then sent to
 * a free activation screen or to a paid checkout. Background tasks fill shared fields:
 * load_user_details prefills the form from the stored profile, load_code_details sets CODE_STATUS,
 * USER_SELECTION and PAYMENT, load_board_details fills the board and class lists, and
 * update_cityname loads the cities for the chosen state from a bundled asset. On register, the
 * server checks email and mobile only when they differ from the profile, and verify() then routes
 * onward. Paid flows come back through onActivityResult: plan confirmation, then the payment
 * gateway, then a success or failure screen.
 */
package com.lorbevel.srijanpublisher.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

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
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in plain fields shared by the UI thread and the AsyncTask inner classes. Tasks
 * write fields in doInBackground, and the matching onPostExecute or a later click reads them on
 * the UI thread.
 */
public class Renewal_code extends AppCompatActivity {
    /**
     * load_code_details fills these. CODE_STATUS "1" leads to the success dialog and "0" to the
     * failure dialog. CODE is the server message shown in either dialog. USER_SELECTION and
     * PAYMENT act as "Y"/"N" flags. SUBS and AMT are comma-separated plan names and prices, read
     * only when PAYMENT is "Y".
     */
    String CODE_STATUS = "", CODE = "", USER_SELECTION = "", PAYMENT = "", SUBS = "", AMT = "";
    /**
     * Both are kept as text and parsed with Integer.parseInt only when the success dialog is
     * confirmed. A registered_count above capping_count triggers the friends' contacts prompt.
     */
    String capping_count = "", registered_count = "";
    /**
     * Category ids and names that load_board_details collects, in matching order, each list
     * starting with a "-1" hint entry.
     */
    ArrayList<String> c_id;
    ArrayList<String> c_name;
    /**
     * One parser and one result array serve every network task. load_code_details,
     * load_board_details and load_user_details each overwrite arr, so it holds whatever the most
     * recent of those requests returned.
     */
    JSONParser jParser;
    JSONArray arr;
    JSONObject values;
    JSONObject jsonProductObject;
    /**
     * Shared progress dialog. load_code_details and load_user_details create it. Those two and
     * load_board_details each dismiss whatever it holds when they finish.
     */
    ProgressDialog pd;
    View view;
    Calendar c;
    SimpleDateFormat df;
    private Map<String, String> paramMap;
    Button register;
    Button verify;
    EditText code_txt, f_name, l_name, email_id, mob_no, address, postal_code, password;
    TextView code_status;
    TextView nine_one;
    Spinner board_spinner, class_spinner, state_spinner, city_spinner;
    CheckBox ack;
    TextView ack_2;
    String[] amt_arr, subs_arr;
    /**
     * Board and class ids, resolved from board_list when register is tapped. They go onward when
     * USER_SELECTION is "Y" and are always placed in the paid-success bundle.
     */
    String s_mc_id = "", s_c_id = "";
    load_user_details lud;
    load_board_details lbd;
    Tracker t;
    /**
     * Index 0 is the hint. For every other name, its position is the value update_cityname
     * compares against each city entry's "id", so reordering or inserting names changes which
     * cities load for a state.
     */
    String[] state_name = {"select state", "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar", "Chhattisgarh", "Delhi", "Goa", "Gujarat",
            "Haryana", "Himachal Pradesh", "Jammu & Kashmir", "Jharkhand", "Karnataka", "Kerala", "Madhya Pradesh", "Maharastra",
            "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Orissa", "Pondicherry", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu",
            "Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal"};
    /**
     * Position of the selected state, used as the city lookup key. It starts at 1, the first real
     * state, and changes on a state selection or a profile match.
     */
    int pos = 1;

    ArrayAdapter<String> state_adapter, city_adapter, board_adapter, class_adapter;
    ArrayList<String> city_id, city_name;
    ArrayList<String> mc_id, mc_name;
    /**
     * Holds one row per board/class pair from the server, keyed "mc_id", "mc_name", "c_id" and
     * "c_name". update_board and the register handler both look up classes here.
     */
    ArrayList<HashMap<String, String>> board_list;
    /**
     * Asset stream that update_cityname opens and hands to JSONParser.
     */
    InputStream is;
    /**
     * Holds -1 until a plan row is tapped, then that row's index. The index selects entries from
     * both subs_arr and amt_arr, so those arrays must stay in the same order as the list rows.
     */
    int payment_pos = -1;
    ListView promo_list;
    /**
     * Each flag swallows the first onItemSelected call its spinner gets, which the platform sends
     * after an adapter is attached. After that, a selection loads cities or classes.
     */
    boolean first_time_state = false, first_time_board = false;
    private Activity activity;
    View.OnClickListener activation_listener;
    /**
     * Built once in verify(), then reused by Payment_gateway and the success bundle, so all three
     * refer to the same order.
     */
    private String order_no = "";
    /**
     * Becomes true once the contact picker returns a non-empty list. It stops the capping prompt
     * from showing again and adds REFER_FRIENDS to the success bundle.
     */
    boolean capping_shown = false;
    /**
     * Contact list text returned by Get_user_contact under the extra "list", passed on unchanged.
     */
    String refer_friend_list = "";
    /**
     * Profile values from load_user_details. EMAIL_ID and MOBILE_NO are also the baseline for
     * deciding whether register needs a server uniqueness check.
     */
    String EMAIL_ID="", FIRST_NAME="", LAST_NAME="", ADDRESS1="", CITY="", STATE="", POSTAL_CODE="", MOBILE_NO="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The crash handler is installed before layout inflation, so failures during view lookup
        // also reach ExceptionHandler. The default handler covers every thread that has no handler
        // of its own.
        super.onCreate(savedInstanceState);

        //Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.renewal_access_code_layout);
        //Google analytics
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // Turns on verbose logging for the analytics library, then sends one screen-view hit each
        // time onCreate runs, including after a configuration change recreates the activity.
        analytics.getLogger()
                .setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Renewal_code");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Kept so SweetAlertDialog, built inside task callbacks, gets the activity as its context.
        activity = this;
        code_txt = (EditText) findViewById(R.id.code_txt);
        code_status = (TextView) findViewById(R.id.code_status);
        verify = (Button) findViewById(R.id.verify_btn);

        promo_list = (ListView) findViewById(R.id.promo_subs);

        state_spinner = (Spinner) findViewById(R.id.state_spinner);
        city_spinner = (Spinner) findViewById(R.id.city_spinner);

        board_spinner = (Spinner) findViewById(R.id.board_spinner);
        class_spinner = (Spinner) findViewById(R.id.class_spinner);

        email_id = (EditText) findViewById(R.id.email_id);
        f_name = (EditText) findViewById(R.id.f_name);
        password = (EditText) findViewById(R.id.password);
        l_name = (EditText) findViewById(R.id.l_name);
        mob_no = (EditText) findViewById(R.id.mob_no);
        address = (EditText) findViewById(R.id.address);
        postal_code = (EditText) findViewById(R.id.postal_code);
        register = (Button) findViewById(R.id.register);

        ack = (CheckBox) findViewById(R.id.ack);
        ack_2 = (TextView) findViewById(R.id.ack_2);
        nine_one = (TextView) findViewById(R.id.nine_one);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's up arrow calls onBackPressed, so it behaves exactly like the system back
        // button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // LinkMovementMethod lets links inside the terms text respond to taps; without it the
        // links would still show but would not react.
        ack_2.setClickable(true);
        ack_2.setMovementMethod(LinkMovementMethod.getInstance());

        // Single-choice mode lets the list show one checked row; the click listener sets that row
        // by hand.
        promo_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code does nothing: the keyboard stays up and no request is sent. Text
                // that is only spaces passes this check but is trimmed to nothing when placed in
                // the URL.
                if (!code_txt.getText().toString().equalsIgnoreCase("")) {
                    hideKeyBoard();
                    new load_code_details().execute();
                }
            }
        });

        //Load states
        state_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, state_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every spinner adapter on this screen overrides getView the same way. Only the
                // closed spinner's view becomes 15sp grey text; the dropdown rows keep the default
                // look.
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);
                return view;
            }
        };
        state_spinner.setAdapter(state_adapter);

        //Initialize city
        city_id = new ArrayList<String>();
        // These start empty. update_cityname replaces them with new list objects for each state,
        // so nothing should hold on to the old references.
        city_name = new ArrayList<String>();

        //Initialize board
        mc_id = new ArrayList<String>();
        mc_name = new ArrayList<String>();

        //Initialize class
        c_id = new ArrayList<String>();
        c_name = new ArrayList<String>();

        board_list = new ArrayList<HashMap<String, String>>();

        //Load details
        lud = new load_user_details();
        // Profile prefill starts before any code is verified, so the hidden fields already hold
        // the user's details by the time showFields reveals them.
        lud.execute();

        //Set List click listener
        promo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row is recorded before the dialog below, so the info message does not
                // stop the plan from being chosen.
                payment_pos = i;
                // Position 1, the second plan, first shows an informational dialog; the choice is
                // recorded either way.
                if (i == 1) {
                    //Show info dialog
                    AlertDialog.Builder alert_already = new AlertDialog.Builder(Renewal_code.this);
                    alert_already.setTitle("Info!");
                    alert_already.setMessage("Dear Parent/Gaurdian,\n\nKindly enter the student details to buy your subscription. You can add the family member details later in Add Account")
                            .setCancelable(false)
                            .setPositiveButton("Ok. I Understand!", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertAlready = alert_already.create();
                    alertAlready.setCanceledOnTouchOutside(true);
                    alertAlready.show();
                }

                // Clears every row and then checks the tapped one, so exactly one plan shows as
                // selected.
                for (int x = 0; x < promo_list.getCount(); x++) {
                    promo_list.setItemChecked(x, false);
                }
                promo_list.setItemChecked(i, true);
            }
        });

        //Set state selection listener
        state_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Skips the call that comes from attaching the adapter, so the default selection
                // does not start a city load.
                if (first_time_state) {
                    if (!state_spinner.getSelectedItem().toString().equalsIgnoreCase("select state")) {
                        // pos takes the state's spinner position. For example, "Assam" sits at
                        // position 3, so update_cityname keeps only entries whose id is "3".
                        pos = state_spinner.getSelectedItemPosition();
                        //Load cities based on state
                        new update_cityname().execute();
                    } else {
                        //Reset Cities based
                        String[] list = {"select city"};
                        // Choosing the hint again shrinks the city spinner to a lone "select city"
                        // row, so the city check on register fails until a real state is picked.
                        city_adapter = new ArrayAdapter<String>(Renewal_code.this, android.R.layout.simple_spinner_dropdown_item, list) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                return view;
                            }
                        };
                        city_spinner.setAdapter(city_adapter);
                    }
                } else {
                    first_time_state = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Before any state is chosen, the city spinner holds only its hint. The register check
        // compares against this text.
        String[] list = {"select city"};
        city_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);
                return view;
            }
        };
        city_spinner.setAdapter(city_adapter);

        //Set Board selection listener
        board_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (first_time_board) {
                    // Selecting the board hint puts the class spinner back to a single hint row.
                    // Any real board rebuilds the class list from board_list through update_board.
                    if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                        String[] list = {"Select your Class"};
                        class_adapter = new ArrayAdapter<String>(Renewal_code.this, android.R.layout.simple_spinner_dropdown_item, list) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                return view;
                            }
                        };
                        class_spinner.setAdapter(class_adapter);
                    } else {
                        //Load classes based on board
                        update_board();
                    }
                } else {
                    first_time_board = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors from the previous tap are cleared first, so only the field that fails
                // this time shows one.
                email_id.setError(null);
                f_name.setError(null);
                password.setError(null);
                l_name.setError(null);
                mob_no.setError(null);
                postal_code.setError(null);
                address.setError(null);
                ack.setError(null);

                // When board selection is on, ids are resolved from the spinner texts before
                // validation. The board loop keeps the last row whose name matches.
                if (USER_SELECTION.equalsIgnoreCase("Y")) {
                    for (int i = 0; i < board_list.size(); i++) {
                        if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("mc_name"))) {
                            s_mc_id = "" + board_list.get(i).get("mc_id");
                        }
                    }
                    // The class must match both by name and by the board id just found. A class
                    // name listed under two boards therefore maps to the id under the chosen
                    // board.
                    for (int i = 0; i < board_list.size(); i++) {
                        if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("c_name"))
                                && s_mc_id.equalsIgnoreCase(board_list.get(i).get("mc_id"))) {
                            s_c_id = board_list.get(i).get("c_id");
                        }
                    }
                }

                // Checks run in order and stop at the first failure, which gets the error and
                // focus. Empty fields and the state and city hints come first, then the terms box,
                // then the format rules.
                if (email_id.getText().toString().equalsIgnoreCase("")) {
                    email_id.setError("Please enter your email id");
                    email_id.requestFocus();
                } else if (f_name.getText().toString().equalsIgnoreCase("")) {
                    f_name.setError("Please enter your first name");
                    f_name.requestFocus();
                } else if (password.getText().toString().equalsIgnoreCase("")) {
                    password.setError("Please enter password");
                    password.requestFocus();
                } else if (l_name.getText().toString().equalsIgnoreCase("")) {
                    l_name.setError("Please enter your last name");
                    l_name.requestFocus();
                } else if (address.getText().toString().equalsIgnoreCase("")) {
                    address.setError("Please enter your address");
                    address.requestFocus();
                } else if (state_spinner.getSelectedItem().toString().equalsIgnoreCase("select state")) {
                    Toast.makeText(Renewal_code.this, "Please select state", Toast.LENGTH_SHORT).show();
                    state_spinner.requestFocus();
                } else if (city_spinner.getSelectedItem().toString().equalsIgnoreCase("select city")) {
                    Toast.makeText(Renewal_code.this, "Please select city", Toast.LENGTH_SHORT).show();
                    city_spinner.requestFocus();
                } else if (mob_no.getText().toString().equalsIgnoreCase("")) {
                    mob_no.setError("Please enter your mobile number");
                    mob_no.requestFocus();
                } else if (postal_code.getText().toString().equalsIgnoreCase("")) {
                    postal_code.setError("Please enter your postal code");
                    postal_code.requestFocus();
                } else if (!ack.isChecked()) {
                    ack.setError("Please check Terms & Conditions");
                    ack.requestFocus();
                } else if (!email_id.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                    email_id.setError("Please enter valid email id");
                    email_id.requestFocus();
                } else if (password.getText().length() <= 5) {
                    password.setError("Please enter minimum 6 letters");
                    password.requestFocus();
                } else if(TextUtils.isDigitsOnly(f_name.getText())){
                    f_name.setError("Please enter alphabet only");
                    f_name.requestFocus();
                } else if(TextUtils.isDigitsOnly(l_name.getText())){
                    l_name.setError("Please enter alphabet only");
                    l_name.requestFocus();
                } else if (f_name.getText().length() <= 2) {
                    f_name.setError("Please enter correct name");
                    f_name.requestFocus();
                } else if (!TextUtils.isDigitsOnly(mob_no.getText())) {
                    mob_no.setError("Please enter numeric values");
                    mob_no.requestFocus();
                } else if (mob_no.getText().length()!=10) {
                    mob_no.setError("Please enter 10 digit mobile number");
                    mob_no.requestFocus();
                } else if (postal_code.getText().length()!=6) {
                    postal_code.setError("Please enter 6 digit pin code");
                    postal_code.requestFocus();
                } else if (!TextUtils.isDigitsOnly(postal_code.getText())) {
                    postal_code.setError("Please enter numeric values");
                    postal_code.requestFocus();
                } else if(PAYMENT.equalsIgnoreCase("Y")) {
                    if (payment_pos != -1) {
                        hideKeyBoard();
                        if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                            Toast.makeText(Renewal_code.this, "Please select your board", Toast.LENGTH_SHORT).show();
                            board_spinner.requestFocus();
                        } else if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_GRADE)) {
                            Toast.makeText(Renewal_code.this, "Please select your Class/Grade", Toast.LENGTH_SHORT).show();
                            class_spinner.requestFocus();
                        } else {
                            // Server checks run only for values changed from the profile. A new
                            // email goes to verify_id, which itself runs verify_mob if the mobile
                            // also changed. An unchanged email with a new mobile goes to
                            // verify_mob. If neither changed, it goes straight to verify().
                            if (!EMAIL_ID.equalsIgnoreCase(email_id.getText().toString().trim())) {
                                new verify_id().execute();
                            } else if (!MOBILE_NO.equalsIgnoreCase(mob_no.getText().toString().trim())) {
                                new verify_mob().execute();
                            } else {
                                verify();
                            }
                        }
                    } else {
                        Toast.makeText(Renewal_code.this, "Please select Promotion plan", Toast.LENGTH_SHORT).show();
                    }
                } else if(USER_SELECTION.equalsIgnoreCase("Y")) {
                    if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                        Toast.makeText(Renewal_code.this, "Please select board", Toast.LENGTH_SHORT).show();
                        board_spinner.requestFocus();
                    } else if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_GRADE)) {
                        Toast.makeText(Renewal_code.this, "Please select Class/Grade", Toast.LENGTH_SHORT).show();
                        class_spinner.requestFocus();
                    } else {
                        hideKeyBoard();
                        if (!EMAIL_ID.equalsIgnoreCase(email_id.getText().toString().trim())) {
                            new verify_id().execute();
                        } else if (!MOBILE_NO.equalsIgnoreCase(mob_no.getText().toString().trim())) {
                            new verify_mob().execute();
                        } else {
                            verify();
                        }
                    }
                } else{
                    // Codes with neither payment nor board selection need only the uniqueness
                    // checks before routing.
                    hideKeyBoard();
                    if (!EMAIL_ID.equalsIgnoreCase(email_id.getText().toString().trim())) {
                        new verify_id().execute();
                    } else if (!MOBILE_NO.equalsIgnoreCase(mob_no.getText().toString().trim())) {
                        new verify_mob().execute();
                    } else {
                        verify();
                    }
                }
            }
        });

    }

    /**
     * Final routing once the form is valid and unique. If PAYMENT is "N", every field goes to
     * Renewal_Access_code_activation, plus board and class ids when USER_SELECTION is "Y", and
     * this screen closes. If PAYMENT is "Y", an order number is built and Payment_confirmation
     * opens for result 565, keeping this screen alive for the rest of the payment flow. Any other
     * PAYMENT value does nothing.
     */
    public void verify(){
        if (PAYMENT.equalsIgnoreCase("N")){
            //Navigate page
            Intent i = new Intent(Renewal_code.this, Renewal_Access_code_activation.class);
            i.putExtra("EMAIL_ID", "" + email_id.getText().toString().trim());
            i.putExtra("PASSWORD", password.getText().toString().trim());
            i.putExtra("FIRST_NAME", "" + f_name.getText().toString().trim());
            i.putExtra("LAST_NAME", "" + l_name.getText().toString().trim());
            i.putExtra("ADDRESS", "" + address.getText().toString().trim());
            i.putExtra("STATE", "" + state_spinner.getSelectedItem().toString());
            i.putExtra("CITY", "" + city_spinner.getSelectedItem().toString());
            i.putExtra("POSTAL", "" + postal_code.getText().toString().trim());
            i.putExtra("MOBILE_NO", "" + mob_no.getText().toString().trim());
            i.putExtra("USER_SELECTION", "" + USER_SELECTION);
            i.putExtra("ACCESS_CODE", code_txt.getText().toString().trim());
            if (USER_SELECTION.equalsIgnoreCase("Y")) {
                i.putExtra("MAIN_CATEGORY_ID", s_mc_id);
                i.putExtra("CATEGORY_ID", s_c_id);
            }
            startActivity(i);
            finish();
        }else if(PAYMENT.equalsIgnoreCase("Y")){
            c = Calendar.getInstance();
            // Two-digit day, month, four-digit year and 24-hour hour with no separators, so every
            // order created within the same hour shares this part.
            df = new SimpleDateFormat("ddMMyyyyHH");

            Random rand = new Random();
            int x = rand.nextInt(10000);
            // The random part runs from 0 to 9999 without zero padding and is all that separates
            // orders made in the same hour. An x of 42 ends the number in "A42".
            order_no = "W2S" + df.format(c.getTime()) + "A" + x;

            Intent pay_page = new Intent(Renewal_code.this, Payment_confirmation.class);
            // payment_pos selects from both arrays built in showFields, so the plan name and price
            // sent are the pair the user tapped.
            pay_page.putExtra("months", "" + subs_arr[payment_pos]);
            pay_page.putExtra("amt", "" + amt_arr[payment_pos]);
            pay_page.putExtra("name", "" + f_name.getText().toString());
            pay_page.putExtra("order_id", "" + order_no);
            pay_page.putExtra("mobile_no", "" + mob_no.getText().toString());
            pay_page.putExtra("email", email_id.getText().toString());
            pay_page.putExtra("password", password.getText().toString());

            // Request code 565 routes the reply back to onActivityResult, which goes on to open
            // the payment gateway.
            startActivityForResult(pay_page, 565);
        }
    }

    /**
     * Second step of the paid flow, opened only after Payment_confirmation returns data. The
     * gateway replies under ConfigApp.PG_ID with STATUS and the transaction fields that
     * onActivityResult reads.
     */
    public void Payment_gateway() {
        //Open payment gateway
        Intent intent = new Intent(Renewal_code.this, PayUMoneyActivity.class);
        intent.putExtra("ORDER_ID", "" + order_no);
        intent.putExtra("email", email_id.getText().toString());
        intent.putExtra("mob_no", mob_no.getText().toString());
        intent.putExtra("name", f_name.getText().toString());
        intent.putExtra("amount", "10");
        startActivityForResult(intent, ConfigApp.PG_ID);
    }

    /**
     * Handles three request codes: 55 from the contact picker, 565 from plan confirmation, and
     * ConfigApp.PG_ID from the payment gateway. A null data intent leaves the screen as it was for
     * each of them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact picker uses 55, and its list is accepted only for paid codes.
        if (requestCode == 55) {
            if (data != null) {
                if (PAYMENT.equalsIgnoreCase("Y")) {
                    // A non-empty contact list unlocks the form. capping_shown stops the prompt
                    // from coming back, and the list goes into the success bundle. An empty list
                    // leaves the fields hidden.
                    if(!data.getStringExtra("list").isEmpty()){
                        refer_friend_list = data.getStringExtra("list");
                        capping_shown = true;
                        showFields();
                        code_status.setVisibility(View.GONE);
                    }
                }
            }
        } else if (requestCode == 565) {
            // Any data returned by Payment_confirmation moves on to the gateway, reusing the order
            // number made in verify().
            if (data != null) {
                Payment_gateway();
            }
        } else if (requestCode == ConfigApp.PG_ID) {
            if (data != null) {
                // STATUS is compared without regard to case. Values other than "success" and
                // "failure" leave the screen unchanged.
                if (data.getExtras().getString("STATUS").equalsIgnoreCase("success")) {
                    Intent payment_success = new Intent(Renewal_code.this, Renewal_Promo_code_activation.class);

                    //List response wise
                    Bundle param = new Bundle();
                    param.putString("MID", "" + data.getExtras().getString("MID"));
                    param.putString("ORDERID", "" + order_no);
                    param.putString("TXNAMOUNT", "" + data.getExtras().getString("TXNAMOUNT"));
                    param.putString("CURRENCY", "" + data.getExtras().getString("CURRENCY"));
                    param.putString("TXNID", "" + data.getExtras().getString("TXNID"));
                    param.putString("BANKTXNID", "" + data.getExtras().getString("BANKTXNID"));
                    param.putString("STATUS", "" + data.getExtras().getString("STATUS"));
                    // The success path always sends RESPCODE "01", while the failure path sends
                    // "-1".
                    param.putString("RESPCODE", "01");
                    param.putString("RESPMSG", "" + data.getExtras().getString("RESPMSG"));
                    // The transaction date is the device's current date, formatted as day, short
                    // month name and year. It does not come from the gateway.
                    param.putString("TXNDATE", "" + DateFormat.format("dd-MMM-yyyy", new Date().getTime()));
                    param.putString("GATEWAYNAME", "" + data.getExtras().getString("GATEWAYNAME"));
                    param.putString("BANKNAME", "" + data.getExtras().getString("BANKNAME"));
                    param.putString("PAYMENTMODE", "" + data.getExtras().getString("PAYMENTMODE"));
                    param.putString("TXNTYPE", "");
                    param.putString("REFUNDAMT", "");
                    //Other info
                    param.putString("EMAIL_ID", "" + email_id.getText().toString().trim());
                    param.putString("PASSWORD", "" + password.getText().toString().trim());
                    param.putString("FIRST_NAME", "" + f_name.getText().toString().trim());
                    param.putString("LAST_NAME", "" + l_name.getText().toString().trim());
                    param.putString("MOBILE_NO", "" + mob_no.getText().toString().trim());
                    param.putString("MAIN_CATEGORY_ID", s_mc_id);
                    param.putString("CATEGORY_ID", s_c_id);
                    param.putString("SUBSCRIPTION_AMOUNT", "" + amt_arr[payment_pos]);
                    // Holds the plan index, not its name: "0" for the first row of the plan list.
                    param.putString("SUBSCRIPTION_TYPE", "" + payment_pos);
                    param.putString("ADDRESS", "" + address.getText().toString().trim());
                    param.putString("STATE", "" + state_spinner.getSelectedItem().toString());
                    param.putString("CITY", "" + city_spinner.getSelectedItem().toString());
                    param.putString("POSTAL", "" + postal_code.getText().toString().trim());
                    param.putString("ACCESS_CODE", "" + code_txt.getText().toString());
                    param.putString("USER_SELECTION", "" + USER_SELECTION);
                    // The boolean travels as the text "true" or "false". REFER_FRIENDS is added
                    // only in the "true" case.
                    param.putString("CAPPING_SHOWN", "" + capping_shown);
                    if(capping_shown){
                        param.putString("REFER_FRIENDS",refer_friend_list);
                    }


                    if (USER_SELECTION.equalsIgnoreCase("Y")) {
                        param.putString("MAIN_CATEGORY_ID", s_mc_id);
                        param.putString("CATEGORY_ID", s_c_id);
                    }

                    //Navigate to activation page
                    payment_success.putExtras(param);
                    startActivity(payment_success);
                    // finish() takes this screen off the back stack, so going back from the
                    // activation screen does not return to the paid form.
                    finish();
                } else if (data.getExtras().getString("STATUS").equalsIgnoreCase("failure")) {
                    // On failure this screen is not finished, so going back from Premium_Success
                    // returns to the filled form.
                    Intent payment_failed = new Intent(Renewal_code.this, Premium_Success.class);
                    payment_failed.putExtra("RESPCODE", "-1");
                    payment_failed.putExtra("RESPMSG", data.getExtras().getString("RESPMSG"));
                    payment_failed.putExtra("EMAIL_ID", "" + email_id.getText().toString());
                    startActivity(payment_failed);
                }
            }
        }
    }

    /**
     * Reveals the registration form after a code is accepted. Board and class pickers, with a
     * board download, appear when PAYMENT is "Y", or when PAYMENT is "N" and USER_SELECTION is
     * "Y". The plan list appears only for PAYMENT "Y".
     */
    public void showFields() {
        email_id.setVisibility(View.VISIBLE);
        password.setVisibility(View.VISIBLE);
        f_name.setVisibility(View.VISIBLE);
        l_name.setVisibility(View.VISIBLE);
        mob_no.setVisibility(View.VISIBLE);
        nine_one.setVisibility(View.VISIBLE);
        address.setVisibility(View.VISIBLE);
        postal_code.setVisibility(View.VISIBLE);
        register.setVisibility(View.VISIBLE);
        // With PAYMENT "N", only USER_SELECTION "Y" fetches boards. "N" hides the pickers, and the
        // register handler then skips the board and class checks.
        if (PAYMENT.equalsIgnoreCase("N")) {
            if (USER_SELECTION.equalsIgnoreCase("Y")) {
                board_spinner.setVisibility(View.VISIBLE);
                class_spinner.setVisibility(View.VISIBLE);
                //Load board details
                lbd = new load_board_details();
                lbd.execute();
            } else if (USER_SELECTION.equalsIgnoreCase("N")) {
                board_spinner.setVisibility(View.GONE);
                class_spinner.setVisibility(View.GONE);
            }
        } else if (PAYMENT.equalsIgnoreCase("Y")) {
            board_spinner.setVisibility(View.VISIBLE);
            class_spinner.setVisibility(View.VISIBLE);
            //Load board details
            lbd = new load_board_details();
            lbd.execute();

            // SUBS and AMT are parallel comma lists. "3 Months,12 Months" with "99,299" gives the
            // rows "3 Months\nRs.99" and "12 Months\nRs.299". AMT needs at least as many entries
            // as SUBS.
            subs_arr = SUBS.split(",");
            amt_arr = AMT.split(",");

            ArrayList<String> amt_array = new ArrayList<String>();
            for (int i = 0; i < subs_arr.length; i++) {
                amt_array.add(subs_arr[i] + "\nRs." + amt_arr[i]);
            }
            // The single-choice row layout draws the radio mark that the click listener's
            // setItemChecked calls switch on and off.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, amt_array);
            promo_list.setAdapter(adapter);
            promo_list.setVisibility(View.VISIBLE);
        }
        state_spinner.setVisibility(View.VISIBLE);
        city_spinner.setVisibility(View.VISIBLE);

        ack.setVisibility(View.VISIBLE);
        ack_2.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the class spinner for the chosen board in three passes: find the board id by name,
     * count that board's rows in board_list, then fill arrays of size count+1 with the hint at
     * index 0. Board id 4 with classes "6" and "7" gives ["Select your Class","6","7"]. If no name
     * matches, m_id stays 0 and only rows whose id is "0" are listed.
     */
    public void update_board() {
        int m_id = 0;
        for (int i = 0; i < mc_id.size(); i++) {
            if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(mc_name.get(i))) {
                // mc_id entries must be integer text for parseInt. The "-1" hint is never reached
                // here because the board listener handles the hint before calling this method.
                m_id = Integer.parseInt(mc_id.get(i).toString());
            }
        }

        int count = 0;
        for (int i = 0; i < board_list.size(); i++) {
            // The comparison is on text, so the int rendered as "4" matches only ids stored
            // exactly as "4".
            if (board_list.get(i).get("mc_id").equalsIgnoreCase("" + m_id)) {
                count++;
            }
        }

        String[] b_class_list = new String[count+1];
        String[] b_class_id = new String[count+1];
        int y = 1;
        b_class_list[0]="Select your Class";
        b_class_id[0]="-1";
        for (int i = 0; i < board_list.size(); i++) {
            if (board_list.get(i).get("mc_id").equalsIgnoreCase("" + m_id)) {
                b_class_list[y]=board_list.get(i).get("c_name");
                b_class_id[y]=board_list.get(i).get("c_id");
                y++;
            }
        }

        class_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, b_class_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);
                return view;
            }
        };
        class_spinner.setAdapter(class_adapter);
    }

    /**
     * Hides the soft keyboard using the focused view's window token. With no focused view it does
     * nothing.
     */
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Paired with reportActivityStop in onStop, this marks when the screen is visible for the
     * analytics library.
     */
    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Ends the visibility span that onStart opened.
     */
    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Asks the server about the typed code and sets CODE_STATUS and CODE, plus USER_SELECTION,
     * PAYMENT and the paid-plan fields for accepted codes. doInBackground returns "" or "Something
     * wrong". The latter becomes a toast, and otherwise the status picks the failure or success
     * dialog.
     */
    class load_code_details extends AsyncTask<Void, Void, String> {
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Renewal_code.this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Verifying...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // When no connection is available, no request is sent and arr is left as it was.
            if (ConfigApp.isInternetAvailable(Renewal_code.this)) {
                jParser = new JSONParser();
                // The trimmed code is appended as the last path segment of the request URL.
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL +
                        "index.php/capp/get_code_details/"
                        + code_txt.getText().toString().trim());
            }
            try {
                // An empty array counts as failure. A null arr throws here, lands in the outer
                // catch and gives the same "Something wrong".
                if (arr.length() == 0) {
                    ret = "Something wrong";
                } else {
                    try {
                        // With several objects, the fields end up holding the last one's values.
                        // The flags are set only while reading an object whose status is "1".
                        for (int i = 0; i < arr.length(); i++) {
                            //Intialize json object
                            values = arr.getJSONObject(i);
                            CODE_STATUS = values.getString("CODE_STATUS").toString();
                            if(CODE_STATUS.equalsIgnoreCase("1")){
                                // A missing or null USER_SELECTION or payment_gateway defaults to
                                // "N", so such a record acts as a free code without board
                                // selection.
                                if (!values.isNull("USER_SELECTION")) {
                                    USER_SELECTION = values.getString("USER_SELECTION").toString();
                                } else {
                                    USER_SELECTION ="N";
                                }
                                if (!values.isNull("payment_gateway")) {
                                    PAYMENT = values.getString("payment_gateway").toString();
                                } else {
                                    PAYMENT = "N";
                                }
                                // Plan and capping keys are read only for paid codes. A paid
                                // record missing any of them raises JSONException, which yields
                                // "Something wrong".
                                if (PAYMENT.equalsIgnoreCase("Y")) {
                                    SUBS = values.getString("subscription").toString();
                                    AMT = values.getString("amount").toString();
                                    capping_count = values.getString("capping_count").toString();
                                    registered_count = values.getString("registered_count").toString();
                                }
                            }
                            // CODE is read for every status and becomes the text of whichever
                            // dialog follows.
                            CODE = values.getString("CODE").toString();
                            Log.i("", CODE_STATUS + "," + CODE);
                        }
                    } catch (JSONException e) {
                        // Parse failures are sent to analytics as non-fatal exceptions, and the
                        // user sees the generic toast.
                        ret = "Something wrong";
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                        .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                                .setFatal(false)
                                .build());
                        Log.e("Error Message", e.getMessage());
                    }
                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the shared dialog that onPreExecute put in pd, if it is still showing.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Any text other than "Something wrong", normally "", counts as a usable reply.
            if (!result.equalsIgnoreCase("Something wrong")) {
                code_status.setText("" + CODE);
                // Rejected code: every form field and the plan list are hidden, and a failure
                // dialog shows the server's message. The code box and verify button stay so
                // another code can be entered.
                if (CODE_STATUS.equalsIgnoreCase("0")) {
                    code_status.setTextColor(Color.RED);
                    code_status.setVisibility(View.GONE);
                    code_status.setText("" + CODE);
                    email_id.setVisibility(View.GONE);
                    password.setVisibility(View.GONE);
                    f_name.setVisibility(View.GONE);
                    l_name.setVisibility(View.GONE);
                    mob_no.setVisibility(View.GONE);
                    nine_one.setVisibility(View.GONE);
                    address.setVisibility(View.GONE);
                    postal_code.setVisibility(View.GONE);
                    register.setVisibility(View.GONE);
                    if (USER_SELECTION.equalsIgnoreCase("Y")) {
                        board_spinner.setVisibility(View.GONE);
                        class_spinner.setVisibility(View.GONE);
                        //Load board details
                        lbd = new load_board_details();
                        lbd.execute();
                    } else if (USER_SELECTION.equalsIgnoreCase("N")) {
                        board_spinner.setVisibility(View.GONE);
                        class_spinner.setVisibility(View.GONE);
                    }
                    state_spinner.setVisibility(View.GONE);
                    city_spinner.setVisibility(View.GONE);

                    ack.setVisibility(View.GONE);
                    ack_2.setVisibility(View.GONE);

                    promo_list.setVisibility(View.GONE);

                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Failure!")
                            .setContentText("" + CODE)
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            }).show();

                } else if (CODE_STATUS.equalsIgnoreCase("1")) {
                    // Accepted code: the code box and verify button are hidden. The form appears
                    // only after the success dialog is confirmed.
                    code_txt.setVisibility(View.GONE);
                    verify.setVisibility(View.GONE);
                    code_status.setTextColor(Color.GREEN);
                    code_status.setVisibility(View.GONE);
                    new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Success!")
                            .setContentText("" + CODE)
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    if (PAYMENT.equalsIgnoreCase("Y")) {
                                        // Capping check. With capping_count 100 and
                                        // registered_count 120, the user is asked for friends'
                                        // contacts through Get_user_contact (request 55); with 80,
                                        // the form shows at once. Once capping_shown is true the
                                        // form is shown directly.
                                        if (Integer.parseInt(registered_count) > Integer.parseInt(capping_count) && !capping_shown) {
                                            //Ask for friends' contacts
                                            AlertDialog.Builder alert_already = new AlertDialog.Builder(Renewal_code.this);
                                            alert_already.setTitle("Alert!");
                                            alert_already.setMessage("Already " + capping_count + " registrations are done. To avail this offer please send your friends numbers.(Minimum 3 numbers)")
                                                    .setCancelable(false)
                                                    .setPositiveButton("Select Contact", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            startActivityForResult(new Intent(Renewal_code.this, Get_user_contact.class), 55);
                                                            dialog.dismiss();
                                                        }
                                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            AlertDialog alertAlready = alert_already.create();
                                            alertAlready.setCanceledOnTouchOutside(true);
                                            alertAlready.show();

                                            code_status.setText("Already " + capping_count + " registrations are done. To avail this offer again verify the code");
                                        } else {
                                            showFields();
                                        }
                                    } else if (PAYMENT.equalsIgnoreCase("N")) {
                                        showFields();
                                    }
                                    sDialog.dismiss();
                                }
                            }).show();
                }
            } else {
                Toast.makeText(Renewal_code.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads every board/class pair. It fills board_list, mc_id/mc_name (one entry per distinct
     * board id, after a hint) and c_id/c_name (every row, after a hint). The board spinner shows
     * mc_name, and the class spinner is reset to its hint until a board is chosen.
     */
    class load_board_details extends AsyncTask<Void, Void, String> {
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            if (ConfigApp.isInternetAvailable(Renewal_code.this)) {
                jParser = new JSONParser();
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/board_details");
            }

            try {
                if (arr.length() == 0) {
                    ret = "Something wrong";
                } else {

                    try {
                        // Hints go in before server rows, so index 0 of each list is the
                        // placeholder that the spinner and register checks compare against.
                        mc_name.add(ConfigApp.SELECT_YOUR_BOARD);
                        mc_id.add("-1");
                        c_name.add("Select your Class");
                        c_id.add("-1");
                        for (int i = 0; i < arr.length(); i++) {
                            //Intialize json object
                            values = arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("mc_id", values.getString("MAIN_CATEGORY_ID").toString());
                            map.put("mc_name", values.getString("MAIN_CATEGORY_NAME").toString());
                            map.put("c_id", values.getString("CATEGORY_ID").toString());
                            map.put("c_name", values.getString("CATEGORY_NAME").toString());
                            board_list.add(map);

                            // contains on the trimmed id keeps each board once, even though the
                            // server repeats a board for each of its classes. Rows with ids 2, 2,
                            // 5 give the boards hint, 2, 5.
                            if (!mc_id.contains(values.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                mc_id.add(values.getString("MAIN_CATEGORY_ID").toString().trim());
                                mc_name.add(values.getString("MAIN_CATEGORY_NAME").toString().trim());
                            }

                            c_id.add(values.getString("CATEGORY_ID").toString().trim());
                            c_name.add(values.getString("CATEGORY_NAME").toString().trim());
                        }

                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                        .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                                .setFatal(false)
                                .build());
                        Log.e("Error Message", e.getMessage());
                    }
                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            // This task shows no dialog of its own. It dismisses whatever the shared pd holds at
            // that moment.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // On success the board list is attached, and the class spinner falls back to a single
            // hint row until a board is chosen.
            if (!result.equalsIgnoreCase("Something wrong")) {
                //Load board
                board_adapter = new ArrayAdapter<String>(Renewal_code.this, android.R.layout.simple_spinner_dropdown_item, mc_name) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextSize(15);
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }
                };
                board_spinner.setAdapter(board_adapter);

                //Initial class
                String[] class_list = {"Select your Class"};
                class_adapter = new ArrayAdapter<String>(Renewal_code.this, android.R.layout.simple_spinner_dropdown_item, class_list) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextSize(15);
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }
                };
                class_spinner.setAdapter(class_adapter);
            } else {
                Toast.makeText(Renewal_code.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * POSTs the typed email to check_user and reads the whole body as text. A body of "true" in
     * any case means the email is taken, and an empty body means the request failed. Anything else
     * continues to verify_mob if the mobile also changed, or to verify() if it did not.
     */
    class verify_id extends AsyncTask<Void, Void, String> {
        String val = "";
        /**
         * This task's own dialog, separate from the activity-level pd, so dismissing it never
         * touches another task's dialog.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Renewal_code.this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait a few moments...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Each step below catches its own exception, reports it to analytics and moves on to
            // the next step.
            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL + "index.php/capp/check_user");
            } catch (MalformedURLException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }
            try {
                conn.setRequestMethod("POST");
            } catch (ProtocolException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }
            // The body is form-encoded, built by ConfigApp.getQuery from the single email_id pair
            // and written as UTF-8.
            conn.setRequestProperty(
                    "Content-Type", "application/x-www-form-urlencoded"
            );
            conn.setDoInput(true);
            conn.setDoOutput(true);
            List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();
            // The email is trimmed here just as in the profile comparison, so surrounding spaces
            // do not change what is checked.
            params1.add(new PostValuesPair("email_id", ""
                    + email_id.getText().toString().trim()));
            try {
                OutputStream os1 = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os1, "UTF-8"));
                writer.write(ConfigApp.getQuery(params1));
                writer.flush();
                writer.close();
                os1.close();
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }
            try {
                // getOutputStream has already opened the connection, so this call has no further
                // effect.
                conn.connect();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }
            try {
                // Lines are joined with no separator, so a body of "true\n" becomes "true".
                // getInputStream throws for an HTTP error status, which leaves val empty.
                Scanner inStream = new Scanner(conn.getInputStream());
                //read the inputstream and store it as string
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }
            return val;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // Only an empty result counts as failure. Any text other than "true" is taken to mean
            // the email is free.
            if (result.isEmpty()) {
                Toast.makeText(Renewal_code.this, "Something wrong", Toast.LENGTH_SHORT).show();
            } else if (!result.equalsIgnoreCase("true")) {
                if(!MOBILE_NO.equalsIgnoreCase(mob_no.getText().toString().trim())) {
                    new verify_mob().execute();
                }else{
                    verify();
                }
            } else {
                Toast.makeText(Renewal_code.this, "Sorry, this email-id already registered!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Uses the same POST pattern as verify_id, sending the trimmed mobile number to
     * check_user_mobile, but reads the reply the other way round. "true" means the number may be
     * used and leads to verify(). Anything else, including an empty body from a failed request,
     * shows the already-registered toast.
     */
    class verify_mob extends AsyncTask<Void, Void, String> {
        String val = "";
        /**
         * Its own dialog field, as in verify_id.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Renewal_code.this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Finishing...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL + "index.php/capp/check_user_mobile");
            } catch (MalformedURLException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }
            try {
                conn.setRequestMethod("POST");
            } catch (ProtocolException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }
            conn.setRequestProperty(
                    "Content-Type", "application/x-www-form-urlencoded"
            );
            conn.setDoInput(true);
            conn.setDoOutput(true);
            List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();
            params1.add(new PostValuesPair("mobile_no", ""
                    + mob_no.getText().toString().trim()));
            try {
                OutputStream os1 = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os1, "UTF-8"));
                writer.write(ConfigApp.getQuery(params1));
                writer.flush();
                writer.close();
                os1.close();
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }
            try {
                conn.connect();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }
            try {
                Scanner inStream = new Scanner(conn.getInputStream());
                //read the inputstream and store it as string
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("", "mob result:" + result + ",");
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Here "true" is the only reply that lets registration go on.
            if (result.equalsIgnoreCase("true")) {
                verify();
            } else {
                Toast.makeText(Renewal_code.this, "Sorry, this mobile number already registered!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Fetches the stored profile for the id saved under ConfigApp.REG_ID and copies each field
     * into the profile strings, turning missing or null keys into "". It then prefills the form,
     * focuses the first empty field and selects the saved state, which starts loading that state's
     * cities.
     */
    class load_user_details extends AsyncTask<Void, Void, String> {
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Renewal_code.this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Fetching details...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            if (ConfigApp.isInternetAvailable(Renewal_code.this)) {
                jParser = new JSONParser();
                // The key returned by ConfigApp.getKey is the last path segment of the request.
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/user_details/"
                        +ConfigApp.getKey(Renewal_code.this,ConfigApp.REG_ID));
            }
            try {
                if (arr.length() == 0) {
                    ret = "Something wrong";
                } else {
                    try {
                        // With several objects, the last one's values are kept.
                        for (int i = 0; i < arr.length(); i++) {
                            //Intialize json object
                            values = arr.getJSONObject(i);

                            if (!values.isNull("FIRST_NAME")) {
                                FIRST_NAME = values.getString("FIRST_NAME").toString();
                            } else {
                                FIRST_NAME ="";
                            }

                            if (!values.isNull("LAST_NAME")) {
                                LAST_NAME = values.getString("LAST_NAME").toString();
                            } else {
                                LAST_NAME ="";
                            }

                            if (!values.isNull("ADDRESS1")) {
                                ADDRESS1 = values.getString("ADDRESS1").toString();
                            } else {
                                ADDRESS1 ="";
                            }

                            if (!values.isNull("CITY")) {
                                CITY = values.getString("CITY").toString();
                            } else {
                                CITY ="";
                            }

                            if (!values.isNull("STATE")) {
                                STATE = values.getString("STATE").toString();
                            } else {
                                STATE ="";
                            }

                            if (!values.isNull("POSTAL_CODE")) {
                                POSTAL_CODE = values.getString("POSTAL_CODE").toString();
                            } else {
                                POSTAL_CODE ="";
                            }

                            if (!values.isNull("MOBILE_NO")) {
                                MOBILE_NO = values.getString("MOBILE_NO").toString();
                            } else {
                                MOBILE_NO ="";
                            }

                            if (!values.isNull("EMAIL_ID")) {
                                EMAIL_ID = values.getString("EMAIL_ID").toString();
                            } else {
                                EMAIL_ID ="";
                            }
                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                        .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                                .setFatal(false)
                                .build());
                        Log.e("Error Message", e.getMessage());
                    }
                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // The mobile text filled here matches MOBILE_NO, so register skips the server checks
            // unless the user edits email or mobile.
            if (!result.equalsIgnoreCase("Something wrong")) {
                f_name.setText(FIRST_NAME);
                l_name.setText(LAST_NAME);
                address.setText(ADDRESS1);
                mob_no.setText(MOBILE_NO);
                postal_code.setText(POSTAL_CODE);
                email_id.setText(EMAIL_ID);

                // Focus goes to the first empty field in the order first name, last name, address,
                // mobile, postal code, or to the state spinner when all are filled.
                if (FIRST_NAME.equalsIgnoreCase("")) {
                    f_name.requestFocus();
                } else if (LAST_NAME.equalsIgnoreCase("")) {
                    l_name.requestFocus();
                } else if (ADDRESS1.equalsIgnoreCase("")) {
                    address.requestFocus();
                } else if (MOBILE_NO.equalsIgnoreCase("")) {
                    mob_no.requestFocus();
                } else if (POSTAL_CODE.equalsIgnoreCase("")) {
                    postal_code.requestFocus();
                } else {
                    state_spinner.requestFocus();
                }

                //State spinner
                for (int i = 0; i < state_spinner.getCount(); i++) {
                    if (state_spinner.getItemAtPosition(i).toString().equalsIgnoreCase(STATE)) {
                        pos = i;
                        state_spinner.setSelection(i);
                        new update_cityname().execute();
                        break;
                    } else {
                        state_spinner.setSelection(0);
                    }
                }

                //City spinner
                for (int i = 0; i < city_name.size(); i++) {
                    if (city_name.get(i).equalsIgnoreCase(CITY)) {
                        city_spinner.setSelection(i);
                        break;
                    } else {
                        city_spinner.setSelection(0);
                    }
                }
            } else {
                Toast.makeText(Renewal_code.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Reads the bundled city_name.json and keeps the entries whose "id" equals the state position
     * pos. It rebuilds city_id and city_name, placing a "select city" hint ahead of the first
     * match. The return value is the total entry count, so onPostExecute reports an error only
     * when the file yields no entries at all.
     */
    class update_cityname extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Each run creates new lists. The current city adapter keeps using the old ones until
            // onPostExecute replaces it.
            city_id = new ArrayList<String>();
            city_name = new ArrayList<String>();

            try {
                AssetManager manager = getAssets();
                is = manager.open("city_name.json");
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                        .setFatal(false)
                        .build());
            }

            // The parser reads the asset stream opened above instead of making a network request.
            jParser = new JSONParser(is);
            JSONArray arr = jParser.getJSONArraydata();

            if (arr.length() > 0) {
                // The hint goes into city_name once, just before the first matching city, and
                // city_id gets none. So city_name[i] pairs with city_id[i-1], and with no match
                // both lists stay empty.
                boolean first_time = true;
                for (int i = 0; i < arr.length(); i++) {

                    try {
                        jsonProductObject = arr.getJSONObject(i);
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                        .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                                .setFatal(false)
                                .build());
                    }

                    try {
                        // pos is compared as text: state position 7 matches entries whose id is
                        // "7".
                        if (jsonProductObject.getString("id").equalsIgnoreCase("" + pos)) {
                            //Set hint value for 1st element
                            if (first_time) {
                                city_name.add("select city");
                                first_time = false;
                            }
                            city_id.add(jsonProductObject.getString("id"));
                            city_name.add(jsonProductObject.getString("Places"));
                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(new StandardExceptionParser(Renewal_code.this, null) // Context
                                        .getDescription(Thread.currentThread().getName(), e))  // Thread and Exception
                                .setFatal(false)
                                .build());
                    }
                }
            }
            // Returns the size of the whole file, not the number of cities matched for the state.
            return arr.length();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A positive count attaches the new city list even when it is empty for this state.
            if (integer > 0) {
                //Set the value to the spinner
                city_adapter = new ArrayAdapter<String>(Renewal_code.this, android.R.layout.simple_spinner_dropdown_item, city_name) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextSize(15);
                        tv.setTextColor(Color.GRAY);
                        return view;
                    }
                };
                city_spinner.setAdapter(city_adapter);

                //Auto City select based on earlier profile
                if(!CITY.equalsIgnoreCase("")) {
                    for (int i = 0; i < city_name.size(); i++) {
                        if (city_name.get(i).equalsIgnoreCase(CITY)) {
                            city_spinner.setSelection(i);
                            break;
                        } else {
                            city_spinner.setSelection(0);
                        }
                    }
                }
            } else {
                Toast.makeText(Renewal_code.this, "Something wrong to get city names", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
