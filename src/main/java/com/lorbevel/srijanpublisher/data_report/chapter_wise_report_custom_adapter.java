/*
 * Binds each string-map row to a card that shows a chapter name and a donut progress value, and
 * tapping a card shows its percentage in a toast. Each row must hold chapter_name and percentage
 * keys, and percentage must be an integer string.
 */
package com.lorbevel.srijanpublisher.data_report;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;
import java.util.HashMap;

public class chapter_wise_report_custom_adapter extends BaseAdapter {

    ArrayList<HashMap<String, String>> map_list;
    Context con;
    TextView chapter_name;
    DonutProgress percentProgress;
    TextView percentage;
    LayoutInflater inflater;
    CardView bg;
    private int pos;

    public chapter_wise_report_custom_adapter(Context con,  ArrayList<HashMap<String, String>> map_list) {
        this.map_list = map_list;
        this.con = con;
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return map_list.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return null and 0 for every position, so callers must read
        // map_list directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View vi = view;
        if(vi == null) {
            vi = inflater.inflate(R.layout.chapter_wise_report_custom_layout, viewGroup,false);
        }
        chapter_name = (TextView) vi.findViewById(R.id.chapter_name);
        bg = (CardView) vi.findViewById(R.id.bgcard);
        percentProgress = (DonutProgress) vi.findViewById(R.id.percentage);
        chapter_name.setText(map_list.get(position).get("chapter_name"));
        // Integer.parseInt throws NumberFormatException on a missing or non-integer value such as
        // 42.5, so every row needs a whole-number percentage.
        percentProgress.setProgress(Integer.parseInt(map_list.get(position).get("percentage")));
        // The listener is set again on every bind, so a recycled card reports the row it now shows
        // rather than the row it was inflated for.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pos = position;
                // A value of zero shows No records found!; any other value, for example 40, shows
                // PERCENTAGE - 40.
                if (Integer.parseInt(map_list.get(pos).get("percentage")) == 0) {
                    Toast.makeText(con,"No records found!",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(con,"PERCENTAGE - "+map_list.get(pos).get("percentage"),Toast.LENGTH_SHORT).show();
                }
            }
        });
        return vi;
    }
}
