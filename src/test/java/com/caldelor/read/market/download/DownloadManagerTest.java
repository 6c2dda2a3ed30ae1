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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    static final String BOOK_URL = "http://books.example/api.php?s=/index/download/id/";
    private Context app;
    private BookDao dao;
    private String finished;

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
        app = RuntimeEnvironment.getApplication();
        dao = new BookDao(app);
        ReaderApp.instance.marketConfig = new DownloadManager(app);
        ReaderApp.instance.marketConfig.setListener((url, msg, updateUI) -> finished = url);
    }

    /** The book as the detail screen parses it, put on the shelf as OrderActivity does before downloading. */
    public static Book shelve(BookDao dao, int bookId) throws Exception {
        Book book = (Book) NetworkUtils.doGet(new MarketRequest(RuntimeEnvironment.getApplication(),
                ParamsMapUtil.getBookShowParams(bookId, 4, ""), new BookDetailParser()));
        new File(book.getPath()).delete();
        dao.addBook(book);
        return dao.getBookByBookId(bookId);
    }

    /** A whole-book task stored the way OrderActivity.startDownload stores it. */
    public static DownloadTask bookTask(BookDao dao, Book book) {
        String url = BOOK_URL + book.getId();
        dao.addDownload(new DownloadTask(url, book.getSize(), 0L, book.getPath(), book));
        return dao.getDownloadByUrl(url);
    }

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
        ReaderApp.instance.marketConfig.addJob(task);
        assertTrue(Host.waitFor(() -> finished != null, 10000));
        assertEquals(task.getUrl(), finished);
        assertArrayEquals(served(task.getUrl()), Files.readAllBytes(new File(book.getPath()).toPath()));
        assertEquals(1, dao.getBookByBookId(104).getIsDownover().intValue());
        assertNull(dao.getDownloadByUrl(task.getUrl()));
    }

    /** J15: an interrupted download resumes at its saved size with a Range request, keeping the bytes it has. */
    @Test
    public void resumesWithRange() throws Exception {
        Book book = shelve(dao, 101);
        String url = bookTask(dao, book).getUrl();
        byte[] whole = served(url);
        byte[] head = new byte[100];
        Arrays.fill(head, (byte) 'x');
        Files.write(new File(book.getPath()).toPath(), head);
        dao.updateDownloadSize(url, head.length);
        ReaderApp.instance.marketConfig.addJob(dao.getDownloadByUrl(url));
        assertTrue(Host.waitFor(() -> finished != null, 10000));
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
        String url = "http://books.example/api.php?m=index&a=dlchapter&id=108&begin=0&end=" + third.getWordStart();
        DownloadTask task = new DownloadTask(url, 0L, 0L, book.getPath() + ".temp", book);
        task.setLastChapterNum(1);
        task.setStartWord(2);
        ReaderApp.instance.marketConfig.addJob(task);
        assertTrue(Host.waitFor(() -> finished != null, 10000));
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
        Host.serverDown();
        ReaderApp.instance.marketConfig.addJob(task);
        assertTrue(Host.waitFor(() -> "暂停下载".equals(DownloadManager.statuses.get(task.getUrl())), 10000));
        assertFalse(DownloadManager.tasks.containsKey(task.getUrl()));
        assertTrue(DownloadManager.pendingUrls.contains(task.getUrl()));
        assertNull(finished);
        assertEquals(task.getUrl(), dao.getDownloadByUrl(task.getUrl()).getUrl());
    }
}
