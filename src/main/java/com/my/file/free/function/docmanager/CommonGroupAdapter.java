/*
 * Renders file groups and their children as an expandable list with per-item selection, keeping
 * each group's selectState consistent with its children's isSelected flags. Check box clicks
 * change those flags, and every notifyDataSetChanged then runs updateSelection, which recomputes
 * the group states and reports the selected count to the AdapterListener. In persist mode each
 * change is also mirrored into the TransferSelectionManager singleton, keyed by the file's full
 * path, and announced by posting a SelectionState on the application event bus. Subclasses supply
 * the child icon and whether a footer follows the last row.
 */
package com.my.file.free.function.docmanager;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.commomview.GroupSelectBox;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.function.trash.adapter.ItemCheckBox;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ExpandableGroupAdapter;

// selectState values: 1 = none selected, 2 = some selected, 3 = all selected
public abstract class CommonGroupAdapter<T extends BaseGroupBean> extends ExpandableGroupAdapter<T> {

	/**
	 * When true, every selection change is mirrored into TransferSelectionManager and a
	 * SelectionState is posted. setSelectionMode also forces checkMode on in this case.
	 */
	private String selectionKey;
	private boolean persistSelection;

	/**
	 * Decides whether rows show check boxes or the left blank; outside persist mode a long press
	 * toggles it.
	 */
	private boolean checkMode;
	/**
	 * Optional; each call site checks it for null first.
	 */
	private AdapterListener listener;


	public CommonGroupAdapter(List<T> data) {
		super(data);

	}

