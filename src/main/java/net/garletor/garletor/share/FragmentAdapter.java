/*
 * Serves a fixed list of fragments to a pager by index, with the page count equal to the list
 * size.
 */
package net.garletor.garletor.share;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int pos) {
        // getItem indexes this list directly, so a position at or past its size throws
        // IndexOutOfBoundsException.
        return fragments.get(pos);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
