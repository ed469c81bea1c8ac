package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.pages.CategoryFragment;
import com.lorbevel.srijanpublisher.pages.LessonFragment;
import com.lorbevel.srijanpublisher.player.VideoPlayerActivity;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.Group;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.time.Duration;

import javax.management.ObjectName;

/** What the catalogue, lesson and offline tests press and read, beside AppRun's own helpers. */
public abstract class CatalogueRun extends AppRun {

	static {
		// The player's progress watcher (a thread in VideoPlayerActivity) spins on MediaPlayer.isPlaying() and
		// getCurrentPosition(). On a device those read the native player; here they read plain fields of the
		// Robolectric stand-in, which the JVM's optimising compiler may read once and keep. The watcher's loop
		// is therefore left to the interpreter, so it sees the playback the test lets happen.
		try {
			File directives = File.createTempFile("watcher", ".json");
			directives.deleteOnExit();
			Files.write(directives.toPath(), "[{match: \"com/lorbevel/srijanpublisher/player/VideoPlayerActivity*.*run\", Exclude: true}]".getBytes("UTF-8"));
			ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("com.sun.management:type=DiagnosticCommand"),
					"compilerDirectivesAdd", new Object[]{new String[]{directives.getPath()}}, new String[]{String[].class.getName()});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The media player of the lesson player screen opened last. */
	protected static ShadowMediaPlayer lessonPlayer;

	/**
	 * As on a device, the lesson player's MediaPlayer refuses calls once released: the player's watcher thread
	 * ends on that instead of spinning on for the rest of the test run.
	 */
	@Before
	public void lessonPlayersBehaveAsOnADevice() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			for (StackTraceElement e : new Throwable().getStackTrace())
				if (e.getClassName().equals(VideoPlayerActivity.class.getName())) {
					shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
					lessonPlayer = shadow;
				}
		});
	}

	/** A new account of class classId, signed in from a fresh start: the home screen (LaunchingActivity) it lands on. */
	protected static LaunchingActivity home(String email, String mobile, String classId) throws Exception {
		freshProcess();
		account(email, "secret9", mobile, classId);
		return fromDrawer((LaunchingActivity) signedIn(email, "secret9"));
	}

	/** The drawer opens by itself on a first start: the person closes it (Back) to see Home. */
	protected static LaunchingActivity fromDrawer(LaunchingActivity home) {
		if (home.mNavigationDrawerFragment.isDrawerOpen()) {
			home.onBackPressed();
			settle(home);
		}
		return home;
	}

	/** As next(what), keeping hold of the screen's life cycle (for leaving it as the system does). */
	protected static ActivityController<Activity> opened(String what) {
		Intent intent = started(what);
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<Activity> screen = Robolectric.buildActivity(c, intent).setup();
			System.out.println("screen: " + c.getSimpleName() + " " + texts(screen.get()));
			return screen;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Ends a screen that has finished itself (Back, or a button that closes it), as the system then does. */
	protected static void closed(ActivityController<Activity> screen) {
		shadowOf(Looper.getMainLooper()).idle();
		if (screen.get().isFinishing())
			screen.pause().stop().destroy();
	}

	/** The person answers "Allow" to the phone-state request the home screen makes at its start. */
	protected static void allowPhoneState(Activity a) {
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
	}

	/** The page shown in the home screen's container. */
	protected static Fragment page(LaunchingActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Lets time pass on the main looper (delayed posts run). */
	protected static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets a sliding animation (the drawer's) run to its end: time passes, then the screen draws a frame. */
	protected static void settle(Activity a) {
		pass(1000);
		View decor = a.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		pass(10);
	}

	/** Presses the drawer entry with this label (a group, or a child of an expanded group). */
	protected static void drawer(LaunchingActivity a, String label) {
		if (!a.mNavigationDrawerFragment.isDrawerOpen()) {
			Toolbar bar = a.findViewById(R.id.toolbar);
			for (int i = 0; i < bar.getChildCount(); i++)
				if (bar.getChildAt(i) instanceof ImageButton)
					bar.getChildAt(i).performClick();
			settle(a);
			assertTrue(a.mNavigationDrawerFragment.isDrawerOpen());
		}
		ExpandableListView list = NavigationDrawerFragment.mexpandListView;
		for (int g = 0; g < NavigationDrawerFragment.adapter.getGroupCount(); g++) {
			String group = NavigationDrawerFragment.groups.get(g).mName;
			if (group.equals(label)) {
				list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
				settle(a);
				return;
			}
			for (int c = 0; c < NavigationDrawerFragment.adapter.getChildrenCount(g); c++)
				if (label.equals(NavigationDrawerFragment.adapter.getChild(g, c)) && list.isGroupExpanded(g)) {
					list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					settle(a);
					return;
				}
		}
		throw new AssertionError("no drawer entry " + label);
	}

	/** Taps row position of a RecyclerView (a touch down and up on the row). */
	protected static void tapRow(RecyclerView list, int position) {
		View row = list.getLayoutManager().findViewByPosition(position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps item position of a list (ListView, GridView). */
	protected static void tapItem(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts on a view and its children that a person sees. */
	protected static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		for (View v : views(root))
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
				sb.append('[').append(((TextView) v).getText()).append(']');
		return sb.toString();
	}

	/** The texts of row position of a list, as its adapter draws it. */
	protected static String row(AbsListView list, int position) {
		return drawn(list.getAdapter().getView(position, null, list));
	}

	/** The texts a view drawn outside the screen (a list row) shows. */
	protected static String drawn(View root) {
		StringBuilder sb = new StringBuilder();
		for (View v : views(root))
			if (v instanceof TextView && visible(v) && ((TextView) v).getText().length() > 0)
				sb.append('[').append(((TextView) v).getText()).append(']');
		return sb.toString();
	}

	private static boolean visible(View v) {
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			if (v.getVisibility() != View.VISIBLE)
				return false;
		return true;
	}

	/** The subjects (courses) list CategoryFragment shows, once loaded. */
	protected static ListView subjects(LaunchingActivity home) {
		Fragment page = page(home);
		assertEquals(CategoryFragment.class, page.getClass());
		ListView list = page.getView().findViewById(R.id.ListView1);
		waitFor("the subjects", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** From Home: the user's board, then subject position of the class; the course's lessons list. */
	protected static ExpandableListView course(LaunchingActivity home, int subject) {
		tapRow(page(home).getView().findViewById(R.id.landingpg_recylview), 0);
		tapItem(subjects(home), subject);
		return lessons(home);
	}

	/** The lessons list of the newest course's Chapters tab (LessonFragment), once its chapters and lessons are in. */
	protected static ExpandableListView lessons(LaunchingActivity a) {
		return waitFor("the chapters and lessons", 10000, () -> {
			LessonFragment newest = null;
			for (Fragment f : a.getSupportFragmentManager().getFragments())
				if (f instanceof LessonFragment)
					newest = (LessonFragment) f;
			if (newest == null || newest.getView() == null)
				return null;
			ExpandableListView list = newest.getView().findViewById(R.id.lesson_list);
			return list.getExpandableListAdapter() == null ? null : list;
		});
	}

	/** The lessons a lessons list holds: "chapter: lesson, lesson | chapter: ...". */
	protected static String shown(ExpandableListView list) {
		StringBuilder sb = new StringBuilder();
		ExpandableListAdapter lessons = list.getExpandableListAdapter();
		for (int g = 0; g < lessons.getGroupCount(); g++) {
			sb.append(g == 0 ? "" : " | ").append(((Group) lessons.getGroup(g)).mName).append(":");
			for (int c = 0; c < lessons.getChildrenCount(g); c++)
				sb.append(c == 0 ? " " : ", ").append(lessons.getChild(g, c));
		}
		return sb.toString();
	}

	/** Opens chapter g of a lessons list (a tap on its title) and gives row c of it, as the list draws it. */
	protected static View lesson(ExpandableListView list, int g, int c) {
		if (!list.isGroupExpanded(g)) {
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.getExpandableListAdapter().getChildView(g, c, false, null, list);
	}

	/** Plays on until the player's position reaches this percent of the lesson (the app's own watcher sees each step). */
	protected static void watch(int percent) throws Exception {
		for (int i = 0; i <= percent; i++) {
			pass(50);
			Thread.sleep(10);
		}
	}

	/** The chapter titles a lessons list shows, "|" between them. */
	protected static String chapters(ExpandableListView list) {
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
			sb.append(g == 0 ? "" : "|").append(drawn(list.getExpandableListAdapter().getGroupView(g, false, null, list)).replaceAll("^\\[|\\]$", ""));
		return sb.toString();
	}

	/** The lesson player's button showing this drawable (the controls appear on a touch of the screen). */
	protected static View control(Activity player, int drawable) {
		long t = SystemClock.uptimeMillis();
		player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (View v : views(player.getWindow().getDecorView()))
			if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.isShown()
					&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable)
				return v;
		throw new AssertionError("no control " + drawable);
	}

	/** Chooses the entry with this title on the pop-up menu shown last (a row's "more" menu). */
	protected static void choose(String title) {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue("no menu shown", popup != null && popup.isShowing());
		for (View v : views(popup.getContentView()))
			if (v instanceof ListView) {
				ListView menu = (ListView) v;
				for (int i = 0; i < menu.getAdapter().getCount(); i++)
					if (title.equals(String.valueOf(((MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
						menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
						shadowOf(Looper.getMainLooper()).idle();
						return;
					}
			}
		throw new AssertionError("no menu entry " + title);
	}

	/** The entries of the pop-up menu shown last. */
	protected static String menu() {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue("no menu shown", popup != null && popup.isShowing());
		StringBuilder sb = new StringBuilder();
		for (View v : views(popup.getContentView()))
			if (v instanceof ListView)
				for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++)
					sb.append('[').append(((MenuItem) ((ListView) v).getAdapter().getItem(i)).getTitle()).append(']');
		return sb.toString();
	}

	/** The watched percent of lesson position i of course/chapter the stand-in holds for the user, null while none is in. */
	protected static String watched(String courseAndChapter, int i) {
		try {
			JSONArray report = new JSONArray(post("get_chapter_lesson_report/" + ConfigApp.getKey(app(), ConfigApp.REG_ID) + "/" + courseAndChapter, ""));
			return report.getJSONObject(i).getString("studydate").isEmpty() ? null : report.getJSONObject(i).getString("lcomplete");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Presses the view with this id on row position of a list (a row drawn by the list's adapter). */
	protected static void tap(AbsListView list, int position, int id) {
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The showing dialog whose texts hold this text, or null. */
	protected static Dialog dialogWith(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text))
				return d;
		return null;
	}

	/** Presses the text (a button, a label with a click listener) on a dialog. */
	protected static void clickIn(Dialog d, String text) {
		for (View v : views(d.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no \"" + text + "\" on " + texts(d.getWindow().getDecorView()));
	}

	/** The drawer's menu as it is built: group labels, the Courses entries after a slash. */
	protected static String drawerMenu() {
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < NavigationDrawerFragment.groups.size(); g++) {
			sb.append(g == 0 ? "" : ",").append(NavigationDrawerFragment.groups.get(g).mName);
			for (String c : NavigationDrawerFragment.groups.get(g).children)
				sb.append("/").append(c);
		}
		return sb.toString();
	}

	/** Resets what the app keeps for the life of its process, as a fresh start has it. */
	protected static void freshProcess() {
		ConfigApp.isLastView = false;
		ConfigApp.offerOneTime = false;
		// the store page the update check reads is outside the stand-in; the check counts as done
		ConfigApp.isAppUpdate = true;
	}
}
