/*
 * Confirmation dialog for deletion: it shows fixed title, warning and description text and hands
 * both button taps to the listener together with the dialog, leaving the deletion and the
 * dismissal to the caller.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.R;

public class DeleteConfirmDialog extends ContentDialog {
    
    /**
     * Both buttons call the listener directly, so it must be non-null whenever a button can be
     * tapped.
     */
    public DeleteConfirmDialog(Activity activity, final DeleteConfirmListener listener) {
        super(activity, true);

        View view = View.inflate(activity, R.layout.dialog_delete_confirm, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_delete_confirm_title);
        if (titleView != null) {
            titleView.getPaint().setAntiAlias(true);
        }

        TextView dangerTipsView = (TextView) view.findViewById(R.id.tv_delete_confirm_danger_tips);
        if (dangerTipsView != null) {
            dangerTipsView.getPaint().setAntiAlias(true);
        }

        TextView descView = (TextView) view.findViewById(R.id.tv_delete_confirm_desc);
        if (descView != null) {
            descView.getPaint().setAntiAlias(true);
        }

        TextView confirmBtn = (TextView) view.findViewById(R.id.tv_delete_confirm_ok);
        if (null != confirmBtn) {
            confirmBtn.getPaint().setAntiAlias(true);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onConfirm(DeleteConfirmDialog.this);
                }
            });
        }
        
        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_delete_confirm_cancel);
        if (null != cancelBtn) {
            cancelBtn.getPaint().setAntiAlias(true);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCancel(DeleteConfirmDialog.this);
                }
            });
        }

        // This is ContentDialog's override, which wraps the view in the full-width frame.
        setContentView(view);
    }

    /**
     * Neither callback is followed by a dismiss here, and the back key or an outside tap cancels
     * through Dialog without calling onCancel.
     */
    public interface DeleteConfirmListener {
        void onConfirm(DeleteConfirmDialog dialog);
        void onCancel(DeleteConfirmDialog dialog);
    }
}
