/*
 * Adapts a list of string maps to list rows, one row per map, showing each map's "exam_name" value
 * in the ex_title text view of the item_fa_sa_test layout.
 */
package com.lorbevel.srijanpublisher.fa_analysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;

import java.util.ArrayList;
import java.util.HashMap;

public class fa_sa_adapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> Title;
    LayoutInflater inflater;
    TextView exname;

    public fa_sa_adapter(Context context, ArrayList<HashMap<String, String>> Title) {
        this.context = context;
        this.Title = Title;
    }

    @Override
    public int getCount() {
        return Title.size();
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as it is; a fresh one is inflated only when none is passed in.
        if (convertView == null) {
            convertView = new View(context);
            convertView = inflater.inflate(R.layout.item_fa_sa_test, null);
        }

        exname = (TextView) convertView.findViewById(R.id.ex_title);
        // Each map must hold an "exam_name" entry: a missing key gives null from get, and the
        // toString call then throws.
        exname.setText(Title.get(position).get("exam_name").toString());
        return convertView;
    }
}
