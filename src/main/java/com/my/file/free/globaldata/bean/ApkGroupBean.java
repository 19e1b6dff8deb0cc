/*
 * Groups beans by the first bean's time block and tests membership with isFlag against the group
 * flag.
 */
package com.my.file.free.globaldata.bean;

public class ApkGroupBean extends BaseGroupBean {
	public ApkGroupBean(BaseDataBean data) {
		super(data, true);
	}

	public boolean isContain(BaseDataBean data) {
		return data.isFlag(flag);
	}
}
