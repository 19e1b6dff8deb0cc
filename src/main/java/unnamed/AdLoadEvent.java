package unnamed;

import com.cs.bd.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

/**
 * Posted on the app's event bus when the ad request for a slot has finished: the ads that came
 * back (empty when none did) and the SDK's module info.
 */
public class AdLoadEvent {
    private final int slotId;
    private final ArrayList<AdBundle> adBundles;
    private final AdModuleInfoBean moduleInfo;

    public AdLoadEvent(int slotId, ArrayList<AdBundle> adBundles, AdModuleInfoBean moduleInfo) {
        this.slotId = slotId;
        this.adBundles = adBundles;
        this.moduleInfo = moduleInfo;
    }

    public int getSlotId() {
        return slotId;
    }

    public ArrayList<AdBundle> getAdBundles() {
        return adBundles;
    }

    public AdModuleInfoBean getModuleInfo() {
        return moduleInfo;
    }
}
