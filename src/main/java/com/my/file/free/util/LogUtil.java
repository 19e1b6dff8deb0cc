package com.my.file.free.util;

/**
 * Another name of Logger2 (debug(tag, msg)).
 */
public class LogUtil extends Logger2 {
}
