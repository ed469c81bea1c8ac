/*
 * Feeds an ExpandableListView from a list of Group objects. Group rows inflate courses_group, show
 * the group's mName and show an up or down arrow. Child rows inflate courses_item and show the
 * Group's child name at that index. Counts and child names come from the Group objects. The group
 * field is overwritten on every view request, so it only ever holds the group from the latest
 * call.
 */
package com.lorbevel.srijanpublisher.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.Group;

import java.util.ArrayList;

public class CourseExpandableListAdapter extends BaseExpandableListAdapter {

    Context con;

    String clor = null;
    Group group;
    ImageView arrow;
    ArrayList<Group> lists;
    LayoutInflater mInflater;
    TextView category_txt, child_txt;

    String[] list;
    String[] icon;

    CourseExpandableListAdapter(Context con, ArrayList<Group> lists) {

        this.con = con;

        this.lists = lists;

        mInflater = (LayoutInflater) con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return lists.get(groupPosition).getChildName(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child and group ids are all 0, and hasStableIds returns false, so the widget cannot
        // track rows by id.
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return lists.get(groupPosition).getChildrensize();

    }

    @Override
    public Object getGroup(int groupPosition) {

        return lists.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return lists.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        group = (Group) getGroup(groupPosition);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.courses_item, null);
        }

        // The view may be recycled from another child, so the text is always rewritten here;
        // skipping it would leave an earlier child's name on screen.
        child_txt = (TextView) convertView.findViewById(R.id.textView1);


        child_txt.setText(group.getChildName(childPosition));

        return convertView;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        group = (Group) getGroup(groupPosition);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.courses_group, null);
        }


        category_txt = (TextView) convertView.findViewById(R.id.textView1);


        category_txt.setText(group.mName);

        arrow = (ImageView) convertView.findViewById(R.id.imageView2);


        // groups 2 and 3 show no expand arrow
        if (groupPosition == 2 || groupPosition == 3) {
            arrow.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is set again on this path because a recycled view from position 2 or 3
            // arrives with its arrow invisible. For example, with five groups, arrows show on 0, 1
            // and 4, and each points up only while its group is expanded.
            arrow.setVisibility(View.VISIBLE);

            if (isExpanded) {

                arrow.setImageResource(R.drawable.black_up);
            } else {

                arrow.setImageResource(R.drawable.black_down);
            }
        }

        return convertView;

    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click and selection events.
        return true;
    }

}