	@Override
	public View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// convertView is never reused, so each call inflates and binds a fresh row.
		View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_group, parent, false);

		final GroupHolder holder = new GroupHolder(root);
		// With no groups the inflated row is returned unbound and without a click listener.
		if (groups == null || groups.size() == 0) {
			return root;
		}
		final BaseGroupBean groupBean = groups.get(groupPosition);

		holder.title.setText(groupBean.getTitle());
		holder.indicator.setImageResource(isExpanded ? R.drawable.down_indicator : R.drawable.up_indicator);

		holder.checkBox.setVisibility(checkMode ? View.VISIBLE : View.GONE);
		holder.leftBlank.setVisibility(checkMode ? View.GONE : View.VISIBLE);

		// States 1 and 2 both show the unchecked image; only a fully selected group shows the
		// check.
		if (groupBean.selectState == 1) {
			holder.checkBox.setImageResource(R.drawable.ic_choose_normal_un);
		} else if (groupBean.selectState == 2) {
			holder.checkBox.setImageResource(R.drawable.ic_choose_normal_un);
		} else {
			holder.checkBox.setImageResource(R.drawable.choose_all);
		}

		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				List<BaseDataBean> children = groupBean.getChildren();
				int count = children.size();
				// Clicking a fully selected group clears all its children; from state 1 or 2 it
				// selects all, so a group with 2 of 3 children chosen becomes 3 of 3.
				if (groupBean.selectState == 3) {
					groupBean.selectState = 1;
					for (int i = 0; i < count; i++) {
						BaseDataBean child = children.get(i);
						child.isSelected = false;
						if (persistSelection) {
							TransferSelectionManager.getInstance().removeChildrenByKeyOrPath(child.fullPath, null);
							TransferSelectionManager.getInstance().removeDataBeanByPath(child);
						}
					}
				} else {
					groupBean.selectState = 3;
					for (int i = 0; i < count; i++) {
						BaseDataBean child = children.get(i);
						child.isSelected = true;
						if (persistSelection) {
							// Each child is stored under its full path as a one-element FileChild
							// list plus the bean itself, the same shape the child check box
							// stores.
							List<FileChild> list = new ArrayList<>();
							FileChild fileChild = new FileChild();
							fileChild.fullPath = child.fullPath;
							fileChild.fileName = child.fileName;
							fileChild.fileSize = child.size;
							fileChild.flags = child.flag;
							list.add(fileChild);
							TransferSelectionManager.getInstance().putChildren(child.fullPath, list, child.mAppPackageName);
							TransferSelectionManager.getInstance().addDataBean(child);
						}
					}
				}

				// updateSelection recomputes the states at once, and notifyDataSetChanged below
				// runs it again while refreshing the rows.
				updateSelection();
				if (persistSelection) {
					TheApplication.getEventBus().post(new SelectionState());
				}

				notifyDataSetChanged();

			}

		});

		return root;
	}

	@Override
	public View createChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_child, parent, false);

		ChildHolder holder = new ChildHolder(root);

		BaseDataBean child = groups.get(groupPosition).getChild(childPosition);
		// A null child yields an unbound row with no listeners.
		if (child == null) {
			return root;
		}
		if (!TextUtils.isEmpty(child.fileName)) {
			holder.name.setText(child.fileName);
		} else {
			holder.name.setText("");
		}
		holder.size.setText(FileSizeFormatter2.formatSize(child.size));
		holder.time.setText(DateUtils.formatSlashDateTime(child.lastModify));
		holder.checkBox.setImageResource(child.isSelected ? R.drawable.choose_all : R.drawable.ic_choose_normal_un);
		holder.checkBox.setVisibility(checkMode ? View.VISIBLE : View.GONE);
		holder.leftBlank.setVisibility(checkMode ? View.GONE : View.VISIBLE);

		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In persist mode a row tap never changes selection; it always goes to the
				// listener, and only the check box wired below toggles the child.
				if (persistSelection) {

					if (listener != null) {
						listener.onChildClick(groupPosition, childPosition, checkMode);
					}

				} else {
					// Outside persist mode a tap in check mode flips only the local flag and does
					// not touch TransferSelectionManager.
					if (checkMode) {
						child.isSelected = !child.isSelected;
						notifyDataSetChanged();
					} else {
						if (listener != null) {
							listener.onChildClick(groupPosition, childPosition, checkMode);
						}
					}
				}

			}
		});

		holder.root.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				if (!persistSelection) {
					// A long press flips check mode; entering it also toggles the pressed child,
					// so one long press both opens selection and picks that row.
					checkMode = !checkMode;
					if (checkMode) {
						child.isSelected = !child.isSelected;
					}

					if (listener != null) {
						listener.onCheckModeChanged(checkMode);
					}

					notifyDataSetChanged();
				}

				// The long press is consumed only outside persist mode, the only case where it
				// changed anything.
				return !persistSelection;
			}
		});

		// Only persist mode wires the child check box itself; otherwise a tap on it is not handled
		// here.
		if (persistSelection) {
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					child.isSelected = !child.isSelected;
					if (child.isSelected) {
						List<FileChild> list = new ArrayList<>();
						FileChild fileChild = new FileChild();
						fileChild.fullPath = child.fullPath;
						fileChild.fileName = child.fileName;
						fileChild.fileSize = child.size;
						fileChild.flags = child.flag;
						list.add(fileChild);

						TransferSelectionManager.getInstance().putChildren(child.fullPath, list, child.mAppPackageName);
						TransferSelectionManager.getInstance().addDataBean(child);
					} else {
						TransferSelectionManager.getInstance().removeChildrenByKeyOrPath(child.fullPath, null);
						TransferSelectionManager.getInstance().removeDataBeanByPath(child);
					}

					TheApplication.getEventBus().post(new SelectionState());

					notifyDataSetChanged();
				}
			});
		}

		// The last child of the last group shows the footer when hasFooter is true; the last child
		// of any other group hides the divider; every other row, including the final row when
		// there is no footer, keeps the divider.
		if (hasFooter() && childPosition == getChildrenCount(groupPosition) - 1 && groupPosition == getGroupCount() - 1) {
			holder.dividerLine.setVisibility(View.GONE);
			holder.footer.setVisibility(View.VISIBLE);
		} else {
			if (childPosition == getChildrenCount(groupPosition) - 1 && groupPosition != getGroupCount() - 1) {
				holder.dividerLine.setVisibility(View.GONE);
				holder.footer.setVisibility(View.GONE);
			} else {
				holder.dividerLine.setVisibility(View.VISIBLE);
				holder.footer.setVisibility(View.GONE);
			}

		}

		setChildIcon(child, holder.icon);

		return root;
	}

	public abstract void setChildIcon(BaseDataBean bean, ImageView imageView);

	public abstract boolean hasFooter();

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);

	}

	/**
	 * Walks every child once to derive each group's state plus the overall count and state.
	 * Example: group A with one of two children selected and group B with its only child selected
	 * give A=2, B=3, count 2, overall 2. A group with no children keeps groupSelectAll true and
	 * becomes 3, and with no groups the listener gets count 0 and state 3.
	 */
	public void updateSelection() {
		boolean isAllSelected = true;
		boolean isAllUnSelected = true;
		int childCount = 0;
		for (BaseGroupBean groupBean : groups) {
			List<BaseDataBean> children = groupBean.getChildren();

			boolean groupSelectAll = true;
			boolean groupSelectAny = false;
			for (BaseDataBean child : children) {
				boolean childSelectAny = child.isSelected;
				isAllSelected = childSelectAny && isAllSelected;
				isAllUnSelected = !childSelectAny && isAllUnSelected;
				groupSelectAll = groupSelectAll && childSelectAny;
				groupSelectAny = groupSelectAny || childSelectAny;
				if (childSelectAny) {
					childCount++;
				}
			}

			if (groupSelectAll) {
				groupBean.selectState = 3;
			} else if (groupSelectAny) {
				groupBean.selectState = 2;
			} else {
				groupBean.selectState = 1;
			}

		}

		if (listener != null) {
			listener.onSelectionChanged(childCount, isAllSelected ? 3 : (isAllUnSelected ? 1 : 2));
		}

		Logger2.log("CommonBaseAdapter", "checked count:    " + childCount);
	}

	/**
	 * Replaces the contents of the adapter's existing list rather than swapping the reference,
	 * then refreshes.
	 */
	public void setGroups(List<T> list) {
		groups.clear();
		groups.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		// Every refresh also recomputes selection states and notifies the listener, so callers
		// that refresh need not call updateSelection themselves.
		updateSelection();

	}

	/**
	 * Passing true forces check mode on; passing false leaves checkMode as it was. The key is only
	 * stored.
	 */
	public void setSelectionMode(boolean persist, String key) {
		this.persistSelection = persist;
		this.selectionKey = key;

		if (persist) {
			checkMode = true;
		}

	}

	public void setListener(@NonNull AdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Rows change only after the next notifyDataSetChanged.
	 */
	public void setCheckMode(boolean checkMode) {
		this.checkMode = checkMode;
	}


	/**
	 * The selectState given to onSelectionChanged uses the same 1, 2, 3 scale as the groups.
	 */
	public interface AdapterListener {

		void onSelectionChanged(int selectedCount, int selectState);

		void onCheckModeChanged(boolean checkMode);

		void onChildClick(int groupPosition, int childPosition, boolean checkMode);

	}


	private static class GroupHolder {
		View root;
		ImageView indicator;
		TextView title;
		TextView count;
		GroupSelectBox checkBox;
		View leftBlank;

		/**
		 * Views are looked up once per inflated row.
		 */
		GroupHolder(View root) {
			this.root = root;

			indicator = root.findViewById(R.id.iv_group_item_indicator);
			title = root.findViewById(R.id.activity_applock_group_title);
			count = root.findViewById(R.id.activity_applock_group_title_item_count);
			checkBox = root.findViewById(R.id.gsb_group_check);
			leftBlank = root.findViewById(R.id.v_icon_left_blank);
		}
	}

	private static class ChildHolder {
		View root;

		View dividerLine;
		ImageView icon;
		TextView name;
		TextView size;
		TextView time;
		ImageView checkBox;
		View leftBlank;
		View footer;

		ChildHolder(View root) {
			this.root = root;

			dividerLine = root.findViewById(R.id.v_child_divider_line);
			icon = root.findViewById(R.id.iv_app_icon);
			name = root.findViewById(R.id.tv_app_name);
			size = root.findViewById(R.id.tv_app_size);
			time = root.findViewById(R.id.tv_app_time);
			checkBox = (ItemCheckBox) root.findViewById(R.id.icb_child_check);
			leftBlank = root.findViewById(R.id.v_icon_left_blank);
			footer = root.findViewById(R.id.item_zip_footer);
		}
	}

}
