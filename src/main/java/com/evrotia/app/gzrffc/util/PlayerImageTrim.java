/*
 * Returns a copy of a player photo with triangular notches cut from its top-left, top-right and
 * bottom-left corners, leaving those areas transparent. The notch size is defined on a 108x130
 * reference image and scaled to the actual bitmap separately for each axis.
 */
package com.evrotia.app.gzrffc.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 球员照片修剪，剪去左上、右上、左下三个角
 */
public class PlayerImageTrim implements ImageTrim {

    // 标准图片尺寸
    private static final float WIDTH = 108;
    /**
     * WIDTH and HEIGHT give the reference size, and LENGTH is the leg of each cut triangle at that
     * size.
     */
    private static final float HEIGHT = 130;
    private static final float LENGTH = 12;

    @Override
    public Bitmap trim(Bitmap dstBitmap) {
        int width = dstBitmap.getWidth();
        int height = dstBitmap.getHeight();
        float multipleWidth = width / WIDTH;
        float multipleHeight = height / HEIGHT;
        // For example, a 216x260 photo gives factors of 2 and 2, so each triangle has legs of 24
        // pixels.
        int length = (int) (LENGTH * multipleWidth);
        int height_length = (int) (LENGTH * multipleHeight);
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(mBitmap);
        mCanvas.drawBitmap(dstBitmap, 0, 0, null);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // CLEAR makes each drawn path erase pixels to transparent rather than paint over them.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Path mPath = new Path();
        // 上边
        mPath.moveTo(0, 0);
        mPath.lineTo(length, 0);
        mPath.lineTo(0, height_length);
        mPath.close();
        mCanvas.drawPath(mPath, mPaint);
        // Reset so the next triangle is not drawn together with the previous one.
        mPath.reset();
        mPath.moveTo(width, 0);
        mPath.lineTo(width, height_length);
        mPath.lineTo(width - length, 0);
        mPath.close();
        mCanvas.drawPath(mPath, mPaint);
        mPath.reset();
        // 下边
        mPath.moveTo(0, height);
        mPath.lineTo(length, height);
        mPath.lineTo(0, height - height_length);
        mPath.close();
        mCanvas.drawPath(mPath, mPaint);
        return mBitmap;
    }

}
