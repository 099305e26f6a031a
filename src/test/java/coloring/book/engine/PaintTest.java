/*
 * Robolectric checks of the paint screen. Each test opens a picture by path, waits for the
 * PaintView to become visible and only then acts on it. Taps, drags, pinches and button clicks
 * come from the touch, drag, twoFingers and tapPager helpers. The picture is rendered off-screen
 * into a fixed 720x1000 bitmap and compared pixel by pixel through pixels and count. Loading and
 * recreation, flood fill with glitter, the celebration, brush strokes, zoom, the palette pager,
 * undo and redo, trash, save and share, and the back dialog are covered.
 */
package coloring.book.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coloring.book.engine.activities.HomeActivity;

import com.bramerel.editor.games.cute.dolls.coloring.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The paint screen. The display matches AppTest's 720x1280 layout. */
public class PaintTest extends AppTest {
    /**
     * Pixel (x, y) sits at index y * W + x, so 500 * W + 360 is the point (360, 500) used by the
     * fill taps.
     */
    private static final int BLACK = 0xFF000000, WHITE = 0xFFFFFFFF, RED = 0xFFE53935, W = 720, H = 1000;

    private PaintView pv() {
        return find(R.id.paint_view);
    }

    /**
     * open returns at once while decoding continues, so callers must not touch the view until it
     * is visible.
     */
    private void load(String path) throws InterruptedException {
        open("paint", path);
        waitFor(() -> pv().getVisibility() == View.VISIBLE);
    }

    /** The picture as PaintView draws it, at a fixed size. */
    private int[] pixels() {
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        pv().draw(new Canvas(b));
        // getPixels with stride W writes one row after another, which matches the y * W + x
        // indexing.
        int[] p = new int[W * H];
        b.getPixels(p, 0, W, 0, 0, W, H);
        return p;
    }

