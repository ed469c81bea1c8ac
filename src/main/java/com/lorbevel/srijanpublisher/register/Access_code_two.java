/*
 * Runs a registration screen that starts from an access code. The code is posted to the server,
 * and the reply decides whether the user fills in a free activation form, a paid subscription
 * form, or picks from offer dialogs that hand off to other sign-up screens. Reply values such as
 * CODE_STATUS, USER_SELECTION, PAYMENT and CODE_TYPE are kept in fields and read later by
 * showFields, the register button, verify and onActivityResult, so a code must be verified before
 * the form means anything. Country, state, board and class spinners are chained: each selection
 * rebuilds the adapters below it, cities come from a bundled JSON asset, and boards and classes
 * come from the server. Email and mobile are checked for duplicates while they are typed, and
 * results from the confirmation, payment and contact screens come back through onActivityResult,
 * matched by request code.
 */
package com.lorbevel.srijanpublisher.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.lorbevel.srijanpublisher.exam.MockExamBean;
import com.lorbevel.srijanpublisher.exam.MockExamRecyclerAdapter;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.lorbevel.srijanpublisher.utility.Utils;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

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
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every widget, the parsed server reply and the resolved board and class ids live in fields rather
 * than locals, so that click listeners, Volley callbacks, dialogs and the AsyncTasks below can all
 * reach the same state. A maintainer changing one flow must check every other reader of the same
 * field.
 */
@SuppressWarnings("deprecation")
public class Access_code_two extends AppCompatActivity {
    /**
     * Holds the last parsed JSON array. verifyingCodeDetails and loadBoardDetailsVolley both
     * assign it, so whichever response arrives last overwrites what the other left.
     * update_cityname declares its own local arr and does not touch this one.
     */
    JSONArray arr = null;
    EditText code_txt, mob_no, password, f_name, email_id, l_name;
    TextView code_status, stepback_twotv, step_one_proceed_tv, code_alerttv, choose_titletv;
    private TextView grade_id_tv;
    Button verify, register;
    CheckBox ack;
    TextView ack_2, mobile_code, recv_verifycode_tv;
    LinearLayout state_splv, city_splv,step_one_lv,step_two_lv;
    /**
     * Holds the current element while arr is walked. Like arr, it is shared by the code-details
     * and board-details parsers, so its value only has meaning inside the loop that just set it.
     */
    JSONObject values;
    private ProgressDialog pDialog;
    /**
     * Task holders for the older check chain. verify_id posts the email and, when the reply is not
     * "true", starts verify_mob from its onPostExecute. verify_mob calls verify() only when its
     * own reply is "true".
     */
    verify_id v_id;
    verify_mob v_mob;
    Calendar c;
    /**
     * Parallel arrays built in showFields by splitting SUBS and AMT on commas. Index payment_pos
     * selects the chosen plan in both, for the confirmation screen, the gateway and the activation
     * bundle, so the list rows must come from the same split.
     */
    String[] subs_arr, amt_arr;
    /**
     * Selection type passed on as CODE_SELTYPE. It is set to "PROMO" from the referral dialog, or
     * to CODE_TYPE for codes without payment that are neither REF nor RTN. On other paths it keeps
     * whatever it held before.
     */
    String CodeSeltype;
    Tracker t;
    /**
     * These adapters are never edited in place. Each state change builds a new adapter with its
     * placeholder at position 0, so a spinner's position 0 is always the "Select ..." entry that
     * the validation code checks by text.
     */
    ArrayAdapter<String> class_adapter, board_adapter, state_adapter, role_adapter, city_adapter;
    private ArrayAdapter<Country> country_adapter;
    ListView promo_list;
    Spinner board_spinner, class_spinner, country_spinner, role_spinner;
    SimpleDateFormat df;
    ScrollView reg2_scrollViewlayout;
    RelativeLayout reg_layout1, reg_layout2;
    JSONParser jParser;
    JSONObject jsonProductObject;
    /**
     * Stream for the bundled city_name.json asset. update_cityname opens it and passes it to
     * JSONParser.
     */
    InputStream is;
    ProgressDialog pd;

    private String TAG = "Access_code_two";
    private Activity activity;

    // Code variables
    String CODE_STATUS = "", CODE = "", USER_SELECTION = "", PAYMENT = "", SUBS = "", AMT = "", capping_count = "", registered_count = "";

    String user_role = "";
    /**
     * Parallel lists filled by loadBoardDetailsVolley and update_cityname. mc_id and mc_name hold
     * each board once, while c_id and c_name hold every class row. After a board load succeeds,
     * each list starts with a placeholder whose id is "-1", which keeps the positions in the name
     * and id lists aligned.
     */
    ArrayList<String> city_id, city_name, mc_id, mc_name, c_id, c_name;
    /**
     * One map per server row, with keys mc_id, mc_name, c_id and c_name. The register click and
     * update_board map the visible spinner text back to ids through this list, so names must match
     * the server text case-insensitively.
     */
    ArrayList<HashMap<String, String>> board_list;

    /*Free registration RTN parameters*/
    private String CODE_TYPE = "";
    /**
     * CODE_TYPE and these three values are copied from an accepted code reply and forwarded
     * unchanged as intent extras to the activation, SignUp and free-registration screens.
     * CODE_TYPE is also saved with ConfigApp.putkey so the role and class wiring can read it back.
     */
    private String CODE_TYPE_SPECIFY = "";
    private String LICENSE_COUNT = "";
    private String LICENSE_DURATION = "";
    /**
     * Board and class ids resolved from the selected spinner names when register is tapped with
     * USER_SELECTION "Y". They stay empty, or keep an earlier value, when no row matches.
     */
    String s_mc_id = "", s_c_id="";
    /**
     * Index 0 is a placeholder that the register and step-one checks reject by its text.
     * "Teacher/Admin" switches class choice to the multi-select dialog when the stored code type
     * is RTN or PROMO.
     */
    String[] roles = {"Select Your Role", "Student", "Teacher/Admin"};
    // Payment variables
    int pos = 1, payment_pos = -1;
    /**
     * Becomes true once the contact picker returns a non-empty list, which lets the form open for
     * a code whose registration cap was passed. It is sent as CAPPING_SHOWN and decides whether
     * REFER_FRIENDS is added to the activation bundle.
     */
    boolean capping_shown = false;
    private String order_no = "";
    /**
     * The "list" extra returned by the contact picker under request code 55. It is forwarded only
     * when capping_shown is true.
     */
    String refer_friend_list = "";
    private APPpageVisitorLog appPageVisitorLog;

