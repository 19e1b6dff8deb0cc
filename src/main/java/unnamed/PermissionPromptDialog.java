/*
 * Builds a two-button prompt from a layout, fills in its message and button labels, and forwards
 * button clicks to an ActionDialog.ActionListener before closing itself. The view is inflated and
 * wired in the constructor, so the setters work any time after construction.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ui.dialog.ActionDialog;
import com.my.file.free.ui.dialog.BaseDialog;

/**
 * Dialog with a message and a cancel and a confirm button.
 * */
public class PermissionPromptDialog extends BaseDialog {
    private ActionDialog.ActionListener listener;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView titleText;
    private TextView contentText;

    public PermissionPromptDialog(Activity context, boolean isFinish) {
        super(context, isFinish);
        initViews();
    }

    private void initViews() {
        // Inflated with the application context and no parent; the resulting view becomes the
        // dialog's whole content.
        View view = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.dialog_permission_prompt, null);

        titleText = (TextView) view.findViewById(R.id.dialog_update_layout_title);
        contentText = (TextView) view.findViewById(R.id.tv_content);
        cancelButton = (TextView) view.findViewById(R.id.dialog_update_layout_no_btn);
        confirmButton = (TextView) view.findViewById(R.id.dialog_update_layout_yes_btn);

        this.setContentView(view);
        bindButtons();
    }

    public void setMessage(String msg) {
        contentText.setText(msg);
    }

    public void setCancelText(int resId) {
        cancelButton.setText(resId);
    }

    public void setConfirmText(int resId) {
        confirmButton.setText(resId);
    }

    /**
     * Each button calls the listener first and then dismisses, so the listener runs while the
     * dialog is still showing. setListener must be called before either button is clicked, because
     * the listener is used here without a null check.
     */
    private void bindButtons() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm();
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                dismiss();
            }
        });
    }

    public void setListener(ActionDialog.ActionListener listener) {
        this.listener = listener;
    }
}
