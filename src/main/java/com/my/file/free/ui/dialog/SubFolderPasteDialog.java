/*
 * Builds a confirm/cancel dialog that shows the name of the source path it is given. The title and
 * description come from the layout unchanged. Both buttons pass only the dialog to a
 * SubFolderPasteListener, which receives no path and has to close the dialog itself.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.R;

import java.io.File;

public class SubFolderPasteDialog extends ContentDialog{

    public SubFolderPasteDialog(Activity activity, String srcFilePath, final SubFolderPasteListener listener) {
        super(activity,true);
        View contentView = View.inflate(activity, R.layout.dialog_sub_folder_paste,null);
        TextView tvTitle = (TextView)contentView.findViewById(R.id.tv_sub_folder_paste_title);
        if(null!=tvTitle){
            tvTitle.getPaint().setAntiAlias(true);
        }

        TextView tvDesc = (TextView)contentView.findViewById(R.id.tv_sub_folder_paste_desc);
        if(null!=tvDesc){
            tvDesc.getPaint().setAntiAlias(true);
        }

        TextView tvSrc = (TextView)contentView.findViewById(R.id.tv_sub_folder_paste_src);
        if(null!=tvSrc){
            tvSrc.getPaint().setAntiAlias(true);
            // A null or empty path leaves the layout's own text in tvSrc. Otherwise only the last
            // segment is shown, so "/sdcard/Music" becomes "Music".
            if(!TextUtils.isEmpty(srcFilePath)){
                File srcFile = new File(srcFilePath);
                tvSrc.setText(srcFile.getName());
            }
        }

        TextView tvConfirm = (TextView)contentView.findViewById(R.id.tv_sub_folder_paste_confirm);
        if(null!=tvConfirm){
            tvConfirm.getPaint().setAntiAlias(true);
            tvConfirm.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // There is no dismiss here, so the listener decides whether the dialog closes.
                    listener.onConfirm(SubFolderPasteDialog.this);
                }
            });
        }

        TextView tvCancel = (TextView)contentView.findViewById(R.id.tv_sub_folder_paste_cancel);
        if(null!=tvCancel){
            tvCancel.getPaint().setAntiAlias(true);
            tvCancel.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Cancel behaves the same way: the dialog stays open unless the listener
                    // closes it.
                    listener.onCancel(SubFolderPasteDialog.this);
                }
            });
        }
        setContentView(contentView);
    }

    public interface SubFolderPasteListener{
        void onConfirm(SubFolderPasteDialog dialog);
        void onCancel(SubFolderPasteDialog dialog);
    }
}
