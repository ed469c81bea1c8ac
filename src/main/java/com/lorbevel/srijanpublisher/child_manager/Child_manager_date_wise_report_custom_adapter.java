/*
 * Turns each report row map into a list row, showing the course, lesson and chapter names, the
 * study date and a donut progress set from lcomplete.
 */
package com.lorbevel.srijanpublisher.child_manager;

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

public class Child_manager_date_wise_report_custom_adapter extends BaseAdapter
{
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>>lesson_plan_title_list;
	Context con;
	TextView lesson_name,chapter_name,percentage,studiedat,course_name;
	private DonutProgress percentProgress;
	String s="";
	
	/**
	 * Keeps the caller's list itself, so getCount and getView read whatever that list holds when
	 * the list view asks.
	 */
	public Child_manager_date_wise_report_custom_adapter(Context con_in, ArrayList<HashMap<String, String>> date_wise_list)
	{
		lesson_plan_title_list=date_wise_list;
		con=con_in;
		inflater  =(LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return lesson_plan_title_list.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		// A recycled row is reused as is; a new one is inflated only when the list has none to
		// hand over.
		if (convertView == null)
		{

			convertView = inflater.inflate(R.layout.date_wise_report_custom_layout,
					parent, false);
		}

		// Child views are looked up on every call and stored in shared fields, so those fields
		// point only at the last row bound.
		lesson_name=(TextView)convertView.findViewById(R.id.lesson_name);
		chapter_name=(TextView)convertView.findViewById(R.id.chapter_name);
		percentProgress = (DonutProgress) convertView.findViewById(R.id.percentage);
		studiedat=(TextView)convertView.findViewById(R.id.studieddate);
		course_name=(TextView)convertView.findViewById(R.id.course_name);

		lesson_name.setText(lesson_plan_title_list.get(position).get("lessonname").toString());
		chapter_name.setText(lesson_plan_title_list.get(position).get("chapname").toString());
		// lcomplete must be an integer string such as 75; anything else makes Integer.parseInt
		// throw while the row is drawn.
		percentProgress.setProgress(Integer.parseInt(lesson_plan_title_list.get(position).get("lcomplete").toString()));
		studiedat.setText(lesson_plan_title_list.get(position).get("studydate").toString());
		course_name.setText(lesson_plan_title_list.get(position).get("coursename").toString());
		
		return convertView;
	}

}