    /**
     * The position in this array is the state number stored in pos and selectState. It must match
     * the "id" values in city_name.json, so reordering or inserting entries changes which cities
     * load for each state. Index 0 is the placeholder.
     */
    String[] state_name = {"Select State", "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar", "Chhattisgarh", "Delhi", "Goa", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu & Kashmir", "Jharkhand", "Karnataka", "Kerala",
            "Madhya Pradesh", "Maharastra", "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Orissa", "Pondicherry", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal"};

    // Others
    boolean first_time_state = false, first_time_board = false, first_time_country = false, isshowpw = false;
    private Spinner state;
    private Spinner city;
    private ImageView pweye_img;
    /**
     * selectState holds pos as text and is read by the board filter in loadBoardDetailsVolley.
     * CITY names a city to reselect after the city list reloads. It is empty in this code, so no
     * reselection happens.
     */
    private String selectState = "", CITY = "";
    private TextView grade_tv;

    /**
     * The classes of the chosen board, rebuilt by update_board as unselected MockExamBean items.
     * The Teacher/Admin dialog ticks items in this list, and grade_tv shows the names chosen
     * there.
     */
    private ArrayList<MockExamBean> selectClassList = new ArrayList<>();
    /**
     * class_count, class_name and class_id are the class dialog's results, with names and ids
     * joined by commas and at most two entries. The tag strings label Volley requests so that
     * onStop can cancel them by tag.
     */
    private  String tag_verifycodedetails = "verify_codedetails", class_count = "", class_name = "", class_id = "", tag_verifyemailidmobileno = "verify_emailidmobileno";
    private String tag_boarddetails = "loadboard_details";
    /**
     * Each flag is "" until its server check answers, and then "yes" or "no". verify() is reached
     * from the register button only when both flags are "no", so a check that failed or never ran
     * blocks registration.
     */
    private String duplicateEmail= "", duplicateMobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the default handler for uncaught exceptions on every
        // thread. This happens before the layout is inflated, so failures during inflation are
        // also routed to it.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.access_code_layout_two);
        // activity must be assigned before Fabric.with and before any listener below, because all
        // of them use it as their Context.
        activity=this;
        Fabric.with(activity);
        code_txt = (EditText) findViewById(R.id.code_txt);
        code_status = (TextView) findViewById(R.id.code_status);
        verify = (Button) findViewById(R.id.verify_btn);
        promo_list = (ListView) findViewById(R.id.promo_subs);
        board_spinner = (Spinner) findViewById(R.id.board_spinner);
        class_spinner = (Spinner) findViewById(R.id.class_spinner);
        country_spinner = (Spinner) findViewById(R.id.country_spinner);
        email_id = (EditText) findViewById(R.id.email_id);
        password = (EditText) findViewById(R.id.password);
        f_name = (EditText) findViewById(R.id.f_name);
        l_name = (EditText) findViewById(R.id.l_name);
        mob_no = (EditText) findViewById(R.id.mob_no);
        register = (Button) findViewById(R.id.register);
        ack = (CheckBox) findViewById(R.id.ack);
        ack_2 = (TextView) findViewById(R.id.ack_2);
        mobile_code = (TextView) findViewById(R.id.mobile_code);
        recv_verifycode_tv = (TextView) findViewById(R.id.recv_verifycode_tv);
        state_splv = (LinearLayout) findViewById(R.id.state_layout);
        city_splv = (LinearLayout) findViewById(R.id.city_layout);
        pweye_img = (ImageView) findViewById(R.id.pweye_img);
        choose_titletv = (TextView) findViewById(R.id.choose_titletv);
        stepback_twotv = (TextView) findViewById(R.id.stepback_twotv);
        step_one_proceed_tv = (TextView) findViewById(R.id.step_one_proceed_tv);
        step_two_lv = (LinearLayout) findViewById(R.id.step_two_lv);
        step_one_lv = (LinearLayout) findViewById(R.id.step_one_lv);
        role_spinner = (Spinner) findViewById(R.id.role_spinner);
        reg_layout1 = (RelativeLayout) findViewById(R.id.reg1_layout);
        reg_layout2 = (RelativeLayout) findViewById(R.id.reg2_layout);
        code_alerttv = (TextView) findViewById(R.id.code_alerttv);
        reg2_scrollViewlayout = (ScrollView) findViewById(R.id.reg2_scrollViewlayout);
        state = (Spinner) findViewById(R.id.state_spinner);
        city = (Spinner) findViewById(R.id.city_spinner);
        grade_id_tv = (TextView) findViewById(R.id.grade_id_tv);
        grade_tv = (TextView) findViewById(R.id.grade_tv);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, which is
        // why the calls are not null-checked.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // One dialog shared by every Volley request through showProgressDialog and
        // hideProgressDialog. It cannot be cancelled, so the user cannot act while a request is
        // pending, and only a response or error callback, or onStop, dismisses it.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Verifying...");
        pDialog.setCancelable(false);

        // The form opens on step one, profile details. isStepOneValidCheck moves to step two, and
        // stepback_twotv moves back. These calls only toggle visibility, so both steps keep their
        // entered values.
        step_one_lv.setVisibility(View.VISIBLE);
        step_two_lv.setVisibility(View.GONE);

        choose_titletv.setText("Profile Information");
        ack_2.setClickable(true);
        // LinkMovementMethod makes links inside ack_2's text tappable. OR-ing UNDERLINE_TEXT_FLAG
        // into the existing paint flags adds the underline without clearing other flags.
        ack_2.setMovementMethod(LinkMovementMethod.getInstance());
        ack_2.setPaintFlags(ack_2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        pweye_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isshowpw starts false, so the first tap takes the else branch and applies
                // PasswordTransformationMethod, which masks the text. The next tap applies
                // HideReturnsTransformationMethod, which shows plain text. The flag and the eye
                // icon alternate on each tap.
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
        // Single-choice mode lets the list draw one checked plan row. The item click handler below
        // also clears and sets the checks itself.
        promo_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        code_alerttv.setVisibility(View.GONE);
        // Tapping the code box shows the case-sensitivity hint. The verify button hides it again
        // once a code is submitted.
        code_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                code_alerttv.setVisibility(View.VISIBLE);
            }
        });

        code_alerttv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Shows the case-sensitivity image in a dialog with a transparent background and
                // no title. The submit button is hidden, and the dialog is cancelable, so back or
                // an outside tap closes it.
                final Dialog dialog = new Dialog(Access_code_two.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.alert_image_single);
                Button submit_btn = (Button) dialog.findViewById(R.id.submit);
                ImageView showimage = (ImageView) dialog.findViewById(R.id.alert_image);
                showimage.setImageResource(R.drawable.case_sensitive);
                submit_btn.setVisibility(View.GONE);
                dialog.show();
            }
        });

        code_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false after clearing focus leaves the keyboard's own handling of the
                // Done action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    code_txt.clearFocus();
                }
                return false;
            }
        });

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A code is sent only when a connection is available and the box is not empty.
                    // Any exception from the request setup is logged through
                    // ConfigApp.FabriclogUser and printed, and the user sees no message for it.
                    if (ConfigApp.isInternetAvailable(getApplicationContext())) {
                        if (!code_txt.getText().toString().equalsIgnoreCase("")) {
                            code_alerttv.setVisibility(View.GONE);
                            hideKeyBoard();
                            try {
                                verifyingCodeDetails();
                            } catch (Exception e) {
                                ConfigApp.FabriclogUser(activity,e);
                                e.printStackTrace();
                            }
                        } else
                            Toast.makeText(getApplicationContext(), "Please enter your access code", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getApplicationContext(), "Network not found", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }
            }
        });

        // The board and city lists are created once here. loadBoardDetailsVolley clears the board
        // lists in place, while update_cityname replaces the city lists with new objects on each
        // run.
        city_id = new ArrayList<String>();
        city_name = new ArrayList<String>();
        mc_id = new ArrayList<String>();
        mc_name = new ArrayList<String>();
        c_id = new ArrayList<String>();
        c_name = new ArrayList<String>();
        board_list = new ArrayList<HashMap<String, String>>();

        //service call
        appPageVisitorLog = new APPpageVisitorLog("ACCESS");
        // The visit is logged in the background with type "ACCESS". The reply is only logged, so
        // it has no effect on this screen.
        appPageVisitorLog.execute();

        // Only the code-entry layout is visible at start. showFields hides it and reveals the
        // registration layout after a successful verification.
        reg_layout1.setVisibility(View.VISIBLE);
        reg_layout2.setVisibility(View.GONE);
        reg2_scrollViewlayout.setVisibility(View.GONE);


        // The adapters in this activity override getView only to draw the collapsed spinner item
        // in gray at 15sp. Drop-down rows use the default item layout unchanged.
        role_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, roles){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cast the spinner collapsed item (non-popup item) as a text view
                TextView tv = (TextView) super.getView(position, convertView, parent);

                // Set the text color of spinner item
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);
                // Return the modified view
                return tv;
            }
        };
        role_spinner.setAdapter(role_adapter);


        promo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // payment_pos starts at -1 and is set here. It later indexes subs_arr and amt_arr
                // in verify, Payment_gateway and the success bundle. The register check treats -1
                // as "no plan chosen".
                payment_pos = i;

                // Tapping the second row (i == 1) also shows an information dialog addressed to
                // parents. The selection is recorded either way, before the dialog opens.
                if(i == 1){
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                    alertBuilder.setTitle("Info!");
                    alertBuilder
                            .setMessage("Dear Parent/Gaurdian,\n\nKindly enter the student details to buy your subscription. You can add the family member details later in Add Account")
                            .setCancelable(false)
                            .setPositiveButton("Ok. I Understand!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = alertBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                }


                // Every row is unchecked and then only row i is checked, so exactly one plan is
                // shown as selected, matching payment_pos.
                for (int j = 0; j < promo_list.getCount(); j++) {
                    promo_list.setItemChecked(j, false);
                }
                promo_list.setItemChecked(i, true);
            }
        });
        // The state spinner starts with only the placeholder. The full state_name list is
        // installed when India is selected in the country spinner.
        state_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select State"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cast the spinner collapsed item (non-popup item) as a text view
                TextView tv = (TextView) super.getView(position, convertView, parent);

                // Set the text color of spinner item
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);
                // Return the modified view
                return tv;
            }
        };

        state.setAdapter(state_adapter);

        city_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select City"}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cast the spinner collapsed item (non-popup item) as a text view
                TextView tv = (TextView) super.getView(position, convertView, parent);

                // Set the text color of spinner item
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);
                // Return the modified view
                return tv;
            }
        };
        city.setAdapter(city_adapter);

        // setupCountryCodes preselects India. That fires the country listener, which installs the
        // full state list before the user touches anything.
        setupCountryCodes();

        mobile_code.setText("");
        recv_verifycode_tv.setVisibility(View.VISIBLE);
        state_splv.setVisibility(View.VISIBLE);
        city_splv.setVisibility(View.VISIBLE);

        System.out.println("Get Access code two 1 : "+ConfigApp.getKey(activity,ConfigApp.CODETYPE));
        // CODETYPE is read from the values saved by ConfigApp. At creation it still holds what an
        // earlier verification stored, because this run saves it only after a code is accepted.
        // showFields repeats this wiring once the new value is in place.
        if (ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("RTN") || ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("PROMO")) {
            grade_tv.setVisibility(View.GONE);
            class_spinner.setVisibility(View.VISIBLE);

            // For Teacher/Admin, grade_tv replaces the class spinner so that several classes can
            // be picked. Any other role restores the spinner and clears grade_id_tv, which makes
            // verify fall back to s_c_id.
            role_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    System.out.println("Get Access code two 2 : "+ ConfigApp.getKey(activity, ConfigApp.CODETYPE));
                    if (role_spinner.getSelectedItem().toString().equalsIgnoreCase("Teacher/Admin")) {
                        grade_tv.setVisibility(View.VISIBLE);
                        class_spinner.setVisibility(View.GONE);
                    } else {
                        grade_tv.setVisibility(View.GONE);
                        class_spinner.setVisibility(View.VISIBLE);
                        grade_id_tv.setText("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // The dialog opens only after update_board has filled selectClassList, so tapping
            // grade_tv before a board is chosen does nothing.
            grade_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!selectClassList.isEmpty()){
                        selectClassDialog(selectClassList);

                    }
                }
            });
        }




