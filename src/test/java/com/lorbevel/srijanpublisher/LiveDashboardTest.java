package com.lorbevel.srijanpublisher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.profile.LiveDashBoardActivity;
import com.lorbevel.srijanpublisher.profile.LiveDashBoardGridFragment;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The live dashboard's DAILY, WEEKLY and MONTHLY pages, from the activity recorded on each day. */
public class LiveDashboardTest extends ReportRun {

	@Test
	public void eachPageCountsItsOwnPeriod() throws Exception {
		account("live1@example.com", "secret9", "9876524001", "34");
		Activity home = signedIn("live1@example.com", "secret9");
		String reg = ConfigApp.getKey(app(), ConfigApp.REG_ID);
		watched(reg, "5018", 100);
		server.backdate("live1@example.com", 10);
		watched(reg, "5017", 100);
		tookTest(reg, "124", "chap", "3009", 2);
		server.backdate("live1@example.com", 3);
		watched(reg, "5021", 50);
		drawer("My Profile");
		home.findViewById(R.id.live_dashboard).performClick();
		Activity live = next("the live dashboard");
		assertEquals(LiveDashBoardActivity.class, live.getClass());

		// lessons: today 5021 (Science); 5017 three days ago, 5018 thirteen days ago (Mathematics); one test three days ago.
		// Each card: the period's count and its change on the period before.
		View daily = page(live, "DAILY");
		waitFor("the daily figures", 10000, () -> cards(daily.findViewById(R.id.recyclerview_one)).size() > 0);
		assertEquals(Arrays.asList("[Lesson Studied][1][100 %]", "[Mathematics][0][0 %]", "[Science][1][100 %]"),
				cards(daily.findViewById(R.id.recyclerview_one)));
		assertEquals("[Test Attended][0][0 %]", cards(daily.findViewById(R.id.recyclerview_two)).get(0));

		tab(live, "WEEKLY");
		View weekly = page(live, "WEEKLY");
		waitFor("the weekly figures", 10000, () -> cards(weekly.findViewById(R.id.recyclerview_one)).size() > 0);
		assertEquals(Arrays.asList("[Lesson Studied][2][100 %]", "[Mathematics][1][0 %]", "[Science][1][100 %]"),
				cards(weekly.findViewById(R.id.recyclerview_one)));
		assertEquals("[Test Attended][1][100 %]", cards(weekly.findViewById(R.id.recyclerview_two)).get(0));

		tab(live, " MONTHLY ");
		View monthly = page(live, "MONTHLY");
		waitFor("the monthly figures", 10000, () -> cards(monthly.findViewById(R.id.recyclerview_one)).size() > 0);
		assertEquals(Arrays.asList("[Lesson Studied][3][100 %]", "[Mathematics][2][100 %]", "[Science][1][100 %]"),
				cards(monthly.findViewById(R.id.recyclerview_one)));
		// lessons studied out of each course's lessons, the same on every page
		assertEquals(Arrays.asList("[Mathematics][50 %]", "[Science][25 %]"), cards(monthly.findViewById(R.id.recyclerview_three)));
		assertEquals("1", ((TextView) monthly.findViewById(R.id.livedb_tcount_btv)).getText().toString()); // app sign-ins

		// a page shown again loads again: a lesson watched meanwhile counts
		watched(reg, "5018", 100);
		tab(live, "WEEKLY");
		waitFor("the weekly figures again", 10000, () -> cards(weekly.findViewById(R.id.recyclerview_one)).contains("[Mathematics][2][100 %]"));

		// an answer that comes after its page has gone is let be
		PausedExecutorService held = heldTasks();
		tab(live, "DAILY");
		held.runAll();
		leave(fragment(live, "DAILY"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment fragment(Activity live, String period) {
		for (Fragment f : ((android.support.v4.app.FragmentActivity) live).getSupportFragmentManager().getFragments())
			if (f instanceof LiveDashBoardGridFragment && period.equals(f.getArguments().getString("LiveID")))
				return f;
		throw new AssertionError("no " + period + " page");
	}

	/** The page whose LiveID is this period. */
	private static View page(Activity live, String period) {
		return fragment(live, period).getView();
	}

	/** The cards a recycler row shows, each card's texts. */
	@SuppressWarnings("unchecked")
	private static List<String> cards(RecyclerView row) {
		List<String> out = new ArrayList<>();
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) row.getAdapter();
		if (adapter == null) return out;
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(row, adapter.getItemViewType(i));
			adapter.onBindViewHolder(holder, i);
			StringBuilder sb = new StringBuilder();
			for (View v : views(holder.itemView))
				if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0)
					sb.append('[').append(((TextView) v).getText()).append(']');
			out.add(sb.toString());
		}
		return out;
	}
}
