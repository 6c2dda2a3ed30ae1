/*
 * Exercises the local file browser and the txt scan screen it leads to, on external storage that
 * Host mounts before every test. Helpers write GBK text files, build the browser and wait for its
 * list adapter, then find rows by their shown name. Tests click through folders, press back up to
 * the filesystem root, and cover the no-storage case and the scan-and-import flow. Results are
 * checked through BookDao records, toasts and the next started activity from Host.next.
 */
package com.caldelor.android.activity;

import static com.caldelor.android.activity.ReadActivityTest.firstLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.db.dao.BookDao;
import com.caldelor.testing.Host;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    private File root;

    @Before
    public void setUp() {
        // root is read after mounting, so every file the tests write lands in the mounted external
        // storage directory.
        Host.mountStorage();
        root = Environment.getExternalStorageDirectory();
    }

    private static File write(File dir, String name, int lines) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int i = 0; i < lines; i++) {
                // Writing in GBK means the reader must handle a non-UTF-8 Chinese encoding to show
                // the expected first line.
                out.write(("第" + i + "行文字。\n").getBytes("GBK"));
            }
        }
        return f;
    }

    /** The shelf's "本地导入" opens this screen with no extras; it lists external storage. */
    private static LocalFileActivity browse() {
        // Built with no intent extras, so the screen chooses its own start folder; the tests
        // expect it to list the storage root.
        LocalFileActivity a = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_local);
        // The adapter is not assumed to exist when setup returns, so this polls for up to ten
        // seconds and fails the assert on timeout.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null, 10000));
        return a;
    }

    /** The row whose name is shown as given. */
    private static int row(ListView list, String name) {
        // Running pending main-looper work lets the ListView lay out its child rows; before that
        // getChildCount can be zero. Only laid-out rows are searched, and -1 means no such row
        // among them.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * tv_f_count holds a file count for a folder row and a size for a file row.
     */
    private static String detail(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_f_count)).getText().toString();
    }

    @Test
    public void browsesFoldersAndOpensTheTappedTxt() throws Exception {
        // The folder holds a txt and a doc, and its row reads "2个文件", so the count covers every
        // file, not just txt ones.
        File txt = write(new File(root, "novels"), "三国.txt", 40);
        write(new File(root, "novels"), "notes.doc", 1);
        LocalFileActivity a = browse();
        ListView list = a.findViewById(R.id.lv_local);
        int novels = row(list, "novels");
        assertEquals("2个文件", detail(list, novels));
        // Entering the folder updates tv_path to its full path.
        shadowOf(list).performItemClick(novels);
        assertEquals(new File(root, "novels").getPath(), ((TextView) a.findViewById(R.id.tv_path)).getText().toString());
        // ll_pre climbs one level back to the root, where the novels row must appear again.
        a.findViewById(R.id.ll_pre).performClick();
        assertTrue(row(list, "novels") >= 0);
        shadowOf(list).performItemClick(row(list, "novels"));
        int book = row(list, "三国.txt");
        // A file row's detail is a size whose unit ends in "B".
        assertTrue(detail(list, book).endsWith("B"));
        // Tapping a txt shelves it under its name without the extension, finishes the browser and
        // starts the reader.
        shadowOf(list).performItemClick(book);
        assertEquals("三国", new BookDao(a).getBookByPath(txt.getPath()).getName());
        assertTrue(a.isFinishing());
        ReadActivity reader = (ReadActivity) Host.next(a);
        assertEquals("第0行文字。", firstLine(reader));
    }

    @Test
    public void backClimbsToTheFilesystemRootAndThenCloses() {
        LocalFileActivity a = browse();
        // At most 30 presses, which is far more than the storage path has levels; the loop stops
        // as soon as the screen finishes.
        for (int i = 0; i < 30 && !a.isFinishing(); i++) {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            if (!a.isFinishing()) {
                // While the screen is open, currentPath must stay a prefix of the storage root, so
                // each back press goes up exactly one parent.
                assertTrue(root.getPath().startsWith(a.currentPath));
            }
        }
        // The last path reached is "/", so back from the filesystem root closes the screen.
        assertEquals("/", a.currentPath);
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutStorageNothingIsListedAndScanIsOff() {
        // This overrides the mount done in setUp, so the screen sees no storage, shows the toast
        // and disables scanning.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        LocalFileActivity a = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        assertEquals("未检测到SD卡", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.btn_scan).isEnabled());
    }

    @Test
    public void scansTheFolderForTxtBooksAndImportsTheChosenOnes() throws Exception {
        // big.txt and sub/deep.txt have 100 lines and small.txt has 2, while the .hidden and DCIM
        // folders hold 100-line files too. The count of 2 asserted below shows that sub is
        // searched, small is left out, and the .hidden and DCIM folders are skipped.
        File novels = new File(root, "novels");
        File big = write(novels, "big.txt", 100);
        File deep = write(new File(novels, "sub"), "deep.txt", 100);
        write(novels, "small.txt", 2);
        write(new File(novels, ".hidden"), "h.txt", 100);
        write(new File(novels, "DCIM"), "d.txt", 100);
        LocalFileActivity files = browse();
        shadowOf((ListView) files.findViewById(R.id.lv_local)).performItemClick(
                row(files.findViewById(R.id.lv_local), "novels"));
        files.findViewById(R.id.btn_scan).performClick();
        assertTrue(files.isFinishing());
        // peek leaves the intent queued, so Host.next can still start the scan screen from it.
        Intent asked = shadowOf(files).peekNextStartedActivity();
        assertEquals(novels.getPath(), asked.getStringExtra("path"));
        ScanLocalActivity scan = (ScanLocalActivity) Host.next(files);
        ListView list = scan.findViewById(R.id.scan_txt);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null, 10000));
        assertEquals("2", ((TextView) scan.findViewById(R.id.tv_count)).getText().toString());

        // Importing with nothing selected only shows a toast and keeps the screen open.
        scan.findViewById(R.id.put_into).performClick();
        assertEquals("请先选择要导入的书籍", ShadowToast.getTextOfLatestToast());
        // rl_full toggles select-all; the second click clears it again before a single row is
        // chosen.
        scan.findViewById(R.id.rl_full).performClick();
        assertTrue(((CheckBox) scan.findViewById(R.id.cb_all)).isChecked());
        scan.findViewById(R.id.rl_full).performClick();
        // The test does not fix whether big or deep is listed first, so it reads row 0's name to
        // decide which file must be imported.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.item_cb)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.item_cb)).isChecked());
        String chosen = ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString();
        scan.findViewById(R.id.put_into).performClick();
        assertTrue(Host.waitFor(scan::isFinishing, 10000));
        BookDao dao = new BookDao(scan);
        File in = chosen.equals("big") ? big : deep;
        File out = chosen.equals("big") ? deep : big;
        assertNotNull(dao.getBookByPath(in.getPath()));
        assertNull(dao.getBookByPath(out.getPath()));
        // Importing from a scan also switches the app into offline mode.
        assertTrue(ReaderApp.instance.offlineMode);
    }

    /** The scan takes a name ending in "txt" without a dot as a book, named by the whole file name. */
    @Test
    public void scanListsATxtNamedWithoutADot() throws Exception {
        File novels = new File(root, "novels");
        // The file name has no dot at all, only a "txt" ending.
        write(novels, "novel_txt", 100);
        LocalFileActivity files = browse();
        shadowOf((ListView) files.findViewById(R.id.lv_local)).performItemClick(
                row(files.findViewById(R.id.lv_local), "novels"));
        files.findViewById(R.id.btn_scan).performClick();
        ScanLocalActivity scan = (ScanLocalActivity) Host.next(files);
        ListView list = scan.findViewById(R.id.scan_txt);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null, 10000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("novel_txt", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
    }
}
