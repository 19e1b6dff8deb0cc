/*
 * Shows music files as a four-column grid grouped under time headers, with each cell holding an
 * album cover or a music icon and the file name. setGroups swaps the group list and triggers a
 * redraw, after which the base grid adapter asks for group counts, item counts and views. Tapping
 * a cell opens the file in whatever app can view it, or shows a toast when none can.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.http.ContextProvider;
import com.my.file.free.R;
import com.my.file.free.function.transfer.fragment.receive.bean.BaseTimeGroup;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicGroupAdapter<T extends BaseTimeGroup> extends
		AbstractGridAdapter {
	private Context mContext;
	/**
	 * Kept by reference and replaced whole in setGroups; starts as an empty list.
	 */
	private List<T> groups;
	private final LayoutInflater inflater;

	public MusicGroupAdapter(Context context) {
		super(context, 1);
		this.mContext = context;
		this.groups = new ArrayList<>();
		inflater = LayoutInflater.from(mContext);
	}

	public void setGroups(List<T> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	@Override
	public int getColumnCount() {
		// Four cells per row in the base grid.
		return 4;
	}

	@Override
	public View getItemView(int groupPosition, int childPosition, View convertView) {
		MusicHolder holderImage;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_child_muisc, null);
			holderImage = new MusicHolder();
			holderImage.icon = (ImageView) convertView.findViewById(R.id.item_sub_music_icon);
			holderImage.name = (TextView) convertView.findViewById(R.id.item_sub_music_name);
			convertView.setTag(holderImage);
		} else {
			holderImage = (MusicHolder) convertView.getTag();
		}
		// Recycled cells are cleared first, so a cell that is not bound below shows no stale
		// cover, name or tap action from its previous use.
		holderImage.icon.setImageDrawable(null);
		holderImage.name.setText(null);
		convertView.setOnClickListener(null);
		// Positions at or past the group's child count keep the cleared cell; the size check below
		// repeats this against the list actually read.
		if (childPosition < getGroupItemCount(groupPosition)) {
			List<BaseDataBean> children = groups.get(groupPosition).getChildren();
			if (children != null && children.size() > childPosition) {
				final BaseDataBean dataBean = children.get(childPosition);
				if (dataBean != null) {
					// A cover art path, when present, is decoded by Glide from that file;
					// otherwise the generic music icon is shown.
					if (!TextUtils.isEmpty(dataBean.albumCoverPath)) {
						com.bumptech.glide.Glide.with(mContext).load(new File(dataBean.albumCoverPath)).asBitmap().into(holderImage.icon);
					} else {
						holderImage.icon.setImageResource(R.drawable.file_type_music);
					}
					if (!TextUtils.isEmpty(dataBean.fileName)) {
						holderImage.name.setText(dataBean.fileName);
					}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// getViewIntent may return null, and resolveActivity confirms an installed
						// app can handle the intent before it is started; either failure shows a
						// short toast instead.
						Intent intent = FileUtils.getViewIntent(dataBean.fullPath);
						if (intent != null && intent.resolveActivity(mContext.getPackageManager()) != null) {
							mContext.startActivity(intent);
						} else {
							Toast.makeText(ContextProvider.getContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
						}
					}
				});
				}
			}
		}
		return convertView;
	}

	private class MusicHolder {
		public ImageView icon;
		public TextView name;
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
		// Child ids are positions within their group, so they repeat across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder h;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_picture_group_bar, parent, false);
			h = new GroupHolder();
			h.title = (TextView) convertView.findViewById(R.id.tv_group_name);
			h.checkBox = (ImageView) convertView.findViewById(R.id.check_all);
			convertView.setTag(h);
		} else {
			h = (GroupHolder) convertView.getTag();
		}

		// An empty time string leaves the title unchanged; the check_all image shows a down arrow
		// when expanded and an up arrow when collapsed.
		if (h != null) {
			String time = groups.get(groupPosition).getWithinTimeStr();
			if (!TextUtils.isEmpty(time)) {
				h.title.setText(time);
			}

			int resId;
			if (isExpanded) {
				resId = R.drawable.down_indicator;
			} else {
				resId = R.drawable.up_indicator;
			}
			h.checkBox.setImageResource(resId);
		}
		return convertView;
	}

	private class GroupHolder {
		TextView title;
		ImageView checkBox;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return groupId;
	}

	@Override
	public int getItemHeight() {
		return 0;
	}

	@Override
	public int getItemSpacing() {
		// Converts 1.5 dp to pixels, rounded to nearest by adding 0.5 before truncation: density
		// 2.0 gives 3.0 + 0.5, so 3 px; density 1.5 gives 2.25 + 0.5, so 2 px.
		float pxValue = 1.5f * mContext.getResources().getDisplayMetrics().density;
		return (int) (pxValue + 0.5f);
	}

	@Override
	public int getRowBackgroundColor() {
		return 0;
	}

	@Override
	public int getGroupItemCount(int position) {
		// Zero when no groups are set or the group's child list is null.
		if (groups == null || groups.size() == 0) {
			return 0;
		}
		List<BaseDataBean> list = groups.get(position).getChildren();
		return (list == null ? 0 : list.size());
	}

	/**
	 * Returns the same list the adapter reads, not a copy.
	 */
	public List<T> getGroups() {
		return groups;
	}
}
