/*
 * Groups received BaseDataBean items by an age bucket and a parent folder, both taken from the
 * first item at construction. Age is measured against createdTime, which is fixed when the group
 * is built. So the membership checks give the same answer for an item however much later they are
 * called, while the getWithin methods measure the first child against the current time.
 */
package com.my.file.free.function.transfer.bean;

import android.support.annotation.NonNull;

import com.my.file.free.TheApplication;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.TimeUtils;

public class ReceiveRecentGroupBean extends BaseGroupBean {
    public BaseDataBean child;
    private long createdTime;
    public boolean isImageType;

    private HashMap<String, List<BaseDataBean>> childMap = new HashMap<>();
    private List<BaseDataBean> children2 = new ArrayList<>();

    public ReceiveRecentGroupBean(@NonNull BaseDataBean bean) {
        super(bean);
        this.child = bean;
        this.createdTime = System.currentTimeMillis();
        this.groupTime = TimeUtils.getTimeRange(createdTime - bean.lastModify);//时间分组
        this.parentPath = bean.parentPath;
        this.isImageType = bean.isFlag(BaseDataBean.FLAG_IMAGE);
    }

    @Override
    public void addChild(BaseDataBean bean) {
        if (children != null) {
            children.add(bean);
        }
    }

    /**
     * Requires both the same age bucket and a parentPath equal to this group's. This group's
     * parentPath must be non-null.
     */
    public boolean isGroupOf(BaseDataBean bean) {
        return this.groupTime == TimeUtils.getTimeRange(this.createdTime - bean.lastModify) && this.parentPath.equals(bean.parentPath);
    }

    /**
     * Ignores the folder and matches on the age bucket alone.
     */
    public boolean isGroupOfByTime(BaseDataBean bean) {
        return this.groupTime == TimeUtils.getTimeRange(this.createdTime - bean.lastModify);
    }

    /**
     * Returns 0 when there is no first child. Otherwise it buckets the first child's age as
     * measured at the time of the call.
     */
    public int getWithinTime() {
        BaseDataBean dataBean = getChild(0);
        int time = 0;
        if (dataBean != null) {
            time = TimeUtils.getTimeRange(System.currentTimeMillis() - dataBean.lastModify);
        }
        return time;
    }

    public long getWithin() {
        BaseDataBean dataBean = getChild(0);
        long time = 0;
        if (dataBean != null) {
            time = dataBean.lastModify;
        }
        return time;
    }

    public String getWithinTimeStr() {
        return TimeUtils.getTimeRangeStr(TheApplication.getAppContext(), getWithinTime(), getWithin());
    }

    /**
     * Produces the same text as getWithinTimeStr.
     */
    public String getWithinTimeAndStr() {
        return TimeUtils.getTimeRangeStr(TheApplication.getAppContext(), getWithinTime(), getWithin());
    }

    public String getParentPathName() {
        File file = new File(parentPath);
        return file.getName();
    }

    /**
     * Reads the first child without a check, so the group must hold at least one child.
     */
    public String getTitleDirPath() {
        BaseDataBean bean = getChild(0);
        return bean.fullPath;
    }
}
