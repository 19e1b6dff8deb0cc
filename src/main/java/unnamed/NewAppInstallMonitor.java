/*
 * Listens for newly installed apps and, after an optional native ad, opens an install page that
 * names the new package. Whether listening is on depends on a three-way local switch
 * (SwitchValues) kept in PreferenceCache, which falls back to the remote DrawerConfig when unset,
 * and the app-lock preference gates the whole feature. register and unregister keep the receiver
 * registration, the in-memory registered flag and the stored switch in step, and toggleMonitor,
 * restoreIfEnabled and onPolicyChanged all act through them. Because registered lives only in
 * memory, restoreIfEnabled re-registers the receiver from the stored state in a fresh process.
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
import com.my.file.free.function.tip.activity.AppInstallActivity;
import com.my.file.free.util.Logger2;

// 单例
public class NewAppInstallMonitor {
    /**
     * True while installReceiver is registered; it blocks a second registration and blocks
     * unregistering a receiver that was never registered.
     */
    private boolean registered;
    private String installedPackage;

    private static final class SingletonHolder {
        private static final NewAppInstallMonitor instance = new NewAppInstallMonitor();
    }

    private NewAppInstallMonitor() {
        // nothing
    }

    public static NewAppInstallMonitor getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns false whenever app lock is off. Otherwise the stored switch decides: on gives true,
     * off gives false, and unset defers to the drawer config's app-lock switch, which counts as
     * false when no config is loaded. Any other stored value yields false.
     */
    public boolean isEnabled() {
        if (PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean("key_app_lock_enable", false)) {
            int setting = PreferenceCache.getInstance(TheApplication.getAppContext()).getInt("key_newapp_switch_local", SwitchValues.unset);
            if (setting == SwitchValues.on) {
                return true;
            } else if (setting == SwitchValues.off) {
                return false;
            } else if (setting == SwitchValues.unset) {
                DrawerConfig config = ABConfigManager.getInstance().getDrawerConfig();
                if (config != null && config.isAppLockSwitch()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public boolean toggleMonitor() {
        // The new state comes from the current effective state, not from registered; register
        // itself checks app lock again before it acts.
        boolean enable = !isEnabled();
        if (enable) {
            Logger2.info("CCC", "开启新应用监听开关");
            register();
        } else {
            Logger2.info("CCC", "关闭新应用监听开关");
            unregister();
        }
        return enable;
    }

    public void restoreIfEnabled() {
        if (isEnabled()) {
            register();
        }
    }

    /**
     * Reacts to a remote config change. With enable set, it registers when the config's app-lock
     * switch is on, and register still requires app lock. Otherwise it registers only when the
     * user never set the local switch, the config switch is on and app lock is on. It never
     * unregisters.
     */
    public void onPolicyChanged(DrawerConfig config, boolean enable) {
        if (enable) {
            if (config != null && config.isAppLockSwitch()) {
                register();
            }
        } else {
            int setting = PreferenceCache.getInstance(TheApplication.getAppContext()).getInt("key_newapp_switch_local", SwitchValues.unset);
            boolean appLock = PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean("key_app_lock_enable", false);

            if (setting == SwitchValues.unset && config != null && config.isAppLockSwitch() && appLock) {
                register();
            }
        }
    }

    public void register() {
        if (PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean("key_app_lock_enable", false)) {
            if (!registered) {
                IntentFilter intent = new IntentFilter();
                intent.addAction(Intent.ACTION_PACKAGE_ADDED);
                // PACKAGE_ADDED broadcasts carry a "package:" data URI, so the filter must declare
                // that scheme to match them.
                intent.addDataScheme("package");
                TheApplication.getAppContext().registerReceiver(installReceiver, intent);
                registered = true;
                // Stores the switch as on, so later isEnabled calls no longer consult the drawer
                // config.
                PreferenceCache.getInstance(TheApplication.getAppContext()).putInt("key_newapp_switch_local", SwitchValues.on);
            }
        }
    }


    public void unregister() {
        if (registered) {
            TheApplication.getAppContext().unregisterReceiver(installReceiver);
            // Storing off makes isEnabled report false until register runs again.
            PreferenceCache.getInstance(TheApplication.getAppContext()).putInt("key_newapp_switch_local", SwitchValues.off);
            registered = false;
        }
    }

    BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // installedPackage可能为空
            installedPackage = intent.getData().getSchemeSpecificPart();
            // Skips this app's own package and any install flagged as replacing an existing app.
            if (TextUtils.isEmpty(installedPackage) || installedPackage.contains("com.my.file.free")
                    || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            long delay = 0;
            // Nothing is shown while the app is locked. When ads are allowed, the ad load starts
            // first and the install page follows 3000 ms later; otherwise the page opens at once.
            if (!TheApplication.getInstance().isLocked()) {
                if (!AdSdkApi.isNoad(TheApplication.getAppContext())) {
                    showNativeAd();
                    delay = 3000;
                }
                TheApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the installedPackage field when the task runs, not when it was
                        // posted.
                        launchInstallPage(installedPackage);
                    }
                }, delay);
            }
        }
    };

    private void showNativeAd() {
        // 创建原生广告布局展示需要的viewBinder
        ViewBinder.Builder viewBinderBuilder = new ViewBinder.Builder(R.layout.ad_outernative_native)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .textId(R.id.ad_src)
                .mainImageId(R.id.ad_imag)
                .callToActionId(R.id.ad_detials);
        // 创建原生广告渲染器
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer =
                new MoPubStaticNativeAdRenderer(viewBinderBuilder.build());
        // 创建Mopub广告配置
        MoPubAdConfig moPubAdConfig = new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(moPubStaticNativeAdRenderer, null));
        // Hands the MoPub renderer config and the ad type list to AdLoader; the numeric arguments
        // are passed as they are.
        AdLoader.getInstance().loadAd(
                124,
                1,
                moPubAdConfig,
                true,
                new AdSet.AdType[] {
                        AdTypes.ADTYPE_2_ANY,
                        AdTypes.ADTYPE_8_3,
                        AdTypes.ADTYPE_39_3,
                        AdTypes.ADTYPE_0_ANY});
    }

    private void launchInstallPage(String packageName) {
        Intent intent = new Intent(TheApplication.getAppContext(), AppInstallActivity.class);
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", packageName);
        TheApplication.getAppContext().startActivity(intent);
    }
}
