/*
 * Shows a dialog, as a BaseDialog, offering to turn on an ultra speed mode. The constructor builds
 * the views and then sizes the dialog to the screen width minus 24dp on each side. The title joins
 * two string segments, each in its own text style, and the content places a lightning icon over
 * the last character of its first segment. The activate button calls the listener, if any, and
 * then dismisses.
 */
package com.my.file.free.function.transfer.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.MyFiletransfer;
import com.my.file.free.ui.dialog.BaseDialog;

public class UltraSpeedDialog extends BaseDialog {
    private ActivateListener activateListener;
    private Activity activity2;

    public UltraSpeedDialog(Activity context, ActivateListener listener) {
        super(context);
        this.activity2 = context;
        this.activateListener = listener;
        initViews();
        // Example: at a density of 3, 24dp is 72px, so a 1080px-wide screen gives a 936px dialog
        // width.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getContext()
                .getResources().getDisplayMetrics());
        int width = getContext().getResources().getDisplayMetrics().widthPixels - padding * 2;
        setSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initViews() {
        setContentView(View.inflate(TheApplication.getAppContext(), R.layout.faster_dialog, null));
        MyFiletransfer mTitle = (MyFiletransfer) findViewById(R.id.tv_title);
        String mTitleStart = getResString(R.string.ultra_speed_detail_seg1);
        String mTitleEnd = getResString(R.string.ultra_speed_detail_seg2);
        int mTitleStartLen = mTitleStart.length();
        int mTitleEndLen = mTitleEnd.length();
        SpannableString mTitleSpan = new SpannableString(mTitleStart + mTitleEnd);
        // style0 covers indices 0 up to the end of the first segment, and style1 covers the rest
        // of the string.
        mTitleSpan.setSpan(
                new TextAppearanceSpan(activity2, R.style.style0), 0, mTitleStartLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The end index equals the full string length, so style1 reaches the last character.
        mTitleSpan.setSpan(
                new TextAppearanceSpan(activity2, R.style.style1), mTitleStartLen,
                mTitleStartLen + mTitleEndLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTitle.setTextCustom(mTitleSpan, TextView.BufferType.SPANNABLE);

        MyFiletransfer mContent = (MyFiletransfer) findViewById(R.id.tv_content);
        String mContentStart = getResString(R.string.ultra_speed_detail_seg3);
        String mContentEnd = getResString(R.string.ultra_speed_detail_seg4);
        int mContentStartLen = mContentStart.length();
        SpannableString mContentSpanStr = new SpannableString(mContentStart + mContentEnd);
        Bitmap bmp = BitmapFactory.decodeResource(activity2.getResources(),
                R.drawable.ic_inner_lightning);
        // The last character of the first segment is replaced by the lightning icon
        mContentSpanStr.setSpan(new ImageSpan(activity2, bmp, ImageSpan.ALIGN_BOTTOM),
                mContentStartLen - 1, mContentStartLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The title uses setTextCustom with a SPANNABLE buffer, while the content goes through
        // plain setText.
        mContent.setText(mContentSpanStr);

        findViewById(R.id.tv_activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the button still closes the dialog.
                if (activateListener != null) {
                    activateListener.onActivate();
                }
                dismiss();
            }
        });
    }


    /**
     * Callback that the activate button runs just before the dialog closes.
     */
    public interface ActivateListener {
        void onActivate();
    }
}
