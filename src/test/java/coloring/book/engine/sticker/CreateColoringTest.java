/*
 * Robolectric checks of the create-coloring screen. A shape sits in an ImageViewDrawableOverlay,
 * and stickers from category strips are added on top as DrawableHighlightView items. Each test
 * opens the screen with shape 2 and drives it by clicking strip images and buttons and by
 * dispatching drags to the drag layer. Results are read back as highlight rectangles, icon
 * resources and rendered pixels. Strips, moving, scaling and deleting stickers, undo and redo,
 * drawing mode, revert, saving the composed PNG, the back dialog and processing3 are covered.
 */
package coloring.book.engine.sticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import coloring.book.engine.AppTest;
import coloring.book.engine.activities.AllInOneActivity;
import com.bramerel.editor.games.cute.dolls.coloring.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

// The display matches AppTest's 720x1280 layout, so the drag layer's drawing cache fits (its limit is the screen size).
public class CreateColoringTest extends AppTest {
    /**
     * Set by openCreate before each test.
     */
    private ImageViewDrawableOverlay overlay;

    @Before
    public void openCreate() {
        open("create_coloring", "sd/shapes/2.png");
        overlay = find(R.id.image_overlay);
    }

    private ViewGroup strip(int i) {
        // Child i of the stickers panel is the strip for category i.
        return (ViewGroup) ((ViewGroup) find(R.id.stickersPanel)).getChildAt(i);
    }

    private DrawableHighlightView tapSticker() {
        ((ViewGroup) strip(0).getChildAt(0)).getChildAt(0).performClick();
        idle();
        // The new sticker is the last highlight view, since index 0 holds the shape.
        return overlay.getHighlightViewAt(overlay.getHighlightCount() - 1);
    }

