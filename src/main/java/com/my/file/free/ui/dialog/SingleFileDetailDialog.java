/*
 * Shows the properties of one file or folder: its name, absolute path, modified time, total size
 * and, for folders only, how many items it holds. Quick fields are filled in the constructor. Size
 * and item counts are worked out through TheApplication.runInBackground and handed back with
 * runOnUiThread, with an ellipsis shown in the meantime. When the file is null or missing, the
 * constructor returns before setContentView, so the dialog gets no content. The confirm button
 * passes the dialog to the listener, which decides whether to close it.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.FileUtils;

import java.io.File;

public class SingleFileDetailDialog extends ContentDialog{

    public SingleFileDetailDialog(final Activity activity, final File file, final SingleFileDetailListener listener) {
        super(activity, true);
        // This early exit skips setContentView too, so the dialog is built with no layout of its
        // own.
        if (file == null || !file.exists()) {
            return;
        }
        View contentView = View.inflate(activity, R.layout.dialog_single_file_detail, null);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_single_file_detail_title);
        if (null != tvTitle) {
            tvTitle.getPaint().setAntiAlias(true);
            if (file.isDirectory()) {
                tvTitle.setText(R.string.dialog_single_file_detail_title_folder);
            } else {
                tvTitle.setText(R.string.dialog_single_file_detail_title_file);
            }
        }

        final TextView tvName = (TextView) contentView.findViewById(R.id.tv_single_file_detail_name_value);
        if (null != tvName) {
            tvName.getPaint().setAntiAlias(true);
            tvName.setText(file.getName());
        }

        final TextView tvLocation = (TextView) contentView.findViewById(R.id.tv_single_file_detail_location_value);
        if (null != tvLocation) {
            tvLocation.getPaint().setAntiAlias(true);
            tvLocation.setText(file.getAbsolutePath());
        }

        final TextView tvModifyTime = (TextView) contentView.findViewById(R.id.tv_single_file_detail_modify_time_value);
        if (null != tvModifyTime) {
            tvModifyTime.getPaint().setAntiAlias(true);
            // File.lastModified gives milliseconds since the epoch, or 0 when the time can't be
            // read.
            tvModifyTime.setText(DateUtils.formatSlashDateTime(file.lastModified()));
        }

        final TextView tvSize = (TextView) contentView.findViewById(R.id.tv_single_file_detail_size_value);
        if (null != tvSize) {
            tvSize.getPaint().setAntiAlias(true);
            // The size is computed off the UI thread, so the constructor returns without waiting
            // for it. The TextView is only touched again inside the runOnUiThread callback.
            TheApplication.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final String text = FileSizeFormatter2.formatSizeOneDecimal(FileUtils.getTotalSizeSafe(file));
                    TheApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvSize.setText(text);
                        }
                    });
                }
            });
            // Placeholder text that stays until the posted result replaces it.
            tvSize.setText(R.string.common_ellipsis);

        }

        final TextView tvContainTitle = (TextView) contentView.findViewById(R.id.tv_single_file_detail_contain_title);
        if (null != tvContainTitle) {
            tvContainTitle.getPaint().setAntiAlias(true);
            // The "contains" row only applies to folders, so both its title and its value are
            // hidden for plain files.
            if (!file.isDirectory()) {
                tvContainTitle.setVisibility(View.GONE);
            }
        }

        final TextView tvContainValue = (TextView) contentView.findViewById(R.id.tv_single_file_detail_contain_value);
        if (null != tvContainValue) {
            tvContainValue.getPaint().setAntiAlias(true);
            if (file.isDirectory()) {
                TheApplication.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // The result is read as at least two counts, and counts[0] and counts[1]
                        // fill the two format arguments of the contain string in that order.
                        final int[] counts = FileUtils.countFolderItems(file);
                        TheApplication.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvContainValue.setText(activity.getString(R.string.main_dialog_single_detail_contain,counts[0],counts[1]));
                            }
                        });
                    }
                });
                tvContainValue.setText(R.string.common_ellipsis);
            } else {
                tvContainValue.setVisibility(View.GONE);
            }
        }

        TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_single_file_detail_confirm);
        if (null != tvConfirm) {
            tvConfirm.getPaint().setAntiAlias(true);
            tvConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog doesn't close itself here, so closing is left to the listener.
                    listener.onConfirm(SingleFileDetailDialog.this);
                }
            });
        }
        setContentView(contentView);
    }

    public interface SingleFileDetailListener{
        void onConfirm(SingleFileDetailDialog dialog);
    }
}
