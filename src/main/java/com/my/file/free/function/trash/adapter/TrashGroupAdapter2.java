/*
 * A RecyclerView adapter that shows one row per clean group and pairs each group with the size at
 * the same index in a parallel list. Each row shows the group's select state, title and formatted
 * size, with the divider hidden and the progress wheel gone. removeItemsGradually removes the last
 * row every 300 ms on the main thread until the list is empty, then notifies the clear listener
 * and cancels its timer.
 */
package com.my.file.free.function.trash.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.commomview.GroupSelectBox;
import com.my.file.free.commomview.ProgressWheel;
import com.my.file.free.util.FileSizeFormatter2;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.CleanGroup;

public class TrashGroupAdapter2 extends RecyclerView.Adapter {


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The unchecked cast holds because createGroupViewHolder returns a GroupViewHolder for
        // every view type.
        bindGroupViewHolder((GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    public interface OnClearListener{
        void onCleared();
    }

    private List<CleanGroup> items; // 用于填充数据
    private List<Long> sizes; // 分类大小
    private OnClearListener listener;
    /**
     * Both lists are stored by reference, not copied, and sizes must be at least as long as items,
     * since binding reads sizes at the same position.
     */
    public TrashGroupAdapter2(List<CleanGroup> items, List<Long> sizes) {
        this.items = items;
        this.sizes = sizes;
    }

    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        // 1、填充的视图
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clean_trash_group, parent, false);
        // 2、ViewHolder
        GroupViewHolder holder = new GroupViewHolder(view);
        // 3、返回
        return holder;
    }

    public void bindGroupViewHolder(GroupViewHolder holder, final int position) {
        final CleanGroup item = items.get(position);
        holder.selectBox.setVisibility(View.VISIBLE);
        holder.selectBox.setState(item.getSelectState());
        holder.nameView.setText(item.getTitle());
        String formatSize = FileSizeFormatter2.formatSize(sizes.get(position));
        holder.sizeView.setText(formatSize);
        holder.dividerView.setVisibility(View.INVISIBLE);
        holder.progressWheel.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Does nothing on an empty list. Otherwise ticks start at once and repeat every 300 ms, and
     * each tick hops to the main thread so the list change and its notify happen where
     * RecyclerView expects them. Example: with three items, the ticks at 0, 300 and 600 ms remove
     * them, and the tick at about 900 ms calls the listener.
     */
    public void removeItemsGradually(){
        if(items.size() == 0) return;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                TheApplication.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(items.size() == 0){
                            if(listener != null) listener.onCleared();
                            timer.cancel();
                        }else{
                            // Removing from the end makes the removed position equal the new size,
                            // so notifyItemRemoved(items.size()) after the removal names the old
                            // last index.
                            items.remove(items.size() - 1);
                            notifyItemRemoved(items.size());
                        }
                    }
                });
            }
        }, 0, 300);
    }

    public void setClearListener(OnClearListener listener){
        this.listener = listener;
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        private View dividerView;
        private GroupSelectBox selectBox;
        private TextView nameView;
        private TextView sizeView;
        private ProgressWheel progressWheel;

        public GroupViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_group_name);
            sizeView = (TextView) itemView.findViewById(R.id.item_group_size);
            progressWheel = (ProgressWheel) itemView.findViewById(R.id.item_group_pb);
            selectBox = (GroupSelectBox) itemView.findViewById(R.id.item_group_iv_select);
            dividerView=itemView.findViewById(R.id.v_group_divider_line);
        }
    }
}
