/*
 * Lists up to three files of one recent group as rows with an icon, name and select box. Tapping a
 * select box flips the file bean's isSelected, tells the SelectionListener2 and redraws. Tapping a
 * row opens the file. Both kinds of tap log a statistics event.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.recent.RecentStatistics;
import com.my.file.free.function.zipfile.dialog.ZipFileDetailDialog;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.RecentGroupBean;
import com.my.file.free.util.ApkFileUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;
import java.util.List;

public class RecentFileAdapter extends BaseAdapter {

    private final List<BaseDataBean> children;
    private SelectionListener2 selectionListener;

    private Activity activity;

    @Override
    public Object getItem(int position) {
        return getChild(position);
    }

    public RecentFileAdapter(Activity activity, RecentGroupBean group) {
        this.activity = activity;
        children = group.getChildren();
    }

    @Override
    public int getCount() {
        // Caps the rows at three, e.g. a group of five files shows only the first three.
        return Math.min(3, children.size());
    }

    public BaseDataBean getChild(int index) {
        return children.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating uses the application context, while Glide is given the parent's
        // context.
        final Context context = parent.getContext().getApplicationContext();
        FileViewHolder holder;
        // Row views are reused, so the holder is built once per inflated view and fetched back
        // afterwards; it is stored under the layout id because View.setTag with a key needs a
        // resource id.
        if (null == convertView) {
            holder = new FileViewHolder();
            convertView = View.inflate(context, R.layout.inner_item_file, null);
            holder.root = convertView.findViewById(R.id.inner_item_file_root);
            holder.icon = (ImageView) convertView.findViewById(R.id.inner_item_file_icon);
            holder.name = (TextView) convertView.findViewById(R.id.inner_item_file_name);
            holder.selectBox = (ImageView) convertView.findViewById(R.id.inner_item_file_select);
            holder.divider = convertView.findViewById(R.id.inner_item_file_divider);
            convertView.setTag(R.layout.inner_item_file, holder);
        } else {
            holder = (FileViewHolder) convertView.getTag(R.layout.inner_item_file);
        }

        final BaseDataBean bean = getChild(position);

        // APK files go through ImageLoader2 with the file path and R.drawable.app_icon; other
        // files load the icon resource id from getFileIcon as a bitmap.
        if (bean.isFlag(BaseDataBean.FLAG_APK)) {
            ImageLoader2.getInstance().displayImage(bean.fullPath, holder.icon, R.drawable.app_icon);
        } else {
            com.bumptech.glide.Glide.with(parent.getContext())
                    .load(Integer.valueOf(bean.getFileIcon()))
                    .asBitmap()
                    .into(holder.icon);
        }
        holder.name.setText(bean.fileName);
        // The check image is set on every bind, since a recycled row still shows the previous
        // file's state.
        holder.selectBox.setImageResource(bean.isSelected ? R.drawable.choose_all :
                R.drawable.ic_choose_normal);

        // With more than three children every shown row keeps its divider; otherwise the last row
        // hides it, e.g. two files show the divider under row 0 only.
        if (children.size() > 3) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }

        // Listeners are set again on each bind so they capture this row's bean rather than one
        // from an earlier use of the view.
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean.isSelected = !bean.isSelected;
                if (null != selectionListener) {
                    selectionListener.onSelectionChanged();
                }
                // notifyDataSetChanged rebinds the rows so the new check image appears.
                notifyDataSetChanged();
                RecentStatistics.logEvent("c000_recent_select");
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Archives open a detail dialog, APKs a message dialog, and anything else goes to
                // FileUtils.openFile. The APK branch returns early, so no single-click event is logged for
                // it.
                if (ArchiveChecker.isZipFile(new File(bean.fullPath)) || ArchiveChecker.isArchiveFile(new File(bean.fullPath))) {
                    //如果zip
                    ZipFileDetailDialog zipFileDetailDialog = new ZipFileDetailDialog(activity, new BaseDataBean(new File(bean.fullPath)));
                    zipFileDetailDialog.show();
                } else {
                    if (ApkFileUtils.isApkFile(new File(bean.fullPath))){
                        ApkFileUtils.showMessageDialog(activity,bean.fullPath);
                        return;
                    }
                    com.my.file.free.util.FileUtils.openFile(activity, new File(bean.fullPath));
                }
                RecentStatistics.logEvent("c000_recent_single");
            }
        });

        return convertView;
    }

    /**
     * May be left unset; clicks then still toggle selection but notify no one.
     */
    public void setSelectionListener(SelectionListener2 selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is inflated.
     */
    private class FileViewHolder {
        View root;
        ImageView icon;
        TextView name;
        ImageView selectBox;
        View divider;
    }
}
