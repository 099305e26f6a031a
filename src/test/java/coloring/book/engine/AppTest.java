package coloring.book.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import coloring.book.engine.activities.AllInOneActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Boots the app as a user would and lays it out at phone size; shared by the screen tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AllInOneActivity activity;
    protected ActivityController<AllInOneActivity> controller;

    @Before
    public void boot() {
        // setup() runs the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(AllInOneActivity.class).setup();
        activity = controller.get();
        layout();
    }

    /** Runs what is due on the UI thread, then measures and lays out the window at 720x1280. */
    protected void layout() {
        idle();
        View root = activity.getWindow().getDecorView();
        // Exact 720x1280 specs make sizes and page widths the same on every run.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // Idles again for work the layout pass posted.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen through the activity's own fragment switch and lays it out. */
    protected Fragment open(String tag, String path) {
        activity.onReplace(tag, path);
        layout();
        // A "recreate_" tag opens the fragment under the plain tag.
        return activity.getSupportFragmentManager().findFragmentByTag(tag.replace("recreate_", ""));
    }

    /** Waits (bounded) for work on real threads, idling the UI thread between checks. */
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s. It returns quietly if done never holds, so
        // callers must assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // The UI clock moves on with the real sleep, so delayed posts fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layout();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        return (T) activity.findViewById(id);
    }
}
