/*
 * Declares the two interfaces that connect the APK manager presenter to its view callback and to
 * its source of installed apps.
 */
package com.my.file.free.function.apkmanager;

import java.util.List;

import unnamed.InstalledApp;

public class ApkListContracts {

    interface AppListCallback {

        void onListChanged();

        void onGroupsLoaded(List<AppGroupBean> groups);
    }

    interface AppListProvider {
        List<InstalledApp> provideApps();
    }
}
