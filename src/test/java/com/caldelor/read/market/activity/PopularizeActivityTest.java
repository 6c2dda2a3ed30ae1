/*
 * Exercises the screen listing apps to download for coins: opening it from a market banner, the
 * rows and banner gallery, and what a tap on an app does. A tap either starts `SoftService` with
 * the app, whose category URL carries the user, or is turned away. The tests also cover paging
 * when the list rests at its bottom, back-key exit, and an unreadable page. `SleepingClock`
 * shadows the clock, and `open`, `started` and `fromServer` come from `MarketScrollActivityTest`.
 */
package com.caldelor.read.market.activity;

import static com.caldelor.read.market.activity.MarketScrollActivityTest.fromServer;
import static com.caldelor.read.market.activity.MarketScrollActivityTest.open;
import static com.caldelor.read.market.activity.MarketScrollActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.service.SoftService;
import com.caldelor.read.market.model.PopSoft;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.parser.HomeParser;
import com.caldelor.testing.Accounts;
import com.caldelor.testing.Host;
import com.caldelor.testing.SleepingClock;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 10: apps to download for coins, under a gallery of banners. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public class PopularizeActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
    }

    /**
     * Blocks up to 10 seconds until the first page is in, then asserts it. Since row 0 is the
     * header, the apps sit at positions 1 to 3.
     */
    private static ListView loaded(Activity popularize) {
        ListView list = popularize.findViewById(R.id.lv_popularize);
        // the header row, then the three apps
        assertTrue(Host.waitFor(() -> list.getCount() == 4, 10000));
        return list;
    }

    @Test
    public void bannerOpensTheAppsAndATapDownloadsOne() throws Exception {
        // `login` returns the user name, which the download URL must carry.
        String user = Accounts.login(RuntimeEnvironment.getApplication());
        MarketScrollActivity market = open();
        // The third market banner opens the popularize screen.
        market.findViewById(R.id.iv_gg_three).performClick();
        Activity popularize = Host.next(market);
        assertEquals(PopularizeActivity.class, popularize.getClass());
        ListView list = loaded(popularize);
        // Position 1 is the first app, because position 0 is the header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("天气小助手", ((TextView) row.findViewById(R.id.tv_name)).getText());
        assertEquals("1.2M", ((TextView) row.findViewById(R.id.tv_size)).getText());
        assertEquals("赠送10币", ((TextView) row.findViewById(R.id.btn_download)).getText());
        AdapterView<?> gallery = popularize.findViewById(R.id.gallery_adver_person);
        assertEquals(3, gallery.getCount());
        // Waits until `fromServer` accepts the gallery's selected image.
        assertTrue(Host.waitFor(() -> fromServer((ImageView) gallery.getSelectedView()), 10000));

        // Clears earlier services so `getNextStartedService` returns only the one this tap starts.
        shadowOf(popularize).clearStartedServices();
        list.performItemClick(row, 1, 1);
        Intent service = shadowOf(popularize).getNextStartedService();
        assertEquals(SoftService.class.getName(), service.getComponent().getClassName());
        PopSoft app = (PopSoft) service.getSerializableExtra("app");
        // The app's category ends with the softwaredl query for app id 7 and this user.
        assertTrue(app.getCategory().endsWith("&a=softwaredl&id=7&username=" + user));
        assertEquals("天气小助手开始下载,您可以在通知栏查看进度", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapWaitsForTheRunningDownloadAndNeedsALogin() throws Exception {
        Accounts.login(RuntimeEnvironment.getApplication());
        PopularizeActivity popularize = Robolectric.buildActivity(PopularizeActivity.class).setup().get();
        ListView list = loaded(popularize);
        shadowOf(popularize).clearStartedServices();
        // With `networkAvailable` true the tap only shows the running-download toast. The
        // `assertNull` below proves neither tap started a service.
        ReaderApp.instance.networkAvailable = true;
        list.performItemClick(null, 2, 2);
        assertEquals("后台有任务在下载哦", ShadowToast.getTextOfLatestToast());
        ReaderApp.instance.networkAvailable = false;
        // With the flag at "0" and `networkAvailable` false, the second tap starts no service and
        // instead opens `FastRegisActivity` with data 1.
        new BookDao(popularize).setLatestFlag("0");
        list.performItemClick(null, 2, 2);
        assertNull(shadowOf(popularize).getNextStartedService());
        assertEquals(1, started(popularize, FastRegisActivity.class).getIntExtra("data", 0));
    }

    @Test
    public void galleryBannersRouteAndTheListEndsAtItsLastPage() throws Exception {
        Accounts.login(RuntimeEnvironment.getApplication());
        PopularizeActivity popularize = Robolectric.buildActivity(PopularizeActivity.class).setup().get();
        ListView list = loaded(popularize);
        ((AdapterView<?>) popularize.findViewById(R.id.gallery_adver_person)).performItemClick(null, 0, 0);
        // Gallery item 0 opens the book page for book 102.
        assertEquals(102, started(popularize, BookInfoActivity.class).getIntExtra("data", 0));

        // the covers come in first, so no later layout moves the rows
        assertTrue(Host.quiet(10000));
        // Selecting row 3 brings the last app into view. `settle` lets the layout run, and the
        // idle scroll state is then fed straight in so the activity checks for the bottom.
        list.setSelection(3);
        Host.settle(100);
        popularize.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        View loading = popularize.findViewById(R.id.ll_loading);
        // ll_loading shows at once, so a next-page request has started; it hides when that request
        // ends.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(Host.waitFor(() -> loading.getVisibility() == View.GONE, 10000));
        // Still 4 rows: the next page added no apps.
        assertEquals(4, list.getCount());

        // The back key finishes the screen.
        popularize.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(popularize.isFinishing());
    }

    /** Once a page has come back empty, resting at the bottom again asks for no further page. */
    @Test
    public void noPageIsAskedForPastAnEmptyOne() throws Exception {
        Accounts.login(RuntimeEnvironment.getApplication());
        PopularizeActivity popularize = Robolectric.buildActivity(PopularizeActivity.class).setup().get();
        ListView list = loaded(popularize);
        // the covers come in first, so no later layout moves the rows
        assertTrue(Host.quiet(10000));
        list.setSelection(3);
        Host.settle(100);
        popularize.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits for the page request started above to end, so ll_loading is already hidden before
        // the second idle event.
        assertTrue(Host.quiet(10000));
        View loading = popularize.findViewById(R.id.ll_loading);
        assertEquals(View.GONE, loading.getVisibility());
        popularize.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second rest at the bottom leaves ll_loading hidden, so no further page was
        // requested.
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** A page whose body cannot be read adds nothing to the list. */
    @Test
    public void unreadablePageAddsNothing() throws Exception {
        Accounts.login(RuntimeEnvironment.getApplication());
        PopularizeActivity popularize = Robolectric.buildActivity(PopularizeActivity.class).setup().get();
        ListView list = loaded(popularize);
        // Feeds the callback a parsed response whose body is only an empty HTML page. The list
        // count stays 4, with the header and the three apps unchanged.
        new PopularizeLoaderCallback(popularize).onResult(new HomeParser().parse(new Response(200, "<html></html>")));
        assertTrue(Host.quiet(10000));
        assertEquals(4, list.getCount());
    }
}
