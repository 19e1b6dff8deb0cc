/*
 * Manages pager pages as fragments, keeping each created fragment in the FragmentManager and
 * detaching rather than removing pages that leave the pager. Calls between startUpdate and
 * finishUpdate share one lazily opened transaction, which finishUpdate commits and runs at once.
 * Fragments are tagged through makeFragmentName from getItemId, so a later instantiateItem with
 * the same id reattaches the tagged fragment instead of calling getItem. setPrimaryItem tracks the
 * current page and toggles menu visibility and the user-visible hint. The adapter saves no state
 * of its own.
 */
package com.my.file.free.function.fileanalyze;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapterBase extends PagerAdapter {
    // 事务对象
    private FragmentTransaction currentTransaction = null;
    /**
     * The page last marked visible by setPrimaryItem. instantiateItem compares against it to keep
     * other pages hidden.
     */
    private Fragment currentPrimaryItem = null;
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapterBase(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void startUpdate(ViewGroup container) {}

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // The tag comes from the item id rather than the position. For example, id 3 gives the
        // class name followed by ":3".
        long itemId = getItemId(position);
        String name = makeFragmentName(itemId);
        // 判断是否有缓存 FRagment
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // 有缓存 Fragment 则直接添加到界面上
            currentTransaction.attach(fragment);
        } else {
            // 没有缓存则先 add
            fragment = getItem(position);

            currentTransaction.add(container.getId(), fragment, makeFragmentName(itemId));
        }
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment and its tag in the manager, which lets instantiateItem
        // reattach it later.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Commits even after state is saved, then runs at once so fragment views exist before
            // the pager calls isViewFromObject.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    public long getItemId(int position) {
        // Tags follow this id, so if items change position a subclass must return stable ids, or
        // reattachment returns the wrong fragment.
        return position;
    }

    public static String makeFragmentName(long itemId) {
        return FragmentPagerAdapterBase.class.getName() + ":" + itemId;
    }
}
