/*
 * Covers saving a course lesson for offline viewing, playing it back, keeping watch progress while
 * offline and sending it later, and deleting it. Each test signs in through home and saves lesson
 * (0,0) or (0,1) of course 1 through save. It then checks files under ConfigApp.getPath: a
 * manifest in Wings/logs/<lesson id> and the video parts in Wings/<lesson id>_files. Progress
 * watched offline is read with kept from the app's own Offline_Report and compared with what
 * watched reads from the server once back online. The @Before method gives every test mounted
 * external storage with free blocks.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorbevel.srijanpublisher.pages.OfflineFragment;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.Offline_Report;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Saving lessons for offline viewing, the Offline Videos page, and progress made offline. */
public class OfflineLessonTest extends CatalogueRun {

	/** A device with its storage mounted and room on it. */
	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 total blocks for the storage directory, with 50000 free and 50000
		// available, so free space read through StatFs is above zero.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	@Test
	public void aLessonIsSavedEncryptedCountedOnTheDrawerAndNotOfferedAgain() throws Exception {
		LaunchingActivity home = home("mala@example.com", "9876540001", "34");
		ExpandableListView lessons = course(home, 1);
		// The size text must match the dialog exactly, since save waits for a dialog containing it
		// before pressing Download.
		save(lessons, 0, 0, "Units of Length is 32.00 Bytes");
		Dialog done = waitFor("the download", 10000, () -> dialogWith("Play now"));

		File manifest = new File(ConfigApp.getPath(app()), "Wings/logs/5021");
		File[] parts = new File(ConfigApp.getPath(app()), "Wings/5021_files").listFiles();
		assertTrue(manifest.isFile());
		// ISO_8859_1 maps each byte to one char, so any bytes decode without loss, and the lesson
		// title must not appear anywhere in the manifest as plain text.
		assertFalse(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.ISO_8859_1).contains("Units of Length"));
		assertEquals(1, parts.length);
		// The single saved part differs from the video the server serves, so the video is not
		// stored as is.
		assertFalse(java.util.Arrays.equals(video("course99", "lesson5021.mp4"), Files.readAllBytes(parts[0].toPath())));
		assertEquals("1", ConfigApp.getKey(app(), ConfigApp.COUNTER_VALUE));
		// The drawer badge carries a space on each side of the count.
		assertEquals(" 1 ", badge("Offline Videos"));

		View row = lesson(lessons, 0, 0);
		// Once a lesson is saved, its row hides the download button and its menu offers only
		// Share.
		assertEquals(View.GONE, row.findViewById(R.id.moredownld_vbtn).getVisibility());
		row.findViewById(R.id.moreshare_vbtn).performClick();
		assertEquals("[Share]", menu());

