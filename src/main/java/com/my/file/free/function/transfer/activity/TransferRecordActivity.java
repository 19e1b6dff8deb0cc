/*
 * Hosts the transfer record screen: a three-tab pager for devices, received items and history,
 * driven by TransferPagerAdapter and linked to a TabLayout. onCreate reads the starting tab from
 * PARAM_INDEX, builds the views and then clears the TransferFileManager queue. Selecting the third
 * tab clears the unread-record flag and resets the last connect time in TransferPrefs. A
 * DataChangeReceiver is registered for the package_add and package_remove actions in initViews and
 * unregistered in onDestroy.
 */
package com.my.file.free.function.transfer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.function.transfer.sdk.entity.TransferFileManager;
import com.my.file.free.function.transfer.widget.FragmentPagerAdapterBase;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.view.TabIndicatorDrawable;

import unnamed.DeviceListFragment;
import unnamed.HistoryFragment;
import unnamed.HomeCategoryFragment;
import unnamed.TransferPrefs;

/**
 * 传输记录界面
 */
public class TransferRecordActivity extends BaseActivity {


    /**
     * Intent extra naming the tab to open. If it is missing, tab 0 opens; valid values are the
     * pager positions 0 to 2.
     */
    public static String PARAM_INDEX = "param_index";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TransferPagerAdapter pagerAdapter;
    private int currentIndex;
    private DataChangeReceiver dataChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_record);

        currentIndex = getIntent().getIntExtra(PARAM_INDEX, 0);
        initViews();
        // Runs after the views exist, so any queued send files are discarded whenever this screen
        // opens.
        TransferFileManager.getInstance().clear();

    }

    private void initViews() {
        SearchTitleView titleView = (SearchTitleView) findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.tab_record_type_history));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(false);
        titleView.setSearchIconVisibility(false);
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                finish();
            }
        });


        viewPager = (ViewPager) findViewById(R.id.vp_content);
        pagerAdapter = new TransferPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three pages alive once created, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) findViewById(R.id.tab);

        tabLayout.setupWithViewPager(viewPager);
        // Comes after setupWithViewPager so the tabs show the starting index. ViewPager clamps an
        // index outside 0 to 2.
        viewPager.setCurrentItem(currentIndex);

        // The first child of the TabLayout is its tab strip, whose background is replaced by a
        // TabIndicatorDrawable.
        View tabstrip = tabLayout.getChildAt(0);
        tabstrip.setBackgroundDrawable(new TabIndicatorDrawable(tabstrip));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // True only for position 2, the history tab.
                if (position != 1 && position == 2) {
                    TransferPrefs.setHasUnreadRecord(TransferRecordActivity.this, false);
                    TransferPrefs.setLastConnectNetTime(TransferRecordActivity.this, 0L);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        dataChangeReceiver = new DataChangeReceiver();
        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("package_add");
        dataFilter.addAction("package_remove");
        // Registered here and unregistered in onDestroy. The two actions are plain custom strings,
        // not the system's package broadcast actions.
        registerReceiver(dataChangeReceiver, dataFilter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment fragment = getFragment(1);
        if (fragment != null) {
        }

    }

    /**
     * Finds an already-created page by the tag built from its item id. Returns null if that page
     * has not been instantiated.
     */
    public Fragment getFragment(int index) {
        String tag = pagerAdapter.getFragmentTag(index);
        return getSupportFragmentManager().findFragmentByTag(tag);
    }


    /**
     * The page count comes from the titles array, so getItem only ever sees 0 to 2. The default
     * case yields a blank Fragment.
     */
    public static class TransferPagerAdapter extends FragmentPagerAdapterBase {
        private String[] titles;

        public TransferPagerAdapter(FragmentActivity context) {
            super(context.getSupportFragmentManager());
            Resources res = context.getResources();
            titles = new String[]{res.getString(R.string.tab_record_type_device),
                    res.getString(R.string.tab_record_type_received),
                    res.getString(R.string.tab_record_type_history)};
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new DeviceListFragment();
                    break;
                case 1:
                    fragment = new HomeCategoryFragment();
                    break;
                case 2:
                    fragment = new HistoryFragment();
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Turns the page's item id into a tag with makeFragmentName, which getFragment then looks
         * up.
         */
        public String getFragmentTag(int position) {
            long itemId = getItemId(position);
            return makeFragmentName(itemId);
        }

    }


    /**
     * 监听应用已安装应用的卸载和安装
     */
    public class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }


    }



    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initViews registered the receiver.
        super.onDestroy();
        if (dataChangeReceiver != null) {
            unregisterReceiver(dataChangeReceiver);
        }
    }
}
