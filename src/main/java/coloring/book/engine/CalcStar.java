package coloring.book.engine;

import android.graphics.Path;

public class CalcStar implements ICalcShape {
    @Override
    public Path calcShape(float size) {
        Path path = new Path();
        // Ten corners, alternating between the outer and the inner radius, starting at the top.
        for (int i = 0; i < 10; i++) {
            // Outer radius size/2, inner radius size/5. Corners are 36 degrees apart, and -90
            // degrees puts corner 0 straight up on screen.
            double r = (i % 2 == 0 ? size / 2 : size / 5), a = Math.PI * i / 5 - Math.PI / 2;
            float x = (float) (r * Math.cos(a)), y = (float) (r * Math.sin(a));
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        path.close();
        return path;
    }
}
