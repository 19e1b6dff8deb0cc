/*
 * Binds each File in the folder being browsed to a row with a tri-state selection icon, name,
 * modification time, size or child count, and an icon or thumbnail.
 * TransferSelectionManager.checkFileState gives the state at bind time; by the icons, 0 is
 * unselected, 1 is partly selected and 2 is fully selected. Tapping the icon rewrites the shared
 * selection, posts SelectionState on the event bus and rebinds every row. Tapping the row passes
 * the file and its state to the ItemActionListener.
 */
package com.my.file.free.function.transfer.activity.Floder;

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
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageFileAdapter extends ItemListAdapter<File> {
    /**
     * Set by the activity through setListener. Row taps are ignored while it is null.
     */
    private ItemActionListener listener;
    private String currentPath;
    private Context context2;

    public StorageFileAdapter(Context context, String path) {
        super(context, R.layout.item_main_storage_list_style);
        context2 = context;
        currentPath = path;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final File file) {
        final ImageView selected = (ImageView) holder.findView(R.id.iv_main_storage_style_list_item_selected);
        selected.setVisibility(View.VISIBLE);
        // Captured at bind time, and both click handlers below act on this snapshot. Every change
        // made here ends with notifyDataSetChanged, so the rows are rebound with fresh states.
        final int state = TransferSelectionManager.getInstance().checkFileState(file);
        if (state == 0) {
            selected.setImageResource(R.drawable.ic_choose_normal_un);
        } else if (state == 1) {
            selected.setImageResource(R.drawable.choose_part_un);
        } else if (state == 2) {
            selected.setImageResource(R.drawable.choose_all);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(file, state);
                }
            }
        });
        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 2) {
                    //需要移除该节点下的所有选中文件并取消选择
                    if (file.isDirectory()) {
                        // getFilesUnder is called for each direct child, and null entries in its
                        // result are skipped. Afterwards the file's own entry and children key are
                        // removed for both folders and plain files.
                        for (File f : listOrEmpty(file)) {
                            for (File tempFile : TransferSelectionManager.getInstance().getFilesUnder(f)) {
                                if (tempFile != null) {
                                    BaseDataBean dataBean = new BaseDataBean();
                                    dataBean.fullPath = tempFile.getAbsolutePath();
                                    TransferSelectionManager.getInstance().removeDataBeanByPath(dataBean);
                                    TransferSelectionManager.getInstance().removeFile(tempFile);
                                    TransferSelectionManager.getInstance().removeChildrenByKeyOrPath(tempFile.getAbsolutePath(), null);
                                }
                            }
                        }
                    } else {
                        BaseDataBean dataBean = new BaseDataBean();
                        dataBean.fullPath = file.getAbsolutePath();
                        TransferSelectionManager.getInstance().removeDataBeanByPath(dataBean);
                    }
                    TransferSelectionManager.getInstance().removeFile(file);
                    TransferSelectionManager.getInstance().removeChildrenByKeyOrPath(file.getAbsolutePath(), null);
                } else if (state == 1) {
                    //需要将未选择的选中
                    for (File f : listOrEmpty(file)) {
                        // Every selected entry under the direct children is cleared first. The
                        // folder is then recorded as a single FileChild keyed by its own path,
                        // with the total size from getTotalSize.
                        for (File tempFile : TransferSelectionManager.getInstance().getFilesUnder(f)) {
                            if (tempFile != null) {
                                BaseDataBean dataBean = new BaseDataBean();
                                dataBean.fullPath = tempFile.getAbsolutePath();
                                TransferSelectionManager.getInstance().removeDataBeanByPath(dataBean);
                                TransferSelectionManager.getInstance().removeFile(tempFile);
                                TransferSelectionManager.getInstance().removeChildrenByKeyOrPath(tempFile.getAbsolutePath(), null);
                            }
                        }
                    }
                    List<FileChild> list = new ArrayList<FileChild>();
                    FileChild child = new FileChild();
                    child.fullPath = file.getAbsolutePath();
                    child.fileName = file.getName();
                    child.fileSize = FileUtils.getTotalSize(file);
                    if (file.isDirectory()) {
                        child.fileType = BaseDataBean.FLAG_FLODER;
                    } else {
                        child.fileType = FileUtils.getDocumentTypeKey(file.getAbsolutePath());
                    }
                    list.add(child);
                    TransferSelectionManager.getInstance().addFile(file);
                    TransferSelectionManager.getInstance().putChildren(file.getAbsolutePath(), list, null);
                } else if (state == 0) {
                    // Records one FileChild for the file. A data bean is added only for plain
                    // files, so folders are tracked through addFile and putChildren alone.
                    List<FileChild> list = new ArrayList<FileChild>();
                    FileChild child = new FileChild();
                    child.fullPath = file.getAbsolutePath();
                    child.fileName = file.getName();
                    child.fileSize = FileUtils.getTotalSize(file);
                    if (file.isDirectory()) {
                        child.fileType = BaseDataBean.FLAG_FLODER;
                    } else {
                        child.fileType = FileUtils.getDocumentTypeKey(file.getAbsolutePath());
                    }
                    list.add(child);
                    if (!file.isDirectory()) {
                        BaseDataBean dataBean = new BaseDataBean();
                        dataBean.fullPath = file.getAbsolutePath();
                        TransferSelectionManager.getInstance().addDataBean(dataBean);
                    }
                    TransferSelectionManager.getInstance().addFile(file);
                    TransferSelectionManager.getInstance().putChildren(file.getAbsolutePath(), list, null);
                }
                // The selection is fully updated before posting, so subscribers such as the
                // activity's title count read the new totals. The rebind then refreshes the state
                // of every row.
                TheApplication.getEventBus().post(new SelectionState());
                notifyDataSetChanged();
            }
        });
        holder.setText(R.id.tv_main_storage_style_list_item_name, file.getName());
        String description = "";

        // Names starting with a dot are not counted. If listFiles returns null, the description
        // stays empty.
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            int count = 0;
            if (listFiles != null) {
                for (File child : listFiles) {
                    if (!child.getName().startsWith(".")) {
                        count++;
                    }
                }
                // Only a count above 1 uses the plural string; 0 and 1 both use the single form.
                if (count > 1) {
                    description += context2.getString(R.string.main_directory_count, count);
                } else {
                    description += context2.getString(R.string.main_directory_count_single, count);
                }
            }
        } else {
            description += FileSizeFormatter2.formatSizeCompact(FileUtils.getTotalSizeSafe(file));
        }

        //显示修改时间
        holder.setText(R.id.tv_main_storage_style_list_item_desc, DateUtils.format(file.lastModified(),
                DateUtils.slashDateTimeFormat));
        //显示文件大小或子项数量
        holder.setText(R.id.tv_main_storage_style_list_item, description);

        ImageView iv = (ImageView) holder.findView(R.id.iv_main_storage_style_list_item_icon);
        if (file.isDirectory()) {
            iv.setImageResource(R.drawable.file_type_folder);
        } else {
            loadThumbnail(file.getAbsolutePath(), iv);
        }
    }

    /**
     * Chooses a loader from the type id returned by FileUtils.getDocumentTypeId. Id 1 loads the
     * file as a bitmap. Id 2 adds a centre crop and a watermark, with a video placeholder and no
     * disk cache. Id 4 goes through ImageLoader2 with the app icon as fallback. Any other id shows
     * a small static type icon. Glide is bound to the application context, so these requests
     * follow the app's lifecycle rather than this screen's.
     */
    void loadThumbnail(String filePath, ImageView iv) {
        int type = FileUtils.getDocumentTypeId(filePath);
        switch (type) {
            case 1:
                Glide.with(TheApplication.getAppContext())
                        .load(new File(filePath))
                        .asBitmap()
                        .into(iv);
                break;
            case 2:
                Glide.with(TheApplication.getAppContext())
                        .load(new File(filePath))
                        .asBitmap()
                        .transform(new BitmapTransformation[]{new CenterCrop(TheApplication.getAppContext()), new WatermarkTransformation(TheApplication.getAppContext())})
                        .placeholder(R.drawable.icon_video_folder)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(iv);
                break;
            case 4:
                ImageLoader2.getInstance().loadImage(filePath, iv, R.drawable.app_icon);
                break;
            default:
                iv.setImageResource(FileUtils.getTypeIconSmall(type));
        }

    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Reached for rows in a state other than 0 or 1. For each direct child (one level only) it
     * removes the bean, the file entry and the children key, then does the same for the file
     * itself. Rows are rebound before SelectionState is posted.
     */
    public void removeFile(File file) {
        if (file.isDirectory()) {
            for (File f : listOrEmpty(file)) {
                BaseDataBean childBean = new BaseDataBean();
                childBean.fullPath = f.getAbsolutePath();
                TransferSelectionManager.getInstance().removeDataBeanByPath(childBean);
                TransferSelectionManager.getInstance().removeFile(f);
                TransferSelectionManager.getInstance().removeChildrenByKeyOrPath(f.getAbsolutePath(), null);
            }
        }
        BaseDataBean dataBean = new BaseDataBean();
        dataBean.fullPath = file.getAbsolutePath();
        TransferSelectionManager.getInstance().removeDataBeanByPath(dataBean);
        TransferSelectionManager.getInstance().removeFile(file);
        TransferSelectionManager.getInstance().removeChildrenByKeyOrPath(file.getAbsolutePath(), null);
        notifyDataSetChanged();
        TheApplication.getEventBus().post(new SelectionState());
    }

    /**
     * listFiles returns null for a non-directory or on an I/O error. The empty array lets the
     * callers' loops run zero times.
     */
    private static File[] listOrEmpty(File dir) {
        File[] files = dir.listFiles();
        return files != null ? files : new File[0];
    }

    public interface ItemActionListener {
        /**
         * state is the snapshot from checkFileState taken when the row was bound.
         */
        void onAction(File file, int state);
    }
}
