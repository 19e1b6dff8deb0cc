/*
 * An empty type with no fields or behavior of its own.
 */
package com.my.file.free.function.transfer.bean;

public class PlaceholderBean {
}
