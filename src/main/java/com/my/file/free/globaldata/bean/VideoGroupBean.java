/*
 * Video group that adds nothing to the base group beyond its constructor.
 */
package com.my.file.free.globaldata.bean;

/**
 * 视频group
 */
public class VideoGroupBean extends BaseGroupBean {


    public VideoGroupBean(BaseDataBean child) {
        super(child);
    }
}
