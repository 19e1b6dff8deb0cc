/*
 * Draws a circular gauge with two animated sine waves whose height follows a 0–100 progress value.
 * onSizeChanged must run before the first draw, because it sizes the off-screen buffer and
 * computes the wave frequency and horizontal bounds. startWave posts WaveTicker on the UI thread;
 * each tick advances both phases, rebuilds the two paths from the current progress and
 * invalidates. onDraw paints the circle into the buffer, then fills both paths with SRC_IN so the
 * water only appears inside the circle. Colour and progress setters only store values; the running
 * ticker makes them visible.
 */
package com.my.file.free.function.brightestflashlightpro.widget.wave;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

import unnamed.DisplayUtil;

public class WaveView extends View {
    @ColorInt
    public static final int orangeColor = TheApplication.getColorCompat(R.color.orange);
    @ColorInt
    public static final int orangeDarkColor = TheApplication.getColorCompat(R.color.orange_dark);
    /**
     * Wave height in pixels: 2 in the layout editor, otherwise 1.4 dp converted for the device.
     * Crests span from waterLevelY to waterLevelY plus twice this.
     */
    private final int amplitude = isInEditMode() ? 2 : DisplayUtil.dpToPx(TheApplication.getAppContext(), 1.4f);
    private int progress = 0;
    /**
     * Top of the wave band in buffer pixels, recomputed on every path rebuild.
     */
    private int waterLevelY;
    @ColorInt
    private int aboveWaveColor = orangeColor;
    @ColorInt
    private int blowWaveColor = orangeDarkColor;
    private Paint wavePaint = new Paint();
    private Path abovePath = new Path();
    private Path blowPath = new Path();
    /**
     * Radians added to both phases per tick. At about 60 ticks a second, the waves shift by
     * roughly 1.8 rad each second.
     */
    private float waveSpeed = 0.03f;
    private float waveLengthRatio = 1.2f;
    private float firstPhase = 0;
    /**
     * Starts the lower wave slightly out of phase with the upper one, so the two curves never
     * coincide.
     */
    private float secondPhase = amplitude * 0.2f;
    private float waveLength;
    private double waveFrequency;
    private int left;
    private int right;
    /**
     * SRC_IN keeps only destination pixels that already hold the circle and gives them the wave
     * colour, which clips the water to the disc.
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private RectF waveRect = new RectF();
    private int circleRadius;
    private Paint circlePaint;
    private WaveView.WaveTicker waveTicker;
    /**
     * Off-screen surface reused every frame. It is allocated in onSizeChanged at content size,
     * that is, without padding.
     */
    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;
    private int width;
    private int height;

    public WaveView(Context context) {
        super(context);
        this.initialize();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize();
    }

