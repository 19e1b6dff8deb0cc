/*
 * Shows a waiting dialog built in code: a horizontal row holding an indeterminate spinner tinted
 * in the given colour, with a message text beside it. Callers set the text with setMessageText and
 * choose with setDismissible whether Back and taps outside close the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pay flow's waiting dialog: a spinner in the flow's colour and a message.
 */
public class PayProgressDialog extends Dialog {
    private final TextView messageView;

    public PayProgressDialog(Activity activity, int color) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels: at density 2.0 this is 32 px, and the cast drops any fraction.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(activity);
        // The tint call needs API 21, so older devices keep the default spinner colour.
        if (Build.VERSION.SDK_INT >= 21) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
        layout.addView(progressBar);
        messageView = new TextView(activity);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }
}
