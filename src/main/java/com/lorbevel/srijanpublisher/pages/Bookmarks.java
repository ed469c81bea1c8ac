/*
 * Fragment that lists the user's bookmarked lessons for the current course and lets the user play
 * or remove them. load_bookmarks runs when the view is created and again each time the pager
 * reports this page visible. It fetches a JSON array over HTTP, turns each element into a map of
 * strings and appends the maps to map_list on the UI thread. BM_adapter displays map_list itself,
 * not a copy. A row tap runs verify_user, which opens a video player or a dialog depending on the
 * server's answer. The delete button asks for confirmation, then runs delete_class, which removes
 * the row locally through update() only when the server replies "true". The adapter field pos
 * passes the chosen row to both tasks.
 */
package com.lorbevel.srijanpublisher.pages;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.player.VideoPlayerActivity;
import com.lorbevel.srijanpublisher.player.YouTubeDemoPlayer;
import com.lorbevel.srijanpublisher.register.SignUp;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pager's visibility callback so the list can be reloaded whenever its page is
 * shown.
 */
public class Bookmarks extends Fragment implements LessonListFragment.Lesson_Exam_PageAdapter1.VisibleFragment {

	View view;
	ProgressBar pbar;
	ListView ls;
	LinearLayout emptyState;
	JSONParser jParser;
	JSONArray arr;
	JSONObject jsonProductObject;
	JSONObject values = null;
	/**
	 * Rows on screen; BM_adapter holds this same list object, so clearing, adding or removing here
	 * changes what the adapter shows once it is notified.
	 */
	ArrayList<HashMap<String, String>> map_list;
	String[] names = null;
	BM_adapter adapter;
	load_bookmarks bookmarksLoader;
	JSONObject courseObject;
	/**
	 * Reply text from the last removal request, written by delete_class on its background thread
	 * and read in its onPostExecute.
	 */
	String status;
	Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// install the default handler for uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.bookmark_list_layout, container, false);

		GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity().getApplication();
        tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Names this screen for Analytics hits sent through the tracker, including the non-fatal
        // exception reports from the loader.
        tracker.setScreenName("BookmarksFragment");

		ls = (ListView) view.findViewById(R.id.bookmark_list);
		pbar = (ProgressBar) view.findViewById(R.id.progressBar1);
		emptyState = (LinearLayout)view.findViewById(R.id.empty_state);
		// The empty-state panel stays hidden until a load reports no bookmarks.
		emptyState.setVisibility(LinearLayout.GONE);
		// Must exist before the loader starts, because the loader's onPreExecute clears it.
		map_list = new ArrayList<HashMap<String, String>>();

		try {
			// Kept in a field so onDestroy can cancel it.
			bookmarksLoader = new load_bookmarks();
			bookmarksLoader.execute();

		} catch (Exception e) {

			e.printStackTrace();
		}

		setHasOptionsMenu(false);

