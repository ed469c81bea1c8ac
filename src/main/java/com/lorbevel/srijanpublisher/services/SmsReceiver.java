/*
 * Listens for incoming SMS and handles each message part whose sender address contains EGURUS in
 * any letter case. From that part it pulls the code after the colon and starts SmsOtpService with
 * it as the otp extra. Any exception while parsing is logged and swallowed.
 */
package com.lorbevel.srijanpublisher.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = SmsReceiver.class.getSimpleName();
    private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Retrieves a map of extended data from the intent.

        System.out.println("Get SmsReceiver 1 : "+intent.getData());
        // Other actions are ignored, so only SMS deliveries are parsed.
        if (!SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        final Bundle bundle = intent.getExtras();

        try {

            if (bundle != null) {

                System.out.println("Get SmsReceiver 2 : "+(Object[]) bundle.get("pdus"));
                final Object[] pdusObj = (Object[]) bundle.get("pdus");

                // Each PDU is parsed and checked separately, so a multi-part message is handled
                // part by part.
                for (int i = 0; i < pdusObj.length; i++) {

                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();

                    String senderNum = phoneNumber;
                    String message = currentMessage.getDisplayMessageBody();
                    System.out.println("Get SmsReceiver 3 : Received SMS, Sender: " + senderNum);
                    Log.e(TAG, "Received SMS, Sender: " + senderNum);

                    // Only messages from the expected sender carry the OTP
                    if (!senderNum.toLowerCase().contains("EGURUS".toLowerCase()))
                    {
                        // This is a return, not a continue: the first part from another sender
                        // ends processing of the whole broadcast.
                        return;
                    }

                    // Null when the body has no colon; the service then receives a null otp extra.
                    final String verificationCode = getVerificationCode(message);
                    Log.e(TAG, "OTP received");
                    Intent hhtpIntent = new Intent(context, SmsOtpService.class);
                    hhtpIntent.putExtra("otp", verificationCode);
                    context.startService(hhtpIntent);
                }

            }
        } catch (Exception e) {
            System.out.println(TAG + " > Exception e : " + e.toString());
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    // The code is the six characters following ": " in the message
    private String getVerificationCode(String message) {

        String code = "";
        int index = message.indexOf(":");
        if (index != -1) {

            int start = index + 2;
            // Example: in "Your code: 482913" the colon is at 9, so start is 11 and the code is
            // the characters at 11 through 16. Only the first colon counts, and fewer than six
            // characters after ": " throws, which onReceive's catch absorbs.
            code = message.substring(start, start + 6);
            return code;
        }
        return null;
    }

}
