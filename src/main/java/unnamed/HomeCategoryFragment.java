/*
 * Drives a home screen that shows seven category tiles with file counts, internal and SD storage
 * usage, a list of recently received files grouped together, and a file-analysis dialog. onCreate
 * registers event subscribers and creates the storage info. onViewCreated builds the list header,
 * attaches a listener to the shared ReceiveScanner and starts a scan; the scan results fill in the
 * tile counts and the recent groups. A tile tap stores its index in pendingCategory and goes
 * through showCategoryAd. That call either opens the category screen at once or shows an
 * interstitial for slot 127, and the screen is then opened when an AdClickEvent2 for that slot
 * arrives. The analyze button shows a dialog whose looping animation, once the global file data is
 * loaded, leads to FileAnalyzeActivity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.params.AdSet;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.function.fileanalyze.FileAnalyzeActivity;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.transfer.adapter.ReceiveRecentAdapter;
import com.my.file.free.function.transfer.bean.PlaceholderBean;
import com.my.file.free.function.transfer.bean.ReceiveRecentGroupBean;
import com.my.file.free.function.transfer.fragment.receive.ReceiveDirs;
import com.my.file.free.function.transfer.fragment.receive.ReceiveScanner;
import com.my.file.free.function.transfer.fragment.receive.ReceiveStorageInfo;
import com.my.file.free.function.transfer.fragment.receive.ReceiveVideoActivity;
import com.my.file.free.function.transfer.fragment.receive.ReceviceAppActivity;
import com.my.file.free.function.transfer.fragment.receive.ReceviceDocActivity;
import com.my.file.free.function.transfer.fragment.receive.ReceviceImageActivity;
import com.my.file.free.function.transfer.fragment.receive.ReceviceZipActivity;
import com.my.file.free.function.transfer.fragment.receive.ReceviveMusicActivity;
import com.my.file.free.function.transfer.fragment.receive.ReciveFolderActivity;
import com.my.file.free.function.transfer.fragment.receive.ScanListener;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.home.view.HomeItemView;
import com.my.file.free.home.view.HorizontalProgress;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeCategoryFragment extends Fragment {

    /**
     * The most recent ad slot built for slot 127. It is kept so that AdClickEvent handling can
     * match the event's slot id before reporting a click.
     */
    private AdSlot adResult;

    @Override
    public void setUserVisibleHint(boolean paramBoolean) {
        super.setUserVisibleHint(paramBoolean);
        // The refresh runs only when the fragment becomes visible after both onCreate
        // (receiveData) and onViewCreated (contentContainer) have run. updateStorageSection is
        // called first because it re-inflates the views the setters below look up.
        if (paramBoolean && this.receiveData != null && this.contentContainer != null) {
            boolean mIsSdcardMounted = this.receiveData.hasMultipleStorages();
            updateStorageSection(mIsSdcardMounted);
            // Passes free bytes (total - used) and the total; setPhoneUsage turns that back into
            // used / total for display.
            setPhoneUsage(this.receiveData.getInternalTotalSize() - this.receiveData.getInternalUsedSize(), this.receiveData.getInternalTotalSize());
            // The progress bar shows the used fraction: a free ratio of 0.25 gives 0.75.
            setPhoneUsageProgress(1.0f - this.receiveData.getInternalFreeRatio());
            if (mIsSdcardMounted) {
                setSdUsage(this.receiveData.getExternalTotalSize() - this.receiveData.getExternalUsedSize(), this.receiveData.getExternalTotalSize());
                setSdUsageProgress(1.0f - this.receiveData.getExternalFreeRatio());
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(PlaceholderBean paramPlaceholderBean) {
        // This skips the request while a scan is already running. Otherwise it blanks all seven
        // counts until receiveListener.onScanFinished refills them from the new scan.
        if (!ReceiveScanner.getInstance().scanning) {
            this.photoItemView.setItemCount("");
            this.videoItemView.setItemCount("");
            this.appItemView.setItemCount("");
            this.musicItemView.setItemCount("");
            this.docItemView.setItemCount("");
            this.zipItemView.setItemCount("");
            this.downloadItemView.setItemCount("");
            ReceiveScanner.getInstance().scan("");
        }
    }

    private HomeItemView musicItemView;
    private HomeItemView downloadItemView;
    private HomeItemView docItemView;
    private HomeItemView zipItemView;
    private HomeItemView appItemView;
    private ViewGroup contentContainer;
    private HomeItemView photoItemView;
    private HomeItemView videoItemView;
    private ReceiveRecentAdapter categoryAdapter;
    private ImageView magnifyImage;
    private TextView analyzeSourceText;
    private CustomDialog analyzeDialog;
    /**
     * Read by the dialog's dismiss listener: when true, dismissing the dialog opens
     * FileAnalyzeActivity; when false, it only marks the analysis as cancelled. The analyze button
     * sets it to true before each show.
     */
    private boolean openAnalyzeOnDismiss = true;

    @Override
    public void onCreate(@Nullable Bundle paramBundle) {
        super.onCreate(paramBundle);
        File localFile = new File(ReceiveDirs.cachePath);
        if (!localFile.exists()) {
            // mkdir creates only the last path component, so this succeeds only when the parent
            // directory of cachePath already exists.
            localFile.mkdir();
        }

        // EventBus rejects registering the same subscriber twice, so each subscriber is checked
        // first. The two anonymous subscribers deliver the slot-127 ad events handled further
        // down.
        if (!EventBus.getDefault().isRegistered(this.mainThreadStorageListener)) {
            EventBus.getDefault().register(this.mainThreadStorageListener);
        }

        if (!EventBus.getDefault().isRegistered(this.mainThreadImageListener)) {
            EventBus.getDefault().register(this.mainThreadImageListener);
        }
        // Registers this fragment on the application's own bus, which delivers PlaceholderBean
        // events to refreshData.
        TheApplication.getGlobalEventBus().register(this);
        // Created here rather than with the view so that setUserVisibleHint can read it as soon as
        // the view exists.
        this.receiveData = new ReceiveStorageInfo();
    }

    @Override
    public void onDestroy() {
        // Undoes each registration made in onCreate. It also removes the scan listener, so the
        // singleton scanner stops calling into this fragment and its old views.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this.mainThreadStorageListener)) {
            EventBus.getDefault().unregister(this.mainThreadStorageListener);
        }

        if (EventBus.getDefault().isRegistered(this.mainThreadImageListener)) {
            EventBus.getDefault().unregister(this.mainThreadImageListener);
        }

        TheApplication.getGlobalEventBus().unregister(this);
        ReceiveScanner.getInstance().removeListener(this.receiveListener);
    }

    private CircleRotateAnimation scanAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_category, viewgroup, false);
    }

    private ReceiveStorageInfo receiveData;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The tiles and the storage section live in a header inflated without a parent, and the
        // header is added above the recent-files list below.
        View headView = View.inflate(getContext(), R.layout.home_receive_view, null);

        ImageLoader2.init(getActivity().getApplicationContext());

        // ImageLoader2 is initialized with the application context and binds this fragment only
        // once, even when the view is created again.
        if (!ImageLoader2.getInstance().isBound(this))
            ImageLoader2.getInstance().bind(this);
        this.photoItemView = ((HomeItemView) headView.findViewById(R.id.fl_main_category_photo));
        if (this.photoItemView != null) {
            this.photoItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tile indexes 0 to 6 match both the cases in openCategoryActivity and the
                    // positions in the scanner's count list.
                    HomeCategoryFragment.this.pendingCategory = 0;
                    HomeCategoryFragment.this.showCategoryAd();
                }
            });
        }

        this.videoItemView = ((HomeItemView) headView.findViewById(R.id.fl_main_category_video));
        if (this.videoItemView != null) {
            this.videoItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeCategoryFragment.this.pendingCategory = 1;
                    HomeCategoryFragment.this.showCategoryAd();
                }
            });
        }

        this.appItemView = ((HomeItemView) headView.findViewById(R.id.fl_main_category_app));
        if (this.appItemView != null) {
            this.appItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeCategoryFragment.this.pendingCategory = 2;
                    HomeCategoryFragment.this.showCategoryAd();
                }
            });
        }

        this.musicItemView = ((HomeItemView) headView.findViewById(R.id.fl_main_category_music));

        if (this.musicItemView != null) {
            this.musicItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeCategoryFragment.this.pendingCategory = 3;
                    HomeCategoryFragment.this.showCategoryAd();
                }
            });
        }

        this.docItemView = ((HomeItemView) headView.findViewById(R.id.fl_main_category_doc));

        if (this.docItemView != null) {
            this.docItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeCategoryFragment.this.pendingCategory = 4;
                    HomeCategoryFragment.this.showCategoryAd();
                }
            });
        }

        this.zipItemView = ((HomeItemView) headView.findViewById(R.id.fl_main_category_zip));
        if (this.zipItemView != null) {
            this.zipItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeCategoryFragment.this.pendingCategory = 5;
                    HomeCategoryFragment.this.showCategoryAd();
                }
            });
        }

        this.downloadItemView = ((HomeItemView) headView.findViewById(R.id.fl_main_category_download));

        if (this.downloadItemView != null) {
            this.downloadItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeCategoryFragment.this.pendingCategory = 6;
                    HomeCategoryFragment.this.showCategoryAd();
                }
            });
        }

        // Host for the storage section. It stays empty until updateStorageSection inflates into
        // it.
        this.contentContainer = ((ViewGroup) headView.findViewById(R.id.middle_content_container));

        ListView listView = (ListView) view.findViewById(R.id.home_list_view);
        listView.addHeaderView(headView);
        categoryAdapter = new ReceiveRecentAdapter(getActivity());
        listView.setAdapter(categoryAdapter);


        // A re-created view would otherwise leave the previous listener attached and still
        // updating the old tile views.
        if (this.receiveListener != null) {
            ReceiveScanner.getInstance().removeListener(this.receiveListener);
        }
        this.receiveListener = new ScanListener() {
            @Override
            public void onScanFinished(List<BaseDataBean> datasets) {
                // Recent files are regrouped from the full result set on every finished scan and
                // replace the adapter's groups.
                HomeCategoryFragment.this.categoryAdapter.updateGroups(HomeCategoryFragment.this.buildRecentGroups(datasets));
                List<Integer> countList = ReceiveScanner.getInstance().getCounts();
                if (countList != null) {
                    int count = countList.size();
                    // Count i belongs to tile i. Entries past index 6 are ignored, and a shorter
                    // list leaves the remaining tiles as they were, blank after refreshData.
                    for (int i = 0; i < count; ++i) {
                        switch (i) {
                            case 0:
                                HomeCategoryFragment.this.photoItemView.setItemCount(String.valueOf(countList.get(i)));
                                break;
                            case 1:
                                HomeCategoryFragment.this.videoItemView.setItemCount(String.valueOf(countList.get(i)));
                                break;
                            case 2:
                                HomeCategoryFragment.this.appItemView.setItemCount(String.valueOf(countList.get(i)));
                                break;
                            case 3:
                                HomeCategoryFragment.this.musicItemView.setItemCount(String.valueOf(countList.get(i)));
                                break;
                            case 4:
                                HomeCategoryFragment.this.docItemView.setItemCount(String.valueOf(countList.get(i)));
                                break;
                            case 5:
                                HomeCategoryFragment.this.zipItemView.setItemCount(String.valueOf(countList.get(i)));
                                break;
                            case 6:
                                HomeCategoryFragment.this.downloadItemView.setItemCount(String.valueOf(countList.get(i)));
                                break;
                        }
                    }
                }

            }

            @Override
            public void onScanStart() {
            }
        };

        ReceiveScanner.getInstance().addListener(this.receiveListener);
        // Every view creation starts a fresh scan of the same root argument that refreshData uses.
        ReceiveScanner.getInstance().scan("");
    }

    private ScanListener receiveListener;

    /**
     * Clearing the container before inflating keeps repeated calls from stacking copies of the
     * storage section. The SD block is GONE (8) when there is a single storage and VISIBLE (0)
     * otherwise, and the analyze button is wired again on each rebuild.
     */
    public void updateStorageSection(boolean paramBoolean) {
        if (this.contentContainer != null) {
            this.contentContainer.removeAllViews();
            View.inflate(getContext(), R.layout.home_subview_nosdcard, this.contentContainer);
            if (!paramBoolean)
                this.contentContainer.findViewById(R.id.sd_storage).setVisibility(8);
            else
                this.contentContainer.findViewById(R.id.sd_storage).setVisibility(0);

            this.contentContainer.findViewById(R.id.home_button_analyze).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    HomeCategoryFragment.this.openAnalyzeOnDismiss = true;
                    HomeCategoryFragment.this.analyzeCancelled = false;
                    HomeCategoryFragment.this.showAnalyzeDialog();
                }
            });

        }
    }

    /**
     * Opens the tapped category, showing a slot-127 interstitial first when the frequency limiter
     * allows one and a loaded ad is available. A loaded ad is taken from the loader's cache and
     * removed, so each one is used at most once, and only its first bundle is used. When there is
     * no loaded ad, no bundle, no slot, or the slot is not an AdMob, Facebook or MoPub
     * interstitial, a new ad is requested for the next tap and the category opens at once. After
     * an interstitial is shown, the screen is opened by the AdClickEvent2 subscriber.
     */
    private void showCategoryAd() {
        boolean enableAd = AdFrequencyLimiter.getInstance().shouldShowAd();
        if (enableAd) {
            AdLoadEvent localAdLoadEvent = AdLoader.getInstance().getLoadedAd(127);
            if (localAdLoadEvent != null) {
                ArrayList<AdBundle> adBundleList = localAdLoadEvent.getAdBundles();
                AdModuleInfoBean adInfo = localAdLoadEvent.getModuleInfo();
                AdLoader.getInstance().removeLoadedAd(127);
                AdLoader.getInstance().removeLoadedAd(127);

                if ((adBundleList != null) && (adBundleList.size() > 0)){
                    AdBundle paramAdBundle = adBundleList.get(0);
                    AdSlot tempResult = AdFactory.createAdSlot(127, paramAdBundle,adInfo);
                    if (tempResult == null) {
                        requestCategoryAd();
                        openCategoryActivity(false);
                    } else {
                        // Kept so that the AdClickEvent subscriber can tie a later event to this
                        // slot.
                        this.adResult = tempResult;
                        if (tempResult.isAdMobInterstitial()) {
                            tempResult.getAdMobInterstitial().show();
                            AdBannerBinder.reportShow(getActivity(), tempResult);
                            reportEvent("t000_AD_fenlei");
                        } else if (tempResult.isFacebookInterstitial()) {
                            tempResult.getFacebookInterstitial().show();
                            AdBannerBinder.reportShow(getActivity(), tempResult);
                            reportEvent("t000_AD_fenlei");
                        } else if (tempResult.isMoPubInterstitial()) {
                            tempResult.getMopubInterstitial().show();
                            AdBannerBinder.reportShow(getActivity(), tempResult);
                            reportEvent("t000_AD_fenlei");
                        } else {
                            requestCategoryAd();
                            openCategoryActivity(false);
                        }
                    }
                } else {
                    requestCategoryAd();
                    openCategoryActivity(false);
                }
            } else {
                requestCategoryAd();
                openCategoryActivity(false);
            }
        } else openCategoryActivity(false);

    }

    /**
     * Reports a click only when the event's slot id matches the slot most recently stored in
     * adResult. Events for other slots are ignored.
     */
    private final MainThreadSubscriber<AdClickEvent> mainThreadImageListener = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent paramAnonymousAdClickEvent) {
            if ((adResult != null) && (adResult.getSlotId() == paramAnonymousAdClickEvent.getSlotId())) {
                AdBannerBinder.reportClick(TheApplication.getAppContext(), adResult);
            }
        }
    };

    /**
     * Maps pendingCategory 0 to 6 to one category screen each, then resets the value to -1 so that
     * a later ad event cannot open it again. The no-ad extra is added only when the call comes
     * from the AdClickEvent2 path, which passes true.
     */
    private void openCategoryActivity(boolean paramBoolean) {
        Intent intent = new Intent();
        if (paramBoolean) {
            intent.putExtra(NoAdDialogManager.needShowNoAdKey, true);
        }

        switch (pendingCategory) {
            case 0:
                intent.setClass(getContext(), ReceviceImageActivity.class);
                pendingCategory = -1;
                break;
            case 1:
                intent.setClass(getContext(), ReceiveVideoActivity.class);
                pendingCategory = -1;
                break;
            case 2:
                intent.setClass(getContext(), ReceviceAppActivity.class);
                pendingCategory = -1;
                break;
            case 3:
                intent.setClass(getContext(), ReceviveMusicActivity.class);
                pendingCategory = -1;
                break;
            case 4:
                intent.setClass(getContext(), ReceviceDocActivity.class);
                pendingCategory = -1;
                break;
            case 5:
                intent.setClass(getContext(), ReceviceZipActivity.class);
                pendingCategory = -1;
                break;
            case 6:
                intent.setClass(getContext(), ReciveFolderActivity.class);
                pendingCategory = -1;
        }
        startActivity(intent);
    }



    /**
     * Asks the loader to fill slot 127 with one ad of either listed type, so a later
     * showCategoryAd call can find it through getLoadedAd.
     */
    private void requestCategoryAd() {
        WeakReference localWeakReference = new WeakReference<>(getActivity());
        AdLoader.getInstance().loadAd((Activity)localWeakReference.get(), 127, 1, null, false, new AdSet.AdType[]{ AdTypes.ADTYPE_8_2, AdTypes.ADTYPE_39_2 });
    }

    /**
     * The dialog size is 7/9 of the screen width and 13/32 of its height, with 1080 x 1920 used
     * when the screen size is unknown; for that fallback, setGravity receives 840 and 780. The
     * dialog is not cancelable, so it closes only through the animation-end path below.
     */
    private void showAnalyzeDialog() {
        int mScreenWidth = ScreenUtils.getScreenWidth();
        int mScreenHeight = ScreenUtils.getScreenHeight();
        if ((mScreenWidth <= 0) || (mScreenHeight <= 0)) {
            mScreenWidth = 1080;
            mScreenHeight = 1920;
        }
        int i = (int) (mScreenWidth * 0.7777778F);
        int j = (int) (mScreenHeight * 0.40625F);
        this.analyzeDialog = new CustomDialog.Builder(getActivity()).setLayout(R.layout.file_analyze_dialog).setGravity(i, j).setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface paramAnonymousDialogInterface) {
                // The animation repeats indefinitely, so a dismissal by any other route would
                // otherwise leave it running on the image.
                if (HomeCategoryFragment.this.scanAnimation != null) {
                    HomeCategoryFragment.this.scanAnimation.cancel();
                }
                if (HomeCategoryFragment.this.openAnalyzeOnDismiss) {
                    HomeCategoryFragment.this.analyzeCancelled = false;
                    // With openAnalyzeOnDismiss true, each dismissal opens the analysis screen.
                    HomeCategoryFragment.this.startActivity(new Intent(HomeCategoryFragment.this.getActivity(), FileAnalyzeActivity.class));
                } else {
                    HomeCategoryFragment.this.analyzeCancelled = true;
                }
            }
        })
                .build();


        this.magnifyImage = ((ImageView) this.analyzeDialog.findView(R.id.magnifying_class));
        this.analyzeSourceText = ((TextView) this.analyzeDialog.findView(R.id.analyzer_src));

        if (this.magnifyImage != null) {
            // Starts the rotating status text alongside the animation. The start time below
            // measures the minimum run.
            TheApplication.postRunnable(this.messageTicker);
            long l1 = System.currentTimeMillis();
            // The animation is built from the image's measured size, which is whatever it was at
            // this point before the dialog is shown.
            this.scanAnimation = new CircleRotateAnimation(ScreenUtils.dpToPx(8), this.magnifyImage.getMeasuredWidth(), this.magnifyImage.getMeasuredHeight());
            this.scanAnimation.setDuration(1200L);
            // A repeat count of -1 is Animation.INFINITE, so the animation ends only when
            // onAnimationRepeat cancels it. Cancelling fires onAnimationEnd, which dismisses the
            // dialog and so triggers the dismiss listener above.
            this.scanAnimation.setRepeatCount(-1);
            this.scanAnimation.setInterpolator(new LinearInterpolator());
            this.magnifyImage.startAnimation(scanAnimation);
            this.scanAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation paramAnonymousAnimation) {
                    // The isShowing check avoids dismissing a dialog that is already closed when
                    // the end callback fires again.
                    if (HomeCategoryFragment.this.analyzeDialog != null && HomeCategoryFragment.this.analyzeDialog.isShowing())
                        HomeCategoryFragment.this.analyzeDialog.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation paramAnonymousAnimation) {
                    // Stop once the scan is done and the animation has run for at least three seconds
                    if ((GlobalFileManager.getInstance().isLoaded()) && (System.currentTimeMillis() - l1 > 3000L)) {
                        HomeCategoryFragment.this.scanAnimation.cancel();
                        // Resetting the index to 2 makes the next dialog's first tick step it to
                        // 3, which shows message 3 % 3 = 0 first.
                        HomeCategoryFragment.this.messageIndex = 2;
                        TheApplication.removeRunnable(HomeCategoryFragment.this.messageTicker);
                    }
                }

                @Override
                public void onAnimationStart(Animation paramAnonymousAnimation) {
                }
            });
        }
        this.analyzeDialog.show();
    }

    private int[] progressSteps = {1, 2, 4, 3, 6, 5, 8};

    /**
     * -1 means no tile tap is waiting. Both openCategoryActivity and the AdClickEvent2 subscriber
     * rely on that value.
     */
    private int pendingCategory = -1;
    private String[] scanMessages = {"Memory detection...", "Scanning for new files...", "Scanning for large files..."};
    /**
     * Starts at 2 so that the first tick shows scanMessages[0].
     */
    int messageIndex = 2;
    private Runnable messageTicker = new Runnable() {
        @Override
        public void run() {
            Activity activity = HomeCategoryFragment.this.getActivity();
            if (HomeCategoryFragment.this.analyzeSourceText != null && activity != null) {
                // The text must be changed on the UI thread. This reschedules itself until removed
                // in onAnimationRepeat or the fragment is detached.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeCategoryFragment.this.messageIndex = 1 + HomeCategoryFragment.this.messageIndex;
                        // The index only grows and is taken mod 3, so the messages cycle 0, 1, 2,
                        // 0 every 500 ms.
                        HomeCategoryFragment.this.analyzeSourceText.setText(HomeCategoryFragment.this.scanMessages[(HomeCategoryFragment.this.messageIndex % 3)]);
                        TheApplication.postDelayed(HomeCategoryFragment.this.messageTicker, 500L);
                    }
                });
            }
        }
    };
    /**
     * Set to true by a dismissal that did not open the analysis screen, and cleared by the analyze
     * button and by dismissals that did.
     */
    private boolean analyzeCancelled = false;

    private final MainThreadSubscriber<AdClickEvent2> mainThreadStorageListener = new MainThreadSubscriber<AdClickEvent2>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent2 paramAnonymousAdClickEvent2) {
            // This acts only on slot 127 and only while a tile tap is pending, so events with no
            // pending category do nothing. It records a shown ad with the frequency limiter and
            // opens the category with the no-ad extra.
            if ((paramAnonymousAdClickEvent2 != null) && (paramAnonymousAdClickEvent2.getSlotId() == 127) && (HomeCategoryFragment.this.pendingCategory != -1)) {
                AdFrequencyLimiter.getInstance().recordAdShown();
                HomeCategoryFragment.this.openCategoryActivity(true);
            }

        }
    };

    /**
     * The first argument is free bytes and the second is the total, so the text reads used /
     * total. For example, a free value of 24 out of 64 is shown as the formatted 40 followed by "
     * / " and the formatted 64. contentContainer must already be set.
     */
    @SuppressLint({"SetTextI18n"})
    public void setPhoneUsage(long paramLong1, long paramLong2) {
        TextView localTextView = (TextView) this.contentContainer.findViewById(R.id.home_phone_usage_size);
        if (localTextView != null) {
            String localObject = FileSizeFormatter2.format(paramLong2 - paramLong1);
            localTextView.setText(localObject + " / " + FileSizeFormatter2.format(paramLong2));
        }
    }

    public void setPhoneUsageProgress(float paramFloat) {
        HorizontalProgress localObject = (HorizontalProgress) this.contentContainer.findViewById(R.id.home_phone_usage_view);
        if (localObject != null) {
            // The style switches once more than 80% is used, and the bar animates to the new value
            // over 2 seconds.
            localObject.setStyle(paramFloat > 0.8F);
            localObject.animateProgress(paramFloat, 2000L);
        }

    }

    /**
     * Same free/total contract as setPhoneUsage, written to the SD usage text.
     */
    @SuppressLint({"SetTextI18n"})
    public void setSdUsage(long paramLong1, long paramLong2) {
        TextView localTextView = (TextView) this.contentContainer.findViewById(R.id.home_sd_usage_size);
        if (localTextView != null) {
            String localObject = FileSizeFormatter2.format(paramLong2 - paramLong1);
            localTextView.setText(localObject + " / " + FileSizeFormatter2.format(paramLong2));
        }
    }

    /**
     * Same 80% style threshold and 2-second animation as the phone bar.
     */
    public void setSdUsageProgress(float paramFloat) {
        HorizontalProgress localObject = (HorizontalProgress) this.contentContainer.findViewById(R.id.home_sd_usage_view);
        if (localObject != null) {
            localObject.setStyle(paramFloat > 0.8F);
            localObject.animateProgress(paramFloat, 2000L);
        }
    }

    /**
     * Only beans flagged latest are grouped. The inner loop does not stop at the first match, so a
     * bean is added to every existing group that accepts it, and a new group is started only when
     * none does. Groups are listed in the order their first bean appears.
     */
    private List<ReceiveRecentGroupBean> buildRecentGroups(List<BaseDataBean> datasets) {
        List<ReceiveRecentGroupBean> localArrayList = new ArrayList<>();
        for (BaseDataBean dataBean : datasets) {
            if (dataBean.latest) {
                boolean fallInGroup = false;
                for (ReceiveRecentGroupBean localReceiveRecentGroupBean : localArrayList) {
                    if (localReceiveRecentGroupBean.isGroupOf(dataBean)) {
                        fallInGroup = true;
                        localReceiveRecentGroupBean.addChild(dataBean);
                    }
                }
                if (!fallInGroup)
                    localArrayList.add(new ReceiveRecentGroupBean(dataBean));
            }
        }
        return localArrayList;
    }

    /**
     * Wraps the event id in a new statistics bean and hands it to StatisticsReporter.
     */
    private void reportEvent(String paramString) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = paramString;
        StatisticsReporter.reportStatistics(statisticsBean);
    }

}
