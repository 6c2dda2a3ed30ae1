/*
 * Drives the settings, about, feedback and WeChat entry screens and the options-menu exit, with
 * storage mounted and Host's test server started before each test. noNetwork stops that server and
 * clears the active network, so screens that check connectivity take their offline path. icon
 * reads the resource a button's drawable was created from, which is how on and off states are told
 * apart.
 */
package com.caldelor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldelor.android.activity.wxapi.WXEntryActivity;
import com.caldelor.android.service.UpdateService;
import com.caldelor.read.market.activity.FastRegisActivity;
import com.caldelor.testing.Accounts;
import com.caldelor.testing.Host;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 to 16 and 18: settings, about, feedback and the WeChat callback, plus the menu's exit. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
    }

    private static void noNetwork() {
        Host.serverDown();
        // A null active network makes ConnectivityManager report no connection to any code that
        // asks.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
    }

    private static int icon(Activity activity, int id) {
        ImageButton button = activity.findViewById(id);
        // getCreatedFromResId gives the R.drawable id the image was loaded from, so the result
        // compares directly with ic_on_click or ic_off_click.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsTogglesAreSavedAndShownAgain() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // On a fresh start btn_rj shows on and btn_sll shows off; the next loop flips all four
        // toggles once.
        assertEquals(R.drawable.ic_on_click, icon(settings, R.id.btn_rj));
        assertEquals(R.drawable.ic_off_click, icon(settings, R.id.btn_sll));
        for (int id : new int[] {R.id.btn_rj, R.id.btn_zj, R.id.btn_sy, R.id.btn_sll}) {
            settings.findViewById(id).performClick();
        }
        assertEquals(R.drawable.ic_off_click, icon(settings, R.id.btn_rj));
        // Each default is the opposite of the expected value, so a key that was never saved fails
        // the check.
        assertFalse(ReaderApp.instance.configPrefs.getBoolean("rjzdgx", true));
        assertTrue(ReaderApp.instance.configPrefs.getBoolean("save_gprs", false));

        // A second screen instance reads the preferences back, so all four icons show the flipped
        // states.
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.drawable.ic_off_click, icon(again, R.id.btn_rj));
        assertEquals(R.drawable.ic_off_click, icon(again, R.id.btn_zj));
        assertEquals(R.drawable.ic_off_click, icon(again, R.id.btn_sy));
        assertEquals(R.drawable.ic_on_click, icon(again, R.id.btn_sll));
        again.findViewById(R.id.rl_btn_hc).performClick();
        // Clearing the cache may finish after the click returns, so the toast is polled for up to
        // ten seconds.
        assertTrue(Host.waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()), 10000));
        again.findViewById(R.id.rl_btn_bb).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndOffersTheServersNewerOne() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_versionnum)).getText().toString());
        about.findViewById(R.id.check_version).performClick();
        // The update dialog is recognised by its nav_s button, and it appears only after the
        // server's answer arrives.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.nav_s) != null, 10000));
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_vesrion);
        assertEquals("最新版本    :V 2", version.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.nav_s).performClick();
        Intent service = shadowOf(about).getNextStartedService();
        // Started services are queued in order, so the loop drains them until it reaches the
        // UpdateService start.
        while (!UpdateService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(about).getNextStartedService();
        }
        // The download URL handed to UpdateService is the one the test server returned.
        assertEquals("http://apk.bookstore.example/update/reader-2.apk", service.getStringExtra("updateurl"));

        // With the network gone, the same button shows the connet_check string as a toast.
        noNetwork();
        about.findViewById(R.id.check_version).performClick();
        assertEquals(about.getString(R.string.connet_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRefusesEmptyTextNeedsALoginAndIsAcknowledged() throws Exception {
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.et_feedback);
        // Whitespace-only text counts as empty, so the content is trimmed before the check.
        text.setText("   ");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("内容不可以为空哦", ShadowToast.getTextOfLatestToast());

        text.setText("希望增加夜间模式");
        // When no one is logged in, submitting opens the quick registration screen instead of
        // sending.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(FastRegisActivity.class.getName(),
                shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

        Accounts.login(feedback);
        feedback.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.waitFor(() -> "反馈提交成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After a successful send the input field is cleared.
        assertEquals("", text.getText().toString());

        noNetwork();
        text.setText("再试一次");
        feedback.findViewById(R.id.btn_submit).performClick();
        // When offline, submitting is refused with a toast before any request is made.
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void wechatCallbackShowsTheMessagesExtInfo() {
        // The ext-info extra is shown as a toast and the entry activity finishes straight away.
        Intent fromWechat = new Intent().putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "来自微信的图书");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup().get();
        assertEquals("来自微信的图书", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // An empty media message adds no toast, so the count stays at the one shown on create.
        entry.onShowMessageFromWXReq(new WXMediaMessage());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void optionsMenuExitsTheWholeApp() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about screen's menu_settings item exits the app. Both screens finishing shows it
        // closes every open screen, not only the one whose menu was used, and it saves "open" as
        // 0.
        shadowOf(about).clickMenuItem(R.id.menu_settings);
        assertTrue(about.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals(0, ReaderApp.instance.configPrefs.getInt("open", -1));
    }
}
