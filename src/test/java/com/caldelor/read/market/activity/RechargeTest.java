/*
 * Covers the recharge-mode screen and each payment screen it leads to. setUp registers a phone,
 * stores it locally and opens `ChargeModeActivity` as the account centre does. Each test picks a
 * mode through `choose`, fills or taps the payment screen, and ends with `assertUnpaid`. That
 * check requires that no further screen started, that `updateChecked` stayed false, and that the
 * server still reports a currency of "0".
 */
package com.caldelor.read.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Every recharge reaches a stand-in that answers unpaid: no coins, no account refresh. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    private String phone;
    /**
     * The mode screen under test, rebuilt for every test.
     */
    private ChargeModeActivity modes;

    @Before
    public void setUp() throws Exception {
        Host.mountStorage();
        Host.server();
        phone = Accounts.phone();
        new BookDao(RuntimeEnvironment.getApplication()).insertUser(phone, Accounts.register(phone), "", 1);
        // As the account centre opens it.
        modes = Robolectric.buildActivity(ChargeModeActivity.class, new Intent()
                .putExtra("charge_resource", "accountcenter").putExtra("username", phone)).setup().get();
    }

    /**
     * Taps a mode button and returns the payment screen it started.
     */
    private Activity choose(int id) {
        modes.findViewById(id).performClick();
        return Host.next(modes);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Counts toasts before the tap and waits for a new one, so the toast read afterwards belongs
     * to this tap. If none arrives in 10 seconds it returns anyway and the caller's assertion
     * fails.
     */
    private static void click(Activity a, int id) {
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        Host.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000);
    }

    /**
     * `String.valueOf` turns a missing message into "null", so the comparison fails instead of
     * throwing.
     */
    private static String dialogAfterClick(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Any started activity, a refreshed account or coins on the server would show the recharge
     * went through.
     */
    private void assertUnpaid(Activity a) throws Exception {
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(ReaderApp.instance.updateChecked);
        assertEquals("0", Accounts.field(Accounts.api("userinfo&username=" + phone), "currency"));
    }

    @Test
    public void eachMethodOpensItsScreen() {
        Class<?>[] screens = {MessageChargeActivity.class, AlipayChargeActivity.class,
                CardChargeActivity.class, ReadCardChargeActivity.class};
        int[] ids = {R.id.btn_msg_charge, R.id.btn_alipay_charge, R.id.btn_paycard_charge, R.id.btn_card_charge};
        // `ids[i]` must line up with `screens[i]`, so both arrays keep the same order and length.
        // Every screen receives the same "accountcenter" source.
        for (int i = 0; i < ids.length; i++) {
            modes.findViewById(ids[i]).performClick();
            Intent next = shadowOf(modes).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("accountcenter", next.getStringExtra("charge_resource"));
        }
    }

    @Test
    public void phoneBillRechargeIsUnpaid() throws Exception {
        Activity screen = choose(R.id.btn_msg_charge);
        // Tapping the 10 value on the phone-bill screen ends in a dialog with this message.
        assertEquals("话费支付不可用，未完成支付", dialogAfterClick(screen, R.id.fl_10_value));
        assertUnpaid(screen);
    }

    @Test
    public void alipayRechargeIsUnpaid() throws Exception {
        Activity screen = choose(R.id.btn_alipay_charge);
        assertEquals("亲，交易未完成", dialogAfterClick(screen, R.id.fl_30_value));
        assertUnpaid(screen);
    }

    @Test
    public void anUnverifiableAlipaySuccessIsRefused() throws Exception {
        AlipayChargeActivity screen = (AlipayChargeActivity) choose(R.id.btn_alipay_charge);
        // Sends message 1 to the handler directly, with status 9000 but an empty memo and result.
        // The handler answers with check_sign_failed and credits nothing.
        new AlipayResultHandler(screen).obtainMessage(1, "resultStatus={9000};memo={};result={}").sendToTarget();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);

        assertEquals(screen.getString(R.string.check_sign_failed),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertUnpaid(screen);
    }

    @Test
    public void phoneCardRechargeChecksTheCardAndIsUnpaid() throws Exception {
        Activity cards = choose(R.id.btn_paycard_charge);
        // ib_link then fl_20_link choose the card type and value.
        cards.findViewById(R.id.ib_link).performClick();
        cards.findViewById(R.id.fl_20_link).performClick();
        // `peek` leaves the intent in place so `Host.next` can still follow it.
        Intent next = shadowOf(cards).peekNextStartedActivity();
        assertEquals("20", next.getStringExtra("value"));
        assertEquals("UNICOM", next.getStringExtra("cardType"));
        PressChargeWordActivity screen = (PressChargeWordActivity) Host.next(cards);

        // A 13-digit card number is refused; 15 digits pass that check, and the password is tested
        // next.
        type(screen, R.id.et_recharge_account, "1234567890123");
        click(screen, R.id.btn_commit);
        assertEquals("请输入正确的卡号", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_recharge_account, "123456789012345");
        // An 8-digit password is refused; 19 digits are accepted and the card is sent.
        type(screen, R.id.et_recharge_word, "12345678");
        click(screen, R.id.btn_commit);
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_recharge_word, "1234567890123456789");
        click(screen, R.id.btn_commit);

        assertFalse(screen.progressDialog3.isShowing());
        // `userId` joins the phone, an empty middle part and `partnerid` as "phone,,partnerid".
        assertEquals(phone + ",," + screen.getString(R.string.partnerid), screen.userId);
        assertUnpaid(screen);
    }

    @Test
    public void readingCardRechargeSendsTheCardAndShowsTheAnswer() throws Exception {
        Activity screen = choose(R.id.btn_card_charge);
        // A 10-digit card password is refused; 11 digits are sent.
        type(screen, R.id.et_account, "1234567890");
        click(screen, R.id.btn_register);
        assertEquals("请输入正确的阅币卡密码", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_account, "12345678901");
        int toasts = ShadowToast.shownToastCount();
        click(screen, R.id.btn_register);

        // Exactly one new toast follows the submit, the answer shown to the user.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertUnpaid(screen);
    }
}
