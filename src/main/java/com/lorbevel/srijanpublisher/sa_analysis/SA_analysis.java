/*
 * Shows a student's SA exam attempts through a three-step cascade. load_classes fetches the
 * courses into the first spinner and then starts load_courses for the first course, which fills
 * the second spinner with that course's exams; picking an exam runs load_attempt, which fills the
 * list. Tapping an attempt stores its ids in ConfigApp, blanks the cached report values and opens
 * SA_report_Intent. The three AsyncTasks share the fields arr, values and jParser, and each one
 * returns "" on success or a message that makes onPostExecute show emptyState. Loading starts only
 * while the pager shows page 2, and it starts at most once per fragment instance.
 */
package com.lorbevel.srijanpublisher.sa_analysis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp.TrackerName;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.chapter_analysis.Chapter_Analysis_PageAdapter;
import com.lorbevel.srijanpublisher.fa_analysis.fa_sa_adapter;
import com.lorbevel.srijanpublisher.profile.Analysis_report;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger.LogLevel;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing VisibleFragment gives fragmentBecameVisible as the entry point that blanks the
 * cached report values and retries the first load.
 */
public class SA_analysis extends Fragment implements Chapter_Analysis_PageAdapter.VisibleFragment
{
   
	public SA_analysis() {
		
		
	}
	Spinner class_spinner,chapter_spinner;
	ListView attempt_list_view;
	/**
	 * Position p > 0 in a spinner maps to index p-1 of its list, because position 0 holds a
	 * placeholder string. attempt_list has no placeholder, so a list row index maps to the same
	 * index.
	 */
	ArrayList<HashMap<String, String>> attempt_list,class_spinner_list,chapter_spinner_list;
	private LinearLayout emptyState;
	fa_sa_adapter attempt_list_adapter;
	JSONParser jParser;
	/**
	 * Each doInBackground resets arr to null before it fetches, so with no connection arr stays
	 * null and the null-length call falls into the catch.
	 */
	JSONArray arr;
	JSONObject values;
	
	ArrayAdapter<String> class_spinner_adapter,chapter_spinner_adapter;
	JSONObject jsonProductObject;
	
	/**
	 * load_started is set true in load_classes.onPreExecute and is never reset here, so refresh
	 * can start load_classes only once per instance. load_course and load_chapter become true on a
	 * touch, so selections the spinners report without a touch do not start requests.
	 */
	boolean load_finished = false,load_started = false,load_course = false,load_chapter = false;
	Tracker t;
	View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// This replaces the default uncaught-exception handler for every thread in the process,
		// not just the threads of this fragment.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));			 
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
	   view =  inflater.inflate(R.layout.fa_analysis_layout, container, false);
	 
