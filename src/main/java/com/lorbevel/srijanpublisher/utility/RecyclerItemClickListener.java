package com.lorbevel.srijanpublisher.utility;

import android.content.Context;
import android.view.View;

/**
 * Reports taps on the rows of a RecyclerView. The tap-only form of
 * com.lorbevel.srijanpublisher.Utils.RecyclerItemClickListener, which does the work: the list is
 * the one this listener is added to, and long presses are ignored.
 */
public class RecyclerItemClickListener extends com.lorbevel.srijanpublisher.Utils.RecyclerItemClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, final OnItemClickListener listener) {
        super(context, null, new com.lorbevel.srijanpublisher.Utils.RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemClick(view, position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        });
    }
}
