package com.lorbevel.srijanpublisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.Group;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import backend.BackendServer;

/**
 * Runs the app as its host does: the launcher activity under Robolectric, against the backend stand-in on 127.0.0.1.
 * Screens are followed through the intents the app starts; a test reads and presses what a person would see.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	protected static BackendServer server;

	@Before
	public void pointAppAtBackend() throws Exception {
		// each test gets a fresh stand-in, so accounts made by one test don't meet another's
		if (server != null)
			server.stop();
		server = BackendServer.start(0);
		ConfigApp.BASEURL = server.baseUrl();
		ConfigApp.BASEURL_THUMBNAIL = server.thumbnailUrl();
		ConfigApp.BASEURL_VIDEOSTREAM = server.videoUrl();
		// the host plays any media it is given: a few seconds of it
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	/** An account made on the stand-in the way the registration screens make one: OTP to the mobile, then the user. */
	protected static void account(String email, String password, String mobile, String classId) throws Exception {
		String uid = new JSONObject(post("reg_genotp", "mobile_no=" + mobile + "&email_id=" + email)).getString("uid");
		post("verify_mob_otp", "uid=" + uid + "&mob=" + mobile + "&otp=" + server.lastOtp(mobile));
		post("register_user", "uid=" + uid + "&user_name=Asha&email_id=" + email + "&password=" + password + "&user_class=" + classId);
	}

	/** A signed-in user, as the app gets one: from the start, through the registration landing and SignIn. */
	protected static Activity signedIn(String email, String password) {
		ConfigApp.putkey(app(), ConfigApp.WHICH_USER, "true");
		start();
		Activity landing = next("the registration landing");
		landing.findViewById(R.id.newlogin_imagev).performClick();
		Activity signIn = next("sign in");
		type(signIn, R.id.email_id, email);
		type(signIn, R.id.password, password);
		signIn.findViewById(R.id.login_lvbtn).performClick();
		return next("home");
	}

	static String post(String endpoint, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "index.php/capp/" + endpoint).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** The device's network: mobile and Wi-Fi both up, or both down. */
	protected static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, true, state);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf(cm).setActiveNetworkInfo(on ? mobile : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** The backend reachable, or not: then the app is pointed at a port nothing listens on, as when the connection drops. */
	protected static void backendReachable(boolean on) throws IOException {
		ConfigApp.BASEURL = server.baseUrl();
		if (!on)
			try (ServerSocket closed = new ServerSocket(0)) {
				ConfigApp.BASEURL = "http://127.0.0.1:" + closed.getLocalPort() + "/app/";
			}
	}

	/** Presses a group of the navigation drawer by its label; the page opens after the drawer closes. */
	protected static void drawer(String label) {
		ExpandableListView list = NavigationDrawerFragment.mexpandListView;
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			if (((Group) list.getExpandableListAdapter().getGroup(i)).mName.equals(label)) {
				list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), 0);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
				return;
			}
		}
		throw new AssertionError("no drawer item " + label);
	}

	/**
	 * Holds the background work the app starts from now on until the returned executor runs it, as a slow network does;
	 * what the work then hands back to the screen waits for the main looper.
	 */
	protected static PausedExecutorService heldTasks() {
		PausedExecutorService held = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(held);
		return held;
	}

	/** Takes the first fragment of this type out of its activity, as leaving its page does. */
	protected static void leave(Activity host, Class<? extends Fragment> type) {
		for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) {
				leave(f);
				return;
			}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Takes the fragment out of its activity, as leaving its page does. */
	protected static void leave(Fragment page) {
		page.getFragmentManager().beginTransaction().remove(page).commitNow();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Idles the main looper until the supplier gives a non-null, non-false value; fails after the timeout, which is
	 * never shorter than 30 s: a loaded machine can be slow.
	 */
	protected static <T> T waitFor(String what, long millis, Supplier<T> until) {
		long end = System.currentTimeMillis() + Math.max(millis, 30000);
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = until.get();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static Activity launch(Intent intent) {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) classOf(intent);
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		System.out.println("screen: " + c.getSimpleName() + " " + texts(a));
		return a;
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the launcher activity. */
	protected static Activity start() {
		return launch(new Intent(app(), Splashscreen.class));
	}

	/** Waits for the next activity the app starts (passing over the system's permission requests), and opens it. */
	protected static Activity next(String what) {
		return launch(started(what));
	}

	/** The next intent the app starts, passing over the system's permission requests. */
	protected static Intent started(String what) {
		return waitFor(what, 10000, AppRun::startedNow);
	}

	/** The next intent the app has started, passing over the system's permission requests; null if none. */
	protected static Intent startedNow() {
		Intent i = shadowOf(app()).getNextStartedActivity();
		while (i != null && i.getComponent() == null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()))
			i = shadowOf(app()).getNextStartedActivity();
		return i;
	}

	/** Waits for the app to start this screen and opens it; other intents started meanwhile (a permission request, the store) are passed over. */
	protected static Activity next(Class<? extends Activity> screen) {
		Intent i = waitFor(screen.getSimpleName(), 10000, () -> {
			Intent n;
			while ((n = shadowOf(app()).getNextStartedActivity()) != null) {
				if (n.getComponent() != null && n.getComponent().getClassName().equals(screen.getName()))
					return n;
				System.out.println("passed over: " + n);
			}
			return null;
		});
		return launch(i);
	}

	protected static List<View> views(View root) {
		List<View> out = new ArrayList<>();
		out.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(views(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	/** The texts a person sees on the screen. */
	protected static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (View v : views(a.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
				sb.append('[').append(((TextView) v).getText()).append(']');
		return sb.toString();
	}

	protected static void click(Activity a, String text) {
		for (View v : views(a.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no \"" + text + "\" on " + texts(a));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
