/*
 * Runs the Add Account screen, where a family member account (Father, Mother or Child) is added
 * for the registration stored under ConfigApp.REG_ID, or a paid sibling signup is started.
 * onResume resets the form and starts Load_available, which fetches boards, classes and the
 * accounts already added, then trims the account type list to roles whose id is still "0". Spinner
 * listeners cascade country, state, city, board and class choices, refilling shared lists such as
 * board_list, mc_name and city_name from the server or a bundled asset. The submit button takes
 * one of two paths. On the plain path it validates the form and runs VerifyFMAccountID, then
 * Update_status to post the account. In sibling mode it validates a longer form and runs VerifyID,
 * then hands the chosen subscription to PaymentSiblingConfrm.
 */
package com.lorbevel.srijanpublisher.profile;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.register.Country;
import com.lorbevel.srijanpublisher.register.PaymentSiblingConfrm;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.lorbevel.srijanpublisher.utility.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all screen state in fields shared by the listeners and the inner AsyncTask classes.
 * Background methods fill lists such as board_list, mc_id and subscrn_amt, and the matching
 * onPostExecute wraps them in adapters on the main thread. Several tasks write the same fields
 * (arr, values, jParser, mc_name, board_list), so whichever of Load_available and
 * load_board_details finishes last decides what the board spinner shows.
 */
public class Addaccount extends Fragment {

    TextView status;
    Spinner type_spinner, class_spinner, board_spinner;
    Button add_account_btn;
    EditText password, name, l_name, email, mobile;
    ArrayAdapter<String> types, board_adapter, class_adapter;
    /**
     * Entries behind the account type spinner. Every rebuild puts the "Account Type" placeholder
     * at index 0, and Load_available's rebuilds then add only the roles still missing.
     */
    private ArrayList<String> type_arrlist = new ArrayList<>();
    ListView list;
    /**
     * add_account_list holds one map per existing family account from get_add_account, with keys
     * name, email, date, father_id, mother_id, stud_id, family_id and sibling_id. board_list holds
     * one map per kept board_details row, with keys mc_id, mc_name, c_id and c_name, and is the
     * table that turns the board and class names picked in the spinners back into ids.
     */
    ArrayList<HashMap<String, String>> add_account_list, board_list;
    /**
     * mc_id and mc_name are parallel lists with one entry per distinct board, and the pair "-1"
     * and ConfigApp.SELECT_YOUR_BOARD at index 0. c_id and c_name get one entry per row after
     * their own placeholder, so a class name that occurs under several boards appears several
     * times.
     */
    ArrayList<String> mc_id, mc_name, c_id, c_name;
    TextView acc_dtls_tv, mobile_code;
    /**
     * Parallel lists filled by SubscriptionListAsync in server order, so one index names one plan
     * in all four, and payment_pos indexes them. subscrn_amt stores the computed amount shown in
     * the list and passed on to payment, not the raw SUBSCRIPTION_AMOUNT.
     */
    private ArrayList<String> subscrn_id, subscrn_name, subscrn_amt, subscrn_duration;
    private ListView payment_listview;
    private LinearLayout add_sibling_lv, country_spinner_lv, state_spinner_lv, city_spinner_lv, board_spinner_lv, class_spinner_lv, mobile_lv;
    private Spinner country_spinner, state, city;
    private ArrayAdapter<String> state_adapter, city_adapter;
    private TextView textView1_lb;
    /**
     * State spinner position as text, written by the state listener and read by load_board_details
     * to choose its row filter. It stays empty until a state is picked, and an empty value takes
     * the filtered path.
     */
    private String selectState = "";
    /**
     * Last state spinner position chosen; update_cityname keeps only asset rows whose "id" equals
     * it. Picking "Assam", at index 3 of state_name, sets it to 3 and selects the rows with id
     * "3".
     */
    private int pos = 1;
    /**
     * Index of the tapped subscription row, or -1 while none is tapped. siblingPayment stops with
     * a toast at -1, and VerifyID reads the chosen plan from all four subscription lists at this
     * index.
     */
    private int payment_pos = -1;
    /**
     * Each first_time_ flag lets its spinner listener ignore only its very first onItemSelected
     * call, which just arms the flag. From the second call on, including calls caused by a newly
     * set adapter, the listener acts. This one guards the board spinner.
     */
    private boolean first_time_board = false;
    /**
     * Same first-call guard for the account type spinner. A skipped call leaves the fields
     * untouched, so the prefilled email and mobile are first written on the next selection.
     */
    private boolean first_time_type = false;
    /**
     * Same first-call guard for the state spinner, so its first callback neither loads cities and
     * boards nor resets the board and class spinners.
     */
    private boolean first_time_state = false;
    private boolean first_time_country = false;
    /**
     * True while the form is in sibling mode, and the submit button then goes to siblingPayment
     * instead of the plain add path. The sibling link sets it and any type selection clears it.
     * VerifyID clears it on success and sets it again on a rejected check, and VerifyFMAccountID
     * reads it to decide which server flags must pass.
     */
    private boolean isSiblingClick = false;
    private ArrayAdapter<Country> country_adapter;
    /**
     * Kept so onStop can cancel a running mobile, email and password check.
     */
    private VerifyID verifyID;
    private VerifyFMAccountID verifyFMAccountID;
    private load_board_details lbd;
    /**
     * Kept so onStop can cancel an add request.
     */
    private Update_status updateStatus;
    /**
     * Stream for the bundled city_name.json, opened by update_cityname and handed to JSONParser.
     */
    private InputStream is;
    View view;
    /**
     * Parser and result array shared by every task that reads server JSON. Each task assigns arr
     * only when ConfigApp.isInternetAvailable reports a connection. Without one, the task goes on
     * to read whatever array the previous task left in arr.
     */
    JSONParser jParser;
    JSONArray arr;
    /**
     * values holds the JSON row being copied in the current server loop; jsonProductObject holds
     * the current asset row in update_cityname.
     */
    JSONObject values, jsonProductObject;
    /**
     * Kept so onStop can cancel the load started in onResume.
     */
    Load_available la;
    /**
     * Amount of the last tapped plan, parsed from subscrn_amt when a row is clicked.
     */
    private int sub_amt = 0;

    /**
     * Ids and role resolved when the submit button is pressed. s_mc_id and s_c_id are found by
     * matching spinner names in board_list, and s_type is the chosen role name. Update_status
     * sends all three, and VerifyID forwards the ids to payment. They start empty and keep their
     * last values between submissions.
     */
    String s_c_id = "", s_mc_id = "", s_type = "";

    /**
     * State names in spinner order; the chosen index becomes pos and selectState. Index 0 is the
     * placeholder that the state listener and siblingPayment test for. Index 26 is the position
     * that load_board_details compares selectState with.
     */
    private String[] state_name = new String[]{"Select State",
            "Andhra Pradesh",
            "Arunachal Pradesh",
            "Assam",
            "Bihar",
            "Chhattisgarh",
            "Delhi",
            "Goa",
            "Gujarat",
            "Haryana",
            "Himachal Pradesh",
            "Jammu & Kashmir",
            "Jharkhand",
            "Karnataka",
            "Kerala",
            "Madhya Pradesh",
            "Maharastra",
            "Manipur",
            "Meghalaya",
            "Mizoram",
            "Nagaland",
            "Orissa",
            "Pondicherry",
            "Punjab",
            "Rajasthan",
            "Sikkim",
            "Tamil Nadu",
            "Tripura",
            "Uttar Pradesh",
            "Uttarakhand",
            "West Bengal",};
    /**
     * Cities of the chosen state, rebuilt as new lists by update_cityname. city_name gets "Select
     * City" before the first match, so it is one entry longer than city_id whenever any row
     * matches.
     */
    private ArrayList<String> city_id, city_name;
    /**
     * Family role ids, where "0" means that role has no account yet. Load_available overwrites
     * them from each row of add_account_list, so they hold the last row's values, and uses them to
     * decide which roles the type spinner still offers.
     */
    String father_id = "0";
    String mother_id = "0";
    String child_id = "0";
    String sibling_id = "0";
    String family_id = "0";

    /**
     * CITY, when not empty, is the city name that update_cityname tries to preselect after loading
     * a state's cities.
     */
    String EMAIL_ID = "", FIRST_NAME = "", LAST_NAME = "", ADDRESS1 = "",
            CITY = "", STATE = "", POSTAL_CODE = "", MOBILE_NO = "";
    /**
     * Analytics tracker; the tasks report caught exceptions through it as non-fatal exception
     * hits.
     */
    Tracker t;

