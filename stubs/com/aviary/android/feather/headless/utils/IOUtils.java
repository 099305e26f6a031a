// Small replacement for the outside Aviary (feather) library piece, written from its callers: closes a stream, ignoring errors.
package com.aviary.android.feather.headless.utils;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            // ignored on purpose
        }
    }
}
