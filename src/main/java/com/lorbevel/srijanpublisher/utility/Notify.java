package com.lorbevel.srijanpublisher.utility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that Otp_Login stops when the user leaves OTP activation. Nothing in the app starts
 * it, so it holds no work of its own.
 */
public class Notify extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
