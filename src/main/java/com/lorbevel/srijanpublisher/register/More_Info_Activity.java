/*
 * Collects father/guardian name, mother/guardian name, date of birth and gender, checks them, and
 * posts them with the stored registration id to the server. The date field opens a date picker
 * whose listener stores the picked year, month and day and writes them as dd-MM-yyyy text. When
 * every check passes and a network is present, fetch_result posts the fields off the UI thread and
 * reads the whole response into one string. Back on the UI thread it closes the screen if that
 * string is "true". onStop cancels a running task.
 */
package com.lorbevel.srijanpublisher.register;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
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
import java.util.Date;
import java.util.List;
import java.util.Scanner;

public class More_Info_Activity extends AppCompatActivity
{
	EditText father_txt;
	EditText mother_txt;
	EditText dob_txt;
	Spinner gender_spinner;
	ArrayAdapter<String> gender_adapter;
	/**
	 * The first entry is a placeholder that the submit check rejects by its text, so both must
	 * stay identical.
	 */
	String[] gender_str = {"Select your Gender", "Male", "Female"};
	Button submit;
	Tracker t;
	boolean first_time_board = false;
	private fetch_result fr;
	/**
	 * Last picked date; all three at zero means nothing has been picked yet, and month is 0-based
	 * as DatePicker supplies it.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;
	/**
	 * to_month and to_day keep their default 0 here; showDate passes them with year 1995 for the
	 * first opening.
	 */
	private int to_day, to_month, to_year;
	private DatePickerDialog datepickerdialog;
	private DatePickerDialog.OnDateSetListener to_date_listener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			More_Info_Activity.this.year = year;
			More_Info_Activity.this.month = monthOfYear;
			More_Info_Activity.this.day = dayOfMonth;
			// Picking 5 March 1995 arrives as month 2, so month + 1 gives the text "05-03-1995".
			dob_txt.setText(new StringBuilder()
					.append(String.format("%02d", day))
					.append("-")
					.append(String.format("%02d", (month + 1)))
					.append("-")
					.append(String.format("%04d", year))
					.append(""));
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(More_Info_Activity.this));
		setContentView(R.layout.more_info_layout);
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		analytics.getLogger().setLogLevel( 0);
		t = ((GoogleAnalyticsApp)getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("SignIn");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		/*findViewById*/
		father_txt = (EditText) findViewById(R.id.father_txt);
		mother_txt = (EditText) findViewById(R.id.mother_txt);
		dob_txt = (EditText) findViewById(R.id.dob_txt);
		gender_spinner = (Spinner) findViewById(R.id.gender_spinner);
		submit = (Button) findViewById(R.id.submit);
		gender_adapter = new ArrayAdapter<String>(More_Info_Activity.this, android.R.layout.simple_spinner_dropdown_item, gender_str)
		{
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Only the closed spinner view is restyled; dropdown rows come from
				// getDropDownView, which keeps the default look.
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextSize(15f);
				view.setTextColor(Color.WHITE);
				return view;
			}
		};
		gender_spinner.setAdapter(gender_adapter);
		father_txt.requestFocus();
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Checks run in order and stop at the first failure, so only that field gets the
				// error and focus.
				if(father_txt.getText().toString().equalsIgnoreCase(""))
				{
					father_txt.setError("Please enter your Father/Guardian Name");
					father_txt.requestFocus();
				}
				else if(TextUtils.isDigitsOnly(father_txt.getText().toString().trim()))
				{
					father_txt.setError("Please enter alphabet only");
					father_txt.requestFocus();
				}
				else if(mother_txt.getText().toString().equalsIgnoreCase(""))
				{
					mother_txt.setError("Please enter your Mother/Guardian Name");
					mother_txt.requestFocus();
				}
				else if(TextUtils.isDigitsOnly(mother_txt.getText().toString().trim()))
				{
					mother_txt.setError("Please enter alphabet only");
					mother_txt.requestFocus();
				}
				else if(dob_txt.getText().toString().equalsIgnoreCase(""))
				{
					dob_txt.setError("Please select your Date of birth");
					dob_txt.requestFocus();
				}
				else if(gender_spinner.getSelectedItem().toString().equalsIgnoreCase("Select your Gender"))
				{
					Toast.makeText(getApplicationContext(), "Please select your Gender", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A new task is made per tap because an AsyncTask instance can execute only
					// once.
					if(ConfigApp.isInternetAvailable(getApplicationContext()))
					{
						fr = new fetch_result();
						fr.execute();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Network not found", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Focus covers reaching the field by keyboard; the click listener below covers taps when
		// the field already has focus and no focus change fires.
		dob_txt.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					showDate();
				}
			}
		});
		dob_txt.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				showDate();
			}
		});
	}

	public void showDate()
	{
		hideKeyBoard();
		// Once a date has been picked, the dialog reopens on that date instead of the default.
		if(year == 0 && month == 0 && day == 0)
		{
			datepickerdialog = new DatePickerDialog(More_Info_Activity.this, to_date_listener, 1995, to_month, to_day);
		}
		else
		{
			datepickerdialog = new DatePickerDialog(More_Info_Activity.this, to_date_listener, year, month, day);
		}
		// Capping at the current time keeps a future date from being picked.
		datepickerdialog.getDatePicker().setMaxDate(new Date().getTime());
		datepickerdialog.setTitle("Select DOB");
		datepickerdialog.setCanceledOnTouchOutside(false);
		datepickerdialog.show();
	}

	public void hideKeyBoard()  // for hiding key board
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to use, so hiding is skipped.
		if(getCurrentFocus() != null)
		{
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override protected void onStop()
	{
		super.onStop();
		if(fr != null)
		{
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no toast or
			// finish follows.
			fr.cancel(true);
		}
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	class fetch_result extends AsyncTask<Void, Void, String>    //  sending the student info to the server in background
	{
		/**
		 * Collects every response line joined without separators.
		 */
		String val = "";
		ProgressDialog pb;

		@Override protected void onPreExecute()
		{
			pb = new ProgressDialog(More_Info_Activity.this);
			pb.setMessage("Loading...");
			// Back closes only the dialog; the task keeps running since nothing links the dialog
			// to it.
			pb.setCancelable(true);
			pb.setCanceledOnTouchOutside(false);
			pb.show();
			super.onPreExecute();
		}

		@Override protected String doInBackground(Void... params)
		{
			URL url = null;
			try
			{
				url = new URL(ConfigApp.BASEURL + "index.php/capp/update_student_info");
			}
			catch(MalformedURLException e)
			{
				// Each failure in this method is sent to analytics as non-fatal and execution goes
				// on to the next step.
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(More_Info_Activity.this, null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
			}
			HttpURLConnection conn = null;
			try
			{
				conn = (HttpURLConnection) url.openConnection();
			}
			catch(IOException e)
			{
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(More_Info_Activity.this, null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
			}
			// Timeouts are in milliseconds: 10 s to read, 15 s to connect.
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			try
			{
				conn.setRequestMethod("POST");
			}
			catch(ProtocolException e)
			{
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(More_Info_Activity.this, null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setDoInput(true);
			conn.setDoOutput(true);  // this is for posting the value
			List<PostValuesPair> params1 = new ArrayList<>();  // this is used to send the values to server
			// The "" + prefix turns each value into a String, and a null becomes the text "null".
			params1.add(new PostValuesPair("reg_id", "" + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID)));
			params1.add(new PostValuesPair("user_father_name", "" + father_txt.getText().toString().trim()));
			params1.add(new PostValuesPair("user_mother_name", "" + mother_txt.getText().toString().trim()));
			// The date is sent as the dd-MM-yyyy text shown in the field.
			params1.add(new PostValuesPair("dob", "" + dob_txt.getText().toString().trim()));
			params1.add(new PostValuesPair("user_gender", "" + gender_spinner.getSelectedItem().toString()));
			try
			{
				// getOutputStream opens the connection itself, so the later connect() call finds
				// it already connected and does nothing.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(ConfigApp.getQuery(params1));
				writer.flush();
				writer.close();
				os.close();
			}
			catch(Exception e)
			{
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(More_Info_Activity.this, null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
			}
			try
			{
				conn.connect();
			}
			catch(IOException e)
			{
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(More_Info_Activity.this, null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());

			}
			try
			{
				// For an HTTP error status getInputStream throws IOException, val stays "" and the
				// user sees the failure toast.
				Scanner inStream = new Scanner(conn.getInputStream());
				while(inStream.hasNextLine())  //reading one by one
				{
					// Lines are joined without newlines, so a body of "true" plus a line break
					// still yields "true".
					val += (inStream.nextLine());
				}
				Log.i("", "vallll" + val);
				inStream.close();
			}
			catch(IOException e)
			{
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(More_Info_Activity.this, null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
			}
			return val;  // return the value. This is a success if the value is true
		}

		@Override protected void onPostExecute(String result)   // shows the outcome and closes the screen if the result is true
		{
			super.onPostExecute(result);
			if(pb != null)
			{
				if(pb.isShowing())
				{
					pb.cancel();
				}
			}
			// Only an exact case-insensitive match counts: "TRUE" succeeds, while " true" or any
			// longer body fails.
			if(result.equalsIgnoreCase("true"))
			{
				Toast.makeText(getApplicationContext(), "Information updated successfully", Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
