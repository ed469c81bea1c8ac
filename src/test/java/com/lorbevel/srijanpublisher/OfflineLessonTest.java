package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.lorbevel.srijanpublisher.pages.OfflineFragment;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J15 saving lessons for offline viewing, J16 the Offline Videos page, and progress made offline (J39). */
public class OfflineLessonTest extends CatalogueRun {

	/** A device with its storage mounted and room on it. */
	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	@Test
	public void aLessonIsSavedEncryptedCountedOnTheDrawerAndNotOfferedAgain() throws Exception {
		LaunchingActivity home = home("mala@example.com", "9876540001", "34");
		ExpandableListView lessons = course(home, 1);
		save(lessons, 0, 0, "Units of Length is 32.00 Bytes");
		Dialog done = waitFor("the download", 10000, () -> dialogWith("Play now"));

		File manifest = new File(ConfigApp.getPath(app()), "Wings/logs/5021");
		File[] parts = new File(ConfigApp.getPath(app()), "Wings/5021_files").listFiles();
		assertTrue(manifest.isFile());
		assertFalse(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.ISO_8859_1).contains("Units of Length"));
		assertEquals(1, parts.length);
		assertFalse(java.util.Arrays.equals(video("course99", "lesson5021.mp4"), Files.readAllBytes(parts[0].toPath())));
		assertEquals("1", ConfigApp.getKey(app(), ConfigApp.COUNTER_VALUE));
		assertEquals(" 1 ", badge("Offline Videos"));

		View row = lesson(lessons, 0, 0);
		assertEquals(View.GONE, row.findViewById(R.id.moredownld_vbtn).getVisibility());
		row.findViewById(R.id.moreshare_vbtn).performClick();
		assertEquals("[Share]", menu());

		clickIn(done, "Play now");
		assertEquals(OfflineFragment.class, page(home).getClass());
	}

	/** Saves lesson (g, c) of a lessons list: its menu's "Save offline", the dialog's Submit, then Download. */
	private static void save(ExpandableListView lessons, int g, int c, String size) {
		lesson(lessons, g, c).findViewById(R.id.moredownld_vbtn).performClick();
		choose("Save offline");
		clickIn(dialogWith("Save to Offline"), "Submit");
		clickIn(waitFor("the lesson's size", 5000, () -> dialogWith(size)), "Download");
	}

	/** The lesson video the stand-in serves. */
	private static byte[] video(String dir, String file) throws Exception {
		return new URL(server.videoUrl() + dir + "/android/high/" + file).openStream().readAllBytes();
	}

	/** The badge the drawer shows beside this entry, or null. */
	private static String badge(String entry) {
		for (int g = 0; g < NavigationDrawerFragment.groups.size(); g++)
			if (NavigationDrawerFragment.groups.get(g).mName.equals(entry)) {
				View row = NavigationDrawerFragment.adapter.getGroupView(g, false, null, NavigationDrawerFragment.mexpandListView);
				View badge = row.findViewById(R.id.textView2);
				return badge.getVisibility() == View.VISIBLE ? ((android.widget.TextView) badge).getText().toString() : null;
			}
		throw new AssertionError("no drawer entry " + entry);
	}
}
