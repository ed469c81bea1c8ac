/*
 * A RecyclerView adapter that shows each MockExamBean as a checkbox labelled with its exam name.
 * Each click writes the checkbox state back into the bean, so the caller can read the user's picks
 * from getMockList. The adapter and the caller share the same list object.
 */
package com.lorbevel.srijanpublisher.exam;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;

import java.util.ArrayList;

public class MockExamRecyclerAdapter extends RecyclerView.Adapter<MockExamRecyclerAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<MockExamBean> mockList;


    public MockExamRecyclerAdapter(Activity activity, ArrayList<MockExamBean> mockList) {
        this.activity = activity;
        this.mockList = mockList;
    }

    @Override
    public MockExamRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int pos) {
        // Inflating with a null parent means the root element's layout_ attributes in the row
        // layout are not applied.
        final View itemLay = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mock_exam_recyc_adapter_layout, null);
        final MockExamRecyclerAdapter.ViewHolder holder=new MockExamRecyclerAdapter.ViewHolder(itemLay);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MockExamRecyclerAdapter.ViewHolder holder, final int pos) {
        holder.mexam_checkbx.setText(mockList.get(pos).getExamName());
        // The state is set before the listener is attached. The listener reacts to clicks, not to
        // check changes, so this programmatic setChecked on a recycled row never writes back into
        // a bean.
        holder.mexam_checkbx.setChecked(mockList.get(pos).isSelected());
        holder.mexam_checkbx.setTag(mockList.get(pos));

        holder.mexam_checkbx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // The tag holds the bean bound at the last onBindViewHolder. pos is captured at
                // bind time, so both writes below normally reach the same object.
                MockExamBean exam = (MockExamBean) cb.getTag();

                exam.setSelected(cb.isChecked());
                mockList.get(pos).setSelected(cb.isChecked());

            }
        });
    }

    @Override
    public int getItemCount() {
        return mockList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView examid_tv;
        /**
         * Only the checkbox is bound in onBindViewHolder; examid_tv is looked up but never filled
         * by this adapter.
         */
        public CheckBox mexam_checkbx;

        public ViewHolder(View view) {
            super(view);
            examid_tv=(TextView)view.findViewById(R.id.examid_tv);
            mexam_checkbx=(CheckBox)view.findViewById(R.id.mexam_checkbx);
        }
    }

    /**
     * Returns the live list held by the adapter, so it reflects every click made so far.
     */
    public ArrayList<MockExamBean> getMockList(){
        return mockList;
    }

}
