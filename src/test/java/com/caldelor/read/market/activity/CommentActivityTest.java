/*
 * Checks the comment list screen: the count it is given, how rows show comments and masked user
 * names, paging, retry after a failure and posting. open starts the screen with the "bookID" and
 * "commentCount" extras the detail screen sends and waits until its adapter exists. row waits for
 * a given row before reading it. Some tests feed parsed bodies straight into firstPageCallback to
 * reach cases the server does not produce. Comments are added through Accounts.api or through the
 * screen itself, which is why each test uses its own book.
 */
package com.caldelor.read.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.R;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.parser.CommentListParser;
import com.caldelor.testing.Accounts;
import com.caldelor.testing.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
    }

    /** The comment screen as the detail screen opens it. */
    private static CommentActivity open(int bookId, int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("bookID", bookId).putExtra("commentCount", count);
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // The adapter exists even after a failed load, since the retry test checks the retry
        // layout as soon as open returns.
        Host.waitFor(() -> a.adapter != null, 10000);
        return a;
    }

    private static String row(CommentActivity a, int row, int id) {
        ListView list = a.findViewById(R.id.lv_comment);
        Host.waitFor(() -> list.getChildCount() > row, 10000);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** J7: the count from the detail screen, then each comment, newest first, with the user name masked. */
    @Test
    public void listsComments() {
        CommentActivity a = open(101, 2);
        // The header count comes from the extra, 2 here, not from the rows loaded.
        assertEquals("(2条)", BookInfoActivityTest.text(a, R.id.tv_comment_count));
        // The expected name keeps its first seven characters and shows four asterisks in place of
        // the rest.
        assertEquals("1390000****", row(a, 0, R.id.tv_user_info));
        assertEquals("文笔干净，江湖味很足。", row(a, 0, R.id.tv_comment_info));
        assertTrue(row(a, 1, R.id.tv_comment_time).startsWith("2014-05-1"));
    }

    /** J7: resting on the last of 50 comments loads the next page below them. */
    @Test
    public void nextPageLoadsAtTheEnd() throws Exception {
        String user = Accounts.phone();
        Accounts.register(user);
        // A newly registered user posts 51 comments on book 108, one more than the first page
        // holds, so exactly one comment is left for the second page.
        for (int i = 0; i < 51; i++) {
            Accounts.api("insertcomment&bookid=108&content=c" + i + "&username=" + user);
        }
        CommentActivity a = open(108, 51);
        // The first page stops at 50 although 51 exist.
        assertEquals(50, a.comments.size());
        ListView list = a.findViewById(R.id.lv_comment);
        list.setSelection(49);
        Host.waitFor(() -> list.getLastVisiblePosition() == 49, 10000);
        // Once the last visible position reaches 49, the last loaded row, the list's scroll
        // listener is called by hand with SCROLL_STATE_IDLE, which is what asks for the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(Host.waitFor(() -> a.comments.size() == 51, 10000));
        // The loading footer must be hidden again once the page has arrived.
        assertEquals(View.GONE, a.findViewById(R.id.ll_loading).getVisibility());
    }

    /** A failed load shows the retry layout; retry loads the list. */
    @Test
    public void retryAfterFailure() {
        // The server is down before open, so the first load fails and open returns once the
        // adapter exists.
        Host.serverDown();
        CommentActivity a = open(101, 2);
        // No wait is needed here, because the failure already shows when open returns.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_retry).getVisibility());
        Host.server();
        a.findViewById(R.id.bt_retry).performClick();
        assertTrue(Host.waitFor(() -> a.comments.size() == 2, 10000));
        assertEquals(View.GONE, a.findViewById(R.id.rl_retry).getVisibility());
    }

    /** J8: a posted comment is counted and appears at the top of the reloaded list. */
    @Test
    public void postsComment() throws Exception {
        Accounts.login(RuntimeEnvironment.getApplication());
        CommentActivity a = open(104, 0);
        EditText input = a.findViewById(R.id.et_comment);
        input.setText("画风很美");
        a.findViewById(R.id.fl_comment_submit).performClick();
        assertTrue(Host.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After a successful post the input is cleared and the header count rises from the 0 given
        // in the extra to 1.
        assertEquals("", input.getText().toString());
        assertEquals("(1条)", BookInfoActivityTest.text(a, R.id.tv_comment_count));
        Host.waitFor(() -> a.comments.size() > 0, 10000);
        // The new comment is row 0, since the reloaded list puts the newest first.
        assertEquals("画风很美", row(a, 0, R.id.tv_comment_info));
    }

    /** J8: logged out, submit opens the login; logged in, a blank comment is refused and not sent. */
    @Test
    public void submitNeedsLoginAndText() throws Exception {
        CommentActivity a = open(104, 0);
        EditText input = a.findViewById(R.id.et_comment);
        input.setText("好看");
        a.findViewById(R.id.fl_comment_submit).performClick();
        assertEquals(FastRegisActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logged out, the typed text stays in the box.
        assertEquals("好看", input.getText().toString());

        Accounts.login(RuntimeEnvironment.getApplication());
        // Text made only of spaces counts as blank.
        input.setText("   ");
        a.findViewById(R.id.fl_comment_submit).performClick();
        assertEquals("评论不可为空哦", ShadowToast.getTextOfLatestToast());
        // quiet shows no post ran in the background; the login intent was popped above, so null
        // means no new screen opened.
        assertTrue(Host.quiet(10000));
        assertEquals("(0条)", BookInfoActivityTest.text(a, R.id.tv_comment_count));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A page whose body cannot be read shows the retry layout, as a failed load does. */
    @Test
    public void unreadablePageShowsRetry() {
        CommentActivity a = open(101, 2);
        // An HTML body goes through the same parser and callback as a real first page.
        a.firstPageCallback.onResult(new CommentListParser().parse(new Response(200, "<html></html>")));
        assertTrue(Host.waitFor(() -> a.findViewById(R.id.rl_retry).getVisibility() == View.VISIBLE, 10000));
        // The two comments already loaded stay behind the retry layout.
        assertEquals(2, a.comments.size());
    }

    /** A user name shorter than four characters is masked whole, and its comment is listed. */
    @Test
    public void shortUserNameIsMasked() {
        CommentActivity a = open(101, 2);
        // This body holds one comment with maxcom 3, and it is appended to the two already loaded,
        // giving 3.
        a.firstPageCallback.onResult(new CommentListParser().parse(new Response(200,
                "{\"list\":[{\"content\":\"好看\",\"username\":\"tom\",\"time\":\"1400000000\",\"maxcom\":3}]}")));
        assertEquals(3, a.comments.size());
        // "tom" has three characters yet shows as four asterisks, the same mask length the longer
        // name above gets.
        assertEquals("****", row(a, 2, R.id.tv_user_info));
    }
}
