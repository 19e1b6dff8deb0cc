/*
 * Holds a list of BaseDataBean children under one grouping key, set by whichever constructor is
 * used: a time block, a parent folder path, a size region, or a type flag taken from the first
 * child. Each constructor sets only one of these, and getTitle tests them in that fixed order to
 * build its text. Selection lives on the children's isSelected fields, with selectState caching
 * the group-wide result that getSelectIconRes recomputes and switchGroupState flips. Sorting by
 * date and name falls back to the first child when no parent path is set, so those need a
 * non-empty group.
 */
package com.my.file.free.globaldata.bean;

import android.text.TextUtils;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.ScreenUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.SortableByDate;
import unnamed.SortableByName;
import unnamed.SortableBySize;

public class BaseGroupBean implements SortableByDate, SortableByName, SortableBySize, Serializable {
	/**
	 * Values of selectState; SELECT_MULTI means some but not all children are selected.
	 */
	public static final int SELECT_NONE = 1;
	public static final int SELECT_MULTI = 2;
	public static final int SELECT_ALL = 3;
	/**
	 * -1 marks a group that is not keyed by time; getTitle tests this key before any other.
	 */
	public long groupTime = -1;
	/**
	 * Type key set only by setFlagFromBean; stays 0 for groups built another way or when no type
	 * matches.
	 */
	public int flag = 0;
	/**
	 * Only compared with -1, so any other value marks a size-region group; the region itself comes
	 * from sizeRegion.
	 */
	private int regionType=-1;

	public String parentPath = "";

	public boolean isSelected = false;
	/**
	 * getChildren hands out this list itself, so edits made through it change the group directly.
	 */
	protected List<BaseDataBean> children = new ArrayList<>();
	/**
	 * Cached: getSelectIconRes recomputes it from the children, and switchGroupState decides from
	 * the stored value, so the toggle follows whatever was last stored.
	 */
	public int selectState = SELECT_NONE;
	public int sizeRegion=-1;

	/**
	 * Creates an empty group with no key; getTitle then returns an empty string.
	 */
	public BaseGroupBean() {
	}

	//region
	public BaseGroupBean(BaseDataBean data, int inRegionType) {
		// The region shown comes from the first bean's sizeRegion; later children are not checked
		// against it.
		this.regionType=inRegionType;
		this.sizeRegion=data.sizeRegion;

		addChild(data);
	}

	//parentPath
	public BaseGroupBean(BaseDataBean data) {
		// Folder-keyed: the title shows only the last segment of parentPath, and the date comes
		// from that folder on disk.
		addChild(data);

		this.parentPath = data.parentPath;
	}

	//flag or time
	public BaseGroupBean(BaseDataBean data, boolean isTime) {
		// With isTime the key is the first bean's lastModify floored by
		// DateUtils.floorToTimeBlock; otherwise flag is derived from the bean's type.
		addChild(data);

		if (isTime) {
			this.groupTime = DateUtils.floorToTimeBlock(data.lastModify);
		} else {
			setFlagFromBean(data);
		}
	}

