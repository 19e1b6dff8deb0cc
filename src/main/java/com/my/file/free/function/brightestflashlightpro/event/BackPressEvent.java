/*
 * Empty marker event, posted by LockScreenActivity.onBackPressed while its pager is on page 0.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class BackPressEvent {
    //在锁屏界面点击back键
}
