/*
 * Checks that a description was typed, then hands a plain-text e-mail to whichever app the user
 * picks. The subject is fixed, and the body is the trimmed text followed by the version, device
 * name and Android version read from ConfigApp. The screen closes right after the chooser opens,
 * so the form's text is not kept.
 */
package com.lorbevel.srijanpublisher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

/**
 * Bug report form. The description, with the app version and device, goes out as an e-mail to
 * the reports mailbox through the user's mail app, as Settings.sendMail does.
 */
public class ReportaBug extends AppCompatActivity {

    EditText bug_desc;
    Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporta_bug);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("Report a Bug");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bug_desc = (EditText) findViewById(R.id.bug_desc);
        send = (Button) findViewById(R.id.bug_send_btn);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the previous error first stops a corrected entry from still showing the
                // old message.
                bug_desc.setError(null);
                // Because of trim, a description made only of spaces or newlines counts as empty
                // and is not sent.
                if (bug_desc.getText().toString().trim().equalsIgnoreCase("")) {
                    bug_desc.setError("Please describe the problem");
                    bug_desc.requestFocus();
                } else {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report from user");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, bug_desc.getText().toString().trim()
                            + "\n\nApp version : " + ConfigApp.versionName
                            + "\nDevice : " + ConfigApp.getDeviceName()
                            + "\nAndroid : " + ConfigApp.getDeviceVersion());
                    // finish runs straight after startActivity, so the form closes whether or not
                    // the user goes on to send the mail.
                    startActivity(Intent.createChooser(emailIntent, "Send report"));
                    finish();
                }
            }
        });
    }
}
