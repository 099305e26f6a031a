/*
 * Drives the gallery screen from the Play button through its paged grid of six cells per page. The
 * asserted URLs show the list order: bundled shapes, then user templates, then "null" padding up
 * to a full page, then promo entries. The pager sits in a very large position range, and START is
 * where it opens when no index is saved. The shown page is stored in the "gallery" preferences and
 * restored when the screen is reopened.
 */
package coloring.book.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import coloring.book.engine.activities.GalleryActivity;
import com.bramerel.editor.games.cute.dolls.coloring.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The window matches AppTest.layout(), so frames run while scrolling keep the 720 px pages. */
public class GalleryTest extends AppTest {
    private static final int START = Integer.MAX_VALUE / 2 + 1; // first page of two
    /**
     * The six grid cells of a page, in order; cell(i) looks them up in the first attached page
     * view.
     */
    private static final int[] CELLS = {R.id.squareImageView1, R.id.squareImageView2, R.id.squareImageView3,
            R.id.squareImageView4, R.id.squareImageView5, R.id.squareImageView6};
    private GalleryActivity g;

    /**
     * Copies the bundled shape that app start extracted to external storage into user_templates,
     * so the gallery lists it as a user picture.
     */
    private File template(String name) throws Exception {
        File f = new File(activity.getExternalFilesDir(null), "user_templates/" + name);
        f.getParentFile().mkdirs();
        Files.copy(new File(activity.getExternalFilesDir(null), "assets/sd/shapes/1.png").toPath(), f.toPath());
        return f;
    }

    /**
     * Enters the gallery the way a user does and returns its URL list, which the assertions read
     * directly.
     */
    private List<String> play() {
        activity.findViewById(R.id.btnPlay).performClick();
        layout();
        g = (GalleryActivity) activity.getSupportFragmentManager().findFragmentByTag("gallery");
        return g.imagePicturesUrls;
    }

    private RecyclerView pager() {
        return g.getView().findViewById(R.id.picturesPager);
    }

    private View cell(int i) {
        return pager().getChildAt(0).findViewById(CELLS[i]);
    }

    private int page() {
        return ((LinearLayoutManager) pager().getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Renders the page dots as a string, with "o" for the dot drawn from circle_select_on and "."
     * for any other, so "o." means the first of two pages.
     */
    private String dots() {
        ViewGroup d = g.getView().findViewById(R.id.categoryCircles);
        String s = "";
        for (int i = 0; i < d.getChildCount(); i++)
            s += shadowOf(d.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.circle_select_on ? "o" : ".";
        return s;
    }

    private void arrow(int id) {
        pager().getChildAt(0).findViewById(id).performClick();
        // Sixty 20 ms steps advance the clock by 1.2 s, giving the smooth scroll time to settle
        // before layout.
        for (int i = 0; i < 60; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        layout();
    }

    /**
     * Reads the asset path the gallery passed to the coloring screen; idling first lets the
     * pending fragment transaction run.
     */
    private String created() {
        idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("create_coloring");
        return f.getArguments().getString("assetPath");
    }

    @Test
    public void pagesDotsArrowsRememberedPageAndPictureTap() throws Exception {
        template("a.png");
        // Only the .png is listed: 3 shapes + 1 template + 2 padding + 6 promo = 12 entries, which
        // makes two pages.
        template("b.txt");
        String ext = activity.getExternalFilesDir(null).toString();
        List<String> urls = play();
        assertEquals(12, urls.size());
        assertEquals("assets://sd/shapes/1.png", urls.get(0));
        assertEquals("file://" + ext + "/user_templates/a.png", urls.get(3));
        // Padding entries are strings starting with "null", and their cells get no click listener,
        // as cell 4 shows.
        assertTrue(urls.get(4).startsWith("null") && urls.get(5).startsWith("null"));
        assertEquals("assets://sd/promo/1_rateus.png", urls.get(6));
        assertEquals("assets://sd/promo/6_com.example.music.png", urls.get(11));
        assertEquals(START, page());
        assertEquals("o.", dots());
        assertTrue(cell(3).hasOnClickListeners());
        assertFalse(cell(4).hasOnClickListeners());
        assertEquals(View.INVISIBLE, pager().getChildAt(0).findViewById(R.id.promoTitle).getVisibility());

        arrow(R.id.btnRight);
        assertEquals(START + 1, page());
        assertEquals(".o", dots());
        assertEquals(View.VISIBLE, pager().getChildAt(0).findViewById(R.id.promoTitle).getVisibility());
        // The new page is saved at once, so reopening the screen with open() lands on it again.
        assertEquals(START + 1, activity.getSharedPreferences("gallery", 0).getInt("curr_index", 0));
        g = (GalleryActivity) open("gallery", null);
        assertEquals(START + 1, page());
        assertEquals(".o", dots());
        arrow(R.id.btnLeft);
        assertEquals(START, page());
        assertEquals("o.", dots());

        cell(0).performClick();
        assertEquals("sd/shapes/1.png", created());
        cell(3).performClick();
        assertEquals(ext + "/user_templates/a.png", created());
    }

    @Test
    public void rateShareAndStoreCells() {
        // Seeding the saved index opens straight onto the promo page, where cells 0 to 2 are rate,
        // share and a store link.
        activity.getSharedPreferences("gallery", 0).edit().putInt("curr_index", START + 1).commit();
        play();
        cell(0).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnRateUsLater));
        cell(1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        // The shared text carries this app's own store details link followed by a newline.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + activity.getPackageName() + "\n"));
        cell(2).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzle", view.getDataString());
    }

    @Test
    public void longPressRemovesOnlyUserTemplates() throws Exception {
        for (String n : new String[] {"a.png", "b.png", "c.png", "d.png"}) template(n);
        List<String> urls = play(); // 3 shapes, 4 templates, 5 padding, 6 promo
        // 3 + 4 + 5 + 6 = 18 entries, which makes three pages and therefore three dots.
        assertEquals(18, urls.size());
        assertEquals("o..", dots());
        cell(0).performLongClick();
        // A long press on a bundled shape opens no dialog: only user templates can be deleted.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        File f = new File(urls.get(3).replace("file://", ""));
        cell(3).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(f.exists());
        assertEquals(12, g.imagePicturesUrls.size()); // six pictures fill a page: no padding
        layout(); // the shown page's dot is marked: 2^30 - 1 is odd, so the promo page
        assertEquals(".o", dots());
        assertEquals(View.VISIBLE, pager().getChildAt(0).findViewById(R.id.promoTitle).getVisibility());
    }
}
