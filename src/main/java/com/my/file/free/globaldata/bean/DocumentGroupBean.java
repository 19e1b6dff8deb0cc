/*
 * Groups beans under a type flag taken from the first bean, testing membership with isFlag.
 */
package com.my.file.free.globaldata.bean;

public class DocumentGroupBean extends BaseGroupBean {
	public DocumentGroupBean(BaseDataBean data) {
		super(data, false);
	}

	public boolean isContain(BaseDataBean data) {
		return data.isFlag(flag);
	}
}