		return view;
	}

	@Override
	public void fragmentBecameVisible() {
		// Reloads only when online and when the pager's current item is 1. Each reload replaces
		// bookmarksLoader, so onDestroy cancels only the latest task.
		if (ConfigApp.isInternetAvailable(getActivity())) {
			if (LessonListFragment.pager.getCurrentItem() == 1) {
				try {
					bookmarksLoader = new load_bookmarks();
					bookmarksLoader.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes the row at the given index from the shared list, then redraws. Example: rows [A, B,
	 * C] and update(1) leave [A, C]. Setting the adapter again makes the ListView rebuild every
	 * visible row.
	 */
	public void update(int positi) {

        map_list.remove(positi);
		adapter.notifyDataSetChanged();
		ls.setAdapter(adapter);

	}

	/**
	 * The task returns nothing; it records its outcome in ret instead: "" on success, "no" when
	 * there is no array or the array is empty, and "wrong" when an element cannot be parsed.
	 */
	public class load_bookmarks extends AsyncTask<Void, Void, Void> {
		InputStream is;
		String ret = "";
		/**
		 * Each run gathers rows in its own list, and they are merged into map_list only on the UI
		 * thread.
		 */
		ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbar.setVisibility(View.VISIBLE);
			// Clearing before the fetch removes stale rows and keeps a second run from duplicating
			// entries.
			map_list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			// When offline, no request is made and arr keeps whatever an earlier run stored in
			// this fragment field.
			if (ConfigApp.isInternetAvailable(getActivity())) {
				jParser = new JSONParser();
				// Path segments are the stored registration id and the course id. For example, id
				// 42 and course 7 give BASEURL + "index.php/capp/get_bookmark_course_id/42/7".
				String url = ConfigApp.BASEURL
						+ "index.php/capp/get_bookmark_course_id/"
                        + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID) + "/"
						+ LessonListFragment.save_course_id;

				Log.d("BMurl : > ", url);
				arr = jParser.getJSONArrayFromUrl(url);
				Log.d("BookMark ", url);

			}
			if (arr != null) {

				if (arr.length() > 0) {
					try {

						// getString throws JSONException if any of the five required keys is
						// missing, and that ends the whole loop. Rows parsed before the failure
						// stay in loaded and are still appended to map_list in onPostExecute.
						for (int i = 0; i < arr.length(); i++) {
							jsonProductObject = arr.getJSONObject(i);
							// Retrieve JSON Objects

							HashMap<String, String> map = new HashMap<String, String>();

							map.put("LESSON_ID", jsonProductObject
									.getString("LESSON_ID").toString().trim());
							map.put("LESSON_NAME",
									jsonProductObject.getString("LESSON_NAME").toString().trim());
							map.put("CHAPTER_NAME", jsonProductObject
									.getString("CHAPTER_NAME").toString().trim());
							map.put("DIRECTORY_NAME", jsonProductObject
									.getString("DIRECTORY_NAME").toString().trim());
							map.put("ANDROID_FILE_PATH", jsonProductObject
									.getString("ANDROID_FILE_PATH").toString().trim());

							// The YouTube id is optional. It is stored only when present and not
							// JSON null, so for other rows map.get returns null and verify_user
							// picks the local player.
							if (!jsonProductObject.isNull("YOUTUBE_FILE_PATH")) {
								map.put("YOUTUBE_FILE_PATH", jsonProductObject
										.getString("YOUTUBE_FILE_PATH").toString().trim());
							}


							loaded.add(map);

						}

					} catch (JSONException e1) {
                          /*Google Analytics*/
                        tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getActivity(), null).getDescription(Thread.currentThread()
										.getName(), e1))
						.setFatal(false)
						.build());
						Log.e("Error Message", e1.getMessage());
						ret = "wrong";
					}
				} else {
					ret = "no";
				}
			} else {
				ret = "no";
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pbar.setVisibility(View.GONE);
			// Runs on the UI thread. An existing adapter only needs notifying; the first
			// successful load creates the adapter in the success branch below.
			map_list.addAll(loaded);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			try {
				Log.i("", ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)
						+ " - " + ret);
				// "no" shows the empty state, "wrong" shows a toast, and "" shows the list.
				if (ret.equalsIgnoreCase("no")) {


					emptyState.setVisibility(LinearLayout.VISIBLE);

				} else if (ret.equalsIgnoreCase("wrong")) {
					Toast.makeText(getActivity(),
							"Something went wrong",
							Toast.LENGTH_SHORT).show();
				} else {
					emptyState.setVisibility(LinearLayout.GONE);

					names = new String[map_list.size()];
					for (int i = 0; i < map_list.size(); i++) {
						names[i] = map_list.get(i).get("LESSON_NAME");
					}

					// A new adapter is built on every successful load. It wraps map_list directly,
					// so later update() calls and reloads act on the same rows.
					adapter = new BM_adapter(getActivity(), map_list);
					ls.setAdapter(adapter);
					ls.setVisibility(View.VISIBLE);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one bookmark row per map, showing the lesson and chapter names, with tap-to-play and
	 * delete actions. The view fields below are overwritten on every getView call and only reflect
	 * the row built last.
	 */
	public class BM_adapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> bmlist;
		Context con;
		TextView lesson, chapter;
		LayoutInflater inflater;
		ImageButton delete;
		private delete_class deleteTask;
		private LinearLayout bookmarkRow;
		/**
		 * Index of the row last tapped or confirmed for deletion. Both tasks read it when they
		 * run, not when they are created, so a newer tap before a task finishes changes which row
		 * that task uses.
		 */
		private int pos;

		public BM_adapter(Context con, ArrayList<HashMap<String, String>> list) {
			bmlist = list;
			this.con = con;
			inflater = (LayoutInflater) this.con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return bmlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates only otherwise. The child views
			// are looked up again on each call.
			View vi = convertView;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.item_bookmark, parent, false);
			}

			delete = (ImageButton) vi.findViewById(R.id.delete);
			lesson = (TextView) vi.findViewById(R.id.lesson_name);
			chapter = (TextView) vi.findViewById(R.id.chapter_name);
			bookmarkRow = (LinearLayout) vi.findViewById(R.id.relativeLayout);

			lesson.setText(": " + bmlist.get(position).get("LESSON_NAME"));
			chapter.setText(": " + bmlist.get(position).get("CHAPTER_NAME"));

			// Listeners are set again on every getView so that each captures the position of the
			// row it is currently bound to.
			bookmarkRow.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View view) {
					// Check user's active state on click
					pos = position;
                    Log.e("BM POS", ">>" + String.valueOf(pos));
					// Access is checked on every tap before any video opens.
					new verify_user().execute();
				}
			});

            delete.setOnClickListener(new View.OnClickListener() {
				@Override

                public void onClick(View view) {
					// Confirmation dialog without a title and with a transparent background. It
					// cannot be dismissed with Back; reject only closes it.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.alert_image);
					Button bnt2 = (Button) dialog.findViewById(R.id.reject);
					bnt2.setOnClickListener(new View.OnClickListener() {
						@Override

                        public void onClick(View view) {
							dialog.dismiss();
						}
					});
					Button bnt1 = (Button) dialog.findViewById(R.id.submit);
					bnt1.setOnClickListener(new View.OnClickListener() {

						@Override

                        public void onClick(View view) {
							dialog.dismiss();
							// pos is set only on confirmation, so the row that opened this dialog
							// is the one deleted.
							pos = position;
							deleteTask = new delete_class();
							deleteTask.execute();
						}

					});
					dialog.show();
				}
			});
			return vi;
		}

		/**
		 * Shows a modal progress dialog while it sends the removal request. It returns the raw
		 * reply text, or null when offline or on an I/O error.
		 */
		class delete_class extends AsyncTask<Void, Void, String> {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
					super.onPreExecute();
					pd = new ProgressDialog(getActivity());
					pd.setMessage("Please wait...");
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					pd.show();

			}

			@Override

            protected String doInBackground(Void... params) {
				// When offline or when the request throws, status stays null.
				status = null;
				if (ConfigApp.isInternetAvailable(getActivity())) {
					jParser = new JSONParser();

					// Path is ".../bookmark_entry/off/<registration id>/<LESSON_ID of row pos>",
					// read from bmlist, which is the same list as map_list.
					String url = ConfigApp.BASEURL
							+ "index.php/capp/bookmark_entry/off/"
                            + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID) + "/"
							+ bmlist.get(pos).get("LESSON_ID");

                    Log.e("Remove Bookmark URL", url);
                    // A blocking OkHttp call, which is allowed here because doInBackground runs
                    // off the UI thread. An IOException leaves status null.
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder().url(url).build();
                    try {
                        Response response = okHttpClient.newCall(request).execute();
                        status = response.body().string();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

				}
				return status;
			}

			@Override

            protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if  (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				// The server reply is compared case-insensitively: "true" removes the row locally,
				// "false" or no reply reports failure, and any other text is shown as is.
				if (status != null && status.equalsIgnoreCase("true")) {
					Toast.makeText(getActivity(), "Bookmark removed successfully",
							Toast.LENGTH_SHORT).show();

					// The local row is removed only after the server confirms, so a failed request
					// leaves the list unchanged.
					update(pos);
				} else if (status == null || status.equalsIgnoreCase("false")) {
					Toast.makeText(getActivity(), "Bookmark failed", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
				}

			}

		}

		// Checks the user's access to the course before playing the bookmarked lesson
		class verify_user extends AsyncTask<Void, Void, String> {
			ProgressDialog pdialog;

			@Override

            protected void onPreExecute() {
				super.onPreExecute();
				pdialog = new ProgressDialog(getActivity());
				pdialog.setCancelable(false);
				pdialog.setCanceledOnTouchOutside(false);
				pdialog.setMessage("Streaming Video...");
				pdialog.show();
			}

			@Override

            protected String doInBackground(Void... arg0) {
				// ConfigApp.check returns a decision string. onPostExecute handles "gohead",
				// "restrict" and "renewal", and shows any other text as a toast.
				String result = ConfigApp.check(getActivity(), LessonListFragment.save_course_id);
				return result;
			}

			@Override

            protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}

				if (result.equalsIgnoreCase("gohead")) {

                    System.out.println("Get bookmark youfilepath : " + map_list.get(pos).get("YOUTUBE_FILE_PATH"));

                    // A YouTube id that is empty, absent, or the literal text "null" sends the
                    // lesson to VideoPlayerActivity with its directory and file path. Any other
                    // value is passed to YouTubeDemoPlayer as the video id. Example: a row whose
                    // YOUTUBE_FILE_PATH is "null" plays locally.
                    if (TextUtils.isEmpty(map_list.get(pos).get("YOUTUBE_FILE_PATH"))
                            || map_list.get(pos).get("YOUTUBE_FILE_PATH").equalsIgnoreCase(null)
                            || map_list.get(pos).get("YOUTUBE_FILE_PATH").equalsIgnoreCase("null")) {

                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);

                        intent.putExtra("title_name", map_list.get(pos).get("LESSON_NAME"));
                        intent.putExtra("dir", map_list.get(pos).get("DIRECTORY_NAME"));

                        // Concatenating with "" turns a missing value into the text "null" rather
                        // than a null extra.
                        intent.putExtra("path", ""
                                + map_list.get(pos).get("ANDROID_FILE_PATH"));

                        intent.putExtra("current_id", ""
                                + map_list.get(pos).get("LESSON_ID"));

                        intent.putExtra("video_type", "lessons");
                        intent.putExtra("video_pgtype", "bookmark");
                        startActivity(intent);

                    } else {

                        Intent intent = new Intent(getActivity(),
                                YouTubeDemoPlayer.class);
                        intent.putExtra("lessonVideoId", map_list.get(pos).get("YOUTUBE_FILE_PATH"));
                        intent.putExtra("title_name", map_list.get(pos).get("LESSON_NAME"));
                        intent.putExtra("current_id", map_list.get(pos).get("LESSON_ID"));
                        intent.putExtra("video_type", "lessons");
                        intent.putExtra("video_pgtype", "bookmark");
                        startActivity(intent);
                    }

                } else if (result.equalsIgnoreCase("restrict")) {
					// "restrict" shows an alert whose only button closes it.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("Alert!");

					builder.setMessage(
							"Sorry! This course has been restricted by your admin/teacher.")
							.setCancelable(false)
							.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.dismiss();

								}
							});
					AlertDialog alert11 = builder.create();
					alert11.setCanceledOnTouchOutside(true);
					alert11.show();
				} else if (result.equalsIgnoreCase("renewal")) {
					// "renewal" offers "Renew now", which opens SignUp, or "Later", which only
					// closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(getString(R.string.renew_msgtitle));

					builder.setMessage(getString(R.string.renew_msg))
							.setCancelable(false)
							.setPositiveButton("Renew now",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {

											Intent intent = new Intent(
													getActivity(),
													SignUp.class);
											startActivity(intent);
											dialog.dismiss();
										}
									})
							.setNegativeButton(
									"Later",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									});
					AlertDialog alert11 = builder.create();
					alert11.setCanceledOnTouchOutside(true);
					alert11.show();
				} else {
					Toast.makeText(getActivity(), result,
                            Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling with interruption means onPostExecute is not called for that task, so it no
		// longer touches this fragment's views.
		if (bookmarksLoader != null) {
			bookmarksLoader.cancel(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics activity start and stop reports are paired in onStart and onStop.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
}
