/*
 * Adapter that shows a list of people's details in a RecyclerView, one row per map in the supplied
 * list. onCreateViewHolder inflates a row layout and ViewHolder looks up its six text views once.
 * onBindViewHolder then copies six map values into those views by position. The row count always
 * follows the size of the list passed to the constructor.
 */
package com.lorbevel.srijanpublisher.pages;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BenefyRecyclerAdapter extends RecyclerView.Adapter<BenefyRecyclerAdapter.ViewHolder> {
    /**
     * The empty list created here is replaced by the constructor's argument, so the adapter reads
     * the caller's list object itself.
     */
    private ArrayList<HashMap<String,String>> benefy_list=new ArrayList<HashMap <String , String >>();
    private Activity activity;

    public BenefyRecyclerAdapter(Activity activity, ArrayList<HashMap <String , String >> benefy_list) {
        this.activity = activity;
        this.benefy_list = benefy_list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.benefy_adapter_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row reads the keys full_name, email_id, mobile_no, board, class_name and
        // school_name from its map. The view ids they fill carry unrelated names, so pair key and
        // view by this order. A missing key makes the map return null.
        holder.lisence_name_tv.setText(benefy_list.get(position).get("full_name"));
        holder.liscence_type_tv.setText(benefy_list.get(position).get("email_id"));
        holder.subscription_tv.setText(benefy_list.get(position).get("mobile_no"));
        holder.receivedon_tv.setText(benefy_list.get(position).get("board"));
        holder.cashback_amt_tv.setText(benefy_list.get(position).get("class_name"));
        holder.status_tv.setText(benefy_list.get(position).get("school_name"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list, so a caller that changes that list must notify
        // the adapter before the next layout.
        return benefy_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView lisence_name_tv;
        TextView liscence_type_tv;
        TextView subscription_tv;
        TextView receivedon_tv;
        TextView cashback_amt_tv;
        TextView status_tv;


        /**
         * Finds each text view once per inflated row so that rebinding a recycled row skips the
         * lookups.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            lisence_name_tv = (TextView)itemView.findViewById(R.id.lisence_name_tv);
            liscence_type_tv = (TextView)itemView.findViewById(R.id.liscence_type_tv);
            subscription_tv = (TextView)itemView.findViewById(R.id.subscription_tv);
            receivedon_tv =(TextView)itemView.findViewById(R.id.receivedon_tv);
            cashback_amt_tv =(TextView)itemView.findViewById(R.id.cashback_amt_tv);
            status_tv =(TextView)itemView.findViewById(R.id.status_tv);

        }
    }

}