	 //*******google analytics*******
			GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(LogLevel.VERBOSE);
			// The tasks use t to report non-fatal exceptions, so it must be assigned before
			// refresh() starts a task further down.
			t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
			    TrackerName.APP_TRACKER);
	    //*******end of google analytics*******
				
			 t.setScreenName("SA_analysis");
	    class_spinner = (Spinner) view.findViewById(R.id.class_spinner);
	    chapter_spinner = (Spinner) view.findViewById(R.id.chapter_spinner);
	    attempt_list_view = (ListView) view.findViewById(R.id.attended_list);
	    emptyState = (LinearLayout) view.findViewById(R.id.empty_state);
	    
	    
	    
	    class_spinner_list = new  ArrayList<HashMap<String, String>>();
	    chapter_spinner_list = new ArrayList<HashMap<String, String>>();
	    attempt_list = new ArrayList<HashMap<String, String>>();
	    
	    // Single-entry placeholder adapters keep both spinners valid until load_classes and
	    // load_courses replace them.
	    class_spinner_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{"select the course"});
	    class_spinner.setAdapter(class_spinner_adapter);
	    
	    chapter_spinner_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{"select the chapter"});
	    chapter_spinner.setAdapter(chapter_spinner_adapter);
	    
	    
		// refresh() must come after the views and lists are set up, because
		// load_classes.onPreExecute changes the visibility of these views and doInBackground
		// appends to class_spinner_list.
		refresh();
		
		class_spinner.setOnItemSelectedListener(itemSelectedListener);
		// The listener returns false, so the spinner still handles the touch itself. Setting the
		// flag here lets itemSelectedListener tell a user's choice from selections reported after
		// an adapter is set.
		class_spinner.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				load_course = true;
				return false;
			}
		});
		
		chapter_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long itemid) {
				// position 0 is the placeholder entry
				if( load_chapter && position > 0 && !(chapter_spinner.getSelectedItem().toString().equalsIgnoreCase("Select the Chapter"))){

					// The list is hidden at once so the rows of the previous exam are not shown
					// while the new attempts load.
					attempt_list_view.setVisibility(ListView.INVISIBLE);

					lattempt = new load_attempt();
					// Example: if position 2 is picked, index 1 of chapter_spinner_list is used.
					// Its reg_id, course_id and sa_exam_id become param[0..2] of the load_attempt
					// URL.
					lattempt.execute(chapter_spinner_list.get(position-1).get("reg_id"),chapter_spinner_list.get(position-1).get("course_id"),chapter_spinner_list.get(position-1).get("sa_exam_id"),chapter_spinner_list.get(position-1).get("exam_result_id"));
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		chapter_spinner.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				load_chapter = true;
				return false;
			}
		});
		
	    
		// position indexes attempt_list directly, since the list view has no placeholder row.
		attempt_list_view.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> item, View view, int position, long id) 
			{
				
				// Concatenating with "" turns a missing map value into the text "null" instead of
				// passing a null value to putkey.
				ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_SA_EXAM_ID, ""+attempt_list.get(position).get("sa_exam_id"));
				ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID, ""+attempt_list.get(position).get("course_id"));
				ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID, ""+attempt_list.get(position).get("exam_result_id"));
				
				// ANALYSIS_UPDATE is set to "true" here, while clear() sets it to "". The stored
				// ids above are left non-empty for the report screen.
				ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_UPDATE, "true");
				
				// These blanks overwrite any timing, score and answer values left in ConfigApp
				// from a report opened earlier.
				ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_MIN, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_SEC, "" );
				
				
				ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_TIME, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_TIME, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.BEST_TIME, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.YOUR_SCORE, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_SCORE, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_SCORE, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.BEST_SCORE, "" );
				
				
				ConfigApp.putkey(getActivity(), ConfigApp.CORRECT_ANSWER, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.INCORRECT_ANSWER, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.UNANSWERED, "" );
				
				
				ConfigApp.putkey(getActivity(), ConfigApp.R_CORRECT_ANSWER, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.R_INCORRECT_ANSWER, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.R_UNANSWER, "" );
				
				
				ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_QUESTIONS, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.ATTENDED_QUESTIONS, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.NO_OF_CORRECT_ANSWERS, "" );
				ConfigApp.putkey(getActivity(), ConfigApp.PASS_PERCENTAGE, "" );
			
				
            	ConfigApp.putkey(getActivity(), ConfigApp.REPORTS, "");
				// Every key is written before startActivity, so whatever the started screen reads
				// from ConfigApp at launch belongs to the tapped attempt.
				Intent i = new Intent(getActivity( ),SA_report_Intent.class);
				
	     	    startActivity(i);
				
				
				
			}
		});
		return view;
	}
	
	/**
	 * A load starts only when all three conditions hold. Example: if the pager is on page 0 when
	 * the view is created, nothing loads; a later fragmentBecameVisible call checks again. After
	 * load_started becomes true, further calls do nothing.
	 */
	public void refresh(){
		if(ConfigApp.isInternetAvailable(getActivity())&& !load_started && (Analysis_report.pager.getCurrentItem() == 2)){
	    	lclasses = new load_classes();
			lclasses.execute();  		
		}
	}

	@Override
	public void fragmentBecameVisible() {
		// clear() runs first, so the ids and report values of a previously opened attempt are
		// blanked each time the page becomes visible.
		clear();
		refresh();
	}
	
	/**
	 * This blanks the same keys the item click clears, and it also blanks the three ids and
	 * ANALYSIS_UPDATE that the click sets.
	 */
	public void clear(){
		
		ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_SA_EXAM_ID, "");	
		ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_COURSE_ID, "");	
		ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_EXAM_RESULT_ID, "");	
		ConfigApp.putkey(getActivity(), ConfigApp.ANALYSIS_UPDATE, "");	
		
		
		ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_MIN, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.TIME_TAKEN_SEC, "" );
		
		
		ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_TIME, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_TIME, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.BEST_TIME, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.YOUR_SCORE, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_SCORE, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.AVERAGE_SCORE, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.BEST_SCORE, "" );
		
		
		ConfigApp.putkey(getActivity(), ConfigApp.CORRECT_ANSWER, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.INCORRECT_ANSWER, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.UNANSWERED, "" );
		
		
		ConfigApp.putkey(getActivity(), ConfigApp.R_CORRECT_ANSWER, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.R_INCORRECT_ANSWER, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.R_UNANSWER, "" );
		
		
		ConfigApp.putkey(getActivity(), ConfigApp.TOTAL_QUESTIONS, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.ATTENDED_QUESTIONS, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.NO_OF_CORRECT_ANSWERS, "" );
		ConfigApp.putkey(getActivity(), ConfigApp.PASS_PERCENTAGE, "" );
	
		
    	ConfigApp.putkey(getActivity(), ConfigApp.REPORTS, "");
	}

	@Override
	public void onStart() {
		super.onStart();
		// The start and stop hits are tied to the hosting activity rather than to the fragment.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

	@Override
	public void onDestroy() {
		// Tasks are not cancelled here. Only the dialogs that were created get dismissed, and each
		// task's onPostExecute checks getActivity() before it touches views.
		if (lclasses != null && lclasses.progress != null) lclasses.progress.dismiss();
		if (lcourses != null && lcourses.progress != null) lcourses.progress.dismiss();
		if (lattempt != null && lattempt.progress != null) lattempt.progress.dismiss();
		super.onDestroy();
	}
	
	/********************************** 
	Fetching all classes 
	 *********************************/
	load_classes lclasses; 
	/**
	 * This task takes no parameters; the registration id comes from ConfigApp inside
	 * doInBackground.
	 */
	class load_classes extends AsyncTask<Void, Void, String>{

		/**
		 * An empty ret means success. Each task object is created fresh, so ret starts empty on
		 * every run.
		 */
		String ret="";
		ProgressDialog progress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading reports...");
			progress.show();

			// All three widgets are hidden until the result decides what to show. On failure the
			// spinners stay hidden and only emptyState appears.
			attempt_list_view.setVisibility(ListView.GONE);
			class_spinner.setVisibility(Spinner.GONE);
			chapter_spinner.setVisibility(Spinner.GONE);
			// Set before the background work starts, so a refresh() call while the request is
			// running does not start a second load.
			load_started = true;
		}

		@Override
		protected String doInBackground(Void... params) {
			
			// Without a connection no request is made and arr stays null. A null arr throws
			// inside the try below and ends as "Something wrong".
			arr = null;
			// Connectivity is checked again on the background thread, because it can change
			// between refresh() and this point.
			if(ConfigApp.isInternetAvailable(getActivity())){
				jParser = new JSONParser();
				String url = ConfigApp.BASEURL + "index.php/capp/attented_sa_exam_course/"
									+ ConfigApp.getKey(getActivity(), "reg_id");
						
				arr = jParser.getJSONArrayFromUrl(url);
	            Log.e("SA - classes", url);
			}

			try{
				if (arr.length()>0) {

					// If one row is missing a key, the whole load fails rather than showing a
					// partial list.
					try {
						for(int i=0;i<arr.length();i++){

							values= arr.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();


							// Rows are appended without clearing the list. This task runs only
							// once per instance, so the list is filled only once.
							map.put("course_id",values.getString("COURSE_ID").toString());
				            map.put("course_name",values.getString("COURSE_NAME").toString());
				            map.put("reg_id",values.getString("REG_ID").toString());
				            
				            
                             class_spinner_list.add(map);

						}						

					} catch (JSONException e) {
						// Parse errors are sent to the tracker as non-fatal exceptions and are
						// also logged before ret marks the failure.
						t.send(new HitBuilders.ExceptionBuilder()
					    .setDescription(
					        new StandardExceptionParser(getActivity(), null)
					            .getDescription(Thread.currentThread().getName(), e))
					    .setFatal(false)
					    .build());
						Log.e("Error Message", e.getMessage());
						ret = "Something wrong";
					}

				}
				else{

					// An empty array is not an error path; any non-empty ret leads onPostExecute
					// to show emptyState.
					ret = "No records found";
				}
			}
			catch(Exception e)
				{
					t.send(new HitBuilders.ExceptionBuilder()
				    .setDescription(
				        new StandardExceptionParser(getActivity(), null)
				            .getDescription(Thread.currentThread().getName(), e))
				    .setFatal(false)
				    .build());
					ret = "Something wrong";
				}


			return ret;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// The fragment can be detached while the request runs. Returning here keeps the views
			// of a gone activity untouched; onDestroy has dismissed the dialog by then.
			if(getActivity()==null){
				Log.e(getClass().getSimpleName(),"Activity ended prematurely.");
				return;
			}
			progress.dismiss();

			// The text of result is not shown; only its emptiness matters.
			if(result.equalsIgnoreCase("")){

				attempt_list_view.setVisibility(ListView.GONE);
				class_spinner.setVisibility(Spinner.VISIBLE);
				chapter_spinner.setVisibility(Spinner.GONE);
				emptyState.setVisibility(View.GONE);
				
				// Example: with 3 courses the array has length 4, and classes[1..3] take
				// course_name from list indices 0..2 after the placeholder.
				String[] classes = new String[class_spinner_list.size()+1];
                classes[0] = "Select the Course";

                    int j = 0;
                    for(int i=1;i<classes.length;i++){
                        classes[i] = class_spinner_list.get(j).get("course_name").toString().trim();
                        j++;
                    }

                    class_spinner_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, classes);
                    class_spinner.setAdapter(class_spinner_adapter);
                    
                    load_finished = true;
                    
                    // The exams of the first course load without a user choice, while the course
                    // spinner still shows its placeholder. An empty result never reaches this
                    // line, because arr.length() > 0 was required.
                    lcourses = new load_courses();
        			lcourses.execute(class_spinner_list.get(0).get("reg_id").toString().trim(),class_spinner_list.get(0).get("course_id").toString().trim());
                    
                    
                    
			}
			else{
			
				// The spinners keep the GONE state set in onPreExecute, so only the empty state is
				// visible.
				emptyState.setVisibility(View.VISIBLE);

			}
	}
	}
	
	/********************************** 
	Fetching the exams of a course 
	 *********************************/
	load_courses lcourses; 
	/**
	 * param[0] is reg_id and param[1] is course_id. Both come from the load_classes result or the
	 * course spinner listener.
	 */
	class load_courses extends AsyncTask<String, Void, String>{

		String ret="";
		ProgressDialog progress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading reports...");
			progress.show();

			attempt_list_view.setVisibility(ListView.GONE);
			class_spinner.setVisibility(Spinner.VISIBLE);
			chapter_spinner.setVisibility(Spinner.GONE);
			// The exam list is cleared before the fetch, so it only ever holds the current
			// course's exams and positions stay aligned with the new adapter.
			chapter_spinner_list.clear();
		}

		@Override
		protected String doInBackground(String... param) {
			
			arr = null;
			if(ConfigApp.isInternetAvailable(getActivity())){
				jParser = new JSONParser();
				String url = ConfigApp.BASEURL + "index.php/capp/exam_sa_dropdown_by_course_id/"
									+ param[0] + "/" + param[1];

				Log.e("ANALYSIS", ">> " + url);
	            
				arr = jParser.getJSONArrayFromUrl(url);
	            Log.e("SA - courses", url);
			}

			try{
				// As in load_classes, a null arr ends in the outer catch and an empty array gives
				// "No records found".
				if (arr.length()>0) {

					try {
						for(int i=0;i<arr.length();i++){

							values= arr.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();


							// If a row lacks one of these six keys, the earlier rows stay in
							// chapter_spinner_list until the next onPreExecute clears it, but the
							// spinner is not rebuilt.
							map.put("course_id",values.getString("COURSE_ID").toString());
				            map.put("sa_exam_name",values.getString("SA_EXAM_NAME").toString());
				            map.put("exam_result_id",values.getString("EXAM_RESULT_ID").toString());
				            map.put("sa_exam_id",values.getString("SA_EXAM_ID").toString());
				            map.put("reg_id",values.getString("REG_ID").toString());				           
				            map.put("exam_date",values.getString("EXAM_DATE").toString());				           
				            
                             chapter_spinner_list.add(map);

						}						

					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()
					    .setDescription(
					        new StandardExceptionParser(getActivity(), null)
					            .getDescription(Thread.currentThread().getName(), e))
					    .setFatal(false)
					    .build());
						Log.e("Error Message", e.getMessage());
						ret = "Something wrong";
					}

				}
				else{

					ret = "No records found";
				}
			}
			catch(Exception e)
				{
					t.send(new HitBuilders.ExceptionBuilder()
				    .setDescription(
				        new StandardExceptionParser(getActivity(), null)
				            .getDescription(Thread.currentThread().getName(), e))
				    .setFatal(false)
				    .build());
					ret = "Something wrong";
				}


			return ret;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// This is the same detach guard as in load_classes, and it must run before
			// progress.dismiss() and the view updates.
			if(getActivity()==null){
				Log.e(getClass().getSimpleName(),"Activity ended prematurely.");
				return;
			}
			progress.dismiss();

			if(result.equalsIgnoreCase("")){

				attempt_list_view.setVisibility(ListView.GONE);
				class_spinner.setVisibility(Spinner.VISIBLE);
				chapter_spinner.setVisibility(Spinner.VISIBLE);
				emptyState.setVisibility(View.GONE);
				
			
                    String[] chapters = new String[chapter_spinner_list.size()+1];
                    // This placeholder text differs from the string the chapter listener compares
                    // against, so that listener skips it through its position > 0 test.
                    chapters[0] = "Select Term";

                    int j = 0;
                    for(int i=1;i<chapters.length;i++){
                        chapters[i] = chapter_spinner_list.get(j).get("sa_exam_name").toString().trim();
                        j++;
                    }

                    // Replacing the adapter can report a selection. Because itemSelectedListener
                    // set load_chapter to false, that selection does not start load_attempt until
                    // the user touches this spinner again.
                    chapter_spinner_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, chapters);
                    chapter_spinner.setAdapter(chapter_spinner_adapter);
                    
                    
			}
			else{
			
				emptyState.setVisibility(View.VISIBLE);

			}
	}
	}

	/** Fetching attempts by a student for a particular exam */
	load_attempt lattempt;
    /**
     * param[0..2] are reg_id, course_id and sa_exam_id, taken from the chosen row of
     * chapter_spinner_list.
     */
    class load_attempt extends AsyncTask<String, Void, String>{

		String ret="";
		ProgressDialog progress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading reports...");
			progress.show();

			attempt_list_view.setVisibility(ListView.GONE);
			class_spinner.setVisibility(Spinner.VISIBLE);
			chapter_spinner.setVisibility(Spinner.VISIBLE);
			// The attempt list is cleared before the fetch; the list view stays GONE until the
			// adapter is rebuilt on success.
			attempt_list.clear();
		}

		@Override
		protected String doInBackground(String... param) {
			
			arr = null;
			if(ConfigApp.isInternetAvailable(getActivity())){
				jParser = new JSONParser();
				// The URL path segments follow the order of the execute arguments, so reordering
				// them there changes the request.
				String url = ConfigApp.BASEURL + "index.php/capp/get_sa_exam_history/"
									+ param[0] + "/" + param[1] + "/" + 
									param[2];
				
						
				arr = jParser.getJSONArrayFromUrl(url);
	            Log.e("SA - attempts", url);
			}

			try{
				if (arr.length()>0) {

					try {
						for(int i=0;i<arr.length();i++){

							values= arr.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();


							// Each row gets 16 keys. The item click later reads sa_exam_id,
							// course_id and exam_result_id from it.
							map.put("course_id",values.getString("COURSE_ID").toString());
				            map.put("exam_name",values.getString("SA_EXAM_NAME").toString());
				            map.put("exam_result_id",values.getString("EXAM_RESULT_ID").toString());
				            map.put("sa_exam_id",values.getString("SA_EXAM_ID").toString());
				            map.put("reg_id",values.getString("REG_ID").toString());
				            map.put("exam_date",values.getString("EXAM_DATE").toString());
				            map.put("total_questions",values.getString("TOTAL_QUESTIONS").toString());
				            map.put("correct_answers",values.getString("CORRECT_ANSWERS").toString());
				            map.put("incorrect_answers",values.getString("INCORRECT_ANSWERS").toString());
				            map.put("unanswered",values.getString("UNANSWERED").toString());			           
				            map.put("percentage",values.getString("PERCENTAGE").toString());
				            map.put("average_score",values.getString("AVERAGE_SCORE").toString());
				            map.put("user_score",values.getString("USER_SCORE").toString());
				            map.put("top_score",values.getString("TOP_SCORE").toString());
				            map.put("exam_time",values.getString("EXAM_TIME").toString());
				            map.put("user_exam_time",values.getString("USER_EXAM_TIME").toString());
				            
                             attempt_list.add(map);

						}						

					} catch (JSONException e) {
						t.send(new HitBuilders.ExceptionBuilder()
					    .setDescription(
					        new StandardExceptionParser(getActivity(), null)
					            .getDescription(Thread.currentThread().getName(), e))
					    .setFatal(false)
					    .build());
						Log.e("Error Message", e.getMessage());
						ret = "Something wrong";
					}

				}
				else{

					// The wording differs from the other tasks, but only the emptiness of ret is
					// tested.
					ret = "No records found!";
				}
			}
			catch(Exception e)
				{
					t.send(new HitBuilders.ExceptionBuilder()
				    .setDescription(
				        new StandardExceptionParser(getActivity(), null)
				            .getDescription(Thread.currentThread().getName(), e))
				    .setFatal(false)
				    .build());
					ret = "Something wrong";
				}


			return ret;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if(getActivity()==null){
				Log.e(getClass().getSimpleName(),"Activity ended prematurely.");
				return;
			}
			progress.dismiss();

			if(result.equalsIgnoreCase("")){

				class_spinner.setVisibility(Spinner.VISIBLE);
				chapter_spinner.setVisibility(Spinner.VISIBLE);
				attempt_list_view.setVisibility(ListView.VISIBLE);
				emptyState.setVisibility(View.GONE);

				// A new adapter is built over the same attempt_list object on every successful
				// load.
				attempt_list_adapter = new fa_sa_adapter(getActivity(),attempt_list);
				attempt_list_view.setAdapter(attempt_list_adapter);

			}
			else{
				// Both spinners stay visible, as set in onPreExecute, so the user can pick another
				// exam after a failure.
				emptyState.setVisibility(View.VISIBLE);
			}
	}
	}

	/** Listener for Course Spinner */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		// Example: pos 1 uses class_spinner_list index 0. Resetting load_chapter first means the
		// exam spinner needs a new touch before a selection can start load_attempt.
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// position 0 is the placeholder entry
			if(load_course && pos > 0){
				load_chapter = false;
				lcourses = new load_courses();
				lcourses.execute(class_spinner_list.get(pos-1).get("reg_id").toString().trim(),class_spinner_list.get(pos-1).get("course_id").toString().trim());
			}
		}
		// No selection leaves the current lists and adapters as they are.
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
