package coloring.book.engine;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializablePath extends Path implements Serializable {

    private ArrayList<float[]> pathPoints;

    public SerializablePath() {
        super();
        pathPoints = new ArrayList<>();
    }

    public SerializablePath(SerializablePath path) {
        super(path);
        // The point list is copied, so points added to either path stay its own.
        this.pathPoints = new ArrayList<>(path.pathPoints);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        // Quad points are stored as four floats and line points as two; loadPathPointsAsQuadTo
        // tells them apart by array length.
        addPathPoints(new float[]{x1, y1, x2, y2});
        super.quadTo(x1, y1, x2, y2);
    }

    @Override
    public void moveTo(float x, float y) {
        addPathPoints(new float[]{x, y});
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        addPathPoints(new float[]{x, y});
        super.lineTo(x, y);
    }

    public void addPathPoints(float[] points) {
        pathPoints.add(points);
    }

    public void loadPathPointsAsQuadTo() {
        // This fails on an empty point list. The first point is removed before replay because
        // moveTo would add it back to the list.
        float[] point = pathPoints.remove(0);
        // The rest are replayed from a copy of an emptied list, as each replayed call appends its
        // point again, so the list ends as it was.
        ArrayList<float[]> rest = new ArrayList<>(pathPoints);
        pathPoints.clear();
        moveTo(point[0], point[1]);
        for (float[] _point: rest) {
            if (_point.length == 4)
                quadTo(_point[0], _point[1], _point[2], _point[3]);
            else
                lineTo(_point[0], _point[1]);
        }
    }
}
