/*
 * Builds a confirm dialog fragment from a layout with a title, a message or custom content view, a
 * checkbox and two buttons. Callers chain the setters on a new instance, and onCreateDialog reads
 * those fields once when the dialog is built, so settings must be in place before it is shown. For
 * the title, message and each button label, a resource id wins over a string, and a built-in
 * default or hiding covers the case where neither is set. Each button runs its own listener and
 * then dismisses, and onDismiss then calls the close listener.
 */
package com.my.file.free.function.transfer.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.my.file.free.R;
import com.my.file.free.function.transfer.MyFiletransfer;

public class ConfirmDialog2 extends android.support.v7.app.AppCompatDialogFragment {
    private LinearLayout contentLayout;
    private MyFiletransfer titleView;
    private MyFiletransfer messageView;
    private GOButton okButton;
    private GOButton cancelButton;


    private String titleText;
    private String messageText;
    private String cancelText;
    private String confirmText;
    private int titleResId;
    private int messageResId;
    private int confirmResId;
    private int cancelResId;
    private int cancelTextColor;
    private int iconResId;


    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private View.OnClickListener dismissListener;
    private View contentView;
    /**
     * The hasXxxRes flags record that a resource id was supplied, because the int id fields
     * default to 0 and could not otherwise be told apart from unset.
     */
    private boolean hasIcon = false;
    private boolean hasTitleRes = false;
    private boolean hasMessageRes = false;
    private boolean hasConfirmRes = false;
    private boolean hideConfirm = false;
    private boolean hasCancelRes = false;
    private boolean hideCancel = false;
    private boolean hideContent = false;

    public static ConfirmDialog2 newInstance() {
        return new ConfirmDialog2();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Views are looked up on the freshly inflated root, so the view fields point at this
        // dialog's views only after this method has run.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm3,
                null);
        titleView = (MyFiletransfer) rootView.findViewById(R.id.title);
        CheckBox cb = (CheckBox) rootView.findViewById(R.id.cb);
        if (hasTitleRes) {
            titleView.setTextCustom(titleResId);
        } else if (!TextUtils.isEmpty(titleText)) {
            titleView.setTextCustom(titleText);
        } else {
            // INVISIBLE rather than GONE, so an empty title still keeps its space in the layout.
            titleView.setVisibility(View.INVISIBLE);
        }
        if (hasIcon) {
            // setCompoundDrawables draws nothing useful without bounds, so the icon is sized here
            // to its minimum width and height before being placed left of the title.
            Drawable drawable = getResources().getDrawable(iconResId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
        }
        contentLayout = (LinearLayout) rootView.findViewById(R.id.fl_content);
        messageView = (MyFiletransfer) rootView.findViewById(R.id.message);
        // A custom content view takes the place of the message text entirely; any message text or
        // resource is then ignored.
        if (contentView != null) {
            contentLayout.addView(contentView);
            messageView.setVisibility(View.INVISIBLE);
        } else {
            if (hasMessageRes) {
                messageView.setTextCustom(messageResId);
            } else if (!TextUtils.isEmpty(messageText)) {
                messageView.setTextCustom(messageText);
            } else {
                messageView.setVisibility(View.INVISIBLE);
            }
        }

        okButton = (GOButton) rootView.findViewById(R.id.switch_to_ultra_speed_mode);
        if (hideConfirm) {
            okButton.setVisibility(View.INVISIBLE);
        } else {
            if (hasConfirmRes) {
                okButton.setTextCustom(confirmResId);
            } else if (!TextUtils.isEmpty(confirmText)) {
                okButton.setTextCustom(confirmText);
            } else {
                // With neither a resource nor a string set, the confirm button falls back to
                // R.string.ok.
                okButton.setTextCustom(R.string.ok);
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null confirm listener is allowed; the button then only closes the dialog.
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
        // The checkbox state is kept as the confirm button's tag
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The view passed to the confirm listener is okButton, so that listener can read
                // the box through getTag(); this listener sets no tag until the box is first
                // toggled.
                okButton.setTag(Boolean.valueOf(isChecked));
            }
        });


        cancelButton = (GOButton) rootView.findViewById(R.id.cancel);
        if (hideCancel) {
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            if (hasCancelRes) {
                cancelButton.setTextCustom(cancelResId);
                // The colour is applied only together with a resource label; 0 means the button
                // keeps its layout colour.
                if (cancelTextColor != 0) {
                    cancelButton.setTextColor(cancelTextColor);
                }
            } else if (!TextUtils.isEmpty(cancelText)) {
                cancelButton.setTextCustom(cancelText);
            } else {
                cancelButton.setTextCustom(R.string.cancel);
            }

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
        // GONE collapses the content area, unlike the INVISIBLE used for the title and message.
        if (hideContent) {
            contentLayout.setVisibility(View.GONE);
        }
        builder.setView(rootView);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs on every dismissal, including after a button click, so the close listener
        // fires after the confirm or cancel listener.
        if (dismissListener != null) {
            dismissListener.onClick(null);
        }
    }

    /**
     * Like the other setters, this returns the dialog for chaining and only takes effect if called
     * before the dialog is created.
     */
    public ConfirmDialog2 setTitleRes(int titleRes) {
        this.titleResId = titleRes;
        hasTitleRes = true;
        return this;
    }


    public ConfirmDialog2 setMessageRes(int messageRes) {
        this.messageResId = messageRes;
        hasMessageRes = true;
        return this;
    }

    public ConfirmDialog2 setConfirmButton(int confirmRes, View.OnClickListener listener) {
        this.confirmResId = confirmRes;
        hasConfirmRes = true;
        this.confirmListener = listener;
        return this;
    }

    /**
     * Shown in place of the message.
     */
    public ConfirmDialog2 setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    /**
     * Called with a null view whenever the dialog goes away.
     */
    public ConfirmDialog2 setOnCloseListener(View.OnClickListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public ConfirmDialog2 setCancelButton(int cancelRes, View.OnClickListener listener) {
        this.cancelResId = cancelRes;
        hasCancelRes = true;
        this.cancelListener = listener;
        return this;
    }

}
