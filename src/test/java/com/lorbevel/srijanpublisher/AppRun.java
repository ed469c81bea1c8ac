package com.lorbevel.srijanpublisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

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
		if (server == null)
			server = BackendServer.start(0);
		ConfigApp.BASEURL = server.baseUrl();
		ConfigApp.BASEURL_THUMBNAIL = server.thumbnailUrl();
		ConfigApp.BASEURL_VIDEOSTREAM = server.videoUrl();
		// the host plays any media it is given: a few seconds of it
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the supplier gives a non-null, non-false value; fails after the timeout. */
	protected static <T> T waitFor(String what, long millis, Supplier<T> until) {
		long end = System.currentTimeMillis() + millis;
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

	/** Waits for the next activity the app starts, and opens it. */
	protected static Activity next(String what) {
		Intent i = waitFor(what, 10000, () -> shadowOf(app()).getNextStartedActivity());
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
