/*
 * Binds a list of BaseDataBean items to rows that show an icon, the full path and the file name.
 * The constructor initialises ImageLoader2 and registers the adapter with it. The owner must call
 * release to unregister, as SearchResultActivity does in onDestroy. setItems replaces the list
 * reference and redraws every row. Each bound row gets the shared click listener and its item as
 * the view tag, so the listener can find what was tapped.
 */
package com.my.file.free.function.search.view;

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

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ItemViewHolder> {

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView pathText;
        public TextView nameText;
        public ImageView checkButton;

        public ItemViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView
                    .findViewById(R.id.item_search_result_icon);
            pathText = (TextView) itemView
                    .findViewById(R.id.item_search_result_path);
            nameText = (TextView) itemView
                    .findViewById(R.id.item_search_result_name);
            checkButton = (ImageView) itemView
                    .findViewById(R.id.item_image_check_btn);
        }
    }

    private List<BaseDataBean> items;


    private View.OnClickListener itemClickListener;

    public SearchResultAdapter(List<BaseDataBean> dataList) {
        items = dataList;
        ImageLoader2.init(TheApplication.getAppContext());
        ImageLoader2.getInstance().register(this);
    }

    public void setItems(List<BaseDataBean> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        BaseDataBean item = items.get(position);
        // Cancels any Glide load still pending on a recycled view, so an old image cannot land on
        // a row now showing another item.
        Glide.clear(holder.icon);
        // Folders always get the folder icon, whatever their flag value.
        if (item.isDirectory) {
            holder.icon.setImageResource(R.drawable.file_type_folder);
        } else {
            switch (item.flag) {
                case BaseDataBean.FLAG_IMAGE:
                    Glide.with(TheApplication.getAppContext()).load(item.fullPath).asBitmap().into(holder.icon);
                    break;
                case BaseDataBean.FLAG_VIDEO:
                    // Video frames are center-cropped and given a watermark overlay. The
                    // placeholder shows while loading, and nothing is written to the disk cache.
                    Glide.with(TheApplication.getAppContext())
                            .load(item.fullPath)
                            .asBitmap()
                            .transform(new BitmapTransformation[] { new CenterCrop(TheApplication.getAppContext()), new WatermarkTransformation(TheApplication.getAppContext()) })
                            .placeholder(R.drawable.icon_video_folder)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.icon);
                    break;
                case BaseDataBean.FLAG_APK:
                    // APK icons go through ImageLoader2 instead of Glide.
                    ImageLoader2.getInstance().displayImage(item.fullPath, holder.icon, R.drawable.app_icon);
                    break;
                default:
                    holder.icon.setImageResource(item.getFileIcon());
                    break;
            }
        }

        holder.pathText.setText(item.fullPath);
        holder.nameText.setText(item.fileName);
        // The listener and the tag are set on every bind, because recycled views would otherwise
        // keep the previous item's tag.
        holder.itemView.setOnClickListener(itemClickListener);
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be built with null and filled later
        // through setItems.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void release() { ImageLoader2.getInstance().unregister(this); }
}
