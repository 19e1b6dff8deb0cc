/*
 * Popup screen that reports a statistics event on open, sizes its card to a share of the screen,
 * and offers two actions: one brings up MainActivity as a launcher tap would and closes the popup,
 * the other only closes it. The embedded ad view is hidden when ads were removed and is given ad
 * type 104; each time an ad type is selected it reports a second event and resizes itself to the
 * card's width.
 */
package com.my.file.free.function.tip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.view.AbsAdView;
import com.my.file.free.ad.view.adview.OuterNativeAdView;
import com.my.file.free.ad.view.AdConfig;
import com.my.file.free.home.MainActivity;
import com.my.file.free.util.ScreenUtils;

import unnamed.StatisticsReporter;

public class UsbStateActivity extends BaseActivity {

    private OuterNativeAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsReporter.reportStatisticsFields(new String[]{"t000_AD_usb"});
        initWindow();
        setContentView(R.layout.activity_usb_manager);
        CardView cardView = (CardView) findViewById(R.id.card_view);
        ViewGroup.LayoutParams lp = cardView.getLayoutParams();
        // On a 1080x1920 screen the card becomes 928 by 672 pixels, because the cast truncates
        // 928.8 to 928.
        lp.width = (int) (ScreenUtils.getScreenWidth() * 0.86f);
        lp.height = (int) (ScreenUtils.getScreenHeight() * 0.35f);
        cardView.setLayoutParams(lp);

        findViewById(R.id.manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClass(TheApplication.getContext(), MainActivity.class);
                // NEW_TASK is needed because the start goes through the application context rather
                // than this activity; with the MAIN/LAUNCHER intent, RESET_TASK_IF_NEEDED brings
                // up the app's task as a launcher start would.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                TheApplication.getContext().startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adView = (OuterNativeAdView) findViewById(R.id.ad_view);
        // Hiding does not stop the rest of the setup, so the ad type and listener are still
        // applied.
        if (TheApplication.adsRemoved && adView != null) {
            adView.setVisibility(View.GONE);
        }
        AdConfig adSupporter = adView.getAdSupporter();
        if (adSupporter != null) {
            adSupporter.setAdType(104);
        }

        adView.setAdActionListener(new AbsAdView.AdActionListener() {
            @Override
            public void onAdTypeSelected(int type) {
                StatisticsReporter.reportStatisticsFields(new String[]{"t000_AD_usbad"});
                ViewGroup.LayoutParams lp = adView.getLayoutParams();
                lp.width = (int) (ScreenUtils.getScreenWidth() * 0.86f);
                // Same width as the card but a shorter height, 412 pixels on a 1920-pixel-tall
                // screen.
                lp.height = (int) (ScreenUtils.getScreenHeight() * 0.215f);
                adView.setLayoutParams(lp);
            }

            @Override
            public void onAdClicked() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
