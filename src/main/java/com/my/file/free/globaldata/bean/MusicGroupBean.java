/*
 * Music group that adds nothing to the base group beyond its constructor.
 */
package com.my.file.free.globaldata.bean;

/**
 * 音乐group
 */

public class MusicGroupBean extends BaseGroupBean {

    public MusicGroupBean(BaseDataBean child) {
        super(child);
    }
}
