/*
 * Shows the videos of one VideoGroupBean in a RecyclerView, either as a grid of square thumbnails
 * or as a list with file size and divider, and turns taps and long presses into selection changes
 * or item clicks. The selected flag lives on each BaseDataBean in the group's children, so whoever
 * else holds that list sees the same selection. In select mode a tap toggles the item's flag;
 * outside it a tap reports an item click. A long press flips select mode and the pressed item
 * together. Every change is reported to the OnItemActionListener when one is set, and then all
 * rows are redrawn with notifyDataSetChanged.
 */
package com.my.file.free.function.video.subpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.VideoGroupBean;
import com.my.file.free.ui.view.WatermarkTransformation;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.ScreenUtils;

import java.io.File;

public class VideoSubAdapter extends RecyclerView.Adapter {
    private VideoGroupBean videoGroup;
    private OnItemActionListener listener;
    private int screenWidth;
    /**
     * When true, long presses do nothing here, and setSelectionLocked forces select mode on;
     * unlocking does not turn select mode off again.
     */
    private boolean selectionLocked;

    public VideoGroupBean getVideoGroup() {
        return videoGroup;
    }

    private boolean selectMode = false;
    private boolean gridMode = true;

    /**
     * Callbacks for the screen hosting the list; each call site checks listener for null first, so
     * leaving it unset just drops the events.
     */
    public interface OnItemActionListener {
        void onLongPress(View view, boolean isSelectMode);

        void onSelectionChanged();

        void onItemClick(VideoGroupBean groupBean, int index);
    }

    public VideoSubAdapter(VideoGroupBean videoGroup) {
        this.videoGroup = videoGroup;
        this.screenWidth = ScreenUtils.getScreenWidth();
    }

    public void setSelectionLocked(boolean locked) {
        this.selectionLocked = locked;
        // 锁定时强制进入选择模式
        if (locked) {
            this.selectMode = true;
        }
    }

    /**
     * Only stores the flag and triggers no redraw; the flag is read when a holder is inflated and
     * built and on every bind.
     */
    public void setGridMode(boolean isGrid) {
        if (this.gridMode != isGrid) {
            this.gridMode = isGrid; // 更新布局模式
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean enable) {
        this.selectMode = enable; // 更新选择状态
        notifyDataSetChanged();   // 刷新所有项
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from inflateItem, so the cast to VideoViewHolder holds.
        bindItem((VideoViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The count is the live size of the group's children list, so a null group or list fails
        // here.
        return videoGroup.getChildren().size();
    }

    public VideoViewHolder inflateItem(ViewGroup parent, int viewType) {
        // The layout is chosen from gridMode at inflate time; inflating with a null parent means
        // the root layout params of the item XML are not resolved against the RecyclerView.
        View itemView = gridMode ?
                View.inflate(parent.getContext(), R.layout.item_sub_video_grid, null) :
                View.inflate(parent.getContext(), R.layout.item_sub_video_list, null);
        return new VideoViewHolder(parent.getContext(), itemView);
    }

    public void bindItem(VideoViewHolder holder, final int position) {
        // The check button is shown only in select mode, but its selected state is bound on every
        // row from the bean.
        holder.checkButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        final BaseDataBean bean = videoGroup.getChildren().get(position);
        holder.checkButton.setSelected(bean.isSelected);
        if (!TextUtils.isEmpty(bean.fullPath)) {
            // Decodes the file as a bitmap, centre-crops it and then applies
            // WatermarkTransformation. The black colour shows while loading, and
            // DiskCacheStrategy.NONE keeps results out of Glide's disk cache while the memory
            // cache stays on. An empty path starts no load at all.
            Glide.with(holder.context)
                    .load(new File(bean.fullPath))
                    .asBitmap()
                    .placeholder(R.color.black)
                    .transform(new BitmapTransformation[]{new CenterCrop(TheApplication.getAppContext()), new WatermarkTransformation(TheApplication.getAppContext(), false)})
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.iconView);
        }
        holder.titleView.setText(bean.fileName);
        // Size and divider views exist only in the list layout, so both steps are skipped in grid
        // mode and guarded against null.
        if (!gridMode && holder.sizeView != null) {
            holder.sizeView.setText(FileSizeFormatter2.formatSize(bean.size));
        }
        if (!gridMode && holder.dividerView != null) {
            // The divider is hidden on the last row only; with 5 items, position 4 hides it and
            // positions 0 to 3 show it.
            holder.dividerView.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);
        }
        if (gridMode) {
            // The grid layout swaps in its own check drawable on every bind.
            holder.checkButton.setImageResource(R.drawable.selector_itme_catogry_nine);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode the shared flag is toggled and every row rebound so the check
                // state updates. Otherwise the whole group and the position captured at bind time
                // go to onItemClick.
                if (selectMode) {
                    bean.isSelected = !bean.isSelected;
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                    notifyDataSetChanged();
                } else {
                    if (listener != null) {
                        listener.onItemClick(videoGroup, position);
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Entering select mode toggles the pressed item, so an unselected item becomes
                // selected; leaving also toggles it while other items keep their flags. When
                // locked, returning false leaves the long press unconsumed, so the view goes on to
                // treat it as an ordinary click.
                if (!selectionLocked) {
                    selectMode = !selectMode;
                    bean.isSelected = !bean.isSelected;
                    if (listener != null) {
                        listener.onLongPress(v, selectMode);
                    }
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });
    }

    public void refreshSelection() {
    }

    /**
     * Non-static inner class, so the constructor reads the adapter's gridMode and screenWidth as
     * they are when the holder is created.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView titleView;
        ImageView checkButton;
        ImageView iconView;
        TextView sizeView;
        View dividerView;

        VideoViewHolder(Context mContext, View itemView) {
            super(itemView);
            context = mContext;
            titleView = (TextView) itemView.findViewById(R.id.item_sub_music_name);
            if (gridMode) {
                FrameLayout iconLayout = (FrameLayout) itemView.findViewById(R.id.video_border);
                // Square cells: on a 1080 px wide screen where 30dp comes to 90 px, the side is
                // (1080 - 90) / 4 = 247 px. The title is given the same width so long names do not
                // widen the cell.
                int itemSize = (screenWidth - ScreenUtils.dpToPx(30)) / 4;
                // Both the icon frame and the title must sit in a LinearLayout in the grid layout,
                // or these casts fail.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconLayout.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                iconLayout.setLayoutParams(layoutParams);
// 同时更新标题宽度
                LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                titleParams.width = itemSize;
                titleView.setLayoutParams(titleParams);
            }
            checkButton = (ImageView) itemView.findViewById(R.id.item_sub_music_check_btn);
            iconView = (ImageView) itemView.findViewById(R.id.item_sub_music_icon);
            // These come back null when the inflated layout lacks the ids; bindItem checks for
            // null before using them.
            sizeView = (TextView) itemView.findViewById(R.id.item_sub_music_size);
            dividerView = itemView.findViewById(R.id.item_sub_video_divider);
        }
    }
}
