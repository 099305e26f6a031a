/*
 * Robolectric checks of parts shared by several screens. The banner container gets one child a few
 * seconds after resume, and entering the gallery logs that an interstitial is shown. On the
 * gallery, create and paint screens, the sound button flips both sound preferences and swaps
 * between that screen's on and off icons.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.editor.games.cute.dolls.coloring.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The banner stand-in and the sound buttons of the gallery, create and paint screens. */
public class ScreenBarTest extends AppTest {

    @Test
    public void resumeAttachesBannerOnceAndEnteringAScreenShowsAnInterstitial() {
        ViewGroup root = find(R.id.unityads_root);
        assertEquals(0, root.getChildCount());
        // The banner is attached after a delay, so the looper is advanced three seconds first; no
        // unityads log is written by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, root.getChildCount());
        assertEquals(0, ShadowLog.getLogsForTag("unityads").size());
        open("gallery", null);
        // Just over a second after the gallery opens, the interstitial is logged as ready and
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("unity interstitial ready, show", ShadowLog.getLogsForTag("unityads").get(0).msg);
    }

    @Test
    public void soundButtonsFlipPreferencesAndIcons() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        for (String tag : new String[]{"gallery", "create_coloring", "paint"}) {
            ImageView sound = open(tag, "sd/shapes/1.png").getView().findViewById(R.id.btnSound);
            boolean gallery = tag.equals("gallery");
            // The gallery uses the plain volume icons, while the create and paint screens use the
            // coloring variants.
            int on = gallery ? R.drawable.btn_volume : R.drawable.btn_volume_coloring;
            int off = gallery ? R.drawable.btn_volume_mute : R.drawable.btn_volume_coloring_mute;
            // Sound starts on, so the first click turns it off and the second turns it on again.
            // The tag serves as the assertion message, so a failure names the screen.
            for (boolean now : new boolean[]{false, true}) {
                sound.performClick();
                assertEquals(tag, now, prefs.getBoolean("sounds.boolean", !now));
                assertEquals(tag, now, prefs.getBoolean("music.boolean", !now));
                assertEquals(tag, now ? on : off, shadowOf(sound.getDrawable()).getCreatedFromResId());
            }
        }
    }
}
