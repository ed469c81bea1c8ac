/*
 * Lists the lessons saved for offline viewing, and plays or deletes them. When the view is
 * created, load_offline_content reads each file in the Wings/logs folder under ConfigApp.getPath,
 * except the two named log files. It decrypts each one as a comma-separated record and fills
 * lesson_list, which OfflineAdapter renders. Tapping a row decrypts that record again, adds the
 * part files it names to the shared filelist and starts MergeFileExample1. That task decrypts the
 * parts, joins them into one cache file and opens VideoPlayerActivity on it. Deleting removes the
 * parts and the record, tells the server from a background thread and reloads the fragment.
 */
package com.lorbevel.srijanpublisher.pages;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.player.VideoPlayerActivity;
import com.lorbevel.srijanpublisher.utility.AESencrp;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfflineFragment extends Fragment{
	
	View view;
	ListView ls;
	RelativeLayout offline_layout;
	/**
	 * Rows shown by the adapter, one map per parsed record, with keys lesson_name, chap_name,
	 * subject_name, save_date and lesson_id, where lesson_id is the record's file name.
	 */
	ArrayList<HashMap<String, String>> lesson_list;
	/**
	 * Names of the record files found in the logs folder; only the loader task fills it.
	 */
	ArrayList<String> downloaded_list;
	/**
	 * Index into lesson_list of the last tapped row; the merge task's onPostExecute reads it to
	 * pass the lesson id to the player.
	 */
	int pos;
	
	Tracker tracker;
	/**
	 * Used both for the logs folder while loading and for the record file being deleted.
	 */
	File dir;
	LinearLayout emptyState;
	/**
	 * Part files waiting to be merged or deleted; row clicks and deletion fill it, and every merge
	 * attempt clears it afterwards.
	 */
	List<File> filelist;
	
	OfflineAdapter adapter;
	
	
	public OfflineFragment() {}
	
	/**
	 * Closes c when it is non-null and prints any IOException instead of throwing it, so the merge
	 * task's finally block can close streams that were already closed or never opened.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
		
	@Override
	public void onResume() {
		super.onResume();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs ExceptionHandler as the default for uncaught exceptions on every thread of the
		// process, not only for this fragment.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.offline_layout, container, false);
        //Get a Tracker (should auto-report)
		 GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());  
		 analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
         tracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
         
         //Set screen name.
         tracker.setScreenName("OfflineFragment");
		ls=(ListView)view.findViewById(R.id.listView1);
		offline_layout=(RelativeLayout)view.findViewById(R.id.offline_layout);
		emptyState=(LinearLayout)view.findViewById(R.id.empty_state);
		((LaunchingActivity) getActivity()).onSectionAttached("Downloaded / Offline Videos");
		// Consumes clicks on the background layout
		offline_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		// The lists are made new on each onCreateView, so a rebuilt view starts empty and the
		// loader does not add to rows from an earlier view.
		filelist = new ArrayList<File>();
		downloaded_list = new ArrayList<String>();
		lesson_list=new ArrayList<HashMap<String, String>>();
		// Resets the two ConfigApp counter keys each time the view is created, before the list
		// loads.
		ConfigApp.putkey(getActivity(), ConfigApp.COUNTER_STATUS, "false");
		ConfigApp.putkey(getActivity(), ConfigApp.COUNTER_VALUE, "0");
		
		// Starts only after ls and emptyState are found, because the loader's onPostExecute
		// switches their visibility.
		new load_offline_content().execute();
		return view;
	}
	 @Override 
     public void onStart() {
            super.onStart();        
          // Ties Analytics activity reporting to the fragment's start and stop, reported against
          // the hosting activity.
          GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());  
    }
    
    @Override 
     public void onStop() {
              super.onStop();
              GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());  
    }
    /**
     * Reads the whole file into an array sized from file.length(); a file longer than
     * Integer.MAX_VALUE bytes is rejected before the array is allocated.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
		long length = file.length();

		if (length > Integer.MAX_VALUE) {
			// File is too large
			throw new IOException("File is too large!");
		}
		byte[] bytes = new byte[(int) length];

		int offset = 0;
		int numRead = 0;

		InputStream is = new FileInputStream(file);
		try {
			// read may return fewer bytes than asked for, so the loop keeps reading from offset
			// until the array is full or read returns -1 at end of stream.
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
		} finally {
			is.close();
		}
		// If the stream ended early, for example offset stopping at 600 for a 1000-byte array, the
		// short read becomes an IOException instead of returning trailing zeros.
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "
					+ file.getName());
		}
		return bytes;
	}
	 /**
	  * Takes the lesson name as its one parameter and returns it unchanged, so onPostExecute can
	  * use it as the player title; the merged video travels through the convertedFile field.
	  */
	 public class MergeFileExample1 extends AsyncTask<String, String, String> {
	    	 ProgressDialog pdialog;
	    	 File convertedFile;
	    	 @Override
		 		protected void onPreExecute() {
	    			 super.onPreExecute();
	    			  pdialog = new ProgressDialog(OfflineFragment.this.getActivity());
		    			// The dialog cannot be dismissed by the user and stays until
		    			// onPostExecute.
		    			pdialog.setCancelable(false);
		    			pdialog.setCanceledOnTouchOutside(false);
		    			pdialog.setMessage("Loading Video...");
		    			pdialog.show();
		    		}
	    	 
	    	@Override
	    	protected String doInBackground(String... params) {
	    		FileOutputStream fos = null;
	    		FileInputStream inp = null;
	    		
	    		try {
	    			ConfigApp.trimCache(OfflineFragment.this.getActivity());
					 // Each run gets a uniquely named file in the app cache directory, with prefix
					 // cachefiles and suffix .cf.
					 convertedFile = File.createTempFile("cachefiles", ".cf",
							OfflineFragment.this.getActivity().getCacheDir());

			       fos = new FileOutputStream(convertedFile);
			  
			       // Decrypt each part and append it to the temporary video file
			       for(File f : filelist) {
			    	  
			    	   inp = new FileInputStream(f);
			    	   
			    	   // Each part is read into a buffer sized from its length and decrypted on
			    	   // its own; the outputs are concatenated.
			    	   byte[] buffer = new byte[(int)f.length()];
			    	   
			    	  
			    	   inp.read(buffer, 0, (int)f.length());
			    	  
			    	 fos.write(AESencrp.decrypt(buffer));
			    	 
			    	 fos.flush();
			    	   inp.close();
			    	 
			       }
			       // Marks the merged file for removal when the VM exits.
			       convertedFile.deleteOnExit();
			       fos.close();
					
				} catch (Exception e) {
					e.printStackTrace();
					if (convertedFile != null) {
						convertedFile.delete();
						convertedFile = null;
					}
				} finally {
					closeQuietly(inp);
					closeQuietly(fos);
				}
	    		
	    		Log.e("O-1", params[0]);
	    		return params[0];
	    	}

	    	@Override
	    	protected void onPostExecute(String file_url){
	    		super.onPostExecute(file_url);
	    		if(pdialog!=null)
	    		{
	    			pdialog.dismiss();
	    		}
	    		
	    		// A null file means merging failed; filelist is cleared so the next tap does not
	    		// add to stale parts.
	    		if(convertedFile==null)
	    		{
	    			filelist.clear();
	    			Toast.makeText(getActivity(), "Unable to play video", Toast.LENGTH_SHORT).show();
	    			return;
	    		}
	    		Intent i=new Intent(getActivity(), VideoPlayerActivity.class);
				i.putExtra("title_name", file_url);
				i.putExtra("dir", "null");
				// path carries the merged cache file, and current_id carries the lesson id of the
				// row at pos.
				i.putExtra("path",""+convertedFile.getAbsolutePath());
				i.putExtra("current_id",""+lesson_list.get(pos).get("lesson_id"));
				i.putExtra("video_type", "offline");
				i.putExtra("video_pgtype", "offlinevideo");
				Log.e("O-2", file_url);
				Log.e("O-3", convertedFile.getAbsolutePath());
				Log.e("O-4", ""+lesson_list.get(pos).get("lesson_id"));
				OfflineFragment.this.getActivity().startActivity(i);
				// Cleared after launch so the next playback starts from an empty part list.
				filelist.clear();
	    	}
	    }


    
	/**
	 * doInBackground returns lesson_list when at least one record name was found, otherwise null;
	 * onPostExecute ignores that value and checks lesson_list directly.
	 */
	class load_offline_content extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>
	{
		ProgressDialog pd;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd=new ProgressDialog(getActivity());
			pd.setMessage("Loading Video..,");
			pd.show();
		}
		@Override
		protected ArrayList<HashMap<String,String>> doInBackground(Void... params) {
			
			 dir=new File(ConfigApp.getPath(OfflineFragment.this.getActivity()), "/Wings/logs/");
			if(dir.exists())
			{
				for(File fi : dir.listFiles())
				{
					if(fi.isFile())
					{
						try
						{
							// The two named log files share the folder but are not lesson records,
							// so they get no row.
							if(!fi.getName().equalsIgnoreCase("reports.log") && !fi.getName().equalsIgnoreCase("notification.log"))
							{
								downloaded_list.add(fi.getName());
							}
							Log.e("OFF LIST", ">>"+fi.getName());
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			Log.i("Dummy List", "size >"+downloaded_list.size());
			if(downloaded_list.size()>=1)
			{
				for(int i = downloaded_list.size()-1; i>=0 ; i--)
				{
					Log.e("DUMMY ITEMS > ", i + ">>"+downloaded_list.get(i));
				}

				// Records are visited from the last name to the first, so lesson_list holds them
				// in reverse of listFiles order.
				for(int i = downloaded_list.size()-1; i>=0 ; i--)
				{
					File fi=new File(ConfigApp.getPath(OfflineFragment.this.getActivity()), "/Wings/logs/" + downloaded_list.get(i));
					if(fi.isFile())
					{
						try
						{
							Log.e("DECRYPT > ", AESencrp.decryptString(getBytesFromFile(fi)));
							// Each record decrypts to comma-separated text in which fields 0 to 3
							// are lesson, chapter, subject and save date, and any later fields
							// name part files. A record with fewer than four fields throws, is
							// caught and gets no row.
							String[] content = AESencrp.decryptString(getBytesFromFile(fi)).toString().split(",");
							HashMap<String, String> map=new HashMap<String, String>();
							for(int k=0; k < content.length; k++)
							{
								Log.e("OFFLINE > ", "" + k + ">>"+ content[k] );
							}
							map.put("lesson_name", ""+content[0]);
							map.put("chap_name", ""+content[1]);
							map.put("subject_name", ""+content[2]);
							map.put("save_date", ""+content[3]);
							// The record's file name also forms the part folder name
							// Wings/<lesson_id>_files used when playing and deleting.
							map.put("lesson_id", downloaded_list.get(i));

							lesson_list.add(map);
							System.out.println("Get offline frg 1 : "+downloaded_list.get(i));
							Log.i("Lesson Name","values > "+content[0]);
						}
						catch(IOException e){
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return lesson_list;
			}
			else
			{
				return null;
			}
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) 
		{
			if(pd!=null && pd.isShowing())
			{
				pd.dismiss();
			}
			super.onPostExecute(result);
			Log.e("", "dummy::::"+lesson_list.size());
			// The empty state shows whenever no record could be parsed, even if record files
			// exist.
			if(lesson_list.size() < 1) {
				emptyState.setVisibility(View.VISIBLE);
				ls.setVisibility(View.GONE);
			} else {
				adapter=new OfflineAdapter(OfflineFragment.this.getActivity(), lesson_list);
				ls.setAdapter(adapter);
				// Stacks rows from the bottom of the list.
				ls.setStackFromBottom(true);
				ls.setVisibility(View.VISIBLE);
				emptyState.setVisibility(View.GONE);
				// ConfigApp.updateNavig runs one second later on the main thread, and only when
				// there are rows.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ConfigApp.updateNavig(OfflineFragment.this.getActivity());
					}
				}, 1000);
			}
		}
	}
	
	public class OfflineAdapter extends BaseAdapter
	{
		Context context;
		LayoutInflater inflater;
		TextView offline_subjectname,offline_lessonname,offline_chaptername;
		ArrayList<HashMap<String, String>> list;
		LinearLayout offline_lv;
		ImageButton delete_btn;
		File dir;
		TextView offline_savedatetv;
		OfflineAdapter(Context context,ArrayList<HashMap<String, String>> list)
		{
			this.context=context;
			this.list=list;
			this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Replaces the fragment's filelist with a new empty list each time an adapter is
			// built.
			filelist = new ArrayList<File>();
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			
			// Returns the lesson name, not the row's map.
			return list.get(position).get("lesson_name");
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup paramViewGroup) 
		{
			View vi = convertView;
			// Rows are recycled and inflated only when convertView is null, so every text and
			// listener below is set again on each call.
			if (vi == null)
			{
				vi = inflater.inflate(R.layout.offline_adapter_layout, null);
			}
	        offline_subjectname=(TextView)vi.findViewById(R.id.offline_subjectname);
			offline_lessonname=(TextView)vi.findViewById(R.id.offline_lessonname);
			offline_chaptername=(TextView)vi.findViewById(R.id.offline_chaptername);
			offline_lv=(LinearLayout)vi.findViewById(R.id.offline_lv);
			delete_btn=(ImageButton)vi.findViewById(R.id.delete_btn);
			offline_savedatetv=(TextView)vi.findViewById(R.id.offline_savedatetv);
			offline_subjectname.setText(list.get(position).get("subject_name"));
			offline_lessonname.setText(": "+list.get(position).get("lesson_name"));
			offline_chaptername.setText(": "+list.get(position).get("chap_name"));
			offline_savedatetv.setText(list.get(position).get("save_date"));
			
			// position is final so that each listener keeps its own row index.
			delete_btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View paramView)
				{
					deleteVideo(position);
				}
			});
			offline_lv.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// Saved for the merge task, which reads it later to get the lesson id.
					pos=position;
					boolean flag=false;
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) 
					{
						File file=new File(ConfigApp.getPath(OfflineFragment.this.getActivity()), "/Wings/logs/" + list.get(position).get("lesson_id"));
						Log.e("L-ID", list.get(position).get("lesson_id"));
						if(file.exists())
						{
							if(file.isFile())
							{
								try
								{
									// Entries after the first four are the names of the video part files
									String[] content = AESencrp.decryptString(getBytesFromFile(file)).toString().split(",");

									// Fields from index 4 on are part names. For example the
									// record "L,C,S,D,p1,p2" yields Wings/<lesson_id>_files/p1 and
									// p2 under ConfigApp.getPath.
									for(int i=4;i<content.length;i++)
									{
										filelist.add(new File(ConfigApp.getPath(OfflineFragment.this.getActivity()) + "/Wings/"+list.get(position).get("lesson_id")+"_files/"+content[i]));
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								// flag is set whenever the record is a file, even if reading it
								// threw, so the merge task still starts.
								flag=true;
							}
						}
					} 
					else 
					{
						Toast.makeText(OfflineFragment.this.getActivity(), "SDCard not available!",
								Toast.LENGTH_SHORT).show();
					}
					if(flag==true)
					{
						System.out.println("Get offlinefragmt 3 : "+list.get(position).get("lesson_name"));
						new MergeFileExample1()
						.execute(list.get(position).get("lesson_name").toString());
					}
				}
			});
			
			return vi;
		}
		/**
		 * Deletion requires a network connection, which is checked before the dialog is built and
		 * again before the server call.
		 */
		private void deleteVideo(final int position)
		{
			if(ConfigApp.isInternetAvailable(OfflineFragment.this.getActivity()))
			{
				final Dialog dialog=new Dialog(OfflineFragment.this.getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.alert_image);
				ImageView alert=(ImageView)dialog.findViewById(R.id.alert_image);
				alert.setImageResource(R.drawable.offline_delete_video);
				Button rejectButton= (Button)dialog.findViewById(R.id.reject);
				Button submitButton= (Button)dialog.findViewById(R.id.submit);
				rejectButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				submitButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					 
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						{
							dir=new File(ConfigApp.getPath(OfflineFragment.this.getActivity()), "/Wings/logs/" +list.get(position).get("lesson_id"));
							if(dir.exists())
							{
								if(dir.isFile())
								{
									try
									{
										// Rebuilds the part list from the record the same way a
										// row tap does, with fields from index 4 on.
										String[] content = AESencrp.decryptString(getBytesFromFile(dir)).toString().split(",");
										for(int i=4;i<content.length;i++)
										{
											filelist.add(new File(ConfigApp.getPath(OfflineFragment.this.getActivity()), "/Wings/"+list.get(position).get("lesson_id")+"_files/"+content[i]));
										}
									}
									catch(Exception e)
									{
										 tracker.send(new HitBuilders.ExceptionBuilder()
			                             .setDescription(new StandardExceptionParser(OfflineFragment.this.getActivity(), null) // Context and optional collection of package names
			                                     // to be used in reporting the exception.
			                              .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
			                              .setFatal(false) // false indicates non-fatal exception.
			                              .build());
										
									}
								}
								// Deletes every listed part and then the record itself.
								for(int i = 0;i < filelist.size(); i++ )
								{
									filelist.get(i).delete();
									
								}
								dir.delete();
								if(ConfigApp.isInternetAvailable(OfflineFragment.this.getActivity())) {
								// The background thread uses the application context, which stays
								// valid after this fragment is replaced below.
								final Context appContext = OfflineFragment.this.getActivity().getApplicationContext();
								// The URL ends with the registration id stored under
								// ConfigApp.REG_ID and the lesson id.
								final String deleteUrl = ConfigApp.BASEURL+"index.php/capp/delete_user_download_lesson/"+ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)+"/"+list.get(position).get("lesson_id");
								new Thread(new Runnable() {
								@Override
								public void run() {
								try 
								{
									URL url=new URL(deleteUrl);
									// Opening and closing the stream sends the GET request; the
									// response body is not read.
									url.openStream().close();
								}
								catch (MalformedURLException e) {
									 tracker.send(new HitBuilders.ExceptionBuilder()
		                             .setDescription(new StandardExceptionParser(appContext, null) // Context and optional collection of package names
		                                     // to be used in reporting the exception.
		                              .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
		                              .setFatal(false) // false indicates non-fatal exception.
		                              .build());
								}
								catch (IOException e) {
									 tracker.send(new HitBuilders.ExceptionBuilder()
		                             .setDescription(new StandardExceptionParser(appContext, null) // Context and optional collection of package names
		                                     // to be used in reporting the exception.
		                              .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
		                              .setFatal(false) // false indicates non-fatal exception.
		                              .build());
								}
								}
								}).start();
								}
							}
							// Replacing this fragment with a new OfflineFragment reruns
							// onCreateView and the loader, so the list is rebuilt from the files
							// that remain. This happens even when the record was already gone.
							FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
							fragmentTransaction.replace(R.id.container,new OfflineFragment());
							fragmentTransaction.addToBackStack("Offline");
							fragmentTransaction.commit();
							dialog.dismiss();
						}
						else
						{
							Toast.makeText(OfflineFragment.this.getActivity(), "SDCard not available!",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				dialog.show();
				
			}
			else
			{
				Toast.makeText(OfflineFragment.this.getActivity(), "Network connection needed to delete", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	
}
