/*
 * Handles the broadcast that MyService sends when its timer finishes. Guarded by
 * ConfigApp.spentreport, it reports the spent time to the server if a registration id is stored,
 * then clears the stored spent time and stops MyService.
 */
package com.lorbevel.srijanpublisher.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

public class MyReceiver extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String callat = intent.getStringExtra("callpath");
        if(!TextUtils.isEmpty(callat) && callat.equalsIgnoreCase("MyService"))
        {
            // MyService clears spentreport just before broadcasting, and setting it true here
            // first keeps a repeated broadcast from reporting again until MyService clears it.
            if(!ConfigApp.spentreport){
                ConfigApp.spentreport = true;
                ConfigApp.isSpentTimeupdate = false;

                // A stored value of "false" is treated as having no registration id, so nothing is
                // sent, but the spent time is still cleared and the service stopped.
                if(!ConfigApp.getKey(context, ConfigApp.REG_ID).equalsIgnoreCase("false"))
                {
                    ConfigApp.sendSpindingStatus(context,ConfigApp.getKey(context,ConfigApp.REG_ID),ConfigApp.fgrdtime,ConfigApp.getSpentTime(), ConfigApp.getDeviceName()+"-1.10.8");
                    Log.d("MyApp", "GG App in background");
                }
                ConfigApp.putkey(context,ConfigApp.SPENTTIME,"");
                context.stopService(new Intent(context, MyService.class));
            }
        }
    }
}
