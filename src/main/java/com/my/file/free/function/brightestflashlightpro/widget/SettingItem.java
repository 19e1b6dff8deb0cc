/*
 * Builds one row of a settings screen from XML attributes. It inflates a themed or unthemed row
 * layout into itself, looks up the icon, title, description, tip, check box, arrow and status
 * views, and shows or hides each one according to the attributes. The check box, arrow and status
 * indicator share the right-hand area. Turning on the arrow or the status calls
 * setCheckAble(false), which hides the check box. Setters let code change the check state,
 * description, status text and tip visibility later, and the whole row is made clickable.
 */
package com.my.file.free.function.brightestflashlightpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.brightestflashlightpro.ui.setting.AutoResizeTextView;

import unnamed.DisplayUtil;

public class SettingItem extends RelativeLayout {

    ImageView iconView;

    SettingCheck checkBox;

    TextView titleView;

    AutoResizeTextView descView;

    ImageView tipView;

    ImageView arrowRight;

    RelativeLayout rightLayout;

    TextView statusView;

    /**
     * Title maximum width in pixels from the attributes. Zero means no limit was set, and
     * setTipShow then leaves the title width alone.
     */
    private int maxTitleWidth = 0;

    /**
     * checkAble gates the check box setters. statusOn is the on/off state applied when the status
     * view is shown.
     */
    private boolean checkAble;
    private boolean statusOn;

    public SettingItem(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SettingItem(Context context, AttributeSet attrs, int defS) {
        super(context, attrs, defS);
        initAttributes(context, attrs);
    }

    /**
     * Without attributes nothing is inflated, so the view fields stay null and only setClickable
     * runs. Most setters dereference those fields, so they need a row built from XML.
     */
    private void initAttributes(Context ctx, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.SettingItem);
            boolean check = a.getBoolean(2, false);
            boolean arrow = a.getBoolean(3, false);
            boolean status = a.getBoolean(7, false);
            int titleId = a.getResourceId(0, -1);
            int tipId = a.getResourceId(8, -1);
            int descId = a.getResourceId(1, -1);
            float maxWidth = a.getDimension(9, 0f);
            Drawable icon = a.getDrawable(5);
            checkAble = a.getBoolean(6, false);
            statusOn = a.getBoolean(4, false);
            boolean hasTheme = a.getBoolean(10, true);

            if (hasTheme) {
                inflate(getContext(), R.layout.item_setting, this);
            } else {
                inflate(getContext(), R.layout.item_setting_no_theme, this);
            }

            // In the layout editor the row stops after inflating, before the child views are
            // looked up.
            if (isInEditMode()) {
                return;
            }

            findViews();
            if (icon != null) {
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
            if (titleId != -1) {
                titleView.setText(titleId);
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (descId != -1) {
                descView.setText(descId);
            } else {
                descView.setVisibility(View.GONE);
            }
            if (checkAble) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            if (tipId != -1) {
                tipView.setImageResource(tipId);
            } else {
                tipView.setVisibility(View.GONE);
            }
            // A positive maximum width caps the title and is remembered so that setTipShow can
            // widen it again.
            if (maxWidth > 0) {
                titleView.setMaxWidth((int) maxWidth);
                maxTitleWidth = (int) maxWidth;
            }

            // The right-hand container is shown when any of the arrow, check box or status is
            // requested.
            if (arrow || checkAble || status) {
                rightLayout.setVisibility(View.VISIBLE);
            } else {
                rightLayout.setVisibility(View.GONE);
            }

            // Order matters here. setCheck runs while checkAble still holds its attribute value,
            // and setArrowRight and setStatus may then clear checkAble and hide the check box.
            setCheck(check);
            setArrowRight(arrow);
            setStatus(status);

            a.recycle();
        }

        setClickable(true);
    }

    private void findViews() {
        iconView = (ImageView) findViewById(R.id.setting_iv);
        checkBox = (SettingCheck) findViewById(R.id.setting_check);
        titleView = (TextView) findViewById(R.id.setting_title);
        descView = (AutoResizeTextView) findViewById(R.id.setting_desc);
        tipView = (ImageView) findViewById(R.id.setting_tip);
        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
        statusView = (TextView) findViewById(R.id.status);
    }


    public void setCheck(boolean check) {
        // The call is ignored when the row is not checkable, so a check state set after the arrow
        // or status is enabled is dropped.
        if (checkAble) {
            checkBox.setCheck(check);
        }
    }

    public void setCheckClickListener(@NonNull OnClickListener listener){
        if(checkAble){
            checkBox.setOnClickListener(listener);
        }
    }

    public void setArrowRight(boolean arrowRight) {
        if (arrowRight) {
            this.arrowRight.setVisibility(View.VISIBLE);
            setCheckAble(false);
        } else {
            this.arrowRight.setVisibility(View.GONE);
        }
    }

    public void setStatus(boolean status) {
        if (status) {
            statusView.setVisibility(View.VISIBLE);
            setCheckAble(false);
            // This applies the stored statusOn from the attributes, not a new value. Call
            // setStatusOn afterwards to change it.
            setStatusOn(statusOn);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    public void setStatusOn(boolean on) {
        if (on) {
            statusView.setText(R.string.on);
            statusView.setTextColor(0xffffffff);
        } else {
            statusView.setText(R.string.off);
            statusView.setTextColor(0xff7e7e7e);
        }
    }

    public void setDesc(int resID) {
        // The view always ends up visible, unlike setDesc(String), which hides it for empty text.
        if (!descView.isShown()) {
            descView.setVisibility(VISIBLE);
        }
        descView.setText(resID);
    }

    public void setDesc(String desc) {
        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        }
    }

    public void setCheckAble(boolean checkAble) {
        // Visibility changes only on a real change, so passing the current value does nothing.
        if (this.checkAble != checkAble) {
            this.checkAble = checkAble;
            checkBox.setVisibility(this.checkAble ? VISIBLE : GONE);
        }
    }

    public void setTipShow(boolean show) {
        if (tipView != null) {
            tipView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (!show && maxTitleWidth > 0) {
                // When the tip is hidden, its space goes to the title. With a stored maximum of
                // 200 px, the title may grow to 200 px plus 32 dp converted to pixels. Showing the
                // tip restores the stored limit.
                titleView.setMaxWidth(maxTitleWidth + DisplayUtil.dpToPx(getContext(), 32f));
            } else if (show && maxTitleWidth > 0) {
                titleView.setMaxWidth(maxTitleWidth);
            }
        }
    }

    public SettingCheck getSettingCheck() {
        return checkBox;
    }

    public ImageView getArrow() {
        return arrowRight;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
