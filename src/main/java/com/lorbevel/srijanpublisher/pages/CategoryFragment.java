/*
 * Shows the courses of one category, either straight from a comma list of course ids or by first
 * looking up a category entry and then loading the courses it points to. The fragment arguments
 * select the path: course_id "y" loads the ids in list_id, and "n" first loads category entries
 * whose MAIN_CATEGORY_ID equals type, then loads the courses of the first match. Each loader
 * fetches JSON over Volley when the device is online and otherwise reads a bundled asset on an
 * AsyncTask. Both loaders append to the same parallel lists, which the chosen adapter reads by
 * position and the click handler uses to open LessonListFragment. onStop cancels pending work and
 * remembers whether a load was cut off, and onStart clears the lists and loads again in that case.
 */
package com.lorbevel.srijanpublisher.pages;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LandingPage_after;
import com.lorbevel.srijanpublisher.LandingPage_before;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {
	/**
	 * Receives its adapter only after the course lists are filled; which adapter it gets depends
	 * on CAT_ID.
	 */
	ListView list;
	/**
	 * These lists run in parallel, so index i in each describes the same course; both loaders
	 * append to all of them in the same order for each match, and the course ids sit in course_id,
	 * declared further down.
	 */
	ArrayList<String> courseslist,chapter_count,lesson_count,mcq_count,coursesImages,course_desc;
	/**
	 * Each entry holds CATEGORY_NAME and COURSE_ID for one category record whose MAIN_CATEGORY_ID
	 * matched the type argument; only the first entry's COURSE_ID is used to load courses.
	 */
	ArrayList<HashMap<String, String>> map_list;
	ProgressBar pbar2;

	RelativeLayout outer_layout,academic_banner;
	LinearLayout linearlayout;
	Fragment fragment;
	/**
	 * title is rewritten for the CoursePG page and used as the activity title; trimmedTitle is the
	 * text placed on the banner.
	 */
	String id,title="",exams="",trimmedTitle = "";
	View view;
	/**
	 * Category ids that select academicAdapter; loadCourseVolley appends the ids on each call, and
	 * the list is only read through contains(), so repeated adds do not change which adapter is
	 * chosen.
	 */
	ArrayList<String> category_list_filter = new ArrayList<String>();
	FragmentManager fragmentManager ;
	FragmentTransaction ftr;
	academicAdapter CBSE_TN;
	non_academic_adapter mNonAcademicAdapter;
	/**
	 * May arrive as a comma list; before a course load only the last id is kept, so "12,33"
	 * becomes "33", and that single id picks the adapter, colors and banner.
	 */
	String CAT_ID;
	ImageView banner_image;
	TextView ban_title, ban_desc;
	/**
	 * Parsing state shared by the Volley callbacks and the offline tasks; each loader overwrites
	 * arr and values with its own data.
	 */
	JSONParser jParser ;
	JSONObject jsonProductObject,values;
	JSONArray arr;
	ProgressDialog pDialog;
	/**
	 * Stream over the bundled asset, opened and closed inside the offline tasks' background work.
	 */
	InputStream is;
	String strarr[];
	/**
	 * Holds the page_call argument; "CoursePG" reformats the title in onCreateView and "LandingPG"
	 * makes academic rows add a class label to the banner.
	 */
	String lndPage = "";
	Tracker t;
	/**
	 * ret holds the text "Something went wrong" once the category load fails, and the online
	 * category callback tests for exactly that text.
	 */
	String ret = "", retCours = "";
	private String TAG = "CategoryFragment";
	/**
	 * Set when an entry of the comma-separated MC_ID preference equals the type argument; when
	 * true, a row click opens its lessons without the login checks.
	 */
	private boolean isNon_academic = false;
	/**
	 * Volley request tags, so onStop can cancel exactly the requests this fragment queued.
	 */
	private String tag_loadcategory = "load_category";
	private String tag_loadcourse = "load_course";

	public CategoryFragment() {
    }

	/**
	 * Kept so onStop can cancel a running offline load.
	 */
	private loadCoursesOfflineAsync coursesOfflineAsync;
	private loadCategoryOfflineAsync categoryOfflineAsync;
	/**
	 * The single back-stack listener this fragment registers; it is replaced on each row click and
	 * removed in onDestroy.
	 */
	private FragmentManager.OnBackStackChangedListener backStackListener;

	public void onCreate(Bundle ms)
	{
		super.onCreate(ms);
		// Makes ExceptionHandler the default handler for uncaught exceptions on every thread of
		// the process, set again each time this fragment is created.
		Thread.setDefaultUncaughtExceptionHandler( new ExceptionHandler(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, since the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.category_layout, container, false);

		GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		t = ((GoogleAnalyticsApp)getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("CategoryFragment");

		// Fabric is initialised with the activity before any ConfigApp.FabriclogUser call in this
		// class can run.
		Fabric.with(getActivity());
		// Stores this screen's tag under TAGSCREEN in the app's settings so other screens can read
		// which one is showing.
		ConfigApp.putkey(getActivity(), "TAGSCREEN", TAG);
		// Find the listview object with its layout id
		list = (ListView) view.findViewById(R.id.ListView1);
		pbar2 = (ProgressBar) view.findViewById(R.id.progressBar2);
		outer_layout = (RelativeLayout) view.findViewById(R.id.layout);
		linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);

		academic_banner = (RelativeLayout) view.findViewById(R.id.banner);
		banner_image = (ImageView) view.findViewById(R.id.banner_img);
		ban_title = (TextView) view.findViewById(R.id.banner_title);
		ban_desc = (TextView) view.findViewById(R.id.banner_desc);
		// Banner title and description stay hidden until a course load selects academicAdapter,
		// which makes both visible.
		ban_title.setVisibility(View.GONE);
		ban_desc.setVisibility(View.GONE);
		//process dialog
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading Content...");
		pDialog.setCancelable(false);

		// Read the fragment arguments
		CAT_ID =getArguments().getString("category_id");
		title =getArguments().getString("title");
		lndPage =getArguments().getString("page_call");
		// Defaults to the unchanged title, so the banner shows title as given unless the CoursePG
		// branch below rewrites it.
		trimmedTitle = title;

		System.out.println("Get Category Fragment 1 : " + CAT_ID);
		System.out.println("Get Category Fragment 2 : " + ConfigApp.getKey(getActivity(), ConfigApp.USER_CATEGORY));
		System.out.println("Get Category Fragment 3 : " + lndPage);

		Log.e("FLOW", ">>  CategoryFragment");
		Log.e("Original Title Tester",">>>" +title);

		// Only on CoursePG titles naming a board: the last two characters are taken as the class;
		// "CBSE 10" becomes "CBSE  - Class 10" (16 characters), which falls to the CBSE branch and
		// gives banner text "CBSE \n Class 10".
		if(!TextUtils.isEmpty(lndPage) && lndPage.equalsIgnoreCase("CoursePG")){
			if(title.contains("CBSE") || title.contains("Tamil Nadu Board") || title.contains("TN")){
				title = title.substring(0,title.length()-2)+ " - Class " +title.substring(title.length()-2,title.length());
				// A reformatted title longer than 20 characters keeps only its tail from index 19
				// on for the banner; the shorter ones rebuild a board name plus a line break.
				if(title.length() > 20){
					trimmedTitle = title.substring(19);
				}else if(title.contains("TN Board")){
					trimmedTitle = "Tamil Nadu Board" +" \n"+ title.substring(11);
				}else if(title.contains("CBSE")) {
					trimmedTitle = "CBSE" + " \n" + title.substring(7);
				}else {
					trimmedTitle = title.substring(7);
				}
			}
		}
		ban_title.setText(trimmedTitle);

		Log.e("Title Tester",">>>" +title);

		((LaunchingActivity) getActivity()).onSectionAttached(title);

		// Fresh lists per view, so a newly created view starts empty and the adapters built later
		// hold these instances.
		courseslist = new ArrayList<String>();
		coursesImages = new ArrayList<String>();
		course_id = new ArrayList<String>();
		map_list = new ArrayList<HashMap<String, String>>();
		course_desc = new ArrayList<String>();
		chapter_count = new ArrayList<String>();
		lesson_count = new ArrayList<String>();
		mcq_count = new ArrayList<String>();

		//Check the internet connectivity
		if (!ConfigApp.isInternetAvailable(getActivity())) {
			ConfigApp.networkAlerter(getActivity());
		}

		//load courses based on the category Id
		if (getArguments().getString("course_id").equalsIgnoreCase("y")) {
			// MC_ID is split on commas and compared to type ignoring case; one matching entry is
			// enough to mark the screen non-academic.
			String[] mc_list= ConfigApp.getKey(getActivity(), ConfigApp.MC_ID).toString().split(",");
			System.out.println("Get MC loadCourse 1 : " + ConfigApp.getKey(getActivity(), ConfigApp.MC_ID));
			System.out.println("Get MC loadCourse 2 : " + mc_list.toString());
			System.out.println("Get MC loadCourse 3 : " + getArguments().getString("type"));
			for (int i = 0; i < mc_list.length; i++) {
				System.out.println("Get MC loadCourse 4 : " + mc_list[i]);
				if (mc_list[i].equalsIgnoreCase(getArguments().getString("type"))) {
					System.out.println("Get MC loadCourse 5 : " + mc_list[i].toString());
					isNon_academic = true;
				}
			}

			Log.e("categ list_id ",">" +getArguments().getString("list_id"));
			// list_id is passed as a comma list and sets the order of rows: courses are listed in
			// the order their ids appear there.
			loadCourses(getArguments().getString("list_id"));

			// Kept for the click handler, which forwards it to the lesson list unless CAT_ID is
			// one of its fixed ids.
			exams =  getArguments().getString("exams");

		} else if (getArguments().getString("course_id").equalsIgnoreCase("n")) {
			Log.e("loadcategory() ",">" +getArguments().getString("course_id"));
			loadCategories();
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
				// A row opens its lessons when the screen is non-academic, when STATUS is not
				// "true", or when MC_ID or K_12 equals "guest"; in every other case the warning
				// dialog below is shown instead.
				if (isNon_academic || !(ConfigApp.getKey(getContext(), ConfigApp.STATUS).equalsIgnoreCase("true")) ||
						ConfigApp.getKey(getContext(), ConfigApp.MC_ID).equalsIgnoreCase("guest") ||
						ConfigApp.getKey(getContext(), ConfigApp.K_12).equalsIgnoreCase("guest")) {
					Log.e("course_name", courseslist.get(position));
					System.out.println("Get Category Fragment List 3 : " + (courseslist.get(position)));

					// Static field, so the chosen course name is visible to other classes after
					// this screen is gone.
					ConfigApp.shareClass = courseslist.get(position);
					Bundle bundle = new Bundle();
					// These locals hide the fields of the same names, so this transaction does not
					// touch the fields used by the loaders.
					FragmentManager fragmentManager = getFragmentManager();
					// create FragmentTransaction to begin fragment transaction
					FragmentTransaction ftr = fragmentManager.beginTransaction();

					// our own Fragment class
					Fragment fragment = new LessonListFragment();

					// Check for fragments Back stack entries
					fragmentManager.removeOnBackStackChangedListener(backStackListener);
					backStackListener = new FragmentManager.OnBackStackChangedListener() {
						public void onBackStackChanged() {
							// Whenever the back stack no longer has exactly two entries, the
							// activity title goes back to this fragment's title.
							if (fragmentManager.getBackStackEntryCount() != 2) {

								LaunchingActivity.mTitle = title;
							}
						}
					};
					fragmentManager.addOnBackStackChangedListener(backStackListener);

					//pass Course Id to next Fragment
					bundle.putString("course_id", course_id.get(position));
					bundle.putString("course_name", courseslist.get(position));
					// The last opened course id, name and exams flag are stored in settings so
					// they can be read later without this fragment.
					ConfigApp.putkey(getActivity(), ConfigApp.LASTVIEW_COURSEID, course_id.get(position));
					ConfigApp.putkey(getActivity(), ConfigApp.LASTVIEW_CNAME, courseslist.get(position));
					System.out.println("Get Category Fragment 3.1 : " + (course_id.get(position)));
					System.out.println("Get Category Fragment 3.2 : " + (courseslist.get(position)));
					System.out.println("Get Category Fragment 4 : " + getArguments().getString("course_id"));
					System.out.println("Get Category Fragment 5 : " + exams);

					if (getArguments().getString("course_id").equalsIgnoreCase("y")) {
						// For these fixed category ids exams is forced to "n"; for any other id
						// the exams argument passes through unchanged, which may be null.
						if (CAT_ID.equalsIgnoreCase("56") || CAT_ID.equalsIgnoreCase("57") || CAT_ID.equalsIgnoreCase("58") || CAT_ID.equalsIgnoreCase("59") || CAT_ID.equalsIgnoreCase("60")
								|| CAT_ID.equalsIgnoreCase("63") || CAT_ID.equalsIgnoreCase("64") || CAT_ID.equalsIgnoreCase("65") || CAT_ID.equalsIgnoreCase("66") || CAT_ID.equalsIgnoreCase("67")) {
							bundle.putString("exams", "n");
							ConfigApp.putkey(getActivity(), ConfigApp.LASTVIEW_EXAMS, "n");
						} else {
							bundle.putString("exams", exams);
							ConfigApp.putkey(getActivity(), ConfigApp.LASTVIEW_EXAMS, exams);
						}
					} else {
						System.out.println("Get Category Fragment 6 : " + title);
						// On the category path exams is "y" only when title equals one of these
						// two board names ignoring case, so a CoursePG title already rewritten
						// with " - Class" gets "n".
						if (title.equalsIgnoreCase("CBSE Board") || title.equalsIgnoreCase("Tamil Nadu Board")) {
							bundle.putString("exams", "y");
							ConfigApp.putkey(getActivity(), ConfigApp.LASTVIEW_EXAMS, "y");
						} else {
							bundle.putString("exams", "n");
							ConfigApp.putkey(getActivity(), ConfigApp.LASTVIEW_EXAMS, "n");
						}
					}

					// Integrate Bundle with fragments
					ftr.add(R.id.container, fragment);
					// Arguments are set before commit, which is when the transaction actually runs
					// and the new fragment reads them.
					fragment.setArguments(bundle);
					ftr.addToBackStack("Lessons");
					ftr.commit();
				}else{
					// Shown when none of the open conditions hold; confirming only dismisses it
					// and leaves the list as it is.
					new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
							.setTitleText("Note !")
							.setContentText("This course is not enabled for you! Please contact us")
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							}).show();
				}
			}


		});
		setHasOptionsMenu(false);
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		if(coursesOfflineAsync!=null){
			coursesOfflineAsync.cancel(true);
		}
		if(categoryOfflineAsync!=null){
			categoryOfflineAsync.cancel(true);
		}
		// A load cut off here still shows its dialog; onStart runs it again.
		if (pDialog != null && pDialog.isShowing()) {
			// This flag is the only thing onStart checks to decide on a reload.
			reloadOnStart = true;
			hideProgressDialog();
		}

		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
		// Volley does not deliver responses for cancelled requests, so a load stopped here never
		// fills the lists or shows its dialogs.
		GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_loadcategory);
		GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_loadcourse);
	}
	@Override
	public void onResume() {
		super.onResume();

		Log.e("Category Resume",title);

		LaunchingActivity.mTitle = title;
	}

	/**
	 * Set only in onStop when a load was still in progress, and cleared as soon as onStart acts on
	 * it.
	 */
	private boolean reloadOnStart = false;

	@Override
	public void onStart() {
		super.onStart();
		// Every loader appends, so the lists are cleared first; without this a reload would list
		// each course twice.
		if (reloadOnStart) {
			reloadOnStart = false;
			map_list.clear();
			courseslist.clear();
			course_id.clear();
			coursesImages.clear();
			chapter_count.clear();
			lesson_count.clear();
			mcq_count.clear();
			// Same routing as onCreateView, reading the same arguments, so the reload repeats the
			// original request.
			if (getArguments().getString("course_id").equalsIgnoreCase("y")) {
				loadCourses(getArguments().getString("list_id"));
			} else if (getArguments().getString("course_id").equalsIgnoreCase("n")) {
				loadCategories();
			}
		}
	}

	/** Loads a course's lists from the server when online, else from the bundled files. */
	private void loadCourses(String courseId) {
		if (ConfigApp.isInternetAvailable(getActivity())) {
			loadCourseVolley(courseId);
		} else {//offline mode
			// Stored in the field so onStop can cancel it; a later call replaces the reference.
			coursesOfflineAsync = new loadCoursesOfflineAsync();
			coursesOfflineAsync.execute(courseId);
		}
	}

	/** Loads the categories from the server when online, else from the bundled file. */
	private void loadCategories() {
		if (ConfigApp.isInternetAvailable(getActivity())) {
			loadCategoryVolley();
		} else {//offline mode
			// Also stored for onStop; its onPostExecute may itself call loadCourses, which starts
			// the course load.
			categoryOfflineAsync = new loadCategoryOfflineAsync();
			categoryOfflineAsync.execute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (backStackListener != null && getFragmentManager() != null) {
			getFragmentManager().removeOnBackStackChangedListener(backStackListener);
		}
	}

	/**
	 * Adapter of plain name rows whose background color comes from CAT_ID and position; for the
	 * listed ids position must stay below the length of the chosen palette, two or five entries.
	 */
	public class Categories_Adapter extends BaseAdapter {
	    Context context;
	    ArrayList<String> list;
		LayoutInflater inflater;
		String[] color1 = { "#f5b8d4","#f7c7dd" };
		String[] color2 = { "#9dbddf","#aac5e3" };
		String[] color3 = { "#97ce7b","#a1d288" };
		String[] color4 = { "#f79f6b","#f8a97b","#f9b48b","#fabe9b","#fac9ab" };
		String[] color5 = { "#fdc979","#fdd08a","#fdd69a","#feddab","#fee4bc" };
	    	            
	    Categories_Adapter(Context context, ArrayList<String> list) {
	        this.context = context;
	        this.list = list;
	    }
	    
	    /**
	     * Row count is the size of the name list passed to the constructor.
	     */
	    public int getCount() {
	       return list.size();
	    }
	    
	    public Object getItem(int position) {
	       return list.get(position);
	    }

	    /**
	     * Each row reports the same id, 0.
	     */
	    public long getItemId(int position) {
	       return 0;
	    }
	    
	    /**
	     * Recycled rows reuse convertView, so only a null convertView inflates a new layout; the
	     * inflater is fetched again on each call.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View row=convertView;
	        if(convertView==null)
	        {
	            row = new View(context);
	            row = inflater.inflate(R.layout.courses_adapter_layout, null);	         
	        }

	        TextView list_name = (TextView) row.findViewById(R.id.name);
	        list_name.setText(list.get(position));

			RelativeLayout rel_layout = (RelativeLayout) row.findViewById(R.id.adapter_layout);
			if (CAT_ID.equalsIgnoreCase("28")){
				// For these ids the palette is indexed by position, so CAT_ID "33" at position 3
				// colors the row with color4[3].
				rel_layout.setBackgroundColor(Color.parseColor(color1[position]));
			}else if (CAT_ID.equalsIgnoreCase("32")){
				rel_layout.setBackgroundColor(Color.parseColor(color2[position]));
			}else if (CAT_ID.equalsIgnoreCase("29")){
				rel_layout.setBackgroundColor(Color.parseColor(color3[position]));
			}else if (CAT_ID.equalsIgnoreCase("33")){
				rel_layout.setBackgroundColor(Color.parseColor(color4[position]));
			}else if (CAT_ID.equalsIgnoreCase("30")){
				rel_layout.setBackgroundColor(Color.parseColor(color5[position]));
			}else if (CAT_ID.equalsIgnoreCase("34")){
				rel_layout.setBackgroundColor(Color.parseColor(color1[position]));
			}else if (CAT_ID.equalsIgnoreCase("35")){
				rel_layout.setBackgroundColor(Color.parseColor(color2[position]));
			}else if (CAT_ID.equalsIgnoreCase("36")){
				rel_layout.setBackgroundColor(Color.parseColor(color3[position]));
			}else if (CAT_ID.equalsIgnoreCase("37")){
				rel_layout.setBackgroundColor(Color.parseColor(color4[position]));
			}else if (CAT_ID.equalsIgnoreCase("38")){
				rel_layout.setBackgroundColor(Color.parseColor(color5[position]));
			}else{
				// Any other category alternates two gray backgrounds by even and odd position and
				// forces black text.
				if(position % 2 == 0){
					rel_layout.setBackgroundColor(Color.parseColor("#e2e2e2"));
				}else{
					rel_layout.setBackgroundColor(Color.parseColor("#F5F5F5"));
				}
				list_name.setTextColor(Color.BLACK);
			}
	 
	        return row;
	    }
	    
	}

	/**
	 * Course ids, kept parallel to courseslist; the click handler passes the clicked entry to the
	 * lesson list.
	 */
	ArrayList<String> course_id;

	//Display Courses adapter with custom list view
	public class academicAdapter extends BaseAdapter  {
	    Context context;
		ArrayList<String> cname_list;
		ArrayList<String> courseid_list;
		ArrayList<String> chapters_count;
		ArrayList<String> lessons_count;
		ArrayList<String> mcqs_count;
		ArrayList<String> courses_desc;
		LayoutInflater inflater;
		TextView chap_text,lesson_text,mcqtext;
		TextView coursename,chapters,lessons,mcqs,syls_temp_name;
		ImageView icons;
		/**
		 * Icons are indexed by row position; acad9_8 repeats acad9 so eight rows can be drawn.
		 */
		public Integer[] acad6={R.drawable.acad_science,R.drawable.acad_maths};
		public Integer[] acad9={R.drawable.acad_physics,R.drawable.acad_chemistry,R.drawable.acad_biology,R.drawable.acad9_maths};
		public Integer[] acad9_8={R.drawable.acad_physics,R.drawable.acad_chemistry,R.drawable.acad_biology,R.drawable.acad9_maths,
				R.drawable.acad_physics,R.drawable.acad_chemistry,R.drawable.acad_biology,R.drawable.acad9_maths};
		/**
		 * A row's name color is entry [position] and its label color entry [position+2] in cb6 or
		 * [position+4] in cb9, so position 1 takes cb6[1] and cb6[3].
		 */
		String[] cb6 = {"#ae0771","#096bb6","#04765d","#b97909"};
		String[] cb9 = {"#e1244a","#f25c29","#628715","#096bb6","#103191","#04765d","#5c45b1","#b97909"};
		String[] cb9_16 = {"#e1244a","#f25c29","#628715","#096bb6","#103191","#04765d","#5c45b1","#b97909",
				"#e1244a","#f25c29","#628715","#096bb6","#103191","#04765d","#5c45b1","#b97909"};
	    	            
	    /**
	     * Stores references to the fragment's own lists, not copies, so items the loaders append
	     * show up in later getView calls.
	     */
	    academicAdapter(Context context, ArrayList<String> courseid_list, ArrayList<String> cname_list, ArrayList<String> chapters_count, ArrayList<String> lessons_count,ArrayList<String> mcqs_count) {
	        this.context = context;
			this.courseid_list = courseid_list;
	        this.cname_list = cname_list;
			this.chapters_count = chapters_count;
			this.lessons_count = lessons_count;
			this.mcqs_count = mcqs_count;
	    }
	    
	    public int getCount() {
	       return cname_list.size();
	    }
	    
	    public Object getItem(int position) {
	       return cname_list.get(position);
	    }

	    public long getItemId(int position) {
	       return 0;
	    }
	    
	    /**
	     * Binds one row: resets the syllabus label, fills name and counts, then applies the
	     * category branch; the shared widget fields are reassigned on each call.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        View row=convertView;
	        
	        if(convertView==null)
	        {
	            row = new View(context);
	            row = inflater.inflate(R.layout.academic_adapter, null);	         
	            // The label's first background is saved in the row's tag when it is inflated, so a
	            // recycled row can restore it after a maroon background was set.
	            row.setTag(R.id.syls_temp_name, row.findViewById(R.id.syls_temp_name).getBackground());
	        }

	        chap_text = (TextView) row.findViewById(R.id.chaptext);
	        lesson_text = (TextView)row.findViewById(R.id.lesstext);
	        mcqtext = (TextView)row.findViewById(R.id.mcqtext);
	        icons = (ImageView)row.findViewById(R.id.icons);
	        coursename = (TextView) row.findViewById(R.id.name);
			syls_temp_name = (TextView) row.findViewById(R.id.syls_temp_name);
			// Reset on every bind so a recycled row does not keep another course's syllabus label
			// or maroon background.
			syls_temp_name.setVisibility(View.GONE);
			syls_temp_name.setBackground((Drawable) row.getTag(R.id.syls_temp_name));

			// Mark the syllabus year for specific courses
			if(courseid_list.get(position).equalsIgnoreCase("205")){
				syls_temp_name.setVisibility(View.VISIBLE);
				syls_temp_name.setText("New Syllabus 2018 - 19");
			}else if(courseid_list.get(position).equalsIgnoreCase("99")){
				syls_temp_name.setVisibility(View.VISIBLE);
				syls_temp_name.setText("Old Syllabus 2017 - 18");
				syls_temp_name.setBackground(getResources().getDrawable(R.drawable.grad_maroon));

			}else if(courseid_list.get(position).equalsIgnoreCase("209")){
				syls_temp_name.setVisibility(View.VISIBLE);
				syls_temp_name.setText("New Syllabus 2018 - 19");
			}else if(courseid_list.get(position).equalsIgnoreCase("116")){
				syls_temp_name.setVisibility(View.VISIBLE);
				syls_temp_name.setText("Old Syllabus 2017 - 18");
				syls_temp_name.setBackground(getResources().getDrawable(R.drawable.grad_maroon));
			}

			System.out.println("Get CategoryFragment cnamelist 1 : " + (cname_list.get(position).toString()));

	        	// Names containing "CBSE" are shown from index 15 on, and on LandingPG characters
	        	// 13 and 14 become the class on the banner; the name must be at least 15
	        	// characters long.
	        	if(cname_list.get(position).toString().contains("CBSE")){
					if(!TextUtils.isEmpty(lndPage) && lndPage.equalsIgnoreCase("LandingPG")) {
						String clslabel = cname_list.get(position).substring(13, 15);
						System.out.println("Get CategoryFragment cnamelist 2.1.0 : " + (clslabel));
						// Each bound CBSE or Tamil Nadu row rewrites the banner title, so it ends
						// up with the class of the last row drawn.
						ban_title.setText(trimmedTitle + "\nClass " + clslabel);
					}
					System.out.println("Get CategoryFragment cnamelist 2 : " + (cname_list.get(position).substring(15)));
	        		coursename.setText(cname_list.get(position).substring(15));

				System.out.println("Get CategoryFragment cnamelist 2.1 : " + (cname_list.get(position)));
				System.out.println("Get CategoryFragment cnamelist 2.2 : " + (coursename.getText().toString()));

	        	}
	        	else if(cname_list.get(position).toString().contains("Tamil Nadu")){
				if(!TextUtils.isEmpty(lndPage) && lndPage.equalsIgnoreCase("LandingPG")){
					String clslabel = cname_list.get(position).substring(19, 21);
					System.out.println("Get CategoryFragment cnamelist 2.1.2 : " + (clslabel));
					ban_title.setText(trimmedTitle +"\nClass "+ clslabel);
				}
				System.out.println("Get CategoryFragment cnamelist 3 : " + (cname_list.get(position).substring(21)));
				coursename.setText(cname_list.get(position).substring(21));
				System.out.println("Get CategoryFragment cnamelist 3.1 : " + (cname_list.get(position)));
				System.out.println("Get CategoryFragment cnamelist 3.2 : " + (coursename.getText().toString()));

			}

			chapters = (TextView) row.findViewById(R.id.chapters);
			chapters.setText(chapters_count.get(position));

			lessons = (TextView) row.findViewById(R.id.lessons);
			lessons.setText(lessons_count.get(position));

			mcqs = (TextView) row.findViewById(R.id.mcqs);
			// Reads the fragment's mcq_count list directly; the constructor receives that same
			// list.
			mcqs.setText(mcq_count.get(position));

			
			//Check Category
			if (CAT_ID.equalsIgnoreCase("56")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb1));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("57")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb2));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("58")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb3));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("59")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb4));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("60")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb5));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("28")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb6));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("32")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb7));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("29")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb8));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("33")) {
				// These category branches also fill the banner description and switch to the cb9
				// palette and acad9 icons, with label colors four entries past the name color.
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb9));
				ban_desc.setText("Physics - Chemistry \nBiology - Mathematics");
				coursename.setTextColor(Color.parseColor(cb9[position]));
				chap_text.setTextColor(Color.parseColor(cb9[position+4]));
				lesson_text.setTextColor(Color.parseColor(cb9[position+4]));
				mcqtext.setTextColor(Color.parseColor(cb9[position+4]));
				Picasso.with(getActivity()).load(acad9[position]).into(icons);
			}
			else if (CAT_ID.equalsIgnoreCase("30")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb10));
				ban_desc.setText("Physics - Chemistry \nBiology - Mathematics");
				coursename.setTextColor(Color.parseColor(cb9[position]));
				chap_text.setTextColor(Color.parseColor(cb9[position+4]));
				lesson_text.setTextColor(Color.parseColor(cb9[position+4]));
				mcqtext.setTextColor(Color.parseColor(cb9[position+4]));
				Picasso.with(getActivity()).load(acad9[position]).into(icons);
			}else if (CAT_ID.equalsIgnoreCase("63")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb1));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("64")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb2));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("65")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb3));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("66")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb4));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("67")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb5));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("34")) {
				System.out.println("Get Category Fragment courseID 1222 : " + courseid_list.get(position).toString());
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb6));
				coursename.setTextColor(Color.parseColor(cb9[position]));
				Picasso.with(getActivity()).load(acad9[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb9[position+4]));
				lesson_text.setTextColor(Color.parseColor(cb9[position+4]));
				mcqtext.setTextColor(Color.parseColor(cb9[position+4]));
			}
			else if (CAT_ID.equalsIgnoreCase("35")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb7));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("36")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb8));
				coursename.setTextColor(Color.parseColor(cb6[position]));
				Picasso.with(getActivity()).load(acad6[position]).into(icons);
				chap_text.setTextColor(Color.parseColor(cb6[position + 2]));
				lesson_text.setTextColor(Color.parseColor(cb6[position + 2]));
				mcqtext.setTextColor(Color.parseColor(cb6[position + 2]));
			}
			else if (CAT_ID.equalsIgnoreCase("37")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb9));
				ban_desc.setText("Physics - Chemistry \nBiology - Mathematics");
				// This id uses the 16-entry palette and 8-entry icon array, allowing more rows
				// than cb9 and acad9.
				coursename.setTextColor(Color.parseColor(cb9_16[position]));
				chap_text.setTextColor(Color.parseColor(cb9_16[position+4]));
				lesson_text.setTextColor(Color.parseColor(cb9_16[position+4]));
				mcqtext.setTextColor(Color.parseColor(cb9_16[position+4]));
				Picasso.with(getActivity()).load(acad9_8[position]).into(icons);
			}
			else if (CAT_ID.equalsIgnoreCase("38")) {
				academic_banner.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grad_cb10));
				ban_desc.setText("Physics - Chemistry \nBiology - Mathematics");
				coursename.setTextColor(Color.parseColor(cb9[position]));
				chap_text.setTextColor(Color.parseColor(cb9[position+4]));
				lesson_text.setTextColor(Color.parseColor(cb9[position+4]));
				mcqtext.setTextColor(Color.parseColor(cb9[position+4]));
				Picasso.with(getActivity()).load(acad9[position]).into(icons);
			}
			
	        return row;
	    }
	    
	}

	//Loads the category list from the server
	private void loadCategoryVolley() {

		// On success the dialog stays up into the course load, which is what hides it once the
		// courses are shown.
		showProgressDialog("Loading Content...");

		final String LDCG_URL = ConfigApp.BASEURL+"index.php/capp/category_list";

		StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
				LDCG_URL, new Response.Listener< String >() {

			@Override
			public void onResponse(String response) {
				System.out.println("loadCategory Response 1 : " +response);
				Log.d(TAG, "ldcategory Response is Success");

				try {
					// The response body must be a JSON array; anything else throws and ends in the
					// outer catch, which sets the error text.
					arr = new JSONArray(response);

					if (arr.length() > 0) {
						try {
							for (int i = 0; i < arr.length(); i++) {
								jsonProductObject = arr.getJSONObject(i);

								// One map per record; it is added to map_list only when its
								// MAIN_CATEGORY_ID matches type.
								HashMap<String, String> catObj = new HashMap<String, String>();

								// MC_ID is read and split again for each record, and a matching
								// entry also sets isNon_academic for the click handler.
								String[] mc_list = ConfigApp.getKey(getActivity(), ConfigApp.MC_ID).toString().split(",");
								for (int j = 0; j < mc_list.length; j++) {
									if (mc_list[j].equalsIgnoreCase(getArguments().getString("type"))) {
										isNon_academic = true;
										if (jsonProductObject.getString("MAIN_CATEGORY_ID").toString().equalsIgnoreCase(getArguments().getString("type"))){
											catObj.put("CATEGORY_NAME",jsonProductObject.getString("CATEGORY_NAME").toString().trim());
											catObj.put("COURSE_ID",jsonProductObject.getString("COURSE_ID").toString().trim());
											map_list.add(catObj);
										}
									}
								}

								// This match on MAIN_CATEGORY_ID applies whether or not MC_ID
								// contains type.
								if (jsonProductObject.getString("MAIN_CATEGORY_ID").toString().equalsIgnoreCase(getArguments().getString("type"))){
									catObj.put("CATEGORY_NAME",jsonProductObject.getString("CATEGORY_NAME").toString().trim());
									catObj.put("COURSE_ID",jsonProductObject.getString("COURSE_ID").toString().trim());
									map_list.add(catObj);
								}
							}
						} catch (JSONException e) {
							ret = "Something went wrong";
							ConfigApp.FabriclogUser(getActivity(), e);
							e.printStackTrace();
						}
					}else{
						ret = "Something went wrong";
					}
				} catch (Exception e) {
					ret = "Something went wrong";
					ConfigApp.FabriclogUser(getActivity(), e);
					e.printStackTrace();
				}

				// The error dialog offers one button, which pushes a landing page chosen by STATUS
				// instead of retrying this load.
				if (ret.equalsIgnoreCase("Something went wrong")) {
					AlertDialog.Builder myAlert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
					myAlert.setTitle("Alert..!");
					myAlert.setCancelable(false);
					myAlert.setIcon(R.drawable.ic_error_outline);
					myAlert.setMessage("We had some problems with your last request. server resopnse is : " + ret);
					myAlert.setPositiveButton("Try Again",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

									if(!ConfigApp.getKey(getActivity(),ConfigApp.STATUS).equalsIgnoreCase("true")) {
										fragment = new LandingPage_before();
									}else{
										fragment = new LandingPage_after();
									}
									fragmentTransaction.add(R.id.container,fragment);
									fragmentTransaction.addToBackStack("Main");
									fragmentTransaction.commit();
									arg0.dismiss();
								}
							});
					AlertDialog dialog = myAlert.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();

				}else {
					//Check category list is not empty
					if (map_list.size() != 0) {
						loadCourses(map_list.get(0).get("COURSE_ID").toString());
					} else {
						Toast.makeText(getActivity(), "Server response"+ret+",\n try again", Toast.LENGTH_SHORT).show();
					}
				}
				// The dialog is hidden here only when no course load follows; otherwise
				// loadCourses owns it from here.
				if (ret.equalsIgnoreCase("Something went wrong") || map_list.size() == 0) {
					hideProgressDialog();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				Log.d(TAG, "ldcategory Error: " + error.getMessage());
				Toast.makeText(getActivity(), "Server error, try again",
						Toast.LENGTH_SHORT).show();
			}
		});


		// Adding request to request queue
		GoogleAnalyticsApp.getInstance().addToRequestQueue(jsonObjReq,tag_loadcategory);

	}


	/**
	 * Calls while the dialog is already up keep its current message, so a course load after a
	 * category load does not change the text.
	 */
	private void showProgressDialog(String msg) {
		if (!pDialog.isShowing()) {
			pDialog.setMessage(msg);
			pDialog.show();
		}
	}

	/**
	 * Checks first so calling it when nothing is showing does nothing.
	 */
	private void hideProgressDialog() {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}


	//to parse course list received from server
	private void loadCourseVolley(final String stringList) {

		showProgressDialog("Loading Courses...");

		System.out.println("loadCourse catid : " + CAT_ID);
		// Only the last id of a comma list is requested and used to pick the adapter.
		if (CAT_ID.contains(",")) {
			String[] splitCat = CAT_ID.split(",");
			CAT_ID = splitCat[splitCat.length - 1];
		}

		category_list_filter.add("28");
		category_list_filter.add("29");
		category_list_filter.add("30");
		category_list_filter.add("32");
		category_list_filter.add("33");
		category_list_filter.add("34");
		category_list_filter.add("35");
		category_list_filter.add("36");
		category_list_filter.add("37");
		category_list_filter.add("38");
		category_list_filter.add("56");
		category_list_filter.add("57");
		category_list_filter.add("58");
		category_list_filter.add("59");
		category_list_filter.add("60");
		category_list_filter.add("63");
		category_list_filter.add("64");
		category_list_filter.add("65");
		category_list_filter.add("66");
		category_list_filter.add("67");


		// Requests the courses of that single category; only courses whose ids appear in
		// stringList are kept.
		final String COUT_URL = ConfigApp.BASEURL+"index.php/capp/course_list_by_category/"+CAT_ID;

		StringRequest courseJsonArryReq = new StringRequest(Request.Method.GET,
				COUT_URL, new Response.Listener< String >() {

			@Override
			public void onResponse(String response) {
				System.out.println("loadCourse Response 1 : " +response);
				Log.d(TAG, "ldcourse Response is Success");
				try {

					arr = new JSONArray(response);

					System.out.println("loadCourse strlist : " +stringList);
					strarr = stringList.split(",");
					for(int i=0;i>strarr.length;i++){
						System.out.println("loadCourse strlist for : " + strarr[i]);
					}

					for(int j=0;j<strarr.length;j++) {

						for (int i = 0; i < arr.length(); i++) {
							values = arr.getJSONObject(i);
							// getString throws JSONException on a missing key, which ends parsing
							// in the catch below; the entries appended before that stay.
							id = values.getString("COURSE_ID");
							if (id.equalsIgnoreCase(strarr[j])) {
								Log.e("COURSES ID >>", values.getString("COURSE_ID"));
								courseslist.add(values.getString("COURSE_NAME"));
								course_id.add(values.getString("COURSE_ID"));
								coursesImages.add(values.getString("DEMO_LOGO_URL"));
								chapter_count.add(values.getString("CHAPTER_COUNT"));
								Log.e("CHAPTER_COUNT >>", ">>" +values.getString("CHAPTER_COUNT"));
								lesson_count.add(values.getString("LESSON_COUNT"));
								//if mcq value is available or else add 0 on the value.
								if (!values.isNull("MCQ_COUNT")) {
									mcq_count.add(values.getString("MCQ_COUNT"));
								} else {
									mcq_count.add("0");
								}
							}
						}
					}

					for(String cidlist_data: course_id) {
						System.out.println("Get loadCourse cidlist 33 : " + (cidlist_data));
					}

				}catch(JSONException e){
					ConfigApp.FabriclogUser(getActivity(), e);
					e.printStackTrace();
				}

				for (int i = 0; i < courseslist.size(); i++) {
					System.out.println("Get loadCourse courseorder : " + (courseslist.get(i)));
				}

				// Runs even after a parse failure, so whatever was parsed is shown; the adapter is
				// chosen from CAT_ID.
				try {
					list.setVisibility(View.VISIBLE);

					//Load listview Adapter
					if (CAT_ID.equalsIgnoreCase("39")) {
						ArrayList<String> courses_desc = new ArrayList<String>();
						courses_desc.add("life_health");
						courses_desc.add("life_exam");
						courses_desc.add("life_interpersonal");
						courses_desc.add("life_morality");
						courses_desc.add("life_creative");
						courses_desc.add("life_diet");
						courses_desc.add("life_motivation");
						courses_desc.add("life_environment");
						courses_desc.add("life_teenage");
						courses_desc.add("life_traffic");
						banner_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.life_banner));
						mNonAcademicAdapter = new non_academic_adapter(getActivity(), "LIFE", courseslist, chapter_count, lesson_count, coursesImages);
						list.setAdapter(mNonAcademicAdapter);
					} else if (CAT_ID.equalsIgnoreCase("55")) {
						banner_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.century_banner));
						mNonAcademicAdapter = new non_academic_adapter(getActivity(), "CENTURY", courseslist, chapter_count, lesson_count, coursesImages);
						list.setAdapter(mNonAcademicAdapter);
					} else if (CAT_ID.equalsIgnoreCase("50")) {
						ArrayList<String> courses_desc = new ArrayList<String>();
						courses_desc.add("communication");
						courses_desc.add("time_management");
						courses_desc.add("presentation");
						courses_desc.add("job");
						courses_desc.add("team");
						courses_desc.add("leadership");
						courses_desc.add("customer_service");

						banner_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.soft_banner));
						mNonAcademicAdapter = new non_academic_adapter(getActivity(), "SOFT", courseslist, chapter_count, lesson_count, coursesImages);
						list.setAdapter(mNonAcademicAdapter);
					} else if (CAT_ID.equalsIgnoreCase("31")) {
						ArrayList<String> courses_desc = new ArrayList<String>();
						courses_desc.add("english_basic");
						courses_desc.add("english_basic");
						courses_desc.add("english_basic");
						courses_desc.add("english_intermediate");
						courses_desc.add("english_intermediate");
						courses_desc.add("english_intermediate");
						courses_desc.add("english_advanced");
						courses_desc.add("english_advanced");
						courses_desc.add("english_advanced");
						courses_desc.add("english_basic");
						courses_desc.add("english_intermediate");

						banner_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.eng_banner));
						mNonAcademicAdapter = new non_academic_adapter(getActivity(), "ENGLISH", courseslist, chapter_count, lesson_count, coursesImages);
						list.setAdapter(mNonAcademicAdapter);

					} else if(category_list_filter.contains(CAT_ID)){
						ban_title.setVisibility(View.VISIBLE);
						ban_desc.setVisibility(View.VISIBLE);
						banner_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.banner_class_6_large));
						CBSE_TN = new academicAdapter(getActivity(), course_id, courseslist, chapter_count, lesson_count,mcq_count);
						list.setAdapter(CBSE_TN);

					}else{
						banner_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.software_banner));
						mNonAcademicAdapter = new non_academic_adapter(getActivity(), "SOFTWARE", courseslist, chapter_count, lesson_count, coursesImages);
						list.setAdapter(mNonAcademicAdapter);
					}
				}catch(Exception e){
					ConfigApp.FabriclogUser(getActivity(), e);
					e.printStackTrace();
					fragmentManager = getFragmentManager();
					ftr=fragmentManager.beginTransaction();

					fragment = new LandingPage_before();
					ftr.add(R.id.container,fragment);
					ftr.addToBackStack("Main");
					ftr.commit();
				}

				// Closes the dialog opened by this load or kept open from the category load.
				hideProgressDialog();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "loadCourse Error: " + error.getMessage());

				hideProgressDialog();
				fragmentManager = getFragmentManager();
				ftr = fragmentManager.beginTransaction();

				fragment = new LandingPage_before();
				ftr.add(R.id.container,fragment);
				ftr.addToBackStack("Main");
				ftr.commit();

				Toast.makeText(getActivity(), "Server error, try again",
						Toast.LENGTH_SHORT).show();
			}
		});
		// Adding request to request queue
		GoogleAnalyticsApp.getInstance().addToRequestQueue(courseJsonArryReq,tag_loadcourse);

	}

	// Get Courses from assets
	class loadCoursesOfflineAsync extends AsyncTask<String, Void, String> {
		/**
		 * These fields hide the fragment's fields of the same names, so the background thread
		 * writes its own id and strarr; arr, values and is are still the fragment's.
		 */
		String id;
		String[] strarr;
		String ret = "";
		ArrayList<String> category_list_filter;

		protected void onPreExecute() {
			super.onPreExecute();

			Log.e("TESTER",CAT_ID);

			// Runs on the UI thread before the background work, reducing a comma list in CAT_ID to
			// its last id just as the online loader does.
			if(CAT_ID.contains(",")){
				String[] splitCat = CAT_ID.split(",");
				CAT_ID = splitCat[splitCat.length-1];
			}

		}

		@Override
		protected String doInBackground(String... params) {

			// A fresh list per task, so the filter here never grows across reloads.
			category_list_filter = new ArrayList<String>();

			try {
				// getActivity() is called from the background thread; the asset stays open only
				// until parsing ends.
				AssetManager assetManager = getActivity().getAssets();
				is = assetManager.open("courses.json");
			} catch (IOException e) {
				e.printStackTrace();
			}
			category_list_filter.add("28");
			category_list_filter.add("29");
			category_list_filter.add("30");
			category_list_filter.add("32");
			category_list_filter.add("33");
			category_list_filter.add("34");
			category_list_filter.add("35");
			category_list_filter.add("36");
			category_list_filter.add("37");
			category_list_filter.add("38");
			category_list_filter.add("56");
			category_list_filter.add("57");
			category_list_filter.add("58");
			category_list_filter.add("59");
			category_list_filter.add("60");
			category_list_filter.add("63");
			category_list_filter.add("64");
			category_list_filter.add("65");
			category_list_filter.add("66");
			category_list_filter.add("67");

			// Parsing happens only if the device is still offline when this runs; otherwise arr
			// keeps whatever value it held before.
			if (!ConfigApp.isInternetAvailable(getActivity())) {
				jParser = new JSONParser(is);
				arr = jParser.getJSONArraydata();
			}
			// The stream is closed whether or not it was parsed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				Log.e("COURSES params>",params[0]);
				strarr = params[0].split(",");
				for(int i=0;i>strarr.length;i++){
					Log.e("COURSES STRARR>",strarr[i]);
				}

				// Outer loop over requested ids, so rows keep the order of the comma list given to
				// execute.
				for(int j=0;j<strarr.length;j++) {

					for (int i = 0; i < arr.length(); i++) {
						values = arr.getJSONObject(i);
						id = values.getString("COURSE_ID");
						if (id.equalsIgnoreCase(strarr[j])) {
							Log.e("COURSES ID >>", values.getString("COURSE_ID"));
							// These appends run off the UI thread into the lists the adapter
							// reads; the adapter is only set in onPostExecute.
							courseslist.add(values.getString("COURSE_NAME"));
							course_id.add(values.getString("COURSE_ID"));

							coursesImages.add(values.getString("DEMO_LOGO_URL"));
							chapter_count.add(values.getString("CHAPTER_COUNT"));
							Log.e("CHAPTER_COUNT >>", ">>" + values.getString("CHAPTER_COUNT"));

							lesson_count.add(values.getString("LESSON_COUNT"));
							if (values.isNull("MCQ_COUNT")) {
								mcq_count.add("0");
							} else {
								mcq_count.add(values.getString("MCQ_COUNT"));
							}

						}
					}
				}

				for(String cidlist_data: course_id) {
					System.out.println("Get Category Fragment aa 333 : " + (cidlist_data));
				}

			}catch(JSONException e){
				e.printStackTrace();
			}
			// Returns ret unchanged; onPostExecute does not branch on it.
			return ret;
		}

		protected void onPostExecute(String ret) {
			super.onPostExecute(ret);

			for (int i = 0; i < courseslist.size(); i++) {
				Log.e("COURSES ORDER Final>", courseslist.get(i));
			}

			try {
				// Closes the dialog opened by the category load, if one is showing.
				pDialog.dismiss();

				list.setVisibility(View.VISIBLE);
				//Load listview Adapter
				if (CAT_ID.equalsIgnoreCase("39")) {
					ArrayList<String> courses_desc = new ArrayList<String>();
					courses_desc.add("life_health");
					courses_desc.add("life_exam");
					courses_desc.add("life_interpersonal");
					courses_desc.add("life_morality");
					courses_desc.add("life_creative");
					courses_desc.add("life_diet");
					courses_desc.add("life_motivation");
					courses_desc.add("life_environment");
					courses_desc.add("life_teenage");
					courses_desc.add("life_traffic");
					banner_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.life_banner));
					mNonAcademicAdapter = new non_academic_adapter(getActivity(), "LIFE", courseslist, chapter_count, lesson_count, coursesImages);
					list.setAdapter(mNonAcademicAdapter);
				} else if (CAT_ID.equalsIgnoreCase("55")) {
					banner_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.century_banner));
					mNonAcademicAdapter = new non_academic_adapter(getActivity(), "CENTURY", courseslist, chapter_count, lesson_count, coursesImages);
					list.setAdapter(mNonAcademicAdapter);
				} else if (CAT_ID.equalsIgnoreCase("50")) {
					ArrayList<String> courses_desc = new ArrayList<String>();
					courses_desc.add("communication");
					courses_desc.add("time_management");
					courses_desc.add("presentation");
					courses_desc.add("job");
					courses_desc.add("team");
					courses_desc.add("leadership");
					courses_desc.add("customer_service");

					banner_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.soft_banner));
					mNonAcademicAdapter = new non_academic_adapter(getActivity(), "SOFT", courseslist, chapter_count, lesson_count, coursesImages);
					list.setAdapter(mNonAcademicAdapter);
				} else if (CAT_ID.equalsIgnoreCase("31")) {
					ArrayList<String> courses_desc = new ArrayList<String>();
					courses_desc.add("english_basic");
					courses_desc.add("english_basic");
					courses_desc.add("english_basic");
					courses_desc.add("english_intermediate");
					courses_desc.add("english_intermediate");
					courses_desc.add("english_intermediate");
					courses_desc.add("english_advanced");
					courses_desc.add("english_advanced");
					courses_desc.add("english_advanced");
					courses_desc.add("english_basic");
					courses_desc.add("english_intermediate");

					banner_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.eng_banner));
					mNonAcademicAdapter = new non_academic_adapter(getActivity(), "ENGLISH", courseslist, chapter_count, lesson_count, coursesImages);
					list.setAdapter(mNonAcademicAdapter);

				} else if(category_list_filter.contains(CAT_ID)){
					ban_title.setVisibility(View.VISIBLE);
					ban_desc.setVisibility(View.VISIBLE);
					banner_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.banner_class_6_large));
					CBSE_TN = new academicAdapter(getActivity(), course_id, courseslist, chapter_count, lesson_count,mcq_count);
					list.setAdapter(CBSE_TN);

				}else{
					banner_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.software_banner));
					mNonAcademicAdapter = new non_academic_adapter(getActivity(), "SOFTWARE", courseslist, chapter_count, lesson_count, coursesImages);
					list.setAdapter(mNonAcademicAdapter);
				}
			}catch(Exception e){
				e.printStackTrace();
				fragmentManager = getFragmentManager();
				ftr=fragmentManager.beginTransaction();

				fragment = new LandingPage_before();
				ftr.add(R.id.container,fragment);
				ftr.addToBackStack("Main");
				ftr.commit();
			}

		}
	}

	//Get Category from local JSON file
	class loadCategoryOfflineAsync extends AsyncTask<Void, Void, String> {
		String ret = "";

		protected void onPreExecute() {
			super.onPreExecute();

			// Shown directly rather than through showProgressDialog, so the message stays whatever
			// was set before.
			pDialog.show();

		}

		@Override
		protected String doInBackground(Void... voids) {

			try {
				AssetManager assetManager = getActivity().getAssets();
				is = assetManager.open("category.json");
			} catch (IOException e) {
				ConfigApp.FabriclogUser(getActivity(), e);
				e.printStackTrace();
			}

			if (!ConfigApp.isInternetAvailable(getActivity())) {
				jParser = new JSONParser(is);
				// If the device came online in the meantime, arr is not parsed here and keeps its
				// earlier value.
				arr = jParser.getJSONArraydata();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}


			try {
				// A null arr throws NullPointerException here, which the outer catch turns into
				// the error text.
				if (arr.length() > 0) {
					try {
						for (int i = 0; i < arr.length(); i++) {
							jsonProductObject = arr.getJSONObject(i);

							HashMap<String, String> catObj = new HashMap<String, String>();

							// Same matching as the online loader: a record is kept when
							// MAIN_CATEGORY_ID equals type, and a matching MC_ID entry also sets
							// isNon_academic.
							String[] mc_list = ConfigApp.getKey(getActivity(), ConfigApp.MC_ID).toString().split(",");
							for (int j = 0; j < mc_list.length; j++) {
								System.out.println("Get MC loadcatg 4 : " + mc_list[j]);
								if (mc_list[j].equalsIgnoreCase(getArguments().getString("type"))) {
									System.out.println("Get MC loadcatg 5 : " + mc_list[j].toString());
									isNon_academic = true;
									if (jsonProductObject.getString("MAIN_CATEGORY_ID").toString().equalsIgnoreCase(getArguments().getString("type"))) {
										catObj.put("CATEGORY_NAME", jsonProductObject.getString("CATEGORY_NAME").toString().trim());
										catObj.put("COURSE_ID", jsonProductObject.getString("COURSE_ID").toString().trim());
										map_list.add(catObj);
									}
								}
							}

							if (jsonProductObject.getString("MAIN_CATEGORY_ID").toString().equalsIgnoreCase(getArguments().getString("type"))) {
								catObj.put("CATEGORY_NAME", jsonProductObject.getString("CATEGORY_NAME").toString().trim());
								catObj.put("COURSE_ID", jsonProductObject.getString("COURSE_ID").toString().trim());
								map_list.add(catObj);
							}
						}
					} catch (JSONException e) {
						ret = "Something went wrong";

						e.printStackTrace();
					}
				}else{
					ret = "Something went wrong";
				}
			} catch (Exception e) {
				ret = "Something went wrong";
				e.printStackTrace();
			}


			return ret;
		}

		protected void onPostExecute(String ret) {
			super.onPostExecute(ret);

			// The fragment may have been detached during the background work, in which case no
			// dialog or load is started.
			if (getActivity() == null) {
				Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
				return;
			}

			// On the error text the dialog closes and an alert offers a landing page chosen by
			// STATUS.
			if (ret.equalsIgnoreCase("Something went wrong")) {
				pDialog.dismiss();

				AlertDialog.Builder myAlert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
				myAlert.setTitle("Alert..!");
				myAlert.setCancelable(false);
				myAlert.setIcon(R.drawable.ic_error_outline);
				myAlert.setMessage("We had some problems with your last request. server resopnse is : " + ret);
				myAlert.setPositiveButton("Try Again",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

								if (!ConfigApp.getKey(getActivity(), ConfigApp.STATUS).equalsIgnoreCase("true")) {
									fragment = new LandingPage_before();
								} else {
									fragment = new LandingPage_after();
								}
								fragmentTransaction.add(R.id.container, fragment);
								fragmentTransaction.addToBackStack("Main");
								fragmentTransaction.commit();
								arg0.dismiss();
							}
						});
				AlertDialog dialog = myAlert.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

			} else {
				System.out.println("Get MC loadcatg 222222 : " + map_list.size());
				//Check category list is not empty
				if (map_list.size() != 0) {
					loadCourses(map_list.get(0).get("COURSE_ID").toString());
				} else {
					pDialog.dismiss();
				}
			}
		}

	}

}
