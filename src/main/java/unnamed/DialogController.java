/*
 * A CustomDialog is built in two steps: a Builder fills DialogParams, then DialogParams.apply
 * inflates the layout into a DialogViewHelper and sets it as the dialog's content. It then fills
 * texts, images and click listeners by view id, sets cancelable and the dismiss listener, and
 * sizes the window through the controller. The controller holds the dialog, its window and a
 * helper for later lookups by id. apply does not hand its helper to the controller, so getView
 * works only after setViewHelper has been called.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Puts a CustomDialog's content in place: the layout, its texts, images and click listeners, and
 * the window size.
 */
public class DialogController {

    private final CustomDialog dialog;
    private final Window window;
    private DialogViewHelper viewHelper;

    public DialogController(CustomDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    public void setViewHelper(DialogViewHelper viewHelper) {
        this.viewHelper = viewHelper;
    }

    public <T extends View> T getView(int id) {
        // Returns null until setViewHelper has been called. The caller picks the view type, so a
        // wrong type fails with a ClassCastException where the result is assigned.
        return viewHelper == null ? null : viewHelper.<T>getView(id);
    }

    public CustomDialog getDialog() {
        return dialog;
    }

    /**
     * Sizes the window in pixels; 0 leaves that side wrapping its content.
     */
    public void setWindowSize(int width, int height) {
        // A dialog without a window is not sized; the call does nothing.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: setWindowSize(600, 0) gives a window 600 px wide whose height wraps its
        // content. Negative values also wrap.
        lp.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * The settings a Builder collects. Callers pass the window width through setAnimationStyle and
     * setGravity's first argument, which both land in gravity; setGravity's second argument, the
     * height, lands in horizontalGravity.
     */
    public static class DialogParams {
        public Context context;
        public int themeResId;
        public int gravity;
        public int horizontalGravity;
        public int layoutResId;
        public boolean cancelable = true;
        public DialogInterface.OnDismissListener dismissListener;
        public SparseArray<CharSequence> texts = new SparseArray<>();
        public SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();
        public SparseIntArray imageResources = new SparseIntArray();
        public DialogViewHelper viewHelper;

        public DialogParams(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public void apply(DialogController controller) {
            // A layout id replaces any helper set before. With neither a layout id nor a helper,
            // apply throws below before touching the dialog.
            if (layoutResId != 0) {
                viewHelper = new DialogViewHelper(context, layoutResId);
            }
            if (viewHelper == null) {
                throw new IllegalArgumentException("CustomDialog needs a layout: call setLayout");
            }
            CustomDialog dialog = controller.getDialog();
            // The content has to be in place first: the loops below look up their views by id
            // through the helper, which silently skips ids the layout lacks.
            dialog.setContentView(viewHelper.getContentView());
            for (int i = 0; i < texts.size(); i++) {
                viewHelper.setText(texts.keyAt(i), texts.valueAt(i));
            }
            for (int i = 0; i < imageResources.size(); i++) {
                viewHelper.setImageResource(imageResources.keyAt(i), imageResources.valueAt(i));
            }
            for (int i = 0; i < clickListeners.size(); i++) {
                viewHelper.setOnClickListener(clickListeners.keyAt(i), clickListeners.valueAt(i));
            }
            // cancelable defaults to true, so the dialog can be cancelled unless the builder
            // turned that off.
            dialog.setCancelable(cancelable);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            controller.setWindowSize(gravity, horizontalGravity);
        }
    }
}
