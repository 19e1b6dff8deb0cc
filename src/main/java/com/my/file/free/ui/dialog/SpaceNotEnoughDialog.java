/*
 * Tells the user there isn't enough room and shows how much more space is needed, with that amount
 * in colour and bold inside the description. The two buttons pass the dialog to a
 * SpaceNotEnoughListener. Neither one closes the dialog, so closing is left to the listener.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.util.ColorUtils;
import com.my.file.free.util.FileSizeFormatter2;

public class SpaceNotEnoughDialog extends ContentDialog {
    public SpaceNotEnoughDialog(Activity activity, long needMoreSize, final SpaceNotEnoughListener listener) {
        super(activity, true);
        View contentView = View.inflate(activity, R.layout.dialog_space_not_enough, null);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_space_not_enough_title);
        if (null != tvTitle) {
            tvTitle.getPaint().setAntiAlias(true);
        }

        TextView tvDesc = (TextView) contentView.findViewById(R.id.tv_space_not_enough_desc);
        if (null != tvDesc) {
            tvDesc.getPaint().setAntiAlias(true);
            // needMoreSize is a byte count, turned into text with one decimal place.
            String needMoreText = FileSizeFormatter2.formatSizeOneDecimal(needMoreSize);
            String descText = activity.getString(R.string.dialog_space_not_enough_desc, needMoreText);
            SpannableStringBuilder builder = new SpannableStringBuilder(descText);
            // The span covers the last needMoreText.length()+1 characters. It lines up with the
            // amount only when the string resource puts the amount at the very end. For example,
            // "Need 12.5 MB" (12 chars) with "12.5 MB" (7) gives start 4 and end 12, which covers
            // " 12.5 MB", leading space included.
            builder.setSpan(new ForegroundColorSpan(ColorUtils.getColor(getContext(),R.color.dialog_space_not_enough_need_more_text_color)), descText.length() - needMoreText.length() - 1, descText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The same range as the colour span, so colour and bold always cover the same text.
            builder.setSpan(new StyleSpan(Typeface.BOLD), descText.length() - needMoreText.length() - 1, descText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDesc.setText(builder);
        }

        TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_space_not_enough_confirm);
        if (null != tvConfirm) {
            tvConfirm.getPaint().setAntiAlias(true);
            tvConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener must be non-null when either button is clicked.
                    listener.onConfirm(SpaceNotEnoughDialog.this);
                }
            });
        }

        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_space_not_enough_cancel);
        if (null != tvCancel) {
            tvCancel.getPaint().setAntiAlias(true);
            tvCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onCancel(SpaceNotEnoughDialog.this);
                }
            });
        }
        setContentView(contentView);
    }

    public interface SpaceNotEnoughListener{
        void onConfirm(SpaceNotEnoughDialog dialog);
        void onCancel(SpaceNotEnoughDialog dialog);
    }
}
