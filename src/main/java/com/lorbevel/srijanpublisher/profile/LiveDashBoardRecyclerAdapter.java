/*
 * Binds a list of string maps to RecyclerView rows in one of two forms chosen by the type string
 * given at construction. "STUDYTEST" rows show a course name, count, percentage, subject image and
 * trend arrow; "STATUS" rows show a subject name and its study average. The same type check,
 * ignoring case, picks the layout in onCreateViewHolder, the view lookups in the ViewHolder
 * constructor and the fields set in onBindViewHolder, so all three stay in step. For any other
 * type no layout is inflated.
 */
package com.lorbevel.srijanpublisher.profile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveDashBoardRecyclerAdapter extends RecyclerView.Adapter<LiveDashBoardRecyclerAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<HashMap<String, String>> lessonStudyAdapList = new ArrayList<HashMap<String, String>>();
    /**
     * Holds only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    private View itemView;
    private String type;

    public LiveDashBoardRecyclerAdapter(Activity activity,String type, ArrayList<HashMap<String, String>> lessonStudyAdapList) {
        this.activity = activity;
        this.type = type;
        // The list is kept by reference, not copied, so the row count follows the caller's list.
        this.lessonStudyAdapList =lessonStudyAdapList;
    }

    @Override
    public LiveDashBoardRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (type.equalsIgnoreCase("STUDYTEST")){
            // Inflating with the parent but without attaching gives the row the parent's layout
            // parameters and leaves attaching to the RecyclerView.
            itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.livedboard_gridadapter_layout, parent, false);
        }else  if (type.equalsIgnoreCase("STATUS")){
            itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.livedboard_statusadapter_layout, parent, false);
        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (type.equalsIgnoreCase("STUDYTEST")){
            String name = lessonStudyAdapList.get(position).get("course_disname");

            holder.livedb_fsname_atv.setText(name);
            holder.livedb_fcount_atv.setText(lessonStudyAdapList.get(position).get("todaycount"));
            holder.livedb_fpercent_atv.setText(""+lessonStudyAdapList.get(position).get("comparison")+" %");
            System.out.println("Get live Dash board **"+" : "+lessonStudyAdapList.get(position).get("image"));
            // "image" holds a drawable resource id as decimal text. When it is empty or missing
            // the image view is left untouched, so a reused holder keeps its earlier image; "-1"
            // selects the default maths drawable; non-numeric text throws NumberFormatException,
            // which nothing here catches.
            if(!TextUtils.isEmpty(lessonStudyAdapList.get(position).get("image"))) {
                int imgVal =Integer.parseInt(lessonStudyAdapList.get(position).get("image"));
                System.out.println("Get Live Dashboard 11**"+" : "+imgVal);
                if(!(imgVal==-1)) {
                    holder.livedb_fimg_aimg.setImageResource(imgVal);
                }else {
                    holder.livedb_fimg_aimg.setImageDrawable(activity.getDrawable(R.drawable.ic_maths_materials));
                }
            }
            try {
                // Decimals are allowed here, unlike the grid adapter: "2.5" shows the up arrow,
                // "0" or "-1.5" shows the down arrow. Unparsable text is caught, and the arrow
                // then keeps whatever a reused holder last showed.
                float val = Float.parseFloat(lessonStudyAdapList.get(position).get("comparison"));
                if(val<=0.0f){
                    holder.livedb_farrow_aimg.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_down_negative));
                }else {
                    holder.livedb_farrow_aimg.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_up_positive));
                }
            } catch( NumberFormatException e)
            {
                e.printStackTrace();
            }
        }else  if (type.equalsIgnoreCase("STATUS")){
            String name = lessonStudyAdapList.get(position).get("subName");
            System.out.println("S-TATUS recycelr ad 1 : "+ ConfigApp.getKey(activity, ConfigApp.MC_ID));

            holder.livedb_stussub_tv.setText(name);
            // For "studyAvg" = "75" the text becomes "75 %".
            holder.livedb_subperct_tv.setText(""+lessonStudyAdapList.get(position).get("studyAvg")+" %");

        }

    }

    @Override
    public int getItemCount() {
        return lessonStudyAdapList.size();
    }

    /**
     * As an inner class it reads the adapter's type, so only the views of that type's layout are
     * looked up; the other type's fields stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView livedb_fimg_aimg, livedb_farrow_aimg;
        private TextView livedb_fsname_atv, livedb_fcount_atv, livedb_fpercent_atv;
        private  TextView livedb_stussub_tv,livedb_subperct_tv;

        public ViewHolder(View itemView) {
            super(itemView);

            if (type.equalsIgnoreCase("STUDYTEST")){
                livedb_fimg_aimg = (ImageView) itemView.findViewById(R.id.livedb_fimg_aimg);
                livedb_farrow_aimg = (ImageView) itemView.findViewById(R.id.livedb_farrow_aimg);

                livedb_fsname_atv = (TextView) itemView.findViewById(R.id.livedb_fsname_atv);
                livedb_fcount_atv = (TextView) itemView.findViewById(R.id.livedb_fcount_atv);
                livedb_fpercent_atv = (TextView) itemView.findViewById(R.id.livedb_fpercent_atv);

            }else if (type.equalsIgnoreCase("STATUS")){
                livedb_stussub_tv = (TextView) itemView.findViewById(R.id.livedb_stussub_tv);
                livedb_subperct_tv = (TextView) itemView.findViewById(R.id.livedb_subperct_tv);
            }

        }
    }

}
