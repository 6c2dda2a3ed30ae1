/*
 * Tests phone registration, forgot-password and change-password against the test server.
 * `OneKeyRegisActivity` requests an SMS code, which the test reads from `verifyCode`. Submitting
 * succeeds only with that code and the number it was sent to. Success shows as a started account
 * centre, a user row in `BookDao` and server login codes: "0" for a good login, "304" for the old
 * password after a reset. The change-password test also installs a global `ResponseCache` to
 * record the URLs the app opens.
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
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.testing.Accounts;
import com.caldelor.testing.Host;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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
public class RegisterTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks and waits for a toast or a started activity. */
    private static void click(Activity a, int id) {
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        Host.waitFor(() -> ShadowToast.shownToastCount() > toasts || a.isFinishing()
                || shadowOf(a).peekNextStartedActivity() != null, 10000);
    }

    @Test
    public void phoneNumberAndSmsCodeRegister() {
        OneKeyRegisActivity screen = Robolectric.buildActivity(OneKeyRegisActivity.class,
                new Intent().putExtra("data", 0)).setup().get();
        String phone = Accounts.phone();
        type(screen, R.id.et_account, phone);
        Button getCode = screen.findViewById(R.id.bt_login);
        getCode.performClick();
        // `verifyCode` becomes non-empty once the server has sent the code.
        Host.waitFor(() -> !screen.verifyCode.isEmpty(), 10000);
        // While the countdown runs the button is disabled and its text counts down.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后可重新获取"));

        type(screen, R.id.et_word, screen.verifyCode);
        click(screen, R.id.bt_submit);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccountCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("account_name"));
        // A new account starts with money "0".
        assertEquals("0", next.getStringExtra("money"));
        assertEquals(phone, new BookDao(screen).getUser().getUserName());
        // Idling the main looper 60 seconds runs the countdown out; the button is enabled again
        // and shows its initial text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void shortNumberAndWrongCodeAreRefused() {
        OneKeyRegisActivity screen = Robolectric.buildActivity(OneKeyRegisActivity.class).setup().get();
        // A 7-digit number is refused before any code is sent.
        type(screen, R.id.et_account, "1391234");
        click(screen, R.id.bt_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_account, Accounts.phone());
        screen.findViewById(R.id.bt_login).performClick();
        Host.waitFor(() -> !screen.verifyCode.isEmpty(), 10000);
        // The real code with "1" appended does not match, so no account center starts and no user
        // is stored.
        type(screen, R.id.et_word, screen.verifyCode + "1");
        click(screen, R.id.bt_submit);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(new BookDao(screen).getUser());

        // no network: the error toast, and the screen stays as it is
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A new screen is built after the network is removed; it shows net_error and stays open.
        OneKeyRegisActivity offline = Robolectric.buildActivity(OneKeyRegisActivity.class).setup().get();
        type(offline, R.id.et_account, Accounts.phone());
        click(offline, R.id.bt_login);
        assertEquals(offline.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isFinishing());
    }

    @Test
    public void aCodeRegistersOnlyTheNumberItWasSentTo() {
        OneKeyRegisActivity screen = Robolectric.buildActivity(OneKeyRegisActivity.class).setup().get();
        String other = Accounts.phone();
        type(screen, R.id.et_account, other);
        screen.findViewById(R.id.bt_login).performClick();
        Host.waitFor(() -> !screen.verifyCode.isEmpty(), 10000);
        // Runs the countdown out so the button can send a second code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        type(screen, R.id.et_account, Accounts.phone());
        screen.findViewById(R.id.bt_login).performClick();
        // Waits until the second number's code has arrived in `verifyCode`.
        Host.quiet(10000);
        // the field edited back to the first number, with the code sent to the second
        type(screen, R.id.et_account, other);
        type(screen, R.id.et_word, screen.verifyCode);
        click(screen, R.id.bt_submit);
        // The second number's code fails for the first number, so nothing registers.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(new BookDao(screen).getUser());
    }

    @Test
    public void forgotPasswordSendsANewOne() throws Exception {
        FastRegisActivity login = Robolectric.buildActivity(FastRegisActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity screen = Host.next(login);
        // "1390000" has only 7 digits and is refused.
        type(screen, R.id.et_account, "1390000");
        click(screen, R.id.btn_register);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        String phone = Accounts.phone();
        // `register` returns the account's current password.
        String old = Accounts.register(phone);
        type(screen, R.id.et_account, phone);
        click(screen, R.id.btn_register);

        // After the reset the old password gets code "304", not the "0" of a good login.
        assertEquals("304", Accounts.field(Accounts.api("login&username=" + phone + "&password=" + old), "code"));
    }

    @Test
    public void changePasswordNeedsTheCodeAndMatchingEntries() throws Exception {
        String phone = Accounts.phone();
        String old = Accounts.register(phone);
        new BookDao(RuntimeEnvironment.getApplication()).insertUser(phone, old, "", 1);
        // every URL the app opens, as HttpURLConnection asks the cache for it
        List<URI> opened = new CopyOnWriteArrayList<>();
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                opened.add(uri);
                // Returning null is a cache miss, so every request still reaches the server.
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                // Returning null stores nothing.
                return null;
            }
        });
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The account field is filled from the locally stored user.
        assertEquals(phone, ((EditText) screen.findViewById(R.id.et_account)).getText().toString());

        screen.findViewById(R.id.btn_get_code).performClick();
        Host.waitFor(() -> !screen.expectedCode.isEmpty(), 10000);
        type(screen, R.id.et_new_pwd, "abc123");
        type(screen, R.id.et_confirm_pwd, "abc124");
        type(screen, R.id.et_ok_code, screen.expectedCode);
        click(screen, R.id.btn_retore);
        // With a valid code but mismatched entries, the mismatch toast shows.
        assertEquals("两次输入密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_confirm_pwd, "abc123");
        type(screen, R.id.et_ok_code, "1");
        click(screen, R.id.btn_retore);
        // With matching entries and code "1", the wrong-code toast shows.
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_ok_code, screen.expectedCode);
        click(screen, R.id.btn_retore);
        // `setDefault` is process-wide, so the recorder is removed before later tests run.
        ResponseCache.setDefault(null);

        assertTrue(screen.isFinishing());
        assertTrue(opened.stream().anyMatch(u -> String.valueOf(u).contains("verify")));
        // A request to a "verify" URL was made, and no opened URL contained the new password as
        // text.
        assertFalse(opened.stream().anyMatch(u -> String.valueOf(u).contains("abc123")));
        // Both the local row and the server now accept "abc123".
        assertEquals("abc123", new BookDao(screen).getUser().getPassword());
        assertEquals("0", Accounts.field(Accounts.api("login&username=" + phone + "&password=abc123"), "code"));
        // The new password must differ from the registered one, or the login above would prove no
        // change.
        assertNotEquals("abc123", old);
    }
}
