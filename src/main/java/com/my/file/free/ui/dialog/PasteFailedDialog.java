/*
 * Builds a dialog that reports a failed paste and names the file involved, then hands its two
 * buttons to a PasteFailedListener. Each view lookup is null-checked, so a layout without one of
 * these views just skips that part. Confirm passes back the dialog and the original path, and
 * cancel passes only the dialog. Neither handler closes the dialog itself, so closing is left to
 * the listener.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.R;

import java.io.File;

public class PasteFailedDialog extends ContentDialog{

    public PasteFailedDialog(Activity activity, final String filePath,final PasteFailedListener listener) {
        super(activity,true);
        View contentView = View.inflate(activity, R.layout.dialog_paste_failed,null);
        TextView tvTitle = (TextView)contentView.findViewById(R.id.tv_paste_failed_title);
        if(null!=tvTitle){
            tvTitle.getPaint().setAntiAlias(true);
        }

        TextView tvDesc= (TextView)contentView.findViewById(R.id.tv_paste_failed_desc);
        if(null!= tvDesc){
            tvDesc.getPaint().setAntiAlias(true);
            // Starts empty so the format string still gets its argument when no path is given.
            // Only the last path segment is shown, so "/sdcard/a/b.txt" shows as "b.txt".
            String filename = "";
            if(!TextUtils.isEmpty(filePath)){
                File file = new File(filePath);
                filename = file.getName();
            }
            tvDesc.setText(getContext().getString(R.string.dialog_paste_failed_desc,filename));

        }

        TextView tvDesc2= (TextView)contentView.findViewById(R.id.tv_paste_failed_desc2);
        if(null!= tvDesc2){
            tvDesc2.getPaint().setAntiAlias(true);
        }

        TextView tvConfirm= (TextView)contentView.findViewById(R.id.tv_paste_failed_confirm);
        if(null!= tvConfirm){
            tvConfirm.getPaint().setAntiAlias(true);
            tvConfirm.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The listener gets the full constructor argument, not the short name shown in
                    // the text, and it must be non-null by the time of a click.
                    listener.onConfirm(PasteFailedDialog.this,filePath);
                }
            });
        }

        TextView tvCancel= (TextView)contentView.findViewById(R.id.tv_paste_failed_cancel);
        if(null!= tvCancel){
            tvCancel.getPaint().setAntiAlias(true);
            tvCancel.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    listener.onCancel(PasteFailedDialog.this);
                }
            });
        }
        // Set last, after every child view has its text and click handler.
        setContentView(contentView);
    }

    public interface PasteFailedListener{
        void onConfirm(PasteFailedDialog dialog,String filePath);
        void onCancel(PasteFailedDialog dialog);
    }
}
