/*
 * Reads internal and external storage figures through MediaPathUtil and FileUtils. Each getter
 * queries afresh, so every free ratio is built from two separate reads.
 */
package com.my.file.free.function.transfer.fragment.receive;

import com.my.file.free.TheApplication;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.MediaPathUtil;

/**
 * 存储容量信息
 */
public class ReceiveStorageInfo {


	/**
	 * true:有多个存储设备-即有外置SD卡，false:只有内置的ROM，没有外置的SD卡
	 */
	public boolean hasMultipleStorages() {
		String[] paths=FileUtils.getStorageVolumePaths(TheApplication.getContext());
		if(paths.length>1){
			return true;
		}
		return false;
	}


	public long getInternalUsedSize(){
		return MediaPathUtil.getInternalStorageInfo().used;
	}
	public long getInternalTotalSize(){
		return MediaPathUtil.getInternalStorageInfo().total;
	}

	public float getInternalFreeRatio() {
		// Used 30 and total 120 give 1 - 0.25 = 0.75; a total of 0 gives NaN or negative infinity
		// instead of an exception.
		return (1.0f - (getInternalUsedSize() * 1.0f) / getInternalTotalSize());
	}


	public long getExternalUsedSize(){
		return MediaPathUtil.getExternalStorageInfo(TheApplication.getContext()).used;
	}

	public long getExternalTotalSize(){
		return MediaPathUtil.getExternalStorageInfo(TheApplication.getContext()).total;
	}


	public float getExternalFreeRatio() {
		return (1.0f - (getExternalUsedSize() * 1.0f) / getExternalTotalSize());
	}


}
