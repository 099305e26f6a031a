/*
 * Builds the chosen activity under Robolectric with native graphics, forces its window to a fixed
 * size, saves the drawing as a PNG, and prints the visible texts and content descriptions. The
 * system properties launch.activity, launch.width, launch.height and launch.out pick the activity,
 * the size and the output file. dump walks the view tree after the screenshot is written.
 */
package coloring.book.engine.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * "Starts" the app: builds the launcher activity, renders target/screen.png, prints visible texts.
 * Not matched by surefire's default includes; run with -Dtest=LaunchScreen or via coloring.book.engine.tools.Launch.main().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {
    @Test
    public void launch() throws Exception {
        String cls = System.getProperty("launch.activity", "coloring.book.engine.activities.AllInOneActivity");
        int w = Integer.getInteger("launch.width", 720), h = Integer.getInteger("launch.height", 1280);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> ac = (Class<? extends Activity>) Class.forName(cls);
        Activity a = Robolectric.buildActivity(ac).setup().get();
        // Runs the messages posted to the main looper during setup, so the view tree is settled
        // before it is measured.
        shadowOf(Looper.getMainLooper()).idle();

        View root = a.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the chosen size, 720x1280 by default, whatever the
        // display reports; layout must follow measure before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("launch.out", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("LAUNCHED " + cls + " -> screenshot " + out);
        dump(root, 0);
    }

    private static void dump(View v, int depth) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!v.isShown()) return;
        // A TextView with empty text falls through to its content description, if it has one.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("TEXT: " + ((TextView) v).getText());
        } else if (v.getContentDescription() != null) {
            System.out.println("DESC: " + v.getContentDescription() + " (" + v.getClass().getSimpleName() + ")");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
