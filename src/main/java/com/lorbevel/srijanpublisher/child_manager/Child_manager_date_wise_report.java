/*
 * Shows a child's study report for a chosen date range. Two date pickers fill the "from" and "to"
 * fields, and submit runs a background task that fetches a JSON array of rows for that range and
 * shows them in a list through the custom adapter. Picking a "from" date stores a yyyy-M-d string
 * for the URL, shows dd-MM-yyyy in the field, rebuilds the "to" picker with that day as its
 * minimum and clears the "to" field, so a "to" date chosen earlier is discarded. The task keeps
 * its rows apart and swaps them into the list only when it returns an empty message string; any
 * other string is toasted. onStop cancels a running task and dismisses its dialog, and Google
 * Analytics gets screen, start/stop and caught-exception reports.
 */
package com.lorbevel.srijanpublisher.child_manager;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Child_manager_date_wise_report extends Fragment
{
	View view;
	EditText from_date_et,to_date_et;
	ImageButton from_img,to_img;
	Button submit;
	JSONParser jParser;
	JSONArray arr;
	JSONObject values,jsonProductObject;
	Tracker t;
	ArrayList<HashMap<String, String>> date_wise_list;
	ListView date_wise_listview;
	private Calendar calendar;
	DatePickerDialog from_date,to_date;
	private int year, month, day;
	Child_manager_date_wise_report_custom_adapter custom_adapter;
	private SimpleDateFormat dateFormat;
	/**
	 * Holds only the newest task started by submit, so onStop can cancel that one and reach its
	 * dialog.
	 */
	load_date_wise load_date;
	/**
	 * Unpadded yyyy-M-d strings sent as URL path segments; only the picker listeners set them,
	 * while the text fields hold the dd-MM-yyyy display form.
	 */
	String from_date_txt="",to_date_txt="";

	private String TAG="Child_manager_date_wise_report";

	/**
	 * Installs the process-wide default handler for uncaught exceptions on every thread, replacing
	 * any handler set before, each time the fragment is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/** Global exception handler */
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

	}
	
	/**
	 * Both pickers start at today's date, read once here into year, month and day; the from
	 * listener reuses these values when it rebuilds the to picker.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.date_wise_report_layout, container, false);

		GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
        t = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(TAG);

		date_wise_listview=(ListView)view.findViewById(R.id.date_wise_listview);
		from_date_et=(EditText)view.findViewById(R.id.from_date_et);
		to_date_et=(EditText)view.findViewById(R.id.to_date_et);
		from_img=(ImageButton)view.findViewById(R.id.from_btn);
		to_img=(ImageButton)view.findViewById(R.id.to_btn);
		submit=(Button)view.findViewById(R.id.submit);
		date_wise_list = new ArrayList<HashMap<String, String>>();
		// Display format for both fields, e.g. day 5 in month index 2 of year Y shows as 05-03-Y.
		dateFormat = new SimpleDateFormat("dd-MM-yyyy");

		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		from_date = new DatePickerDialog(getActivity(), from_date_listener, year, month,day);
		// The from picker allows up to one hour (3600*1000 ms) past the time read at creation,
		// while the first to picker below caps at the current moment.
		from_date.getDatePicker().setMaxDate(calendar.getTimeInMillis()+3600*1000);
		from_date.setMessage("Select from date");
		from_date.setCanceledOnTouchOutside(false);
		// Consume all keys, including back, while the picker is shown
		from_date.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.i("","");
				}
				return true;
			}
		});

		to_date = new DatePickerDialog(getActivity(), to_date_listener, year, month,day);
		to_date.getDatePicker().setMaxDate(new Date().getTime());
		to_date.setMessage("Select to date");
		to_date.setCanceledOnTouchOutside(false);
		to_date.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.i("","");
				}
				return true;
			}
		});

		from_img.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				from_date.show();
			}
		});

		to_img.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				to_date.show();
			}
		});
		from_date_et.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				from_date.show();
			}
		});
		to_date_et.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				to_date.show();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				// Only the picker listeners fill these fields, so an empty field means that picker
				// was never used or the to field was cleared by a new from date.
				if(from_date_et.getText().toString().equalsIgnoreCase(""))
				{
					Toast.makeText(getActivity(), "Please select from date", Toast.LENGTH_SHORT).show();
				}
				else if(to_date_et.getText().toString().equalsIgnoreCase(""))
				{
					Toast.makeText(getActivity(), "Please select to date", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(!from_date_et.getText().toString().equalsIgnoreCase("") && !to_date_et.getText().toString().equalsIgnoreCase(""))
					{
						load_date  = (load_date_wise) new load_date_wise().execute();
					}
				}
			}
		});
		
		
		
		return view;
		
	}
	
	public void refresh()
	{
		
	}

	/**
	 * cancel(true) keeps onPostExecute from running, so the progress dialog would stay up unless
	 * it is dismissed here.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if (load_date != null) {
			load_date.cancel(true);
			if (load_date.progress != null) {
				load_date.progress.dismiss();
			}
		}

		/** Stop Google Analytics */
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

	@Override
	public void onStart()
	{
		super.onStart();

		/** Start Google Analytics */
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}
	
	/**
	 * Sends the request off the UI thread and returns an empty string on success or a message to
	 * toast; the parsed rows travel in the rows field, not in the result.
	 */
	class load_date_wise extends AsyncTask<String, Void, String>
	{
		ProgressDialog progress;
		/**
		 * Stays empty unless an error or an empty array sets a message, and onPostExecute treats
		 * empty as success.
		 */
		String ret="";
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading Reports...");
			progress.show();

			// The list is hidden while loading and shown again only on success, so after any
			// message it stays hidden.
			date_wise_listview.setVisibility(View.INVISIBLE);
			rows.clear();
		}

		@Override
		protected String doInBackground(String... urls)
		{
			// Reset so that without a connection arr stays null; arr.length() then throws and the
			// outer catch reports "Something wrong".
			arr = null;
			if (ConfigApp.isInternetAvailable(getActivity()))
			{
				jParser = new JSONParser();
				// The path carries the stored key and both date strings, e.g.
				// .../datewise_report/<key>/Y-3-5/Y-3-9; each row needs coursename, lessonname,
				// chapname, lcomplete and studydate.
				arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL+"index.php/capp/datewise_report/"+ConfigApp.getKey(getActivity(),ConfigApp.SIBLING_REG_ID)+"/"+from_date_txt+"/"+to_date_txt);
				Log.d(TAG, "date w URL : "+ConfigApp.BASEURL+"index.php/capp/datewise_report/"+ConfigApp.getKey(getActivity(),ConfigApp.SIBLING_REG_ID)+"/"+from_date_txt+"/"+to_date_txt);
			}

			try
			{
				if(arr.length()>0)
				{
					try
					{
						// A bad row stops the loop. Rows added before it stay in rows,
						// but the non-empty result keeps them from being shown.
						for(int i=0; i<arr.length(); i++)
						{
							values=arr.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("coursename",values.getString("coursename").toString());
							map.put("lessonname",values.getString("lessonname").toString());
							map.put("chapname",values.getString("chapname").toString());
							map.put("lcomplete",values.getString("lcomplete").toString());
							map.put("studydate",values.getString("studydate").toString());
							rows.add(map);			
						}
					}


					catch (JSONException e)
					{
						/** Log the error in Log cat */
						Log.e("Error Message", e.getMessage());

						/** Log the error in Google Analytics */
						t.send(new HitBuilders.ExceptionBuilder()
								.setDescription(new StandardExceptionParser(getActivity(), null).getDescription(
										Thread.currentThread().getName(), e))
								.setFatal(false)
								.build());
						ret="Something wrong";
					}
				}
				else
				{
					// An empty array gives this message and no adapter change, so the previous
					// list stays hidden.
					ret="No records found";
				}
			}

			catch (Exception e)
			{
				/** Log the error in Google Analytics */
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(new StandardExceptionParser(getActivity(), null).getDescription(
								Thread.currentThread().getName(), e))
						.setFatal(false)
						.build());
				// Catches what the inner catch does not, such as a null arr at the length check.
				ret="Something wrong";
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String ret)
		{
			// The fragment may have been detached while the request ran; returning here leaves the
			// dialog and views untouched.
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
				return;
			}

			progress.dismiss();

			if(ret.equalsIgnoreCase(""))
			{
				// The fragment's list is replaced by this task's rows and a fresh adapter is set
				// instead of notifying the old one.
				date_wise_list = rows;
				custom_adapter = new Child_manager_date_wise_report_custom_adapter(getActivity(),date_wise_list);
				date_wise_listview.setAdapter(custom_adapter);
				date_wise_listview.setVisibility(View.VISIBLE);
			}
			else
			{
				Toast.makeText(getActivity(),ret, Toast.LENGTH_SHORT).show();
			}
		}  
	}
	
	private DatePickerDialog.OnDateSetListener from_date_listener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// The picker month is zero-based, so month index 2 and day 5 of year Y give "Y-3-5",
			// which parses to midnight of that day.
			String dateInString=year+"-"+(month+1)+"-"+(day);

			try
			{
				date = format.parse(dateInString);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			from_date_txt=year+"-"+(month+1)+"-"+(day);
			from_date_et.setText(dateFormat.format(date));

			// Recreate the "to" picker so it cannot go before the chosen "from" date
			to_date = new DatePickerDialog(getActivity(), to_date_listener, Child_manager_date_wise_report.this.year, Child_manager_date_wise_report.this.month, Child_manager_date_wise_report.this.day);
			try
			{
				// Formatting and re-parsing with dd-MM-yyyy yields midnight of the chosen day in
				// local time, the earliest selectable to date.
				to_date.getDatePicker().setMinDate(dateFormat.parse(dateFormat.format(date)).getTime());
				// calendar still holds the creation time, so this maximum matches the from
				// picker's one-hour allowance.
				to_date.getDatePicker().setMaxDate(calendar.getTimeInMillis()+3600*1000);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			// Clearing the field makes submit refuse until a to date is picked against the new
			// minimum.
			to_date_et.setText("");
		}
	};
	/**
	 * Last date parsed by either listener; both write it and then format it for their field.
	 */
	private Date date=null;
	
	/**
	 * Parses like the from listener but only sets to_date_txt and the field, leaving both pickers
	 * unchanged.
	 */
	private DatePickerDialog.OnDateSetListener to_date_listener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String dateInString=year+"-"+(month+1)+"-"+(day);

			try
			{
				date = format.parse(dateInString);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			to_date_txt=year+"-"+(month+1)+"-"+(day);
			to_date_et.setText(dateFormat.format(date));
		}
	};
	

}
