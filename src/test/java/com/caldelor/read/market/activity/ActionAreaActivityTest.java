/*
 * Tests ActionAreaActivity, the promotion screen, opened from the market's gy_gg gallery or built
 * directly. It loads one promotion from the Host server into a header, a list of six rows (the
 * header and five books) and a three-book gallery. Tests cover the header text and rows, tapping a
 * row into BookInfoActivity, the retry after starting without a network, and the last-row paging.
 * They also check that an incomplete promotion passed to onResult is ignored. The open, started
 * and text helpers come from MarketScrollActivityTest.
 */
package com.caldelor.read.market.activity;

import static com.caldelor.read.market.activity.MarketScrollActivityTest.open;
import static com.caldelor.read.market.activity.MarketScrollActivityTest.started;
import static com.caldelor.read.market.activity.MarketScrollActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.parser.PromotionParser;
import com.caldelor.testing.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Job 11: the promotion screen that the banner_1 banners open. */
@RunWith(RobolectricTestRunner.class)
public class ActionAreaActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
    }

    @Test
    public void bannerOpensThePromotionWithItsBooks() {
        MarketScrollActivity market = open();
        ((AdapterView<?>) market.findViewById(R.id.gy_gg)).performItemClick(null, 1, 1);
        Activity action = Host.next(market);
        assertEquals(ActionAreaActivity.class, action.getClass());
        ListView list = action.findViewById(R.id.lv_books_info);
        // the header row, then the promotion's five books
        assertTrue(Host.waitFor(() -> list.getCount() == 6, 10000));
        assertEquals("春日阅读节", text(action, R.id.tv_name));
        assertTrue(text(action, R.id.tv_info).startsWith("精选好书限时折扣"));
        AdapterView<?> pushed = action.findViewById(R.id.book_gallery);
        assertEquals(3, pushed.getCount());
        // Position 2 is the second book because position 0 is the header; it shows "15币" and opens
        // book 103.
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("雾城旧事", ((TextView) second.findViewById(R.id.tv_book_bookname)).getText());
        assertEquals("15币", ((TextView) second.findViewById(R.id.tv_new_price)).getText());
        list.performItemClick(second, 2, 2);
        assertEquals(103, started(action, BookInfoActivity.class).getIntExtra("data", 0));
        action.findViewById(R.id.btn_reback_mess).performClick();
        assertTrue(action.isFinishing());
    }

    @Test
    public void withoutNetworkTheRetryLoadsAndTheLastPageAddsNothing() {
        // The connected NetworkInfo is saved before it is set to null, so the activity starts with
        // no network and shows rl_netFail.
        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class));
        NetworkInfo connected = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)
                .getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        ActionAreaActivity action = Robolectric.buildActivity(ActionAreaActivity.class).setup().get();
        View netFail = action.findViewById(R.id.rl_netFail);
        assertTrue(Host.waitFor(() -> netFail.getVisibility() == View.VISIBLE, 10000));
        // Restoring the network before the retry click lets the retry load the full list.
        network.setActiveNetworkInfo(connected);
        action.findViewById(R.id.bt_retry).performClick();
        ListView list = action.findViewById(R.id.lv_books_info);
        assertTrue(Host.waitFor(() -> list.getCount() == 6, 10000));
        assertEquals(View.GONE, netFail.getVisibility());

        // the covers come in first, and the first page's answer hides the loading row a second later
        assertTrue(Host.quiet(10000));
        Host.settle(1000);
        // Position 5 is the last row; an idle scroll there asks for the next page and shows the
        // loading row, and the page adds nothing, so the counts stay 6 and 3.
        list.setSelection(5);
        assertTrue(Host.waitFor(() -> list.getLastVisiblePosition() == 5, 10000));
        action.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        View loading = action.findViewById(R.id.ll_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(Host.waitFor(() -> loading.getVisibility() == View.GONE, 10000));
        assertEquals(6, list.getCount());
        assertEquals(3, ((AdapterView<?>) action.findViewById(R.id.book_gallery)).getCount());
    }

    /** A promotion whose body lacks a field adds nothing and leaves the screen as it is. */
    @Test
    public void anIncompletePromotionAddsNothing() {
        ActionAreaActivity action = Robolectric.buildActivity(ActionAreaActivity.class).setup().get();
        ListView list = action.findViewById(R.id.lv_books_info);
        assertTrue(Host.waitFor(() -> list.getCount() == 6, 10000));
        // The body carries only promotionname, so the parsed result is dropped: the list keeps 6
        // rows and the first promotion's name.
        action.onResult(new PromotionParser().parse(new Response(200, "{\"promotionname\":\"x\"}")));
        assertTrue(Host.quiet(10000));
        assertEquals(6, list.getCount());
        assertEquals("春日阅读节", text(action, R.id.tv_name));
    }
}
