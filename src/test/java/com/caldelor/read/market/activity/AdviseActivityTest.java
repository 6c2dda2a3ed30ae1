/*
 * Tests the list screens behind the market's links. AdviseActivity shows recommended lists opened
 * from a "more" link and TopShowActivity shows a ranking. The search results screen is reached by
 * a typed keyword, by a keyword-cloud tag and by a query with no hits. Each test waits for the
 * list to reach its expected row count from the Host server, then checks rows. Tapping a row must
 * start BookInfoActivity with the book id in "data". Two tests cover paging at the last row and
 * the retry after starting without a network.
 */
package com.caldelor.read.market.activity;

import static com.caldelor.read.market.activity.MarketScrollActivityTest.open;
import static com.caldelor.read.market.activity.MarketScrollActivityTest.started;
import static com.caldelor.read.market.activity.MarketScrollActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.read.market.view.KeywordsFlow;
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

/** The book lists behind the market's links: recommended (精品/新书), a ranking, search results. */
@RunWith(RobolectricTestRunner.class)
public class AdviseActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
    }

    /**
     * Waits up to ten seconds for exactly count rows and fails the test otherwise, then returns
     * the list.
     */
    private static ListView loaded(Activity list, int id, int count) {
        ListView view = list.findViewById(id);
        assertTrue(Host.waitFor(() -> view.getCount() == count, 10000));
        return view;
    }

    /**
     * getChildAt indexes visible children, so position equals the row index only while the list
     * has not scrolled.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void moreLinkListsTheNewBooksAndARowOpensItsBook() {
        MarketScrollActivity market = open();
        market.findViewById(R.id.ll_tj_xs_more).performClick();
        Activity advise = Host.next(market);
        assertEquals("新书推荐", text(advise, R.id.tv_head_title));
        ListView list = loaded(advise, R.id.lv_books_info, 6);
        assertEquals("星海拾光", row(list, 0, R.id.tv_book_bookname));
        assertEquals("苏未晚", row(list, 0, R.id.tv_author));
        // Row 1 is the second book, which opens book 104.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(104, started(advise, BookInfoActivity.class).getIntExtra("data", 0));
        advise.findViewById(R.id.btn_reback_mess).performClick();
        assertTrue(advise.isFinishing());
    }

    @Test
    public void rankingMoreListsThatRankingsBooks() {
        MarketScrollActivity market = open();
        market.findViewById(R.id.fl_look_more).performClick();
        Activity top = Host.next(market);
        assertEquals("人气排行榜", text(top, R.id.tv_topshowname));
        ListView list = loaded(top, R.id.lv_topshow, 6);
        assertEquals("青云剑录", row(list, 0, R.id.tv_book_bookname));
        // The sixth row opens book 111.
        list.performItemClick(list.getChildAt(5), 5, 5);
        assertEquals(111, started(top, BookInfoActivity.class).getIntExtra("data", 0));
    }

    @Test
    public void searchResultsByKeywordByTagAndNone() {
        MarketScrollActivity market = open();
        // fl_ss switches the market to its search box at_search, and iv_search_one submits the
        // typed text.
        market.findViewById(R.id.fl_ss).performClick();
        EditText input = market.findViewById(R.id.at_search);
        input.setText("江湖");
        market.findViewById(R.id.iv_search_one).performClick();
        Activity byKey = Host.next(market);
        assertEquals("江湖", text(byKey, R.id.tv_searchresult));
        // "江湖" matches three books; the third one opens book 112.
        ListView list = loaded(byKey, R.id.lv_search_tag, 3);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(112, started(byKey, BookInfoActivity.class).getIntExtra("data", 0));

        KeywordsFlow cloud = market.findViewById(R.id.frameLayout);
        // The keyword cloud fills asynchronously with ten words; the tag results screen then takes
        // the clicked word as its title.
        assertTrue(Host.waitFor(() -> cloud.getChildCount() == 10, 10000));
        TextView word = (TextView) cloud.getChildAt(0);
        word.performClick();
        Activity byTag = Host.next(market);
        ListView tagged = byTag.findViewById(R.id.lv_search_tag);
        assertTrue(Host.waitFor(() -> tagged.getCount() > 0, 10000));
        assertEquals(word.getText(), text(byTag, R.id.tv_searchresult));

        // A query with no hits gives an empty list without showing rl_retry, so no results is not
        // treated as a load failure.
        input.setText("没有这本书");
        market.findViewById(R.id.iv_search_one).performClick();
        Activity none = Host.next(market);
        assertTrue(Host.quiet(10000));
        assertEquals(0, ((ListView) none.findViewById(R.id.lv_search_tag)).getCount());
        assertEquals(View.GONE, none.findViewById(R.id.rl_retry).getVisibility());
    }

    @Test
    public void theLastRowAsksForTheNextPageWhichEndsTheList() {
        // advise=1 selects a list whose first page has four rows; page starts at 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdviseActivity.class).putExtra("advise", 1);
        AdviseActivity advise = Robolectric.buildActivity(AdviseActivity.class, intent).setup().get();
        ListView list = loaded(advise, R.id.lv_books_info, 4);
        // the first page's answer hides the loading row a second later, from a thread of its own
        assertTrue(Host.waitFor(() -> Host.ended(AdviseDelayedSendThread.class), 10000));
        Host.settle(0);
        // resting anywhere but on the last row loads nothing more
        advise.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, advise.page);
        // the covers come in first, so no later layout moves the rows
        assertTrue(Host.quiet(10000));
        // Row 3 is the last of four; an idle scroll there raises page to 2 and shows the loading
        // row, and that page adds nothing, so the count stays 4.
        list.setSelection(3);
        Host.settle(100);
        advise.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        View loading = advise.findViewById(R.id.ll_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(2, advise.page);
        assertTrue(Host.waitFor(() -> loading.getVisibility() == View.GONE, 10000));
        assertEquals(4, list.getCount());
    }

    @Test
    public void withoutNetworkTheRetryLoadsTheList() {
        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class));
        NetworkInfo connected = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)
                .getActiveNetworkInfo();
        // Starting with no network shows rl_retry; after the network is restored, bt_retry loads
        // six rows of ranking topId 3.
        network.setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopShowActivity.class)
                .putExtra("topName", "周榜").putExtra("topId", 3);
        Activity top = Robolectric.buildActivity(TopShowActivity.class, intent).setup().get();
        assertTrue(Host.waitFor(() -> top.findViewById(R.id.rl_retry).getVisibility() == View.VISIBLE, 10000));
        network.setActiveNetworkInfo(connected);
        top.findViewById(R.id.bt_retry).performClick();
        ListView list = loaded(top, R.id.lv_topshow, 6);
        assertEquals(View.GONE, top.findViewById(R.id.rl_retry).getVisibility());
        assertEquals("灵墟纪", row(list, 0, R.id.tv_book_bookname));
    }
}
