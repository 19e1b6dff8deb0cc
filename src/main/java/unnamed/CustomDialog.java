/*
 * Builds AppCompat dialogs from a layout resource plus per-view settings. The Builder records
 * gravity, layout, texts, click listeners, images, cancelability and a dismiss listener in a
 * DialogController.DialogParams. build then creates the dialog with the chosen theme and applies
 * those params to the dialog's own DialogController. Views of the built dialog are later looked up
 * through that same controller.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import com.my.file.free.R;

public class CustomDialog extends AppCompatDialog {

    /**
     * LEFT, CENTER, RIGHT, TOP and BOTTOM hold the same values as the android.view.Gravity
     * constants of those names.
     */
    public static int LEFT      = 0x3;
    public static int CENTER    = 0x11;
    public static int RIGHT     = 0x5;

    public static int TOP       = 0x30;
    public static int BOTTOM    = 0x50;

    public static int SINGLE    = 0x1;
    public static int CENTER_HORIZONTAL = 0x10;

    /**
     * Created in the constructor from this dialog and its window. Builder.create applies the
     * params to it, and findView reads views from it.
     */
    private DialogController helper;

    public CustomDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        helper = new DialogController(this, getWindow());
    }

    private void applyConfig(DialogViewHelper config) {
        if (helper != null) helper.setViewHelper(config);
    }

    public <T extends View> T findView(@IdRes int id) {
        return helper.getView(id);
    }

    public static class Builder {
        public DialogController.DialogParams params;

        /**
         * Falls back to the R.style.PowerfulDialog theme.
         */
        public Builder(Context context) {
            this(context, R.style.PowerfulDialog);
        }

        public Builder(Context context, @StyleRes int themeResId) {
            params = new DialogController.DialogParams(context, themeResId);
        }

        /**
         * Only stores both values in the params; nothing reaches a dialog until build.
         */
        public Builder setGravity(int gravity, int horizontalGravity){
            params.horizontalGravity = horizontalGravity;
            params.gravity = gravity;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle){
            params.gravity = animationStyle;
            return this;
        }

        public Builder setLayout(@LayoutRes int layoutResId){
            params.layoutResId = layoutResId;
            return this;
        }

        public Builder setText(@IdRes int id, CharSequence text){
            params.texts.put(id, text);
            return this;
        }

        public Builder setOnClickListener(@IdRes int id, View.OnClickListener listener){
            params.clickListeners.put(id, listener);
            return this;
        }

        public Builder setImageResource(@IdRes int id, @DrawableRes int drawableRes){
            params.imageResources.put(id, drawableRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            params.cancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener){
            params.dismissListener = dismissListener;
            return this;
        }

        /**
         * The dialog, and with it its DialogController, must exist before params.apply can copy
         * the settings into that controller. Only after that is params.viewHelper handed to the
         * dialog through applyConfig.
         */
        private CustomDialog create(){
            CustomDialog dialog = new CustomDialog(params.context, params.themeResId);
            params.apply(dialog.helper);
            dialog.applyConfig(params.viewHelper);
            return dialog;
        }

        public CustomDialog build(){
            return create();
        }
    }
}
