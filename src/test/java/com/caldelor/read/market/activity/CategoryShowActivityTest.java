/*
 * Checks the category book list screen: its titles, its rows, its retry path without a network and
 * how it handles a page it cannot use. open starts the screen for category 4 named "科幻". row waits
 * until a row exists before reading a TextView from it, since rows arrive after setup. row is
 * package-visible and the discount tests reuse it for their own lists.
 */
package com.caldelor.read.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.parser.BookListParser;
import com.caldelor.testing.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryShowActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
    }

    private static CategoryShowActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryShowActivity.class)
                .putExtra("categoryName", "科幻").putExtra("categoryId", 4);
        // Unlike BookInfoActivityTest.open, this returns without waiting, so callers wait on the
        // list or on items themselves.
        return Robolectric.buildActivity(CategoryShowActivity.class, intent).setup().get();
    }

    static String row(ListView list, int row, int id) {
        // The wait's result is ignored; if the row never appears, getChildAt returns null and the
        // next line throws.
        Host.waitFor(() -> list.getChildCount() > row, 10000);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** J9: a category's books under its name, with author and status. */
    @Test
    public void showsCategoryBooks() {
        CategoryShowActivity a = open();
        assertEquals("科幻", BookInfoActivityTest.text(a, R.id.tv_categoryshowname));
        assertEquals("科幻", BookInfoActivityTest.text(a, R.id.tv_categoryshowname2));
        ListView list = a.findViewById(R.id.lv_categoryshow);
        assertEquals("星海拾光", row(list, 0, R.id.tv_book_bookname));
        assertEquals("苏未晚", row(list, 0, R.id.tv_author));
        assertEquals("机械黎明", row(list, 1, R.id.tv_book_bookname));
        // getCount is the adapter's size, so 2 means the category held exactly these two books,
        // not just two rows on screen.
        assertEquals(2, list.getCount());
    }

    /** Without a network the retry layout shows; once connected, retry loads the first page. */
    @Test
    public void retryWithoutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored once the retry layout has shown.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        CategoryShowActivity a = open();
        assertTrue(Host.waitFor(() -> a.findViewById(R.id.rl_retry).getVisibility() == View.VISIBLE, 10000));
        shadowOf(cm).setActiveNetworkInfo(network);
        a.findViewById(R.id.bt_retry).performClick();
        // Retry has to load the whole first page, the two books this category holds.
        assertTrue(Host.waitFor(() -> a.items.size() == 2, 10000));
        assertEquals(View.GONE, a.findViewById(R.id.rl_retry).getVisibility());
    }

    /** A page with a book that lacks a field adds nothing and leaves the list as it is. */
    @Test
    public void unreadablePageAddsNothing() {
        CategoryShowActivity a = open();
        ListView list = a.findViewById(R.id.lv_categoryshow);
        // Waiting for both books first makes the callback below run after the real load, so any
        // change it made would show as a count other than 2.
        assertTrue(Host.waitFor(() -> list.getCount() == 2, 10000));
        // loadCallback is called by hand with a parsed body whose single book has only an id.
        a.loadCallback.onResult(new BookListParser().parse(new Response(200, "{\"booklist\":[{\"id\":1}]}")));
        // quiet must report success before the count is read, so a late change to the list cannot
        // slip past the check.
        assertTrue(Host.quiet(10000));
        assertEquals(2, list.getCount());
    }
}