		clickIn(done, "Play now");
		assertEquals(OfflineFragment.class, page(home).getClass());
	}

	@Test
	public void theDownloadLimitTheStandInKeepsStopsASave() throws Exception {
		LaunchingActivity home = home("nandhu@example.com", "9876540002", "34");
		String reg = ConfigApp.getKey(app(), ConfigApp.REG_ID);
		// Ten downloads, lessons 5001 to 5010, are recorded for this user on the server first, so
		// saving 5021 is met with the limit alert.
		for (int lesson = 5001; lesson <= 5010; lesson++)
			post("insert_user_download_lesson/" + reg + "/" + lesson, "");
		ExpandableListView lessons = course(home, 1);
		save(lessons, 0, 0, "Units of Length is 32.00 Bytes");
		Dialog limit = waitFor("the limit alert", 5000, () -> dialogWith("OK"));
		ImageView image = limit.findViewById(R.id.alert_image);
		assertEquals(R.drawable.offline_download_exceed_alert, shadowOf(image.getDrawable()).getCreatedFromResId());
		// When the limit stops the save, no manifest is written.
		assertFalse(new File(ConfigApp.getPath(app()), "Wings/logs/5021").exists());
	}

	@Test
	public void aSavedLessonPlaysWithoutTheNetworkAndItsProgressIsSentWhenBackOnline() throws Exception {
		LaunchingActivity home = home("oviya@example.com", "9876540003", "34");
		save(course(home, 1), 0, 0, "Units of Length is 32.00 Bytes");
		clickIn(waitFor("the download", 10000, () -> dialogWith("Skip")), "Skip");

		online(false);
		drawer(home, "Offline Videos");
		ListView saved = offlineVideos(home);
		assertTrue(row(saved, 0), row(saved, 0).startsWith("[Tamil Nadu - Class 06 Science][: Measurements][: Units of Length]"));
		tap(saved, 0, R.id.offline_lv);
		ActivityController<Activity> player = opened("the player");
		File played = new File(player.get().getIntent().getStringExtra("path"));
		// The player is given the file at the path carried in the player's intent.
		assertEquals(DataSource.toDataSource(played.getPath()), lessonPlayer.getDataSource());
		// the saved parts, put together again, are the served video
		assertArrayEquals(video("course99", "lesson5021.mp4"), Files.readAllBytes(played.toPath()));
		// Watching 65 is kept as 60 here, and 45 is kept as 40 in the sync test.
		watch(65);
		player.get().onBackPressed();
		closed(player);
		// kept lists each record as lesson:value.
		assertEquals("5021:60", kept());

		online(true);
		drawer(home, "Home");
		// After coming back online, opening Home is what sends the kept progress; watched is
		// polled until it reads "60", and the kept records are cleared afterwards.
		assertEquals("60", waitFor("the progress sent", 5000, () -> watched("99/1011", 0)));
		assertEquals("", kept());
	}

	@Test
	public void aSavedLessonAlsoPlaysFromItsCoursesChaptersWithoutTheNetwork() throws Exception {
		LaunchingActivity home = home("queen@example.com", "9876540006", "34");
		ExpandableListView lessons = course(home, 1);
		save(lessons, 0, 1, "Measuring Mass is 32.00 Bytes");
		clickIn(waitFor("the download", 10000, () -> dialogWith("Skip")), "Skip");
		online(false);
		lesson(lessons(home), 0, 1).findViewById(R.id.child_names).performClick();
		ActivityController<Activity> player = opened("the player");
		// Offline, the chapters list opens the player with video_type "offline" and a path to the
		// saved file.
		assertEquals("offline", player.get().getIntent().getStringExtra("video_type"));
		byte[] served = video("course99", "lesson5022.mp4");
		byte[] played = Files.readAllBytes(new File(player.get().getIntent().getStringExtra("path")).toPath());
		// Only the leading bytes are compared, as many as the served video has, so extra bytes at
		// the end of the played file do not fail the test.
		assertArrayEquals(served, java.util.Arrays.copyOf(played, served.length));
	}

	@Test
	public void syncReportsSendsTheProgressKeptOfflineOnceTheNetworkIsBack() throws Exception {
		LaunchingActivity home = home("priya@example.com", "9876540004", "34");
		save(course(home, 1), 0, 0, "Units of Length is 32.00 Bytes");
		clickIn(waitFor("the download", 10000, () -> dialogWith("Skip")), "Skip");
		online(false);
		drawer(home, "Offline Videos");
		tap(offlineVideos(home), 0, R.id.offline_lv);
		ActivityController<Activity> player = opened("the player");
		watch(45);
		player.get().onBackPressed();
		closed(player);

		drawer(home, "Settings");
		// The first tile under Settings syncs reports: offline it shows "No internet connection"
		// and keeps the record, and online the same tile shows "Reports synced" and sends 40.
		GridView tiles = page(home).getView().findViewById(R.id.gridView1);
		tapItem(tiles, 0);
		assertNotNull(dialogWith("No internet connection"));
		assertEquals("5021:40", kept());

		online(true);
		tapItem(tiles, 0);
		assertNotNull(dialogWith("Reports synced"));
		assertEquals("40", waitFor("the progress sent", 5000, () -> watched("99/1011", 0)));
		// Clearing is polled for on its own, since it may finish after the value reaches the
		// server.
		waitFor("the kept progress cleared", 5000, () -> kept().isEmpty());
	}

	@Test
	public void deletingASavedLessonNeedsTheNetwork() throws Exception {
		LaunchingActivity home = home("rani@example.com", "9876540005", "34");
		save(course(home, 1), 0, 0, "Units of Length is 32.00 Bytes");
		clickIn(waitFor("the download", 10000, () -> dialogWith("Skip")), "Skip");
		drawer(home, "Offline Videos");
		File manifest = new File(ConfigApp.getPath(app()), "Wings/logs/5021");

		online(false);
		// Deleting while offline is refused with a toast, and the manifest stays in place.
		tap(offlineVideos(home), 0, R.id.delete_btn);
		assertEquals("Network connection needed to delete", ShadowToast.getTextOfLatestToast());
		assertTrue(manifest.exists());

		online(true);
		tap(offlineVideos(home), 0, R.id.delete_btn);
		Dialog confirm = dialogWith("OK");
		ImageView image = confirm.findViewById(R.id.alert_image);
		assertEquals(R.drawable.offline_delete_video, shadowOf(image.getDrawable()).getCreatedFromResId());
		clickIn(confirm, "OK");
		// The list is polled until it shows "No records found", which comes after the
		// confirmation.
		waitFor("the emptied list", 5000, () -> texts(page(home).getView()).contains("No records found"));
		assertFalse(manifest.exists());
		// The parts directory remains, but it is empty.
		assertEquals(0, new File(ConfigApp.getPath(app()), "Wings/5021_files").list().length);
		// After the app's own delete, the server answers "false" to another delete request for
		// lesson 5021.
		assertEquals("false", post("delete_user_download_lesson/" + ConfigApp.getKey(app(), ConfigApp.REG_ID) + "/5021", ""));
	}

	/** Saves lesson (g, c) of a lessons list: its menu's "Save offline", the dialog's Submit, then Download. */
	private static void save(ExpandableListView lessons, int g, int c, String size) {
		// Steps in order: the row's download button, "Save offline" in its menu, Submit on the
		// dialog, then Download once the size dialog appears.
		lesson(lessons, g, c).findViewById(R.id.moredownld_vbtn).performClick();
		choose("Save offline");
		clickIn(dialogWith("Save to Offline"), "Submit");
		clickIn(waitFor("the lesson's size", 5000, () -> dialogWith(size)), "Download");
	}

	/** The lesson video the stand-in serves. */
	private static byte[] video(String dir, String file) throws Exception {
		// Reads the whole file from the server's video URL under <dir>/android/high/.
		return new URL(server.videoUrl() + dir + "/android/high/" + file).openStream().readAllBytes();
	}

	/** The badge the drawer shows beside this entry, or null. */
	private static String badge(String entry) {
		// Looks the entry up by mName in NavigationDrawerFragment's static groups and builds its
		// row fresh from the static adapter.
		for (int g = 0; g < NavigationDrawerFragment.groups.size(); g++)
			if (NavigationDrawerFragment.groups.get(g).mName.equals(entry)) {
				View row = NavigationDrawerFragment.adapter.getGroupView(g, false, null, NavigationDrawerFragment.mexpandListView);
				View badge = row.findViewById(R.id.textView2);
				// Returns null when the badge view is not VISIBLE.
				return badge.getVisibility() == View.VISIBLE ? ((android.widget.TextView) badge).getText().toString() : null;
			}
		throw new AssertionError("no drawer entry " + entry);
	}

	/** The saved lessons Offline Videos lists, once read. */
	private static ListView offlineVideos(LaunchingActivity home) {
		assertEquals(OfflineFragment.class, page(home).getClass());
		ListView list = page(home).getView().findViewById(R.id.listView1);
		// The list is returned only once its adapter is set.
		waitFor("the saved lessons", 5000, () -> list.getAdapter() != null);
		return list;
	}

	/** The progress reports the app keeps while offline (read with the app's own Offline_Report): "lesson:percent ...". */
	private static String kept() {
		StringBuilder sb = new StringBuilder();
		// Joins each record as lesson_id:report_value, with single spaces between records.
		for (java.util.HashMap<String, String> r : new Offline_Report(app()).getArrayList())
			sb.append(sb.length() == 0 ? "" : " ").append(r.get("lesson_id")).append(':').append(r.get("report_value"));
		return sb.toString();
	}
}
