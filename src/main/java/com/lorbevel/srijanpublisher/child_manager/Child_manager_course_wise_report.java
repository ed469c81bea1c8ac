/*
 * Shows a child's study report through three linked dropdowns and a result list. Load_skills
 * fetches the topics when the view is built, then starts Load_chapters for the first topic's
 * categories, which in turn starts Load_courses for the first category's courses. Touching a
 * spinner turns on its flag, so later selections in it start the next load. Choosing a course runs
 * Load_courses_list, which fetches the lesson plans and completion figures and shows them through
 * Child_manager_course_wise_report_custom_adapter. Each task empties its list before the request,
 * fills it in the background and returns "" for success, "No" for no data or "Something wrong" for
 * an error, which onPostExecute turns into UI or a toast.
 */
package com.lorbevel.srijanpublisher.child_manager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the spinners, the lists behind them and the latest task instances. The lists are created
 * in onCreateView before the first task starts, and every task writes into them.
 */
public class Child_manager_course_wise_report extends Fragment{
	View view;
	private String TAG = Child_manager_course_wise_report.class.getSimpleName();

	/**
	 * Each list holds one HashMap per JSON row, under fixed keys such as course_id. The lists
	 * behind spinners are offset by one from spinner positions, because row 0 of each spinner is a
	 * prompt.
	 */
	ArrayList<HashMap<String, String>> course_list,skills_list,category_list,lesson_plan_title_list,lesson_plan_list,completion_list;
	/**
	 * jParser, arr and values are reused as scratch space by every task. Tasks started with
	 * execute() run one at a time on AsyncTask's default serial executor.
	 */
	JSONParser jParser;
	org.json.JSONArray arr;
	JSONObject values;
	/**
	 * Latest instance of each task, kept so that onStop can cancel it and close its dialog.
	 */
	Load_skills lskills;
	Load_chapters lchapters;
	Load_courses lcourses;
	Load_courses_list lclist;
	/**
	 * Each flag stays false until the user touches the matching spinner. Setting an adapter can
	 * fire onItemSelected on its own, and these flags keep such programmatic selections from
	 * starting a load.
	 */
	boolean load_skills=false,load_category=false,load_courses=false;
	Spinner skills_spinner,category_spinner,course_spinner;
	ListView course_listview;
	TextView completion_status,lessons_done;
	Tracker t;
	JSONObject jsonProductObject,jobj;
	org.json.JSONArray jarr;
	/**
	 * Created fresh for each course report from the title list and the detail list.
	 */
	Child_manager_course_wise_report_custom_adapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Replaces the default uncaught-exception handler for every thread in the process that has
		// no handler of its own, not only for this fragment.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.course_wise_report_layout, container,false);
		// Sets Analytics logging to verbose and names this screen on the shared app tracker. Every
		// task also uses t to report caught exceptions as non-fatal.
		GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Child_manager_course_wise_report");

		skills_spinner=(Spinner) view.findViewById(R.id.skills_spinner);
		category_spinner=(Spinner) view.findViewById(R.id.category_spinner);
		course_spinner=(Spinner) view.findViewById(R.id.course_spinner);
		course_listview=(ListView) view.findViewById(R.id.course_wise_list);
		completion_status=(TextView) view.findViewById(R.id.completion_percentage);
		lessons_done=(TextView) view.findViewById(R.id.lessons_done);

		// The lists must exist before the first task runs, because the tasks' onPreExecute and
		// doInBackground clear and fill them.
		course_list = new ArrayList<HashMap<String, String>>();
		skills_list= new ArrayList<HashMap<String, String>>();
		category_list= new ArrayList<HashMap<String, String>>();
		lesson_plan_title_list= new ArrayList<HashMap<String, String>>();
		lesson_plan_list= new ArrayList<HashMap<String, String>>();
		completion_list= new ArrayList<HashMap<String, String>>();

		lskills=new Load_skills();
		// Starts the chain: topics, then the first topic's categories, then the first category's
		// courses.
		lskills.execute();

