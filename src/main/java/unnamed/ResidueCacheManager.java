/*
 * Builds the list of leftover-file entries from EncryptedPathStore and gives each stored path a
 * title chosen for the current language. A single instance, created on the first getInstance call,
 * keeps the application context and opens the store once; isInitialized reports that this setup
 * has run.
 */
package unnamed;

import android.content.Context;

import com.my.file.free.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResidueCacheManager {
    private static ResidueCacheManager instance;
    private Context appContext;
    private EncryptedPathStore dataSource;
    static final byte[] keyBytes = {};
    static final byte[] ivBytes = {};
    private static boolean initialized = false;
    static byte[] saltBytes = {};
    static byte[] secretBytes = {};

    public static synchronized ResidueCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResidueCacheManager(context);
        }
        return instance;
    }

    private ResidueCacheManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        this.appContext = context.getApplicationContext();
        this.init();
    }

    private void init() {
        CacheDataProvider.reverseBytes(saltBytes, secretBytes);
        dataSource = EncryptedPathStore.getInstance(this.appContext);
        initialized = true;
    }

    /**
     * Returns an empty list when the store is missing or has no titles. For each path bean it
     * looks up "adId#language" first and plain "adId" second, so with adId 42 and language "en" it
     * tries "42#en" before "42". Beans that match neither key are dropped, and dbKey and path are
     * both set to the stored path.
     */
    public List<CleanAdBean> getResidueItems() {
        List<CleanAdBean> result = new ArrayList<>();
        if (dataSource == null) {
            Logger2.d("", "must call the initData method first.");
            return result;
        }

        ArrayList<CleanAdPathBean> beans = dataSource.getAdPaths();
        Map<String, String> titleMap = dataSource.getAdTitles();
        if (titleMap == null || titleMap.isEmpty()) {
            return result;
        }

        for (CleanAdPathBean bean : beans) {
            CleanAdBean adBean = new CleanAdBean();
            String key = bean.getAdId() + "#" + LocaleManager.getInstance(this.appContext).getLanguage();
            if (titleMap.containsKey(key)) {
                adBean.setDbKey(bean.getPath());
                adBean.setPath(bean.getPath());
                adBean.setTitle(titleMap.get(key));
                result.add(adBean);
                continue;
            }

            key = bean.getAdId() + "";
            if (titleMap.containsKey(key)) {
                adBean.setDbKey(bean.getPath());
                adBean.setPath(bean.getPath());
                adBean.setTitle(titleMap.get(key));
                result.add(adBean);
            }
        }

        return result;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
