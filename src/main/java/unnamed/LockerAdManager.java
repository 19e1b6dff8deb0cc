/*
 * Decides when the smart lock screen may request a native ad, and counts shows per day.
 * showNativeAd first respects the ad SDK's no-ad setting, then the remote lock config and a
 * daytime window. Only then does it build a MoPub renderer bound to the ad layout and ask AdLoader
 * for an ad. recordAdShown keeps a daily count and the last show time in PreferenceCache, and
 * starts the count again on the first show of a new day. The single instance is created on the
 * first getInstance call.
 */
package unnamed;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.Logger2;

import java.util.Calendar;

/**
 * 智能锁屏广告控制类
 */

public class LockerAdManager {
    private static LockerAdManager instance;

    private LockerAdManager() {
    }

    public static LockerAdManager getInstance() {
        if(instance == null) {
            instance = new LockerAdManager();
        }
        return instance;
    }

    /**
     * 展示Native广告
     */
    public void showNativeAd() {
        if (AdSdkApi.isNoad(TheApplication.getAppContext())) {
            Logger2.log("Ad_SDK_noad", "智能锁屏广告已屏蔽");
        } else if (shouldShowAd()) {
            Logger2.log("locker ad test", "开启广告请求");
            // Maps the ad layout's view ids to the native ad fields the renderer fills.
            ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.layout_permission_alarm_ad)
                    .iconImageId(R.id.ad_icon).mainImageId(R.id.ad_head)
                    .titleId(R.id.ad_info_title).textId(R.id.ad_info_detail)
                    .callToActionId(R.id.ad_action)
                    .privacyInformationIconImageId(R.id.ad_mopub_logo);
            MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(builder.build());
            MoPubAdConfig adConfig = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(renderer, null));
            int adPosition = 110;
            AdLoader.getInstance().loadAd(adPosition, 1, adConfig, false, AdTypes.ADTYPE_8_3, AdTypes.ADTYPE_39_3,
                    AdTypes.ADTYPE_2_ANY, AdTypes.ADTYPE_0_ANY,
                    AdTypes.ADTYPE_8_5, AdTypes.ADTYPE_39_1, AdTypes.ADTYPE_0_1);
        } else {
            Logger2.log("locker ad test", "不符合广告条件 放弃本次广告获取:");
        }
    }

    /**
     * 记录广告展示数据
     */
    public static void recordAdShown() {
        PreferenceCache preferenceCache = PreferenceCache.getInstance(TheApplication.getAppContext());
        // 跨天之后，计数清零
        long lastShowTime = preferenceCache.getLongUncached("key_last_locker_ad_show_time", 0L);
        long lastShowCount = preferenceCache.getLong("key_locker_ad_show_count", 0L);
        // A show time before today's start means a new day. For example, last shown yesterday with
        // count 5 resets to 0, so this call stores 1; last shown earlier today with count 5 stores
        // 6.
        lastShowCount = lastShowTime >= DateUtils.getTodayStartMillis() ? lastShowCount : 0;
        preferenceCache.putLong("key_locker_ad_show_count", ++lastShowCount);
        // The next call compares this stored time against the start of its own day.
        preferenceCache.putLong("key_last_locker_ad_show_time", System.currentTimeMillis());
    }

    /**
     * 判断广告是否满足策略要求
     *
     * @return 是否显示广告
     */
    public static boolean shouldShowAd() {
        ToolLockerConfig toolLockerConfig = ABConfigManager.getInstance().getLockConfig();
        // A missing config means no ad, and the daytime check runs last.
        return toolLockerConfig != null && toolLockerConfig.canShowLockerAd() &&
                isDaytime();
    }

    /**
     * 判断当前是否白天，7点至22点则为白天
     */
    private static boolean isDaytime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY runs 0 to 23, so 6:59 gives 6 and fails, 22:59 gives 22 and passes, and
        // 23:00 fails.
        return hour > 6 && hour < 23;
    }
}
