/*
 * Circular stamp: a circle of diameter size around the origin, traced clockwise.
 */
package coloring.book.engine;

import android.graphics.Path;

public class CalcCircle implements ICalcShape {
    @Override
    public Path calcShape(float size) {
        Path path = new Path();
        path.addCircle(0, 0, size / 2, Path.Direction.CW);
        return path;
    }
}
