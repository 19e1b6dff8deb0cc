/*
 * Archive group built with the base group's two-argument constructor and false.
 */
package com.my.file.free.globaldata.bean;

/**
 * zip group bean
 */

public class ZipGroupBean extends BaseGroupBean {

    public ZipGroupBean(BaseDataBean child) {
        super(child,false);
    }
}
