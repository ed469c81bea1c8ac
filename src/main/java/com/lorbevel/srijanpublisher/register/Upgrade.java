/*
 * Lets a registered user choose a paid subscription plan, a country, a state, a board and a class,
 * optionally check a discount code, and then passes these choices to a payment confirmation
 * screen. On creation the activity fetches the plan list. Only when that succeeds does it fetch
 * the user's stored details. The board and class list is fetched when a non-India country or an
 * Indian state is picked. Choices travel through shared fields: the plan adapter sets payment_pos
 * and the amounts, the spinners together with board_list yield s_mc_id and s_c_id, and the
 * discount task fills CODE, CODE_STATUS and DISCOUNTED_AMOUNT. Payment results return through
 * onActivityResult and lead to a success or a failure screen.
 */
package com.lorbevel.srijanpublisher.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.newregistration.NewRegPayment_confirmation;
import com.lorbevel.srijanpublisher.registration_fragment.SubscriptionBean;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Spinner listeners, Volley callbacks, the inner adapter and the AsyncTask all read and write the
 * fields below on this one instance. The order in which those callbacks fire therefore decides
 * which values a later step, such as the upgrade button or the payment result, will see.
 */
public class Upgrade extends AppCompatActivity {
    ProgressDialog pd;
    /**
     * Holds the array parsed by the discount task. It lives between runs, so it is only refreshed
     * when a connection is available; if no fetch has ever happened it is null, and the task ends
     * with "Something wrong".
     */
    JSONArray arr;
    InputStream is;
    JSONParser jParser;
    JSONObject values;
    private Activity activity;
    private String TAG = Upgrade.class.getSimpleName();
    Tracker t;
    Spinner board_spinner, class_spinner;
    EditText discount_txt;
    CheckBox discount_checkbox;
    /**
     * These five lists are parallel and are filled by SubScriptionList. Index i in each of them
     * describes the same plan, and payment_pos indexes into them when the payment extras are
     * built.
     */
    ArrayList<HashMap<String, String>> subscription_List;
    ArrayList<String> subscrn_id, subscrn_name, subscrn_amt, subscrn_duration, special_discount;
    Button verify_btn;
    /**
     * Each map in board_list holds one board/class row with keys mc_id, mc_name, c_id and c_name.
     * mc_id and mc_name hold only distinct boards, and c_id and c_name hold every class; in all
     * four lists index 0 is a placeholder whose id is "-1".
     */
    ArrayList<HashMap<String, String>> board_list;
    ArrayList<String> mc_id, mc_name, c_id, c_name;
    LinearLayout layouts;
    /**
     * pos keeps the last state position the user chose. sub_amt receives DISCOUNTED_AMOUNT as an
     * int after a code is accepted while a plan is selected.
     */
    int pos = 1, sub_amt = 0;
    /**
     * A Spinner reports a selection once when its adapter is first laid out. These flags make the
     * state and board listeners ignore that first report and react only to later ones.
     */
    boolean first_time_state = false;
    boolean first_time_board = false;
    /**
     * Becomes true once the user taps the code status text. After that, an accepted code whose
     * registered count is above its cap shows the code itself instead of the cap notice.
     */
    boolean capping_shown = false;

    // Payment UI
    private RecyclerView subscrip_upgradercycview;
    /**
     * Shows the plan cards in a two-column grid. Its click handler writes payment_pos and the
     * three amounts on the outer activity.
     */
    private CustomSubscripAdapter customSubscripAdapter;
    private GridLayoutManager gridLayoutManager;
    private ArrayList<SubscriptionBean> subscrBeanArrayList;
    private ArrayList<String> subscrp_listtitle, subscrp_colorlist;
    private LinearLayout upgrade_btnlv;
    private TextView upgrade_tv, subscrplan_amttv, subscrplan_discountamttv, subscrplan_finalamttv;

    // Country
    boolean first_time_country = false;
    Spinner country_spinner;
    private ArrayAdapter<Country> country_adapter;

    private ImageView country_flag;

    /**
     * The upgrade button sets s_mc_id and s_c_id by matching spinner text against board_list.
     * DISCOUNTED_AMOUNT is filled by the discount task only when a plan was selected at the time
     * the code was checked.
     */
    String s_mc_id = "", s_c_id = "", DISCOUNTED_AMOUNT = "";
    /**
     * Written by load_discount_details. CODE_STATUS "1" marks an accepted code and "0" a rejected
     * one. CODE is shown as HTML in valid_code_txt, and the two counts are compared as integers in
     * onPostExecute.
     */
    String capping_count = "", registered_count = "", CODE = "", CODE_STATUS = "";
    /**
     * Comes from the CALL_TYPE intent extra. The value "RTN" replaces the plan-based months,
     * amount and amount id with fixed values when the payment intent is built.
     */
    String call_type = "";
    private Spinner state_spinner;
    ArrayAdapter<String> state_adapter;
    ArrayAdapter<String> class_adapter;
    ArrayAdapter<String> board_adapter;
    /**
     * Index 0 is the placeholder. The selected position becomes selectState, so the order of
     * entries matters: loadBoardDetailsVolley compares selectState with "26", and position 26 in
     * this array is "Tamil Nadu".
     */
    String[] state_name = {"Select State", "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar",
            "Chhattisgarh", "Delhi",
            "Goa", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu & Kashmir",
            "Jharkhand", "Karnataka", "Kerala", "Madhya Pradesh",
            "Maharastra", "Manipur", "Meghalaya", "Mizoram", "Nagaland",
            "Orissa", "Pondicherry", "Punjab", "Rajasthan", "Sikkim",
            "Tamil Nadu", "Tripura", "Uttar Pradesh", "Uttarakhand",
            "West Bengal"};
    // Registration
    String EMAIL_ID = "", FIRST_NAME = "", LAST_NAME = "", ADDRESS1 = "", STATE = "",
            POSTAL_CODE = "", MOBILE_NO = "";

