/*
 * Draws a fixed sample stroke that previews the current brush, color and width. Each setter stores
 * its value and calls changeMagicPaint, which rebuilds the list of paints from scratch for the
 * selected brush, then invalidates the view. onDraw rebuilds the sample path from fractions of the
 * view's current size through touch_start and touch_move, then strokes that one path once per
 * paint in list order. Because the path is recomputed on every draw, it follows the size the view
 * gets at layout. getMagicPaint hands out the live paint list so callers can copy the brush
 * settings.
 */
package coloring.book.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bramerel.editor.games.cute.dolls.coloring.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PreviewView extends View {
    /**
     * Brush ids accepted by setBrush. changeMagicPaint has a switch case for most of them.
     * BRUSH_NORMAL, BRUSH_ERASE and any unknown id keep the single plain stroke, and BRUSH_NEON is
     * handled only after the switch.
     */
    public static final int BRUSH_NEON = 1;
    public static final int BRUSH_NORMAL = 0;
    public static final int BRUSH_DASH = 2;
    public static final int BRUSH_BLUR = 3;
    public static final int BRUSH_ALPHA = 4;
    public static final int BRUSH_GLOW = 5;
    public static final int BRUSH_SOFT = 6;
    public static final int BRUSH_STARLINE = 7;
    public static final int BRUSH_CANDY = 8;
    public static final int BRUSH_RAINBOW = 9;
    public static final int BRUSH_TRIANGLELINE = 10;
    public static final int BRUSH_LINE = 11;
    public static final int BRUSH_DROPSHADOW = 12;
    public static final int BRUSH_STAR = 13;
    public static final int BRUSH_HEART = 14;
    public static final int BRUSH_TRIANGLE = 15;
    public static final int BRUSH_CIRCLE = 16;

    public static final int BRUSH_ERASE = -1;

    /**
     * Store the current size of stroke
     */
    private float strokeWidth;
    /**
     * Store the current color for Pencil
     */
    private int color;

    private Context context;

    /**
     * The brush is the pencil style
     */
    private int brushNumber;

    /**
     * Last point accepted into the path, in pixels. touch_move measures movement from it and uses
     * it as the control point of the next curve.
     */
    private float mX, mY;
    /**
     * Minimum movement in pixels along either axis before touch_move adds a curve segment.
     */
    private static final float TOUCH_TOLERANCE = 4;


    /**
     * Paints that stroke the same path in list order, so later entries draw on top of earlier
     * ones. After changeMagicPaint it holds between one and five paints, depending on the brush.
     */
    private List<Paint> magicPaint = new ArrayList<>();
    /**
     * The line or shape that will be drawn into the canvas
     */
    private Path path;

    private float sx;
    private float sy;

    /**
     * These defaults are set first, but initMagicPaint then replaces the width and color and
     * builds the paints. The values that take effect are therefore the density-based width and the
     * pencilColor resource.
     */
    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        strokeWidth = 8;
        color = Color.RED;
        brushNumber = BRUSH_NORMAL;
        this.context = context;

        initMagicPaint();
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        path = new Path();
        strokeWidth = 8f;
        color = Color.RED;
        brushNumber = BRUSH_NORMAL;

        this.context = context;

        initMagicPaint();
    }

    public PreviewView(Context context) {
        this(context, null);

        initMagicPaint();
    }

    /**
     * The width is density times 4, e.g. 8 px at density 2 or 12 px at density 3. The path built
     * here uses getWidth and getHeight, which are zero before layout, so no curve is added until
     * onDraw rebuilds it.
     */
    private void initMagicPaint() {
        float scale = getResources().getDisplayMetrics().density;
        strokeWidth = scale * 4f * 2 * 0.5f;
        magicPaint.clear();
        magicPaint.add(new Paint());
        color = getResources().getColor(R.color.pencilColor);
        calcPath();
        changeMagicPaint();
    }

    /**
     * Builds the sample wave from five points given as fractions of the width and height. In a 300
     * x 270 view the start is (33.5, 88), and the next point (66, 190) is 32.5 px away, so a curve
     * to their midpoint (49.75, 139) is added. Each curve ends halfway to its point, so the line
     * stops midway between the fourth and fifth points.
     */
    private void calcPath() {
        // The reset is needed because onDraw calls this on every frame; without it, each draw
        // would append another copy of the wave.
        path.reset();

        touch_start(0.1116666666666666666666666666666666666667f, 0.3259259259259259259259259259259259259259f);
        touch_move(0.2200000000f, 0.7037037037037037037037037037037037037037f);
        touch_move(0.5566666666666666666666666666666666666667f, 0.2222222222222222222222222222222222222222f);
        touch_move(0.7600000000f, 0.6000000000000000000000000000000000000000f);
        touch_move(1.0000000000f, 0.4814814814814814814814814814814814814814f);

    }

    /**
     * Set a new color for pencil
     *
     * @param color The color target
     */
    public void setColor(int color) {
        this.color = color;
        // Each setter rebuilds every paint instead of editing the current ones, since brushes
        // differ in how many paints they use.
        changeMagicPaint();
        invalidate();
    }

    /**
     * Set a new stroke width
     *
     * @param strokeWidth The new size of pencil
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        changeMagicPaint();
        invalidate();
    }

    /**
     * Set a new brush style for the pencil
     *
     * @param brushNumber the new number style for the pencil
     */
    public void setBrush(int brushNumber) {
        this.brushNumber = brushNumber;
        changeMagicPaint();
        invalidate();
    }

    /**
     * Get the pencil paint for future copy the settings
     *
     * @param index The index of the paint
     * @return The pencil paint, or null if there is none at that index
     */
    public Paint getMagicPaint(int index) {
        // Returns null for an index at or past the end of the list, whose size varies with the
        // brush.
        if (magicPaint.size() > index) {
            return magicPaint.get(index);
        } else {
            return null;
        }
    }

    /**
     * Get the pencil paint for future copy the settings
     *
     * @return The pencil paint
     */
    public List<Paint> getMagicPaint() {
        // The live list is returned, so changes a caller makes reach onDraw until the next setter
        // rebuilds the list.
        return magicPaint;
    }

    /**
     * Get the current style of the pencil
     *
     * @return the current pencil style
     */
    public int getBrush() {
        return brushNumber;
    }

    /**
     * Every paint starts as a stroke of the current width in the pencilColor resource, and
     * changeMagicPaint later overwrites each one's color with the chosen color. The paint is
     * appended to magicPaint as well as returned.
     */
    private Paint createSimplePaint() {
        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.pencilColor));
        paint.setStyle(Paint.Style.STROKE);
        magicPaint.add(paint);
        return paint;
    }

    @SuppressLint("NewApi")
    private void drawShape(ICalcShape iCalcShape,float step){
        // The stamp size is the stroke width times step. For example, width 8 with step 4 gives 32
        // px shapes spaced 32 px apart, and a gradient that repeats, mirrored, every 160 px.
        float s=strokeWidth*step;
        PathDashPathEffect dashEffect = new PathDashPathEffect(
                iCalcShape.calcShape((int) s), s, 10,
                PathDashPathEffect.Style.ROTATE);
        int[] rainbowColors = this.getRainbowColors();
        Shader shader = new LinearGradient(0, 0, 0, s * 5, rainbowColors,
                null, Shader.TileMode.MIRROR);
        Matrix matrix = new Matrix();
        // Rotating the vertical gradient by 90 degrees makes its colors change along the x axis
        // instead of the y axis.
        matrix.setRotate(90);
        shader.setLocalMatrix(matrix);

        magicPaint.get(0).setPathEffect(dashEffect);

        // Five extra paints stamp shapes of random size between 0.1 and 1.1 times s, each spaced
        // five times its size apart. Their phase grows by s per paint, so the stamps fall at
        // different points along the path.
        Random r = new Random();
        for (int i = 0; i < 5; i++) {
            float s2 = (r.nextFloat() + 0.1f) * s;
            PathDashPathEffect dashEffect2 = new PathDashPathEffect(
                    iCalcShape.calcShape((int) s2), s2 * 5, 10 + i * s,
                    PathDashPathEffect.Style.ROTATE);
            createSimplePaint().setPathEffect(dashEffect2);
        }
        // After index 0 is removed, the list holds only the five random paints, all sharing one
        // gradient shader. Their hues therefore come from the gradient rather than from the color
        // set later.
        magicPaint.remove(0);
        for (int i = 0; i < magicPaint.size(); i++) {
            magicPaint.get(i).setShader(shader);
        }
    }

    @SuppressLint("NewApi")
    public void changeMagicPaint() {
        // Starting from an empty list means no effect from the previous brush carries over; every
        // case below works on the one fresh paint at index 0.
        magicPaint.clear();
        createSimplePaint();
        // Several brushes use mask filters and shadow layers, which need software drawing, so the
        // layer type is switched from API 11 on, where hardware acceleration exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Apply the effect of the selected brush to the fresh paint
        switch (brushNumber) {

            case BRUSH_DROPSHADOW:
                // Shadow with blur radius 15, offset 5 px right and down, in the brush color.
                magicPaint.get(0).setShadowLayer(15, 5, 5, color);
                break;
            case BRUSH_DASH:
                // Dashes of 60 px drawn and 10 px skipped, starting at phase 0.
                float[] dashes = {60, 10};

                DashPathEffect dashEffect = new DashPathEffect(dashes, 0);
                magicPaint.get(0).setPathEffect(dashEffect);
                break;

            case BRUSH_BLUR:
                // The blur radius equals the stroke width. NORMAL blurs both sides of the edge,
                // while INNER in the alpha case keeps only the inside and OUTER in the glow case
                // keeps only the outside.
                BlurMaskFilter blurMaskFilter = new BlurMaskFilter(strokeWidth,
                        BlurMaskFilter.Blur.NORMAL);
                magicPaint.get(0).setMaskFilter(blurMaskFilter);
                break;

            case BRUSH_ALPHA:
                blurMaskFilter = new BlurMaskFilter(strokeWidth,
                        BlurMaskFilter.Blur.INNER);
                magicPaint.get(0).setMaskFilter(blurMaskFilter);
                break;

            case BRUSH_SOFT:
                blurMaskFilter = new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.NORMAL);
                magicPaint.get(0).setMaskFilter(blurMaskFilter);

                // The second paint is added to the list and is drawn as a plain stroke beneath the
                // blurred one.
                createSimplePaint();
                break;

            case BRUSH_GLOW:
                blurMaskFilter = new BlurMaskFilter(strokeWidth,
                        BlurMaskFilter.Blur.OUTER);
                magicPaint.get(0).setMaskFilter(blurMaskFilter);
                break;

            case BRUSH_STARLINE:
                // Stamps a star the size of the stroke width every stroke-width pixels, each
                // turned to follow the path's direction.
                PathDashPathEffect dashEffect2 = new PathDashPathEffect(
                        new CalcStar().calcShape((int) strokeWidth), strokeWidth,
                        10, PathDashPathEffect.Style.ROTATE);
                magicPaint.get(0).setPathEffect(dashEffect2);
                break;

            case BRUSH_CANDY:
                // This gradient is not rotated, so it runs along y and mirrors every stroke width;
                // the stroke gets color bands that repeat as the path rises and falls.
                int[] candyColors = this.getRainbowColors();
                Shader shaderCandy = new LinearGradient(0, 0, 0, strokeWidth, candyColors,
                        null, Shader.TileMode.MIRROR);
                magicPaint.get(0).setShader(shaderCandy);
                break;

            case BRUSH_TRIANGLELINE:
                dashEffect2 = new PathDashPathEffect(
                        new CalcTriangle().calcShape(strokeWidth), strokeWidth,
                        10, PathDashPathEffect.Style.ROTATE);
                magicPaint.get(0).setPathEffect(dashEffect2);
                break;
            case BRUSH_LINE:
                // MORPH bends each stamped segment along the curve of the path, with stamps 0.75
                // times the width apart.
                dashEffect2 = new PathDashPathEffect(
                        new CalcBrushLine().calcShape(strokeWidth), strokeWidth*0.75f,
                        10, PathDashPathEffect.Style.MORPH);
                magicPaint.get(0).setPathEffect(dashEffect2);
                break;
            case BRUSH_STAR:
                drawShape(new CalcStar(),4);
                break;
            case BRUSH_TRIANGLE:
                drawShape(new CalcTriangle(),4);
                break;
            case BRUSH_HEART:
                // The heart uses a step of 8 where the other shapes use 4, giving stamps twice as
                // large at the same width.
                drawShape(new CalcHeart(),8);
                break;
            case BRUSH_CIRCLE:
                drawShape(new CalcCircle(),4);
                break;
            case BRUSH_RAINBOW:
                // Same stops as the candy brush, but rotated 90 degrees so the colors change along
                // x.
                int[] rainbowColors = this.getRainbowColors();
                Shader shader = new LinearGradient(0, 0, 0, strokeWidth, rainbowColors,
                        null, Shader.TileMode.MIRROR);
                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                shader.setLocalMatrix(matrix);
                magicPaint.get(0).setShader(shader);
                break;
        }

        // This runs after the switch so it also covers the extra paints added by the soft and
        // shape brushes. For paints with a gradient shader, only the alpha of this color affects
        // the result.
        for (int i = 0; i < magicPaint.size(); i++) {
            magicPaint.get(i).setColor(color);
        }

        // Neon is handled after the color loop so the white core added here keeps its white. With
        // width 8, the colored paint becomes a 16 px stroke blurred by 8 px, and the white paint,
        // drawn after it, a 4 px line on top.
        if (brushNumber == BRUSH_NEON) {
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(strokeWidth,
                    BlurMaskFilter.Blur.NORMAL);
            magicPaint.get(0).setMaskFilter(blurMaskFilter);
            Paint paint = new Paint();
            magicPaint.get(0).setStrokeWidth(strokeWidth * 2);
            paint.setStrokeWidth(strokeWidth / 2);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            magicPaint.add(paint);
        }

    }

    /**
     * Generate a random pencil color different from the given color
     *
     * @param current the color to avoid
     * @return the color
     */
    public int generatePencilColor(int current) {
        // Picks among seven fixed colors and draws again whenever the pick equals current, so the
        // same color never comes back twice in a row. If current is not in the list, the first
        // pick is kept.
        Random r = new Random();
        int[] colors = {Color.parseColor("#06FF86"), Color.parseColor("#05FCFF"), Color.parseColor("#FF5353"),
                Color.parseColor("#E1E1E1"), Color.parseColor("#3664FF"), Color.parseColor("#F335FF"),
                Color.parseColor("#FFF951")};
        int newColor = current;
        while (newColor == current) {
            newColor = colors[r.nextInt(7)];
        }
        return newColor;
    }

    /**
     * Five gradient stops, spaced evenly because the gradients pass null positions. A new array is
     * returned on each call.
     */
    private int[] getRainbowColors() {
        return new int[]{
                0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF0000FF, 0xFFFF00FF
        };
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rebuilding here picks up the size the view got at layout, which is zero while the
        // constructors run.
        calcPath();
        // Each paint strokes the same path, and order matters: the neon white core, for example,
        // must come after the blurred stroke.
        for (int i = 0; i < magicPaint.size(); i++) {
            canvas.drawPath(path, magicPaint.get(i));
        }
    }

    private void touch_start(float sx, float sy) {
        // The inputs are fractions of the view size, converted to pixels. The point starts a new
        // contour and becomes the reference for touch_move.
        float x = sx * getWidth();
        float y = sy * getHeight();
        path.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float sx, float sy) {
        float x = sx * getWidth();
        float y = sy * getHeight();
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Smaller moves are dropped without updating mX and mY, so movement accumulates until it
        // reaches 4 px. Each curve uses the previous point as its control and ends at the
        // midpoint, which smooths the corners between points.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

}
