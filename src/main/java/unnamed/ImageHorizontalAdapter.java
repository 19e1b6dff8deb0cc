/*
 * Draws a horizontal strip of image thumbnails sized so five fit across the screen, with one
 * position marked as selected. A tap on a thumbnail makes it the selected position, redraws the
 * strip and reports the position to the listener, while setSelectedPosition moves the mark from
 * outside.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.my.file.free.R;
import com.my.file.free.base.adapter.BaseViewHolder;
import com.my.file.free.base.adapter.ItemListAdapter;
import com.my.file.free.function.image.modle.ImageModel;
import com.my.file.free.util.ScreenUtils;

import java.io.File;

public class ImageHorizontalAdapter extends ItemListAdapter<ImageModel> {

    /**
     * -1 means no selection, so no indicator shows until a tap or a setSelectedPosition call.
     */
    private int selectedPosition = -1;
    private OnPositionSelectedListener positionListener;
    private final int screenWidth;
    private final int margin;
    private final int itemSize;
    private final int imageSize;

    public ImageHorizontalAdapter(Context context) {
        super(context, R.layout.iamge_item_horizontal);
        screenWidth = ScreenUtils.getScreenWidth();
        margin = ScreenUtils.dpToPx(25);
        // With a 1080 px screen at 3 px per dp: margin is 75, itemSize is (1080 - 75) / 5 = 201
        // and imageSize is 201 - 15 = 186.
        itemSize = (screenWidth - margin) / 5;
        imageSize = itemSize - ScreenUtils.dpToPx(5);
    }

    @Override
    protected void bindItem(final BaseViewHolder holder,final ImageModel item) {
        ImageView iconImageView = (ImageView) holder.findAndResize(R.id.image, imageSize, itemSize);
        holder.findAndResize(R.id.root, itemSize, itemSize);
        View bottanView = holder.findAndResize(R.id.bo, ScreenUtils.dpToPx(5), itemSize);
        // The bottom indicator shows only on the item at the selected position.
        if (selectedPosition == holder.getAdapterPosition()) {
            bottanView.setVisibility(View.VISIBLE);
        } else {
            bottanView.setVisibility(View.GONE);
        }
        File file = new File(item.path);
        // A missing file gets the deleted-file icon instead of a Glide load.
        if (file.exists()) {
            com.bumptech.glide.Glide.with(context)
                    .load(file)
                    .into(iconImageView);
        } else {
            iconImageView.setImageResource(R.drawable.ic_deletefile);
        }
        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than bind time, so it reflects the
                // item's current adapter position.
                selectedPosition = holder.getAdapterPosition();
                ImageHorizontalAdapter.this.notifyDataSetChanged();
                if (positionListener != null) {
                    positionListener.onPositionSelected(selectedPosition);
                }
            }
        });
    }


    public void setOnPositionListener(OnPositionSelectedListener listener) {
        positionListener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public interface OnPositionSelectedListener {
        void onPositionSelected(int position);
    }
}
