/*
 * Feeds a RecyclerView with a flat list of ValueHolder items. Each item is either a header that
 * shows a path or a content row for one peer device from the transfer records. getItemViewType
 * takes the holder's index, onCreateViewHolder turns that index into a header or file holder by
 * ITEM_TYPE ordinal, and onBindViewHolder casts the held value to FilePathHolder or
 * TransferFileHolder to fill the row. Tapping a content row asks the hosting activity to open
 * DeviceTransferRecordActivity for that peer's MAC address and name.
 */
package com.my.file.free.function.transfer.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.file.free.R;
import com.my.file.free.function.transfer.MyFiletransfer;
import com.my.file.free.function.transfer.activity.DeviceTransferRecordActivity;
import com.my.file.free.function.transfer.activity.TransferRecordActivity;
import com.my.file.free.function.transfer.bean.AvatarIconResolver;
import com.my.file.free.function.transfer.bean.FilePathHolder;
import com.my.file.free.function.transfer.bean.TransferFileHolder;
import com.my.file.free.function.transfer.bean.ValueHolder;
import com.my.file.free.function.transfer.TransferUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only when the app label does not match the literal below. Its output has exactly one
     * space, so splitting on it gives two tokens: the month digits, then the day and year joined
     * by a comma.
     */
    private SimpleDateFormat monthFirstDateFormat = new SimpleDateFormat("MM dd,yyyy");
    /**
     * Both formats use the default locale and are created once per adapter, not once per bind.
     */
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Context context;
    private List<ValueHolder> items;
    private String appName;
    /**
     * Layout position of the most recently tapped content row, written by the click listener set
     * in onBindViewHolder.
     */
    private int clickedPosition;

    public DeviceListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        appName = context.getString(R.string.app_name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any view type other than these two ordinals leaves holder null, so every item's index
        // must be 0 for a header or 1 for content.
        if (viewType == ITEM_TYPE.ITEM_TYPE_HEAD.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_content, parent, false);
            holder = new FileViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            // Header items must carry a FilePathHolder, and content items a TransferFileHolder;
            // otherwise these casts throw.
            FilePathHolder filePathHolder = (FilePathHolder) items.get(position).getValue();
            ((HeaderViewHolder) holder).countView.setTextCustom("(" + filePathHolder.path + ")");
        }
        if (holder instanceof FileViewHolder) {
            final TransferFileHolder fileHolder = (TransferFileHolder) items.get(position).getValue();
            ((FileViewHolder) holder).nameView.setTextCustom(fileHolder.transferFile.friend);
            String time;
            // The choice of date style hangs on the app label string. createdTime must be a
            // decimal millisecond count, or parseLong throws. In the other style, tokens "03" and
            // "05,yyyy" become the month name for 3 followed by " 05,yyyy".
            if (TextUtils.equals(appName, "My File")) {
                time = isoDateFormat.format(new Date(Long.parseLong(fileHolder.transferFile.createdTime)));
            } else {
                String[] dayTime = monthFirstDateFormat.format(new Date(Long.parseLong(fileHolder.transferFile.createdTime))).split(" ");
                time = TransferUtils.getMonthName(Integer.valueOf(dayTime[0])) + " " + dayTime[1];
            }
            ((FileViewHolder) holder).timeView.setTextCustom(context.getString(R.string.last_time) + time);

            // Indices 0 through 7 select a stock avatar from headIds. Any other value, negatives
            // included, falls back to a letter badge.
            int headType = TransferUtils.getHeadIndex(fileHolder.transferFile.macAddress);
            if (headType >= 0 && headType <= 7) {
                ((FileViewHolder) holder).senderLogo.setVisibility(View.GONE);
                ((FileViewHolder) holder).headView.setVisibility(View.VISIBLE);
                ((FileViewHolder) holder).headView.setImageResource(AvatarIconResolver.headIds[headType]);
            } else {
                ((FileViewHolder) holder).senderLogo.setVisibility(View.VISIBLE);
                ((FileViewHolder) holder).headView.setVisibility(View.GONE);
                // The badge background is chosen from the friend name, and its text is the first
                // character upper-cased, so friend must be non-empty.
                int resId = AvatarIconResolver.getAvatarIndex(fileHolder.transferFile.friend);
                ((FileViewHolder) holder).senderLogo.setBackgroundResource(resId);
                ((FileViewHolder) holder).senderLogo.setTextCustom(fileHolder.transferFile.friend.substring(0, 1).toUpperCase());
            }

            ((FileViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the position captured at bind
                    // time can be stale after items are added or removed.
                    clickedPosition = holder.getLayoutPosition();
                    Intent intent = new Intent(context, DeviceTransferRecordActivity.class);
                    intent.putExtra("macAddress", fileHolder.transferFile.macAddress);
                    intent.putExtra("friendName", fileHolder.transferFile.friend);
                    ((TransferRecordActivity) context).startActivityForResult(intent, 0);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The returned index doubles as the view type and must equal an ITEM_TYPE ordinal.
        return items.get(position).getIndex();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Neither addItem nor clearItems notifies observers, so callers refresh the adapter themselves
     * after changing the list.
     */
    public void addItem(ValueHolder holder) {
        items.add(holder);
    }

    public void clearItems() {
        items.clear();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public MyFiletransfer countView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            countView = (MyFiletransfer) itemView.findViewById(R.id.tv_count);
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public MyFiletransfer senderLogo;
        public MyFiletransfer nameView;
        public MyFiletransfer timeView;
        public ImageView headView;

        public FileViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            senderLogo = (MyFiletransfer) itemView.findViewById(R.id.tv_sender_logo);
            nameView = (MyFiletransfer) itemView.findViewById(R.id.tv_name);
            timeView = (MyFiletransfer) itemView.findViewById(R.id.tv_time);
            headView = (ImageView) itemView.findViewById(R.id.iv_head);
        }
    }

    /**
     * Declaration order matters: the ordinals, 0 for header and 1 for content, are the view-type
     * values.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_HEAD,
        ITEM_TYPE_CONTENT
    }
}