	/**
	 * Prints the stack trace and returns null when index is out of range, so callers must handle
	 * null.
	 */
	public BaseDataBean getChild(int index) {
		BaseDataBean dataBean = null;
		try {
			dataBean = children.get(index);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return dataBean;
	}

	/**
	 * Appends without a duplicate check; contains and removeChild compare by BaseDataBean.equals,
	 * that is by fullPath.
	 */
	public void addChild(BaseDataBean dataBean) {
		if (children != null) {
			children.add(dataBean);
		}
	}

	/**
	 * List.remove drops only the first child with an equal path.
	 */
	public boolean removeChild(BaseDataBean dataBean) {
		return children.remove(dataBean);
	}

	public int getChildCount() {
		return children.size();
	}

	public List<BaseDataBean> getChildren() {
		return children;
	}


	/**
	 * Counts selected children: none gives SELECT_NONE, all gives SELECT_ALL, anything between
	 * stays SELECT_MULTI; e.g. 2 of 3 selected is MULTI and still shows choose_none, since only
	 * ALL has its own icon.
	 */
	public int getSelectIconRes() {
		selectState = SELECT_MULTI;
		int res = R.drawable.choose_none;
		int selectedCount = 0;
		for (BaseDataBean b : children) {
			if (b.isSelected){
				selectedCount++;
			}
		}
		// Tested before the all-selected case, so an empty group (0 of 0 selected) is NONE rather
		// than ALL.
		if (selectedCount == 0) {
			selectState = SELECT_NONE;
		} else if (selectedCount == getChildCount()) {
			selectState = SELECT_ALL;
		}
		switch (selectState) {
			case SELECT_NONE:
				res = R.drawable.choose_none;
				break;
			case SELECT_ALL:
				res = R.drawable.choose_all;
				break;
			case SELECT_MULTI:
				res = R.drawable.choose_none;
				break;
		}
		return res;
	}


	public String getParentPath() {
		return parentPath;
	}

	/**
	 * 根据该分组的groupTime生成的一个时间字符串
	 */
	public String getTitleByTime() {
		// Formats groupTime even when it is -1, unlike getTitle, and adds no count.
		return DateUtils.format(groupTime, DateUtils.dateFormat);
	}

	/**
	 * 比如Temp(111)
	 */
	public String getTitle() {
		// Keys are tried as time, folder, region, type; time and type titles put a space before
		// the count, folder titles do not, and region titles carry no count.
		String groupTitle = "";
		if (groupTime!=-1) {
			groupTitle = DateUtils.format(groupTime, DateUtils.dateFormat) + " (" + getChildCount() + ")";
		} else if (!TextUtils.isEmpty(parentPath)) {
			try {
				File f = new File(parentPath);
				groupTitle = f.getName() + "(" + getChildCount() + ")";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (regionType!=-1) {
			// A sizeRegion other than 1, 2 or 3 leaves the title empty.
			switch (sizeRegion){
				case 1:
					groupTitle = ScreenUtils.getString(R.string.large_file_50);
					break;
				case 2:
					groupTitle = ScreenUtils.getString(R.string.large_file_100);
					break;
				case 3:
					groupTitle = ScreenUtils.getString(R.string.large_file_1000);
					break;
			}
		}else {
			// Only flags that setFlagFromBean can produce have cases; 0, FLAG_DOCUMENT and
			// FLAG_ZIPMODEL fall through to an empty title.
			switch (flag) {
				case BaseDataBean.FLAG_TXT:
					groupTitle = TheApplication.getAppContext().getString(R.string.file_type_txt) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_PDF:
					groupTitle = TheApplication.getAppContext().getString(R.string.file_type_pdf) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_PPT:
					groupTitle = TheApplication.getAppContext().getString(R.string.file_type_ppt) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_DOC:
					groupTitle = TheApplication.getAppContext().getString(R.string.file_type_doc) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_XLS:
					groupTitle = TheApplication.getAppContext().getString(R.string.file_type_xls) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_WPS:
					groupTitle = TheApplication.getAppContext().getString(R.string.file_type_wps) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_WPD:
					groupTitle = TheApplication.getAppContext().getString(R.string.file_type_wpd) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_RTF:
					groupTitle = TheApplication.getAppContext().getString(R.string.file_type_rtf) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_XML:
					groupTitle = TheApplication.getAppContext().getString(R.string.file_type_xml) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_HTML:
					groupTitle = TheApplication.getAppContext().getString(R.string.file_type_html) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_HLP:
					groupTitle = TheApplication.getAppContext().getString(R.string.file_type_hlp) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_IMAGE:
					groupTitle = TheApplication.getAppContext().getString(R.string.filetype_image) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_VIDEO:
					groupTitle = TheApplication.getAppContext().getString(R.string.filetype_video) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_RAR:
					groupTitle = TheApplication.getAppContext().getString(R.string.rar) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_ZIP:
					groupTitle = TheApplication.getAppContext().getString(R.string.zip) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_JAR:
					groupTitle = TheApplication.getAppContext().getString(R.string.jar) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_7Z:
					groupTitle = TheApplication.getAppContext().getString(R.string.sevenz) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_ARJ:
					groupTitle = TheApplication.getAppContext().getString(R.string.arj) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_GZ:
					groupTitle = TheApplication.getAppContext().getString(R.string.gz) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_Z:
					groupTitle = TheApplication.getAppContext().getString(R.string.z) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_CAB:
					groupTitle = TheApplication.getAppContext().getString(R.string.cab) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_LZH:
					groupTitle = TheApplication.getAppContext().getString(R.string.lzh) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_ACE:
					groupTitle = TheApplication.getAppContext().getString(R.string.ace) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_ISO:
					groupTitle = TheApplication.getAppContext().getString(R.string.iso) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_TAR:
					groupTitle = TheApplication.getAppContext().getString(R.string.tar) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_GZIP:
					groupTitle = TheApplication.getAppContext().getString(R.string.gzip) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_UUE:
					groupTitle = TheApplication.getAppContext().getString(R.string.uue) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_BZ2:
					groupTitle = TheApplication.getAppContext().getString(R.string.bz2) + " (" + getChildCount() + ")";
					break;
//其他
				case BaseDataBean.FLAG_OTHER:
					groupTitle = TheApplication.getAppContext().getString(R.string.common_others) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_AUDIO:
					groupTitle = TheApplication.getAppContext().getString(R.string.filetype_audio) + " (" + getChildCount() + ")";
					break;
				case BaseDataBean.FLAG_APK:
					groupTitle = TheApplication.getAppContext().getString(R.string.filetype_apk) + " (" + getChildCount() + ")";
					break;

			}
		}
		return groupTitle;
	}


	/**
	 * Any state but SELECT_ALL, a partial selection included, selects every child; only a fully
	 * selected group is cleared.
	 */
	public void switchGroupState() {
		if (selectState == SELECT_ALL) {
			for (BaseDataBean b : children) {
				b.isSelected = false;
			}
			selectState = SELECT_NONE;
		} else {
			for (BaseDataBean b : children) {
				b.isSelected = true;
			}
			selectState = SELECT_ALL;
		}
	}

	/** 拿到分组的修改时间字符串 */
	public String getDateStr() {
		// Folder groups use the directory's current modification time, which File.lastModified
		// reports as 0 if the folder is gone; other groups use the first child and need at least
		// one.
		String result;
		if (!TextUtils.isEmpty(parentPath)) {
			result = DateUtils.formatDate(new File(parentPath).lastModified());
		} else {
			result = DateUtils.formatDate(getChild(0).lastModify);
		}
		return result;
	}

	/**
	 * Order matters because isFlag matches a category as well as an exact flag: image, video and
	 * audio are tested by category first, then exact archive and document subtypes, with OTHER
	 * last; a bean matching none, such as one with flag 0, leaves flag at 0.
	 */
	private void setFlagFromBean(BaseDataBean data) {
		if (data.isFlag(BaseDataBean.FLAG_IMAGE)) {
			flag = BaseDataBean.FLAG_IMAGE;
		} else if (data.isFlag(BaseDataBean.FLAG_VIDEO)) {
			flag = BaseDataBean.FLAG_VIDEO;
		} else if (data.isFlag(BaseDataBean.FLAG_AUDIO)) {
			flag = BaseDataBean.FLAG_AUDIO;
		} else if (data.isFlag(BaseDataBean.FLAG_RAR)) {
			flag = BaseDataBean.FLAG_RAR;
		} else if (data.isFlag(BaseDataBean.FLAG_ZIP)) {
			flag = BaseDataBean.FLAG_ZIP;
		} else if (data.isFlag(BaseDataBean.FLAG_JAR)) {
			flag = BaseDataBean.FLAG_JAR;
		} else if (data.isFlag(BaseDataBean.FLAG_7Z)) {
			flag = BaseDataBean.FLAG_7Z;
		} else if (data.isFlag(BaseDataBean.FLAG_ARJ)) {
			flag = BaseDataBean.FLAG_ARJ;
		} else if (data.isFlag(BaseDataBean.FLAG_GZ)) {
			flag = BaseDataBean.FLAG_GZ;
		} else if (data.isFlag(BaseDataBean.FLAG_Z)) {
			flag = BaseDataBean.FLAG_Z;
		} else if (data.isFlag(BaseDataBean.FLAG_CAB)) {
			flag = BaseDataBean.FLAG_CAB;
		} else if (data.isFlag(BaseDataBean.FLAG_LZH)) {
			flag = BaseDataBean.FLAG_LZH;
		} else if (data.isFlag(BaseDataBean.FLAG_ACE)) {
			flag = BaseDataBean.FLAG_ACE;
		} else if (data.isFlag(BaseDataBean.FLAG_ISO)) {
			flag = BaseDataBean.FLAG_ISO;
		} else if (data.isFlag(BaseDataBean.FLAG_TAR)) {
			flag = BaseDataBean.FLAG_TAR;
		} else if (data.isFlag(BaseDataBean.FLAG_GZIP)) {
			flag = BaseDataBean.FLAG_GZIP;
		} else if (data.isFlag(BaseDataBean.FLAG_UUE)) {
			flag = BaseDataBean.FLAG_UUE;
		} else if (data.isFlag(BaseDataBean.FLAG_BZ2)) {
			flag = BaseDataBean.FLAG_BZ2;
		}else if (data.isFlag(BaseDataBean.FLAG_APK)) {
			flag = BaseDataBean.FLAG_APK;
		}else if (data.isFlag(BaseDataBean.FLAG_TXT)) {
			flag = BaseDataBean.FLAG_TXT;
		}else if (data.isFlag(BaseDataBean.FLAG_PDF)) {
			flag = BaseDataBean.FLAG_PDF;
		}else if (data.isFlag(BaseDataBean.FLAG_PPT)) {
			flag = BaseDataBean.FLAG_PPT;
		}else if (data.isFlag(BaseDataBean.FLAG_DOC)) {
			flag = BaseDataBean.FLAG_DOC;
		}else if (data.isFlag(BaseDataBean.FLAG_XLS)) {
			flag = BaseDataBean.FLAG_XLS;
		}else if (data.isFlag(BaseDataBean.FLAG_WPS)) {
			flag = BaseDataBean.FLAG_WPS;
		}else if (data.isFlag(BaseDataBean.FLAG_WPD)) {
			flag = BaseDataBean.FLAG_WPD;
		}else if (data.isFlag(BaseDataBean.FLAG_HTML)) {
			flag = BaseDataBean.FLAG_HTML;
		}else if (data.isFlag(BaseDataBean.FLAG_HLP)) {
			flag = BaseDataBean.FLAG_HLP;
		}else if (data.isFlag(BaseDataBean.FLAG_RTF)) {
			flag = BaseDataBean.FLAG_RTF;
		}else if (data.isFlag(BaseDataBean.FLAG_XML)) {
			flag = BaseDataBean.FLAG_XML;
		}else if (data.isFlag(BaseDataBean.FLAG_OTHER)) {
			flag = BaseDataBean.FLAG_OTHER;
		}
	}

	public boolean contains(BaseDataBean inBaseDataBean){
		return children.contains(inBaseDataBean);
	}

	/**
	 * Same source as getDateStr; without parentPath the group must hold a child, since getChild(0)
	 * returns null on an empty list.
	 */
	@Override
	public long getSortDate() {
		long result;
		if (!TextUtils.isEmpty(parentPath)) {
			File f = new File(parentPath);
			result = f.lastModified();
		}else {
			result = getChild(0).lastModify;
		}
		return result;
	}

	/**
	 * Sums child sizes into a long; an empty group sorts as 0.
	 */
	@Override
	public long getSortSize() {
		long res=0;
		if (children!=null){
			for (BaseDataBean b:children) {
				res+=b.size;
			}
		}
		return res;
	}

	/**
	 * Falls back to the first child's parentPath; children.get(0) is called directly, so an empty
	 * group throws IndexOutOfBoundsException instead of returning an empty name.
	 */
	@Override
	public String getSortName() {
		String result="";
		if (!TextUtils.isEmpty(parentPath)) {
			result=parentPath;
		}else {//组内第一个的parentPath
			if (children.get(0)!=null) {
				result = children.get(0).parentPath;
			}
		}

		return result;
	}
}
