/*
 * Dialog that places any content view inside a shared frame layout as wide as the screen; the
 * dialogs below get this wrapping by calling setContentView at the end of their constructors.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.my.file.free.R;

public class ContentDialog extends BaseDialog {

    public ContentDialog(Activity activity, boolean isTransparent) {
        super(activity, isTransparent);
    }

    @Override
    public void setContentView(@NonNull View view) {
        FrameLayout rootView = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.dialog_base, null);
        FrameLayout itemView = (FrameLayout) rootView.findViewById(R.id.fl_dialog_content);
        itemView.addView(view);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Width is the display width in pixels and height wraps the content, so a 1080-pixel-wide
        // screen gives a 1080-wide dialog.
        super.setContentView(rootView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
