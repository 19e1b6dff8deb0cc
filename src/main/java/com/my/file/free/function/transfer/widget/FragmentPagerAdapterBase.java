/*
 * A PagerAdapter that keeps each page as a fragment in the given FragmentManager, tagged with a
 * name built from its item id. Pages that scroll away are detached, not removed, so a later
 * instantiateItem finds them by tag and reattaches them. instantiateItem and destroyItem share one
 * lazily opened transaction, which finishUpdate commits and runs at once. setPrimaryItem gives the
 * menu and user-visible hint only to the current page, and the adapter saves no state of its own.
 */
package com.my.file.free.function.transfer.widget;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.my.file.free.function.transfer.LogUtil;

public abstract class FragmentPagerAdapterBase extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Opened by the first instantiateItem or destroyItem call of an update pass and cleared by
     * finishUpdate.
     */
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryItem = null;

    public FragmentPagerAdapterBase(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);


    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);
        String name = makeFragmentName(itemId);
        // A fragment detached in an earlier pass is still in the manager under its tag, so it is
        // reattached with its state instead of being rebuilt.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            LogUtil.info("FragmentPagerAdapter",
                    "Attaching item #" + itemId + ": f=" + fragment);
            currentTransaction.attach(fragment);
        } else {
            // getItem is only called when no fragment with this tag exists yet.
            fragment = getItem(position);
            LogUtil.info("FragmentPagerAdapter",
                    "Adding item #" + itemId + ": f=" + fragment);
            currentTransaction.add(container.getId(), fragment,
                    makeFragmentName(itemId));
        }
        // A new or reattached page starts hidden from the menu and user hint until setPrimaryItem
        // picks it.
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
        LogUtil.info("FragmentPagerAdapter", "Detaching item #" + getItemId(position)
                + ": f=" + object + " v=" + ((Fragment) object).getView());
        // Detaching removes the fragment's view but keeps the fragment in the manager for
        // reattachment.
        currentTransaction.detach((Fragment) object);
    }



    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only a change of primary page flips flags: the old page is hidden, the new one shown.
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
            // commitAllowingStateLoss lets the commit go through even after the activity saved its
            // state, at the cost of the change possibly being lost on restore.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            // Running the transaction now means the fragments' views exist before the pager calls
            // isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }



    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps nothing itself; restoreState likewise does
        // nothing.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public long getItemId(int position) {
        // Tags are derived from this id, so subclasses whose pages can change position should
        // return a stable id here.
        return position;
    }

    public static String makeFragmentName(long id) {
        // Example: id 3 gives the class name followed by ":3".
        return FragmentPagerAdapterBase.class.getName() + ":" + id;
    }
}
