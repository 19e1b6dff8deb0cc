/*
 * Builds its layout in code: a vertical stack holding a 44 dp square, with an image and a letter
 * view laid over each other, and below it a single-line name cut with an ellipsis. setDetail shows
 * exactly one of the two avatar views, depending on whether the index falls inside the stock head
 * table.
 */
package com.my.file.free.function.transfer.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.function.transfer.TransferUtils;
import com.my.file.free.function.transfer.bean.AvatarIconResolver;

/**
 * One peer on the search screen: its avatar (a stock head for indexes 0 to 7, else a coloured
 * disc with the name's first letter) above its name.
 */
public class UserHeadView extends LinearLayout {

    private final ImageView headImage;
    private final TextView letterText;
    private final TextView nameText;

    public UserHeadView(Context context) {
        this(context, null);
    }

    public UserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = TransferUtils.dpToPx(44);
        FrameLayout avatar = new FrameLayout(context);
        headImage = new ImageView(context);
        letterText = new TextView(context);
        letterText.setGravity(Gravity.CENTER);
        letterText.setTextColor(0xFFFFFFFF);
        avatar.addView(headImage, new FrameLayout.LayoutParams(size, size));
        avatar.addView(letterText, new FrameLayout.LayoutParams(size, size));
        addView(avatar, new LayoutParams(size, size));
        nameText = new TextView(context);
        nameText.setSingleLine(true);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setGravity(Gravity.CENTER);
        addView(nameText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDetail(String name, int headIndex) {
        nameText.setText(name);
        // The bounds check sends any out-of-range index to the letter avatar, including -1, which
        // TUser keeps when a peer sends no headIndex.
        if (headIndex >= 0 && headIndex < AvatarIconResolver.headIds.length) {
            headImage.setImageResource(AvatarIconResolver.headIds[headIndex]);
            headImage.setVisibility(View.VISIBLE);
            letterText.setVisibility(View.GONE);
        } else {
            // The background is picked from the name, and the letter is the name's first character
            // in upper case; an empty or null name gives a blank letter.
            letterText.setBackgroundResource(AvatarIconResolver.getAvatarIndex(name));
            letterText.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase());
            letterText.setVisibility(View.VISIBLE);
            headImage.setVisibility(View.GONE);
        }
    }
}
