/*
 * Abstract dialog base that adds a listener for confirm, cancel and back actions to BaseDialog;
 * subclasses may assign the protected listener.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

public abstract class ActionDialog extends BaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    protected ActionListener listener;

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then onBack is reported if a listener is set.
        super.onBackPressed();
        if (null != listener) {
            listener.onBack();
        }
    }

    protected ActionDialog(Activity activity) {
        super(activity);
    }

    public interface ActionListener {
        void onConfirm();
        void onCancel();
        void onBack();
    }
}
