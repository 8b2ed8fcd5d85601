/*
 * Serves a fixed list of fragments to a pager by position, with the count taken from the list's
 * size. The list is kept as given, so the pages follow its order.
 */
package com.midelia.czxapp.control.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**文章分类页适配器*/
public class ArticlePagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;

	public ArticlePagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
