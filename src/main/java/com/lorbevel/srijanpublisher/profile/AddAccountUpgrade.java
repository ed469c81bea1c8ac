/*
 * Lets an existing account choose a subscription plan, confirm its country, state, city, board and
 * class, and optionally check a discount code, then opens PaymentSiblingConfrm with the choices.
 * onCreate wires the views and listeners and starts SubscriptionListAsync. When that succeeds it
 * starts load_user_details, which preselects the stored state and starts update_cityname. Choosing
 * a state, or a country other than India, starts load_board_details; choosing a board then fills
 * the class spinner through update_board. The inner tasks pass data through shared activity fields
 * instead of return values: the JSON scratch fields, the lists behind each spinner, the user
 * detail strings and the single ProgressDialog pd. The Continue button checks the selections in a
 * fixed order before call_gateway reads payment_pos, the plan lists and the resolved board and
 * class ids.
 */
package com.lorbevel.srijanpublisher.profile;

import android.app.Activity;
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
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.register.Country;
import com.lorbevel.srijanpublisher.register.PaymentSiblingConfrm;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every AsyncTask below is an inner class so it can read and write this activity's fields
 * directly. Their pre and post callbacks run on the main thread, but their doInBackground bodies
 * write many of the same fields from a worker thread.
 */
public class AddAccountUpgrade extends  AppCompatActivity {

    /*
    * For GA
    * */
    Tracker t;
    /**
     * Holds this activity so listeners and inner tasks can use it as a Context.
     */
    private Activity activity;


    /**
     * Variable declaration
     *
     * */
    int pos = 1, payment_pos = -1, sub_amt=0;
    ArrayList<HashMap<String, String>> subscription_List;
    private SubscriptionListAsync subscriptionListAsync;
    /**
     * onStop cancels lbd, the current board task; the other task references are only kept here.
     */
    load_user_details lud;
    load_board_details lbd;
    /**
     * One ProgressDialog shared by SubscriptionListAsync, load_discount_details and
     * load_user_details. Each onPreExecute replaces it with a new dialog, and each onPostExecute
     * dismisses whichever dialog the field holds at that moment.
     */
    ProgressDialog pd;


    /**
     * Rebuilt on every call_gateway call from the current hour and a random number.
     */
    String order_no = "";


    /**
     * Reference Variable declaration
     *
     * */
    Spinner state, city,country_spinner;
    /**
     * Containers for the state and city rows. They are hidden for any country other than India,
     * and while hidden the Continue checks for state and city are skipped.
     */
    LinearLayout city_splv,state_splv;
    EditText fname, lname, email, password, address, mobile, postal;

    Spinner board_spinner, class_spinner;
    Button continue_btn,verify_btn;
    EditText discount_txt;
    /**
     * Shows the server's message for the typed code; a click on it also acknowledges the
     * registration cap notice.
     */
    TextView valid_code_txt;

    LinearLayout layouts;

    ListView subscription_listview;
    CheckBox discount_checkbox;

	TextView ack_2;


    /**
     * Array declaration
     *
     * */
    ArrayAdapter<String> state_adapter, city_adapter;
    /**
     * Filled by update_cityname for the selected state. city_name backs the city spinner's adapter
     * and starts with the "Select City" placeholder whenever at least one city matches.
     */
    ArrayList<String> city_id, city_name;

    /**
     * Scratch JSON fields shared by the tasks: values holds the current row while a task walks its
     * array, and jsonProductObject holds the current city record.
     */
    JSONObject values, jsonProductObject;
    InputStream is;
    /**
     * jParser and arr are replaced by whichever network task fetches last. A task that finds no
     * connection skips its fetch and reads whatever arr already holds.
     */
    JSONParser jParser;
    JSONArray arr;

    private ArrayAdapter<Country> country_adapter;

    CheckBox ack;

	
    /**
     * Index 0 is the placeholder, so the index of a state in this array is the value stored in pos
     * and selectState. update_cityname matches that index against city ids, and load_board_details
     * compares it with 26. Reordering or inserting entries therefore changes which cities and
     * boards appear for a state.
     */
    String[] state_name =new String[]{"Select State","Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar", "Chhattisgarh", "Delhi", "Goa", "Gujarat",
            "Haryana", "Himachal Pradesh", "Jammu & Kashmir", "Jharkhand", "Karnataka", "Kerala", "Madhya Pradesh", "Maharastra",
            "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Orissa", "Pondicherry", "Punjab", "Rajasthan", "Sikkim",
            "Tamil Nadu", "Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal"};
    private Map<String, String> paramMap;


    /**
     * Variables declaration
     *
     * */
    ArrayList<String> subscrn_id, subscrn_name, subscrn_amt,subscrn_duration;
    ArrayAdapter<String> board_adapter, class_adapter;
    /**
     * first_time_board and first_time_state make the board and state listeners ignore their first
     * selection callback. capping_shown turns true once the user clicks the code message; after
     * that, a code past its cap is shown as valid.
     */
    boolean first_time_board = false, first_time_state = false, capping_shown = false, first_time_country = false;
    /**
     * s_mc_id and s_c_id are the board and class ids resolved from the spinner texts when Continue
     * is clicked. The discount fields are written by load_discount_details. CODE_STATUS is "1" for
     * an accepted code and "0" for a rejected one, and CODE holds the HTML message to display.
     */
    String s_mc_id = "", s_c_id = "", DISCOUNTED_AMOUNT = "", capping_count = "", registered_count = "", CODE = "", CODE_STATUS = "";
    /**
     * board_list keeps one map per board-class row, with keys mc_id, mc_name, c_id and c_name.
     * mc_id and mc_name are parallel lists of distinct boards headed by the placeholder with id
     * -1. c_id and c_name list every class row in fetch order.
     */
    ArrayList<HashMap<String, String>> board_list;
    ArrayList<String> mc_id, mc_name,c_id, c_name;

