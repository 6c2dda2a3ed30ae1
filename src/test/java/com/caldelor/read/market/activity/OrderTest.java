/*
 * Drives coin purchases through the market against the test server. setUp registers a fresh phone
 * on the server and stores it as the local user. `download` opens a book page and taps its
 * download button, and `orderBook` or `orderChapters` follow the started screens to
 * `OrderActivity`. `confirm` taps the order button and follows to whatever opens next: the
 * recharge-mode screen when the balance is short, otherwise the purchase goes through. Server
 * queries then check the order state and the coins left.
 */
package com.caldelor.read.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.testing.Accounts;
import com.caldelor.testing.Host;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Buying with coins: the server refuses what the balance doesn't cover; the test's credit pays. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    /**
     * Phone number registered in setUp; setUp runs before each test, so every test gets a new
     * account with a zero balance.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        Host.mountStorage();
        Host.server();
        user = Accounts.phone();
        // `Accounts.register` returns the account's password, which is stored with the name and
        // flag 1 so the order screens find an account to show in tv_account.
        new BookDao(RuntimeEnvironment.getApplication()).insertUser(user, Accounts.register(user), "", 1);
    }

    /**
     * Used both for assertions and inside `waitFor` conditions, so it must not throw while the
     * view is still empty.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The book page as the market opens it, after a tap on its download button. */
    private static Activity download(int bookId) {
        // The book id travels in the "data" extra.
        BookInfoActivity info = Robolectric.buildActivity(BookInfoActivity.class,
                new Intent().putExtra("data", bookId)).setup().get();
        // Waits up to 10 seconds for `dataLoaded`, so the click below acts on a page whose book
        // data has arrived.
        Host.waitFor(() -> info.dataLoaded, 10000);
        info.findViewById(R.id.fl_xz).performClick();
        return info;
    }

    /** From the book page's download button to the order screen with the balance loaded. */
    private OrderActivity orderBook(int bookId) {
        // `Host.next` yields the activity the book page started. For book 103 that is the order
        // screen; for 102, `orderChapters` gets the chapter list instead.
        OrderActivity order = (OrderActivity) Host.next(download(bookId));
        // tv_count shows the balance; waiting until it is non-empty means the account query has
        // answered, so "0" and "20" below are the server's values.
        Host.waitFor(() -> !text(order, R.id.tv_count).isEmpty(), 10000);
        return order;
    }

    private static Activity confirm(OrderActivity order) {
        order.findViewById(R.id.fl_order_sure_hui).performClick();
        // Waiting for the order screen to finish before following it ensures the next activity has
        // already been started.
        Host.waitFor(order::isFinishing, 10000);
        return Host.next(order);
    }

    @Test
    public void wholeBookIsRefusedWithoutCoinsAndBoughtWithThem() throws Exception {
        OrderActivity order = orderBook(103);
        assertEquals(user, text(order, R.id.tv_account));
        assertEquals("0", text(order, R.id.tv_count));
        assertEquals("雾城旧事", text(order, R.id.tv_order_bookname));
        // With a balance of 0 the confirm leads to the recharge modes, tagged "order" as its
        // source and carrying the user name.
        Activity recharge = confirm(order);
        assertEquals(ChargeModeActivity.class, recharge.getClass());
        assertEquals("order", recharge.getIntent().getStringExtra("charge_resource"));
        assertEquals(user, recharge.getIntent().getStringExtra("username"));

        // The first order screen has finished, so a fresh one is opened to read the new balance of
        // 20.
        Host.server().credit(user, 20);
        order = orderBook(103);
        assertEquals("20", text(order, R.id.tv_count));
        confirm(order);

        assertEquals("购买成功,开始下载", ShadowToast.getTextOfLatestToast());
        // The bought book is stored locally under id 103; its file must gain bytes within 10
        // seconds for the download to count.
        Book stored = new BookDao(order).getBookByBookId(103);
        File file = new File(stored.getPath());
        assertTrue(Host.waitFor(() -> file.length() > 0, 10000));
        assertEquals("1", Accounts.field(Accounts.api("checkorder&cid=0&id=103&username=" + user), "state"));
        // 20 credited minus the whole-book price leaves 5, so the book costs 15. The records test
        // credits exactly 15 and lists "15兑币".
        assertEquals("5", Accounts.field(Accounts.api("userinfo&username=" + user), "currency"));
    }

    /** From the book page's download button through the chapter list, up to the given chapter. */
    private static OrderActivity orderChapters(int bookId, int lastPosition) {
        OrderChapterActivity chapters = (OrderChapterActivity) Host.next(download(bookId));
        // The list is clicked only after `chapters` is filled; an item click on an empty list
        // would select nothing.
        Host.waitFor(() -> chapters.chapters != null, 10000);
        ((ListView) chapters.findViewById(R.id.lv_chapter)).performItemClick(null, lastPosition, lastPosition);
        // Clicking row `lastPosition` and then this button sends the chosen chapters to the order
        // screen.
        chapters.findViewById(R.id.tv_download_chapter).performClick();
        Host.waitFor(chapters::isFinishing, 10000);
        return (OrderActivity) Host.next(chapters);
    }

    @Test
    public void chaptersAreRefusedWithoutCoinsAndBoughtWithThem() throws Exception {
        OrderActivity order = orderChapters(102, 1);
        assertEquals(user, text(order, R.id.tv_account));
        assertEquals("星海拾光", text(order, R.id.tv_order_bookname));
        // Chapters up to position 1 cost 5 coins.
        assertEquals("5 币", text(order, R.id.tv_order_price));
        assertEquals(ChargeModeActivity.class, confirm(order).getClass());

        // Exactly 5 coins cover the chapters, so the balance ends at "0".
        Host.server().credit(user, 5);
        confirm(orderChapters(102, 1));

        assertEquals("购买成功,开始下载", ShadowToast.getTextOfLatestToast());
        assertEquals("0", Accounts.field(Accounts.api("userinfo&username=" + user), "currency"));
        // The server then reports state "1" for book 102 under cid=2.
        assertEquals("1", Accounts.field(Accounts.api("checkorder&cid=2&id=102&username=" + user), "state"));
    }

    @Test
    public void purchaseRecordsListTheBooksBought() throws Exception {
        // Exactly the whole-book price of 15, so the purchase succeeds and one record exists.
        Host.server().credit(user, 15);
        confirm(orderBook(103));
        Activity records = Robolectric.buildActivity(PayRecordActivity.class,
                new Intent().putExtra("data", user)).setup().get();
        ListView list = records.findViewById(R.id.lv_record);
        // The adapter is set only after the records arrive, so its presence marks the load.
        Host.waitFor(() -> list.getAdapter() != null, 10000);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("雾城旧事", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("15兑币", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        // iv_no_pay stays hidden once at least one record is listed.
        assertEquals(View.GONE, records.findViewById(R.id.iv_no_pay).getVisibility());
    }
}
