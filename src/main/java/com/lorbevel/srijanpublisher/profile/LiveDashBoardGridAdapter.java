/*
 * Feeds a grid from a list of string maps, one cell per map, showing a course name, a count, a
 * percentage and a trend arrow. Each map must hold "course_disname", "todaycount" and a
 * whole-number "comparison"; getView reads all three and picks the arrow from the sign of the
 * comparison. Items and ids are not exposed: getItem gives null and getItemId gives 0.
 */
package com.lorbevel.srijanpublisher.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveDashBoardGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * These hold the views of whichever cell getView filled last; they are reassigned on every
     * call and carry no state between cells.
     */
    private ImageView livedb_fimg_aimg, livedb_farrow_aimg;
    private TextView livedb_fsname_atv,livedb_fcount_atv,livedb_fpercent_atv;
    private View view;
    private ArrayList<HashMap<String, String>> lessonStudyAdapList = new ArrayList<HashMap<String, String>>();
    private int resources;
    public LiveDashBoardGridAdapter(Context context,
                                    ArrayList<HashMap<String, String>> lessonStudyList) {

        this.context = context;
        // The caller's list is kept by reference, so later changes to it show up in getCount and
        // getView.
        this.lessonStudyAdapList = lessonStudyList;
    }

    @Override
    public int getCount() {
        return lessonStudyAdapList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null whatever the position, so callers cannot get the map back through the
        // adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A passed-in convertView is reused and filled with this position's text and arrow.
        if (convertView == null) {
            view = new View(context);
            // Inflating with a null parent means the root's layout_ size attributes are not
            // applied from a parent.
            view = inflater.inflate(R.layout.livedboard_gridadapter_layout, null);
        } else {
            view = convertView;
        }

        livedb_fimg_aimg = (ImageView) view.findViewById(R.id.livedb_fimg_aimg);
        livedb_farrow_aimg = (ImageView) view.findViewById(R.id.livedb_farrow_aimg);

        livedb_fsname_atv = (TextView) view.findViewById(R.id.livedb_fsname_atv);
        livedb_fcount_atv = (TextView) view.findViewById(R.id.livedb_fcount_atv);
        livedb_fpercent_atv = (TextView) view.findViewById(R.id.livedb_fpercent_atv);

        System.out.println("LiveDashBoardGrid 1 : "+lessonStudyAdapList.get(position).get("course_disname")+" >> "+lessonStudyAdapList.get(position).get("todaycount"));
        livedb_fsname_atv.setText(lessonStudyAdapList.get(position).get("course_disname"));
        livedb_fcount_atv.setText(lessonStudyAdapList.get(position).get("todaycount"));
        // For "comparison" = "12" the text becomes "12 %"; a missing key gives "null %".
        livedb_fpercent_atv.setText(""+lessonStudyAdapList.get(position).get("comparison")+" %");

        // Parsed as a whole number: "12" shows the up arrow, "0" and "-3" show the down arrow, and
        // "12.5" throws NumberFormatException, which is not caught here.
        int val = Integer.parseInt(lessonStudyAdapList.get(position).get("comparison"));
        if(val<=0){
            // Context.getDrawable(int) needs API level 21 or higher.
            livedb_farrow_aimg.setImageDrawable(context.getDrawable(R.drawable.ic_down_negative));
        }else {
            livedb_farrow_aimg.setImageDrawable(context.getDrawable(R.drawable.ic_up_positive));
        }

        return view;
    }

}
