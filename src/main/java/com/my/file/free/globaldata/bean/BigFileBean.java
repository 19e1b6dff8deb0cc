/*
 * Groups big files by the first bean's size region, titled by that region.
 */
package com.my.file.free.globaldata.bean;

public class BigFileBean extends BaseGroupBean {
	public BigFileBean(BaseDataBean data) {
		super(data, 2);
	}
}
