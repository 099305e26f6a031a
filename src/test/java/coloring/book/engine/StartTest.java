/*
 * Checks that start-up leaves the home fragment under tag home, the three bundled shapes copied
 * under the external files directory, the image loader initialised and UnityServices initialised.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import coloring.book.engine.activities.HomeActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.unity3d.services.UnityServices;

import java.io.File;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startShowsHomeCopiesAssetsAndSetsUpLoaderAndAds() {
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeActivity);
        File shape = new File(activity.getExternalFilesDir(null), "assets/sd/shapes/1.png");
        // length() is 0 for a missing file, so this checks that the copy exists and is not empty.
        assertTrue(shape.length() > 0);
        // Exactly three entries in the shapes folder.
        assertEquals(3, new File(activity.getExternalFilesDir(null), "assets/sd/shapes").list().length);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(UnityServices.isInitialized());
    }
}
