/*
 * Draws the palette and turns taps into choices. loadColors fills colors from a resource, onDraw
 * lays out two arrow areas and one equal cell per colour, and onTouchEvent maps a lifted finger
 * back onto the same layout. Both go through arrowWidth and cellWidth, so hit areas always match
 * what is drawn. A tap on a circle sets the ring first, then tells the OnColor listener.
 */
package coloring.book.engine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * One palette: a row of colour circles between a left and a right arrow. The chosen colour has
 * a ring; glitter palettes show white sparkles on their circles.
 */
public class CircleColorView extends View {

    public interface OnColor {
        void onColorChoosed(int color, boolean glitter);

        void onPageLeft();

        void onPageRight();
    }

    /**
     * Starts empty so drawing and touches work before loadColors: no circles are drawn and a tap
     * between the arrows does nothing.
     */
    private int[] colors = new int[0];
    private boolean glitter;
    /**
     * The ring needs both the colour and the glitter flag to match, so the same colour on a plain
     * and a glitter page is ringed on only one.
     */
    private int chosenColor;
    private boolean chosenGlitter;
    private OnColor onColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CircleColorView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
    }

    /** Reads the array resource "colors_" + palette. */
    public void loadColors(int palette) {
        int id = getResources().getIdentifier("colors_" + palette, "array", getContext().getPackageName());
        TypedArray typedArray = getResources().obtainTypedArray(id);
        colors = new int[typedArray.length()];
        for (int i = 0; i < colors.length; i++) {
            // Entries that are not defined read as 0.
            colors[i] = typedArray.getColor(i, 0);
        }
        // After recycle the TypedArray must not be read again, so all colours are copied first.
        typedArray.recycle();
        invalidate();
    }

    public void setGlitter(boolean glitter) {
        this.glitter = glitter;
        invalidate();
    }

    public void setPalletteColor(int color, boolean glitter) {
        chosenColor = color;
        chosenGlitter = glitter;
        invalidate();
    }

    public void setOnColor(OnColor onColor) {
        this.onColor = onColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always 56dp, whatever the parent asks; at density 2 that is 112 px.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (56 * density));
    }

    /** The width of each arrow area at the ends. */
    private float arrowWidth() {
        return getHeight() / 2f;
    }

    private float cellWidth() {
        // Example: 1080 px wide and 112 high leaves 1080 - 2 * 56 = 968 px, so 8 colours get 121
        // px cells. The max keeps an empty palette from dividing by zero.
        return (getWidth() - 2 * arrowWidth()) / Math.max(1, colors.length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float a = arrowWidth(), cell = cellWidth(), cy = getHeight() / 2f;
        // The circle spans 80% of the smaller of cell and height, leaving a gap; 121 by 112 gives
        // a radius of 44.8 px.
        float radius = Math.min(cell, getHeight()) * 0.4f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        Path arrows = new Path();
        // Each arrow is an open chevron from 0.3a to 0.7a across and a/3 above and below the
        // centre; filling it closes the shape.
        arrows.moveTo(a * 0.7f, cy - a / 3);
        arrows.lineTo(a * 0.3f, cy);
        arrows.lineTo(a * 0.7f, cy + a / 3);
        arrows.moveTo(getWidth() - a * 0.7f, cy - a / 3);
        arrows.lineTo(getWidth() - a * 0.3f, cy);
        arrows.lineTo(getWidth() - a * 0.7f, cy + a / 3);
        canvas.drawPath(arrows, paint);
        for (int i = 0; i < colors.length; i++) {
            float cx = a + cell * (i + 0.5f);
            // The style is reset on every circle because the ring of an earlier circle left the
            // shared paint on STROKE.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius, paint);
            if (glitter) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(cx - radius / 3, cy - radius / 3, radius / 8, paint);
                canvas.drawCircle(cx + radius / 3, cy + radius / 5, radius / 10, paint);
            }
            // The ring sits 4dp outside the circle and is drawn over it.
            if (colors[i] == chosenColor && glitter == chosenGlitter) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3 * density);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(cx, cy, radius + 4 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lifted finger acts, so a slide ends on the place where it is released.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onColor != null) {
            float x = event.getX();
            if (x < arrowWidth()) {
                onColor.onPageLeft();
            } else if (x > getWidth() - arrowWidth()) {
                onColor.onPageRight();
            } else if (colors.length > 0) {
                // Example: x = 600 gives (600 - 56) / 121 = 4.5, so colour 4; the min keeps a
                // float rounding just short of the right arrow inside the array.
                int i = Math.min(colors.length - 1, (int) ((x - arrowWidth()) / cellWidth()));
                setPalletteColor(colors[i], glitter);
                onColor.onColorChoosed(colors[i], glitter);
            }
        }
        // Every event is consumed, ACTION_DOWN included; without that the view would not receive
        // the matching ACTION_UP.
        return true;
    }
}