    /**
     * Each loader reuses these two fields as scratch space while parsing its response.
     */
    private JSONArray jsonArray;
    private JSONObject jsonObject;
    JSONObject jsonProductObject;
    private ProgressDialog pDialog;
    /**
     * ret is a status string shared by the Volley loaders. A loader sets it to "" before it
     * starts, and to "Something wrong" when parsing fails or the array is empty. The three tags
     * name the queued requests so onStop can cancel them by tag.
     */
    private String selectState = "", ret = "", tag_subscriplistupgrade = "userupgrade_subscrip",
            tag_userhistorydetails = "user_historydetails", tag_boarddetails = "loadboard_details";
    /**
     * Declared here but never assigned or read in this class.
     */
    private Map<String, String> paramMap;
    /**
     * The row holding the state spinner. It is visible only when India is the selected country,
     * and the upgrade button checks for a chosen state only while this row is visible.
     */
    LinearLayout state_splv;
    TextView valid_code_txt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before any other setup, so an uncaught exception thrown later in onCreate or
        // in any callback goes to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.newupgrade_layout);
        activity = Upgrade.this;
        Fabric.with(activity);
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // Screen-view hit for analytics; the tracker t is reused later by the discount task to
        // report non-fatal exceptions.
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Upgrade");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Payment
        board_spinner = (Spinner) findViewById(R.id.board_spinner);
        class_spinner = (Spinner) findViewById(R.id.class_spinner);
        discount_txt = (EditText) findViewById(R.id.discount_txt);
        discount_checkbox = (CheckBox) findViewById(R.id.discount_checkbox);

        // Payment UI Start
        subscrip_upgradercycview = (RecyclerView) findViewById(R.id.subscrip_upgradercycview);
        upgrade_btnlv = (LinearLayout) findViewById(R.id.upgrade_btnlv);
        upgrade_tv = (TextView) findViewById(R.id.upgrade_tv);
        verify_btn = (Button) findViewById(R.id.verify_btn);
        valid_code_txt = (TextView) findViewById(R.id.valid_code_txt);
        country_spinner = (Spinner) findViewById(R.id.country_spinner);
        country_flag = (ImageView) findViewById(R.id.country_flag);
        state_spinner = (Spinner) findViewById(R.id.state_spinner);
        layouts = (LinearLayout) findViewById(R.id.layouts);
        state_splv = (LinearLayout) findViewById(R.id.state_splv);

        subscrplan_amttv = (TextView) findViewById(R.id.subscrplan_amttv);
        subscrplan_discountamttv = (TextView) findViewById(R.id.subscrplan_discountamttv);
        subscrplan_finalamttv = (TextView) findViewById(R.id.subscrplan_finalamttv);
        // tool bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A single dialog shared by the three Volley loaders through showProgressDialog and
        // hideProgressDialog. It cannot be cancelled, so it stays up until a response or error
        // callback hides it, or until onStop does.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        // Get Renewal type
        Bundle extras = getIntent().getExtras();
        // When the activity is started without extras, call_type stays "" and the normal,
        // plan-based payment extras are used.
        if (extras != null) {
            call_type = extras.getString("CALL_TYPE");
        }
        System.out.println("Get upgrage call type : " + call_type);
        // REG_TYPE values E, C and G label the button "Renewal", and F labels it "Upgrade". Any
        // other value leaves the text as the layout defines it. REG_TYPE F also decides the amount
        // sent in call_gateway.
        if (ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("E") || ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("C") ||
                ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
            upgrade_tv.setText("Renewal");
        } else if (ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
            upgrade_tv.setText("Upgrade");
        }
        // The lists are created before any request is queued, because the response callbacks
        // append to them instead of assigning new ones.
        board_list = new ArrayList<>();
        mc_id = new ArrayList<>();
        mc_name = new ArrayList<>();
        c_id = new ArrayList<>();
        c_name = new ArrayList<>();

        subscrBeanArrayList = new ArrayList<>();
        subscrp_listtitle = new ArrayList<>();
        subscrp_colorlist = new ArrayList<>();

        subscrn_id = new ArrayList<>();
        subscrn_name = new ArrayList<>();
        subscrn_amt = new ArrayList<>();
        subscrn_duration = new ArrayList<>();
        special_discount = new ArrayList<>();
        subscription_List = new ArrayList<>();

        // Builds the country list and preselects the first entry whose text starts with "India".
        setupCountryCodes();

        // Shown from the start because India is the default country.
        state_splv.setVisibility(View.VISIBLE);

