/*
 * Lists the junk groups. Each constant holds two resource ids, a string for the group's title and
 * a drawable for its child rows, and the enum only stores them and hands them back.
 */
package com.my.file.free.function.scanframe.bean.common.itemcommon;

import com.my.file.free.R;

/**
 * The groups of the junk list, each with its title and the icon of its items.
 */
public enum GroupType {
    /**
     * APP_CACHE and SYS_CACHE share one icon, and both map to the single CacheSize value in the
     * scan and checked size events.
     */
    APP_CACHE(R.string.clean_group_app_cache, R.drawable.sys_cache),
    SYS_CACHE(R.string.clean_group_sys_cache, R.drawable.sys_cache),
    RESIDUE(R.string.clean_group_residue, R.drawable.child_residue),
    AD(R.string.clean_group_ad, R.drawable.child_ad),
    TEMP(R.string.clean_group_temp, R.drawable.child_temp),
    APK(R.string.clean_group_apk, R.drawable.default_icon),
    MEMORY(R.string.clean_group_memory, R.drawable.default_icon),
    BIG_FILE(R.string.clean_group_big_file, R.drawable.child_bf);

    private final int nameId;
    private final int childIconId;

    GroupType(int nameId, int childIconId) {
        this.nameId = nameId;
        this.childIconId = childIconId;
    }

    public int getNameId() {
        return nameId;
    }

    public int getChildIconId() {
        return childIconId;
    }
}
