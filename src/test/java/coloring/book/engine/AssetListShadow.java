package coloring.book.engine;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Test environment fix (robolectric.properties): Robolectric's AssetManager.list("a") also names the
 * files inside a's subfolders ("b/c.png"); Android lists only a's own entries ("b"), as the app expects.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetListShadow extends ShadowArscAssetManager14 {
    /**
     * Applies from SDK 34 up; older SDKs keep Robolectric's own listing.
     */
    @Implementation(minSdk = 34)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // The TreeSet drops repeats, since many files share a first part, and keeps the names
        // sorted.
        TreeSet<String> names = new TreeSet<>();
        for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
            // Keeps only the first path part: "b/c.png" becomes "b".
            names.add(name.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
