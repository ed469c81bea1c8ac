package com.lorbevel.srijanpublisher.newregistration;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;

/**
 * Stands in for the Razorpay checkout, whose SDK is not part of this build. It shows the order
 * (REGID, SUBSCRID, AMOUNT, EMAIL, MOBILE, CALLTYPE NEWUSER or RENEWAL; PASSWORD is not shown)
 * and always ends unpaid: RESULT_CANCELED, nothing sent to the server and no key written, so the
 * caller's plan screen stays as it was and the subscription is unchanged.
 */
public class RazorpayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("Payment");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.razorpay_amount)).setText(getString(R.string.rs) + " " + getIntent().getStringExtra("AMOUNT"));
        ((TextView) findViewById(R.id.razorpay_email)).setText(getIntent().getStringExtra("EMAIL"));
        ((TextView) findViewById(R.id.razorpay_mobile)).setText(getIntent().getStringExtra("MOBILE"));

        Button back = (Button) findViewById(R.id.razorpay_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
