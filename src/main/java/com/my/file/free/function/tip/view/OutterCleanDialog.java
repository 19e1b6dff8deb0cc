/*
 * Activity that plays a cleaning animation, then shows the junk size, then waits for an ad for
 * slot 101 and expands the layout to show it. When the clean animation ends, the size text is set
 * and the value block scales in. Only after that scale-in ends without being cancelled does
 * registerBus subscribe for load and click events and ask the loader to replay a cached ad. A
 * matching load event builds an AdSlot from the first bundle, inflates the layout for its ad kind,
 * binds the data and plays the expand animation. When the expansion ends, the close button
 * appears. onDestroy unregisters both subscribers and cancels every animator.
 */
package com.my.file.free.function.tip.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;
import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.function.tip.anim.CommonCleanAnimView;
import com.my.file.free.util.ScreenUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdBundle;
import unnamed.AdBannerBinder;
import unnamed.AdCacheManager;
import unnamed.AdClickEvent;
import unnamed.AdFactory;
import unnamed.AdViewHelper;
import unnamed.AdLoadEvent;
import unnamed.AdLoader;
import unnamed.AdSlot;

public class OutterCleanDialog extends BaseActivity {

    /**
     * Supplies the junk size as text parts that are shown joined.
     */
    private CacheCleaner textFormatter;

    /**
     * Hidden in onCreate and shown only when the expand animation ends.
     */
    private View closeButton;
    private CommonCleanAnimView animView;

    private TextView valueText;
    private View valueLayout;
    private View valueSubLayout;
    /**
     * Bottom block whose Y position the expand animation moves from its start value toward the ad
     * area.
     */
    private View fullLayout;

    /**
     * Holds whichever ad layout inflateAdView chose. The banner branches store its layout height
     * in its tag, and playExpandAnimation reads that tag instead of measuring.
     */
    private LinearLayout adViewHolder;
    /**
     * Null until a load event for slot 101 arrives with at least one bundle. Click reporting,
     * inflation and binding all check it first.
     */
    private AdSlot adData;

    /**
     * These ad views are assigned by inflateAdView from the inflated layout and read by
     * bindAdData, so inflation must run before binding.
     */
    private ImageView adIcon;
    private ImageView adHead;
    private TextView adTitle;
    private TextView adDetail;
    private TextView adAction;
    private View adContainerView;

    /**
     * The animators are created once and reused on later calls, and onDestroy cancels any that
     * exist.
     */
    private AnimatorSet showAnimator;
    private AnimatorSet expandAnimator;
    private ObjectAnimator alphaAnimator;

    /**
     * The only slot this screen handles. Load events for other slots are ignored, and this id is
     * also used to ask the loader for a cached ad.
     */
    private final int cleanType = 101;

