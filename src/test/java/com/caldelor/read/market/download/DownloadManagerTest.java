/*
 * Robolectric tests of DownloadManager that run whole jobs against the market server reached
 * through the JVM's HTTP proxy. Each test puts a book on the shelf through a detail request,
 * builds or stores a DownloadTask with BookDao, hands it to addJob, and then checks the listener's
 * report, the bytes on disk, the database rows and DownloadManager's static maps. Some tests put
 * slowServer in front as the proxy, so that a transfer stops after 1024 bytes until the test
 * releases a semaphore permit. Jobs run on AppManager's pool, so every check first waits through
 * Host until the work has happened.
 */
package com.caldelor.read.market.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.entity.DownloadTask;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.model.Chapters;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.BookDetailParser;
import com.caldelor.read.market.parser.ChapterListParser;
import com.caldelor.testing.Host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Before each test this rule rebuilds the database and clears DownloadManager's static queue,
     * statuses and counter; after each test it shuts down the pool's leftover jobs.
     */
    @Rule
    public final TestRule isolated = Host.isolated();

    /**
     * Whole-book download address; bookTask appends the book's id.
     */
    static final String BOOK_URL = "http://books.example/api.php?s=/index/download/id/";
    private Context app;
    private BookDao dao;
    /**
     * URL from the listener's last report, null until some job reports; the tests treat a non-null
     * value as a finished job.
     */
    private String finished;

    @Before
    public void setUp() {
        // Host.server() starts MarketServer only on its first call in the JVM, but it points the
        // proxy back at it on every call.
        Host.mountStorage();
        Host.server();
        app = RuntimeEnvironment.getApplication();
        dao = new BookDao(app);
        // A new manager for each test, so that no listener or job from an earlier test is kept.
        ReaderApp.instance.downloadManager = new DownloadManager(app);
        // Only the URL is kept; msg and updateUI are ignored.
        ReaderApp.instance.downloadManager.setListener((url, msg, updateUI) -> finished = url);
    }

    /** The book as the detail screen parses it, put on the shelf as OrderActivity does before downloading. */
    public static Book shelve(BookDao dao, int bookId) throws Exception {
        // The detail request's parsed Book supplies the path and size that the download tasks use.
        Book book = (Book) NetworkUtils.doGet(new MarketRequest(RuntimeEnvironment.getApplication(),
                ParamsMapUtil.getBookShowParams(bookId, 4, ""), new BookDetailParser()));
        // Removes any shelf file an earlier test left for the same book, so downloads start from
        // an absent file; the result of delete is ignored.
        new File(book.getPath()).delete();
        dao.addBook(book);
        // Returns the stored row as BookDao reads it back, not the parsed object.
        return dao.getBookByBookId(bookId);
    }

    /** A whole-book task stored the way OrderActivity.startDownload stores it. */
    public static DownloadTask bookTask(BookDao dao, Book book) {
        String url = BOOK_URL + book.getId();
        // Total size is the book's size and 0 bytes are done; the task is read back by URL so that
        // the caller holds the stored record.
        dao.addDownload(new DownloadTask(url, book.getSize(), 0L, book.getPath(), book));
        return dao.getDownloadByUrl(url);
    }

    /**
     * Fetches the URL directly through the current proxy to get the expected bytes, so the server
     * has to answer the same way on every request.
     */
    static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** J15: a whole book is downloaded into its shelf file, marked complete and its task removed. */
    @Test
    public void downloadsWholeBook() throws Exception {
        Book book = shelve(dao, 104);
        DownloadTask task = bookTask(dao, book);
        ReaderApp.instance.downloadManager.addJob(task);
        // waitFor also runs the main looper, so listener calls posted to it can run; the limit is
        // 10 seconds.
        assertTrue(Host.waitFor(() -> finished != null, 10000));
        assertEquals(task.getUrl(), finished);
        assertArrayEquals(served(task.getUrl()), Files.readAllBytes(new File(book.getPath()).toPath()));
        // An isDownover of 1 marks the book complete.
        assertEquals(1, dao.getBookByBookId(104).getIsDownover().intValue());
        assertNull(dao.getDownloadByUrl(task.getUrl()));
    }

    /** J15: an interrupted download resumes at its saved size with a Range request, keeping the bytes it has. */
    @Test
    public void resumesWithRange() throws Exception {
        Book book = shelve(dao, 101);
        String url = bookTask(dao, book).getUrl();
        byte[] whole = served(url);
        // 100 bytes of 'x' stand in for an earlier partial download, and the stored size 100 makes
        // the job ask for bytes from 100 on.
        byte[] head = new byte[100];
        Arrays.fill(head, (byte) 'x');
        Files.write(new File(book.getPath()).toPath(), head);
        dao.updateDownloadSize(url, head.length);
        ReaderApp.instance.downloadManager.addJob(dao.getDownloadByUrl(url));
        assertTrue(Host.waitFor(() -> finished != null, 10000));
        // The expected file is the server's bytes with the first 100 replaced by 'x'. For a
        // 500-byte book that is 100 x's followed by served bytes 100..499, which holds only if the
        // kept head was not fetched again.
        byte[] expected = whole.clone();
        System.arraycopy(head, 0, expected, 0, head.length);
        assertArrayEquals(expected, Files.readAllBytes(new File(book.getPath()).toPath()));
    }

    /** J15: chapters come as a temp file, merged into the book at their offset and marked present. */
    @Test
    public void mergesChapterDownload() throws Exception {
        Book book = shelve(dao, 108);
        List chapters = ((Chapters) NetworkUtils.doGet(new MarketRequest(app,
                ParamsMapUtil.getChapterParams(108, "", ""), new ChapterListParser()))).getChapters();
        dao.addChapters(chapters, 108);
        Chapter third = (Chapter) chapters.get(2);
        // Asks for the words from 0 up to where the third chapter (index 2) starts.
        String url = "http://books.example/api.php?m=index&a=dlchapter&id=108&begin=0&end=" + third.getWordStart();
        // The task is never added to the database here and has size 0; it writes to a .temp file
        // next to the shelf file.
        DownloadTask task = new DownloadTask(url, 0L, 0L, book.getPath() + ".temp", book);
        task.setLastChapterNum(1);
        task.setStartWord(2);
        ReaderApp.instance.downloadManager.addJob(task);
        assertTrue(Host.waitFor(() -> finished != null, 10000));
        // shelve deleted the shelf file, so after the merge the book must hold exactly the served
        // bytes.
        assertArrayEquals(served(url), Files.readAllBytes(new File(book.getPath()).toPath()));
        assertFalse(new File(book.getPath() + ".temp").exists());
        assertTrue(dao.isChapterDownloaded(2, book.getBookIdValue()));
        assertFalse(dao.isChapterDownloaded(3, book.getBookIdValue()));
    }

    /** A failed download is paused, kept for later and reports nothing. */
    @Test
    public void failedDownloadIsPaused() throws Exception {
        Book book = shelve(dao, 106);
        DownloadTask task = bookTask(dao, book);
        // Set after bookTask, so the task is stored, but before addJob, so every request of the
        // job fails.
        Host.serverDown();
        ReaderApp.instance.downloadManager.addJob(task);
        // Waits until the URL's status becomes the paused text that DownloadManager sets.
        assertTrue(Host.waitFor(() -> "暂停下载".equals(DownloadManager.statuses.get(task.getUrl())), 10000));
        // The failed job leaves the running tasks map but stays in pendingUrls, and its database
        // record is checked to still exist.
        assertFalse(DownloadManager.tasks.containsKey(task.getUrl()));
        assertTrue(DownloadManager.pendingUrls.contains(task.getUrl()));
        assertNull(finished);
        assertEquals(task.getUrl(), dao.getDownloadByUrl(task.getUrl()).getUrl());
    }

    /**
     * Serves body to every request that reaches it as the proxy (from a Range request's start):
     * 1024 bytes at once, the rest when the test lets it go.
     */
    private static HttpServer slowServer(byte[] body, Semaphore rest) throws IOException {
        // Binds to a free loopback port and handles every path, since requests reach it as a proxy
        // and can name any host.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Keeps only the digits of the Range header, so "bytes=1024-" gives 1024; without a
            // header the body is sent from 0 with status 200.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // Declares the remaining length, so the body must hold at least from + 1024 bytes.
            ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, 1024);
                out.flush();
                // Each request takes one permit after its first 1024 bytes; a permit released
                // beforehand lets the whole body go at once.
                rest.acquireUninterruptibly();
                out.write(body, from + 1024, body.length - from - 1024);
            }
        });
        // A cached pool, so that a handler blocked on the semaphore does not hold up the next
        // request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** Pauses the job once its file holds the given length, and waits until its thread is done. */
    private static void pauseAt(String url, File file, long length, Semaphore rest) {
        // Uses waitForThreads so the main looper stays still while the job's thread writes the
        // file.
        assertTrue(Host.waitForThreads(() -> file.length() == length, 10000));
        // The pause comes before the permit, so the job is already paused when the rest of the
        // body arrives; the callers then expect the saved size to stay at the given length.
        ReaderApp.instance.downloadManager.pauseJob(url);
        rest.release();
        // Waits until the pool and the main looper are idle, so the paused job has stored its size
        // before the checks.
        assertTrue(Host.quiet(10000));
    }

    /** A paused chapter download keeps its part and its record, and goes on from there. */
    @Test
    public void pausedChapterDownloadKeepsItsPartAndResumes() throws Exception {
        Book book = shelve(dao, 108);
        dao.addChapters(((Chapters) NetworkUtils.doGet(new MarketRequest(app,
                ParamsMapUtil.getChapterParams(108, "", ""), new ChapterListParser()))).getChapters(), 108);
        // 4096 bytes of 'a' that come in three pieces: 1024 before the first pause, 1024 after the
        // resume, and the rest at the end.
        byte[] body = new byte[4096];
        Arrays.fill(body, (byte) 'a');
        Semaphore rest = new Semaphore(0);
        HttpServer server = slowServer(body, rest);
        try {
            String url = "http://books.example/api.php?m=index&a=dlchapter&id=108&begin=0&end=4096";
            File temp = new File(book.getPath() + ".temp");
            DownloadTask task = new DownloadTask(url, 0L, 0L, temp.getPath(), book);
            task.setLastChapterNum(1);
            task.setStartWord(2);
            ReaderApp.instance.downloadManager.addJob(task);
            pauseAt(url, temp, 1024, rest);
            assertNull(finished);
            // The task was never added by the test, so the pause itself wrote this record with the
            // 1024 bytes received.
            assertEquals(1024L, dao.getDownloadByUrl(url).getDownloadSize().longValue());
            assertFalse(dao.isChapterDownloaded(2, book.getBookIdValue()));

            // Resumes from the stored record, so the request carries a Range from 1024 and the
            // file grows to 2048.
            ReaderApp.instance.downloadManager.addJob(dao.getDownloadByUrl(url));
            pauseAt(url, temp, 2048, rest);
            assertNull(finished);
            assertEquals(2048L, dao.getDownloadByUrl(url).getDownloadSize().longValue());
            // The shelf file is still absent (length 0) because nothing is merged into the book
            // until the whole part has arrived.
            assertEquals(0, new File(book.getPath()).length());

            // A permit given in advance, so the third request sends bytes 2048..4095 without
            // stopping.
            rest.release();
            ReaderApp.instance.downloadManager.addJob(dao.getDownloadByUrl(url));
            assertTrue(Host.waitFor(() -> finished != null, 10000));
            assertArrayEquals(body, Files.readAllBytes(new File(book.getPath()).toPath()));
            assertNull(dao.getDownloadByUrl(url));
        } finally {
            // Stops the slow server; the proxy port still names it until the next test's rule
            // resets it.
            server.stop(0);
        }
    }

    /** A resumed job whose file is gone starts again at byte 0, and counts from there. */
    @Test
    public void resumeWithoutItsFileStartsAgainAtZero() throws Exception {
        Book book = shelve(dao, 103);
        Semaphore rest = new Semaphore(0);
        HttpServer server = slowServer(new byte[4096], rest);
        try {
            String url = "http://books.example/api.php?m=index&a=dlchapter&id=103&begin=0&end=4096";
            File temp = new File(book.getPath() + ".temp");
            // The record claims 3000 of 4096 bytes are done, but the temp file does not exist.
            DownloadTask task = new DownloadTask(url, 4096L, 3000L, temp.getPath(), book);
            task.setLastChapterNum(1);
            dao.addDownload(task);
            ReaderApp.instance.downloadManager.addJob(dao.getDownloadByUrl(url));
            pauseAt(url, temp, 1024, rest);
            // Counting from 0 gives 1024; counting on from the stale size would give 3000 + 1024 =
            // 4024.
            assertEquals(1024L, dao.getDownloadByUrl(url).getDownloadSize().longValue());
        } finally {
            server.stop(0);
        }
    }

    /** A job added again before the pool starts it runs once. */
    @Test
    public void jobAddedTwiceBeforeItStartsRunsOnce() throws Exception {
        DownloadTask task = bookTask(dao, shelve(dao, 104));
        AtomicInteger reports = new AtomicInteger();
        // Replaces the setUp listener, so every report is counted and finished is not set.
        ReaderApp.instance.downloadManager.setListener((url, msg, updateUI) -> reports.incrementAndGet());
        // Both addJob calls then only queue, because every pool thread is blocked until hold
        // counts down.
        CountDownLatch hold = Host.holdPool();
        ReaderApp.instance.downloadManager.addJob(task);
        ReaderApp.instance.downloadManager.addJob(task);
        hold.countDown();
        assertTrue(Host.waitFor(() -> reports.get() > 0, 10000));
        // quiet waits until the pool and looper are idle, so a second run would already have added
        // a second report before the count is checked.
        assertTrue(Host.quiet(10000));
        assertEquals(1, reports.get());
        assertArrayEquals(served(task.getUrl()), Files.readAllBytes(new File(task.getDownloadPath()).toPath()));
    }
}
