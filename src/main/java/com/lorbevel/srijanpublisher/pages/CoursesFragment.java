/*
 * Shows the list of course categories that belong to one main category, given by the "type"
 * argument, and opens CategoryFragment for the row the user taps. loadCategories fetches a JSON
 * array of categories, either from the server through a Volley request or, when offline, from the
 * bundled category.json asset in an AsyncTask. Both paths keep only entries whose MAIN_CATEGORY_ID
 * equals type and, for a "USER" login, only the allowed category ids, then append them to
 * map_list. That list is shared by the two list adapters and the row click listener. onStop
 * cancels a load that is still running, and onStart runs it again.
 */
package com.lorbevel.srijanpublisher.pages;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LandingPage_after;
import com.lorbevel.srijanpublisher.LandingPage_before;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.Group;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects "type", "category_id" and "admin" string arguments and a LaunchingActivity host, which
 * it casts to when the view is created.
 */
public class CoursesFragment extends Fragment {

    private String TAG = "CoursesFragment";
    Tracker t;

    Dialog dialog;

    View view;

    Fragment fragment;
    /**
     * Rows shown in the list, each with CATEGORY_NAME, COURSE_ID and CATEGORY_ID keys. Both
     * loaders only append to it, so it must be cleared before a reload.
     */
    ArrayList<HashMap<String, String>> map_list;
    LinearLayout linearlayout;
    JSONParser jParser;
    InputStream is;
    JSONArray arr;
    JSONObject jsonProductObject, values;
    Bundle args;

