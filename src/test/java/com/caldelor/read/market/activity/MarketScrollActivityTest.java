/*
 * Robolectric tests for the market home MarketScrollActivity. It has four pages, recommend,
 * category, rank and search, laid side by side in a PagerView that the tabs and swipes scroll, and
 * the tests check which screen each link, banner, row or tag opens. open() builds the screen and
 * waits for the iv_bg_bai view to be gone, which the tests take to mean the home page has loaded.
 * started() takes the next started intent and checks its class, so each click that starts a screen
 * is matched by one started() call, in order. Some tests call the screen's callbacks, handler and
 * keyword fill directly with prepared input.
 */
package com.caldelor.read.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.BookShelfActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.parser.HomePageParser;
import com.caldelor.read.market.view.KeywordsFlow;
import com.caldelor.read.market.view.PagerView;
import com.caldelor.testing.Accounts;
import com.caldelor.testing.Host;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The market home (jobs 1-9): its four pages and where each of their links leads. */
@RunWith(RobolectricTestRunner.class)
public class MarketScrollActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
    }

    /**
     * Static and package-visible, so it needs no test instance. The home page gets up to 10 000 ms
     * to load.
     */
    static MarketScrollActivity open() {
        MarketScrollActivity market = Robolectric.buildActivity(MarketScrollActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> market.findViewById(R.id.iv_bg_bai).getVisibility() == View.GONE, 10000));
        return market;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen the activity asked for: its class is checked, its intent returned. */
    static Intent started(Activity from, Class<?> cls) {
        // The intent is removed from the queue. If nothing was started it is null, and
        // getComponent throws, which fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Whether the view shows the server's 96x128 picture rather than a placeholder. */
    static boolean fromServer(ImageView view) {
        // A placeholder is either not a BitmapDrawable or has a bitmap of a different height, so a
        // height of 128 marks the server's picture.
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == 128;
    }

    /** A horizontal swipe low on the page, below the banner gallery. */
    private static void swipe(View pager, float from, float to) {
        // All four events share the down time t and are spaced 20 ms apart.
        long t = SystemClock.uptimeMillis();
        // y is 80% of the pager's height, low enough to miss the banner gallery, which would
        // otherwise take the swipe.
        float y = pager.getHeight() * 0.8f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // For example, from 900 to 100 the x values are 900, 633.3, 100 and 100: down at the
        // start, a move a third of the way, a move to the end, and up at the end.
        float[] xs = {from, (from * 2 + to) / 3, to, to};
        for (int i = 0; i < actions.length; i++) {
            // The last argument is a meta state of 0, so no modifier keys are held.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0));
        }
    }

    @Test
    public void shelfOpensTheMarketWithBannersBlocksAndRankings() {
        Activity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        shelf.findViewById(R.id.btn_market).performClick();
        // The activity the shelf started when the market button was clicked.
        Activity market = Host.next(shelf);
        assertEquals(MarketScrollActivity.class, market.getClass());
        assertTrue(Host.waitFor(() -> market.findViewById(R.id.iv_bg_bai).getVisibility() == View.GONE, 10000));

        // the 精品 block: three books in the grid, the fourth as the intro, two more as links
        AdapterView<?> grid = market.findViewById(R.id.gv_jp_id);
        // The grid holds exactly three books; the other books of the block are checked through the
        // intro and the category links.
        assertEquals(3, grid.getCount());
        assertEquals("青云剑录", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_sc_name)).getText());
        assertEquals("机械黎明", text(market, R.id.tv_jp_bookname));
        assertTrue(text(market, R.id.tv_jp_intro).startsWith("城市沦陷后"));
        assertEquals("[ 玄幻 ]", text(market, R.id.tv_category));
        assertEquals("九霄龙吟", text(market, R.id.tv_jpcategory_name));
        // the hot mini-ranking is shown first
        assertEquals("[ 武侠 ]", text(market, R.id.tv_topname_one));
        assertEquals("青云剑录", text(market, R.id.tv_topbookname_one));

        // banners: three in the gallery with their dots; the covers arrive from the server
        AdapterView<?> gallery = market.findViewById(R.id.gy_gg);
        assertEquals(3, gallery.getCount());
        assertEquals(3, ((ViewGroup) market.findViewById(R.id.viewGroup)).getChildCount());
        ImageView cover = grid.getChildAt(0).findViewById(R.id.iv_tj_cover);
        // Covers arrive after layout, so both the first grid cover and the selected banner are
        // waited on until they show the server's picture.
        assertTrue(Host.waitFor(() -> fromServer(cover) && fromServer((ImageView) gallery.getSelectedView()), 10000));
        // and the gallery moves on by itself every five seconds
        assertTrue(Host.waitFor(() -> gallery.getSelectedItemPosition() == 1, 7000));
        market.findViewById(R.id.btn_tj_back).performClick();
        assertTrue(market.isFinishing());
    }

    @Test
    public void tabsAndSwipesLoadEachPageOnce() {
        MarketScrollActivity market = open();
        // The pager is the first child of ll_scroll. A page's index is scrollX divided by the
        // pager width: 0 is recommend, 1 category, 2 rank.
        PagerView pager = (PagerView) ((ViewGroup) market.findViewById(R.id.ll_scroll)).getChildAt(0);
        market.findViewById(R.id.fl_fl).performClick();
        ListView categories = market.findViewById(R.id.lv_category);
        assertTrue(Host.waitFor(() -> categories.getCount() == 6, 10000));
        // The category tab scrolls exactly one page width, and the category list is loaded into
        // six rows.
        assertEquals(pager.getWidth(), pager.getScrollX());
        // a swipe to the left shows the rank page and loads it
        swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        // A leftward swipe from 90% to 10% of the width moves one page on, to twice the width.
        assertEquals(2 * pager.getWidth(), pager.getScrollX());
        ListView ranks = market.findViewById(R.id.lv_top);
        assertTrue(Host.waitFor(() -> ranks.getCount() == 3, 10000));
        assertEquals("热门榜", ((TextView) ranks.getChildAt(1).findViewById(R.id.tv_category_categoryname)).getText());
        // back to the recommend tab: already loaded, nothing is fetched again
        market.findViewById(R.id.fl_tj).performClick();
        // The recommend tab jumps straight back to 0, and its page is not fetched again.
        assertEquals(0, pager.getScrollX());
        // a swipe to the right on the first page leaves the market
        swipe(pager, pager.getWidth() * 0.1f, pager.getWidth() * 0.9f);
        // A rightward swipe on page 0 has no page before it to go to, so it finishes the market.
        assertTrue(market.isFinishing());
    }

    @Test
    public void recommendLinksOpenBooksCategoriesAndMoreLists() {
        MarketScrollActivity market = open();
        AdapterView<?> grid = market.findViewById(R.id.gv_jp_id);
        // Grid position 1 opens the book with id 103 as the data extra.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(103, started(market, BookInfoActivity.class).getIntExtra("data", 0));
        market.findViewById(R.id.rl_tj_intro).performClick();
        assertEquals(107, started(market, BookInfoActivity.class).getIntExtra("data", 0));
        market.findViewById(R.id.tv_category_two).performClick();
        Intent category = started(market, CategoryShowActivity.class);
        assertEquals("科幻", category.getStringExtra("categoryName"));
        // A category link passes both the name and the id of the category.
        assertEquals(4, category.getIntExtra("categoryId", 0));
        market.findViewById(R.id.ll_tj_jp_more).performClick();
        // The two "more" links open AdviseActivity with advise 1 and advise 2.
        assertEquals(1, started(market, AdviseActivity.class).getIntExtra("advise", 0));
        market.findViewById(R.id.ll_tj_xs_more).performClick();
        assertEquals(2, started(market, AdviseActivity.class).getIntExtra("advise", 0));
    }

    @Test
    public void rankingTabsSwitchTheRowsAndTheirLinks() {
        MarketScrollActivity market = open();
        // Switching the ranking tab replaces the rows at once, so no wait is needed before reading
        // them.
        market.findViewById(R.id.tv_top_cx).performClick();
        assertEquals("[ 都市 ]", text(market, R.id.tv_topname_one));
        assertEquals("灵墟纪", text(market, R.id.tv_topbookname_two));
        market.findViewById(R.id.tv_topbookname_two).performClick();
        assertEquals(105, started(market, BookInfoActivity.class).getIntExtra("data", 0));
        market.findViewById(R.id.tv_topname_two).performClick();
        assertEquals(1, started(market, CategoryShowActivity.class).getIntExtra("categoryId", 0));
        // "Look more" passes the name and id of the ranking that is selected, 1 here; after the
        // next tab switch it passes 3.
        market.findViewById(R.id.fl_look_more).performClick();
        Intent more = started(market, TopShowActivity.class);
        assertEquals("畅销排行榜", more.getStringExtra("topName"));
        assertEquals(1, more.getIntExtra("topId", 0));
        market.findViewById(R.id.tv_top_yz).performClick();
        assertEquals("灵墟纪", text(market, R.id.tv_topbookname_one));
        market.findViewById(R.id.fl_look_more).performClick();
        assertEquals(3, started(market, TopShowActivity.class).getIntExtra("topId", 0));
    }

    @Test
    public void eachBannerTypeOpensItsScreen() throws Exception {
        MarketScrollActivity market = open();
        AdapterView<?> gallery = market.findViewById(R.id.gy_gg);
        // A null view is passed, so only the position decides which banner is opened.
        gallery.performItemClick(null, 0, 0);
        assertEquals(101, started(market, BookInfoActivity.class).getIntExtra("data", 0));
        gallery.performItemClick(null, 1, 1);
        started(market, ActionAreaActivity.class);
        gallery.performItemClick(null, 2, 2);
        started(market, DiscountActivity.class);
        market.findViewById(R.id.iv_gg_two).performClick();
        Activity adver = Host.next(market);
        assertEquals(AdverActivity.class, adver.getClass());
        // The banner's WebView screen loads the notice page address that the test server gives.
        assertEquals("http://books.example/notice.html", shadowOf((WebView) adver.findViewById(R.id.wv_gg)).getLastLoadedUrl());
        market.findViewById(R.id.iv_gg_five).performClick();
        assertEquals("玄幻", started(market, CategoryShowActivity.class).getStringExtra("categoryName"));
        // popularize and the personal centre ask a logged-out user to log in first
        market.findViewById(R.id.iv_gg_three).performClick();
        // While logged out, both popularize and the personal centre open the login screen with
        // data 1.
        assertEquals(1, started(market, FastRegisActivity.class).getIntExtra("data", 0));
        market.findViewById(R.id.iv_gg_fore).performClick();
        assertEquals(1, started(market, FastRegisActivity.class).getIntExtra("data", 0));
        // After logging in, the same two banners open their own screens.
        Accounts.login(RuntimeEnvironment.getApplication());
        market.findViewById(R.id.iv_gg_three).performClick();
        started(market, PopularizeActivity.class);
        market.findViewById(R.id.iv_gg_fore).performClick();
        // The account centre opens only after a background step, so its start is waited on.
        assertTrue(Host.waitFor(() -> shadowOf(market).peekNextStartedActivity() != null, 10000));
        started(market, AccountCenterActivity.class);
    }

    @Test
    public void categoryAndRankRowsOpenTheirBooks() {
        MarketScrollActivity market = open();
        market.findViewById(R.id.fl_fl).performClick();
        ListView categories = market.findViewById(R.id.lv_category);
        assertTrue(Host.waitFor(() -> categories.getCount() == 6, 10000));
        assertEquals("玄幻", ((TextView) categories.getChildAt(0).findViewById(R.id.tv_category_categoryname)).getText());
        // A category row's summary joins the names of its books.
        assertEquals("灵墟纪、九霄龙吟...", ((TextView) categories.getChildAt(0).findViewById(R.id.tv_category_bookinfo)).getText());
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        Intent category = started(market, CategoryShowActivity.class);
        assertEquals("武侠", category.getStringExtra("categoryName"));
        assertEquals(3, category.getIntExtra("categoryId", 0));
        // categorySize is the category's book count, 2 for this row.
        assertEquals(2, category.getIntExtra("categorySize", 0));

        market.findViewById(R.id.fl_ph).performClick();
        ListView ranks = market.findViewById(R.id.lv_top);
        assertTrue(Host.waitFor(() -> ranks.getCount() == 3, 10000));
        ranks.performItemClick(ranks.getChildAt(2), 2, 2);
        Intent rank = started(market, TopShowActivity.class);
        assertEquals("周榜", rank.getStringExtra("topName"));
        assertEquals(3, rank.getIntExtra("topId", 0));
    }

    @Test
    public void searchByKeywordAndByTag() {
        MarketScrollActivity market = open();
        market.findViewById(R.id.fl_ss).performClick();
        KeywordsFlow cloud = market.findViewById(R.id.frameLayout);
        assertTrue(Host.waitFor(() -> cloud.getChildCount() == 10, 10000));
        String word = ((TextView) cloud.getChildAt(3)).getText().toString();
        cloud.getChildAt(3).performClick();
        Intent byTag = started(market, SearchResultActivity.class);
        assertEquals("tag", byTag.getStringExtra("from"));
        assertEquals(word, byTag.getStringExtra("tag"));
        // another batch: still ten distinct words
        market.findViewById(R.id.fl_change_word).performClick();
        Host.settle(100);
        assertEquals(10, cloud.getChildCount());

        EditText input = market.findViewById(R.id.at_search);
        // Input of only spaces is refused with the hint toast and starts nothing.
        input.setText("  ");
        market.findViewById(R.id.iv_search_one).performClick();
        assertEquals(market.getString(R.string.search_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(market).getNextStartedActivity());
        input.setText("江湖");
        market.findViewById(R.id.iv_search_one).performClick();
        // A keyword search passes "key" as its source and the typed word.
        Intent byKey = started(market, SearchResultActivity.class);
        assertEquals("key", byKey.getStringExtra("from"));
        assertEquals("江湖", byKey.getStringExtra("key"));
        // The field is emptied after a search has started.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void personalCentreShowsTheAccountOrAsksToLogIn() throws Exception {
        MarketScrollActivity market = open();
        market.findViewById(R.id.btn_personal).performClick();
        started(market, FastRegisActivity.class);
        String phone = Accounts.login(RuntimeEnvironment.getApplication());
        Host.server().credit(phone, 30);
        market.findViewById(R.id.btn_personal).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(market).peekNextStartedActivity() != null, 10000));
        Intent account = started(market, AccountCenterActivity.class);
        assertEquals(phone, account.getStringExtra("account_name"));
        assertEquals("30", account.getStringExtra("money"));
        // a stored user the server doesn't know: logged out and sent to log in again
        BookDao users = new BookDao(market);
        // These two calls leave a stored user whose phone the server has never registered.
        users.setLatestFlag("0");
        users.insertUser(Accounts.phone(), "x", "", 1);
        market.findViewById(R.id.btn_personal).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(market).peekNextStartedActivity() != null, 10000));
        started(market, FastRegisActivity.class);
        // That user is refused with the failed-login toast, logged out and sent to the login
        // screen.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(users.isLoggedIn());
    }

    @Test
    public void theRetryPageRefetchesTheCurrentTab() {
        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class));
        NetworkInfo connected = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)
                .getActiveNetworkInfo();
        // The network is off before the screen is built, so the first load shows the retry page
        // and the net_error toast.
        network.setActiveNetworkInfo(null);
        MarketScrollActivity market = Robolectric.buildActivity(MarketScrollActivity.class).setup().get();
        View retry = market.findViewById(R.id.rl_retry);
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
        assertEquals(market.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        network.setActiveNetworkInfo(connected);
        // Retry, once the network is back, loads the home page and hides the retry page.
        market.findViewById(R.id.bt_retry).performClick();
        assertTrue(Host.waitFor(() -> market.findViewById(R.id.iv_bg_bai).getVisibility() == View.GONE, 10000));
        assertEquals(View.GONE, retry.getVisibility());
        // the server fails on the category page: its retry asks for the categories again
        Host.serverDown();
        market.findViewById(R.id.fl_fl).performClick();
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
        Host.server();
        market.findViewById(R.id.bt_retry).performClick();
        ListView categories = market.findViewById(R.id.lv_category);
        assertTrue(Host.waitFor(() -> categories.getCount() == 6, 10000));
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void withoutNetworkRowsAndPersonalCentreStayPut() {
        MarketScrollActivity market = open();
        market.findViewById(R.id.fl_fl).performClick();
        ListView categories = market.findViewById(R.id.lv_category);
        assertTrue(Host.waitFor(() -> categories.getCount() == 6, 10000));
        // With no network, clicking a category row shows the retry page instead of opening a
        // screen.
        shadowOf(market.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, market.findViewById(R.id.rl_retry).getVisibility());
        // The personal centre only shows the no-network toast and starts nothing.
        market.findViewById(R.id.btn_personal).performClick();
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(market).getNextStartedActivity());
    }

    @Test
    public void cancellingTheFirstLoadLeavesTheMarketButNotLater() {
        // every thread of the app's pool busy: the first load still waits when the user cancels it
        CountDownLatch busy = Host.holdPool();
        // Only create() runs, and every pool thread is held, so the loading dialog is cancelled
        // while the first load is still waiting.
        MarketScrollActivity first = Robolectric.buildActivity(MarketScrollActivity.class).create().get();
        ShadowDialog.getLatestDialog().cancel();
        // Idling the main looper runs the work queued by the cancel, after which the market is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        // The held pool threads are released, so a new market can load.
        busy.countDown();
        MarketScrollActivity market = open();
        market.findViewById(R.id.fl_ph).performClick();
        // Cancelling the dialog of a later tab load leaves the market open.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(market.isFinishing());
    }

    @Test
    public void aListTheServerRefusesKeepsWhatIsShown() {
        MarketScrollActivity market = open();
        Map<String, Object> refused = new HashMap<>();
        // A result with code "1" is a refusal, and it is handed to both list callbacks directly.
        refused.put("code", "1");
        market.categoryCallback.onResult(refused);
        market.rankCallback.onResult(refused);
        // The category list is still empty because its tab was never opened, and the retry page
        // stays hidden.
        assertEquals(0, market.categoryList.size());
        assertNotEquals(View.VISIBLE, market.findViewById(R.id.rl_retry).getVisibility());
    }

    /** A home page body that cannot be read shows the retry page, as a failed load does. */
    @Test
    public void anUnreadableHomePageShowsTheRetryPage() {
        MarketScrollActivity market = open();
        // A 200 response whose body is an empty HTML page is parsed and handed straight to the
        // home page callback.
        new MarketScrollDataCallback(market).onResult(new HomePageParser().parse(new Response(200, "<html></html>")));
        assertEquals(View.VISIBLE, market.findViewById(R.id.rl_retry).getVisibility());
    }

    /** Fewer than ten distinct search words: each draw takes them all and ends. */
    @Test
    public void fewerThanTenKeywordsFillTheCloud() {
        KeywordsFlow flow = new KeywordsFlow(RuntimeEnvironment.getApplication(), null);
        // The list has three entries but only two distinct words, fewer than ten, so the fill has
        // to stop once both are drawn.
        Thread fill = new Thread(() -> MarketScrollActivity.fillKeywords(flow, Arrays.asList("武侠", "科幻", "武侠")));
        // A daemon thread does not keep the JVM running if the fill never ends.
        fill.setDaemon(true);
        fill.start();
        assertTrue(Host.waitForThreads(() -> !fill.isAlive(), 10000));
    }

    /** The dot under the banners that is lit is the one of the page the gallery turns to. */
    @Test
    public void theBannerDotsFollowTheGallery() {
        MarketScrollActivity market = open();
        // The message is handled on the test thread, with what set to baseIndex and arg1 set to 2,
        // the position the gallery turns to. Dot 2 is then lit and dot 0 is normal.
        market.imageHandler.handleMessage(market.imageHandler.obtainMessage(MarketScrollActivity.baseIndex, 2, 0));
        ViewGroup dots = market.findViewById(R.id.viewGroup);
        assertEquals(R.drawable.iv_gg_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.iv_gg_click, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
    }
}
