package coloring.book.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The colouring surface. Mode 0 flood-fills the tapped area (outline pixels of the loaded picture
 * are never filled), mode 1 draws strokes with the magic paints of PreviewView. Without a loaded
 * picture the strokes go on a transparent layer.
 */
public class PaintView extends View {

    public interface OnPaintReady {
        void paintReady();
    }

    public interface LifecycleListener {
        void onPreparedToLoad();
    }

    /** Pixels darker than this in the loaded picture are outline. */
    private static final int OUTLINE_LUMINANCE = 64;
    /** Pixels of the loaded picture whose channels differ by no more than this are grey or white. */
    private static final int PAPER_TINT = 16;
    /**
     * Older snapshots are dropped. Each one is a full ARGB_8888 copy, 4 bytes per pixel.
     */
    private static final int MAX_UNDO = 8;
    /** About one pixel in this many of a glitter fill is a sparkle. */
    private static final int SPARKLE_EVERY = 12;
    /**
     * In view pixels; a move smaller than this on both axes adds nothing to the stroke.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private ZoomView zoomView;
    private LifecycleListener lifecycleListener;
    private boolean prepared;
    private boolean touchEnabled = true;
    /**
     * 0 fills and 1 draws strokes; any other value does neither on touch.
     */
    private int mode;
    private int color = Color.BLACK;
    private boolean glitter;
    private int brushNumber = PreviewView.BRUSH_NORMAL;
    /**
     * Every stroke is drawn once with each paint of this list, in order.
     */
    private List<Paint> magicPaint;

    private Bitmap bitmap;
    private Canvas canvas;
    private int width, height;
    /** Region id per pixel of the loaded picture: -1 outline, 0 a tiny region, 1.. a fillable area. */
    private int[] regions;
    /** The loaded picture's pixels, to tell its unpainted paper (see paper). */
    private int[] picture;
    /**
     * Indexed by region id. Entry 0 is unused, so the length is the area count plus one.
     */
    private boolean[] filled;
    /**
     * Counts areas still holding paper. A fill that brings it to 0 tells OnPaintReady.
     */
    private int areasLeft;

    /** A picture with the areas coloured in it, kept for undo and redo. */
    private static class Snapshot {
        final Bitmap bitmap;
        final boolean[] filled;

        Snapshot(Bitmap bitmap, boolean[] filled) {
            this.bitmap = bitmap;
            this.filled = filled;
        }
    }

