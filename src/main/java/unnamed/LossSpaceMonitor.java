/*
 * Watches free storage and opens a low-space tip page once free space has dropped by more than 300
 * MB in total. A task that reposts itself does the work: at most once a day it records a baseline
 * in preferences, then it compares the summed internal and external free bytes with the stored
 * value and adds up any decreases. The shared state is the `running` flag plus preference keys for
 * the switch, the baseline, the accumulated loss, a timestamp and a show-once flag. The enable,
 * disable, toggle and VIP methods write that state, and Position events with index 1 or 2 resume
 * or cancel the task while `running` is true.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.tip.activity.MemmoryLossActivity;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.MediaPathUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * 剩余空间减少提示
 */
public class LossSpaceMonitor {
    // 是否在轮询控制中
    private boolean running = false;

    // 更新剩余空间周期
    private final long cacheValidMillis = 24 * 60 * 60 * 1000;

    // 提示空间异常，最小的空间大小
    private final long lossThresholdBytes = (long) (300 * 1024 * 1024);

    // 查询间隔
    private long checkIntervalMillis = (long) (5 * 60 * 1000);

    // 每隔5分钟轮询剩余空间
    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            Log.d("BBB", "run");
            refreshSpaceData();
            // The show-once flag defaults to true when absent. It is cleared after a tip or a
            // disable, and is set again only by `enableMonitor` or when `refreshSpaceData`'s daily
            // window expires, so a tip appears at most once per window unless monitoring is
            // re-enabled.
            if (running && PreferenceCache.getInstance(TheApplication.getContext()).getBoolean("key_loss_space_show_one",true)) {
                checkLossSpace();
            }
            // Reposts itself after `checkIntervalMillis` (300,000 ms) whether or not the check
            // ran.
            TheApplication.postTask(this, checkIntervalMillis);
        }
    };

    /**
     * The constructor registers the singleton with the event bus so `onEventMainThread` receives
     * Position events. The holder class creates the instance on the first `getInstance` call.
     */
    private LossSpaceMonitor() {
        TheApplication.getEventBus().register(this);
    }

    private static class SingletonHolder {
        private static final LossSpaceMonitor INSTANCE = new LossSpaceMonitor();
    }

    public static LossSpaceMonitor getInstance() {
        return LossSpaceMonitor.SingletonHolder.INSTANCE;
    }

    /**
     * Derives `running` from the stored or cloud switch and seeds the baseline if the daily window
     * has expired. It posts the task only when monitoring is enabled.
     */
    public void start() {
        running = isMonitorEnabled();

        refreshSpaceData();

        if (running) {
            TheApplication.postTask(checkTask);
        }
    }


    @Subscribe
    public void onEventMainThread(Position position) {
        // Index 1 posts the task and index 2 removes it, both only while `running` is true; any
        // other index is ignored.
        switch (position.index) {
            case 1: {
                if (running) {
                    TheApplication.postTask(checkTask);
                }
                break;
            }
            case 2: {
                if (running) {
                    TheApplication.removeTask(checkTask);
                }
                break;
            }
            default: {
                break;
            }
        }
    }


    /**
     * Stores the on switch and re-arms show-once so the next check may show a tip, then posts the
     * task immediately.
     */
    public void enableMonitor() {
        running = true;
        // 开关开启，存入本地开关状态为on
        PreferenceCache.getInstance(TheApplication.getContext()).putInt("key_loss_space_switch", SwitchValues.on);    // 本地开关
        PreferenceCache.getInstance(TheApplication.getContext()).putBoolean("key_loss_space_show_one",true);
        TheApplication.postTask(checkTask);
    }

    public void disableMonitor() {
        running = false;
        resetRecord();
        TheApplication.removeTask(checkTask);
    }

    /**
     *  重置剩余空间信息
     */
    private void resetRecord() {
        // Zeroing the baseline means the first check after a reset counts no loss, because 0 never
        // exceeds the current free size; that check instead stores the current size as the new
        // baseline.
        PreferenceCache.getInstance(TheApplication.getContext()).putBoolean("key_loss_space_show_one",false);
        // 手机剩余空间
        PreferenceCache.getInstance(TheApplication.getContext()).putLong("key_loss_space_size", 0);
        // 减少的空间大小
        PreferenceCache.getInstance(TheApplication.getContext()).putLong("key_loss_space_de_value", 0);
        // 存入本地开关状态为off
        PreferenceCache.getInstance(TheApplication.getContext()).putInt("key_loss_space_switch", SwitchValues.off);    // 本地开关
    }

    /**
     * Stores the current free total as the new baseline before comparing, so each call measures
     * only the drop since the previous check. Increases in free space are never subtracted from
     * the accumulated loss.
     */
    private void checkLossSpace() {
        // 记录的空间（之前）
        long spaceSize = PreferenceCache.getInstance(TheApplication.getContext()).getLong("key_loss_space_size",0);
        // 当前剩余空间
        long spaceSize1 = MediaPathUtil.getInternalStorage().freeSize + MediaPathUtil.getExternalStorage(TheApplication.getContext()).freeSize;
        // 保存当前空间
        PreferenceCache.getInstance(TheApplication.getContext()).putLong("key_loss_space_size", spaceSize1);
        // 对比
        if (spaceSize > spaceSize1) {
            long deValue = spaceSize - spaceSize1;
            long value = PreferenceCache.getInstance(TheApplication.getContext()).getLong("key_loss_space_de_value",0);
            // Example: a baseline of 10,000 MB and 9,800 MB now gives 200 MB. With 150 MB already
            // stored the total is 350 MB, which exceeds `lossThresholdBytes` (314,572,800 bytes)
            // and leads to a tip.
            deValue += value;
            Log.d("BBB", "剩余空间减少了 " + deValue + "   " + FileSizeFormatter2.formatSize(deValue));
            // 记录空间减少
            PreferenceCache.getInstance(TheApplication.getContext()).putLong("key_loss_space_de_value", deValue);
            // 判断空间减少是否超过300MB
            if (deValue > lossThresholdBytes) {
                // 不满足弹出条件时不提示
                if (TheApplication.getInstance().isForeground() || TheApplication.sTipBlocked)
                    return;
                // 重置空间
                PreferenceCache.getInstance(TheApplication.getContext()).putBoolean("key_loss_space_show_one",false);
                // Clearing show-once and zeroing both counters means a further tip needs a new
                // baseline and another 300 MB of loss.
                PreferenceCache.getInstance(TheApplication.getContext()).putLong("key_loss_space_size", 0);
                PreferenceCache.getInstance(TheApplication.getContext()).putLong("key_loss_space_de_value", 0);
                // 关闭轮询
                TheApplication.removeTask(checkTask);
                // 提示
                showMemoryLossTip();
            }
        }
    }

    /**
     * 显示空间减少提示
     */
    public void showMemoryLossTip() {
        DrawerConfig drawerConfig = ABConfigManager.getInstance().getDrawerConfig();

        // The initial 5000 is always overwritten. A non-zero prepare time from the cloud config is
        // capped at 5000 ms (8000 becomes 5000, 2000 stays 2000), and the delay becomes 0 when ads
        // are unavailable or no prepare time is set.
        long delay = 5000;
        // 准备弹窗延后时间
        if (drawerConfig != null && drawerConfig.getPrepareTimeMillis() != 0) {
            delay = drawerConfig.getPrepareTimeMillis();
            delay = delay > 5000 ? 5000 : delay;

            // 广告不可用时，弹窗不延后
            if (!AdConfigManager.getInstance().isAdAvailable()) {
                delay = 0;
            } else {
                // When ads are available but disabled for this install (`isNoad` true), no ad is
                // loaded, yet the page is still delayed by the prepare time.
                if (!AdSdkApi.isNoad(TheApplication.getContext())) {
                    // 提前加载广告
                    loadAd();
                }
            }
        } else {
            delay = 0;
        }

        TheApplication.runLater(new Runnable() {
            @Override
            public void run() {
                // `FLAG_ACTIVITY_NEW_TASK` is needed because the activity is started from the
                // application context rather than from an Activity.
                Intent intent = new Intent(TheApplication.getContext(), MemmoryLossActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TheApplication.getContext().startActivity(intent);
            }
        },delay);
    }

    /**
     * 提前加载广告
     */
    private void loadAd() {
        // 上报统计广告的申请
        StatisticsReporter.reportStatisticsFields(new String[] { "t000_AD_airapply" });
        // Reports an apply statistic first, then binds the MoPub native renderer to the
        // outer-native layout views and requests placement 105 with the listed ad types.
        ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.ad_outernative_native)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .textId(R.id.ad_src)
                .mainImageId(R.id.ad_imag)
                .callToActionId(R.id.ad_detials);
        MoPubStaticNativeAdRenderer morPubAdRender = new MoPubStaticNativeAdRenderer(builder.build());
        MoPubAdConfig adConfig = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(morPubAdRender, null));
        AdLoader.getInstance().loadAd(105, 1, adConfig, true, new AdSet.AdType[]{AdTypes.ADTYPE_2_ANY, AdTypes.ADTYPE_8_3, AdTypes.ADTYPE_39_3, AdTypes.ADTYPE_0_ANY});
    }

    /**
     * 根据条件刷新剩余空间
     */
    private void refreshSpaceData() {
        // 记录时间
        long spaceTime = PreferenceCache.getInstance(TheApplication.getContext()).getLong("key_loss_space_data",0);
        // 缓存时间过期
        if (System.currentTimeMillis() - spaceTime >= cacheValidMillis) {
            // Runs at most once per `cacheValidMillis` (86,400,000 ms). With no stored time the
            // default of 0 makes the difference huge, so the first call seeds the baseline
            // immediately and also re-arms show-once.
            Logger2.debug("AAA", "更新剩余空间 ");
            PreferenceCache.getInstance(TheApplication.getContext()).putBoolean("key_loss_space_show_one",true);
            // 保存最新时间
            PreferenceCache.getInstance(TheApplication.getContext()).putLong("key_loss_space_data", System.currentTimeMillis());
            // 最新剩余手机空间
            long spaceSize = MediaPathUtil.getExternalStorage(TheApplication.getContext()).freeSize + MediaPathUtil.getInternalStorage().freeSize;
            // 记录空间
            PreferenceCache.getInstance(TheApplication.getContext()).putLong("key_loss_space_size", spaceSize);
        }
    }


    /**
     * Not a pure query: a stored off value also clears `running`, resets the records and removes
     * the task before returning false. A stored on value returns true, unset defers to the cloud
     * low-space switch, and any other value returns false.
     */
    public boolean isMonitorEnabled() {
        // 本地开关
        int localSwitch = PreferenceCache.getInstance(TheApplication.getContext()).getInt("key_loss_space_switch", SwitchValues.unset);
        Logger2.debug("BBB", localSwitch + " ++ ");
        if (localSwitch == SwitchValues.on) {
            return true;
        } else if (localSwitch == SwitchValues.off) {
            running = false;
            resetRecord();
            TheApplication.removeTask(checkTask);
        } else if (localSwitch == SwitchValues.unset) {
            // 使用云端配置
            DrawerConfig drawerConfig = ABConfigManager.getInstance().getDrawerConfig();
            if (drawerConfig != null && drawerConfig.isLowSpaceSwitch()) {
                Logger2.debug("BBB", drawerConfig.isLowSpaceSwitch() + " ++ ");
                return true;
            }
        }
        return false;
    }

    /**
     * Flips the effective state and returns it re-read: true after enabling, and false after
     * disabling because `disableMonitor` stores the off switch.
     */
    public boolean toggleMonitor() {
        boolean isEnable = isMonitorEnabled();
        if (!isEnable) {
            enableMonitor();
            Logger2.debug("BBB", "start");
        } else {
            disableMonitor();
            Logger2.debug("BBB", "stop");
        }

        return isMonitorEnabled();
    }


    /**
     * For VIP users a cloud-on switch enables monitoring even over a stored off value; for other
     * users the cloud decides only while the switch has never been set. Nothing here disables
     * monitoring.
     */
    public void onVipChanged(DrawerConfig drawerConfig, boolean isVip) {
        if (isVip) {

            if (drawerConfig != null && drawerConfig.isLowSpaceSwitch()) {
                // 存入本地开关状态为on
                enableMonitor();
            }
        } else {
            // 用户有操作，开关使用用户设置，不变

            // 用户没有操作，使用云端控制
            int localSwitch = PreferenceCache.getInstance(TheApplication.getContext()).getInt("key_loss_space_switch", SwitchValues.unset);
            if (localSwitch == SwitchValues.unset && drawerConfig != null && drawerConfig.isLowSpaceSwitch()) {
                // 存入本地开关状态为on
                enableMonitor();
            }
        }
    }
}
