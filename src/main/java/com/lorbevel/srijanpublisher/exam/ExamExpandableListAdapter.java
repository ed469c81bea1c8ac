/*
 * Adapts a list of Group objects to an expandable list, with one header row per group and one row
 * per entry in that group's children list. Group headers show the group name with an arrow image
 * that flips with the expanded state. Child rows show the child name on alternating background
 * colors, and only the first group numbers them. Each view method stores the current group and the
 * found views in shared fields, so those fields reflect only the latest row drawn.
 */
package com.lorbevel.srijanpublisher.exam;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.Group;

import java.util.ArrayList;

public class ExamExpandableListAdapter extends BaseExpandableListAdapter {
	Context con;
	ArrayList<Group> lists;
	LayoutInflater mInflater;
	TextView category_txt;
	TextView child_arrow;
	TextView child_txt;
	private CheckBox child_ckbox;
	ImageView arrow;
	RelativeLayout layout;
	String[] list;
	String[] icon;
	Group group;
    private ArrayList<ArrayList<Integer>> check_states = new ArrayList<ArrayList<Integer>>();

	public ExamExpandableListAdapter(Context context, ArrayList<Group> lists) {
		this.con = context;
		this.lists = lists;
		mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	
	@Override
	public int getGroupCount() {
		return lists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return lists.get(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return lists.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return lists.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		// Every group and child reports id 0 and hasStableIds returns false, so the list cannot
		// track rows by id across data changes.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View cv = convertView;
		group = (Group) getGroup(groupPosition);
		
		if (cv == null) {

			// Inflated with a null parent, so the layout parameters of the row's root element are
			// not applied.
			cv = mInflater.inflate(R.layout.lessonplan_expandable_group_layout, null);
		}
	  
		category_txt = (TextView) cv.findViewById(R.id.category_text);
		arrow = (ImageView) cv.findViewById(R.id.category_sub_arrow);
		System.out.println("ExamExpandablelist one : "+group.mName);
		category_txt.setText(group.mName);
		if (isExpanded) {
			arrow.setImageResource(R.drawable.black_up);
	    } else {
			arrow.setImageResource(R.drawable.black_down);
	    }
		return cv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View cv = convertView;
		group = (Group) getGroup(groupPosition);
	
		if (cv == null) {

			cv = mInflater.inflate(R.layout.exam_expandable_sub_items_layout, null);
		}
		child_txt = (TextView) cv.findViewById(R.id.child_names);
		child_ckbox = (CheckBox) cv.findViewById(R.id.child_ckbox);
		
	      // Only group 0 numbers its children, counting from 1, so child position 2 there shows as
	      // 3. followed by two spaces and the name. The check box is hidden in both branches.
	      if(groupPosition==0){
			child_txt.setText((childPosition+1)+".  "+ group.getChildName(childPosition));
			child_ckbox.setVisibility(View.GONE);
		}else{
			child_txt.setText(""+ group.getChildName(childPosition));
			child_ckbox.setVisibility(View.GONE);
		}
		layout = (RelativeLayout) cv.findViewById(R.id.exam_layout);
		// Even child positions get the first color and odd ones the second. The alternation
		// restarts in each group because it depends only on childPosition.
		if(childPosition%2==0){
		layout.setBackgroundColor(Color.parseColor("#e2e2e2"));
		}else{
			layout.setBackgroundColor(Color.parseColor("#F5F5F5"));
		}
		
		return cv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

}
