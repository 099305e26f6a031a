/*
 * Robolectric checks of the home screen. Rate, privacy and each more-apps image start ACTION_VIEW
 * intents carrying their configured URLs, and Play opens the gallery fragment. The sound button
 * flips two preference flags together with the music player and its icon, and refusing the storage
 * permission finishes the activity. Each test drives views by clicks and then reads back what the
 * shadows recorded: started intents, toasts and requested permissions.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import coloring.book.engine.activities.GalleryActivity;

import com.bramerel.editor.games.cute.dolls.coloring.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {
    /**
     * Clicks the view and takes the next intent the activity's shadow recorded.
     * getNextStartedActivity consumes that intent, so each call checks exactly one launch. If
     * nothing was launched it returns null, and getAction then throws.
     */
    private void assertOpens(int id, String url) {
        find(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void playRatePrivacyAndMoreAppsOpenTheirTargets() {
        assertOpens(R.id.btnRate, activity.getString(R.string.rate_url));
        assertOpens(R.id.btnPrivacyPolicy, activity.getString(R.string.privacy_policy_url));
        // The panel inserts each image at index 0, so it shows the links last first.
        String[] links = activity.getResources().getStringArray(R.array.homescreen_app_links);
        ViewGroup panel = find(R.id.moreAppsPanel);
        // The panel holds one child per configured link; an empty array leaves the loop below with
        // nothing to do.
        assertEquals(links.length, panel.getChildCount());
        for (int i = 0; i < links.length; i++) {
            // performClick returns true only when a click listener is set, so this also proves
            // each image is clickable. With three links, child 0 opens links[2] and child 2 opens
            // links[0].
            assertTrue(panel.getChildAt(i).performClick());
            assertEquals(links[links.length - 1 - i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        // With no app for the store link, Rate tells the user so.
        shadowOf(activity.getApplication()).checkActivities(true);
        find(R.id.btnRate).performClick();
        assertEquals("Couldn't find an app to open the store", ShadowToast.getTextOfLatestToast());
        find(R.id.btnPlay).performClick();
        // The gallery is looked up only after layout(), once the change made by the Play click has
        // been applied.
        layout();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("gallery") instanceof GalleryActivity);
    }

    @Test
    public void soundFlipsBothFlagsIconAndMusic() {
        List<MediaPlayer> players = new ArrayList<>();
        // The info provider makes the shadow player accept any data source the activity sets, and
        // the create listener captures each player the activity builds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // players.get(0) is the first player created, so this relies on onResumeMusic creating and
        // starting it.
        activity.onResumeMusic();
        assertTrue(players.get(0).isPlaying());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        ImageView sound = find(R.id.btnSound);
        // Music starts on, so the first click turns everything off and the second turns it back
        // on. Each getBoolean default is the opposite of the expected value, so a missing key
        // fails the check.
        for (boolean on : new boolean[] {false, true}) {
            sound.performClick();
            assertEquals(on, prefs.getBoolean("sounds.boolean", !on));
            assertEquals(on, prefs.getBoolean("music.boolean", !on));
            assertEquals(on, players.get(0).isPlaying());
            // getCreatedFromResId tells which drawable resource the icon was last set from.
            assertEquals(on ? R.drawable.btn_volume : R.drawable.btn_volume_mute,
                    shadowOf(sound.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void storagePermissionAskedAndDenialFinishes() {
        // Request code 10 is the one the activity used when it asked at start-up.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The system answers the activity that asked.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(10, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        // A denial that carries another request code, here 11, is ignored.
        activity.onRequestPermissionsResult(11, perms, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());
        // Only a denial for code 10 shows the toast and finishes the activity.
        activity.onRequestPermissionsResult(10, perms, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Did not get the necessary authority", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
