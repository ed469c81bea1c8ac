/*
 * Tests the home screen's start-up sync, the resume dialog, the drawer menus, the "How it works"
 * dialog and Back on Home, building users with CatalogueRun's helpers. Sync tests change the user
 * on the backend after home opens, then allow phone-state access and wait for the resulting
 * dialog. They then check the values stored in ConfigApp and the drawer menu.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.lorbevel.srijanpublisher.child_manager.ChildManagerSecond;
import com.lorbevel.srijanpublisher.pages.LessonListFragment;
import com.lorbevel.srijanpublisher.pages.OfflineFragment;
import com.lorbevel.srijanpublisher.register.My_Account;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up sync on the home screen, and Back on Home. */
public class HomeTest extends CatalogueRun {

	@Test
	public void startUpSyncTakesTheClassChangedOnTheServer() throws Exception {
		freshProcess();
		LaunchingActivity home = home("kavin@example.com", "9876510001", "34");
		assertEquals("Home,My Profile,My Account,Courses/Tamil Nadu Board/Life Skills/Soft Skills/Spoken English/Software Skills/21st Century skills,"
				+ "Offline Videos,Notifications,How Brightleaf Works,Settings,Logout", drawerMenu());
		// The class changes on the server after home has opened; the sync that runs after
		// allowPhoneState picks up the change.
		server.setUserClass("kavin@example.com", "28");
		allowPhoneState(home);
		Dialog alert = waitFor("the update alert", 10000, () -> dialogWith("Your class has been changed"));
		// After the sync, ConfigApp holds the new class 28 together with its matching ids, and the
		// drawer's Courses entry shows the new board.
		assertEquals("28", ConfigApp.getKey(app(), ConfigApp.K_12));
		assertEquals("5", ConfigApp.getKey(app(), ConfigApp.MC_ID));
		assertEquals("93,94,", ConfigApp.getKey(app(), ConfigApp.C_ID));
		assertTrue(drawerMenu(), drawerMenu().contains("Courses/CBSE Board/Life Skills"));
		clickIn(alert, "Update now");
		// Update now finishes this home screen and starts a new one.
		assertTrue(home.isFinishing());
		assertEquals(LaunchingActivity.class, next("home again").getClass());
	}

	@Test
	public void lapsedSubscriptionAsksToUpgradeAtStartUp() throws Exception {
		freshProcess();
		LaunchingActivity home = home("nila@example.com", "9876510002", "34");
		server.expireSubscription("nila@example.com");
		allowPhoneState(home);
		// The prompt is found by its button text, and its body must mention the expired
		// subscription.
		Dialog prompt = waitFor("the upgrade prompt", 10000, () -> dialogWith("Upgrade now"));
		assertTrue(texts(prompt.getWindow().getDecorView()), texts(prompt.getWindow().getDecorView()).contains("Subscription expired"));
		assertEquals("0", ConfigApp.getKey(app(), ConfigApp.VALID_STATUS));
		clickIn(prompt, "Upgrade now");
		Activity account = next("my account");
		assertEquals(My_Account.class, account.getClass());
		assertEquals("Upgrade", account.getIntent().getStringExtra("type"));
	}

