package com.my.file.free.function.fileanalyze;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.List;

/**
 * An implementation of {@link FragmentPagerAdapterBase} that (re)uses fragments from a list of
 * fragment instances. Series of tabs are also set from the list.
 */

public class FragmentListPagerAdapter extends FragmentPagerAdapterBase {
    /**
     * The lists are kept by reference. titles needs at least as many entries as fragments or
     * getPageTitle throws.
     */
    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the FragmentManager has no fragment under this position's tag.
        // Otherwise the cached instance is reattached.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
