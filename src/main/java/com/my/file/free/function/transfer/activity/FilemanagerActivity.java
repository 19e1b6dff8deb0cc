/*
 * Shows a two-column grid of file categories with their item counts, and opens the browser for the
 * tapped category with a flag saying it came from a transfer. Counts arrive asynchronously:
 * registerBusAndListeners asks GlobalFileManager to load each group, and every load or data-change
 * callback rebuilds typeItems through refreshTypeList and addTypeItem. A tap stores the grid
 * position in selectedIndex. updateSendCount then either launches at once or shows a preloaded
 * interstitial for ad module 127; in the interstitial case launchTargetActivity runs only when an
 * AdClickEvent2 for that slot arrives on the event bus. The badge mirrors
 * TransferSelectionManager's count, and onDestroy unregisters everything and clears that
 * selection.
 */
package com.my.file.free.function.transfer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.params.AdSet;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.base.adapter.ItemClickListener;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.function.apkmanager.AppManager;
import com.my.file.free.function.apkmanager.AppManagerActivity;
import com.my.file.free.function.docmanager.DocManagerActivity;
import com.my.file.free.function.image.ImageFolderActivity;
import com.my.file.free.function.music.MusicFolderActivity;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.transfer.activity.Floder.FloderActivity;
import com.my.file.free.function.transfer.adapter.TypeListAdapter;
import com.my.file.free.function.transfer.bean.TypeItem;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.video.VideoFolderActivity;
import com.my.file.free.function.zipfile.ZipFileActivity;
import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdBannerBinder;
import unnamed.AdBundle;
import unnamed.AdClickEvent;
import unnamed.AdClickEvent2;
import unnamed.AdFactory;
import unnamed.AdFrequencyLimiter;
import unnamed.AdLoadEvent;
import unnamed.AdLoader;
import unnamed.AdSlot;
import unnamed.AdTypes;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public class FilemanagerActivity extends SendBaseActivity{

    /**
     * A single Intent reused for every category launch, so extras set once here (from_transfer)
     * travel with each launch and per-launch extras must be reset each time.
     */
    private Intent mIntent;
    RecyclerView typeList;
    TextView select;
    private TypeListAdapter typeAdapter;
    private ProgressBar progressBar;
    // file types shown in the grid; 16384 is the app category
    private int[] typeIds = new int[]{BaseDataBean.FLAG_IMAGE, BaseDataBean.FLAG_VIDEO,
            BaseDataBean.FLAG_APPLICATION, BaseDataBean.FLAG_AUDIO, BaseDataBean.FLAG_DOCUMENT,
            BaseDataBean.FLAG_ZIPMODEL};
    /**
     * Rebuilt from scratch on each refresh and handed to the adapter; positions here are the
     * positions launchTargetActivity switches on.
     */
    ArrayList<TypeItem> typeItems = new ArrayList<>();

    /**
     * Grid position of the pending tap, or -1 when nothing is waiting; transferSubscriber checks
     * it so an ad event with no pending tap launches nothing.
     */
    private int selectedIndex = -1;
    private GlobalData mBusListener;
    /**
     * The interstitial last shown from this screen; adClosedSubscriber compares its slot id with
     * incoming events before reporting a click.
     */
    private AdSlot currentAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        typeList = findViewById(R.id.rv_type);
        select = findViewById(R.id.tv_select);
        // The badge is hidden when nothing is selected; onResume, which always follows onCreate,
        // rewrites it and applies the 99+ cap.
        if (TransferSelectionManager.getInstance().loadChildrenList() == 0) {
            select.setVisibility(View.GONE);
        }
        select.setText(""+ TransferSelectionManager.getInstance().loadChildrenList());
        progressBar = findViewById(R.id.progress_bar);
        registerBusAndListeners();
        // Two columns, so the seven tiles built by refreshTypeList fill four rows with the last
        // row half empty.
        typeList.setLayoutManager(new GridLayoutManager(this,2));
        typeAdapter = new TypeListAdapter(this);
        typeList.setAdapter(typeAdapter);
        initClickListeners();
        mIntent = new Intent();
        // Every screen launched from here receives from_transfer=true through this shared Intent.
        mIntent.putExtra("from_transfer",true);
        View mTxtTitle =  findViewById(R.id.tv_main_action_bar_title);
        mTxtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final View mBtnMenu = findViewById(R.id.iv_main_action_bar_menu);
        mBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FilemanagerActivity.this, QuerySelectActivity.class);
                FilemanagerActivity.this.startActivity(intent);

            }
        });

        // This runs after initClickListeners(), so this listener replaces the one
        // initClickListeners installs and search from here always goes through startFromTransfer.
        findViewById(R.id.iv_main_action_bar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.startFromTransfer(FilemanagerActivity.this, true, "7");
            }
        });
    }
    /**
     * Grid contents come from refreshTypeList, driven by the GlobalData callbacks.
     */
    private void initClickListeners() {
        findViewById(R.id.iv_main_action_bar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(getApplicationContext(), 6);
            }
        });

        typeAdapter.setItemClickListener(new ItemClickListener<TypeItem>() {
            @Override
            public void onItemClick(TypeItem data, int position) {
                // Remember which tile was tapped before deciding on an ad, because the launch may
                // happen later from transferSubscriber.
                selectedIndex = position;
                // Despite its name, this decides between showing an interstitial and opening the
                // category directly.
                updateSendCount();
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSend();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        int count = TransferSelectionManager.getInstance().loadChildrenList();
        if (count == 0) {
            select.setVisibility(View.GONE);
        }else{
            if (select.getVisibility() == View.GONE) {
                select.setVisibility(View.VISIBLE);
            }
            if (count > 99) {
                select.setText("99+");
            }else{
                select.setText(count+"");
            }
        }
    }

    private void updateSendCount() {
        // The frequency limiter gates the whole ad path; when it says no, the category opens
        // directly and no new ad is requested.
        boolean shouldShow = AdFrequencyLimiter.getInstance().shouldShowAd();

        if (shouldShow) {
            // 127 is the ad module id of this screen's interstitial
            AdLoadEvent event = AdLoader.getInstance().getLoadedAd(127);
            if (event != null) {
                ArrayList<AdBundle> adBundle = event.getAdBundles();
                AdModuleInfoBean adModuleInfoBean = event.getModuleInfo();
                // Remove the cached ad before using it so a second tap cannot show the same ad
                // twice, and mark this load as finished.
                AdLoader.getInstance().removeLoadedAd(127);
                AdLoader.getInstance().onLoadFinished(127);
                if (adBundle != null && adBundle.size() > 0) {
                    // Only the first bundle is turned into a slot; any others are dropped along
                    // with the removed cached ad.
                    AdSlot target = AdFactory.createAdSlot(127, adBundle.get(0), adModuleInfoBean);

                    WeakReference<Context> wrContext = new WeakReference<Context>(this);
                    AdBannerBinder.reportShow(wrContext.get(), target);
                    if (target == null) {
                        // Each fallback path requests a fresh ad for next time and opens the
                        // category now, without the no-ad flag.
                        openTransferProgress();
                        launchTargetActivity(false);
                    } else {
                        // From here on the launch is deferred: navigation happens only when
                        // transferSubscriber receives the slot-127 event.
                        currentAd = target;
                        if (currentAd.isAdMobInterstitial()) {
                            currentAd.getAdMobInterstitial().show();
                            // The same statistics id is logged for each interstitial network, so
                            // the three branches count together.
                            logEvent("t000_AD_fenlei");
                        } else if (currentAd.isFacebookInterstitial()) {
                            currentAd.getFacebookInterstitial().show();
                            logEvent("t000_AD_fenlei");
                        } else if (currentAd.isMoPubInterstitial()) {
                            currentAd.getMopubInterstitial().show();
                            logEvent("t000_AD_fenlei");
                        } else {
                            openTransferProgress();
                            launchTargetActivity(false);
                        }
                    }
                } else {
                    openTransferProgress();
                    launchTargetActivity(false);
                }
            } else {
                openTransferProgress();
                launchTargetActivity(false);
            }
        } else {
            // No ad request here, so a refused tap does not preload an ad for the next one.
            launchTargetActivity(false);
        }
    }

    private void launchTargetActivity(boolean needShowNoAdDialog) {
        // mIntent is reused for every launch, so the no-ad extra is set or removed on each launch
        // from this screen.
        if (needShowNoAdDialog) {
            mIntent.putExtra(NoAdDialogManager.needShowNoAdKey, true);
        } else {
            mIntent.removeExtra(NoAdDialogManager.needShowNoAdKey);
        }
        // Positions follow typeIds order (image 0, video 1, app 2, audio 3, document 4, zip 5),
        // then the plain file tile at 6; reordering typeIds requires reordering these cases.
        switch (selectedIndex) {
            case 0:
                mIntent.setClass(this,ImageFolderActivity.class);
                break;
            case 1:
                mIntent.setClass(this,VideoFolderActivity.class);
                break;
            case 2:
                mIntent.setClass(this,AppManagerActivity.class);
                break;
            case 3:
                mIntent.setClass(this,MusicFolderActivity.class);
                break;
            case 4:
                mIntent.setClass(this,DocManagerActivity.class);
                break;
            case 5:
                mIntent.setClass(this,ZipFileActivity.class);
                break;
            case 6:
                mIntent.setClass(this,FloderActivity.class);
                break;
        }
        // The index travels as a string, for example "3" for the music tile.
        mIntent.putExtra("from_transfer_index",""+selectedIndex);
        startActivity(mIntent);
        // Clearing the pending tap stops a later ad event from launching the same screen again.
        selectedIndex = -1;
    }
    /**
     * Sends one statistics record whose operation id is the given string.
     */
    private void logEvent(String operateId) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = operateId;
        StatisticsReporter.reportStatistics(bean);
    }

    /**
     * Requests one new ad for module 127 with the two listed ad types, so a later tap can find it
     * through getLoadedAd.
     */
    private void openTransferProgress() {
        WeakReference<Activity> wrActivity = new WeakReference<Activity>(this);
        AdLoader.getInstance().loadAd(wrActivity.get(), 127, 1, null, false, new AdSet.AdType[]{AdTypes.ADTYPE_8_2, AdTypes.ADTYPE_39_2});
    }


    @Override
    protected boolean shouldFinishAfterSend() {
        return false;
    }

    private void registerBusAndListeners() {
        // EventBus rejects registering the same subscriber twice, so each one is checked first.
        if (!EventBus.getDefault().isRegistered(transferSubscriber)) {
            EventBus.getDefault().register(transferSubscriber);
        }
        if (!EventBus.getDefault().isRegistered(adClosedSubscriber)) {
            EventBus.getDefault().register(adClosedSubscriber);
        }
        // Every group load and data change rebuilds the whole grid; after the first scan the image
        // group is reloaded so its count is refreshed.
        mBusListener = new GlobalData() {
            @Override
            public void onFirstScanDone() {
                super.onFirstScanDone();
                GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_IMAGE);
            }

            @Override
            public void onGroupsLoaded(int groupType, List<? extends BaseGroupBean> list) {
                refreshTypeList();
            }

            @Override
            public void onDataChanged() {
                refreshTypeList();
            }
        };
        GlobalFileManager.getInstance().addListener(mBusListener);
        // The APK group is loaded rather than the application flag because the app tile's count is
        // built from the APK count in refreshTypeList.
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_IMAGE);
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_VIDEO);
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_AUDIO);
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_APK);
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_DOCUMENT);
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_ZIPMODEL);
    }

    /**
     * Reports a click for currentAd when an AdClickEvent carries the same slot id; events for
     * other slots are ignored.
     */
    private final MainThreadSubscriber<AdClickEvent> adClosedSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            if (currentAd != null && currentAd.getSlotId() == event.getSlotId()) {
                AdBannerBinder.reportClick(TheApplication.getAppContext(), currentAd);
            }
        }
    };

    private final MainThreadSubscriber<AdClickEvent2> transferSubscriber = new MainThreadSubscriber<AdClickEvent2>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent2 event) {
            // Only the slot-127 event with a pending tap leads anywhere: it records the shown ad
            // with the limiter and opens the category with the no-ad dialog flag set.
            if (event != null && event.getSlotId() == 127) {
                if (selectedIndex != -1) {
                    AdFrequencyLimiter.getInstance().recordAdShown();
                    launchTargetActivity(true);
                }
            }
        }
    };

    /**
     * Builds the seven tiles in typeIds order plus the file tile. The app tile adds APK files to
     * installed apps, so 3 APKs and 40 installed apps show 43.
     */
    private void refreshTypeList() {
        typeItems.clear();
        for (int type : typeIds) {
            if (type == BaseDataBean.FLAG_APPLICATION) {
                addTypeItem(type, GlobalFileManager.getInstance().getCountByType(BaseDataBean.FLAG_APK) + ScreenUtils.getInstalledAppList(TheApplication.getAppContext()).size());
            } else {
                addTypeItem(type, GlobalFileManager.getInstance().getCountByType(type));
            }
        }
        
        // The file tile has no count (-1) and is always added last, which places it at position 6.
        typeItems.add(new TypeItem(-1, getString(R.string.type_file), R.drawable.ic_file));
        updateAdapter();
    }

    /**
     * Maps a category flag to a tile with its label and icon; the count is passed through
     * unchanged.
     */
    public void addTypeItem(int type, int count) {
        TypeItem item = null;
        switch (type) {
            case BaseDataBean.FLAG_IMAGE:
                item = new TypeItem(count, getString(R.string.type_image), R.drawable.ic_image);
                break;
            case BaseDataBean.FLAG_AUDIO:
                item = new TypeItem(count, getString(R.string.type_music), R.drawable.ic_music);
                break;
            case BaseDataBean.FLAG_VIDEO:
                item = new TypeItem(count, getString(R.string.type_video), R.drawable.ic_video);
                break;
            case BaseDataBean.FLAG_ZIPMODEL:
                item = new TypeItem(count, getString(R.string.type_zip), R.drawable.ic_zip);
                break;
            case BaseDataBean.FLAG_DOCUMENT:
                item = new TypeItem(count, getString(R.string.type_doc), R.drawable.ic_doc);
                break;
            case BaseDataBean.FLAG_APPLICATION:
                item = new TypeItem(count, getString(R.string.type_app), R.drawable.ic_app);
                break;
        }
        typeItems.add(item);
    }

    private void updateAdapter() {
        typeAdapter.setItems(typeItems);
        // The spinner is hidden after the first rebuild and is not shown again by later refreshes.
        progressBar.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(transferSubscriber)) {
            EventBus.getDefault().unregister(transferSubscriber);
        }
        if (EventBus.getDefault().isRegistered(adClosedSubscriber)) {
            EventBus.getDefault().unregister(adClosedSubscriber);
        }
        if (mBusListener != null) {
            GlobalFileManager.getInstance().removeListener(mBusListener);
        }
        // Clearing the shared selection and app manager state on destroy means the next visit
        // starts with nothing selected.
        TransferSelectionManager.getInstance().clearAll();
        AppManager.getInstance().clear();
    }

}
