/*
 * Applies the same SMS action and sender filter as SmsReceiver, but does not start a service.
 * Instead it sends each extracted code inside the app as a local "AUTOOTP" broadcast with a
 * message extra, for components registered through LocalBroadcastManager.
 */
package com.lorbevel.srijanpublisher.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiverOTP extends BroadcastReceiver 
{
	// Get the object of SmsManager
	final SmsManager sms = SmsManager.getDefault();

	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (!SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			return;
		}

		// Get the data  (SMS data) bound to intent

		Bundle bundle = intent.getExtras();                

		try {
			System.out.println("Get SmsReceiverOTP 1 : ");
			if (bundle != null) {

				System.out.println("Get SmsReceiverOTP 2 : "+(Object[]) bundle.get("pdus"));
				// Retrieve the SMS Messages received
				Object[] pdusObj = (Object[]) bundle.get("pdus");                   

				// For every SMS message received
				for (int i = 0; i < pdusObj.length; i++) 
				{
					String phoneNumber;
					// Convert Object array
					SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);

					phoneNumber = smsMessage.getDisplayOriginatingAddress();


					// The sender test ignores letter case, and the first part from another sender
					// returns, dropping any remaining parts.
					if (!phoneNumber.toLowerCase().contains("EGURUS".toLowerCase())) {
						return;
					}

					System.out.println("Get SmsReceiverOTP 2.1 : message received");
					String message = smsMessage.getDisplayMessageBody();
					// The message variable now holds only the code, or null when the body lacks a
					// colon.
					message = getVerificationCode(message);
					String senderNum = phoneNumber;

					System.out.println("Get SmsReceiverOTP 3 - senderNum : "+senderNum);System.out.println("Get SmsReceiverOTP 3.1 - message received"); 
					Intent otpIntent = new Intent("AUTOOTP");
					otpIntent.putExtra("message", message);
					// LocalBroadcastManager delivers only within this app's process, so other apps
					// do not receive the code.
					LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
				}
			}
		} catch (Exception e) 
		{
			Log.e("SmsReceiverOTP", "Exception smsReceiverOTP"+e);
		}
	}

	// The code is the six characters following ": " in the message
	private String getVerificationCode(String message) {

		String code = "";
		int index = message.indexOf(":");
		if (index != -1) {

			int start = index + 2;
			// For "OTP: 123456 valid" the colon is at 3, start is 5 and the code is "123456".
			// Fewer than six characters after the colon and space throws
			// StringIndexOutOfBoundsException, which onReceive's catch logs.
			code = message.substring(start, start + 6);
			return code;
		}
		return null;
	}
}