		skills_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// Row 0 is the prompt, so row p maps to skills_list[p-1]. For example, picking row
            	// 2 sends the mc_id of skills_list[1]. equalsIgnoreCase also matches the
            	// lower-case placeholder that Load_skills sets, so that row is skipped as well.
            	if(load_skills==true && !skills_spinner.getSelectedItem().toString().equalsIgnoreCase("Select the Topic")){
					lchapters=new Load_chapters();
					lchapters.execute(skills_list.get(position-1).get("mc_id"));
            	}
            }

            public void onNothingSelected(AdapterView<?> parent) {
            
            }

        });
		
		// Returning false lets the spinner still handle the touch and open its dropdown; the
		// listener only sets the flag.
		skills_spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				load_skills=true;
				return false;
			}
		});
		
		category_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// Same offset as the topic spinner: category row p maps to category_list[p-1].
            	if(load_category==true && !category_spinner.getSelectedItem().toString().equalsIgnoreCase("Select the Category")){
					lcourses=new Load_courses();
					lcourses.execute(category_list.get(position-1).get("category_id"));
            	}
            }

            public void onNothingSelected(AdapterView<?> parent) {
            
            }

        });
		
		category_spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				load_category=true;
				return false;
			}
		});
		
		course_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	int course_id=0;
            	// The course id is found by position and displayed name. If nothing matches,
            	// course_id stays 0 and the request is still sent with 0.
            	if(load_courses==true && !course_spinner.getSelectedItem().toString().equalsIgnoreCase("Select the Course")){
            		for(int i=0;i<course_list.size();i++){
            			if(i == position - 1 && course_list.get(i).get("course_name").equalsIgnoreCase(course_spinner.getSelectedItem().toString().trim())){
            				course_id=Integer.parseInt(course_list.get(i).get("course_id"));
            			}
            		}
  					// A new instance is made for each selection because an AsyncTask can be
  					// executed only once.
  					lclist=new Load_courses_list();
					lclist.execute(course_id);
            	}
            }

            public void onNothingSelected(AdapterView<?> parent) {
            
            }

        });
		
		course_spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				load_courses=true;
				return false;
			}
		});
		
		return view;
	}

	/**
	 * Builds the report for one course id from two requests: a report object with lesson titles
	 * and per-lesson entries, then a completion array. ret starts as "" and is only ever
	 * overwritten with "No" or "Something wrong", so a later step that succeeds never clears an
	 * earlier status.
	 */
	class Load_courses_list extends AsyncTask<Integer, Void, String> {
		String ret="";
        ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading Reports...");
            progress.show();
            // Hides the previous report and empties its three lists, so rows from the last course
            // never mix with the new result.
            course_listview.setVisibility(View.GONE);
            completion_status.setVisibility(View.GONE);
            lessons_done.setVisibility(View.GONE);
            lesson_plan_list.clear();
            lesson_plan_title_list.clear();
            completion_list.clear();
		}

		@Override
		protected String doInBackground(Integer... params) {
			if(ConfigApp.isInternetAvailable(getActivity())){
				jParser = new JSONParser();
				// The URL path is the key stored under ConfigApp.SIBLING_REG_ID followed by the
				// course id. That id can be 0 when the course listener found no match.
				values = jParser.getJSONObjectFromUrl(ConfigApp.BASEURL+"index.php/capp/get_course_studied_report/"+ConfigApp.getKey(getActivity(),ConfigApp.SIBLING_REG_ID)+"/"+params[0]);
				Log.d(TAG, "courlist URL : "+ConfigApp.BASEURL+"index.php/capp/get_course_studied_report/"+ConfigApp.getKey(getActivity(),ConfigApp.SIBLING_REG_ID)+"/"+params[0]);
			}
			
			try{
				// An empty response object skips both parsing stages and sets "No", but the
				// completion request below still runs.
				if(values.length()>0){
					HashMap<String,String> map;
					try {
						// lessonplans_title gives one row per lesson. Its lessonid values are the
						// keys used below to find each lesson's detail array inside lessonplans.
						arr=values.getJSONArray("lessonplans_title");
	           			if(arr.length()>0){
	           				for(int i=0;i<arr.length();i++){
	           					jsonProductObject = arr.getJSONObject(i);
								
	           					map = new HashMap<String,String>();
	           					map.put("lessonid", jsonProductObject.getString("lessonid").toString().trim());
								map.put("lcomplete", jsonProductObject.getString("lcomplete").toString().trim());
								map.put("chaptername", jsonProductObject.getString("chaptername").toString().trim());
								map.put("lessonname", jsonProductObject.getString("lessonname").toString().trim());
								map.put("studydate", jsonProductObject.getString("studydate").toString().trim());
								lesson_plan_title_list.add(map);
	           				}
	           			}else{
	           				ret="No";
	           			}
					
	           		}catch (JSONException e) {
	           			Log.e("Error Message", e.getMessage());
	           			t.send(new HitBuilders.ExceptionBuilder()
					    .setDescription(
					    		new StandardExceptionParser(getActivity(), null)
					    		.getDescription(Thread.currentThread().getName(), e))
					    .setFatal(false).build());
	           			ret="Something wrong";
	           		}	
	           		// The detail stage runs unless ret is "No". A parse error in the title stage
	           		// leaves "Something wrong", which also passes this check.
	           		if(!ret.equalsIgnoreCase("No")){
	           			try {
	           				jsonProductObject = values.getJSONObject("lessonplans");
	           				for(int i=0;i<lesson_plan_title_list.size();i++){
	           					// Each title row's lessonid names an array inside lessonplans. For
	           					// example, titles with lessonid 5 and 9 read lessonplans["5"] and
	           					// lessonplans["9"], and all their entries go into one flat
	           					// lesson_plan_list. A missing key throws and ends the loop with
	           					// "Something wrong". An empty array sets "No", but the loop goes
	           					// on.
	           					jarr=jsonProductObject.getJSONArray(lesson_plan_title_list.get(i).get("lessonid").toString().trim());
	           					if(jarr.length()>0){
	           						for(int j=0;j<jarr.length();j++){
	           							jobj = jarr.getJSONObject(j);
	           							
	           							map = new HashMap<String,String>();
	           							map.put("lessonid", jobj.getString("lessonid").toString().trim());
	           							map.put("chaptername", jobj.getString("chaptername").toString().trim());
	           							map.put("lessonname", jobj.getString("lessonname").toString().trim());
	           							map.put("studydate", jobj.getString("studydate").toString().trim());
	           							map.put("starttime", jobj.getString("starttime").toString().trim());
	           							map.put("endtime", jobj.getString("endtime").toString().trim());
	           							lesson_plan_list.add(map);
	           						}
	           					}else{
	           	           			ret="No";
	           	           		}
	           				}
	           			} catch (JSONException e) {
	           				t.send(new HitBuilders.ExceptionBuilder()
						    .setDescription(
						    		new StandardExceptionParser(getActivity(), null)
						    		.getDescription(Thread.currentThread().getName(), e))
						    .setFatal(false).build());
	           				Log.e("Error Message", e.getMessage());
	           				ret="Something wrong";
	           			}
	           		}else{
       	           		ret="No";
       	           	}
				}else{
					ret="No";
				}
				
				// Completion figures are fetched whatever ret holds at this point, so a "No" from
				// the report stage still makes this request.
				if(ConfigApp.isInternetAvailable(getActivity())){
					jParser = new JSONParser();
					arr = jParser.getJSONArrayFromUrl_Using_brackets(ConfigApp.BASEURL+"index.php/capp/get_completion_percentage/"+ConfigApp.getKey(getActivity(),ConfigApp.SIBLING_REG_ID)+"/"+params[0]);
				}
				
				try{
					if(arr.length()>0){
		           		HashMap<String,String> map1;
		           		try{
			           		for(int i=0;i<arr.length();i++){
			           			values = arr.getJSONObject(i);
								
			           			map1 = new HashMap<String,String>();
			           			map1.put("lessonplantotal", values.getString("lessonplantotal").toString().trim());
			           			// The text "null" in any case is stored as "0", so the
			           			// lessons-done line always shows a number. Comparing with a null
			           			// argument through equalsIgnoreCase always returns false.
			           			if(!values.getString("lessonplan_user").toString().trim().equalsIgnoreCase("null") && !values.getString("lessonplan_user").toString().trim().equalsIgnoreCase(null)){
			           				map1.put("lessonplan_user", values.getString("lessonplan_user").toString().trim());
			           			}else{
			           				map1.put("lessonplan_user", "0");
			           			}
			           			map1.put("percentage", values.getString("percentage").toString().trim());
			           			completion_list.add(map1);
			           		}
		           		}catch (JSONException e) {
		           			t.send(new HitBuilders.ExceptionBuilder()
					    	.setDescription(
					    		new StandardExceptionParser(getActivity(), null)
					    		.getDescription(Thread.currentThread().getName(), e))
					    	.setFatal(false).build());
		           			Log.e("Error Message", e.getMessage());
		           			ret="Something wrong";
		           		}
		           	}else{
		           		// An empty completion array marks the whole result "No", even if lesson
		           		// plans were parsed.
		           		ret="No";
		           	}
				}catch(Exception e){
					t.send(new HitBuilders.ExceptionBuilder()
					    .setDescription(
					    		new StandardExceptionParser(getActivity(), null)
					    		.getDescription(Thread.currentThread().getName(), e))
					    .setFatal(false).build());
					ret="Something wrong";
				}
			}catch(Exception e){
				t.send(new HitBuilders.ExceptionBuilder()
				    .setDescription(
				    		new StandardExceptionParser(getActivity(), null)
				    		.getDescription(Thread.currentThread().getName(), e))
				    .setFatal(false).build());
				ret="Something wrong";
			}
			return ret;
		}
			
		@Override
	    protected void onPostExecute(String result) {
			// A detached fragment has no activity to show results or toasts in, so nothing is
			// updated.
			if (getActivity() == null) {
		       Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
		       return;
		    }
			progress.dismiss();		
	    	if(result.equalsIgnoreCase("")){
	    		// Only the first completion row is shown. For example, lessonplan_user 4,
	    		// lessonplantotal 10 and percentage 40 give "Course Completion Status: 40 %" and
	    		// "Lessons Done:4/10".
	    		completion_status.setText("Course Completion Status: "+completion_list.get(0).get("percentage")+" %");
	    		lessons_done.setText("Lessons Done:"+completion_list.get(0).get("lessonplan_user")+"/"+completion_list.get(0).get("lessonplantotal"));
	    		lessons_done.setVisibility(View.VISIBLE);
	    		completion_status.setVisibility(View.VISIBLE);
	    		adapter= new Child_manager_course_wise_report_custom_adapter(getActivity(),lesson_plan_title_list,lesson_plan_list);
	    		course_listview.setAdapter(adapter);
	    		course_listview.setVisibility(View.VISIBLE);
	    	}else if(result.equalsIgnoreCase("No")){
	    		Toast.makeText(getActivity(), "No results found", Toast.LENGTH_SHORT).show();
	    	}else {
	    		// Any other status text, such as "Something wrong", is shown to the user as it is.
	    		Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
	    	}
		} 
	}
	
	/**
	 * Fetches the courses studied under one category id and rebuilds the course spinner from them.
	 */
	class Load_courses extends AsyncTask<String, Void, String> {
		String ret="";
        ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading Reports...");
            progress.show();
            course_listview.setVisibility(View.GONE);
            completion_status.setVisibility(View.GONE);
            lessons_done.setVisibility(View.GONE);
            // Emptied before the request so that course_list matches the spinner that
            // onPostExecute rebuilds, which the course listener's position lookup relies on.
            course_list.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			if(ConfigApp.isInternetAvailable(getActivity())){
				jParser = new JSONParser();
				// Each array row must carry COURSE_ID and COURSE_NAME. A missing field stops
				// parsing with "Something wrong", and the rows read before it stay in course_list.
				arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL+"index.php/capp/studied_courses/"+ConfigApp.getKey(getActivity(),ConfigApp.SIBLING_REG_ID)+"/"+params[0]);
				Log.d(TAG, "cour URL : "+ConfigApp.BASEURL+"index.php/capp/studied_courses/"+ConfigApp.getKey(getActivity(),ConfigApp.SIBLING_REG_ID)+"/"+params[0]);
			}
			
			try{
				if(arr.length()>0){
	           		HashMap<String,String> map1;
	           		try{
		           		for(int i=0;i<arr.length();i++){
		           			values = arr.getJSONObject(i);
							
		           			map1 = new HashMap<String,String>();
							map1.put("course_id", values.getString("COURSE_ID").toString().trim());
							map1.put("course_name", values.getString("COURSE_NAME").toString().trim());
							course_list.add(map1);
		           		}
	           		}catch (JSONException e) {
	           			Log.e("Error Message", e.getMessage());
	           			t.send(new HitBuilders.ExceptionBuilder()
					    .setDescription(
					    		new StandardExceptionParser(getActivity(), null)
					    		.getDescription(Thread.currentThread().getName(), e))
					    .setFatal(false).build());
	           			ret="Something wrong";
	           		}
	           	}else{
	           		ret="No";
	           	}
			}catch(Exception e){
				t.send(new HitBuilders.ExceptionBuilder()
				    .setDescription(
				    		new StandardExceptionParser(getActivity(), null)
				    		.getDescription(Thread.currentThread().getName(), e))
				    .setFatal(false).build());
				ret="Something wrong";
			}
			return ret;
		}
			
		@Override
	    protected void onPostExecute(String result) {
			if (getActivity() == null) {
		       Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
		       return;
		    }
			progress.dismiss();		
	    	if(result.equalsIgnoreCase("")){
	    		// The prompt at index 0 shifts each course by one. For example, 3 courses give an
	    		// array of 4, with spinnerArray[1..3] = course_list[0..2]. The lookup in the
	    		// course listener depends on these names and positions.
	    		String[] spinnerArray = new String[course_list.size()+1];
				spinnerArray[0]="Select the Course";
				int j=0;
				for(int i=1;i<spinnerArray.length;i++){
					spinnerArray[i]=course_list.get(j).get("course_name");
					j++;
				}
				ArrayAdapter<String> adapter =
				    new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
				course_spinner.setAdapter(adapter);
	    	}else if(result.equalsIgnoreCase("No")){
	    		Toast.makeText(getActivity(), "No results found", Toast.LENGTH_SHORT).show();
	    	}else {
	    		Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
	    	}
		} 
	}

	
	/**
	 * Fetches the categories for one topic id, rebuilds the category spinner and then loads the
	 * courses of the first category in the list.
	 */
	class Load_chapters extends AsyncTask<String, Void, String> {
		String ret="";
        ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading Reports...");
            progress.show();
            course_listview.setVisibility(View.GONE);
            completion_status.setVisibility(View.GONE);
            lessons_done.setVisibility(View.GONE);
            category_list.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			if(ConfigApp.isInternetAvailable(getActivity())){
				jParser = new JSONParser();
				arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL+"index.php/capp/studied_category/"+ConfigApp.getKey(getActivity(),ConfigApp.SIBLING_REG_ID)+"/"+params[0]);
				Log.d(TAG, "chp URL : "+ConfigApp.BASEURL+"index.php/capp/studied_category/"+ConfigApp.getKey(getActivity(),ConfigApp.SIBLING_REG_ID)+"/"+params[0]);
			}
			
			try{
				if(arr.length()>0){
	           		HashMap<String,String> map1;
	           		try{
		           		for(int i=0;i<arr.length();i++){
		           			values = arr.getJSONObject(i);
							
		           			map1 = new HashMap<String,String>();
							map1.put("category_id", values.getString("CATEGORY_ID").toString().trim());
							map1.put("category_name", values.getString("CATEGORY_NAME").toString().trim());
							category_list.add(map1);
		           		}
	           		}catch (JSONException e) {
	           			Log.e("Error Message", e.getMessage());
	           			t.send(new HitBuilders.ExceptionBuilder()
					    .setDescription(
					    		new StandardExceptionParser(getActivity(), null)
					    		.getDescription(Thread.currentThread().getName(), e))
					    .setFatal(false).build());
	           			ret="Something wrong";
	           		}
	           	}else{
	           		ret="No";
	           	}
			}catch(Exception e){
				t.send(new HitBuilders.ExceptionBuilder()
				    .setDescription(
				    		new StandardExceptionParser(getActivity(), null)
				    		.getDescription(Thread.currentThread().getName(), e))
				    .setFatal(false).build());
				ret="Something wrong";
			}
			return ret;
		}
			
		@Override
	    protected void onPostExecute(String result) {
			if (getActivity() == null) {
		       Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
		       return;
		    }
			progress.dismiss();		
	    	if(result.equalsIgnoreCase("")){
	    		// Same layout as the course spinner: the prompt is at row 0, and
	    		// category_list[i-1] is at row i.
	    		String[] spinnerArray = new String[category_list.size()+1];
				spinnerArray[0]="Select the Category";
				int j=0;
				for(int i=1;i<spinnerArray.length;i++){
					spinnerArray[i]=category_list.get(j).get("category_name");
					j++;
				}
				ArrayAdapter<String> adapter =
				    new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
				category_spinner.setAdapter(adapter);
				
				// The course spinner is reset to a single placeholder before the new courses
				// arrive, so no course from the old category stays on screen.
				course_spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{"select the course"}));
				lcourses=new Load_courses();
				// Courses of the first category load automatically while the category spinner
				// still shows its prompt. A category the user picks later replaces this course
				// list.
				lcourses.execute(category_list.get(0).get("category_id"));
	    	}else if(result.equalsIgnoreCase("No")){
	    		Toast.makeText(getActivity(), "No results found", Toast.LENGTH_SHORT).show();
	    	}else {
	    		Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
	    	}
		} 
	}
	
	
	/**
	 * Fetches the topic list for the stored key when the view is built. It takes no parameters.
	 */
	class Load_skills extends AsyncTask<String, Void, String> {
		String ret="";
        ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading Reports...");
            progress.show();
            course_listview.setVisibility(View.GONE);
            completion_status.setVisibility(View.GONE);
            lessons_done.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			// The outer try also covers the connection check and the request, so a failure there
			// also returns "Something wrong".
			try {
				if(ConfigApp.isInternetAvailable(getActivity())){
					jParser = new JSONParser();
					arr = jParser.getJSONArrayFromUrl(ConfigApp.BASEURL+"index.php/capp/studied_main_category/"+ConfigApp.getKey(getActivity(),ConfigApp.SIBLING_REG_ID));
					Log.d(TAG, "skl URL : "+ConfigApp.BASEURL+"index.php/capp/studied_main_category/"+ConfigApp.getKey(getActivity(),ConfigApp.SIBLING_REG_ID));
				}
				
				try{
					if(arr.length()>0){
		           		HashMap<String,String> map1;
		           		try{
			           		for(int i=0;i<arr.length();i++){
			           			values = arr.getJSONObject(i);
								
			           			map1 = new HashMap<String,String>();
								map1.put("mc_id", values.getString("MAIN_CATEGORY_ID").toString().trim());
								map1.put("mc_name", values.getString("MAIN_CATEGORY_NAME").toString().trim());
								skills_list.add(map1);
			           		}
		           		}catch (JSONException e) {
		           			t.send(new HitBuilders.ExceptionBuilder()
						    .setDescription(
						    		new StandardExceptionParser(getActivity(), null)
						    		.getDescription(Thread.currentThread().getName(), e))
						    .setFatal(false).build());
		           			Log.e("Error Message", e.getMessage());
		           			ret="Something wrong";
		           		}
		           	}else{
		           		ret="No";
		           	}
				}catch(Exception e){
					t.send(new HitBuilders.ExceptionBuilder()
					    .setDescription(
					    		new StandardExceptionParser(getActivity(), null)
					    		.getDescription(Thread.currentThread().getName(), e))
					    .setFatal(false).build());
					ret="Something wrong";
				}
			} catch (Exception e) {
				t.send(new HitBuilders.ExceptionBuilder()
				    .setDescription(
				    		new StandardExceptionParser(getActivity(), null)
				    		.getDescription(Thread.currentThread().getName(), e))
				    .setFatal(false).build());
				ret="Something wrong";
			}
			return ret;
		}
			
		@Override
	    protected void onPostExecute(String result) {
			if (getActivity() == null) {
		       Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
		       return;
		    }
			progress.dismiss();
			// All three spinners are made visible and reset to lower-case placeholders before the
			// result is checked. On "No" or an error, they keep these single rows.
			skills_spinner.setVisibility(View.VISIBLE);
			category_spinner.setVisibility(View.VISIBLE);
			course_spinner.setVisibility(View.VISIBLE);
			skills_spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{"select the topic"}));
			category_spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{"select the category"}));
			course_spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{"select the course"}));
	    	if(result.equalsIgnoreCase("")){
	    		String[] spinnerArray = new String[skills_list.size()+1];
				spinnerArray[0]="Select the Topic";
				int j=0;
				for(int i=1;i<spinnerArray.length;i++){
					// Row i shows skills_list[i-1]'s name, matching the position-1 lookup in the
					// topic listener.
					spinnerArray[i]=skills_list.get(j).get("mc_name");
					j++;
				}
				ArrayAdapter<String> adapter =
				    new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
				skills_spinner.setAdapter(adapter);
				
				lchapters=new Load_chapters();
				// Moves on to the first topic's categories without waiting for a selection. With
				// an empty topic list, this line is never reached, because doInBackground returns
				// "No".
				lchapters.execute(skills_list.get(0).get("mc_id"));
	    	}else if(result.equalsIgnoreCase("No")){
	    		Toast.makeText(getActivity(), "No results found", Toast.LENGTH_SHORT).show();
	    	}else {
	    		Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
	    	}
		} 
	}
	
	/**
	 * cancel(true) stops onPostExecute from running, so each task's dialog is dismissed here
	 * instead. A task that already finished gets its already closed dialog dismissed again.
	 */
	@Override
    public void onStop(){
		super.onStop();
		if(lskills!=null){
			lskills.cancel(true);
			lskills.progress.dismiss();
		}
		if(lchapters!=null){
			lchapters.cancel(true);
			lchapters.progress.dismiss();
		}
		if(lcourses!=null){
			lcourses.cancel(true);
			lcourses.progress.dismiss();
		}
		// Pairs with reportActivityStart in onStart, so Analytics tracks when the host activity
		// starts and stops.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
	
    @Override
    public void onStart() {
    	super.onStart();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }
    
}
