package ai.garravex.seedtech.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class CustomerFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public CustomerFragmentPagerAdapter(FragmentManager fm,
			List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// One id per page instance, so pages built anew (new arguments) are not found again by
		// position.
		return fragments.get(position).hashCode();
	}

	@Override
	public int getCount() {
		// A null list yields an empty pager, so getItem is never reached.
		return fragments == null ? 0 : fragments.size();
	}
}
