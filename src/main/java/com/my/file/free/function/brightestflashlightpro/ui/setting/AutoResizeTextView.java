/*
 * Shrinks a TextView's text size during measurement until its text fits a width budget read from
 * custom XML attributes. readAttributes fills minSize and maxSize, and onMeasure subtracts padding
 * from them. It then lowers the text size one pixel per pass, checking the fit with
 * measureTextWidth, and requests another layout when the size changed. countLines and
 * measureHeight estimate the line count and block height with the current paint.
 */
package com.my.file.free.function.brightestflashlightpro.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

import unnamed.DisplayUtil;

public class AutoResizeTextView extends TextView {

    /**
     * Pixel defaults are converted from 40dp and 240dp through the application context when the
     * class loads. They apply only when an attribute set is given but lacks the attribute.
     */
    private static final float DEFAULT_MIN_SIZE = DisplayUtil.dpToPx(TheApplication.getAppContext(), 40f);
    private static final float DEFAULT_MAX_SIZE = DisplayUtil.dpToPx(TheApplication.getAppContext(), 240f);

    private float minSize, maxSize;

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public AutoResizeTextView(Context context) {
        super(context);

        readAttributes(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeTextView);

            // Without an attribute set both fields stay 0, so onMeasure returns right after its
            // padding check.
            minSize = ta.getDimension(0, DEFAULT_MIN_SIZE);
            maxSize = ta.getDimension(1, DEFAULT_MAX_SIZE);

            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // maxSize acts as the width budget and minSize as the height budget. If either is under
        // one pixel after padding, nothing is resized.
        float width = maxSize - (getPaddingLeft() + getPaddingRight());
        float height = minSize - (getPaddingTop() + getPaddingBottom());

        if (width < 1f || height < 1f)
            return;

        CharSequence text = getText();
        int currentLines = countLines(width, text);
        float textHeight = measureHeight(currentLines);
        float startSize = getTextSize();
        // Shrink the text one pixel at a time until it fits the available width
        while (true) {
            // Example: with a 300px budget and text bounds of 320px at size 50, the loop retries
            // at 49, 48 and so on until the bounds drop below 298px.
            if (measureTextWidth("" + text.toString()) < width - 2) {
                break;
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);
            currentLines = countLines(width, getText());
            textHeight = measureHeight(currentLines);
        }
        // Only a changed size asks for another layout pass, so text that already fits adds no
        // extra pass.
        if (getTextSize() != startSize)
            requestLayout();
    }


    private float measureHeight(int lines) {
        int lineHeight = getLineHeight();
        float totalHeight = lines * lineHeight;

        if (lines > 0) {
            totalHeight += (lines-1) * getPaint().getFontSpacing();
        }
        return totalHeight;
    }

    private float measureTextWidth(String text) {
        Rect bounds = new Rect();
        TextPaint paint = getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    private int countLines(float width, CharSequence text) {
        TextPaint paint = getPaint();
        int start = 0;
        int lines = 0;
        while (start < text.length()) {
            ++lines;
            // breakText returns how many characters fit in width starting at start, so each pass
            // counts one line and moves past it.
            start += paint.breakText(text, start, text.length(), true, width, null);
        }
        return lines;
    }

}
