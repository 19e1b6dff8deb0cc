/*
 * Feeds search result beans into a RecyclerView, one row per bean, inflating item_search_result
 * and filling an icon, a path, a name and a check image. The icon depends on the bean's kind:
 * folders get a fixed drawable, images and videos load through Glide from fullPath, applications
 * and APK files load through ImageLoader2, and anything else uses the bean's own file icon. The
 * adapter registers itself with ImageLoader2 when constructed, so its owner must call release when
 * done. The check image and the row both carry the bean as their tag, and that tag is how the
 * shared click listener finds the item it acts on.
 */
package com.my.file.free.function.transfer.activity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.view.WatermarkTransformation;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, held by reference rather than copied, so it reflects later changes to the
     * caller's list after notifyDataSetChanged. It may be null, and then getItemCount reports
     * zero.
     */
    private List<BaseDataBean> items;
    /**
     * Attached to every row's check image during binding. Set it before rows are bound, because
     * rows that are already bound keep the old listener until they are bound again.
     */
    private View.OnClickListener itemClickListener;

    public SearchResultAdapter(List<BaseDataBean> items) {
        this.items = items;
        // init runs before getInstance is used here and in binding. The register call is paired
        // with the unregister in release.
        ImageLoader2.init(TheApplication.getAppContext());
        ImageLoader2.getInstance().register(this);
    }

    /**
     * Replaces the whole list and rebinds every visible row. No per-item change is reported.
     */
    public void setItems(List<BaseDataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only holder factory and it ignores
        // viewType.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        return new ItemViewHolder(v);
    }

    public void bindItemViewHolder(final ItemViewHolder holder, final int position) {
        BaseDataBean mBaseDataBean = items.get(position);
        // Cancels any Glide request still pending on this recycled view, so an image meant for the
        // row's previous item cannot land after the new icon is set.
        Glide.clear(holder.iconView);
        // Directories take the folder drawable whatever their flag, so a directory never reaches
        // the switch.
        if (mBaseDataBean.isDirectory) {
            holder.iconView.setImageResource(R.drawable.file_type_folder);
        } else {
            switch (mBaseDataBean.flag) {
                case BaseDataBean.FLAG_IMAGE:
                    Glide.with(TheApplication.getAppContext())
                            .load(mBaseDataBean.fullPath)
                            .asBitmap()
                            .into(holder.iconView);
                    break;
                case BaseDataBean.FLAG_VIDEO:
                    // Video frames are cropped and then overlaid by WatermarkTransformation. They
                    // are kept in the memory cache but not written to disk, and the video folder
                    // drawable shows until the frame loads.
                    Glide.with(TheApplication.getAppContext())
                            .load(mBaseDataBean.fullPath)
                            .asBitmap()
                            .transform(new BitmapTransformation[]{new CenterCrop(TheApplication.getAppContext()), new WatermarkTransformation(TheApplication.getAppContext())})
                            .placeholder(R.drawable.icon_video_folder)
                            .skipMemoryCache(false)//内存缓存
                            .diskCacheStrategy(DiskCacheStrategy.NONE)//磁盘
                            .into(holder.iconView);
                    break;
                case BaseDataBean.FLAG_APPLICATION:
                    // Applications are looked up by package name and APK files by path, each with
                    // its own fallback drawable.
                    ImageLoader2.getInstance().loadIcon(mBaseDataBean.mAppPackageName, holder.iconView, R.drawable.app_icon_default);
                    break;
                case BaseDataBean.FLAG_APK:
                    ImageLoader2.getInstance().loadIcon(mBaseDataBean.fullPath, holder.iconView, R.drawable.app_icon);
                    break;
                default:
                    holder.iconView.setImageResource(mBaseDataBean.getFileIcon());
                    break;
            }
        }

        holder.checkView.setVisibility(View.VISIBLE);

        // Selection is reapplied on every bind so a recycled check image never shows the previous
        // item's state.
        if (mBaseDataBean.isSelected) {
            holder.checkView.setSelected(true);
        } else {
            holder.checkView.setSelected(false);
        }
        holder.checkView.setOnClickListener(itemClickListener);
        // The click listener reads this tag back to decide which item to select or unselect.
        holder.checkView.setTag(mBaseDataBean);
        holder.pathView.setText(mBaseDataBean.fullPath);
        holder.nameView.setText(mBaseDataBean.fileName);

        holder.itemView.setTag(mBaseDataBean);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The activity builds this adapter before its result list exists, so a null list must
        // count as empty.
        return items == null ? 0 : items.size();
    }


    /**
     * Holds the four child views of item_search_result so binding does no view lookups.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView pathView;
        public TextView nameView;
        public ImageView checkView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.item_search_result_icon);
            pathView = (TextView) itemView.findViewById(R.id.item_search_result_path);
            nameView = (TextView) itemView.findViewById(R.id.item_search_result_name);
            checkView = (ImageView) itemView.findViewById(R.id.item_image_check_btn);
        }
    }

    /**
     * Undoes the register made in the constructor. The activity calls it from onDestroy.
     */
    public void release() {
        ImageLoader2.getInstance().unregister(this);
    }
}
