package balloongame;

import android.content.Context;

import sage.sound.SoundManager;

/** The app's background music for the game and the screens around it. */
public class BalloonsSoundManager extends SoundManager {

    /**
     * All behaviour comes from SoundManager; nothing is overridden here.
     */
    public BalloonsSoundManager(Context context) {
        super(context);
    }
}
