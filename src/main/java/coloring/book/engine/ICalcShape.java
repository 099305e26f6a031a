package coloring.book.engine;

import android.graphics.Path;

/**
 * A stamp shape for PathDashPathEffect: a closed path of about the given size, centred at the origin.
 */
public interface ICalcShape {
    /**
     * The path is used as a stamp, so it must stay closed and centred for the stroke to line up.
     */
    Path calcShape(float size);
}
