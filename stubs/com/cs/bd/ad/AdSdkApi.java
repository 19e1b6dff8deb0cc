package com.cs.bd.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's ad SDK (com.cs.bd.ad.AdSdkApi) and the ad networks behind it, which can't be had here.
 * A request that brings a MoPub native renderer is answered with one plain placeholder native ad
 * drawn in the renderer's layout; any other request fails with NO_FILL. Shows and clicks are
 * recorded as the app reports them. No user is a no-ads user of the SDK's own.
 */
public class AdSdkApi {
    public static final int NO_FILL = 3;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<String> statistics = new ArrayList<>();

    public interface AdListener {
        void onAdLoaded(AdModuleInfoBean moduleInfo);

        void onAdFail(int statusCode);

        void onAdClicked(Object ad);
    }

    public static boolean isNoad(Context context) {
        return false;
    }

    public static void loadAd(final Context context, final int virtualModuleId, final int count, final MoPubAdConfig config,
                              AdSet.AdType[] adTypes, final AdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (config == null || config.getMoPubNativeConfig() == null || config.getMoPubNativeConfig().getRenderer() == null) {
                    listener.onAdFail(NO_FILL);
                    return;
                }
                final AdModuleInfoBean moduleInfo = new AdModuleInfoBean(virtualModuleId);
                for (int i = 0; i < Math.max(count, 1); i++) {
                    final NativeAd ad = new NativeAd(config.getMoPubNativeConfig().getRenderer(), "Ad " + virtualModuleId,
                            "A placeholder ad for position " + virtualModuleId, "Install");
                    ad.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                        @Override
                        public void onClick(android.view.View view) {
                            listener.onAdClicked(ad);
                        }
                    });
                    moduleInfo.getAdViewList().add(ad);
                }
                listener.onAdLoaded(moduleInfo);
            }
        });
    }

    public static synchronized void showAdStatistic(AdModuleInfoBean moduleInfo, Object ad) {
        statistics.add("show " + (moduleInfo == null ? -1 : moduleInfo.getVirtualModuleId()));
    }

    public static synchronized void clickAdStatistic(AdModuleInfoBean moduleInfo, Object ad) {
        statistics.add("click " + (moduleInfo == null ? -1 : moduleInfo.getVirtualModuleId()));
    }

    public static synchronized List<String> getStatistics() {
        return new ArrayList<>(statistics);
    }
}
