/*
 * Groups recently modified files by age bucket and parent folder, and carries ad flags for the
 * list that shows them. A group fixes baseTime when it is built from its first child, and
 * isGroupOf compares other files against that same instant, so membership does not drift as the
 * clock moves. Children are then added with addChild, and the nameSame methods build per-folder
 * lists or a short mixed list for display. Title and age text are read from the first child.
 */
package com.my.file.free.globaldata.bean;

import android.support.annotation.NonNull;

import com.my.file.free.TheApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AdSlot;
import unnamed.TimeUtils;

/**
 * 最近文件分组
 */
public class RecentGroupBean extends BaseGroupBean {

    private int adFlag = 1;
    private boolean nativeAd;
    public BaseDataBean child;
    public boolean isDelete;

    /**
     * banner ad
     */
    private boolean bannerAd;

    public boolean isImageType;

    // baseTime当前的时间
    private long baseTime;

    private AdSlot adViewBean;

    // 按父目录分组的文件
    private HashMap<String, List<BaseDataBean>> nameSameChildrenMap = new HashMap<>();
    //图片追加在后面，其他文件插在前面
    private List<BaseDataBean> nameSameChildList = new ArrayList<>();

    public RecentGroupBean() {
        super();
    }

    /**
     * The age bucket comes from the gap between construction time and the child's lastModify, and
     * the folder comes from the child's parentPath. These two inherited values are what isGroupOf
     * later compares.
     */
    public RecentGroupBean(@NonNull BaseDataBean child) {
        super(child);
        this.child = child;
        this.baseTime = System.currentTimeMillis();
        this.groupTime = TimeUtils.getTimeRange(baseTime - child.lastModify);
        this.parentPath = child.parentPath;
        isImageType = child.isFlag(BaseDataBean.FLAG_IMAGE);
    }

    public int getAdFlag() {
        return adFlag;
    }

    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }

    public boolean isNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(boolean nativeAd) {
        this.nativeAd = nativeAd;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isBannerAd() {
        return bannerAd;
    }

    public void setBannerAd(boolean bannerAd) {
        this.bannerAd = bannerAd;
    }

    public boolean isImageType() {
        return isImageType;
    }

    public void setImageType(boolean imageType) {
        isImageType = imageType;
    }

    public long getBaseTime() {
        return baseTime;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public AdSlot getAdViewBean() {
        return adViewBean;
    }

    public void setAdViewBean(AdSlot adViewBean) {
        this.adViewBean = adViewBean;
    }

    /**
     * Adds nothing when the inherited children list is null, instead of failing.
     */
    @Override
    public void addChild(BaseDataBean data) {
        if (children != null) {
            children.add(data);
        }
    }

    public List<BaseDataBean> getNameSameChildrens() {
        return nameSameChildList;
    }

    /**
     * Images are appended and other files are inserted at the front, so non-images lead the list.
     * Once the list has three entries, a new item is accepted only if one specific earlier slot is
     * not an image. For example, with [A,B,C] all non-images, images I, J and K are appended, and
     * then a fourth image is refused because slot size-3 now holds I.
     */
    public void addNameSameChild(BaseDataBean data) {
        if (data.isFlag(BaseDataBean.FLAG_IMAGE)) {
            if (nameSameChildList.size() < 3) {
                nameSameChildList.add(data);
            } else {
                BaseDataBean mIndexData = nameSameChildList.get(nameSameChildList.size() - 3);
                if (mIndexData != null && !mIndexData.isFlag(BaseDataBean.FLAG_IMAGE)) {
                    nameSameChildList.add(data);
                }
            }
        } else {
            if (nameSameChildList.size() < 3) {
                nameSameChildList.add(0, data);
            } else {
                BaseDataBean mIndexData = nameSameChildList.get(2);
                if (mIndexData != null && !mIndexData.isFlag(BaseDataBean.FLAG_IMAGE)) {
                    nameSameChildList.add(0, data);
                }
            }
        }
    }

    /**
     * Requires the same age bucket, measured from baseTime, and the same parent folder;
     * isGroupOfByTime drops the folder test.
     */
    public boolean isGroupOf(BaseDataBean data) {
        return (groupTime == TimeUtils.getTimeRange(baseTime - data.lastModify) && parentPath.equals(data.parentPath));
    }

    public boolean isGroupOfByTime(BaseDataBean data) {
        return (groupTime == TimeUtils.getTimeRange(baseTime - data.lastModify));
    }

    /**
     * Unlike isGroupOf, this uses the current time, so the bucket can differ from groupTime. It
     * returns 0 when getChild(0) gives null.
     */
    public int getWithinTime() {
        BaseDataBean lastBean = getChild(0);
        if (lastBean != null) {
            return TimeUtils.getTimeRange(System.currentTimeMillis() - lastBean.lastModify);
        }
        return 0;
    }

    /**
     * 相对于当前时间的具体时间
     */
    public long getWithin() {
        BaseDataBean lastBean = getChild(0);
        if (lastBean != null) {
            return lastBean.lastModify;
        }
        return 0;
    }

    public String getWithinTimeStr() {
        return TimeUtils.getTimeRangeStr(TheApplication.getContext(), getWithinTime(), getWithin());
    }

    /**
     * Produces the same text as getWithinTimeStr.
     */
    public String getWithinTimeAndStr() {
        return TimeUtils.getTimeRangeStr(TheApplication.getContext(), getWithinTime(), getWithin());
    }

    /**
     * 父目录的名称
     */
    public String getParentPathName() {
        // Returns the last path element; for example, /sdcard/Download gives Download.
        return new File(parentPath).getName();
    }

    /**
     * Returns the first child's own full path, not its folder.
     */
    public String getTitleDirPath() {
        return getChild(0).fullPath;
    }

    /**
     * Image groups count as full at six children, all others at three.
     */
    public boolean isListFull() {
        return (isImageType && getChildCount() >= 6) || (!isImageType && getChildCount() >= 3);
    }


    /**
     * A copy of the first list stored for a path is kept. Later calls for the same path are ignored.
     */
    public void setNameSameChildren(String parentPath, List<BaseDataBean> childrens) {
        if (!nameSameChildrenMap.containsKey(parentPath)) {
            nameSameChildrenMap.put(parentPath, new ArrayList<>(childrens));
        }
    }

    /**
     * Each call appends every child not already present to the matching lists, including lists
     * stored earlier through setNameSameChildren.
     */
    public HashMap<String, List<BaseDataBean>> getNameSameChildren() {
        // Fresh lists are created here for folders not seen before. contains relies on
        // BaseDataBean equality, so repeated calls do not duplicate entries.
        for (int i = 0; i < children.size(); i++) {
            if (nameSameChildrenMap.containsKey(children.get(i).parentPath)) {
                if (!nameSameChildrenMap.get(children.get(i).parentPath).contains(children.get(i))) {
                    nameSameChildrenMap.get(children.get(i).parentPath).add(children.get(i));
                }
            } else {
                List<BaseDataBean> tmpList = new ArrayList<>();
                tmpList.add(children.get(i));
                nameSameChildrenMap.put(children.get(i).parentPath, tmpList);
            }
        }
        return nameSameChildrenMap;
    }


    /**
     * Returns null both when the map is empty and when the folder has no entry. The map fills only
     * through setNameSameChildren or getNameSameChildren.
     */
    public List<BaseDataBean> getNameSameChildrenList(String parentPath) {
        if (nameSameChildrenMap.size() > 0) {
            return nameSameChildrenMap.get(parentPath);
        }
        return null;
    }

}
