package unnamed;

import android.content.Context;

import com.my.file.free.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Loads the residue rules (folders that apps leave behind, by the app's package) into the indexes
 * the residue scanner searches: package -> rule, and folder path -> the rules naming it.
 */
public class ResidueLoader {
    private static ResidueLoader instance;
    private final Context appContext;
    private String loadedLanguage;

    private ResidueLoader(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ResidueLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ResidueLoader(context);
        }
        return instance;
    }

    /**
     * Rules without a path are skipped; the app name comes in the current language. The rules
     * are read with the residue provider's key, and while no provider can be made (its key is
     * not in this build) there are no rules and the indexes stay empty.
     */
    public void load(HashMap<String, ResidueBean> residueMap, HashMap<String, HashSet<ResidueBean>> pathIndex) {
        String language = LocaleManager.getInstance(appContext).getLanguage();
        loadedLanguage = language;
        ResidueDataProvider provider;
        try {
            provider = ResidueDataProvider.getInstance(appContext);
        } catch (RuntimeException e) {
            Logger2.d("clean", "no residue rules: " + e);
            return;
        }
        ArrayList<ResidueBean> beans = provider.loadResiduePaths();
        Map<String, String> names = provider.loadResidueLanguages();
        if (beans == null) {
            return;
        }
        for (ResidueBean bean : beans) {
            String path = bean.getPath();
            if (path == null || path.trim().isEmpty()) {
                continue;
            }
            if (names != null) {
                bean.setAppName(names.get(bean.getPackageName() + "#" + language));
            }
            residueMap.put(bean.getPackageName(), bean);
            HashSet<ResidueBean> owners = pathIndex.get(path);
            if (owners == null) {
                owners = new HashSet<>();
                pathIndex.put(path, owners);
            }
            owners.add(bean);
        }
    }

    /**
     * The names are kept in the language they were loaded in, so a change of language asks for a
     * new load.
     */
    public boolean needsReload() {
        return loadedLanguage == null
                || !loadedLanguage.equals(LocaleManager.getInstance(appContext).getLanguage());
    }
}
