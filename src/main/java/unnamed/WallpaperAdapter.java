/*
 * Shows wallpapers in a RecyclerView and lets the user pick one, downloading images through
 * FileDownloader as needed. Each row's state comes from its WallpaperItem flags: a bundled local
 * item, an unloaded item whose largeUrl download starts as soon as it is bound, a preview item
 * whose tap downloads originalUrl with a progress bar (asking first on mobile data), or a
 * downloaded item whose tap selects it. The choice is held in selectedPosition plus each item's
 * selected flag and saved as a path in PreferenceCache; selection changes are redrawn with the
 * SelectChange payload so only the check icon updates.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.my.file.free.ConstantValues;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.wallpaper.activity.WallpaperActivity;
import com.my.file.free.ui.dialog.ActionDialog;
import com.my.file.free.util.BitmapDisplayUtils;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.imageloader.ImageLoader3;

import java.io.File;
import java.util.List;

/**
 *
 * this Adapter is used to build the view<br>
 */
public class WallpaperAdapter extends RecyclerView.Adapter {
    /**
     * Stored as given, not copied; every position used below indexes into this list.
     */
    private List<WallpaperItem> wallpapers;
    /**
     * Index of the chosen row; starts at 0, the index the local row's click handler selects.
     */
    private int selectedPosition = 0;
    private WallpaperActivity activity;
    private WallpaperDownloadDialog downloadDialog;
    /**
     * Set only when the user confirms the mobile-data warning and never cleared here, so after one
     * confirmation later taps download without asking.
     */
    private boolean downloading;

