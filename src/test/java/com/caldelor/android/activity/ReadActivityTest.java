/*
 * Tests the reader screen from end to end. Static helpers build chapter text, write it in a chosen
 * encoding to external storage, put it on the shelf through BookDao, and open ReadActivity with
 * the book in ReaderApp.instance.userData as the shelf does. turn imitates a forward or back
 * gesture in whichever of the three read modes is active, and firstLine returns the top line of
 * the rendered page, which most assertions compare. The helpers are package-visible so other
 * tests, such as LocalFileActivityTest, can reuse firstLine.
 */
package com.caldelor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldelor.android.config.AppConfig;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.testing.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
    }

    /** Chapters headed "第N章 开始", each followed by 30 lines "章N行L。". */
    static String text(int chapters) {
        StringBuilder sb = new StringBuilder();
        // c starts at 1 and l at 0, so each chapter is 31 lines. text(2) begins "第1章 开始", "章1行0。"
        // and ends with "章2行29。".
        for (int c = 1; c <= chapters; c++) {
            sb.append("第").append(c).append("章 开始\n");
            for (int l = 0; l < 30; l++) {
                sb.append("章").append(c).append("行").append(l).append("。\n");
            }
        }
        return sb.toString();
    }

    /** A .txt file in external storage; UTF-16 books get the byte-order mark Windows writes. */
    static File file(String name, String text, String charset) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only UTF-16LE gets a byte-order mark, so GBK and UTF-8 books must be recognised with
            // no mark at all.
            if (charset.equals("UTF-16LE")) {
                out.write(new byte[] {(byte) 0xff, (byte) 0xfe});
            }
            out.write(text.getBytes(charset));
        }
        return file;
    }

    /** Puts the file on the shelf as the file screen does, and returns the shelf's record. */
    static Book shelve(File file) {
        BookDao dao = new BookDao(RuntimeEnvironment.getApplication());
        String name = file.getName();
        // file() always adds ".txt", so lastIndexOf finds a dot; "pos.txt" is shelved as "pos"
        // with its path and byte length.
        dao.addBook(new Book(name.substring(0, name.lastIndexOf('.')), file.getPath(), file.length()));
        return dao.getBookByPath(file.getPath());
    }

    /** Opens the reader the way the shelf does: the book in userData. */
    static ActivityController<ReadActivity> open(Book book) {
        // userData is set before building because the activity is built and set up right after and
        // takes the book from there.
        ReaderApp.instance.userData = book;
        ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class).setup();
        // Running the main looper lets work queued during setup finish before the caller inspects
        // the page.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static void touch(View v, int action, float x) {
        // The down is stamped at time 0 and the up at time 30, which makes a quick tap. The y of
        // 80% of screen height keeps it below the centre, where a tap opens the menu.
        MotionEvent e = MotionEvent.obtain(0, action == MotionEvent.ACTION_DOWN ? 0 : 30, action, x,
                AppConfig.screenHeight * 0.8f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap on the right (forward) or left (back) half of the page, as each mode takes it. */
    static void turn(ReadActivity a, boolean forward) {
        // Forward taps land at 80% of the width and back taps at 20%.
        float x = AppConfig.screenWidth * (forward ? 0.8f : 0.2f);
        // Mode 1 takes taps on pageView. Mode 2 takes a swipe dispatched to the activity itself.
        // The remaining modes take taps on the flipper's current page.
        if (a.readMode == 1) {
            touch(a.pageView, MotionEvent.ACTION_DOWN, x);
            touch(a.pageView, MotionEvent.ACTION_UP, x);
        } else if (a.readMode == 2) {
            // The swipe moves away from the tap side. Forward drags from 80% to 10% of the width,
            // with a move at the midpoint of 45%; back drags from 20% to 90%.
            float to = AppConfig.screenWidth * (forward ? 0.1f : 0.9f);
            a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 300, 0));
            a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x + to) / 2, 300, 0));
            a.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 300, 0));
        } else {
            View page = a.pageFlipper.getCurrentView();
            touch(page, MotionEvent.ACTION_DOWN, x);
            touch(page, MotionEvent.ACTION_UP, x);
        }
        // Idling afterwards lets any posted page change finish before firstLine is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The end-of-book toast: blank where the touch listeners show it, worded where the fling does. */
    static void assertEndToast(String message) {
        // The pattern accepts an empty toast or "本书已完结". String.valueOf turns a missing toast into
        // "null", which fails.
        assertTrue(message, String.valueOf(ShadowToast.getTextOfLatestToast()).matches("|本书已完结"));
    }

    static String firstLine(ReadActivity a) {
        return a.pageRenderer.getFirstLine();
    }

    /** A tap on the centre: the sign area in page-turn mode, the page itself in the others. */
    static void openMenu(ReadActivity a) {
        // In mode 1 the centre tap is a click on rl_read_sign. In other modes only an ACTION_DOWN
        // at the screen centre is sent to the current page.
        if (a.readMode == 1) {
            a.findViewById(R.id.rl_read_sign).performClick();
        } else {
            MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, AppConfig.screenWidth / 2f,
                    AppConfig.screenHeight / 2f, 0);
            a.pageFlipper.getCurrentView().dispatchTouchEvent(e);
        }
    }

    static void key(ReadActivity a, int code) {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    static int marks(BookDao dao, Book book) {
        // A null bookmark list from the DAO counts as zero marks.
        List list = dao.getBookmarks(book.getBookIdValue());
        return list == null ? 0 : list.size();
    }

    static View menu(ReadActivity a, int id) {
        return a.menuWindow.getContentView().findViewById(id);
    }

    /** A panel of the reader menu (skipView, effectView, patternView), which the reader keeps private. */
    static View panel(ReadActivity a, String field) throws Exception {
        // The panels are private fields, so they are read by reflection; a renamed field makes
        // this throw NoSuchFieldException.
        Field f = ReadActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (View) f.get(a);
    }

    @Test
    public void pagesThroughGbkUtf8AndUtf16BooksInEachTurnMode() throws Exception {
        // Each case pairs a readstate value with an encoding. The value is committed before the
        // reader opens, so that instance starts in that mode.
        String[][] cases = {{"pageturn", "GBK"}, {"scrollturn", "UTF-8"}, {"lrnone", "UTF-16LE"}};
        for (String[] c : cases) {
            ReaderApp.instance.configPrefs.edit().putString("readstate", c[0]).commit();
            ReadActivity a = open(shelve(file("book-" + c[1], text(3), c[1]))).get();
            // One forward turn leaves the heading page, so the top line becomes a body line of
            // chapter 1; one back turn returns to the heading.
            assertTrue(c[1], firstLine(a).contains("第1章 开始"));
            turn(a, true);
            assertTrue(c[0] + " " + firstLine(a), firstLine(a).startsWith("章1行"));
            turn(a, false);
            assertTrue(c[0], firstLine(a).contains("第1章 开始"));
        }
    }

    @Test
    public void firstAndLastPageAreToldInPageTurnAndSlideModes() throws Exception {
        for (String mode : new String[] {"pageturn", "scrollturn"}) {
            ReaderApp.instance.configPrefs.edit().putString("readstate", mode).commit();
            ReadActivity a = open(shelve(file("short", text(1), "GBK"))).get();
            // On the first page a back turn shows a toast instead of moving.
            turn(a, false);
            assertEquals(mode, "已经是第一页", ShadowToast.getTextOfLatestToast());
            // text(1) has only 31 lines, so five forward turns run past the end. The end toast
            // appears, and the top line stays inside chapter 1.
            for (int i = 0; i < 5; i++) {
                turn(a, true);
            }
            assertEndToast(mode);
            assertTrue(firstLine(a).startsWith("章1行"));
        }
    }

    @Test
    public void readingPositionIsSavedOnLeavingAndRestored() throws Exception {
        Book book = shelve(file("pos", text(3), "GBK"));
        ActivityController<ReadActivity> c = open(book);
        turn(c.get(), true);
        turn(c.get(), true);
        String seen = firstLine(c.get());
        // Taking the activity through pause, stop and destroy must store the position. The book is
        // then reloaded from the DAO, not reused, so the restored position comes from what was
        // saved.
        c.pause().stop().destroy();
        ReadActivity again = open(new BookDao(c.get()).getBookByPath(book.getPath())).get();
        assertEquals(seen, firstLine(again));
    }

    @Test
    public void menuOpensAndClosesByCentreTapMenuKeyAndBack() throws Exception {
        ReadActivity a = open(shelve(file("menu", text(1), "GBK"))).get();
        openMenu(a);
        assertTrue(a.menuWindow.isShowing());
        assertEquals("menu", ((TextView) menu(a, R.id.popup_title)).getText().toString());
        // tv_sign closes the menu; the menu key then reopens it.
        menu(a, R.id.tv_sign).performClick();
        assertFalse(a.menuWindow.isShowing());
        key(a, KeyEvent.KEYCODE_MENU);
        assertTrue(a.menuWindow.isShowing());
        // The first back only closes the open menu; only the second back finishes the reader.
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.menuWindow.isShowing());
        assertFalse(a.isFinishing());
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void seekBarAndOnePercentButtonsJumpThroughTheBook() throws Exception {
        ReadActivity a = open(shelve(file("skip", text(10), "GBK"))).get();
        openMenu(a);
        menu(a, R.id.btn_skip).performClick();
        View skip = panel(a, "skipView");
        SeekBar bar = skip.findViewById(R.id.seekBarSkip);
        TextView shown = skip.findViewById(R.id.tv_reading_progress);
        assertEquals(a.pageProgressText, shown.getText().toString());
        bar.setProgress(50);
        a.onStopTrackingTouch(bar);
        assertTrue(firstLine(a), firstLine(a).matches("第6章 开始|章6行\\d+。"));
        String at50 = firstLine(a);
        // iv_skip_next adds one percent, to 51, and iv_skip_before brings back exactly the page
        // seen at 50. Jumps go to a percentage position, not a page count.
        skip.findViewById(R.id.iv_skip_next).performClick();
        assertEquals(51, bar.getProgress());
        assertNotEquals(at50, firstLine(a));
        assertEquals(a.pageProgressText, shown.getText().toString());
        skip.findViewById(R.id.iv_skip_before).performClick();
        assertEquals(at50, firstLine(a));
        // At 100 the progress text is shown with two decimals. The top line is in chapter 10, and
        // one more forward turn reaches the end of the book.
        bar.setProgress(100);
        a.onStopTrackingTouch(bar);
        assertEquals("100.00%", shown.getText().toString());
        assertTrue(firstLine(a), firstLine(a).startsWith("章10行"));
        menu(a, R.id.tv_sign).performClick();
        turn(a, true);
        assertEndToast("end of book");
    }

    @Test
    public void fontSizeStepsBetweenItsLimitsFromTheSameFirstLine() throws Exception {
        ReadActivity a = open(shelve(file("font", text(3), "GBK"))).get();
        turn(a, true);
        String line = firstLine(a);
        openMenu(a);
        menu(a, R.id.btn_effect).performClick();
        View effect = panel(a, "effectView");
        // The loop presses more often than the range allows, so the last presses hit the limit;
        // the toast and the saved size of 40 confirm the cap.
        for (int i = 0; i < 23; i++) {
            effect.findViewById(R.id.font_add).performClick();
        }
        assertEquals("当前字体为最大", ShadowToast.getTextOfLatestToast());
        assertEquals(40, ReaderApp.instance.configPrefs.getInt("fontsize", 0));
        // After every size change the page is laid out again from the same first line, so the
        // reading position survives.
        assertEquals(line, firstLine(a));
        for (int i = 0; i < 25; i++) {
            effect.findViewById(R.id.font_sub).performClick();
        }
        assertEquals("当前字体为最小", ShadowToast.getTextOfLatestToast());
        // Pressing down likewise stops at 16.
        assertEquals(16, ReaderApp.instance.configPrefs.getInt("fontsize", 0));
        assertEquals(line, firstLine(a));
    }

    @Test
    public void brightnessIsSetSavedAndRestored() throws Exception {
        Book book = shelve(file("light", text(1), "GBK"));
        ReadActivity a = open(book).get();
        openMenu(a);
        menu(a, R.id.btn_effect).performClick();
        SeekBar light = panel(a, "effectView").findViewById(R.id.seekBarLightNess);
        // Progress 5 sets window brightness to 0.5. Progress 0 gives 0.1, not 0, so the screen
        // never goes fully dark.
        light.setProgress(5);
        assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        light.setProgress(0);
        assertEquals(0.1f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        // A newly opened reader applies the saved 0.1 at once.
        ReadActivity again = open(book).get();
        assertEquals(0.1f, again.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void eachSkinIsAppliedAndKept() throws Exception {
        int[] skins = {R.drawable.ic_style_one, R.drawable.ic_style_two, R.drawable.ic_style_three,
                R.drawable.ic_style_fore, R.drawable.ic_style_five};
        Book book = shelve(file("skin", text(1), "GBK"));
        ReadActivity a = open(book).get();
        openMenu(a);
        menu(a, R.id.btn_effect).performClick();
        GridView grid = panel(a, "effectView").findViewById(R.id.grid);
        // The order ends on skin 1, so the reopen check expects its gray text. Skin 1 is the only
        // one with gray text; the others use black.
        for (int i : new int[] {0, 2, 3, 4, 1}) {
            // Idling before the click makes sure the grid has created its children, and idling
            // after it applies the new skin.
            shadowOf(Looper.getMainLooper()).idle();
            grid.getChildAt(i).findViewById(R.id.iv_theme).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(skins[i], ReaderApp.instance.configPrefs.getInt("bgflag", 0));
            assertEquals(i == 1 ? Color.GRAY : Color.BLACK,
                    a.pageRenderer.getTextColor());
            // Exactly one skin, the one just chosen, shows its selection mark.
            for (int k = 0; k < skins.length; k++) {
                assertEquals(k == i, grid.getChildAt(k).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE);
            }
        }
        ReadActivity again = open(book).get();
        assertEquals(Color.GRAY, again.pageRenderer.getTextColor());
    }

    @Test
    public void chosenPageTurnModeIsAppliedAndKept() throws Exception {
        Book book = shelve(file("mode", text(3), "GBK"));
        ReadActivity a = open(book).get();
        // Each pair is a pattern button and the readMode it must set: ib_ph gives 2, ib_wu gives 3
        // and ib_fz gives 1.
        int[][] choices = {{R.id.ib_ph, 2}, {R.id.ib_wu, 3}, {R.id.ib_fz, 1}};
        for (int[] choice : choices) {
            openMenu(a);
            menu(a, R.id.btn_more).performClick();
            panel(a, "patternView").findViewById(choice[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(a.menuWindow.isShowing());
            assertEquals(choice[1], a.readMode);
            turn(a, true);
            assertTrue(firstLine(a), firstLine(a).startsWith("章1行"));
            turn(a, false);
            // A separately opened reader reads the chosen mode back from preferences.
            assertEquals(choice[1], open(book).get().readMode);
        }
    }

    @Test
    public void bookmarkToggleAddsAndRemoves() throws Exception {
        Book book = shelve(file("mark", text(2), "GBK"));
        ReadActivity a = open(book).get();
        // The mark is added after a turn, so it belongs to the second page.
        turn(a, true);
        openMenu(a);
        BookDao dao = new BookDao(a);
        menu(a, R.id.btn_mark).performClick();
        assertEquals("成功添加书签", ShadowToast.getTextOfLatestToast());
        assertEquals(1, marks(dao, book));
        menu(a, R.id.tv_sign).performClick();
        openMenu(a);
        // Reopening the menu on a marked page shows the remove icon, and the next click deletes
        // the mark.
        assertEquals(R.drawable.ic_bookmark_sub, shadowOf(((ImageButton) menu(a, R.id.btn_mark))
                .getDrawable()).getCreatedFromResId());
        menu(a, R.id.btn_mark).performClick();
        assertEquals("删除书签成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, marks(dao, book));
    }

    @Test
    public void txtFromAnotherAppIsShelvedAndOpened() throws Exception {
        File file = file("shared", text(2), "UTF-8");
        // resolveActivity proves the manifest routes a text/plain VIEW for a file Uri to this app.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0));
        // No userData is set here; the reader takes the file from the intent's Uri, opens it and
        // shelves it itself.
        ReadActivity a = Robolectric.buildActivity(ReadActivity.class, view).setup().get();
        assertTrue(firstLine(a).contains("第1章 开始"));
        assertNotNull(new BookDao(a).getBookByPath(file.getPath()));
        openMenu(a);
        // btn_lable opens the bookmark screen, and its bm_log tab shows the rl_bookmark_rm panel.
        menu(a, R.id.btn_lable).performClick();
        BookMarkActivity marks = (BookMarkActivity) Host.next(a);
        marks.findViewById(R.id.bm_log).performClick();
        assertEquals(View.VISIBLE, marks.findViewById(R.id.rl_bookmark_rm).getVisibility());
        // Back from a reader opened by another app goes to the bookshelf rather than just closing.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(BookShelfActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingFileIsToldAndEmptyFileEndsAtOnce() throws Exception {
        File gone = file("gone", text(1), "GBK");
        Book book = shelve(gone);
        // The record stays on the shelf after its file is deleted, so the reader shows a toast and
        // finishes.
        gone.delete();
        ReadActivity a = open(book).get();
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // An empty file still opens without finishing, and the very first forward turn reports the
        // end of the book.
        ReadActivity empty = open(shelve(file("empty", "", "GBK"))).get();
        assertFalse(empty.isFinishing());
        turn(empty, true);
        assertEndToast("end of book");
    }
}
