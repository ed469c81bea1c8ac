/*
 * Sends the registration details, passed in as intent extras, to the code_registration endpoint on
 * a background AsyncTask and acts on the reply. onCreate starts the task once per activity;
 * first_time is saved so a recreated instance does not resend. doInBackground builds a
 * form-encoded POST whose fields depend on the USER_SELECTION, SCHOOL_CODE_REG and ROLES extras,
 * and reads the whole reply into one string. onPostExecute shows completion text when the reply is
 * "false", or treats an integer reply as the registration id and moves on to Otp_Activation_two.
 * Exceptions along the way go to the analytics tracker t as non-fatal.
 */
package com.lorbevel.srijanpublisher.register;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Access_code_activation extends AppCompatActivity {
	Tracker t;
	String otp_code = "";
	TextView status, desc, activation_desc;
	ProgressBar pbar;
	Button back_to_registration;
	int register_id;
	/**
	 * True until the request has been started; carried across recreation by onSaveInstanceState.
	 */
	boolean first_time = true;
	JSONArray arr;
	JSONParser jParser;
	JSONObject values, jsonProductObject;
	String valid_from;
	String valid_to;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before any layout work, so uncaught exceptions from here on go to
		// ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.success_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Registration");
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		// Both onCreate and the background task report exceptions through t, so it must be set
		// before the task starts below.
		t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Access_code_activation");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// find the views
		status = (TextView) findViewById(R.id.textView2);
		desc = (TextView) findViewById(R.id.textView1);
		activation_desc = (TextView) findViewById(R.id.textView3);
		pbar = (ProgressBar) findViewById(R.id.progressBar1);
		back_to_registration = (Button)findViewById(R.id.back_to_registration);
		// first_time is kept in the saved instance state, so a recreated instance of this activity
		// does not send the request again.
		if (savedInstanceState != null) {
			first_time = savedInstanceState.getBoolean("first_time", true);
		}
		if (first_time) {
			first_time = false;
			new register().execute();
		}

		back_to_registration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Once the request has started this stores false, so the restore in onCreate skips a
		// second request.
		outState.putBoolean("first_time", first_time);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees the screen's visible span.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	class register extends AsyncTask<Void, Void, String> {
		/**
		 * Collects the reply text. It starts empty, so a failed read returns "" to onPostExecute.
		 */
		String val = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... voids) {
			URL url = null;
			try {
				url = new URL(ConfigApp.BASEURL+"index.php/capp/code_registration");
				Log.e("Reg url > ", "" + url);
			} catch (MalformedURLException e) {
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(Access_code_activation.this, null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
			}
			HttpURLConnection httpURLConnection = null;
			try {
				httpURLConnection = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(Access_code_activation.this, null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
			}
			// Timeouts are in milliseconds: 10 s to read and 15 s to connect.
			httpURLConnection.setReadTimeout(10000);
			httpURLConnection.setConnectTimeout(15000);
			try {
				httpURLConnection.setRequestMethod("POST");
			} catch (ProtocolException e) {
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(Access_code_activation.this, null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
			}
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			List<PostValuesPair> params = new ArrayList<>();
			// The "" + prefix sends a missing extra as the text "null". FULL_NAME takes its value
			// from the FIRST_NAME extra.
			params.add(new PostValuesPair("ACCESS_CODE", "" + getIntent().getExtras().getString("ACCESS_CODE")));
			params.add(new PostValuesPair("EMAIL_ID", "" + getIntent().getExtras().getString("EMAIL_ID")));
			params.add(new PostValuesPair("PASSWORD", "" + getIntent().getExtras().getString("PASSWORD")));
			params.add(new PostValuesPair("FULL_NAME", "" + getIntent().getExtras().getString("FIRST_NAME")));
			params.add(new PostValuesPair("MOBILE_NO", "" + getIntent().getExtras().getString("MOBILE_NO")));

			// USER_SELECTION, SCHOOL_CODE_REG and, inside the school branch, ROLES must be
			// present, since equalsIgnoreCase is called on them. Example: USER_SELECTION "y" and
			// SCHOOL_CODE_REG "N" give 5 base fields, 2 category fields and 4 device fields, 11 in
			// all.
			if (getIntent().getExtras().getString("USER_SELECTION").equalsIgnoreCase("Y")) {
				params.add(new PostValuesPair("MAIN_CATEGORY_ID", "" + getIntent().getExtras().getString("MAIN_CATEGORY_ID")));
				params.add(new PostValuesPair("CATEGORY_ID", "" + getIntent().getExtras().getString("CATEGORY_ID")));
			}

			if (getIntent().getExtras().getString("SCHOOL_CODE_REG").equalsIgnoreCase("Y")) {
				params.add(new PostValuesPair("SCHOOL_NAME", "" + getIntent().getExtras().getString("SCHOOL_NAME")));
				params.add(new PostValuesPair("ADMISSION_NO", "" + getIntent().getExtras().getString("REG_NO")));
				if (getIntent().getExtras().getString("ROLES").equalsIgnoreCase("Y")) {
					params.add(new PostValuesPair("USER_ROLE", "" + getIntent().getExtras().getString("ROLE")));
				}
				params.add(new PostValuesPair("SECTION", "" + getIntent().getExtras().getString("SECTION")));
			}
			params.add(new PostValuesPair("PLATFORM", "MOBILE"));
			params.add(new PostValuesPair("DEVICE_NAME", "" + ConfigApp.getDeviceName()));
			params.add(new PostValuesPair("DEVICE_VERSION", "" + ConfigApp.getDeviceVersion()));
			params.add(new PostValuesPair("APP_VERSION", "" + ConfigApp.getAppVersion(Access_code_activation.this)));
			OutputStream os = null;
			try {
				os = httpURLConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				// ConfigApp.getQuery turns the pairs into the form body, which is written as
				// UTF-8.
				writer.write(ConfigApp.getQuery(params));
				writer.flush();
				writer.close();
				os.close();
			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(Access_code_activation.this, null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
			} finally {
				// Closes the stream when the write threw before reaching os.close; after a normal
				// write it closes it again.
				if (os != null) {
					try {
						os.close();
					} catch (IOException ignored) {
					}
				}
			}
			try {
				httpURLConnection.connect();
			} catch (IOException e) {
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(Access_code_activation.this, null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
			}
			try {
				// Lines are joined with no separator, so reply lines "12" and "34" become "1234".
				Scanner inStream = new Scanner(httpURLConnection.getInputStream());
				while (inStream.hasNextLine())
					val += (inStream.nextLine());
				Log.i("", "vallll" + val);
				inStream.close();
			} catch (IOException e) {
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(Access_code_activation.this, null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
				Log.e("", e.getMessage() + ",\n" + e.getCause() + "\n" + e.getLocalizedMessage());
			}
			httpURLConnection.disconnect();
			return val;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("", "<><><><><><><>" + result);
			first_time = false;
			// Hidden on every outcome, before the reply is examined.
			pbar.setVisibility(View.GONE);

            // Any other value must parse as an int. Otherwise, as when the request failed and the
            // reply is empty, the exception is reported and a network error shown.
            if (result.equalsIgnoreCase("false")) {
				// A reply of "false", in any case, shows all three text views with the completion
				// strings and keeps this screen open.
				status.setVisibility(View.VISIBLE);
				activation_desc.setVisibility(View.VISIBLE);
				desc.setVisibility(View.VISIBLE);
                status.setText(R.string.activation_completed);
                activation_desc.setText(R.string.activation_desc);

            } else {
                try {
                    // For example, a reply of "57" gives register_id 57, passed on as the string
                    // "57" under "reg_id" with purpose "registration".
                    register_id = Integer.parseInt(result.toString());
					startActivity(new Intent(Access_code_activation.this, Otp_Activation_two.class)
                            .putExtra("reg_id", "" + register_id)
                            .putExtra("purpose", "registration")
                            .putExtra("mobile", "" + getIntent().getExtras().getString("MOBILE_NO"))
                            .putExtra("email", "" + getIntent().getExtras().getString("EMAIL_ID"))
                            .putExtra("access_code", "" + getIntent().getExtras().getString("ACCESS_CODE")));
                    // Finishing removes this screen, so going back from the OTP screen does not
                    // return here.
                    Access_code_activation.this.finish();
                } catch (Exception e) {
					t.send(new HitBuilders.ExceptionBuilder()
							.setDescription(new StandardExceptionParser(Access_code_activation.this, null)
									.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false)
							.build());
					// Also reached when the request failed and the reply is "", because parseInt
					// throws on it.
					Toast.makeText(Access_code_activation.this, "Network error, try again!", Toast.LENGTH_SHORT).show();
                }
            }
		}
	}

}
