/*
 * Gives a lazily created singleton that reports the app language as zh_CN or en_US from the
 * country of the current configuration's locale, read through its own Resources copy.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

public class LocaleManager {
    private static LocaleManager instance;
    private final Context appContext;
    private String language = "en_US";
    private Resources resources;

    private LocaleManager(Context context) {
        appContext = context.getApplicationContext();
        Resources resources = appContext.getResources();
        this.resources = new Resources(resources.getAssets(),
                resources.getDisplayMetrics(), resources.getConfiguration());
    }

    public static LocaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocaleManager(context);
        }
        return instance;
    }
    public String getLanguage(){
        if (TextUtils.isEmpty(language)) {
        }
        if(language.contains("_")){

        }
        // Any country ending in CN gives zh_CN, so a zh_CN locale yields zh_CN while en_US, fr_FR
        // or an empty country yields en_US.
        return resources.getConfiguration().locale.getCountry().endsWith("CN") ? "zh_CN" : "en_US";
    }

}