    /**
     * Reports a click only when the event's slot id matches the ad shown here, so clicks on other
     * slots are not counted against this ad.
     */
    private final MainThreadSubscriber<AdClickEvent> adEventSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            if (adData != null && adData.getSlotId() == event.getSlotId()) {
                AdBannerBinder.reportClick(TheApplication.getContext(), adData);
            }
        }
    };

    /**
     * Handles an ad load for this screen's slot by building the ad, showing it and starting the
     * expansion.
     */
    private final MainThreadSubscriber<AdLoadEvent> moduleEventSubscriber = new MainThreadSubscriber<AdLoadEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent event) {
            int type = event.getSlotId();
            if (type != cleanType) {
                return;
            }

            if (EventBus.getDefault().isRegistered(moduleEventSubscriber)) {
                EventBus.getDefault().unregister(moduleEventSubscriber);
            }

            // Only the first bundle is used, even if the event carries more.
            ArrayList<AdBundle> bundles = event.getAdBundles();
            AdModuleInfoBean moduleInfo = event.getModuleInfo();
            AdLoader.getInstance().removeLoadedAd(type);
            // With a null or empty bundle list no ad is built, but the expand animation still
            // plays and the module info is still cached. The close button therefore appears either
            // way.
            if (bundles != null && bundles.size() > 0) {
                adData = AdFactory.createAdSlot(type, bundles.get(0), moduleInfo);
                inflateAdView();
                bindAdData();
            }
            playExpandAnimation();
            AdCacheManager.getInstance().cache(moduleInfo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_outter_clean);

        animView = (CommonCleanAnimView) findViewById(R.id.layout_outter_clean_anim_view);
        valueText = (TextView) findViewById(R.id.layout_outter_clean_value);
        valueLayout = findViewById(R.id.layout_outter_clean_bottom_value_ll);
        valueSubLayout = findViewById(R.id.layout_outter_clean_bottom_value_sub_ll);
        fullLayout = findViewById(R.id.layout_outter_clean_bottom_full_ll);
        adViewHolder = (LinearLayout) findViewById(R.id.layout_outter_clean_outter_view_ad);

        closeButton = findViewById(R.id.layout_outter_clean_close);
        closeButton.setVisibility(View.GONE);

        textFormatter = new CacheCleaner();
        animView.setOnAnimatorAction(new CommonCleanAnimView.AnimatorAction() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                // The size text comes as two parts, index 0 and 1, shown with no separator.
                String[] sizeParts = textFormatter.getJunkSizeText();
                valueText.setText(sizeParts[0] + sizeParts[1]);
                // Runs after the text is set, so the value block scales in already showing its
                // number.
                playScaleIn();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no load event can start inflation or the expansion while the
        // screen is being torn down.
        unregisterBus();
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * Scales the value block from nothing to full size on both axes over 320 ms. Ad subscription
     * begins only when this finishes.
     */
    private void playScaleIn() {
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(valueLayout, View.SCALE_X, 0, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(valueLayout, View.SCALE_Y, 0, 1);

        showAnimator.setDuration(320);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.play(scaleX).with(scaleY);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            // Cancelling an AnimatorSet also fires onAnimationEnd. This flag keeps a cancel from
            // onDestroy from calling registerBus again after unregisterBus has run.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    registerBus();
                }
            }
        });
        showAnimator.start();
    }

    /**
     * Grows the value block to full screen width and 125 dp high, enlarges its inner part to 1.4
     * times its size, slides the bottom block down, and fades in the ad holder. All of these run
     * from measured positions.
     */
    private void playExpandAnimation() {
        if (expandAnimator == null) {
            expandAnimator = new AnimatorSet();
        }

        if (alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(adViewHolder, View.ALPHA, 0, 1);
        }

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(valueSubLayout, View.SCALE_X, 1, 1.4f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(valueSubLayout, View.SCALE_Y, 1, 1.4f);
        DisplayMetrics dm = TheApplication.getContext().getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        // Target height of the value block, 250 pixels at a density of 2.
        final int expandHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());
        // getHeight returns 0 before layout. This method runs only after the scale-in and a load
        // event, by which time the root has been laid out.
        final int baseContainerHeight = findViewById(R.id.layout_outter_clean_root).getHeight();

        int adViewHeight = 0;
        if (adViewHolder.getTag() == null) {
            // Both specs of 0 mean MeasureSpec.UNSPECIFIED, so the holder reports its natural
            // content height even before it has been laid out.
            adViewHolder.measure(0, 0);
            adViewHeight = adViewHolder.getMeasuredHeight();
        } else {
            adViewHeight = (int) adViewHolder.getTag();
        }
        final float srcValueY = fullLayout.getY();
        // Distance the bottom block travels: root height minus the holder's Y plus the block's
        // start Y, minus the ad height, minus the 58 dp difference between 125 dp and 67 dp. At a
        // density of 2, with root 1600, holder Y 200, block Y 300 and ad 400, this gives 1600 -
        // 500 - 400 - 116 = 584.
        final int desValueYValue = (int) (baseContainerHeight - (adViewHolder.getY() + srcValueY) - adViewHeight
                - (expandHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 67,
                getResources().getDisplayMetrics())));

        // One 0-to-1 fraction drives both the block size and the slide. At 0.5 the block is half
        // the screen width and 125 pixels high (at density 2), and the bottom block sits at 300 +
        // 292 = 592.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percentage = (float) animation.getAnimatedValue();
                final int width = (int) (screenWidth * percentage);
                final int height = (int) (expandHeight * percentage);

                ViewGroup.LayoutParams lp = valueLayout.getLayoutParams();
                lp.width = width;
                lp.height = height;
                valueLayout.setLayoutParams(lp);
                fullLayout.setY(srcValueY + desValueYValue * percentage);

            }
        });

        alphaAnimator.setDuration(240);
        alphaAnimator.setInterpolator(new LinearInterpolator());

        // The set's 600 ms duration overrides its children's durations, so the scale and the
        // size/slide animation finish together.
        expandAnimator.setDuration(600);
        expandAnimator.setInterpolator(new LinearInterpolator());
        expandAnimator.play(scaleX).with(scaleY).with(animator);
        expandAnimator.start();
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                closeButton.setVisibility(View.VISIBLE);
            }
        });
        // The 240 ms fade starts 360 ms in and so ends at 600 ms, together with the expansion.
        alphaAnimator.setStartDelay(360);
        alphaAnimator.start();
    }

    /**
     * Calling this again adds nothing, because each subscriber is registered only if it is not
     * already.
     */
    public void registerBus() {
        if (!TheApplication.getEventBus().isRegistered(adEventSubscriber)) {
            TheApplication.getEventBus().register(adEventSubscriber);
        }
        if (!TheApplication.getEventBus().isRegistered(moduleEventSubscriber)) {
            TheApplication.getEventBus().register(moduleEventSubscriber);
        }

        // Replays an ad that loaded before subscription, so the load subscriber still receives it.
        if (AdLoader.getInstance().hasCachedAd(cleanType)) {
            AdLoader.getInstance().notifyCachedAd(cleanType);
        }

    }

    /**
     * The isRegistered checks let this run even when registerBus never did, for example when the
     * screen closes before the scale-in ends.
     */
    private void unregisterBus() {
        if (TheApplication.getEventBus().isRegistered(adEventSubscriber)) {
            TheApplication.getEventBus().unregister(adEventSubscriber);
        }

        if (TheApplication.getEventBus().isRegistered(moduleEventSubscriber)) {
            TheApplication.getEventBus().unregister(moduleEventSubscriber);
        }

    }

    /**
     * Fills the views assigned by inflateAdView, reports an impression, registers the views for
     * click handling with the ad's priority, then reports the show. It does nothing while no ad
     * has been built.
     */
    private void bindAdData() {
        if (adData != null) {
            Context context = TheApplication.getContext();
            AdBannerBinder.bindTitle(adData, adTitle);
            AdBannerBinder.bindDescription(adData, adDetail);
            AdBannerBinder.bindCallToAction(adData, adAction);
            AdBannerBinder.bindIcon(context, adData, adIcon);
            AdBannerBinder.bindCover(context, adData, adHead);
            AdBannerBinder.reportImpression(adData);
            AdBannerBinder.registerViews(context, adData, adData.getPriority(), adContainerView, adHead, adIcon, adDetail, adTitle, adAction);
            AdBannerBinder.reportShow(TheApplication.getContext(), adData);
        }
    }

    /**
     * Picks a layout by ad kind. removeAllViews first means only the newest ad stays in the
     * holder. The native layouts are inflated without attaching to the root and then added, so the
     * holder's layout params apply to them. The first four branches set the action text to the
     * install-now string.
     */
    private void inflateAdView() {
        if (adData != null) {
            ImageView adChoice = null;
            LayoutInflater inflater = LayoutInflater.from(this);
            adViewHolder.removeAllViews();

            if (adData.isAdMobAppInstall()) {
                // Asset views are registered on the ad view before the ad is set on it.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(R.layout.layout_permission_alarm_ad_admob_app_install, adViewHolder, false);

                adContainerView = adView.findViewById(R.id.ad_container);
                adHead = (ImageView) adView.findViewById(R.id.ad_head);
                adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
                adAction = (TextView) adView.findViewById(R.id.ad_action);
                adAction.setText(TheApplication.getContext().getResources().getString(R.string.ad_install_now));
                // The ad-choice variable ends up holding the close icon, which the final listener
                // makes close the screen.
                adChoice = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);

                adView.setHeadlineView(adTitle);
                adView.setImageView(adHead);
                adView.setBodyView(adDetail);
                adView.setCallToActionView(adAction);
                adView.setIconView(adIcon);
                adView.setNativeAd(adData.getAppInstallAd());

                adViewHolder.addView(adView);
            } else if (adData.isAdMobContent()) {
                NativeContentAdView adView = (NativeContentAdView) inflater.inflate(R.layout.layout_permission_alarm_ad_admob_content, adViewHolder, false);
                adContainerView = adView.findViewById(R.id.ad_container);
                adHead = (ImageView) adView.findViewById(R.id.ad_head);
                adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
                adAction = (TextView) adView.findViewById(R.id.ad_action);
                adAction.setText(TheApplication.getContext().getResources().getString(R.string.ad_install_now));
                adChoice = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);

                adView.setHeadlineView(adTitle);
                adView.setImageView(adHead);
                adView.setBodyView(adDetail);
                adView.setCallToActionView(adAction);
                // The content ad registers the icon view as its logo view.
                adView.setLogoView(adIcon);
                adView.setNativeAd(adData.getContentAd());

                adViewHolder.addView(adView);
            } else if (adData.isFacebookNative()) {
                FrameLayout adView = (FrameLayout) inflater.inflate(R.layout.layout_permission_alarm_ad, adViewHolder, false);

                // This icon opens a fixed web page. The variable is later reassigned to the close
                // icon, so the listener set after the branches goes to the close icon, not to this
                // one.
                adChoice = (ImageView) adView.findViewById(R.id.iv_ad_choice);
                if (adChoice != null) {
                    adChoice.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ScreenUtils.openUrl(TheApplication.getContext(), "https://m.facebook.com/ads/ad_choices");
                        }
                    });
                }

                adContainerView = adView.findViewById(R.id.ad_container);
                adHead = (ImageView) adView.findViewById(R.id.ad_head);
                adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
                adAction = (TextView) adView.findViewById(R.id.ad_action);
                adAction.setText(TheApplication.getContext().getResources().getString(R.string.ad_install_now));
                adChoice = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);

                adViewHolder.addView(adView);
            } else if (adData.isAppCenterAd()) {
                FrameLayout adView = (FrameLayout) inflater.inflate(R.layout.layout_permission_alarm_ad, adViewHolder, false);

                adChoice = (ImageView) adView.findViewById(R.id.iv_ad_choice);
                if (adChoice != null) {
                    // This kind of ad shows neither the ad-choice icon nor the flat icon.
                    adChoice.setVisibility(View.GONE);
                }

                adView.findViewById(R.id.iv_ad_flat).setVisibility(View.GONE);

                adContainerView = adView.findViewById(R.id.ad_container);
                adHead = (ImageView) adView.findViewById(R.id.ad_head);
                adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
                adAction = (TextView) adView.findViewById(R.id.ad_action);
                adAction.setText(TheApplication.getContext().getResources().getString(R.string.ad_install_now));
                adChoice = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);

                adViewHolder.addView(adView);
            } else if (adData.isMoPubNative()) {
                NativeAd nativeAd = adData.getMopubNative();
                // The view comes from the native ad's own renderer, created without a parent,
                // rather than from an app layout. Its action text is therefore not overridden
                // here.
                View adView = nativeAd.createAdView(TheApplication.getAppContext(), null);
                nativeAd.renderAdView(adView);
                View mopubTipLayout = adView.findViewById(R.id.ad_mopub_tip_layout);
                mopubTipLayout.setVisibility(View.VISIBLE);

                adContainerView = adView.findViewById(R.id.ad_container);
                adHead = (ImageView) adView.findViewById(R.id.ad_head);
                adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
                adAction = (TextView) adView.findViewById(R.id.ad_action);
                adChoice = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);

                ImageView adFlat = (ImageView) adView.findViewById(R.id.iv_ad_flat);
                // The flat and ad-choice icons are hidden for this kind of ad, and the tip layout
                // is shown instead.
                adFlat.setVisibility(View.GONE);
                ImageView choice = (ImageView) adView.findViewById(R.id.iv_ad_choice);
                choice.setVisibility(View.GONE);
                nativeAd.prepare(adView);

                adViewHolder.addView(adView);
            } else if (adData.isMoPubBanner()) {
                MoPubView moPubView = adData.getMopubView();
                // A 10 dp spacer is added first, and the banner is then placed at index 0 so it
                // sits above the spacer.
                Space divider = new Space(TheApplication.getContext());
                final int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, TheApplication.getContext().getResources().getDisplayMetrics());
                LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

                adViewHolder.addView(divider, dividerLp);
                AdViewHelper.attachView(adViewHolder, moPubView);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                dividerLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                adViewHolder.addView(moPubView, 0, lp);
                ViewGroup.LayoutParams parentLp = adViewHolder.getLayoutParams();
                // Stores the holder's layout height so playExpandAnimation uses it instead of
                // measuring the holder.
                adViewHolder.setTag(parentLp.height);
            } else if (adData.isAdMobBanner()) {
                AdView adView = adData.getAdMobView();
                Space divider = new Space(TheApplication.getContext());
                final int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, TheApplication.getContext().getResources().getDisplayMetrics());
                LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

                adViewHolder.addView(divider, dividerLp);
                AdViewHelper.attachView(adViewHolder, adView);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                dividerLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                // Index 0 places this banner above the spacer, as in the branch before.
                adViewHolder.addView(adView, 0, lp);
                ViewGroup.LayoutParams parentLp = adViewHolder.getLayoutParams();
                // As in the branch before, the stored height replaces measuring in
                // playExpandAnimation.
                adViewHolder.setTag(parentLp.height);
            }

            // The close icon closes the screen.
            if (adChoice != null) {
                adChoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }
}
