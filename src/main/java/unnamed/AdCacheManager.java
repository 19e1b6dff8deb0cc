package unnamed;

import com.cs.bd.ad.bean.AdModuleInfoBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last module info the SDK gave for each ad position.
 */
public class AdCacheManager {
    private static final AdCacheManager instance = new AdCacheManager();
    private final Map<Integer, AdModuleInfoBean> moduleInfos = new HashMap<>();

    public static AdCacheManager getInstance() {
        return instance;
    }

    public void cache(AdModuleInfoBean moduleInfo) {
        if (moduleInfo != null) {
            moduleInfos.put(moduleInfo.getVirtualModuleId(), moduleInfo);
        }
    }
}
