package coloring.book.engine;

import android.graphics.Path;

/**
 * A slanted flat nib, so a stroke stamped with it looks like a calligraphy pen.
 */
public class CalcBrushLine implements ICalcShape {
    @Override
    public Path calcShape(float size) {
        // A parallelogram size tall and size/4 wide. Its top is shifted right by size/4 and its
        // bottom left by size/4.
        float h = size / 2, w = size / 8;
        Path path = new Path();
        path.moveTo(-w + h / 2, -h);
        path.lineTo(w + h / 2, -h);
        path.lineTo(w - h / 2, h);
        path.lineTo(-w - h / 2, h);
        path.close();
        return path;
    }
}
