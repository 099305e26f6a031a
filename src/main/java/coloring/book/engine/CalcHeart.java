/*
 * Heart stamp: two mirrored cubic curves run from the bottom tip (0, h) to the notch at (0,
 * -0.45h), with h half the size.
 */
package coloring.book.engine;

import android.graphics.Path;

public class CalcHeart implements ICalcShape {
    @Override
    public Path calcShape(float size) {
        float h = size / 2;
        Path path = new Path();
        path.moveTo(0, h);
        path.cubicTo(-h * 1.6f, -h * 0.2f, -h * 0.6f, -h * 1.3f, 0, -h * 0.45f);
        path.cubicTo(h * 0.6f, -h * 1.3f, h * 1.6f, -h * 0.2f, 0, h);
        path.close();
        return path;
    }
}
