package com.my.file.free.globaldata;

import com.my.file.free.globaldata.bean.BaseGroupBean;

import java.io.File;
import java.util.List;

public class GlobalData {
    
    public void setGroupList(int flag, List<? extends BaseGroupBean> fileList) {

    }


    public void clearAll()
    {

    }

    public void addFiles(List<File> files)
    {

    }

    public void removeFiles(List<File> files)
    {

    }

    public void selectFiles(List<File> files)
    {

    }


    public void addFile(File file)
    {

    }

    public void clearSelection()
    {
    }

}
