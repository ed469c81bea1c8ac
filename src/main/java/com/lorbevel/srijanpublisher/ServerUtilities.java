package com.lorbevel.srijanpublisher;

import android.content.Context;
import android.util.Log;

import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Tells the backend (CommonUtilities.SERVER_URL, insert_gcm_user) which push id belongs to which
 * user. Every call is one form POST with "reg_id", "email_id", "user_name", "fcm_id" and an
 * "action": "register" after sign-in, "unregister" on logout, "welcome" to have the server push
 * the welcome message. The calls block and are made from background tasks; a failure is only
 * logged, since the app goes on either way.
 */
public final class ServerUtilities {

    private static final String TAG = "ServerUtilities";

    /**
     * @param regId    the user's REG_ID
     * @param fcmRegId the device's push id (FCMRegID)
     * @param register true to add the push id to the user, false to remove it
     */
    public static void register(Context ctx, String regId, String email, String userName, String fcmRegId,
                                boolean register) {
        post(regId, email, userName, fcmRegId, register ? "register" : "unregister");
    }

    /**
     * Asks the server to send the welcome push message to this device.
     */
    public static void welcomPushNotification(String regId, String fcmRegId, String userName) {
        post(regId, "", userName, fcmRegId, "welcome");
    }

    private static void post(String regId, String email, String userName, String fcmRegId, String action) {
        List<PostValuesPair> params = new ArrayList<PostValuesPair>();
        params.add(new PostValuesPair("reg_id", "" + regId));
        params.add(new PostValuesPair("email_id", "" + email));
        params.add(new PostValuesPair("user_name", "" + userName));
        params.add(new PostValuesPair("fcm_id", "" + fcmRegId));
        params.add(new PostValuesPair("action", action));
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(ConfigApp.getQuery(params));
            writer.flush();
            writer.close();
            os.close();
            String res = "";
            Scanner inStream = new Scanner(conn.getInputStream());
            while (inStream.hasNextLine()) {
                res += inStream.nextLine();
            }
            inStream.close();
            Log.i(TAG, action + " >> " + res);
        } catch (IOException e) {
            Log.e(TAG, action + " failed: " + e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
