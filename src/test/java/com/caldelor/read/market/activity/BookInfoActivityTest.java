/*
 * Drives the book detail screen under Robolectric and checks what it shows and where each of its
 * buttons leads. Every test opens the screen through open, which starts it with the book id in the
 * "data" extra and waits until the screen has either loaded or begun to close. The test then reads
 * views with text or pops the next started intent with started. The rule and setUp run
 * Host.mountStorage and Host.server before each test. Some tests then change login, storage or
 * network state partway through and check how the screen reacts on the next click, and other test
 * classes in the package reuse open and text.
 */
package com.caldelor.read.market.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReadActivity;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.read.market.model.BookOrder;
import com.caldelor.testing.Accounts;
import com.caldelor.testing.Host;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookInfoActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
    }

    /**
     * Package-visible so the chapter and comment tests can open the detail screen the same way;
     * the id goes in the "data" extra, the same extra the discount lists put on the intents that
     * open this screen.
     */
    static BookInfoActivity open(int bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class)
                .putExtra("data", bookId);
        BookInfoActivity a = Robolectric.buildActivity(BookInfoActivity.class, intent).setup().get();
        // Waiting on isFinishing as well as dataLoaded lets a book the screen rejects, such as 999
        // below, end the wait too, so that case does not depend on the 10000 limit.
        Host.waitFor(() -> a.dataLoaded || a.isFinishing(), 10000);
        return a;
    }

    /**
     * The view is cast to TextView, so the id must name one; a missing id or another view type
     * throws instead of failing an assertion.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next one, and a
     * call with nothing newly started gives null, which the download test relies on.
     */
    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** J1: a discounted book shows its old price struck through beside the current one, and four recommendations. */
    @Test
    public void showsDetail() {
        BookInfoActivity a = open(103);
        assertEquals("雾城旧事", text(a, R.id.tv_info_bookname));
        assertEquals("作者 : 顾南山", text(a, R.id.tv_info_author));
        // Book 103 is discounted: tv_info_fee_info holds the old price and tv_info_fee_cur the
        // current one, the 15 that the whole-book order test later expects as the fee.
        assertEquals("30 币", text(a, R.id.tv_info_fee_info));
        assertEquals("15 币", text(a, R.id.tv_info_fee_cur));
        assertTrue(text(a, R.id.tv_detail).contains("旧案"));
        assertEquals(View.GONE, a.findViewById(R.id.iv_bookinfo_bai).getVisibility());
        // Only a non-empty name is required in the fourth recommendation slot, so the test does
        // not depend on which book the server recommends.
        View more = a.findViewById(R.id.bookinfo_more_fore);
        assertFalse(((TextView) more.findViewById(R.id.tv_book_bookname)).getText().toString().isEmpty());
    }

    /** J2: a recommended book opens its own detail screen, and this one closes. */
    @Test
    public void recommendationOpensItsDetail() {
        BookInfoActivity a = open(103);
        View two = a.findViewById(R.id.bookinfo_more_two);
        // The name is read before the click because the new screen's title is compared against it;
        // the test never learns the recommended book's id.
        String name = ((TextView) two.findViewById(R.id.tv_book_bookname)).getText().toString();
        two.performClick();
        // isFinishing is already true right after performClick, so the old screen closes within
        // the click itself.
        assertTrue(a.isFinishing());
        // The next screen is a new detail screen, so it also has to be waited on until its data
        // loads before its title can be compared.
        BookInfoActivity next = (BookInfoActivity) Host.next(a);
        Host.waitFor(() -> next.dataLoaded, 10000);
        assertEquals(name, text(next, R.id.tv_info_bookname));
    }

    /** A book the server does not know: a toast and the screen closes. */
    @Test
    public void unknownBookCloses() {
        BookInfoActivity a = open(999);
        assertTrue(a.isFinishing());
        assertEquals("这本书暂无详情", ShadowToast.getTextOfLatestToast());
    }

    /** J5: logged out, download asks for a login first; without SD card or network it stops with a toast. */
    @Test
    public void downloadNeedsLoginStorageAndNetwork() {
        BookInfoActivity a = open(101);
        a.findViewById(R.id.fl_xz).performClick();
        Intent login = started(a);
        // Logged out, the first click goes to FastRegisActivity with 1 in its "data" extra, before
        // any storage or network check.
        assertEquals(FastRegisActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("data", 0));

        // Storage is removed only after the login intent has been popped, so each later failure is
        // seen through its toast alone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        a.findViewById(R.id.fl_xz).performClick();
        assertEquals("SD卡不可用,请检查SD状态", ShadowToast.getTextOfLatestToast());
        // Remounting the card makes the next click reach the network check instead of failing on
        // storage again.
        Host.mountStorage();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.fl_xz).performClick();
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        // The login intent was already taken by started above, so null here shows that neither
        // failing click started an activity.
        assertEquals(null, started(a));
    }

    /** J5: logged in, a free book is confirmed on the order screen and downloaded onto the shelf. */
    @Test
    public void freeBookDownloadsToShelf() throws Exception {
        Accounts.login(RuntimeEnvironment.getApplication());
        BookInfoActivity a = open(109);
        a.findViewById(R.id.fl_xz).performClick();
        // Book 109 is free, yet the click still goes through the order screen; Host.next gives
        // that screen so its confirm button can be pressed.
        Activity order = Host.next(a);
        order.findViewById(R.id.fl_order_sure_hui).performClick();
        BookDao dao = new BookDao(a);
        // The condition requires getIsDownover == 1 as well as a stored row, so a row written
        // before the download has finished does not pass.
        assertTrue(Host.waitFor(() -> dao.getBookByBookId(109) != null
                && dao.getBookByBookId(109).getIsDownover() == 1, 10000));
        Book stored = dao.getBookByBookId(109);
        // The size recorded on the shelf must equal the bytes on disk, which catches a partial
        // file.
        assertEquals(stored.getSize().longValue(), new File(stored.getPath()).length());
    }

    /** J5: logged in, a whole-book book goes to the order screen at its current price. */
    @Test
    public void downloadOrdersWholeBookAtCurrentPrice() throws Exception {
        String user = Accounts.login(RuntimeEnvironment.getApplication());
        BookInfoActivity a = open(103);
        a.findViewById(R.id.fl_xz).performClick();
        Intent order = started(a);
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The default is true, so this fails both when the extra is true and when it is missing.
        assertFalse(order.getBooleanExtra("isChapterOrder", true));
        // 15 is the current price from the detail screen, not the old 30.
        assertEquals(15, ((Book) order.getSerializableExtra("book")).getFee());
        assertEquals(user, ((BookOrder) order.getSerializableExtra("order")).getBookName());
    }

    /** J5: a book sold by chapter goes to the chapter order screen. */
    @Test
    public void downloadOrdersByChapter() throws Exception {
        String user = Accounts.login(RuntimeEnvironment.getApplication());
        BookInfoActivity a = open(102);
        a.findViewById(R.id.fl_xz).performClick();
        Intent order = started(a);
        // Book 102 is sold by chapter, so the same button leads to OrderChapterActivity, which
        // takes the user name as a plain string extra.
        assertEquals(OrderChapterActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(user, order.getStringExtra("userName"));
        assertEquals(102, ((Book) order.getSerializableExtra("book")).getId().intValue());
    }

    /** J6: trial read puts the book on the shelf, writes the first chapter into its file and opens the reader. */
    @Test
    public void trialReadWritesFirstChapterAndOpensReader() throws Exception {
        // Trial read is done logged out, so it needs no login.
        BookInfoActivity a = open(101);
        a.findViewById(R.id.fl_read).performClick();
        // The shelf and file checks below need the trial read to have finished, so the test first
        // waits for the screen to close.
        assertTrue(Host.waitFor(a::isFinishing, 10000));
        assertEquals(ReadActivity.class.getName(), started(a).getComponent().getClassName());
        Book stored = new BookDao(a).getBookByBookId(101);
        assertNotNull(stored);
        // The reader receives its book through ReaderApp.instance.userData, and that book's path
        // must be the shelf entry's path.
        assertEquals(stored.getPath(), ((Book) ReaderApp.instance.userData).getPath());
        // The expected text comes from the server through the same request, so no chapter content
        // is written into the test.
        String chapter = new JSONObject(Accounts.api("conntent&bookid=101&chapterid=")).getString("content");
        // The file must hold exactly this content encoded as GBK, with no extra bytes and no other
        // encoding.
        assertArrayEquals(chapter.getBytes("GBK"), Files.readAllBytes(new File(stored.getPath()).toPath()));
    }

    /** J7/J8: comments need a login; logged in, the comment screen opens with the book id and count. */
    @Test
    public void commentsNeedLogin() throws Exception {
        BookInfoActivity a = open(105);
        a.findViewById(R.id.rl_comment_id).performClick();
        // started pops the login intent, so the check after logging in sees only the second
        // click's intent.
        assertEquals(FastRegisActivity.class.getName(), started(a).getComponent().getClassName());
        Accounts.login(RuntimeEnvironment.getApplication());
        a.findViewById(R.id.rl_comment_id).performClick();
        Intent comments = started(a);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(105, comments.getIntExtra("bookID", 0));
        // The default of -1 makes a missing extra fail; the count passed on must match
        // a.book.getComment().
        assertEquals(a.book.getComment(), comments.getIntExtra("commentCount", -1));
    }

    /** J6: with a local file of the book's name already on the shelf the trial read fails, and the screen keeps its book. */
    @Test
    public void failedTrialReadKeepsTheBook() {
        BookInfoActivity a = open(101);
        // A shelf entry with the book's own name and path and a size of 10 is added before the
        // click, and this is what makes the trial read fail here.
        new BookDao(a).addBook(new Book(a.book.getName(), a.book.getPath(), 10L));
        a.findViewById(R.id.fl_read).performClick();
        assertEquals("网络异常或服务器无该书籍", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.fl_ml).performClick();
        // The catalogue button still opens ChapterActivity after the failure, which shows the
        // screen kept a.book.
        assertEquals(ChapterActivity.class.getName(), started(a).getComponent().getClassName());
    }
}
