/*
 * Runs the image viewer activity end to end against a local HTTP server that is started before
 * each test. Setup draws a 100x300 blue PNG and serves it at /long.png, serves the GIF at
 * /anim.gif, and answers 404 for any other path. The test opens the activity with an intent
 * holding index, needWater and the URL list. It pumps the main looper until the pages load, saves
 * both pages into the public pictures directory and checks their names and bytes. It then opens
 * one screen with a missing URL and watermarking on, and one with no URLs at all. Teardown stops
 * the server and tears down Glide, so the next test does not inherit its loaders.
 */
package com.study;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.quavetix.largeimage.LargeImageView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LongLargeImageActivityTest {
    // a one-frame 1x1 GIF
    private static final byte[] GIF = Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", Base64.DEFAULT);
    private HttpServer server;
    /**
     * Exact bytes served at /long.png, kept so the saved file can be compared with them byte for
     * byte.
     */
    private byte[] png;
    private String base;

    @Before
    public void serveImages() throws Exception {
        // A 100x300 image is three times taller than wide; the test later expects these exact
        // dimensions from LargeImageView.
        Bitmap bitmap = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        png = bytes.toByteArray();
        // A backlog of 0 lets the system choose its default queue length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Route by exact path: /long.png gives the PNG, /anim.gif the GIF, and anything else
            // null, which becomes a 404.
            byte[] body = path.equals("/long.png") ? png : path.equals("/anim.gif") ? GIF : null;
            // A length of -1 tells HttpServer that no body follows, which matches the 404 case;
            // otherwise the exact byte count is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // Closing the body stream completes the exchange, so this runs for the 404 too, even
            // though nothing is written.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Stops at once, with no grace period for open exchanges.
        server.stop(0);
        Glide.tearDown();
    }

    /**
     * The index extra is a string ("0"), not an int. setup() runs create, start and resume, so the
     * returned activity has already read its extras.
     */
    private static LongLargeImageActivity open(String needWater, String... urls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LongLargeImageActivity.class);
        intent.putExtra("index", "0");
        intent.putExtra("needWater", needWater);
        intent.putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(urls)));
        return Robolectric.buildActivity(LongLargeImageActivity.class, intent).setup().get();
    }

    /** Runs the main looper (Glide's and the decoder's answers) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives the loads 20 seconds before the assertion below fails the test with "timed out".
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle() runs the main-looper tasks queued so far; the sleep gives background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void showsCountsSavesAndMarksTheDownloadedImages() throws Exception {
        LongLargeImageActivity activity = open("0", base + "/long.png", base + "/anim.gif");
        TextView index = activity.findViewById(R.id.tv_index);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The counter is one-based: page 0 of 2 shows "1/2".
        assertEquals("1/2", index.getText().toString());

        // the PNG is decoded into LargeImageView, fitted to its width
        LargeImageView large = pager.getChildAt(0).findViewById(R.id.network_photoView);
        waitFor(large::hasLoad);
        assertEquals(100, large.getImageWidth());
        assertEquals(300, large.getImageHeight());
        assertEquals(View.VISIBLE, large.getVisibility());
        // The screen bitmap is sized to the view, and drawing is repeated until the centre pixel
        // is blue, so the check passes once the decoded content has been drawn rather than an
        // empty view.
        Bitmap screen = Bitmap.createBitmap(large.getWidth(), large.getHeight(), Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            large.draw(new Canvas(screen));
            return screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2) == Color.BLUE;
        });
        // the GIF plays in the page's ImageView
        ImageView gif = pager.getChildAt(1).findViewById(R.id.error);
        // The GIF sits on the second page, and its ImageView holds a GifDrawable once Glide has
        // decoded it.
        waitFor(() -> gif.getDrawable() instanceof GifDrawable);

        // The directory is created up front so the saves have an existing folder to write into.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The first click saves the current page (the PNG); after the switch to page 1 the counter
        // reads "2/2" and the second click saves the GIF.
        activity.findViewById(R.id.bt_save_img).performClick();
        pager.setCurrentItem(1);
        assertEquals("2/2", index.getText().toString());
        activity.findViewById(R.id.bt_save_img).performClick();
        String[] saved = pictures.list();
        // Each name is "XXQD-" (5 characters) plus 17 digits, which makes 22 characters, so
        // substring(22) is the extension; ".gif" sorts before ".jpg".
        Arrays.sort(saved, (a, b) -> a.substring(22).compareTo(b.substring(22))); // by extension
        assertEquals(2, saved.length);
        assertTrue(saved[0], saved[0].matches("XXQD-\\d{17}\\.gif"));
        assertArrayEquals(GIF, Files.readAllBytes(new File(pictures, saved[0]).toPath()));
        // The PNG download is stored under a .jpg name, and the next check expects its bytes
        // unchanged.
        assertTrue(saved[1], saved[1].matches("XXQD-\\d{17}\\.jpg"));
        assertArrayEquals(png, Files.readAllBytes(new File(pictures, saved[1]).toPath()));

        // a failed download shows load_fail; needWater "1" lays the watermark over a secure window
        LongLargeImageActivity marked = open("1", base + "/missing.png");
        ImageView error = marked.findViewById(R.id.error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The drawable shown on failure is a bitmap whose first pixel is expected to be rgb(200,
        // 60, 60).
        assertEquals(Color.rgb(200, 60, 60), ((BitmapDrawable) error.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(View.GONE, marked.findViewById(R.id.network_photoView).getVisibility());
        assertEquals(View.GONE, marked.findViewById(R.id.bt_save_img).getVisibility());
        // The content frame holds two children: the layout, plus the watermark added on top of it.
        assertEquals(2, ((ViewGroup) marked.findViewById(android.R.id.content)).getChildCount());
        assertTrue((marked.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // With an empty URL list the activity is expected to finish during setup.
        assertTrue(open("0").isFinishing());
    }
}
