/*
 * Posts renewal details to the server's access code renewal endpoint in the background and shows
 * the outcome on a status screen. The details come from the launching intent's extras, plus the
 * stored registration id and device and app information. A body of "false" reveals the
 * activation-completed texts. A decimal integer body opens Otp_Activation_two with that id and
 * contact details and closes this screen. The first_time flag, kept across recreation, stops the
 * request from being sent twice. The analytics tracker t is shared by the lifecycle methods and
 * the task, which reports each caught exception as a non-fatal hit.
 */
package com.lorbevel.srijanpublisher.register;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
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

public class Renewal_Access_code_activation  extends Activity 
{
	/**
	 * Set only from the parsed response body, then forwarded as a string extra.
	 */
	int register_id ; 
	String otp_code ="";
	String valid_to,valid_from;
	/**
	 * Assigned in onCreate before the task starts, because doInBackground and onPostExecute use it
	 * to report exceptions.
	 */
	Tracker t;
	TextView status,desc,activation_desc;

	ProgressBar pbar;
	/**
	 * Defaults to true, so a fresh launch sends the request. A restored instance reads the saved
	 * value instead.
	 */
	boolean first_time=true;
	JSONParser jParser;
	Button back_to_registration;
	JSONArray arr;
	JSONObject values;
	JSONObject jsonProductObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Installs the handler as the process-wide default, so it covers every thread that has no
		// handler of its own, not just this activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Renewal_Access_code_activation.this));
		
	
		setContentView(R.layout.success_layout);
		
		// Makes the analytics library log at its most detailed level.
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		
		t.setScreenName("Renewal_Access_code_activation");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// The views are looked up before the task starts, because onPostExecute changes their
		// visibility and text.
		status=(TextView)findViewById(R.id.textView2);
		desc=(TextView)findViewById(R.id.textView1);
		
		activation_desc=(TextView)findViewById(R.id.textView3);
		
		pbar=(ProgressBar)findViewById(R.id.progressBar1);
		
		back_to_registration=(Button)findViewById(R.id.back_to_registration);
		
		// first_time is kept in the saved instance state, so a recreated instance of this activity
		// does not send the request again.
		if(savedInstanceState != null)
		{
			first_time = savedInstanceState.getBoolean("first_time", true);
		}
		if(first_time)
		{
			first_time=false;
			new register().execute();
		}
		
		back_to_registration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				// onBackPressed already finishes a plain activity, and finish is called again
				// afterwards.
				onBackPressed();
				finish();
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Written under the same key that onCreate reads back, so the value read there matches
		// what was saved.
		outState.putBoolean("first_time", first_time);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// Start and stop reports are paired in onStart and onStop so analytics can track when this
		// screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}	
	/**
	 * Returns the raw response body as one string. On a failed write, or when nothing was read, it
	 * returns the empty string, which onPostExecute treats as a network error.
	 */
	class register extends AsyncTask<Void, Void, String>
	{
		String val="";
		protected void onPreExecute()
		{
				super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			URL url = null;
			try 
			{
				// The endpoint is formed by appending a fixed path to ConfigApp.BASEURL.
				url = new URL(ConfigApp.BASEURL+"index.php/capp/access_code_renewal");
			}
			catch (MalformedURLException e1) 
			{
				// Each setup step reports its exception as non-fatal and then carries on to the
				// next step. Only a failure while writing the body returns early.
				t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(Renewal_Access_code_activation.this, null)
				.getDescription(Thread.currentThread().getName(), e1))
				.setFatal(false).build());    
			}

