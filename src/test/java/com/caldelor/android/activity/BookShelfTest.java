/*
 * Robolectric tests that drive BookShelfActivity through its views as a user would. Each test
 * seeds books straight into BookDao, with local() for files in the books directory and market()
 * for server books, and then builds the shelf. A book is found by its flat index with tile() and
 * acted on through tap(), popup() and click(). Results are checked on screen, in the database, on
 * disk and in the next started activity. Background work is awaited with Host.waitFor, settle and
 * quiet, and every test starts isolated, with storage mounted and Host.server() running.
 */
package com.caldelor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.caldelor.android.config.AppConfig;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.service.UpdateService;
import com.caldelor.read.market.activity.BookInfoActivity;
import com.caldelor.read.market.activity.DownloadActivity;
import com.caldelor.read.market.activity.FastRegisActivity;
import com.caldelor.read.market.activity.MarketScrollActivity;
import com.caldelor.testing.Accounts;
import com.caldelor.testing.Host;
import com.caldelor.testing.SleepingClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 13, 17 and 19: the bookshelf, its popups and dialogs, its manager panel and its exit. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    /**
     * Opened on the test application in setUp, so the books it seeds are the ones the shelf loads,
     * and the shelf's writes can be read back here.
     */
    private BookDao dao;

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
        dao = new BookDao(RuntimeEnvironment.getApplication());
    }

    /** A local book (filestate 0) with a text file and bundled cover "2"; the newest book is first. */
    private Book local(String name) throws Exception {
        // Books added back to back are kept a few milliseconds apart; the tests rely on the last
        // one added being tile 0.
        Thread.sleep(2);
        File file = new File(AppConfig.booksDir, name + ".txt");
        // The first line is a chapter heading built from the name, which the failed-rename test
        // later looks for in the other book's file.
        Files.write(file.toPath(), ("第一章 " + name + "\n正文。").getBytes("GBK"));
        Book book = new Book(file.getPath());
        book.setThumb("2");
        dao.addBook(book);
        return book;
    }

    /** A market book as the splash's shelf list puts it: server id, cover URL, empty file. */
    private Book market(int serverId, String name) throws Exception {
        Thread.sleep(2);
        Book book = new Book();
        // filestate 1 sets this book apart from local()'s books; the tests count on that for the
        // share button and the server cover.
        book.setFilestate(1);
        book.setBookId(serverId);
        book.setName(name);
        book.setAuthor("林远舟");
        book.setSize(2048L);
        book.setLastChapter(1);
        book.setThumb("http://apk.bookstore.example/thumb/" + serverId + ".png");
        String path = AppConfig.duBaDir + name + ".txt";
        // Any file already at the path is removed, so the shelf finds no text and must fetch the
        // first chapter from the server on tap.
        new File(path).delete();
        book.setPath(path);
        dao.addBook(book);
        return book;
    }

    private static BookShelfActivity shelf() {
        BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        ListView list = shelf.findViewById(R.id.lv_bookShelf);
        // More than one list child means at least one book row has been laid out under the news
        // header, and a set grid adapter means the books have loaded.
        assertTrue(Host.waitFor(() -> shelf.gridAdapter != null && list.getChildCount() > 1, 10000));
        return shelf;
    }

    /** The tile of the book at the flat shelf index (row 0 of the list is the news header). */
    private static View tile(Activity shelf, int index) {
        ListView list = shelf.findViewById(R.id.lv_bookShelf);
        // Example: index 4 sits in list child 1 + 4 / 3 = 2 and grid child 4 % 3 = 1. Child
        // indexes are visible positions, so this holds only while the list is at its top.
        GridView row = list.getChildAt(1 + index / 3).findViewById(R.id.gv);
        return row.getChildAt(index % 3);
    }

    private static void tap(View tile) {
        GridView row = (GridView) tile.getParent();
        int position = row.indexOfChild(tile);
        // The tile's child index serves as both position and id, which is what the grid's item
        // click listener receives.
        row.performItemClick(tile, position, position);
        Host.settle(100);
    }

    private static String name(View tile) {
        return ((TextView) tile.findViewById(R.id.tv_item_name)).getText().toString();
    }

    private static View popup(BookShelfActivity shelf, int index) {
        tile(shelf, index).performLongClick();
        // A long press must open editPopup; tests that open a second popup dismiss the first one,
        // so this check is about the new one.
        assertTrue(shelf.editPopup.isShowing());
        return shelf.editPopup.getContentView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        Host.settle(200);
    }

    private static Class<?> nextScreen(Activity from) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk through
        // the started screens in order, and null means nothing was started since the last call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return intent == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void showsBooksInRowsWithCoversNamesAndUpdateBadges() throws Exception {
        market(101, "青云剑录");
        // Marked as updated in the database before the shelf loads, so its tile must show the
        // badge.
        dao.updateIsUpdate(101, 1);
        // Added last, so it is tile 0.
        local("江湖夜雨");
        BookShelfActivity shelf = shelf();
        View first = tile(shelf, 0);
        assertEquals("江湖夜雨", name(first));
        ImageView cover = first.findViewById(R.id.im_item_bookbg);
        assertEquals(R.drawable.ic_book_cover2, shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, first.findViewById(R.id.im_item_update).getVisibility());
        // the market book's cover comes from the server; its name shows until then
        View second = tile(shelf, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.im_item_update).getVisibility());
        assertTrue(Host.waitFor(() -> ((ImageView) tile(shelf, 1).findViewById(R.id.im_item_bookbg)).getDrawable() != null, 10000));
        // Once the server cover has loaded, that tile's name label is emptied.
        assertEquals("", name(tile(shelf, 1)));
        // the trailing add tile, then empty rows up to six
        assertEquals(View.VISIBLE, tile(shelf, 2).findViewById(R.id.im_item_addbook).getVisibility());
        // The adapter counts the news header as well, hence 1 + 6.
        assertEquals(1 + 6, ((ListView) shelf.findViewById(R.id.lv_bookShelf)).getAdapter().getCount());
    }

    @Test
    public void tappingABookOpensItsReaderOrSaysItIsStillDownloading() throws Exception {
        market(101, "青云剑录");
        Book book = local("山河故人");
        BookShelfActivity shelf = shelf();
        tap(tile(shelf, 0));
        assertEquals(ReadActivity.class, nextScreen(shelf));
        // The shelf hands the chosen book to the reader through ReaderApp.instance.userData.
        assertEquals(book.getPath(), ((Book) ReaderApp.instance.userData).getPath());

        // Without its file, a local book counts as still downloading: a toast names the book and
        // no screen opens.
        new File(book.getPath()).delete();
        tap(tile(shelf, 0));
        assertEquals("山河故人书籍正在下载,请稍后", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(shelf));

        // a market book's empty file gets its first chapter from the server, then the reader opens
        tap(tile(shelf, 1));
        // The first chapter is fetched in the background, so the reader starts only after that
        // download completes.
        assertTrue(Host.waitFor(() -> shadowOf(shelf).peekNextStartedActivity() != null, 10000));
        assertEquals(ReadActivity.class, nextScreen(shelf));
        assertTrue(new File(AppConfig.duBaDir + "青云剑录.txt").length() > 0);

        // Tile 2, after both books, is the add tile, which opens the market.
        tap(tile(shelf, 2));
        assertEquals(MarketScrollActivity.class, nextScreen(shelf));
    }

    /** A book stored without a path has no file to show; the shelf lists the others. */
    @Test
    public void aBookStoredWithoutAPathLeavesTheOthersListed() throws Exception {
        // The path-less book is older, so the local book would be tile 0 in any case; what is
        // checked is that loading does not stop on it.
        dao.addBook(new Book("无路径", null, 0L));
        local("江湖夜雨");
        assertEquals("江湖夜雨", name(tile(shelf(), 0)));
    }

    @Test
    public void longPressShowsTheBookPopup() throws Exception {
        market(101, "青云剑录");
        local("江湖夜雨");
        BookShelfActivity shelf = shelf();
        View pop = popup(shelf, 0);
        assertEquals("江湖夜雨", ((TextView) pop.findViewById(R.id.tv_name)).getText().toString());
        // A local book has no author set, so the popup shows its default author text; the market
        // book below shows the author it was stored with.
        assertEquals("作者:  佚名", ((TextView) pop.findViewById(R.id.tv_author)).getText().toString());
        assertEquals("格式:  TXT", ((TextView) pop.findViewById(R.id.tv_style)).getText().toString());
        assertTrue(((TextView) pop.findViewById(R.id.tv_size)).getText().toString().startsWith("大小:  "));
        ImageView cover = pop.findViewById(R.id.iv_book_pop);
        assertEquals(R.drawable.ic_book_cover2, shadowOf(cover.getDrawable()).getCreatedFromResId());
        // only market books can be shared
        assertEquals(View.GONE, pop.findViewById(R.id.btn_share_book).getVisibility());
        // Dismissed first, so that popup() checks the second long press really opens the popup
        // again.
        shelf.editPopup.dismiss();
        pop = popup(shelf, 1);
        assertEquals("作者:  林远舟", ((TextView) pop.findViewById(R.id.tv_author)).getText().toString());
        assertEquals(View.VISIBLE, pop.findViewById(R.id.btn_share_book).getVisibility());
    }

    @Test
    public void renameChangesTheNameAndTheFileAndAnEmptyNameChangesNothing() throws Exception {
        Book book = local("旧书名");
        BookShelfActivity shelf = shelf();
        click(popup(shelf, 0), R.id.btn_edit);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_log_bn).getRootView();
        EditText name = dialog.findViewById(R.id.et_log_bn);
        // The dialog starts with the current name.
        assertEquals("旧书名", name.getText().toString());
        name.setText("");
        click(dialog, R.id.bt_excute);
        // An empty name closes the dialog without touching the file.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(book.getPath()).exists());

        click(popup(shelf, 0), R.id.btn_edit);
        dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_log_bn).getRootView();
        ((EditText) dialog.findViewById(R.id.et_log_bn)).setText("新书名");
        click(dialog, R.id.bt_excute);
        // The rename finishes in the background; afterwards the tile, the file in booksDir and the
        // database row found by the new path all carry the new name.
        assertTrue(Host.waitFor(() -> "新书名".equals(name(tile(shelf, 0))), 10000));
        File renamed = new File(AppConfig.booksDir, "新书名.txt");
        assertTrue(renamed.exists());
        assertFalse(new File(book.getPath()).exists());
        assertEquals("新书名", dao.getBookByPath(renamed.getPath()).getName());
    }

    @Test
    public void renameToANameInUseOrThatNoFileCanHaveKeepsTheBookAsItWas() throws Exception {
        Book other = local("乙书");
        Book book = local("甲书");
        BookShelfActivity shelf = shelf();
        // The first name belongs to the other book and the second holds a path separator, so
        // neither can become a file name in booksDir; both must fail in the same way.
        for (String taken : new String[] {"乙书", "上/下"}) {
            click(popup(shelf, 0), R.id.btn_edit);
            View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_log_bn).getRootView();
            ((EditText) dialog.findViewById(R.id.et_log_bn)).setText(taken);
            click(dialog, R.id.bt_excute);
            assertTrue(Host.quiet(10000));
            assertEquals("更改失败哦..", ShadowToast.getTextOfLatestToast());
            assertEquals("甲书", dao.getBookByPath(book.getPath()).getName());
            assertTrue(new File(book.getPath()).exists());
            assertEquals("甲书", name(tile(shelf, 0)));
        }
        // The other book's file still holds its own heading, so the failed rename did not write
        // over it.
        assertTrue(new String(Files.readAllBytes(new File(other.getPath()).toPath()), "GBK").contains("乙书"));
    }

    @Test
    public void coverChoiceIsRememberedAndThePictureBecomesTheCover() throws Exception {
        local("江湖夜雨");
        BookShelfActivity shelf = shelf();
        // The cover button first offers a choice dialog. Ticking its checkbox row remembers the
        // choice, and the album button starts a GET_CONTENT pick.
        click(popup(shelf, 0), R.id.bt_update_book);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        click(choice.findViewById(R.id.ll_checbox).getRootView(), R.id.ll_checbox);
        assertTrue(((android.widget.CheckBox) choice.findViewById(R.id.cb_cp)).isChecked());
        choice.findViewById(R.id.btn_picture).performClick();
        Intent pick = shadowOf(shelf).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // This result carries the picture itself, a 150 × 150 bitmap, as the data extra.
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
        shadowOf(shelf).receiveResult(pick, Activity.RESULT_OK, result);
        String thumb = ((Book) dao.getAllBooks().get(0)).getThumb();
        // The new cover path, under iconPathDir, is stored in the book at once, while the file
        // itself is written in the background.
        assertTrue(thumb, thumb.startsWith(new File(AppConfig.iconPathDir).getPath()));
        assertTrue(Host.waitFor(() -> new File(thumb).length() > 0, 10000));

        // the remembered choice goes straight to the album next time
        click(popup(shelf, 0), R.id.bt_update_book);
        // No new dialog appears: the latest dialog is still the first one, and the album pick
        // starts directly.
        assertEquals(choice, ShadowDialog.getLatestDialog());
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(shelf).getNextStartedActivityForResult().intent.getAction());
    }

    /** A picture as a gallery hands it out: only its address, the bytes behind it. */
    private static Intent pictureAddress(String id) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + id);
        // The PNG bytes are registered for a content URI, so the activity can reach them only
        // through the ContentResolver; the id keeps the two URIs of one test apart.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return new Intent().setData(uri);
    }

    @Test
    public void galleriesThatReturnOnlyThePicturesAddressStillGiveTheCoverAndTheAvatar() throws Exception {
        local("江湖夜雨");
        // With these preferences set, the cover button skips the dialog and starts the album pick
        // directly, as it does for a remembered choice.
        ReaderApp.instance.configPrefs.edit().putString("isPicture", "picture").putBoolean("isDefault", true).commit();
        BookShelfActivity shelf = shelf();
        click(popup(shelf, 0), R.id.bt_update_book);
        Intent pick = shadowOf(shelf).getNextStartedActivityForResult().intent;
        shadowOf(shelf).receiveResult(pick, Activity.RESULT_OK, pictureAddress("7"));
        String thumb = ((Book) dao.getAllBooks().get(0)).getThumb();
        assertTrue(thumb, thumb.startsWith(new File(AppConfig.iconPathDir).getPath()));
        assertTrue(Host.waitFor(() -> new File(thumb).length() > 0, 10000));

        // The same kind of result must also work for the avatar on the account centre screen once
        // a user is logged in, leaving a non-empty cover file for the user.
        Accounts.login(shelf);
        AccountCenterActivity centre = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
        centre.findViewById(R.id.iv_head).performClick();
        pick = shadowOf(centre).getNextStartedActivityForResult().intent;
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, pictureAddress("8"));
        assertTrue(new File(dao.getUser().getCover()).length() > 0);
    }

    /** The media store's scan call, which a camera intent's file address passes through; it keeps the address. */
    private static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The returned bundle carries a file URI for the path passed as arg; the other methods
            // give empty answers.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aCameraCoverArrivesAfterTheShelfWasRecreated() throws Exception {
        // Registered under the media store's authority, so calls the activity makes there reach
        // MediaScan.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        local("江湖夜雨");
        // With the camera choice remembered, the cover button launches the camera at once, and its
        // EXTRA_OUTPUT gives the photo's planned location.
        ReaderApp.instance.configPrefs.edit().putString("isCamera", "camera").putBoolean("isDefault", true).commit();
        ActivityController<BookShelfActivity> controller = Robolectric.buildActivity(BookShelfActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.lv_bookShelf);
        assertTrue(Host.waitFor(() -> list.getChildCount() > 1, 10000));
        click(popup(controller.get(), 0), R.id.bt_update_book);
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the results come before the recreated shelf has its books again
        CountDownLatch hold = Host.holdPool();
        BookShelfActivity shelf = controller.recreate().get();
        shadowOf(shelf).receiveResult(camera, Activity.RESULT_OK, null);
        // A camera result with no data still leads to a crop of the planned photo URI.
        Intent crop = shadowOf(shelf).getNextStartedActivityForResult().intent;
        assertEquals(photo, crop.getData());
        shadowOf(shelf).receiveResult(crop, Activity.RESULT_OK, null);
        hold.countDown();
        // After the release, the book's thumb is the photo's own path.
        assertEquals(photo.getPath(), ((Book) dao.getAllBooks().get(0)).getThumb());
    }

    @Test
    public void theNewsBannerTakesAnEmptyListAndItsAlarmEndsWithTheShelf() {
        // An empty news list must neither break the shelf nor change the banner when the news
        // broadcast arrives.
        ReaderApp.instance.newsItems = new ArrayList();
        ActivityController<BookShelfActivity> controller = Robolectric.buildActivity(BookShelfActivity.class).setup();
        TextView news = controller.get().findViewById(R.id.item_tv_news);
        String shown = news.getText().toString();
        controller.get().sendBroadcast(new Intent("com.caldelor.android.activity.news"));
        assertTrue(Host.quiet(10000));
        assertEquals(shown, news.getText().toString());
        AlarmManager alarms = controller.get().getSystemService(AlarmManager.class);
        // The shelf schedules exactly one alarm, and destroying the shelf cancels it.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void deleteOneBookWithItsFileFromThePopup() throws Exception {
        Book last = local("乙书");
        Book gone = local("甲书");
        BookShelfActivity shelf = shelf();
        click(popup(shelf, 0), R.id.bt_del_book);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.nav).getRootView();
        // The box that decides whether the file goes too starts unticked; tapping ll_delete ticks
        // it and nav confirms.
        assertFalse(((CheckBox) dialog.findViewById(R.id.del_file)).isChecked());
        click(dialog, R.id.ll_delete);
        click(dialog, R.id.nav);
        // Tile 0 is the newest book, so it is the one removed, together with its file.
        assertTrue(Host.waitFor(() -> dao.getAllBooks().size() == 1, 10000));
        assertTrue(Host.waitFor(() -> "乙书".equals(name(tile(shelf, 0))), 10000));
        assertFalse(new File(gone.getPath()).exists());

        // the next dialog's box shows the choice kept from the last one, and the delete follows it
        click(popup(shelf, 0), R.id.bt_del_book);
        View next = ShadowDialog.getLatestDialog().findViewById(R.id.nav).getRootView();
        assertTrue(((CheckBox) next.findViewById(R.id.del_file)).isChecked());
        click(next, R.id.nav);
        // Once the last book is gone, getAllBooks returns null rather than an empty list, and the
        // remembered ticked box removed that book's file too.
        assertTrue(Host.waitFor(() -> dao.getAllBooks() == null && !new File(last.getPath()).exists(), 10000));
    }

    @Test
    public void editModeDeletesTheSelectedBooksAndKeepsTheirFiles() throws Exception {
        local("丙书");
        local("乙书");
        Book first = local("甲书");
        BookShelfActivity shelf = shelf();
        // btn_manage opens the panel and ll_bookmanager turns on edit mode, whose bar rl_full
        // holds the delete button.
        click(shelf.findViewById(R.id.btn_manage).getRootView(), R.id.btn_manage);
        click(shelf.findViewById(R.id.ll_bookmanager).getRootView(), R.id.ll_bookmanager);
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.rl_full).getVisibility());
        click(shelf.findViewById(R.id.tv_del).getRootView(), R.id.tv_del);
        assertEquals("没有选中任何书籍", ShadowToast.getTextOfLatestToast());

        // Tiles 0 and 2 are the newest and the oldest book, so only the middle one is left
        // afterwards.
        tap(tile(shelf, 0));
        tap(tile(shelf, 2));
        Host.settle(100);
        ImageView mark = tile(shelf, 0).findViewById(R.id.im_item_edit);
        // A selected tile shows the booksign_down mark.
        assertEquals(R.drawable.booksign_down, shadowOf(mark.getBackground()).getCreatedFromResId());
        click(shelf.findViewById(R.id.tv_del).getRootView(), R.id.tv_del);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.nav).getRootView(), R.id.nav);
        assertTrue(Host.waitFor(() -> dao.getAllBooks().size() == 1, 10000));
        assertTrue(Host.waitFor(() -> "乙书".equals(name(tile(shelf, 0))), 10000));
        assertEquals(View.GONE, shelf.findViewById(R.id.rl_full).getVisibility());
        assertTrue(new File(first.getPath()).exists());
    }

    @Test
    public void managerPanelOpensTheOtherScreens() {
        BookShelfActivity shelf = shelf();
        View menu = shelf.findViewById(R.id.ll_more);
        // The panel's menu child starts hidden until btn_manage opens it.
        assertFalse(menu.isShown());
        shelf.findViewById(R.id.btn_manage).performClick();
        assertTrue(menu.isShown());
        menu.performClick();
        assertEquals(SettingActivity.class, nextScreen(shelf));
        shelf.findViewById(R.id.ll_downloadmanager).performClick();
        assertEquals(DownloadActivity.class, nextScreen(shelf));
        shelf.findViewById(R.id.ll_openlocal).performClick();
        assertEquals(LocalFileActivity.class, nextScreen(shelf));
        // With storage removed, the local-file entry shows a toast instead of opening a screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shelf.findViewById(R.id.ll_openlocal).performClick();
        assertEquals("SD卡不可用,请检查SD状态", ShadowToast.getTextOfLatestToast());
        // the menu key closes and opens the panel too
        shelf.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(menu.isShown());
        shelf.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(menu.isShown());
    }

    @Test
    public void chapterUpdatesNeedALoginThenMarkTheBooksWithNewChapters() throws Exception {
        market(101, "青云剑录");
        BookShelfActivity shelf = shelf();
        // Without a login, the refresh opens the quick registration screen.
        shelf.findViewById(R.id.ll_allrefresh).performClick();
        assertEquals(FastRegisActivity.class, nextScreen(shelf));

        Accounts.login(RuntimeEnvironment.getApplication());
        shelf.findViewById(R.id.ll_allrefresh).performClick();
        // When logged in, the update check runs in the background, sets the market book's badge
        // and its isUpdate flag to 1, and then closes its progress dialog.
        assertTrue(Host.waitFor(() -> tile(shelf, 0).findViewById(R.id.im_item_update).isShown(), 10000));
        assertEquals(1, (int) ((Book) dao.getShelfBooks().get(0)).getIsUpdate());
        assertFalse(shelf.progressDialog.isShowing());
    }

    @Test
    public void accountCentreShowsTheServersUserInfoAndARefusedUserIsLoggedOut() throws Exception {
        BookShelfActivity shelf = shelf();
        String phone = Accounts.login(RuntimeEnvironment.getApplication());
        shelf.findViewById(R.id.ll_usermanger).performClick();
        // The user info comes from the server first, so the account centre starts only after that
        // answer.
        assertTrue(Host.waitFor(() -> shadowOf(shelf).peekNextStartedActivity() != null, 10000));
        Activity centre = Host.next(shelf);
        assertEquals(AccountCenterActivity.class, centre.getClass());
        assertEquals(phone, ((TextView) centre.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("0", ((TextView) centre.findViewById(R.id.tv_money)).getText().toString());

        // an account the server does not know is logged out, and registration opens
        dao.setLatestFlag("0");
        // Together with the flag set just above, this number leaves an account the server refuses,
        // so the shelf logs it out and opens registration.
        dao.insertUser("13000000000", "x", "", 1);
        shelf.findViewById(R.id.ll_usermanger).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(shelf).peekNextStartedActivity() != null, 10000));
        assertEquals(FastRegisActivity.class, nextScreen(shelf));
        assertFalse(dao.isLoggedIn());

        // With the server down and no active network, the shelf stops at a toast.
        Host.serverDown();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        shelf.findViewById(R.id.ll_usermanger).performClick();
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheSplashTheShelfShowsTheNewsAndTheUpdatePrompt() {
        ReaderApp.instance.configPrefs.edit().putBoolean("isFirst", false).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // SystemClock.sleep runs on a fake clock here, so the splash may ask for the shelf before
        // its two answers arrive
        assertTrue(Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null
                && ReaderApp.instance.newsItems != null && ReaderApp.instance.updateAvailable, 10000));
        // Host.next gives the activity that the splash started.
        BookShelfActivity shelf = (BookShelfActivity) Host.next(splash);
        // the splash's recommended books are on the shelf, and the update prompt shows
        assertTrue(Host.waitFor(() -> shelf.gridAdapter != null && dao.getShelfBooks().size() == 3
                && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_vesrion) != null, 10000));
        Dialog update = ShadowDialog.getLatestDialog();
        View prompt = update.findViewById(R.id.tv_update_vesrion).getRootView();
        assertEquals("最新版本    :V 2", ((TextView) prompt.findViewById(R.id.tv_update_vesrion)).getText().toString());
        // nav_s accepts the update.
        click(prompt, R.id.nav_s);
        Intent service = shadowOf(shelf).getNextStartedService();
        // Other services may start first, so started services are skipped until UpdateService,
        // whose updateurl extra carries the server's download address.
        while (!UpdateService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(shelf).getNextStartedService();
        }
        assertEquals("http://apk.bookstore.example/update/reader-2.apk", service.getStringExtra("updateurl"));

        TextView news = shelf.findViewById(R.id.item_tv_news);
        assertEquals("春日阅读节开始啦，精选好书五折起", news.getText().toString());
        shelf.sendBroadcast(new Intent("com.caldelor.android.activity.news"));
        // The news broadcast advances the banner to the next item, and clicking it opens the book
        // info screen with that item's int extra.
        assertTrue(Host.waitFor(() -> "《灵墟纪》最新章节已更新".equals(news.getText().toString()), 10000));
        news.performClick();
        Intent info = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(105, info.getIntExtra("data", 0));
    }

    @Test
    public void sharingAMarketBookOpensTheShareScreenWhichReportsTheResult() throws Exception {
        market(101, "青云剑录");
        BookShelfActivity shelf = shelf();
        click(popup(shelf, 0), R.id.btn_share_book);
        // The Sina row of the share dialog opens ShareActivity with a prefilled text naming the
        // book.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_share_sina).performClick();
        Activity share = Host.next(shelf);
        assertEquals(ShareActivity.class, share.getClass());
        EditText text = share.findViewById(R.id.et_feedback);
        assertTrue(text.getText().toString().startsWith("分享好书<<青云剑录>>"));
        share.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(share.isFinishing());
        // The last Platform in Platform.shared records what was sent: its name, and the submitted
        // text as its params.
        Platform sina = Platform.shared.get(Platform.shared.size() - 1);
        assertEquals("SinaWeibo", sina.getName());
        assertEquals(text.getText().toString(), sina.getParams().text);

        // the SMS row hands the text to the messaging app
        Activity sms = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("data", 4)).setup().get();
        sms.findViewById(R.id.btn_submit).performClick();
        Intent intent = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getStringExtra("sms_body").startsWith("分享好书<<青云剑录>>"));
    }

    /** Job 19: the first Back arms the exit and says so; a second one within 3 s leaves the app. */
    @Test
    @Config(shadows = SleepingClock.class)
    public void doubleBackOnTheShelfExits() {
        BookShelfActivity shelf = shelf();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The test runs with the SleepingClock shadow; the first Back is consumed with a toast,
        // and the activity stays open.
        assertTrue(shelf.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(shelf.isFinishing());
        // The second Back follows at once, inside the window, and finishes the shelf.
        shelf.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shelf.isFinishing());
    }
}
