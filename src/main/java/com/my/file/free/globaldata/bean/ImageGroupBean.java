/*
 * Image group that adds nothing to the base group beyond its constructor.
 */
package com.my.file.free.globaldata.bean;

/**
 * 图片group
 */
public class ImageGroupBean extends BaseGroupBean {


    public ImageGroupBean(BaseDataBean child) {
        super(child);
    }
}
