/*
 * Runs the home screen. A three-page ViewPager with tabs sits under an action bar, and the bar's
 * clicks are delegated to a HomeContract presenter that calls back through the View methods here.
 * ProgressState events from EventBus switch between the action bar and a selection bar whose
 * buttons post select-all and clear events. Media-store content observers and PlaceholderBean
 * events start a GlobalFileManager scan when none is running. initView builds the views,
 * presenter, rate and update controllers and the drawer helper. onCreate registers the subscriber
 * and observers that onDestroy removes.
 */
package com.my.file.free.home;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.function.feedback.FeedbackActivity;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.privacy.PrivacyGuardActivity;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.transfer.bean.PlaceholderBean;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.ui.dialog.CreateFolderDialog;
import com.my.file.free.ui.dialog.SortDialog;
import com.my.file.free.ui.view.TabIndicatorDrawable;
import com.my.file.free.util.ColorUtils;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.ScreenUtils;

import java.io.File;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseRateDialog;
import unnamed.ClearAllEvent;
import unnamed.FeedbackRateDialog;
import unnamed.FileClipboard;
import unnamed.GooglePlayRateDialog;
import unnamed.HomeFragment;
import unnamed.IntBox;
import unnamed.ProgressState;
import unnamed.RateActionImpl;
import unnamed.RateContract;
import unnamed.RateGuideDialog;
import unnamed.RatePresenter;
import unnamed.SelectAllEvent;
import unnamed.SortChangedEvent;
import unnamed.StorageFragment;
import unnamed.TransferFragment;
import unnamed.UpdateDialogManager;

