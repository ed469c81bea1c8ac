package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.os.Looper;

import com.lorbevel.srijanpublisher.services.MyService;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The jobs that run by themselves: the app-open record and screen hits of the home screen, the spent time
 * marked when the app goes to the background and comes back (GoogleAnalyticsApp on the process lifecycle), and the
 * spent-time report (logout_mail_report) sent when the home screen is left or when MyService hands over to MyReceiver.
 */
public class UsageReportingTest extends AppRun {

	@Test
	public void aSessionIsReportedFromStartToLeaving() throws Exception {
		account("usage.one@example.com", "secret9", "9876516001", "34");
		signedIn("usage.one@example.com", "secret9");
		String reg = ConfigApp.getKey(app(), ConfigApp.REG_ID);
		ActivityController<LaunchingActivity> home = restart();
		drainServices();
		String started = ConfigApp.getKey(app(), ConfigApp.SPENTTIME);
		assertTrue(started, started.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		ReferralTest.declinePermission(home.get());
		JSONObject open = waitFor("the app-open record", 10000, () -> last("insert_app_download", "REG_ID", reg));
		assertEquals(ConfigApp.getKey(app(), ConfigApp.RNDDEVICEID), open.optString("DEVICE_ID"));
		assertTrue(((GoogleAnalyticsApp) app()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER).getSentHits()
				.contains(Map.of("&t", "screenview", "&cd", "LaunchingActivity")));

		home.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(MyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		home.restart().resume();
		assertEquals(MyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(started, ConfigApp.getKey(app(), ConfigApp.SPENTTIME));

		home.pause().stop().destroy();
		String[] report = waitFor("the spent-time report", 10000, () -> last("logout_mail_report", "reg_id", reg)).optString("report").split("/", 3);
		assertEquals(started, report[0]);
		assertTrue(report[1], report[1].compareTo(started) >= 0 && report[1].compareTo(now()) <= 0);
		assertTrue(report[2], report[2].endsWith("-1.10.8 - Srijan Publisher"));
		assertEquals("false", ConfigApp.getKey(app(), ConfigApp.SPENTTIME));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	@Test
	public void theSpentTimeServiceHandsTheReportToMyReceiver() throws Exception {
		account("usage.two@example.com", "secret9", "9876516011", "34");
		signedIn("usage.two@example.com", "secret9");
		String reg = ConfigApp.getKey(app(), ConfigApp.REG_ID);
		String before = now();
		ActivityController<LaunchingActivity> home = restart();
		String after = now();
		home.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		drainServices();

		// what the service's timer calls when it ends: the broadcast to MyReceiver
		Robolectric.buildService(MyService.class, started).create().get().stoptimertask();
		shadowOf(Looper.getMainLooper()).idle();
		String[] report = waitFor("the spent-time report", 10000, () -> last("logout_mail_report", "reg_id", reg)).optString("report").split("/", 3);
		assertTrue(report[0], report[0].compareTo(before) >= 0 && report[0].compareTo(after) <= 0);
		assertTrue(report[1], report[1].compareTo(report[0]) >= 0 && report[1].compareTo(now()) <= 0);
		assertTrue(report[2], report[2].endsWith("-1.10.8"));
		assertEquals(MyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals("false", ConfigApp.getKey(app(), ConfigApp.SPENTTIME));
	}

	/**
	 * The person starts the app again after signing in: the launcher goes straight to the home screen, which is
	 * opened here with its lifecycle in the test's hands. The process lifecycle is watched from this point on.
	 */
	private static ActivityController<LaunchingActivity> restart() {
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// the first home screen's permission request, left unanswered
		}
		start();
		processLifecycle();
		Intent i = waitFor("home", 10000, () -> shadowOf(app()).getNextStartedActivity());
		assertEquals(LaunchingActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(LaunchingActivity.class, i).setup();
	}

	/**
	 * Starts the process-lifecycle provider (Robolectric starts no manifest provider), as a fresh process does: the
	 * library marks its activity hook installed once per process in a static flag, which would otherwise survive
	 * from an earlier test's application and leave this one's activities without it.
	 */
	static void processLifecycle() {
		try {
			Field once = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
			once.setAccessible(true);
			((AtomicBoolean) once.get(null)).set(false);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
	}

	private static void drainServices() {
		while (shadowOf(app()).getNextStartedService() != null || shadowOf(app()).getNextStoppedService() != null) {
		}
	}

	/** The last call of a logging endpoint with this parameter value, or null. */
	private static JSONObject last(String endpoint, String key, String value) {
		List<JSONObject> calls = server.logged(endpoint);
		for (int i = calls.size() - 1; i >= 0; i--)
			if (value.equals(calls.get(i).optString(key)))
				return calls.get(i);
		return null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
