/*
 * Pairs a list of LockerItem entries, held by ItemList, with a name returned by getName.
 */
package com.my.file.free.function.applock.model.bean;

import java.util.List;

import unnamed.ItemList;

public class LockerItemList extends ItemList<LockerItem>{

	private String name;

	public LockerItemList(List<LockerItem> items,String name) {
		super(items);
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
