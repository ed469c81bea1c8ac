/*
 * Shows stored notifications newest-first in a list, with an empty-state view when there are none,
 * and opens a non-cancelable dialog with the title and message when a row is tapped. Rows come
 * from Base_notification.getArrayList() and are copied in reverse into the shared listReverse
 * buffer. The adapter holds that buffer by reference, so each reload refills it and calls
 * notifyDataSetChanged instead of building a new adapter. Rows whose "status" is "1" are drawn as
 * unread and are passed back to addNotification with status "0". A swipe refresh and closing the
 * dialog both reload the rows.
 */
package com.lorbevel.srijanpublisher.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.Base_notification;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ListView notification_list;
    View v;
    private ImageView notification_scrollbtn;
    /**
     * Rows as returned by Base_notification, in their stored order; reassigned on each reload.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * Output buffer of getReversOrder and the list the adapter displays, so it must be cleared and
     * refilled, never reassigned.
     */
    private ArrayList<HashMap<String, String>> listReverse = new ArrayList<>();
    Notification_adapter ny_adpter;
    /**
     * Set only in onCreateView when external storage is mounted; onRefresh and the dialog's close
     * button read it.
     */
    Base_notification bn;
    LinearLayout no_notification_layout;
    Tracker t;
    TextView txt1, txt2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the ExceptionHandler the default for every thread without its own handler, each
        // time the fragment is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
        Base_notification base_notification = new Base_notification(getContext());
        base_notification.getNotificationCount();
        // Opening this screen stores status "false" and count "0" under the notification keys.
        ConfigApp.putkey(getActivity(), ConfigApp.NOTIFICATION_STATUS, "false");
        ConfigApp.putkey(getActivity(), ConfigApp.NOTIFICATION_COUNT, "0");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.notification_pageadapter_layout, container, false);
        notification_list = (ListView) v.findViewById(R.id.notification_list);
        notification_scrollbtn = (ImageView) v.findViewById(R.id.notification_scrollbtn);
        no_notification_layout = (LinearLayout) v.findViewById(R.id.empty_state);
        // Rows load only when external storage is mounted; otherwise list stays the empty initial
        // list and the empty state is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            bn = new Base_notification(getContext());
            list = bn.getArrayList();
        }
        if (!list.isEmpty()) {
            // The adapter gets listReverse, not list, so later getReversOrder calls change what it
            // shows.
            ny_adpter = new Notification_adapter(getContext(), getReversOrder(list));
            notification_list.setAdapter(ny_adpter);
            ny_adpter.notifyDataSetChanged();
            notification_list.setVisibility(View.VISIBLE);
            no_notification_layout.setVisibility(View.GONE);
        } else {
            notification_list.setVisibility(View.GONE);
            no_notification_layout.setVisibility(View.VISIBLE);
        }
        // The scroll button gets a listener only when rows were loaded, because ny_adpter is
        // created only in that case.
        if (!list.isEmpty()) {
            notification_scrollbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Targets position getCount(), the bottom of the list, where the oldest
                    // notification sits after reversal.
                    notification_list.smoothScrollToPosition(ny_adpter.getCount());
                }
            });
        }
        return v;
    }

    @Override
    public void onRefresh() {
        // The reload runs 5000 ms later on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                list = bn.getArrayList();
                if (!list.isEmpty()) {
                    // The return value is not needed because listReverse, the adapter's list, is
                    // refilled in place.
                    getReversOrder(list);
                    ny_adpter.notifyDataSetChanged();
                } else {
                    notification_list.setVisibility(View.GONE);
                    no_notification_layout.setVisibility(View.VISIBLE);
                }
            }
        }, 5000);
    }

    /**
     * Clears listReverse and appends list from last index to first, so [a, b, c] becomes [c, b, a]
     * and an empty list leaves it empty. The same buffer is returned on every call.
     */
    private ArrayList<HashMap<String, String>> getReversOrder(ArrayList<HashMap<String, String>> list) {
        listReverse.clear();
        int size = list.size();
        for (int i = size - 1; i >= 0; i--) {
            listReverse.add(list.get(i));
        }
        return listReverse;
    }

    public class Notification_adapter extends BaseAdapter {
        Context con;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> list;
        TextView title, message;
        private LinearLayout notify_adapter_lv, notify_unread_lv;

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

            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with a null parent, so the row layout's root layout params are not
                // applied.
                convertView = inflater.inflate(R.layout.notification_adapter_layout, null);
            }
            // title and message are adapter fields overwritten on each getView call, so they refer
            // only to the row being bound now.
            title = ((TextView) convertView.findViewById(R.id.title));
            message = ((TextView) convertView.findViewById(R.id.message));
            notify_adapter_lv = (LinearLayout) convertView.findViewById(R.id.notify_adapter_lv);
            notify_unread_lv = (LinearLayout) convertView.findViewById(R.id.notify_unread_lv);

            // A row is unread only when status is non-empty and equals "1" ignoring case; null, ""
            // or any other value takes the read branch.
            if (!TextUtils.isEmpty(list.get(position).get("status")) && list.get(position).get("status").equalsIgnoreCase("1")) {
                notify_unread_lv.setBackgroundColor(getResources().getColor(R.color.blue));
                title.setTextColor(getResources().getColor(R.color.blue));
                Base_notification bn = new Base_notification(getActivity());
                // Runs while the row is bound, before any tap, passing the row's id, title,
                // message, img_url and timestamp with status "0". Integer.parseInt throws
                // NumberFormatException if id is null or not numeric.
                bn.addNotification(Integer.parseInt(list.get(position).get("id")), list.get(position).get("title"),
                        list.get(position).get("message"), "0", list.get(position).get("img_url"), list.get(position).get("timestamp"));
            } else {
                // The title is blue in both branches; only the unread strip's background differs,
                // blue versus white.
                title.setTextColor(getResources().getColor(R.color.blue));
                notify_unread_lv.setBackgroundColor(getResources().getColor(R.color.white));
            }
            title.setText(list.get(position).get("title"));
            message.setText(list.get(position).get("message"));
            // Kept in a final local because the notify_unread_lv field will point at whichever row
            // was bound last, while the click must recolor this row's strip.
            final LinearLayout rowUnreadLv = notify_unread_lv;
            notify_adapter_lv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status is read from the in-memory map, which this code leaves unchanged, so
                    // a row that had status "1" repeats the write and recolor on every tap.
                    if (!TextUtils.isEmpty(list.get(position).get("status")) && list.get(position).get("status").equalsIgnoreCase("1")) {
                        Base_notification bn = new Base_notification(getActivity());
                        bn.addNotification(Integer.parseInt(list.get(position).get("id")), list.get(position).get("title"),
                                list.get(position).get("message"), "0", list.get(position).get("img_url"), list.get(position).get("timestamp"));
                        rowUnreadLv.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    alertDialogSet(list.get(position).get("title"), list.get(position).get("message"));
                }
            });
            return convertView;
        }
    }

    private void alertDialogSet(String title_txt, String message_txt) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog; only the submit view does.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alert_title_msg_layout);
        final TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(title_txt);
        final TextView message = (TextView) dialog.findViewById(R.id.message_tv);
        message.setGravity(Gravity.LEFT);
        message.setText(message_txt);
        TextView cancel = (TextView) dialog.findViewById(R.id.submit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // After dismissal, rows are fetched again from bn and reversed into the adapter's
                // buffer, or the empty state is shown if none remain.
                list = bn.getArrayList();
                if (!list.isEmpty()) {
                    getReversOrder(list);
                    ny_adpter.notifyDataSetChanged();
                } else {
                    notification_list.setVisibility(View.GONE);
                    no_notification_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the host activity's start and stop to Google Analytics in step with this
        // fragment's onStart and onStop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * Runs a blocking OkHttp GET on the AsyncTask background thread; the response is only logged,
     * and ret, an empty string, is always returned.
     */
    class Tester extends AsyncTask<Void, Void, String> {
        String ret = "";

        @Override
        protected String doInBackground(Void... params) {
            String url = ConfigApp.BASEURL + "index.php/com.wings.pdt.school_app.sas/csas_app/get_user_delivery_report/1";
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                String response = client.newCall(request).execute().body().string();
                // A body of exactly "null" is logged under tag TRUE and anything else under tag
                // STRING; an IOException is printed and execution continues to the return.
                if (response.equals("null")) {
                    Log.d("TRUE", ">>" + response);
                } else {
                    Log.d("STRING", ">>" + response);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

}
