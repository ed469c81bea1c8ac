/*
 * Robolectric tests of how the app routes at launch. With no stored session the intro appears;
 * finishing it stores WHICH_USER "true" and opens NewRegisterActivity, and every later start goes
 * straight to registration. After a sign-in, a start opens LaunchingActivity.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;

/** Starting the app: Splashscreen routes by what the stored session says; the intro's finish opens registration. */
public class StartTest extends AppRun {

	@Test
	public void freshInstallSeesTheIntroOnceAndItsFinishOpensRegistration() {
		start();
		Activity intro = next("the intro");
		assertEquals(IntroActivity.class, intro.getClass());
		assertTrue(texts(intro), texts(intro).contains("100% Animated Video Lessons"));
		// Skip and then Get Started together finish the intro.
		click(intro, "Skip");
		click(intro, "Get Started");
		assertEquals("true", ConfigApp.getKey(app(), ConfigApp.WHICH_USER));
		assertEquals(NewRegisterActivity.class, next("registration").getClass());
		// a restart skips the intro
		start();
		assertEquals(NewRegisterActivity.class, next("registration after a restart").getClass());
	}

	@Test
	public void aSignedInUserStartsAtHome() throws Exception {
		account("sara@example.com", "secret9", "9876500091", "34");
		signedIn("sara@example.com", "secret9");
		// Empties the queue of started activities, so next() sees only what the restart opens.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		start();
		assertEquals(LaunchingActivity.class, next("home after a restart").getClass());
	}
}
