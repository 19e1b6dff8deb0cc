/*
 * Binds groups of file entries, each headed by a time string, into an expandable grid with one
 * column, where each child row shows an icon, name, modified time and size. Callers pass the
 * groups through setGroups, which swaps the list and asks the base adapter to redraw. A tap on a
 * row goes to the listener from setOnChildClickListener when one is set. Otherwise the row itself
 * opens a folder browser, an APK dialog or a viewer for the file. Group headers show the time
 * string and an arrow for the expanded state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.filebrowser.BrowserActivity;
import com.my.file.free.function.transfer.fragment.receive.bean.BaseTimeGroup;
import com.my.file.free.function.trash.adapter.ItemCheckBox;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.util.ApkFileUtils;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentGroupAdapter<T extends BaseTimeGroup> extends AbstractGridAdapter {
	/**
	 * Held by reference, not copied; starts as an empty list and is replaced whole by setGroups.
	 */
	private List<T> groups;

	/**
	 * When non-null, every child tap goes here and the built-in open behaviour below is skipped.
	 */
	private OnChildClickListener listener;

	public void setOnChildClickListener(OnChildClickListener listener) {
		this.listener = listener;
	}

	public interface OnChildClickListener {
		void onChildClick(BaseDataBean bean);
	}

	private final LayoutInflater inflater;

	public DocumentGroupAdapter(Context context) {
		super(context, 0);
		this.context = context;
		this.groups = new ArrayList<>();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null list is tolerated by getGroupCount and getGroupItemCount, which then report zero.
	 */
	public void setGroups(List<T> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public View getItemView(int groupPosition, int childPosition, View convertView) {
		ChildHolder mchildHolder;
		// A recycled row already carries its holder in the tag, so the view lookups run only once
		// per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_doc_child, null);
			mchildHolder = new ChildHolder(convertView);
			convertView.setTag(mchildHolder);
		} else {
			mchildHolder = (ChildHolder) convertView.getTag();
		}
		final BaseDataBean bean = groups.get(groupPosition).getChild(childPosition);

		if (bean != null) {
			// Folders get a fixed icon; APKs load their icon asynchronously from the file path,
			// with a default shown meanwhile; other files use the icon resource the bean supplies.
			if (bean.isFlag(BaseDataBean.FLAG_FLODER)) {
				mchildHolder.icon.setImageResource(R.drawable.file_type_folder);
			} else if (bean.isFlag(BaseDataBean.FLAG_APK)) {
				ImageLoader2.getInstance().displayImage(bean.fullPath, mchildHolder.icon,
						R.drawable.app_icon_default);
			} else {
				mchildHolder.icon.setImageResource(bean.getFileIcon());
			}
		}

		mchildHolder.name.setText(bean.fileName);
		mchildHolder.time.setText(DateUtils.formatSlashDateTime(bean.lastModify));
		mchildHolder.size.setText(FileSizeFormatter2.formatSize(bean.size));

		final BaseDataBean data = bean;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An external listener wins. The fallback needs the row's context to be an
				// Activity, because the open-file branch casts it.
				if (listener != null) {
					listener.onChildClick(data);
				} else {
					// Folders open in BrowserActivity with the folder path plus a separator and a
					// fixed last segment, together with request and directory extras.
					if (data.flag == BaseDataBean.FLAG_FLODER) {
						Intent intent = new Intent(v.getContext(), BrowserActivity.class);
						intent.putExtra("param_path",
								data.fullPath + File.separator + "xx");
						intent.putExtra("param_request", 100);
						intent.putExtra("param_isdir", true);
						intent.putExtra("TARGET", true);
						v.getContext().startActivity(intent);
					} else {
						// APK files, judged by ApkFileUtils from the file itself, show a message
						// dialog instead of being opened.
						if (ApkFileUtils.isApkFile(new File(data.fullPath))) {
							ApkFileUtils.showMessageDialog(v.getContext(), data.fullPath);
						} else {
							FileUtils.openFile((Activity) v.getContext(), new File(data.fullPath));
						}
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the child row's views, looked up once when the row is inflated.
	 */
	private class ChildHolder {
		View itemView;
		View divider;
		TextView time;
		ItemCheckBox checkBox;
		ImageView icon;
		TextView name;
		TextView size;
		View blankView;

		ChildHolder(View v) {
			itemView = v;
			divider = v.findViewById(R.id.v_child_divider_line);
			time = (TextView) v.findViewById(R.id.tv_app_time);
			icon = (ImageView) v.findViewById(R.id.iv_app_icon);
			name = (TextView) v.findViewById(R.id.tv_app_name);
			size = (TextView) v.findViewById(R.id.tv_app_size);
			checkBox = (ItemCheckBox) v.findViewById(R.id.icb_child_check);
			blankView = v.findViewById(R.id.v_icon_left_blank);
		}
	}

	/**
	 * The check_all image here serves as the expand indicator rather than a check mark.
	 */
	private class GroupHolder {
		TextView title;
		ImageView checkBox;
	}

	@Override
	public int getGroupCount() {
		if (groups == null || groups.size() == 0) {
			return 0;
		}
		return groups.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so children of different groups share ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder gholder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_picture_group_bar, parent, false);
			gholder = new GroupHolder();
			gholder.title = (TextView) convertView.findViewById(R.id.tv_group_name);
			gholder.checkBox = (ImageView) convertView.findViewById(R.id.check_all);
			convertView.setTag(gholder);
		} else {
			gholder = (GroupHolder) convertView.getTag();
		}

		// An empty time string leaves the title as it was; the arrow points down while expanded
		// and up while collapsed.
		if (gholder != null) {
			String time = groups.get(groupPosition).getWithinTimeStr();
			if (!TextUtils.isEmpty(time)) {
				gholder.title.setText(time);
			}

			int resId;
			if (isExpanded) {
				resId = R.drawable.down_indicator;
			} else {
				resId = R.drawable.up_indicator;
			}
			gholder.checkBox.setImageResource(resId);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getItemHeight() {
		return 0;
	}

	@Override
	public int getItemSpacing() {
		// Multiplies a dp value by display density and adds 0.5 before truncating, which rounds to
		// the nearest pixel; with 0 dp the result is 0 at any density.
		float pxValue = 0f * context.getResources().getDisplayMetrics().density;
		return (int) (pxValue + 0.5f);
	}

	@Override
	public int getRowBackgroundColor() {
		return 0;
	}

	@Override
	public int getGroupItemCount(int groupPosition) {
		// Zero when there are no groups or the group's child list is null.
		if (groups == null || groups.size() == 0) {
			return 0;
		}
		List<BaseDataBean> list = groups.get(groupPosition).getChildren();
		return (list == null ? 0 : list.size());
	}

}