        // Switching country rebuilds the dependent spinners. For India the state list is restored
        // and boards wait for a state choice. Any other country hides the state row, resets board
        // and class, and fetches boards straight away. The placeholder country resets all three
        // spinners.
        country_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // The placeholder is detected by its display text, so the country list must
                // contain an item whose toString is exactly this text, ignoring case.
                if (!country_spinner.getSelectedItem().toString().equalsIgnoreCase("-- Select Country --")) {
                    ((Country) country_spinner.getSelectedItem()).getDialCode();
                    if (((Country) country_spinner.getSelectedItem()).getName().equalsIgnoreCase("India")) {
                        country_flag.setImageDrawable(getResources().getDrawable(R.drawable.ic_india));
                        state_splv.setVisibility(View.VISIBLE);
                        // Swapping in a new adapter puts the state spinner back on position 0, the
                        // "Select State" placeholder, so the user has to pick a state again after
                        // changing country.
                        state_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, state_name) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }

                        };
                        state_spinner.setAdapter(state_adapter);
                    } else {
                        // The state row is hidden here, but selectState is not cleared. It keeps
                        // any value set by an earlier state choice, and loadBoardDetailsVolley
                        // filters boards by that value.
                        country_flag.setImageDrawable(getResources().getDrawable(R.drawable.ic_worldwide));
                        state_splv.setVisibility(View.GONE);

                        board_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_BOARD}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }

                        };
                        board_spinner.setAdapter(board_adapter);

                        class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }

                        };
                        class_spinner.setAdapter(class_adapter);

                        // When there is no connection no request is made, and board and class stay
                        // on their placeholders.
                        if (ConfigApp.isInternetAvailable(activity))
                            loadBoardDetailsVolley();
                    }
                } else {
                    // The placeholder country resets state, board and class to single-entry
                    // placeholder lists, so none can be chosen until a real country is picked.
                    state_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select State"}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(15);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }

                    };
                    state_spinner.setAdapter(state_adapter);
                    board_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_BOARD}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(15);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }

                    };
                    board_spinner.setAdapter(board_adapter);

                    class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(15);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }

                    };
                    class_spinner.setAdapter(class_adapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The getView override styles only the closed spinner view (15sp, gray). Dropdown rows
        // come from ArrayAdapter.getDropDownView, which is not overridden. Every adapter in this
        // class repeats the same pattern.
        state_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, state_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }

        };
        state_spinner.setAdapter(state_adapter);

        // A real state stores its position and fetches boards. The placeholder clears board and
        // class. The first callback, fired when the adapter is first laid out, only arms the flag.
        state_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (first_time_state) {
                    if (!state_spinner.getSelectedItem().toString().equalsIgnoreCase("Select State")) {
                        // The position is stored as a string: choosing "Assam", at index 3, sets
                        // selectState to "3".
                        pos = state_spinner.getSelectedItemPosition();
                        selectState = String.valueOf(pos);
                        try {
                            // Exceptions thrown while building or queueing the request are caught
                            // and printed here. Network failures instead arrive in the request's
                            // error listener.
                            loadBoardDetailsVolley();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When the state goes back to the placeholder, board and class are reset,
                        // so a class from the earlier board list cannot remain selected.
                        board_adapter = new ArrayAdapter<String>(Upgrade.this, android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_BOARD}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }

                        };
                        board_spinner.setAdapter(board_adapter);

                        class_adapter = new ArrayAdapter<String>(Upgrade.this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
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

        board_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_BOARD}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }

        };
        board_spinner.setAdapter(board_adapter);

        class_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }

        };
        class_spinner.setAdapter(class_adapter);

        // Choosing a board rebuilds the class list from board_list through update_board. Choosing
        // the board placeholder resets class to its placeholder.
        board_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (first_time_board) {
                    if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                        class_adapter = new ArrayAdapter<String>(Upgrade.this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextSize(15);
                                ((TextView) v).setTextColor(Color.GRAY);
                                return v;
                            }

                        };
                        class_spinner.setAdapter(class_adapter);
                    } else {
                        System.out.println("Get Board spinner else ***");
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

        // The code field and its verify button are shown only while the box is checked.
        // call_gateway and onActivityResult also send the code only when the box is checked and
        // the field is not empty.
        discount_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    discount_txt.setVisibility(View.VISIBLE);
                    verify_btn.setVisibility(View.VISIBLE);
                } else {
                    discount_txt.setVisibility(View.GONE);
                    verify_btn.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the status text sets capping_shown, then shows the code message and colors it by
        // CODE_STATUS. Without a selected plan it also asks the user to pick a plan, because the
        // discounted amount is fetched only with a plan id.
        valid_code_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capping_shown = true;
                if (payment_pos == -1) {
                    valid_code_txt.setText(Html.fromHtml(CODE) + " Select plan to check the discount amount");
                } else {
                    valid_code_txt.setText("" + Html.fromHtml(CODE));
                }
                if (CODE_STATUS.equalsIgnoreCase("1")) {
                    valid_code_txt.setTextColor(Color.GREEN);
                } else if (CODE_STATUS.equalsIgnoreCase("0")) {
                    valid_code_txt.setTextColor(Color.RED);
                }
            }
        });

        // An empty field sets an inline error. Otherwise the keyboard is hidden and a new
        // AsyncTask checks the code. Each tap starts a separate task.
        verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!discount_txt.getText().toString().equalsIgnoreCase("")) {
                    hideKeyBoard();
                    new load_discount_details().execute();
                } else {
                    discount_txt.setError("Please enter your code");
                }
            }
        });

        // The four titles and four colors are matched to plans by index when the plan beans are
        // built, so plan i gets title i and color i.
        subscrp_listtitle.add("MOST POPULAR");
        subscrp_listtitle.add("BEST BUY");
        subscrp_listtitle.add("FAIR CHOICE");
        subscrp_listtitle.add("BEST VALUE");

        subscrp_colorlist.add("#ad48e6");
        subscrp_colorlist.add("#2eade4");
        subscrp_colorlist.add("#e75f37");
        subscrp_colorlist.add("#89d147");

        // Starts the loading chain. A successful plan fetch then triggers loadUserHistoryDetails,
        // which provides EMAIL_ID, FIRST_NAME and MOBILE_NO for the payment intent.
        SubScriptionList();

        // Turns the selected board and class names into ids, validates the selections in order,
        // and opens the payment confirmation screen only when every check passes.
        upgrade_btnlv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Main Category Id
                for (int i = 0; i < board_list.size(); i++) {
                    // When several rows share the board name, the last match wins. If no row
                    // matches, s_mc_id keeps its earlier value, which starts as "".
                    if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("mc_name"))) {
                        s_mc_id = "" + board_list.get(i).get("mc_id");
                    }
                }

                // Get Category Id
                for (int i = 0; i < board_list.size(); i++) {
                    // The class has to match both by name and by the board id just found, because
                    // different boards can list classes with the same name.
                    if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("c_name"))
                            && s_mc_id.equalsIgnoreCase(board_list.get(i).get("mc_id"))) {
                        s_c_id = board_list.get(i).get("c_id");
                    }
                }

                // Checks run in this order: plan, country, state (only while the state row is
                // visible), board, class. The first one that fails shows a toast and stops the
                // chain.
                if (payment_pos == -1) {
                    Toast.makeText(Upgrade.this, "Please select a payment", Toast.LENGTH_SHORT).show();
                } else if (country_spinner.getSelectedItem().toString().equalsIgnoreCase("-- Select Country --")) {
                    Toast.makeText(activity, "Please Select Country", Toast.LENGTH_SHORT).show();
                    country_spinner.requestFocus();
                } else if (state_spinner.getSelectedItem().toString().equalsIgnoreCase("Select State") && state_splv.getVisibility() == View.VISIBLE) {
                    Toast.makeText(Upgrade.this, "Please select state", Toast.LENGTH_SHORT).show();
                    state_spinner.requestFocus();
                } else if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                    Toast.makeText(Upgrade.this, "Please select your school board", Toast.LENGTH_SHORT).show();
                    board_spinner.requestFocus();
                } else if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_GRADE)) {
                    Toast.makeText(Upgrade.this, "Please select your Class", Toast.LENGTH_SHORT).show();
                    class_spinner.requestFocus();
                } else {
                    // The keyboard is hidden first, so it does not remain over the next screen.
                    hideKeyBoard();
                    upGradetoPaymentGateway();
                }

            }
        });
    }

    /**
     * When Utils.getCountries returns null, no adapter is set and no default country is selected.
     */
    private void setupCountryCodes() {
        // Spinner Drop down elements
        ArrayList<Country> items = Utils.getCountries(activity);
        if (items != null) {
            country_adapter = new ArrayAdapter<Country>(activity, android.R.layout.simple_spinner_dropdown_item, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(15);
                    ((TextView) v).setTextColor(Color.GRAY);
                    return v;
                }

            };
            country_spinner.setAdapter(country_adapter);
            selectFilterValue(country_spinner, "India");
        }
    }

    /**
     * Selects the first item whose text starts with value; the comparison is case-sensitive. Items
     * shorter than value are compared as "" and never match. With value "India", an item "India"
     * matches, while "india" and "Ind" do not. When nothing matches, the selection stays
     * unchanged.
     */
    private void selectFilterValue(Spinner mSpinner, String value) {
        for (int i = 0; i < mSpinner.getCount(); i++) {
            String temp;
            if (value.length() <= mSpinner.getItemAtPosition(i).toString().length()) {
                temp = mSpinner.getItemAtPosition(i).toString().substring(0, value.length());
            } else {
                temp = "";
            }
            if (temp.equals(value)) {
                mSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Packs the user, plan, location and board/class choices into extras for
     * NewRegPayment_confirmation. payment_pos must not be -1, which the upgrade button has already
     * checked. "amt" carries final_amt, the plan amount minus the plan discount, without any code
     * discount.
     */
    private void upGradetoPaymentGateway() {
        Intent intent = new Intent(activity, NewRegPayment_confirmation.class);
        intent.putExtra("renewal_reg_id", "" + ConfigApp.getKey(activity, ConfigApp.REG_ID));
        intent.putExtra("email", "" + EMAIL_ID);
        intent.putExtra("amt", "" + String.valueOf(final_amt));
        intent.putExtra("subscrib_id", "" + subscrn_id.get(payment_pos));
        intent.putExtra("months", "" + subscrn_duration.get(payment_pos));
        intent.putExtra("name", "" + FIRST_NAME);
        intent.putExtra("mobile_no", "" + MOBILE_NO);
        intent.putExtra("state", "" + state_spinner.getSelectedItem().toString());
        intent.putExtra("country", "" + country_spinner.getSelectedItem().toString());
        intent.putExtra("user_board", "" + s_mc_id);
        intent.putExtra("user_class", "" + s_c_id);
        intent.putExtra("user_classname", "" + class_spinner.getSelectedItem().toString());
        // Intent extras are stored in a Bundle, so a later putExtra with the same key replaces the
        // earlier value. For "RTN" this means "months" becomes "" and "amt" becomes "499.0". In
        // the normal branch "months" is written again with the same plan duration.
        if (!TextUtils.isEmpty(call_type) && call_type.equalsIgnoreCase("RTN")) {
            intent.putExtra("months", "");
            intent.putExtra("amt", "" + String.valueOf(499.0));
            intent.putExtra("amt_id", "6");
            intent.putExtra("discount_code", "");
            intent.putExtra("CALL_TYPE", "RTN");
        } else {
            intent.putExtra("months", "" + subscrn_duration.get(payment_pos));
            intent.putExtra("amt_id", "" + subscrn_id.get(payment_pos));
            intent.putExtra("CALL_TYPE", "NORMAL");
        }

        startActivity(intent);
    }

    /**
     * Builds a payment intent for Payment_confirmation together with a fresh order number, and
     * chooses the amount from the call type, the discount code and REG_TYPE.
     */
    public void call_gateway() {
        // The order number is "W2S", then ten digits for day, month, year and hour from the device
        // clock, then "A", then a random number from 0 to 9999. That number is not zero-padded, so
        // the length of the order number varies.
        order_no = "W2S" + new SimpleDateFormat("ddMMyyyyHH").format(Calendar.getInstance().getTime()) + "A" + new Random().nextInt(10000);
        Intent intent = new Intent(Upgrade.this, Payment_confirmation.class);
        intent.putExtra("renewal_reg_id", "" + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID));
        intent.putExtra("email", "" + EMAIL_ID);
        intent.putExtra("name", "" + FIRST_NAME);
        intent.putExtra("mobile_no", "" + MOBILE_NO);
        intent.putExtra("state", "" + state_spinner.getSelectedItem().toString());
        intent.putExtra("country", "" + country_spinner.getSelectedItem().toString());
        intent.putExtra("user_board", "" + s_mc_id);
        intent.putExtra("user_class", "" + s_c_id);
        if (!TextUtils.isEmpty(call_type) && call_type.equalsIgnoreCase("RTN")) {
            intent.putExtra("months", "");
            intent.putExtra("amt", "" + String.valueOf(499.0));
            intent.putExtra("amt_id", "6");
            intent.putExtra("discount_code", "");
            intent.putExtra("CALL_TYPE", "RTN");
        } else {
            intent.putExtra("months", "" + subscrn_duration.get(payment_pos));
            intent.putExtra("amt_id", "" + subscrn_id.get(payment_pos));
            intent.putExtra("CALL_TYPE", "NORMAL");
            System.out.println("Get SignUp DISCOUNTED_AMOUNT : " + DISCOUNTED_AMOUNT);
            // A code counts only when the box is checked and the field is not empty. A
            // server-supplied DISCOUNTED_AMOUNT is preferred. Without one, the amount falls back
            // to the same 10% rule used when no code is given.
            if (discount_checkbox.isChecked() && !(discount_txt.getText().toString().equalsIgnoreCase(""))) {
                intent.putExtra("discount_code", "" + discount_txt.getText().toString().trim());
                if (!TextUtils.isEmpty(DISCOUNTED_AMOUNT)) {
                    intent.putExtra("amt", "" + (DISCOUNTED_AMOUNT));
                } else {
                    // Takes 10% off and truncates to an int. For example, "1000" gives 1000 - 100
                    // = 900, and "999" gives 999 - 99.9 = 899.1, which becomes 899.
                    double renew_amun = 0.00;
                    double unformatted_amt = Double.valueOf(subscrn_amt.get(payment_pos));
                    double discount = (unformatted_amt * 10) / 100;
                    System.out.println("Get Upgrage renew Amt 1 : " + discount);
                    System.out.println("Get Upgrage renew Amt 2 : " + unformatted_amt);
                    renew_amun = unformatted_amt - discount;
                    int nw = (int) renew_amun;
                    System.out.println("Get Upgrage renew Amt 3 : " + nw);
                    // REG_TYPE "F" receives the full plan amount string. Every other type receives
                    // the truncated 90% figure.
                    if (!ConfigApp.getKey(Upgrade.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F"))
                        intent.putExtra("amt", "" + String.valueOf(nw));
                    else
                        intent.putExtra("amt", "" + subscrn_amt.get(payment_pos));
                }
            } else {
                double renew_amun = 0.00;
                double unformatted_amt = Double.valueOf(subscrn_amt.get(payment_pos));
                double discount = (unformatted_amt * 10) / 100;
                System.out.println("Get Upgrage renew Amt 1 : " + discount);
                System.out.println("Get Upgrage renew Amt 2 : " + unformatted_amt);
                renew_amun = unformatted_amt - discount;
                int nw = (int) renew_amun;
                System.out.println("Get Upgrage renew Amt 3 : " + nw);
                if (!ConfigApp.getKey(Upgrade.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F"))
                    intent.putExtra("amt", "" + String.valueOf(nw));
                else
                    intent.putExtra("amt", "" + subscrn_amt.get(payment_pos));
                intent.putExtra("discount_code", "");
            }
        }
        // The result for request code 565 reaches the empty branch in onActivityResult, so nothing
        // happens when this screen returns.
        startActivityForResult(intent, 565);
    }

    /**
     * payment_pos -1 means no plan is selected. The three amounts are whole numbers set by the
     * plan adapter, with final_amt = total_amt - discount_amt.
     */
    private int payment_pos = -1, total_amt = 0, discount_amt = 0, final_amt = 0;
    /**
     * Set by onStop so that onStart knows to resume whichever loading step had not finished.
     */
    private boolean requests_stopped = false;
    /**
     * Set in call_gateway and read back as ORDERID when a gateway result arrives, so it has to
     * survive between the two calls.
     */
    String order_no = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for 565 are ignored. Results for ConfigApp.PG_ID are handled only when data is
        // present, and are routed by their STATUS extra.
        if (requestCode == 565) {

        } else if (requestCode == ConfigApp.PG_ID && data != null) {
            // On success the gateway fields are copied, together with the plan, board, class,
            // state, registration id and discount code, into extras for Renewal_success.
            if (data.getExtras().getString("STATUS").equalsIgnoreCase("success")) {
                Bundle extras = new Bundle();
                extras.putString("MID", "" + data.getExtras().getString("MID"));
                extras.putString("ORDERID", "" + order_no);
                extras.putString("TXNAMOUNT", "" + data.getExtras().getString("TXNAMOUNT"));
                extras.putString("CURRENCY", "" + data.getExtras().getString("CURRENCY"));
                extras.putString("TXNID", "" + data.getExtras().getString("TXNID"));
                extras.putString("BANKTXNID", "" + data.getExtras().getString("BANKTXNID"));
                extras.putString("STATUS", "" + data.getExtras().getString("STATUS"));
                // RESPCODE is fixed at "01" rather than copied from the result. TXNDATE is the
                // device date in dd-MMM-yyyy form. TXNTYPE and REFUNDAMT are sent empty.
                extras.putString("RESPCODE", "01");
                extras.putString("RESPMSG", "" + data.getExtras().getString("RESPMSG"));
                extras.putString("TXNDATE", "" + DateFormat.format("dd-MMM-yyyy", new Date().getTime()));
                extras.putString("GATEWAYNAME", "" + data.getExtras().getString("GATEWAYNAME"));
                extras.putString("BANKNAME", "" + data.getExtras().getString("BANKNAME"));
                extras.putString("PAYMENTMODE", "" + data.getExtras().getString("PAYMENTMODE"));
                extras.putString("TXNTYPE", "");
                extras.putString("REFUNDAMT", "");
                // Reads payment_pos again, so the plan selection made before payment must still be
                // set when the result arrives.
                extras.putString("SUBSCRIPTION_ID", "" + subscrn_id.get(payment_pos));
                extras.putString("MAIN_CATEGORY_ID", s_mc_id);
                extras.putString("CATEGORY_ID", s_c_id);
                extras.putString("STATE", "" + state_spinner.getSelectedItem().toString());
                extras.putString("REG_ID", ConfigApp.getKey(Upgrade.this, ConfigApp.REG_ID));
                if (discount_checkbox.isChecked() && !(discount_txt.getText().toString().equalsIgnoreCase("")))
                    extras.putString("DISCOUNT_CODE", "" + discount_txt.getText().toString().trim());
                else
                    extras.putString("DISCOUNT_CODE", "");
                Intent intent = new Intent(Upgrade.this, Renewal_success.class);
                intent.putExtras(extras);
                startActivity(intent);
                // Finishing here removes this screen from the back stack after a successful
                // payment.
                finish();
            } else if (data.getExtras().getString("STATUS").equalsIgnoreCase("failure")) {
                Intent intent = new Intent(Upgrade.this, Premium_Success.class);
                intent.putExtra("RESPCODE", "-1");
                intent.putExtra("RESPMSG", data.getExtras().getString("RESPMSG"));
                intent.putExtra("EMAIL_ID", ConfigApp.getKey(Upgrade.this, ConfigApp.EMAILID));
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches the stored profile for the saved REG_ID and fills the name, address, state, postal
     * code, mobile and email fields. On success it reveals the form layout. It is called after the
     * plan list loads, and again from onStart if EMAIL_ID is still empty.
     */
    private void loadUserHistoryDetails() {

        showProgressDialog("Please wait...");
        System.out.println("In loadUserHistoryDetails");
        String url = ConfigApp.BASEURL + "index.php/capp/user_details/"
                + ConfigApp.getKey(activity, ConfigApp.REG_ID);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("In loadUserHistoryDetails res : " + response);
                Log.d(TAG, "SubSL response is Success");
                hideProgressDialog();
                try {
                    jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        try {
                            // Each object in the array overwrites the fields, so the last object
                            // wins. A missing or JSON null key gives "".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                if (!jsonObject.isNull("FIRST_NAME"))
                                    FIRST_NAME = jsonObject.getString("FIRST_NAME").toString();
                                else
                                    FIRST_NAME = "";

                                if (!jsonObject.isNull("LAST_NAME"))
                                    LAST_NAME = jsonObject.getString("LAST_NAME").toString();
                                else
                                    LAST_NAME = "";

                                if (!jsonObject.isNull("ADDRESS1"))
                                    ADDRESS1 = jsonObject.getString("ADDRESS1").toString();
                                else
                                    ADDRESS1 = "";

                                if (!jsonObject.isNull("STATE"))
                                    STATE = jsonObject.getString("STATE").toString();
                                else
                                    STATE = "";

                                if (!jsonObject.isNull("POSTAL_CODE"))
                                    POSTAL_CODE = jsonObject.getString("POSTAL_CODE").toString();
                                else
                                    POSTAL_CODE = "";

                                if (!jsonObject.isNull("MOBILE_NO"))
                                    MOBILE_NO = jsonObject.getString("MOBILE_NO").toString();
                                else
                                    MOBILE_NO = "";

                                if (!jsonObject.isNull("EMAIL_ID"))
                                    EMAIL_ID = jsonObject.getString("EMAIL_ID").toString();
                                else
                                    EMAIL_ID = "";
                            }
                        } catch (JSONException e) {
                            ConfigApp.FabriclogUser(activity, e);
                            e.printStackTrace();

                        }

                    } else {
                        // An empty array counts as a failure. The form stays hidden and a toast
                        // shows the status text.
                        ret = "Something wrong";
                    }
                } catch (Exception e) {
                    ret = "Something wrong";
                    ConfigApp.FabriclogUser(activity, e);
                    e.printStackTrace();
                }

                // ret is not reset in this method. It still holds "" from SubScriptionList, which
                // calls this method only after success, unless a failure here has set it.
                if (!ret.equalsIgnoreCase("Something wrong")) {
                    layouts.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(Upgrade.this, "" + ret, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In loadUserHistoryDetails err : " + error);
                Log.d(TAG, "LBD Error: " + error.getMessage());
                Toast.makeText(activity, "Server error, try again!", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_userhistorydetails);
    }

    /**
     * Showing checks whether the dialog is already up, so overlapping loaders share one dialog.
     * The first callback to finish hides it for all of them.
     */
    private void showProgressDialog(String message) {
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

    /**
     * Fetches the plan list into the five parallel lists, builds one SubscriptionBean per plan,
     * installs the grid adapter, and then chains to loadUserHistoryDetails. The lists are appended
     * to and never cleared, so this method is only called again from onStart while subscrn_id is
     * still empty.
     */
    private void SubScriptionList() {
        ret = "";
        showProgressDialog("Please wait...");
        System.out.println("In SubScriptionList");
        String url = ConfigApp.BASEURL + "index.php/capp/get_list_of_subscription_amt_for_app";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("In SubScriptionList res : " + response);
                Log.d(TAG, "SubSL response is Success");
                hideProgressDialog();
                try {
                    // A response that is not a JSON array throws here. The outer catch then marks
                    // failure and the plan grid is not built.
                    jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        // If a row is missing a key, rows read before the error stay in the lists
                        // and ret is left unchanged, so the display step below still runs with
                        // what was read.
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                subscrn_id.add(jsonObject.getString("SUBSCRIPTION_ID").toString().trim());
                                subscrn_name.add(jsonObject.getString("SUBSCRIPTION_DESC").toString().trim());
                                subscrn_amt.add(jsonObject.getString("SUBSCRIPTION_AMOUNT").toString().trim());
                                subscrn_duration.add(jsonObject.getString("SUBSCRIPTION_DURATION").toString().trim());
                                special_discount.add(jsonObject.getString("SPECIAL_DISCOUNT").toString().trim());
                            }
                        } catch (JSONException e) {
                            Log.e("Error Message", e.getMessage());
                            ConfigApp.FabriclogUser(activity, e);
                        }

                    } else {
                        ret = "Something wrong";
                    }
                } catch (Exception e) {
                    ret = "Something wrong";
                    ConfigApp.FabriclogUser(activity, e);
                }

                if (!ret.equalsIgnoreCase("Something wrong")) {
                    ArrayList<String> plans = new ArrayList<>();
                    for (int i = 0; i < subscrn_id.size(); i++) {
                        String subscrip_string = subscrn_name.get(i) + " - " + activity.getResources().getString(R.string.rs) + " " + subscrn_amt.get(i).toString();
                        System.out.println("Get subscription value : " + subscrip_string);
                        plans.add(subscrip_string);
                        // Title and color come from the four-entry lists by the same index as the
                        // plan, which matches plan i with title i and color i.
                        subscrBeanArrayList.add(new SubscriptionBean(false, subscrn_id.get(i), subscrp_listtitle.get(i)
                                , subscrn_amt.get(i), subscrn_name.get(i), special_discount.get(i), subscrp_colorlist.get(i)));
                    }
                    if (subscrBeanArrayList != null) {
                        try {
                            // Two columns in vertical orientation. The adapter holds the same
                            // subscrBeanArrayList instance this method filled.
                            gridLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
                            subscrip_upgradercycview.setLayoutManager(gridLayoutManager);
                            customSubscripAdapter = new CustomSubscripAdapter(activity, subscrBeanArrayList);
                            subscrip_upgradercycview.setAdapter(customSubscripAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The profile load happens only after the plans load successfully. When the
                    // plan load fails, EMAIL_ID stays empty and onStart retries from the plan
                    // step.
                    loadUserHistoryDetails();
                } else {
                    Toast.makeText(activity, "Subscription plan not received!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("In SubScriptionList err : " + error);
                Log.d(TAG, "LBD Error: " + error.getMessage());
                Toast.makeText(activity, "Server error, try again!", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_subscriplistupgrade);
    }

    /**
     * Fetches all board/class rows and fills board_list together with the distinct boards and all
     * classes, then resets the board spinner to the new list and the class spinner to a
     * placeholder. The lists are cleared before the request, so earlier data is gone even if the
     * request fails.
     */
    private void loadBoardDetailsVolley() {
        ret = "";
        showProgressDialog("Please wait...");
        System.out.println("In loadBoardDetailsVolley");
        board_list.clear();
        mc_name.clear();
        mc_id.clear();
        c_name.clear();
        c_id.clear();
        String url = ConfigApp.BASEURL + "index.php/capp/board_details";
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("In loadBoardDetailsVolley res : " + response);
                Log.d(TAG, "LBD response is Success");
                hideProgressDialog();
                try {
                    jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        try {
                            // Placeholders go in at index 0 with id "-1", so real entries start at
                            // index 1 in all four lists.
                            mc_name.add(ConfigApp.SELECT_YOUR_BOARD);
                            mc_id.add("-1");
                            c_name.add("Select your Class");
                            c_id.add("-1");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                // Unless selectState is "26", only rows with MAIN_CATEGORY_ID "5"
                                // are kept. This includes the non-India path, where selectState is
                                // still "" unless a state was chosen earlier. With "26" every row
                                // is kept.
                                if (!selectState.equalsIgnoreCase("26")) {
                                    if (jsonObject.getString("MAIN_CATEGORY_ID").toString().trim().equalsIgnoreCase("5")) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("mc_id", jsonObject.getString("MAIN_CATEGORY_ID").toString());
                                        map.put("mc_name", jsonObject.getString("MAIN_CATEGORY_NAME").toString());
                                        map.put("c_id", jsonObject.getString("CATEGORY_ID").toString());
                                        map.put("c_name", jsonObject.getString("CATEGORY_NAME").toString());
                                        board_list.add(map);
                                        // The contains check adds each board once, in the order of
                                        // first appearance. Rows (5, X) and (5, Y) give mc_id
                                        // ["-1", "5"] and c_id ["-1", X, Y].
                                        if (!mc_id.contains(jsonObject.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                            mc_id.add(jsonObject.getString("MAIN_CATEGORY_ID").toString().trim());
                                            mc_name.add(jsonObject.getString("MAIN_CATEGORY_NAME").toString().trim());
                                        }
                                        c_id.add(jsonObject.getString("CATEGORY_ID").toString().trim());
                                        c_name.add(jsonObject.getString("CATEGORY_NAME").toString().trim());
                                    }
                                } else {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("mc_id", jsonObject.getString("MAIN_CATEGORY_ID").toString());
                                    map.put("mc_name", jsonObject.getString("MAIN_CATEGORY_NAME").toString());
                                    map.put("c_id", jsonObject.getString("CATEGORY_ID").toString());
                                    map.put("c_name", jsonObject.getString("CATEGORY_NAME").toString());
                                    board_list.add(map);
                                    if (!mc_id.contains(jsonObject.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                        mc_id.add(jsonObject.getString("MAIN_CATEGORY_ID").toString().trim());
                                        mc_name.add(jsonObject.getString("MAIN_CATEGORY_NAME").toString().trim());
                                    }
                                    c_id.add(jsonObject.getString("CATEGORY_ID").toString().trim());
                                    c_name.add(jsonObject.getString("CATEGORY_NAME").toString().trim());
                                }
                            }
                        } catch (JSONException e) {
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

                if (!ret.equalsIgnoreCase("Something wrong")) {
                    // The board adapter is built on the mc_name list itself, with the placeholder
                    // first.
                    board_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, mc_name) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(15);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }

                    };
                    board_spinner.setAdapter(board_adapter);

                    // This class placeholder is ConfigApp.SELECT_YOUR_GRADE, the text the upgrade
                    // button checks for an unchosen class.
                    class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_GRADE}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(15);
                            ((TextView) v).setTextColor(Color.GRAY);
                            return v;
                        }

                    };
                    class_spinner.setAdapter(class_adapter);
                } else {
                    Toast.makeText(activity, "Data Error : " + ret, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            // On a network error only the dialog is hidden. The board lists stay cleared and no
            // message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "LBD Error: " + error.getMessage());
                hideProgressDialog();
            }
        });
        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_boarddetails);
    }

    /**
     * Finds the id of the selected board, counts its rows in board_list, and fills a class array
     * with a placeholder followed by those class names in row order.
     */
    public void update_board() {
        int mc_id_index = 0;
        for (int j = 0; j < mc_id.size(); j++) {
            if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(mc_name.get(j))) {
                // The id is parsed as an int, so board ids must be integer strings. When several
                // names match, the last one wins. When none match, mc_id_index stays 0 and only
                // rows with id "0" are counted.
                mc_id_index = Integer.parseInt(mc_id.get(j).toString());
            }
        }
        int size_l = 0;
        for (int i = 0; i < board_list.size(); i++) {
            if (board_list.get(i).get("mc_id").equalsIgnoreCase("" + mc_id_index))
                size_l++;
        }
        // A board with three classes gives size_l 3 and arrays of length 4: index 0 holds the
        // placeholder and indexes 1 to 3 hold the classes. cs_id is filled the same way but only
        // cs goes to the adapter.
        int x = 1;
        String[] cs = new String[size_l + 1];
        String[] cs_id = new String[size_l + 1];
        cs[0] = "Select your Class";
        cs_id[0] = "-1";
        for (int i = 0; i < board_list.size(); i++) {
            if (board_list.get(i).get("mc_id").equalsIgnoreCase("" + mc_id_index)) {
                cs[x] = board_list.get(i).get("c_name");
                cs_id[x] = board_list.get(i).get("c_id");
                x++;
            }
        }
        class_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, cs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }

        };
        class_spinner.setAdapter(class_adapter);
    }

    /**
     * Cancels the plan and profile requests by tag, hides the shared dialog, and sets
     * requests_stopped so that onStart can restart whichever step did not finish. The board
     * request is not cancelled by tag here.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_subscriplistupgrade);
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_userhistorydetails);
        hideProgressDialog();
        requests_stopped = true;
    }

    /**
     * Uses the view that currently has focus. With no focused view, the keyboard is left as it is.
     */
    public void hideKeyBoard() {
        InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v != null) {
            in.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Only a restart after onStop reloads anything. When no plans were loaded the whole chain runs
     * again; when plans exist but EMAIL_ID is empty, only the profile is fetched.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        if (requests_stopped) {
            requests_stopped = false;
            if (subscrn_id.isEmpty())
                SubScriptionList();
            else if (TextUtils.isEmpty(EMAIL_ID))
                loadUserHistoryDetails();
        }
    }

    /**
     * A single-choice list of plan cards. selectedPosition records the chosen card, and every
     * click copies that plan's amounts into the activity's payment fields.
     */
    public class CustomSubscripAdapter extends RecyclerView.Adapter<CustomSubscripAdapter.MyViewHolder> {
        public ArrayList<SubscriptionBean> subscriptionBeanArrayList;
        private LayoutInflater inflater;
        private Context context;
        /**
         * -1 means no card is checked. It stays -1 until the first click, so payment_pos stays -1
         * until then as well.
         */
        private int selectedPosition = -1;// no selection by default

        /**
         * Keeps the list it is given rather than a copy, so later changes to that list show up
         * here.
         */
        public CustomSubscripAdapter(Context context, ArrayList<SubscriptionBean> subscriptionBeans) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.subscriptionBeanArrayList = subscriptionBeans;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.subscription_listitem_layout, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            holder.subscritem_titletv.setText(subscriptionBeanArrayList.get(position).getSubscrip_name());
            // The color string is parsed with Color.parseColor, so it must be in a form such as
            // "#ad48e6".
            holder.subscritem_titletv.setTextColor(Color.parseColor(subscriptionBeanArrayList.get(position).getSubscrip_color()));
            holder.subscritem_amttv.setText(getString(R.string.rs) + subscriptionBeanArrayList.get(position).getSubscrip_amt());
            holder.subscritem_monthtv.setText(subscriptionBeanArrayList.get(position).getSubscrip_month());
            holder.subscritem_clrvw.setBackgroundColor(Color.parseColor(subscriptionBeanArrayList.get(position).getSubscrip_color()));

            // Checked state comes from selectedPosition on every bind, so a recycled view never
            // keeps a stale check mark.
            holder.subscritem_radiobtn.setChecked(position == selectedPosition);
            // Both the radio button and the whole row carry the position as a tag, so
            // itemCheckChanged can read it from whichever view was clicked.
            holder.subscritem_radiobtn.setTag(position);
            holder.subscritem_rlv.setTag(position);
            holder.subscritem_radiobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemCheckChanged(v);
                }
            });
            holder.subscritem_rlv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemCheckChanged(v);
                }
            });
        }

        /**
         * Reads the clicked position, rebinds every card so that only that one is checked, and
         * sets the plan amounts. For example, an amount of "1000" with a discount of "200" gives
         * final_amt 800, and the three labels show 1000, 200 and 800.
         */
        private void itemCheckChanged(View v) {
            System.out.println("Get update board data get 1");
            selectedPosition = (int) v.getTag();
            notifyDataSetChanged();

            if (selectedPosition != -1) {
                payment_pos = selectedPosition;
                // Integer.parseInt requires the amount and discount strings to be plain integers
                // such as "1000". A value like "1000.00" throws NumberFormatException.
                total_amt = Integer.parseInt(subscriptionBeanArrayList.get(selectedPosition).getSubscrip_amt());
                System.out.println("Get RegFragement sub1 : " + total_amt);
                discount_amt = Integer.parseInt(subscriptionBeanArrayList.get(selectedPosition).getSubscrip_discount());
                final_amt = total_amt - discount_amt;
                subscrplan_amttv.setText(" " + getString(R.string.rs) + String.valueOf(total_amt));
                subscrplan_discountamttv.setText(" " + getString(R.string.rs) + String.valueOf(discount_amt));
                subscrplan_finalamttv.setText(" " + getString(R.string.rs) + String.valueOf(final_amt));
            } else {
                payment_pos = -1;
            }
        }

        /**
         * When a card is checked, shows a toast describing it and returns its amount string.
         * Otherwise returns "".
         */
        public String getSelectedItem() {
            if (selectedPosition != -1) {
                Toast.makeText(context, "Selected Item : " + String.valueOf(subscriptionBeanArrayList.get(selectedPosition)), Toast.LENGTH_SHORT).show();
                return subscriptionBeanArrayList.get(selectedPosition).getSubscrip_amt();
            }
            return "";
        }

        @Override
        public int getItemCount() {
            return subscriptionBeanArrayList.size();
        }

        /**
         * Caches the card's child views once per inflated view. The click target is
         * subscritem_rlv, the whole card, alongside the radio button.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout subscritem_rlv;
            private TextView subscritem_titletv;
            private View subscritem_clrvw;
            private TextView subscritem_amttv;
            private TextView subscritem_monthtv;
            private RadioButton subscritem_radiobtn;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                subscritem_rlv = (LinearLayout) itemView.findViewById(R.id.subscritem_rlv);
                subscritem_titletv = (TextView) itemView.findViewById(R.id.subscritem_titletv);
                subscritem_amttv = (TextView) itemView.findViewById(R.id.subscritem_amttv);
                subscritem_monthtv = (TextView) itemView.findViewById(R.id.subscritem_monthtv);
                subscritem_radiobtn = (RadioButton) itemView.findViewById(R.id.subscritem_radiobtn);
                subscritem_clrvw = itemView.findViewById(R.id.subscritem_clrvw);
            }
        }

    }

    // Verifies the entered discount code with the server
    class load_discount_details extends AsyncTask<Void, Void, String> {
        /**
         * This ret belongs to the task and hides the activity's ret within the task, so the two
         * never interfere.
         */
        String ret = "";

        /**
         * Each run creates its own dialog in the activity's pd field and hides the old status text
         * until the new result arrives.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Upgrade.this);
            pd.setMessage("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            valid_code_txt.setVisibility(View.GONE);
        }

        /**
         * Runs off the UI thread. The URL holds the entered code, plus the selected plan's id only
         * when a plan is chosen. Without a connection no fetch happens and the earlier arr is
         * used.
         */
        @Override
        protected String doInBackground(Void... params) {
            if (ConfigApp.isInternetAvailable(Upgrade.this)) {
                jParser = new JSONParser();
                String link;
                if (payment_pos == -1)
                    link = ConfigApp.BASEURL + "index.php/capp/discount_code_check/" + discount_txt.getText().toString();
                else
                    link = ConfigApp.BASEURL + "index.php/capp/discount_code_check/" + discount_txt.getText().toString() + "/" + subscrn_id.get(payment_pos);
                arr = jParser.getJSONArrayFromUrl(link);
            }
            // A null arr throws NullPointerException, which the outer catch turns into "Something
            // wrong". An empty array gives the same result.
            try {
                if (arr.length() > 0) {
                    try {
                        // Every object overwrites the shared code fields, so the last object
                        // decides the status and the message.
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            CODE_STATUS = values.getString("CODE_STATUS").toString();
                            if (CODE_STATUS.equalsIgnoreCase("1")) {
                                // DISCOUNTED_AMOUNT is read only when a plan is selected; without
                                // a plan the server response is not expected to carry it.
                                if (payment_pos != -1)
                                    DISCOUNTED_AMOUNT = values.getString("DISCOUNTED_AMOUNT").toString();
                                capping_count = values.getString("capping_count").toString();
                                registered_count = values.getString("registered_count").toString();
                                CODE = values.getString("CODE").toString();
                            } else if (CODE_STATUS.equalsIgnoreCase("0")) {
                                CODE = values.getString("CODE").toString();
                            }
                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(Upgrade.this, null)
                                .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                        Log.e("Error Message", e.getMessage());
                    }

                } else {
                    ret = "Something wrong";
                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(Upgrade.this, null)
                        .getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
                ret = "Something wrong";
            }
            return ret;
        }

        /**
         * Dismisses this run's dialog, then shows the code status, the cap notice, or a toast when
         * the fetch failed.
         */
        @Override
        protected void onPostExecute(String ret) {
            // dispose the dialog
            if (pd != null & pd.isShowing()) {
                pd.dismiss();
            }

            if (!ret.equalsIgnoreCase("Something wrong")) {
                valid_code_txt.setVisibility(View.VISIBLE);
                if (CODE_STATUS.equalsIgnoreCase("1")) {
                    // The counts are compared as integers. With capping_count "100" and
                    // registered_count "120" the user sees "Already 100 registrations..." until a
                    // tap on the text sets capping_shown. This text gets no color here.
                    if (Integer.parseInt(registered_count) > Integer.parseInt(capping_count) && !capping_shown) {
                        valid_code_txt.setText("Already " + capping_count + " registrations are done. To avail this offer please click it");
                    } else {
                        if (payment_pos == -1) {
                            valid_code_txt.setText(Html.fromHtml(CODE) + " Select plan to check the discount amount");
                        } else {
                            valid_code_txt.setText("" + Html.fromHtml(CODE));
                        }
                        valid_code_txt.setTextColor(Color.GREEN);
                    }
                    // Runs whether or not the cap notice was shown. It requires DISCOUNTED_AMOUNT
                    // to be an integer string, because Integer.parseInt throws on anything else.
                    if (payment_pos != -1)
                        sub_amt = Integer.parseInt(DISCOUNTED_AMOUNT);
                } else if (CODE_STATUS.equalsIgnoreCase("0")) {
                    // A rejected code shows the server's message in red. No amounts change, and
                    // DISCOUNTED_AMOUNT keeps any value left by an earlier accepted code.
                    valid_code_txt.setTextColor(Color.RED);
                    valid_code_txt.setText("" + Html.fromHtml(CODE));
                }
            } else {
                Toast.makeText(Upgrade.this, ret, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
