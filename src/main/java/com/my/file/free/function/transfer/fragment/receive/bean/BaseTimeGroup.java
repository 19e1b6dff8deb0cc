package com.my.file.free.function.transfer.fragment.receive.bean;

import com.my.file.free.TheApplication;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;

import java.util.List;

import unnamed.TimeUtils;

/**
 * A group of files of about the same age (see TimeUtils' time groups), measured from the moment
 * the group was made. The title, when given, is shown instead of the age.
 */
public class BaseTimeGroup extends BaseGroupBean {
    public String title;
    public List<BaseDataBean> childList;
    private final long createdTime;

    public BaseTimeGroup(BaseDataBean bean, String title) {
        super(bean);
        this.title = title;
        this.childList = children;
        this.createdTime = System.currentTimeMillis();
        this.groupTime = TimeUtils.getTimeRange(createdTime - bean.lastModify);
    }

    public boolean isGroupOf(BaseDataBean bean) {
        return groupTime == TimeUtils.getTimeRange(createdTime - bean.lastModify);
    }

    public String getWithinTimeStr() {
        if (title != null) {
            return title;
        }
        BaseDataBean first = getChild(0);
        return TimeUtils.getTimeRangeStr(TheApplication.getAppContext(), (int) groupTime,
                first == null ? createdTime : first.lastModify);
    }
}
