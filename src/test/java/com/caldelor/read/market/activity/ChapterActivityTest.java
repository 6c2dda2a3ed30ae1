/*
 * Checks the chapter catalogue reached from a book's detail screen, and what happens when a
 * chapter is tapped. catalogue opens the detail screen, clicks its catalogue button, takes the
 * ChapterActivity that was started and waits for its first rows. tap and row then act on the
 * lv_chapter list by position. Tests that read a chapter compare the book file on the shelf with
 * the server's own answer for that chapter, so no chapter text appears in the tests.
 */
package com.caldelor.read.market.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReadActivity;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Chapter;
import com.caldelor.testing.Accounts;
import com.caldelor.testing.Host;

import java.io.RandomAccessFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
    }

    /** Opens the catalogue from the book's detail screen, as the user does, and waits for its rows. */
    private static ChapterActivity catalogue(int bookId) {
        BookInfoActivity info = BookInfoActivityTest.open(bookId);
        info.findViewById(R.id.fl_ml).performClick();
        // Host.next gives the screen started by the click, so the test works on the same instance
        // the detail screen launched.
        ChapterActivity a = (ChapterActivity) Host.next(info);
        ListView list = a.findViewById(R.id.lv_chapter);
        Host.waitFor(() -> list.getChildCount() > 0, 10000);
        return a;
    }

    private static void tap(ChapterActivity a, int row) {
        ListView list = a.findViewById(R.id.lv_chapter);
        // Both the position and the id passed are the row index.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static String row(ChapterActivity a, int row, int id) {
        ListView list = a.findViewById(R.id.lv_chapter);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** J3: the catalogue shows the count and each chapter, free ones marked 试读 and paid ones vip. */
    @Test
    public void listsChapters() {
        // Book 103 has three chapters, the first free and the second paid; the vip test below also
        // depends on that second chapter being paid.
        ChapterActivity a = catalogue(103);
        assertEquals("雾城旧事:共3章", BookInfoActivityTest.text(a, R.id.tv_dir_count));
        assertEquals("第一章 归乡", row(a, 0, R.id.tv_dirname));
        assertEquals("试读", row(a, 0, R.id.tv_chapter_sign));
        assertEquals("vip", row(a, 1, R.id.tv_chapter_sign));
    }

    /** J4: a tapped chapter is fetched, written at its offset into the book file on the shelf, and read. */
    @Test
    public void readsTappedChapter() throws Exception {
        ChapterActivity a = catalogue(101);
        // The chapter object is taken before the tap so that its id and getWordStart can be
        // checked once the reader opens.
        Chapter second = (Chapter) a.chapters.get(1);
        tap(a, 1);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still finds it.
        assertTrue(Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
        assertEquals(ReadActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        BookDao dao = new BookDao(a);
        Book stored = dao.getBookByBookId(101);
        // isChapterExist is keyed by the stored book's getBookIdValue, so the shelf entry is
        // looked up first.
        assertTrue(dao.isChapterExist(second.getChapterId(), stored.getBookIdValue()));
        byte[] text = new JSONObject(Accounts.api("conntent&bookid=101&chapterid=" + second.getChapterId()))
                .getString("content").getBytes("GBK");
        byte[] written = new byte[text.length];
        // Exactly text.length bytes are read from getWordStart; readFully throws if the file ends
        // sooner, so a short write fails here.
        try (RandomAccessFile file = new RandomAccessFile(stored.getPath(), "r")) {
            file.seek(second.getWordStart());
            file.readFully(written);
        }
        assertArrayEquals(text, written);
    }

    /** A vip chapter nobody bought comes back empty: nothing is written and the reader does not open. */
    @Test
    public void unboughtVipChapterIsNotWritten() {
        ChapterActivity a = catalogue(103);
        Chapter vip = (Chapter) a.chapters.get(1);
        tap(a, 1);
        // The fetch finishes in the background, so the checks after it only mean something once
        // its toast has appeared.
        assertTrue(Host.waitFor(() -> "服务器暂无该章节".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(a).getNextStartedActivity());
        BookDao dao = new BookDao(a);
        // The book itself is on the shelf, since getBookByBookId(103) is used without a null
        // check, but the chapter is not recorded.
        assertFalse(dao.isChapterExist(vip.getChapterId(), dao.getBookByBookId(103).getBookIdValue()));
    }

    /** Without a network the catalogue is not requested. */
    @Test
    public void noNetwork() {
        BookInfoActivity info = BookInfoActivityTest.open(103);
        ConnectivityManager cm = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after the detail screen has loaded, so only the catalogue
        // click runs into the missing network.
        shadowOf(cm).setActiveNetworkInfo(null);
        info.findViewById(R.id.fl_ml).performClick();
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}
