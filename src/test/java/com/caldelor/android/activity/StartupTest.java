/*
 * Starts the app the way the launcher does and follows the screens that SplashActivity and
 * IntroductActivity open, reading the ReaderApp.instance fields the splash fills in the
 * background. launch waits until the splash has started its next screen and returns that screen
 * through Host.next. swipeTo sets the intro's PhotoGallery page directly. dots reads back the
 * drawable resource names of the indicator dots, so tests compare them as one space-separated
 * string. Each test picks whether the server is up before anything starts.
 */
package com.caldelor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.caldelor.android.view.PhotoGallery;
import com.caldelor.read.market.model.Advert;
import com.caldelor.testing.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the splash with its background checks, the first-run intro, then the shelf. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
    }

    /** Launches the app as the launcher does and waits until the splash asks for the next screen. */
    private static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so the splash gets the same launch intent a
        // home-screen tap would give it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000));
        // The splash must finish itself as well as start the next screen, so back cannot return to
        // it.
        assertTrue(splash.isFinishing());
        return Host.next(splash);
    }

    /** Moves the intro to the page (a fling's scroll animation never settles on the host's clock). */
    private static PhotoGallery swipeTo(Activity intro, int... pages) {
        PhotoGallery gallery = intro.findViewById(R.id.pg_introduct);
        for (int page : pages) {
            gallery.setSelection(page);
            // Settling after each page gives the dots time to follow the selection before the next
            // page is set or read.
            Host.settle(100);
        }
        return gallery;
    }

    /** The resource each dot shows, the page's dot "click", the others "normal". */
    private static String dots(LinearLayout dots) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < dots.getChildCount(); i++) {
            // getCreatedFromResId gives the id the background was loaded from; its entry name is
            // the bare resource name, such as ic_tran_num_click.
            int res = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
            out.append(dots.getResources().getResourceEntryName(res)).append(' ');
        }
        // The trim drops the trailing space, so three dots read as "a b c".
        return out.toString().trim();
    }

    @Test
    public void firstRunGoesThroughIntroThenLaterRunsOpenTheShelf() {
        Host.server();
        Activity intro = launch();
        assertEquals(IntroductActivity.class, intro.getClass());
        // The wait's result is not asserted; if the checks never finish, the assertions below fail
        // instead.
        Host.waitFor(() -> ReaderApp.instance.newsItems != null && ReaderApp.instance.updateAvailable, 10000);
        // the splash's background checks: shelf news and the newer version on the server
        List<?> news = ReaderApp.instance.newsItems;
        assertEquals("春日阅读节开始啦，精选好书五折起", ((Advert) news.get(0)).getName());
        assertTrue(ReaderApp.instance.updateAvailable);
        assertEquals("2", ReaderApp.instance.updateVersion);

        PhotoGallery gallery = swipeTo(intro, 1, 2);
        assertEquals(2, gallery.getSelectedItemPosition());
        gallery.getSelectedView().findViewById(R.id.iv_image).performClick();
        Activity shelf = Host.next(intro);
        assertEquals(BookShelfActivity.class, shelf.getClass());
        ListView list = shelf.findViewById(R.id.lv_bookShelf);
        assertTrue(list.getAdapter().getCount() > 1);

        // The second launch goes straight to the shelf because leaving the intro cleared the
        // first-run flag that the last test checks.
        Activity again = launch();
        assertEquals(BookShelfActivity.class, again.getClass());
    }

    @Test
    public void introDotsFollowThePagesAndBackIsSwallowed() {
        Host.serverDown();
        Activity intro = Robolectric.buildActivity(IntroductActivity.class).setup().get();
        LinearLayout dots = intro.findViewById(R.id.ll_introduct_index);
        // The dots are filled in after setup, so the first state is polled: three dots, with the
        // first page's dot marked as clicked.
        assertTrue(Host.waitFor(() -> "ic_tran_num_click ic_tran_num_normal ic_tran_num_normal".equals(dots(dots)), 10000));
        swipeTo(intro, 1);
        assertEquals("ic_tran_num_normal ic_tran_num_click ic_tran_num_normal", dots(dots));
        // onKeyDown returns true and the intro does not finish, so back is consumed.
        assertTrue(intro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(intro.isFinishing());
        // on the last page the arrow beside the dots enters the shelf
        swipeTo(intro, 2);
        // On the last page an extra child, ic_tran_ty, comes first, giving four children; the
        // failure message prints the actual string.
        assertTrue(dots(dots), dots(dots).startsWith("ic_tran_ty ") && dots(dots).endsWith(" ic_tran_num_click"));
        assertNull(Host.next(intro));
        // Child 0 is that extra arrow; clicking it is what starts the shelf.
        dots.getChildAt(0).performClick();
        Activity shelf = Host.next(intro);
        assertEquals(BookShelfActivity.class, shelf.getClass());
    }

    @Test
    public void theStartArrowShowsOnceOnTheLastPageAloneAndEndsTheIntro() {
        Host.serverDown();
        Activity intro = Robolectric.buildActivity(IntroductActivity.class).setup().get();
        LinearLayout dots = intro.findViewById(R.id.ll_introduct_index);
        String last = "ic_tran_ty ic_tran_num_normal ic_tran_num_normal ic_tran_num_click";
        swipeTo(intro, 1, 2);
        assertEquals(last, dots(dots));
        // Going back to page 1 removes the arrow, leaving three dots again.
        swipeTo(intro, 1);
        assertEquals("ic_tran_num_normal ic_tran_num_click ic_tran_num_normal", dots(dots));
        swipeTo(intro, 2);
        // Returning to the last page shows exactly one arrow, so it is not added twice.
        assertEquals(last, dots(dots));
        dots.getChildAt(0).performClick();
        assertTrue(intro.isFinishing());
        assertFalse(ReaderApp.instance.configPrefs.getBoolean("isFirst", true));
    }

    @Test
    public void withoutNetworkTheSplashLeavesAfterItsFadeWithNoChecks() {
        Host.serverDown();
        // With no active network, the splash moves on to the intro without running the checks, so
        // newsItems stays null and updateAvailable stays false.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000));
        assertEquals(IntroductActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(ReaderApp.instance.newsItems);
        assertFalse(ReaderApp.instance.updateAvailable);
    }
}
