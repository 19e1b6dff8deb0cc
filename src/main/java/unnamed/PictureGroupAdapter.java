/*
 * Shows image, video and audio entries as a four-column thumbnail grid grouped under time headers.
 * setGroups swaps in the group list and triggers a redraw. Each cell picks its thumbnail by the
 * entry's type flag. A tap collects the paths of every non-null entry in the same group and opens
 * them in RecentImageActivity, starting at the tapped one. Group headers show the time string and
 * an expand arrow.
 */
package unnamed;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.transfer.fragment.receive.bean.BaseTimeGroup;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.view.WatermarkTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureGroupAdapter<T extends BaseTimeGroup> extends
		AbstractGridAdapter {
	private Context mContext;
	private List<T> groups;
	private final LayoutInflater inflater;

	public PictureGroupAdapter(Context context) {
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
		return 4;
	}

	@Override
	public View getItemView(int groupPosition, int childPosition, View convertView) {
		ImageHolder holderImage;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_child_picture, null);
			holderImage = new ImageHolder();
			holderImage.icon = (ImageView) convertView.findViewById(R.id.child_img);
			convertView.setTag(holderImage);
		} else {
			holderImage = (ImageHolder) convertView.getTag();
		}
		// Cleared first because cells are recycled; entries with none of the three flags, and
		// positions past the child count, keep this empty state.
		holderImage.icon.setImageDrawable(null);
		convertView.setOnClickListener(null);
		if (childPosition < getGroupItemCount(groupPosition)) {
			List<BaseDataBean> children = groups.get(groupPosition).getChildren();
			if (children != null && children.size() > childPosition) {
				BaseDataBean dataBean = children.get(childPosition);
				if (dataBean != null) {
					// Images load straight from the file. Videos get a frame on a black
					// placeholder, center-cropped and then watermarked, with the disk cache off
					// and memory caching kept. Audio uses its album cover when it has one, else
					// the music icon.
					if (dataBean.isFlag(BaseDataBean.FLAG_IMAGE)) {
						Glide.with(mContext).load(new File(dataBean.fullPath)).asBitmap().into(holderImage.icon);
					} else if (dataBean.isFlag(BaseDataBean.FLAG_VIDEO)) {
						Glide.with(mContext).load(new File(dataBean.fullPath)).asBitmap()
								.placeholder(R.color.black).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(TheApplication.getAppContext()), new WatermarkTransformation(TheApplication.getAppContext(), false)}).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(holderImage.icon);
					} else if (dataBean.isFlag(BaseDataBean.FLAG_AUDIO)) {
						if (!TextUtils.isEmpty(dataBean.albumCoverPath)) {
							Glide.with(mContext).load(new File(dataBean.albumCoverPath)).asBitmap().into(holderImage.icon);
						} else {
							holderImage.icon.setImageResource(R.drawable.file_type_music);
						}
					}
				}
				// The handler captures the group's list and this position and reads them at tap
				// time; it is attached even when the entry here is null, which is why onClick
				// checks for null first.
				final List<BaseDataBean> list = children;
				final int position = childPosition;
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Paths are collected in child order, skipping null children, so start
						// points at the tapped item in the viewer's list.
						if (list.get(position) == null) {
							return;
						}
						ArrayList<String> imgList = new ArrayList<>();
						int start = position;
						// Example: children [A, null, B, C] and a tap on C at position 3 give
						// imgList [A, B, C]; the null at index 1 lies before the position, so
						// start drops from 3 to 2, which is C.
						for (int i = 0; i < list.size(); i++) {
							BaseDataBean bean = list.get(i);
							if (bean != null) {
								imgList.add(bean.fullPath);
							} else if (i < position) {
								start--;
							}
						}
						// The viewer receives only the tapped group's entries, not those of other
						// groups.
						RecentImageActivity.start(v.getContext(), imgList, start, true);
					}
				});
			}
		}
		return convertView;
	}

	private class ImageHolder {
		public ImageView icon;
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
		// Converts 1.5 dp to pixels, rounded to nearest: density 3.0 gives 4.5 + 0.5, truncated to
		// 5 px.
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
