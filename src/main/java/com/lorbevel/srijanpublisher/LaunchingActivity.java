/*
 * Main host screen of the app: it owns the navigation drawer and one fragment container, and
 * routes drawer taps, launch extras and queued notification requests to a fragment or to another
 * activity. Nearly every choice reads flags stored through ConfigApp.getKey, chiefly STATUS,
 * ADD_ACCOUNT, SIBLING_ACCOUNT, USER_ROLE and REG_TYPE, so the same drawer position opens
 * different pages for different kinds of account. After the phone-state permission is handled,
 * callDialogs syncs the account from the server in two chained requests, checks the store version
 * and schedules promotional dialogs. Back presses are resolved by the name of the top back stack
 * entry.
 */
package com.lorbevel.srijanpublisher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.lorbevel.srijanpublisher.child_manager.ChildManagerSecond;
import com.lorbevel.srijanpublisher.login.SignIn;
import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.pages.CategoryFragment;
import com.lorbevel.srijanpublisher.pages.CoursesFragment;
import com.lorbevel.srijanpublisher.pages.HowItWorksActivity;
import com.lorbevel.srijanpublisher.pages.LessonListFragment;
import com.lorbevel.srijanpublisher.pages.OfflineFragment;
import com.lorbevel.srijanpublisher.profile.Addaccount;
import com.lorbevel.srijanpublisher.profile.DashboardFragment;
import com.lorbevel.srijanpublisher.profile.EditProfile;
import com.lorbevel.srijanpublisher.profile.NotificationActivity;
import com.lorbevel.srijanpublisher.register.My_Account;
import com.lorbevel.srijanpublisher.register.Otp_Login;
import com.lorbevel.srijanpublisher.register.Register;
import com.lorbevel.srijanpublisher.services.ConnectionReceiver;
import com.lorbevel.srijanpublisher.services.MyService;
import com.lorbevel.srijanpublisher.utility.Base_notification;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the drawer, connectivity and permission callbacks. On Android M and later the
 * permission callbacks are what start the server sync, the app-open report and the delayed
 * dialogs, so they drive most of the startup work.
 */
public class LaunchingActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ConnectionReceiver.ConnectionReceiverListener, OnPermissionCallback {
	/**
	 * The same TAG is written under the TAGSCREEN key in onCreate and is used as the log tag for
	 * the Volley request logs.
	 */
	private String TAG = "LaunchingActivity";
	/**
	 * Looked up from the layout in onCreate. onBackPressed calls isDrawerOpen on it, so it has to
	 * be set before any back press can arrive.
	 */
	protected NavigationDrawerFragment mNavigationDrawerFragment;
	protected Toolbar toolbar;
	protected FrameLayout container;
	/**
	 * Static, so the title captured in onCreate is shared by every instance. onBackPressed
	 * restores it through onSectionAttached after popping an entry.
	 */
	public static String mTitle;
	DrawerLayout drawerlayout;
	private Activity activity;
	/**
	 * Double-press counter for leaving from the landing page. 0 means no pending press; the first
	 * press sets it to 1, and a runnable posted for one second later puts it back to 0.
	 */
	int back = 0;
	/**
	 * Created lazily by the two delayed-dialog methods and shared by both. onStop and onDestroy
	 * clear its queue, which cancels any dialog that is still waiting to appear.
	 */
	private Handler handler;
	/**
	 * Registered in onCreate and unregistered in onDestroy. The two calls have to stay paired, or
	 * the receiver leaks or is unregistered twice.
	 */
	private ConnectionReceiver receiver;
	Tracker t;
	/**
	 * Category list from the second sync request. Each row carries the CATEGORY_ID and COURSE_ID
	 * fields that are matched against k12.
	 */
	private JSONArray arr;
	/**
	 * Last fragment placed by onCreate, onActivityResult, onBackPressed and onResume. The
	 * child-item handler declares its own local with the same name, so it does not touch this
	 * field.
	 */
	Fragment fragment;
	private Bundle bundle;
	/**
	 * Permission-explanation dialog, built on first need and reused afterwards. Each call to
	 * getAlertDialog only replaces its message and its Request button.
	 */
	private AlertDialog builder;
	String user_reg_type;
	/**
	 * True only when ADMIN_PAGE reads "Y" at onCreate. A new ADMIN_PAGE written later by the sync
	 * has no effect until the activity is created again.
	 */
	private boolean USER_ADMIN;
	private int profile_count = 10;

