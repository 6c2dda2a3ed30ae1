package com.caldelor.read.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public class DownloadActivityTest {
    private BookDao dao;
    private DownloadActivity screen;

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.freshDatabase();
        Host.server();
        DownloadManager.tasks.clear();
        // Each row that cannot be shown asks for a refresh, which binds it again: frames come
        // only as the clock moves, as on a device, instead of all at once.
        ShadowChoreographer.setPaused(true);
        dao = new BookDao(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.paused = true; // ends the 2-second poll, whose last message comes within 2 s
            Host.settle(2500);
        }
    }

    private DownloadActivity open() {
        screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Host.settle(300);
        return screen;
    }

    private static String row(DownloadActivity a, int id) {
        return CategoryShowActivityTest.row((ListView) a.findViewById(R.id.lv_down_load_item), 0, id);
    }

    /** J14: a task waiting offline shows as paused; tapping it once online downloads the book. */
    @Test
    public void tapResumesTask() throws Exception {
        Book book = DownloadManagerTest.shelve(dao, 109);
        DownloadTask task = DownloadManagerTest.bookTask(dao, book);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        DownloadActivity a = open();
        assertEquals("暂停下载", row(a, R.id.tv_download_status));
        shadowOf(cm).setActiveNetworkInfo(network);
        ListView list = a.findViewById(R.id.lv_down_load_item);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Host.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(book.getSize().longValue(), new File(book.getPath()).length());
        assertNull(dao.getDownloadByUrl(task.getUrl()));
    }

    /** J14: a failed task shows its name and progress; 清除 cancels every task and empties the list. */
    @Test
    public void showsProgressAndClears() throws Exception {
        Book book = DownloadManagerTest.shelve(dao, 101);
        DownloadTask task = DownloadManagerTest.bookTask(dao, book);
        Host.serverDown();
        DownloadActivity a = open();
        assertEquals("青云剑录", row(a, R.id.tv_book_name));
        assertEquals("0%", row(a, R.id.tv_percent));
        assertTrue(row(a, R.id.tv_download_size).startsWith("0 B/"));
        a.findViewById(R.id.tv_del).performClick();
        Host.settle(300);
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_down_load_item)).getChildCount());
        assertNull(dao.getDownloadByUrl(task.getUrl()));
        a.findViewById(R.id.btn_reback_dowmload).performClick();
        assertTrue(a.isFinishing());
    }

    /** With no task the screen says so, and back simply closes it. */
    @Test
    public void noTasks() {
        DownloadActivity a = open();
        assertEquals("当前无任何下载任务", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_reback_dowmload).performClick();
        assertTrue(a.isFinishing());
    }
}
