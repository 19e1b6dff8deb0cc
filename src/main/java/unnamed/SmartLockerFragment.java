/*
 * Lock screen UI hosted by LockScreenActivity: it inflates one of two layouts and wires phone and
 * camera shortcuts. It shows a header with time, date and memory, and displays whichever ad the
 * presenter delivers. LockerPresenter drives it: the fragment forwards lifecycle calls to the
 * presenter and receives ads through onAdLoaded. onAdLoaded dispatches on the ad type to a show
 * method that sizes the container, builds or reuses an ad view, binds content and reports the
 * display. EventBus delivery is limited to the started period. Flash toggles and clean-animation
 * state leave the fragment as EventBus events.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.NativeAd;
import com.my.file.free.BaseFragment;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.home.FastClickChecker;
import com.my.file.free.eventbus.ToggleEvent;
import com.my.file.free.function.brightestflashlightpro.event.BooleanPairEvent;
import com.my.file.free.function.brightestflashlightpro.event.FlashStatusEvent;
import com.my.file.free.function.brightestflashlightpro.lock.LockScreenActivity;
import com.my.file.free.function.brightestflashlightpro.lock.widget.AutoHideToast;
import com.my.file.free.function.brightestflashlightpro.lock.widget.LockerCleanView2;
import com.my.file.free.function.brightestflashlightpro.lock.widget.header.HeaderView;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.DensityUtil;
import com.my.file.free.util.Logger2;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 锁屏fragment
 */

public class SmartLockerFragment extends BaseFragment implements View.OnClickListener, HeaderView.HeaderListener, LockerContract.AdListener {
    /**
     * Assigned in initViews from the inflated root view.
     */
    ImageView phoneIcon;
    ImageView cameraIcon;
    View contentView;
    ShimmerTextView slideHint;
    HeaderView header;
    ViewStub cleanResultStub;
    ViewStub toastStub;
    View toolCleanView;
    FrameLayout adContainer;
    View contentBg;

