/*
 * Copies bundled assets into the app's external files directory, recursing through folders and
 * streaming each file through an 8 KB buffer.
 */
package coloring.book.engine.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {

    public static void copyFileWithoutSecurity(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at the end of the stream. Only the bytes actually read are written,
        // so a short last chunk is not padded. Neither stream is closed here.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    // The bundled assets are plain files, so this is the same plain copy.
    public static void copyFileSecurity(InputStream in, OutputStream out) throws IOException {
        copyFileWithoutSecurity(in, out);
    }

    /**
     * Copies assets/<assetDir>/** to getExternalFilesDir(null)/assets/<assetDir>/**. A path the
     * asset manager lists no entries for is taken as a file.
     */
    public static void copyAssetFolder(Context context, String assetDir) {
        try {
            String[] names = context.getAssets().list(assetDir);
            // An empty folder also lists nothing, so it is handled as a file too.
            if (names == null || names.length == 0) {
                copyAsset(context, assetDir);
                return;
            }
            for (String name : names) {
                copyAssetFolder(context, assetDir + "/" + name);
            }
        } catch (IOException e) {
            // Each recursive call catches its own IOException, so a failure stops only that branch
            // and sibling entries in the parent's loop are still copied.
            Log.e("AssetsUtils", "Failed to copy asset: " + assetDir, e);
        }
    }

    private static void copyAsset(Context context, String path) throws IOException {
        File out = new File(context.getExternalFilesDir(null), "assets/" + path);
        // Recreates the folder chain under the external files directory. FileOutputStream
        // truncates any file left from an earlier copy.
        out.getParentFile().mkdirs();
        // try-with-resources closes both streams even when the copy throws.
        try (InputStream in = context.getAssets().open(path);
             OutputStream os = new FileOutputStream(out)) {
            copyFileWithoutSecurity(in, os);
        }
    }
}
