/*
 * Upward triangle stamp: apex at top centre, base along the bottom, filling the size-by-size
 * square around the origin.
 */
package coloring.book.engine;

import android.graphics.Path;

public class CalcTriangle implements ICalcShape {
    @Override
    public Path calcShape(float size) {
        float h = size / 2;
        Path path = new Path();
        path.moveTo(0, -h);
        path.lineTo(h, h);
        path.lineTo(-h, h);
        path.close();
        return path;
    }
}
