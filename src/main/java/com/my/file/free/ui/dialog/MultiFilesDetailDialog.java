/*
 * Details dialog for several selected items. It shows placeholders for the total size and the item
 * counts, computes both on a background thread, and then writes the results back on the UI thread.
 * The confirm button only forwards to the listener.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MultiFilesDetailDialog extends ContentDialog {

    public MultiFilesDetailDialog(final Activity activity, final ArrayList<File> files, final MultiFilesDetailListener listener) {
        super(activity, true);

        // With no files the constructor returns before inflating anything, so no content view is
        // set.
        if (null == files || files.size() <= 0) {
            return;
        }

        final View view = View.inflate(activity, R.layout.dialog_multi_files_detail, null);

        TextView titleView = (TextView) view.findViewById(R.id.tv_multi_files_detail_title);
        if (titleView != null) {
            titleView.getPaint().setAntiAlias(true);
        }

        TextView sizeTitleView = (TextView) view.findViewById(R.id.tv_multi_files_detail_size_title);
        if (sizeTitleView != null) {
            sizeTitleView.getPaint().setAntiAlias(true);
        }

        final TextView sizeValueView = (TextView) view.findViewById(R.id.tv_multi_files_detail_size_value);
        if (sizeValueView != null) {
            sizeValueView.getPaint().setAntiAlias(true);
            // The placeholder stays until the background count finishes.
            sizeValueView.setText(R.string.common_ellipsis);
        }

        TextView containTitleView = (TextView) view.findViewById(R.id.tv_multi_files_detail_contain_title);
        if (containTitleView != null) {
            containTitleView.getPaint().setAntiAlias(true);
        }

        final TextView containValueView = (TextView) view.findViewById(R.id.tv_multi_files_detail_contain_value);
        if (containValueView != null) {
            containValueView.getPaint().setAntiAlias(true);
            containValueView.setText(R.string.common_ellipsis);
        }

        TextView confirmBtn = (TextView) view.findViewById(R.id.tv_multi_files_detail_confirm);
        if (null != confirmBtn) {
            confirmBtn.getPaint().setAntiAlias(true);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onConfirm(MultiFilesDetailDialog.this);
                }
            });
        }

        // The work starts before setContentView, but the results only touch the captured views,
        // and those are changed on the UI thread.
        TheApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                long size = 0;
                Integer folders = 0;
                Integer docs = 0;

                for (File file : files) {
                    // details[0] is added as folders and details[1] as files inside the item, then
                    // the item itself is counted by its own type; a folder holding 2 subfolders
                    // and 3 files adds 3 folders and 3 files.
                    int[] details = FileUtils.countFolderItems(file);
                    // Sizes of all items are summed into a long.
                    size += FileUtils.getTotalSizeSafe(file);
                    folders += details[0];
                    docs += details[1];
                    if (file.isDirectory()) {
                        folders++;
                    } else {
                        docs++;
                    }
                }

                final long total = size;
                final int dirs = folders;
                // This local shadows the files list but is declared after the loop, so the loop
                // uses the parameter.
                final int files = docs;

                TheApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sizeValueView != null) {
                            // Formats the byte total with one decimal place.
                            sizeValueView.setText(FileSizeFormatter2.formatSizeOneDecimal(total));
                        }

                        if (containValueView != null) {
                            // The contain string takes the folder count first, then the file
                            // count.
                            containValueView.setText(activity.getString(R.string.main_dialog_single_detail_contain,
                                    dirs, files));
                        }
                    }
                });
            }
        });


        setContentView(view);
    }

    public interface MultiFilesDetailListener {
        void onConfirm(MultiFilesDetailDialog dialog);
    }
}