	private PermissionHelper permissionHelper;
	/**
	 * The phone-state permission is requested so that DetailsFromAppOpen can send the real device
	 * id instead of a stored random one.
	 */
	private static final String[] MULTI_PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE};
	/**
	 * Filled in onPermissionNeedExplanation with the permissions that are still declined.
	 * getAlertDialog's Request button asks for exactly these again.
	 */
	private String[] neededPermission;
	/**
	 * Set by callAction when the permission is declined and cleared inside getParams. It makes one
	 * app-open report use the stored random device id and a blank email.
	 */
	private boolean permCall_Action = false;
	private int randomDevid = 0;
	/**
	 * Volley tags for the app-open report, the user-details request and the category-list request.
	 * onStop cancels all three by these tags.
	 */
	private String tag_appopeninsert_req = "app_open_insert",
			tag_user_detailsupdate = "update_userdetails",
			tag_user_categorylist = "update_categorylist";
	FileObserver sdcard_observer;
	/**
	 * Holds the running welcome-notification task and is reset to null in its onPostExecute, so a
	 * non-null value means a request is still running.
	 */
	private AsyncTask<Void, Void, Void> reqWelcomeNotify;

	/**
	 * Outcome marker of the category-list parse: "gohead" on success, an error text otherwise.
	 * Only "gohead" lets the parsed account values be saved.
	 */
	String res = "";
	/**
	 * The fields from here to reg_via hold values parsed from the user-details response. They are
	 * written back to ConfigApp only after the category list also succeeds, and the family and
	 * sibling ids start at "0".
	 */
	String image_path = "";
	String profile_completion_percent = "";
	String active_status = "";
	String active = "";
	String sibling_account = "";
	String add_account = "";
	String reg_type = "";
	String mobile_no = "";
	String valid_status = "";
	String status = "";
	String k12 = "";
	String mc_id = "";
	String c_id = "";
	String fname = "";
	String reg_id = "";
	String valid_from = "";
	String valid_to = "";
	String username = "";
	String reg_created_date = "";
	String donor_id = "";
	String benefy_id = "";
	String father_id = "0";
	String mother_id = "0";
	String stud_id = "0";
	String sibiling_id = "0";
	String family_id = "0";
	String family_acc = "0";
	String admin_page = "";
	String user_role = "";
	String reg_via = "";

	/**
	 * Startup order matters here. The crash handler and cache trim come first, the layout must be
	 * set before any findViewById, and the two redirect checks run before the drawer is built.
	 * finish() only schedules the close, so after a redirect the rest of this method still runs
	 * for this instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Routes uncaught exceptions on every thread to ExceptionHandler. It is installed first so
		// that failures later in startup are covered.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		ConfigApp.trimCache(getApplicationContext());

		setContentView(R.layout.activity_main);
		activity = this;
		Fabric.with(activity);
		// Helper bound to this activity. Its results come back through the OnPermissionCallback
		// methods near the end of the class.
		permissionHelper = PermissionHelper.getInstance(activity);

		ConfigApp.putkey(activity, "TAGSCREEN", TAG);

		/* * Check whether user is an admin or not */
		if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.ADMIN_PAGE).equalsIgnoreCase("Y"))
			USER_ADMIN = true;

		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("LaunchingActivity");

		// One screen-view hit is sent for each creation of this activity, not for each resume.
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// register connection status listener
		IntentFilter inf = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		receiver = new ConnectionReceiver();
		// Connectivity broadcasts are received from here on. The object notified of changes is set
		// separately in onResume through setConnectionListener.
		registerReceiver(receiver, inf);

		container = (FrameLayout) findViewById(R.id.container);
		/** Activation code case showing the Otp_Login verification page */
		if (ConfigApp.getKey(activity, ConfigApp.ACTIVE_STATUS).equalsIgnoreCase("N")) {
			// The sync writes ACTIVE_STATUS "N" when the account still needs activation, so the
			// next launch comes straight to OTP login.
			startActivity(new Intent(LaunchingActivity.this, Otp_Login.class));
			finish();
		}

		/** STATUS other than 'true' means profile not completed, show the register page */
		if (!ConfigApp.getKey(activity, ConfigApp.STATUS).equalsIgnoreCase("true")) {
			System.out.println("Get launching act 1");
			// Any STATUS other than "true", in any letter case, opens registration. The same test
			// gates the sync and the registered drawer menus elsewhere in this class.
			startActivity(new Intent(activity, NewRegisterActivity.class));
			finish();
		} else
			System.out.println("Get launching act 2");

		drawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Set up Toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar becomes the action bar. Its title starts as the course library string until
		// a page or onSectionAttached changes it.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.course_library));

		// Lifts every StrictMode thread check for the main thread, so blocking calls made on it
		// are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The drawer fragment is declared in the layout. It must be found before setUp wires it to
		// the DrawerLayout and toolbar.
		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle().toString();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerlayout, toolbar);

		// Below Android M no runtime permission is requested, so the sync and dialogs start here.
		// From M on they start from the permission callbacks, and only the pending how-it-works
		// intro is scheduled now.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			callDialogs();
		else {
			if (ConfigApp.getKey(activity, ConfigApp.HOWITWORKS).equalsIgnoreCase("true"))
				howItWorksDialog();
		}

		System.out.println("Get launching bundle ");
		// The "automsg" extra picks the first page: AUTOLOGINYES opens the landing page,
		// STUDYREPORT the dashboard, and MyAccount the add-account page. Any other value leaves
		// the container as the layout built it.
		bundle = getIntent().getExtras();
		// Fetching the received information from Bundles
		if (bundle != null && !TextUtils.isEmpty(bundle.getString("automsg"))) {
			System.out.println("Get launching bundle 1 : " + bundle.getString("automsg"));
			if (!TextUtils.isEmpty(bundle.getString("automsg")) && bundle.getString("automsg").equalsIgnoreCase("AUTOLOGINYES")) {
				System.out.println("Get Launcy Act : " + getIntent().getExtras().getString("automsg"));
				invalidateOptionsMenu();
				// Setting the static adapter again and notifying it rebuilds the drawer, so the
				// menu matches the current account state before the new page opens.
				NavigationDrawerFragment.mexpandListView.setAdapter(NavigationDrawerFragment.adapter);
				NavigationDrawerFragment.adapter.notifyDataSetChanged();

				FragmentTransaction ftGroup1 = getSupportFragmentManager().beginTransaction();
				fragment = new LandingPage_after();
				ftGroup1.replace(R.id.container, fragment);
				// The entry name "Main" marks the landing page. onBackPressed uses it to ask for a
				// second press before it finishes the activity.
				ftGroup1.addToBackStack("Main");
				ftGroup1.commit();
			} else if (bundle.getString("automsg").equalsIgnoreCase("STUDYREPORT")) {
				System.out.println("Get launching activity 2 : " + bundle.getString("automsg"));
				invalidateOptionsMenu();
				NavigationDrawerFragment.mexpandListView.setAdapter(NavigationDrawerFragment.adapter);
				NavigationDrawerFragment.adapter.notifyDataSetChanged();

				FragmentTransaction ftGroup1 = getSupportFragmentManager().beginTransaction();
				fragment = new DashboardFragment();
				ftGroup1.replace(R.id.container, fragment);
				ftGroup1.addToBackStack("MyProfile");
				ftGroup1.commit();
			} else if (bundle.getString("automsg").equalsIgnoreCase("MyAccount")) {
				System.out.println("Get launching activity 3 : " + bundle.getString("automsg"));
				invalidateOptionsMenu();

				NavigationDrawerFragment.mexpandListView.setAdapter(NavigationDrawerFragment.adapter);
				NavigationDrawerFragment.adapter.notifyDataSetChanged();

				FragmentTransaction ftGroup1 = getSupportFragmentManager().beginTransaction();
				fragment = new Addaccount();
				ftGroup1.replace(R.id.container, fragment);
				ftGroup1.addToBackStack("add_account");
				ftGroup1.commit();
			}
		}

		System.out.println("Get Launching Act 001 : " + ConfigApp.getKey(activity, ConfigApp.LASTVIEW_COURSEID));
		// A stored last-viewed course id that is neither empty nor "false" offers to resume it.
		// ConfigApp.isLastView limits the offer to one showing, because lastLessonLetOf sets that
		// flag at once.
		if (!TextUtils.isEmpty(ConfigApp.getKey(activity, ConfigApp.LASTVIEW_COURSEID)) && !ConfigApp.getKey(activity, ConfigApp.LASTVIEW_COURSEID).equalsIgnoreCase("false")) {
			if (!ConfigApp.isLastView)
				lastLessonLetOf();
		}

		// The phone-state request is only made when online. An offline launch on M or later
		// therefore reaches neither callDialogs nor DetailsFromAppOpen from here.
		if (ConfigApp.isInternetAvailable(getApplicationContext()))
			permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
	}

	/**
	 * Shows a rating prompt that cannot be dismissed with back. "Remind me Later" only closes it,
	 * while "Give Rating" opens this package's store listing.
	 */
	public void showRating(final int count) {
		final Dialog dialog = new Dialog(LaunchingActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.alert_image);

		ImageView alert_image = (ImageView) dialog.findViewById(R.id.alert_image);
		alert_image.setImageResource(R.drawable.rating_alert);
		Button button_no = (Button) dialog.findViewById(R.id.reject);
		button_no.setText("Remind me Later");
		button_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		Button button_yes = (Button) dialog.findViewById(R.id.submit);
		button_yes.setText("Give Rating");
		button_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
				// The market scheme targets an installed store app. When no app handles it, the
				// catch below opens the web listing instead.
				String url = "market://details?id=" + appPackageName;
				Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NO_HISTORY keeps the store screen out of the back history, and NEW_DOCUMENT
				// together with MULTIPLE_TASK opens it as a separate task.
				goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try {
					startActivity(goMarket);
				} catch (ActivityNotFoundException e) {
					ConfigApp.FabriclogUser(activity, e);

					e.printStackTrace();
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Opens the web store listing for this package only when online, and otherwise shows a toast.
	 * The outer catch logs any failure from the launch instead of letting it escape.
	 */
	private void showRatingDirect() {
		try {
			if (ConfigApp.isInternetAvailable(activity)) {
				Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					ConfigApp.FabriclogUser(activity, e);
					e.printStackTrace();
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				}
			} else {
				Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			ConfigApp.FabriclogUser(activity, e);
			e.printStackTrace();
		}
	}

	/**
	 * Request code 55 is the SignIn screen, which the drawer starts for users who are not
	 * registered. A "status" extra equal to "true" means sign-in succeeded, so the drawer is
	 * rebuilt and the landing page pushed as "Main".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Get onActivity result ******* : " + requestCode + " >> " + resultCode + " >> " + data);
		if (requestCode == 55 && data != null) {
			if (!data.getStringExtra("status").isEmpty() && data.getStringExtra("status").equalsIgnoreCase("true")) {
				ConfigApp.updateNavig(getApplicationContext());
				invalidateOptionsMenu();
				NavigationDrawerFragment.mexpandListView.setAdapter(NavigationDrawerFragment.adapter);
				NavigationDrawerFragment.adapter.notifyDataSetChanged();

				FragmentTransaction ftGroup1 = getSupportFragmentManager().beginTransaction();
				fragment = new LandingPage_after();
				ftGroup1.replace(R.id.container, fragment);
				ftGroup1.addToBackStack("Main");
				ftGroup1.commit();
			}
		}
	}

	/**
	 * Wraps the base context for Calligraphy before super receives it, so the custom fonts apply
	 * to every view this activity inflates.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Position 111 is a fixed code for home. It opens the landing page when STATUS is "true" and
	 * registration otherwise. Every other position is resolved against the account flags after the
	 * drawer starts to close.
	 */
	@Override
	public void onNavigationDrawerParentItemSelected(ExpandableListView mexpandListView, final int position) {
		if (position == 111) {
			if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.STATUS).equalsIgnoreCase("true")) {
				FragmentTransaction ftGroup1 = getSupportFragmentManager().beginTransaction();
				fragment = new LandingPage_after();
				ftGroup1.replace(R.id.container, fragment);
				ftGroup1.addToBackStack("Main");
				ftGroup1.commit();
			} else {
				try {
					startActivity(new Intent(activity, NewRegisterActivity.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Every group except the expandable one closes the drawer and opens its page
			boolean closeDrawerFirst = ConfigApp.getKey(activity, ConfigApp.STATUS).equalsIgnoreCase("true") ? position != 3 : position != 1;

			// The expandable group is position 3 when STATUS is "true" and position 1 otherwise,
			// and only the else branch below toggles it. For example, a registered user tapping 3
			// expands the list, while tapping 2 closes the drawer and opens My Account.
			if (closeDrawerFirst) {
				drawerlayout.closeDrawer(findViewById(R.id.navigation_drawer));
				// The page change is posted 300 ms after closeDrawer starts. STATUS and the
				// account keys are read again when it runs, not at tap time.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// One transaction is started for every branch. Branches that start an
						// activity instead never commit it, so the back stack stays unchanged.
						FragmentTransaction ftGroup1 = getSupportFragmentManager().beginTransaction();
						// Unregistered menu: 0 opens registration and finishes this screen, 2
						// signs in with request code 55, 3 opens the register screen and 4 opens
						// notifications. Position 1 is the expandable group and never reaches this
						// code.
						if (!ConfigApp.getKey(LaunchingActivity.this, ConfigApp.STATUS).equalsIgnoreCase("true")) {
							if (position == 0) {
								startActivity(new Intent(activity, NewRegisterActivity.class));
								activity.finish();
							} else if (position == 2) {
								startActivityForResult(new Intent(LaunchingActivity.this, SignIn.class), 55);
							} else if (position == 3) {
								startActivity(new Intent(LaunchingActivity.this, Register.class));
							} else if (position == 4)
								startActivity(new Intent(LaunchingActivity.this, NotificationActivity.class));
						} else if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("N")) {
							// ADD_ACCOUNT "N" with SIBLING_ACCOUNT "Y" gives nine positions, 0 to
							// 8, where 3 is the expandable group and 8 logs out.
							if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.SIBLING_ACCOUNT).equalsIgnoreCase("Y")) {
								if (position == 0) {
									ftGroup1.replace(R.id.container, new LandingPage_after());
									ftGroup1.addToBackStack("Main");
									ftGroup1.commit();
								} else if (position == 1) {
									// The dashboard needs the network. When offline only a toast
									// is shown and the transaction is dropped.
									if (ConfigApp.isInternetAvailable(LaunchingActivity.this)) {
										ftGroup1.replace(R.id.container, new DashboardFragment());
										ftGroup1.addToBackStack("MyProfile");
										ftGroup1.commit();
									} else {
										Toast.makeText(LaunchingActivity.this, "Network not found", Toast.LENGTH_SHORT).show();
									}
								} else if (position == 2) {
									// My Account opens as a separate activity. REG_TYPE E, C or G
									// sends type "Renewal", F sends "Upgrade", and any other type
									// sends no type. The transaction is not committed in this
									// branch, so the back stack does not change.
									Intent i = new Intent(LaunchingActivity.this, My_Account.class);
									Bundle args = new Bundle();

									if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("E")
											|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("C")
											|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
										ftGroup1.addToBackStack("upgrade_navi");
										args.putString("type", "Renewal");
									} else if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
										ftGroup1.addToBackStack("upgrade_navi");
										args.putString("type", "Upgrade");
									}
									i.putExtras(args);
									startActivity(i);
								} else if (position == 4) {
									ftGroup1.replace(R.id.container, new OfflineFragment());
									ftGroup1.addToBackStack("Offline");
									ftGroup1.commit();
								} else if (position == 5)
									startActivity(new Intent(LaunchingActivity.this, NotificationActivity.class));
								else if (position == 6)
									startActivity(new Intent(LaunchingActivity.this, HowItWorksActivity.class));
								else if (position == 7) {
									ftGroup1.replace(R.id.container, new SettingsFragment());
									ftGroup1.addToBackStack("Settings");
									ftGroup1.commit();
								} else if (position == 8) {
									Logout();
								}
							} else if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.SIBLING_ACCOUNT).equalsIgnoreCase("N")) {
								// USER_ROLE other than F or M gets the same nine positions as the
								// sibling menu above.
								if (!ConfigApp.getKey(activity, ConfigApp.USER_ROLE).equalsIgnoreCase("F") && !ConfigApp.getKey(activity, ConfigApp.USER_ROLE).equalsIgnoreCase("M")) {
									if (position == 0) {
										ftGroup1.replace(R.id.container, new LandingPage_after());
										ftGroup1.addToBackStack("Main");
										ftGroup1.commit();
									} else if (position == 1) {
										if (ConfigApp.isInternetAvailable(LaunchingActivity.this)) {
											ftGroup1.replace(R.id.container, new DashboardFragment());
											ftGroup1.addToBackStack("MyProfile");
											ftGroup1.commit();
										} else {
											Toast.makeText(LaunchingActivity.this, "Network not found", Toast.LENGTH_SHORT).show();
										}
									} else if (position == 2) {
										Intent i = new Intent(LaunchingActivity.this, My_Account.class);
										Bundle args = new Bundle();

										if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("E")
												|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("C")
												|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
											ftGroup1.addToBackStack("upgrade_navi");
											args.putString("type", "Renewal");
										} else if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
											ftGroup1.addToBackStack("upgrade_navi");
											args.putString("type", "Upgrade");
										}
										i.putExtras(args);
										startActivity(i);
									} else if (position == 4) {
										ftGroup1.replace(R.id.container, new OfflineFragment());
										ftGroup1.addToBackStack("Offline");
										ftGroup1.commit();
									} else if (position == 5)
										startActivity(new Intent(LaunchingActivity.this, NotificationActivity.class));
									else if (position == 6)
										startActivity(new Intent(LaunchingActivity.this, HowItWorksActivity.class));
									else if (position == 7) {
										ftGroup1.replace(R.id.container, new SettingsFragment());
										ftGroup1.addToBackStack("Settings");
										ftGroup1.commit();
									} else if (position == 8) {
										Logout();
									}
								} else {
									// Roles F and M get Child Manager at position 4, which moves
									// every later item down one, so Offline is 5 and logout is 9.
									if (position == 0) {
										ftGroup1.replace(R.id.container, new LandingPage_after());
										ftGroup1.addToBackStack("Main");
										ftGroup1.commit();
									} else if (position == 1) {
										if (ConfigApp.isInternetAvailable(LaunchingActivity.this)) {
											ftGroup1.replace(R.id.container, new DashboardFragment());
											ftGroup1.addToBackStack("MyProfile");
											ftGroup1.commit();
										} else {
											Toast.makeText(LaunchingActivity.this, "Network not found", Toast.LENGTH_SHORT).show();
										}
									} else if (position == 2) {
										Intent i = new Intent(LaunchingActivity.this, My_Account.class);
										Bundle args = new Bundle();

										if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("E")
												|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("C")
												|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
											ftGroup1.addToBackStack("upgrade_navi");
											args.putString("type", "Renewal");
										} else if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
											ftGroup1.addToBackStack("upgrade_navi");
											args.putString("type", "Upgrade");
										}
										i.putExtras(args);
										startActivity(i);
									} else if (position == 4) {
										ftGroup1.replace(R.id.container, new ChildManagerSecond());
										ftGroup1.addToBackStack("Child Manager");
										ftGroup1.commit();
									} else if (position == 5) {
										ftGroup1.replace(R.id.container, new OfflineFragment());
										ftGroup1.addToBackStack("Offline");
										ftGroup1.commit();
									} else if (position == 6)
										startActivity(new Intent(LaunchingActivity.this, NotificationActivity.class));
									else if (position == 7)
										startActivity(new Intent(LaunchingActivity.this, HowItWorksActivity.class));
									else if (position == 8) {
										ftGroup1.replace(R.id.container, new SettingsFragment());
										ftGroup1.addToBackStack("Settings");
										ftGroup1.commit();
									} else if (position == 9) {
										Logout();
									}
								}
							}
						} else if (ConfigApp.getKey(activity, ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("Y")
								&& ConfigApp.getKey(activity, ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PREM")) {
							// ADD_ACCOUNT "Y" with USER_REG_TYPE "PREM". Roles other than F, M and
							// T get Add account at position 4, so logout moves to 9.
							if (!ConfigApp.getKey(activity, ConfigApp.USER_ROLE).equalsIgnoreCase("F") && !ConfigApp.getKey(activity, ConfigApp.USER_ROLE).equalsIgnoreCase("M")) {
								if (!ConfigApp.getKey(activity, ConfigApp.USER_ROLE).equalsIgnoreCase("T")) {
									if (position == 0) {
										ftGroup1.replace(R.id.container, new LandingPage_after());
										ftGroup1.addToBackStack("Main");
										ftGroup1.commit();
									} else if (position == 1) {
										if (ConfigApp.isInternetAvailable(LaunchingActivity.this)) {
											ftGroup1.replace(R.id.container, new DashboardFragment());
											ftGroup1.addToBackStack("MyProfile");
											ftGroup1.commit();
										} else {
											Toast.makeText(LaunchingActivity.this, "Network not found", Toast.LENGTH_SHORT).show();
										}
									} else if (position == 2) {
										Intent i = new Intent(LaunchingActivity.this, My_Account.class);
										Bundle args = new Bundle();

										if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("E")
												|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("C")
												|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
											ftGroup1.addToBackStack("upgrade_navi");
											args.putString("type", "Renewal");
										} else if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
											ftGroup1.addToBackStack("upgrade_navi");
											args.putString("type", "Upgrade");
										}
										i.putExtras(args);
										startActivity(i);
									} else if (position == 4) {
										// Adding an account needs the network. When offline only a
										// toast is shown and nothing is committed.
										if (ConfigApp.isInternetAvailable(LaunchingActivity.this)) {
											ftGroup1.replace(R.id.container, new Addaccount());
											ftGroup1.addToBackStack("add_account");
											ftGroup1.commit();
										} else {
											Toast.makeText(LaunchingActivity.this, "Network not found", Toast.LENGTH_SHORT).show();
										}
									} else if (position == 5) {
										ftGroup1.replace(R.id.container, new OfflineFragment());
										ftGroup1.addToBackStack("Offline");
										ftGroup1.commit();
									} else if (position == 6)
										startActivity(new Intent(activity, NotificationActivity.class));
									else if (position == 7)
										startActivity(new Intent(activity, HowItWorksActivity.class));
									else if (position == 8) {
										ftGroup1.replace(R.id.container, new SettingsFragment());
										ftGroup1.addToBackStack("Settings");
										ftGroup1.commit();
									} else if (position == 9) {
										Logout();
									}
								} else {
									// Role T gets no Add account entry and keeps the basic layout
									// with logout at 8.
									if (position == 0) {
										ftGroup1.replace(R.id.container, new LandingPage_after());
										ftGroup1.addToBackStack("Main");
										ftGroup1.commit();
									} else if (position == 1) {
										if (ConfigApp.isInternetAvailable(LaunchingActivity.this)) {
											ftGroup1.replace(R.id.container, new DashboardFragment());
											ftGroup1.addToBackStack("MyProfile");
											ftGroup1.commit();
										} else {
											Toast.makeText(LaunchingActivity.this, "Network not found", Toast.LENGTH_SHORT).show();
										}
									} else if (position == 2) {
										Intent i = new Intent(LaunchingActivity.this, My_Account.class);
										Bundle args = new Bundle();

										if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("E")
												|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("C")
												|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
											ftGroup1.addToBackStack("upgrade_navi");
											args.putString("type", "Renewal");
										} else if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
											ftGroup1.addToBackStack("upgrade_navi");
											args.putString("type", "Upgrade");
										}
										i.putExtras(args);
										startActivity(i);
									} else if (position == 4) {
										ftGroup1.replace(R.id.container, new OfflineFragment());
										ftGroup1.addToBackStack("Offline");
										ftGroup1.commit();
									} else if (position == 5)
										startActivity(new Intent(activity, NotificationActivity.class));
									else if (position == 6)
										startActivity(new Intent(LaunchingActivity.this, HowItWorksActivity.class));
									else if (position == 7) {
										ftGroup1.replace(R.id.container, new SettingsFragment());
										ftGroup1.addToBackStack("Settings");
										ftGroup1.commit();
									} else if (position == 8) {
										Logout();
									}
								}
							} else {
								// PREM roles F and M get both Child Manager at 4 and Add account
								// at 5. This is the longest menu, with logout at 10. For example,
								// position 5 opens Add account when online.
								if (position == 0) {
									ftGroup1.replace(R.id.container, new LandingPage_after());
									ftGroup1.addToBackStack("Main");
									ftGroup1.commit();
								} else if (position == 1) {
									if (ConfigApp.isInternetAvailable(LaunchingActivity.this)) {
										ftGroup1.replace(R.id.container, new DashboardFragment());
										ftGroup1.addToBackStack("MyProfile");
										ftGroup1.commit();
									} else {
										Toast.makeText(LaunchingActivity.this, "Network not found", Toast.LENGTH_SHORT).show();
									}
								} else if (position == 2) {
									Intent i = new Intent(LaunchingActivity.this, My_Account.class);
									Bundle args = new Bundle();

									if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("E")
											|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("C")
											|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
										ftGroup1.addToBackStack("upgrade_navi");
										args.putString("type", "Renewal");
									} else if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
										ftGroup1.addToBackStack("upgrade_navi");
										args.putString("type", "Upgrade");
									}
									i.putExtras(args);
									startActivity(i);
								} else if (position == 4) {
									ftGroup1.replace(R.id.container, new ChildManagerSecond());
									ftGroup1.addToBackStack("Child Manager");
									ftGroup1.commit();
								} else if (position == 5) {
									if (ConfigApp.isInternetAvailable(LaunchingActivity.this)) {
										ftGroup1.replace(R.id.container, new Addaccount());
										ftGroup1.addToBackStack("add_account");
										ftGroup1.commit();
									} else {
										Toast.makeText(LaunchingActivity.this, "Network not found", Toast.LENGTH_SHORT).show();
									}
								} else if (position == 6) {
									ftGroup1.replace(R.id.container, new OfflineFragment());
									ftGroup1.addToBackStack("Offline");
									ftGroup1.commit();
								} else if (position == 7)
									startActivity(new Intent(activity, NotificationActivity.class));
								else if (position == 8)
									startActivity(new Intent(activity, HowItWorksActivity.class));
								else if (position == 9) {
									ftGroup1.replace(R.id.container, new SettingsFragment());
									ftGroup1.addToBackStack("Settings");
									ftGroup1.commit();
								} else if (position == 10) {
									Logout();
								}
							}
						} else if (ConfigApp.getKey(activity, ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("Y")
								&& !ConfigApp.getKey(activity, ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PREM")) {
							// ADD_ACCOUNT "Y" without PREM has no Add account entry. Roles other
							// than F and M end with logout at 8, while F and M gain Child Manager
							// at 4 and end at 9.
							if (!ConfigApp.getKey(activity, ConfigApp.USER_ROLE).equalsIgnoreCase("F") && !ConfigApp.getKey(activity, ConfigApp.USER_ROLE).equalsIgnoreCase("M")) {
								if (position == 0) {
									ftGroup1.replace(R.id.container, new LandingPage_after());
									ftGroup1.addToBackStack("Main");
									ftGroup1.commit();
								} else if (position == 1) {
									if (ConfigApp.isInternetAvailable(LaunchingActivity.this)) {
										ftGroup1.replace(R.id.container, new DashboardFragment());
										ftGroup1.addToBackStack("MyProfile");
										ftGroup1.commit();
									} else {
										Toast.makeText(LaunchingActivity.this, "Network not found", Toast.LENGTH_SHORT).show();
									}
								} else if (position == 2) {
									Intent i = new Intent(LaunchingActivity.this, My_Account.class);
									Bundle args = new Bundle();

									if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("E")
											|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("C")
											|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
										ftGroup1.addToBackStack("upgrade_navi");
										args.putString("type", "Renewal");
									} else if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
										ftGroup1.addToBackStack("upgrade_navi");
										args.putString("type", "Upgrade");
									}
									i.putExtras(args);
									startActivity(i);
								} else if (position == 4) {
									ftGroup1.replace(R.id.container, new OfflineFragment());
									ftGroup1.addToBackStack("Offline");
									ftGroup1.commit();
								} else if (position == 5)
									startActivity(new Intent(activity, NotificationActivity.class));
								else if (position == 6)
									startActivity(new Intent(activity, HowItWorksActivity.class));
								else if (position == 7) {
									ftGroup1.replace(R.id.container, new SettingsFragment());
									ftGroup1.addToBackStack("Settings");
									ftGroup1.commit();
								} else if (position == 8) {
									Logout();
								}
							} else {
								if (position == 0) {
									ftGroup1.replace(R.id.container, new LandingPage_after());
									ftGroup1.addToBackStack("Main");
									ftGroup1.commit();
								} else if (position == 1) {
									if (ConfigApp.isInternetAvailable(LaunchingActivity.this)) {
										ftGroup1.replace(R.id.container, new DashboardFragment());
										ftGroup1.addToBackStack("MyProfile");
										ftGroup1.commit();
									} else {
										Toast.makeText(LaunchingActivity.this, "Network not found", Toast.LENGTH_SHORT).show();
									}
								} else if (position == 2) {
									Intent i = new Intent(LaunchingActivity.this, My_Account.class);
									Bundle args = new Bundle();

									if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("E")
											|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("C")
											|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
										ftGroup1.addToBackStack("upgrade_navi");
										args.putString("type", "Renewal");
									} else if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
										ftGroup1.addToBackStack("upgrade_navi");
										args.putString("type", "Upgrade");
									}
									i.putExtras(args);
									startActivity(i);
								} else if (position == 4) {
									ftGroup1.replace(R.id.container, new ChildManagerSecond());
									ftGroup1.addToBackStack("Child Manager");
									ftGroup1.commit();
								} else if (position == 5) {
									ftGroup1.replace(R.id.container, new OfflineFragment());
									ftGroup1.addToBackStack("Offline");
									ftGroup1.commit();
								} else if (position == 6)
									startActivity(new Intent(activity, NotificationActivity.class));
								else if (position == 7)
									startActivity(new Intent(activity, HowItWorksActivity.class));
								else if (position == 8) {
									ftGroup1.replace(R.id.container, new SettingsFragment());
									ftGroup1.addToBackStack("Settings");
									ftGroup1.commit();
								} else if (position == 9) {
									Logout();
								}
							}
						}
					}
				}, 300);
			} else {
				// Reached only for the expandable group. Tapping it collapses the group when it is
				// open and expands it otherwise; the drawer stays open.
				if (!ConfigApp.getKey(this, ConfigApp.STATUS).equalsIgnoreCase("true")) {
					if (position == 1) {
						if (mexpandListView.isGroupExpanded(position))
							mexpandListView.collapseGroup(position);
						else
							mexpandListView.expandGroup(position);
					}
				} else {
					if (position == 3) {
						if (mexpandListView.isGroupExpanded(position))
							mexpandListView.collapseGroup(position);
						else
							mexpandListView.expandGroup(position);
					}
				}
			}
		}
	}

	/**
	 * Maps a child label in the expandable group to a course page by case-insensitive text
	 * comparison. A label that matches no branch still commits the default CoursesFragment with an
	 * empty bundle under "navi_skills".
	 */
	@Override
	public void onNavigationDrawerChildItemSelected(DrawerExpandableListAdapter mNavigAdapter, final int groupPosition, final int childPosition) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment = new CoursesFragment();
		Bundle b = new Bundle();
		// These two labels only show a toast and skip the transaction entirely.
		if(mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("Cyber Olympiad")) {
			Toast.makeText(this, "Coming Soon", Toast.LENGTH_SHORT).show();
		} else if(mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("Primary Education")) {
			Toast.makeText(this, "Coming Soon", Toast.LENGTH_SHORT).show();
		} else {
			if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.STATUS).equalsIgnoreCase("true")) {
				// K_12 holds a comma-separated list of category ids, or "guest" when the sync
				// found none.
				String k12 = ConfigApp.getKey(activity, ConfigApp.K_12);
				if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("CBSE Board")) {
					if (!ConfigApp.getKey(LaunchingActivity.this, ConfigApp.K_12).equalsIgnoreCase("guest") && !USER_ADMIN) {
						// Splitting on commas with any spaces around them: "5" gives one entry and
						// opens CategoryFragment for that class, while "5, 7" gives two and opens
						// CoursesFragment with admin "USER". An empty K_12 still yields one entry.
						List<String> myList = Arrays.asList(k12.split("\\s*,\\s*"));

						System.out.println("LandingPage After 5012 : " + myList.toString());
						System.out.println("LandingPage After 5013 : " + myList.size());
						if (myList.size() <= 1) {
							fragment = new CategoryFragment();
							// Type "5" identifies the first board here and "6" the second. list_id
							// carries the C_ID course ids that the sync derived from the category
							// list.
							b.putString("type", "5");
							b.putString("course_id", "y");
							b.putString("title", "CBSE Board");
							b.putString("exams", "y");
							b.putString("category_id", ConfigApp.getKey(activity, ConfigApp.K_12));
							b.putString("list_id", ConfigApp.getKey(activity, ConfigApp.C_ID));
							b.putString("page_call", "LandingPG");
							Log.e("category_id", ConfigApp.getKey(activity, ConfigApp.K_12));
							Log.e("list_id",
									ConfigApp.getKey(activity, ConfigApp.C_ID));
						} else {
							fragment = new CoursesFragment();
							b.putString("type", "5");
							b.putString("course_id", "y");
							b.putString("title", "CBSE Board");
							b.putString("exams", "y");
							b.putString("admin", "USER");
							b.putString("category_id", ConfigApp.getKey(activity, ConfigApp.K_12));
							b.putString("list_id", ConfigApp.getKey(activity, ConfigApp.C_ID));

							Log.e("category_id", ConfigApp.getKey(activity, ConfigApp.K_12));
							Log.e("list_id", ConfigApp.getKey(activity, ConfigApp.C_ID));
						}
					} else {
						// Admins with a real K_12 get the course list with admin "USER" and their
						// categories. A K_12 of "guest" falls to admin "GUEST" with no category.
						if (!ConfigApp.getKey(LaunchingActivity.this, ConfigApp.K_12).equalsIgnoreCase("guest") && USER_ADMIN) {
							Log.w("NAv TESTER", ">>ADMIN PAGE FLOW");
							fragment = new CoursesFragment();
							b.putString("type", "5");
							b.putString("admin", "USER");
							b.putString("category_id", ConfigApp.getKey(LaunchingActivity.this, ConfigApp.K_12));
						} else {
							fragment = new CoursesFragment();
							b.putString("type", "5");
							b.putString("admin", "GUEST");
						}
					}
				} else if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("Tamil Nadu Board")) {
					if (!ConfigApp.getKey(LaunchingActivity.this, ConfigApp.K_12).equalsIgnoreCase("guest") && !USER_ADMIN) {
						List<String> myList = Arrays.asList(k12.split("\\s*,\\s*"));

						System.out.println("LandingPage After 5012 : " + myList.toString());
						System.out.println("LandingPage After 5013 : " + myList.size());
						if (myList.size() <= 1) {
							fragment = new CategoryFragment();
							b.putString("type", "6");
							b.putString("course_id", "y");
							b.putString("title", "Tamil Nadu Board");
							b.putString("exams", "y");
							b.putString("category_id", ConfigApp.getKey(activity, ConfigApp.K_12));
							b.putString("list_id", ConfigApp.getKey(activity, ConfigApp.C_ID));
							b.putString("page_call", "LandingPG");
							Log.e("category_id", ConfigApp.getKey(activity, ConfigApp.K_12));
							Log.e("list_id",
									ConfigApp.getKey(activity, ConfigApp.C_ID));
						} else {
							fragment = new CoursesFragment();
							b.putString("type", "6");
							b.putString("course_id", "y");
							b.putString("title", "Tamil Nadu Board");
							b.putString("exams", "y");
							b.putString("admin", "USER");
							b.putString("category_id", ConfigApp.getKey(activity, ConfigApp.K_12));
							b.putString("list_id", ConfigApp.getKey(activity, ConfigApp.C_ID));

							Log.e("category_id", ConfigApp.getKey(activity, ConfigApp.K_12));
							Log.e("list_id", ConfigApp.getKey(activity, ConfigApp.C_ID));
						}
					} else {
						if (!ConfigApp.getKey(LaunchingActivity.this, ConfigApp.K_12).equalsIgnoreCase("guest") && USER_ADMIN) {
							Log.w("NAV TESTER", ">>ADMIN PAGE FLOW");
							fragment = new CoursesFragment();
							b.putString("type", "6");
							b.putString("admin", "USER");
							b.putString("category_id", ConfigApp.getKey(LaunchingActivity.this, ConfigApp.K_12));
						} else {
							fragment = new CoursesFragment();
							b.putString("type", "6");
							b.putString("admin", "GUEST");
						}
					}
				} else if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("Software Skills")) {
					// The skill pages below use fixed type and category ids that do not depend on
					// the user's class.
					fragment = new CoursesFragment();
					b.putString("type", "10");
					b.putString("admin", "GUEST");
				} else if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("Soft Skills")) {
					fragment = new CategoryFragment();
					b.putString("type", "4");
					b.putString("course_id", "n");
					b.putString("category_id", "50");
					b.putString("title", "Soft Skills");
				} else if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("Spoken English")) {
					fragment = new CategoryFragment();
					b.putString("type", "7");
					b.putString("course_id", "n");
					b.putString("category_id", "31");
					b.putString("title", "Spoken English");
				} else if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("Life Skills")) {
					fragment = new CategoryFragment();
					b.putString("type", "8");
					b.putString("course_id", "n");
					b.putString("category_id", "39");
					b.putString("title", "Life Skills");
				} else if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase(Html.fromHtml("21<sup>st</sup> Century skills") +"")) {
					fragment = new CategoryFragment();
					b.putString("type", "13");
					b.putString("course_id", "n");
					b.putString("category_id", "55");
					b.putString("title", Html.fromHtml("21<sup>st</sup> Century skills") +"");
					// This branch both opens the category page and shows a Coming Soon dialog over
					// it.
					new SweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
							.setCustomImage(getResources().getDrawable(R.drawable.time_management))
							.setTitleText("Coming Soon!")
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							})
							.show();
				}
			} else {
				// Users whose STATUS is not "true" get the "GUEST" variant of each board list and
				// no class filter.
				if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("CBSE Board")) {
					fragment = new CoursesFragment();
					b.putString("type", "5");
					b.putString("admin", "GUEST");
				} else if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("Tamil Nadu Board")) {
					fragment = new CoursesFragment();
					b.putString("type", "6");
					b.putString("admin", "GUEST");
				} else if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("Software Skills")) {
					fragment = new CoursesFragment();
					b.putString("type", "10");
					b.putString("admin", "GUEST");
				} else if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("Soft Skills")) {
					fragment = new CategoryFragment();
					b.putString("type", "4");
					b.putString("course_id", "n");
					b.putString("category_id", "50");
					b.putString("title", "Soft Skills");
				} else if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("Spoken English")) {
					fragment = new CategoryFragment();
					b.putString("type", "7");
					b.putString("course_id", "n");
					b.putString("category_id", "31");
					b.putString("title", "Spoken English");
				} else if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase("Life Skills")) {
					fragment = new CategoryFragment();
					b.putString("type", "8");
					b.putString("course_id", "n");
					b.putString("category_id", "39");
					b.putString("title", "Life Skills");
				} else if (mNavigAdapter.getChild(groupPosition, childPosition).toString().equalsIgnoreCase(Html.fromHtml("21<sup>st</sup> Century skills")+"")) {
					fragment = new CategoryFragment();
					b.putString("type", "13");
					b.putString("course_id", "n");
					b.putString("category_id", "55");
					b.putString("title", Html.fromHtml("21<sup>st</sup> Century skills") +"");
					new SweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
							.setCustomImage(getResources().getDrawable(R.drawable.time_management))
							.setTitleText("Coming Soon!")
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							})
							.show();
				}
			}
			// Arguments are set before commit, and so before the fragment is attached, which is
			// early enough for it to read them when it is created.
			ft.replace(R.id.container, fragment);
			fragment.setArguments(b);
			// onBackPressed lists "navi_skills" in its second group, so back from here returns to
			// a new landing page instead of popping.
			ft.addToBackStack("navi_skills");
			ft.commit();
		}
	}

	/**
	 * Resets the action bar to standard navigation mode with the title kept in mTitle.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	/**
	 * Sets the action bar title. onBackPressed calls it with mTitle after popping an entry.
	 */
	public void onSectionAttached(String title) {
		ActionBar ab = getSupportActionBar();
		ab.setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back is decided by the name of the top back stack entry, compared without case. An open
	 * drawer is closed first. "Main" needs a second press within one second. The first group is
	 * popped in place, the second group is replaced by a new landing page, a name in neither group
	 * does nothing, and an empty stack finishes.
	 */
	@Override
	public void onBackPressed() {
		System.gc();
		if (mNavigationDrawerFragment.isDrawerOpen())
			drawerlayout.closeDrawer(Gravity.LEFT);
		else {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Main")) {
					// Example: a first press at 0 ms shows the toast and sets back to 1. A second
					// press at 600 ms finishes; without one, the runnable resets back to 0 at 1000
					// ms and the next press shows the toast again.
					if (back == 0) {
						Toast.makeText(getApplicationContext(), "Please press back button one more time", Toast.LENGTH_SHORT).show();
						back++;
						Handler mHandler = new Handler();

						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								back = 0;
							}
						}, 1000);
					} else
						finish();
				} else {
					if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Exam")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Lessons")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Courses")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("free_reg")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("upgrade")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("update_contact_details")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Signin")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("editprofile")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("forgot_password")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("analysis_report")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("data_report")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Signup")) {
						// popBackStackImmediate pops synchronously, so the menu refresh and the
						// title reset that follow already see the previous page.
						getSupportFragmentManager().popBackStackImmediate();
						ConfigApp.refreshActionBarMenu(this);
						supportInvalidateOptionsMenu();
						onSectionAttached(mTitle);
					} else if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("category")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Demo")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("MyProfile")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Offline")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Notifications")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Login")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Register")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Settings")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Donor")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Renewal_Back")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Upgrade_Back")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Child Study Reports")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("add_account")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("upgrade_navi")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("navi_skills")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("navi_editprofile")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("offline")
							|| getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Access_code_activation_two")
							) {
						// This group pushes a landing page on top instead of popping, whatever
						// lies beneath. Because the comparison ignores case, both "Offline" and
						// "offline" land here. Unregistered users go to registration instead.
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						ConfigApp.refreshActionBarMenu(this);
						supportInvalidateOptionsMenu();
						if (!ConfigApp.getKey(LaunchingActivity.this, ConfigApp.STATUS).equalsIgnoreCase("true")) {
							startActivity(new Intent(activity, NewRegisterActivity.class));
							activity.finish();
						} else {
							fragment = new LandingPage_after();
							ft.replace(R.id.container, fragment);
							ft.addToBackStack("Main");
							ft.commit();
						}
					}
				}
			} else {
				// With nothing on the back stack, back leaves the activity.
				finish();
			}
		}
	}

	/**
	 * Asks for confirmation in a dialog that back can cancel. On yes, the account is cleared in
	 * the background and the user is returned to registration.
	 */
	public void Logout() {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.alert_logout_layout);
		TextView logoutYes = (TextView) dialog.findViewById(R.id.alert_logoutyes);
		TextView logoutNo = (TextView) dialog.findViewById(R.id.alert_logoutno);
		logoutNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		logoutYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Clearing offerOneTime lets the delayed buy and intro dialogs be scheduled again
				// after the next sign-in.
				ConfigApp.offerOneTime = false;
				new AsyncTask<Void, Void, Void>() {
					ProgressDialog pb;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The progress dialog cannot be cancelled, so the user waits for the
						// cleanup to finish before doing anything else.
						pb = new ProgressDialog(activity);
						pb.setMessage("Please wait");
						pb.setCancelable(false);
						pb.setCanceledOnTouchOutside(false);
						pb.show();
					}

					@Override
					protected Void doInBackground(Void... voids) {
						String fcmid = ConfigApp.getKey(activity, "FCMRegID");
						// we can Logout even without Internet connection there are local proccessing
						if (ConfigApp.isInternetAvailable(activity)) {
							// When online, ServerUtilities.register is called with the stored
							// REG_ID, EMAILID, USERNAME, the push token and false as the last
							// argument. This call reads those keys before ConfigApp.Logout runs.
							ServerUtilities.register(activity, ConfigApp.getKey(activity, ConfigApp.REG_ID),
									ConfigApp.getKey(activity, ConfigApp.EMAILID),
									ConfigApp.getKey(activity, ConfigApp.USERNAME), fcmid, false);
						}
						// The local cleanup runs whether or not the server call was made:
						// ConfigApp.Logout, then deleting the offline files, then deleting the
						// stored notifications.
						ConfigApp.Logout(activity);
						// clearing the offline data Files
						ConfigApp.deleteAllFiles(activity);
						// clearing all the notifications
						Base_notification bn = new Base_notification(getApplicationContext());
						bn.deleteAll();

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						if (pb != null)
							if (pb.isShowing())
								pb.dismiss();

						// The drawer is updated first so it matches the logged-out state.
						ConfigApp.updateNavig(LaunchingActivity.this);
						// When a lesson list is on top, one simulated back press pops it through
						// the first back group before registration opens.
						if (getSupportFragmentManager().getBackStackEntryCount() > 0
								&& getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("Lessons"))
							onBackPressed();

						invalidateOptionsMenu();
						// Registration opens and this activity finishes, so back from there does
						// not come back here.
						startActivity(new Intent(activity, NewRegisterActivity.class));
						activity.finish();
					}
				}.execute();
			}
		});

		dialog.show();
	}

	/**
	 * Reports the start to Google Analytics. Any exception, including one from super.onStart, is
	 * logged and swallowed.
	 */
	@Override
	protected void onStart() {
		try {
			super.onStart();
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
			ConfigApp.FabriclogUser(activity, e);
		}
	}

	/**
	 * Called through the connection listener set in onResume. It only logs the new state and
	 * triggers no other work.
	 */
	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		if (!isConnected) {
			System.out.println("Get network changed if : " + isConnected);
		} else {
			System.out.println("Get network changed else : " + isConnected);
		}
	}

	/**
	 * Two chained GET requests refresh the stored account. The first fetches user details by
	 * REG_ID into the fields. Only when it yields status "true" does the second fetch the category
	 * list to derive course ids, and nothing is written to ConfigApp until both succeed.
	 */
	private void UserDetailsUpdatingProcess() {
		int method = Request.Method.GET;
		// The REG_ID is appended as the last path segment of the URL, not sent as a query
		// parameter.
		String url = ConfigApp.BASEURL + "index.php/capp/user_verification_details/" + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID);
		StringRequest strReq = new StringRequest(method, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "UDUP Response is Success");
						try {
							// A parse failure of any kind sets status to "false", which stops the
							// chain before the second request.
							JSONObject json = new JSONObject(response);

							// If updated status comes properly that means the reg_id is valid, otherwise its invalid
							if (!json.isNull("status") && !json.isNull("valid_status")) {
								// A missing or empty id falls back to "guest", the value the
								// drawer code tests when it chooses the guest course list.
								if (!json.isNull("category_id") && !json.getString("category_id").equalsIgnoreCase(""))
									k12 = json.getString("category_id");
								else k12 = "guest";

								if (!json.isNull("main_category_id") && !json.getString("main_category_id").equalsIgnoreCase(""))
									mc_id = json.getString("main_category_id");
								else mc_id = "guest";

								status = json.getString("status");
								reg_id = json.getString("reg_id");
								valid_status = json.getString("valid_status");
								fname = json.getString("first_name");
								valid_from = json.getString("valid_from");
								valid_to = json.getString("valid_to");
								username = json.getString("user_name");
								reg_type = json.getString("user_type");
								mobile_no = json.getString("mobile_no");
								// The completion percent arrives as a JSON object inside a string,
								// so it is parsed a second time to read user_completed_percent.
								JSONObject profileObj = new JSONObject(json.getString("profile_completion_percent"));
								profile_completion_percent = profileObj.getString("user_completed_percent");
								add_account = json.getString("add_account");
								sibling_account = json.getString("sibling_account");
								active_status = json.getString("mail_active_status");
								active = json.getString("activation_code");
								image_path = json.getString("image_path");
								reg_created_date = json.getString("reg_created_date");
								donor_id = json.getString("donor_id");
								benefy_id = json.getString("bene_id");
								father_id = json.getString("FATHER_ID");
								mother_id = json.getString("MOTHER_ID");
								stud_id = json.getString("STUD_ID");
								sibiling_id = json.getString("SIBILING_ID");
								family_id = json.getString("FAMILY_ID");
								family_acc = json.getString("FAMILY_ACCOUNT");
								admin_page = json.getString("admin_page");
								user_role = json.getString("role");
								reg_via = json.getString("REG_VIA");
							} else status = "false";

						} catch (JSONException e) {
							status = "false";
							e.printStackTrace();
							ConfigApp.FabriclogUser(activity, e);
						} catch (Exception e) {
							status = "false";
							e.printStackTrace();
							ConfigApp.FabriclogUser(activity, e);
						}
						// Only a status of "true" starts the category request. Any other value
						// just logs.
						if (status.equalsIgnoreCase("true")) {
							int secondMethod = Request.Method.GET;

							// The request now
							StringRequest secondRequest = new StringRequest(secondMethod, ConfigApp.BASEURL + "index.php/capp/category_list",
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											/**
											 * Success Case
											 */
											Log.d(TAG, "UDUP 2nd Response is Success");
											try {
												arr = new JSONArray(response);
												// callDialogs may run this sync twice; each run builds c_id afresh
												c_id = "";

												// loop for getting course_id
												if (sibling_account.equalsIgnoreCase("Y")) {
													// Sibling accounts use one category. Every row whose
													// CATEGORY_ID equals k12 sets c_id, so the last
													// matching row wins.
													for (int i = 0; i < arr.length(); i++) {
														JSONObject actor = arr.getJSONObject(i);

														if (k12.equalsIgnoreCase(actor.getString("CATEGORY_ID"))) {
															c_id = actor.getString("COURSE_ID");
														}
													}
												} else if (sibling_account.equalsIgnoreCase("N")) {
													// loop for getting course_id
													String[] k12_split = k12.split(",");
													// Other accounts walk k12's ids in order and append
													// each matching COURSE_ID with no separator. For
													// example, k12 "5,7" with rows 5→12 and 7→30 gives
													// "1230".
													for (int k = 0; k < k12_split.length; k++) {
														for (int i = 0; i < arr.length(); i++) {
															JSONObject actor = arr.getJSONObject(i);

															if (k12_split[k].equalsIgnoreCase(actor.getString("CATEGORY_ID"))) {
																c_id = c_id + actor.getString("COURSE_ID");
															}
														}
													}
												}

												// Reached only when the whole category array was
												// read without an exception.
												res = "gohead";
											} catch (JSONException e) {
												res = "Something went wrong";
												ConfigApp.FabriclogUser(activity, e);
												e.printStackTrace();
											} catch (Exception e) {
												res = "Something went wrong";
												ConfigApp.FabriclogUser(activity, e);
												e.printStackTrace();
											}
											if (!res.equalsIgnoreCase(null) && res.equalsIgnoreCase("gohead")) {
												// This compares against the stored K_12 before the
												// new value is written below, so it sees the old
												// class. Its button restarts this activity so the
												// pages are rebuilt for the new class.
												if (!ConfigApp.getKey(getApplicationContext(), ConfigApp.K_12).equalsIgnoreCase(k12)) {
													// Custom message dialog
													AlertDialog.Builder builder = new AlertDialog.Builder(LaunchingActivity.this);
													builder.setTitle("Update Alert!");
													builder.setCancelable(true);
													builder.setMessage("Your class has been changed");
													builder.setPositiveButton("Update now", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															startActivity(new Intent(activity, LaunchingActivity.class));
															activity.finish();
														}
													});
													AlertDialog alert = builder.create();
													alert.setCanceledOnTouchOutside(false);
													alert.show();
												}

												// Every parsed value is written back in one pass.
												// The drawer menus and board pages read these keys
												// on their next use.
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.REG_ID, reg_id);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.STATUS, status + "");
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.VALID_STATUS, valid_status + "");
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.MC_ID, mc_id + "");
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.K_12, k12 + "");
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.C_ID, c_id);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.USERNAME, fname);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.EMAILID, username);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.VALID_FROM, valid_from);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.VALID_TO, valid_to);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.REG_TYPE, reg_type);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.MOBILE_NO, mobile_no);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.ADD_ACCOUNT, add_account);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.SIBLING_ACCOUNT, sibling_account);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.IMAGE_PATH, image_path);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.REG_CREATED_DATE, reg_created_date);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.DONOR_ID, donor_id);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.BENEFY_ID, benefy_id);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.FATHER_ID, father_id);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.MOTHER_ID, mother_id);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.STUD_ID, stud_id);
												// An empty sibling id is stored as "0", matching the
												// field's own default.
												if (!TextUtils.isEmpty(sibiling_id))
													ConfigApp.putkey(LaunchingActivity.this, ConfigApp.SIBILING_ID, sibiling_id);
												else
													ConfigApp.putkey(LaunchingActivity.this, ConfigApp.SIBILING_ID, "0");

												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.FAMILY_ID, family_id);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.FAMILY_ACCOUNT, family_acc);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.ADMIN_PAGE, admin_page);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.USER_ROLE, user_role);
												ConfigApp.putkey(LaunchingActivity.this, ConfigApp.REG_VIA, reg_via);

												/* mail_active_status N with an activation code other than ACT means the account still needs activation */
												if (active_status.equalsIgnoreCase("N") && !active.equalsIgnoreCase("ACT")) {
													//Activation
													ConfigApp.putkey(activity, ConfigApp.ACTIVE_STATUS, "N");
													// ACTIVE_STATUS "N" also sends the next onCreate to
													// OTP login. When activation is not needed, the
													// drawer is refreshed with the new flags instead.
													startActivity(new Intent(activity, Otp_Login.class));
													activity.finish();
												} else {
													ConfigApp.updateNavig(getApplicationContext());
												}

												/**
												 * valid_status=0 means the subscription has to be renewed or upgraded
												 */
												if (valid_status.equalsIgnoreCase("0")) {
													// The expiry prompt ignores back but closes on an
													// outside touch. REG_TYPE E, C or G offers renewal,
													// F offers an upgrade, and any other type shows only
													// the Later button.
													AlertDialog.Builder builder = new AlertDialog.Builder(LaunchingActivity.this);
													builder.setCancelable(false);
													if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("E") || ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("C")
															|| ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
														builder.setTitle(getString(R.string.renew_msgtitle));
														builder.setMessage(getString(R.string.renew_msg));
														builder.setPositiveButton("Renew now", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																Intent i = new Intent(LaunchingActivity.this, My_Account.class);
																Bundle args = new Bundle();
																args.putString("type", "Renewal");
																i.putExtras(args);
																startActivity(i);
																dialog.dismiss();
															}
														});
													} else if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
														builder.setTitle(getString(R.string.renew_msgtitle));
														builder.setMessage(getString(R.string.upgrade_msg));
														builder.setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																Intent i = new Intent(LaunchingActivity.this, My_Account.class);
																Bundle args = new Bundle();
																args.putString("type", "Upgrade");
																i.putExtras(args);
																startActivity(i);
																dialog.dismiss();
															}
														});
													}
													builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													});
													AlertDialog alert = builder.create();
													alert.setCanceledOnTouchOutside(true);
													alert.show();

													// The redirect dialog is shown right after the
													// expiry prompt whenever valid_status is "0".
													gotoPlayStoreApp();
												}
											} else {
												Log.d(TAG, "UDUP res : " + res);
											}
										}
									}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// A failed category request only records the message in res.
									// There is no retry and nothing is saved.
									res = "Something went wrong";
									Log.d(TAG, "UDUP 2nd Error: " + error.getMessage());
								}
							});

							// Adding the request to request queue
							GoogleAnalyticsApp.getInstance().addToRequestQueue(secondRequest, tag_user_categorylist);
						} else {
							Log.d(TAG, "UDUP status : " + status);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed details request sets status to "false" and ends the sync.
				status = "false";
				Log.d(TAG, "UDUP Error: " + error.getMessage());
			}
		});

		// Adding the request to request queue
		GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_user_detailsupdate);
	}

	/**
	 * Profile update prompt that back cannot dismiss. Declining adds one to the PROFILE_STATUS
	 * count stored as text, so "2" becomes "3", and accepting opens EditProfile. PROFILE_STATUS
	 * must parse as an integer for the decline click to work.
	 */
	private void updateProfile() {
		final Dialog dialog = new Dialog(LaunchingActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.alert_image);

		ImageView alert_image = (ImageView) dialog.findViewById(R.id.alert_image);
		alert_image.setImageResource(R.drawable.update_alert);
		Button button_no = (Button) dialog.findViewById(R.id.reject);
		button_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int profile = Integer.parseInt(ConfigApp.getKey(getApplicationContext(), ConfigApp.PROFILE_STATUS).toString());
				profile = profile + 1;
				ConfigApp.putkey(getApplicationContext(), ConfigApp.PROFILE_STATUS, profile + "");
				dialog.dismiss();
			}
		});
		Button button_yes = (Button) dialog.findViewById(R.id.submit);

		button_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				startActivity(new Intent(LaunchingActivity.this, EditProfile.class));
			}
		});
		dialog.show();
	}

	/**
	 * Sets this activity as the app-wide connection listener, stamps the sync time when online,
	 * and opens any page queued under NotifyAct. Any exception is swallowed so the resume itself
	 * completes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("Get Launch appUpdate 2 -onResume");
		try {
			System.out.println(TAG + " Inside onResume");
			GoogleAnalyticsApp.getInstance().setConnectionListener(this);

			if (ConfigApp.isInternetAvailable(activity)) {
				String syncDate = "";
				try {
					// Formats the current time with the default DateFormat and stores it under
					// SYNC. If formatting throws, the catch stores the value held before the
					// failure.
					syncDate = DateFormat.getInstance().format(new Date());
					System.out.println("onResume syncDate : " + syncDate);
					ConfigApp.putkey(activity, "SYNC", syncDate);
				} catch (Exception e) {
					ConfigApp.putkey(LaunchingActivity.this, "SYNC", syncDate);
					System.out.println("onResume syncDate Exp : " + syncDate);
					e.printStackTrace();
					ConfigApp.FabriclogUser(activity, e);
				}
				System.out.println("Get Sync date 4 : " + syncDate);
			}

			/* Notification pending for this screen: open the requested page */
			if (ConfigApp.isInternetAvailable(this) && !TextUtils.isEmpty(ConfigApp.getKey(activity, "NotifyAct"))) {
				// Only runs when online. NotifyAct is cleared after its page opens, so each queued
				// request is handled once. An unrecognised value stays stored and no page opens.
				invalidateOptionsMenu();
				NavigationDrawerFragment.mexpandListView.setAdapter(NavigationDrawerFragment.adapter);
				NavigationDrawerFragment.adapter.notifyDataSetChanged();

				FragmentTransaction ftGroup1 = getSupportFragmentManager().beginTransaction();
				if (ConfigApp.getKey(activity, "NotifyAct").equalsIgnoreCase("STUDYREPORT")) {
					fragment = new DashboardFragment();
					ftGroup1.replace(R.id.container, fragment);
					ftGroup1.addToBackStack("MyProfile");
					ftGroup1.commit();

					ConfigApp.putkey(activity, "NotifyAct", "");

				} else if (ConfigApp.getKey(activity, "NotifyAct").equalsIgnoreCase("MYACCOUNT")) {
					fragment = new Addaccount();
					ftGroup1.replace(R.id.container, fragment);
					ftGroup1.addToBackStack("add_account");
					ftGroup1.commit();
					ConfigApp.putkey(activity, "NotifyAct", "");

				} else if (ConfigApp.getKey(activity, "NotifyAct").equalsIgnoreCase("HOMEAFTERACT")) {
					fragment = new LandingPage_after();
					ftGroup1.replace(R.id.container, fragment);
					ftGroup1.addToBackStack("Main");
					ftGroup1.commit();
					ConfigApp.putkey(activity, "NotifyAct", "");

				}
			}
			// CODETYPE is cleared on every resume, whatever set it.
			ConfigApp.putkey(activity, ConfigApp.CODETYPE, "");

			System.out.println(TAG + " Inside onResume 1 : " + ConfigApp.getKey(activity, ConfigApp.STATUS));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes pending dialog runnables and cancels the three tagged Volley requests. A sync or
	 * app-open report still in flight when the screen stops is dropped, and its listeners do not
	 * run.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);/* This is Google Analytics unset method */

		if (null != handler)
			handler.removeCallbacksAndMessages(null);
		GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_appopeninsert_req);
		GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_user_detailsupdate);
		GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_user_categorylist);
	}

	/**
	 * ConfigApp.spentreport lets the spent-time upload run only while it is false, and it is set
	 * at once. A REG_ID of "false" skips the upload, but SPENTTIME is still cleared and MyService
	 * stopped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);

		/** Once the app got destroyed, send the spent time */
		if (!ConfigApp.spentreport) {
			ConfigApp.spentreport = true;
			ConfigApp.isSpentTimeupdate = false;

			if (!ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID).equalsIgnoreCase("false")) {
				ConfigApp.sendSpindingStatus(getApplicationContext(), ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID),
						ConfigApp.getKey(LaunchingActivity.this, ConfigApp.SPENTTIME),
						ConfigApp.getSpentTime(), ConfigApp.getDeviceName() + "-" + ConfigApp.versionName + " - " + getString(R.string.app_name));

				Log.d("MyApp", "GG App in background");
			}
			ConfigApp.putkey(LaunchingActivity.this, ConfigApp.SPENTTIME, "");

			stopService(new Intent(LaunchingActivity.this, MyService.class));
		}

		if (null != handler)
			handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Shows the reasons-to-buy dialog 8 seconds later on the shared handler. offerOneTime is
	 * checked now and set when the dialog appears, so once it has shown, later calls schedule
	 * nothing until Logout clears the flag.
	 */
	private void topReasonToBuyDialog() {
		// The dialog is created now but configured inside the runnable, so a runnable removed by
		// onStop leaves it unbuilt and unshown.
		final Dialog dialog = new Dialog(LaunchingActivity.this);
		if (handler == null)
			handler = new Handler();
		if (!ConfigApp.offerOneTime) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ConfigApp.offerOneTime = true;
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.inflate_topten_reasonbuy_hver);
					LinearLayout toprea_hverlv = (LinearLayout) dialog.findViewById(R.id.toprea_hverlv);
					toprea_hverlv.setBackgroundColor(Color.TRANSPARENT);
					ImageView reason_closefab = (ImageView) dialog.findViewById(R.id.reason_closefab);
					reason_closefab.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}, 8000);
		}
	}

	/**
	 * Clears HOWITWORKS first so the intro is scheduled only once, then shows it full screen after
	 * 4 seconds. It shares offerOneTime with the buy dialog, so whichever appears first stops
	 * either from being scheduled later.
	 */
	private void howItWorksDialog() {
		ConfigApp.putkey(activity, ConfigApp.HOWITWORKS, "");

		final Dialog dialog = new Dialog(LaunchingActivity.this, android.R.style
				.Theme_Black_NoTitleBar_Fullscreen);
		if (handler == null)
			handler = new Handler();
		if (!ConfigApp.offerOneTime) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ConfigApp.offerOneTime = true;
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.howitworks_layout);
					final TextView howit_watchmore = (TextView) dialog.findViewById(R.id.howit_watchmore);
					LinearLayout howk_titlelv = (LinearLayout) dialog.findViewById(R.id.howk_titlelv);
					LinearLayout howk_layout2lv = (LinearLayout) dialog.findViewById(R.id.howk_layout2lv);
					LinearLayout howk_onelv = (LinearLayout) dialog.findViewById(R.id.howk_onelv);
					LinearLayout howk_twolv = (LinearLayout) dialog.findViewById(R.id.howk_twolv);
					LinearLayout howk_threelv = (LinearLayout) dialog.findViewById(R.id.howk_threelv);
					LinearLayout howk_fourlv = (LinearLayout) dialog.findViewById(R.id.howk_fourlv);
					howk_titlelv.setVisibility(View.VISIBLE);
					howk_layout2lv.setBackground(getResources().getDrawable(R.drawable.white_cornor_reducebg));
					howit_watchmore.setVisibility(View.VISIBLE);
					ImageView closeimg = (ImageView) dialog.findViewById(R.id.howitwork_closeimg);

					// Each of the four tiles opens one fixed video id through watchYoutubeVideo,
					// and the dialog stays open behind the video.
					howk_onelv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							watchYoutubeVideo(activity, "k4JUhkhAeiE");
						}
					});

					howk_twolv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							watchYoutubeVideo(activity, "fyLWIW1ejbw");
						}
					});

					howk_threelv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							watchYoutubeVideo(activity, "dHqBpDhH_sI");
						}
					});

					howk_fourlv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							watchYoutubeVideo(activity, "PxTDVyWYNiU");
						}
					});


					closeimg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					// Watch more closes the intro and opens the full HowItWorksActivity screen.
					howit_watchmore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							startActivity(new Intent(LaunchingActivity.this, HowItWorksActivity.class));
						}
					});
					dialog.show();
				}
			}, 4000);
		}
	}

	/**
	 * Tries the YouTube app through the vnd.youtube scheme first. If no app handles it, the same
	 * id is opened as a web page.
	 */
	public static void watchYoutubeVideo(Context context, String id) {
		Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
		try {
			context.startActivity(appIntent);
		} catch (ActivityNotFoundException ex) {
			context.startActivity(webIntent);
		}
	}

	/**
	 * Forwards the result to the helper, which calls the matching callback below, and then runs
	 * callDialogs whatever the outcome.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {/** You need to call
     this to notify helper And everything will be handled for you. */
		Log.e("Runtime Permission", "onRequestPermissionsResult() " + Arrays.toString(permissions) + "\nRequest Code: " + requestCode + "\nGrand Results: " + grantResults);
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		callDialogs();
	}

	/**
	 * A granted permission lets the app-open report send the real device id, and then the sync and
	 * dialogs start.
	 */
	@Override
	public void onPermissionGranted(String[] permissionName) {
		DetailsFromAppOpen();
		Log.e("Runtime Permission", "onPermissionGranted() " + Arrays.toString(permissionName));
		callDialogs();
	}

	/**
	 * A decline sends the report with the stored random id. callDialogs still runs from
	 * onRequestPermissionsResult.
	 */
	@Override
	public void onPermissionDeclined(String[] permissionName) {
		callAction();
		Log.e("Runtime Permission", "onPermissionDeclined() " + Arrays.toString(permissionName));
	}

	/**
	 * An already granted permission only sends the app-open report. callDialogs is not called from
	 * this callback.
	 */
	@Override
	public void onPermissionPreGranted(String permissionsName) {
		DetailsFromAppOpen();
		Log.e("Runtime Permission", "onPermissionPreGranted() " + permissionsName);
	}

	/**
	 * Collects the permissions that are still declined and shows the explanation dialog. Its
	 * Request button asks for them again through the helper.
	 */
	@Override
	public void onPermissionNeedExplanation(String permissionName) {
		Log.e("Runtime Permission", "onPermissionNeedExplanation() " + permissionName);
		neededPermission = PermissionHelper.declinedPermissions(activity, MULTI_PERMISSIONS);
		// The capacity is just the count of names. Each name is appended followed by a newline.
		final StringBuilder permission = new StringBuilder(neededPermission.length);
		if (neededPermission.length > 0) {
			for (String s : neededPermission) {
				permission.append(s).append("\n");
			}
		}
		Log.e("Runtime Permission", "Permission( " + permission.toString() + " ) needs Explanation");
		AlertDialog alertDialog = getAlertDialog(neededPermission, permission.toString());
		if (!alertDialog.isShowing())
			alertDialog.show();
	}

	/**
	 * A permanent decline is handled like a plain decline: the report goes out with the random id.
	 */
	@Override
	public void onPermissionReallyDeclined(String permissionName) {
		callAction();
		Log.e("Runtime Permission", "onPermissionReallyDeclined() " + permissionName + "\nCan only be granted from settingsScreen");
	}

	/**
	 * The helper's fallback when no runtime request is needed. It sends only the app-open report.
	 */
	@Override
	public void onNoPermissionNeeded() {
		DetailsFromAppOpen();
		Log.e("Runtime Permission", "onNoPermissionNeeded() fallback for pre Marshmallow ");
	}

	/**
	 * Reuses the dialog cached in builder. Each call replaces the positive button's listener and
	 * the message, so Request always asks for the latest list.
	 */
	public AlertDialog getAlertDialog(final String[] permission, String permissionName) {
		if (builder == null)
			builder = new AlertDialog.Builder(activity).setTitle("Permission Needs Explanation").create();
		builder.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ok let's request again
				permissionHelper.requestAfterExplanation(permission);
			}
		});
		builder.setMessage("Permissions need explanation (" + permissionName + ")");
		return builder;
	}

	/**
	 * The flag is set before the report is queued. getParams reads it when the body is built and
	 * clears it.
	 */
	private void callAction() {
		permCall_Action = true;
		DetailsFromAppOpen();
	}

	/**
	 * Online users whose STATUS is "true" get the pending intro and the account sync. The store
	 * version check runs until an update has been offered once. The buy dialog is then scheduled
	 * for some account types.
	 */
	private void callDialogs() {
		if (ConfigApp.isInternetAvailable(activity) && ConfigApp.getKey(getApplicationContext(), ConfigApp.STATUS).equalsIgnoreCase("true")) {
			System.out.println("Get call dialog check : " + ConfigApp.getKey(activity, ConfigApp.HOWITWORKS));
			if (ConfigApp.getKey(activity, ConfigApp.HOWITWORKS).equalsIgnoreCase("true"))
				howItWorksDialog();

			/*** Update User Details once cross checking from server db and if any updates then get the refresh values from Server Db and update in local */
			UserDetailsUpdatingProcess();
		}

		// Update the Play Store app while get the newer update.
		if (!ConfigApp.isAppUpdate) {
			try {
				new GetVersionCode().execute();
			} catch (NumberFormatException e) {
				ConfigApp.FabriclogUser(activity, e);
				e.printStackTrace();
			}
		}

		System.out.println("u type: " + ConfigApp.offerOneTime + " - " + ConfigApp.getKey(activity, ConfigApp.USER_REG_TYPE) + " - " +
				ConfigApp.getKey(activity, ConfigApp.REG_TYPE) + " - " + ConfigApp.getKey(activity, ConfigApp.STATUS));
		// Example: STATUS "true" with USER_REG_TYPE "PREM" and REG_TYPE "E" schedules no buy
		// dialog, while USER_REG_TYPE "FREE" or any STATUS other than "true" schedules it.
		if (ConfigApp.getKey(activity, ConfigApp.STATUS).equalsIgnoreCase("true")) {
			// The stored text "null" is compared here as a value. It is not Java's null.
			if (ConfigApp.getKey(activity, ConfigApp.USER_REG_TYPE).equalsIgnoreCase("null") &&
					!ConfigApp.getKey(activity, ConfigApp.REG_TYPE).equalsIgnoreCase("null")) {
				topReasonToBuyDialog();
			} else if (ConfigApp.getKey(activity, ConfigApp.USER_REG_TYPE).equalsIgnoreCase("FREE") || ConfigApp.getKey(LaunchingActivity.this, ConfigApp.REG_TYPE).equalsIgnoreCase("F")) {
				topReasonToBuyDialog();
			} else if (ConfigApp.getKey(LaunchingActivity.this, ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PROMO")) {
				topReasonToBuyDialog();
			}
		} else
			topReasonToBuyDialog();
	}

	/*
* Function activity insert using volley request using post method
* */
	private void DetailsFromAppOpen() {
		// Sending post data
		String url = ConfigApp.BASEURL + "index.php/capp/insert_app_download";

		// The request
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "Response is Success");
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "Error: " + error.getMessage());
			}
		}) {

			// Declares form encoding in the headers. The form body itself comes from getParams.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}

			// Volley calls this when it encodes the body, so permCall_Action is read and cleared
			// at send time, not when the request is queued.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("NAME", "" + ConfigApp.getDeviceName() + " , " + ConfigApp.getDeviceVersion());
				params.put("MOBILE", "mobile");
				params.put("FCM_ID", ConfigApp.getKey(getApplicationContext(), "FCMRegID"));

				/* DEVICE_ID is always sent; a stored random id is used when the real one is not available */
				if (permCall_Action) {
					// The flag is cleared on first use, so only this one report sends a blank
					// email. A stored RNDDEVICEID other than "false" is reused so the device keeps
					// one random id; otherwise the new value is stored.
					permCall_Action = false;
					randomDevid = new Random().nextInt(10000);
					if (ConfigApp.getKey(activity, ConfigApp.RNDDEVICEID).equalsIgnoreCase("false")) {
						params.put("DEVICE_ID", "" + randomDevid);
						ConfigApp.putkey(activity, ConfigApp.RNDDEVICEID, randomDevid + "");
					} else params.put("DEVICE_ID", ConfigApp.getKey(activity, ConfigApp.RNDDEVICEID));

					params.put("EMAIL", "");
				} else {
					// With the permission granted the real id from ConfigApp.getDeviceID is sent.
					// Without it, the same stored-or-new random id rule applies.
					if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
						params.put("DEVICE_ID", ConfigApp.getDeviceID(activity));
					} else {
						randomDevid = new Random().nextInt(10000);
						if (ConfigApp.getKey(activity, ConfigApp.RNDDEVICEID).equalsIgnoreCase("false")) {
							params.put("DEVICE_ID", "" + randomDevid);
							ConfigApp.putkey(activity, ConfigApp.RNDDEVICEID, randomDevid + "");
						} else params.put("DEVICE_ID", ConfigApp.getKey(activity, ConfigApp.RNDDEVICEID));
					}

					params.put("EMAIL", ConfigApp.getEmailID(activity));
				}

				// A REG_ID of "false" is sent as an empty value.
				if (!ConfigApp.getKey(activity, ConfigApp.REG_ID).equalsIgnoreCase("false"))
					params.put("REG_ID", ConfigApp.getKey(activity, ConfigApp.REG_ID));
				else params.put("REG_ID", "");
				return params;
			}
		};

		// Queued under its tag so that onStop can cancel it.
		GoogleAnalyticsApp.getInstance().addToRequestQueue(strReq, tag_appopeninsert_req);
	}

	/**
	 * Compares the installed versionName with the version text read from this app's public store
	 * page, and offers an update when the two differ.
	 */
	private class GetVersionCode extends AsyncTask<Void, String, String> {

		/**
		 * newVersion starts as curVersion, so a failed lookup compares equal and shows nothing.
		 */
		String curVersion, newVersion;

		/**
		 * Runs on the calling thread and reads versionName from the PackageManager before the task
		 * starts.
		 */
		private GetVersionCode() {
			try {
				curVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				ConfigApp.FabriclogUser(activity, e);

				e.printStackTrace();
			}
			newVersion = curVersion;
		}

		@Override
		protected String doInBackground(Void... voids) {
			// Fetches the page with a 30 s timeout and takes the own text of the first element
			// matching the CSS selector. If nothing matches, first() yields null, the ownText call
			// throws, and the general catch absorbs it.
			try {
				//It retrieves the latest version by scraping the content of current version from play store at runtime
				newVersion = Jsoup
						.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
						.timeout(30000)
						.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
						.referrer("http://www.google.com")
						.get()
						.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
						.first()
						.ownText();
				return newVersion;
			} catch (NumberFormatException e) {
				ConfigApp.FabriclogUser(activity, e);
				Log.d(TAG, "App Version NumForExp: " + e.toString());
			} catch (Exception e) {
				ConfigApp.FabriclogUser(activity, e);
				Log.d(TAG, "App Version Exp: " + e.toString());
			} finally {
				// A return inside finally replaces every other return, so the result is always
				// newVersion. Example: installed "2.1" with "2.2" on the page shows the dialog; an
				// unreachable page returns "2.1" and shows nothing.
				return newVersion;
			}
		}

		@Override
		protected void onPostExecute(String onlineVersion) {
			super.onPostExecute(onlineVersion);
			Log.d(TAG, "App Version : " + curVersion + " and " + onlineVersion);

			// If the versions differ, offer the update
			if (!curVersion.equalsIgnoreCase(onlineVersion)) {
				// Set before the dialog is built, so callDialogs skips the version check for the
				// rest of the process once an update was offered.
				ConfigApp.isAppUpdate = true;
				try {
					final Dialog dialog = new Dialog(activity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setContentView(R.layout.alert_playstore_updates);
					TextView update_latertv = (TextView) dialog.findViewById(R.id.update_latertv);
					TextView update_nowtv = (TextView) dialog.findViewById(R.id.update_nowtv);
					update_latertv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();

						}
					});
					update_nowtv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							final String appPackageName = getPackageName();
							try {
								// Both the try and the catch open the same web listing for this
								// package.
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
							} catch (android.content.ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
							}
						}
					});
					dialog.show();
				} catch (Exception e) {
					ConfigApp.FabriclogUser(activity, e);

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Offers to resume the last viewed course. isLastView is set at once, so onCreate does not
	 * offer again. Home and close both clear the saved keys, while next lesson opens the saved
	 * course.
	 */
	private void lastLessonLetOf() {
		ConfigApp.isLastView = true;
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.alert_lastletof);

		ImageView lastlet_close = (ImageView) dialog.findViewById(R.id.lastlet_close);
		Button lastlet_homepg = (Button) dialog.findViewById(R.id.lastlet_homepg);
		Button lastlet_nextlesn = (Button) dialog.findViewById(R.id.lastlet_nextlesn);
		dialog.show();

		lastlet_nextlesn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The saved id is checked again on click. If it is empty or "false", the dialog
				// stays open and nothing happens.
				if (!TextUtils.isEmpty(ConfigApp.getKey(activity, ConfigApp.LASTVIEW_COURSEID)) && !ConfigApp.getKey(activity, ConfigApp.LASTVIEW_COURSEID).equalsIgnoreCase("false")) {
					dialog.dismiss();

					Bundle b = new Bundle();
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					Fragment fragment = new LessonListFragment();
					b.putString("course_id", ConfigApp.getKey(activity, ConfigApp.LASTVIEW_COURSEID));
					b.putString("course_name", ConfigApp.getKey(activity, ConfigApp.LASTVIEW_CNAME));
					b.putString("exams", ConfigApp.getKey(activity, ConfigApp.LASTVIEW_EXAMS));

					System.out.println("Get Launching Act 1 : " + ConfigApp.getKey(activity, ConfigApp.LASTVIEW_COURSEID));
					System.out.println("Get Launching Act 2 : " + ConfigApp.getKey(activity, ConfigApp.LASTVIEW_CNAME));
					System.out.println("Get Launching Act 3 : " + ConfigApp.getKey(activity, ConfigApp.LASTVIEW_EXAMS));
					System.out.println("Get Launching Act 4 : " + ConfigApp.getKey(activity, ConfigApp.LASTVIEW_CTITLE));
					// add places the lesson list over the current page instead of replacing it.
					// The name "Category" matches "category" in onBackPressed's second group, so
					// back leads to a new landing page.
					ft.add(R.id.container, fragment);
					fragment.setArguments(b);
					ft.addToBackStack("Category");
					ft.commit();
				}
			}
		});
		lastlet_homepg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();

				//removing all the refer like keys for last Viewed lesson
				ConfigApp.putkey(activity, ConfigApp.LASTVIEW_GUPOSITION, "");
				ConfigApp.putkey(activity, ConfigApp.LASTVIEW_COURSEID, "");
			}
		});
		lastlet_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();

				//removing all the refer like keys for last Viewed lesson
				ConfigApp.putkey(activity, ConfigApp.LASTVIEW_GUPOSITION, "");
				ConfigApp.putkey(activity, ConfigApp.LASTVIEW_COURSEID, "");
			}
		});
	}

	/**
	 * Dialog that cannot be cancelled. Install hands off to connectPlayStoreApp, and close only
	 * dismisses it.
	 */
	private void gotoPlayStoreApp() {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.alert_redirectotherapp);

		ImageView plystore_close = (ImageView) dialog.findViewById(R.id.plystore_close);
		Button app_install = (Button) dialog.findViewById(R.id.app_install);
		dialog.show();

		app_install.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();

				connectPlayStoreApp(activity);
			}
		});
		plystore_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Launches another app, identified by a fixed package name, when it has a launch intent. When
	 * it has none, its store listing opens instead.
	 */
	private void connectPlayStoreApp(Context activity){
		PackageManager pm = activity.getPackageManager();
		try {
			Intent launchIntent = pm.getLaunchIntentForPackage("com.lorbevel.egurulive.school_app");
			if (launchIntent == null) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lorbevel.egurulive" + ".school_app")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lorbevel.egurulive" + ".school_app")));
				}
			} else {
				// The launcher category is added so the app starts from its main entry point.
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				activity.startActivity(launchIntent);
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * request for notification regarding welcome
	 * */
	@SuppressLint("StaticFieldLeak")
	private void ReqWelcomeNotify() {
		// An empty push token skips the request, so no task is created.
		final String FCMID = ConfigApp.getKey(activity, "FCMRegID");
		if (!FCMID.equals("")) {
			reqWelcomeNotify = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					// Runs on a background thread and passes the stored REG_ID, the push token and
					// USERNAME.
					ServerUtilities.welcomPushNotification(ConfigApp.getKey(activity, ConfigApp.REG_ID), FCMID, ConfigApp.getKey(activity, ConfigApp.USERNAME));
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					reqWelcomeNotify = null;
				}
			};
			reqWelcomeNotify.execute();
		}
	}
}
