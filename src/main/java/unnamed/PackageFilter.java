/*
 * Extends ListFilter with static package checks: a core-app set loaded from a string array
 * resource, a name test for phone-related ids and a time window over recent launches, plus list
 * forms of the include and exclude tests.
 */
package unnamed;

import android.content.Context;
import android.support.v4.util.SimpleArrayMap;

import com.my.file.free.R;
import com.my.file.free.util.ScreenUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class PackageFilter extends ListFilter {
    private static HashSet<String> coreApps;
    private static SimpleArrayMap<String, Long> recentLaunches = new SimpleArrayMap<>();

    /**
     * Must run before isCoreApp, which otherwise reads a null set.
     */
    public static void init(Context context){
        String[] strArray = context.getResources().getStringArray(R.array.default_core_list);
        coreApps = new HashSet<>();
        Collections.addAll(coreApps, strArray);
    }

    public static String getClassName() {
        return PackageFilter.class.getName();
    }

    /** The packages installed on the device the filters run on. */
    public static List<String> getInstalledPackages() {
        return ScreenUtils.getInstalledPackages(appContext);
    }

    /** Passes when any installed package is on the include list (or there is none). */
    public boolean isIncluded(Context context, List<String> packages) {
        for (String pkg : packages) {
            if (isIncluded(context, pkg)) {
                return true;
            }
        }
        // Reached with nothing included: a non-empty list gives false, and an empty one defers to
        // the single-package check on an empty string.
        return packages.isEmpty() && isIncluded(context, "");
    }

    /** Fails when any installed package is on the exclude list. */
    public boolean isExcluded(Context context, List<String> packages) {
        for (String pkg : packages) {
            if (isExcluded(context, pkg)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCoreApp(String Path){
        return coreApps.contains(Path);
    }

    public static boolean isPhoneRelated(String id, boolean flag){
        // The substring tests are case-sensitive; only android ignores case. Example:
        // com.android.dialer passes with flag true, and every id fails with false.
        return flag && (id.contains("dialer") || id.contains("phone") || id.contains("contacts") || id.equalsIgnoreCase("android"));
    }

    public static boolean isRecentlyLaunched(String name, long id){
        Long value = recentLaunches.get(name);
        // Example: a stored 100000 with id 114000 passes and 116000 fails; a name never stored
        // fails.
        return value != null && id - value <= 15000L;
    }
}
