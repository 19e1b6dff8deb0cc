/*
 * Maps an entrance code to an ad module id. Most codes get a fixed id; some read an id from the
 * drawer, lock, clean or floating-window config and use a fixed fallback when that config is
 * missing or its id is not positive. Codes with no case return -1, and each result is logged
 * before it is returned.
 */
package unnamed;

import com.my.file.free.util.Logger2;

/**
 * 广告ID使用工具
 *
 */
public class AdIdResolver {

    public static int adIdCounter=0;

    public int getAdIdForEntrance(int adSdkType){

        // entrances without a case of their own keep this id
        int adId = 7595;

        // Both configs are fetched on every call, even for codes that use neither.
        DrawerConfig drawerConfig = ABConfigManager.getInstance().getDrawerConfig();
        ToolLockerConfig lockConfig = ABConfigManager.getInstance().getLockConfig();

        switch(adSdkType){
            case 10:
                adId = 4820;
                break;
            case 101:
                adId = 4842;
                break;
            case 102:
                adId = 4840;
                break;
            case 103:
                adId = 7598;
                break;
            case 104:
                // Example: code 104 with a drawer config returning 0 gives adId 0, which is not
                // positive, so 7596 is returned; with no config, the -1 also falls back to 7596.
                adId = drawerConfig != null ? (int)drawerConfig.getAuthorityAdModuleId() : -1;
                adId = adId > 0 ? adId : 7596;
                break;
            case 105:
                adId = drawerConfig != null ? (int)drawerConfig.getLowSpaceAdModuleId() : -1;
                adId = adId > 0 ? adId : 7596;
                break;
            case 106:
                adId = drawerConfig != null ? (int)drawerConfig.getAppUninstallAdModuleId() : -1;
                adId = adId > 0 ? adId : 7596;
                break;
            case 107:
            {
                FakeFullScreenConfig fakeFullScreenConfig = ABConfigManager.getInstance().getCleanConfig();
                int adIdForCleanFullScreen = -1 ;

                if(fakeFullScreenConfig != null ){
                    adIdForCleanFullScreen = fakeFullScreenConfig.getAdModuleId() ;
                    Logger2.debug("AdDataManager","解锁伪全屏id "+adIdForCleanFullScreen);
                }

                // If the clean config is missing or its id is not positive, adId keeps the
                // starting 7595.
                adId = adIdForCleanFullScreen > 0 ? adIdForCleanFullScreen : adId;
            }
            break;
            case 108:
                adId = 7597;
                break;
            case 109:
                adId = 5088;
                break;
            case 110:
                adId = lockConfig != null ? lockConfig.getAdModuleId() : -1;
                adId = adId > 0 ? adId : 7646;
                break;
            case 111:
                adId = lockConfig != null ? lockConfig.getMsgAdModuleId() : -1;
                // Codes 111 and 112 fall back to 0 rather than a module id, so a missing lock
                // config yields 0.
                adId = adId > 0 ? adId : 0;
                break;
            case 112:
                adId = lockConfig != null ? lockConfig.getCleanAdModuleId() : -1;
                adId = adId > 0 ? adId : 0;
                break;
            case 113:
            {
                FloatingWindowConfig floatingWindowConfig = ABConfigManager.getInstance().getFlashConfig();
                adId = -1;
                if (floatingWindowConfig != null) {
                    try {
                        // If the getter throws, adId stays -1 and the check below swaps in 7594.
                        adId = (int)floatingWindowConfig.getHangAdModuleId();
                        Logger2.debug("AdDataManager","悬浮球广告id "+adId);
                    } catch (Exception e) {
                        // falls back to the default id below
                    }
                }
                adId = adId > 0 ? adId : 7594;
            }
            break;
            case 115:
                adId = 7594;
                break;
            case 116:
            // There is no assignment here, so codes 116 and 121 return the starting 7595.
            case 121:
                break;
            case 117:
                adId = 7596;
                break;
            case 118:
                adId = 7597;
                break;
            case 119:
                adId = 7598;
                break;
            case 120:
                adId = 7822;
                break;
            case 122:
                adId = 7822;
                break;
            case 123:
                adId = 7596;
                break;
            case 124:
                // Codes 124 to 126 have no positive check: a missing drawer config gives -1, and
                // any value the config returns is passed on as read.
                adId = drawerConfig != null ? (int)drawerConfig.getWifiScanAdModuleId() : -1;
                break;
            case 125:
                adId = drawerConfig != null ? (int)drawerConfig.getAppLockAdModuleId() : -1;
                break;
            case 126:
                adId = drawerConfig != null ? (int)drawerConfig.getUsbAdModuleId() : -1;
                break;
            case 127:
                adId = 7822;
                break;
            case 128:
                adId = 7822;
                break;
            case 129:
                adId = 7822;
                break;
            case 500:
                adId = 7597;
                break;
            default:
                // Any unlisted code, such as 114, returns -1.
                adId = -1;
                break;
        }

        // Logged at info level for every code, fallbacks included.
        Logger2.info("AdTrashManager", "entrance:"+adSdkType+"----->getAppAdId("+adSdkType+")的ID="+adId);

        return adId;
    }

}
