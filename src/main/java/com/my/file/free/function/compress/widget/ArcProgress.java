/*
 * Draws a circular progress indicator: a background arc with a progress arc over it, the
 * whole-number progress centred in the view, a "<max> Selected" line above it and a fixed image
 * below. Styling comes from the ArcProgress2 attributes, with density-scaled defaults. Every
 * setter calls the overridden invalidate, which rebuilds the paints from the current fields before
 * the redraw. onMeasure fixes the arc bounds from the view size, and onDraw computes the angles
 * from progress and max on each draw. The state Bundle saves and restores the same fields.
 */
package com.my.file.free.function.compress.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.my.file.free.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * compress progress
 */

public class ArcProgress extends View {
    protected Paint textPaint;
    private Paint unfinishedArcPaint;
    private Paint bitmapPaint;
    private Paint suffixPaint;
    private Bitmap arcImage;
    private RectF arcBounds = new RectF();

    private float strokeWidth;
    private float tipTextSize;
    private float textSize;
    private int finishedStrokeColor;
    private int unfinishedStrokeColor;
    private int textColor;
    private float arcAngle;
    private int max;
    private float progress = 0;

    private final int defaultFinishedStrokeColor = Color.parseColor("#4384f8");
    private final int defaultUnfinishedStrokeColor = Color.parseColor("#e5e8ee");
    private final int defaultTextColor = Color.parseColor("#2d3b54");
    private final int defaultMax = 100;
    private final float defaultArcAngle = 360f;

    private final int minimumSize;

    /**
     * The default size of the progress text.
     */
    private float defaultTextSize;

    private final float defaultTipTextSize;

    private final float defaultTextOffset;

