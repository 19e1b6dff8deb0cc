package com.my.file.free.globaldata.bean;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

/**
 * download group bean
 */

public class DownloadGroupBean extends BaseGroupBean {


    //用于排序，其他类型的组为1
    public int sortId = 0;

    //标记group属性
    public int groupTitleFlag = -1;

    /**
     * The group type is resolved from the first child only. A group built from a flag-7 bean gets
     * sortId 1, so it sorts apart from the others, which keep 0.
     */
    public DownloadGroupBean(BaseDataBean child) {
        super(child,false);
        setFlagFromBean(child);
        if (flag == 7){
            sortId = 1;
        }
    }

    /**
     * Membership is tested against the base class's flag, not against groupTitleFlag.
     */
    public boolean isContain(BaseDataBean bean) {
        if (bean.isFlag(flag)) {
            return true;
        }

        return false;
    }

    /**
     * Label followed by the child count, e.g. "<image label> (12)". Returns an empty string when
     * groupTitleFlag is still -1, that is, when no branch in setFlagFromBean matched.
     */
    public String getDownloadTitle(){
        String str = "";
        switch (groupTitleFlag){
            case 1:
                str = TheApplication.getContext()
                        .getString(R.string.filetype_image) +" (" + getChildCount() + ")";
                break;
            case 2:
                str = TheApplication.getContext()
                        .getString(R.string.filetype_video) +" (" + getChildCount() + ")";
                break;
            case 3:
                str = TheApplication.getContext()
                        .getString(R.string.filetype_audio) +" (" + getChildCount() + ")";
                break;
            case 4:
                str = TheApplication.getContext()
                        .getString(R.string.filetype_apk) +" (" + getChildCount() + ")";
                break;
            case 5:
                str = TheApplication.getContext()
                        .getString(R.string.filetype_title_compression) +" (" + getChildCount() + ")";
                break;
            case 6:
                str = TheApplication.getContext()
                        .getString(R.string.filetype_title_document) +" (" + getChildCount() + ")";
                break;
            case 7:
                str = TheApplication.getContext()
                        .getString(R.string.common_others) +" (" + getChildCount() + ")";
                break;
        }
        return str;
    }

    /**
     * The first matching test wins, so order matters. A bean that matches one of the listed values
     * and also isFlag(4) gets 5, not 4. A bean matching none of the tests leaves groupTitleFlag at
     * -1.
     */
    private void setFlagFromBean(BaseDataBean bean){
        if ((bean.isFlag(1))){
            groupTitleFlag = 1;
        } else
        if (bean.isFlag(2)){
            groupTitleFlag = 2;
        } else
        if (bean.isFlag(3)){
            groupTitleFlag = 3;
        } else
        if (bean.isFlag(4101)
                || bean.isFlag(4357)
                || bean.isFlag(4613)
                || bean.isFlag(4869)
                || bean.isFlag(5125)
                || bean.isFlag(5381)
                || bean.isFlag(5637)
                || bean.isFlag(5893)
                || bean.isFlag(6149)
                || bean.isFlag(6405)
                || bean.isFlag(8197)
                || bean.isFlag(8453)
                || bean.isFlag(8709)
                || bean.isFlag(8965)
                || bean.isFlag(9221)
                ){
            groupTitleFlag = 5;
        } else
        if (bean.isFlag(4)){
            groupTitleFlag = 4;
        } else
        if (bean.isFlag(13830)
                || bean.isFlag(12294)
                || bean.isFlag(12550)
                || bean.isFlag(12806)
                || bean.isFlag(13062)
                || bean.isFlag(13318)
                || bean.isFlag(13574)
                || bean.isFlag(14086)
                || bean.isFlag(14342)
                || bean.isFlag(14598)
                || bean.isFlag(16390)
                ){
            groupTitleFlag = 6;
        } else
        if (bean.isFlag(7)){
            groupTitleFlag = 7;
        }
    }
}
