/*
 * Checks that the launch intent the package manager resolves for this app starts the splash screen
 * with its welcome image drawn, and that the running Application is ReaderApp. The test takes the
 * activity class from the intent's component instead of naming it, then runs it through a full
 * setup.
 */
package com.caldelor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** The manifest's MAIN/LAUNCHER activity starts with ReaderApp and shows the splash. */
    @Test
    public void launcherIntentOpensSplash() throws Exception {
        // Storage is marked mounted before any activity is built, so the launch path sees a card
        // present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof ReaderApp);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        // asSubclass throws at once if the manifest's launcher class is not an Activity, rather
        // than failing later inside buildActivity.
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        assertEquals(SplashActivity.class, activity.getClass());
        ImageView welcome = activity.findViewById(R.id.iv_welcome);
        // A non-null drawable shows that the splash layout was inflated and its image resource
        // resolved during setup.
        assertNotNull(welcome.getDrawable());
        assertTrue(activity.getApplication() instanceof ReaderApp);
    }
}
