package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;

/** J5: sign in with email and password. */
public class SignInTest extends AppRun {

	@Test
	public void rightPasswordOpensHome() throws Exception {
		account("asha@example.com", "secret9", "9876500001", "34");
		assertEquals(LaunchingActivity.class, signedIn("asha@example.com", "secret9").getClass());
		assertEquals("true", ConfigApp.getKey(app(), ConfigApp.STATUS));
	}
}
