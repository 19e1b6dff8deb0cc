/*
 * Dialog that renames a file or folder in its own parent folder. The confirm handler checks, in
 * order, that the source exists, that the input is not empty, that it avoids a blacklist of
 * characters (which also includes the dot for folders), and that nothing of the new name already
 * exists. Each failure shows a message through showError. A passing name is renamed through
 * FileUtils, both paths are sent to the media scanner, and the listener receives both paths and
 * the result. Dismissal is left to the listener.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.FileUtils;

import java.io.File;

public class RenameDialog extends ContentDialog {

    /**
     * The title and the error tip share one place: showError hides the title and shows the tip.
     */
    private TextView titleView;
    private TextView errorTipsView;
    private EditText inputView;

    public RenameDialog(final Activity activity, final File sourceFile, final RenameListener listener) {
        super(activity, true);

        View rootView = View.inflate(activity, R.layout.dialog_file_rename, null);

        titleView = (TextView) rootView.findViewById(R.id.tv_rename_title);
        if (titleView != null) {
            titleView.getPaint().setAntiAlias(true);
        }

        errorTipsView = (TextView) rootView.findViewById(R.id.tv_rename_error_tips);
        if (errorTipsView != null) {
            errorTipsView.getPaint().setAntiAlias(true);
        }

        inputView = (EditText) rootView.findViewById(R.id.et_rename_input);

        TextView confirmBtn = (TextView) rootView.findViewById(R.id.tv_rename_confirm);
        if (null != confirmBtn) {
            confirmBtn.getPaint().setAntiAlias(true);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or deleted source is caught first because every later step reads it.
                    if (null == sourceFile || !sourceFile.exists()) {
                        showError(getResString(R.string.dialog_rename_source_not_exist));
                    } else {
                        // Decided once, this picks the empty-input message, the regex and the
                        // error text.
                        boolean isFolder = sourceFile.isDirectory();
                        if (null != inputView) {
                            String input = inputView.getText().toString();
                            if (TextUtils.isEmpty(input)) {
                                showError(activity.getString(isFolder ?
                                        R.string.dialog_rename_folder_empty_input : R.string.dialog_rename_file_empty_input));
                            } else {
                                // 输入内容匹配不包括~!@#$%^&*+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{\}【】‘；：”“’。，、？
                                String folderRegex = "^[^~!@#$%^&*+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{\\}【】‘；：”“’。，、？]{1,}";
                                // 文件重命名允许包括‘.’
                                String fileRegex = "^[^~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{\\}【】‘；：”“’。，、？]{1,}";
                                // For example "photo.jpg" passes fileRegex but fails folderRegex,
                                // whose error would list ".".
                                String regex = isFolder ? folderRegex : fileRegex;
                                if (!input.matches(regex)) {
                                    // Lists each offending character once, comma-separated; the
                                    // file name "a?b?" gives "?".
                                    String tips = "";
                                    for (int i = 0; i < input.length(); i++) {
                                        String c = String.valueOf(input.charAt(i));
                                        if (!c.matches(regex) && !("," + tips + ",").contains("," + c + ",")) {
                                            if (tips.length() > 0) {
                                                tips += ",";
                                            }
                                            tips += c;
                                        }
                                    }
                                    showError(isFolder ?
                                            activity.getString(R.string.dialog_rename_folder_error_input, tips) :
                                            activity.getString(R.string.dialog_rename_file_error_input, tips));
                                } else {
                                    // The new name stays in the source's own parent folder.
                                    String parentPath = sourceFile.getParentFile().getAbsolutePath();
                                    File newFile = new File(parentPath + File.separator + input);
                                    // Any existing item with the target name, whether file or
                                    // folder, blocks the rename.
                                    if (newFile.exists()) {
                                        showError(getResString(R.string.dialog_rename_target_exist));
                                    } else {
                                        boolean result = FileUtils.renameFile(sourceFile,
                                                newFile.getAbsolutePath());
                                        // Both the old and new paths are scanned whatever the
                                        // rename result, so the media index can reflect the
                                        // change.
                                        MediaScannerConnection.scanFile(TheApplication.getContext(),
                                                new String[] {
                                                        sourceFile.getAbsolutePath(),
                                                        newFile.getAbsolutePath()
                                                },
                                                null, null);
                                        // The listener receives absolute paths and the rename
                                        // result, and it is called even when the rename failed.
                                        if (null != listener) {
                                            listener.onRenamed(RenameDialog.this, sourceFile.getAbsolutePath(),
                                                    newFile.getAbsolutePath(), result);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        TextView cancelBtn = (TextView) rootView.findViewById(R.id.tv_rename_cancel);
        if (null != cancelBtn) {
            cancelBtn.getPaint().setAntiAlias(true);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel leaves dismissal to the listener.
                    listener.onCancel(RenameDialog.this);
                }
            });
        }

        setContentView(rootView);
    }

    /**
     * An empty message is ignored and leaves the current title or tip as it is.
     */
    private void showError(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            if (null != titleView) {
                titleView.setVisibility(View.GONE);
            }
            if (null != errorTipsView) {
                errorTipsView.setVisibility(View.VISIBLE);
                errorTipsView.setText(tips);
            }
        }
    }

    /**
     * onRenamed fires only once a rename was attempted; validation failures stay inside the
     * dialog.
     */
    public interface RenameListener {
        void onCancel(RenameDialog dialog);
        void onRenamed(RenameDialog dialog, String srcPath, String newPath, boolean isRenamed);
    }
}
