// Small replacement for the outside Aviary (feather) library piece, written from its callers: a sticker bitmap decoded from a stream and drawn scaled
// into its bounds. A stream that gives no bitmap makes the constructor throw NullPointerException.
package com.aviary.android.feather.library.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;

import java.io.InputStream;

public class StickerDrawable extends FeatherDrawable {
    private final Bitmap mBitmap;
    private final int mWidth, mHeight;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public StickerDrawable(Resources res, InputStream stream, String label, String type) {
        mBitmap = BitmapFactory.decodeStream(stream);
        mWidth = mBitmap.getWidth();
        mHeight = mBitmap.getHeight();
    }

    public void setAntiAlias(boolean value) {
        mPaint.setAntiAlias(value);
    }

    public void setDropShadow(boolean value) {
        mPaint.setShadowLayer(value ? 4 : 0, 2, 2, 0x80000000);
    }

    public int getBitmapWidth() {
        return mWidth;
    }

    @Override public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override public float getCurrentWidth() {
        return mWidth;
    }

    @Override public float getCurrentHeight() {
        return mHeight;
    }

    @Override public void draw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
    }

    @Override public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
