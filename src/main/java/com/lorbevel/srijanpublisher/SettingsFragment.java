/*
 * Shows a settings menu as a grid of five tiles. Each tile's label, drawable name and background
 * colour come from three parallel lists that share the same index. A tap picks an action by tile
 * position: sync offline lesson reports on a background thread, open the bug-report, feedback or
 * about screens, or open the app's store page. Every action except about first checks the network
 * and shows ConfigApp's alert when there is none. The fragment also installs a crash handler and
 * reports its start and stop to Google Analytics.
 */
package com.lorbevel.srijanpublisher;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.Offline_Report;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SettingsFragment extends Fragment {

	View view;
	private ImageView banner;
	FragmentManager fragmentManager;
	FragmentTransaction ftr;
	GridView grid_view;
	ArrayList<String> lists,image_list;
	ArrayList<String> colors;
	grid_adapter adapter;
	Tracker t;
	/**
	 * Set on the main thread before a sync thread starts and cleared in that thread's finally
	 * block. Volatile makes the worker's clear visible to the click handler, so only one upload
	 * runs at a time.
	 */
	private volatile boolean syncRunning;
	public SettingsFragment() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, so uncaught exceptions on any thread go to
		// ExceptionHandler with this fragment's activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.settings_layout, container, false);


		GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		// Requires the application class to be GoogleAnalyticsApp; any other class makes this cast
		// throw.
		t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("LandingPage_After");
		Fabric.with(getActivity());
		banner = (ImageView) view.findViewById(R.id.set_banner);
		grid_view=(GridView)view.findViewById(R.id.gridView1);
		lists=new ArrayList<String>();
		image_list=new ArrayList<String>();
		colors=new ArrayList<String>();

		setHasOptionsMenu(false);

		// Tile order is fixed because the click handler branches on position. Adding or reordering
		// a tile means changing all three lists and the position checks together.
		lists.add("Sync Reports");
		lists.add("Report a Bug");
		lists.add("Feedback");
		lists.add("About us");
		lists.add("RateUs");

		image_list.add("sync");
		image_list.add("report_bug");
		image_list.add("feedback");
		image_list.add("about_us");
		image_list.add("ic_rating_svg");
		

		// Each colour must be a string that Color.parseColor accepts, such as "#396477". An
		// invalid string throws when its tile is drawn.
		colors.add("#396477");
		colors.add("#E77E2D");
		colors.add("#9FB62A");
		colors.add("#C1402D");
		colors.add("#808B8F");
		

		adapter = new grid_adapter(getActivity(),lists,image_list,colors);
		grid_view.setAdapter(adapter);

		((LaunchingActivity) getActivity()).onSectionAttached("Settings");

		fragmentManager = getFragmentManager();
		ftr = fragmentManager.beginTransaction();

		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {



				// Positions map to tiles: 0 syncs, 1 opens bug report, 2 opens feedback, 3 opens
				// about with no network check, and 4 opens the rating page.
				if(position == 0){
					if(!ConfigApp.isInternetAvailable(getActivity())){
						ConfigApp.networkAlerter(getActivity());
					}
					else{
						syncReports();
					}
				}
				else if(position == 1)
				{

					if(!ConfigApp.isInternetAvailable(getActivity())){
						ConfigApp.networkAlerter(getActivity());
					}
					else{
						startActivity(new Intent(getActivity(),ReportaBug.class));
					}

				}

				else if(position == 2){
					if(!ConfigApp.isInternetAvailable(getActivity())){
						ConfigApp.networkAlerter(getActivity());
					}
					else{
						startActivity(new Intent(getActivity(),Feedback.class));
					}
				}

				else if(position == 3){
					startActivity(new Intent(getActivity(),AboutUs.class));
				}
				else if(position == 4){
					if(!ConfigApp.isInternetAvailable(getActivity())){
						ConfigApp.networkAlerter(getActivity());
					}
					else{
						showRatingDirect();
					}
				}
			}
		});

		return view;

	}

	class grid_adapter extends BaseAdapter{

		Context con;
		LayoutInflater inflater;
		ArrayList<String> list,image_list;
		LinearLayout image_layout;
		ArrayList<String> clrs;



		public grid_adapter(Context con,ArrayList<String> list, ArrayList<String> image_list,ArrayList<String> clrs){
			super();
			this.con = con;
			this.list=list;
			this.image_list=image_list;
			this.clrs=clrs;

		}
		@Override
		public int getCount() {
			// The count follows the label list. The image and colour lists must be at least this
			// long, or getView throws IndexOutOfBoundsException.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item gets id 0. The click handler uses position, not id, so nothing here
			// depends on the value.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View vi = convertView;
			// Only a null convertView is inflated. A recycled view is reused, and its text, image
			// and colour are overwritten below.
			if (convertView == null) {
				vi = new View(con);

				vi=inflater.inflate(R.layout.settings_item, null);
			}

			ImageView image = (ImageView) vi.findViewById(R.id.image);

			TextView text = (TextView) vi.findViewById(R.id.text);
			image_layout=(LinearLayout)vi.findViewById(R.id.image_layout);

			text.setText(list.get(position));

			// Drawable is looked up by its resource name
			int id = con.getResources().getIdentifier(image_list.get(position), "drawable", con.getPackageName());
			// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
			// throws Resources.NotFoundException.
			image.setImageDrawable(con.getResources().getDrawable(id));
			image_layout.setBackgroundColor(Color.parseColor(clrs.get(position)));
			return vi;
		}

	}



	/**
	 * Stores the current time under "SYNC" in the default locale's short date-time format. It then
	 * shows that value, read back from the same key, in a borderless dialog.
	 */
	private void syncAlert(){
		DateFormat df = DateFormat.getInstance();
		String date = df.format(new Date());
		ConfigApp.putkey(getActivity(), "SYNC",date);
		Dialog d=new Dialog(getActivity());
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background lets the alert layout's own shape show without the
		// default dialog frame.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setCancelable(true);
		d.setContentView(R.layout.alert_sync);
		TextView sync_time=(TextView)d.findViewById(R.id.sync_time);
		sync_time.setText(ConfigApp.getKey(getActivity(), "SYNC"));
		d.show();
	}

	private void syncAlertFailure(){
		Dialog d=new Dialog(getActivity());
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setCancelable(true);
		d.setContentView(R.layout.alert_sync_failure);
		d.show();
	}


	private void syncReports() {
		if(ConfigApp.isInternetAvailable(getActivity())) {
			// When STATUS is not "true", the method does nothing: no dialog and no upload.
			if (ConfigApp.getKey(getActivity(), ConfigApp.STATUS).equalsIgnoreCase("true")) {
				// The activity is captured on the main thread because getActivity can return null
				// once the fragment detaches while the worker is still running.
				final FragmentActivity activity = getActivity();
				// The sync dialog and its stored time come before the running check. They
				// therefore appear on every tap, even while a sync is already in progress.
				syncAlert();
				if (syncRunning) {
					return;
				}
				syncRunning = true;
				Thread syncThread = new Thread() {
					@Override
					public void run() {
						try {
							String status = Environment
									.getExternalStorageState();
							if (status
									.equals(Environment.MEDIA_MOUNTED)) {
								Offline_Report report = new Offline_Report(
										activity);
								ArrayList<HashMap<String, String>> fetched = report
										.getArrayList();

								for (int i = 0; i < fetched.size(); i++) {

									Log.e("SYNC >>",ConfigApp.BASEURL + "index.php/capp/lesson_report_entry/"
											+ ConfigApp.getKey(activity,
											ConfigApp.REG_ID)
											+ "/"
											+ fetched.get(i).get(
											"lesson_id") + "/"
											+ fetched.get(i).get(
											"report_value"));
									// The path is BASEURL, then
									// "index.php/capp/lesson_report_entry/", then REG_ID,
									// lesson_id and report_value, each separated by "/". For
									// example, REG_ID "42", lesson_id "7" and report_value "3" end
									// in ".../42/7/3".
									URL url = new URL(
											ConfigApp.BASEURL + "index.php/capp/lesson_report_entry/"
													+ ConfigApp.getKey(activity,
													ConfigApp.REG_ID)
													+ "/"
													+ fetched.get(i).get(
													"lesson_id") + "/"
													+ fetched.get(i).get(
													"report_value"));

									// Opening the stream sends the GET request; the response is
									// never read. Any failure throws out of the loop into the
									// catch.
									url.openStream().close();

								}
								// Reached only when every request succeeded. After a failure,
								// every row stays, so rows already sent are sent again on the next
								// sync.
								report.deleteAll();
							}
						} catch (Exception e) {
							t.send(new HitBuilders.ExceptionBuilder()
									.setDescription(
											new StandardExceptionParser(activity, null) // Context and optional collection of package names to be used in reporting the exception.
													.getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
									.setFatal(false) // False indicates a non-fatal exception.
									.build());
						} finally {
							// Cleared in finally so that a failed or skipped sync still lets the
							// next tap start a new one.
							syncRunning = false;
						}
					}
				};
				syncThread.start();

			}
		}
		else{
			// Reached only if connectivity is lost between the click handler's check and this one.
			syncAlertFailure();

		}
	}

	private void showRatingDirect() {
		try {
			if (ConfigApp.isInternetAvailable(getActivity())) {
				Uri uri = Uri.parse("http://play.google.com/store/apps/details?id="+ getActivity().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with
				// MULTIPLE_TASK opens it as a separate task.
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
						| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					ConfigApp.FabriclogUser(getActivity(), e);
					e.printStackTrace();
					// The fallback retries the same URL without flags. If that also fails, the
					// outer catch logs the exception through ConfigApp.
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ getActivity().getPackageName())));
				}

			} else {
				Toast.makeText(getActivity(),
						"Network not found", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			ConfigApp.FabriclogUser(getActivity(), e);
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so that Analytics tracks the host activity
		// while this fragment is started.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

	}


	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());

	}
}
