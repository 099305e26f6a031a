// Small replacement for the outside Aviary (feather) library piece, written from its callers: a drawable with a current size, as drawn by a highlight view.
package com.aviary.android.feather.library.graphics.drawable;

import android.graphics.drawable.Drawable;

public abstract class FeatherDrawable extends Drawable {
    public abstract float getCurrentWidth();

    public abstract float getCurrentHeight();
}
