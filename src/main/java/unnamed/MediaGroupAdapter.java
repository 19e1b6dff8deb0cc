/*
 * Shows media groups in a RecyclerView, either as grid cells sized to fit three per row or as a
 * list, with each row's thumbnail taken from the group's first child file. Three flags drive the
 * behaviour. gridMode picks the layout when holders are created. editMode shows the check buttons
 * and makes taps toggle selection. selectionMode sends row taps to the listener and leaves
 * selection to the check button. bindItem wires click and long-click handlers that flip these
 * flags and item.isSelected, report through OnItemActionListener, then rebind every row with
 * notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.my.file.free.R;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.util.ScreenUtils;

import java.io.File;
import java.util.List;

/**
 * 媒体分组列表
 *
 */
public class MediaGroupAdapter extends RecyclerView.Adapter {

    private boolean gridMode = true;
    private boolean editMode = false;
    private boolean selectionMode; // 选择模式
    /**
     * The list is held as given; getItemCount and bindItem read it directly, so changes the owner
     * makes to it need a notify call before the next layout.
     */
    private List<? extends BaseGroupBean> items;
    private OnItemActionListener listener;

    /**
     * Read once in the constructor; grid cell sizes are derived from it.
     */
    private int screenWidth;

    public MediaGroupAdapter(List<? extends BaseGroupBean> items) {
        this.items = items;

        screenWidth = ScreenUtils.getScreenWidth();
    }

    /**
     * 设置展示模式
     *
     * @param isGridMode 是否网格展示模式
     */
    public void setGridMode(boolean isGridMode) {
        // Only stores the flag and notifies nothing; holders already inflated keep the layout they
        // were created with.
        if (gridMode != isGridMode) {
            this.gridMode = isGridMode;
        }
    }

    public void setEditMode(boolean isShow) {

        // Rebinds all rows so the check buttons appear or disappear at once.
        this.editMode = isShow;
        notifyDataSetChanged();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only factory used here.
        bindItem((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (gridMode) {
            // Inflated without a parent, so root layout params from the XML are not applied at
            // this point.
            view = View.inflate(parent.getContext(), R.layout.item_video_grid, null);
        } else {
            view = View.inflate(parent.getContext(), R.layout.item_video_list, null);
        }
        return new ItemViewHolder(parent.getContext(), view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 设置为选择模式，开启时同时进入编辑模式
     */
    public void setSelectionMode(boolean isSelectionMode) {
        // Turning it off leaves editMode as it is, and nothing is rebound here.
        this.selectionMode = isSelectionMode;
        if (isSelectionMode) {
            this.editMode = true;
        }
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void bindItem(ItemViewHolder holder, final int position) {
        // Set on every bind because holders are recycled between rows.
        holder.checkButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        final BaseGroupBean item = items.get(position);
        //设置是否选中
        holder.checkButton.setSelected(item.isSelected);
        // getChild(0) may give null; the path is then empty and the thumbnail is cleared below.
        BaseDataBean dataBean = item.getChild(0);
        String videoPath = dataBean == null ? "" : dataBean.fullPath;
        if (gridMode) {
            // The count view is only set in grid mode, since imageCountText is looked up only for
            // grid holders.
            holder.checkButton.setImageResource(R.drawable.selector_itme_catogry_nine);
            holder.nameText.setText(new File(item.parentPath).getName());
            holder.imageCountText.setText(item.getChildCount() + "");
        } else {
            holder.nameText.setText(item.getTitle());
        }
        holder.dateText.setText(item.getDateStr());
        if (!TextUtils.isEmpty(videoPath)) {
            // Loads a bitmap of the file with a black placeholder, using the memory cache but no
            // disk cache.
            Glide.with(holder.context).load(new File(videoPath)).asBitmap().placeholder(R.color.black).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.iconView);
        } else {
            // Cancels any load still pending for this recycled view, so an earlier row's image
            // cannot land here.
            Glide.clear(holder.iconView);
            holder.iconView.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selectionMode a row tap is only reported as a click. Otherwise editMode
                // decides between toggling isSelected (reported through onItemSelected, followed
                // by a full rebind to redraw the check state) and a plain click.
                if (selectionMode) {
                    if (listener != null) {
                        listener.onItemClick(item, position);
                    }
                } else {
                    if (editMode) {
                        item.isSelected = !item.isSelected;
                        if (listener != null) {
                            listener.onItemSelected(item);
                        }
                        notifyDataSetChanged();
                    } else {
                        if (listener != null) {
                            listener.onItemClick(item, position);
                        }
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Outside selectionMode a long press flips editMode and the pressed item's
                // selection together. Returning true consumes the press, so the click listener
                // does not also fire.
                if (!selectionMode) {
                    editMode = !editMode;
                    item.isSelected = !item.isSelected;
                    if (listener != null) {
                        listener.onEditModeToggled(v, editMode);
                    }
                    notifyDataSetChanged();
                    return true;
                }
                // In selectionMode the press is not consumed.
                return false;
            }
        });
        // Only in selectionMode does the check button get its own handler; row taps go to
        // onItemClick there, so this is the way to toggle selection.
        if (selectionMode) {
            holder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        item.isSelected = !item.isSelected;
                        if (listener != null) {
                            listener.onItemSelected(item);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Looks up views once per holder and, for grid holders, sizes the card and caption strip.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        Context context;

        TextView nameText, dateText;
        TextView imageCountText;
        ImageView checkButton, iconView;

        ItemViewHolder(Context context, final View view) {
            super(view);
            this.context = context;
            // 网格模式，宽度和列数
            if (MediaGroupAdapter.this.gridMode) {
                final CardView cardView = (CardView) view.findViewById(R.id.video_border);
                final LinearLayout bgLayout = (LinearLayout) view.findViewById(R.id.text_border);
                // A third of the screen after 60dp is reserved; e.g. a 1080px screen where 60dp is
                // 180px gives (1080-180)/3 = 300, so the card is 290x290 and the caption 300 wide.
                int width = (screenWidth - ScreenUtils.dpToPx(60)) / 3;
                //重新设置边框的宽高
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                params.width = width - 10;
                params.height = width - 10;
                cardView.setLayoutParams(params);
                //重新设置文件名背景在父布局中的宽度
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) bgLayout.getLayoutParams();
                params2.width = width;
                bgLayout.setLayoutParams(params2);

                imageCountText = (TextView) view.findViewById(R.id.image_count_tv);
            }


            checkButton = (ImageView) view.findViewById(R.id.item_image_check_btn);
            iconView = (ImageView) view.findViewById(R.id.item_image_icon);
            nameText = (TextView) view.findViewById(R.id.item_image_name);
            dateText = (TextView) view.findViewById(R.id.item_image_date);
            //设置半透明效果
            view.findViewById(R.id.album_bar).setAlpha(0.4f);
            view.findViewById(R.id.album_cover).setAlpha(0.2f);
        }
    }

    /**
     * All callbacks are optional; every call site checks listener for null.
     */
    public interface OnItemActionListener {

        void onItemSelected(BaseGroupBean item);

        void onEditModeToggled(View view, boolean isEditMode);

        void onItemClick(BaseGroupBean item, int position);
    }

}