    /**
     * Down at the start, four moves at quarter steps and up at the end, so equal points make a
     * tap. From (360, 558) to (390, 598) the moves pass (367.5, 568), (375, 578), (382.5, 588) and
     * (390, 598).
     */
    private void touch(float x0, float y0, float x1, float y1) {
        View layer = find(R.id.dragLayer);
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            layer.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    private int icon(int id) {
        // Tells which drawable resource the button's icon was last set from.
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    private Bitmap render(int id) {
        // Views are rendered at the full 720x1280 display size.
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        find(id).draw(new Canvas(b));
        return b;
    }

    private int paintAlpha(int x, int y) {
        // Alpha of the paint layer: 0 where nothing is drawn and 255 under a stroke.
        return Color.alpha(render(R.id.paint_view).getPixel(x, y));
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void shapeShowsAndCategoryButtonsSwapStrips() {
        assertEquals(1, overlay.getHighlightCount());
        // Index 0 is the shape. The rectangle is read through a live reference, so later reads of
        // shape show any change.
        RectF shape = overlay.getHighlightViewAt(0).mRect;
        assertTrue(shape.width() > 100 && shape.height() > 100);
        // The shape is centred horizontally to within 1 px.
        assertEquals(overlay.getWidth() / 2f, shape.centerX(), 1);
        assertEquals(View.VISIBLE, strip(0).getVisibility());
        assertEquals(View.INVISIBLE, strip(1).getVisibility());
        ((ViewGroup) find(R.id.stickerCategories)).getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, strip(0).getVisibility());
        assertEquals(View.VISIBLE, strip(1).getVisibility());
        // the shape has neither a delete nor a scale handle
        touch(shape.left, shape.top, shape.left, shape.top);
        float w = shape.width();
        // A drag on the bottom-right corner, a sticker's scale handle, leaves the shape's width
        // unchanged.
        touch(shape.right, shape.bottom, shape.right + 50, shape.bottom + 50);
        assertEquals(1, overlay.getHighlightCount());
        assertEquals(w, shape.width(), 0);
    }

    @Test
    public void stickerTapAddsSelectedViewThatMovesScalesAndDeletes() {
        DrawableHighlightView hv = tapSticker();
        assertEquals(2, overlay.getHighlightCount());
        assertTrue(hv.isSelected());
        // Picking a sticker hides the strip.
        assertEquals(View.INVISIBLE, strip(0).getVisibility());
        RectF r = hv.mRect;
        // A 200x200 sticker centred on (360, 558).
        assertEquals(new RectF(260, 458, 460, 658), r);
        // A drag from the centre by (30, 40) moves the rectangle by the same amount.
        touch(360, 558, 390, 598);
        assertEquals(new RectF(290, 498, 490, 698), r);
        // Dragging the corner from 100 to 150 px from the centre (390, 598) scales by 1.5: the
        // half-width goes from 100 to 150, giving 240 to 540 by 448 to 748.
        touch(490, 698, 540, 748);
        assertEquals(new RectF(240, 448, 540, 748), r);
        // A tap on the top-left corner deletes the sticker.
        touch(240, 448, 240, 448);
        assertEquals(1, overlay.getHighlightCount());
    }

    @Test
    public void undoRedoStickersAndIcons() {
        // The inactive icons mark an empty undo or redo history.
        assertEquals(R.drawable.undo_inactive, icon(R.id.btnUndo));
        DrawableHighlightView hv = tapSticker();
        assertEquals(R.drawable.btn_undo, icon(R.id.btnUndo));
        assertEquals(R.drawable.redo_inactive, icon(R.id.btnRedo));
        find(R.id.btnUndo).performClick();
        assertEquals(1, overlay.getHighlightCount());
        assertEquals(R.drawable.undo_inactive, icon(R.id.btnUndo));
        assertEquals(R.drawable.btn_redo, icon(R.id.btnRedo));
        find(R.id.btnRedo).performClick();
        // Redo puts back the same view object, not a copy.
        assertSame(hv, overlay.getHighlightViewAt(1));
        assertEquals(R.drawable.btn_undo, icon(R.id.btnUndo));
        assertEquals(R.drawable.redo_inactive, icon(R.id.btnRedo));
    }

    @Test
    public void drawingModeStrokesOverStickersThenTouchesReachStickers() {
        RectF r = new RectF(tapSticker().mRect);
        // Turns drawing mode on, and the icon switches to draw_on.
        find(R.id.btnChooseMode).performClick();
        assertEquals(R.drawable.draw_on, icon(R.id.btnChooseMode));
        // A diagonal stroke over the sticker leaves its rectangle unchanged and paints the point
        // (360, 560) on the paint layer.
        touch(300, 500, 420, 620);
        assertEquals(r, overlay.getHighlightViewAt(1).mRect);
        assertEquals(255, paintAlpha(360, 560));
        // Undo and redo act on the stroke here, not on the sticker, so the sticker count stays at
        // 2.
        find(R.id.btnUndo).performClick();
        assertEquals(0, paintAlpha(360, 560));
        assertEquals(2, overlay.getHighlightCount());
        find(R.id.btnRedo).performClick();
        assertEquals(255, paintAlpha(360, 560));
        find(R.id.btnChooseMode).performClick();
        assertEquals(R.drawable.draw_off, icon(R.id.btnChooseMode));
        // With drawing off, the same drag moves the sticker by (30, 40).
        touch(360, 558, 390, 598);
        r.offset(30, 40);
        assertEquals(r, overlay.getHighlightViewAt(1).mRect);
    }

    @Test
    public void revertClearsStickersAndPutsShapeBack() {
        Bitmap shape = render(R.id.image_overlay);
        tapSticker();
        tapSticker();
        // Revert removes both stickers, and the overlay renders exactly as before.
        find(R.id.imgRevert).performClick();
        assertEquals(1, overlay.getHighlightCount());
        assertTrue(shape.sameAs(render(R.id.image_overlay)));
    }

    @Test
    public void colouringButtonSavesComposedPngAndOpensPaint() throws Exception {
        tapSticker();
        find(R.id.btnChooseMode).performClick();
        touch(100, 40, 200, 40); // above the picture, where the layer is clear
        find(R.id.btnColoring).performClick();
        waitFor(() -> fragment("paint") != null);
        // The paint fragment receives the saved file's path in its assetPath argument.
        String path = fragment("paint").getArguments().getString("assetPath");
        assertEquals(new File(activity.getExternalFilesDir(null), ".user_templates"), new File(path).getParentFile());
        Bitmap png = BitmapFactory.decodeFile(path);
        assertEquals(720, png.getWidth());
        Bitmap sticker = BitmapFactory.decodeFile(activity.getExternalFilesDir(null) + "/assets/sd/stickers/1_dresses/dress_a.png");
        // (360, 600) lies 100 px right of and 142 px below the sticker's top-left (260, 458), and
        // the PNG holds the sticker's pixel (100, 142) there. At (360, 200) the PNG is white.
        assertEquals(sticker.getPixel(100, 142), png.getPixel(360, 600));
        assertEquals(Color.WHITE, png.getPixel(360, 200));
        // The stroke at y = 40 is kept opaque, while 20 px lower the area above the picture stays
        // transparent.
        assertEquals(255, Color.alpha(png.getPixel(150, 40)));
        assertEquals(0, Color.alpha(png.getPixel(150, 60)));
    }

    @Test
    public void backKeyAsksNoGoesBackYesSavesAndOpensPaint() throws Exception {
        // No on the back dialog leaves the screen without saving.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        idle();
        assertNull(fragment("create_coloring"));
        // The screen is reopened with shape 3 to try Yes, which saves and moves on to paint.
        open("create_coloring", "sd/shapes/3.png");
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(() -> fragment("paint") != null);
        assertTrue(new File(fragment("paint").getArguments().getString("assetPath")).length() > 0);
    }

    @Test
    public void processing3CentresAndFitsTheSticker() {
        // In a 720x1000 area, a 360x200 sticker keeps its size and is centred at 180 to 540 by 400
        // to 600. A 1440x1000 one is halved to 720x500 and centred, 250 to 750 high. A 100x2000
        // one is halved to 50x1000 to fit the height, 335 to 385 wide.
        assertArrayEquals(new float[]{180, 400, 540, 600}, AllInOneActivity.processing3(activity, 720, 1000, 360, 200, 0, 0), 0);
        assertArrayEquals(new float[]{0, 250, 720, 750}, AllInOneActivity.processing3(activity, 720, 1000, 1440, 1000, 0, 0), 0);
        assertArrayEquals(new float[]{335, 0, 385, 1000}, AllInOneActivity.processing3(activity, 720, 1000, 100, 2000, 0, 0), 0);
    }
}
