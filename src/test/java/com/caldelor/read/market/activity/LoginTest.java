/*
 * Robolectric tests for the login screen FastRegisActivity, driven through its account and
 * password fields, its login button and its quick-register button. Each test registers accounts on
 * the test server through Accounts, clicks, and then waits for one of three outcomes: a started
 * activity, the screen finishing, or a new toast. It then checks the intent extras and the user
 * that BookDao stored. The "data" extra chooses where a successful login leads: with 0 the account
 * centre is started, and with 1 the screen finishes and no activity is started. The SIM tests set
 * the subscriber id first and then build a new screen.
 */
package com.caldelor.read.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.testing.Accounts;
import com.caldelor.testing.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    /**
     * Built in setUp with data 0, and replaced by setImsi and by the test that logs in from a
     * book.
     */
    private FastRegisActivity screen;

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
        // The shelf opens the login screen with no extra: mode 0, the account centre follows.
        screen = Robolectric.buildActivity(FastRegisActivity.class,
                new Intent().putExtra("data", 0)).setup().get();
    }

    private Intent login(String account, String password) {
        ((EditText) screen.findViewById(R.id.et_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
        // The toast count is taken before the click, so only a toast raised by this attempt ends
        // the wait.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.bt_login).performClick();
        // The result of the wait is ignored. A refused login ends with a toast and no started
        // activity, and callers see that as a null return.
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || screen.isFinishing()
                || ShadowToast.shownToastCount() > toasts, 10000);
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void loginOpensAccountCentreWithBalance() throws Exception {
        String phone = Accounts.phone();
        String password = Accounts.register(phone);
        Host.server().credit(phone, 12);

        // Clicking this view ticks cb_visible, and the password field's class becomes plain text,
        // so the password is shown.
        screen.findViewById(R.id.fc_checbox).performClick();
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_visible)).isChecked());
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so the password variation flag
        // does not affect the comparison.
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((EditText) screen.findViewById(R.id.et_pwd)).getInputType() & InputType.TYPE_MASK_CLASS);
        Intent next = login(phone, password);

        assertEquals(AccountCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("account_name"));
        // The money extra is the server credit of 12 passed as a string. The next extra is "0"
        // because nothing else was credited.
        assertEquals("12", next.getStringExtra("money"));
        assertEquals("0", next.getStringExtra("mianfeicurrency"));
        // A successful login also stores the user and marks them logged in.
        assertEquals(phone, new BookDao(screen).getUser().getUserName());
        assertTrue(new BookDao(screen).isLoggedIn());
    }

    @Test
    public void emptyFieldsWrongPasswordAndUnknownUserAreRefused() throws Exception {
        // An empty account is refused with the empty-field toast, and no activity is started.
        assertNull(login("", "x"));
        assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());

        String phone = Accounts.phone();
        String password = Accounts.register(phone);
        // A wrong password for a registered account, then an unregistered phone with a real
        // password, are both refused.
        assertNull(login(phone, "wrong"));
        assertNull(login(Accounts.phone(), password));
        // With the server down, even valid credentials fail. After the four failed attempts no
        // user is stored and the screen stays open.
        Host.serverDown();
        assertNull(login(phone, password));
        assertNull(new BookDao(screen).getUser());
        assertFalse(screen.isFinishing());
        // no network: the error toast, and the screen stays as it is
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, the error toast comes from the net_error string resource.
        assertNull(login(phone, password));
        assertEquals(screen.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loginFromABookReturnsToIt() throws Exception {
        String phone = Accounts.phone();
        String password = Accounts.register(phone);
        // A book page opens the login screen with data 1.
        screen = Robolectric.buildActivity(FastRegisActivity.class, new Intent().putExtra("data", 1)).setup().get();

        // With data 1, a successful login starts nothing and finishes the screen, back to the page
        // that opened it.
        assertNull(login(phone, password));
        assertTrue(screen.isFinishing());
        assertTrue(new BookDao(screen).isLoggedIn());
    }

    /**
     * The subscriber id is set through the current screen's TelephonyManager, then a fresh screen
     * is built with an empty intent, which the quick-register tests use.
     */
    private void setImsi(String imsi) {
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
        screen = Robolectric.buildActivity(FastRegisActivity.class, new Intent()).setup().get();
    }

    private Intent quickRegister() {
        screen.findViewById(R.id.btn_register).performClick();
        // && binds tighter than ||, so the wait ends on any started activity, or on a latest
        // dialog whose layout holds bt_excute.
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_excute) != null, 10000);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void knownSimLogsInAgainWithStoredAccount() throws Exception {
        // The IMSI is built from a fresh phone number, so it differs on every run.
        String imsi = "46000" + Accounts.phone().substring(1);
        Accounts.api("reg&imsi=" + imsi);
        // The answer to the second registration call supplies the name and password that are
        // stored locally.
        String answer = Accounts.api("reg&imsi=" + imsi);
        String name = Accounts.field(answer, "username");
        // Storing the user with this IMSI lets quick register find a known SIM and log in with the
        // stored account.
        new BookDao(screen).insertUser(name, Accounts.field(answer, "password"), imsi, 1);
        Host.server().credit(name, 3);
        setImsi(imsi);

        Intent next = quickRegister();

        assertEquals(AccountCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("account_name"));
        assertEquals("3", next.getStringExtra("money"));
    }

    @Test
    public void newSimRegistersBySmsAfterTheUserAgrees() {
        String imsi = "46000" + Accounts.phone().substring(1);
        setImsi(imsi);

        // For an unknown SIM, quick register first shows the warning dialog and starts nothing.
        assertNull(quickRegister());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The user agrees, which sends the registration SMS.
        warning.findViewById(R.id.bt_excute).performClick();
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);

        // The SMS text is the IMSI, and it must go to the exact destination the test expects.
        assertEquals(imsi, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("106900000000",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccountCenterActivity.class.getName(), next.getComponent().getClassName());
        // The stored user keeps the IMSI as its description, under the same name that is passed to
        // the account centre.
        assertEquals(imsi, new BookDao(screen).getUser().getDescription());
        assertEquals(next.getStringExtra("account_name"), new BookDao(screen).getUser().getUserName());
    }

    @Test
    public void smsNotYetArrivedIsPolledAgainLaterWithoutHoldingTheScreen() {
        // the user agreed to the registration SMS before, so no dialog: the next poll comes 5 s on
        ReaderApp.instance.notificationShown = true;
        setImsi("46000" + Accounts.phone().substring(1));
        // The clock is read before the click, so the next check measures how long the click and
        // the handling of its answer took.
        long start = SystemClock.uptimeMillis();
        screen.findViewById(R.id.btn_register).performClick();
        // The main looper is idled inside the wait, so messages posted by the background work run.
        // A nonzero simCheckTime shows that the answer was handled.
        assertTrue(Host.waitForThreads(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return screen.simCheckTime != 0;
        }, 10000));
        // the answer is handled at once; the main thread is not held for the 5 s
        assertTrue(SystemClock.uptimeMillis() - start < 5000);

        // The wait is 20 000 ms, long enough to cover the later poll that finally opens the
        // account centre.
        assertTrue(Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 20000));
        assertEquals(AccountCenterActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutImsiQuickRegisterOpensPhoneRegistration() {
        // No subscriber id is set in this test, so quick register opens phone registration with
        // data 0 and finishes the login screen.
        Intent next = quickRegister();

        assertEquals(OneKeyRegisActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("data", -1));
        assertTrue(screen.isFinishing());
    }
}