    @TargetApi(21)
    public WaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initialize();
    }

    private void initialize() {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.circlePaint = new Paint(1);
        this.circlePaint.setDither(true);
        this.circlePaint.setStyle(Paint.Style.FILL);
        this.circlePaint.setColor(-1998725667);
        this.wavePaint.setDither(true);
        this.wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.wavePaint.setAntiAlias(true);
        // A single ticker instance is shared by startWave, stopWave and the visibility callback,
        // so removeCallbacks can always find it.
        this.waveTicker = new WaveView.WaveTicker();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Ticks stop when the window is hidden, but nothing here reposts them when it becomes
        // visible again; startWave must be called again.
        if (visibility != VISIBLE) {
            this.removeCallbacks(this.waveTicker);
        }

    }

    public void startWave() {
        // Removing before posting keeps at most one tick chain running, even if startWave is
        // called repeatedly.
        this.removeCallbacks(this.waveTicker);
        this.post(this.waveTicker);
    }

    public void stopWave() {
        this.removeCallbacks(this.waveTicker);
    }

    private void buildWavePaths() {
        float x = 0.0F;
        this.abovePath.reset();
        this.blowPath.reset();
        this.getWaveOffset();
        // The level is the inverted progress fraction of the content height, clamped so a full
        // wave stays inside. With height 200 and progress 30, the level is 0.7 × 200 = 140.
        // Progress 100 gives 0, which is raised to amplitude.
        float waterLevelRatio = 1.0F - (float) this.progress / 100.0F;
        this.waterLevelY = (int) (waterLevelRatio * (float) this.height);
        this.waterLevelY = Math.max(this.amplitude, Math.min(this.waterLevelY, this.height - this.amplitude));
        this.abovePath.moveTo((float) this.left, (float) this.waterLevelY);

        // Samples the sine every 20 px, connecting the points with straight segments. right
        // already includes an extra 20 px, so the last sample falls past the right edge.
        for (; x <= (float) this.right; x += 20.0F) {
            float y = (float) ((double) this.amplitude * Math.sin((double) x * this.waveFrequency + (double) this.firstPhase) + (double) this.amplitude) + (float) this.waterLevelY;
            this.abovePath.lineTo(x, y);
        }

        // Closes the shape down to the bottom edge, so the area under the curve is filled as
        // water.
        this.abovePath.lineTo((float) this.right, (float) this.getBottom());
        this.abovePath.lineTo((float) this.left, (float) this.getBottom());
        this.abovePath.close();
        this.blowPath.moveTo((float) this.left, (float) this.waterLevelY);

        // The lower wave uses the same level and amplitude and differs only in secondPhase.
        for (x = 0.0F; x <= (float) this.right; x += 20.0F) {
            float y = (float) ((double) this.amplitude * Math.sin((double) x * this.waveFrequency + (double) this.secondPhase) + (double) this.amplitude) + (float) this.waterLevelY;
            this.blowPath.lineTo(x, y);
        }

        this.blowPath.lineTo((float) this.right, (float) this.getBottom());
        this.blowPath.lineTo((float) this.left, (float) this.getBottom());
        this.blowPath.close();
    }

    private void getWaveOffset() {
        // Both phases grow by waveSpeed on every path rebuild, which makes the waves move
        // sideways.
        if (this.secondPhase > Float.MAX_VALUE) {
            this.secondPhase = 0.0F;
        } else {
            this.secondPhase += this.waveSpeed;
        }

        if (this.firstPhase > Float.MAX_VALUE) {
            this.firstPhase = 0.0F;
        } else {
            this.firstPhase += this.waveSpeed;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w - this.getPaddingLeft() - this.getPaddingRight();
        this.height = h - this.getPaddingBottom() - this.getPaddingTop();
        float circleRadius = (float) Math.min(this.width, this.height) / 2.0F;
        this.circleRadius = Math.max(0, (int) circleRadius);
        // One sine period spans 1.2 view widths. For a 500 px wide view, waveLength is 600 and the
        // frequency is 2π / 600 ≈ 0.0105 rad per pixel.
        this.waveLength = (float) this.getWidth() * this.waveLengthRatio;
        this.waveFrequency = 6.283185307179586D / (double) this.waveLength;
        this.left = this.getPaddingLeft();
        this.right = (int) ((float) (this.getWidth() - this.getPaddingRight()) + 20.0F);
        this.waveRect.set((float) this.getPaddingLeft(), (float) this.getPaddingTop(), (float) (this.getPaddingLeft() + this.width), (float) (this.getPaddingTop() + this.height));
        // Bitmap.createBitmap rejects a zero or negative size, so padding must leave a positive
        // content area.
        this.bufferBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        this.bufferCanvas = new Canvas(this.bufferBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the previous frame to fully transparent; otherwise the old wave pixels would stay
        // in the buffer.
        this.bufferBitmap.eraseColor(Color.parseColor("#00000000"));
        // The circle must be drawn first, because SRC_IN in the following draws only keeps pixels
        // it has covered.
        this.bufferCanvas.drawCircle((float) this.width / 2.0F, (float) this.height / 2.0F, (float) this.circleRadius, this.circlePaint);
        this.wavePaint.setXfermode(this.xfermode);
        // The lower wave is drawn first, so the upper wave paints over it where they overlap.
        // Until the ticker has run once, both paths are empty and only the circle shows.
        this.wavePaint.setColor(this.blowWaveColor);
        this.bufferCanvas.drawPath(this.blowPath, this.wavePaint);
        this.wavePaint.setColor(this.aboveWaveColor);
        this.bufferCanvas.drawPath(this.abovePath, this.wavePaint);
        canvas.save();
        // The buffer is in content coordinates, so it is shifted by the padding to line up with
        // the view.
        canvas.translate((float) this.getPaddingLeft(), (float) this.getPaddingTop());
        canvas.drawBitmap(this.bufferBitmap, 0.0F, 0.0F, null);
        canvas.restore();
    }

    public void setAboveWaveColor(int aboveWaveColor) {
        if (this.aboveWaveColor != aboveWaveColor) {
            this.aboveWaveColor = aboveWaveColor;
        }

    }

    public void setBlowWaveColor(int blowWaveColor) {
        if (this.blowWaveColor != blowWaveColor) {
            this.blowWaveColor = blowWaveColor;
        }

    }

    /**
     * Values from 0 to 100 are stored as given. Anything outside is clamped to 5–95, so -10
     * becomes 5 and 150 becomes 95. The level is used at the next path rebuild.
     */
    public void setProgress(int progress) {
        if (progress >= 0 && progress <= 100) {
            this.progress = progress;
        } else {
            this.progress = Math.max(5, Math.min(95, progress));
        }

    }

    public int getProgress() {
        return this.progress;
    }

    // Rebuilds the wave paths and redraws about every 16 ms
    private class WaveTicker implements Runnable {
        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            WaveView.this.buildWavePaths();
            WaveView.this.invalidate();
            // Subtracts the time spent on this tick from 16 ms, flooring at zero. A rebuild that
            // took 5 ms waits 11 ms; one that took 20 ms reposts immediately.
            long delay = 16L - (System.currentTimeMillis() - startTime);
            WaveView.this.postDelayed(this, delay >= 0L ? delay : 0L);
        }
    }
}