    public WallpaperAdapter(List<WallpaperItem> wallpapers, WallpaperActivity activity) {
        this.activity = activity;
        this.wallpapers = wallpapers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    public ItemHolder createItemHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate
                (R.layout.item_wallpaper_list, null);

        return new WallpaperAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }
    /**
     *
     * bind the logic of the view-holder.
     */
    public void bindItem(ItemHolder holder, int position) {
        final WallpaperItem item = wallpapers.get(position);
        // Every full bind restores clickability, since a recycled holder may have been left
        // unclickable by a download started for another item.
        holder.itemView.setClickable(true);

        if (item.isLocal) {
            //if it is a local file then show the unselected button or selected button at once
            if (item.selected) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }

            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setImageResource(item.imageResId);

            holder.downloadLayout.setVisibility(View.GONE);
            holder.unselectedIcon.setVisibility(View.VISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler always selects index 0, so the local item is expected at
                    // position 0; when index 0 is already chosen the tap does nothing.
                    if (selectedPosition != 0) {
                        wallpapers.get(selectedPosition).selected = false;
                        item.selected = true;

                        // The payload makes onBindViewHolder refresh only the check icon instead
                        // of rebinding the whole row.
                        notifyItemChanged(selectedPosition, "SelectChange");
                        notifyItemChanged(0, "SelectChange");
                        selectedPosition = 0;

                        // The saved path is cleared when the bundled wallpaper becomes the choice.
                        PreferenceCache.getInstance(TheApplication.getAppContext()).putString
                                ("key_chosen_wallpaper_path", "");
                    }
                }
            });

        } else if (item.originalDownloaded || item.thumbDownloaded) {
            // With only the preview on disk the row gets a download control; once the original
            // exists it becomes selectable.
            if (!item.originalDownloaded) {
                bindRemote(holder, item);
            } else {
                bindLocal(holder, item);
            }

        } else {
            showUnloaded(holder, item);
        }
    }

    private void showUnloaded(ItemHolder holder, WallpaperItem item) {
        holder.downloadLayout.setVisibility(View.GONE);
        holder.thumbnail.setImageResource(R.drawable.unload);
        downloadAndSelect(holder, item);
    }

    /**
     * Downloads largeUrl into the wallpaper subfolder with the row unclickable meanwhile. On
     * success thumbDownloaded is set and the row is rebound by its current index, which routes it
     * to bindRemote.
     */
    private void downloadAndSelect(final ItemHolder holder, final WallpaperItem item) {
        holder.itemView.setClickable(false);
        FileDownloader.getInstance().download(item.largeUrl, "wallpaper", new FileDownloader.DownloadListener() {
            @Override
            public void onComplete() {
                // The holder may have been recycled for another row during the download, so it is
                // touched only if it still shows this item.
                if (isBoundTo(holder, item)) {
                    holder.itemView.setClickable(true);
                }
                Logger2.log("WallPaperAdapter", "onDownloadSuccess");
                item.thumbDownloaded = true;
                // Looked up again because the item may have moved since binding; -1 means it has
                // left the list.
                int position = wallpapers.indexOf(item);
                if (position >= 0) {
                    notifyItemChanged(position);
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure() {
                Toast.makeText(activity, ScreenUtils.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                holder.itemView.setClickable(true);
                Logger2.log("WallPaperAdapter", "onDownloadFailed");
                holder.thumbnail.setImageResource(R.drawable.load_failed);
                holder.unselectedIcon.setVisibility(View.GONE);
                holder.selectedIcon.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPayload((ItemHolder) holder, position, payloads);
    }

    /**
     * With payloads, only the first SelectChange is handled: the check icon shows if the saved
     * path equals this item's localPath, and selectedPosition follows that row. A non-empty list
     * without SelectChange changes nothing; an empty or null list falls back to a full bind.
     */
    public void bindPayload(ItemHolder holder, int position, List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            for (int i = 0; i < payloads.size(); i++) {
                Object o = payloads.get(i);
                if ("SelectChange".equals(o.toString())) {
                    WallpaperItem item = wallpapers.get(position);
                    String localUrl = PreferenceCache.getInstance(TheApplication.getAppContext()).getString
                            ("key_chosen_wallpaper_path", ConstantValues.NULLSTRING);
                    if (localUrl.equals(item.localPath)) {
                        selectedPosition = holder.getAdapterPosition();
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedIcon.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            return;
        } else {
            bindItem(holder, position);
        }
    }

    private void bindRemote(final ItemHolder holder, final WallpaperItem item) {
        // The thumbnail target is fixed at 105 by 180 dp, converted to pixels.
        int[] sizeList = new int[]{
                BitmapDisplayUtils.dpToPx(105.0F), BitmapDisplayUtils.dpToPx(180.0F)
        };

        holder.selectedIcon.setVisibility(View.GONE);
        holder.unselectedIcon.setVisibility(View.GONE);

        holder.downloadLayout.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(0);

        ImageLoader3.getInstance(TheApplication.getAppContext()).load(item.smallUrl, item.largeUrl,
                new FixedSizeImageViewTarget(holder.thumbnail, sizeList));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads at once on Wi-Fi or after the mobile warning was accepted; on mobile
                // data it asks first, and with neither it only shows a toast.
                if (isOnWifi() || downloading) {
                    downloadWithProgress(holder, item);
                } else {
                    if (isOnMobileData()) {
                        showDownloadWarning(holder, item);

                    } else {
                        Toast.makeText(activity, ScreenUtils.getString(R.string.no_network_warning),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Downloads originalUrl with the row unclickable; progress reaches the bar only while the
     * holder still shows this item. On success originalDownloaded is set and the row is rebound,
     * which routes it to bindLocal.
     */
    private void downloadWithProgress(final ItemHolder holder, final WallpaperItem item) {
        holder.itemView.setClickable(false);
        FileDownloader.getInstance().download(item.originalUrl, "wallpaper", new FileDownloader.DownloadListener() {
            @Override
            public void onComplete() {
                Logger2.log("WallPaperAdapter", "onDownloadSuccess");
                if (isBoundTo(holder, item)) {
                    holder.itemView.setClickable(true);
                    holder.progressBar.setProgress(100);
                }
                item.originalDownloaded = true;
                int position = wallpapers.indexOf(item);
                if (position >= 0) {
                    notifyItemChanged(position);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (isBoundTo(holder, item)) {
                    holder.progressBar.setProgress(progress);
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(activity, ScreenUtils.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                holder.progressBar.setProgress(0);
                holder.itemView.setClickable(true);
                Logger2.log("WallPaperAdapter", "onDownloadFailed");
                holder.unselectedIcon.setVisibility(View.GONE);
                holder.selectedIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * True only when the holder sits at a valid index whose item is this exact object; for a
     * holder recycled to show another item at index 5, wallpapers.get(5) differs and the answer is
     * false.
     */
    private boolean isBoundTo(ItemHolder holder, WallpaperItem item) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && position < wallpapers.size()
                && wallpapers.get(position) == item;
    }

    private void bindLocal(final ItemHolder holder, final WallpaperItem item) {
        int[] sizeList = new int[]{
                BitmapDisplayUtils.dpToPx(105.0F), BitmapDisplayUtils.dpToPx(180.0F)
        };

        ImageLoader3.getInstance(TheApplication.getAppContext()).load(item.localPath, item.localPath + "scale",
                new FixedSizeImageViewTarget(holder.thumbnail, sizeList));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectWallpaper(item, holder.getAdapterPosition());
            }
        });

        holder.unselectedIcon.setVisibility(View.VISIBLE);
        if (item.selected) {
            // Rebinding the chosen row refreshes selectedPosition, keeping it in step with the
            // item's flag after positions shift.
            selectedPosition = holder.getAdapterPosition();
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        holder.downloadLayout.setVisibility(View.GONE);
        holder.progressBar.setProgress(0);
    }

    /**
     * position is the row's adapter index at tap time. The old row is notified before
     * selectedPosition is overwritten, otherwise it would keep its check icon.
     */
    private void selectWallpaper(WallpaperItem item, int position) {
        if (!TextUtils.isEmpty(item.localPath)) {
            if (new File(item.localPath).exists()) {
                wallpapers.get(selectedPosition).selected = false;
                item.selected = true;

                notifyItemChanged(selectedPosition, "SelectChange");
                notifyItemChanged(position, "SelectChange");
                PreferenceCache.getInstance(TheApplication.getAppContext()).putString
                        ("key_chosen_wallpaper_path", item.localPath);
                selectedPosition = position;

            } else {
                // The file is gone from disk: the item drops back to not downloaded and, if it was
                // the choice, the choice returns to index 0 with the saved path cleared; the full
                // rebind then shows it as a preview or unloaded row.
                Toast.makeText(TheApplication.getAppContext(), R.string.re_download, Toast.LENGTH_SHORT).show();

                item.originalDownloaded = false;
                item.selected = false;

                if (position == selectedPosition) {
                    PreferenceCache.getInstance(TheApplication.getAppContext()).putString
                            ("key_chosen_wallpaper_path", "");
                    wallpapers.get(0).selected = true;
                    selectedPosition = 0;
                    notifyItemChanged(0, "SelectChange");
                }
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    private void showDownloadWarning(final ItemHolder holder, final WallpaperItem item) {
        // A new dialog is built on every tap; confirming sets downloading and starts the download,
        // while cancel and back only close it.
        downloadDialog = new WallpaperDownloadDialog(activity);
        downloadDialog.setTitle(ScreenUtils.getString(R.string.dialog_wallpaper_download_warning_title));
        downloadDialog.setCancelText(R.string.common_cancel);
        downloadDialog.setConfirmText(R.string.download);
        downloadDialog.setMessage(ScreenUtils.getString(R.string.dialog_wallpaper_download_warning));
        downloadDialog.setListener(new ActionDialog.ActionListener() {
            @Override
            public void onConfirm() {
                downloading = true;
                downloadWithProgress(holder, item);
            }

            @Override
            public void onCancel() {
                downloadDialog.dismiss();
            }

            @Override
            public void onBack() {
                downloadDialog.dismiss();
            }
        });

        if ((!downloadDialog.isShowing()) && activity != null) {
            downloadDialog.show();
        }
    }

    /**
     * Check whether the mobile is currently connected to the mobile network
     */
    private boolean isOnMobileData() {
        // True only when an active network exists, is connected and is of mobile type.
        NetworkInfo activeNetInfo = AppComponents.getInstance().getNetworkServices().getConnectivityManager().getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the mobile is currently connected to the WIFI network
     */
    private boolean isOnWifi() {
        WifiManager wifiManager = AppComponents.getInstance().getNetworkServices().getWifiManager();
        ConnectivityManager connManager = AppComponents.getInstance().getNetworkServices().getConnectivityManager();
        if (wifiManager == null || connManager == null) {
            return false;
        }
        // Needs Wi-Fi switched on and the active network to be of Wi-Fi type; a missing system
        // service gives false.
        if (wifiManager.isWifiEnabled()) {
            NetworkInfo netWorkInfo = connManager.getActiveNetworkInfo();
            if (netWorkInfo != null && netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the row's five child views once per inflated view so binding does not search the
     * layout again.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView unselectedIcon;
        ImageView selectedIcon;
        LinearLayout downloadLayout;
        ProgressBar progressBar;


        ItemHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_wallpaper_item);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.ll_download);
            unselectedIcon = (ImageView) itemView.findViewById(R.id.iv_wallpaper_unselected);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_wallpaper_selected);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_wallpaper_download);
        }
    }
}
