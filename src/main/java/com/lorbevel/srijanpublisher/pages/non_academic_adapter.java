/*
 * Binds one row per course, showing its name, chapter and lesson counts and an icon loaded with
 * Picasso, and colours the text according to Title. All five constructor lists are read by the
 * same position. courses sets the row count, so the other lists need at least as many entries.
 */
package com.lorbevel.srijanpublisher.pages;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class non_academic_adapter extends BaseAdapter {
	 private String IMG_URL;
	 private ImageView icons;
   	TextView chap_text,lesson_text;
   	TextView coursename,chapters,lessons;
   	LayoutInflater inflater;
   	/**
   	 * Per-row colours chosen by position: century and century_lesson have five entries each and
   	 * are used for CENTURY; eng and eng_lesson have eleven each and are used for ENGLISH.
   	 */
   	String[] century={"#0974d2", "#ae0771","#dc7814","#a30cbd","#628715"};
   	String[] century_lesson={"#b97a09", "#157051","#0b44b8","#db005e","#5c45b1"};
   	String[] eng={"#096bb6", "#096bb6","#096bb6","#545454","#545454","#545454","#628715","#628715","#628715","#545454","#545454"};
   	String[] eng_lesson={"#dc7814","#dc7814","#dc7814","#ed207b","#ed207b","#ed207b","#5c45b1","#5c45b1","#5c45b1","#545454","#545454"};

	
	Context context;
	 String Title;
	 ArrayList<String> images;
	 ArrayList<String> courses;
	 ArrayList<String> chapters_count;
	 ArrayList<String> lessons_count;

	public non_academic_adapter(Context context, String title,
			ArrayList<String> courses,ArrayList<String>chapters_count,ArrayList<String>lessons_count,ArrayList<String> images) {
		this.context = context;
		this.Title = title;
		this.images = images;
		this.courses=courses;
		this.chapters_count = chapters_count;
		this.lessons_count = lessons_count;
	}

	@Override
	public int getCount() {
		return courses.size();
	}

	@Override
	public Object getItem(int pos) {
		return courses.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled view is reused; only a null view is inflated, and every text and colour below
		// is then set again.
		if (view == null) {
			new View(context);

			// Inflate the row layout
			view = inflater.inflate(R.layout.non_academic_item, null);
			
		}
		
		chap_text = (TextView) view
				.findViewById(R.id.chaptext);
		lesson_text = (TextView) view
				.findViewById(R.id.lesstext);
		icons = (ImageView) view
				.findViewById(R.id.icons);
		
		coursename = (TextView) view
				.findViewById(R.id.name);
		coursename.setText(courses.get(pos));
		
		chapters = (TextView) view
				.findViewById(R.id.chapters);
		lessons = (TextView) view
				.findViewById(R.id.lessons);
		String chaps = chapters_count.get(pos);
		String lesss = lessons_count.get(pos);
		Log.e("CHAP >", "" + chaps + " >> " + lesss);

		// A count of "0" is shown as N/A. For example chaps "0" shows N/A, while "12" shows 12.
		if(!chaps.equalsIgnoreCase("0"))
			chapters.setText(chaps);
		else
			chapters.setText("N/A");

		if(!lesss.equalsIgnoreCase("0"))
			lessons.setText(lesss);
		else
			lessons.setText("N/A");

		// Title is matched ignoring case; a title matching none of the five branches leaves the
		// colours the view already had.
		if(Title.equalsIgnoreCase("CENTURY")){
			chap_text
			.setTextColor(Color.parseColor(century_lesson[pos]));
			lesson_text
			.setTextColor(Color.parseColor(century_lesson[pos]));
			coursename.setTextColor(Color.parseColor(century[pos]));
		}
		else if(Title.equalsIgnoreCase("ENGLISH"))
		{
			chap_text
			.setTextColor(Color.parseColor(eng_lesson[pos]));
			lesson_text
			.setTextColor(Color.parseColor(eng_lesson[pos]));
			coursename.setTextColor(Color.parseColor(eng[pos]));
		}
		else if(Title.equalsIgnoreCase("LIFE"))
		{
			chap_text
			.setTextColor(Color.parseColor("#1c75bc"));
			lesson_text
			.setTextColor(Color.parseColor("#1c75bc"));
			coursename.setTextColor(Color.parseColor("#636363"));
		}
		else if(Title.equalsIgnoreCase("SOFT"))
		{
			chap_text
			.setTextColor(Color.parseColor("#5c45b1"));
			lesson_text
			.setTextColor(Color.parseColor("#5c45b1"));
			coursename.setTextColor(Color.parseColor("#628715"));
		}
		else if(Title.equalsIgnoreCase("SOFTWARE"))
		{
			chap_text
			.setTextColor(Color.parseColor("#157051"));
			lesson_text
			.setTextColor(Color.parseColor("#157051"));
			coursename.setTextColor(Color.parseColor("#ae0771"));
		}
		IMG_URL = images.get(pos);
		// Shows the placeholder while the image loads and no_image if loading fails.
		Picasso.with(context)
		.load(images.get(pos)).placeholder(R.drawable.placeholder)
		 .error(R.drawable.no_image).into(icons);
		return view;
	}	

}
