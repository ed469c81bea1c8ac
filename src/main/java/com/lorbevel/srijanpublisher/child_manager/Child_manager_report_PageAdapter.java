/*
 * Supplies the two pages of the child report pager, course-wise at position 0 and date-wise at
 * position 1, creating a new fragment each time the pager asks for a page.
 */
package com.lorbevel.srijanpublisher.child_manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class Child_manager_report_PageAdapter extends FragmentStatePagerAdapter
{
	Fragment fragment;
	int pos=0;

	public interface VisibleFragment
	{
		void fragmentBecameVisible();
	}

	public Child_manager_report_PageAdapter(FragmentManager fm)
	{
		super(fm);
	}

	public int getCurrentPosition() {
		return pos;
	}

	@Override
	public Fragment getItem(int position)
	{
		switch(position)
		{
		case 0:				
			// pos records the position of the latest getItem call, which the pager may make for a
			// neighbouring page and not only the visible one.
			pos=0; 
			return new ChildManagerCouseWiseReport(); 
		case 1:
			pos=1;  
			return new ChildManagerDateWiseReport(); 
		}
		return fragment;
	}

	@Override
	public int getCount()
	{
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) 
	{
		switch(position)
		{
		case 0: return "Course-wise";
		case 1: return "Date-wise";
		}
		return null;
	}

}
