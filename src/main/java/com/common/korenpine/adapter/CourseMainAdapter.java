/*
 * Serves the same fragment and title lists as Practice5Adapter, but identifies pages by fragment
 * instance rather than by position.
 */
package com.common.korenpine.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the course tab, as Practice5Adapter's. The caller refills the same lists with new fragments
 * and calls notifyDataSetChanged, so pages are keyed by fragment instance and every page is rebuilt then.
 */
public class CourseMainAdapter extends Practice5Adapter {

	public CourseMainAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm, fragments, titles);
	}

	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter finds its existing fragments by this id, so a new instance at the
		// same position gets a new id and is not mistaken for the old one.
		return System.identityHashCode(getItem(position));
	}

	@Override
	public int getItemPosition(Object object) {
		// A fragment that is no longer in the list gets POSITION_NONE, so the pager drops its
		// page; one still present reports its current index.
		int index = fragments.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}
}
