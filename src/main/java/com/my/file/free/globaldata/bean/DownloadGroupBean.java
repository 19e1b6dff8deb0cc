/*
 * Groups downloaded files by broad type and builds a localized heading for each group. The
 * constructor hands the first child to the base group, then sets groupTitleFlag from that child's
 * type flags. Many archive formats fold into one compression value and many text formats into one
 * document value. sortId places the inherited FLAG_OTHER group after the rest, isContain tests
 * membership against the inherited flag, and getDownloadTitle combines groupTitleFlag with the
 * current child count.
 */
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
     * The inherited flag is read after the base constructor has run. Only a group whose flag
     * equals FLAG_OTHER gets sortId 1; every other group keeps 0.
     */
    public DownloadGroupBean(BaseDataBean child) {
        super(child,false);
        setFlagFromBean(child);
        if (flag == BaseDataBean.FLAG_OTHER){
            sortId = 1;
        }
    }

    /**
     * Membership depends only on the inherited flag, not on groupTitleFlag, so a bean belongs
     * exactly when its own isFlag accepts that one value.
     */
    public boolean isContain(BaseDataBean bean) {
        if (bean.isFlag(flag)) {
            return true;
        }

        return false;
    }

    /**
     * The heading is the label for groupTitleFlag plus the live child count; for example, an image
     * group holding 3 children gives the image label followed by " (3)". When groupTitleFlag is
     * still -1, or holds a value with no case, the result is the empty string.
     */
    public String getDownloadTitle(){
        String str = "";
        switch (groupTitleFlag){
            case BaseDataBean.FLAG_IMAGE:
                str = TheApplication.getContext()
                        .getString(R.string.filetype_image) +" (" + getChildCount() + ")";
                break;
            case BaseDataBean.FLAG_VIDEO:
                str = TheApplication.getContext()
                        .getString(R.string.filetype_video) +" (" + getChildCount() + ")";
                break;
            case BaseDataBean.FLAG_AUDIO:
                str = TheApplication.getContext()
                        .getString(R.string.filetype_audio) +" (" + getChildCount() + ")";
                break;
            case BaseDataBean.FLAG_APK:
                str = TheApplication.getContext()
                        .getString(R.string.filetype_apk) +" (" + getChildCount() + ")";
                break;
            // Archive and document groups use their own title strings rather than per-format
            // labels, matching the folded values set in setFlagFromBean.
            case BaseDataBean.FLAG_ZIPMODEL:
                str = TheApplication.getContext()
                        .getString(R.string.filetype_title_compression) +" (" + getChildCount() + ")";
                break;
            case BaseDataBean.FLAG_DOCUMENT:
                str = TheApplication.getContext()
                        .getString(R.string.filetype_title_document) +" (" + getChildCount() + ")";
                break;
            case BaseDataBean.FLAG_OTHER:
                str = TheApplication.getContext()
                        .getString(R.string.common_others) +" (" + getChildCount() + ")";
                break;
        }
        return str;
    }

    /**
     * The first matching test wins, so order matters. A bean that matches one of the listed values
     * and also isFlag(FLAG_APK) gets FLAG_ZIPMODEL, not FLAG_APK. A bean matching none of the tests
     * leaves groupTitleFlag at -1.
     */
    private void setFlagFromBean(BaseDataBean bean){
        if ((bean.isFlag(BaseDataBean.FLAG_IMAGE))){
            groupTitleFlag = BaseDataBean.FLAG_IMAGE;
        } else
        if (bean.isFlag(BaseDataBean.FLAG_VIDEO)){
            groupTitleFlag = BaseDataBean.FLAG_VIDEO;
        } else
        if (bean.isFlag(BaseDataBean.FLAG_AUDIO)){
            groupTitleFlag = BaseDataBean.FLAG_AUDIO;
        } else
        if (bean.isFlag(BaseDataBean.FLAG_RAR)
                || bean.isFlag(BaseDataBean.FLAG_ZIP)
                || bean.isFlag(BaseDataBean.FLAG_JAR)
                || bean.isFlag(BaseDataBean.FLAG_7Z)
                || bean.isFlag(BaseDataBean.FLAG_ARJ)
                || bean.isFlag(BaseDataBean.FLAG_GZ)
                || bean.isFlag(BaseDataBean.FLAG_Z)
                || bean.isFlag(BaseDataBean.FLAG_CAB)
                || bean.isFlag(BaseDataBean.FLAG_LZH)
                || bean.isFlag(BaseDataBean.FLAG_ACE)
                || bean.isFlag(BaseDataBean.FLAG_ISO)
                || bean.isFlag(BaseDataBean.FLAG_TAR)
                || bean.isFlag(BaseDataBean.FLAG_GZIP)
                || bean.isFlag(BaseDataBean.FLAG_UUE)
                || bean.isFlag(BaseDataBean.FLAG_BZ2)
                ){
            groupTitleFlag = BaseDataBean.FLAG_ZIPMODEL;
        } else
        if (bean.isFlag(BaseDataBean.FLAG_APK)){
            groupTitleFlag = BaseDataBean.FLAG_APK;
        } else
        if (bean.isFlag(BaseDataBean.FLAG_TXT)
                || bean.isFlag(BaseDataBean.FLAG_PDF)
                || bean.isFlag(BaseDataBean.FLAG_PPT)
                || bean.isFlag(BaseDataBean.FLAG_DOC)
                || bean.isFlag(BaseDataBean.FLAG_XLS)
                || bean.isFlag(BaseDataBean.FLAG_WPS)
                || bean.isFlag(BaseDataBean.FLAG_WPD)
                || bean.isFlag(BaseDataBean.FLAG_HTML)
                || bean.isFlag(BaseDataBean.FLAG_HLP)
                || bean.isFlag(BaseDataBean.FLAG_RTF)
                || bean.isFlag(BaseDataBean.FLAG_XML)
                ){
            groupTitleFlag = BaseDataBean.FLAG_DOCUMENT;
        } else
        if (bean.isFlag(BaseDataBean.FLAG_OTHER)){
            // FLAG_OTHER is tested last, so a bean is titled as other only when no earlier
            // category matched.
            groupTitleFlag = BaseDataBean.FLAG_OTHER;
        }
    }
}
