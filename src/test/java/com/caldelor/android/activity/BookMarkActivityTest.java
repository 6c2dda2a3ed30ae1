/*
 * Robolectric tests of BookMarkActivity. Books are written and shelved with the helpers of
 * ReadActivityTest and opened in the reader, and the marks screen is reached from the reader's
 * menu. The tests check what the chapter and bookmark lists show, and how choosing a row sends the
 * reader back to that place. Each test runs under Host.isolated with storage mounted first. List
 * rows are read only after the main looper has been idled, so the ListView has laid out its
 * children.
 */
package com.caldelor.android.activity;

import static com.caldelor.android.activity.ReadActivityTest.file;
import static com.caldelor.android.activity.ReadActivityTest.firstLine;
import static com.caldelor.android.activity.ReadActivityTest.menu;
import static com.caldelor.android.activity.ReadActivityTest.open;
import static com.caldelor.android.activity.ReadActivityTest.openMenu;
import static com.caldelor.android.activity.ReadActivityTest.shelve;
import static com.caldelor.android.activity.ReadActivityTest.text;
import static com.caldelor.android.activity.ReadActivityTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.testing.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookMarkActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
    }

    /** The reader's menu button "目录书签" opens this screen; the chapter list shows first. */
    private static BookMarkActivity marks(ReadActivity reader) {
        openMenu(reader);
        menu(reader, R.id.btn_lable).performClick();
        BookMarkActivity marks = (BookMarkActivity) Host.next(reader);
        ListView chapters = marks.findViewById(R.id.lv_lable);
        // The wait ends either when the chapter adapter is set or when the empty-chapter reminder
        // shows, so it serves books with and without headings alike. Its result is not asserted
        // here; the callers check the outcome.
        Host.waitFor(() -> chapters.getAdapter() != null
                || marks.findViewById(R.id.rl_lable_rm).getVisibility() == View.VISIBLE, 10000);
        return marks;
    }

    private static String row(ListView list, int position, int textId) {
        shadowOf(Looper.getMainLooper()).idle();
        // position is a child index of the ListView, so it matches the adapter row only while the
        // list sits at its top.
        return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString();
    }

    @Test
    public void chaptersAndBookmarksOpenTheReaderThereAndBookmarksDelete() throws Exception {
        // The page is turned once before the bookmark is set, and the first line at that point is
        // kept to compare with the bookmark row and with the place the bookmark jumps to.
        ReadActivity reader = open(shelve(file("marks", text(3), "UTF-16LE"))).get();
        turn(reader, true);
        String marked = firstLine(reader);
        openMenu(reader);
        menu(reader, R.id.btn_mark).performClick();
        menu(reader, R.id.tv_sign).performClick();

        BookMarkActivity screen = marks(reader);
        ListView chapters = screen.findViewById(R.id.lv_lable);
        assertEquals(3, chapters.getAdapter().getCount());
        assertEquals("第3章 开始", row(chapters, 2, R.id.dirtitle).trim());
        shadowOf(chapters).performItemClick(2);
        assertTrue(screen.isFinishing());
        // The jump reaches the reader only after the main looper runs, which is why the finish is
        // checked before idling and the reader's first line after.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第3章 开始", firstLine(reader).trim());

        // Each section opens a fresh marks screen, because the previous one finished on the item
        // click.
        screen = marks(reader);
        screen.findViewById(R.id.bm_log).performClick();
        ListView bookmarks = screen.findViewById(R.id.lv_bookmark);
        assertEquals(View.VISIBLE, bookmarks.getVisibility());
        assertEquals(marked, row(bookmarks, 0, R.id.markcontent));
        assertTrue(row(bookmarks, 0, R.id.markprogress).endsWith("%"));
        shadowOf(bookmarks).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(marked, firstLine(reader));

        screen = marks(reader);
        screen.findViewById(R.id.bm_log).performClick();
        bookmarks = screen.findViewById(R.id.lv_bookmark);
        shadowOf(Looper.getMainLooper()).idle();
        // The long-click listener is called directly with the first row's view. The confirm button
        // of the dialog it shows deletes the only bookmark, which leaves the bookmark reminder
        // visible.
        bookmarks.getOnItemLongClickListener().onItemLongClick(bookmarks, bookmarks.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_excute).performClick();
        assertEquals("删除书签成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_bookmark_rm).getVisibility());
        // Tapping the reminder closes the screen.
        screen.findViewById(R.id.tv_bookmark_remind).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chaptersAreFoundAgainAfterTheScreenWasStopped() throws Exception {
        // Here the screen is built on its own, with the shelved book placed in
        // ReaderApp.instance.userData, and with a GBK file this time.
        ReaderApp.instance.userData = shelve(file("stopped", text(3), "GBK"));
        ActivityController<BookMarkActivity> controller = Robolectric.buildActivity(BookMarkActivity.class).setup();
        BookMarkActivity screen = controller.get();
        ListView chapters = screen.findViewById(R.id.lv_lable);
        assertTrue(Host.waitFor(() -> chapters.getAdapter() != null, 10000));
        // A full stop and restart, followed by switching tabs away and back, makes the screen load
        // its chapters again. The test waits for the progress dialog to close, then expects the
        // same three chapters and no reminder.
        controller.pause().stop().restart().start().resume();
        screen.findViewById(R.id.bm_log).performClick();
        screen.findViewById(R.id.lable_log).performClick();
        assertTrue(Host.waitFor(() -> !screen.progressDialog.isShowing(), 10000));
        assertEquals(3, screen.chapterList.size());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_lable_rm).getVisibility());
    }

    @Test
    public void bookWithoutHeadingsShowsTheChapterReminder() throws Exception {
        // Neither line of this text is a chapter heading, so the chapter list stays empty and the
        // reminder shows.
        ReadActivity reader = open(shelve(file("plain", "没有章节的一段文字。\n第二行。\n", "GBK"))).get();
        BookMarkActivity screen = marks(reader);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_lable_rm).getVisibility());
    }
}
