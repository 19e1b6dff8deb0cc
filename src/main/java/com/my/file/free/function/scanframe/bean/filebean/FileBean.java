package com.my.file.free.function.scanframe.bean.filebean;

import com.my.file.free.function.scanframe.bean.common.itemcommon.CommonItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;

import java.io.File;

/**
 * One file found by the storage scan: a temp file, an APK or a big file.
 */
public class FileBean extends CommonItem {

    public FileBean(GroupType groupType, File file) {
        super(groupType);
        setTitle(file.getName());
        setPath(file.getAbsolutePath());
        setSize(file.length());
    }
}
