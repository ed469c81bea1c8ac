/*
 * Binds rows from two parallel lists to a layout showing lesson name, chapter name, study date and
 * a donut progress value. The title list sets the row count and supplies lessonname, chaptername
 * and lcomplete, while lesson_plan_list supplies studydate at the same position.
 */
package com.lorbevel.srijanpublisher.data_report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;
import java.util.HashMap;

public class course_wise_report_custom_adapter extends BaseAdapter {

    ArrayList<HashMap<String, String>> lesson_plan_list;
    ArrayList<HashMap<String, String>> lesson_plan_title_list;
    Context con;
    TextView chapter_name;
    DonutProgress percentProgress;
    TextView percentage;
    TextView lesson_name;
    LayoutInflater inflater;
    String s= "";
    TextView studiedat;

    public course_wise_report_custom_adapter(Context con,  ArrayList<HashMap<String, String>> lesson_plan_title_list, ArrayList<HashMap<String, String>> lesson_plan_list) {
        this.lesson_plan_title_list = lesson_plan_title_list;
        this.lesson_plan_list = lesson_plan_list;
        this.con = con;
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count comes from the title list alone, so lesson_plan_list needs at least as many
        // entries, or the studydate lookup throws IndexOutOfBoundsException.
        return lesson_plan_title_list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View vi = view;
        if(vi == null) {
            vi = inflater.inflate(R.layout.course_wise_report_custom_layout, viewGroup,false);
        }
        lesson_name = (TextView) vi.findViewById(R.id.lesson_name);
        chapter_name = (TextView) vi.findViewById(R.id.chapter_name);
        studiedat = (TextView) vi.findViewById(R.id.studiedat);
        percentProgress = (DonutProgress) vi.findViewById(R.id.percentage);
        // Calling toString on a missing key throws NullPointerException, so each title row needs
        // both lessonname and chaptername.
        lesson_name.setText(lesson_plan_title_list.get(position).get("lessonname").toString());
        chapter_name.setText(lesson_plan_title_list.get(position).get("chaptername").toString());
        // lcomplete must be an integer string; a value such as 50.5 throws NumberFormatException.
        percentProgress.setProgress(Integer.parseInt(lesson_plan_title_list.get(position).get("lcomplete")));
        studiedat.setText(lesson_plan_list.get(position).get("studydate").toString());
        return vi;
    }
}
