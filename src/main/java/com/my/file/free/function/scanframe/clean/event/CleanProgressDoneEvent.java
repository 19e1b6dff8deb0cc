/*
 * Pairs one done flag with each GroupType. getEvent finds the flag for a group, setDone marks it,
 * and cleanAllDone clears every flag before a new run.
 */
package com.my.file.free.function.scanframe.clean.event;

import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;

/**
 * Posted once a group's progress wheel has run full, one value per group.
 */
public enum CleanProgressDoneEvent {
    AppCacheProgressDone(GroupType.APP_CACHE),
    SysCacheProgressDone(GroupType.SYS_CACHE),
    ResidueProgressDone(GroupType.RESIDUE),
    AdProgressDone(GroupType.AD),
    TempProgressDone(GroupType.TEMP),
    ApkProgressDone(GroupType.APK),
    MemoryProgressDone(GroupType.MEMORY),
    BigFileProgressDone(GroupType.BIG_FILE);

    private final GroupType groupType;
    /**
     * The field is volatile, so a flag set on one thread is seen by readers on another.
     */
    private volatile boolean done;

    CleanProgressDoneEvent(GroupType groupType) {
        this.groupType = groupType;
    }

    /**
     * Searches the eight constants in order. Every GroupType has one, so null comes back only for
     * a null type.
     */
    public static CleanProgressDoneEvent getEvent(GroupType type) {
        for (CleanProgressDoneEvent event : values()) {
            if (event.groupType == type) {
                return event;
            }
        }
        return null;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public static void cleanAllDone() {
        for (CleanProgressDoneEvent event : values()) {
            event.done = false;
        }
    }
}
