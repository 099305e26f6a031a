/*
 * Robolectric checks of two helpers. TextUtils.readTextFromFile turns a missing file into an empty
 * string and CRLF text into lines that each end in a newline. BaseContextService.internalDispose
 * calls dispose once while the context is still set, then clears it.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import coloring.book.engine.sticker.BaseContextService;
import coloring.book.engine.util.TextUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readTextFromFile() throws Exception {
        File file = new File(tmp.getRoot(), "a.txt");
        // The file has not been written yet, so this is the missing-file case.
        assertEquals("", TextUtils.readTextFromFile(file));
        Files.write(file.toPath(), "one\r\ntwo".getBytes());
        // Each \r\n becomes \n, and the last line, which had no terminator, gains one.
        assertEquals("one\ntwo\n", TextUtils.readTextFromFile(file));
    }

    @Test
    public void internalDisposeDisposesOnceThenClearsContext() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous subclass count calls, because inner classes can
        // only capture effectively final locals.
        int[] disposed = {0};
        BaseContextService service = new BaseContextService(app) {
            @Override public void dispose() {
                assertEquals(app, getBaseContext());
                disposed[0]++;
            }
        };
        service.internalDispose();
        assertEquals(1, disposed[0]);
        assertNull(service.getBaseContext());
        // A second internalDispose on the cleared service throws NullPointerException before
        // dispose runs again, so the count stays at 1.
        try {
            service.internalDispose();
            fail();
        } catch (NullPointerException expected) {
            assertEquals(1, disposed[0]);
        }
    }
}
