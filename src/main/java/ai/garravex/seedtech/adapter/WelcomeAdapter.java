/*
 * Serves a list of fragments as view pager pages, one per entry; the list must be non-null, since
 * getCount reads its size directly.
 */
package ai.garravex.seedtech.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class WelcomeAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public WelcomeAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
