package com.my.file.free.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.ScreenUtils;

/**
 * Draws a centred video icon onto a thumbnail, optionally dimming the whole thumbnail first.
 */

public class WatermarkTransformation extends BitmapTransformation {

    private final boolean withBorder;

    /**
     * Built once when the class loads and shared by every instance. TheApplication.getAppContext()
     * must return usable resources before the class is first used.
     */
    private static Bitmap  watermarkBitmap;
    private static Paint   paint;

    static {
        Bitmap srcBitmap = BitmapFactory.decodeResource(TheApplication.getAppContext().getResources(), R.drawable.ic_vido_shuiyin);

        int initWidth = srcBitmap.getWidth();
        int initHeight = srcBitmap.getHeight();

        int watermarkWidth = ScreenUtils.dpToPx(25);
        int watermarkHeight = ScreenUtils.dpToPx(25);

        Matrix matrix = new Matrix();
        float scaleW = ((float) watermarkWidth) / initWidth;
        float scaleH = ((float) watermarkHeight) / initHeight;

        // Scales each axis separately to a 25dp square, so a source that is not square is
        // stretched.
        matrix.postScale(scaleW, scaleH);
        watermarkBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, initWidth, initHeight,
            matrix, true);


        paint = new Paint();
        // The alpha 0x55 (about 33%) dims the thumbnail. Bitmaps drawn with this paint are also
        // partly transparent.
        paint.setColor(Color.parseColor("#55000000"));
        paint.setStyle(Paint.Style.FILL);
    }

    public WatermarkTransformation(Context context) {
        super(context);
        withBorder = true;
    }

    public WatermarkTransformation(Context context, boolean withBorder) {
        super(context);
        this.withBorder = withBorder;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return applyWatermark(toTransform);
    }

    @Override
    public String getId() {
        // Glide keys cached results by this id, so changing it orphans thumbnails already cached.
        // The variant without the dimming gets its own id.
        return withBorder ? "com.my.file.filemanager.ViodIconTransformation"
            : "com.my.file.filemanager.ViodIconTransformation.noBorder";
    }

    private Bitmap applyWatermark(Bitmap origin) {
        int width = origin.getWidth();
        int height = origin.getHeight();

        int w = watermarkBitmap.getWidth();
        int h = watermarkBitmap.getHeight();

        Canvas canvas = new Canvas(origin);

        canvas.drawBitmap(origin, 0, 0, paint);

        if (withBorder) {
            canvas.drawRect(0, 0, width, height, paint);
        }

        // Integer centring. A 200 px thumbnail with a 75 px icon gives x = 62. A thumbnail smaller
        // than the icon gives a negative offset and a clipped icon.
        canvas.drawBitmap(watermarkBitmap, (width - w)/2, (height - h)/2, null);

        return origin;
    }
}
