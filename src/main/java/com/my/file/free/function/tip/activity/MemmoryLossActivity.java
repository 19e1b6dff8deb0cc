/*
 * Shows a card with a checkbox and close and manager buttons, reporting a statistics event when
 * created. When AutoCleanSettings' memory auto-clean flag is set, the controls are hidden, the
 * card is shortened and dismissHandler starts CleanTrashActivity after one second; otherwise the
 * manager button starts it. Both launches go through the application context with a "form_low"
 * extra and add "form_guide" under the same condition. The ad view gets ad type 105, and when a
 * drawer config is loaded and the ad SDK does not report no-ad mode, loadAd preloads a MoPub
 * native ad under the same number.
 */
package com.my.file.free.function.tip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.view.AbsAdView;
import com.my.file.free.ad.view.AdConfig;
import com.my.file.free.ad.view.adview.OuterNativeAdView;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.trash.CleanTrashActivity;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.ToastUtils;

import unnamed.ABConfigManager;
import unnamed.AdLoader;
import unnamed.AdTypes;
import unnamed.AutoCleanSettings;
import unnamed.DrawerConfig;
import unnamed.PreferenceCache;
import unnamed.StatisticsReporter;

public class MemmoryLossActivity extends BaseActivity {
    private CheckBox checkBox;
    private View closeButton;
    private View managerButton;
    private CardView cardView;
    private OuterNativeAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reported on every creation, before the layout is set.
        StatisticsReporter.reportStatisticsFields("t000_AD_air");
        initWindow();
        setContentView(R.layout.memmory_loss);
        cardView = findViewById(R.id.card_view);
        checkBox = findViewById(R.id.checkbox);
        closeButton = findViewById(R.id.close);
        managerButton = findViewById(R.id.manager);
        final ViewGroup.LayoutParams lp = cardView.getLayoutParams();
        lp.width = (int) (0.86f * ScreenUtils.getScreenWidth());
        // Only auto mode changes the height; otherwise the card keeps its layout height. Integer
        // maths multiplies before dividing: on a 1920-pixel screen 280*1920/640 = 840.
        if (AutoCleanSettings.getInstance().isMemoryAutoClean()) {
            lp.height = 280 * ScreenUtils.getScreenHeight() / 640;
            checkBox.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            managerButton.setVisibility(View.GONE);
            // Starts the one-second wait for message 100, which dismissHandler turns into the
            // cleaner launch.
            dismissHandler.sendEmptyMessageDelayed(100, 1000);
        }
        cardView.setLayoutParams(lp);
        managerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox listener already stores each change, so this repeats true only when
                // the box is checked.
                if (checkBox != null && checkBox.isChecked()) {
                    AutoCleanSettings.getInstance().setMemoryAutoClean(true);
                }
                if (TheApplication.isScanning) {
                    ToastUtils.show("My File is scanning, please wait");
                    finish();
                } else {
                    // Reported only for this manual launch; the timed launch in dismissHandler
                    // does not send it.
                    StatisticsReporter.reportStatisticsFields("c000_tool_clean");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.putExtra("form_low", true);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setClass(TheApplication.getInstance(), CleanTrashActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than from this activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    boolean showGuide = PreferenceCache.getInstance(TheApplication.getInstance()).getBoolean("first_guide_show16", false);
                    DrawerConfig dc = ABConfigManager.getInstance().getDrawerConfig();
                    // Adds "form_guide" only if "first_guide_show16" is false or missing and a
                    // drawer config exists with its guide switch on. Example: pref unset and guide
                    // switch on gives the extra; pref true never does.
                    if (!showGuide && dc != null && dc.isGuideSwitch()) {
                        intent.putExtra("form_guide", true);
                    }
                    TheApplication.getInstance().startActivity(intent);
                    finish();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null && checkBox.isChecked()) {
                    AutoCleanSettings.getInstance().setMemoryAutoClean(true);
                }
                finish();
            }
        });
        adView = findViewById(R.id.ad_view);
        if(TheApplication.adsRemoved && adView != null)
        {
            adView.setVisibility(View.GONE);
        }
        // The ad type is set only when a config exists, but the action listener below is attached
        // either way.
        AdConfig config = adView.getAdSupporter();
        if (config != null) {
            config.setAdType(105);
        }

        adView.setAdActionListener(new AbsAdView.AdActionListener() {
            @Override
            public void onAdTypeSelected(int adType) {
                // Reported each time an ad type is chosen; the view is then resized to 0.86 of
                // screen width and 0.215 of height, 928 by 412 on 1080x1920.
                StatisticsReporter.reportStatisticsFields("t000_AD_airad");
                ViewGroup.LayoutParams lp = adView.getLayoutParams();
                lp.width = (int) (0.86f * ScreenUtils.getScreenWidth());
                lp.height = (int) (0.215f * ScreenUtils.getScreenHeight());
                adView.setLayoutParams(lp);
            }

            @Override
            public void onAdClicked() {
                new NoAdDialogManager().showDialogIfNeeded(activity);
            }
        });
        // The preload depends on the SDK's own no-ad check and on a loaded drawer config, not on
        // TheApplication.adsRemoved used above.
        if (ABConfigManager.getInstance().getDrawerConfig() != null && !AdSdkApi.isNoad(TheApplication.getInstance())) {
            loadAd();
        }
        // Every change, including unchecking, is written at once; while the stored flag is true
        // the back key is ignored.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AutoCleanSettings.getInstance().setMemoryAutoClean(isChecked);
            }
        });
    }

    /**
     * Maps the native ad layout's icon, title, text, main image and call-to-action views through a
     * ViewBinder, wraps it in a static native renderer, and asks AdLoader to load for 105, the
     * number given to the ad view's config, with the listed AdTypes.
     */
    private void loadAd() {
        ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.ad_outernative_native)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .textId(R.id.ad_src)
                .mainImageId(R.id.ad_imag)
                .callToActionId(R.id.ad_detials);
        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(builder.build());
        MoPubAdConfig config = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(renderer, null));
        AdLoader.getInstance().loadAd(105, 1, config, true
                , new AdSet.AdType[]{AdTypes.ADTYPE_2_ANY, AdTypes.ADTYPE_8_3
                , AdTypes.ADTYPE_39_3, AdTypes.ADTYPE_0_ANY});
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the memory auto-clean flag is true, which covers auto mode and a
        // checked box.
        if (!AutoCleanSettings.getInstance().isMemoryAutoClean()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dismissHandler != null) {
            // Removes any pending message 100 so the timed launch cannot start the cleaner after
            // destroy.
            dismissHandler.removeCallbacksAndMessages(null);
            dismissHandler = null;
        }
    }

    // In auto-clean mode, opens the trash cleaner shortly after the dialog is shown
    private Handler dismissHandler = new Handler() {
        // Bound to the main looper, since the no-argument Handler constructor runs while the
        // activity is being constructed. Message 100 repeats the manager button's launch but
        // neither reports "c000_tool_clean" nor touches the checkbox state.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 100) {
                if (TheApplication.isScanning) {
                    finish();
                } else {

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.putExtra("form_low", true);
                    intent.setClass(TheApplication.getInstance(), CleanTrashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    boolean showGuide = PreferenceCache.getInstance(TheApplication.getInstance()).getBoolean("first_guide_show16", false);
                    DrawerConfig dc = ABConfigManager.getInstance().getDrawerConfig();
                    if (!showGuide && dc != null && dc.isGuideSwitch()) {
                        intent.putExtra("form_guide", true);
                    }
                    TheApplication.getInstance().startActivity(intent);
                    finish();
                }
            }
        }
    };
}
