/*
 * Shows a dialog for browsing storage and choosing a target directory. A StoragePresenterImpl
 * loads the directories and reports back through the FileTask callbacks implemented here. init
 * must run before buildDialog: it creates the presenter and the file adapter and starts the first
 * load, while buildDialog wires the buttons, the breadcrumb strip and the file list. When the
 * presenter delivers files, onFilesReady fills the adapter and rebuilds the breadcrumb from the
 * parent path. On OK, compress mode stores the path as the compress destination; otherwise the
 * presenter performs its action. Dismissing releases the presenter and passes the confirmed flag
 * to the listener.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ui.dialog.CreateFolderDialog;
import com.my.file.free.ui.dialog.SortDialog;
import com.my.file.free.ui.dialog.SpaceNotEnoughDialog;
import com.my.file.free.ui.widget.HorizontalListView;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.ToastUtils;
import com.my.file.free.util.images.ImageLoader2;
import com.my.file.free.util.images.ImageLoaderFactory;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PathPickerDialog implements FileListContract.FileTask {
    /**
     * Bundle key for the compress-mode flag that init reads back from the saved state.
     */
    public static String KEY_FROM_COM = "isFromCom";
    private AppCompatActivity activity;
    private StoragePresenterImpl presenter;
    private CustomDialog dialog = null;
    private ListView storageList;
    private ItemAdapter adapter;
    private HorizontalListView dirList;
    private PathPickerListener listener;
    private PopupWindow popup;
    /**
     * Set only from the saved state in init. When true, OK saves the path and calls the callback
     * instead of running the presenter's action, and the OK button is relabelled.
     */
    private boolean fromCompress;
    /**
     * Starts true and is cleared only when OK runs the presenter's action; its value is handed to
     * onDismissed.
     */
    boolean confirmed = true;
    /**
     * Called after the path is saved in compress mode; it may be null, in which case the call is
     * skipped.
     */
    private Callback callback;

    /**
     * The presenter must exist and restore its state before the adapter is built, because the
     * adapter reads the presenter's roots. The adapter is also created before load, so results
     * delivered to onFilesReady have an adapter to fill. Returns this so buildDialog can be
     * chained.
     */
    public PathPickerDialog init(AppCompatActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        this.presenter = new StoragePresenterImpl(this, new ActivityContext(activity));
        presenter.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            fromCompress = savedInstanceState.getBoolean(KEY_FROM_COM, false);
        }
        adapter = new ItemAdapter(activity, presenter);
        presenter.load();
        return this;
    }
    /**
     * Nulls the activity, dialog and adapter and destroys the presenter. Any later method that
     * touches presenter or activity would hit null, so this runs only from the dismiss listener.
     */
    private void release() {
        activity = null;
        dialog = null;
        adapter = null;
        presenter.destroy();
        presenter = null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Requires init first, since the click handlers, the list and the breadcrumb handler all use
     * the presenter and adapter created there.
     */
    public CustomDialog buildDialog() {

        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setLayout(R.layout.dialog_storage)
                .setOnClickListener(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setOnClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.show(presenter.getCurrentPath());
                        // In compress mode the chosen path is saved under compress_path and the
                        // callback is notified. Otherwise the presenter performs its pending
                        // action and confirmed is cleared. The listener is told in both cases,
                        // before the dialog closes.
                        if (fromCompress) {
                            PreferenceCache.getInstance(v.getContext()).putString("compress_path", presenter.getCurrentPath());
                            ToastUtils.show(presenter.getCurrentPath());
                            if (callback != null) {
                                callback.onFinished();
                            }
                        } else {
                            RateManager.getInstance().recordAction(3);
                            presenter.performAction();
                            confirmed = false;
                        }
                        if (listener != null) {
                            listener.onConfirmed();
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setOnClickListener(R.id.iv_storage_new, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCreateFolderDialog();
                    }
                })
        .setOnClickListener(R.id.iv_storage_sort, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSortDialog();
                    }
                })
        .setOnClickListener(R.id.iv_select_path, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showPathPopup(v);
                    }
                })
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // release runs before the listener, so the listener cannot use this object's
                // presenter or activity in onDismissed.
                release();
                if (listener != null) {
                    listener.onDismissed(confirmed);
                }
            }
        });

        dialog = builder.build();
        // Compress mode only saves a path, so the OK button is relabelled.
        if (fromCompress) {
            TextView okText = (TextView) dialog.findView(R.id.ok);
            okText.setText("Ok");
        }
        dirList = (HorizontalListView) dialog.findView(R.id.lv_dirs);
        // Tapping a breadcrumb segment passes that segment's display text, not a full path, to
        // openCrumb.
        dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                HorizontalListView listView = (HorizontalListView) adapterView;
                String item = (String) listView.getAdapter().getItem(position);
                presenter.openCrumb(item);
            }
        });
        storageList = (ListView) dialog.findView(R.id.storage_recy);
        // The adapter is null if init was not called or release already ran; in that case the list
        // stays empty.
        if (adapter != null) {
            storageList.setAdapter(adapter);
        }
        return dialog;
    }

    /**
     * Builds a fresh popup each time, closing any open one. It offers at most two roots: the first
     * is labelled as internal storage and the second shows its folder name; any further roots are
     * not offered. Choosing an entry dismisses the popup and opens that root.
     */
    private void showPathPopup(View anchor) {

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = new PopupWindow(activity);
        View pop = View.inflate(activity, R.layout.pop_select_path, null);
        TextView tvTopPath = (TextView) pop.findViewById(R.id.tv_top_path);
        TextView tvBottomPath = (TextView) pop.findViewById(R.id.tv_bottom_path);
        View top = pop.findViewById(R.id.ll_top);
        View bottom = pop.findViewById(R.id.ll_bottom);

        popup.setContentView(pop);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // Copies the roots so the removals below leave the presenter's list untouched. With no
        // roots, the method returns before showing anything.
        final ArrayList<File> files = new ArrayList<>(presenter.getRoots());
        if (files.size() <= 0) {
            return;
        }
        // The first root gets the internal-storage label whatever its path is.
        final File topFile = files.remove(0);
        tvTopPath.setVisibility(View.GONE);
        tvBottomPath.setVisibility(View.GONE);
        top.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);
        if (topFile != null) {

            tvTopPath.setText(R.string.main_internal_storage);
            tvTopPath.setVisibility(View.VISIBLE);
            top.setVisibility(View.VISIBLE);
            tvTopPath.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    popup.dismiss();
                    // open takes a second argument; here a new plain Object is passed where the
                    // list rows pass their holder.
                    Object o = new Object();
                    presenter.open(topFile, o);
                }
            });
        }

        if (files.size() > 0) {
            final File bottomFile = files.remove(0);
            if (bottomFile != null) {

                tvBottomPath.setText(bottomFile.getName());
                tvBottomPath.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.VISIBLE);
                tvBottomPath.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        popup.dismiss();
                        Object o = new Object();
                        presenter.open(bottomFile, o);
                    }
                });
            }
        }

        // Shown only after at least one entry has been filled in, anchored below the tapped icon.
        popup.showAsDropDown(anchor);
    }

    @Override
    public void onPrepare() {
        // The adapter's notifyDataSetChanged also drops files that no longer exist on disk before
        // refreshing.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void postSelectionState() {

    }

    @Override
    public void onModeChanged() {

    }

    @Override
    public void exitSelectionMode(int progress) {

    }

    @Override
    public void onFilesReady(List<File> files, File parent) {
        // Null files empties the list. The breadcrumb is rebuilt only when a parent directory is
        // supplied.
        if (files != null) {
            adapter.setFiles(files);
            if (parent != null) {
                updateBreadcrumb(parent);
            }
        } else {
            if (adapter != null) {
                adapter.clear();
            }
        }
    }

    /**
     * Finds the first root whose path occurs in the parent's path, swaps it for a label, and
     * splits the result on the separator into segments. For example, parent
     * /storage/emulated/0/Music with internal root /storage/emulated/0 gives the internal-storage
     * label followed by /Music, i.e. two segments. If no root matches, dirString stays empty and
     * split yields one empty segment.
     */
    private void updateBreadcrumb(File parent) {
        ArrayList<File> tops = presenter.getRoots();
        String dirString = "";
        if (tops != null && tops.size() > 0) {
            int count = tops.size();
            for (int i = 0; i < count; i++) {
                String fullPath = parent.getAbsolutePath();
                String topPath = tops.get(i).getAbsolutePath();
                int index = fullPath.indexOf(topPath);
                if (index != -1) {
                    // replace swaps every occurrence of the root path in the string, not only the
                    // leading one. Internal roots get the string resource; other roots get their
                    // folder name.
                    dirString = fullPath.replace(topPath, FileUtils.isInternalStorage(activity, topPath)
                            ? ScreenUtils.getString(R.string.main_internal_storage) : new File(tops.get(i).getAbsolutePath()).getName());
                    break;
                }
            }
        }
        // A new DirListAdapter is built on each update rather than reusing the old one.
        String[] dirs = dirString.split(File.separator);
        if (dirList != null) {
            dirList.setVisibility(View.VISIBLE);
            DirListAdapter adapter = new DirListAdapter(Arrays.asList(dirs));
            dirList.setAdapter(adapter);
            // Posted so it runs after the strip has handled the new adapter; scrolling to the
            // maximum brings the last segment, the current directory, into view.
            dirList.post(new Runnable() {
                @Override
                public void run() {
                    dirList.scrollTo(Integer.MAX_VALUE);
                }
            });
        }
    }
    /**
     * Shows the space warning for the bytes still needed. Both buttons only dismiss it.
     */
    @Override
    public void showNotEnoughSpace(long needMoreSize) {
        new SpaceNotEnoughDialog(activity, needMoreSize, new SpaceNotEnoughDialog.SpaceNotEnoughListener() {
            @Override
            public void onConfirm(SpaceNotEnoughDialog spaceNotEnoughDialog) {
                spaceNotEnoughDialog.dismiss();
            }

            @Override
            public void onCancel(SpaceNotEnoughDialog spaceNotEnoughDialog) {
                spaceNotEnoughDialog.dismiss();
            }
        }).show();
    }

    @Override
    public void showGridStyle() {

    }

    @Override
    public void showListStyle() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void enableActions() {

    }

    @Override
    public void disableActions() {

    }

    /**
     * Always reports the actions enabled.
     */
    @Override
    public boolean isActionsDisabled() {
        return false;
    }
    /**
     * Lists one row per file. The presenter's roots become the exclusion list, which containsPath
     * uses to give root rows a storage label and icon instead of a size and date. The presenter is
     * held through a SoftReference and is read at click time to open the tapped file.
     */
    private class ItemAdapter extends FileListAdapter {
        SoftReference<FileListContract.FileListView> presenterRef;
        ItemAdapter(Context context, FileListContract.FileListView presenter) {
            super(context, presenter == null ? null : presenter.getRoots());
            presenterRef = new SoftReference<>(presenter);
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Without a parent or its context nothing can be inflated, so the recycled view,
            // possibly null, is returned as is.
            if (parent == null) {
                return view;
            }
            Context context = parent.getContext();
            if (context == null) {
                return view;
            }
            final ItemHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_main_storage_list_style, null);
                holder = new ItemHolder();
                holder.icon = (ImageView) view.findViewById(R.id.iv_main_storage_style_list_item_icon);
                holder.nameText = (TextView) view.findViewById(R.id.tv_main_storage_style_list_item_name);
                holder.sizeText = (TextView) view.findViewById(R.id.tv_main_storage_style_list_item);
                holder.descText = (TextView) view.findViewById(R.id.tv_main_storage_style_list_item_desc);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
                // Clears any background resource left by the row's previous file before reuse.
                holder.icon.setBackgroundResource(0);
            }
            // getFile returns null past the end of the list, which leaves the row unfilled.
            final File file = getFile(position);

            if (file == null) {
                return view;
            }

            {
                // Root rows show only a name: the internal-storage string, or else the folder name
                // in upper case.
                if (containsPath(file.getAbsolutePath())) {
                    holder.descText.setVisibility(View.GONE);
                    holder.sizeText.setVisibility(View.GONE);
                    String displayName = FileUtils.isInternalStorage(context, file.getAbsolutePath()) ? context
                            .getString(R.string.main_internal_storage) : file
                            .getName()
                            .toUpperCase();
                    holder.nameText.setText(displayName);
                } else {
                    holder.descText.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(file.getName());
                }
            }
            if (holder.descText != null) {
                String sizeText;
                {
                    // Directories show a count of children whose names do not start with a dot;
                    // for children a, b and .nomedia the count is 2. When listFiles returns null,
                    // the text is empty.
                    if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        int count = 0;
                        if (files != null) {
                            for (File f : files) {
                                String name = f.getName();
                                if (!name.startsWith(".")) {
                                    count += 1;
                                }
                            }
                        }
                        sizeText = files != null ? ("" + context
                                .getString(R.string.main_directory_count, count)) : "";
                    } else {
                        // Plain files show their formatted total size instead of a child count.
                        sizeText = "" + FileSizeFormatter2.formatSizeCompact(FileUtils.getTotalSizeSafe(file));
                    }
                }

                String dateText = DateUtils.format(file.lastModified(),
                        DateUtils.slashDateTimeFormat);
                holder.sizeText.setText(sizeText);
                holder.descText.setText(dateText);
            }
            // Roots get the phone or sdcard image depending on whether they are internal storage;
            // other directories get the folder icon, and files get a thumbnail.
            if (file.isDirectory()) {
                if (containsPath(file.getAbsolutePath())) {
                    boolean isInternal = FileUtils.isInternalStorage(context, file.getAbsolutePath());
                    holder.icon.setImageResource(isInternal ? R.drawable.img_phone_storage : R.drawable.img_sdcard_storage);
                } else {
                    holder.icon.setImageResource(R.drawable.file_type_folder);
                }

            } else {
                //放缩图
                loadThumbnail(file.getAbsolutePath(), holder.icon);
            }
            // The handler is set only while the presenter is still reachable. At click time it
            // checks again that the position is in range and that the presenter is still there,
            // since the list may have shrunk, and then opens the file together with this row's
            // holder.
            if(presenterRef != null && presenterRef.get() != null) {
                final ItemHolder clickHolder = holder;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getCount() > position && presenterRef.get() != null) {
                            File file = getFile(position);
                            presenterRef.get().open(file, clickHolder);
                        }
                    }
                });
            }
            return view;
        }
    }
    private static class ItemHolder {
        ImageView icon;
        TextView nameText;
        TextView sizeText;
        TextView descText;
    }
    /**
     * 供{@link #adapter}使用
     */
    private abstract class FileListAdapter extends BaseAdapter {
        /**
         * Replacing, pruning and clearing the list all hold the adapter's monitor. setFiles keeps
         * the caller's list object itself, so pruning and clear modify that same list.
         */
        List<File> files = new ArrayList<>();
        ImageLoader2 imageLoader;
        /**
         * Thumbnail edge of 30dp converted to pixels; at a density of 2.0 this gives 60.
         */
        int thumbSize;
        /**
         * Paths treated as storage roots by containsPath; it may be null, in which case nothing
         * matches.
         */
        List<File> excludedFiles;


        @Override
        public Object getItem(int position) {
            return getFile(position);
        }

        FileListAdapter(Context context, List<File> excludedFiles) {
            thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context
                    .getResources()
                    .getDisplayMetrics());
            // The context must be a FragmentActivity or this cast throws; the dialog passes its
            // AppCompatActivity, which is one.
            imageLoader = ImageLoaderFactory.create((FragmentActivity) context, thumbSize,
                    R.drawable.file_type_photo);
            this.excludedFiles = excludedFiles;
        }

        void clear() {
            synchronized (this) {
                files.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Before notifying, removes files that no longer exist, walking backwards so a removal
         * does not shift indexes still to be checked. With [a, b, c] and b deleted: i=2 keeps c,
         * i=1 removes b, i=0 keeps a.
         */
        @Override
        public void notifyDataSetChanged() {
            if (files != null && files.size() > 0) {
                synchronized (this) {
                    int count = files.size();
                    for (int i = count - 1; i >= 0; i--) {
                        if (!files.get(i).exists()) {
                            files.remove(i);
                        }
                    }
                }
            }
            super.notifyDataSetChanged();
        }

        public File getFile(int position) {
            // Positions at or beyond the size give null instead of throwing.
            if (files != null && files.size() > position) {
                return files.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return files != null ? files.size() : 0;
        }

        void setFiles(List<File> files) {
            synchronized (this) {
                this.files = files;
            }
            notifyDataSetChanged();
        }

        /**
         * Types 1 and 2 go through the image loader, type 4 through the app-icon loader (ImageLoader2),
         * and anything else gets a static type icon.
         */
        void loadThumbnail(String path, ImageView iv) {
            int type = FileUtils.getDocumentTypeId(path);
            switch (type) {
                case 1:
                case 2:
                    if (imageLoader != null) {
                        imageLoader.load(path, iv);
                    }
                    break;
                case 4:
                    com.my.file.free.util.imageloader.ImageLoader2.getInstance().displayIcon(path, iv, R.drawable.app_icon);
                    break;
                default:
                    iv.setImageResource(FileUtils.getTypeIconSmall(type));
            }
        }

        /**
         * Matches by exact absolute path, so subfolders of a root do not count as roots.
         */
        boolean containsPath(String path) {
            if (excludedFiles != null && excludedFiles.size() > 0) {
                for (File f : excludedFiles) {
                    if (path.equals(f.getAbsolutePath())) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    /**
     * Creates the folder under the presenter's current path. On success the list reloads, the
     * listener is told and the dialog closes; on failure a toast is shown and the dialog stays
     * open.
     */
    public void showCreateFolderDialog() {
        new CreateFolderDialog(activity, presenter.getCurrentPath(), new CreateFolderDialog.CreateFolderListener() {
            @Override
            public void onCreated(CreateFolderDialog dialog, boolean success) {
                if (success) {
                    presenter.refresh();
                    if (listener != null) {
                        listener.onFolderCreated();
                    }
                    dialog.dismiss();
                } else {
                    ScreenUtils.showToast(TheApplication.getInstance(), R.string.toast_create_folder_failed);
                }
            }

            @Override
            public void onCancel(CreateFolderDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }
    /**
     * Looks up the shared comparator held by FileClipboard by identity and maps it to a sort code
     * for the dialog, for example NAME_DESC to 8 and SIZE_DESC to 11. It falls back to 4, the code
     * of NAME_ASC_ALT, when nothing matches. The chosen code is mapped back the same way.
     */
    public void showSortDialog() {
        int type = 4;
        Comparator<File> currentComparator = FileClipboard.getInstance().getComparator();
        if (currentComparator == FileUtils.NAME_DESC) {
            type = 8;
        } else if (currentComparator == FileUtils.NAME_ASC_ALT) {
            type = 4;
        } else if (currentComparator == FileUtils.SIZE_DESC) {
            type = 11;
        } else if (currentComparator == FileUtils.SIZE_ASC) {
            type = 7;
        } else if (currentComparator == FileUtils.EXTENSION_DESC) {
            type = 10;
        } else if (currentComparator == FileUtils.EXTENSION_ASC) {
            type = 6;
        } else if (currentComparator == FileUtils.MODIFIED_DESC) {
            type = 9;
        } else if (currentComparator == FileUtils.MODIFIED_ASC) {
            type = 5;
        }
        new SortDialog(activity, type, new SortDialog.OnSortSelectedListener() {
            @Override
            public void onSortSelected(int sort) {
                switch (sort) {
                    case 4:
                        FileClipboard.getInstance().setComparator(FileUtils.NAME_ASC_ALT);
                        break;
                    case 8:
                        FileClipboard.getInstance().setComparator(FileUtils.NAME_DESC);
                        break;
                    case 5:
                        FileClipboard.getInstance().setComparator(FileUtils.MODIFIED_ASC);
                        break;
                    case 9:
                        FileClipboard.getInstance().setComparator(FileUtils.MODIFIED_DESC);
                        break;
                    case 7:
                        FileClipboard.getInstance().setComparator(FileUtils.SIZE_ASC);
                        break;
                    case 11:
                        FileClipboard.getInstance().setComparator(FileUtils.SIZE_DESC);
                        break;
                    case 6:
                        FileClipboard.getInstance().setComparator(FileUtils.EXTENSION_ASC);
                        break;
                    case 10:
                        FileClipboard.getInstance().setComparator(FileUtils.EXTENSION_DESC);
                        break;

                }
                // Posted for every selection, including a code with no matching case, which leaves
                // the comparator unchanged.
                EventBus.getDefault().post(new SortChangedEvent());
            }
        }).show();
    }

    public void setListener(PathPickerListener listener) {
        this.listener = listener;
    }
    /**
     * Invoked only in compress mode, after the chosen path has been saved.
     */
    public interface Callback {
        void onFinished();
    }
}
