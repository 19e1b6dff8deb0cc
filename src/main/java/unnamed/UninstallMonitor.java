/*
 * Shows an uninstall tip page when another app is removed while this app is in the background.
 * `register` and `unregister` attach or detach a package-removed receiver on the application
 * context and store an on or off preference. `isSwitchOn` reads that preference and falls back to
 * the cloud uninstall switch while it is unset. The receiver filters events, may start an ad load,
 * and then opens AppUnInstallActivity with the removed package name after a delay.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.tip.activity.AppUnInstallActivity;
import com.my.file.free.util.Logger2;

/**
 * 应用卸载监听
 */
public class UninstallMonitor {

    private static final class SingletonHolder {

        private static final UninstallMonitor INSTANCE = new UninstallMonitor();
    }

    /**
     * Tracks whether `removeReceiver` is currently attached, so repeated `register` or
     * `unregister` calls never attach it twice or detach it when it is not attached.
     */
    private boolean registered;
    /**
     * The delayed task takes a copy of this field when it is scheduled, so a second removal
     * inside the delay does not change the package an earlier task shows.
     */
    private String pendingPackage;

    private UninstallMonitor() {
    }

    public static UninstallMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Removals during an update carry `EXTRA_REPLACING` true and are skipped, as are this app's
     * own package, blocked tips and the foreground state.
     */
    BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // that means the incoming value is a willing uninstall
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // For a `package:` data URI, the scheme-specific part is the bare package
                    // name.
                    pendingPackage = intent.getData().getSchemeSpecificPart();
                    if (!TextUtils.isEmpty(pendingPackage)
                            && !pendingPackage.equals("com.my.file.free")
                            && !TheApplication.sTipBlocked
                            && !TheApplication.getInstance().isForeground()) {

                        // When ads are allowed, the ad request starts now and the page opens 3000
                        // ms later; otherwise the page opens with no delay.
                        long delay = 0;
                        if (!AdSdkApi.isNoad(TheApplication.getContext())) {
                            showUninstallAd();
                            delay = 3000;
                        }
                        final String removedPackage = pendingPackage;
                        TheApplication.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // 启动卸载提示页
                                startUninstallActivity(removedPackage);
                            }
                        }, delay);
                    }
                }
            }
        }
    };

    private void showUninstallAd() {
        StatisticsReporter.reportStatisticsFields(new String[]{"t000_AD_unstallapply"});
        ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.ad_outernative_native)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .textId(R.id.ad_src)
                .mainImageId(R.id.ad_imag)
                .callToActionId(R.id.ad_detials);
        MoPubStaticNativeAdRenderer morPubAdRender = new MoPubStaticNativeAdRenderer(builder.build());
        MoPubAdConfig adConfig = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(morPubAdRender, null));
        AdLoader.getInstance().loadAd(126, 1, adConfig, true, new AdSet.AdType[]{AdTypes.ADTYPE_2_ANY, AdTypes.ADTYPE_8_3, AdTypes.ADTYPE_39_3, AdTypes.ADTYPE_0_ANY});
    }

    /**
     * The parameter shadows the field. The page receives it as the `packageName` extra, and a
     * statistic is reported after the start.
     */
    private void startUninstallActivity(String pendingPackage) {
        Intent intent = new Intent(TheApplication.getContext(), AppUnInstallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", pendingPackage);
        TheApplication.getContext().startActivity(intent);
        // 统计卸载提示页
        StatisticsReporter.reportStatisticsFields(new String[]{"t000_AD_unstall"});
    }

    /**
     * Does nothing if already registered. Storing on makes the user's choice override the cloud
     * switch in `isSwitchOn`.
     */
    public void register() {
        if (!registered) {
            IntentFilter removeFilter = new IntentFilter();
            removeFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            removeFilter.addDataScheme("package");
            TheApplication.getContext().registerReceiver(removeReceiver, removeFilter);

            // 存入本地
            PreferenceCache.getInstance(TheApplication.getContext()).putInt("key_appuninstall_switch_local", SwitchValues.on);

            registered = true;
        }
    }

    /**
     * The off value is stored only if the receiver was registered, so calling this while
     * unregistered leaves the stored switch unchanged.
     */
    public void unregister() {
        if (registered) {
            TheApplication.getContext().unregisterReceiver(removeReceiver);

            // 存入本地
            PreferenceCache.getInstance(TheApplication.getContext()).putInt("key_appuninstall_switch_local", SwitchValues.off);

            registered = false;
        }
    }

    /**
     * A stored on or off value decides directly. Unset falls back to the cloud config, and a
     * missing config or any other stored value yields false.
     */
    public boolean isSwitchOn() {
        int localSwitch = PreferenceCache.getInstance(TheApplication.getContext()).getInt("key_appuninstall_switch_local", SwitchValues.unset);
        if (localSwitch == SwitchValues.on) {
            return true;
        } else if (localSwitch == SwitchValues.off) {
            return false;
        } else if (localSwitch == SwitchValues.unset) {
            DrawerConfig drawerConfig = ABConfigManager.getInstance().getDrawerConfig();
            if (drawerConfig != null && drawerConfig.isAppUninstallSwitch()) {    // 用户没有操作，使用云端控制
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the new state computed before the change rather than re-reading the switch.
     */
    public boolean toggle() {
        boolean enabled = !isSwitchOn();
        if (enabled) {
            Logger2.info("CCC", "开启卸载应用监听开关");
            register();
        } else {
            Logger2.info("CCC", "关闭卸载应用监听开关");
            unregister();
        }

        return enabled;
    }

    /**
     * `register` also stores on, so a cloud-derived on becomes a stored on from then on.
     */
    public void registerIfEnabled() {
        if (isSwitchOn()) {
            register();
        }
    }

    /**
     * When `fullfilled` is true, a cloud-on switch registers even over a stored off value;
     * otherwise the cloud applies only while the stored switch is unset. This method never
     * unregisters.
     */
    public void onSwitchChanged(DrawerConfig drawerConfig, boolean fullfilled) {
        if (fullfilled) {
            if (drawerConfig != null && drawerConfig.isAppUninstallSwitch()) {
                register();
            }
        } else {
            int localSwitch = PreferenceCache.getInstance(TheApplication.getContext()).getInt("key_appuninstall_switch_local", SwitchValues.unset);
            if (localSwitch == SwitchValues.unset && drawerConfig != null && drawerConfig.isAppUninstallSwitch()) {
                register();
            }
        }
    }
}
