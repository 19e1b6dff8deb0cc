/*
 * Shows image albums in a RecyclerView, either as a grid of square covers or as a list, with each
 * album's first image as its cover. Two flags drive clicks: selectionMode sends row clicks to
 * onItemClick and wires the check button, while multiSelect shows check buttons and makes row
 * clicks toggle an album's isSelected. A long press outside selectionMode flips multiSelect and
 * the pressed album together. Selection is kept on the group beans, and each toggle redraws the
 * list and reports to the ImageItemListener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.util.ScreenUtils;

import java.io.File;
import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter {
    private List<? extends BaseGroupBean> groups;
    private ImageItemListener itemListener;
    /**
     * When set, row clicks go to onItemClick, only the check button toggles selection, and long
     * presses are not handled.
     */
    private boolean selectionMode;

    private boolean gridMode = true;
    private boolean multiSelect = false;
    private int screenWidth;

    public ImageGridAdapter(List<? extends BaseGroupBean> groups) {
        this.groups = groups;
        screenWidth = ScreenUtils.getScreenWidth();
    }

    /**
     * Only the flag changes; createHolder and the holder constructor read it, so the new layout
     * applies to holders created afterwards, and no redraw is requested here.
     */
    public void setGridMode(boolean isGridMode) {
        if (gridMode != isGridMode) {
            gridMode = isGridMode;
        }
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        notifyDataSetChanged();
    }

    public void refresh() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);

    }

    public interface ImageItemListener {
        public void onItemClick(BaseGroupBean data, int position);

        public void onItemSelected(int position, BaseGroupBean data);

        public void onLongPress(View view, boolean selectMode);
    }


    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        // gridMode at creation time picks the layout, and the holder constructor reads the same
        // flag to size the card.
        View view = gridMode ? View.inflate(parent.getContext(), R.layout.item_image_grid, null)
                : View.inflate(parent.getContext(), R.layout.item_image_list, null);
        return new ImageViewHolder(parent.getContext(), view);
    }

    public void bindItem(final ImageViewHolder viewHolder, final int position) {
        viewHolder.checkButton.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        final BaseGroupBean group = groups.get(position);
        viewHolder.checkButton.setSelected(group.isSelected);
        BaseDataBean data = group.getChild(0);
        String srcPath = data != null ? data.fullPath : "";
        com.bumptech.glide.Glide.with(viewHolder.context)
                .load(new File(srcPath))
                .asBitmap()
                .into(viewHolder.iconView);
        // Grid cells show the bare count in imageCount, which is looked up only for grid holders;
        // list rows show it with the items label in countText.
        if (gridMode) {
            viewHolder.nameText.setText(new File(group.parentPath).getName());
            viewHolder.checkButton.setImageResource(R.drawable.selector_itme_catogry_nine);
            viewHolder.imageCount.setText("" + group.getChildCount());
        } else {
            viewHolder.nameText.setText(new File(group.getParentPath()).getName());
            viewHolder.countText.setText(group.getChildCount() + " " + TheApplication.getInstance()
                    .getString(R.string.items));
        }
        viewHolder.dateText.setText(group.getDateStr());
        // In list mode the last row hides its divider; the null check covers a layout without that
        // view.
        if (!gridMode && viewHolder.divider != null) {
            viewHolder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }

        // Checked in order: selectionMode opens the album, then multiSelect toggles and reports
        // it, otherwise a plain open. The position captured is the one bound now.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    if (itemListener != null) {
                        itemListener.onItemClick(group, position);
                    }
                } else if (multiSelect) {
                    group.isSelected = !group.isSelected;
                    if (itemListener != null) {
                        itemListener.onItemSelected(position, group);
                    }
                    ImageGridAdapter.this.notifyDataSetChanged();
                } else if (itemListener != null) {
                    itemListener.onItemClick(group, position);
                }
            }
        });

        // Only selectionMode wires the check button; with multiSelect alone the whole row does the
        // toggling.
        if (selectionMode) {
            viewHolder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    group.isSelected = !group.isSelected;
                    if (itemListener != null) {
                        itemListener.onItemSelected(position, group);
                    }
                    ImageGridAdapter.this.notifyDataSetChanged();
                }
            });
        }
        // Returning false while selectionMode is on leaves the long press unconsumed.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean ret = false;
                if (!selectionMode) {
                    multiSelect = !multiSelect;
                    group.isSelected = !group.isSelected;

                    if (itemListener != null) {
                        itemListener.onLongPress(view, multiSelect);
                    }
                    ImageGridAdapter.this.notifyDataSetChanged();
                    ret = true;
                }
                return ret;
            }
        });
    }


    /**
     * An inner class so the constructor can read gridMode and screenWidth from the adapter.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        Context context;

        ImageView checkButton;
        ImageView iconView;
        TextView nameText;
        TextView dateText;
        TextView imageCount;
        TextView countText;
        View divider;
        View albumCover;
        View albumBar;

        ImageViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            if (gridMode) {
                CardView cardView = (CardView) view.findViewById(R.id.image);
                LinearLayout textBorder = (LinearLayout) view.findViewById(R.id.text_border);
                imageCount = (TextView) view.findViewById(R.id.image_count_tv);
                imageCount.setAlpha(0.9f);
                // Three square cards per row after 60dp of total margin: a 1080 px screen at 3 px
                // per dp gives (1080 - 180) / 3 = 300 px per side, and the text border below gets
                // the same width.
                int cardViewWidth = (screenWidth - ScreenUtils.dpToPx(60))/3;
                LinearLayout.LayoutParams cardViewParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                cardViewParams.width = cardViewWidth;
                cardViewParams.height = cardViewWidth;
                cardView.setLayoutParams(cardViewParams);
                LinearLayout.LayoutParams textBorderParams = (LinearLayout.LayoutParams) textBorder.getLayoutParams();
                textBorderParams.width = cardViewWidth;
                textBorder.setLayoutParams(textBorderParams);
            }
            checkButton = (ImageView) view.findViewById(R.id.item_image_check_btn);
            iconView = (ImageView) view.findViewById(R.id.item_image_icon);
            nameText = (TextView) view.findViewById(R.id.item_image_name);
            dateText = (TextView) view.findViewById(R.id.item_image_date);
            countText = (TextView) view.findViewById(R.id.item_image_count);
            divider = view.findViewById(R.id.item_image_divider);
            albumBar = view.findViewById(R.id.album_bar);
            albumCover = view.findViewById(R.id.album_cover);
            // albumBar and albumCover are looked up in both layouts and dimmed to 40% and 20%
            // alpha.
            albumBar.setAlpha(0.4f);
            albumCover.setAlpha(0.2f);
        }

    }

    /**
     * Turning selection mode on also forces multiSelect so the check buttons show; turning it off
     * leaves multiSelect as it was, and no redraw is triggered.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (selectionMode) {
            multiSelect = true;
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public void setItemListener(ImageItemListener listener) {
        itemListener = listener;
    }
}
