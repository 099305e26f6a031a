// Small replacement for the outside "sage" game engine, written from its callers: a bitmap drawn centred on mX, mY.
package sage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public abstract class Sprite extends GameObject {
    private static final int DEFAULT_SIZE = 64;

    /** Centre of the sprite in view pixels. */
    public float mX;
    public float mY;
    protected final int mWidth;
    protected final int mHeight;
    private final Bitmap mBitmap;

    public Sprite(GameEngine gameEngine, int drawableRes, BodyType bodyType) {
        Drawable drawable = gameEngine.mActivity.getResources().getDrawable(drawableRes, null);
        if (drawable instanceof BitmapDrawable) {
            mBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(mBitmap));
        }
        mWidth = mBitmap.getWidth();
        mHeight = mBitmap.getHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mX - mWidth / 2f, mY - mHeight / 2f, null);
    }
}
