/*
 * Shows the user's notifications as a paged list with a detail pane, fetched from the app's
 * backend. LoadNotificationAsync posts to one endpoint for the first page, and to another keyed by
 * the last parsed notification id for later pages. It appends parsed rows to the shared list, and
 * its result code tells onPostExecute how to rebuild Notification_adapter and whether flag_loading
 * lets a scroll to the bottom fetch more. Tapping a row calls alertDialogSet, which swaps the list
 * for a detail view and starts updateAsync to report the notification as seen. Both tasks share
 * urlParams_map, values and jParser, and the map is never cleared, so keys added by one request
 * stay in later ones. Back from the detail view recreates the activity; back from the list opens
 * LaunchingActivity.
 */
package com.lorbevel.srijanpublisher.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.Base_notification;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ListView notification_list;
    Notification_adapter adapter;
    View view, footerView;
    Tracker t;
    /**
     * Shared by both background tasks and overwritten by whichever runs: the last JSON object
     * parsed from a page or returned by a status post.
     */
    private JSONObject values, jsonFeeObject;
    private JSONParser jParser;
    private JSONArray arr;
    /**
     * list is the one collection the adapter displays and the loader fills; listReverse is reused
     * by getReversOrder on every call.
     */
    private ArrayList<HashMap<String, String>> list, listReverse;

    /**
     * Id of the last notification parsed, sent as limit_id to fetch the next page; the first fetch
     * passes an empty string rather than this initial "0".
     */
    private String alertID = "0";
    /**
     * Total item count when the bottom was last reached, used after an append to put the view back
     * on the last previously shown row.
     */
    private int listViewCount = 0;

    /**
     * Request parameters for both tasks; entries are added or overwritten but never removed.
     */
    private HashMap<String, String> urlParams_map;

    TextView txt1, txt2;

    Base_notification base_notification;

    /**
     * True while a page is loading or once no more pages should be requested; onScroll only starts
     * a fetch when it is false.
     */
    private boolean flag_loading = false;

    private LinearLayout notification_mainlayout, emptyState;
    private RelativeLayout notifhomeact_rvl;
    private ImageView notification_scrollbtn;

    private LoadNotificationAsync loadNotificationAsync;
    private updateAsync updateAsync;
    private Activity activity;

    /**
     * Set while a notification's detail view is shown, so onBackPressed returns to the list
     * instead of leaving the screen.
     */
    private boolean isBack = false;

    // OnCreate method which is called during the app start
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_pageadapter_layout);
        activity = this;

        // Routes uncaught exceptions on every thread to ExceptionHandler, which is given this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                activity));

        urlParams_map = new HashMap<String, String>();
        list = new ArrayList<HashMap<String, String>>();
        listReverse = new ArrayList<>();

        // Sends one screen-view hit named Notifications each time the activity is created; the
        // tracker is kept in t so both tasks can report caught exceptions.
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
        googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Notifications");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Notifications");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        notification_list = (ListView) findViewById(R.id.notification_list);
        notifhomeact_rvl = (RelativeLayout) findViewById(R.id.notifhomeact_rvl);
        notification_mainlayout = (LinearLayout) findViewById(R.id.notification_mainlayout);
        emptyState = (LinearLayout) findViewById(R.id.empty_state);
        footerView = (RelativeLayout) findViewById(R.id.footer);
        // Starts with the loading footer visible and the detail container hidden, so only the list
        // area shows until the first fetch ends.
        footerView.setVisibility(View.VISIBLE);

        notification_mainlayout.setVisibility(View.GONE);
        notifhomeact_rvl.setVisibility(View.VISIBLE);
        notification_list = (ListView) findViewById(R.id.notification_list);
        notification_scrollbtn = (ImageView) findViewById(R.id.notification_scrollbtn);
        emptyState = (LinearLayout) findViewById(R.id.empty_state);

        loadNotificationAsync = new LoadNotificationAsync();
        // An empty-string argument selects the first-page request and makes the task replace the
        // list rather than append to it.
        loadNotificationAsync.execute(new String[]{""});

        // This check runs just after the first fetch starts; the same listener is wired again in
        // LoadNotificationAsync.onPostExecute once rows have loaded. The button scrolls to the
        // last row.
        if (!list.isEmpty()) {
            notification_scrollbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notification_list.smoothScrollToPosition(adapter.getCount());
                }
            });
        }

        notification_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen; the zero check stops an empty list, where 0
                // + 0 == 0, from starting a fetch.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0)) {
                    listViewCount = totalItemCount;
                    // flag_loading stops repeated onScroll calls from starting several requests
                    // for the same page; onPostExecute clears it only when more pages may exist.
                    if (!flag_loading) {
                        flag_loading = true;
                        loadNotificationAsync = new LoadNotificationAsync();
                        loadNotificationAsync.execute(new String[]{alertID});
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Posts an empty runnable after one second; no list data or task is touched.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        System.out.println("Get onBackPressed : 1 " + isBack);
        // While a notification is open, recreate rebuilds the activity from scratch, which hides
        // the detail view and fetches the first page again.
        if (isBack) {
            System.out.println("Get onBackPressed : 2 " + isBack);
            isBack = false;
            activity.recreate();
        } else {
            // From the list, this activity is finished and LaunchingActivity is started in its
            // place.
            finish();
            Intent launchingintent = new Intent(NotificationActivity.this, LaunchingActivity.class);
            startActivity(launchingintent);
        }
    }

    //Custom Adapter for Listview
    public class Notification_adapter extends BaseAdapter {

        /**
         * Binds each map in list to a row. The icon and title colour come from the title text, the
         * background and text colours from status, and the server date is split into date and
         * time. Tapping a row opens the detail view.
         */
        Context con;
        LayoutInflater inflater;
        /**
         * Same ArrayList instance the activity fills, so rows the loader appends appear once the
         * list view redraws.
         */
        ArrayList<HashMap<String, String>> list;
        /**
         * Row views are held in fields and reassigned on every getView call, so they always point
         * at the row bound last.
         */
        TextView notification_id;
        TextView title;
        TextView message_notify;
        TextView message_date;
        TextView message_time;
        private LinearLayout notify_adapter_lv, notify_unread_lv;
        ImageView notify_alertimg;
        ImageView message_notify_img;
        /**
         * Image URL of the row bound last; it is copied into rowImgUrl before the row's click
         * listener is created.
         */
        private String imgurl = "";

        Notification_adapter(Context con, ArrayList<HashMap<String, String>> list) {
            this.con = con;
            this.list = list;
            inflater = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by the alert_id text instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Date newDate = null;

            View vi = convertView;

            // Reuses the recycled row view when the list passes one, otherwise inflates a fresh
            // row layout.
            if (convertView == null)
                vi = inflater.inflate(R.layout.notification_adapter_layout, null);

            notification_id = (TextView) vi.findViewById(R.id.notification_id);
            title = (TextView) vi.findViewById(R.id.title);
            message_notify = (TextView) vi.findViewById(R.id.message_notify);
            message_date = (TextView) vi.findViewById(R.id.message_date);
            message_time = (TextView) vi.findViewById(R.id.message_time);
            notify_adapter_lv = (LinearLayout) vi.findViewById(R.id.notify_adapter_lv);
            notify_unread_lv = (LinearLayout) vi.findViewById(R.id.notify_unread_lv);
            message_notify_img = (ImageView) vi.findViewById(R.id.message_notify_img);
            notify_alertimg = (ImageView) vi.findViewById(R.id.notify_alertimg);

            // Picks the row icon by matching the title, ignoring case, against four known titles,
            // with a default icon for any other title.
            if (list.get(position).get("alert_title").equalsIgnoreCase("Welcome to eGuruLive")) {
                notify_alertimg.setImageDrawable(getResources().getDrawable(R.drawable.notification_wel));
            } else if (list.get(position).get("alert_title").equalsIgnoreCase("Learning Activity Report")) {
                notify_alertimg.setImageDrawable(getResources().getDrawable(R.drawable.notification_learnact));
            } else if (list.get(position).get("alert_title").equalsIgnoreCase("No Learning Activity Report")) {
                notify_alertimg.setImageDrawable(getResources().getDrawable(R.drawable.notification_defult));
            } else if (list.get(position).get("alert_title").equalsIgnoreCase("Lesson Explore Mail")) {
                notify_alertimg.setImageDrawable(getResources().getDrawable(R.drawable.notification_explore));
            } else {
                notify_alertimg.setImageDrawable(getResources().getDrawable(R.drawable.ic_alertdefault));
            }

            // Rows built by LoadNotificationAsync have no img_url key, so get returns null;
            // TextUtils.isEmpty treats that as empty and the image is hidden.
            if (!TextUtils.isEmpty(list.get(position).get("img_url"))) {
                imgurl = list.get(position).get("img_url");
                message_notify_img.setVisibility(View.VISIBLE);
                // Picasso loads the image asynchronously, scaled to fill the view and cropped,
                // with a placeholder while loading and an error drawable on failure.
                Picasso.with(activity)
                        .load(list.get(position).get("img_url"))
                        .fit().centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.error_center_x)
                        .into(message_notify_img);
            } else {
                imgurl = "";
                message_notify_img.setVisibility(View.GONE);
            }

            // Status comes from the server's is_seen field. For "0" rows the background is white
            // and the title colour follows the title; for "1" rows it is off-white with muted
            // text. Any other value keeps whatever colours the recycled view already had.
            if (!TextUtils.isEmpty(list.get(position).get("status")) && list.get(position).get("status").equalsIgnoreCase("0")) {
                notify_unread_lv.setBackgroundColor(getResources().getColor(R.color.white));
                notify_adapter_lv.setBackgroundColor(getResources().getColor(R.color.white));
                title.setTextColor(getResources().getColor(R.color.blue));
                message_notify.setTextColor(getResources().getColor(R.color.primarytextcolor));
                if (list.get(position).get("alert_title").equalsIgnoreCase("Welcome to eGuruLive")) {
                    title.setTextColor(getResources().getColor(R.color.indigo));
                } else if (list.get(position).get("alert_title").equalsIgnoreCase("Learning Activity Report")) {
                    title.setTextColor(getResources().getColor(R.color.orange));
                } else if (list.get(position).get("alert_title").equalsIgnoreCase("No Learning Activity Report")) {
                    title.setTextColor(getResources().getColor(R.color.pending));
                } else if (list.get(position).get("alert_title").equalsIgnoreCase("Lesson Explore Mail")) {
                    title.setTextColor(getResources().getColor(R.color.sas_theme));
                } else {
                    title.setTextColor(getResources().getColor(R.color.blue));
                }
            } else if (!TextUtils.isEmpty(list.get(position).get("status")) && list.get(position).get("status").equalsIgnoreCase("1")) {
                notify_unread_lv.setBackgroundColor(getResources().getColor(R.color.off_white));
                notify_adapter_lv.setBackgroundColor(getResources().getColor(R.color.off_white));
                title.setTextColor(getResources().getColor(R.color.primarytextcolor2));
                message_notify.setTextColor(getResources().getColor(R.color.primarytextcolor2));
            }

            notification_id.setText(list.get(position).get("alert_id"));
            title.setText(list.get(position).get("alert_title"));
            message_notify.setText(list.get(position).get("message"));

            // The server date is parsed in 24-hour form and shown as day/month/year plus a 12-hour
            // time, so an hour of 14 with minute 05 shows as 02:05 PM.
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat df1 = new SimpleDateFormat("hh:mm a");

            try {
                newDate = originalFormat.parse(list.get(position).get("date"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If parsing failed, newDate is still null, so the raw server string is shown as the
            // date and the time is left empty.
            if (newDate != null) {
                message_date.setText(df.format(newDate));
                message_time.setText(df1.format(newDate));
            } else {
                message_date.setText(list.get(position).get("date"));
                message_time.setText("");
            }

            // Final copies tie the listener to this row's values, because the adapter fields are
            // overwritten when the next row is bound.
            final String rowImgUrl = imgurl;
            final TextView rowDate = message_date;
            final TextView rowTime = message_time;
            final LinearLayout rowUnreadLv = notify_unread_lv;
            // list and position are read when the row is tapped, so the click uses the list's
            // contents at that moment.
            notify_adapter_lv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row whose status is "1" whitens its marker layout before opening
                    // the detail view; the status stored in list is not changed here.
                    if (!TextUtils.isEmpty(list.get(position).get("status")) && list.get(position).get("status").equalsIgnoreCase("1")) {
                        rowUnreadLv.setBackgroundColor(getResources().getColor(R.color.white));
                    }

                    // Passes the date and time already formatted for the row, not the raw server
                    // date.
                    alertDialogSet(position,
                            list.get(position).get("alert_id"),
                            list.get(position).get("alert_title"),
                            list.get(position).get("message"),
                            rowImgUrl,
                            rowDate.getText().toString(),
                            rowTime.getText().toString());
                }
            });

            return vi;
        }
    }

    /**
     * Shows one notification in place of the list and reports it as seen. isBack is set first so
     * the next back press recreates the activity instead of leaving it.
     */
    private void alertDialogSet(int posNo, String alertId, String title, String notifymsg, String imgUrl, String date, String time) {
        isBack = true;
        notification_mainlayout.setVisibility(View.VISIBLE);
        notifhomeact_rvl.setVisibility(View.GONE);

        // The detail layout is inflated into the container and appended to it; its views are then
        // looked up through the container.
        View wizard = getLayoutInflater().inflate(R.layout.inflate_notification_view, notification_mainlayout, false);
        notification_mainlayout.addView(wizard);

        updateAsync = new updateAsync();
        // Posts the SEEN update for this alert id in the background; the task's result is only
        // logged, so the row's stored status is not refreshed.
        updateAsync.execute(new String[]{"SEEN", alertId});

        ImageView notify_img = (ImageView) notification_mainlayout.findViewById(R.id.notify_img);
        ImageView notify_msgimg = (ImageView) notification_mainlayout.findViewById(R.id.notify_msgimg);
        TextView notifyalert_id = (TextView) notification_mainlayout.findViewById(R.id.notify_id);
        TextView notify_title = (TextView) notification_mainlayout.findViewById(R.id.notify_title);
        TextView notify_msg = (TextView) notification_mainlayout.findViewById(R.id.notify_msg);
        TextView notify_date = (TextView) notification_mainlayout.findViewById(R.id.notify_date);
        TextView notify_time = (TextView) notification_mainlayout.findViewById(R.id.notify_time);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notify_msg.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        notifyalert_id.setText(alertId);
        notify_title.setText(title);
        // The message text is inserted into the notificaton_msg string resource as its format
        // argument.
        notify_msg.setText(getString(R.string.notificaton_msg, notifymsg));
        notify_date.setText(date);
        notify_time.setText(time);

        if (!TextUtils.isEmpty(imgUrl)) {
            notify_msgimg.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(imgUrl)
                    .fit().centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.error_center_x)
                    .into(notify_msgimg);
        } else {
            notify_msgimg.setVisibility(View.GONE);
        }

        // Uses the same title-to-icon mapping as the list rows, so the detail icon matches the row
        // that was tapped.
        if (title.equalsIgnoreCase("Welcome to eGuruLive")) {
            notify_img.setImageDrawable(getResources().getDrawable(R.drawable.notification_wel));
        } else if (title.equalsIgnoreCase("Learning Activity Report")) {
            notify_img.setImageDrawable(getResources().getDrawable(R.drawable.notification_learnact));
        } else if (title.equalsIgnoreCase("No Learning Activity Report")) {
            notify_img.setImageDrawable(getResources().getDrawable(R.drawable.notification_defult));
        } else if (title.equalsIgnoreCase("Lesson Explore Mail")) {
            notify_img.setImageDrawable(getResources().getDrawable(R.drawable.notification_explore));
        } else {
            notify_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_alertdefault));
        }

        // Title colours match those used for rows with status "0". The four known titles are
        // rewritten as fixed text, which only changes their letter case.
        if (title.equalsIgnoreCase("Welcome to eGuruLive")) {
            notify_title.setText(title);
            notify_title.setTextColor(getResources().getColor(R.color.indigo));
        } else if (title.equalsIgnoreCase("Learning Activity Report")) {
            notify_title.setText("Learning Activity Report");
            notify_title.setTextColor(getResources().getColor(R.color.orange));
        } else if (title.equalsIgnoreCase("No Learning Activity Report")) {
            notify_title.setText("No Learning Activity Report");
            notify_title.setTextColor(getResources().getColor(R.color.pending));
        } else if (title.equalsIgnoreCase("Lesson Explore Mail")) {
            notify_title.setText("Lesson Explore Mail");
            notify_title.setTextColor(getResources().getColor(R.color.sas_theme));
        } else {
            notify_title.setText(title);
            notify_title.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    /**
     * Writes the reverse of getlist into the shared listReverse and returns that same object, so
     * each call replaces the previous result; [a, b, c] becomes [c, b, a]. The maps themselves are
     * not copied.
     */
    private ArrayList<HashMap<String, String>> getReversOrder(ArrayList<HashMap<String, String>> getlist) {
        listReverse.clear();
        for (int i = getlist.size() - 1; i >= 0; i--) {
            listReverse.add(getlist.get(i));
        }
        return listReverse;
    }

    /**
     * The Below AsynTask updateAsync is used read and delete the message
     */
    class updateAsync extends AsyncTask<String, Void, String> {
        /**
         * Result code: "" when the server replied, "RepeatNo" when values is null, "No alerts
         * found" after an exception.
         */
        String ret = "";

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Offline, no request is made and values keeps whatever the last task stored in it.
            if (ConfigApp.isInternetAvailable(activity)) {

                jParser = new JSONParser();
                String url = "";
                System.out.println("Get updateAsync 001 : " + params[0]);
                // SEEN selects the seen-status endpoint and any other non-empty action selects the
                // delete endpoint; an empty action leaves url empty.
                if (params[0].equalsIgnoreCase("SEEN")) {
                    System.out.println("Get updateAsync 002 : " + params[1]);
                    url = ConfigApp.BASEURL + "index.php/capp/message_seen_status";
                } else if (!params[0].equalsIgnoreCase("")) {
                    System.out.println("Get updateAsync 003 : " + params[0]);
                    url = ConfigApp.BASEURL + "index.php/capp/message_del_status";
                }
                // Both endpoints get the stored registration id and the notification id as log_id;
                // these keys stay in urlParams_map for later page loads.
                urlParams_map.put("reg_id", ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID));
                urlParams_map.put("log_id", params[1]);

                values = jParser.getJSONObjectFromUrlPost(url, urlParams_map);
                Log.e("CAT", url);
            }
            try {
                System.out.println("Get updateAsync 004 : " + String.valueOf(values));
                if (values != null) {
                    System.out.println("Get updateAsync 005 : " + values.toString());
                } else
                    ret = "RepeatNo";
            } catch (Exception e) {
                // An exception is reported to analytics as non-fatal and becomes a result string
                // instead of being rethrown.
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(activity, null) // Context and optional collection of package names
                                        // to be used in reporting the exception.
                                        .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                        .setFatal(false)
                        .build());
                ret = "No alerts found";
            }
            return ret;
        }

        /**
         * Runs on the UI thread; it only logs the result and changes no views.
         */
        @Override
        protected void onPostExecute(final String success) {
            System.out.println("Get updateAsync 007 : " + success);
            if (success.equalsIgnoreCase("")) {
                System.out.println("Get updateAsync 008 : " + success);
            }
        }
    }

    /**
     * The Below AsynTask LoadNotificationAsync is used to download the Alerts
     */
    class LoadNotificationAsync extends AsyncTask<String, Void, String> {
        /**
         * Result code read by onPostExecute: "" for rows loaded, "No" for an empty first page,
         * "RepeatNo" for an empty later page or no response, "No alerts found" after an exception.
         */
        String ret = "";

        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading footer before the request; onPostExecute hides it whatever the
            // result.
            footerView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset first so that an offline run sees null and returns RepeatNo instead of reusing
            // the previous page's array.
            arr = null;
            if (ConfigApp.isInternetAvailable(activity)) {
                String url = "";
                jParser = new JSONParser();

                System.out.println("Get Notification Activitty aa000 : " + params[0]);
                // An empty argument requests the first page; otherwise the argument is the last
                // parsed notification id, sent as limit_id to the repeat endpoint.
                if (params[0].equalsIgnoreCase("")) {
                    System.out.println("Get Notification Activitty aa001 : " + params[0]);
                    url = ConfigApp.BASEURL + "index.php/capp/notification_cas";
                    urlParams_map.put("reg_id", ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID));
                } else if (!params[0].equalsIgnoreCase("")) {
                    System.out.println("Get Notification Activitty aa002 : " + params[0]);
                    url = ConfigApp.BASEURL + "index.php/capp/notification_alert_repeat";
                    urlParams_map.put("reg_id", ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID));
                    urlParams_map.put("limit_id", params[0]);
                }

                arr = jParser.getJSONArrayFromUrlParams(url, urlParams_map);
                Log.e("CAT", url);
            }
            try {
                System.out.println("Get Notification Activitty aa004 : " + String.valueOf(arr));
                if (arr != null) {
                    if (arr.length() > 0) {
                        // Only a non-empty first page replaces the list; later pages append, and
                        // an empty reply leaves the existing rows in place.
                        if (params[0].equalsIgnoreCase("")) {
                            list.clear();
                        }
                        for (int i = 0; i < arr.length(); i++) {
                            values = arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Each JSON object becomes a map with the five keys the adapter reads.
                            // getString throws if a field is missing, which jumps to the catch
                            // below and stops parsing the remaining objects.
                            System.out.println("Get Notification Activitty aa005 : " + values.getString("Notif_log_id").toString().trim());
                            map.put("alert_id", values.getString("Notif_log_id").toString().trim());
                            map.put("alert_title", values.getString("Notif_title").toString().trim());
                            map.put("message", values.getString("Notif_body").toString().trim());
                            map.put("date", values.getString("createddate").toString().trim());
                            map.put("status", values.getString("is_seen").toString().trim());
                            // Overwritten for every row, so after the loop it holds the id of the
                            // last object in the reply, the cursor for the next page.
                            alertID = values.getString("Notif_log_id").toString().trim();
                            list.add(map);
                        }
                    } else if (!params[0].equalsIgnoreCase("")) {
                        ret = "RepeatNo";
                    } else {
                        ret = "No";
                    }
                } else
                    ret = "RepeatNo";
            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(activity, null) // Context and optional collection of package names
                                        // to be used in reporting the exception.
                                        .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                        .setFatal(false)
                        .build());
                ret = "No alerts found";
            }
            return ret;
        }

        @Override
        protected void onPostExecute(final String success) {
            System.out.println("Get Notification Activitty aa006 : " + success);
            if (activity != null) {
                footerView.setVisibility(View.GONE);
                if (success.equalsIgnoreCase("")) {
                    System.out.println("Get Notification Activitty aa007 : " + String.valueOf(list));
                    if (!list.isEmpty()) {
                        System.out.println("Get Notification Activitty aa007.1 : " + String.valueOf(list));
                        // A new adapter is built over the same list after every successful load,
                        // which resets the list position, so setSelection below sets it again.
                        adapter = new Notification_adapter(GoogleAnalyticsApp.getContext(), list);
                        notification_list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        notification_list.setVisibility(View.VISIBLE);
                        emptyState.setVisibility(View.GONE);
                        // A list of 20 rows or fewer counts as complete: paging stops and the view
                        // goes back to the top. Above 20, the view jumps to the last row shown
                        // before the append and paging is allowed again. For example, with 25
                        // rows, reaching the bottom records 25, and after the next page loads the
                        // selection goes to index 24.
                        if (list.size() <= 20) {
                            notification_list.setSelection(0);
                            flag_loading = true;
                        } else if (list.size() > 20) {
                            notification_list.setSelection(listViewCount - 1);
                            flag_loading = false;
                        }
                    } else {
                        // With no rows, the empty-state layout replaces the list and paging stays
                        // off.
                        System.out.println("Get Notification Activitty aa007.5 : " + String.valueOf(list));
                        notification_list.setVisibility(View.GONE);
                        emptyState.setVisibility(View.VISIBLE);
                        flag_loading = true;
                    }
                    // Wires the scroll-to-bottom button now that the adapter exists;
                    // adapter.getCount() is read when the button is clicked.
                    if (!list.isEmpty()) {
                        notification_scrollbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                notification_list.smoothScrollToPosition(adapter.getCount());
                            }
                        });
                    }
                    System.out.println("Get Notification Activitty aa008 : " + success);
                } else if (success.equalsIgnoreCase("No")) {
                    emptyState.setVisibility(View.VISIBLE);
                    notification_list.setVisibility(View.GONE);
                    Toast.makeText(activity, "No alerts found", Toast.LENGTH_SHORT).show();
                } else if (success.equalsIgnoreCase("RepeatNo")) {
                    flag_loading = true;
                    Toast.makeText(activity, "Notification Finished", Toast.LENGTH_SHORT).show();
                } else {
                    // Any other code is an exception message, shown as a toast over the empty
                    // state.
                    System.out.println("Get Notification Activitty aa009 else");
                    emptyState.setVisibility(View.VISIBLE);
                    notification_list.setVisibility(View.GONE);
                    Toast.makeText(activity, success, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets Google Analytics track this activity's visible lifetime; it is paired with
        // reportActivityStop in onStop.
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        // Stop the analytics tracking
    }

    /**
     * Fetches a delivery report with OkHttp on the background thread and only logs the body, with
     * a separate tag for a literal "null" reply; it always returns an empty string.
     */
    class Tester extends AsyncTask<Void, Void, String> {
        String ret = "";

        @Override
        protected String doInBackground(Void... unused) {
            String u = ConfigApp.BASEURL + "index.php/com.wings.pdt.school_app.sas/csas_app/get_user_delivery_report/1";
            try {
                OkHttpClient client = new OkHttpClient();
                Request.Builder builder = new Request.Builder();
                Request request = builder.url(u).build();
                Response response = client.newCall(request).execute();
                // string() reads the whole response body; an IOException from the call or the read
                // is printed, and the task still returns normally.
                String result = response.body().string();
                if (result.equals("null")) {
                    Log.d("TRUE", ">>" + result);
                } else {
                    Log.d("STRING", ">>" + result);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }
}