    /**
     * Filled by load_user_details from the account record. JSON nulls and missing keys become
     * empty strings, so the later case-insensitive checks against STATE and CITY compare plain
     * strings.
     */
    String EMAIL_ID = "", FIRST_NAME = "", LAST_NAME = "", ADDRESS1 = "", CITY = "", STATE = "", POSTAL_CODE = "", MOBILE_NO = "";
    /**
     * Index of the chosen state as text. It stays empty until a state is chosen, so a board load
     * before that takes the filtered branch in load_board_details.
     */
    private String selectState = "";
    /**
     * Registration id taken from the launching Intent's reg_id extra. It is appended to the
     * user_details URL and forwarded to the payment screen as renewal_reg_id.
     */
    private String REGID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes uncaught exceptions from any thread of the process to ExceptionHandler. It is
        // installed before setContentView so failures while inflating the layout also reach it.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.upgrade_layout);

        activity = this;
        /**
         *
         * Get the shared tracker instance.
         *
         * */
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // One screen view is sent for each creation of this activity, under the screen name set on
        // the next line.
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("AddAccountUpgrade");
        t.send(new HitBuilders.ScreenViewBuilder().build());


        /**
         *
         * Reference variable initialization
         *
         * */
        board_spinner = (Spinner)findViewById(R.id.board_spinner);
        class_spinner = (Spinner)findViewById(R.id.class_spinner);
        discount_txt = (EditText)findViewById(R.id.discount_txt);
        discount_checkbox = (CheckBox)findViewById(R.id.discount_checkbox);
        subscription_listview = (ListView)findViewById(R.id.payment_layout);
        continue_btn = (Button)findViewById(R.id.register);
        verify_btn = (Button)findViewById(R.id.verify_btn);
        valid_code_txt = (TextView)findViewById(R.id.valid_code_txt);

        fname = (EditText)findViewById(R.id.f_name);
        lname = (EditText)findViewById(R.id.l_name);
        email = (EditText)findViewById(R.id.email_id);
        password = (EditText)findViewById(R.id.password);
        address = (EditText)findViewById(R.id.address);
        mobile = (EditText)findViewById(R.id.mob_no);
        postal = (EditText)findViewById(R.id.postal_code);
        country_spinner = (Spinner)findViewById(R.id.country_spinner);
        state = (Spinner)findViewById(R.id.state_spinner);
        city = (Spinner)findViewById(R.id.city_spinner);
        layouts = (LinearLayout)findViewById(R.id.layouts);

        state_splv=(LinearLayout)findViewById(R.id.state_splv);
        city_splv=(LinearLayout)findViewById(R.id.city_splv);
        ack = (CheckBox)findViewById(R.id.ack);
		ack_2 = (TextView)findViewById(R.id.ack_2);
	
        /**
         *
         * Set the toolbar
         *
         * */

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow is shown without the app icon. Its click is routed to onBackPressed below,
        // so it behaves like the system Back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /**
         * Set the text for the Continue button
         *
         * */
        if( ConfigApp.getKey(activity,ConfigApp.REG_TYPE).equalsIgnoreCase("E")||
                ConfigApp.getKey(activity,ConfigApp.REG_TYPE).equalsIgnoreCase("C")||
                ConfigApp.getKey(activity,ConfigApp.REG_TYPE).equalsIgnoreCase("G")){
            // Registration types E, C and G label the button RENEWAL, and type F labels it
            // UPGRADE; any other type keeps the label from the layout. The click handler does the
            // same thing whatever the label.
            continue_btn.setText("RENEWAL");
        } else{
            if (ConfigApp.getKey(activity,ConfigApp.REG_TYPE).equalsIgnoreCase("F")){
                continue_btn.setText("UPGRADE");
            }
        }

