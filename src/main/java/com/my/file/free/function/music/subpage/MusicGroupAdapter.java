/*
 * Shows the children of one music group in a RecyclerView, as a grid or a list, and turns taps
 * into selection changes or listener callbacks. inflateItem picks the row layout from the current
 * gridLayout flag, and bindItem fills each row from the bean at the same index in the group's
 * child list. Selection is stored on each bean's isSelected field, so a tap flips that field and
 * then redraws the whole list with notifyDataSetChanged. All holders share the pickMode,
 * selectionMode and gridLayout flags, and these decide how clicks and long presses are routed.
 */
package com.my.file.free.function.music.subpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.my.file.free.R;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.MusicGroupBean;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.ScreenUtils;

import java.io.File;

/**
 * Adapter positions map directly to indexes in musicGroup's child list, with no headers and one
 * kind of row.
 */
public class MusicGroupAdapter extends RecyclerView.Adapter {

    /** 选择模式 */
    private boolean selectionMode = false;
    /**
     * 切换显示item的布局样式（true 为 grid，false 为 list）
     */
    private boolean gridLayout = true;
    /**
     * 判断当前 AlbumDetail页面的模式，是否为选取模式
     */
    private boolean pickMode;
    /**
     * Screen width, read once at construction; ItemHolder uses it to size grid names.
     */
    private int screenWidth;
    private MusicGroupBean musicGroup;
    private ItemListener listener;

    /**
     * The group is kept as given, and getItemCount calls getChildren on it, so it must not be
     * null.
     */
    public MusicGroupAdapter(MusicGroupBean musicGroup) {
        this.musicGroup = musicGroup;
        screenWidth = ScreenUtils.getScreenWidth();
    }

    public MusicGroupBean getMusicGroup() {
        return musicGroup;
    }

    /**
     * Only the flag changes. inflateItem reads it only when RecyclerView creates a new holder, so
     * holders that already exist keep the layout they were inflated with.
     */
    public void setGridLayout(boolean grid) {
        if (this.gridLayout != grid) {
            this.gridLayout = grid;
        }
    }

    /**
     * Redraws every row so each check button is shown or hidden to match the new mode.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return musicGroup.getChildren().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(((ItemHolder)holder), position);
    }

    /**
     * viewType is ignored; the layout comes from gridLayout at the moment the holder is created.
     */
    public ItemHolder inflateItem(ViewGroup parent, int viewType) {
        View view;
        if (gridLayout) {
            view = View.inflate(parent.getContext(), R.layout.item_sub_music_grid, null);
        } else {
            view = View.inflate(parent.getContext(), R.layout.item_sub_music_list, null);
        }
        return new ItemHolder(parent.getContext(), view);
    }