//check land line or mobile number to generate OTP
        country_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The dial code is cleared first, so choosing the placeholder leaves mobile_code
                // empty.
                mobile_code.setText("");
                // The placeholder is recognised through Country's toString text. A real country's
                // dial code is shown with a trailing "  -" before the number box.
                if (!country_spinner.getSelectedItem().toString().equalsIgnoreCase("-- Select Country --")) {
                    String mobileNo = ((Country) country_spinner.getSelectedItem()).getDialCode();
                    String countryName = ((Country) country_spinner.getSelectedItem()).getName();
                    mobile_code.setText(mobileNo + "  -");

                    // For India, the state and city rows and the verification-code notice are
                    // shown, and the full state list is installed. The board and class spinners
                    // are not reset here; the state listener loads boards once a state is chosen.
                    if (countryName.equalsIgnoreCase("India")) {
                        recv_verifycode_tv.setVisibility(View.VISIBLE);
                        state_splv.setVisibility(View.VISIBLE);
                        city_splv.setVisibility(View.VISIBLE);

                        state_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, state_name) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Cast the spinner collapsed item (non-popup item) as a text view
                                TextView tv = (TextView) super.getView(position, convertView, parent);

                                // Set the text color of spinner item
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                // Return the modified view
                                return tv;
                            }
                        };
                        state.setAdapter(state_adapter);
                    } else {
                        // Any other country shows a note from the othercntryotp string and hides
                        // the state and city rows. The register checks require those rows only
                        // while they are visible, so they are skipped here.
                        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Note !").setContentText(getString(R.string.othercntryotp)).setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                    }
                                }).show();
                        recv_verifycode_tv.setVisibility(View.GONE);
                        state_splv.setVisibility(View.GONE);
                        city_splv.setVisibility(View.GONE);

                        board_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_BOARD}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Cast the spinner collapsed item (non-popup item) as a text view
                                TextView tv = (TextView) super.getView(position, convertView, parent);

                                // Set the text color of spinner item
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                // Return the modified view
                                return tv;
                            }
                        };
                        board_spinner.setAdapter(board_adapter);

                        class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Cast the spinner collapsed item (non-popup item) as a text view
                                TextView tv = (TextView) super.getView(position, convertView, parent);

                                // Set the text color of spinner item
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                // Return the modified view
                                return tv;
                            }
                        };
                        class_spinner.setAdapter(class_adapter);

                        // Outside India there is no state step, so boards are loaded straight
                        // away. selectState keeps its last value, and the board filter still reads
                        // that value.
                        if (ConfigApp.isInternetAvailable(activity)) {
                            loadBoardDetailsVolley();
                        }

                    }
                } else {
                    // Choosing the placeholder resets state, city, board and class to their
                    // single-placeholder adapters, so no selection below the country survives.
                    mobile_code.setText("");
                    state_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select State"}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Cast the spinner collapsed item (non-popup item) as a text view
                            TextView tv = (TextView) super.getView(position, convertView, parent);

                            // Set the text color of spinner item
                            tv.setTextSize(15);
                            tv.setTextColor(Color.GRAY);
                            // Return the modified view
                            return tv;
                        }
                    };
                    state.setAdapter(state_adapter);

                    city_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select City"}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Cast the spinner collapsed item (non-popup item) as a text view
                            TextView tv = (TextView) super.getView(position, convertView, parent);

                            // Set the text color of spinner item
                            tv.setTextSize(15);
                            tv.setTextColor(Color.GRAY);
                            // Return the modified view
                            return tv;
                        }
                    };
                    city.setAdapter(city_adapter);

                    board_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_BOARD}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Cast the spinner collapsed item (non-popup item) as a text view
                            TextView tv = (TextView) super.getView(position, convertView, parent);

                            // Set the text color of spinner item
                            tv.setTextSize(15);
                            tv.setTextColor(Color.GRAY);
                            // Return the modified view
                            return tv;
                        }
                    };
                    board_spinner.setAdapter(board_adapter);

                    class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Cast the spinner collapsed item (non-popup item) as a text view
                            TextView tv = (TextView) super.getView(position, convertView, parent);

                            // Set the text color of spinner item
                            tv.setTextSize(15);
                            tv.setTextColor(Color.GRAY);
                            // Return the modified view
                            return tv;
                        }
                    };
                    class_spinner.setAdapter(class_adapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback is only consumed. A spinner reports its initial selection
                // after layout, and this flag stops that report from starting a city and board
                // load at startup.
                if (first_time_state) {
                    if (!state.getSelectedItem().toString().equalsIgnoreCase("Select State")) {
                        // pos is the position in state_name and is matched against "id" in the
                        // city asset. For example, choosing "Assam" gives pos 3, so only asset
                        // entries with id "3" fill the city list, and selectState becomes "3".
                        pos = state.getSelectedItemPosition();
                        System.out.println("Get Signup value *** 1 : " + pos);
                        System.out.println("Get Signup value *** 2 : " + state.getItemAtPosition(pos).toString());
                        selectState = String.valueOf(pos);
                        try {
                            // Cities are read from the asset on a background thread while boards
                            // reload from the server. The two run independently, and either may
                            // finish first.
                            new update_cityname().execute();
                            loadBoardDetailsVolley();
                        } catch (Exception e) {
                            ConfigApp.FabriclogUser(activity,e);
                            e.printStackTrace();
                        }

                    } else {
                        // Returning to the placeholder resets city, board and class, so the form
                        // never pairs a cleared state with an older board or city choice.
                        city_adapter = new ArrayAdapter<String>(Access_code_two.this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select City"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Cast the spinner collapsed item (non-popup item) as a text view
                                TextView tv = (TextView) super.getView(position, convertView, parent);

                                // Set the text color of spinner item
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                // Return the modified view
                                return tv;
                            }
                        };
                        city.setAdapter(city_adapter);

                        board_adapter = new ArrayAdapter<String>(Access_code_two.this, android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_BOARD}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Cast the spinner collapsed item (non-popup item) as a text view
                                TextView tv = (TextView) super.getView(position, convertView, parent);

                                // Set the text color of spinner item
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                // Return the modified view
                                return tv;
                            }
                        };
                        board_spinner.setAdapter(board_adapter);

                        class_adapter = new ArrayAdapter<String>(Access_code_two.this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Cast the spinner collapsed item (non-popup item) as a text view
                                TextView tv = (TextView) super.getView(position, convertView, parent);

                                // Set the text color of spinner item
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                // Return the modified view
                                return tv;
                            }
                        };
                        class_spinner.setAdapter(class_adapter);
                    }
                } else {
                    first_time_state = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        board_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback is skipped for the same reason as the state spinner. Choosing
                // the board placeholder resets the class list; any real board rebuilds it from
                // board_list in update_board.
                if (first_time_board) {
                    if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {

                        class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Cast the spinner collapsed item (non-popup item) as a text view
                                TextView tv = (TextView) super.getView(position, convertView, parent);

                                // Set the text color of spinner item
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                // Return the modified view
                                return tv;
                            }
                        };
                        class_spinner.setAdapter(class_adapter);
                    } else {
                        update_board();
                    }
                } else {
                    first_time_board = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old errors are cleared so that only the first failing check below shows an
                // error.
                email_id.setError(null);
                f_name.setError(null);
                mob_no.setError(null);
                password.setError(null);
                ack.setError(null);

                // With USER_SELECTION "Y", the spinner texts are mapped back to ids, and the last
                // matching row wins. The class match also requires the already resolved mc_id, so
                // a class name shared by two boards resolves to the row of the selected board.
                if (USER_SELECTION.equalsIgnoreCase("Y")) {
                    // Getting main category ID
                    for (int j = 0; j < board_list.size(); j++) {
                        if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(j).get("mc_name"))) {
                            s_mc_id = ""+board_list.get(j).get("mc_id");
                        }
                    }
                    // Getting category ID
                    for (int j = 0; j < board_list.size(); j++) {
                        if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(j).get("c_name")) && s_mc_id.equals(board_list.get(j).get("mc_id"))) {
                            s_c_id = board_list.get(j).get("c_id");
                        }
                    }
                }

                // The checks run in a fixed order, and the first failure stops the chain.
                // Emptiness is tested before format, so an empty email gets the "enter" message
                // rather than the "valid" one.
                if (f_name.getText().toString().equalsIgnoreCase("")) {
                    f_name.setError("Please enter your first name");
                    f_name.requestFocus();
                } else if (email_id.getText().toString().equalsIgnoreCase("")) {
                    email_id.setError("Please enter your email id");
                    email_id.requestFocus();
                } else if (password.getText().toString().equalsIgnoreCase("")) {
                    password.setError("Please enter password");
                    password.requestFocus();
                } else if (!(email_id.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))) {
                    // The pattern needs a local part, "@", domain labels, and a final dot followed
                    // by at least two letters. A domain ending in ".com" passes, while one ending
                    // in ".c" or with no dot is rejected.
                    email_id.setError("Please enter valid email id");
                    email_id.requestFocus();
                } else if (password.getText().length() <= 5) {
                    // Lengths up to 5 are rejected, so "abcde" fails and "abcdef" passes.
                    password.setError("Please enter minimum 6 letters");
                    password.requestFocus();
                } else if (TextUtils.isDigitsOnly(f_name.getText())) {
                    // Only names made entirely of digits are rejected. A mixed value such as
                    // "ab12" passes.
                    f_name.setError("Please enter alphabet only");
                    f_name.requestFocus();
                } else if (role_spinner.getSelectedItem().toString().equalsIgnoreCase("Select Your Role")) {
                    Toast.makeText(activity, "Please select your role", Toast.LENGTH_SHORT).show();
                    role_spinner.requestFocus();
                } else if (country_spinner.getSelectedItem().toString().equalsIgnoreCase("-- Select Country --")) {
                    Toast.makeText(activity, "Please Select Country", Toast.LENGTH_SHORT).show();
                    country_spinner.requestFocus();
                } else if (mob_no.getText().toString().equalsIgnoreCase("")) {
                    mob_no.setError("Please enter your mobile number");
                    mob_no.requestFocus();
                } else if (mob_no.getText().length() < 10) {
                    // Together these two checks accept 10 to 15 characters. A 9-character entry
                    // gets the 10-digit message, a 16-character entry gets the invalid message,
                    // and a 12-digit entry passes on to the digits-only check.
                    mob_no.setError("Please enter 10 digit mobile number");
                    mob_no.requestFocus();
                } else if (mob_no.getText().length() >= 16) {
                    mob_no.setError("Please enter valid mobile number");
                    mob_no.requestFocus();
                } else if (!(TextUtils.isDigitsOnly(mob_no.getText()))) {
                    mob_no.setError("Please enter numeric values");
                    mob_no.requestFocus();
                } else if (state.getSelectedItem().toString().equalsIgnoreCase("Select State") && state_splv.getVisibility() == View.VISIBLE) {
                    // State and city are required only while their rows are visible, which happens
                    // only when India is the selected country.
                    Toast.makeText(activity, "Please Select State", Toast.LENGTH_SHORT).show();
                    state.requestFocus();
                } else if (city.getSelectedItem().toString().equalsIgnoreCase("Select City") && city_splv.getVisibility() == View.VISIBLE) {
                    Toast.makeText(activity, "Please Select City", Toast.LENGTH_SHORT).show();
                    city.requestFocus();
                } else if (grade_tv.getText().toString().equalsIgnoreCase("") && grade_tv.getVisibility() == View.VISIBLE) {
                    // grade_tv is required only when visible, that is, for Teacher/Admin with an
                    // RTN or PROMO code. Only an error is set here, with no focus request.
                    grade_tv.setError("Please select your Class/Grade");
                } else if (!ack.isChecked()) {
                    ack.setError("Please check Terms & Conditions");
                    ack.requestFocus();
                } else if (PAYMENT.equalsIgnoreCase("Y")) {
                    // The paid path also requires a board, a class when the class spinner is
                    // visible, and a chosen plan. The duplicate checks come last.
                    if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                        Toast.makeText(activity, "Please select board", Toast.LENGTH_SHORT).show();
                        board_spinner.requestFocus();
                    } else if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_GRADE) && class_spinner.getVisibility() == View.VISIBLE) {
                        Toast.makeText(activity, "Please select Class/Grade", Toast.LENGTH_SHORT).show();
                        class_spinner.requestFocus();
                    } else if (payment_pos != -1) {
                        hideKeyBoard();
                        // Both flags must be exactly "no". An empty flag (no answer yet, or a
                        // network error) or "yes" shows the matching "already registered" toast
                        // instead of proceeding.
                        if(duplicateEmail.equalsIgnoreCase("no") && duplicateMobile.equalsIgnoreCase("no")){
                            verify();
                        } else {
                            if (!duplicateEmail.equalsIgnoreCase("no")) {
                                Toast toast = Toast.makeText(activity, "Sorry, this email-id already registered!", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                            if (!duplicateMobile.equalsIgnoreCase("no")) {
                                Toast toast = Toast.makeText(activity, "Sorry, this mobile number already registered!", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    } else {
                        Toast.makeText(activity, "Please select Promotion plan", Toast.LENGTH_SHORT).show();
                    }
                } else if (USER_SELECTION.equalsIgnoreCase("Y")) {
                    if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                        Toast.makeText(activity, "Please select board", Toast.LENGTH_SHORT).show();
                        board_spinner.requestFocus();
                    } else if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_GRADE) && class_spinner.getVisibility() == View.VISIBLE) {
                        Toast.makeText(activity, "Please select Class/Grade", Toast.LENGTH_SHORT).show();
                        class_spinner.requestFocus();
                    } else {
                        hideKeyBoard();
                        if (duplicateEmail.equalsIgnoreCase("no") && (duplicateMobile.equalsIgnoreCase("no"))) {
                            verify();
                        } else {
                            if (!duplicateEmail.equalsIgnoreCase("no")) {
                                Toast.makeText(activity, "Sorry, this email-id already registered!", Toast.LENGTH_SHORT).show();
                            }
                            if (!duplicateMobile.equalsIgnoreCase("no")) {
                                Toast.makeText(activity, "Sorry, this mobile number already registered!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    // Without payment or board selection, only the duplicate flags stand between
                    // the basic checks and verify().
                    hideKeyBoard();
                    if (duplicateEmail.equalsIgnoreCase("no") && duplicateMobile.equalsIgnoreCase("no")) {
                        verify();
                    } else {
                        if (!duplicateEmail.equalsIgnoreCase("no")) {
                            Toast.makeText(activity, "Sorry, this email-id already registered!", Toast.LENGTH_SHORT).show();
                        }
                        if (!duplicateMobile.equalsIgnoreCase("no")) {
                            Toast.makeText(activity, "Sorry, this mobile number already registered!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        ack_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page, found under ConfigApp.BASEURL, in an external browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigApp.BASEURL+"m/termcondition.htm"));
                startActivity(browserIntent);
            }
        });

        email_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs on every focus change, both gaining and losing focus, whenever the field
                // holds an address that Utils.isEmailAddress accepts. Moving focus in and out
                // sends the check again, and each reply overwrites duplicateEmail.
                if (Utils.isEmailAddress(email_id, true)) {
                    verifyEmailIDandMobileNO("EMAIL");

                }
            }
        });
        mob_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs on every edit, so from the tenth character on each
                // keystroke sends another check. Typing 12 digits sends three, and the last reply
                // to arrive sets duplicateMobile.
                if (mob_no.getText().length() >= 10) {
                    System.out.println("Get mobile Ads 1 : " + Utils.isPhoneNumber(mob_no));
                    if (Utils.isPhoneNumber(mob_no)) {
                        verifyEmailIDandMobileNO("MOBILE");
                    }
                }
            }
        });

        step_one_proceed_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates step one and shows step two only if role, first name, email and
                // password are all filled.
                isStepOneValidCheck();
            }
        });

        stepback_twotv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back only swaps visibility and the title, so step two's selections stay as
                // they were.
                choose_titletv.setText("Profile Information");
                step_one_lv.setVisibility(View.VISIBLE);
                step_two_lv.setVisibility(View.GONE);
            }
        });
    }
    private void setupCountryCodes() {
        // When Utils.getCountries returns null, no adapter is set and the country spinner stays
        // empty.
        List<Country> allCountriesList = Utils.getCountries(activity);
        if (allCountriesList != null) {
            country_adapter = new ArrayAdapter<Country>(
                    activity,
                    android.R.layout.simple_spinner_dropdown_item, allCountriesList) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Cast the spinner collapsed item (non-popup item) as a text view
                    TextView tv = (TextView) super.getView(position, convertView, parent);

                    // Set the text color of spinner item
                    tv.setTextSize(15);
                    tv.setTextColor(Color.GRAY);

                    // Return the modified view
                    return tv;
                }
            };
            country_spinner.setAdapter(country_adapter);

            // Preselecting India triggers the country listener, which has no first-call guard, so
            // the state list is ready at startup.
            selectFilterValue(country_spinner, "India");
        }
    }

    private void selectFilterValue(Spinner spnStatus, String Value) {
        // Selects the first item whose text starts with Value. Items shorter than Value are
        // skipped so that substring stays in range. For example, Value "India" matches an item
        // "India", or any earlier item that begins with "India". If nothing matches, the selection
        // is left unchanged.
        for (int i = 0; i < spnStatus.getCount(); i++) {
            String filterString = spnStatus
                    .getItemAtPosition(i).toString();
            int lengthFilterString = filterString.length();
            if (Value.length() <= lengthFilterString) {
                String valueFilterString = spnStatus
                        .getItemAtPosition(i).toString()
                        .substring(0, Value.length());
                if (valueFilterString.equals(Value)) {
                    spnStatus.setSelection(i);
                    break;
                }
            }
        }
    }

    private void selectClassDialog(final ArrayList<MockExamBean> selectClassArrayList) {

        System.out.println("Get group postion onGroupCollapse child 1.000 : "+selectClassArrayList.size());

        // The dialog's results are cleared each time it opens. grade_tv keeps its previous text
        // until OK accepts a new choice.
        class_count = "";
        class_name = "";
        class_id = "";

        final Dialog dialogmock = new Dialog(activity);
        dialogmock.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back cannot dismiss this dialog, and the cancel image that would close it is hidden. The
        // dismissal wired here is the OK handler after a valid choice.
        dialogmock.setCancelable(false);
        dialogmock.setContentView(R.layout.mock_listview_examcategory_layout);

        final RecyclerView mock_rv = (RecyclerView) dialogmock.findViewById(R.id.mock_rv);
        TextView mock_title_tv = (TextView) dialogmock.findViewById(R.id.mock_title_tv);

        Button mockselectall_btn = (Button) dialogmock.findViewById(R.id.mockselectall_btn);
        Button mockreset_btn = (Button) dialogmock.findViewById(R.id.mockreset_btn);
        Button mockcancel_btn = (Button) dialogmock.findViewById(R.id.mockcancel_btn);
        Button mockok_btn = (Button) dialogmock.findViewById(R.id.mockok_btn);
        final CheckBox mockselectall_chk = (CheckBox) dialogmock.findViewById(R.id.mockselectall_chk);
        ImageView mockcancel_img = (ImageView) dialogmock.findViewById(R.id.mockcancel_img);
        mock_title_tv.setText("Select Class");
        mockcancel_img.setVisibility(View.GONE);

        mock_rv.setHasFixedSize(true);
        mock_rv.setLayoutManager(new LinearLayoutManager(activity));

        // A one-element array lets the listeners below replace the adapter while the captured
        // variable stays final.
        final MockExamRecyclerAdapter[] mockAdapter = {new MockExamRecyclerAdapter(activity, selectClassArrayList)};
        mock_rv.setAdapter(mockAdapter[0]);

        dialogmock.show();
        mockselectall_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Ticking or unticking "select all" sets every item's flag and installs a fresh
                // adapter over the same list. The results are cleared because OK recomputes them
                // from the flags.
                if (isChecked) {
                    int categorysize = selectClassArrayList.size();
                    for (int i = 0; i < categorysize; i++) {
                        selectClassArrayList.get(i).setSelected(true);
                    }
                    mockAdapter[0] = new MockExamRecyclerAdapter(activity, selectClassArrayList);
                    mock_rv.setAdapter(mockAdapter[0]);
                    mockAdapter[0].notifyDataSetChanged();
                    class_count = "";
                    class_name = "";
                    class_id = "";
                } else {
                    int categorysize = selectClassArrayList.size();
                    for (int i = 0; i < categorysize; i++) {
                        selectClassArrayList.get(i).setSelected(false);
                    }
                    mockAdapter[0] = new MockExamRecyclerAdapter(activity, selectClassArrayList);
                    mock_rv.setAdapter(mockAdapter[0]);
                    mockAdapter[0].notifyDataSetChanged();
                    class_count = "";
                    class_name = "";
                    class_id = "";
                }
            }
        });

        mockreset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unticking the select-all box fires its listener too, if it was ticked. The loop
                // then clears every flag so the list redraws with nothing selected.
                mockselectall_chk.setChecked(false);
                int categorysize = selectClassArrayList.size();
                for (int i = 0; i < categorysize; i++) {
                    selectClassArrayList.get(i).setSelected(false);
                }
                mockAdapter[0].notifyDataSetChanged();
                class_count = "";
                class_name = "";
                class_id = "";
            }
        });

        mockcancel_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int categorysize = selectClassArrayList.size();
                for (int i = 0; i < categorysize; i++) {
                    selectClassArrayList.get(i).setSelected(false);
                }
                mockAdapter[0].notifyDataSetChanged();
                class_count = "";
                class_name = "";
                class_id = "";
                dialogmock.dismiss();
            }
        });

        mockok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK walks the adapter's list and joins the selected items with commas, without a
                // leading comma. Ticking items with ids "4" and "9" gives class_id "4,9", their
                // names in class_name, and a count of 2.
                class_name = "";
                class_id = "";
                mockAdapter[0].notifyDataSetChanged();
                ArrayList<MockExamBean> mockList = mockAdapter[0].getMockList();
                int countSelected = 0;
                String SelectIDS = "";
                for (int i = 0; i < mockList.size(); i++) {
                    MockExamBean country = mockList.get(i);
                    if (country.isSelected()) {
                        SelectIDS = SelectIDS + "\n" + country.getExamId();
                        if (countSelected > 0) {
                            class_name = class_name + "," + country.getExamName();
                            class_id = class_id + "," + country.getExamId();
                        } else {
                            class_name = class_name + country.getExamName();
                            class_id = class_id + country.getExamId();
                        }
                        countSelected++;
                    }
                }
                class_count = String.valueOf(countSelected);
                // When something is selected, the flags in selectClassArrayList are cleared before
                // the count is checked. A choice rejected for having more than two classes must
                // therefore be ticked again.
                if(!TextUtils.isEmpty(class_name)){
                    System.out.println("Get Exam category one 12 : "+class_count);

                    int categorysize = selectClassArrayList.size();
                    for (int i = 0; i < categorysize; i++) {
                        selectClassArrayList.get(i).setSelected(false);
                    }

                }else {
                    Toast.makeText(activity,"Please, Choose Class", Toast.LENGTH_SHORT).show();
                }

                System.out.println("Get Exam category 1 : "+ class_id +" >> "+ class_name +" >> "+ class_count);
                if (!TextUtils.isEmpty(class_count) && !class_count.equalsIgnoreCase("0")) {

                        // One or two classes are accepted. This is the point where the dialog
                        // closes, and grade_id_tv receives the ids that verify sends as
                        // CATEGORY_ID for Teacher/Admin.
                        if (countSelected <= 2 && countSelected > 0) {
                            grade_tv.setText(class_name);
                            grade_id_tv.setText(class_id);

                            dialogmock.dismiss();
                        } else {
                            Toast.makeText(activity, "Select Maximum 2 class", Toast.LENGTH_LONG).show();
                        }
                } else {
                    Toast.makeText(activity,"Please, Choose Class", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    // Moves on to activation or payment with the entered details
    public void verify() {
        // Console traces of every value verify is about to forward, written before any branch
        // runs.
        System.out.println("Get Access Code To verify 1 : "+s_mc_id);
        System.out.println("Get Access Code To verify 2 : "+s_c_id);
        System.out.println("Get Access Code To verify 3 : "+PAYMENT);
        System.out.println("Get Access Code To verify 4 : "+USER_SELECTION);
        System.out.println("Get Access Code To verify 5 : "+code_txt.getText().toString().trim());
        System.out.println("Get Access Code To verify 6 : "+role_spinner.getSelectedItem().toString());
        System.out.println("Get Access Code To verify 7 : "+city.getSelectedItem().toString());
        System.out.println("Get Access Code To verify 8 : "+state.getSelectedItem().toString());
        System.out.println("Get Access Code To verify 9 : "+country_spinner.getSelectedItem().toString());
        System.out.println("Get Access Code To verify 10 : "+l_name.getText().toString());
        System.out.println("Get Access Code To verify 11 : "+f_name.getText().toString());
        System.out.println("Get Access Code To verify 12 : "+board_spinner.getSelectedItem().toString());
        System.out.println("Get Access Code To verify 13 : "+class_spinner.getSelectedItem().toString());

        // PAYMENT "N" goes to the activation screen with the form values and the code's fields.
        // This activity is finished so that back does not return to a used form.
        if (PAYMENT.equalsIgnoreCase("N")) {
            Intent intent = new Intent(activity, Access_code_activation_two.class);
            intent.putExtra("EMAIL_ID", "" + email_id.getText().toString().trim());
            intent.putExtra("PASSWORD", "" + password.getText().toString().trim());
            intent.putExtra("FIRST_NAME", "" + f_name.getText().toString().trim());
            intent.putExtra("LAST_NAME", "" + l_name.getText().toString().trim());
            intent.putExtra("MOBILE_NO", "" + mob_no.getText().toString().trim());
            intent.putExtra("USER_SELECTION", "" + USER_SELECTION);
            intent.putExtra("ACCESS_CODE", code_txt.getText().toString().trim());
            intent.putExtra("user_role", role_spinner.getSelectedItem().toString());
            intent.putExtra("CITY", city.getSelectedItem().toString());
            intent.putExtra("STATE", state.getSelectedItem().toString());
            intent.putExtra("COUNTRY", country_spinner.getSelectedItem().toString());
            intent.putExtra("CODE_TYPE", CODE_TYPE);
            intent.putExtra("CODE_TYPE_SPECIFY", CODE_TYPE_SPECIFY);
            intent.putExtra("LICENSE_COUNT", LICENSE_COUNT);
            intent.putExtra("LICENSE_DURATION", LICENSE_DURATION);
            intent.putExtra("CODE_SELTYPE", CodeSeltype);
            // CATEGORY_ID comes from grade_id_tv for Teacher/Admin with an RTN or PROMO code, and
            // from s_c_id otherwise. When USER_SELECTION is not "Y", neither id is sent.
            if (USER_SELECTION.equalsIgnoreCase("Y")) {
                // Getting main category ID
                intent.putExtra("MAIN_CATEGORY_ID", s_mc_id);
                if (ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("RTN") || ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("PROMO")) {
                    // check role for class
                    if (role_spinner.getSelectedItem().toString().equalsIgnoreCase("Teacher/Admin")) {
                        intent.putExtra("CATEGORY_ID", ""+grade_id_tv.getText().toString());
                    } else {
                        intent.putExtra("CATEGORY_ID", "" +s_c_id);
                    }
                } else {
                    // Getting category ID
                    intent.putExtra("CATEGORY_ID", "" + s_c_id);
                }
            }

            System.out.println("Get Access Code To s mc id : "+ s_mc_id);
            System.out.println("Get Access Code To s c id : "+ s_c_id);
            System.out.println("Get Access Code To grade_id_tv : "+ grade_id_tv.getText().toString());

            startActivity(intent);
            activity.finish();
        } else if (PAYMENT.equalsIgnoreCase("Y")) {

            // PAYMENT "Y" requires payment_pos to be a valid plan index, which the register check
            // ensures. The confirmation screen reports back under request code 565, and
            // onActivityResult then starts the gateway. Any other PAYMENT value does nothing here.
            System.out.println("Get Access Code payment : " + subs_arr[payment_pos]);
            Intent intent = new Intent(activity, Payment_confirmation.class);
            intent.putExtra("months", "" + subs_arr[payment_pos]);
            intent.putExtra("amt", "" + amt_arr[payment_pos]);
            intent.putExtra("name", "" + f_name.getText().toString());
            intent.putExtra("mobile_no", "" + mob_no.getText().toString());
            intent.putExtra("email", "" + email_id.getText().toString());
            intent.putExtra("password", "" + password.getText().toString().trim());
            startActivityForResult(intent, 565);
        }
    }

    public void Payment_gateway() {
        // Starts the gateway activity for result ConfigApp.PG_ID, with the order number, the
        // contact fields and the amount of the chosen plan. onActivityResult turns its STATUS into
        // the next screen.
        Intent intent = new Intent(activity, PayUMoneyActivity.class);
        intent.putExtra("ORDER_ID", "" + order_no);
        intent.putExtra("email", "" + email_id.getText().toString());
        intent.putExtra("mob_no", "" + mob_no.getText().toString());
        intent.putExtra("name", "" + f_name.getText().toString());
        intent.putExtra("amount", "" + amt_arr[payment_pos]);
        startActivityForResult(intent, ConfigApp.PG_ID);
    }

    private void showProgressDialog(String message) {
        // When the dialog is already up, its message is left unchanged. Overlapping requests share
        // this one dialog, so the first response to finish hides it for all of them.
        if (!pDialog.isShowing()) {
            pDialog.setMessage(message);
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private void verifyingCodeDetails() {
        // Posts the access code to get_code_details. The success callback parses the reply into
        // the code fields, then shows a failure dialog, or a success dialog whose OK opens the
        // right next step.
        showProgressDialog("Verifying...");
        System.out.println("In verifyingCodeDetails");
        StringRequest verifyingCodeReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/get_code_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In verifyingCodeDetails res : " + response);
                        Log.d(TAG, "VCD response is " + "Success");
                        hideProgressDialog();
                        // res is reset on each response, so an earlier "Something wrong" does not
                        // block a later good reply.
                        res = "";
                        try {
                            arr = new JSONArray(response);
                            // An empty array counts as failure. Each element overwrites the fields
                            // in turn, so the last element wins. The extra fields are read only
                            // from elements whose CODE_STATUS is "1", and CODE is read from every
                            // element.
                            if (arr.length() > 0) {
                                try {
                                    for (int i = 0; i < arr.length(); i++) {
                                        values = arr.getJSONObject(i);

                                        CODE_STATUS = values.getString("CODE_STATUS").toString();
                                        if (CODE_STATUS.equalsIgnoreCase("1")) {
                                            // isNull is true for a missing key or a JSON null, and
                                            // both default to "N".
                                            if (!values.isNull("USER_SELECTION")) {
                                                USER_SELECTION = values.getString("USER_SELECTION").toString();
                                            } else {
                                                USER_SELECTION = "N";
                                            }
                                            if (!values.isNull("payment_gateway")) {
                                                PAYMENT = values.getString("payment_gateway").toString();
                                            } else {
                                                PAYMENT = "N";
                                            }

                                            // Plan, amount and capping fields are read only for
                                            // paid codes. A missing key throws JSONException,
                                            // which is caught below; res stays empty, so the UI
                                            // still updates from the values parsed up to that
                                            // point.
                                            if (PAYMENT.equalsIgnoreCase("Y")) {
                                                SUBS = values.getString("subscription").toString();
                                                AMT = values.getString("amount").toString();
                                                capping_count = values.getString("capping_count").toString();
                                                registered_count = values.getString("registered_count").toString();
                                            }
                                            CODE_TYPE = values.getString("CODE_TYPE").toString();
                                            CODE_TYPE_SPECIFY = values.getString("CODE_TYPE_SPECIFY").toString();
                                            LICENSE_COUNT = values.getString("LICENSE_COUNT").toString();
                                            LICENSE_DURATION = values.getString("LICENSE_DURATION").toString();
                                        }

                                        CODE = values.getString("CODE").toString();
                                        Log.i("", CODE_STATUS + "," + CODE);
                                    }
                                } catch (JSONException e) {
                                    ConfigApp.FabriclogUser(activity,e);
                                    Log.e("Error Message", e.getMessage());
                                }
                            } else {
                                res = "Something wrong";
                            }
                        } catch (Exception e) {
                            // A body that is not a JSON array ends up here, and only a "Data
                            // Error" toast is shown.
                            res = "Something wrong";
                            ConfigApp.FabriclogUser(activity,e);
                        }

                        if (!res.equalsIgnoreCase("Something wrong")) {

                            // CODE is the server's message text and is shown in both the failure
                            // and the success dialog.
                            code_status.setText("" + CODE);
                            // Status "0" hides the registration fields and shows the failure
                            // dialog. With USER_SELECTION "Y", a board load is still started even
                            // though the board spinners are hidden.
                            if (CODE_STATUS.equalsIgnoreCase("0")) {
                                code_status.setTextColor(Color.RED);
                                code_status.setVisibility(View.GONE);
                                code_status.setText(CODE);
                                email_id.setVisibility(View.GONE);
                                password.setVisibility(View.GONE);
                                f_name.setVisibility(View.GONE);
                                mob_no.setVisibility(View.GONE);
                                register.setVisibility(View.GONE);
                                if (USER_SELECTION.equalsIgnoreCase("Y")) {
                                    board_spinner.setVisibility(View.GONE);
                                    class_spinner.setVisibility(View.GONE);
                                    loadBoardDetailsVolley();
                                } else if (USER_SELECTION.equalsIgnoreCase("N")) {
                                    board_spinner.setVisibility(View.GONE);
                                    class_spinner.setVisibility(View.GONE);
                                }
                                role_spinner.setVisibility(View.GONE);
                                ack.setVisibility(View.GONE);
                                ack_2.setVisibility(View.GONE);
                                promo_list.setVisibility(View.GONE);
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Failure!")
                                        .setContentText(CODE).show();

                            } else if (CODE_STATUS.equalsIgnoreCase("1")) {
                                try {
                                    // The code type is saved so that showFields and update_board,
                                    // which read it back through ConfigApp.getKey, apply the RTN
                                    // or PROMO role wiring for this code.
                                    ConfigApp.putkey(activity, ConfigApp.CODETYPE, CODE_TYPE);
                                    code_status.setVisibility(View.GONE);
                                    new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText("Success!")
                                            .setContentText(CODE)
                                            .setConfirmText("OK")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismiss();
                                                    if (PAYMENT.equalsIgnoreCase("Y")) {
                                                        // Both counts are parsed as integers. For example,
                                                        // with capping "100" and registered "101", the
                                                        // contact request appears; with registered "100",
                                                        // the form opens. Once contacts have been returned,
                                                        // capping_shown skips this check on a later
                                                        // verification.
                                                        if (Integer.parseInt(registered_count) > Integer.parseInt(capping_count) && !capping_shown) {
                                                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                                                            alertBuilder.setTitle("Alert!");
                                                            alertBuilder
                                                                    .setMessage("Already " + capping_count + " registrations are done. To avail this offer please send your friends numbers.(Minimum 3 numbers)")
                                                                    .setCancelable(false)
                                                                    .setPositiveButton("Select Contact", new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            // Request code 55 is handled in onActivityResult,
                                                                            // which opens the form when a non-empty list comes
                                                                            // back.
                                                                            startActivityForResult(new Intent(activity, Get_user_contact.class), 55);
                                                                            dialog.dismiss();
                                                                        }
                                                                    })
                                                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                            AlertDialog alertDialog = alertBuilder.create();
                                                            alertDialog.setCanceledOnTouchOutside(true);
                                                            alertDialog.show();

                                                            // code_status now holds the cap notice.
                                                            // onActivityResult hides it again after contacts are
                                                            // returned.
                                                            code_status.setText("Already " + capping_count + " registrations are done. To avail this offer again verify the code");
                                                        } else {
                                                            showFields();
                                                        }


                                                    } else if (PAYMENT.equalsIgnoreCase("N")) {

                                                        // Free codes branch on CODE_TYPE: REF offers promo
                                                        // or premium, RTN first shows the reasons dialog,
                                                        // and any other type opens the form with CodeSeltype
                                                        // set to the code type.
                                                        if (CODE_TYPE.equalsIgnoreCase("REF")) {
                                                            promoPremiumDialog();
                                                        } else if (CODE_TYPE.equalsIgnoreCase("RTN")) {
                                                            topReasonToBuyDialog();
                                                        } else {
                                                            CodeSeltype = CODE_TYPE;
                                                            showFields();
                                                        }
                                                    }
                                                }
                                            }).show();
                                } catch (Exception e) {
                                    ConfigApp.FabriclogUser(activity,e);
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(activity, "Data Error : " + res, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog and a toast change. Fields from an earlier
                // successful verification stay in effect.
                Log.d(TAG, "VCD Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(activity, "Network error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The body is a form-encoded ACCESS_CODE built by ConfigApp.encodeParameters, and
                // it matches the Content-Type header set below.
                params.put("ACCESS_CODE", "" + code_txt.getText().toString().trim());

                if (params.size() > 0) {
                    return ConfigApp.encodeParameters(params);
                }
                return null;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Queued on the application-wide queue under tag_verifycodedetails, so onStop can cancel
        // it.
        GoogleAnalyticsApp.getInstance().addToRequestQueue(verifyingCodeReq, tag_verifycodedetails);
    }

    private void promoPremiumDialog() {

        // Two choices. Promo closes the dialog and opens this form with CodeSeltype "PROMO".
        // Premium opens SignUp with the code's fields and CODE_SELTYPE "PREMIUM", leaving this
        // activity open.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_referral_layout, null);
        dialogBuilder.setView(dialogView);
        LinearLayout promo_tv = (LinearLayout) dialogView.findViewById(R.id.promo_tv);
        LinearLayout premium_tv = (LinearLayout) dialogView.findViewById(R.id.premium_tv);

        final AlertDialog alertDialog = dialogBuilder.create();

        promo_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                CodeSeltype = "PROMO";
                showFields();
            }
        });

        premium_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (ConfigApp.isInternetAvailable(activity)) {
                    Intent intent = new Intent(activity, SignUp.class);
                    intent.putExtra("CODE_TYPE", CODE_TYPE);
                    intent.putExtra("CODE_TYPE_SPECIFY", CODE_TYPE_SPECIFY);
                    intent.putExtra("LICENSE_COUNT", LICENSE_COUNT);
                    intent.putExtra("LICENSE_DURATION", LICENSE_DURATION);
                    intent.putExtra("ACCESS_CODE", code_txt.getText().toString().trim());
                    intent.putExtra("CODE_SELTYPE", "PREMIUM");
                    startActivity(intent);
                } else {
                    Toast.makeText(Access_code_two.this, "Network not found", Toast.LENGTH_SHORT).show();
                }

            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void topReasonToBuyDialog() {

        // An information dialog that cannot be cancelled. Its close image is the only way on, and
        // it leads to rtnDialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.inflate_topten_reasonbuy_hver);
        LinearLayout toprea_hverlv = (LinearLayout) dialog.findViewById(R.id.toprea_hverlv);
        toprea_hverlv.setBackgroundColor(Color.TRANSPARENT);

        ImageView reason_closefab = (ImageView) dialog.findViewById(R.id.reason_closefab);
        reason_closefab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                rtnDialog();

            }
        });
        dialog.show();
    }

    private void rtnDialog() {

        // premiumspl_tv is hidden, so two options are visible. One opens FreeRegistration with
        // CALL_TYPE "RTN", the other opens SignUp with the code's fields; both finish this
        // activity. The dialog is dismissed before the connectivity check, so when offline the
        // user stays on the code screen and must verify again to see the options.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_rtn_layout, null);
        dialogBuilder.setView(dialogView);
        LinearLayout tendays_tv = (LinearLayout) dialogView.findViewById(R.id.tendays_tv);
        LinearLayout sixmonth_tv = (LinearLayout) dialogView.findViewById(R.id.sixmonth_tv);
        LinearLayout premiumspl_tv = (LinearLayout) dialogView.findViewById(R.id.premiumspl_tv);
        premiumspl_tv.setVisibility(View.GONE);

        final AlertDialog alertDialog = dialogBuilder.create();

        tendays_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (ConfigApp.isInternetAvailable(activity)) {
                    Intent intent = new Intent(activity, FreeRegistration.class);
                    System.out.println("Get rtn code : " + code_txt.getText().toString());
                    intent.putExtra("CALL_TYPE", "RTN");
                    intent.putExtra("RTN_CODE", "" + code_txt.getText().toString());
                    startActivity(intent);
                    activity.finish();
                } else {
                    Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sixmonth_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (ConfigApp.isInternetAvailable(activity)) {
                    Intent intent = new Intent(activity, SignUp.class);
                    System.out.println("Get rtn code : " + code_txt.getText().toString());
                    intent.putExtra("CALL_TYPE", "RTN");
                    intent.putExtra("RTN_CODE", code_txt.getText().toString());
                    intent.putExtra("CODE_TYPE", CODE_TYPE);
                    intent.putExtra("CODE_TYPE_SPECIFY", CODE_TYPE_SPECIFY);
                    intent.putExtra("LICENSE_COUNT", LICENSE_COUNT);
                    intent.putExtra("LICENSE_DURATION", LICENSE_DURATION);
                    intent.putExtra("ACCESS_CODE", code_txt.getText().toString().trim());
                    intent.putExtra("CODE_SELTYPE", "PREMIUM");
                    startActivity(intent);
                    activity.finish();

                } else {
                    Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
                }

            }
        });

        premiumspl_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
                if (ConfigApp.isInternetAvailable(activity)) {
                    Intent intent = new Intent(activity, SignUp.class);
                    System.out.println("Get rtn code : " + code_txt.getText().toString());
                    intent.putExtra("CALL_TYPE", "RTNPREM");
                    intent.putExtra("RTN_CODE", "" + code_txt.getText().toString());
                    intent.putExtra("CODE_TYPE", CODE_TYPE);
                    intent.putExtra("CODE_TYPE_SPECIFY", CODE_TYPE_SPECIFY);
                    intent.putExtra("LICENSE_COUNT", LICENSE_COUNT);
                    intent.putExtra("LICENSE_DURATION", LICENSE_DURATION);
                    intent.putExtra("ACCESS_CODE", code_txt.getText().toString().trim());
                    intent.putExtra("CODE_SELTYPE", "PREMIUM");
                    startActivity(intent);
                    activity.finish();

                } else {
                    Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
                }

            }
        });


        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 55 is the contact picker. A non-empty list, for a paid code, stores the
        // contacts, sets capping_shown and opens the form.
        if (requestCode == 55) {
            if (data != null && PAYMENT.equalsIgnoreCase("Y")) {
                if (!data.getStringExtra("list").isEmpty()) {
                    refer_friend_list = data.getStringExtra("list");

                    capping_shown = true;
                    showFields();
                    code_status.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 565) {
            // Request 565 is the confirmation screen. Any non-null result starts the gateway;
            // resultCode is not consulted.
            if (data != null) {
                Payment_gateway();
            }
        } else if (requestCode == ConfigApp.PG_ID) {
            if (data != null) {
                // A STATUS of "success" gathers the gateway's fields, the form values and the
                // chosen plan into a bundle for Promo_code_activation, with RESPCODE fixed at "01"
                // and TXNDATE formatted as "dd-MMM-yyyy". A STATUS of "failure" opens
                // Premium_Success with RESPCODE "-1". Any other STATUS does nothing.
                if (data.getExtras().getString("STATUS").equalsIgnoreCase("success")) {
                    Bundle bundle = new Bundle();

                    bundle.putString("MID", "" + data.getExtras().getString("MID"));
                    bundle.putString("ORDERID", "" + order_no);
                    bundle.putString("TXNAMOUNT", "" + data.getExtras().getString("TXNAMOUNT"));
                    bundle.putString("CURRENCY", "" + data.getExtras().getString("CURRENCY"));
                    bundle.putString("TXNID", "" + data.getExtras().getString("TXNID"));
                    bundle.putString("BANKTXNID", "" + data.getExtras().getString("BANKTXNID"));
                    bundle.putString("STATUS", "" + data.getExtras().getString("STATUS"));
                    bundle.putString("RESPCODE", "01");
                    bundle.putString("RESPMSG", "" + data.getExtras().getString("RESPMSG"));
                    bundle.putString("TXNDATE", "" + DateFormat.format("dd-MMM-yyyy", new Date().getTime()));
                    bundle.putString("GATEWAYNAME", "" + data.getExtras().getString("GATEWAYNAME"));
                    bundle.putString("BANKNAME", "" + data.getExtras().getString("BANKNAME"));
                    bundle.putString("PAYMENTMODE", "" + data.getExtras().getString("PAYMENTMODE"));
                    bundle.putString("TXNTYPE", "");
                    bundle.putString("REFUNDAMT", "");
                    bundle.putString("EMAIL_ID", "" + email_id.getText().toString().trim());
                    bundle.putString("PASSWORD", "" + password.getText().toString().trim());
                    bundle.putString("FIRST_NAME", "" + f_name.getText().toString().trim());
                    bundle.putString("LAST_NAME", "" + l_name.getText().toString().trim());
                    bundle.putString("MOBILE_NO", "" + mob_no.getText().toString().trim());
                    bundle.putString("MAIN_CATEGORY_ID", s_mc_id);
                    bundle.putString("CATEGORY_ID", s_c_id);
                    bundle.putString("SUBSCRIPTION_TYPE", "" + payment_pos);
                    bundle.putString("SUBSCRIPTION_AMOUNT", "" + amt_arr[payment_pos]);
                    bundle.putString("ACCESS_CODE", "" + code_txt.getText().toString().trim());
                    bundle.putString("USER_SELECTION", "" + USER_SELECTION);
                    bundle.putString("CAPPING_SHOWN", "" + capping_shown);
                    if (capping_shown) {
                        bundle.putString("REFER_FRIENDS", refer_friend_list);
                    }


                    if (USER_SELECTION.equalsIgnoreCase("Y")) {
                        // Getting main category ID
                        bundle.putString("MAIN_CATEGORY_ID", s_mc_id);
                        // Getting category ID
                        bundle.putString("CATEGORY_ID", s_c_id);
                    }

                    Intent intent = new Intent(activity, Promo_code_activation.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    activity.finish();
                } else if (data.getExtras().getString("STATUS").equalsIgnoreCase("failure")) {
                    Intent intent = new Intent(activity, Premium_Success.class);
                    intent.putExtra("RESPCODE", "-1");
                    intent.putExtra("RESPMSG", data.getExtras().getString("RESPMSG"));
                    intent.putExtra("EMAIL_ID", email_id.getText().toString());
                    startActivity(intent);
                }
            }
        }
    }

    public void showFields() {
        // Swaps the code-entry layout for the registration form. The role and class wiring is
        // repeated because the stored code type may have just changed. Which board and class
        // spinners are shown, and whether boards load, follows PAYMENT and USER_SELECTION; a
        // USER_SELECTION other than "Y" or "N" is treated like "Y".
        reg_layout1.setVisibility(View.GONE);
        reg_layout2.setVisibility(View.VISIBLE);
        reg2_scrollViewlayout.setVisibility(View.VISIBLE);
        email_id.setVisibility(View.VISIBLE);
        password.setVisibility(View.VISIBLE);
        f_name.setVisibility(View.VISIBLE);
        mob_no.setVisibility(View.VISIBLE);
        register.setVisibility(View.VISIBLE);
        System.out.println("Get Access code two 1 : "+ConfigApp.getKey(activity,ConfigApp.CODETYPE));
        if (ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("RTN") || ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("PROMO")) {
            grade_tv.setVisibility(View.GONE);
            class_spinner.setVisibility(View.VISIBLE);

            role_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    System.out.println("Get Access code two 2 : "+ ConfigApp.getKey(activity, ConfigApp.CODETYPE));
                    if (role_spinner.getSelectedItem().toString().equalsIgnoreCase("Teacher/Admin")) {
                        grade_tv.setVisibility(View.VISIBLE);
                        class_spinner.setVisibility(View.GONE);
                    } else {
                        grade_tv.setVisibility(View.GONE);
                        class_spinner.setVisibility(View.VISIBLE);
                        grade_id_tv.setText("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            grade_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!selectClassList.isEmpty()){
                        selectClassDialog(selectClassList);

                    }
                }
            });
        }
        if (PAYMENT.equalsIgnoreCase("N")) {
            if (USER_SELECTION.equalsIgnoreCase("Y")) {
                board_spinner.setVisibility(View.VISIBLE);
                class_spinner.setVisibility(View.VISIBLE);
                loadBoardDetailsVolley();
            } else if (USER_SELECTION.equalsIgnoreCase("N")) {
                board_spinner.setVisibility(View.GONE);
                class_spinner.setVisibility(View.GONE);
            } else {
                board_spinner.setVisibility(View.VISIBLE);
                class_spinner.setVisibility(View.VISIBLE);
                loadBoardDetailsVolley();
            }
        } else if (PAYMENT.equalsIgnoreCase("Y")) {

            board_spinner.setVisibility(View.VISIBLE);
            class_spinner.setVisibility(View.VISIBLE);
            loadBoardDetailsVolley();

            // Each plan row pairs the entries at the same index. For example, SUBS "1,6" with AMT
            // "99,499" gives the rows "1\nRs.99" and "6\nRs.499". AMT must split into at least as
            // many parts as SUBS.
            subs_arr = SUBS.split(",");
            amt_arr = AMT.split(",");

            String[] show = new String[subs_arr.length];
            for (int i = 0; i < subs_arr.length; i++) {
                show[i] = subs_arr[i] + "\nRs." + amt_arr[i];
            }

            ArrayAdapter<String> subs_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, show) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Cast the spinner collapsed item (non-popup item) as a text view
                    TextView tv = (TextView) super.getView(position, convertView, parent);

                    // Set the text color of spinner item
                    tv.setTextSize(15);
                    tv.setTextColor(Color.GRAY);

                    // Return the modified view
                    return tv;
                }
            };
            promo_list.setAdapter(subs_adapter);
            promo_list.setVisibility(View.VISIBLE);
        }
        role_spinner.setVisibility(View.VISIBLE);
        ack.setVisibility(View.VISIBLE);
        ack_2.setVisibility(View.VISIBLE);
    }

    /**
     * Set to "Something wrong" when the code-details reply cannot be used; read after parsing to
     * choose between updating the UI and showing a toast.
     */
    String res = "";

    /**
     * The same kind of marker as res, used by the board-details parser.
     */
    String ret = "";

    private void loadBoardDetailsVolley() {
        // The board lists are emptied before the request, so a slow or failed reply never mixes
        // old and new rows. The placeholders are added back only when a usable reply arrives.
        showProgressDialog("Please wait...");
        board_list.clear();
        mc_name.clear();
        mc_id.clear();
        c_name.clear();
        c_id.clear();

        StringRequest accessboard = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/board_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "LBD response is " + "Success");
                        hideProgressDialog();
                        ret = "";
                        try {
                            arr = new JSONArray(response);
                            if (arr.length() > 0) {
                                try {
                                    // The placeholders take position 0 with id "-1" in both pairs
                                    // of lists, so spinner positions line up with the name and id
                                    // lists.
                                    mc_name.add(ConfigApp.SELECT_YOUR_BOARD);
                                    mc_id.add("-1");
                                    c_name.add("Select your Class");
                                    c_id.add("-1");

                                    for (int i = 0; i < arr.length(); i++) {
                                        values = arr.getJSONObject(i);

                                        // Unless selectState is "26", the position of "Tamil Nadu"
                                        // in state_name, only rows whose MAIN_CATEGORY_ID is "5"
                                        // are kept. With that state, every row is kept. For
                                        // example, rows under boards "5" and "7" give one board
                                        // normally and two for state 26.
                                        if (!selectState.equalsIgnoreCase("26")) {
                                            if (values.getString("MAIN_CATEGORY_ID").toString().trim().equalsIgnoreCase("5")) {
                                                HashMap<String, String> paywallhashmap = new HashMap<String, String>();
                                                paywallhashmap.put("mc_id", values.getString("MAIN_CATEGORY_ID").toString());
                                                paywallhashmap.put("mc_name", values.getString("MAIN_CATEGORY_NAME").toString());
                                                paywallhashmap.put("c_id", values.getString("CATEGORY_ID").toString());
                                                paywallhashmap.put("c_name", values.getString("CATEGORY_NAME").toString());

                                                board_list.add(paywallhashmap);

                                                // Boards are added once each, checked through
                                                // mc_id.contains, while classes are added for every
                                                // kept row. As a result, board positions in mc_name
                                                // and class positions in c_name do not correspond.
                                                if (!mc_id.contains(values.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                                    mc_id.add(values.getString("MAIN_CATEGORY_ID").toString().trim());
                                                    mc_name.add(values.getString("MAIN_CATEGORY_NAME").toString().trim());
                                                }
                                                c_id.add(values.getString("CATEGORY_ID").toString().trim());
                                                c_name.add(values.getString("CATEGORY_NAME").toString().trim());

                                            }
                                        } else {
                                            HashMap<String, String> paywallhashmap = new HashMap<String, String>();
                                            paywallhashmap.put("mc_id", values.getString("MAIN_CATEGORY_ID").toString());
                                            paywallhashmap.put("mc_name", values.getString("MAIN_CATEGORY_NAME").toString());
                                            paywallhashmap.put("c_id", values.getString("CATEGORY_ID").toString());
                                            paywallhashmap.put("c_name", values.getString("CATEGORY_NAME").toString());

                                            board_list.add(paywallhashmap);

                                            if (!mc_id.contains(values.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                                mc_id.add(values.getString("MAIN_CATEGORY_ID").toString().trim());
                                                mc_name.add(values.getString("MAIN_CATEGORY_NAME").toString().trim());
                                            }
                                            c_id.add(values.getString("CATEGORY_ID").toString().trim());
                                            c_name.add(values.getString("CATEGORY_NAME").toString().trim());
                                        }
                                    }

                                } catch (JSONException e) {
                                    ConfigApp.FabriclogUser(activity,e);
                                    e.printStackTrace();
                                    Log.e("LBDjson Error Message", e.getMessage());
                                }

                            } else {
                                ret = "Something wrong";
                            }
                        } catch (Exception e) {
                            ret = "Something wrong";
                            ConfigApp.FabriclogUser(activity,e);
                            e.printStackTrace();
                        }
                        // The adapters are rebuilt unless the reply was empty or not JSON. A
                        // JSONException part way through keeps the rows parsed so far, because ret
                        // stays empty. The class spinner goes back to its placeholder until a
                        // board is chosen.
                        if (!ret.equalsIgnoreCase("Something wrong")) {
                            // Board spinner
                            board_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, mc_name) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    // Cast the spinner collapsed item (non-popup item) as a text view
                                    TextView tv = (TextView) super.getView(position, convertView, parent);

                                    // Set the text color of spinner item
                                    tv.setTextSize(15);
                                    tv.setTextColor(Color.GRAY);

                                    // Return the modified view
                                    return tv;
                                }
                            };
                            board_spinner.setAdapter(board_adapter);

                            class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_GRADE}) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    // Cast the spinner collapsed item (non-popup item) as a text view
                                    TextView tv = (TextView) super.getView(position, convertView, parent);

                                    // Set the text color of spinner item
                                    tv.setTextSize(15);
                                    tv.setTextColor(Color.GRAY);

                                    // Return the modified view
                                    return tv;
                                }
                            };
                            class_spinner.setAdapter(class_adapter);
                        } else {
                            Toast.makeText(activity, "Data Error : " + ret, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, no toast is shown. The board lists stay cleared and the spinners keep
                // their previous adapters.
                Log.d(TAG, "LBD Error: " + error.getMessage());
                hideProgressDialog();
            }
        }
        );
        GoogleAnalyticsApp.getInstance().addToRequestQueue(accessboard, tag_boarddetails);
    }

    public void update_board() {
        // Finds the id of the selected board name; the last match wins. If no name matches,
        // board_id stays 0 and only rows with mc_id "0" would be kept. Integer.parseInt requires
        // numeric ids, which the "-1" placeholder meets.
        int board_id = 0;
        for (int j = 0; j < mc_id.size(); j++) {
            if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(mc_name.get(j))) {
                board_id = Integer.parseInt(mc_id.get(j).toString());
            }
        }

        // The first pass counts the rows of the board so the arrays can be sized with one extra
        // slot for the placeholder. A board with three class rows gives arrays of length 4.
        int counter = 0;
        for (int k = 0; k < board_list.size(); k++) {
            if (board_list.get(k).get("mc_id").equalsIgnoreCase("" + board_id)) {
                counter++;
            }
        }

        String[] s_name = new String[counter + 1];
        String[] s_id = new String[counter + 1];
        s_name[0] = "Select your Class";
        s_id[0] = "-1";
        int s = 1;
        // selectClassList is rebuilt alongside the spinner arrays, with every item unselected, so
        // the class dialog always offers the current board's classes.
        selectClassList.clear();
        for (int k = 0; k < board_list.size(); k++) {
            if (board_list.get(k).get("mc_id").equalsIgnoreCase("" + board_id)) {
                s_name[s] = board_list.get(k).get("c_name");
                s_id[s] = board_list.get(k).get("c_id");

                selectClassList.add(new MockExamBean(board_list.get(k).get("c_id"), board_list.get(k).get("c_name"), false));
                s++;
            }
        }
        class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, s_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cast the spinner collapsed item (non-popup item) as a text view
                TextView tv = (TextView) super.getView(position, convertView, parent);

                // Set the text color of spinner item
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);

                // Return the modified view
                return tv;
            }
        };
        class_spinner.setAdapter(class_adapter);

        // For Teacher/Admin with an RTN or PROMO code, the class dialog opens immediately after a
        // board is chosen, since the class spinner is hidden for that role.
        if(ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("RTN") || ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("PROMO")){
            if(role_spinner.getSelectedItem().toString().equalsIgnoreCase("Teacher/Admin")){
                selectClassDialog(selectClassList);
            }
        }
    }

    public void hideKeyBoard() {
        try {
            // When no view has focus, getCurrentFocus returns null. The resulting
            // NullPointerException is caught and logged, and the keyboard stays as it is.
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException np) {
            ConfigApp.FabriclogUser(activity,np);
            np.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen. Nothing entered in the form is kept.
        super.onBackPressed();
        activity.finish();
    }

    private void verifyEmailIDandMobileNO(final String calltype) {
        // EMAIL posts to check_user and MOBILE posts to check_user_mobile. The two endpoints'
        // replies are read in opposite senses: for email, "true" marks a duplicate, while for
        // mobile, "true" marks the number as free ("no"), as verify_mob also does.
        showProgressDialog("Please wait a few moments...");
        String url = ConfigApp.BASEURL + "index.php/capp/check_user";
        if(calltype.equalsIgnoreCase("EMAIL")){
            url = ConfigApp.BASEURL + "index.php/capp/check_user";
        }else if(calltype.equalsIgnoreCase("MOBILE")){
            url = ConfigApp.BASEURL + "index.php/capp/check_user_mobile";
        }
        StringRequest verifyReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "VEIDMNO response is " + "Success" + " : "+calltype);
                        hideProgressDialog();
                        // Only the flag for this call type changes, so an email reply never
                        // affects duplicateMobile, and the reverse.
                        if(calltype.equalsIgnoreCase("EMAIL")){
                            if (response.equalsIgnoreCase("true")){
                                Toast toast=Toast.makeText(activity,"Sorry, this email-id already registered!",Toast.LENGTH_SHORT);
                                toast.show();
                                duplicateEmail = "yes";
                            }else {
                                duplicateEmail = "no";
                            }
                        }else if(calltype.equalsIgnoreCase("MOBILE")){
                            if (response.equalsIgnoreCase("true")){
                                duplicateMobile = "no";
                            }else {
                                Toast toast=Toast.makeText(activity,"Sorry, this mobile number already registered!",Toast.LENGTH_SHORT);
                                toast.show();
                                duplicateMobile = "yes";
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error leaves the flag unchanged. If the flag was still empty, register keeps
                // refusing to proceed.
                Log.d(TAG, "VEIDMNO Error: " + error.getMessage() + " : "+calltype);
                hideProgressDialog();
                Toast.makeText(activity, "Network error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The body carries only the field for this call type.
                if(calltype.equalsIgnoreCase("EMAIL")){
                    params.put("email_id", "" + email_id.getText().toString().trim());
                }else if(calltype.equalsIgnoreCase("MOBILE")){
                    params.put("mobile_no", "" + mob_no.getText().toString().trim());
                }
                if (params.size() > 0) {
                    return ConfigApp.encodeParameters(params);
                }
                return null;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        GoogleAnalyticsApp.getInstance().addToRequestQueue(verifyReq, tag_verifyemailidmobileno);
    }

    private void isStepOneValidCheck() {
        step_one_lv.setVisibility(View.VISIBLE);
        step_two_lv.setVisibility(View.GONE);
        f_name.setError(null);
        email_id.setError(null);
        password.setError(null);


        // The step-one checks run in order: role, first name, email, password. Only presence is
        // checked here; format and length are checked by register.
        if (role_spinner.getSelectedItem().toString().equalsIgnoreCase("Select Your Role")) {
            Toast.makeText(activity, "Please select your role", Toast.LENGTH_SHORT).show();
            role_spinner.requestFocus();
        }else if (f_name.getText().toString().equalsIgnoreCase("")) {
            f_name.setError("Please enter your first name");
            f_name.requestFocus();
        } else if (email_id.getText().toString().equalsIgnoreCase("")) {
            email_id.setError("Please enter your email id");
            email_id.requestFocus();
        } else if (password.getText().toString().equalsIgnoreCase("")) {
            password.setError("Please enter password");
            password.requestFocus();
        }else {
            step_one_lv.setVisibility(View.GONE);
            step_two_lv.setVisibility(View.VISIBLE);
            choose_titletv.setText("Academic Information");

        }
    }

    @Override
    protected void onStop() {
        // Pending code-details and duplicate-check requests are cancelled by tag, and the shared
        // dialog is hidden so it is not left showing. Requests under tag_boarddetails are not
        // cancelled here.
        super.onStop();
        // cancel all pending request by the TAG
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_verifycodedetails);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_verifyemailidmobileno);
        hideProgressDialog();
    }

    class update_cityname extends AsyncTask<Void, Void, Integer> {

        /**
         * first belongs to each task instance. A new task runs for every state change, so "Select
         * City" is added once per load.
         */
        boolean first = true;

        @Override
        protected Integer doInBackground(Void... params) {
            // The city lists are replaced with new objects on the background thread. The adapter
            // is bound to them later, in onPostExecute, on the main thread.
            city_id = new ArrayList<String>();
            city_name = new ArrayList<String>();
            AssetManager assetManager = getAssets();
            // A failure to open the asset is only logged. JSONParser then receives whatever is
            // held before.
            try {
                is = assetManager.open("city_name.json");
            } catch (IOException e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }

            jParser = new JSONParser(is);
            JSONArray arr = jParser.getJSONArraydata();

            if (arr.length() > 0) {
                for (int j = 0; j < arr.length(); j++) {
                    try {
                        jsonProductObject = arr.getJSONObject(j);
                    } catch (JSONException e) {
                        ConfigApp.FabriclogUser(activity,e);
                        e.printStackTrace();
                    }

                    try {
                        // An entry is kept when its "id" equals the current pos. For example, pos
                        // 3 keeps every entry with id "3", and city_id receives that same id once
                        // for each city added.
                        if (jsonProductObject.getString("id").equalsIgnoreCase("" + pos)) {
                            if (first) {
                                city_name.add("Select City");
                                first = false;
                            }
                            city_id.add(jsonProductObject.getString("id"));
                            city_name.add(jsonProductObject.getString("Places"));
                        }
                    } catch (JSONException e) {
                        ConfigApp.FabriclogUser(activity,e);
                        e.printStackTrace();
                    }
                }
            }
            // Returns the number of entries in the file, not the number of matches. A state with
            // no entries still reaches the binding branch, and the city list is then empty.
            return arr.length();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            try {
                if (integer > 0) {
                    city_adapter = new ArrayAdapter<String>(Access_code_two.this, android.R.layout.simple_spinner_dropdown_item, city_name) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Cast the spinner collapsed item (non-popup item) as a text view
                            TextView tv = (TextView) super.getView(position, convertView, parent);

                            // Set the text color of spinner item
                            tv.setTextSize(15);
                            tv.setTextColor(Color.GRAY);

                            // Return the modified view
                            return tv;
                        }
                    };
                    city.setAdapter(city_adapter);

                    // CITY names a city to reselect after a reload. Each mismatch sets position 0,
                    // and the first match sets its position and stops the loop.
                    if (!CITY.equalsIgnoreCase("")) {
                        for (int k = 0; k < city_name.size(); k++) {
                            if (city_name.get(k).equalsIgnoreCase(CITY)) {
                                city.setSelection(k);
                                break;
                            } else {
                                city.setSelection(0);
                            }
                        }
                    }
                } else {
                    Toast.makeText(activity, "Something wrong to get city names", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }
        }
    }


    class verify_id extends AsyncTask<Void, Void, String> {

        /**
         * This task has its own progress dialog, separate from the activity's pDialog and pd
         * fields.
         */
        ProgressDialog pd;
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Access_code_two.this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait a few moments...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            URL object = null;
            try {
                // Builds a form POST to check_user. Each step catches its own exception and only
                // logs it, so the next step runs with whatever state is left.
                object = new URL(ConfigApp.BASEURL + "index.php/capp/check_user");
            } catch (MalformedURLException e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) object.openConnection();
            } catch (IOException e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }

            try {
                con.setRequestMethod("POST");
            } catch (ProtocolException e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setDoInput(true);
            con.setDoOutput(true);

            List<PostValuesPair> param = new ArrayList<>();
            param.add(new PostValuesPair("email_id", "" + email_id.getText().toString().trim()));
            try {
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(ConfigApp.getQuery(param));
                writer.flush();
                writer.close();
                os.close();
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }
            try {
                con.connect();
            } catch (IOException e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }

            // The reply lines are joined without separators, so a body of "true" followed by a
            // newline compares equal to "true" in onPostExecute.
            Scanner inStream = null;
            try {
                inStream = new Scanner(con.getInputStream());
            } catch (IOException e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }
            //read the input stream and store it as string
            while (inStream.hasNextLine()) {
                val += (inStream.nextLine());
            }
            inStream.close();

            return val;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Any reply other than "true" starts the mobile check. That check calls verify() only
            // when its own reply is "true", so the email check comes first and registration
            // follows only after both pass.
            if(!s.equalsIgnoreCase("true")){
                v_mob = new verify_mob();
                v_mob.execute();
            }else {
                Toast toast=Toast.makeText(activity,"Sorry, this email-id already registered!",Toast.LENGTH_SHORT);
                toast.show();
            }

        }
    }


    class verify_mob extends AsyncTask<Void, Void, String> {

        /**
         * Same structure as verify_id, with its own dialog, posting mobile_no to
         * check_user_mobile.
         */
        ProgressDialog pd;
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Access_code_two.this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Finishing...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            URL object = null;
            try {
                object = new URL(ConfigApp.BASEURL + "index.php/capp/check_user_mobile");
            } catch (MalformedURLException e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) object.openConnection();
            } catch (IOException e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }

            try {
                con.setRequestMethod("POST");
            } catch (ProtocolException e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setDoInput(true);
            con.setDoOutput(true);

            List<PostValuesPair> param = new ArrayList<>();
            param.add(new PostValuesPair("mobile_no", "" + mob_no.getText().toString().trim()));

            try {
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(ConfigApp.getQuery(param));
                writer.flush();
                writer.close();
                os.close();
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }
            try {
                con.connect();
            } catch (IOException e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }

            Scanner inStream = null;
            try {
                inStream = new Scanner(con.getInputStream());
            } catch (IOException e) {
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }
            //read the input stream and store it as string
            while (inStream.hasNextLine()) {
                val += (inStream.nextLine());
            }
            inStream.close();
            return val;
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            Log.i("", "mob result:" + o + ",");
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Here "true" means the mobile number is free, and the form moves on through verify().
            // Any other reply shows the duplicate toast.
            if(o.equalsIgnoreCase("true")) {
                verify();
            } else {
                Toast toast=Toast.makeText(activity,"Sorry, this mobile number already registered!",Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }




    // Logs the page visit on the server
    class APPpageVisitorLog extends AsyncTask<Void, Void, Void> {

        /**
         * val gathers the reply body. type selects which page fields are sent, and is set once by
         * the constructor.
         */
        String val = "", type="";

        public APPpageVisitorLog(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = ConfigApp.BASEURL+"index.php/capp/visitor_log";
                Log.e("POST EXAM : ", ConfigApp.BASEURL+"index.php/capp/visitor_log");
                URL object = new URL(url);
                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                // The timeouts are in milliseconds: 10 s to read and 15 s to connect.
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoInput(true);
                con.setDoOutput(true);

                List<PostValuesPair> param = new ArrayList<>();
                param.add(new PostValuesPair("platform", "APP"));
                param.add(new PostValuesPair("email", "" +  ConfigApp.getEmailID(activity)));
                // "ACCESS" sends the access-code page fields. "PREMREG" sends the premium page
                // fields and puts the entered code into the name field. Any other type sends only
                // platform and email.
                if(type.equalsIgnoreCase("ACCESS")){
                    System.out.println("Get APPpageVisitorLog data : APP > " + ConfigApp.accesscodePG + " > " + ConfigApp.getEmailID(activity));
                    param.add(new PostValuesPair("page_name", "" +  ConfigApp.accesscodePG));
                    param.add(new PostValuesPair("name", "NAME - " + ConfigApp.accesscodePG));
                    param.add(new PostValuesPair("mobile", "MOBILE - " + ConfigApp.accesscodePG));
                } else if(type.equalsIgnoreCase("PREMREG")) {
                    System.out.println("Get APPpageVisitorLog data : APP > " + ConfigApp.rtnPREMregPG + " > " + ConfigApp.getEmailID(activity));
                    param.add(new PostValuesPair("page_name", "" +  ConfigApp.rtnPREMregPG));
                    param.add(new PostValuesPair("name", "NAMECode - " + code_txt.getText().toString() + ConfigApp.rtnPREMregPG));
                    param.add(new PostValuesPair("mobile", "MOBILE - " + ConfigApp.rtnPREMregPG));
                }

                try {
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(param));
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception ex) {
                    ConfigApp.FabriclogUser(activity,ex);
                    ex.printStackTrace();
                }
                try {
                    con.connect();
                } catch (IOException e) {
                    ConfigApp.FabriclogUser(activity,e);
                    e.printStackTrace();
                }
                // Everything sits in one outer try, so any failure is only logged, and this screen
                // carries on as if the log had been sent.
                Scanner inStream = new Scanner(con.getInputStream());
                //read the input stream and store it as string
                while (inStream.hasNextLine()) {
                    val += (inStream.nextLine());
                }
                inStream.close();
            }catch (Exception e){
                ConfigApp.FabriclogUser(activity,e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // result is the null that doInBackground returns, so both lines log null.
            Log.i("", ">>>>>" + result);
            System.out.println("Get RegistrationAndGetOrderId con 7 : " + result);
        }

    }


}
