package com.quavetix.largeimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.quavetix.largeimage.factory.BitmapDecoderFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Reads a large image a part at a time for LargeImageView: on a background thread it opens the
 * factory's region decoder (then reports the image's size) and decodes the block the view asks
 * for at the asked sample size. The view draws the last finished block until the new one is ready.
 * Every answer comes on the main thread.
 */
public class BlockImageLoader {

    public interface OnImageLoadListener {
        void onLoadImageSize(int imageWidth, int imageHeight);

        /** A block the view asked for is decoded: drawing again shows it. */
        void onBlockImageLoadFinished();

        void onLoadFail(Exception e);
    }

    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BlockImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OnImageLoadListener listener;
    // Raised by every load and stop, so answers of an earlier image are dropped.
    private int generation;
    private BitmapRegionDecoder decoder;
    private int imageWidth;
    private int imageHeight;
    private Rect blockRect;
    private int blockSampleSize;
    private Bitmap blockBitmap;
    private Rect pendingRect;
    private int pendingSampleSize;

    public BlockImageLoader(OnImageLoadListener listener) {
        this.listener = listener;
    }

    public void load(final BitmapDecoderFactory factory) {
        stop();
        final int loadGeneration = generation;
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final BitmapRegionDecoder made = factory.made();
                    post(loadGeneration, new Runnable() {
                        @Override
                        public void run() {
                            decoder = made;
                            imageWidth = made.getWidth();
                            imageHeight = made.getHeight();
                            listener.onLoadImageSize(imageWidth, imageHeight);
                        }
                    });
                } catch (final Exception e) {
                    post(loadGeneration, new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadFail(e);
                        }
                    });
                }
            }
        });
    }

    /** Drops the image and its blocks; answers still on their way are ignored. */
    public void stop() {
        generation++;
        decoder = null;
        imageWidth = 0;
        imageHeight = 0;
        blockRect = null;
        blockBitmap = null;
        pendingRect = null;
    }

    public boolean hasLoad() {
        return decoder != null;
    }

    public int getWidth() {
        return imageWidth;
    }

    public int getHeight() {
        return imageHeight;
    }

    /** The rectangle of the image (image pixels) that getBlockBitmap shows, or null before the first block. */
    public Rect getBlockRect() {
        return blockRect;
    }

    public Bitmap getBlockBitmap() {
        return blockBitmap;
    }

    /** Asks for imageRect decoded at sampleSize (a power of 2); a block already there or on its way is not decoded again. */
    public void loadBlock(final Rect imageRect, final int sampleSize) {
        if (decoder == null || imageRect.isEmpty()
                || (sampleSize == blockSampleSize && imageRect.equals(blockRect))
                || (sampleSize == pendingSampleSize && imageRect.equals(pendingRect))) {
            return;
        }
        pendingRect = new Rect(imageRect);
        pendingSampleSize = sampleSize;
        final int loadGeneration = generation;
        final BitmapRegionDecoder source = decoder;
        final Rect rect = pendingRect;
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                final Bitmap bitmap;
                try {
                    bitmap = source.decodeRegion(rect, options);
                } catch (final Exception e) {
                    post(loadGeneration, new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadFail(e);
                        }
                    });
                    return;
                }
                post(loadGeneration, new Runnable() {
                    @Override
                    public void run() {
                        if (rect != pendingRect) {
                            return; // a newer block was asked for meanwhile
                        }
                        pendingRect = null;
                        blockRect = rect;
                        blockSampleSize = sampleSize;
                        blockBitmap = bitmap;
                        listener.onBlockImageLoadFinished();
                    }
                });
            }
        });
    }

    private void post(final int loadGeneration, final Runnable answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadGeneration == generation) {
                    answer.run();
                }
            }
        });
    }
}
