/*
 * Shows a child's siblings and, once one is picked, that sibling's report tabs. onCreateView wires
 * the views and, when the network is up, starts Load_siblings after a short delay. The task
 * fetches sibling groups for the stored REG_ID off the UI thread and flattens them into
 * siblingChildList. On success it shows that list in a horizontal row. Tapping a sibling stores
 * its reg_id and mcid through ConfigApp, then attaches a fresh two-page report adapter to the
 * pager. siblingChildList is shared by the task, the adapter and the click listener, so a position
 * always indexes the list on screen.
 */
package com.lorbevel.srijanpublisher.child_manager;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.Utils.RecyclerItemClickListener;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.ImageLoader;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.SlidingTabLayout;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ChildManagerSecond extends Fragment {

	View view;
	JSONParser jParser;
	JSONArray arr, jarr;
	JSONObject jobj, jsonSiblingObj, values;

	ViewPager pager;
	SlidingTabLayout slidingtabs;

	private TextView sibling_atitle_tv;
	private RecyclerView sibling_acc_rl;
	private CardView sibling_acc_cv;
	private RecyclerView.LayoutManager recyclerViewLayoutManager;
	private ChildManagerRecycleAdapter childManagerRecycleAdapter;
	private LinearLayoutManager horizontalLayout;

	private  ArrayList<HashMap<String,String>> siblingChildList = new ArrayList<>();

	private ChildManagerSecondReportPageAdapter pageadapter;
	ProgressDialog pd;
	Load_siblings ls;
	/**
	 * These hold the father_id from the last parsed group and the IDs of the sibling tapped last.
	 */
	private String fatherID = "", slb_regId = "", slb_mcId = "";
	ImageLoader imageLoader;

	Tracker t;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every thread without its own handler then reports crashes through ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.child_manager_layout, container, false);


		GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		t = ((GoogleAnalyticsApp) getActivity().getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("ChildManager");

		sibling_atitle_tv = (TextView) view.findViewById(R.id.sibling_atitle_tv);
		sibling_acc_rl = (RecyclerView) view.findViewById(R.id.sibling_acc_rl);
		sibling_acc_cv = (CardView) view.findViewById(R.id.sibling_acc_cv);
		pager = (ViewPager) view.findViewById(R.id.pager);
		slidingtabs = (SlidingTabLayout) view.findViewById(R.id.tabs);

		//get child siblings

		if(ConfigApp.isInternetAvailable(getActivity())){
			Handler handleInternet = new Handler();
			// The fetch starts 200 ms after the view is built and runs only if the network check
			// passed at that moment.
			handleInternet.postDelayed(new Runnable() {

				@Override
				public void run() {
					ls = new Load_siblings();
					ls.execute();
				}
			}, 200);
		}

		//account setup
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		// The 4 dp margin is converted to pixels for the current screen density.
		pager.setPageMargin(pageMargin);
		// The cast requires this fragment to be hosted by LaunchingActivity.
		LaunchingActivity activity = (LaunchingActivity)getActivity();
		activity.onSectionAttached("Child Study Reports");
		slidingtabs.setTextColor(Color.parseColor("#FFFFFF"));
		slidingtabs.setIndicatorColor(Color.parseColor("#FFFFFF"));
		slidingtabs.setIndicatorHeight(5);
		slidingtabs.setBackgroundResource(R.color.tab_bg_color);

		imageLoader = new ImageLoader(getActivity());

		sibling_acc_rl.addOnItemTouchListener(
				new RecyclerItemClickListener(getContext(), sibling_acc_rl ,new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {

						// The position refers to siblingChildList, which is the same list the
						// adapter renders.
						slb_regId = siblingChildList.get(position).get("reg_id");
						slb_mcId = siblingChildList.get(position).get("mcid");

						slidingtabs.setVisibility(View.VISIBLE);
						pager.setVisibility(View.VISIBLE);


						// The IDs are stored with an empty-string prefix, so a missing key is
						// written as the text "null".
						ConfigApp.putkey(getActivity(), ConfigApp.SIBLING_REG_ID, ""+slb_regId);
						ConfigApp.putkey(getActivity(), ConfigApp.SIBLING_MC_ID, ""+slb_mcId);

						// A new adapter is built on every tap, so both report pages are recreated
						// for the chosen sibling, and the pager opens on the course-wise page.
						pageadapter = new ChildManagerSecondReportPageAdapter(getFragmentManager());
						pager.setAdapter(pageadapter);
						slidingtabs.setViewPager(pager);
						pager.setCurrentItem(0);
					}

					@Override
					public void onLongItemClick(View view, int position) {

					}

				}));

		return view;
	}



	/**
	 * Returns "true" on success, "No records found" for an empty response and "Something wrong"
	 * for any failure; onPostExecute shows the list only for "true".
	 */
	class Load_siblings extends AsyncTask<String, Void, String>{

		/**
		 * The result stays "true" unless a branch below replaces it.
		 */
		String ret = "true";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Fetching...");
			pd.show();
			// The list is cleared on the UI thread before the background work adds to it, so a
			// reload never duplicates entries.
			siblingChildList.clear();
		}

		@Override
		protected String doInBackground(String... params) {

			// If there is no network, arr keeps its previous value; when arr is still null, the
			// toString call below throws, and the outer catch turns that into "Something wrong".
			if(ConfigApp.isInternetAvailable(getActivity())){
				jParser = new JSONParser();
				arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL+"index.php/capp/get_sibling_ids_by_reg_id/" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));

				System.out.println("Child Reports URL : "+ConfigApp.BASEURL+"index.php/capp/get_sibling_ids_by_reg_id/" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));

				System.out.println("The Child Reports 1 :"+arr.toString());
			}

			try {
				System.out.println("The Child Reports 2 :"+arr.toString());

				// An empty array is reported as "No records found" rather than as an error.
				if(arr.length() > 0){
					try {

						HashMap<String, String> map;

						// Each element is one group carrying a siblings array, and all groups are
						// merged into one list; for example, groups with 2 and 1 siblings give 3
						// entries.
						for (int i = 0; i < arr.length(); i++) {
							values = arr.getJSONObject(i);

							System.out.println("The Child Reports 2 :"+values.toString());

							fatherID = values.getString("father_id");

							System.out.println("The Child Reports 3 :"+fatherID);

							jarr = values.getJSONArray("siblings");

							System.out.println("The Child Reports 4 :"+jarr.toString());

							for (int j = 0; j < jarr.length(); j++) {
								map = new HashMap<String,String>();
								jsonSiblingObj = jarr.getJSONObject(j);

								System.out.println("The Child Reports 5 :"+jsonSiblingObj.getString("reg_id").toString());


								// Each of the four fields is required, because getString throws
								// JSONException when one is missing.
								map.put("reg_id", jsonSiblingObj.getString("reg_id").toString());
								map.put("name", jsonSiblingObj.getString("name").toString());
								map.put("mcid", jsonSiblingObj.getString("mcid").toString());
								map.put("image_path", jsonSiblingObj.getString("image_path").toString());

								siblingChildList.add(map);
							}
						}
					} catch (JSONException e) {
						// A parse failure is sent as a non-fatal exception hit; entries added
						// before the failure remain in the list.
						t.send(new HitBuilders.ExceptionBuilder().setDescription(
								new StandardExceptionParser(getActivity(), null)
										.getDescription(Thread.currentThread().getName(), e))
								.setFatal(false).build());
						Log.e("Error Message", e.getMessage());
						ret= "Something wrong";
					}
				}else{
					ret = "No records found";
				}
			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder().setDescription(
						new StandardExceptionParser(getActivity(), null)
								.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false).build());
				ret= "Something wrong";
			}
			return ret;
		}

		/**
		 * Dismisses the progress dialog and shows the loaded siblings.
		 * **/
		@Override
		protected void onPostExecute(String result) {

			System.out.println("Get child two result : "+result.toString());
			// If the fragment has already left its activity, nothing is updated, not even the
			// dialog.
			if(getActivity() == null){
				Log.e(this.getClass().getSimpleName(), "Activity ended prematurely.");
				return;
			}
			// dismiss the dialog after loading the siblings
			if(pd!=null && pd.isShowing())
				pd.dismiss();

			if(result.equalsIgnoreCase("true")){
				// A "true" result can still give an empty list when every group has an empty
				// siblings array.
				if(!siblingChildList.isEmpty()){

					sibling_acc_cv.setVisibility(View.VISIBLE);
					sibling_atitle_tv.setText("Select child");

					recyclerViewLayoutManager = new LinearLayoutManager(getContext());
					sibling_acc_rl.setLayoutManager(recyclerViewLayoutManager);

					childManagerRecycleAdapter = new ChildManagerRecycleAdapter(getActivity(), siblingChildList);

					// The horizontal manager replaces the vertical one set above, so siblings
					// scroll sideways in a single row.
					horizontalLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
					sibling_acc_rl.setLayoutManager(horizontalLayout);

					sibling_acc_rl.setAdapter(childManagerRecycleAdapter);
					childManagerRecycleAdapter.notifyDataSetChanged();

				}else {
					sibling_atitle_tv.setText("No children");
					sibling_acc_cv.setVisibility(View.GONE);
				}


			}else{
				sibling_atitle_tv.setText("No children");
				sibling_acc_cv.setVisibility(View.GONE);
				// Every non-"true" result, including "No records found", shows the same toast.
				Toast.makeText(getContext(), "No children", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// This call is paired with reportActivityStop in onStop so that analytics track the
		// screen's visible time.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
}
