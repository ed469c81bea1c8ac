/*
 * Binds referral history rows, each a string map, into cards inflated from one shared layout. The
 * same labels serve two row kinds. onBindViewHolder reads each row's VIEWTYPE entry and fills the
 * card either with free-promo fields (name, register date, validity, lesson count, account status)
 * or with premium fields (licence, payment method, cashback amount, status). The fragment builds
 * the maps and passes in the list, which the adapter only reads.
 */
package com.lorbevel.srijanpublisher.referrals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RefCBHistoryAdapter extends RecyclerView.Adapter<RefCBHistoryAdapter.ViewHolder> {
    private Activity activity;
    /**
     * Row source, replaced by the constructor argument, so the empty list created here is
     * discarded at construction. Each map is expected to carry a VIEWTYPE entry.
     */
    ArrayList<HashMap<String, String>> refcbhistorylist = new ArrayList<>();

    public RefCBHistoryAdapter(Activity activity, ArrayList<HashMap<String, String>> cbhislist) {
        this.activity = activity;
        // Keeps the caller's list instance rather than a copy, so the item count and rows follow
        // whatever the caller later does to that list.
        this.refcbhistorylist = cbhislist;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.ref_walletsummary_adapter_layout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every row needs a VIEWTYPE value, because a missing key makes get return null and
        // equalsIgnoreCase then throws. Any value other than FREE or PREM matches neither branch
        // and leaves the recycled card showing its previous binding.
        if (refcbhistorylist.get(position).get("VIEWTYPE").equalsIgnoreCase("FREE")){
            holder.lisence_name_tv.setText(refcbhistorylist.get(position).get("NAME"));
            // Free rows hide the licence-type container. The premium branch sets it back to
            // VISIBLE, which is needed because holders are recycled between both row kinds.
            holder.liscence_type_lv.setVisibility(View.GONE);
            holder.liscence_type_tv.setText(refcbhistorylist.get(position).get("PTYPE"));
            holder.subscription_lvtv.setText("Register date : ");
            holder.subscription_tv.setText(refcbhistorylist.get(position).get("REGDATE"));
            holder.receivedon_lvtv.setText("validity till : ");
            holder.receivedon_tv.setText(refcbhistorylist.get(position).get("VALIDITYTILL"));
            // The amount slot shows the lesson count here, so LESSONCOUNT "5" renders as "5 Lesson
            // viewed".
            holder.cashback_amt_tv.setText(refcbhistorylist.get(position).get("LESSONCOUNT")+" Lesson viewed");
            holder.status_tv.setText("Acct status : "+refcbhistorylist.get(position).get("ACCSTAT"));
            holder.remarks_tv.setVisibility(View.GONE);
            holder.remarks_lvtv.setVisibility(View.GONE);
       }else if (refcbhistorylist.get(position).get("VIEWTYPE").equalsIgnoreCase("PREM")){
            holder.lisence_name_tv.setText(refcbhistorylist.get(position).get("LISENCENAME"));
            holder.liscence_type_lv.setVisibility(View.VISIBLE);
            holder.liscence_type_tv.setText(refcbhistorylist.get(position).get("LISENCETYPE"));
            holder.subscription_lvtv.setText("Payment Method : ");
            holder.subscription_tv.setText(refcbhistorylist.get(position).get("PAYMENTMETHOD"));
            // Shows the SUBSCRIPTIONON entry, which the fragment fills from the server's
            // sub_amount field.
            holder.receivedon_tv.setText(refcbhistorylist.get(position).get("SUBSCRIPTIONON"));
            // Prefixes the rs string resource to the raw CASHBACKAMT text with no number
            // formatting, so "120" is shown as that resource followed by 120.
            holder.cashback_amt_tv.setText(activity.getResources().getString(R.string.rs)+refcbhistorylist.get(position).get("CASHBACKAMT"));
            holder.status_tv.setText(refcbhistorylist.get(position).get("STATUS"));
            holder.remarks_tv.setVisibility(View.GONE);
            holder.remarks_lvtv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return refcbhistorylist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView lisence_name_tv,liscence_type_tv,subscription_tv,receivedon_tv,cashback_amt_tv,status_tv,remarks_tv,subscription_lvtv,receivedon_lvtv,remarks_lvtv;
        LinearLayout liscence_type_lv;

        /**
         * Looks up each child once per inflated card so binding does not repeat findViewById. The
         * casts assume these ids exist in the layout with these widget types.
         */
        public ViewHolder(View view) {
            super(view);
            lisence_name_tv = (TextView) view.findViewById(R.id.lisence_name_tv);
            liscence_type_tv = (TextView) view.findViewById(R.id.liscence_type_tv);
            liscence_type_lv = (LinearLayout) view.findViewById(R.id.liscence_type_lv);
            subscription_tv = (TextView) view.findViewById(R.id.subscription_tv);
            receivedon_tv = (TextView) view.findViewById(R.id.receivedon_tv);
            cashback_amt_tv = (TextView) view.findViewById(R.id.cashback_amt_tv);
            status_tv = (TextView) view.findViewById(R.id.status_tv);
            remarks_tv = (TextView) view.findViewById(R.id.remarks_tv);
            subscription_lvtv = (TextView) view.findViewById(R.id.subscription_lvtv);
            receivedon_lvtv = (TextView) view.findViewById(R.id.receivedon_lvtv);
            remarks_lvtv = (TextView) view.findViewById(R.id.remarks_lvtv);
        }
    }
}
