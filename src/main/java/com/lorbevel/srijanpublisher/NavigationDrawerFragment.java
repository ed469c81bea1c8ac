/*
 * Builds and runs the app's side navigation drawer. onCreate sends a signed-out user (STATUS not
 * "true") to NewRegisterActivity, and onCreateView then builds two parallel lists, menu labels in
 * groups and icon names in groups1, from stored account flags and hands both to a
 * DrawerExpandableListAdapter. Group and child clicks go to the host activity, which must
 * implement NavigationDrawerCallbacks and must call setUp to link the DrawerLayout, Toolbar and
 * toggle. The views, adapter and lists sit in public static fields, so they can be reached without
 * this instance. Logout asks for confirmation, then clears stored data on a background task and
 * returns to registration.
 */
package com.lorbevel.srijanpublisher;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.profile.EditProfile;
import com.lorbevel.srijanpublisher.register.UpgradeNewPaymentActivity;
import com.lorbevel.srijanpublisher.utility.Base_notification;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.Group;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment {
	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * Tracks whether the user has opened the drawer by hand; until then the
	 * drawer is shown on launch.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks mCallbacks;
	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	public ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Assigned only in setUp, so it stays null until the host calls setUp; isDrawerOpen checks for
	 * that.
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * Static, so it holds the list built by whichever instance last ran onCreateView.
	 */
	public static ExpandableListView mexpandListView;
	public static DrawerExpandableListAdapter adapter;
	/**
	 * Labels shown in the drawer; groups1 holds icon names at the same indexes. Both are filled in
	 * the same order and passed together to the adapter, so they must stay the same length.
	 */
	public static ArrayList<Group> groups;
	public static ArrayList<Group> groups1;
	/**
	 * Reused slots whose meaning changes by branch: g5 is "Child Manager" for roles F and M, but
	 * "Offline Videos" in the plain layout for other roles. Slots a branch doesn't fill keep
	 * whatever an earlier build stored.
	 */
	public static Group g1, g2, g3, g4, g5, g6, g7, g8, g9, g10, g11, g12;
	public static Group g1_img, g2_img, g3_img, g4_img, g5_img, g6_img, g7_img,
			g8_img, g9_img, g10_img, g11_img, g12_img;
	/**
	 * Header and footer views, looked up in onCreateView; syncDate writes to sync.
	 */
	public static TextView username,classname,useremailid,sync;
	public static ImageView profile_pic,syncicon;
	private RelativeLayout nav_upgrade_rlv;
	/**
	 * Loaded from default shared preferences in onCreate, and set to true the first time the
	 * drawer is opened.
	 */
	private boolean mUserLearnedDrawer;
	/**
	 * True when the fragment was recreated from saved state; setUp then skips opening the drawer
	 * automatically.
	 */
	private boolean mFromSavedInstanceState;
	/**
	 * This fragment's container in the activity layout, found in setUp and passed to openDrawer,
	 * closeDrawer and isDrawerOpen.
	 */
	private View mFragmentContainerView;
	/**
	 * Read back from saved state in onCreate and written out in onSaveInstanceState.
	 */
	private int mCurrentSelectedPosition = 0;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public NavigationDrawerFragment() {
	}

	/**
	 * Root of the inflated drawer layout, returned from onCreateView.
	 */
	View view;

	/**
	 * Runs after onAttach, so mCallbacks is already the host activity when it is used below.
	 * Restores the selected position and the learned-drawer flag, then routes by login state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the process-wide default handler for uncaught exceptions on every thread, not
		// just this fragment's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState
					.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}

		// Any STATUS other than "true" in any letter case, "false" included, counts as signed out:
		// registration opens and the host activity finishes.
		if (ConfigApp.getKey(getContext(), ConfigApp.STATUS).equalsIgnoreCase(
				"true"))
		{
			// Signals the host with no list view and the fixed position 111. The host decides what
			// that position opens.
			mCallbacks.onNavigationDrawerParentItemSelected(null, 111);
		} else {
			Intent signintent = new Intent(getActivity(),
					NewRegisterActivity.class);
			startActivity(signintent);
			getActivity().finish();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setHasOptionsMenu makes the framework route menu events here, so onOptionsItemSelected
		// can pass the home button to the drawer toggle.
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of
		// actions in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates the drawer and then fills it in this order: sync footer, profile header,
		// optional upgrade header, then the menu lists chosen by account flags, the adapter and
		// the click listeners.
		view = inflater.inflate(R.layout.fragment_navigation_drawer, container,
				false);
		mexpandListView = (ExpandableListView) view
				.findViewById(R.id.navi_expandlist);
		TextView version = (TextView) view.findViewById(R.id.version);
		RelativeLayout nav_Layout = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
		sync =(TextView) view.findViewById(R.id.sync);
		syncicon = (ImageView) view.findViewById(R.id.sync_icon);


		// sync and syncicon must be assigned before this call, which the two lines above do.
		syncDate();

		// Fresh lists for each view creation replace the static lists from any earlier build.
		groups = new ArrayList<Group>();

		final ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.nav_header, mexpandListView, false);

		// Headers are added before setAdapter further down, because older platform versions throw
		// if a header is added afterwards. Passing false makes the header unselectable.
		mexpandListView.addHeaderView(header, null, false);

		username = (TextView) header.findViewById(R.id.username);
		useremailid = (TextView) header.findViewById(R.id.useremailid);
		classname = (TextView) header.findViewById(R.id.classname);
		profile_pic = (ImageView) header.findViewById(R.id.profile_pic);

		groups1 = new ArrayList<Group>();

		final ViewGroup upgradeheader = (ViewGroup) inflater.inflate(
				R.layout.nav_upgradeheader, mexpandListView, false);

		System.out.println("get Navigation drawer 1 :"+ConfigApp.getKey(getContext(),ConfigApp.REG_TYPE)+" - "+ConfigApp.getKey(getContext(),ConfigApp.VALID_STATUS));

		// The upgrade banner shows when any one test holds: VALID_STATUS is "0", REG_TYPE is "F",
		// or USER_REG_TYPE is "PROMO". Matching ignores case, and each value is checked for
		// emptiness first. For example, REG_TYPE "f" alone is enough.
		if ((!TextUtils.isEmpty(ConfigApp.getKey(getContext(), ConfigApp.VALID_STATUS)) && ConfigApp.getKey(getContext(), ConfigApp.VALID_STATUS).equalsIgnoreCase("0")) || (!TextUtils.isEmpty(ConfigApp.getKey(getContext(), ConfigApp.REG_TYPE)) && ConfigApp.getKey(getContext(), ConfigApp.REG_TYPE).equalsIgnoreCase("F")) || (!TextUtils.isEmpty(ConfigApp.getKey(getContext(), ConfigApp.USER_REG_TYPE)) && ConfigApp.getKey(getContext(), ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PROMO"))) {
			mexpandListView.addHeaderView(upgradeheader, null, false);
			nav_upgrade_rlv = (RelativeLayout) upgradeheader.findViewById(R.id.nav_upgrade_rlv);
			if (!TextUtils.isEmpty(ConfigApp.getKey(getContext(), ConfigApp.VALID_TO))) {
			}
			// Opens the payment screen without closing the drawer.
			nav_upgrade_rlv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NavigationDrawerFragment.this.getActivity(), UpgradeNewPaymentActivity.class);
					startActivity(intent);
				}
			});
		}
		// Consume clicks on the drawer background so they don't reach the content behind it.
		((RelativeLayout) view.findViewById(R.id.navi_layout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Opens EditProfile only when online, STATUS is "true" and REG_TYPE is not "F", closing
		// the drawer first. If online but the other tests fail, the tap does nothing; if offline,
		// a toast appears.
		profile_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ConfigApp.isInternetAvailable(getActivity())) {
					if (ConfigApp
							.getKey(getActivity(), ConfigApp.STATUS)
							.equalsIgnoreCase("true")
							&& !ConfigApp.getKey(getActivity(),
									ConfigApp.REG_TYPE)
									.equalsIgnoreCase("F")) {
						mDrawerLayout.closeDrawer(mFragmentContainerView);
						if (ConfigApp.isInternetAvailable(getActivity())) {
							Intent profileintent = new Intent(getActivity(),
									EditProfile.class);
							startActivity(profileintent);
						} else {
							Toast.makeText(getActivity(), "Network not found",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getActivity(), "Network not found",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Signed-in users get their own header details and one of four menu layouts; everyone else
		// gets the guest header and menu in the final else.
		if (ConfigApp.getKey(getActivity(), ConfigApp.STATUS)
				.equalsIgnoreCase("true")) {
			// The class line is hidden only for REG_TYPE "G", ignoring case.
			if (!ConfigApp.getKey(getContext(), ConfigApp.REG_TYPE).equalsIgnoreCase("G")) {
				classname.setVisibility(View.VISIBLE);
			} else {
				classname.setVisibility(View.GONE);
			}
			useremailid.setVisibility(View.VISIBLE);
			// Name is shown upper-case and email lower-case, whatever case was stored.
			username.setText(ConfigApp
					.getKey(getActivity(), ConfigApp.USERNAME).toUpperCase());
			useremailid.setText(ConfigApp.getKey(getActivity(),
					ConfigApp.EMAILID).toLowerCase());
			classname.setText(ConfigApp.getKey(getActivity(), ConfigApp.BOARDCLASSNAME));
			System.out.println("Get set picture ** : "+ConfigApp.getKey(getActivity(), ConfigApp.IMAGE_PATH));
			// A stored IMAGE_PATH of "profile_monster.jpg" means the bundled default picture. Any
			// other value loads the file at ConfigApp.getPath plus "/Wings/img" instead.
			if(ConfigApp.getKey(getActivity(), ConfigApp.IMAGE_PATH).equalsIgnoreCase("profile_monster.jpg")){
				Bitmap drawableicon = BitmapFactory.decodeResource(getResources(), R.drawable.profile_monster);
				profile_pic.setImageBitmap(getRoundedShape(getContext(), drawableicon));
			}else{
				try {

					// The file is read only when external storage is mounted. If it is not
					// mounted, the file is missing, or anything throws, the bundled default is
					// shown instead.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File imgFile = new File(ConfigApp.getPath(getActivity()) + "/Wings/img");
						if (imgFile.exists()) {
							// If decodeFile cannot read the file it returns null, and
							// getRoundedShape then falls back to the default picture.
							profile_pic.setImageBitmap(getRoundedShape(getContext(), (BitmapFactory
									.decodeFile(ConfigApp.getPath(getActivity()) + "/Wings/img"))));
						} else {

							Bitmap drawableicon = BitmapFactory.decodeResource(getResources(), R.drawable.profile_monster);
							profile_pic.setImageBitmap(getRoundedShape(getContext(), drawableicon));

						}

					}else{
						Bitmap drawableicon = BitmapFactory.decodeResource(getResources(), R.drawable.profile_monster);
						profile_pic.setImageBitmap(getRoundedShape(getContext(), drawableicon));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Bitmap drawableicon = BitmapFactory.decodeResource(getResources(), R.drawable.profile_monster);
					profile_pic.setImageBitmap(getRoundedShape(getContext(), drawableicon));
				}
			}



			System.out.println("Get Menu AA 1 : "+ConfigApp.getKey(getActivity(), ConfigApp.ADD_ACCOUNT));
			System.out.println("Get Menu AA 2 : "+ConfigApp.getKey(getActivity(), ConfigApp.SIBLING_ACCOUNT));
			System.out.println("Get Menu AA 3 : "+ConfigApp.getKey(getActivity(), ConfigApp.USER_REG_TYPE));

			// The layout is picked by ADD_ACCOUNT, then SIBLING_ACCOUNT or USER_REG_TYPE, then
			// USER_ROLE. If ADD_ACCOUNT is "N" and SIBLING_ACCOUNT is neither "N" nor "Y", or
			// ADD_ACCOUNT is neither "N" nor "Y", no groups are added and the list shows only its
			// headers.
			if (ConfigApp.getKey(getActivity(), ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("N"))
			{
				if (ConfigApp.getKey(getActivity(), ConfigApp.SIBLING_ACCOUNT).equalsIgnoreCase("N")) {


					// Plain layout: roles F and M get 10 groups including "Child Manager" and
					// ending in g10 Logout. Every other role gets 9, ending in g9 Logout.
					g1 = new Group(
							"Home");
					g2 = new Group(
							"My Profile");
					g3 = new Group(
							"My Account");
					g4 = new Group(
							"Courses");
					if (ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("F") || ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("M")) {
						g5 = new Group(
								"Child Manager");
						g6 = new Group(
								"Offline Videos");
						g7 = new Group(
								"Notifications");
						g8 = new Group(
								"How Brightleaf Works");
						g9 = new Group(
								"Settings");
						g10 = new Group(
								"Logout");

					} else {
						g5 = new Group(
								"Offline Videos");
						g6 = new Group(
								"Notifications");
						g7 = new Group(
								"How Brightleaf Works");
						g8 = new Group(
								"Settings");
						g9 = new Group(
								"Logout");
					}
					// Each icon slot names the icon for the label slot with the same number,
					// following the same role split.
					g1_img = new Group(
							"home");
					g2_img = new Group(
							"my_profile");
					g3_img = new Group(
							"my_account");
					g4_img = new Group(
							"courses");
					if (ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("F") || ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("M")) {
						g5_img = new Group(
								"child_manager");
						g6_img = new Group(
								"offline");

						g7_img = new Group(
								"notification_menu");
						g8_img = new Group(
								"questionmark");
						g9_img = new Group(
								"settings");
						g10_img = new Group(
								"logout");
					} else {
						g5_img = new Group(
								"offline");
						g6_img = new Group(
								"notification_menu");

						g7_img = new Group(
								"questionmark");
						g8_img = new Group(
								"settings");
						g9_img = new Group(
								"logout");
					}
					// MC_ID values "5", "6" and "guest" each give a fixed course list. Any other
					// value is treated as a comma-separated list of tokens.
					if(ConfigApp.getKey(getActivity(),
							ConfigApp.MC_ID).equalsIgnoreCase("5")) {
						g4.children.add("CBSE Board");
						g4.children.add("Life Skills");
						g4.children.add("Soft Skills");
						g4.children.add("Spoken English");
						g4.children.add("Software Skills");
					}
					else if(ConfigApp.getKey(getActivity(),
							ConfigApp.MC_ID).equalsIgnoreCase("6")){
						g4.children.add("Tamil Nadu Board");
						g4.children.add("Life Skills");
						g4.children.add("Soft Skills");
						g4.children.add("Spoken English");
						g4.children.add("Software Skills");
					}
					else if(ConfigApp.getKey(getActivity(),
							ConfigApp.MC_ID).equalsIgnoreCase("guest")) {
						g4.children.add("CBSE Board");
						g4.children.add("Tamil Nadu Board");
						g4.children.add("Life Skills");
						g4.children.add("Soft Skills");
						g4.children.add("Spoken English");
						g4.children.add("Software Skills");
					}else{
						// Each known token adds its course once, because Contains skips labels
						// already present; unknown tokens are ignored. Example: "5,4,5" gives the
						// "5" course then Soft Skills. Tokens are not trimmed, so in "5, 4" the
						// token " 4" matches nothing.
						String[] levellist = ConfigApp.getKey(getActivity(),
								ConfigApp.MC_ID).toString().split(",");
						for (int i = 0; i < levellist.length; i++) {
							if(levellist[i].equalsIgnoreCase("5")) {
								if(!g4.Contains("CBSE Board")){
									g4.children.add("CBSE Board");}
							}
							else if(levellist[i].equalsIgnoreCase("6")){
								if(!g4.Contains("Tamil Nadu Board")) {
									g4.children.add("Tamil Nadu Board");
								}
							}
							if(levellist[i].equalsIgnoreCase("4")){
								if(!g4.Contains("Soft Skills")) {
									g4.children.add("Soft Skills");
								}
							}
							if(levellist[i].equalsIgnoreCase("7")){
								if(!g4.Contains("Spoken English")) {
									g4.children.add("Spoken English");
								}
							}
							if(levellist[i].equalsIgnoreCase("8")){
								if(!g4.Contains("Life Skills")) {
									g4.children.add("Life Skills");
								}
							}
							if(levellist[i].equalsIgnoreCase("10")){
								if(!g4.Contains("Software Skills")) {
									g4.children.add("Software Skills");
								}
							}
						}
					}
					// Html.fromHtml parses the superscript tag, but concatenating with "" turns
					// the result into a plain String, so the styling is lost and the text reads
					// "21st Century skills". This entry is always added last.
					g4.children.add(""+Html.fromHtml("21<sup>st</sup> Century skills"));

					// Each label is added together with its icon name so that both lists keep
					// matching indexes.
					groups.add(g1);
					groups1.add(g1_img);
					groups.add(g2);
					groups1.add(g2_img);

					groups.add(g3);
					groups1.add(g3_img);

					groups.add(g4);
					groups1.add(g4_img);
					groups.add(g5);
					groups1.add(g5_img);
					groups.add(g6);
					groups1.add(g6_img);
					groups.add(g7);
					groups1.add(g7_img);

					groups.add(g8);
					groups1.add(g8_img);

					groups.add(g9);
					groups1.add(g9_img);
					// g10 is appended only for roles F and M; for other roles it may still hold a
					// label from an earlier build, so it must be skipped.
					if (ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("F") || ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("M")) {
						groups.add(g10);
						groups1.add(g10_img);
					}

				}else if(ConfigApp.getKey(getActivity(), ConfigApp.SIBLING_ACCOUNT).equalsIgnoreCase("Y"))
				{

					// Sibling accounts get the same 9 groups whatever the role, with no "Child
					// Manager" entry.
					g1 = new Group(
							"Home");
					g2 = new Group(
							"My Profile");
					g3 = new Group(
							"My Account");
					g4 = new Group(
							"Courses");
					g5 = new Group(
							"Offline Videos");
					g6 = new Group(
							"Notifications");
					g7 = new Group(
							"How Brightleaf Works");
					g8 = new Group(
							"Settings");
					g9 = new Group(
							"Logout");

					g1_img = new Group(
							"home");
					g2_img = new Group(
							"my_profile");
					g3_img = new Group(
							"my_account");
					g4_img = new Group(
							"courses");

					g5_img = new Group(
							"offline");
					g6_img = new Group(
							"notification_menu");

					g7_img = new Group(
							"questionmark");
					g8_img = new Group(
							"settings");
					g9_img = new Group(
							"logout");

					if (ConfigApp.getKey(getActivity(),
							ConfigApp.MC_ID).equalsIgnoreCase("5")) {
						g4.children.add("CBSE Board");
						g4.children.add("Life Skills");
						g4.children.add("Soft Skills");
						g4.children.add("Spoken English");
						g4.children.add("Software Skills");
					} else if (ConfigApp.getKey(getActivity(),
							ConfigApp.MC_ID).equalsIgnoreCase("6")) {
						g4.children.add("Tamil Nadu Board");
						g4.children.add("Life Skills");
						g4.children.add("Soft Skills");
						g4.children.add("Spoken English");
						g4.children.add("Software Skills");
					} else if (ConfigApp.getKey(getActivity(),
							ConfigApp.MC_ID).equalsIgnoreCase("guest")) {
						g4.children.add("CBSE Board");
						g4.children.add("Tamil Nadu Board");
						g4.children.add("Life Skills");
						g4.children.add("Soft Skills");
						g4.children.add("Spoken English");
						g4.children.add("Software Skills");
					} else {
						String[] levellist = ConfigApp.getKey(getActivity(),
								ConfigApp.MC_ID).toString().split(",");
						for (int i = 0; i < levellist.length; i++) {
							if (levellist[i].equalsIgnoreCase("5")) {
								if (!g4.Contains("CBSE Board")) {
									g4.children.add("CBSE Board");
								}
							} else if (levellist[i].equalsIgnoreCase("6")) {
								if (!g4.Contains("Tamil Nadu Board")) {
									g4.children.add("Tamil Nadu Board");
								}
							}
							if (levellist[i].equalsIgnoreCase("4")) {
								if (!g4.Contains("Soft Skills")) {
									g4.children.add("Soft Skills");
								}
							}
							if (levellist[i].equalsIgnoreCase("7")) {
								if (!g4.Contains("Spoken English")) {
									g4.children.add("Spoken English");
								}
							}
							if (levellist[i].equalsIgnoreCase("8")) {
								if (!g4.Contains("Life Skills")) {
									g4.children.add("Life Skills");
								}
							}
							if (levellist[i].equalsIgnoreCase("10")) {
								if (!g4.Contains("Software Skills")) {
									g4.children.add("Software Skills");
								}
							}
						}
					}
					g4.children.add("" + Html.fromHtml("21<sup>st</sup> Century skills"));

					groups.add(g1);
					groups1.add(g1_img);
					groups.add(g2);
					groups1.add(g2_img);

					groups.add(g3);
					groups1.add(g3_img);

					groups.add(g4);
					groups1.add(g4_img);
					groups.add(g5);
					groups1.add(g5_img);
					groups.add(g6);
					groups1.add(g6_img);
					groups.add(g7);
					groups1.add(g7_img);

					groups.add(g8);
					groups1.add(g8_img);

					groups.add(g9);
					groups1.add(g9_img);

				}
			}else if (ConfigApp.getKey(getActivity(), ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("Y") && ConfigApp.getKey(getActivity(), ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PREM"))
			{
				// Premium accounts with ADD_ACCOUNT "Y": roles F and M get 11 groups, with Child
				// Manager and Add Account. Role T gets 9, and every other role gets 10, with Add
				// Account.
				System.out.println("Get Menu AA 4 inside : "+ConfigApp.getKey(getActivity(), ConfigApp.USER_REG_TYPE));
				g1 = new Group(
						"Home");
				g2 = new Group(
						"My Profile");
				g3 = new Group(
						"My Account");
				g4 = new Group(
						"Courses");
				if (ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("F") || ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("M")) {
					g5 = new Group(
							"Child Manager");
					g6 = new Group(
							"Add Account");
					g7 = new Group(
							"Offline Videos");
					g8 = new Group(
							"Notifications");
					g9 = new Group(
							"How Brightleaf Works");
					g10 = new Group(
							"Settings");
					g11 = new Group(
							"Logout");

				}else if (ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("T")) {
					// Teachers get no "Add Account" entry

					g5 = new Group(
							"Offline Videos");
					g6 = new Group(
							"Notifications");
					g7 = new Group(
							"How Brightleaf Works");
					g8 = new Group(
							"Settings");

					g9 = new Group(
							"Logout");

				}else {
					g5 = new Group(
							"Add Account");
					g6 = new Group(
							"Offline Videos");
					g7 = new Group(
							"Notifications");
					g8 = new Group(
							"How Brightleaf Works");
					g9 = new Group(
							"Settings");
					g10 = new Group(
							"Logout");
				}

				g1_img = new Group(
						"home");
				g2_img = new Group(
						"my_profile");
				g3_img = new Group(
						"my_account");
				g4_img = new Group(
						"courses");
				if (ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("F") || ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("M")) {
					g5_img = new Group(
							"child_manager");
					g6_img = new Group(
							"add_account");

					g7_img = new Group(
							"offline");

					g8_img = new Group(
							"notification_menu");

					g9_img = new Group(
							"questionmark");
					g10_img = new Group(
							"settings");
					g11_img = new Group(
							"logout");
				}else if (ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("T")) {

					g5_img = new Group(
							"offline");
					g6_img = new Group(
							"notification_menu");


					g7_img = new Group(
							"questionmark");
					g8_img = new Group(
							"settings");
					g9_img = new Group(
							"logout");
				}else {
					g5_img = new Group(
							"add_account");
					g6_img = new Group(
							"offline");
					g7_img = new Group(
							"notification_menu");


					g8_img = new Group(
							"questionmark");
					g9_img = new Group(
							"settings");
					g10_img = new Group(
							"logout");
				}
				if(ConfigApp.getKey(getActivity(),
						ConfigApp.MC_ID).equalsIgnoreCase("5")) {
					g4.children.add("CBSE Board");
					g4.children.add("Life Skills");
					g4.children.add("Soft Skills");
					g4.children.add("Spoken English");
					g4.children.add("Software Skills");
				}
				else if(ConfigApp.getKey(getActivity(),
						ConfigApp.MC_ID).equalsIgnoreCase("6")){
					g4.children.add("Tamil Nadu Board");
					g4.children.add("Life Skills");
					g4.children.add("Soft Skills");
					g4.children.add("Spoken English");
					g4.children.add("Software Skills");
				}else if(ConfigApp.getKey(getActivity(),
						ConfigApp.MC_ID).equalsIgnoreCase("guest")) {
					g4.children.add("CBSE Board");
					g4.children.add("Tamil Nadu Board");
					g4.children.add("Life Skills");
					g4.children.add("Soft Skills");
					g4.children.add("Spoken English");
					g4.children.add("Software Skills");
				}else{
					String[] levellist = ConfigApp.getKey(getActivity(),
							ConfigApp.MC_ID).toString().split(",");
					for (int i = 0; i < levellist.length; i++) {
						if(levellist[i].equalsIgnoreCase("5")) {
							if(!g4.Contains("CBSE Board")){
								g4.children.add("CBSE Board");}
						}
						else if(levellist[i].equalsIgnoreCase("6")){
							if(!g4.Contains("Tamil Nadu Board")) {
								g4.children.add("Tamil Nadu Board");
							}
						}
						if(levellist[i].equalsIgnoreCase("4")){
							if(!g4.Contains("Soft Skills")) {
								g4.children.add("Soft Skills");
							}
						}
						if(levellist[i].equalsIgnoreCase("7")){
							if(!g4.Contains("Spoken English")) {
								g4.children.add("Spoken English");
							}
						}
						if(levellist[i].equalsIgnoreCase("8")){
							if(!g4.Contains("Life Skills")) {
								g4.children.add("Life Skills");
							}
						}
						if(levellist[i].equalsIgnoreCase("10")){
							if(!g4.Contains("Software Skills")) {
								g4.children.add("Software Skills");
							}
						}
					}
				}

				g4.children.add(""+Html.fromHtml("21<sup>st</sup> Century skills"));

				groups.add(g1);
				groups1.add(g1_img);
				groups.add(g2);
				groups1.add(g2_img);

				groups.add(g3);
				groups1.add(g3_img);

				groups.add(g4);
				groups1.add(g4_img);
				groups.add(g5);
				groups1.add(g5_img);
				groups.add(g6);
				groups1.add(g6_img);
				groups.add(g7);
				groups1.add(g7_img);

				groups.add(g8);
				groups1.add(g8_img);

				groups.add(g9);
				groups1.add(g9_img);
				// The groups appended after g9 must match the counts chosen above: g10 and g11 for
				// F/M, nothing for T, and only g10 for the rest.
				if (ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("F") || ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("M")) {
					groups.add(g10);
					groups1.add(g10_img);
					groups.add(g11);
					groups1.add(g11_img);

				}else if (ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("T")) {

				}else {
					groups.add(g10);
					groups1.add(g10_img);
				}

			}else if(ConfigApp.getKey(getActivity(), ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("Y") && !ConfigApp.getKey(getActivity(), ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PREM"))
			{

				// ADD_ACCOUNT "Y" without PREM builds the same menu as the plain layout: 10 groups
				// for roles F and M, 9 for the others.
				g1 = new Group(
						"Home");
				g2 = new Group(
						"My Profile");
				g3 = new Group(
						"My Account");
				g4 = new Group(
						"Courses");
				if (ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("F") || ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("M")) {
					g5 = new Group(
							"Child Manager");
					g6 = new Group(
							"Offline Videos");
					g7 = new Group(
							"Notifications");
					g8 = new Group(
							"How Brightleaf Works");
					g9 = new Group(
							"Settings");
					g10 = new Group(
							"Logout");

				} else {
					g5 = new Group(
							"Offline Videos");
					g6 = new Group(
							"Notifications");
					g7 = new Group(
							"How Brightleaf Works");
					g8 = new Group(
							"Settings");
					g9 = new Group(
							"Logout");
				}
				g1_img = new Group(
						"home");
				g2_img = new Group(
						"my_profile");
				g3_img = new Group(
						"my_account");
				g4_img = new Group(
						"courses");
				if (ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("F") || ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("M")) {
					g5_img = new Group(
							"child_manager");
					g6_img = new Group(
							"offline");

					g7_img = new Group(
							"notification_menu");
					g8_img = new Group(
							"questionmark");
					g9_img = new Group(
							"settings");
					g10_img = new Group(
							"logout");
				} else {
					g5_img = new Group(
							"offline");
					g6_img = new Group(
							"notification_menu");

					g7_img = new Group(
							"questionmark");
					g8_img = new Group(
							"settings");
					g9_img = new Group(
							"logout");
				}
				if (ConfigApp.getKey(getActivity(),
						ConfigApp.MC_ID).equalsIgnoreCase("5")) {
					g4.children.add("CBSE Board");
					g4.children.add("Life Skills");
					g4.children.add("Soft Skills");
					g4.children.add("Spoken English");
					g4.children.add("Software Skills");
				} else if (ConfigApp.getKey(getActivity(),
						ConfigApp.MC_ID).equalsIgnoreCase("6")) {
					g4.children.add("Tamil Nadu Board");
					g4.children.add("Life Skills");
					g4.children.add("Soft Skills");
					g4.children.add("Spoken English");
					g4.children.add("Software Skills");
				} else if (ConfigApp.getKey(getActivity(),
						ConfigApp.MC_ID).equalsIgnoreCase("guest")) {
					g4.children.add("CBSE Board");
					g4.children.add("Tamil Nadu Board");
					g4.children.add("Life Skills");
					g4.children.add("Soft Skills");
					g4.children.add("Spoken English");
					g4.children.add("Software Skills");
				} else {
					String[] levellist = ConfigApp.getKey(getActivity(),
							ConfigApp.MC_ID).toString().split(",");
					for (int i = 0; i < levellist.length; i++) {
						if (levellist[i].equalsIgnoreCase("5")) {
							if (!g4.Contains("CBSE Board")) {
								g4.children.add("CBSE Board");
							}
						} else if (levellist[i].equalsIgnoreCase("6")) {
							if (!g4.Contains("Tamil Nadu Board")) {
								g4.children.add("Tamil Nadu Board");
							}
						}
						if (levellist[i].equalsIgnoreCase("4")) {
							if (!g4.Contains("Soft Skills")) {
								g4.children.add("Soft Skills");
							}
						}
						if (levellist[i].equalsIgnoreCase("7")) {
							if (!g4.Contains("Spoken English")) {
								g4.children.add("Spoken English");
							}
						}
						if (levellist[i].equalsIgnoreCase("8")) {
							if (!g4.Contains("Life Skills")) {
								g4.children.add("Life Skills");
							}
						}
						if (levellist[i].equalsIgnoreCase("10")) {
							if (!g4.Contains("Software Skills")) {
								g4.children.add("Software Skills");
							}
						}
					}
				}
				g4.children.add("" + Html.fromHtml("21<sup>st</sup> Century skills"));

				groups.add(g1);
				groups1.add(g1_img);
				groups.add(g2);
				groups1.add(g2_img);

				groups.add(g3);
				groups1.add(g3_img);

				groups.add(g4);
				groups1.add(g4_img);
				groups.add(g5);
				groups1.add(g5_img);
				groups.add(g6);
				groups1.add(g6_img);
				groups.add(g7);
				groups1.add(g7_img);

				groups.add(g8);
				groups1.add(g8_img);

				groups.add(g9);
				groups1.add(g9_img);
				if (ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("F") || ConfigApp.getKey(getActivity(), ConfigApp.USER_ROLE).equalsIgnoreCase("M")) {
					groups.add(g10);
					groups1.add(g10_img);
				}

			}
		} else {
			// Signed-out header: a fixed greeting, no class or email line, and the default
			// picture.
			username.setText("Welcome".toUpperCase());

			classname.setVisibility(View.GONE);
			useremailid.setVisibility(View.GONE);

			Bitmap drawableicon = BitmapFactory.decodeResource(getResources(), R.drawable.profile_monster);
			profile_pic.setImageBitmap(getRoundedShape(getContext(), drawableicon));


			// Guest menu has 5 groups, with the full course list under Courses. Login reuses the
			// "logout" icon name.
			g1 = new Group(
					"Home");
			g2 = new Group(
					"Courses");
			g3 = new Group(
					"Login");
			g4 = new Group(
					"Register");
			g5 = new Group(
					"Notifications");

			g1_img = new Group(
					"home");
			g2_img = new Group(
					"courses");
			g3_img = new Group(
					"logout");
			g4_img = new Group(
					"register");
			g5_img = new Group(
					"notification_menu");

			g2.children.add("CBSE Board");
			g2.children.add("Tamil Nadu Board");
			g2.children.add("Life Skills");
			g2.children.add("Soft Skills");
			g2.children.add("Spoken English");
			g2.children.add("Software Skills");
			g2.children.add(""+Html.fromHtml("21<sup>st</sup> Century skills"));

			groups.add(g1);
			groups1.add(g1_img);
			groups.add(g2);
			groups1.add(g2_img);

			groups.add(g3);
			groups1.add(g3_img);
			groups.add(g4);
			groups1.add(g4_img);

			groups.add(g5);
			groups1.add(g5_img);

		}
		// Removes the built-in expand arrow, so any expand indicator comes from the adapter's
		// views.
		mexpandListView.setGroupIndicator(null);

		adapter = new DrawerExpandableListAdapter(getActivity(), groups,
				groups1);
		mexpandListView.setAdapter(adapter);

		// Returning true consumes the click, so the list doesn't expand or collapse the group
		// itself. The host gets the list view and group position and does not close the drawer
		// here.
		mexpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
				mCallbacks.onNavigationDrawerParentItemSelected(expandableListView, groupPosition);
				return true;
			}
		});
		mexpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				// The drawer closes before the host is told, and the adapter is passed so the host
				// can look up the chosen child.
				mDrawerLayout.closeDrawer(mFragmentContainerView);
				mCallbacks.onNavigationDrawerChildItemSelected(adapter,
						groupPosition, childPosition);
				return true;
			}
		});
		ConfigApp.updateProfilePicView(getActivity(), profile_pic);
		return view;
	}
	/**
	 * Shows "Haven't Synced Yet" when the stored SYNC value is "false", in any case; otherwise it
	 * shows the stored value. Both sync views are shown only while STATUS is "true". Public, so it
	 * can be called again to refresh once onCreateView has set the views.
	 */
	public void syncDate(){
		String syncDate = ConfigApp.getKey(getActivity(), "SYNC");
		if(syncDate.equalsIgnoreCase("false")){
			sync.setText("Last Sync :Haven't Synced Yet!");
		}else{

			sync.setText("Last Sync :"+syncDate);
		}
		System.out.println("Get all data *** 123 : "+ConfigApp.getKey(getActivity(), ConfigApp.STATUS));
		if(ConfigApp.getKey(getActivity(), ConfigApp.STATUS).equalsIgnoreCase("true")){
			System.out.println("Get all data *** 456 : "+ConfigApp.getKey(getActivity(), ConfigApp.STATUS));
			sync.setVisibility(View.VISIBLE);
			syncicon.setVisibility(View.VISIBLE);
		}else{
			System.out.println("Get all data 789 : "+ConfigApp.getKey(getActivity(), ConfigApp.STATUS));
			sync.setVisibility(View.GONE);
			syncicon.setVisibility(View.GONE);
		}
	}

	/**
	 * Crops a bitmap to a circle. It makes a transparent ARGB bitmap of the same size, draws a
	 * filled circle, and then draws the source with SRC_IN so that only pixels inside the circle
	 * remain. If anything throws, including a null input, it returns the bundled default picture,
	 * which is decoded on every call.
	 */
	public static Bitmap getRoundedShape(Context ctx, Bitmap scaleBitmapImage) {
		Bitmap drawableicon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.profile_monster);
		try {
			int targetWidth = scaleBitmapImage.getWidth();
			int targetHeight = scaleBitmapImage.getHeight();
			Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(targetBitmap);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, targetWidth, targetHeight);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			// The circle is centred with radius width/2, so a 200x300 image keeps a circle of
			// radius 100 around (100,150), and the top and bottom 50 px become transparent.
			// Integer division means a width of 101 gives centre 50 and radius 50.
			canvas.drawCircle(targetWidth / 2, targetHeight / 2,
					targetWidth / 2, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(scaleBitmapImage, rect, rect, paint);
			return targetBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return drawableicon;
		}
	}

	/**
	 * Returns false until setUp has supplied the DrawerLayout.
	 */
	public boolean isDrawerOpen() {
		return mDrawerLayout != null
				&& mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 *
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 * @param toolbar
	 *            The Toolbar of the activity.
     */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		// The fragment must be attached when this runs, since it looks up the container through
		// getActivity. getActionBar also requires an AppCompatActivity with a support action bar.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(false);

		// ActionBarDrawerToggle provides convenient helpers for tying together
		// the
		// prescribed interactions between a top-level sliding drawer and the
		// action bar.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,toolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {
			// isAdded guards each drawer event, since events can still arrive after the fragment
			// has left its activity and getActivity would then return null.
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (!isAdded()) {
					return;
				}

				getActivity().supportInvalidateOptionsMenu(); // calls
																// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				// The first manual open persists the flag with apply, which writes asynchronously,
				// so later launches no longer open the drawer by themselves.
				if (!mUserLearnedDrawer) {
					// The user manually opened the drawer; store this flag to
					// prevent auto-showing
					// the navigation drawer automatically in the future.
					mUserLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					sp.edit()
							.putBoolean(PREF_USER_LEARNED_DRAWER, true)
							.apply();
				}

				getActivity().supportInvalidateOptionsMenu(); // calls
																// onPrepareOptionsMenu()
			}
		};

		// If the user hasn't 'learned' about the drawer, open it to introduce
		// them to the drawer.
		if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
			// The drawer opens by itself only on a fresh start, before the user has ever opened
			// it.
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}

		// Defer code dependent on restoration of previous instance state.
		mDrawerLayout.post(new Runnable() {
			// syncState is posted so it runs after layout and any restored drawer state, keeping
			// the toggle icon in step with whether the drawer is open.
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		// Registers the toggle as the drawer's listener so the overridden open and close handlers
		// above are called.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Fails fast with a clearer ClassCastException when the host activity does not implement the
	 * callbacks interface.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the reference to the activity once the fragment is detached.
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by onCreate when the fragment is recreated.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The toggle is created in setUp, so setUp has to have run before a configuration change
		// reaches this method.
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home button press and consumes it; anything else goes to the
		// default handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Updates the action bar to show the global app 'context', rather than
	 * just what's in the current screen.
	 */
	private void showGlobalContextActionBar() {
		// Shows the app name as the title, with standard navigation mode.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(R.string.app_name);
	}

	/**
	 * The cast requires the host to be an AppCompatActivity.
	 */
	private ActionBar getActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
     */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		public void onNavigationDrawerParentItemSelected(ExpandableListView parent, int position);

		/**
		 * Receives the adapter along with both positions, so the host can read the selected
		 * child's label.
		 */
		public void onNavigationDrawerChildItemSelected(DrawerExpandableListAdapter adapter, int groupPosition, int childPosition);
	}

	/**
	 * Confirm-and-logout dialog. "No" only dismisses it. "Yes" runs a background task and then
	 * returns to the registration screen.
	 */
	public void Logout(){
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.alert_logout_layout);

		TextView logoutyes = (TextView) dialog.findViewById(R.id.alert_logoutyes);

		TextView logoutno = (TextView) dialog.findViewById(R.id.alert_logoutno);

		logoutno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		logoutyes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Reset on the UI thread before the background work starts.
				ConfigApp.offerOneTime = false;
				new AsyncTask<Void, Void, Void>() {
					ProgressDialog pb;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The progress dialog is created and shown on the UI thread before
						// doInBackground runs.
						pb = new ProgressDialog(getActivity());
						pb.setMessage("Please wait");
						pb.setCancelable(false);
						pb.setCanceledOnTouchOutside(false);
						pb.show();
					}

					@Override
					protected Void doInBackground(Void... params) {

						// The server call runs only when online and reads the stored FCMRegID,
						// REG_ID, EMAILID and USERNAME keys before ConfigApp.Logout runs. The
						// local clean-up that follows runs whether or not the device is online.
						String fcmRegID = ConfigApp.getKey(getActivity(), "FCMRegID");
						if (ConfigApp.isInternetAvailable(getActivity())) {
							ServerUtilities.register(getActivity(), ConfigApp.getKey(getActivity(), ConfigApp.REG_ID), ConfigApp.getKey(getActivity(), ConfigApp.EMAILID), ConfigApp.getKey(getActivity(), ConfigApp.USERNAME), fcmRegID, false);
						}
						ConfigApp.Logout(getActivity());
						ConfigApp.deleteAllFiles(getActivity());
						new Base_notification(getActivity()).deleteAll();

						return null;
					}
					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);

						// Dismisses the progress dialog only if it was created and is still
						// showing.
						if(pb!=null && pb.isShowing()){
							pb.dismiss();
						}
						ConfigApp.updateNavig(getActivity());

						// If the top back stack entry is named "Lessons", a back press pops it
						// before the activity is left.
						if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount()-1).getName().equalsIgnoreCase("Lessons")) {
							getActivity().onBackPressed();
						}

						getActivity().invalidateOptionsMenu();
						// The activity finishes after starting registration, so back does not
						// return to the signed-in screens.
						Intent signintent = new Intent(getActivity(),
								NewRegisterActivity.class);
						startActivity(signintent);
						getActivity().finish();

					}
				}.execute();
			}
		});
		dialog.show();

	}


}
