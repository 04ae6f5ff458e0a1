/*
 * Runs one shared ImageWorker and ImageCache through a fixed sequence on Robolectric, so each step
 * starts from the state the step before it left. Keys are a letter, the separator U+2005 and a
 * file path. The letters keep keys distinct in the cache while every key decodes the same PNG. The
 * steps are: first loads that fade in from the background, a memory hit, a disk-cache file decoded
 * at once, pausing and cancelling, and clearCache.
 */
package com.lorrirex.common.util.cache.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageWorkerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A caller's worker: the part of the key after the separator is a local image file. */
    static class FileImageWorker extends ImageWorker {
        FileImageWorker(Context context, ImageCache cache) {
            super(context, cache, 64, 64);
        }

        @Override
        protected Bitmap processBitmap(Context context, Object data, String url) {
            return ImageResizer.decodeSampledBitmapFromFile(url, 64, 64);
        }
    }

    /**
     * Writes a single-colour PNG of the given size, so later steps can check decoded widths and
     * pixel colours.
     */
    private static File png(File file, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Idles the main looper, where finished work is set on views, and polls up to 1000 times with
     * 10 ms sleeps, about ten seconds, before failing.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * On a fade-in the new image is layer 1 of a TransitionDrawable; otherwise the view holds a
     * plain BitmapDrawable.
     */
    private static Bitmap shown(Drawable d) {
        return ((BitmapDrawable) (d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d)).getBitmap();
    }

    @Test
    public void loadsThroughCachesPausesCancelsAndClears() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ImageCache cache = new ImageCache(10);
        ImageWorker worker = new FileImageWorker(app, cache);
        Bitmap loading = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        worker.setLoadingImage(loading);
        String path = png(tmp.newFile("a.png"), 256, 192, Color.RED).getPath();

        // Not cached: the loading picture at once, then the decoded image fades in, as the
        // background of layouts.
        ImageView image = new ImageView(app);
        LinearLayout layout = new LinearLayout(app);
        // false means the bitmap was not in memory, so the view shows the loading picture while a
        // background task decodes; a layout gets it as its background.
        assertFalse(worker.loadImage("a\u2005" + path, image));
        assertFalse(worker.loadImage("b\u2005" + path, layout));
        assertSame(loading, shown(image.getDrawable()));
        await(() -> image.getDrawable() instanceof TransitionDrawable && layout.getBackground() instanceof TransitionDrawable);
        Bitmap loaded = shown(image.getDrawable());
        // The 256 by 192 file comes back 128 wide, a sample size of 2, not the 64-pixel target.
        assertEquals(128, loaded.getWidth());
        assertEquals(128, shown(layout.getBackground()).getWidth());

        // A memory-cache hit is set at once.
        ImageView again = new ImageView(app);
        // true and the same Bitmap instance: a key already in memory is set at once, with no task.
        assertTrue(worker.loadImage("a\u2005" + path, again));
        assertSame(loaded, shown(again.getDrawable()));

        // Asked for, the disk cache file (dir/urlHash + name + extension) is decoded at once.
        File dir = tmp.newFolder("cache");
        worker.setOnCacheImageListener(new ICacheImage() {
            public String getBitmapDirPath() { return dir.getPath(); }
            public String getFileNameNoExtension(String key) { return "c"; }
            public String getFileExtension(String key) { return ".png"; }
        });
        // The file name is the path's String.hashCode followed by the listener's name and
        // extension, inside the listener's directory.
        png(new File(dir, "/img/c.png".hashCode() + "c.png"), 32, 32, Color.BLUE);
        ImageView disk = new ImageView(app);
        // true here because the disk file is decoded on this thread; the decoded bitmap also goes
        // into the memory cache, as checked below.
        assertTrue(worker.loadImage("c\u2005/img/c.png", disk, true, true));
        assertEquals(Color.BLUE, shown(disk.getDrawable()).getPixel(0, 0));
        assertNotNull(cache.getBitmapFromMemCache("c\u2005/img/c.png"));

        // Paused work waits until resumed; a view asked for other data cancels its waiting task.
        worker.setPauseWork(true);
        ImageView paused = new ImageView(app);
        ImageView switched = new ImageView(app);
        worker.loadImage("d\u2005" + path, paused);
        worker.loadImage("e\u2005" + path, switched);
        // The sleep and idle give a paused worker time to act, yet the paused view must still show
        // the loading picture.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(loading, shown(paused.getDrawable()));
        // true because switched's waiting task is for key e and the view now asks for f; that task
        // is cancelled, so e never reaches the cache.
        assertTrue(worker.cancelPotentialWork("f\u2005" + path, switched));
        worker.setPauseWork(false);
        await(() -> paused.getDrawable() instanceof TransitionDrawable);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(loading, shown(switched.getDrawable()));
        assertNull(cache.getBitmapFromMemCache("e\u2005" + path));

        // clearCache empties the memory cache and recycles the shown bitmaps on its own thread, but
        // not the loading picture a waiting view shows.
        worker.setPauseWork(true);
        // This paused load leaves a view showing the loading picture while clearCache runs.
        worker.loadImage("g\u2005" + path, new ImageView(app));
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on the clearing thread would go to the default handler, so the test
        // collects such errors there and restores the handler in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        try {
            worker.clearCache();
            // clearCache returns before its work is done; the test waits until no thread named
            // ClearCache_Thread is left.
            await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ClearCache_Thread")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertTrue(errors.toString(), errors.isEmpty());
        assertNull(cache.getBitmapFromMemCache("a\u2005" + path));
        // The loading picture a waiting view still shows must survive the recycling.
        assertFalse(loading.isRecycled());
    }
}
