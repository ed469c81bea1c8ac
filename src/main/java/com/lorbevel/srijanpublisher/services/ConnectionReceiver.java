/*
 * Reacts to connectivity broadcasts by logging whether the intent reports lost connectivity. It
 * then recomputes the connection state through NetworkUtil and passes it to the listener held in
 * the static connectionReceiverListener field. The static isConnected method answers the same
 * question on demand, using the application context from GoogleAnalyticsApp instead of a
 * broadcast.
 */
package com.lorbevel.srijanpublisher.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;

public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * Shared by every receiver instance; while it is null, a broadcast is logged but nobody is
     * told of the change.
     */
    public static ConnectionReceiverListener connectionReceiverListener;

    public ConnectionReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {
            System.out.println("Get on REceive "+intent.getData());
            // The EXTRA_NO_CONNECTIVITY value is read here only for logging; the state handed to
            // the listener comes from NetworkUtil below.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("NetworkCheckReceiver", "NetworkCheckReceiver invoked...");
                if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    Log.d("NetworkCheckReceiver", "connected");
                    System.out.println("Get on REceive 11 - connected");
                } else {
                    Log.d("NetworkCheckReceiver", "disconnected");
                    System.out.println("Get on REceive 11 - disconnected");
                }
            }
            ConnectivityManager conMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            conMngr.getActiveNetworkInfo();
           boolean isConnected =  NetworkUtil.isConnected(context);
            System.out.println("Get on REceive 11 "+isConnected);
            // Any exception on the way, such as a null action, lands in the catch, and the
            // listener is not called.
            if (connectionReceiverListener != null) {
                connectionReceiverListener.onNetworkConnectionChanged(isConnected);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager)GoogleAnalyticsApp.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, and having no active network
        // gives false.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public interface ConnectionReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

}
