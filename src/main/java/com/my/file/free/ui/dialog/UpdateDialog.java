/*
 * Builds an update prompt with a title, body text, a yes text button and a no image button, sized
 * to the screen width minus 50dp on each side. Views are looked up once in initViews, and callers
 * fill them in afterwards through the setters. Both buttons call the ActionListener first and then
 * dismiss, so setListener must be called before the user can click.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

public class UpdateDialog extends BaseDialog {

    private TextView contentView;
    private ImageView noButton;
    private TextView yesButton, titleView;
    private ActionDialog.ActionListener listener;

    public UpdateDialog(Activity context, boolean cancelable) {
        super(context, cancelable);
        // Views are inflated and the content view is set before setSize is applied to the window.
        initViews();

        // Turns 50dp into pixels for the current screen. At density 3 that is 150px, so a
        // 1080px-wide screen gives a width of 1080 - 300 = 780.
        final int pxValue = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources()
                        .getDisplayMetrics());
        int width = getContext().getResources().getDisplayMetrics().widthPixels
                - 2 * pxValue;
        setSize(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    void initViews() {
        // The local contentView is the root of the layout. It shadows the field, which holds the
        // body TextView, and the field is set through this.contentView below.
        View contentView = LayoutInflater.from(TheApplication.getAppContext())
                .inflate(R.layout.dialog_update_layout, null);

        titleView = (TextView) contentView
                .findViewById(R.id.dialog_update_layout_title);
        this.contentView = (TextView) contentView
                .findViewById(R.id.dialog_update_layout_update_content);
        noButton = (ImageView) contentView
                .findViewById(R.id.dialog_update_layout_no_btn);
        yesButton = (TextView) contentView
                .findViewById(R.id.dialog_update_layout_yes_btn);
        setContentView(contentView);
        // Handlers read the listener field at click time, so setListener can come after
        // construction.
        bindListeners();
    }

    void bindListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog open.
                listener.onConfirm();
                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setYesText(int resId) {
        yesButton.setText(resId);
    }

    public void setListener(ActionDialog.ActionListener listener) {
        this.listener = listener;
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void hideNoButton() {
        // With the no button gone, the yes button is the only way to leave the dialog besides
        // cancelling it, when it is cancelable.
        noButton.setVisibility(View.GONE);
    }

}
