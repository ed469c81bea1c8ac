/*
 * Limits an EditText to numeric input of at most six characters and watches its text. Whenever an
 * edit leaves exactly six characters, the registered listener receives the whole code as a String.
 */
package com.lorbevel.srijanpublisher.otp_customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Entry field for the 6-digit verification codes: digits only, at most six, and the completion
 * listener is called with the code as soon as the sixth digit is typed.
 */
public class OtpView extends AppCompatEditText {

    /**
     * Both the length filter and the completion check use this value, so changing it changes both
     * together.
     */
    private static final int OTP_LENGTH = 6;

    private OnOtpCompletionListener onOtpCompletionListener;

    public OtpView(Context context) {
        super(context);
        // Every constructor runs init, so views inflated from XML and views built in code behave
        // the same.
        init();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set earlier, such as one created from an XML maxLength
        // attribute.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(OTP_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires after every edit that leaves six characters, for example again when
                // one digit of a full code is replaced; deleting down to five does not fire. With
                // no listener set, nothing happens.
                if (s.length() == OTP_LENGTH && onOtpCompletionListener != null) {
                    onOtpCompletionListener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    /**
     * Only one listener is held; a new call replaces the old one, and passing null stops the
     * callbacks.
     */
    public void setOtpCompletionListener(OnOtpCompletionListener otpCompletionListener) {
        this.onOtpCompletionListener = otpCompletionListener;
    }
}
