/*
 * Button that remembers the string resource behind its text and loads that string again from the
 * application context each time it is attached to a window.
 */
package com.my.file.free.function.transfer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.my.file.free.TheApplication;

public class GOButton extends Button {

    private int textResId = 0;

    public GOButton(Context context) {
        this(context, null);
    }

    public GOButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Reads android:text as a resource id; a literal string in XML gives 0, so nothing is
            // reloaded later.
            textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
        }
    }

    public GOButton(Context context, AttributeSet attrs, int defStyleAttr) {
         super(context, attrs, defStyleAttr);
         if (attrs != null) {
             textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
         }
    }

    public void setTextCustom(int resid) {
        // Ignores 0 and the id already held, so repeating the same id leaves the text as it is.
        if (resid != 0 && textResId != resid) {
            this.textResId = resid;
            setText(TheApplication.getAppContext().getString(textResId));
        }
    }

    public final void setTextCustom(CharSequence text) {
        // Clearing the id stops onAttachedToWindow from replacing this text; plain setText calls
        // keep the id, so a later attach restores the resource string.
        textResId = 0;
        setText(text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (textResId != 0) {
            setText(TheApplication.getAppContext().getString(textResId));
        }
    }

}
