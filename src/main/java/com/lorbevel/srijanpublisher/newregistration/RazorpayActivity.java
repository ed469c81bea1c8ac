/*
 * Shows the amount, email and mobile number passed in the launching intent, and lets the user
 * leave only by going back. The toolbar arrow, the on-screen button and the system back key all
 * run onBackPressed. That method shows a toast, queues a failure record on the app's shared Volley
 * queue, and finishes with RESULT_CANCELED. The activity does not wait for the server's reply; the
 * reply and any error are only printed.
 */
package com.lorbevel.srijanpublisher.newregistration;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Razorpay checkout, whose SDK is not part of this build. It shows the order
 * (REGID, SUBSCRID, AMOUNT, EMAIL, MOBILE, CALLTYPE NEWUSER or RENEWAL; PASSWORD is not shown)
 * and always ends unpaid: RESULT_CANCELED and no key written, so the caller's plan screen stays as
 * it was and the subscription is unchanged. The unpaid end is reported as the plan screens report a
 * cancelled Paytm payment: the "Payment Transaction Failed " toast and app_payment_failure_dets.
 */
public class RazorpayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is shown but the home icon is hidden, so the toolbar shows only the arrow
        // and the "Payment" title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("Payment");
        // The arrow goes through onBackPressed rather than finishing directly, so the failure
        // report is sent on this path too.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.razorpay_amount)).setText(getString(R.string.rs) + " " + getIntent().getStringExtra("AMOUNT"));
        ((TextView) findViewById(R.id.razorpay_email)).setText(getIntent().getStringExtra("EMAIL"));
        ((TextView) findViewById(R.id.razorpay_mobile)).setText(getIntent().getStringExtra("MOBILE"));

        // The on-screen back button takes the same path, so every user exit reports the failure
        // once.
        Button back = (Button) findViewById(R.id.razorpay_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The canceled result is in place before the user acts, so the caller sees RESULT_CANCELED
        // however the screen closes.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
        // The request is only queued here, and finish() follows at once without waiting for the
        // server.
        reportFailure();
        // setResult must come before finish() for the caller to receive it.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void reportFailure() {
        // The POST goes to the app_payment_failure_dets path under ConfigApp.BASEURL. Nothing is
        // retried, and a failed request is only printed.
        StringRequest strReq = new StringRequest(Request.Method.POST, ConfigApp.BASEURL + "index.php/capp/app_payment_failure_dets",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Get razorpay pmt flr : " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Get razorpay pmt flr err : " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the intent extras are
                // read at that point.
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", "");
                // The "" + prefix turns a missing extra into the text "null" instead of a null map
                // value; the same holds for the next three fields.
                params.put("amt", "" + getIntent().getStringExtra("SUBSCRID"));
                params.put("reg_id", "" + getIntent().getStringExtra("REGID"));
                params.put("email_id", "" + getIntent().getStringExtra("EMAIL"));
                params.put("mobile_no", "" + getIntent().getStringExtra("MOBILE"));
                // For example, a CALLTYPE of RENEWAL gives the app name followed by " - Razorpay
                // RENEWAL".
                params.put("app_name", getString(R.string.app_name) + " - Razorpay " + getIntent().getStringExtra("CALLTYPE"));
                return params;
            }
        };
        // The request is handed to GoogleAnalyticsApp's request queue under the tag
        // "razorpay_failure".
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, "razorpay_failure");
    }
}
