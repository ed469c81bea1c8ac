/*
 * Binds the rows built by the date-wise report task to a layout showing course, lesson, optional
 * chapter, study date and a donut progress value. Each row is read by the keys coursename,
 * lessonname, chapname, lcomplete and studydate. The chapter and the date are hidden when empty,
 * and the date is reformatted to show the day first.
 */
package com.lorbevel.srijanpublisher.data_report;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class  date_wise_report_custom_adapter extends BaseAdapter {

    ArrayList<HashMap<String, String>> lesson_plan_title_list;
    Context con;
    DonutProgress percentage;
    TextView lesson_name, chapter_name,course_name, studiedat,textView3;
    LayoutInflater inflater;

    public date_wise_report_custom_adapter(Context con,  ArrayList<HashMap<String, String>> lesson_plan_title_list) {
        this.lesson_plan_title_list = lesson_plan_title_list;
        this.con = con;
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lesson_plan_title_list.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return null and 0 for every position, so list clicks get no item
        // or id from this adapter.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View vi = view;
        // A recycled view keeps the visibility set for its previous row, so both branches below
        // set visibility explicitly.
        if(vi == null) {
            vi = inflater.inflate(R.layout.date_wise_report_custom_layout, viewGroup,false);
        }
        lesson_name = (TextView) vi.findViewById(R.id.lesson_name);
        chapter_name = (TextView) vi.findViewById(R.id.chapter_name);
        percentage = (DonutProgress) vi.findViewById(R.id.percentage);
        studiedat = (TextView) vi.findViewById(R.id.studieddate);
        course_name = (TextView) vi.findViewById(R.id.course_name);
        textView3 = (TextView) vi.findViewById(R.id.textView3);

        lesson_name.setText(lesson_plan_title_list.get(position).get("lessonname").toString());
        // An empty chapname hides both the chapter text and its label, textView3; a missing
        // chapname throws NullPointerException on toString.
        if(!lesson_plan_title_list.get(position).get("chapname").toString().equalsIgnoreCase("")) {
            textView3.setVisibility(View.VISIBLE);
            chapter_name.setVisibility(View.VISIBLE);
            chapter_name.setText(lesson_plan_title_list.get(position).get("chapname").toString());
        } else {
            textView3.setVisibility(View.GONE);
            chapter_name.setVisibility(View.GONE);
        }
        // lcomplete must be a whole-number string; 75 sets the donut to 75, while 75.5 throws
        // NumberFormatException.
        percentage.setProgress(Integer.parseInt(lesson_plan_title_list.get(position).get("lcomplete")));

        System.out.println("Get date_wise_report_custom_adapter : "+lesson_plan_title_list.get(position).get("studydate"));
        // TextUtils.isEmpty treats null and empty alike, so a row with no study date hides the
        // date view instead of failing.
        if(!TextUtils.isEmpty(lesson_plan_title_list.get(position).get("studydate"))) {
            studiedat.setVisibility(View.VISIBLE);
            DateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // parse reads only the leading date, so a value with a trailing time still parses
                // and the time is dropped; year-03-05 shows as 05-03-year.
                Date d1 = SDF.parse(lesson_plan_title_list.get(position).get("studydate"));
                String formatted = new SimpleDateFormat("dd-MM-yyyy").format(d1);
                studiedat.setText(formatted);
            } catch (ParseException e) {
                // Text that does not begin with a year-month-day date is shown as received.
                studiedat.setText(lesson_plan_title_list.get(position).get("studydate"));
                e.printStackTrace();
            }
        } else {
            studiedat.setVisibility(View.GONE);
        }
        // coursename is required; a missing key throws NullPointerException here.
        String coursename = lesson_plan_title_list.get(position).get("coursename").toString();
        course_name.setText(coursename);
        return vi;
    }
}