    /**
     * Installs ExceptionHandler as the process default for uncaught exceptions each time the
     * fragment is created; it applies to any thread without a handler of its own. View setup waits
     * for onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    /**
     * Inflates the form with everything but the type spinner and sibling link hidden, sets
     * placeholder adapters and all listeners, and starts SubscriptionListAsync. Board data and the
     * trimmed type list come later from Load_available, which onResume starts after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.add_account_layout, container, false);
        // Sets the analytics logger to verbose and tags this tracker's hits with the "Addaccount"
        // screen name.
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Addaccount");
        type_spinner = (Spinner) view.findViewById(R.id.type_spinner);
        class_spinner = (Spinner) view.findViewById(R.id.class_spinner);
        board_spinner = (Spinner) view.findViewById(R.id.board_spinner);
        add_account_btn = (Button) view.findViewById(R.id.add_account_btn);
        password = (EditText) view.findViewById(R.id.password);
        name = (EditText) view.findViewById(R.id.name);
        l_name = (EditText) view.findViewById(R.id.l_name);
        email = (EditText) view.findViewById(R.id.email);
        status = (TextView) view.findViewById(R.id.alert_txt);
        list = (ListView) view.findViewById(R.id.list);
        mobile = (EditText) view.findViewById(R.id.mobile);
        mobile_code = (TextView) view.findViewById(R.id.mobile_code);
        mobile_lv  = (LinearLayout) view.findViewById(R.id.mobile_lv);
        add_sibling_lv = (LinearLayout) view.findViewById(R.id.add_sibling_lv);
        acc_dtls_tv = (TextView) view.findViewById(R.id.acc_dtls_tv);
        payment_listview = (ListView) view.findViewById(R.id.payment_layout);

        country_spinner = (Spinner) view.findViewById(R.id.country_spinner);
        state = (Spinner) view.findViewById(R.id.state_spinner);
        city = (Spinner) view.findViewById(R.id.city_spinner);
        textView1_lb = (TextView) view.findViewById(R.id.textView1_lb);

        country_spinner_lv = (LinearLayout) view.findViewById(R.id.country_spinner_lv);
        state_spinner_lv = (LinearLayout) view.findViewById(R.id.state_spinner_lv);
        city_spinner_lv = (LinearLayout) view.findViewById(R.id.city_spinner_lv);
        board_spinner_lv = (LinearLayout) view.findViewById(R.id.board_spinner_lv);
        class_spinner_lv = (LinearLayout) view.findViewById(R.id.class_spinner_lv);

        // The lists must exist before any listener or task runs. SubscriptionListAsync, started
        // below, fills the subscription lists, and the board tasks clear and refill the others.
        board_list = new ArrayList<>();
        add_account_list = new ArrayList<HashMap<String, String>>();
        mc_id = new ArrayList<>();
        mc_name = new ArrayList<>();
        c_id = new ArrayList<>();
        c_name = new ArrayList<>();
        city_id = new ArrayList<>();
        city_name = new ArrayList<>();

        subscrn_id = new ArrayList<>();
        subscrn_name = new ArrayList<>();
        subscrn_amt = new ArrayList<>();
        subscrn_duration = new ArrayList<>();

        // Start with only the type spinner and sibling link showing; the type listener or the
        // sibling link reveals the fields its path needs.
        status.setVisibility(View.GONE);
        textView1_lb.setVisibility(View.GONE);
        payment_listview.setVisibility(View.GONE);
        country_spinner_lv.setVisibility(View.GONE);
        state_spinner_lv.setVisibility(View.GONE);
        city_spinner_lv.setVisibility(View.GONE);
        board_spinner_lv.setVisibility(View.GONE);
        class_spinner_lv.setVisibility(View.GONE);
        name.setVisibility(View.GONE);
        l_name.setVisibility(View.GONE);
        email.setVisibility(View.GONE);
        password.setVisibility(View.GONE);
        mobile_lv.setVisibility(View.GONE);
        add_account_btn.setVisibility(View.GONE);

        ((LaunchingActivity) getActivity()).onSectionAttached("Add Account");
        // Full type list, used until Load_available trims it to the roles still missing.
        type_arrlist.add("Account Type");
        type_arrlist.add("Father");
        type_arrlist.add("Mother");
        type_arrlist.add("Child");

        // Fetches plans once per created view. The subscription lists above are created fresh just
        // before, so a new view does not pile entries onto old ones.
        new SubscriptionListAsync().execute();

        // Single-choice list: a tap records the plan index used by siblingPayment and VerifyID.
        payment_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        payment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the third row sets payment_pos to 2. Every row is unchecked before the
                // tapped one is checked, so exactly one row shows as selected.
                payment_pos = position;
                for (int i = 0; i < payment_listview.getCount(); i++) {
                    payment_listview.setItemChecked(i, false);
                }

                payment_listview.setItemChecked(position, true);
                // subscrn_amt holds whole numbers as text, such as "400", produced by Math.round
                // in SubscriptionListAsync, so parseInt gets an integer string.
                sub_amt = Integer.parseInt(subscrn_amt.get(payment_pos).toString());
            }
        });

        // Placeholder-only adapters, kept until a country or state choice loads real data. Every
        // spinner adapter on this screen overrides getView the same way, drawing the closed
        // spinner in 15sp gray text; dropdown rows keep the default look.
        state_adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select State"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextSize(15);
                v.setTextColor(Color.GRAY);
                return v;
            }
        };
        state.setAdapter(state_adapter);
        city_adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select City"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextSize(15);
                v.setTextColor(Color.GRAY);
                return v;
            }
        };
        city.setAdapter(city_adapter);

        // Rebuilds the class spinner when a board is chosen. The board placeholder resets the
        // class spinner to a single placeholder, and any real board fills it with that board's
        // classes through update_board.
        board_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("Get AddAccount 1 : " + first_time_board);
                if (first_time_board) {
                    // Compared with ConfigApp.SELECT_YOUR_BOARD, the same text the board tasks put
                    // at index 0 of mc_name.
                    if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_BOARD)) {
                        class_adapter = new ArrayAdapter<String>(getContext(),
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView v = (TextView) super.getView(position, convertView, parent);
                                v.setTextSize(15);
                                v.setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        class_spinner.setAdapter(class_adapter);
                    } else {
                        update_board();
                    }
                } else
                    first_time_board = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Fills the country spinner; the dial code prefix stays blank until a real country is
        // picked.
        setupCountryCodes();
        mobile_code.setText("");

        // Country changes drive the rest of the location form, and this listener has no first-call
        // guard, so the initial selection runs it too. India shows the state and city spinners
        // with the full state list, and the state choice then loads cities and boards. Any other
        // country hides those spinners, warns that the OTP goes to email, and loads boards at once
        // when online. The placeholder resets every dependent spinner.
        country_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                mobile_code.setText("");

                System.out.println("System add account 1 : " + first_time_country);
                    // The placeholder is detected through the selected item's string form; the
                    // real-country branch casts the item to Country for its dial code and name.
                    if (!country_spinner.getSelectedItem().toString().equalsIgnoreCase("-- Select Country --")) {
                        String dial_code = ((Country) country_spinner.getSelectedItem()).getDialCode();
                        String srt = ((Country) country_spinner.getSelectedItem()).getName();
                        // The dial code is shown followed by two spaces and a dash, in front of
                        // the mobile field.
                        mobile_code.setText(dial_code + "  -");
                        System.out.println("System add account 11 : " + srt);

                        // Matched by country name, ignoring case. The board list is not loaded
                        // here; it waits for a state choice.
                        if (srt.equalsIgnoreCase("India")) {
                            state_spinner_lv.setVisibility(View.VISIBLE);
                            city_spinner_lv.setVisibility(View.VISIBLE);
                            state_adapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, state_name) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    TextView v = (TextView) super.getView(position, convertView, parent);
                                    v.setTextSize(15);
                                    v.setTextColor(Color.GRAY);
                                    return v;
                                }
                            };
                            state.setAdapter(state_adapter);

                        } else {

                            // Outside India there is no state or city step, so boards are loaded
                            // straight away after the board and class spinners are reset to
                            // placeholders.
                            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                            pDialog.setTitleText("Note !")
                                    .setContentText(" OTP will be sent to your E-mail ID ")
                                    .setConfirmText("OK")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                                    .show();

                            state_spinner_lv.setVisibility(View.GONE);
                            city_spinner_lv.setVisibility(View.GONE);
                            board_adapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Board"}) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    TextView v = (TextView) super.getView(position, convertView, parent);
                                    v.setTextSize(15);
                                    v.setTextColor(Color.GRAY);
                                    return v;
                                }
                            };
                            board_spinner.setAdapter(board_adapter);
                            class_adapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    TextView v = (TextView) super.getView(position, convertView, parent);
                                    v.setTextSize(15);
                                    v.setTextColor(Color.GRAY);
                                    return v;
                                }
                            };
                            class_spinner.setAdapter(class_adapter);


                            // Without a connection the board spinner keeps only its placeholder,
                            // which siblingPayment rejects.
                            if (ConfigApp.isInternetAvailable(getActivity())) {
                                lbd = new load_board_details();
                                lbd.execute();
                            }
                        }

                    } else {
                        // Back on the placeholder: clear the dial code and reset state, city,
                        // board and class to single-placeholder adapters, so no choice from the
                        // previous country remains.
                        System.out.println("System add account 2 : " + country_spinner.getSelectedItem().toString());
                        mobile_code.setText("");
                        state_adapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select State"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView v = (TextView) super.getView(position, convertView, parent);
                                v.setTextSize(15);
                                v.setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        state.setAdapter(state_adapter);
                        city_adapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select City"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView v = (TextView) super.getView(position, convertView, parent);
                                v.setTextSize(15);
                                v.setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        city.setAdapter(city_adapter);
                        board_adapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Board"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView v = (TextView) super.getView(position, convertView, parent);
                                v.setTextSize(15);
                                v.setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        board_spinner.setAdapter(board_adapter);
                        class_adapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView v = (TextView) super.getView(position, convertView, parent);
                                v.setTextSize(15);
                                v.setTextColor(Color.GRAY);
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

        // Picking a real state loads its cities from the asset and reloads boards from the server.
        // Picking the placeholder resets city, board and class to placeholders.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (first_time_state) {
                    if (!state.getSelectedItem().toString().equalsIgnoreCase("Select State")) {
                        // Later steps use the position, not the name: pos keys the city rows and
                        // selectState picks the board filter.
                        pos = state.getSelectedItemPosition();
                        System.out.println("Get Signup value *** 1 : " + pos);
                        System.out.println("Get Signup value *** 2 : " + state.getItemAtPosition(pos).toString());
                        selectState = String.valueOf(pos);

                        try {
                            // Both tasks start together and run independently. load_board_details
                            // clears the board lists in its onPreExecute before its request goes
                            // out.
                            new update_cityname().execute();
                            lbd = new load_board_details();
                            lbd.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        city_adapter = new ArrayAdapter<String>(getContext(),
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select City"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView v = (TextView) super.getView(position, convertView, parent);
                                v.setTextSize(15);
                                v.setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        city.setAdapter(city_adapter);

                        board_adapter = new ArrayAdapter<String>(getContext(),
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Board"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView v = (TextView) super.getView(position, convertView, parent);
                                v.setTextSize(15);
                                v.setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        board_spinner.setAdapter(board_adapter);
                        class_adapter = new ArrayAdapter<String>(getContext(),
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView v = (TextView) super.getView(position, convertView, parent);
                                v.setTextSize(15);
                                v.setTextColor(Color.GRAY);
                                return v;
                            }
                        };
                        class_spinner.setAdapter(class_adapter);

                    }
                } else
                    first_time_state = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Shows the fields for the chosen role and clears them. Child also shows board and class,
        // while Father and Mother hide them and set their own name hint. The placeholder hides
        // every field and the submit button. Any selection leaves sibling mode.
        type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (first_time_type) {

                    // Items are compared by text, so these literals must match the entries
                    // Load_available puts in type_arrlist.
                    if (!type_spinner.getItemAtPosition(position).toString().equalsIgnoreCase("Account Type")) {
                      if (type_spinner.getItemAtPosition(position).toString().equalsIgnoreCase("Child")) {
                            board_spinner_lv.setVisibility(View.VISIBLE);
                            class_spinner_lv.setVisibility(View.VISIBLE);
                            name.setHint("Child Name");
                        } else if (type_spinner.getItemAtPosition(position).toString().equalsIgnoreCase("Father") || type_spinner.getItemAtPosition(position).toString().equalsIgnoreCase("Mother")) {
                            board_spinner_lv.setVisibility(View.GONE);
                            class_spinner_lv.setVisibility(View.GONE);
                          if (type_spinner.getItemAtPosition(position).toString().equalsIgnoreCase("Father")){
                              name.setHint("Father Name");
                          }
                          if (type_spinner.getItemAtPosition(position).toString().equalsIgnoreCase("Mother")){
                              name.setHint("Mother Name");
                          }
                        }

                        // l_name stays hidden on this path; only the sibling link shows it.
                        name.setVisibility(View.VISIBLE);
                        email.setVisibility(View.VISIBLE);
                        password.setVisibility(View.VISIBLE);
                        mobile_lv.setVisibility(View.VISIBLE);
                        add_account_btn.setVisibility(View.VISIBLE);

                    } else {
                        board_spinner_lv.setVisibility(View.GONE);
                        class_spinner_lv.setVisibility(View.GONE);
                        name.setVisibility(View.GONE);
                        l_name.setVisibility(View.GONE);
                        email.setVisibility(View.GONE);
                        password.setVisibility(View.GONE);
                        mobile_lv.setVisibility(View.GONE);
                        add_account_btn.setVisibility(View.GONE);

                    }
                    // Fields are cleared, then email and mobile are refilled from the stored
                    // EMAILID and MOBILE_NO keys, so each role starts with the account holder's
                    // contact details.
                    name.setText("");
                    l_name.setText("");
                    email.setText("");
                    password.setText("");
                    mobile.setText("");

                    email.setText(ConfigApp.getKey(getActivity(), ConfigApp.EMAILID));
                    mobile.setText(ConfigApp.getKey(getActivity(), ConfigApp.MOBILE_NO));
                    isSiblingClick = false;

                } else
                    first_time_type = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Submit has two paths, chosen by isSiblingClick. The plain path resolves the role, and
        // for Child also the board and class ids. It then runs its checks in order and stops at
        // the first failure, marking that field. Only when every check passes does it start
        // VerifyFMAccountID, whose success starts Update_status.
        add_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isSiblingClick) {
                    siblingPayment();
                } else {
                    // Trace for "Father": the first test sets s_type, the Mother test fails, and
                    // its else branch tests Child, which also fails, so s_type stays "Father". A
                    // selection matching none of the three keeps the previous s_type.
                    if (type_spinner.getSelectedItem().toString().equalsIgnoreCase("Father")){
                        s_type = "Father";
                    }
                    if (type_spinner.getSelectedItem().toString().equalsIgnoreCase("Mother")){
                        s_type = "Mother";
                    }
                    else {
                        if (type_spinner.getSelectedItem().toString().equalsIgnoreCase("Child")){
                            s_type = "Child";
                        }
                    }
                    // Ids are resolved only for Child. For Father and Mother, s_mc_id and s_c_id
                    // keep whatever an earlier lookup left, which is empty at first.
                    if (type_spinner.getSelectedItem().toString().equalsIgnoreCase("Child")) {
                        // Board names map to mc_id. Class names are matched only among the rows
                        // of that board, so a class name shared by two boards takes the chosen
                        // board's c_id.
                        for (int i = 0; i < board_list.size(); i++) {
                            if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("mc_name"))) {
                                // If no row has the selected board name, s_mc_id keeps its
                                // previous value; if several rows match, the last one wins.
                                s_mc_id = "" + board_list.get(i).get("mc_id");
                            }
                        }
                        for (int i = 0; i < board_list.size(); i++) {
                            if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("c_name"))
                                    && s_mc_id.equalsIgnoreCase(board_list.get(i).get("mc_id"))) {
                                s_c_id = board_list.get(i).get("c_id");
                            }
                        }
                    }
                    if (type_spinner.getSelectedItem().toString().equalsIgnoreCase("Beneficiary Type")) {
                        Toast.makeText(getActivity(), "Please select beneficiary type", Toast.LENGTH_SHORT).show();

                    } else if (name.getText().toString().equalsIgnoreCase("")) {
                        name.setError("Please enter name");
                        name.requestFocus();
                    } else if (email.getText().toString().equalsIgnoreCase("")) {
                        email.setError("Please enter email id");
                        email.requestFocus();
                    } else if (password.getText().toString().equalsIgnoreCase("")) {
                        password.setError("Please enter password");
                        password.requestFocus();
                    } else if (TextUtils.isDigitsOnly(name.getText().toString())) {
                        name.setError("Please enter alphabet only");
                        name.requestFocus();
                    } else if (!email.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                        email.setError("Please enter valid email id");
                        email.requestFocus();
                    } else if (password.getText().length() <= 5) {
                        password.setError("Please enter minimum 6 letters");
                        password.requestFocus();
                        password.setText("");
                    } else if (mobile.getText().toString().equalsIgnoreCase("")) {
                        mobile.setError("Please enter mobile no");
                    } else if (!TextUtils.isDigitsOnly(mobile.getText().toString())) {
                        mobile.setText("");
                        mobile.setError("Please enter numeric only");

                    } else {
                        // The keyboard is hidden whether or not the request starts.
                        if (ConfigApp.isInternetAvailable(getActivity())) {
                            verifyFMAccountID = new VerifyFMAccountID();
                            verifyFMAccountID.execute();
                        } else {
                            Toast.makeText(getContext(), "Network not found", Toast.LENGTH_SHORT).show();
                        }
                        hideKeyBoard();
                    }
                }


            }
        });


        add_sibling_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Siblings are allowed only once a father or mother account is recorded. A stored
                // FATHER_ID or MOTHER_ID counts only when it is neither empty nor "0", and
                // Load_available writes these keys from the family account rows.
                if ((TextUtils.isEmpty(ConfigApp.getKey(getContext(), ConfigApp.FATHER_ID)) || ConfigApp.getKey(getContext(), ConfigApp.FATHER_ID).equalsIgnoreCase("0")) &&
                        (TextUtils.isEmpty(ConfigApp.getKey(getContext(), ConfigApp.MOTHER_ID)) || ConfigApp.getKey(getContext(), ConfigApp.MOTHER_ID).equalsIgnoreCase("0"))) {

                    SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("Note !")
                            .setContentText("1. Add Father/Mother Account First." +
                                    "\n\n ('Account Type > Choose Father/Mother > Submit Account')" +
                                    "\n\n 2. Add Sibling Accounts ")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();
                } else {

                    // Switches to sibling mode. The type spinner and link go away, and the plans,
                    // location, board, class, both name fields, password and mobile are shown; the
                    // next submit goes to siblingPayment.
                    isSiblingClick = true;
                    type_spinner.setVisibility(View.GONE);
                    add_sibling_lv.setVisibility(View.GONE);

                    textView1_lb.setVisibility(View.VISIBLE);
                    payment_listview.setVisibility(View.VISIBLE);
                    country_spinner_lv.setVisibility(View.VISIBLE);
                    state_spinner_lv.setVisibility(View.VISIBLE);
                    city_spinner_lv.setVisibility(View.VISIBLE);
                    board_spinner_lv.setVisibility(View.VISIBLE);
                    class_spinner_lv.setVisibility(View.VISIBLE);
                    name.setVisibility(View.VISIBLE);
                    l_name.setVisibility(View.VISIBLE);
                    email.setVisibility(View.VISIBLE);
                    password.setVisibility(View.VISIBLE);
                    mobile_lv.setVisibility(View.VISIBLE);
                    add_account_btn.setVisibility(View.VISIBLE);
                    name.setHint("Sibling Child First Name");
                    l_name.setHint("Sibling Last Name");
                    name.setText("");
                    l_name.setText("");
                    email.setText("");
                    password.setText("");
                    mobile.setText("");

                    // As on the plain path, email and mobile start prefilled from the stored
                    // account holder values.
                    email.setText(ConfigApp.getKey(getActivity(), ConfigApp.EMAILID));
                    mobile.setText(ConfigApp.getKey(getActivity(), ConfigApp.MOBILE_NO));
                }
            }
        });

        return view;
    }

    /**
     * Fills the country spinner from Utils.getCountries; when that returns null, the spinner is
     * left without an adapter.
     */
    private void setupCountryCodes() {
        final ArrayList<Country> countries = Utils.getCountries(getActivity());

        if (countries != null) {
            country_adapter = new ArrayAdapter<Country>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, countries) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getView(position, convertView, parent);
                    v.setTextSize(15);
                    v.setTextColor(Color.GRAY);
                    return v;
                }
            };
            country_spinner.setAdapter(country_adapter);
        }
    }


    /**
     * Validates the sibling form in a fixed order and stops at the first failure, then resolves
     * board and class ids and starts VerifyID. The state and city checks apply only while their
     * rows are visible, which is the India case. The board and class checks compare with the
     * literal placeholder texts.
     */
    private void siblingPayment() {
        // A plan must be tapped first; payment_pos is -1 until then.
        if (payment_pos == -1) {
            Toast.makeText(getActivity(), "Please select a payment", Toast.LENGTH_SHORT).show();
        } else if (name.getText().toString().equalsIgnoreCase("")) {
            name.setError("Please enter name");
            name.requestFocus();
        } else if (email.getText().toString().equalsIgnoreCase("")) {
            email.setError("Please enter email id");
            email.requestFocus();
        } else if (password.getText().toString().equalsIgnoreCase("")) {
            password.setError("Please enter password");
            password.requestFocus();
        } else if (TextUtils.isDigitsOnly(name.getText().toString())) {
            name.setError("Please enter alphabet only");
            name.requestFocus();
        } else if (!email.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            email.setError("Please enter valid email id");
            email.requestFocus();
        } else if (password.getText().length() <= 5) {
            password.setError("Please enter minimum 6 letters");
            password.requestFocus();
            password.setText("");
        } else if (mobile.getText().toString().equalsIgnoreCase("")) {
            mobile.setError("Please enter mobile no");
        } else if (country_spinner.getSelectedItem().toString().equalsIgnoreCase("-- Select Country --")) {
            Toast.makeText(getActivity(), "Please Select Country", Toast.LENGTH_SHORT).show();
            country_spinner.requestFocus();
        } else if (!TextUtils.isDigitsOnly(mobile.getText().toString())) {
            mobile.setText("");
            mobile.setError("Please enter numeric only");
        } else if (state.getSelectedItem().toString().equalsIgnoreCase("Select State") && state_spinner_lv.getVisibility() == View.VISIBLE) {
            Toast.makeText(getActivity(), "Please select your State", Toast.LENGTH_SHORT).show();
            state.requestFocus();
        } else if (city.getSelectedItem().toString().equalsIgnoreCase("Select City") && city_spinner_lv.getVisibility() == View.VISIBLE) {
            Toast.makeText(getActivity(), "Please select your City", Toast.LENGTH_SHORT).show();
            city.requestFocus();
        } else if (board_spinner.getSelectedItem().toString().equalsIgnoreCase("Select your Board")) {
            Toast.makeText(getActivity(), "Please select your board", Toast.LENGTH_SHORT).show();
            board_spinner.requestFocus();
        } else if (class_spinner.getSelectedItem().toString().equalsIgnoreCase("Select your Class")) {
            Toast.makeText(getActivity(), "Please select your Class", Toast.LENGTH_SHORT).show();
            class_spinner.requestFocus();
        } else {
            // Same name-to-id lookup as the child path. A class name shared by two boards resolves
            // to the chosen board's c_id.
            for (int i = 0; i < board_list.size(); i++) {
                if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("mc_name"))) {
                    s_mc_id = "" + board_list.get(i).get("mc_id");
                }
            }
            for (int i = 0; i < board_list.size(); i++) {
                if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("c_name"))
                        && s_mc_id.equalsIgnoreCase(board_list.get(i).get("mc_id"))) {
                    s_c_id = board_list.get(i).get("c_id");
                }
            }
            // VerifyID checks mobile, email and password with the server and, on success, opens
            // the payment screen with these ids.
            verifyID = new VerifyID();
            verifyID.execute();
        }
    }

    /**
     * Fills the class spinner with the classes of the selected board. It turns the board name into
     * its id through mc_name and mc_id, counts the board_list rows with that id, and builds an
     * array one longer with "Select your Class" first. Example: rows (3, Class 6) and (3, Class 7)
     * with board "3" chosen give a count of 2, an array of 3, and the entries placeholder, Class
     * 6, Class 7.
     */
    public void update_board() {
        // Stays 0 when no board name matches, so only rows whose mc_id is "0" would be listed.
        // Integer.parseInt throws NumberFormatException for a board id that is not an integer.
        int mc_id_update = 0;
        for (int a = 0; a < mc_id.size(); a++) {
            if (board_spinner.getSelectedItem().toString().equalsIgnoreCase(mc_name.get(a))) {
                mc_id_update = Integer.parseInt(mc_id.get(a).toString());
            }
        }
        // Counting first fixes the array size; the second pass fills the array in the same row
        // order.
        int count = 0;
        for (int a = 0; a < board_list.size(); a++) {
            if (board_list.get(a).get("mc_id").equalsIgnoreCase("" + mc_id_update)) {
                ++count;
            }
        }
        int b = 1;
        // Leaves room for the placeholder at index 0, so class entries start at b = 1.
        count = count + 1;
        String temp[] = new String[count];
        final String temp_id[] = new String[count];
        temp[0] = "Select your Class";
        temp_id[0] = "-1";
        for (int a = 0; a < board_list.size(); a++) {
            if (board_list.get(a).get("mc_id").equalsIgnoreCase("" + mc_id_update)) {
                temp[b] = board_list.get(a).get("c_name");
                temp_id[b] = board_list.get(a).get("c_id");
                ++b;
            }
        }
        class_adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, temp) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextSize(15);
                v.setTextColor(Color.GRAY);
                return v;
            }
        };
        class_spinner.setAdapter(class_adapter);
    }

    /**
     * Hides the soft keyboard from the focused view's window; with nothing focused it does
     * nothing.
     */
    public void hideKeyBoard() {
        InputMethodManager in;
        in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            in.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Reports the activity's start to analytics; onStop reports the stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    /**
     * Each resume resets the form to its first step, with everything hidden except the type
     * spinner and sibling link. Load_available then reloads boards, accounts and the type list.
     * Without a connection, a status line asks for data and nothing loads.
     */
    @Override
    public void onResume() {
        super.onResume();
        status.setVisibility(View.GONE);
        textView1_lb.setVisibility(View.GONE);
        payment_listview.setVisibility(View.GONE);
        country_spinner_lv.setVisibility(View.GONE);
        state_spinner_lv.setVisibility(View.GONE);
        city_spinner_lv.setVisibility(View.GONE);
        board_spinner_lv.setVisibility(View.GONE);
        class_spinner_lv.setVisibility(View.GONE);
        name.setVisibility(View.GONE);
        l_name.setVisibility(View.GONE);
        email.setVisibility(View.GONE);
        password.setVisibility(View.GONE);
        mobile_lv.setVisibility(View.GONE);
        add_account_btn.setVisibility(View.GONE);


        type_spinner.setVisibility(View.VISIBLE);
        add_sibling_lv.setVisibility(View.VISIBLE);

        if (ConfigApp.isInternetAvailable(getActivity())) {
            la = new Load_available();
            la.execute();
        } else {
            status.setText("Connectivity failed. Please turn on your data");
            status.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reports the stop to analytics and cancels the tracked tasks. A cancelled AsyncTask runs
     * onCancelled instead of onPostExecute, which closes its dialog. verifyID and updateStatus are
     * cancelled whenever they exist; verifyFMAccountID and la only when they exist and have not
     * finished.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());

        if (verifyID != null || verifyID != null && verifyID.getStatus() != AsyncTask.Status.FINISHED) {
            verifyID.cancel(true);
        }
        if (updateStatus != null || updateStatus != null && updateStatus.getStatus() != AsyncTask.Status.FINISHED) {
            updateStatus.cancel(true);
        }
        if (verifyFMAccountID != null && verifyFMAccountID.getStatus() != AsyncTask.Status.FINISHED) {
            verifyFMAccountID.cancel(true);
        } else if (verifyFMAccountID != null) {
            if (verifyFMAccountID.getStatus() == AsyncTask.Status.RUNNING) {
                verifyFMAccountID.cancel(true);
            } else if (verifyFMAccountID != null && verifyFMAccountID.getStatus() == AsyncTask.Status.PENDING) {
                verifyFMAccountID.cancel(true);
            }
        }
        if (la != null && la.getStatus() != AsyncTask.Status.FINISHED) {
            la.cancel(true);
        } else if (la != null) {
            if (la.getStatus() == AsyncTask.Status.RUNNING) {
                la.cancel(true);
            } else if (la != null && la.getStatus() == AsyncTask.Status.PENDING) {
                la.cancel(true);
            }
        }
    }

    /**
     * Reloads boards and classes from board_details for the current state choice and shows the
     * boards, with the class spinner reset to a single ConfigApp.SELECT_YOUR_GRADE entry. It
     * returns "Something wrong" on an empty or failed fetch, which onPostExecute shows as a toast;
     * otherwise it returns an empty string.
     */
    class load_board_details extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
            // The lists are emptied on the main thread before the request. mc_name is replaced
            // rather than cleared, which leaves the list behind the current board adapter
            // unchanged while doInBackground fills the new one.
            board_list.clear();
            mc_name = new ArrayList<>();
            mc_id.clear();
            c_name.clear();
            c_id.clear();
        }

        @Override
        protected String doInBackground(Void... params) {
            // arr is refreshed only when online; the arr field explains what is read otherwise.
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/board_details");
            }

            try {
                // If arr is null, arr.length() throws NullPointerException and the outer catch
                // returns "Something wrong". An empty array takes the else branch with the same
                // result.
                if (arr.length() > 0) {

                    try {

                        // Placeholders go first, so index 0 of each list is the prompt and real
                        // entries start at 1.
                        mc_name.add(ConfigApp.SELECT_YOUR_BOARD);
                        mc_id.add("-1");
                        c_name.add("Select your Class");
                        c_id.add("-1");
                        for (int i = 0; i < arr.length(); i++) {

                            values = arr.getJSONObject(i);
                            // When selectState is anything but "26", only rows whose trimmed
                            // MAIN_CATEGORY_ID is "5" are kept; at "26" every row is kept. Both
                            // branches copy a row the same way.
                            if (!selectState.equalsIgnoreCase("26")) {
                                System.out.println("Get SignUp selectState if 1 > : " + selectState);
                                System.out.println("Get SignUp selectState if 2 > : " + values.getString("MAIN_CATEGORY_ID").toString());
                                if (values.getString("MAIN_CATEGORY_ID").toString().trim().equalsIgnoreCase("5")) {
                                    System.out.println("Get SignUp mc if ***** > : " + values.getString("MAIN_CATEGORY_ID").toString().trim());
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("mc_id", values.getString("MAIN_CATEGORY_ID").toString());
                                    map.put("mc_name", values.getString("MAIN_CATEGORY_NAME").toString());
                                    map.put("c_id", values.getString("CATEGORY_ID").toString());
                                    map.put("c_name", values.getString("CATEGORY_NAME").toString());
                                    board_list.add(map);
                                    // A board id already in mc_id is skipped, so each board
                                    // appears once in the spinner, while all of its classes still
                                    // go to c_id and c_name.
                                    if (!mc_id.contains(values.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                        mc_id.add(values.getString("MAIN_CATEGORY_ID").toString().trim());
                                        mc_name.add(values.getString("MAIN_CATEGORY_NAME").toString().trim());
                                    }
                                    c_id.add(values.getString("CATEGORY_ID").toString().trim());
                                    c_name.add(values.getString("CATEGORY_NAME").toString().trim());
                                }
                            } else {

                                System.out.println("Get SignUp Select state else 000 > : " + selectState);
                                System.out.println("Get SignUp caty else ***** > : " + values.getString("CATEGORY_ID").toString().trim());
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("mc_id", values.getString("MAIN_CATEGORY_ID").toString());
                                map.put("mc_name", values.getString("MAIN_CATEGORY_NAME").toString());
                                map.put("c_id", values.getString("CATEGORY_ID").toString());
                                map.put("c_name", values.getString("CATEGORY_NAME").toString());
                                board_list.add(map);
                                if (!mc_id.contains(values.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                    mc_id.add(values.getString("MAIN_CATEGORY_ID").toString().trim());
                                    mc_name.add(values.getString("MAIN_CATEGORY_NAME").toString().trim());
                                }
                                c_id.add(values.getString("CATEGORY_ID").toString().trim());
                                c_name.add(values.getString("CATEGORY_NAME").toString().trim());
                            }
                        }

                    } catch (JSONException e) {

                        // A malformed row stops the loop. The rows copied so far stay, the error
                        // is reported as non-fatal and ret stays empty, so the partial board list
                        // is still shown.
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(), null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build()
                        );
                        Log.e("Error Message", e.getMessage());

                    }
                } else {

                    ret = "Something wrong";

                }

            } catch (Exception e) {
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String msg) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Any value other than "Something wrong" counts as success, including the empty
            // default.
            if (!msg.equalsIgnoreCase("Something wrong")) {
                board_adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, mc_name) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView v = (TextView) super.getView(position, convertView, parent);
                        v.setTextSize(15);
                        v.setTextColor(Color.GRAY);
                        return v;
                    }
                };
                board_spinner.setAdapter(board_adapter);

                // The class spinner waits for a board choice; the board listener then calls
                // update_board.
                class_adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_GRADE}) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView v = (TextView) super.getView(position, convertView, parent);
                        v.setTextSize(15);
                        v.setTextColor(Color.GRAY);
                        return v;
                    }
                };
                class_spinner.setAdapter(class_adapter);
            } else {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the sibling's email, mobile and password against the mailmobcheck endpoint. When all
     * three come back "true", it opens PaymentSiblingConfrm with the form values and the chosen
     * plan. A rejected check keeps the form in sibling mode and shows one toast per rejected
     * field.
     */
    class VerifyID extends AsyncTask<Void, Void, String> {

        ProgressDialog pd;
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait a few moments...");
            pd.show();
        }

        /**
         * Runs instead of onPostExecute after cancel, so the blocking dialog still closes when
         * onStop cancels the task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        /**
         * Reads EditText text on the worker thread, and the WrongThread suppression silences the
         * lint check for that. Each caught exception is reported and the following steps still
         * run. The method returns the response lines joined without separators, or an empty string
         * if nothing was read.
         */
        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(Void... params) {

            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL + "index.php/capp/mailmobcheck");
            } catch (MalformedURLException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
            }
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
            }
            // Timeouts are in milliseconds: 10 seconds to read and 15 seconds to connect.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            try {
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
            }
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Form fields sent: reg_id and FAMILY_ID from stored keys, then the trimmed email,
            // mobile and password. ConfigApp.getQuery turns them into the request body.
            List<PostValuesPair> parameters = new ArrayList<PostValuesPair>();
            parameters.add(new PostValuesPair("reg_id", ""
                    + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)));
            parameters.add(new PostValuesPair("FAMILY_ID", ""
                    + ConfigApp.getKey(getActivity(), ConfigApp.FAMILY_ID)));
            parameters.add(new PostValuesPair("email_id", ""
                    + email.getText().toString().trim()));
            parameters.add(new PostValuesPair("mobile", ""
                    + mobile.getText().toString().trim()));
            parameters.add(new PostValuesPair("password", ""
                    + password.getText().toString().trim()));
            try {
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(ConfigApp.getQuery(parameters));

                writer.flush();
                writer.close();
                outputStream.close();
            } catch (Exception e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
            }

            try {
                urlConnection.connect();
            } catch (IOException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
            }

            try {
                // Lines are appended directly, so a response split over several lines is joined
                // without line breaks before JSON parsing.
                Scanner inStream = new Scanner(urlConnection.getInputStream());

                while (inStream.hasNextLine()) {
                    val += inStream.nextLine();
                }
                inStream.close();
            } catch (IOException ex) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(Thread.currentThread().getName(), ex))
                        .setFatal(false)
                        .build()
                );
            }
            return val;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("", "email result::" + result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            try {
                // The response must be a JSON object with "mobile", "email" and "password" string
                // values. A missing key or a non-JSON body, including the empty string after a
                // failed read, lands in the catch and shows "Something went wrong".
                JSONObject jObject = new JSONObject(result.toString());

              System.out.println("Get Add Account " +jObject.getString("mobile"));
                if (jObject.getString("mobile").equalsIgnoreCase("true")
                        && jObject.getString("email").equalsIgnoreCase("true")
                        && jObject.getString("password").equalsIgnoreCase("true")) {
                    // Leaving sibling mode before the payment screen opens means the next submit
                    // here takes the plain path until the sibling link is tapped again.
                    isSiblingClick = false;
                    Intent intent = new Intent(getActivity(), PaymentSiblingConfrm.class);
                    intent.putExtra("email", "" + email.getText().toString().trim());
                    // payment_pos picks the plan. With the second row tapped, months, amt and
                    // amt_id come from index 1 of subscrn_duration, subscrn_amt and subscrn_id,
                    // and amt is the computed amount shown in the list.
                    intent.putExtra("months", "" + subscrn_duration.get(payment_pos));
                    intent.putExtra("amt", "" + subscrn_amt.get(payment_pos));
                    intent.putExtra("amt_id", "" + subscrn_id.get(payment_pos));
                    intent.putExtra("name", "" + name.getText().toString());
                    intent.putExtra("l_name", "" + l_name.getText().toString());
                    intent.putExtra("password", "" + password.getText().toString());
                    intent.putExtra("mobile_no", "" + mobile.getText().toString());
                    intent.putExtra("user_role", "Student");
                    intent.putExtra("user_board", "" + s_mc_id);
                    intent.putExtra("user_class", "" + s_c_id);
                    // City, state and country go as the spinners' display strings, not ids;
                    // country uses the Country item's string form.
                    intent.putExtra("city", "" + city.getSelectedItem().toString());
                    intent.putExtra("state", "" + state.getSelectedItem().toString());
                    intent.putExtra("country", "" + country_spinner.getSelectedItem().toString());
                    startActivity(intent);
                } else {
                    // Stays in sibling mode, so the corrected form is submitted through
                    // siblingPayment again.
                    isSiblingClick = true;
                    if (!jObject.getString("mobile").equalsIgnoreCase("true")) {
                        Toast.makeText(getContext(), "Sorry, this mobile number already registered!", Toast.LENGTH_SHORT).show();
                    }
                    if (!jObject.getString("email").equalsIgnoreCase("true")) {
                        Toast.makeText(getContext(), "Sorry, this email-id already registered!", Toast.LENGTH_SHORT).show();
                    }
                    if (!jObject.getString("password").equalsIgnoreCase("true")) {
                        Toast.makeText(getContext(), "Sorry, this password already registered!", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the same mailmobcheck request as VerifyID for the plain add path, then starts
     * Update_status when the required flags pass. Outside sibling mode only the password flag must
     * be "true"; in sibling mode all three must be, and each failing flag gets its own toast.
     */
    class VerifyFMAccountID extends AsyncTask<Void, Void, String> {

        ProgressDialog pd;
        String val = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait a few moments...");
            pd.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        /**
         * Same request steps as VerifyID: caught failures are reported and skipped, and the joined
         * response lines are returned.
         */
        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(Void... params) {

            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL + "index.php/capp/mailmobcheck");
            } catch (MalformedURLException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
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
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            try {
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            List<PostValuesPair> parameters = new ArrayList<PostValuesPair>();
            parameters.add(new PostValuesPair("reg_id", ""
                    + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)));
            parameters.add(new PostValuesPair("FAMILY_ID", ""
                    + ConfigApp.getKey(getActivity(), ConfigApp.FAMILY_ID)));
            parameters.add(new PostValuesPair("email_id", ""
                    + email.getText().toString().trim()));
            parameters.add(new PostValuesPair("mobile", ""
                    + mobile.getText().toString().trim()));
            parameters.add(new PostValuesPair("password", ""
                    + password.getText().toString().trim()));
            try {
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(ConfigApp.getQuery(parameters));

                writer.flush();
                writer.close();
                outputStream.close();
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            try {
                urlConnection.connect();
            } catch (IOException e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

            try {
                Scanner inStream = new Scanner(urlConnection.getInputStream());

                while (inStream.hasNextLine()) {
                    val += inStream.nextLine();
                }
                inStream.close();
            } catch (IOException ex) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(Thread.currentThread().getName(), ex))
                        .setFatal(false)
                        .build());
            }
            return val;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("", "email result::" + result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            try {
                JSONObject jObject = new JSONObject(result.toString());

                System.out.println("Get Add Account " + result.toString());
                // isSiblingClick is read when the response arrives, not when the task started.
                if (!isSiblingClick) {
                    if (jObject.getString("password").equalsIgnoreCase("true")) {
                        updateStatus = new Update_status();
                        updateStatus.execute();
                    } else if (!jObject.getString("password").equalsIgnoreCase("true")) {
                        Toast.makeText(getContext(), "Sorry, this password already registered!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (jObject.getString("mobile").equalsIgnoreCase("true")
                            && jObject.getString("email").equalsIgnoreCase("true")
                            && jObject.getString("password").equalsIgnoreCase("true")) {

                        updateStatus = new Update_status();
                        updateStatus.execute();
                    } else  {
                        if (!jObject.getString("mobile").equalsIgnoreCase("true")) {
                            Toast.makeText(getContext(), "Sorry, this mobile number already registered!", Toast.LENGTH_SHORT).show();
                        }
                        if (!jObject.getString("email").equalsIgnoreCase("true")) {
                            Toast.makeText(getContext(), "Sorry, this email-id already registered!", Toast.LENGTH_SHORT).show();
                        }
                        if (!jObject.getString("password").equalsIgnoreCase("true")) {
                            Toast.makeText(getContext(), "Sorry, this password already registered!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads everything the first step needs in one background pass: the add_account_status
     * response, the full board_details list with no state filter, and the family's existing
     * accounts from get_add_account. onPostExecute then sets the type, board and class adapters,
     * lists the existing accounts, stores the parent ids and trims the type list.
     */
    class Load_available extends AsyncTask<Void, Void, String> {

        ProgressDialog pd;
        String val = "";
        String ret = "";
        BufferedReader bufferedReader = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait...");
            pd.show();
            // Same reset as load_board_details, plus the existing account list.
            mc_name = new ArrayList<>();
            mc_id.clear();
            c_name.clear();
            c_id.clear();
            board_list.clear();
            add_account_list.clear();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The stored REG_ID is appended to the path.
                URL url = new URL(ConfigApp.BASEURL + "index.php/capp/add_account_status/" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                Log.e("Load Avb URL : ", "" + url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();

                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer("");
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                    System.out.println("Get AddAccount First 1-00 : " + line);
                }

                bufferedReader.close();
                val = stringBuffer.toString();
                System.out.println("Get AddAccount First 2 : " + val);

                // With a connection, val is set to "true", replacing the status text read above;
                // it keeps that text only when this check reports no connection.
                if (ConfigApp.isInternetAvailable(getActivity())) {
                    val = "true";

                    jParser = new JSONParser();
                    arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/board_details");
                }
                // If arr is null, arr.length() here throws before the inner try, and the outermost
                // catch sets val to "Something went wrong", so neither boards nor accounts load.
                System.out.println("Get AddAccount arr 1 : " + arr.length());
                try {
                    if (arr.length() > 0) {
                        System.out.println("Get AddAccount arr 2 : " + arr.toString());
                        try {

                            // Unlike load_board_details, every row is kept, whatever state is
                            // selected.
                            mc_name.add(ConfigApp.SELECT_YOUR_BOARD);
                            mc_id.add("-1");
                            c_name.add("Select your Class");
                            c_id.add("-1");

                            System.out.println("Get AddAccount arr 3 : " + arr.toString());
                            for (int i = 0; i < arr.length(); i++) {

                                values = arr.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("mc_id", values.getString("MAIN_CATEGORY_ID").toString());
                                map.put("mc_name", values.getString("MAIN_CATEGORY_NAME").toString());
                                map.put("c_id", values.getString("CATEGORY_ID").toString());
                                map.put("c_name", values.getString("CATEGORY_NAME").toString());
                                board_list.add(map);
                                if (!mc_id.contains(values.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                    mc_id.add(values.getString("MAIN_CATEGORY_ID").toString().trim());
                                    mc_name.add(values.getString("MAIN_CATEGORY_NAME").toString().trim());
                                }
                                c_id.add(values.getString("CATEGORY_ID").toString().trim());
                                c_name.add(values.getString("CATEGORY_NAME").toString().trim());

                            }

                        } catch (JSONException e) {
                            t.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(
                                            new StandardExceptionParser(getActivity(), null)
                                                    .getDescription(Thread.currentThread().getName(), e))
                                    .setFatal(false)
                                    .build()
                            );
                            Log.e("Error Message", e.getMessage());
                        }
                    } else {
                        // onPostExecute shows ret only when val is neither "true" nor "false".
                        ret = "Something wrong";
                    }
                } catch (Exception e) {
                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build()
                    );
                    ret = "Something wrong";
                }

                if (ConfigApp.isInternetAvailable(getActivity())) {
                    jParser = new JSONParser();
                    arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/get_add_account/" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
                }
                try {
                    if (arr.length() > 0) {
                        try {
                            for (int i = 0; i < arr.length(); i++) {
                                values = arr.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                System.out.println("Get AddAccount : " + values.toString());
                                // Each row maps to one existing account, and the server's
                                // SIBILING_ID key is stored under sibling_id. A row missing any
                                // key stops the loop, and the rows read so far are kept.
                                map.put("name", values.getString("BENEFICIARY_NAME").toString());
                                map.put("email", values.getString("BENEFICIARY_EMAIL").toString());
                                map.put("date", values.getString("CREATED_DATE").toString());
                                map.put("father_id", values.getString("FATHER_ID").toString());
                                map.put("mother_id", values.getString("MOTHER_ID").toString());
                                map.put("stud_id", values.getString("STUD_ID").toString());
                                map.put("family_id", values.getString("FAMILY_ID").toString());
                                map.put("sibling_id", values.getString("SIBILING_ID").toString());
                                add_account_list.add(map);
                            }
                        } catch (JSONException e) {
                            t.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(
                                            new StandardExceptionParser(getActivity(), null)
                                                    .getDescription(Thread.currentThread().getName(), e))
                                    .setFatal(false)
                                    .build()
                            );
                            Log.e("Error Message", e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build()
                    );
                    ret = "Something wrong";
                }
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
                val = "Something went wrong";
            }
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // Reads the field val, which equals result.
            if (val.equalsIgnoreCase("true")) {
                // types wraps type_arrlist itself, so the rebuilds further down change what this
                // spinner lists.
                types = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, type_arrlist) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView v = (TextView) super.getView(position, convertView, parent);
                        v.setTextSize(15);
                        v.setTextColor(Color.GRAY);
                        return v;
                    }
                };
                type_spinner.setAdapter(types);
                board_adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, mc_name) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView v = (TextView) super.getView(position, convertView, parent);
                        v.setTextSize(15);
                        v.setTextColor(Color.GRAY);
                        return v;
                    }
                };

                board_spinner.setAdapter(board_adapter);

                class_adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView v = (TextView) super.getView(position, convertView, parent);
                        v.setTextSize(15);
                        v.setTextColor(Color.GRAY);
                        return v;
                    }
                };
                class_spinner.setAdapter(class_adapter);

            } else if (val.equalsIgnoreCase("false")) {
                status.setText("Father & Mother Account Added");
                status.setVisibility(View.VISIBLE);
                type_spinner.setVisibility(View.GONE);
                class_spinner_lv.setVisibility(View.GONE);
                board_spinner_lv.setVisibility(View.GONE);
                add_account_btn.setVisibility(View.GONE);
                password.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                email.setVisibility(View.GONE);
            } else {
                // ret is empty unless one of the board or account steps set it.
                Toast.makeText(getContext(), "" + ret, Toast.LENGTH_SHORT).show();
            }
            // Existing accounts are listed as name above email, one list row each.
            if (add_account_list.size() > 0) {
                String temp[] = new String[add_account_list.size()];
                for (int a = 0; a < add_account_list.size(); a++) {
                    temp[a] = add_account_list.get(a).get("name") + "\n" + add_account_list.get(a).get("email");
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, temp);
                list.setAdapter(adapter);
                list.setVisibility(View.VISIBLE);
                acc_dtls_tv.setVisibility(View.VISIBLE);
            } else {
                list.setVisibility(View.GONE);
                acc_dtls_tv.setVisibility(View.GONE);
            }

            // Rows are read in order, and each overwrites the id fields and the stored FATHER_ID
            // and MOTHER_ID keys, so the last row's values remain. Those keys gate the sibling
            // link.
            if (add_account_list.size() > 0) {
                String temp[] = new String[add_account_list.size()];
                for (int a = 0; a < add_account_list.size(); a++) {
                    family_id = add_account_list.get(a).get("family_id");
                    temp[a] = family_id;
                    father_id = add_account_list.get(a).get("father_id");
                    temp[a] = father_id;
                    mother_id = add_account_list.get(a).get("mother_id");
                    temp[a] = mother_id;
                    child_id = add_account_list.get(a).get("stud_id");
                    temp[a] = child_id;
                    sibling_id = add_account_list.get(a).get("sibling_id");
                    temp[a] = sibling_id;
                    System.out.println("Get Addaccount details 1 : " + add_account_list.get(a).get("stud_id"));
                    System.out.println("Get Addaccount details 2 : " + add_account_list.get(a).get("father_id"));
                    System.out.println("Get Addaccount details 3 : " + add_account_list.get(a).get("mother_id"));
                    ConfigApp.putkey(getContext(), ConfigApp.FATHER_ID, add_account_list.get(a).get("father_id"));
                    ConfigApp.putkey(getContext(), ConfigApp.MOTHER_ID, add_account_list.get(a).get("mother_id"));
                }
            }
            if (add_account_list.size() > 0) {

                type_arrlist.clear();
                type_arrlist.add("Account Type");
                // Each role whose id is still "0" is offered. Example: father_id "12", mother_id
                // "0" and child_id "0" give Account Type, Mother, Child.
                if (father_id.equalsIgnoreCase("0")) {
                    type_arrlist.add("Father");
                }
                if (mother_id.equalsIgnoreCase("0")) {
                    type_arrlist.add("Mother");
                }
                if (child_id.equalsIgnoreCase("0")) {
                    type_arrlist.add("Child");
                }


                // With all three roles filled, the type step is hidden and the status line reports
                // that the accounts are added.
                if (!father_id.equalsIgnoreCase("0") && !mother_id.equalsIgnoreCase("0") && !child_id.equalsIgnoreCase("0")) {
                    status.setText("Father & Mother Account Added");
                    status.setVisibility(View.VISIBLE);
                    type_spinner.setVisibility(View.GONE);
                    class_spinner_lv.setVisibility(View.GONE);
                    board_spinner_lv.setVisibility(View.GONE);
                    add_account_btn.setVisibility(View.GONE);
                    password.setVisibility(View.GONE);
                    name.setVisibility(View.GONE);
                    email.setVisibility(View.GONE);
                } else {
                    // All three ids are "0": the list gets all three roles, the same entries the
                    // checks above already produce.
                    if (father_id.equalsIgnoreCase("0") && mother_id.equalsIgnoreCase("0") && child_id.equalsIgnoreCase("0")) {
                        type_arrlist.clear();
                        type_arrlist.add("Account Type");
                        type_arrlist.add("Father");
                        type_arrlist.add("Mother");
                        type_arrlist.add("Child");
                    }

                }


            } else {
                System.out.println("Get Addaccount details ff 1 : " + ConfigApp.getKey(getContext(), ConfigApp.FATHER_ID));
                System.out.println("Get Addaccount details ff 2 : " + ConfigApp.getKey(getContext(), ConfigApp.MOTHER_ID));
                System.out.println("Get Addaccount details ff 3 : " + ConfigApp.getKey(getContext(), ConfigApp.STUD_ID));
                // With no account rows, the roles come from the stored FATHER_ID, MOTHER_ID and
                // STUD_ID keys. A role is offered only when its key is exactly "0", so an empty
                // key leaves it out.
                type_arrlist.clear();
                type_arrlist.add("Account Type");
                if (ConfigApp.getKey(getContext(), ConfigApp.FATHER_ID).equalsIgnoreCase("0")) {

                    type_arrlist.add("Father");
                }
                if (ConfigApp.getKey(getContext(), ConfigApp.MOTHER_ID).equalsIgnoreCase("0")) {

                    type_arrlist.add("Mother");
                }
                if (ConfigApp.getKey(getContext(), ConfigApp.STUD_ID).equalsIgnoreCase("0")) {

                    type_arrlist.add("Child");
                }
            }
        }
    }

    /**
     * Posts the new account to add_account with the form fields and role code, and reports the
     * outcome. ret becomes "wrong" when a step throws, but a successful read of the response
     * replaces it with the response text, which onPostExecute then classifies.
     */
    class Update_status extends AsyncTask<Void, Void, String> {

        ProgressDialog pd;
        String val = "";
        String ret = "";
        /**
         * Sent as the platform field; set to "Tablet" or "Mobile" from ConfigApp.isTablet before
         * the request.
         */
        String platform = "Mobile";
        BufferedReader bufferedReader = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Adding...");
            pd.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(Void... params) {
            URL url = null;
            try {
                url = new URL(ConfigApp.BASEURL + "index.php/capp/add_account");
            } catch (MalformedURLException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
                ret = "wrong";
            }
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
                ret = "wrong";
            }
            try {
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
                ret = "wrong";
            }
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            List<PostValuesPair> parameters = new ArrayList<PostValuesPair>();
            if(ConfigApp.isTablet(getContext())){
                platform = "Tablet";
            }else{
                platform = "Mobile";
            }
            parameters.add(new PostValuesPair("reg_id", ""
                    + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)));
            // sibling is always "N" here; the role goes in sibling_det.
            parameters.add(new PostValuesPair("sibling", "N"));
            parameters.add(new PostValuesPair("name", "" + name.getText().toString()));
            parameters.add(new PostValuesPair("email_id", "" + email.getText().toString()));
            parameters.add(new PostValuesPair("pemail_id", "" + ConfigApp.getKey(getActivity(),ConfigApp.EMAILID)));
            parameters.add(new PostValuesPair("pwd", "" + password.getText().toString()));
            parameters.add(new PostValuesPair("mobile", "" + mobile.getText().toString()));
            parameters.add(new PostValuesPair("platform","" +platform));
            // Role codes are F for Father, M for Mother and S for Child; anything else sends N
            // with no board or class. The three coded roles all send main_category_id and
            // category_id, which for Father and Mother carry whatever s_mc_id and s_c_id hold.
            if (s_type.equalsIgnoreCase("Father")) {
                parameters.add(new PostValuesPair("sibling_det", "F"));
                parameters.add(new PostValuesPair("main_category_id", "" + s_mc_id));
                parameters.add(new PostValuesPair("category_id", "" + s_c_id));
                System.out.println("Get Add Account 01 : " + s_type);
            } else {

                if (s_type.equalsIgnoreCase("Mother")) {
                    parameters.add(new PostValuesPair("sibling_det", "M"));
                    parameters.add(new PostValuesPair("main_category_id", "" + s_mc_id));
                    parameters.add(new PostValuesPair("category_id", "" + s_c_id));
                    System.out.println("Get Add Account 01 : " + s_type);
                }else
                if (s_type.equalsIgnoreCase("Child")) {
                    parameters.add(new PostValuesPair("sibling_det", "S"));
                    parameters.add(new PostValuesPair("main_category_id", "" + s_mc_id));
                    parameters.add(new PostValuesPair("category_id", "" + s_c_id));
                    System.out.println("Get Add Account 01 : " + s_type);
                }
                else {
                    System.out.println("Get Add Account 01 : " + s_type);
                    parameters.add(new PostValuesPair("sibling_det","N"));
                }
            }

            System.out.println("Get Add Account **** : " + parameters.toString());
            System.out.println("Get Add Account 02 : " + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
            System.out.println("Get Add Account 03 : " + ConfigApp.getKey(getActivity(), ConfigApp.SIBLING_ACCOUNT));
            System.out.println("Get Add Account 04 : " + name.getText().toString());
            System.out.println("Get Add Account 05 : " + email.getText().toString());
            System.out.println("Get Add Account 06 : " + ConfigApp.getKey(getActivity(), ConfigApp.EMAILID));
            System.out.println("Get Add Account 07 : " + mobile.getText().toString());
            System.out.println("Get Add Account 09 : " + s_mc_id);
            System.out.println("Get Add Account 10 : " + s_c_id);
            System.out.println("Get Add Account 11 : "+platform);

            try {
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(ConfigApp.getQuery(parameters));

                writer.flush();
                writer.close();
                outputStream.close();
            } catch (Exception e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
                ret = "wrong";
            }

            try {
                urlConnection.connect();
            } catch (IOException e) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
                ret = "wrong";
            }

            try {
                Scanner inStream = new Scanner(urlConnection.getInputStream());
                while (inStream.hasNextLine()) {
                    val += inStream.nextLine();
                }
                // A successful read replaces any earlier "wrong" with the response text.
                ret = val;
                inStream.close();
            } catch (IOException ex) {

                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null)
                                        .getDescription(Thread.currentThread().getName(), ex))
                        .setFatal(false)
                        .build()
                );
                ret = "wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            System.out.println("Get AddAccount details val : "+val.toString());
            System.out.println("Get AddAccount details result : "+result.toString());
            Log.i("", ">>>>>" + val);
            // a numeric response is the id of the added account
            if (!result.equalsIgnoreCase("wrong") && !TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result)) {
                status.setText("Account successfully added");
                status.setVisibility(View.VISIBLE);
                int userid = Integer.parseInt(result);
                // The dialog's OK button recreates the activity, so the fragment is rebuilt and
                // Load_available runs again.
                SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE);
                pDialog.setTitleText("Successfully!")
                        .setContentText("Account has been added successfully. You will login check your account.")
                        .setConfirmText("OK")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                getActivity().recreate();
                            }
                        })
                        .show();
            } else if (result.equalsIgnoreCase("false")) {

                // A "false" response is shown as the status text itself.
                status.setText("" + result);
                status.setVisibility(View.VISIBLE);

            } else if (result.equalsIgnoreCase("wrong")) {

                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();

            } else {
                // Any other response, such as a server message or an empty string, is shown as is.
                status.setText("" + result);
                status.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the subscription plans and shows each one as "name - Rs.amount" in the single-choice
     * payment list. Each row adds one entry to all four subscription lists, and the shown amount
     * is derived from SUBSCRIPTION_AMOUNT and SPECIAL_DISCOUNT. An empty or failed fetch returns
     * "Something wrong" for a toast.
     */
    class SubscriptionListAsync extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL + "index.php/capp/get_list_of_subscription_amt_for_app");
            }

            try {
                if (arr.length() > 0) {

                    try {
                        for (int i = 0; i < arr.length(); i++) {

                            values = arr.getJSONObject(i);
                            subscrn_id.add(values.getString("SUBSCRIPTION_ID").toString().trim());
                            subscrn_name.add(values.getString("SUBSCRIPTION_DESC").toString().trim());
                            subscrn_duration.add(values.getString("SUBSCRIPTION_DURATION").toString().trim());
                            String sub_amt = values.getString("SUBSCRIPTION_AMOUNT").toString().trim();
                            String dis_amt = values.getString("SPECIAL_DISCOUNT").toString().trim();
                            // Both values must be integer text. Otherwise Integer.valueOf throws
                            // NumberFormatException, which passes the JSONException handler and
                            // reaches the outer catch, so the toast shows "Something wrong".
                            Integer total_amt = Integer.valueOf(sub_amt) - Integer.valueOf(dis_amt);
                            System.out.println("Get AddAccount renew Amt 0 : "+total_amt);
                            Double haftyearrenewAmt = Double.valueOf(0);
                            Double opamtvalue = total_amt.doubleValue();
                            Double haftyearamt = Double.valueOf(0);
                            // the listed amount is half of the discounted amount
                            haftyearamt = (opamtvalue * 50) / 100;
                            System.out.println("Get AddAccount renew Amt 1 : "+haftyearamt);
                            System.out.println("Get AddAccounte renew Amt 2 : "+opamtvalue);
                            // Worked example: an amount of 1000 and a discount of 200 give 800,
                            // half of which is 400.0, so 400.0 remains. An odd total such as 801
                            // gives 400.5, which Math.round turns into 401.
                            haftyearrenewAmt = (opamtvalue - haftyearamt);
                            System.out.println("Get AddAccount renew Amt 3 : "+haftyearrenewAmt);
                            System.out.println("Get AddAccount renew Amt 4 : "+Math.round(haftyearrenewAmt));
                            subscrn_amt.add(String.valueOf(Math.round(haftyearrenewAmt)));
                            System.out.println("Get AddAccount renew Duration 5 : "+values.getString("SUBSCRIPTION_DURATION").toString().trim());

                        }

                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(), null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build()
                        );
                        Log.e("Error Message", e.getMessage());

                    }
                } else {

                    ret = "Something wrong";

                }

            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build()
                );
                ret = "Something wrong";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String msg) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (!msg.equalsIgnoreCase("Something wrong")) {
                ArrayList<String> temp = new ArrayList<String>();
                for (int i = 0; i < subscrn_id.size(); i++) {
                    // A plan described as "Annual" with amount "400" reads "Annual - Rs.400".
                    temp.add(subscrn_name.get(i) + " - Rs." + subscrn_amt.get(i).toString());
                }
                // simple_list_item_single_choice rows show the check mark that the click listener
                // sets; this getView keeps the default text color.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, temp) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView v = (TextView) super.getView(position, convertView, parent);
                        v.setTextSize(15);
                        return v;
                    }

                };
                payment_listview.setAdapter(adapter);
            } else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the cities of the state at position pos from the bundled city_name.json into the city
     * spinner. Rows match when their "id" equals pos, and their "Places" values follow a single
     * "Select City" entry. The returned count is the length of the whole asset array, so the
     * spinner is refreshed whenever the file has rows, with an empty list when none match.
     */
    class update_cityname extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {

            // New lists rather than cleared ones, built on the worker thread; the city adapter
            // picks them up only in onPostExecute.
            city_id = new ArrayList<>();
            city_name = new ArrayList<>();

            try {
                AssetManager am = getActivity().getAssets();
                is = am.open("city_name.json");
            } catch (IOException ex) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getContext(), null)
                                        .getDescription(Thread.currentThread().getName(), ex))
                        .setFatal(false)
                        .build()
                );
            }
            // JSONParser reads the array from the asset stream opened above.
            jParser = new JSONParser(is);
            JSONArray arr = jParser.getJSONArraydata();

            if (arr.length() > 0) {

                boolean add = true;
                for (int a = 0; a < arr.length(); a++) {

                    try {
                        jsonProductObject = arr.getJSONObject(a);
                    } catch (JSONException ex) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getContext(), null)
                                                .getDescription(Thread.currentThread().getName(), ex))
                                .setFatal(false)
                                .build()
                        );
                    }

                    try {
                        // Matching is by text: pos 3 matches rows whose id is "3".
                        if (jsonProductObject.getString("id").equalsIgnoreCase("" + pos)) {

                            // add makes the placeholder go in once, just before the first matching
                            // city.
                            if (add) {

                                add = false;
                                city_name.add("Select City");
                            }

                            city_id.add(jsonProductObject.getString("id"));
                            city_name.add(jsonProductObject.getString("Places"));
                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getContext(), null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build()
                        );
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
                    city_adapter = new ArrayAdapter<String>(getContext(),
                            android.R.layout.simple_spinner_dropdown_item, city_name) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            TextView v = (TextView) super.getView(position, convertView, parent);
                            v.setTextSize(15);
                            v.setTextColor(Color.GRAY);
                            return v;
                        }
                    };
                    city.setAdapter(city_adapter);

                    if (CITY.equalsIgnoreCase("")){

                    }else {
                        // Selects the first city whose name equals CITY, ignoring case. Position 0
                        // is selected for each earlier non-matching entry, so with no match the
                        // placeholder stays selected.
                        for (int m = 0; m < city_name.size(); m++) {
                            String citynames = city_name.get(m);
                            if (citynames.equalsIgnoreCase(CITY)) {
                                city.setSelection(m);
                                break;
                            } else {
                                city.setSelection(0);
                            }
                        }
                    }
                } else {
                    // Shown when the asset array is empty.
                    Toast.makeText(getContext(), "Something wrong to get city names", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
