/*
 * Adapts a list of lesson rows to a ListView, showing each lesson's name, chapter name and
 * completion percentage in a donut chart. getCount and getView read only the title list. Views are
 * recycled when the ListView passes one back, and each call looks up the child views again and
 * refills them from the map at the given position.
 */
package com.lorbevel.srijanpublisher.child_manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ProgressBarAnim;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;
import java.util.HashMap;

public class Child_manager_course_wise_report_custom_adapter extends BaseAdapter {

	private DonutProgress percentProgress;
	ProgressBar pb;
	TextView lesson_name,chapter_name,percentage,studiedat;
	ProgressBarAnim pbanim;

	ArrayList<HashMap<String, String>> lesson_plan_title_list;
	ArrayList<HashMap<String, String>> lesson_plan_list;

	LayoutInflater inflater;
	Context con;
	String s="";

	public Child_manager_course_wise_report_custom_adapter(Context con,
			ArrayList<HashMap<String, String>> lesson_plan_title_list,
			ArrayList<HashMap<String, String>> lesson_plan_list) {

		this.lesson_plan_title_list = lesson_plan_title_list;
		this.lesson_plan_list = lesson_plan_list;

		this.con = con;
		inflater = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The row count comes only from the title list; lesson_plan_list is stored but not read by
		// the code here.
		return lesson_plan_title_list.size();
	}

	@Override
	public Object getItem(int i) {
		// There is no item object or stable ID, so callers must rely on the position.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup vg) {

		// A recycled row is reused as is, and every field is overwritten below, so no stale values
		// remain.
		if(view==null)
			view = inflater.inflate(R.layout.course_wise_report_custom_layout, vg, false);

		lesson_name = (TextView)view.findViewById(R.id.lesson_name);
		chapter_name = (TextView)view.findViewById(R.id.chapter_name);
		percentProgress = (DonutProgress)view.findViewById(R.id.percentage);
		pb = (ProgressBar)view.findViewById(R.id.progressBar1);

		lesson_name.setText(lesson_plan_title_list.get(i).get("lessonname").toString());
		chapter_name.setText(lesson_plan_title_list.get(i).get("chaptername").toString());
		// lcomplete must be an integer string such as "75"; a value like "75.5" makes parseInt
		// throw NumberFormatException, and a missing key throws NullPointerException.
		percentProgress.setProgress(Integer.parseInt(lesson_plan_title_list.get(i).get("lcomplete").toString()));

		return view;


	}


}
