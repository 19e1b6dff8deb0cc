/*
 * Dialog shown when a pasted item already exists at the target. It shows the source path with an
 * icon chosen by whether the path is a folder or, for a file, by the FileUtils document type id.
 * It also offers an apply-to-all toggle that can be hidden. The confirm and cancel buttons both
 * pass the toggle's selected state to the listener, which decides what to do and when to dismiss.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.util.ColorUtils;
import com.my.file.free.util.FileUtils;

import java.io.File;

/**
 * 文件重复粘贴
 */
public class DuplicateFilePasteDialog extends ContentDialog {

    /**
     * Kept as a field because the button handlers read its selected state when tapped, not when
     * they are built.
     */
    private TextView applyToAllView; // 所有

    public DuplicateFilePasteDialog(Activity activity, String sourcePath, boolean hideApplyToAll,
                                    final DuplicatePasteListener listener) {
        super(activity, true);
        View view = View.inflate(activity, R.layout.dialog_duplicate_file_paste, null);

        TextView title = (TextView) view.findViewById(R.id.tv_duplicate_file_paste_title);
        if (title != null) {
            title.getPaint().setAntiAlias(true);
        }

        TextView desc = (TextView) view.findViewById(R.id.tv_duplicate_file_paste_desc);
        if (desc != null) {
            desc.getPaint().setAntiAlias(true);
        }

        TextView srcNameView = (TextView) view.findViewById(R.id.tv_duplicate_file_paste_src);
        if (srcNameView != null) {
            srcNameView.getPaint().setAntiAlias(true);
            // An empty path leaves the layout's default text, but the File is still built below,
            // and new File(null) throws, so sourcePath must not be null.
            if (!TextUtils.isEmpty(sourcePath)) {
                srcNameView.setText(sourcePath);
            }
            File source = new File(sourcePath);
            // A source that does not exist gets no icon.
            if (source.exists()) {
                if (source.isDirectory()) {
                    srcNameView.setCompoundDrawablesWithIntrinsicBounds(ColorUtils.getDrawable(activity,
                            R.drawable.file_type_folder), null, null, null);
                } else {
                    Drawable icon = null;
                    // Ids 0 to 10 each pick one icon; any other id falls through default into case
                    // 0 and gets the generic file icon, so an id of 42 shows the default icon.
                    int type = FileUtils.getDocumentTypeId(source.getAbsolutePath());
                    switch (type) {
                        default:
                        case 0:
                            icon = ColorUtils.getDrawable(activity, R.drawable.file_type_default);
                            break;
                        case 1:
                            icon = ColorUtils.getDrawable(activity, R.drawable.file_type_photo);
                            break;
                        case 2:
                            icon = ColorUtils.getDrawable(activity, R.drawable.file_type_video);
                            break;
                        case 3:
                            icon = ColorUtils.getDrawable(activity, R.drawable.file_type_music);
                            break;
                        case 4:
                            icon = ColorUtils.getDrawable(activity, R.drawable.file_type_app);
                            break;
                        case 5:
                            icon = ColorUtils.getDrawable(activity, R.drawable.file_type_txt);
                            break;
                        case 6:
                            icon = ColorUtils.getDrawable(activity, R.drawable.file_type_doc);
                            break;
                        case 7:
                            icon = ColorUtils.getDrawable(activity, R.drawable.file_type_pdf);
                            break;
                        case 8:
                            icon = ColorUtils.getDrawable(activity, R.drawable.file_type_zip);
                            break;
                        case 9:
                            icon = ColorUtils.getDrawable(activity, R.drawable.file_type_xls);
                            break;
                        case 10:
                            icon = ColorUtils.getDrawable(activity, R.drawable.file_type_ppt);
                            break;
                    }
                    // The icon is set as the left drawable only when the lookup returned one.
                    if (null != icon) {
                        srcNameView.setCompoundDrawablesWithIntrinsicBounds(icon,
                                null, null, null);
                    }
                }
            }
        }
        
        applyToAllView = (TextView) view.findViewById(R.id.tv_duplicate_file_paste_apply_to_all);
        if (applyToAllView != null) {
            applyToAllView.getPaint().setAntiAlias(true);
            // Hiding the toggle does not stop the buttons from reading its selected state.
            if (hideApplyToAll) {
                applyToAllView.setVisibility(View.GONE);
            } else {
                applyToAllView.setVisibility(View.VISIBLE);
            }
            applyToAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the selection on each tap; the selected state is the only record of
                    // the user's choice.
                    applyToAllView.setSelected(applyToAllView.isSelected() ? false : true);
                }
            });
        }
        
        TextView copyView = (TextView) view.findViewById(R.id.tv_duplicate_file_paste_confirm);
        if (null != copyView) {
            copyView.getPaint().setAntiAlias(true);
            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the toggle at tap time; applyToAllView must exist in the layout
                    // because it is not null-checked here.
                    listener.onConfirm(DuplicateFilePasteDialog.this, applyToAllView.isSelected());
                }
            });
        }
        
        TextView cancelView = (TextView) view.findViewById(R.id.tv_duplicate_file_paste_cancel);
        if (null != cancelView) {
            cancelView.getPaint().setAntiAlias(true);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel also carries the toggle state, so the caller sees the same choice on
                    // either button.
                    listener.onCancel(DuplicateFilePasteDialog.this, applyToAllView.isSelected());
                }
            });
        }
        
        setContentView(view);
    }

    public interface DuplicatePasteListener {
        void onConfirm(DuplicateFilePasteDialog dialog, boolean applyAll);
        void onCancel(DuplicateFilePasteDialog dialog, boolean applyAll);
    }
}
