// Small replacement for the outside Aviary (feather) library piece, written from its callers: analytics stand-in that only logs the tag.
package com.aviary.android.feather.library.tracking;

import android.util.Log;

public final class Tracker {
    public static void recordTag(String tag) {
        Log.i("Tracker", tag);
    }
}
