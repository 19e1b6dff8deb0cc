/*
 * Starts the charge-locker library by gathering the buy channel, this app's version code, the
 * first-install time and a user-origin flag, registering the channel and version, and then calling
 * initAPI with them.
 */
package unnamed;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.dyload.pl.chargelocker.CLProductType;
import com.cs.bd.dyload.pl.chargelocker.ChargeLockerAPI;
import com.my.file.free.TheApplication;
import com.my.file.free.function.brightestflashlightpro.lock.util.LockConstants;
import com.my.file.free.util.ScreenUtils;

public class ChargeLockerManager {
    private ChargeLockerManager() {

    }

    public static ChargeLockerManager getInstance() {
        return Holder.INSTANCE;
    }

    public void initChargeLocker() {
        String buyChannel = BuyChannelApi.getBuyChannelBean(TheApplication.getContext()).e();
        int versionCode = ProManager.getInstance().getVersionCode();
        PreferenceCache cache = PreferenceCache.getInstance(TheApplication.getContext());
        int firstVersionCode = cache.getInt("key_first_launch_version_code", -1);
        // userFrom is 1 when the installed version code of com.my.file.free is greater than the
        // stored first-launch version code, else 2. With nothing stored, the default of -1 makes
        // any version of 0 or above give 1, while installed 30 against stored 30 gives 2.
        int userFrom = ScreenUtils.getVersionCode(TheApplication.getContext(), "com.my.file.free") > firstVersionCode ? 1 : 2;
        long installTime = ScreenUtils.getFirstInstallTime(TheApplication.getContext(), TheApplication.getAppPackageName());
        ChargeLockerAPI.setBuychannelAndUserFrom(TheApplication.getContext(), CLProductType.DefaultProduct,
                buyChannel, versionCode);
        ChargeLockerAPI.initAPI(TheApplication.getContext(), LockConstants.PRODUCT_ID, installTime, userFrom,
                buyChannel, 200);
    }

    private static class Holder {
        private static final ChargeLockerManager INSTANCE = new ChargeLockerManager();
    }
}
