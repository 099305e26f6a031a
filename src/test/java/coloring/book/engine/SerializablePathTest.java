package coloring.book.engine;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerializablePathTest {
    private static SerializablePath copy(SerializablePath p) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Round trip through Java serialization.
        new ObjectOutputStream(bytes).writeObject(p);
        return (SerializablePath) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    private static RectF bounds(SerializablePath p) {
        RectF r = new RectF();
        p.computeBounds(r, true);
        return r;
    }

    /** A recorded path survives serialization as its points; replay rebuilds the same shape and keeps the points. */
    @Test
    public void recordedPathReplaysAfterSerialization() throws Exception {
        SerializablePath p = new SerializablePath();
        p.moveTo(10, 20);
        p.quadTo(40, 90, 70, 30);
        p.lineTo(120, 60);
        // moveTo starts the contour at its point, not with a line from the origin.
        assertEquals(new RectF(10, 20, 120, 90), bounds(p));
        // A copy keeps its own points: drawing on it leaves the source's recorded points alone.
        new SerializablePath(p).lineTo(500, 500);
        SerializablePath q = copy(p);
        // A deserialized path holds only its points, and its shape stays empty until
        // loadPathPointsAsQuadTo replays them.
        assertEquals(new RectF(), bounds(q));
        q.loadPathPointsAsQuadTo();
        assertEquals(bounds(p), bounds(q));
        // Replay keeps the points, so a second copy can be replayed to the same bounds.
        SerializablePath r = copy(q);
        r.loadPathPointsAsQuadTo();
        assertEquals(bounds(p), bounds(r));
    }
}
