/*
 * Renders an image group's items as square grid cells or list rows and turns taps into changes of
 * each item's isSelected flag, reported to an ItemListener. The layout is chosen when each holder
 * is created from gridMode, so a mode change needs the adapter set again on the RecyclerView.
 * Transfer mode keeps checkboxes visible, opens items on tap and toggles selection only through
 * the checkbox; otherwise a long press toggles select mode and taps then toggle items. Every
 * toggle calls notifyDataSetChanged, and the listener's owner recomputes the selection from the
 * flags.
 */
package com.my.file.free.function.image.subpage;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.my.file.free.R;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.ImageGroupBean;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.ScreenUtils;

import java.io.File;

public class ImageGridAdapter extends RecyclerView.Adapter {
    private ImageGroupBean group;
    private boolean selectMode = false;
    private int screenWidth;
    private boolean gridMode = true;
    private boolean transferMode;
    private ItemListener itemListener;

    public ImageGridAdapter(ImageGroupBean group) {
        this.group = group;
        screenWidth = ScreenUtils.getScreenWidth();
    }

    public ImageGroupBean getGroup() {
        return group;
    }

    /**
     * Turning transfer mode on also forces select mode; passing false leaves select mode as it is.
     */
    public void setTransferMode(boolean transferMode) {
        this.transferMode = transferMode;
        if (transferMode) {
            selectMode = true;
        }
    }

    /**
     * Does not refresh anything; existing holders keep their old layout until new ones are
     * created.
     */
    public void setGridMode(boolean gridMode) {
        if (this.gridMode != gridMode) {
            this.gridMode = gridMode;
        }
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View convertView;
        // Inflated with no parent, so the root gets no layout params from the RecyclerView; in
        // grid mode ItemHolder then resizes the image frame itself.
        if (gridMode) {
            convertView = View.inflate(parent.getContext(), R.layout.item_sub_image_grid, null);
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_image_iamg_list, null);
        }
        return new ItemHolder(parent.getContext(), convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ItemHolder) holder, position);
    }

    public void bindItemHolder(final ItemHolder holder, final int position) {
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The item's position indexes group.getChildren directly, so sorting that list in place
        // changes which item a position shows.
        final BaseDataBean bean = group.getChildren().get(position);
        holder.checkBox.setSelected(bean.isSelected);
        // The check on ".png" is case-sensitive; matching names get a dark backdrop behind the
        // image, and any other name gets a transparent one.
        if (bean.fileName.endsWith(".png")) {
            holder.icon.setBackgroundColor(Color.parseColor("#333333"));
        } else {
            holder.icon.setBackgroundColor(Color.TRANSPARENT);
        }
        Glide.with(holder.context).load(new File(bean.fullPath)).asBitmap().into(holder.icon);

        if (!gridMode) {
            holder.nameView.setText(bean.fileName);
            // The date shown is the modification time of the item's parent directory, and the size
            // comes from the item's stored size.
            File parentFile = new File(bean.parentPath);
            holder.dateView.setText(DateUtils.formatDate(parentFile.lastModified()));
            holder.countView.setText(FileSizeFormatter2.formatSize(bean.size));
        } else {
            holder.checkBox.setImageResource(R.drawable.selector_itme_catogry_nine);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In transfer mode a tap always opens the item; selection there goes through the
                // checkbox listener below.
                if (transferMode) {
                    if (itemListener != null) {
                        itemListener.onItemClick(group, position);

                    }
                } else {
                    if (selectMode) {
                        bean.isSelected = !bean.isSelected;
                        if (itemListener != null) {
                            itemListener.onSelectionChanged();
                        }
                        notifyDataSetChanged();
                    } else {
                        if (itemListener != null) {
                            itemListener.onItemClick(group, position);
                        }
                    }
                }

            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Outside transfer mode this flips select mode and the pressed item's flag
                // together, so the listener receives the new mode; returning true consumes the
                // press, and in transfer mode returning false leaves it unconsumed.
                if (!transferMode) {
                    selectMode = !selectMode;
                    bean.isSelected = !bean.isSelected;
                    if (itemListener != null) {
                        itemListener.onItemLongPress(view, selectMode);
                    }
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });
        if (transferMode) {
            // Set only in transfer mode; every holder of one adapter shares the same fixed
            // transfer mode, so recycled holders never carry a stale listener.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bean.isSelected = !bean.isSelected;
                    if (itemListener != null) {
                        itemListener.onSelectionChanged();
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Requires a non-null group.
        return group.getChildren().size();
    }


    public void onReset() {

    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView checkBox, icon;
        TextView nameView, dateView, countView;
        Context context;

        /**
         * In grid mode the image frame is squared to a quarter of the screen width minus 20dp of
         * margin: a 1080 px screen with 20dp equal to 60 px gives (1080 - 60) / 4 = 255 px, and
         * integer division drops any remainder. The frame's parent must be a LinearLayout for the
         * cast to hold.
         */
        public ItemHolder(Context context, View view) {
            super(view);
            this.context = context;
            if (gridMode) {
                FrameLayout frameLayout = view.findViewById(R.id.image_border);
                // Four square cells per row
                int width = (screenWidth - ScreenUtils.dpToPx(20)) / 4;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
                params.width = width;
                params.height = width;
                frameLayout.setLayoutParams(params);
            }
            checkBox = view.findViewById(R.id.item_image_check_btn);
            icon = view.findViewById(R.id.item_image_icon);
            // The text views exist only in list cells; in grid mode they stay null and are never
            // read.
            if (!gridMode) {
                nameView = view.findViewById(R.id.item_image_name);
                dateView = view.findViewById(R.id.item_image_date);
                countView = view.findViewById(R.id.item_image_count);
            }
        }

    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Callbacks from cell taps; all three run after the item's flag has already been changed,
     * where a change applies.
     */
    public interface ItemListener {
        void onItemLongPress(View view, boolean isSelectMode);

        void onItemClick(ImageGroupBean group, int position);

        void onSelectionChanged();
    }
}
