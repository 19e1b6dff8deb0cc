/*
 * Lists three scan states and three delete states, and each state carries a mutable last-time
 * value. Because enum constants are singletons, that value is shared process-wide, and
 * cleanAllData resets all six to zero.
 */
package com.my.file.free.function.scanframe.clean.event;

public enum CleanStateEvent {

    SCAN_ING,
    SCAN_FINISH,
    SCAN_SUSPEND,

    DELETE_ING,
    DELETE_SUSPEND,
    DELETE_FINISH;


    private long mLastTime;


    public long getLastTime() {
        return mLastTime;
    }

    public void setLastTime(long time) {
        mLastTime = time;
    }

    public static void cleanAllData() {
        for (CleanStateEvent event : CleanStateEvent.values()) {
            event.setLastTime(0);
        }
    }


}