    private ViewGroup rootView;
    private OnUnlockListener listener;
    private LockerPresenter presenter;
    private FrameLayout lockerView;
    private Shimmer shimmer;
    private AutoHideToast lockerToast;
    private Context appContext;
    /**
     * Child views of the ad currently shown. Every native show method reassigns them, so they
     * always refer to the latest ad layout.
     */
    private ImageView adHead;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adDetail;
    private TextView adAction;
    private FrameLayout adMediaContainer;
    /**
     * Slot currently on screen. onAdLoaded checks the previous value to decide whether the old
     * MoPub banner must be destroyed.
     */
    private AdSlot adData;
    /**
     * Banner view taken from the slot in showMopubAd. onDestroy destroys it unless the user is
     * VIP.
     */
    private CsMopubView mopubView;
    private LockScreenActivity activity;
    /**
     * Read once in onCreateView from AdConfigManager.
     */
    private boolean isVip;
    private LockerCleanView2 lockerCleanView;
    /**
     * Set to true when the clean animation starts and back to false when it ends.
     */
    private boolean animating;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Below API 18, or when LockScreenActivity reports no support, the plain layout is used;
        // otherwise the with_notify variant is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !LockScreenActivity.isSupported()){
            // Inflated without a parent, so the inflater does not apply the root's XML layout
            // parameters.
            rootView = (ViewGroup) inflater.inflate(R.layout.widget_locker_new, null);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.widget_locker_new_with_notify, null);
        }
        isVip = AdConfigManager.getInstance().isVip();
        // The cast requires the host activity to be a LockScreenActivity; any other host throws
        // ClassCastException here.
        activity = (LockScreenActivity) getActivity();
        // Order matters: initData uses header and toastStub, which initViews sets, and
        // initListeners needs lockerView and the icons.
        initViews();
        initData();
        initListeners();


        // The presenter exists only after onCreateView, so the lifecycle methods below rely on the
        // view having been created first.
        presenter = new LockerPresenter(this, new LockerModel());
        presenter.start();
        return rootView;
    }

    private void initViews() {
        lockerView = (FrameLayout) rootView.findViewById(R.id.locker_new);
        phoneIcon = (ImageView) rootView.findViewById(R.id.locker_img_phone);
        cameraIcon = (ImageView) rootView.findViewById(R.id.locker_img_camera);
        contentView = rootView.findViewById(R.id.locker_content);
        slideHint = (ShimmerTextView) rootView.findViewById(R.id.locker_tv_slide_hint);
        header = (HeaderView) rootView.findViewById(R.id.locker_header);
        cleanResultStub = (ViewStub) rootView.findViewById(R.id.locker_clean_result_stub);
        toastStub = (ViewStub) rootView.findViewById(R.id.locker_toast);
        toolCleanView = rootView.findViewById(R.id.locker_tool_clean);
        adContainer = (FrameLayout) rootView.findViewById(R.id.fl_locker_ad_container);
        contentBg = rootView.findViewById(R.id.locker_content_bg);
    }

    private void initData() {
        appContext = getContext();
        initHeader();
        shimmer = new Shimmer();
        // A repeat count of -1 loops the shimmer without end. Each sweep lasts 3000 ms, after a
        // 3000 ms start delay.
        shimmer.setRepeatCount(-1).setDuration(3000L).setStartDelay(3000L).setDirection(0);
        // Built on the root view and the toast stub. The SOS send result is later shown through
        // this toast.
        lockerToast = new AutoHideToast(rootView, toastStub);
    }

    private void initListeners() {
        lockerView.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);
    }

    /**
     * The listener is only stored here and cleared in onDestroy. The interface declares no
     * methods.
     */
    public void setOnUnlockListener(OnUnlockListener listener){
        this.listener = listener;
    }

    public interface OnUnlockListener{

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
        // Registering here and unregistering in onStop keeps the @Subscribe handler active only
        // while the fragment is started. EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        header.onStart();
        // The shimmer restarts on each start and is cancelled in onStop.
        shimmer.start(slideHint);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
        EventBus.getDefault().unregister(this);
        header.onStop();
        if (shimmer != null) shimmer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ad refresh is stopped before the presenter itself is destroyed.
        presenter.stopAdRefresh();
        presenter.onDestroy();
        // Skipped for VIP users. Otherwise the field is nulled so that a later onAdLoaded cannot
        // destroy the same banner again.
        if (mopubView != null && !isVip) {
            mopubView.destroy();
            mopubView = null;
        }
        if (header != null) {
            header.release();
        }

        // A clean animation that is still running is finished with a delay rather than left
        // running.
        if (lockerCleanView != null && lockerCleanView.isAnimating()) {
            lockerCleanView.finishWithDelay();
        }
        listener = null;
    }

    private void initHeader() {
        header.init();
        header.setHeaderListener(this);
    }

    @Override
    public void onAdLoaded(AdSlot adSlot) {
        // Makes the container visible again, even if a close button had set it to INVISIBLE.
        adContainer.setVisibility(View.VISIBLE);
        // Only a previous MoPub banner is destroyed. Other previous ad views are just dropped by
        // removeAllViews in the show methods.
        if (adData != null && adData.isMoPubBanner() && mopubView != null) {
            mopubView.destroy();
        }
        adData = adSlot;

        // The branches are tested in this order and at most one runs. A slot that matches none of
        // them leaves the container's current children in place, but reportAdShow still runs for
        // it.
        if (adData != null) {
            if (adData.isFacebookNative()){
                showFacebookAd(adData);
                LockerAdManager.recordAdShown();
            } else if (adData.isAdMobAppInstall()) {
                showAdmobInstallAd(adData);
                LockerAdManager.recordAdShown();
            } else if (adData.isAdMobContent()) {
                showAdmobContentAd(adData);
                LockerAdManager.recordAdShown();
            } else if (adData.isAppCenterAd()) {
                showFacebookChoiceAd(adData);
                LockerAdManager.recordAdShown();
            } else if (adData.isCsMoPubBanner()) {//mopub banner
                showMopubAd(adData);
                LockerAdManager.recordAdShown();
            } else if (adData.isMoPubNative()) {//mopub nativie
                showMopubNativeAd(adData);
                LockerAdManager.recordAdShown();
            } else if (adData.isAdMobBanner()) {//admob banner
                showBannerAd(adData);
                LockerAdManager.recordAdShown();
            }
            // Reported for every non-null slot, with the slot priority as a string.
            reportAdShow(String.valueOf(adData.getPriority()));
        }
    }

    @Override
    public void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    private void showBannerAd(AdSlot adSlot) {
        final AdView adView = adSlot.getAdMobView();
        // A banner 50 high gets a 50dp container; any other size gets 250dp.
        if (adView.getAdSize().getHeight() == 50){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
            params.height = DensityUtil.dpToPx(50.0F);
            // Clearing the container first removes whatever ad was shown before.
            adContainer.removeAllViews();
            adContainer.addView(adView);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
            params.height = DensityUtil.dpToPx(250.0F);
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
        // The banner's params become FrameLayout params once it is a child of adContainer, which
        // is why this step follows addView.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        adView.setLayoutParams(params);
        Context context = TheApplication.getAppContext();
        AdBannerBinder.reportImpression(adSlot);
        AdBannerBinder.reportShow(context, adSlot);
    }

    private void showMopubAd(AdSlot adSlot) {
        mopubView = adSlot.getCsMopubView();
        mopubView.setBannerAdListener(new CsMopubView.MopubBannerListener() {
            @Override
            public void onBannerLoaded(CsMopubView csMopubView) {
                Logger2.log("handleAdRefresh", "ad load");
            }

            @Override
            public void onBannerFailed(CsMopubView csMopubView, MoPubErrorCode moPubErrorCode) {

            }

            @Override
            public void onBannerClicked(CsMopubView csMopubView) {
                // A click stops ad refresh, then reports the click against adData, the slot that
                // is current when the click happens.
                Logger2.log("SmartLockerFragment:onBannerClicked", "[moPubView]:");
                if (presenter != null) {
                    presenter.stopAdRefresh();
                }
                AdBannerBinder.reportClick(TheApplication.getAppContext(), adData);
            }

            @Override
            public void onBannerExpanded(CsMopubView csMopubView) {

            }

            @Override
            public void onBannerCollapsed(CsMopubView csMopubView) {

            }
        });
        // Same sizing rule as showBannerAd: a height of 50 gives a 50dp container, otherwise
        // 250dp.
        if (mopubView.getAdHeight() == 50) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
            params.height = DensityUtil.dpToPx(50.0F);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
            params.height = DensityUtil.dpToPx(250.0F);
        }
        adContainer.removeAllViews();
        adContainer.addView(mopubView);
        Context context = TheApplication.getAppContext();
        AdBannerBinder.reportImpression(adSlot);
        AdBannerBinder.reportShow(context, adSlot);
        // Read after addView, when the banner's params are FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mopubView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        mopubView.setLayoutParams(params);
    }

    private void showFacebookChoiceAd(AdSlot adSlot) {
        // Uses the same layout as showFacebookAd, but hides the AdChoices icon and the ad flag.
        View adView = View.inflate(getContext(), R.layout.layout_permission_alarm_ad, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        params.height = DensityUtil.dpToPx(250.0F);
        adContainer.setLayoutParams(params);
        ImageView ivAdMob = (ImageView) adView.findViewById(R.id.iv_ad_choice);
        // iv_ad_choice is null-checked here, but iv_ad_flat and the close button are not, so the
        // layout must contain both.
        if (ivAdMob != null) {
            ivAdMob.setVisibility(View.GONE);
        }
        View iv_ad_flag = adView.findViewById(R.id.iv_ad_flat);
        iv_ad_flag.setVisibility(View.GONE);
        ImageView ivClose = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE hides the ad but keeps its space. The next onAdLoaded makes the
                // container visible again.
                adContainer.setVisibility(View.INVISIBLE);
            }
        });
        // The media container id comes from the Facebook ads library resources, not from the app's
        // R class.
        adMediaContainer = (FrameLayout) adView.findViewById(com.facebook.ads.R.id.ad_container);
        adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
        adHead = (ImageView) adView.findViewById(R.id.ad_head);
        adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
        adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
        adAction = (TextView) adView.findViewById(R.id.ad_action);
        adContainer.removeAllViews();
        adContainer.addView(adView);

        Context context = TheApplication.getAppContext();
        AdBannerBinder.bindTitle(adSlot, adTitle);
        AdBannerBinder.bindDescription(adSlot, adDetail);
        AdBannerBinder.bindCallToAction(adSlot, adAction);
        AdBannerBinder.bindCover(context, adSlot, adHead);
        AdBannerBinder.bindIcon(context, adSlot, adIcon);

        AdBannerBinder.reportImpression(adSlot);
        // Passes every bound view, together with the slot priority, to registerViews.
        AdBannerBinder.registerViews(context, adSlot, adSlot.getPriority(),
                adMediaContainer, adHead, adIcon, adDetail, adTitle, adAction);

        AdBannerBinder.reportShow(context, adSlot);
    }

    private void showAdmobContentAd(AdSlot adSlot) {
        // The root of this layout must be a NativeContentAdView, because it is cast to that type
        // below.
        View adView = View.inflate(getContext(), R.layout.layout_permission_alarm_ad_admob_content, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        params.height = DensityUtil.dpToPx(250.0F);
        adContainer.setLayoutParams(params);
        ImageView ivClose = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.setVisibility(View.INVISIBLE);
            }
        });


        adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
        adHead = (ImageView) adView.findViewById(R.id.ad_head);
        adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
        adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
        adAction = (TextView) adView.findViewById(R.id.ad_action);
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // The asset views are assigned to the NativeContentAdView before setNativeAd, which maps
        // the ad's assets onto the views already registered.
        Context context = TheApplication.getAppContext();
        ((NativeContentAdView) adView).setHeadlineView(adTitle);
        ((NativeContentAdView) adView).setImageView(adHead);
        ((NativeContentAdView) adView).setLogoView(adIcon);
        ((NativeContentAdView) adView).setBodyView(adDetail);
        ((NativeContentAdView) adView).setCallToActionView(adAction);

        ((NativeContentAdView) adView).setNativeAd(adSlot.getContentAd());

        AdBannerBinder.bindTitle(adSlot, adTitle);
        AdBannerBinder.bindDescription(adSlot, adDetail);
        AdBannerBinder.bindIcon(context, adSlot, adIcon);
        AdBannerBinder.bindCallToAction(adSlot, adAction);
        AdBannerBinder.bindCover(context, adSlot, adHead);
        AdBannerBinder.reportImpression(adSlot);
        AdBannerBinder.reportShow(context, adSlot);
    }

    private void showAdmobInstallAd(AdSlot adSlot) {
        // The root of this layout must be a NativeAppInstallAdView, because it is cast to that
        // type below.
        View adView = View.inflate(getContext(), R.layout.layout_permission_alarm_ad_admob_app_install, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        params.height = DensityUtil.dpToPx(250.0F);
        adContainer.setLayoutParams(params);
        ImageView ivClose = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.setVisibility(View.INVISIBLE);
            }
        });


        adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
        adHead = (ImageView) adView.findViewById(R.id.ad_head);
        adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
        adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
        adAction = (TextView) adView.findViewById(R.id.ad_action);
        adContainer.removeAllViews();
        adContainer.addView(adView);

        ((NativeAppInstallAdView) adView).setHeadlineView(adTitle);
        ((NativeAppInstallAdView) adView).setImageView(adHead);

        ((NativeAppInstallAdView) adView).setBodyView(adDetail);
        ((NativeAppInstallAdView) adView).setIconView(adIcon);
        ((NativeAppInstallAdView) adView).setCallToActionView(adAction);
        ((NativeAppInstallAdView) adView).setNativeAd(adSlot.getAppInstallAd());

        // The install view registers the icon through setIconView, where the content view used
        // setLogoView. Text and images are then bound exactly as for content ads.
        Context context = TheApplication.getAppContext();
        AdBannerBinder.bindTitle(adSlot, adTitle);
        AdBannerBinder.bindDescription(adSlot, adDetail);
        AdBannerBinder.bindIcon(context, adSlot, adIcon);
        AdBannerBinder.bindCallToAction(adSlot, adAction);
        AdBannerBinder.bindCover(context, adSlot, adHead);
        AdBannerBinder.reportImpression(adSlot);
        AdBannerBinder.reportShow(context, adSlot);
    }

    //展示facebook banner
    private void showFacebookAd(AdSlot adSlot) {
        View adView = View.inflate(getContext(), R.layout.layout_permission_alarm_ad, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        params.height = DensityUtil.dpToPx(250.0F);
        adContainer.setLayoutParams(params);
        // Unlike showFacebookChoiceAd, the AdChoices icon is shown here and opens the ad choices
        // page when tapped.
        ImageView ivAdMob = (ImageView) adView.findViewById(R.id.iv_ad_choice);
        if (ivAdMob != null) {
            ivAdMob.setVisibility(View.VISIBLE);
            ivAdMob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenUtils.openUrl(getContext(), "https://m.facebook.com/ads/ad_choices");
                }
            });
        }
        View iv_ad_flag = adView.findViewById(R.id.iv_ad_flat);
        // The ad flag is shown here; the choice variant hides it.
        iv_ad_flag.setVisibility(View.VISIBLE);
        ImageView ivClose = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.setVisibility(View.INVISIBLE);
            }
        });


        adMediaContainer = (FrameLayout) adView.findViewById(com.facebook.ads.R.id.ad_container);
        adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
        adHead = (ImageView) adView.findViewById(R.id.ad_head);
        adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
        adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
        adAction = (TextView) adView.findViewById(R.id.ad_action);
        adContainer.removeAllViews();
        adContainer.addView(adView);

        Context context = TheApplication.getAppContext();
        AdBannerBinder.bindTitle(adSlot, adTitle);
        AdBannerBinder.bindDescription(adSlot, adDetail);
        AdBannerBinder.bindIcon(context, adSlot, adIcon);
        AdBannerBinder.bindCallToAction(adSlot, adAction);
        AdBannerBinder.bindCover(context, adSlot, adHead);
        AdBannerBinder.reportImpression(adSlot);
        AdBannerBinder.registerViews(context, adSlot, adSlot.getPriority(),
                adMediaContainer, adHead, adIcon, adDetail, adTitle, adAction);

        AdBannerBinder.reportShow(context, adSlot);
    }
    //展示mopub native
    private void showMopubNativeAd(AdSlot adSlot) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        params.height = DensityUtil.dpToPx(250.0F);
        adContainer.setLayoutParams(params);

        // Reads adData rather than the adSlot parameter. onAdLoaded assigns adData to the same
        // slot before calling this method.
        NativeAd nativeAd = adData.getMopubNative();
        // The ad view is created with the application instance instead of the fragment's context,
        // then rendered by the native ad.
        View view = nativeAd.createAdView(TheApplication.getInstance(), null);
        nativeAd.renderAdView(view);
        view.findViewById(R.id.ad_mopub_tip_layout).setVisibility(View.VISIBLE);

        adMediaContainer = (FrameLayout) view.findViewById(com.facebook.ads.R.id.ad_container);
        adHead = (ImageView) view.findViewById(R.id.iv_ad_cover);
        adIcon = (ImageView) view.findViewById(R.id.iv_ad_icon);
        adTitle = (TextView) view.findViewById(R.id.tv_ad_title);
        adDetail = (TextView) view.findViewById(R.id.tv_ad_desc);
        adAction = (TextView) view.findViewById(R.id.btn_ad_download);

        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_wifi_state_ad_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.setVisibility(View.INVISIBLE);
            }
        });
        ImageView flag = (ImageView) view.findViewById(R.id.iv_ad_flat);
        // The flag and the choice icon are looked up without null checks, so the MoPub ad layout
        // must contain both.
        flag.setVisibility(View.GONE);

        ImageView ivChoice = (ImageView) view.findViewById(R.id.iv_ad_choice);
        ivChoice.setVisibility(View.GONE);

        // prepare hands the finished view to the MoPub native ad for tracking, before the view is
        // added to the container.
        nativeAd.prepare(view);
        adContainer.removeAllViews();
        adContainer.addView(view);

        // Unlike the other show methods, this one calls only reportShow and makes no separate
        // reportImpression call.
        AdBannerBinder.reportShow(TheApplication.getInstance(), adSlot);
    }


    @Override
    public void onMoreClicked() {
        // Each call creates a new clean view and replaces the stored reference, so onDestroy can
        // only finish the latest one.
        LockerCleanView2 container = new LockerCleanView2(getContext());
        container.setFragment(this);
        lockerCleanView = container;
        // The listener is set before startAnimation so the start event is not missed. Start posts
        // ToggleEvent(true) and end posts ToggleEvent(false) on EventBus.getDefault(),
        // where LockScreenActivity listens.
        container.setAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                EventBus.getDefault().post(new ToggleEvent(true));
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                EventBus.getDefault().post(new ToggleEvent(false));
            }
        });
        // The view is set up on rootView before its animation starts.
        container.setup(rootView);
        container.startAnimation();
    }

    @Override
    public void onFlashToggled(boolean value, boolean flashing) {
        // Forwards the header's flash toggle to the default EventBus as a BooleanPairEvent.
        EventBus.getDefault().post(new BooleanPairEvent(value, flashing));
    }

    @Subscribe
    public void onSOSMessageSend(FlashStatusEvent event) {
        if (lockerToast != null) {
            if (event.enabled) {
                lockerToast.showMessage(R.string.sos_message_send_suc);
            } else {
                lockerToast.showMessage(R.string.sos_message_send_err);
            }
        }
    }

    public int getHeaderProgress() {
        // Returns 0 when there is no header; otherwise it returns the header's memory value
        // truncated to an int.
        return header != null ? (int) header.updateMemory() : 0;
    }

    /**
     * Null-safe pass-through to the header; setDisplayData2 below works the same way for the date.
     */
    public void setDisplayTime2(String time) {
        if (header != null) {
            header.setDisplayTime(time);
        }
    }

    public void setDisplayData2(String date) {
        if (header != null) {
            header.setDisplayData(date);
        }
    }

    public static SmartLockerFragment newInstance() {
        return new SmartLockerFragment();
    }

    @Override
    public void onClick(View v) {
        // Repeated fast clicks on the same view id are ignored. Clicks on lockerView pass this
        // check but match no case below.
        if (FastClickChecker.isFastClick(v.getId())) {
            return;
        }

        switch (v.getId()) {
            case R.id.locker_img_phone://拨打电话
                callPhone();
                break;

            case R.id.locker_img_camera://打开相机
                openCamera();
                break;
        }
    }

    private void callPhone() {
        // An empty tel: URI opens the dialer with no number. NEW_TASK lets the dialer start as its
        // own task.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no dialer resolves, a toast is shown and the lock screen stays. The activity closes
        // only after the dialer has been started.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
            closeActivity();
        } else {
            Toast.makeText(getContext().getApplicationContext(), R.string.can_not_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    private void openCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same guard as callPhone: the lock screen closes only when a camera app resolves;
        // otherwise the toast is shown.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
            closeActivity();
        } else {
            Toast.makeText(getContext().getApplicationContext(), R.string.can_not_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    //收集信息
    private void reportAdShow(String priority) {
        // Sends one f000_ad_show statistics record, with the ad priority as its entrance value.
        StatisticsBean bean;
        bean = StatisticsBean.create();
        bean.operateId = "f000_ad_show";
        bean.entrance = priority;
        StatisticsReporter.reportStatistics(bean);
    }

}
