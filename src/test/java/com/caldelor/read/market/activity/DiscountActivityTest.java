/*
 * Checks the discount overview and the three lists it links to: day-limited free books,
 * five-discount books and special-price books. overview starts DiscountActivity and waits for its
 * fiveAdapter. The day-free list sits in headView and the special list in footView, each with its
 * own inner_list, so each list is found inside its own view. more clicks a link and waits for rows
 * in the screen it started, and openedBook pops the next intent, checks it targets
 * BookInfoActivity and returns its "data" book id. Paging is triggered by calling a list's scroll
 * listener with SCROLL_STATE_IDLE.
 */
package com.caldelor.read.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.parser.DiscountBookListParser;
import com.caldelor.testing.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DiscountActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
    }

    private static DiscountActivity overview() {
        DiscountActivity a = Robolectric.buildActivity(DiscountActivity.class).setup().get();
        // Only fiveAdapter is awaited, so the header and footer lists are read through
        // CategoryShowActivityTest.row, which waits for each row.
        Host.waitFor(() -> a.fiveAdapter != null, 10000);
        return a;
    }

    /** Opens one of the overview's "more" lists by its link and waits for its first rows. */
    private static Activity more(int link) {
        DiscountActivity a = overview();
        // The special-price link is in the footer and every other link in the header; an id looked
        // up in the wrong view gives null and the click throws.
        View view = link == R.id.tv_more_special ? a.footView.findViewById(link) : a.headView.findViewById(link);
        view.performClick();
        Activity list = Host.next(a);
        ListView rows = list.findViewById(R.id.lv_books_info);
        Host.waitFor(() -> rows.getChildCount() > 0, 10000);
        return list;
    }

    private static int openedBook(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), intent.getComponent().getClassName());
        // 0 is returned when the intent carries no "data" extra.
        return intent.getIntExtra("data", 0);
    }

    /** J10: day-free books in the header, five-discount books in the body, special prices in the footer. */
    @Test
    public void overviewShowsThreeLists() {
        DiscountActivity a = overview();
        // All three lists share the id inner_list, and findViewById checks a view before its
        // children, so on the activity it gives the body list while the others must be searched in
        // headView and footView.
        ListView body = a.findViewById(R.id.inner_list);
        ListView dayFree = a.headView.findViewById(R.id.inner_list);
        ListView special = a.footView.findViewById(R.id.inner_list);
        assertEquals("春风不渡", CategoryShowActivityTest.row(dayFree, 0, R.id.tv_book_bookname));
        assertEquals("雾城旧事", CategoryShowActivityTest.row(body, 1, R.id.tv_book_bookname));
        body.performItemClick(body.getChildAt(2), 2, 2);
        assertEquals(111, openedBook(a));
        body.scrollListBy(2000); // down to the footer
        assertEquals("机械黎明", CategoryShowActivityTest.row(special, 0, R.id.tv_book_bookname));
    }

    /** J11: the day-limited free list, with its end date and prices; a row opens the book. */
    @Test
    public void dayLimitFreeList() {
        Activity a = more(R.id.tv_day_free_more);
        assertEquals(DayLimitFreeActivity.class, a.getClass());
        assertEquals("限时免费", BookInfoActivityTest.text(a, R.id.tv_head_title));
        ListView rows = a.findViewById(R.id.lv_books_info);
        assertEquals("春风不渡", CategoryShowActivityTest.row(rows, 0, R.id.tv_book_bookname));
        // Prices and dates are compared as shown text: "0币" for the free price and the end date
        // written as year, month and day.
        assertEquals("0币", CategoryShowActivityTest.row(rows, 0, R.id.tv_new_price));
        assertEquals("2030-12-31", CategoryShowActivityTest.row(rows, 0, R.id.tv_time));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(106, openedBook(a));
    }

    /** J12: the five-discount list; resting on its last row asks for the next page, which adds nothing here. */
    @Test
    public void fiveDiscountListPages() {
        // The cast lets the test reach loadingLayout and dataList.
        FiveDiacountActivity a = (FiveDiacountActivity) more(R.id.btn_more_five);
        assertEquals("五折专区", BookInfoActivityTest.text(a, R.id.tv_head_title));
        ListView rows = a.findViewById(R.id.lv_books_info);
        assertEquals("烟雨江南", CategoryShowActivityTest.row(rows, 1, R.id.tv_book_bookname));
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The loading layout shows straight after the idle event, before the next page comes back.
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
        assertTrue(Host.waitFor(() -> a.loadingLayout.getVisibility() == View.GONE, 10000));
        // The next page adds no books, so dataList keeps the two books of the first page.
        assertEquals(2, a.dataList.size());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(111, openedBook(a));
    }

    /** J13: the special-price list under its own title. */
    @Test
    public void specialPriceList() {
        Activity a = more(R.id.tv_more_special);
        assertEquals(SpecialPriceActivity.class, a.getClass());
        assertEquals("特价专区", BookInfoActivityTest.text(a, R.id.tv_head));
        ListView rows = a.findViewById(R.id.lv_books_info);
        assertEquals("机械黎明", CategoryShowActivityTest.row(rows, 0, R.id.tv_book_bookname));
        // The list has one row in all, so the special list holds only this book.
        assertEquals(1, rows.getCount());
    }

    /** Without a network a list shows its network-failure layout. */
    @Test
    public void listWithoutNetwork() {
        DiscountActivity overview = overview();
        ConnectivityManager cm = (ConnectivityManager) overview.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed after the overview has loaded, so only the day-free list's
        // request runs into it.
        shadowOf(cm).setActiveNetworkInfo(null);
        overview.headView.findViewById(R.id.tv_day_free_more).performClick();
        Activity a = Host.next(overview);
        assertTrue(Host.waitFor(() -> a.findViewById(R.id.rl_netFail).getVisibility() == View.VISIBLE, 10000));
    }

    /** J11: the day-free list is one short page; resting on its last row asks for no page past it. */
    @Test
    public void dayLimitFreeAsksForNoPagePastTheLast() {
        Activity a = more(R.id.tv_day_free_more);
        ListView rows = a.findViewById(R.id.lv_books_info);
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // This is checked straight after the event: the list's one page is short, so no request
        // starts and the loading layout never shows.
        assertEquals(View.GONE, a.findViewById(R.id.ll_loading).getVisibility());
    }

    /** A page with a book that lacks a field shows the network-failure layout and adds nothing. */
    @Test
    public void unreadablePageShowsNetFail() {
        DayLimitFreeActivity a = (DayLimitFreeActivity) more(R.id.tv_day_free_more);
        // A DayFreeListCallback bound to this activity is built by hand and fed a book that has
        // only an id.
        new DayFreeListCallback(a).onResult(new DiscountBookListParser().parse(new Response(200, "{\"booklist\":[{\"id\":1}]}")));
        assertTrue(Host.waitFor(() -> a.findViewById(R.id.rl_netFail).getVisibility() == View.VISIBLE, 10000));
        // books keeps the one book loaded before.
        assertEquals(1, a.books.size());
    }

    /** J12: back from a book's page, the five-discount list shows its books once, not twice. */
    @Test
    public void fiveDiscountListKeepsItsBooksWhenShownAgain() {
        // The controller is kept so the screen can be paused, stopped, restarted, started and
        // resumed, as when coming back from a book.
        ActivityController<FiveDiacountActivity> screen = Robolectric.buildActivity(FiveDiacountActivity.class).setup();
        FiveDiacountActivity a = screen.get();
        assertTrue(Host.waitFor(() -> a.dataList.size() == 2, 10000));
        screen.pause().stop().restart().start().resume();
        // quiet waits out any reload the resume started; the list must still hold two books, not
        // four.
        assertTrue(Host.quiet(10000));
        assertEquals(2, a.dataList.size());
    }
}
