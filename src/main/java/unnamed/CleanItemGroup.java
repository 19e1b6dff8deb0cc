/*
 * A list of ignore entries, built by ItemList, tagged with a fixed group type and a mutable
 * selected flag.
 */
package unnamed;

import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;

import java.util.List;

public class CleanItemGroup extends ItemList {
	
	public boolean selected;
	private GroupType groupType;
	public CleanItemGroup(List<? extends IgnoreBean> itemList,GroupType type) {
		super(itemList);
		this.groupType = type;
	}
	
	public GroupType getGroupType(){
		return groupType;
	}
}
