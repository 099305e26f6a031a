package coloring.book.engine.sticker;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The zoomable image view the sticker services work on.
 */
public class ImageViewTouch2 extends ImageViewTouch {

    /**
     * Adds nothing; the sticker overlay builds on this type.
     */
    public ImageViewTouch2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
