/*
 * Loads ads through FwadApi for a module and category under a fixed ad place, first passing it the
 * install time and an upgrade flag.
 */
package unnamed;

import com.cs.bd.fwad.api.FwadApi;
import com.my.file.free.TheApplication;

public class AdRequestManager {

	/**
	 * The holder class, and with it the instance, loads on the first getInstance call.
	 */
	private static class InstanceHolder {
		private static final AdRequestManager INSTANCE = new AdRequestManager();
	}

	public static AdRequestManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private AdRequestManager() {
	}

	public void requestAd(String moduleId, Integer category) {
		FwadApi.setLogEnabled(false);
		String adPlace = "200";

		final long installTime = PreferenceCache.getInstance(TheApplication.getAppContext()).getLong("key_first_install_time", System.currentTimeMillis());
		// True when the stored first-launch version code is below 16, including a missing key,
		// which reads as -1.
		boolean isUpgrade = PreferenceCache.getInstance(TheApplication.getAppContext()).getInt("key_first_launch_version_code", -1) < 16;
		FwadApi.OtherParams otherParams = new FwadApi.OtherParams();
		otherParams.setInstallTime(installTime).setUpgradeUser(isUpgrade);
		FwadApi.setOtherParams(TheApplication.getAppContext(), otherParams);

		FwadApi.loadAd(TheApplication.getAppContext(), moduleId, category, adPlace);
	}

    public void requestAdSafely(String moduleId, Integer category){
        // Tries setParam first; only if it throws does it fall back to requestAd, and an exception
        // from that is dropped.
        try{
            FwadApi.setParam(TheApplication.getAppContext(), moduleId, category, "200");
        } catch (Exception e1){
            try {
                requestAd(moduleId, category);
            } catch (Exception e2) {}
        }
    }
}
