/*
 * Drives ReadActivity over market books that marketBook builds: it stores a shelf record, asks
 * ReaderApp to fetch the chapter list until the DAO holds three chapters, then writes only the
 * first chapter's text, as GBK, into the book file. Each test opens the reader through
 * ReadActivityTest's helpers and turns pages. It then checks the DAO's chapter records, the bytes
 * of the book file, and the activities, toasts and dialogs the reader starts. setUp must run
 * before marketBook, because the DAO and the storage and server it writes through come from there.
 */
package com.caldelor.android.activity;

import static com.caldelor.android.activity.ReadActivityTest.firstLine;
import static com.caldelor.android.activity.ReadActivityTest.menu;
import static com.caldelor.android.activity.ReadActivityTest.open;
import static com.caldelor.android.activity.ReadActivityTest.openMenu;
import static com.caldelor.android.activity.ReadActivityTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.caldelor.android.config.AppConfig;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.entity.DownloadTask;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.ChapterContentParser;
import com.caldelor.testing.Host;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Market books in the reader, on the default screen, where each chapter spans several pages. */
@RunWith(RobolectricTestRunner.class)
public class ReadOnlineTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    private Context app;
    private BookDao dao;

    @Before
    public void setUp() {
        // Storage is mounted and the server started before the DAO is built, because marketBook
        // both writes the book file and fetches chapters over the network.
        Host.mountStorage();
        Host.server();
        app = RuntimeEnvironment.getApplication();
        dao = new BookDao(app);
    }

    /**
     * What the book page leaves behind for a market book: its shelf record, the chapter list from
     * the server, and the first chapter's text written into the book file.
     */
    private Book marketBook(int id, String name, int buyType, int fee) throws Exception {
        Book b = new Book();
        b.setFilestate(1);
        b.setBookId(id);
        b.setName(name);
        b.setBuyType(buyType);
        b.setFee(fee);
        dao.addBook(b);
        // The record is read back by book id so that its path and id value are the ones the DAO
        // stored, not those of the unsaved object.
        Book stored = dao.getBookByBookId(id);
        // fetchBook works in the background, so the wait polls the DAO for up to ten seconds until
        // three chapters exist; readInto and exists index into that list.
        ReaderApp.instance.fetchBook(id);
        assertTrue(Host.waitFor(() -> chapters(stored).size() == 3, 10000));
        Chapter first = (Chapter) NetworkUtils.doGet(new MarketRequest(app,
                ParamsMapUtil.getContentParams(id, "", "", ""), new ChapterContentParser()));
        // RandomAccessFile in "rw" mode does not truncate, so without the delete, longer leftover
        // bytes would survive past the first chapter and throw off the byte offsets the tests
        // compare.
        new File(stored.getPath()).delete();
        try (RandomAccessFile out = new RandomAccessFile(stored.getPath(), "rw")) {
            out.write(first.getChapterContent().getBytes("GBK"));
        }
        return dao.getBookByPath(stored.getPath());
    }

    private List<Chapter> chapters(Book book) {
        List<Chapter> list = dao.getChapters(book.getBookIdValue());
        // A null list becomes empty, so the wait in marketBook can call size() before any chapter
        // is saved.
        return list == null ? java.util.Collections.emptyList() : list;
    }

    private boolean exists(Book book, int serial) {
        // Serials start at 1, so serial 2 reads index 1; the tests treat getExist() equal to 1 as
        // the chapter's text being in the book file.
        return chapters(book).get(serial - 1).getExist() == 1;
    }

    private String fileText(Book book) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(book.getPath()).toPath()), "GBK");
    }

    /**
     * Turns forward until the page begins inside the chapter of that serial number, letting each
     * turn's work (at the end of the text, fetching the next chapter) finish before the next.
     */
    private boolean readInto(ReadActivity a, Book book, int serial) {
        long start = chapters(book).get(serial - 1).getWordStart();
        // The loop stops after 20 turns, so a reader that never reaches the chapter makes readInto
        // return false instead of looping forever.
        for (int i = 0; i < 20 && a.pageRenderer.getBeginPosition() < start; i++) {
            turn(a, true);
            // Waiting after every turn lets a fetch started at the end of the text extend the file
            // before the next turn reads it.
            assertTrue(Host.quiet(10000));
        }
        return a.pageRenderer.getBeginPosition() >= start;
    }

    @Test
    public void freeChaptersAreFetchedIntoTheBookFileWhileReading() throws Exception {
        Book book = marketBook(101, "青云剑录", 0, 0);
        ReadActivity a = open(book).get();
        assertTrue(firstLine(a).startsWith("第一章 断剑"));
        assertTrue(readInto(a, book, 2));
        assertTrue(exists(book, 2));
        assertTrue(readInto(a, book, 3));
        assertTrue(exists(book, 3));
        long third = chapters(book).get(2).getWordStart();
        assertTrue(fileText(book).substring(0, 40).startsWith("第一章 断剑"));
        // The third chapter's word start must equal the GBK byte length of all text before its
        // heading, which holds only if chapters two and three were appended in order with no gap
        // or overlap.
        assertEquals(third, fileText(book).substring(0, fileText(book).indexOf("第三章")).getBytes("GBK").length);
    }

    @Test
    public void vipChapterLeadsToLoginThenToThePurchaseScreens() throws Exception {
        // Each row holds id, name, buyType and fee; buyType "1" expects the per-chapter order
        // screen, and the other row the OrderActivity screen with an "order" extra.
        String[][] books = {{"102", "星海拾光", "1", "15"}, {"103", "雾城旧事", "0", "30"}};
        for (String[] b : books) {
            // The user row is deleted on every pass, so the paid turn first finds no user and goes
            // to the login screen.
            dao.deleteUser("1");
            ReadActivity a = open(marketBook(Integer.parseInt(b[0]), b[1], Integer.parseInt(b[2]),
                    Integer.parseInt(b[3]))).get();
            // Six forward turns carry the reader past the single written chapter, which is where
            // it asks for login.
            for (int i = 0; i < 6; i++) {
                turn(a, true);
            }
            Intent login = shadowOf(a).getNextStartedActivity();
            assertEquals("com.caldelor.read.market.activity.FastRegisActivity", login.getComponent().getClassName());
            assertEquals(1, login.getIntExtra("data", 0));
            // Clearing the recorded starts leaves only the order screen to be read after the next
            // turn.
            shadowOf(a).clearNextStartedActivities();
            dao.insertUser("13800000000", "123456", "460001234567890", 1);
            turn(a, true);
            // Once a user exists, the same forward turn leads to an order screen, which is started
            // asynchronously; hence the polling wait.
            assertTrue(Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
            Intent order = shadowOf(a).getNextStartedActivity();
            assertEquals("接下来章节要付费", ShadowToast.getTextOfLatestToast());
            if (b[2].equals("1")) {
                assertEquals("com.caldelor.read.market.activity.OrderChapterActivity", order.getComponent().getClassName());
                assertEquals("13800000000", order.getStringExtra("userName"));
            } else {
                assertEquals("com.caldelor.read.market.activity.OrderActivity", order.getComponent().getClassName());
                assertNotNull(order.getSerializableExtra("order"));
            }
        }
    }

    @Test
    public void withoutNetworkTheDownloadedTextEnds() throws Exception {
        Book book = marketBook(101, "青云剑录", 0, 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, chapter two cannot be fetched, so turning past the written text
        // ends in the end-of-book toast, and chapter two stays absent after the background work
        // goes quiet.
        shadowOf(cm).setActiveNetworkInfo(null);
        ReadActivity a = open(book).get();
        for (int i = 0; i < 4; i++) {
            turn(a, true);
        }
        ReadActivityTest.assertEndToast("end of book");
        assertTrue(Host.quiet(10000));
        assertTrue(!exists(book, 2));
    }

    @Test
    public void finishedDownloadReloadsTheOpenBook() throws Exception {
        Book book = marketBook(101, "青云剑录", 0, 0);
        ReadActivity a = open(book).get();
        // The length is taken before the download so the wait below can see the open renderer pick
        // up the longer file without reopening the book.
        long before = a.pageRenderer.getFileLength();
        String url = "http://books.example/api.php?m=index&a=dlchapter&id=101&begin=0&end=0";
        // The task's temporary file is the book path plus ".temp", and the task carries the book,
        // so the finished download can be tied to the open file.
        DownloadTask task = new DownloadTask(url, 0L, 0L, book.getPath() + ".temp", book);
        task.setWordOffset(0L);
        task.setLastChapterNum(1);
        task.setStartWord(1);
        ReaderApp.instance.downloadManager.addJob(task);
        assertTrue(Host.waitFor(() -> a.pageRenderer.getFileLength() > before, 10000));
        // After the reload, the renderer's length must match the file on disk exactly, not just
        // exceed the old length.
        assertEquals(new File(book.getPath()).length(), a.pageRenderer.getFileLength());
        assertTrue(fileText(book).contains("第三章 旧识"));
    }

    @Test
    public void commentAndShareFromTheMenuOfAMarketBook() throws Exception {
        ReadActivity a = open(marketBook(101, "青云剑录", 0, 0)).get();
        openMenu(a);
        // With no user, the comment button starts the same login screen, data 1, as the
        // paid-chapter test.
        menu(a, R.id.iv_comment_read).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("data", 0));
        dao.insertUser("13800000000", "123456", "460001234567890", 1);
        // After a user is inserted, the same button opens CommentActivity with the market book's
        // id.
        menu(a, R.id.iv_comment_read).performClick();
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals("com.caldelor.read.market.activity.CommentActivity", comment.getComponent().getClassName());
        assertEquals(101, comment.getIntExtra("bookID", 0));
        openMenu(a);
        menu(a, R.id.iv_fx_read).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_sina).performClick();
        assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("data", -1));
    }

    @Test
    public void localBookMenuHasNoCommentOrShare() throws Exception {
        // A plain local file put on the shelf, with no market book id, is what hides both menu
        // entries.
        ReadActivity a = open(ReadActivityTest.shelve(ReadActivityTest.file("local", "一行\n", "GBK"))).get();
        openMenu(a);
        assertEquals(View.GONE, menu(a, R.id.iv_comment_read).getVisibility());
        assertEquals(View.GONE, menu(a, R.id.iv_fx_read).getVisibility());
    }
}