    private static void touch(View v, int action, float x, float y) {
        // The event has zero times and one pointer; it comes from a pool, so it is recycled after
        // dispatch.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap or a drag through the given points on the ZoomView. */
    private void drag(float... xy) {
        // Down at the first pair, one move per following pair and up at the last pair, so a single
        // pair makes a tap. idle runs the posted work afterwards.
        View z = find(R.id.zoomView);
        touch(z, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // The values must come in pairs and number at least two; an odd count reads past the end
        // of the array here.
        for (int i = 2; i < xy.length; i += 2) {
            touch(z, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(z, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle();
    }

    private static void twoFingers(View v, int action, float y2) {
        PointerProperties[] pp = {new PointerProperties(), new PointerProperties()};
        // PointerProperties ids default to 0, so the second pointer needs its own id.
        pp[1].id = 1;
        PointerCoords a = new PointerCoords(), b = new PointerCoords();
        a.x = b.x = 300;
        a.y = 300;
        b.y = y2;
        // Both pointers share x = 300, and only the second finger's y varies.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 2, pp, new PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static int count(int[] p, int color) {
        int n = 0;
        for (int c : p) n += c == color ? 1 : 0;
        return n;
    }

    @Test
    public void loadShowsProgressThenPictureAndBadPathEndsLoading() throws Exception {
        open("paint", "sd/shapes/1.png");
        // Right after open, the progress bar shows and the picture view is still hidden.
        assertEquals(View.VISIBLE, find(R.id.progressBar).getVisibility());
        assertNotEquals(View.VISIBLE, pv().getVisibility());
        waitFor(() -> pv().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find(R.id.progressBar).getVisibility());
        int[] p = pixels();
        // The centre (360, 500) is white inside the shape, and the outline contributes more than
        // 1000 black pixels.
        assertEquals(WHITE, p[500 * W + 360]);
        assertTrue(count(p, BLACK) > 1000);
        // Turning the device recreates the screen, which loads the picture again.
        controller.recreate();
        // recreate builds a new activity instance, so the field must be refreshed before find uses
        // it.
        activity = controller.get();
        waitFor(() -> pv().getVisibility() == View.VISIBLE);
        assertEquals(WHITE, pixels()[500 * W + 360]);

        // Goes back before opening a file that is not a valid image.
        activity.onBack();
        File bad = new File(activity.getExternalFilesDir(null), ".user_templates/bad.png");
        bad.getParentFile().mkdirs();
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        load(bad.getPath());
        // Loading still ends for the bad file: the bar hides, and a later tap shows nothing drawn,
        // reading 0, fully transparent.
        assertEquals(View.GONE, find(R.id.progressBar).getVisibility());
        drag(360, 500);
        assertEquals(0, pixels()[500 * W + 360]);
    }

    @Test
    public void fillTakesTouchedAreaInGlitterUpToOutline() throws Exception {
        load("sd/shapes/1.png");
        int[] before = pixels();
        drag(360, 500);
        int[] after = pixels();
        // Every outline pixel survives the fill, so the fill stops at the black line.
        for (int i = 0; i < after.length; i++) {
            if (before[i] == BLACK) assertEquals(BLACK, after[i]);
        }
        // The corner (5, 5) lies outside the shape and stays white.
        assertEquals(WHITE, after[5 * W + 5]);
        // Glitter is red with lighter sparkle pixels, and sparkles must number between 1/20 and
        // 1/8 of the red count. With 120000 red pixels, that allows 6001 to 14999 sparkles.
        int red = count(after, RED), sparkles = count(after, 0xFFF29C9A);
        assertTrue(red > 100000 && sparkles > red / 20 && sparkles < red / 8);
        // A tap on a light edge shade inside the outline colours the area as a tap in its middle,
        // the edge shades included.
        int edge = 503 * W + 360;
        while (before[edge] == WHITE) edge++;
        // Scanning right along row 503 stops at the first non-white pixel. That pixel must be a
        // shade rather than pure black, and the first fill must already have coloured it.
        assertTrue(before[edge] != BLACK && (after[edge] == RED || after[edge] == 0xFFF29C9A));
        find(R.id.btnUndo).performClick();
        // Because the index lies on row 503, edge % W gives back its x.
        drag(edge % W, 503);
        // After undo, a fill started from the edge shade gives exactly the same picture as the tap
        // in the middle.
        assertArrayEquals(after, pixels());
    }

    @Test
    public void colouringTheLastAreaStartsTheCelebration() throws Exception {
        load("sd/shapes/1.png");
        drag(360, 500);
        find(R.id.btnUndo).performClick();
        // A fill tap on a stroke in the circle colours the stroke only: the circle is not counted.
        find(R.id.brush1).performClick();
        idle();
        // brush1 draws a horizontal stroke across the upper part of the circle.
        drag(300, 450, 400, 450);
        // brush0 returns to fill mode, and the tap at (350, 450) lands on the stroke.
        find(R.id.brush0).performClick();
        drag(350, 450);
        // Filling the outside at (5, 5) does not complete the picture, so the game view stays
        // hidden.
        drag(5, 5);
        assertEquals(View.GONE, find(R.id.gameView).getVisibility());
        // Filling the circle completes the picture, which shows the game view with an animated
        // congratulation.
        drag(360, 500);
        assertEquals(View.VISIBLE, find(R.id.gameView).getVisibility());
        assertNotNull(find(R.id.ivCongratulations).getAnimation());
    }

    @Test
    public void floodFillRules() throws Exception {
        load("sd/shapes/1.png");
        int[] start = pixels();
        drag(360, 500);
        int[] glitter = pixels();
        // Passing false turns glitter off, so the refill paints plain blue.
        pv().setPaintColor(0xFF1E88E5, false);
        // A tap beside the first one refills the whole glitter area, sparkles included, and
        // nothing outside it.
        drag(361, 501);
        int[] blue = pixels();
        for (int i = 0; i < blue.length; i++) {
            boolean inside = glitter[i] == RED || glitter[i] == 0xFFF29C9A;
            assertEquals(inside ? 0xFF1E88E5 : glitter[i], blue[i]);
        }
        // This tap changes no pixel, yet it still takes an undo step: two undos are needed to get
        // from the blue picture back to the glitter one.
        drag(200, 400);
        assertArrayEquals(blue, pixels());
        pv().undo(activity);
        pv().undo(activity);
        assertArrayEquals(glitter, pixels());
        pv().undo(activity);
        assertArrayEquals(start, pixels());
    }

    @Test
    public void brushMenuBrushesStrokesAndZoomBackToFill() throws Exception {
        load("sd/shapes/1.png");
        View menu = find(R.id.brushMenu), button = find(R.id.btnBrushMenu);
        button.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        button.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        // Buttons brush1 to brush17 are looked up by name and map to brush numbers 0 to 16.
        for (int k = 0; k < 17; k++) {
            find(activity.getResources().getIdentifier("brush" + (k + 1), "id", activity.getPackageName())).performClick();
            idle();
            // A brush puts PaintView in mode 1; mode 0 is the fill mode checked after the pinch.
            assertEquals(1, pv().getMode());
            assertEquals(k, pv().getBrushNumber());
            // A PreviewView set to the same brush and colour supplies the expected paints. Stroke
            // widths are compared exactly, but mask filters, path effects and shaders only for
            // presence.
            PreviewView preview = new PreviewView(activity);
            preview.setBrush(k);
            preview.setColor(RED);
            List<Paint> want = preview.getMagicPaint(), got = pv().getLastPaint();
            assertEquals(want.size(), got.size());
            assertEquals(RED, got.get(0).getColor());
            for (int i = 0; i < want.size(); i++) {
                assertEquals(want.get(i).getStrokeWidth(), got.get(i).getStrokeWidth(), 0);
                assertEquals(want.get(i).getMaskFilter() == null, got.get(i).getMaskFilter() == null);
                assertEquals(want.get(i).getPathEffect() == null, got.get(i).getPathEffect() == null);
                assertEquals(want.get(i).getShader() == null, got.get(i).getShader() == null);
            }
            int[] before = pixels();
            // A four-point zig-zag near the top left; every brush must cover some white.
            drag(100, 100, 200, 150, 300, 120, 400, 160);
            int[] after = pixels();
            assertTrue("brush " + (k + 1), count(after, WHITE) < count(before, WHITE));
            // Undo between brushes, so every stroke starts from the same picture.
            find(R.id.btnUndo).performClick();
        }
        View z = find(R.id.zoomView);
        touch(z, MotionEvent.ACTION_DOWN, 300, 300);
        // Pointer index 1 is shifted into the action. The second finger lands 100 px below the
        // first and then moves to 300 px away, the 3x zoom noted below.
        twoFingers(z, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 400);
        twoFingers(z, MotionEvent.ACTION_MOVE, 600);
        twoFingers(z, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 600);
        touch(z, MotionEvent.ACTION_UP, 300, 300);
        idle();
        // After the pinch, PaintView is back in mode 0, so the next tap fills.
        assertEquals(0, pv().getMode());
        drag(700, 1000); // zoomed 3x: picture point (433, 533), inside the circle
        int[] p = pixels();
        assertNotEquals(WHITE, p[500 * W + 360]);
        // The fill stays inside the circle and leaves the outside corner untouched.
        assertEquals(WHITE, p[5 * W + 5]);
    }

    private void tapPager(float x) {
        RecyclerView pager = find(R.id.gridsPager);
        // y = 28 falls inside the pager's row. idleFor runs two seconds of delayed work, such as a
        // page scroll.
        touch(pager, MotionEvent.ACTION_DOWN, x, 28);
        touch(pager, MotionEvent.ACTION_UP, x, 28);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void palettePagerSetsColourAndArrowsPage() throws Exception {
        load("sd/shapes/1.png");
        RecyclerView pager = find(R.id.gridsPager);
        LinearLayoutManager lm = (LinearLayoutManager) pager.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        assertTrue(pager.getChildAt(0) instanceof CircleColorView);
        tapPager(28 + 83 * 3.5f); // circle 4 of 8 between the 28 px arrows: colors_0, glitter
        assertEquals(0xFF43A047, pv().getPaintColor());
        // x = 710 hits the right arrow and moves the list one item forward; x = 10 further down
        // hits the left arrow.
        tapPager(710);
        assertEquals(first + 1, lm.findFirstVisibleItemPosition());
        tapPager(28 + 83 * 1.5f); // the same palette, plain
        drag(360, 500);
        // In plain mode no lighter sparkle shade appears, only solid orange.
        assertEquals(0, count(pixels(), 0xFFFDC57F));
        assertTrue(count(pixels(), 0xFFFB8C00) > 100000);
        tapPager(10);
        assertEquals(first, lm.findFirstVisibleItemPosition());
    }

    @Test
    public void undoRedoStepFillsAndStrokesAndTrashReopensUnpainted() throws Exception {
        load("sd/shapes/1.png");
        int[] start = pixels();
        drag(360, 500);
        int[] filled = pixels();
        // brush2 draws strokes, so the next drag makes a line instead of a fill.
        find(R.id.brush2).performClick();
        idle();
        drag(100, 100, 300, 300, 500, 200);
        int[] stroked = pixels();
        View undo = find(R.id.btnUndo), redo = find(R.id.btnRedo);
        // Fills and strokes share one history: undo removes the stroke and then the fill, and redo
        // brings them back in their original order.
        undo.performClick();
        assertArrayEquals(filled, pixels());
        undo.performClick();
        assertArrayEquals(start, pixels());
        redo.performClick();
        assertArrayEquals(filled, pixels());
        redo.performClick();
        assertArrayEquals(stroked, pixels());

        // Trash replaces the paint fragment with a new one, which loads the picture again with no
        // colour.
        Object old = activity.getSupportFragmentManager().findFragmentByTag("paint");
        find(R.id.btn_trash).performClick();
        layout();
        assertNotSame(old, activity.getSupportFragmentManager().findFragmentByTag("paint"));
        waitFor(() -> pv().getVisibility() == View.VISIBLE);
        int[] fresh = pixels();
        assertEquals(0, count(fresh, RED));
        assertEquals(WHITE, fresh[500 * W + 360]);
    }

    private int rows() {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void saveWritesPngCopiesTemplateInsertsRowAndShareSends() throws Exception {
        // A copy of a bundled shape is placed under .user_templates and opened, so the save has a
        // user template to copy.
        File ext = activity.getExternalFilesDir(null), template = new File(ext, ".user_templates/t.png");
        template.getParentFile().mkdirs();
        Files.copy(new File(ext, "assets/sd/shapes/2.png").toPath(), template.toPath());
        load(template.getPath());
        find(R.id.btnSave).performClick();
        // Saving runs in the background, and the toast signals that it has finished.
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "dcim/ColoringBook").listFiles();
        assertEquals(1, saved.length);
        // The file name is C, eight digits, a dash, six digits and .png, such as
        // C12345678-123456.png.
        assertTrue(saved[0].getName().matches("C\\d{8}-\\d{6}\\.png"));
        assertEquals(W, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // The template is copied from .user_templates into user_templates, the folder without the
        // dot.
        assertTrue(new File(ext, "user_templates/t.png").length() > 0);
        // The saved image adds exactly one media store row.
        assertEquals(1, rows());

        // Clearing the launches queued earlier makes the share intent the next one recorded.
        shadowOf(activity).clearNextStartedActivities();
        find(R.id.btnShare).performClick();
        Intent[] sent = new Intent[1];
        // Sharing is asynchronous, so the wait condition also stores the intent when it appears.
        waitFor(() -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        Uri uri = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The stream is served by the app's own file provider, whose authority is the package name
        // plus .genericfileprovider.
        assertEquals(activity.getPackageName() + ".genericfileprovider", uri.getAuthority());
        // Sharing does not add a second media row.
        assertEquals(1, rows());
    }

    @Test
    public void backAsksFirstAndYesGoesBack() throws Exception {
        load("sd/shapes/1.png");
        // On the paint screen, back only asks; the fragment stays until the user answers Yes.
        activity.onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("paint"));
        dialog.findViewById(R.id.btnYes).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("paint"));
        // Yes removes the paint fragment, and the container then holds the home fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeActivity);
    }
}
