/*
 * Lists the FileChild entries chosen for sending, each with a type-based icon or thumbnail, its
 * size, its name and a delete button. Delete removes the entry at the row's adapter position from
 * TransferSelectionManager, animates the removal and posts an enabled SelectionState so other
 * screens refresh their counts.
 */
package com.my.file.free.function.transfer.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.base.adapter.BaseViewHolder;
import com.my.file.free.base.adapter.ItemListAdapter;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.view.WatermarkTransformation;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;

public class TransferFileAdapter extends ItemListAdapter<FileChild> {

    public TransferFileAdapter(Context context) {
        super(context, R.layout.select_file_item);
    }

    @Override
    protected void bindItem(final BaseViewHolder holder, final FileChild child) {
        ImageView iv = (ImageView) holder.findView(R.id.iv_main_storage_style_list_item_icon);
        // Images load as plain bitmaps. Videos get a centre-cropped, watermarked frame without
        // disk caching. APKs load through ImageLoader2 from fullPath, and applications from
        // parentPath. Every other type shows a large static icon.
        if (child.fileType == BaseDataBean.FLAG_IMAGE) {
            Glide.with(TheApplication.getAppContext())
                    .load(new File(child.fullPath))
                    .asBitmap()
                    .into(iv);
        } else if (child.fileType == BaseDataBean.FLAG_VIDEO) {
            Glide.with(TheApplication.getAppContext())
                    .load(new File(child.fullPath))
                    .asBitmap()
                    .transform(new BitmapTransformation[]{new CenterCrop(TheApplication.getAppContext()), new WatermarkTransformation(TheApplication.getAppContext())})
                    .placeholder(R.drawable.icon_video_folder)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(iv);
        } else if (child.fileType == BaseDataBean.FLAG_APK) {
            ImageLoader2.getInstance().loadImage(child.fullPath, iv, R.drawable.app_icon);
        } else if (child.fileType == BaseDataBean.FLAG_APPLICATION) {
            ImageLoader2.getInstance().loadImage(child.parentPath, iv, R.drawable.app_icon);
        } else {
            iv.setImageResource(FileUtils.getTypeIconLarge(child.fileType));
        }
        holder.setText(R.id.tv_main_storage_style_list_item_desc, FileSizeFormatter2
                .formatSize(child.fileSize));
        holder.findView(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (child.fileType == BaseDataBean.FLAG_FLODER) {
                    // removeChild takes the row's adapter position, so the manager's child list
                    // and this adapter's items must be kept in the same order.
                    TransferSelectionManager.getInstance().removeChild(holder.getAdapterPosition());
                } else {
                    TransferSelectionManager.getInstance().removeChild(holder.getAdapterPosition());
                }
                int position = holder.getAdapterPosition();
                notifyItemRemoved(position);
                // Rows from the removed position onward are rebound, so the rows that shifted up
                // pick up their new adapter positions for later deletes.
                notifyItemRangeChanged(position, items.size() - position);
                SelectionState state = new SelectionState();
                state.enabled = true;
                TheApplication.getEventBus().post(state);
            }
        });
        holder.setText(R.id.tv_main_storage_style_list_item_name, child.fileName);
    }
}
