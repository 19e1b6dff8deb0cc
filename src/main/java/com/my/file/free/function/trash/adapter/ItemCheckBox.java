/*
 * An ImageView that shows one of two drawable resources depending on a checked flag; call
 * setImageRes before setChecked, since both ids are 0 until then.
 */
package com.my.file.free.function.trash.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ItemCheckBox extends ImageView{
    private boolean checked;
    private int uncheckedRes;
    private int checkedRes;
    public ItemCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageRes(int uncheckedRes, int checkedRes){
        this.uncheckedRes = uncheckedRes;
        this.checkedRes = checkedRes;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // This only swaps the picture, so new ids from setImageRes take effect only on the next
        // setChecked call.
        setImageResource(checked ? checkedRes : uncheckedRes);
    }
}
