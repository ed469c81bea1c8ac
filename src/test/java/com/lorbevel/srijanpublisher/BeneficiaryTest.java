/*
 * Checks the My Beneficiary screen from three sides. A donor sees the student it pays for and no
 * donor panel. The sponsored student sees its donor's name, mobile and email. A user linked to
 * nobody sees the empty state and a refer dialog, and pressing the dialog's image finishes the
 * screen. Each test makes its accounts, links donor to student with server.addBeneficiary, and
 * only then opens the page through myBeneficiary, so the link is in place before the screen loads.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.pages.DonorBenefyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My Account -> My Beneficiary: the beneficiaries a donor pays for, or the donor who pays for this user. */
public class BeneficiaryTest extends AppRun {

	@Test
	public void donorSeesTheStudentsItPaysFor() throws Exception {
		account("bene.donor@example.com", "secret9", "9876514001", "34");
		account("bene.kid@example.com", "secret9", "9876514002", "28");
		server.addBeneficiary("bene.donor@example.com", "bene.kid@example.com");
		Activity page = myBeneficiary("bene.donor@example.com");
		// The list being shown is not enough: the wait also needs the kid's email among the texts,
		// so the rows have loaded.
		waitFor("the beneficiaries", 10000, () -> page.findViewById(R.id.beneficiary_lv).isShown() && texts(page).contains("[bene.kid@example.com]"));
		// The texts are passed as the message, so a failure prints what the page shows; the
		// header, name, email, mobile, board and class must appear in this order.
		assertTrue(texts(page), texts(page).contains("[Students whose subscription you pay for][Asha][bene.kid@example.com][9876514002][CBSE][Class 6]"));
		assertFalse(page.findViewById(R.id.donor_lv).isShown());
	}

	@Test
	public void sponsoredStudentSeesItsDonor() throws Exception {
		account("bene.payer@example.com", "secret9", "9876514011", "34");
		account("bene.child@example.com", "secret9", "9876514012", "34");
		server.addBeneficiary("bene.payer@example.com", "bene.child@example.com");
		Activity page = myBeneficiary("bene.child@example.com");
		// Both conditions are needed: the panel may show before its name field is filled.
		waitFor("the donor", 10000, () -> page.findViewById(R.id.donor_lv).isShown()
				&& ((TextView) page.findViewById(R.id.donor_name_tv)).getText().length() > 0);
		assertEquals("Asha", ((TextView) page.findViewById(R.id.donor_name_tv)).getText().toString());
		assertEquals("9876514011", ((TextView) page.findViewById(R.id.donor_mobile_tv)).getText().toString());
		assertEquals("bene.payer@example.com", ((TextView) page.findViewById(R.id.donor_email_tv)).getText().toString());
	}

	@Test
	public void nobodyShowsTheEmptyStateAndTheReferDialog() throws Exception {
		account("bene.none@example.com", "secret9", "9876514021", "34");
		Activity page = myBeneficiary("bene.none@example.com");
		// The lambda gives null until a showing dialog holds the refer message, so the wait keeps
		// polling past a missing or different dialog.
		Dialog refer = waitFor("the refer dialog", 10000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.bene_refr_msg) != null ? d : null;
		});
		assertTrue(page.findViewById(R.id.empty_state).isShown());
		assertEquals(page.getString(R.string.benefry_free_msg), ((TextView) refer.findViewById(R.id.bene_refr_msg)).getText().toString());
		refer.findViewById(R.id.bene_refscrn_img).performClick();
		assertTrue(page.isFinishing());
	}

	/**
	 * Signs in with the password every account here is made with, then goes from My Account to the
	 * page and checks it is DonorBenefyActivity.
	 */
	private static Activity myBeneficiary(String email) {
		Activity account = ReferralTest.myAccount(signedIn(email, "secret9"));
		account.findViewById(R.id.act_mybenefi).performClick();
		Activity page = next("my beneficiary");
		assertEquals(DonorBenefyActivity.class, page.getClass());
		return page;
	}
}
