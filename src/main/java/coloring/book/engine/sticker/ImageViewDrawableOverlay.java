/*
 * Keeps an ordered list of stickers and two references into it: the selected one, and the one the
 * current gesture grabbed. A gesture is claimed on ACTION_DOWN. The later move, up and cancel
 * events act on that sticker only while it stays set, and otherwise go to the zoom view. Selection
 * changes go through setSelectedHighlightView so that each sticker's own flag matches mSelected.
 * When stickers scale with the content, each image-matrix change becomes a relative transform
 * applied to all of them.
 */
package coloring.book.engine.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The image view with stickers (DrawableHighlightViews) drawn over it, last added on top. A touch
 * on a sticker selects it and drags it; on the selected sticker's handles it deletes (on release)
 * or scales it. Other touches go to the image zoom, and a touch down on empty space deselects
 * unless single selection is forced.
 */
public class ImageViewDrawableOverlay extends ImageViewTouch2 implements DropTarget {

    private final List<DrawableHighlightView> mOverlays = new ArrayList<>();
    /**
     * mSelected is the sticker drawn with its frame and handles. mTouched is the sticker grabbed
     * by the current gesture; it is null between gestures and when the gesture went to the zoom
     * view.
     */
    private DrawableHighlightView mSelected, mTouched;
    /**
     * Holds one of DrawableHighlightView's HIT_ constants and decides what ACTION_MOVE does:
     * scale, move, or nothing for a delete press.
     */
    private int mTouchMode;
    /**
     * Last pointer position, so each move applies only the step since the previous event, not the
     * distance since the press.
     */
    private float mLastX, mLastY;
    private boolean mForceSingleSelection, mScaleWithContent;
    private DropTargetListener mDropTargetListener;
    /**
     * The image matrix seen at the previous change; it starts as identity.
     */
    private final Matrix mLastMatrix = new Matrix();

    public ImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHighlightView(DrawableHighlightView hv) {
        mOverlays.add(hv);
        invalidate();
    }

    public void removeHightlightView(DrawableHighlightView hv) {
        // The selection is cleared only when the removed view was the selected one, so mSelected
        // never points at a sticker that is no longer drawn or hit-tested.
        if (mOverlays.remove(hv) && hv == mSelected) setSelectedHighlightView(null);
        invalidate();
    }

    public void setSelectedHighlightView(DrawableHighlightView hv) {
        if (mSelected != null) mSelected.setSelected(false);
        mSelected = hv;
        if (hv != null) hv.setSelected(true);
        invalidate();
    }

    public int getHighlightCount() {
        return mOverlays.size();
    }

    public DrawableHighlightView getHighlightViewAt(int index) {
        return mOverlays.get(index);
    }

    /** Removes and returns the last added view, or null when there is none. */
    public DrawableHighlightView popHighlightView() {
        if (mOverlays.isEmpty()) return null;
        DrawableHighlightView hv = mOverlays.get(mOverlays.size() - 1);
        // Going through removeHightlightView also drops the selection when the popped view was
        // selected.
        removeHightlightView(hv);
        return hv;
    }

    public void clearOverlays() {
        // Deselecting first resets the selected sticker's own flag while this view still holds a
        // reference to it.
        setSelectedHighlightView(null);
        mOverlays.clear();
        invalidate();
    }

    /** When true, a touch on empty space keeps the current selection. */
    public void setForceSingleSelection(boolean value) {
        mForceSingleSelection = value;
    }

    @Override
    public void setDropTargetListener(DropTargetListener listener) {
        mDropTargetListener = listener;
    }

    /** When true, stickers follow the image as it is zoomed or panned. */
    public void setScaleWithContent(boolean value) {
        mScaleWithContent = value;
    }

    @Override
    protected void onImageMatrixChanged() {
        super.onImageMatrixChanged();
        Matrix now = getImageViewMatrix();
        Matrix delta = new Matrix();
        // The delta maps old view coordinates to new ones: the inverse of the old matrix, followed
        // by the new one. For example, a pure zoom from scale 1 to scale 2 gives a delta of scale
        // 2, which doubles each sticker's rectangle. When the old matrix cannot be inverted, the
        // stickers stay where they are.
        if (mScaleWithContent && mLastMatrix.invert(delta)) {
            delta.postConcat(now);
            for (DrawableHighlightView hv : mOverlays) hv.transform(delta);
        }
        // Stored even when stickers do not scale with the content, so that turning the option on
        // later measures changes from the current matrix.
        mLastMatrix.set(now);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // List order is paint order, so later stickers cover earlier ones. The reverse loop in
        // onTouchEvent therefore hit-tests the topmost sticker first.
        for (DrawableHighlightView hv : mOverlays) hv.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouched = null;
                // the selected view's handles come first: they may lie outside every body
                int hit = mSelected != null ? mSelected.getHit(x, y) : DrawableHighlightView.HIT_NONE;
                if (hit == DrawableHighlightView.HIT_DELETE || hit == DrawableHighlightView.HIT_SCALE) {
                    mTouched = mSelected;
                    mTouchMode = hit;
                }
                // Searched from the end so the topmost sticker under the finger wins. The loop
                // stops at the first hit and is skipped entirely when a handle was already hit.
                for (int i = mOverlays.size() - 1; i >= 0 && mTouched == null; i--) {
                    if (mOverlays.get(i).getHit(x, y) != DrawableHighlightView.HIT_NONE) {
                        mTouched = mOverlays.get(i);
                        mTouchMode = DrawableHighlightView.HIT_BODY;
                    }
                }
                if (mTouched == null) {
                    // The apply callback runs after deselection, so the sticker's selected flag is
                    // already false when the listener is called.
                    if (mSelected != null && !mForceSingleSelection) {
                        DrawableHighlightView old = mSelected;
                        setSelectedHighlightView(null);
                        old.onApplyClick();
                    }
                    // A press on empty space goes to the zoom view. mTouched stays null, so the
                    // rest of that gesture goes there too.
                    return super.onTouchEvent(event);
                }
                // Touching a sticker's body selects it at once, so its handles respond on the next
                // press.
                if (mTouched != mSelected) setSelectedHighlightView(mTouched);
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The break leads to the zoom view's handler at the end of the method.
                if (mTouched == null) break;
                // A delete press grabs the sticker but moves nothing: only HIT_SCALE and HIT_BODY
                // change its rectangle.
                if (mTouchMode == DrawableHighlightView.HIT_SCALE) mTouched.scaleTo(x, y);
                else if (mTouchMode == DrawableHighlightView.HIT_BODY) mTouched.moveBy(x - mLastX, y - mLastY);
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouched == null) break;
                DrawableHighlightView hv = mTouched;
                mTouched = null;
                // Delete fires only on a real release that is still over the delete handle. A
                // cancel, or sliding off the handle before lifting, drops the click.
                if (mTouchMode == DrawableHighlightView.HIT_DELETE && event.getActionMasked() == MotionEvent.ACTION_UP
                        && hv.getHit(x, y) == DrawableHighlightView.HIT_DELETE) {
                    hv.onDeleteClick();
                }
                return true;
            default:
                // Other actions, such as extra pointers, are consumed while a sticker is grabbed,
                // so they never reach the zoom view.
                if (mTouched != null) return true;
        }
        return super.onTouchEvent(event);
    }
}
