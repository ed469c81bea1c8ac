/*
 * Lets the user edit their communication details (address, state, city, mobile number and postal
 * code) and posts them to the server. When the profile pager reports the page visible,
 * load_user_details fetches the stored record, fills the fields and selects the saved state. That
 * selection fires the state listener, which runs update_cityname to rebuild the city list from a
 * bundled asset and preselect the saved city. A mobile number that differs from the loaded one
 * hides the update button until updateMobileNo has sent and verified an OTP. The fields pos, CITY,
 * arr and existMobile are shared between these listeners and background tasks, so their order of
 * use matters.
 */
package com.lorbevel.srijanpublisher.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import java.io.InputStream;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Communication_details_fragment extends Fragment implements Profile_Page_Adapter.VisibleFragment{
	
	EditText address,mobile,postal,otp_no;
	Spinner state;
	TextView update;
	View view;
	load_user_details lud;
	/**
	 * Stays false until the state spinner's first onItemSelected callback, which only sets it;
	 * city loading runs on later selections.
	 */
	boolean first_time_state =false;
	JSONParser jParser;
	/**
	 * jsonProductObject holds the city entry being scanned by update_cityname; values holds the
	 * user record being read by load_user_details.
	 */
	JSONObject jsonProductObject,values;
	/**
	 * Rebuilt on each update_cityname run; city_name gets a "Select City" entry before the first
	 * match, so city_id[k] pairs with city_name[k+1].
	 */
	ArrayList<String> city_id,city_name;
	/**
	 * Shared by both tasks: it holds the user-details array after a load and the city array after
	 * a city rebuild, whichever ran last.
	 */
	JSONArray arr;
	ProgressDialog pd;
	Spinner city;
	ArrayAdapter<String> state_adapter,city_adapter;
	/**
	 * Stream over the city asset, opened in update_cityname and handed to JSONParser.
	 */
	InputStream is;
	private Button mob_verify,sent_otp;
	private LinearLayout otp_lv,layouts;
	ScrollView scrollview;
	/**
	 * Index 0 is the placeholder that validation rejects; every other index doubles as the state
	 * id matched against city ids, so reordering this array changes which cities are listed.
	 */
	String[] state_name={"Select State","Andhra Pradesh","Arunachal Pradesh","Assam",
			"Bihar","Chhattisgarh","Delhi","Goa","Gujarat","Haryana",
			"Himachal Pradesh","Jammu & Kashmir","Jharkhand","Karnataka","Kerala","Madhya Pradesh",
			"Maharastra","Manipur","Meghalaya","Mizoram","Nagaland","Orissa",
			"Pondicherry","Punjab","Rajasthan","Sikkim","Tamil Nadu",
			"Tripura","Uttar Pradesh","Uttarakhand","West Bengal"
	};
	/**
	 * Position of the chosen state in state_name, set by the spinner listener and by
	 * load_user_details, and read by update_cityname as its city filter.
	 */
	int pos=1;
	Tracker t;
	/**
	 * Values copied from the server record; CITY is kept so update_cityname can reselect the saved
	 * city after it rebuilds the list.
	 */
	String ADDRESS="",CITY="",STATE="",POSTAL_CODE="",MOBILE_NO="";
	/**
	 * Mobile number as loaded from the server; it stays empty if the record has none, and then the
	 * text watcher never asks for an OTP.
	 */
	private String existMobile="";
	
	public Communication_details_fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default handler for every thread in the process, not just this fragment's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view=inflater.inflate(R.layout.communication_details_layout, container,false);
		
		// The tracker t is what every task below uses to report caught exceptions as non-fatal
		// hits.
		GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
					GoogleAnalyticsApp.TrackerName.APP_TRACKER);
			t.setScreenName("Communication_details_fragment");
		
		address=(EditText)view.findViewById(R.id.address);
		mobile=(EditText)view.findViewById(R.id.mobile_no);
		postal=(EditText)view.findViewById(R.id.pin_code);
		otp_no=(EditText)view.findViewById(R.id.otp_no);
		
		state=(Spinner)view.findViewById(R.id.state_spinner);
		city=(Spinner)view.findViewById(R.id.city_spinner);
		layouts = (LinearLayout)view.findViewById(R.id.layouts);
		
		update=(TextView)view.findViewById(R.id.update);
		scrollview=(ScrollView)view.findViewById(R.id.scrollView1);
		
		otp_lv = (LinearLayout)view.findViewById(R.id.otp_lv);
		mob_verify = (Button)view.findViewById(R.id.mob_verify);
		sent_otp = (Button)view.findViewById(R.id.sent_otp);
		
		// The OTP row and the send button start hidden; only the mobile text watcher reveals the
		// send button.
		otp_lv.setVisibility(View.GONE);
		sent_otp.setVisibility(View.GONE);
		
		// Applies to the whole activity window, so the layout shrinks above the keyboard instead
		// of being covered.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | 
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			mobile.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				System.out.println("GEt comm mobile onkey change text 01 : "+existMobile);
				 
				// a changed mobile number must be verified by OTP before updating
				if(s.toString().trim().length()>0 && existMobile.length()>0)
				{
				if(!existMobile.equalsIgnoreCase(s.toString()))
				{
					System.out.println("GEt comm mobile onkey change text 02 : "+existMobile);
					System.out.println("GEt comm mobile onkey change text 03 : "+mobile.getText().toString());
					
					sent_otp.setVisibility(View.VISIBLE);
					update.setVisibility(View.GONE);
				}
				else
				{
					// Typing the stored number back restores the update button and hides the send
					// button.
					if(mobile.getText().toString().length()>=10 )
					{
						if(existMobile.equalsIgnoreCase(s.toString()))
						{
							sent_otp.setVisibility(View.GONE);
							update.setVisibility(View.VISIBLE);
						}
					}
				}
				}else
				{
					sent_otp.setVisibility(View.GONE);
					update.setVisibility(View.VISIBLE);
				}
			}
		});
		
		sent_otp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The OTP row is hidden first and shown again only once a send request starts. It
				// is shown before the server answers, and only the exception path in
				// updateMobileNo hides it again.
				otp_lv.setVisibility(View.GONE);
				
				if(mobile.getText().toString().length()==10) {
					
					String updateurl = ConfigApp.BASEURL+"index.php/capp/edit_profile_otp";
					updateMobileNo updatemobile = new updateMobileNo(updateurl,"SENDOTP");
					updatemobile.execute();
					
					otp_lv.setVisibility(View.VISIBLE);
					
					
				}else if((mobile.getText().toString().length()>=10 || mobile.getText().toString().length()<=10)) {
					Toast.makeText(getActivity(), "Enter valid Mobile No ",Toast.LENGTH_SHORT).show();
					otp_lv.setVisibility(View.GONE);
					update.setVisibility(View.GONE);
				}
				
				
			}
		});
		
		mob_verify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Only the length is checked, not digits; any other length, as the condition holds
				// for every value, shows the toast.
				if(otp_no.getText().toString().length()==6) { 
					
					String updateurl = ConfigApp.BASEURL+"index.php/capp/edit_profile_otp_verify";
					updateMobileNo updatemobile = new updateMobileNo(updateurl,"VERIFYOTP");
					updatemobile.execute();
					
					
				}else if((otp_no.getText().toString().length()>=6 || otp_no.getText().toString().length()<=6)) {
					Toast.makeText(getActivity(), "Enter valid OTP ",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		state_adapter=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, state_name);
		state.setAdapter(state_adapter);
		
		// Until a state is chosen, the city spinner holds only the placeholder, which the update
		// check rejects.
		city_adapter=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,new String[]{"Select City"});
		city.setAdapter(city_adapter);
		city_id=new ArrayList<String>();
		city_name=new ArrayList<String>();
		
		scrollview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
		
		state.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
			{
				// the first callback comes from setting the adapter and is skipped
				if(first_time_state)
				{
					
					// Choosing the placeholder again resets the city list, so no city from the
					// previous state can be submitted.
					if(!state.getSelectedItem().toString().equalsIgnoreCase("Select State"))
					{
						// pos must be set before execute, because the background task reads it to
						// filter the cities.
						pos=state.getSelectedItemPosition();
						update_cityname uc=new  update_cityname();
						uc.execute();
					}
					else
					{
						city_adapter=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,new String[]{"Select City"});
						city.setAdapter(city_adapter);
					}
				}
				else
				{
					first_time_state=true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears errors left from an earlier click so that only the first failing field
				// shows one.
				mobile.setError(null);
				postal.setError(null);
				address.setError(null);
				// Checks run in order and stop at the first failure. Example: postal "56001" fails
				// the 6-digit check, while "56001a" passes length and fails the digits check;
				// whitespace-only text passes the empty checks.
				if(address.getText().toString().equalsIgnoreCase(""))
				{
					address.setError("Please enter your address");
					address.requestFocus();
				}
				else if(state.getSelectedItem().toString().equalsIgnoreCase("Select State"))
				{
					Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
					state.requestFocus();
				}
				else if(city.getSelectedItem().toString().equalsIgnoreCase("Select City"))
				{
					Toast.makeText(getActivity(), "Please Select City", Toast.LENGTH_SHORT).show();
					city.requestFocus();
				}
				else if(mobile.getText().toString().equalsIgnoreCase(""))
				{
					mobile.setError("Please enter your mobile number");
					mobile.requestFocus();
				}
				else if(postal.getText().toString().equalsIgnoreCase(""))
				{
					postal.setError("Please enter your postal code");
					postal.requestFocus();
				}
				else if(!TextUtils.isDigitsOnly(mobile.getText()))
				{
					mobile.setError("Please enter numeric values");
					mobile.requestFocus();
				}
				else if(mobile.getText().length()!=10)
				{
					mobile.setError("Please enter 10 digit mobile number");
					mobile.requestFocus();
				}
				else if(postal.getText().length()!=6)
				{
					postal.setError("Please enter 6 digit pin code");
					postal.requestFocus();
				}
				else if(!TextUtils.isDigitsOnly(postal.getText()))
				{
					postal.setError("Please enter numeric values");
					postal.requestFocus();
				}
				else
				{
					// The keyboard is hidden before the task's modal progress dialog appears.
					hideKeyBoard();
					new update_details().execute();
				}
				
			}
		});
		
		return view;
	}
	
	/**
	 * Shows the success image in a cancelable, untitled dialog with a transparent background,
	 * which its submit button dismisses.
	 */
	private void profileSuccess()
	{
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.alert_image_single);
		Button submit=(Button)dialog.findViewById(R.id.submit);
		ImageView alert_image=(ImageView)dialog.findViewById(R.id.alert_image);
		alert_image.setImageResource(R.drawable.update_profile_success);
		submit.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	
	/**
	 * Needs a focused view for the window token; with none, the keyboard is left as it is.
	 */
	public void hideKeyBoard()
	{
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getActivity().getCurrentFocus()!=null)
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
	}

	/**
	 * Called through VisibleFragment each time the page becomes visible. Each call starts a fresh
	 * load, and fields whose stored value is non-empty are overwritten, replacing unsaved edits.
	 */
	@Override
	public void fragmentBecameVisible()
	{
		lud = new load_user_details();
		lud.execute();
	}
	
	/**
	 * Posts the form and returns the raw response body; onPostExecute treats only the body "true"
	 * (any case) as success.
	 */
	class update_details extends AsyncTask<Void, Void, String> {
		
		ProgressDialog pd;
		String val="";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, which blocks input until onPostExecute dismisses it.
			pd = new ProgressDialog(getActivity());
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Updating...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			
			URL url = null;
			try {
				url = new URL(ConfigApp.BASEURL+"index.php/capp/update_communication_details");
			} catch (MalformedURLException e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			}

			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			}
			// Reads time out after 10 s and connects after 15 s; a timeout surfaces as an
			// IOException in the blocks below.
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			try {
				conn.setRequestMethod("POST");
			} catch (ProtocolException e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			}
			conn.setRequestProperty("Content-Type",	"application/x-www-form-urlencoded");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// The state and city are sent by their display names, not ids; the state goes under
			// the key school_state.
			List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();
			System.out.println("Get address to tttt : "+address.getText().toString().trim());
				params1.add(new PostValuesPair("reg_id", ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)));
				params1.add(new PostValuesPair("mobile", ""+mobile.getText().toString().trim()));
				params1.add(new PostValuesPair("address", ""+address.getText().toString().trim()));
				params1.add(new PostValuesPair("city", ""+city.getSelectedItem().toString()));
				params1.add(new PostValuesPair("school_state", ""+state.getSelectedItem().toString()));
				params1.add(new PostValuesPair("postal", ""+postal.getText().toString()));
				
				Log.e("STATE", ""+state.getSelectedItem().toString());

			OutputStream os = null;
			BufferedWriter writer = null;
			try {

				os = conn.getOutputStream();
				writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				// The body is whatever ConfigApp.getQuery builds from the pairs, written as UTF-8.
				writer.write(ConfigApp.getQuery(params1));

				writer.flush();
				// Closed here and again in finally; the finally block covers the exception path,
				// and a second close has no effect.
				writer.close();

				os.close();
			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			} finally {
				try {
					if (writer != null) writer.close();
					if (os != null) os.close();
				} catch (IOException e) {
				}
			}

			try {
				// getOutputStream has already connected, so this call normally does nothing more.
				conn.connect();

			} catch (IOException e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			}
			try {
				// Lines are joined without separators, so a body of "true" followed by a newline
				// arrives as "true".
				Scanner scanner = new Scanner(conn.getInputStream());
				while (scanner.hasNextLine()) {
					val = val + scanner.nextLine();
				}
				scanner.close();
			} catch (IOException e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			}
			conn.disconnect();

			return val;
			
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			
			// The dialog is dismissed before the activity check, so it is cleared even when the
			// fragment is detached.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Log.i("", "res>>>>" + s);
			if (getActivity() == null) {
				return;
			}

			
			
			// Any other body, including the empty string left when reading failed, shows the
			// failure toast.
			if(s.equalsIgnoreCase("true"))
			{
				profileSuccess();
				
			}else
			{
				Toast.makeText(getActivity(), "Sorry, Details not updated", Toast.LENGTH_SHORT).show();
			}
			
		}

	}
	
	@Override 
	public void onStart() 
	{ 
	super.onStart(); 
	// Reports start and stop to analytics in step with the fragment's own lifecycle.
	GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity()); 
	} 
	
	@Override
	public void onStop() {
	super.onStop();
	GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
	
	/**
	 * Fetches the user record array for the stored reg_id and copies its fields; it returns "" on
	 * success and "Something wrong" otherwise.
	 */
	class load_user_details extends AsyncTask<Void,Void,String>
	{
		String ret="";
		ProgressDialog pd;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pd=new ProgressDialog(getActivity());
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Loading details...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// Without a connection no request is made and arr keeps its previous value; a null arr
			// throws on length and ends in the outer catch.
			if(ConfigApp.isInternetAvailable(getActivity()))
			{
				jParser= new JSONParser();
				arr=jParser.getJSONArrayFromUrl(ConfigApp.BASEURL+"index.php/capp/user_details/"+ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
			}
			try
			{
				if(arr.length()>0)
				{
					try
					{
						// Each element overwrites the fields, so with several records the last one
						// wins; isNull is also true for a missing key, giving "".
						for(int i=0;i<arr.length();i++)
						{
							values = arr.getJSONObject(i);
							
							if(!values.isNull("ADDRESS1"))
							{
								ADDRESS=values.getString("ADDRESS1").toString();
							}else ADDRESS = "";
							if(!values.isNull("STATE"))
							{
								STATE=values.getString("STATE").toString();
							}else STATE = "";
							if(!values.isNull("CITY"))
							{
								CITY=values.getString("CITY").toString();
							}else CITY = "";
							if(!values.isNull("POSTAL_CODE"))
							{
								POSTAL_CODE=values.getString("POSTAL_CODE").toString();
							}else POSTAL_CODE = "";
							if(!values.isNull("MOBILE_NO"))
							{
								MOBILE_NO=values.getString("MOBILE_NO").toString();
							}else MOBILE_NO = "";
							
						}
						
					} catch (JSONException e)
					{
						t.send(new HitBuilders.ExceptionBuilder()
				        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
				                        .getDescription(Thread.currentThread().getName(), e))
				        .setFatal(false).build());
						Log.e("Error Message", e.getMessage());
					}
				}
				else
				{
					// An empty array gives the error text, which onPostExecute shows as a toast.
					ret="Something wrong";
				}
			}
			catch(Exception e)
			{
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
				ret="Something wrong";
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// If the activity is gone, nothing is touched, not even the dialog.
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),"Activity ended prematurely.");
				return;
			} else
			if(pd!=null && pd.isShowing())
				pd.dismiss();
			// Success is signalled by the empty string returned from doInBackground.
			if(!result.equalsIgnoreCase("Something wrong"))
			{
				// Empty values leave the field as it is and request focus; as later calls win, the
				// last empty field among address, postal, mobile and state ends up focused.
				if(ADDRESS.equalsIgnoreCase(""))
				{
					address.requestFocus();
				}
				else
				{
					address.setText(ADDRESS);
				}
				
				if(POSTAL_CODE.equalsIgnoreCase("")) {
					postal.requestFocus();
				} else {
					postal.setText(POSTAL_CODE);
				}
				
				if(MOBILE_NO.equalsIgnoreCase("")) {
					mobile.requestFocus();
				} else {
					mobile.setText(MOBILE_NO);
					// Set only when the server has a number; it is what the text watcher compares
					// new input against.
					existMobile = mobile.getText().toString();
				}
				
				if(!STATE.equalsIgnoreCase("")) {
					// Each non-matching entry before the match resets the selection to 0, so with
					// no match the placeholder stays. Example: "kerala" matches index 14, pos
					// becomes 14, and the listener loads cities with id "14".
					for(int i=0;i<state_name.length;i++)
					{
						if(state_name[i].equalsIgnoreCase(STATE))
						{
							state.setSelection(i);
							
							pos=i;
							
							break;
						}
						else
						{
							state.setSelection(0);
						}
					}
				}else
				{
					state.requestFocus();
				}
				
			}
			else
			{
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Reads the bundled city list, keeps the entries whose id equals pos, and shows them in the
	 * city spinner with the saved city selected.
	 */
	class update_cityname extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// New lists each run keep cities of the previously selected state from piling up.
			city_id = new ArrayList<String>();
			city_name = new ArrayList<String>();

			try {
				AssetManager assetManager = getActivity().getAssets();
				is = assetManager.open("city_name.json");
			} catch (IOException e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			}

			jParser = new JSONParser(is);
			// arr is whatever JSONParser's getJSONArraydata returns for the asset stream.
			arr = jParser.getJSONArraydata();

			if (arr.length() > 0) {
				boolean first = true;
				for (int i = 0; i < arr.length(); i++) {
					try {
						jsonProductObject = arr.getJSONObject(i);

					} catch (JSONException e1) {
					}
					try {
						// cities of the selected state carry the state position as id
						if (jsonProductObject.getString("id").equalsIgnoreCase((pos+"")))
						{
							// The placeholder is added once, before the first match; with no match
							// city_name stays empty and the spinner is left unchanged.
							if(first)
							{
								first=false;
								city_name.add("Select City");
							}
							city_id.add(jsonProductObject.getString("id"));
							city_name.add(jsonProductObject.getString("Places"));
							
						}
					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()
				        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
				                        .getDescription(Thread.currentThread().getName(), e))
				        .setFatal(false).build());
					}
				}

			}
			
			// The count of all asset entries, not of matches; onPostExecute ignores it and reads
			// arr and city_name instead.
			return arr.length();
		}

		@Override
		protected void onPostExecute(Integer check) {
			super.onPostExecute(check);

			// An empty match list keeps the current city adapter.
			if (arr.length() > 0 && city_name.size()>0) 
			{
				try
				{
					city_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,city_name);
					city.setAdapter(city_adapter);
					try
					{
						// Same pattern as the state lookup: match CITY by name ignoring case,
						// otherwise leave the placeholder. Example: "Kochi" at city_name index 3
						// selects 3.
						if(! CITY.equalsIgnoreCase( "" ) )
						{
							for(int i=0;i<city_name.size();i++)
							{
								if(city_name.get(i).equalsIgnoreCase(CITY))
								{
									city.setSelection(i);
									break;
								}
								else
								{
									city.setSelection(0);
								}
						
							}
						}
					}
					catch(Exception e)
					{
						t.send(new HitBuilders.ExceptionBuilder()
				        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
				                        .getDescription(Thread.currentThread().getName(), e))
				        .setFatal(false).build());
						city.setSelection(0);
					}
				}
				catch(Exception e)
				{
					t.send(new HitBuilders.ExceptionBuilder()
			        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
			                        .getDescription(Thread.currentThread().getName(), e))
			        .setFatal(false).build());
					Log.i("", ">>>>>>>>>>>"+e.getMessage());
				}

			}
		}
	}
	
	
	/**
	 * Handles both OTP steps; type chooses the form fields and how the JSON status in the reply is
	 * applied to the views.
	 */
	class updateMobileNo extends AsyncTask<Void, Void, String> {
		
		ProgressDialog pd;
		String val="";
		String urlStr="";
		String type = "";
		
		/**
		 * urlStr is the full endpoint; any type other than "SENDOTP" or "VERIFYOTP" posts no
		 * fields and changes no views on a parsed reply.
		 */
		public updateMobileNo(String urlStr,String type){
			
			this.urlStr = urlStr;
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Updating...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			
			URL url = null;
			try {
				url = new URL(urlStr);
			} catch (MalformedURLException e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			}

			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			}
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			try {
				conn.setRequestMethod("POST");
			} catch (ProtocolException e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			}
			conn.setRequestProperty("Content-Type",	"application/x-www-form-urlencoded");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();
			
			// Sending needs reg_id and the number; verifying sends the number and the OTP, without
			// reg_id.
			if(type.equalsIgnoreCase("SENDOTP"))
			{
				params1.add(new PostValuesPair("reg_id", ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)));
				params1.add(new PostValuesPair("mobile_no", ""+mobile.getText().toString().trim()));
			}else if(type.equalsIgnoreCase("VERIFYOTP")) {
				
				params1.add(new PostValuesPair("mobile_no", ""+mobile.getText().toString().trim()));
				params1.add(new PostValuesPair("otp_no", otp_no.getText().toString().trim()));
				
			}
			
			Log.e("STATE", ""+state.getSelectedItem().toString());

			OutputStream os = null;
			BufferedWriter writer = null;
			try {

				os = conn.getOutputStream();
				writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(ConfigApp.getQuery(params1));

				writer.flush();
				writer.close();

				os.close();
			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			} finally {
				try {
					if (writer != null) writer.close();
					if (os != null) os.close();
				} catch (IOException e) {
				}
			}

			try {
				conn.connect();

			} catch (IOException e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			}
			try {
				Scanner scanner = new Scanner(conn.getInputStream());
				while (scanner.hasNextLine()) {
					val = val + scanner.nextLine();
				}
				scanner.close();
			} catch (IOException e) {
				t.send(new HitBuilders.ExceptionBuilder()
		        .setDescription(new StandardExceptionParser(getActivity(), null) // Context
		                        .getDescription(Thread.currentThread().getName(), e))
		        .setFatal(false).build());
			}
			conn.disconnect();

			return val;
			
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			
			try {
				Log.i("","res>>>>"+s);
				
				// The reply must be a JSON object whose "status" is "100" for success; a non-JSON
				// body or a missing status falls into the catch below.
				JSONObject res = new JSONObject(s.toString()); 
				System.out.println("Get communication details 1 : "+s);
				if(type.equalsIgnoreCase("SENDOTP"))
				{
					if(res.getString("status").equalsIgnoreCase("100"))
					{
						// The OTP row is already visible from the click handler; only the send
						// button is hidden.
						Toast.makeText(getActivity(), "OTP sent your mobile",Toast.LENGTH_LONG).show();
						sent_otp.setVisibility(View.GONE);
						
					}else
					{
						sent_otp.setVisibility(View.VISIBLE);
						Toast.makeText(getActivity(), "Enter valid mobile no", Toast.LENGTH_SHORT).show();
					}
					
				}else if(type.equalsIgnoreCase("VERIFYOTP")) {
					
					// existMobile is not updated here, so editing the number again after
					// verification brings back the send button.
					if(res.getString("status").equalsIgnoreCase("100"))
					{
						otp_lv.setVisibility(View.GONE);
						update.setVisibility(View.VISIBLE);
						
						Toast.makeText(getActivity(), "OTP verified",Toast.LENGTH_SHORT).show();
						
					}else
					{
						otp_lv.setVisibility(View.VISIBLE);
						update.setVisibility(View.GONE);
						
						Toast.makeText(getActivity(), "Enter valid OTP", Toast.LENGTH_SHORT).show();
					}
				}
				
				
				
			} catch (Exception e) {
				e.printStackTrace();
				// On a send failure the OTP row, shown before the reply arrived, is hidden again.
				if (getActivity() != null) {
					if (type.equalsIgnoreCase("SENDOTP")) {
						otp_lv.setVisibility(View.GONE);
					}
					Toast.makeText(getActivity(), "Sorry, please try again", Toast.LENGTH_SHORT).show();
				}
			}
			
		}

	}
	
}