public class MainActivity extends PrivacyGuardActivity implements View.OnClickListener, HomeContract.View,
        RateContract.RateView {
    public static boolean enabled = true;

    private HomeContract.Presenter presenter;
    private HomeDrawerController selectionHelper;
    private ImageView menuButton;
    private View titleView;
    private ImageView searchButton;
    private ImageView moreButton;
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ViewPager.SimpleOnPageChangeListener pageChangeListener;
    private TabLayout tabLayout;
    private RatePresenter bannerController;
    private UpdateDialogManager sidebarController;
    private BaseRateDialog firstDialog;
    private BaseRateDialog secondDialog;
    private BaseRateDialog thirdDialog;
    private RelativeLayout selectBar;
    private MediaChangeObserver mediaObserver;
    private ImageView selectAllButton;
    private ImageView cancelButton;
    private TextView sourceText;
    private LinearLayout actionBar;
    /**
     * Reacts to ProgressState events once registered in onCreate. While done is set, the selection
     * bar replaces the action bar and shows "selected/total", e.g. "3/5". The select-all icon
     * becomes choose_all_title only when every item is selected, so 3 of 5 shows choose_none.
     * Otherwise the action bar comes back.
     */
    private MainThreadSubscriber<ProgressState> selectionListener = new MainThreadSubscriber<ProgressState>() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(ProgressState o) {
            if (o.done) {
                selectBar.setVisibility(View.VISIBLE);
                actionBar.setVisibility(View.GONE);
                sourceText.setText(getResources().getString(R.string.file_selected, o.selectedCount + "/" + o.totalCount));
                if (o.selectedCount == o.totalCount) {
                    selectAllButton.setImageResource(R.drawable.choose_all_title);
                } else {
                    selectAllButton.setImageResource(R.drawable.choose_none);
                }
            } else {
                selectBar.setVisibility(View.GONE);
                actionBar.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    private long oneDayMillis = 24 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TheApplication.getInstance().setLaunchFlag(false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        }
        // Unregistered in onDestroy, so ProgressState events reach the selection bar only while
        // this activity exists.
        EventBus.getDefault().register(selectionListener);
        mediaObserver = new MediaChangeObserver();
        // Four media URIs share one observer. Because notifyForDescendants is false, only
        // notifications on these exact URIs trigger a rescan.
        getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), false, mediaObserver);
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        getContentResolver().registerContentObserver(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, false, mediaObserver);
        if (getIntent().getBooleanExtra(NoAdDialogManager.needShowNoAdKey, false)) {
            NoAdDialogManager noAdDialogManager = new NoAdDialogManager();
            noAdDialogManager.showDialogIfNeeded(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(PlaceholderBean placeholderBean) {
        // Skipped while a scan is running, so repeated events do not start overlapping scans.
        if (!GlobalFileManager.getInstance().isScanning()) {
            GlobalFileManager.getInstance().startScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
        // Pending file-list updates are applied on every resume before the presenter starts.
        // bannerController is used without a null check, so initView must have run first.
        GlobalFileManager.getInstance().applyPendingUpdate();
        if (presenter != null) {
            presenter.onStart();
        }
        if (sidebarController != null) {
            sidebarController.showUpdateDialog();
        }
        bannerController.tryShowRate();
    }

    private void refreshState() {
    }

    @Override
    protected void onPause() {
        // Notifies the presenter before the superclass pause runs.
        if (presenter != null) {
            presenter.onResume();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleanup mirrors what onCreate and initView set up: the EventBus subscriber, presenter,
        // drawer helper, page listener and media observer.
        if (EventBus.getDefault().isRegistered(selectionListener)) {
            EventBus.getDefault().unregister(selectionListener);
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (selectionHelper != null) {
            selectionHelper.release();
        }
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = null;
        }
        getContentResolver().unregisterContentObserver(mediaObserver);
        super.onDestroy();
    }

    @Override
    protected void loadContent() {
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer closes at once and consumes Back. Otherwise the presenter decides, and it
        // can reach default Back handling through callSuperBackPressed. selectionHelper is
        // dereferenced without a null check here.
        if (selectionHelper.isDrawerOpen()) {
            selectionHelper.closeDrawerDelayed(0);
        } else if (presenter != null) {
            presenter.onBackPressed(true);
        }
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        if (presenter != null) {
            presenter.onActivityResult(i, j, intent);
        }
    }

    /**
     * 初始化展示UI
     */
    @Override
    protected void initView() {
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(1);
        getWindow().setSoftInputMode(32);
        setContentView(R.layout.activity_main);
        String s = getIntent().getAction();
        // Any non-empty action other than the privacy-agreement one goes through
        // handleIntentAction.
        if (!TextUtils.isEmpty(s) && !s.equals("action_agree_privacy")) {
            handleIntentAction();
        }
        // Views are bound before the presenter is created and started, so the view fields are
        // already set when it first calls back.
        bindViews();
        presenter = new HomePresenter(this);
        presenter.onCreate(getIntent());
        bannerController = new RatePresenter(this, new RateActionImpl());
        sidebarController = new UpdateDialogManager(this);
        initSelection(this);
    }

    private void bindViews() {
        selectBar = findViewById(R.id.select_bar);
        selectAllButton = findViewById(R.id.iv_select);
        cancelButton = findViewById(R.id.cancle_iv);
        sourceText = findViewById(R.id.tv_src);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SelectAllEvent());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ClearAllEvent());
            }
        });
        actionBar = findViewById(R.id.bar);
        menuButton = (ImageView) findViewById(R.id.iv_main_action_bar_menu);
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }
        titleView = findViewById(R.id.tv_main_action_bar_title);
        searchButton = (ImageView) findViewById(R.id.iv_main_action_bar_search);
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }
        moreButton = (ImageView) findViewById(R.id.iv_main_action_bar_more);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }
        viewPager = (ViewPager) findViewById(R.id.vp_main_phone_storage);
        if (viewPager != null) {
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
            // With three pages, an offscreen limit of 3 keeps every tab's fragment alive while
            // switching tabs.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(pagerAdapter);
            pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int i) {
                    if (presenter != null) {
                        presenter.onTabSelected(i);
                    }
                    // Pages 0 and 1 always drop out of selection mode. For any other page, its
                    // index is posted in an IntBox so listeners can report that page's selection
                    // state.
                    if (i == 0 || i == 1) {
                        selectBar.setVisibility(View.GONE);
                        actionBar.setVisibility(View.VISIBLE);
                    } else {
                        EventBus.getDefault().post(new IntBox(i));
                    }
                }


            };
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        tabLayout = (TabLayout) findViewById(R.id.tl_main_view_pager_tab);
        if (tabLayout != null && viewPager != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
        // The first child of the TabLayout, its tab strip, gets the custom indicator background.
        // tabLayout is used here without the null check above.
        View view = tabLayout.getChildAt(0);
        view.setBackgroundDrawable(new TabIndicatorDrawable(view));
    }

    private void handleIntentAction() {
    }

    private void initSelection(BaseActivity baseActivity) {
        // The drawer controller is created once; setupDrawer runs on every call.
        if (selectionHelper == null) {
            selectionHelper = new HomeDrawerController(baseActivity);
        }
        selectionHelper.setupDrawer();
    }

    /**
     * Returns true only when it closed an open drawer, so callers know Back was consumed.
     */
    public boolean handleBackPress() {
        if (selectionHelper != null && selectionHelper.isDrawerOpen()) {
            selectionHelper.closeDrawerDelayed(0);
            return true;
        }
        return false;
    }

    @Override
    public void updateActionBar(int i) {
        // Case 2 falls through into default on purpose: the more button is visible only for 2,
        // while menu and title are shown for every value. For example, 0 hides the more button and
        // 2 shows it.
        int j = View.GONE;
        switch (i) {
            case 2:
                j = View.VISIBLE;
            default:
                if (menuButton != null) {
                    menuButton.setVisibility(View.VISIBLE);
                }
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                }
                if (moreButton != null) {
                    moreButton.setVisibility(j);
                }
                return;
        }
    }

    @Override
    public void showMoreMenu() {
        View contentView = getLayoutInflater().inflate(R.layout.pop_main_action_more, null);
        TextView createFolder = (TextView) contentView.findViewById(R.id.tv_main_action_more_new_folder);
        TextView sortBy = (TextView) contentView.findViewById(R.id.tv_main_action_more_sort_by);
        int dimen = (int) getResources().getDimension(R.dimen.popup_window_width);
        // The popup is focusable and sized to the popup_window_width dimension.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                dimen, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });

        popupWindow.setBackgroundDrawable(ColorUtils.getColorDrawable(this, R.color.white));
        int marginRight = (int) getResources().getDimension(R.dimen.popup_window_margin_right);
        int marginTarget = (int) getResources().getDimension(R.dimen.popup_window_margin_target);
        // The x offset puts the popup's right edge marginRight inside the button's right edge.
        // With a 48px button, a 400px popup and a 16px margin, x = -368, so the right edge falls
        // 32px from the button's left edge.
        popupWindow.showAsDropDown(moreButton, moreButton.getWidth() - dimen - marginRight, marginTarget);
        if (createFolder != null) {
            createFolder.getPaint().setAntiAlias(true);
            createFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    if (presenter != null) {
                        presenter.onCreateClick();
                    }
                }
            });
        }
        if (sortBy != null) {
            sortBy.getPaint().setAntiAlias(true);
            sortBy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    if (presenter != null) {
                        presenter.onSortClick();
                    }
                }
            });
        }
    }

    @Override
    public void showCreateFolderDialog() {
        // Creates the folder under the presenter's current path. On success the dialog is
        // dismissed; on failure a toast appears and the dialog stays open for another try.
        new CreateFolderDialog(this, presenter.getCurrentPath(), new CreateFolderDialog.CreateFolderListener() {
            @Override
            public void onCreated(CreateFolderDialog createFolderDialog, boolean flag) {
                if (flag) {
                    createFolderDialog.dismiss();
                    return;
                } else {
                    ScreenUtils.showToast(MainActivity.this, R.string.toast_create_folder_failed);
                    return;
                }
            }

            @Override
            public void onCancel(CreateFolderDialog createFolderDialog) {
                createFolderDialog.dismiss();
            }
        }).show();
    }

    @Override
    public void showSortDialog() {
        // Maps the current comparator to a dialog code. 4–7 mean name, modified, extension and
        // size ascending, and 8–11 mean the same fields descending (code + 4). NAME_ASC_ALT and
        // any comparator not listed both preselect 4.
        int i = 4;
        Comparator<File> comparator = FileClipboard.getInstance().getComparator();

        if (comparator == FileUtils.NAME_DESC) {
            i = 8;
        } else if (comparator != FileUtils.NAME_ASC_ALT) {
            if (comparator == FileUtils.SIZE_DESC) {
                i = 11;
            } else if (comparator == FileUtils.SIZE_ASC) {
                i = 7;
            } else if (comparator == FileUtils.EXTENSION_DESC) {
                i = 10;
            } else if (comparator == FileUtils.EXTENSION_ASC) {
                i = 6;
            } else if (comparator == FileUtils.MODIFIED_DESC) {
                i = 9;
            } else if (comparator == FileUtils.MODIFIED_ASC) {
                i = 5;
            }
        }

        new SortDialog(this, i, new SortDialog.OnSortSelectedListener() {
            @Override
            public void onSortSelected(int i) {
                // Inverse of the mapping above. A code outside 4–11 leaves the comparator
                // unchanged, but SortChangedEvent is still posted.
                switch (i) {
                    default:
                        break;
                    case 4:
                        FileClipboard.getInstance().setComparator(FileUtils.NAME_ASC_ALT);
                        break;
                    case 5:
                        FileClipboard.getInstance().setComparator(FileUtils.MODIFIED_ASC);
                        break;
                    case 6:
                        FileClipboard.getInstance().setComparator(FileUtils.EXTENSION_ASC);
                        break;
                    case 7:
                        FileClipboard.getInstance().setComparator(FileUtils.SIZE_ASC);
                        break;
                    case 8:
                        FileClipboard.getInstance().setComparator(FileUtils.NAME_DESC);
                        break;
                    case 9:
                        FileClipboard.getInstance().setComparator(FileUtils.MODIFIED_DESC);
                        break;
                    case 10:
                        FileClipboard.getInstance().setComparator(FileUtils.EXTENSION_DESC);
                        break;
                    case 11:
                        FileClipboard.getInstance().setComparator(FileUtils.SIZE_DESC);
                        break;
                }
                EventBus.getDefault().post(new SortChangedEvent());
            }
        }).show();
    }

    /**
     * Moves both the pager and the tab strip to the first page.
     */
    public void showCategoryTab() {
        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();
    }

    @Override
    public void onSelectionStart(int i) {
        if (selectionHelper != null) {
            // Before the drawer opens, the ad-free entry is shown or hidden by the adsRemoved
            // flag, and the drawer state comes from i.
            selectionHelper.hideAdFree(TheApplication.adsRemoved);
            selectionHelper.setDrawerState(i);
            selectionHelper.openDrawerDelayed(0);
        }
    }

    @Override
    public void callSuperBackPressed() {
        // Runs the platform Back behaviour, bypassing the drawer and presenter handling in
        // onBackPressed.
        super.onBackPressed();
    }

    @Override
    public void openSearch() {
        SearchActivity.start(this, 0);
    }

    @Override
    public void onClick(View view) {
        // FastClickChecker drops repeated clicks on the same view id; only the three action-bar
        // buttons are routed to the presenter.
        if (!FastClickChecker.isFastClick(view.getId())) {
            switch (view.getId()) {
                case R.id.iv_main_action_bar_menu:
                    if (presenter != null) {
                        presenter.onToolsClick();
                    }
                    break;
                case R.id.iv_main_action_bar_search:
                    if (presenter != null) {
                        presenter.onSearchClick();
                    }
                    break;
                case R.id.iv_main_action_bar_more:
                    if (presenter != null) {
                        presenter.onMenuClick();
                    }
                    break;
            }
        }
    }

    @Override
    public void showRateDialog(BaseRateDialog.RateDialogListener rateDialogListener) {
        // Each rate dialog is created lazily and gets its listener only on creation. A later call
        // with another listener reuses the first one until the matching hide method clears the
        // field.
        if (firstDialog == null) {
            firstDialog = new RateGuideDialog(this);
            firstDialog.setListener(rateDialogListener);
        }
        firstDialog.show();
    }

    @Override
    public void showFeedbackDialog(BaseRateDialog.RateDialogListener rateDialogListener) {
        if (secondDialog == null) {
            secondDialog = new FeedbackRateDialog(this);
            secondDialog.setListener(rateDialogListener);
        }
        secondDialog.show();
    }

    @Override
    public void showStoreDialog(BaseRateDialog.RateDialogListener rateDialogListener) {
        if (thirdDialog == null) {
            thirdDialog = new GooglePlayRateDialog(this);
            thirdDialog.setListener(rateDialogListener);
        }
        thirdDialog.show();
    }

    @Override
    public void hideRateDialog() {
        if (firstDialog != null) {
            firstDialog.dismiss();
            firstDialog = null;
        }
    }

    @Override
    public void hideFeedbackDialog() {
        if (secondDialog != null) {
            secondDialog.dismiss();
            secondDialog = null;
        }
    }

    @Override
    public void showRateTips() {
        // Dismisses and drops the third dialog, so the next showStoreDialog builds a new one with
        // the listener passed then.
        if (thirdDialog != null) {
            thirdDialog.dismiss();
            thirdDialog = null;
        }
    }

    @Override
    public void hideRateTips() {
        // Opens FeedbackActivity.
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    @Override
    public boolean isRateShown() {
        // True exactly when ScreenUtils reports a tablet.
        return ScreenUtils.isPad(this);
    }

    /**
     * Supplies the three home pages and their tab titles. FragmentPagerAdapter calls getItem only
     * when no fragment exists yet for a position. Indices outside 0–2 return null or an empty
     * title but are not requested, since the count is 3.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                default:
                    return null;
                case 0:
                    return new HomeFragment();
                case 1:
                    return new TransferFragment();
                case 2:
                    return new StorageFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            switch (i) {
                default:
                    return "";
                case 0:
                    return getString(R.string.main_category_title);
                case 1:
                    return getString(R.string.main_transfer_title);
                case 2:
                    return getString(R.string.main_storage_title);
            }
        }
    }

    /**
     * The Handler is built on the thread that constructs the observer, which is the main thread in
     * onCreate, so onChange runs there.
     */
    class MediaChangeObserver extends ContentObserver {
        public MediaChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean z) {
            super.onChange(z);
            // A scan starts only when the application allows scanning and none is already running.
            if (TheApplication.isScanAllowed() && !GlobalFileManager.getInstance().isScanning()) {
                GlobalFileManager.getInstance().startScan();
            }
        }
    }
}
