/*
 * Supplies two report pages to a ViewPager, with position 0 giving the course-wise report and
 * position 1 the date-wise report, plus matching tab titles.
 */
package com.lorbevel.srijanpublisher.child_manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

@SuppressWarnings("deprecation")
public class ChildManagerSecondReportPageAdapter extends FragmentStatePagerAdapter {

	int pos = 0;
	Fragment fragment;
	public ChildManagerSecondReportPageAdapter(FragmentManager fm) {
		super(fm);
	}

	public interface VisibleFragment{
		public void fragmentBecameVisible();
	}

	public int getCurrentPosition(){
		return pos;
	}

	@Override
	public Fragment getItem(int position) {


		// Each call builds a new fragment, and pos records the position built last, which need not
		// be the page on screen because the pager may build neighbouring pages in advance.
		switch(position){
		case 0:
			pos = 0;
			return new Child_manager_course_wise_report();


		case 1:
			pos = 1;
			return new Child_manager_date_wise_report();
		}
		// fragment is never assigned here, so any position other than 0 or 1 returns null;
		// getCount limits the pager to those two.
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch(position){
		case 0:
			return "Course-wise";
		case 1:
			return "Date-wise";
		}
		return null;
	}
}
