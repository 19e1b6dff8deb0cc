/*
 * Banner that shows a clean result number, formatted into a string resource, fading in and out
 * over showDuration milliseconds. Construction inflates layout_clean_result into the view itself
 * and binds the text views, leaving the banner transparent and invisible. Callers set the data,
 * then call show and later hide. Both fades set the animating flag, which makes the close button
 * ignore taps mid-fade. Listener receives onShown after the fade-in and onHidden when close is
 * tapped.
 */
package com.my.file.free.function.brightestflashlightpro.ui.setting.speedup.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

import java.math.BigDecimal;

import unnamed.DisplayUtil;

public class CleanResultView extends RelativeLayout {

    private Listener listener;
    TextView dataView, leftTitleView;
    private String formatString;

    private int showDuration;
    private boolean animating;
    /**
     * 0 means the width is not measured yet; onLayout replaces it once the parent has a width.
     */
    private int leftTitleMaxWidth;

    public CleanResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public CleanResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public CleanResultView(Context context) {
        super(context);

        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CleanResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    private void initView() {
        setContentView(R.layout.layout_clean_result);
        bindViews();
        leftTitleMaxWidth = 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (leftTitleMaxWidth == 0) {
            ViewGroup parent = (ViewGroup) leftTitleView.getParent();
            if (parent.getWidth() > 0) {
                // The title may use three quarters of the parent width, e.g. 300px of a 400px
                // parent. Until the parent has a width, this block retries on every layout.
                leftTitleMaxWidth = (int) (parent.getWidth() * 0.75f);
                leftTitleView.setMaxWidth(leftTitleMaxWidth);
                dataView.setMaxWidth(parent.getWidth());
            }
        }
    }

    /**
     * The close button does not hide the view itself; it only reports onHidden, and taps during a
     * fade are dropped.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (animating) {
                return;
            }
            if (listener != null) {
                listener.onHidden();
            }
        }
    };

    private void bindViews() {
        dataView = (TextView) findViewById(R.id.clean_result_data);
        leftTitleView = (TextView) findViewById(R.id.clean_result_left_title);
        findViewById(R.id.clean_result_close).setOnClickListener(closeClickListener);

        // Starts invisible and transparent so show can fade in from alpha 0.
        setVisibility(View.INVISIBLE);
        setClickable(true);
        setAlpha(0.0F);

        showDuration = 1000;
        animating = false;

        formatString = getContext().getString(R.string.clean_result_format);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setShowDuration(int time) {
        this.showDuration = time;
    }

    private void setContentView(int layoutResId) {
        // Inflates with this view as root, so the layout's children are added directly to it.
        inflate(getContext(), layoutResId, this);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int height = getResources().getDimensionPixelSize(R.dimen.clean_result_view_height);

        // With no params yet, new full-width params with the fixed dimension height are created;
        // otherwise the existing ones are resized in place.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
        }
        setLayoutParams(layoutParams);

        setBackgroundResource(R.drawable.bkg_clean_result_view);

        setClickable(true);
    }

    public void setCleanResultData(int cleanedMemory) {
        if (dataView != null) {
            // -1 marks a clean that just happened. The title is hidden, the padding removed and
            // the message cut to the data view's max width.
            if (cleanedMemory == -1) {
                leftTitleView.setVisibility(View.GONE);
                dataView.setText(R.string.clean_just_happened);
                dataView.setPadding(0,0,0,0);
                dataView.setText(ellipsize(getResources().getString(R.string.clean_just_happened), dataView));
            } else {
                dataView.setPadding(DisplayUtil.dpToPx(TheApplication.getAppContext(), 3), 0, 0, 0);
                leftTitleView.setVisibility(View.VISIBLE);
                // formatString comes from clean_result_format and receives the amount as its
                // single argument.
                dataView.setText(String.format(formatString, cleanedMemory));
            }
        }
    }

    public interface Listener {
        void onShown();

        void onHidden();
    }

    /**
     * Estimates the cut from the average character width instead of measuring each prefix.
     * Example: 20 characters measuring 400px give 20px each; with a max width of 300 and dots of
     * 30px, 270/20 = 13.5 rounds to 14 characters plus the dots.
     */
    public String ellipsize(String string, TextView textView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textView.getTextSize());
            float width = paint.measureText(string);
            float allowed = 0;
            try {
                // If reading the max width throws, allowed stays 0 and the computed length goes
                // negative. substring then throws, and the caught exception leaves the string
                // unchanged.
                allowed = textView.getMaxWidth();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            if (width > allowed) {
                float singleWidth = width / string.length();
                float dots = paint.measureText("...");
                float allowedSingleSum = allowed - dots;
                BigDecimal shown = new BigDecimal(allowedSingleSum/singleWidth).setScale(0,BigDecimal.ROUND_HALF_UP);
                // Keeps no more characters than the string has.
                if(shown.intValue() > string.length()) {
                    shown = new BigDecimal(string.length()).setScale(0, BigDecimal.ROUND_HALF_UP);
                }
                try {
                    string = string.substring(0, shown.intValue()) + "...";
                } catch (StringIndexOutOfBoundsException ignored){}
            }
        }
        return string;
    }

    public void show() {
        // Visibility is set first, since a fade on an invisible view would not be seen.
        setVisibility(View.VISIBLE);
        animate().alpha(1.0F).setDuration(showDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        if (listener != null) {
                            listener.onShown();
                        }
                    }
                }).start();
    }

    public void hide() {
        animate().alpha(0.0F).setDuration(showDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        // The view goes invisible only after the fade completes. Until then close
                        // taps are still dropped because animating is set.
                        setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

}