    /**
     * Category ids a "USER" login may see. It is built only for that admin value, and the filters
     * test admin first so other logins never read it.
     */
    private List<String> catItems;
    ListView courses_list;
    ArrayList<String> courseslist;
    ArrayList<String> desclist;
    ArrayList<String> category_list;
    ArrayList<String> course_id;
    ArrayList<String> cbselist;
    ArrayList<String> cbselist_id;
    ArrayList<String> tnlist;
    ArrayList<String> tnlist_id;
    ArrayList<String> englishlist;
    ArrayList<String> englishlist_id;
    ArrayList<String> lifelist;
    ArrayList<String> lifelist_id;
    ArrayList<String> soft_list;
    ArrayList<String> soft_list_id;
    ArrayList<String> softwarelist;
    ArrayList<String> softwarelist_id;
    ArrayList<String> olympaid_list;
    ArrayList<String> olympaid_list_id;
    ArrayList<Group> groups;
    Group g1, g2, g3;
    courses_adapter adapter;
    acadadmin_adapter adminAdapter;
    CategoryFragment.Categories_Adapter gridadpater;
    FragmentManager fragmentManager;
    FragmentTransaction ftr;
    ListView list;
    ProgressBar pbar2;
    ImageView admin_banner;
    RelativeLayout banner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the default uncaught exception handler for every thread in the process, not
        // just this screen, each time the fragment is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

    }


    int pos = 0, kids_pos = 0;
    String json = "";
    /**
     * Main category id as a string. It picks the title and banner, filters the JSON entries and
     * chooses the adapter.
     */
    String type = "";
    /**
     * title is the screen title pushed to the activity. catids is the raw comma-separated id list
     * from the arguments.
     */
    String title = "", catids = "";
    /**
     * Overwritten from the arguments in onCreateView. Only "USER" and "GUEST" let any rows through
     * the filters.
     */
    String admin="GUEST";

    /**
     * Volley tag for the category request, so onStop can cancel it by name.
     */
    private String tag_loadcategory = "course_loadcategory";
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        view= inflater.inflate(R.layout.courses_layout, container,false);
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("CoursesFragment");
        Fabric.with(getActivity());
        list = (ListView)view.findViewById(R.id.ListView1);
        pbar2 = (ProgressBar)view.findViewById(R.id.progressBar2);

        banner = (RelativeLayout)view.findViewById(R.id.banner);
        linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        admin_banner = (ImageView)view.findViewById(R.id.set_banner);

        Log.e("FLOW",">>  CoursesFragment");

        // Created here before any load starts; showProgressDialog and hideProgressDialog assume it
        // already exists.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading Content...");
        pDialog.setCancelable(false);
        // Only warns the user. loadCategories still runs and chooses the offline path itself.
        if(!ConfigApp.isInternetAvailable(getActivity())){
            ConfigApp.networkAlerter(getActivity());
        }

        map_list = new ArrayList<HashMap<String, String>>();

        // After a restore, type comes from the value saved in onSaveInstanceState. The other two
        // values are always read from the arguments, which survive recreation.
        if (savedInstanceState == null) {
            type = getArguments().getString("type");
            catids = getArguments().getString("category_id");
            admin =getArguments().getString("admin");
        } else {
            type = savedInstanceState.getString("save_type");
            catids = getArguments().getString("category_id");
            admin =getArguments().getString("admin");
            }
        Log.e("ADMIN TYPE ",">>"+admin);
        // Splits on commas with any surrounding whitespace, so "12, 14 ,20" becomes
        // ["12","14","20"].
        if(admin.equalsIgnoreCase("USER")){
            catItems = Arrays.asList(catids.split("\\s*,\\s*"));
        }
        // Only types 5, 6 and 10 get a banner image. Types 7, 8, 4 and 11 get just a title. Any
        // other type leaves title empty.
        if(type.equalsIgnoreCase("5")){
            admin_banner.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.cbse_banner));
            title ="CBSE Board";
        }else if(type.equalsIgnoreCase("6")){
            admin_banner.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.tn_banner));
            title ="Tamil Nadu Board";
        }else if(type.equalsIgnoreCase("10")){
            admin_banner.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.software_banner));
            title ="Software Skills";
        }else if(type.equalsIgnoreCase("7")){
            title ="Spoken English Skills";
        }else if(type.equalsIgnoreCase("8")){
            title ="Life Skills";
        }else if(type.equalsIgnoreCase("4")){
            title ="Soft Skills";
        } else if (type.equalsIgnoreCase("11")){
            title = "Cyber Olympiad";
        }
        ((LaunchingActivity) getActivity()).onSectionAttached(title);
        // Uses the row position to index map_list, so the clicked row and the map entry line up
        // only while the adapter is backed by that same list.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                args = new Bundle();
                fragmentManager = getFragmentManager();
                // Removing first keeps at most one registration of the listener, however many rows
                // are tapped.
                fragmentManager.removeOnBackStackChangedListener(backStackListener);
                fragmentManager.addOnBackStackChangedListener(backStackListener);
                ftr = fragmentManager.beginTransaction();
                fragment = new CategoryFragment();
                args.putString("course_id", "y");
                args.putString("type",type);
                // The chosen row's CATEGORY_ID, COURSE_ID and short name become the next screen's
                // category_id, list_id and title.
                args.putString("category_id",map_list.get(position).get("CATEGORY_ID").toString());
                args.putString("list_id",map_list.get(position).get("COURSE_ID").toString());
                args.putString("title",map_list.get(position).get("CATEGORY_NAME").toString());
                args.putString("page_call", "CoursePG");
                // Only the two board screens ask CategoryFragment to show exams. The check
                // compares the title text, not type.
                if(title.equalsIgnoreCase("CBSE Board") || title.equalsIgnoreCase("Tamil Nadu Board")){
                    args.putString("exams","y");
                }else{
                    args.putString("exams","n");
                }
                // add, not replace, keeps this fragment's view under the new one. Popping the
                // "Courses" entry brings it straight back without reloading.
                ftr.add(R.id.container, fragment, "CAT_TAG");

				// Arguments are attached before commit, which is when the fragment is actually
				// created and attached.
				fragment.setArguments(args);
                ftr.addToBackStack("Courses");

                ftr.commit();
            }
        });

        // Runs on every view creation. Because map_list is a new empty list at this point, rows
        // are not duplicated.
        loadCategories();

        setHasOptionsMenu(false);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // LaunchingActivity.mTitle is static and shared, so each resume writes this screen's title
        // back into it.
        LaunchingActivity.mTitle = title;
    }

    private loadCategoryOfflineAsync loadCategoryOfflineAsync;
    private boolean reloadOnStart = false;

    /**
     * When CategoryFragment is popped, this resets the shared title to this screen's title.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            getFragmentManager().getBackStackEntryCount();
            LaunchingActivity.mTitle = title;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // reloadOnStart is set only when onStop cut a load short. The list is cleared first
        // because both loaders append to it.
        if (reloadOnStart) {
            reloadOnStart = false;
            map_list.clear();
            loadCategories();
        }
    }

    /**
     * The online/offline choice is made when the view is created, and again when a load cut off
     * by onStop runs once more. The offline task checks connectivity again before it parses.
     */
    private void loadCategories() {
        if(ConfigApp.isInternetAvailable(getActivity())){
            loadCategoryCourseVolley();
        }else {
            loadCategoryOfflineAsync = new loadCategoryOfflineAsync();
            loadCategoryOfflineAsync.execute();
        }
    }

    @Override
    public void onDestroy() {
        // fragmentManager is assigned only after a row click, so it is null if the listener was
        // never registered.
        if (fragmentManager != null)
            fragmentManager.removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A showing dialog means a load has not finished. Cancelling it below means its results
        // never arrive, so the flag asks onStart to load again.
        if (pDialog != null && pDialog.isShowing()) {
            reloadOnStart = true;
            hideProgressDialog();
        }
        // With cancel(true), onPostExecute is not called, so the list and dialog are not touched
        // after the stop.
        if (loadCategoryOfflineAsync != null)
            loadCategoryOfflineAsync.cancel(true);
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
        // Drops any queued or running category request with this tag, so its listeners do not
        // fire.
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_loadcategory);
    }
    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only type is saved. The other arguments are read again from getArguments on restore.
        outState.putString("save_type", type);
    }

    /**
     * Plain row adapter, used for type 10. Each row shows the category short name on a background
     * chosen by type and row position.
     */
    class courses_adapter extends BaseAdapter{
        Context con;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> list;
        /**
         * Colours are picked by row index, not wrapped. A row past the end of its array throws and
         * falls into the catch in getView.
         */
        String[] cbse_board_colors = {"#FFC301","#FF5733","#C70039","#910D3F","#5A1846",
                "#FFC301","#FF5733","#C70039","#910D3F","#5A1846"};
        String[] tn_board_colors = {"#2C215B","#312F82","#12509B","#0B7DB9","#03A4DA",
                "#2C215B","#312F82","#12509B","#0B7DB9","#03A4DA"};
        String[] software_colors = {"#FF0A6F","#E71671","#D02373","#B93074","#8B4979","#72567C",
                "#5C637F","#456E80","#2D7C83","#168984","#009788","#14AC9F"};

        public courses_adapter(Context con, ArrayList<HashMap<String, String>> list){
            this.con =con;
            this.list =list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. The click listener works from the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            inflater=(LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row view is reused as is, so its text and background are set again on
            // every call.
            if(view == null)
            {
                new View(con);
                view = inflater.inflate(R.layout.courses_adapter_layout,null);
            }
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(list.get(i).get("CATEGORY_NAME"));
            RelativeLayout adapter_bg = (RelativeLayout)view.findViewById(R.id.adapter_layout);
            // Example: type "10" with 13 rows. Row 12 indexes past software_colors' 12 entries, so
            // the catch paints it "#e2e2e2" (12 is even) with black text and logs the exception.
            try{
                if (type.equalsIgnoreCase("5")){
                    adapter_bg.setBackgroundColor(Color.parseColor(cbse_board_colors[i]));
                }else if (type.equalsIgnoreCase("6")){
                    adapter_bg.setBackgroundColor(Color.parseColor(tn_board_colors[i]));
                }else if (type.equalsIgnoreCase("10")){
                    adapter_bg.setBackgroundColor(Color.parseColor(software_colors[i]));
                }else{
                    if(i % 2 == 0){
                        adapter_bg.setBackgroundColor(Color.parseColor("#e2e2e2"));
                    }else{
                        adapter_bg.setBackgroundColor(Color.parseColor("#F5F5F5"));
                    }
                    name.setTextColor(Color.BLACK);
                }
            }catch (Exception ex){
                if(i % 2 == 0){
                    adapter_bg.setBackgroundColor(Color.parseColor("#e2e2e2"));
                }else{
                    adapter_bg.setBackgroundColor(Color.parseColor("#F5F5F5"));
                }
                name.setTextColor(Color.BLACK);
                ConfigApp.FabriclogUser(getActivity(),ex);
                ex.printStackTrace();
            }

            return view;

        }
    }

    /**
     * Card adapter for the board screens, types 5 and 6. Each row gets the class name, a subject
     * line and a gradient background.
     */
    class acadadmin_adapter extends BaseAdapter{
        Context con;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> list;
        String[] cbse_board_colors = {"#FFC301","#FF5733","#C70039","#910D3F","#5A1846"};
        /**
         * Twenty entries, grad_cb1 to grad_cb10 twice, so row 10 shows the same gradient as row 0.
         */
        Integer[] cbse_grad = {R.drawable.grad_cb1,R.drawable.grad_cb2,R.drawable.grad_cb3,
                R.drawable.grad_cb4,R.drawable.grad_cb5,R.drawable.grad_cb6,R.drawable.grad_cb7,R.drawable.grad_cb8,
                R.drawable.grad_cb9,R.drawable.grad_cb10,R.drawable.grad_cb1,R.drawable.grad_cb2,R.drawable.grad_cb3,
                R.drawable.grad_cb4,R.drawable.grad_cb5,R.drawable.grad_cb6,R.drawable.grad_cb7,R.drawable.grad_cb8,
                R.drawable.grad_cb9,R.drawable.grad_cb10};

        String[] tn_board_colors = {"#2C215B","#312F82","#12509B","#0B7DB9","#03A4DA"};
        String[] software_colors = {"#FF0A6F","#E71671","#D02373","#B93074","#8B4979","#72567C",
                "#5C637F","#456E80","#2D7C83","#168984","#009788","#14AC9F"};

        public acadadmin_adapter(Context con, ArrayList<HashMap<String, String>> list){
            this.con =con;
            this.list =list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            inflater=(LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(view == null)
            {
                new View(con);
                view = inflater.inflate(R.layout.acad_admin_adapter,null);
            }
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView desc = (TextView) view.findViewById(R.id.desc);

            String list_name = list.get(i).get("CATEGORY_NAME");
            name.setText(list_name);

            RelativeLayout adapter_bg = (RelativeLayout)view.findViewById(R.id.banner_bg);
            // The subject line is a substring test on the name. "CBSE 9" and "CBSE 10" get the
            // four-subject text, while "CBSE 8" gets "Science - Mathematics".
            if (type.equalsIgnoreCase("5")){
                if (list_name.contains("9")||list_name.contains("10")){
                    desc.setText("Physics - Chemistry \nBiology - Mathematics");
                }else{
                    desc.setText("Science - Mathematics");
                }
                // Indexed directly by row with no catch. The gradient array sets how many rows can
                // be drawn.
                adapter_bg.setBackground(ContextCompat.getDrawable(getActivity(),cbse_grad[i]));
            }else if (type.equalsIgnoreCase("6")){
                if (list_name.contains("9")||list_name.contains("10")){
                    desc.setText("Physics - Chemistry \nBiology - Mathematics");
                }else{
                    desc.setText("Science - Mathematics");
                }
                adapter_bg.setBackground(ContextCompat.getDrawable(getActivity(),cbse_grad[i]));
            }
            return view;
        }
    }

    private ProgressDialog pDialog;

    /**
     * The isShowing guard means a second call while loading neither shows a second dialog nor
     * changes the message.
     */
    private void showProgressDialog(String msg) {
        if (!pDialog.isShowing()) {
            pDialog.setMessage(msg);
            pDialog.show();
        }
    }

    /**
     * Safe to call whether or not the dialog is up, which onStop and both listeners rely on.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Sends a GET for the full category list. Filtering by type and login happens on the client in
     * the response listener, which runs on the main thread.
     */
    private void loadCategoryCourseVolley(){
        showProgressDialog("Loading Content...");
        String loadURL = ConfigApp.BASEURL + "index.php/capp/category_list";
        final StringRequest jsonCategoryReq = new StringRequest(
                StringRequest.Method.GET,
                loadURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "ldcategorycours Response is Success");
                        HashMap<String, String> map;
                        try {

                            // The body must be a top-level JSON array. Any other body throws and
                            // is caught by the outer handler, which marks it as an error.
                            arr = new JSONArray(response);

                            if(arr.length()>0)
                            {
                                try {
                                    for (int i = 0; i < arr.length(); i++) {
                                        jsonProductObject = arr.getJSONObject(i);
                                        map = new HashMap<String, String>();

                                        // Example: type "5". An entry with MAIN_CATEGORY_ID "5" is
                                        // mapped, while one with "6" is skipped. A missing key
                                        // throws JSONException and ends the loop as an error.
                                        if (jsonProductObject.getString("MAIN_CATEGORY_ID").toString().equalsIgnoreCase(type)) {
                                            map.put("CATEGORY_NAME",jsonProductObject.getString("CATEGORY_SHORTNAME").toString().trim());
                                            map.put("COURSE_ID",jsonProductObject.getString("COURSE_ID").toString().trim());
                                            map.put("CATEGORY_ID",jsonProductObject.getString("CATEGORY_ID").toString().trim());

                                                // Example: admin "USER" and catItems ["12","14"]. An
                                                // entry with CATEGORY_ID "14" is added and one with
                                                // "13" is dropped. The id is compared untrimmed,
                                                // unlike the stored value.
                                                if(admin.equalsIgnoreCase("USER") && catItems.contains(jsonProductObject.getString("CATEGORY_ID").toString())){
                                                    Log.e("ADDED CAT",">>"+jsonProductObject.getString("CATEGORY_SHORTNAME").toString().trim());
                                                    map_list.add(map);
                                                }else if(admin.equalsIgnoreCase("GUEST")){
                                                    map_list.add(map);
                                                }
                                        }
                                    }

                                } catch (JSONException je) {
                                    ret = "Something went wrong!";
                                    ConfigApp.FabriclogUser(getActivity(),je);
                                    je.printStackTrace();
                                } catch (Exception ex) {
                                    ret = "Something went wrong!";
                                    ConfigApp.FabriclogUser(getActivity(),ex);
                                    ex.printStackTrace();
                                }

                            }else{
                                // An empty array counts as a failure, not as an empty list.
                                ret = "Something went wrong!";
                            }

                        } catch (Exception ex) {
                            ret = "Something went wrong!";
                            ConfigApp.FabriclogUser(getActivity(), ex);
                            ex.printStackTrace();
                        }
                        // The alert cannot be cancelled or dismissed by an outside touch, so "Try
                        // Again" is the only way out, and it opens a landing page rather than
                        // retrying.
                        if (ret.equalsIgnoreCase("Something went wrong!")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                            builder.setTitle("Alert..!");
                            builder.setCancelable(false);
                            builder.setIcon(R.drawable.ic_error_outline);
                            builder.setMessage("We had some problems with your last request. server resopnse is : "+ret);
                            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    FragmentManager fm = getFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    // When the stored STATUS key reads "true", LandingPage_after
                                    // is opened. Any other value opens LandingPage_before.
                                    if (!ConfigApp.getKey(getActivity(), ConfigApp.STATUS)
                                            .equalsIgnoreCase("true")) {
                                        fragment = new LandingPage_before();
                                    } else {
                                        fragment = new LandingPage_after();
                                    }

                                    ft.add(R.id.container, fragment);
                                    ft.addToBackStack("Main");
                                    ft.commit();
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.setCanceledOnTouchOutside(false);
                            alert.show();
                        } else{
                            // Only types 5, 6 and 10 get an adapter. For other types the list
                            // stays unbound and only the toast appears.
                            if(type.equalsIgnoreCase("5") || type.equalsIgnoreCase("6")){
                                linearlayout.setVisibility(View.GONE);
                                for (int i=0;i<map_list.size();i++){
                                    String course_name = map_list.get(i).get("CATEGORY_NAME").replace("CBSE","CLASS").replace("TN Board","CLASS");
                                }
                                adminAdapter = new acadadmin_adapter(getActivity(),map_list);
                                list.setAdapter(adminAdapter);
                                list.setVisibility(View.VISIBLE);
                            }else{
                                if(type.equalsIgnoreCase("10")){
                                    linearlayout.setVisibility(View.GONE);
                                    adapter = new courses_adapter(getActivity(), map_list);
                                    list.setAdapter(adapter);
                                    list.setVisibility(View.VISIBLE);
                                }else{
                                    // Here ret is normally empty, so the toast shows just the
                                    // type.
                                    Toast.makeText(getActivity(), "Server error : "+ret+" - "+type,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        hideProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure only hides the dialog and shows a toast. map_list
                // stays as it was, and no retry is made.
                hideProgressDialog();
                Log.d(TAG, "ldcategorycours Error: " + error.getMessage());
                Toast.makeText(getActivity(),
                        "Server error, try again", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        GoogleAnalyticsApp.getInstance().addToRequestQueue(jsonCategoryReq, tag_loadcategory);
    }

/* *Async Task for LOAD ORIGINAL PAGE: CATEGORY* */
private String ret = "";
/**
 * Offline loader. It reads the bundled asset in the background, filters it with the same rules as
 * the Volley listener, and binds the list in onPostExecute on the main thread.
 */
class loadCategoryOfflineAsync extends AsyncTask<Void, Void, String > {
    /**
     * Shadows the fragment's ret field, so this task's error state is separate from the Volley
     * path's.
     */
    String ret = "";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the dialog directly, not through showProgressDialog, so onStop's isShowing check
        // also sees this load as running.
        pDialog.show();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        try {
            // If the asset cannot be opened, the exception is only printed and the shared is field
            // keeps its earlier value.
            final AssetManager am = getActivity().getAssets();
            is = am.open("category.json");

            }catch(IOException e){
                e.printStackTrace();
            }

        // If the connection has come back, arr is not read again here, and the loop below works on
        // whatever arr already holds.
        if (!ConfigApp.isInternetAvailable(getActivity())) {
            jParser = new JSONParser(is);

            arr = jParser.getJSONArraydata();

        }

        try {
            // A null arr throws here and is caught as the error result, like an empty array.
            if(arr.length()>0)
            {
                try {
                    for (int i = 0; i < arr.length(); i++) {
                        jsonProductObject = arr.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        if (jsonProductObject.getString("MAIN_CATEGORY_ID").toString().equalsIgnoreCase(type)) {
                            map.put("CATEGORY_NAME",jsonProductObject.getString("CATEGORY_SHORTNAME").toString().trim());
                            map.put("COURSE_ID",jsonProductObject.getString("COURSE_ID").toString().trim());
                            map.put("CATEGORY_ID",jsonProductObject.getString("CATEGORY_ID").toString().trim());

                            if(admin.equalsIgnoreCase("USER") && catItems.contains(jsonProductObject.getString("CATEGORY_ID").toString())){
                                Log.e("ADDED CAT",">>"+jsonProductObject.getString("CATEGORY_SHORTNAME").toString().trim());
                                map_list.add(map);
                            }else if(admin.equalsIgnoreCase("GUEST")){
                                map_list.add(map);
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Unlike the Volley path, a JSONException here only logs. ret stays empty, so
                    // the rows gathered before the bad entry are still shown.
                    e.printStackTrace();
                    Log.e("Error Message",e.getMessage());
                }
            }else{
                ret = "Something went wrong!";
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            ret = "Something went wrong!";
        }

        return ret;
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);
        // If the fragment is detached, getActivity is null and nothing here can build dialogs or
        // adapters, so it returns early.
        if (getActivity() == null) {
            Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
            return;
        }
        Log.i("","res"+res);
        // The error dialog closes the progress dialog first, then shows the same non-cancellable
        // alert as the Volley path.
        if (res.equalsIgnoreCase("Something went wrong!")){
            if(pDialog != null){
                pDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
            builder.setTitle("Alert..!");
            builder.setCancelable(false);
            builder.setIcon(R.drawable.ic_error_outline);
            builder.setMessage("We had some problems with your last request. server resopnse is : "+ret);
            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    if (!ConfigApp.getKey(getActivity(), ConfigApp.STATUS)
                            .equalsIgnoreCase("true")) {
                        fragment = new LandingPage_before();
                    } else {
                        fragment = new LandingPage_after();
                    }

                    ft.add(R.id.container, fragment);
                    ft.addToBackStack("Main");
                    ft.commit();
                    dialog.dismiss();
                }
            });
            final AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }else{
            if(pDialog != null){
                pDialog.dismiss();
            }
            // Same adapter choice as the Volley listener, bound to the map_list filled in
            // doInBackground.
            if(type.equalsIgnoreCase("5") || type.equalsIgnoreCase("6")){
                linearlayout.setVisibility(View.GONE);

                for (int i=0;i<map_list.size();i++){
                    String course_name = map_list.get(i).get("CATEGORY_NAME").replace("CBSE","CLASS").replace("TN Board","CLASS");
                }
                adminAdapter = new acadadmin_adapter(getActivity(),map_list);
                list.setAdapter(adminAdapter);
                list.setVisibility(View.VISIBLE);
            }else{
                if(type.equalsIgnoreCase("10")){
                    linearlayout.setVisibility(View.GONE);
                    adapter = new courses_adapter(getActivity(), map_list);
                    list.setAdapter(adapter);
                    list.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(getActivity(), "Server error : "+ret+" - "+type,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}

}
