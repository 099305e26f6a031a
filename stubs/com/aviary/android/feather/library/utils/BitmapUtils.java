// Small replacement for the outside Aviary (feather) library piece, written from its callers: a mutable copy of a bitmap in the given config.
package com.aviary.android.feather.library.utils;

import android.graphics.Bitmap;

public final class BitmapUtils {
    public static Bitmap copy(Bitmap src, Bitmap.Config config) {
        return src.copy(config, true);
    }
}
