/*
 * Starts the app from its package's launch intent and serves stubs/hadees.json from a local
 * ApiServer through the HTTP proxy. It follows the splash to the activity that the splash starts
 * next, loads the first entry there, and writes a PNG of each window. The helper start(Intent)
 * builds whatever activity the intent's component names, so the launch intent and the splash's
 * next intent take the same path. The helper save() draws the window's decor view into a bitmap.
 */
package com.ralleria.www.ralleria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import api.ApiServer;

/**
 * Starts the app as its host would, with the API stand-in behind the HTTP proxy, and saves each
 * screen as target/splash.png and target/secondpage.png. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The proxy is set before any activity is built, so every API call goes to this server.
        AppTest.proxyTo(ApiServer.start(Paths.get("stubs/hadees.json"), 0).getAddress().getPort());

        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the fade-in ends
        save(splash, "splash");

        AppTest.await(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        secondpage page = (secondpage) start(next);
        AppTest.next(page, "1"); // the first entry of stubs/hadees.json
        save(page, "secondpage");
    }

    private static Activity start(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the component class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from setup(). A zero width
        // or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
