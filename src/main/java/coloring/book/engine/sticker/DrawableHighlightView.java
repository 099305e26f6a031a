package coloring.book.engine.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.aviary.android.feather.headless.utils.IDisposable;
import com.aviary.android.feather.library.graphics.drawable.FeatherDrawable;

/**
 * One sticker over the image: its drawable fills a rectangle in view coordinates. When selected
 * it shows a frame, a delete button on the top-left corner (only when a delete listener is set)
 * and, when scaling is enabled, a scale handle on the bottom-right corner.
 */
public class DrawableHighlightView implements IDisposable {

    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    public interface OnFlipClickListener {
        void onFlipClick();
    }

    public interface OnApplyClickListener {
        void onApplyClick();
    }

    /**
     * The overlay keeps one of these as its touch mode, so the four values must stay distinct.
     */
    static final int HIT_NONE = 0, HIT_BODY = 1, HIT_DELETE = 2, HIT_SCALE = 3;

    /**
     * Treated as pixels until setup() multiplies it by the screen density.
     */
    private static final float HANDLE_RADIUS_DP = 12;

    // The view the sticker belongs to; ShapeService passes null. The style and the flag are taken
    // for the callers' signature: no attributes are read from the style.
    private View mParent;
    private FeatherDrawable mContent;
    final RectF mRect = new RectF();
    private boolean mSelected, mScaleEnabled;
    private int mAlpha = 255;
    private float mRadius = HANDLE_RADIUS_DP;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnDeleteClickListener mDeleteListener;
    private OnFlipClickListener mFlipListener;
    private OnApplyClickListener mApplyListener;

    public DrawableHighlightView(View context, int styleId, FeatherDrawable content, boolean keepAspect) {
        mParent = context;
        mContent = content;
    }

    /**
     * cropRect is given in the coordinates that matrix maps to view coordinates.
     */
    public void setup(Context context, Matrix matrix, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
        // Example: at density 2 the radius is 24 px, and near() accepts touches up to 36 px from a
        // corner.
        mRadius = HANDLE_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        // mapRect writes into mRect, so this replaces any earlier position rather than adding to
        // it.
        matrix.mapRect(mRect, cropRect);
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidate();
    }

    /**
     * Swaps the drawable, keeping the centre and width; the height follows the new drawable's
     * aspect.
     */
    public void changeContent(FeatherDrawable content) {
        mContent = content;
        // Example: a rect 200 wide and a 50x100 drawable give h = 400, so the inset is -100 and
        // the rect grows by 100 above and below.
        float h = mRect.width() * content.getCurrentHeight() / content.getCurrentWidth();
        mRect.inset(0, (mRect.height() - h) / 2);
        invalidate();
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mDeleteListener = listener;
    }

    public void setOnFlipClickListener(OnFlipClickListener listener) {
        mFlipListener = listener;
    }

    public void setOnApplyClickListener(OnApplyClickListener listener) {
        mApplyListener = listener;
    }

    @Override
    public void dispose() {
        // After this, draw() must not run, since mContent is null; remove the view from its
        // overlay first.
        mParent = null;
        mContent = null;
        mDeleteListener = null;
        mFlipListener = null;
        mApplyListener = null;
    }

    void setSelected(boolean selected) {
        mSelected = selected;
    }

    boolean isSelected() {
        return mSelected;
    }

    void onDeleteClick() {
        if (mDeleteListener != null) mDeleteListener.onDeleteClick();
    }

    void onApplyClick() {
        if (mApplyListener != null) mApplyListener.onApplyClick();
    }

    /** What lies under (x, y): a handle of the selected view, its body, or nothing. */
    int getHit(float x, float y) {
        // Handles count only while selected. They are tested before the body, so a corner touch
        // inside the rect still hits the handle.
        if (mSelected) {
            // Delete is tested before scale; on a rect small enough for both zones to overlap,
            // delete wins.
            if (mDeleteListener != null && near(x, y, mRect.left, mRect.top)) return HIT_DELETE;
            if (mScaleEnabled && near(x, y, mRect.right, mRect.bottom)) return HIT_SCALE;
        }
        return mRect.contains(x, y) ? HIT_BODY : HIT_NONE;
    }

    private boolean near(float x, float y, float cx, float cy) {
        // The hit zone reaches half a radius past the drawn circle: a 24 px radius accepts touches
        // up to 36 px away.
        return Math.hypot(x - cx, y - cy) <= mRadius * 1.5f;
    }

    void moveBy(float dx, float dy) {
        mRect.offset(dx, dy);
    }

    /** Scales about the centre, keeping the aspect, so that the bottom-right corner follows (x, y). */
    void scaleTo(float x, float y) {
        float cx = mRect.centerX(), cy = mRect.centerY();
        // s is the touch distance from the centre over the half diagonal; half sides 30 and 40
        // (half diagonal 50) and a touch 100 away give s = 2.
        float s = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(mRect.width() / 2, mRect.height() / 2));
        // The half width never drops below the handle radius, so the rect cannot collapse; the
        // height keeps the old aspect.
        float hw = Math.max(mRect.width() * s / 2, mRadius), hh = hw * mRect.height() / mRect.width();
        mRect.set(cx - hw, cy - hh, cx + hw, cy + hh);
    }

    void transform(Matrix matrix) {
        // With rotation or skew, mapRect keeps the bounding box of the mapped rect.
        matrix.mapRect(mRect);
    }

    void draw(Canvas canvas) {
        // Rounded only when drawing; mRect keeps float positions, so many small moves do not
        // drift.
        mContent.setBounds(Math.round(mRect.left), Math.round(mRect.top), Math.round(mRect.right), Math.round(mRect.bottom));
        mContent.setAlpha(mAlpha);
        mContent.draw(canvas);
        if (!mSelected) return;
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke follows the handle size: a 24 px radius gives a 4 px line.
        mPaint.setStrokeWidth(mRadius / 6);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mRect, mPaint);
        if (mDeleteListener != null) {
            // Drawn only when a listener is set, matching the hit test in getHit.
            drawHandle(canvas, mRect.left, mRect.top, Color.RED);
            float d = mRadius / 2;
            // An X half a radius each way; mPaint is still the white stroke that drawHandle leaves
            // it in.
            canvas.drawLine(mRect.left - d, mRect.top - d, mRect.left + d, mRect.top + d, mPaint);
            canvas.drawLine(mRect.left - d, mRect.top + d, mRect.left + d, mRect.top - d, mPaint);
        }
        if (mScaleEnabled) {
            drawHandle(canvas, mRect.right, mRect.bottom, Color.BLUE);
        }
    }

    /**
     * Ends with mPaint as a white stroke, which the delete cross drawn after it relies on.
     */
    private void drawHandle(Canvas canvas, float cx, float cy, int color) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        canvas.drawCircle(cx, cy, mRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, mRadius, mPaint);
    }

    private void invalidate() {
        // Without a parent nothing is redrawn here.
        if (mParent != null) mParent.invalidate();
    }
}
