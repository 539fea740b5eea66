/*
 * ViewPager adapter that hands back fragments from a caller-supplied list by position, so page
 * count and order follow that list.
 */
package com.fenvolio.wts.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

// 主页 ViewPager 的适配器，每页一个 Fragment
public class FragmentAdapter extends FragmentPagerAdapter {

	ArrayList<Fragment> fragments;

	public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> _fragments) {
		super(fm);
		this.fragments = _fragments;
	}

	@Override
	public Fragment getItem(int i) {
		// FragmentPagerAdapter calls this only when it has no fragment for that position yet.
		return fragments.get(i);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
