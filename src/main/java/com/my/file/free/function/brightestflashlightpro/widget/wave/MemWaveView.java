/*
 * Colours a WaveView's water by fill level: green below 60, a replaceable middle pair from 60 to
 * 79, and red from 80 up. setProgress picks the top and bottom wave colours from the raw argument
 * before WaveView stores or clamps it. For example, 150 gives red, and WaveView then stores 95.
 */
package com.my.file.free.function.brightestflashlightpro.widget.wave;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

public class MemWaveView extends WaveView {
    /**
     * Top and bottom wave colours for levels under 60. The middle defaults reuse WaveView's orange
     * pair.
     */
    private static final int greenColor = TheApplication.getColorCompat(R.color.green);
    private static final int greenDarkColor = TheApplication.getColorCompat(R.color.green_drak);
    private static final int defaultMiddleColor = WaveView.orangeColor;
    private static final int defaultMiddleDarkColor = WaveView.orangeDarkColor;
    private static final int redColor = TheApplication.getColorCompat(R.color.red);
    private static final int redDarkColor = TheApplication.getColorCompat(R.color.red_drak);
    /**
     * Per-instance middle pair read by setProgress. It starts at the orange defaults until
     * setColorMiddle or setColorMiddleDrak replaces it.
     */
    @ColorInt
    private int middleColor = defaultMiddleColor;
    @ColorInt
    private int middleDarkColor = defaultMiddleDarkColor;

    public MemWaveView(Context context) {
        super(context);
    }

    public MemWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MemWaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setProgress(int progress) {
        // Bands are half-open: 59 is green, 60 and 79 use the middle pair, and 80 and anything
        // higher is red. Out-of-range input is classified before the superclass clamps it, so -10
        // lands in green.
        if (progress < 60) {
            setAboveWaveColor(greenColor);
            setBlowWaveColor(greenDarkColor);
        } else if (progress < 80) {
            setAboveWaveColor(middleColor);
            setBlowWaveColor(middleDarkColor);
        } else {
            setAboveWaveColor(redColor);
            setBlowWaveColor(redDarkColor);
        }
        super.setProgress(progress);
    }

    /**
     * 设置60-80的波的颜色
     */
    public void setColorMiddle(int color) {
        // Calling setProgress with the current value reapplies the band colours, so the new colour
        // takes hold at once when the level already sits between 60 and 79. Nothing here
        // invalidates the view; the change appears on the next drawn frame.
        middleColor = color;
        setProgress(getProgress());
    }

    /**
     * 设置60-80底部的波的颜色
     */
    public void setColorMiddleDrak(int color) {
        middleDarkColor = color;
        setProgress(getProgress());
    }
}
