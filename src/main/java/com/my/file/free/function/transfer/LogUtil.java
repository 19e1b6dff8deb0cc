/*
 * Accepts debug and info log calls and does nothing with them.
 */
package com.my.file.free.function.transfer;

public class LogUtil {
    public static void debug(String tag, String msg){
    }

    public static void info(String tag, String msg){
    }
}
