/*
 * Supplies the presenter's installed-app list by returning the shared AppRepository instance's
 * installed apps.
 */
package com.my.file.free.function.apkmanager;

import java.util.List;

import unnamed.AppRepository;
import unnamed.InstalledApp;

class ApkProviderImpl implements ApkListContracts.AppListProvider {

    @Override
    public List<InstalledApp> provideApps() {
        return AppRepository.getInstance().getInstalledApps();
    }
}
