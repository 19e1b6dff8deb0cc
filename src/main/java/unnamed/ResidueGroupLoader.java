package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.my.file.free.util.Logger2;

import java.util.ArrayList;
import java.util.Map;

/**
 * Loads the app cache rules of the installed apps, one AppCacheItem per app with its label and
 * one CacheItem per rule with its title and description in the current language.
 */
public class ResidueGroupLoader {
    private static ResidueGroupLoader instance;
    private final Context appContext;

    private ResidueGroupLoader(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ResidueGroupLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ResidueGroupLoader(context);
        }
        return instance;
    }

    /**
     * Null when the rules can't be read: they are read with the cache provider's key, which is
     * not in this build.
     */
    public ArrayList<AppCacheItem> loadAppCacheItems() {
        CacheDataProvider provider;
        try {
            provider = CacheDataProvider.getInstance(appContext);
        } catch (RuntimeException e) {
            Logger2.d("clean", "no cache rules: " + e);
            return null;
        }
        Map<String, AppCacheItem> cacheMap = provider.getCacheMap(appContext);
        Map<String, String[]> texts = provider.loadLanguages();
        String language = LocaleManager.getInstance(appContext).getLanguage();
        PackageManager pm = appContext.getPackageManager();
        ArrayList<AppCacheItem> items = new ArrayList<>();
        for (AppCacheItem item : cacheMap.values()) {
            ApplicationInfo info;
            try {
                info = pm.getApplicationInfo(item.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            item.setTitle(String.valueOf(pm.getApplicationLabel(info)));
            for (Object subItem : item.getSubItems()) {
                CacheItem cacheItem = (CacheItem) subItem;
                String[] text = texts.get(cacheItem.getTextId() + language);
                cacheItem.setTitle(text != null && text[0] != null ? text[0] : item.getTitle());
                cacheItem.setDescription(text != null ? text[1] : null);
            }
            items.add(item);
        }
        return items;
    }
}
