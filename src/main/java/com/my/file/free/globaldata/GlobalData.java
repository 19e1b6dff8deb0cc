/*
 * Declares hooks for loaded groups, the first scan, copied, deleted, moved or renamed files, and
 * general data changes; each body shown is empty, so a call returns without changing anything.
 */
package com.my.file.free.globaldata;

import com.my.file.free.globaldata.bean.BaseGroupBean;

import java.io.File;
import java.util.List;

public class GlobalData {
    
    public void onGroupsLoaded(int flag, List<? extends BaseGroupBean> fileList) {

    }


    public void onFirstScanDone()
    {

    }

    public void onFilesCopied(List<File> files)
    {

    }

    public void onFilesDeleted(List<File> files)
    {

    }

    public void onFilesMoved(List<File> files)
    {

    }


    public void onFileRenamed(File file)
    {

    }

    public void onDataChanged()
    {
    }

}
