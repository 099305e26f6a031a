/*
 * dispatchTouchEvent runs a small state machine over gesture. ACTION_DOWN resets it to NONE; a
 * second finger starts PINCH; a drag beyond the touch slop while zoomed starts PAN; lifting a
 * pinch finger gives DONE, which swallows the rest of that touch. Events are forwarded to the
 * child only while the state is NONE, mapped through the inverse of the drawing transform. Every
 * change to zoom, tx and ty goes through changed, which clamps them; dispatchDraw then applies
 * them. smoothZoomTo moves the same three values a step at a time through a self-posting Runnable.
 */
package coloring.book.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the PaintView and zooms it: a two-finger pinch scales around its focus point, a
 * one-finger drag pans while zoomed in, other single touches go to the child (mapped back to
 * its coordinates). A child point p is shown at translation + zoom * p.
 */
public class ZoomView extends FrameLayout {

    public interface ZoomViewListener {
        void onZoomStarted(float zoom, float zoomOriginX, float zoomOriginY);

        void onZooming(float zoom, float zoomOriginX, float zoomOriginY);

        void onZoomEnded(float zoom, float zoomOriginX, float zoomOriginY);

        void onZoomChanged(float zoom);
    }

    private static final float MAX_ZOOM = 4;
    /**
     * DONE keeps the finger left after a pinch from panning or drawing until the next ACTION_DOWN.
     */
    private static final int NONE = 0, PINCH = 1, PAN = 2, DONE = 3;

    private volatile ZoomViewListener listener;
    private volatile boolean dispatch;
    /**
     * Zoom 1 with no translation is the identity: the child is shown as is.
     */
    private float zoom = 1, tx, ty;
    private int gesture = NONE;
    /**
     * lastX and lastY hold the previous event's focus, the base for pinch and pan deltas.
     */
    private float downX, downY, lastX, lastY, startSpan, startZoom;
    private final int touchSlop;
    private Runnable smoothZoom;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(ZoomViewListener listener) {
        this.listener = listener;
    }

    /** Touches are ignored until this is called. */
    public void enableDispatch() {
        dispatch = true;
    }

    /** Animates towards the zoom that keeps view point (x, y) in place. */
    public void smoothZoomTo(final float targetZoom, float x, float y) {
        final float z = Math.max(1, Math.min(MAX_ZOOM, targetZoom));
        // With tx = x(1 - z), child point x is shown at tx + z * x = x. Example: x = 100 and z = 2
        // give tx = -100, and -100 + 200 = 100.
        final float targetX = x * (1 - z), targetY = y * (1 - z);
        // A running animation is cancelled first, so two Runnables never pull towards different
        // targets.
        removeCallbacks(smoothZoom);
        smoothZoom = new Runnable() {
            @Override
            public void run() {
                // Each step closes a third of the remaining gap. From zoom 1 to 2 the gap is
                // (2/3)^n, so 12 steps bring it under 0.01, and the values then snap to the
                // target.
                zoom += (z - zoom) / 3;
                tx += (targetX - tx) / 3;
                ty += (targetY - ty) / 3;
                boolean done = Math.abs(z - zoom) < 0.01f;
                if (done) {
                    zoom = z;
                    tx = targetX;
                    ty = targetY;
                }
                changed();
                if (!done) {
                    post(this);
                }
            }
        };
        post(smoothZoom);
    }

    /** Keeps zoom and translation in bounds, redraws and tells the listener. */
    private void changed() {
        zoom = Math.max(1, Math.min(MAX_ZOOM, zoom));
        // tx stays between width(1 - zoom) and 0, so the scaled content still covers the view's
        // own area. At width 1000 and zoom 2 that is -1000 to 0.
        tx = Math.min(0, Math.max(getWidth() * (1 - zoom), tx));
        ty = Math.min(0, Math.max(getHeight() * (1 - zoom), ty));
        invalidate();
        if (listener != null) {
            listener.onZoomChanged(zoom);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Translating before scaling draws child point p at tx + zoom * p, the mapping the touch
        // inverse relies on.
        canvas.translate(tx, ty);
        canvas.scale(zoom, zoom);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private static float span(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!dispatch) {
            // Returning false leaves ACTION_DOWN unconsumed, so the rest of that touch never comes
            // here.
            return false;
        }
        int action = ev.getActionMasked();
        // The focus is the middle of the first two fingers, or the one finger.
        float x = ev.getPointerCount() > 1 ? (ev.getX(0) + ev.getX(1)) / 2 : ev.getX();
        float y = ev.getPointerCount() > 1 ? (ev.getY(0) + ev.getY(1)) / 2 : ev.getY();
        // A new touch resets the gesture, so one that ended as DONE or PAN starts over.
        if (action == MotionEvent.ACTION_DOWN) {
            gesture = NONE;
            downX = x;
            downY = y;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() == 2 && gesture != PINCH) {
            cancelChild(ev);
            gesture = PINCH;
            // The span is kept at least 1, so fingers that start at the same point do not divide
            // by zero.
            startSpan = Math.max(1, span(ev));
            startZoom = zoom;
            if (listener != null) {
                listener.onZoomStarted(zoom, x, y);
            }
        } else if (action == MotionEvent.ACTION_MOVE && gesture == PINCH && ev.getPointerCount() > 1) {
            // Example: start span 200, now 400, start zoom 1, gives 2. Zoom is clamped to 1..4.
            float z = Math.max(1, Math.min(MAX_ZOOM, startZoom * span(ev) / startSpan));
            // Scales around the focus and follows its movement.
            tx = x - (lastX - tx) * z / zoom;
            ty = y - (lastY - ty) * z / zoom;
            zoom = z;
            changed();
            if (listener != null) {
                listener.onZooming(zoom, x, y);
            }
        } else if (action == MotionEvent.ACTION_MOVE && gesture == NONE && zoom > 1
                && Math.hypot(x - downX, y - downY) > touchSlop) {
            cancelChild(ev);
            gesture = PAN;
        } else if (action == MotionEvent.ACTION_MOVE && gesture == PAN) {
            // Panning follows the focus delta; changed then clamps it at the edges.
            tx += x - lastX;
            ty += y - lastY;
            changed();
        } else if (action == MotionEvent.ACTION_POINTER_UP && gesture == PINCH) {
            // Lifting either pinch finger ends the pinch, and the remaining finger does not pan.
            gesture = DONE;
            if (listener != null) {
                listener.onZoomEnded(zoom, x, y);
            }
        }
        if (gesture == NONE) {
            // The copy is transformed, so the event the caller owns stays unchanged, and the copy
            // is recycled after use.
            MotionEvent e = MotionEvent.obtain(ev);
            Matrix m = new Matrix();
            // This is the inverse of the drawing transform: p = (v - t) / zoom, translating first
            // and then scaling.
            m.setTranslate(-tx, -ty);
            m.postScale(1 / zoom, 1 / zoom);
            e.transform(m);
            super.dispatchTouchEvent(e);
            e.recycle();
        }
        // These are updated on every event, ACTION_DOWN included, so the first move's delta is
        // measured from the touch point.
        lastX = x;
        lastY = y;
        return true;
    }

    /** Ends the child's touch, as the fingers now zoom or pan. */
    private void cancelChild(MotionEvent ev) {
        MotionEvent e = MotionEvent.obtain(ev);
        // The child receives the same event as a cancel and ends its own touch.
        e.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(e);
        e.recycle();
    }
}
