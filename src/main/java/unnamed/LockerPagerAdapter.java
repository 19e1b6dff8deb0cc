/*
 * Pager adapter that serves fragments from a list by position and builds fragment tags. getCount
 * treats an unset list as empty, so the pager then shows no pages.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class LockerPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public static String makeFragmentTag(int viewId, long id) {
        // Matches the tag format that FragmentPagerAdapter gives the fragments it adds. For
        // example, viewId 5 and id 2 give android:switcher:5:2, which can be used to look up an
        // existing page fragment.
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    protected LockerPagerAdapter() {
        super(null);
    }
}
