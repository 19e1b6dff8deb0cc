/*
 * Turns stored lock components into a flat list of package names. Components from the marker
 * package "fake.item.paakage" stand for grouped actions. Install/uninstall expands to unused and
 * installed packages, settings to the settings packages, and status bar to the system UI package.
 * Any other marker class is kept as a component. Ordinary components add just their package name.
 * Both lists belong to the caller and are only appended to, so repeated calls accumulate results.
 */
package unnamed;

import android.content.ComponentName;

import com.my.file.free.TheApplication;
import com.my.file.free.util.PackageUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 包过滤器
 */
public class ComponentFilter {
    /**
     * 将组件的包名加入列表，伪造包名的组件交给特殊处理
     */
    public void addComponentName(List<String> packageNameList,
                                 List<ComponentName> componentNameList, ComponentName componentName) {
        // Comparing with the literal first means a null package name takes the else branch instead
        // of throwing.
        if ("fake.item.paakage".equals(componentName.getPackageName())) {
            addSpecialComponent(packageNameList, componentNameList, componentName);
        } else {
            packageNameList.add(componentName.getPackageName());
        }
    }

    /**
     * 处理特殊动作项，其余组件加入组件列表
     */
    public void addSpecialComponent(List<String> packageNameList,
                                    List<ComponentName> componentNameList, ComponentName componentName) {
        String strClassName = componentName.getClassName();
        if ("action.senior.install.and.uninstall".equals(strClassName)) {
            List<String> unUsedAppList = PackageUtils.getUnusedPackages(TheApplication.getAppContext());
            List<String> installedAppList = PackageUtils.getInstalledPackages(TheApplication.getAppContext());
            // If either lookup returns null, nothing is added, even when the other list has
            // entries.
            if (unUsedAppList == null || installedAppList == null)
                return;
            // Removes from the installed list every entry that also appears in the unused list, so
            // a shared package is added once. For example, unused [a] and installed [a, b] yield
            // [a, b], not [a, a, b]. Duplicates within a single list are kept.
            for (String notUsedPackageName : unUsedAppList) {
                Iterator<String> it = installedAppList.iterator();
                while (it.hasNext()) {
                    String packName = it.next();
                    if (packName.equals(notUsedPackageName)) {
                        it.remove();
                    }
                }
            }
            // Unused packages are placed before the remaining installed ones in the output.
            if (!unUsedAppList.isEmpty()) {
                packageNameList.addAll(unUsedAppList);
            }
            if (!installedAppList.isEmpty()) {
                packageNameList.addAll(installedAppList);
            }
            return;
        }

        if ("action.senior.setting".equals(strClassName)) {
            List<String> packList = PackageUtils.getSettingsPackages(TheApplication.getAppContext());
            if (packList != null && !packList.isEmpty()) {
                packageNameList.addAll(packList);
            }
            return;
        }

        if ("action.senior.status.bar".equals(strClassName)) {
            packageNameList.add("com.android.systemui");
            return;
        }

        // A marker component with an unrecognised class name is passed through unchanged to the
        // component list.
        componentNameList.add(componentName);
    }
}
