/*
 * Shows a confirm dialog with a title, a message and two buttons, configured through its private
 * fields before the view is built. onCreate applies the default theme unless customTheme is set.
 * onCreateView inflates either layoutRes or the stock layout, fills each text slot, wires the
 * buttons and, without customTheme, applies the light color scheme. onResume clears the window
 * background so the layout's own background shows. Each button runs its optional listener and then
 * dismisses, and onDismiss notifies dismissListener.
 */
package com.my.file.free.function.brightestflashlightpro.ui.setting;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;

import unnamed.TextViewUtil;

public class ConfirmDialogFragment extends DialogFragment {

    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;

    private boolean customTheme;
    private boolean useCustomLayout;

    /**
     * Each resource id is paired with a has-flag, so id 0 never has to mean "unset". A set flag
     * wins over the matching string field.
     */
    private int titleResId;
    private boolean hasTitleResId;
    private int messageResId;
    private boolean hasMessageResId;
    private int positiveResId;
    private boolean hasPositiveResId;
    private int negativeResId;
    private boolean hasNegativeResId;
    private int layoutRes;

    private boolean hideNegative;

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    private DismissListener dismissListener;

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private LinearLayout buttonContainer;

    @Override
    public void onResume() {
        // A transparent window background leaves the md_dialog_bg drawable, set on the root view
        // in onCreateView, as the visible background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!customTheme){
            // Sets the theme on the context returned by getContext before onCreateView inflates
            // the layout from it.
            getContext().setTheme(R.style.DefaultTheme);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before any content is set. The title is shown by the layout's own title view,
        // not by the window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View rootView = useCustomLayout ? inflater.inflate(layoutRes,null) : inflater.inflate(R.layout.dialog_confirm, null);

        buttonContainer = (LinearLayout) rootView.findViewById(R.id.dialog_button_container);
        // Posted to run later on the UI thread, after this method has returned the view. It bails
        // out if the fragment has lost its activity or been detached by then.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || isDetached()) {
                    // If interface elements don't exist, don't alter anything
                    return;
                }

                // The container keeps its layout height if that is larger; otherwise it grows to
                // the OK text height plus vertical padding. Example: text 40px with padding 8 and
                // 8 against a layout height of 48 gives 56.
                int savedHeight = buttonContainer.getLayoutParams().height;

                int optimalHeight = TextViewUtil.getTextHeight((TextView) rootView.findViewById(R.id.ok));
                optimalHeight += buttonContainer.getPaddingTop() + buttonContainer.getPaddingBottom();

                buttonContainer.setMinimumHeight(optimalHeight);
                buttonContainer.getLayoutParams().height = savedHeight > optimalHeight ? savedHeight : optimalHeight;
                if (!customTheme) {
                }
            }
        });

        titleView = (TextView) rootView.findViewById(R.id.title);
        // Every text slot resolves in the same order: resource id, then non-empty string, then a
        // fallback. Title and message are hidden when empty, and the buttons fall back to the ok
        // and cancel strings.
        if (hasTitleResId) {
            titleView.setText(titleResId);
        } else if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        } else {
            titleView.setVisibility(View.GONE);
        }

        messageView = (TextView) rootView.findViewById(R.id.message);
        // Makes a message longer than its view scrollable by touch.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (hasMessageResId) {
            messageView.setText(messageResId);
        } else if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        } else {
            messageView.setVisibility(View.GONE);
        }

        positiveButton = (Button) rootView.findViewById(R.id.ok);
        if (hasPositiveResId) {
            positiveButton.setText(positiveResId);
        } else if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setText(R.string.ok);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, then the dialog closes whether or not a listener was
                // set.
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dismiss();
            }
        });

        negativeButton = (Button) rootView.findViewById(R.id.cancel);
        if (hasNegativeResId) {
            negativeButton.setText(negativeResId);
        } else if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setText(R.string.cancel);
        }

        // A hidden negative button gets no click listener at all.
        if (this.hideNegative) {
            this.negativeButton.setVisibility(View.GONE);
        } else {
            this.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }

        if(!customTheme){
            rootView.setBackgroundResource(R.drawable.md_dialog_bg);
            // These colors override the ones from the inflated layout. They are applied only
            // together with md_dialog_bg, so the light scheme stays complete.
            negativeButton.setTextColor(ActivityCompat.getColor(getContext(), R.color.dialog_light_negative));
            positiveButton.setTextColor(ActivityCompat.getColor(getContext(), R.color.dialog_light_positive));
            messageView.setTextColor(ActivityCompat.getColor(getContext(), R.color.dialog_light_content));
            titleView.setTextColor(ActivityCompat.getColor(getContext(), R.color.dialog_light_title));
            rootView.findViewById(R.id.divider).setBackgroundColor(ActivityCompat.getColor(getContext(), R.color.dialog_dim));
            rootView.findViewById(R.id.btn_divider).setBackgroundColor(ActivityCompat.getColor(getContext(), R.color.dialog_dim));
        }

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached on every dismissal path, both buttons included, because DialogFragment routes
        // them all through onDismiss.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public interface DismissListener{
        void onDismissed();
    }

}
