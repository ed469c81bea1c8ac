/*
 * Adapts a list of strings for a list widget. Each row inflates courses_child_layout and puts the
 * string at its position into the title view. The count and the items are read straight from the
 * list given to the constructor.
 */
package com.lorbevel.srijanpublisher.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter {
    Context con;
    String clor = null;
    String[] list;
    String[] icon;
    LayoutInflater mInflater;
    TextView category_txt, child_txt;
    ArrayList<String> lists;
    ImageView arrow;

    CategoryListAdapter(Context con, ArrayList<String> lists) {
        this.con = con;
        this.lists = lists;
        mInflater = (LayoutInflater) con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    private int selectedItem = -1;

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. BaseAdapter's default hasStableIds is false, so these ids are
        // never used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.courses_child_layout, null);
        }
        // A recycled row skips inflation, so the text is set on every call; otherwise the row
        // would keep the string of the position it last showed.
        child_txt = (TextView) convertView.findViewById(R.id.title);
        child_txt.setText(lists.get(position));

        return convertView;

    }

}
