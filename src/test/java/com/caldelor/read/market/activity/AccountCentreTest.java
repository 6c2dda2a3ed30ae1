/*
 * Exercises AccountCenterActivity after a real login. setUp registers a fresh phone account on the
 * Host server and credits it 5 coins. It then logs in through FastRegisActivity and takes the
 * activity that login starts as the centre. Tests check the balance display and its refresh, the
 * recharge and purchase record screens, avatar picking and logout. open() clicks a view in the
 * centre and uses Host.next to reach the activity it started.
 */
package com.caldelor.read.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.BookShelfActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.db.dao.BookDao;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    private String phone;
    private AccountCenterActivity centre;

    /** Logs in through the login screen and opens the account centre it asks for. */
    @Before
    public void setUp() throws Exception {
        Host.mountStorage();
        Host.server();
        phone = Accounts.phone();
        String password = Accounts.register(phone);
        // This 5-coin credit is the centre's starting tv_money and the single row of the recharge
        // records.
        Host.server().credit(phone, 5);
        FastRegisActivity login = Robolectric.buildActivity(FastRegisActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        // Login answers asynchronously, so Host.next can follow only after an activity start has
        // been recorded.
        Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        centre = (AccountCenterActivity) Host.next(login);
    }

    /**
     * Reads a TextView's text by id from an activity's window, or from any view such as an adapter
     * row.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Activity open(int id) {
        centre.findViewById(id).performClick();
        return Host.next(centre);
    }

    @Test
    public void showsTheAccountAndRefreshesAfterARecharge() {
        assertEquals(phone, text(centre, R.id.tv_num));
        assertEquals("5", text(centre, R.id.tv_money));
        assertEquals("0", text(centre, R.id.tv_money_duihuan));

        // A paid recharge adds coins on the server and sets updateChecked.
        Host.server().credit(phone, 30);
        // The flag makes the new centre fetch the balance again: 5 from setUp plus 30 gives 35,
        // and the flag is false afterwards.
        ReaderApp.instance.updateChecked = true;
        ActivityController<AccountCenterActivity> again =
                Robolectric.buildActivity(AccountCenterActivity.class).setup();
        Host.waitFor(() -> text(again.get(), R.id.tv_money).equals("35"), 10000);

        assertEquals("35", text(again.get(), R.id.tv_money));
        assertEquals(phone, text(again.get(), R.id.tv_num));
        assertFalse(ReaderApp.instance.updateChecked);
    }

    @Test
    public void rechargeRecordsListTheCredits() {
        // Only setUp's credit exists, so the list has one row with model "credit" and amount 5.
        Activity records = open(R.id.ll_charge_record);
        ListView list = records.findViewById(R.id.lv_record);
        Host.waitFor(() -> list.getAdapter() != null, 10000);

        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("credit", text(row, R.id.tv_model));
        assertEquals("5", text(row, R.id.tv_money));
    }

    @Test
    public void recordsWithoutTheServerShowAToastAndNoList() {
        Host.serverDown();
        int toasts = ShadowToast.shownToastCount();
        Activity records = open(R.id.ll_charge_record);
        // Waits for a toast newer than the ones counted before the screen opened.
        Host.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000);

        // On failure no adapter is set and the no-record image also stays hidden, unlike the
        // empty-purchase case below.
        assertNull(((ListView) records.findViewById(R.id.lv_record)).getAdapter());
        assertEquals(View.GONE, records.findViewById(R.id.iv_no_charge).getVisibility());
    }

    @Test
    public void purchaseRecordsOfANewAccountAreEmpty() {
        Activity records = open(R.id.ll_pay_record);
        View empty = records.findViewById(R.id.iv_no_pay);
        // A new account has no purchases, so the empty image shows and the list is hidden.
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE, 10000);

        assertEquals(View.GONE, records.findViewById(R.id.lv_record).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar file is decoded for real
    public void pickedPictureBecomesTheAvatarWhenTheScreenOpensAgain() {
        centre.findViewById(R.id.iv_head).performClick();
        // The avatar click starts an activity for result; returning a 200×200 bitmap in "data"
        // stands for the picker, and the centre saves it to the file stored as the user's cover.
        Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        String cover = new BookDao(centre).getUser().getCover();
        assertTrue(new File(cover).length() > 0);
        // A new centre instance loads the avatar from that file.
        AccountCenterActivity again = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
        assertNotNull(((ImageView) again.findViewById(R.id.iv_head)).getDrawable());
    }

    @Test
    public void logoutReturnsToTheShelfLoggedOut() {
        assertTrue(new BookDao(centre).isLoggedIn());
        // Logout starts the shelf, finishes the centre and leaves BookDao logged out.
        centre.findViewById(R.id.ll_exit_login).performClick();

        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(BookShelfActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(centre.isFinishing());
        assertFalse(new BookDao(centre).isLoggedIn());
    }
}
