package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.lorbevel.srijanpublisher.pages.CategoryFragment;
import com.lorbevel.srijanpublisher.profile.Addaccount;
import com.lorbevel.srijanpublisher.profile.DashboardFragment;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;

/** What a push notification leaves for the app (NotifyAct, or the automsg extra) opens the page the code names. */
public class DeepLinkTest extends ProfileRun {

	@Test
	public void notifyActOpensItsPageOnce() throws Exception {
		account("pf.hamsa@example.com", "secret9", "9010000801", "34");
		signedIn("pf.hamsa@example.com", "secret9");
		assertEquals(DashboardFragment.class, pageAfterPush("STUDYREPORT"));
		assertEquals("false", ConfigApp.getKey(app(), "NotifyAct"));
		assertEquals(Addaccount.class, pageAfterPush("MYACCOUNT"));
		assertEquals(LandingPage_after.class, pageAfterPush("HOMEAFTERACT"));
		assertEquals(CategoryFragment.class, pageAfterPush("EXPIRINGALERT"));
		assertEquals("false", ConfigApp.getKey(app(), "NotifyAct"));
	}

	/** A guest (an account with no class yet) who has an expiring-subscription push and goes Home sees Home. */
	@Test
	public void expiringAlertLeavesAGuestOnHome() throws Exception {
		// an account the older registration form made without a class, confirmed by its OTP
		String reg = post("free_registration_entry", "FULL_NAME=Gita&EMAIL_ID=pf.gita@example.com&MOBILE_NO=9010000803&PASSWORD=secret9").trim();
		post("check_otp", "reg_id=" + reg + "&purpose=registration&otp=" + server.lastOtp("9010000803"));
		Activity home = signedIn("pf.gita@example.com", "secret9");
		assertEquals("guest", ConfigApp.getKey(app(), ConfigApp.K_12));
		assertEquals(LandingPage_after.class, homeAfterExpiringAlert(home));
	}

	@Test
	public void automsgOpensItsPage() throws Exception {
		account("pf.ila@example.com", "secret9", "9010000802", "34");
		signedIn("pf.ila@example.com", "secret9");
		assertEquals(DashboardFragment.class, page(new Intent(app(), LaunchingActivity.class).putExtra("automsg", "STUDYREPORT")));
		assertEquals(Addaccount.class, page(new Intent(app(), LaunchingActivity.class).putExtra("automsg", "MYACCOUNT")));
	}

	/** The push service's mark, then the app brought to the front. */
	static Class<?> pageAfterPush(String notifyAct) {
		ConfigApp.putkey(app(), "NotifyAct", notifyAct);
		return page(new Intent(app(), LaunchingActivity.class));
	}

	/** The push service's expiring-subscription mark while the app is open, then Home from the drawer: the page shown. */
	static Class<?> homeAfterExpiringAlert(Activity home) {
		ConfigApp.putkey(app(), "NotifyAct", "EXPIRINGALERT");
		drawer("Home");
		return waitFor("the page", 5000, () -> ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.container)).getClass();
	}

	static Class<?> page(Intent intent) {
		FragmentActivity home = (FragmentActivity) launch(intent);
		return waitFor("the page", 5000, () -> home.getSupportFragmentManager().findFragmentById(R.id.container)).getClass();
	}
}
