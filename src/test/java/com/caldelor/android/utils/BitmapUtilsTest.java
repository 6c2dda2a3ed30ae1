/*
 * Tests BitmapUtils cover loading through the bookshelf. A market book's thumb URL is downloaded
 * from the Host server into the app cache directory and shown in an ImageView. With the server
 * down, the cover is then served from the memory caches and, once those are cleared, from the
 * cached file. A failed download must call no listener and leave neither the file nor its ".part"
 * file. The cache file name is the URL-encoded cover address inside getCacheDir().
 */
package com.caldelor.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldelor.android.activity.BookShelfActivity;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.testing.Host;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    private static final String COVER = "http://books.example/thumb/112.png";
    private File cached;

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
        // The single-argument URLEncoder.encode uses the platform default charset; the test
        // expects BitmapUtils to save under exactly this name.
        cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), URLEncoder.encode(COVER));
    }

    /** Whether an ImageView in the tree shows the bitmap the memory cache holds for the cover. */
    private boolean showsCover(View view) {
        Bitmap bmp = BitmapUtils.getBitmap(cached.getPath());
        if (bmp != null && view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() == bmp;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsCover(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private View openShelf() {
        return Robolectric.buildActivity(BookShelfActivity.class).setup().get().getWindow().getDecorView();
    }

    /** A market book's cover comes from the server into the shelf, then from memory and from its file. */
    @Test
    public void shelfCoverLoadsFromServerThenFromCache() {
        Book b = new Book();
        b.setFilestate(1);
        b.setBookId(112);
        b.setName("侠影迷踪");
        b.setThumb(COVER);
        new BookDao(RuntimeEnvironment.getApplication()).addBook(b);
        View shelf = openShelf();
        assertTrue(Host.waitFor(() -> showsCover(shelf), 10000));
        assertTrue(cached.length() > 0);

        Host.serverDown();
        // With the server down, loadBitmap without a listener returns the instance already held in
        // memory.
        assertEquals(BitmapUtils.getBitmap(cached.getPath()),
                BitmapUtils.loadBitmap(cached.getParentFile(), COVER, null));
        // Emptying both memory caches forces the second shelf to decode the file on disk, since
        // the server is still unreachable.
        BitmapUtils.softCache.clear();
        BitmapUtils.overflowCache.clear();
        View again = openShelf();
        assertTrue(Host.waitFor(() -> showsCover(again), 10000));
    }

    @Test
    public void failedDownloadCallsNoListenerAndLeavesNoFile() {
        Host.serverDown();
        Bitmap[] loaded = new Bitmap[1];
        // loadBitmap returns null at once when nothing is cached; the listener is checked only
        // after Host.quiet, because the download is not done on this thread.
        assertNull(BitmapUtils.loadBitmap(cached.getParentFile(), COVER, (bmp, path) -> loaded[0] = bmp));
        assertTrue(Host.quiet(10000));
        assertNull(loaded[0]);
        assertFalse(cached.exists());
        // Neither the final file nor its ".part" download file may remain after the failure.
        assertFalse(new File(cached.getPath() + ".part").exists());
    }
}
