/*
 * Launches the manifest's launcher activity under Robolectric with MarketServer running. It keeps
 * starting whatever each activity asks for until three waits in a row bring no new activity, then
 * prints the last activity's view tree and saves it as a PNG, drawn with native graphics so the
 * pixels are real.
 */
package com.caldelor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in market server, launches the activity that the
 * manifest's MAIN/LAUNCHER intent names, lets the splash run its course, then prints the screen
 * the user sees and saves it as a PNG. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.server();
        Host.mountStorage();
        Context context = RuntimeEnvironment.getApplication();
        // The manifest must declare a MAIN/LAUNCHER activity; otherwise launch is null.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // The counter goes back to 0 after each new activity, so the loop ends only after three
        // rounds in a row, each waiting up to 2 s, with no new start.
        for (int quiet = 0; quiet < 3; ) {
            // A final copy for the lambda, since activity changes inside the loop.
            Activity current = activity;
            // peek leaves the intent in place for Host.next, which consumes it.
            Host.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null, 2000);
            Activity next = Host.next(activity);
            if (next == null) {
                quiet++;
            } else {
                activity = next;
                quiet = 0;
            }
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.print(Host.screen(decor));
        // Width and height come from the layout done in setup(); createBitmap throws if either is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The output path can be set with -Dscreenshot; the default is under target/screenshots.
        File out = new File(System.getProperty("screenshot", "target/screenshots/start.png"));
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // For PNG the quality of 100 is ignored, since PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
