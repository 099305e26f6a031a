// Small replacement for the outside "sage" game engine, written from its callers: the looping background music
// (asset music/background.wav), played only while the "music.boolean" preference is on.
package sage.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

public class SoundManager {
    private static final String TAG = "SoundManager";
    private static final String BG_MUSIC = "music/background.wav";

    private final Context mContext;
    private MediaPlayer mBgPlayer;

    public SoundManager(Context context) {
        mContext = context;
    }

    public void resumeBgMusic() {
        if (!PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("music.boolean", true)) return;
        try {
            if (mBgPlayer == null) mBgPlayer = loadBgMusic();
            mBgPlayer.start();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "background music unavailable", e);
        }
    }

    public void pauseBgMusic() {
        try {
            if (mBgPlayer != null && mBgPlayer.isPlaying()) mBgPlayer.pause();
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot pause background music", e);
        }
    }

    private MediaPlayer loadBgMusic() throws IOException {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd(BG_MUSIC);
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The player keeps its own copy of the descriptor, so a failed close loses nothing.
                try {
                    afd.close();
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "cannot close " + BG_MUSIC, e);
                }
            }
            player.setLooping(true);
            player.prepare();
            return player;
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
    }
}
