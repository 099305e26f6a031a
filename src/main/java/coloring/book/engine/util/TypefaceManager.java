/*
 * Caches Typefaces by asset path in a static map, so each font file is loaded once per process.
 */
package coloring.book.engine.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceManager {

    /**
     * Keyed by path only, so later calls ignore the AssetManager they pass. The synchronized
     * method guards the map.
     */
    private static final Map<String, Typeface> cache = new HashMap<>();

    /** One Typeface per asset path, loaded on first use. */
    public static synchronized Typeface createFromAsset(AssetManager assets, String path) {
        Typeface typeface = cache.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, path);
            cache.put(path, typeface);
        }
        return typeface;
    }
}
