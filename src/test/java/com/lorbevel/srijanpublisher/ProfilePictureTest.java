/*
 * Tests the profile-picture upload done by UploadPic, started from the drawer's profile page or
 * from My Account. Each test captures the intent that starts UploadPic and launches the activity
 * itself. It feeds in the gallery or camera answer through Robolectric's result delivery, waits
 * for UploadPic to finish, and hands the result back to the screen that started it, as the system
 * would. The result's "status" extra is "true" on upload, "false" when the server answers with an
 * error page, and empty when the camera closes without a photo. Success is checked against the
 * stored path, the served image, and the picture in the profile and the drawer.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.lorbevel.srijanpublisher.profile.UploadPic;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

/** A new profile picture, uploaded to the stand-in and shown in the profile and the drawer. */
public class ProfilePictureTest extends ProfileRun {

	@Test
	public void aPictureFromTheGalleryShowsInTheProfileAndTheDrawer() throws Exception {
		account("pf.nila@example.com", "secret9", "9010000301", "34");
		Activity home = signedIn("pf.nila@example.com", "secret9");
		// Granted up front so the storage and camera permission checks pass.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		drawer("My Profile");
		// no storage yet
		home.findViewById(R.id.camera).performClick();
		choose("Gallery");
		// Storage is not yet reported as mounted, so choosing Gallery ends at this toast.
		assertEquals("SDCard not available!", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home.findViewById(R.id.camera).performClick();
		choose("Gallery");
		Intent uploadIntent = started("the picture upload");
		Activity upload = launch(uploadIntent);
		// UploadPic asks for the picture as soon as it starts, through ACTION_GET_CONTENT.
		Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Reading the picked Uri yields a 120 x 90 PNG, the size the checks below look for.
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png()));
		shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
		waitFor("the upload", 10000, upload::isFinishing);
		assertEquals("true", shadowOf(upload).getResultIntent().getStringExtra("status"));
		// Hands UploadPic's result to the home screen, as the system would when UploadPic
		// finishes, so the profile and drawer can update.
		shadowOf(home).receiveResult(uploadIntent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());

		String stored = new JSONObject(post("user_verification", "email_id=pf.nila@example.com&password=secret9")).getString("image_path");
		assertEquals(stored, ConfigApp.getKey(app(), ConfigApp.IMAGE_PATH));
		// The image served under myprofile_images plus the stored path must decode at 120 x 90,
		// the size uploaded.
		Bitmap served = BitmapFactory.decodeStream(new URL(server.baseUrl() + "myprofile_images/" + stored).openStream());
		assertEquals("120x90", served.getWidth() + "x" + served.getHeight());
		ImageView profile = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.container)
				.getView().findViewById(R.id.profile_pic);
		assertEquals("120x90", size(profile));
		// The drawer's picture is a static field of NavigationDrawerFragment, read directly.
		assertEquals("120x90", size(NavigationDrawerFragment.profile_pic));
	}

	@Test
	public void aPhotoTakenFromMyAccountShowsThereAndInTheDrawer() throws Exception {
		account("pf.tara@example.com", "secret9", "9010000302", "34");
		Activity home = signedIn("pf.tara@example.com", "secret9");
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		drawer("My Account");
		Activity account = next("my account");
		ImageView picture = account.findViewById(R.id.profile_pic);
		// offline: the network dialog
		online(false);
		account.findViewById(R.id.profilepic_editimg).performClick();
		// With no connection, the edit icon shows the no-internet dialog.
		assertTrue(dialogTexts(), dialogTexts().contains("No internet connection"));
		online(true);

		// the camera closed without a photo: "status" is empty and the picture stays
		Activity cancelled = takePhoto(account, Activity.RESULT_CANCELED, null);
		assertEquals("", shadowOf(cancelled).getResultIntent().getStringExtra("status"));
		assertEquals("96x96", size(picture)); // the bundled picture

		// the server answers with an error page: no picture is stored
		Bitmap thumbnail = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		// Kept to show that a refused upload leaves the saved path as it was.
		String image = ConfigApp.getKey(app(), ConfigApp.IMAGE_PATH);
		ConfigApp.BASEURL = server.baseUrl() + "gone/";
		Activity refused = takePhoto(account, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		assertEquals("false", shadowOf(refused).getResultIntent().getStringExtra("status"));
		assertEquals(image, ConfigApp.getKey(app(), ConfigApp.IMAGE_PATH));
		backendReachable(true);

		Activity upload = takePhoto(account, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		assertEquals("true", shadowOf(upload).getResultIntent().getStringExtra("status"));
		assertEquals("120x90", size(picture));
		assertEquals("120x90", size(NavigationDrawerFragment.profile_pic));

		// the phone turns while a photo uploads: the screen stays and hands its result on
		account.findViewById(R.id.profilepic_editimg).performClick();
		choose("Camera");
		// Built through a controller from the started intent, so its configuration can be changed
		// later.
		ActivityController<UploadPic> turning = Robolectric.buildActivity(UploadPic.class, started("the picture upload")).setup();
		Intent camera = shadowOf(turning.get()).getNextStartedActivityForResult().intent;
		// Background tasks are held from here on, so the upload cannot finish before the turn.
		PausedExecutorService held = heldTasks();
		shadowOf(turning.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		Configuration turned = new Configuration(turning.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The controller may recreate the activity, so turning.get() is read again afterwards and
		// the checks see the instance it holds then.
		turning.configurationChange(turned);
		// Only now do the held upload tasks run, after the turn.
		held.runAll();
		waitFor("the upload", 10000, () -> turning.get().isFinishing());
		assertEquals("true", shadowOf(turning.get()).getResultIntent().getStringExtra("status"));
	}

	/** My Account's picture edit: Camera, the camera's answer, and UploadPic's result back to My Account. */
	static Activity takePhoto(Activity account, int resultCode, Intent photo) {
		account.findViewById(R.id.profilepic_editimg).performClick();
		choose("Camera");
		Intent uploadIntent = started("the picture upload");
		Activity upload = launch(uploadIntent);
		// The camera request must be ACTION_IMAGE_CAPTURE. Its answer is resultCode with photo,
		// which may be null, as for a cancelled camera.
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(upload).receiveResult(camera, resultCode, photo);
		waitFor("the upload", 10000, upload::isFinishing);
		// Returns UploadPic's code and intent to My Account. Callers read the status from the
		// returned activity.
		shadowOf(account).receiveResult(uploadIntent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		return upload;
	}

	/** Picks an item of the "Add Profile Photo!" chooser. */
	static void choose(String item) {
		// The chooser must be the latest dialog and an AlertDialog. Items are compared by their
		// string form and each match is clicked with no view passed; with no match, nothing is
		// clicked.
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < chooser.getListView().getCount(); i++)
			if (item.equals(String.valueOf(chooser.getListView().getItemAtPosition(i))))
				chooser.getListView().performItemClick(null, i, 0);
	}

	static byte[] png() {
		// PNG is lossless, so the quality value of 100 is ignored and the decoded picture keeps
		// its 120 x 90 size.
		Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The size of the picture shown: Robolectric's bitmaps keep a decoded image's size (the upload is 120 x 90). */
	static String size(ImageView view) {
		// The view must hold a BitmapDrawable, or the cast fails.
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}
}
