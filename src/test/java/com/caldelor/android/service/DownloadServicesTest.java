/*
 * Runs SoftService and UpdateService in Robolectric against the test server and follows what they
 * show. For the promoted app that is notification 2, and for the update notification 3, along with
 * dialogs, the installer intent and the ReaderApp.instance.networkAvailable flag. startSoft logs a
 * user in and starts SoftService with a PopSoft extra. startUpdate reaches UpdateService through
 * AboutActivity's check-version dialog. Each test sets the server state, and startUpdate can take
 * the server down after the check but before the install.
 */
package com.caldelor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.caldelor.android.activity.AboutActivity;
import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.read.market.model.PopSoft;
import com.caldelor.testing.Host;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadServicesTest {
    @Rule
    public final TestRule isolated = Host.isolated();

    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        Host.mountStorage();
        Host.server();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        return shadowOf(nm).getNotification(id);
    }

    /** The intent PopularizeItemClickListener sends for the first promoted app of a logged-in user. */
    private SoftService startSoft() {
        new BookDao(app).insertUser("13800001234", "123456", "", 1);
        PopSoft soft = new PopSoft();
        soft.setId(7);
        soft.setName("天气小助手");
        // The price string reappears as the amount in both dialog messages.
        soft.setPrice("10");
        soft.setCategory("http://apk.bookstore.example/api.php?m=index&a=softwaredl&id=7&username=13800001234");
        Bundle bundle = new Bundle();
        bundle.putSerializable("app", soft);
        Intent intent = new Intent(app, SoftService.class).putExtras(bundle);
        // Started with flags 0 and start id 1, as a single start from the system would be.
        return Robolectric.buildService(SoftService.class, intent).create().startCommand(0, 1).get();
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void promotedAppDownloadsInstallsAndReports() throws Exception {
        Robolectric.buildActivity(AboutActivity.class).setup(); // the screen the user is on
        // Hold the pool so that the download is still pending while the flag is read.
        CountDownLatch hold = Host.holdPool();
        SoftService service = startSoft();
        assertEquals("天气小助手", shadowOf(notification(2)).getContentTitle());
        // PopularizeItemClickListener refuses a second download ("后台有任务在下载哦") while this is set.
        assertTrue(ReaderApp.instance.networkAvailable);
        // Releasing the pool lets the held download run.
        hold.countDown();

        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        assertEquals("您已成功下载天气小助手立即安装获得10兑币", dialogText(R.id.tv_dialoginfo));
        // When the download completes, the progress notification is removed and the flag is
        // cleared.
        assertNull(notification(2));
        assertFalse(ReaderApp.instance.networkAvailable);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_excute).performClick();
        // A one-element array lets the polling lambda hand back the intent it read.
        Intent[] install = new Intent[1];
        assertTrue(Host.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).length() > 0);

        // A package-added broadcast stands for the installer finishing; the service then changes
        // the dialog to the reward text, which the test polls for by its button label.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:weather.helper")));
        assertTrue(Host.waitFor(() -> dialogText(R.id.bt_excute).equals("查看兑币详情"), 10000));
        assertEquals("安装成功,您已获得10兑币", dialogText(R.id.tv_dialoginfo));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_excute).performClick();
        assertEquals(AccountCenterActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The service stops itself once the reward dialog's button leads to the account center.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedPromotedDownloadShowsFailureAndClearsTheFlag() {
        Host.serverDown();
        startSoft();
        // With the server down, notification 2 stays but its text turns to the failure message,
        // the flag is cleared, and no dialog appears.
        assertTrue(Host.waitFor(() -> "下载失败".equals(shadowOf(notification(2)).getContentText()), 10000));
        assertFalse(ReaderApp.instance.networkAvailable);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** About → check for updates → install now: the UpdateService that the dialog starts. */
    private UpdateService startUpdate(boolean network) {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.check_version).performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.nav_s) != null, 10000));
        if (!network) {
            // Taking the server down only now lets the check succeed and makes only the download
            // fail.
            Host.serverDown();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.nav_s).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        // Other services can be started along the way, so queued service intents are skipped until
        // the UpdateService one.
        while (!intent.getComponent().getClassName().equals(UpdateService.class.getName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void selfUpdateDownloadsAndOpensInstaller() {
        UpdateService service = startUpdate(true);
        Intent[] install = new Intent[1];
        assertTrue(Host.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
        // A finished update removes its progress notification.
        assertNull(notification(3));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedSelfUpdateShowsDownloadFailed() {
        UpdateService service = startUpdate(false);
        assertTrue(Host.waitFor(() -> shadowOf(service).isStoppedBySelf(), 10000));
        // On failure, notification 3 stays with the app title and the failure text, and no
        // installer is started.
        assertEquals("小说阅读", shadowOf(notification(3)).getContentTitle());
        assertEquals("下载失败", shadowOf(notification(3)).getContentText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