		// The terms text is made clickable and underlined so it reads as a link. A click opens the
		// terms page under ConfigApp.BASEURL through ACTION_VIEW, so another app shows it.
		ack_2.setClickable(true);
        ack_2.setMovementMethod(LinkMovementMethod.getInstance());
        ack_2.setPaintFlags(ack_2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ack_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigApp.BASEURL + "m/termcondition.htm"));
                startActivity(myIntent);
            }
        });
		
        // Precondition: the launching Intent must carry extras, because the result of getExtras()
        // is used directly.
        REGID = getIntent().getExtras().getString("reg_id");

        /**
         *
         *Array initialization
         *
         * */
        board_list = new ArrayList<HashMap<String, String>>();
        city_id = new ArrayList<String>();
        city_name = new ArrayList<String>();
        mc_id = new ArrayList<String>();
        mc_name = new ArrayList<String>();
        c_id = new ArrayList<String>();
        c_name = new ArrayList<String>();
        subscrn_id = new ArrayList<String>();
        subscrn_name = new ArrayList<String>();
        subscrn_amt = new ArrayList<String>();
        subscrn_duration = new ArrayList<String>();
        subscription_List = new ArrayList<HashMap<String, String>>();

        /**
         *
         * Spinner state initialization
         *
         * */
        state_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,  new String[]{"Select State"}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every adapter in this class overrides getView the same way. Only the view of the
                // closed spinner is set to 15sp gray text; the dropdown rows come from
                // getDropDownView and keep their default look.
                final TextView tv = (TextView) super.getView(position, convertView,parent);
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);
                return tv;
            }
        };
        state.setAdapter(state_adapter);

        /**
         *
         * Spinner city initialization
         *
         * */
        city_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,  new String[]{"Select City"}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);
                return tv;
            }
        };
        city.setAdapter(city_adapter);
        /**
         *
         * setCountryCodes
         *
         * */
        setupCountryCodes();
        // State and city rows start visible; the country listener hides them for any country other
        // than India.
        state_splv.setVisibility(View.VISIBLE);
        city_splv.setVisibility(View.VISIBLE);
        /**
         *
         * Spinner country on item click update board
         *
         * */
        country_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Three cases shape the form. The placeholder resets state, city, board and class
                // to their placeholders. India shows the state and city rows and loads the full
                // state_name list, leaving boards until a state is picked. Any other country hides
                // state and city, resets board and class, and fetches boards at once when a
                // connection is available.
                if(!country_spinner.getSelectedItem().toString().equalsIgnoreCase("-- Select Country --")){
                    ((Country)(country_spinner.getSelectedItem())).getDialCode();
                    // Countries are compared by name, ignoring case; the selected item is read as
                    // a Country object.
                    if(((Country)(country_spinner.getSelectedItem())).getName().equalsIgnoreCase("India")) {
                        state_splv.setVisibility(View.VISIBLE);
                        city_splv.setVisibility(View.VISIBLE);
                        state_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, state_name) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                final TextView tv = (TextView) super.getView(position, convertView, parent);
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                return tv;
                            }
                        };
                        state.setAdapter(state_adapter);
                    }
                    else {
                        state_splv.setVisibility(View.GONE);
                        city_splv.setVisibility(View.GONE);
                        board_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Board"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                final TextView tv = (TextView) super.getView(position, convertView, parent);
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                return tv;
                            }
                        };
                        board_spinner.setAdapter(board_adapter);

                        class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                final TextView tv = (TextView) super.getView(position, convertView, parent);
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                return tv;
                            }
                        };
                        class_spinner.setAdapter(class_adapter);
                        // Without a connection no board request is sent, so the board spinner
                        // keeps only its placeholder.
                        if(ConfigApp.isInternetAvailable(activity)) {
                            lbd = new load_board_details();
                            lbd.execute();
                        }

                    }

                }else{
                    state_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,  new String[]{"Select State"}){
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            final TextView tv = (TextView) super.getView(position, convertView,parent);
                            tv.setTextSize(15);
                            tv.setTextColor(Color.GRAY);
                            return tv;
                        }
                    };
                    state.setAdapter(state_adapter);

                    /**
                     *
                     * Spinner city initialization
                     *
                     * */
                    city_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,  new String[]{"Select City"}){
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            final TextView tv = (TextView) super.getView(position, convertView, parent);
                            tv.setTextSize(15);
                            tv.setTextColor(Color.GRAY);
                            return tv;
                        }
                    };
                    city.setAdapter(city_adapter);

                    board_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Board"}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            final TextView tv = (TextView) super.getView(position, convertView, parent);
                            tv.setTextSize(15);
                            tv.setTextColor(Color.GRAY);
                            return tv;
                        }
                    };
                    board_spinner.setAdapter(board_adapter);

                    class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            final TextView tv = (TextView) super.getView(position, convertView, parent);
                            tv.setTextSize(15);
                            tv.setTextColor(Color.GRAY);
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


        // Initial board and class adapters. They hold only placeholders until load_board_details
        // or update_board replaces them.
        board_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Board"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);
                return tv;
            }
        };
        board_spinner.setAdapter(board_adapter);


        class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,  new String[]{"Select your Class"}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView tv = (TextView) super.getView(position, convertView,parent);
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);
                return tv;
            }
        };
        class_spinner.setAdapter(class_adapter);

        board_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports a selection when it is first laid out. That callback only sets
                // first_time_board, so the class spinner is not reset before any board data
                // exists.
                if(first_time_board) {
                    // After the first callback, choosing the placeholder resets the class list,
                    // and choosing a real board rebuilds the class list from board_list through
                    // update_board.
                    if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                        class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                final TextView tv = (TextView) super.getView(position, convertView, parent);
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                return tv;
                            }
                        };
                        class_spinner.setAdapter(class_adapter);
                    } else {
                        System.out.println("Get Board spinner else ***");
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


        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first state callback is skipped in the same way as the board listener's, by
                // setting first_time_state.
                if (first_time_state) {
                    if (!state.getSelectedItem().toString().equalsIgnoreCase("Select State")) {
                        // The index is stored rather than the name, because update_cityname
                        // matches it to city ids. selectState must be set before
                        // load_board_details starts, since that task reads it to decide which
                        // boards to keep. Example: the third entry after the placeholder sets pos
                        // to 3 and keeps only cities whose id is "3".
                        pos = state.getSelectedItemPosition();
                        selectState = String.valueOf(pos);

                        // Both tasks run at the same time and fill different lists. The try only
                        // covers starting the tasks, not their results.
                        try {
                            update_cityname cityasync = new update_cityname();
                            cityasync.execute();
                            lbd = new load_board_details();
                            lbd.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Choosing the placeholder puts city, board and class back to their
                        // placeholders, so a board from the previous state cannot be submitted.
                        city_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select City"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                final TextView tv = (TextView) super.getView(position, convertView, parent);
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                return tv;
                            }
                        };
                        city.setAdapter(city_adapter);


                        board_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Board"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                final TextView tv = (TextView) super.getView(position, convertView, parent);
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
                                return tv;
                            }
                        };
                        board_spinner.setAdapter(board_adapter);

                        class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                final TextView tv = (TextView) super.getView(position, convertView, parent);
                                tv.setTextSize(15);
                                tv.setTextColor(Color.GRAY);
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

        // The code field and its verify button are shown only while the checkbox is ticked.
        // Unticking hides them but leaves CODE_STATUS and sub_amt unchanged.
        discount_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    discount_txt.setVisibility(View.VISIBLE);
                    verify_btn.setVisibility(View.VISIBLE);
                } else{
                    discount_txt.setVisibility(View.GONE);
                    verify_btn.setVisibility(View.GONE);
                }
            }
        });


        valid_code_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the message marks the cap notice as seen, so later checks report the
                // code as valid even past its cap. It then shows CODE again, adding a prompt to
                // pick a plan when none is selected, green for status 1 and red for 0.
                capping_shown = true;
                if(payment_pos == -1) {
                    // Joining the parsed HTML with a String keeps only its text, not its styling.
                    valid_code_txt.setText(Html.fromHtml(CODE) + " Select plan to check the discount amount");
                } else{
                    valid_code_txt.setText("" + Html.fromHtml(CODE));
                }
                if(CODE_STATUS.equalsIgnoreCase("1")){
                    valid_code_txt.setTextColor(Color.GREEN);
                } else if(CODE_STATUS.equalsIgnoreCase("0")){
                    valid_code_txt.setTextColor(Color.RED);
                }
            }
        });

        verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field gets an error instead of a server request. Otherwise the keyboard
                // is hidden and the code is checked, with the selected plan's id if one is chosen.
                if(!discount_txt.getText().toString().equalsIgnoreCase("")){
                    hideKeyBoard();
                    load_discount_details ld = new load_discount_details();
                    ld.execute();
                } else{
                    discount_txt.setError("Please enter your code");
                }
            }
        });

        // Plans load first. Their success starts load_user_details, so the stored state and city
        // are applied only after the plan list is in place.
        subscriptionListAsync = new SubscriptionListAsync();
        subscriptionListAsync.execute();

        // Single-choice mode shows the radio buttons of simple_list_item_single_choice. The click
        // handler unchecks every row before checking the clicked one.
        subscription_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        subscription_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                payment_pos = position;
                for (int i = 0; i < subscription_listview.getCount(); i++) {
                    subscription_listview.setItemChecked(i, false);
                }
                subscription_listview.setItemChecked(position, true);
                // subscrn_amt holds whole-number strings built by SubscriptionListAsync, so
                // parseInt succeeds for its rows. The row position indexes all four plan lists in
                // parallel.
                sub_amt = Integer.parseInt(subscrn_amt.get(payment_pos).toString());
                // A code that was already accepted is checked again with the new plan's id, so
                // DISCOUNTED_AMOUNT and sub_amt follow the newly chosen plan.
                if(discount_checkbox.isChecked() && CODE_STATUS.equalsIgnoreCase("1")){
                    load_discount_details ld = new load_discount_details();
                    ld.execute();
                }
            }
        });



        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears an earlier terms error, so it only shows again if the checkbox is still
                // unticked.
                ack.setError(null);
                // Board and class ids are resolved from the displayed names. When several rows
                // match, the last one wins; when none match, the ids keep their values from an
                // earlier click. Class names are matched only within the resolved board, so two
                // boards that share a class name still yield the right c_id.
                for(int i = 0; i < board_list.size(); i ++){
                    if(board_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("mc_name"))){
                        s_mc_id = "" + board_list.get(i).get("mc_id");
                    }
                }
                for(int i = 0; i < board_list.size(); i ++){
                    if(class_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("c_name"))
                            && s_mc_id.equalsIgnoreCase(board_list.get(i).get("mc_id"))){
                        s_c_id = board_list.get(i).get("c_id");
                    }
                }
                // The checks run in a fixed order and only the first failure is reported: plan,
                // country, state and city (only while their rows are visible), board, class, then
                // the terms checkbox.
                if(payment_pos == -1){
                    Toast.makeText(activity, "Please select a payment",Toast.LENGTH_SHORT).show();
                }  else if (country_spinner.getSelectedItem().toString().equalsIgnoreCase("-- Select Country --")){
                    Toast.makeText(activity, "Please Select Country",Toast.LENGTH_SHORT).show();
                    country_spinner.requestFocus();
                }
                else if (state.getSelectedItem().toString().equalsIgnoreCase("Select State") && state_splv.getVisibility() == View.VISIBLE){
                    Toast.makeText(activity, "Please select state",Toast.LENGTH_SHORT).show();
                    state.requestFocus();
                }else if (city.getSelectedItem().toString().equalsIgnoreCase("Select City") && city_splv.getVisibility() == View.VISIBLE) {
                    Toast.makeText(activity, "Please select city", Toast.LENGTH_SHORT).show();
                    city.requestFocus();
                }  else if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                    Toast.makeText(activity, "Please select your board", Toast.LENGTH_SHORT).show();
                    board_spinner.requestFocus();
                } else if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_GRADE)) {
                    Toast.makeText(activity, "Please select your Class", Toast.LENGTH_SHORT).show();
                    class_spinner.requestFocus();
                } else if (!ack.isChecked()) {
                    ack.setError("Please check Terms & Conditions");
                    ack.requestFocus();
                }
                else{
                    // The keyboard is hidden before the payment screen opens.
                    hideKeyBoard();
                    call_gateway();
                }
            }
        });
    }


    //setupCountryCodes

    private void setupCountryCodes(){
        // Country items come from Utils.getCountries. The selection listener reads them as Country
        // objects and compares their toString() with the placeholder text.
        ArrayList<Country> countries = Utils.getCountries(activity);
        if(countries != null){
            /**
             *
             * set up to country spinner
             *
             * */
            country_adapter = new ArrayAdapter<Country>(activity, android.R.layout.simple_spinner_dropdown_item, countries){

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final TextView tv = (TextView) super.getView(position, convertView, parent);
                    tv.setTextSize(15);
                    tv.setTextColor(Color.GRAY);
                    return tv;
                }
            };
            country_spinner.setAdapter(country_adapter);
        }
    }


    //Method to open the payment confirmation screen
    public void call_gateway(){

        /**
         *
         * Creating random order number
         *
         * */
        SimpleDateFormat dFormat = new SimpleDateFormat("ddMMyyyyHH");
        // The order number is W2S, then the current time as day, month, year and hour (ten
        // digits), then A and a random number from 0 to 9999 without zero padding. Example: a
        // random value of 42 gives the suffix "A42".
        String formatted_date = dFormat.format(Calendar.getInstance().getTime());
        String random_no = "" + new Random().nextInt(10000);
        order_no = "W2S" + formatted_date + "A" + random_no;
        // The plan fields are read at payment_pos, so this must only run after the Continue checks
        // have confirmed it is not -1. amt comes from subscrn_amt, not from the sub_amt field.
        Intent intent = new Intent(activity, PaymentSiblingConfrm.class);
        intent.putExtra("renewal_reg_id", "" + REGID);
        intent.putExtra("email", "" + EMAIL_ID);
        intent.putExtra("months", "" + subscrn_duration.get(payment_pos));
        intent.putExtra("amt", "" + subscrn_amt.get(payment_pos));
        intent.putExtra("amt_id", "" + subscrn_id.get(payment_pos));
        intent.putExtra("name", "" + FIRST_NAME);
        intent.putExtra("mobile_no",""+MOBILE_NO);
        // City and state are sent as the displayed spinner texts. For countries other than India
        // they carry whatever the hidden spinners hold.
        intent.putExtra("city", "" + city.getSelectedItem().toString());
        intent.putExtra("state", "" + state.getSelectedItem().toString());
        intent.putExtra("country",""+ country_spinner.getSelectedItem().toString());
        intent.putExtra("user_board", "" + s_mc_id);
        intent.putExtra("user_class", "" + s_c_id);
        startActivity(intent);
    }

    /**
     * Builds the class list for the board shown in board_spinner in two passes: count the
     * board_list rows with that board's id, then fill arrays one slot longer with the placeholder
     * at index 0. Example: a board with three classes gives cun 3, arrays of length 4, and entries
     * placeholder, class1, class2, class3 in fetch order. If the name matches no board, main_id
     * stays 0 and only rows whose mc_id is "0" are added.
     */
    public void update_board(){
        int cun = 0, main_id = 0;

        for (int k = 0; k < mc_id.size(); k++) {
            if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(mc_name.get(k))) {
                // Every mc_id entry is parsed as an integer, so a non-numeric id throws
                // NumberFormatException here; the placeholder's "-1" parses.
                main_id = Integer.parseInt(mc_id.get(k).toString());
            }
        }

        for(int i = 0; i < board_list.size(); i ++){
            if(board_list.get(i).get("mc_id").equalsIgnoreCase("" + main_id)){
                cun ++;
            }
        }

        // The extra slot is for the placeholder, whose id -1 marks that no class is chosen.
        cun = cun + 1;
        String[] board_class_name = new String[cun];
        String[] board_class_id = new String[cun];
        int config = 1;
        board_class_name[0] = "Select your Class";
        board_class_id[0] = "-1";
        for (int k = 0; k < board_list.size(); k++) {
            if (board_list.get(k).get("mc_id").equalsIgnoreCase("" + main_id)) {
                board_class_name[config] = board_list.get(k).get("c_name");
                board_class_id[config] = board_list.get(k).get("c_id");
                config++;
            }
        }
        class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, board_class_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);
                return tv;
            }
        };
        class_spinner.setAdapter(class_adapter);

    }

    /**
     * Reads the bundled city_name.json asset, keeps the records whose id equals pos and shows
     * their Places values in the city spinner, then reselects the stored CITY if there is one. The
     * result is the length of the whole array, so onPostExecute takes its success branch even when
     * no city matched, giving an empty adapter.
     */
    class update_cityname extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... arg0) {
            //id & city name
            city_id = new ArrayList<String>();
            city_name = new ArrayList<String>();


            try { //fetch from assets
                AssetManager assetManager =  activity.getAssets();
                is = assetManager.open("city_name.json");
            } catch (IOException e) {
                // A failed open is only reported as a non-fatal hit; parsing then goes ahead with
                // whatever stream the is field holds.
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(activity, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            // This JSONParser reads the stream directly. The array it returns is a local that
            // hides the arr field, so this task leaves the network tasks' shared arr untouched.
            jParser = new JSONParser(is);
            JSONArray arr = jParser.getJSONArraydata();

            // set_default adds the placeholder once, as the first entry, and only if at least one
            // record matches.
            boolean set_default = true;
            if (arr.length() > 0) {
                for (int j = 0; j < arr.length(); j++) {

                    try {
                        // If a record cannot be read, jsonProductObject still holds the previous
                        // record, and the id check below runs on that record.
                        jsonProductObject = arr.getJSONObject(j);
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(activity, null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                    }


                    try {
                        // A record's id is the state index, so every match adds the same value to
                        // city_id. Example: pos 4 keeps records with id "4", and city_name becomes
                        // the placeholder followed by their Places values.
                        if (jsonProductObject.getString("id").equalsIgnoreCase("" + pos)) {

                            if (set_default) {
                                city_name.add("Select City");
                                set_default = false;
                            }

                            city_id.add(jsonProductObject.getString("id"));

                            city_name.add(jsonProductObject.getString("Places"));
                        }

                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(activity, null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                    }

                }
            }
            return arr.length();
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                if (result > 0) {

                    city_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, city_name){

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            final TextView tv = (TextView) super.getView(position, convertView, parent);
                            tv.setTextSize(15);
                            tv.setTextColor(Color.GRAY);
                            return tv;
                        }
                    };
                    city.setAdapter(city_adapter);

                    // When the account has a stored city, the loop selects the first match
                    // ignoring case. Each miss before it selects position 0, so a city that is not
                    // in the list leaves the placeholder selected.
                    if(!CITY.equalsIgnoreCase("")) {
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
                    Toast.makeText(activity, "Something wrong to get city names", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the plan list, fills the four parallel plan lists, shows them as single-choice rows
     * labelled "name - Rs.amount", and on success starts load_user_details. Its dialog cannot be
     * cancelled by touch or Back, so the screen waits until the fetch finishes.
     */
    class SubscriptionListAsync extends AsyncTask<Void, Void, String> {
        /**
         * An empty string means success. The only other value is "Something wrong", which
         * onPostExecute checks for.
         */
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Without a connection nothing is fetched. On the first run arr is then still null,
            // arr.length() throws, and the outer catch returns "Something wrong".
            if (ConfigApp.isInternetAvailable(activity)) {
                jParser = new JSONParser();
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/get_list_of_subscription_amt_for_app");
            }
            try {
                if (arr.length() > 0) {
                    try {
                        for (int j = 0; j < arr.length(); j++) {
                            values = arr.getJSONObject(j);
                            subscrn_id.add(values.getString("SUBSCRIPTION_ID").toString().trim());
                            subscrn_name.add(values.getString("SUBSCRIPTION_DESC").toString().trim());
                            subscrn_duration.add(values.getString("SUBSCRIPTION_DURATION").toString().trim());

                            // amount after special discount, then halved
                            int sub_amt = (Integer.valueOf(values.getString("SUBSCRIPTION_AMOUNT").toString().trim()) -Integer.valueOf(values.getString("SPECIAL_DISCOUNT").toString().trim()));
                            // The local sub_amt declared just above hides the field, so loading
                            // plans never changes the field's value.
                            System.out.println("Get AddAccount renew Amt 0 : "+sub_amt);
                            Double sub_dis = Double.valueOf(0);
                            Double sub = (Double) (double) sub_amt;
                            Double half_sub = Double.valueOf(0);
                            // Example: amount 1000 with special discount 199 gives 801; half_sub
                            // is 400.5, sub_dis is 400.5, and Math.round stores "401". Both fields
                            // must be integer strings, or Integer.valueOf throws
                            // NumberFormatException; the outer catch turns that into a failure,
                            // and rows added before it stay in the lists.
                            half_sub = (sub * 50) / 100;
                            System.out.println("Get AddAccount renew Amt 1 : "+half_sub);
                            System.out.println("Get AddAccounte renew Amt 2 : "+sub);
                            sub_dis = sub - half_sub;
                            System.out.println("Get AddAccount renew Amt 3 : "+sub_dis);
                            System.out.println("Get AddAccount renew Amt 4 : "+Math.round(sub_dis));
                            subscrn_amt.add(String.valueOf(Math.round(sub_dis)));
                            System.out.println("Get AddAccount renew Duration 5 : "+values.getString("SUBSCRIPTION_DURATION").toString().trim());
                        }
                    } catch (JSONException e) {
                        // A missing key stops the loop, but rows already added remain. ret stays
                        // empty, so the partial list is shown as a success.
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(activity, null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                        Log.e("Error Message", e.getMessage());
                    }
                }
                else{
                    ret = "Something wrong";
                }
            } catch(Exception e){
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(activity, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            // Showing the form and hiding the discount widgets happen only when pd is showing at
            // this point.
            if (pd != null) {
                if(pd.isShowing()) {
                    pd.dismiss();
                    layouts.setVisibility(View.VISIBLE);
                    discount_txt.setVisibility(View.GONE);
                    verify_btn.setVisibility(View.GONE);
                    valid_code_txt.setVisibility(View.GONE);
                }
            }
            System.out.println("Get upgrade SubscriptionListAsync1 : onpostExe");
            if (!result.equalsIgnoreCase("Something wrong")) {
                // Row i is built from index i of the name and amount lists, so each list position
                // stays equal to the index used by payment_pos.
                ArrayList<String> list = new ArrayList<String>();
                for(int i = 0; i < subscrn_id.size(); i ++){
                    list.add(subscrn_name.get(i) + " - Rs." + subscrn_amt.get(i).toString());
                }
                System.out.println("Get upgrade SubscriptionListAsync1 a if : onpostExe");
                ArrayAdapter<String> arr_adap = new ArrayAdapter<String> (activity,android.R.layout.simple_list_item_single_choice,list){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        final TextView tv = (TextView)super.getView(position, convertView, parent);
                        tv.setTextSize(15);
                        return tv;
                    }
                };
                subscription_listview.setAdapter(arr_adap);

                System.out.println("Get upgrade SubscriptionListAsync1 bf lud : onpostExe");
                // The user details load only after a successful plan load; on failure only a toast
                // is shown.
                lud = new load_user_details();
                lud.execute();
            } else {
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the typed code, plus the selected plan's id when one is chosen, to discount_code_check
     * and stores the status, message and cap counts in the activity's fields. onPostExecute shows
     * the message and, for an accepted code with a plan selected, replaces sub_amt with the
     * discounted amount.
     */
    class load_discount_details extends AsyncTask<Void, Void, String> {
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only touches outside are turned off here. The dialog stays cancellable by Back,
            // unlike the dialogs of the other two tasks.
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // The previous result text is hidden while the check runs, so an old message does not
            // show beside the dialog.
            valid_code_txt.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            if (ConfigApp.isInternetAvailable(activity)) {
                jParser = new JSONParser();
                String url = "";
                // Uri.encode keeps spaces or slashes in the code inside one path segment. Example:
                // code "AB 1" with plan id 7 becomes .../discount_code_check/AB%201/7.
                if(payment_pos == -1){
                    url = ConfigApp.BASEURL + "index.php/capp/discount_code_check/" + Uri.encode(discount_txt.getText().toString());
                } else {
                    url = ConfigApp.BASEURL + "index.php/capp/discount_code_check/" + Uri.encode(discount_txt.getText().toString()) + "/" + subscrn_id.get(payment_pos);
                }
                arr = jParser.getJSONArrayFromUrl(url);
            }
            try {
                if (arr.length() > 0) {
                    try {
                        // If the response has several rows, each one overwrites the same fields,
                        // so the last row decides.
                        for (int j = 0; j < arr.length(); j++) {
                            values = arr.getJSONObject(j);
                            CODE_STATUS = values.getString("CODE_STATUS").toString();
                            if(CODE_STATUS.equalsIgnoreCase("1")){
                                // DISCOUNTED_AMOUNT is read only when a plan was part of the
                                // request; otherwise it keeps its earlier value.
                                if(payment_pos != -1) {
                                    DISCOUNTED_AMOUNT = values.getString("DISCOUNTED_AMOUNT").toString();
                                }
                                capping_count = values.getString("capping_count").toString();
                                registered_count = values.getString("registered_count").toString();
                                CODE = values.getString("CODE").toString();

                            } else if(CODE_STATUS.equalsIgnoreCase("0")){
                                CODE = values.getString("CODE").toString();
                            }

                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(activity, null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                        Log.e("Error Message", e.getMessage());
                    }
                } else{
                    ret = "Something wrong";
                }
            } catch(Exception e){
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(activity, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            if(pd !=null & pd.isShowing()) {
                pd.dismiss();
            }
            // Any result other than the failure text counts as success, including the empty
            // string.
            if (!result.equalsIgnoreCase("Something wrong")) {
                valid_code_txt.setVisibility(View.VISIBLE);
                if(CODE_STATUS.equalsIgnoreCase("1")){
                    // A code shows as valid when registered_count does not exceed capping_count,
                    // or when the user has already clicked the cap notice. Example: capping 100
                    // and registered 120, with capping_shown false, show the "Already 100
                    // registrations" notice instead, without changing its colour. Both counts must
                    // parse as integers.
                    if(!(Integer.parseInt(registered_count) > Integer.parseInt(capping_count)) || capping_shown) {
                        if(payment_pos == -1){
                            valid_code_txt.setText(Html.fromHtml(CODE) + " Select plan to check the discount amount");
                        } else{
                            valid_code_txt.setText("" + Html.fromHtml(CODE));
                        }
                        valid_code_txt.setTextColor(Color.GREEN);
                    } else {
                        valid_code_txt.setText("Already " + capping_count + " registrations are done. To avail this offer please click it");
                    }
                    // Even while the cap notice is shown, an accepted code with a plan selected
                    // sets sub_amt to DISCOUNTED_AMOUNT, which must be an integer string.
                    if(payment_pos != -1) {
                        sub_amt = Integer.parseInt(DISCOUNTED_AMOUNT);
                    }
                } else if(CODE_STATUS.equalsIgnoreCase("0")){
                    // A rejected code shows CODE in red and leaves sub_amt unchanged.
                    valid_code_txt.setTextColor(Color.RED);
                    valid_code_txt.setText("" + Html.fromHtml(CODE));
                }
            } else {
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the account record for REGID into the user detail fields. It then selects the stored
     * state in the state spinner, starts update_cityname for it, and tries to select the stored
     * city.
     */
    class load_user_details extends AsyncTask<Void, Void, String> {
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(activity);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait a few moments...");

            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            if (ConfigApp.isInternetAvailable(activity)) {
                System.out.println("Get update load_user_detailss doing background");
                jParser = new JSONParser();
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/user_details/" + REGID);
            }
            try {

                System.out.println("Get update load_user_detailss doing background : "+arr.toString());
                if (arr.length() > 0) {
                    try {
                        // Each row overwrites the same fields, so when there are several rows the
                        // last one wins.
                        for (int j = 0; j < arr.length(); j++) {
                            values = arr.getJSONObject(j);
                            // isNull is true both for a missing key and for a JSON null, so either
                            // case leaves the field as an empty string.
                            if(!values.isNull("FIRST_NAME"))
                                FIRST_NAME = values.getString("FIRST_NAME").toString();
                            else
                                FIRST_NAME = "";
                            if(!values.isNull("LAST_NAME"))
                                LAST_NAME = values.getString("LAST_NAME").toString();
                            else
                                LAST_NAME = "";

                            if(!values.isNull("ADDRESS1"))
                                ADDRESS1 = values.getString("ADDRESS1").toString();
                            else
                                ADDRESS1 = "";

                            if(!values.isNull("CITY"))
                                CITY = values.getString("CITY").toString();
                            else
                                CITY = "";
                            if(!values.isNull("STATE"))
                                STATE = values.getString("STATE").toString();
                            else
                                STATE = "";
                            if(!values.isNull("POSTAL_CODE"))
                                POSTAL_CODE = values.getString("POSTAL_CODE").toString();
                            else
                                POSTAL_CODE = "";
                            if(!values.isNull("MOBILE_NO"))
                                MOBILE_NO = values.getString("MOBILE_NO").toString();
                            else
                                MOBILE_NO = "";
                            if(!values.isNull("EMAIL_ID"))
                                EMAIL_ID = values.getString("EMAIL_ID").toString();
                            else
                                EMAIL_ID = "";

                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(activity, null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                        Log.e("Error Message", e.getMessage());
                    }
                } else{
                    ret = "Something wrong";
                }
            } catch(Exception e){
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(activity, null)
                                        .getDescription(Thread.currentThread().getName(), e))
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

            if (!result.equalsIgnoreCase("Something wrong")) {

                // An account without a stored state only moves focus to the state spinner. The
                // matching loop below then finds no match and leaves position 0 selected.
                if(STATE.equalsIgnoreCase(""))
                {
                    state.requestFocus();
                }

                try {
                    System.out.println("Get update load_user_detailss 1.0 : "+state.getCount());
                    System.out.println("Get update load_user_detailss 1.1 : "+STATE);
                    // States are matched by display name, ignoring case. The spinner holds the
                    // full state list only after India has been chosen in the country spinner;
                    // with the placeholder-only adapter, no stored state can match. Each miss
                    // before a match selects position 0.
                    for (int i = 0; i < state.getCount(); i++) {

                        System.out.println("Get update load_user_detailss 1 : "+state.getItemAtPosition(i));
                        System.out.println("Get update load_user_detailss 2 : "+STATE);
                        if (state.getItemAtPosition(i).toString().equalsIgnoreCase(STATE)) {

                            // pos and selectState take the matched index before update_cityname
                            // starts, because that task reads pos to filter the cities.
                            pos = i;
                            // If the state listener has already used up its first callback, this
                            // change of selection also reaches it, and it starts its own city and
                            // board loading for the state.
                            state.setSelection(i);
                            System.out.println("Get upgrade loaduserdetails : "+pos);
                            selectState = String.valueOf(pos);
                            update_cityname cityasync = new update_cityname();
                            cityasync.execute();
                            break;
                        } else {
                            state.setSelection(0);
                        }
                    }

                    System.out.println("Get update load_user_detailss 5 : "+city_name.size());
                    // update_cityname has only just started, so this loop reads city_name as it is
                    // now, not the list for the new state. update_cityname's own onPostExecute
                    // repeats the city match once its list is ready.
                    for (int i = 0; i < city_name.size(); i++) {
                        System.out.println("Get update load_user_detailss 6 : "+city_name.get(i));
                        System.out.println("Get update load_user_detailss 7 : "+CITY);
                        if (city_name.get(i).equalsIgnoreCase(CITY)) {
                            city.setSelection(i);
                            break;
                        } else {
                            city.setSelection(0);
                        }
                    }
                    System.out.println("Get update load_user_detailss 7 bf ");
                }
                catch (Exception e){
                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(activity, null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                    // Any failure during matching puts the state spinner back on its placeholder.
                    state.setSelection(0);
                }

                layouts.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches every board-class row, keeps all rows or only some according to the selectState
     * check below, and rebuilds board_list, the distinct board lists and the class lists.
     * onPostExecute puts the boards into board_spinner and resets the class spinner to its
     * placeholder.
     */
    class load_board_details extends AsyncTask<Void, Void, String> {
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Get load_board_detailss onpost 0: "+mc_name.size());
            // The lists are reset on the main thread before the fetch. mc_name is replaced by a
            // new list instead of being cleared, so a board adapter built on the old list keeps
            // its entries until onPostExecute installs a new adapter; the other lists are cleared
            // in place.
            board_list.clear();
            mc_name = new ArrayList<String>();
            mc_id.clear();
            c_name.clear();
            c_id.clear();
        }

        @Override
        protected String doInBackground(Void... params) {
            if (ConfigApp.isInternetAvailable(activity)) {
                jParser = new JSONParser();
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/board_details");
            }
            try {
                if (arr.length() > 0) {
                    try {
                        // Placeholders go first, so index 0 of mc_id/mc_name and of c_id/c_name is
                        // the "-1" entry. They are added only when the fetch returned rows.
                        mc_name.add(ConfigApp.SELECT_YOUR_BOARD);
                        mc_id.add("-1");
                        c_name.add("Select your Class");
                        c_id.add("-1");
                        System.out.println("Get load_board_detailss onpost 0.1: "+mc_name.size());
                        System.out.println("Get load_board_detailss onpost 0.2: "+arr.length());

                        System.out.println("Get load_board_detailss onpost 0.0.2: "+arr.toString());
                        for (int j = 0; j < arr.length(); j++) {
                            values = arr.getJSONObject(j);
                            System.out.println("Get upgrate mc 1 : "+values.getString("MAIN_CATEGORY_ID").toString().trim());

                            System.out.println("Get SignUp Select state > : "+selectState);
                            // only main category 5 unless state position 26 is selected
                            if(!selectState.equalsIgnoreCase("26"))
                            {
                                System.out.println("Get SignUp selectState if 1 > : "+selectState);
                                System.out.println("Get SignUp selectState if 2 > : "+values.getString("MAIN_CATEGORY_ID").toString());
                                if(values.getString("MAIN_CATEGORY_ID").toString().trim().equalsIgnoreCase("5"))
                                {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("mc_id", values.getString("MAIN_CATEGORY_ID").toString());
                                    map.put("mc_name", values.getString("MAIN_CATEGORY_NAME").toString());
                                    map.put("c_id", values.getString("CATEGORY_ID").toString());
                                    map.put("c_name", values.getString("CATEGORY_NAME").toString());
                                    board_list.add(map);

                                    // Boards are kept unique by id with contains, so mc_name lists
                                    // each board once in the order first seen, while board_list
                                    // and the class lists get one entry per row. Example: two rows
                                    // with the same main category id and different category ids
                                    // add that board once and two classes.
                                    if (!mc_id.contains(values.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                        mc_id.add(values.getString("MAIN_CATEGORY_ID").toString().trim());
                                        mc_name.add(values.getString("MAIN_CATEGORY_NAME").toString().trim());
                                    }
                                    c_id.add(values.getString("CATEGORY_ID").toString().trim());
                                    c_name.add(values.getString("CATEGORY_NAME").toString().trim());
                                }

                            }
                            else
                            {

                                System.out.println("Get SignUp Select state else 000 > : "+selectState);
                                System.out.println("Get SignUp caty else ***** > : "+values.getString("CATEGORY_ID").toString().trim());

                                System.out.println("Get load_board_detailss onpost 0.4: "+mc_name.size());
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("mc_id", values.getString("MAIN_CATEGORY_ID").toString());
                                map.put("mc_name", values.getString("MAIN_CATEGORY_NAME").toString());
                                map.put("c_id", values.getString("CATEGORY_ID").toString());
                                map.put("c_name", values.getString("CATEGORY_NAME").toString());
                                board_list.add(map);

                                for (String s : mc_name) {
                                    System.out.println("Get load_board_detailss onpost 0.0.5 : " + s);
                                }

                                System.out.println("Get load_board_detailss onpost 0.5: "+mc_name.size());
                                System.out.println("Get load_board_detailss onpost 0.5.1: "+mc_id);
                                System.out.println("Get load_board_detailss onpost 0.5.2: "+values.getString("MAIN_CATEGORY_ID").toString().trim());
                                // Same uniqueness rule as in the filtered branch, applied to every
                                // fetched row.
                                if (!mc_id.contains(values.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                    mc_id.add(values.getString("MAIN_CATEGORY_ID").toString().trim());
                                    mc_name.add(values.getString("MAIN_CATEGORY_NAME").toString().trim());
                                }

                                System.out.println("Get load_board_detailss onpost 0.6: " + mc_name.size());

                                for (String s : mc_name) {
                                    System.out.println("Get load_board_detailss onpost 0.0.6 : " + s);
                                }
                                c_id.add(values.getString("CATEGORY_ID").toString().trim());
                                c_name.add(values.getString("CATEGORY_NAME").toString().trim());
                            }

                            System.out.println("Get load_board_detailss onpost 0.7: "+mc_name.size());
                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(activity, null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());
                        Log.e("Error Message", e.getMessage());
                    }
                } else{
                    ret = "Something wrong";
                }
            } catch(Exception e){
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(activity, null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("Get load_board_detailss 2 : "+result.toString());

            // On failure the board spinner keeps its previous adapter.
            if (!result.equalsIgnoreCase("Something wrong")) {
                System.out.println("Get load_board_detailss onpost 3 : "+mc_name.size());
                board_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, mc_name){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        final TextView tv = (TextView) super.getView(position, convertView, parent);
                        tv.setTextSize(15);
                        tv.setTextColor(Color.GRAY);
                        return tv;
                    }
                };
                board_spinner.setAdapter(board_adapter);

                class_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        final TextView tv = (TextView) super.getView(position, convertView, parent);
                        tv.setTextSize(15);
                        tv.setTextColor(Color.GRAY);
                        return tv;
                    }
                };
                // The class list is reset because any earlier class choice belonged to the
                // previous board list.
                class_spinner.setAdapter(class_adapter);
            } else {
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        // Only the board task is cancelled. cancel(true) interrupts its worker thread and skips
        // its onPostExecute, so a board list that arrives after the screen stops is not applied.
        if(lbd !=null){
            lbd.cancel(true);
        }
        // Tells analytics the activity stopped; this pairs with reportActivityStart in onStart.
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }

    /**
     * To hideKeyBoard
     *
     * */
    public void hideKeyBoard() {
        // The keyboard is hidden using the focused view's window token. When no view has focus
        // there is no token, and nothing is done.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with reportActivityStop in onStop, so analytics records both the start and the
        // stop of this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
}
