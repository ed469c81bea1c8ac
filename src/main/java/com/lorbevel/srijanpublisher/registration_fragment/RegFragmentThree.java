/*
 * Runs the registration step where the user picks a state, a school board and a class, and saves
 * those choices through ConfigApp keys. Choosing a state, or restoring a saved one, posts to the
 * board_details endpoint. The response is parsed into board_list and parallel id/name lists,
 * filtered by state, and shown as selectable cards in a RecyclerView through the inner
 * CustomBoardAdapter. Picking a card sets recyclerBoardStr and calls update_board, which fills the
 * class spinner with that board's classes. The register button checks all three choices, looks up
 * the ids in board_list and stores both names and ids. A progress dialog covers each load, and
 * onStop and onStart cancel and rerun a load that was still pending.
 */
package com.lorbevel.srijanpublisher.registration_fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.lorbevel.srijanpublisher.exam.MockExamBean;
import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegFragmentThree extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String TAG = "RegFragmentThree";
    private OnFragmentInteractionListener mListener;
    /**
     * A spinner position is also the index into this array, and that position is kept as a string
     * in selectState; for example "Tamil Nadu" sits at index 26, so selecting it gives "26", the
     * value the board filter tests for.
     */
    private String[] state_name = {"Select State", "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar", "Chhattisgarh",
            "Delhi", "Goa", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu & Kashmir", "Jharkhand", "Karnataka",
            "Kerala", "Madhya Pradesh", "Maharastra", "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Orissa",
            "Pondicherry", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal"};

    private Spinner state_spinner, class_spinner;
    private ArrayAdapter<String> state_adapter, board_adapter, class_adapter;
    private JSONArray jsonArray;
    private JSONObject jsonObject;
    /**
     * mc_name/mc_id hold one entry per distinct board and c_name/c_id one entry per class row;
     * each list gets a placeholder with id "-1" at index 0 when a response is parsed.
     */
    private ArrayList<String> mc_name, mc_id, c_name, c_id;
    /**
     * Holds one map per kept response row, with the keys mc_id, mc_name, c_id and c_name; both the
     * class lookup and the register button search it.
     */
    private ArrayList<HashMap<String, String>> board_list;
    /**
     * first_time_state is set by the first state-spinner callback, which does nothing else, so
     * only later selections start a board load.
     */
    private boolean first_time_state = false, first_time_board = false;
    /**
     * Holds the selected state's spinner position as a string, set either by the spinner listener
     * or by selectFilterValue when a saved state is restored.
     */
    private String selectState = "";
    private int pos = 1;
    private LinearLayout boardclass_regbtn;
    private String s_mc_id = "";
    private String s_c_id = "";
    private View view;
    private String tag_boarddetails = "loadboard_details";
    /**
     * Set in onStop when a board load was still showing its dialog, so that onStart can start that
     * load again.
     */
    private boolean reloadBoards = false;
    private ArrayList<MockExamBean> selectClassList = new ArrayList<>();
    private ProgressDialog pDialog;
    private RecyclerView board_recyclerview;
    private TextView boardtitle_tv;
    private LinearLayoutManager linearLayoutManager;
    private CustomBoardAdapter customBoardAdapter;
    /**
     * Name of the board card the user last tapped, or empty while none is chosen; the register
     * button's check and update_board both read it.
     */
    private String recyclerBoardStr = "";
    private ArrayList<BoardBean> boardBeanArrayList;
    private String mParam1;
    private String mParam2;
    /**
     * Error marker for the current load; it is reset to empty before each request and set to
     * "Something wrong" when the response is empty or fails to parse.
     */
    String ret = "";

    public RegFragmentThree() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegFragmentThree.
     */
    public static RegFragmentThree newInstance(String param1, String param2) {
        // The values are passed through the arguments Bundle and read back into mParam1 and
        // mParam2 in onCreate.
        RegFragmentThree fragment = new RegFragmentThree();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lists and the dialog are created here, before onCreateView, because onCreateView may
        // start a load that clears and fills them.
        super.onCreate(savedInstanceState);

        Fabric.with(getActivity());

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        mc_id = new ArrayList<>();
        mc_name = new ArrayList<>();
        c_id = new ArrayList<>();
        c_name = new ArrayList<>();
        board_list = new ArrayList<>();
        boardBeanArrayList = new ArrayList<>();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it by hand; only the response, the error
        // listener or onStop hide it.
        pDialog.setCancelable(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_reg_three, container, false);


        // The board list and its title stay hidden until a load returns data.
        state_spinner = (Spinner) view.findViewById(R.id.state_spinner);
        class_spinner = (Spinner) view.findViewById(R.id.class_spinner);
        boardclass_regbtn = (LinearLayout) view.findViewById(R.id.boardclass_regbtn);
        boardtitle_tv = (TextView) view.findViewById(R.id.boardtitle_tv);
        board_recyclerview = (RecyclerView) view.findViewById(R.id.board_recyclerview);
        board_recyclerview.setVisibility(View.GONE);
        boardtitle_tv.setVisibility(View.GONE);


        ((NewRegisterActivity) getActivity()).onSectionAttached("My School Board & Class");


        // Every spinner adapter in this class overrides getView in the same way, to show the
        // closed spinner's text at size 15 in gray.
        state_adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, state_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view;
                tv.setTextSize(15);
                tv.setTextColor(Color.GRAY);
                return view;
            }
        };
        state_spinner.setAdapter(state_adapter);
        // Each real state choice starts a new board load. Choosing the "Select State" placeholder
        // only resets the class spinner and leaves the board cards as they are.
        state_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback is swallowed. A restored state is therefore loaded by the
                // explicit call further down rather than from here.
                if (first_time_state) {
                    if (!state_spinner.getSelectedItem().toString().equalsIgnoreCase("Select State")) {
                        // For example, choosing "Assam" gives position 3, so selectState becomes
                        // "3" and the load keeps only boards with MAIN_CATEGORY_ID "5".
                        pos = state_spinner.getSelectedItemPosition();
                        System.out.println("Get Signup value *** 1 : " + pos);
                        System.out.println("Get Signup value *** 2 : " + state_spinner.getItemAtPosition(pos).toString());
                        selectState = String.valueOf(pos);
                        try {
                            // The load starts only when ConfigApp reports a connection; otherwise
                            // nothing is requested and the board list keeps its last contents.
                            if (ConfigApp.isInternetAvailable(getContext())) {
                                loadBoardDetailsVolley();
                            }
                        } catch (Exception e) {
                            ConfigApp.FabriclogUser(getActivity(), e);
                            e.printStackTrace();
                        }
                    } else {
                        class_adapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_spinner_dropdown_item, new String[]{"Select your Class"}) {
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
                } else {
                    first_time_state = true;
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // When a state was saved earlier, it is selected again and its boards are loaded at once,
        // so the user returning to this step need not pick it again.
        if(!TextUtils.isEmpty(ConfigApp.getKeyValue(getContext(), ConfigApp.REG_STATE))){
            selectFilterValue(state_spinner, ConfigApp.getKeyValue(getContext(), ConfigApp.REG_STATE));
            loadBoardDetailsVolley();
        }


        // The placeholder adapter is set now. A pending load's response arrives later on the main
        // thread and installs its own placeholder adapter in the same way.
        class_adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_GRADE}) {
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


        boardclass_regbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order (state, then board, then class), and the first failing
                // check shows its toast and stops the click.
                if (state_spinner.getSelectedItem().toString().equalsIgnoreCase("Select State")) {
                    Toast.makeText(getContext(), "Please Select State", Toast.LENGTH_SHORT).show();
                    state_spinner.requestFocus();
                } else {
                    if (TextUtils.isEmpty(recyclerBoardStr)) {
                        Toast.makeText(getContext(), "Please select your school board", Toast.LENGTH_SHORT).show();
                    } else {
                        if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(ConfigApp.SELECT_YOUR_GRADE)) {
                            Toast.makeText(getContext(), "Please select your Class/Grade", Toast.LENGTH_SHORT).show();
                        } else {

                        // Every row of a board carries the same mc_id, so the last row matching
                        // the tapped board name gives the id. If no row matches, s_mc_id keeps its
                        // earlier value.
                        for (int i = 0; i < board_list.size(); i++) {
                            if (recyclerBoardStr.equalsIgnoreCase(board_list.get(i).get("mc_name"))) {
                                s_mc_id = "" + board_list.get(i).get("mc_id");
                            }
                        }

                        // The class name is matched within the selected board's rows, since boards
                        // share class names such as "Class 6".
                        for (int i = 0; i < board_list.size(); i++) {
                            if (class_spinner.getSelectedItem().toString().equalsIgnoreCase(board_list.get(i).get("c_name")) && s_mc_id.equals(board_list.get(i).get("mc_id"))) {
                                s_c_id = board_list.get(i).get("c_id");
                            }
                        }


                        System.out.println("GetRegFrg3 1: " + state_spinner.getSelectedItem().toString());
                        System.out.println("GetRegFrg3 2: " + s_mc_id);
                        System.out.println("GetRegFrg3 3: " + s_c_id);
                        System.out.println("GetRegFrg3 4: " + recyclerBoardStr);
                        System.out.println("GetRegFrg3 5: " + class_spinner.getSelectedItem().toString());

                        // The state is stored by name. onCreateView restores it with
                        // selectFilterValue, which matches exactly against state_name.
                        ConfigApp.putkey(getContext(), ConfigApp.REG_STATE, state_spinner.getSelectedItem().toString());
                        // The ids found above are stored next to the display names, so later steps
                        // can use either.
                        ConfigApp.putkey(getContext(), ConfigApp.REG_MAINCATID, s_mc_id);
                        ConfigApp.putkey(getContext(), ConfigApp.REG_CATID, s_c_id);
                        ConfigApp.putkey(getContext(), ConfigApp.REG_MAINCAT_NAME, recyclerBoardStr);
                        ConfigApp.putkey(getContext(), ConfigApp.REG_CATNAME, class_spinner.getSelectedItem().toString());

                        new NewRegisterActivity().regFourFragment();
                    }
                }
                }
            }
        });


        return view;
    }




    /**
     * Builds the class spinner for the board named in recyclerBoardStr. It first finds that
     * board's numeric id, then counts its rows to size the arrays, then fills them after a
     * placeholder in slot 0.
     */
    public void update_board() {
        System.out.println("Get update board data get");

        // If no board name matches, pos stays 0. No row then matches and the spinner shows only
        // the placeholder.
        int pos = 0;
        for (int i = 0; i < mc_id.size(); i++) {
            if (recyclerBoardStr.equalsIgnoreCase(mc_name.get(i))) {
                pos = Integer.parseInt(mc_id.get(i).toString());
            }
        }

        // Example: with three rows under mc_id "5" and two under "6", choosing the board with id 6
        // gives k = 2. The arrays then have length 3: the placeholder followed by the two classes.
        int k = 0;
        for (int j = 0; j < board_list.size(); j++) {
            if (board_list.get(j).get("mc_id").equalsIgnoreCase("" + pos)) {
                k++;
            }
        }

        String[] cname = new String[k + 1];
        String[] cid = new String[k + 1];
        cname[0] = "Select your Class";
        cid[0] = "-1";
        int h = 1;
        for (int j = 0; j < board_list.size(); j++) {
            if (board_list.get(j).get("mc_id").equalsIgnoreCase("" + pos)) {
                cname[h] = board_list.get(j).get("c_name");
                cid[h] = board_list.get(j).get("c_id");

                // Each matching class is also appended to selectClassList as an unselected
                // MockExamBean.
                selectClassList.add(new MockExamBean(board_list.get(j).get("c_id"), board_list.get(j).get("c_name"), false));

                h++;
            }
        }
        class_adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, cname) {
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

        // The stored class name is re-selected by exact match, so returning to this step keeps
        // the earlier choice while it is still offered.
        if(!TextUtils.isEmpty(ConfigApp.getKeyValue(getContext(), ConfigApp.REG_CATNAME))){
            selectFilterValue(class_spinner, ConfigApp.getKeyValue(getContext(), ConfigApp.REG_CATNAME));
        }
    }


    /**
     * The isShowing guard keeps a second load from calling show() again while the dialog is
     * already up; only the message changes on the first show.
     */
    private void showProgressDialog(String msg) {
        if (!pDialog.isShowing()) {
            pDialog.setMessage(msg);
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }


    /**
     * Clears every list before posting, so data from an earlier state never mixes with the new
     * response. The listener then rebuilds the board cards and resets the class spinner.
     */
    private void loadBoardDetailsVolley() {
        showProgressDialog("Please wait...");

        System.out.println("In loadBoardDetailsVolley");
        ret = "";
        board_list.clear();
        mc_name.clear();
        mc_id.clear();
        c_name.clear();
        c_id.clear();
        boardBeanArrayList.clear();

        StringRequest strReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/board_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("In loadBoardDetailsVolley res : " + response);
                        Log.d(TAG, "LBD response is Success");
                        // The dialog is hidden before parsing, so it closes even if the code below
                        // throws.
                        hideProgressDialog();

                try {
                    jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        // A JSONException in this inner block is only logged and leaves ret empty.
                        // Rows parsed before the failure are kept and shown as usual.
                        try {

                            mc_name.add(ConfigApp.SELECT_YOUR_BOARD);
                            mc_id.add("-1");
                            c_name.add("Select your Class");
                            c_id.add("-1");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);

                                // For every state except position 26 ("Tamil Nadu"), only rows
                                // whose MAIN_CATEGORY_ID is "5" are kept; for Tamil Nadu every row
                                // is kept.
                                if (!selectState.equalsIgnoreCase("26")) {
                                    if (jsonObject.getString("MAIN_CATEGORY_ID").toString().trim().equalsIgnoreCase("5")) {
                                        HashMap<String, String> hsh = new HashMap<>();
                                        hsh.put("mc_id", jsonObject.getString("MAIN_CATEGORY_ID").toString());
                                        hsh.put("mc_name", jsonObject.getString("MAIN_CATEGORY_NAME").toString());
                                        hsh.put("c_id", jsonObject.getString("CATEGORY_ID").toString());
                                        hsh.put("c_name", jsonObject.getString("CATEGORY_NAME").toString());
                                        board_list.add(hsh);

                                        // A board is added to mc_id/mc_name once, keyed on its
                                        // trimmed id, while c_id/c_name get one entry per row.
                                        if (!mc_id.contains(jsonObject.getString("MAIN_CATEGORY_ID").toString().trim())) {
                                            mc_id.add(jsonObject.getString("MAIN_CATEGORY_ID").toString().trim());
                                            mc_name.add(jsonObject.getString("MAIN_CATEGORY_NAME").toString().trim());
                                        }
                                        c_id.add(jsonObject.getString("CATEGORY_ID").toString().trim());
                                        c_name.add(jsonObject.getString("CATEGORY_NAME").toString().trim());
                                    }
                                } else {
                                    HashMap<String, String> hsh = new HashMap<>();
                                    hsh.put("mc_id", jsonObject.getString("MAIN_CATEGORY_ID").toString());
                                    hsh.put("mc_name", jsonObject.getString("MAIN_CATEGORY_NAME").toString());
                                    hsh.put("c_id", jsonObject.getString("CATEGORY_ID").toString());
                                    hsh.put("c_name", jsonObject.getString("CATEGORY_NAME").toString());
                                    board_list.add(hsh);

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
                            ConfigApp.FabriclogUser(getActivity(), e);
                        }
                    } else {
                        ret = "Something wrong";
                    }
                } catch (Exception ex) {
                    ret = "Something wrong";
                    ex.printStackTrace();
                    ConfigApp.FabriclogUser(getActivity(), ex);
                }
                // Board cards are built only when no error was flagged; otherwise the error is
                // shown in a toast.
                if (!ret.equalsIgnoreCase("Something wrong")) {

                    String boardtext = "", detailboardtext = "";
                    int imgid = 0;
                    // Example: with mc_id ["-1", "5", "6"], the placeholder is skipped and two
                    // cards are built, one with the CBSE image and text and one with the tn_board
                    // image and "Samacheer Kalvi".
                    for (int i = 0; i < mc_id.size(); i++) {
                        System.out.println("Get RegFrg Three board details : " + mc_id + " : " + mc_name);
                        // For any other id, imgid and detailboardtext keep the previous board's
                        // values, which are 0 and empty for the first board.
                        if (mc_id.get(i).equalsIgnoreCase("5")) {//CBSE
                            imgid = R.drawable.cbse_board_reg;
                            detailboardtext = "The Central Board of Secondary Education";
                        } else if (mc_id.get(i).equalsIgnoreCase("6")) {
                            imgid = R.drawable.tn_board;
                            detailboardtext = "Samacheer Kalvi";
                        }

                        if (!mc_id.get(i).equalsIgnoreCase("-1"))
                            boardBeanArrayList.add(new BoardBean(false, mc_id.get(i), mc_name.get(i), detailboardtext, imgid));
                    }

                    if (boardBeanArrayList != null) {
                        try {
                            board_recyclerview.setVisibility(View.VISIBLE);
                            boardtitle_tv.setVisibility(View.VISIBLE);
                            linearLayoutManager = new LinearLayoutManager(getActivity());
                            board_recyclerview.setLayoutManager(linearLayoutManager);

                            // The adapter gets the same list instance this fragment fills, so a
                            // new adapter is built after every load.
                            customBoardAdapter = new CustomBoardAdapter(getActivity(), boardBeanArrayList);
                            board_recyclerview.setAdapter(customBoardAdapter);
                        } catch (Exception e) {
                            ConfigApp.FabriclogUser(getActivity(), e);
                            e.printStackTrace();
                        }
                    } else {
                        board_recyclerview.setVisibility(View.GONE);
                        boardtitle_tv.setVisibility(View.GONE);
                    }

                    // The class spinner is reset to a single placeholder so that no class from an
                    // earlier board stays selected.
                    class_adapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, new String[]{ConfigApp.SELECT_YOUR_GRADE}) {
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
                    Toast.makeText(getActivity(), "Data Error : " + ret, Toast.LENGTH_SHORT).show();
                }

                // This runs whether or not parsing succeeded. When a board name was saved,
                // update_board rebuilds the class list from recyclerBoardStr and reselects the
                // saved class.
                if(!TextUtils.isEmpty(ConfigApp.getKeyValue(getContext(), ConfigApp.REG_MAINCAT_NAME))){
                    update_board();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the lists stay cleared and only the dialog is
                // closed; no toast is shown.
                Log.d(TAG, "LBD Error: " + error.getMessage());
                hideProgressDialog();
            }
        });
        // Adding request to volley request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_boarddetails);
    }

    /**
     * Selects the first item whose text equals value, for example "Tamil Nadu" selects "Tamil
     * Nadu". Callers skip empty values. If nothing matches, the selection is left
     * unchanged.
     */
    private void selectFilterValue(Spinner sp, String value) {
        System.out.println("Get selectvalueflt 1 : " + value);
        for (int i = 0; i < sp.getCount(); i++) {
            if (sp.getItemAtPosition(i).toString().equals(value)) {
                System.out.println("Get selectvalueflt 2 : " + value);

                sp.setSelection(i);
                // For the state spinner the position is also written to selectState. The spinner
                // listener ignores its first callback, so without this the load filter would not
                // see a restored state.
                if (sp == state_spinner) {
                    selectState = String.valueOf(i);
                }
                break;
            } else {
                System.out.println("Get selectvalueflt 3 : " + i);
            }
        }
    }


    /**
     * Forwards the uri only while a listener is set; after onDetach clears it, calls do nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by tag stops delivery to both listeners for a pending board load once the
        // fragment stops, so the progress dialog is hidden here as well and the load runs again
        // on start.
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_boarddetails);
        // A dialog still showing means a board load was cut off by the cancel above, so the flag
        // records that it must run again.
        reloadBoards = pDialog.isShowing();
        hideProgressDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (reloadBoards) {
            // The flag is cleared before reloading, so a later start reloads only if another stop
            // cut off a load.
            reloadBoards = false;
            loadBoardDetailsVolley();
        }
    }

    /**
     * Contract through which a host can receive the uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * The adapter is an inner class so that a card tap can write recyclerBoardStr and call
     * update_board on the fragment. It tracks a single selected position, with -1 meaning none.
     */
    public class CustomBoardAdapter extends RecyclerView.Adapter<CustomBoardAdapter.MyViewHolder> {

        private LayoutInflater inflater;
        private Context context;
        /**
         * This is the list passed in by the fragment, not a copy, and it hides the fragment's
         * field of the same name inside this class.
         */
        public ArrayList<BoardBean> boardBeanArrayList;
        private int selectedPosition = -1;

        public CustomBoardAdapter(Context ctx, ArrayList<BoardBean> board_item_data) {
            inflater = LayoutInflater.from(ctx);
            this.context = ctx;
            this.boardBeanArrayList = board_item_data;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.boarditem_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            holder.boarditem_titletv.setText(boardBeanArrayList.get(position).getBoard_name());
            holder.boarditem_subttv.setText(boardBeanArrayList.get(position).getBoard_desc());
            try {
                // A failing drawable lookup, for example an image id of 0, is caught and leaves
                // the image as it was.
                holder.boarditem_img.setImageDrawable(context.getDrawable(boardBeanArrayList.get(position).getImage_id()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rows are recycled, so each bind sets the check state and resets the background. Only
            // the row at selectedPosition shows as checked.
            holder.boarditem_radiobtn.setChecked(position == selectedPosition);
            // Both clickable views are tagged with their position, which itemCheckChanged reads
            // back to know which card was tapped.
            holder.boarditem_radiobtn.setTag(position);
            holder.boarditem_rlv.setTag(position);
            holder.boarditem_tworlv.setBackground(context.getDrawable(R.drawable.login_button_border_style_full));

            holder.boarditem_radiobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemCheckChanged(v);
                }
            });

            // A tap on the row works like a tap on the radio button. It also gives the inner
            // layout the border_grad1 background before the shared handler runs.
            holder.boarditem_rlv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.boarditem_tworlv.setBackground(context.getDrawable(R.drawable.border_grad1));
                    itemCheckChanged(v);
                }
            });
        }


        /**
         * Returns the chosen board's name, or an empty string while no card is chosen.
         */
        public String getSelectedItem() {
            if (selectedPosition != -1) {
                return boardBeanArrayList.get(selectedPosition).getBoard_name();
            }
            return "";
        }


        @Override
        public int getItemCount() {
            return boardBeanArrayList.size();
        }

        /**
         * Sets the new selected position from the view tag and rebinds every row so that the
         * previous radio button is unchecked. It then stores the board name and rebuilds the class
         * spinner for that board.
         */
        private void itemCheckChanged(View v) {
            System.out.println("Get update board data get 1");

            selectedPosition = (Integer) v.getTag();
            notifyDataSetChanged();
            if (selectedPosition != -1) {
                recyclerBoardStr = boardBeanArrayList.get(selectedPosition).getBoard_name();
            } else {
                recyclerBoardStr = "";
            }

            update_board();
        }


        /**
         * Looks up each row's views once per inflated layout, so binding does not search the view
         * tree again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout boarditem_rlv, boarditem_tworlv;
            private ImageView boarditem_img;
            private TextView boarditem_titletv, boarditem_subttv;
            private RadioButton boarditem_radiobtn;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                boarditem_rlv = (LinearLayout) itemView.findViewById(R.id.boarditem_rlv);
                boarditem_tworlv = (LinearLayout) itemView.findViewById(R.id.boarditem_tworlv);
                boarditem_img = (ImageView) itemView.findViewById(R.id.boarditem_img);
                boarditem_titletv = (TextView) itemView.findViewById(R.id.boarditem_titletv);
                boarditem_subttv = (TextView) itemView.findViewById(R.id.boarditem_subttv);
                boarditem_radiobtn = (RadioButton) itemView.findViewById(R.id.boarditem_radiobtn);
            }
        }
    }


}
