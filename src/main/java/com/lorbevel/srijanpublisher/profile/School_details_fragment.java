/*
 * Shows and edits a user's school profile (name, address, state and city) and posts changes to the
 * server. When the pager reports this page visible, load_user_details fetches the saved details by
 * registration key, fills the fields and selects the saved state. That selection, through the
 * state spinner's listener, runs update_cityname, which fills the city spinner from a bundled JSON
 * asset keyed by the state's position. The update button validates the form and runs
 * update_details, which posts the fields and shows a success dialog when the server answers
 * "true". The tasks talk through fragment fields: loaded values in SCHOOL_NAME, ADDRESS, CITY and
 * STATE, the state index in pos, and the parsed array in arr.
 */
package com.lorbevel.srijanpublisher.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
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

/**
 * Implements VisibleFragment so the pager can call fragmentBecameVisible, which is the only place
 * the saved details are loaded.
 */
public class School_details_fragment extends Fragment implements
		Profile_Page_Adapter.VisibleFragment {

	View view;
	EditText sname, address;
	Spinner state, city;
	/**
	 * Stream over the bundled city asset, opened by update_cityname and handed to JSONParser.
	 */
	InputStream is;
	LinearLayout layouts;
	ScrollView scrollview;

	Button update;
	ProgressDialog pd;
	JSONParser jParser;
	/**
	 * Parsed array shared by both loading tasks; update_cityname overwrites whatever
	 * load_user_details left here.
	 */
	JSONArray arr;
	JSONObject jsonProductObject;
	JSONObject values;
	load_user_details lud;

	ArrayAdapter<String> state_adapter, city_adapter;

	/**
	 * Kept in step by update_cityname: city_name has a leading "Select City" entry that city_id
	 * lacks, so the same index does not refer to the same city in both.
	 */
	ArrayList<String> city_id, city_name;

	TextView nine_one;

	/**
	 * Values loaded from the server, with null fields stored as empty strings; CITY stays set so
	 * update_cityname can preselect the saved city after every state change.
	 */
	String SCHOOL_NAME = "", ADDRESS = "", CITY = "", STATE = "";
	Tracker t;

	/**
	 * The state spinner fires one selection callback when it is first laid out; this flag makes
	 * the listener skip that one so no city lookup runs for the placeholder.
	 */
	boolean first_time_state = false;

	/**
	 * Index 0 is the placeholder, and each state's index is also the id its cities carry in
	 * city_name.json, so the order must match that asset.
	 */
	String state_name[] = { "Select State", "Andhra Pradesh",
			"Arunachal Pradesh", "Assam", "Bihar", "Chhattisgarh", "Delhi",
			"Goa", "Gujarat", "Haryana", "Himachal Pradesh",
			"Jammu & Kashmir", "Jharkhand", "Karnataka", "Kerala",
			"Madhya Pradesh", "Maharastra", "Manipur", "Meghalaya", "Mizoram",
			"Nagaland", "Orissa", "Pondicherry", "Punjab", "Rajasthan",
			"Sikkim", "Tamil Nadu", "Tripura", "Uttar Pradesh", "Uttarakhand",
			"West Bengal" };

	/**
	 * Index of the chosen state in state_name, used as the city filter; for example "Assam" at
	 * index 3 keeps only asset rows whose id is "3".
	 */
	int pos = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default handler for every thread in the process, not only this fragment's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.school_details_layout, container,
				false);

		GoogleAnalytics.getInstance(getActivity()).getLogger()
				.setLogLevel(Logger.LogLevel.VERBOSE);
		t = ((GoogleAnalyticsApp) getActivity().getApplication())

		.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("School_details_fragment");

		sname = (EditText) view.findViewById(R.id.school_name);
		address = (EditText) view.findViewById(R.id.location);

		state = (Spinner) view.findViewById(R.id.state_spinner);
		city = (Spinner) view.findViewById(R.id.city_spinner);
		layouts = (LinearLayout) view.findViewById(R.id.layouts);
		update = (Button) view.findViewById(R.id.update);
		scrollview = (ScrollView) view.findViewById(R.id.scrollView1);
		// set state names to state spinner

		state_adapter = new ArrayAdapter<String>(getActivity(),

		android.R.layout.simple_spinner_dropdown_item, state_name);
		state.setAdapter(state_adapter);
		// set city names to city spinner
		String sk[] = { "Select City" };
		// Until a state is chosen the city spinner holds only the placeholder, so the update check
		// on "Select City" blocks saving.
		city_adapter = new ArrayAdapter<String>(getActivity(),

		android.R.layout.simple_spinner_dropdown_item, sk);
		city.setAdapter(city_adapter);
		city_id = new ArrayList<String>();
		city_name = new ArrayList<String>();
		scrollview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// After the first callback, a real state loads its cities; choosing the
				// placeholder resets the city list so a city from the previous state cannot stay
				// selected.
				if (first_time_state) {
					if (!state.getSelectedItem().toString()
							.equalsIgnoreCase("Select State")) {
						pos = state.getSelectedItemPosition();
						new update_cityname().execute();
					} else {
						city_adapter = new ArrayAdapter<String>(getActivity(),

						android.R.layout.simple_spinner_dropdown_item,

						new String[] { "Select City" });
						city.setAdapter(city_adapter);
					}
				} else {
					first_time_state = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Errors are cleared first so a field fixed since the last attempt stops showing
				// its old message.
				sname.setError(null);
				address.setError(null);
				// Checks run in this order and stop at the first failure: empty name, empty
				// address, state placeholder, city placeholder, an all-digit name such as "123",
				// then a name of two or fewer characters, so "AB" fails and "ABC" passes.
				if (sname.getText().toString().equalsIgnoreCase("")) {
					sname.setError("Please enter your school name");
					sname.requestFocus();
				} else if (address.getText().toString().equalsIgnoreCase("")) {
					address.setError("Please enter your address");
					address.requestFocus();
				} else if (state.getSelectedItem().toString()
						.equalsIgnoreCase("Select State")) {
					Toast.makeText(getActivity(), "Please Select State",
							Toast.LENGTH_SHORT).show();
					state.requestFocus();
				} else if (city.getSelectedItem().toString()
						.equalsIgnoreCase("Select City")) {
					Toast.makeText(getActivity(), "Please Select City",
							Toast.LENGTH_SHORT).show();
					city.requestFocus();
				} else if (TextUtils.isDigitsOnly(sname.getText())) {
					sname.setError("Please enter alphabet only");
					sname.requestFocus();
				} else if (sname.getText().length() <= 2) {
					sname.setError("Please enter correct name");
					sname.requestFocus();
				} else {
					// The keyboard is hidden before the blocking progress dialog of update_details
					// appears.
					hideKeyBoard();

					new update_details().execute();
				}
			}
		});
		sname.requestFocus();
		return view;
	}

	/**
	 * Confirms a successful save with an image dialog that closes from its button or, being
	 * cancelable, from back.
	 */
	private void profileSuccess() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent background, so only the dialog's own layout shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.alert_image_single);
		Button submit = (Button) dialog.findViewById(R.id.submit);
		ImageView imgview = (ImageView) dialog.findViewById(R.id.alert_image);
		imgview.setImageResource(R.drawable.update_profile_success);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	@SuppressWarnings("static-access")
	public void hideKeyBoard() {
		InputMethodManager im = (InputMethodManager) getActivity()

		.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to use, so the keyboard is left as it is.
		if (getActivity().getCurrentFocus() != null)

		im.hideSoftInputFromWindow(

		getActivity().getCurrentFocus().getWindowToken(), 0);

	}

	/**
	 * Loads the saved school details for the registered user and fills the form. It returns
	 * "Something wrong" on any failure and an empty string on success, and onPostExecute branches
	 * on that text.
	 */
	class load_user_details extends AsyncTask<Void, Void, String> {

		String ret = "";
		ProgressDialog pd;

		protected void onPreExecute() {

			super.onPreExecute();
			// The dialog is not cancelable, so the form stays blocked until onPostExecute
			// dismisses it.
			pd = new ProgressDialog(getActivity());
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Loading details...");
			pd.show();
		}

		@Override

		protected String doInBackground(Void... params) {

			// Without a connection no request is made, and the error text goes straight to the
			// toast.
			if (ConfigApp.isInternetAvailable(getActivity())) {
				jParser = new JSONParser();

				arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL

				+ "index.php/capp/user_details/"
						+ ConfigApp.getKey(getActivity(),
								ConfigApp.REG_ID));
			} else {
				return "Something wrong";
			}
			try {
				if (arr.length() > 0) {
					try {
						// Every row overwrites the four fields, so with several rows the last one
						// wins.
						for (int i = 0; i < arr.length(); i++) {
							values = arr.getJSONObject(i);

							if (!values.isNull("SCHOOL_NAME")) {
								SCHOOL_NAME = values.getString("SCHOOL_NAME")

								.toString();

							} else {
								SCHOOL_NAME = "";
							}

							if (!values.isNull("SCHOOL_LOCATION")) {
								ADDRESS = values.getString("SCHOOL_LOCATION")

								.toString();

							} else {
								ADDRESS = "";
							}

							if (!values.isNull("SCHOOL_CITY")) {
								CITY = values.getString("SCHOOL_CITY")

								.toString();

							} else {
								CITY = "";
							}

							if (!values.isNull("SCHOOL_STATE")) {
								STATE = values.getString("SCHOOL_STATE")

								.toString();

							} else {
								STATE = "";
							}
						}
					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()

						.setDescription(

						new StandardExceptionParser(getActivity(), null) // Context

								.getDescription(
										Thread.currentThread().getName(), e))

						.setFatal(false)

						.build());

						Log.e("Error Message", e.getMessage());
					}
				} else {
					ret = "Something wrong";
				}
			} catch (Exception ex) {
				t.send(new HitBuilders.ExceptionBuilder()

				.setDescription(

				new StandardExceptionParser(getActivity(), null) // Context

						.getDescription(Thread.currentThread().getName(), ex))

				.setFatal(false)

				.build());

				ret = "Something wrong";
			}
			return ret;
		}

		@Override

		protected void onPostExecute(String ret) {

			// check for fragment is attached or not

			if (getActivity() == null) {

				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			}

			if (pd != null && pd.isShowing()) {

				pd.dismiss();
			}

			if (!ret.equalsIgnoreCase("Something wrong")) {

				// Empty values leave the field blank and focus it, so the user lands on what is
				// missing.
				if (SCHOOL_NAME.equalsIgnoreCase("")) {

					sname.requestFocus();

				} else {

					sname.setText(SCHOOL_NAME);
				}

				if (ADDRESS.equalsIgnoreCase("")) {

					address.requestFocus();

				} else {

					address.setText(ADDRESS);
				}

				if (!STATE.equalsIgnoreCase("")) {

					// The stored state is matched case-insensitively against the spinner list; on
					// a match pos takes that index, and the selection change fires the state
					// listener, which loads that state's cities.
					for (int i = 0; i < state_name.length; i++) {

						if (state_name[i].equalsIgnoreCase(STATE)) {

							state.setSelection(i);
							pos = i;
							break;

						} else {

							state.setSelection(0);
						}
					}
				} else {

					state.requestFocus();
				}
				Log.i("", "(((((" + pos);

				// The form stays hidden until details load, so on failure only the toast shows.
				layouts.setVisibility(View.VISIBLE);
			} else {

				Toast.makeText(getActivity(), ret, Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Builds the city list for the state at pos from the bundled city_name.json. It runs after
	 * each real state selection, and its result is applied in onPostExecute.
	 */
	class update_cityname extends AsyncTask<Void, Void, Integer> {

		@Override

		protected Integer doInBackground(Void... params) {
			// Cleared first so switching states replaces the previous state's cities instead of
			// adding to them.
			city_id.clear();
			city_name.clear();

			try {
				AssetManager am = getActivity().getAssets();

				is = am.open("city_name.json");
			} catch (IOException e) {
				t.send(new HitBuilders.ExceptionBuilder()

				.setDescription(

				new StandardExceptionParser(getActivity(), null) // Context

						.getDescription(Thread.currentThread().getName(), e))

				.setFatal(false)

				.build());
			}
			jParser = new JSONParser(is);
			arr = jParser.getJSONArraydata();
			if (arr.length() > 0) {
				// Adds the placeholder only once, just before the first matching city; if nothing
				// matches, city_name stays empty and onPostExecute leaves the spinner unchanged.
				boolean f = true;
				for (int i = 0; i < arr.length(); i++) {
					try {
						jsonProductObject = arr.getJSONObject(i);
					} catch (JSONException e1) {
						t.send(new HitBuilders.ExceptionBuilder()

						.setDescription(

						new StandardExceptionParser(getActivity(), null) // Context

								.getDescription(
										Thread.currentThread().getName(), e1))

						.setFatal(false)

						.build());
					}
					try {
						if (jsonProductObject.getString("id")
								.equalsIgnoreCase(pos + "")) {
							if (f) {
								city_name.add("Select City");
								f = false;
							}
							city_id.add(jsonProductObject.getString("id"));
							city_name.add(jsonProductObject

							.getString("Places"));
						}
					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()

						.setDescription(

						new StandardExceptionParser(getActivity(), null) // Context

								.getDescription(
										Thread.currentThread().getName(), e))

						.setFatal(false)

						.build());
					}
				}
			}
			return arr.length();
		}

		@Override

		protected void onPostExecute(Integer size) {
			super.onPostExecute(size);
			{

				// The adapter gets a copy of city_name, so the clear() in the next run does not
				// alter the list the spinner is showing.
				if (arr.length() > 0 && city_name.size() > 0) {
					try {
						city_adapter = new ArrayAdapter<String>(
								getActivity(),

								android.R.layout.simple_spinner_dropdown_item,

								new ArrayList<String>(city_name));
						city.setAdapter(city_adapter);
						try {
							// Preselects the loaded city by a case-insensitive name match; index 0
							// is the placeholder, used when nothing matches.
							if (!CITY.equalsIgnoreCase("")) {
								for (int i = 0; i < city_name.size(); i++) {
									if (city_name.get(i).equalsIgnoreCase(CITY)) {
										city.setSelection(i);
										break;
									} else {
										city.setSelection(0);
									}
								}
							}
						} catch (Exception e) {
							t.send(new HitBuilders.ExceptionBuilder()

							.setDescription(

							new StandardExceptionParser(getActivity(), null) // Context

									.getDescription(
											Thread.currentThread().getName(), e))

							.setFatal(false)

							.build());
							city.setSelection(0);
						}
					} catch (Exception e) {
						t.send(new HitBuilders.ExceptionBuilder()

						.setDescription(

						new StandardExceptionParser(getActivity(), null) // Context

								.getDescription(Thread.currentThread().getName(), e))

						.setFatal(false)

						.build());
					}
				}
			}
		}
	}

	@Override
	public void fragmentBecameVisible() {
		lud = new load_user_details();
		lud.execute();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the host activity's start and stop to analytics so screen time is counted while
		// this fragment is on screen.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(

		getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(

		getActivity());
	}

	/**
	 * Posts the form to the server as a URL-encoded body and returns the response text, which
	 * onPostExecute treats as success only when it is "true".
	 */
	class update_details extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;
		String val = "";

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
				url = new URL(ConfigApp.BASEURL
						+ "index.php/capp/update_school_details");
			} catch (MalformedURLException e) {
				t.send(new HitBuilders.ExceptionBuilder()

				.setDescription(

				new StandardExceptionParser(getActivity(), null) // Context

						.getDescription(Thread.currentThread().getName(), e))

				.setFatal(false)

				.build());
			}

			HttpURLConnection urlcon = null;
			try {
				urlcon = (HttpURLConnection) url.openConnection();
			} catch (IOException e1) {
				t.send(new HitBuilders.ExceptionBuilder()

				.setDescription(

				new StandardExceptionParser(getActivity(), null) // Context

						.getDescription(Thread.currentThread().getName(), e1))

				.setFatal(false)

				.build());
			}
			// Read timeout of 10 seconds and connect timeout of 15 seconds.
			urlcon.setReadTimeout(10000);
			urlcon.setConnectTimeout(15000);
			try {
				urlcon.setRequestMethod("POST");
			} catch (ProtocolException e1) {
				t.send(new HitBuilders.ExceptionBuilder()

				.setDescription(

				new StandardExceptionParser(getActivity(), null) // Context

						.getDescription(Thread.currentThread().getName(), e1))

				.setFatal(false)

				.build());
			}
			urlcon.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlcon.setDoInput(true);
			urlcon.setDoOutput(true);
			// The server reads these names as form keys: reg_id identifies the user, and the
			// spinner values are sent as the displayed names, not as ids.
			List<PostValuesPair> params1 = new ArrayList<PostValuesPair>();
			params1.add(new PostValuesPair("reg_id", ConfigApp.getKey(

			getActivity(), ConfigApp.REG_ID)));
			params1.add(new PostValuesPair("school_location", ""
					+ address.getText().toString().trim()));
			params1.add(new PostValuesPair("city", "" + city.getSelectedItem()

			.toString()));
			params1.add(new PostValuesPair("school_state", ""

			+ state.getSelectedItem().toString()));
			params1.add(new PostValuesPair("school_name", "" + sname.getText()
					.toString()));
			try {
				OutputStream os = urlcon.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				// ConfigApp.getQuery turns the pairs into the request body, written as UTF-8.
				writer.write(ConfigApp.getQuery(params1));
				writer.flush();
				writer.close();
				os.close();
			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder()

				.setDescription(

				new StandardExceptionParser(getActivity(), null) // Context

						.getDescription(Thread.currentThread().getName(), e))

				.setFatal(false)

				.build());
			}
			try {
				urlcon.connect();
			} catch (IOException e) {
				t.send(new HitBuilders.ExceptionBuilder()

				.setDescription(

				new StandardExceptionParser(getActivity(), null) // Context

						.getDescription(Thread.currentThread().getName(), e))

				.setFatal(false)

				.build());
			}

			Scanner inStream = null;
			try {
				inStream = new Scanner(urlcon.getInputStream());

				// Lines are joined without separators, so a reply of "true" followed by a newline
				// becomes exactly "true".
				while (inStream.hasNextLine()) {
					val += (inStream.nextLine());
				}
			} catch (IOException ex) {
				t.send(new HitBuilders.ExceptionBuilder()

				.setDescription(

				new StandardExceptionParser(getActivity(), null) // Context

						.getDescription(Thread.currentThread().getName(), ex))

				.setFatal(false)

				.build());
			} finally {
				// The scanner and connection are released whether or not reading succeeded.
				if (inStream != null) {
					inStream.close();
				}
				urlcon.disconnect();
			}

			return val;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// Skips all UI work if the fragment has been detached while the request ran.
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(),
						"Activity ended prematurely.");
				return;
			}
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Log.i("", "res>>>>" + res);
			// The comparison ignores case, so "TRUE" also counts as success; any other text,
			// including an empty reply after a failed read, shows the failure toast.
			if (res.equalsIgnoreCase("true")) {
				profileSuccess();
			} else {
				Toast.makeText(getActivity(),
						"Sorry, Details not updated", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
