/*
 * Checks the parent side of the child manager. A parent linked to a child's account picks the
 * child and reads that child's progress, and a parent with no linked child is told there are none.
 * Progress is seeded with the inherited helpers account, watched and familyMember before signing
 * in, so the reports have known numbers to show. Picking a child stores the child's registration
 * id under SIBLING_REG_ID, and the course-wise and date-wise pages are then checked against that
 * child's lessons. The tap helper sends real touch events because the children list reacts to
 * touches, and fragment finds a report page's view among the activity's support fragments.
 */
package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.child_manager.ChildManagerSecond;
import com.lorbevel.srijanpublisher.child_manager.Child_manager_course_wise_report;
import com.lorbevel.srijanpublisher.child_manager.Child_manager_date_wise_report;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

/** A parent's child manager - the children, then a child's course-wise and date-wise reports. */
public class ChildManagerTest extends ReportRun {

	@Test
	public void parentOpensAChildsCourseAndDateReports() throws Exception {
		account("kid51@example.com", "secret9", "9876525001", "34");
		String kid = regId("kid51@example.com", "secret9");
		// The child gets two recorded lessons, one watched to 100 % and one to 40 %, before any
		// parent is linked.
		watched(kid, "5017", 100);
		watched(kid, "5018", 40);
		// Links the child's account to the parent account that the test signs in with next.
		familyMember("kid51@example.com", "F", "Mohan", "dad51@example.com", "9876525101");
		Activity home = signedIn("dad51@example.com", "secret9");
		drawer("Child Manager");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250)); // the page asks for the children after 200 ms
		assertTrue(page(home) instanceof ChildManagerSecond);
		TextView title = home.findViewById(R.id.sibling_atitle_tv);
		RecyclerView children = home.findViewById(R.id.sibling_acc_rl);
		// Both conditions are needed. The title must change to Select child, and the list must
		// also have laid out a row before that row can be tapped.
		waitFor("the children", 10000, () -> title.getText().toString().equals("Select child") && children.getChildCount() > 0);
		assertEquals("Asha", ((TextView) children.getChildAt(0).findViewById(R.id.sibling_name)).getText().toString());
		tap(children, children.getChildAt(0));
		// The tap must store the chosen child's registration id, not the id of the parent who is
		// signed in.
		assertEquals(kid, ConfigApp.getKey(app(), ConfigApp.SIBLING_REG_ID));
		assertTrue(home.findViewById(R.id.pager).isShown());

		View courseWise = fragment(home, Child_manager_course_wise_report.class);
		// the page fills the board, class and course lists by itself, each from the first of the one before
		Spinner course = courseWise.findViewById(R.id.course_spinner);
		waitFor("the child's courses", 10000, () -> items(course).equals("[Select the Course][Tamil Nadu - Class 06 Mathematics]"));
		assertEquals("[Select the Topic][Tamil Nadu State Board]", items(courseWise.findViewById(R.id.skills_spinner)));
		assertEquals("[Select the Category][Class 6]", items(courseWise.findViewById(R.id.category_spinner)));
		choose(course, "Tamil Nadu - Class 06 Mathematics");
		TextView completion = courseWise.findViewById(R.id.completion_percentage);
		waitFor("the child's completion", 10000, () -> completion.isShown());
		// 25 % is one lesson done out of four (1 × 100 / 4). The 40 % lesson still appears in the
		// list of two rows but does not count as done.
		assertEquals("Course Completion Status: 25 %", completion.getText().toString());
		assertEquals("Lessons Done:1/4", ((TextView) courseWise.findViewById(R.id.lessons_done)).getText().toString());
		assertEquals(2, ((ListView) courseWise.findViewById(R.id.course_wise_list)).getAdapter().getCount());

		click(home, "Date-wise");
		View dateWise = fragment(home, Child_manager_date_wise_report.class);
		dateWise.findViewById(R.id.submit).performClick();
		// Submit checks the from date before the to date, so each missing date gives its own
		// toast, in that order.
		assertEquals("Please select from date", ShadowToast.getTextOfLatestToast());
		dateWise.findViewById(R.id.from_date_et).performClick();
		pickDate(LocalDate.now().minusDays(7));
		dateWise.findViewById(R.id.submit).performClick();
		assertEquals("Please select to date", ShadowToast.getTextOfLatestToast());
		dateWise.findViewById(R.id.to_date_et).performClick();
		pickDate(LocalDate.now());
		dateWise.findViewById(R.id.submit).performClick();
		ListView list = dateWise.findViewById(R.id.date_wise_listview);
		waitFor("the child's lessons of the range", 10000, () -> list.isShown());
		String today = LocalDate.now().toString();
		// A range from seven days ago to today takes in both lessons recorded today, each shown
		// with the percentage it was watched to.
		assertEquals(Arrays.asList("[Place Value][Numbers][Tamil Nadu - Class 06 Mathematics][Studied on][" + today + "][100%]",
				"[Comparison of Numbers][Numbers][Tamil Nadu - Class 06 Mathematics][Studied on][" + today + "][40%]"), rows(list));

		dateWise.findViewById(R.id.from_date_et).performClick();
		pickDate(LocalDate.now().minusDays(30));
		dateWise.findViewById(R.id.to_date_et).performClick();
		pickDate(LocalDate.now().minusDays(20));
		dateWise.findViewById(R.id.submit).performClick();
		// Nothing falls between thirty and twenty days ago, so the page toasts and hides the list
		// instead of keeping the old rows.
		waitFor("the empty range", 10000, () -> "No records found".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list.isShown());
	}

	@Test
	public void parentWithoutChildrenSeesNoChildren() throws Exception {
		// a parent's own account, as the older registration form makes one (role Parent), confirmed by its OTP
		String mum = post("free_registration_entry", "FULL_NAME=Latha&EMAIL_ID=mum52@example.com&MOBILE_NO=9876525202&PASSWORD=secret9"
				+ "&CATEGORY_ID=34&user_role=Parent").trim();
		// The OTP the server last sent to that number confirms the new account, the way a person
		// would type it in.
		post("check_otp", "otp=" + server.lastOtp("9876525202") + "&reg_id=" + mum + "&purpose=registration");
		Activity home = signedIn("mum52@example.com", "secret9");
		drawer("Child Manager");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250)); // the page asks for the children after 200 ms
		TextView title = home.findViewById(R.id.sibling_atitle_tv);
		waitFor("the children", 10000, () -> title.getText().toString().equals("No children"));
		assertEquals("No children", ShadowToast.getTextOfLatestToast());
		// With no children, both the child card and the report pager stay hidden.
		assertFalse(home.findViewById(R.id.sibling_acc_cv).isShown());
		assertFalse(home.findViewById(R.id.pager).isShown());
	}

	/** A finger tap on a row of a list that reports taps by touch. */
	private static void tap(RecyclerView list, View row) {
		long t = SystemClock.uptimeMillis();
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// Down and up share the row's centre and are 50 ms apart, so the list reads them as a
		// single tap on that row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Running the main looper lets the list finish handling the click before the caller checks
		// its effects.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static View fragment(Activity host, Class<?> page) {
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager().getFragments())
			if (page.isInstance(f))
				return f.getView();
		// Failing here names the missing page, instead of letting a null view fail later.
		throw new AssertionError("no " + page.getSimpleName());
	}
}
