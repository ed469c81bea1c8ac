package com.lorbevel.srijanpublisher;

import android.content.Context;
import android.util.Log;

import com.lorbevel.srijanpublisher.utility.JSONParser;

import java.util.HashMap;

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
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("reg_id", "" + regId);
        params.put("email_id", "" + email);
        params.put("user_name", "" + userName);
        params.put("fcm_id", "" + fcmRegId);
        params.put("action", action);
        // The reply ("true") is not JSON, so this gives null; JSONParser logs a failed request.
        new JSONParser().getJSONObjectFromUrlPost(CommonUtilities.SERVER_URL, params);
        Log.i(TAG, action + " sent");
    }
}