    /**
     * The newest snapshot is at the head (push and pop).
     */
    private final LinkedList<Snapshot> undos = new LinkedList<>(), redos = new LinkedList<>();
    private SerializablePath path;
    private float lastX, lastY;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        magicPaint = new PreviewView(context).getMagicPaint();
    }

    public void setZoomView(ZoomView zoomView) {
        this.zoomView = zoomView;
    }

    public void setLifecycleListener(LifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    /** Restores a picture kept over a configuration change (a Bitmap). */
    public void setState(Object state) {
        // Any other state type is ignored.
        if (state instanceof Bitmap) {
            setBitmap((Bitmap) state);
        }
    }

    public void setPaintColor(int color, boolean glitter) {
        this.color = color;
        this.glitter = glitter;
        // The paints are rebuilt through PreviewView, so each brush keeps its own effects in the new colour.
        PreviewView preview = new PreviewView(getContext());
        preview.setBrush(brushNumber);
        preview.setColor(color);
        magicPaint = preview.getMagicPaint();
    }

    public int getPaintColor() {
        return color;
    }

    public void setMagicPaint(List<Paint> magicPaint) {
        this.magicPaint = magicPaint;
    }

    public List<Paint> getLastPaint() {
        return magicPaint;
    }

    public void setBrushNumber(int brushNumber) {
        // This alone does not rebuild the paints; the new brush takes effect on the next
        // setPaintColor.
        this.brushNumber = brushNumber;
    }

    public int getBrushNumber() {
        return brushNumber;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first non-empty size prepares, and later size changes keep the bitmap at its
        // old size. A bitmap restored through setState is kept; otherwise a transparent one of the
        // view size is made.
        if (w > 0 && h > 0 && !prepared) {
            prepared = true;
            if (bitmap == null) {
                setBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
            }
            if (lifecycleListener != null) {
                // Told once, after the view has a size, so loadFromBitmap sees a non-zero width
                // and height.
                lifecycleListener.onPreparedToLoad();
            }
        }
    }

    private void setBitmap(Bitmap b) {
        width = b.getWidth();
        height = b.getHeight();
        canvas = new Canvas(b);
        bitmap = b;
        // postInvalidate, because loadFromBitmap calls this off the UI thread.
        postInvalidate();
    }

    /**
     * Runs off the UI thread: scales the picture to fit the view on white, finds its fillable
     * areas, then sends message 2 through the handler (3 when there is no picture).
     */
    public void loadFromBitmap(Bitmap source, Handler handler) {
        // Before layout the size is 0, and message 3 is sent as for a missing picture.
        int w = getWidth(), h = getHeight();
        if (source == null || w == 0 || h == 0) {
            handler.sendEmptyMessage(3);
            return;
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio, leaving white bands on two sides. E.g. 1000x500 into
        // 500x500 is scaled by 0.5 and drawn from y 125 to 375.
        matrix.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        c.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));

        int n = w * h;
        int[] pixels = new int[n];
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) {
            int p = pixels[i];
            // Integer luma with weights 0.299, 0.587 and 0.114 scaled by 1000. E.g. grey
            // 128,128,128 gives 128, so it is not outline.
            if ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000 < OUTLINE_LUMINANCE) {
                ids[i] = -1;
            }
        }
        // Each connected run of non-outline pixels is one area; areas under 0.1% of the picture
        // (anti-aliasing crumbs) keep id 0 and are not counted.
        int[] mask = new int[n];
        int[] queue = new int[n];
        boolean[] seen = new boolean[n];
        int areas = 0;
        for (int i = 0; i < n; i++) {
            if (ids[i] == 0 && !seen[i]) {
                // mask is all zeros, so a = b = 0 takes every non-outline pixel reachable from i.
                // The shared seen array means each pixel is flooded only once.
                int size = flood(mask, ids, w, i, 0, 0, seen, queue);
                // Integer division: a 1080x1920 view needs 2073 pixels. Under 1000 pixels in all
                // the limit is 0, and every area counts.
                if (size >= n / 1000) {
                    areas++;
                    for (int k = 0; k < size; k++) {
                        ids[queue[k]] = areas;
                    }
                }
            }
        }
        // fill and step hold this same lock, so they never see a half-swapped picture.
        synchronized (this) {
            // Old snapshots belong to another picture and another region count.
            clearHistory();
            regions = ids;
            picture = pixels;
            filled = new boolean[areas + 1];
            // Needs picture, which paper reads, and filled, which this overwrites, both set above.
            areasLeft = countAreasLeft(paper(pixels));
            setBitmap(b);
        }
        handler.sendEmptyMessage(2);
    }

    /**
     * Visits the 4-connected non-outline pixels from seed whose colour is a or b, breadth first.
     * Their indices are left in queue[0..count); returns the count.
     */
    private static int flood(int[] pixels, int[] ids, int w, int seed, int a, int b, boolean[] seen, int[] queue) {
        int count = 0;
        queue[count++] = seed;
        seen[seed] = true;
        for (int i = 0; i < count; i++) {
            int p = queue[i], x = p % w;
            // Left and right stop at the row ends so the search does not wrap into the next row.
            // Up and down out of range fail the bounds check below.
            int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, p - w, p + w};
            for (int q : next) {
                // ids[q] >= 0 keeps outline out. The seed itself is not tested.
                if (q >= 0 && q < pixels.length && !seen[q] && ids[q] >= 0 && (pixels[q] == a || pixels[q] == b)) {
                    seen[q] = true;
                    queue[count++] = q;
                }
            }
        }
        return count;
    }

    /** The lighter colour of a glitter sparkle: halfway to white. */
    private static int sparkle(int c) {
        // E.g. red 255,0,0 becomes 255,127,127; alpha is kept.
        return Color.argb(Color.alpha(c), (Color.red(c) + 255) / 2, (Color.green(c) + 255) / 2, (Color.blue(c) + 255) / 2);
    }

    /** Whether pixel p is a sparkle in a glitter fill: a fixed scatter, so a fill can find its base colour. */
    private static boolean isSparkle(int p) {
        int h = (p ^ (p >>> 16)) * 0x45D9F3B;
        h = (h ^ (h >>> 16)) * 0x45D9F3B;
        // Masking the sign bit keeps the remainder in 0..SPARKLE_EVERY-1. It depends only on the
        // pixel index, so the same pixels sparkle in every fill.
        return ((h ^ (h >>> 16)) & Integer.MAX_VALUE) % SPARKLE_EVERY == 0;
    }

    /**
     * The pixels with the picture's unpainted paper, its white and the grey shades along its
     * outline, as white: a fill takes the paper of an area as one colour.
     */
    private int[] paper(int[] pixels) {
        int[] keys = new int[pixels.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = paper(i, pixels[i]);
        }
        return keys;
    }

    /** Colour c of pixel i, or white where it is the picture's unpainted paper. */
    private int paper(int i, int c) {
        int r = Color.red(picture[i]), g = Color.green(picture[i]), b = Color.blue(picture[i]);
        // Paper only while the pixel still equals the picture and that original pixel is
        // near-grey. E.g. 200,205,210 has a spread of 10, so it is paper. A pixel painted any
        // other colour never is.
        return c == picture[i] && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) <= PAPER_TINT ? Color.WHITE : c;
    }

    /** Marks an area coloured when no white is left in it; returns how many are not. */
    private int countAreasLeft(int[] keys) {
        // Starts all true and clears every area that still has a white key. Region 0 and slot 0
        // are skipped, and an area painted white stays counted as left.
        Arrays.fill(filled, true);
        for (int i = 0; i < keys.length; i++) {
            if (regions[i] > 0 && keys[i] == Color.WHITE) {
                filled[regions[i]] = false;
            }
        }
        int left = 0;
        for (int i = 1; i < filled.length; i++) {
            left += filled[i] ? 0 : 1;
        }
        return left;
    }

    private synchronized void fill(int x, int y) {
        // Taps outside the bitmap, on outline, or before a picture is loaded do nothing. Tiny
        // regions (id 0) can still be filled.
        if (regions == null || x < 0 || y < 0 || x >= width || y >= height || regions[y * width + x] < 0) {
            return;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = y * width + x;
        // A sparkle seed would flood only the sparkle shade, so the seed moves right to a plain
        // pixel of the same run, stopping at the row end or at outline.
        while (isSparkle(seed) && (seed + 1) % width != 0 && regions[seed + 1] >= 0) {
            seed++;
        }
        // Taken before any pixel changes. This also clears the redo stack.
        saveUndo();
        // A glitter area is its colour plus its sparkles: both are taken, so it can be filled again.
        int[] queue = new int[pixels.length], keys = paper(pixels);
        int count = flood(keys, regions, width, seed, keys[seed], sparkle(keys[seed]), new boolean[pixels.length], queue);
        for (int i = 0; i < count; i++) {
            int p = queue[i];
            // Without glitter every pixel takes the plain colour, which also removes earlier
            // sparkles.
            pixels[p] = glitter && isSparkle(p) ? sparkle(color) : color;
            // Keys follow the new pixels, so the count below sees this area's paper gone.
            keys[p] = paper(p, pixels[p]);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        invalidate();
        // Only the fill that takes the count from above 0 to 0 reports. A picture with no areas
        // never does.
        boolean finished = areasLeft > 0 && (areasLeft = countAreasLeft(keys)) == 0;
        // The host gets the call only if its context implements OnPaintReady.
        if (finished && getContext() instanceof OnPaintReady) {
            ((OnPaintReady) getContext()).paintReady();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before a bitmap exists lets the touch go to other views.
        if (!touchEnabled || bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == 1) {
                    path = new SerializablePath();
                    path.moveTo(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Small moves return before lastX and lastY update, so the next segment starts
                // from the last point kept.
                if (path != null && (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE)) {
                    // Curves through the previous point to the midpoint, which smooths the stroke
                    // between samples.
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    break;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (path != null) {
                    path.lineTo(x, y);
                    // The snapshot comes before drawing, so undo removes the whole stroke.
                    saveUndo();
                    for (Paint paint : magicPaint) {
                        canvas.drawPath(path, paint);
                    }
                    path = null;
                } else if (mode == 0) {
                    // Touch coordinates are bitmap coordinates, since the bitmap is drawn at 0,0
                    // unscaled.
                    fill((int) x, (int) y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke, as when ZoomView takes the fingers, leaves no mark.
                path = null;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        if (path != null) {
            // The stroke in progress is drawn on top and is only committed to the bitmap on the
            // lift.
            for (Paint paint : magicPaint) {
                c.drawPath(path, paint);
            }
        }
    }

    private void saveUndo() {
        // Copies, because the live bitmap and filled keep changing after this.
        undos.push(new Snapshot(bitmap.copy(Bitmap.Config.ARGB_8888, true), filled == null ? null : filled.clone()));
        // Keeps the newest MAX_UNDO snapshots; the oldest is at the tail.
        if (undos.size() > MAX_UNDO) {
            undos.removeLast();
        }
        redos.clear();
    }

    private void clearHistory() {
        undos.clear();
        redos.clear();
    }

    public void undo(Context context) {
        step(undos, redos);
    }

    public void redo(Context context) {
        step(redos, undos);
    }

    /**
     * Puts the picture on the "to" stack and shows the newest one of the "from" stack, with the
     * areas that were coloured in it.
     */
    private synchronized void step(LinkedList<Snapshot> from, LinkedList<Snapshot> to) {
        if (!from.isEmpty()) {
            // The current bitmap is moved, not copied. It is no longer drawn on once replaced
            // below.
            to.push(new Snapshot(bitmap, filled));
            Snapshot snapshot = from.pop();
            filled = snapshot.filled;
            // Recounted from the restored marks, so undoing past completion lets a later fill
            // report it again.
            areasLeft = 0;
            for (int i = 1; filled != null && i < filled.length; i++) {
                areasLeft += filled[i] ? 0 : 1;
            }
            setBitmap(snapshot.bitmap);
        }
    }

    /**
     * Same lock as fill and step, so the bitmap is not swapped or refilled while it is written.
     */
    public synchronized void saveToFile(File file) {
        if (bitmap == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
