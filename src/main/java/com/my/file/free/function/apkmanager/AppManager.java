package com.my.file.free.function.apkmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app manager's groups for the screens that search or send them.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    private List<AppGroupBean> groups = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public List<AppGroupBean> getGroups() {
        return groups;
    }

    public void setGroups(List<AppGroupBean> groups) {
        this.groups = groups;
    }

    public void clear() {
        groups.clear();
    }
}
