/*
 * Activity that only calls the superclass onCreate, with no layout or behaviour of its own.
 */
package com.lorbevel.srijanpublisher.register;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PayUMoneyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
