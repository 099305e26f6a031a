/*
 * Tests the finished-picture screen with the game engine's own loop stopped. Each test calls
 * onUpdate directly with chosen step values and renders gameView into a bitmap to see what was
 * drawn. Touches go straight to gameView and are checked through the pixel under them. The
 * assertions depend on the engine's timing: balloons start below the view and rise, a touch sprite
 * survives a 150 step but not a further 60, ten sprites can show at once, and a 10 000 step ends
 * the game.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.bramerel.editor.games.cute.dolls.coloring.R;


import org.junit.Test;

/** Finished picture: congratulations, the balloon game with touch sprites, and the music buttons. */
public class GameTest extends AppTest {
    private View gameView;

    /** The finished-picture callback, then the engine's loop thread stopped so frames run only when driven. */
    private void ready() {
        gameView = find(R.id.gameView);
        activity.paintReady();
        activity.mGameEngine.stopGame();
        layout();
    }

    /**
     * A fresh ARGB bitmap starts transparent, so pixels read 0 where nothing was drawn and nonzero
     * where something was.
     */
    private Bitmap render() {
        Bitmap bitmap = Bitmap.createBitmap(gameView.getWidth(), gameView.getHeight(), Bitmap.Config.ARGB_8888);
        gameView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** First row holding a drawn pixel. */
    private static int topRow(Bitmap b) {
        // Returns the height when nothing is drawn, which is how the first test tells that every
        // balloon is still below the view.
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) if (b.getPixel(x, y) != 0) return y;
        return b.getHeight();
    }

    private void touch(float x, float y) {
        // A lone ACTION_DOWN with zero times is enough for the view to place a sprite; no up event
        // is sent.
        gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void paintReadyFadesCongratulationsAndBalloonsRise() {
        ready();
        assertNotNull(find(R.id.ivCongratulations).getAnimation());
        assertNotNull(find(R.id.ivShadow).getAnimation());
        assertEquals(View.VISIBLE, gameView.getVisibility());
        assertTrue(gameView.getHeight() > 0);
        // After a zero step nothing is drawn inside the view yet.
        activity.mGameEngine.onUpdate(0);
        assertEquals(gameView.getHeight(), topRow(render())); // all start below the view
        activity.mGameEngine.onUpdate(1500);
        int top = topRow(render());
        assertTrue(top < gameView.getHeight());
        activity.mGameEngine.onUpdate(300);
        assertTrue(topRow(render()) < top);
    }

    @Test
    public void touchAddsSpriteThatReturnsToPool() {
        ready();
        touch(100, 100);
        activity.mGameEngine.onUpdate(0);
        assertTrue(render().getPixel(100, 100) != 0);
        activity.mGameEngine.onUpdate(150);
        assertTrue(render().getPixel(100, 100) != 0);
        activity.mGameEngine.onUpdate(60);
        assertEquals(0, render().getPixel(100, 100));
        // All ten pool sprites are free again: ten touches draw ten sprites.
        for (int i = 0; i < 10; i++) touch(40 + 60 * (i % 5), 300 + i / 5 * 100);
        activity.mGameEngine.onUpdate(0);
        Bitmap b = render();
        for (int i = 0; i < 10; i++) assertTrue(b.getPixel(40 + 60 * (i % 5), 300 + i / 5 * 100) != 0);
    }

    @Test
    public void gameStopsWhenBalloonsAreGoneAndSecondReadyDoesNothing() {
        ready();
        Animation fade = find(R.id.ivCongratulations).getAnimation();
        activity.mGameEngine.onUpdate(0);
        // One 10 000 step is long enough for every balloon to leave. That stops the game, and the
        // view is hidden once the UI thread is idled.
        activity.mGameEngine.onUpdate(10_000);
        idle();
        assertEquals(View.GONE, gameView.getVisibility());
        activity.paintReady();
        assertEquals(View.GONE, gameView.getVisibility());
        // The same Animation object shows that the second paintReady started no new
        // congratulations fade.
        assertSame(fade, find(R.id.ivCongratulations).getAnimation());
    }
}
