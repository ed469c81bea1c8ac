/*
 * Declares one callback method that receives an OTP string.
 */
package com.lorbevel.srijanpublisher.otp_customview;

public interface OnOtpCompletionListener {

    void onOtpCompleted(String otp);
}
