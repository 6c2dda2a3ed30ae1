/*
 * Robolectric tests for the download list screen. Each test stores a book and its download task
 * through BookDao, opens DownloadActivity, and waits until the list's first row, the latest toast
 * or the database reaches an expected state. Choreographer frames are paused, so rows bind only as
 * the clock moves. Any test that opened a screen sets its paused flag in tearDown and waits for
 * the poll thread to end, so no poll runs on into the next test. The helpers read text only from
 * the first row of the download list.
 */
package com.caldelor.read.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.DownloadTask;
import com.caldelor.read.market.download.DownloadManager;
import com.caldelor.read.market.download.DownloadManagerTest;
import com.caldelor.testing.Host;
import com.caldelor.testing.SleepingClock;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * The runner loads SleepingClock as a shadow for every test in this class, on top of the usual
 * Robolectric shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public class DownloadActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    private BookDao dao;
    /**
     * Set only by open() and read by tearDown. It stays null in a test that never opens the
     * screen, so that test skips the wait for the poll thread.
     */
    private DownloadActivity screen;

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
        // Each row that cannot be shown asks for a refresh, which binds it again: frames come
        // only as the clock moves, as on a device, instead of all at once.
        ShadowChoreographer.setPaused(true);
        // Built on the application context before any screen exists, so books and tasks can be
        // stored before open() is called.
        dao = new BookDao(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.paused = true; // ends the 2-second poll
            // The poll thread gets up to 10 000 ms to notice the flag and end. A failure here
            // means the thread outlived its screen.
            assertTrue(Host.waitFor(() -> Host.ended(DownloadActivity.DownloadPollThread.class), 10000));
        }
    }

    private DownloadActivity open() {
        // setup() takes the activity through create, start and resume, so its list and its poll
        // are already running when this returns.
        screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        return screen;
    }

    private static String row(DownloadActivity a, int id) {
        // Passes position 0 to the category test's helper, so only the first row's text for the
        // given view id is read.
        return CategoryShowActivityTest.row((ListView) a.findViewById(R.id.lv_down_load_item), 0, id);
    }

    /** Whether the first row shows the text in the view of that id. */
    private static boolean shows(DownloadActivity a, int id, String text) {
        ListView list = a.findViewById(R.id.lv_down_load_item);
        // The child count is checked first because getChildAt(0) returns null until the adapter
        // has bound a row.
        return list.getChildCount() > 0 && text.equals(((TextView) list.getChildAt(0).findViewById(id)).getText().toString());
    }

    /** J14: a task waiting offline shows as paused; tapping it once online downloads the book. */
    @Test
    public void tapResumesTask() throws Exception {
        Book book = DownloadManagerTest.shelve(dao, 109);
        DownloadTask task = DownloadManagerTest.bookTask(dao, book);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be restored once the screen has shown the task
        // as paused.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the task cannot start, so its row shows the paused status text
        // that the next wait looks for.
        shadowOf(cm).setActiveNetworkInfo(null);
        DownloadActivity a = open();
        assertTrue(Host.waitFor(() -> shows(a, R.id.tv_download_status, "暂停下载"), 10000));
        shadowOf(cm).setActiveNetworkInfo(network);
        ListView list = a.findViewById(R.id.lv_down_load_item);
        // Clicking the only row, at position 0, resumes its task now that the network is back.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The finished download takes its row out of the list from its own thread; the screen
        // hears of it only by a message, so no frame is drawn until that message is queued.
        assertTrue(Host.waitForThreads(() -> a.selectedTasks.isEmpty(), 30000));
        assertTrue(Host.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The file on disk must be exactly the book's stored size, so a short or padded download
        // fails this check.
        assertEquals(book.getSize().longValue(), new File(book.getPath()).length());
        // The finished task's database record is looked up by its URL and must be gone.
        assertNull(dao.getDownloadByUrl(task.getUrl()));
    }

    /** J14: a queued task shows its name and progress; 清除 cancels every task and empties the list. */
    @Test
    public void showsProgressAndClears() throws Exception {
        Book book = DownloadManagerTest.shelve(dao, 101);
        DownloadTask task = DownloadManagerTest.bookTask(dao, book);
        // Every download slot is taken, so the task waits in the queue: the 2-second poll, which
        // reloads the list whenever the queue is empty, leaves it as the test sees it.
        Host.setStatic(DownloadManager.class, "activeCount", Integer.MAX_VALUE);
        // The screen is opened only after the download slots are filled, so its first load already
        // finds the task waiting.
        DownloadActivity a = open();
        // "0%" appears only once the row has bound, so the later row reads need no wait of their
        // own.
        assertTrue(Host.waitFor(() -> shows(a, R.id.tv_percent, "0%"), 10000));
        assertEquals("青云剑录", row(a, R.id.tv_book_name));
        assertEquals("等待下载", row(a, R.id.tv_download_status));
        // Only the downloaded part, zero bytes, is checked; the total after the slash is not
        // compared.
        assertTrue(row(a, R.id.tv_download_size).startsWith("0 B/"));
        // The clear view cancels every task, and the next wait lets the list empty before the
        // database is checked.
        a.findViewById(R.id.tv_del).performClick();
        assertTrue(Host.waitFor(() -> ((ListView) a.findViewById(R.id.lv_down_load_item)).getChildCount() == 0, 10000));
        assertNull(dao.getDownloadByUrl(task.getUrl()));
        // DownloadManager's static task list must be empty as well, not just the view and the
        // database.
        assertTrue(DownloadManager.tasks.isEmpty());
        a.findViewById(R.id.btn_reback_dowmload).performClick();
        // The back button finishes the screen.
        assertTrue(a.isFinishing());
    }

    /** With no task the screen says so, and back simply closes it. */
    @Test
    public void noTasks() {
        DownloadActivity a = open();
        // With nothing stored, the only sign of the empty state that is checked is the toast,
        // which is given up to 10 000 ms.
        assertTrue(Host.waitFor(() -> "当前无任何下载任务".equals(ShadowToast.getTextOfLatestToast()), 10000));
        a.findViewById(R.id.btn_reback_dowmload).performClick();
        assertTrue(a.isFinishing());
    }
}
