/*
 * Empty marker event; LockScreenActivity posts it whenever a back key is released.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class BackKeyEvent {
    //按下back键
}
