package coloring.book.engine.activities;

import com.bramerel.editor.games.cute.dolls.coloring.R;

import java.util.Random;

/**
 * Picks the outline picture PaintActivity opens when it has no path.
 */
public class StartNewActivity {

    private static final int[] OUTLINES = {R.drawable.outline1, R.drawable.outline2, R.drawable.outline3};

    public static int randomOutlineId() {
        // A new Random on each call; each of the three outlines is equally likely.
        return OUTLINES[new Random().nextInt(OUTLINES.length)];
    }
}
