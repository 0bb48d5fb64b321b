package com.obsatra.android.bills.trail;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of the style-2 home screen, in tab order: Upcoming, Calendar, List, Statistics, More.
 * The titles label the tabs that TabLayout builds from this adapter.
 */
public class PagerAdapter extends FragmentPagerAdapter {

	/**
	 * Indexed by page position, in the same order as the cases in newFragment. The slide-menu
	 * home screen uses the same order for its menu rows.
	 */
	static final int[] pageTitles = {R.string.upcoming, R.string.calendar, R.string.list, R.string.statistics, R.string.more};
	Context context;

	public PagerAdapter(FragmentManager fm, Context context) {
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		return newFragment(position);
	}

	/**
	 * The home fragment shown at the given position (page or menu row).
	 */
	static Fragment newFragment(int position) {
		switch (position) {
			case 0:
			default:
				return new OverviewFragment();
			case 1:
				return new CalendarStyleFragment();
			case 2:
				return new ListStyleFragment();
			case 3:
				return new StatisticsFragment();
			case 4:
				return new MoreFragment();
		}
	}

	@Override
	public int getCount() {
		return pageTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(pageTitles[position]);
	}
}
