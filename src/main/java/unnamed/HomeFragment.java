/*
 * Runs the home screen: a list whose header holds seven category tiles, storage usage bars and an
 * analyze button, and whose body mixes recent-file groups with native ads. A presenter built in
 * onCreate pushes counts, storage figures and recent groups back through the StorageView
 * callbacks. Each new recent list, and each ad that arrives once recent groups exist, rebuilds one
 * merged list for the adapter. Ads arrive through EventBus subscribers registered in onCreate and
 * unregistered in onDestroy, and the sticky ad config sets the insertion rules and starts the
 * first home ad request. Category tiles and the analyze button first try a cached interstitial and
 * open their screen only when that slot's event arrives; with no interstitial they open it at
 * once.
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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.view.adview.HomeBallAdView;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.eventbus.RefreshEvent;
import com.my.file.free.function.apkmanager.AppManagerActivity;
import com.my.file.free.function.docmanager.DocManagerActivity;
import com.my.file.free.function.download.DownloadFileActivity;
import com.my.file.free.function.fileanalyze.FileAnalyzeActivity;
import com.my.file.free.function.image.ImageFolderActivity;
import com.my.file.free.function.music.MusicFolderActivity;
import com.my.file.free.function.noad.AdsRemovedEvent;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.video.VideoFolderActivity;
import com.my.file.free.function.zipfile.ZipFileActivity;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.RecentGroupBean;
import com.my.file.free.home.view.HomeItemView;
import com.my.file.free.home.view.HorizontalProgress;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.LogUtil;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements StorageContract.StorageView {

    /**
     * Header slot that receives the HomeBallAdView; it is hidden whenever ads have been removed.
     */
    private RelativeLayout adContainer;
    private ViewGroup listPicContainer;

    /**
     * Category tiles in the list header. Each click stores its index in pendingCategory and goes
     * through showCategoryAd, and setValue writes their item counts.
     */
    private HomeItemView photoItem;

    private HomeItemView appItem;

    private HomeItemView musicItem;

    private HomeItemView videoItem;

    private HomeItemView zipItem;

    private HomeItemView docItem;

    private HomeItemView downloadItem;
    /**
     * Endless rotation on the analyze dialog's icon. Cancelling it ends the animation, whose end
     * callback dismisses the dialog.
     */
    private CircleRotateAnimation scanAnimation;
    private CustomDialog analyzeDialog;
    private ImageView analyzerIcon;
    private TextView analyzerStatusText;

    /**
     * Rebuilt on every setHasExternalStorage call; clickSubscriberRefresh clicks it from code, so
     * it must exist before a RefreshEvent arrives.
     */
    View analyzeButton;
    private StorageContract.Presenter presenter;

    private RecentAdapter adapter;
    /**
     * Cap on home ads added through addAdGroup. The first config item's maxCount replaces it, and
     * 99 remains when the config has no usable item.
     */
    private long adShownLimit = 99; // default to a large limit
    private ViewGroup middleContainer;
    /**
     * Last interstitial taken from the cache, kept so clickSubscriber can report a click whose
     * slot id matches it.
     */
    private AdSlot pendingAd;
    /**
     * Time of the last home ad request or arrival. Scrolling asks for another ad only after
     * adIntervalMs has passed since this time.
     */
    private long lastAdTime;
    /**
     * Index of the first ad in the merged list, read from the config's firstPosition on each
     * rebuild.
     */
    private int adBaseCount;
    /**
     * Start of the current ten-minute ad period; onResume resets it and drops all home ads once
     * the period has run out.
     */
    private long createTime;
    /**
     * Number of home ads added so far, compared against adShownLimit before scrolling requests
     * more. onResume's reset does not clear it.
     */
    private int adShownCount;
    /**
     * Recent-file groups from the presenter, kept unchanged so that every rebuild starts from a
     * list without ads.
     */
    private List<RecentGroupBean> recentGroups = new ArrayList<>();
    /**
     * The list handed to the adapter: recentGroups sorted by time, with ad groups spliced in. It
     * is cleared and refilled on each rebuild.
     */
    private ArrayList<RecentGroupBean> mergedGroups = new ArrayList<>();
    /**
     * Home ads in arrival order. Index 0 goes at the first ad position, and each later one goes a
     * fixed step further down.
     */
    private List<RecentGroupBean> adGroups = new ArrayList<>();
    /**
     * List positions the adapter reported as deleted. Each rebuild marks content ads found at
     * these positions as deleted again.
     */
    private List<Integer> adPositions = new ArrayList<>();
    /**
     * Minimum gap in milliseconds between home ad requests triggered by scrolling.
     */
    private long adIntervalMs = 10000;
    /**
     * Latest config from the sticky event. When it is null, refreshRecentList puts the first ad at
     * the top and computes no spacing.
     */
    private AdConfig adConfig;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter calls back into the StorageView methods below, and onResume asks it to
        // load.
        presenter = new StoragePresenter(this, new ContextStorageSource(getActivity()));
        // adConfigSubscriber and adRefreshSubscriber are sticky, so a config or refresh event
        // posted earlier is delivered during register. This can call requestHomeAd or
        // showHomeBallAd before onCreate returns.
        EventBus.getDefault().register(adRefreshSubscriber);
        EventBus.getDefault().register(adConfigSubscriber);
        EventBus.getDefault().register(analyzeFinishedSubscriber);
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(clickSubscriberRefresh);

        // clickSubscriber is the only subscriber registered here behind a check.
        if (!EventBus.getDefault().isRegistered(clickSubscriber)) {
            EventBus.getDefault().register(clickSubscriber);
        }

        // used to reload the home ads after a while
        createTime = System.currentTimeMillis();
        // Preloads the analyze and category interstitials so they are cached by the time the user
        // taps.
        requestAnalyzeAd();
        requestCategoryAd();
    }

    /**
     * 解析MainEvent<AdConfig>用户信息事件，保存配置信息
     */
    private final MainThreadSubscriber<AdConfig> adConfigSubscriber = new MainThreadSubscriber<AdConfig>() {

        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdConfig event) {
            // A null event still replaces the stored config with null, but only a real config
            // starts a home ad request.
            applyAdConfig(event);
            if (event != null) {
                requestHomeAd();
            }
        }
    };

    /**
     * Only the first config item is read. Its maxCount becomes the cap on home ads.
     */
    private void applyAdConfig(AdConfig event) {
        adConfig = event;
        if (adConfig != null && adConfig.getItems() != null && adConfig.getItems().size() > 0 && adConfig.getItems().get(0) != null) {
            adShownLimit = adConfig.getItems().get(0).getMaxCount();
        }
    }

    private void requestHomeAd() {
        // Registered when first needed, so the load result posted as an AdLoadEvent has a
        // receiver.
        if (!EventBus.getDefault().isRegistered(adLoadedSubscriber)) {
            EventBus.getDefault().register(adLoadedSubscriber);
        }

        // Maps the native card layout's view ids for the MoPub static renderer used by slot 115.
        ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.mopub_native_card)
                .iconImageId(R.id.ad_mopub_icon)
                .mainImageId(R.id.ad_mopub_imag)
                .titleId(R.id.ad_mopub_title)
                .textId(R.id.ad_mopub_src)
                .callToActionId(R.id.ad_mopub_detials);
        MoPubStaticNativeAdRenderer moPubViewBinder = new MoPubStaticNativeAdRenderer(builder.build());

        MoPubAdConfig moPubNativeConfig = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(moPubViewBinder, null));
        // Asks for one ad for slot 115. The result arrives asynchronously in adLoadedSubscriber,
        // not as a return value.
        AdLoader.getInstance().loadAd(115, 1, moPubNativeConfig, false, new AdSet.AdType[]{
                AdTypes.ADTYPE_8_3,
                AdTypes.ADTYPE_39_3,
                AdTypes.ADTYPE_0_ANY
        });
    }

    private final MainThreadSubscriber<AdLoadEvent> adLoadedSubscriber = new MainThreadSubscriber<AdLoadEvent>() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdLoadEvent event) {
            int type = event.getSlotId();
            // After ads are removed, late results for any slot are dropped here.
            if (TheApplication.adsRemoved) {
                return;
            }
            if (type == 115) {
                ArrayList<AdBundle> adBundles = event.getAdBundles();
                AdModuleInfoBean adModuleInfoBean = event.getModuleInfo();
                // Takes the result out of the loader's cache so the same ad is not handed out
                // twice.
                AdLoader.getInstance().removeLoadedAd(type);

                if (adBundles != null && adBundles.size() > 0) {
                    // Only the first bundle is used. createAdSlot may return null, and the
                    // branches below check for that after the show report.
                    final AdSlot adSlot = AdFactory.createAdSlot(type, adBundles.get(0), adModuleInfoBean);
                    AdBannerBinder.reportShow(getActivity(), adSlot);

                    // Every kind checked here becomes a list entry except the cs banner kind,
                    // which is only logged. A kind matching none of the checks is skipped.
                    if (adSlot != null) {
                        if (adSlot.isAdMobBanner()) {
                            LogUtil.debug("首页广告 ", "广告瀑布流类型 admob banner ad");
                            addAdGroup(adSlot);
                        } else if (adSlot.isAdMobContent()) {
                            LogUtil.debug("首页广告 ", "广告瀑布流类型 admob native ad");
                            addAdGroup(adSlot);
                        } else if (adSlot.isAdMobAppInstall()) {
                            addAdGroup(adSlot);
                        } else if (adSlot.isMoPubNative()) {
                            LogUtil.debug("首页广告 ", "广告瀑布流类型 mopub native ad");
                            addAdGroup(adSlot);
                        } else if (adSlot.isMoPubBanner()) {
                            LogUtil.debug("首页广告 ", "广告瀑布流类型 MoPub banner ad");
                            addAdGroup(adSlot);
                        } else if (adSlot.isCsMoPubBanner()) {
                            LogUtil.debug("首页广告 ", "广告瀑布流类型 cs banner ad");
                        } else if (adSlot.isAppCenterAd()) {
                            addAdGroup(adSlot);
                            LogUtil.debug("首页广告 ", "广告瀑布流类型 cs app ad");
                        }
                    }
                }
            }
        }
    };

    private void addAdGroup(AdSlot adSlot) {
        // Stamping the time here holds off scroll-triggered requests for another adIntervalMs,
        // even though the request that produced this ad already set it.
        lastAdTime = System.currentTimeMillis();
        adShownCount++;
        RecentGroupBean groupBean = new RecentGroupBean();
        groupBean.setAdViewBean(adSlot);
        // The banner and native flags let the adapter pick a row layout for the ad.
        groupBean.setBannerAd(adSlot.isAdMobBanner());
        groupBean.setNativeAd(adSlot.isAdMobContent());
        groupBean.setAdFlag(adSlot.getType());
        adGroups.add(groupBean);
        // Before the presenter has delivered recent groups, the ad only waits in adGroups, and
        // setRecentGroups merges it later.
        if (recentGroups.size() > 0) {
            LogUtil.debug("首页广告瀑布流类型 ", "说明初始化完毕了");
            refreshRecentList();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The header is inflated on its own and attached as the ListView header, so the tiles and
        // storage bars scroll with the recent list.
        View headerContentView = View.inflate(getContext(), R.layout.home_left_header_view, null);
        // The loader is initialised with the application context and this fragment is registered
        // once; onDestroy unregisters it.
        ImageLoader2.init(getActivity().getApplicationContext());
        if (!ImageLoader2.getInstance().isRegistered(this)) {
            ImageLoader2.getInstance().register(this);
        }
        photoItem = headerContentView.findViewById(R.id.fl_main_category_photo);
        if (photoItem != null) {
            photoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Indices 0 to 6 must match the switch in openCategoryPage: photo, video, app,
                    // music, doc, zip, download.
                    pendingCategory = 0;
                    showCategoryAd();
                }
            });
        }
        videoItem = headerContentView.findViewById(R.id.fl_main_category_video);
        if (videoItem != null) {
            videoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingCategory = 1;
                    showCategoryAd();
                }
            });
        }
        appItem = headerContentView.findViewById(R.id.fl_main_category_app);
        if (appItem != null) {
            appItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingCategory = 2;
                    showCategoryAd();
                }
            });
        }
        musicItem = headerContentView.findViewById(R.id.fl_main_category_music);
        if (musicItem != null) {
            musicItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingCategory = 3;
                    showCategoryAd();
                }
            });
        }

        docItem = headerContentView.findViewById(R.id.fl_main_category_doc);
        if (docItem != null) {
            docItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingCategory = 4;
                    showCategoryAd();

                }
            });
        }

        zipItem = headerContentView.findViewById(R.id.fl_main_category_zip);
        if (zipItem != null) {
            zipItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingCategory = 5;
                    showCategoryAd();
                }
            });
        }

        downloadItem = headerContentView.findViewById(R.id.fl_main_category_download);
        if (downloadItem != null) {
            downloadItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingCategory = 6;
                    showCategoryAd();
                }
            });
        }
        adContainer = headerContentView.findViewById(R.id.fl_main_category_ad);
        middleContainer = headerContentView.findViewById(R.id.middle_content_container);

        ListView listView = view.findViewById(R.id.home_list_view);
        listView.addHeaderView(headerContentView);
        listPicContainer = headerContentView.findViewById(R.id.middle_listpic_container);
        // This container is hidden when the view is built, and nothing else in this class changes
        // its visibility.
        listPicContainer.setVisibility(View.GONE);

        // The adapter shows mergedGroups, so rows come only from refreshRecentList calls.
        adapter = new RecentAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Example: with adSpacing 3 and one ad loaded, 3 - 1 > 1 allows a request after 10
                // s. With two ads loaded, 2 > 2 fails and no more ads are requested.
                if (System.currentTimeMillis() - lastAdTime > adIntervalMs && adSpacing - 1 > adGroups.size()) {
                    if (adShownCount < adShownLimit) {
                        lastAdTime = System.currentTimeMillis();
                        if (!TheApplication.adsRemoved) {
                            requestHomeAd();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        // The reported position is later used as an index into mergedGroups.
        adapter.setListener(new RecentAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                adPositions.add(position);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads counts, storage figures and recent groups on every resume.
        presenter.loadData();
        // reload ad after 10 minutes
        if (System.currentTimeMillis() - createTime > 600000L) {
            createTime = System.currentTimeMillis();
            mergedGroups.clear();
            adGroups.clear();
            adPositions.clear();
            lastAdTime = System.currentTimeMillis();
            requestHomeAd();
        }
    }


    /**
     * Receives the event on `this`, which onCreate registers. It only hides the header ad slot,
     * and only if the global flag is already set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void releaseAd(AdsRemovedEvent event) {
        if (TheApplication.adsRemoved) {
            if (adContainer != null) {
                adContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releases the presenter and the adapter's registrations, which are tied to the view and
        // not to the fragment.
        presenter.unregister();
        adapter.unregisterEvents();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
        analyzeDialog = null;
        // Stops the text cycle of the analyze dialog so it does not keep reposting itself after
        // the fragment is gone.
        TheApplication.removeCallbacks(loadingRunnable);
        ImageLoader2.getInstance().unregister(this);
        if (EventBus.getDefault().isRegistered(adRefreshSubscriber)) {
            EventBus.getDefault().unregister(adRefreshSubscriber);
        }
        if (EventBus.getDefault().isRegistered(adConfigSubscriber)) {
            EventBus.getDefault().unregister(adConfigSubscriber);
        }

        if (EventBus.getDefault().isRegistered(clickSubscriber)) {
            EventBus.getDefault().unregister(clickSubscriber);
        }

        if (EventBus.getDefault().isRegistered(adLoadedSubscriber)) {
            EventBus.getDefault().unregister(adLoadedSubscriber);
        }
        if (EventBus.getDefault().isRegistered(clickSubscriberRefresh)) {
            EventBus.getDefault().unregister(clickSubscriberRefresh);
        }
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(analyzeFinishedSubscriber);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Each type flag writes its count as text into its tile. Any other flag is ignored.
     */
    @Override
    public void setValue(int type, int count) {
        switch (type) {
            case BaseDataBean.FLAG_IMAGE: {// Image
                photoItem.setItemCount(count + "");
                break;
            }

            case BaseDataBean.FLAG_AUDIO: {// Music
                musicItem.setItemCount(count + "");
                break;
            }
            case BaseDataBean.FLAG_VIDEO: {// Video
                videoItem.setItemCount(count + "");
                break;
            }
            case BaseDataBean.FLAG_ZIPMODEL:
                zipItem.setItemCount(count + "");//Zip
                break;
            case BaseDataBean.FLAG_DOCUMENT: {// Document
                docItem.setItemCount(count + "");
                break;
            }
            case BaseDataBean.FLAG_DOWNLOAD: {// Download
                downloadItem.setItemCount(count + "");
                break;
            }
            case BaseDataBean.FLAG_APPLICATION:
                appItem.setItemCount(count + "");//App
                break;
            default:
                break;
        }
    }

    @Override
    public void setHasExternalStorage(boolean has) {
        // Throws away the previous middle views and inflates new ones. The storage rows and the
        // analyze button looked up later all come from this inflate.
        if (middleContainer != null) {
            middleContainer.removeAllViews();
            View.inflate(getContext(), R.layout.home_subview_nosdcard, middleContainer);

            if (!has) {
                middleContainer.findViewById(R.id.sd_storage).setVisibility(View.GONE);
            } else {
                middleContainer.findViewById(R.id.sd_storage).setVisibility(View.VISIBLE);
            }
            analyzeButton = middleContainer.findViewById(R.id.home_button_analyze);
            analyzeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the interstitial that follows as coming from this button, so
                    // analyzeFinishedSubscriber knows to open the analysis screen afterwards.
                    fromAnalyzeClick = true;
                    ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.file_analyze_result_mopubandcs_native)
                            .iconImageId(R.id.ad_icon)
                            .titleId(R.id.ad_title)
                            .textId(R.id.ad_src)
                            .mainImageId(R.id.ad_imag)
                            .callToActionId(R.id.ad_detials);
                    MoPubStaticNativeAdRenderer moPubViewBinder = new MoPubStaticNativeAdRenderer(builder.build());

                    MoPubAdConfig moPubNativeConfig = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(moPubViewBinder, null));
                    // Loads one ad for slot 121 with the analysis result layout while the dialog
                    // runs. Slot 120, the interstitial shown on dismiss, was preloaded earlier by
                    // requestAnalyzeAd.
                    AdLoader.getInstance().loadAd(121, 1, moPubNativeConfig, true, new AdSet.AdType[]{
                            AdTypes.ADTYPE_2_ANY,
                            AdTypes.ADTYPE_8_5,
                            AdTypes.ADTYPE_8_3,
                            AdTypes.ADTYPE_39_3,
                            AdTypes.ADTYPE_39_1,
                            AdTypes.ADTYPE_0_ANY,
                            AdTypes.ADTYPE_0_1
                    });
                    StatisticsReporter.reportAdLevel("analyzer");
                    showAnalyzeDialog();
                }
            });
        }
    }

    /**
     * Builds and shows the non-cancelable scan dialog. When the dialog closes, it either shows the
     * cached slot 120 interstitial or opens the analysis screen directly.
     */
    private void showAnalyzeDialog() {
        int w = ScreenUtils.getScreenWidth();
        int h = ScreenUtils.getScreenHeight();
        if (w <= 0 || h <= 0) {
            w = 1080;
            h = 1920;
        }
        // On the 1080 x 1920 fallback screen this gives 840 x 780 pixels.
        int dialogWidth = (int) (w * 0.7777778f);
        int dialogHeight = (int) (h * 0.40625f);

        // With cancel disabled, only the code path from the animation end closes the dialog, and
        // the dismiss listener then decides where the user goes next.
        analyzeDialog = new CustomDialog.Builder(getActivity())
                .setLayout(R.layout.file_analyze_dialog)
                .setGravity(dialogWidth, dialogHeight)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (scanAnimation != null) {
                            scanAnimation.cancel();
                        }
                        // Takes whatever is cached for slot 120. Each path that does not show an
                        // interstitial resets the flag, preloads a new ad and opens the analysis
                        // screen.
                        final AdLoadEvent adLoadEvent = AdLoader.getInstance().getLoadedAd(120);
                        if (adLoadEvent != null) {
                            ArrayList<AdBundle> adBundles = adLoadEvent.getAdBundles();
                            AdModuleInfoBean adModuleInfoBean = adLoadEvent.getModuleInfo();
                            AdLoader.getInstance().removeLoadedAd(120);
                            AdLoader.getInstance().removeLoadedAd(120);

                            if (adBundles != null && adBundles.size() > 0) {
                                final AdSlot adSlot = AdFactory.createAdSlot(120, adBundles.get(0), adModuleInfoBean);
                                AdBannerBinder.reportShow(getActivity(), adSlot);
                                if (adSlot == null) {
                                    fromAnalyzeClick = false;
                                    requestAnalyzeAd();
                                    startActivity(new Intent(getActivity(), FileAnalyzeActivity.class));
                                } else {
                                    // When an interstitial is shown, the analysis screen opens
                                    // later from analyzeFinishedSubscriber, not from this
                                    // listener.
                                    pendingAd = adSlot;
                                    if (adSlot.isAdMobInterstitial()) {
                                        adSlot.getAdMobInterstitial().show();
                                    } else if (adSlot.isFacebookInterstitial()) {
                                        adSlot.getFacebookInterstitial().show();
                                    } else if (adSlot.isMoPubInterstitial()) {
                                        adSlot.getMopubInterstitial().show();
                                    } else {
                                        fromAnalyzeClick = false;
                                        requestAnalyzeAd();
                                        startActivity(new Intent(getActivity(), FileAnalyzeActivity.class));
                                    }
                                }
                            } else {
                                fromAnalyzeClick = false;
                                requestAnalyzeAd();
                                startActivity(new Intent(getActivity(), FileAnalyzeActivity.class));
                            }
                        } else {
                            fromAnalyzeClick = false;
                            requestAnalyzeAd();
                            startActivity(new Intent(getActivity(), FileAnalyzeActivity.class));
                        }

                    }
                })
                .build();
        // These views belong to the dialog layout; loadingRunnable writes its cycling text into
        // analyzerStatusText.
        analyzerIcon = analyzeDialog.findView(R.id.magnifying_class);
        analyzerStatusText = analyzeDialog.findView(R.id.analyzer_src);

        if (analyzerIcon != null) {
            // The status text starts cycling together with the rotation. Without the icon neither
            // starts, and the dialog is shown with no automatic dismissal.
            TheApplication.post(loadingRunnable);
            final long startTime = System.currentTimeMillis();
            scanAnimation = new CircleRotateAnimation(ScreenUtils.dpToPx(8), (analyzerIcon.getMeasuredWidth()), (analyzerIcon.getMeasuredHeight()));
            // One full turn every 1200 ms, with a repeat count of -1 so it loops until cancelled.
            scanAnimation.setDuration(1200);//速度 xx ms转一圈
            scanAnimation.setRepeatCount(-1);
            scanAnimation.setInterpolator(new LinearInterpolator());
            analyzerIcon.startAnimation(scanAnimation);
            scanAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Canceling the animation also fires this callback, which is how the scan
                    // dialog closes.
                    if (analyzeDialog != null && analyzeDialog.isShowing()) {
                        analyzeDialog.dismiss();
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // The check only runs at each turn. Turns end at 1200, 2400, 3600 and 4800 ms,
                    // so once files are loaded the earliest close is at 4800 ms. Resetting
                    // loadingIndex to 2 makes the next dialog start with the first text.
                    if (GlobalFileManager.getInstance().isLoaded() && System.currentTimeMillis() - startTime > 4000) {
                        scanAnimation.cancel();
                        loadingIndex = 2;
                        TheApplication.removeCallbacks(loadingRunnable);
                    }
                }
            });
        }
        analyzeDialog.show();
    }

    /**
     * Preloads one ad for slot 120 for the next analyze tap. Nothing is loaded while the fragment
     * has no activity.
     */
    private void requestAnalyzeAd() {
        WeakReference<Activity> activity = new WeakReference<>(getActivity());
        if (activity.get() != null) {
            AdLoader.getInstance().loadAd(activity.get(), 120, 1, null, false, new AdSet.AdType[]{
                    AdTypes.ADTYPE_8_2,
                    AdTypes.ADTYPE_39_2
            });
        }
    }

    /**
     * Preloads one ad for slot 127, used by showCategoryAd, under the same rule about the
     * activity.
     */
    private void requestCategoryAd() {
        WeakReference<Activity> activity = new WeakReference<>(getActivity());
        if (activity.get() != null) {
            AdLoader.getInstance().loadAd(activity.get(), 127, 1, null, false, new AdSet.AdType[]{
                    AdTypes.ADTYPE_8_2,
                    AdTypes.ADTYPE_39_2});
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setExternalBytes(long free, long total) {
        // Shows used space, computed as total minus free, and then the total. If
        // setHasExternalStorage has not inflated the row yet, the lookup finds nothing and the
        // text is left unchanged.
        TextView view = (TextView) middleContainer.findViewById(R.id.home_phone_usage_size);
        if (view != null) {
            view.setText(FileSizeFormatter2.format(total - free) + " / " + FileSizeFormatter2.format(total));
        }
    }

    @Override
    public void setExternalFreeRatio(float percent) {
        HorizontalProgress progressView = (HorizontalProgress) middleContainer.findViewById(R.id.home_phone_usage_view);
        if (progressView != null) {
            // A ratio above 0.8 switches the bar to its other style before it animates over 2000
            // ms.
            progressView.setStyle(percent > 0.8f);
            progressView.animateProgress(percent, 2000L);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setInternalBytes(long free, long total) {
        TextView view = (TextView) middleContainer.findViewById(R.id.home_sd_usage_size);
        if (view != null) {
            view.setText(FileSizeFormatter2.format(total - free) + " / " + FileSizeFormatter2.format(total));
        }
    }

    @Override
    public void setInternalFreeRatio(float percent) {
        HorizontalProgress progressView = (HorizontalProgress) middleContainer.findViewById(R.id.home_sd_usage_view);
        if (progressView != null) {
            progressView.setStyle(percent > 0.8f);
            progressView.animateProgress(percent, 2000L);
        }
    }

    /**
     * Replaces the presenter's list and rebuilds the merged list at once, which also places any
     * ads that arrived earlier.
     */
    @Override
    public void setRecentGroups(List<RecentGroupBean> groups) {
        recentGroups = groups;
        refreshRecentList();
    }

    /**
     * Rebuilds mergedGroups from scratch: copy, sort by time, splice in ads, then apply the
     * deletions recorded by the adapter.
     */
    private void refreshRecentList() {
        mergedGroups.clear();
        mergedGroups.addAll(recentGroups);

        // Ascending by getWithinTime; only the sign of the difference is returned.
        Collections.sort(mergedGroups, new Comparator<RecentGroupBean>() {
            @Override
            public int compare(RecentGroupBean o1, RecentGroupBean o2) {
                return compareByTime(o1, o2);
            }

            public int compareByTime(RecentGroupBean o1, RecentGroupBean o2) {
                int dTime = o1.getWithinTime() - o2.getWithinTime();
                return dTime < 0 ? -1 : ((dTime == 0) ? 0 : 1);
            }
        });

        // With ads removed the adapter gets the sorted groups only, and any loaded ads are left
        // out.
        if (TheApplication.adsRemoved) {
            adapter.setGroups(mergedGroups);
            return;
        }

        // The first ad goes at firstPosition, but only if the list already has that many entries,
        // so the insert index is never past the end.
        if (adConfig != null && adConfig.getItems() != null && adConfig.getItems().size() > 0 && adConfig.getItems().get(0) != null) {
            adBaseCount = adConfig.getItems().get(0).getFirstPosition();
            adInsertStep = adBaseCount;

            if (adGroups.size() > 0 && mergedGroups.size() >= adBaseCount) {
                mergedGroups.add(adInsertStep, adGroups.get(0));
            }
        } else {
            // Without a config the first ad is placed at the top, and adSpacing keeps its previous
            // value.
            adInsertStep = 0;
            if (adGroups.size() > 0) {
                mergedGroups.add(adInsertStep, adGroups.get(0));
            }
        }

        if (adConfig != null && adConfig.getItems() != null && adConfig.getItems().size() > 0 && adConfig.getItems().get(0) != null) {
            // Example: firstPosition 2, interval 3, ten recent groups and three ads. The first ad
            // goes to index 2 (size 11), flag is 4, and adSpacing is (11 - 2) / 3 = 3.
            int flag = adConfig.getItems().get(0).getInterval() + 1;
            int adSize = adGroups.size();
            adSpacing = (mergedGroups.size() - adBaseCount) / (flag == 1 ? 1 : flag - 1);
            if (adSize > 1 && flag > 0) {
                // 从第二个广告开始计算
                int size = mergedGroups.size();
                // Continuing the example: size stays 11, so the steps 6 and 10 insert ads 1 and 2.
                // That leaves ads at 2, 6 and 10 with three groups between each pair. Later steps
                // exceed size, and i is already past adSize, so nothing more is added.
                for (int i = 1; i < size; i++) {

                    try {
                        adInsertStep += flag;
                        if (i < adSize && adInsertStep < size) {
                            mergedGroups.add(adInsertStep, adGroups.get(i));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Positions outside the rebuilt list and non-ad entries are skipped. Only content-type ads
        // are marked deleted.
        if (adPositions.size() > 0) {
            for (Integer position : adPositions) {
                if (position < mergedGroups.size() && mergedGroups.get(position) != null && mergedGroups.get(position).getAdViewBean() != null) {
                    try {
                        if (mergedGroups.get(position).getAdViewBean().isAdMobContent()) {
                            mergedGroups.get(position).setDelete(true);
                        }
                    } catch (Exception e) {
                    }

                }
            }
        }

        adapter.setGroups(mergedGroups);
    }

    /**
     * Adds a new ball ad view to the header slot, tags it with type 103, and loads slot 103 with
     * the compact category layout.
     */
    private void showHomeBallAd() {
        if (TheApplication.adsRemoved) {
            if (adContainer != null) {
                adContainer.setVisibility(View.INVISIBLE);
            }
        }
        HomeBallAdView adView = new HomeBallAdView(TheApplication.getAppContext());
        if (adContainer != null) {
            adContainer.addView(adView);
        }
        if (adView.getAdSupporter() != null) {
            adView.getAdSupporter().setAdType(103);
        }

        ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.ad_category_simplify)
                .iconImageId(R.id.ad_category_icon)
                .titleId(R.id.ad_category_title);
        MoPubStaticNativeAdRenderer moPubViewBinder = new MoPubStaticNativeAdRenderer(builder.build());

        MoPubAdConfig moPubNativeConfig = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(moPubViewBinder, null));
        AdLoader.getInstance().loadAd(103, 1, moPubNativeConfig, true, new AdSet.AdType[]{
                AdTypes.ADTYPE_8_3,
                AdTypes.ADTYPE_39_3,
                AdTypes.ADTYPE_0_ANY,
                AdTypes.ADTYPE_2_ANY
        });
    }


    /**
     * Sticky, so a refresh event posted before this fragment existed still triggers the header ad
     * on registration.
     */
    private final MainThreadSubscriber<AdRefreshEvent> adRefreshSubscriber = new MainThreadSubscriber<AdRefreshEvent>() {
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdRefreshEvent event) {
            showHomeBallAd();
        }
    };


    /**
     * Index into loadingTexts. It is incremented before use, so starting at 2 shows the first text
     * on the first run.
     */
    int loadingIndex = 2;
    private String[] loadingTexts = {
            "Memory detection...",
            "Scanning for new files...",
            "Scanning for large files..."
    };


    /**
     * Updates the status text on the UI thread and reposts itself every 500 ms, stepping through
     * the three texts in turn until its callbacks are removed.
     */
    private Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (analyzerStatusText != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingIndex++;
                        analyzerStatusText.setText(loadingTexts[loadingIndex % 3]);
                        TheApplication.postDelayed(loadingRunnable, 500L);
                    }
                });
            }
        }
    };


    /**
     * True while an analyze tap waits on an interstitial for slot 120.
     */
    private boolean fromAnalyzeClick = false;
    /**
     * Tile index chosen by the last category click, or -1 when none is pending. openCategoryPage
     * clears it after using it.
     */
    private int pendingCategory = -1;
    /**
     * Finishes the deferred navigation: slot 120 opens the analysis screen, and slot 127 opens the
     * pending category. Both pass the no-ad dialog flag.
     */
    private final MainThreadSubscriber<AdClickEvent2> analyzeFinishedSubscriber = new MainThreadSubscriber<AdClickEvent2>() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdClickEvent2 event) {
            if (event != null && event.getSlotId() == 120) {
                if (fromAnalyzeClick) {
                    final Intent intent = new Intent(getActivity(), FileAnalyzeActivity.class);
                    intent.putExtra(NoAdDialogManager.needShowNoAdKey, true);
                    startActivity(intent);
                }
            } else if (event != null && event.getSlotId() == 127) {
                if (pendingCategory != -1) {
                    // The frequency limiter is told about a shown ad only here, so categories
                    // opened without an interstitial do not count.
                    AdFrequencyLimiter.getInstance().recordAdShown();
                    openCategoryPage(true);
                }
            }

        }
    };

    /**
     * Index where the next ad is inserted. refreshRecentList resets it from the config (or 0) on
     * every rebuild before using it.
     */
    private int adInsertStep = 5;

    /**
     * How many ads the current list has room for. The scroll listener requests more only while the
     * loaded count stays below this value minus one.
     */
    private int adSpacing = 0;

    /**
     * Each known index sets the target screen, records rate action 2, reports a statistics id and
     * clears the pending index. showNoAd is true only after an interstitial.
     */
    private void openCategoryPage(boolean showNoAd) {
        Intent intent = new Intent();
        if (showNoAd) {
            intent.putExtra(NoAdDialogManager.needShowNoAdKey, true);
        }
        switch (pendingCategory) {
            case 0:
                RateManager.getInstance().recordAction(2);
                intent.setClass(getContext(), ImageFolderActivity.class);
                reportCategoryClick("c000_home_pho");
                pendingCategory = -1;
                break;
            case 1:
                RateManager.getInstance().recordAction(2);
                intent.setClass(getContext(), VideoFolderActivity.class);
                reportCategoryClick("c000_home_vedio");
                pendingCategory = -1;

                break;
            case 2:
                RateManager.getInstance().recordAction(2);
                intent.setClass(getContext(), AppManagerActivity.class);
                reportCategoryClick("c000_home_app");
                pendingCategory = -1;

                break;
            case 3:
                RateManager.getInstance().recordAction(2);
                intent.setClass(getContext(), MusicFolderActivity.class);
                reportCategoryClick("c000_home_audio");
                pendingCategory = -1;

                break;
            case 4:
                RateManager.getInstance().recordAction(2);
                intent.setClass(getContext(), DocManagerActivity.class);
                reportCategoryClick("c000_home_doc");
                pendingCategory = -1;

                break;
            case 5:
                RateManager.getInstance().recordAction(2);
                intent.setClass(getContext(), ZipFileActivity.class);
                reportCategoryClick("c000_home_zip");
                pendingCategory = -1;

                break;
            case 6:
                RateManager.getInstance().recordAction(2);
                intent.setClass(getContext(), DownloadFileActivity.class);
                reportCategoryClick("c000_home_down");
                pendingCategory = -1;

                break;
            default:
                break;
        }
        startActivity(intent);
    }


    /**
     * Reports a click only when the event's slot matches the interstitial last taken from the
     * cache.
     */
    private final MainThreadSubscriber<AdClickEvent> clickSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdClickEvent event) {
            if (pendingAd != null && pendingAd.getSlotId() == event.getSlotId()) {
                AdBannerBinder.reportClick(TheApplication.getAppContext(), pendingAd);
            }
        }
    };

    /**
     * Replays a tap on the analyze button, giving the same ad load and dialog as a real tap.
     */
    private final MainThreadSubscriber<RefreshEvent> clickSubscriberRefresh = new MainThreadSubscriber<RefreshEvent>() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(RefreshEvent event) {
            analyzeButton.performClick();
        }
    };

    /**
     * Shows the category interstitial if allowed, otherwise opens the chosen category directly.
     */
    private void showCategoryAd() {
        // The cached ad for slot 127 is taken out of the loader whether or not it can be shown.
        // Each path that does not show an interstitial preloads a replacement and opens the
        // category at once. When the limiter refuses, nothing is taken or preloaded.
        if (AdFrequencyLimiter.getInstance().shouldShowAd()) {
            final AdLoadEvent adLoadEvent = AdLoader.getInstance().getLoadedAd(127);
            if (adLoadEvent != null) {
                ArrayList<AdBundle> adBundles = adLoadEvent.getAdBundles();
                AdModuleInfoBean adModuleInfoBean = adLoadEvent.getModuleInfo();
                AdLoader.getInstance().removeLoadedAd(127);
                AdLoader.getInstance().removeLoadedAd(127);

                if (adBundles != null && adBundles.size() > 0) {
                    final AdSlot adSlot = AdFactory.createAdSlot(127, adBundles.get(0), adModuleInfoBean);
                    AdBannerBinder.reportShow(getActivity(), adSlot);
                    if (adSlot == null) {
                        requestCategoryAd();
                        openCategoryPage(false);
                    } else {
                        pendingAd = adSlot;
                        if (adSlot.isAdMobInterstitial()) {
                            adSlot.getAdMobInterstitial().show();
                            reportCategoryClick("t000_AD_fenlei");
                        } else if (adSlot.isFacebookInterstitial()) {
                            adSlot.getFacebookInterstitial().show();
                            reportCategoryClick("t000_AD_fenlei");
                        } else if (adSlot.isMoPubInterstitial()) {
                            adSlot.getMopubInterstitial().show();
                            reportCategoryClick("t000_AD_fenlei");
                        } else {
                            requestCategoryAd();
                            openCategoryPage(false);
                        }
                    }
                } else {
                    requestCategoryAd();
                    openCategoryPage(false);
                }
            } else {
                requestCategoryAd();
                openCategoryPage(false);
            }
        } else {
            openCategoryPage(false);
        }
    }

    /**
     * Sends the operate id as a statistics event and also writes it to the debug log.
     */
    private void reportCategoryClick(String operateId) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = operateId;
        StatisticsReporter.reportStatistics(statisticsBean);
        LogUtil.debug("CategoryStatistics", operateId);
    }


}