			HttpURLConnection conn = null;// Make connection
			try 
			{
				conn = (HttpURLConnection) url.openConnection();
			}
			catch (IOException e1) 
			{
				t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(Renewal_Access_code_activation.this, null)
				.getDescription(Thread.currentThread().getName(), e1))
				.setFatal(false).build());  
			}
			try 
			{
				conn.setRequestMethod("POST");
			} 
			catch (ProtocolException e2) 
			{
				t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(Renewal_Access_code_activation.this, null)
				.getDescription(Thread.currentThread().getName(), e2))
				.setFatal(false).build());
			}

			// send post data
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setDoInput(true);
			// setDoOutput is what allows getOutputStream to be used for the request body.
			conn.setDoOutput(true);


			List<PostValuesPair> post_params = new ArrayList<PostValuesPair>();

			// Prefixing "" turns every value into a string, so a missing extra is sent as the text
			// "null". Parameters are encoded in insertion order by ConfigApp.getQuery.
			post_params.add(new PostValuesPair("REG_ID",""+ConfigApp.getKey(Renewal_Access_code_activation.this,ConfigApp.REG_ID)));
			post_params.add(new PostValuesPair("ACCESS_CODE",""+getIntent().getExtras().getString("ACCESS_CODE")));
			post_params.add(new PostValuesPair("EMAIL_ID",""+getIntent().getExtras().getString("EMAIL_ID")));
			post_params.add(new PostValuesPair("FIRST_NAME",""+getIntent().getExtras().getString("FIRST_NAME")));
			post_params.add(new PostValuesPair("LAST_NAME",""+getIntent().getExtras().getString("LAST_NAME")));
			post_params.add(new PostValuesPair("ADDRESS",""+getIntent().getExtras().getString("ADDRESS")));
			post_params.add(new PostValuesPair("STATE",""+getIntent().getExtras().getString("STATE")));
			post_params.add(new PostValuesPair("CITY",""+getIntent().getExtras().getString("CITY")));
			post_params.add(new PostValuesPair("POSTAL",""+getIntent().getExtras().getString("POSTAL")));
			post_params.add(new PostValuesPair("MOBILE_NO",""+getIntent().getExtras().getString("MOBILE_NO")));


			// The check ignores case, so "y" or "Y" adds the two category fields.
			if(getIntent().getExtras().getString("USER_SELECTION").equalsIgnoreCase("Y"))
			{
				post_params.add(new PostValuesPair("MAIN_CATEGORY_ID",""+getIntent().getExtras().getString("MAIN_CATEGORY_ID")));
				post_params.add(new PostValuesPair("CATEGORY_ID",""+getIntent().getExtras().getString("CATEGORY_ID")));
			}

			// Fixed platform marker, followed by device and app details taken from ConfigApp.
			post_params.add(new PostValuesPair("PLATFORM","MOBILE"));
			post_params.add(new PostValuesPair("DEVICE_NAME",""+ConfigApp.getDeviceName()));
			post_params.add(new PostValuesPair("DEVICE_VERSION",""+ConfigApp.getDeviceVersion()));
			post_params.add(new PostValuesPair("APP_VERSION",""+ConfigApp.getAppVersion(Renewal_Access_code_activation.this)));

			OutputStream os = null;
			try 
			{
				os = conn.getOutputStream();
				// The body is encoded as UTF-8. The finally block closes the writer and the stream
				// whether or not the write succeeds.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				try
				{
					writer.write(ConfigApp.getQuery(post_params));
					writer.flush();
				}
				finally
				{
					writer.close();
					os.close();
				}
			}
			catch (Exception e1)
			{
				t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(Renewal_Access_code_activation.this, null)
				.getDescription(Thread.currentThread().getName(), e1))
				.setFatal(false).build());
				// Returns the still-empty val, so the caller shows the network-error toast.
				return val;
			}

			try 
			{
				// getOutputStream has already opened the connection, so this call is ignored by
				// HttpURLConnection.
				conn.connect();
			} 
			catch (IOException e) 
			{
				t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(Renewal_Access_code_activation.this, null)
				.getDescription(Thread.currentThread().getName(), e))
				.setFatal(false).build());
			}

			try 
			{
				// read the response of the POST request
				Scanner inStream = new Scanner(conn.getInputStream());

				while (inStream.hasNextLine())
				{
					// Lines are joined without separators. A body of "12\n34" becomes "1234", so a
					// trailing newline after a number still parses.
					val+=(inStream.nextLine());
				} 
				inStream.close();	
			} catch (IOException e) 
			{
				t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(Renewal_Access_code_activation.this, null)
				.getDescription(Thread.currentThread().getName(), e))
				.setFatal(false).build());
			}

			return val;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			Log.i("", "<><><><><><><>"+result);
			
			// first_time was already cleared when the request was sent.
			first_time=false;
			// The progress bar is hidden for every result, including the error path that keeps
			// this screen open.
			pbar.setVisibility(View.GONE);
			
			// Matched case-insensitively, so "FALSE" also counts as completed.
			if(result.equalsIgnoreCase("false"))
			{
				status.setVisibility(View.VISIBLE);
				activation_desc.setVisibility(View.VISIBLE);
				desc.setVisibility(View.VISIBLE);
				status.setText(getResources().getString(R.string.activation_completed));
				activation_desc.setText(getResources().getString(R.string.activation_desc));
			}
			else
			{
				// Any body other than "false" must be a plain decimal integer, with no spaces or
				// newlines around it. For example, "1234" becomes register_id 1234 and is passed
				// on as "1234". Any other body, or the empty one of a failed request, keeps this
				// screen open with a network error.
				try
				{
					register_id=Integer.parseInt(result.toString());
				}
				catch (NumberFormatException e)
				{
					t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(Renewal_Access_code_activation.this, null)
					.getDescription(Thread.currentThread().getName(), e))
					.setFatal(false).build());
					Toast.makeText(Renewal_Access_code_activation.this, "Network error, try again!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent inte = new Intent(Renewal_Access_code_activation.this, Otp_Activation_two.class);
				// The id is passed as a string, and purpose "renewal" tells the next screen which
				// flow started it. Mobile, email and password are copied from the incoming extras,
				// or sent as "null" when absent.
				inte.putExtra("reg_id", ""+register_id);
				inte.putExtra("purpose", "renewal");
				inte.putExtra("mobile", ""+getIntent().getExtras().getString("MOBILE_NO"));
				inte.putExtra("email", ""+getIntent().getExtras().getString("EMAIL_ID"));
				inte.putExtra("password", ""+getIntent().getExtras().getString("PASSWORD"));
				startActivity(inte);
				// Finishing removes this screen from the back stack, so returning from the OTP
				// screen does not show it again.
				finish();
			}
		}
	}
}
