/*
 * RecyclerView adapter that shows file groups as grid tiles or list rows, with a selectable edit
 * mode. Each item uses the album cover of the first child that has one, or a folder drawable
 * otherwise, loaded through Glide. gridMode is read when the layout is chosen, when the holder
 * looks up its views and again when binding, so it has to stay the same between creation and
 * binding. Taps, long presses and check-box taps write isSelected straight into the group beans
 * and report through OnGroupActionListener. Persistent edit mode keeps the check boxes shown and
 * sends plain taps to onItemClicked.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.util.ScreenUtils;

import java.io.File;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
    private boolean gridMode = true;
    private boolean editMode = false;
    /**
     * When true, editMode is forced on and long presses are ignored, so a group is toggled only
     * through its check box.
     */
    private boolean persistentEditMode;
    /**
     * Kept by reference: isSelected flags are written into these same beans, and the list's size
     * is the item count.
     */
    private List<? extends BaseGroupBean> groups;
    /**
     * Read once in the constructor and used only to size grid tiles.
     */
    private int screenWidth;
    private OnGroupActionListener listener;

    public interface OnGroupActionListener {
        void onItemChecked(BaseGroupBean group);

        void onItemClicked(BaseGroupBean group, int position);

        void onEditModeChanged(View view, boolean editMode);
    }

    public GroupAdapter(List<? extends BaseGroupBean> groups) {
        this.groups = groups;
        screenWidth = ScreenUtils.getScreenWidth();
    }

    /**
     * Only flips the flag and does not notify. Holders that already exist keep their old layout,
     * and only views built afterwards use the new one.
     */
    public void setGridMode(boolean gridMode) {
        if (this.gridMode != gridMode) {
            this.gridMode = gridMode;
        }
    }

    /**
     * Rebinds every row so the check boxes appear or disappear together.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public GroupAdapter.GroupViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(GroupAdapter.GroupViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * The view type is ignored; gridMode alone picks the layout.
     */
    public GroupViewHolder createHolder(ViewGroup parent, int type) {
        View view;
        if (gridMode) {
            view = View.inflate(parent.getContext(), R.layout.item_music_grid, null);
        } else {
            view = View.inflate(parent.getContext(), R.layout.item_music_list, null);
        }
        return new GroupViewHolder(parent.getContext(), view);
    }

    /**
     * Every view and listener is set on each bind because holders are recycled and may carry
     * another group's state.
     */
    public void bindHolder(GroupViewHolder holder, final int position) {
        holder.checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        final BaseGroupBean group = groups.get(position);
        holder.checkView.setSelected(group.isSelected);
        boolean found = false;
        // Use the first available album cover of the group as its icon
        for (BaseDataBean imageModel : group.getChildren()) {
            if (!TextUtils.isEmpty(imageModel.albumCoverPath)) {
                com.bumptech.glide.Glide.with(holder.context).load(new File(imageModel.albumCoverPath)).asBitmap().into(holder.iconView);
                found = true;
                break;
            }
        }
        if (!found) {
            com.bumptech.glide.Glide.with(holder.context).load(Integer.valueOf(R.drawable.ic_music_floder)).asBitmap().into(holder.iconView);
        }
        // countView is looked up only for holders built in grid mode, so this branch depends on
        // gridMode matching the mode in force when the holder was created.
        if (gridMode) {
            holder.checkView.setImageResource(R.drawable.selector_itme_catogry_nine);
            holder.nameView.setText(new File(group.parentPath).getName());
            holder.countView.setText(group.getChildCount() + "");
        } else {
            holder.nameView.setText(group.getTitle());
            holder.dateView.setText(group.getDateStr());
        }

        if (!gridMode && holder.dividerView != null) {
            // Hides the divider under the last row only. With 5 groups, only position 4 loses its
            // divider.
            holder.dividerView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }

        // The listeners capture this bind's group and position. notifyDataSetChanged rebinds the
        // rows and replaces them.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (persistentEditMode) {
                    if (listener != null) {
                        listener.onItemClicked(group, position);
                    }
                } else {
                    // In ordinary edit mode a tap toggles the group and then rebinds every row, so
                    // the check box shows the new state.
                    if(editMode) {
                        group.isSelected = !group.isSelected;
                        if (listener != null) {
                            listener.onItemChecked(group);
                        }
                        notifyDataSetChanged();
                    } else {
                        if (listener != null) {
                            listener.onItemClicked(group, position);
                        }
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (persistentEditMode) {
                    return false;
                }
                // A long press toggles edit mode and the pressed group together, so entering edit
                // mode also selects the pressed item. Returning true consumes the press, so no
                // click follows it.
                editMode = !editMode;
                group.isSelected = !group.isSelected;
                if(listener != null) {
                    listener.onEditModeChanged(view, editMode);
                }
                notifyDataSetChanged();
                return true;
            }
        });
        // In persistent mode the check box is the only way to toggle a group, because plain taps
        // go to onItemClicked.
        if (persistentEditMode) {
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editMode) {
                        group.isSelected = !group.isSelected;
                        if (listener != null) {
                            listener.onItemChecked(group);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView checkView;
        ImageView iconView;
        TextView nameView;
        TextView dateView;
        TextView countView;
        View dividerView;

        GroupViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            // Tiles fill three columns. For example, with a 1080 px screen and 120 px from
            // dpToPx(40), size is (1080 - 120) / 3 = 320, which gives a 310x310 cover frame and a
            // 320 px text area.
            if (gridMode) {
                FrameLayout musicBorder = (FrameLayout) itemView.findViewById(R.id.music_border);
                LinearLayout textBorder = (LinearLayout) itemView.findViewById(R.id.text_border);
                int marginSize = ScreenUtils.dpToPx(40);
                int size = (screenWidth - marginSize) / 3;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) musicBorder.getLayoutParams();
                layoutParams.width = size - 10;
                layoutParams.height = size - 10;
                musicBorder.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textBorder.getLayoutParams();
                params.width = size;
                textBorder.setLayoutParams(params);
                countView = (TextView) itemView.findViewById(R.id.image_count_tv);
            }
            checkView = (ImageView) itemView.findViewById(R.id.item_image_check_btn);
            iconView = (ImageView) itemView.findViewById(R.id.item_image_icon);
            nameView = (TextView) itemView.findViewById(R.id.item_image_name);
            dateView = (TextView) itemView.findViewById(R.id.item_image_date);
            dividerView = itemView.findViewById(R.id.item_music_divider);
            // Both layouts need album_bar and album_cover, because setAlpha is called directly on
            // whatever findViewById returns.
            itemView.findViewById(R.id.album_bar).setAlpha(0.4F);
            itemView.findViewById(R.id.album_cover).setAlpha(0.2F);
        }
    }

    /**
     * Turning this on also sets editMode but does not rebind. Turning it off leaves editMode as it
     * was.
     */
    public void setPersistentEditMode(boolean persistentEditMode) {
        this.persistentEditMode = persistentEditMode;
        if (persistentEditMode) {
            editMode = true;
        }
    }

    /**
     * The listener may stay null; every call site checks it first.
     */
    public void setListener(OnGroupActionListener listener) {
        this.listener = listener;
    }
}