    private final float defaultOffset;
    /**
     * The default width of the arc.
     */
    private final float defaultStrokeWidth;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The defaults must exist before initAttributes, which falls back on them. initPaints runs
        // last so the paints pick up the values just read.
        minimumSize = (int) DensityUtils.dp2px(getResources(), 100);
        defaultTextSize = DensityUtils.sp2px(getResources(), 55);
        defaultTipTextSize = DensityUtils.sp2px(getResources(), 23);
        defaultTextOffset = DensityUtils.dp2px(getResources(), 4);
        defaultOffset = DensityUtils.sp2px(getResources(), 10);
        defaultStrokeWidth = DensityUtils.dp2px(getResources(), 12);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ArcProgress2, defStyleAttr, 0);
        initAttributes(attributes);
        attributes.recycle();

        initPaints();
    }

    protected void initAttributes(TypedArray attributes) {


        // Styleable entries are read by raw index, so these numbers must follow the declaration
        // order of ArcProgress2.
        finishedStrokeColor = attributes.getColor(5, defaultFinishedStrokeColor);
        unfinishedStrokeColor = attributes.getColor(4, defaultUnfinishedStrokeColor);
        textColor = attributes.getColor(7, defaultTextColor);
        textSize = attributes.getDimension(6, defaultTextSize);
        arcAngle = attributes.getFloat(1, defaultArcAngle);
        // Max is set before progress because setProgress wraps values above max. setMax ignores a
        // non-positive value.
        setMax(attributes.getInt(3, defaultMax));
        setProgress(attributes.getFloat(0, 0));
        strokeWidth = attributes.getDimension(2, defaultStrokeWidth);
        tipTextSize = attributes.getDimension(9, defaultTipTextSize);
        // The drawable must be a BitmapDrawable or the cast throws.
        arcImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_arc)).getBitmap();
    }

    protected void initPaints() {
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        suffixPaint = new TextPaint();
        suffixPaint.setColor(Color.parseColor("#2e3c55"));
        suffixPaint.setTextSize(DensityUtils.sp2px(getResources(), 15));
        suffixPaint.setAntiAlias(true);

        // One stroke paint serves both arcs; onDraw sets its colour before each drawArc.
        unfinishedArcPaint = new Paint();
        unfinishedArcPaint.setColor(defaultUnfinishedStrokeColor);
        unfinishedArcPaint.setAntiAlias(true);
        unfinishedArcPaint.setStrokeWidth(strokeWidth);
        unfinishedArcPaint.setStyle(Paint.Style.STROKE);
        unfinishedArcPaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
    }

    @Override
    public void invalidate() {
        // Rebuilding the paints here is what makes setter changes to text colour, text size and
        // stroke width visible. It also runs during construction, through setMax and setProgress.
        initPaints();
        super.invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.invalidate();
    }

    public float gettipTextSize() {
        return tipTextSize;
    }

    public void settipTextSize(float tipTextSize) {
        this.tipTextSize = tipTextSize;
        this.invalidate();
    }


    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Rounds to at most two decimals by going through text. US symbols keep the decimal point
        // a dot so Float.valueOf can parse it, e.g. 33.333 becomes 33.33.
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String p = decimalFormat.format(progress);
        this.progress = Float.valueOf(p);
        // Only values strictly above max wrap: with max 100, 150 becomes 50 while 100 stays 100.
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        this.invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Zero or negative values are ignored and the previous max stays.
        if (max > 0) {
            this.max = max;
            this.invalidate();
        }
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.invalidate();
    }


    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.invalidate();
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        this.invalidate();
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        this.invalidate();
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
        this.invalidate();
    }


    /**
     * The argument is not stored; the suffix drawn in onDraw is always built from max.
     */
    public void setSuffixText(String suffixText) {
        this.invalidate();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Both minimum dimensions are 100dp converted to pixels.
        return minimumSize;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return minimumSize;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Insets the oval by half the stroke so the stroke stays inside the view: width 200 and
        // stroke 12 give bounds from 6 to 194.
        arcBounds.set(strokeWidth / 2f, strokeWidth / 2f, width - strokeWidth / 2f, height - strokeWidth / 2f);

        float xOffset = (float) width / 2;
        float arcAngleOffset = (360F - arcAngle) / 2F;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Canvas angles run clockwise from 3 o'clock, so starting at 90 - arcAngle/2 centres the
        // arc on 6 o'clock. The default 360 starts at -90, the top.
        float rotation = 90 - arcAngle / 2;
        // The sweep is the progress fraction of arcAngle: progress 25 of max 100 on a 360 arc
        // gives 90 degrees, from 12 to 3 o'clock.
        float finishedSweepAngle = (progress / (float) getMax()) * arcAngle;
        float finishedStartAngle = (progress == 0) ? 0.01f : rotation;

        // draw unfinished
        unfinishedArcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(arcBounds, rotation, arcAngle, false, unfinishedArcPaint); //最底层

        // draw finished
        unfinishedArcPaint.setColor(finishedStrokeColor);
        canvas.drawArc(arcBounds, finishedStartAngle, finishedSweepAngle, false, unfinishedArcPaint); //进度层

        // draw text
        String text = String.valueOf((int) getProgress());//使用progress进度设置而非压缩项数设置

        float textWidth = 0;
        int imageX = 0;
        int imageY = 0;
        // The text is String.valueOf of the truncated progress, so 42.9 shows as 42. The string is
        // never empty, so this branch always runs.
        if (!TextUtils.isEmpty(text)) {
            //draw text
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            // descent + ascent is normally negative, so subtracting it in y moves the baseline
            // down by half that span, roughly centring the digits vertically.
            float textHeight = textPaint.descent() + textPaint.ascent();
            float y = (getHeight() - textHeight) / 2;
            textWidth = textPaint.measureText(text);
            float x = (getWidth() - textWidth) / 2;
            canvas.drawText(text, x, y, textPaint);

            // draw suffix
            suffixPaint.setTextSize(tipTextSize);
            String tipStr = String.valueOf(max + " Selected");
            // This baseline sits textHeight plus 29dp above the number's baseline and is centred
            // horizontally; it reads, for example, "12 Selected".
            canvas.drawText(tipStr, (getWidth() - suffixPaint.measureText(tipStr)) / 2, textHeight + y - DensityUtils.dp2px(getResources(), 29), suffixPaint);

            imageX = (int) ((getWidth() - arcImage.getWidth()) / 2f);
            // The image is centred horizontally with its top 34dp below the number's baseline.
            imageY = (int) (DensityUtils.dp2px(getResources(), 34) + y);
        }
        canvas.drawBitmap(arcImage, imageX, imageY, bitmapPaint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        // These keys must match the ones read in onRestoreInstanceState; tipTextSize is stored
        // under suffix_text_size.
        bundle.putFloat("stroke_width", getStrokeWidth());
        bundle.putFloat("suffix_text_size", gettipTextSize());
        bundle.putFloat("text_size", getTextSize());
        bundle.putInt("text_color", getTextColor());
        bundle.putFloat("progress", getProgress());
        bundle.putInt("max", getMax());
        bundle.putInt("finished_stroke_color", getFinishedStrokeColor());
        bundle.putInt("unfinished_stroke_color", getUnfinishedStrokeColor());
        bundle.putFloat("arc_angle", getArcAngle());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            strokeWidth = bundle.getFloat("stroke_width");
            tipTextSize = bundle.getFloat("suffix_text_size");
            textSize = bundle.getFloat("text_size");
            textColor = bundle.getInt("text_color");
            // Max is restored before progress so the wrap in setProgress uses the saved max.
            setMax(bundle.getInt("max"));
            setProgress(bundle.getFloat("progress"));
            finishedStrokeColor = bundle.getInt("finished_stroke_color");
            unfinishedStrokeColor = bundle.getInt("unfinished_stroke_color");
            arcAngle = bundle.getFloat("arc_angle");
            // The paints are rebuilt from the restored sizes and text colour; the arc colours are
            // applied later in onDraw.
            initPaints();
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
