/*
 * Shows one of three images for its selection state, keyed by the enum's position.
 */
package com.my.file.free.commomview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A check box of three states (none, a part, all selected), each shown by its own image.
 */
public class GroupSelectBox extends ImageView {

    public enum SelectState {
        NONE_SELECTED, MULT_SELECTED, ALL_SELECTED
    }

    /**
     * Indexed by SelectState ordinal: 0 none, 1 part, 2 all; an entry of 0 means no image set yet.
     */
    private final int[] imageIds = new int[3];
    private SelectState state = SelectState.NONE_SELECTED;

    public GroupSelectBox(Context context) {
        super(context);
    }

    public GroupSelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupSelectBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageSource(int noneSelectedId, int multSelectedId, int allSelectedId) {
        imageIds[0] = noneSelectedId;
        imageIds[1] = multSelectedId;
        imageIds[2] = allSelectedId;
        // Applied at once, so the current state is shown as soon as images are given.
        showState();
    }

    public void setState(SelectState state) {
        this.state = state;
        showState();
    }

    private void showState() {
        int imageId = imageIds[state.ordinal()];
        // While no image id is set for a state, setState only records it; the image appears once
        // setImageSource supplies one.
        if (imageId != 0) {
            setImageResource(imageId);
        }
    }
}
