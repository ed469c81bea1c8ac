package com.lorbevel.srijanpublisher.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;

/**
 * Registration entry the older screens still open. Registration is done by NewRegisterActivity,
 * so this opens its sign-up form (logintoreg "REG", as SignIn does) with the caller's extras and
 * closes.
 */
public class SignUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, NewRegisterActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra("logintoreg", "REG");
        startActivity(intent);
        finish();
    }
}
