package com.my.file.free.util.imageloader;

/**
 * Another name of ImageLoader2 (init, getInstance, register, display).
 */
public class ImageLoader extends ImageLoader2 {
}
