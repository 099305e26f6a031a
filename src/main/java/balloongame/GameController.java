package balloongame;

import android.graphics.Canvas;

import com.bramerel.editor.games.cute.dolls.coloring.R;

import java.util.Random;

import sage.BodyType;
import sage.GameEngine;
import sage.GameObject;
import sage.Sprite;

/**
 * The celebration game: balloons rise from below the bottom edge of the game view at random x
 * positions and speeds; each is removed once it has left the top, and when the last one is gone
 * the OnStopGame listener is told once.
 */
public class GameController extends GameObject {
    /**
     * Also the starting count for onBalloonGone, so the listener fires after this many removals.
     */
    private static final int BALLOON_COUNT = 8;
    private static final int BALLOON_LAYER = 1;

    public interface OnStopGame {
        void onStop();
    }

    private final Random mRandom = new Random();
    private final GameEngine mGameEngine;
    private int mBalloonsLeft;
    private OnStopGame mOnStopGame;

    public GameController(GameEngine gameEngine) {
        mGameEngine = gameEngine;
    }

    public void setOnStopGame(OnStopGame onStopGame) {
        mOnStopGame = onStopGame;
    }

    @Override
    public void startGame(GameEngine gameEngine) {
        // Reset on every start, so the countdown matches the balloons added below.
        mBalloonsLeft = BALLOON_COUNT;
        for (int i = 0; i < BALLOON_COUNT; i++) {
            new Balloon(mGameEngine).addToGameEngine(mGameEngine, BALLOON_LAYER);
        }
    }

    @Override
    public void onUpdate(long elapsedMillis, GameEngine gameEngine) {
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    private void onBalloonGone() {
        // Only the decrement that reaches exactly zero fires, so the listener is told once per
        // start. Without a listener the count still runs down.
        if (--mBalloonsLeft == 0 && mOnStopGame != null) mOnStopGame.onStop();
    }

    /**
     * An inner class, so each removal counts down the controller that created it.
     */
    class Balloon extends Sprite {
        /** Rise speed in pixels per millisecond. */
        private float mSpeed;

        Balloon(GameEngine gameEngine) {
            super(gameEngine, R.drawable.balloon, BodyType.Circular);
        }

        @Override
        public void startGame(GameEngine gameEngine) {
            int height = gameEngine.getHeight();
            mX = mRandom.nextFloat() * gameEngine.getWidth();
            // Starts wholly below the bottom edge, since the centre is half a height past it,
            // staggered by up to a quarter of the view height.
            mY = height + mHeight / 2f + mRandom.nextFloat() * height / 4f;
            // Crosses the view in 2 to 5 seconds.
            mSpeed = height / (2000f + mRandom.nextFloat() * 3000f);
        }

        @Override
        public void onUpdate(long elapsedMillis, GameEngine gameEngine) {
            mY -= mSpeed * elapsedMillis;
            // Removed once the centre is half a height above the top, that is, fully out of view.
            if (mY < -mHeight / 2f) gameEngine.removeGameObject(this);
        }

        @Override
        public void onRemovedFromGameEngine() {
            onBalloonGone();
        }
    }
}
