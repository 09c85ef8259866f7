/*
 * Serves a list of fragments to a ViewPager, using titles[i] as the tab label of fragments[i].
 * Both lists are kept as the caller passed them, so later changes show up after
 * notifyDataSetChanged.
 */
package com.common.korenpine.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tab (the practice tab: PK, exams, error book); titles share the fragments' indexes.
 */
public class Practice5Adapter extends FragmentPagerAdapter {

	protected final List<Fragment> fragments;
	private final List<String> titles;

	public Practice5Adapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles needs at least as many entries as fragments, because getCount counts only the
		// fragments.
		return titles.get(position);
	}
}
