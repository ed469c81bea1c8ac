/*
 * Runs a two-step free-trial sign-up screen. Step one takes role, name, email and password; step
 * two takes country, mobile, state, city, board and class, and the register button checks
 * everything again before posting the form. The spinners feed each other: India fills the state
 * list from a fixed array, a state loads its cities from a bundled JSON asset on a background
 * task, and a state or a non-India country fetches the board/class table over Volley, from which a
 * chosen board fills the class list. Server checks on email and mobile set the duplicate flags
 * that gate registration, and a numeric reply opens the OTP screen.
 */
package com.lorbevel.srijanpublisher.register;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeRegistration extends AppCompatActivity {

    private String TAG = FreeRegistration.class.getSimpleName();
    private Activity activity;
    EditText email, fname, lname, mobile_no, password, otp;
    CheckBox ack;
    Spinner role_spinner,country_spinner, board, grade;
    LinearLayout  state_splv, city_splv;
    private TextView grade_id_tv;
    private TextView grade_tv;
    Button register;
    /**
     * The placeholder text at index 0 is compared by string in the register and step-one checks,
     * so it must stay identical to the literal used there.
     */
    String[] roles = new String[]{"Select your role - Student / Parent", "Student", "Teacher/Admin"};
    ArrayAdapter<String> role_adapter,board_adapter, class_adapter;
    LinearLayout layout1;
    JSONParser jParser;
    JSONObject jsonProductObject;
    JSONObject values;
    JSONArray arr;
    ArrayList<HashMap<String, String>> board_list;
    private ProgressDialog pDialog;
    ProgressDialog pd;
    private TextView terms;
    private TextView mobile_code;
    private TextView recv_verifycode_tv;
    private TextView choose_titletv;
    private TextView stepback_twotv;
    private TextView step_one_proceed_tv;
    private ImageView pweye_img, step_title_img;
    private Spinner state, city;
    /**
     * Parallel lists rebuilt by loadBoardDetailsVolley; index 0 of each holds a placeholder with
     * id "-1", and mc_id/mc_name are kept free of duplicates so the board spinner lists each main
     * category once.
     */
    ArrayList<String> mc_id, mc_name,c_id,c_name;
    ArrayList<String> city_id, city_name;
    private ArrayAdapter<Country> country_adapter;
    private InputStream is;
    ArrayAdapter<String> state_adapter,city_adapter;
    /**
     * Registration id parsed from the server reply in userFreeRegistration and passed on to the
     * OTP screen as a string.
     */
    int reg_id;
    LinearLayout step_one_lv,step_two_lv;

    /**
     * Board and class ids resolved from board_list when register is pressed; each keeps its
     * earlier value if no row matches the current spinner text.
     */
    String s_mc_id = "", s_c_id = "";
    Tracker t;
    private UpdateCityname updateCityname;
    /**
     * Index 0 is the placeholder, so a real state's position here equals the "id" used to filter
     * city_name.json and the value stored in selectState.
     */
    String[] state_name = new String[]{"Select State", "Andhra Pradesh", "Arunachal Pradesh",
            "Assam", "Bihar", "Chhattisgarh", "Delhi", "Goa", "Gujarat", "Haryana", "Himachal Pradesh",
            "Jammu & Kashmir", "Jharkhand", "Karnataka","Kerala", "Madhya Pradesh", "Maharastra",
            "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Orissa","Pondicherry", "Punjab", "Rajasthan",
            "Sikkim", "Tamil Nadu", "Tripura","Uttar Pradesh", "Uttarakhand", "West Bengal"};
    /**
     * Each flag lets the first selection callback of its spinner only flip the flag, so the
     * selection a Spinner reports on its own after layout does not start city or class loading.
     * first_time_country is not read in the code shown.
     */
    boolean first_time_state = false, first_time_board = false,first_time_country = false;
    /**
     * Starts false, so the first tap on the eye icon applies the masking transformation and the
     * second shows plain text.
     */
    boolean isshowpw = false;
    private APPpageVisitorLog appPageVisitorLog;
    String ret = "";
    /**
     * Position of the chosen state, used by UpdateCityname to match city rows; starts at 1 until a
     * state is picked.
     */
    private int pos = 1;
    /**
     * String form of pos, read by loadBoardDetailsVolley to choose its row filter; while empty (no
     * state picked yet, or a non-India country) the filtered branch is used.
     */
    private String selectState = "";
    private String CITY = "";
    /**
     * Set from the launching intent only when CALL_TYPE is RTN; when non-empty it adds RTN_CODE
     * and REG_VIA to the registration body.
     */
    private String rtn_code = "";

    // RTN Exam Banner
    private ArrayList<MockExamBean> selectClassList = new ArrayList<>();
    /**
     * Comma-joined names and ids built by the class dialog's OK button; class_count is the number
     * of ticked rows as a string.
     */
    private String class_count = "", class_name = "", class_id = "";

    /**
     * "yes" or "no" once the matching server check has answered, empty before that; register goes
     * ahead only when both read "no".
     */
    private String duplicateEmail = "", duplicateMobile = "";

    // Tag used to cancel the request
    private String tag_boarddetails="loadboard_details",tag_verifyemailidmobileno="verify_emailidmobileno",tag_freeregister="user_freeregister";

    /**
     * Wires the whole screen. Adapters get placeholder rows before any data arrives, listeners
     * chain country, state, board and class, and the register and step buttons drive validation;
     * network data arrives later through Volley callbacks and the city AsyncTask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the layout is inflated so exceptions thrown during the rest of setup
        // also go to this handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.free_signup_redesign_layout);
        activity = this;
        Fabric.with(activity);
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        // Sends one screen-view hit each time the activity is created.
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("FreeRegistration");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without extras the title set in the layout stays. When extras exist, CALL_TYPE must be
        // present: RTN selects the seven-day title, stores RTN_CODE and posts a visitor log; any
        // other value gives the one-day title.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("CALL_TYPE").equalsIgnoreCase("RTN")) {
                rtn_code = extras.getString("RTN_CODE");
                getSupportActionBar().setTitle("Free Trial - 7 Days");
                // Call RTN Visitor Log
                appPageVisitorLog = new APPpageVisitorLog();
                appPageVisitorLog.execute();
            } else {
                getSupportActionBar().setTitle("Free Trial - 1 Day");
            }
        }

        email = findViewById(R.id.email_id);
        fname = findViewById(R.id.fname);
        lname = findViewById(R.id.lname);
        password = findViewById(R.id.password);
        mobile_no = findViewById(R.id.mobile_no);
        ack = findViewById(R.id.ack);
        country_spinner = findViewById(R.id.country_spinner);
        board = findViewById(R.id.board);
        grade = findViewById(R.id.grade);
        register = findViewById(R.id.register_btn);
        layout1 = findViewById(R.id.layout1);
        terms = findViewById(R.id.terms);
        role_spinner = findViewById(R.id.role_spinner);
        mobile_code = findViewById(R.id.mobile_code);
        recv_verifycode_tv = findViewById(R.id.recv_verifycode_tv);
        choose_titletv = findViewById(R.id.choose_titletv);
        stepback_twotv = findViewById(R.id.stepback_twotv);
        step_one_proceed_tv = findViewById(R.id.step_one_proceed_tv);
        state_splv = findViewById(R.id.state_splv);
        city_splv = findViewById(R.id.city_splv);
        pweye_img = findViewById(R.id.pweye_img);
        step_title_img = findViewById(R.id.step_title_img);
        step_one_lv = findViewById(R.id.step_one_lv);
        step_two_lv = findViewById(R.id.step_two_lv);
        state = findViewById(R.id.state_spinner);
        city = findViewById(R.id.city_spinner);
        grade_id_tv = findViewById(R.id.grade_id_tv);
        grade_tv = findViewById(R.id.grade_tv);

        mc_id = new ArrayList<>();
        mc_name = new ArrayList<>();
        c_id = new ArrayList<>();
        c_name = new ArrayList<>();

        city_id = new ArrayList<>();
        city_name = new ArrayList<>();

        board_list = new ArrayList<>();

        // Call terms website
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        terms.setClickable(true);
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page under ConfigApp.BASEURL in whatever app handles ACTION_VIEW
                // for that URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigApp.BASEURL + "m/termcondition.htm"));
                startActivity(browserIntent);
            }
        });

        // The screen opens on step one; step two is shown only after isStepOneValidCheck passes.
        step_one_lv.setVisibility(View.VISIBLE);
        step_two_lv.setVisibility(View.GONE);
        step_title_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.step_one));
        choose_titletv.setText("Profile Information");

        pweye_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the mask and icon together. isshowpw true means the next tap reveals the
                // text with HideReturnsTransformationMethod; false means the next tap masks it
                // again.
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

        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        // Only getView is overridden, so only the closed spinner's text is drawn at 15sp grey;
        // dropdown rows come from getDropDownView and keep the default style. The same pattern
        // repeats for every adapter below.
        role_adapter = new ArrayAdapter<String>(activity, android.R.layout.
                simple_spinner_dropdown_item, roles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }
        };
        role_spinner.setAdapter(role_adapter);

        // state Information initialize
        state_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select State"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }
        };
        state.setAdapter(state_adapter);
        // City initialize
        city_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select City"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }
        };
        city.setAdapter(city_adapter);

        // Country code (or) ISD Code
        setupCountryCodes();

        // Default country is India
        mobile_code.setText("");
        recv_verifycode_tv.setVisibility(View.VISIBLE);
        state_splv.setVisibility(View.VISIBLE);
        city_splv.setVisibility(View.VISIBLE);
        // In RTN or PROMO mode, read from stored preferences, the class can come from either the
        // grade spinner or the grade_tv dialog field depending on role; in other modes grade_tv is
        // not switched in here and the spinner alone supplies the class.
        if (ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("RTN") ||
                ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("PROMO")) {
            grade_tv.setVisibility(View.GONE);
            grade.setVisibility(View.VISIBLE);

            role_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Teacher/Admin swaps the spinner for grade_tv, which opens the multi-class
                    // dialog. Any other role shows the spinner again and clears grade_id_tv, so a
                    // teacher selection left over does not reach CATEGORY_ID.
                    if (role_spinner.getSelectedItem().toString().equalsIgnoreCase("Teacher/Admin")) {
                        grade_tv.setVisibility(View.VISIBLE);
                        grade.setVisibility(View.GONE);
                    } else {
                        grade_tv.setVisibility(View.GONE);
                        grade.setVisibility(View.VISIBLE);
                        grade_id_tv.setText("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The dialog opens only after update_board has filled selectClassList, that is after a
            // board has been chosen.
            grade_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!selectClassList.isEmpty()) {
                        selectClassDialog(selectClassList);
                    }
                }
            });
        }
        // Resets the dial code on every change, then rebuilds the dependent lists. India gets the
        // full state array; another country hides state and city and loads boards straight away;
        // the placeholder clears state, city, board and class.
        country_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mobile_code.setText("");
                // The Country item's toString is compared with the placeholder text, so the list
                // from Utils.getCountries must render its placeholder exactly this way.
                if (!country_spinner.getSelectedItem().toString().equalsIgnoreCase("-- Select Country --")) {
                    String code = ((Country) country_spinner.getSelectedItem()).getDialCode();
                    String cntry_name = ((Country) country_spinner.getSelectedItem()).getName();
                    // Shows the dial code followed by two spaces and a dash, e.g. a code of "+91"
                    // is shown as "+91  -".
                    mobile_code.setText(code+"  -");
                    // Check India or others
                    if (cntry_name.equalsIgnoreCase("India")) {
                        recv_verifycode_tv.setVisibility(View.VISIBLE);
                        state_splv.setVisibility(View.VISIBLE);
                        city_splv.setVisibility(View.VISIBLE);
                        state_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                                android.R.layout.simple_spinner_dropdown_item, state_name) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        state.setAdapter(state_adapter);
                    } else {
                        // Warns that the verification code works differently outside India, then
                        // clears board and class to their placeholders so a board list from an
                        // earlier Indian state cannot be submitted.
                        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Note !")
                                .setContentText(getString(R.string.othercntryotp))
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                    }
                                }).show();
                        recv_verifycode_tv.setVisibility(View.GONE);
                        state_splv.setVisibility(View.GONE);
                        city_splv.setVisibility(View.GONE);
                        // Board and Exams value clear
                        board_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your School Board"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        board.setAdapter(board_adapter);

                        // Class
                        class_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        grade.setAdapter(class_adapter);

                        // Boards load here because no state will be picked for this country;
                        // selectState keeps its earlier value, so with it still empty the filtered
                        // branch of the board parser applies.
                        if (ConfigApp.isInternetAvailable(FreeRegistration.this)) {
                            loadBoardDetailsVolley();
                        }
                    }
                } else {
                    // Back on the placeholder every dependent list returns to a single placeholder
                    // row, which makes the register checks fail until a country is picked again.
                    mobile_code.setText("");
                    state_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                            android.R.layout.simple_spinner_dropdown_item, new String[]{"Select State"}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(15);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }
                    };
                    state.setAdapter(state_adapter);

                    // City initialize
                    city_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                            android.R.layout.simple_spinner_dropdown_item, new String[]{"Select City"}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(15);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }
                    };
                    city.setAdapter(city_adapter);
                    // Board and Exams value clear
                    board_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                            android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your School Board"}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(15);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }
                    };
                    board.setAdapter(board_adapter);

                    // Class
                    class_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                            android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(15);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }
                    };
                    grade.setAdapter(class_adapter);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Picking a real state starts the city load and the board fetch together; picking "Select
        // State" clears city, board and class.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (first_time_state) {
                    if (!state.getSelectedItem().toString().equalsIgnoreCase("Select State")) {
                        // The spinner position is used as the state id, e.g. position 3 picks the
                        // rows of city_name.json whose "id" is "3".
                        pos = state.getSelectedItemPosition();
                        System.out.println("Get Signup value *** 1 : " + pos);
                        System.out.println("Get Signup value *** 2 : " +
                                state.getItemAtPosition(pos).toString());
                        selectState = String.valueOf(pos);
                        try {
                            // A new task is created on each pick because an AsyncTask can run only
                            // once; the field keeps the latest one so onStop can cancel it.
                            updateCityname = new UpdateCityname();
                            updateCityname.execute();
                            if (ConfigApp.isInternetAvailable(FreeRegistration.this)) {
                                loadBoardDetailsVolley();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // City initialize
                        city_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select City"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        // With no state chosen the city list falls back to its single placeholder
                        // row, and the next two adapters do the same for board and class.
                        city.setAdapter(city_adapter);
                        // Board and Exams value clear
                        board_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your School Board"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        board.setAdapter(board_adapter);

                        // Class
                        class_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        grade.setAdapter(class_adapter);
                    }
                } else {
                    first_time_state = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Initial board and class adapters use the ConfigApp placeholders, the same strings the
        // register and board listeners compare against.
        board_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{ConfigApp.SELECT_YOUR_BOARD}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }
        };
        board.setAdapter(board_adapter);

        class_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{ConfigApp.SELECT_YOUR_GRADE}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }
        };
        grade.setAdapter(class_adapter);

        board.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real board fills the class spinner through update_board; the placeholder
                // resets the class list to its single placeholder.
                if (first_time_board) {
                    String cat_name = board.getSelectedItem().toString();
                    if (cat_name.equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                        class_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        grade.setAdapter(class_adapter);
                    } else {
                        // To update Class drop down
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
                // Checks run in a fixed order and only the first failure is reported, either as a
                // field error or as a toast with focus moved to the spinner concerned.
                if (email.getText().toString().equalsIgnoreCase("")) {
                    email.setError("Please enter your email id");
                } else if (fname.getText().toString().equalsIgnoreCase("")) {
                    fname.setError("Please enter your fname");
                } else if (password.getText().toString().equalsIgnoreCase("")) {
                    password.setError("Please enter your password");
                    password.setText("");
                } else if (role_spinner.getSelectedItem().toString().equalsIgnoreCase("Select your role - Student / Parent")) {
                    Toast.makeText(activity, "Please select your role - Student / Parent", Toast.LENGTH_SHORT).show();
                    role_spinner.requestFocus();
                } else if (country_spinner.getSelectedItem().toString().equalsIgnoreCase("-- Select Country --")) {
                    Toast.makeText(FreeRegistration.this, "Please Select Country", Toast.LENGTH_SHORT).show();
                    country_spinner.requestFocus();
                } else if (mobile_no.getText().toString().equalsIgnoreCase("")) {
                    mobile_no.setError("Please enter your mobile no");
                } else if (state.getSelectedItem().toString().equalsIgnoreCase("Select State") &&
                        state_splv.getVisibility() == View.VISIBLE) {
                    Toast.makeText(FreeRegistration.this, "Please Select State", Toast.LENGTH_SHORT).show();
                    state.requestFocus();
                } else if (city.getSelectedItem().toString().equalsIgnoreCase("Select City") &&
                        city_splv.getVisibility() == View.VISIBLE) {
                    Toast.makeText(FreeRegistration.this, "Please Select City", Toast.LENGTH_SHORT).show();
                    city.requestFocus();
                } else if (board.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                    Toast.makeText(FreeRegistration.this, "Please select your school board", Toast.LENGTH_SHORT).show();
                } else if (grade.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_GRADE) &&
                        (grade.getVisibility() == View.VISIBLE)) {
                    Toast.makeText(FreeRegistration.this, "Please select your Class/Grade", Toast.LENGTH_SHORT).show();
                } else if (grade_tv.getText().toString().equalsIgnoreCase("") &&
                        (grade_tv.getVisibility() == View.VISIBLE)) {
                    grade_tv.setError("Please select your Class/Grade");
                } else if (!ack.isChecked()) {
                    ack.setError("Please make sure acknowledgement");
                } else if (fname.getText().length() <= 2) {
                    fname.setError("Please enter name");
                    fname.requestFocus();
                } else if (!email.getText().toString().trim().matches(
                        "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                    email.setError("Please enter valid email id");
                } else if (password.getText().length() <= 5) {
                    password.setError("Please enter minimum 6 letters");
                } else if (mobile_no.getText().length() < 10) {
                    mobile_no.setError("Please enter 10 digit mobile number");
                    mobile_no.requestFocus();
                } else if (mobile_no.getText().length() >= 16) {
                    mobile_no.setError("Please enter valid mobile number");
                    mobile_no.requestFocus();
                } else if (!TextUtils.isDigitsOnly(mobile_no.getText())) {
                    mobile_no.setError("Please enter valid mobile number");
                } else {
                    // Get the main category id
                    for (int i = 0; i < board_list.size(); i++) {
                        // Scans all rows and keeps the last whose board name matches the spinner
                        // text, ignoring case.
                        if (board.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("mc_name"))) {
                            s_mc_id = board_list.get(i).get("mc_id") + "";
                        }
                    }

                    // Get the category id
                    for (int i = 0; i < board_list.size(); i++) {
                        // The class name must match within the chosen board, since the same class
                        // name can belong to several boards; e.g. with s_mc_id "5", only rows
                        // whose mc_id is "5" can set s_c_id.
                        if (grade.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("c_name")) && s_mc_id.equals(board_list.get(i).get("mc_id"))) {
                            s_c_id = board_list.get(i).get("c_id");
                        }
                    }

                    // The keyboard is hidden before any toast or progress dialog appears.
                    hideKeyBoard();
                    // Both flags must read "no". A check that never ran leaves its flag empty,
                    // which takes the else branch and shows the matching "already registered"
                    // toast.
                    if (duplicateEmail.equalsIgnoreCase("no") && duplicateMobile.equalsIgnoreCase("no")) {
                        userFreeRegistration();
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

        // Runs on focus gain and on focus loss alike, and sends the email check whenever
        // Utils.isEmailAddress accepts the field.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Utils.isEmailAddress(email, true)) {
                    verifyEmailIDandMobileNO("EMAIL");
                }
            }
        });
        mobile_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit once 10 or more characters are present, so each further
                // digit typed sends another mobile check.
                if (mobile_no.getText().length() >= 10) {
                    System.out.println("Get mobile Ads 1 : " + Utils.isPhoneNumber(mobile_no));
                    if (Utils.isPhoneNumber(mobile_no)) {
                        verifyEmailIDandMobileNO("MOBILE");
                    }
                }
            }
        });
        /**
         * >>>>>> STEP ONE PROCEED
         **/
        step_one_proceed_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only role, first name, email and password are checked before step two; the full
                // rules run again on register.
                isStepOneValidCheck();
            }
        });
        /**
         * >>>>>> STEP Two BACK
         **/
        stepback_twotv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_titletv.setText("Profile Information");
                step_title_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.step_one));
                step_one_lv.setVisibility(View.VISIBLE);
                step_two_lv.setVisibility(View.GONE);
            }
        });
    }

    // Get countries using the Utils class
    private void setupCountryCodes() {
        // When Utils.getCountries returns null the country spinner gets no adapter and no default.
        ArrayList<Country> countries = Utils.getCountries(activity);
        if (countries != null) {
            country_adapter = new ArrayAdapter<Country>(this, android.R.layout.simple_spinner_dropdown_item, countries) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(15);
                    ((TextView) v).setTextColor(Color.GRAY);
                    return v;
                }
            };
            country_spinner.setAdapter(country_adapter);
            // Preselects India before the country listener is attached.
            selectFilterValue(country_spinner, "India");
        }
    }
    // to select specific country using data
    private void selectFilterValue(Spinner mSpinner, String value) {
        // Selects the first item whose text begins with the value, case-sensitive; items shorter
        // than the value compare as "" and are passed over. Nothing changes when no item matches.
        for (int i = 0; i < mSpinner.getCount(); i++) {
            String lsString = (value.length() <= mSpinner.getItemAtPosition(i).toString().length()) ?
                    mSpinner.getItemAtPosition(i).toString().substring(0, value.length()) : "";
            if (lsString.equals(value)) {
                mSpinner.setSelection(i);
                break;
            }

        }
    }
    /**
     * >>>>>>>>>>>>>>>>>>> Choose RTN Exam >>>>>>>>>>>>>>>>>>
     **/
    private void selectClassDialog(final ArrayList<MockExamBean> selectClassArrayList) {
        System.out.println("Get group postion onGroupCollapse child 1.000 : " + selectClassArrayList.size());
        // Clears the previous result before the dialog shows; grade_tv keeps its earlier text
        // until OK accepts a new choice.
        class_count = ""; class_name = ""; class_id = "";
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, with the close icon hidden, so the dialog is left through the OK button.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.mock_listview_examcategory_layout);
        final RecyclerView mock_rv = dialog.findViewById(R.id.mock_rv);
        TextView mock_title_tv = dialog.findViewById(R.id.mock_title_tv);
        final Button mockselectall_btn = dialog.findViewById(R.id.mockselectall_btn);
        Button mockreset_btn = dialog.findViewById(R.id.mockreset_btn);
        Button mockcancel_btn = dialog.findViewById(R.id.mockcancel_btn);
        Button mockok_btn = dialog.findViewById(R.id.mockok_btn);
        final CheckBox mockselectall_chk = dialog.findViewById(R.id.mockselectall_chk);
        final ImageView m_cancel = (ImageView) dialog.findViewById(R.id.mockcancel_img);
        mock_title_tv.setText("Select Class");
        m_cancel.setVisibility(View.GONE);

        mock_rv.setHasFixedSize(true);
        mock_rv.setLayoutManager(new LinearLayoutManager(activity));
        // Held in a one-element array so the anonymous listeners below can swap in a new adapter
        // while the variable stays final.
        final MockExamRecyclerAdapter[] mockAdapter = {new MockExamRecyclerAdapter(activity, selectClassArrayList)};
        mock_rv.setAdapter(mockAdapter[0]);
        dialog.show();
        mockselectall_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticks or unticks every row in the shared list and rebuilds the adapter over it;
                // the accumulated names and ids are reset in both cases and rebuilt on OK.
                if (isChecked) {
                    int len = selectClassArrayList.size();
                    for (int i = 0; i < len; i++) {
                        selectClassArrayList.get(i).setSelected(true);
                    }
                    mockAdapter[0] = new MockExamRecyclerAdapter(activity, selectClassArrayList);
                    mock_rv.setAdapter(mockAdapter[0]);
                    mockAdapter[0].notifyDataSetChanged();
                    class_count = "";
                    class_name = "";
                    class_id = "";
                } else {
                    int len = selectClassArrayList.size();
                    for (int i = 0; i < len; i++) {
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
        // Unticks all rows and the select-all box but keeps the dialog open.
        mockreset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mockselectall_chk.setChecked(false);
                int len = selectClassArrayList.size();
                for (int i = 0; i < len; i++) {
                    selectClassArrayList.get(i).setSelected(false);
                }
                mockAdapter[0].notifyDataSetChanged();
                class_count = "";
                class_name = "";
                class_id = "";
            }
        });
        // Unticks all rows and discards the result before closing.
        m_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int len = selectClassArrayList.size();
                for (int i = 0; i < len; i++) {
                    selectClassArrayList.get(i).setSelected(false);
                }
                mockAdapter[0].notifyDataSetChanged();
                class_count = "";
                class_name = "";
                class_id = "";
                dialog.dismiss();
            }
        });
        // Builds a comma-separated result from the ticked rows; e.g. ticking classes with ids 7
        // and 9 gives class_id "7,9", their names joined the same way, and class_count "2".
        mockok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                class_name = "";
                class_id = "";
                mockAdapter[0].notifyDataSetChanged();
                ArrayList<MockExamBean> list = mockAdapter[0].getMockList();
                int subCount = 0;
                String testcategoryId = "";
                for (int i = 0; i < list.size(); i++) {
                    MockExamBean singlePerson = list.get(i);
                    if (singlePerson.isSelected()) {
                        testcategoryId = testcategoryId + "\n" + singlePerson.getExamId();
                        // The comma goes only before the second and later entries, so a single
                        // choice yields a plain id such as "7".
                        if (subCount > 0) {
                            class_name = class_name + "," + singlePerson.getExamName();
                            class_id = class_id + "," + singlePerson.getExamId();
                        } else {
                            class_name = class_name + singlePerson.getExamName();
                            class_id = class_id + singlePerson.getExamId();
                        }
                        subCount = subCount + 1;
                    }
                }
                class_count = String.valueOf(subCount);
                // When something was ticked the selections are cleared right away, so if the count
                // check below rejects it the user starts again from an empty list.
                if (!TextUtils.isEmpty(class_name)) {
                    System.out.println("Get Exam category one 12 : " + class_count);
                    // Clear the selections
                    int len = selectClassArrayList.size();
                    for (int i = 0; i < len; i++) {
                        selectClassArrayList.get(i).setSelected(false);
                    }
                } else {
                    Toast.makeText(activity, "Please, Choose Class", Toast.LENGTH_SHORT).show();
                }
                System.out.println("Get Exam category 1 : " + class_id + " >> " + class_name + " >> " + class_count);
                // Accept at most two classes
                if (!TextUtils.isEmpty(class_count) && !class_count.equalsIgnoreCase("0")) {
                    // One or two classes are accepted and written to grade_tv and grade_id_tv;
                    // three or more show a toast and leave the dialog open.
                    if (subCount <= 2 && subCount > 0) {
                        grade_tv.setText(class_name);
                        grade_id_tv.setText(class_id);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(activity, "Select Maximum 2 class", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, "Please, Choose Class", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Volley request posting the free registration form
    private void userFreeRegistration() {
        // Posts the form. A reply of "false" means not registered; any other reply is read as the
        // numeric registration id and opens Otp_Activation_two with the mobile, email and
        // password, then closes this screen.
        showProgressDialog("Activating...");
        StringRequest postReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL +
                "index.php/capp/free_registration_entry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "UFR response is Success");
                hideProgressDialog();
                // The progress dialog is hidden before the reply is read, so it closes on either
                // outcome.
                if (response.equalsIgnoreCase("false")) {
                    Toast.makeText(activity, "Not registered", Toast.LENGTH_SHORT).show();
                } else {
                    reg_id = Integer.parseInt(response);
                    Intent i = new Intent(activity, Otp_Activation_two.class);
                    i.putExtra("reg_id", reg_id + "");
                    i.putExtra("purpose", "registration");
                    i.putExtra("mobile", mobile_no.getText().toString() + "");
                    i.putExtra("email", email.getText().toString() + "");
                    i.putExtra("password", password.getText().toString().trim() + "");
                    startActivity(i);
                    // Finishing here means back from the OTP screen does not return to this form.
                    activity.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "UFR Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(activity, "Network error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBody is overridden, so these fields are encoded by ConfigApp.encodeParameters
                // and not through getParams; values are read from the views when Volley builds the
                // request.
                Map<String, String> params = new HashMap<>();
                params.put("EMAIL_ID", "" + email.getText().toString().trim());
                params.put("FULL_NAME", "" + fname.getText().toString().trim());
                params.put("LAST_NAME", "" + lname.getText().toString().trim());
                params.put("MOBILE_NO", "" + mobile_no.getText().toString().trim());
                params.put("MAIN_CATEGORY_ID", "" + s_mc_id);
                // An RTN or PROMO teacher sends the comma-joined ids from the class dialog as
                // CATEGORY_ID; everyone else sends the single s_c_id resolved on register.
                if (ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("RTN") ||
                        ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("PROMO")) {
                    if (role_spinner.getSelectedItem().toString().equalsIgnoreCase("Teacher/Admin")) {
                        params.put("CATEGORY_ID", "" + grade_id_tv.getText().toString().trim());
                    } else {
                        params.put("CATEGORY_ID", "" + s_c_id);
                    }
                } else {
                    params.put("CATEGORY_ID", "" + s_c_id);
                }
                params.put("PASSWORD", "" + password.getText().toString().trim());
                params.put("PLATFORM", "MOBILE");
                params.put("DEVICE_NAME", "" + ConfigApp.getDeviceName());
                params.put("DEVICE_VERSION", "" + ConfigApp.getDeviceVersion());
                params.put("APP_VERSION", "" + ConfigApp.getAppVersion(FreeRegistration.this));
                params.put("user_role", "" + role_spinner.getSelectedItem().toString());
                // City and state are sent as their displayed text, placeholders included, which is
                // what non-India registrations send.
                params.put("CITY", "" + city.getSelectedItem().toString());
                params.put("STATE", "" + state.getSelectedItem().toString());
                params.put("COUNTRY", "" + country_spinner.getSelectedItem().toString());
                // Check RTN
                if (!TextUtils.isEmpty(rtn_code)) {
                    params.put("RTN_CODE", "" + rtn_code);
                    params.put("REG_VIA", "RTN");
                }
                // The map always holds the fixed fields above, so this branch is taken and
                // encodeParameters produces the body.
                if (params.size() > 0) {
                    return ConfigApp.encodeParameters(params);
                }
                return null;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Sent explicitly because the body is built by hand and Volley's default content
                // type comes from getBodyContentType.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(postReq, tag_freeregister);
    }

    /**
     * Shared by all three Volley calls; a dialog already showing keeps its current message.
     */
    private void showProgressDialog(String msg) {
        if (!pDialog.isShowing()) {
            pDialog.setMessage(msg);
            pDialog.show();
        }
    }

    /**
     * Safe to call from every callback and from onStop because it acts only while the dialog is
     * showing.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }


    /**
     * >>>>>>>>>>> GET BOARD DETAILS >>>>>>>>>>>>>>>>>>>>>>
     **/

    private void loadBoardDetailsVolley() {
        // Empties the lookup lists before the request so a failed or empty reply leaves no stale
        // boards; the board adapter still holds mc_name, which is refilled in place.
        showProgressDialog("Please wait...");
        board_list.clear();
        mc_name.clear();
        mc_id.clear();
        c_name.clear();
        c_id.clear();

        StringRequest strReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL +
                "index.php/capp/board_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "LBD response is Success");
                hideProgressDialog();

                ret = "";
                try {
                    // The reply must be a JSON array of rows with MAIN_CATEGORY_ID,
                    // MAIN_CATEGORY_NAME, CATEGORY_ID and CATEGORY_NAME; a reply that does not
                    // parse, or an empty array, sets ret to the error text.
                    arr = new JSONArray(response);
                    if (arr.length() > 0) {
                        try {
                            // Placeholders go in first so index 0 of the board list is
                            // ConfigApp.SELECT_YOUR_BOARD, the string the board listener and
                            // register check compare against.
                            mc_name.add(ConfigApp.SELECT_YOUR_BOARD);
                            mc_id.add("-1");
                            c_name.add("Select your Class");
                            c_id.add("-1");
                            for (int i = 0; i < arr.length(); i++) {
                                values = arr.getJSONObject(i);
                                // When selectState is "26" every row is kept; for any other value,
                                // including empty, only rows with MAIN_CATEGORY_ID "5" enter the
                                // lists.
                                if (!selectState.equalsIgnoreCase("26")) {
                                    if (values.getString("MAIN_CATEGORY_ID").toString().trim().equalsIgnoreCase("5")) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("mc_id", values.getString("MAIN_CATEGORY_ID").toString());
                                        map.put("mc_name", values.getString("MAIN_CATEGORY_NAME").toString());
                                        map.put("c_id", values.getString("CATEGORY_ID").toString());
                                        map.put("c_name", values.getString("CATEGORY_NAME").toString());
                                        board_list.add(map);

                                        // Adding child data
                                        if (!mc_id.contains(values.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                            // A board is listed once however many class rows it
                                            // has, e.g. three rows with id "5" add one board name
                                            // and three class names.
                                            mc_id.add(values.getString("MAIN_CATEGORY_ID").toString().trim());
                                            mc_name.add(values.getString("MAIN_CATEGORY_NAME").toString().trim());
                                        }
                                        c_id.add(values.getString("CATEGORY_ID").toString().trim());
                                        c_name.add(values.getString("CATEGORY_NAME").toString().trim());
                                    }
                                } else {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("mc_id", values.getString("MAIN_CATEGORY_ID").toString());
                                    map.put("mc_name", values.getString("MAIN_CATEGORY_NAME").toString());
                                    map.put("c_id", values.getString("CATEGORY_ID").toString());
                                    map.put("c_name", values.getString("CATEGORY_NAME").toString());
                                    board_list.add(map);

                                    // Adding child data
                                    if (!mc_id.contains(values.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                        mc_id.add(values.getString("MAIN_CATEGORY_ID").toString().trim());
                                        mc_name.add(values.getString("MAIN_CATEGORY_NAME").toString().trim());
                                    }
                                    c_id.add(values.getString("CATEGORY_ID").toString().trim());
                                    c_name.add(values.getString("CATEGORY_NAME").toString().trim());
                                }
                            }
                        } catch (JSONException e) {
                            // A bad row stops the loop but ret stays empty, so the rows read
                            // before it are still shown.
                            e.printStackTrace();
                            Log.e("LBDjson Error Message", e.getMessage());
                            ConfigApp.FabriclogUser(activity, e);
                        }
                    } else {
                        ret = "Something wrong";
                    }
                } catch (Exception e) {
                    ret = "Something wrong";
                    e.printStackTrace();
                    ConfigApp.FabriclogUser(activity, e);
                }
                // On success the board spinner shows the rebuilt mc_name, the class spinner resets
                // to its placeholder until a board is picked, and layout1 is made visible.
                if (!ret.equalsIgnoreCase("Something wrong")) {
                    board_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                            android.R.layout.simple_spinner_dropdown_item, mc_name) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(15);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }
                    };
                    board.setAdapter(board_adapter);

                    class_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                            android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_GRADE}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(15);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }
                    };
                    grade.setAdapter(class_adapter);
                    layout1.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(activity, "Data Error : " + ret, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the progress dialog; the board and class spinners
                // keep the placeholders set before the request.
                Log.d(TAG, "LBD Error: " + error.getMessage());
                hideProgressDialog();
            }
        });

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_boarddetails);
    }

    /**
     * >>>>>> To update Class drop down<<<<<<<<<
     **/

    public void update_board() {
        // Get main category id
        int mc_idd = 0;
        // Maps the selected board name back to its id; with the placeholder selected no name
        // matches and mc_idd stays 0.
        for (int i = 0; i < mc_id.size(); i++) {
            if (board.getSelectedItem().toString().equalsIgnoreCase(mc_name.get(i))) {
                mc_idd = Integer.parseInt(mc_id.get(i).toString());
            }
        }
        // Counts the chosen board's class rows to size the arrays; e.g. 3 rows give arrays of
        // length 4, with the placeholder at index 0.
        int countsize = 0;
        for (int i = 0; i < board_list.size(); i++) {
            if (board_list.get(i).get("mc_id").equalsIgnoreCase(mc_idd + "")) {
                countsize = countsize + 1;
            }
        }
        String classname[] = new String[countsize + 1];
        String classid[] = new String[countsize + 1];
        classname[0] = "Select your Class";
        classid[0] = "-1";
        int av = 1;

        // Only the classes of the selected board are offered
        selectClassList.clear();
        for (int i = 0; i < board_list.size(); i++) {

            if (board_list.get(i).get("mc_id").equalsIgnoreCase(mc_idd + "")) {
                classname[av] = board_list.get(i).get("c_name");
                classid[av] = board_list.get(i).get("c_id");
                // The dialog list holds the same rows as the spinner, all unticked, so each board
                // change starts the dialog empty.
                selectClassList.add(new MockExamBean(board_list.get(i).get("c_id"), board_list.get(i).get("c_name"), false));
                av++;
            }
        }

        class_adapter = new ArrayAdapter<String>(this, android.R.layout.
                simple_spinner_dropdown_item, classname) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }
        };

        grade.setAdapter(class_adapter);

        // A teacher in RTN or PROMO mode is taken straight to the class dialog as soon as a board
        // is chosen.
        if (ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("RTN") ||
                ConfigApp.getKey(activity, ConfigApp.CODETYPE).equalsIgnoreCase("PROMO")) {
            // Teachers choose their classes from the dialog
            if (role_spinner.getSelectedItem().toString().equalsIgnoreCase("Teacher/Admin")) {
                selectClassDialog(selectClassList);
            }
        }
    }

    /**
     * Hides the soft keyboard
     **/

    public void hideKeyBoard() {

        // When no view has focus getCurrentFocus returns null, and the resulting
        // NullPointerException is caught and logged.
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            ConfigApp.FabriclogUser(activity, e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the bundled city list off the UI thread and installs it on the city spinner
     * afterwards; pos and the city lists are fields shared with the activity.
     */
    class UpdateCityname extends AsyncTask<Void, Void, Integer> {
        // parse json data
        @Override
        protected Integer doInBackground(Void... strings) {
            // Fresh lists are built on the worker thread, so the ones city_adapter may still be
            // showing stay untouched. The adapter is only replaced in onPostExecute.
            city_id = new ArrayList<>();
            city_name = new ArrayList<>();
            // If the asset cannot be opened the error is logged and is keeps whatever value it
            // already had.
            try {
                AssetManager am = getAssets();
                is = am.open("city_name.json");
            } catch (IOException e) {
                e.printStackTrace();
                ConfigApp.FabriclogUser(activity, e);
            }

            // Getting JSON from the asset file
            jParser = new JSONParser(is);
            JSONArray arr = jParser.getJSONArraydata();

            if (arr.length() > 0) {
                boolean dwl = true;
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        jsonProductObject = arr.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ConfigApp.FabriclogUser(activity, e);
                    }
                    try {
                        // Keeps rows whose "id" equals the chosen state position; dwl makes the
                        // "Select City" placeholder go in once, just before the first match.
                        if (jsonProductObject.getString("id").equalsIgnoreCase(pos + "")) {
                            if (dwl) {
                                city_name.add("Select City");
                                dwl = false;
                            }
                            // city_id gets no placeholder, so it runs one behind city_name: the
                            // city at city_name index 1 has its id at city_id index 0.
                            city_id.add(jsonProductObject.getString("id"));
                            city_name.add(jsonProductObject.getString("Places"));
                        }
                    } catch (JSONException e) {
                        ConfigApp.FabriclogUser(activity, e);
                        e.printStackTrace();
                    }
                }
            }
            // Returns the size of the whole asset array and not the number of matches, so a state
            // with no rows still gets an adapter holding an empty list.
            return arr.length();
        }

        // Fill the city spinner on the UI thread
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // This checks the row count returned by doInBackground.
                if (result > 0) {
                    // Replaces the adapter on the UI thread, where the lists filled by
                    // doInBackground are first shown.
                    city_adapter = new ArrayAdapter<String>(FreeRegistration.this,
                            android.R.layout.simple_spinner_dropdown_item, city_name) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(15);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }
                    };
                    city.setAdapter(city_adapter);

                    // With a preset city name the matching entry is selected; if none matches the
                    // last call made is setSelection(0), leaving the placeholder.
                    if (!CITY.equalsIgnoreCase("")) {
                        for (int i = 0; i < city_name.size(); i++) {
                            if (city_name.get(i).equalsIgnoreCase(CITY)) {
                                city.setSelection(i);
                                break;
                            } else {
                                city.setSelection(0);
                            }
                        }
                    }

                } else {
                    // Reached only when the asset array has no entries at all.
                    Toast.makeText(FreeRegistration.this, "Something wrong to get city names", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
        }
    }


    // Check Email id & phone mobile number verification
    private void verifyEmailIDandMobileNO(final String calltype) {
        // Shares one progress dialog with the other requests, so a check started while one is
        // running updates nothing on screen but closes the dialog when it finishes.
        showProgressDialog("Please wait a few moments...");
        // EMAIL posts email_id to check_user; MOBILE posts mobile_no to check_user_mobile.
        String url = ConfigApp.BASEURL + "index.php/capp/check_user";
        if (calltype.equalsIgnoreCase("EMAIL")) {
            url = ConfigApp.BASEURL + "index.php/capp/check_user";
        } else if (calltype.equalsIgnoreCase("MOBILE")) {
            url = ConfigApp.BASEURL + "index.php/capp/check_user_mobile";
        }
        StringRequest postReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "VEIDMNO response is Success : " + calltype);
                hideProgressDialog();
                // check response on email id / mobile no
                if (calltype.equalsIgnoreCase("EMAIL")) {
                    // if return true
                    if (response.equalsIgnoreCase("true")) {
                        // For email, "true" marks a duplicate and any other reply marks it free.
                        Toast.makeText(activity, "Sorry, this email-id already registered!", Toast.LENGTH_SHORT).show();
                        duplicateEmail = "yes";
                    } else {
                        duplicateEmail = "no";
                    }
                } else if (calltype.equalsIgnoreCase("MOBILE")) {
                    // if return false
                    if (!response.equalsIgnoreCase("true")) {
                        // For mobile, "true" marks the number free and any other reply marks it
                        // taken.
                        Toast.makeText(activity, "Sorry, this mobile number already registered!", Toast.LENGTH_SHORT).show();
                        duplicateMobile = "yes";
                    } else {
                        duplicateMobile = "no";
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed check leaves its flag unchanged, so a field never checked successfully
                // keeps blocking register.
                Log.d(TAG, "VEIDMNO Error: " + error.getMessage() + " : " + calltype);
                hideProgressDialog();
                Toast.makeText(activity, "Network error, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Unlike the registration request, this one uses getParams and lets Volley form-encode
            // the single field.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (calltype.equalsIgnoreCase("EMAIL")) {
                    params.put("email_id", "" + email.getText().toString().trim());
                } else if (calltype.equalsIgnoreCase("MOBILE")) {
                    params.put("mobile_no", "" + mobile_no.getText().toString().trim());
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(postReq, tag_verifyemailidmobileno);
    }


    // Back Arrow
    @Override
    public void onBackPressed() {
        // finish after the default back handling makes sure the screen closes.
        super.onBackPressed();
        activity.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with reportActivityStop in onStop so analytics sees the visible period of the
        // screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Cancel the Async task
        if (updateCityname != null)
            updateCityname.cancel(true);
        // Cancel the volley request
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_boarddetails);
        // Requests are cancelled by the tags given when they were queued, so replies that arrive
        // after the screen stops are dropped; the visitor-log task is not cancelled here.
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_verifyemailidmobileno);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_freeregister);
        // Closes a dialog left open by a cancelled request, whose callbacks will no longer run to
        // close it.
        hideProgressDialog();
    }

    // Step one validation check
    private void isStepOneValidCheck() {
        // Starting from step one means a failed check keeps the user on the profile fields.
        step_one_lv.setVisibility(View.VISIBLE);
        step_two_lv.setVisibility(View.GONE);
        // Old errors are cleared first so only the first failing field shows a message.
        fname.setError(null);
        email.setError(null);
        password.setError(null);
        if (role_spinner.getSelectedItem().toString().equalsIgnoreCase("Select your role - Student / Parent")) {
            Toast.makeText(activity, "Please select your role - Student / Parent", Toast.LENGTH_SHORT).show();
            role_spinner.requestFocus();
        } else if (fname.getText().toString().equalsIgnoreCase("")) {
            fname.setError("Please enter your first name");
            fname.requestFocus();
        } else if (email.getText().toString().equalsIgnoreCase("")) {
            email.setError("Please enter your email id");
            email.requestFocus();
        } else if (password.getText().toString().equalsIgnoreCase("")) {
            password.setError("Please enter password");
            password.requestFocus();
        } else {
            // All four step-one fields are filled, so the form switches to the academic step.
            step_one_lv.setVisibility(View.GONE);
            step_two_lv.setVisibility(View.VISIBLE);
            choose_titletv.setText("Academic Information");
            step_title_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.step_two));
        }
    }

    // Logs the visit of the RTN free registration page
    class APPpageVisitorLog extends AsyncTask<Void, Void, Void> {
        /**
         * Collects the raw reply text; the reply is not used apart from that.
         */
        String val = "";
        String type = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String url_select = ConfigApp.BASEURL + "index.php/capp/visitor_log";

                Log.e("POST EXAM : ", ConfigApp.BASEURL + "index.php/capp/visitor_log");

                // Posts fixed values: platform "APP", the page name from ConfigApp.rtnFreeRegPG,
                // and "0" for name, mobile and email.
                URL url = new URL(url_select);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Waits up to 15 s to connect and 10 s between reads; a timeout lands in the outer
                // catch and is logged.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                List<PostValuesPair> params = new ArrayList<>();
                System.out.println("Get APPpageVisitorLog data : APP > " + ConfigApp.rtnFreeRegPG);
                params.add(new PostValuesPair("platform", "APP"));
                params.add(new PostValuesPair("page_name", "" + ConfigApp.rtnFreeRegPG));
                params.add(new PostValuesPair("name", "0"));
                params.add(new PostValuesPair("mobile", "0"));
                params.add(new PostValuesPair("email", "0"));

                try {
                    // getOutputStream opens the connection when the body is written, so the later
                    // connect() call does nothing more.
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer =
                            new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    ConfigApp.FabriclogUser(activity, e);
                }
                try {
                    conn.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                    ConfigApp.FabriclogUser(activity, e);
                }
                // Reading the response sends the request and waits for the reply; the lines are
                // joined with no separator.
                Scanner inStream = new Scanner(conn.getInputStream());

                while (inStream.hasNextLine())
                    val += (inStream.nextLine());
                inStream.close();

            } catch (Exception e) {
                ConfigApp.FabriclogUser(activity, e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The task returns Void, so result is null here and only the fact that the task
            // finished is logged.
            Log.i("", ">>>>>" + result);
            System.out.println("Get RegistrationAndGetOrderId con 7 : " + result);
        }
    }
}
