/*
 * Robolectric tests that drive the app's activities: the splash handing off to secondpage, two
 * plain activities inflating their layouts, the next button filling six views from a local
 * ApiServer, a "No Internet Connection" toast when nothing answers or the status is an error, and
 * sharing the page as a PNG through a content provider. The app reaches the server through the
 * JVM's HTTP proxy properties. Those properties are JVM-wide and stay set between tests, so page()
 * sets them again before each activity is built. await() is what lets results that land after a
 * click show up, by sleeping and idling the main looper in turn.
 */
package com.ralleria.www.ralleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Each of at most 500 rounds sleeps 20 ms of real time, which gives other threads time to
        // run, then idles the main looper for 20 ms, which runs posted callbacks; 500 × 20 ms
        // gives the ten-second limit.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checking once more after the loop makes a timeout fail the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Points the JVM's HTTP proxy, and so the app's API calls, at the given local port. */
    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * The proxy is set before setup() so that any request the new activity makes already goes to
     * the given port.
     */
    static secondpage page(int proxyPort) {
        proxyTo(proxyPort);
        return Robolectric.buildActivity(secondpage.class).setup().get();
    }

    static secondpage pageWithServer() throws Exception {
        Path data = Files.createTempFile("hadees", ".json");
        // The single quotes become double quotes to form valid JSON. With two entries, the first
        // and second clicks get numbers 1 and 2, since the server hands out entries in turn.
        Files.write(data, "[{'bookName':'B1','content':'C1','narratedBy':'N1','hadeesno':'1'},{'bookName':'B2','content':'C2','narratedBy':'N2','hadeesno':'2'}]".replace('\'', '"').getBytes());
        // Port 0 lets the system pick a free port, and the actual port is read back from the bound
        // address.
        return page(ApiServer.start(data, 0).getAddress().getPort());
    }

    /**
     * The check is not made right after performClick; it waits until hadees_no shows the expected
     * number.
     */
    static void next(secondpage page, String number) throws InterruptedException {
        page.nxtbutton.performClick();
        await(() -> number.equals(page.hadees_no.getText().toString()));
    }

    @Test
    public void splashOpensSecondPageAndFinishes() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(splash::isFinishing);
        assertEquals(secondpage.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testActivitiesInflateTheirLayouts() {
        // The class is fully qualified because the simple name Test is taken by org.junit.Test.
        for (Class<? extends Activity> type : new Class[] {com.ralleria.www.ralleria.Test.class, Testing.class}) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // A single child under android.R.id.content shows that a layout was set as the content
            // view.
            assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        }
    }

    @Test
    public void nextShowsEachEntryInAllSixViews() throws Exception {
        secondpage page = pageWithServer();
        for (int i = 1; i <= 2; i++) {
            next(page, "" + i);
            // For i = 1 the expected text is "B1B1C1N1N11": the book name in two views, the
            // content, the narrator in two views, then the number.
            String shown = "" + page.hadees_name.getText() + page.bookname.getText() + page.hadees_content.getText()
                    + page.hadees_refrence.getText() + page.refer.getText() + page.id_hadees.getText();
            assertEquals("B" + i + "B" + i + "C" + i + "N" + i + "N" + i + i, shown);
        }
    }

    @Test
    public void nextWithoutServerOrWithErrorStatusShowsNoConnectionToast() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        page(port).nxtbutton.performClick();
        await(() -> "No Internet Connection".equals(ShadowToast.getTextOfLatestToast()));

        // A server with no contexts answers every path with 404, which covers the error-status
        // case.
        HttpServer notFound = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notFound.start();
        page(notFound.getAddress().getPort()).nxtbutton.performClick();
        // Waiting for the count to reach 2 makes sure the latest toast is the second page's and
        // not the first's.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSavesPageAsPngAndOffersItThroughProvider() throws Exception {
        secondpage page = pageWithServer();
        next(page, "1");
        // Entry 1 is loaded first so the page has content to draw.
        page.findViewById(R.id.sharebtn).performClick();

        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://com.beaconites.hadith.provider/"));

        File[] files = page.getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        View content = page.scrollView.getChildAt(0);
        assertTrue(content.getHeight() > 0);
        // The PNG must match the scroll view's first child in both width and height.
        assertEquals(content.getWidth() + "x" + content.getHeight(), png.getWidth() + "x" + png.getHeight());

        for (View extra : new View[] {page.bookname, page.refer, page.id_block}) {
            assertEquals(View.INVISIBLE, extra.getVisibility());
        }
        assertEquals(View.VISIBLE, page.nxtbutton.getVisibility());
    }
}
