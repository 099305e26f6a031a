// Small replacement for the outside "sage" game engine, written from its callers: the view that draws the engine's layers.
package sage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StandardGameView extends View {
    private volatile List<List<GameObject>> mLayers;

    public StandardGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The engine's layers; the view locks on the list while copying it. */
    void setGameObjects(List<List<GameObject>> layers) {
        mLayers = layers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<List<GameObject>> layers = mLayers;
        if (layers == null) return;
        List<GameObject> objects = new ArrayList<>();
        synchronized (layers) {
            for (List<GameObject> layer : layers) objects.addAll(layer);
        }
        for (GameObject object : objects) object.onDraw(canvas);
    }
}