    public void bindItem(final ItemHolder itemHolder, final int position) {
        // The selected state is set from the bean on every bind, even while the button is hidden,
        // so a recycled holder never shows the tick from its previous item.
        itemHolder.checkButton.setVisibility((selectionMode ? View.VISIBLE : View.GONE));
        final BaseDataBean bean = musicGroup.getChildren().get(position);
        itemHolder.checkButton.setSelected(bean.isSelected);

        // Album art is loaded from its file when a path is present; otherwise the bean's icon
        // resource id is passed to Glide as an Integer, which Glide loads as a resource.
        if (!TextUtils.isEmpty(bean.albumCoverPath)) {
            Glide.with(itemHolder.context)
                    .load(new File(bean.albumCoverPath))
                    .asBitmap()
                    .into(itemHolder.iconView);
        } else {
            Glide.with(itemHolder.context)
                    .load(Integer.valueOf(bean.getFileIcon()))
                    .asBitmap()
                    .into(itemHolder.iconView);
        }

        // In the list layout the divider is hidden under the last row only. With 5 items, position
        // 4 gets GONE and positions 0 to 3 get VISIBLE.
        if (!gridLayout && itemHolder.dividerView != null) {
            itemHolder.dividerView.setVisibility((position == getItemCount() - 1) ? View.GONE : View.VISIBLE);
        }
        itemHolder.nameView.setText(bean.fileName);
        if (gridLayout) {
            itemHolder.checkButton.setImageResource(R.drawable.selector_itme_catogry_nine);
        }

        // sizeView is filled only in the list layout, and only when that layout has the size view.
        if (!gridLayout && itemHolder.sizeView != null) {
            itemHolder.sizeView.setText(FileSizeFormatter2.formatSize(bean.size));
        }

        // Clicks follow a priority order. Pick mode reports an item click even though
        // selectionMode is also on there. Otherwise, selection mode flips the bean, tells the
        // listener, and redraws. With neither mode on, the tap is a plain item click. The bean is
        // the one captured when this row was bound.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickMode) {
                    if (listener != null) {
                        listener.onItemClicked(bean);
                    }
                } else if (selectionMode) {
                    bean.isSelected = !bean.isSelected;
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                    MusicGroupAdapter.this.notifyDataSetChanged();
                } else if (listener != null) {
                    listener.onItemClicked(bean);
                }
            }
        });

        // Outside pick mode, a long press toggles selection mode for the whole adapter and flips
        // the pressed bean, so entering the mode starts with that item selected. Returning true
        // consumes the press; in pick mode false leaves it unhandled.
        itemHolder.itemView.setOnLongClickListener((v) -> {
            boolean result = false;
            if (!pickMode) {
                MusicGroupAdapter.this.selectionMode = !MusicGroupAdapter.this.selectionMode;
                bean.isSelected = !bean.isSelected;
                if (listener != null) {
                    listener.onItemLongPressed(v, selectionMode);
                }

                MusicGroupAdapter.this.notifyDataSetChanged();
                result = true;
            }
            return result;
        });

        // In pick mode, item clicks go to onItemClicked, so the check button gets its own listener
        // that toggles selection while selectionMode is on.
        if (pickMode) {
            itemHolder.checkButton
                    .setOnClickListener((view) -> {
                        if (selectionMode) {
                            bean.isSelected = !bean.isSelected;
                            if (listener != null) {
                                listener.onSelectionChanged();
                            }
                            MusicGroupAdapter.this.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Turning pick mode on also turns selection mode on. Turning it off leaves selectionMode
     * unchanged. Nothing is redrawn here, so rows change on their next bind.
     */
    public void setPickMode(boolean pickMode) {
        this.pickMode = pickMode;
        if (pickMode) {
            this.selectionMode = true;
        }
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * An inner class so its constructor can read gridLayout and screenWidth. sizeView and
     * dividerView are null when the inflated layout lacks those ids, and bindItem checks for that.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        Context context;
        ImageView checkButton;
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
        View dividerView;

        ItemHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;

            checkButton = (ImageView) itemView.findViewById(R.id.item_sub_music_check_btn);
            iconView = (ImageView) itemView.findViewById(R.id.item_sub_music_icon);
            nameView = (TextView) itemView.findViewById(R.id.item_sub_music_name);
            if (gridLayout) {
                // Grid names take a quarter of the width left after 40dp. With a width of 1080 px
                // and dpToPx(40) = 120, this gives (1080 - 120) / 4 = 240. The cast requires the
                // name's parent in the grid layout to be a LinearLayout.
                int width = (screenWidth - ScreenUtils.dpToPx(40)) / 4;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nameView.getLayoutParams();
                layoutParams.width = width;
                nameView.setLayoutParams(layoutParams);
            }
            sizeView = (TextView) itemView.findViewById(R.id.item_sub_music_size);
            dividerView = itemView.findViewById(R.id.item_sub_music_divider);
        }

    }

    public void onDataChanged() {

    }

    /**
     * Callbacks for the hosting screen; the adapter calls them only when a listener has been set.
     */
    public interface ItemListener {

        /**
         * 通知用户已选择的项目数量已更改。
         */
        void onSelectionChanged();

        /**
         * 长按一项
         */
        void onItemLongPressed(View view, boolean selectionMode);

        /**
         * 单击项目时通知用户
         */
        void onItemClicked(BaseDataBean bean);
    }
}