	@Test
	public void backOnHomeAsksForASecondPress() throws Exception {
		LaunchingActivity home = home("iniya@example.com", "9876510003", "34");
		// With the drawer closed, the first Back only shows a toast, and the second one finishes
		// the activity.
		assertFalse(home.mNavigationDrawerFragment.isDrawerOpen());
		home.onBackPressed();
		assertEquals("Please press back button one more time", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void theStartUpDialogResumesTheLastViewedCourseUntilHomeIsChosen() throws Exception {
		freshProcess();
		LaunchingActivity home = home("ezhil@example.com", "9876510004", "34");
		// Opening course 1 stores its id as the last viewed course.
		course(home, 1);
		assertEquals("99", ConfigApp.getKey(app(), ConfigApp.LASTVIEW_COURSEID));

		freshProcess();
		LaunchingActivity again = (LaunchingActivity) startAgain();
		// After a fresh start, the resume dialog's Next lesson button opens that course's lesson
		// list.
		clickIn(waitFor("the resume dialog", 5000, () -> dialogWith("Next lesson")), "Next lesson");
		assertEquals(LessonListFragment.class, page(again).getClass());
		assertEquals("Measurements|Forces and Motion", chapters(lessons(again)));

		freshProcess();
		startAgain();
		clickIn(waitFor("the resume dialog", 5000, () -> dialogWith("Next lesson")), "Home");
		// Choosing Home stores "false" in place of the course id, so the third start shows no
		// dialog and lands on LandingPage_after.
		assertEquals("false", ConfigApp.getKey(app(), ConfigApp.LASTVIEW_COURSEID));
		freshProcess();
		LaunchingActivity third = (LaunchingActivity) startAgain();
		assertNull(dialogWith("Next lesson"));
		assertEquals(LandingPage_after.class, page(third).getClass());
	}

	@Test
	public void aParentsDrawerHasTheChildManagerAndItsEntriesOpenTheirPages() throws Exception {
		freshProcess();
		// a parent's account, made and activated as the older registration form makes one
		String reg = post("free_registration_entry", "FULL_NAME=Mohan&EMAIL_ID=mohan@example.com&MOBILE_NO=9876510005&PASSWORD=secret9&CATEGORY_ID=34&user_role=Parent");
		// Activation uses the last OTP the backend sent to that mobile.
		post("check_otp", "reg_id=" + reg + "&purpose=registration&otp=" + server.lastOtp("9876510005"));
		LaunchingActivity home = fromDrawer((LaunchingActivity) signedIn("mohan@example.com", "secret9"));
		// The parent's drawer has Child Manager after Courses, an entry the ordinary user's menu
		// in the first test lacks.
		assertEquals("Home,My Profile,My Account,Courses/Tamil Nadu Board/Life Skills/Soft Skills/Spoken English/Software Skills/21st Century skills,"
				+ "Child Manager,Offline Videos,Notifications,How Brightleaf Works,Settings,Logout", drawerMenu());
		drawer(home, "Offline Videos");
		assertEquals(OfflineFragment.class, page(home).getClass());
		drawer(home, "Child Manager");
		assertEquals(ChildManagerSecond.class, page(home).getClass());
		drawer(home, "Settings");
		assertEquals(SettingsFragment.class, page(home).getClass());
	}

	/** An ordinary start of a registered user, online: no "How it works" dialog. */
	@Test
	public void anOrdinaryStartShowsNoHowItWorks() throws Exception {
		LaunchingActivity home = home("malar@example.com", "9876510006", "34");
		allowPhoneState(home);
		// App time is advanced before the dialogs are counted.
		pass(5000);
		assertEquals(0, howItWorksShown());
	}

	/** The first start after registration shows "How it works" once. */
	@Test
	public void theFirstStartAfterRegistrationShowsHowItWorksOnce() throws Exception {
		freshProcess();
		account("selvi@example.com", "secret9", "9876510007", "34");
		// the last registration step ("Get started") marks the first start
		ConfigApp.putkey(app(), ConfigApp.HOWITWORKS, "true");
		LaunchingActivity home = fromDrawer((LaunchingActivity) signedIn("selvi@example.com", "secret9"));
		allowPhoneState(home);
		pass(5000);
		assertEquals(1, howItWorksShown());
	}

	/** The number of "How it works" dialogs showing. */
	private static int howItWorksShown() {
		// Counts showing dialogs whose text includes "[How it works]"; texts wraps each view's
		// text in brackets, so the whole label must match.
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains("[How it works]"))
				n++;
		return n;
	}

	/** The app started again by its launcher, the user still signed in: the home screen. */
	private static Activity startAgain() {
		// start launches the app again, and next returns the activity it started.
		start();
		return next("home");
	}
}
