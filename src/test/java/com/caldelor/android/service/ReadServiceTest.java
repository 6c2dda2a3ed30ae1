/*
 * Drives ReadService under Robolectric against the Host test server. The splash's service start
 * sends the device report, and a new push posts one notification whose tap opens the book it
 * names. A dead server posts nothing, and the periodic chapter check writes new chapters into
 * BookDao. Tests start the service through start(), which keeps its controller so tearDown can
 * destroy the same instance. A test that destroys the service itself must clear that field or
 * start a new service in its place.
 */
package com.caldelor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.caldelor.android.activity.BookShelfActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.activity.SplashActivity;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.PeriodicTask;
import com.caldelor.testing.Host;

import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReadServiceTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    private Application app;
    private ServiceController<ReadService> service;

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Destroys the service the test last started; the last test shows this ends the periodic
     * check's executor, so no check runs into the next test.
     */
    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * create() runs onCreate on a service built from the given intent; the controller is kept for
     * destroy().
     */
    private ReadService start(Intent intent) {
        service = Robolectric.buildService(ReadService.class, intent).create();
        return service.get();
    }

    /**
     * Reads the notification posted under id 1, or null if there is none; both the first push and
     * the repeated push are checked through this id.
     */
    private Notification posted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1);
    }

    /** The first request of the app (the splash) starts ReadService, which sends the device report. */
    @Test
    public void appStartSendsDeviceReport() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric only records the service start, so the test checks that the splash asked for
        // ReadService and then starts that same intent itself.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ReadService.class.getName(), intent.getComponent().getClassName());
        start(intent);
        // Waits for appRunning before it searches the log for the report's result line.
        assertTrue(Host.waitFor(() -> ReaderApp.instance.appRunning, 10000));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "上传了设备信息:ok".equals(l.msg)));
    }

    /** A new push shows one notification; tapping it opens the book it names. */
    @Test
    public void newPushShowsNotificationOnce() throws Exception {
        start(new Intent(app, ReadService.class));
        // The push arrives asynchronously, so this polls for up to ten seconds.
        assertTrue(Host.waitFor(() -> posted() != null, 10000));
        Notification n = posted();
        assertEquals("读吧", shadowOf(n).getContentTitle());
        assertEquals("《灵墟纪》最新章节已更新", shadowOf(n).getContentText());
        assertEquals(R.drawable.notifa_icon, n.getSmallIcon().getResId());
        // Sending the content intent is what a tap does; the started activity and its "data" extra
        // (book 105) show which book opens.
        n.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.caldelor.read.market.activity.BookInfoActivity", open.getComponent().getClassName());
        assertEquals(105, open.getIntExtra("data", 0));

        // The same push again (next app start) shows nothing new.
        service.destroy();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        start(new Intent(app, ReadService.class));
        assertTrue(Host.quiet(10000));
        assertNull(posted());
    }

    @Test
    public void noNetworkShowsNoNotification() {
        Host.serverDown();
        start(new Intent(app, ReadService.class));
        assertTrue(Host.waitFor(() -> ReaderApp.instance.appRunning, 10000));
        assertTrue(Host.quiet(10000));
        assertNull(posted());
        // notificationTime stays unwritten (0 is the getLong default), so the failed attempt is
        // not recorded as a delivered push.
        assertEquals(0, ReaderApp.instance.configPrefs.getLong("notificationTime", 0));
    }

    /** A market book on the shelf, as BookInfoActivity adds it, knowing lastChapter chapters. */
    private void shelfBook(int bookId, String name, int lastChapter) {
        Book b = new Book();
        b.setFilestate(1);
        b.setBookId(bookId);
        b.setName(name);
        b.setLastChapter(lastChapter);
        b.setThumb("1");
        new BookDao(app).addBook(b);
    }

    /** The periodic check stores the new chapters of a shelf book, and the shelf shows its badge. */
    @Test
    public void periodicCheckStoresNewChaptersAndShelfShowsBadge() {
        shelfBook(101, "青云剑录", 1);
        BookDao dao = new BookDao(app);
        start(new Intent(app, ReadService.class));
        // Book 101 starts at chapter 1 and the server has up to 3, so the DAO ends with chapters 2
        // and 3 stored and isUpdate set to 1; getChapters is keyed by getBookIdValue(), not by the
        // bookId 101 that the other calls use.
        assertTrue(Host.waitFor(() -> dao.getLastChapterNumber(101) == 3, 15000));
        assertEquals(1, dao.getBookByBookId(101).getIsUpdate().intValue());
        assertEquals(2, dao.getChapters(dao.getBookByBookId(101).getBookIdValue()).size());

        BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        View root = shelf.getWindow().getDecorView();
        // The shelf marks the updated book with the im_item_update view, found by id in the
        // rendered screen.
        assertTrue(Host.waitFor(() -> Host.screen(root).contains("#im_item_update"), 10000));
    }

    @Test
    public void periodicCheckWithNoNewChaptersChangesNothing() {
        shelfBook(104, "长安月下", 3);
        BookDao dao = new BookDao(app);
        start(new Intent(app, ReadService.class));
        // This log line means the chapter callback has handled the server's answer, so the checks
        // below see the finished state.
        assertTrue(Host.waitFor(() -> ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg.startsWith("ReadService:updateChapterCallBack:response=")), 15000));
        assertEquals(0, dao.getBookByBookId(104).getIsUpdate().intValue());
        assertEquals(3, dao.getLastChapterNumber(104));
        // The running flag is released even when the check found nothing new.
        assertFalse(ReaderApp.instance.chapterUpdateRunning);
    }

    /** Stopping the service ends the periodic check's thread. */
    @Test
    public void destroyEndsThePeriodicCheckThread() throws Exception {
        // the executor behind the service's periodic check
        ExecutorService executor = (ExecutorService) Host.get(PeriodicTask.class,
                Host.get(ReadService.class, start(new Intent(app, ReadService.class)), "periodic"), "executor");
        service.destroy();
        // Clearing the field keeps tearDown from destroying the service a second time.
        service = null;
        assertTrue(Host.waitForThreads(executor::isTerminated, 10000));
    }
}
