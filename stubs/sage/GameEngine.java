// Small replacement for the outside "sage" game engine, written from its callers: layers of game objects, updated
// by a game-loop thread (about 60 frames a second) and drawn by a StandardGameView.
package sage;

import android.app.Activity;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import sage.sound.SoundManager;

public class GameEngine {
    private static final long FRAME_MILLIS = 16;

    final Activity mActivity;
    private final StandardGameView mGameView;
    /** Drawn by the view; every change happens under this list's lock, between frames. */
    private final List<List<GameObject>> mLayers = new ArrayList<>();
    private final List<GameObject> mObjectsToAdd = new ArrayList<>();
    private final List<Integer> mLayersToAdd = new ArrayList<>();
    private final List<GameObject> mObjectsToRemove = new ArrayList<>();
    private SoundManager mSoundManager;
    private volatile Thread mGameThread;

    public GameEngine(Activity activity, StandardGameView gameView, int layers) {
        mActivity = activity;
        mGameView = gameView;
        for (int i = 0; i < layers; i++) mLayers.add(new ArrayList<GameObject>());
        gameView.setGameObjects(mLayers);
    }

    public void setSoundManager(SoundManager soundManager) {
        mSoundManager = soundManager;
    }

    /** Size of the game view, or of the display while the view has none yet (e.g. still GONE). */
    public int getWidth() {
        int w = mGameView.getWidth();
        return w > 0 ? w : mActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        int h = mGameView.getHeight();
        return h > 0 ? h : mActivity.getResources().getDisplayMetrics().heightPixels;
    }

    public void startGame() {
        if (mGameThread != null) return;
        mGameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // SystemClock is the device's uptime clock (Robolectric's clock in tests).
                long last = SystemClock.uptimeMillis();
                while (mGameThread == Thread.currentThread()) {
                    long now = SystemClock.uptimeMillis();
                    onUpdate(now - last);
                    last = now;
                    try {
                        Thread.sleep(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "GameLoop");
        mGameThread.setDaemon(true);
        mGameThread.start();
    }

    public void stopGame() {
        Thread thread = mGameThread;
        mGameThread = null;
        if (thread != null) thread.interrupt();
    }

    public void addGameObject(GameObject gameObject, int layer) {
        synchronized (mLayers) {
            mObjectsToAdd.add(gameObject);
            mLayersToAdd.add(layer);
        }
    }

    public void removeGameObject(GameObject gameObject) {
        synchronized (mLayers) {
            mObjectsToRemove.add(gameObject);
        }
    }

    /** One frame: queued changes, then every object's update, then the changes it queued; then a redraw. */
    public void onUpdate(long elapsedMillis) {
        synchronized (mLayers) {
            applyChanges();
            for (List<GameObject> layer : mLayers) {
                for (GameObject object : new ArrayList<>(layer)) object.onUpdate(elapsedMillis, this);
            }
            applyChanges();
        }
        mGameView.postInvalidate();
    }

    private void applyChanges() {
        for (GameObject object : mObjectsToRemove) {
            for (List<GameObject> layer : mLayers) {
                if (layer.remove(object)) {
                    object.onRemovedFromGameEngine();
                    break;
                }
            }
        }
        mObjectsToRemove.clear();
        for (int i = 0; i < mObjectsToAdd.size(); i++) {
            mLayers.get(mLayersToAdd.get(i)).add(mObjectsToAdd.get(i));
        }
        mObjectsToAdd.clear();
        mLayersToAdd.clear();
    }
}
